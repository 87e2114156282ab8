package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;

import java.lang.reflect.Array;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Element range over a multi-dimensional (any number of axes) matrix
 * with range checking.
 **/

public class ElementRange implements IDataSelector, AxisConstants, Cloneable{
  /**
   * Bumped by every setter. The iterators compare it between calls to detect changes made while
   * iterating.
   */
  protected long modCount = 0;
  protected int[] rangeAxis;
  protected int[] perpAxis;
  protected int[] start;
  /**
   * Held start and size values, indexed by range ID. They are kept only until rangeAxis and
   * fullSize are both set.
   */
  protected int[] startByRID     = null;
  protected int[] size;
  protected int[] sizeByRID      = null;
  protected int[] fullSize       = null;
  protected int   dimCount       = 0;
  protected int   nElements;

  public ElementRange(){
    this((int[])null, (int[])null, (int[])null, (int[])null);
  }

  public ElementRange(int[] axisRangeList, int[] matrixSize ){
    this(axisRangeList, (int[])null, (int[])null, matrixSize );
  }

  public ElementRange(int[] axisRangeList, int[] startRangeList, int[] matrixSize){
    this(axisRangeList, startRangeList, (int[])null, matrixSize);
  }

  /**
   * The order matters. setSize runs before setStart because setStart clamps against the current
   * size. While rangeAxis or fullSize is missing, both arrays are held and later applied by
   * initStartSize in the same order.
   */
  public ElementRange(int[] axisRangeList, int[] startRangeList, int[] sizeRangeList, int[] matrixSize){
    setRangeAxis(axisRangeList);
    setFullSize(matrixSize);
    setSize(sizeRangeList);
    setStart(startRangeList);
  }

  /**
   * Instances that are defined contain a rangeAxis[] and fullSize[] arrays.
   * @return boolean
   */
  public boolean objectDefined(){
    return rangeAxis != null && fullSize != null &&
           rangeAxis.length > 0 && fullSize.length > 0;
  }

  /**
   * IDataSelector interface method
   * @return true if dataTap produces IMatrixElements.
   */
  public boolean compatibleDataTap(IDataTap dataTap){
    // Only the first element of the tap is examined. A null or empty tap counts as compatible.
    boolean isOK = true;
    if(null != dataTap){
      IDataElement dataElement = null;
      for (Iterator<IDataElement> iter = dataTap.iterator(); iter.hasNext(); ) { dataElement = iter.next();
        break;
      }
      if(null != dataElement){
        isOK =  dataElement instanceof IMatrixElements;
      }
    }
    return isOK;
  }

  /**
   * A point is accepted only when every coordinate lies in start..start+size-1 on every axis,
   * perpendicular axes included. Example: start 2, size 3 accepts 2, 3, 4 and rejects 5.
   * Fractional values compare against the same int bounds, so 4.5 is accepted.
   */
  public boolean checkData(byte[] test){
    int axis = 0;
    boolean isOK = (objectDefined() && test.length == dimCount);
    while(axis < dimCount && isOK){
      isOK = (test[axis] >= start[axis] && test[axis] < (start[axis] + size[axis]));
      ++axis;
    }
    return isOK;
  }

  public boolean checkData(short[] test){
    int axis = 0;
    boolean isOK = (objectDefined() && test.length == dimCount);
    while(axis < dimCount && isOK){
      isOK = (test[axis] >= start[axis] && test[axis] < (start[axis] + size[axis]));
      ++axis;
    }
    return isOK;
  }

  public boolean checkData(int[] test){
    int axis = 0;
    boolean isOK = (objectDefined() && test.length == dimCount);
    while(axis < dimCount && isOK){
      isOK = (test[axis] >= start[axis] && test[axis] < (start[axis] + size[axis]));
      ++axis;
    }
    return isOK;
  }

