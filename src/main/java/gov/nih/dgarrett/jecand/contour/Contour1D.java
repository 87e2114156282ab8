package gov.nih.dgarrett.jecand.contour;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.primitive.IPoint1D;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

/**
 * A contour line that wraps IPoint1D point data together with its level, sign and closed flag. The
 * point accessors pass straight through to the data.
 */
public class Contour1D implements IContour1D, AxisConstants {

    // the point data the IPoint1D methods are passed on to
    private IPoint1D data;

    private int level;
    private boolean isPositive;
    private boolean isClosed;
	private int[] minValueIndex;
	private int[] maxValueIndex;
	
	public Contour1D(IPoint1D data1d) {
		// data must be assigned before initAll, because the bounding box is read from it.
		data = data1d;
		initAll();		
	}
	/**
	 * Use this constructor if only the contour level is known.
	 */
	public Contour1D(IPoint1D data1d, int contourLevel) {
		data = data1d;
		initAll();
		level = contourLevel;		
	}
	
	/**
	 * Use this constructor if you know all the contour specific information
	 */
	public Contour1D(IPoint1D data1d, int contourLevel, boolean contourIsPositive, boolean contourIsClosed) {
		data = data1d;
		initAll();
		// initAll has reset level, sign and closed flag to their defaults, so the given values are
		// applied afterwards.
		level = contourLevel;		
		isPositive = contourIsPositive;
		isClosed = contourIsClosed;
	}
	
	/**
	 * Initialize all the member variables to there default values, which are not retrieved from the IPoint1D data.
	 */
	private void initAll() {
		initBoundingBox();
		level = 0;
		isPositive = true;
		isClosed = false;
	}

	/**
	 * Initialize the maxValueIndex and minValueIndex that can be used to generate a bounding box.
	 */
	private void initBoundingBox() {
		// The bounding box covers point coordinates 0 and 1 and is cached. setDataValue and
		// setDataSize do not refresh it; only setData does. With null data the arrays stay null
		// and the getters fall back to the data.
		if (null == data) return;
		minValueIndex = new int[CONTOUR_POINT_SIZE];
		maxValueIndex = new int[CONTOUR_POINT_SIZE];
	    for (int pnt = 0; pnt < CONTOUR_POINT_SIZE; pnt++) {
	    	minValueIndex[pnt] = data.get1DMin(pnt);
	    	maxValueIndex[pnt] = data.get1DMax(pnt);
	    }
	}

	/**
	 * Overrides Object.equals.
	 * Compares the level, sign, closed flag and bounding box, and last it calls the data.equals method.
	 * This class does NOT implement hashCode.
	 */
	public boolean equals(Object value) {
		boolean areEquals = false;
	    if (value == null || this.getClass() != value.getClass()) {
	    	areEquals = false;
	    } else {
	        Contour1D dval = (Contour1D)value;
	        // Contours with no cached bounding box, which happens when data is null, never compare
	        // equal, not even to themselves.
	        areEquals = (this.level == dval.level) && 
	                    (this.isPositive == dval.isPositive) &&
	                    (this.isClosed == dval.isClosed) && 
	                    (this.minValueIndex != null) && (this.maxValueIndex != null) &&
	                    (dval.minValueIndex != null) && (dval.maxValueIndex != null);
	        for (int pnt=0; (areEquals) && (pnt<CONTOUR_POINT_SIZE); pnt++) {
	               areEquals = (this.minValueIndex[pnt] == dval.minValueIndex[pnt]) && 
	                           (this.maxValueIndex[pnt] == dval.maxValueIndex[pnt]);
	        }
	        // Reached only when level, sign, closed flag and boxes all match, so the data
	        // comparison runs last.
	        areEquals = areEquals && this.data.equals(dval.data);
	    }
	    return areEquals;

	}
	/**
	 * Provides details about this object.
	 * See toString(CStyleFormat cf)
	 */
	public String toString() {
		// Throws NullPointerException when data is null. The null format is passed on to
		// data.toString.
		return "(Contour1D:"+ primitiveString() +")  " + toString((CStyleFormat)null);
	}
	
	/**
	 * Provides details about this object.
	 * The actual data points are printed in the data.toString call.
	 */
	public String toString(CStyleFormat cf) {
		return data.toString(cf);
	}
	
	/**
	 * Returns the primitive description of the data.
	 */
	public String primitiveString() {
	    return data.primitiveString();
	}
	
	//-------------------------------------------------------------------------
	// Contour1D specific methods
	//-------------------------------------------------------------------------
	/**
	 * Use this method to set the data in this Contour1D.  
	 * Ignored if newData is null; otherwise the bounding box is recomputed from newData.
	 */
	public void setData(IPoint1D newData, int contourLevel, boolean contourIsPositive, boolean contourIsClosed) {
		// Ignoring null keeps data non-null once it has been set.
		if (newData == null) return;
		data = newData;
		initBoundingBox();	
		level = contourLevel;		
		isPositive = contourIsPositive;
		isClosed = contourIsClosed;
	}
	
