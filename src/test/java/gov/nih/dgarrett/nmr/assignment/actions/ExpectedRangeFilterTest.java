/*
 * Checks that ExpectedRangeFilter narrows the H atom of a peak's auto-assignment row to the
 * candidates whose expected range holds the peak. A moiety with HB2 and HB3 is registered in a
 * study once per test. Each filtered call builds fresh ranges (HB2 at 3.0, HB3 at 1.0, both 0.2),
 * a peak at 3.0 ppm on axis 0 with a one-row assignment table, then runs the filter and reads back
 * the row's atom.
 */
package gov.nih.dgarrett.nmr.assignment.actions;

import static org.junit.Assert.assertSame;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.primitive.DoubleData1D;
import gov.nih.dgarrett.jecand.reference.Identity;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectRow;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.nmr.assignment.ExpectedRangeTable;
import gov.nih.dgarrett.nmr.assignment.ShiftRange;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import org.junit.Test;

public class ExpectedRangeFilterTest {

	private static DataServer server() {
		DataServer server = new DataServer();
		DataTapTreeMap tap = new DataTapTreeMap();
		server.addTapsForGet(tap);
		server.addTapsForPut(tap);
		return server;
	}

	private final Study study = new Study();
	private final Moiety moiety = new Moiety();
	private final Atom hb2 = new Atom();
	private final Atom hb3 = new Atom();

	public ExpectedRangeFilterTest() {
		study.setAtoms(server());
		study.setMoietys(server());
		// The moiety needs an ID before it is stored, and the ambiguous and unassigned atoms refer
		// to it by that ID.
		moiety.setId(moiety.getUniqueID());
		study.putMoiety(moiety);
		hb2.setName("HB2");
		moiety.add(hb2);
		hb3.setName("HB3");
		moiety.add(hb3);
	}

	/** The H atom of the single row after filtering a peak at 3.0 ppm, with HB2 at 3.0 and HB3 at 1.0. */
	private Object filtered(Atom rowAtom) {
		ExpectedRangeTable ranges = new ExpectedRangeTable();
		ranges.setStudy(study);
		ranges.putShiftRange("HB2", new ShiftRange(3.0, 0.2, "HB2"));
		ranges.putShiftRange("HB3", new ShiftRange(1.0, 0.2, "HB3"));
		// One dimension holding 3.0 at index 0, the axis the filter is set to read.
		DoubleData1D position = new DoubleData1D(1);
		position.setDataValue(3.0, 0);
		PeakPick peak = new PeakPick(0, position);
		// The row maps axis name "H" to the atom under test; the same table object is read after
		// filtering.
		CompositeTable assignTable = new CompositeTable(new ObjectTable(new ObjectRow("H", rowAtom)));
		// One auto-assignment slot is made first, so slot 0 exists for setAutoAssignment.
		peak.initAutoAssignment(1);
		peak.setAutoAssignment(0, assignTable);

		ExpectedRangeFilter filter = new ExpectedRangeFilter();
		filter.setStudy(study);
		filter.setExpectedRangeTable(ranges);
		filter.setAxisName("H");
		filter.setAxis(0);
		// An identity mapping leaves the point value 3.0 as is when it is compared with the ppm
		// ranges.
		filter.setData2User(new Identity());
		filter.linkActionPerformed(peak);
		return assignTable.get("H").getFirstRow().get("H");
	}

	/** An HB2|HB3 ambiguous or unassigned atom keeps only the HB2 member that the peak falls on. */
	@Test
	public void failingMembersAreDropped() {
		// 3.0 falls in HB2's range at 3.0 but is 2.0 from HB3's 1.0, so the filter leaves the same
		// HB2 object, checked by identity, for both forms.
		assertSame(hb2, filtered(new AmbiguousAtom(moiety.getId(), new Atom[] {hb2, hb3})));
		assertSame(hb2, filtered(new UnassignedAtom(moiety.getId(), "HB2|HB3")));
	}
}