  public boolean checkData(long[] test){
    int axis = 0;
    boolean isOK = (objectDefined() && test.length == dimCount);
    while(axis < dimCount && isOK){
      isOK = (test[axis] >= start[axis] && test[axis] < (start[axis] + size[axis]));
      ++axis;
    }
    return isOK;
  }

  public boolean checkData(float[] test){
    int axis = 0;
    boolean isOK = (objectDefined() && test.length == dimCount);
    while(axis < dimCount && isOK){
      isOK = (test[axis] >= start[axis] && test[axis] < (start[axis] + size[axis]));
      ++axis;
    }
    return isOK;
  }

  public boolean checkData(double[] test){
    int axis = 0;
    boolean isOK = (objectDefined() && test.length == dimCount);
    while(axis < dimCount && isOK){
      isOK = (test[axis] >= start[axis] && test[axis] < (start[axis] + size[axis]));
      ++axis;
    }
    return isOK;
  }

  public boolean checkData(Object test){
    // test must not be null. Boxed arrays are unboxed, so a null element throws
    // NullPointerException. Other component types, such as char, boolean or other Number
    // subclasses, give false.
    Class objClass = test.getClass();
    if(objClass.isArray() &&  Array.getLength(test) == dimCount){
      Class compClass = objClass.getComponentType();
      if(compClass.isPrimitive()){
        if(compClass == int.class){
          return checkData((int[])test);
        }
        if(compClass == float.class){
          return checkData((float[])test);
        }
        if(compClass == long.class){
          return checkData((long[])test);
        }
        if(compClass == double.class){
          return checkData((double[])test);
        }
        if(compClass == short.class){
          return checkData((short[])test);
        }
        if(compClass == byte.class){
          return checkData((byte[])test);
        }
      }
      // else it is not a primitive type
      else if (Number.class.isAssignableFrom(compClass)){
        if(compClass == Integer.class){
          int[] primTest;
          primTest = new int[dimCount];
          for(int i=0; i<dimCount; i++){
            primTest[i] = ((Integer[])test)[i];
          }
          return checkData(primTest);
        }
        if(compClass == Float.class){
          float[] primTest;
          primTest = new float[dimCount];
          for(int i=0; i<dimCount; i++){
            primTest[i] = ((Float[])test)[i];
          }
          return checkData(primTest);
        }
        if(compClass == Long.class){
          long[] primTest;
          primTest = new long[dimCount];
          for(int i=0; i<dimCount; i++){
            primTest[i] = ((Long[])test)[i];
          }
          return checkData(primTest);
        }
        if(compClass == Double.class){
          double[] primTest;
          primTest = new double[dimCount];
          for(int i=0; i<dimCount; i++){
            primTest[i] = ((Double[])test)[i];
          }
          return checkData(primTest);
        }
        if(compClass == Short.class){
          short[] primTest;
          primTest = new short[dimCount];
          for(int i=0; i<dimCount; i++){
            primTest[i] = ((Short[])test)[i];
          }
          return checkData(primTest);
        }
        if(compClass == Byte.class){
          byte[] primTest;
          primTest = new byte[dimCount];
          for(int i=0; i<dimCount; i++){
            primTest[i] = ((Byte[])test)[i];
          }
          return checkData(primTest);
        }
      }
      // If the object matched any of the above types it returned at that point.
      return false;
    }
    else {
      return false;
    }
  }

  public String toString(){
    StringBuffer sBuff = new StringBuffer( "{ ");
    if(objectDefined()){
      // Each axis prints as its short name followed by (start,size).
      for(int axis=0; axis < dimCount; ++axis){
        sBuff.append(shortName[axis] + "(" + start[axis] + "," + size[axis] + ")");
        if((axis + 1) < dimCount) sBuff.append(", ");
      }
    }
    else{
      sBuff.append("UNDEFINED");
    }
    sBuff.append(" }");
    return sBuff.toString();
  }

