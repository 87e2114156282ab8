/*
 * Keeps a one-to-one map between residue numbers (resID) and moiety IDs and saves it as an XML
 * file that records the study's path and name. It moves chemical shifts between an assigned shift
 * table and a derived "BAM" shift table as residues are assigned or unassigned.
 * createBackboneAssignMap loads or creates the file, checks it against the current study and the
 * assigned table, and then newBamShiftServerListener builds the derived table by copying the
 * assigned table's axis peaks onto moiety atoms. assignResID and unassignResID move the shifts and
 * then go through the listener callbacks, which update both maps, recolour confidence, rewrite the
 * file and notify registered listeners. Cached residue-type guesses, atom-name lists and per-atom
 * tolerances support the display, and the nested XMLConverter reads and writes the map for
 * XStream.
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
import gov.nih.dgarrett.jecand.data.UniqueIDSupport;
import gov.nih.dgarrett.jecand.event.BackboneAssignEvent;
import gov.nih.dgarrett.jecand.event.BackboneAssignListener;
import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.molecule.WithStudy;
import gov.nih.dgarrett.jecand.reference.IdentityWrapConvert;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.nmr.graphics.dialog.BAMFileChooser;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Implements BackboneAssignListener so its own assign and unassign methods can pass events through
 * the same callbacks that outside listeners receive. The listeners registered here are notified
 * only after the map has changed.
 */
public class BackboneAssignMap implements BackboneAssignListener{

	/**
	 * When null, map changes stay in memory and no write is made.
	 */
	protected File file = null;
	/**
	 * Held in canonical form by setStudyFilePath, so it can be compared as a string with
	 * canonicalPath of the current study path.
	 */
	protected String studyFilePath = null;
	protected String studyFileName = null;
	/**
	 * Holds shifts on residue atoms; assignResID moves a moiety's shifts onto a residue here.
	 * Setting it recomputes segment.
	 */
	protected ShiftTable assignedTable = null;
	/**
	 * Derived table built by newBamShiftServerListener, whose shifts sit on moiety atoms. It is
	 * also the source of the CA/CB values used for residue-type guesses.
	 */
	protected ShiftTable unassignedTable = null;
	/**
	 * Recomputed by getSegment whenever the study or a table changes; getResidue and assignResID
	 * read it without looking it up again.
	 */
	protected Segment segment = null;
	
	/**
	 * Atom names, optionally with ':offset', that nameInNextMoiety will translate; any other name
	 * gives null there.
	 */
	protected List<String> curAtomsForNext = new ArrayList<String>();
	/**
	 * Atom names that nameInPrevMoiety will translate; any other name gives null there.
	 */
	protected List<String> curAtomsForPrev = new ArrayList<String>();
	protected List<String> atomsOnBAMTable = new ArrayList<String>();
	/**
	 * Keys are plain names such as 'CA' and offset names such as 'CA:-1', both filled by
	 * initAtomShiftMap from the maxErrorMap keys.
	 */
	protected HashMap<String,WrappedShifts> atomShiftMap = new HashMap<String,WrappedShifts>(6);

	/**
	 * minResID and maxResID start inverted (MAX above MIN), so the first mapAssignResID sets both.
	 * They only widen until mapClear resets them, and printTable and the XML writer treat min
	 * greater than max as an empty map.
	 */
	protected int minResID = Integer.MAX_VALUE;
	protected int maxResID = Integer.MIN_VALUE;
	/**
	 * toResID and toMoietyID are inverses: mapAssignResID and mapUnassignResID keep each resID
	 * paired with at most one moietyID and each moietyID with at most one resID.
	 */
	protected HashMap<Long,Integer> toResID = new HashMap<Long,Integer>(200);
	protected HashMap<Integer,Long> toMoietyID = new HashMap<Integer,Long>(200);
	/**
	 * Keys may only be Long or Integer. Long.valueOf(5) does not equal Integer.valueOf(5), so the
	 * same number stored under the two types makes two separate keys.
	 */
	protected HashMap<Number,ActionChain> undoActions = new HashMap<Number,ActionChain>(200);
	/**
	 * Colour per resID from updateConfidence; a resID with no entry reads as black.
	 */
	protected HashMap<Integer,Color> assignConfidence = new HashMap<Integer,Color>(200);
	/**
	 * Gets its back reference in the constructor and the study in setStudy.
	 */
	protected SequentalBackboneAssignCPS assignCPS = new SequentalBackboneAssignCPS();
	protected AssignMonomerByShift assignMonomers = null;
	/**
	 * prevResTypes and curResTypes map a moietyID to the monomer types that fit its offset -1
	 * CA/CB shifts and its own CA/CB shifts. Only non-empty lists are stored.
	 */
	protected HashMap<Long,List<Monomer>> prevResTypes = new HashMap<Long,List<Monomer>>(200);
	protected HashMap<Long,List<Monomer>> curResTypes = new HashMap<Long,List<Monomer>>(200);
	/**
	 * Matching tolerance in ppm, keyed by offset name. A newly created file defaults to 0.40 for
	 * the heavy atoms and 0.04 for HA/HB.
	 */
	protected HashMap<String,Double> maxErrorMap = new HashMap<String,Double>(4);
	
	protected Study study = null;
	

	/**
	 * The checkConsistency result codes are distinct bits, so one result can be their sum. For
	 * example, 2 + 8 = 10 means a residue is missing from the BAM table and a moietyID is shared.
	 * BAM_OK is zero and UNABLE_TO_RUN is returned alone.
	 */
	public static int BAM_OK = 0;
	public static int UNABLE_TO_RUN = 1;
	public static int RESID_NOT_IN_BAM = 2;
	public static int BAM_SSID_ENTRY_NOT_ASSIGNED = 4;
	public static int BAM_SSID_ENTRY_IS_UNASSIGNED = 8;
	
	/**
	 * Called in registration order by the fire methods. Duplicates are not filtered, so a listener
	 * added twice is called twice.
	 */
	protected ArrayList<BackboneAssignListener> listeners = new ArrayList<BackboneAssignListener>();
	



	public BackboneAssignMap () {
		// assignCPS is given this back reference before any confidence colour can be computed.
		assignCPS.setBackboneAssignMap(this);
	}

	/**
	* returns true if atom name is shown on BAM table
	*/
	public boolean isAtomNameObserved (String atomName) {
		return atomsOnBAMTable.contains(atomName);
	}

	/**
	* returns offset name string as seen from previous moiety; null if not applicable
	*/
	public String nameInPrevMoiety (String atomName) {
		// Only names registered with addCurAtomsForPrev are translated; a null or unlisted name
		// gives null.
		if ((null == atomName) || ! curAtomsForPrev.contains(atomName)) return null;
		int resOffset = 0;
		// 'CA:-1' splits into 'CA' and '-1'; a name with no colon has offset 0.
		String[] colonSplit = atomName.split(":");
		if ((null == colonSplit[0]) || (0 == colonSplit[0].length())) return null;
		String baseName = colonSplit[0];
		if (colonSplit.length == 1) {
			resOffset = 0;
		} else {
			// A multi-offset name such as 'CA:-1|-2' cannot be moved by one residue and gives
			// null.
			String[] offsetNames = colonSplit[1].split("\\|");
			if (offsetNames.length > 1) return null;
			// parseInt throws NumberFormatException on a non-numeric offset. It accepts a leading
			// '+', so 'N:+1' parses to 1.
			resOffset = Integer.parseInt(colonSplit[1]);
		}
		// Seen from the previous residue, every offset grows by one: 'CA:-1' becomes 'CA' and 'N'
		// becomes 'N:1'.
		resOffset += 1;
		if (0 == resOffset) {
			return baseName;
		} else {
			// A positive result is written without a '+' sign, for example 'N:1'; a negative one
			// keeps its sign, as in 'CA:-2'.
			return String.format("%s:%1d",baseName,resOffset);
		}
	}
	/**
	* returns offset name string as seen from next moiety; null if not applicable
	*/
	public String nameInNextMoiety (String atomName) {
		// Only names registered with addCurAtomsForNext are translated; the parsing matches
		// nameInPrevMoiety.
		if ((null == atomName) || ! curAtomsForNext.contains(atomName)) return null;
		int resOffset = 0;
		String[] colonSplit = atomName.split(":");
		if ((null == colonSplit[0]) || (0 == colonSplit[0].length())) return null;
		String baseName = colonSplit[0];
		if (colonSplit.length == 1) {
			resOffset = 0;
		} else {
			String[] offsetNames = colonSplit[1].split("\\|");
			if (offsetNames.length > 1) return null;
			resOffset = Integer.parseInt(colonSplit[1]);
		}
		// Seen from the next residue, every offset shrinks by one: 'N:+1' becomes 'N' and 'CA'
		// becomes 'CA:-1'.
		resOffset -= 1;
		if (0 == resOffset) {
			return baseName;
		} else {
			return String.format("%s:%1d",baseName,resOffset);
		}
	}
	
