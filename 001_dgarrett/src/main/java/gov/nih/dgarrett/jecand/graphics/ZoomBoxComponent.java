package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * Overlay that draws a rectangle around the mouse position on the image view; its size is a
 * fraction of the drawn image area on each axis.
 */
public class ZoomBoxComponent extends ImageComponent implements AxisConstants
{
    // Attributes
    //
    int[] center;
    int[] width;
    /**
     * Fractions of the drawn width and height, index 0 for x and 1 for y; initParams starts both
     * at 0.1.
     */
    double[] percent; // percent of draw area to draw
    /**
     * Copied from the image view by setBoxSize, so they track the view after each resize step.
     */
    int widthDrawn;   // width of the drawn image, taken from the image view
    int heightDrawn;

    MouseMotionListener mouseMotionListener = null;
    MouseListener mouseListener = null;

    public ZoomBoxComponent()
    {
        setOpaque(false);
        setVisible(true);
        useBuffer = false;
        drawComponent = false;
        center = new int[2];
        width = new int[2];
        percent = new double[2];
        setBackground(Color.black);
        setForeground(new Color(245, 222, 179));

    } //end ZoomBoxComponent()

    // Methods
    //
    public void paintMyComponent(Graphics g)
    {
        if (g == null)
        {
            return;
        }
        Insets margin = imageView.getMargin();
        // Clipping to the drawn image area keeps the box from being painted over the view's
        // margins.
        g.setClip(margin.left, margin.top, widthDrawn, heightDrawn);
        // The box is centred on center: with center 200 and width 50, the left edge is at 175.
        g.drawRect(center[0] - width[0] / 2, center[1] - width[1] / 2, width[0], width[1]);
    } //end paintMyComponent()

    /**
     * Starts the box at 10% of the drawn size, centred on the event, and sets drawComponent, which
     * the click listener needs before it will resize the box.
     */
    public boolean initParams(MouseEvent e)
    {
        Graphics g = this.getGraphics();

        Insets margin = imageView.getMargin();

        g.setClip(margin.left, margin.top, widthDrawn, heightDrawn);
        g.dispose();

        drawComponent = true;
        percent[0] = 0.1;
        percent[1] = 0.1;
        center[0] = e.getX();
        center[1] = e.getY();
        setBoxSize();
        return true;
    } //end initParams()


    public void setCenterX(int value)
    {
        center[0] = value;
    } //end setCenterX()


    public int getCenterX()
    {
        return (center[0]);
    } //end getCenterX()


    public void setCenterY(int value)
    {
        center[1] = value;
    } //end setCenterY()

    public int getCenterY()
    {
        return (center[1]);
    } //end getCenterY()

    /**
     * Pixel coordinate where the box starts, kept no lower than the left margin. On axis 1 this is
     * the lower edge (larger y), not the upper one, kept no higher than the height less the bottom
     * margin.
     */
    public double getPixelOrigin(int axis)
    {
        Insets margin = imageView.getMargin();
        double px = 0.0;
        double px2 = 0.0;
        if (axis == 0)
        {
            px = center[axis] - width[axis] / 2.0;
        }
        else
        {
            px = center[axis] + width[axis] / 2.0;
        }
        px2 = px;
        if (axis == 1)
        {
            px2 = this.getHeight() - margin.bottom;
        }
        else
        {
            px2 = margin.left;
        }

        if ((axis == 1) ? (px > px2) : (px < px2))
        {
            return (px2);
        } //end if

        return (px);
    } //end getPixelOrigin()

    /**
     * Pixel coordinate where the box ends, kept no higher than the width less the right margin.
     * On axis 1 this is the upper edge (smaller y), kept no lower than the top margin.
     */
    public double getPixelEnd(int axis)
    {
        Insets margin = imageView.getMargin();
        double px = 0.0;
        double px2 = 0.0;
        if (axis == 0)
        {
            px = center[axis] + width[axis] / 2.0;
        }
        else
        {
            px = center[axis] - width[axis] / 2.0;
        }
        px2 = px;
        if (axis == 1)
        {
            px2 = margin.top;
        }
        else
        {
            px2 = this.getWidth() - margin.right;
        }
        if ((axis == 1) ? (px < px2) : (px > px2))
        {
            return (px2);
        } //end if

        return (px);
    } //end getPixelEnd()


    /**
     * The drawn size is read again on each call, so the box follows the current view size.
     * Example: 0.1 of a 500 pixel width gives a 50 pixel box.
     */
    public void setBoxSize()
    {
        widthDrawn = imageView.getWidthDrawn();
        heightDrawn = imageView.getHeightDrawn();

        width[0] = (int) (percent[0] * widthDrawn);
        width[1] = (int) (percent[1] * heightDrawn);
    } //end setBoxSize()

