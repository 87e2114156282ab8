/*
 * Base for models that turn a series of peak intensities into one rate value and its error.
 * Subclasses implement calculateValue and store value and errorEstimate while they run, so the
 * getters report the last calculation. dataSize and minDataSize describe how many points a model
 * expects. toString lists the series projects numbered from 1, and setDependent accepts only a
 * RateDependent.
 */
package gov.nih.dgarrett.nmr.rate;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.nmr.expSeries.SeriesModel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

abstract public class AbstractRateModel extends SeriesModel {
	protected double value = Double.NaN;
	protected double errorEstimate = Double.NaN;
	/**
	 * Rate compares its non-null peak count with minDataSize before it calls calculateValue, so
	 * the default of -1 never blocks a calculation.
	 */
	protected int dataSize = -1;
	protected int minDataSize = -1;


	abstract public double calculateValue(PeakPick[] peaks);

	public String toString() {
		StringBuilder sBuff = new StringBuilder(this.getClass().getName());
		if (null != expType) { 
			sBuff.append(" "+expType+":\n"); 
		} else { 
			sBuff.append(":\n"); 
		}
		String[] projectNames = getProjects();
		if (null != projectNames && projectNames.length > 0) {
			String hdrFormat = "   %3s %-16s %n";
			String frmt = "   %3d %-16s  %n";
			
			sBuff.append(String.format(hdrFormat, "Exp #", "Project-Name"));
			for (int i = 0; i<projectNames.length; i++) {
				sBuff.append(String.format(frmt, i+1, projectNames[i]));
			}
		} else if (null != projectNames && projectNames.length > 0) { 
			sBuff.append("   Projects:\n");
			for (int i = 0; i<projectNames.length; i++) {
				sBuff.append("      "+projectNames[i]+" At Pos: "+projectMap.get(projectNames[i])+"\n");
			}
		} else {
			sBuff.append("   Projects: Undefined\n");
		}
		return sBuff.toString();
	}	
	
	/**
	 * This overload takes the model type: the same reference matches, and a different dataSize
	 * rejects before the SeriesModel comparison runs.
	 */
	public boolean equals(AbstractRateModel b) {
		if (this == b) { return true; }
		if (null == b) { return false; }
		if (this.dataSize != b.dataSize) { return false; }
		if (!super.equals(b)) { return false; }
		return true;
	}
	
	public void setDependent(Dependent value) {  
		if (!(value instanceof RateDependent)){
			throw new IllegalArgumentException("value must be a RateDependent");
		}else{
			dependent = value;  
		}
	}

	public double getValue() { return value; } ;
	public double getErrorEstimate() { return errorEstimate; };

	public void setDataSize(int value) { dataSize=value; };
	public int getDataSize() { return dataSize; };
	
	public void setMinDataSize(int value) { minDataSize=value; };
	public int getMinDataSize() { return minDataSize; };
}
