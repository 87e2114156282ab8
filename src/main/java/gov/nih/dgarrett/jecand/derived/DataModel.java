package gov.nih.dgarrett.jecand.derived;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.data.Independent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * DataModel - the mathematical model describing a Dependent and Independent relationship.
 */

public abstract class DataModel {
	
	protected HashMap<String,Integer> projectMap = new HashMap<String,Integer>();
	protected Dependent dependent = null;
	protected Independent independent = null;
	protected String comment = null;
	
	public DataModel() {
	}
	
	/**
	 * Only the project-to-position map is compared; dependent, independent and comment are not.
	 */
	public boolean equals(DataModel b) {
		if (this == b) {return true;}
        if (null == b) {return false;}
		
		// Equal size plus every key of this map present in b at the same position means the two
		// maps are identical.
		if (projectMap.size() != b.projectMap.size()) {return false;}
		String[] projectKeys = projectMap.keySet().toArray(new String[0]);
		for (int indx = 0;indx < projectKeys.length;indx++) {
			if (false == b.projectMap.containsKey(projectKeys[indx])) {return false;}
			Integer aPos = projectMap.get(projectKeys[indx]);
			Integer bPos = b.projectMap.get(projectKeys[indx]);
			if (null == aPos || null == bPos || false == aPos.equals(bPos)) {return false;}
		}
		return true;
	}
	
	/**
	 * The independent count, when an independent is set, bounds the valid positions; otherwise the
	 * current number of projects does.
	 */
	public int getDataSize() {
		if (null == independent) {return projectMap.size();}
		return independent.getCount();
	}
	
	/**
	 * The position must be in 0 to getDataSize()-1 at the time of the call, or
	 * IndexOutOfBoundsException is thrown.
	 */
	public void putProjectMap(String key, int value) {
		if (null == key) {throw new NullPointerException("key can not be null");}
		int count = getDataSize();
		if (value < 0 || value >= count) {throw new IndexOutOfBoundsException("value must be >= 0 and < " + count);}
		putProjectMap(key, Integer.valueOf(value));
	}
	
	public void putProjectMap(String key, Integer value) {
		if (null == key) {throw new NullPointerException("key can not be null");}
		if (null == value) {throw new NullPointerException("value can not be null");}
		int count = getDataSize();
		if (value.intValue() < 0 || value.intValue() >= count) {throw new IndexOutOfBoundsException("value must be >= 0 and < " + count);}
		projectMap.put(key, value);
	}
	
	public int getProjectMap(String key) {
		if (null == key) {throw new NullPointerException("key can not be null");}
		// An unknown key throws rather than returning a default position.
		if (false == projectMap.containsKey(key)) {throw new StringIndexOutOfBoundsException("projectName not defined: " + key);}
		return projectMap.get(key).intValue();
	}
	
	public boolean containsProjectMap(String key) {
		if (null == key) {return false;}
		return projectMap.containsKey(key);
	}
	
	/**
	 * Gets the project names in order of their position in the project map.
	 * @return array of project names
	 */
	public String[] getProjects() {
		// Array slots with no project stay null; if two projects share a position, whichever
		// HashMap iteration reaches last wins. A negative data size, the unset value of the rate
		// models, gives an empty array.
		int count = getDataSize();
		String[] projects = new String[Math.max(count, 0)];
		for (int indx = 0;indx < count;indx++) {projects[indx] = null;}
		Iterator<String> iter = projectMap.keySet().iterator();
		while (iter.hasNext()) {
			String projectName = iter.next();
			projects[projectMap.get(projectName).intValue()] = projectName;
		}
		return projects;
	}
	
	public void setComment(String value) {
		comment = value;
	}
	
	public String getComment() {
		return comment;
	}
	
	/**
	 * Sets the dependent data object.
	 * @param value Dependent
	 */
	public void setDependent(Dependent value) {
		dependent = value;
	}
	
	/**
	 * Gets the dependent data object.
	 * @return Dependent
	 */
	public Dependent getDependent() {
		return dependent;
	}
	
	/**
	 * Sets the independent data object.
	 * @param value Independent
	 */
	public void setIndependent(Independent value) {
		independent = value;
	}
	
	/**
	 * Gets the independent data object.
	 * @return Independent
	 */
	public Independent getIndependent() {
		return independent;
	}
	
	/**
	 * Gets the value type of the table representation of the value.
	 * @return String
	 */
	public String getTableValueType() {
		if (null == dependent) {return null;}
		return dependent.getTableValueType();
	}
	
	/**
	 * Gets the value type of the plotted representation of the value.
	 * @return String
	 */
	public String getPlotValueType() {
		if (null == dependent) {return null;}
		return dependent.getPlotValueType();
	}
	
	/**
	 * Gets the independent values.
	 * @param skipFirst if true, only subsequent values are returned.  Useful
	 * when first value coincides with dependent value
	 * @return array of double independent values
	 */
	public double[] getIndependentValues(boolean skipFirst) {
		// Returns null for no independent, no values, or skipFirst with a single value.
		if (null == independent) {return null;}
		double[] values = independent.getValues();
		if (null == values || 0 == values.length || (skipFirst && 1 == values.length)) {return null;}
		// skipFirst returns a copy, for example [a, b, c] gives [b, c]; otherwise the stored array
		// itself is returned.
		if (skipFirst) {return Arrays.copyOfRange(values, 1, values.length);}
		return values;
	}
	
	/**
	 * Gets the count of independent units.
	 * @return int count
	 */
	public int getIndCount() {
		if (null == independent) {return 0;}
		return independent.getCount();
	}
	
}
