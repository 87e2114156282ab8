package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.DisplayReference;
import gov.nih.dgarrett.jecand.reference.IUnitsConvert;
import gov.nih.dgarrett.jecand.reference.Linear1To1;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.beans.PropertyChangeListener;

/** Class responsible for drawing components onto a buffer.
  */
public class ImageView implements Cloneable, AxisConstants, WithDebugLevel {
  /** the image thats draws the components */
  private Image imageBuffer = null;
  /** the g of the imageBuffer */
  protected Graphics graphicsBuffer = null;
  /** the ImagePane this  is associated with  */
  ImagePane parentPane = null;
 
  /** surface coordinates parameters */
  protected String projectName = null;
  /** surface coordinates parameters */
  protected String axisName[] = null;
  /** surface coordinates parameters */
  protected RefParams refParams = null;
  /** used to swap which axis is drawn along Z and which along Y axis */
  protected int mapAxis[] = {0, 1};
  /** which main axis is drawn along Z and which along Y axis */
  protected String axisOnPlane[] = {shortName[0], shortName[1]};
  /** converts User units into integer pixel units */
  private DisplayReference displayReference[] = null;
  /** margin (distance between graph area and image buffer edge) */
  protected Insets margin;
  /** width of image in pixels */
  protected int width = 100;
  /** heigth of image in pixels */
  protected int height = 200;

  

  /**
   * Debugging level.  Currently added:
   * <p><UL>
   *  <LI> 20    Basic
   * <LI> 30 Normal Warning messages
   * <LI> 40 General Information
   * </UL><p>
   */
  protected int debugLevel = 0;

  /** used to fire events */
  protected PropertyChangeNoDuplicate changeManager = null;

  /********************************************************************/
  //  Constructors
  /********************************************************************/
  public ImageView() {
    this(null);
  }
  /**
   * Both constructors leave margin at top 10, left 10, bottom 40, right 50 pixels. With parentPane
   * still null, setDisplayReference only stores the references and sets their display axes; no
   * repaint happens here.
   */
  public ImageView(DisplayReference dispRef[])  {
    imageBuffer = null;
    graphicsBuffer = null;
    parentPane = null;
    setDisplayReference(dispRef);
    margin = new Insets(10,10,40,50);
  }
  
  
  /**
   * The arrays, each DisplayReference and the margin are copied, so changing axes, bounds or
   * margin on the clone leaves this view unchanged. parentPane, refParams, imageBuffer and
   * graphicsBuffer are shared references. The clone starts with no listeners.
   */
  public Object clone() {
    try {
      ImageView aClone = (ImageView) super.clone();
      if (null != axisName) {
        aClone.axisName = axisName.clone();
      }
      aClone.mapAxis = mapAxis.clone();
      aClone.axisOnPlane = axisOnPlane.clone();
      aClone.changeManager = null;
      
      // clone the DisplayReferences
      if (null != displayReference) {
        aClone.displayReference = new DisplayReference[displayReference.length];
        for (int i=0; i<displayReference.length; i++) {
          // Each entry must be non-null here, since clone is called on every element.
          aClone.displayReference[i] = (DisplayReference) displayReference[i].clone();
        }
      }
      
      aClone.margin = (Insets) margin.clone();
      
      return aClone;
    } catch (CloneNotSupportedException e) {
      // This class implements Cloneable, so super.clone() is not expected to throw.
      throw new InternalError(); // we do support cloneable
    }
  }
  
  /********************************************************************/
  //  Image Information
  /********************************************************************/
  /** Sets the Image buffer.
   * The graphics will be derived from this image.
   * @param value the buffer to be drawn into
   */
  public void setImageBuffer(Image value) {
    imageBuffer = value;
    if (imageBuffer != null) {
      // graphicsBuffer is always derived from the current image, so the two stay paired; a null
      // image also clears the graphics.
      graphicsBuffer = imageBuffer.getGraphics();
    } else {
      graphicsBuffer = null;
    }
  }

  /** returns the Image buffer.  Call this to display the Image.
   * Use with care as this method can be called a lot.
   * @return the buffer to be drawn into
   */
  public Image getImageBuffer() {
    return imageBuffer;
  }

