package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.rate.Rate;

/**
 * A ColumnValue Component for the NMR Rate object. Displays the Rate.Amplitude.
 * <P>
 * This object consists of a reference to the NMR Rate from which the value is taken, together
 * with a formater to display the value in the correct format.
 * </P>
 * @see ColumnValue
 */
public class RateAmplitudeColumn extends AbstractColumnValue
implements ColumnValue
{

	protected CStyleFormat formatter = new CStyleFormat( "%8.4f" );

	public RateAmplitudeColumn()
	{
		setName( "Amp." );
		setValueClass(String.class);
	}
	
	/**
	 * A null rate or a NaN amplitude shows noValue rather than formatted text.
	 */
	public Object getValue( Rate rate )
	{
		if ( null == rate )
		{
			return noValue;
		}
		double value = rate.getAmplitude();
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
