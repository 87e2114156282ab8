package gov.nih.dgarrett.jecand.table;

/**
 * used by Table add() operations when duplicate column names are detected
 */
public class DuplicateColumnNameException extends RuntimeException
{
	/**
	 * Unchecked, so callers of add() need no throws clause.
	 */
	public DuplicateColumnNameException() { super(); }
	public DuplicateColumnNameException(String s) { super(s); }
}