  /**
   * Returns the buffer only if its size matches exactly; otherwise it returns null rather than
   * resizing. For example, a 300x200 buffer asked for at 300x201 gives null, and the caller must
   * supply a new image.
   */
  public Image getImageBuffer(int desiredWidth, int desiredHeight) {   
    if ((null == imageBuffer)  || 
        (imageBuffer.getWidth(null) != desiredWidth)  ||
        (imageBuffer.getHeight(null) != desiredHeight) ) {
      if (debugLevel >= 30) {
        System.out.println("ImageView.getImageBuffer() Returning null");
        if (null == imageBuffer) {
          System.out.println("   imageBuffer is null");
        } else {
          System.out.println("   User  Width=  " + desiredWidth);
          System.out.println("   Image Width=  " + imageBuffer.getWidth(null));
          System.out.println("   User  Height= " + desiredHeight);
          System.out.println("   Image Height= " + imageBuffer.getHeight(null));
        }
      }
      return null;
    }
    return imageBuffer;
  }

  /** returns the derived Graphics of the Image buffer.  This is the object that needs to
   * be changed when changing dimensions, region shown, or colors.
   * @return the buffer to be drawn into
   */
  public Graphics getGraphicsBuffer() {
    return  graphicsBuffer;
  }

  /********************************************************************/
  //  Display/data bounds
  /********************************************************************/
  public void setDataBounds(double newOrigin[], double newEnd[]) {
    if (null == displayReference) {
      return;
    }
    
    // Only entries 0 and 1 are read, so both arrays need at least two values, in display-axis
    // order.
    displayReference[0].setDataBounds(newOrigin[0], newEnd[0]);
    displayReference[1].setDataBounds(newOrigin[1], newEnd[1]);

    if (debugLevel >= 30) {
      System.out.println("ImageView.setDataBounds:  projectName= " + projectName);
      System.out.println("   displayReference:" + displayReference[0]);
      System.out.println("   displayReference:" + displayReference[1]);
    }
    if (parentPane != null) {
      if (debugLevel >= 50) {
        System.out.println("   Calling parentPane.invalidateBuffer");
        System.out.println("   Calling parentPane.repaint");
      }
      // References are updated before the pane is invalidated, so the repaint uses the new bounds.
      // Listeners get null old and new values; the event name alone says what changed.
      parentPane.invalidateBuffer();
      parentPane.repaint();
    }

    // fire PropertyChange for any listeners
    firePropertyChange("SetDataBounds", null, null);
  }


  public void setDisplayBounds(int width, int height) {
    // Sizes are checked before the null test, so a zero or negative size throws even when no
    // references are set. With references null, width and height are not stored.
    if ((width <= 0) || (height <= 0)) {
	throw new IllegalArgumentException("ImageView: width and height must be greater than 0");
    }
    if (null == displayReference) {
      return;
    }
    
    this.width = width;
    this.height = height;

    displayReference[0].setDisplayBounds(margin.left, width - margin.right);
    // The vertical axis runs from the bottom edge up to the top margin because AWT pixel Y grows
    // downward. For example, a 300x200 image with default margins maps X to 10..250 and Y to
    // 160..10.
    displayReference[1].setDisplayBounds(height - margin.bottom, margin.top);

    if (parentPane != null) {
      parentPane.invalidateBuffer();
      parentPane.repaint();
    }
    
    // fire PropertyChange for any listeners
    firePropertyChange("SetDisplayBounds", null, null);
  }



  /********************************************************************/
  //  Parent references, pane, project
  /********************************************************************/
  //
  /** the ImagePane using this image. */
    public void setParentPane(ImagePane value) {
	parentPane = value;
    }

    public ImagePane getParentPane() {
	return parentPane;
    }
    
    /** the project that this is associated with. */
    public void setProjectName(String value) {
	projectName = value;
        // Refreshes refParams for this project. The lookup only happens if refParams is still
        // null, so changing the project later keeps the old RefParams.
        updateRefParams();
    }
    public String  getProjectName() {
	return projectName;
    }

