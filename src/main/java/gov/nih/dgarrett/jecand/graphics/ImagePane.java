package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.graphics.event.EventMap;
import gov.nih.dgarrett.jecand.graphics.event.FocusMouseListener;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseListener;
import java.util.Iterator;

/**
 *  Functional Requirements for a Component supporting Graphic Presentation
 *  Utilizes ImageView(s) and ImageComponent(s)
 */

public interface ImagePane {

  /**
   * Layer numbers for the JLayeredPane behind this interface. A component in a higher layer is
   * painted over those in lower ones, so the order of these values is the stacking order from the
   * base image up to the zoom box. The gaps leave room for layers in between. Many other methods
   * here share their signatures with Component, JComponent and JLayeredPane, so a Swing subclass
   * such as ImageLayeredPane meets them by inheritance.
   */
  public final static Integer BASE_LAYER            = new Integer(0);
  /**
   * Below BUFFER_LAYER, so ImageLayeredPane switches buffering on for components added here.
   */
  public final static Integer CONTOUR2D_LAYER       = new Integer(20);
  /**
   * Also at or below BUFFER_LAYER and therefore buffered when added to ImageLayeredPane.
   */
  public final static Integer SHIFTCURSOR_LAYER     = new Integer(80);
  /**
   * Threshold for buffering in ImageLayeredPane.addImpl: a component added with an Integer layer
   * of 100 or less is switched to use a buffer, while one added at 101 or higher keeps its own
   * setting. Changing this value moves the boundary between buffered and unbuffered layers.
   */
  public final static Integer BUFFER_LAYER          = new Integer(100);
  /**
   * ImageLayeredPane.addImpl puts an ImageComponent here whenever its constraint is not an
   * Integer, including a null constraint, so this is the layer a plain add(component) call ends up
   * in.
   */
  public final static Integer OVERLAY_LAYER         = new Integer(140);
  /**
   * Label, trace and symmetry-box layers all lie above OVERLAY_LAYER and are not buffered by
   * ImageLayeredPane.
   */
  public final static Integer LABEL_LAYER           = new Integer(160);
  public final static Integer TRACE_LAYER           = new Integer(180);
  public final static Integer SYMMETRY_BOX_LAYER    = new Integer(200);
  /**
   * Far above the other values so that the zoom box stays over every other listed layer.
   */
  public final static Integer ZOOM_BOX_LAYER        = new Integer(777);


  /**
   *  Instructs the ImageComponents to invalidate their buffered images
   */
  public void invalidateBuffer();

  // Listener control
  /**
   *  Sets the focusMouseListener attribute of the ImagePane object
   *
   *@param  listener  The new focusMouseListener value
   */
  public void setFocusMouseListener(FocusMouseListener listener);


  /**
   *  Removes the FocusMouseListener attached to the ImagePane
   */
  public void clearFocusMouseListener();


  /**
   *  Gets FocusMouseListener attached to the ImagePane
   *
   *@return    The focusMouseListener value
   */
  public FocusMouseListener getFocusMouseListener();

  // ==========================================================
  // Image View  Data Functions
  // ==========================================================
  // Component Data Methods


  /**
   *  Adds ( or replaces) an entry for the supplied view
   *
   *@param  key    Descriptor key
   *@param  value  ImageView associated with the Key
   */
  public void putImageView(String key, ImageView value);


  /**
   *  Fetch the ImageView associated with the selected key
   *
   *@param  key  The Key handle
   *@return      ImageView associated with the defined key
   */
  public ImageView getImageView(String key);


  /**
   *  Gets the defaultImageView attribute of the ImageLayeredPane object
   *
   *@return    The defaultImageView value
   */
  public ImageView getDefaultImageView();


  /**
   *  Sets the defaultImageView attribute of the ImageLayeredPane object
   *
   *@param  value  The new defaultImageView value
   */
  public void setDefaultImageView(ImageView value);


  /**
   *  Returns the Iterator over the defined ImageView(s)
   *
   *@return    The ImageViewIterator value
   */
  public Iterator imageViewIterator();

  /**
   *  Adds a MouseListener to the ImagePane
   *
   *@param  l  The MouseListener to add
   */
  public void addMouseListener(MouseListener l);

  /**
   *  Removes a MouseListener from the ImagePane
   *
   *@param  l  The MouseListener to remove
   */
  public void removeMouseListener(MouseListener l);

  // Component   Methods
  /**
   *  Gets an array of components in the Layered Pane, with the supplied Class
   *  Object
   *
   *@param  testClass  The Class used to search Components
   *@return            The Components associated to with supplied Class
   */
  public Component[] getComponentsWithClass(Class testClass);

  /**
   *  Gets an array of components in the Layered Pane, with the supplied Class Objects
   *
   *@param  testClasses  The Classes used to search Components
   *@return              The Components associated to with supplied Classes
   */
  public Component[] getComponentsWithClass(Class[] testClasses);

  /**
   *  Gets all components in the pane
   *
   *@return    The components
   */
  public Component[] getComponents();

  /**
   *  Sets the cursor attribute of the ImagePane object
   *
   *@param  cursor  The new cursor value
   */
  public void setCursor(Cursor cursor);