  /**
   *  This class implements Cloneable, so clone() is implemented
   *  according to java.lang.Object contract.
   */
  public Object clone(){
    try{
      ElementRange elRange = (ElementRange)super.clone();
      // Axis arrays are deep-copied so the copy can be changed independently. startByRID and
      // sizeByRID are shared, but the code here only replaces them and never writes into them.
      if(null != rangeAxis) elRange.rangeAxis = rangeAxis.clone();
      if(null != perpAxis)  elRange.perpAxis = perpAxis.clone();
      if(null != start)     elRange.start = start.clone();
      if(null != size)      elRange.size  = size.clone();
      if(null != fullSize)  elRange.fullSize = fullSize.clone();
      return elRange;
    }
    catch(CloneNotSupportedException e){
      // this should never happen since this class implements Cloneable.
      throw new InternalError();
    }
  }

  /**
   * start, size, fullSize and rangeAxis must all be set. On an undefined instance this throws
   * NullPointerException. It hashes the same fields that equals compares.
   */
  public int hashCode(){
    final int MULT = 31;
    int h = nElements;
    for (var i = 0; i < start.length; i++){
      h = MULT * h + start[i];
      h = MULT * h + size[i];
      h = MULT * h + fullSize[i];
    }
    for (var i = 0; i < rangeAxis.length; i++){
      h = MULT * h + rangeAxis[i];
    }
    if (perpAxis != null){
      for (var i = 0; i < perpAxis.length; i++){
        h = MULT * h + perpAxis[i];
      }
    }
    return h;
  }

  public boolean equals(Object obj){
    if (this == obj){
      return true;
    }
    if ((obj != null) && (obj instanceof ElementRange)) {
      ElementRange elRange = (ElementRange)obj;
      // modCount and the held by-range-ID arrays are not compared. Cheap count checks run before
      // the per-axis loops.
      if( getRangeCount() != elRange.getRangeCount() ||
          dimCount != elRange.dimCount ||
          getNElements() != elRange.getNElements() ||
          (null == rangeAxis && null != elRange.rangeAxis)||
          (null != rangeAxis && null == elRange.rangeAxis)||
          (null == perpAxis && null != elRange.perpAxis) ||
          (null != perpAxis && null == elRange.perpAxis) )
        return false;
      for(int i=0; i<dimCount; ++i){
        if( start[i] !=  elRange.start[i] ||
            size[i] !=  elRange.size[i] ||
            fullSize[i] !=  elRange.fullSize[i] )
          return false;
      }
      if(null != rangeAxis && null != elRange.rangeAxis){
        for(int i=0; i<rangeAxis.length; ++i){
          if( rangeAxis[i] !=  elRange.rangeAxis[i] )
            return false;
        }
      }
      if(null != perpAxis && null != elRange.perpAxis){
        for(int i=0; i<perpAxis.length; ++i){
          if( perpAxis[i] !=  elRange.perpAxis[i] )
            return false;
        }
      }
      return true;
    }else{
      return false;
    }
  }

  /**
   * true when both instances are defined, share fullSize, every range axis of this is also a
   * range axis of obj, and on every axis this lies within obj's start and size.
   */
  public boolean isSubset(Object obj){
    if (this == obj){
      return true;
    }
    if ((obj != null) && (obj instanceof ElementRange)) {
      ElementRange full = (ElementRange)obj;
      if( !objectDefined() || !full.objectDefined() ||
          getRangeCount() > full.getRangeCount() ||
          getNElements() > full.getNElements() )
        return false;
      for(int i=0; i<dimCount; ++i){
        if( fullSize[i] !=  full.fullSize[i])
          return false;
      }
      for(int i=0; i<rangeAxis.length; ++i){
        int f;
        for(f=0; (f<full.rangeAxis.length && rangeAxis[i]!=full.rangeAxis[f]); ++f){}
        if(f >= full.rangeAxis.length) return false;
      }
      for(int i=0; i<start.length; ++i){
        if(start[i] < full.start[i]) return false;
      }
      for(int i=0; i<size.length; ++i){
        if(start[i] + size[i] > full.start[i] + full.size[i]) return false;
      }
      return true;
    }else{
      return false;
    }
  }

