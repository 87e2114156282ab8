/*
 * Lets a JOptionPane hosted in a window act without modality by listening both to the window and
 * to the pane's value property. When the user picks an option, propertyChange checks the property
 * panel through errorsFound. If there are errors the user wants to fix, it rebuilds the pane and
 * window with the same options and close operation and shows them again; otherwise it fires that
 * option's Action with the panel as source. windowClosing runs a similar error check before
 * closing per the window's default close operation, and windowClosed fires the chosen option's
 * Action. Every event handler takes its window, pane and panel from the WindowMaker and returns at
 * once when none is set.
 */
package gov.nih.dgarrett.jecand.graphics.event;

import gov.nih.dgarrett.jecand.graphics.actions.WindowMaker;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/** A class to wrap actions from JOptionPane inside a dialog, such that the
 *  dialog is not modal.
 */
public class NonModalWindowListener
    extends WindowAdapter
    implements PropertyChangeListener, WithDebugLevel {
    
    /**
     * Supplies the window, option pane, property panel, options and per-key actions; while it is
     * null, every handler does nothing.
     */
    protected WindowMaker windowMaker = null;
    /**
     * Ensures the pane's initial value is selected only the first time the window gains focus.
     */
    protected boolean gotFocus = false;
    protected int debugLevel = 0;
    
    
    /**
     * A window that is neither a JDialog nor a JFrame keeps closeOperation at 0, which equals
     * DO_NOTHING_ON_CLOSE, so nothing happens to it.
     */
    protected void closeWindow() {
        if ( null==windowMaker ) return;
        Window window  = windowMaker.getWindow();
        int closeOperation = 0;
        if ( window instanceof JDialog )
            closeOperation = ((JDialog)window).getDefaultCloseOperation();
        else if ( window instanceof JFrame )
            closeOperation = ((JFrame)window).getDefaultCloseOperation();
        switch ( closeOperation ) {
            case JFrame.EXIT_ON_CLOSE:
                break;
            case JFrame.DISPOSE_ON_CLOSE:
                // Hides the window before disposing of it.
                window.setVisible(false);
                window.dispose();
                break;
            case JFrame.HIDE_ON_CLOSE:
                window.setVisible(false);
                break;
            case JFrame.DO_NOTHING_ON_CLOSE:
                break;
        }
    }
    
    @Override
    public void windowClosing(WindowEvent we) {
        if ( null==windowMaker ) return;
        Window window  = windowMaker.getWindow();
        JOptionPane optionPane = windowMaker.getOptionPane();
        
        // Without a pane, event or window there is nothing to check, so the window is closed
        // straight away.
        if ( null==optionPane || null==we || null==window ) {
            closeWindow();
            return;
        }
        Object val = optionPane.getValue();
        // A null or UNINITIALIZED_VALUE means no option was chosen, so the window closes without
        // any error check.
        if (null != val && !JOptionPane.UNINITIALIZED_VALUE.equals(val)) {
            PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
            String actionKey = val.toString();
            // Errors are checked only for action keys the window maker marks for checking.
            if (windowMaker.isCheckForErrors(actionKey)) {
                // first, check if errors exist
                if (null != propertyPanel) {
                    if (propertyPanel.errorInUserValues()) {
                        String [] errorOptions = null;
                        // The "Ignore Errors" choice is offered only when the panel says its
                        // errors may be ignored.
                        if (propertyPanel.isErrorIgnorable()) {
                            String [] s = {"Fix Errors", "Ignore Errors"};
                            errorOptions = s;
                        } else {
                            String [] s = {"Fix Errors"};
                            errorOptions = s;
                        }
                        int result = propertyPanel.showErrorPanel(we.getSource(), windowMaker.getErrorTitle(), errorOptions, "Fix Errors");
                        // Index 0 is "Fix Errors", the first entry, so the window stays open; any
                        // other result, such as 1 for "Ignore Errors", falls through to
                        // closeWindow.
                        if (0 == result) { // "Fix Errors"
                            return;
                        }
                    }
                }
            }
            closeWindow();
        } else {
            closeWindow();
            return;
        }
        
    }
    
    
    @Override
    public void windowClosed(WindowEvent we) {
        if ( null==windowMaker ) return;
        Window window  = windowMaker.getWindow();
        JOptionPane optionPane = windowMaker.getOptionPane();
        
        if ( null==optionPane || null==we || null==window ) return;
        Object val = optionPane.getValue();
        if (null != val && !JOptionPane.UNINITIALIZED_VALUE.equals(val)) {
            String actionKey = val.toString();
            Action action = windowMaker.getOptionActions( actionKey );
            PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
            if (null != action) {
                // Fire off an action event
                ActionEvent evt =
                    new ActionEvent(propertyPanel,
                                    ActionEvent.ACTION_PERFORMED,
                                    actionKey);
                action.actionPerformed(evt);
            }
        }
        
    }
    
    @Override
    public void windowGainedFocus(WindowEvent we) {
        if ( null==windowMaker ) return;
        JOptionPane optionPane = windowMaker.getOptionPane();
        if (!gotFocus && null != optionPane) {
            // Selects the pane's initial value on the first focus only, guarded by gotFocus for
            // the life of this listener.
            optionPane.selectInitialValue();
            gotFocus = true;
        }
    }
    
    
    public void setWindowMaker(WindowMaker value) {
        windowMaker = value;
    }
    public WindowMaker getWindowMaker() { return windowMaker; }
    
    @Override
    public int getDebugLevel() { return debugLevel; }
    @Override
    public void setDebugLevel(int value) { debugLevel = value; }
    
    /**
     * Returns true only when the key is marked for checking, the panel reports errors and the user
     * picks "Fix Errors" (index 0); unlike windowClosing, the error panel is given the option pane
     * as its parent.
     */
    protected boolean errorsFound(String actionKey) {
        if ( null==windowMaker ) return false;
        Window window  = windowMaker.getWindow();
        JOptionPane optionPane = windowMaker.getOptionPane();
        PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
        
        // first, return false if no errors will be blocking
        if ( null==actionKey || null==propertyPanel ||
            null==optionPane || null==window ) return false;
        boolean findErrors = windowMaker.isCheckForErrors( actionKey );
        
        // if not checking for errors, get out
        if ( !findErrors ) return false;
        
        if ( propertyPanel.errorInUserValues() ) {
            // We have errors.  First, determine the optional
            // choices and display them to the user.
            String [] errorOptions = null;
            if (propertyPanel.isErrorIgnorable()) {
                String [] s = {"Fix Errors", "Ignore Errors"};
                errorOptions = s;
            } else {
                String [] s = {"Fix Errors"};
                errorOptions = s;
            }
            
            // Now show the errors
            int result = propertyPanel.showErrorPanel(optionPane, windowMaker.getErrorTitle(), errorOptions, "Fix Errors");
            if (0 == result) { // "Fix Errors"
                return true;
            }
        }
        return false;
    }
    
    
    /** Listener for all valuePropery changes.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        evt.getPropertyName();
        Object source = evt.getSource();
        
        // if no windowMaker, get out
        if ( null==windowMaker ) {
            return;
        }
        Window window           = windowMaker.getWindow();
        JOptionPane optionPane  = windowMaker.getOptionPane();
        PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
        
        // Only react when an option pane's value changes and the
        // window maker's option pane shows the property panel.
        if ( null!=source && source instanceof JOptionPane &&
             JOptionPane.VALUE_PROPERTY.equals(evt.getPropertyName()) ) {
            
            Object obj = optionPane.getMessage();
            // Compared by identity, so only the pane that is actually showing this property panel
            // is handled.
            if (null != obj && obj == propertyPanel ) {
                
                obj = optionPane.getValue();
                // A null value means no choice yet, so nothing is done.
                if ( null==obj ) return;
                String actionKey = obj.toString();
                
                if ( errorsFound(actionKey) && null != window ) {
                    // Re-create the option pane with the same options and
                    // a new window, then show it again.
                    
                    String windowClassName  = ObjectFactory.className(window);
                    String [] options       = null;
                    if ( null != optionPane )
                        options = windowMaker.getOptions();
                    optionPane              = windowMaker.createOptionPane( options );
                    Object windowOwner      = window.getParent();
                    
                    // The old window's close operation is read before the window is replaced and
                    // then copied onto the new one.
                    int closeOperation      = 0;
                    if ( window instanceof JDialog )
                        closeOperation = ((JDialog)window).getDefaultCloseOperation();
                    else if ( window instanceof JFrame )
                        closeOperation = ((JFrame)window).getDefaultCloseOperation();
                    
                    window          = windowMaker.createWindow(windowOwner, windowClassName);
                    if ( window instanceof JDialog )
                        ((JDialog)window).setDefaultCloseOperation(closeOperation);
                    else if ( window instanceof JFrame )
                        ((JFrame)window).setDefaultCloseOperation(closeOperation);
                    
                    
                    windowMaker.showWindow();
                    
                } else {
                    // No errors, get the action for the key, and fire off an action
                    Action action = windowMaker.getOptionActions( actionKey );
                    if ( null != action ) {
                        // Fire off an action event
                        ActionEvent evt2 =
                            new ActionEvent(propertyPanel,
                                            ActionEvent.ACTION_PERFORMED,
                                            actionKey);
                        action.actionPerformed(evt2);
                    }
                }
            }
        }
    }
}
