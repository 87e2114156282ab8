/*
 * Sets up a delta-rate model panel for two-point studies, with value choosers fixed to DELTA_RATE,
 * source choosers fixed to RATE, and a calcDeltaRate chooser of REF_MINUS_TEST or TEST_MINUS_REF.
 * importModelFormat shows the seriesModel child's stored calcDeltaRate in that chooser.
 * exportInitialize creates the seriesModel and outFile children when they are missing and writes
 * default properties only where none are set.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.nmr.deltaRate.SimpleDeltaRateModel;

import javax.swing.BoxLayout;

public class TwoPointDeltaRateModelPanel extends DeltaRateModelPanel {

	public TwoPointDeltaRateModelPanel() {
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	}

	public TwoPointDeltaRateModelPanel(int axis) {
		this(axis, (NamedNode)null);
	}

	public TwoPointDeltaRateModelPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}

	public TwoPointDeltaRateModelPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		// These two entries are also the only calcDeltaRate values that importModelFormat shows
		// and exportInitialize keeps.
		calcDeltaRateChooser = new FixedWidthComboBox(14, new String[] {SimpleDeltaRateModel.REF_MINUS_TEST,
																								SimpleDeltaRateModel.TEST_MINUS_REF});
		
		modelTypeName = "Two-Point DeltaRate";
		initChoosers();
		updateContainer();
	}

	@Override
	protected void initChoosers() {
		// Each chooser has a single entry, so its text is set to that same entry.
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

	@Override
	protected void importModelFormat() {
		super.importModelFormat();
		if (null == propertyNode) {
			return;
		}
		NamedNode seriesModel = propertyNode.getChildWithName("seriesModel");
		// Without a seriesModel child, nothing is stored yet, so the chooser falls back to
		// REF_MINUS_TEST.
		if (null == seriesModel) {
			setCalcDeltaRateText(SimpleDeltaRateModel.REF_MINUS_TEST);
			return;
		}
		String calcValueType = (String)seriesModel.getProperty("calcDeltaRate");
		// A value that is unset or is neither chooser entry is shown as REF_MINUS_TEST, while the
		// node itself is left unchanged.
		if (null == calcValueType || (!calcValueType.equals(SimpleDeltaRateModel.REF_MINUS_TEST) &&
			 !calcValueType.equals(SimpleDeltaRateModel.TEST_MINUS_REF))) {
			calcValueType = SimpleDeltaRateModel.REF_MINUS_TEST;
		}
		setCalcDeltaRateText(calcValueType);
	}

	@Override
	protected void exportInitialize() {
		// Defaults fill only absent values, so settings made earlier survive this call, and a
		// second call writes nothing new.
		if (null == propertyNode || null == masterModel) {
			return;
		}
		NamedNode seriesModel = propertyNode.getChildWithName("seriesModel");
		if (null == seriesModel) {
			seriesModel = propertyNode.createNamedNode(masterModel, "seriesModel", propertyNode.getParentNodeClass(), false);
		}
		String calcType = (String)seriesModel.getProperty("calcDeltaRate");
		// Unlike importModelFormat, this replaces an invalid stored value in the node with
		// REF_MINUS_TEST.
		if (null == calcType || (!calcType.equals(SimpleDeltaRateModel.REF_MINUS_TEST) &&
			 !calcType.equals(SimpleDeltaRateModel.TEST_MINUS_REF))) {
			seriesModel.setProperty(masterModel, "calcDeltaRate", SimpleDeltaRateModel.REF_MINUS_TEST);
		}
		NamedNode outFileNode = propertyNode.getChildWithName("outFile");
		if (null == outFileNode) {
			outFileNode = propertyNode.createNamedNode(masterModel, "outFile", propertyNode.getParentNodeClass(), false);
		}
		String type = (String)outFileNode.getMetaData("type");
		// An empty type counts as unset, so the default output type is written.
		if (null == type || type.length() == 0) {
			outFileNode.putMetaData("type", "WriteDeltaRateTable");
		}
		exportOutFile();
		String format = (String)outFileNode.getProperty("valueFormat");
		// With "%10.4f" as the default, 1.5 is written as "    1.5000": ten characters wide with
		// four decimals.
		if (null == format) {
			outFileNode.setProperty(masterModel, "valueFormat", "%10.4f");
		}
		format = (String)outFileNode.getProperty("valueErrorFormat");
		if (null == format) {
			outFileNode.setProperty(masterModel, "valueErrorFormat", "%8.4f");
		}
		String showType = (String)outFileNode.getProperty("showXippValue");
		// Both shown values default to DELTA_RATE, the single value-chooser entry.
		if (null == showType) {
			outFileNode.setProperty(masterModel, "showXippValue", Dependent.DELTA_RATE);
		}
		showType = (String)outFileNode.getProperty("showFileValue");
		if (null == showType) {
			outFileNode.setProperty(masterModel, "showFileValue", Dependent.DELTA_RATE);
		}
		propertiesSaved = true;
	}

}
