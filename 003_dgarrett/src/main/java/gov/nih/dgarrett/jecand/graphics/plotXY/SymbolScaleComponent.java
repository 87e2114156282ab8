/*
 * Draws labelled tick scales for the x and y axes of an attached ImageView over a filled
 * background, spacing the ticks to about a requested number per screen centimetre.
 * paintMyComponent reads the view's user-to-pixel slopes, margins and data range. It picks a tick
 * spacing from STANDARD_SPACING, rounds the first tick to a multiple of it, and draws ticks and
 * labels, then paints any reference buttons on top. The component listens to its view for
 * "SwapAxis" events, which exchange the two draw-scale flags, and an inner resize listener places
 * the buttons beside the drawn axes. Views must be attached through setImageView so the listener
 * moves with the view.
 */
package gov.nih.dgarrett.jecand.graphics.plotXY;

import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.Linear1To1;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.JButton;

public class SymbolScaleComponent extends ImageComponent
                                  implements PropertyChangeListener,
                                             AxisConstants {

    /**
     * Screen pixels per centimetre, derived once in the constructor from the toolkit's
     * dots-per-inch resolution.
     */
    protected double pixelPerCm;
    /**
     * Requested ticks per centimetre, index 0 for x and 1 for y; paint reads both entries and
     * divides by them, so a zero entry gives an infinite spacing that getStandardSpace caps at
     * 10000.
     */
    protected double[] ticPerCm;
    protected boolean drawEnclosingBox;
    protected boolean drawXScale;
    protected boolean drawYScale;

    /**
     * Candidate tick spacings in user units, in ascending order; getStandardSpace depends on that
     * order to return the first entry not smaller than the wanted spacing.
     */
    public static final double[] STANDARD_SPACING =
                              {     0.01,       0.02,     0.05,  
                                    0.1,         0.25,     0.5, 
                                    1.0,         2.0,      5.0, 
                                    10.0,        25.0,     50.0,
                                    100.0,       250.0,    500.0, 
                                    1000.0,      2500.0,   5000.0, 
                                    10000.0};

    /**
     * A null button means none; the setters add a non-null button to the BorderLayout, and paint
     * draws it again over the scales.
     */
    protected JButton xRefButton = null;
    protected JButton yRefButton = null;

    /**
     * Defaults to drawing the box and both scales; the foreground colour is used for every line
     * and label.
     */
    public SymbolScaleComponent() {
        drawEnclosingBox = true;
        drawXScale = true;
        drawYScale = true;

        Toolkit toolKit = Toolkit.getDefaultToolkit();
        // Inches to centimetres: a 96 dpi screen gives 96/2.54, about 37.8 pixels per cm.
        pixelPerCm = toolKit.getScreenResolution()/2.54;
        ticPerCm = new double[]{1.0, 1.0};
        setLayout(new BorderLayout());
        setBackground(Color.black);
        setForeground(new Color(245, 222, 179)); // wheat
    }
    
                                            
    @Override
    public void paintMyComponent(Graphics g) {
        if(debugLevel >= 30) {
            System.out.println("SymbolScaleComponent.paintMyComponent: At Top");
        }
        // Returns before any drawing, so a null Graphics leaves the component untouched.
        if(g == null) return;

        int g_height = getHeight();
        int g_width = getWidth();
        if(debugLevel >= 30) {
            System.out.println("SymbolScaleComponent.paintMyComponent: ");    
            System.out.println("   layout is: " + getLayout());
            System.out.println("   g_height= " + g_height);
            System.out.println("   g_width= " + g_width);
        }

        // Labels show one or two fraction digits in the default locale, so 5 prints as "5.0" and
        // 0.25 as "0.25".
        NumberFormat sclFormat = 
                        NumberFormat.getNumberInstance();
        sclFormat.setMaximumFractionDigits(2);
        sclFormat.setMinimumFractionDigits(1);

        imageView.getMapAxis();
        
        FontMetrics fm;
        fm = g.getFontMetrics();
        // Clips to the whole component and fills it with the background so each paint starts from
        // a blank area.
        g.setClip(0, 0, g_width, g_height); 
        g.setColor(getBackground());
        g.fillRect(0,0, g_width, g_height);
        g.setColor(getForeground());

        // If either axis has no user-to-pixel mapping, painting stops here and only the background
        // is left.
        Linear1To1[] user2Pixel = (Linear1To1[]) imageView.getUser2Pixel();
        if(null == user2Pixel) return;
        if(null == user2Pixel[0]) return;
        if(null == user2Pixel[1]) return;        
        
        // Absolute slopes keep the tick spacing positive even when a mapping runs in the
        // decreasing direction.
        double[] pixelPerUnit = new double[2];
        pixelPerUnit[0] = Math.abs(user2Pixel[0].getSlope());
        pixelPerUnit[1] = Math.abs(user2Pixel[1].getSlope());

        Insets margin = imageView.getMargin();
        int widthDrawn = imageView.getWidthDrawn();
        int heightDrawn = imageView.getHeightDrawn();

        if(drawEnclosingBox) {
            g.drawRect(margin.left, 
                    margin.top, 
                    widthDrawn, heightDrawn);
        }

        if(debugLevel >= 20) {
            System.out.println("SymbolScaleComponent@paintMyComponent: ");
            if(debugLevel >= 30) {
                System.out.println("   g_height= " + g_height);
                System.out.println("   g_width= "  + g_width);    
                System.out.println("   heightDrawn= " + heightDrawn);
                System.out.println("   widthDrawn= "  + widthDrawn);
                System.out.println("   margin.top= " + margin.top);
                System.out.println("   margin.bottom= " + margin.bottom);
                System.out.println("   margin.left= " + margin.left);
                System.out.println("   margin.right= " + margin.right);
            }
        }
        if(debugLevel >= 60) {
            System.out.println("   imageView= " + imageView);
        }
        // Margins of exactly 1 on all four sides stop painting after the background and optional
        // box, so no scales or buttons are drawn.
        if( (1 == margin.left) && (1 == margin.right) && 
            (1 == margin.top) && (1 == margin.bottom)) {
            if(debugLevel >= 30) {
                System.out.println("   Only Drawing Background");    
            }
            return;
        }
      
        // pixelPerCm/(pixelPerUnit*ticPerCm) is the user distance between ticks that gives
        // ticPerCm ticks per cm. With 37.8 px/cm, 10 px per unit and 1 tick per cm the wanted
        // spacing is 3.78, and getStandardSpace picks 5.0.
        double[] ticSpace = new double[2];
        ticSpace[0] = getStandardSpace(pixelPerCm/(pixelPerUnit[0]*ticPerCm[0]));
        ticSpace[1] = getStandardSpace(pixelPerCm/(pixelPerUnit[1]*ticPerCm[1]));
        
        double[] scaleOrigin = new double[2];
        double[] scaleEnd = new double[2];
        double[] scaleStart = new double[2];
        double[] scaleStop = new double[2];
        
        // For each axis the data origin and end are converted to user values; ticks start at the
        // rounded smaller end and stop at the larger, so they always run upward even on a reversed
        // axis.
        for(int axis = 0; axis < 2; axis++) {
            scaleOrigin[axis] = 
                    imageView.valueData2User(imageView.getDataOrigin(axis), axis);
            scaleEnd[axis] = 
                    imageView.valueData2User(imageView.getDataEnd(axis), axis);
            if(scaleEnd[axis] < scaleOrigin[axis]) {
                scaleStart[axis] = getStandardStart(scaleEnd[axis], ticSpace[axis]);
                scaleStop[axis] = scaleOrigin[axis];
            } else {
                scaleStart[axis] = getStandardStart(scaleOrigin[axis], ticSpace[axis]);
                scaleStop[axis] = scaleEnd[axis];
            }
        }   
        
        //      Draw X-axis
        // -----------------------------------------------------------------------
        String sclLabel = null;
        if(drawXScale) {
            // The x scale sits at the pixel row of the y axis's user origin; its baseline is drawn
            // only when the enclosing box is off.
            int pxl_y = (int) imageView.valueUser2Pixel(scaleOrigin[1], 1);
            if(!drawEnclosingBox) {
                g.drawLine(margin.left, pxl_y, 
                    margin.left + widthDrawn, pxl_y);
            }
            // Each tick is a 10-pixel line downward, with its label centred on it and placed one
            // font ascent below the tick's end; the loop includes scaleStop when the sum reaches
            // it exactly.
            for(double value = scaleStart[0]; 
                   value <= scaleStop[0]; 
                   value += ticSpace[0]) {
                int pxl_x = (int) imageView.valueUser2Pixel(value, 0);
                sclLabel = sclFormat.format(value);
                g.drawString(sclLabel, 
                             pxl_x - fm.stringWidth(sclLabel)/2,
                             pxl_y + 10 + fm.getAscent());
                g.drawLine(pxl_x, pxl_y, pxl_x, pxl_y + 10);    
            }    
        }
        
        //      Draw Y-axis
        // -----------------------------------------------------------------------
        if(drawYScale) {
            // The y scale sits at the pixel column of the x axis's user end value, with ticks
            // reaching 10 pixels to the right.
            int pxl_x = (int) imageView.valueUser2Pixel(scaleEnd[0], 0);
            if(!drawEnclosingBox) {
                g.drawLine(pxl_x, margin.top, 
                    pxl_x, margin.top + heightDrawn);
            }
            for(double value = scaleStart[1]; 
                   value <= scaleStop[1]; 
                   value += ticSpace[1]) {
                int pxl_y = (int) imageView.valueUser2Pixel(value, 1);
                sclLabel = sclFormat.format(value);
                // Labels start 4 pixels past the tick end and are lowered by half the ascent so
                // the text centres roughly on the tick.
                g.drawString(sclLabel,
                             pxl_x + 10 + 4, 
                             pxl_y + fm.getAscent()/2);
                g.drawLine(pxl_x, pxl_y, pxl_x + 10, pxl_y);
            }
        }    
        
        //     Draw RefButtons if present
        // -----------------------------------------------------------------------
        if ( null != xRefButton ) {
            // Each button is painted through a Graphics copy translated and clipped to the
            // button's bounds, and the copy is disposed right after.
            Graphics bg = g.create(xRefButton.getX(), xRefButton.getY(),
                                   xRefButton.getWidth(), xRefButton.getHeight());
            xRefButton.paint(bg);
            bg.dispose();
        }

        if ( null != yRefButton) {
            Graphics bg = g.create(yRefButton.getX(), yRefButton.getY(),
                                   yRefButton.getWidth(), yRefButton.getHeight());
            yRefButton.paint(bg);
            bg.dispose();
        }

        return;
    }


    /**
     * Moves this component's property listener from the old view to the new one. A null argument
     * only detaches from the old view; the stored view itself is left unchanged.
     */
    @Override
    public void setImageView(ImageView value) {
        // Remove property change listener from old imageView
        ImageView oldVal = getImageView();
        if (oldVal != null && oldVal != value) {
            oldVal.removePropertyChangeListener(this);
        }
        if (value == null) return;

        super.setImageView(value);
        // Add property change listener to new imageView
        value.addPropertyChangeListener(this);
    }

    
    /**
     * Linear scan returning the first spacing that is at least key, capped at the last entry: 3.78
     * gives 5.0, 0.003 gives 0.01, and 20000 gives 10000.
     */
    private double getStandardSpace(double key) {
        int i = 0;
        int size = STANDARD_SPACING.length - 1;
        while ( (i < size) && (key > STANDARD_SPACING[i])) i++;  
        return STANDARD_SPACING[i];
    }

    
    /**
     * Truncates toward zero, then moves positive indices up by one unless the origin is already a
     * multiple of the spacing. With origin 12.3 and spacing
     * 5, 2 becomes 3 and the start is 15. With -12.3, the index is -2 and the start is -10. An
     * origin of 0.3 gives a start of 0.
     */
    private double getStandardStart(double dataOrigin, double standardSpace) {
        long iTemp = (long) (dataOrigin/standardSpace);
        if(iTemp > 0 && standardSpace*iTemp < dataOrigin) ++iTemp;
        double standardStart = standardSpace*iTemp;
        return standardStart;
    }

    
    /**
     * Stores a copy, so later changes to the caller's array do not reach paint; the array needs at
     * least two entries because paint reads indexes 0 and 1.
     */
    public void setTicPerCm(double[] value) {
        ticPerCm = (double[]) value.clone();
    }
    
    /**
     * Returns a copy, so callers cannot change the stored densities through it.
     */
    public double[] getTicPerCm() {
        return (double[]) ticPerCm.clone();
    }
    
    public void setDrawEnclosingBox(boolean value) {
        drawEnclosingBox = value;
    }
    
    public boolean isDrawEnclosingBox() {
        return drawEnclosingBox;
    }

    public void setDrawXScale(boolean value) {
        drawXScale = value;
    }
    
    public boolean isDrawXScale() {
        return drawXScale;
    }
    
    public void setDrawYScale(boolean value) {
        drawYScale = value;
    }
    
    public boolean isDrawYScale() {
        return drawYScale;
    }

    /**
     * A non-null button is added at the south edge of the BorderLayout; the resize listener later
     * moves it below the x axis.
     */
    public void setXRefButton(JButton value) {
        xRefButton = value;
        System.out.println("SymbolScaleComponent.setXRefButton");
        System.out.println("   layout is: " + getLayout());
        if ( null != xRefButton ) {
            add(xRefButton, BorderLayout.SOUTH);
        }
    }
    
    public JButton getXRefButton() {
        return xRefButton;
    }

    /**
     * A non-null button is added at the west edge of the BorderLayout; the resize listener later
     * moves it beside the y scale.
     */
    public void setYRefButton(JButton value) {
        yRefButton = value;
        if ( null != yRefButton ) {
            add(yRefButton, BorderLayout.WEST);
        }
    }
    
    public JButton getYRefButton() {
        return yRefButton;
    }

    /**
     * Exchanges which scale is drawn, so after an axis swap each scale follows its data to the
     * other side.
     */
    protected void swapAxis() {
        boolean tmp = drawXScale;
        drawXScale = drawYScale;
        drawYScale = tmp;
    }

    //      Swap the drawn scales when the imageView swaps its axes
    // -----------------------------------------------------------------------
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        Object source = event.getSource();
        event.getOldValue();
        event.getNewValue();

        if((source == imageView) && name.equals("SwapAxis")) {
            swapAxis();
            return;
        }
    } 


    /**
      * Positions the reference buttons along the drawn axes on resize.
      */
     protected class ResizeListener extends ComponentAdapter {
 
         /**
          * Reads the attached imageView of the enclosing component on every resize, so a view must
          * be set before resizing starts.
          */
         public ResizeListener() { 
         }
 
         @Override
         public void componentResized(ComponentEvent event) {
            if(null == event) return;
             if (event.getSource() == null) return;

             int[] pxlOrigin = new int[2];
             int[] pxlEnd = new int[2];

             // Converts each axis's data origin and end to rounded pixel positions, which are the
             // anchors for both buttons.
             for(int axis = 0; axis < 2; axis++) {
                 pxlOrigin[axis] = (int) Math.round(
                        imageView.valueData2Pixel(imageView.getDataOrigin(axis),axis));
                 pxlEnd[axis] = (int) Math.round(
                        imageView.valueData2Pixel(imageView.getDataEnd(axis),axis));
             }

             String rangeFrmt = "Range: [%1d, %1d]";
             System.out.println("SymbolScaleComponent.componentResized");
             System.out.println("   X " + String.format(rangeFrmt,pxlOrigin[0],pxlEnd[0]));
             System.out.println("   Y " + String.format(rangeFrmt,pxlOrigin[1],pxlEnd[1]));

             // The x button is fixed at 256 by 16 pixels, centred between the x origin and end
             // pixels and placed 4 pixels below the y origin. With x pixels 40 and 440 the middle
             // is 240, so the left edge is 240 - 128 = 112.
             if ( null != xRefButton ) {
                xRefButton.setSize(256,16);

                int halfWidth = xRefButton.getWidth()/2;
                int mid = (pxlOrigin[0]+pxlEnd[0])/2;
                int pxl_y = pxlOrigin[1] + 4;
                int pxl_x = mid - halfWidth;
                xRefButton.setLocation(pxl_x,pxl_y);
                String frmt = "xRefButton Loc:  [%1d, %1d]";

                if(debugLevel >= 30) {
                    System.out.println("   xRefButton text: " + xRefButton.getText());
                    System.out.println("   xRefButton parent is a: " + 
                            ObjectFactory.className(xRefButton.getParent()));
                    System.out.println("   xRefButton parent layout: " + 
                            xRefButton.getParent().getLayout());    
                    System.out.println("   mid:             " + mid);
                    System.out.println("   halfWidth:       " + halfWidth);
                }

                // Reads the location back after setting it, so the printed "Set" and "Get" values
                // can be compared.
                Point loc = xRefButton.getLocation();
                System.out.println("   Set: " + 
                        String.format(frmt,pxl_x,pxl_y));
                System.out.println("   Get: " + 
                        String.format(frmt,loc.x,loc.y));
            }

             // The y button is fixed at 64 by 16 pixels, with its left edge 4 pixels right of the
             // x end pixel and its top set to the y midpoint minus half its height. With y pixels
             // 300 and 20 the middle is 160, so the top is 152.
             if ( null != yRefButton ) {
                yRefButton.setSize(64,16);

                int halfWidth = yRefButton.getHeight()/2;
                int mid = (pxlOrigin[1]+pxlEnd[1])/2;
                int pxl_x = pxlEnd[0] + 4;
                int pxl_y = mid - halfWidth;
                yRefButton.setLocation(pxl_x,pxl_y);

                if(debugLevel >= 30) {
                    System.out.println("   yRefButton text: " + yRefButton.getText());
                    System.out.println("   halfWidth:       " + halfWidth);
                    String frmt = "   yRefButton Loc:  [%1d, %1d]";
                    System.out.println(String.format(frmt,pxl_x,pxl_y));
                }
            }
         }
     }



}
