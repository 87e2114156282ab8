/*
 * Keeps a two-way mapping between residue ids of one segment and the moiety ids of backbone spin
 * systems. It also keeps an unassigned shift table in step with the assigned shift table.
 * createBackboneAssignMap reads the mapping from XML, attaches the assigned table and study, and
 * calls newBamShiftServerListener. That call builds the unassigned table from the assigned table's
 * axis peaks and creates one WrappedShifts per max-error atom name. assignResID and unassignResID
 * move shifts between atoms, then pass a BackboneAssignEvent to this object's own listener
 * methods. Those methods update both maps, write the XML file, refresh confidence colours and
 * forward the event to registered listeners.
 */
package gov.nih.dgarrett.nmr.assignment;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.event.BackboneAssignEvent;
import gov.nih.dgarrett.jecand.event.BackboneAssignListener;
import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.reference.IdentityWrapConvert;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the listener interface so that the assign and unassign paths can route their
 * bookkeeping through residueAssigned and residueUnassigned before the event goes on to other
 * listeners.
 */
public class BackboneAssignMap implements BackboneAssignListener {
	
	/**
	 * XML file rewritten after each map change when writeBAMFile is true; while it is null,
	 * nothing is persisted.
	 */
	protected File file = null;
	protected ShiftTable assignedTable = null;
	/**
	 * Filled from the axis peaks of assignedTable by initUnassignedTable;
	 * newBamShiftServerListener replaces it with a fresh BAM table.
	 */
	protected ShiftTable unassignedTable = null;
	/**
	 * Derived by getSegment from the study and the tables' segment id, and recomputed by each
	 * setter that changes one of them; stays null until a study and at least one table are set.
	 */
	protected Segment segment = null;
	
	
	
	
	

	/**
	 * Atom names with an optional ":offset" suffix; only names in this list are translated by
	 * nameInNextMoiety, and the companion list below gates nameInPrevMoiety.
	 */
	protected List<String> curAtomsForNext = new ArrayList<String>();
	protected List<String> curAtomsForPrev = new ArrayList<String>();
	/**
	 * Names tested by isAtomNameObserved; add ignores duplicates, so the list acts as an ordered
	 * set.
	 */
	protected List<String> atomsOnBAMTable = new ArrayList<String>();
	/**
	 * Keyed by both the bare atom name and the full max-error key (for example "CA" and "CA:-1"),
	 * as filled by initAtomShiftMap.
	 */
	protected HashMap<String, WrappedShifts> atomShiftMap = new HashMap<String, WrappedShifts>(6);
	/**
	 * Start as empty-range sentinels (min greater than max) and only ever widen in mapAssignResID;
	 * unmapping does not shrink them, and only mapClear resets them.
	 */
	protected int minResID = Integer.MAX_VALUE;
	protected int maxResID = Integer.MIN_VALUE;
	/**
	 * toResID and toMoietyID are kept as exact inverses; every change goes through mapAssignResID
	 * or mapUnassignResID, which update both together.
	 */
	protected HashMap<Long, Integer> toResID = new HashMap<Long, Integer>(200);
	protected HashMap<Integer, Long> toMoietyID = new HashMap<Integer, Long>(200);
	/**
	 * Only Integer or Long keys are accepted by the accessors; a Long and an Integer with the same
	 * value are different keys in this map.
	 */
	protected HashMap<Number, ActionChain> undoActions = new HashMap<Number, ActionChain>(200);
	/**
	 * Colour per residue id, set by updateConfidence; residues without an entry read as black.
	 */
	protected HashMap<Integer, Color> assignConfidence = new HashMap<Integer, Color>(200);
	protected SequentalBackboneAssignCPS assignCPS = new SequentalBackboneAssignCPS();
	protected AssignMonomerByShift assignMonomers = null;
	/**
	 * Candidate monomer types for each moiety id: prevResTypes comes from the CA/CB shifts at
	 * offset -1, curResTypes from the moiety's own CA/CB shifts.
	 */
	protected HashMap<Long, List<Monomer>> prevResTypes = new HashMap<Long, List<Monomer>>(200);
	protected HashMap<Long, List<Monomer>> curResTypes = new HashMap<Long, List<Monomer>>(200);
	/**
	 * Tolerance per atom key such as "CA:-1" or "N:+1"; the keys also decide which wrapped shift
	 * entries initAtomShiftMap creates.
	 */
	protected HashMap<String, Double> maxErrorMap = new HashMap<String, Double> (4);
	protected Study study = null;
	
	
	
	/**
	 * Gives the confidence helper its back reference before any colour is computed.
	 */
	public BackboneAssignMap() {
		super();
		assignCPS.setBackboneAssignMap(this);
	}

	/**
	 * Receive events only after this map has applied them to itself, because the fire methods run
	 * at the end of each listener method.
	 */
	protected ArrayList<BackboneAssignListener> listeners = new ArrayList<BackboneAssignListener>();
	

 
	
	/**
	 * Exact string match, so "CA" and "CA:-1" count as different names.
	 */
	public boolean isAtomNameObserved (final String atomName) {
		return atomsOnBAMTable.contains(atomName);
	}
	
	
	/**
	 * Shifts the offset by +1, so the name refers to the same atom as seen from the preceding
	 * moiety. For example, "CA:-1" has offset -1 and becomes 0, giving "CA", while "N" becomes
	 * "N:1". Null is returned for unlisted names, an empty base name, or several "|" offsets, and
	 * a non-numeric offset makes parseInt throw.
	 */
	public String nameInPrevMoiety (final String atomName) {
		if (null == atomName || ! curAtomsForPrev.contains(atomName)) return null;
		int resOffset = 0;
		String names[] = atomName.split(":");
		if (null == names[0] || 0 == names[0].length()) return null;
		String baseName = names[0];
		if (names.length == 1) {
			resOffset = 0;
		} else {
			String nameParts[] = names[1].split("\\|");
			// Multi-residue offsets such as "-1|1" cannot be shifted by one step and are rejected.
			if (nameParts.length > 1) return null;
			resOffset = Integer.parseInt(names[1]);
		}
		
		++ resOffset;
		// Offset zero is written as the bare name, matching how unshifted names are stored in the
		// atom lists.
		if (0 == resOffset) return baseName;
		return String.format ("%s:%1d", baseName, resOffset);
	}
	
	/**
	 * Mirror of nameInPrevMoiety with the offset shifted by -1. For example, "N:+1" has offset 1
	 * and becomes "N", and "CA:-1" becomes "CA:-2"; the same null cases apply, checked against
	 * curAtomsForNext.
	 */
	public String nameInNextMoiety (final String atomName) {
		if (null == atomName || ! curAtomsForNext.contains(atomName)) return null;
		int resOffset = 0;
		String names[] = atomName.split(":");
		if (null == names[0] || 0 == names[0].length()) return null;
		String baseName = names[0];
		if (names.length == 1) {
			resOffset = 0;
		} else {
			String nameParts[] = names[1].split("\\|");
			if (nameParts.length > 1) return null;
			resOffset = Integer.parseInt(names[1]);
		}
		
		-- resOffset;
		if (0 == resOffset) return baseName;
		return String.format ("%s:%1d", baseName, resOffset);
	}
	
	
	
	/**
	 * Prints every shift of both tables whose atom belongs to the given residue id or the given
	 * moiety id, so a residue and its mapped spin system are listed together. Does nothing unless
	 * the study, segment and both tables are set.
	 */
	public void printShifts (final int resID, final long moietyID) {
		
		if (null == study || null == segment || null == assignedTable || null == unassignedTable) {
			return;
		}
		
		
		Residue residue = null;
		
		
		// This residue is used only for the header; the loops below reuse the variable for each
		// shift's own residue.
		residue = getResidue(resID);
		
		System.out.printf ("# Shift Table for: %s (#%d) %n", study.residueName(residue), moietyID);
		System.out.println ("    Table   ResName  Moiety     AtomName(  Id )      PPM  ");
		
		
		
		
		String tableName = "Assgnd";
		
		DataServer assignedServer = assignedTable.getShifts();
		Iterator<?> iter = assignedServer.iterator();
		while (iter.hasNext()) {
			Shift shift = (Shift)iter.next();
			
			Atom atom = study.getAtom(shift.getId());

			StringBuilder atomName = new StringBuilder(atom.getName());
			// Appends the residue offsets only when the first one is non-zero, joined by "|"; for
			// example, offsets {-1} give "CA:-1" and {-1, 1} give "CA:-1|1".
			if (atom instanceof UnassignedAtom) {
				int resOffset[] = ((UnassignedAtom)atom).getResOffset();
				if (null != resOffset && resOffset.length > 0 && resOffset[0] != 0) {
					atomName.append(":");
					for (int i = 0; i < resOffset.length; ++ i) {
						atomName.append(resOffset[i]);
						if (i + 1 < resOffset.length) atomName.append("|");
					}
				}
			}

			
			// A shift on a residue atom is paired with the moiety mapped to that residue; a shift
			// on a spin-system atom is paired with the residue mapped to its moiety. In both cases
			// the printed row shows both sides of the mapping.
			Moiety moiety = study.getMoiety(atom);
			if (moiety instanceof Residue) {
				residue = (Residue)moiety;
				moiety = getMoiety(residue.getResID());
			} else {
				residue = (null != moiety) ? getResidue(moiety.getId()) : null;
			}

			
			String moietyName;
			if (null != moiety) {
				moietyName = "#" + moiety.getId();
			} else {
				moietyName = "Null";
			}
			
			
			String residueName;
			if (null != residue) {
				residueName = study.residueName(residue);
			} else {
				residueName = "Null";
			}

	
			// Either side of the pair may match, so a shift prints when its residue or its moiety
			// is the requested one.
			if (
					(null != residue && residue.getResID() == resID) ||
					(null != moiety && moiety.getId() == moietyID)
					) {
				System.out.printf ("   %-7s  %5s    %-8s %10s(%5d)  %11.6f %n", 
						tableName, residueName, moietyName, atomName.toString(), shift.getId(), shift.getPpm());
				// Averaged shifts also list the ids of the peak picks that contribute to them.
				if (shift instanceof AveragePeakShift) {
					AveragePeakShift averagePeakShift = (AveragePeakShift)shift;
					System.out.print ("      PkIds: ");
					Iterator<AxisPeakPick> pkIter = averagePeakShift.iterator();
					while (pkIter.hasNext()) {
						AxisPeakPick axisPeak = pkIter.next();
						
						System.out.print(axisPeak.peakPick.getID());
						if (pkIter.hasNext()) System.out.print(", ");
					}
					System.out.println();
				}
				System.out.println();
			}
		}
		System.out.println();
		
		
		
		
		// Same listing for the unassigned table, with slightly different column widths.
		tableName = "UnAssgn";
		
		
		DataServer unassignedServer = unassignedTable.getShifts();
		iter = unassignedServer.iterator();
		while (iter.hasNext()) {
			Shift shift = (Shift)iter.next();
			
			Atom atom = study.getAtom(shift.getId());

			StringBuilder atomName = new StringBuilder(atom.getName());
			if (atom instanceof UnassignedAtom) {
				int resOffset[] = ((UnassignedAtom)atom).getResOffset();
				if (null != resOffset && resOffset.length > 0 && resOffset[0] != 0) {
					atomName.append(":");
					for (int i = 0; i < resOffset.length; ++ i) {
						atomName.append(resOffset[i]);
						if (i + 1 < resOffset.length) atomName.append("|");
					}
				}
			}

			
			Moiety moiety = study.getMoiety(atom);
			if (moiety instanceof Residue) {
				residue = (Residue)moiety;
				moiety = getMoiety(residue.getResID());
			} else {
				residue = (null != moiety) ? getResidue(moiety.getId()) : null;
			}

			
			String moietyName;
			if (null != moiety) {
				moietyName = "#" + moiety.getId();
			} else {
				moietyName = "Null";
			}
			
			
			String residueName;
			if (null != residue) {
				residueName = study.residueName(residue);
			} else {
				residueName = "Null";
			}

	
			if (
					(null != residue && residue.getResID() == resID) ||
					(null != moiety && moiety.getId() == moietyID)
					) {
				System.out.printf ("   %-7s  %5s   %-10s  %8s(%5d)  %11.6f %n", 
						tableName, residueName, moietyName, atomName.toString(), shift.getId(), shift.getPpm());
				if (shift instanceof AveragePeakShift) {
					AveragePeakShift averagePeakShift = (AveragePeakShift)shift;
					System.out.print ("      PkIds: ");
					Iterator<AxisPeakPick> pkIter = averagePeakShift.iterator();
					while (pkIter.hasNext()) {
						AxisPeakPick axisPeak = pkIter.next();
						
						System.out.print(axisPeak.peakPick.getID());
						if (pkIter.hasNext()) System.out.print(", ");
					}
					System.out.println();
				}
				System.out.println();
			}
		}
		System.out.println();
		
	}
	
	
	
	
	
	
	
