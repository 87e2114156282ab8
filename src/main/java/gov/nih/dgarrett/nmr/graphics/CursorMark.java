package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This class allows the display of a cursor mark 
 * on the data matrix view which may easily select planes
 * to view in a 3D matrix.  
 */
public class CursorMark extends LinearMark implements PlaneSelector,
    AxisConstants, PropertyChangeListener {

  // **** Instance Attributes ****
  private int selectorMatrixValue = 0;
  
  /**
   * Default class constructor: displayed at axis 1 
   */
  public CursorMark() {
    // By default the cursor is displayed at axis 1.
    this(1);
  } // end constructor

  
  /**
   * Alternate class constructor: specify axis at. 
   */
  public CursorMark(int axisDisplayAt) {
    super(axisDisplayAt);
  } // end constructor

  
  /**
   * Paint the Cursor Mark, including its tag.
   * 
   * @param g Graphics object for the component. Contains the color, font, 
   *          and other user parameters.
   */
  public void paintMyComponent(Graphics g) {
    paintMyComponent(g, true);
  } // end method paintMyComponent

  
  /**
   * Paint the Cursor Mark
   * 
   * @param drawTag if true the tag of the selector, if present, is also drawn
   */
  public void paintMyComponent(Graphics g, boolean drawTag) {
    if (g == null)  // ensure that there is a graphics context
      return; 

    // Check whether tagBoxWidth has been set by this Selector for this Graphics g. 
    if (null == this.tagBoxWidth)  
      setTagBoxWidth(g);
    
    paintMark(g, drawTag);
  } // end method paintMyComponent

  
  /** 
   * Used to determine if the selector is the nearest to the mouse.
   * In the Cursor selector, it is the same as the display mark
   * end getDisplayBoxCenter.
   */
  public int[] getSelectorBoxCenter(int[] boxWidth) {
    return getDisplayBoxCenter(boxWidth);
  } // method getSelectorBoxCenter

  
  /** 
   * Used to determine if the mouse is in the bounds of the 
   * PlaneSelector box.
   * In the Cursor selector, it is the same as the display mark
   * end isInDisplayBox.
   */
  public boolean isInSelectorBox(int[] mouse) {
    return isInDisplayBox(mouse);  
  } // method isInSelectorBox

  
  /**
   * Set the position of the Cursor Selector in pixels. 
   * The position should be within the displayMargin, as the paint only
   * draws the line within the display margins.
   * The Selector also knows the image matrix pixels so that it may be set
   * and get the matrix corresponding to the pixel.
   * 
   * @param value pixel position of the pixel mark
   */
  public void setSelectorPosition(int value) {
    // The pixel is turned into a matrix value at once. The matrix value is what keeps the cursor
    // on the same plane when the view is rescaled.
    setDisplayPosition(value);
    calcSelectorMatrixValue();
  } // method setSelectorPosition

  
  /**
   * Get the position of the Cursor Selector in pixels. 
   */
  public int getSelectorPosition() {
    return getDisplayPosition();
  } // method getSelectorPosition

  
  /** 
   * Returns the axis to attach the PlaneSelector to.   
   * For the Cursor Display, this is the same as getAxisDisplayAt. 
   */
  public int getAxisSelectorAt() {
    return getAxisDisplayAt();  
  } // method getAxisSelectorAt

  
  /**
   * Sets the Image View. Also adds this PlaneSelector as a PropertyChange 
   * Listener in order to monitor changes to the view.  
   */
  public void setImageView(ImageView value) {
    // A null view is ignored, and the current view and its listener stay in place. The listener is
    // removed from a different old view so its events no longer move this cursor.
    if(value == null) {
      return;
    }
    
    ImageView oldVal = getImageView();
    if(oldVal != null && oldVal != value) {
      oldVal.removePropertyChangeListener(this);
    }
    
    super.setImageView(value);
    value.addPropertyChangeListener(this);
  } // end method setImageView

  
  /** 
   * Set's the Cursor Selectors position based on the data matrix pixels.
   * Therefore the Cursor mark may be painted directly over the data.
   * In order to paint the cursor mark the position in data 
   * pixels is converted into the screen pixel position.
   * The actual pixel position will change with a change in the ImageView resolution.
   * Therefore the position needs to be recalculated from the matrix value using the ImageView
   * resolution. We choose to store the Image plane to ensure a given data matrix location
   * stays fixed.
   * 
   * @param value image matrix value corresponding to the selector position
   */
  public void setMatrixSelectorValue(int value) {
    this.selectorMatrixValue = value;
    calcSelectorPosition();
  } // method setMatrixSelectorValue

  
  /**
   * Get the Cursor Selectors position from the data matrix pixels.
   */
  public int getMatrixSelectorValue() {
    return this.selectorMatrixValue;  
  } // method getMatrixSelectorValue

  
  /**
   * Get the Cursor Selector axis along, which is the same as axis Display along.
   */
  public int getMatrixAxisAlong() {
    // -1 means there is no view yet.
    if (this.imageView == null)
      return -1;
    return this.imageView.getMatrixAxis(this.axisDisplayAlong);  
  } // method getMatrixAxisAlong

  
  /**
   * Sets the constant origin and end depending on orientation (axisDisplayAt).
   */
  protected void setConstantOriginEnd() {
    if (this.imageView == null)  // ensure that there is an ImageView 
      return; 
    Insets margin = this.imageView.getMargin();
    // At axis 1 the fixed extent runs horizontally across the drawn width. For example margin.left
    // 40 and widthDrawn 500 give 40 to 540. Otherwise it runs vertically across the drawn height.
    if (1 == this.axisDisplayAt) {
      int widthDrawn = this.imageView.getWidthDrawn();
      this.displayOrigin[0] = margin.left;
      this.displayEnd[0] = margin.left + widthDrawn;
    }
    else {
      int heightDrawn = this.imageView.getHeightDrawn();
      this.displayOrigin[1] = margin.top;
      this.displayEnd[1] = margin.top + heightDrawn;
    }
  } // end method setConstantOriginEnd

  
  /**
   * Computes the SelectorPosition from the stored data matrix value.
   */
  private void calcSelectorPosition() {
    if (this.imageView == null)  // ensure that there is an ImageView 
      return; 
    double traceNum = this.selectorMatrixValue;
    // The pixel is rounded to the nearest whole pixel on the display axis.
    int temp = (int) Math.round(this.imageView.valueData2Pixel(traceNum, this.axisDisplayAt));
    this.setDisplayPosition(temp);
  } // method calcSelectorPosition

  
  /**
   * Computes the data matrix value from the display position.
   */
  private void calcSelectorMatrixValue() {
    if (this.imageView == null)  // ensure that there is an ImageView 
      return; 
    double pixelValue = this.getDisplayPosition();  
    // The value is rounded to the nearest whole plane, so converting back to pixels may land a
    // pixel or two away from the value that was set.
    int temp = (int) Math.round(this.imageView.valuePixel2Data(pixelValue, this.axisDisplayAt));
    this.selectorMatrixValue = temp;
  } // method calcSelectorMatrixValue

  
  /**
   * Switches the axis the Cursor is displayed at between 0 and 1,
   * and recalculates the position from the stored data matrix value.
   */
  protected void swapAxis() {
    int axisDisplayAt = getAxisDisplayAt();
    if (0 == axisDisplayAt)
      setAxisDisplayAt(1);
    else
      setAxisDisplayAt(0);
    // After the swap, the old pixel belongs to the other axis. The position is therefore
    // recomputed from the stored matrix value.
    calcSelectorPosition();
    
  } // end method swapAxis

  
  /**
   * Handles a change in the ImageView: axis swap, data bounds
   * and display bounds.
   *  
   * @param event 
   * @see PropertyChangeEvent
   */
  public void propertyChange(PropertyChangeEvent event) {
    String propertyName = event.getPropertyName();
    Object obj = event.getSource();
    Object oldVal = event.getOldValue();
    // Events from any other source are ignored. A data bounds change keeps the matrix value and
    // moves the pixel, while a display bounds change only resets the fixed extent.
    if (obj == this.imageView) {
      if (propertyName.equals("SwapAxis")) {
        swapAxis();
        return;
      }
      else if (propertyName.equals("SetDataBounds")) {
          calcSelectorPosition();
          return;
      }
      else if (propertyName.equals("SetDisplayBounds")) {      
        setConstantOriginEnd();
        return;
      }
    }
  } // end method propertyChange
 
  
} // end class CursorMark
