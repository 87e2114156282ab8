/*
 * Draws a one-dimensional data trace over a 2D image view, plus a straight selector line across
 * the plot that marks the element range's current start on the other displayed matrix axis.
 * setAxisSelectorAt finds which display axis the selector moves along. setConstantOriginEnd then
 * stretches the line across the drawn area, and initSelectorOriginEnd places it from the range
 * start. setSelectorPosition works the other way, turning a pixel back into a data index that is
 * written into the element range. Property-change events from the image view and the contour
 * selector keep the line and the range in step.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;

import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PlaneTrace extends Trace implements PlaneSelector, AxisConstants, PropertyChangeListener {
    /**
     * Display axis (0 or 1) whose pixel coordinate sets the selector's position; it is the
     * opposite of the axis the trace runs along.
     */
    private int axisSelectorAt = 1;
    private int[] selectorOrigin = new int[2];
    private int[] selectorEnd = new int[2];

    public PlaneTrace () {
        this((ElementRange)null, 1);
    }

    public PlaneTrace (ElementRange elRange, int axisDisplayAt) {
        super(elRange, axisDisplayAt);
        setAxisSelectorAt();
    }

    /**
     * Reads the mouse coordinate on the axis the trace runs along, clamps it to the drawn area,
     * maps it to a rounded data point and returns that point's value. E.g. with margin.left 40 and
     * widthDrawn 400, an x of 500 is clamped to 440, the right edge.
     */
    public double getDataValue(int[] mouse) {
        double dval = 0.0D;
        int pxl = -999;
        int axisSelectorAlong = 0;
        int pnt = 0;
        Insets margin = imageView.getMargin();
        if (axisSelectorAt == 1) {
            pxl = mouse[0];
            axisSelectorAlong = 0;
            if (pxl < margin.left) pxl = margin.left;
            if (pxl > margin.left+imageView.getWidthDrawn()) pxl = margin.left+imageView.getWidthDrawn();
        }
        else {
            pxl = mouse[1];
            axisSelectorAlong = 1;
            if (pxl < margin.top) pxl = margin.top;
            if (pxl > margin.top+imageView.getHeightDrawn()) pxl = margin.top+imageView.getHeightDrawn();
        }

        pnt = (int) Math.round(imageView.valuePixel2Data(pxl, axisSelectorAlong));
        dval = data.doubleValue(pnt);
        return dval;
    }

    public double valueData2Pixel(double value) {
        return imageView.valueData2Pixel(value,axisDisplayAlong);
    }

    public void paintMyComponent (Graphics g) {
        paintMyComponent(g, true);
    }

    /**
     * Does nothing until the graphics, data server and element range are all present. The tag box
     * size is measured once from the first Graphics, and the selector line is drawn over the trace
     * before its tag.
     */
    public void paintMyComponent (Graphics g, boolean drawTag) {
        if (g==null) return;
        if (data1DServer==null) return;
        if (elementRange==null) return;
        if (tagBoxWidth==null) setTagBoxWidth(g);
        super.paintTrace(g, drawTag);
        g.drawLine(selectorOrigin[0], selectorOrigin[1], selectorEnd[0], selectorEnd[1]);
        if (drawTag) paintSelectorTag(g);
    }

    /**
     * The tag box sits just past the selector's end, centred on the line. E.g. a horizontal
     * selector ending at (440,120) with box {30,12} gives centre (455,120); a vertical selector
     * offsets y by half the box height instead.
     */
    public int[] getSelectorBoxCenter(int[] boxWidth) {
        int[] boxCenter = new int[2];

        if (axisSelectorAt == 1) {
            boxCenter[0] = selectorEnd[0]+(boxWidth[0]/2);
            boxCenter[1] = selectorEnd[1];
        }
        else {
            boxCenter[0] = selectorEnd[0];
            boxCenter[1] = selectorEnd[1]+(boxWidth[1]/2);
        }

        return boxCenter;
    }

    public boolean isInSelectorBox(int[] mouse) {
        int[] tagBoxCenter = getSelectorBoxCenter(tagBoxWidth);

        return     ((Math.abs(mouse[0] - tagBoxCenter[0]) < tagBoxWidth[0]/2) &&
                    (Math.abs(mouse[1] - tagBoxCenter[1]) < tagBoxWidth[1]/2));
    }

    private void paintSelectorTag(Graphics g) {
        int[] tagBoxCenter = getSelectorBoxCenter(tagBoxWidth);
        paintTag(g, tagBoxCenter, tagBoxWidth);
    }

    /**
     * Moves both line endpoints to the pixel value and converts that pixel to a rounded data index
     * on the matching matrix axis. The element range is written only when this index differs from
     * its current start.
     */
    public void setSelectorPosition (int value) {
        selectorOrigin[axisSelectorAt] = value;
        selectorEnd[axisSelectorAt] = value;
        int matrixAxisAt = imageView.getMatrixAxis(axisSelectorAt);
        int newStart = (int) Math.round(imageView.valuePixel2Data(value, axisSelectorAt));
        int curStart = elementRange.getStart(matrixAxisAt);
        if (newStart != curStart)
            elementRange.setStart(newStart, matrixAxisAt);
    }

    public int getSelectorPosition () {
        return selectorOrigin[axisSelectorAt];
    }

    public void setElementRange (ElementRange value) {
        super.setElementRange(value);
        setAxisSelectorAt();
    }

    /**
     * Null views are ignored. The listener moves from the old view to the new one so that swap and
     * bounds events drive this trace.
     */
    public void setImageView(ImageView value) {
        if (null == value) return;
        ImageView oldVal = getImageView();
        if ( null != oldVal ) {
            if(  oldVal != value ) oldVal.removePropertyChangeListener(this);
        }
        super.setImageView(value);
        setAxisSelectorAt();
        value.addPropertyChangeListener(this);
    }

    // determines whether the selector is on the vertical or horizontal display axis
    public void setAxisSelectorAt() {
        if (imageView == null) return;
        if (elementRange == null) return;

        // Finds which display axis shows range axis 0, the trace's own axis; the selector then
        // moves along the other one. If neither display axis shows it, an IllegalStateException is
        // thrown; without a view or range nothing changes.
        int traceDisplayAlong = -1;
        int traceAxisAlong = elementRange.getRangeAxis(0);
        for (int displayAxis = 0; displayAxis < 2; displayAxis++) {
            if (traceAxisAlong == imageView.getMatrixAxis(displayAxis))
                traceDisplayAlong = displayAxis;
        }

        if (traceDisplayAlong != -1) {
            if(traceDisplayAlong == 0)  axisSelectorAt = 1;
            if(traceDisplayAlong == 1)  axisSelectorAt = 0;
            setConstantOriginEnd();
            initSelectorOriginEnd();
            return;
        }

        throw new IllegalStateException("PlaneTrace.setAxisSelectorAt: unable to determine axisSelectorAt");
    }

    public int getAxisSelectorAt() {return axisSelectorAt;}


    /**
     * After the base class setup, stretches the selector across the drawn area on the axis it does
     * not move along, e.g. x from margin.left to margin.left+widthDrawn for a horizontal selector.
     */
    protected void setConstantOriginEnd() {
        if (imageView == null) {return;}
        super.setConstantOriginEnd();

        Insets margin = imageView.getMargin();

        if (axisSelectorAt == 1) {
            selectorOrigin[0]= margin.left;
            selectorEnd[0]   = margin.left+imageView.getWidthDrawn();
        }
        else {
            selectorOrigin[1]= margin.top;
            selectorEnd[1]   = margin.top+imageView.getHeightDrawn();
        }
    }

    private void initSelectorOriginEnd() {
        if (elementRange==null) return;
        if (imageView==null) return;
        int matrixAxis = imageView.getMatrixAxis(axisSelectorAt);
        double traceNum = elementRange.getStart(matrixAxis);
        int temp = (int) Math.round(imageView.valueData2Pixel(traceNum, axisSelectorAt));
        selectorEnd[axisSelectorAt] = temp;
        selectorOrigin[axisSelectorAt] = selectorEnd[axisSelectorAt];
    }

    /**
     * Flips the trace to the other display axis and rescales its position by the ratio of the
     * drawn sizes, truncating to an int. E.g. position 200 on a 400-wide, 300-high area moves to
     * axis 1 as 300*200/400 = 150. The selector axis is then recomputed for the new orientation.
     */
    private void swapAxis() {
        int displayPos = getDisplayPosition();
        int widthDrawn = imageView.getWidthDrawn();
        int heightDrawn = imageView.getHeightDrawn();
        int axisDisplayAt = getAxisDisplayAt();

        if (axisDisplayAt == 0) {
            setAxisDisplayAt(1);
            setDisplayPosition(heightDrawn*displayPos/widthDrawn);
        }
        else {
            setAxisDisplayAt(0);
            setDisplayPosition(widthDrawn*displayPos/heightDrawn);
        }
        setAxisSelectorAt();
    }

    private void setStart(int value, int axis) {
        elementRange.setStart(value, axis);
    }

    /**
     * From the image view, SwapAxis reorients, SetDataBounds re-places the selector from the range
     * start and SetDisplayBounds resets its span; from the contour selector, setStart events move
     * the range start.
     */
    public void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        Object source = event.getSource();
        Object oldVal = event.getOldValue();
        Object newVal = event.getNewValue();

        if (source == imageView) {
            if (name.equals("SwapAxis")) {
                swapAxis();
                return;
            }
            if (name.equals("SetDataBounds")) {
                initSelectorOriginEnd();
                return;
            }
            if (name.equals("SetDisplayBounds")) {
                setConstantOriginEnd();
                return;
            }
        }
        else if (source == contourSelect) {
            // The suffix letters X, Y, Z, A, B, C, D map to matrix axes 0 to 6, and any other
            // ending leaves axis 0. The new value must be an Integer.
            if (name.startsWith("setStart")) {
                int axis = 0;
                int newStart = ((Integer)newVal).intValue();
                if (name.endsWith("X")) axis = 0;
                else if (name.endsWith("Y")) axis = 1;
                else if (name.endsWith("Z")) axis = 2;
                else if (name.endsWith("A")) axis = 3;
                else if (name.endsWith("B")) axis = 4;
                else if (name.endsWith("C")) axis = 5;
                else if (name.endsWith("D")) axis = 6;

                setStart(newStart, axis);
                return;
            }
        }
    }
}
