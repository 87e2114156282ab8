/*
 * Holds the state that all markers share: a text tag, the measured size of its box, the owning
 * ImageComponent and ImageView, a color, two screen points and a link ID. Subclasses decide where
 * the tag box sits through getDisplayBoxCenter. setTagBoxWidth must run with a Graphics before
 * isInDisplayBox can report a hit or paintDisplayTag can draw anything, and clearTag undoes both.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Abstract class for all markers
 */
public abstract class Mark implements AxisConstants {
	protected String tag = null;
	/**
	 * Tag box width and height in pixels, indexed by AXIS_X and AXIS_Y. It stays null until
	 * setTagBoxWidth measures a tag.
	 */
	protected int[] tagBoxWidth = null;
	protected ImageComponent parent = null;
	protected ImageView imageView = null;
	protected Color foreground;
	/**
	 * Screen endpoints in pixels, indexed by AXIS_X and AXIS_Y.
	 */
	protected int[] displayOrigin = new int[2];
	protected int[] displayEnd = new int[2];
	protected long linkID = 0;

	public Mark() {
		foreground = new Color(248, 248, 255);
	}

	public abstract void paintMyComponent(Graphics g);

	public abstract void paintMyComponent(Graphics g, boolean drawTag);

	public abstract int[] getDisplayBoxCenter(int[] boxWidth);

	/**
	 * A hit needs the mouse strictly inside half the box size around its center. For example, a
	 * box 30 wide centered at x 115 accepts x from 101 to 129.
	 */
	public boolean isInDisplayBox(int[] mouse) {
		if (tagBoxWidth == null)
			return false;
		if (mouse == null)
			return false;
		int[] tagBoxCenter = getDisplayBoxCenter(tagBoxWidth);
		return Math.abs(mouse[AXIS_X] - tagBoxCenter[AXIS_X]) < tagBoxWidth[AXIS_X] / 2
			&& Math.abs(mouse[AXIS_Y] - tagBoxCenter[AXIS_Y]) < tagBoxWidth[AXIS_Y] / 2;
	}

	/**
	 * Uses parent for the clip and background, so parent must be set before a tag is painted.
	 */
	public void paintTag(Graphics g, int[] boxCenter, int[] boxWidth) {
		if (null == tag || null == boxCenter || null == boxWidth)
			return;

		// clear background of tag box
		g.setClip(0, 0, parent.getWidth(), parent.getHeight());
		g.setColor(parent.getBackground());
		g.fillRect(
			boxCenter[AXIS_X] - boxWidth[AXIS_X] / 2,
			boxCenter[AXIS_Y] - boxWidth[AXIS_Y] / 2,
			boxWidth[AXIS_X],
			boxWidth[AXIS_Y]);

		// draw border of tag box
		g.setColor(foreground);

		g.drawRect(
			boxCenter[AXIS_X] - boxWidth[AXIS_X] / 2,
			boxCenter[AXIS_Y] - boxWidth[AXIS_Y] / 2,
			boxWidth[AXIS_X],
			boxWidth[AXIS_Y]);

		// draw text in tag box
		g.drawString(
			tag,
			boxCenter[AXIS_X] - boxWidth[AXIS_X] / 2 + 4,
			boxCenter[AXIS_Y] + boxWidth[AXIS_Y] / 2 - 4);
	}

	/**
	 * While no width has been measured, paintTag returns without drawing because boxWidth is null.
	 */
	protected void paintDisplayTag(Graphics g) {
		int[] tagBoxCenter = getDisplayBoxCenter(tagBoxWidth);
		if (null != tagBoxCenter)
			paintTag(g, tagBoxCenter, tagBoxWidth);
	}

	/**
	 * Prefers the parent's font; if the parent has none, it takes the Graphics font and stores it
	 * on the parent. Text 24 wide with font height 14 gives a box of 30 by 20.
	 */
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
			if(tagBoxWidth == null)
				tagBoxWidth = new int[2];
			tagBoxWidth[AXIS_X] = 6 + fm.stringWidth(tag);
			tagBoxWidth[AXIS_Y] = 6 + fm.getHeight();
		}
	}

	public int[] getTagBoxWidth() {
		return tagBoxWidth;
	}

	public void paintMark(Graphics g) {
		paintMark(g, true);
	}

	public abstract void paintMark(Graphics g, boolean drawTag);

	public void setTag(String value) {
		tag = value;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Also drops the measured size, so isInDisplayBox returns false until a new tag is measured.
	 */
	public void clearTag() {
		tag = null;
		tagBoxWidth = null;
	}

	protected void setParent(ImageComponent value) {
		parent = value;
	}

	public ImageComponent getParent() {
		return parent;
	}
	
	public void setImageView(ImageView value)
	{
		imageView = value;
	}
	public ImageView getImageView()
	{
		return imageView;
	}

	public void setForeground(Color value) {
		foreground = value;
	}

	public Color getForeground() {
		return foreground;
	}
	
	public void setLinkID(long value)
	{
		linkID = value;
	}
	
	public long getLinkID()
	{
		return linkID;
	}

}
