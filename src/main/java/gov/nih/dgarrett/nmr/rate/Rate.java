/*
 * Holds one peak profile across a series, together with the rate, error and optional amplitude
 * that an attached AbstractRateModel computes from it. Adding or removing a peak recomputes those
 * results at once, while clearPeaks only resets them to NaN. Equality and ordering extend the
 * ProfilePeaks versions with value and then errorEstimate.
 */
package gov.nih.dgarrett.nmr.rate;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.derived.DataModel;
import gov.nih.dgarrett.jecand.derived.WithValue;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.nmr.expSeries.ProfilePeaks;
import gov.nih.dgarrett.nmr.peak.PeakPick;

public class Rate extends ProfilePeaks implements IDataElement, Comparable, Cloneable, SelfMappable, WithValue  {
	protected double value = Double.NaN;
	protected double errorEstimate = Double.NaN;
	
	protected boolean hasAmplitude = false;
	protected double amplitude = Double.NaN;
	protected double amplitudeError = Double.NaN;
	
	
	/**
	 * Kept as the typed view of dataModel; it is transient, so Java serialization skips it.
	 */
	protected transient AbstractRateModel rateModel = null;

	public String toString() { 
		StringBuilder sBuff = null; 
		String expType = (null == rateModel ? null : rateModel.getExpType());
		if (null != expType) {
			sBuff = new StringBuilder(expType +" at key "+key);
		} else {
			sBuff = new StringBuilder("key: "+key);
		}
		sBuff.append(";  value: "+value);
		if (null != peaks) {
			sBuff.append(";  Intens: {");
			for (int i = 0; i<peaks.length; i++) {
				if (null == peaks[i]) { sBuff.append("NaN"); } else { sBuff.append(peaks[i].getIntensity()); }
				if (i+1 < peaks.length) { sBuff.append(", "); }
			}
			sBuff.append("}");
		}
		
		return sBuff.toString()+"\n"; 
	}

	public boolean equals(Rate b) { 
		if (null == b) { return false; }
		if (!super.equals(b)) { return false; }
		// Double.compare makes two NaN results count as equal.
		if (0!=Double.compare(value, b.value)) { return false; }
		if (0!=Double.compare(errorEstimate, b.errorEstimate)) { return false; }
		return true;
	}
	
	public boolean equals(Object b) {
		if (b instanceof Rate) {
			return equals((Rate) b);
		}
		return false;
	}
	
	public Object clone() {
		return (Rate) super.clone();
	}
	
	public double getValue() { return value; }
	public double getErrorEstimate() { return errorEstimate; }
	public boolean hasAmplitude() { return hasAmplitude; }
	public double getAmplitude() { return amplitude; }
	public double getAmplitudeError() { return amplitudeError; }
	
	/**
	 * Elements and hasAmplitude are cleared first. hasAmplitude is then cached so that
	 * updateValueAndErrorEstimate can cast the model to HasAmplitude without checking again.
	 */
	public void setDataModel(DataModel value) {
		hasAmplitude = false;
		clearElements();
		// models other than AbstractRateModel are ignored
		if (null != value && value instanceof AbstractRateModel) {
			dataModel = value;
			rateModel = (AbstractRateModel) dataModel;
			hasAmplitude = rateModel instanceof HasAmplitude;
		}
	}
	
	/**
	 * Results are reset before any check, so a missing model, a missing peak array or too few
	 * peaks leaves all four values NaN.
	 */
	public void updateValueAndErrorEstimate() {
		value = Double.NaN;
		amplitude = Double.NaN;
		amplitudeError = Double.NaN;
		errorEstimate = Double.NaN;
		if (null == rateModel || null == peaks) { return; }
		int numbPeaks = getPeaksCount();
		// The model's minDataSize gates the call. TwoPointRateModel leaves it at -1 and checks its
		// peaks itself, while LinearizedExponentialModel needs 4.
		if (numbPeaks >= rateModel.getMinDataSize()) {
			value = rateModel.calculateValue(peaks);
			// Read after calculateValue because the model stores its error during that call.
			errorEstimate = rateModel.getErrorEstimate();
			if (hasAmplitude) {
				amplitude = ((HasAmplitude) rateModel).getAmplitude();
				amplitudeError = ((HasAmplitude) rateModel).getAmplitudeError();
			}
		}
	}
	
	public void addPeak(PeakPick peakPick) {
		if (null == peakPick) { return; }
		super.addPeak(peakPick);
		updateValueAndErrorEstimate();
	}
	
	public void removePeak(PeakPick peakPick) {
		if (null == peakPick || null == peaks) { return; }
		super.removePeak(peakPick);
		value = Double.NaN;
		updateValueAndErrorEstimate();
	}
	
	public void clearPeaks() {
		if (null == peaks) { return; }
		super.clearPeaks();
		value = Double.NaN;
		errorEstimate = Double.NaN;
		amplitude = Double.NaN;
		amplitudeError = Double.NaN;
	}

	/**
	 * Orders by the ProfilePeaks comparison, then by value, then by errorEstimate; Double.compare
	 * places NaN above every number.
	 */
	public int compareTo(Rate b) {
		int cmpr = super.compareTo(b);
		if ( 0 != cmpr) { return cmpr; }
		cmpr = Double.compare(value,  b.value);
		if (cmpr != 0) { return cmpr; }
		cmpr = Double.compare(errorEstimate,  b.errorEstimate);
		if (cmpr != 0) { return cmpr; }

		return 0;
	}
	
	public int compareTo(Object b) { return compareTo((Rate) b); }


}
