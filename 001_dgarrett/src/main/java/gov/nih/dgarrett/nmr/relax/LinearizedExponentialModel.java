/*
 * Fits relaxation rates by linearized exponential regression. approximateValue gathers the
 * non-null peak intensities together with the times at the same indices and hands them to the
 * CurveFit exponential solver. It stores amplitude, rate and their deviations in the inherited
 * fields, which Rate reads back through the getters. setTime also picks a default minimum point
 * count, and toString lists the mapped projects by position.
 */
package gov.nih.dgarrett.nmr.relax;

import com.quinncurtis.matpackjava.CurveFit;
import com.quinncurtis.matpackjava.DDMat;
import com.quinncurtis.matpackjava.RegStats;

import gov.nih.dgarrett.nmr.peak.PeakPick;

public class LinearizedExponentialModel extends AbstractModel{
	
	protected DDMat timeDDMat = null;
	protected DDMat intensDDMat = null;
	protected RegStats regStats = null;
	
	public LinearizedExponentialModel(){
		
	};
	
	@Override
	public double calculateValue(PeakPick[] peaks) {
		return approximateValue(peaks);
	}

	/**
	 * Every result field and the regression objects are reset first, so an early NaN return leaves
	 * NaN results and a null getRegStats() rather than figures from the previous fit.
	 */
	public double approximateValue(PeakPick[] peaks) {
		regStats = null;
		timeDDMat = null;
		intensDDMat = null;
		errorEstimate = Double.NaN;
		amplitudeError = Double.NaN;
		amplitude = Double.NaN;
		value = Double.NaN;
		
		
		// There are two gates: the raw array length is checked against minDataSize here, then the
		// non-null count below; e.g. with minDataSize 3, five slots holding two nulls still pass
		// with three points.
		if(null == peaks || time.length == 0 || peaks.length < minDataSize )	return Double.NaN;
		
		long timeStart = System.currentTimeMillis();

		
		int numbPeaks = 0;
		for(int i=0; i<peaks.length; i++){
			if(null != peaks[i])
				numbPeaks++;
		}
		
		if(numbPeaks < minDataSize)
			return Double.NaN;

		double[] intens = new double[numbPeaks];
		double[] timeKnown = new double[numbPeaks];
		numbPeaks = 0;
		// Peaks and time are matched by index, so peaks[i] must belong to time[i]; nulls are
		// skipped without shifting the pairing.
		for(int i=0; i<peaks.length; i++){
			if(null != peaks[i]){
				intens[numbPeaks] = peaks[i].getIntensity();
				timeKnown[numbPeaks] = time[i];
				numbPeaks++;
			}
		}
		
		long timeIntermediate = System.currentTimeMillis() - timeStart;
		timeStart = System.currentTimeMillis();
		
		intensDDMat = new DDMat( intens );
		timeDDMat = new DDMat( timeKnown );
		DDMat valuesDDMat = new DDMat();
		regStats = new RegStats();
		CurveFit curveFit = new CurveFit( timeDDMat, intensDDMat );
		
		timeIntermediate = System.currentTimeMillis() - timeStart;
		timeStart = System.currentTimeMillis();

		curveFit.exponentialSolve( valuesDDMat,  regStats );
		
		//amplitude is index 0, rate is index 1
		amplitude = valuesDDMat.getElement(0);
		// The solver's rate coefficient is negated so a decay reports a positive rate, e.g. a
		// fitted coefficient of -2.0 gives value 2.0.
		value = -1.0*valuesDDMat.getElement(1);
		
		// The deviations the fit reports for coefficients 0 and 1 become amplitudeError and
		// errorEstimate.
		DDMat devDDMat = curveFit.getCoefficientDev();
		amplitudeError = devDDMat.getElement(0);
		errorEstimate = devDDMat.getElement( 1 );
		
		timeIntermediate = System.currentTimeMillis() - timeStart;
		timeStart = System.currentTimeMillis();
		
		return value;
	}
	
	@Override
	public String toString(){
		StringBuilder sBuff = new StringBuilder(super.toString());

		//order projects by their position.
		String[] projectKeys = projectMap.keySet().toArray(new String[0]);
		// At least four positions, widened to fit the highest mapped position.
		int size = 4;
		for(int i=0; i<projectKeys.length; i++)
			size = Math.max(size, projectMap.get(projectKeys[i]).intValue() + 1);
		String[] projects = new String[size];
		for(int i=0; i<4; i++) projects[i] = null;

		for(int i=0; i<projectKeys.length; i++){
			Integer pos = projectMap.get(projectKeys[i]);
			// Slots 0 to 3 are printed with fixed labels, and any of those positions without a
			// mapped project prints as null.
			projects[pos.intValue()] = projectKeys[i];
		}
		
		sBuff.append("   Projects Defining Gamma2: \n");
		sBuff.append("      Diamagnetic(T1):  " + projects[0]);
		sBuff.append("      Diamagnetic(T2):  " + projects[1]);
		sBuff.append("      Paramagnetic(T1): " + projects[2]);
		sBuff.append("      Paramagnetic(T2): " + projects[3]);
				
		return sBuff.toString();
	}
	
	public static String getModelName(){
		return "LinearizedExponentialModel";
	}
	
	public static String getFunctionForm(){
		return "ln(I) = ln(A) + R*t";
	}
	
	
	/**
	 * Delegates to the typed overload, so any object that is not a LinearizedExponentialModel
	 * compares unequal.
	 */
	public boolean equals(Object b){
		if(b instanceof LinearizedExponentialModel)
			return equals((LinearizedExponentialModel)b);
		else
			return false;
	}
	
	public void setTime(double[] value){
		super.setTime(value);
		if(null == time) return;
		
		// A non-positive minDataSize defaults to three points, or to all the times when fewer
		// exist, e.g. two times give 2; a positive value set earlier is kept, and setMinDataSize
		// afterwards overrides it.
		if(minDataSize <= 0)
			minDataSize = time.length >= 3 ? 3 : time.length;
	}


	public void setMinDataSize(int value){
		minDataSize = value;
	}
	
	public int getMinDataSize(){
		return minDataSize;
	}

	
	/** Only returns non-null after approximateValue() is called.
	 */
	public RegStats getRegStats(){
		return regStats;
	}

}
