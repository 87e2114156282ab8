package gov.nih.dgarrett.jecand.reference;

/** An interface to define the behaviors of "UnitsConvert" classes.  UnitsConvert
 * classes allow name the units of an axis and to provide multiple converters between
 * the various units and to define a native units in which the converters operate.
 */
public interface IUnitsConvert{
				
		
	/** Clear the dataUnits, data2User, user2Data, axisFrom, and defUsrUnits.
	 * Used in preparation to build up a new axis by calling "setAxisFrom"
	 * and "setDefUsrUnits".
	 */
	public void clearAll();
    /** Returns a string that represents the value of this object.
     */
	public String toString();
	
	/** Axis ordinal number in the SpectraGroup.
	 */
	public int getAxisFrom();
	/**
	 * Sets the axis ordinal, the step after clearAll when building a new axis.
	 */
	public void setAxisFrom(int axisFrom);
	
	
	/** Add a units conversion for this axis.  Note, each axis must define
	 * the dataUnits, abbrev and size!
	 */
	public void addConvert(AbstractConvert newConvert);

	/** Get the converter between fromUnits and toUnits.
	 */
	public AbstractConvert getConvert(String fromUnits, String toUnits);
	
	public int hashCode();

	/** Return a cloned object.
     */
	public abstract Object clone();

	
	/**
	 * DisplayReference copies the range into its dataEnd when constructed.
	 */
	public void setRefRange(double value);
	/** Get range of the axis.
	 */
	public double getRefRange();

	public void setSize(int value);
	/** Get size.
	 */
	public int getSize();
	
	/**
	 * DisplayReference takes its data units from here when constructed.
	 */
	public void setDataUnits(String value);
	/**  Get full name for units of the original data axis.
	 */
	public String getDataUnits();
	public void setDataAbbrev(String value);
	/** Get abbreviation for units of the original data axis.
	 */
	public String getDataAbbrev();
	/**
	 * DisplayReference takes its starting user units from here.
	 */
	public void setDefUsrUnits(String value);
	/** Get units of the default user.
	 */
	public String getDefUsrUnits();
	/**
	 * DisplayReference takes its starting data-to-user converter from this getter.
	 */
	public void setData2User(AbstractConvert value);
	/** Get converter from data to user units.
	 */
	public AbstractConvert getData2User();
	public void setUser2Data(AbstractConvert value);
	/**
	 * Get converter from user to data units. DisplayReference takes its starting converter from
	 * here.
	 */
	public AbstractConvert getUser2Data();
	
	
}
