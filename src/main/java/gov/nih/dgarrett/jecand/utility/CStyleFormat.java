package gov.nih.dgarrett.jecand.utility;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * A simple set of "C" style data converters from double <--> string.  Can also
 * pad on the left.
 */
public class CStyleFormat
{

    /**
     * a "C" style format string
     */
    private String cString;

    /**
     * the Java class to convert to if generic parsing is needed.
     */
    private Class dataClass;

    /**
     * a counter that tells us how many spaces to pad the String repr. with
     */
    private int fieldWidth;

    /**
     * a character to pad with on the left
     */
    private char padWith;

    /**
     * a Java format for writing out the desired string.
     */
    private NumberFormat myFormat;

    /**
     * if should put a "+" in front.
     */
    private boolean showSign;

    /**
     * If should put a space (' ') in front.
     */
    private boolean showSpaceSign;

    /**
     * if should left justify the number.
     */
    private boolean leftJustify;

    /**
     * Zero argument constructor
     */
    public CStyleFormat ()
    {
        super ();
        fieldWidth = 0;
        padWith = ' ';
        cString = null;
        dataClass = null;
        myFormat = null;
        showSign = false;
        showSpaceSign = false;
        leftJustify = false;
    }

    /**
     * One argument constructor
     *
     * @param cf The format string
     */
    public CStyleFormat (String cf)
    {
        super ();
        fieldWidth = 0;
        padWith = ' ';
        cString = null;
        dataClass = null;
        myFormat = null;
        showSign = false;
        showSpaceSign = false;
        leftJustify = false;
        setFormat (cf);
    }

    /**
     * returns a copy of the C-Style format string.
     *
     * @return the format string
     */
    public String toString ()
    {
        // This is null until a format starting with '%' has been set.
        return cString;
    }

    /**
     * Sets a new format; recalculates internal variables
     *
     * @param cf the new format string
     */
    public void setFormat (String cf)
    {
        char firstChar, lastChar;

        // Null or one-character formats are ignored and earlier settings kept. The length of at
        // least 2 also lets getConversionFlags read the character after '%'.
        if ((cf == null) || (cf.length () <= 1))
        {
            return;
        }

        firstChar = cf.charAt (0);
        lastChar = cf.charAt (cf.length () - 1);

        if (firstChar != '%')
        {
            return;
        }

        // cString is set before the conversion is checked, so an unknown letter such as "%x"
        // records the string but keeps the earlier type settings. Width, pad and flags are never
        // cleared here; they carry over unless the new format sets them.
        cString = cf;

        // The last character selects the conversion.
        switch (lastChar)
        {


            case 'c':

            // ...deliberate drop through....
            case 'C':
                setCharFormat (cf);
                break;


            case 's':
                setStringFormat (cf);
                break;


            case 'd':

            // ...deliberate drop through....
            case 'i':
                setIntegerFormat (cf);
                break;

            case 'e':

            // ...deliberate drop through....
            case 'E':
                // The conversion letter is passed on so 'e' and 'E' pick the exponent character.
                setExponentialFormat (cf, lastChar);
                break;


            case 'f':
                setFloatFormat (cf);
                break;

        }

        return;
    }

    /**
     * Sets the format string for exponential numbers
     *
     * @param cf The format string
     * @param lastChar the last character of the string; repeated for speed.
     */
    private void setExponentialFormat (String cf, char lastChar)
    {

        int startChar = 1;
        int endChar = cf.length () - 1;
        int periodIndex;

        myFormat = new ExponentialFormat ();

        dataClass = double.class;

        ((ExponentialFormat) myFormat).setExpChar (lastChar);
        myFormat.setGroupingUsed (false);

        // The flags are read after myFormat exists so the '\'' flag can turn grouping back on.
        startChar = getConversionFlags (cf);

        // Width digits run from the end of the flags to the period, or to the conversion letter if
        // there is no period. For "%8.3f", the width is "8" and the precision is "3".
        if ((periodIndex = cf.indexOf ('.')) > 0)
        {
            endChar = periodIndex;
        }

        try
        {
            // With no width digits, as in "%.2f", only the precision is read.
            if (startChar < endChar)
            {
                fieldWidth = Integer.parseInt (cf.substring (startChar, endChar));
            }

            if (periodIndex <= 0)
            {
                return;
            }

            startChar = periodIndex + 1;

            endChar = cf.length () - 1;

            if (startChar >= endChar)
            {
                return;
            }

            // Minimum and maximum are equal, so exactly that many digits appear. With "%8.3f" and
            // a '.' decimal locale, 2.5 becomes "2.500" and then "   2.500".
            myFormat.setMinimumFractionDigits (
                Integer.parseInt (cf.substring (startChar, endChar)));
            myFormat.setMaximumFractionDigits (
                Integer.parseInt (cf.substring (startChar, endChar)));
        }
        catch (NumberFormatException e)
        {
            // After a parse failure, the settings that follow are skipped.
            System.out.println ("Warning Unable to format " + cf.substring (startChar, endChar) + " as an int");

            return;
        }

        return;
    }

