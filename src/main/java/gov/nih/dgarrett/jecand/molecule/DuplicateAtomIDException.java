/*
 * Unchecked exception for a duplicate atom ID, with or without a message.
 */
package gov.nih.dgarrett.jecand.molecule;

public class DuplicateAtomIDException extends RuntimeException {

    public DuplicateAtomIDException () {
        super();
        }


    public DuplicateAtomIDException (String message) {
        super(message);
        }
}
