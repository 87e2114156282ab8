/*
 * Unchecked exception for an absent atom; the no-argument form uses a fixed default message.
 */
package gov.nih.dgarrett.jecand.molecule;

public class MissingAtomException extends RuntimeException {
    public MissingAtomException () {
        super(new String("study can NOT be null"));
    }

    public MissingAtomException (String message) {
        super(message);
    }
}
