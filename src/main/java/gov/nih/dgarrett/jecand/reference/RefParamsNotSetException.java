package gov.nih.dgarrett.jecand.reference;

/**
 * Thrown when a RefParams object is requested before the parameters
 * are set into the source.
 */
public class RefParamsNotSetException extends RuntimeException {
	/**
	 * Unchecked, so callers need not declare it.
	 */
	public RefParamsNotSetException() {}
  	public RefParamsNotSetException(String s) {super(s);}
}
