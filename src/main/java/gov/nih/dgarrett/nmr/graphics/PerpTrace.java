/*
 * Draws a one-dimensional slice of matrix data along one screen axis of an ImageView, with a
 * selector square at the chosen screen point and a circle marking where the current contour plane
 * falls on the trace. A DisplayReference converts between data point indices and pixels along the
 * trace, and setDisplayBounds binds it to the view's drawn area again whenever that area changes.
 * The chosen point lives in screenPoint in both pixel and matrix coordinates, and setSelectorPoint
 * and setStart copy it into the inherited elementRange that picks the data. The class listens to
 * the ImageView given through setImageView for axis swaps and bounds changes, and handles setStart
 * events whose source is contourSelect.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.ScreenPoint;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.Data2DServer;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.reference.DisplayReference;
import gov.nih.dgarrett.jecand.reference.Linear1To1;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** A vertical or horizontal trace through an ImageView.
*/
public class PerpTrace
  extends Trace
  implements AxisConstants, PropertyChangeListener
{
  /**
   * The selected point in display pixels and matrix indices; painting and setSelectorPoint do
   * nothing until it is set.
   */
  ScreenPoint         screenPoint = null;
  private Color       selectorColor = new Color (131, 111, 255);
  /**
   * Width and height in pixels of the selector square, recomputed by setSelectorBoxSize and never
   * below minSelectorBoxSize.
   */
  private int []      selectorBoxSize = null;
  private int []      minSelectorBoxSize = {4, 4};
  private int         selectorCircleSize = 8;
  /**
   * Maps data point indices to pixels along the trace axis.
   */
  private DisplayReference displayReference = null;
  Data2DServer data2DServer = null;


public PerpTrace()
{
  this ( (ElementRange) null, 1, (DisplayReference) null);
  return;
}
public PerpTrace( ElementRange elRange, int axisDisplayAt,
                  DisplayReference dispReference )
{
  super( elRange, axisDisplayAt);
  // Allocated before setDisplayReference, because that call ends in setSelectorBoxSize, which
  // writes into this array.
  selectorBoxSize = new int[2];
  setDisplayReference( dispReference);
}


 //====================== Function ==============================
  /** Get the value for a mouse position.
  */
  public double getDataValue ( int [] mouse )
  {
    if ( imageView == null ) {
      return 0.0;
    }
    // Only the coordinate along the trace axis matters; the other mouse coordinate is ignored.
    int pxl =  mouse[ axisDisplayAlong];
    Insets margin = imageView.getMargin ();
    // The pixel is clamped to the drawn area, so a mouse in the margin reads the first or last
    // point; e.g. margin.left 40, drawn width 500, mouse x 600 becomes 540.
    if ( axisDisplayAlong == 0 ) {
      if ( pxl < margin.left ) {
	pxl = margin.left;
      }
      if ( pxl > margin.left + imageView.getWidthDrawn () ) {
	pxl = margin.left + imageView.getWidthDrawn ();
      }
    }
    else {
      if ( pxl < margin.top ) {
	pxl = margin.top;
      }
      if ( pxl > margin.top + imageView.getHeightDrawn () ) {
	pxl = margin.top + imageView.getHeightDrawn ();
      }
    }
    // Pixel to fractional data index, rounded to the nearest point.
    int pnt =  (int) Math.round (displayReference.valuePixel2Data (pxl));
    return data.doubleValue(pnt);
  }


//==========================  valueData2Pixel ================================
/**
 Return the screen pixel for a data value. Unlike the
 same fnction for Trace, it only needs x as input.
*/
  public double valueData2Pixel (
    double x)
  {
        return displayReference.valueData2Pixel ( x );
  }

//===============================  paintMyComponent ======================
  /** Paint my Trace with its tag.
   */
  public void paintMyComponent( Graphics g)
  {
    paintMyComponent( g, true );
    return;
  }
//====================== paintMyComponent =============================
/** Paint my Trace and the selector.
@param g - The graphics context in which to paint.
@param drawTag - passed on to paintTrace.
 */
  public void paintMyComponent( Graphics g, boolean drawTag )
  {
    // Nothing is drawn until a data server, a range and a set screen point exist, so a cleared
    // screenPoint hides trace and selector alike.
    if ( g == null || data1DServer == null
      || screenPoint == null || elementRange == null ||
      !screenPoint.isSet() ) {
      return;
    }
    // The tag box width needs a Graphics to measure, so it is computed on the first paint.
    if ( tagBoxWidth == null ) {
      setTagBoxWidth ( g);
    }
    super.paintTrace( g, drawTag);
    // Both selector marks are painted after the trace so they sit on top of it.
    g.setColor( selectorColor );
    paintSelectorPoint( g );
    paintSelectorCircle( g );
    return;
  }

//=====================
  private void paintSelectorCircle( Graphics g )
  {
    if ( ( screenPoint == null) | ( ! screenPoint.isSet() ) ) {
      return;
    }
    // The plane index is contourSelect's start on the matrix axis this reference maps from, so the
    // circle follows the plane chosen there.
    int matrixAxis =  displayReference.getAxisFrom();
    int planeAtPoint =  contourSelect.getStart(matrixAxis);
    double temp = displayReference.valueData2Pixel ( planeAtPoint );
    int selectorCenter[] = new int[2];
    selectorCenter[axisDisplayAlong] = (int) ( temp  + 0.5);
    // Across the trace, the mark sits scale times the data value at that plane away from the trace
    // baseline; adding 0.5 before the int cast rounds non-negative pixels.
    temp = getDisplayPosition() - getScale() * data.floatValue(planeAtPoint);
    selectorCenter[axisDisplayAt] = (int) (temp + 0.5);
    // Subtracting half the diameter centers the oval on the computed point.
    g.fillOval( selectorCenter[0]-selectorCircleSize/2,
      selectorCenter[1]-selectorCircleSize/2, selectorCircleSize,
      selectorCircleSize);
  }

//=====================
  private void paintSelectorPoint( Graphics g )
  {
    if ( screenPoint == null || !screenPoint.isSet() ) {
      return;
    }
    int selectorPoint[] = screenPoint.getDisplay();
    // The box is centered on the screen point's pixels; with an odd size, integer halving puts the
    // extra pixel on the right or bottom.
    g.fillRect( selectorPoint[0] - selectorBoxSize[0] / 2, 
      selectorPoint[1] - selectorBoxSize[1] / 2,
      selectorBoxSize[0], selectorBoxSize[1] );
  }

//=================== setDisplayBounds ========================
/** sets the display Bounds associated with the ImageView.
*/
  private void setDisplayBounds ()
  {
    if ( displayReference == null || imageView == null ) {
      return;
    }
    int widthDrawn = 10;
    Insets margin = imageView.getMargin ();
    // Along axis 0 the span is the drawn width from the left margin, along axis 1 the drawn height
    // from the top margin.
    if ( axisDisplayAlong == 0 ) {
      widthDrawn = imageView.getWidthDrawn ();
      displayReference.setDisplayBounds ( margin.left,
         margin.left + widthDrawn);
    }
    else if ( axisDisplayAlong == 1 ) {
      widthDrawn = imageView.getHeightDrawn ();
      displayReference.setDisplayBounds ( margin.top,
         margin.top + widthDrawn);
    }
  } // ============================================================


  /** sets the currently chosen screenPoint.*/
  public void setScreenPoint ( ScreenPoint value )
  {
    screenPoint = value;
    // The new point's matrix coordinates go into elementRange right away.
    setSelectorPoint();
  }
  /** @return - the current screenPoint.*/
  public ScreenPoint getScreenPoint()
  {
    return screenPoint;
  }

  /** sets the currently chosen pixel for both x and y.
  */
  public void setPixelPoint ( int [] value )
  {
    setPixelPoint ( value, true);
    return;
  } // ============================================================
  //==================================== Function ======
  /** sets the currently chosen pixel for both x and y.
  */
  public void setPixelPoint ( int [] value,
    boolean findLocalExtrema )
  {
    if ( imageView == null ) {
      return;
    }
    if ( screenPoint == null ) {
      throw new IllegalStateException ( 
        "PerpTrace.setPixelPoint: screenPoint MUST NOT be null.");
    }
    // The nonzero flag set goes to setByDisplay only when findLocalExtrema is true; otherwise it
    // gets zero.
    long flags =  3L;
    if ( !findLocalExtrema ) {
      flags  = 0;
    }
    // If the point cannot be set from these pixels it is cleared, which stops painting until a new
    // point is chosen.
    if ( screenPoint.setByDisplay ( value, flags) ) {
      setSelectorPoint ();
    }
    else {
      screenPoint.clear ();
    }
  } // ============================================================

  /** @return - the currently chosen pixel for both x and y.
  */
  public int [] getPixelPoint()
  {
    if ( screenPoint == null ) {
      return null;
    }
    return screenPoint.getDisplay();
  }

//================================ setSelectorBoxSize ===================
/**
* Sets the size of the selector box.
<p>
*/
  private void setSelectorBoxSize ()
  {
    if ( imageView == null ) {
      return;
    }
    for ( int axis = 0; axis < 2; axis++ ) {
      Linear1To1 data2Pixel = (Linear1To1) imageView.getData2Pixel ( axis);
      // Pixels per data point on this screen axis, from the view's data-to-pixel slope, truncated;
      // e.g. slope -2.7 gives 2, raised to the minimum 4, while 12.3 gives 12. The cast requires
      // the view to use Linear1To1 mappings.
      selectorBoxSize[axis] = (int) Math.abs ( data2Pixel.getSlope());
      if ( selectorBoxSize[axis] < minSelectorBoxSize[axis] ) {
	selectorBoxSize[axis] = minSelectorBoxSize[axis];
      }
    }
  } // ============================================================

  // ======================================================
  /** sets the ElementRange.
  */
  public void setElementRange ( ElementRange  value )
  {
    super.setElementRange (value);
    setSelectorBoxSize ();
  }


//======================== setImageView =======================
/** defines the ImageView associated with this.
*/
  public void setImageView ( ImageView value)
  {
    // A null view is ignored, leaving the old view and its listener in place.
    if( value == null) {
      return;
    }
    ImageView oldVal = getImageView();
    // The listener moves from the old view to the new one; comparing with oldVal keeps a view set
    // twice from being registered twice.
    if( oldVal != null && oldVal != value) {
      oldVal.removePropertyChangeListener( this);
    }
    // The view is stored first, since setDisplayBounds and setSelectorBoxSize read imageView.
    super.setImageView ( value);
    setDisplayBounds ();
    setSelectorBoxSize ();
    if( oldVal != value) {
      value.addPropertyChangeListener( this);
    }
  } // ============================================================

//=========================== setDisplayReference ===========================
public void setDisplayReference ( DisplayReference value ) {
  displayReference = value;
  // This local shadows the field; the reference learns which display axis it runs along before its
  // bounds are set.
  int axisDisplayAlong =  getAxisDisplayAlong();
  if ( displayReference != null ) {
    displayReference.setDisplayAxisAlong ( axisDisplayAlong );
  }
  setDisplayBounds ();
  setSelectorBoxSize ();
}

  //================= setSelectorPoint ==========================
  /** Sets the elementRange start based on the screenPoint
  coordinates and the imageView mapping.
  */
  protected void setSelectorPoint ()
  {
    if ( imageView == null || screenPoint == null
      || !screenPoint.isSet() ) {
      return;
    }
    int curStart;
    int newPoint [] = screenPoint.getMatrix();
    // Each screen axis is mapped to its matrix axis, and screenPoint's matrix coordinate there
    // becomes the range start; equal starts are left untouched.
    for ( int axis = 0; axis < 2; axis++ ) {
      int matrixAxis = imageView.getMatrixAxis ( axis );
      curStart = elementRange.getStart ( matrixAxis );
      if ( newPoint[matrixAxis] != curStart ) {
	elementRange.setStart ( newPoint[matrixAxis], matrixAxis);
      }
    }
    return;
  }

//================================= swapAxis ======================
 private void swapAxis ()
  {
    // Swapping axes exchanges the two slopes, so the box size is recomputed.
    screenPoint.swapAxis();
    setSelectorBoxSize();
  }

 //=============================== setStart ================

/** Sets the start on an axis in both the elementRange
    and the screenPoint.
*/
 private void setStart ( int value, int axis)
  {
      // Keeps elementRange and screenPoint in step on one matrix axis.
      elementRange.setStart ( value, axis);
      screenPoint.set2DPlaneStart(value, axis);
  }

  //=================================  propertyChange ===================
  /** reacts to a property-change event from any monitored object.
  <p>
  */
  public void propertyChange ( PropertyChangeEvent event )
  {
    String name =  event.getPropertyName();
    Object source =  event.getSource();
    Object newVal =  event.getNewValue();
    // Only events from imageView or contourSelect are handled; other sources and names are
    // ignored.
    if ( source == imageView ) {
      if ( name.equals ( "SwapAxis" ) ) {
	swapAxis();
	return;
      }
      else if ( name.equals ( "SetDataBounds" ) ) {
	// New data bounds change the data-to-pixel mapping, so the point's pixel position and the box
	// size are recomputed.
	screenPoint.updateDisplayPixels();
        setSelectorBoxSize();
	return;
      }
      else if ( name.equals ( "SetDisplayBounds" ) ) {
	setDisplayBounds();
	setConstantOriginEnd();
	return;
      }
    }
    else if ( source == contourSelect) {
      // The name's last letter picks the matrix axis: X, Y, Z, A, B, C, D give 0 through 6, e.g.
      // "setStartZ" gives 2; any other ending uses 0. The new value must be an Integer.
      if ( name.startsWith ( "setStart") ) {
	  int axis = 0;
	  int newStart = ( (Integer) newVal).intValue();
	  if ( name.endsWith ( "X") ) {
	    axis = 0;
	  }
	  else if ( name.endsWith ( "Y") ) {
	    axis = 1;
	  }
	  else if ( name.endsWith ( "Z") ) {
	    axis = 2;
	  }
	  else if ( name.endsWith ( "A") ) {
	    axis = 3;
	  }
	  else if ( name.endsWith ( "B") ) {
	    axis = 4;
	  }
	  else if ( name.endsWith ( "C") ) {
	    axis = 5;
	  }
	  else if ( name.endsWith ( "D") ) {
	    axis = 6;
	  }
	  setStart ( newStart, axis);
	  return;
      }
    }
  }
} // ###################### end of Class ####################################
