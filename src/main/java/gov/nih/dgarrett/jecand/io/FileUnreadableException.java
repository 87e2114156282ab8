package gov.nih.dgarrett.jecand.io;

/**
 * Exception occurs when one expects a File to be readable and it is not.
 * 
 */
public class FileUnreadableException extends RuntimeException {

	/**
	 * Unchecked, so methods throwing it need not declare it.
	 */
	public FileUnreadableException() {
		super();
	}

	public FileUnreadableException(String s) {
		super(s);
	}

}
