/*
 * Abstract Swing Box that serves as the base for property-editing panels bound to a NamedNode and
 * the shared MasterModel, with static helpers for dialogs and for bringing a window forward.
 * Setting a property node runs updateContainer and then buildPanel, which calls the subclass's
 * addPropertyComponents; the box size, indent and label size setters also rebuild. Changes to
 * modified, masterModel and propertyNode are fired through a PropertyChangeNoDuplicate that is
 * created on the first listener registration, so changes made before any listener is added are not
 * reported.
 */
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
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTextField;

public abstract class AGuiBox extends Box implements GuiBox, WithMasterModel
{
  protected boolean modified = false;
  /**
   * Read from Main when each instance is constructed, so a box created earlier keeps whatever Main
   * returned at that moment.
   */
  protected MasterModel masterModel = Main.getMasterModel();
  protected NamedNode propertyNode = null;
  protected Dimension boxSize = new Dimension(250, 16);
  protected int indent = 16;
  protected Dimension labelSize = new Dimension(100, 16);
  protected Dimension titleSize = new Dimension(200, 16);
  /**
   * Stays null until addPropertyChangeListener is first called; while it is null,
   * firePropertyChange does nothing.
   */
  protected PropertyChangeNoDuplicate changeManager = null;
  
  protected int boxAxis = BoxLayout.Y_AXIS;

  public AGuiBox()
  {
    this( BoxLayout.Y_AXIS, (NamedNode)null );
  }
  
  public AGuiBox( int axis )
  {
    this( axis, (NamedNode)null );
  }

  public AGuiBox( NamedNode propertyNode )
  {
    this( BoxLayout.Y_AXIS, propertyNode);
  }
  
  /**
   * setPropertyNode runs only for a non-null node. It calls the abstract updateContainer and
   * buildPanel from this constructor, so subclass overrides run before the subclass's own field
   * initializers.
   */
  public AGuiBox( int axis, NamedNode propertyNode )
  {
    super(axis);
    this.boxAxis = axis;
    
    if ( null != propertyNode )
    {
      this.setPropertyNode(propertyNode);
    }
  }
  
  /**
   * Walks up the parent chain and returns the first component that is a GuiBox, counting comp
   * itself; it returns null when the chain ends without finding one.
   */
  public static GuiBox parentGuiBox( Component comp )
  {
    if ( null == comp || comp instanceof GuiBox )
    {
      return (GuiBox) comp;
    }
    
    return AGuiBox.parentGuiBox(comp.getParent());
  }

  public void buildPanel()
  {
    this.addPropertyComponents();
  }
  
  protected abstract void addPropertyComponents();
  public abstract void updateContainer();
  
  public void saveProperties() //override as needed
  {
    this.setModified(false);
  }
  
  /**
   * Raises the window, restores a minimized Frame to normal, and keeps the window always-on-top
   * during a 100 ms pause and a synthetic left click 100 px right of and 5 px below its top-left
   * corner. The pointer is then moved back. Any Robot failure is ignored, and the finally block
   * clears always-on-top whether or not the click succeeds.
   */
  public static void visibleOnTop( final Window aWindow )
  {
    if ( null == aWindow )
    {
      return;
    }
    
    aWindow.toFront();
    aWindow.requestFocus();
    
    if ( aWindow instanceof Frame )
    {
      Frame frame = (Frame) aWindow;
      frame.setExtendedState( Frame.NORMAL );
    }
    
    aWindow.setAlwaysOnTop(true);
    
    try { Thread.sleep(100); } catch (InterruptedException ie ) {}
    
    //click into the window, then put the mouse back where it was
    try
    {
      Point oldMouseLocation = MouseInfo.getPointerInfo().getLocation();  
      Robot robot = new Robot();
      robot.mouseMove( aWindow.getX() + 100, aWindow.getY() + 5 );
      robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseMove( (int)oldMouseLocation.getX(), (int)oldMouseLocation.getY() );
    }
    catch (Exception exception) {}
    finally{ aWindow.setAlwaysOnTop(false); }
  }
    
  /**
   * Returns false for a null question, and a null title reuses the question text. The dialog is
   * parented on the source's root pane when the source is a JComponent, and gets a null parent
   * otherwise.
   */
  public static boolean questionReturnsOK( String question, String frameTitle, Object source )
  {
    if ( null == question )
    {
      return false;
    }
    
    if ( null == frameTitle )
    {
      frameTitle = question;
    }
    
    // must determine root pane
    JRootPane rootPane = null;
    
    if ( null != source && source instanceof JComponent )
    {
      rootPane = ( (JComponent)source).getRootPane();
    }
    
    JLabel questionLabel = new JLabel(question);
    
    //show confirm dialog with default settings
    int option = 
    JOptionPane.showConfirmDialog( 
        rootPane, 
        questionLabel, 
        frameTitle, 
        JOptionPane.OK_CANCEL_OPTION, 
        JOptionPane.QUESTION_MESSAGE );
    
    // closing the dialog (-1), no and cancel do not count as OK
    if ( -1 != option && 
        JOptionPane.NO_OPTION != option &&
        JOptionPane.CANCEL_OPTION != option )
    {
      return true;
    }
    
    return false;
  }
  
