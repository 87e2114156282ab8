package gov.nih.dgarrett.jecand.contour;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.Data2DServer;

import java.util.HashMap;

/**
 * Contour level calculation for exponentially separated levels.
 * Each level value is the previous one multiplied by the level separator.
 */
public class CalcExpContourMap extends AbstractCalcContour implements AxisConstants, IContourSource {

	public CalcExpContourMap(ContourParams contourParams, Data2DServer data2DServer) {
		super(contourParams, data2DServer);
		// Only SEPERATOR_EXPONENTIAL is accepted, because the level values below are built by repeated
		// multiplication.
		if (contourParams.getLevelSeperatorMode() != ContourParams.SEPERATOR_EXPONENTIAL) {
				throw new IllegalStateException("CalcExpContourMap:init contourParamsMUST have levelSeperatorMode set to SEPERATOR_EXPONENTIAL");
		}
		initLevelValues();
}
	
	//Keep track of the levels of the data to be contoured
	public void initLevelValues() {
		float levelSep = (float)contourParams.getLevelSeperator();
		posMinValue = (float)contourParams.getMinThreshold();
		negMinValue = (float)(-1.0*posMinValue);

		// The logs are taken before the else branches reset posMinValue, so they always use the
		// threshold. The threshold must be positive and the separator must differ from 1 for the
		// level formula to stay finite.
		logMinValue = (float)Math.log(posMinValue); 
		logLevelSeperator = (float)Math.log(levelSep);
	
	    int posMaxLevel = contourParams.getMaxPositiveLevel();
		int negMaxLevel = contourParams.getMaxNegativeLevel();
	
		// initialize the positive level values
		if (posMaxLevel > 0 ) {
		    // Arrays are reused when the length matches, but every map is replaced, so
		    // re-initialising discards all stored map entries.
		    if (null == posLevelValues ||  posMaxLevel != posLevelValues.length) {
		    	posLevelValues = new float[posMaxLevel];
		    }
		    if (null == posLevelMap ||  posMaxLevel != posLevelMap.length) {
		    	posLevelMap = new HashMap[posMaxLevel];
		    }
			posLevelValues[0] = posMinValue; // start of first level
			posLevelMap[0] = new HashMap(16);
		    for (int i = 1; i < posMaxLevel; i++) {
		    	// Example: threshold 100, separator 2 and four levels give 100, 200, 400, 800, so
		    	// posMaxValue is 800.
		    	posLevelValues[i] = posLevelValues[i-1] * levelSep;
		    	posLevelMap[i] = new HashMap(16);
		    }
		    posMaxValue = posLevelValues[posMaxLevel -1];
		} else {
		    // With no positive levels, only data of at least Float.MAX_VALUE is treated as
		    // positive.
		    posMinValue = Float.MAX_VALUE;
		    posMaxValue = 0F;
		    posLevelMap = (HashMap[])null;
	    }

		// initialize the negative level values
		if (negMaxLevel > 0) {
			if (null == negLevelValues ||   negMaxLevel != negLevelValues.length) {
				negLevelValues = new float[negMaxLevel];
			}
			if (null == negLevelMap ||  negMaxLevel != negLevelMap.length) {
				negLevelMap = new HashMap[negMaxLevel];
			}
			negLevelMap[0] = new HashMap(16);
			negLevelValues[0] = negMinValue; // start of first level
		    for (int i = 1; i < negMaxLevel; i++) {
		    	negLevelValues[i] = negLevelValues[i-1] * levelSep;
		    	negLevelMap[i] = new HashMap(16);
		    }
		    negMaxValue = negLevelValues[negMaxLevel -1];
		} else {
		    negMinValue = -Float.MAX_VALUE;
		    negMaxValue = 0F;
		    negLevelMap = (HashMap[])null;
	    }
	}
 
	// Level is 1 + the number of separator factors above the minimum threshold; negative data gets negative levels.
	protected void calcDataLevel(int[] levels, float[] data) {
		int x;
			for (x = 0; x<data.length; x++) {
				// levels must be at least as long as data. Example with threshold 100 and
				// separator 2: 100 gives level 1, 350 gives 1+(int)1.81 = 2, -250 gives -2, and 50
				// gives 0. Results are not capped at the maximum level.
				if (data[x] >= posMinValue) {
					levels[x] = 1 + (int)((Math.log(data[x]) - logMinValue)/logLevelSeperator);
				} else if (data[x] <= negMinValue) {
					levels[x] = -1 * (1 + (int)((Math.log(-1.0*data[x]) - logMinValue)/logLevelSeperator));
				} else {
					levels[x] = 0;
				}
			}
	}

};
