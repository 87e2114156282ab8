package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * class that has one 'point' on a ImageView
 */
public class PointOnDisplay implements AxisConstants, PropertyChangeListener, Cloneable {
    /**
     * vector of two doubles with the x and y value for this point
     */
    public double displayPosition[] = null;
    /**
     * vector of two doubles with the user's x and y values for this point
     */
    public double userPosition[] = null;
    /**
     * cache the affine transforms so the userPosition and displayPosition can stay in sync
     */
    protected ImageView imageView = null;

    /**
     * set the display position in the plane for this ImageView.
     * This is in integer.
     */
    public void setDisplayPosition(int[] input) {
        // The ints are copied into a new double array; the caller's array is not kept.
        setDisplayPosition(new double[]{input[0], input[1]});
    }

    /**
     * set the display position in the plane for this ImageView
     * This is in double.
     * @see setUserPosition.  You should set one or the other.
     */
    public void setDisplayPosition(double input[]) {
        // The array is stored, not copied, so later changes the caller makes to it show through
        // here.
        displayPosition = input;
        // Without an imageView only displayPosition changes, and userPosition keeps its old value.
        if (null != imageView) {
            // An existing userPosition array is changed in place, so anyone holding it sees the
            // new values.
            if (null == userPosition) userPosition = new double[2];
            // Pixel to user goes through data values, one axis at a time: index 0 is x and 1 is y.
            double tmpValue = imageView.valuePixel2Data(input[0], 0);
            userPosition[0] = imageView.valueData2User(tmpValue, 0);
            tmpValue = imageView.valuePixel2Data(input[1], 1);
            userPosition[1] = imageView.valueData2User(tmpValue, 1);
        }
    }

    /**
     * returns the 'x' or 'y' display position for this point, depending on <code>indx</code>.
     * @see getDisplayPosition()
     */
    public double getDisplayPosition(int indx) {
        return displayPosition[indx];
    }

    /**
     * returns an array with the 'x' and 'y' display position in [0] and [1].
     * @see getDisplayPosition(int)
     */
    public double[] getDisplayPosition() {
        return displayPosition;
    }


    /**
     * set the user's position in the plane for this ImageView
     * This is in double.
     * @see setDisplayPosition.  You should set one or the other.
     */
    public void setUserPosition(double input[]) {
        // As with the display position, the array is stored and displayPosition is synced only
        // when a view is set.
        userPosition = input;
        if (null != imageView) {
            if (null == displayPosition) displayPosition = new double[2];
            displayPosition[0] = imageView.valueUser2Pixel(input[0], 0);
            displayPosition[1] = imageView.valueUser2Pixel(input[1], 1);
        }
    }

    /**
     * returns an array with the 'x' and 'y' user position in [0] and [1].
     * @see getUserPosition(int)
     */
    public double[] getUserPosition() {
        return userPosition;
    }

    /**
     * returns the 'x' or 'y' user position for this point, depending on <code>indx</code>.
     * @see getUserPosition()
     */
    public double getUserPosition(int indx) {
        return userPosition[indx];
    }

    /**
     * With a view given, the values are recomputed from displayPosition through that view. Without
     * one, the stored array itself is returned.
     */
    public double[] getUserPosition(ImageView imageView) {
        if (null == imageView) return userPosition;
        double results[] = new double[2];
        for (int indx = 0; indx < 2; indx++) {
            results[indx] = getUserPosition(indx, imageView);
        }
        return results;
    }

    public double getUserPosition(int indx, ImageView imageView) {
        double results = 0d;
        if (null == imageView) results = userPosition[indx];
        else {
            double tmpValue = imageView.valuePixel2Data(displayPosition[indx], indx);
            results = imageView.valueData2User(tmpValue, indx);
        }
        return results;
    }


    /**
     * This returns null until setImageView has been called.
     */
    public String[] getAxisName() {
        if (null == imageView) return null;
        else {
            return imageView.getAxisOnPlane();
        }
    }

    public String getAxisName(int indx) {
        if (null == imageView) return null;
        else {
            return imageView.getAxisOnPlane(indx);
        }
    }

    /**
     * set a cache of the imageView which has the affine transforms.
     * This is needed in order to sync the user point with the display point.
     */
    public void setImageView(ImageView input) {
        imageView = input;
    }

    /**
     * Returns a cache of the imageView which has the affine transforms.
     * This is needed in order to sync the user coordinate
     * with the display coordinate position.
     */
    public ImageView getImageView() {
        return imageView;
    }

    /**
     * refer to DisplayRegion.mapAxis
     */
    public int[] mapAxis(String externalAxisName[]) {
        // Only the first two names are compared; extra names are ignored.
        if (null == externalAxisName || externalAxisName.length < 2) {
            throw new AxisNameMismatchException("externalAxisName is not defined");
        }
        int results[] = null;
        String internalAxisName[] = getAxisName();
        // The same order gives MAP_SAME and the reversed order gives MAP_SWAP. Any other pairing
        // throws.
        if (internalAxisName[0].equals(externalAxisName[0]) &&
                internalAxisName[1].equals(externalAxisName[1])) {
            results = DisplayRegion.MAP_SAME;
        } else if (internalAxisName[0].equals(externalAxisName[1]) &&
                internalAxisName[1].equals(externalAxisName[0])) {
            results = DisplayRegion.MAP_SWAP;
        } else {
            throw new AxisNameMismatchException("\n\t internal: [" + internalAxisName[0] + ", " + internalAxisName[1] + "]   external: [" + externalAxisName[0] + ", " + externalAxisName[1] + "]");
        }
        return results;
    }

    public Object clone() {
        try {
            PointOnDisplay aClone = (PointOnDisplay) super.clone();
            // The copy gets its own coordinate arrays but shares imageView with the original.
            if (null != this.displayPosition) aClone.displayPosition = this.displayPosition.clone(); // arrays need their own interior space ...
            if (null != this.userPosition) aClone.userPosition = this.userPosition.clone(); // arrays need their own interior space ...
            return aClone;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(); // should never happen, since we are Cloneable.
        }
    }

    /**
     * Swap all values so that horizontal is where we had
     * vertical, and vertical is where we had horizontal.
     */
    public void swapAxis() {
        // Both arrays are swapped in place, so anyone holding them sees the swap.
        double tmpValue = displayPosition[0];
        displayPosition[0] = displayPosition[1];
        displayPosition[1] = tmpValue;

        tmpValue = userPosition[0];
        userPosition[0] = userPosition[1];
        userPosition[1] = tmpValue;
    }

    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        Object source = event.getSource();
        // Only events from the cached view are acted on; a SwapAxis from another view is ignored.
        if (source == imageView) {
            if (propertyName.equals("SwapAxis")) {
                swapAxis();
            }
        }
    }
}
