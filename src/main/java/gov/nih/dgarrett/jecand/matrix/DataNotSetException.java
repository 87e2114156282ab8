/*
 * Unchecked exception thrown by Data1D accessors and I/O methods when no backing data is set.
 */
package gov.nih.dgarrett.jecand.matrix;

public class DataNotSetException
    extends RuntimeException
{
    public DataNotSetException()
    {
	super(new String("data can NOT be null"));
    }

    public DataNotSetException(String s)
    {
	super(s);
    }

}
