package gov.nih.dgarrett.jecand.derived;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.molecule.AssignComparator;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Base class for application defined values for export to tables.
 */

public abstract class DerivedValue implements IDataElement, SelfMappable, Cloneable {

	protected String groupName = null;
	protected Object key = null;
	protected DataModel dataModel = null;
	protected String comment = null;
	protected Comparator comparator = new AssignComparator();
	
	/**
	 * @return text description of the object for text based displays
	 */
	abstract public String toString();
	
	/**
	 * Determines if the given DerivedValue is equal to this DerivedValue.
	 * @param b DerivedValue
	 * @return true if equal, false otherwise
	 */
	public boolean equals(DerivedValue b) {
		// Compares key, dataModel and only the nullness of comment; group name and comparator are
		// ignored.
		if (null == b) {return false;}
		if (key == null && b.key != null) {return false;}
		if (key != null && b.key == null) {return false;}
		if (null != key && false == key.equals(b.key)) {return false;}
		if (dataModel == null && b.dataModel != null) {return false;}
		if (dataModel != null && b.dataModel == null) {return false;}
		if (null != dataModel && false == dataModel.equals(b.dataModel)) {return false;}
		// Two different non-null comments still compare equal here.
		if (comment == null && b.comment != null) {return false;}
		if (comment != null && b.comment == null) {return false;}
		return true;
	}

	
	@Override
	public boolean equals(Object b) {
		// Non-DerivedValue arguments are never equal.
		if (b instanceof DerivedValue) {
			return equals((DerivedValue) b);
		}
		return false;
	}
	
	@Override
	public Object clone() {
		try {
			// The copy is shallow, so key, dataModel and comparator are shared with the original.
			DerivedValue ditto = (DerivedValue) super.clone();
			return ditto;
		} catch(CloneNotSupportedException e) {
			// this should never happen since we are cloneable
			throw new InternalError();
		}
	}
	
	/**
	 * Given a label determine if it matches the convention <long key> or <letter><long key>.
	 * @param label String
	 * @return Object matching key or null
	 */
	public static Object getKey(String label) {
		// "42" gives 42, "N42" gives 42 (the first character is dropped whatever it is), and "N"
		// gives null.
		if (null == label) {return null;}
		Long labelKey = null;
		try {
			labelKey = Long.valueOf(label);
		} catch (NumberFormatException e) {labelKey = null;}
		if (null == labelKey && null != label && label.length() >= 2) {
			try {
				labelKey = Long.valueOf(label.substring(1));
			} catch (NumberFormatException e) {labelKey = null;}
		}
		return labelKey;
	}

	/**
	 * Gets the key from the atom(s) in a table.
	 * @param assignTable Table with atom assignments (Atom objects)
	 * @param study for occasions where a residue identifier is required
	 * @return Object key for derived value (Long or complex object)
	 */
	public static Object getKey(Table assignTable, Study study) {
		// Only a table with exactly one row gives a key.
		if (null == study || null == assignTable || 1 != assignTable.size()) {
			return null;
		}
		Row assignRow = assignTable.getFirstRow();
		if (null == assignRow) {return null;}
		Residue res = null;
		Moiety moiety = null;
		// Integer.MIN_VALUE marks an ID that is not set.
		long resID = Integer.MIN_VALUE;
		long moietyID = Integer.MIN_VALUE;
		Iterator iter = assignRow.columnNames().iterator();
		while (iter.hasNext()) {
			String axisName = (String) iter.next();
			Object assignObj = assignRow.get(axisName);
			if (null != assignObj && assignObj instanceof Atom) {
				Atom atom = (Atom) assignObj;
				// The first atom whose residue has a set ID decides the key; atoms without a
				// residue only record a moiety.
				res = study.getResidue(atom);
				if (null == res) {
					moiety = study.getMoiety(atom);
				} else {
					resID = res.getResID();
					if (resID != Integer.MIN_VALUE) {return Long.valueOf(resID);}
				}
			}
		}
		// The moiety is a fallback, used only when no residue ID was found; the last one recorded
		// is used.
		if (null != moiety) {
			moietyID = moiety.getId();
			if (moietyID != Integer.MIN_VALUE) {return Long.valueOf(moietyID);}
		}
		return null;
	}

	/**
	 * Assigns a group name to the data element.
	 * @param value String
	 */
	public void setGroupName(String value) {
		groupName = value;
	}
	
