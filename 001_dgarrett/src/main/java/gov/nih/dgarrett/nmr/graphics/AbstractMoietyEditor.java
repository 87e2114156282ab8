package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.event.MoietyChangeEvent;
import gov.nih.dgarrett.jecand.molecule.event.ResidueChangeEvent;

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
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Spinner editor panel holding one JFormattedTextField. It is its own LayoutManager, listens to
 * the spinner through stateChanged and to the text field through propertyChange.
 */
public abstract class AbstractMoietyEditor
    extends JPanel
    implements AxisConstants, ChangeListener, PropertyChangeListener,
    LayoutManager

	{
	public AbstractMoietyEditor (JSpinner parentSpinner)

		{
		this (parentSpinner, (JFormattedTextField) null);
		}

	public AbstractMoietyEditor (JSpinner parentSpinner,
	JFormattedTextField userTextField)

		{
		// Starts with no layout manager; setLayout(this) below installs this class once the text
		// field has been added.
		super(null);
		parent = parentSpinner;

		if (null == userTextField)
			textField = new JFormattedTextField();
		else
			textField = userTextField;

		// The parent spinner must be non-null and already hold a value, since the field is seeded
		// from it.
		textField.setValue(parent.getValue());
		
		// Registered so that committed values typed into the field reach the spinner in
		// propertyChange.
		textField.addPropertyChangeListener(this);
		
		textField.setEditable(true);

		add(textField);
		setLayout(this);

		// This editor accepts only changes to the 'value' property and does
		// not accept changes in value via the 'increment' and 'decrement'
		// actions, so these actions are disabled for the textField. The
		// ActionMap is null-checked for safety.
		
		ActionMap textFieldMap = textField.getActionMap();
		if (null != textFieldMap)
			{
			textFieldMap.put("increment", DISABLED_ACTION);
			textFieldMap.put("decrement", DISABLED_ACTION);
			}
		}

	/**
	 * Only the spinner's change listener is removed; the text field keeps this editor as its
	 * property listener.
	 */
	public void dismiss (JSpinner spinner)

		{
		// the spinner does not have to be the same spinner which was
		// passed to the constructor.
		spinner.removeChangeListener (this);
		}
		
	public JSpinner getSpinner()

		{
		return parent;
		}

	public JFormattedTextField getTextField()

		{
		return textField;
		}

	/** set by subclasses to identify the formatter.
	*/
	public abstract String getIdType();

	/** each subclass implements the appropriate action to be taken
	 * when its associated spinner is changed and the resulting ID num
	 * is understood to be a residue ID.
	*/
	protected abstract void updateWithResID (long resID);

	/** each subclass implements the appropriate action to be taken
	 * when its associated spinner is changed and the resulting ID num
	 * is understood to be a spin system ID.
	*/
	protected abstract void updateWithSSID (long ssID);
	
	/** the value of the associated spinner has changed. Subclasses are
	 * updated according to the ID units entered, a change event is fired,
	 * and the textField is reverted to the spinner's value if it differs.
	 */
	public void stateChanged (ChangeEvent e)

		{
		Object source = e.getSource();
		
		if (null == textField)
			return;

		// The formatter is not always a moiety formatter, and the
		// formatter is needed to tell which ID units we are dealing with,
		// so its type is checked before use.
		//
		JFormattedTextField.AbstractFormatter af = textField.getFormatter();
		Object valueFromTextField = textField.getValue();
		String idUnitsInLabel = getIdType();
		
		// Unless all three hold, the event is ignored and the text field is left as it is.
		if ( (af instanceof AbstractMoietyFormatter) &&
		(valueFromTextField instanceof Number) &&
		(null != idUnitsInLabel) )
			{
			AbstractMoietyFormatter frmt = (AbstractMoietyFormatter) af;
			long idFromTextField =
				(long) ((Number) valueFromTextField).longValue();
			// The spinner's value must be a Number, or this cast throws ClassCastException.
			Number value = (Number) parent.getValue();
			long idFromParent = value.longValue();
			
			// Units other than "ResID" or "SSID" update nothing and fire no event, but the revert
			// check below still runs.
			if (frmt.getIdUnitsEntered().equals ("ResID") )
				{
				// The residue ID is narrowed to int for the event, so IDs beyond int range wrap.
				// The old value is always -1.
				updateWithResID (idFromParent);
				//fire a residue change event so that viewers can update themselves.
				fireResidueChange ("newResID", -1, (int) idFromParent);
				}
			else if (frmt.getIdUnitsEntered().equals ("SSID") )
				{
				updateWithSSID (idFromParent);
				//fire a moiety change event so that viewers can update themselves.
				fireMoietyChange ( "newMoietyID", -1, idFromParent);
				}

			// The text is kept only when the label's units match the entered units and both IDs
			// agree. For example, text 12 against spinner 13 resets the field to 13.
			if ( idUnitsInLabel.equals(frmt.getIdUnitsEntered()) &&
			(idFromParent == idFromTextField) )
				{
				return;
				}
			else
				{
				// revert the text field to the parent spinner's value
				textField.setValue (value);
				return;
				}
			}
		}
	
	/** the property of the display component of this editor
	 *  has been changed, we react accordingly.
	 */
	public void propertyChange (PropertyChangeEvent propChangeEvent)

		{
	    Object source = propChangeEvent.getSource();
	    String name = propChangeEvent.getPropertyName();
	    
		// Only a ResidueJumpSpinner parent receives values from the text field; other spinners are
		// never set from here.
		if ( (null != parent) && (parent instanceof ResidueJumpSpinner) )
        	{
        	if ( (source instanceof JFormattedTextField) &&
        	("value" == name || "value".equals(name)) )
	        	{
	        	// Saved so a value the spinner rejects can be put back.
	        	Object lastValue = parent.getValue();
	        	try {
	        		parent.setValue( textField.getValue() );
	        		}
	        	catch (IllegalArgumentException illegalArgument)
	        		{
	        		System.out.println(
	        		"AbstractMoietyEditor.propertyChange "
	        		+ "IllegalArgumentException "
	        		+ illegalArgument);
	        		illegalArgument.printStackTrace();
	        		System.out.println (
	        		"   value being set is: " + textField.getValue());
	        		// restore the previous value
	        		try {
	        			// If restoring also fails, that exception is dropped and the spinner keeps
	        			// whatever state it reached.
	        			parent.setValue(lastValue);
	        			} catch (IllegalArgumentException exc) {}
	        		}
	        	} // ends conditions for the text field's value property
        	} // ends conditions for non-null parent
			
		// Because this editor is displayed over the spinner, the spinner's
		// focus return check is executed here as well.
		if ( (null != parent) && (parent instanceof ResidueJumpSpinner) )
			((ResidueJumpSpinner) parent).checkReturnFocus();
		}

	/** Commits the current edit of the text field.
	 */
    public void commitEdit() throws ParseException
    	{
    	JFormattedTextField ftf = getTextField();
		// Throws ParseException when the text cannot be parsed; the field's value is then
		// unchanged.
		ftf.commitEdit();
    	}

	public void addLayoutComponent (String name, Component child)

		{
		}

	public void removeLayoutComponent (Component child)

		{
		}

	private Dimension insetSize (Container container)

		{
		Insets insets = container.getInsets();

		int width = insets.left + insets.right;
		int height = insets.top + insets.bottom;

		return new Dimension (width, height);
		}

	public Dimension preferredLayoutSize (Container container)

		{
		Dimension preferredSize = insetSize (container);

		if (container.getComponentCount() > 0)
			{
			// Sizes come from this panel's first child, not from the container argument, so the
			// layout only holds for this panel. With insets of 2 on each side and a 50x20 child,
			// the result is 54x24.
			Dimension childSize = getComponent (0).getPreferredSize();

			preferredSize.width += childSize.width;
			preferredSize.height += childSize.height;
			}

		return preferredSize;
		}

	public Dimension minimumLayoutSize (Container container)

		{
		Dimension minimumSize = insetSize (container);

		if (container.getComponentCount() > 0)
			{
			Dimension childSize = getComponent (0).getMinimumSize();

			minimumSize.width += childSize.width;
			minimumSize.height += childSize.height;
			}

		return minimumSize;
		}

	public void layoutContainer (Container container)

		{
		if (container.getComponentCount() > 0)
			{
			Insets insets = container.getInsets();
			int w = container.getWidth() - (insets.left + insets.right);
			int h = container.getHeight() - (insets.top + insets.bottom);
			// The child fills the area inside the insets. w or h go negative when the container is
			// smaller than its insets.
			getComponent (0).setBounds (insets.left, insets.top, w, h);
			}
		}
	
    public void setStudy(Study value)
    
    	{
    	study = value;
    	}

    public Study getStudy()
    
    	{
    	return study;
    	}
    	
	protected JSpinner parent = null;
	protected JFormattedTextField textField = null;
	protected Study study = null;

	// an action that does nothing and is always disabled.
	protected static class DisabledAction implements Action

		{
		public Object getValue (String key)

			{
			return null;
			}

		public void putValue (String key, Object value)

			{}

		public void setEnabled (boolean b)

			{}

		public boolean isEnabled()

			{
			return false;
			}

		public void addPropertyChangeListener (PropertyChangeListener l)

			{}

		public void removePropertyChangeListener (PropertyChangeListener l)

			{}

		public void actionPerformed (ActionEvent ae)

			{}
		}

	/**
	 * One shared instance; DisabledAction keeps no state.
	 */
	protected static final Action DISABLED_ACTION = new DisabledAction();

	/**
	* SwingPropertyChangeSupport object for generating our own changes.
	* Created when the first listener is added.
	*/
	protected SwingPropertyChangeSupport changeManager = null;
	
	protected void fireMoietyChange(String name, long oldValue, long newValue)

		{
		MoietyChangeEvent propEvent = null;
			
		// Until a listener is added there is no changeManager, and firing does nothing.
		if (changeManager != null)

			{
			// both values are passed as Long objects
			propEvent = new MoietyChangeEvent (parent, name, new Long(oldValue),
				new Long(newValue));

			changeManager.firePropertyChange (propEvent);
			}
		}

	protected void fireResidueChange(String name, int oldValue, int newValue)

		{
		ResidueChangeEvent propEvent = null;

		if (changeManager != null)

			{
			// both values are passed as Integer objects
			propEvent = new ResidueChangeEvent(parent, name, new Integer(oldValue),
				new Integer(newValue));

			changeManager.firePropertyChange(propEvent);
			}
		}

	/**
	 * Synchronized so that two concurrent first adds create only one SwingPropertyChangeSupport.
	 */
	public synchronized void addPropertyChangeListener (PropertyChangeListener listener)

		{
		if (changeManager == null)
			changeManager = new SwingPropertyChangeSupport(this);

		changeManager.addPropertyChangeListener(listener);
		}

	public synchronized void removePropertyChangeListener
	(PropertyChangeListener listener)

		{
		if (changeManager != null)
			changeManager.removePropertyChangeListener(listener);
		}
	
	}
