package gov.nih.dgarrett.nmr.graphics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;

/**
   <code>JSpinner</code> -like class for selecting a moiety in an
   amino acid sequence.
   
   <p>
   The display format is controlled by the <code>Spinner</code>'s 
   editor. When an <code>AbstractMoietyEditor</code> is set as the editor,
   it is automatically registered as a <code>ChangeListener</code> of this spinner.
   </p>

 */

 public class MoietyChooserSpinner
 extends JSpinner
 implements ActionListener
 {


  /**
     Constructor that allocates the <code>SpinnerModel</code>
     and the spinner.
   */
   
   public
  MoietyChooserSpinner
  ()

  {
    super();
  }


  /**
     Constructor using the given model.
   */
   
   public
  MoietyChooserSpinner
  (
    SpinnerModel     model
  )

  {
    super(model);
  }


  /**
     Return the string description of this spinner
   */

   public
  String
  toString
  ()

  {
    return "MoietyChooserSpinner";
  }

  
  /**
     Set the text that is input into the spinner
     in a way meant to mimic user input. This does 
     not occur immediately, but is queued on the 
     event dispatch thread.
     
     @param text    String, default text in spinner.
   */
   
   public
  void
  setInputText
  (
    String   text
  )
  
  {
    // Deferred by default, so the value is applied on the event thread after pending events.
    setInputText(text, true);
  }
  
  
  /**
     User input to set the text that is input into the spinner
     in a way meant to mimic user input. If requested, this does 
     not occur immediately, but is queued on the event 
     dispatch thread.
     
     @param text              String, default text in spinner.
     @param doInvokeLater     boolean, execute this later
   */

   public
  void
  setInputText
  (
    String     text,
    boolean    doInvokeLater
  )

  {
    JComponent       editor = getEditor();
    if (   null == editor
        || !(editor instanceof AbstractMoietyEditor))
      return;

    JFormattedTextField    ftf = ((AbstractMoietyEditor) editor).getTextField();
    if (null == ftf)
      return;

    JFormattedTextField.AbstractFormatter    frm = ftf.getFormatter();
    if (null == frm)
      return;

    Object   value = null;

    try
    {
      // The editor's own formatter parses the text. Unparsable text, or a null result, leaves the
      // spinner untouched.
      value = frm.stringToValue(text);
    }
    catch (ParseException px) {}

    if (null == value)
      return;

    if (doInvokeLater)
    {
      // A final copy is needed so the anonymous Runnable can read it.
      final Object newValue = value;

      SwingUtilities.invokeLater(new Runnable() 
      {
        public void run() 
        {
          try
          {
            // The 10 ms pause runs on the event thread before the value is applied.
            Thread.sleep(10);
          } catch (InterruptedException iex) {}
          setValue(newValue);
        }
      });
    }
    else
      setValue(value);
  }



   public
  void
  setEditor
  (
    JComponent    value
  )

  {
    JComponent     oldEditor = getEditor();
    // A null editor or the current editor is ignored, so the change listener is not added twice.
    if (   null == value
        || value.equals(oldEditor))
      return;

    super.setEditor(value);

    // Unset the oldEditor and it's listeners.
    if (oldEditor instanceof AbstractMoietyEditor)
    {
      ((AbstractMoietyEditor) oldEditor).dismiss(this);
    }

    if (value instanceof AbstractMoietyEditor)
    {
      AbstractMoietyEditor     editor = (AbstractMoietyEditor) value;
      // From here on, the editor's stateChanged receives every model change, while its
      // propertyChange pushes field edits back.
      addChangeListener(editor);
    }
  }
  
  /**
     Behavior not yet defined.

     @param    ae    ActionEvent, to be responded to.
   */
   
   public
  void
  actionPerformed
  (
    ActionEvent    ae
  )
  
  { }

}
