/*
 * Configures a delta-rate model panel for two-point PRE: the computed value is Gamma2, the source
 * values are rates, and the difference direction is limited to dia minus para or para minus dia.
 * importModelFormat and exportInitialize both replace a missing or unrecognised calcDeltaRate with
 * PARA_MINUS_DIA. exportInitialize fills defaults on the seriesModel and outFile nodes only where
 * nothing is stored yet.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.nmr.deltaRate.SimpleDeltaRateModel;

import javax.swing.BoxLayout;

public class TwoPointPreModelPanel extends DeltaRateModelPanel {

	
	public TwoPointPreModelPanel() {
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	}

	public TwoPointPreModelPanel(int axis) {
		this(axis, (NamedNode)null);
	}

	
	public TwoPointPreModelPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}
	
	/**
	 * The calc chooser, labels and flag are replaced after the superclass constructor but before
	 * initChoosers and updateContainer, so the layout is built from the PRE choices with
	 * showCalcDeltaChooser already false.
	 */
	public TwoPointPreModelPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		
		showCalcDeltaChooser = false;

		
		setValueLabel("Gamma2");
		calcDeltaRateLabel.setText("Calc Gamma2");
		calcDeltaRateChooser = new FixedWidthComboBox(14, new String[] {SimpleDeltaRateModel.DIA_MINUS_PARA, SimpleDeltaRateModel.PARA_MINUS_DIA});
		modelTypeName = "Two-Point PRE";

		initChoosers();
		
		updateContainer();

	}	
	
	
	
	
	
	/**
	 * Limits the value choosers to Gamma2 and the source choosers to Rate, on both the Xipp and
	 * file sides.
	 */
	protected void initChoosers() {
		
		
		String[] rateOnly = {Dependent.GAMMA2};
		setValueXippChooser(rateOnly);
		setValueXippText(Dependent.GAMMA2);
		
		setValueFileChooser(rateOnly);
		setValueFileText(Dependent.GAMMA2);
		
		
		String[] values = {Dependent.RATE};
		setSourceXippChooser(values);
		setSourceXippText(Dependent.RATE);
		
		setSourceFileChooser(values);
		setSourceFileText(Dependent.RATE);
	}
	
	
	protected void importModelFormat() {
		super.importModelFormat();
		
		if (null == propertyNode)
			return;
		
		NamedNode seriesModel = propertyNode.getChildWithName("seriesModel");
		
		// Without a stored seriesModel, the direction defaults to para minus dia.
		if (null==seriesModel) {
			setCalcDeltaRateText(SimpleDeltaRateModel.PARA_MINUS_DIA);
			return;
		}
		// Any stored value other than the two allowed directions is shown as para minus dia.
		String calcValueType = (String)seriesModel.getProperty("calcDeltaRate");
		if (null==calcValueType || 
				!( calcValueType.equals(SimpleDeltaRateModel.DIA_MINUS_PARA) || calcValueType.equals(SimpleDeltaRateModel.PARA_MINUS_DIA) ) )   {
			calcValueType = SimpleDeltaRateModel.PARA_MINUS_DIA;
		}
		setCalcDeltaRateText(calcValueType);
		
	}
	

	/**
	 * Fills in defaults without overwriting stored values: the calc direction, the outFile type
	 * WriteGamma2Table, the number formats and the shown value and source types. It creates
	 * seriesModel and outFile when they are missing. With no property node or master model it
	 * returns without marking the properties saved.
	 */
	protected void exportInitialize() {
		if (null == propertyNode || null==masterModel)
			return;
		NamedNode seriesModel = propertyNode.getChildWithName("seriesModel");
		if (null==seriesModel)
			seriesModel = propertyNode.createNamedNode(masterModel, "seriesModel", propertyNode.getParentNodeClass(), false);
		
		String calcType = (String)seriesModel.getProperty("calcDeltaRate");
		if (null==calcType || !( calcType.equals(SimpleDeltaRateModel.DIA_MINUS_PARA)||calcType.equals(SimpleDeltaRateModel.PARA_MINUS_DIA)) )   
			seriesModel.setProperty(masterModel, "calcDeltaRate", SimpleDeltaRateModel.PARA_MINUS_DIA);
		
		NamedNode outFileNode = propertyNode.getChildWithName("outFile");
		if (null==outFileNode)
			outFileNode = propertyNode.createNamedNode(masterModel, "outFile", propertyNode.getParentNodeClass(), false);
		
		String type = (String)outFileNode.getMetaData("type");
		if (null==type || type.length()==0)
			outFileNode.putMetaData("type",  "WriteGamma2Table");
		
		// Runs after the outFile type metadata is set and before the format defaults are filled.
		exportOutFile();
		
		String format = (String)outFileNode.getProperty("valueFormat");
		if (null==format)
			outFileNode.setProperty(masterModel, "valueFormat", "%10.4f");
		
		format = (String)outFileNode.getProperty("valueErrorFormat");
		if (null==format)
			outFileNode.setProperty(masterModel, "valueErrorFormat", "%8.4f");
		
		String showType = (String)outFileNode.getProperty("showXippValue");
		if (null==showType)
			outFileNode.setProperty(masterModel, "showXippValue", Dependent.GAMMA2);
		
		showType = (String)outFileNode.getProperty("showFileValue");
		if (null==showType)
			outFileNode.setProperty(masterModel, "showFileValue", Dependent.GAMMA2);
		
		showType = (String)outFileNode.getProperty("showXippSource");
		if (null==showType)
			outFileNode.setProperty(masterModel, "showXippSource", Dependent.RATE);
		
		showType = (String)outFileNode.getProperty("showFileSource");
		if (null==showType)
			outFileNode.setProperty(masterModel, "showFileSource", Dependent.RATE);
		
		propertiesSaved = true;
	}
	
	
}
