/*
 * Holds one picked peak: an id, one value per axis, an intensity, the current z and a slice
 * numbers, a slice offset and an optional assignment text. The dimension count is not stored but
 * taken from the length of the value array. toString uses that count to choose among fixed-column
 * line layouts for two, three or four axes. PkPickTable builds each record with the six-argument
 * constructor and then calls setAssign, so every field is set before the record is listed.
 */
package gov.nih.dgarrett.nmr.pcktable;

import gov.nih.dgarrett.jecand.utility.ExponentialFormat;

import java.text.FieldPosition;
import java.text.NumberFormat;

public class PkPickRcd {

	int pkID = 0;
	/**
	 * One value per axis; its length is the record's dimension count, and a null array means zero
	 * dimensions.
	 */
	double[] hzValue;
	double intensity;
	int zSlice;
	int aSlice;
	int slice_offset;
	
	/**
	 * Stays null until setAssign receives a non-null text.
	 */
	String assign = null;
	
	public PkPickRcd() {
		hzValue = null;
		intensity = 0;
		slice_offset = 0;
		zSlice = 0;
		aSlice = 0;
	} // end PkPickRcd()    
    
    public PkPickRcd(double[] hzVal) {
    	this();
    	setHzValue(hzVal);
    } // end PkPickRcd(double[]) 
    
    public PkPickRcd(double[] hzVal, double intensity) {
    	this();
    	setHzValue(hzVal);
    	setIntensity(intensity);
    } // end PkPickRcd(double[],double) 
    
    public PkPickRcd(int pk_id, double[] hzVal, double intensity) {
    	this();
    	setPkId(pk_id);
    	setHzValue(hzVal);
    	setIntensity(intensity);
    } // end PkPickRcd(int,double[],double) 
    
    /**
     * Each constructor first runs the no-argument one to reset the defaults, then applies the
     * given values through the setters.
     */
    public PkPickRcd(int pk_id, double[] hzVal, double intensity, int zSlice, int aSlice, int slice_offset) {
    	this();
    	setPkId(pk_id);
    	setHzValue(hzVal);
        setIntensity(intensity);
        setZSlice(zSlice);
        setASlice(aSlice);
        setSliceOffset(slice_offset);
    } // end PkPickRcd(int,double[],double,int,int,int) 
    
    public String toString() {
    	
    	int dimCount = getDimCount();    	
    	// Records without values (count 0), or with a count outside two to four, print as null
    	// rather than as a line.
    	if (dimCount < 2 || dimCount > 4) {
    		return null;
    	} // end if
    	
    	// One FieldPosition on the integer field is shared by every format call below. After each
    	// call its end index marks where that number's integer part ends, and the left padding is
    	// computed from it.
    	FieldPosition fp = new FieldPosition(0);
    	NumberFormat ff = NumberFormat.getNumberInstance();
    	ff.setMaximumIntegerDigits(3);
    	ff.setMaximumFractionDigits(4);
    	ff.setMinimumFractionDigits(4);
    	ExponentialFormat ef = new ExponentialFormat();
    	ef.setMaximumFractionDigits(4);
    	ef.setMinimumFractionDigits(4);
    	
    	NumberFormat idf = NumberFormat.getNumberInstance();
    	idf.setMaximumIntegerDigits(4);
    	NumberFormat slf = NumberFormat.getNumberInstance();
    	slf.setMaximumIntegerDigits(3);

    	String pkStr = idf.format(getPkId(),new StringBuffer(),fp).toString();
    	// Right-aligns the id in four columns: id 7 ends its integer part at 1, so three spaces
    	// give "   7".
    	pkStr = getSpaces(4-fp.getEndIndex()) + pkStr;
    	
    	String sliceZStr = null;
    	String sliceAStr = null;
     	if (dimCount >= 3) {
    		sliceZStr = idf.format(getZSlice(),new StringBuffer(),fp).toString();
    		sliceZStr = getSpaces(3-fp.getEndIndex()) + sliceZStr;
    	} // end if (dimCount >= 3)
    	if (dimCount == 4) {
    		sliceAStr = idf.format(getASlice(),new StringBuffer(),fp).toString();
    		sliceAStr = getSpaces(3-fp.getEndIndex()) + sliceAStr;    		
    	} // end if (dimCount == 4)
    	
    	String[] hzAxisStr = new String[dimCount];
    	StringBuffer hzStrBuff = null;
    	for (int axis = 0; axis < dimCount; axis++) {
	    	hzAxisStr[axis] = ff.format(getHzValue(axis),new StringBuffer(),fp).toString();
	    	// Pads so integer parts line up to a width of four; 12.3456 has two integer digits and
	    	// gets two spaces. ff keeps at most three integer digits and always prints four
	    	// decimals.
	    	hzAxisStr[axis] = getSpaces(4-fp.getEndIndex()) + hzAxisStr[axis];
	    	if (axis == 0) {
	    		hzStrBuff = new StringBuffer(hzAxisStr[axis]);
	    	} else {
	    		hzStrBuff.append(" " + hzAxisStr[axis]);
	    	} // end if (axis == 0)
    	} // end for (int axis = 0; axis < dimCount; axis++)
    	
    	String intensStr = ef.format(getIntensity(),new StringBuffer(),fp).toString();
     	// The intensity is left-padded by seven minus the end index that ExponentialFormat reports
     	// in fp.
     	intensStr = getSpaces(7-fp.getEndIndex()) + intensStr;
    	
     	String sliceOffsetStr = idf.format(getSliceOffset(), new StringBuffer(), fp).toString();
     	sliceOffsetStr = getSpaces(3-fp.getEndIndex()) + sliceOffsetStr;
     	
     	// The three layouts differ in which slice columns follow the id and in the gap before the
     	// offset: five spaces when slices are shown, two for 2D.
     	if (dimCount == 3) {
	    	return("  " + pkStr + " " + sliceZStr + " " + hzStrBuff.toString() + " " + intensStr + "     " + sliceOffsetStr);
     	} else if (dimCount == 2) {
	    	return("  " + pkStr + " " + hzStrBuff.toString() + " " + intensStr + "  " + sliceOffsetStr);
     	} else {
	    	return("  " + pkStr + " " + sliceZStr + " " + sliceAStr + " " + hzStrBuff.toString() + " " + intensStr + "     " + sliceOffsetStr);
     	} // end if

    } // end toString()
    
