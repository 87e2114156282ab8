package gov.nih.dgarrett.jecand.graphics.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel_V1;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The relaxation rate model panel and the residue/atom filter of the peak assigner.
 */
public class RelaxModelAndFilterPanelTest {

	MasterModel masterModel = new MasterModel_V1(new ParentNode_V1());

	/** A rate table whose stored model type is not the default keeps that type when the model
	 *  panel is opened and saved. */
	@Test
	public void relaxModelSaveKeepsStoredModelType() {
		NamedNode tableNode = new ParentNode_V1();
		tableNode.setName("peaks");
		NamedNode rateModel = tableNode.createNamedNode(masterModel, "rateModel", ParentNode_V1.class, false);
		rateModel.putMetaData("type", "ExponentialModel");
		RelaxModelPanel panel = new RelaxModelPanel();
		panel.setMasterModel(masterModel);
		panel.setPropertyNode(tableNode);
		panel.saveProperties();
		assertEquals("ExponentialModel", rateModel.getMetaData("type"));
	}

	/** A rate table node without a name and with no stored file gets "rateResults.tbl". */
	@Test
	public void relaxModelDefaultFileNameForUnnamedNode() {
		NamedNode tableNode = new ParentNode_V1();
		RelaxModelPanel panel = new RelaxModelPanel();
		panel.setMasterModel(masterModel);
		panel.setPropertyNode(tableNode);
		assertEquals("rateResults.tbl", new File(panel.getOutFileValue()).getName());
	}

	/** The filter panel moved from a node with axes to a node without observed axes saves no
	 *  residue range of the previous node's axes into the new node. */
	@Test
	public void filterMovedToNodeWithoutAxesSavesNoOldAxes() {
		NamedNode withAxes = new ParentNode_V1();
		Map<String, Object> observed = new HashMap<String, Object>();
		Map<String, Object> resStart = new HashMap<String, Object>();
		observed.put("H", "H");
		resStart.put("H", Integer.valueOf(4));
		withAxes.setProperty(masterModel, "observedAxis", observed);
		withAxes.setProperty(masterModel, "resStart", resStart);
		ResidueAtomFilterPanel panel = new ResidueAtomFilterPanel();
		panel.setMasterModel(masterModel);
		panel.setPropertyNode(withAxes);
		NamedNode noAxes = new ParentNode_V1();
		panel.setPropertyNode(noAxes);
		panel.saveProperties();
		assertNull(noAxes.getPropertyMap("resStart"));
	}
}
