package gov.nih.dgarrett.jecand.derived;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.util.Iterator;

public abstract class DerivedValue implements IDataElement, SelfMappable, Cloneable {

	protected Object key = null;
	protected DataModel dataModel = null;

	protected String comment = null;


	public abstract String toString();

	/**
	 * Keys and data models must be both null or equal. Comments must only be both present or both
	 * absent.
	 */
	public boolean equals(DerivedValue b) {
		if (null == b) return false;

		if ( (key != null) && (null == b.key)) return false;
		if ( (key == null) && (null != b.key)) return false;
		if ( (null != key) && (! key.equals(b.key))) return false;

		if ( (dataModel != null) && (null == b.dataModel)) return false;
		if ( (dataModel == null) && (null != b.dataModel)) return false;
		if ( (null != dataModel) && (! dataModel.equals(b.dataModel))) return false;

		//comments are only compared for presence, not content
		if ( (comment != null) && (null == b.comment)) return false;
		if ( (comment == null) && (null != b.comment)) return false;

		return true;
	}
	@Override
	public boolean equals(Object b) {
		if (b instanceof DerivedValue)
			return equals((DerivedValue)b);

		return false;
	}

	@Override
	public Object clone() {
		try {
			// Shallow copy: key, data model and comment references are shared with the clone.
			DerivedValue ditto = (DerivedValue) super.clone();

			return ditto;
		} catch (CloneNotSupportedException e) {
			// this shouldn't happen, since we are Cloneable
		    throw new InternalError();
		}
	}

	/**
	 * convert a string id to a residue id etc
	 * @param label
	 * @return Long key
	 */
	public static Object getKey(String label) {

		if (null == label)
			return null;

		Long labelKey = null;

		try {
			labelKey = Long.valueOf(label);
		} catch (NumberFormatException e) {
			labelKey = null;
		}

		if (null == labelKey) {
			//try id without its leading character
			if ( (null != label) && (label.length() >= 2) ) {
				try {
					labelKey = Long.valueOf(label.substring(1));
				} catch (NumberFormatException e) {
					labelKey = null;
				}
			}
		}

		return labelKey;
	}

	/**
	 * convert a assignment to a id (typically resid)
	 * @param assignTable
	 * @param study
	 * @return Long key
	 */
	public static Object getKey(Table assignTable, Study study) {
		//check input args
		if ((null == study) || (null == assignTable) || ( 1 != assignTable.size()))
			return null;

		//make assign table easy to query
		Row assignRow = assignTable.getFirstRow();
		if (null == assignRow) return null;

		//look at the entry in each column
		Iterator iter = assignRow.columnNames().iterator();
		// The first atom column whose residue has an assigned resid wins. The order follows the
		// row's column names.
		while (iter.hasNext()) {
			String axisName = (String)iter.next();

			//see if the assign at this column is an atom
			Object assignObj = assignRow.get(axisName);
			if ((null != assignObj) && (assignObj instanceof Atom)) {
				Atom atom = (Atom)assignObj;

				//now get back a residue from this atom
				Residue res = study.getResidue(atom);
				if (null == res) continue;

				//now get the resid, if the resid is assigned
				long resID  = res.getResID();
				// Integer.MIN_VALUE marks a resid that was never assigned.
				if (resID != Integer.MIN_VALUE) {
					//everything looks good
					return Long.valueOf(resID);
				}
			}
		}

		return null;
	}

	public void setKey(Object value) {
		key = value;
	}
	@Override
	public Object getKey() {
		return key;
	}

	public void setComment(String value) {
		comment = value;
	}
	public String getComment() {
		return comment;
	}

	public void setDataModel(DataModel value) {
		dataModel = value;

		// Setting a data model always clears the elements, even when the same model is set again.
		clearElements();
	}
	public DataModel getDataModel() {
		return dataModel;
	}


	public abstract boolean containsElement(IDataElement element);

	/**
	 * @param element
	 * @return element index
	 */
	public abstract int getElementID(IDataElement element);

	public abstract int getElementCount();

	public abstract void addElement(IDataElement element);

	public abstract IDataElement getElements(int index);

	public abstract void removeElement(IDataElement element);

	public abstract void clearElements();


	public int compareTo(DerivedValue b) {
		// A Comparable key decides alone, and comments are not consulted even when keys tie. A
		// b.key of another type can make compareTo throw ClassCastException.
		if (this.key instanceof Comparable) {
			return ((Comparable)this.key).compareTo(b.key);
		}

		int cmpr = 0;

		//compare the comment, if the keys aren't Comparable
		if ( (null != comment) && (null != b.comment)) {
			//both comments are not null, return difference
			cmpr = comment.compareTo(b.comment);
			if (0 != cmpr) return cmpr;
		} else if ( (null != comment) && (null == b.comment)) {
			//a.comment is not null, b.comment is null, a sorts first
			return -1;
		} else if ( (null == comment) && (null != b.comment)) {
			//a.comment is null, b.comment is not null, b sorts first
			return 1;
		}
		//all else fails, treat a and b as equal
		return 0;
	}
	public int compareTo(Object b) {
		// An argument that is not a DerivedValue throws ClassCastException.
		return compareTo((DerivedValue)b);
	}

}
