/*
 * Checks that a table given to a BoxedTable that already has a size gets a scroll pane of nonzero
 * size after layout.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import static org.junit.Assert.assertTrue;

import javax.swing.JTable;

import org.junit.Test;

public class BoxedTableTest {

	@Test
	public void aTableSetOnAPlacedBoxIsLaidOut() {
		BoxedTable boxed = new BoxedTable();
		boxed.setSize(300, 200);
		boxed.setTable(new JTable(3, 2));

		boxed.doLayout();

		assertTrue(boxed.getScrollPane().getWidth() > 0);
		assertTrue(boxed.getScrollPane().getHeight() > 0);
	}
}
