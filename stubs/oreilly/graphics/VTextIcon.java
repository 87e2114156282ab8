/*
 * Stand-in for oreilly.graphics.VTextIcon, a small outside class (an Icon that
 * paints a text vertically) that is not served by Maven Central and cannot be
 * had. Only the members the program calls are here: the constructor, setLabel
 * and the Icon methods. The text is drawn as upright characters stacked from
 * top to bottom, centred in the icon's width, in the component's font and
 * foreground colour.
 */
package oreilly.graphics;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;

public class VTextIcon implements Icon {

	/** Space in pixels around the stacked characters. */
	private static final int PAD = 2;

	private final Component component;
	private String label;

	/**
	 * @param component the component whose font and foreground draw the text
	 * @param label the text, null drawn as nothing
	 * @param rotation how the characters are placed; the program passes 1, upright
	 *        characters stacked from top to bottom, which is the only form drawn here
	 */
	public VTextIcon(Component component, String label, int rotation) {
		this.component = component;
		this.label = label;
	}

	/** Changes the text; the component using the icon is revalidated by its caller. */
	public void setLabel(String label) {
		this.label = label;
	}

	private FontMetrics metrics(Component c) {
		Component source = (null != component) ? component : c;
		if (null == source) {
			return null;
		}
		Font font = source.getFont();
		if (null == font) {
			return null;
		}
		return source.getFontMetrics(font);
	}

	private int[] codePoints() {
		return (null == label) ? new int[0] : label.codePoints().toArray();
	}

	private static int charHeight(FontMetrics fm) {
		return fm.getAscent() + fm.getDescent();
	}

	@Override
	public int getIconWidth() {
		FontMetrics fm = metrics(null);
		if (null == fm) {
			return 2 * PAD;
		}
		int width = 0;
		for (int cp : codePoints()) {
			width = Math.max(width, fm.charWidth(cp));
		}
		return width + 2 * PAD;
	}

	@Override
	public int getIconHeight() {
		FontMetrics fm = metrics(null);
		if (null == fm) {
			return 2 * PAD;
		}
		return codePoints().length * charHeight(fm) + 2 * PAD;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		FontMetrics fm = metrics(c);
		if (null == fm || null == label) {
			return;
		}
		Component source = (null != component) ? component : c;
		g.setFont(fm.getFont());
		g.setColor(source.getForeground());
		int width = getIconWidth() - 2 * PAD;
		int lineHeight = charHeight(fm);
		int baseline = y + PAD + fm.getAscent();
		for (int cp : codePoints()) {
			String ch = new String(Character.toChars(cp));
			int cx = x + PAD + (width - fm.charWidth(cp)) / 2;
			g.drawString(ch, cx, baseline);
			baseline += lineHeight;
		}
	}
}
