/*
 * Unchecked exception, created bare or with a message that getMessage returns.
 */
package gov.nih.dgarrett.jecand.data;

public class NoDataTapException extends RuntimeException {
    public NoDataTapException() {
    }

    public NoDataTapException(String message) {
        super(message);
    }
}
