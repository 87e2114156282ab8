/*
 * A LabelStyle that paints nothing and never reports the mouse inside a label, yet still stores
 * its colours. OvalLabel extends it and draws with those stored colours.
 */
package gov.nih.dgarrett.jecand.graphics;

import java.awt.Color;
import java.awt.Graphics;

/**
    <P>description: LabelStyle which does not paint anything.</P>
*/
public class NoLabel implements LabelStyle {

  protected Color foreground = null;
  protected Color background = null;

  public void paintLabel(Graphics g, String label, int[] position, int[] width) {
  }

  public boolean isInLabel(int[] mouse, int[] labelPosition, int[] labelWidth) {
    return false;
  }

  public void setForeground(Color value) {
    foreground = value;
  }

  public Color getForeground() {
    return foreground;
  }

  public void setBackground(Color value) {
    background = value;
  }

  public Color getBackground() {
    return background;
  }

}
