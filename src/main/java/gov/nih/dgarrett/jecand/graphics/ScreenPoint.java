package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.matrix.GradientOptimizedFloat;
import gov.nih.dgarrett.jecand.matrix.IMatrixElements;
import gov.nih.dgarrett.jecand.matrix.MatrixServer;
import gov.nih.dgarrett.jecand.matrix.OptimizedPoint;
import gov.nih.dgarrett.jecand.primitive.ToFloat;
import gov.nih.dgarrett.jecand.primitive.ToInt;
import gov.nih.dgarrett.jecand.reference.DisplayReference;
import gov.nih.dgarrett.jecand.reference.RefParams;

/**  Define a Point on the screen.
 *  Calulate Matrix coordinates of Screen Point, and Screen Point for Matrix coordinates.
 */
public class ScreenPoint
implements AxisConstants
{
	private ImageView imageView = null;
	private MatrixServer matrixServer = null;
	private ElementRange elementRange = null;
	/**
	 * Default search strategy; setLocateExtrema can replace it.
	 */
	private OptimizedPoint locateExtrema = new GradientOptimizedFloat();
	private int[] display = null;
	private int[] matrix = null;
	/**
	 * Start values whose absolute value is below this stop the search. The constructor always
	 * overwrites this default.
	 */
	private float minThreshold = 100000;
	// --------------------------------
	/** Find Local Extrema from Start Point.
	 */
	public static final long FIND_LOCAL_EXTREMA_MASK = 1;
	/** Keap same sign as Start Point for the Local Extrema.
	 */
	public static final long KEAP_SIGN_MASK = 2;
	// --------------------------------
	public ScreenPoint(float thresh, ImageView imageView, ElementRange elementRange, MatrixServer matrixServer){
		this.minThreshold = thresh;
		this.imageView = imageView;
		// Later setStart and setSize calls go to this clone, not to the range the caller passed
		// in.
		this.elementRange = (ElementRange) elementRange.clone();
		this.matrixServer = matrixServer;
		// Must run after imageView, elementRange and matrixServer are assigned. It reads imageView
		// and elementRange, and reads matrixServer when there are more than two range axes.
		setServerFlags();
		
		// Fixes the matrix length. setByMatrix rejects start points of any other length.
		int dimCount = elementRange.getRangeCount() + elementRange.getPerpCount();
		matrix = new int[dimCount];
	}

	/**
	 * Throws IllegalStateException when the setup can't support a search. Two range axes must both
	 * be on the display. More than two must equal the reference dimension count. Zero or one range
	 * axis is not checked.
	 */
	private void setServerFlags(){
		if (null == elementRange || null == imageView)
			throw new IllegalStateException("ScreenPoint: elementRange and imageView MUST not be null");
		
		int rangeCount = elementRange.getRangeCount();
		if (rangeCount == 2){
			boolean isOK = true;
			for (int i = 0; i < 2 && isOK ; i ++){
				int axis = elementRange.getRangeAxis(i);
				isOK = imageView.isOnDisplay(axis);
			}
			if (!isOK) throw new IllegalStateException("ScreenPoint: for 2D Local Extrema elementRange and imageView MUST match");
		}
		if (rangeCount > 2){
			RefParams refParams = matrixServer.getRefParams();
			if (rangeCount != refParams.getDimCount())
				throw new IllegalStateException("ScreenPoint: for volume Local Extrema rangeCount and dimCount MUST be same");				
		}
	}
	
	
  /** Matrix coordinates to start search at.
   * 
   *  Set this Object.  Returns false if the start value is below the threshold.
   * 
   * @param startPoint
   */
  private boolean findLocalExtrema(int[] startPoint, long flags){
  	// --------------------------------
    boolean isFindLocalExtrema = (flags & FIND_LOCAL_EXTREMA_MASK ) != 0;
    boolean isKeapSign         = (flags & KEAP_SIGN_MASK ) != 0;
  	// --------------------------------
  	if (isFindLocalExtrema){
      // Runs only with FIND_LOCAL_EXTREMA_MASK set. Without it the start point is copied as is and
      // the threshold is never tested.
      locateExtrema.setKeapSign(isKeapSign);
  		IMatrixElements volume = matrixServer.getData(elementRange);
      int[] rangeID = volume.toRangeID(startPoint);
      float value = volume.floatValueByRID(rangeID);
      // Uses the absolute value, so a strong negative start also passes. On false, matrix and
      // display stay as they were, but callers have already moved elementRange.
      if (Math.abs(value) < this.minThreshold) return false;
      float[] optimalPos = locateExtrema.optimizePosition(ToFloat.cloneArray(startPoint), volume);
      // The optimizer works in float. Its result is turned back into integer indices, and only
      // matrix.length entries are kept.
      int[] temp = ToInt.cloneArray(optimalPos);
      System.arraycopy(temp, 0, matrix, 0, matrix.length);
  	}
  	// --------------------------------
  	else {
  	  System.arraycopy(startPoint, 0, matrix, 0, matrix.length);
  	}
  	// --------------------------------
  	if (null == display)
  		display = new int[2];
    updateDisplayPixels();
    return true;
   }
   
  /** Use the matrix array to calculate the new display pixels.
   */
  public void updateDisplayPixels(){
    // Before the first successful set there are no pixels to update.
    if (null == display){
      return;
    }
    DisplayReference[] dispRef = imageView.getDisplayReference();
    for (int i = 0; i < 2; i++){
    	// Each display reference names the matrix axis it shows, so only two matrix entries affect
    	// the pixels.
    	int axis = dispRef[i].getAxisFrom();
      display[i] = (int)Math.round(dispRef[i].valueData2Pixel(matrix[axis]));
    }
  }

	/**
	 * Swaps only the pixel pair. matrix is untouched, so the next updateDisplayPixels undoes the
	 * swap.
	 */
	public void swapAxis(){
		if (null == display)
			return;
		int temp = display[0];
		display[0] = display[1];
		display[1] = temp;
	}

	public void set2DPlaneStart(int value, int axis){
		matrix[axis] = value;
		int size = elementRange.getSize(axis);
		if (size == 1){
			elementRange.setStart(value, axis);
		}
		else {
			// Centers the range on value. For example, size 5 and value 10 give start 8.
			elementRange.setStart(value - (size/2), axis);
		}
	}
  
  public String toString(){
    StringBuffer sBuff = new StringBuffer();
    sBuff.append("ScreenPoint: ");
    if (null != display){
      sBuff.append("display= [" + display[0] + "," + display[1] + "]; ");
    }
    if (null != matrix){
    	sBuff.append("matrix= [");
    	for (int axis = 0; axis < matrix.length; axis ++){
    		sBuff.append(matrix[axis]);
    		if (axis+1 < matrix.length)
    			sBuff.append(",");
    	}
      sBuff.append("]; ");
    }

    if (null != elementRange){
      sBuff.append("\n     " + elementRange);
    }
    else {
      sBuff.append("\n     null elementRange");
    }

    return sBuff.toString();
  }
  
	
/************************************************* Begin setBlah getBlah **************************/

	public void setImageView(ImageView value){
		this.imageView = value;
	}

	public ImageView getImageView(){
		return imageView;
	}

	public void setMatrixServer(MatrixServer value){
		this.matrixServer = value;
	}

	public MatrixServer getMatrixServer(){
		return matrixServer;
	}

	public void setElementRange(ElementRange value){
		this.elementRange = value;
	}

	public ElementRange getElementRange(){
		return elementRange;
	}

	public void setLocateExtrema(OptimizedPoint value){
		this.locateExtrema = value;
	}

	public OptimizedPoint getLocateExtrema(){
		return locateExtrema;
	}

	public void setSize(int value, int axis){
		if (null != elementRange)
		  elementRange.setSize(value, axis);
	}

/************************************************* End setBlah getBlah **************************/
	public boolean isSet(){
		return display != null;
	}
	
	public void clear(){
		display = null;
	}
	
	
  /** 2 Array of Screen pixel to start search at.
   * 
   *  Set this Object.
   * 
   * @param startPoint
   * @return 
   */
	public boolean setByDisplay(int[] startPoint){
		return setByDisplay(startPoint, FIND_LOCAL_EXTREMA_MASK | KEAP_SIGN_MASK);
	}
	
	/** 2 Array of Screen pixel to start search at.
	 * 
	 *  Set this Object.
	 * 
	 * @param startPoint
	 * @param flags [in] FIND_LOCAL_EXTREMA_MASK | KEAP_SIGN_MASK
	 * @return 
	 */
	public boolean setByDisplay(int[] startPoint, long flags){
		int rangeCount = elementRange.getRangeCount();
		int dimCount = rangeCount + elementRange.getPerpCount();
		int[] matrixStart = new int[dimCount];

		DisplayReference[] dispRef = imageView.getDisplayReference();
		
		RefParams refParams = matrixServer.getRefParams();
		for (int dispAxis = 0; dispAxis < 2; dispAxis++){
			int axis = imageView.getMatrixAxis(dispAxis);
			
			// Maps each display pixel to a matrix index, then centers the range there. For
			// example, index 40 with size 9 gives start 36.
			matrixStart[axis] = (int)Math.round( dispRef[dispAxis].valuePixel2Data(startPoint[dispAxis]));
			// --------------------------------
			// Adjust Range
			int rangeSize = elementRange.getSize(axis);
			int temp = matrixStart[axis] - (rangeSize/2);
			int mtxSize = refParams.getSize(axis);

			elementRange.setStart(temp, axis);
			// The range start is already changed when this returns false for a range that leaves
			// the matrix.
			if (temp < 0 || ((temp + rangeSize) > mtxSize)) return false;
			// --------------------------------
		}
		// Axes off the display keep the middle of their current range. For example, start 3 and
		// size 4 give 5.
		for (int axis = 0; axis < dimCount; axis++){
			if (! imageView.isOnDisplay(axis)) {
				int rangeSize = elementRange.getSize(axis);
				if (rangeSize > 1)
				  matrixStart[axis] = elementRange.getStart(axis) + (rangeSize/2);
				else
				  matrixStart[axis] = elementRange.getStart(axis) ;
			}
		}
		return findLocalExtrema(matrixStart, flags);
	}

	/** return copy of the display pixel location
	 *
	 * @return
	 */
	public int[] getDisplay(){
		if (null == display) return null;
		// Returns a copy; the caller cannot change the stored pixels through it.
		return display.clone();
	}
	
	/** Set by setting the matrix location.
	 * 
	 * If startPoint length does not match the dimension count, the exception will be thrown.
	 * 
	 * @param startPoint
	 * @return
	 */
	public boolean setByMatrix(int[] startPoint){
		return setByMatrix(startPoint, FIND_LOCAL_EXTREMA_MASK | KEAP_SIGN_MASK);
	}
	
	/** Set by setting the matrix location.
	 * 
	 * If startPoint length does not match the dimension count, the exception will be thrown.
	 * 
	 * @param startPoint
	 * @param flags [in] FIND_LOCAL_EXTREMA_MASK | KEAP_SIGN_MASK
	 * @return
	 */
	public boolean setByMatrix(int[] startPoint, long flags){
		int rangeCount = elementRange.getRangeCount();
		int dimCount = rangeCount + elementRange.getPerpCount();
		if (startPoint.length != dimCount)
			throw new IllegalArgumentException("ScreenPoint.setByMatrix: startPoint.length and dimCount MUST be same.");
		for (int axis = 0; axis < dimCount; axis ++){
			if (imageView.isOnDisplay(axis)){
				int temp = startPoint[axis] - (elementRange.getSize(axis))/2;
				elementRange.setStart(temp, axis);
			}
			else {
				int size = elementRange.getSize(axis);
				if (size > 1){
				  // Writes into the caller's startPoint array for axes that are not on the
				  // display.
				  startPoint[axis] = elementRange.getStart(axis) + (size/2);
				}
				else {
					startPoint[axis] = elementRange.getStart(axis);
				}
			}
		}
		return findLocalExtrema(startPoint, flags);
	}

  /** return copy of the matrix location
   *
   * @return
   */
	public int[] getMatrix(){
		if (null == matrix) return null;
		return matrix.clone();
	}

}
