package gov.nih.dgarrett.nmr.relax;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.nmr.expSeries.SeriesModel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

/**Algoritim for approximating relaxation rates of a set of Peak Picks.
*/
public abstract class AbstractRateModel extends SeriesModel {
	
	protected double value        	   = Double.NaN;//Value of fitted parameter
	protected double errorEstimate	   = Double.NaN;//Standard deviation of rate
	protected double amplitude         = Double.NaN;//Peak magnitude
	protected double amplitudeError    = Double.NaN;//Peak magnitude standard deviation
	protected double[] time            = null;      //Experimental time points in sec
	protected String   timeFormat      = "%8.4g";   //The format of time coordinates
	
	protected int dataSize = -1;//Number of data points in series
	protected int minDataSize = -1;//Minimum number of viable points
	
	/** Calculate the parameter value of this model
	* @param peak a set of corresponding peaks to fit to this model.
	*/
	public abstract double calculateValue(PeakPick[] peak);
	
	/** Text representation of this object*/
	public String toString(){
		StringBuilder sBuff = new StringBuilder(getClass().getName());
		
		// Print Experiment Type
		if(null != expType) sBuff.append(" "+expType+":\n");
		else                sBuff.append(":\n");

		// Pring time and correspoding project
		String[] projectNames = getProjects();
		// The table layout is used only when every time point has a project name. Otherwise times
		// and projects are listed separately, so a length mismatch still prints.
		if(null != time && time.length > 0 &&
				null      != projectNames && 
				projectNames.length > 0   &&
				projectNames.length == time.length){
		 // Both Times and project names defined and matching
		 // then print time matched with project
			String hdrTime = timeFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
			String hdrFormat = "   %3s %-16s "+hdrTime+"%n";
			String frmt = "   %3d %-16s "+timeFormat+" %n";
			sBuff.append(String.format(hdrFormat, "Exp #", "Project-Name", "Time(S)" ));
			for(int i=0; i<projectNames.length; i++){
				sBuff.append(String.format(frmt, i+1, projectNames[i], time[i]));
			}
			
		}
		else{
		 // Print time values
			sBuff.append("   time(S): ");
			if (null == time){
				sBuff.append("Undefined");
			}
			else{
				// Values are comma-separated with no trailing comma. An empty array prints nothing
				// before the newline.
				for(int i=0; i<time.length; i++){
					sBuff.append(String.format(timeFormat, time[i]));
					if(i+1 < time.length) sBuff.append(", ");
				}
			}
			sBuff.append("\n");
		
		 // Print project names
			if(null != projectNames && projectNames.length>0){
				sBuff.append("   Projects:\n");
				for(int i=0; i<projectNames.length; i++){
					sBuff.append("      "+projectNames[i]+
								" At Pos: "+projectMap.get(projectNames[i])+"\n");
				}
			}
			else{
				sBuff.append("   Projects: Undefined\n");
			}
		}
		
		return sBuff.toString();
	}
	
	/** Compare this to b*/
	public boolean equals(AbstractRateModel b){
		// Equal only when dataSize, the time array lengths and values, and the superclass state
		// all match.
		if(this == b) return true;
		
		if(null == b){ return false; }
		
		if(!(dataSize == b.dataSize)){ return false; }
		
		// Null and length are checked before the element loop, so b.time is never indexed past its
		// end.
		if((null == time && null != b.time) ||
		   (null != time && null == b.time) ||
		   (null != time && time.length != b.time.length)){ return false; }
		   
		if(!super.equals(b)){ return false; }
		
		// Test time values if they exist
		if(null != time){
			Double aTime;
			for(int i=0; i< time.length; i++){
				// Double.compareTo treats NaN as equal to NaN and keeps 0.0 and -0.0 apart, unlike
				// ==.
				aTime = Double.valueOf(time[i]);
				if( 0 != aTime.compareTo(Double.valueOf(b.time[i]))) return false;
			}
		}
		
		return true;
	}
	
	/** Sets the dependent that owns this model
	* @throws IllegalArgumentException if it is not a RateDependent
	*/
	public void setDependent(Dependent value){
		// Any non-RateDependent, including null, is rejected with an exception.
		if(!(value instanceof RateDependent)){
			throw new IllegalArgumentException("value must be a RateDependent");
		}
		dependent = value;
	}
	
	/** get Approximated relaxation value */
	public double getValue(){ return value; }
	public double getErrorEstimate(){ return errorEstimate; }
	public double getAmplitude(){ return amplitude; }
	public double getAmplitudeError(){ return amplitudeError; }
	
	/** Sets time in sec as an array of times.  Expects double time[]//in sec*/
	public void setTime(double[] value){ time = value; }
	
	/** sets array element with index indx.
	 * @param indx Experiment number.  Zero beased. So 0 is the first time
	 */
	public void setTime(int indx, double value){ 
		// An unset array or an out-of-range index is ignored without error. The array never grows.
		if(null == time || indx < 0 || indx >= time.length) return;
		time[indx] = value;
	}
	
	/**get double array of time points in sec*/
	public double[] getTime(){ return time; }
	
	/**get time as specified by indx.
	 * @param indx Experiment number.  Zero beased. So 0 is the first time
	 */
	public double getTime(int indx){
		// Returns NaN instead of throwing for an unset array or a bad index.
		if(null == time || indx < 0 || indx >= time.length) return Double.NaN;
		return time[indx];
	}
	
	/** Set format to display time data*/
	public void setTimeFormat(String value){ timeFormat = value; }
	
	/** Get format to display time data*/
	public String getTimeFormat(){ return timeFormat; }
	
	/** Set the number of experiment rates calculated on. */
	public void setDataSize(int value){ dataSize = value; }
	
	/** Get the number of experiment rates calculated on. */
	public int getDataSize(){ return dataSize; }
	
	/** Set the minimum number of viable points*/
	public void setMinDataSize(int value){ minDataSize = value; }
	
	/** Get the minimum number of viable points*/
	public int getMinDataSize(){ return minDataSize; }

}
