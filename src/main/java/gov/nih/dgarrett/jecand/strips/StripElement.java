package gov.nih.dgarrett.jecand.strips;

import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.table.Row;

/**
 *  Strip element for scaled table strips that include strips for either a single
 *  dimension or a single dimension-pair.
 */
public class StripElement extends ElementRange implements StripSelector, AxisConstants, Cloneable {

	/**
	 *  Current axis dimension for which strips are visually placed at different
	 *  locations along this axis. <P>
	 */
	protected int axisAlong = 0;
	/**
	 *  Current axis dimension which defines axis along which strips are placed.
	 *  At must be different from along. <P>
	 */
	protected int axisAt = 1;


	/**
	 *  Width of scaled table strips to take. <P>
	 */
	protected int width = -1;


	/**
	 *  Center of scaled table strip for at. -1 is not set. <P>
	 */
	protected int center = -1;

	/**
	 * Position for this strip for the end-user viewer. <P>
	 */
	protected int positionID = -1;
	
	/**
	 * Row with the data for this strip. Optional, may be null. <P>
	 */
	protected Row row = null;
	
	/**
	 * The ImageView that this StripElement belongs to. Optional, may be null. <P>
	 */
	protected ImageView imageView = null;
	
	/**
	 * Defaults are axisAlong 0, axisAt 1, width -1 and no full size, so the strip stays undefined
	 * until width, center and full size are all set.
	 */
	public StripElement() {
		this(0, 1, -1, (int[])null);
	}

	/**
	 *  Blank axisStrip
	 *
	 *@param  axisAlong  The new AxisAlong value
	 *@param  axisAt     The new AxisAt value
	 *@param  width      The new width value
	 *@param  matrixSize - full size of the matrix
	 */
	public StripElement(int axisAlong, int axisAt, int width, int[] matrixSize) {
		// The full size is set first, so each later setter's updateElementRange sees the matrix
		// dimensions.
		setFullSize(matrixSize);
		setAxisAlong(axisAlong);
		setAxisAt(axisAt);
		setWidth(width);
	}


	public static StripElement getBlankStrip(int axisAlong, int axisAt, int width) {
		return new StripElement(axisAlong, axisAt, width, (int[])null);
	}

	/**
	 *  true if at is currently defined on an axis.
	 *
	 *@return    The axisDefined value
	 */
	public boolean stripDefined() {
		// center must be strictly positive; both 0 and -1 count as unset.
		return (fullSize != null &&
			axisAlong != axisAt &&
			axisAlong >= 0 && axisAlong < dimCount &&
			axisAt >= 0 && axisAt < dimCount &&
			center > 0 && width > 0 && dimCount > 0);
	}


	/**
	 *  False if currently showing a strip element pair.
	 *
	 *@return    The blankStrip value
	 */
	public boolean isBlankStrip() {
		// A blank strip has usable axes and width but no matrix size or element range yet.
		return (axisAlong != axisAt && axisAlong >= 0 && axisAt >= 0 && width > 0 &&
			(null == fullSize || null == start || null == size));
	}


	/**
	 *  Update element range based on strip size, center and current axes.
	 */
	protected void updateElementRange() {
		// don't check stripDefined here, as need rangeAxis set

		// Redo setRangeAxis in case the order between axisAlong and axisAt changed
		if (axisAlong != axisAt && axisAlong >= 0 && axisAt >= 0 && width > 0) {
			// rangeAxis is kept in ascending order whatever the along and at roles; along 2 with
			// at 0 gives {0, 2}.
			if (axisAlong < axisAt) {
				setRangeAxis(new int[]{axisAlong, axisAt});
			} else {
				setRangeAxis(new int[]{axisAt, axisAlong});
			}
		}
		if (!stripDefined()) {
			return;
		}

		// The along axis always spans the whole matrix, starting at 0.
		setSize(fullSize[axisAlong], axisAlong);
		setStart(0, axisAlong);

		setSize(width, axisAt);
		// Integer division centers the strip: center 20 with width 5 starts at 18 and covers 18 to
		// 22; width 4 also starts at 18 and covers 18 to 21. No clamping is done, so a center
		// below width / 2 gives a negative start.
		setStart(center - (width / 2), axisAt);

	}

	/**
	 *  True if axis is either at or along in this StripSelector.
	 *
	 *@param  axis  Axis to check
	 *@return       The axisOnStrip value
	 */
	public boolean isAxisOnStrip(int axis) {
		return (axis == axisAt || axis == axisAlong);
	}


	public Object clone() {
		return super.clone();
	}


