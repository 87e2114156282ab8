package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

/**
 DisplayPlotXYRegion holds the names of the horizontal and vertical axes in a two dimensional image,
 and the current extremes of the display.
 */

public class DisplayPlotXYRegion implements DisplayRegion, Cloneable, 
		AxisConstants, WithDebugLevel {

	/**
	 * Index 0 is the X axis and 1 the Y axis; setAutoUpdate and isAutoUpdate index this array
	 * directly, so only 0 and 1 are valid.
	 */
	protected boolean[] autoUpdate = { true, true };	// Auto-change at resize?

	/**
	 * setAxisName writes into this array in place, so it always keeps exactly two entries and the
	 * defaults stay until a full pair is given.
	 */
	protected String[] axisName = { DisplayPlotXYRegion.shortName[0],
			DisplayPlotXYRegion.shortName[1] };

	/**
	 * Stays null until a setter stores a value; while null, getUserOrigin() throws
	 * NullPointerException and getDataOrigin returns null.
	 */
	protected double[] userOrigin = null;

	/**
	 * Same rules as userOrigin: null until set, and getUserEnd() throws NullPointerException while
	 * null.
	 */
	protected double[] userEnd = null;

	/**
	 * The current debug level for this object: 0 -- no messages, higher
	 * values print more messages
	 */
	protected int debugLevel = 0;

	/** Default constructor */
	public DisplayPlotXYRegion() {
	}

	/**
	 * A null names array keeps the default axis names.
	 */
	public DisplayPlotXYRegion(double[] origin, double[] end) {
		this(null, origin, end);
	}

	/**
	 * Each setter ignores null or short arrays, so a region built from null origin or end leaves
	 * that corner null.
	 */
	public DisplayPlotXYRegion(String[] names, double[] origin, double[] end) {
		setAxisName(names);
		setUserOrigin(origin);
		setUserEnd(end);
	}

	// ============================================
	/**
	 * Return a String representation, suitable for server display or debugging.
	 * The string lists the axis names, the autoUpdate flags, the origin and
	 * the end of the region.
	 * 
	 * @return String representation of this region
	 */
	public String toString() {
		CStyleFormat f = new CStyleFormat("%6.2f");
		StringBuffer sBuff = new StringBuffer(30);

		sBuff.append("axisName= [ ");
		if (null != axisName) {
			sBuff.append(axisName[0] + ", " + axisName[1] + "] ");
		} else {
			sBuff.append("Undefined ]  ");
		}

		sBuff.append("autoUpdate= [ ");
		if (null != autoUpdate) {
			sBuff.append(autoUpdate[0] + ", " + autoUpdate[1] + "] ");
		} else {
			sBuff.append("Undefined ]  ");
		}

		sBuff.append("origin= [ ");
		if (null != userOrigin) {
			sBuff.append(f.format(userOrigin[0]) + ", "
					+ f.format(userOrigin[1]) + "] ");
		} else {
			sBuff.append("Undefined ]  ");
		}

		sBuff.append("end= [ ");
		if (null != userEnd) {
			sBuff.append(f.format(userEnd[0]) + ", " + f.format(userEnd[1])
					+ "] ");
		} else {
			sBuff.append("Undefined ]  ");
		}

		return sBuff.toString();
	}

	// ============================================
	/**
	 * See if this object is equivalent to the one provided
	 * 
	 * @param obj
	 *            - Any object, but only DisplayPlotXYRegion objects will give TRUE
	 */
	public boolean equals(Object obj) {
		// Trivial equality
		if (this == obj) {
			return true;
		}

		if (null == obj) {
			return false;
		}

		if (!(obj instanceof DisplayPlotXYRegion)) {
			return false;
		}

		DisplayPlotXYRegion that = (DisplayPlotXYRegion) obj;

		// Reject any difference in nullness or length first, so the element loop below never
		// indexes past the end of either object's arrays.
		if ((axisName.length != that.axisName.length)
				|| ((null == userEnd) != (null == that.userEnd))
				|| ((null == userOrigin) != (null == that.userOrigin))
				|| ((null == autoUpdate) != (null == that.autoUpdate))
				|| ((null != userEnd) && ((userEnd.length != axisName.length) || (userEnd.length != that.userEnd.length)))
				|| ((null != autoUpdate) && ((autoUpdate.length != autoUpdate.length) || (autoUpdate.length != that.autoUpdate.length)))
				|| ((null != userOrigin) && ((userOrigin.length != axisName.length) || (userOrigin.length != that.userOrigin.length)))
		// TODO Need to re-think this method. Surely some of these conditions are redundant??
		) {
			return false;
		}

		// Element-by-element equality
		for (int i = 0; i < axisName.length; i++) {
			// Doubles are compared by bit pattern, so NaN equals NaN but 0.0 differs from -0.0.
			if (!axisName[i].equals(that.axisName[i])
					|| (((null != userEnd)) && (Double
							.doubleToLongBits(userEnd[i]) != Double
							.doubleToLongBits(that.userEnd[i])))
					|| ((null != userOrigin) && (Double
							.doubleToLongBits(userOrigin[i]) != Double
							.doubleToLongBits(that.userOrigin[i])))
					|| ((null != autoUpdate) && (autoUpdate[i] != that.autoUpdate[i]))) {
				return false;
			}
		}

		return true;
	} //end equals

	/**
	 * Record the names of the horizontal and vertical axes. The index of the
	 * name in the axisName array is defined as follows: <BR>
	 * index: name of axis: <BR>
	 * ----- ----- -------- <BR>
	 * 0 X axis <BR>
	 * 1 Y axis <BR>
	 * 
	 * NOTE: this is independent of units -- users will want to think of these in
	 * terms of the X and Y dimensions of the display medium.
	 * <P>
	 * 
	 * @param value
	 *            the X and Y axis names; ignored when null or shorter than 2
	 * @see AxisConstants
	 */
	public void setAxisName(String[] value) {
		// Null or one-element input is ignored, keeping the previous names; elements past index 1
		// are ignored.
		if ((null == value) || (value.length < 2)) {
			return;
		}

		axisName[0] = value[0];
		axisName[1] = value[1];
		if (debugLevel >= 20) {
			System.out.println("DisplayPlotXYRegion.setAxisName: " + "[ "
					+ axisName[0] + ", " + axisName[1] + " ]");
		}
	} //end setAxisName

	/**
	 * Returns 0 for the X axis, 1 for Y, and UNDEFINED for null or a name that matches neither exactly
	 * (case-sensitive).
	 */
	public int getDisplayAxis(String value) {
		if (null == value) {
			return UNDEFINED;
		}

		for (int i = 0; i < axisName.length; i++) {
			if (value.equals(axisName[i])) {
				return i;
			}
		}

		return UNDEFINED;
	} //end getDisplayAxis

	/**
	 * Define the origin of the display area.
	 * 
	 * @param value -
	 *            the (X, Y) coordinates of the upper, left, corner of the area
	 *            to be displayed. The length of the array may be larger than 2,
	 *            but only the first two elements are used.
	 */
	public void setUserOrigin(double[] value) {
		if (debugLevel >= 40) {
			System.out.println("DisplayPlotXYRegion.setUserOrigin: " + "value= "
					+ value);
			if (null != value) {
				System.out.println("   value.length= " + value.length);
			}
		}

		// A null or short array leaves any earlier origin unchanged rather than clearing it.
		if ((null == value) || (value.length < 2)) {
			return;
		}

		// Allocated on first use, then reused, so later calls overwrite the same array in place.
		if (null == userOrigin) {
			userOrigin = new double[2];
		}

		userOrigin[0] = value[0];
		userOrigin[1] = value[1];
		if (debugLevel >= 20) {
			System.out.println("DisplayPlotXYRegion.setUserOrigin: " + "[ "
					+ userOrigin[0] + ", " + userOrigin[1] + " ]");
		}
	} //end setUserOrigin

	/**
	 * Set or reset a single element of the userOrigin array.
	 * TODO This method is quite interesting. It ONLY makes sense if the plane 
	 * is solidly defined, with a user origin. Thus, its usage is problamatic.
	 * 
	 * @param indx
	 *            -- the index of the axis to be defined (0=X axis, 1=Y axis
	 * @param value
	 *            -- changed origin
	 */
	public void setUserOrigin(int indx, double value) {
		if (debugLevel >= 40) {
			System.out.println("DisplayPlotXYRegion.setUserOrigin: " + "value= "
					+ value);
			System.out.println("   indx=         " + indx);
		}

		// A freshly allocated array is zero-filled, so setting only one index leaves the other
		// coordinate at 0.0.
		if (null == userOrigin) {
			userOrigin = new double[2];
		}

		// indx must be 0 or 1; anything else throws ArrayIndexOutOfBoundsException.
		userOrigin[indx] = value;
		if (debugLevel >= 20) {
			System.out.println("DisplayPlotXYRegion.setUserOrigin: " + "[ "
					+ userOrigin[0] + ", " + userOrigin[1] + " ]");
		}
	} //end setUserOrigin

	/**
	 * Define the end of the display area.
	 * 
	 * @param value -
	 *            the (X, Y) coordinates of the lower, right, corner of the area
	 *            to be displayed. The length of the array may be larger than 2,
	 *            but only the first two elements are used.
	 */
	public void setUserEnd(double[] value) {
		if ((null == value) || (value.length < 2)) {
			return;
		}

		// Allocated on first use, then reused; a null or short argument above leaves the old end
		// untouched.
		if (null == userEnd) {
			userEnd = new double[2];
		}

		userEnd[0] = value[0];
		userEnd[1] = value[1];
		if (debugLevel >= 20) {
			System.out.println("DisplayPlotXYRegion.setUserEnd: " + "[ "
					+ userEnd[0] + ", " + userEnd[1] + " ]");
		}
	} //end setUserEnd

	/**
	 * Set or reset a single element of the userEnd array.
	 * TODO This method is quite interesting. It ONLY makes sense if the plane 
	 * is solidly defined, with a user end. Thus, its usage is problamatic.
	 * 
	 * @param indx
	 *            -- the index of the axis to be defined (0=X axis, 1=Y axis
	 * @param value
	 *            -- changed end
	 */
	public void setUserEnd(int indx, double value) {
		if (debugLevel >= 40) {
			System.out.println("DisplayPlotXYRegion.setUserEnd: " + "value= " + value);
			System.out.println("   indx=         " + indx);
		}

		// A freshly allocated array is zero-filled, so setting only one index leaves the other
		// coordinate at 0.0.
		if (null == userEnd) {
			userEnd = new double[2];
		}

		userEnd[indx] = value;
		if (debugLevel >= 20) {
			System.out.println("DisplayPlotXYRegion.setUserEnd: " + "[ "
					+ userEnd[0] + ", " + userEnd[1] + " ]");
		}
	} //end setUserEnd

	/**
	 * Map two axes names from an external object to (the index of) an internal
	 * object.
	 * 
	 * @param externalAxisName
	 *            The external representation of the two axis names that are used
	 *            to define the rectangle of interest.
	 * @return <i> MAP_SAME </i> when the external objects axis[] array has the
	 *         same index scheme as this object (thus the mapping between
	 *         external and internal is:
	 * 
	 *         <PRE> axis[i] = 1.0 * external[i] </PRE>
	 *         
	 *          <i> MAP_SWAP </i> 
	 *          when the external objects axis[] array has a different
	 *         index scheme than this object (thus the mapping between external
	 *         and internal is:
	 * 
	 *         <PRE> axis[i] = 1.0 * external[1-i] </PRE>
	 */
	public int[] mapAxis(String[] externalAxisName) {
		// Both orders are checked below; if the external pair matches in the same order, MAP_SAME
		// wins even when a swapped match would also hold.
		if ((null == externalAxisName) || (externalAxisName.length < 2)) {
			throw new AxisNameMismatchException(
					"externalAxisName is not defined");
		}

		if (axisName[0].equals(externalAxisName[0])
				&& axisName[1].equals(externalAxisName[1])) {
			return MAP_SAME;
		}

		if (axisName[0].equals(externalAxisName[1])
				&& axisName[1].equals(externalAxisName[0])) {
			return MAP_SWAP;
		}

		// Names that match in neither order are an error, not a null result.
		throw new AxisNameMismatchException("\n\t internal: [" + axisName[0]
				+ ", " + axisName[1] + "]   external: [" + externalAxisName[0]
				+ ", " + externalAxisName[1] + "]");
	} //end mapAxis

	/**
	 * Map the user origin to the voxel index axes. 
	 * (convenience method)
	 * 
	 * @param imageView
	 * @return  [ planeX, planeY ] representation of user origin
	 * @see getDataOrigin(ImageView imageView, int[] map)
	 */
	public double[] getDataOrigin(ImageView imageView) {
		if (null == imageView) {
			return null;
		}
		// mapAxis throws AxisNameMismatchException when the view's plane axes do not match these
		// names, so this does not return null in that case.
		return getDataOrigin(imageView, mapAxis(imageView.getAxisOnPlane()));
	} //end getDataOrigin

	/**
	 * Map the user origin to voxel index axes. Specifically, 
	 * 	[ voxelIndex[axis[0], x], voxelIndex[axis[1], y] ]
	 * The origin is the upper, left corner --- the low-index corner of the 
	 * displayed image.
	 * 
	 * @param imageView
	 *            -- The ImageView to map against
	 * @param map
	 *            -- the axis mapping (to determine whether the plane is
	 *            reversed)
	 * @return [ planeX, planeY ] representation of user origin
	 * @see ImageView.valueUser2Data(double value, int axis)
	 */
	public double[] getDataOrigin(ImageView imageView, int[] map) {
		// Returns null, not an exception, when no origin has been set.
		if (null == imageView || null == userOrigin) {
			return null;
		}

		double[] newData = new double[2];
		// The result is ordered by the view's axes, not display X/Y: for a map of [1, 0], user X
		// is converted along axis 1 and stored in slot 1. map must hold 0 and 1 once each, or one
		// slot stays 0.0.
		newData[map[0]] = imageView.valueUser2Data(userOrigin[0], map[0]);
		newData[map[1]] = imageView.valueUser2Data(userOrigin[1], map[1]);
		if (debugLevel >= 40) {
			System.out.println("DisplayPlotXYRegion.getDataOrigin:");
			System.out.println("         map= [" + map[0] + ", " + map[1]
					+ " ]");
			System.out.println("  userOrigin= [ " + userOrigin[0] + ", "
					+ userOrigin[1] + " ]");
			System.out.println("  dataOrigin= [ " + newData[0] + ", "
					+ newData[1] + " ]");
		}

		return newData;
	} //end getDataOrigin

	/**
	 * Map the user end to the voxel index axes. 
	 * (convenience method)
	 * 
	 * @param imageView
	 * @return  [ planeX, planeY ] representation of user end
	 * @see getDataEnd(ImageView imageView, int[] map)
	 */
	public double[] getDataEnd(ImageView imageView) {
		if (null == imageView) {
			return null;
		}
		// mapAxis throws AxisNameMismatchException when the view's plane axes do not match these
		// names.
		return getDataEnd(imageView, mapAxis(imageView.getAxisOnPlane()));
	} //end getDataEnd

	/**
	 * Map the user end to voxel index axes. Specifically, 
	 * 	[ voxelIndex[axis[0], x], voxelIndex[axis[1], y] ]
	 * The end is the lower, right corner --- the upper-index corner of the 
	 * displayed image.
	 * 
	 * @param imageView
	 *            -- The ImageView to map against
	 * @param map
	 *            -- the axis mapping (to determine whether the plane is
	 *            reversed)
	 * @return [ planeX, planeY ] representation of user end
	 * @see ImageView.valueUser2Data(double value, int axis)
	 */
	public double[] getDataEnd(ImageView imageView, int[] map) {
		// Returns null, not an exception, when no end has been set.
		if (null == imageView || null == userEnd) {
			return null;
		}

		double[] newData = new double[2];
		// As in getDataOrigin, slot map[i] receives the user coordinate i converted along axis
		// map[i].
		newData[map[0]] = imageView.valueUser2Data(userEnd[0], map[0]);
		newData[map[1]] = imageView.valueUser2Data(userEnd[1], map[1]);
		if (debugLevel >= 40) {
			System.out.println("DisplayPlotXYRegion.getDataEnd:");
			System.out.println("         map= [" + map[0] + ", " + map[1]
					+ " ]");
			System.out.println("  userEnd= [ " + userEnd[0] + ", "
					+ userEnd[1] + " ]");
			System.out.println("  dataEnd= [ " + newData[0] + ", "
					+ newData[1] + " ]");
		}

		return newData;
	} //end getDataEnd

	// ====================================================
	/**
	 * Clone this instance of DisplayPlotXYRegion, copying its arrays.
	 * (This overrides the Object.clone() method.)
	 * 
	 * @see java.lang.Cloneable
	 * 
	 * @return A copy of the current instance
	 * @see DisplayRegion
	 */
	public Object clone() {
		try {
			// super.clone copies references only, so each array is copied below to keep setters on
			// the clone from changing this object; debugLevel is copied as well.
			DisplayPlotXYRegion aClone = (DisplayPlotXYRegion) super.clone();
			if (null != axisName) {
				aClone.axisName = axisName.clone();
			}
			if (null != autoUpdate) {
				aClone.autoUpdate = autoUpdate.clone();
			}
			if (null != userOrigin) {
				aClone.userOrigin = userOrigin.clone();
			}
			if (null != userEnd) {
				aClone.userEnd = userEnd.clone();
			}
			return aClone;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since this class implements Cloneable
			throw new InternalError();
		}
	} // end clone

	// =====================================================================
	// Getter and setter methods

	/**
	 * Control automatic updates of the variables when the image size changes.
	 * A value of false in axis 0 or 1 (X or Y, respectively) will leave the
	 * display region of that particular axis unchanged from what it was before
	 * the image changed.
	 * 
	 * @param axis
	 * @param value
	 *            The 'autoUpdate' for the requested axis
	 */
	public void setAutoUpdate(int axis, boolean value) {
		autoUpdate[axis] = value;
	}

	/**
	 * Control automatic updates of the variables when the image size changes.
	 * A value of false in axis 0 or 1 (X or Y, respectively) will leave the
	 * display region of that particular axis unchanged from what it was before
	 * the image changed.
	 * 
	 * @return an array of boolean, each element corresponding to a single axis
	 *         of the image
	 */
	public boolean[] getAutoUpdate() {
		// Returns a copy, so changing the result does not alter this region.
		return autoUpdate.clone();
	}

	/**
	 * Return the autoUpdate value of the requested axis
	 * 
	 * @param axis
	 * @return The 'autoUpdate' for the requested axis
	 */
	public boolean isAutoUpdate(int axis) {
		return autoUpdate[axis];
	}

	public double[] getUserOrigin() {
		// Throws NullPointerException when no origin has been set.
		return userOrigin.clone();
	}

	public double getUserOrigin(int axis) {
		return userOrigin[axis];
	}

	public double[] getUserEnd() {
		// Throws NullPointerException when no end has been set.
		return userEnd.clone();
	}

	public double getUserEnd(int axis) {
		return userEnd[axis];
	}

	public String[] getAxisName() {
		// Unlike the other array getters this returns the internal array, so writes by the caller
		// change this region's names.
		return axisName;
	}

	public String getAxisName(int axis) {
		return axisName[axis];
	}

	// ====================================================
	/**
	 * Return the DebugLevel
	 * 
	 * @see gov.nih.dgarrett.jecand.utility.WithDebugLevel#getDebugLevel()
	 */
	public int getDebugLevel() {
		return debugLevel;
	}

	/**
	 * Set the DebugLevel
	 * 
	 * @see gov.nih.dgarrett.jecand.utility.WithDebugLevel#setDebugLevel(int)
	 */
	public void setDebugLevel(int value) {
		debugLevel = value;
	}

} //end DisplayPlotXYRegion class
