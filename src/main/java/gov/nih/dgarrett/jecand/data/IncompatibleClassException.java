/*
 * Unchecked exception; one constructor passes a message to RuntimeException, the other passes
 * none.
 */
package gov.nih.dgarrett.jecand.data;

public class IncompatibleClassException extends RuntimeException {
    public IncompatibleClassException() {
    }

    public IncompatibleClassException(String message) {
        super(message);
    }
}
