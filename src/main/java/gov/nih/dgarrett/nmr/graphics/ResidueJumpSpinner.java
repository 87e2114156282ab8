package gov.nih.dgarrett.nmr.graphics;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;

import javax.swing.JFormattedTextField;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;

/**
   <code>JSpinner</code> -like class for selecting a moiety in an
   amino acid sequence, with a display group and the ability to
   return focus to the component that held it before.

 */

 public class ResidueJumpSpinner
 extends MoietyChooserSpinner
 implements ActionListener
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
     Constructor that allocates the <code>SpinnerModel</code>
     and the spinner.
   */
   
   public
  ResidueJumpSpinner
  ()

  {
    super();
  }
  

  /**
     Constructor using the given model.
   */
   
   public
  ResidueJumpSpinner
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
    // With no display group this reads "displayGroup: null".
    return "ResidueJumpSpinner : w/ displayGroup: " + displayGroup;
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

    // Any other editor gets the default focus handling.
    if (null != getEditor() && !(getEditor() instanceof ResidueJumpEditor))
    {
      super.requestFocus();
      return;
    }
    ResidueJumpEditor    editor = (ResidueJumpEditor) getEditor();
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

    JFormattedTextField        textField = editor.getTextField();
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
    // AbstractMoietyEditor.propertyChange calls this after each field event. It is one-shot, since
    // the component is cleared after use.
    if (null != returnFocusComponent)
    {
      returnFocusComponent.requestFocus();
      returnFocusComponent = null;
    }
  }
  
  
  /**
     Sets the display group of this spinner.

     @param value    new value of displayGroup
   */
   
   public
  void
  setDisplayGroup
  (
    String     value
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
}
