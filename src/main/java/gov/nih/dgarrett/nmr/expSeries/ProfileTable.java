/*
 * Keeps ProfilePeaks rows in a DerivedTable, together with the SeriesModel that describes the
 * experiment, and can dump the rows to standard output. printTable prints a heading line and then
 * one line per row, giving every slot's intensity with NaN for empty slots.
 */
package gov.nih.dgarrett.nmr.expSeries;

import gov.nih.dgarrett.jecand.derived.DerivedTable;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.Iterator;

public class ProfileTable<T extends ProfilePeaks> extends DerivedTable<ProfilePeaks> {

	protected SeriesModel seriesModel = null;
    
	public void printTable() {
		String intensFrmt = "I(%1d)";
		String expType = (null == seriesModel) ? "" : seriesModel.getExpType();
		System.out.println("# " + expType + " ProfilePeaks Table for : " + name);
		System.out.print("# Key   I(eq)  ProfilePeaks    Error   ");
		// With no series model, six I(n) headings are printed. Data rows still print every slot,
		// so headings and values can differ in count.
		int size = (null == seriesModel) ? 6 : seriesModel.getIndCount();
		for (int i = 0; i < size; i++) {
			String intensBuff = String.format(intensFrmt, i + 1);
			System.out.printf("%8s", intensBuff);
		}
		System.out.println();

		// The heading is printed even when there is no data server to list rows from.
		if (null == dataServer) {
			return;
		}

		Object key = null;
		ProfilePeaks profile = null;
		PeakPick[] peaks = null;
		double intens;
		Iterator iter = dataServer.iterator();

		while (iter.hasNext()) {
			profile = (ProfilePeaks) iter.next();
			key = profile.getKey();
			peaks = profile.getPeaks();
			System.out.printf("  %5s:   ", key.toString());

			for (int i = 0; i < peaks.length; i++) {
				intens = (null == peaks[i]) ? Double.NaN : peaks[i].getIntensity();
				System.out.printf("%8e", intens);

				if ((i + 1) < peaks.length) {
					System.out.print(" ");
				}
			}
			System.out.println();
		}
		System.out.println();
	}


    public T getData(Object key) {
        // An unchecked cast: a stored row that is not a T fails only where the caller uses the
        // result.
        return (T) super.getData(key);
    }
	
	public void setSeriesModel(SeriesModel value) {
		seriesModel = value;
	}
	
	public SeriesModel getSeriesModel() {
		return seriesModel;
	}
}
