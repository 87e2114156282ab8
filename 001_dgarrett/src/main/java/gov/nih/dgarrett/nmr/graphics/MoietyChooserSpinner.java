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
 * Implements a JSpinner that is customized for selecting SpinSystemMoieties 
 * and ResidueMoieties. 
 */
public class MoietyChooserSpinner extends JSpinner implements ActionListener {

	/**
	 * Build a new MoietyChooserSpinner
	 */
	public MoietyChooserSpinner() {
		super();
	}


	/**
	 * Builds a new MoietyChooserSpinner
	 */
	public MoietyChooserSpinner(SpinnerModel inModel) {
		super(inModel);
	}


	/**
	 * Customizes this <code>MoietyChooserSpinner</code> to the 
	 * user's means of printing.  
	 */
	public String toString() {
		return "MoietyChooserSpinner";
	}

	/**
	 * Sets the text inside the spinner's text field.
	 */
	public void setInputText(String inputText) {
		this.setInputText(inputText, true);
	}	

	/**
	 * Sets the text inside the spinner's text field.
	 */
	public void setInputText(String inputText, boolean doInvokeLater) {
		
		// Get this component's editor (This had better be a 
		// MoietyChooserEditor)
		JComponent editor = this.getEditor();
		// Editors that are not AbstractMoietyEditor are silently ignored.
		if (null == editor || !(editor instanceof AbstractMoietyEditor) ) 
			return;

	    // this is going to be a formatted text field.  
		JFormattedTextField ftf = ((AbstractMoietyEditor) editor).getTextField();
		if (null == ftf) return;

		JFormattedTextField.AbstractFormatter frm = ftf.getFormatter();
		if (null == frm) return; 
		
		// Use the formatter to parse the input text and convert it to
		// a spinable value.  
		Object value = null;
		
		try {
			// A ParseException is swallowed, so unparseable text changes nothing.
			value = frm.stringToValue(inputText);
		} catch (ParseException pe) {
			// unparseable text leaves value null
		}
		if (null == value)
			return;

		// Push the value into the spinner.  The invokeLater mechanism is a
		// hack to allow the formatted text fields to be set up before this
		// is done.  
		if (doInvokeLater) {
			
			// Copied to a final local so the anonymous Runnable can read it.
			final Object newValue = value;	
			// Defers setValue to the event dispatch thread. The 10 ms sleep blocks that thread,
			// and an interruption is ignored.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { 

					try { Thread.sleep(10); } catch (InterruptedException ie) {} 

					setValue(newValue); 
				} 
			}
			);
		} 
		else {
			setValue(value);
		}
		
	}


	/**
	 * Executes the normal setEditor() method, and registers a new
	 * <code>AbstractMoietyEditor</code> as a change listener of this spinner. 
	 */
	public void setEditor(JComponent editor) {

		JComponent oldEditor = this.getEditor();
		// Re-setting the same editor returns early, so the editor is never added twice as a change
		// listener.
		if( null == editor || editor.equals(oldEditor)) return;

		// The new editor is installed before the old one is dismissed.
		super.setEditor(editor);

		/**
		 * Give the new MoietyChooserEditor a reference to this spinner. 
		 * Remove the old editor's reference to the spinner. 
		 */
		if (oldEditor instanceof AbstractMoietyEditor)
			((AbstractMoietyEditor) oldEditor).dismiss(this);

		if (editor instanceof AbstractMoietyEditor) {
			AbstractMoietyEditor mce = (AbstractMoietyEditor) editor;
			// The editor hears every later value change of this spinner.
			this.addChangeListener(mce);
		}

	}

	/**
	 * Does nothing.
	 */
	public void actionPerformed(ActionEvent ae) { }
}
