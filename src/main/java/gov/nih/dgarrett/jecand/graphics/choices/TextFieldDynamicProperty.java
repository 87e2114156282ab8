package gov.nih.dgarrett.jecand.graphics.choices;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Provides a 'dynamic property' field which is a JPanel with
 * two components, a JFormattedTextField and a JLabel.
 */
public class TextFieldDynamicProperty
extends JPanel
implements ComponentDynamicProperty, WithDebugLevel {
    
    protected String   text      = null;
    protected JFormattedTextField textField = null;
    protected String   actionCommand    = null;
    protected int      leftOffset       = 0;
    protected boolean  labelFirst       = true;
    protected int      labelHorizontalAlignment = JLabel.RIGHT;
    /**
     * -1 means the label keeps its preferred width. Only a labelWidth larger than that width
     * widens the label.
     */
    protected int      labelWidth       = -1;
    protected int      seperation       = 4;
    protected int      columns          = 4;
    
    protected boolean  useDynamicProperty   = true;
    
    protected int debugLevel                   = 0;
    
    /** Initialize with the both fields set to null.  The panel
     * stays empty until both a text and a textField are specified.
     */
    public TextFieldDynamicProperty() { this(null, null); }
    
    public TextFieldDynamicProperty(JFormattedTextField newTextField) { this(null, newTextField); }
    
    /**
     * Each setter rebuilds the layout, but nothing is laid out until both text and field are
     * non-null.
     */
    public TextFieldDynamicProperty(String newText, JFormattedTextField newTextField) {
        setText(newText);
        setTextField(newTextField);
    }
    
    public void setActionCommand(String value) {
        actionCommand = value;
        if (null != textField) {
            textField.setActionCommand(value);
        }
    }
    
    public String getActionCommand() {
        return actionCommand;
    }
    
    public void setValue(Object value) {
        if (null != textField) {
            textField.setValue(value);
        }
    }
    
    public Object getValue() {
        if (null == textField) { return null; }
        return textField.getValue();
    }

    /**
     * The listener goes only on the current field. A field set later through setTextField does not
     * receive it.
     */
    public void addActionListener(ActionListener value) {
        if (null == textField) { return ; }
        textField.addActionListener(value);
    }
    
    /** Updates the LayoutManager setup if necessary.  Necessary
     * is defined as having a defined text and JFormattedTextField object.
     */
    protected void updateContainer() {
        // Until both parts exist, the panel keeps its previous contents, which are empty at first.
        if (null == text || null == textField) { return ;}
        
        // Clears the panel and rebuilds it from scratch, so repeated setter calls don't pile up
        // components.
        this.removeAll();
        
        textField.setColumns(columns);
        
        if (leftOffset > 0) {
            add(Box.createHorizontalStrut(leftOffset));
        }

        JLabel label = new JLabel(text, labelHorizontalAlignment);
        Dimension prefSize = label.getPreferredSize();
        // For example, a preferred width of 40 with labelWidth 60 gives a 60-wide label. With
        // labelWidth 30 the label stays 40 wide.
        if (labelWidth > prefSize.width) {
            prefSize.width = labelWidth;
            label.setPreferredSize(prefSize);
        }
        if (debugLevel >= 30) {
            System.out.println("TextFieldDynamicProperty.updateContainer():");
            System.out.println("   text:     " + text);
            System.out.println("   prefSize: " + prefSize);
        }
        if (labelFirst) {
            add(label);
            // Zero or negative separation adds no strut.
            if (seperation > 0) {
                add(Box.createHorizontalStrut(seperation));
            }
            add(textField);
        } else {
            add(textField);
            if (seperation > 0) {
                add(Box.createHorizontalStrut(seperation));
            }
            add(label);
        }
    }
    
    public void setText(String value) {
        text = value;
        updateContainer();
    }
    
    /** Returns the label text, possibly null.
     */
    public String getText() { return text; }

    public void setTextField(JFormattedTextField value) {
        textField = value;
        // An action command set before the field existed is carried over to it here.
        if (null != actionCommand && null != textField) {
            textField.setActionCommand(actionCommand);
        }
        updateContainer();
    }

    public JFormattedTextField getTextField() { return textField; }
    
    /** Sets the white space added to the left of the panel contents.
     * Only a positive value adds padding space.
     */
    public void setLeftOffset(int value) {
        leftOffset = value;
        updateContainer();
    }
    
    public int getLeftOffset() { return leftOffset; }
    
    public void setLabelFirst(boolean value) {
        labelFirst = value;
        updateContainer();
    }
    
    public boolean isLabelFirst() { return labelFirst; }

    /** Sets the amount of of separation between the label and the text box.
     */
    public void setSeperation(int value) {
        seperation = value;
        updateContainer();
    }
    
    public int getSeperation() { return seperation; }

    /** Sets the number of columns of the editable text box.
     */
    public void setColumns(int value) {
        columns = value;
        updateContainer();
    }

    public int getColumns() { return columns; }
    
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        
        // Only the current children are updated. A later rebuild creates a new label, which starts
        // enabled.
        Component [] components = getComponents();
        for (int i=0; i < components.length; i++) {
            components[i].setEnabled(value);
        }
    }
    
    public void setUseDynamicProperty(boolean value) { useDynamicProperty = value; }
    
    public boolean isUseDynamicProperty() { return useDynamicProperty; }
    
    public int getLabelHorizontalAlignment() { return labelHorizontalAlignment; }
    
    /**
     * Does not rebuild; the alignment applies at the next updateContainer call.
     */
    public void setLabelHorizontalAlignment(int value) { labelHorizontalAlignment = value; }
    
    public int getLabelWidth() { return labelWidth; }
    
    /**
     * Does not rebuild; the width applies at the next updateContainer call.
     */
    public void setLabelWidth(int value) { labelWidth = value; }
    
    /**
     * @return the current debug level
     */
    public int getDebugLevel() { return debugLevel; }
    
    /**
     * Set the debug level.
     * @param d the debug level
     */
    public void setDebugLevel(int d) { debugLevel = d; }
    
}