	/**
	 * Print out the BackboneAssignMap for debugging
	 */
	public void printTable () {
		// Prints the file name, each max-error tolerance, the size of each wrapped shift set, and
		// then the residue-to-moiety pairs in residue order.
		String fileName;
		if (null != file) fileName = file.getName();
		else fileName = "Not-Set";
		
		
		System.out.println ("# Backbone Assignment Map for : " + fileName);
		System.out.println ();
		
		
		System.out.println ("# AtomName    maxError ");
		for (String name : maxErrorMap.keySet()) {
			System.out.printf ("  %-10s  %5.4f\n", name, maxErrorMap.get(name).doubleValue());
		}
		System.out.println ();
		
		
		System.out.println ("# AtomName    wrappedShifts.size ");
		for (String name : atomShiftMap.keySet()) {
			WrappedShifts wrappedShifts = atomShiftMap.get(name);
			if (null != wrappedShifts) {
				System.out.printf ("  %-10s      %5d\n", name, wrappedShifts.size());
			} else {
				System.out.printf ("  %-10s      %5s\n", name, "Null");
			}
		}
		System.out.println ();
		
		
		
		
		
		// With no mapping ever made, minResID is still greater than maxResID and the pair listing
		// is skipped.
		if (minResID > maxResID) return;
		
		
		System.out.println ("# resID    moietyID ");
		// The range can contain gaps after unmapping, so each residue id is checked before
		// printing.
		for (int resID = minResID; resID <= maxResID; ++ resID) {
			Integer anInt = Integer.valueOf(resID);
			
			if (toMoietyID.containsKey(anInt)) {
				System.out.printf ("   %4d   %6d\n", resID, toMoietyID.get(anInt).intValue());
			}
		}
		System.out.println();
		
		
	}
	
	
	
	/**
	 * Check that the BackboneAssignMap entries are consistent with the assigned table
	 */
	public boolean isBAMConsistent (final StringBuilder details) {
		// Compares the map with the assigned table and writes each mismatch into details; returns
		// false on a missing table, study or segment, or on any mismatch. A residue counts as
		// assigned in the table only when both its N and HN shifts, at offset zero, are present.
		if (null == assignedTable) {
			details.append ("Unable to Check Consistency,  assignedTable is null");
			return false;
		}
		if (null == study) {
			details.append ("Unable to Check Consistency,  study is null");
			return false;
		}
		if (null == segment) {
			details.append ("Unable to Check Consistency,  segment is null");
			return false;
		}
		
		// nFound and hnFound track the two required atoms per residue; res2SS and ss2Res hold the
		// table's residue-to-moiety pairs; ssUnassigned collects moieties that are not residues.
		HashMap<Integer, Boolean> nFound = new HashMap<Integer, Boolean>(256);
		HashMap<Integer, Boolean> hnFound = new HashMap<Integer, Boolean>(256);
		HashMap<Integer, Long> res2SS = new HashMap<Integer, Long>(256);
		HashMap<Long, Integer> ss2Res = new HashMap<Long, Integer>(256);
		HashMap<Long, Boolean> ssUnassigned = new HashMap<Long, Boolean>(256);
		
		DataServer shifts = assignedTable.getShifts();
		Iterator<?> iter = shifts.iterator();
		while (iter.hasNext()) {
			Shift shift = (Shift)iter.next();
			
			Atom atom = study.getAtom(shift.getId());
			Moiety moiety = study.getMoiety(atom);
			Long moietyID = Long.valueOf(moiety.getId());
			
			if (moiety instanceof Residue) {
				int resOffset[] = null;
				if (atom instanceof UnassignedAtom) resOffset = ((UnassignedAtom)atom).getResOffset();
				
				Residue residue = (Residue)moiety;
				Integer resID = Integer.valueOf(residue.getResID());

				// An atom with a null offset or a single zero offset belongs to its own residue;
				// "N" with offset {-1} does not count for this residue.
				if ("N".equals(atom.getName()) && (null == resOffset || (resOffset.length == 1 && 0 == resOffset[0]))) {
					nFound.put (resID, Boolean.TRUE);
				}
				
				if ("HN".equals(atom.getName()) && (null == resOffset || (resOffset.length == 1 && 0 == resOffset[0]))) {
					hnFound.put (resID, Boolean.TRUE);
				}
				
				// The pair is recorded as soon as the second of N and HN has been seen, whichever
				// order the shifts come in.
				if (nFound.containsKey(resID) && hnFound.containsKey(resID)) {
					res2SS.put (resID, moietyID);
					ss2Res.put (moietyID, resID);
				}
			} else {
				// Shifts on non-residue moieties mark spin systems that the assigned table leaves
				// unassigned.
				ssUnassigned.put(moietyID, Boolean.TRUE);
			}
		}
		
		
		
		int firstRes = segment.getFirstResID();
		// Made exclusive so that the loops below cover the segment's last residue.
		int lastRes = 1 + segment.getLastResID();
		boolean isOK = true;
		
		
		details.append("\n");
		
		details.append("# All BAM entries should be Assigned in Assign Table\n");
		details.append("# List of Residues inconsitently Assigned between BAM and Assign Table\n");
		
		// First check: a residue must be mapped in both places or in neither.
		for (int res = firstRes; res < lastRes; ++ res) {
			
			Integer resID = Integer.valueOf(res);
			
			Residue residue = segment.get(res);
			Monomer monomer = study.getMonomer(residue);
			String rc = monomer.getCharCode();
					
			
			if (toMoietyID.containsKey(resID) && ! res2SS.containsKey(resID)) {
				isOK = false;
				details.append(String.format("   BAM Table %1s%1d <--> #%1d  Not in Assign Table\n", 
						rc, res, toMoietyID.get(resID)));
			}
			
			if (! toMoietyID.containsKey(resID) && res2SS.containsKey(resID)) {
				isOK = false;
				details.append(String.format("   Assign Table   %1s%1d <--> #%1d  Not in BAM Table\n", 
						rc, res, res2SS.get(resID)));
			}
		}
		
		details.append("# ***************************\n\n");
		details.append("# Same moietyID can not be in BAM and Assign Table\n");
		details.append("# List of moietyIDs shared between BAM and Assign Table\n");
		
		// Second check: a moiety id used by the map must not also be a residue moiety of the
		// assigned table, tested from both sides for each residue.
		for (int res = firstRes; res < lastRes; ++ res) {
			
			Integer resID = Integer.valueOf(res);
			
			Residue residue = segment.get(res);
			Monomer monomer = study.getMonomer(residue);
			String rc = monomer.getCharCode();
			
			
			if (toMoietyID.containsKey(resID)) {
				Long ssID = toMoietyID.get(resID);
				if (ss2Res.containsKey(ssID)) {
					isOK = false;
					Integer ssResID = ss2Res.get(ssID);
					
					Residue ssResidue = segment.get(ssResID);
					Monomer ssMonomer = study.getMonomer(ssResidue);
					String ssRC = ssMonomer.getCharCode();
					
					
					
					details.append(String.format("   BAM Table: %1s%1d <--> #%1d    " + 
							"Assign Table: %1s%1d <--> #%1d\n", rc, res, ssID, ssRC, ssResID, ssID));
				}
			}
			
			if (res2SS.containsKey(resID)) {
				Long ssID = res2SS.get(resID);
				if (toResID.containsKey(ssID)) {
					isOK = false;
					Integer bamResID = toResID.get(ssID);
					
					Residue bamResidue = segment.get(bamResID);
					Monomer bamMonomer = study.getMonomer(bamResidue);
					String bamRC = bamMonomer.getCharCode();
					
					
					
					details.append(String.format("   BAM Table: %1s%1d <--> #%1d    " + 
							"Assign Table: %1s%1d <--> #%1d\n", bamRC, bamResID, ssID, rc, res, ssID));
				}
			}
		}
		
		
		
		
		
		details.append("# ***************************\n\n");
		details.append("# Unassigned moietyID in Assign Table can not be in BAM Table\n");
		
		// Third check: spin systems that are unassigned in the table must not be mapped. The ids
		// are sorted so the report is in a stable order.
		Set<Long> ids = ssUnassigned.keySet();
		Long unassignedIDs[] = (Long[])ids.toArray(new Long[ids.size()]);
		Arrays.sort(unassignedIDs);
		
		
		details.append("# List of Assign Table moietyID in BAM Table\n");
		
		for (Long idLong : unassignedIDs) {
			
			if (toResID.containsKey(idLong)) {
				isOK = false;
				Integer resID = toResID.get(idLong);
				int res = resID.intValue();
				
				Residue residue = segment.get(res);
				Monomer monomer = study.getMonomer(residue);
				String rc = monomer.getCharCode();
				
				
				details.append(String.format("   Unassigned #%1d  in BAM Table: %1s%1d <--> #%1d\n", 
						idLong, rc, res, toMoietyID.get(resID)));
				
			}
		}
		
		details.append("# ***************************\n");
		
		
		
		
		details.append("# ***************************\n\n");
		
		
		
		
		
		
		
		
		return isOK;
	}
	
