/*
 * A spinner whose requestFocus moves keyboard focus into its ResidueJumpEditor's text field and
 * selects the text, first remembering which component held focus. A later call to checkReturnFocus
 * gives focus back to that component once. displayGroup is a free label kept with the spinner and
 * shown in toString.
 */
package gov.nih.dgarrett.nmr.graphics;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;

import javax.swing.JFormattedTextField;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;

public class ResidueJumpSpinner extends MoietyChooserSpinner implements
        ActionListener {

    protected String displayGroup = null ;
    
    public ResidueJumpSpinner() {
        super() ;
    }
    
    public ResidueJumpSpinner(SpinnerModel model) {
        super(model);
    }

    @Override
    public String toString() {
        return "ResidueJumpSpinner : w/ displayGroup: " + displayGroup ;
    }
    
    /**
     * Focus owner captured by requestFocus. It is null when none was recorded or after focus has
     * been handed back.
     */
    private Component returnFocusComponent = null ;
    @Override
    public void requestFocus() {
        // Cleared first so that an owner left over from an earlier call is never restored.
        returnFocusComponent = null ;
        // The editor must be a ResidueJumpEditor, or this cast throws ClassCastException.
        ResidueJumpEditor editor = (ResidueJumpEditor) getEditor() ; 
        if (null==editor) { return ; }
      
        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager() ;
        if (null!=focusManager) {
            returnFocusComponent = focusManager.getFocusOwner() ;
        }
        
        final JFormattedTextField textField = editor.getTextField() ;
        if (null==textField) { return; }
        
        textField.requestFocus() ;
        
        SwingUtilities.invokeLater(new Runnable() { @Override 
            public void run() { // select the text after a short delay, once focus has moved
                try {
                    Thread.sleep(10) ;
                } catch (InterruptedException ie) {
                    // not handling this
                }
                textField.selectAll() ;
        }}) ;
    
    }
    
    
    public void checkReturnFocus() {
        if (null!=returnFocusComponent) {
            returnFocusComponent.requestFocus() ;
            // Cleared after use so that focus is returned only once per requestFocus.
            returnFocusComponent = null ;
        }    
    }
    
    public void setDisplayGroup(String value) {
        displayGroup = value ;
    }
    public String getDisplayGroup() { 
        return displayGroup ;
    }
    
    
}