  /**
   * Shows the text in a borderless, read-only text field, so it can still be selected and copied,
   * with a single Dismiss button. Returns false only for null text, and true once the dialog
   * closes.
   */
  public static boolean informationPanel( String text, String frameTitle, Object source )
  {
    if ( null == text )
    {
      return false;
    }
    
    if ( null == frameTitle )
    {
      frameTitle = text;
    }
    
    JRootPane rootPane = null;
    if ( null != source && source instanceof JComponent )
    {
      rootPane = ((JComponent)source).getRootPane();
    }
    
    JTextField textLabel = new JTextField(text);
    textLabel.setEditable(false);
    textLabel.setBorder(null);

    JOptionPane.showOptionDialog( 
        rootPane, 
        textLabel, 
        frameTitle, 
        JOptionPane.CANCEL_OPTION, 
        JOptionPane.INFORMATION_MESSAGE, 
        (Icon) null, 
        new String[] {"Dismiss" }, 
        null );
    
    return true;
  }
  
  /**
   * Works like informationPanel but shows a plain label with the warning icon.
   */
  public static boolean warningPanel( String text, String frameTitle, Object source )
  {
    if ( null == text )
    {
      return false;
    }
    
    if ( null == frameTitle )
    {
      frameTitle = text;
    }
    
    JRootPane rootPane = null;
    if ( null != source && source instanceof JComponent )
    {
      rootPane = ((JComponent)source).getRootPane();
    }
    
    JLabel textLabel = new JLabel(text);

    JOptionPane.showOptionDialog( 
        rootPane, 
        textLabel, 
        frameTitle, 
        JOptionPane.CANCEL_OPTION, 
        JOptionPane.WARNING_MESSAGE, 
        (Icon) null, 
        new String[] {"Dismiss" }, 
        null );
    
    return true;
  }

  /**
   * Fires boxed old and new values even when the value has not changed; any suppression of equal
   * values is left to changeManager.
   */
  public void setModified( boolean value )
  {
    boolean old = this.modified;
    this.modified = value;
    this.firePropertyChange( "modified", new Boolean(old), new Boolean(this.modified) );
  }

  public boolean isModified()
  {
    return this.modified;
  }

  public void setMasterModel( MasterModel value )
  {
    MasterModel old = this.masterModel;
    this.masterModel = value;
    this.firePropertyChange( "masterModel", old, this.masterModel );
  }

  public MasterModel getMasterModel()
  {
    return this.masterModel;
  }

  /**
   * The container is updated before the panel is rebuilt for the new node, and listeners are
   * notified only after both steps have run.
   */
  public void setPropertyNode( NamedNode value )
  {
    NamedNode old = this.propertyNode;
    this.propertyNode = value;
    
    this.updateContainer();
    this.buildPanel();
    
    this.firePropertyChange( "propertyNode", old, this.propertyNode );
  }

  public NamedNode getPropertyNode()
  {
    return this.propertyNode;
  }

  /**
   * This setter, like the indent and label size setters, rebuilds the panel at once but fires no
   * property change.
   */
  public void setBoxSize( Dimension value )
  {
    this.boxSize = value;
    this.buildPanel();
  }

  public Dimension getBoxSize()
  {
    return this.boxSize;
  }

  public void setIndent( int value )
  {
    this.indent = value;
    this.buildPanel();
  }

  public int getIndent()
  {
    return this.indent;
  }

  public void setLabelSize( Dimension value )
  {
    this.labelSize = value;
    this.buildPanel();
  }

  public Dimension getLabelSize()
  {
    return this.labelSize;
  }

  public int getBoxAxis()
  {
    return this.boxAxis;
  }
  
  protected void firePropertyChange(String name, Object oldVal, Object newVal)
  {
    if ( this.changeManager != null ) 
    {
      this.changeManager.firePropertyChange( name, oldVal, newVal );
    }
  }

  /**
   * Synchronized so that two threads registering at the same time cannot create two managers and
   * lose a listener.
   */
  public synchronized void addPropertyChangeListener( PropertyChangeListener listener)
  {
    if ( this.changeManager == null ) 
    {
      this.changeManager = new PropertyChangeNoDuplicate(this);
    }
    this.changeManager.addPropertyChangeListener(listener);
  }
  
  public synchronized void removePropertyChangeListener( PropertyChangeListener listener)
  {
    if ( this.changeManager != null ) 
    {
      this.changeManager.removePropertyChangeListener(listener);
    }
  }
}
