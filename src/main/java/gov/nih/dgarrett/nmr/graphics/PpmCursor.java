/*
 * Cursor that keeps a value in user units and converts it to a rounded pixel position on its
 * display axis whenever the value changes, the axis swaps or an observed property changes.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PpmCursor extends CursorMark implements PlaneSelector, AxisConstants, PropertyChangeListener  {
    protected double ppm = Double.NaN;

    public PpmCursor() {
        this(1);
    }

    public PpmCursor(int axisDisplayAt) {
        super(axisDisplayAt);
    }

    /**
     * Restores defaults and detaches the view, selector and parent, so a view must be set again
     * before the cursor can be positioned.
     */
    public void clear() {
        // reset default values
        ppm = Double.NaN;
        axisDisplayAlong = 0;
        axisDisplayAt = 1;
        imageView = null;
        contourSelect = null;
        parent = null;
        clearTag();
    }

    /**
     * Positioning is skipped until both a view and a non-NaN ppm are present.
     */
    public void updateDisplayPosition() {
        if( null == imageView || (Double.isNaN(ppm) ) ) return;
        double pixel = imageView.valueUser2Pixel(ppm,axisDisplayAt);
        int position = (int) Math.round(pixel);
        setDisplayPosition(position);
    }

    protected void swapAxis() {
        if (axisDisplayAt == 0) { setAxisDisplayAt(1);}
        else { setAxisDisplayAt(0); }
        updateDisplayPosition();
    }

    public void setPpm( double value ) {
        ppm = value;
        updateDisplayPosition();
    }

    public double getPpm() { return ppm; }

    public void propertyChange(PropertyChangeEvent event) {

        super.propertyChange(event);

        updateDisplayPosition();
    }
}
