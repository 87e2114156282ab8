/*
 * An abstract model panel that lays out rows for the study, the model, the output file, an
 * optional delta-rate chooser, the column headers and the first value row, with the value column
 * labelled deltaRate. When the model format is exported, the chooser's selection is written into
 * the property node's "seriesModel" child as "calcDeltaRate". The chooser field starts null, so a
 * subclass has to create it before its row appears or any real value is exported.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public abstract class DeltaRateModelPanel extends ModelPanel {
    /**
     * The chooser row is shown only when this flag is true and the chooser is non-null.
     */
    protected boolean showCalcDeltaChooser = true;
    protected JLabel calcDeltaRateLabel = new JLabel("Calc DeltaRate");
    protected FixedWidthComboBox calcDeltaRateChooser = null;

    public DeltaRateModelPanel() {
        this(BoxLayout.Y_AXIS, (NamedNode) null);
    }
    
    public DeltaRateModelPanel(int axis) {
        this(axis, null);
    }
    
    public DeltaRateModelPanel(NamedNode propertyNode) {
        this(BoxLayout.Y_AXIS, propertyNode);
    }
    
    public DeltaRateModelPanel(int axis, NamedNode propertyNode) {
        super(axis, propertyNode);
        // Rows are 550 wide and labels 140 wide. The label height comes from the base class.
        boxSize = new Dimension(550,16);
        labelSize = new Dimension(140, labelSize.height);
        
        // The value column takes the deltaRate label, with four decimals for both values and
        // errors.
        setValueLabel("deltaRate");
        setValueFormat("%10.4f");
        setErrorFormat("%8.4f");
    }

    /**
     * Builds one fixed-size row: the label, an indent gap and the chooser, then glue to push them
     * left, followed by a 6-pixel gap under the row.
     */
    protected void addCalcDeltaRateLine() {
        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);

        calcDeltaRateLabel.setMinimumSize(labelSize);
        calcDeltaRateLabel.setMaximumSize(labelSize);
        calcDeltaRateLabel.setPreferredSize(labelSize);
        aBox.add(calcDeltaRateLabel);
        
        aBox.add(Box.createHorizontalStrut(indent));
        
        aBox.add(calcDeltaRateChooser);
        
        aBox.add(Box.createHorizontalGlue());

        add(aBox);
        add(Box.createVerticalStrut(6));
    }

    
    @Override
    protected void addPropertyComponents() {
        // If any of these base components is missing, the method returns before adding anything,
        // so the panel stays empty.
        if ((null == studyLabel) ||
            (null == studyValue) ||
            (null == modelLabel) ||
            (null == modelValue) ||
            (null == valueLabel) ||
            (null == valueFormat) ||
            (null == errorFormat) ||
            (null == valueXippChooser) ||
            (null == valueFileChooser) ||
            (null == sourceLabel) ||
            (null == sourceFormat) ||
            (null == sourceXippChooser) ||
            (null == sourceFileChooser)) return;
       
        int showOffset = 10;
        int columnOffset = 10;
        
        Dimension textSize = new Dimension(70,labelSize.height);
        Dimension chooserSize = new Dimension(100,labelSize.height);
        
        // The warning row appears only for non-empty text, in red and centred by glue on both
        // sides.
        String warningText = warningLabel.getText();
        if ((null != warningText) && (warningText.length() > 0)) {
            add(Box.createVerticalStrut(2));
            
            Box aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);
    
            warningLabel.setForeground(Color.red);
    
            aBox.add(Box.createHorizontalGlue());
            aBox.add(warningLabel);
            aBox.add(Box.createHorizontalGlue());
            
            add(aBox);
            add(Box.createVerticalStrut(4));
        }      

        /*-----------------------------------------------------
         * 'Study' Row
         *---------------------------------------------------*/
        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);

        studyLabel.setMinimumSize(labelSize);
        studyLabel.setMaximumSize(labelSize);
        studyLabel.setPreferredSize(labelSize);
        aBox.add(studyLabel);
        
        aBox.add(Box.createHorizontalStrut(indent));
        
        aBox.add(studyValue);
        
        add(aBox);
        add(Box.createVerticalStrut(6));
        
        /*-----------------------------------------------------
         * 'Model' Row
         *---------------------------------------------------*/
        addModelLine();
        
        /*-----------------------------------------------------
         * 'OutFile' Row
         *---------------------------------------------------*/
        addOutFileLine();

        /*-----------------------------------------------------
         * Additional Model Configuration
         *---------------------------------------------------*/
        if (showCalcDeltaChooser && (null != calcDeltaRateChooser)) {
            // Changing the flag afterwards has no effect on the layout until the panel is built
            // again.
            addCalcDeltaRateLine();
        }
          
        /*-----------------------------------------------------
         * Column Headers
         *---------------------------------------------------*/
        addColumnHeaders(textSize, columnOffset, showOffset, chooserSize);
        
        /*-----------------------------------------------------
         * First Value Row
         *---------------------------------------------------*/
        addFirstValueLine(textSize, columnOffset, showOffset, chooserSize);
    }

    @Override
    protected void exportModelFormat() {
        // Runs the base export first. The extra entry is skipped when there is no node or no
        // "seriesModel" child.
        super.exportModelFormat();
        
        if (null == propertyNode) return;
        NamedNode seriesModel = propertyNode.getChildWithName("seriesModel");
        if (null == seriesModel) return;

        // Writes null when there is no chooser.
        seriesModel.setProperty(masterModel, "calcDeltaRate", getCalcDeltaRateText());
    }
    
    /**
     * Only stores the flag and does not rebuild the layout.
     */
    public void setShowCalcDeltaChooser(boolean value) {
        showCalcDeltaChooser = value;
    }
    
    public boolean isShowCalcDeltaChooser() {
        return showCalcDeltaChooser;
    }
    
    /**
     * Does nothing when there is no chooser.
     */
    public void setCalcDeltaRateText(String value) {
        if (null != calcDeltaRateChooser) {
            calcDeltaRateChooser.setSelectedItem(value);
        }
    }
    
    /**
     * Returns null without a chooser. The selected item is assumed to be a String.
     */
    public String getCalcDeltaRateText() {
        if (null == calcDeltaRateChooser) return null;
        
        return (String) calcDeltaRateChooser.getSelectedItem();
    }
}
