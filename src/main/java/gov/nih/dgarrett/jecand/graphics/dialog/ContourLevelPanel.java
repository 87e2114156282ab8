/*
 * A Swing property panel that edits a contour threshold, a multiplier and a sign filter, and
 * copies them to and from a property node under the keys "threshold", "multiplier" and
 * "signFilter". The constructor sets the field values, listens to both text documents, gives the
 * radio buttons their command strings and then builds the panel. updateContainer loads from the
 * node and saveProperties writes back to it. identifyBadSettings checks either the node or the
 * displayed values and turns the offending labels red. The threshold text field, not the cached
 * double, holds the current threshold, because getThreshold parses the text again on each call.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class ContourLevelPanel extends PropertyPanel implements ConfirmSettings, DocumentListener {
    protected JLabel thresholdLabel = null;
    protected JTextField thresholdTextField = new JTextField(8);
    /**
     * Cached threshold. It stays NaN until set, and getThreshold resets it to NaN whenever the
     * field text does not parse.
     */
    protected double threshold = Double.NaN;
    /**
     * Width 11 and 4 significant digits: 150000.0 is shown as "  1.500e+05". Double.valueOf
     * ignores the leading spaces, so the text still parses back.
     */
    protected String thresholdFormat = new String("%11.4g");
    protected JLabel multiplierLabel = null;
    /**
     * Uses the locale's NumberFormat, so the committed value is a Number but not always a Double.
     */
    protected JFormattedTextField multiplierFTF = new JFormattedTextField(NumberFormat.getInstance());
    protected JLabel signLabel = new JLabel("Calculate");
    protected JRadioButton allButton = new JRadioButton("All"); 
    protected JRadioButton positiveButton = new JRadioButton("Positive"); 
    protected JRadioButton negativeButton = new JRadioButton("Negative"); 
    protected ButtonGroup buttonGroup = new ButtonGroup();
    
    public ContourLevelPanel() {
        this(150000.0, 1.3);
    }
    
    public ContourLevelPanel(double thresh) {
        this(thresh, 1.3);
    }
    
    public ContourLevelPanel(double thresh, double multiplier) {
        setThreshold(thresh);
        setMultiplier(multiplier);
        
        // Each layout row is fixed at 340 by 16.
        boxSize = new Dimension(340,16);
        
        // Registers this panel on both fields so typing in either one reaches its DocumentListener
        // callbacks.
        Document document = thresholdTextField.getDocument();
        document.addDocumentListener(this);
        
        document = multiplierFTF.getDocument();
        document.addDocumentListener(this);
        
        buttonGroup.add(allButton);
        // The action commands are the strings that getSignFilter returns and saveProperties
        // stores.
        allButton.getModel().setActionCommand("all");
        
        buttonGroup.add(positiveButton);
        positiveButton.getModel().setActionCommand("positive");
        
        buttonGroup.add(negativeButton);
        negativeButton.getModel().setActionCommand("negative");
        
        // Starts with "All" selected, so the group has a selection from construction on.
        allButton.setSelected(true);
        
        buildPanel();
    }

    @Override
    protected void addPropertyComponents() {
        // Text fields are 60 wide and take their height from the labels.
        Dimension textSize = new Dimension(60,labelSize.height);

        // With neither label set, only the two fields are stacked and the sign buttons are left
        // out. Otherwise three fixed-size rows are built, and an empty JLabel fills in for a
        // missing label to keep the columns aligned.
        if ((null == thresholdLabel) && (null == multiplierLabel)) {
            Box aBox = Box.createVerticalBox();
            aBox.add(thresholdTextField);
            aBox.add(multiplierFTF);
            
            add(aBox);
        } else {
            Box aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);
    
            JLabel aLabel;
            if (null != thresholdLabel) {
                aLabel = thresholdLabel;
            } else {
                aLabel = new JLabel();
            }
            aLabel.setMinimumSize(labelSize);
            aLabel.setMaximumSize(labelSize);
            aLabel.setPreferredSize(labelSize);
            aLabel.setHorizontalAlignment(JLabel.LEFT);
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
            } else {
                aLabel = new JLabel();
            }
            aLabel.setMinimumSize(labelSize);
            aLabel.setMaximumSize(labelSize);
            aLabel.setPreferredSize(labelSize);
            aLabel.setHorizontalAlignment(JLabel.LEFT);
            aBox.add(aLabel);
            aBox.add(Box.createHorizontalStrut(horizontalOffset));
    
            multiplierFTF.setMinimumSize(textSize);
            multiplierFTF.setMaximumSize(textSize);
            multiplierFTF.setPreferredSize(textSize);
            aBox.add(multiplierFTF);
    
            aBox.add(Box.createHorizontalGlue());

            add(aBox);
            add(Box.createVerticalStrut(6));
            
            // The third row holds the sign label followed by the three radio buttons, with 8 and 4
            // pixel gaps between them.
            aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);
    
            signLabel.setMinimumSize(labelSize);
            signLabel.setMaximumSize(labelSize);
            signLabel.setPreferredSize(labelSize);
            signLabel.setHorizontalAlignment(JLabel.LEFT);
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

    @Override
    public void updateContainer() {
        // Without a property node nothing is loaded and the modified flag is left as it is.
        if (null == propertyNode) return;
        
        Object obj = propertyNode.getProperty("threshold");
        // Only a Double is accepted here. Any other Number type, or a missing key, leaves the
        // displayed value unchanged.
        if ((null != obj) && (obj instanceof Double)) {
            setThreshold((Double) obj);
        }
        
        obj = propertyNode.getProperty("multiplier");
        if ((null != obj) && (obj instanceof Double)) {
            setMultiplier((Double) obj);
        }
        
        obj = propertyNode.getProperty("signFilter");
        if ((null != obj) && (obj instanceof String)) {
            setSignFilter((String) obj);
        }
        
        // The setters above rewrite the fields, so the flag is cleared to keep loaded values from
        // counting as user edits.
        setModified (false);
    }

    @Override
    public void saveProperties() {
        if (null != propertyNode) {
            // getThreshold parses the displayed text, so the stored value is the rounded one. For
            // example, 123456 shown as "1.235e+05" is saved as 123500.0.
            propertyNode.setProperty(masterModel, "threshold", getThreshold());
            propertyNode.setProperty(masterModel, "multiplier", getMultiplier());
            propertyNode.setProperty(masterModel, "signFilter", getSignFilter());
        }
        super.saveProperties();
    }

    public void setThresholdLabel(JLabel value) {
        thresholdLabel = value;
        buildPanel();
    }

    public JLabel getThresholdLabel() {
        return thresholdLabel;
    }

    public void setMultiplierLabel(JLabel value) {
        multiplierLabel = value;
        buildPanel();
    }

    public JLabel getMultiplierLabel() {
        return multiplierLabel;
    }

    /**
     * The value passes through the format on its way to the field. Later reads return the
     * formatted text's value, not this argument.
     */
    public void setThreshold(double value) {
        threshold = value;
        thresholdTextField.setText(String.format(thresholdFormat, threshold));
    }

    /**
     * Parses the field again on each call and overwrites the cache. Empty or non-numeric text
     * gives NaN.
     */
    public double getThreshold() {
        Double displayedThresh = null;
        try {
            displayedThresh = Double.valueOf(thresholdTextField.getText());
        } catch (NumberFormatException exception) {
            displayedThresh = null;
        }
        
        if (null != displayedThresh) {
            threshold = displayedThresh;
        } else {
            threshold = Double.NaN;
        }
        return threshold;
    }

    /**
     * Reformats the cached threshold, not the current text, so an unparsed user edit in the field
     * is replaced.
     */
    public void setThresholdFormat(String value) {
        thresholdFormat = value;
        thresholdTextField.setText(String.format(thresholdFormat, threshold));
    }

    public String getThresholdFormat() {
        return thresholdFormat;
    }

    public void setMultiplier(double value) {
        multiplierFTF.setValue(value);
    }

    /**
     * The cast is to Number because a value parsed from typed text can be a Long, for example
     * after entering "2".
     */
    public double getMultiplier() {
        Number value = (Number) multiplierFTF.getValue();
        return value.doubleValue();
    }
    
    /**
     * Matching ignores case. Null or any other string selects "All".
     */
    public void setSignFilter(String value) {
        if (null != value) {
            if (value.equalsIgnoreCase("positive")) {
                positiveButton.setSelected(true);
                return;
            } else if (value.equalsIgnoreCase("negative")) {
                negativeButton.setSelected(true);
                return;
            } 
        }
        
        allButton.setSelected(true);
    }
    
    /**
     * Falls back to "all" if the group has no selection.
     */
    public String getSignFilter() {
        ButtonModel selectedModel = buttonGroup.getSelection();
        if (null == selectedModel) {
            return "all";
        } else {
            return selectedModel.getActionCommand();
        }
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


    @Override
    public void clearSettingsMarkups() {
        // Colours are reset only when both labels exist, since only then can they have been
        // marked.
        if ((null == thresholdLabel) || (null == multiplierLabel)) return;
        thresholdLabel.setForeground(Color.black);
        multiplierLabel.setForeground(Color.black);
    }

    @Override
    public String identifyBadSettings() {
        return identifyBadSettings(true);
    }
    
    @Override
    public String identifyBadSettings(boolean usePropertyNode) {
        clearSettingsMarkups();
        
        // Without both labels or a node, validation is skipped and null, meaning no problems, is
        // returned.
        if ((null == thresholdLabel) || (null == multiplierLabel)) return null;
        if (null == propertyNode) return null;
        
        boolean badSettings = false;
        StringBuilder details = new StringBuilder();
        // The report is an HTML fragment that uses non-breaking spaces for indentation.
        details.append("&nbsp;&nbsp;&nbsp;Contour Level Properties<br>");
        
        double level = 0.0;
        double multiplier = 0.0;
        
        // The node accepts any Number here, unlike updateContainer, which takes only Double.
        if (usePropertyNode) {
            Object obj = propertyNode.getProperty("threshold");
            if ((null != obj) && (obj instanceof Number)) {
                level = ((Number)obj).doubleValue();
            } else {
                badSettings = true;
                thresholdLabel.setForeground(Color.red);
                details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Level' is Missing<br>");
            }
        } else {
            level = getThreshold();
        }

        // A missing threshold leaves level at 0.0, so the report then contains both the "Missing"
        // line and the "must be > 0" line.
        if ((level <= 0.0) || Double.isNaN(level)) {
            badSettings = true;
            thresholdLabel.setForeground(Color.red);
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Level' must be &gt; 0.0<br>");
        }
      
        if (usePropertyNode) {
            Object obj = propertyNode.getProperty("multiplier");
            if ((null != obj) && (obj instanceof Number)) {
                multiplier = ((Number)obj).doubleValue();
            } else {
                badSettings = true;
                multiplierLabel.setForeground(Color.red);
                details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Multiplier' is Missing<br>");
            }
        } else {
            multiplier = getMultiplier();
        }
        
        if (multiplier <= 0.0) {
            badSettings = true;
            multiplierLabel.setForeground(Color.red);
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Multiplier' must be &gt; 0.0<br>");
        }
        
        // Returns the HTML report ending in a blank line when something failed, and null when all
        // checks pass.
        if (badSettings) {
           details.append("<br>");
           return details.toString();
        }
        
        return null;
    }

    @Override
    public boolean checkSettingsOK() {
        return true;
    }
}