    /**
     * Sets the format string for floating numbers
     *
     * @param cf The format string
     */
    private void setFloatFormat (String cf)
    {

        int startChar = 1;
        int endChar = cf.length () - 1;
        int periodIndex;

        myFormat = NumberFormat.getNumberInstance ();

        dataClass = double.class;

        // Grouping is off so 12345.6 is not written "12,345.6"; the '\'' flag re-enables it.
        myFormat.setGroupingUsed (false);

        startChar = getConversionFlags (cf);

        if ((periodIndex = cf.indexOf ('.')) > 0)
        {
            endChar = periodIndex;
        }

        try
        {
            // Without a precision, the number instance keeps its default of at most 3 fraction
            // digits.
            if (startChar < endChar)
            {
                fieldWidth = Integer.parseInt (cf.substring (startChar, endChar));
            }

            if (periodIndex <= 0)
            {
                return;
            }

            startChar = periodIndex + 1;

            endChar = cf.length () - 1;

            if (startChar >= endChar)
            {
                return;
            }

            myFormat.setMinimumFractionDigits (
                Integer.parseInt (cf.substring (startChar, endChar)));
            myFormat.setMaximumFractionDigits (
                Integer.parseInt (cf.substring (startChar, endChar)));
        }
        catch (NumberFormatException e)
        {
            System.out.println ("Warning Unable to format " + cf.substring (startChar, endChar) + " as an int");

            return;
        }

        return;
    }

    /**
     * Sets the format string for integer numbers
     *
     * @param cf The format string
     */
    private void setIntegerFormat (String cf)
    {

        int startChar = 1;
        int endChar = cf.length () - 1;
        int periodIndex;

        myFormat = NumberFormat.getNumberInstance ();

        dataClass = int.class;

        // Parsing stops at a decimal point.
        myFormat.setParseIntegerOnly (true);
        myFormat.setGroupingUsed (false);
        // Formatting rounds half-even to whole numbers: 2.5 gives "2" and 3.5 gives "4".
        myFormat.setMaximumFractionDigits (0);

        startChar = getConversionFlags (cf);

        if ((periodIndex = cf.indexOf ('.')) > 0)
        {
            endChar = periodIndex;
        }

        if (startChar >= endChar)
        {
            return;
        }

        try
        {
            fieldWidth = Integer.parseInt (cf.substring (startChar, endChar));
        }
        catch (NumberFormatException e)
        {
            System.out.println ("Warning Unable to format " + cf.substring (startChar, endChar) + " as an int");

            return;
        }

        // Any precision after the period is ignored for integers.
        if (periodIndex > 0)
        {
            return;
        }

        return;
    }

    /**
     * Sets the format string for string values
     *
     * @param cf The format string
     */
    private void setStringFormat (String cf)
    {

        int startChar = 1;
        int endChar = cf.length () - 1;

        // Without a NumberFormat, format(double) and format(int) return null, and parseObject
        // returns its input.
        myFormat = null;

        dataClass = cf.getClass ();

        startChar = getConversionFlags (cf);

        // This runs after the flags, so strings are always space-padded, even with "%05s".
        padWith = ' ';

        // A plain "%s" has no width digits and so no padding.
        if (startChar >= endChar)
        {
            return;
        }

        try
        {
            fieldWidth = Integer.parseInt (cf.substring (startChar, endChar));
        }
        catch (NumberFormatException e)
        {
            System.out.println ("Warning Unable to format " + cf.substring (startChar, endChar) + " as an int");

            return;
        }

        return;
    }

