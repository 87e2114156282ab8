package gov.nih.dgarrett.nmr.relax;

import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

/** The method calculateValue(PeakPick[] peaks) needs to be implemented in the specific Model that extends this class.
 * 
 * In order to construct a Rate object, a model must be set to construct all of the needed relationships for calculation.
 * 
 *
 * Classes that extend this class will have their calculateValue method called by Rate and simple getters and setters for common properties.
 * 
 * This class has two responsibilities.
 * 1. Contains models specific method calculateValue.  This is used to populate Rate's value and errorEstimate after peaks have been set.  And
 * 2. contains a common local HashMap called projectMap which is used as a convenience so Rate can easily access the specific project's position.
 * 
 * 
 * Description of projectMap purpose
 * Peaks are added/removed from the Rate object in no special order.  In order for all of the peaks to be
 * retrieved in the correct order, each time a PeakPick is added to Rate it needs to know its position.  projectMap is a lookup table where the key is the 
 * project name and the data is an integer representing the position.
 * 
 * Units
 * Time --> unitless
 * Rate --> time^-1 or S^-1 preferably.
 * 
 */
public abstract class AbstractModel {
	/**
	 * NaN marks a result that has not been calculated yet.
	 */
	protected double value = Double.NaN;
	protected double errorEstimate = Double.NaN;
	protected double amplitude = Double.NaN;
	protected double amplitudeError = Double.NaN;
	protected String expType = null;
	protected double[] time = null;
	protected String timeFormat = "%8.4g";
	protected HashMap<String, Integer> projectMap = new HashMap<String, Integer>();
	/**
	 * Stays -1 until set. Every putProjectMap call throws until then, because no position can be
	 * below -1.
	 */
	protected int dataSize = -1;
	/**
	 * -1 means no minimum number of points.
	 */
	protected int minDataSize = -1;
	protected String comment = null;
	
	
	
	
	public AbstractModel(){};
	
	
	
	public abstract double calculateValue(PeakPick[] peaks);
	
	@Override
	public String toString(){
		
		StringBuilder sBuff = new StringBuilder(getClass().getName());
		if(null != expType)
			sBuff.append(" " + expType + ":\n");
		else
			sBuff.append(":\n");
		String[] projectNames = getProjects();
		// The table layout needs one time per project position. Otherwise times and projects are
		// listed separately.
		if(null == time || time.length <= 0 || null == projectNames || projectNames.length <= 0 || projectNames.length != time.length){
			sBuff.append("   time(S): ");
			if(null == time){
				sBuff.append("Undefined");
			}else{
				for(int i=0; i< time.length; i++){
					sBuff.append(String.format(timeFormat, time[i]));
					if(i + 1 < time.length)
						sBuff.append(", ");
				}
			}

			sBuff.append("\n");
			
			if(null == projectNames || projectNames.length <= 0){
				sBuff.append("   Projects: Undefined\n");
			}else{
				sBuff.append("   Projects:\n");
				for(int i=0; i< projectNames.length; i++){
					// Slots with no project print as null.
					sBuff.append("      " + projectNames[i] + " At Pos: " + projectMap.get(projectNames[i]) + "\n");
				}
			}
		}else{
			//both times and projectNames are defined so do the more cryptic format.
			String hdrTime = timeFormat.replaceFirst("\\.[0-9]+[egfd]", "s");
			String hdrFormat = "   %3s %-16s " + hdrTime + "%n";
			String frmt = "   %3d %-16s " + timeFormat + " %n";
			sBuff.append(String.format(hdrFormat, "Exp #", "Project-Name", "Time(S)"));
			for(int i=0; i< projectNames.length; i++){
				sBuff.append(String.format(frmt, i+1, projectNames[i], time[i]));
			}
		}
		
		return sBuff.toString();
	}
	
