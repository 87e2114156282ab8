package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.WithUniqueID;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This class is responsible for keeping the molecule 'data structures' 
 * synchronized when property changes are detected within the 
 * molecule elements.  This class should be registered with all of
 * the data objects (Atoms, Residues, Polymers, etc.) when they are
 * added/created within the study.
 */
public class MolChangeListener
	implements PropertyChangeListener {

	protected Study study = null;

	/**
	 * Specifies the study that this listener is associated with.
	 *
	 * @param val The data Study that this listener should be associated 
	 *            with.  <b>This must be set before any property change
	 *            is received.</b>
	 */
	public void setStudy(Study val) {
		study = val;
	}

	/**
	 * Returns the data Study that this listener is associated with.
	 *
	 * @return The data Study that this listener is associated with.  This 
	 *         may be null.
	 */
	public Study getStudy() {
		return study;
	}

	/**
	 * Every atom bonded to a member of the ambiguous atom also gets a bond to the ambiguous atom.
	 * Existing bonds are not duplicated, and members without bonds are skipped.
	 */
	protected void updateBonds(AmbiguousAtom ambigAtom) {
		if( null == ambigAtom ) return;
		Atom[] bondedAtoms = null;
		Atom[] atoms = ambigAtom.getAtoms();
		if( null == atoms ) return;
		for( int i = 0; i < atoms.length; i++ ) {
			bondedAtoms = atoms[i].getBonds();
			if( null == bondedAtoms ) continue;
			for( int j = 0; j < bondedAtoms.length; j++ ) {
				if( ! bondedAtoms[j].containsBond(ambigAtom) ) {
					bondedAtoms[j].addBond(ambigAtom);
				}
			}
		}
		return;
	}

	/**
	 * This method should be registered with all of the Molecule objects.
	 * When property changes are fired, this method may change objects
	 * outside of the target object (for example, changing the residue
	 * position of a Residue object also changes things within the Segment,
	 * while adding an Atom to a Residue effects the Study object).
	 *
	 * @param propEvent The PropertyChangeEvent that was triggered from deep within the data objects.  
	 */
	public void propertyChange(PropertyChangeEvent propEvent) {
		Object sourceObj = propEvent.getSource();
		String propName = propEvent.getPropertyName();
		Object oldValue = propEvent.getOldValue();
		Object newValue = propEvent.getNewValue();
		Class sourceClass = sourceObj.getClass();
		// Checked before dispatch, so every handler below can use study without a null test.
		if( null == study ) throw new StudyNotSetException();

		// Atoms match by instanceof, so their subclasses are handled. The other types match by
		// exact class, so events from any subclass not listed here are ignored.
		if( sourceObj instanceof Atom ) {
			propChange((Atom) sourceObj, propName, oldValue, newValue);
		} else if( sourceClass == Moiety.class ) {
			propChange((Moiety) sourceObj, propName, oldValue, newValue);
		} else if( sourceClass == Residue.class ) {
			propChange((Residue) sourceObj, propName, oldValue, newValue);
		} else if( sourceClass == Segment.class ) {
			propChange((Segment) sourceObj, propName, oldValue, newValue);
		} else if( sourceClass == Sample.class ) {
			propChange((Sample) sourceObj, propName, oldValue, newValue);
		} else if( sourceClass == Polymer.class ) {
			propChange((Polymer) sourceObj, propName, oldValue, newValue);
		} else if( sourceClass == Monomer.class ) {
			propChange((Monomer) sourceObj, propName, oldValue, newValue);
		}
	}

	public void propChange(Atom atom, String propName, Object oldValue, Object newValue) {
		if( propName.equals("moietyID") ) {
			long oldMoietyID = WithUniqueID.UNASSIGNED;
			long newMoietyID = WithUniqueID.UNASSIGNED;
			// A null id becomes the same unset marker that Moiety.remove writes into detached
			// atoms.
			if( null != oldValue ) oldMoietyID = (Long) oldValue;
			if( null != newValue ) newMoietyID = (Long) newValue;
			if( oldMoietyID != newMoietyID ) {
				Moiety oldMoiety = study.getMoiety(oldMoietyID);
				Moiety newMoiety = study.getMoiety(newMoietyID);
				// The atom leaves the old moiety before joining the new one.
				if( null != oldMoiety ) oldMoiety.remove(atom);
				if( null != newMoiety ) newMoiety.add(atom);
			}
		}
	}

	public void propChange(Moiety moiety, String propName, Object oldValue, Object newValue) {
		if( propName.equals("addAtom") ) {
			Atom atom = (Atom) newValue;
			// Every atom added to any moiety is registered with the study. Ambiguous atoms also
			// get their bonds linked.
			study.putAtom(atom);
			if( atom instanceof AmbiguousAtom ) {
				updateBonds((AmbiguousAtom) atom);
			}
		}
	}

	public void propChange(Residue residue, String propName, Object oldValue, Object newValue) {
		if( propName.equals("resID") ) {
			int oldResID = Integer.MIN_VALUE;
			int newResID = Integer.MIN_VALUE;
			if( null != oldValue ) oldResID = (Integer) oldValue;
			if( null != newValue ) newResID = (Integer) newValue;
			if( oldResID != newResID ) {
				Segment segment = study.getSegment(residue.getSegmentID());
				if( null != segment ) {
					// The residue is removed under its old number before being re-added, so the
					// segment indexes it by the new number.
					segment.remove(oldResID);
					segment.add(residue);
				}
			}
		} else if( propName.equals("segmentID") ) {
			long oldSegmentID = WithUniqueID.UNASSIGNED;
			long newSegmentID = WithUniqueID.UNASSIGNED;
			if( null != oldValue ) oldSegmentID = (Long) oldValue;
			if( null != newValue ) newSegmentID = (Long) newValue;
			if( oldSegmentID != newSegmentID ) {
				Segment oldSegment = study.getSegment(oldSegmentID);
				Segment newSegment = study.getSegment(newSegmentID);
				if( null != oldSegment ) oldSegment.remove(residue);
				if( null != newSegment ) newSegment.add(residue);
			}
		} else {
			// Any other residue event, such as addAtom, is handled as a moiety event.
			propChange((Moiety) residue, propName, oldValue, newValue);
		}
	}

	public void propChange(Segment segment, String propName, Object oldValue, Object newValue) {
		if( propName.equals("addResidue") ) {
			Residue residue = (Residue) newValue;
			study.putResidue(residue);
		}
	}

	public void propChange(Monomer monomer, String propName, Object oldValue, Object newValue) {
		if( propName.equals("polymerID") ) {
			long oldPolymerID = WithUniqueID.UNASSIGNED;
			long newPolymerID = WithUniqueID.UNASSIGNED;
			if( null != oldValue ) oldPolymerID = (Long) oldValue;
			if( null != newValue ) newPolymerID = (Long) newValue;
			if( oldPolymerID != newPolymerID ) {
				Polymer oldPolymer = study.getPolymer(oldPolymerID);
				Polymer newPolymer = study.getPolymer(newPolymerID);
				if( null != oldPolymer ) {
					oldPolymer.remove(monomer);
					// The monomer and each of its three names are removed, so no lookup by an old
					// name still finds it.
					oldPolymer.remove(monomer.getFullName());
					oldPolymer.remove(monomer.getShortName());
					oldPolymer.remove(monomer.getCharCode());
				}
				if( null != newPolymer ) newPolymer.add(monomer);
			}
		} else if( propName.equals("fullName") ||
		           propName.equals("shortName") ||
		           propName.equals("charCode") ) {
			Polymer polymer = study.getPolymer(monomer);
			// The old name is removed before the monomer is re-added, so only the new name stays
			// indexed.
			polymer.remove((String) oldValue);
			polymer.add(monomer);
		}
	}

	public void propChange(Polymer polymer, String propName, Object oldValue, Object newValue) {
		if( propName.equals("addMonomer") ) {
			Monomer monomer = (Monomer) newValue;
			study.putMonomer(monomer);
		}
	}

	public void propChange(Sample sample, String propName, Object oldValue, Object newValue) {
		if( propName.equals("addComponent") ) {
			if( newValue instanceof Segment ) {
				study.putSegment((Segment) newValue);
			} else if( newValue instanceof Compound ) {
				study.putCompound((Compound) newValue);
			}
		}
	}

}  // end of MolChangeListener class
