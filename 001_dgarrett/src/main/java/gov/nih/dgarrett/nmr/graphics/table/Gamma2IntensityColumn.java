package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.pre.Gamma2;

/**
 * Table column showing, as text, the intensity of one peak of a Gamma2 row.
 */
public class Gamma2IntensityColumn extends AbstractColumnValue implements ColumnValue {
	/**
	 * Index passed to Gamma2.getPeaks to pick the peak; defaults to the first index, 0.
	 */
	protected int peaksID = 0;
	protected String format = "%10.4e";


	public Gamma2IntensityColumn() {
		super();
		setName("Gamma2");
		setValueClass(String.class);
	}
	
	
	
	/** Return the formatted intensity of the selected peak of a gamma2 value.
	 * 
	 * @param gamma the gamma2 value
	 * @return the formatted intensity or noValue if not found
	 */
	public Object getValue(Gamma2 gamma) {
		if(null == gamma) return noValue;
		PeakPick peak = gamma.getPeaks(peaksID);
		if(null == peak) return noValue;
		
		double value = peak.getIntensity();
		// A NaN intensity is shown as noValue rather than the text "NaN".
		if(Double.isNaN(value)) return noValue;
		
		return String.format(format, value);
	}
		
	
	@Override
	public Object getValue(Object source) {
		// A non-Gamma2 source throws ClassCastException; a null source passes the cast and gives
		// noValue.
		return getValue((Gamma2)source);
	}



	public void setPeaksID(int value) {
		peaksID = value;
	}



	public int getPeaksID() {
		return peaksID;
	}
	


	public void setFormat(String value) {
		format = value;
	}



	public String getFormat() {
		return format;
	}
}