    /********************************************************************/
  //  Axis Maps
  /********************************************************************/
  public void swapAxis() {
    if (null == displayReference) {
      return;
    }
    int     iTemp;
    String  temp;
    DisplayReference dr;
    int     axis0, axis1;
    double  dispOrigin0, dispEnd0;
    double  dispOrigin1, dispEnd1;
    
    iTemp = mapAxis[0];
    mapAxis[0] = mapAxis[1];
    mapAxis[1] = iTemp;
    
    temp = axisOnPlane[0];
    axisOnPlane[0] = axisOnPlane[1];
    axisOnPlane[1] = temp;
    
    // The DisplayReference objects swap slots, taking their data bounds and units with them.
    dr = displayReference[0];
    displayReference[0] = displayReference[1];
    displayReference[1] = dr;
    
    axis0 =displayReference[0].getDisplayAxisAlong();
    axis1 =displayReference[1].getDisplayAxisAlong();
    dispOrigin0 = displayReference[0].getDisplayOrigin();
    dispEnd0 = displayReference[0].getDisplayEnd();
    dispOrigin1 = displayReference[1].getDisplayOrigin();
    dispEnd1 = displayReference[1].getDisplayEnd();
    
    // Display bounds and axis-along values are swapped back, so slot 0 still spans the horizontal
    // pixel range and slot 1 the vertical one. Only the data mapping changes sides.
    displayReference[0].setDisplayBounds(dispOrigin1, dispEnd1);
    displayReference[0].setDisplayAxisAlong(axis1);
    displayReference[1].setDisplayBounds(dispOrigin0, dispEnd0);
    displayReference[1].setDisplayAxisAlong(axis0);
    
    if (parentPane != null) {
      parentPane.invalidateBuffer();
      parentPane.repaint();
    }
    
    // fire PropertyChange for any listeners
    firePropertyChange("SwapAxis", null, null);
  }
  
  
  public int[] getMapAxis() {
    return mapAxis.clone();
  }

  /** returns the map axis of 0 for the horizontial axis and 1 for the vertial axis.
   * @return the AWT drawn axis.  0 for the x axis, 1 for the vertical y axis
   */
  public int getMapAxis(int axis) {
    if ((axis < 0) || (axis >= 2)) {
      throw new IllegalArgumentException("ImageView.getMapAxis: axis must be eithor X, or Y (ie 0 or 1).");
    }
    return mapAxis[axis];
  }
  
  /**
   * Unlike swapAxis, this swaps only mapAxis. axisOnPlane and the display references are left
   * alone, and there is no repaint or event.
   */
  public void swapMapAxis() {
    int temp = mapAxis[0];
    mapAxis[0] = mapAxis[1];
    mapAxis[1] = temp;
  }
  
  /** returns the matrix axis to the plane that is drawn along the window's coordinates.
   * @param axis is the axis on the plane.
   * @return the matrix axis drawn along this window coordinates axis.
   * @see axisName, refParams.
   */
  public int getContourAxis(int axis) {
    // Returns -1 until refParams is available.
    if ((null == axisOnPlane) || (null == refParams) || (null == mapAxis)) {
      return -1;
    }
    int displayAxis = mapAxis[axis];
    // Two lookups: the window axis selects a slot through mapAxis, and that slot's axis name is
    // resolved to a matrix axis by refParams.
    int matrixAxis = refParams.getAxis(axisOnPlane[displayAxis]);
    return matrixAxis;
  }
  
  /** returns the matrix axis's to the plane that is drawn along X and Y of the window.
   * @return the matrix axis drawn along this window coordinates axis.  The array is {X_Axis, Y_Axis}
   */
  public int[] getContourAxis() {
    if ((null == axisOnPlane) || (null == refParams) || (null == mapAxis)) {
      return null;
    } else {
      return new int[] {getContourAxis(0), getContourAxis(1)};
    }
  }

  /**
   * Returns the live array, so a caller's writes change this view. getMapAxis returns a copy
   * instead.
   */
  public String[] getAxisOnPlane() {
    return axisOnPlane;
  }
  public String getAxisOnPlane(int axis) {
    return axisOnPlane[axis];
  }
  public void setAxisOnPlane(String value, int axis) {
    axisOnPlane[axis] = value;
  }
  
