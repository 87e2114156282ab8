/*
 * Holds the printf-style formats for a rate's error, amplitude and amplitude error, and maps a
 * show-intensity flag onto the inherited tableValueType.
 */
package gov.nih.dgarrett.nmr.relax;

import gov.nih.dgarrett.jecand.data.Dependent;

/**Contains options for Rate Tables
 */
public class RateDependent extends Dependent{

	protected String rateErrorFormat      = "%8.4f";
	protected String amplitudeFormat      = "%10.4f";
	protected String amplitudeErrorFormat = "%8.4f";
	
	public void setRateErrorFormat(String format){
		rateErrorFormat = format;
	}

	public String getRateErrorFormat(){
		return rateErrorFormat;
	}

	public void setAmplitudeFormat(String format){
		amplitudeFormat = format;
	}

	public String getAmplitudeFormat(){
		return amplitudeFormat;
	}

	public void setAmplitudeErrorFormat(String format){
		amplitudeErrorFormat = format;
	}

	public String getAmplitudeErrorFormat(){
		return amplitudeErrorFormat;
	}

	/**
	 * Passing false sets NOVALUE, so any other value type that was set before is replaced, not
	 * kept.
	 */
	public void setShowIntensity(boolean value){
		if(value) tableValueType = INTENSITY;
		else      tableValueType = NOVALUE;
	}

	/**
	 * Reads true only while tableValueType equals INTENSITY; NOVALUE or any other type reads
	 * false.
	 */
	public boolean isShowIntensity(){ return INTENSITY.equals(tableValueType); }

}
