package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTextField;

/**
 * Base for boxes that edit the property held in a NamedNode, laid out along one BoxLayout axis.
 * Setters that affect layout rebuild the panel through buildPanel.
 */
public abstract class AGuiBox extends Box implements GuiBox, WithMasterModel {

  protected boolean modified = false;

  /**
   * Read from Main when the instance is created, so a box built before Main has a model starts
   * with null until setMasterModel is called.
   */
  protected MasterModel masterModel = Main.getMasterModel();

  protected NamedNode propertyNode = null;

  protected Dimension boxSize = new Dimension(250, 16);

  protected int indent = 16;

  protected Dimension labelSize = new Dimension(100, 16);

  protected Dimension titleSize = new Dimension(200, 16);

  protected PropertyChangeNoDuplicate changeManager = null;

  protected int boxAxis = BoxLayout.Y_AXIS;

  /**
   * default constructor
   */
  public AGuiBox() {
    this(BoxLayout.Y_AXIS, (NamedNode) null);
  }

  public AGuiBox(int axis) {
    this(axis, (NamedNode) null);
  }

  public AGuiBox(NamedNode propertyNode) {
    this(BoxLayout.Y_AXIS, propertyNode);
  }

  public AGuiBox(int axis, NamedNode propertyNode) {
    super(axis);
    // Kept so that getBoxAxis can report the axis given to Box.
    boxAxis = axis;
    // This runs the overridable updateContainer and addPropertyComponents inside the constructor.
    // A subclass's field initializers have not run yet at that point.
    if (null != propertyNode)
      setPropertyNode(propertyNode);
  }

  /**
   * Determine if a parent GuiBox is on the parent tree
   * 
   * @return The nearest parent implementing GuiBox; or null if no GuiBox
   *         parent.
   */
  public static GuiBox parentGuiBox(Component comp) {
    // Walks up getParent. The component itself is returned if it is a GuiBox, and null is returned
    // once the top of the tree is passed.
    if ((null != comp) && !(comp instanceof GuiBox))
      return parentGuiBox(comp.getParent());
    return (GuiBox) comp;
  }

  public void buildPanel() {
    addPropertyComponents();

  }

  /**
   * Append gui components to the panel.
   * 
   * @see #buildPanel()
   */
  protected abstract void addPropertyComponents();

  /**
   * Update the model for changes in GuiBox and update lower level GUI
   * components.
   */
  @Override
  abstract public void updateContainer();

  /**
   * Update the model for changes in GuiBox components. Default sets modified
   * to false.
   */
  @Override
  public void saveProperties() {
    setModified(false);
  }

  /**
   * Move the aWindow to the front above any other windows.
   * 
   * @param aWindow
   */
  public static void visibleOnTop(Window aWindow) {
    if (null == aWindow)
      return;
    aWindow.toFront();
    aWindow.requestFocus();
    if (aWindow instanceof Frame)
      ((Frame) aWindow).setExtendedState(Frame.NORMAL);

    // Always-on-top is held for 100 ms, then a synthetic click lands 100 px right of and 5 px
    // below the window's corner. For a window at (200, 50) the click is at (300, 55). The pointer
    // is then moved back.
    aWindow.setAlwaysOnTop(true);
    try {
      Thread.sleep(100);
    }
    catch (InterruptedException e) {
    }
    try {
      Point oldMouseLocation = MouseInfo.getPointerInfo().getLocation();
      Robot robot = new Robot();
      robot.mouseMove(aWindow.getX() + 100, aWindow.getY() + 5);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseMove((int) oldMouseLocation.getX(), (int) oldMouseLocation.getY());
    }
    catch (Exception e) {
    }
    finally {
      // Runs even if Robot cannot be created or the click fails, so the window never stays pinned
      // on top.
      aWindow.setAlwaysOnTop(false);
    }

  }

  /**
   * Display task panel; return event
   * 
   * @param question
   *          the question/mesage to display
   * @param frameTitle
   *          the frame title; if null set to question
   * @param source
   *          the source for the panel
   * @return true if result is OK or Yes; false if Cancel or No
   */
  public static boolean questionReturnsOK(String question, String frameTitle, Object source) {
    // With no question no dialog is shown, and the answer counts as not OK.
    if (null == question)
      return false;
    if (null == frameTitle)
      frameTitle = question;
    JRootPane rootPane = null;
    // Without a JComponent source the parent is null, and JOptionPane falls back to its default
    // frame.
    if ((null != source) && (source instanceof JComponent))
      rootPane = ((JComponent) source).getRootPane();
    JLabel questionLabel = new JLabel(question);
    int option = JOptionPane.showConfirmDialog(rootPane, questionLabel, frameTitle, JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE);

    // With OK_CANCEL_OPTION this leaves only OK as true. Closing the dialog counts as false.
    return !(((JOptionPane.CANCEL_OPTION == option) || (JOptionPane.NO_OPTION == option) || (JOptionPane.CLOSED_OPTION == option)));

  }

