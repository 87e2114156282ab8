package gov.nih.dgarrett.jecand.graphics.tree;

/**
 * Thrown by the master model when a property of the same name and type already stands in the study.
 */
public class DuplicatePropertyException extends RuntimeException {

	public DuplicatePropertyException()
	{
		super();
	}

	public DuplicatePropertyException(String message)
	{
		super(message);
	}

}
