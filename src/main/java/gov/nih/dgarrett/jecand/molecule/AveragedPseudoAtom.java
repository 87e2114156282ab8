/*
 * Pseudo atom that records, in the order they are added, the names of the atoms averaged into it,
 * and reports each addition to property-change listeners. The listener support is created only
 * when the first listener registers, so additions made before then fire no event. Reads and the
 * old value of each event are copies of the list.
 */
package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.BoundDataElement;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * A pseudo atom that keeps the names of the atoms it is averaged over.
 */
public class AveragedPseudoAtom
extends gov.nih.dgarrett.jecand.molecule.PseudoAtom
implements BoundDataElement, Comparable
{

    /**
     * Stays null until the first name is added, and equality treats null as different from any
     * list.
     */
    protected List<String> atomsInAverage = null;

    public AveragedPseudoAtom() {

    }

    public AveragedPseudoAtom(String newName ) {
        super( newName );
    }

    /**
     * Unequal when only one side has a list. Otherwise the superclass comparison must hold and the
     * lists must match element by element, so adding the same names in another order gives unequal
     * atoms.
     */
    public boolean equals(AveragedPseudoAtom b) {
		if ((null == b) ||
			((atomsInAverage != null) && (b.atomsInAverage == null)) ||
			((atomsInAverage == null) && (b.atomsInAverage != null))) {
			return false;
		}
		if (super.equals(b) == false) {
			return false;
		}
		if (atomsInAverage != null) {
			if (atomsInAverage.equals(b.atomsInAverage) == false) {
				return false;
			}
		}

		return true;
	}

    public boolean equals(Object b) {
		if (b instanceof AveragedPseudoAtom) {
			return equals((AveragedPseudoAtom) b);
		}

		return false;
	}

	/**
	 * The first add fires with old value null. Later adds pass a copy taken before the add, so for
	 * example the old value [A] and the new value [A, B] differ.
	 */
	public void addAtomsInAverage( String value ) {
		List oldValue = null;
		if ( null == atomsInAverage) {
			atomsInAverage = new ArrayList<String>(3);
		} else {
			oldValue = (List) ((ArrayList) atomsInAverage).clone();
		}

		atomsInAverage.add(value);

		firePropertyChange("addAtomsInAverage", oldValue, atomsInAverage);
	}
	public List getAtomsInAverage() {
		if ( null == atomsInAverage) {
			return null;
		}

		return (List) ((ArrayList) atomsInAverage).clone();
	}


    /**
     * Does nothing until a listener is registered.
     */
    protected void firePropertyChange(String name, Object oldVal, Object newVal) {
		if (changeManager != null) {
			changeManager.firePropertyChange(name, oldVal, newVal);
		}
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if (changeManager == null) {
			changeManager = new SwingPropertyChangeSupport(this);
		}

		changeManager.addPropertyChangeListener(listener);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (changeManager != null) {
			changeManager.removePropertyChangeListener(listener);
		}
	}

	public PropertyChangeListener[] getPropertyChangeListeners() {
		if (changeManager != null) {
			return changeManager.getPropertyChangeListeners();
		}

		return new PropertyChangeListener[0];
	}
}
