package gov.nih.dgarrett.jecand.graphics;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;

import org.junit.Test;

/**
 * Canvas components and the table button faces.
 */
public class ImageComponentFaceTest {

	/** A hidden component that copies its buffer but has no ImageView yet paints nothing,
	 *  without an exception. */
	@Test
	public void hiddenComponentWithoutViewPaintsQuietly() {
		ImageComponent component = new ImageComponent() {
			@Override
			public void paintMyComponent(Graphics g) {
			}
		};
		component.setCopyBuffer(true);
		component.setDrawComponent(false);
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		component.paintComponent(g);
		g.dispose();
	}

	/** A face cloned and given its own menu item leaves the original still following its
	 *  own menu item. */
	@Test
	public void cloneWithOwnMenuItemLeavesOriginalFollowingItsItem() {
		JButton button = new JButton("A");
		JCheckBoxMenuItem item = new JCheckBoxMenuItem("A");
		ButtonFace face = new ButtonFace();
		face.setUpdateText(true);
		face.setTrueText("on");
		face.setFalseText("off");
		face.setButton(button);
		face.setMenuItem(item);
		assertEquals("off", button.getText());

		ButtonFace copy = (ButtonFace) face.clone();
		copy.setButton(new JButton("B"));
		copy.setMenuItem(new JCheckBoxMenuItem("B"));

		item.setSelected(true);
		assertEquals("on", button.getText());
	}
}
