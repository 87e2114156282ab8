/*
 * Refines a point toward a peak of absolute value by fitting a parabola through three neighbouring
 * samples along each range axis. optimizePosition rounds the point's range-axis coordinates and
 * converts them to range IDs. It then asks getInterpolationDelta for a sub-element offset per
 * range index and writes matrix ID plus offset into a clone of the point. The other overloads go
 * through float arrays and convert back. The keapSign setting is ignored and always reads true.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.primitive.ToByte;
import gov.nih.dgarrett.jecand.primitive.ToDouble;
import gov.nih.dgarrett.jecand.primitive.ToFloat;
import gov.nih.dgarrett.jecand.primitive.ToInt;
import gov.nih.dgarrett.jecand.primitive.ToLong;
import gov.nih.dgarrett.jecand.primitive.ToShort;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

public class ParabolaFittedFloat implements OptimizedPoint, WithDebugLevel, AxisConstants{
	protected int 	debugLevel= 0;
	
	public String toString(){
		return "ParabolaFittedFloat: keapSign= true";
	}
	
	public void setKeapSign(boolean value)
	{
		
	}
	
	public boolean isKeapSign()
	{
		return true;
	}
	
	/**
	 * An axis is fitted only when both of its neighbours lie inside the data, so positions 0 and
	 * size - 1 get no offset.
	 */
	protected boolean isOptimizable(IMatrixElements volume, int[] pnt, int rid)
	{
		return pnt[rid] > 0 && pnt[rid] < (volume.getSizeByRID(rid) - 1);
	}	
	
    /**
     * Ties count as extrema, so a flat run still reaches the denominator check in
     * getInterpolationDelta.
     */
    protected boolean isLocalExtremaAbs(float prevValue, float cur, float nextValue){
    	return cur >= prevValue && cur >= nextValue;
    }
	
	protected float[] getInterpolationDelta(IMatrixElements volume, int[] pnt, 
													int rangeCount) {
		float[] delta= new float[rangeCount];
		float cur= Math.abs(volume.floatValueByRID(pnt));

		// Trace output appears only at debug level 30 or above.
		if(debugLevel >= 30) System.out.println("ParabolaFittedFloat.getInterpolationDelta:");
		float prev, nxt;
		for (int axis= 0; axis < rangeCount; axis++) {
			delta[axis]= (float)0.0;
			if(isOptimizable(volume, pnt, axis)){
				// Steps pnt to each neighbour in place and back again, so the caller's range ID
				// array is unchanged on return.
				pnt[axis]--;
				prev= Math.abs(volume.floatValueByRID(pnt));
				pnt[axis]+= 2;
				nxt= Math.abs(volume.floatValueByRID(pnt));
				pnt[axis]--;
				if(debugLevel >= 30) System.out.println("   Axis= " + axis +"  prev= " + prev + "  cur= " +cur + "  next= "+ nxt);
				if (isLocalExtremaAbs(prev, cur, nxt) && (prev + nxt - 2.0*cur) != 0.0) {
					// Parabola vertex offset, within [-0.5, 0.5]. Example: prev 1, cur 3, next 2
					// gives 0.1667. Three equal values have no vertex, so the delta stays 0.
					delta[axis]= (float)((prev - nxt)/ (2.0*(prev + nxt -2.0*cur)));
				}
			}
		}
		return delta;
	}

	public float[] optimizePosition(float[] pnt, IMatrixElements volume){
		if (pnt != null && volume != null){
			int matrixID;
			int rangeID[];
			float localExtrema[];
			float delta[];
			int axis = 0;
			volume.getDimCount();
			int rangeCount= volume.getRangeCount();
			rangeID= new int[rangeCount];

			
			for(int rid= 0; rid < rangeCount; rid++){
				axis= volume.getRangeAxis(rid);
				// Rounding picks the nearest element, so 3.6 lands on 4. toRangeID throws
				// RangeIDException if that element lies outside the data.
				matrixID= Math.round(pnt[axis]);
				rangeID[rid]= volume.toRangeID(matrixID,rid);
			}
			
			// Axes outside the range keep the input values carried by this clone.
			localExtrema= pnt.clone();
			delta=  getInterpolationDelta(volume, rangeID, rangeCount);
			for(int rid= 0; rid < rangeCount; rid++){
				axis= volume.getRangeAxis(rid);
				localExtrema[axis]= volume.toMatrixID(rangeID[rid], rid) 
									+ delta[rid];
			}
		
			return localExtrema;
		}
		else
			return pnt;
	}
	
	/**
	 * Converts through a float array and back with the ToX helpers, so the result carries float
	 * precision.
	 */
	public double[] optimizePosition(double[] pnt, IMatrixElements volume){
		if (pnt != null && volume != null) 
			return ToDouble.cloneArray(optimizePosition(ToFloat.cloneArray(pnt), volume));
		else
			return pnt;	
	}
	
	/**
	 * This byte overload has no counterpart in OptimizedPoint.
	 */
	public byte[] optimizePosition(byte[] pnt, IMatrixElements volume){
		if (pnt != null && volume != null) 
			return ToByte.cloneArray(optimizePosition(ToFloat.cloneArray(pnt), volume));
		else
			return pnt;	
	}
	
	public short[] optimizePosition(short[] pnt, IMatrixElements volume){
		if (pnt != null && volume != null) 
			return ToShort.cloneArray(optimizePosition(ToFloat.cloneArray(pnt), volume));
		else
			return pnt;
	}	
	
	public int[] optimizePosition(int[] pnt, IMatrixElements volume){		
		if (pnt != null && volume != null) 
			return ToInt.cloneArray(optimizePosition(ToFloat.cloneArray(pnt), volume));
		else
			return pnt;
	}
	
	public long[] optimizePosition(long[] pnt, IMatrixElements volume){
		if (pnt != null && volume != null) 
			return ToLong.cloneArray(optimizePosition(ToFloat.cloneArray(pnt), volume));
		else
			return pnt;
	}	
			
	public int getDebugLevel() {
		return debugLevel;
	}
	
	public void setDebugLevel(int value) {
		this.debugLevel= value;
	}
}
