package gov.nih.dgarrett.jecand.matrix;

/**
*
*  An error class that is to be thrown when the
*  rangeID passed to a matrix is bad
*  (Usually because it is the wrong size)
*
*/

public class RangeIDException extends RuntimeException {

    /**
    *
    *  Creates a new RangeIDException
    *
    */

    public RangeIDException() {
    }

    /**
    *
    *  creates a new RangeIDException with the given message
    *
    */

    public RangeIDException(String s) {
        super(s);
    }

    /**
    *      Creates a Standard RangeIDException message from all the rangeID values
    */
    public static String makeMessage(int[] rangeID) {

        // A null argument gives a message instead of an exception.
        if (rangeID == null) {
            return "rangeID must not be null";
        }

        gov.nih.dgarrett.jecand.utility.CStyleFormat d3 = new
                gov.nih.dgarrett.jecand.utility.CStyleFormat("%3d");
        StringBuffer sBuff = new StringBuffer("rangeID= {");

        // Each value is padded to width 3. For example, {1, 2} gives "rangeID= {  1,   2}".
        for (int rid = 0; rid < rangeID.length; rid++) {

            sBuff.append(d3.format(rangeID[rid]));
            if ((rid + 1) < rangeID.length) {
                sBuff.append(", ");
            }
        }
        sBuff.append("}");

        return sBuff.toString();

    }

    /**
    *      Creates a Standard New RangeIDException Message
    *      for the one problemID
    */
    public static String makeMessage(int rangeID,
            int rid) {
        gov.nih.dgarrett.jecand.utility.CStyleFormat d3 = new
                gov.nih.dgarrett.jecand.utility.CStyleFormat("%3d");
        return new String("rangeID[" + rid + "]= {" +
                d3.format(rangeID) + "}");
    }

    /**
    *      Creates a Standard New RangeIDException Message
    *      for the one problemID
    */
    public static String makeMessage(int rangeID,
            int dataSize, int rid) {
        gov.nih.dgarrett.jecand.utility.CStyleFormat d3 = new
                gov.nih.dgarrett.jecand.utility.CStyleFormat("%3d");
        // The leading newline and indent let several of these messages be joined into one list.
        return new String("\n     rangeID[" + rid + "]= {" +
                d3.format(rangeID) + "} Must be between [0," +
                d3.format(dataSize) + "]");
    }

}
