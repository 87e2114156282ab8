/*
 * Unchecked exception for a duplicate sample ID, with or without a message.
 */
package gov.nih.dgarrett.jecand.molecule;

public class DuplicateSampleIDException extends RuntimeException {

    public DuplicateSampleIDException () {
        super();
        }


    public DuplicateSampleIDException (String message) {
        super(message);
        }
}
