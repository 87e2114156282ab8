/*
 * Supplies the text and pixel position of a label for one PeakPick on a two-dimensional view.
 * mutate makes a fresh label for another peak that reuses the same status-text map reference, so
 * one configured instance can serve as a template for many peaks.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ILabel2D;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.utility.IMutator;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.HashMap;

public class PeakAssignLabel2D implements ILabel2D,IMutator,AxisConstants {

    private HashMap statusText = null;
    protected PeakPick peak = null;

    public PeakAssignLabel2D() { this((PeakPick)null, (HashMap)null); }
    public PeakAssignLabel2D(HashMap newMap) { this((PeakPick)null, newMap); }
    public PeakAssignLabel2D(PeakPick aPeak) { this(aPeak, (HashMap)null); }
    public PeakAssignLabel2D(PeakPick aPeak, HashMap newMap) {
	peak = aPeak;
	statusText = newMap;
    }

    public Object mutate(Object obj) {
        if(!(obj instanceof PeakPick))
            throw new IllegalArgumentException("object is NOT a PeakPick");
        return new PeakAssignLabel2D((PeakPick)obj, statusText);
    }

    public String getText() {
	if(peak == null)
	    throw new IllegalStateException("peak == null");

	// A status found as an Integer key in the map overrides the label: with status 2 mapped to
	// "?", every peak of status 2 shows "?".
	if(statusText != null) {
	    Integer status = new Integer(peak.getStatus());
	    if(statusText.containsKey(status)) {
		return (String)statusText.get(status);
	    }
	}

	// Without a mapped status, the peak's label is used, or its numeric ID if the label is null.
	String label = peak.getLabel();
	if(label == null)
	    return Integer.toString(peak.getID());
	else
	    return label;
    }

    public int[] getDisplayPosition(ImageView imageView) {
	if(peak == null)
	    throw new IllegalStateException("peak == null");
	if(imageView == null)
	    throw new IllegalStateException("imageView == null");

	int[] displayPosition = new int[2];

	IData1D data1D = peak.getPosition();
	//Just use Map Axis for label and not display ref axis
	double temp = 0.0;
	int axis = 0;
	for(axis=0;axis<=1;axis++){
		int matrixAxis = imageView.getMatrixAxis(axis);
		temp = imageView.valueData2Pixel(data1D.doubleValue(matrixAxis),axis);
		// Adding .5 before the cast rounds non-negative pixels to the nearest integer, e.g. 12.6
		// becomes 13.
		displayPosition[axis] = (int) (temp + .5);
	}

	return displayPosition;
    }
}
