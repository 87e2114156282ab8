/*
 * Property panel for a two-point Artsy model whose value column is a 1H-15N RDC and whose source
 * column is intensity, built on ModelPanel. The full constructor sizes the rows, sets labels and
 * default formats, restricts the choosers, then refreshes the container. initChoosers and
 * addPropertyComponents override ModelPanel hooks to supply the Artsy choices and the row layout.
 * exportInitialize makes sure the property node has an outFile child of type
 * WriteCouplingConstantTable, exports the output file, and fills in any missing format and show
 * properties with the same defaults the panel displays.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTextField;

public class ArtsyModelPanel extends ModelPanel {

    /**
     * amplitudeFormat - the format for the model amplitudes
     */
    protected JTextField amplitudeFormat = new JTextField("%10.4f");

    /**
     * ampErrorFormat - the format for the model amplitude error
     */
    protected JTextField ampErrorFormat = new JTextField("%8.4f");

    /**
     * constructor ArtsyModelPanel.java
     */
    public ArtsyModelPanel() {
        // Defaults: a vertical box and no property node.
        this(BoxLayout.Y_AXIS, (NamedNode)null);
    }

    /**
     * constructor ArtsyModelPanel.java
     * 
     * @param anAxis
     *            int
     */
    public ArtsyModelPanel(int anAxis) {
        // Passes a null property node, which exportInitialize later treats as having nothing to
        // export.
        this(anAxis, (NamedNode)null);
    }

    /**
     * constructor ArtsyModelPanel.java
     * 
     * @param aPropertyNode
     *            NamedNode
     */
    public ArtsyModelPanel(NamedNode aPropertyNode) {
        // Defaults to a vertical BoxLayout axis, the same as the no-argument constructor.
        this(BoxLayout.Y_AXIS, aPropertyNode);
    }

    /**
     * constructor ArtsyModelPanel.java
     * 
     * @param anAxis
     *            int
     * @param aPropertyNode
     *            NamedNode
     */
    public ArtsyModelPanel(int anAxis, NamedNode aPropertyNode) {
        super(anAxis, aPropertyNode);

        // adjust sizes and labels
        boxSize = new Dimension(550, 16);
        // labelSize comes from the superclass, so only its width is widened to 140 and its height
        // is kept.
        labelSize = new Dimension(140, labelSize.height);
        setValueLabel("RDC(1H-15N)");
        setValueFormat("%10.4f");
        setErrorFormat("%8.4f");
        setSourceLabel("Intensity");
        setSourceFormat("%10.4g");
        modelTypeName = "Two-Point Artsy";
        // initChoosers runs before updateContainer, so the chooser lists and texts are in place
        // when the container is refreshed.
        initChoosers();
        updateContainer();
    }

    /**
     * initChoosers overrides super method
     * 
     */
    protected void initChoosers() {
        // The value column allows only the coupling entry in both the Xipp and the file chooser.
        // The source column's Xipp chooser offers only the no-value entry, while its file chooser
        // offers no value or intensity and defaults to intensity.
        String[] none = {Dependent.NOVALUE};
        String[] couplingOnly = {Dependent.COUPLING};
        String[] values = {Dependent.NOVALUE, Dependent.COUPLING};
        setValueXippChooser(couplingOnly);
        setValueXippText(Dependent.COUPLING);
        setValueFileChooser(couplingOnly);
        setValueFileText(Dependent.COUPLING);

        setSourceXippChooser(none);
        setSourceXippText(Dependent.NOVALUE);
        values = new String[] {Dependent.NOVALUE, Dependent.INTENSITY};
        setSourceFileChooser(values);
        setSourceFileText(Dependent.INTENSITY);

    }

    /**
     * addPropertyComponents overrides super method
     */
    protected void addPropertyComponents() {
        // make sure all the components are not null
        if (null == studyLabel || null == studyValue || null == modelLabel || null == modelValue || null == valueLabel
                || null == valueFormat || null == errorFormat || null == valueXippChooser || null == valueFileChooser
                || null == sourceLabel || null == sourceFormat || null == sourceXippChooser || null == sourceFileChooser) {
            // If any required component is missing, no row is added at all, so the panel never
            // gets a partial layout.
            return;
        }

        // These offsets and the 70- and 100-pixel widths go to every column helper below, so the
        // header, value and source rows line up.
        int showOffset = 10; // justify show
        int columnOffset = 10; // offset between columns
        Dimension textSize = new Dimension(70, labelSize.height);
        Dimension chooserSize = new Dimension(100, labelSize.height);

        // a warning line to start
        String warningText = warningLabel.getText();
        // The warning row is added only for non-empty text; it is centred between two glues and
        // drawn in red.
        if (null != warningText && warningText.length() > 0) {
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

        // study line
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

        // Model Type
        addModelLine();

        // output file
        addOutFileLine();

        // Header Line
        addColumnHeaders(textSize, columnOffset, showOffset, chooserSize);

        // value line
        addFirstValueLine(textSize, columnOffset, showOffset, chooserSize);

        // source line
        addSourceLine(textSize, columnOffset, showOffset, chooserSize);

    }

    /**
     * exportInitialize
     * 
     * overrides super method
     */
    protected void exportInitialize() {
        // make sure the node exists and has a master model
        if (null == propertyNode || null == masterModel) {
            // With no property node or no master model there is nowhere to store settings, and
            // propertiesSaved stays unchanged.
            return;
        }

        // check if outFileNode exists and has type
        NamedNode outFileNode = propertyNode.getChildWithName("outFile");
        if (null == outFileNode) {
            // A missing outFile child is created under the property node, using the node's parent
            // class.
            outFileNode = propertyNode.createNamedNode(masterModel, "outFile", propertyNode.getParentNodeClass(), false);
        }
        String type = (String)outFileNode.getMetaData("type");
        // An existing non-empty type is kept; only a null or empty type is replaced with
        // WriteCouplingConstantTable.
        if (null == type || type.length() == 0) {
            outFileNode.putMetaData("type", "WriteCouplingConstantTable");
        }

        // update things that might have changed since
        exportOutFile();

        // check for default properties
        // these may not have been set yet
        String format = (String)outFileNode.getProperty("valueFormat");
        // Each default below is written only when the property is null, so values already saved
        // are never overwritten; the three formats match those set in the constructor.
        if (null == format) {
            outFileNode.setProperty(masterModel, "valueFormat", "%10.4f");
        }

        format = (String)outFileNode.getProperty("valueErrorFormat");
        if (null == format) {
            outFileNode.setProperty(masterModel, "valueErrorFormat", "%8.4f");
        }

        format = (String)outFileNode.getProperty("sourceFormat");
        if (null == format) {
            outFileNode.setProperty(masterModel, "sourceFormat", "%10.4g");
        }

        String showType = (String)outFileNode.getProperty("showXippValue");
        if (null == showType) {
            // Both the Xipp and the file value columns default to coupling and the file source to
            // intensity, matching the chooser texts set in initChoosers.
            outFileNode.setProperty(masterModel, "showXippValue", Dependent.COUPLING);
        }

        showType = (String)outFileNode.getProperty("showFileValue");
        if (null == showType) {
            outFileNode.setProperty(masterModel, "showFileValue", Dependent.COUPLING);
        }

        showType = (String)outFileNode.getProperty("showFileSource");
        if (null == showType) {
            outFileNode.setProperty(masterModel, "showFileSource", Dependent.INTENSITY);
        }

        // This is set even when every property already existed, so any call that gets past the
        // null check marks the properties as saved.
        propertiesSaved = true; // don't ask again
    }

}