 /** true if the axis position is shown on the contour plane, false if the axis is being collapsed.
  * @return true if the axis is on the display
  */ 
  public boolean isOnDisplay(int matrixAxis) {
    if (null == displayReference) {
      return false;
    }
    // True if either display reference reads from this matrix axis.
    return  (matrixAxis == displayReference[0].getAxisFrom()) ||
            (matrixAxis == displayReference[1].getAxisFrom() );
  }
  
  /** returns the matrix axis which is plotted along this image view axis.
   * @return the mapping axis
   */
  public int getMatrixAxis(int displayAxis) {
    if (null == displayReference) {
      return -1;
    }
        
    return displayReference[displayAxis].getAxisFrom();
  }
  
  public double getDataOrigin(int axis){
    if (null == displayReference) {
      throw new IllegalStateException("call setDisplayReference first");
    }
    
    return displayReference[axis].getDataOrigin();
  }
  
  public double getDataEnd(int axis) {
    if (null == displayReference) {
      throw new IllegalStateException("call setDisplayReference first");
    }
    return displayReference[axis].getDataEnd();
  }
  
  /********************************************************************/
  //  Axis Names
  /********************************************************************/
  protected void updateRefParams() {
    // Runs only once both axisName and projectName are set, so whichever setter is called second
    // triggers it.
    if ((null == axisName) || (null == projectName)) {
      return;
    }
    if (null == refParams) {
      // The project name is set as a global first so it is in place when the RefParams lookup
      // runs. Keep this order.
      ObjectCache.setGlobalVariable("Property", "projectName", projectName);
      setRefParams( (RefParams) ObjectCache.get("RefParams", null));
    }
    if (null != refParams) {
      for (int axis=0; axis<axisName.length; axis++) {
        // Only names whose index differs are written, so repeated calls leave matching entries
        // untouched.
        if (refParams.getAxis(axisName[axis]) != axis) {
          refParams.putAxisName(axisName[axis], axis);
        }
      }
      if (debugLevel >= 20) {
        System.out.println("ImageView.updateRefParams:  refParams not null");
        System.out.println("   For projectName: " + projectName);
        System.out.println("   Called refParams.setAxisName");
        System.out.println("   axisName= " + axisName);
      }
    } else {
      if (debugLevel >= 10) {
        System.out.println("ImageView.updateRefParams:  Missing refParams");
        System.out.println("   For projectName: " + projectName);
        System.out.println("   Unable call refParams.setAxisName");
        System.out.println("   axisName= " + axisName);
      }
    }
  }
  
  public void setRefParams(RefParams value) { 
    // Null is ignored, so refParams cannot be cleared through this setter.
    if (null == value) {
      return;
    }
    if (debugLevel >= 20) {
      System.out.println("ImageView.setRefParams:  ");
      System.out.println("   For projectName: " + projectName);
      System.out.println("   refParams= " + value);
    }
    this.refParams = value;
  }
  public RefParams getRefParams() {
    return refParams;
  }
  
  public void setAxisName(String[] value) {
    // Null is ignored. The array is copied, so later edits by the caller do not reach this view.
    if (null == value) {
      return;
    }
    if (debugLevel >= 30) {
      System.out.println("ImageView.setAxisName: ");
      System.out.println("   For projectName: " + projectName);
      System.out.println("   Unable call refParams.setAxisName");
      System.out.println("   axisName= " + axisName);
    }
    this.axisName = value.clone();
    updateRefParams();
  }
  public String[] getAxisName() {
    if (null == axisName) {
      return null;
    } else {
      return axisName.clone();
    }
  }
  
  public String getAxisName(int axis) {
    if ((null == axisName) || (axis < 0) || (axis >= axisName.length)) {
      return null;
    } else {
      return axisName[axis];
    }
  }
  
  
  
  /********************************************************************/
  //  Coordinate naming/scaling
  /********************************************************************/
  /**
   * Sets the user coordinates for the x and y axis.  The two display
 objects must be new objects and not already associated with the ImagePane.
   * @param value the objects that will plot along this view's X-axis and Y-axis.
   */
  public void setDisplayReference(DisplayReference[] value) {
    // Null clears the references. Otherwise the two-slot array is created once and reused, so an
    // array obtained earlier from getDisplayReference sees the new entries.
    if (null == value) {
      this.displayReference = null;
      return;
    } else if (null == this.displayReference) {
      this.displayReference = new DisplayReference[2];
    }
      
    for (int axis=0; axis<2; axis++) {
      // Only the first two entries of value are used and both must be non-null. Each one is
      // modified to draw along its slot's axis, which is why the objects must not be shared with
      // another view.
      this.displayReference[axis] = value[axis];
      this.displayReference[axis].setDisplayAxisAlong(axis);
    }

    if (parentPane != null) {
      parentPane.invalidateBuffer();
      parentPane.repaint();
    }
  }

