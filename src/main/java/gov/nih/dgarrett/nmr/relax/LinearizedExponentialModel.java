package gov.nih.dgarrett.nmr.relax;

import com.quinncurtis.matpackjava.CurveFit;
import com.quinncurtis.matpackjava.DDMat;
import com.quinncurtis.matpackjava.RegStats;

import gov.nih.dgarrett.nmr.peak.PeakPick;

/** Approximate Rates using a linearized exponential fit.  Fit to:
 * <pre>
 * ln(I) = ln(A) + R*t
 * </pre>
 */

public class LinearizedExponentialModel extends AbstractRateModel{

	protected DDMat timeDDMat        = null;
	protected DDMat intensDDMat      = null;
	protected RegStats regStats      = null;
	
	/**Calculate the parameter value of this model
	* @param peak a set of corresponding peaks to fit to this model.
	*/
	public double calculateValue(PeakPick[] peak){ return approximateValue(peak); }
	
	/** Approximate parameter
	* @return NaN if peak[] does not have values or is null.
	* @param peak a set of corresponding peaks to fit to this model.
	*/
	public double approximateValue(PeakPick[] peak){
		// All results are reset first. Any early return then leaves NaN and null rather than
		// results of the previous fit.
		regStats         = null;
		timeDDMat        = null;
		intensDDMat      = null;
		errorEstimate    = Double.NaN;
		amplitudeError   = Double.NaN;
		amplitude        = Double.NaN;
		value            = Double.NaN;
		
		// Check peaks
		if(null == peak || time.length == 0){ return Double.NaN; }
		// peak.length counts null slots too. The non-null count below is the deciding check.
		if(peak.length < minDataSize){ return Double.NaN; }
		
//      BEGIN Counter
long t1;
		t1 = System.currentTimeMillis();
int numbPeaks = 0;
for(int i=0; i<peak.length; i++){
	if(null != peak[i]) numbPeaks++;
}
if(numbPeaks<minDataSize){	return Double.NaN; }
//      END Counter

//      BEGIN Build DDMats
double[] intens = new double[numbPeaks];
double[] timeKnown = new double[numbPeaks];
numbPeaks = 0;
// Peaks pair with times by index, and null peaks are skipped. Peaks {p0, null, p2} with times
// {0.1, 0.2, 0.3} fit p0 and p2 against 0.1 and 0.3. The time array must be at least as long as
// peak.
for(int i=0; i<peak.length; i++){
	if(null != peak[i]){
		intens[numbPeaks] = peak[i].getIntensity();
		timeKnown[numbPeaks] = time[i];
		numbPeaks++;
	}
}

t1 = System.currentTimeMillis();
intensDDMat = new DDMat(intens);
timeDDMat = new DDMat(timeKnown);
DDMat valuesDDMat = new DDMat();
regStats     = new RegStats();
//      END Build DDMats

//      BEGIN CurveFit
CurveFit curveFit = new CurveFit(timeDDMat, intensDDMat);

// Curve fit without trust region
t1 = System.currentTimeMillis();
curveFit.exponentialSolve(valuesDDMat, regStats);

//      END CurveFit

		amplitude      = valuesDDMat.getElement(0);
		// Element 0 is kept as the amplitude and element 1, negated, as the rate.
		value          = -1d*valuesDDMat.getElement(1);

		DDMat devDDMat   =  curveFit.getCoefficientDev();
		amplitudeError = devDDMat.getElement(0);
		errorEstimate  = devDDMat.getElement(1);

		t1 = System.currentTimeMillis();
		return value;
	}
	
	
	public String toString(){
		StringBuilder sBuff = new StringBuilder(super.toString());

		// Initialize project array
		String[] projectKeys = 
								projectMap.keySet().toArray(new String[0]);
		String[] projects = new String[4];
		for(int i=0; i<4; i++){ projects[i] = null; }
		
		for(int i=0; i<projectKeys.length; i++){
			Integer pos = projectMap.get(projectKeys[i]);
			if (pos.intValue() < projects.length) projects[pos.intValue()] = projectKeys[i];
		}
		
		sBuff.append("   Projects Defining Gamma2: \n");
		sBuff.append("      Diamagnetic(T1):  "+projects[0]);
		sBuff.append("      Diamagnetic(T2):  "+projects[1]);
		sBuff.append("      Paramagnetic(T1): "+projects[2]);
		sBuff.append("      Paramagnetic(T2): "+projects[3]);

		return sBuff.toString();
	}
	/**Get the model name*/
	public static String getModelName(){ return "LinearizedExponentialModel"; }

	/**Get the model functional form*/
	public static String getFunctionForm(){ return "ln(I) = ln(A) + R*t";}
	
	/**Compares Object for equality*/
	public boolean equals(Object b){
		// Dispatches to the inherited equals(AbstractRateModel). Any other type is unequal.
		if(b instanceof LinearizedExponentialModel) return equals((LinearizedExponentialModel)b);
		return false;
	}
	
	public void setTime(double[] value){
		super.setTime(value);
		if(null == time) return;
		// Defaults the minimum to three points, or to all points when fewer than three. A positive
		// minimum already set is kept.
		if(minDataSize <= 0){
			minDataSize = time.length >= 3 ? 3 : time.length;
		}
	}
	
	/**Retrun Regression Statistics from last exponential fit */
	public RegStats getRegStats(){ return regStats; }
}
