/*
 * Restricts peak picks to those lying in one two-dimensional plane of a multi-dimensional matrix,
 * by turning a copied ElementRange with exactly two range axes into the position filter inherited
 * from PeakPickSelect. On the range axes, the filter spans the slice extent widened by half a
 * point at each end. On each perpendicular axis, it spans the slice start plus that axis's min and
 * max offsets, which default to minus and plus halfWidth. Every setter that changes the slice, the
 * offsets or halfWidth rebuilds the filter through setSliceFilter. The perpendicular iterator also
 * rebuilds it after every step, so the filter follows the plane as it moves.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.matrix.ElementRangeNotSetException;
import gov.nih.dgarrett.jecand.matrix.SliceSelector;
import gov.nih.dgarrett.jecand.primitive.DoubleData1D;

import java.util.Iterator;

public class SlicePeakSelect extends PeakPickSelect implements SliceSelector,AxisConstants,Cloneable{
  //===================================================
  //====================FIELDS
  ElementRange sliceSelect = null;
  /**
   * Only the magnitude is used; the default 0.5 gives a window one data point wide around each
   * perpendicular start.
   */
  protected double halfWidth = 0.5;
  /**
   * Indexed by perpendicular index (0 to perpCount-1), not by matrix axis number; the same holds
   * for maxPositionOffset.
   */
  protected double[] minPositionOffset = null;
  protected double[] maxPositionOffset = null;
  //===================================================
  //==================CONSTRUCTORS
  public SlicePeakSelect(){this((ElementRange)null);}
  /**
   * A null range leaves the selector unset, because setSliceSelect returns early on null.
   */
  public SlicePeakSelect(ElementRange newSliceSelect){
    setSliceSelect(newSliceSelect);
  }
  //===================================================
  //====================METHODS
  public Object clone(){
    // The range and both offset arrays are copied so the clone and the original do not share
    // mutable slice state.
    SlicePeakSelect newSelect = (SlicePeakSelect)super.clone();
    if(sliceSelect != null)newSelect.sliceSelect = (ElementRange)sliceSelect.clone();
    if(minPositionOffset != null)newSelect.minPositionOffset = minPositionOffset.clone();
    if(maxPositionOffset != null)newSelect.maxPositionOffset = maxPositionOffset.clone();
    return newSelect;
  }
  public int hashCode(){
    final int MULT = 31;
    int i;
    int h = super.hashCode();
    if(sliceSelect != null)h = MULT*h+sliceSelect.hashCode();
    if(minPositionOffset != null)
      for(i=0;i<minPositionOffset.length;i++)h += MULT*h+new Double(minPositionOffset[i]).hashCode();
    if(maxPositionOffset != null)
      for(i=0;i<maxPositionOffset.length;i++)h += MULT*h+new Double(maxPositionOffset[i]).hashCode();
    return h;
  }
  public void clear(){
    // halfWidth is not reset, so a later setSliceSelect rebuilds the offsets from the current
    // half-width.
    super.clear();
    sliceSelect = null;
    minPositionOffset = null;
    maxPositionOffset = null;
  }
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~
  public ElementRange getSliceSelect(){
    // Returns a copy so callers cannot move the slice without going through the setters that
    // rebuild the filter.
    if(sliceSelect != null)return (ElementRange)sliceSelect.clone();
    return null;
  }
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~
  protected void updateHalfWidth(){
    // Arrays are reallocated only when too short; longer arrays are kept and their extra entries
    // are left untouched.
    if(null == sliceSelect)return;
    int i;
    int perpCount = sliceSelect.getPerpCount();
    if(minPositionOffset == null || minPositionOffset.length < perpCount)
      minPositionOffset = new double[perpCount];
    if(maxPositionOffset == null || maxPositionOffset.length < perpCount)
      maxPositionOffset = new double[perpCount];
    for(i=0;i<perpCount;i++){
      // Overwrites any offsets set individually, e.g. halfWidth -0.5 still gives -0.5 and +0.5.
      minPositionOffset[i] = -1*Math.abs(halfWidth);
      maxPositionOffset[i] = Math.abs(halfWidth);
    }
  }
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~
  public void setSliceSelect(ElementRange value){
    // Null is ignored and the current slice stays in place.
    if(value == null) return;
    if(value.getRangeCount() != 2)
      throw new IllegalArgumentException("SlicePeakSelect.setSliceSelect: rangeCount be exactly 2");
    // clear must run first because it nulls the offsets, which updateHalfWidth then rebuilds sized
    // to the new slice's perpendicular count.
    clear();
    sliceSelect = (ElementRange)value.clone();
    sliceSelect.getPerpCount();
    updateHalfWidth();
    setFullSize(sliceSelect.getFullSize());
    setSliceFilter();
  }
  private void setSliceFilter(){
    // Does nothing until the slice and both offset arrays exist.
    if(sliceSelect == null || minPositionOffset == null || maxPositionOffset == null) return;
    filterEnabled = true;
    isPositionFilter = true;
    boolean resetRangeAxis = false;
    int i;
    int axis;
    // The range and perpendicular axes together cover every dimension, so the bound vectors are
    // reallocated only when that total changes.
    int dimCount = sliceSelect.getRangeCount()+sliceSelect.getPerpCount();
    if(positionMin == null || positionMin.getDataSize() != dimCount){
      positionMin = new DoubleData1D(dimCount);
      resetRangeAxis = true;
    }
    if(positionMax == null || positionMax.getDataSize() != dimCount){
      positionMax = new DoubleData1D(dimCount);
      resetRangeAxis = true;
    }
    double minPos=0, maxPos=0;
    //==== While the slice definition is inclusive. The filter is exclusive.
    //==== The filter ranges should be extended by one-half a data point wider 
    //==== than the slice in the range dimensions to insure the the 
    //==== selection is inclusive.
    if(debugLevel>=40)System.out.println("SlicePeakSelect.setSliceFilter: resetRangeAxis "+resetRangeAxis);
    // Example: a range axis with start 10 and size 5 gives min 9.5 and max 15.5.
    for(i=0;i<sliceSelect.getRangeCount();i++){
      axis = sliceSelect.getRangeAxis(i);
      minPos = sliceSelect.getStart(axis) - 0.5;
      positionMin.setDataValue(minPos,axis);
      maxPos = 0.5+ (sliceSelect.getStart(axis) + sliceSelect.getSize(axis));
      positionMax.setDataValue(maxPos,axis);
      if(debugLevel >= 50){
        System.out.println("   rangeAxis:   "+axis);
        System.out.println("   sliceStart:  "+sliceSelect.getStart(axis));
        System.out.println("   sliceSize:   "+sliceSelect.getSize(axis));
        System.out.println("   positionMin: "+minPos);
        System.out.println("   positionMax: "+maxPos);
      }
    }
    // Example: a perpendicular start of 7 with offsets -0.5 and +0.5 gives min 6.5 and max 7.5.
    for(i=0;i<sliceSelect.getPerpCount();i++){
      axis = sliceSelect.getPerpAxis(i);
      minPos = sliceSelect.getStart(axis) + minPositionOffset[i];
      maxPos = sliceSelect.getStart(axis)  + maxPositionOffset[i];
      positionMin.setDataValue(minPos,axis);
      positionMax.setDataValue(maxPos,axis);
      if(debugLevel >= 50){
        System.out.println("   perpAxis:    "+axis);
        System.out.println("   sliceStart:  "+sliceSelect.getStart(axis));
        System.out.println("   sliceSize:   "+sliceSelect.getSize(axis));
        System.out.println("   positionMin: "+minPos);
        System.out.println("   positionMax: "+maxPos);
      }
    }
    updateWrappedSize();
    // Fired after the bounds are written, so listeners see the finished filter.
    firePropertyChange("SetSliceFilter",null,null);
  }
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~
  public boolean isAxisOnPlane(int axis){
    // True only for the two in-plane range axes.
    if(sliceSelect != null)return sliceSelect.isRangeAxis(axis);
    else                   return false;
 }
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~
  public void setRangeAxis(int[] value){
    if(sliceSelect != null){
      sliceSelect.setRangeAxis(value);
      setSliceFilter();
    }
  }
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~
  public int getRangeAxis(int indx){
    // -99 is the sentinel when no slice is set; getPerpAxis and getStart(int) use it too.
    if(sliceSelect != null)return sliceSelect.getRangeAxis(indx);
    else                   return -99;
  }
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~
  public int getPerpAxis(int indx){
    if(sliceSelect != null)return sliceSelect.getPerpAxis(indx);
    else                   return -99;
  }
  //==================================================
  public int[] getStart(){
    if(sliceSelect != null)return sliceSelect.getStart();
    else                   return null;
  }
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~
  public int getStart(int axis){
    if(sliceSelect != null)return sliceSelect.getStart(axis);
    else                   return -99;
  }
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~
  public void setStart(int value,int axis){
    if(sliceSelect != null){
      sliceSelect.setStart(value,axis);
      // The filter is rebuilt only when the changed axis is perpendicular to the plane.
      if(sliceSelect.isRangeAxis(axis) == false) setSliceFilter();
    }
  }
  //==================================================
  public void setHalfWidth(double value){
    halfWidth = value;
    // Resets every per-axis offset to plus or minus this value before rebuilding the filter.
    updateHalfWidth();
    setSliceFilter();
  }
  public double getHalfWidth(){
    return halfWidth;
  }
  //==================================================
  public double[] getMinPositionOffset() {
    if(minPositionOffset == null){
      return null;
    }
    return minPositionOffset.clone();
  }
  /**
   * Throws when no slice has been set, since the arrays are only created by updateHalfWidth.
   */
  public double getMinPositionOffset(int perpID){
    if(minPositionOffset == null){
      throw new NullPointerException("minPositionOffset == null");
    }
    return minPositionOffset[perpID];
  }
  public void setMinPositionOffset(double[] value) {
    if(value == null) return;
    // Copied so later changes to the caller's array do not alter the filter unnoticed.
    minPositionOffset = value.clone();
    setSliceFilter();
  }
  public void setMinPositionOffset(double value,int perpID){
    // Throws NullPointerException if no slice has been set, because the array is still null.
    minPositionOffset[perpID] = value;
    setSliceFilter();
  }
  //==================================================
  public double[] getMaxPositionOffset() {
    if(maxPositionOffset == null){
      return null;
    }
    return maxPositionOffset.clone();
  }
  public double getMaxPositionOffset(int perpID){
    if(maxPositionOffset == null){
      throw new NullPointerException("maxPositionOffset == null");
    }
    return maxPositionOffset[perpID];
  }
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~
  public void setMaxPositionOffset(double[] value){
    if(value == null) return;
    maxPositionOffset = value.clone();
    setSliceFilter();
  }
  //~~~~~~~~~~~~~~~~~~~~~~~~~~~
  public void setMaxPositionOffset(double value,int perpID){
    maxPositionOffset[perpID] = value;
    setSliceFilter();
  }
  //==================================================
  public Iterator perpIterator(){return perpIterator((int[])null,(int[])null,true);}
  public Iterator perpIterator(boolean newIterateStart){return perpIterator((int[])null,(int[])null,newIterateStart);}
  /**
   * Null loop bounds are passed through unchanged to the slice's own perpendicular iterator.
   */
  public Iterator perpIterator(int[] loopStart,int[] loopEnd, boolean newIterateStart){
    return new PerpIter(loopStart,loopEnd,newIterateStart);
  }
  /**
   * Wraps the slice's perpendicular iterator, which works on the shared sliceSelect field.
   */
  private class PerpIter implements Iterator{
    private Iterator iter = null;
    // Constructor ---------------------------
    private PerpIter(int[] loopStart,int[] loopEnd,boolean newIterateStart){
      // Fails at creation rather than on the first step when no slice is set.
      if(sliceSelect == null)throw new ElementRangeNotSetException();
      iter = sliceSelect.perpIterator(loopStart,loopEnd,newIterateStart);
    }
    // Iterator extending methods ------------
    public boolean hasNext(){return iter.hasNext();}
    public Object  next(){
      Object obj = iter.next();
      // Rebuilds the filter from the slice after each step, so it reflects any start the step
      // changed.
      setSliceFilter();
      return obj;
    }
    public void remove(){throw new UnsupportedOperationException();}
  }
  //===================================================
}
