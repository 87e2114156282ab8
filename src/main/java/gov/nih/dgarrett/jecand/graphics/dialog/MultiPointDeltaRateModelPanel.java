/*
 * Builds the settings panel for a multi-point delta-rate model, in which the shown value is delta
 * rate and its source is rate. Every constructor ends in the two-argument one. That constructor
 * assigns the two-entry calculation chooser, then fills the value and source choosers, then
 * refreshes from the node. importModelFormat copies the seriesModel child's calcDeltaRate into the
 * chooser. exportInitialize adds the seriesModel and outFile children and their default properties
 * to the node tree where they are missing, then sets propertiesSaved.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.nmr.deltaRate.SimpleDeltaRateModel;

import javax.swing.BoxLayout;

public class MultiPointDeltaRateModelPanel extends DeltaRateModelPanel {

    /**
     * Defaults to a vertical box layout with no property node attached.
     */
    public MultiPointDeltaRateModelPanel() {
        this(BoxLayout.Y_AXIS, (NamedNode)null );
    }

    public MultiPointDeltaRateModelPanel(int axis) {
        this(axis, (NamedNode)null );
    }

    public MultiPointDeltaRateModelPanel(NamedNode propertyNode) {
        this(BoxLayout.Y_AXIS,propertyNode);
    }

    public MultiPointDeltaRateModelPanel(int axis, NamedNode propertyNode) {
        super(axis,propertyNode);
        // Only the two subtraction orders are offered, and import and export both treat any other
        // stored string as reference minus test.
        calcDeltaRateChooser = 
          new FixedWidthComboBox(14, new String[]{
                SimpleDeltaRateModel.REF_MINUS_TEST,
                SimpleDeltaRateModel.TEST_MINUS_REF});
        // The chooser and type name are set before initChoosers and updateContainer run, so both
        // calls see them.
        modelTypeName = "Multi-Point DeltaRate";
        initChoosers();
        updateContainer();
    }

    /**
     * Both xipp and file value choosers hold delta rate as their one entry, and both source
     * choosers hold rate; each is selected to that entry.
     */
    protected void initChoosers() {
        String[] rateOnly = new String[] {Dependent.DELTA_RATE};
        setValueXippChooser(rateOnly);
        setValueXippText(Dependent.DELTA_RATE);
        setValueFileChooser(rateOnly);
        setValueFileText(Dependent.DELTA_RATE);
        String[] values = new String[] {Dependent.RATE};
        setSourceXippChooser(values);
        setSourceXippText(Dependent.RATE);
        setSourceFileChooser(values);
        setSourceFileText(Dependent.RATE);
    }

    /**
     * The superclass import runs first; with no node the calculation chooser is left untouched.
     */
    protected void importModelFormat() {
        super.importModelFormat();
        if (null == propertyNode) return;
        NamedNode seriesModel 
          = propertyNode.getChildWithName("seriesModel");
        // A node without a seriesModel child shows reference minus test.
        if (null == seriesModel) {
            setCalcDeltaRateText(SimpleDeltaRateModel.REF_MINUS_TEST);
            return;
        }
        String calcValueType = (String) seriesModel.getProperty("calcDeltaRate");
        // A null or unrecognized string, for example one matching neither constant, is shown as
        // REF_MINUS_TEST.
        if (null == calcValueType
            || 
            (!calcValueType.equals(SimpleDeltaRateModel.REF_MINUS_TEST)
             && 
             !calcValueType.equals(SimpleDeltaRateModel.TEST_MINUS_REF)))
             calcValueType = SimpleDeltaRateModel.REF_MINUS_TEST;
        setCalcDeltaRateText(calcValueType);
    }

    /**
     * Every node creation and property write below goes through masterModel, so a missing node or
     * model writes nothing and leaves propertiesSaved as it was.
     */
    protected void exportInitialize() {
        if (null == propertyNode || null == masterModel) return;
        NamedNode seriesModel 
          = propertyNode.getChildWithName("seriesModel");
        // The child is created with the parent's node class so that calcDeltaRate has a node to be
        // stored on.
        if (null == seriesModel) 
          seriesModel =
              propertyNode.createNamedNode(masterModel, 
                  "seriesModel", propertyNode.getParentNodeClass(), false);
        String calcType = (String) seriesModel.getProperty("calcDeltaRate");
        // Only a missing or unrecognized value is overwritten; a valid stored choice is kept.
        if (null == calcType
            || 
            (!calcType.equals(SimpleDeltaRateModel.REF_MINUS_TEST)
             && 
             !calcType.equals(SimpleDeltaRateModel.TEST_MINUS_REF)))
          seriesModel.setProperty(masterModel, "calcDeltaRate", 
              SimpleDeltaRateModel.REF_MINUS_TEST);
        NamedNode outFileNode 
          = propertyNode.getChildWithName("outFile");
        if (null == outFileNode) {
            outFileNode 
              =propertyNode.createNamedNode(masterModel, "outFile",
                  propertyNode.getParentNodeClass(), false);
        }
        // A missing or empty type gets the delta-rate table writer; any non-empty type is kept.
        String type = (String)outFileNode.getMetaData("type");
        if (null == type || type.length() == 0)
            outFileNode.putMetaData("type", "WriteDeltaRateTable");
        // exportOutFile runs after the outFile node exists and has a type, and the defaults below
        // fill only keys that are still null after it.
        exportOutFile();
        // %10.4f pads to width 10 with four decimals, so 1.5 prints as "    1.5000"; errors use
        // the narrower %8.4f.
        String format = (String)outFileNode.getProperty("valueFormat");
        if (null == format) outFileNode.setProperty(masterModel, "valueFormat", "%10.4f");
        format = (String) outFileNode.getProperty("valueErrorFormat");
        if (null == format) outFileNode.setProperty(masterModel, "valueErrorFormat", "%8.4f");
        String showType = (String)outFileNode.getProperty("showXippValue");
        // Both the xipp and file sides default to showing delta rate.
        if (null == showType)
          outFileNode.setProperty(masterModel, "showXippValue", Dependent.DELTA_RATE);
        showType = (String)outFileNode.getProperty("showFileValue");
        if (null == showType)
          outFileNode.setProperty(masterModel, "showFileValue", Dependent.DELTA_RATE);
        propertiesSaved = true;
    }
}
