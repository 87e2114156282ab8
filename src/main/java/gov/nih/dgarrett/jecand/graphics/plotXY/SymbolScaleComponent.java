/*
 * Paints a plot's tic-mark scales. It fills the background, can outline the drawn area, then picks
 * a tic spacing for each axis from a fixed table so that about ticPerCm tics fall in each screen
 * centimetre, and labels them with the X and Y format strings. All geometry comes from the
 * attached ImageView: its user-to-pixel slopes set the spacing, its data origin and end set the
 * labelled range, and its margins and drawn size place the box. The component listens to that view
 * and swaps which scales it draws when the view reports a SwapAxis change. If the view has no
 * user-to-pixel mapping, painting stops after the background.
 */
package gov.nih.dgarrett.jecand.graphics.plotXY;

import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.Linear1To1;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public 
class SymbolScaleComponent 
   extends ImageComponent
   implements PropertyChangeListener, AxisConstants
{
   /**
    * Diagnostic listener: on each resize it converts the view's data origin and end for both axes
    * to pixels and prints the rounded ranges, and it changes nothing.
    */
   protected class ResizeListener extends ComponentAdapter {
      public ResizeListener() {}
      public void componentResized(ComponentEvent event) {
         if ((null == event) || (null == event.getSource())) {return;}
         int pxlOrigin[] = new int[2];
         int pxlEnd[]    = new int[2];
         for (int axis=0; axis<2; ++axis) {
            pxlOrigin[axis] = (int) Math.round(imageView.valueData2Pixel(imageView.getDataOrigin(axis), axis));
            pxlEnd[axis]    = (int) Math.round(imageView.valueData2Pixel(imageView.getDataEnd(axis), axis));
         }
         String rangeFrmt = "Range: [%1d, %1d]";
         System.out.println("SymbolScaleComponent.componentResized");
         System.out.println("   X " + String.format(rangeFrmt, pxlOrigin[0], pxlEnd[0]));
         System.out.println("   Y " + String.format(rangeFrmt, pxlOrigin[1], pxlEnd[1]));
      }
   };

   //Attributes
   protected        double[]             ticPerCm;
   /**
    * Fixed at construction, and used with ticPerCm (tics per centimetre for each axis, default 1)
    * to turn a wanted tic density into user units.
    */
   protected        double               pixelPerCm;

   protected        boolean              drawEnclosingBox = true;
   protected        boolean              drawXScale       = true;
   protected        String               formatXScale     = "%3.1f";
   /**
    * Applies only to the X label text, not to tic positions: with 1000, values 0.5 and 1.0 are
    * labelled 500.0 and 1000.0.
    */
   protected        double               multiplyXScale   = 1.0;
   protected        boolean              drawYScale       = true;
   protected        String               formatYScale     = "%3.1f";
   /**
    * Candidate tic spacings in user units, in ascending order. getStandardSpace picks the first
    * one not below the wanted spacing, so only these values become spacings unless an integer
    * format rounds them.
    */
   public static final double[]          STANDARD_SPACING = {0.01, 0.02, 0.05,
                                                             0.10, 0.25, 0.50, 1.00, 2.00, 5.00,
                                                             1e+1, 2.5e+1, 5e+1, 10e+1, 25e+1, 50e+1,
                                                             1e+3, 2.5e+3, 5e+3, 10e+3, 20e+3, 50e+3,
                                                             1e+5, 2e+5, 5e+5, 1e+7, 2e+7, 5e+7,
                                                             1e+8, 2e+8, 5e+8};

   public SymbolScaleComponent() {
      super();
      Toolkit toolKit = Toolkit.getDefaultToolkit();
      // Dots per inch divided by 2.54; at 96 dpi this gives about 37.8.
      pixelPerCm = ((double) toolKit.getScreenResolution())/2.54;
      ticPerCm = new double[] {1.0, 1.0};

      //Associate a layout manager with this component.
      setLayout(new BorderLayout());
      setBackground(Color.black);
      setForeground(new Color(245,222,179));
   }

   /**
    * Steps run in a fixed order: background, box, early exits, spacing, range, then the X and Y
    * scales, so a return after the box still leaves a cleared, outlined panel.
    */
   public void paintMyComponent(Graphics g) {
      if (debugLevel >= 30) { 
         System.out.println("SymbolScaleComponent.paintMyComponent: At Top"); 
      }
      if (g == null) {return;} 

      //Find height and Width
      int g_height = getHeight();
      int g_width  = getWidth();

      if (debugLevel >= 30) { 
         System.out.println("SymbolScaleComponent.paintMyComponent: ");
         System.out.println("   layout is: " + getLayout()); 
         System.out.println("   g_height= " + g_height); 
         System.out.println("   g_width= " + g_width); 
      }

      imageView.getMapAxis();
      //Select an appropriate font size and get font metrics
      FontMetrics fm = g.getFontMetrics();

      //Set clip range to include the whole panel.  This allows fillRect
      // to be used to paint the background.
      g.setClip(0, 0, g_width, g_height);
      g.setColor(getBackground());
      g.fillRect(0,0,g_width, g_height);
      g.setColor(getForeground());

      //Get mapping from user to pixel
      Linear1To1[] user2Pixel = (Linear1To1[]) imageView.getUser2Pixel();
      // Without both axis mappings no slope is known, so only the background stays painted.
      if ((null == user2Pixel) || (null == user2Pixel[0]) || (null == user2Pixel[1])) {
         return;
      }
      double[] pixelPerUnit = new double[2];
      // The slope magnitude is pixels per user unit, and abs makes a reversed axis with a negative
      // slope give the same spacing.
      pixelPerUnit[0] = Math.abs(user2Pixel[0].getSlope());
      pixelPerUnit[1] = Math.abs(user2Pixel[1].getSlope());

      //Draw Enclosing box
      Insets margin      = imageView.getMargin();
      int    widthDrawn  = imageView.getWidthDrawn();
      int    heightDrawn = imageView.getHeightDrawn();
      if (drawEnclosingBox) {
         g.drawRect(margin.left, margin.top, widthDrawn, heightDrawn);
      }
      if (debugLevel >= 20) { 
         System.out.println("SymbolScaleComponent@paintMyComponent: "); 
         if (debugLevel >= 30) { 
            System.out.println("   g_height= "          + g_height); 
            System.out.println("   g_width= "           + g_width); 
            System.out.println("   heightDrawn= "       + heightDrawn); 
            System.out.println("   widthDrawn= "        + widthDrawn); 
            System.out.println("   margin.top= "        + margin.top); 
            System.out.println("   margin.bottom= "     + margin.bottom); 
            System.out.println("   margin.left= "       + margin.left); 
            System.out.println("   margin.right= "      + margin.right); 
         }
      }
      if (debugLevel >= 60) { 
         System.out.println("   imageView= " + imageView); 
      }
      // A margin of exactly 1 on all four sides is taken as the layout with no data, so only the
      // background and box are drawn.
      if ((1 == margin.left) && (1 == margin.right) &&
          (1 == margin.top)  && (1 == margin.bottom)) {
         if (debugLevel >= 30) { 
            System.out.println("   Only Drawing Background"); 
         }
         return; //no data to plot
      }

      //Calculate grid spacing between tickmarks and starting position
      double[] ticSpace = new double[2];
      // The key is user units per wanted tic, pixelPerCm / (pixelPerUnit * ticPerCm). At 37.8
      // pixels per cm, 10 pixels per unit and 1 tic per cm it is 3.78, which the table raises to
      // 5, so tics come every 50 pixels.
      ticSpace[0] = getStandardSpace(pixelPerCm/(pixelPerUnit[0]*ticPerCm[0]));
      ticSpace[1] = getStandardSpace(pixelPerCm/(pixelPerUnit[1]*ticPerCm[1]));
      double[] scaleOrigin    = new double[2];
      double[] scaleEnd       = new double[2];
      double[] scaleStart     = new double[2];
      double[] scaleStop      = new double[2];
      //Integer labels need a spacing of at least 1
      if (formatXScale.endsWith(".0f")) {
         // With a '.0f' format the spacing is rounded to a whole number of at least 1, so labels
         // do not repeat: 0.25 rounds to 0 and becomes 1, 0.5 rounds to 1, and 25 stays 25.
         ticSpace[0] = Math.max(1.0, Math.round(ticSpace[0]));
      }
      if (formatYScale.endsWith(".0f")) {
         ticSpace[1] = Math.max(1.0, Math.round(ticSpace[1]));
      }
      for (int axis=0; axis<2; ++axis) {
         scaleOrigin[axis] = imageView.valueData2User(imageView.getDataOrigin(axis), axis);
         scaleEnd[axis]    = imageView.valueData2User(imageView.getDataEnd(axis), axis);
         // On a reversed axis the data end is the smaller user value, so the first tic is computed
         // from it and the loop stops at the origin.
         if (scaleEnd[axis] < scaleOrigin[axis]) {
            scaleStart[axis] = getStandardStart(scaleEnd[axis], ticSpace[axis]);
            scaleStop[axis]  = scaleOrigin[axis];
         } else {
            scaleStart[axis] = getStandardStart(scaleOrigin[axis], ticSpace[axis]);
            scaleStop[axis]  = scaleEnd[axis];
         }
         // An infinite bound would keep the tic loops below from ending, so nothing more is drawn.
         if (Double.isInfinite(scaleStart[axis]) ||
             Double.isInfinite(scaleStop[axis])) {
            return;
         }
      }

      //Draw the x ticmarks and labels
      String sclLabel  = null;
      int    pxl_y     = 0; 
      int    pxl_x     = 0;
      if (drawXScale) {
         // The X scale sits at the pixel row of the Y data origin. Tics hang 10 pixels below it,
         // and each label is centred under its tic with its top 10 pixels below the axis.
         pxl_y = (int) imageView.valueUser2Pixel(scaleOrigin[1], 1);
         if (!drawEnclosingBox) {
            //Draw the x axis
            g.drawLine(margin.left, pxl_y,
               margin.left + widthDrawn, pxl_y);
         }
         //Draw tic marks and labels
         for (double value=scaleStart[0]; value<=scaleStop[0]; value+=ticSpace[0]) {
            pxl_x    = (int) imageView.valueUser2Pixel(value, 0);
            sclLabel = String.format(formatXScale, multiplyXScale*value);
            g.drawString(sclLabel, pxl_x-fm.stringWidth(sclLabel)/2,
               pxl_y + 10 + fm.getAscent());
            g.drawLine(pxl_x, pxl_y, pxl_x, pxl_y + 10);
         }
      }

      if (drawYScale) {
         // The Y scale sits at the pixel column of the X data end. Tics reach 10 pixels to the
         // right and labels start 4 pixels past them, with the baseline half an ascent below the
         // tic so the text sits roughly centred on it.
         pxl_x = (int) imageView.valueUser2Pixel(scaleEnd[0], 0);
         if (!drawEnclosingBox) {
            //Draw the y axis
            g.drawLine(pxl_x, margin.top,  pxl_x, margin.top+heightDrawn);
         }
         //Draw tic marks and labels
         for (double value=scaleStart[1]; value<=scaleStop[1]; value+=ticSpace[1]) {
            pxl_y    = (int) imageView.valueUser2Pixel(value, 1);
            sclLabel = String.format(formatYScale, value);
            g.drawString(sclLabel, pxl_x + 10 + 4, pxl_y+fm.getAscent()/2);
            g.drawLine(pxl_x, pxl_y, pxl_x + 10, pxl_y);
         }
      }
   }

   /**
    * Moves this listener from the previous view to the new one. A null value changes nothing.
    */
   public void setImageView(ImageView value) {
      //remove listener from old imageView
      ImageView   oldVal   = getImageView();

      if (oldVal != null && value != null) {
         oldVal.removePropertyChangeListener(this);
      }

      //call super
      if (null == value) {return;}
      super.setImageView(value); //Perform basic initialization

      //attach listener
      value.addPropertyChangeListener(this);
   }

   /**
    * Returns the first table entry not below key. The scan stops at the last index, so keys above
    * 5e+8 get 5e+8 and keys at or below 0.01 get 0.01; a key of 3.78 passes 0.01 through 2.00 and
    * returns 5.00.
    */
   private double getStandardSpace(final double key) {
      int i=0, size=STANDARD_SPACING.length-1;
      while ((i < size) && (key > STANDARD_SPACING[i])) {++i;}
      return STANDARD_SPACING[i];
   }

   /**
    * Casting truncates toward zero, and positive origins are bumped by one unless already a
    * multiple of the spacing. Origin 12 with spacing 5 gives 2, then 3, so the start is 15.
    * Origin -12 gives -2, so the start is -10. Origin 10 gives 10.
    */
   private double getStandardStart(final double dataOrigin,
                                   final double standardSpace) {
      long iTemp = (long) (dataOrigin/standardSpace);
      if (dataOrigin > 0 && standardSpace*iTemp < dataOrigin) {iTemp += 1;}
      double standardStart = standardSpace*iTemp;
      return standardStart;
   }

   /**
    * Copies the array, which needs at least two entries (index 0 for X, 1 for Y); a null value
    * throws.
    */
   public void setTicPerCm(double[] value) {
      ticPerCm = value.clone();
   }
   public double[] getTicPerCm() {
      return ticPerCm.clone();
   }

   public void setDrawEnclosingBox(boolean value) {
      this.drawEnclosingBox = value;
   }
   public boolean isDrawEnclosingBox() {
      return drawEnclosingBox;
   }

   public void setDrawXScale(boolean value) {
      this.drawXScale = value;
   }
   public boolean isDrawXScale() {
      return drawXScale;
   }

   public void setDrawYScale(boolean value) {
      this.drawYScale = value;
   }
   public boolean isDrawYScale() {
      return drawYScale;
   }

   public void setFormatXScale(String value) {
      this.formatXScale = value;
   }
   public String getFormatXScale() {
      return formatXScale;
   }

   public void setFormatYScale(String value) {
      this.formatYScale = value;
   }
   public String getFormatYScale() {
      return formatYScale;
   }

   public void setMultiplyXScale(double value) {
      this.multiplyXScale = value;
   }
   public double getMultiplyXScale() {
      return multiplyXScale;
   }

   /**
    * Exchanges only the draw flags, so the formats and the X multiplier stay with their axes.
    */
   protected void swapAxis() {
      boolean tmp     = drawXScale;
      drawXScale  = drawYScale;
      drawYScale  = tmp;
   }

   public void propertyChange(PropertyChangeEvent event) {
      String name   = event.getPropertyName();
      Object source = event.getSource();
      event.getOldValue();
      event.getNewValue();
 
      // Only a SwapAxis change from the attached view has an effect; other properties and other
      // sources are ignored.
      if ((source == imageView) && (name.equals("SwapAxis"))) {swapAxis(); return;}
   }

}
