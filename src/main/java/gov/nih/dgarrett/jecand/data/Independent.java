/*
 * Holds the independent axis values for dependent data, either arbitrary doubles or a consecutive
 * run of residue IDs, along with a name, units and printf format used for display. setResIDValues
 * fills the values with the integers from min to max and sets the byResID flag, which getMinResID
 * and getMaxResID depend on; setValues leaves that flag unchanged. toString prints the capitalized
 * name and units, then each formatted value. clear puts every field back to its initial default.
 */
package gov.nih.dgarrett.jecand.data;

/**
 * Independent - container class for independent data required for dependent data.
 */

public class Independent {
	
	protected double[] values = null;
	protected boolean byResID = false;
	protected String name = "ID";
	protected String units = "#";
	protected String format = "%8.4f";
	
	public String toString() {
		StringBuilder sBuff = new StringBuilder();
		sBuff.append(getNameUnits() + ":  ");
		if (null == values) {sBuff.append("Undefined");}
		else {
			for (int indx = 0;indx < values.length;indx++) {
				sBuff.append(String.format(format, values[indx]));
				if (indx+1 < values.length) {sBuff.append(", ");}
			}
		}
		sBuff.append("\n");
		return sBuff.toString();
	}
	
	/**
	 * determines if the given Independent is equal to this one.
	 * @param b Independent
	 * @return true if equal, false otherwise
	 */
	public boolean equals(Independent b) {
		if (this == b) {return true;}
		if (null == b) {return false;}
		if (null == values && null != b.values) {return false;}
		if (null != values && null == b.values) {return false;}
		if (null == values) {return true;}
		if (values.length != b.values.length) {return false;}
		for (int indx = 0;indx < values.length;indx++) {
			// Comparing through Double treats NaN as equal to NaN and 0.0 as different from -0.0,
			// which a plain == test would not.
			if (0 != Double.valueOf(values[indx]).compareTo(Double.valueOf(b.values[indx]))) {return false;}
		}
		return true;
	}

	public void clear() {
		values = null;
		byResID = false;
		name = "ID";
		units = "#";
		format = "%8.4f";
	}
	
	public void setResIDValues(int min, int max) {
		byResID = true;
		// forces resID to be in increasing order
		if (max < min) {
			int buff = max;
			max = min;
			min = buff;
		}
		// The count includes both ends, so min 3 and max 7 give five values: 3, 4, 5, 6 and 7.
		int sz = (max - min) + 1;
		values = new double[sz];
		for (int indx = 0;indx < sz;indx++) {
			values[indx] = min + indx;
		}
	}
	
	public void setResIDValues(int[] range) {
		// Any input other than exactly two entries is ignored, and the current values stay as they
		// are.
		if (null == range || 2 != range.length) {return;}
		setResIDValues(range[0], range[1]);
	}
	
	public int getMinResID() {
		// Returns -1 unless the values came from a residue range, because arbitrary values have no
		// residue meaning.
		if (false == byResID) {return -1;}
		return (int) values[0];
	}

	public int getMaxResID() {
		if (false == byResID) {return -1;}
		return (int) values[values.length-1];
	}

	public void setValues(double[] value) {
		values = value;
	}
	
	public void setValues(int indx, double value){
		if (null == values) {return;}
		// Indices outside the array are silently ignored; getValues(int) returns NaN for the same
		// cases.
		if (indx < 0 || indx >= values.length) {return;}
		values[indx] = value;
	}
	
	public double[] getValues() {
		// Returns the internal array itself, so changes made by the caller change this object.
		return values;
	}

	public double getValues(int indx) {
		if (null == values) {return Double.NaN;}
		if (indx < 0 || indx >= values.length) {return Double.NaN;}
		return values[indx];
	}

	public int getCount() {
		if (null == values) {return 0;}
		return values.length;
	}
	

	public boolean isByResID() {
		return byResID;
	}

	public void setName(String value) {
		name = value;
	}
	
	public String getName() {
		return name;
	}
	
	public void setUnits(String value) {
		units = value;
	}
	
	public String getUnits() {
		return units;
	}
	
	public String getNameUnits() {
		StringBuilder sBuff = new StringBuilder();
		if (null == name) {sBuff.append("ID(");}
		else {
			// Only the first character is upper-cased, so name "time" with units "ns" becomes
			// "Time(ns)".
			sBuff.append(Character.toUpperCase(name.charAt(0)));
			if (name.length() > 1) {
				sBuff.append(name.substring(1));
			}
			sBuff.append("(");
		}
		if (null == units) {sBuff.append("#)");}
		else {sBuff.append(units + ")");}
		return sBuff.toString();
	}
	
	public void setFormat(String value) {
		format = value;
	}
	
	public String getFormat() {
		return format;
	}
	
}
