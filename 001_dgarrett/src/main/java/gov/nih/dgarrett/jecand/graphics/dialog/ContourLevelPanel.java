/*
 * Shows and edits a contour threshold, a multiplier and a sign filter (all, positive or negative
 * values) for a property node. The constructor fills the fields and then lays them out, and later
 * changes to the labels rebuild that layout. updateContainer copies the node's values into the
 * fields, and saveProperties reads them back out to write into the node. The threshold is kept as
 * a double next to its formatted text, so what is saved is whatever the text parses to.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import java.awt.Dimension;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class ContourLevelPanel extends PropertyPanel implements DocumentListener {
    
    /**
     * When this label and the multiplier label are both null, the layout uses the plain two-field
     * form with no labels or sign buttons.
     */
    protected JLabel thresholdLabel = null;
    protected JTextField thresholdTextField = new JTextField(8);
    /**
     * Last threshold that was set or parsed. getThreshold falls back to it when the text field
     * holds something that is not a number.
     */
    protected double threshold = Double.NaN;
    /**
     * Width 11 with 4 significant digits. 150000 is shown as "  1.500e+05" and 123456 as "
     * 1.235e+05", so reading the field back gives 123500 and not the exact value.
     */
    protected String thresholdFormat = new String("%11.4g");
    
    protected JLabel multiplierLabel = null;
    /**
     * Uses the locale's number format, so getValue returns whatever Number that format parses: a
     * whole number gives a Long and "1.3" gives a Double.
     */
    protected JFormattedTextField multiplierFTF = new JFormattedTextField(NumberFormat.getInstance());
    
    // ButtonGroup for Calculate On
    protected JLabel signLabel = new JLabel("Calculate");
    protected JRadioButton allButton = new JRadioButton("All");
    protected JRadioButton positiveButton = new JRadioButton("Positive");
    protected JRadioButton negativeButton = new JRadioButton("Negative");
    protected ButtonGroup buttonGroup = new ButtonGroup();
    
    public ContourLevelPanel() { this(150000, 1.3); }
    public ContourLevelPanel(double thresh) { this(thresh, 1.3); }
    /**
     * Values are set before the listeners are registered, and the panel is built last, after every
     * component it lays out is ready.
     */
    public ContourLevelPanel(double thresh, double multiplier) {
        setThreshold(thresh);
        setMultiplier(multiplier);
        
        boxSize = new Dimension(320, 16);
        
        // Add the listeners
        Document document = thresholdTextField.getDocument();
        // The panel listens to both documents, so editing either field reaches this object's
        // DocumentListener methods.
        document.addDocumentListener(this);
        document = multiplierFTF.getDocument();
        document.addDocumentListener(this);
        
        // Add the radio buttons
        buttonGroup.add(allButton);
        // The action commands live on the button models, and getSignFilter returns them.
        // Relabelling a button therefore never changes the stored value.
        allButton.getModel().setActionCommand("all");
        buttonGroup.add(positiveButton);
        positiveButton.getModel().setActionCommand("positive");
        buttonGroup.add(negativeButton);
        negativeButton.getModel().setActionCommand("negative");
        
        // The group starts with "all" selected, which matches what setSignFilter falls back to.
        allButton.setSelected(true);
        
        buildPanel();
    }
    
    protected void addPropertyComponents() {
        // The text fields are 60 pixels wide and as tall as the inherited labelSize.
        Dimension textSize = new Dimension(60, labelSize.height);
        // With no labels at all, only the two fields are stacked and the sign buttons are left
        // out.
        if (null == thresholdLabel && null == multiplierLabel) {
            Box aBox = Box.createVerticalBox();
            aBox.add(thresholdTextField);
            aBox.add(multiplierFTF);
            add(aBox);
        }
        else {
            // Each row is a box fixed to boxSize (320 x 16), with a label of labelSize, the
            // inherited horizontalOffset gap and the component. Glue on the right keeps the row
            // left aligned.
            Box aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);
            
            JLabel aLabel = null;
            if (null != thresholdLabel) {
                aLabel = thresholdLabel;
            }
            else {
                // An empty label of the same fixed size stands in for a null one so the field
                // still lines up with the rows below.
                aLabel = new JLabel();
            }
            aLabel.setMinimumSize(labelSize);
            aLabel.setMaximumSize(labelSize);
            aLabel.setPreferredSize(labelSize);
            aLabel.setHorizontalAlignment(SwingConstants.LEFT);
            aBox.add(aLabel);
            
            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            
            thresholdTextField.setMinimumSize(textSize);
            thresholdTextField.setMaximumSize(textSize);
            thresholdTextField.setPreferredSize(textSize);
            aBox.add(thresholdTextField);
            
            aBox.add(Box.createHorizontalGlue());
            
            add(aBox);
            
            add(Box.createVerticalStrut(6));
            
            aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);
            if (null != multiplierLabel) {
                aLabel = multiplierLabel;
            }
            else {
                aLabel = new JLabel();
            }
            aLabel.setMinimumSize(labelSize);
            aLabel.setMaximumSize(labelSize);
            aLabel.setPreferredSize(labelSize);
            aLabel.setHorizontalAlignment(SwingConstants.LEFT);

            aBox.add(aLabel);
            
            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            
            multiplierFTF.setMinimumSize(textSize);
            multiplierFTF.setMaximumSize(textSize);
            multiplierFTF.setPreferredSize(textSize);
            aBox.add(multiplierFTF);
            
            aBox.add(Box.createHorizontalGlue());
            
            add(aBox);
            add(Box.createVerticalStrut(6));
            
            // The third row holds the sign radio buttons behind the "Calculate" label.
            aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);
            
            signLabel.setMinimumSize(labelSize);
            signLabel.setMaximumSize(labelSize);
            signLabel.setPreferredSize(labelSize);
            signLabel.setHorizontalAlignment(SwingConstants.LEFT);
            aBox.add(signLabel);
            
            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            
            aBox.add(allButton);
            
            aBox.add(Box.createHorizontalStrut(8));
            
            aBox.add(positiveButton);
            
            aBox.add(Box.createHorizontalStrut(4));
            
            aBox.add(negativeButton);
            
            aBox.add(Box.createHorizontalGlue());
            
            add(aBox);
        }
    }
    
    public void updateContainer() {
        // With no node bound, nothing is loaded and the modified flag is left alone.
        if (null == propertyNode) {
            return;
        }
        
        // A missing threshold or multiplier leaves that field as it was.
        Double value = ( Double ) propertyNode.getProperty("threshold");
        if (null != value) setThreshold(value);
        value = ( Double ) propertyNode.getProperty("multiplier");
        if (null != value) setMultiplier(value);
        // A null, missing or unrecognised sign filter selects "all" through setSignFilter.
        setSignFilter(( String ) propertyNode.getProperty("signFilter"));
        
        // Setting the fields above changes their documents, so the flag is cleared afterwards:
        // what is on screen now matches the node.
        setModified(false);
    }
    
    public void saveProperties() {
        if (null != propertyNode) {
            // getThreshold re-parses the text, so whatever was typed is what gets written.
            propertyNode.setProperty(masterModel, "threshold", getThreshold());
            propertyNode.setProperty(masterModel, "multiplier", getMultiplier());
            propertyNode.setProperty(masterModel, "signFilter", getSignFilter());
        }
        
        // The superclass step runs even when no node is bound.
        super.saveProperties();
    }
    
    // Recreate the layout
    public void setThresholdLabel(JLabel value) {
        thresholdLabel = value;
        buildPanel();
    }
    public JLabel getThresholdLabel() { return thresholdLabel; }
    
    public void setMultiplierLabel(JLabel value) {
        multiplierLabel = value;
        buildPanel();
    }
    public JLabel getMultiplierLabel() { return multiplierLabel; }
    
    public void setThreshold(double value) {
        threshold = value;
        // The text is regenerated from the stored value, which can round it as shown for
        // thresholdFormat.
        thresholdTextField.setText(String.format(thresholdFormat, threshold));
    }
    public double getThreshold() {
        Double displayedThresh = null;
        try {
            // Double.valueOf ignores the leading spaces the width-11 format adds.
            displayedThresh = Double.valueOf(thresholdTextField.getText());
        } catch (NumberFormatException exception) {
            displayedThresh = null;
        }
        // Keep the previous threshold when the text is not a number
        if (null != displayedThresh) {
            threshold = displayedThresh;
        }
        
        return threshold;
    }
    
    // Only change how the threshold is displayed
    public void setThresholdFormat(String value) {
        thresholdFormat = value;
        // The stored threshold stays the same, so a format with fewer digits rounds only what is
        // shown. That rounding gets parsed back on the next getThreshold.
        thresholdTextField.setText(String.format(thresholdFormat, threshold));
    }
    public String getThresholdFormat() { return thresholdFormat; }
    
    public void setMultiplier(double value) {
        // The double is boxed to a Double and becomes the field's committed value.
        multiplierFTF.setValue(value);
    }
    public double getMultiplier() {
        // getValue returns the last committed value. Text still being typed that has not been
        // committed yet is not read here.
        Number value = ( Number ) multiplierFTF.getValue();
        return value.doubleValue();
    }
    
    public void setSignFilter(String value) {
        if (null != value) {
            // The comparison ignores case, so "Positive" and "POSITIVE" both select the positive
            // button.
            if (value.equalsIgnoreCase("positive")) {
                positiveButton.setSelected(true);
                return;
            }
            else if (value.equalsIgnoreCase("negative")) {
                negativeButton.setSelected(true);
                return;
            }
        }
        
        // Default to all
        allButton.setSelected(true);
    }
    public String getSignFilter() {
        ButtonModel selectedModel = buttonGroup.getSelection();
        // A group with nothing selected reports "all", the same default that setSignFilter uses.
        if (null == selectedModel) {
            return "all";
        }
        
        return selectedModel.getActionCommand();
    }
    
    public void setAllButtonText(String value) {
        allButton.setText(value);
    }
    public void setPositiveButtonText(String value) {
        positiveButton.setText(value);
    }
    public void setNegativeButtonText(String value) {
        negativeButton.setText(value);
    }
    
}
