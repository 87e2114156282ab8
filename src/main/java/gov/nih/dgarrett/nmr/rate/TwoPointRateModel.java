/*
 * Computes a rate from the first two peak intensities, which are separated by a known time. An
 * error can also be propagated from per-peak intensity errors. setDeltaTime must be called first,
 * because calculateValue returns NaN while invDeltaT is NaN.
 */
package gov.nih.dgarrett.nmr.rate;

import gov.nih.dgarrett.nmr.peak.PeakPick;

public class TwoPointRateModel extends AbstractRateModel {
	protected double deltaTime = Double.NaN;
	protected double invDeltaT = Double.NaN;
	protected double[] errorInPeaks = null;
	
	public TwoPointRateModel() { super(); dataSize = 2; };
	
	protected double sqr(double value) { return value*value; }
	
	public double calculateValue(PeakPick[] peaks) {
		errorEstimate = Double.NaN;
		if ( Double.isNaN(invDeltaT) || null == peaks || peaks.length < 2
		  || null == peaks[0] || null == peaks[1] ) {
			return Double.NaN;
		}
	
	
		if (null != errorInPeaks && errorInPeaks.length >= 2) {
			// Relative intensity errors are added in quadrature and scaled by invDeltaT; errors of
			// 5 and 5 on intensities 100 and 50 with invDeltaT 0.5 give 0.5*sqrt(0.0025+0.01) ≈
			// 0.056.
			errorEstimate = invDeltaT * Math.sqrt( sqr((errorInPeaks[0]/peaks[0].getIntensity())) + sqr((errorInPeaks[1]/peaks[1].getIntensity())));
		}
	
		
		// The rate is -invDeltaT*ln(I1/I0); intensities 100 then 50 with invDeltaT 0.5 give 0.5*ln
		// 2 ≈ 0.347.
		return -1.0 * invDeltaT * Math.log(peaks[1].getIntensity() / peaks[0].getIntensity());
	}

	public String toString() {
		StringBuilder sBuff = new StringBuilder(super.toString());

		
		String[] projectKeys = projectMap.keySet().toArray(new String[0]);
		String[] projects = new String[4];
		for (int i = 0; i<4; i++) { projects[i] = null; }
		for (int i = 0; i<projectKeys.length; i++) { 
			Integer pos = projectMap.get(projectKeys[i]);
			projects[pos] = projectKeys[i];
		} 
		
		sBuff.append("   deltaTime(S): ");
		if (Double.isNaN(deltaTime)) {
			sBuff.append("Undefined");
		} else {
			sBuff.append(Double.toString(deltaTime));
		}
		
		sBuff.append("   Projects Defining Rate: \n");
		sBuff.append("      T=(t1):     " + projects[0]);
		sBuff.append("      T=(t2):     " + projects[1]);

		return sBuff.toString();
	}

	public boolean equals(Object b) {
		if (b instanceof TwoPointRateModel) {
			return equals((TwoPointRateModel) b);
		}
		return false;
	}
	
	/**
	 * invDeltaT is cached here so that each calculateValue call reuses it.
	 */
	public void setDeltaTime(double value) {
		 deltaTime=value;
		 invDeltaT = inverse(deltaTime);
	}
	public double getDeltaTime() { return deltaTime; }

	public void setErrorInPeaks(double[] value) { 
		if (null == value) {
			errorInPeaks = null;
			return;
		}
		errorInPeaks = value.clone(); 
	} ;
	/**
	 * On first use this allocates an array of dataSize entries (2 by default), so i must be 0 or
	 * 1.
	 */
	public void setErrorInPeaks(int i, double value) { 
		if (null == errorInPeaks) {
			errorInPeaks = new double[dataSize]; 
		} 
		errorInPeaks[i] = value;
	}
	public double[] getErrorInPeaks() { return errorInPeaks; }
	public double getErrorInPeaks(int i) { return errorInPeaks[i]; }

}
