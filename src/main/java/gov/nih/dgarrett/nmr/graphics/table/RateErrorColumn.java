package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.rate.Rate;

/**
 * A ColumnValue Component for the NMR Rate object. Displays the Rate.ErrorEstimate.
 * <P>
 * This object consists of a reference to the NMR Rate from which the value is taken, together
 * with a formater to display the value in the correct format.
 * </P>
 * @see ColumnValue
 */
public class RateErrorColumn extends AbstractColumnValue
implements ColumnValue
{

	protected CStyleFormat formatter = new CStyleFormat( "%8.4f" );

	public RateErrorColumn()
	{
		setName( "Error" );
		setValueClass(String.class);
	}
	
	public Object getValue( Rate rate )
	{
		// A null rate or a NaN error estimate shows noValue rather than formatted text.
		if ( null == rate )
		{
			return noValue;
		}
		double value = rate.getErrorEstimate();
		if ( Double.isNaN( value ) )
		{
			return noValue;
		}
		return formatter.format( value );
	}
	
	/**
	 * {@link #getValue Get} the formatted value of the object from the source.
	 */
	@Override
	public Object getValue( Object source )
	{
		// The source must be a Rate or null; any other type throws ClassCastException.
		return getValue( (Rate) source );
	}

	public void setFormatter(CStyleFormat value)
	{
		formatter = value;
	}
	public CStyleFormat getFormatter()
	{
		return formatter;
	}

	public void setFormatString(String value)
	{
		// Changes the held formatter in place, so a formatter passed to setFormatter is altered
		// too.
		formatter.setFormat(value);
	}
	public String getFormatString()
	{
		return formatter.getCString();
	}

}
