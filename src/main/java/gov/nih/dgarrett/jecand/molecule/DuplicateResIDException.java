/*
 * Unchecked exception for a duplicate residue ID, with or without a message.
 */
package gov.nih.dgarrett.jecand.molecule;

public class DuplicateResIDException extends RuntimeException {
    
    public DuplicateResIDException () {
        super();
    }

    public DuplicateResIDException (String message) {
        super(message);
    }
}