  public DisplayReference[] getDisplayReference() {
    if ((displayReference != null) &&
	(displayReference[0] != null) &&
	(displayReference[1] != null)) {
      // Returns the internal array, not a copy.
      return displayReference;
    } else {
      return null;
    }
  }

  /** sets the user units.
   * @param value array of the x units, and y units.
   */
  public void setRefUnits(IUnitsConvert[] value) {
    // All or nothing: if any reference or unit is missing, nothing changes and no repaint happens.
    if ((null == displayReference) || (null == value) ||
        (null == displayReference[0]) || (null == value[0]) ||
        (null == displayReference[1]) || (null == value[1]) ) {
      return;
    }
    
    displayReference[0].setRefUnits(value[0]);
    displayReference[1].setRefUnits(value[1]);
    
    if (parentPane != null) {
      parentPane.invalidateBuffer();
      parentPane.repaint();
    }
  }

  /** get the user units for the given axis.
   * @param axis is X_AXIS, Y_AXIS, or Z_AXIS (or 0, 1, or 2)
   * @return the units for the axis instance chosen.
   */
  public IUnitsConvert getRefUnits(int axis) {
    if ((null == displayReference) ||
        (axis < 0) || (axis >= displayReference.length) ||
	(null == displayReference[axis])) {
      return null;
    }
    return displayReference[axis].getRefUnits();
  }
  
  /********************************************************************/
  //  Image boundaries
  /********************************************************************/
  
  /** set margin between edge of image and start of contour plane.
   * @param value - number of pixels to leave empty.
   */
  public void setMargin(Insets value) {
    // The margin is copied so later edits by the caller have no effect; value must be non-null.
    // Bounds are recomputed from the last stored size, which is 100x200 until setDisplayBounds
    // runs. With the default margin that gives X 10..50.
    margin = (Insets) value.clone();
    
    if (null == displayReference) {
      return;
    }
    displayReference[0].setDisplayBounds(margin.left, width - margin.right);
    displayReference[1].setDisplayBounds(height - margin.bottom, margin.top);
    
    if (parentPane != null) {
      parentPane.invalidateBuffer();
      parentPane.repaint();
    }
  }

  /** get margin between edge of image and start of contour plane.
   * @return number of pixels to leave empty at each margin.
   */
  public Insets getMargin() {
    return  (Insets) margin.clone();
  }

  /**
   * gets converter objects from drawAxis[0] dimension to 0-widthDrawn, 
   * and drawAxis[1] dimension to heightDrawn-0 scale.<p>
   * 
   * Notes: This conversion is used for in the Graphics drawing and 
   *     should generally not reverse or swap the drawAxis.
   * @return object that converts drawAxis to pixel units.
   */
  public AbstractConvert[] getUser2Pixel() {
    if (null ==displayReference) {
      return null;
    }
    
    Linear1To1 value[] = new Linear1To1[2];
    
    // Assumes each reference returns a Linear1To1; any other type fails the cast.
    value[0] = (Linear1To1) displayReference[0].getUser2Pixel();
    value[1] = (Linear1To1) displayReference[1].getUser2Pixel();
    
    return (AbstractConvert[]) value;
  }

  public AbstractConvert getData2Pixel(int axis) {
    if ((null == displayReference) || 
        (axis < 0) || (axis >= displayReference.length) ||
        (null == displayReference[axis]) ) {
      return null;
    }
    
    return displayReference[axis].getData2Pixel();
  }
  
  /** width of drawn area, in pixels.
   * @return number of pixels that are graphed (excluding margins).
   */
  public int getWidthDrawn() {
    // Example: width 300 with the default left 10 and right 50 gives 240. Nothing keeps the result
    // positive if the margins exceed the size.
    return width - margin.right - margin.left;
  }
  
