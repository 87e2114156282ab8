package gov.nih.dgarrett.jecand.graphics.dialog;

import static org.junit.Assert.assertEquals;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Panels of the single-experiment editor (job 20): the extrema search settings and the file
 * chooser.
 */
public class ExperimentEditorPanelsTest {

	@Before
	public void needsDisplay() {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
	}

	/** A threshold the "%8.2g" field shows rounded is saved back unchanged when not edited. */
	@Test
	public void extremaThresholdKeptOnSave() {
		NamedNode node = new ParentNode_V1();
		node.setProperty(null, "enabled", Boolean.TRUE);
		node.setProperty(null, "threshold", Double.valueOf(123456.0));
		ExtremaPanel panel = new ExtremaPanel();
		panel.setPropertyNode(node);
		panel.saveProperties();
		assertEquals(123456.0, ((Double) node.getProperty("threshold")).doubleValue(), 0.0);
	}
}
