/*
 * Abstract base for matrix data held over an ElementRange. It translates matrix coordinates,
 * indexed by axis, into range coordinates, indexed by range index, and routes every typed getter
 * and setter through the matching ByRID accessor with the translated index. setElementRange stores
 * a clone of the range and derives dataSize (sizes per range index) and wrappedSize (per axis, for
 * a WrappableRange). Both conversions read those arrays, so the range must be set before any value
 * access. On a wrapped axis, matrix IDs below the wrapped size are placed after the other
 * elements, and dataToString prints the data in rows along the first range axis.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.util.Iterator;

abstract public class MatrixElements 
implements IMatrixElements, IDataElements, AxisConstants
{
	/**
	 * Leaves the range unset. The start and size getters then return 0 or null, while the
	 * iterators and getRangeCount throw ElementRangeNotSetException.
	 */
	public MatrixElements() {
		elementRange= null; 
		
		dataSize= null;
	
		wrappedSize= null;
	}	
	
	public MatrixElements(ElementRange elementRange) {
		dataSize= null;
		wrappedSize= null;
		setElementRange(elementRange);
	}	
	
	/**
	 * The debug level is set before the range so that it is already in place while setElementRange
	 * runs.
	 */
	public MatrixElements(ElementRange elementRange, int debugLevel) {
		setDebugLevel(debugLevel);
	
		dataSize= null;
		wrappedSize= null;
		setElementRange(elementRange);
	}	
	
	/**
	 * Element count per range index, filled by setDataSize from getSizeByRID; unlike wrappedSize
	 * it is not indexed by axis.
	 */
	protected int[] 	dataSize;
	protected ElementRange	elementRange;
	/**
	 * Per matrix axis, how many leading matrix IDs are stored at the end of the range; null when
	 * the range is not a WrappableRange.
	 */
	protected int[]			wrappedSize;
	protected int			debugLevel;
	
	/**
	 * Appends a header naming the x axis and its inclusive bounds, then one row per position of
	 * the range iterator. Each row gives the coordinates on range indices 1 and up, followed by
	 * xSize values at consecutive x from xStart, five to a line in %6.2e form.
	 */
	protected void dataToString(StringBuffer sBuff, int xStart, int xSize) {
		int[] matrixID = null;
		int xAxis= getXRangeAxis();
		int rangeCount= getRangeCount();
		CStyleFormat e6_2= new CStyleFormat("%6.2e");
		sBuff.append(shortName[xAxis] + " [" + xStart + ", " + Integer.toString(xStart + xSize - 1) + "]" + "\n");
		Iterator rangeIter= rangeIterator();
		while (rangeIter.hasNext()){
			matrixID= (int[])rangeIter.next();
			sBuff.append("  {");
			for (int rid= 1; rid < rangeCount; rid++) {
				int matrixAxis= getRangeAxis(rid);
				sBuff.append(shortName[matrixAxis] + ":" + matrixID[matrixAxis]);
				if (rid + 1 < rangeCount) sBuff.append(",");
			}
			sBuff.append("}=> ");
		
			for (int id= 0; id < xSize; id++) {
				matrixID[xAxis]= xStart + id;
				sBuff.append(e6_2.format(doubleValue(matrixID)));
				if (id + 1 < xSize) {				
					if ((id +1) % 5 == 0) 
						sBuff.append(",\n          ");
					else
						sBuff.append(", ");
				}
			}
			sBuff.append("\n");
			matrixID[xAxis]= 0;
		}
	}

	public String dataToString() {
		new CStyleFormat("%6.2e");
		StringBuffer sBuff= new StringBuffer(elementRange.toString());
		sBuff.append("\n");
		// A wrapped x axis is printed in two blocks: the wrapped part from 0, then the rest from
		// the x start. Example: x size 10 with 3 wrapped prints [0, 2] and then 7 values starting
		// at getXStart().
		if (elementRange instanceof WrappableRange && ((WrappableRange)elementRange).getWrappedSize(0) > 0) {
			int xWrappedSize= ((WrappableRange)elementRange).getWrappedSize(0);
			int xSizeAtEnd= elementRange.getSize(0) - xWrappedSize;
			dataToString(sBuff, 0, xWrappedSize);
			dataToString(sBuff, getXStart(), xSizeAtEnd);
		}
		else {
			dataToString(sBuff, getXStart(), getXSize());
		}
		return sBuff.toString();
	}
	
	/**
	 * Does nothing without a range; otherwise dataSize gets one entry per range index.
	 */
	public void setDataSize() {
		if (elementRange == null) return;
		int rangeCount= elementRange.getRangeCount();
		int[] value = new int[rangeCount];
		for (int i = 0; i < rangeCount; i++) {
			value[i]= getSizeByRID(i);
		}
		setDataSize(value);
	}	

	public int[] getMin() {
		return toMatrixID(this.getMinByRID());
	}

	public int[] getMax() {
		return toMatrixID(this.getMaxByRID());
	}
	
	/**
	 * Each typed getter and setter converts the matrix ID with toRangeID, which throws
	 * RangeIDException when a coordinate falls outside the data, and passes the result to the
	 * matching ByRID method.
	 */
	public byte byteValue(int[] matrixID){
		return byteValueByRID(toRangeID(matrixID));
	}

	public void setDataValue(byte value, int[] matrixID) {
		setDataValueByRID(value, toRangeID(matrixID));
	}

	public short shortValue(int[] matrixID){
		return shortValueByRID(toRangeID(matrixID));
	}

	public void setDataValue(short value, int[] matrixID) {
		setDataValueByRID(value, toRangeID(matrixID));
	}

	public int intValue(int[] matrixID){
		return intValueByRID(toRangeID(matrixID));
	}

	public void setDataValue(int value, int[] matrixID) {
		setDataValueByRID(value, toRangeID(matrixID));
	}

	public long longValue(int[] matrixID){
		return longValueByRID(toRangeID(matrixID));
	}

	public void setDataValue(long value, int[] matrixID) {
		setDataValueByRID(value, toRangeID(matrixID));
	}

	public float floatValue(int[] matrixID){
		return floatValueByRID(toRangeID(matrixID));
	}

	public void setDataValue(float value, int[] matrixID) {
		setDataValueByRID(value, toRangeID(matrixID));
	}

	public double doubleValue(int[] matrixID){
		return doubleValueByRID(toRangeID(matrixID));
	}

	public void setDataValue(double value, int[] matrixID) {
		setDataValueByRID(value, toRangeID(matrixID));
	}

	/**
	 * Maps one matrix coordinate, on the axis that range index indx covers, to its range ID. An
	 * indx outside the range count throws ElementRangeBoundsException.
	 */
	public int toRangeID(int matrixID, int indx){
		if (indx < 0 	|| indx >= elementRange.getRangeCount()) {
			throw new ElementRangeBoundsException("Bad indx: " + indx);
		}
		else {
			int rangeID;
			int matrixAxis = elementRange.getRangeAxis(indx);
			
			/*negative indexing code*/
			if(matrixID < 0) matrixID += elementRange.getFullSize(matrixAxis);
			
			// A negative ID has first been counted back from the axis full size, so -1 with full
			// size 12 becomes 11. Unwrapped IDs are then offset by the start: with start 5, ID 6
			// gives range ID 1.
			if (wrappedSize == null 	|| matrixID >= wrappedSize[matrixAxis]) {
				rangeID= matrixID - getStart(matrixAxis);
				if(rangeID < 0 || rangeID >= dataSize[indx]){			
					throw new RangeIDException(RangeIDException.makeMessage(rangeID, dataSize[indx], indx));	
				}			
				else{
					return rangeID;
				}
			}
			else {
				// Wrapped IDs follow the unwrapped elements. Example: with 10 elements and 3
				// wrapped, sizeAtEnd is 7, so ID 1 gives range ID 8.
				int sizeAtEnd= dataSize[indx] - wrappedSize[matrixAxis];
				rangeID= matrixID + sizeAtEnd;
				if (rangeID >= dataSize[indx])
					throw new RangeIDException(RangeIDException.makeMessage(rangeID, dataSize[indx], indx));				
				return matrixID + sizeAtEnd;
			}
		}
	}

	/**
	 * Converts a full matrix ID, indexed by axis, to an array with one entry per range index.
	 * Entries on axes outside the range are not read, and null in gives null.
	 */
	public int[] toRangeID(int[] dataID){
		if (dataID == null) 
			return null;
		else {
			int rangeCount= elementRange.getRangeCount();
			int[] value = new int[rangeCount];
			for (int i = 0; i < rangeCount; i++) {
				int axis= elementRange.getRangeAxis(i);
				value[i]= toRangeID(dataID[axis], i);
			}
			return value;
		}
	}
	/**
	 * Coordinates are rounded to the nearest integer before conversion, so 2.5 maps as 3.
	 */
	public int[] toRangeID(double[] dataID){
		if (dataID == null) 
			return null;
		else {
			int rangeCount= elementRange.getRangeCount();
			int[] value = new int[rangeCount];
			for (int i = 0; i < rangeCount; i++) {
				int axis= elementRange.getRangeAxis(i);
				value[i]= toRangeID((int)Math.round(dataID[axis]), i);
			}
			return value;
		}
	}
	public int[] toRangeID(float[] dataID){
		if (dataID == null) 
			return null;
		else {
			int rangeCount= elementRange.getRangeCount();
			int[] value = new int[rangeCount];
			for (int i = 0; i < rangeCount; i++) {
				int axis= elementRange.getRangeAxis(i);
				value[i]= toRangeID(Math.round(dataID[axis]), i);
			}
			return value;
		}
	}
	
	/**
	 * Inverse of toRangeID for one range index. With wrapping, range IDs from sizeAtEnd up map
	 * back from 0: with 10 elements and 3 wrapped, range ID 8 gives matrix ID 1. Lower IDs get the
	 * start added.
	 */
	public int toMatrixID(int rangeID, int indx){
		if (indx < 0 	|| indx >= elementRange.getRangeCount()) {
			throw new ElementRangeBoundsException("Bad indx: " + indx);
		}
		else {
			int matrixID;
			int matrixAxis= elementRange.getRangeAxis(indx);
			if (wrappedSize != null 	&& wrappedSize[matrixAxis] > 0) {
				int sizeAtEnd= dataSize[indx] - wrappedSize[matrixAxis];
				if(rangeID >= sizeAtEnd){
					matrixID = rangeID - sizeAtEnd;
					if(matrixID >= wrappedSize[matrixAxis]){ 
						throw new RangeIDException(RangeIDException.makeMessage(rangeID, wrappedSize[matrixAxis], indx));
					}
					return matrixID;
				}
			}
			
			if(rangeID < 0 || rangeID >= dataSize[indx])
				throw new RangeIDException(RangeIDException.makeMessage(rangeID, dataSize[indx], indx));	
			else {
				return rangeID + getStart(matrixAxis);
			}
		}
	}

	/**
	 * Starts from the range's start array, so axes outside the range, and range entries equal to
	 * -1, keep their start value. Without a range the input is returned as is.
	 */
	public int[] toMatrixID(int[] rangeID){
		if (elementRange==null) return rangeID;
		if (rangeID == null) return null;
		int matrixID[]= getStart();
		int rangeCount=elementRange.getRangeCount();
		for(int indx= 0; indx < rangeCount; indx++){
			int axis=elementRange.getRangeAxis(indx);				
			if(rangeID[indx] != -1){
				matrixID[axis]= toMatrixID(rangeID[indx], indx);
			}
		}
		return matrixID;
	}
	
	public void setElementRange(ElementRange value){
		// Stores a clone. elementRange must be set before setDataSize runs, because that method
		// reads it. wrappedSize is cleared for a range that is not a WrappableRange.
		elementRange= (value == null) ? null : (ElementRange)value.clone();
		if (value != null) {
			setDataSize();
			if(elementRange instanceof WrappableRange)
				wrappedSize= ((WrappableRange)elementRange).getWrappedSize();
			else
				wrappedSize= null;
		}
	}
	
	public ElementRange getElementRange(){
		return (ElementRange)elementRange.clone();
	}
	
	/**
	 * The clone is cast to IDataSelector, so the stored range must implement it or a
	 * ClassCastException follows.
	 */
	public IDataSelector getDataSelector(){
		return (IDataSelector)elementRange.clone();
	}
	
	public int getRangeCount(){
		if (elementRange == null) throw new ElementRangeNotSetException();
		return elementRange.getRangeCount();
	}
	
	/**
	 * Counts the range axes plus the perp axes.
	 */
	public int getDimCount(){
		if (elementRange == null) throw new ElementRangeNotSetException();
		return elementRange.getRangeCount() + elementRange.getPerpCount();
	}
	
	public Iterator perpIterator(){
		if (elementRange == null) throw new ElementRangeNotSetException();
		return elementRange.perpIterator();
	}
	
	public Iterator perpIterator(boolean iterateStart){
		if (elementRange == null) throw new ElementRangeNotSetException();
		return elementRange.perpIterator(iterateStart);
	}
	
	public Iterator perpIterator(int [] loopStart, int [] loopEnd, boolean iterateStart){
		if (elementRange == null) throw new ElementRangeNotSetException();
		return elementRange.perpIterator(loopStart, loopEnd, iterateStart);
	}
	
	public Iterator rangeIterator(){
		if (elementRange == null) throw new ElementRangeNotSetException();
		return elementRange.rangeIterator();
	}
	
	public Iterator rangeIterator(int axisIgnore){
		if (elementRange == null) throw new ElementRangeNotSetException();
		return elementRange.rangeIterator(axisIgnore);
	}
	
	public Iterator rangeIterator(int [] loopStart, int [] loopEnd, int axisIgnore){
		if (elementRange == null) throw new ElementRangeNotSetException();
		return elementRange.rangeIterator(loopStart, loopEnd, axisIgnore);
	}
	
	/**
	 * Range index 0 is treated as the x axis. Without a range these helpers report axis 0 and
	 * start 0 instead of throwing.
	 */
	public int getXRangeAxis(){
		if (elementRange == null) 
			return 0;
		else {
			return elementRange.getRangeAxis(0);
		}
	}

	public int getXStart() {
		if (elementRange == null) 
			return 0;
		else {
			return getStart(elementRange.getRangeAxis(0));
		}
	}

	/**
	 * Reads dataSize directly, so setDataSize must have run, which happens once a non-null range
	 * is set.
	 */
	public int getXSize() {
		return dataSize[0];
	}

	/**
	 * Multiplies the dataSize entries, treating zero entries as 1: sizes {4, 0, 3} give 12, and
	 * all zeros give 1.
	 */
	public int size() {
		int fullSize= 1;
		int dimCount= dataSize.length;
		for (int axis=0; axis < dimCount; axis++) {
			if (dataSize[axis] == 0) continue;
			fullSize*= dataSize[axis];
		}
		return fullSize;
	}
	
	public int getRangeAxis(int indx){
		if (elementRange == null) {
			return 0;
		}
		else 
			return elementRange.getRangeAxis(indx);
	}
	
	public int getStart(int axis){
		if(elementRange != null)
			return elementRange.getStart(axis);
		else
			return 0;
	}

	public int[] getStart(){
		if(elementRange != null)
			return elementRange.getStart();
		else
			return null;
	}
	
	public int getSize(int axis){
		if (elementRange == null) return 0;
		return elementRange.getSize(axis);
	}
	
	public int[] getSize(){
		if(elementRange != null)
			return elementRange.getSize();
		else
			return null;
	}

	public int getNElements(){
		if(elementRange != null)
			return elementRange.getNElements();
		return 0;
	}

	public int getStartByRID(int axis){
		if(elementRange != null)
			return elementRange.getStartByRID(axis);
		else
			return 0;
	}
	public int getSizeByRID(int axis){
		if (elementRange == null) return 0;
		return elementRange.getSizeByRID(axis);
	}	
	
	public int getDebugLevel()
	{
		return debugLevel;
	}
	
	public void setDebugLevel(int value)
	{
		debugLevel= value;
	}
    
}
