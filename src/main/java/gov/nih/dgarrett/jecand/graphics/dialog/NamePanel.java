/*
 * Provides a panel with one text field for editing a tree node's name. The text field is the only
 * store for the name. setName writes to it and getName reads from it, and every label or name
 * setter rebuilds the panel. updateContainer loads the name from the property node and clears the
 * modified flag. saveProperties writes the text back to the node and notifies the model before the
 * superclass save. The panel listens to the field's document, so typing reaches its
 * document-listener methods.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class NamePanel extends PropertyPanel 
implements DocumentListener {

    protected JLabel titleLabel = new JLabel("Name of Node");
    protected JLabel nameLabel = null;
    protected JTextField nameTextField = new JTextField(8);
    
    public NamePanel() {
        this((String)null);
    }
    
    /**
     * The name is set before the listener is registered, so that initial text fires no document
     * events to this panel; labels are widened to 130 when a size exists.
     */
    public NamePanel(String name) {
        if (null != name) setName(name);
        Document document = nameTextField.getDocument();
        document.addDocumentListener(this);
        if(null != labelSize) labelSize.width = 130;
        buildPanel();
    }

    /**
     * The text field takes labelSize for its minimum, maximum and preferred size, so it is as wide
     * as the label column.
     */
    protected void addPropertyComponents() {
        // Without a name label a spacer takes the label's place beside the text field.
        if (null == nameLabel) {
          Box aBox = Box.createHorizontalBox();
          aBox.add(Box.createRigidArea(labelSize));
          aBox.add(Box.createHorizontalStrut(horizontalOffset));
          nameTextField.setMinimumSize(labelSize);
          nameTextField.setMaximumSize(labelSize);
          nameTextField.setPreferredSize(labelSize);
          aBox.add(nameTextField);
          add(aBox);
        } else {
            Box aBox = Box.createHorizontalBox();
            nameLabel.setMinimumSize(labelSize);
            nameLabel.setMaximumSize(labelSize);
            nameLabel.setPreferredSize(labelSize);
            aBox.add(nameLabel);
            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            nameTextField.setMinimumSize(labelSize);
            nameTextField.setMaximumSize(labelSize);
            nameTextField.setPreferredSize(labelSize);
            aBox.add(nameTextField);
            add(aBox);
        }
    }

    /**
     * setText fires document events to this listener, so the modified flag is cleared after the
     * load so that the loaded name does not count as an edit.
     */
    public void updateContainer() {
        if (null == propertyNode) return;
        setName(propertyNode.getName());
        setModified(false);
    }

    public void saveProperties() {
        if (null != propertyNode) {
            // The name is written to the node before the superclass save runs; the model (when
            // set) tells its trees of the new name.
            propertyNode.setName(getName());
            if (null != masterModel) masterModel.nodeChanged(propertyNode);
        }
        super.saveProperties();
    }
        
    public void setTitleLabelText(String value) { 
        titleLabel.setText(value); buildPanel();
    }
    public String getTitleLabelText() { return titleLabel.getText(); }
    
    /**
     * The name label is created on first use, which switches addPropertyComponents from the spacer
     * layout to the labelled one.
     */
    public void setNameLabelText(String value) { 
        if (null == nameLabel) nameLabel = new JLabel();
        nameLabel.setText(value); buildPanel();
    }
    public String getNameLabelText() { return nameLabel.getText(); }
    
    /**
     * Each call rebuilds the whole panel, so setting the name also redoes the layout.
     */
    public void setName(String value) { 
        nameTextField.setText(value); buildPanel();
    }
    public String getName() { return nameTextField.getText(); }
    
}
