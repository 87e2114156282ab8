package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;

/**
 * A formatter for moiety IDs, which are either residue IDs
 * (formatted as the monomer's character code followed by the number)
 * or spin system IDs (formatted as "#" followed by the number).
 */
public abstract class AbstractMoietyFormatter
	extends JFormattedTextField.AbstractFormatter

	{
	public AbstractMoietyFormatter()

		{}
	
	/** returns a string giving the type of ID units that
	 *  the object is set up to parse. */
	public abstract String getIdType();
		
	/** Tells whether the argument String is to be considered a spin
	 * system ID.
	 */
	public abstract boolean isSpinSystemID (String text);
	
	/** Tells whether the argument String is to be considered a residue
	 * ID.
	 */
	public abstract boolean isResID (String text);
	
	/** returns a string which is appropriate for this formatter,
	 * when given a value to turn into a string.
	*/
	protected String getNewText()
		
		{
		String newText = null;
		
		// Text is built from idValue and idUnitsEntered as left by the last valueToString or
		// stringToValue call.
		String idText = Long.toString (idValue);
		
		//We try to format a string for the res ID unit.
		if ( "ResID".equals(idUnitsEntered) )
			{
			Residue res = null;
			// Without a segment, or with no residue at that index, the bare number is used, e.g.
			// 42 gives "42". When a residue is found, study must be set.
			if (null != segment)
				res = segment.get ( (int) idValue);
			
			if (null != res)
				{
				Monomer monomer = study.getMonomer (res);
				newText = new String (monomer.getCharCode() + idText);
				}
			else
				newText = idText;
			}
		else if ( "SSID".equals(idUnitsEntered) )
			newText = new String ("#" + idText);
		
		// Null when the units are neither "ResID" nor "SSID".
		return newText;
		}

	@Override
	public String valueToString (Object value)

		{
		// null objects return null.
		if (null == value)
			return null;
		
		// A Number is taken as the idValue; a String only sets the
		// ID units entered. The text is then built from the current state.
		if (value instanceof Number)
			{
			idValue = ((Number)value).longValue();
			}
		else if (value instanceof String)
			{
			String text = (String) value;
			
			// Text that matches neither kind leaves the units unchanged.
			if (isResID (text))
				idUnitsEntered = "ResID";
			else if (isSpinSystemID (text))
				idUnitsEntered = "SSID";
			}
		else
			throw new IllegalArgumentException
				("value must be a Number or String");
		
		return getNewText();
		}
			
    public Object stringToValue(String text) throws ParseException

		{
		// The digits in the text are not parsed here. The result is the current idValue, e.g. "#7"
		// after idValue 3 returns 3 with units set to "SSID".
		if (null == text)
			return null;
				
		// Rather than hardcoding the recognized string patterns here,
		// each subclass decides through isResID() and isSpinSystemID()
		// which kind of identifier the text is.
		if ( isResID (text) )
    		idUnitsEntered = "ResID";
		else if ( isSpinSystemID (text) )
    		idUnitsEntered = "SSID";
    		
		//return the current value of idValue.
		return new Long(idValue);
		}
    
	public long getIdValue()

		{
		return idValue;
		}
		
	public void setSegment(Segment value)
    
    	{
    	segment = value;
    	}
		
	public Segment getSegment()
    
    	{
    	return segment;
    	}
    	
	public void setIdUnitsEntered(String value)
    
    	{
    	idUnitsEntered = value;
    	}

	public String getIdUnitsEntered()
    
    	{
    	return idUnitsEntered;
    	}

	public Study getStudy()
    
    	{
    	return study;
    	}
    	
	public void setStudy(Study value)
    
    	{
    	study = value;
    	}
    	
	/**
	 * Residue IDs are assumed until text or a setter says otherwise.
	 */
	protected String idUnitsEntered = "ResID";

	protected Segment segment = null;
	
    protected long idValue = 0;

	protected Study study = null;
    
	protected Matcher matcher = null;
        
    public static Pattern idPattern = Pattern.compile ("[0-9]+");
    
    public static Pattern spinSystemPattern =
    	Pattern.compile ("(#)([0-9]+)");

    /**
     * One to three letters followed by digits, e.g. "ALA12" gives groups "ALA" and "12".
     */
    public static Pattern resIDPattern =
    	Pattern.compile ("([a-zA-Z]{1,3})([0-9]+)");

	}
