package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.assignment.AveragePeakShift;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftSelector;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FixCOInShiftTable extends AbstractAssignerLink implements ChainableAction, AxisConstants {
	// ---------- Instance Members ----------
	protected ShiftTable shiftTable = null;
	protected HashMap<String,Boolean> prevOnlyExps = new HashMap<String,Boolean>();
	protected ShiftSelector shiftSelector = null;

	// ---------- Constructors ----------
	public FixCOInShiftTable() {
		linkEnabled = true;
	}
	public FixCOInShiftTable(ActionChain value) {
		super(value);
		linkEnabled = true;
	}
	public FixCOInShiftTable(String name) {
		super(name);
		linkEnabled = true;
	}
	public FixCOInShiftTable(String name, ActionChain value) {
		super(name,value);
		linkEnabled = true;
	}
	
	// ---------- Action Methods ----------
	public void actionPerformed(ActionEvent ae) {
		if (! enabled) return; // Not enabled
		
		Object source = extractStateData(ae);
		if (source instanceof PeakPick) {
			linkActionPerformed(source);
		} else {
			// A non-peak source must carry a base-10 moiety ID as the command; otherwise the event
			// is dropped.
			long moietyID = Integer.MIN_VALUE;
			String actionCommand = ae.getActionCommand();
			try {
				moietyID = Long.parseLong(actionCommand,10);
			} catch (Exception e) { return; }
			Moiety moiety = study.getMoiety(moietyID);
			if (null != moiety) linkActionPerformed(moiety);
		}
	}
	public Object extractStateData(ActionEvent ae) {
		return ae.getSource(); // Ignore
	}
	public void linkActionPerformed(Object data) {
		if (debugLevel >= 30) {
			System.out.println("FixCOInShiftTable.linkActionPerformed: At Top");
			System.out.println("   data is a          " + ObjectFactory.className(data));
			if (null != data && data instanceof PeakPick) {
				System.out.println("   projectName:        " + ((PeakPick) data).getProjectName());
				System.out.println("   Peak ID:            " + ((PeakPick) data).getID());
			}
			if (null != data && data instanceof Moiety) {
				System.out.println("   moietyID:           " + ((Moiety) data).getId());
			}
		}

		// Only peaks and moieties are handled; any other data
		// stops here.
		if (null == data || ! (data instanceof PeakPick || data instanceof Moiety)) return; // Wrong data
		if (null == shiftTable || null == shiftSelector) return; // Won't make other objects
		if (! linkEnabled) return; // Not enabled

		PeakPick peak = null;
		Moiety targetMoiety = null;
		if (data instanceof PeakPick) {
			peak = (PeakPick) data;
			
			// Retrieve moiety from peak
			Table assignedPeak = peak.getAssignment();
			if (null == assignedPeak) return; // Not assigned
			// A peak must have exactly one assignment row; its "N" atom gives the target moiety.
			if (1 != assignedPeak.size()) return; // Not a simple assignment
			Atom nAtom = (Atom) assignedPeak.getFirstRow().get("N");
			targetMoiety = study.getMoiety(nAtom);
		} else if (data instanceof Moiety) {
			targetMoiety = (Moiety) data;
		}
		if (null == targetMoiety) return; // Not normal residue or atom
		if (targetMoiety instanceof Residue) return; // Residues are skipped

		// Build lists of shifts
		List<Shift> prevShifts = new ArrayList<Shift>(8);
		List<Shift> intraShifts = new ArrayList<Shift>(8);		
		findShifts(targetMoiety,prevShifts,intraShifts);

		// Check shifts
		fixPrevShifts(targetMoiety,prevShifts);
		// This passes the count of previous-residue shifts; moving them does not change the list
		// size.
		fixIntraShifts(targetMoiety,intraShifts,prevShifts.size());
	}
	protected void findShifts(Moiety targetMoiety, List<Shift> prevShifts, List<Shift> intraShifts) {
		//  Parameter checks
		if (null != prevShifts) prevShifts.clear();
		if (null != intraShifts) intraShifts.clear();
		// Both lists are emptied first, so on a null moiety the caller sees no shifts.
		if (null == targetMoiety || null == prevShifts || null == intraShifts) return;

		//  Build lists of shifts
		shiftSelector.setMoietyID(new long[] { targetMoiety.getId() } );
		DataServer shiftServer = shiftTable.getShifts();
		Iterator<Shift> iter = shiftServer.iterator(shiftSelector);
		// Loop through all shifts, sorting them between previous residue and this residue
		while (iter.hasNext()) {
			Shift aShift = iter.next();
			if (null == aShift) continue; // Should never happen, but...
			if (! (aShift instanceof AveragePeakShift)) continue; // Not an average shift
			AveragePeakShift averageShift = (AveragePeakShift) aShift;
			for (AxisPeakPick axisPeak : averageShift) {
				if (null == axisPeak.peakPick) continue; // Skip
				String projectName = axisPeak.peakPick.getProjectName();
				// One peak from a flagged project is enough to count the whole average shift as
				// previous-residue.
				if (isPrevOnlyExps(projectName)) {
					prevShifts.add(averageShift); // Previous residue shift
					break;
				}
			}
			if (prevShifts.contains(aShift)) continue;
			intraShifts.add(aShift); // Intraresidue shift
		}		
	}
	protected void forceOffset(Moiety targetMoiety, List<Shift> shifts, int resOffset) {
		// Parameters are OK?
		if (null == shifts || 0 == shifts.size()) return;

		// Check all shifts and move any to new resOffset
		// Also handles equivalent shifts.
		int sz = shifts.size();
		for (int indx = 0; indx < sz; indx++) {			
			// Retrieve the shift, continue if no shift
			Shift aShift = shifts.get(indx);
			if (null == aShift) continue;
			
			// Retrieve old atom, continue if no atom
			Atom oldAtom = study.getAtom(aShift.getId());
			if (null == oldAtom) continue;
			// Only ambiguous unassigned atoms are candidates for moving.
			if (! (oldAtom instanceof UnassignedAtom)) continue; // If it isn't unassigned, do nothing
			
			//    Build new atom
			int[] oldResOffset = null;												
			boolean isUnique = ! ((UnassignedAtom) oldAtom).isAmbiguous(); // Use this for if we should do anything
			if (isUnique) continue; // Don't do anything, already unique, so known good.
			  
			// Is an Ambiguous Atom.  Get the resOffset, if it has one.
			oldResOffset = ((UnassignedAtom) oldAtom).getResOffset(); // Old resOffset
			// A missing resOffset counts as offset 0, so no change is needed when 0 is requested.
			if ((null == oldResOffset) && (0 == resOffset)) continue; // No change
			if ((null != oldResOffset) && (1 == oldResOffset.length) && (oldResOffset[0] == resOffset)) continue; // No change

			// Only move if the requested resOffset is one of the old ones
			boolean isAvailable = false;
			// A null old resOffset never matches, so such atoms are left unmoved here.
			for (int offsetID = 0; (null != oldResOffset) && (offsetID < oldResOffset.length) && ! isAvailable; offsetID++) {
				isAvailable = (resOffset == oldResOffset[offsetID]);
			}
			// A move is made only to an offset the atom already allows. For example, {-1, 0} asked
			// for -1 becomes {-1}, but {0} asked for -1 is skipped.
			if (! isAvailable) continue;
				
			//    Build the new (!), unassigned atom
			UnassignedAtom testAtom = new UnassignedAtom();
			testAtom.setName(oldAtom.getName());
			testAtom.setResOffset(new int[] { resOffset });

			// Retrieve previous Atom
			Atom newAtom = targetMoiety.findEquivalent(testAtom); // Try to remove redundancy
			Shift testShift;
			if (null != newAtom) testShift = shiftTable.getShift(newAtom.getId()); // No generateShifts
			else testShift = null; // If not atom, will then not be shift

			// If can't find, or if an existing shift, add this new one
			if ((null == newAtom) || (null != testShift)) {
				newAtom = testAtom;
				targetMoiety.add(newAtom);	// Moiety adds atom (replacing old one if necessary)
			}
			
	    //    Change the shift to the new atom
			Shift newShift = null;
			newShift = shiftTable.moveShift(aShift,newAtom,false,false,true);

			//    Replace shift in lists
			if (null == newShift) continue; // Failed to move
			if (newShift == aShift) continue; // Doesn't update this shift						
			// Storing the moved shift keeps the list pointing at the current shift object.
			shifts.set(indx,newShift);
		}
	}
	protected void fixPrevShifts(Moiety targetMoiety, List<Shift> prevShifts) {
		// Check parameters for null
		if (null == targetMoiety || null == prevShifts) return;
		if (0 == prevShifts.size()) return; // No shifts
		
		// Change previous Cs resOffset to -1
		forceOffset(targetMoiety,prevShifts,-1);
	}
	protected void fixIntraShifts(Moiety targetMoiety, List<Shift> intraShifts, int prevCount) {
		// Check parameters for null
		if (null == targetMoiety || null == intraShifts) return;
		if (0 == intraShifts.size()) return; // No shifts

		// Correct resOffset as needed
		if (1 == prevCount) { // One previous-residue shift was found
			forceOffset(targetMoiety,intraShifts,0);
		} // Else do not do anything - risky, as may have assigned incorrectly
	}
	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.jecand.actions.ChainableAction#setActionChain(gov.nih.dgarrett.jecand.actions.ActionChain)
	 */
	public void setActionChain(ActionChain value) {
		// Ignore
	}

	// ---------- Instance Methods ----------
	public boolean isPrevOnlyExps(String projectName) {
		if (null == projectName) return false;
		// A null name or an unregistered project counts as not previous-only.
		Boolean value = prevOnlyExps.get(projectName);
		if (null == value) return false;
		return value.booleanValue();
	}
	public void putPrevOnlyExps(String projectName, boolean value) {
		if (null == projectName) return;		
		putPrevOnlyExps(projectName, (Boolean) value);
	}
	public void putPrevOnlyExps(String projectName, Boolean value) {
		if (null == projectName || null == value) return;		
		prevOnlyExps.put(projectName, value);
	}

	/**
	 * @param value The shiftTable to set.
	 */
	public void setShiftTable(ShiftTable value) {
		shiftTable = value;
	}
	/**
	 * @return Returns the shiftTable.
	 */
	public ShiftTable getShiftTable() {
		return shiftTable;
	}
	/**
	 * @param value The shiftSelector to set.
	 */
	public void setShiftSelector(ShiftSelector value) {
		shiftSelector = value;
	}
	/**
	 * @return Returns the shiftSelector.
	 */
	public ShiftSelector getShiftSelector() {
		return shiftSelector;
	}
}
