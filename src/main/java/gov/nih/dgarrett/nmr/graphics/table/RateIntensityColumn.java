package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.rate.Rate;

/**
 * A ColumnValue Component for the NMR Rate object. Displays the intensity of the Rate peak selected by peaksID.
 * <P>
 * This object consists of a reference to the NMR Rate from which the value is taken, together
 * with a format string to display the value.
 * </P>
 * @see ColumnValue
 */
public class RateIntensityColumn extends AbstractColumnValue
implements ColumnValue
{

	/**
	 * Chooses which of the rate's peaks supplies the intensity; 0 by default.
	 */
	protected int peaksID = 0;
	protected String format = "%10.4e";

	public RateIntensityColumn()
	{
		setName( "Rate" );
		setValueClass(String.class);
	}
	
	public Object getValue( Rate rate )
	{
		if ( null == rate )
		{
			return noValue;
		}
		// No peak at peaksID shows noValue.
		PeakPick peak = rate.getPeaks(peaksID);
		if ( null == peak )
		{
			return noValue;
		}
		double value = peak.getIntensity();
		if ( Double.isNaN( value ) )
		{
			return noValue;
		}
		// With "%10.4e", 12345.6 becomes "1.2346e+04". A bad pattern given to setFormat throws
		// here, at display time, not when it is set.
		return String.format( format, Double.valueOf(value) );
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

	public void setPeaksID(int value)
	{
		peaksID = value;
	}
	public int getPeaksID()
	{
		return peaksID;
	}

	public void setFormat(String value)
	{
		format = value;
	}
	public String getFormat()
	{
		return format;
	}

}
