package gov.nih.dgarrett.jecand.graphics.tree;

/**
 * Thrown by the master model when a project (experiment) of the same name already stands in the study.
 */
public class DuplicateProjectException extends RuntimeException {

	public DuplicateProjectException()
	{
		super();
	}

	public DuplicateProjectException(String message)
	{
		super(message);
	}

}
