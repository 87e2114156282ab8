/*
 * Draws two rectangles over an image view in the foreground colour, which is red by default. The
 * first runs between a symmetry origin and its mirrored point, where the two axes' ppm values swap
 * places. The second spans the error margin around the mirrored point. Per-axis ppm values and
 * errors are kept in two maps keyed by axis name and filled through putSymmetryOrigin and
 * putError. paintMyComponent reads both displayed axes' entries, converts them to pixels through
 * the image view, and draws nothing if any entry is missing.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.HashMap;

public class SymmetryBoxComponent extends ImageComponent
                                   implements AxisConstants {

   /**
    * Colour used for both rectangles; set to red by the constructor and replaceable through
    * setForeground.
    */
   private Color      foreground;
   /**
    * Symmetry origin in ppm per axis name; paintMyComponent looks up the names of the two axes on
    * the displayed plane.
    */
   protected HashMap <String, Double> symmetryOrigin = new HashMap <String, Double> ();
   /**
    * Error half-width in ppm per axis name; the error rectangle spans value minus error to value
    * plus error on each axis.
    */
   protected HashMap <String, Double> error = new HashMap <String, Double> ();

   public SymmetryBoxComponent () {
      foreground = Color.red;
   }

	////////////////////////////////////////////////////////////
	// Utility methods
	////////////////////////////////////////////////////////////

   protected void setClip (Graphics g) {
      // Limits drawing to the data area, which starts at the top-left margin and has the drawn
      // width and height; clipRect intersects with any clip already set on g.
      Insets margin = imageView.getMargin ();
      int    width  = imageView.getWidthDrawn ();
      int    height = imageView.getHeightDrawn ();
      g.clipRect (margin.left, margin.top, width, height);
   }

   public void paintMyComponent (Graphics g) {
      // With no origins stored there is nothing to draw; the error map is created at construction,
      // so only an empty origin map stops painting here.
      if (null == g || 0 == symmetryOrigin.size () || null == error) {
         return;
      }

      g.setColor (foreground);
      setClip (g);

      String axisName    = null;
      double valPPM      = 0;
      double errorPPM    = 0;
      int [] origin      = new int [2];
      int [] sym         = new int [2];
      int [] err1        = new int [2];
      int [] err2        = new int [2];
      int    displayAxis = 0;
      int    perpDisplayAxis = 1;
      // Pairs each counter axis with its perpendicular one, (0,1) then (1,0), so each axis's value
      // is placed both on its own display axis and on the other one.
      for (int cntrAxis = 0, perpCntrAxis = 1; cntrAxis < 2; cntrAxis++, perpCntrAxis--) {
         displayAxis     = imageView.getMapAxis (cntrAxis);
         perpDisplayAxis = imageView.getMapAxis (perpCntrAxis);
         axisName        = imageView.getAxisOnPlane (displayAxis);
         valPPM          = getSymmetryOrigin (axisName);
         errorPPM        = getError (axisName);

         // Missing entries come back as NaN from the getters; a diagnostic is printed and nothing
         // is drawn, even if the first axis was already converted.
         if (Double.isNaN (valPPM) || Double.isNaN (errorPPM)) {
            System.out.println ("SymmetryBoxComponent.paintMyComponent");
            System.out.println ("   For axisName:   " + axisName);
            if (Double.isNaN (valPPM)) {
               System.out.println ("   valPPM is Double.NaN");
            }
            if (Double.isNaN (errorPPM)) {
               System.out.println ("   errorPPM is Double.NaN");
            }
            return;
         }
         // origin takes each axis's value on its own display axis, while sym and err1/err2 take it
         // on the perpendicular axis, which gives the mirrored point and its error bounds.
         origin [displayAxis]     =    (int) Math.round (imageView.valueUser2Pixel (valPPM, displayAxis));
         sym [perpDisplayAxis]    =    (int) Math.round (imageView.valueUser2Pixel (valPPM, perpDisplayAxis));
         err1 [perpDisplayAxis]   =    (int) Math.round (imageView.valueUser2Pixel (valPPM - errorPPM, perpDisplayAxis));
         err2 [perpDisplayAxis]   =    (int) Math.round (imageView.valueUser2Pixel (valPPM + errorPPM, perpDisplayAxis));
      }
      // Skips drawing when the origin's x and y pixels differ by fewer than 3, e.g. origin (100,
      // 102) draws nothing.
      if (3 > Math.abs (origin [0] - origin [1])) {
         return;
      }

      int x      = 0;
      int y      = 0;
      int width  = 0;
      int height = 0;
      // Starts the rectangle at whichever of origin and sym has the smaller y pixel; width and
      // height are the absolute differences of the two points.
      if (origin [1] < sym [1]) {
         x      = origin [0];
         y      = origin [1];
         width  = Math.abs (sym [0] - origin [0]);
         height = Math.abs (sym [1] - origin [1]);
      } else {
         x      = sym [0];
         y      = sym [1];
         width  = Math.abs (origin [0] - sym [0]);
         height = Math.abs (origin [1] - sym [1]);
      }
      g.drawRect (x, y, width, height);


      // The error rectangle's corner takes the smaller pixel on each axis separately, so a
      // reversed axis (err2 below err1) still gives a positive width and height.
      if (err1 [0] < err2 [0]) {
         x      = err1 [0];
         width  = Math.abs (err2 [0] - err1 [0]);
      } else {
         x      = err2 [0];
         width  = Math.abs (err1 [0] - err2 [0]);
      }

      if (err1 [1] < err2 [1]) {
         y      = err1 [1];
         height = Math.abs (err2 [1] - err1 [1]);
      } else {
         y      = err2 [1];
         height = Math.abs (err1 [1] - err2 [1]);
      }
      g.drawRect (x, y, width, height);
   }

   ////////////////////////////////////////////////////////////
   // Accessor Methods
   ////////////////////////////////////////////////////////////

   public void setForeground (Color value) {
      this.foreground        = value;
   }
   public Color getForeground () {
      return foreground;
   }

   /**
    * Null keys are ignored; a second put for the same axis name replaces the earlier value.
    */
   public void putSymmetryOrigin (String key, double value) {
      if (null == key) {
         return;
      }
      symmetryOrigin.put (key, value);
   }
   /**
    * Returns NaN for a null or unknown key; paintMyComponent treats NaN as "not set".
    */
   public double getSymmetryOrigin (String key) {
      if (null == key) {
         return Double.NaN;
      }
      Double value = symmetryOrigin.get (key);
      if (null == value) {
         return Double.NaN;
      }
      return value.doubleValue ();
   }

   public void putError (String key, double value) {
      if (null == key) {
         return;
      }
      error.put (key, value);
   }
   /**
    * Same NaN convention as getSymmetryOrigin, applied to the error map.
    */
   public double getError (String key) {
      if (null == key) {
         return Double.NaN;
      }
      Double value = error.get (key);
      if (null == value) {
         return Double.NaN;
      }
      return value.doubleValue ();
   }

}
