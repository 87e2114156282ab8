package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.assignment.Shift;

/**
 * Shows a Shift's ppm as text using a C-style format, "%8.4f" by default. A null shift shows
 * noValue.
 */
public class ShiftPPMColumn extends AbstractColumnValue implements ColumnValue
{
	protected CStyleFormat formatter = new CStyleFormat("%8.4f");

public ShiftPPMColumn() {
	setName("Shift");
	setValueClass(String.class);
}
public Object getValue(Shift shift) {
	if (null == shift)
		return noValue;
	return formatter.format( shift.getPpm() );
}
public Object getValue(Object source)
{
	// The source must be a Shift or null. Any other type fails the cast.
	return getValue( (Shift) source );
}
/**
 *
 * Set the value of formatter
 *
 * @param newValue new value
 */
public void setFormatter( CStyleFormat newValue ) {       
   formatter = newValue;
}

/**
 *
 * Get the value of formatter
 *
 * @return formatter
 */
public CStyleFormat getFormatter( ) {       
   return formatter;
}

/**
 *
 * Set the format string of the formatter
 *
 * @param newValue new value
 */
public void setFormatString( String newValue ) {       
   // This changes the current formatter object in place, so anything else holding the same
   // CStyleFormat sees the new format too.
   formatter.setFormat( newValue );
}

/**
 *
 * Get the format string of the formatter
 *
 * @return format string
 */
public String getFormatString( ) {       
   return formatter.getCString();
}
}