	/**
	 * Prints to standard output each shift, first from the assigned table and then from the
	 * derived table, whose residue matches resID or whose moiety matches moietyID. It returns
	 * silently unless the study, the segment and both tables are set.
	 */
	public void printShifts (int resID, long moietyID) {
		if ((null == study) || (null == segment)) return;
		if ((null == assignedTable) || (null == unassignedTable)) return;
		Residue residue = null;
		// Used only for the header line; the variable is reused for each shift below.
		residue = getResidue(resID);
		System.out.printf("# Shift Table for: %s (#%d) %n",study.residueName(residue),moietyID);
		System.out.println("    Table   ResName  Moiety     AtomName(  Id )      PPM  ");
		String tableName = "Assgnd";
		DataServer assignedServer = assignedTable.getShifts();
		for (Iterator<Shift> iter = assignedServer.iterator(); iter.hasNext(); ) {
			Shift shift = iter.next();
			Atom atom = study.getAtom(shift.getId());
			StringBuilder atomName = new StringBuilder(atom.getName());
			// Offsets are appended only when the first one is nonzero, joined with '|'. A 'CA'
			// atom with offsets {-1} prints as 'CA:-1', and with {0} prints as plain 'CA'.
			if (atom instanceof UnassignedAtom) {
				int[] resOffset = ((UnassignedAtom) atom).getResOffset();
				if ((null != resOffset) && (resOffset.length > 0) && (resOffset[0] != 0)) {
					atomName.append(":");
					for (int i=0; i<resOffset.length; i++) {
						atomName.append(resOffset[i]);
						if (i+1 < resOffset.length) atomName.append("|");
					}
				}
			}
			Moiety moiety = (study.getMoiety(atom));
			// For an atom on a residue, the printed moiety is the one the map pairs with that
			// residue. For an atom on a moiety, the printed residue is the one that moiety is
			// paired with, or Null if it is unpaired.
			if (moiety instanceof Residue) {
				residue = (Residue) moiety;
				moiety = getMoiety(residue.getResID());
			} else {
				residue = (null != moiety) ? getResidue(moiety.getId()) : null;
			}
			String moietyName;
			if (null != moiety) {
				moietyName = "#"+moiety.getId();
			} else {
				moietyName = "Null";
			}
			String residueName;
			if (null != residue) {
				residueName = study.residueName(residue);
			} else {
				residueName = "Null";
			}
			// && binds tighter than ||, so a shift is printed when either its residue matches
			// resID or its moiety matches moietyID.
			if ((null != residue) && (residue.getResID() == resID) || 
				(null != moiety) && (moiety.getId() == moietyID)) {
				System.out.printf("   %-7s  %5s    %-8s %10s(%5d)  %11.6f %n",
					tableName,residueName,moietyName,atomName.toString(),shift.getId(),shift.getPpm());
				// An averaged shift also lists the IDs of the peak picks it was averaged from.
				if (shift instanceof AveragePeakShift) {
					AveragePeakShift averagePeakShift = (AveragePeakShift) shift;
					System.out.print("      PkIds: ");
					for ( Iterator<AxisPeakPick> pkIter = averagePeakShift.iterator(); pkIter.hasNext(); ) {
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
		// The derived table is printed the same way, under a different label and with different
		// column widths.
		tableName = "UnAssgn";
		DataServer unassignedServer = unassignedTable.getShifts();
		for (Iterator<Shift> iter = unassignedServer.iterator(); iter.hasNext(); ) {
			Shift shift = iter.next();
			Atom atom = study.getAtom(shift.getId());
			StringBuilder atomName = new StringBuilder(atom.getName());
			if (atom instanceof UnassignedAtom) {
				int[] resOffset = ((UnassignedAtom) atom).getResOffset();
				if ((null != resOffset) && (resOffset.length > 0) && (resOffset[0] != 0)) {
					atomName.append(":");
					for (int i=0; i<resOffset.length; i++) {
						atomName.append(resOffset[i]);
						if (i+1 < resOffset.length) atomName.append("|");
					}
				}
			}
			Moiety moiety = (study.getMoiety(atom));
			if (moiety instanceof Residue) {
				residue = (Residue) moiety;
				moiety = getMoiety(residue.getResID());
			} else {
				residue = (null != moiety) ? getResidue(moiety.getId()) : null;
			}
			String moietyName;
			if (null != moiety) {
				moietyName = "#"+moiety.getId();
			} else {
				moietyName = "Null";
			}
			String residueName;
			if (null != residue) {
				residueName = study.residueName(residue);
			} else {
				residueName = "Null";
			}
			if ((null != residue) && (residue.getResID() == resID) || 
				(null != moiety) && (moiety.getId() == moietyID)) {
				System.out.printf("   %-7s  %5s   %-10s  %8s(%5d)  %11.6f %n",
					tableName,residueName,moietyName,atomName.toString(),shift.getId(),shift.getPpm());
				if (shift instanceof AveragePeakShift) {
					AveragePeakShift averagePeakShift = (AveragePeakShift) shift;
					System.out.print("      PkIds: ");
					for ( Iterator<AxisPeakPick> pkIter = averagePeakShift.iterator(); pkIter.hasNext(); ) {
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
	 * Dumps the tolerances, the atom-shift map sizes and the resID-to-moietyID pairs. The pairs
	 * come out in ascending resID order because the loop walks minResID..maxResID and skips gaps.
	 */
	public void printTable () {
		String fileName;
		if (null != file) {
			fileName = file.getName();
		} else {
			fileName = "Not-Set";
		}
		System.out.println("# Backbone Assignment Map for : " + fileName);
		System.out.println();
		System.out.println("# AtomName    maxError ");
		for (Iterator<String> iter = maxErrorMap.keySet().iterator(); iter.hasNext(); ) {
			String name = iter.next();
			System.out.printf("  %-10s  %5.4f\n",name,maxErrorMap.get(name));
		}
		System.out.println();
		System.out.println("# AtomName    wrappedShifts.size ");
		for (Iterator<String> iter = atomShiftMap.keySet().iterator(); iter.hasNext(); ) {
			String name = iter.next();
			WrappedShifts wrappedShifts = atomShiftMap.get(name);
			if (null != wrappedShifts) {
				System.out.printf("  %-10s      %5d\n",name,wrappedShifts.size());
			} else {
				System.out.printf("  %-10s      %5s\n",name,"Null");
			}
		}
		System.out.println();
		// For an empty map min is still above max, so the pair section is left out.
		if (this.minResID > this.maxResID) return;
		System.out.println("# resID    moietyID ");
		for (int resID=this.minResID; resID<=this.maxResID; resID++) {
			Integer anInt = resID;
			if (this.toMoietyID.containsKey(anInt)) {
				System.out.printf("   %4d   %6d\n",resID,this.toMoietyID.get(anInt).intValue());
			}
		}
		System.out.println();
	}


	
	/**
	 * Adds a map entry for each residue of the segment that has both N and HN shifts at offset 0
	 * in the assigned table but no moietyID yet. Each one gets a fresh ID above UniqueIDSupport's
	 * current maximum. No file is written here.
	 */
	protected void createMissingMoietyIDEntries () {
		if (null == study) return;
		if (null == segment) return;
		if (null == assignedTable) return;
		HashMap<Integer,Boolean> nFound = new HashMap<Integer,Boolean>(256);
		HashMap<Integer,Boolean> hnFound = new HashMap<Integer,Boolean>(256);
		HashMap<Integer,Long> res2SS = new HashMap<Integer,Long>(256);
		DataServer shifts = assignedTable.getShifts();
		// A residue qualifies once both its N and its HN have been seen, in either order. An atom
		// with offsets counts only if it has exactly one offset and that offset is 0.
		for (Iterator<Shift> iter = shifts.iterator(); iter.hasNext(); ) {
			Shift shift = iter.next();
			Atom atom = study.getAtom(shift.getId());
			Moiety moiety = study.getMoiety(atom);
			Long moietyID = moiety.getId();
			if (moiety instanceof Residue) {
				// atom may be unassigned;
				// in that case need to check resOffset value
				int[] resOffset = null;
				if (atom instanceof UnassignedAtom) {
					resOffset = ((UnassignedAtom) atom).getResOffset();
				}
				Residue residue = (Residue) moiety;
				Integer resID = residue.getResID();
				if ("N".equals(atom.getName()) && ((null == resOffset)  ||
					(resOffset.length == 1) && (0 == resOffset[0]))) {
					nFound.put(resID,true);
				}
				if ("HN".equals(atom.getName()) && ((null == resOffset) ||
					((resOffset.length == 1) && (0 == resOffset[0])))) {
					hnFound.put(resID,true);
				}
				if (nFound.containsKey(resID) && hnFound.containsKey(resID)) {
					// The ID recorded here is the residue's own ID, because the moiety is the
					// Residue itself.
					res2SS.put(resID,moietyID);
				}
			}
		}
		// compare Assigned table to BAM table;
		// set entries in BAM table for moietyID entries missing from Assignment Table
		int firstRes = segment.getFirstResID();
		int lastRes  = 1 + segment.getLastResID();
		// Fresh IDs start one above the global maximum, and setMaxID is raised before each one is
		// used. For example, with a maximum of 900, two residues that need IDs get 901 and 902.
		Long moietyID = 1L + UniqueIDSupport.getMaxID();
		for (int res=firstRes; res < lastRes; res++) {
			Integer resID = res;
			Residue residue = segment.get(res);
			Monomer monomer = study.getMonomer(residue);
			monomer.getCharCode();
			// A residue that already has a pair keeps its moietyID.
			if (!toMoietyID.containsKey(resID) && res2SS.containsKey(resID)) {
				UniqueIDSupport.setMaxID(moietyID);
				// Written without a file save per entry; createBackboneAssignMap saves once after
				// this method returns.
				this.mapAssignResID(res,moietyID.longValue(),false);
				moietyID++;
			}
		}
	}



	/**
	* checks for inconsitencies between Assigned Table and BAM Table for moietyID entries
	* including same moietyID in Assigned and BAM Table
	* entry in assigned whose moietyID is not in BAM Table
	*
	*/
	public int checkConsistency (StringBuilder details) {
		// Appends a readable report to details and returns the sum of the flags found. When a
		// prerequisite is missing it returns UNABLE_TO_RUN alone, with the reason appended.
		if ((null == assignedTable)) {
			details.append("Unable to Check Consistency,  assignedTable is null");
			return UNABLE_TO_RUN;
		}
		if (null == study) {
			details.append("Unable to Check Consistency,  study is null");
			return UNABLE_TO_RUN;
		}
		if (null == segment) {
			details.append("Unable to Check Consistency,  segment is null");
			return UNABLE_TO_RUN;
		}
		// Runs the same N/HN scan as createMissingMoietyIDEntries, and also builds the reverse map
		// ss2Res and the set of moietyIDs whose shifts sit on non-residue moieties.
		HashMap<Integer,Boolean> nFound = new HashMap<Integer,Boolean>(256);
		HashMap<Integer,Boolean> hnFound = new HashMap<Integer,Boolean>(256);
		HashMap<Integer,Long> res2SS = new HashMap<Integer,Long>(256);
		HashMap<Long,Integer> ss2Res = new HashMap<Long,Integer>(256);
		HashMap<Long,Boolean> ssUnassigned = new HashMap<Long,Boolean>(256);
		DataServer shifts = assignedTable.getShifts();
		for (Iterator<Shift> iter = shifts.iterator(); iter.hasNext(); ) {
			Shift shift = iter.next();
			Atom atom = study.getAtom(shift.getId());
			Moiety moiety = study.getMoiety(atom);
			Long moietyID = moiety.getId();
			if (moiety instanceof Residue) {
				// atom may be unassigned;
				// in that case need to check resOffset value
				int[] resOffset = null;
				if (atom instanceof UnassignedAtom) {
					resOffset = ((UnassignedAtom) atom).getResOffset();
				}
				Residue residue = (Residue) moiety;
				Integer resID = residue.getResID();
				if ("N".equals(atom.getName()) && ((null == resOffset)  ||
					(resOffset.length == 1) && (0 == resOffset[0]))) {
					nFound.put(resID,true);
				}
				if ("HN".equals(atom.getName()) && ((null == resOffset) ||
					((resOffset.length == 1) && (0 == resOffset[0])))) {
					hnFound.put(resID,true);
				}
				if (nFound.containsKey(resID) && hnFound.containsKey(resID)) {
					res2SS.put(resID,moietyID);
					ss2Res.put(moietyID,resID);
				}
			} else {
				// A shift in the assigned table on a non-residue moiety marks that moietyID as
				// unassigned.
				ssUnassigned.put(moietyID,true);
			}
		}


		// compare Assigned table to  BAM table;
		int firstRes = segment.getFirstResID();
		int lastRes  = 1 + segment.getLastResID();
		int residNotInBAM = 0;
		int bamSSIDEntryNotAssigned = 0;
		int bamSSIDEntryIsUnassigned = 0;
		details.append("\n");
		details.append("# "+"All BAM entries should be Assigned in Assign Table"+"\n");
		details.append("# List of Residues inconsitently Assigned between BAM and Assign Table\n");
		// First pass: a residue paired in the map but lacking N and HN in the assigned table sets
		// BAM_SSID_ENTRY_NOT_ASSIGNED. A residue with N and HN but no pair sets RESID_NOT_IN_BAM.
		for (int res=firstRes; res < lastRes; res++) {
			Integer resID = res;
			Residue residue = segment.get(res);
			Monomer monomer = study.getMonomer(residue);
			String rc = monomer.getCharCode();
			if (toMoietyID.containsKey(resID) && !res2SS.containsKey(resID)) {
				bamSSIDEntryNotAssigned = BAM_SSID_ENTRY_NOT_ASSIGNED;
				details.append(String.format("   BAM Table %1s%1d <--> #%1d  Not in Assign Table\n",
					rc,res,toMoietyID.get(resID)));
			}
			if (!toMoietyID.containsKey(resID) && res2SS.containsKey(resID)) {
				residNotInBAM = RESID_NOT_IN_BAM;
				details.append(String.format("   Assign Table   %1s%1d <--> #%1d  Not in BAM Table\n",
					rc,res,res2SS.get(resID)));
			}
		}
		details.append("# "+"***************************"+"\n\n");
		details.append("# "+"Same moietyID can not be in BAM and Assign Table"+"\n");
		details.append("# List of moietyIDs shared between BAM and Assign Table\n");
		// Second pass: a moietyID used both as a map value and as the ID of a residue carrying N
		// and HN is reported from each side, so one clash can appear twice.
		for (int res=firstRes; res < lastRes; res++) {
			Integer resID = res;
			Residue residue = segment.get(res);
			Monomer monomer = study.getMonomer(residue);
			String rc = monomer.getCharCode();
			if (toMoietyID.containsKey(resID)) {
				Long ssID = toMoietyID.get(resID);
				if (ss2Res.containsKey(ssID)) {
					bamSSIDEntryIsUnassigned = BAM_SSID_ENTRY_IS_UNASSIGNED;
					Integer ssResID = ss2Res.get(ssID);
					Residue ssResidue = segment.get(ssResID);
					Monomer ssMonomer = study.getMonomer(ssResidue);
					String ssRC = ssMonomer.getCharCode();
					details.append(String.format("   BAM Table: %1s%1d <--> #%1d    Assign Table: %1s%1d <--> #%1d\n",
						rc,res,ssID, ssRC,ssResID,ssID));
				}
			}
			if (res2SS.containsKey(resID)) {
				Long ssID = res2SS.get(resID);
				if (toResID.containsKey(ssID)) {
					bamSSIDEntryIsUnassigned = BAM_SSID_ENTRY_IS_UNASSIGNED;
					Integer bamResID = toResID.get(ssID);
					Residue bamResidue = segment.get(bamResID);
					Monomer bamMonomer = study.getMonomer(bamResidue);
					String bamRC = bamMonomer.getCharCode();
					details.append(String.format("   BAM Table: %1s%1d <--> #%1d    Assign Table: %1s%1d <--> #%1d\n",
						bamRC,bamResID,ssID, rc,res,ssID));
				}
			}
		}
		details.append("# "+"***************************"+"\n\n");
		details.append("# "+"Unassigned moietyID in Assign Table can not be in BAM Table"+"\n");
		// Third pass: unassigned moietyIDs, sorted so the output is stable, that also appear as
		// map values.
		Set<Long> ids = ssUnassigned.keySet();
		Long[] unassignedIDs = ids.toArray(new Long[ids.size()]);
		Arrays.sort(unassignedIDs);
		details.append("# List of Assign Table moietyID in BAM Table\n");
		for (int i=0; i < unassignedIDs.length; i++) {
			Long idLong = unassignedIDs[i];
			if (toResID.containsKey(idLong)) {
				bamSSIDEntryIsUnassigned = BAM_SSID_ENTRY_IS_UNASSIGNED;
				Integer resID = toResID.get(idLong);
				int res = (int) resID;
				Residue residue = segment.get(res);
				Monomer monomer = study.getMonomer(residue);
				String rc = monomer.getCharCode();
				details.append(String.format("   Unassigned #%1d  in BAM Table: %1s%1d <--> #%1d\n",
					 idLong,rc,res,toMoietyID.get(resID)));
			}
		}
		details.append("# "+"***************************"+"\n");
		details.append("# "+"***************************"+"\n\n");

		// Each flag is a distinct bit and is held once no matter how often it is hit, so both
		// first-pass problems give 2 + 4 = 6.
		return residNotInBAM + bamSSIDEntryNotAssigned + bamSSIDEntryIsUnassigned;
		
	}

	public void setBulkEdit (boolean value) {
		// Does nothing without an assigned table.
		if (null == assignedTable) return;
		assignedTable.setBulkEdit(value);
	}
	public boolean isBulkEdit () {
		if (null == assignedTable) return false;
		return assignedTable.isBulkEdit();
	}

	/**
	 * Each table setter recomputes segment. When both tables are set, the assigned table's segment
	 * wins.
	 */
	public void setAssignedTable (ShiftTable value) {
		this.assignedTable = value;
		segment = getSegment();
	}
	
	public ShiftTable getUnassignedTable() {
		return unassignedTable;
	}
	
	public void setUnassignedTable (ShiftTable value) {
		this.unassignedTable = value;
		segment = getSegment();
	}
	
	public ShiftTable getAssignedTable() {
		return this.assignedTable;
	}
	
	public void setAssignMonomers(AssignMonomerByShift value) {
		this.assignMonomers = value;
		segment = getSegment();
		// Rebuilds every residue-type guess; this does nothing until the study and the
		// expected-range table are present.
		updateAllResTypes();
	}
	public AssignMonomerByShift getAssignMonomers() {
		return this.assignMonomers;
	}

	public long getSegmentID () {
		// Integer.MIN_VALUE means no segment. The derived table's ID is used only when the
		// assigned table is absent or has no ID.
		long segmentID = Integer.MIN_VALUE;
		if (null != assignedTable) {
			segmentID = assignedTable.getSegmentID();
		}
		if ((Integer.MIN_VALUE == segmentID) && (null != unassignedTable)) {
			segmentID = unassignedTable.getSegmentID();
		}
		return segmentID;
	}
	
	public Segment getSegment () {
		// Null without a study; the assigned table's segment is preferred and the derived table's
		// is the fallback.
		if (null == study) return null;
		Segment segment = null;
		if (null != assignedTable) {
			segment = study.getSegment(assignedTable.getSegmentID());
		}
		if ((null == segment) && (null != unassignedTable)) {
			segment = study.getSegment(unassignedTable.getSegmentID());
		}
		return segment;
	}

	public boolean containsUndoActionsKey (Number key) {
		// Keys of any other Number type are refused, so lookups use the same two types as storage.
		if ((null == key) || (!(key instanceof Long) && !(key instanceof Integer))) return false;
		return undoActions.containsKey(key);
	}
	public void putUndoActions (Number key, ActionChain value) {
		if ((null == key) || (!(key instanceof Long) && !(key instanceof Integer))) return;
		// A null value removes the key instead of storing null.
		if (null == value) undoActions.remove(key); 
		else undoActions.put(key,value);
	}
	public void clearUndoActions () {
		undoActions.clear();
	}
	public ActionChain removeUndoActions (Number key) {
		if ((null == key) || (!(key instanceof Long) && !(key instanceof Integer))) return null;
		return undoActions.remove(key);
	}
	public ActionChain getUndoActions (Number key) {
		if ((null == key) || (!(key instanceof Long) && !(key instanceof Integer))) return null;
		return undoActions.get(key);
	}
	public void updateConfidence (int resID) {
		// Black for a resID that is unpaired or outside the segment; otherwise the level colour
		// that assignCPS computes for the residue. The callbacks refresh the neighbours too, so
		// assigning residue 12 recolours 11, 12 and 13.
		Residue residue = getResidue(resID);
		Integer resIDInt = Integer.valueOf(resID);
		Color color = Color.BLACK;
		if ( (null != residue) && isResIDAssigned(resID) ) {
			color = assignCPS.levelColor(residue);
		} 
		assignConfidence.put(resIDInt,color);
	}
	public void clearAssignConfidence() {
		assignConfidence.clear();
	}
	public Color getAssignConfidence (int resID) {
	    Integer resIDInt = Integer.valueOf(resID);
		// Black when no colour has been computed for the resID.
		if (!assignConfidence.containsKey(resIDInt) ) return Color.BLACK;
		return assignConfidence.get(resIDInt);
	}
	
	public void updateResTypes (long moietyID) {
		// Recomputes both guesses for one moiety from the derived table. It first uses the
		// moiety's own CA and CB, then the CA and CB at offset -1, which it passes to findMonomers
		// with the flag true. A missing shift is passed as NaN, and nothing is stored when both
		// shifts are absent or no monomer fits.
		if ((null == study) || (null == assignMonomers)) return;
		if (null == unassignedTable) return;
		Moiety moiety = study.getMoiety(moietyID);
		if (null == moiety) return;
		Long key = moietyID;
		// Old guesses are dropped first, so a moiety that no longer fits keeps no stale list.
		curResTypes.remove(key);
		prevResTypes.remove(key);
		Shift caShift = null;
		// A null offset selects the moiety's own atoms, in contrast to the {-1} used for the
		// second lookup.
		int[] resOffset = null;
		Atom caAtom = moiety.getSpecificAtom("CA", resOffset);
		if (null != caAtom) {
			caShift = unassignedTable.getShift(caAtom.getId());
		}
		Shift cbShift = null;
		Atom cbAtom = moiety.getSpecificAtom("CB", resOffset);
		if (null != cbAtom) {
			cbShift = unassignedTable.getShift(cbAtom.getId());
		}
		if ((null != caShift) || (null != cbShift)) {
			double ca = (null != caShift) ? caShift.getPpm() : Double.NaN;
			double cb = (null != cbShift) ? cbShift.getPpm() : Double.NaN;
			List<Monomer> list = assignMonomers.findMonomers(ca,cb,false);
			if ((null != list) && (list.size() > 0)) {
				curResTypes.put(key,list);
			}
		}
		caShift = null;
		resOffset = new int[]{-1};
		caAtom = moiety.getSpecificAtom("CA", resOffset);
		if (null != caAtom) {
			caShift = unassignedTable.getShift(caAtom.getId());
		}
		cbShift = null;
		cbAtom = moiety.getSpecificAtom("CB", resOffset);
		if (null != cbAtom) {
			cbShift = unassignedTable.getShift(cbAtom.getId());
		}
		if ((null != caShift) || (null != cbShift)) {
			double ca = (null != caShift) ? caShift.getPpm() : Double.NaN;
			double cb = (null != cbShift) ? cbShift.getPpm() : Double.NaN;
			List<Monomer> list = assignMonomers.findMonomers(ca,cb,true);
			if ((null != list) && (list.size() > 0)) {
				prevResTypes.put(key,list);
			}
		}
	}
	public void updateAllResTypes () {
		// Needs the expected-range table. It clears both caches and then fills them for every
		// moiety in the study.
		if ((null == assignMonomers) || (null == study)) return;
		if (null == assignMonomers.getExpectedRangeTable()) return;
		clearResTypes();
		DataServer moietys = study.getMoietys();
		for (Iterator<Moiety> iter = moietys.iterator(); iter.hasNext(); ) {
			Moiety moiety = iter.next();
			updateResTypes(moiety.getId());
		}
	}
	public void clearResTypes () {
		curResTypes.clear();
		prevResTypes.clear();
	}
	
	public List<Monomer> getCurResTypes (long moietyID) {
		Long key = moietyID;
		// When nothing is cached a new empty list is returned; otherwise the cached list itself,
		// so changing it changes the cache.
		List<Monomer> list = curResTypes.get(key);
		if (null == list) return new ArrayList<Monomer>(0);
		return list;
	}
	public List<Monomer> getPrevResTypes (long moietyID) {
		Long key = moietyID;
		List<Monomer> list = prevResTypes.get(key);
		if (null == list) return new ArrayList<Monomer>(0);
		return list;
	}
	
	
	public void addCurAtomsForNext (String value) {
		// Null and duplicate names are ignored, so each name appears at most once.
		if ((null == value) || curAtomsForNext.contains(value)) return;
		curAtomsForNext.add(value);
	}
	public void clearCurAtomsForNext () {
		curAtomsForNext.clear();
	}
	public Boolean removeCurAtomsForNext (String value) {
		// Null for a null name; otherwise whether the name was present.
		if (null == value) return null;
		return curAtomsForNext.remove(value);
	}
	public List<String> getCurAtomsForNext () {
		// The live list is returned, so callers that change it change what nameInNextMoiety
		// accepts.
		return curAtomsForNext;
	}

	public void addCurAtomsForPrev (String value) {
		// Null and duplicate names are ignored, so each name appears at most once.
		if ((null == value) || curAtomsForPrev.contains(value)) return;
		curAtomsForPrev.add(value);
	}
	public void clearCurAtomsForPrev () {
		curAtomsForPrev.clear();
	}
	public Boolean removeCurAtomsForPrev (String value) {
		if (null == value) return null;
		return curAtomsForPrev.remove(value);
	}
	/**
	 * The live list is returned, so callers that change it change what nameInPrevMoiety accepts.
	 */
	public List<String> getCurAtomsForPrev() {
		return curAtomsForPrev;
	}
	
	public void addAtomsOnBAMTable (String value) {
		// Null and duplicate names are ignored, so each name appears at most once.
		if ((null == value) || atomsOnBAMTable.contains(value)) return;
		atomsOnBAMTable.add(value);
	}
	public void clearAtomsOnBAMTable () {
		atomsOnBAMTable.clear();
	}
	public Boolean removeAtomsOnBAMTable (String value) {
		if (null == value) return null;
		return atomsOnBAMTable.remove(value);
	}
	public List<String> getAtomsOnBAMTable() {
		return atomsOnBAMTable;
	}
	
	public void putAtomShiftMap (String key, WrappedShifts value) {
		if (null == key) return;
		if (null == value) atomShiftMap.remove(key);
		atomShiftMap.put(key,value);
	}
	public void clearAtomShiftMap () {
		atomShiftMap.clear();
	}
	public WrappedShifts removeAtomShiftMap (String key) {
		if (null == key) return null;
		return atomShiftMap.remove(key);
	}
	public WrappedShifts getAtomShiftMap (String key) {
		if (null == key) return null;
		return atomShiftMap.get(key);
	}
	public HashMap<String, WrappedShifts> getAtomShiftMap() {
		return atomShiftMap;
	}
	
	
	public int getTotalAssigned () {
		// Counts map pairs, not shifts.
		return toMoietyID.size();
	}

	public int getTotalShifts () {
		// Counts every shift in the assigned table, whether averaged or not.
		if (null == assignedTable) return 0;
		DataServer assignedServer = assignedTable.getShifts();
		if (null == assignedServer) return 0;

		return assignedServer.size();
	}	
	public int getMinResID () {
		return minResID ;
	}	
	public int getMaxResID () {
		return maxResID ;
	}	
	
	public void mapAssignResID (int resID, long moietyID) {
		// This overload always writes the file when one is set.
		mapAssignResID(resID, moietyID, true);
	}
	public void mapAssignResID (int resID, long moietyID, boolean writeBAMFile) {
		// Integer.MIN_VALUE is the 'no pair' value returned by getResID and getMoietyID, so it is
		// refused.
		if ((Integer.MIN_VALUE == resID) || (Integer.MIN_VALUE == moietyID)) return;
		Integer resIDInt = Integer.valueOf(resID);
		Long moietyIDLong = Long.valueOf(moietyID);
		// The old pairings of both sides are undone first, so the maps stay one-to-one. With
		// 10↔500, mapping 12 to 500 drops 10↔500 and adds 12↔500. Mapping 10 to 600 instead
		// unpairs 10, writing the file if asked, and adds 10↔600. Repeating an existing pair
		// returns at once without a write.
		if (toMoietyID.containsKey(resIDInt)) {
			if (moietyIDLong.equals(toMoietyID.get(resIDInt))) return;
			this.mapUnassignResID(resIDInt.intValue(),writeBAMFile);
		}
		if (toResID.containsKey(moietyIDLong)) {
			Integer prevResID = toResID.get(moietyIDLong);
			if (toMoietyID.containsKey(prevResID)) {
				toMoietyID.remove(prevResID);
			}
			toResID.remove(moietyIDLong);
		}
		// The bounds only widen; unpairing never narrows them.
		if (resID < minResID ) minResID = resID;
		if (resID > maxResID ) maxResID = resID;
		toResID.put(moietyIDLong,resIDInt);
		toMoietyID.put(resIDInt,moietyIDLong);
		if (writeBAMFile && (null != this.file)) {
			// EntityViaPy's study is set only for the write and cleared right after it.
			EntityViaPy.setStudy(study);
			EntityViaPy.persistToXML(this.file.getParent(),this.file.getName(), "Backbone Assign Map", this);
			EntityViaPy.setStudy(null);
		}
	}	

	public void assignResID (int resID, long moietyID) {
		// This overload always writes the file when one is set.
		this.assignResID(resID, moietyID, true);
	}
	public void assignResID (int resID, long moietyID, boolean writeBAMFile) {
		// Pairs the moiety with the residue, moves the moiety's shifts in the assigned table onto
		// the residue's atoms, and then fires residueAssigned. It does nothing without both
		// tables, for the MIN_VALUE value, or when the pair already exists.
		if ((null ==  assignedTable) || (null == unassignedTable)) return;
		if ((Integer.MIN_VALUE == resID) || (Integer.MIN_VALUE == moietyID) || 
			getMoietyID(resID) == moietyID) return;
		// Unassigning first moves the peaks of the old pairs of the residue and of the moiety back
		// to their moieties, without a file write for each.
		if (isResIDAssigned(resID)) {
			unassignResID(resID,false);
		}
		if (isMoietyIDAssigned(moietyID)) {
			int prevResID = getResID(moietyID);
			unassignResID(prevResID,false);
		}
		Residue baseResidue = segment.get(resID);
		Moiety originMoiety = study.getMoiety(moietyID);
		// Both the residue and the moiety must exist before the pair is recorded.
		if ((null == baseResidue) || (null == originMoiety)) return;
		this.mapAssignResID(resID, moietyID, writeBAMFile);
		// IDs of residue atoms already used in this call, passed to each getUnusedAtom so it can
		// take them into account.
		HashMap<Long, Boolean> usedAtoms = new HashMap<Long, Boolean>(16);
		Shift baseShift = null;
		Atom baseAssigned = null;
		// The N shift is placed before the loop, so it is matched against the residue before any
		// other shift.
		Atom baseAtom = originMoiety.getSpecificAtom("N",null);
		if (null != baseAtom) baseShift = assignedTable.getShift(baseAtom.getId());
		if (null != baseShift)  {
			baseAssigned = baseResidue.getUnusedAtom(baseAtom, study, usedAtoms);
		}
		if (null != baseAssigned) {
			assignedTable.moveShift(baseShift, baseAssigned, false, true, false);
		}
		List<Shift> shiftList = assignedTable.getShifts(originMoiety);
		for (Iterator<Shift> iter = shiftList.iterator(); iter.hasNext(); ) {
			Shift unassignedShift = iter.next();
			// Only AveragePeakShift entries of an averaged table (with a peak listener) are moved; a
			// plain table (V4 file) moves all, as Mars does, so its HN joins the N checkConsistency wants.
			if (!(unassignedShift instanceof AveragePeakShift) && (null != assignedTable.getPeakListener())) continue;
			// Skips the N shift in the loop only when it was actually moved above.
			if ((null != baseAtom) && (null != baseAssigned) && (baseAtom.getId() == unassignedShift.getId())) continue;
			// A shift whose atom is unknown, or that gets no matching free residue atom, stays on
			// the moiety.
			Atom unassignedAtom = study.getAtom(unassignedShift.getId());
			if (null == unassignedAtom) continue;
			Atom atom = baseResidue.getUnusedAtom(unassignedAtom,study,usedAtoms);
			if (null == atom) continue;
			assignedTable.moveShift(unassignedShift, atom, false, true,false);
		}
		// residueAssigned repeats mapAssignResID, which returns at once for the same pair, and
		// then recolours the neighbours and notifies listeners.
		BackboneAssignEvent event = new BackboneAssignEvent(this, resID, moietyID);
		event.setWriteBAMFile(writeBAMFile);
		this.residueAssigned(event);
		
	}	

	
	
	public void mapUnassignResID (int resID) {
		// This overload always writes the file when one is set.
		this.mapUnassignResID(resID,true);
	}	
	public void mapUnassignResID (int resID, boolean writeBAMFile) {
		// Removes the pair from both maps; minResID and maxResID keep their values.
		if ((Integer.MIN_VALUE == resID) || !toMoietyID.containsKey(resID)) return;
		Integer resIDInt = resID;
		toResID.remove(toMoietyID.get(resIDInt));
		toMoietyID.remove(resIDInt);
		if (writeBAMFile && (null != this.file)) {
			EntityViaPy.setStudy(study);
			EntityViaPy.persistToXML(this.file.getParent(),this.file.getName(), "Backbone Assign Map", this);
			EntityViaPy.setStudy(null);
		}
	}	
	public void unassignResID (int resID) {
		this.unassignResID(resID,true);
	}	
	public void unassignResID (int resID, boolean writeBAMFile) {
		// Moves the peaks behind the residue's assigned shifts back onto the moiety paired with
		// resID, then fires residueUnassigned, which removes the pair. Each derived shift of that
		// moiety is matched to the residue's assigned shift nearest its ppm within 0.5, or else to
		// a free residue atom.
		if ((null ==  assignedTable) || (null == unassignedTable)) return;
		if ((Integer.MIN_VALUE == resID) || !toMoietyID.containsKey(resID)) return;
		Residue baseResidue = getResidue(resID);
		Moiety originMoiety = getMoiety(resID);
		if ((null == baseResidue) || (null == originMoiety)) return;
		originMoiety.getId();
		HashMap<Atom,AveragePeakShift> shiftsMoved = new HashMap<Atom, AveragePeakShift>();
		List<Shift> shiftList = unassignedTable.getShifts(originMoiety);
		HashMap<Long,Boolean> usedAtoms = new HashMap<Long,Boolean>(16);
		for (Iterator<Shift> iter = shiftList.iterator(); iter.hasNext(); ) {
			Shift unassignedShift = iter.next();
			Atom unassignedAtom = study.getAtom(unassignedShift.getId());
			if (null == unassignedAtom) continue;
			Shift assignedShift = assignedTable.closestShift(unassignedAtom , unassignedShift.getPpm(), baseResidue, 0.5);
			if (null == assignedShift) {
				Atom assignedAtom = baseResidue.getUnusedAtom(unassignedAtom, study, usedAtoms);
				if (null != assignedAtom) {
					assignedShift = assignedTable.getShift(assignedAtom.getId());
				}
			} else {
				// A matched residue atom is marked as used, so a later derived shift with the same
				// name falls back to another atom.
				usedAtoms.put(assignedShift.getId(),true);
			}
			if (unassignedAtom instanceof UnassignedAtom) {
				((UnassignedAtom) unassignedAtom).getResOffset();
			}
			if ((null != assignedShift) && (assignedShift instanceof AveragePeakShift)){
				// moveAxisPeaks records in shiftsMoved each target atom and the shift it came
				// from.
				assignedTable.moveAxisPeaks(shiftsMoved, (AveragePeakShift) assignedShift, unassignedAtom,  resID, "N");
			}
		}
		// The assigned column is set only after the loop, so every peak has moved before any
		// column changes.
		for (Iterator<Atom> iter = shiftsMoved.keySet().iterator(); iter.hasNext(); ) {
			Atom atom = iter.next();
			AveragePeakShift originShift = shiftsMoved.get(atom);
			assignedTable.setAssignedColumn(originShift, atom);
		}
		BackboneAssignEvent event = new BackboneAssignEvent(this, resID, originMoiety.getId());
		event.setWriteBAMFile(writeBAMFile);
		this.residueUnassigned(event);
	}	
	public void putMaxError (String atomName, double maxError) {
		// A null name is ignored; an existing name is overwritten.
		if (null == atomName) return;
		maxErrorMap.put(atomName, maxError);
	}
	
	public Map<Integer,Long>  getAssignMap() {
		// Live map keyed by resID; the XML writer reads it directly.
		return toMoietyID;
	}
	
	public boolean isResIDAssigned (int resID) {
		// MIN_VALUE is never stored as a resID, so it always reads as unassigned.
		if (Integer.MIN_VALUE == resID) return false;
		Integer resIDInt = Integer.valueOf(resID);
		return toMoietyID.containsKey(resIDInt);
	}	
	public boolean isMoietyIDAssigned (long moietyID) {
		// MIN_VALUE is never stored as a moietyID, so it always reads as unassigned.
		if (Integer.MIN_VALUE == moietyID) return false;
		Long moietyIDLong = Long.valueOf(moietyID);
		return toResID.containsKey(moietyIDLong);
	}	

	public int getResID (long moietyID) {
	    // Integer.MIN_VALUE when the moiety has no pair; callers compare against this value.
	    Long moietyIDLong = Long.valueOf(moietyID);
	    if (toResID.containsKey(moietyIDLong)) {
	    	return (int) toResID.get(moietyIDLong);
	    }
	    return Integer.MIN_VALUE;
	}	
	public Residue getResidue(int resID) {
		// Null without a segment, or for the MIN_VALUE 'no pair' value.
		if ((null == segment) || (Integer.MIN_VALUE == resID)) return null;
		return segment.get(resID);
	}
	public Residue getResidue (long moietyID) {
		// Null for an unpaired moiety, because getResID gives MIN_VALUE and getResidue(int)
		// refuses it.
		int resID = getResID(moietyID);
		return getResidue(resID);
	}

	public long getMoietyID (int resID) {
	    // Integer.MIN_VALUE, widened to long, when the residue has no pair.
	    Integer resIDInt = Integer.valueOf(resID);
	    if (toMoietyID.containsKey(resIDInt)) {
	    	return (long) toMoietyID.get(resIDInt);
	    }
	    return Integer.MIN_VALUE;
	}	
	
	public Moiety getMoiety (int resID) {
		// Null without a study or when the residue has no pair.
		if (null == study) return null;
		long moietyID = getMoietyID(resID);
		if (Integer.MIN_VALUE == moietyID) return null;
		return study.getMoiety(moietyID);
	}
	
	public Map<String,Double> getMaxError () {
		return maxErrorMap;
	}
	
	public double getMaxError (String atomName) {
		// NaN for a name that has no tolerance.
		if (maxErrorMap.containsKey(atomName)) return maxErrorMap.get(atomName);
		return Double.NaN;
	}	
	public void setStudy (Study value) {
		// Order matters: the segment is found through the new study, assignCPS receives the study,
		// and then the residue-type guesses are rebuilt.
		this.study = value;
		segment = getSegment();
		if (null != assignCPS) assignCPS.setStudy(study);
		updateAllResTypes();
	}	
	public Study getStudy () {
		return study;
	}

	public void setFile (File value) {
		this.file = value;
	}
	public File getFile () {
		return this.file;
	}
	public void setStudyFilePath (String value) {
		// Stored in canonical form, so the comparison in createBackboneAssignMap matches
		// equivalent spellings of a path.
		this.studyFilePath = canonicalPath(value);
	}
	public String getStudyFilePath () {
		return this.studyFilePath;
	}
	public void setStudyFileName (String value) {
		this.studyFileName = value;
	}
	public String getStudyFileName () {
		return this.studyFileName;
	}
	
	
	public void mapClear () {
		// Resets pairs, bounds, colours and tolerances in memory only. Nothing is written and no
		// listener is notified; atom lists, the atom-shift map and undo actions are kept.
		Integer resIDInt = Integer.valueOf(0);
		// iterate over a copy, mapUnassignResID removes entries from toMoietyID
		for (Iterator<Integer> iter = new ArrayList<Integer>(toMoietyID.keySet()).iterator(); iter.hasNext(); ) {
			resIDInt = iter.next();
			mapUnassignResID(resIDInt, false);
		}
		minResID = Integer.MAX_VALUE;
		maxResID = Integer.MIN_VALUE;
		toResID.clear();
		toMoietyID.clear();
		assignConfidence.clear();
		maxErrorMap.clear();
	}
	
	public void initAtomShiftMap (ShiftTable bamShiftTable) {
		// Builds one WrappedShifts in the given table for each tolerance key. 'CA:-1' yields a
		// 'CA' entry for any offset and a 'CA:-1' entry limited to offset -1, while a key with no
		// colon yields one entry. Nothing happens until maxErrorMap has entries.
		if ((null == maxErrorMap) || (maxErrorMap.size() == 0)) return;
		for (String offsetName : maxErrorMap.keySet()) {
			int offset = 0;
			String atomName;
			int indx = offsetName.indexOf(':');
			if (-1 == indx) {
				atomName = offsetName;
			} else {
				atomName = offsetName.substring(0,indx);
				try {
					offset = Integer.parseInt(offsetName.substring(indx+1));
				} catch (NumberFormatException e) {
					System.out.println("BackboneAssignMap.initAtomShiftMap:  ");
					System.out.println("   Unable to parseInt from: " + offsetName.substring(indx+1));
					System.out.println("--------------------------------");
					e.printStackTrace();
				}
			}
			// The plain-name entry is made once even when several keys share a base name, as
			// 'HA:-1' and 'HA:1' do.
			if ((null != atomName) && ! atomShiftMap.containsKey(atomName)) {
				AtomSelector atomSelector = new AtomSelector();
				atomSelector.setStudy(study);
				atomSelector.setNameInclude(atomName);
				atomSelector.setFloatingResOffset(true);
				WrappedSelector wrappedSelector = new WrappedSelector ();
				wrappedSelector.setName(atomName);
				wrappedSelector.setWrapConvert( new IdentityWrapConvert() );
				wrappedSelector.setAtomSelector( atomSelector);
				wrappedSelector.setAtomServer(study.getAtoms());
				bamShiftTable.initWrappedShifts(wrappedSelector);
				WrappedShifts wrappedShifts = bamShiftTable.getWrappedShifts(wrappedSelector);
				atomShiftMap.put(atomName, wrappedShifts);
			}
			// For a key with no colon this is skipped, because the plain entry above already holds
			// the key. A key such as 'CA:0' gets a selector without an offset filter.
			if ((null != offsetName) && ! atomShiftMap.containsKey(offsetName)) {
				AtomSelector atomSelector = new AtomSelector();
				atomSelector.setStudy(study);
				atomSelector.setNameInclude(atomName);
				atomSelector.setFloatingResOffset(true);
				if (0 != offset) {
					atomSelector.setResOffset(new int[]{offset});
				}
				WrappedSelector wrappedSelector = new WrappedSelector ();
				wrappedSelector.setName(offsetName);
				wrappedSelector.setWrapConvert( new IdentityWrapConvert() );
				wrappedSelector.setAtomSelector( atomSelector);
				wrappedSelector.setAtomServer(study.getAtoms());
				bamShiftTable.initWrappedShifts(wrappedSelector);
				WrappedShifts wrappedShifts = bamShiftTable.getWrappedShifts(wrappedSelector);
				atomShiftMap.put(offsetName, wrappedShifts);
			}
		}
	}
	
	/**
	 * move axisPeakPick to target residue where 'defaultBaseName' would assign
	 * to target axisPeakPick
	 * defaultBaseName  atom name to base residue on {'N' or 'HN' or 'H'}
	 * 
	 * resIDChanged     list whose residureID values have changed table assignments
	 * moietyIDChanged  list whose moiety values have changed table assignments
	 * 
	 */	
	public void copyAxisPeak (AveragePeakShift assignedShift, String defaultBaseName,
		ArrayList<Integer> resIDChanged, ArrayList<Long> moietyIDChanged) {
		// Copies each axis peak of one assigned shift into the derived table, onto the moiety atom
		// implied by the peak's base residue. Peaks that land on the same atom are merged into one
		// AveragePeakShift. The resIDs and moietyIDs whose derived shifts change are appended to
		// the two lists without duplicates.
		if ((null == assignedShift) || (null == unassignedTable)) return;
		double targetPPM = assignedShift.getPpm();
		// Uses the derived table's study, which hides the field of the same name.
		Study study = unassignedTable.getStudy();
		int assignedResID = Integer.MIN_VALUE; 
		Atom assignedAtom =  study.getAtom(assignedShift.getId());
		Moiety assignedMoiety = study.getMoiety(assignedAtom);
		String assignedName = assignedAtom.getName();
		double maxError;
		// Tolerance for matching an existing derived shift: 0.08 ppm for names starting with H,
		// 0.5 otherwise.
		if (assignedName.startsWith("H")) {
			maxError = 0.08d;
		} else {
			maxError = 0.5d;
		}

		// An atom on a non-residue moiety leaves assignedResID at MIN_VALUE, so each of its peaks
		// stays on that atom. A missing moiety prints its context and then throws.
		if ((null != assignedMoiety) && (assignedMoiety instanceof Residue)) {
			assignedResID = ((Residue) assignedMoiety).getResID();
		} else if (null == assignedMoiety) {
			System.out.println("BackboneAssignMap.copyAxisPeak");
			System.out.println("   defaultBaseName:  " + defaultBaseName);
			System.out.println("   assignedShift:    " + assignedShift.toString());
			System.out.println("   assignedMoiety:   " + 
				((null==assignedMoiety) ? "Null" : assignedMoiety.getId()));
			System.out.println("   assignedAtom:   " + study.atomName(assignedAtom));
			System.out.println();
			throw new NullPointerException("assignedMoiety is null");
		}
		boolean usePeakPick = (Integer.MIN_VALUE != assignedResID);
		HashMap<Long,AveragePeakShift> updatedShifts =  new  HashMap<Long,AveragePeakShift>(3);
		if (!resIDChanged.contains(assignedResID)) resIDChanged.add(assignedResID);
		int axisPkSz = assignedShift.size();
		AveragePeakShift unassignedShift = null;
		List<Atom> atomsUnassigned = new ArrayList<Atom>(axisPkSz);
		HashMap<String,Integer> indexMap = new HashMap<String,Integer>(axisPkSz);
		HashMap<String,AxisPeakPick> axisPeakMap = new HashMap<String,AxisPeakPick>(axisPkSz);
		for (Iterator<AxisPeakPick> iter = assignedShift.iterator(); iter.hasNext(); ) {
			Atom unassignedAtom = null;
			AxisPeakPick axisPeakPick = iter.next();
			String key = axisPeakPick.getKey();
			int matrixAxis = axisPeakPick.getAxis();
			if (usePeakPick) {
				PeakPick peakPick = axisPeakPick.getPeakPick();
				// The peak's base residue comes from findBaseMoiety for the peak's axis and
				// defaultBaseName.
				Moiety moiety = assignedTable.findBaseMoiety(peakPick, matrixAxis, defaultBaseName);
				if ((null != moiety) && (moiety instanceof Residue)) {
					int baseResID = ((Residue) moiety).getResID();
					long baseMoietyID = getMoietyID(baseResID);
					// When the base residue has no pair, the peak stays on the assigned atom.
					if (Integer.MIN_VALUE == baseMoietyID) {
						unassignedAtom = assignedAtom;
					} else {
						int[] resOffset;
						moiety = getMoiety(baseResID);
						// Same residue: the assigned atom's own offset is kept (null for an
						// ordinary atom), and the following residue is marked as changed.
						if (baseResID == assignedResID) {
							if (assignedAtom instanceof UnassignedAtom) {
								resOffset = ((UnassignedAtom) assignedAtom).getResOffset();
							} else {
								resOffset = null;
							}
							if (!resIDChanged.contains(assignedResID+1)) resIDChanged.add(assignedResID+1);
						} else {
							// Different residue: the offset is measured from the base. A CA of
							// residue 25 on a peak based on residue 26 gives {25 - 26} = {-1}, the
							// CA at offset -1 of the moiety paired with 26.
							resOffset = new int[]{assignedResID - baseResID};
							if (!resIDChanged.contains(baseResID)) resIDChanged.add(baseResID);
						} 
						if (null == moiety) {
							// invalid residue from match at 'defaultBaseName',
							// create moiety from moietyID base Residue for UnassiginedAtom
							moiety = new Moiety();
							moiety.setId(baseMoietyID);
							study.putMoiety(moiety);
						}
						Atom[] testAtoms = moiety.get(assignedName,resOffset);
						unassignedAtom = null;
						// Lookup order: the derived shift nearest the assigned ppm within maxError
						// among the candidate atoms, then any unassigned candidate atom, and only
						// then a new UnassignedAtom added to the moiety and the study.
						Shift temp = unassignedTable.closestShift(testAtoms, targetPPM, maxError);
						if (null != temp) {
							unassignedAtom = study.getAtom(temp.getId());
						}
						if (null == unassignedAtom) {
							unassignedAtom = unassignedTable.unassignedAtom(testAtoms);
						}
						if (null == unassignedAtom) {
							unassignedAtom = new UnassignedAtom();
							((UnassignedAtom) unassignedAtom).setMoietyID(baseMoietyID);
							unassignedAtom.setName(assignedName);
							((UnassignedAtom) unassignedAtom).setResOffset(resOffset);
							moiety.add(unassignedAtom);
							study.putAtom(unassignedAtom);
						}
					}
				} else if (null != moiety) {  // {Residue, Monomer, Segment} assignment
					unassignedAtom= assignedAtom;
				}
			} else { // !usePeakPick 
				unassignedAtom= assignedAtom;
			}
			if (null != unassignedAtom) {
				// atomsUnassigned holds each target atom once, and indexMap points each peak key
				// at its atom's slot. axisPeakMap keeps the last peak seen for each key.
				int  indx = atomsUnassigned.indexOf(unassignedAtom);
				if (-1 == indx) {
					indx = atomsUnassigned.size();
					atomsUnassigned.add(unassignedAtom);
				}
				indexMap.put(key,indx);
				axisPeakMap.put(key,axisPeakPick);
			}
		}
		// Second pass: gathers the peaks by target atom into the shifts held in updatedShifts.
		for (Iterator<AxisPeakPick> iter = axisPeakMap.values().iterator(); iter.hasNext(); ) {
			AxisPeakPick axisPeakPick = iter.next();
			String key = axisPeakPick.getKey();
			//  indexMap & atomsUnassigned done for each key, but indx is shared by all axisPeaks
			//		for given key,value
			int  indx = indexMap.get(key);
			Atom unassignedAtom = atomsUnassigned.get(indx);
			long shiftID = unassignedAtom.getId();
			Long shiftKey =  shiftID;
			Shift temp = unassignedTable.getShift(shiftID);
			// The first time an atom is reached, its derived shift is taken out of the table. An
			// AveragePeakShift is reused with its old peaks, and any other kind is replaced by a
			// new AveragePeakShift with the same ID. Later peaks for that atom find it in
			// updatedShifts.
			if (null != temp ) {
				unassignedTable.removeShift(temp);
				if (temp instanceof AveragePeakShift) {
					updatedShifts.put(shiftKey,(AveragePeakShift) temp);
				} else {
					temp = null;
				}
			} else {
				temp = updatedShifts.get(shiftKey);
			}
			if (null == temp) {
				unassignedShift = new AveragePeakShift();
				unassignedShift.setId(shiftID);
				updatedShifts.put(shiftKey,unassignedShift);
			} else {
				unassignedShift = (AveragePeakShift) temp;
			}
			// A peak already held under its key is not added twice.
			if ((null != key) && ! unassignedShift.containsKey(key)) {
				unassignedShift.put(axisPeakPick);
			}
			Moiety updated = study.getMoiety(unassignedAtom);
			if ((null != updated) && !moietyIDChanged.contains(updated.getId())) {
				moietyIDChanged.add(updated.getId());
			}
		}
		// Every gathered shift goes back into the table only after all peaks are placed.
		for (Iterator<AveragePeakShift> iter = updatedShifts.values().iterator(); iter.hasNext(); ) {
			Shift shift = iter.next();
			unassignedTable.addShift(shift);
		}
	}

	/**
	 * removes shifts from Unassigned Table where 'baseAtomName' would assign
	 * to target axisPeakPick
	 * baseAtomName     atom name to base residue on {'N' or 'HN' or 'H'}
	 * 
	 * resIDChanged     list whose residueID values have changed table assignments
	 * moietyIDChanged  list whose moiety values have changed table assignments
	 * 
	 */	
	public void removeAxisPeakPick (AveragePeakShift assignedShift, String baseAtomName,
		ArrayList<Integer> resIDChanged, ArrayList<Long> moietyIDChanged) {
		// Undoes copyAxisPeak. For each axis peak it finds the derived atom the peak was copied to
		// and removes that atom's whole shift from the derived table, recording the resIDs and
		// moietyIDs that changed. Returns at once for a null base atom name.
		if ((null == assignedShift) || (null == baseAtomName) || (null == unassignedTable)) return;
		Study study = unassignedTable.getStudy();
		int assignedResID = Integer.MIN_VALUE; 
		Atom assignedAtom =  study.getAtom(assignedShift.getId());
		Moiety assignedMoiety = study.getMoiety(assignedAtom);
		String assignedName = assignedAtom.getName();

		if ((null != assignedMoiety) && (assignedMoiety instanceof Residue)) {
			assignedResID = ((Residue) assignedMoiety).getResID();
		} else if (null == assignedMoiety) {
			System.out.println("BackboneAssignMap.removeAxisPeakPick");
			System.out.println("   baseAtomName:   " + baseAtomName);
			System.out.println("   assignedShift:  " + assignedShift.toString());
			System.out.println("   assignedMoiety: " + 
				((null==assignedMoiety) ? "Null" : assignedMoiety.getId()));
			System.out.println("   assignedAtom:   " + study.atomName(assignedAtom));
			System.out.println();
			throw new NullPointerException("assignedMoiety is null");
		}
		boolean usePeakPick = (Integer.MIN_VALUE != assignedResID);
		if (!resIDChanged.contains(assignedResID)) resIDChanged.add(assignedResID);

		AveragePeakShift unassignedShift = null;
		for (Iterator<AxisPeakPick> iter = assignedShift.iterator(); iter.hasNext(); ) {
			Atom unassignedAtom = null;
			AxisPeakPick axisPeakPick = iter.next();
			if (usePeakPick) {
				PeakPick peakPick = axisPeakPick.getPeakPick();
				// Skips a peak that has no pick, or whose assignment table does not have exactly
				// one row with an atom in the baseAtomName column.
				if (null == peakPick) continue;
				Table assign = peakPick.getAssignment();
				if ((null ==  assign) || 1 != assign.size()) continue;
				Row row =  assign.getFirstRow();
				if ((null == row) || !row.containsColumn(baseAtomName)) continue;
				Atom baseAtom = (Atom) row.get(baseAtomName);
				if (null == baseAtom) continue;
				int baseResID = Integer.MIN_VALUE;
				Moiety moiety = study.getMoiety(baseAtom);
				if ((null != moiety) && (moiety instanceof Residue)) {
					baseResID = ((Residue) moiety).getResID();
					long baseMoietyID = getMoietyID(baseResID);
					if (Integer.MIN_VALUE == baseMoietyID) {
						unassignedAtom = assignedAtom;
					} else {
						int[] resOffset;
						moiety = getMoiety(baseResID);
						if (baseResID == assignedResID) {
							resOffset = null; // need as residue offset 0, so use null for findSpecificAtom(atomName,resOffset)
							if (!resIDChanged.contains(assignedResID+1)) resIDChanged.add(assignedResID+1);
						} else {
							// Offset from the base residue, worked out as in copyAxisPeak: 25 - 26
							// = -1.
							resOffset = new int[]{assignedResID - baseResID};
							if (!resIDChanged.contains(baseResID)) resIDChanged.add(baseResID);
						} 
						// Unlike copyAxisPeak, no moiety or atom is created here; when one is
						// absent the peak is skipped.
						if (null == moiety) continue;
						unassignedAtom = moiety.getSpecificAtom(assignedName,resOffset);
						if (null == unassignedAtom) continue;
					}
				} else if (null != moiety) {  // {Residue, Monomer, Segment} assignment
					unassignedAtom= assignedAtom;
				}
			} else {
				unassignedAtom= assignedAtom;
			}
			if (null == unassignedAtom) continue;
			long shiftID = unassignedAtom.getId();
			Long shiftKey =  Long.valueOf(shiftID);
			// The shift is removed whole, including any peaks that came from other assigned
			// shifts.
			Shift temp = unassignedTable.getShift(shiftID);
			if (null != temp ) {
				unassignedTable.removeShift(temp);
			}
			Moiety updated = study.getMoiety(unassignedAtom);
			if ((null != updated) && !moietyIDChanged.contains(updated.getId())) {
				moietyIDChanged.add(updated.getId());
			}
		}
	}
	
	
	public void initUnassignedTable () {
		// Rebuilds the derived table from scratch. It clears the table, copies every averaged
		// shift of the assigned table with N as the base, and then refreshes the confidence
		// colours and residue-type guesses for whatever changed.
		if ((null == unassignedTable) || (null == assignedTable)) return;
		DataServer unassignedServer = unassignedTable.getShifts();
		if (null == unassignedServer) return;
		unassignedServer.clear();
		unassignedServer.setBulkEdit(true);

		DataServer assignedServer = assignedTable.getShifts();
		if (null == assignedServer) return;

		ArrayList<Integer> resIDChanged = new ArrayList<Integer>();
		ArrayList<Long> moietyIDChanged = new ArrayList<Long>();

		for (Iterator<Shift> iter = assignedServer.iterator(); iter.hasNext(); ) {
			Shift assignedShift = iter.next();
			// Plain shifts that have no peak picks are not copied.
			if ((null == assignedShift) || !(assignedShift instanceof AveragePeakShift)) continue;
			copyAxisPeak((AveragePeakShift) assignedShift, "N", resIDChanged, moietyIDChanged);
		}
		// Colours are refreshed only when some prev or next atom names are configured.
		if (curAtomsForPrev.size() + curAtomsForNext.size() > 0) {
			for (Iterator<Integer> iter = resIDChanged.iterator(); iter.hasNext(); ) {
				Integer key = iter.next();
				updateConfidence(key);
			}
		}
		if (null != assignMonomers && null != study) {
			// All guesses are cleared but only the changed moieties are recomputed, so a moiety
			// that got no copied shift ends up with no guess.
			clearResTypes();
			for (Iterator<Long> iter = moietyIDChanged.iterator(); iter.hasNext(); ) {
				Long key = iter.next();
				updateResTypes(key);
			}
		}
		// Bulk edit is on for the whole copy and is switched off only here.
		unassignedServer.setBulkEdit(false);
	}

	
	/**
	* creates the BAM shift table and listens to shift changes of the assigned table
	*/
	public void newBamShiftServerListener () {
		// For a list of tables, the first sub-table that has a peak listener and a study becomes
		// the assigned table. If none qualifies, the list itself is assigned again.
		if ((null != assignedTable) && (assignedTable instanceof ShiftTableList)) {
			ShiftTableList tableList = (ShiftTableList) assignedTable; 
			this.assignedTable = null;
			int sz = tableList.tablesSize();
			// The loop stops as soon as setAssignedTable has installed a table.
			for (int i=0; (null == assignedTable) && (i < sz); i++) {
				ShiftTable testTable = tableList.getTables(i);
				if ((null != testTable.getPeakListener()) && (null != testTable.getStudy())) {
					setAssignedTable(testTable);
				}
			}
			if (null == assignedTable) {
				setAssignedTable(tableList);
			}
		}
		if ((null == assignedTable) || (null == toMoietyID)) return;
		// The derived table gets its own data server with tree-map taps, the assigned table's
		// segment and study, and a name with the prefix 'BAM-'.
		DataServer bamAssignServer = new DataServer();
		bamAssignServer.setName("BAM-Shifts-DataServer");
		DataTapTreeMap bamAssignList = new DataTapTreeMap();
		bamAssignServer.addTapsForPut(bamAssignList);
		bamAssignServer.addTapsForGet(bamAssignList);
		ShiftTable bamShiftTable = new ShiftTable();
		bamShiftTable.setSegmentID(assignedTable.getSegmentID());
		bamShiftTable.setStudy(assignedTable.getStudy());
		bamShiftTable.setName("BAM-"+assignedTable.getName());
		bamShiftTable.setShifts(bamAssignServer);
		BamShiftServerListener bamShiftServerListener = new BamShiftServerListener();
		bamShiftServerListener.setBackboneAssignMap(this);
		DataServer assignedShifts = assignedTable.getShifts();
		if (null != assignedShifts) {
			// Registered on the assigned table's data server, so later shift changes there reach
			// this map through the listener.
			assignedShifts.addPropertyChangeListener(bamShiftServerListener);
		}
		// Order matters: initUnassignedTable needs the derived table in place, and
		// initAtomShiftMap builds its views on that table.
		this.setUnassignedTable(bamShiftTable);
		initUnassignedTable();
		initAtomShiftMap(bamShiftTable);
	}

	
	/**
	 * pop up GUI to allow user to select a Backbone Assign Map file
	 * 
	 * study: <code>Study</code> to use for persisting/searching BAM
	 */
	public static File showBAMFileChooser (File initFile, Study study) {
		// Shows the chooser in a modal OK/Cancel dialog until the user cancels (giving null),
		// enters valid values, or picks 'Ignore Errors'. That option is offered only for ignorable
		// errors and is index 1; 'Fix Errors' reopens the dialog.
		BAMFileChooser propertyPanel = new BAMFileChooser();
		if (null != initFile) {
			propertyPanel.setSelectedFile(initFile);
			propertyPanel.updateContainer();
		}
		if (null != study) {
			propertyPanel.setStudy(study);
		}
		
		String title = "Backbone Assign Map Chooser";
		String errorTitle = "Error(s) Selecting BAM File";
		boolean showQueryPanel = true;
		while (showQueryPanel) {
			int option = 	JOptionPane.showConfirmDialog(
	            	null, propertyPanel, title,
	                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if ((JOptionPane.CLOSED_OPTION == option) || (JOptionPane.CANCEL_OPTION == option) ||
				(JOptionPane.NO_OPTION == option)) {
				System.out.println("   Dialog Cancelled");
				return null;
			} 
			if (propertyPanel.errorInUserValues()) {
				String[]  options = null;
				if (propertyPanel.isErrorIgnorable()) {
					options = new String[] {
						"Fix Errors",
						"Ignore Errors"};
				} else {
					options = new String[] {
						"Fix Errors"};
				}
				if (1 == propertyPanel.showErrorPanel(propertyPanel,errorTitle,options,"Fix Errors")) {
					showQueryPanel = false;
				}
			} else {
				showQueryPanel = false;
			}
		}
		return propertyPanel.getSelectedFile();
		
	}

	

	private static String canonicalPath (String value) {
		// Null stays null. When the canonical path cannot be resolved, the absolute path is
		// returned instead.
		if (null == value) return null;
		File aFile = new File(value);
		try {
			return aFile.getCanonicalPath();
		} catch (IOException e) {
			System.out.println("BackboneAssignMap.canonicalPath: IOException");
			System.out.println("   " + e);
			System.out.println();
			System.out.println("Use the absolute path:  " + aFile.getAbsolutePath());
			return aFile.getAbsolutePath();
		}
	}

	public static BackboneAssignMap createBackboneAssignMap (String path, String fileName) {
		// Without a table, the study and consistency checks are skipped (ignoreErrors is true).
		return createBackboneAssignMap (path, fileName, (ShiftTable) null, true);
	}
	
	public static BackboneAssignMap createBackboneAssignMap (String path, String fileName, ShiftTable origTable) {
		// With a table, every check runs.
		return createBackboneAssignMap (path, fileName, origTable, false);
	}
	
	/**
	 * Loads the file, first creating a default one if it is absent and the user agrees. It returns
	 * null whenever the user declines a prompt or the directory cannot be written. Unless
	 * ignoreErrors is set, it checks the stored study path and name, binds the map to origTable
	 * and runs checkConsistency, then offers a repair or another file and retries by recursion.
	 */
	public static BackboneAssignMap createBackboneAssignMap (String path, String fileName,
		ShiftTable origTable, boolean ignoreErrors) {
		//  check that backbone assign map is set, else run empty without BAM function
		Study study = null;
		NamedNode bamNode = null;
		if (null != origTable) {
			study = origTable.getStudy();
			bamNode = origTable.getBackboneAssignMapNode();
		}
		// EntityViaPy's study is set for the XML reads and writes below and cleared on each return
		// path; the recursive returns clear it inside the nested call.
		EntityViaPy.setStudy(study);
		BackboneAssignMap bam = null;
		File origBAMFile = null;
		String text = null;
		String title = null;
		if (null != path) {
			origBAMFile = new File(path,fileName);
		} else {
			origBAMFile = new File(fileName);
		}
		
		if (null == origBAMFile) {
			text = "<html>Warning Backbone Assign Map file is not set.<br>" + 
					 "Disabling Backbone Assign Map.<br></html>";
			title = "Backbone Assign Map file not set";
			AGuiBox.warningPanel(text, title, null);
			EntityViaPy.setStudy(null);
			return null;
		}
		File parentFile = origBAMFile.getAbsoluteFile().getParentFile();
		// Nothing is loaded unless the file's folder is writable; otherwise a warning is shown and
		// null returned.
		if ((null != parentFile) && parentFile.canWrite() ) {
			if (! origBAMFile.exists()) {
				text = "<html>File for Backbone Assign Map does not exist:<br>" + 
						 "&nbsp;&nbsp;&nbsp;"+origBAMFile.getName() + "<br><br>" + 
						 "Click OK to create default Backbone Assign Map."+ "<br>" + 
						 "Click Cancel to Disable Backbone Assign Map.<br></html>";
				title = "File not Found for Backbone Assign Map";
				if ( ! AGuiBox.questionReturnsOK(text, title, null)) {
					EntityViaPy.setStudy(null);
					return null;
				}
				bam = new BackboneAssignMap();
				// set default values
				String[] atoms = new String[]{"C:-1", "CA:-1", "CB:-1", "N:+1"};
				for (String atom : atoms) {
					bam.putMaxError(atom, 0.40d);
				}
				atoms = new String[]{"HA:-1", "HB:-1"};
				for (String atom : atoms) {
					bam.putMaxError(atom, 0.04d);
				}
				bam.setFile(origBAMFile);
				EntityViaPy.persistToXML(path, fileName,
						"Backbone Assign Map",bam);
			}
			// Always read back from disk, so a freshly created default goes through the same
			// converter as an existing file.
			bam = (BackboneAssignMap) EntityViaPy.createFromXML(path, fileName,
					"Backbone Assign Map");
			bam.setFile(new File(path,fileName));
			if (ignoreErrors) {
				EntityViaPy.setStudy(null);
				return bam;
			}
			//  check value of curStudyFilePath and curStudyFileName
			String curStudyFilePath = null;
			// The current study path and name come from the study, or from the global 'Property'
			// variables when it does not supply them.
			if (null != study) curStudyFilePath = study.getFilePath();
			if (null == curStudyFilePath) {
				curStudyFilePath = (String) ObjectCache.getGlobalVariable("Property", "studyFilePath");
			}
			String curStudyFileName = null;
			if (null != study) curStudyFileName = study.getFileName();
			if (null == curStudyFileName) {
				curStudyFileName = (String) ObjectCache.getGlobalVariable("Property", "studyFileName");
			}
			// check if study properties are set
			if ((null == bam.getStudyFilePath()) || (null == bam.getStudyFileName())) {
				text = "<html><b>Missing values 'studyFilePath' and/or 'studyFileName' in</b><br>" +
					"Backbone Assign Map: <br>&nbsp;&nbsp;&nbsp;"+origBAMFile.getPath()+"<br><br>" +
					"<b>Click OK</b> to update with current values" + "<br>" + 
					"&nbsp;&nbsp;&nbsp;studyFilePath: "+curStudyFilePath+"<br>" +
					"&nbsp;&nbsp;&nbsp;studyFileName: "+curStudyFileName+"<br>" +
					"<b>Click Cancel</b> to Disable Backbone Assign Map.<br></html>";
				title = "Missing Properties in Backbone Assign Map";
				if ( ! AGuiBox.questionReturnsOK(text, title, null)) {
					EntityViaPy.setStudy(null);
					return null;
				}
				bam.setStudyFilePath(curStudyFilePath);
				bam.setStudyFileName(curStudyFileName);
				EntityViaPy.persistToXML(path, fileName, 
					"Backbone Assign Map",bam);
			}
			// check if study properties are correct
			int consistencyResult = UNABLE_TO_RUN;
			String bamStudyFilePath = bam.getStudyFilePath();
			String bamStudyFileName = bam.getStudyFileName();
			// Both names are compared with '.xipp' appended when missing (the case of the suffix
			// is ignored), so 'abc' and 'abc.xipp' match. Paths are compared in canonical form.
			if ( (null != bamStudyFileName) && 
				!bamStudyFileName.toLowerCase().endsWith(".xipp")) {
				bamStudyFileName += ".xipp";
			}
			if ( (null != curStudyFileName) && 
				!curStudyFileName.toLowerCase().endsWith(".xipp")) {
				curStudyFileName += ".xipp";
			}
			boolean showPanel = (!canonicalPath(curStudyFilePath).equals(bamStudyFilePath) ||
 				!curStudyFileName.equals(bamStudyFileName));
			title = "Wrong Values in Backbone Assign Map";
			if (showPanel) {
				text = "<html><b>Wrong 'studyFilePath' and/or 'studyFileName' Values</b><br>"+
					"in Backbone Assign Map compared to Current Study <br><br>" +
					"Values in BAM File: "+origBAMFile.getName() + "<br>" +
					"&nbsp;&nbsp;&nbsp;studyFilePath:&nbsp;&nbsp;&nbsp;" + bam.getStudyFilePath() + "<br>" +
					"&nbsp;&nbsp;&nbsp;studyFileName:&nbsp;&nbsp;" + bam.getStudyFileName() + "<br>" + 
					"<br>" + "Current Study Path and File-Name: " + "<br>" +
					"&nbsp;&nbsp;&nbsp;studyFilePath:&nbsp;&nbsp;&nbsp;" + curStudyFilePath + "<br>" +
					"&nbsp;&nbsp;&nbsp;studyFileName:&nbsp;&nbsp;" + curStudyFileName + "<br>" + 
					"<br>" + "Possible causes of this include:" + "<br>" +
					"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;(1) Copied BAM File from a different Study" + "<br>" + 
					"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;(2) Copied *.xipp File to a new File or Directory" + "<br>" + 
					"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;(3) BAM File belongs to a different Study" + "<br>" + 
					"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;(4) Edited BAM File to manually change Values"+"<br>" +
					"<br>" + "Only use a Backbone Assign Map File if your are absolutely" +"<br>" +
					"sure that the entries are consistent with Assignment Table in Study" +"<br>" + 
					"<br><b>Click OK</b> to Choose a different or New Backbone Assign Map" + "<br>" + 
					"&nbsp;&nbsp;&nbsp;" + origBAMFile.getPath() +"<br><br>" +
					"<b>Click Cancel</b> to Disable Backbone Assign Map.<br></html>";
			
				// OK opens the chooser. A chosen file is stored in the tree node's path and
				// fileName properties, the owning file node is rewritten, and loading starts again
				// with the new file.
				if ( AGuiBox.questionReturnsOK(text, title, null)) {
					File newBAMFile = showBAMFileChooser(origBAMFile, study);
					if (null != newBAMFile) {
						if (null != bamNode) {
							MasterModel mm = Main.getMasterModel();
							bamNode.setProperty(mm, "path", newBAMFile.getParent());
							bamNode.setProperty(mm, "fileName", newBAMFile.getName());
							NamedNode fileNode = null;
							if (null != mm) {
								fileNode =  mm.getFileNode(bamNode);
							}
							if (null != fileNode) {
								EntityViaPy.writeStudiesByFile(fileNode);
							}
						}

						return createBackboneAssignMap(newBAMFile.getParent(), newBAMFile.getName(), origTable);
					}
				}
				EntityViaPy.setStudy(null);
				return null;

			}
			// start check if internal values in BAM file are wrong 
			if (null != origTable) {
				// Binding order: the table first, so that setStudy can find the segment through
				// it, and then the derived table is built before the check.
				bam.setAssignedTable(origTable);
				origTable.setBackboneAssignMap(bam);
				bam.setStudy(study);
				bam.newBamShiftServerListener();
				 StringBuilder details = new StringBuilder();
 				details.append("#***************************************************\n");
				details.append("#  BackboneAssignMap consistency Check Failed!" + "\n");
				details.append("#    Input Data:" + "\n");
				details.append("#       BAM File: " + path +"/"+fileName + "\n");
				details.append("#       Assigned Table Name: " + origTable.getName() + "\n");
				details.append("#" + "\n");

				consistencyResult = bam.checkConsistency(details);
				// Only a result of exactly RESID_NOT_IN_BAM is offered the automatic repair; any
				// combination with other flags goes to the file-chooser branch.
				if (RESID_NOT_IN_BAM == consistencyResult) {
					System.out.println(details.toString());
					text = "<html><b>Consistency check failed for Backbone Assign Map</b><br>" +
						"in BAM File: "+origBAMFile.getPath() + "<br><br>" +
						"All Errors involve an Assigned ResID not defined in BAM Table" + "<br>" +
						"See Details below in ScrollPane and in ~/Xipp/xippOutput.log" + "<br><br>" +
						"This can be fixed by generating new Moiety IDs for BAM Table"+"<br><br>" +
						"<b>Click OK</b> to Generate new Moiety IDs for Backbone Assign Map" + "<br><br>" + 
						"<b>Click Cancel</b> to Disable Backbone Assign Map.<br></html>";
					JLabel questionLabel = new JLabel(text);
					JTextArea bamErrors = new JTextArea(details.toString(),25,30);
					JScrollPane scrollPane = new JScrollPane(bamErrors);
					Box question = Box.createVerticalBox();
					question.add(questionLabel);
					question.add(Box.createVerticalStrut(4));
					question.add(scrollPane);
					question.add(Box.createVerticalStrut(8));
					if ( AGuiBox.questionReturnsOK(question, title, null)) {
						// The repair adds the missing pairs, saves once, and reloads from disk, so
						// the repaired file is checked again.
						bam.createMissingMoietyIDEntries();
						EntityViaPy.setStudy(study);
						EntityViaPy.persistToXML(origBAMFile.getParent(),origBAMFile.getName(), "Backbone Assign Map", bam);
						EntityViaPy.setStudy(null);
						return createBackboneAssignMap(origBAMFile.getParent(), origBAMFile.getName(), origTable);
					} else {
						EntityViaPy.setStudy(null);
						return null;
					}
				} else if (BAM_OK != consistencyResult) {
					System.out.println(details.toString());
					text = "<html><b>Consistency check failed for Backbone Assign Map</b><br>" +
						"in BAM File: "+origBAMFile.getPath() + "<br><br>" +
						"See Details below in ScrollPane and in ~/Xipp/xippOutput.log" + "<br><br>" +
						"Possible causes of this include:" + "<br>" +
						"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;(1) Copied BAM File from a different Study" + "<br>" + 
						"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;(2) BAM File belongs to a different Study" + "<br>" + 
						"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;(3) Edited BAM File to manually change Values"+"<br>" +
						"<br>" + "Only use a Backbone Assign Map File if your are absolutely" +"<br>" +
						"sure that the entries are consistent with Assignment Table in Study" +"<br>" + 
						"<br><b>Click OK</b> to Choose a different (ie empty new) Backbone Assign Map" + "<br><br>" + 
						"<b>Click Cancel</b> to Disable Backbone Assign Map.<br></html>";
					JLabel questionLabel = new JLabel(text);
					JTextArea bamErrors = new JTextArea(details.toString(),25,30);
					JScrollPane scrollPane = new JScrollPane(bamErrors);
					Box question = Box.createVerticalBox();
					question.add(questionLabel);
					question.add(Box.createVerticalStrut(4));
					question.add(scrollPane);
					question.add(Box.createVerticalStrut(8));
				
					if ( AGuiBox.questionReturnsOK(question, title, null)) {
						File newBAMFile = showBAMFileChooser(origBAMFile, study);
						if (null != newBAMFile) {
							if (null != bamNode) {
								MasterModel mm = Main.getMasterModel();
								bamNode.setProperty(mm, "path", newBAMFile.getParent());
								bamNode.setProperty(mm, "fileName", newBAMFile.getName());
								NamedNode fileNode = null;
								if (null != mm) {
									fileNode =  mm.getFileNode(bamNode);
								}
								if (null != fileNode) {
									EntityViaPy.writeStudiesByFile(fileNode);
								}
							}
							return createBackboneAssignMap(newBAMFile.getParent(), newBAMFile.getName(), origTable);
						} else {
							EntityViaPy.setStudy(null);
							return null;
						}
					} else {
						EntityViaPy.setStudy(null);
						return null;
					}
				}
			}
			// Reached after a clean check, or when no table was given.
			EntityViaPy.setStudy(null);
			return bam;
		}
		// Reached when the parent folder is missing or cannot be written.
		String dirName = (null == parentFile) ? "Null" : parentFile.getName();
		text = "<html>Unable to write to Backbone Assign Map to directory:<br>"+
			"&nbsp;&nbsp;&nbsp;"+dirName+"<br><br>"+
			"Disabling Backbone Assign Map.<br></html>";
		title = "Directory not writable for Backbone Assign Map";
		AGuiBox.warningPanel(text,title,null);
		EntityViaPy.setStudy(null);
		return null;
	}


	/**
	 * adds mapping (resID->moietyID)  and write file  unless
	 * event.setWriteBAMFile(false) is called prior
	 */
	public void residueAssigned (BackboneAssignEvent event)  {
		// After the map changes, the residue and both its neighbours are recoloured and then the
		// outside listeners are told.
		if (null == event) return;
		int resID = event.getResID();
		this.mapAssignResID(resID,event.getMoietyID(),event.isWriteBAMFile());
		this.updateConfidence(resID-1);
		this.updateConfidence(resID);
		this.updateConfidence(resID+1);
		fireResidueAssigned (event);
	}
	
	/**
	 * remove mapping (resID->moietyID)  and write file  unless
	 * event.setWriteBAMFile(false) is called prior
	 */
	public void residueUnassigned (BackboneAssignEvent event)  {
		// Mirror of residueAssigned: the pair is removed, the residue and its neighbours are
		// recoloured, and then listeners are notified.
		if (null == event) return;
		int resID = event.getResID();
		this.mapUnassignResID(resID,event.isWriteBAMFile());
		this.updateConfidence(resID-1);
		this.updateConfidence(resID);
		this.updateConfidence(resID+1);
		fireResidueUnassigned (event);
	}
	
	/**
	 * replace resID-> map entry, retain moietyID and write file  unless
	 * event.setWriteBAMFile(false) is called prior
	 */
	public void residueReassigned (BackboneAssignEvent event)  {
		if (null == event) return;
		// The moietyID is taken from the source residue and stored in the event before listeners
		// see it. If the source has no pair it is MIN_VALUE, which mapAssignResID ignores.
		long moietyID = this.getMoietyID(event.getSourceResID());
		event.setMoietyID(moietyID);
		this.mapUnassignResID(event.getSourceResID(), false);
		this.mapAssignResID(event.getResID(),moietyID,event.isWriteBAMFile());
		// Only the target residue is recoloured here, not its neighbours or the source.
		this.updateConfidence(event.getResID());
		fireResidueReassigned (event);
	}
	
	public void addBackboneAssignListener(BackboneAssignListener listener) {
		listeners.add(listener);
	}
	
	public void removeBackboneAssignListener(BackboneAssignListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * BackboneAssignEvent  assignResidueEvent
	 */
	public void fireResidueAssigned ( BackboneAssignEvent event ) {
		// Listeners run in order on the caller's thread, and an exception from one stops the rest.
		if ((0 == listeners.size()) || (null == event)) return;
		for (BackboneAssignListener listener:listeners) {
			listener.residueAssigned(event);
		}
	}
	
	/**
	 * BackboneAssignEvent  unassignResidueEvent
	 */
	public void fireResidueUnassigned ( BackboneAssignEvent event ) {
		if ((0 == listeners.size()) || (null == event)) return;
		for (BackboneAssignListener listener:listeners) {
			listener.residueUnassigned(event);
		}
	}
	
	/**
	 * BackboneAssignEvent  reassignResidueEvent
	 */
	public void fireResidueReassigned ( BackboneAssignEvent event ) {
		if ((0 == listeners.size()) || (null == event)) return;
		for (BackboneAssignListener listener:listeners) {
			listener.residueReassigned(event);
		}
	}
	

	
	
	
	/**
	 * XStream converter for the map. The study given through setStudy is used only to supply a
	 * path or name that the map lacks.
	 */
	public static class XMLConverter implements Converter, WithStudy {

		protected Study study = null;

		public boolean canConvert(Class testClass) {
			// Only an exact class match is converted; subclasses are not.
			return (BackboneAssignMap.class == testClass);
		}

		protected void marshalAssignMapEntry (Integer resID, Long moietyID, HierarchicalStreamWriter writer) {
			// An entry with a null side is skipped, which lets the ordered writer pass resIDs that
			// have no pair.
			if ((null == resID) || (null == moietyID)) return;
			writer.startNode("entry");
			writer.addAttribute("resID",resID.toString());
			writer.addAttribute("moietyID",moietyID.toString());
			writer.endNode();

		}
		
		public void marshal(Object obj, HierarchicalStreamWriter writer,
			MarshallingContext context) {
			BackboneAssignMap bam = (BackboneAssignMap) obj;
			// The bounds are written only when set. unmarshal does not read them back; it
			// recomputes them from the entries.
			if (bam.getMinResID() != Integer.MAX_VALUE) {
				writer.addAttribute("minResID", Integer.toString(bam.getMinResID()));
			}
			if (bam.getMaxResID() != Integer.MIN_VALUE) {
				writer.addAttribute("maxResID", Integer.toString(bam.getMaxResID()));
			}
			// Path and name fall back to the converter's study and then to the global 'Property'
			// variables.
			String buff = bam.getStudyFilePath();
			if (null == buff) {
				if (null != study) {
					buff = study.getFilePath();
				} else {
					buff = (String) ObjectCache.getGlobalVariable("Property","studyFilePath");
				}
			}
			writer.startNode("studyFilePath");
			writer.setValue(buff);
			writer.endNode();
			
			buff = bam.getStudyFileName();
			if (null == buff) {
				if (null != study) {
					buff = study.getFileName();
				} else {
					buff = (String) ObjectCache.getGlobalVariable("Property","studyFileName");
				}
			}
			writer.startNode("studyFileName");
			writer.setValue(buff);
			writer.endNode();

			Map maxError = bam.getMaxError();
			if (maxError.size() > 0) {
				writer.startNode("maxError");
				context.convertAnother(maxError, EntityViaPy.mapSKeyConverter);
				writer.endNode();
			}
			Map<Integer,Long> resIDMap = bam.getAssignMap();
			if (resIDMap.size() > 0) {
				writer.startNode("assignMap");
				int minResID = bam.getMinResID();
				int maxResID = bam.getMaxResID();
				// With at least two distinct resIDs, entries are written in ascending resID order:
				// bounds 3..6 with pairs at 3 and 5 give two entries. A single resID has min equal
				// to max and is written through the key set.
				if (minResID < maxResID) {
					for (int res=minResID; res<=maxResID; res++) {
						Integer resID =  res;
						marshalAssignMapEntry ( resID, resIDMap.get( resID), writer);
					}
				} else {
					for (Iterator<Integer> iter = resIDMap.keySet().iterator(); iter.hasNext(); ) {
						Integer resID = iter.next();
						marshalAssignMapEntry ( resID, resIDMap.get( resID), writer);
					}
				}
				writer.endNode();
			}
		}

		protected void unmarshalAssignMapEntry  (BackboneAssignMap bam, HierarchicalStreamReader reader) {
			// Reads one child element. An entry with a missing or non-numeric attribute is
			// skipped; a valid one is paired without a file write.
			if ((null == bam) || (null == reader)) return;
			reader.moveDown();
			Integer resID = null;
			String buff = reader.getAttribute("resID");
			if (null != buff) {
				try {
					resID = Integer.valueOf(buff);
				} catch (NumberFormatException e) {
					resID = null;
				}
			}
			Long moietyID = null;
			buff = reader.getAttribute("moietyID");
			if (null != buff) {
				try {
					moietyID = Long.valueOf(buff);
				} catch (NumberFormatException e) {
					moietyID = null;
				}
			}
			if ((null != resID) && (null != moietyID)) {
				bam.mapAssignResID(resID, moietyID.longValue(), false);
			}
			reader.moveUp();
		}
		
		public Object unmarshal (HierarchicalStreamReader reader, UnmarshallingContext context) {
			BackboneAssignMap bam = null;
			bam = new BackboneAssignMap();
			// Path and name start as null, so a file without those nodes is caught by the
			// missing-values prompt in createBackboneAssignMap.
			bam.setStudyFilePath(null);
			bam.setStudyFileName(null);
			
			// Children other than the four known names are stepped over.
			while (reader.hasMoreChildren()) {
				reader.moveDown();
				String xmlNodeName = reader.getNodeName();
				if (xmlNodeName.equals("studyFilePath")) {
					String buff = reader.getValue();
					bam.setStudyFilePath(buff);
				} else if (xmlNodeName.equals("studyFileName")) {
					String buff = reader.getValue();
					bam.setStudyFileName(buff);
				} else if (xmlNodeName.equals("maxError")) {
					HashMap map = (HashMap) context.convertAnother(bam, HashMap.class, EntityViaPy.mapSKeyConverter);
					Set<String> keys = map.keySet();
					for (String key : keys) {
						// Each value is cast to Double, so a value of any other type throws
						// ClassCastException.
						bam.putMaxError (key, (Double) map.get(key));
					}
				} else if (xmlNodeName.equals("assignMap")) {
					while (reader.hasMoreChildren()) {
						unmarshalAssignMapEntry (bam, reader);
					}
				}
				reader.moveUp();
			}
			return bam;
		}
		
		public void setStudy (Study value) {
			study = value;
		}
		
		public Study getStudy () {
			return study;
		}
	}
}
