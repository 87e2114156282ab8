package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithChildType;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * NewChildQueryPanel displays a GUI front end for getting name, and panels
 * from the user.
 */
public class NewChildQueryPanel extends JPanel
{
    /**
     * parentNode must accept a child NamedNode of an appropriate kind
     */
    protected NamedNode parentNode = null;

    /**
     * the parent label can get updated when a new parent is defined so it is a
     * member
     */
    protected JLabel parentLabel = new JLabel("<Not Defined>");

    /**
     * label for a warning message (empty by default)
     */
    protected JLabel warningLabel = new JLabel("");

    /**
     * the name label is part of the GUI
     */
    protected JLabel nameLabel = new JLabel("Name");

    /**
     * the text containing the new child name to be created
     */
    protected JTextField nameTextField = new JTextField(16);

    /**
     * the type label is part of the GUI
     */
    protected JLabel typeLabel = new JLabel("Type");

    /**
     * the dialogPanels combo box provides the choice of which dialog panel will
     * be presented to manage the property of the node
     */
    protected JComboBox dialogPanels = new FixedWidthComboBox(8);

    /**
     * should the dialog panel choices be taken from the parent's child types
     */
    protected boolean getDialogFromParent = true;

    /**
     * Ctor - constructs an empty dialog box
     */
    public NewChildQueryPanel()
    {
        buildPanel();
    }

    /**
     * Ctor - constructs with a parent
     * 
     * @param newParentNode
     *            the parentNode to add the child to
     */
    public NewChildQueryPanel(NamedNode newParentNode)
    {
        // setParentNode fills the parent label and choices before the panel is built.
        setParentNode(newParentNode);

        buildPanel();
    }

    /**
     * Build the query panel
     */
    protected void buildPanel()
    {
        // Clearing first lets the panel be rebuilt repeatedly without adding components twice.
        removeAll();

        Box vertBox = Box.createVerticalBox();

        JLabel title = new JLabel("New Child under Node");
        title.setHorizontalAlignment(SwingConstants.LEFT);
        vertBox.add(title);

        parentLabel.setHorizontalAlignment(SwingConstants.LEFT);
        vertBox.add(parentLabel);

        vertBox.add(Box.createVerticalStrut(4));

        warningLabel.setHorizontalAlignment(SwingConstants.LEFT);
        warningLabel.setForeground(Color.red);
        vertBox.add(warningLabel);

        vertBox.add(Box.createVerticalStrut(4));

        // Together with the strut above, leaves 28 pixels between the warning and the name and
        // type fields.
        vertBox.add(Box.createVerticalStrut(24));

        JPanel dataPanel = new JPanel();
        // Two rows of two, filled in add order: name label and field, then type label and combo
        // box.
        dataPanel.setLayout(new GridLayout(2, 2, 5, 5));
        vertBox.add(dataPanel);

        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dataPanel.add(nameLabel);

        dataPanel.add(nameTextField);

        typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dataPanel.add(typeLabel);

        dataPanel.add(dialogPanels);

        add(vertBox);
    }

    /**
     * Set the parent label and, if enabled, the dialog panel choices from the
     * parent node.
     */
    public void updateContainer()
    {
        // The placeholder is restored first, so a null parent shows "<Not Defined>".
        parentLabel.setText("<Not Defined>");

        if (null == parentNode) return;

        // The parent name is indented by five spaces under the title.
        parentLabel.setText("     " + parentNode.getName());

        // Choices are replaced only when enabled and the parent can supply child types; otherwise
        // the current items stay.
        if (getDialogFromParent && parentNode instanceof WithChildType) {
            dialogPanels.removeAllItems();

            Set<String> keys = ((WithChildType) parentNode).getChildTypeKeys();
            Iterator<String> iter = keys.iterator();

            while (iter.hasNext()) {
                String dialogName = iter.next();
                // Items follow the iteration order of the parent's key set.
                dialogPanels.addItem(dialogName);
            }
        }

        buildPanel();
    }

