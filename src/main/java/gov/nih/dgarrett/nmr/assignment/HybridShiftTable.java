package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.molecule.Atom;

import java.util.HashMap;
import java.util.Iterator;

/**
 * An implementation of shift table container that maps all of the changes for the individual shift tables to an underlying
 * ShiftTable that maintains a "best guess" assignment for all residues observed on any of its component shift tables.
 */
public class HybridShiftTable extends ShiftTableList {
	/** If false and tableIndx is a valid table index, accesses are piped directly to that table.
	 */
	protected boolean useHybrid = true;
	/**
	 * Used only when useHybrid is false. An index outside 0..tables.size()-1 falls back to the
	 * hybrid behaviour.
	 */
	protected int tableIndx = 0;

	/**
	 * Update the hybrid shift of the atom from the first table that holds a shift for it.
	 * 
	 * @param atom
	 */
	protected void updateAssignedShift(Atom atom) {
		if ((null == atom) || (null == shifts) || (tables.size() < 1)) {
			return;
		}

		// Index -1 selects the hybrid shift server rather than a component table.
		Atom equivalentAtom = this.findEquivalentAtom(-1, atom);
		long hybridId = (null == equivalentAtom) ? atom.getId() : equivalentAtom.getId();
		Shift hybridShift = this.doGetShift(hybridId);

		equivalentAtom = null;
		Shift tableShift = null;
		// Tables are scanned in order and the first one holding a shift wins, so table order sets
		// priority.
		for (int indx = 0; (indx < tables.size()) && (null == tableShift); ++indx) {
			equivalentAtom = this.findEquivalentAtom(indx, atom);
			if (null != equivalentAtom) {
				tableShift = this.getShift(indx, equivalentAtom.getId());
			}
		}

		// If they point to the same object in memory OR they point to seperate objects that are
		// effectively identical then don't do anything
		if ((hybridShift == tableShift)
				|| ((null != hybridShift) && (null != tableShift)
						&& (equivalentAtom.getId() == hybridShift.getId()) && (0 == Double.compare(hybridShift.getPpm(), tableShift
								.getPpm())))) {
			return;
		}
		// Remove the hybrid shift that is no longer associated to this table
		if (null != hybridShift) {
			// The old hybrid shift is removed before any replacement is added, so the hybrid holds
			// at most one shift per atom.
			this.doRemoveShift(hybridShift);
		}

		// If there's an associated table residue, update hybrid shiftServer
		if (null != tableShift) {
			// When the ids differ, the table shift is cloned before being re-identified, so the
			// table's own shift keeps its id. When they match, table and hybrid share the same
			// object.
			if (equivalentAtom.getId() != hybridId) {
				hybridShift = (Shift) tableShift.clone();
				hybridShift.setId(hybridId);
			} else {
				hybridShift = tableShift;
			}
			this.doAddShift(hybridShift);
		}

		return;
	}


	/**
	 * Initialize the shiftServer
	 */
	protected void initializeAssignedShifts() {
		if ((null == shifts) || (tables.size() < 1)) {
			return;
		}

		if (shifts.size() > 0) {
			// The hybrid is rebuilt from scratch, so shifts for atoms no longer present in any
			// table disappear.
			shifts.clear();
		}

		/** Create a HashMap of all of the atoms that are represented in any of the tables
		 */
		HashMap<Long, Atom> assignedAtoms = new HashMap<Long, Atom>(500);
		for (int indx = 0; indx < tables.size(); ++indx) {
			ShiftTable table = getTables(indx);
			DataServer tableShifts = table.getShifts();
			Iterator<Shift> iter = tableShifts.iterator();
			while (iter.hasNext()) {
				Shift shift = iter.next();
				if (null != shift) {
					Long atomKey = new Long(shift.getId());
					if (!assignedAtoms.containsKey(atomKey)) {
						Atom atom = study.getAtom(shift.getId());
						assignedAtoms.put(atomKey, atom);
					}
				}
			}
		}

		/** Update the hybrid shiftServer with the best alternative from the individual tables
		 */
		Iterator<Atom> atomIter = assignedAtoms.values().iterator();
		while (atomIter.hasNext()) {
			updateAssignedShift(atomIter.next());
		}

		return;
	}


