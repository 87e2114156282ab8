/*
 * Checks that a ProcessPanel switched to another process node no longer shows output from the
 * process it showed before. processNode runs a shell script through Execute, which feeds a
 * FifoStringList of 40 entries. It stores the Execute under the node property "execute", which the
 * panel reads. Every test is skipped when no display is available.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import static org.junit.Assert.assertFalse;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.utility.Execute;
import gov.nih.dgarrett.jecand.utility.FifoStringList;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The process details panel.
 */
public class ProcessPanelTest {

	@Before
	public void needsDisplay() {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
	}

	private static NamedNode processNode(String script) {
		// Runs the script through /bin/sh -c, so the test needs a POSIX shell.
		Execute execute = new Execute(Arrays.asList("/bin/sh", "-c", script));
		execute.start(new FifoStringList(40));
		NamedNode node = new ParentNode_V1();
		node.setProperty(null, "execute", execute);
		return node;
	}

	/** Output a still running process writes after the panel was switched to another process
	 *  does not show in the new process's output. */
	@Test
	public void switchedPanelShowsOnlyNewProcessOutput() throws Exception {
		// The old script sleeps one second before printing, so its output arrives only after the
		// panel has been switched away.
		NamedNode oldNode = processNode("sleep 1; echo OLD");
		ProcessPanel panel = new ProcessPanel();
		panel.setPropertyNode(oldNode);
		panel.setPropertyNode(processNode("echo NEW"));
		((Execute) oldNode.getProperty("execute")).getProcess().waitFor();
		// After the old process exits, this extra half-second gives its late output time to reach
		// the panel before the check.
		Thread.sleep(500);
		assertFalse(panel.processOutput.getText().contains("OLD"));
	}
}
