/*
 * Holds one relaxation rate: a key, the peak picks measured at each experiment, and the value,
 * amplitude and errors fitted from them. Peaks sit in an array whose slots come from the attached
 * model's project map, so the model must be set before addPeak. Each add or remove refits through
 * the model's calculateValue and copies its results back. Static getKey overloads derive a Long
 * key, preferring the residue ID of an assigned atom and falling back to a number parsed from the
 * peak label. equals, compareTo and clone define identity, sort order and copying.
 */
package gov.nih.dgarrett.nmr.relax;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.Iterator;

public class Rate implements IDataElement, Comparable, Cloneable, SelfMappable {
	
	
	/**
	 * Usually a Long from getKey; when it is Comparable it alone decides the compareTo ordering.
	 */
	protected Object key = null;
	/**
	 * Indexed by the model's project position and sized to the model's dataSize on the first
	 * addPeak; a null slot is an experiment with no peak.
	 */
	protected PeakPick[] peaks = null;
	protected double value = Double.NaN;
	protected double errorEstimate = Double.NaN;
	protected double amplitude = Double.NaN;
	protected double amplitudeError = Double.NaN;
	protected AbstractModel rateModel = null;
	protected String comment = null;


	public Rate(){}



	/** Does not compare the contents of comment
	 * 
	 * @param b
	 * @return
	 */
	public boolean equals(Rate b){
		// Each pair of clauses rejects a null on only one side; key, rateModel and peak count are
		// then compared by content, but comment only by whether it is null.
		if(
				null == b 
				|| ((key == null || b.key != null) == false)
				|| ((key != null || b.key == null) == false)
				|| ((null == key || key.equals(b.key)) == false)
				|| ((peaks == null || b.peaks != null) == false)
				|| ((peaks != null || b.peaks == null) == false)
				|| ((null == peaks || peaks.length == b.peaks.length) == false)
				|| ((rateModel == null || b.rateModel != null) == false)
				|| ((rateModel != null || b.rateModel == null) == false)
				|| ((null == rateModel || rateModel.equals(b.rateModel)) == false)
				|| ((comment == null || b.comment != null) == false)
				|| ((comment != null || b.comment == null) == false)
		){
			return false;
		}

		// Double.compare treats two NaNs as equal, so two unfitted rates still match; amplitude
		// and its error are not compared.
		if(
				0 != Double.compare(this.value, b.value)
				|| 0 != Double.compare(this.errorEstimate, b.errorEstimate)
		) return false;
		
		if(null != peaks){
			for(int i=0; i<peaks.length; i++){
				// Both arrays have the same length at this point, so b.peaks[i] is in range.
				if(
						(peaks[i] != null && b.peaks[i] == null)
						|| (peaks[i] == null && b.peaks[i] != null)
						|| (peaks[i] != null && ((peaks[i].equals(b.peaks[i])) == false)) 
				) return false;

			}
		}

		return true;
	}

	public boolean equals(Object b){
		if(b instanceof Rate)
			return equals((Rate)b);
		else
			return false;
	}

	@Override
	public String toString(){
		StringBuilder sBuff = null;
		String expType = null == rateModel ? null : rateModel.getExpType();
		if(null != expType) 
			sBuff = new StringBuilder(expType + " at key " + key);
		else
			sBuff = new StringBuilder("key: " + key);

		sBuff.append(";  value: " + this.value);
		
		if(null != peaks){
			sBuff.append(";  Intens: {");
			for(int i=0; i<peaks.length; i++){
				// Empty slots print as NaN so the listed positions stay aligned with the model's
				// projects.
				if( null == peaks[i])
					sBuff.append("NaN");
				else
					sBuff.append(peaks[i].getIntensity());
				if( i + 1 < peaks.length)
					sBuff.append(", ");
			}
			sBuff.append("}");
		}
		
		return sBuff.toString() + "\n";
	}

	@Override
	public Object clone(){
		try{
			Rate ditto = (Rate)super.clone();
			// Array clone is shallow: the copy gets its own slot array, so adding or removing
			// peaks does not touch the original, but the PeakPick objects and the rate model are
			// shared.
			if(null != peaks) ditto.peaks = peaks.clone();
			return ditto;
		}catch(CloneNotSupportedException e){
			throw new InternalError();
		}

	}
	
	public static Object getKey(String label, Study study){
		if(null == label) return null;
		
		Long labelKey = null;
		
		// A plain number is taken first, e.g. "42" gives 42; otherwise one leading character is
		// dropped, so "A42" gives 42, while "AB" or a one-character non-number gives null.
		try{
			labelKey = new Long(label);
		}catch(NumberFormatException e){
			labelKey = null;
		}
		
		if(null == labelKey && null != label && label.length() >= 2){
			try{
				labelKey = new Long(label.substring(1));
			}catch(NumberFormatException e){
				labelKey = null;
			}
			
		}
		
		return labelKey;
	}

	public static Object getKey(Table assignTable, Study study){
		// Only a single-row assignment table is considered; the first Atom column, in
		// columnNames() order, whose residue is known and whose ID is not Integer.MIN_VALUE
		// supplies the key.
		if(null == study || null == assignTable || 1 != assignTable.size()) return null;
		Row assignRow = assignTable.getFirstRow();
		if(null == assignRow) return null;

		Iterator iter = assignRow.columnNames().iterator();
		while(iter.hasNext()){
			String axisName = (String)iter.next();
			Object assignObj = assignRow.get(axisName);
			if(null != assignObj && assignObj instanceof Atom){
				Atom atom = (Atom)assignObj;
				Residue res = study.getResidue(atom);
				if(null == res) continue;
				long resID = res.getResID();
				if(resID != Integer.MIN_VALUE) return new Long(resID);
			}
		}
		return null;
	}
	
