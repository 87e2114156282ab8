package gov.nih.dgarrett.jecand.utility;

/**
 * Thrown when arrays that must have the same length do not.
 */
public class ArrayLengthMismatch extends RuntimeException
{  // class ArrayLengthMismatch

    /**
     * Creates exception with no message
     */
    public ArrayLengthMismatch ()
    {
        // This exception is unchecked, so methods that throw it need not declare it.
        super ();
    }

    /**
     * Creates exception with message
     */
    public ArrayLengthMismatch (String s)
    {
        super (s);
    }
}  // end class ArrayLengthMismatch
