package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.IDataSelector;

/**
 * <P>
 * WrappableRange allows a region within a two-or-more dimensional
 * matrix to be specified for data extraction. It is similar to
 * java.awt.Rectangle except: 1) that it can extend into more
 * than two dimensions, and 2) the area/volume specified can 
 * be wrapped around the edges of the matrix.
 * </P>
 * 
 * <P>WrappableRange is a direct descendant of ElementRange. It adds
 * functionality to ElementRange to allow wrapping of the data
 * range.</P>
 * 
 * <P>Sizes may only be set on dimensions mapped to the rangeAxis[] array.
 * </P>
 */
public class WrappableRange extends ElementRange implements IDataSelector, AxisConstants, Cloneable {
	

	/**
	 * Per axis, the part of size that runs past the end of the dimension and continues from index
	 * 0. With fullSize 10, start 8 and size 5, wrappedSize is 3, so the range covers 8, 9, 0, 1
	 * and 2.
	 */
	protected int[] wrappedSize;

	
	/**
	 * Creates a WrappableRange without a fullSize, start position or size.
	 */
	public WrappableRange() {
		this((int[]) null, (int[]) null, (int[]) null, (int[]) null);
	}

	/**
	 * Creates a WrappableRange without a start position or size.
	 * 
	 * @param axisRangeList
	 * @param matrixSize
	 */
	public WrappableRange(int[] axisRangeList, int[] matrixSize) {
		this(axisRangeList, (int[]) null, (int[]) null, matrixSize);
	}

	/**
	 * Creates a WrappableRange with a given start position but no size.
	 *
	 * @param axisRangeList
	 * @param startRangeList
	 * @param matrixSize
	 */
	public WrappableRange(int[] axisRangeList, int[] startRangeList, int[] matrixSize) {
		this(axisRangeList, startRangeList, (int[]) null, matrixSize);
	}

	/**
	 * 
	 * @param axisRangeList
	 * @param startRangeList
	 * @param sizeRangeList
	 * @param matrixSize
	 */
	public WrappableRange(int[] axisRangeList, int[] startRangeList, int[] sizeRangeList, int[] matrixSize) {
		// Size is set before start so that setStart works from the final size. It then recomputes
		// wrappedSize and pulls start to 0 when the size covers the whole dimension.
		super();
		setRangeAxis(axisRangeList);
		setFullSize(matrixSize);
		setSize(sizeRangeList);
		setStart(startRangeList);
	}
	
	/**
	 * Indicates whether the position passed lies within this range,
	 * including its wrapped part. Negative coordinates are counted
	 * back from the end of their dimension.
	 */
	public boolean checkData(byte[] test) {
		int axis;
		boolean isOK;
		byte value;

		isOK = objectDefined() && (test.length == dimCount);
		for (axis = 0; axis < dimCount && isOK; axis++) {
			value = test[axis];
			if (test[axis] < 0) {
				value += (byte) fullSize[axis];
			}
			isOK = ((value >= (byte) start[axis]) && (value < (byte) (start[axis] + size[axis])))
			|| ((value >= 0) && (value < (byte) wrappedSize[axis]));
		}
		return isOK;
	}

	/**
	 * Indicates whether the position passed lies within this range,
	 * including its wrapped part. Negative coordinates are counted
	 * back from the end of their dimension.
	 */
	public boolean checkData(short[] test) {
		int axis;
		boolean isOK;
		short value;

		isOK = objectDefined() && (test.length == dimCount);
		for (axis = 0; axis < dimCount && isOK; axis++) {
			value = test[axis];
			if (test[axis] < 0) {
				value += (short) fullSize[axis];
			}
			isOK = ((value >= (short) start[axis]) && (value < (short) (start[axis] + size[axis])))
			|| ((value >= 0) && (value < (short) wrappedSize[axis]));
		}
		return isOK;
	}

	/**
	 * Indicates whether the position passed lies within this range,
	 * including its wrapped part. Negative coordinates are counted
	 * back from the end of their dimension.
	 */
	public boolean checkData(int[] test) {
		int axis;
		boolean isOK;
		int value;

		// A coordinate is inside if it lies in [start, start+size) or in the wrapped part [0,
		// wrappedSize). With fullSize 10, start 8 and size 5, -1 becomes 9 and is inside, 2 is
		// inside through the wrap, and 3 is outside.
		isOK = objectDefined() && (test.length == dimCount);
		for (axis = 0; axis < dimCount && isOK; axis++) {
			value = test[axis];
			if (test[axis] < 0) {
				value += fullSize[axis];
			}
			isOK = ((value >= start[axis]) && (value < (start[axis] + size[axis])))
			|| ((value >= 0) && (value < wrappedSize[axis]));
		}
		return isOK;
	}

	/**
	 * Indicates whether the position passed lies within this range,
	 * including its wrapped part. Negative coordinates are counted
	 * back from the end of their dimension.
	 */
	public boolean checkData(long[] test) {
		int axis;
		boolean isOK;
		long value;

		isOK = objectDefined() && (test.length == dimCount);
		for (axis = 0; axis < dimCount && isOK; axis++) {
			value = test[axis];
			if (test[axis] < 0L) {
				value += (long) fullSize[axis];
			}
			isOK = ((value >= start[axis]) && (value < (start[axis] + size[axis])))
			|| ((value >= 0L) && (value < wrappedSize[axis]));
		}
		return isOK;
	}
	
