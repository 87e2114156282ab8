package gov.nih.dgarrett.jecand.table;

/**
 * signals that an expected column name is missing
 */
public class MissingColumnNameException extends RuntimeException
{
	/**
	 * Unchecked, so callers need no throws clause.
	 */
	public MissingColumnNameException() { super(); }
	public MissingColumnNameException(String s) { super(s); }
}
