package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.pre.Gamma2;
import gov.nih.dgarrett.nmr.rate.Rate;

/**
 * Table column for a single Gamma Peak.
 * <br><em>Gamma2Intensity</em> coorsponds to a specific peak, counted across the peaks of all <em>Rates</em> in order.
 * <br>The first peak of the first <em>Rate</em> is the first index ( 0 ), the next peak is second (1), etc...
 */
public class Gamma2IntensityColumn extends AbstractColumnValue implements ColumnValue {
	//==========================================================
	//Instance Variables
	//===================================
	//Data
	protected int peaksID = 0;
	//Formatting
	protected String format = "%10.4e";

	//==========================================================
	//Constructor Methods
	//===================================
	//Initilization methods
	public Gamma2IntensityColumn() {
		setName("Gamma2");
		setValueClass(String.class);
	}
	//end constructor methods

	//==========================================================
	//Getter and Setter methods
	//===================================
	//Data
	public Object getValue(Gamma2 gamma) {
		if (null == gamma) {
			return (noValue);
		}
		Rate[] rates = gamma.getRates();
		if ((null == rates) || (0 == rates.length)) {
			return (noValue);
		}
		//Find peak
		int id = 0;
		// peaksID is a flat index across all rates. Counts 3 and 4 with peaksID 5: 5 is not below
		// 3, leaving 2, so peak 2 of the second rate. Null rates use up no indices, and a negative
		// peaksID gives noValue.
		int checkID = peaksID;
		PeakPick peak = null;
		boolean keapLooking = true;
		while (keapLooking && id < rates.length && 0 <= checkID) {
			if (null != rates[id] && checkID < rates[id].getPeaksCount() && checkID >= 0) {
				//Correct Rate and PeakID
				keapLooking = false;
				peak = rates[id].getPeaks(checkID);
			}
			//Inc and adjust
			if (null != rates[id]) {
				checkID -= rates[id].getPeaksCount();
			}
			id++;
		} //end loop
		if (null == peak) {
			return (noValue);
		}
		// A NaN intensity shows noValue. With the default format 12345.678 becomes "1.2346e+04".
		double value = peak.getIntensity();
		if (Double.isNaN(value)) {
			return (noValue);
		}
		return (String.format(format, value));
	} //end peak method

	@Override
	public Object getValue(Object source) {
		// A null source gives noValue; a source that is not Gamma2 throws ClassCastException.
		return (getValue((Gamma2) source));
	}

	//PeakID
	public void setPeaksID(int value) {
		peaksID = value;
	}

	public int getPeaksID() {
		return (peaksID);
	}

	//Formatting
	public void setFormat(String value) {
		format = value;
	}

	public String getFormat() {
		return (format);
	}
	//===================================
	//end getter and setter methods

} //end class
