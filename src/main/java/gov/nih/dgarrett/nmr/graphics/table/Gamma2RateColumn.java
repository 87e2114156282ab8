/*
 * Formats either the diamagnetic or the paramagnetic rate of a Gamma2 value, chosen by the column
 * name, so renaming the column switches which rate is read.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.nmr.pre.Gamma2;

public class Gamma2RateColumn extends AbstractColumnValue implements ColumnValue {
	protected boolean showDiaRate = true;
	protected String format = "%10.4e";


	public Gamma2RateColumn() {
		super();
		setName("R2(Dia)");
		setValueClass(String.class);
	}
	
	
	
	/** Return the formatted diamagnetic or paramagnetic rate of a gamma2 value.
	 * 
	 * @param gamma the gamma2 value
	 * @return the formatted rate or noValue if not found
	 */
	public Object getValue(Gamma2 gamma) {
		if(null == gamma) return noValue;
		
		double value = Double.NaN;
		if(showDiaRate) 
			value = gamma.getDiaRate();
		else
			value = gamma.getParaRate();
		
		if(Double.isNaN(value)) return noValue;
		return String.format(format, value);
	}
		
	
	@Override
	public Object getValue(Object source) {
		return getValue((Gamma2)source);
	}



	/**
	 * Stores the name directly rather than through the parent setter, then rederives the rate
	 * choice; the constructor's "R2(Dia)" therefore selects the diamagnetic rate.
	 */
	@Override
	public void setName(String value) {
		name = value;
		updateShowDiaRate();
	}



	/**
	 * Matching ignores case, so "Para R2" selects the paramagnetic rate. A name containing both
	 * words or neither throws, after the name has already been stored; a null name keeps the
	 * previous choice.
	 */
	protected void updateShowDiaRate() {
		if(name == null) return;
		String test = name.toUpperCase();
		if(test.contains("PARA") && test.contains("DIA"))
			throw new IllegalStateException(name+" Must contain 'Dia' or 'Para' not both");
		if(test.contains("DIA")) 
			showDiaRate = true;
		else if(test.contains("PARA")) 
			showDiaRate = false;
		else
			throw new IllegalStateException(name+" Must contain eithor 'Dia' or 'Para'");
	}



	public boolean isShowDiaRate() {
		return showDiaRate;
	}



	public void setFormat(String value) {
		format = value;
	}



	public String getFormat() {
		return format;
	}
}