    /**
     * Sets the format string for characters
     *
     * @param cf The format string
     */
    private void setCharFormat (String cf)
    {

        int startChar = 1;
        int endChar = cf.length () - 1;

        // With a char conversion, numeric formatting also returns null.
        myFormat = null;

        dataClass = char.class;

        startChar = getConversionFlags (cf);

        if (startChar >= endChar)
        {
            return;
        }

        try
        {
            fieldWidth = Integer.parseInt (cf.substring (startChar, endChar));
        }
        catch (NumberFormatException e)
        {
            System.out.println ("Warning Unable to format " + cf.substring (startChar, endChar) + " as an int");

            return;
        }

        return;
    }

    /**
     * reads the conversion flags from the C string
     *
     * @param cf Format string with flags in it.
     *
     * @return index where flags stop.
     */
    private int getConversionFlags (String cf)
    {

        int indx = 1;
        // This relies on setFormat having checked that cf has at least two characters.
        char aChar = cf.charAt (indx);
        char lastChar = cf.charAt (cf.length () - 1);

        // The scan skips '+', ' ', '-', '\'', '0' and any other non-digit, and stops at the first
        // nonzero digit, a '.', or the conversion letter. In "%010d", '0' is a flag and "10" is
        // the width.
        while (((aChar == '0') || (!Character.isDigit (aChar))) && (indx < cf.length ()) && (aChar != '.') && (aChar != lastChar))
        {
            if (aChar == '+')
            {
                showSign = true;
            }

            if (aChar == ' ')
            {
                showSpaceSign = true;
            }

            if (aChar == '-')
            {
                leftJustify = true;
            }

            if (aChar == '\'' && myFormat != null)
            {
                myFormat.setGroupingUsed (true);
            }

            if (aChar == '0')
            {
                padWith = '0';
            }

            indx++;

            // The guard keeps charAt inside the string when the scan reaches the end.
            if (indx < cf.length ())
            {
                aChar = cf.charAt (indx);
            }
        }

        // '+' wins over ' ', as in C printf.
        if (showSign && showSpaceSign)
        {
            showSpaceSign = false;
        }

        // '-' cancels '0' padding, since zeros on the right would change the value.
        if (leftJustify && padWith == '0')
        {
            padWith = ' ';
        }

        // The returned value is the index of the first width digit, the '.', or the conversion
        // letter.
        return (indx);
    }

    /**
     * returns a string made of the pad character repeated.
     *
     * @param n the number of pad characters.
     *
     * @return the pad string, empty if n is not positive
     */
    private String getPadString (int n)
    {
        StringBuffer sb;
        int i;

        if (n > 0)
        {
            sb = new StringBuffer (n);

            for (i = 0; i < n; i++)
            {
                sb.append (padWith);
            }

            return (sb.toString ());
        }
        else
        {
            return ("");
        }
    }

    /**
     * generic object format method
     *
     * @param value Object to format
     *
     * @return String if can be formated properly.  null otherwise
     */
    public String format (Object value)
    {
        if ((value == null) || (this == null))
        {
            return (null);
        }

        // Integer and Long go through format(double). A Long above 2^53 loses precision there.
        // Types not listed below return null.
        if (value instanceof Integer)
        {
            return (format (((Integer) value).doubleValue ()));
        }

        if (value instanceof Long)
        {
            return (format (((Long) value).doubleValue ()));
        }

        if (value instanceof Double)
        {
            return (format (((Double) value).doubleValue ()));
        }

        if (value instanceof Float)
        {
            return (format (((Float) value).doubleValue ()));
        }

        if (value instanceof String)
        {
            // Strings go through the padding-only path whatever the conversion.
            return (format ((String) value));
        }

        return (null);
    }

