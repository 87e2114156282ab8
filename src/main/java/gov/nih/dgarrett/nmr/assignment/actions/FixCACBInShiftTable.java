package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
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

public class FixCACBInShiftTable extends AbstractAssignerLink implements ChainableAction, AxisConstants {
	// ---------- Instance Members ----------
	protected ShiftTable shiftTable = null;
	protected HashMap<String,Boolean> prevOnlyExps = new HashMap<String,Boolean>();
	protected ShiftSelector shiftSelector = null;

	// ---------- Constructors ----------
	public FixCACBInShiftTable() {
		linkEnabled = true;
	}
	public FixCACBInShiftTable(ActionChain value) {
		super(value);
		linkEnabled = true;
	}
	public FixCACBInShiftTable(String name) {
		super(name);
		linkEnabled = true;
	}
	public FixCACBInShiftTable(String name, ActionChain value) {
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
			// Sources that are not peaks must carry a base-10 moiety ID in the action command. A
			// missing or unparsable command is ignored.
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
		if (debugLevel >= 20) {
			System.out.println("FixCACBInShiftTable.linkActionPerformed: At Top");
			System.out.println("   data is a          " + ObjectFactory.className(data));
			if (null != data && data instanceof PeakPick) {
				System.out.println("   projectName:        " + ((PeakPick) data).getProjectName());
				System.out.println("   Peak ID:            " + ((PeakPick) data).getID());
			}
			if (null != data && data instanceof Moiety) {
				System.out.println("   moietyID:           " + ((Moiety) data).getId());
			}
		}

		if (! linkEnabled) return; // Not enabled
		if (null == data || null == shiftTable || null == shiftSelector) return; // Won't make other objects
		if (! (data instanceof PeakPick) && ! (data instanceof Moiety)) return; // Wrong data type

		PeakPick peak = null;
		Moiety targetMoiety = null;
		if (data instanceof PeakPick) {
			peak = (PeakPick) data;
			
			// Retrieve moiety from peak
			Table assignedPeak = peak.getAssignment();
			if (null == assignedPeak) return; // Not assigned
			// A peak must have exactly one assignment row; its "N" atom identifies the moiety to
			// fix.
			if (1 != assignedPeak.size()) return; // Not a simple assignment
			Atom nAtom = (Atom) assignedPeak.getFirstRow().get("N");
			targetMoiety = study.getMoiety(nAtom);
		} else if (data instanceof Moiety) {
			targetMoiety = (Moiety) data;
		}
		if (null == targetMoiety) return; // Not normal residue or atom
		// Residues are not changed here; only other moieties are adjusted.
		if (targetMoiety instanceof Residue) return; // Residues are skipped

		// Build lists of shifts
		List<Shift> prevShifts = new ArrayList<Shift>(8);
		List<Shift> intraShifts = new ArrayList<Shift>(8);		
		findShifts(targetMoiety,prevShifts,intraShifts);

		// Check shifts
		fixPrevShifts(targetMoiety,prevShifts);
		// Only the previous-residue count is passed on; the intraresidue offsets are forced to 0
		// only when exactly two previous-residue shifts were found.
		fixIntraShifts(targetMoiety,intraShifts,prevShifts.size());
	}
	protected void findShifts(Moiety targetMoiety, List<Shift> prevShifts, List<Shift> intraShifts) {
		//  Parameter checks
		if (null != prevShifts) prevShifts.clear();
		if (null != intraShifts) intraShifts.clear();
		// Both lists are cleared first, so the caller gets empty lists on a null moiety.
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
				// A shift is counted as previous-residue as soon as any one of its peaks comes
				// from a flagged project. Otherwise it falls through to the intraresidue list.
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
			// Only ambiguous unassigned atoms are moved; assigned or already unique atoms are left
			// as they are.
			if (! (oldAtom instanceof UnassignedAtom)) continue; // If it isn't unassigned, do nothing
			
			//    Build new atom
			int[] oldResOffset = null;												
			boolean isUnique = ! ((UnassignedAtom) oldAtom).isAmbiguous(); // Use this for if we should do anything
			if (isUnique) continue; // Don't do anything, already unique, so known good.
			  
			// Is an Ambiguous Atom.  Get the resOffset, if it has one.
			oldResOffset = ((UnassignedAtom) oldAtom).getResOffset(); // Old resOffset
			// A missing resOffset counts as offset 0, so it needs no change when 0 is requested.
			if ((null == oldResOffset) && (0 == resOffset)) continue; // No change
			if ((null != oldResOffset) && (1 == oldResOffset.length) && (oldResOffset[0] == resOffset)) continue; // No change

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
			// Putting the moved shift back into the list lets the later ppm rule read the current
			// shift, not the one that was replaced.
			shifts.set(indx,newShift);
		}
	}
	protected void forceAtomName(Moiety targetMoiety, List<Shift> shifts, int indx, String newName) {
		// Parameters are OK?
		if (null == targetMoiety || null == shifts || null == newName) return;
		// Only indexes 0 and 1 are accepted, matching the two-shift pairs built by pipp50ppmRule.
		if ((indx < 0) || (indx >= 2)) return;

		// Check the shift at this index and move it if need be
		// Retrieve the shift, abort if no shift
		if (null == shifts.get(indx)) return; // No shift
		Shift aShift = shifts.get(indx);
			
		// Retrieve old atom, abort if no atom
		Atom oldAtom = study.getAtom(aShift.getId());
		if (null == oldAtom) return;
			
		//    Build new atom
		if (! (oldAtom instanceof AmbiguousAtom)) return; // Only ambiguous atoms are renamed
		if (newName.equals(oldAtom.getName())) return; // no atom to change
		// Only ambiguous atoms are renamed. The new name keeps the old atom's resOffset when it
		// has one, so an offset set earlier survives the rename.
		if (! ((AmbiguousAtom) oldAtom).isAmbiguous()) return; // Do not replace unique atom
					  
		// Is an Ambiguous Atom.  Get the resOffset, if it has one.
		UnassignedAtom testAtom = new UnassignedAtom();
		testAtom.setName(newName);
		int[] resOffset = null;
		if (oldAtom instanceof UnassignedAtom) resOffset = ((UnassignedAtom) oldAtom).getResOffset();
		if (null != resOffset) testAtom.setResOffset(resOffset); // Replace old one
			
		// Retrieve previous Atom
		Atom newAtom = targetMoiety.findEquivalent(testAtom); // Try to remove redundancy
		Shift testShift = null;
		if (null != newAtom) {
			testShift = shiftTable.getShift(newAtom.getId()); // No generateShifts
		}		

		// If can't find, or if an existing shift, add this new one
		if ((null == newAtom) || (null != testShift)) {
			newAtom = testAtom;
			targetMoiety.add(newAtom);	// Moiety adds atom (replacing old one if necessary)
		}
				
	  //    Change the shift to the new atom
		Shift newShift = shiftTable.moveShift(aShift,newAtom,false,false,true);

		//    Replace shift in list
		if (null == newShift) return; // Failed to move
		if (newShift == aShift) return; // Doesn't update this shift						
		shifts.set(indx,newShift);
	}
	protected void pipp50ppmRule(Moiety targetMoiety, List<Shift> shifts) {
		// Parameters are OK?
		if (null == shifts || 2 != shifts.size()) return;
		if (null == shifts.get(0) || null == shifts.get(1)) return;
		
		// Run PIPP's >= 50 ppm rule...
		//   if both >= 50, higher is CB, lower is CA;
		//   otherwise lower is CB, higher is CA
		int higherPPMIndx;
		int lowerPPMIndx;
		if (shifts.get(0).getPpm() > shifts.get(1).getPpm()) {
			higherPPMIndx = 0;
			lowerPPMIndx = 1;
		} else { // Lower index has higher (or equal) ppm
			higherPPMIndx = 1;
			lowerPPMIndx = 0;			
		}
		
		// For example, 56 and 40 ppm give 40 as CB and 56 as CA, while 58 and 52 ppm give 58 as CB
		// and 52 as CA. With equal ppm, index 1 is taken as the higher one.
		if ((shifts.get(0).getPpm() < 50.0) || (shifts.get(1).getPpm() < 50.0)) { 
			// Not both are at least 50.0
			forceAtomName(targetMoiety,shifts,lowerPPMIndx,"CB");			
			forceAtomName(targetMoiety,shifts,higherPPMIndx,"CA");
		} else { // Both are at least 50.0
			forceAtomName(targetMoiety,shifts,higherPPMIndx,"CB");
			forceAtomName(targetMoiety,shifts,lowerPPMIndx,"CA");
		}
	}
	protected void fixPrevShifts(Moiety targetMoiety, List<Shift> prevShifts) {
		// Check parameters for null
		if (null == targetMoiety || null == prevShifts) return;
		if (0 == prevShifts.size()) return; // No shifts
		
		// Change previous shifts resOffset to -1
		forceOffset(targetMoiety,prevShifts,-1);

		// Run PIPP's >= 50 ppm rule...
		pipp50ppmRule(targetMoiety,prevShifts);
	}
	protected void fixIntraShifts(Moiety targetMoiety, List<Shift> intraShifts, int prevCount) {
		// Check parameters for null
		if (null == targetMoiety || null == intraShifts) return;
		if (0 == intraShifts.size()) return; // No shifts

		// Correct resOffset as needed
		if (2 == prevCount) { // There are references to previous residue
			forceOffset(targetMoiety,intraShifts,0);
		} // Else do not do anything - risky, as may have assigned incorrectly

		// Run PIPP's >= 50 ppm rule...
		pipp50ppmRule(targetMoiety,intraShifts);			
	}
	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.jecand.actions.ChainableAction#setActionChain(gov.nih.dgarrett.jecand.actions.ActionChain)
	 */
	public void setActionChain(ActionChain value) {
		// Ignore
	}

	// ---------- Instance Methods ----------
	public boolean isPrevOnlyExps(String projectName) {
		// Unknown or null project names count as not previous-only, so their shifts default to
		// intraresidue.
		if (null == projectName) return false;
		Boolean value = prevOnlyExps.get(projectName);
		if (null == value) return false;
		return (boolean) value;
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
