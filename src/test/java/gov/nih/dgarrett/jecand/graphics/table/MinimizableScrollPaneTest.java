/*
 * Checks that a pane built with true keeps showing only its label, with the set text, after a
 * table is given to it.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

public class MinimizableScrollPaneTest {

	@Test
	public void aMinimizedPaneKeepsShowingItsLabelWhenItGetsATable() {
		MinimizableScrollPane pane = new MinimizableScrollPane(true);
		pane.setMinimizedText("3 peaks");

		pane.setComponent(new JTable(3, 2));

		// One child only: the table is not added beside the label.
		assertEquals(1, pane.getComponentCount());
		assertSame(JLabel.class, pane.getComponent(0).getClass());
		assertEquals("3 peaks", ((JLabel) pane.getComponent(0)).getText());
	}
}
