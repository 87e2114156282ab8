package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ConfigNewChild;
import gov.nih.dgarrett.jecand.graphics.tree.WithChildType;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This panel displays: 
 * <ul>
 * <li>A button to add an element to a list property</li>
 * <li>A spinner to choose elements in a list</li>
 * <li>A String label describing what the spinner selection controls</li>
 * </ul>
 * The list is reached through the associated 
 * <code>ListElementPanel</code>, which defines a 
 * <code>propertyList</code> property.
 *  
 */
public class ChooseListPropertyPanel
    extends TypedPropertyToolBar
    implements
        PropertyChangeListener, ChangeListener {
    
    
        //  Other controlled components:
    /** A descriptive label of each element within the associated list. */
    protected JLabel label = new JLabel("Property Name");
    /** A list selection component to indicate the current value of the ID. */
    protected JSpinner idSpinner = new JSpinner();
    
        //  Buttons:
    /** a button for adding child elements to the associated list. */
    protected JButton newButton = new JButton("New");
    /** The action to initiate a piece of functionality for the "New" button.*/
    protected Action newAction = null;
    
    /** a button for copying an existing element of the associated list. */
    protected JButton copyButton = new JButton("Copy");
    /** The action to initiate a piece of functionality for the "Copy" button.*/
    protected Action copyAction = null;
    
    /**
     * Create a panel with no associated ListElementPanel.
     */
    public ChooseListPropertyPanel () {
        this((TypedPropertyPanel) null);
    }
    
    /**
     * Create a panel associated with the given property panel.
     * @param propertyPanel
     */
    public ChooseListPropertyPanel (TypedPropertyPanel propertyPanel) {
        // Field initializers of this class run only after this call returns, so anything the
        // superclass constructor triggers sees the spinner, buttons and actions still null.
        super(SwingConstants.HORIZONTAL, propertyPanel);
        
        // Installing the actions here lets updateState read the panel that the superclass
        // constructor has just stored.
        setNewAction(new DefaultNewAction("New"));
        setCopyAction(new DefaultCopyAction("Copy"));
        
        // Assigned after super so it overrides whatever the superclass constructor left.
        separatorFirst = false;
        
        if (null != propertyPanel) {
            // Registers this toolbar as the top component of the panel it controls.
            propertyPanel.setTopComponent(this);
        }
        
        // Fill the spinner before the listener is attached, so the initial value does not call
        // setID back on the panel.
        updateIDSpinner();
        idSpinner.addChangeListener(this);
    }
    
        //  Build the panel and it's basic contents:
    /**
     * Lay out the panel.
     * @see TypedPropertyPanel#buildPanel()
     */
    public void buildPanel () {
        
            //  Remove anything that's already in the panel:
        removeAll();
        
        // Separators bracket the row: true before the contents, false after.
        addSeparatorComponent(true);
        
            //  Set the position and size of the label:
        Dimension labelSize = null;
        // Spacing when no panel supplies one: 4 gives a strut of 24 after the spinner and 8
        // between the buttons.
        int horizontalOffset = 4;
        if (null != propertyPanel) {
            labelSize = new Dimension(propertyPanel.getLabelSize());
            // The label is 20 pixels wider than the panel's labels, e.g. 100x16 becomes 120x16,
            // matching the 120-wide default below.
            labelSize.width += 20;
            horizontalOffset = propertyPanel.getHorizontalOffset();
        }
        else {
            labelSize = new Dimension(120, 16);
        }
        // Minimum, maximum and preferred are all equal so the layout keeps the label at a fixed
        // size.
        label.setMinimumSize(labelSize);
        label.setMaximumSize(labelSize);
        label.setPreferredSize(labelSize);
        
        
            //  Add the components:
        add(label);
        add(Box.createHorizontalStrut(horizontalOffset));
        add(idSpinner);
        add(Box.createHorizontalStrut(6 * horizontalOffset));
        add(Box.createHorizontalGlue());
        add(newButton);
        add(Box.createHorizontalStrut(2 * horizontalOffset));
        add(copyButton);
        
        if (null != propertyPanel) {
            // The toolbar places itself inside its own panel.
            propertyPanel.add(this);
        }
        
        addSeparatorComponent(false);
    }
    
        //  Controls of the components:
    
    /**
     * Set the value of the spinner.
     * @param value
     */
    public void setIDSpinnerValue (Object value) {
        // A null value is ignored and the current selection is kept.
        if (null != value) {
            idSpinner.setValue(value);
        }
    }
    /**
     * Return the value of the spinner with the ID of the displayed list.
     * @return
     */
    public Object getIDSpinnerValue () {
        return idSpinner.getValue();
    }
    
    /**
     * Set the descriptive name associated with this panel.
     * @param value
     */
    public void setLabelText (String value) {
        label.setText(value);
    }
    /**
     * Get the descriptive name associated with this panel.
     */
    public String getLabelText () {
        return label.getText();
    }
    
    /**
     * Expect a ListElementPanel.
     * @throws ClassCastException if value isn't of the correct type.
     * @see gov.nih.dgarrett.jecand.graphics.dialog.TypedPropertyToolBar#setPropertyPanel(gov.nih.dgarrett.jecand.graphics.dialog.TypedPropertyPanel)
     */
    public void setPropertyPanel (TypedPropertyPanel value) {
        // A null panel is ignored and the current one is kept.
        if (null == value) {
            return;
        }
        
        // Checked before super so a panel of the wrong type is never stored, and updateIDSpinner
        // can always cast it.
        if (! (value instanceof ListElementPanel)) {
            throw new ClassCastException ("propertyPanel is a " +
                ObjectFactory.className(value) + "  It should be a " +
                    ListElementPanel.class.getSimpleName());
        }
        
        super.setPropertyPanel(value);
        
        // The list may differ for the new panel, so the spinner bounds and the New action's tree
        // node are both refreshed.
        updateIDSpinner();
        
        if (null != newAction) {
            if (newAction instanceof DefaultNewAction) {
                ((DefaultNewAction) newAction).updateState();
            }
        }
    }
    
    /**
     * Set the text of the "New" button.
     * @param value
     */
    public void setNewButtonText (String value) {
        newButton.setText(value);
    }
    /**
     * Return the displayed text of the "New" button. 
     * @return
     */
    public String getNewButtonText () {
        return newButton.getText();
    }
    
    /**
     * Set the functionality of the "New" button.
     * @param value
     */
    public void setNewAction (Action value) {
        // A null action is stored, but the button keeps the action it already had.
        newAction = value;
        
        if(null != newAction) {
            if (newAction instanceof DefaultNewAction) {
                ((DefaultNewAction) newAction).updateState();
            }
            // setAction also replaces the button text with the action's name.
            newButton.setAction(newAction);
        }
    }
    /**
     * Return the functionality of the "New" button.
     * @return
     */
    public Action getNewAction () {
        return newAction;
    }
    
    /**
     * Set the text of the "Copy" button.
     * @param value
     */
    public void setCopyButtonText (String value) {
        copyButton.setText(value);
    }
    /**
     * Return the displayed text of the "Copy" button. 
     * @return
     */
    public String getCopyButtonText () {
        return copyButton.getText();
    }
    
    /**
     * Set the functionality of the "Copy" button.
     * @param value
     */
    public void setCopyAction (Action value) {
        // A null action is stored, but the button keeps the action it already had.
        copyAction = value;
        
        if(null != copyAction) {
            copyButton.setAction(copyAction);
        }
    }
    /**
     * Return the functionality of the "Copy" button.
     * @return
     */
    public Action getCopyAction () {
        return copyAction;
    }
    
    /**
     * Update the enabled property of the two buttons.
     */
    protected void updateEnabled () {
        // With a node present, New is always enabled and Copy only while the panel is unmodified;
        // with no node both are disabled.
        if ((null == newAction) &&
            (null == copyAction)) {
            return;
        }
        if ((null != propertyPanel) && 
            (null != propertyPanel.getPropertyNode())) {
            if (null != newAction) {
                newAction.setEnabled(true);
            }
            if (null != copyAction) {
                copyAction.setEnabled(! propertyPanel.isModified());
            }
        }
        else {
            if (null != newAction) {
                newAction.setEnabled(false);
            }
            if (null != copyAction) {
                copyAction.setEnabled(false);
            }
        }
    }
    
    /**
     * Reset the spinner's bounds to the size of the list and show the
     * ID of the associated list panel.
     */
    protected void updateIDSpinner () {
        // The null check on the spinner covers a call made while the superclass constructor runs,
        // before field initializers.
        if ((null == propertyPanel) ||
            (null == idSpinner)) {
            return;
        }
        
        // setPropertyPanel guarantees this cast holds for any panel set through it.
        ListElementPanel listPanel = (ListElementPanel) propertyPanel;
        ListProperty listProperty = listPanel.getPropertyList();
        if (null == listProperty) {
            return;
        }
        
            //  Have to reset the bounds on the Spinner's model to get the ID:
        SpinnerModel aModel = idSpinner.getModel();
        ((SpinnerNumberModel) aModel).setMinimum(0);
        ((SpinnerNumberModel) aModel).setMaximum(listProperty.getListSize()-1);
        
        // Setting the value fires stateChanged, which passes the same ID back to the panel.
        idSpinner.setValue(listPanel.getID());
    }

    
    
    /**
     * Run <code>updateEnabled()</code> on the toolbars.
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent propEvent) {
        Object sourceObj = propEvent.getSource();
        String propName = propEvent.getPropertyName();
        propEvent.getOldValue();
        propEvent.getNewValue();
        
        // Any change from a TypedPropertyPanel refreshes the buttons, whatever the property name.
        if (sourceObj instanceof TypedPropertyPanel) {
            updateEnabled();
        }
        
        if ((null == propName) || (null == propertyPanel)) {
            return;
        }
        
        // Only a change of parent node can change the list, so only then are the spinner bounds
        // rebuilt.
        if ("parentNode".equals(propName)) {
            updateIDSpinner();
            if (newAction instanceof DefaultNewAction) {
                ((DefaultNewAction) newAction).updateState();
            }
        }
    }
    
	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent event) {
	    // Without a panel there is nothing to push the selected ID into.
	    if ((null == event) || (null == propertyPanel)) {
	        return;
	    }
	    
	    Object sourceObj = event.getSource();
	    
	    // Only spinner changes are forwarded; the selected number becomes the panel's element ID.
	    if (sourceObj != idSpinner) {
	        return;
	    }
	    
	    ((ListElementPanel) propertyPanel).setID(((Number) idSpinner.getValue()).intValue());
	}

    
        /**
         * An action listener for the "New" button in the panel.  It constructs a
         * new child Property, initializes it, adds it to the current list 
         * Property, and refreshes the spinner to indicate the currently selected
         * Property.
         */
        public class DefaultNewAction
            extends ConfigNewChild {
            /**
             * Create a new <code>DefaultNewAction</code>.
             */
            public DefaultNewAction () {
                // Called from the outer constructor after super, so the outer panel is already set
                // when this runs.
                updateState();
            }
            /**
             * Create a new <code>DefaultNewAction</code>, and set the title of 
             * the action.
             * @param name
             */
            public DefaultNewAction (String name) {
                super(name);
                updateState();
            }
            
            protected void updateState () {
                if (null == propertyPanel) {
                    return;
                }
                // Both the master model and the tree node come from the current panel; with no
                // panel the previous values stay.
                setMasterModel(propertyPanel.getMasterModel());
                setTreeNode(propertyPanel.getParentNode());
            }
            
            /**
             * Disabled with no tree node, or when the node declares zero child types it can
             * create.
             */
            protected void updateEnabled () {
                if (null == treeNode) {
                    setEnabled(false);
                    return;
                }
                
                if (treeNode instanceof WithChildType) {
                    if (0 == ((WithChildType) treeNode).getChildTypeSize()) {
                        setEnabled(false);
                        return;
                    }
                }
                setEnabled(true);
            }
            
            public void actionPerformed(ActionEvent actionEvent) {
                // The superclass creates the child; a null newChildNode means nothing was added
                // and the spinner is left alone.
                super.actionPerformed(actionEvent);
                
                if (null != newChildNode) {
                    // Bounds are widened first so the index of the new last element lies inside
                    // them.
                    updateIDSpinner();
                    setIDSpinnerValue(newChildNode);
                }
            }
        }
        
        public class DefaultCopyAction
            extends AbstractAction {
            
            public DefaultCopyAction () {
                super();
            }
            public DefaultCopyAction (String name) {
                super(name);
            }

            public void actionPerformed(ActionEvent actionEvent) {
                System.out.println("ChooseListPropertyPanel.DefaultCopyAction.actionPerformed");
                System.out.println("  Not Implemented Yet.");
            }
        }

}
