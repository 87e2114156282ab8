package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.awt.Graphics;

/**
*Draws a filled label background with a border and the label text.
*
*/

public class BoxLabel extends NoLabel implements LabelStyle,AxisConstants
{
  public void paintLabel(Graphics g, String text, int[] position, int[] width )
  {
      g.setColor(this.background);
      // The fill reaches one pixel beyond the drawn border on every side, so no older pixels show
      // around it.
      g.fillRect(position[0]-(1+width[0]/2), position[1]-(1+width[1]/2), 3+width[0],3+width[1]);
      g.setColor(this.foreground);
      g.drawRect(position[0]-width[0]/2, position[1]-width[1]/2, width[0],width[1]);
      //text inset 3 pixels from left side
      g.drawString(text,position[0]-width[0]/2+3, position[1]+width[1]/2-4);
  }
  /**
   * Determines if a point lies within the label region.
   * @param mouse position of the mouse, or other  clickable point
   * @param position of label in pixels
   * @param width of the label in pixels
   */
  public boolean isInLabel(int[] mouse, int[] position, int[] width )
  {
      // The comparison is strict, so points on the border count as outside. For a width of 20,
      // offsets up to 9 are inside.
      return (Math.abs(mouse[0] - position[0])<width[0]/2)  && (Math.abs(mouse[1] - position[1])<width[1]/2);
  }
}
