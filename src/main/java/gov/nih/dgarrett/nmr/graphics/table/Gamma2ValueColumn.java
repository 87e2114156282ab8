/*
 * Formats the Gamma2 value itself with a C-style formatter, showing noValue for a null Gamma2 or a
 * NaN value.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.pre.Gamma2;

public class Gamma2ValueColumn extends AbstractColumnValue implements ColumnValue {
	/**
	 * Must be non-null whenever getValue or the format-string accessors run.
	 */
	protected CStyleFormat formatter = new CStyleFormat("%8.4f");




	public Gamma2ValueColumn() {
		super();
		setName("Gamma2");
		setValueClass(String.class);
	}
	
	
	
	/** Return the formatted value of a gamma2 value.
	 * 
	 * @param gamma the gamma2 value
	 * @return the formatted value or noValue if not found
	 */
	public Object getValue(Gamma2 gamma) {
		if(null == gamma) return noValue;
		
		double value = gamma.getValue();
		if(Double.isNaN(value)) return noValue;
		
		return formatter.format(value);
	}
		
	
	@Override
	public Object getValue(Object source) {
		return getValue((Gamma2)source);
	}



	public void setFormatter(CStyleFormat value) {
		formatter = value;
	}



	public CStyleFormat getFormatter() {
		return formatter;
	}
	
	/**
	 * Changes the format of the current formatter object in place, so any other holder of a
	 * formatter passed in through setFormatter sees the change too.
	 */
	public void setFormatString(String value) {
		formatter.setFormat(value);
	}
	
	public String getFormatString() {
		return formatter.getCString();
	}
}
