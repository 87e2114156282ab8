/*
 * Computes a Gamma2 value and its error from four peak intensities: diamagnetic at two times
 * (slots 0 and 1) and paramagnetic at two times (slots 2 and 3). Each rate is minus the log of the
 * later intensity over the earlier one, times the inverse time step. Gamma2 is the paramagnetic
 * rate minus the diamagnetic rate, and errors are combined in quadrature from the per-slot
 * errorEstimate values. The time steps, their inverses, sameDeltaTime and errorEstimate are
 * inherited fields and must be set before the error or value methods are called.
 */
package gov.nih.dgarrett.nmr.pre;

import gov.nih.dgarrett.nmr.peak.PeakPick;

public class TwoTimePointModel extends AbstractModel {

	public TwoTimePointModel() {
		// Fixes the expected peak array layout at four slots, which the length checks below
		// compare against.
		dataSize = 4;
	}
	
	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.nmr.pre.AbstractModel#calculateDiaRate(gov.nih.dgarrett.nmr.peak.PeakPick[])
	 */
	@Override
	public double calculateDiaRate(PeakPick[] peaks) {
		if ((null == peaks) || (peaks.length < 2)
				|| (null == peaks[0]) 
				|| (null == peaks[1])) {
			return Double.NaN;
		}
		// For example, with I0=100, I1=50 and a time step of 0.01 (inverse 100), the rate is
		// -100·ln(0.5) ≈ 69.3. Missing peaks give NaN instead of throwing.
		return -1*invDiaDeltaT*Math.log(peaks[1].getIntensity()/peaks[0].getIntensity());
	}
	
	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.nmr.pre.IModel#calculateDiaRateError(gov.nih.dgarrett.nmr.peak.PeakPick[])
	 */
	@Override
	public double calculateDiaRateError(PeakPick[] peaks) {
		// The check needs all four slots to exist even though only slots 0 and 1 are used.
		if ((null == peaks) || (peaks.length < dataSize)
				|| (null == peaks[0])
				|| (null == peaks[1])
				|| Double.isNaN(diaDeltaTime)
				|| Double.isNaN(invDiaDeltaT)) {
			return Double.NaN;
		}
		
		if (null == errorEstimate) {
			throw new NullPointerException("errorEstimate can not be null");
		}
		
		// For example, with e0=e1=1, I0=100, I1=50 and inverse 100: 100·√(1e-4+4e-4) ≈ 2.24.
		return invDiaDeltaT *Math.sqrt(sqr(errorEstimate[0]/peaks[0].getIntensity())
				+ sqr(errorEstimate[1]/peaks[1].getIntensity()));
	}
	
	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.nmr.pre.IModel#calculateParaRateError(gov.nih.dgarrett.nmr.peak.PeakPick[])
	 */
	@Override
	public double calculateParaRateError(PeakPick[] peaks) {
		if ((null == peaks) || (peaks.length < dataSize)
				|| (null == peaks[2])
				|| (null == peaks[3])
				|| Double.isNaN(paraDeltaTime)
				|| Double.isNaN(invParaDeltaT)) {
			return Double.NaN;
		}
		
		if (null == errorEstimate) {
			throw new NullPointerException("errorEstimate can not be null");
		}
		
		// Uses slots 2 and 3 with the paramagnetic inverse time step.
		return invParaDeltaT *Math.sqrt(sqr(errorEstimate[2]/peaks[2].getIntensity())
				+ sqr(errorEstimate[3]/peaks[3].getIntensity()));
	}

	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.nmr.pre.AbstractModel#calculateParaRate(gov.nih.dgarrett.nmr.peak.PeakPick[])
	 */
	@Override
	public double calculateParaRate(PeakPick[] peaks) {
		if ((null == peaks) || (peaks.length < 4)
				|| (null == peaks[2]) 
				|| (null == peaks[3])) {
			return Double.NaN;
		}
		// When both series share one time step, the dia inverse is used for the para rate too.
		if (sameDeltaTime) {
			return -1*invDiaDeltaT*Math.log(peaks[3].getIntensity()/peaks[2].getIntensity());
		}
		return -1*invParaDeltaT*Math.log(peaks[3].getIntensity()/peaks[2].getIntensity());
	}
	
	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.nmr.pre.IModel#calculateValue(gov.nih.dgarrett.nmr.peak.PeakPick[])
	 */
	@Override
	public double calculateValue(PeakPick[] peaks) {
		//--------------------- Check Args -----------------------------
		if (null == peaks) {
			// Unlike the rate methods, bad input here throws rather than returning NaN. The checks
			// run in order: null array, length, delta time, then each slot.
			throw new NullPointerException("peaks can not be null");
		}
		if (peaks.length < dataSize) {
			throw new IllegalArgumentException("peaks.length must be >= "+dataSize);
		}
		if (Double.isNaN(diaDeltaTime)) {
			throw new ArithmeticException("diaDeltaTime is Undefined");
		}
		if (Double.isNaN(invDiaDeltaT)) {
			throw new ArithmeticException("invDiaDeltaT is Undefined");
		}
		for (int i=0; i<dataSize; i++) {
			if (null == peaks[i]) {
				throw new NullPointerException("peaks["+i+"] can not be null");
			}
		}
		
		//------------------- Calc Result ------------------------------
		double value = Double.NaN;
        if (sameDeltaTime) {
        	// Algebraically equal to para minus dia. For example, with I0=100, I1=50, I2=100,
        	// I3=25 and inverse 100: 100·ln(5000/2500) ≈ 69.3, which matches 138.6 − 69.3.
        	value = invDiaDeltaT*Math.log((peaks[1].getIntensity()*peaks[2].getIntensity())/
        			(peaks[0].getIntensity()*peaks[3].getIntensity()));
        } else {
        	// With separate time steps, the two rates are computed independently and then
        	// subtracted.
        	double dia = calculateDiaRate(peaks);
        	double para = calculateParaRate(peaks);
        	value = para - dia;
        }
		
		//---------------- Return result -------------------------------
        return value;
	}
	

	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.nmr.pre.IModel#propogateError(gov.nih.dgarrett.nmr.peak.PeakPick[])
	 */
	@Override
	public double propogateError(PeakPick[] peaks) {
		//--------------------- Check Args -----------------------------
		if (null == peaks) {
			throw new NullPointerException("peaks can not be null");
		}
		
		if (null == errorEstimate) {
			throw new NullPointerException("errorEstimate can not be null");
		}
		
		if (peaks.length < dataSize) {
			throw new IllegalArgumentException("peaks.length must be >= "+dataSize);
		}
		if (Double.isNaN(diaDeltaTime)) {
			throw new ArithmeticException("diaDeltaTime is Undefined");
		}
		if (Double.isNaN(invDiaDeltaT)) {
			throw new ArithmeticException("invDiaDeltaT is Undefined");
		}
		for (int i=0; i<dataSize; i++) {
			if (null == peaks[i]) {
				throw new NullPointerException("peaks["+i+"] can not be null");
			}
		}
		
		//------------------- Calc Error ------------------------------
		double error = 0;
        if (sameDeltaTime) {
        	double sqrSum = 0;
        	// Adds (e_i/I_i)² for every entry of peaks, so errorEstimate needs at least as many
        	// entries as peaks.
        	for (int i=0; i<peaks.length; i++) {
        		sqrSum += sqr(errorEstimate[i]/peaks[i].getIntensity());
        	}
        	error = invDiaDeltaT*Math.sqrt(sqrSum);
        } else {
        	double dia = invDiaDeltaT *Math.sqrt(sqr(errorEstimate[0]/peaks[0].getIntensity())
    				+ sqr(errorEstimate[1]/peaks[1].getIntensity()));
        	double para = invParaDeltaT *Math.sqrt(sqr(errorEstimate[2]/peaks[2].getIntensity())
    				+ sqr(errorEstimate[3]/peaks[3].getIntensity()));
        	// Combines the dia and para rate errors in quadrature. For example, errors of 3 and 4
        	// give 5.
        	error = Math.sqrt(sqr(dia) + sqr(para));
        }
		
		//---------------- Return error -------------------------------
        return error;
	}
	
