/*
 * Extends the model panel with an amplitude row, placed between the rate value line and the
 * intensity source line, and stores that row's two format strings in the project tree. The
 * constructor sets sizes, labels and default formats through the setters. addPropertyComponents
 * then stacks the rows top to bottom. importModelFormat and exportModelFormat run the parent's
 * import or export first, then read or write the amplitude formats on an "outFile" child of the
 * property node, creating that child when it is missing.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * <p>Title: RateModelPanel.java </p>
 * <p>Description: Model panel for a rate, with an additional amplitude
 * line and an intensity source line. </p>
 *
 */
public abstract class RateModelPanel extends ModelPanel {

    /**
     * The two text fields hold printf-style format strings rather than values; the constructor and
     * importModelFormat overwrite their initial text.
     */
    protected JLabel amplitudeLabel = new JLabel("Amplitude");
    protected JTextField amplitudeFormat = new JTextField("%10.4f");
    protected JTextField ampErrorFormat = new JTextField("%8.4f");

    public RateModelPanel() {
        this(BoxLayout.Y_AXIS, (NamedNode) null);
    }

    public RateModelPanel(int axis) {
        this(axis, (NamedNode) null);
    }

    public RateModelPanel(NamedNode propertyNode) {
        this(BoxLayout.Y_AXIS, propertyNode);
    }

    public RateModelPanel(int axis, NamedNode propertyNode) {
        super(axis, propertyNode);
        // Rows become 550 by 16; labels keep the inherited height but get a fixed width of 140, so
        // every row's fields start at the same x position.
        boxSize = new Dimension(550, 16);
        labelSize = new Dimension(140, labelSize.height);
        // Change appearance to suit the current model
        setValueLabel("Rate");
        setValueFormat("%10.4f");
        setErrorFormat("%8.4f");
        setAmplitudeLabel("Amplitude");
        setAmplitudeFormat("%10.4f");
        setAmpErrorFormat("%8.4f");
        setSourceLabel("Intensity");
        setSourceFormat("%10.4g");
        // Enable the value choosers
        valueXippChooser.setEnabled(true);
        valueFileChooser.setEnabled(true);
    }

    /**
     * Builds one row as indent, label, horizontalOffset gap, amplitude format, columnOffset gap,
     * error format and trailing glue, then adds a 4-pixel vertical gap. Min, max and preferred
     * sizes are set equal so BoxLayout cannot stretch the fields out of column.
     */
    protected void addAmplitudeLine(Dimension textSize, int columnOffset) {
        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(Box.createHorizontalStrut(indent));
        amplitudeLabel.setMinimumSize(labelSize);
        amplitudeLabel.setMaximumSize(labelSize);
        amplitudeLabel.setPreferredSize(labelSize);
        aBox.add(amplitudeLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        amplitudeFormat.setMinimumSize(textSize);
        amplitudeFormat.setMaximumSize(textSize);
        amplitudeFormat.setPreferredSize(textSize);
        aBox.add(amplitudeFormat);
        aBox.add(Box.createHorizontalStrut(columnOffset));
        ampErrorFormat.setMinimumSize(textSize);
        ampErrorFormat.setMaximumSize(textSize);
        ampErrorFormat.setPreferredSize(textSize);
        aBox.add(ampErrorFormat);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(4));
    }

    @Override
    protected void addPropertyComponents() {
        // When any listed component is still null, no rows are added at all; the amplitude
        // components are created with their fields, so they are not checked.
        if ((null == studyLabel) || (null == studyValue) || (null == modelLabel) ||
            (  null == modelValue) || (null == valueLabel) ||
            (null == valueFormat) || (null == errorFormat) ||
            (null == valueXippChooser) || (null == valueFileChooser) ||
            (null == sourceLabel) || (null == sourceFormat) ||
            (null == sourceXippChooser) || (null == sourceFileChooser)) {
            return;
        }

        // Define component sizes and offsets
        int showOffset = 10;
        int columnOffset = 10;
        // Text fields are 70 wide and choosers 100 wide, both at label height; with a 16-pixel
        // label height that gives 70x16 and 100x16.
        Dimension textSize = new Dimension(70, labelSize.height);
        Dimension chooserSize = new Dimension(100, labelSize.height);

        // Add a warning line if there is one
        String warningText = warningLabel.getText();
        // The warning row appears only for non-null, non-empty text, drawn in red and centred by
        // glue on both sides.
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
        // Add study component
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
        // Add model component
        addModelLine();

        addOutFileLine();

        // The rows must be added in this order. The amplitude line reuses textSize and
        // columnOffset from the value line above it, so its format and error fields line up under
        // the value and error columns.
        addColumnHeaders(textSize, columnOffset, showOffset, chooserSize);

        addFirstValueLine(textSize,columnOffset,showOffset,chooserSize);

        addAmplitudeLine(textSize,columnOffset);

        // Create the Intensity value line
        addSourceLine(textSize,columnOffset,showOffset,chooserSize);
    }

    @Override
    protected void importModelFormat() {
        // The parent import runs before the null check, so base formats are still loaded when
        // there is no property node.
        super.importModelFormat();
        if (null == propertyNode) {
            return;
        }
        NamedNode outFileNode = propertyNode.getChildWithName("outFile");
        if (null == outFileNode) {
            // Importing can itself add an "outFile" node to the tree when none exists.
            outFileNode = propertyNode.createNamedNode(masterModel, "outFile",
                                                       propertyNode.getParentNodeClass(),false);
        }
        String format = (String) outFileNode.getProperty("amplitudeFormat");
        // A missing property keeps the field's current text, so a fresh node shows "%10.4f" and
        // "%8.4f" from the constructor.
        if (null == format) {
            format = getAmplitudeFormat();
        }
        setAmplitudeFormat(format);
        format = (String) outFileNode.getProperty("amplitudeErrorFormat");
        if (null == format) {
            format = getAmpErrorFormat();
        }
        setAmpErrorFormat(format);
    }
    
    @Override
    protected void exportModelFormat() {
        super.exportModelFormat();
        if (null == propertyNode) {
            return;
        }
        NamedNode outFileNode = propertyNode.getChildWithName("outFile");
        if (null == outFileNode) {
            outFileNode = propertyNode.createNamedNode(masterModel, "outFile", propertyNode.getParentNodeClass(),false);
        }
        // Field text is stored as typed, with no check that it is a valid format string.
        outFileNode.setProperty(masterModel, "amplitudeFormat", getAmplitudeFormat());
        outFileNode.setProperty(masterModel, "amplitudeErrorFormat", getAmpErrorFormat());
    }

    public void setAmplitudeLabel(String value) {
        amplitudeLabel.setText(value);
    }

    public String getAmplitudeLabel() {
        return amplitudeLabel.getText();
    }

    /**
     * The text fields are the only storage for these values; each getter reads straight from its
     * field.
     */
    public void setAmplitudeFormat(String value) {
        amplitudeFormat.setText(value);
    }

    public String getAmplitudeFormat() {
        return amplitudeFormat.getText();
    }

    public void setAmpErrorFormat(String error) {
        ampErrorFormat.setText(error);
    }

    public String getAmpErrorFormat() {
        return ampErrorFormat.getText();
    }

}
