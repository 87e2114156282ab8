/*
 * Table of CouplingConstant rows that accepts only coupling series models and can print its
 * contents to standard output as a fixed-width listing.
 */
package gov.nih.dgarrett.nmr.coupling;

import gov.nih.dgarrett.nmr.expSeries.ProfileTable;
import gov.nih.dgarrett.nmr.expSeries.SeriesModel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.Iterator;

public class CouplingConstantTable<T extends CouplingConstant> extends ProfileTable<CouplingConstant> {
   

    /**
     * The header has one I(n) column per model data point, or six when no model is set. A model
     * still at its default data size of -1 gives none, and a size of 2 gives I(1) and I(2). Each
     * row prints the key, value and error, then each peak intensity, with NaN for a missing peak.
     * Rows print only when a data server exists.
     */
    public void printTable(){
        String intensFrmt = "I(%1d)";
        String expType = null == seriesModel ? "" : seriesModel.getExpType();
        
        System.out.println("# "+expType+" CouplingConstant Table for : "+name);
        System.out.print("# Key   I(eq)  CouplingConstant    Error   ");
        int size = null == seriesModel ? 6 : seriesModel.getDataSize();
        for (int i=0; i <size; i++) {
            String intensBuff = String.format(intensFrmt, i+1);
            System.out.printf("%8s", intensBuff);
        }
        System.out.println();
        
        if ( null == dataServer ) return;
        
        PeakPick[] peaks = null;
        CouplingConstant coupling = null;
        Object  key = null;

        Iterator iter = dataServer.iterator();
        while ( iter.hasNext() ) {
            coupling = (CouplingConstant) iter.next();
            key = coupling.getKey();
            peaks = coupling.getPeaks();
            
            System.out.printf("  %5s %7.4f %7.5f  ",key.toString(), 
                          coupling.getValue(),
                          coupling.getErrorEstimate() ); 
            for (int i=0; null != peaks && i < peaks.length; i++) {
                double intens = 
                    (null == peaks[i]) ? Double.NaN : peaks[i].getIntensity();
                System.out.printf("%8e", intens );
                if ( i + 1 < peaks.length ) System.out.print(" ");
            }
            System.out.println();
        }
       System.out.println();
    }

    
    /**
     * Any model that is not an AbstractCouplingModel, null included, is rejected with
     * IllegalArgumentException before the field changes.
     */
    public void setSeriesModel(SeriesModel value) {
        if ( ! (value instanceof AbstractCouplingModel) )  
            throw new IllegalArgumentException("value must be AbstractPreModel");

        this.seriesModel = value;

    }

}
