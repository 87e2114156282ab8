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
 * A specialized <code>JPanel</code> subclass for the editor component
 * of a spinner.  It holds a single <code>JFormattedTextField</code>,
 * lays it out itself, and keeps the text field and the spinner value
 * in sync.
 */

public class FrequencySliceEditor extends JPanel
	implements AxisConstants, ChangeListener, PropertyChangeListener, LayoutManager {
	
	protected JSpinner spinner = null;
	protected Action stateChangedAction = null;
	protected JFormattedTextField textField = null;
	protected String projectName = null;
	
	public FrequencySliceEditor() {
		// The null layout is temporary; setTextField installs this panel as its own layout manager
		// once a text field is added.
		super(null);
	}
	
	/**
	 * Construct a FrequencySliceEditor; a <code>JPanel</code> specifically
	 * for the editor component of a <code>FrequencySliceSpinner</code> that
	 * uses a FrequencySliceFormatter and a Number based <code>SpinnerModel</code>.
	 */
	public FrequencySliceEditor(JSpinner parentSpinner,
						  JFormattedTextField userTextField) {
		super(null);
		setSpinner(parentSpinner);
		setTextField(userTextField);
	}

	/**
	 * Describe this editor by its project name.
	 */
	public String toString(){
		return "FrequencySliceEditor : " + projectName;
	}
	
	/**
	 * Unregister this as a <code>ChangeListener</code> with
	 * <code>spinner</code> .
	 */
	public void dismiss(JSpinner spinner) {
		spinner.removeChangeListener(this);
	}
	
	/**
	 * Return the <code>JSpinner</code> that is the parent of this
	 * <code>FrequencySliceEditor</code>.
	 */
	public JSpinner getSpinner() {
		return spinner;
	}
	
	public void setSpinner(JSpinner value) {
		spinner = value;
		// Syncing needs both the spinner and the field. The two-argument constructor sets the
		// spinner first, so the sync happens in setTextField.
		if ((null != textField) && (null != spinner)){
			textField.setValue(spinner.getValue());
		}
	}
	
	/**
	 * Return the <code>JFormattedTextField</code> that is in the
	 * <code>JPanel</code> that is this <code>FrequencySliceEditor</code>.
	 */
	public JFormattedTextField getTextField() {
		return textField;
	}
	
	public void setTextField(JFormattedTextField value) {
		if (null != textField) {
			// Only one text field may be a child, because the layout methods size only component
			// 0.
			textField.removePropertyChangeListener( this );
			remove(textField);
		}
		textField = value;
		if (null == textField) return;
		if (null != spinner) {
			textField.setValue(spinner.getValue());
		}
		textField.addPropertyChangeListener( this );
		textField.setEditable(true);
		
		add(textField);
		// The panel lays itself out: its single child fills the space inside the insets.
		setLayout(this);
		
		ActionMap textFieldMap = textField.getActionMap();
		if (null != textFieldMap){
			// Any key bound to "increment" or "decrement" in the field finds a shared action that
			// reports disabled and does nothing.
			textFieldMap.put("increment", DISABLED_ACTION);
			textFieldMap.put("decrement", DISABLED_ACTION);
		}
	}
	
	/**
	 * Callback for spinner state change events.
	 */
	public void stateChanged(ChangeEvent e) {
		// Does nothing until both the spinner and the text field are set.
		if ((null == textField) || (null == spinner)) return;
		Number value = (Number)spinner.getValue();
		Double ppmValue = null;
		
		textField.setValue(value);
		// The setValue above must come first. For an Integer or Long the formatter treats the
		// value as a slice number and stores its ppm, which getPPMValue then reads back. The field
		// is then reset to that ppm.
		if (value instanceof Double) ppmValue = (Double)value;
		else if (value instanceof Float) ppmValue = new Double(((Float)value).doubleValue());
		else if ((value instanceof Integer) || (value instanceof Long)) {
			FrequencySliceFormatter form = (FrequencySliceFormatter)textField.getFormatter();
			ppmValue = new Double(form.getPPMValue());
			textField.setValue(ppmValue);
		}
		
		// The action receives an event whose source is the ppm Double and whose command is "PPM".
		if (null != stateChangedAction) {
			ActionEvent actionEvent = new ActionEvent(ppmValue,
													  ActionEvent.ACTION_PERFORMED,
													  "PPM");
			stateChangedAction.actionPerformed(actionEvent);
		}
	}
	
	/**
	 * This is a callback method to handle property changes
	 * from the child <code>JFormattedTextField</code>.  The
	 * <code>JSpinner</code> is kept in sync with the value of the
	 * <code>JFormattedTextField</code> of the editor.
	 */
	public void propertyChange( PropertyChangeEvent propChangeEvent ) {
		if ((null == spinner) || (null == textField)) return;
		Object source = propChangeEvent.getSource();
		String name = propChangeEvent.getPropertyName();

		// Acts only for a FrequencySliceSpinner, because checkReturnFocus below needs that cast.
		if ((null != spinner) &&
			 (spinner instanceof FrequencySliceSpinner) &&
			 (source instanceof JFormattedTextField)   &&
			 "value".equals(name)) {
			Object lastValue = spinner.getValue();

			try {
				// Pushing the committed field value into the spinner fires stateChanged, which
				// writes the value back into the field.
				spinner.setValue(textField.getValue());
			}
			catch (IllegalArgumentException iae) {
				// The user has put in a bad value; restore the last good one.
				try {
					spinner.setValue(lastValue);
				}
				catch (IllegalArgumentException secondError) {
					// The last value was rejected too; leave it as it is.
				}
			}
			((FrequencySliceSpinner)spinner).checkReturnFocus();	

		}
	}
	
	/**
	 * Commit the current edit of the text field, if there is one.
	 */
	public void commitEdit()
	throws ParseException {
		if (null != textField) {
			textField.commitEdit();
		}
	}
	
	public void addLayoutComponent(String name, Component child) {}
	public void removeLayoutComponent(Component child) {}
	
	/**
	 * Total border size: left plus right, top plus bottom.
	 */
	private Dimension insetSize(Container container) {
		Insets insets = container.getInsets();
		int width = insets.left + insets.right;
		int height = insets.top + insets.bottom;
		return new Dimension(width, height);
	}
	
	/**
	 * Assumes the container is this panel, since the child is read with this.getComponent(0). An
	 * empty panel reports only its insets.
	 */
	public Dimension preferredLayoutSize(Container container) {
		Dimension preferredSize = insetSize(container);
		if (container.getComponentCount() > 0) {
			Dimension childSize = getComponent(0).getPreferredSize();
			preferredSize.width += childSize.width;
			preferredSize.height += childSize.height;
		}
		return preferredSize;
	}
	
	public Dimension minimumLayoutSize(Container container) {
		Dimension minimumSize = insetSize(container);
		if (container.getComponentCount() > 0) {
			Dimension childSize = getComponent(0).getMinimumSize();
			minimumSize.width += childSize.width;
			minimumSize.height += childSize.height;
		}
		return minimumSize;
	}
	
	public void layoutContainer(Container container) {
		if (container.getComponentCount() > 0) {
			Insets insets = container.getInsets();
			int w = container.getWidth() - (insets.left + insets.right);
			int h = container.getHeight() - (insets.top + insets.bottom);
			// For example, a 100x20 panel with 2-pixel insets places the child at (2,2) with size
			// 96x16.
			getComponent(0).setBounds(insets.left, insets.top, w, h);
		}
	}
	
	/**
	 * Set the <code>Action</code> performed when
	 * this spinner's state is changed.
	 * The <code>Action</code> will be given an
	 * <code>ActionEvent</code> when it is invoked.
	 */
	public void setStateChangedAction(Action value) {
		stateChangedAction = value;
	}
	
	public Action getStateChangedAction() {
		return stateChangedAction;
	}
	
	
	/**
	 * Set the name of the project this <code>FrequencySliceEditor</code>
	 * operates in.
	 */
	public void setProjectName(String value) {
		projectName = value;
	}
	public String getProjectName() {
		return projectName;
	}
	

	private static final Action DISABLED_ACTION = new DisabledAction();
	
	/**
	 * A class used with getActionMap() to disable actions.
	 */
	private static class DisabledAction implements Action {
		public Object getValue(String key){
			return null;
		}
	    public void putValue(String key, Object value) {}
	    public void setEnabled(boolean b) {}
	    public boolean isEnabled() { return false; }
	    public void addPropertyChangeListener(PropertyChangeListener l) {}
	    public void removePropertyChangeListener(PropertyChangeListener l) {}
	    public void actionPerformed(ActionEvent ae) {}
	}

}