	/**
	 * Forwards to the assigned table; does nothing while no table is attached.
	 */
	public void setBulkEdit (final boolean value) {
		if (null == assignedTable) return;
		
		assignedTable.setBulkEdit(value);
	}
	public boolean isBulkEdit () {
		if (null == assignedTable) return false;
		
		return assignedTable.isBulkEdit();
	}
	
	
	/**
	 * Setting either table recomputes the segment, so the segment follows whichever table and
	 * study are present.
	 */
	public void setAssignedTable (final ShiftTable value) {
		assignedTable = value;
		segment = getSegment();
	}
	public ShiftTable getUnassignedTable () { return unassignedTable; }
	public void setUnassignedTable (final ShiftTable value) {
		unassignedTable = value;
		segment = getSegment();
	}
	
	public ShiftTable getAssignedTable () { return assignedTable; }
	/**
	 * Recomputes the residue-type candidates, because they depend on the monomer classifier being
	 * set.
	 */
	public void setAssignMonomers (final AssignMonomerByShift value) {
		assignMonomers = value;
		
		segment = getSegment();
		updateAllResTypes();
	}
	public AssignMonomerByShift getAssignMonomers () { return assignMonomers; }
	
	
	/**
	 * Integer.MIN_VALUE means no segment; the assigned table's id wins unless that id is itself
	 * the sentinel.
	 */
	public long getSegmentID () {
		long segmentID = Integer.MIN_VALUE;
		
		if (null != assignedTable) {
			segmentID = assignedTable.getSegmentID();
		}
		
		if (Integer.MIN_VALUE == segmentID && null != unassignedTable) {
			segmentID = unassignedTable.getSegmentID();
		}
		
		return segmentID;
	}
	
	/**
	 * Looks in the assigned table first and falls back to the unassigned table; returns null
	 * without a study.
	 */
	public Segment getSegment () {
		if (null == study) return null;
		
		Segment segment = null;
		
		if (null != assignedTable) {
			segment = study.getSegment(assignedTable.getSegmentID());
		}
		
		if (null == segment && null != unassignedTable) {
			segment = study.getSegment(unassignedTable.getSegmentID());
		}
		
		return segment;
	}
	
	
	public boolean containsUndoActionsKey (final Number key) {
		
		if (null == key) return false;
		
		// Other Number subclasses are never treated as keys.
		if (key instanceof Long || key instanceof Integer) {
		
			return undoActions.containsKey(key);
		}
		
		return false;
	}
	
	public void putUndoActions (final Number key, final ActionChain value) {
		
		if (null == key) return;
		
		if (key instanceof Long || key instanceof Integer) {
			// A null action chain removes the entry instead of storing null.
			if (null == value) {
				undoActions.remove(key);
				return;
			}
			undoActions.put(key, value);
		}
		
	}
	
	public void clearUndoActions () {
		undoActions.clear();
	}
	
	
	public ActionChain removeUndoActions (final Number key) {
		
		if (null == key) return null;
		
		if (key instanceof Long || key instanceof Integer) {
		
			return undoActions.remove(key);
		}
		
		return null;
	}
	
	
	public ActionChain getUndoActions (final Number key) {
		
		if (null == key) return null;
		
		if (key instanceof Long || key instanceof Integer) {
		
			return undoActions.get(key);
		}
		
		return null;
	}
	
	
	/**
	 * Stores black for a residue that is missing or unmapped; otherwise it stores the colour the
	 * confidence helper computes for that residue.
	 */
	public void updateConfidence (final int resID) {
		
		
		
		Residue residue = getResidue(resID);
		Integer resIDInt = Integer.valueOf(resID);
		Color color = Color.BLACK;
		if (null != residue && isResIDAssigned(resID)) {
			color = assignCPS.levelColor(residue);
		}
		
		assignConfidence.put(resIDInt, color);
	}
	
	
	public void clearAssignConfidence () {
		assignConfidence.clear();
	}
	
	
	/**
	 * Defaults to black for residues never computed.
	 */
	public Color getAssignConfidence (final int resID) {
		
		Integer resIDInt = Integer.valueOf(resID);
		if (assignConfidence.containsKey(resIDInt)) return assignConfidence.get(resIDInt);
		return Color.BLACK;
	}
	
	
	
	
	
	/**
	 * Recomputes the candidate monomers for one moiety from the shifts in the unassigned table.
	 * Old entries are removed first, so a moiety that has lost its shifts ends with no candidates.
	 * A missing CA or CB shift is passed as NaN, and only non-empty results are stored.
	 */
	public void updateResTypes (final long moietyID) {
		if (null == study || null == assignMonomers || null == unassignedTable) return;
		
		Moiety moiety = study.getMoiety(moietyID);
		if (null == moiety) return;
		Long key = Long.valueOf(moietyID);
		curResTypes.remove(key);
		prevResTypes.remove(key);
		
		Shift caShift = null;
		// A null offset selects the moiety's own CA and CB atoms, classified with the flag false.
		int resOffset[] = null;
		Atom caAtom = moiety.getSpecificAtom("CA", resOffset);
		if (null != caAtom)	caShift = unassignedTable.getShift(caAtom.getId());
		
		Shift cbShift = null;
		Atom cbAtom = moiety.getSpecificAtom("CB", resOffset);
		if (null != cbAtom) cbShift = unassignedTable.getShift(cbAtom.getId());
		
		if (null != caShift || null != cbShift) {
			double ca = (null != caShift)? caShift.getPpm() : Double.NaN;
			double cb = (null != cbShift)? cbShift.getPpm() : Double.NaN;
			List<Monomer> list = assignMonomers.findMonomers(ca, cb, false);
			if (null != list && list.size() > 0) curResTypes.put(key, list);
		}
		
		
		
		// Offset -1 selects the CA and CB belonging to the preceding residue, classified with the
		// flag true.
		caShift = null;
		resOffset = new int[1];
		resOffset[0] = -1;
		caAtom = moiety.getSpecificAtom("CA", resOffset);
		if (null != caAtom)	caShift = unassignedTable.getShift(caAtom.getId());
		
		cbShift = null;
		cbAtom = moiety.getSpecificAtom("CB", resOffset);
		if (null != cbAtom) cbShift = unassignedTable.getShift(cbAtom.getId());
		
		// Without either preceding-residue shift, the previous-type entry stays removed.
		if (null == caShift && null == cbShift) return;
		
		double ca = (null != caShift)? caShift.getPpm() : Double.NaN;
		double cb = (null != cbShift)? cbShift.getPpm() : Double.NaN;
		List<Monomer> list = assignMonomers.findMonomers(ca, cb, true);
		if (null != list && list.size() > 0) prevResTypes.put (key, list);
		
	}
	
	
	
	/**
	 * Needs the classifier's expected-range table; without it, the existing candidates are left
	 * untouched.
	 */
	public void updateAllResTypes () {
		if (null == assignMonomers || null == study) return;
		if (null == assignMonomers.getExpectedRangeTable()) return;
		
		clearResTypes();
		DataServer moietys = study.getMoietys();
		Iterator<?> iter = moietys.iterator();
		while (iter.hasNext()) {
			Moiety moiety = (Moiety)iter.next();
			updateResTypes(moiety.getId());
		}
	}
	
	
	public void clearResTypes () {
		curResTypes.clear();
		prevResTypes.clear();
	}
	
	
	/**
	 * Never returns null: an unknown moiety gets a new empty list, and a known one gets the stored
	 * list itself.
	 */
	public List<Monomer> getCurResTypes (final long moietyID) {
		Long key = Long.valueOf(moietyID);
		List<Monomer> list = curResTypes.get(key);
		if (null == list) return new ArrayList<Monomer>(0);
		return list;
	}
	
	
	public List<Monomer> getPrevResTypes (final long moietyID) {
		Long key = Long.valueOf(moietyID);
		List<Monomer> list = prevResTypes.get(key);
		if (null == list) return new ArrayList<Monomer>(0);
		return list;
	}
	
	
	
	
	/**
	 * Null and duplicate names are ignored, so each name appears at most once.
	 */
	public void addCurAtomsForNext (final String value) {
		if (null == value) return;
		if (curAtomsForNext.contains(value)) return;
		
		curAtomsForNext.add(value);
	}
	public void clearCurAtomsForNext () {
		curAtomsForNext.clear();
	}
	/**
	 * Returns null for null input; otherwise it returns whether the name was present.
	 */
	public Boolean removeCurAtomsForNext (final String value) {
		if (null == value) return null;
		
		return curAtomsForNext.remove(value);
	}
	/**
	 * Returns the live list, so changes made through it affect nameInNextMoiety directly.
	 */
	public List<String> getCurAtomsForNext () {
		return curAtomsForNext;
	}
	
	
	
