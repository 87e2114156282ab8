/*
 * Tests two ShiftTable operations on a study with one segment, ID 1, whose only residue is number
 * 1. The constructor gives the study and the table their own in-memory servers, so each test
 * starts with an empty shift table. One test merges a plain shift into a peak-derived shift; the
 * other finds a shift for an i-1 atom on the segment's first residue.
 */
package gov.nih.dgarrett.nmr.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import org.junit.Test;

public class ShiftTableMoveAndOffsetTest {

	/**
	 * get and put share one DataTapTreeMap, so anything put can be read back; every caller gets
	 * its own map.
	 */
	private static DataServer server() {
		DataServer server = new DataServer();
		DataTapTreeMap tap = new DataTapTreeMap();
		server.addTapsForGet(tap);
		server.addTapsForPut(tap);
		return server;
	}

	/**
	 * The ID is the key later used by table.getShift, so it ties the shift to an atom of the same
	 * ID.
	 */
	private static Shift shift(long id, double ppm) {
		Shift shift = new Shift();
		shift.setId(id);
		shift.setPpm(ppm);
		return shift;
	}

	private final Study study = new Study();
	private final ShiftTable table = new ShiftTable();
	private final Residue first = new Residue();

	/**
	 * Residue 1 is the only residue of segment 1, so the second test's i-1 atom has no earlier
	 * residue to fall back on.
	 */
	public ShiftTableMoveAndOffsetTest() {
		study.setAtoms(server());
		study.setMoietys(server());
		study.setSegments(server());
		Segment segment = new Segment();
		segment.setId(1);
		study.putSegment(segment);
		first.setResID(1);
		segment.add(first);
		table.setStudy(study);
		table.setSegmentID(1);
		table.setShifts(server());
	}

	/** Moving a plain shift onto an atom whose shift comes from peaks, averaging the two ppm values. */
	@Test
	public void movePlainShiftOntoPeakShiftWithAverage() {
		Atom selected = new Atom();
		selected.setId(2);
		AveragePeakShift peakShift = new AveragePeakShift();
		peakShift.setId(2);
		peakShift.put(new AxisPeakPick(1, 8.2, new PeakPick()));
		table.addShift(peakShift);
		Shift origin = shift(1, 8.0);
		table.addShift(origin);

		// The origin shift has ID 1 and 8.0 ppm; the peak shift has ID 2 and 8.2 ppm; the expected
		// ppm is (8.0 + 8.2)/2 = 8.1, stored under the selected atom's ID 2 while ID 1 is left
		// empty.
		Shift moved = table.moveShift(origin, selected, false, true, false);

		assertEquals(8.1, moved.getPpm(), 1e-9);
		assertEquals(8.1, table.getShift(2).getPpm(), 1e-9);
		assertNull(table.getShift(1));
	}

	/** An i-1 atom of the segment's first residue is searched on that residue itself. */
	@Test
	public void closestShiftOfPreviousAtomOnFirstResidue() {
		UnassignedAtom caPrev = new UnassignedAtom(0, "CA");
		// An offset of -1 marks an i-1 atom, which residue 1 cannot hand on to an earlier residue.
		caPrev.setResOffset(new int[] {-1});
		first.add(caPrev);
		study.putAtom(caPrev);
		Shift caShift = shift(caPrev.getId(), 56.0);
		table.addShift(caShift);

		// 56.05 lies 0.05 from 56.0, inside the 0.2 window, so the CA shift is the match.
		assertEquals(caShift, table.closestShift(caPrev, 56.05, first, 0.2));
		assertEquals(caPrev, table.assignedAtoms(caPrev, first)[0]);
	}
}
