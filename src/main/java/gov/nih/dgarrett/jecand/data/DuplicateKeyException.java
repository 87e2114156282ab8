/*
 * Unchecked exception with an optional message; throwing it needs no throws clause.
 */
package gov.nih.dgarrett.jecand.data;

public class DuplicateKeyException extends RuntimeException {
    public DuplicateKeyException() {
    }
    
    public DuplicateKeyException(String message) {
        super(message);
    }
}
