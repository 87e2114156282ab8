package gov.nih.dgarrett.jecand.io;

/**
 * Exception occurs when one expects a File to be readable and it is not.
 * 
 */
public class FileNotReadException extends RuntimeException {

	/**
	 * Unchecked, so methods throwing it need not declare it.
	 */
	public FileNotReadException() {
		super();
	}

	public FileNotReadException(String s) {
		super(s);
	}

}