	public void addCurAtomsForPrev (final String value) {
		if (null == value) return;
		if (curAtomsForPrev.contains(value)) return;
		
		curAtomsForPrev.add(value);
	}
	public void clearCurAtomsForPrev () {
		curAtomsForPrev.clear();
	}
	public Boolean removeCurAtomsForPrev (final String value) {
		if (null == value) return null;
		
		return curAtomsForPrev.remove(value);
	}
	public List<String> getCurAtomsForPrev () {
		return curAtomsForPrev;
	}
	
	
	
	
	public void addAtomsOnBAMTable (final String value) {
		if (null == value) return;
		if (atomsOnBAMTable.contains(value)) return;
		
		atomsOnBAMTable.add(value);
	}
	public void clearAtomsOnBAMTable () {
		atomsOnBAMTable.clear();
	}
	public Boolean removeAtomsOnBAMTable (final String value) {
		if (null == value) return null;
		
		return atomsOnBAMTable.remove(value);
	}
	public List<String> getAtomsOnBAMTable () {
		return atomsOnBAMTable;
	}
	
	
	
	
	public void putAtomShiftMap (final String key, final WrappedShifts value) {
		if (null == key) return;
		
		if (null == value) {
			atomShiftMap.remove(key);
		}
		atomShiftMap.put(key, value);
	}
	public void clearAtomShiftMap () {
		atomShiftMap.clear();
	}
	public WrappedShifts removeAtomShiftMap (final String key) {
		if (null == key) return null;
		
		return atomShiftMap.remove(key);
	}
	public WrappedShifts getAtomShiftMap (final String key) {
		if (null == key) return null;
		
		return atomShiftMap.get(key);
	}
	/**
	 * Live map, also used by the pair of wrapped-shift accessors above.
	 */
	public HashMap<String, WrappedShifts> getAtomShiftMap() {
		return atomShiftMap;
	}
	
	/**
	 * Counts residues that currently have a mapped moiety.
	 */
	public int getTotalAssigned () {
		return toMoietyID.size();
	}
	
	public int getMinResID () { return minResID; }
	
	public int getMaxResID () { return maxResID; }
	
	
	
	/**
	 * Maps and immediately writes the XML file when one is set.
	 */
	public void mapAssignResID (final int resID, final long moietyID) {
		mapAssignResID(resID, moietyID, true);
	}
	
	/**
	 * Records residue resID against moietyID in both maps, first breaking any pairing either side
	 * already had. For example, with 10 mapped to #500, mapping 12 to #500 drops 10 and leaves
	 * only 12 mapped to #500. Integer.MIN_VALUE on either side is rejected. Only the maps change
	 * here; shifts are moved in assignResID.
	 */
	public void mapAssignResID (final int resID, final long moietyID, final boolean writeBAMFile) {
		if (Integer.MIN_VALUE == resID || 
				Integer.MIN_VALUE == moietyID) return;
		
		Integer resIDInt = Integer.valueOf(resID);
		Long moietyIDLong = Long.valueOf(moietyID);
		
		// Mapping an existing pair again is a no-op, and nothing is written to the file.
		if (toMoietyID.containsKey(resIDInt)) {
			if (moietyIDLong.equals(toMoietyID.get(resIDInt))) return;
			
			mapUnassignResID(resIDInt.intValue(), writeBAMFile);
		}
		// Removes the moiety's old residue so that one moiety never maps to two residues.
		if (toResID.containsKey(moietyIDLong)) {
			Integer prevResID = toResID.get(moietyIDLong);
			if (toMoietyID.containsKey(prevResID)) toMoietyID.remove(prevResID);
			toResID.remove(moietyIDLong);
		}
		
		if (resID < minResID) minResID = resID;
		if (resID > maxResID) maxResID = resID;
		
		toResID.put (moietyIDLong, resIDInt);
		toMoietyID.put(resIDInt, moietyIDLong);
		
		// The whole map is serialised through EntityViaPy, using the XMLConverter below.
		if (writeBAMFile && null != file) {
			EntityViaPy.persistToXML(file.getParent(), file.getName(), "Backbone Assign Map", this);
		}
	}
	
	
	public void assignResID (final int resID, final long moietyID) {
		assignResID(resID, moietyID, true);
	}
	
	
	/**
	 * Assigns spin system moietyID to residue resID and moves its shifts in the assigned table
	 * onto that residue's atoms. It is skipped if a table is missing, an id is the sentinel, or
	 * the pair already exists. The map and listeners are updated through residueAssigned at the
	 * end.
	 */
	public void assignResID (final int resID, final long moietyID, final boolean writeBAMFile) {
		if (null == assignedTable || null == unassignedTable || 
				Integer.MIN_VALUE == resID || 
				Integer.MIN_VALUE == moietyID || 
				getMoietyID(resID) == moietyID) return;
		
		// Both old pairings are undone without writing the file; by the time the residue or moiety
		// lookup below can return, they have already been removed.
		if (isResIDAssigned(resID)) {
			unassignResID(resID, false);
		}
		
		
		if (isMoietyIDAssigned(moietyID)) {
			int prevResID = getResID(moietyID);
			unassignResID(prevResID, false);
		}
		
		
		Residue baseResidue = segment.get(resID);
		Moiety originMoiety = study.getMoiety(moietyID);
		if (null == baseResidue || null == originMoiety) return;
		
		
		
		// The map is updated before any shift moves, so code reacting to the moves already sees
		// the new pair.
		mapAssignResID(resID, moietyID, writeBAMFile);
		
		
		// Shared by every getUnusedAtom call in this method, so each call sees the residue atoms
		// chosen by earlier calls.
		HashMap<Long, Boolean> usedAtoms = new HashMap<Long, Boolean>(16);
		
		
		
		
		// The N shift is placed first, so the amide nitrogen gets its pick of residue atoms before
		// the other shifts.
		Shift baseShift = null;
		Atom baseAssigned = null;
		Atom baseAtom = originMoiety.getSpecificAtom("N", null);
		if (null != baseAtom) {
			baseShift = assignedTable.getShift (baseAtom.getId());
		}
		if (null != baseShift) {
			baseAssigned = baseResidue.getUnusedAtom (baseAtom, 
					study, usedAtoms);
		}
		if (null != baseAssigned) {
			assignedTable.moveShift(baseShift, baseAssigned, false, true, false);
			
			
			
		}
		
		
		List<?> shiftList = assignedTable.getShifts(originMoiety);
		Iterator<?> iter = shiftList.iterator();
		while (iter.hasNext()) {
			Shift unassignedShift = (Shift)iter.next();
			// Only averaged peak shifts are moved; the N shift already handled above is skipped.
			if (! (unassignedShift instanceof AveragePeakShift)) continue;
			if (null != baseAtom && null != baseAssigned && 
					baseAtom.getId() == unassignedShift.getId()) continue;
			
			
			
			Atom unassignedAtom = study.getAtom(unassignedShift.getId());
			if (null == unassignedAtom) continue;
			
			Atom assignedAtom = baseResidue.getUnusedAtom(unassignedAtom, 
					study, usedAtoms);
			if (null == assignedAtom) continue;
			
			assignedTable.moveShift(unassignedShift, assignedAtom, false, true, false);
			
			
			
		}
		
		
		// Runs residueAssigned on this object, whose mapAssignResID call returns early because the
		// pair now exists; it then refreshes confidence and notifies listeners.
		BackboneAssignEvent event = new BackboneAssignEvent( this, resID, moietyID );
		event.setWriteBAMFile(writeBAMFile);
		residueAssigned( event );
		
	}
	
	
	public void mapUnassignResID (final int resID) {
		mapUnassignResID(resID, true);
	}
	
	
	/**
	 * Removes the pair from both maps and writes the file when asked. An unmapped residue or the
	 * sentinel id returns without writing.
	 */
	public void mapUnassignResID (final int resID, final boolean writeBAMFile) {
		if (Integer.MIN_VALUE == resID) return;
		if (! toMoietyID.containsKey(resID)) {
			return;
		}
		Integer resIDInt = Integer.valueOf(resID);
		toResID.remove(toMoietyID.get(resIDInt));
		toMoietyID.remove(resIDInt);
		
		if (writeBAMFile && null != file) {
			EntityViaPy.persistToXML(file.getParent(), file.getName(), "Backbone Assign Map", this);
		}
		
	}
	

