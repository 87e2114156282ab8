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
import javax.swing.WindowConstants;

/**
 * Handles a non-modal option-pane window built by a WindowMaker. It checks the property panel for
 * errors when an option is chosen, closes the window according to its default close operation, and
 * runs the action registered for the chosen option.
 */
public class NonModalWindowListener 
		extends WindowAdapter
		implements PropertyChangeListener, WithDebugLevel {
	
	protected WindowMaker  windowMaker = null;
	
	protected boolean gotFocus = false;
	
	protected int debugLevel = 0;

	//--------------------------------
	protected void closeWindow() {
		if(null == windowMaker) { return; }
		Window window = windowMaker.getWindow();
		
		int closeOperation = WindowConstants.DO_NOTHING_ON_CLOSE;
		if(window instanceof JDialog) {
			closeOperation = ((JDialog) window).getDefaultCloseOperation();
		} else if(window instanceof JFrame) {
			closeOperation = ((JFrame) window).getDefaultCloseOperation();
		} // end if(close operations)
		switch(closeOperation) {
		case WindowConstants.DO_NOTHING_ON_CLOSE:
			break;
		case WindowConstants.HIDE_ON_CLOSE:
			window.setVisible(false);
			break;
		case WindowConstants.DISPOSE_ON_CLOSE:
			window.setVisible(false);
			window.dispose();
			break;
		} // end switch(closeOperation)
	} // end closeWindow()
	//--------------------------------
	// show a new modal dialog box to check if panel is OK
	//--------------------------------
	 /**
	  * Processing for when a dialog is closing. 
	  * Should check if there are property errors impeding
	  * completion.
	  * 
	  *  @param we the window closing event.  The source of that event is
	  *  the window to be closed.  That window closes depending on
	  *  the default close operation.
	  */
	public void windowClosing(WindowEvent we) {

		if(null == windowMaker) { return; }
		Window window = windowMaker.getWindow();
		JOptionPane optionPane = windowMaker.getOptionPane();
		
		// Without an option pane or window there is nothing to validate, so the window simply
		// closes.
		if( (null == optionPane) || (null == we) || (null == window) ) {
			closeWindow();
			return;
		} // end if(got a failure condition) 
		
		Object selection = optionPane.getValue();
	 	System.out.println("   selection is a:    " + ObjectFactory.className(selection));
	 	System.out.println("   selection:         " + selection);
		//       null == selection => the user closed the
		//                  dialog using the close button
		//  JOptionPane.UNINITIALIZED_VALUE == selection
		//                  => the property panel should not be updated

		 // The user did not indicate an option to exit
		 if( (null == selection) || 
		     (JOptionPane.UNINITIALIZED_VALUE.equals(selection)) ) {
		 	closeWindow();
		 	return;
		 } // end if(user did not indicate an option)

		// Assert: The user selected an option
		 PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
		String selectionKey = selection.toString();
		// Error checking applies only to options the WindowMaker flags for it, looked up by the
		// selection's string form.
		if( windowMaker.isCheckForErrors(selectionKey) &&
		    (null != propertyPanel) &&
		    propertyPanel.errorInUserValues() ) {
			String [] errorOptions = null;
			
			if(propertyPanel.isErrorIgnorable()) {
				errorOptions = new String[] { "Fix Errors", "Ignore Errors" };
			} else { // can't ignore the error
				errorOptions = new String[] { "Fix Errors" };
			} // end if(errorIgnorable)
			
			// Index 0 is "Fix Errors" in both option lists, so that choice keeps the window open.
			// Any other result falls through to closing.
			if(0 == propertyPanel.showErrorPanel(we.getSource(), 
			                          windowMaker.getErrorTitle(), 
			                          errorOptions, 
			                          "Fix Errors")) {
				// don't close the window
				return;
			} // end if( (0 ==
		} // end if( (windowMaker.isCheckForErrors(selectionKey))
		
		// close the window if errors are ignored or non-existent
		closeWindow();

	} // end windowClosing(we)
	//--------------------------------
	/**
	 * <P>Performs the action registered for the option
	 * the user selected, if any.
	 */
	//--------------------------------
	public void windowClosed(WindowEvent we) {
		// The chosen option's action runs only after the window has closed, with the property
		// panel as source and the option string as command. Closing without choosing an option
		// runs nothing.
		if(null == windowMaker) { return; }
		Window window = windowMaker.getWindow();
		JOptionPane optionPane = windowMaker.getOptionPane();
		
		if( (null == optionPane) || (null == we) || (null == window) ) { 
			return; 
		} // end if(got a failure condition) 
		
		Object selection = optionPane.getValue();
		
		 // The user did not indicate an option to exit
		 if( (null == selection) || 
		     (JOptionPane.UNINITIALIZED_VALUE.equals(selection)) ) {
		 	return;
		 } // end if(user did not indicate an option)
		
		String selectionKey = selection.toString();

		Action selectedAction = windowMaker.getOptionActions(selectionKey);

		// should update the panel for the property name
		PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
		
		if(null != selectedAction) {
			ActionEvent panelEvent = new ActionEvent(propertyPanel, ActionEvent.ACTION_PERFORMED, selectionKey);
			selectedAction.actionPerformed(panelEvent);
		} // end if(selectAction != null)
	} // end windowClosed(we)
	//--------------------------------
	/**
	 * The default button needs to get the focus
	 * or hitting enter will not select the default option
	 */
	//--------------------------------
	public void windowGainedFocus(WindowEvent we) {
		if(null == windowMaker) { return; }

		
		JOptionPane optionPane = windowMaker.getOptionPane();
		
		// The initial value is selected only on the first focus gain, because gotFocus is never
		// reset. Later refocusing leaves focus where the user put it.
		if( (!gotFocus) && // first time getting focus
		    (null != optionPane) ) {
			optionPane.selectInitialValue();
			gotFocus = true;
		} // end if(adjusting input focus)
	} // end windowGainedFocus(we)
	//--------------------------------
	public void setWindowMaker(WindowMaker value) {
		windowMaker = value;
	} // end setWindowMaker(value) 
	public WindowMaker getWindowMaker() {
		return windowMaker;
	} // end getWindowMaker() 
	//--------------------------------
	public int getDebugLevel() { return debugLevel; }
	public void setDebugLevel(int value) { debugLevel = value; }
	
	//--------------------------------
	// Called when OptionPane button is pressed
	//--------------------------------
	protected boolean errorsFound(String value) {
		// Returns true only when the user chose to fix errors, meaning the window must stay open.
		// It returns false when there are no errors, when errors are ignored, or when a needed
		// reference is missing.
		if(null == windowMaker) { return false; }
		Window window = windowMaker.getWindow();
		JOptionPane optionPane = windowMaker.getOptionPane();
		PropertyPanel propertyPanel = windowMaker.getPropertyPanel();

		if( (null == value) ||
		    (null == propertyPanel) ||
		    (null == optionPane) ||
		    (null == window) ) { return false; }

		boolean findErrors = windowMaker.isCheckForErrors(value);
		
		if( findErrors &&
		    propertyPanel.errorInUserValues() ) {
			String [] errorOptions = null;
			
			if(propertyPanel.isErrorIgnorable()) {
				errorOptions = new String[] { "Fix Errors", "Ignore Errors" };
			} else { // can't ignore the error
				errorOptions = new String[] { "Fix Errors" };
			} // end if(errorIgnorable)
			
				if(0 == 
			propertyPanel.showErrorPanel(optionPane, 
			                          windowMaker.getErrorTitle(), 
			                          errorOptions, 
			                          "Fix Errors")) {
				// don't close the window
				return true;
			} // end if( (0 ==
		} // end if( (findErrors)
		
		return false;
	} // end errorsFound(value)
	//--------------------------------
	
	public void propertyChange(PropertyChangeEvent pce) {
		Object source   = pce.getSource();
		
		if(null == windowMaker) { return; }

		Window window = windowMaker.getWindow();
		JOptionPane optionPane = windowMaker.getOptionPane();
		PropertyPanel propertyPanel = windowMaker.getPropertyPanel();

		// not from an option pane
		if( (null == source) || 
		    (!(source instanceof JOptionPane)) ) { return; }

		// only a change of the chosen option value is handled
		if(!JOptionPane.VALUE_PROPERTY.equals(pce.getPropertyName())) { return; }

		// not from our property panel
		Object obj = optionPane.getMessage();
		if( (null == obj) || 
		    (obj != propertyPanel ) ) { return; }

		//------------------------------------------------
		// Got an OptionPane and PropertyPanel (it's message)
		//------------------------------------------------
		obj = optionPane.getValue();
		if(null == obj) { return; }
		
		String value = obj.toString();  // need a string for errorsFound(value)
		
		// Found Errors
		if( errorsFound(value) &&
		    (null != window) ) {

			// When errors must be fixed, the window is rebuilt with the same class and owner, a
			// fresh option pane and the old default close operation, and then shown again.
			String windowClassName = ObjectFactory.className(window);

			//--- Create and Display the OptionPane
			//     1. get optionPane
			//     2. create and display option pane
			String [] options = null;
			if(null != optionPane) {
				options = windowMaker.getOptions();
			} // end if(null != optionPane)

			// Create a new OptionPane
			optionPane = windowMaker.createOptionPane(options);

			Object windowOwner = null;
			if(window != null) {
				windowOwner = window.getParent();
			} // end if
	        //- close operation
			// Save the old behavior
	        int closeOperation = WindowConstants.DO_NOTHING_ON_CLOSE;
	        if( (window != null) && (window instanceof JDialog) ) {
	        	closeOperation = ((JDialog) window).getDefaultCloseOperation();
	        } else 	if( (window != null) && (window instanceof JFrame) ) {
	        	closeOperation = ((JFrame) window).getDefaultCloseOperation();
	        } // end if(close operations)
			

			window = 
				windowMaker.createWindow(windowOwner, windowClassName);
			
	        if(null != window) {
				if((window instanceof JDialog)) {
					((JDialog) window).setDefaultCloseOperation(closeOperation);  // retain old 
					                                                              //   behavior
			} else
				if((window instanceof JFrame)) {
					((JFrame) window).setDefaultCloseOperation(closeOperation);  // retain old
					                                                             //   behavior
			} // end if(close operations)
	        } // end if( (null != window)
			windowMaker.showWindow();

			return;
		} // end if(errorsFound)

		// No Errors Found, do "normal" processing
		Action action = windowMaker.getOptionActions(value);
		
		if(null != action) {
			ActionEvent evnt = new ActionEvent(propertyPanel, ActionEvent.ACTION_PERFORMED, value);
			action.actionPerformed(evnt);
		} // end if(selectAction != null)

	} // end propertyChange(pce)
	
} // end class NonModalWindowListener