	/**
	 * Folds the strip fields and then each inherited array, element by element, in a fixed order.
	 * positionID, row and imageView are left out, as they are in equals.
	 */
	public int hashCode() {
		int MULT = 31;
		int h = nElements;
		h = MULT * h + axisAlong;
		h = MULT * h + axisAt;
		h = MULT * h + center;
		h = MULT * h + width;
		if (null != start) {
			for (int i = 0; i < start.length; i++) {
				h = MULT * h + start[i];
			}
		}
		if (null != size) {
			for (int i = 0; i < size.length; i++) {
				h = MULT * h + size[i];
			}
		}
		if (null != fullSize) {
			for (int i = 0; i < fullSize.length; i++) {
				h = MULT * h + fullSize[i];
			}
		}
		if (null != rangeAxis) {
			for (int i = 0; i < rangeAxis.length; i++) {
				h = MULT * h + rangeAxis[i];
			}
		}
		if (null != perpAxis) {
			for (int i = 0; i < perpAxis.length; i++) {
				h = MULT * h + perpAxis[i];
			}
		}
		return h;
	}


	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Because this is an instanceof test, subclass instances can compare equal to a
		// StripElement.
		if (obj == null || (obj instanceof StripElement) == false) {
			return false;
		}

		StripElement elRange = (StripElement) obj;
		if (axisAlong != elRange.axisAlong ||
			axisAt != elRange.axisAt ||
			center != elRange.center ||
			width != elRange.width) {
			return false;
		}

		// Only the strip fields are compared here; the inherited range is compared by
		// ElementRange.equals.
		return super.equals(elRange);
	}


	public void setFullSize(int[] value) {
		super.setFullSize(value);
		// A null matrix size skips the range update, so the earlier start and size remain.
		if (null == value) {
			return;
		}
		updateElementRange();

	}
	

	/**
	 * Returns the key name for the position of this StripElement within the
	 * data. The key name combines the project name of the ImageView, if any,
	 * with the positionID; without an ImageView it is just the positionID.
	 */
	public String getPositionKey(){
		if (null != imageView){
			// With project "abc" and positionID 3 the key is "abc_3"; with no ImageView it is "3".
			return new String(imageView.getProjectName() + "_" + positionID);
		} else {
			return String.valueOf(positionID);
		}
	}


	public void setAxisAt(int value) {
		axisAt = value;
		updateElementRange();
	}


	/**
	 *  Getter for property axisAt.
	 *
	 *@return    Value of property axisAt.
	 */
	public int getAxisAt() {
		return this.axisAt;
	}


	/**
	 *  Setter for property axisAlong.
	 *
	 *@param  value  New value of property axisAlong.
	 */
	public void setAxisAlong(int value) {
		axisAlong = value;
		updateElementRange();
	}


	/**
	 *  Getter for property axisAlong.
	 *
	 *@return    Value of property axisAlong.
	 */
	public int getAxisAlong() {
		return this.axisAlong;
	}


	/**
	 *  Setter for property width.
	 *
	 *@param  value  New value of property width.
	 */
	public void setWidth(int value) {
		width = value;
		updateElementRange();
	}


	/**
	 *  Getter for property width.
	 *
	 *@return    Value of property width.
	 */
	public int getWidth() {
		return this.width;
	}


	/**
	 *  Setter for property center.
	 *
	 *@param  value  New value of property center.
	 */
	public void setCenter(int value) {
		center = value;
		updateElementRange();
	}


	/**
	 *  Getter for property center.
	 *
	 *@return    Value of property center.
	 */
	public int getCenter() {
		return this.center;
	}


	/**
	 *  Setter for property positionID.
	 *
	 *@param  value  New value of property positionID.
	 */
	public void setPositionID(int value) {
		// positionID does not affect the element range, so no update runs.
		positionID = value;
	}


	/**
	 *  Getter for property positionID.
	 *
	 *@return    Value of property positionID.
	 */
	public int getPositionID() {
		return this.positionID;
	}


	/**
	 *  Setter for property row.
	 *
	 *@param  value  New value of property row.
	 */
	public void setRow(Row value) {
		// A clone is kept, not the caller's Row; a null value throws NullPointerException.
		row = (Row) value.clone();
	}


	/**
	 *  Getter for property row.
	 *
	 *@return    Value of property row.
	 */
	public Row getRow() {
		return this.row;
	}


	/**
	 *  Setter for the imageView. 
	 *
	 *@param  value  New value of property imageView.
	 */
	public void setImageView(ImageView value) {
		// In this class the ImageView is used only by getPositionKey.
		imageView = value;
	}


	/**
	 *  Getter for property imageView.
	 *
	 *@return    Value of property imageView.
	 */
	public ImageView getImageView() {
		return this.imageView;
	}	

}
