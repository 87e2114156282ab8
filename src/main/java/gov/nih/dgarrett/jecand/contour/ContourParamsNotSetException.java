package gov.nih.dgarrett.jecand.contour;

/** Exception indicating that the <code>ContourParams</code> member variable, which was required to be non-null, was null. */
public class ContourParamsNotSetException extends RuntimeException {
    /**
     * Unchecked because it extends RuntimeException, so throwing methods need no throws clause.
     */
    public ContourParamsNotSetException() {
        super();
    }

    /**
     * @param s the detail message
     */
    public ContourParamsNotSetException(String s) {
        super(s);
    }
}
