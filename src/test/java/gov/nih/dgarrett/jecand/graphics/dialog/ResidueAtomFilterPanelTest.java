package gov.nih.dgarrett.jecand.graphics.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel_V1;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The Residue/Atom Filters dialog of the peak assigner (ResidueAtomFilterPanel), on a
 * filter node with one column per observed axis.
 */
public class ResidueAtomFilterPanelTest {

	MasterModel masterModel = new MasterModel_V1(new ParentNode_V1());

	NamedNode filterNode(String[] axes, int[] starts, boolean rangeEnabled) {
		NamedNode node = new ParentNode_V1();
		Map<String, Object> observed = new HashMap<String, Object>();
		Map<String, Object> resStart = new HashMap<String, Object>();
		for (int i = 0; i < axes.length; i++) {
			observed.put(axes[i], axes[i]);
			resStart.put(axes[i], Integer.valueOf(starts[i]));
		}
		node.setProperty(masterModel, "observedAxis", observed);
		node.setProperty(masterModel, "resStart", resStart);
		node.putMetaData("residueRangeEnabled", Boolean.valueOf(rangeEnabled));
		return node;
	}

	ResidueAtomFilterPanel panel(NamedNode node) {
		ResidueAtomFilterPanel panel = new ResidueAtomFilterPanel();
		panel.setMasterModel(masterModel);
		panel.setPropertyNode(node);
		return panel;
	}

	/** A filter saved with "By Residue Range" checked, unchecked by the user and then reloaded
	 *  from its node, shows the box checked and its first/last residue spinners enabled. */
	@Test
	public void reloadedResidueRangeIsEditable() {
		ResidueAtomFilterPanel panel = panel(filterNode(new String[] { "H", "N" }, new int[] { 2, 3 }, true));
		panel.residueRange.doClick();
		panel.updateContainer();
		assertTrue(panel.residueRange.isSelected());
		for (int axis = 0; axis < panel.resStartSpinner.length; axis++) {
			assertTrue(panel.resStartSpinner[axis].isEnabled());
			assertTrue(panel.resEndSpinner[axis].isEnabled());
		}
	}

	/** The panel moved to a filter of other axes (same count) names its columns after them and
	 *  shows and saves their values under those names. */
	@Test
	public void otherAxesRenameColumns() {
		ResidueAtomFilterPanel panel = panel(filterNode(new String[] { "H" }, new int[] { 2 }, true));
		NamedNode other = filterNode(new String[] { "C" }, new int[] { 5 }, true);
		panel.setPropertyNode(other);
		assertEquals("C", panel.axisNameLabel[0].getText());
		assertEquals(Integer.valueOf(5), panel.resStartSpinner[0].getValue());
		panel.saveProperties();
		assertEquals(Integer.valueOf(5), other.getPropertyMap("resStart").get("C"));
	}
}
