package gov.nih.dgarrett.jecand.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel_V1;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;

import org.junit.Test;

public class MainArgsTest {

	/** After a start with --edit, a study file handed over later starts on its own,
	 *  and the edited template is not shown in its place. */
	@Test
	public void fileOpenedAfterEditStartAutoStarts() throws Exception {
		MasterModel saved = Main.masterModel;
		try {
			Main.masterModel = new MasterModel_V1(new ParentNode_V1());
			NamedNode later = new ParentNode_V1();
			later.setName("later");
			((ParentNode_V1) Main.masterModel.getFilesNode()).add(later);
			Main.checkArgs(new String[] { "--edit", "edited.xipp" });
			Main.templateNode = new ParentNode_V1();
			Main.showSelected(new String[] { "later.xipp" });
			assertTrue(Main.autoStart);
			assertNull(Main.templateNode);
			assertArrayEquals(new NamedNode[] { later }, Main.fileNodes);
		} finally {
			Main.masterModel = saved;
			Main.editTemplate = false;
			Main.autoStart = false;
			Main.templateNode = null;
			Main.fileNodes = null;
		}
	}

	/** OK on a --new study (no files given) whose template has no experiments shows
	 *  nothing, without an exception. */
	@Test
	public void okOnTemplateWithoutExperimentsAndNoFilesShowsNothing() {
		boolean bareModel = (null == Main.masterModel);
		if (bareModel) {
			Main.masterModel = new MasterModel_V1(new ParentNode_V1());
		}
		try {
			NamedNode template = new ParentNode_V1();
			template.setName("NewConfig");
			Main.autoStartApplication(template, null);
		} finally {
			if (bareModel) {
				Main.masterModel = null;
			}
		}
	}
}
