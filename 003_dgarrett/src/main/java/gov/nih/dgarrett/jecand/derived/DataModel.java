/*
 * Keeps a map from project name to a data position and checks each position against the data size.
 * The data size is the count of the attached independent data, or the map's own size when no
 * independent is set. putProjectMap checks positions against that size before storing them, and
 * getProjectMap looks positions up. getProjects inverts the map into an array indexed by position.
 * Dependent, independent and comment are plain settable fields; the value-type getters forward to
 * the dependent.
 */
package gov.nih.dgarrett.jecand.derived;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.data.Independent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public abstract class DataModel {


	protected HashMap<String, Integer> projectMap = new HashMap<String, Integer>();

	protected Dependent dependent = null;
	protected Independent independent = null;

	protected String comment = null;


	/**
	 * Takes a DataModel, so it is chosen only when the argument's static type is DataModel; it
	 * compares only the name-to-position pairs and ignores dependent, independent and comment.
	 */
	public boolean equals(DataModel b) {
		if (this == b) return true;

		if (null == b) return false;
		// With equal sizes, finding every key of this map in b at the same position proves both
		// maps hold the same pairs.
		if (projectMap.size() != b.projectMap.size()) return false;

		String[] projectKeys = (String[])projectMap.keySet().toArray(new String[0]);

		for (int i = 0 ; i < projectKeys.length ; i++) {
			if (! b.projectMap.containsKey(projectKeys[i])) return false;

			Integer aPos = projectMap.get(projectKeys[i]);
			Integer bPos = b.projectMap.get(projectKeys[i]);

			if (null == aPos) return false;
			if (null == bPos) return false;

			if (! aPos.equals(bPos)) return false;
		}

		return true;
	}

	/**
	 * Gives the exclusive upper bound for positions; for example, an independent count of 5 allows
	 * positions 0 to 4.
	 */
	public int getDataSize() {
		if (null == independent) return projectMap.size();

		return independent.getCount();
	}

	public void putProjectMap(String key, int value) {
		if (null == key)
			throw new NullPointerException("key can not be null");

		int count = getDataSize();

		// With a count of 3, the values 0, 1 and 2 pass and 3 throws; a negative count rejects
		// every value.
		if ((value < 0) || (value >= count))
			throw new IndexOutOfBoundsException("value must be >= 0 and < " + count);

		putProjectMap(key, Integer.valueOf(value));
	}
	public void putProjectMap(String key, Integer value) {
		if (null == key)
			throw new NullPointerException("key can not be null");

		if (null == value)
			throw new NullPointerException("value can not be null");

		int count = getDataSize();

		if ((value < 0) || (value >= count))
			throw new IndexOutOfBoundsException("value must be >= 0 and < " + count);

		projectMap.put(key, value);
	}

	//get data position for projectName
	public int getProjectMap(String key) {
		if (null == key)
			throw new NullPointerException("key can not be null");

		// An unknown name throws rather than returning a sentinel position.
		if (! projectMap.containsKey(key))
			throw new StringIndexOutOfBoundsException("projectName not defined: " + key);

		return projectMap.get(key);
	}

	public String[] getProjects() {
		int count = getDataSize();

		// A negative data size, the unset value of the rate models, gives an empty array.
		String[] projects = new String[Math.max(count, 0)];
		for (int i = 0 ; i < count ; i++) {
			projects[i] = null;
		}

		Iterator<String> iter = projectMap.keySet().iterator();
		while (iter.hasNext()) {
			String projectName = iter.next();

			// Positions with no name stay null; if two names share a position, the one iterated
			// last wins, in HashMap order.
			projects[ projectMap.get(projectName) ] = projectName;
		}

		return projects;
	}


	public void setComment(String value) {
		comment = value;
	}
	public String getComment() {
		return comment;
	}

	public void setDependent(Dependent value) {
		dependent = value;
	}
	public Dependent getDependent() {
		return dependent;
	}

	public void setIndependent(Independent value) {
		independent = value;
	}
	public Independent getIndependent() {
		return independent;
	}


	public String getTableValueType() {
		if (null == dependent) return null;

		return dependent.getTableValueType();
	}

	public String getPlotValueType() {
		if (null == dependent) return null;

		return dependent.getPlotValueType();
	}

	/**
	 * For example, values {0,1,2} with skipFirst give the copy {1,2}; a single value with
	 * skipFirst gives null; without skipFirst the independent's own array is returned.
	 */
	public double[] getIndependentValues(boolean skipFirst) {
		if (null == independent) return null;

		double[] values = independent.getValues();

		if ((0 == values.length) || (skipFirst && (1 == values.length)))
			return null;

		if (skipFirst)
			return Arrays.copyOfRange(values, 1, values.length);

		return values;
	}

	/**
	 * Unlike getDataSize, gives 0 rather than the map size when no independent is set.
	 */
	public int getIndCount() {
		if (null == independent) return 0;

		return independent.getCount();
	}
}
