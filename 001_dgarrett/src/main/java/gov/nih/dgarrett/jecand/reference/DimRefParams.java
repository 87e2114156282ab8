package gov.nih.dgarrett.jecand.reference;

import java.util.HashMap;

/**
 * <b>Manages the reference end of a dimension as well as the
 * conversions to and from unit systems that apply to them.
 *</b>
 * <p>
 * Describes a range and a reference method for a single row
 * or column - single array.
 */

public class DimRefParams implements Cloneable, IUnitsConvert {

		///Table and Series and Axis connections
	private int axisFrom;

		//Text info
	 private String label;		// user definable

		//Range info
	private double refRange;	// 0 = not def
	private String dataUnits;	// name of data units
	private String dataAbbrev;	// name in chart
	private String defUsrUnits;
		//---
    private HashMap hash; // of Conversions
		//--- Data to user mappings ---
	private AbstractConvert data2User;
	private AbstractConvert user2Data;
/**
 * Call clearAll() to get the correct start state.
 */
	public DimRefParams()
	{	clearAll();	}

	public DimRefParams( double refRange)
	{	clearAll();
		setRefRange( refRange);	}

	public DimRefParams( int refSize)
	{	clearAll();
		setSize( refSize);	}
/**
 * Called by the constructors.
 *<p>
 * Resets the conversions and refRange.<br>
 * Does not reset axisFrom, label or the units.
 */
	public void clearAll()
	{
		// keyed by fromUnits + "_" + toUnits
		hash = new HashMap( 11);
		// 0.0 marks the range as not defined.
		refRange = 0.0;
		data2User = null;
		user2Data = null;	}
/**
 * Returns the axis number, if any, that this dimension is
 * sharing space with.
 */
	public int getAxisFrom()			{	return axisFrom;	}
	public void setAxisFrom( int value)	{	axisFrom = value;	}
/**
 *Prints the data to user and user to data conversions.
 *<b>@return</b>
 *                      a string describing the class and its info
 */
	public String toString() 	{
		return new StringBuilder().append("data2User {").append(data2User).append(" }\n\t")
			.append("user2Data {").append(user2Data).append(" }").toString();
	}

	/**
	 * A convert missing either unit name is ignored. A second convert with the same from and to
	 * units replaces the first.
	 */
	public void addConvert( AbstractConvert value)
	{	if( value != null
		&& value.getFromUnits() != null && value.getToUnits() != null )	{
			// From "ppm" to "Hz" gives the key "3:ppm_Hz"; the length keeps units with an "_" apart.
			String key = value.getFromUnits().length() +":"+ value.getFromUnits() +"_"+ value.getToUnits();
			hash.put( key, value);
		}
	}
	/**
	 * Returns null when no convert was added for this pair.
	 */
	public AbstractConvert getConvert( String from, String to)
	{	String key = String.valueOf( from ).length() +":"+ from +"_"+ to;
		return (AbstractConvert) hash.get( key);
	}

/**
 * Hash of the data units, data abbreviation and refRange.
 */
	public int hashCode()
	{	int MULT = 31;
		int h = MULT * ( dataUnits == null ? 0 : dataUnits.hashCode())
			+ ( dataAbbrev == null ? 0 : dataAbbrev.hashCode());
		h = MULT * h + new Double( refRange).hashCode();
		return h;	}
/**
 * Returns a copy with its own copy of the conversion map and
 * clones of the data to user and user to data conversions.
 */
	public Object clone()
	{	try {
			DimRefParams dimRef = (DimRefParams) super.clone();
	
			// HashMap.clone copies the map but not its entries, so both copies share the convert
			// objects. The cloned data2User and user2Data are therefore not the instances stored
			// in the map.
			if( null != hash)		{	dimRef.hash = (HashMap) hash.clone();	}
			if( null != data2User)	{	dimRef.data2User = ( AbstractConvert) data2User.clone();	}
			if( null != user2Data)	{	dimRef.user2Data = ( AbstractConvert) user2Data.clone();	}
	
			return dimRef;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public void setLabel( String value) { label = value; }
	public String getLabel() { return label; }

	/* start of IUnitsConvert interface methods */

///////
	public void setRefRange( double value)
	{	if( this != null)	{	refRange = value;	}	}
	public double getRefRange()
	{	if( this != null)	{	return refRange;	}
		else	{	return 0.0;	}	}
///////
	public void setSize( int value)
	{	if( this != null)	{	this.setRefRange( new Integer( value).doubleValue());	}	}
	/**
	 * Rounds refRange half up; 2.5 gives 3 and 2.4 gives 2.
	 */
	public int getSize()
	{	if( this != null)	{	return ( int) Math.round( getRefRange() );	}
		else	{	return 0;	}	}

///////
	public void setDataUnits( String value)
	{	if( this != null)	{	dataUnits = value;	}	}
	public String getDataUnits()
	{	if( this != null)	{	return dataUnits;	}
		else	{	return null;	}	}
///////
	public void setDataAbbrev( String value)
	{	if( this != null)	{	dataAbbrev = value;	}	}
	public String getDataAbbrev()
	{	if( this != null)	{	return dataAbbrev;	}
		else	{	return null;	}	}

///////
	public void setDefUsrUnits( String value)
	{	if( this != null)	{	defUsrUnits = value;	}	}
	public String getDefUsrUnits()
	{	if( this != null)	{	return defUsrUnits;	}
		else	{	return null;	}	}
///////
	public void setData2User( AbstractConvert value)	{	data2User = value;	}
	public AbstractConvert getData2User()				{	return data2User;	}

///////
	public void setUser2Data( AbstractConvert value)	{	user2Data = value;	}
	public AbstractConvert getUser2Data()				{	return user2Data;	}

	/* end of IUnitsConvert interface methods */
}
