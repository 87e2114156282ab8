package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.event.MoietyChangeEvent;
import gov.nih.dgarrett.jecand.molecule.event.ResidueChangeEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.SwingPropertyChangeSupport;

/**
   Abstract version of <code>JSpinner.DateEditor</code>-like classes for selecting 
   moieties.
   
   <p>
   Subclass this to create spinner editors for different data types.
   
   </p>
 */
 
 public abstract class AbstractMoietyEditor
 extends JPanel
 implements AxisConstants, ChangeListener, PropertyChangeListener, LayoutManager
 {

  /**
     Editor's parent spinner
   */
  
   protected 
  JSpinner                      parent                         = null;

  /**
     The formatted text field used to display/modify values in the parent spinner.
   */
   protected 
  JFormattedTextField           textField                      = null;
  
  /**
   * Study attached to this editor. This class only stores it and hands it back through setStudy
   * and getStudy.
   */
  protected
  Study                         study                          = null;

  /**
   * Created by the first addPropertyChangeListener call. While it is null, fireMoietyChange and
   * fireResidueChange send nothing.
   */
  protected
  SwingPropertyChangeSupport    changeManager                  = null;

  /**
   * One instance is shared by every editor. It holds no state, so it can sit in many action maps
   * at once.
   */
  protected
  static final 
  Action                        DISABLED_ACTION                = new DisabledAction();


  /**
     Default constructor allocates the JFormattedText field to be used.
     
     @param parentSpinner    JSpinner, the parent of this editor.
   */

  public
  AbstractMoietyEditor
  (
    JSpinner     parentSpinner
  )

  {
    // A null field tells the two-argument constructor to allocate its own JFormattedTextField.
    this(parentSpinner, (JFormattedTextField) null);
  }

  /**
     Constructor that uses an already-allocated JFormattedTextField
     
     @param parentSpinner    JSpinner, the parent of this editor.
     @param userTextField    JFormattedField, the text field used.
   */

  public
  AbstractMoietyEditor
  (
    JSpinner              parentSpinner,
    JFormattedTextField   userTextField
  )

  {
    // Starts with no layout. setLayout(this) below installs this panel as its own layout manager
    // once the field is added.
    super(null);
    parent = parentSpinner;

    if (null == userTextField)
      textField = new JFormattedTextField();
    else
      textField = userTextField;

    // parentSpinner must not be null, since it is used here. The field starts out showing the
    // spinner's current value.
    textField.setValue(parent.getValue());

    // propertyChange uses this listener to push committed field values back to the spinner.
    textField.addPropertyChangeListener(this);
    textField.setEditable(true);
    add(textField);
    // The panel holds exactly one child, the field, which the layout methods below size as
    // component 0.
    setLayout(this);

    ActionMap textFieldMap = textField.getActionMap();
    if (null != textFieldMap)
    {
      // Up/down arrow bindings on the field now do nothing, because DisabledAction reports itself
      // disabled and ignores actionPerformed.
      textFieldMap.put("increment", DISABLED_ACTION);
      textFieldMap.put("decrement", DISABLED_ACTION);
    }
  }


  /**
     Remove the listeners involved in this editor.
     
     @param spinner    JSpinner, spinner with current editor.
   */
 
   public
  void
  dismiss
  (
    JSpinner    spinner
  )

  {
    // Only the spinner's change listener is removed. The text field's property listener stays
    // registered.
    spinner.removeChangeListener(this);
  }


  /**
     Return the parent spinner for this editor
     
     @return parent    JSpinner
   */
   
   public
  JSpinner
  getSpinner
  ()
  
  {
    return parent;
  }


  /**
     Return the JFormattedTextField.
     
     @return ret    JFormattedTextField
   */
  
   public
  JFormattedTextField
  getTextField
  ()
  
  {
    return textField;
  }


  /**
     Return the Moiety Format ID type.

     @return ret     String, moiety format
   */

   abstract
  public
  String
  getIdType
  ();


  /**
     Update the moiety editor for a specific resID, or else display "unassigned".

     @param resID   long, value of resID
   */

   abstract
  protected
  void
  updateWithResID
  (
    long     resID
  );


  /**
     Update the moiety editor for a specific moietyID, or else display "unassigned".

     @param ssID     long, value of moietyID
   */

   abstract
  protected
  void
  updateWithSSID
  (
    long    ssID
  );


  /**
     The <code>ChangeListener</code> in this editor. This is used to keep 
     the spinner and the text field in sync
     
     @param ce    ChangeEvent, is responded to.
   */
 
   public
  void
  stateChanged
  (
    ChangeEvent   ce
  )

  {
    Object srcObj = ce.getSource();
    if (null == textField)  
      return;

    JFormattedTextField.AbstractFormatter   af = textField.getFormatter();
    Object valueFromTextField = textField.getValue();
    String idUnitsInLabel = getIdType();

    // All three conditions must hold, or the event is ignored. For example, a field without an
    // AbstractMoietyFormatter, or one holding a non-Number value, changes nothing.
    if (   af instanceof AbstractMoietyFormatter 
        && valueFromTextField instanceof Number
        && null != idUnitsInLabel)
    {
      AbstractMoietyFormatter frmt = (AbstractMoietyFormatter) af;

      long   idFromTextField = ((Number) valueFromTextField).longValue();
      Number value = (Number) parent.getValue();
      long   idFromParent = value.longValue();

      // The units last entered choose which display update and which event type are used. The old
      // value is always sent as -1. For a ResidueChange the id is narrowed to int.
      if (frmt.getIdUnitsEntered().equals("ResID"))
      {
        updateWithResID(idFromParent);
        fireResidueChange("newResID", -1, (int) idFromParent);
      }
      else if (frmt.getIdUnitsEntered().equals("SSID"))
      {
        updateWithSSID(idFromParent);
        fireMoietyChange("newMoietyID", -1, idFromParent);
      }

      // The field is resynced when the label units differ from the entered units or the ids
      // differ. For example, field 12 with spinner 13 sets the field to 13, which fires a "value"
      // property change back into propertyChange.
      if ((! idUnitsInLabel.equals(frmt.getIdUnitsEntered()))
           || idFromParent != idFromTextField)
      {
        textField.setValue(value);
      }
    }
  }


  /**
     The <code>PropertyChangeListener</code> in this editor. This is used 
     to follow PropertyChange events on the text field. When the text field's
     value changes, that value is pushed to the parent spinner; if the
     spinner rejects it, the previous spinner value is restored. Afterwards,
     focus is returned to the component that held it, if any.

     @param propChangeEvent    PropertyChangeEvent, is responded to.
   */
 
   public
  void
  propertyChange
  (
    PropertyChangeEvent     propChangeEvent
  )

  {
    Object source = propChangeEvent.getSource();
    String name = propChangeEvent.getPropertyName();

    // Only a ResidueJumpSpinner parent and the field's "value" property are handled here. Other
    // property names skip the push.
    if (   null != parent
        && parent instanceof ResidueJumpSpinner
        && source instanceof JFormattedTextField
        && "value".equals(name))
    {
      // The previous value is saved so a value the spinner rejects can be rolled back.
      Object lastValue = parent.getValue();

      try
      {
        parent.setValue(textField.getValue());
      }
      catch(IllegalArgumentException illegalArgument)
      {
        System.out.println("AbstractMoietyEditor.propertyChange IllegalArgumentException " + illegalArgument);
        illegalArgument.printStackTrace();
        System.out.println("   value being set is: " + textField.getValue());

        // If the restore is rejected too, the exception is swallowed and the spinner keeps
        // whatever value it holds.
        try
        {
          parent.setValue(lastValue);
        } catch (IllegalArgumentException illegalArgument2) { }
      }
    }

    // This runs for every property event from the field, not only "value". checkReturnFocus
    // forgets the component after one use, so focus goes back at most once per requestFocus.
    if (   null != parent
        && parent instanceof ResidueJumpSpinner)
      ((ResidueJumpSpinner) parent).checkReturnFocus();

  }


  /**
     Commit the edit currently being done in this editor.
     
     @throws ParseException.
   */ 
  
  public
  void
  commitEdit
  ()
  
  throws ParseException
  
  {
    // If the text cannot be parsed, a ParseException is thrown and the field's value stays
    // unchanged.
    JFormattedTextField  ftf = getTextField();
    ftf.commitEdit();   // Save updated string into value.
  }

  // LayoutManager implementation

  public
  void
  addLayoutComponent
  (
    String       name,
    Component    child
  )

  { }

  public
  void
  removeLayoutComponent
  (
    Component    child
  )
  
  { }
  
  /**
   * Total inset thickness per axis. Example: insets of 2 on every side give 4 by 4.
   */
  private
  Dimension
  insetSize
  (
    Container    container
  )
  
  {
    Insets insets = container.getInsets();
    int  width   = insets.left + insets.right;
    int  height  = insets.top + insets.bottom;
    return new Dimension(width, height);
  }

  
  /**
   * The first child's preferred size plus the insets. Example: a 60x20 field with 2-pixel insets
   * gives 64x24. With no child, only the insets count.
   */
  public
  Dimension
  preferredLayoutSize
  (
    Container    container
  )
  
  {
    Dimension  preferredSize = insetSize(container);
    
    if (0 < container.getComponentCount())
    {
      Dimension childSize = getComponent(0).getPreferredSize();
      preferredSize.width += childSize.width;
      preferredSize.height += childSize.height;
    }
    
    return preferredSize;
  }
  
  
  /**
   * Same as preferredLayoutSize but uses the child's minimum size.
   */
  public
  Dimension
  minimumLayoutSize
  (
    Container    container
  )
  
  {
    Dimension minimumSize = insetSize(container);
    
    if (0 < container.getComponentCount()) 
    {
      Dimension childSize = getComponent(0).getMinimumSize();
      minimumSize.width += childSize.width;
      minimumSize.height += childSize.height;
    }
    
    return minimumSize;
  }
  
  
  /**
   * Stretches the first child over the area inside the insets. Example: a 100x30 panel with
   * 2-pixel insets places it at (2,2), sized 96x26.
   */
  public
  void
  layoutContainer
  (
    Container    container
  )
  
  {
    if (0 < container.getComponentCount()) 
    {
      Insets  insets = container.getInsets();
      int     w = container.getWidth() - (insets.left + insets.right);
      int     h = container.getHeight() - (insets.top + insets.bottom);
      getComponent(0).setBounds(insets.left, insets.top, w, h);
    }
  }
  
  
  public
  void
  setStudy
  (
    Study     value
  )
  
  {
    study = value;
  }
  
  
  public
  Study
  getStudy
  ()
  
  {
    return study;
  }

  // A do nothing Action implementation that is used to prevent
  // JFormattedTextField from changing the value of the underling
  // model when the UP/DOWN arrow kyes are hit.
   
   static
  protected 
  class
  DisabledAction
  implements Action
  {
  
    public
    Object
    getValue
    (
      String  key 
    )

    { return null; }
    
    public
    void
    putValue
    (
      String   key, 
      Object   value 
    )
    
    { }
    
    /**
     * The enabled state stays false no matter what is passed in.
     */
    public
    void
    setEnabled
    (
      boolean  b
    )
    
    { }
    
    public
    boolean
    isEnabled
    ()
    
    { return false; }
    
    public
    void
    addPropertyChangeListener
    (
      PropertyChangeListener listener
    ) 
    { }
    
    public
    void
    removePropertyChangeListener
    (
      PropertyChangeListener listener
    )
    
    { }
    
    public 
    void
    actionPerformed
    (
      ActionEvent ae
    )
    
    { }

  }


  /**
     Fire a <code>MoietyChange</code> event to any <code>PropertyChangeListeners</code>
     that may be interested.
     
     @param  name      String, name of the event.
     @param  oldValue  long, previous value.
     @param  newValue  long, current value.
   */
   
   protected 
  void
  fireMoietyChange
  (
    String   name,
    long     oldValue,
    long     newValue
  )
  
  {
    if (changeManager != null) 
    {
      // The event source is the parent spinner, not this editor. Both values are boxed as Long.
      PropertyChangeEvent  propEvent = new MoietyChangeEvent(parent, 
                                                             name, 
                                                             new Long(oldValue), 
                                                             new Long(newValue));
      changeManager.firePropertyChange(propEvent);
    }
  }



  /**
     Fire a <code>ResidueChange</code> event. The only real difference
     between this and fireMoietyChange is that MoietyChange events identify
     unique moietyIDs, whereas ResidueChange events identify resID, which 
     may correspond to multiple moietyIDs.
     
     @param name      String, name of the event.
     @param oldValue  int, previous value.
     @param newValue  int, current value.
   */

   protected 
  void
  fireResidueChange
  (
    String   name,
    int      oldValue,
    int      newValue
  )

  {
    if (changeManager != null)
    {
      // The source is again the parent spinner. Values are boxed as Integer, unlike the Long of
      // MoietyChange events.
      PropertyChangeEvent propEvent = new ResidueChangeEvent(parent,
                                                             name,
                                                             new Integer(oldValue),
                                                             new Integer(newValue));
      changeManager.firePropertyChange(propEvent);
    }
  }


  /**
     Add a <code>PropertyChangeListener</code> to this object.
     
     @param    listener    PropertyChangeListener.
   */

   public
  synchronized 
  void
  addPropertyChangeListener
  (
    PropertyChangeListener     listener
  )
  
  {
    // This does not call the component's own listener list. Listeners added here receive only
    // events fired through changeManager. Synchronization keeps two first callers from each
    // creating a manager.
    if (changeManager == null) 
    {
      changeManager = new SwingPropertyChangeSupport(this);
    }
    changeManager.addPropertyChangeListener(listener);
  }
  
  
  public
  synchronized 
  void
  removePropertyChangeListener
  (
    PropertyChangeListener     listener
  )
  
  {
    // Removing a listener before any has been added does nothing.
    if (changeManager != null) 
    {
      changeManager.removePropertyChangeListener(listener);
    }
  }
  
}