  /**
   * getRangeCount() returns the size of the range element array.
   * @return the size of the range element array.
   */
  public int getRangeCount(){
    if(rangeAxis != null) return rangeAxis.length;
    return 0;
  }

  /**
   * isRangeAxis(int axis) returns true if axis is in the rangeAxis array.
   * @return true or false.
   */
  public boolean isRangeAxis(int axis){
    if(axis >= 0 && null != rangeAxis){
      int rangeID = 0;
      while(rangeID < rangeAxis.length && rangeAxis[rangeID] != axis) ++rangeID;
      if(rangeID >= rangeAxis.length) return false;
      return true;
    }
    return false;
  }

  /**
   * getPerpCount() returns the size of the perp element array.
   * @return the size of the perp element array.
   */
  public int getPerpCount(){
    if(perpAxis != null) return perpAxis.length;
    return 0;
  }

  /**
   * full Size(fullSize) In the most concrete sense this is the matrix size.
   * @return a copy of fullSize[], or null if it is not set.
   */
  public int[] getFullSize(){
    if(fullSize != null){
      return fullSize.clone();
    }
    return null;
  }

  public int getFullSize(int axis){
    if(fullSize != null) return fullSize[axis];
    return 0;
  }

  public void setFullSize(int[] value){
    // null clears the matrix size and dimCount but leaves start and size as they were.
    if(value == null){
      fullSize = null;
      dimCount = 0;
      return;
    }
    dimCount = value.length;
    if( rangeAxis != null && dimCount < rangeAxis.length){
      throw new IllegalArgumentException("ElementRange.setFullSize:  dimCount should NOT be less than rangeAxis.length");
    }
    fullSize = value.clone();
    initStartSize();
    setPerpAxis();
    ++modCount;
  }

  /**
   * This is an arry of axis IDs
   */
  public void setRangeAxis(int[] value){
    // null clears rangeAxis but leaves perpAxis as it was.
    if(value == null){
      rangeAxis = null;
      ++modCount;
      return;
    }
    rangeAxis = value.clone();
    if( fullSize != null && dimCount < rangeAxis.length){
      throw new IllegalArgumentException("ElementRange.setFullSize:  dimCount < rangeAxis.length");
    }
    initStartSize();
    setPerpAxis();
    ++modCount;
  }

  public int getRangeAxis(int indx){
    if(rangeAxis != null && indx >= 0 && indx < rangeAxis.length) return rangeAxis[indx];
    // UNDEFINED is returned for an out-of-range index. rangeIterator uses the same value to mean that no
    // axis is ignored.
    return UNDEFINED;
  }

  private void setPerpAxis(){
    if(!objectDefined()) return;
    // perpAxis lists, in ascending order, every axis not in rangeAxis. Example: dimCount 4 and
    // rangeAxis {2,0} give perpAxis {1,3}. Entries of rangeAxis must be distinct and below
    // dimCount, or the count here is too small and the fill below overruns the array.
    int perpCount = dimCount - rangeAxis.length;
    if(perpAxis == null || perpCount != perpAxis.length) perpAxis = new int[perpCount];
    perpCount = 0;
    for(int axis=0; axis<dimCount; ++axis){
      if(!isRangeAxis(axis)){
        perpAxis[perpCount] = axis;
        ++perpCount;
      }
    }
    ++modCount;
  }

  public int getPerpAxis(int indx){
    if(perpAxis != null && indx >= 0 && indx < perpAxis.length) return perpAxis[indx];
    return UNDEFINED;
  }

