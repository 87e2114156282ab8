package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * Listen for changes to shifts table.  Primarily used to maintain the assigned side of back bone assignment map.
 */
public class BamShiftServerListener implements PropertyChangeListener {
	/**
	 * Must be set before any event arrives or addShift/removeShift is called; every handler
	 * dereferences it without a null check.
	 */
	protected BackboneAssignMap backboneAssignMap;
	protected String baseAtomName;


	public BamShiftServerListener() {
		super();
		backboneAssignMap = null;
		// Atom name passed to the map when copying or removing axis peak picks. It can be changed
		// with setBaseAtomName.
		baseAtomName = "N";
	}


	public void addShift(AveragePeakShift assignedShift) {
		Study study = backboneAssignMap.getStudy();
		Atom atom = null;

		if (null != assignedShift) {
			atom = study.getAtom(assignedShift.getId());
		}
		if (null == assignedShift) {
			return;
		}

		ArrayList<Integer> resIDChanged = new ArrayList<Integer>();
		ArrayList<Long> moietyIDChanged = new ArrayList<Long>();
		// The map fills both lists with the residue IDs and moiety IDs it touched. Confidence and
		// residue types are then recomputed only for those entries, not for the whole map.
		backboneAssignMap.copyAxisPeak(assignedShift, baseAtomName, resIDChanged, moietyIDChanged);

		// update confidence values
		for (Integer resIDInt : resIDChanged) {
			backboneAssignMap.updateConfidence(resIDInt);
		}

		// and fill in residue identities
		for (Long key : moietyIDChanged) {
			backboneAssignMap.updateResTypes(key);
		}
	}


	public void removeShift(AveragePeakShift assignedShift) {
		if (null == assignedShift) {
			return;
		}

		Study study = backboneAssignMap.getStudy();

		ArrayList<Integer> resIDChanged = new ArrayList<Integer>();
		ArrayList<Long> moietyIDChanged = new ArrayList<Long>();
		// Mirror of addShift. The map reports what it unassigned, and only those entries are
		// recomputed.
		backboneAssignMap.removeAxisPeakPick(assignedShift, baseAtomName, resIDChanged, moietyIDChanged);

		// update confidence values
		for (Integer resIDInt : resIDChanged) {
			backboneAssignMap.updateConfidence(resIDInt);
		}

		// and fill in residue identities
		for (Long key : moietyIDChanged) {
			backboneAssignMap.updateResTypes(key);
		}

	}


	/**
	 * @param value The backboneAssignMap to set.
	 */
	public void setBackboneAssignMap(BackboneAssignMap value) {
		backboneAssignMap = value;
	}


	/**
	 * @return Returns the backboneAssignMap.
	 */
	public BackboneAssignMap getBackboneAssignMap() {
		return backboneAssignMap;
	}


	/**
	 * @param value The baseAtomName to set.
	 */
	public void setBaseAtomName(String value) {
		baseAtomName = value;
	}


	/**
	 * @return Returns the baseAtomName.
	 */
	public String getBaseAtomName() {
		return baseAtomName;
	}


	/**
	 * Only events whose source is the shift server of the map's assigned table are handled.
	 * Recognised names are putData, deleteData and bulkEdit; anything else is ignored.
	 */
	public void propertyChange(PropertyChangeEvent propEvent) {
		Object sourceObj = propEvent.getSource();
		String propName = propEvent.getPropertyName();
		Object oldValue = propEvent.getOldValue();
		Object newValue = propEvent.getNewValue();

		DataServer assignedServer = null;
		ShiftTable assignedTable = backboneAssignMap.getAssignedTable();

		if (null != assignedTable) {
			assignedServer = assignedTable.getShifts();
		}

		/** If the event did not come from the asssigned side of this assignment, ignore it.
		 */
		if ((null == propName) || (null == assignedServer) || (!(assignedServer == sourceObj))) {
			return;
		}

		if ((propName.equals("putData")) && (null != newValue) && (newValue instanceof AveragePeakShift)) {
			// Some data has been added to the assignment of the map.  Synchronize the map with these new atom assignments
			this.addShift((AveragePeakShift) newValue);
		} else if ((propName.equals("deleteData")) && (null != oldValue) && (oldValue instanceof AveragePeakShift)) {
			// Some data has been removed from the assignment of the map.  Unassign the residue in the axis peak picks
			removeShift((AveragePeakShift) oldValue);
			// removeShift runs first so the map is already updated. The residue is then unassigned
			// as a whole only if the assigned table no longer holds an amide assignment for it.
			Study study = backboneAssignMap.getStudy();
			Atom atom = study.getAtom(((Shift)  oldValue).getId());
			Moiety moiety = study.getMoiety(atom);

			if (moiety instanceof Residue) {
				// If other amide nitrogen shifts haven't been assigned to this residue
				if (! assignedTable.amideIsAssigned(moiety)) {
					// unassign the residue
					int resID = ((Residue) moiety).getResID();
					if (backboneAssignMap.isResIDAssigned(resID)) {
						backboneAssignMap.unassignResID(resID, true);
					}
				}
			}
		} else if ((propName.equals("bulkEdit")) && (null != newValue) && (newValue instanceof Boolean)) {
			// Nothing happens while the flag is true. The unassigned table is rebuilt once, when a
			// bulk edit reports false.
			boolean bulkEdit = ((Boolean) newValue).booleanValue();
			if (! bulkEdit) {
				backboneAssignMap.initUnassignedTable();
			}
		}
		return;
	}

}