	public void unassignResID (final int resID) {
		unassignResID(resID, true);
	}
	
	
	/**
	 * Moves the spin system's axis peaks off residue resID, then removes the pair through
	 * residueUnassigned. The pair must still be mapped here, because getMoiety(resID) below reads
	 * it.
	 */
	public void unassignResID (final int resID, final boolean writeBAMFile) {
		if (null == assignedTable || null == unassignedTable || 
				Integer.MIN_VALUE == resID || ! toMoietyID.containsKey(resID)) return;
		
		
		Residue baseResidue = getResidue(resID);
		Moiety originMoiety = getMoiety(resID);
		if (null == baseResidue || null == originMoiety) return;
		
		long moietyID = originMoiety.getId();
		
		
		// Collects the per-atom shifts changed by moveAxisPeaks, so their assigned column is set
		// once per atom after all peaks have moved.
		HashMap<Atom, AveragePeakShift> shiftsMoved = new HashMap<Atom, AveragePeakShift>();	
		
		
		
		List<?> shiftList = unassignedTable.getShifts(originMoiety);
		HashMap<Long, Boolean> usedAtoms = new HashMap<Long, Boolean>(16);
		Iterator<?> iter = shiftList.iterator();
		while (iter.hasNext()) {
			Shift unassignedShift = (Shift)iter.next();
			
			
			
			Atom unassignedAtom = study.getAtom(unassignedShift.getId());
			if (null == unassignedAtom) continue;
			
			
			// Prefers the residue shift within 0.5 ppm of the unassigned shift, and falls back to
			// an unused residue atom with the same role.
			Shift assignedShift = assignedTable.closestShift(unassignedAtom, 
					unassignedShift.getPpm(), baseResidue, 0.5);
			if (null == assignedShift) {
				
				
				Atom assignedAtom = baseResidue.getUnusedAtom (unassignedAtom,
						study, usedAtoms );
				if (null != assignedAtom) {
					assignedShift = assignedTable.getShift(assignedAtom.getId());
				}
			} else {
				// A shift found by ppm still reserves its atom, so the fallback for later shifts
				// does not pick it.
				usedAtoms.put(Long.valueOf(assignedShift.getId()), Boolean.valueOf(true));
			}
			
			
			
			int resOffset[] = null;
			if (unassignedAtom instanceof UnassignedAtom) {
				resOffset = ((UnassignedAtom)unassignedAtom).getResOffset();
			}
			
			
			// Only averaged peak shifts carry axis peaks to move back, with "N" used as the base
			// atom name.
			if (null != assignedShift && assignedShift instanceof AveragePeakShift) {
				assignedTable.moveAxisPeaks (shiftsMoved, (AveragePeakShift)assignedShift, 
						unassignedAtom, resID, "N");
			}
			
			
		}
		
		
		Iterator<Atom> keyIter = shiftsMoved.keySet().iterator();
		while (keyIter.hasNext()) {
			Atom selectedAtom = (Atom)keyIter.next();
			AveragePeakShift originShift = (AveragePeakShift)shiftsMoved.get(selectedAtom);
			assignedTable.setAssignedColumn (originShift, selectedAtom);
		}
		
		
		
		// residueUnassigned removes the pair from both maps, writes the file if asked and
		// refreshes confidence for resID and its neighbours.
		BackboneAssignEvent event = new BackboneAssignEvent( this, resID, moietyID );
		event.setWriteBAMFile(writeBAMFile);
		residueUnassigned( event );
	}
	
	
	public void putMaxError (final String atomName, final double maxError) {
		if (null == atomName) return;
		
		maxErrorMap.put(atomName, maxError);
	}
	
	
	/**
	 * Live residue-to-moiety map; the XML converter reads it directly.
	 */
	public Map<Integer, Long> getAssignMap () {
		return toMoietyID;
	}
	
	
	
	

	public boolean isResIDAssigned (final int resID) {
		if (Integer.MIN_VALUE == resID) return false;
		
		Integer resIDInt = Integer.valueOf(resID);
		return toMoietyID.containsKey(resIDInt);
	}
	
	
	public boolean isMoietyIDAssigned (final long moietyID) {
		if (Integer.MIN_VALUE == moietyID) return false;
		
		Long moietyIDLong = Long.valueOf(moietyID);
		return toResID.containsKey(moietyIDLong);
	}
	

	/**
	 * Integer.MIN_VALUE marks an unmapped moiety, as getMoietyID does for residues.
	 */
	public int getResID (final long moietyID) {
		

		Long moietyIDLong = Long.valueOf(moietyID);
		if (toResID.containsKey(moietyIDLong)) {
			return toResID.get(moietyIDLong).intValue();
		}
		
		return Integer.MIN_VALUE;
	}
	

	public Residue getResidue (final int resID) {
		
		if (null == segment || Integer.MIN_VALUE == resID) return null;
		
		return segment.get(resID);
	}


	/**
	 * Goes through the moiety-to-residue map, so only mapped moieties yield a residue.
	 */
	public Residue getResidue (final long moietyID) {
		
		int resID = getResID(moietyID);
		
		return getResidue(resID);
	}

	
	public long getMoietyID (final int resID) {
		
		Integer resIDInt = Integer.valueOf(resID);
		if (toMoietyID.containsKey(resIDInt)) {
			return toMoietyID.get(resIDInt).longValue();
		}
		
		return Integer.MIN_VALUE;
	}
	

	/**
	 * Null when the residue is unmapped or no study is set.
	 */
	public Moiety getMoiety (final int resID) {
		
		if (null == study) return null;
		
		long moietyID = getMoietyID(resID);
		if (Integer.MIN_VALUE == moietyID) return null;
		
		return study.getMoiety(moietyID);
	}
	
	public Map<String, Double> getMaxError() {
		return maxErrorMap;
	}
	
	
	/**
	 * NaN marks an atom key without a tolerance.
	 */
	public double getMaxError (final String atomName) {
		if (maxErrorMap.containsKey(atomName)) return maxErrorMap.get(atomName).doubleValue();
		return Double.NaN;
	}
	
	
	/**
	 * Recomputes the segment and residue types and passes the study to the confidence helper, so
	 * it can be called before or after the tables are set.
	 */
	public void setStudy (final Study value) {
		study = value;
		segment = getSegment();
		if (null != assignCPS) assignCPS.setStudy(study);
		updateAllResTypes();
	}
	public Study getStudy () { return study; }
	
	
	public void setFile( final File value ) { file = value; }
	public File getFile() { return file; }

	
	public void mapClear () {
		
		// iterate over a copy, mapUnassignResID removes entries from toMoietyID
		for (Integer resID : new ArrayList<Integer>(toMoietyID.keySet())) {
			mapUnassignResID(resID.intValue(), false);
		}
		
		// Also resets the range sentinels and the tolerances, leaving the object in its empty
		// starting state.
		minResID = Integer.MAX_VALUE;
		maxResID = Integer.MIN_VALUE;
		toResID.clear();
		toMoietyID.clear();
		assignConfidence.clear();
		maxErrorMap.clear();
		
	}
	
	
	/**
	 * Create atomShiftMap of WrappedShifts populated with data in bamShiftTable
	 * 
	 * @param bamShiftTable
	 */
	public void initAtomShiftMap (final ShiftTable bamShiftTable) {
		// Nothing is built without tolerances, because the keys drive the whole loop.
		if (null == maxErrorMap || 0 == maxErrorMap.size()) return;
		Iterator<String> iter = maxErrorMap.keySet().iterator();
		while (iter.hasNext()) {
			String offsetName = iter.next();
			
			int offset = 0;
			String atomName;
			// Splits a key into base name and offset; for example, "N:+1" gives "N" and 1, and
			// "CB" gives "CB" and 0.
			int indx = offsetName.indexOf(':');
			if (-1 == indx) {
				atomName = offsetName;
			} else {
				atomName = offsetName.substring (0, indx);
				
				try {
					offset = Integer.parseInt(offsetName.substring(indx + 1));
				} catch (NumberFormatException e) {
					System.out.println("BackboneAssignMap.initAtomShiftMap:  ");
					System.out.println("   Unable to parseInt from: " + 
							offsetName.substring(indx + 1));
					System.out.println("--------------------------------");
					
					e.printStackTrace();
				}
			}
			
			// One selector per bare name matches that name at any residue offset; later keys with
			// the same base reuse it.
			if (null != atomName && ! atomShiftMap.containsKey(atomName)) {
				
				
				AtomSelector atomSelector = new AtomSelector();
				atomSelector.setStudy(study);
				atomSelector.setNameInclude(atomName);
				atomSelector.setFloatingResOffset(true);
				
						
				
				WrappedSelector wrappedSelector = new WrappedSelector();
				wrappedSelector.setName(atomName);
				wrappedSelector.setWrapConvert(new IdentityWrapConvert());
				wrappedSelector.setAtomSelector(atomSelector);
				wrappedSelector.setAtomServer(study.getAtoms());
				
				
				
				bamShiftTable.initWrappedShifts(wrappedSelector);
				
				
				WrappedShifts wrappedShifts = bamShiftTable.getWrappedShifts(wrappedSelector);
				
				
				
				
				
				atomShiftMap.put (atomName, wrappedShifts);
				
				
			}
			
			
			// A key without ':' equals its bare name and was added just above, so this second
			// entry is built only for keys that carry an offset.
			if (null != offsetName && ! atomShiftMap.containsKey(offsetName)) {
				
				
				AtomSelector atomSelector = new AtomSelector();
				atomSelector.setStudy(study);
				atomSelector.setNameInclude(atomName);
				atomSelector.setFloatingResOffset(true);
				// Zero offset sets no explicit offset and leaves only the floating behaviour.
				if (0 != offset) atomSelector.setResOffset( new int[] {offset} );
				
				
				WrappedSelector wrappedSelector = new WrappedSelector();
				wrappedSelector.setName(offsetName);
				wrappedSelector.setWrapConvert(new IdentityWrapConvert());
				wrappedSelector.setAtomSelector(atomSelector);
				wrappedSelector.setAtomServer(study.getAtoms());
				
				
				bamShiftTable.initWrappedShifts(wrappedSelector);
				
				
				WrappedShifts wrappedShifts = bamShiftTable.getWrappedShifts(wrappedSelector);
				
				
				
				
				
				atomShiftMap.put (offsetName, wrappedShifts);
				
				
			}
			
			
		}
	}
	
	
	
