package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.awt.Graphics;

public class CrossHairLabel extends NoLabel
                            implements LabelStyle, AxisConstants {


  /** xLength and yLength defines the length of the x and y
   *  axis in pixels relative to the label position.
   */
  protected int    xLength = 0x18;
  /**
   * 0x18 is 24 pixels, so each arm reaches 12 pixels from the label position.
   */
  protected int    yLength = 0x18;

  public void paintLabel(
      Graphics g,
      String   text,
      int[]    position,
      int[]    width) {

    g.setColor(foreground);

    // Integer halving drops odd pixels: a length of 25 still draws 12 on each side.
    g.drawLine(position[0]-xLength/2, position[1], position[0]+xLength/2,
                                                         position[1]);

    g.drawLine(position[0], position[1]-yLength/2, position[0],
                                              position[1]+yLength/2);

  } // end paintLabel


  /** isInLabel checks to see if the label includes the
   *  specified mouse location.
   *
   */
  public boolean isInLabel(
                       int[]    mouse,
                       int[]    position,
                       int[]    width) {

    // Strict comparison: with the default 24, offsets up to 11 pixels hit and 12 misses. text and
    // width play no part.
    return Math.abs(mouse[0]-position[0]) < xLength/2 &&
           Math.abs(mouse[1]-position[1]) < yLength/2;
  } // end isInLabel


  public void setXLength(int value) {
    xLength = value;
  }

  public int getXLength() {
    return xLength;
  }


  public void setYLength(int value) {
    yLength = value;
  }

  public int getYLength() {
    return yLength;
  }


} // end class CrossHairLabel
