/*
 * Checks that deleting by value removes the first equal row, not the given instance, and that one
 * DELETE event names that row.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

public class ListTableModelTest {

	@Test
	public void deletingAnEqualRowReportsTheRowThatIsRemoved() {
		// new String gives two equal but distinct objects, so identity shows which one stayed.
		String first = new String("HN");
		String second = new String("HN");
		ListTableModel<String> model = new ListTableModel<String>();
		model.setData(new ArrayList<String>(Arrays.asList(first, "CA", second)));
		final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) { events.add(e); }
		});

		assertTrue(model.deleteData(second));

		// The second instance now sits at index 1 after "CA", so the equal one at index 0 was
		// removed, which is the row the event reports.
		assertSame(second, model.getData().get(1));
		assertEquals(1, events.size());
		assertEquals(TableModelEvent.DELETE, events.get(0).getType());
		assertEquals(0, events.get(0).getFirstRow());
	}
}
