/*
 * A PRE model whose value is the paramagnetic rate minus the diamagnetic rate. The constructor
 * sets expType to "pre".
 */
package gov.nih.dgarrett.nmr.pre;

import gov.nih.dgarrett.nmr.deltaRate.AbstractDeltaRateModel;
import gov.nih.dgarrett.nmr.rate.Rate;

public class SimplePreModel extends AbstractDeltaRateModel {

    public SimplePreModel() { expType = "pre"; }

    @Override
    public double calculateValue(Rate dia, Rate para) {
        // A null rate is an error, not a NaN result.
        if ( null == dia ) { throw new NullPointerException( "dia can not be null" ); }
        if ( null == para ) { throw new NullPointerException( "para can not be null" ); }

        double  value    = Double.NaN;
        double  diaRate  = dia.getValue();
        double  paraRate = para.getValue();

        // A NaN in either rate yields NaN.
        if (    ( Double.isNaN( diaRate ) )
             || ( Double.isNaN( paraRate ) ) ) {
            return Double.NaN;
        }

        // For example, para 25.0 and dia 10.0 give 15.0.
        value = paraRate - diaRate;
        return value;
    }

    @Override
    public boolean equals( Object b ) {
        // A null argument fails the instanceof test and returns false.
        if ( b instanceof SimplePreModel ) {
            return equals( (SimplePreModel) b );
        } else {
            return false;
        }
    }

}
