/*
 * Unchecked exception signalling an element range bounds error, created with or without a message.
 */
package gov.nih.dgarrett.jecand.matrix;

public class ElementRangeBoundsException
    extends RuntimeException
{
    public ElementRangeBoundsException()
    {
	super();
    }

    public ElementRangeBoundsException(String s)
    {
	super(s);
    }

}