  protected void initStartSize(){
    if(fullSize == null) return;

    if(size == null || size.length != dimCount) size = new int[dimCount];
    // Every reset puts start at 0 and size at 1 on all axes, so each perpendicular axis covers
    // exactly one element until a caller changes it. Any start or size set earlier is discarded
    // whenever rangeAxis or fullSize is replaced.
    if(start == null || start.length != dimCount) start = new int[dimCount];
    for(int axis=0; axis < dimCount; ++axis){
      start[axis] = 0;
      size[axis] = 1;
    }
    // Held by-range-ID arrays are applied once and then dropped. Size goes first so that setStart
    // clamps against the final sizes.
    if(objectDefined()){
      if(null != sizeByRID){
        setSize(sizeByRID);
        sizeByRID = null;
      }
      if(null != startByRID){
        setStart(startByRID);
        startByRID = null;
      }
    }
    setNElements();
    ++modCount;
  }

  /**
   * Set size by rangeAxis index.
   * note: If objectDefined() is false this passed array is held until
   * objectDefined() is true then the axis position values are moved
   * to size[].
   * @param sizeByRangeID
   */
  public void setSize(int[] sizeByRangeID){
    // Entries are indexed by range ID, not by axis: entry k applies to axis rangeAxis[k]. Example:
    // rangeAxis {2,0} and sizes {5,3} give size[2]=5 and size[0]=3. A null argument is ignored.
    // Without rangeAxis and fullSize, a copy is kept until both exist.
    if(!objectDefined() || null == sizeByRangeID){
      if(null != sizeByRangeID){
        sizeByRID = sizeByRangeID.clone();
        ++modCount;
      }
      return;
    }
    if(sizeByRangeID.length != rangeAxis.length){
      throw new IllegalArgumentException("ElementRange.setSize: size.length Must equal rangeAxis.length");
    }
    for(int rangeID=0; rangeID<rangeAxis.length; ++rangeID){
      int axis = rangeAxis[rangeID];
      setSizeImpl(sizeByRangeID[rangeID], axis);
    }
    setNElements();
    ++modCount;
  }

  /**
   * Set size element.
   * @param value int size.
   * @param axis int axis (must be a member of rangeAxis).
   */
  public void setSize(int value, int axis){
    if(!objectDefined()) return;
    setSizeImpl(value, axis);
    setNElements();
  }

  protected void setSizeImpl(int value, int axis){
    if(!isRangeAxis(axis)){
      throw new IllegalArgumentException("ElementRange.setSize: axis MUST be a member of rangeAxis.");
    }
    // Size is capped at the matrix extent. The start is then pulled back so the range still ends
    // inside the matrix. Example: fullSize 10, start 8, new size 5 gives size 5 and start 5.
    if(value > fullSize[axis]) value = fullSize[axis];
    size[axis] = value;
    if((start[axis] + size[axis])> fullSize[axis]){
      start[axis] = fullSize[axis] - size[axis];
    }
    ++modCount;
  }

  public int[] getSize(){
    if(start != null){
      return size.clone();
    }
    return null;
  }

  public int getSize(int axis){
    if(size != null) return size[axis];
    return 0;
  }

  /**
   * rangeID indexes rangeAxis. A value outside it throws ArrayIndexOutOfBoundsException.
   */
  public int getSizeByRID(int rangeID){
    if(size != null && rangeAxis != null){
      int axis = rangeAxis[rangeID];
      return size[axis];
    }
    return 0;
  }

  public int[] getStart(){
    if(start != null){
      return start.clone();
    }
    return null;
  }

  public int getStart(int axis){
    if(start != null) return start[axis];
    return 0;
  }

  public int getStartByRID(int rangeID){
    if(start != null && rangeAxis != null){
      int axis = rangeAxis[rangeID];
      return start[axis];
    }
    return 0;
  }