	/**
	 * Indicates whether the position passed lies within this range,
	 * including its wrapped part. Negative coordinates are counted
	 * back from the end of their dimension.
	 */
	public boolean checkData(float[] test) {
		int axis;
		boolean isOK;
		float value;

		isOK = objectDefined() && (test.length == dimCount);
		for (axis = 0; axis < dimCount && isOK; axis++) {
			value = test[axis];
			if (test[axis] < 0.0F) {
				value += (float) fullSize[axis];
			}
			isOK = ((value >= start[axis]) && (value < (start[axis] + size[axis])))
			|| ((value >= 0.0F) && (value < wrappedSize[axis]));
		}
		return isOK;
	}
	
	/**
	 * Indicates whether the position passed lies within this range,
	 * including its wrapped part. Negative coordinates are counted
	 * back from the end of their dimension.
	 */
	public boolean checkData(double[] test) {
		int axis;
		boolean isOK;
		double value;

		isOK = objectDefined() && (test.length == dimCount);
		for (axis = 0; axis < dimCount && isOK; axis++) {
			value = test[axis];
			if (test[axis] < 0.0) {
				value += (double) fullSize[axis];
			}
			isOK = ((value >= (double) start[axis]) && (value < (double) (start[axis] + size[axis])))
			|| ((value >= 0.0) && (value < (double) wrappedSize[axis]));
		}
		return isOK;
	}

	/**
	 * Returns a string representation of this WrappableRange.
	 */
	public String toString() {
		int axis;
		StringBuffer sBuff = new StringBuffer("{ ");

		if (objectDefined()) {
			for (axis = 0; axis < dimCount; axis++) {
				sBuff.append(shortName[axis] + "(" + start[axis] + "," + size[axis] + "[" + wrappedSize[axis] + "])");
				if (axis + 1 < dimCount) {
					sBuff.append(", ");
				}
			}
		} else {
			sBuff.append("UNDEFINED");
		}
		sBuff.append(" }");
		return sBuff.toString();
	}
	
	/** Copies this WrappableRange, including its wrapped sizes. */
	public Object clone() {
		WrappableRange elRange;

		elRange = (WrappableRange) super.clone();
		// The wrapped sizes are copied, so later changes to the clone do not show in this range.
		elRange.wrappedSize = (wrappedSize == null) ? null : wrappedSize.clone();
		return elRange;
	}

	/**
	 * Generates a hashCode for this class. First calls the
	 * ElementRange.hashCode() method, then adds data structures
	 * specific to this object.
	 */
	public int hashCode() {
		int MULT = 31;
		int i;
		int h = super.hashCode();
		// Each wrapped size is folded into the inherited hash with the multiplier 31, so the wrap
		// state takes part in the hash.
		for (i = 0; i < wrappedSize.length; i++) {
			h = MULT * h + wrappedSize[i];
		}
		return h;
	}

	
	/**
	 * Nothing is set up until fullSize is known. wrappedSize is reallocated only when the
	 * dimension count changes, and it is zeroed before the inherited reset of start and size runs.
	 */
	protected void initStartSize() {

		int i;

		if (fullSize == null) {
			return;
		}
		if (wrappedSize == null || wrappedSize.length != dimCount) {
			wrappedSize = new int[dimCount];
		}
		for (i = 0; i < dimCount; i++) {
			wrappedSize[i] = 0;
		}
		
		super.initStartSize();
	}

	protected void setSizeImpl(int value, int axis) {
		if (!this.isRangeAxis(axis)) {
			throw new IllegalArgumentException(
					"WrappableRange.setSize: axis MUST be a member of rangeAxis.");
		}
		// A size at or beyond the dimension is clamped to fullSize and start is set to 0, so a
		// full-width range never wraps.
		if (value >= this.fullSize[axis]) {
			value = fullSize[axis];
			start[axis] = 0;
		}
		size[axis] = value;
		// The overflow past the end becomes the wrapped part. With fullSize 10, start 7 and size
		// 6, wrappedSize is 3.
		if ((start[axis] + size[axis]) > fullSize[axis]) {
			wrappedSize[axis] = (start[axis] + size[axis]) - fullSize[axis];
		} else {
			wrappedSize[axis] = 0;
		}
		modCount++;
	}
	
	/** Gets the portion of size that needs to be wrapped around. */
	public int getWrappedSize(int axis) {
		if (wrappedSize != null) {
			return wrappedSize[axis];
		} else
			return 0;
	}
	
	/**
	 * Returns a copy, so callers cannot change the internal wrapped sizes. Returns null before the
	 * sizes are initialized.
	 */
	public int[] getWrappedSize() {
		if (wrappedSize != null) {
			return wrappedSize.clone();
		} else
			return null;
	}
	
	/** 
	 * Sets the starting point for a data selection range in the given axis. 
	 * Negative positions have the fullSize of that dimension added to them.
	 * If the size already covers the whole dimension, the start is set to 0.
	 */
	public void setStart(int value, int axis) {
		// The call is ignored until the range is defined and start has been allocated.
		if (!objectDefined()) {
			return;
		}
		if (start == null) {
			return;
		}
		// fullSize is added only once. With fullSize 10, -2 becomes 8, but -12 stays at -2.
		if (value < 0) {
			value += fullSize[axis];
		}
		if (size[axis] >= fullSize[axis]) {
			size[axis] = fullSize[axis];
			value = 0;
		}
		start[axis] = value;
		if ((start[axis] + size[axis]) > fullSize[axis]) {
			wrappedSize[axis] = (start[axis] + size[axis]) - fullSize[axis];
		} else {
			wrappedSize[axis] = 0;
		}
		modCount++;
	}

	public int getNElements() {
		return nElements;
	}


}
