/*
 * Dependent-variable settings for rate tables and plots: format strings for the rate error,
 * amplitude, amplitude error and intensities, plus switches for showing intensity.
 */
package gov.nih.dgarrett.nmr.rate;

import gov.nih.dgarrett.jecand.data.Dependent;

public class RateDependent extends Dependent {
	protected String rateErrorFormat = "%8.4f";
	protected String amplitudeFormat = "%10.4f";
	protected String amplitudeErrorFormat = "%8.4f";
	protected String intensityFormat = "%10.4f";


	public void setRateErrorFormat(String value) { rateErrorFormat = value; }
	public String getRateErrorFormat() { return rateErrorFormat; }
	
	public void setAmplitudeFormat(String value) { amplitudeFormat = value; }
	public String getAmplitudeFormat() { return amplitudeFormat; }
	
	public void setAmplitudeErrorFormat(String value) { amplitudeErrorFormat = value; }
	public String getAmplitudeErrorFormat() { return amplitudeErrorFormat; }

	
	/**
	 * Maps the flag onto tableValueType, so turning it off sets NOVALUE even when another value
	 * type was chosen; isShowIntensityOnTable is true only for INTENSITY.
	 */
	public void setShowIntensityOnTable(boolean value) { 
		if (value) { tableValueType=INTENSITY; } 
		else		{ tableValueType=NOVALUE; }
	}
	public boolean isShowIntensityOnTable() { return INTENSITY.equals(tableValueType); }
	
	/**
	 * Uses the same mapping for plotValueType.
	 */
	public void setShowIntensityOnPlot(boolean value) { 
		if (value) { plotValueType=INTENSITY; } 
		else		{ plotValueType=NOVALUE; }
	}
	public boolean isShowIntensityOnPlot() { return INTENSITY.equals(plotValueType); }

	public void setIntensityFormat(String value) { intensityFormat = value; }
	public String getIntensityFormat() { return intensityFormat; }
}
