/*
 * Base for rate models fitted over many time points. It adds amplitude storage for HasAmplitude
 * and a format string for time values. Times come from the independent variable, so getTime
 * returns null and toString shows the times as undefined until one is set.
 */
package gov.nih.dgarrett.nmr.rate;

import gov.nih.dgarrett.nmr.peak.PeakPick;

abstract public class MultiPointRateModel extends AbstractRateModel implements HasAmplitude {
	protected double amplitude = Double.NaN;
	protected double amplitudeError = Double.NaN;
	protected String timeFormat = "%8.4g";


	abstract public double calculateValue(PeakPick[] peaks);

	public String toString() {
		StringBuilder sBuff = new StringBuilder(this.getClass().getName());
		if (null != expType) { 
			sBuff.append(" "+expType+":\n"); 
		} else { 
			sBuff.append(":\n"); 
		}
		
		double[] time = null;
		if (null != independent) { time = independent.getValues(); }

		String[] projectNames = getProjects();
		// A numbered table with a time column is printed only when every project has a matching
		// time; otherwise the times and the project positions are listed separately.
		if (null != time && time.length>0 && null != projectNames && projectNames.length>0 && projectNames.length == time.length) {
			// Turns the time format into a string column of the same width so the header lines up,
			// e.g. "%8.4g" becomes "%8s".
			String hdrTime = timeFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
			String hdrFormat = "   %3s %-16s " + hdrTime + "%n";
			String frmt = "   %3d %-16s " + timeFormat + " %n";
			
			sBuff.append(String.format(hdrFormat, "Exp #", "Project-Name", "Time(S)"));
			for (int i = 0; i<projectNames.length; i++) {
				sBuff.append(String.format(frmt, i+1, projectNames[i], time[i]));
			}
		} else {
			sBuff.append("   time(S): "); 
			if (null == time) { 
				sBuff.append("Undefined"); 
			} else {
				for (int i = 0; i<time.length; i++) {
					sBuff.append(String.format(timeFormat, time[i])); 
					if (i+1<time.length) { sBuff.append(", "); }
				}
			}
			sBuff.append("\n");

			if (null != projectNames && projectNames.length > 0) { 
				sBuff.append("   Projects:\n");
				for (int i = 0; i<projectNames.length; i++) {
					sBuff.append("      "+projectNames[i]+" At Pos: "+projectMap.get(projectNames[i])+"\n");
				}
			} else {
				sBuff.append("   Projects: Undefined\n");
			}
		}
		return sBuff.toString();
	}	
	
	/**
	 * This overload adds only the identity and null checks before the AbstractRateModel
	 * comparison.
	 */
	public boolean equals(MultiPointRateModel b) {
		if (this == b) { return true; }
		if (null == b) { return false; }
		if (!super.equals(b)) { return false; }
		return true;
	}
	
	public double getAmplitude() { return amplitude; }
	public double getAmplitudeError() { return amplitudeError; }

	
	public double[] getTime() {
		if (null == independent) { return null; }
		return independent.getValues();
	}
	
	public void setTimeFormat(String value) { timeFormat = value; }
	public String getTimeFormat() { return timeFormat; }
	
	
	
}