  /**
   *  Gets the cursor attribute of the ImagePane object
   *
   *@return    The cursor value
   */
  public Cursor getCursor();

  /**
   *  Repaints the given rectangle of the pane
   *
   *@param  tm      Maximum time in milliseconds before update
   *@param  x       The x coordinate
   *@param  y       The y coordinate
   *@param  width   The width
   *@param  height  The height
   */
  public void repaint(long tm, int x, int y, int width, int height);

  /**
   *  Repaints the pane
   */
  public void repaint();

  // Shared Image Methods
  /**
   *  Sets the useSharedImage attribute of the ImageLayeredPane object
   *
   *@param  value  The new useSharedImage value
   */
  public void setUseSharedImage(boolean value);

  /**
   *  Gets the useSharedImage attribute of the ImageLayeredPane object
   *
   *@return    The useSharedImage value
   */
  public boolean isUseSharedImage();

  /**
   *  Sets the sharedImage attribute of the ImageLayeredPane object
   *
   *@param  value  The new sharedImage value
   */
  public void setSharedImage(Image value);

  /**
   *  Gets the sharedImage attribute of the ImageLayeredPane object
   *
   *@return    The sharedImage value
   */
  public Image getSharedImage();


  // Overlay Methods
  /**
   *  Clears all of the OverlayComponents from the Panel
   */
  public void clearOverlay();

  /**
   *  Sets the drawOverlay attribute of the ImageLayeredPane object
   *
   *@param  value  The new drawOverlay value
   */
  public void setDrawOverlay(boolean value);

  /**
   *  Gets the drawOverlay attribute of the ImageLayeredPane object
   *
   *@return    The drawOverlay value
   */
  public boolean isDrawOverlay();

  /**
   *  Saves ( pushes) the currently active components to the local stack
   */
  public void pushActiveComponents();

  /**
   *  Returns the previously active components
   */
  public void popActiveComponents();


  // Send Mouse Position Info
  /**
   *  Gets the mousePos attribute of the ImagePane object
   *
   *@return    The mousePos value
   */
  public int[] getMousePos();

  // Send Mouse Position Info
  /**
   *  Returns the Display Position in User Units based on the supplied Mouse Position and the default
   *  ImageView
   *
   *@param  mousePos  The mouse position in Display Units
   *@return           Position x[i] in User Units
   */
  public double[] getDisplayPositionInUserUnits(int[] mousePos);


  /**
   *  Returns the Display Position in User Units based on the supplied Mouse Position and ImageView
   *
   * @param mousePos  The mouse position in Display Units
   * @param imageView Identified ImageView
   * @return          Position x[i] in User Units
   */
  public double[] getDisplayPositionInUserUnits(int[] mousePos, ImageView imageView);


  /**
   *  Returns the Matrix Position in Data Units based on the supplied Mouse Position and the
   *  default ImageView
   *
   *@param  mousePos  The mouse position in Display Units
   *@return           Position x[i] in Data Units
   */
  public double[] getMatrixPositionInDataUnits(int[] mousePos);


  /**
   *  Returns the Matrix Position in Data Units based on the supplied Mouse Position and the
   *  identified ImageView
   *
   * @param mousePos  The mouse position in Display Units
   * @param imageView Identified ImageView
   * @return          Position x[i] in Data Units
   */
  public double[] getMatrixPositionInDataUnits(int[] mousePos, ImageView imageView);


  /**
   *  Returns the Matrix Position in User Units based on the supplied mouse position and the default
   *  ImageView
   *
   *@param  mousePos  The mouse position in Display Units
   *@return           Position x[i] in User Units
   */
  public double[] getMatrixPositionInUserUnits(int[] mousePos);


  /**
   *  Returns the Matrix Position in User Units based on the supplied mouse position and the identified
   *  ImageView
   *
   * @param mousePos  The mouse position in Display Units
   * @param imageView Identified ImageView
   * @return          Position x[i] in User Units
   */
  public double[] getMatrixPositionInUserUnits(int[] mousePos, ImageView imageView);


  /**
   *  Sets the eventMap attribute of the ImagePane object
   *
   *@param  value  The new eventMap value
   */
  public void setEventMap(EventMap value);


  /**
   *  Gets the eventMap attribute of the ImagePane object
   *
   *@return    The eventMap value
   */
  public EventMap getEventMap();


  /**
   *  Moves the component to the back of its layer
   *
   *@param  c  The component to move
   */
  public void moveToBack(Component c);


  /**
   *  Moves the component to the front of its layer
   *
   *@param  c  The component to move
   */
  public void moveToFront(Component c);


  /**
   *  Validates the pane
   */
  public void validate();


  /**
   *  Revalidates the pane
   */
  public void revalidate();


  /**
   *  Creates an off-screen image
   *
   *@param  width   The image width
   *@param  height  The image height
   *@return         The created image
   */
  public Image createImage(int width, int height);


  /**
   *  Requests the input focus
   */
  public void requestFocus();


  /**
   *  Gets the name attribute of the ImagePane object
   *
   *@return    The name value
   */
  public String getName();


  /**
   *  Sets the name attribute of the ImagePane object
   *
   *@param  name  The new name value
   */
  public void setName(String name);

}
