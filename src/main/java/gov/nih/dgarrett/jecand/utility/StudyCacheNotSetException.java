package gov.nih.dgarrett.jecand.utility;

/**
 * the StudyCache has not been set
 * must set it before using SharedCache
 */

public class StudyCacheNotSetException extends RuntimeException
{
	/**
	 * This gives a fixed message when no detail text is supplied.
	 */
	public StudyCacheNotSetException()
	{
		super(new String("study can NOT be null"));
	}

	public StudyCacheNotSetException(String s)
	{
		super(s);
	}
}