	public static Object getKey(PeakPick peakPick, Study study){
		if(null == peakPick) return null;

		// The assignment takes priority, and the label is parsed only when the assignment gives no
		// key.
		Object key = getKey(peakPick.getAssignment(), study);
		if(null == key) key = getKey(peakPick.getLabel(), study);
		return key;
	}

	
	

	/////getters setters////////////////////////////////////////////////////////////////
	public void setKey(Object value){
		key = value;
	}

	public Object getKey(){
		return key;
	}

	public double getValue(){
		return this.value;
	}

	public double getErrorEstimate(){
		return this.errorEstimate;
	}

	public double getAmplitude(){
		return this.amplitude;
	}

	public double getAmplitudeError(){
		return this.amplitudeError;
	}

	public void setComment(String value){
		this.comment = value;
	}

	public String getComment(){
		return this.comment;
	}


	/** If value is non-null and peaks are already set, then the peaks are discarded.
	 * 
	 * @param value
	 */
	public void setRateModel(AbstractModel value){
		this.rateModel = value;
		// Slot positions belong to the previous model's project map, so the old peaks are dropped
		// rather than reinterpreted under the new one.
		if(null != peaks && null != rateModel) this.peaks = null;
	}

	public AbstractModel getRateModel(){
		return rateModel;
	}

	/** Recalculates value, errorEstimate, amplitude and amplitudeError from the rate model
	 * when enough peaks are set; otherwise all four become NaN.
	 */
	protected void updateValueAndErrorEstimate(){
		this.value = Double.NaN;
		this.amplitude = Double.NaN;
		this.errorEstimate = Double.NaN;
		this.amplitudeError = Double.NaN;

		if(null == rateModel || null == peaks) return;
		int numbPeaks = getPeaksCount();

		// With minDataSize 3, two set peaks leave all four results NaN and the model is not
		// called.
		if( numbPeaks >= rateModel.getMinDataSize() ){
			this.value = rateModel.calculateValue(peaks);
			
			
			this.errorEstimate = rateModel.getErrorEstimate();
			this.amplitude = rateModel.getAmplitude();
			this.amplitudeError = rateModel.getAmplitudeError();
		}
	
	}

	/** Returns the number of peaks that have been set
	 * 
	 * @return
	 */
	public int getPeaksCount(){
		if(null == peaks)
			return 0;

		int count = 0;
		for(int i=0; i<peaks.length; i++){
			if(null != peaks[i]) count++;
		}
		return count;
	}

	/** 
	 * If peak is null, then does nothing.
	 * If rateModel is null, throws an exception
	 * If rateModel.projectMap is missing peak's project info, then throw exception.
	 * 
	 * 
	 * @param peakPick
	 */
	public void addPeak(PeakPick peakPick){
		if(null == peakPick) return;
		
		if(null == rateModel) throw new NullPointerException("rateModel can not be null");
		
		// The position is looked up before the array is created, so an unknown project throws
		// StringIndexOutOfBoundsException and leaves the Rate unchanged.
		int pos = this.rateModel.getProjectMap(peakPick.getProjectName());
		
		if(null == peaks){
			peaks = new PeakPick[this.rateModel.getDataSize()];
		}
		
		// A second peak from the same project replaces the first; every add refits all the peaks
		// that are set.
		this.peaks[pos] = peakPick;
		
		updateValueAndErrorEstimate();
	}

	public PeakPick getPeaks(int i){
		if(null == peaks || i < 0 || i >= peaks.length ) return null;
		return peaks[i];
	}
	
	public PeakPick[] getPeaks(){
		return peaks;
	}

	public void removePeak(PeakPick peakPick){
		if(null == peakPick || null == peaks || null == rateModel) return;
		
		int pos = this.rateModel.getProjectMap(peakPick.getProjectName());

		// Clears whatever occupies the project's slot, even if it holds a different PeakPick from
		// the one passed.
		this.peaks[pos] = null;

		updateValueAndErrorEstimate();
	}

	/** Sets every peak to null; the peak array itself is kept.
	 * 
	 */
	public void clearPeaks(){
		if(null == peaks) return;
		for(int i=0; i<peaks.length; i++) 
			peaks[i] = null;
		
		// The results are reset directly without calling the model, since no peaks remain to fit.
		value = Double.NaN;
		errorEstimate = Double.NaN;
		amplitude = Double.NaN;
		amplitudeError = Double.NaN;
	}

	/** If key is comparable, then it is used for comparison;
	 * if key is not comparable, the compare is done using double value;
	 * the then double errorEstimate; 
	 * then string comment;
	 * then return equal.
	 * 
	 * 
	 */
	public int compareTo(Rate b){
		// When the key is Comparable, value, error and comment are never consulted, so rates with
		// equal keys compare equal even if their values differ.
		if(key instanceof Comparable)
			return ((Comparable)key).compareTo(b.key);
		
		int cmpr = Double.compare(this.value, b.value);
		if(cmpr != 0)
			return cmpr;

		cmpr = Double.compare(this.errorEstimate, b.errorEstimate);
		if(cmpr != 0)
			return cmpr;
		
		// A rate with a comment sorts before one without, e.g. comment "x" against null returns
		// -1.
		if(null != this.comment && null != b.comment){
			cmpr = this.comment.compareTo(b.comment);
			if(cmpr != 0)
				return cmpr;
		}else if( null != this.comment && null == b.comment ){
			return -1;
		}else if( null == this.comment && null != b.comment ){
			return 1;
		}
		return 0;
	}

	public int compareTo(Object b){
		// A non-Rate argument fails the cast with ClassCastException.
		return compareTo((Rate)b);
	}

}
