package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

/// class to generate a label that looks like the point of a pushpin.
public class PointerLabel extends NoLabel implements LabelStyle, AxisConstants {
    /**
     * These are pixel sizes read by the subclasses on each paint. Width runs across the pointing
     * direction and height along it.
     */
    protected int pointerWidth = 8;
    protected int pointerHeight = 8;
    /**
     * This is the gap between the label edge and the base of the pointer.
     */
    protected int offset = 3;


    /**
     * get the width of the point for the attached pushpin.
     */
    public int getPointerWidth() {
        return pointerWidth;
    }

    /**
     * set the width of the point for the attached pushpin.
     */
    public void setPointerWidth(int input) {
        pointerWidth = input;
    }

    /**
     * get the height of the point for the attached pushpin.
     */
    public int getPointerHeight() {
        return pointerHeight;
    }

    /**
     * set the height of the point for the attached pushpin.
     */
    public void setPointerHeight(int input) {
        pointerHeight = input;
    }

    /**
     * get the offset, which is space between the point of the pushpin, and the boundary of the label's background
     */
    public int getOffset() {
        return offset;
    }

    /**
     * set the offset, which is space between the point of the pushpin, and the boundary of the label's background
     */
    public void setOffset(int input) {
        offset = input;
    }
}
