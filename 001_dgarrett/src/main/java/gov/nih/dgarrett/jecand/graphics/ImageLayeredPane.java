package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.event.EventMap;
import gov.nih.dgarrett.jecand.graphics.event.FocusMouseListener;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.MissingObjectException;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import javax.swing.JLayeredPane;

/**
 *  A Specialized Layered Pane designed for use with ImageComponents, and a variety
 *  of other Image-associated classes
 */

public class ImageLayeredPane extends JLayeredPane implements ImagePane, AxisConstants,
    WithDebugLevel {

  /**
   * Views keyed by the string given to putImageView, or by project name when set through
   * setDefaultImageView, so one view can be held under two keys.
   */
  protected HashMap imageView = new HashMap(5);

  protected ImageView defaultImageView = null;

  protected boolean useSharedImage = false;

  protected Image sharedImage = null;

  protected boolean drawOverlay = true;

  /**
   * Each entry is a List of the ImageComponents that were drawn at a pushActiveComponents call,
   * and each popActiveComponents must pair with an earlier push.
   */
  protected Stack activeComponents = new Stack();

  protected EventMap eventMap = null;

  protected FocusMouseListener focusMouseListener = null;

  /**
   * Kept in this field rather than in Component's own name; see getName and setName.
   */
  protected String name = null;

  protected int debugLevel = 0;


  /**
   *  Constructor for the ImageLayeredPane object
   */
  public ImageLayeredPane() {
    this((ImageView)null);
  }


  /**
   *  Constructor for the ImageLayeredPane object
   *
   *@param  value  The default ImageView, or null
   */
  public ImageLayeredPane(ImageView value) {

    // Keep the pane transparent
    setOpaque(false);
    // Always mark the Layered Pane as visible
    setVisible(true);

    // Registers the view under its project name and gives it to any component still lacking a
    // view; the parent-pane link is set after that.
    if (value != null) {
      setDefaultImageView(value);
      value.setParentPane(this);
    }
  }


  /**
   *  Instructs the ImageComponents to invalidate their buffered images
   */
  public void invalidateBuffer() {

    Component[] components = getComponents();

    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof ImageComponent) {

        ImageComponent imageComponent = (ImageComponent)components[i];
        imageComponent.invalidateBuffer();
      }
    }
  }


  /**
   *  Sets the focusMouseListener attribute of the ImageLayeredPane object
   *
   *@param  listener  The new focusMouseListener value
   */
  public void setFocusMouseListener(FocusMouseListener listener) {

    // The old listener is taken off both listener lists before the swap, otherwise it would keep
    // receiving events alongside the new one. A null argument only clears.
    if (focusMouseListener != null) {
      // Remove the Old Listener
      removeMouseListener(focusMouseListener);
      removeMouseMotionListener(focusMouseListener);
    }

    focusMouseListener = listener;

    if (focusMouseListener != null) {
      addMouseListener(focusMouseListener);
      addMouseMotionListener(focusMouseListener);
    }
  }


  /**
   *  Removes the FocusMouseListener attached to the ImageLayeredPane
   */
  public void clearFocusMouseListener() {
    setFocusMouseListener( (FocusMouseListener)null);
  }


  /**
   *  Gets FocusMouseListener attached to the ImageLayeredPane
   *
   *@return    The focusMouseListener value
   */
  public FocusMouseListener getFocusMouseListener() {
    return focusMouseListener;
  }


  /**
   *  Sets the eventMap attribute of the ImageLayeredPane object
   *
   *@param  value  The new eventMap value
   */
  public void setEventMap(EventMap value) {

    // A null map is ignored, so the current map and its input map cannot be cleared this way.
    if (value == null) {
      return;
    }

    // Attach Input Map
    eventMap = value;
    // Bound for WHEN_FOCUSED only, so the key bindings act only while this pane holds the focus.
    setInputMap(WHEN_FOCUSED, eventMap.getInputMap());
  }


  /**
   *  Gets the eventMap attribute of the ImageLayeredPane object
   *
   *@return    The eventMap value
   */
  public EventMap getEventMap() {
    return eventMap;
  }


  /**
   *  Enables buffer copying on exactly one buffered ImageComponent
   */
  public void updateImageComponentCopyBuffer() {

    // Only one buffered component copies its buffer. Every ImageComponent is reset to false first.
    // The walk runs from the highest index down, so the last buffered one seen has the lowest
    // index, which JLayeredPane paints frontmost. With buffered components at indices 3 and 1,
    // only index 1 ends with copying on. If no component buffers, all stay off.
    ImageComponent imageComponent = null;
    ImageComponent lastComponent = null;
    // Run down the included ImageComponent(s)
    int i = getComponentCount() - 1;
    Component comp = null;
    for (; i >= 0; --i) {
      comp = getComponent(i);

      if (null == comp) {
        continue;
      } else if (!(comp instanceof ImageComponent)) {
        continue;
      }

      // Set the Copy Buffer  up properly
      imageComponent = (ImageComponent)comp;

      imageComponent.setCopyBuffer(false);

      if (imageComponent.isUseBuffer()) {
        lastComponent = imageComponent;
      }
    }

    if (null != lastComponent) {
      lastComponent.setCopyBuffer(true);
    }

  }


  // ==========================================================
  // Image View  Data Functions
  // ==========================================================
  // Component Data Methods


  /**
   *  Adds an ImageComponent to the ImageLayeredPane
   *
   *@param  panel      The feature to be added to the Component attribute
   *@param  imageView  The ImageView for the component, or null
   *@param  layer      The layer for the component
   */
  public void addComponent(ImageComponent panel, ImageView imageView, int layer) {

    if (imageView != null) {
      panel.setImageView(imageView);
    }

    if (debugLevel >= 40) {
      System.out.println("ImageLayeredPane.addComponent: name: " + name);
      System.out.println(" component is a: " + ObjectFactory.className(panel));
    }

    // The layer is boxed as an Integer because Container.add(Component, int) takes a bare int as a
    // position, not a layer; addImpl also honours only Integer constraints.
    add(panel, new Integer(layer));
    // Runs after add so that the new component takes part in choosing the copy-buffer component.
    updateImageComponentCopyBuffer();
  }


  /**
   *  Catches all additions to the Layered Pane
   *
   *@param  comp         The component to add
   *@param  constraints  The layer constraint
   *@param  index        The position within the layer
   */
  protected void addImpl(Component comp, Object constraints, int index) {

    // Components other than ImageComponent pass straight through with their own constraint.
    if (!(comp instanceof ImageComponent)) {
      // Nothin' different to do here
      super.addImpl(comp, constraints, index);
      return;
    }

    // Fallback when the constraint is not an Integer, including null: the component goes to
    // OVERLAY_LAYER.
    Integer layerObj = OVERLAY_LAYER;
    ImageComponent imageComponent = (ImageComponent)comp;

    // A view already set, for example by addComponent, is kept; the default only fills a gap.
    if ( (imageComponent.getImageView() == null) &&
        (null != defaultImageView)) {
      imageComponent.setImageView(defaultImageView);
    }

    if (constraints instanceof Integer) {
      // Set the buffer policy based on the layer
      layerObj = (Integer)constraints;

      int layer = layerObj.intValue();
      // Layers up to BUFFER_LAYER (100) switch buffering on: CONTOUR2D_LAYER (20) does,
      // OVERLAY_LAYER (140) does not. Buffering is never switched off here, so a component that
      // already buffers keeps doing so at any layer.
      if (layer <= BUFFER_LAYER.intValue()) {
        imageComponent.setUseBuffer(true);
      }
    }

    super.addImpl(comp, layerObj, index);
  }


  /**
   *  Adds ( or replaces) an entry for the supplied view
   *
   *@param  key    Descriptor key
   *@param  value  ImageView associated with the Key
   */
  public void putImageView(String key, ImageView value) {

    // A null key or view is ignored without notice.
    if ( (null == value) ||
        (null == key)) {
      return;
    }

    // The first view registered becomes the default, which also stores it under its project name;
    // with a different key it is then held twice.
    if (null == defaultImageView) {
      // Select first defined ImageView as default
      setDefaultImageView(value);
    }

    imageView.put(key, value);

    if (debugLevel >= 20) {
      System.out.println(
          "ImageLayeredPane@putImageView: w/ projectName= " + value.getProjectName());
    }

    // Set the Parent Pane
    value.setParentPane(this);

    // The view gets the shared image only if sharing is on and an image is already set. Views
    // added earlier get it from setSharedImage only through an ImageComponent that uses them.
    if (useSharedImage &&
        (null != sharedImage)) {

      // Select the global image buffer, if it defined
      value.setImageBuffer(sharedImage);
    }
  }


  /**
   *  Fetch the ImageView associated with the selected key
   *
   *@param  key  The Key handle
   *@return      ImageView associated with the defined key
   */
  public ImageView getImageView(String key) {

    // A null key, or a key with no entry, gives null.
    if ( (null == key) ||
        !imageView.containsKey(key)) {
      return null;
    }

    return (ImageView)imageView.get(key);
  }


  /**
   *  Returns the Iterator over te defined ImageView(s)
   *
   *@return    The ImageViewIterator value
   */
  public Iterator imageViewIterator() {
    return imageView.values().iterator();
  }


  /**
   *  Gets an array of components in the Layered Pane, with the supplied Class Objects
   *
   *@param  testClasses  The Classes used to search Components
   *@return              The Components associated to with supplied Classes
   */
  public Component[] getComponentsWithClass(Class[] testClasses) {

    // A null input gives null, as does a search that matches nothing, so callers must test for
    // null rather than for an empty array.
    if (null == testClasses) {
      return null;
    }

    ArrayList buff = new ArrayList(12);

    Component[] results = null;

    for (Class testClass : testClasses) {

      results = getComponentsWithClass(testClass);

      if (null == results) {
        continue;
      }

      // A component matched by a class listed twice is added once, in the order it was first
      // found.
      for (Component value : results) {

        if (!buff.contains(value)) {
          buff.add(value);
        }
      }
    }


    if ( (0) == buff.size()) {
      return null;
    }

    return (Component[])buff.toArray(new Component[buff.size()]);
  }


  /**
   *  Gets an array of components in the Layered Pane, with the supplied Class Object
   *
   *@param  testClass  The Class used to search Components
   *@return            The Components associated to with supplied Class
   */
  public Component[] getComponentsWithClass(Class testClass) {

    Component[] classList = null;

    // Get the list of current Components
    Component[] components = getComponents();

    // Only an exact class match counts; a subclass of testClass does not. The first pass sizes the
    // array and the second fills it. The result is null when nothing matches.
    int count = 0;

    // Determine the size of the List
    if (null != components) {
      for (int i = 0; i < components.length; i++) {

        // Only Count those with the same class
        if (components[i].getClass() == testClass) {
          count += 1;
        }
      }
    }

    if (0 == count) {
      return classList;
    }

    classList = new Component[count];

    // Populate the List
    count = 0;

    for (int i = 0; i < components.length; i++) {

      if (components[i].getClass() == testClass) {

        classList[count] = components[i];
        count++;
      }
    }

    return classList;
  }


  /**
   *  Sets the useSharedImage attribute of the ImageLayeredPane object
   *
   *@param  value  The new useSharedImage value
   */
  public void setUseSharedImage(boolean value) {
    useSharedImage = value;
  }


  /**
   *  Gets the useSharedImage attribute of the ImageLayeredPane object
   *
   *@return    The useSharedImage value
   */
  public boolean isUseSharedImage() {
    return useSharedImage;
  }


  /**
   *  Sets the sharedImage attribute of the ImageLayeredPane object
   *
   *@param  value  The new sharedImage value
   */
  public void setSharedImage(Image value) {

    if (debugLevel >= 30) {
      System.out.println(
          "ImageLayeredPane.setSharedImage: at Top");
      System.out.println("     useSharedImage= " + useSharedImage);
      System.out.println("     value= " + value);
      System.out.println("     imageView= " + this.imageView);
      System.out.println("     imageView.size()= " + this.imageView.size());
    }
    // Stored even when sharing is off or the value is null, so getSharedImage returns it and
    // putImageView uses it once sharing is turned on.
    sharedImage = value;

    if (!useSharedImage ||
        (null == value)) {
      // Nothin' to do now
      return;
    }
    // With no registered views the components are left as they are, even if they hold a view of
    // their own.
    if (this.imageView.size() == 0) {
      // We don't have any image views yet, so don't go screwin' with th 'imageComponents'
      return;
    }

    Component[] components = getComponents();
    if (debugLevel >= 30) {
      System.out.println("   Num of Components= " + components.length);
    }
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof ImageComponent) {
        ImageComponent imageComponent =
            (ImageComponent)components[i];
        // This local variable shadows the imageView map field.
        ImageView imageView = imageComponent.getImageView();
        if (imageView != null) {
          imageView.setImageBuffer(sharedImage);
        }
        // Invalidated even without a view, so every ImageComponent redraws its buffer.
        imageComponent.invalidateBuffer();
      }
    }
  }


  /**
   *  Gets the sharedImage attribute of the ImageLayeredPane object
   *
   *@return    The sharedImage value
   */
  public Image getSharedImage() {
    return sharedImage;
  }


  /**
   *  Clears all of the OverlayComponents from the Panel
   */
  public void clearOverlay() {

    // Run down the included ImageComponent(s)
    Component[] components = getComponents();

    for (int i = 0; i < components.length; i++) {

      if (components[i] instanceof ImageComponent) {

        ImageComponent imageComponent = (ImageComponent)components[i];

        // Overlay components are only hidden, not removed; they stay in the pane and can be drawn
        // again.
        if (imageComponent.isInOverlay()) {
          imageComponent.setDrawComponent(false);
        }
      }
    }
  }


  /**
   *  Sets the drawOverlay attribute of the ImageLayeredPane object
   *
   *@param  value  The new drawOverlay value
   */
  public void setDrawOverlay(boolean value) {

    if (value == drawOverlay) {
      // No change
      return;
    }

    if (debugLevel >= 30) {
      System.out.println(
          "ImageLayeredPane.setDrawOverlay: name= " + name);
      System.out.println("   value= " + value);
    }

    // Only the flag changes; nothing is repainted here.
    drawOverlay = value;
  }


  /**
   *  Gets the drawOverlay attribute of the ImageLayeredPane object
   *
   *@return    The drawOverlay value
   */
  public boolean isDrawOverlay() {

    if (debugLevel > 30) {
      System.out.println(
          "ImageLayeredPane.isDrawOverlay: name= " + name);
      System.out.println("   drawOverlay= " + drawOverlay);
    }

    return drawOverlay;
  }


  /**
   *  Saves ( pushes) the currently active components to the local stack
   */
  public void pushActiveComponents() {

    // Records which ImageComponents are drawn now; components added later are not in the list.
    List panels = new LinkedList();

    Component[] components = getComponents();

    for (int i = 0; i < components.length; i++) {

      if (components[i] instanceof ImageComponent) {

        if ( ( (ImageComponent)components[i]).isDrawComponent()) {
          // Save the Currently Active components
          panels.add(components[i]);
        }
      }
    }

    activeComponents.push(panels);
  }


  /**
   *  Returns the previously active components
   */
  public void popActiveComponents() {

    // Every ImageComponent is switched off first so that only the saved set is drawn afterwards.
    // Stack.pop throws EmptyStackException when no push came before, after the components are
    // already off. Saved components removed from the pane since the push are still switched on.
    Component[] components = getComponents();
    // Turn each component off
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof ImageComponent) {
        ( (ImageComponent)components[i]).setDrawComponent(false);
      }
    }

    List panels = (List)activeComponents.pop();

    Iterator iter = panels.iterator();

    //  Turn each saved component back on
    while (iter.hasNext()) {
      ( (ImageComponent)iter.next()).setDrawComponent(true);
    }
  }


  /**
   *  Gets the mousePos attribute of the ImageLayeredPane object
   *
   *@return    The mousePos value
   */
  public int[] getMousePos() {

    // Null when no listener is attached.
    if (focusMouseListener != null) {
      return focusMouseListener.getMousePos();
    }

    return null;
  }


  // Send Mouse Position Info  ===========================================


  /**
   *  Returns the Display Position in User Units based on the Mouse Position
   *
   *@param  mousePos  The mouse position in Display Units
   *@return           Position x[i] in User Units
   */
  public double[] getDisplayPositionInUserUnits(int[] mousePos) {
    return getDisplayPositionInUserUnits(mousePos, defaultImageView);
  }


  /**
   *  Returns the Display Position in User Units based on the Mouse Position
   *
   * @param mousePos  The mouse position in Display Units
   * @param imageView The ImageView used for the conversion
   * @return          Position x[i] in User Units
   */
  public double[] getDisplayPositionInUserUnits(int[] mousePos, ImageView imageView) {

    // A null position or view gives null; mousePos needs at least two entries.
    if ( (null == mousePos) ||
        (null == imageView)) {
      return null;
    }

    double[] userPosition = new double[2];
    double dataPos = 0.0F;
    // Axes 0 and 1 are the two display axes; each goes from pixel to data to user units on its
    // own.
    for (int axis = 0; axis < 2; axis++) {
      dataPos = imageView.valuePixel2Data( (double)mousePos[axis], axis);
      // Convert to Converted Units
      userPosition[axis] = imageView.valueData2User(dataPos, axis);
    }

    return userPosition;
  }


  /**
   *  Returns the Matrix Position in Data Units based on the MousePos
   *
   *@param  mousePos  The mouse position in Display Units
   *@return           Position x[i] in Data Units
   */
  public double[] getMatrixPositionInDataUnits(int[] mousePos) {
    return getMatrixPositionInDataUnits(mousePos, defaultImageView);
  }


  /**
   *  Returns the Matrix Position in Data Units based on the MousePos
   *
   * @param mousePos  The mouse position in Display Units
   * @param imageView The ImageView used for the conversion
   * @return          Position x[i] in Data Units
   */
  public double[] getMatrixPositionInDataUnits(int[] mousePos, ImageView imageView) {

    if ( (null == mousePos) ||
        (null == imageView)) {
      return null;
    }

    // Both global variables are set ahead of the ContourSelect lookup and stay set after return.
    String projectName = imageView.getProjectName();
    ObjectCache.setGlobalVariable("Property", "projectName", projectName);
    ObjectCache.setGlobalVariable("Gui", "canvasName", name);

    ContourPlaneSelect contourSelect =
        (ContourPlaneSelect)ObjectCache.get("ContourSelect", null);
    // Thrown without a throws clause, so MissingObjectException is unchecked and reaches the
    // caller unannounced.
    if (contourSelect == null) {
      throw new MissingObjectException("ContourPlaneSelect in pane " + name +
          " for project " + projectName);
    }

    int[] cntrStart = contourSelect.getStart();

    // The result has one entry per entry of the contour selection start, not just the two display
    // axes.
    int dimCount = cntrStart.length;
    int axis = 0;
    double[] dataPos = new double[dimCount];
    // Each display axis lands on the matrix axis it shows. With three dimensions, display axes
    // showing matrix axes 2 and 0 and start {4, 7, 1}, the result is {data of mouse y, 7.0, data
    // of mouse x}.
    for (int dispAxis = 0; dispAxis < 2; dispAxis++) {
      axis = imageView.getMatrixAxis(dispAxis);
      dataPos[axis] = imageView.valuePixel2Data( (double)mousePos[dispAxis], dispAxis);
    }

    // Fill the axes not on display from the ContourPlaneSelect start
    for (axis = 0; axis < dimCount; axis++) {
      // Axes not on display take the start plane index as their data position.
      if (! (imageView.isOnDisplay(axis))) {
        dataPos[axis] = (double) cntrStart[axis];
      }
    }

    return dataPos;
  }


  /**
   *  Returns the Matrix Position in User Units based on the MousePos
   *
   *@param  mousePos  The mouse position in Display Units
   *@return           Position x[i] in User Units
   */
  public double[] getMatrixPositionInUserUnits(int[] mousePos) {
    return getMatrixPositionInUserUnits(mousePos, defaultImageView);
  }


  /**
   *  Returns the Matrix Position in User Units based on the MousePos
   *
   * @param mousePos  The mouse position in Display Units
   * @param imageView The ImageView used for the conversion
   * @return          Position x[i] in User Units
   */
  public double[] getMatrixPositionInUserUnits(int[] mousePos, ImageView imageView) {

    if ( (null == mousePos) ||
        (null == imageView)) {
      return null;
    }

    String projectName = imageView.getProjectName();
    // canvasName is not set here; the call to getMatrixPositionInDataUnits below sets it before
    // its own lookup.
    ObjectCache.setGlobalVariable("Property", "projectName", projectName);

    RefParams refParams =
        (RefParams)ObjectCache.get("RefParams", null);
    if (refParams == null) {
      throw new MissingObjectException("RefParams in " + projectName);
    }

    // dimCount comes from RefParams while dataPos is sized by ContourPlaneSelect; the loop assumes
    // dataPos holds at least dimCount entries.
    int dimCount = refParams.getDimCount();
    AbstractConvert data2User = null;
    double[] matrixPos = new double[dimCount];
    // May throw MissingObjectException for ContourPlaneSelect even when RefParams was found.
    double[] dataPos = getMatrixPositionInDataUnits(mousePos, imageView);
    // Convert the matrixPosition to the User Units
    for (int axis = 0; axis < dimCount; axis++) {
      data2User = refParams.getData2User(axis);
      matrixPos[axis] = data2User.convertValue(dataPos[axis]);
    }
    return matrixPos;
  }


  // Trivial Event Propagation --------------------------------------
  /**
   *  Paints the pane
   *
   *@param  g  The graphics context
   */
  protected void paintComponent(Graphics g) {

    if (debugLevel >= 40) {
      System.out.println("ImageLayeredPane.paintComponent:  At Top ");
    }

    super.paintComponent(g);
  }


  /**
   *  Repaints the parent container if there is one, otherwise this pane
   */
  public void repaint() {

    if (debugLevel >= 40) {
      System.out.println("ImageLayeredPane.repaint:  At Top ");
    }

    // The pane is not opaque, so the parent is repainted to redraw what shows through; only
    // without a parent does the pane repaint itself. Only this no-argument form is redirected.
    Container parent = getParent();
    if (parent != null) {
      parent.repaint();
    }
    else {
      super.repaint();
    }
  }


  /**
   *  Gets the name attribute of the ImageLayeredPane object
   *
   *@return    The name value
   */
  public String getName() {
    // Overrides Component.getName and setName with a separate field, so Component's own name is
    // never set through these methods.
    return name;
  }


  /**
   *  Sets the name attribute of the ImageLayeredPane object
   *
   *@param  value  The new name value
   */
  public void setName(String value) {
    name = value;
  }


  /**
   *  Gets the defaultImageView attribute of the ImageLayeredPane object
   *
   *@return    The defaultImageView value
   */
  public ImageView getDefaultImageView() {
    return defaultImageView;
  }


  /**
   *  Sets the defaultImageView attribute of the ImageLayeredPane object
   *
   *@param  value  The new defaultImageView value
   */
  public void setDefaultImageView(ImageView value) {
    // A null value clears the default but leaves earlier entries in the map.
    defaultImageView = value;

    if (null != defaultImageView) {

      // Stored under its project name, replacing any view already held under that key.
      imageView.put(defaultImageView.getProjectName(), defaultImageView);

      ImageComponent imageComponent = null;
      Component[] components = getComponents();
      // For all componenets w/o a default, set the component the default value
      for (int i = 0; i < components.length; i++) {

        if (components[i] instanceof ImageComponent) {
          imageComponent = (ImageComponent)components[i];

          if (null == imageComponent.getImageView()) {
            imageComponent.setImageView(defaultImageView);
          }
        }
      }
    }
  }


  // Debugging


  /**
   *  Gets the debugLevel attribute of the ImageLayeredPane object
   *
   *@return    The debugLevel value
   */
  public int getDebugLevel() {
    return debugLevel;
  }


  /**
   *  Sets the debugLevel for the ImageLayeredPane object
   *
   *@param  value  The new debugLevel
   */
  public void setDebugLevel(int value) {
    debugLevel = value;
  }
}
