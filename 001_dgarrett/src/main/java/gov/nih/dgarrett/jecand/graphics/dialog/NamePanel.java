package gov.nih.dgarrett.jecand.graphics.dialog;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A single name-text panel for reporting and modifying a name
 */
public class NamePanel extends PropertyPanel
        implements DocumentListener
{
    protected JLabel titleLabel = new JLabel("Name of Node");

    protected JLabel nameLabel = null;

    protected JTextField nameTextField = new JTextField(8);

    /**
     * Construct an empty NamePanel
     */
    public NamePanel()
    {
        this((String) null);
    }

    /**
     * Construct a NamePanel
     * 
     * @param name
     *            the name to be displayed
     */
    public NamePanel(String name)
    {
        if (null != name) {
            // setName is overridden to fill the text field, so a null name leaves the field empty.
            setName(name);
        }

        Document document = nameTextField.getDocument();
        // The panel listens to edits in the name field.
        document.addDocumentListener(this);

        // builds the panel with these properties
        buildPanel();
    }

    /**
     * Add components of the NamePanel.
     * 
     * @see PropertyPanel
     */
    @Override protected void addPropertyComponents()
    {
        if (null == nameLabel) {
            add(nameTextField);
        } else {
            Box aBox = Box.createHorizontalBox();
            // The label is held at labelSize so the name field lines up with other panels' fields.
            nameLabel.setMinimumSize(labelSize);
            nameLabel.setMaximumSize(labelSize);
            nameLabel.setPreferredSize(labelSize);
            aBox.add(nameLabel);
            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            aBox.add(nameTextField);
            add(aBox);
        }
    }

    /**
     * Update the GUI with contents from the propertyNode.
     */
    @Override public void updateContainer()
    {
        if (null == propertyNode) return;

        // Copies the node's name into the text field through the overridden setName.
        setName(propertyNode.getName());

        // Clears the flag so loading a name does not count as an edit.
        setModified(false);
    }

    /**
     * Save the NamePanel to the propertyNode.
     * 
     * @see gov.nih.dgarrett.jecand.graphics.tree.PropertyTreeModel
     */
    @Override public void saveProperties()
    {
        if (null != propertyNode) {
            // The node takes the text field's contents through the overridden getName.
            propertyNode.setName(getName());
        }

        super.saveProperties();
    }

    /**
     * Set the title label text for the name panel
     * 
     * @param value
     *            the text for the title label
     */
    public void setTitleLabelText(String value)
    {
        titleLabel.setText(value);
        buildPanel();
    }

    /**
     * Get the title label text for the name panel
     * 
     * @return The text for the title label as a String
     */
    public String getTitleLabelText()
    {
        return titleLabel.getText();
    }

    /**
     * Set the label text for the name text panel
     * 
     * @param value
     *            the text for the label
     */
    public void setNameLabelText(String value)
    {
        // nameLabel must be set first, as NameQueryPanel does.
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
     * Set the value of the name of the panel. This is the value contained
     * within the node.
     * 
     * @param value
     *            A String containing the name value.
     */
    @Override public void setName(String value)
    {
        // Overrides the component name: the name is the text field's contents, and every set
        // rebuilds the panel.
        nameTextField.setText(value);
        buildPanel();
    }

    /**
     * Gets the value of the name of the panel.
     * 
     * @return A String containing the name value.
     */
    @Override public String getName()
    {
        return nameTextField.getText();
    }
}
