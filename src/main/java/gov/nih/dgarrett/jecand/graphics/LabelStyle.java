package gov.nih.dgarrett.jecand.graphics;

import java.awt.Color;
import java.awt.Graphics;

/**
    <P>description: Generic interface to style to display a label</P>
*/
public interface LabelStyle {
  /**
   * position is the label centre in screen pixels, and width is {total width, total height}, as
   * produced by getWidth.
   */
  public void paintLabel(Graphics g, String label, int[] position, int[] width);

  /**
      isInLabel - see if mouse is within label

      @param mouse - Position of mouse, integer (x, y) screen location 
      @param labelPosition - Center position of label, integer (x, y) screen
           location
      @param labelWidth - Width of label, (total width, total height)

  */
  public boolean isInLabel(int[] mouse, int[] labelPosition, int[] labelWidth);

  public void setForeground(Color value);
  public Color getForeground();

  public void setBackground(Color value);
  public Color getBackground();

}