    /**
     * A zero or negative count gives an empty string, so a field wider than its column shifts
     * later columns instead of being cut.
     */
    private static String getSpaces(int n) {
    	if (n > 0) {
    		StringBuffer sb = new StringBuffer(n);
    		for (int i = 0; i < n; i++) {
    			sb.append(' ');
    		} // end for (int i = 0; i < n; i++)
    		return(sb.toString());
    	} // end if (n > 0)
    	return("");
    } // end getSpaces(int)

    public void setIntensity(double intensity) {    	
    	if (this != null) {
    		this.intensity = intensity;
    	} // end if
    } // end setIntensity()
	
    public double getIntensity() {
    	return (intensity);
    } // end getIntensity()
    
    /**
     * Writes into the array already held. With none set this throws NullPointerException, and
     * because the array is shared, the change is also seen by whoever passed it in.
     */
    public void setHzValue(int axis, double hzValue) {
    	if (this != null) {
    		this.hzValue[axis] = hzValue;
    	} // end if
    } // end setHzValue(int,double)

    /**
     * Keeps the given array itself, not a copy.
     */
    public void setHzValue(double[] hzValue) {
    	if (this != null) {
    		this.hzValue = hzValue;
    	} // end if
    } // end setHzValue(double[])
    
    /**
     * Returns 0.0 when no array is set; an axis outside the array still throws.
     */
    public double getHzValue(int axis) {
    	if (this != null) {
	    	if (hzValue != null) {
		    	return (hzValue[axis]);
	    	} // end if
    	} // end if
    	return (0.0);
    } // end getHzValue(int)

    public double[] getHzValue() {
    	if (this != null) {
    		return (this.hzValue);
    	} // end if
    	return (null);
    } // end getHzValue()
    
    public int getDimCount() {
    	if (this != null) {
	    	if (hzValue != null) {
		    	return (hzValue.length);
	    	} // end if
    	} // end if
    	return (0);    	
    } // end getDimCount()
    
    public void setZSlice(int slice) {
    	if (this != null) {
    		zSlice = slice;    		
    	} // end if
    } // end setZSlice()
    
    public int getZSlice() {
    	return (zSlice);
    } // end getZSlice()
    
    public void setASlice(int slice) {
    	if (this != null) {
    		aSlice = slice;    		
    	} // end if
    } // end setASlice()
    
    public int getASlice() {
    	return (aSlice);
    } // end getASlice()
    
    public void setSliceOffset(int slice_offset) {
    	if (this != null) {
    		this.slice_offset = slice_offset;  		
    	} // end if
    } // end setSliceOffset()
    
    public int getSliceOffset() {
    	return (slice_offset);
    } // end getSliceOffset()
    
    public void setPkId(int pkID) {
    	if (this != null) {
    		this.pkID = pkID;    		
    	} // end if    	
    } // end setPkId()
    
    public int getPkId() {
    	return(pkID);    	
    } // end getPkID()
    
    /**
     * A null argument is ignored, so an earlier assignment is kept; PkPickTable passes null for an
     * empty "<>" assignment.
     */
    public void setAssign(String assign) {
    	if (this != null) {
    		if (assign != null) {
    			this.assign = assign;
    		} // end if
    	} // end if
    } // end setAssign()
    
    public String getAssign() {
    	return (assign);
    } // end getAssign()
} // end class PkPickRcd()
