package gov.nih.dgarrett.jecand.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel_V1;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.utility.Main;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Parts of the study script written for plain study settings. */
public class StudyScriptWritersTest {

	/** A molecule without a sequence is written with an empty sequence string, not a bare key. */
	@Test
	public void moleculeWithoutSequenceWritesEmptyString() {
		NamedNode molecule = new ParentNode_V1();
		molecule.setName("mol");
		molecule.setProperty(null, "type", "Protein");
		PythonMoleculeWriter moleculeWriter = new PythonMoleculeWriter();
		StringWriter text = new StringWriter();
		moleculeWriter.setWriter(text);
		moleculeWriter.writeScript(new NamedNode[] { molecule });
		assertTrue(text.toString(), text.toString().matches("(?s).*\"sequence\"\\s*:\\s*\"\"\\s*\\n\\s*}.*"));
	}

	/** The Table window of a linked name whose experiment has no Assigner gets no default peak
	 *  position (the table then takes the axes of its projects) instead of stopping the script. */
	@Test
	public void tableOfExperimentWithoutAssignerWritesNoPeakPosition() throws Exception {
		NamedNode project = new ParentNode_V1();
		project.setName("hsqc");
		List<NamedNode> projects = new ArrayList<NamedNode>();
		projects.add(project);
		HashMap<String, List<NamedNode>> fullyLinked = new HashMap<String, List<NamedNode>>();
		fullyLinked.put("hsqc", projects);
		PythonWindowsWriter windowsWriter = new PythonWindowsWriter();
		StringWriter text = new StringWriter();
		windowsWriter.setWriter(text);
		windowsWriter.setFullyLinked(fullyLinked);
		windowsWriter.writeDefaultPeakPosition("hsqc", "      ");
		assertEquals("", text.toString());
	}

	/** A partially linked group without names adds nothing to the "linked" list, not an empty
	 *  element (which Python cannot read). */
	@Test
	public void skippedPartialGroupLeavesNoEmptyListElement() throws Exception {
		Field modelField = Main.class.getDeclaredField("masterModel");
		modelField.setAccessible(true);
		boolean bareModel = (null == Main.getMasterModel());
		if (bareModel) {
			modelField.set(null, new MasterModel_V1(new ParentNode_V1()));
		}
		try {
			NamedNode fileNode = new ParentNode_V1();
			fileNode.setName("study");
			NamedNode exp = fileNode.createNamedNode(null, "Studies", ParentNode_V1.class)
					.createNamedNode(null, "S", ParentNode_V1.class)
					.createNamedNode(null, "Experiments", ParentNode_V1.class)
					.createNamedNode(null, "hsqc", ParentNode_V1.class);
			HashMap<String, List<String>> partiallyLinked = new HashMap<String, List<String>>();
			partiallyLinked.put("A", new ArrayList<String>());
			List<String> names = new ArrayList<String>();
			names.add("hsqc");
			partiallyLinked.put("B", names);
			PythonLinkedGroupWriter linkedWriter = new PythonLinkedGroupWriter();
			StringWriter text = new StringWriter();
			linkedWriter.setWriter(text);
			linkedWriter.setFullyLinked(new HashMap<String, List<NamedNode>>());
			linkedWriter.setPartiallyLinked(partiallyLinked);
			linkedWriter.writeScript(new NamedNode[] { exp });
			assertTrue(text.toString(), text.toString().contains("\"Partially\""));
			assertFalse(text.toString(), text.toString().matches("(?s).*(\\[|,)\\s*,.*"));
		} finally {
			if (bareModel) {
				modelField.set(null, null);
			}
		}
	}
}
