package gov.nih.dgarrett.jecand.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.molecule.WithStudy;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EntityViaPyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A study read from "Run.XIPP" is named "Run", so a later save does not write "Run.XIPP.xipp". */
	@Test
	public void upperCaseSuffixIsDroppedFromNodeName() throws Exception {
		NamedNode node = new ParentNode_V1();
		node.setName("Run");
		String path = folder.getRoot().getPath();
		EntityViaPy.persistToXML(path, "Run.XIPP", "Study", node);
		NamedNode fileNode = EntityViaPy.readStudiesByFile(new File(path, "Run.XIPP"), null);
		assertEquals("Run", fileNode.getName());
	}

	/** setStudy reaches the converter registered for backbone assign maps, so one is kept. */
	@Test
	public void backboneAssignMapConverterIsKept() {
		assertTrue(EntityViaPy.getBamConverter() instanceof WithStudy);
	}
}
