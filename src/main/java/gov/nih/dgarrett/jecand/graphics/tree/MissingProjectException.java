/*
 * Unchecked RuntimeException subclass offering a no-argument constructor and a message
 * constructor.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

public class MissingProjectException extends RuntimeException {

	public MissingProjectException()
	{
		super();
	}

	public MissingProjectException(String message)
	{
		super(message);
	}

}
