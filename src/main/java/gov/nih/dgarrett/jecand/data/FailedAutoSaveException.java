/*
 * Unchecked exception, built empty or with a detail message kept by RuntimeException.
 */
package gov.nih.dgarrett.jecand.data;

public class FailedAutoSaveException extends RuntimeException {
    public FailedAutoSaveException() {
    }
    
    public FailedAutoSaveException(String message) {
        super(message);
    }
}