    /**
     * Set the name of the child
     * 
     * @param value
     *            the name of the child as a String
     */
    public void setChildName(String value)
    {
        nameTextField.setText(value);
        buildPanel();
    }

    /**
     * Gets the name of the child that was set by the user.
     * 
     * @return The name of the child as a String
     */
    public String getChildName()
    {
        return nameTextField.getText();
    }

    /**
     * Set the label text for the name panel
     * 
     * @param value
     *            the text for the label
     */
    public void setNameLabelText(String value)
    {
        nameLabel.setText(value);
        buildPanel();
    }

    /**
     * Get the label text for the name text panel
     * 
     * @return The text for the label as a String
     */
    public String getNameLabelText()
    {
        return nameLabel.getText();
    }

    /**
     * Set the label text for the type combo box
     * 
     * @param value
     *            the text for the label
     */
    public void setTypeLabelText(String value)
    {
        typeLabel.setText(value);
        buildPanel();
    }

    /**
     * Get the label text for the type combo box
     * 
     * @return the text for the label
     */
    public String getTypeLabelText()
    {
        return typeLabel.getText();
    }

    /**
     * Set the parent node that will be associated with the child to be created.
     * 
     * @param value
     *            the node to which the new node will be attached as a child.
     */
    public void setParentNode(NamedNode value)
    {
        parentNode = value;
        updateContainer();
    }

    /**
     * Get the parent node that will be associated with the child to be created.
     * 
     * @return the node to which the new node will be attached as a child.
     */
    public NamedNode getParentNode()
    {
        return parentNode;
    }

    /**
     * Give a warning message to the user if their name selection looks or is
     * invalid.
     * 
     * @param value
     *            the warning message
     */
    public void setWarningLabelText(String value)
    {
        warningLabel.setText(value);
        buildPanel();
    }

    /**
     * Get the value of any warning text that will be presented to the user.
     * 
     * @return the warning message
     */
    public String getWarningLabelText()
    {
        return warningLabel.getText();
    }

    /**
     * Normally we will want to get the newly defined dialog panel from the
     * parent node. This variable determines if that behavior is active or not.
     * The default value is true.
     * 
     * @param val
     *            a boolean controlling whether the query dialog will be used to
     *            add new dialog panels or not.
     */
    public void setGetDialogFromParent(boolean val)
    {
        getDialogFromParent = val;
        // Reapplies the parent's choices at once when the flag changes.
        updateContainer();
    }

    /**
     * Test to determine if the parent, if it is capable, should control the
     * presence of dialog panels. The default is true. This method returns the
     * "getDialogFromParent" variable value.
     * 
     * @return a boolean specifying whether the query dialog will be used to add
     *         new dialog panels or not.
     */
    public boolean isGetDialogFromParent()
    {
        return getDialogFromParent;
    }

    /**
     * Remove all of the dialogPanels
     */
    public void clearDialogPanels()
    {
        dialogPanels.removeAllItems();
    }

    /**
     * add a dialog panel to the combo box
     * 
     * @param value
     *            a String naming the dialog panel
     */
    public void addDialogPanels(String value)
    {
        if (null != value) {
            dialogPanels.addItem(value);
        }
    }

    /**
     * remove an individual dialog panel from the combo box
     * 
     * @param value
     *            a String naming the dialog panel
     */
    public void removeDialogPanels(String value)
    {
        if (null != value) {
            dialogPanels.removeItem(value);
        }
    }

    /**
     * Get the selected dialog panel.
     * 
     * @return A String containing the selected dialog panel name.
     */
    public String getDialogPanels()
    {
        if (0 != dialogPanels.getItemCount()) {
            // Items are added as Strings, so the selection is cast to String; an empty combo box
            // gives null.
            return (String) dialogPanels.getSelectedItem();
        }

        return null;
    }

    /**
     * Set the item that is selected in the combo box
     * 
     * @param value
     *            the item to be selected
     */
    public void setDialogPanels(Object value)
    {
        // For a non-editable combo box a value not among the items leaves the selection unchanged.
        dialogPanels.setSelectedItem(value);
    }
}