	/**
	 * Return  the data 
	 */
	public IPoint1D getData() {
		return data;
	}
	/**
	 *  set the contour level. 
	 */
	public void setLevel(int value) {
		level = value;
	};
	/**
	 * Return what is set in level
	 */
	public int getLevel() {
			return level;
	}
	
	/**
	 * set whether the contour is positive. 
	 */
	public void setIsPositive(boolean value) {
		isPositive = value;
	}
	
	/**
	 * Return what is set in isPositive
	 */
	public boolean getIsPositive() {
		return isPositive;
	}
	
	/**
	 * set whether the contour is closed. 
	 */
	public void setIsClosed(boolean value) {
		isClosed = value;
	}
	
	/**
	 * Return what is set in isClosed
	 */
	public boolean getIsClosed() {
		return isClosed;
	}

	//-------------------------------------------------------------------------
	// IPoint1D Delegates
	//-------------------------------------------------------------------------

    // IPoint1D meta methods 
	
    /**
	 * sets the number of elements of the data
	 */
	public void setDataSize(int sz) {
		// Changes the data size without updating the cached bounding box.
		data.setDataSize(sz);
		return;
	}
	
	/**
	 * returns the number of elements of the data
	 */
	public int getContour1DLength() {
		return data.getDataSize();
	}
	
	/**
	 * Return true if the internal data is null, false otherwise.
	 */
	public boolean isEmpty() {
		// Only a null data reference counts as empty; data with zero points does not.
		return (data == null);
	}
	
	/**
	 * Return the minimum index.
	 */
	public int get1DMin(int pnt) {
		if (minValueIndex != null) {
			// Returns the cached value, which can lag behind the data after in-place edits. The
			// no-argument get1DMin always asks the data.
			return minValueIndex[pnt];
		}
		return data.get1DMin(pnt);
	}
	
	/**
	 * Return the minimum index.
	 */
	public int[] get1DMin() {
		return data.get1DMin();
	}
	
	/**
	 * Return the maximum index.
	 */
	public int get1DMax(int pnt) {
		if (maxValueIndex != null) {
			return maxValueIndex[pnt];
		}
		return data.get1DMax(pnt);
	}
	
	/**
	 * Return the maximum index.
	 */
	public int[] get1DMax() {
		return data.get1DMax();
	}


	//IPoint1D data methods
	public byte byteValue(int x, int pnt) {
		// Like every delegate below, this throws NullPointerException when data is null.
		return data.byteValue(x, pnt);
	}
	
	/**
	 * Set the data of value at the specified x,pnt coordinates.
	 * @param value is the value to set
	 * @param x is Point1D argument.
	 */
	public void setDataValue(byte value, int x, int pnt) {
		data.setDataValue(value, x, pnt);
	}

	//IPoint1D data methods
	public short shortValue(int x, int pnt){
		return data.shortValue(x, pnt);
	}
	
	/**
	 * Set the data of value at the specified x,pnt coordinates.
	 * @param newVal is the value to set
	 * @param x is Point1D argument.
	 */
	public void setDataValue(short newVal, int x, int pnt) {
		data.setDataValue(newVal, x, pnt);
	}
	
	//IPoint1D data methods
	public int intValue(int x, int pnt){
		return data.intValue(x, pnt);
	}
	
	/**
	 * Set the data of value at the specified x,pnt coordinates.
	 * @param value is the value to set
	 * @param x is Point1D argument.
	 */
	public void setDataValue(int value, int x, int pnt) {
		data.setDataValue(value, x, pnt);
	}
	
	//IPoint1D data methods
	public long longValue(int x, int pnt){
		return data.longValue(x, pnt);
	}
	
	/**
	 * Set the data of value at the specified x,pnt coordinates.
	 * @param value is the value to set
	 * @param x is Point1D argument.
	 */
	public void setDataValue(long value, int x, int pnt) {
		data.setDataValue(value, x, pnt);
	}
	
	//IPoint1D data methods
	public float floatValue(int x, int pnt){
		return data.floatValue(x, pnt);
	}
	
	/**
	 * Set the data of value at the specified x,pnt coordinates.
	 * @param value is the value to set
	 * @param x is Point1D argument.
	 */
	public void setDataValue(float value, int x, int pnt) {
		data.setDataValue(value, x, pnt);
	}
	
	//IPoint1D data methods
	public double doubleValue(int x, int pnt){
		return data.doubleValue(x, pnt);
	}
	
	/**
	 * Set the data of value at the specified x,pnt coordinates.
	 * @param value is the value to set
	 * @param x is Point1D argument.
	 */
	public void setDataValue(double value, int x, int pnt) {
		data.setDataValue(value, x, pnt);
	}
}
