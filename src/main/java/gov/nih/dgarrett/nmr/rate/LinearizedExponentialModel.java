/*
 * Fits an exponential to peak intensities against the independent times and reports the negated
 * fitted exponent as the rate. It also keeps the fitted amplitude, and the coefficient deviations
 * serve as the errors. approximateValue does the work, and calculateValue only delegates to it.
 */
package gov.nih.dgarrett.nmr.rate;

import com.quinncurtis.matpackjava.CurveFit;
import com.quinncurtis.matpackjava.DDMat;
import com.quinncurtis.matpackjava.RegStats;

import gov.nih.dgarrett.nmr.peak.PeakPick;

public class LinearizedExponentialModel extends MultiPointRateModel {
	protected DDMat timeDDMat = null;
	protected DDMat intensDDMat = null;
	
	protected RegStats regStats = null;


	public LinearizedExponentialModel() {
		super();
		// At least four non-null peaks are needed; with fewer the fit returns NaN.
		minDataSize = 4;
	}
	
	public double calculateValue(PeakPick[] peaks) {
		return approximateValue(peaks);
	}

	public double approximateValue(PeakPick[] peaks) {
		double[] time = null;
		if (null != independent) { time = independent.getValues(); }
		
		// All outputs are cleared first, so an early NaN return never leaves the previous fit
		// visible through the getters.
		regStats = null;
		timeDDMat = null;
		intensDDMat = null;
		
		errorEstimate = Double.NaN;
		amplitudeError = Double.NaN;
		amplitude = Double.NaN;
		value = Double.NaN;

		if ( null == peaks|| null==time || time.length == 0 || peaks.length < minDataSize) { return Double.NaN; }
		System.currentTimeMillis();

		// Only non-null peaks count toward minDataSize, so an array of five with one gap still
		// fits four points.
		int numbPeaks = 0;
		for (int i = 0; i<peaks.length; i++) { if (null != peaks[i]) { numbPeaks++; }}
		if (numbPeaks < minDataSize) {
			return Double.NaN;
		}
		
		PeakPick firstPeak = null;
		double[] intens = new double[numbPeaks];
		double[] timeKnown = new double[numbPeaks];
		numbPeaks = 0;
		// Each intensity keeps the time at its original index, so time must be at least as long as
		// peaks; with a gap at index 2, peaks 0, 1, 3 and 4 pair with time[0], time[1], time[3]
		// and time[4].
		for (int i = 0; i<peaks.length; i++) { 
			if (null != peaks[i]) { 
				intens[numbPeaks] = peaks[i].getIntensity();
				timeKnown[numbPeaks] = time[i];
				numbPeaks++;
				if (null == firstPeak) {
					firstPeak = peaks[i];
				}
			}
		}


		System.currentTimeMillis();


		intensDDMat = new DDMat(intens);
		timeDDMat = new DDMat(timeKnown);
		DDMat valuesDDMat = new DDMat();
		regStats = new RegStats();
		CurveFit curveFit = new CurveFit(timeDDMat, intensDDMat);
		System.currentTimeMillis();

		curveFit.exponentialSolve(valuesDDMat, regStats);

		// Coefficient 0 becomes the amplitude and coefficient 1, with its sign flipped, the rate;
		// the deviations below are read in the same order.
		amplitude = valuesDDMat.getElement(0);
		value = - 1.0 * valuesDDMat.getElement(1);

		
		DDMat devDDMat = curveFit.getCoefficientDev();
		amplitudeError = devDDMat.getElement(0);
		errorEstimate = devDDMat.getElement(1);

		System.currentTimeMillis();

		return value;
	}
	
	
	public String toString() {
		StringBuilder sBuff = new StringBuilder(super.toString());

		
		// Places each project key at its mapped position among four slots; keys mapped to position
		// 4 or beyond are left out of the listing.
		String[] projectKeys = projectMap.keySet().toArray(new String[0]);
		String[] projects = new String[4];
		for (int i = 0; i<4; i++) { projects[i] = null; }
		for (int i = 0; i<projectKeys.length; i++) { 
			Integer pos = projectMap.get(projectKeys[i]);
			if (pos < projects.length) projects[pos] = projectKeys[i];
		} 
		
		sBuff.append("   Projects Defining Gamma2: \n");
		sBuff.append("      Diamagnetic(t1):  " + projects[0]);
		sBuff.append("      Diamagnetic(t2):  " + projects[1]);
		sBuff.append("      Paramagnetic(t1): " + projects[2]);
		sBuff.append("      Paramagnetic(t2): " + projects[3]);

		return sBuff.toString();
	}
	
	public static String getModelName() {
		return "LinearizedExponentialModel";
	}
	
	static public String getFunctionForm() {
		return "ln(I) = ln(A) + R*t";
	}
	
	public boolean equals(Object b) {
		if (b instanceof LinearizedExponentialModel) {
			return equals((LinearizedExponentialModel) b);
		}
		return false;
	}
	
	public RegStats getRegStats() { return regStats; }
	
	

}
