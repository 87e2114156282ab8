/*
 * Formats the key of a Gamma2 value for a table column, turning a numeric key into a residue name
 * when a segment and a naming source are set. Otherwise the key is shown as plain text. The study,
 * segment, name format and residue-ID switch are all set through the accessors before the column
 * is read.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.molecule.NameFormat;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.pre.Gamma2;

public class Gamma2KeyColumn extends AbstractColumnValue implements ColumnValue {
	protected boolean keyResID = true;
	protected NameFormat nameFormat = null;
	protected Study study = null;
	protected Segment segment = null;



	public Gamma2KeyColumn() {
		super();
		setName("Key");
		setValueClass(String.class);
	}
	
	
	
	/** Return the key of a gamma2 value, as a residue name when the key is a residue ID.
	 * 
	 * @param gamma the gamma2 value
	 * @return the key text or noValue if not found
	 */
	public Object getValue(Gamma2 gamma) {
		if(null == gamma) return noValue;
		Object key = gamma.getKey();
		if(null == key) return noValue;
		
		// Only a Long key is treated as a residue ID. For example, with key 42L, a residue 42 in
		// the segment and a name format set, the result is the formatted residue name; with no
		// residue 42 the text "42" is returned.
		if(keyResID && (key instanceof Long) && (null != segment)) {
			if((null != nameFormat) || (null != study)) {
				int resID = ((Long)key).intValue();
				Residue residue = segment.get(resID);
				if(null == residue) return key.toString();
				// A name format takes priority over the study when both are set.
				if(null != nameFormat) {
					return nameFormat.format(residue);
				} else if(null != study) { 
					return study.residueName(residue);
				} else {
					return noValue;
				}
			}
		}
		
		return key.toString();
	}
		
	
	/**
	 * A source that is not a Gamma2 throws ClassCastException; null passes the cast and yields
	 * noValue.
	 */
	@Override
	public Object getValue(Object source) {
		return getValue((Gamma2)source);
	}



	public Study getStudy() {
		return study;
	}



	public void setStudy(Study value) {
		study = value;
	}



	public void setNameFormat(NameFormat value) {
		nameFormat = value;
	}



	public NameFormat getNameFormat() {
		return nameFormat;
	}



	public void setSegment(Segment value) {
		segment = value;
	}



	public Segment getSegment() {
		return segment;
	}



	public void setKeyResID(boolean value) {
		keyResID = value;
	}



	public boolean isKeyResID() {
		return keyResID;
	}
}