	/**
	 * Copies the axis peaks of one assigned shift into the unassigned table. Each peak goes to the
	 * matching atom of the spin system mapped to the residue that owns the peak's base atom. The
	 * residue ids and moiety ids it touches are appended to the two change lists without
	 * duplicates.
	 */
	public void copyAxisPeak (final AveragePeakShift assignedShift, 
			final String defaultBaseName, final ArrayList<Integer> resIDChanged, final ArrayList<Long> moietyIDChanged) {
		if (null == assignedShift || null == unassignedTable) return;
		double targetPPM = assignedShift.getPpm();
		Study study = unassignedTable.getStudy();
		int assignedResID = Integer.MIN_VALUE;
		Atom assignedAtom = study.getAtom(assignedShift.getId());
		Moiety assignedMoiety = study.getMoiety (assignedAtom);
		String assignedName = assignedAtom.getName();
		
		// Tolerance for matching an existing unassigned shift: 0.08 ppm for names starting with
		// "H", 0.5 ppm otherwise.
		double maxError;
		if (assignedName.startsWith("H")) {
			maxError = 0.08;
		} else {
			maxError = 0.5;
		}
		
		
		// An assigned atom with no moiety is reported on standard output and raises
		// NullPointerException.
		if (null != assignedMoiety && assignedMoiety instanceof Residue) {
			assignedResID = ((Residue)assignedMoiety).getResID();
		} else if (null == assignedMoiety) {
			System.out.println("BackboneAssignMap.copyAxisPeak");
			System.out.println("   defaultBaseName:  " + defaultBaseName);
			System.out.println("   assignedShift:    " + assignedShift.toString());
			System.out.println("   assignedMoiety:   " + 
					(null == assignedMoiety? "Null" : "" + assignedMoiety.getId()) );
			System.out.println("   assignedAtom:   " + 
					study.atomName(assignedAtom) );
			System.out.println();
			throw new NullPointerException("assignedMoiety is null");
		}
		
		
		
		// When the assigned atom is not on a residue, every peak simply stays on that atom.
		boolean usePeakPick = Integer.MIN_VALUE != assignedResID;
		
		
		HashMap<Long, AveragePeakShift> updatedShifts = new HashMap<Long, AveragePeakShift>(3);
		
		
		
		// Integer.MIN_VALUE is added when the assigned atom has no residue; updateConfidence then
		// stores black for it.
		if (! resIDChanged.contains(assignedResID)) resIDChanged.add( Integer.valueOf(assignedResID) );
		
		
		
		int axisPkSz = assignedShift.size();
		AveragePeakShift unassignedShift = null;
		final Iterator<AxisPeakPick> iter = assignedShift.iterator();
		
		List<Atom> atomsUnassigned = new ArrayList<Atom>(axisPkSz);
		HashMap<String, Integer> indexMap = new HashMap<String, Integer>(axisPkSz);
		HashMap<String, AxisPeakPick> axisPeakMap = new HashMap<String, AxisPeakPick>(axisPkSz);
		
		
		
		while (iter.hasNext()) {
			Atom unassignedAtom = null;
			AxisPeakPick axisPeakPick = iter.next();
			String key = axisPeakPick.getKey();
			int matrixAxis = axisPeakPick.getAxis();
			
			
			if (! usePeakPick) {
				unassignedAtom = assignedAtom;
				
			} else {
				PeakPick peakPick = axisPeakPick.getPeakPick();
				// Finds the residue holding the peak's base atom (named by defaultBaseName, "N"
				// from initUnassignedTable); a null result drops the peak.
				Moiety moiety = assignedTable.findBaseMoiety(peakPick, matrixAxis, defaultBaseName);
				if (null == moiety || ! (moiety instanceof Residue) ) {
					if (null != moiety) {
						unassignedAtom = assignedAtom;
					}
				} else {		// moiety is a Residue
					int baseResID = ((Residue)moiety).getResID();
					long baseMoietyID = getMoietyID(baseResID);
					
					
					
					// The base residue has no mapped spin system, so the peak stays on the
					// assigned atom itself.
					if (Integer.MIN_VALUE == baseMoietyID) {
						
						
						unassignedAtom = assignedAtom;
					} else {
						moiety = getMoiety(baseResID);
						
						
						
						int resOffset[];
						// Peak based on the same residue: the atom keeps its own offset, and the
						// next residue is marked because its preceding-residue view changes.
						if (baseResID == assignedResID) {
							
							if (assignedAtom instanceof UnassignedAtom) {
								resOffset = ((UnassignedAtom)assignedAtom).getResOffset();
							} else {
								resOffset = null;
							}
							if (! resIDChanged.contains(assignedResID + 1)) {
								resIDChanged.add( Integer.valueOf(assignedResID + 1) );
							}
						} else {
							// Offset of the assigned atom relative to the base residue; for
							// example, assigned residue 41 with base residue 42 gives -1, the
							// preceding-residue atom as seen from residue 42.
							resOffset = new int[1];
							resOffset[0] = assignedResID - baseResID;
							if (! resIDChanged.contains(baseResID)) {
								resIDChanged.add( Integer.valueOf(baseResID));
								
							}
						}
						
						
							
							// The moiety id comes from the map, so a missing moiety object is
							// created and registered under that id.
							if (null == moiety) {
								moiety = new Moiety();
								moiety.setId(baseMoietyID);
								study.putMoiety(moiety);
							}
						
						
						
						// Picks the candidate with an existing shift within maxError, then any
						// unassigned candidate the table offers, and otherwise creates and
						// registers a new UnassignedAtom.
						Atom testAtoms[] = moiety.get (assignedName, resOffset);
						unassignedAtom = null;
						Shift temp = unassignedTable.closestShift (testAtoms, targetPPM, 
								maxError);
						if (null != temp) {
							unassignedAtom = study.getAtom(temp.getId());
						}
						if (null == unassignedAtom) {
							unassignedAtom = unassignedTable.unassignedAtom (testAtoms);
						}
						
						
						if (null == unassignedAtom) {
							unassignedAtom = new UnassignedAtom();
							unassignedAtom.setMoietyID( baseMoietyID );
							unassignedAtom.setName( assignedName );
							((UnassignedAtom)unassignedAtom).setResOffset(resOffset);
							moiety.add( unassignedAtom );
							study.putAtom(unassignedAtom);
						}
					}	// end else baseMoietyID defined
					
				}
			}
			
			// Atoms are deduplicated by equals, so peaks landing on the same atom share one index
			// and later one shift.
			if (null != unassignedAtom) {
				int indx = atomsUnassigned.indexOf(unassignedAtom);
				if (-1 == indx) {
					indx = atomsUnassigned.size();
					atomsUnassigned.add(unassignedAtom);
				}
				indexMap.put(key, Integer.valueOf(indx));
				axisPeakMap.put(key, axisPeakPick);
			}
			
			
			
		}
		
		// Second pass: builds or reuses one averaged shift per target atom and adds the peak to
		// it.
		Iterator<AxisPeakPick> mapIter = axisPeakMap.values().iterator();
		while (mapIter.hasNext()) {
			AxisPeakPick axisPeakPick = mapIter.next();
			String key = axisPeakPick.getKey();
			
			
			int indx = ((Integer)indexMap.get(key)).intValue();
			Atom unassignedAtom = (Atom)atomsUnassigned.get (indx);
			
			long shiftID = unassignedAtom.getId();
			Long shiftKey = Long.valueOf (shiftID);
			// The first time an atom is reached, its shift is taken out of the table and held in
			// updatedShifts; later peaks for that atom use the held copy. A non-averaged shift is
			// removed and replaced by a new averaged one.
			Shift temp = unassignedTable.getShift(shiftID);
			if (null != temp) {
				unassignedTable.removeShift(temp);
				if (temp instanceof AveragePeakShift) {
					updatedShifts.put(shiftKey, (AveragePeakShift)temp);
				} else {
					temp = null;
				}
			} else {	// else temp is null
				temp = (Shift)updatedShifts.get(shiftKey);
			}
			
			if (null == temp) {		// No unassigned shift, make new unassignedShift
				unassignedShift = new AveragePeakShift();
				unassignedShift.setId(shiftID);
				updatedShifts.put(shiftKey, unassignedShift);
				
			} else {				// Use existing unassignedShift
				unassignedShift = (AveragePeakShift)temp;
			}

			
			
			
			// Peaks already present under the same key are not added twice.
			if (null != key && ! unassignedShift.containsKey(key)) {
				unassignedShift.put (axisPeakPick);
			}
			
			
			
			Moiety updated = study.getMoiety (unassignedAtom);
			if (null != updated && ! moietyIDChanged.contains(updated.getId())) {
				moietyIDChanged.add(Long.valueOf(updated.getId()));
			}
			
		}
		
		// Every shift held out of the table is added back once all its peaks are in place.
		Iterator<AveragePeakShift> shiftsIter = updatedShifts.values().iterator();
		while (shiftsIter.hasNext()) {
			unassignedTable.addShift (shiftsIter.next());
		}
		
	}
	
	
	/**
	 * Reverse of copyAxisPeak: for each axis peak of the assigned shift, it finds the spin-system
	 * atom the peak was copied to and removes that atom's whole shift from the unassigned table.
	 * Changed residues and moieties are recorded as in copyAxisPeak.
	 */
	public void removeAxisPeakPick (final AveragePeakShift assignedShift, 
			final String baseAtomName, final ArrayList<Integer> resIDChanged, final ArrayList<Long> moietyIDChanged) {
		if (null == assignedShift || null == baseAtomName || null == unassignedTable) return;
		Study study = unassignedTable.getStudy();
		int assignedResID = Integer.MIN_VALUE;
		Atom assignedAtom = study.getAtom(assignedShift.getId());
		Moiety assignedMoiety = study.getMoiety (assignedAtom);
		String assignedName = assignedAtom.getName();
		
		if (null != assignedMoiety && assignedMoiety instanceof Residue) {
			assignedResID = ((Residue)assignedMoiety).getResID();
		} else if (null == assignedMoiety) {
			System.out.println("BackboneAssignMap.removeAxisPeakPick");
			System.out.println("   baseAtomName:   " + baseAtomName);
			System.out.println("   assignedShift:  " + assignedShift.toString());
			System.out.println("   assignedMoiety: " + 
					(null == assignedMoiety? "Null" : "" + assignedMoiety.getId()) );
			System.out.println("   assignedAtom:   " + 
					study.atomName(assignedAtom) );
			System.out.println();
			throw new NullPointerException("assignedMoiety is null");
		}
		
		
		
		boolean usePeakPick = Integer.MIN_VALUE != assignedResID;
		
		if (! resIDChanged.contains(assignedResID)) resIDChanged.add( Integer.valueOf(assignedResID));
		
		
		
		
		AveragePeakShift unassignedShift = null;
		final Iterator<AxisPeakPick> iter = assignedShift.iterator();
		while (iter.hasNext()) {
			Atom unassignedAtom = null;
			AxisPeakPick axisPeakPick = iter.next();
			
			
			if (! usePeakPick) {
				unassignedAtom = assignedAtom;
				
			} else {
				// The base atom is read from the baseAtomName column of a single-row assignment
				// table; peaks without one are skipped.
				PeakPick peakPick = axisPeakPick.getPeakPick();
				if (null == peakPick) continue;
				Table assign = peakPick.getAssignment();
				if (null == assign || 1 != assign.size()) continue;
				Row row = assign.getFirstRow();
				if (null == row || ! row.containsColumn(baseAtomName)) continue;
				Atom baseAtom = (Atom)row.get(baseAtomName);
				if (null == baseAtom) continue;
				
				int baseResID = Integer.MIN_VALUE;
				Moiety moiety = study.getMoiety(baseAtom);
				if (null == moiety || ! (moiety instanceof Residue) ) {
					if (null != moiety) {
						unassignedAtom = assignedAtom;
					}
				} else {		// moiety is a Residue
					baseResID = ((Residue)moiety).getResID();
					long baseMoietyID = getMoietyID(baseResID);
					
					
					
					if (Integer.MIN_VALUE == baseMoietyID) {
						
						
						unassignedAtom = assignedAtom;
					} else {
						moiety = getMoiety(baseResID);
						
						
						
						int resOffset[];
						// Same offset rule as copyAxisPeak, except that a same-residue peak always
						// uses a null offset.
						if (baseResID == assignedResID) {
							
							resOffset = null;
							if (! resIDChanged.contains(assignedResID + 1)) {
								resIDChanged.add( Integer.valueOf(assignedResID + 1) );
							}
						} else {
							resOffset = new int[1];
							resOffset[0] = assignedResID - baseResID;
							if (! resIDChanged.contains(baseResID)) {
								resIDChanged.add( Integer.valueOf(baseResID));
								
							}
						}
						
						
							
							// Unlike copyAxisPeak, a missing moiety or atom means nothing is
							// removed for this peak.
							if (null == moiety) continue;
						
						
						
						unassignedAtom = moiety.getSpecificAtom (assignedName, resOffset);
						if (null == unassignedAtom) continue;
						
						
					}	// end else baseMoietyID defined
					
				}
			}
			
			if (null == unassignedAtom) continue;
			
			
			long shiftID = unassignedAtom.getId();
			Long shiftKey = Long.valueOf (shiftID);
			Shift temp = unassignedTable.getShift(shiftID);
			if (null != temp) {
				unassignedTable.removeShift(temp);
			}
			
			
			
			Moiety updated = study.getMoiety (unassignedAtom);
			if (null != updated && ! moietyIDChanged.contains(updated.getId())) {
				moietyIDChanged.add(Long.valueOf(updated.getId()));
			}
			
		}
		
		
	}
	
	
	
