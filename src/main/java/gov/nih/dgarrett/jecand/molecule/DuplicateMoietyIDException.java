/*
 * Unchecked exception for a duplicate moiety ID, with or without a message.
 */
package gov.nih.dgarrett.jecand.molecule;

public class DuplicateMoietyIDException extends RuntimeException {

    public DuplicateMoietyIDException () {
        super();
        }


    public DuplicateMoietyIDException (String message) {
        super(message);
        }
}
