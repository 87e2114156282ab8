package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.assignment.AveragePeakShift;
import gov.nih.dgarrett.nmr.assignment.Shift;

public class ShiftRMSColumn extends AbstractColumnValue implements ColumnValue
{
	protected CStyleFormat formatter = new CStyleFormat("%8.4f");

public ShiftRMSColumn() {
	setName("RMS");
	setValueClass(String.class);
}
public Object getValue(Shift shift) {
	if (null == shift || !(shift instanceof AveragePeakShift))
		return noValue;
	return formatter.format( ((AveragePeakShift) shift).getRms() );
}
public Object getValue(Object source)
{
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