	/**
	 * Rebuild the unassigned table from the axis peaks of the assigned table
	 */
	public void initUnassignedTable () {
		// Rebuilds the unassigned table from nothing by copying the axis peaks of every averaged
		// shift in the assigned table, with "N" as base atom. It then refreshes confidence and
		// residue types only for what changed.
		if (null == unassignedTable || null == assignedTable) return;
		
		DataServer unassignedServer = unassignedTable.getShifts();
		if (null == unassignedServer) return;
		unassignedServer.clear ();
			
		// Bulk edit is held on for the whole rebuild and switched off at the end.
		unassignedServer.setBulkEdit( true );
		
		DataServer assignedServer = assignedTable.getShifts();
		if (null == assignedServer) return;
		
		final ArrayList<Integer> resIDChanged = new ArrayList<Integer>();
		final ArrayList<Long> moietyIDChanged = new ArrayList<Long>();
		int assignedNum = assignedServer.size();
		
		
		Shift assignedShift;
		Iterator<?> iter = assignedServer.iterator();
		while (iter.hasNext()) {
			assignedShift = (Shift)iter.next();
			if (null == assignedShift || ! (assignedShift instanceof AveragePeakShift)) continue;
			copyAxisPeak((AveragePeakShift)assignedShift, "N", resIDChanged, moietyIDChanged);
		}
		
		
		// Confidence is refreshed only when some atom is configured for the previous or next
		// moiety.
		if (curAtomsForPrev.size() + curAtomsForNext.size() > 0) {
			Iterator<Integer> iterator = resIDChanged.iterator();
			while (iterator.hasNext()) {
				int resID = iterator.next();
				updateConfidence (resID) ;
			}
		}
		// All residue types are cleared, but only moieties touched by the copy are recomputed.
		if (null != assignMonomers && null != study) {
			clearResTypes();
			Iterator<Long> iterator = moietyIDChanged.iterator();
			while (iterator.hasNext()) {
				long moietyID = iterator.next();
				updateResTypes (moietyID);
			}
		}
		
		unassignedServer.setBulkEdit( false );
		
	}
	
	
	
	
	/**
	 * Create the BAM shift table and listen for changes to the assigned shifts
	 */
	public void newBamShiftServerListener () {
		
		
		
		// For a table list, the first sub-table with both a peak listener and a study becomes the
		// assigned table; otherwise the list itself is kept.
		if (null != assignedTable && assignedTable instanceof ShiftTableList) {
			
			
			ShiftTableList tableList = (ShiftTableList)assignedTable;
			assignedTable = null;
			int sz = tableList.tablesSize();
			for (int i = 0; null == assignedTable && i < sz; ++ i) {
				ShiftTable testTable = tableList.getTables(i);
				if (null != testTable.getPeakListener() && null != testTable.getStudy()) {
					
					setAssignedTable(testTable);
				}
			}
			
			if (null == assignedTable) {
				setAssignedTable(tableList);
			}
		}
		
		if (null != assignedTable && null != toMoietyID) {
			
				
			// A new data server backed by a DataTapTreeMap for both put and get holds the BAM
			// shift table's shifts.
			DataServer bamAssignServer = new DataServer();
			bamAssignServer.setName( "BAM-Shifts-DataServer" );
			DataTapTreeMap bamAssignList = new DataTapTreeMap();
			bamAssignServer.addTapsForPut( bamAssignList );
			bamAssignServer.addTapsForGet( bamAssignList );
			
			
			ShiftTable bamShiftTable = new ShiftTable();
			bamShiftTable.setSegmentID( assignedTable.getSegmentID() );
			bamShiftTable.setStudy( assignedTable.getStudy() );
			bamShiftTable.setName ("BAM-"+ assignedTable.getName());
			bamShiftTable.setShifts( bamAssignServer );
			// Registered on the assigned shift server, so property changes there reach this map
			// through BamShiftServerListener.
			BamShiftServerListener bamShiftServerListener = new BamShiftServerListener();
			bamShiftServerListener.setBackboneAssignMap( this );
			DataServer assignedShifts = assignedTable.getShifts();
			if (null != assignedShifts) {
				assignedShifts.addPropertyChangeListener( bamShiftServerListener );
			}
			
			
			// Order matters: the BAM table must be the unassigned table before initUnassignedTable
			// fills it, and the wrapped shifts are built from the filled table.
			setUnassignedTable(bamShiftTable);
			
			
			initUnassignedTable();
			
			
			initAtomShiftMap(bamShiftTable);
		}
	}

	
	/**
	 * Read from XML File of create as default for combination of path & fileName.
	 * 
	 * @param path parent path for file
	 * @param fileName name of file for xml
	 * 
	 * @return new or Default populated BackboneAssignMap
	 */
	public static BackboneAssignMap createBackboneAssignMap(final String path, final String fileName) {
		// No table is attached, so no consistency check is run.
		return createBackboneAssignMap(path, fileName, (ShiftTable) null);
	}
	
	
	/**
	 * Read from XML File of create as default for combination of path & fileName.
	 * Consistency check of created BAM with Assigned Table and potentially print details.
	 * 
	 * @param path parent path for file
	 * @param fileName name of file for xml
	 * @param origTable if origTable is not null then check that the BAM is consistent
	 * 
	 * @return new or Default populated BackboneAssignMap
	 */
	public static BackboneAssignMap createBackboneAssignMap(final String path, final String fileName, final ShiftTable origTable) {
		
		
		BackboneAssignMap bam = null;
		
		File testFile = null;
		String text = null;
		String title = null;
		
		
		if (null != path) {
			testFile = new File (path, fileName);
		} else {
			testFile = new File (fileName);
		}
		
		if (null == testFile) {
			text = "<html>Warning Backbone Assign Map file is not set." +
					"<br>Disabling Backbone Assign Map.<br></html>";
			title = "Backbone Assign Map file not set";
			AGuiBox.warningPanel(text, title, null);
			return null;
		}
		
		
		// A directory that cannot be written shows a warning and disables the map by returning
		// null.
		File parentFile = testFile.getAbsoluteFile().getParentFile();
		if (null == parentFile || ! parentFile.canWrite()) {
			String dirName = (null == parentFile ? "Null" : parentFile.getName() );
			
			text = "<html>Unable to write to Backbone Assign Map to directory:<br>&nbsp;&nbsp;&nbsp;" + 
					dirName + 
					"<br>Disabling Backbone Assign Map.<br></html>";
			title = "Directory not writable for Backbone Assign Map";
			AGuiBox.warningPanel(text, title, null);
			return null;
		}
		
		
		// A missing file asks the user; Cancel returns null, and OK writes a default map with
		// preceding-residue tolerances of 0.4 for carbon, 0.04 for hydrogen and 0.4 for the
		// following N.
		if (! testFile.exists()) {
			text = "<html>File for Backbone Assign Map does not exist:<br>&nbsp;&nbsp;&nbsp;" + 
					testFile.getName() + 
					"<br><br>Click OK to create default Backbone Assign Map." +
					"<br>Click Cancel to Disable Backbone Assign Map.<br></html>";
			title = "File not Found for Backbone Assign Map";
			
			
			if (! AGuiBox.questionReturnsOK(text, title, null)) return null;
			
			
			
			bam = new BackboneAssignMap();
			
			
			String atoms[] = new String[] {"C:-1", "CA:-1", "CB:-1", "N:+1"};
			for (String atom : atoms) { bam.putMaxError(atom, Double.valueOf(0.4)); }
			atoms = new String[] {"HA:-1", "HB:-1"};
			for (String atom : atoms) { bam.putMaxError(atom, Double.valueOf(0.04)); }
			
			
			
			
			
			
			
			bam.setFile(testFile);
			EntityViaPy.persistToXML(path, fileName, "Backbone Assign Map", bam);
		}
		
		
		
		
		
		
		
		boolean doPrintResults = false;
		
		
		
		
		// Always read back from XML, so a default map just written goes through the same converter
		// as an existing file.
		bam = (BackboneAssignMap)EntityViaPy.createFromXML(path, fileName, "Backbone Assign Map");
		bam.setFile (new File (path, fileName));
		// With a table given, the steps run in order: table, back reference, study (which
		// recomputes segment and residue types), BAM table construction and finally the
		// consistency check. Details print only when the check fails.
		if (null != origTable) {
			bam.setAssignedTable(origTable);
			origTable.setBackboneAssignMap(bam);
			bam.setStudy(origTable.getStudy());
			bam.newBamShiftServerListener();
			
			
			
			StringBuilder details = new StringBuilder();
			details.append("#***************************************************\n");
			details.append("#  BackboneAssignMap consistency Check\n");
			details.append("#    Input Data:\n");
			details.append("#       BAM File: " + path + "/" + fileName + "\n");
			details.append("#       Assigned Table Name: " + origTable.getName() + "\n");
			details.append("#\n");
			
			if (! bam.isBAMConsistent(details)) doPrintResults = true;
			
			if (doPrintResults) {
				System.out.println(details.toString());
			}
		}
		
		return bam;
	}

	
	
