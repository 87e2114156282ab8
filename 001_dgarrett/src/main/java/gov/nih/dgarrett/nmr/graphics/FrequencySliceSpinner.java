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
 * This is a <code>JSpinner</code> for frequency slices.  It
 * extends <code>JSpinner</code> to handle:
 * <ol>
 * <li>
 * requesting the focus for this spinner, which also selects its text
 * and returns focus to the component that had it when the user finally
 * commits editing the spinner's values
 * <li>
 * Picking an editor or a chemical shift value from a
 * <code>JComboBox</code>
 * </ol>
 */
public class FrequencySliceSpinner
extends JSpinner
implements ActionListener, WithProjectName {
	/**
	 * Name of the display group this spinner belongs to.
	 */
	protected String displayGroup = null;
	/**
	 * Holds the focus owner from the last requestFocus. It is given focus back once and then
	 * cleared.
	 */
	private Component returnFocusComponent = null;
	protected String projectName = null;
	
	public FrequencySliceSpinner(){
	}
	
	public FrequencySliceSpinner(SpinnerModel model) {
		super(model);
	}
	
	/**
	 * Describe this spinner by its display group.
	 */
	public String toString(){
		return "FrequencySliceSpinner : w/ displayGroup: " + displayGroup;
	}

	public FrequencySliceFormatter getFormatter(){
		// Assumes the editor is a FrequencySliceEditor; any other editor fails this cast.
		FrequencySliceEditor editor = (FrequencySliceEditor)getEditor();
		JFormattedTextField textField = editor.getTextField();
		if (null == textField) return null;
		Object absFormatter = textField.getFormatter();
		if (null != absFormatter &&
			absFormatter instanceof FrequencySliceFormatter) {
			FrequencySliceFormatter form = (FrequencySliceFormatter)absFormatter;
			return form;
		}
		else return null;
	}

	/**
	 * One step moves one slice: step = range width / number of points. For example, 10 ppm over
	 * 1024 points gives about 0.00977 ppm per step. The step is left unchanged for a non-number
	 * model, a missing formatter, refParams or axis, a non-linear conversion, or zero points.
	 */
	public void setModelStepSize() {
		SpinnerModel model = getModel();
		FrequencySliceFormatter form = getFormatter();

		if ((null == model) ||
			!(model instanceof SpinnerNumberModel) ||
			(null == form)){
			return;
		}
		RefParams ref = form.getRefParams();
		int axisID = form.getAxisID();
		if ((null == ref) ||
			(-99 == axisID)) return;
		AbstractConvert data2User = ref.getData2User(axisID);
		if ((null == data2User) ||
			!(data2User instanceof Linear1ToMany)) return;
		double sw = ((Linear1ToMany)data2User).getRangeWidth();
		
		double numPoints = ref.getRefRange(axisID);
		if (0. == numPoints) return;
		Double stepSize = new Double(sw/numPoints);

		((SpinnerNumberModel)model).setStepSize(stepSize);
	}
	
	/*
	 * Set the editor component for this spinner.
	 */
	public void setEditor(JComponent value){
		JComponent oldEditor = getEditor();
		// A null editor, or the one already installed, is ignored.
		if ((null != value) && (!value.equals(oldEditor))){
			super.setEditor(value);

			if (oldEditor instanceof FrequencySliceEditor){
				((FrequencySliceEditor)oldEditor).dismiss(this);
			}
			
			// This must follow super.setEditor, because setModelStepSize finds the formatter
			// through getEditor. The editor listens to the spinner so its field follows the value.
			if (value instanceof FrequencySliceEditor) {
				FrequencySliceEditor editor = (FrequencySliceEditor)value;
				
				addChangeListener(editor);
				setModelStepSize();
				FrequencySliceFormatter frm =
					(FrequencySliceFormatter)editor.getTextField().getFormatter();
			}
		}
	}
	
	public void requestFocus() {
		// Clear any earlier return target, then capture the current owner before focus moves to
		// the field.
		returnFocusComponent = null;
		FrequencySliceEditor editor = (FrequencySliceEditor)getEditor();
		if (null == editor) return;
		
		KeyboardFocusManager focusManager =
			KeyboardFocusManager.getCurrentKeyboardFocusManager();
		if (null != focusManager) {
			returnFocusComponent = focusManager.getFocusOwner();
		}
		
		final JFormattedTextField textField = editor.getTextField();
		if (null == textField) return;
		textField.requestFocus();
		// Select the text on the Swing Dispatch Thread after the focus is set
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				try {
					// Give the component some time to take the focus
					Thread.sleep( 10 );
				}
				catch( InterruptedException ie ) {
				}
				// This runs even if the sleep is interrupted. The sleep blocks the event thread
				// for 10 ms.
				textField.selectAll();
			}
		} );
	}
	
	/**
	 * Called by the editor after each committed value.
	 */
	public void checkReturnFocus() {
		if (null != returnFocusComponent) {
			returnFocusComponent.requestFocus();
			returnFocusComponent = null;
		}
	}
	
	public void setDisplayGroup(String value){
		displayGroup = value;
	}
	public String getDisplayGroup(){
		return displayGroup;
	}
	
	public void setProjectName(String value){
		projectName = value;
	}
	public String getProjectName(){
		return projectName;
	}


	//--------------------------------------------------------------
	// support for Residue ID lists
	//--------------------------------------------------------------
	
	/**
	 * Selection changed method required from the ActionListener
	 * interface.  Call <code>comboBox.addActionListener</code>
	 * to make it so.
	 */
	public void actionPerformed(ActionEvent ae){
		if (null == ae) return;
		Object source = ae.getSource();
		// Only combo box selections are handled. Editor labels swap the editor, labels holding a
		// Shift jump to its ppm, and any other item is ignored.
		if (!(source instanceof JComboBox)) return;
		
		JComboBox comboBox = (JComboBox)source;
		Object item = comboBox.getSelectedItem();
		if (item instanceof SpinnerEditorLabel) {
			SpinnerEditorLabel editorLabel = (SpinnerEditorLabel)item;
			JComponent editor = editorLabel.getEditor();
			if (null == editor) return;
			setEditor(editor);
		}
		else if (item instanceof NameValueLabel) {
			Object value = ((NameValueLabel)item).getValue();
			if ((null == value) || (!(value instanceof Shift))) return;
			double ppm = ((Shift)value).getPpm();
			setValue(new Double(ppm));
		}
	}
}