  /**
   * note: If objectDefined() is false this passed array is held until
   * objectDefined() is true then the axis position values are moved
   * to start[].
   * @param startByRangeID
   */
  public void setStart(int[] startByRangeID){
    if(!objectDefined() || null == startByRangeID){
      if(null != startByRangeID){
        startByRID = startByRangeID.clone();
        ++modCount;
      }
      return;
    }
    if(startByRangeID.length != rangeAxis.length){
      throw new IllegalArgumentException("ElementRange.setStart: start.length Must equal rangeAxis.length");
    }
    if(startByRangeID != null){
      for(int rangeID = 0; rangeID<rangeAxis.length; ++rangeID){
        int axis = rangeAxis[rangeID];
        setStart(startByRangeID[rangeID], axis);
      }
    }
    ++modCount;
  }

  public void setStart(int value, int axis){
    if(!objectDefined() || start == null) return;
    // The upper clamp runs before the lower one. When size exceeds fullSize, the first step goes
    // negative and the second lifts it to 0. Example: fullSize 10, size 4, value 8 gives 6, and
    // value -2 gives 0. No range-axis check is made, so perpendicular axes can be set too.
    if((value + size[axis])> fullSize[axis]){
      value = fullSize[axis] - size[axis];
    }
    if(value < 0){
      value = 0;
    }
    start[axis] = value;
    ++modCount;
  }

  private void setNElements(){
    if(rangeAxis == null) return;
    // Only range axes count; perpendicular axes are excluded even if their size was changed.
    // Example: range sizes 5 and 3 give 15.
    nElements = 1;
    for(int rangeID=0; rangeID<rangeAxis.length; ++rangeID){
      int axis = rangeAxis[rangeID];
      nElements *= size[axis];
    }
  }

  public int getNElements(){
    return nElements;
  }

  /**
   * perpIterator() increments over the perpendicular axis while rangeAxis is fixed.
   * @return Iterator that returns int[] full or delta element addresses.
   */
  public Iterator perpIterator(){
    return perpIterator( (int[])null, (int[])null, true);
  }

  /**
   * perpIterator() increments over the perpendicular axis while rangeAxis is fixed.
   * @param newIterateStart if true the perpendicular axis values of each returned
   * element are copied into start[].
   * @return Iterator that returns int[] full or delta element addresses.
   */
  public Iterator perpIterator(boolean newIterateStart){
    return perpIterator( (int[])null, (int[])null, newIterateStart);
  }

  /**
   * perpIterator() increments over the perpendicular axis while rangeAxis is fixed.
   * @param loopStart int[] Defining the start loop address (start[] if null).
   * @param loopEnd int[] Defining the end loop address (last matrix element if null).
   * @param newIterateStart if true the perpendicular axis values of each returned
   *        element are copied into start[].
   * @return Iterator that returns int[] full or delta element addresses.
   */
  public Iterator perpIterator(int[] loopStart, int[] loopEnd, boolean newIterateStart ){
    return new PerpIter(loopStart, loopEnd, newIterateStart);
  }

  private class PerpIter implements Iterator{

    private long expModCount = 0;
    private int[] perpStart = null;
    private int[] perpEnd = null;
    private int[] nextElement = null;
    private boolean isNextValid = true;
    private boolean iterateStart = true;

