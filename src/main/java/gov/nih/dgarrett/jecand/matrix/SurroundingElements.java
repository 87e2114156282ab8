/*
 * Keeps one position in both user and data coordinates and holds them in step: setting either one
 * converts it to the other, axis by axis, through the RefParams converters. Each position change
 * also rounds the data coordinates to integers to recenter a private copy of the
 * WrappableCenterRange selector, and it drops the cached elements. getElements then fetches
 * elements lazily from the DataServer with that selector and caches them until the next position
 * change. RefParams must be set before a position, because setRefParams does not recompute the
 * other coordinate.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;

public class SurroundingElements {
    protected double[] userPosition = null;
    protected double[] dataPosition = null;    
    protected RefParams refParams = null;
    protected DataServer dataServer = null;
    protected WrappableCenterRange dataSelector = null;    

    //******************************************************************
    //********************Less Used*************************************
    //******************************************************************
    protected IMatrixElements elements = null;    


    //******************************************************************
    //********************Conversion Methods****************************
    //******************************************************************
    public static double[] toDataPosition(double[] userPos, RefParams refParams) {
        // A null position or null params gives null rather than an exception, so the instance
        // setters then store null as the derived position.
        if(null == userPos || null == refParams) {
            return null;
        }
        
        AbstractConvert user2Data = null;
        // The output length comes from the params' dimension count, not from userPos; a shorter
        // userPos throws ArrayIndexOutOfBoundsException and extra entries are ignored.
        int dimCount = refParams.getDimCount();
        
        double[] dataPos = new double[dimCount];
        
        for(int axis=0; axis<dimCount; axis++) {
            user2Data = refParams.getUser2Data(axis);
            // Each axis is converted on its own by that axis's converter, with no mixing between
            // axes.
            dataPos[axis] = user2Data.convertValue(userPos[axis]);
        }
        
        return dataPos;
    }  
    public double[] toDataPosition(double[] userPos) {
        return toDataPosition(userPos, refParams);
    }  
    
    
    public static double[] toUserPosition(double[] dataPos, RefParams refParams) {
        if(null == dataPos || null == refParams) {
            return null;
        }
        
        AbstractConvert data2User = null;
        int dimCount = refParams.getDimCount();
        
        double[] userPos = new double[dimCount];
        
        for(int axis=0; axis<dimCount; axis++) {
            data2User = refParams.getData2User(axis);
            userPos[axis] = data2User.convertValue(dataPos[axis]);
        }
        
        return userPos;
    }
    public double[] toUserPosition(double[] dataPos) {
        return toUserPosition(dataPos, refParams);
    }      


    //******************************************************************
    //********************Update Data Selector**************************
    //******************************************************************
    protected void updateDataSelector() {
        // Nothing is recentered until both exist; setDataSelector does not call this, so a
        // selector set after the position keeps its old center until the next position change.
        if(null == dataPosition || null == dataSelector) {
            return;
        }

        int[] center = new int[dataPosition.length];

        for(int axis=0; axis<dataPosition.length; axis++) {
            // Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
            center[axis] = (int)Math.round(dataPosition[axis]);
        }


        dataSelector.setCenter(center);
    }      


    //******************************************************************
    //********************Member Data***********************************
    //******************************************************************
    public void setDataPosition(double[] value) {
        if(null == value) {
            return;
        }

        // Clearing the cache makes getElements fetch again for the new center instead of returning
        // elements for the old one.
        elements = null;
        
        // The array is cloned so that later edits to the caller's array cannot change the stored
        // position.
        dataPosition = value.clone();   
        userPosition = toUserPosition(dataPosition);
        updateDataSelector();
    }
    public double[] getDataPosition() {
        // This throws NullPointerException if no position has been set yet.
        return dataPosition.clone();
    }
    
    
    public void setUserPosition(double[] value) {
        if(null == value) {
            return;
        }

        elements = null;

        userPosition = value.clone();
        dataPosition = toDataPosition(userPosition);
        updateDataSelector();
    }
    public double[] getUserPosition() {
        return userPosition.clone();
    }    
    
    public void setRefParams(RefParams value) {
        refParams = value;
    }    
    public RefParams getRefParams() {
        return refParams;
    }     
    
    public void setDataServer(DataServer value) {
        dataServer = value;
    }    
    public DataServer getDataServer() {
        return dataServer;
    }    
    
    public void setDataSelector(WrappableCenterRange value) {
        // The clone gives this object its own selector, so recentering it never touches the
        // caller's instance; a null value throws NullPointerException.
        dataSelector = (WrappableCenterRange)value.clone();
    }    
    public WrappableCenterRange getDataSelector() {
        return (WrappableCenterRange)dataSelector.clone();
    }     
    
    
    //******************************************************************
    //********************Less used*************************************
    //******************************************************************
    public IMatrixElements getElements() {
        // The cached object itself is returned, not a copy, and only position setters clear it; a
        // new data server or selector does not.
        if(null != elements) {
            return elements;
        }
        
        if(null == dataServer || null == dataSelector) {
            return null;
        }
        
        // The cast requires the data server to return an IMatrixElements for this selector.
        elements = (IMatrixElements)dataServer.getData(dataSelector);
        return elements;
    }
}
