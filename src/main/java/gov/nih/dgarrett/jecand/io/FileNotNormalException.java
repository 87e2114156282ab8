package gov.nih.dgarrett.jecand.io;

/**
 * Exception occurs when one expects a File to be a normal File and it is not.  For example,
 * it is a directory or a channel.
 * 
 */
public class FileNotNormalException extends RuntimeException {

	/**
	 * Unchecked, so methods throwing it need not declare it.
	 */
	public FileNotNormalException() {
		super();
	}

	public FileNotNormalException(String s) {
		super(s);
	}

}
