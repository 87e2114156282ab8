package gov.nih.dgarrett.jecand.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Parts of the study script (job 12) written for plain study settings. */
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
}
