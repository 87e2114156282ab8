/*
 * Abstract base for a one-dimensional data trace drawn as a polyline across an image view and
 * positioned as a linear mark. Subclasses supply the data-index-to-pixel conversion and
 * getDataValue. The trace's Data1D is fetched from data1DServer for the current elementRange and
 * fetched again whenever the cached data's range no longer equals it; paintTrace, fitSizeToWindow
 * and fitToWindow all share that cache. fitSizeToWindow derives the intensity scale and baseline
 * from the data's min-to-max span. paintTrace then places each point at displayEnd minus scale
 * times its value.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.Data1D;
import gov.nih.dgarrett.jecand.matrix.Data1DServer;
import gov.nih.dgarrett.jecand.matrix.ElementRange;

import java.awt.Graphics;
import java.awt.Insets;

public abstract class Trace extends LinearMark
                                     implements AxisConstants {

   /**
    * Source of Data1D objects; without it nothing is painted or fitted.
    */
   protected Data1DServer data1DServer = null;
   /**
    * Cached data for elementRange, replaced when the range changes.
    */
   protected Data1D data = null;
   /**
    * Must cover exactly one range; setElementRange enforces this.
    */
   protected ElementRange elementRange = null;
   /**
    * Pixels per data unit along the perpendicular display axis; set directly or by
    * fitSizeToWindow.
    */
   private double scale = 1;
   private boolean scaleLinked = true;
   private boolean drawScale = true; // true if drawing scale
   /**
    * scaleOrigin and scaleEnd are indexed by display axis; setConstantOriginEnd fills the
    * coordinate along the trace and setScalePosition the one across it.
    */
   private int [] scaleOrigin = new int [2];
   private int [] scaleEnd = new int [2];

   public Trace () {
      // A null range is ignored by setElementRange, so this trace starts with no range and with
      // display axis 1.
      this ((ElementRange) null, 1);
   }

   public Trace (ElementRange elRange, int axisDisplayAt) {
      super (axisDisplayAt);
      setElementRange (elRange);
   }

   public abstract double getDataValue (int pos []);
   public abstract double valueData2Pixel (double value);

   public void paintTrace (Graphics g) {
      paintTrace (g, true);
   }

   public void paintTrace (Graphics g, boolean drawTag) {
      // Returns silently until graphics, server, range and image view are all available.
      if ((null == g) || (null == data1DServer) ||
          (null == elementRange) || (null == imageView)) {
         return;
      }
      // Fetches data again only when none is cached or the cached range differs, so repeated
      // paints reuse it.
      if ((null == data) || (!elementRange.equals (data.getElementRange ()))) {
         data = data1DServer.getData (elementRange);
      }
      // A server that cannot supply data for the range is reported as a NullPointerException
      // naming the range.
      if (null == data) {
         throw new NullPointerException ("Trace.paintTrace: Unable to get Data1D for elementRange:\n" +
                                         elementRange);
      }
      int length = data.getXSize ();
      int xBuff [] = new int [length + 1];
      int yBuff [] = new int [length + 1];
      // One row per display axis, indexed by axisDisplayAlong and axisDisplayAt, so buff[0] holds
      // x and buff[1] holds y.
      int [] buff [] = new int [2] [length + 1];
      // The mark (and its tag when drawTag is true) is painted before the clip is set, so the
      // data-area clip does not limit it.
      paintMark (g, drawTag);

      Insets margin = imageView.getMargin ();
      int widthDrawn = imageView.getWidthDrawn ();
      int heightDrawn = imageView.getHeightDrawn ();
      g.setClip (margin.left, margin.top, widthDrawn, heightDrawn);
      int traceOrigin = data.getXStart ();
      double    temp        = 0;
      for (int i = 0; i < length; i ++) {
         // The coordinate along the trace comes from the subclass conversion of the absolute data
         // index, e.g. xStart 10 and i 0 give valueData2Pixel(10); adding 0.5 before truncating
         // rounds non-negative pixels to nearest.
         temp = valueData2Pixel (i + traceOrigin);
         buff [axisDisplayAlong] [i] = (int) (temp + 0.5);
         // Intensities grow away from displayEnd, e.g. displayEnd 400, scale 2 and value 50 give
         // 400 - 100 = 300.
         temp = (double) displayEnd [axisDisplayAt] - scale * ((double) data.floatValue (i));
         buff [axisDisplayAt] [i] = (int) (temp + 0.5);
      }
      g.drawPolyline (buff [0], buff [1], length);
   }

   /**
    * Matrix axis of the cached data's single range, or -1 before any data has been fetched.
    */
   public int getMatrixAxisAlong () {
      if (null != data) {
         return data.getRangeAxis (0);
      }
      return -1;
   }

   public void fitSizeToWindow () {
      if ((null == data1DServer) || (null == imageView) ||
          (null == elementRange)) {
         return;
      }
      if ((null == data) || (!elementRange.equals (data.getElementRange ()))) {
         data = data1DServer.getData (elementRange);
      }
      if (null == data) {
         throw new NullPointerException ("Trace.fitSizeToWindow: Unable to get Data1D for elementRange:\n" +
                                         elementRange);
      }
      // Scale becomes drawn extent over the data span, e.g. height 200, min -10 and max 90 give
      // scale 2. The position becomes margin plus round(90 / 100 * 200) = margin + 180.
      double width = 2;
      Insets margin = imageView.getMargin ();
      double min = data.doubleValue (data.get1DMin ());
      double max = data.doubleValue (data.get1DMax ());
      double deltaValue = max - min;
      // Flat data has no span, so scale and position are left unchanged instead of dividing by
      // zero.
      if (0 == deltaValue) {
         return;
      }
      int displayPosition = 1;
      if (axisDisplayAt == 1) {
	      width = imageView.getHeightDrawn ();
         scale = width / deltaValue;
	      displayPosition = margin.top;
      } else {
	      width = imageView.getWidthDrawn ();
         scale = width / deltaValue;
	      displayPosition = margin.left;
      }
      displayPosition += (int) Math.round ((max / deltaValue) * width);
      setDisplayPosition (displayPosition);
   }

   /**
    * Places the trace exactly as fitSizeToWindow does but keeps the current scale.
    */
   public void fitToWindow () {
      if ((null == data1DServer) || (null == imageView) ||
          (null == elementRange)) {
         return;
      }
      if ((null == data) || (!elementRange.equals (data.getElementRange ()))) {
         data = data1DServer.getData (elementRange);
      }
      if (null == data) {
         throw new NullPointerException ("Trace.fitSizeToWindow: Unable to get Data1D for elementRange:\n" +
                                         elementRange);
      }
      double width = 2;
      Insets margin = imageView.getMargin ();
      double min = data.doubleValue (data.get1DMin ());
      double max = data.doubleValue (data.get1DMax ());
      double deltaValue = max - min;
      if (0 == deltaValue) {
         return;
      }
      int displayPosition = 1;
      if (axisDisplayAt == 1) {
	      width = imageView.getHeightDrawn ();
	      displayPosition = margin.top;
      } else {
	      width = imageView.getWidthDrawn ();
	      displayPosition = margin.left;
      }
      displayPosition += (int) Math.round ((max / deltaValue) * width);
      setDisplayPosition (displayPosition);
   }

   //////////////////////////////
   // accessor methods
   //////////////////////////////

   public void setData1DServer (Data1DServer value) {
      data1DServer = value;
   }
   public Data1DServer getData1DServer () {
      return data1DServer;
   }

   /**
    * A null range is ignored and the previous one is kept; a range that does not have exactly one
    * dimension is rejected.
    */
   public void setElementRange (ElementRange value) {
      if (null == value) {
	 return;
      }
      if (1 != value.getRangeCount ()) {
	 throw new IllegalArgumentException ("Trace.setElementRange: ElementRange must be for a 1D");
      }
      elementRange = value;
      setConstantOriginEnd ();
   }
   public ElementRange getElementRange () {
      return elementRange;
   }

   /**
    * Sets only the coordinate across the trace (axisDisplayAt) of both scale endpoints.
    */
   public void setScalePosition (int value) {
      scaleOrigin [axisDisplayAt] = value;
      scaleEnd [axisDisplayAt] = value;
   }
   public int getScalePosition () {
      return scaleOrigin [axisDisplayAt];
   }

   public void setScale (double value) {
      scale = value;
   }
   public double getScale () {
      return scale;
   }

   public void setScaleLinked (boolean value) {
      scaleLinked = value;
   }
   public boolean isScaleLinked () {
      return scaleLinked;
   }

   public void setDrawScale (boolean value) {
      drawScale = value;
   }
   public boolean drawScale () {
      return drawScale;
   }

   /**
    * When the trace lies along x (axisDisplayAt 1), its scale and display span are the drawn width
    * from the left margin; otherwise they are the drawn height from the top margin. Does nothing
    * until an image view is attached.
    */
   protected void setConstantOriginEnd () {
      if (null == imageView) {
	 return;
      }
      Insets margin = imageView.getMargin ();
      if (axisDisplayAt == 1) {
	 int widthDrawn = imageView.getWidthDrawn ();
	 scaleOrigin [0] = margin.left;
	 scaleEnd [0] = margin.left + widthDrawn;
	 displayOrigin [0] = margin.left;
	 displayEnd [0] = margin.left + widthDrawn;
      } else {
	 int heightDrawn = imageView.getHeightDrawn ();
	 scaleOrigin [1] = margin.top;
	 scaleEnd [1] = margin.top + heightDrawn;
	 displayOrigin [1] = margin.top;
	 displayEnd [1] = margin.top + heightDrawn;
      }
   }

}
