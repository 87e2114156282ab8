package gov.nih.dgarrett.jecand.graphics.tree;

/**
 * Thrown by the master model when a property cannot be deleted because experiments still use it.
 */
public class DeletePropertyException extends RuntimeException {

	public DeletePropertyException()
	{
		super();
	}

	public DeletePropertyException(String message)
	{
		super(message);
	}

}
