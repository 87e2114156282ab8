package gov.nih.dgarrett.nmr.relax;

import gov.nih.dgarrett.nmr.expSeries.ProfileTable;
import gov.nih.dgarrett.nmr.expSeries.SeriesModel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.Iterator;

/** Store rates and its related data*/

public class RateTable <T extends Rate> extends ProfileTable<Rate>{
	
	/** Print table contents to System.out.  
	 * This method prints only key and rate data.
	 * For more detailed information either use the toString() method
	 * or store the objects.
	* @see #toString()
	*/
	public void printTable(){
		String intensFrmt = "I(%1d)";
		String expType = (null == seriesModel) ? "" : seriesModel.getExpType();
		Iterator iter;
		
		System.out.println("# "+expType+" Rate Table for : "+name);
		System.out.print("# Key   I(eq)  Rate    Error   ");
		// Without a model, six intensity columns are assumed. Rows print peaks.length values,
		// which need not match the header.
		int size = (null == seriesModel) ? 6 : seriesModel.getDataSize();
		for(int i=0; i< size; i++){
			String intensBuff = String.format(intensFrmt, i+1);
			System.out.printf("%8s", intensBuff);
		}
		System.out.println();

		if(null == dataServer) return;
		PeakPick[] peaks = null;

		Rate rate;
		Object key;
		iter = dataServer.iterator();
		while(iter.hasNext()){
			rate = (Rate)iter.next();
			key = rate.getKey();
			peaks = rate.getPeaks();

			// Every rate here must have a non-null key. A null peak array prints no intensities.
			System.out.printf("  %5s %7.4f %7.4f %7.5f  ", key.toString(), rate.getAmplitude(), rate.getValue(), rate.getErrorEstimate());
			for(int i=0; null != peaks && i<peaks.length; i++){
				double intens = (null == peaks[i]) ? Double.NaN : 
											   peaks[i].getIntensity();
				System.out.printf("%8e", intens);
				if((i+1)<peaks.length) System.out.print(" ");
			}
			System.out.println();
		}
		System.out.println();
	}
	
	/**Set implementation of rate regression Model used to approximate the rate*/
	public void setSeriesModel(SeriesModel value){

		// A null model also throws, since instanceof is false for null.
		if(!(value instanceof AbstractRateModel)){
			throw new IllegalArgumentException("value must be AbstractRateModel");
		}
		seriesModel = value;
	}
}
