package gov.nih.dgarrett.jecand.io;

/**
 * Exception occurs when one expects a File to be set and it is not.
 * 
 */
public class FileNotSetException extends RuntimeException {

	/**
	 * Unchecked, so methods throwing it need not declare it.
	 */
	public FileNotSetException() {
		super();
	}

	public FileNotSetException(String s) {
		super(s);
	}

}
