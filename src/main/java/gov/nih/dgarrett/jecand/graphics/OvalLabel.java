package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.awt.Graphics;

/**
    <P>description: Draws the label text inside an oval at a position</P>
*/
public class OvalLabel extends NoLabel implements LabelStyle, AxisConstants {

  /**
   * Fills a slightly larger background oval first, then draws the outline and text in the
   * foreground. Position (100, 50) with width {36, 16} fills at (80, 40) size 41x21, outlines at
   * (82, 42) size 36x16, and puts the text baseline at (85, 54).
   */
  public void paintLabel(Graphics g, String label, int[] position, int[] width) {
    g.setColor(background);
    g.fillOval(position[0] - (2+width[0]/2), position[1] - (2+width[1]/2),
               5+width[0], 5+width[1]);

    g.setColor(foreground);

    // Draw oval
    g.drawOval(position[0]-width[0]/2, position[1]-width[1]/2, width[0], width[1]);
    g.drawString(label, position[0]-width[0]/2 + 3, position[1]+width[1]/2 - 4);
  }

  /**
   * Tests the bounding rectangle, not the oval, with strict limits: for a width of 36 the mouse
   * must lie within 17 pixels of the centre in x.
   */
  public boolean isInLabel(int[] mouse, int[] labelPosition, int[] labelWidth) {
    if ((Math.abs(mouse[0] - labelPosition[0]) < (labelWidth[0]/2)) && (Math.abs(mouse[1] - labelPosition[1]) < (labelWidth[1]/2)))
      return true;
    else
      return false;
  }
}