	protected void updateAssignedTable(ShiftTable table) {
		if ((null == shifts) || (null == table)) {
			return;
		}
		DataServer tableShifts = table.getShifts();
		if (null == tableShifts) {
			return;
		}

		Iterator<Shift> iter = tableShifts.iterator();
		while (iter.hasNext()) {
			Shift shift = iter.next();
			if (null == shift) {
				continue;
			}
			Atom atom = study.getAtom(shift.getId());
			updateAssignedShift(atom);
		}

		return;
	}


	public void addShift(Shift value) {
		if (null == value) {
			return;
		}
		if ((useHybrid) || (tableIndx < 0) || (tableIndx >= tables.size())) {
			// In hybrid mode new shifts always go to the first table.
			addShift(0, value);
		} else {
			addShift(tableIndx, value);
		}
	}


	public void removeShift(Shift value) {
		if (null == value) {
			return;
		}

		// The owning table is found first by parent identity, then by the first table holding a
		// shift for an equivalent atom. indx stays -1 when neither matches.
		int indx = -1;
		if ((useHybrid) || (tableIndx < 0) || (tableIndx >= tables.size())) {
			int i = 0;
			ShiftTable parent = value.getParent();
			if (null != parent) {
				while ((-1 == indx) && (i < tables.size())) {
					if (parent == tables.get(i)) {
						indx = i;
					}
					++i;
				}
			}
			if (-1 == indx) {
				i = 0;
				indx = -1;
				Shift tableShift = null;
				Atom equivalentAtom = null;
				Atom atom = study.getAtom(value.getId());
				for (; (-1 == indx) && (i < tables.size()); ++i) {
					equivalentAtom = this.findEquivalentAtom(i, atom);
					if (null != equivalentAtom) {
						tableShift = this.getShift(i, equivalentAtom.getId());
						if (null != tableShift) {
							indx = i;
						}
					}
				}
			}
		} else {
			indx = tableIndx;
		}

		boolean removedOK = removeShift(indx, value);

		// When no table removal succeeds, the shift is dropped from the hybrid directly. The
		// atom's hybrid entry is then recomputed from the remaining tables.
		if (!removedOK) {
			this.doRemoveShift(value);
			Atom atom = study.getAtom(value.getId());
			updateAssignedShift(atom);
		}

		return;
	}


	public Shift getShift(long key) {
		Shift shift = null;
		if ((useHybrid) || (tableIndx < 0) || (tableIndx >= tables.size())) {
			Atom atom = this.study.getAtom(key);
			// In hybrid mode the key is mapped to the hybrid's equivalent atom. If there is none,
			// the key is used as given.
			Atom equivalentAtom = findEquivalentAtom(-1, atom);
			if (null == equivalentAtom) {
				shift = this.doGetShift(key);
			} else {
				shift = this.doGetShift(equivalentAtom.getId());
			}
		} else {
			shift = this.getShift(tableIndx, key);
		}
		return shift;
	}


	public Shift moveShift(Shift originShift,
							Atom selectedAtom,
							boolean useSelectedShift,
							boolean useAverageShift,
							boolean useOriginShift) {
		if ((null == originShift) || (null == selectedAtom)) {
			return originShift;
		}
		// In hybrid mode moves always operate on the first table.
		if ((useHybrid) || (tableIndx < 0) || (tableIndx >= tables.size())) {
			return this.moveShift(0, originShift, selectedAtom, useSelectedShift, useAverageShift, useOriginShift);
		} else {
			return this.moveShift(tableIndx, originShift, selectedAtom, useSelectedShift, useAverageShift, useOriginShift);
		}
	}


	public WrappedShifts getWrappedShifts(WrappedSelector wrappedSelector) {
		if (null == wrappedSelector) {
			return null;
		}

		if ((useHybrid) || (tableIndx < 0) || (tableIndx >= tables.size())) {
			return this.doGetWrappedShifts(wrappedSelector);
		} else {
			return this.getWrappedShifts(tableIndx, wrappedSelector);
		}
	}


	/**
	 * @param value The useHybrid to set.
	 */
	public void setUseHybrid(boolean value) {
		useHybrid = value;
	}


	/**
	 * @return Returns the useHybrid.
	 */
	public boolean isUseHybrid() {
		return useHybrid;
	}


	/**
	 * @param value The tableIndx to set.
	 */
	public void setTableIndx(int value) {
		tableIndx = value;
	}


	/**
	 * @return Returns the tableIndx.
	 */
	public int getTableIndx() {
		return tableIndx;
	}
}
