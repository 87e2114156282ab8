/*
 * Unchecked exception for an absent residue; one constructor builds its message from the residue
 * ID and segment via createErrorText.
 */
package gov.nih.dgarrett.jecand.molecule;

public class MissingResidueException extends RuntimeException {

    public MissingResidueException () {
        super(new String("Residue can NOT be null"));
    }

    public MissingResidueException (int resID, Segment segment) {
        super(createErrorText(resID, segment));
    }

    public MissingResidueException (String message) {
        super(message);
    }

    /** Builds the error message for a missing residue. **/
    public static String createErrorText(int resID, Segment segment) {
        // With a segment whose getName returns A and size returns 12, resID 5 gives "Segment
        // A[12]:  Missing resID= 5"; a null segment drops the prefix.
        if (null != segment) {
            return new String("Segment "+segment.getName()+"["+segment.size()+"]"
                              +":  Missing resID= "+String.valueOf(resID));
        }
        return new String("Missing resID= "+String.valueOf(resID));
    }
}