	/** Does not do a deep equals for comment field..
	 * 
	 * @param b
	 * @return
	 */
	public boolean equals(AbstractModel b){
		if(this == b) return true;
				
		// expType and time must be null on both sides or on neither, and sizes must agree. value,
		// errorEstimate, amplitude, minDataSize, timeFormat and comment are not compared.
		if(
				null == b ||
				dataSize != b.dataSize ||
				!Objects.equals(expType, b.expType) ||
				((null != time || null == b.time) == false) ||
				((null == time || null != b.time) == false) ||
				((null == time || time.length == b.time.length) == false) ||
				projectMap.size() != b.projectMap.size()
		) return false;
		
		
		if(null != time){
			for(int i=0; i<time.length; i++){
				// Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0,
				// unlike ==.
				if(0 != ((Double)time[i]).compareTo(new Double(b.time[i]))) return false;
			}
		}
		
		// The maps are equal in size, so finding every key at the same position means they are
		// equal.
		String[] projectKeys = projectMap.keySet().toArray(new String[0]);
		for(int i=0; i<projectKeys.length; i++){
			if(false == b.projectMap.containsKey(projectKeys[i])) return false;
			
			Integer aPos = projectMap.get(projectKeys[i]);
			Integer bPos = b.projectMap.get(projectKeys[i]);
			
			if(
					null == aPos ||
					null == bPos ||
					((aPos.equals(bPos)) == false) 
			) return false;
		}
		
		
		return true;
	}
	
	
	
	///////////////////////////////////////////////////////////
	///////////not required become common/////////////////////
	///////////////////////////////////////////////////////////
	public double getValue(){
		return value;
	}
	
	public double getErrorEstimate(){
		return errorEstimate;
	}
	
	public double getAmplitude(){
		return amplitude;
	}
	
	public double getAmplitudeError(){
		return amplitudeError;
	}
	
	
	/** 
	 * 
	 * @param value time in seconds;
	 */
	public void setTime(double[] value){
		// The caller's array is stored as is, so setTime(int, double) writes into it.
		time = value;
	}
	
	/**ignored if indx out of range 0 .. time.lengh, or time not set
	 * Sets the i'th time element.
	 * 
	 * @param value time in seconds;
	 */
	public void setTime(int indx, double value){
		if(null == time || indx < 0 || indx >= time.length) return;
		time[indx] = value;
	}
	
	/** 
	 * @return null if time was never set.
	 */
	public double[] getTime(){
		return time;
	}
	
	/**return NaN if indx out of range 0 .. time.lengh, or time not set
	 * 
	 * @param indx index of the time element
	 */
	public double getTime(int indx){
		if(null == time || indx < 0 || indx >= time.length) return Double.NaN;
		return time[indx];
	}
	
	public void setExpType(String value){
		expType = value;
	}
	
	public String getExpType(){
		return expType;
	}
	
	public void setTimeFormat(String value){
		timeFormat = value;
	}
	
	public String getTimeFormat(){
		return timeFormat;
	}
	
	
	
	///////////////////////////////////////////////////////////
	///////////Common code for projectMap/////////////////////
	///////////////////////////////////////////////////////////
	
	
	public void putProjectMap(String key, int value){
		if(null == key) throw new NullPointerException("key can not be null");

		// Positions must lie in 0..dataSize-1, so setDataSize has to be called first.
		if(value < 0 || value >= dataSize) throw new IndexOutOfBoundsException("value must be >= 0 and < " + dataSize);

		putProjectMap(key, new Integer(value));
	}
	
	public void putProjectMap(String key, Integer value){
		if(null == key) throw new NullPointerException("key can not be null");
		if(null == value) throw new NullPointerException("value can not be null");		
		if(value.intValue() < 0 || value.intValue() >= dataSize) throw new IndexOutOfBoundsException("value must be >= 0 and < " + dataSize);
		projectMap.put(key, value);
	}
	
	public int getProjectMap(String key){
		if(null == key) throw new NullPointerException("key can not be null");
		// An unknown project throws rather than returning a default position.
		if(projectMap.containsKey(key) == false) throw new StringIndexOutOfBoundsException("projectName not defined: " + key);
		return projectMap.get(key).intValue();
	}
	
	public String[] getProjects(){
		// One slot per position; positions with no project stay null. At the default dataSize of
		// -1 the array is empty.
		String[] projects = new String[Math.max(dataSize, 0)];
		for(int i=0;i<dataSize;i++) projects[i] = null;
		
		Iterator<String> iter = projectMap.keySet().iterator();
		while(iter.hasNext()){
			String projectName = iter.next();
			// If two projects share a position, the one iterated last wins.
			projects[projectMap.get(projectName).intValue()] = projectName;
		}
		return projects;
	}
	
	public void setDataSize(int value){
		dataSize = value;
	}
	
	public int getDataSize(){
		return dataSize;
	}
	
	
	public void setMinDataSize(int value){
		minDataSize = value;
	}
	
	public int getMinDataSize(){
		return minDataSize;
	}
	
	
	public void setComment(String value){
		comment = value;
	}
	
	public String getComment(){
		return comment;
	}
}
