/*
 * A pair of display points, origin and end, that share one ImageView and convert between display
 * and user coordinates through PointOnDisplay. getUserPosition interpolates linearly between the
 * user positions of the two ends. mapAxis compares another pair of axis names against the view's
 * axes and reports whether they match in the same or the swapped order. A "SwapAxis" change from
 * the view swaps the axes of both points. clone copies both points so a copy can move
 * independently of the original.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class VectorOnDisplay
    implements
        AxisConstants,
        PropertyChangeListener,
        Cloneable {

    //--- association -------------------------------
    protected PointOnDisplay origin = new PointOnDisplay();
    protected PointOnDisplay end = new PointOnDisplay();
    /**
     * setImageView passes this view on to both points so their conversions agree.
     */
    protected ImageView imageView = null;

    //--- accessor methods --------------------------
    //get
    public PointOnDisplay getOrigin() {
        return origin;
    }

    //get
    public PointOnDisplay getEnd() {
        return end;
    }


    //--- working methods ---------------------------
    //--- user position at fractionOffset along the vector from origin to end
    public
    double[] getUserPosition(double fractionOffset, ImageView imageView) {
        // Accepts offsets from -0.01 up to but not including 1.01; anything outside throws.
        if (fractionOffset < -0.01 || (Math.abs(fractionOffset) >= 1.01)) {
            throw new IllegalStateException(
                "Illegal fractionOffset, " + fractionOffset +
                ".  Must be in range [0.00, 1.00].");
        }

        double[] returnValue = null;

        // Offsets within 0.01 of either end return that point's own position, so 0.995 yields the
        // end.
        if (Math.abs(fractionOffset) < 0.01) {
            returnValue = origin.getUserPosition(imageView);
        }
        else if (Math.abs(1.00 - fractionOffset) < 0.01) {
            returnValue = end.getUserPosition(imageView);
        }
        else {
            returnValue = new double[2];

            double positionXYOrigin, positionXYWidth;
            for (int indx = 0; indx < 2; indx++) {
                positionXYOrigin = origin.getUserPosition(indx, imageView);
                positionXYWidth = end.getUserPosition(indx, imageView) -
                                  positionXYOrigin;
                // Each axis is interpolated on its own, e.g. origin x 10, end x 30 and offset 0.25
                // give 10 + 0.25 * 20 = 15.
                returnValue[indx] = positionXYOrigin +
                                    (fractionOffset * positionXYWidth);
            }
        }

        return returnValue;
    }

    //--- origin
    //set
    public void setOriginDisplayPosition(int[] xyValue) {
        // The int coordinates are widened to double; the array needs at least two entries.
        this.setOriginDisplayPosition(new double[] {xyValue[0], xyValue[1]});
    }
    //set
    public void setOriginDisplayPosition(double[] xyValue) {
        origin.setDisplayPosition(xyValue);
    }

    //get display
    public
    double getOriginDisplayPosition(int indx) {
        return origin.getDisplayPosition(indx);
    }
    //get display
    public double[] getOriginDisplayPosition() {
        return origin.getDisplayPosition();
    }


    //user
    //set
    public void setOriginUserPosition(double[] userXY) {
        origin.setUserPosition(userXY);
    }
    //get
    public double[] getOriginUserPosition() {
        return origin.getUserPosition();
    }
    //get
    public
    double getOriginUserPosition(int indx) {
        return origin.getUserPosition(indx);
    }
    //get given a new imageView
    public
    double getOriginUserPosition(int indx, ImageView imageView) {
        return origin.getUserPosition(indx, imageView);
    }


    //--- end
    //set
    public void setEndDisplayPosition(int[] xyValue) {
        this.setEndDisplayPosition(new double[] {xyValue[0], xyValue[1]});
    }

    //set
    public void setEndDisplayPosition(double[] xyValue) {
        end.setDisplayPosition(xyValue);
    }

    //get
    public double getEndDisplayPosition(int indx) {
        return end.getDisplayPosition(indx);
    }
    //get display
    public double[] getEndDisplayPosition() {
        return end.getDisplayPosition();
    }

    //user
    //set
    public void setEndUserPosition(double[] userXY) {
        end.setUserPosition(userXY);
    }

    //get
    public double[] getEndUserPosition() {
        return end.getUserPosition();
    }

    //get
    public double getEndUserPosition(int indx) {
        return end.getUserPosition(indx);
    }
    //get given a new imageView
    public
    double getEndUserPosition(int indx, ImageView imageView) {
        return end.getUserPosition(indx, imageView);
    }


    //axisName
    public String[] getAxisName() {
        // Returns null until setImageView has been called.
        if (null == imageView) {
            return null;
        }

        return imageView.getAxisOnPlane();
    }

    //axisName
    public String getAxisName(int indx) {
        if (null == imageView) {
            return null;
        }

        return imageView.getAxisOnPlane(indx);
    }

    //set
    public void setImageView(ImageView value) {
        this.imageView = value;
        this.end.setImageView(this.imageView);
        this.origin.setImageView(this.imageView);
    }
    //get
    public ImageView getImageView() {
        return imageView;
    }


    //---- see if external axis-name maps to same or is swapped in this object.
    //---- but do not remap.
    public
    int[] mapAxis(String[] externalAxisName) {
        // Throws on null or fewer than two names; a view must already be set, since the internal
        // names come from it.
        if ((null == externalAxisName) || (externalAxisName.length < 2)) {
            throw new AxisNameMismatchException(
                "externalAxisName is not defined");
        }

        int[] returnValue = null;
        String[] internalAxisName = this.getAxisName();

        // Same order gives MAP_SAME and reversed order MAP_SWAP, e.g. internal [X, Y] against
        // external [Y, X] swaps; any other pairing throws with both pairs in the message.
        if (internalAxisName[0].equals(externalAxisName[0]) &&
            internalAxisName[1].equals(externalAxisName[1])) {
            returnValue = DisplayRegion.MAP_SAME;
        }
        else if (internalAxisName[0].equals(externalAxisName[1]) &&
                 internalAxisName[1].equals(externalAxisName[0])) {
            returnValue = DisplayRegion.MAP_SWAP;
        }
        else { //-- axisNames DO Not Match
            throw new AxisNameMismatchException(
                "\n\t internal: [" + internalAxisName[0] + ", " +
                internalAxisName[1] + "]" +
                "   external: [" + externalAxisName[0] + ", " +
                externalAxisName[1] + "]");
        }

        return returnValue;
    }


    /**
     * Exchanges the point objects, reversing direction, so getUserPosition(0.25) then measures
     * from the former end.
     */
    public void swapOriginEnd() {
        PointOnDisplay temp = origin;
        origin = end;
        end = temp;
    }


    //implement cloneable
    public Object clone() {
        try {
            // super.clone copies fields shallowly, so the clone shares imageView while each point
            // is cloned separately.
            VectorOnDisplay aClone = (VectorOnDisplay)super.clone();
            aClone.origin = (PointOnDisplay)origin.clone();
            aClone.end = (PointOnDisplay)end.clone();
            return aClone;
        }
        catch (CloneNotSupportedException cantHappen) {
            // Cannot occur, since the class implements Cloneable.
            throw new InternalError();
        }
    }


    //---- implement interface PropertyChangeListener
    public void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        Object source = event.getSource();
        // Only the view's own "SwapAxis" event counts, and both points swap their axes together so
        // the vector stays consistent.
        if ((source == imageView) && name.equals("SwapAxis")) {
            origin.swapAxis();
            end.swapAxis();
        }
    }
}
