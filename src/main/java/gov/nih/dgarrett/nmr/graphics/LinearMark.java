/*
 * Base for markers drawn as a straight line from displayOrigin to displayEnd. Both points share
 * their coordinate on axisDisplayAt, so the marker moves only along that axis while the line runs
 * along axisDisplayAlong. Subclasses supply the matrix axis and setConstantOriginEnd, which fills
 * in the fixed coordinates. setConstantOriginEnd is rerun whenever the display axis or ImageView
 * changes. The tag box sits just past displayEnd in the line's direction, and paintMark draws the
 * tag before the line.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Abstract class for line based markers
 * i.e. markers whose display position moves along only one axis
 */
public abstract class LinearMark
	extends Mark
	implements AxisConstants {
	protected ContourPlaneSelect contourSelect = null;
	/**
	 * axisDisplayAt and axisDisplayAlong always hold opposite axes, and setAxisDisplayAt keeps
	 * them paired.
	 */
	protected int axisDisplayAt = AXIS_Y;
	protected int axisDisplayAlong = AXIS_X;

	public LinearMark() {
		this(1);
	}

	/**
	 * Calls setConstantOriginEnd during construction, so a subclass override runs before the
	 * subclass's own field initializers.
	 */
	public LinearMark(int axisDisplayAt) {
		setAxisDisplayAt(axisDisplayAt);
	}

	public abstract int getMatrixAxisAlong();

	/**
	 * Shifts half a box past displayEnd along the line, so the box starts at the line's end. For
	 * example, end (100, 40) with width (30, 16) along X gives center (115, 40). A null width
	 * returns displayEnd itself.
	 */
	public int[] getDisplayBoxCenter(int[] boxWidth) {
		int[] boxCenter = new int[2];
		if (boxWidth == null) {
			boxCenter[AXIS_X] = displayEnd[AXIS_X];
			boxCenter[AXIS_Y] = displayEnd[AXIS_Y];
			return boxCenter;
		}

		if (axisDisplayAlong == AXIS_X) {
			boxCenter[AXIS_X] = displayEnd[AXIS_X] + boxWidth[AXIS_X] / 2;
			boxCenter[AXIS_Y] = displayEnd[AXIS_Y];
		} else {
			boxCenter[AXIS_X] = displayEnd[AXIS_X];
			boxCenter[AXIS_Y] = displayEnd[AXIS_Y] + boxWidth[AXIS_Y] / 2;
		}
		return boxCenter;
	}

	protected void setTagBoxWidth(Graphics g) {
		if (g == null)
			return;
		Font font = null;
		if (parent != null)
			font = parent.getFont();
		if (font == null && g != null) {
			font = g.getFont();
			if (parent != null)
				parent.setFont(font);
		}

		if (null != font && null != tag) {
			FontMetrics fm = g.getFontMetrics(font);
			// Sizes the box as the tag text plus 6 pixels of padding each way. Without a tag the
			// previous size is kept.
			if (tagBoxWidth == null)
				tagBoxWidth = new int[2];
			tagBoxWidth[AXIS_X] = 6 + fm.stringWidth(tag);
			tagBoxWidth[AXIS_Y] = 6 + fm.getHeight();
		}
	}

	public int[] getTagBoxWidth() {
		return tagBoxWidth;
	}

	public void paintMark(Graphics g, boolean drawTag) {
		if (null == g || imageView == null)
			return;

		// The tag border, the tag text and the line all use this color; paintTag restores it after
		// filling the background.
		g.setColor(foreground);

		if (drawTag)
			paintDisplayTag(g);

		// draw marker as a line
		g.drawLine(displayOrigin[AXIS_X], displayOrigin[AXIS_Y], displayEnd[AXIS_X], displayEnd[AXIS_Y]);
	}

	public void setContourSelect(ContourPlaneSelect value) {
		contourSelect = value;
	}

	public ContourPlaneSelect getContourSelect() {
		return contourSelect;
	}

	public void setImageView(ImageView value) {
		super.setImageView(value);
		setConstantOriginEnd();
	}

	public void setAxisDisplayAt(int value) {
		if (value != AXIS_X && value != AXIS_Y)
			throw new IllegalArgumentException("LinearMark.setAxisDisplayAt: axis must be X or Y");
		axisDisplayAt = value;
		// Runs before axisDisplayAlong is switched, so the subclass sees the new display axis but
		// the previous along axis.
		setConstantOriginEnd();
		if (axisDisplayAt == AXIS_X)
			axisDisplayAlong = AXIS_Y;
		else
			axisDisplayAlong = AXIS_X;
	}

	public int getAxisDisplayAt() {
		return axisDisplayAt;
	}

	public int getAxisDisplayAlong() {
		return axisDisplayAlong;
	}

	/**
	 * Moves both endpoints together, so the line stays parallel to axisDisplayAlong.
	 */
	public void setDisplayPosition(int value) {
		displayOrigin[axisDisplayAt] = value;
		displayEnd[axisDisplayAt] = value;
	}

	public int getDisplayPosition() {
		return displayOrigin[axisDisplayAt];
	}

	public void offsetDisplayPosition(int value) {
		displayOrigin[axisDisplayAt] += value;
		displayEnd[axisDisplayAt] += value;
	}

	protected abstract void setConstantOriginEnd();

}
