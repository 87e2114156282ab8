/*
 * A delta-rate table whose elements are Gamma2 objects, created by newDeltaRate. printTable writes
 * a heading and then one row per element of dataServer: key, value, error, diamagnetic rate and
 * paramagnetic rate.
 */
package gov.nih.dgarrett.nmr.pre;

import gov.nih.dgarrett.nmr.deltaRate.AbstractDeltaRate;
import gov.nih.dgarrett.nmr.deltaRate.DeltaRateTable;

import java.util.Iterator;

public class GammaTable<T extends Gamma2>
                       extends DeltaRateTable<Gamma2> {
    @Override
    public void printTable() {
        System.out.println( "# Gamma2 Table for : " + name );

        System.out.println( "# Key   Value    Sigma   diaRate  paraRate  " );

        // The heading is printed even when there is no data server.
        if ( null == dataServer ) { return; }

        Iterator      iter  = dataServer.iterator();
        Gamma2        gamma = null;
        Object        key   = null;
        while ( iter.hasNext() ) {
            // Every element must be a Gamma2 with a non-null key. Otherwise the cast or
            // key.toString() throws.
            gamma = (Gamma2) iter.next();
            key = gamma.getKey();
            // "%7.4f" prints 1.23456 as " 1.2346".
            System.out.printf( "  %5s %7.4f %7.5f  %7.5f  %7.5f",
                                key.toString(),
                                gamma.getValue(),
                                gamma.getErrorEstimate(),
                                gamma.getDiaRate(),
                                gamma.getParaRate() );
            System.out.println();
        }
        System.out.println();
    }

    @Override
    public AbstractDeltaRate newDeltaRate() { return new Gamma2(); }

}
