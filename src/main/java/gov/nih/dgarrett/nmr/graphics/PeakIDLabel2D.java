/*
 * Supplies the text and pixel position of a label for one ExtremaPoint on a two-dimensional view,
 * where the text can be the point's ID, a PeakPick's label, or both. mutate binds a new label to
 * another point while sharing the status-text map, and getText checks that map before building ID
 * or label text.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ILabel2D;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.utility.IMutator;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.HashMap;

/**
 * Displays the peak ID and/or the peak label.
 * If a status text map is set and holds the peak's status,
 * that text is displayed instead.
 */
public class PeakIDLabel2D
			implements ILabel2D, IMutator, AxisConstants {

    protected HashMap statusText = null;
    protected ExtremaPoint peak = null;
    protected boolean showID;
    protected boolean showLabel = true;

    public PeakIDLabel2D() { this((ExtremaPoint)null, (HashMap)null); }
    public PeakIDLabel2D(HashMap newMap){ this((ExtremaPoint)null, newMap); }
    public PeakIDLabel2D(ExtremaPoint aPeak){ this(aPeak, (HashMap)null); }
    /**
     * The constructor sets showLabel false, overriding its field initializer, so a newly built
     * label shows only the ID.
     */
    public PeakIDLabel2D(ExtremaPoint aPeak, HashMap newMap) {
		peak = aPeak;
		statusText = newMap;
		showID = true;
		showLabel = false;
    }

    public Object mutate(Object obj) {
        if(!(obj instanceof ExtremaPoint))
            throw new IllegalArgumentException("object is NOT a ExtremaPoint");
        return new PeakIDLabel2D((ExtremaPoint)obj, statusText);
    }
    
    public String getIDText() {
	    if ( showID ) return Integer.toString(peak.getID());
	    else return null;
	}

    public String getLabelText() {
	    // Only a PeakPick carries a label; other ExtremaPoints give null here, as can a PeakPick
	    // whose own label is null.
	    if ( (showLabel) && (peak instanceof PeakPick) ) {
	        return ((PeakPick) peak).getLabel();
	    }
	    else return null;    
	}
    
	public String getText(){
		if(peak == null)
		    throw new IllegalStateException("peak == null");

		if(statusText != null) {
		    Integer status = new Integer(peak.getStatus());
		    if(statusText.containsKey(status)) {
			return (String)statusText.get(status);
		    }
		}
		    
	    String returnStr = null;
	    String idStr = getIDText();
	    String labelStr = getLabelText();
	    
		// Both parts join with a colon, e.g. ID 7 and label "HN" give "7:HN"; if neither part is
		// shown, the ID is used anyway.
		if      ( (null != idStr) && (null != labelStr) ) returnStr = idStr + ":" + labelStr;
		else if ( (null != idStr) && (null == labelStr) ) returnStr = idStr;
		else if ( (null == idStr) && (null != labelStr) ) returnStr = labelStr;		 
		else returnStr = Integer.toString(peak.getID());
			
		return returnStr;	        
    }
    
    public int[] getDisplayPosition(ImageView imageView) {
	if(peak == null)
	    throw new IllegalStateException("peak == null");
	if(imageView == null)
	    throw new IllegalStateException("imageView == null");

	//Just use Map Axis for label and not display ref axis
	double temp = 0.0;
	int axis = 0;
	
	int[] displayPosition = new int[2];
	
	IData1D data1D = peak.getPosition();
	// Each display axis 0 and 1 is mapped to its matrix axis, and that coordinate is converted to
	// pixels, then rounded by adding .5 before truncating.
	for (axis=0;axis<=1;axis++) {
		int matrixAxis = imageView.getMatrixAxis(axis);
		temp = imageView.valueData2Pixel(data1D.doubleValue(matrixAxis),axis);
		displayPosition[axis] = (int) (temp + .5);
	}
	return displayPosition;
	}
}
