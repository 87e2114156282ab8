package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.BoundDataElement;
import gov.nih.dgarrett.jecand.data.UniqueIDSupport;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.beans.PropertyChangeListener;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Class which represents a single theoretical atom on a molecule.
 */
public class PseudoAtom
	extends UniqueIDSupport
	implements BoundDataElement, SelfMappable, WithUniqueID, Comparable{

	/**
	 * Name of the atom
	 */
	protected String name = null;

	/**
	 * Support for property change events.
	 */
	protected transient SwingPropertyChangeSupport changeManager = null;

	/**
	 * Comment string to indicate unusual aspects of the group, such as residue "X"
	 */
	protected String comment = null;

	/**
	 * Creates a PseudoAtom without a name.
	 */
	public PseudoAtom() {
		this( null );
	}
	/**
	 * super() runs first; setName then fires no event, because no listener manager exists yet.
	 */
	public PseudoAtom(String newName) {
		super();

		setName( newName );
	}

	/**
	 * Test if two PseudoAtom's contain identical data.
	 *
	 * This routine may be overridden in sub-classes to compare such
	 * elements as extended chemical shift properties.
	 *
	 * @param b Object to compared against this one.
	 * @return True if b contains the same data as this object.
	 */
	public boolean equals(PseudoAtom b) {
		boolean equal = true;

		// Name and comment must be both null or both set before their values are compared, which
		// lets the later equals calls skip null checks on b's fields.
		if(null == b)
			return false;

		if((null != name &&
			null == b.name)
		   ||
		   (null == name &&
			null != b.name)){
			return false;
		}

		if((null != comment &&
			null == b.comment)
		   ||
		   (null == comment &&
			null != b.comment)){
			return false;
		}

		// UniqueIDSupport's own equality must hold as well.
		if(!super.equals( b )){
			return false;
		}

		if(null != name &&
		   !name.equals( b.name ))
			return false;

		if(null != comment &&
		   !comment.equals( b.comment ))
			return false;

		return equal;
	}

	/**
	 * Test if two PseudoAtom's contain identical data.
	 *
	 * @see #equals(PseudoAtom)
	 * 
	 * @param b Object to compared against this one.
	 * @return True if b contain the same data as this object.
	 */
	public boolean equals(Object b) {
		if(b instanceof PseudoAtom){
			return equals( (PseudoAtom)b );
		}

		return false;
	}

	/**
	 * Sets name to passed value.
	 *
	 * @param value Name for atom
	 */
	public void setName(String value) {
		String oldValue = name;
		name = value;
		firePropertyChange( "name", oldValue, name );
	}
	/**
	 * 
	 * @return Name of the atom
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets comment string to passed text.
	 *
	 * @param value Text to be stored as the comment string
	 */
	public void setComment(String value) {
		String oldValue = comment;
		comment = value;
		firePropertyChange( "comment", oldValue, value );
	}
	/**
	 * 
	 * @return Comment string to indicate unusual aspects of group
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Compares two PseudoAtom's by name, then unique ID, then comment.
	 *
	 * This routine may be overridden in sub-classes to compare such
	 * elements as extended chemical shift properties.
	 *
	 * @param b Object against which this one is compared
	 * @return -1 if this object should be first; 1 if second; 0 if equal
	 */
	public int compareTo(PseudoAtom b) {
		// b must not be null. A set name sorts before a missing one, and the same goes for
		// comment.
		int result;

		if(null != name &&
		   null != b.name){
			result = name.compareTo( b.name );
			if(result != 0)
				return result;
		} else if(null != name){
			return -1;
		} else if(null != b.name){
			return 1;
		}

		result = super.compareTo( b );
		if(0 != result)
			return result;

		if(null != comment &&
		   null != b.comment){
			result = comment.compareTo( b.comment );
			if(result != 0)
				return result;
		} else if(null != comment){
			return -1;
		} else if(null != b.comment){
			return 1;
		}

		return 0;
	}
	/**
	 * Overridden method for comparing two objects.
	 *
	 * Throws an exception if the passed object is not a PseudoAtom.
	 *
	 * @see #compareTo(PseudoAtom)
	 *
	 * @param b Object against which this one is compared
	 * @return -1 if this object should be first; 1 if second; 0 if equal
	 */
	public int compareTo(Object b) {
		// Throws ClassCastException when b is not a PseudoAtom.
		return compareTo( (PseudoAtom)b );
	}

	/**
	 * Notifies registered listeners of a property change.
	 */
	protected void firePropertyChange(String name, Object oldVal, Object newVal) {
		// No manager means no listener was ever added, so there is nothing to notify.
		if(changeManager != null){
			changeManager.firePropertyChange( name, oldVal, newVal );
		}
	}

	/**
	 * Registers a property change listener.
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		// Created on the first listener. Being transient, it and its listeners are not serialized.
		if(changeManager == null){
			changeManager = new SwingPropertyChangeSupport( this );
		}
		changeManager.addPropertyChangeListener( listener );
	}

	/**
	 * Removes a property change listener.
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if(changeManager != null){
			changeManager.removePropertyChangeListener( listener );
		}
	}
	public PropertyChangeListener[] getPropertyChangeListeners() {
		if(changeManager != null){
			return changeManager.getPropertyChangeListeners();
		}
		// Returns an empty array rather than null when no listener was registered.
		return new PropertyChangeListener[0];
	}

}
