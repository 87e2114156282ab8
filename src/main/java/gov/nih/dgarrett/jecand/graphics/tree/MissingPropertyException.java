/*
 * Unchecked RuntimeException subclass offering a no-argument constructor and a message
 * constructor.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

public class MissingPropertyException extends RuntimeException {

	public MissingPropertyException()
	{
		super();
	}

	public MissingPropertyException(String message)
	{
		super(message);
	}

}