    private PerpIter(int[] loopStart, int[] loopEnd, boolean newIterateStart){
      iterateStart = newIterateStart;
      // The default start is the live start[] array. It is copied into perpStart below, so later
      // writes to start do not shift the loop.
      if(loopStart == null) loopStart = start;
      if(loopEnd == null){
        loopEnd = new int[dimCount];
        for(int i=0; i<dimCount ; ++i)   loopEnd[i] = fullSize[i] -1;
      }
      if( loopStart.length != dimCount || loopEnd.length != dimCount){
        throw new IllegalArgumentException("loopStart and loopEnd must be dimCount in length");
      }
      //fix up perpStart[] and perpEnd[] array elements so that
      //if loopEnd[axis] < loopStart[axis] the values are swapped.
      perpStart = new int[dimCount];
      perpEnd = new int[dimCount];
      nextElement = new int[dimCount];
      // Range axes are pinned to start. Perpendicular bounds are clamped into 0..fullSize-1 and
      // swapped if reversed, so a reversed loop still runs forward.
      for(int axis=0; axis<dimCount; ++axis){
        if(isRangeAxis(axis)){
          perpStart[axis] = start[axis];
          perpEnd[axis] = start[axis];
        }
        else{
          if(loopStart[axis] < 0) perpStart[axis] = 0;
          else if(loopStart[axis] >= fullSize[axis]) perpStart[axis] = fullSize[axis]-1;
          else perpStart[axis] = loopStart[axis];

          if(loopEnd[axis] < 0) perpEnd[axis] = 0;
          else if(loopEnd[axis] >= fullSize[axis]) perpEnd[axis] = fullSize[axis]-1;
          else perpEnd[axis] = loopEnd[axis];

          if(perpEnd[axis] < perpStart[axis]) {
            int tmp = perpEnd[axis];
            perpEnd[axis] = perpStart[axis];
            perpStart[axis] = tmp;
          }
        }
        nextElement[axis] = perpStart[axis];
      }

      expModCount = modCount;
      isNextValid = true;
    }

    public boolean hasNext() {
      return isNextValid;
    }

    public Object next() {
      if(!isNextValid)
        throw new NoSuchElementException();
      if (expModCount != modCount)
        throw new ConcurrentModificationException();

      // The caller gets its own copy, because nextElement is advanced in place after this.
      int[] curElement = nextElement.clone();
      // Writing start directly does not bump modCount, so this iterator and any others stay valid.
      if(iterateStart){
        for(int i=0; i<perpAxis.length;++i){
          int axis = getPerpAxis(i);
          start[axis] = curElement[axis];
        }
      }

      isNextValid = incrElement(nextElement);

      // Any setter called on this ElementRange between two next() calls changes modCount and makes
      // the following next() throw.
      expModCount = modCount;
      return curElement;
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }

    public void setIterateStart(boolean value){
      iterateStart = value;
    }

    public boolean isIterateStart(){
      return iterateStart;
    }

    // advances matrixID over the perpendicular axes; false once all are exhausted.
    private boolean incrElement(int[] matrixID){
      // Odometer step. The first perpendicular axis varies fastest, and an exhausted axis wraps
      // back to perpStart. Example: perp axes {1,3}, each 0..1, gives (0,0),(1,0),(0,1),(1,1).
      // With no perpendicular axes it returns false at once, so exactly one element is produced.
      boolean isFound = false;
      for(int i=0, curAxis=0; i<perpAxis.length && !isFound; ++i){
        curAxis = getPerpAxis(i);
        if(matrixID[curAxis] < perpEnd[curAxis]){
          isFound = true;
          ++matrixID[curAxis];
        }
        else{
          matrixID[curAxis] = perpStart[curAxis];
        }
      }
      return isFound;
    }
  }

  /**
   * rangeIterator() increments over the range axes, ignoring axis 0 if it is
   * the 1st range axis.
   * @return Iterator that returns int[] full or delta element addresses.
   */
  public Iterator rangeIterator(){
    // UNDEFINED matches no axis, so nothing is skipped. rangeAxis must be set here.
    int newAxisIgnore = UNDEFINED;              // no axis ignored.
    if(rangeAxis[0] == 0) newAxisIgnore = 0; // ignore axis 0.
    return rangeIterator((int[])null, (int[])null, newAxisIgnore);
  }

  /**
   * rangeIterator() increments over the range axes ignoring the axis
   * specified
   * @param newAxisIgnore one of the axis constants
   * @return Iterator that returns int[] full or delta element addresses.
   */
  public Iterator rangeIterator(int newAxisIgnore){
    return rangeIterator((int[])null, (int[])null, newAxisIgnore);
  }