    /**
     * The step grows with the fraction: from 0.1 it goes 0.15, 0.2, 0.25, then steps by 0.1.
     * Values at or below 0 or above 0.99 are returned unchanged.
     */
    private double incrementBoxSize(double value)
    {
        if (value > 0.0 && value <= 0.06)
        {
            value += 0.01;
        } //end if

        else if (value > 0.06 && value <= 0.09)
        {
            value += 0.02;
        } //end if

        else if (value > 0.09 && value <= 0.29)
        {
            value += 0.05;
        } //end if

        else if (value > 0.29 && value <= 0.99)
        {
            value += 0.1;
        } //end if
        return (value);
    } //end incrementBoxSize()

    public void increaseBoxSize()
    {
        percent[0] = this.incrementBoxSize(percent[0]);
        percent[1] = this.incrementBoxSize(percent[1]);
        setBoxSize();
    } //end increaseBoxSize()

    /**
     * Mirrors incrementBoxSize with the same steps. Values at or below 0.01 or above 1.3 are
     * returned unchanged, so the box never shrinks below about 1%.
     */
    private double decrementBoxSize(double value)
    {
        if (value > 0.01 && value <= 0.06)
        {
            value -= 0.01;
        } //end if
        else if (value > 0.06 && value <= 0.09)
        {
            value -= 0.02;
        } //end if
        else if (value > 0.09 && value <= 0.29)
        {
            value -= 0.05;
        } //end if
        else if (value > 0.29 && value <= 1.3)
        {
            value -= 0.1;
        } //end if
        return (value);
    } //end decrementBoxSize()

    public void decreaseBoxSize()
    {
        percent[0] = this.decrementBoxSize(percent[0]);
        percent[1] = this.decrementBoxSize(percent[1]);
        setBoxSize();
    } //end decreaseBoxSize()

    /**
     * Pixel bounds come from this component's imageView field, while the pixel-to-data conversion
     * and the new bounds use the view that is passed in.
     */
    public void setDisplayZoom(ImageView imageView)
    {
        double[] newOrigin = new double[2];
        double[] newEnd = new double[2];

        newOrigin[0] = imageView.valuePixel2Data(getPixelOrigin(0), 0);
        newEnd[0] = imageView.valuePixel2Data(getPixelEnd(0), 0);
        newOrigin[1] = imageView.valuePixel2Data(getPixelOrigin(1), 1);
        newEnd[1] = imageView.valuePixel2Data(getPixelEnd(1), 1);


        imageView.setDataBounds(newOrigin, newEnd);
    } //end setDisplayZoom()

    /**
     * Returns null when no view is attached. Each axis is converted pixel to data, then data to
     * user units.
     */
    public double[] getZoomOriginInUser()
    {
        if (imageView == null)
        {
            return null;
        } //end if

        double[] zoomOrigin = new double[2];
        double dataUnits = 0;

        for (int axis = 0; axis < 2; axis++)
        {
            dataUnits = imageView.valuePixel2Data(getPixelOrigin(axis), axis);
            zoomOrigin[axis] = imageView.valueData2User(dataUnits, axis);
        } //end for

        return (zoomOrigin);
    } //end getZoomOriginInUser()

    public double[] getZoomEndInUser()
    {
        if (imageView == null)
        {
            return null;
        } //end if
        double[] zoomEnd = new double[2];
        double dataUnits = 0;

        for (int axis = 0; axis < 2; axis++)
        {
            dataUnits = imageView.valuePixel2Data(getPixelEnd(axis), axis);
            zoomEnd[axis] = imageView.valueData2User(dataUnits, axis);
        } //end for

        return (zoomEnd);
    } //end getZoomEndInUser()

    public double getPercent(int axis)
    {
        return (percent[axis]);
    } //end getPercent()

    /**
     * The listener is created once and then reused, so a later remove call can pass the same
     * instance that was added.
     */
    public MouseMotionListener getMouseMotionListener()
    {
        if (mouseMotionListener == null)
            mouseMotionListener = new MouseMoveEvents();
        return mouseMotionListener;
    }

    /** Returns an instance of the MouseClickEvents object inside this ZoomBoxComponent object.
     */
    public MouseListener getMouseListener()
    {
        if (mouseListener == null)
            mouseListener = new MouseClickEvents();
        return mouseListener;
    }

    private class MouseMoveEvents extends MouseMotionAdapter
    {
        public void mouseMoved(MouseEvent e)
        {
            setCenterX(e.getX());
            setCenterY(e.getY());
            repaint();
        } //end mouseMoved()
    } //end MouseMoveEvents

    private class MouseClickEvents extends MouseAdapter
    {
        EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();

        /**
         * Clicks resize the box only after initParams has set drawComponent: left grows it, right
         * shrinks it.
         */
        public void mouseClicked(MouseEvent e)
        {
            if (drawComponent)
            {
                if (SwingUtilities.isLeftMouseButton(e))
                {
                    increaseBoxSize();
                    repaint();
                    return;
                }
                else if (SwingUtilities.isRightMouseButton(e))
                {
                    decreaseBoxSize();
                    repaint();
                    return;
                }
            } //end if
        } //end mouseClicked()
    } //end class MouseClickEvents


} //end ZoomBoxComponent