	/**
	 * Gets the group name of the element.
	 * Note that group names are property centric, while keys are element
	 * centric, allowing a form of multi-dimensional storage in a simple map
	 * based data structure.
	 * @return String
	 */
	public String getGroupName() {
		return groupName;
	}
	
	/**
	 * Assigns a key such that multiple elements representing atom ranges
	 * can be grouped into one element, or a single range can overlap multiple
	 * defined ranges and connect those ranges.
	 */
	public void setKey(Object value) {
		key = value;
	}
	
	/**
	 * Retrieves the key for the element.
	 * @return Object the key, or null if an implementation does not perform keying.
	 */
	public Object getKey() {
		return key;
	}
	
	/**
	 * User comment.
	 */
	public void setComment(String value) {
		comment = value;
	}
	
	/**
	 * Gets the user comment.
	 * @return String
	 */
	public String getComment() {
		return comment;
	}
	
	
	/**
	 * Sets the comparator used for sorting.
	 * Defaults to an AssignComparator.
	 * @param value Comparator
	 */
	public void setComparator(Comparator value) {
		comparator = value;
	}
	
	/**
	 * Gets the comparator used for sorting.
	 * @return Comparator
	 */
	public Comparator getComparator() {
		return comparator;
	}

	/**
	 * Sets the DataModel for the value and clears all elements
	 * contained in the derived value.
	 * @param value DataModel
	 */
	public void setDataModel(DataModel value) {
		// Elements are cleared because they belong to the previous model.
		dataModel = value;
		clearElements();
	}
	
	/**
	 * Gets the DataModel for the value.
	 * @return DataModel
	 */
	public DataModel getDataModel() {
		return dataModel;
	}
	
	/**
	 * Determines if the data element is contained in the DerivedValue.
	 * @param element IDataElement
	 * @return true if contained, false otherwise
	 */
	abstract public boolean containsElement(IDataElement element);
	
	/**
	 * Determines the elementID of an element relative to other elements in
	 * the derived value.
	 * @param element IDataElement
	 * @return int elementID, or -1 if not contained
	 */
	abstract public int getElementID(IDataElement element);
	
	/**
	 * Gets the count of data elements contained in the derived value.
	 */
	abstract public int getElementCount();
	
	/**
	 * Adds a data element to the derived value.
	 * @param element IDataElement
	 */
	abstract public void addElement(IDataElement element);
	
	/**
	 * Retrieves an element based on it's position in the derived value.
	 * @param elementID int
	 * @return IDataElement, or null
	 */
	abstract public IDataElement getElements(int elementID);
	
	/**
	 * Remove's an element from the derived value.
	 * @param element IDataElement
	 */
	abstract public void removeElement(IDataElement element);
	
	/**
	 * Clears all the elements from the derived value.
	 * This should be done anytime the dataModel is changed for a derived value.
	 */
	abstract public void clearElements();
	
	/**
	 * A Comparable key decides the order alone, and b's key must be non-null and of a compatible
	 * type; comment is used only for keys that are not Comparable.
	 */
	public int compareToNoComparator(DerivedValue b) {
		if (key instanceof Comparable) {
			return ((Comparable) key).compareTo(b.key);
		}
		int cmpr = 0;
        if (null != comment && null != b.comment) {
            cmpr = comment.compareTo(b.comment);
            if (cmpr != 0) {return cmpr;}
        } else {
            // A non-null comment sorts before a null one.
            if (null != comment && null == b.comment) {return -1;}
            if (null == comment && null != b.comment) {return 1;}
        }
        return 0;
	}
    
    /**
     * Compares the keys using the comparator, or by key and then comment
     * when no comparator is set.
     * @param b DerivedValue
     * @return int comparison value
     */
    public int compareTo(DerivedValue b) {
    	// A null argument sorts before this value.
    	if (null == b) {return 1;}
    	// With a comparator set, only the keys are compared.
    	if (null != comparator) {
    		Object aObj = this.getKey();
    		Object bObj = b.getKey();
    		return comparator.compare(aObj, bObj);
    	} else {
    		return compareToNoComparator(b);
    	}
    }

    public int compareTo(Object b) {
        // A non-DerivedValue argument throws ClassCastException.
        return compareTo((DerivedValue) b);
    }
	
}
