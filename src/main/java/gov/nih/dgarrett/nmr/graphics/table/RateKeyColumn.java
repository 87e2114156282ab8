package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.molecule.NameFormat;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.rate.Rate;

/**
 * A ColumnValue Component for the NMR Rate object. Displays the Rate key formated as a residue name.
 * <P>
 * When the key is a residue ID and a segment together with a name format or study is set, the residue
 * name is shown, otherwise the key itself.
 * </P>
 * @see ColumnValue
 */
public class RateKeyColumn extends AbstractColumnValue
implements ColumnValue
{
	/**
	 * On by default, but it only takes effect once a segment and either a name format or a study
	 * are set.
	 */
	protected boolean keyResID = true;
	protected NameFormat nameFormat = null;
	protected Study study = null;
	protected Segment segment = null;

	public RateKeyColumn()
	{
		setName( "Key" );
		setValueClass(String.class);
	}
	
	public Object getValue( Rate rate )
	{
		if ( null == rate )
		{
			return noValue;
		}
		Object key = rate.getKey();
		if ( null == key )
		{
			return noValue;
		}
		// A residue name is shown only for a Long key with a segment and a naming source set; any
		// other key shows its toString().
		if ( keyResID && key instanceof Long && null != segment && ( null != nameFormat || null != study ) )
		{
			int resID = ((Long)key).intValue();
			Residue residue = segment.get( resID );
			if ( null == residue )
			{
				// A residue ID not found in the segment falls back to the raw key text.
				return key.toString();
			}
			// When both are set, nameFormat takes precedence over study.
			if ( null != nameFormat )
			{
				return nameFormat.format(residue);
			}
			else if ( null != study )
			{
				return study.residueName(residue);
			}
			else
			{
				return noValue;
			}
		}
		else
		{
			return key.toString();
		}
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

	public Study getStudy()
	{
		return study;
	}
	public void setStudy(Study value)
	{
		this.study = value;
	}
	public void setNameFormat(NameFormat value)
	{
		nameFormat = value;
	}
	public NameFormat getNameFormat()
	{
		return nameFormat;
	}
	public void setSegment(Segment value)
	{
		segment = value;
	}

	public Segment getSegment()
	{
		return segment;
	}
	
	public void setKeyResID(boolean value)
	{
		keyResID = value;
	}
	
	public boolean isKeyResID()
	{
		return keyResID;
	}
	
}
