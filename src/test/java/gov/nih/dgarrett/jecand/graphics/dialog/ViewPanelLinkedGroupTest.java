package gov.nih.dgarrett.jecand.graphics.dialog;

import static org.junit.Assert.assertEquals;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel_V1;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;

import org.junit.Test;

/**
 * The dialog of a linked group (ViewPanelLinkedGroup) shows one panel per window view.
 */
public class ViewPanelLinkedGroupTest {

	MasterModel masterModel = new MasterModel_V1(new ParentNode_V1());

	void addView(NamedNode windowViews, String name) {
		NamedNode view = windowViews.createNamedNode(masterModel, name, ParentNode_V1.class);
		view.setProperty(masterModel, "dialogPanelClass", "gov.nih.dgarrett.jecand.graphics.dialog.NamePanel");
	}

	/** A view added to the group while its dialog is open gives one more panel on reload, not a
	 *  second set of the old ones. */
	@Test
	public void addedViewAddsOnePanel() {
		NamedNode linked = new ParentNode_V1();
		NamedNode windowViews = linked.createNamedNode(masterModel, "windowViews", ParentNode_V1.class);
		addView(windowViews, "A@Canvas");
		ViewPanelLinkedGroup panel = new ViewPanelLinkedGroup();
		panel.setMasterModel(masterModel);
		panel.setPropertyNode(linked);
		assertEquals(1, panel.getViewPanels().length);
		addView(windowViews, "B@Canvas");
		panel.updateContainer();
		assertEquals(2, panel.getViewPanels().length);
	}
}
