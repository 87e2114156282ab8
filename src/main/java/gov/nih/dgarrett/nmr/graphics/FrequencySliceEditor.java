package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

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

/**
   <code>JSpinner.SpinnerEditor.NumberEditor</code> -like class for selecting 
   a ppm frequency.

   <code>JFormattedTextField</code> -containing spinner editor used with
   an <code>FrequencySliceSpinner</code>. This class basically just created
   a control panel to handle non-arrow key user input.

   <p>
   Subclass this to create spinner editors for different data types.
   
   </p>
 */

 public class FrequencySliceEditor
 extends JPanel
 implements AxisConstants, ChangeListener, PropertyChangeListener, LayoutManager
 {

  /**
     Editor's parent spinner
   */

   protected
  JSpinner                   spinner                       = null;


  /**
     Action to be performed when a state change occurs.
   */

   protected
  Action                     stateChangedAction            = null;
  
  
  /**
     The formatted text field used to display/modify values in the parent spinner.
   */

   protected
  JFormattedTextField        textField                     = null;


  /**
     Name of project, used only for association by graphics objects.
   */

   protected
  String                     projectName          = null;


  /**
   * A single stateless instance shared by every editor and installed into each field's action map.
   */
  private
  static
  final
  Action                     DISABLED_ACTION                     = new DisabledAction();


  /**
     Default constructor; the spinner and text field are set later.
   */

   public
  FrequencySliceEditor()
  
  {
    // No layout yet. setTextField installs this panel as its layout manager when a field arrives.
    super(null);      // Don't set the layout
  }


  /**
     Constructor that uses an already-allocated JFormattedTextField.

     @param parentSpinner   Parent JSpinner.
     @param userTextField   JFormattedTextField used.
   */

   public
  FrequencySliceEditor
  (
    JSpinner              parentSpinner,
    JFormattedTextField   userTextField
  )

  {
    super(null);      // Don't set the layout
    // The spinner is set first so that setTextField can copy the spinner's value into the new
    // field.
    setSpinner(parentSpinner);
    setTextField(userTextField);
  }
  
  

  /**
     Return the string description of this Editor.
     
     @return desc   String, description.
   */
 
   public
  String
  toString
  ()

  {
    // With no project name this reads "FrequencySliceEditor : null".
    return "FrequencySliceEditor : " + projectName;
  }
  
  
  /**
     Remove this editor from the parent spinner.
     
     @param spinner   JSpinner, spinner to remove this from.
   */
  
   public
  void
  dismiss
  (
    JSpinner   spinner
  )

  {
    // Only the spinner's change listener is removed. The field's property listener stays
    // registered.
    spinner.removeChangeListener(this);
  }

  
  /**
     Return the parent spinner for this editor
     
     @return spinner   JSpinner
   */
   
   public
  JSpinner
  getSpinner
  ()
  
  {
    return spinner;
  }
  
  
  /**
     Set the spinner for this editor
     
     @param value   JSpinner, new parent spinner.
   */
   
   public
  void
  setSpinner
  (
    JSpinner     value
  )
  
  {
    // Either order of setSpinner and setTextField ends with the field showing the spinner's value.
    // This line covers the field-first order.
    spinner = value;
    
    if (   null != textField
        && null != spinner)
      textField.setValue(spinner.getValue());
  }



  /**
     Return the JFormattedTextField that is used to display the
     Double value representing ppm resonance frequency of this Editor.
     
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
     Set the <code>JFormattedTextField</code> that is used to display the
     Double value representing ppm resonance frequency of this Editor.
     
     @param value  JFormattedTextField
   */

   public
  void
  setTextField
  (
    JFormattedTextField        value
  )

  {
    // The previous field is taken off the panel first, so the panel never holds more than one
    // child. The layout methods rely on that child being component 0.
    if (null != textField)
    {
      textField.removePropertyChangeListener(this);
      remove(textField);
    }

    textField = value;
    // A null field leaves the panel empty. Layout and action-map setup are then skipped.
    if (null == textField)
      return;
      
    if (null != spinner)
      textField.setValue(spinner.getValue());

    textField.addPropertyChangeListener(this);
    textField.setEditable(true);
    add(textField);
    setLayout(this);

    // This is disabled because it is handled internally here.

    ActionMap textFieldMap = textField.getActionMap();
    if (null != textFieldMap)
    {
      textFieldMap.put("increment", DISABLED_ACTION);
      textFieldMap.put("decrement", DISABLED_ACTION);
    }
  }



  /**
     The <code>ChangeListener</code> in this editor. This is used to keep 
     the spinner and the text field in sync by fielding spinner ChangeEvents.

     This does not do anything with the values directly, just updates the text
     on the text field.
     
     @param ce    ChangeEvent, is responded to.
   */
 
   public
  void
  stateChanged
  (
    ChangeEvent   ce
  )

  {
    // Nothing is updated until both the spinner and the field are set.
    if (   null == textField
        || null == spinner)
      return;

    // Update the field message themsevles, then
    // call (if requested) for a call to the action.
    
    Number  value = (Number) spinner.getValue();
    Double  ppmValue = null;            
    // The field first shows the raw spinner number. For Integer or Long models it is replaced
    // below with the converted ppm.
    textField.setValue(value);
        
    // A Double is used as is and a Float is widened. Any other Number type leaves ppmValue null.
    if (value instanceof Double)
    {
      ppmValue = (Double) value;
    }
    
    else if (value instanceof Float)
    {
      ppmValue = new Double(((Float) value).doubleValue());
    }
    
    // In this case, we convert the integer to PPM 
    // using the reference parameters.

    else if (   value instanceof Integer
             || value instanceof Long
            )
    {
      // Integer and Long models need a FrequencySliceFormatter on the field, or this cast fails.
      // The ppm comes from the formatter, not from value.
      FrequencySliceFormatter  form = (FrequencySliceFormatter) textField.getFormatter();
      ppmValue = new Double(form.getPPMValue());
      textField.setValue(ppmValue);
    }
        
    if (null != stateChangedAction)
    {
      // The ppm Double is passed as the event source, with the action command "PPM".
      ActionEvent actionEvent = new ActionEvent(ppmValue, ActionEvent.ACTION_PERFORMED, "PPM");
      stateChangedAction.actionPerformed(actionEvent);
    }        
  }


  /**
     The <code>PropertyChangeListener</code> in this editor. This is used 
     to follow PropertyChange events on the text field. 
   
     This method is used to take action related to the value property. That is,
     when the value of the controlling textField is changed, this will update the
     actual spinner model, which will in turn result in an event calling the <code>stateChanged()</code>
     method, which will update the actual ppm action.
     
     @param  propChangeEvent   event to be responded to.
   */
 
   public
  void
  propertyChange
  (
    PropertyChangeEvent    propChangeEvent
  )

  {
    // Events are ignored until both the spinner and the field are set.
    if (   null == spinner
        || null == textField)
      return;
      
    Object source = propChangeEvent.getSource();
    String name = propChangeEvent.getPropertyName();

    // Only a FrequencySliceSpinner and the field's "value" property are handled. Accepting the
    // value fires stateChanged on this editor.
    if (   null != spinner
        && spinner instanceof FrequencySliceSpinner
        && source instanceof JFormattedTextField
        && "value".equals(name))
    {
      // Push the text field's value to the spinner, restoring the
      // previous value if the spinner rejects it.

      Object lastValue = spinner.getValue();

      try
      {
        spinner.setValue(textField.getValue());
      }
      catch(IllegalArgumentException illegalArgument)
      {
        try
        {
          // If the restore is rejected too, the exception is swallowed and the spinner keeps its
          // current value.
          spinner.setValue(lastValue);
        } catch (IllegalArgumentException illegalArgument2) { }
        // The spinner did not change, so no event restores the field; show its value again.
        textField.setValue(spinner.getValue());
      }

      // This checks to see if focus needs to be returned to
      // other component and does it if it will.

      ((FrequencySliceSpinner) spinner).checkReturnFocus();
    }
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
    // With no field there is nothing to commit, so no exception is thrown.
    if (null != textField)
      textField.commitEdit();   // Save updated string into value.
  }


  // LayoutManager implementation.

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
   * Total inset thickness per axis. Example: insets of 3 on every side give 6 by 6.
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
   * The first child's preferred size plus the insets. Example: an 80x20 field with 3-pixel insets
   * gives 86x26.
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
   * Stretches the field over the area inside the insets. Example: a 120x30 panel with 3-pixel
   * insets gives 114x24 at (3,3).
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
  
  

  /**
   * stateChanged calls this action after every spinner change. Null turns that call off.
   */
  public
  void
  setStateChangedAction
  (
    Action        value
  )
  
  {
    stateChangedAction = value;
  }
  
  
  
  public
  Action
  getStateChangedAction
  ()
  
  {
    return stateChangedAction;
  }
  
  
  public
  void
  setProjectName
  (
    String     value
  )
  
  {
    projectName = value;
  }
  
  
  public
  String
  getProjectName
  ()
  
  {
    return projectName;
  }
  

 // A do nothing Action implementation that is used to prevent
 // JFormattedTextField from changing the value of the underling
 // model when the UP/DOWN arrow keys are hit. This is disabled 
 // because the spinner component handles that.
   
  private
  static 
  class
  DisabledAction
  implements Action
  {
  
    public
    Object
    getValue
    (
      String     key 
    )

    { return null; }
    
    
    
    public
    void
    putValue
    (
      String     key, 
      Object     value 
    )
    
    { }
    
    
    
    public
    void
    setEnabled
    (
      boolean    b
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
      PropertyChangeListener    listener
    ) 
    { }
    
    
    
    public
    void
    removePropertyChangeListener
    (
      PropertyChangeListener    listener
    )
    
    { }
    
    
    
    public 
    void
    actionPerformed
    (
      ActionEvent    ae
    )
    
    { }
  }

}
