/*
 * Builds the settings panel for a multi-point PRE model, in which the shown value is Gamma2, its
 * source is rate, and the calculation is diamagnetic minus paramagnetic or the reverse. All
 * constructors pass through the two-argument one. That constructor relabels the value and
 * calculation fields, assigns the chooser, fills the choosers, and refreshes from the node.
 * importModelFormat shows the stored calcDeltaRate, defaulting to para minus dia. exportInitialize
 * adds the seriesModel and outFile children with Gamma2 defaults where missing, then sets
 * propertiesSaved.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.nmr.deltaRate.SimpleDeltaRateModel;

import javax.swing.BoxLayout;

public class MultiPointPreModelPanel extends DeltaRateModelPanel {

    /**
     * Defaults to a vertical layout and no property node.
     */
    public MultiPointPreModelPanel() {
        this(BoxLayout.Y_AXIS, (NamedNode)null );
    }

    public MultiPointPreModelPanel(int axis) {
        this(axis, (NamedNode)null );
    }

    public MultiPointPreModelPanel(NamedNode propertyNode) {
        this(BoxLayout.Y_AXIS,propertyNode);
    }

    public MultiPointPreModelPanel(int axis, NamedNode propertyNode) {
        super(axis,propertyNode);
        // The inherited delta-rate labels are renamed to Gamma2 so the same fields serve the PRE
        // model.
        setValueLabel("Gamma2");
        calcDeltaRateLabel.setText("Calc Gamma2");
        // The property key stays calcDeltaRate, but its valid values are the dia/para orders
        // instead of the test/reference ones.
        calcDeltaRateChooser = 
          new FixedWidthComboBox(24, new String[]{
                SimpleDeltaRateModel.DIA_MINUS_PARA,
                SimpleDeltaRateModel.PARA_MINUS_DIA});
        modelTypeName = "Multi-Point PRE";
        initChoosers();
        updateContainer();
    }

    /**
     * Value choosers on both sides hold Gamma2 alone and source choosers hold rate alone, each
     * selected to its single entry.
     */
    protected void initChoosers() {
        String[] rateOnly = new String[] {Dependent.GAMMA2};
        setValueXippChooser(rateOnly);
        setValueXippText(Dependent.GAMMA2);
        setValueFileChooser(rateOnly);
        setValueFileText(Dependent.GAMMA2);
        String[] values = new String[] {Dependent.RATE};
        setSourceXippChooser(values);
        setSourceXippText(Dependent.RATE);
        setSourceFileChooser(values);
        setSourceFileText(Dependent.RATE);
    }

    /**
     * After the superclass import, a null node stops here and the chooser keeps its current text.
     */
    protected void importModelFormat() {
        super.importModelFormat();
        if (null == propertyNode) return;
        NamedNode seriesModel 
          = propertyNode.getChildWithName("seriesModel");
        // Without a seriesModel child the chooser shows para minus dia.
        if (null == seriesModel) {
            setCalcDeltaRateText(SimpleDeltaRateModel.PARA_MINUS_DIA);
            return;
        }
        String calcValueType = (String) seriesModel.getProperty("calcDeltaRate");
        // A null value or any string other than the two constants becomes PARA_MINUS_DIA.
        if (null == calcValueType
            || 
            (!calcValueType.equals(SimpleDeltaRateModel.DIA_MINUS_PARA)
             && 
             !calcValueType.equals(SimpleDeltaRateModel.PARA_MINUS_DIA)))
             calcValueType = SimpleDeltaRateModel.PARA_MINUS_DIA;
        setCalcDeltaRateText(calcValueType);
    }

    /**
     * A null node or model returns before any write, and propertiesSaved stays unchanged.
     */
    protected void exportInitialize() {
        if (null == propertyNode || null == masterModel) return;
        NamedNode seriesModel 
          = propertyNode.getChildWithName("seriesModel");
        // The missing child takes the parent node class, and its creation goes through masterModel
        // like every write here.
        if (null == seriesModel) 
          seriesModel =
              propertyNode.createNamedNode(masterModel, 
                  "seriesModel", propertyNode.getParentNodeClass(), false);
        String calcType = (String) seriesModel.getProperty("calcDeltaRate");
        // A valid stored order is kept; a missing or unknown one is replaced by para minus dia.
        if (null == calcType
            || 
            (!calcType.equals(SimpleDeltaRateModel.DIA_MINUS_PARA)
             && 
             !calcType.equals(SimpleDeltaRateModel.PARA_MINUS_DIA)))
          seriesModel.setProperty(masterModel, "calcDeltaRate", 
              SimpleDeltaRateModel.PARA_MINUS_DIA);
        NamedNode outFileNode 
          = propertyNode.getChildWithName("outFile");
        if (null == outFileNode) {
            outFileNode 
              =propertyNode.createNamedNode(masterModel, "outFile",
                  propertyNode.getParentNodeClass(), false);
        }
        String type = (String)outFileNode.getMetaData("type");
        // A non-empty type is kept, and an empty or missing one becomes the Gamma2 table writer.
        if (null == type || type.length() == 0)
            outFileNode.putMetaData("type", "WriteGamma2Table");
        // Called once outFile exists and is typed; the null checks after it leave any value it
        // wrote in place.
        exportOutFile();
        String format = (String)outFileNode.getProperty("valueFormat");
        // For example, 0.25 formats as "    0.2500" under %10.4f and as "  0.2500" under %8.4f.
        if (null == format) outFileNode.setProperty(masterModel, "valueFormat", "%10.4f");
        format = (String) outFileNode.getProperty("valueErrorFormat");
        if (null == format) outFileNode.setProperty(masterModel, "valueErrorFormat", "%8.4f");
        String showType = (String)outFileNode.getProperty("showXippValue");
        // Xipp and file displays both default to Gamma2.
        if (null == showType)
          outFileNode.setProperty(masterModel, "showXippValue", Dependent.GAMMA2);
        showType = (String)outFileNode.getProperty("showFileValue");
        if (null == showType)
          outFileNode.setProperty(masterModel, "showFileValue", Dependent.GAMMA2);
        propertiesSaved = true;
    }
}
