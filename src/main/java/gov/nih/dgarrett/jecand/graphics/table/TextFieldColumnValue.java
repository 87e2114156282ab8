/*
 * Base for table columns whose cells are JTextFields. newComponent builds a field from the
 * subclass's getTextLabel text, and the subclass's updateActionListener wires it. When a field
 * loses focus it posts an action event, so its listeners run as if Enter were pressed. If the
 * subclass also implements PropertyChangeListener, it registers with each notifying source once,
 * and removePropertyChangeNotifiers undoes all of them.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNotifier;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JTextField;

public abstract class TextFieldColumnValue extends AbstractColumnValue implements ColumnValue {

	// Definition of instance variables
	//************************************************************
	private ArrayList notifiers = new ArrayList(64);

	// constructor
	//************************************************************
	public TextFieldColumnValue() {
		// The value class must be non-null, or newComponent returns null.
		setValueClass(JTextField.class);
	}

	// some methods
	//************************************************************
	protected abstract void updateActionListener(JTextField textField, Object source);

	public abstract Object getTextLabel(Object source);

	public JComponent newComponent(Object source) {
		if (debugLevel >= 30) {
			System.out.println("TextFieldColumnValue.newComponent:  At Top");
			System.out.println("   source is a     " + ObjectFactory.className(source));
			System.out.println("   valueClass is a " + ObjectFactory.className(valueClass));
		}

		if (null == source || null == valueClass) return null;

		// getTextLabel must return a String or null, or this cast throws.
		String labelText = (String)getTextLabel(source);

		if (debugLevel >= 30) System.out.println("   labelText: " + labelText);

		// Create the text field holding the label:
		JTextField textField = null;

		try {
			// width comes from the superclass. If construction throws, the trace is printed and
			// textField stays null.
			textField = new JTextField(labelText, width);
		} catch (Exception except) {
			except.printStackTrace();
		}

		if (null != textField)
			new TextFocus(textField);

		// Subclasses get the field even when it is null, and the source it was built for.
		updateActionListener(textField, source);

		// Registers only when the subclass is a PropertyChangeListener, and once per source.
		if (source instanceof PropertyChangeNotifier &&
				this instanceof PropertyChangeListener && !notifiers.contains(source)) {

			((PropertyChangeNotifier)source).addPropertyChangeListener((PropertyChangeListener)this);
			// Recording the source keeps a later call with the same source from registering twice.
			notifiers.add(source);
		}

		if (debugLevel >= 30) System.out.println("   Returning a JTextField for: " + 
				getClass().getName());
		return textField;
	}

	/**
	 * The cell value is the source itself; only null is replaced by noValue.
	 */
	public Object getValue(Object source) {
		if (null == source) return noValue;
		return source;
	}

	public void removePropertyChangeNotifiers() {
		if (this instanceof PropertyChangeListener) {
			Iterator iter = notifiers.iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj instanceof PropertyChangeNotifier)
					((PropertyChangeNotifier)obj).removePropertyChangeListener((PropertyChangeListener)this);
			}
		}

		// The list is emptied even when this column is not a listener.
		notifiers.clear();
	}

	// inner class definitions
	//************************************************************
	protected class TextFocus implements FocusListener {

		protected JTextField textField = null;

		// constructor
		//************************************************************
		public TextFocus(JTextField field) {
			textField = field;

			// Each field gets its own TextFocus, which holds only that field.
			textField.addFocusListener(this);
		}

		// FocusListener methods
		//************************************************************
		public void focusGained(FocusEvent e) {}

		/**
		 * postActionEvent fires the field's action listeners with its current text.
		 */
		public void focusLost(FocusEvent e) {
			if (null != textField)
				textField.postActionEvent();
		}
	}
}
