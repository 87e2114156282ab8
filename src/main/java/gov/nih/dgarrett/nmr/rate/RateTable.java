/*
 * Table of Rate profiles that prints itself as plain text to standard output. It accepts only an
 * AbstractRateModel as its series model.
 */
package gov.nih.dgarrett.nmr.rate;

import gov.nih.dgarrett.nmr.expSeries.ProfileTable;
import gov.nih.dgarrett.nmr.expSeries.SeriesModel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.Iterator;

public class RateTable<T extends Rate> extends ProfileTable<Rate> {

	public void printTable() {

		String intensFrmt = "I(%1d)";

		String expType = (null==seriesModel ? "" : seriesModel.getExpType());
		System.out.println("# " + expType + " Rate Table for : " + name);
		System.out.print(     "# Key   I(eq)  Rate    Error   ");

		// The header gets one I(n) column per data point; with no series model, six columns are
		// printed, I(1) to I(6).
		int size = (null==seriesModel ? 6 : seriesModel.getDataSize());
		for (int i = 0; i < size; i++) {
			String intensBuff = String.format(intensFrmt, i + 1);
			System.out.printf("%8s", intensBuff);
		}
		System.out.println();

		if (null == dataServer) {
			return;
		}
		
		PeakPick[] peaks = null;

		Iterator iter = dataServer.iterator();
		while (iter.hasNext()) {
			Rate rate = (Rate) iter.next();
			Object key = rate.getKey();
			peaks = rate.getPeaks();

			// Each row shows the key, the amplitude under I(eq), the rate and the error, then each
			// intensity, with NaN for a missing peak.
			System.out.printf("  %5s %7.4f %7.4f %7.5f  ", key.toString(), rate.getAmplitude(), rate.getValue(), rate.getErrorEstimate());

			for (int i = 0; i < peaks.length; i++) {
				double intens = (null == peaks[i] ? Double.NaN : peaks[i].getIntensity());
				System.out.printf("%8e", intens);
				if (i + 1 < peaks.length) {
					System.out.print(" ");
				}
			}
			System.out.println();
		}
		System.out.println();

	}
	
	public void setSeriesModel(SeriesModel value) {
		// A model that is not a rate model is rejected with IllegalArgumentException, and the
		// current model stays unchanged.
		if (! (value instanceof AbstractRateModel)) {
			throw new IllegalArgumentException("value must be AbstractRateModel");
		}else{
			seriesModel = value;
		}
	}

}