	@Override
	public String toString() {
		StringBuilder sBuff = new StringBuilder(super.toString());
		
		// projectMap maps a project name to its slot. This inverts it into slot order, and
		// unmapped slots print as null.
		String[] projectKeys = projectMap.keySet().toArray(new String[0]);
		String[] projects = new String[4];
		for (int i=0; i<4; i++) projects[i] = null;
		for (int i=0; i<projectKeys.length; i++) {
			Integer pos = projectMap.get(projectKeys[i]);
			projects[pos.intValue()] = projectKeys[i];
		}
		sBuff.append("   Projects Defining Gamma2: \n");
		sBuff.append("      Diamagnetic(T1):  "+projects[0]);
		sBuff.append("      Diamagnetic(T2):  "+projects[1]);
		sBuff.append("      Paramagnetic(T1): "+projects[2]);
		sBuff.append("      Paramagnetic(T2): "+projects[3]);
		
	    return sBuff.toString();		
	}

	/**
	 * @param other - other TwoTimePointModel to check for equality
	 * @return true if this object is equal to other
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		// A TwoTimePointModel is cast and passed to the overload taking that type; any other
		// object, including null, gives false.
		if (other instanceof TwoTimePointModel) {
			return equals((TwoTimePointModel)other);
		} else {
			return false;
		}
	}
}
