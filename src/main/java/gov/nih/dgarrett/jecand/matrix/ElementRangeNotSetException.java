/*
 * Unchecked exception signalling that an element range has not been set, with or without a
 * message.
 */
package gov.nih.dgarrett.jecand.matrix;

public class ElementRangeNotSetException
    extends RuntimeException
{
    public ElementRangeNotSetException()
    {
	super();
    }

    public ElementRangeNotSetException(String s)
    {
	super(s);
    }

}