  /**
   * Present a informational message
   * 
   * @param text
   *          The message to display
   * @param frameTitle
   *          Title label for the message panel
   * @param source
   *          The source for the panel
   * @return If the prompt was displayed.
   * 
   */
  public static boolean informationPanel(String text, String frameTitle, Object source) {
    if (null == text)
      return false;
    if (null == frameTitle)
      frameTitle = text;
    JRootPane rootPane = null;
    if ((null != source) && (source instanceof JComponent))
      rootPane = ((JComponent) source).getRootPane();
    // A read-only, borderless text field is used so the message can be selected and copied.
    javax.swing.JTextField textLabel = new JTextField(text);
    textLabel.setEditable(false);
    textLabel.setBorder(null);
    // There is a single "Dismiss" button and its result is ignored, so any non-null text returns
    // true.
    JOptionPane.showOptionDialog(rootPane, // rootpane
        textLabel, // message text
        frameTitle, // dialog title
        JOptionPane.OK_CANCEL_OPTION, // option type
        JOptionPane.INFORMATION_MESSAGE, // message type
        null, // icon
        new String[] { "Dismiss" }, // button labels
        null);

    return true;

  }

  /**
   * Present a warning message
   * 
   * @param text
   *          The message to display
   * @param frameTitle
   *          Title label for the message panel
   * @param source
   *          The source for the panel
   * @return If the prompt was displayed.
   * 
   */
  public static boolean warningPanel(String text, String frameTitle, Object source) {
    if (null == text)
      return false;
    if (null == frameTitle)
      frameTitle = text;
    JRootPane rootPane = null;
    if ((null != source) && (source instanceof JComponent))
      rootPane = ((JComponent) source).getRootPane();
    JLabel textLabel = new JLabel(text);
    JOptionPane.showOptionDialog(rootPane, // rootpane
        textLabel, // message text
        frameTitle, // dialog title
        JOptionPane.OK_CANCEL_OPTION, // option type
        JOptionPane.WARNING_MESSAGE, // message type
        null, // icon
        new String[] { "Dismiss" }, // button labels
        null);

    return true;

  }

  /**
   * Mark Model as modified
   * 
   * @param value
   *          If the model for this GuiBox is modified
   */
  @Override
  public void setModified(boolean value) {
    boolean old = modified;
    modified = value;
    firePropertyChange("modified", new Boolean(old), new Boolean(modified));
  }

  /**
   * Return true if the model has been modified by this form.
   * 
   * @return the true/false modified flag
   */
  @Override
  public boolean isModified() {
    return modified;
  }

  /**
   * Set the masterModel
   * 
   * @param value
   *          The MasterModel for this GuiBox.
   */
  @Override
  public void setMasterModel(MasterModel value) {
    MasterModel old = masterModel;
    masterModel = value;
    firePropertyChange("masterModel", old, masterModel);
  }

  /**
   * Get the masterModel.
   * 
   * @return The masterModel for this GuiBox.
   */
  @Override
  public MasterModel getMasterModel() {
    return masterModel;
  }

  /**
   * Set the propertyNode.
   * 
   * @param value
   *          The NamedNode containing the property editable in this box
   */
  @Override
  public void setPropertyNode(NamedNode value) {
    NamedNode old = propertyNode;
    propertyNode = value;
    // The model is updated before the panel is rebuilt. The event fires last, so listeners see the
    // finished panel.
    updateContainer();
    buildPanel();
    firePropertyChange("propertyNode", old, propertyNode);
  }

  /**
   * Get the propertyNode.
   * 
   * @return The NamedNode containing the property editable in this box
   */
  @Override
  public NamedNode getPropertyNode() {
    return propertyNode;
  }

  /**
   * Set the boxSize (Dimension) of this GuiBox
   * 
   * @param value
   *          The Dimension of this box
   */
  @Override
  public void setBoxSize(Dimension value) {
    // buildPanel only calls addPropertyComponents, so whether old components are removed before
    // re-adding is up to the subclass.
    boxSize = value;
    buildPanel();
  }

  @Override
  public Dimension getBoxSize() {
    return boxSize;
  }

  @Override
  public void setIndent(int value) {
    indent = value;
    buildPanel();
  }

  @Override
  public int getIndent() {
    return indent;
  }

  @Override
  public void setLabelSize(Dimension value) {
    labelSize = value;
    buildPanel();
  }

  @Override
  public Dimension getLabelSize() {
    return labelSize;
  }

  @Override
  public int getBoxAxis() {
    return boxAxis;
  }

  @Override
  protected void firePropertyChange(String name, Object oldVal, Object newVal) {
    // This overrides Component's Object-valued firePropertyChange. Nothing is delivered until a
    // listener has been added and has created changeManager.
    if (changeManager != null)
      changeManager.firePropertyChange(name, oldVal, newVal);
  }

  /**
   * Add a new PropertyChangeListener.
   * 
   * @param listener
   *          The new PropertyChangeListener to add
   */
  @Override
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    // Created lazily on the first listener. Removing a listener before any add does nothing.
    if (changeManager == null)
      changeManager = new PropertyChangeNoDuplicate(this);
    changeManager.addPropertyChangeListener(listener);
  }

  /**
   * Remove a PropertyChangeListener.
   * 
   * @param listener
   *          The PropertyChangeListener to remove.
   */
  @Override
  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    if (changeManager != null) {
      changeManager.removePropertyChangeListener(listener);
    }
  }

  
}
