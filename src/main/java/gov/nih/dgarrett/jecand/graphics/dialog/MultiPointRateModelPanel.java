/*
 * Builds the settings panel for a multi-point rate model, in which the shown value is rate and its
 * source is intensity. All constructors reach the two-argument one. That constructor sets the box
 * and label sizes, fills the choosers, and refreshes from the node. exportInitialize makes sure an
 * outFile child exists with a writer type. It fills any missing value, error, amplitude, and
 * display defaults, then sets propertiesSaved.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;

import javax.swing.BoxLayout;

public class MultiPointRateModelPanel extends RateModelPanel {
    /**
     * Defaults to a vertical layout with no property node.
     */
    public MultiPointRateModelPanel() {
        this(BoxLayout.Y_AXIS, (NamedNode)null );
    }

    public MultiPointRateModelPanel(int axis) {
        this(axis, (NamedNode)null );
    }

    public MultiPointRateModelPanel(NamedNode propertyNode) {
        this(BoxLayout.Y_AXIS, propertyNode);
    }

    public MultiPointRateModelPanel(int axis, NamedNode propertyNode) {
        super(axis,propertyNode);
        // Sizes are set before updateContainer so the refresh lays out with 600x16 boxes and
        // 100x16 labels.
        boxSize = new Dimension(600,16);
        labelSize = new Dimension(100,16);
        modelTypeName = "Multi-Point Rate";
        initChoosers();
        updateContainer();
    }

    /**
     * Rate is the only value on both sides. The xipp source allows intensity alone, while the file
     * source also offers NOVALUE, so a file may be shown without a source column.
     */
    protected void initChoosers() {
        String[] rateOnly = new String[] {Dependent.RATE};
        setValueXippChooser(rateOnly);
        setValueXippText(Dependent.RATE);
        setValueFileChooser(rateOnly);
        setValueFileText(Dependent.RATE);
        String[] values = new String[] {Dependent.INTENSITY};
        setSourceXippChooser(values);
        setSourceXippText(Dependent.INTENSITY);
        // The array is rebuilt so the file chooser gets its own two-entry list, with intensity
        // selected.
        values = new String[] {Dependent.NOVALUE,Dependent.INTENSITY};
        setSourceFileChooser(values);
        setSourceFileText(Dependent.INTENSITY);
    }

    protected void exportInitialize() {
        // At debug level 20 or higher the trace prints before the null check, so it also reports a
        // null node.
        if (debugLevel >= 20) {
            System.out.println("MultiPointRateModelPanel.exportInitialize");
            System.out.println("   propertyNode path:   "+AbstractNode.getTreePath(propertyNode));
        }
        // Node creation and every property write need masterModel, so without the node or the
        // model nothing is written.
        if (null == propertyNode || null == masterModel) return;
        NamedNode outFileNode 
          = propertyNode.getChildWithName("outFile");
        // A missing outFile child is created with the parent node class, and the message prints
        // whatever the debug level.
        if (null == outFileNode) {
            System.out.println("   Creating outFileNode");
            outFileNode 
              =propertyNode.createNamedNode(masterModel, "outFile",
                  propertyNode.getParentNodeClass(), false);
        }
        String type = (String)outFileNode.getMetaData("type");
        // Only a missing or empty type is set, to the multi-point rate table writer.
        if (null == type || type.length() == 0)
            outFileNode.putMetaData("type", "WriteMultiPointRateTable");
        // exportOutFile comes after the node is ensured; the defaults below fill only keys that
        // are still null.
        exportOutFile();
        String format = (String)outFileNode.getProperty("valueFormat");
        if (null == format) outFileNode.setProperty(masterModel, "valueFormat", "%10.4f");
        format = (String) outFileNode.getProperty("valueErrorFormat");
        if (null == format) outFileNode.setProperty(masterModel, "valueErrorFormat", "%8.4f");
        // Amplitudes use the same widths as values: %10.4f turns 2.0 into "    2.0000", and errors
        // use %8.4f.
        format = (String) outFileNode.getProperty("amplitudeFormat");
        if (null == format) outFileNode.setProperty(masterModel, "amplitudeFormat", "%10.4f");
        format = (String) outFileNode.getProperty("amplitudeErrorFormat");
        if (null == format) outFileNode.setProperty(masterModel, "amplitudeErrorFormat", "%8.4f");
        format = (String) outFileNode.getProperty("amplitudeFormat");
        if (null == format) outFileNode.setProperty(masterModel, "amplitudeFormat", "%10.4f");
        format = (String) outFileNode.getProperty("amplitudeErrorFormat");
        if (null == format) outFileNode.setProperty(masterModel, "amplitudeErrorFormat", "%8.4f");
        // The xipp side and the file side both default to showing rate as the value.
        String showType = (String)outFileNode.getProperty("showXippValue");
        if (null == showType)
          outFileNode.setProperty(masterModel, "showXippValue", Dependent.RATE);
        showType = (String)outFileNode.getProperty("showFileValue");
        if (null == showType)
          outFileNode.setProperty(masterModel, "showFileValue", Dependent.RATE);
        // Sources on both sides default to intensity, which matches the choosers set in
        // initChoosers.
        showType = (String)outFileNode.getProperty("showXippSource");
        if (null == showType)
          outFileNode.setProperty(masterModel, "showXippSource", Dependent.INTENSITY);
        showType = (String)outFileNode.getProperty("showFileSource");
        if (null == showType)
          outFileNode.setProperty(masterModel, "showFileSource", Dependent.INTENSITY);
        propertiesSaved = true;
    }
}
