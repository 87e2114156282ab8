/*
 * Unchecked RuntimeException subclass offering a no-argument constructor and a message
 * constructor.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

public class MissingTokenEndException extends RuntimeException {

	public MissingTokenEndException()
	{
		super();
	}

	public MissingTokenEndException(String message)
	{
		super(message);
	}

}