  /** height of drawn area, in pixels.
   * @return number of pixels that are graphed (excluding margins).
   */
  public int getHeightDrawn() {
    return  height - margin.bottom - margin.top;
  }
  
  /** width of image buffer.
   * @return width of image buffer.
   */
  public int getWidth() {
    return  width;
  }
  
  /** height of image buffer.
   * @return height of buffer.
   */
  public int getHeight() {
    return  height;
  }


  /********************************************************************/
  //  Coordinate maps
  /********************************************************************/
  public double valueData2User(double value, int displayAxis) {
    if (null == displayReference) {
      throw new IllegalStateException("call setDisplayReference first");
    }
    return displayReference[displayAxis].valueData2User(value);
    }

  public double valueUser2Data(double value, int displayAxis) {
    if (null == displayReference) {
      throw new IllegalStateException("call setDisplayReference first");
    }
    if (debugLevel >= 30) {
      System.out.println("ImageView.valueUser2Data: displayReference: ");
      System.out.println(displayReference[displayAxis]);
      System.out.println("   Converting value= " + value);
    }
    return displayReference[displayAxis].valueUser2Data(value);
    }
    
    /** convert data units to integer pixel units.  (0 is left side).
  * @param value unit is data units along Drawing.X (in matrix coordinates)axis.
  * @param displayAxis    X_AXIS or Y_AXIS (0 or 1).
  * @return converted value in integer pixel units.
  */
    public double valueData2Pixel(double value, int displayAxis) {
	if (null == displayReference) {
	    throw new IllegalStateException("call setDisplayReference first");
        }
	return displayReference[displayAxis].valueData2Pixel(value);
    }
    
    /** convert  user units to integer pixel units.  (0 is left side).
  * @param value unit is user units along displayAxis axis.
  * @param displayAxis    X_AXIS or Y_AXIS (0 or 1).
  * @return converted value in pixel units.
  */
    public double valueUser2Pixel(double value, int displayAxis){
	if (null == displayReference) {
	    throw new IllegalStateException("call setDisplayReference first");
        }
	return displayReference[displayAxis].valueUser2Pixel(value);
    }
    
  /** convert integer pixel units into real data units.  (0 is left side).
  * @param value unit is pixel units along displayAxis axis.
  * @param displayAxis    X_AXIS or Y_AXIS (0 or 1).
  * @return converted value in pixel units.
  */
    public double valuePixel2Data(double value, int displayAxis){
	if (null == displayReference) {
	    throw new IllegalStateException("call setDisplayReference first");
        }
	return displayReference[displayAxis].valuePixel2Data(value);
    }

  /** convert integer pixel units into user units.  (0 is left side).
  * @param value unit is pixel units along displayAxis axis.
  * @param displayAxis    X_AXIS or Y_AXIS (0 or 1).
  * @return converted value in user units.
  */
  public double valuePixel2User(double value, int displayAxis){
	if (null == displayReference) {
	    throw new IllegalStateException("call setDisplayReference first");
        }
	return displayReference[displayAxis].valuePixel2User(value);
    }


  /********************************************************************/
  //  Events
  /********************************************************************/
  protected void firePropertyChange(String name, Object oldVal, 
      Object newVal) {
    // Does nothing until a listener has been registered.
    if (null != changeManager) {
      changeManager.firePropertyChange(name, oldVal, newVal);
    }
  }

  /** registers a PropertyChangeListener.
   * @param listener the PropertyChangeListener to register
   * @see #removePropertyChangeListener(PropertyChangeListener)
   */
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    if (changeManager == null) {
      // Created lazily on first registration. Clones start without one.
      changeManager = new PropertyChangeNoDuplicate(this);
    }
    changeManager.addPropertyChangeListener(listener);
  }

  /** removes a PropertyChangeListener.
   * @param listener the PropertyChangeListener to remove
   * @see #addPropertyChangeListener(PropertyChangeListener)
   */
  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    if (changeManager != null) {
      changeManager.removePropertyChangeListener(listener);
    }
  }


  /********************************************************************/
  //  Debug Code
  /********************************************************************/
  public int getDebugLevel() {
    return (this.debugLevel);
  }

  public void setDebugLevel(int debugLevel) {
    this.debugLevel = debugLevel;
  }

}
