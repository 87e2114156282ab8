/*
 * Checks that the minimum-distance column of an assignment table returns its own no-value marker
 * when the two atoms a row names cannot be placed in any structure added to the column.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import static org.junit.Assert.assertEquals;

import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.structure.PDBAtomReader;
import gov.nih.dgarrett.jecand.table.ObjectRow;

import org.junit.Test;

public class AssignMinDistanceFoundTest {

	/** A row whose atoms have no coordinates in the structure shows no distance. */
	@Test
	public void atomsWithoutCoordinatesShowNoValue() {
		AssignMinDistanceFound column = new AssignMinDistanceFound();
		column.setAtomFromName("from");
		column.setAtomToName("to");
		// The only structure is a PDBAtomReader with no file read into it, so the test expects the
		// row's atoms to get no coordinates from it.
		column.addStructures(new PDBAtomReader());
		ObjectRow row = new ObjectRow(new String[] { "from", "to" },
				new Object[] { new UnassignedAtom(1, "HN"), new UnassignedAtom(1, "N") });

		assertEquals(column.getNoValue(), column.getValue(row));
	}
}