	/** residueAssigned(event):
	 *
	 *    event - the BackboneAssignEvent
	 */
	@Override
	public void residueAssigned (final BackboneAssignEvent event)
	{
		// Updates the map, then recomputes confidence for the residue and both neighbours before
		// notifying listeners.
		if (null == event) return;
		int resID = event.getResID();
		mapAssignResID (resID, event.getMoietyID(), event.isWriteBAMFile());
		updateConfidence (resID - 1) ;
		updateConfidence (resID) ;
		updateConfidence (resID + 1) ;
		fireResidueAssigned (event);
	}
	
	
	/** residueUnassigned(event):
	 *
	 *    event - the BackboneAssignEvent
	 */
	@Override
	public void residueUnassigned( final BackboneAssignEvent event )
	{
		// Removes the pair and recomputes confidence for the residue and both neighbours before
		// notifying listeners.
		if (null == event) return;
		int resID = event.getResID();
		mapUnassignResID (resID, event.isWriteBAMFile());
		updateConfidence (resID - 1) ;
		updateConfidence (resID) ;
		updateConfidence (resID + 1) ;
		fireResidueUnassigned (event);
	}
	
	
	/** residueReassigned(event):
	 *
	 *    event - the BackboneAssignEvent
	 */
	@Override
	public void residueReassigned( final BackboneAssignEvent event )
	{
		if (null == event) return;
		// Moves the source residue's moiety to the target residue and stores that moiety id on the
		// event for listeners. If the source is unmapped, the id is the sentinel and
		// mapAssignResID ignores it.
		long moietyID = getMoietyID (event.getSourceResID());
		event.setMoietyID( moietyID );
		// The source is unmapped without a file write; the following map call writes once if
		// asked.
		mapUnassignResID (event.getSourceResID(), false);
		mapAssignResID (event.getResID(), moietyID, event.isWriteBAMFile());
		// Only the target residue's confidence is recomputed.
		updateConfidence (Integer.valueOf(event.getResID()));
		fireResidueReassigned (event);
	}

	
	
	
	/** addBackboneAssignListener(listener):
	 *
	 *    listener - the BackboneAssignListener to add
	 */
	public void addBackboneAssignListener (final BackboneAssignListener listener)
	{
		listeners.add( listener );
	}
	
	
	/** removeBackboneAssignListener(listener):
	 *
	 *    listener - the BackboneAssignListener to remove
	 */
	public void removeBackboneAssignListener (final BackboneAssignListener listener)
	{
		listeners.remove( listener );
	}
	
	
	/** fireResidueAssigned(event):
	 *
	 *    event - the BackboneAssignEvent
	 */
	public void fireResidueAssigned(final BackboneAssignEvent event)
	{
		// Listeners are called in the order they were added.
		if (0 == listeners.size() || null == event) return;
		
		Iterator<?> iter = listeners.iterator();
		while (iter.hasNext()) {
			BackboneAssignListener listener = (BackboneAssignListener)iter.next();
			listener.residueAssigned(event);
		}
		
	}
	
	
	/** fireResidueUnassigned(event):
	 *
	 *    event - the BackboneAssignEvent
	 */
	public void fireResidueUnassigned(final BackboneAssignEvent event)
	{
		if (0 == listeners.size() || null == event) return;
		
		Iterator<?> iter = listeners.iterator();
		while (iter.hasNext()) {
			BackboneAssignListener listener = (BackboneAssignListener)iter.next();
			listener.residueUnassigned(event);
		}
		
	}
	
	
	/** fireResidueReassigned(event):
	 *
	 *    event - the BackboneAssignEvent
	 */
	public void fireResidueReassigned(final BackboneAssignEvent event)
	{
		if (0 == listeners.size() || null == event) return;
		
		Iterator<?> iter = listeners.iterator();
		while (iter.hasNext()) {
			BackboneAssignListener listener = (BackboneAssignListener)iter.next();
			listener.residueReassigned(event);
		}
		
	}
	
	
	
	
	
	/**
	 * XStream converter that stores the tolerances and the residue-to-moiety pairs; the range and
	 * the atom lists are not stored.
	 */
	public static class XMLConverter implements Converter {

		public boolean canConvert (@SuppressWarnings("rawtypes") final Class testClass) {
			// Matches this exact class only, not subclasses.
			return BackboneAssignMap.class == testClass;
		}

		
		protected void marshalAssignMapEntry (final Integer resID, 
				final Long moietyID,
				final HierarchicalStreamWriter writer) {
			// Residues without a mapped moiety produce no entry, which lets marshal walk the full
			// range.
			if (null == resID || null == moietyID) return;
			
			writer.startNode("entry");
			writer.addAttribute( "resID", resID.toString() );
			writer.addAttribute( "moietyID", moietyID.toString() );
			writer.endNode();
		}
		
		
		
		public void marshal (final Object obj, 
				final HierarchicalStreamWriter writer, 
				final MarshallingContext context) {
			BackboneAssignMap bam = (BackboneAssignMap)obj;
			
			// The range attributes are written only when a residue has been mapped; unmarshal does
			// not read them back, and the range is rebuilt from the entries.
			if (bam.getMinResID() != Integer.MAX_VALUE) {
				writer.addAttribute( "minResID", 
						Integer.toString (bam.getMinResID()) );
			}
			
			if (bam.getMaxResID() != Integer.MIN_VALUE) {
				writer.addAttribute( "maxResID", 
						Integer.toString (bam.getMaxResID()) );
			}

			Map aMap = bam.getMaxError();
			if (aMap.size() > 0) {
				writer.startNode( "maxError" );
				context.convertAnother( aMap, EntityViaPy.mapSKeyConverter );
				writer.endNode();
			}

			Map<Integer, Long> resIDMap = bam.getAssignMap();
			if (resIDMap.size() > 0) {
				writer.startNode( "assignMap" );
				int minResID = bam.getMinResID();
				int maxResID = bam.getMaxResID();
				// With a range of two or more residues, entries are written in residue order and
				// gaps are skipped. For example, min 5 and max 8 with 5 and 7 mapped gives entries
				// 5 and 7. With a single residue, the key set is used.
				if (minResID < maxResID) {
					for (int res = minResID; res <= maxResID; ++ res) {
						Integer resID = Integer.valueOf(res);
						marshalAssignMapEntry(resID, resIDMap.get(resID), writer);
						
					}
				} else {
					for (Integer resID : resIDMap.keySet()) {
						marshalAssignMapEntry(resID, resIDMap.get(resID), writer);
						
					}
				}
				writer.endNode();
			}
			
		}

		
		
		protected void unmarshalAssignMapEntry (final BackboneAssignMap bam,
				final HierarchicalStreamReader reader) {
			if (null == bam || null == reader) return;
			
			// Reads one child entry; an unparsable or missing attribute leaves its value null and
			// the entry is ignored.
			reader.moveDown();
			
			Integer resID = null;
			String buff = reader.getAttribute( "resID" );
			if (null != buff) {
				try {
					resID = Integer.valueOf(buff);
				} catch (NumberFormatException e) {
					resID = null;
				}
			}
			
			Long moietyID = null;
			buff = reader.getAttribute( "moietyID" );
			if (null != buff) {
				try {
					moietyID = Long.valueOf(buff);
				} catch (NumberFormatException e) {
					moietyID = null;
				}
			}
			
			// Loaded with writeBAMFile false so that reading the file never rewrites it.
			if (null != resID && null != moietyID) {
				
				bam.mapAssignResID (resID.intValue(), moietyID.longValue(), false);
			}
			
			reader.moveUp();

		}
		
		
		
		public Object unmarshal (final HierarchicalStreamReader reader, 
				final UnmarshallingContext context) {
			BackboneAssignMap bam = null;
			
			
			// Unknown child nodes are skipped; the stored tolerance values must be Double.
			bam = new BackboneAssignMap();
			
			while (reader.hasMoreChildren()) {
				
				
				reader.moveDown();
				
				String xmlNodeName = reader.getNodeName();
				if (xmlNodeName.equals("maxError")) {
					HashMap map = (HashMap)context.convertAnother( bam, HashMap.class, EntityViaPy.mapSKeyConverter );
					Set<String> keys = map.keySet();
					Iterator<String> iter = keys.iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						Object ovalue = map.get(key);
						double value = ((Double)ovalue).doubleValue();
						bam.putMaxError(key, Double.valueOf(value));
					}
				} else if (xmlNodeName.equals("assignMap")) {
					// Each child of assignMap is one entry node, consumed by
					// unmarshalAssignMapEntry's own moveDown and moveUp.
					while (reader.hasMoreChildren()) {
						unmarshalAssignMapEntry( bam, reader );
					}
				}
				
				
				reader.moveUp();
			}
			
			return bam;
		}
		
	}



	
}
