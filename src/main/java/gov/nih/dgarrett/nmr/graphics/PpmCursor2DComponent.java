/*
 * Overlay that holds cursors keyed by axis name, draws them clipped to the plot area, and outlines
 * an error rectangle for each pairing of a horizontal and a vertical cursor. putPpm keeps one
 * cursor per axis name, while addPpm appends more. Both record the latest value in ppmOrigin even
 * when the axis is not displayed. Error half-widths are stored per axis name and looked up by the
 * same key when painting. Axis names resolve through the view's reference parameters to a matrix
 * axis, then to display slot 0 or 1.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.RefParams;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PpmCursor2DComponent extends ImageComponent implements AxisConstants {
    private Color foreground;
    /**
     * Cursors per axis name; clearCursors empties these lists rather than removing them.
     */
    protected HashMap<String,List<PpmCursor>> ppmCursorMap = new HashMap<String,List<PpmCursor>>();
    /**
     * Last value given to putPpm or addPpm per axis name, kept even when that axis is off display.
     */
    protected HashMap<String,Double> ppmOrigin = new HashMap<String,Double>();
    /**
     * Error half-widths per axis name; painting uses ppm minus and plus this value as the
     * rectangle edges.
     */
    protected HashMap<String,Double> error = new HashMap<String,Double>();

    public PpmCursor2DComponent() {
        super();
        foreground = Color.red;
        setBackground(Color.black);
    }

    /**
     * clipRect intersects with any existing clip, so cursors and rectangles cannot spill into the
     * margins.
     */
    protected void setClip(Graphics g) {
        Insets margin = imageView.getMargin();
        int width = imageView.getWidthDrawn();
        int height = imageView.getHeightDrawn();
        g.clipRect(margin.left, margin.top, width, height);
    }

    public void paintMyComponent(Graphics g) {
        if( null == g ) return;
        if( 0 == ppmCursorMap.size() ) return;
        if( null == error ) return;
        g.setColor(foreground);
        setClip( g );
        double ppm, ppmErr;
        int buff;
        String axisName = null;
        // create lists of int array
        List<Integer>[] cmpr = new List[]{ new ArrayList(4), new ArrayList(4) } ;
        List<Integer>[] err1 = new List[]{ new ArrayList(4), new ArrayList(4) } ;
        List<Integer>[] err2 = new List[]{ new ArrayList(4), new ArrayList(4) } ;

        for( String key : ppmCursorMap.keySet() ) {
            List<PpmCursor> list = ppmCursorMap.get(key);
            for( PpmCursor ppmCursor : list ) {
                ppmCursor.paintMyComponent(g,true);
                ppm = ppmCursor.getPpm();
                ppmErr = getError(key);
                int axisDisplayAt = ppmCursor.getAxisDisplayAt();

                // A cursor with no ppm, or an axis name with no stored error, ends the method
                // after the diagnostics, so later cursors and all rectangles are skipped.
                if( Double.isNaN(ppm) || Double.isNaN(ppmErr) ) {
                    System.out.println("PpmCursor2DComponent.paintMyComponent");
                    System.out.println("   For axisName:   "+axisName);
                    if( Double.isNaN(ppm) )
                        System.out.println("   ppm is Double.NaN");
                    if( Double.isNaN(ppmErr) )
                        System.out.println("   ppmErr is Double.NaN");
                    if( axisDisplayAt < 0 || axisDisplayAt > 1 )
                        System.out.println("   axisDisplayAt is out of range at:  "+axisDisplayAt);
                    return;
                }

                buff = (int) Math.round( imageView.valueUser2Pixel(ppm, axisDisplayAt) );
                cmpr[axisDisplayAt].add( buff );

                buff = (int) Math.round( imageView.valueUser2Pixel(ppm - ppmErr, axisDisplayAt) );
                err1[axisDisplayAt].add( buff );

                buff = (int) Math.round( imageView.valueUser2Pixel(ppm + ppmErr, axisDisplayAt) );
                err2[axisDisplayAt].add( buff );
            }
        }
        // draw
        for(int xIndx=0; xIndx < cmpr[0].size(); xIndx++) {
            // Every x entry is paired with every y entry, so two x cursors and three y cursors
            // give six rectangles, and none are drawn if either axis has no cursor.
            for(int yIndx=0; yIndx < cmpr[1].size(); yIndx++){
                // define ErrX
                int e1 = err1[0].get(xIndx);
                int e2 = err2[0].get(xIndx);
                int x,width;
                // The smaller pixel becomes the origin so the width stays positive whichever way
                // the mapping runs; e.g. edges at 210 and 190 give x 190 and width 20.
                if( e1 < e2) { x = e1; width = Math.abs( e2 - e1 ); }
                else         { x = e2; width = Math.abs( e1 - e2 ); }
                // define ErrY
                e1 = err1[1].get(yIndx);
                e2 = err2[1].get(yIndx);
                int y,height;
                if( e1 < e2) { y = e1; height = Math.abs( e2 - e1 ); }
                else         { y = e2; height = Math.abs( e1 - e2 ); }
                g.drawRect( x,  y,  width, height);
            }
        }
    }

    /**
     * Empties every list but keeps the keys, stored values and errors, then repaints the parent
     * pane with a fresh buffer if there is one.
     */
    public void clearCursors() {
        for( String key : ppmCursorMap.keySet() ) {
            List<PpmCursor> list = ppmCursorMap.get(key);
            if( null != list )
                list.clear();
        }

        ImagePane imagePane = null;
        if( null != imageView )
            imagePane = imageView.getParentPane();
        if( null == imagePane ) return;
        imagePane.invalidateBuffer();
        imagePane.repaint();
    }

    public void setForeground(Color value) {
        foreground = value;
    }

    public Color getForeground() {
        return foreground;
    }

    /**
     * Returns 0 or 1 for the display slot showing the named axis. Returns -1, after printing a
     * diagnostic and stack trace, when the name or view is null, there are no reference
     * parameters, the axis is off display, or neither slot holds its matrix axis.
     */
    public int getDisplayAxisAt( String axisName ) {

        if( null == axisName  || null == imageView ) {
            System.out.println("PpmCursor2DComponent.getDisplayAxisAt:");
            System.out.println("   Unable to find displayAxis");
            System.out.println("   axisName is:            "+axisName);
            System.out.println("   imageView projectName:  "+( ( null == imageView ) ? "Null": imageView.getProjectName()) );
            Throwable throwable = new Throwable("Unable to map to display:  ");
            throwable.printStackTrace(System.out);
            return -1;
        }

        RefParams refParams = imageView.getRefParams();
        if( null == refParams ) {
            System.out.println("PpmCursor2DComponent.getDisplayAxisAt:");
            System.out.println("   Unable to find displayAxis:  refParams is null");
            System.out.println("   axisName is:            "+axisName);
            System.out.println("   imageView projectName:  "+imageView.getProjectName());
            Throwable throwable = new Throwable("Unable to map to display:  ");
            throwable.printStackTrace(System.out);
            return -1;
        }
        int matrixAxis = refParams.getAxis( axisName );
        if( ! imageView.isOnDisplay(matrixAxis) ) {
            System.out.println("PpmCursor2DComponent.getDisplayAxisAt:");
            System.out.println("   Unable to find displayAxis:  axisName not on display");
            System.out.println("   axisName is:            "+axisName);
            System.out.println("   imageView projectName:  "+imageView.getProjectName());
            Throwable throwable = new Throwable("Unable to map to display:  ");
            throwable.printStackTrace(System.out);
            return -1;
        }
        int displayAxisAt = -1;
        if(imageView.getMatrixAxis(0) == matrixAxis) {
            displayAxisAt = 0;
        }
        else if(imageView.getMatrixAxis(1) == matrixAxis) {
            displayAxisAt = 1;
        }
        if( -1 == displayAxisAt ) {
            System.out.println("PpmCursor2DComponent.putPpm:");
            System.out.println("   Unable to find displayAxis for axis  "+axisName);
            System.out.println("   imageView asserts matrixAxis, "+matrixAxis+", is on display");
            Throwable throwable = new Throwable("Unable to map to display:  "+axisName+" at matrixAxis "+matrixAxis);
            throwable.printStackTrace(System.out);
        }
        return displayAxisAt;
    }


    public List<PpmCursor> getPpmCursorList( String axisName ) {
        if( null == axisName ) return null;

        List<PpmCursor> list = ppmCursorMap.get(axisName);

        return list;
    }

    /**
     * Returns the cursor only when exactly one is stored; none or several give null, which putPpm
     * takes as a signal to rebuild the list.
     */
    public PpmCursor getPpmCursor( String axisName ) {
        if( null == axisName ) return null;

        List<PpmCursor> list = ppmCursorMap.get(axisName);
        if( ( null == list ) || ( 1 != list.size() ) ) return null;
        return list.get(0);
    }

    /**
     * Sets the value for an axis name and leaves one cursor for it. With exactly one cursor, that
     * cursor is reused; otherwise the list is cleared or created and a new cursor added. The value
     * is recorded first, so getPpm reports it even when the axis is off display and no cursor is
     * made.
     */
    public void putPpm( String axisName, double value ) {
        if( null == axisName || null == imageView || Double.isNaN(value) ) return;
        RefParams refParams = imageView.getRefParams();
        if( null == refParams ) return;
        int matrixAxis = refParams.getAxis( axisName );
        ppmOrigin.put(axisName,value);//ppm value
        if( ! imageView.isOnDisplay(matrixAxis) )
            return;

        int displayAxisAt = getDisplayAxisAt(axisName);
        if (-1 == displayAxisAt) return;

        // reuse a single existing cursor, otherwise start the list over with a new one
        PpmCursor ppmCursor = getPpmCursor(axisName);
        List<PpmCursor> list = null;
        if( null == ppmCursor ) {
            list = ppmCursorMap.get(axisName);
            if( null != list ) list.clear();
            else {
                list = new ArrayList<PpmCursor>( 4 );
                ppmCursorMap.put( axisName, list);
            }
            ppmCursor = new PpmCursor( displayAxisAt );
            list.add(ppmCursor);
        }
        else {
            // clear() drops the view and resets the display axis to 1, so both are set again here
            // and below.
            ppmCursor.clear();
            ppmCursor.setAxisDisplayAt(displayAxisAt);
        }
        ppmCursor.setImageView(imageView);
        ppmCursor.setForeground(foreground);
        ppmCursor.setParent(this);
        ppmCursor.setTag("s-"+axisName);
        // setPpm comes last because positioning is skipped until the cursor has a view.
        ppmCursor.setPpm(value);
    }

    /**
     * Like putPpm, but appends a new cursor beside any existing ones; ppmOrigin keeps only the
     * latest value, so getPpm returns the last one added.
     */
    public void addPpm( String axisName, double value ) {
        if( null == axisName || null == imageView || Double.isNaN(value) ) return;
        RefParams refParams = imageView.getRefParams();
        if( null == refParams ) return;
        int matrixAxis = refParams.getAxis( axisName );
        ppmOrigin.put(axisName,value);//ppm value
        if( ! imageView.isOnDisplay(matrixAxis) ) return;
        int displayAxisAt = getDisplayAxisAt(axisName);
        if (-1 == displayAxisAt) return;
        List<PpmCursor> list = null;
        list = ppmCursorMap.get(axisName);
        if( null == list ) {
            list = new ArrayList<PpmCursor>( 4 );
            ppmCursorMap.put( axisName, list);
        }
        PpmCursor ppmCursor = new PpmCursor( displayAxisAt );
        list.add(ppmCursor);

        ppmCursor.setImageView(imageView);
        ppmCursor.setForeground(foreground);
        ppmCursor.setParent(this);
        ppmCursor.setTag("s-"+axisName);
        ppmCursor.setPpm(value);
    }

    /**
     * NaN when the name is null or no value has been recorded for it.
     */
    public double getPpm(String axisName) {
        if( null == axisName ) return Double.NaN;
        Double ppmObj = ppmOrigin.get(axisName);
        if( null == ppmObj )  return Double.NaN;
        return ppmObj.doubleValue();
    }

    // Methods for errors
    public void putError( String key, double value ) {
        if( null == key ) return;
        error.put(key,value);
    }

    /**
     * NaN for a null or unknown key, which makes paintMyComponent stop drawing.
     */
    public double getError(String key) {
        if( null == key ) return Double.NaN;
        Double value = error.get(key);
        if( null == value )  return Double.NaN;
        return value.doubleValue();
    }
}
