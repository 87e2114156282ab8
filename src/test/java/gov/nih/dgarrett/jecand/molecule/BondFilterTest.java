/*
 * Builds a composite table of every N–H pairing of two nitrogen and two hydrogen atoms. It checks
 * that BondFilter.doFilter keeps only the rows whose atoms are bonded, and drops every row when no
 * study is set. The atoms and bonds are static and shared, while table() builds a fresh table for
 * each test, since doFilter changes the table it is given.
 */
package gov.nih.dgarrett.jecand.molecule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectRow;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;

import java.util.Iterator;

import org.junit.Test;

/** Strip tables keep only the pairs of bonded atoms (MoietyStrips applies this per bonded axis pair). */
public class BondFilterTest {

	private static Atom n1 = new Atom(1, "N"), h1 = new Atom(1, "H");
	private static Atom n2 = new Atom(2, "N"), h2 = new Atom(2, "H");
	static {
		n1.addBond(h1);
		h2.addBond(n2); // a bond recorded on one side only still counts
	}

	private static CompositeTable table() {
		ObjectTable nTable = new ObjectTable();
		nTable.add(new ObjectRow("N", n1));
		nTable.add(new ObjectRow("N", n2));
		ObjectTable hTable = new ObjectTable();
		hTable.add(new ObjectRow("H", h1));
		hTable.add(new ObjectRow("H", h2));
		// Two tables of two rows each combine into the four pairings n1–h1, n1–h2, n2–h1 and
		// n2–h2. Only n1–h1 and n2–h2 are bonded, so two rows should remain.
		CompositeTable table = new CompositeTable(nTable);
		table.add(hTable);
		return table;
	}

	@Test
	public void keepsOnlyBondedPairs() {
		BondFilter filter = new BondFilter();
		filter.setStudy(new Study());
		CompositeTable table = table();
		assertEquals(4, table.size());

		filter.doFilter(table, "N", "H");

		assertEquals(2, table.size());
		for (Iterator iter = table.iterator(); iter.hasNext(); ) {
			Row row = (Row) iter.next();
			Atom n = (Atom) row.get("N");
			// Each remaining row must pair an N with its own bonded H, not merely keep two rows.
			assertSame(n == n1 ? h1 : h2, row.get("H"));
		}
	}

	@Test
	public void withoutStudyNoPairPasses() {
		CompositeTable table = table();
		// This filter has no study set, and the test expects no row to pass.
		new BondFilter().doFilter(table, "N", "H");
		assertEquals(0, table.size());
	}
}
