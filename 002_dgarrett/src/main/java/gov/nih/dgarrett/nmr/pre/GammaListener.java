/*
 * Restricts a delta-rate listener to gamma tables. setDeltaRateTable stores the table only when it
 * is a non-null GammaTable, and it throws IllegalArgumentException for null or any other table
 * type.
 */
package gov.nih.dgarrett.nmr.pre;

import gov.nih.dgarrett.jecand.derived.DerivedTableListener;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.deltaRate.DeltaRateListener;
import gov.nih.dgarrett.nmr.deltaRate.DeltaRateTable;

public class GammaListener extends DeltaRateListener
                           implements DerivedTableListener,
                                      WithDebugLevel {

    @Override
    public void setDeltaRateTable( DeltaRateTable value ) {
       if (    ( null != value )
            && ( value instanceof GammaTable ) ) {
           deltaRateTable = value;
       } else {
           throw new IllegalArgumentException( "value must be GammaTable" );
       }
    }
}
