/*
 * Pairs a diamagnetic rate (rates[0]) with a paramagnetic rate (rates[1]) and derives a value and
 * error estimate from them. The value comes from the AbstractDeltaRateModel supplied through
 * setDataModel. Setting either rate triggers a recalculation at once. The recalculation changes
 * nothing until a model and both rates are present.
 */
package gov.nih.dgarrett.nmr.pre;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.derived.DataModel;
import gov.nih.dgarrett.jecand.derived.WithValue;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.nmr.deltaRate.AbstractDeltaRate;
import gov.nih.dgarrett.nmr.deltaRate.AbstractDeltaRateModel;
import gov.nih.dgarrett.nmr.rate.Rate;

public class Gamma2 extends AbstractDeltaRate implements IDataElement,
                                                         Comparable,
                                                         Cloneable,
                                                         SelfMappable,
                                                         WithValue               {
    /**
     * This is a typed view of dataModel. Because it is transient, Java serialization does not keep
     * it, so it stays null until setDataModel runs again and updates are skipped.
     */
    protected transient AbstractDeltaRateModel preModel = null;



    @Override
    public String toString() {
        StringBuilder   sBuff = new StringBuilder( "Gamma2:  \n" );

        // With no rates array, only the heading line is returned.
        if ( null != rates ) {
            sBuff.append( "   Diamagnetic:   " + rates[0] + "\n" );
            sBuff.append( "   Paramagnetic:  " + rates[1] + "\n" );
        }
        return sBuff.toString();
    }

    @Override
    public Object clone() {
        return (Gamma2) super.clone();
    }

    @Override
    public void updateValueAndErrorEstimate() {
        // Each early return leaves value and errorEstimate as they were, so stale numbers remain
        // until all inputs exist.
        if (    ( null == rates )
             || ( null == preModel )
             || ( null == rates[0] )
             || ( null == rates[1] )
             )  { return; }

        // Both rates are refreshed first, so the model and the error step read current numbers.
        rates[0].updateValueAndErrorEstimate();
        rates[1].updateValueAndErrorEstimate();
        value = preModel.calculateValue( rates[0], rates[1] );

        double  diaError = rates[0].getErrorEstimate();
        double paraError = rates[1].getErrorEstimate();
        // A NaN error on either rate makes the combined error NaN. Otherwise it is the square root
        // of sqr(diaError) + sqr(paraError).
        if (    ( Double.isNaN( diaError  ) )
             || ( Double.isNaN( paraError ) )  ){
            errorEstimate = Double.NaN;
        } else {
            errorEstimate = Math.sqrt(  sqr( diaError  )
                                       +sqr( paraError ) );
        }
    }


    @Override
    public void setDataModel( DataModel value ) {
        // clearElements runs even when the value is then rejected. A null or wrong-typed model
        // leaves dataModel and preModel unchanged.
        clearElements();
        if (    ( null == value )
             || !( value instanceof AbstractDeltaRateModel ) ) {
            return;
        }

        dataModel = value;
        preModel = (AbstractDeltaRateModel) dataModel;
    }


    /**
     * The rates array must already exist, or this store throws NullPointerException.
     */
    public void setDiamagnetic( Rate value ) {
        rates[0] = value;
        updateValueAndErrorEstimate();
    }

    public Rate getDiamagnetic() { return rates[0]; }


    /**
     * NaN marks a missing rate. Printers pass it straight to their format strings.
     */
    public double getDiaRate() {
        if ( null == rates[0] ) { return Double.NaN; }

        return rates[0].getValue();
    }

    public double getDiaRateError() {
        if ( null == rates[0] ) { return Double.NaN; }

        return rates[0].getErrorEstimate();
    }

    public void setParamagnetic( Rate value ) {
        rates[1] = value;
        updateValueAndErrorEstimate();
    }
    public Rate getParamagnetic() { return rates[1]; }

    public double getParaRate() {
        if ( null == rates[1] ) { return Double.NaN; }

        return rates[1].getValue();
    }

    public double getParaRateError() {
        if ( null == rates[1] ) { return Double.NaN; }

        return rates[1].getErrorEstimate();
    }

}
