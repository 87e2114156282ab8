package gov.nih.dgarrett.nmr.relax;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.derived.DataModel;
import gov.nih.dgarrett.jecand.derived.WithValue;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.nmr.expSeries.ProfilePeaks;
import gov.nih.dgarrett.nmr.peak.PeakPick;

/** Object representing rate value associated with an index.
* @see RateListener
* @see #equals(Object)
*/
public class Rate extends ProfilePeaks 
						implements IDataElement, Comparable, Cloneable, SelfMappable, WithValue{

	// The key (unique index) and the array of corresponding peak picks are those of ProfilePeaks.
	protected double value 			= Double.NaN; 	// Value of fitted parameter
	protected double errorEstimate	= Double.NaN; 	// Standard deviation of rate
	protected double amplitude      = Double.NaN;   // Peak magnitude
	protected double amplitudeError = Double.NaN;   // Peak magnitude standard deviation

	/**
	 * Transient, so it is null after deserialization. Values then stay NaN until setDataModel is
	 * called again.
	 */
	protected transient AbstractRateModel rateModel = null;

	

	/**Text representation of this Object */
	public String toString(){
		StringBuilder sBuff = null;
		
		String expType = (null == rateModel) ? null : rateModel.getExpType();
		if(null != expType) sBuff = new StringBuilder(expType+" at key "+key);
		else                sBuff = new StringBuilder("key: "+key);
		
		sBuff.append(";  value: "+value);

		if(null != peaks){
			sBuff.append(";  Intens: {");
			for(int i=0; i<peaks.length; i++){
				if(null == peaks[i])sBuff.append("NaN");
				else                sBuff.append(peaks[i].getIntensity());
				if((i+1)<peaks.length) sBuff.append(", ");
			}
			sBuff.append("}");
		}

		return sBuff.toString()+"\n";
	}

	/**Compare this to b */
	// Only compositional attributes
	public boolean equals(Rate b){
		// Besides superclass state, only value and errorEstimate are compared. Amplitude and its
		// error are ignored.
		if(null == b || !super.equals(b)) return false;
		

		// Double.compare makes NaN equal to NaN, so two unfitted rates compare equal.
		if(0 != Double.compare(value,        b.value)       ||
		   0 != Double.compare(errorEstimate,b.errorEstimate)){
			return false;
		}

		// Default to true
		return true;
	}
	
	/**Compare this to an object*/
	public boolean equals(Object b){
		if(b instanceof Rate) return equals((Rate)b);
		return false;
	}

	/**Clone to another rate object*/
	public Object clone(){
		Rate o = (Rate) super.clone();
		return o;
	}
	
	/**Returns approximate value */
	public double getValue(){ return value; }
	public double getErrorEstimate(){ return errorEstimate; }
	public double getAmplitude(){ return amplitude; }
	public double getAmplitudeError(){ return amplitudeError; }
	


	/** Sets implementation of rate appr Model used to appr the rate.
	* Values that are not an AbstractRateModel are ignored.
	* @param value Implementation of rate regression model.
	*/
	public void setDataModel(DataModel value){
		// Elements are cleared before the type check, so a rejected model still drops the existing
		// elements.
		clearElements();
		if(null == value || !(value instanceof AbstractRateModel)){ return; }
		dataModel = value;
		rateModel = (AbstractRateModel)dataModel;
	}

	/** Recalculate value and error estimate
	* If number of peaks is less then the minumber of data points
	* defined by dataModel, then no approximation is done and value 
	* is set to NaN
	*/
	protected void updateValueAndErrorEstimate(){
		// Reset first, so a peak count below the model's minimum leaves NaN.
		value         = Double.NaN;
		amplitude     = Double.NaN;
		errorEstimate = Double.NaN;
		amplitudeError = Double.NaN;

		if(null == rateModel || null == peaks){ return; }

		int numbPeaks = getPeaksCount();

		// With the model's default minimum of -1, any count passes.
		if(numbPeaks >= rateModel.getMinDataSize()){
			value = rateModel.calculateValue(peaks);
			errorEstimate = rateModel.getErrorEstimate();
			amplitude = rateModel.getAmplitude();
			amplitudeError = rateModel.getAmplitudeError();
		}
	}
	
	/**Add a peak to the model and reapproximate value*/
	public void addPeak(PeakPick peakPick){
		if(null == peakPick) return;
		
		super.addPeak(peakPick);
		updateValueAndErrorEstimate();
	}
	
	/**Remove peak*/
	public void removePeak(PeakPick peakPick){
		// Removal is skipped entirely when no model is set.
		if(null == peakPick || null == peaks || null == rateModel) return;
		
		super.removePeak(peakPick);
		value         = Double.NaN;
		updateValueAndErrorEstimate();
	}
	
	/**Remove all peaks*/
	public void clearPeaks(){ 
		if(null==peaks) return;
		super.clearPeaks();
		value = Double.NaN;
		errorEstimate = Double.NaN;
		amplitude = Double.NaN;
		amplitudeError = Double.NaN;
	}

	/**Compare this to b */
	public int compareTo(Rate b){
		// Orders by superclass first, then value, then error. Double.compare places NaN after all
		// numbers.
		int cmpr  = super.compareTo(b);
		if(0 != cmpr) return cmpr;	 	 

		cmpr = Double.compare(value, b.value);
		if(cmpr != 0) return cmpr;
		
		cmpr = Double.compare(errorEstimate, b.errorEstimate);
		if(cmpr != 0) return cmpr;

		return 0;
	}
	
	
	/**Compare this to b */
	public int compareTo(Object b){
		// A non-Rate argument throws ClassCastException.
		return compareTo((Rate)b);
	}
	
}
