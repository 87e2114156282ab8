package gov.nih.dgarrett.jecand.utility;

/**
 * Exception class to indicate some Object was not found as required
 * for the normal operation of some call.
 *
 */
public class MissingObjectException extends RuntimeException {

	/**
	 * No arg constructor
	 */
	public MissingObjectException() {
		// A RuntimeException, so throwing it needs no throws clause.
		super();
	}

	/**
	 * single arg constructor
	 */
	public MissingObjectException(String s) {
		super(s);
	}
}
