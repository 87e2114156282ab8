package gov.nih.dgarrett.jecand.contour;

import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.util.LinkedList;

/**
 * This class is a collection of Contour1D objects,
 * organized by positive and negative, then by level.
 */
public class ContourDynamicList extends AbstractContourList implements IContourCollection, IDataElements, AxisConstants {

    public ContourDynamicList() {
    	this((ContourPlaneSelect)null);
	}
    
    public ContourDynamicList(ContourPlaneSelect contourSel) {
		// without a selector no level lists are allocated
		if (contourSel == null) return;
		// The selector is copied, so later changes to the caller's selector do not alter this
		// list's filtering or level bounds.
		contourSelect = (ContourPlaneSelect)contourSel.clone();
		// One extra slot makes the maximum level itself a valid index: a maximum of 10 gives
		// indices 0 to 10.
		int maxPosLevel = 1+contourSelect.getMaxPositiveLevel();
		positiveLevels = new LinkedList[maxPosLevel];
		int maxNegLevel = 1+contourSelect.getMaxNegativeLevel();
		negativeLevels = new LinkedList[maxNegLevel];
	}
    
	//---------------------- Collection implementation ----------------------

	public String toString() {
		return "ContourDynamicList:  PositiveSize = " + positiveSize + ";  NegativeSize = " + negativeSize ;
	}
	
	
	//---------------------- Collection add ----------------------

	/**
	 * Add a Contour to this collection. 
	 * Contours are organize by positive and negative, then by level.
	 * Returns true if the specified element is successfully added to this list.
	 */
	public boolean add(Contour1D aContour) {
		if (aContour == null) return false;
		// Contours that the selector rejects are dropped and false is returned.
		if ((null != contourSelect) && !contourSelect.checkData(aContour)) return false;
		int level = aContour.getLevel();
		int dataLength = aContour.getContour1DLength();
		if (aContour.getIsPositive() && (positiveLevels != null) && (level >= 0) && ( level < positiveLevels.length)) {
			if (positiveLevels[level] == null) {
				positiveLevels[level] = new LinkedList();
			} 
			// Only a contour that is stored can raise longestLength.
			if (dataLength > longestLength) longestLength = dataLength;
			// LinkedList.add always returns true, so counting first keeps positiveSize equal to
			// the number of stored contours.
			positiveSize++;
			return positiveLevels[level].add(aContour);
		} else if ((aContour.getIsPositive() == false) && (negativeLevels != null) && (level >= 0) && (level < negativeLevels.length)) {
			if (negativeLevels[level] == null) {
				negativeLevels[level] = new LinkedList();
			} 
			if (dataLength > longestLength) longestLength = dataLength;
			negativeSize++;
			return negativeLevels[level].add(aContour);
		} else {
			// Negative levels, or levels beyond the array, are dropped without an error.
			return false;
		} 
	}
	
}
