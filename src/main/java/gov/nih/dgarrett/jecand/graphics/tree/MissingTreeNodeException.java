/*
 * Unchecked RuntimeException subclass offering a no-argument constructor and a message
 * constructor.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

public class MissingTreeNodeException extends RuntimeException {

	public MissingTreeNodeException()
	{
		super();
	}

	public MissingTreeNodeException(String message)
	{
		super(message);
	}

}