  /**
   * rangeIterator() increments over the range axes ignoring the axis
   * specified
   * @param loopStart int[] Defining the start loop address (start[] if null).
   * @param loopEnd int[] Defining the end loop address.
   * @param newAxisIgnore int axis element (see axis cons)
   * @return Iterator that returns int[] full or delta element addresses.
   */

  public Iterator rangeIterator(int[] loopStart, int[] loopEnd, int newAxisIgnore){
    return new RangeIter(loopStart, loopEnd, newAxisIgnore );
  }

  private class RangeIter implements Iterator{
    private long expModCount = 0;
    private int[] rangeStart = null;
    private int[] rangeEnd = null;
    private int[] nextElement = null;
    private boolean isNextValid = true;
    private int ignoreAxis = 0;

    private RangeIter(int[] loopStart, int[] loopEnd, int newIgnoreAxis){
      ignoreAxis = newIgnoreAxis;
      if(loopStart == null) loopStart = start;
      if(loopEnd == null){
        loopEnd = new int[dimCount];
        // The default end is the last element of the range, counted from loopStart rather than
        // from start.
        for(int axis=0; axis<dimCount; ++axis) loopEnd[axis] = loopStart[axis] + size[axis] -1;
      }
      if( loopStart.length != dimCount || loopEnd.length != dimCount){
        throw new IllegalArgumentException("loopStart and loopEnd must be dimCount in length");
      }

      rangeStart = new int[dimCount];
      rangeEnd = new int[dimCount];
      nextElement = new int[dimCount];
      // Range-axis bounds are clamped to start..start+size-1 and swapped if reversed.
      // Perpendicular axes stay fixed at start.
      for(int axis=0; axis<dimCount; ++axis){
        if(isRangeAxis(axis)){
          int maxEnd = start[axis] + size[axis] - 1;
          if(loopStart[axis] < start[axis]) rangeStart[axis] = start[axis];
          else if(loopStart[axis] > maxEnd) rangeStart[axis] = maxEnd;
          else rangeStart[axis] = loopStart[axis];

          if(loopEnd[axis] < start[axis]) rangeEnd[axis] = start[axis];
          else if(loopEnd[axis] > maxEnd) rangeEnd[axis] = maxEnd;
          else rangeEnd[axis] = loopEnd[axis];

          if(rangeEnd[axis] < rangeStart[axis]) {
            int tmp = rangeEnd[axis];
            rangeEnd[axis] = rangeStart[axis];
            rangeStart[axis] = tmp;
          }
        }
        else{
          rangeStart[axis] = start[axis];
          rangeEnd[axis] = start[axis];
        }

        nextElement[axis] = rangeStart[axis];
      }

      expModCount = modCount;
      isNextValid = true;
    }

    public boolean hasNext() {
      return isNextValid;
    }

    public Object next() {
      if(!isNextValid)
        throw new NoSuchElementException();
      if (expModCount != modCount)
        throw new ConcurrentModificationException();

      int[] curElement = nextElement.clone();

      isNextValid = incrElement(nextElement, ignoreAxis);

      expModCount = modCount;
      return curElement;
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }

    // advances matrixID over the range axes except ignoreAxis; false once all are exhausted.
    public boolean incrElement(int[] matrixID,int ignoreAxis){
      // Odometer over range axes in rangeAxis order, first fastest. The ignored axis is never
      // advanced, so it stays at its rangeStart value. If every range axis is ignored, this
      // returns false at once and a single element is produced.
      boolean isFound = false;
      for(int i=0, curAxis=0; i<rangeAxis.length && !isFound; ++i){
        curAxis = getRangeAxis(i);
        if(curAxis != ignoreAxis){
          if(matrixID[curAxis] < rangeEnd[curAxis]){
            isFound = true;
            ++matrixID[curAxis];
          }
          else{
            matrixID[curAxis] = rangeStart[curAxis];
          }
        }
      }
      return isFound;
    }
  }
}
