package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.NameValueLabel;
import gov.nih.dgarrett.jecand.graphics.SpinnerEditorLabel;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.Linear1ToMany;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.WithProjectName;
import gov.nih.dgarrett.nmr.assignment.Shift;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
   <code>JSpinner</code> -like class for selecting a ppm
   frequency.

 */

 public class FrequencySliceSpinner
 extends JSpinner
 implements ActionListener,
            WithProjectName
 {

  /**
     The string used to associate this spinner with other
     JComponents that refer to the same thing.  
     
     <ol>
     <li>tableAxis.</li>
     </ol>
    
     If null, this denotes this moiety chooser does not have a counterpart. 
     If not-null, it denotes that this moiety is associated graphically 
     with another component.
     
     <em>Note: This value is a display group, not to be confused with
     the spin-label display groups (like "0", "1", "2").</em>
   */
   
   protected 
  String              displayGroup                        = null;

 /**
    Component to return focus to after it sees the focus returned to it from the
    spinner programatically.
  */

   private
  Component           returnFocusComponent                = null;

  /**
     Name of project, used only for association by graphics objects.
   */

  protected
  String            projectName           = null;



  /**
     Constructor that allocates the <code>SpinnerModel</code>
     and the spinner.
   */
   
   public
  FrequencySliceSpinner
  ()

  {
    super();
  }
  

  /**
     Constructor using the given model.
   */
   
   public
  FrequencySliceSpinner
  (
    SpinnerModel    model
  )

  {
    super(model);
  }


  /**
     Return the string description of this field
   */ 
   
   public
  String
  toString
  ()
  
  {
    return "FrequencySliceSpinner : w/ displayGroup: " + displayGroup;
  }



  /**
     Return the formatter used by this spinner.

     @return frmtr    FrequencySliceFormatter of the editor's text field, or null
   */

   public
  FrequencySliceFormatter
  getFormatter
  ()

  {
    // Assumes the editor is a FrequencySliceEditor. The cast fails for any other editor, including
    // the JSpinner default.
    FrequencySliceEditor        editor = (FrequencySliceEditor) getEditor();
    JFormattedTextField         textField = editor.getTextField();
    if (null == textField)
      return null;

    JFormattedTextField.AbstractFormatter    absFormatter = textField.getFormatter();
    if (   null != absFormatter
        && absFormatter instanceof FrequencySliceFormatter)
      return (FrequencySliceFormatter) absFormatter;
    else
      return null;
  }



  /**
     Set the model's stepSize, based on the formatters step size.
   */

   public
  void
  setModelStepSize
  ()

  {
    // The step size changes only when every input below is present. Otherwise the model keeps its
    // current step.
    SpinnerModel             model = getModel();
    FrequencySliceFormatter  form = getFormatter();

    if (   null == model
        || !(model instanceof SpinnerNumberModel)
        || null == form)
      return;

    RefParams     ref = form.getRefParams();
    int           axisID = form.getAxisID();

    // An axis ID of -99 is skipped, the same as a missing RefParams.
    if (   null == ref
        || -99 == axisID)
      return;

    AbstractConvert  data2User = ref.getData2User(axisID);
    if (   null == data2User
        || !(data2User instanceof Linear1ToMany))
      return;

    double  sw = ((Linear1ToMany) data2User).getRangeWidth();
    double  numPoints = ref.getRefRange(axisID);

    // A zero point count is skipped so the division below never divides by zero.
    if (0.0 == numPoints)  
      return;

    // The step is the range width spread over the point count. Example: 12.0 over 1024 points
    // gives 0.01171875 per step.
    Double stepSize = new Double(sw / numPoints);

    ((SpinnerNumberModel) model).setStepSize(stepSize);
  }



  /**
     Set the state-change editor for this spinner.
     This automatically sets up the listeners for the controlling
     items.
   */
   
   public
  void
  setEditor
  (
    JComponent    value
  )

  {
    // A null editor or the current editor is ignored, so listeners are not registered twice.
    JComponent     oldEditor = getEditor();
    if (   null == value
        || value.equals(oldEditor))
      return;

    // Must run first, because setModelStepSize below reads the formatter through getEditor().
    super.setEditor(value);

    // Unset the oldEditor and it's listeners.
    if (oldEditor instanceof FrequencySliceEditor)
    {
      ((FrequencySliceEditor) oldEditor).dismiss(this);
    }

    if (value instanceof FrequencySliceEditor)
    {
      FrequencySliceEditor     editor = (FrequencySliceEditor) value;
      // From here on, the editor's stateChanged keeps its field in step with the model.
      addChangeListener(editor);

      // This step size updates the spinner increment to match the frequency
      // step size. This is not a function of the editor, so it is done here.
      
      setModelStepSize();

      FrequencySliceFormatter    formatter = (FrequencySliceFormatter) editor.getTextField().getFormatter();
    }
  }
  
  
  /**
     Get focus, transfering as much data as possible between the spinner
     and the editor.
   */
  
   public
  void
  requestFocus
  ()

  {
    // Cleared first so an early return cannot leave an older component to receive focus later.
    returnFocusComponent = null;

    JComponent                   editorComp = getEditor();
    if (   null != editorComp
        && !(editorComp instanceof FrequencySliceEditor))
    {
      super.requestFocus();
      return;
    }

    FrequencySliceEditor         editor = (FrequencySliceEditor) editorComp;
    if (null == editor)  
      return;

    // Record where the focus was when focus first came in.  Note that this can only be
    // called when this object calls it, so this isn't a listener.  This method will be
    // called by another object trying to get to this object.  This object must return
    // it's focus to the other object if this method was called.
    // 
    // On the other hand, if this object tries to call this method on another object, this
    // method will not have been called.

    KeyboardFocusManager    focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    // getFocusOwner can return null. checkReturnFocus then has nothing to return focus to.
    if (null != focusManager)
      returnFocusComponent = focusManager.getFocusOwner();

    JFormattedTextField      textField = editor.getTextField();
    if (null == textField)
      return;

    // Get focus and set the selection.  Do this later to prevent screweyness.

    textField.requestFocus();

    // Selection is queued on the event thread, after a 10 ms pause, so it lands after the focus
    // change has been processed.
    SwingUtilities.invokeLater(new Runnable() 
    {
      public void run() 
      {
        try
        {
          Thread.sleep(10);
        } catch (InterruptedException iex) {}
        textField.selectAll();
      }
    });
  }
  
  
  /**
     Return focus to the component that held it when focus was last
     requested on this spinner, if one was recorded, and then forget it.
   */

   public
  void
  checkReturnFocus
  ()

  {
    // One-shot: the component is cleared after use, so later calls do nothing until requestFocus
    // records another.
    if (null != returnFocusComponent)
    {
      returnFocusComponent.requestFocus();
      returnFocusComponent = null;
    }
  }
  

  /**
     Sets the display group of this spinner.

     @param value    String, the display group
   */
   
   public
  void
  setDisplayGroup
  (
    String    value
  )

  {
    displayGroup = value;
  }


  /**
     Gets the display group of this spinner.
     
     @return ret    String, value of displayGroup
   */
   
   public
  String
  getDisplayGroup
  ()
  
  {
    return displayGroup;
  }



  /**
     Set the name of the project that owns this object.
     
     @param value     String, the new project name. 
   */

   public
  void
  setProjectName
  (
    String       value
  )

  {
    projectName = value;
  }


  /**
     Return the name of the project that owns this object.
     
     @return ret     String, the project name. 
   */

   public
  String
  getProjectName
  ()

  {
    return projectName;
  }


  /**
     Respond to a selection in a combo box: an editor label switches
     this spinner's editor, a shift label sets the spinner to its ppm.

     @param    ae    ActionEvent, to be responded to.
   */

   public
  void
  actionPerformed
  (
    ActionEvent    ae
  )

  {
    // Only events from a JComboBox are handled. Any other source is ignored.
    if (null == ae)  
      return;
    
    Object source = ae.getSource();
    if (! (source instanceof JComboBox))
      return;
    
    Object item = ((JComboBox) source).getSelectedItem();

    // Choosing an editor label swaps the spinner's display. setEditor ignores the current editor.
    if (item instanceof SpinnerEditorLabel)
    {
      JComponent       editor = ((SpinnerEditorLabel) item).getEditor();
      if (null == editor)
        return;

      setEditor(editor);
      return;
    }

    if (item instanceof NameValueLabel)
    {
      Object           value = ((NameValueLabel) item).getValue();

      // Only a Shift value moves the spinner. Any other item type is ignored.
      if (   null == value
          || !(value instanceof Shift))
        return;

      double   ppm = ((Shift) value).getPpm();

      // The ppm is set as a Double. The installed editor's stateChanged then refreshes its field
      // and action.
      setValue(new Double(ppm));
      return;
    }      
  }
}
