package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.actions.ConfigNewChild;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithChildType;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * This panel displays: 
 * <ul>
 * <li>A button to add a child property to the parent node</li>
 * <li>A combo-box to choose among the children of the parent node</li>
 * <li>A String label describing what the combo-box selection controls</li>
 * </ul>
 * The parent node and the selected property come from the associated 
 * <code>TypedPropertyPanel</code>.
 *  
 */
public class ChooseTypedPropertyPanel
    extends TypedPropertyToolBar
    implements
        PropertyChangeListener, ItemListener {
    
        //  Other controlled components:
    /** A descriptive label for the selected property. */
    protected JLabel nameLabel = new JLabel("Property Name");
    /** A selection component to indicate the currently displayed property. */
    protected JComboBox nameChooser = new FixedWidthComboBox(16);
    /**
     * Type passed to a ConfigNewChild New action; null until setDefaultType is called.
     */
    protected String defaultType = null;
    
        //  Buttons:
    /** a button for adding child elements to the parent node. */
    protected JButton newButton = new JButton("New");
    /** The action to initiate a piece of functionality for the "New" button.*/
    protected Action newAction = null;
    
    protected JButton copyButton = new JButton("New");
    /** The action to initiate a piece of functionality for the "Copy" button.*/
    protected Action copyAction = null;
    
    /**
     * Create a panel with no associated TypedPropertyPanel.
     */
    public ChooseTypedPropertyPanel() {
        this((TypedPropertyPanel) null);
    }
    
    /**
     * Create a panel associated with the given property panel.
     * @param propertyPanel
     */
    public ChooseTypedPropertyPanel(TypedPropertyPanel propertyPanel) {
        // Field initializers of this class run only after this call returns, so anything the
        // superclass constructor triggers sees the combo-box and buttons still null.
        super(SwingConstants.HORIZONTAL, propertyPanel);
        
        // At this point defaultType is still null, so the action starts with no default type.
        setNewAction(new DefaultNewAction("New"));
        // The action's name "Copy" becomes the button text, replacing the text given at
        // construction.
        setCopyAction(new DefaultCopyAction("Copy"));
        
        // Assigned after super so it overrides whatever the superclass constructor left.
        separatorFirst = false;
        
        if (null != propertyPanel) {
            propertyPanel.setTopComponent(this);
        }
        
        // Filled before the item listener is attached, so the initial selection does not call
        // setPropertyNode on the panel.
        updateNameChooser();
        
        nameChooser.addItemListener(this);
    }
    
        //  Build the panel and it's basic contents:
    /**
     * Lay out the panel.
     * @see TypedPropertyPanel#buildPanel()
     */
    public void buildPanel() {
        
            //  Remove anything that's already in the panel:
        removeAll();
        
        // Separators bracket the row: true before the contents, false after.
        addSeparatorComponent(true);
        
            //  Set the position and size of the label:
        Dimension labelSize = null;
        // Spacing when no panel supplies one: 4 gives a strut of 24 after the combo-box and 8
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
        nameLabel.setMinimumSize(labelSize);
        nameLabel.setMaximumSize(labelSize);
        nameLabel.setPreferredSize(labelSize);
        
        
            //  Add the components:
        add(nameLabel);
        add(Box.createHorizontalStrut(horizontalOffset));
        add(nameChooser);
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
     * Set the value of the combo-box.
     * @param value
     */
    public void setSelectedItem(Object value) {
        // A null value is ignored. An item not in the list leaves the selection of a non-editable
        // combo-box unchanged.
        if (null != value) {
            nameChooser.setSelectedItem(value);
        }
    }
    /**
     * Return the value of the combo-box.
     * @return
     */
    public Object getSelectedItem() {
        return nameChooser.getSelectedItem();
    }
    
    /**
     * Set the descriptive name associated with this panel.
     * @param value
     */
    public void setNameLabelText (String value) {
        nameLabel.setText(value);
    }
    /**
     * Get the descriptive name associated with this panel.
     */
    public String getNameLabelText () {
        return nameLabel.getText();
    }
    
    /**
     * Unlike the list panel, any panel type and null are accepted; with no parent node the
     * combo-box keeps its old items.
     */
    public void setPropertyPanel(TypedPropertyPanel value) {
        super.setPropertyPanel(value);
        
        
        
        updateNameChooser();
        
        // The New action must point at the new panel's parent node.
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
            // The stored default type is reapplied so that replacing the action keeps it.
            if (newAction instanceof ConfigNewChild) {
                ((ConfigNewChild) newAction).setDefaultType(defaultType);
            }
        }
    }
    /**
     * Sets the default type of node to create.
     * @param value
     */
    public void setDefaultType(String value) {
        // Stored even with no action present, so a ConfigNewChild set later still receives it.
        defaultType = value;
        
        if ((null != newAction) && (newAction instanceof ConfigNewChild)) {
            ((ConfigNewChild) newAction).setDefaultType(defaultType);
        }
    }
    /**
     * Gets the default type of node to create.
     * @return
     */
    public String getDefaultType() {
        return defaultType;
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
     * Refill the combo-box with the children of the parent node and select
     * the property shown by the associated panel.
     */
    protected void updateNameChooser () {
        
        NamedNode parentNode = null;
        // The panel's node is read before refilling because adding the first item to an empty
        // combo-box selects it, and through itemStateChanged that changes the panel's node.
        NamedNode propertyNode = null;
        if (null != propertyPanel) {
            parentNode = propertyPanel.getParentNode();
            propertyNode = propertyPanel.getPropertyNode();
        }
        // With no parent node the old items are left in place rather than cleared.
        if ((null == parentNode) ||
            (null == nameChooser)) {
            return;
        }
        
            //  Clear out the old items and put back in the properties 
            //  associated with the current model:
        nameChooser.removeAllItems();

        // Items appear in the parent's child order; the first one added becomes selected until
        // propertyNode is restored below.
        Enumeration<NamedNode> iter = (Enumeration) parentNode.children();
        while (iter.hasMoreElements()) {
            NamedNode child = iter.nextElement();
            
            // The combo-box displays each node through its toString.
            nameChooser.addItem(child);
        }
        
            //  Set the currently selected property to that of the underlying panel:
        nameChooser.setSelectedItem(propertyNode);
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
        
        // Only a change of parent node can change the set of children, so only then is the list
        // rebuilt.
        if ("parentNode".equals(propName)) {
            updateNameChooser();
            if (newAction instanceof DefaultNewAction) {
                ((DefaultNewAction) newAction).updateState();
            }
        }
    }
    
	/**
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent itemEvent) {
	    if ((null == itemEvent) || (null == propertyPanel)) {
	        return;
	    }
        // A change of selection fires DESELECTED for the old item and SELECTED for the new one;
        // acting only on SELECTED updates the panel once per change.
        if (ItemEvent.DESELECTED == itemEvent.getStateChange()) {
            return;
        }
	    Object sourceObj = itemEvent.getSource();
	    // Only combo-box selections are forwarded; the selected node becomes the panel's displayed
	    // property.
	    if (sourceObj != nameChooser) {
	        return;
	    }
	    
	    propertyPanel.setPropertyNode((NamedNode) nameChooser.getSelectedItem());
	}

    
        /**
         * An action listener for the "New" button in the panel.  It constructs a
         * new child Property, initializes it, adds it to the parent node, 
         * and refreshes the combo-box to indicate the currently selected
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
                // Only the tree node is taken from the panel here; with no panel the previous node
                // stays.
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
                System.out.println("ChooseTypedPropertyPanel.DefaultNewAction.actionPerformed");
                System.out.println("   actionEvent.getSource():  " + actionEvent.getSource());
                super.actionPerformed(actionEvent);
                System.out.println("   newChildNode:             " + newChildNode);
                
                // The superclass creates the child; a null newChildNode means nothing was added.
                if (null != newChildNode) {
                    // Refill first so the new child is among the items, then select it; the
                    // selection event makes the panel show it.
                    updateNameChooser();
                    setSelectedItem(newChildNode);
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
                // Copying is not supported; the action does nothing.
            }
        }

}