    /**
     * format a double
     *
     * @param value double to write
     *
     * @return formated double as a string.
     */
    public String format (double value)
    {
        String valString;

        if ((this == null) || (myFormat == null) || ((!(myFormat instanceof ExponentialFormat)) && (!(myFormat instanceof DecimalFormat))))
        {
            return (null);
        }

        // Only values above zero get '+' or ' '. Zero gets neither, and negatives carry the
        // formatter's '-'.
        if ((value > 0) && (showSign || showSpaceSign))
        {
            if (showSign)
            {
                valString = "+" + myFormat.format (value);
            }
            else
            {
                valString = " " + myFormat.format (value);
            }
        }
        else
        {
            valString = myFormat.format (value);
        }

        int length = valString.length ();

        // Longer values are returned whole, never truncated.
        if (length >= fieldWidth)
        {
            return (valString);
        }

        // Space padding goes in front of everything, sign included. Zero padding goes after a
        // leading sign, so with "%+06d", 12 becomes "+00012".
        String padString = getPadString (fieldWidth - length);

        if (leftJustify)
        {
            return (valString + padString);
        }
        else if ((padWith == '0') && ("+- ".indexOf (valString.charAt (0)) >= 0))
        {
            return (valString.charAt (0) + padString + valString.substring (1));
        }
        else
        {
            return (padString + valString);
        }
    }

    /**
     * format an int
     *
     * @param value int to write
     *
     * @return formated int as a string.
     */
    public String format (int value)
    {
        String valString;

        if ((this == null) || (myFormat == null) || ((!(myFormat instanceof ExponentialFormat)) && (!(myFormat instanceof DecimalFormat))))
        {
            return (null);
        }

        // The sign and padding rules are the same as for format(double).
        if ((value > 0) && (showSign || showSpaceSign))
        {
            if (showSign)
            {
                valString = "+" + myFormat.format (value);
            }
            else
            {
                valString = " " + myFormat.format (value);
            }
        }
        else
        {
            valString = myFormat.format (value);
        }

        int length = valString.length ();

        if (length >= fieldWidth)
        {
            return (valString);
        }

        String padString = getPadString (fieldWidth - length);

        if (leftJustify)
        {
            return (valString + padString);
        }
        else if ((padWith == '0') && ("+- ".indexOf (valString.charAt (0)) >= 0))
        {
            return (valString.charAt (0) + padString + valString.substring (1));
        }
        else
        {
            return (padString + valString);
        }
    }

    /**
     * Parses out a number from a String
     *
     * @param value String to read from
     * @param status place to start reading.  Returns next place after its
     *     done.
     *
     * @return Object returned.  Can be a double, int, or arbitrary object.
     */
    public Object parseObject (String value, ParsePosition status)
    {
        if ((this == null) || (myFormat == null) || (!(myFormat instanceof NumberFormat)))
        {
            return (value);
        }

        // NumberFormat returns a Long or a Double and advances status. On failure it returns null
        // and sets the error index.
        return (myFormat.parseObject (value, status));
    }

    /**
     * Writes a string out to a size.
     *
     * @param value String to write
     *
     * @return String formated with white space as necessary.  Returns null if
     *     this or value is null
     */
    public String format (String value)
    {

        if ((this == null) || (value == null))
        {
            return (null);
        }

        int length = value.length ();

        // Strings longer than the width are returned whole.
        if (length >= fieldWidth)
        {
            return (value);
        }

        String padString = getPadString (fieldWidth - length);

        if (leftJustify)
        {
            return (value + padString);
        }
        else
        {
            return (padString + value);
        }
    }


    /**
     * returns the C-String used to generate this class.
     *
     * @return The cString value
     */
    public String getCString ()
    {
        if (this == null)
        {
            return (null);
        }
        else
        {
            return (cString);
        }
    }

    /**
     * returns the character used to fill in unused space.
     *
     * @return The padWith value
     */
    public char getPadWith ()
    {
        return padWith;
    }

    /**
     * Sets the character used to fill up empty space.
     *
     * @param value The new padWith value
     */
    public void setPadWith (char value)
    {
        // A later setFormat with a "%s" conversion or a '0' flag replaces this value.
        padWith = value;
    }
}
