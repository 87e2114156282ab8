/*
 * Holds one chemical shift in ppm for an atom identified by a numeric id, with an optional comment
 * and a link to the ShiftTable that holds it. The id doubles as unique id and map key. Equality
 * and ordering both compare ppm, id and comment, and toString names the atom through the parent
 * table's study when a parent is set.
 */
package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

/**
 * Shift data type.
 *
 */
public class Shift 
implements IDataElement, Comparable, Cloneable, SelfMappable, WithUniqueID
{


//	************************************************************************
//	***                      Variable Declarations                       ***
//	************************************************************************

	protected    long         id        =  Integer.MIN_VALUE;
	protected    double       ppm       =  Double.NaN;
	protected    String       comment   =  null;

	/**
	 * Only toString reads this; when set, its study turns the id into an atom name.
	 */
	protected    ShiftTable   parent    =  null;



//	************************************************************************
//	***                       Constructor Methods                        ***
//	************************************************************************

	public Shift() {
		// Integer.MIN_VALUE marks an unset id, which idIsSet checks for.
		this(Integer.MIN_VALUE, Double.NaN, (String)null);
	}
	public Shift(long newID, double newShift, String newComment) {
		this.setId(newID);
		if (newShift != Double.NaN) {
			this.setPpm(newShift);
		}
		this.setComment(newComment);
	}


//	************************************************************************
//	***                       Public Access Methods                      ***
//	************************************************************************

	/**  
	* Tests to see whether the current Shift is equivalent to another Shift.
	* All parts exactly equivalent for equality.
	*
	* @param    b   Shift to test current Shift object against.
	*
	* @return   true if equivalent, else false.
	*
	*/
	public boolean equals(Shift b) {
		// Ids must match exactly, and the comments must be both null or both non-null.
		if (null == b   ||
			this.id != b.id             ||
			(null == this.comment && null != b.comment) ||
			(null != this.comment && null == b.comment) ) { 
			return false;
		}

		// Double.compareTo is used rather than ==, so two NaN ppm values count as equal while 0.0
		// and -0.0 do not.
		Double  aTest       = new Double(this.ppm);
		Double  bTest       = new Double(b.ppm);
		boolean areEquals   = (0 == aTest.compareTo(bTest));
		
		if (null != this.comment) {
			areEquals &= this.comment.equals(b.comment);
		}
		
		return areEquals;
	}

	public boolean equals(Object b) {
		if (b instanceof Shift) {
			return this.equals((Shift)b);
		}
		else{
			return false;
		}
	}


	/**
	* Makes a copy of the current Shift object.
	*
	* @return Object Copy of original Shift object.
	*
	*/
	public Object clone() {
		try {
			// Object.clone copies fields shallowly, so the copy shares the same parent table and
			// comment string; the exception cannot occur because Shift is Cloneable.
			Shift ditto = (Shift) super.clone();

			return ditto;
		}
		catch(CloneNotSupportedException e) {
			throw(new InternalError());
		}
	}
	

	/**
	* Returns a string representation of the current Shift object.
	*
	* @return String representation of the Shift object.
	*
	*/
	public String toString() {
		StringBuilder buff = new StringBuilder();

		if(null != parent) {
			Study  study = parent.getStudy();
			buff.append(study.atomName(study.getAtom(id)) + " = ");
		}
		else {
			buff.append("atomID[" + id + "] = ");
		}
		
		// Example: a ppm of 8.25 prints as "  8.2500", right-aligned in eight characters.
		buff.append(String.format("%8.4f",ppm));

		return buff.toString();
	}


	/**
	 * Returns NaN when either shift is null, and the plain mean otherwise; for example, 120.0 and
	 * 121.0 give 120.5.
	 */
	public static double calcAverage(Shift a, Shift b) {
		if (null == a || null == b) {
			return Double.NaN;
		}
		
		return ((a.getPpm()+b.getPpm())/2.0);
	}
	public double calcAverage(Shift value) {
		return Shift.calcAverage(this,value);
	}
	
	public void setId(long value) {
		id = value;
	}
	public long getId() {
		return id;
	}

	public long getUniqueID() {
		return id;
	}

	/**
	 * The long id is boxed to a Long for use as a key.
	 */
	public Object getKey() {
		return id;
	}
	
	public boolean idIsSet() {
		return (Integer.MIN_VALUE != id);
	}
	

	public void setPpm(double value) {
		ppm = value;
	}
	public double getPpm() {
		return ppm;
	}
	

	public void setComment(String value) {
		comment = value;
	}
	public String getComment() {
		return comment;
	}


	public void setParent(ShiftTable value) {
		parent = value;
	}
	public ShiftTable getParent() {
		return parent;
	}
	

	/**
	 * Orders by ppm first, with NaN after all numbers, then by ascending id, then by comment. A
	 * shift with a comment sorts before one without.
	 */
	public int compareTo(Shift b) {
		Double  aTest      = new Double(this.ppm);
		Double  bTest      = new Double(b.ppm);
		int     value      = aTest.compareTo(bTest);
		
		if(value != 0) {
			return value;
		}

		if (this.id != b.id) {
			if (this.id<b.id) {
				return -1;
			}
			else {
				return 1;
			}
		}
		
		if (null != this.comment && null != b.comment) {
			value = this.comment.compareTo(b.comment);
			if (value != 0) {
				return value;
			}
		}
		else if (null != this.comment && null == b.comment) {
			return -1;
		}
		else if (null == this.comment && null != b.comment) {
			return 1;
		}
		
		return 0;
	}

	/**
	 * Casts without a check, so a non-Shift argument throws ClassCastException.
	 */
	public int compareTo(Object b) {
		return this.compareTo((Shift)b); 
	}



}
