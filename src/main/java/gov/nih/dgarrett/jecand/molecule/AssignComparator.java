/*
 * Orders assignment keys that may be whole numbers or text, so mixed collections of peak labels
 * sort in one fixed order. The Object compare first turns Integer and BigInteger keys into Long
 * and then picks a rule by the types of the pair. Numbers sort before text, plain names sort
 * before "@n" peak IDs, and null sorts last. For example, 5, "B", "@12", "A", "@3" and null sort
 * as 5, "A", "B", "@3", "@12", null.
 */
package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.math.BigInteger;
import java.util.Comparator;

public class AssignComparator implements Comparator {


    /**
     * Typed overload for two Longs; the Object compare reaches it once both keys are Long.
     */
    public int compare(Long a, Long b) {
        return a.compareTo(b);
    }


    public int compare(Object a, Object b) {

        // Check for nulls
        if (null != a && null != b) {
            // Normalize Integer and BigInteger IDs to Long
            if (a instanceof Integer) {
                a = new Long(((Integer)a).longValue());
            }
            if (b instanceof Integer) {
                b = new Long(((Integer)b).longValue());
            }
            // BigInteger.longValue keeps only the low 64 bits, so a very large BigInteger compares
            // by that truncated value.
            if (b instanceof BigInteger) {
                b = new Long(((BigInteger)b).longValue());
            }
            if (a instanceof BigInteger) {
                a = new Long(((BigInteger)a).longValue());
            }

            // Numbered peaks sort before named ones
            if (a instanceof Long && b instanceof Long) {
                return this.compare((Long)a, (Long)b);
            }
            else if (a instanceof Long && b instanceof CharSequence) {
                return -1;
            }
            else if (a instanceof CharSequence && b instanceof Long) {
                return 1;
            }
            // Plain names sort alphabetically, before peak IDs of the form "@n",
            // which sort by their number
            else if (a instanceof CharSequence && b instanceof CharSequence) {
                String aStr = ((CharSequence)a).toString();
                String bStr = ((CharSequence)b).toString();
                boolean aIsPeakID = aStr.startsWith( "@" );
                boolean bIsPeakID = bStr.startsWith( "@" );

                if ( aIsPeakID && bIsPeakID ) {
                    // The digits after "@" are compared as numbers, so "@3" sorts before "@12"
                    // even though it sorts after as text; a suffix that is not an int throws
                    // NumberFormatException.
                    Integer aID = new Integer( Integer.parseInt( aStr.toString().substring( 1 ) ) );
                    Integer bID = new Integer( Integer.parseInt( bStr.toString().substring( 1 ) ) );
                    return aID.compareTo(bID);
                }
                else if ( !aIsPeakID && !bIsPeakID ) {
                    return aStr.compareTo(bStr);
                }
                else if ( bIsPeakID && !aIsPeakID ) {
                    return -1;
                }
                else if ( !bIsPeakID && aIsPeakID ) {
                    return 1;
                }
            }


            // Reached for any non-null pair whose types match no rule above, such as a Double, and
            // names each offending argument's class in the message.
            StringBuilder sBuff = new StringBuilder("Arguments must be Long or String");
            if (!(a instanceof Long) && !(a instanceof CharSequence)) {
                sBuff.append("\n   a is:  " + ObjectFactory.className(a));
            }
            if (!(b instanceof Long) && !(b instanceof CharSequence)) {
                sBuff.append("\n   b is:  " + ObjectFactory.className(b));
            }

            throw new IllegalArgumentException(sBuff.toString());
        }
        else {
            // Make nulls compare: null sorts after non-null
            if (null == a && null != b) {
                return 1;
            }
            else if (null != a && null == b) {
                return -1;
            }
            else {
                return 0;
            }
        }
    }

    /**
     * All instances have no state and order keys the same way, so any two are equal.
     */
    public boolean equals(Object b) {
        return b instanceof AssignComparator;
    }


}
