/*
 * Unchecked exception for a duplicate segment ID, with or without a detail message.
 */
package gov.nih.dgarrett.jecand.molecule;

public class DuplicateSegmentIDException extends RuntimeException {

    public DuplicateSegmentIDException () {
        super();
        }


    public DuplicateSegmentIDException (String message) {
        super(message);
        }
}
