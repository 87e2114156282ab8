/*
 * Label style that draws the arrow in three passes: a background-colored outline, then a red stem
 * and triangular head, then background-colored strokes that cut the center line and hollow out the
 * head. The text argument is never drawn. paintLabelOrig repeats the same steps using the
 * foreground color and a slightly larger outline.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.awt.Color;
import java.awt.Graphics;

/**
*Extends NoLabel, which implements LabelStyle. Draws an upward arrow above the label
*position with a line through its center.
*/

public class ArrowUp extends NoLabel implements LabelStyle, AxisConstants 
{
  /**
   * Arrow dimensions in pixels. The half-widths use integer division, so stemWidth 3 is offset by
   * 1 px from the center.
   */
  private int stemWidth = 3;
  private int stemHeight = 6;
  private int headWidth = 10;
  private int headHeight = 6;

  /**
   * Worked example: position y is 100, the label height is 12 and stemHeight is 6. Then baseHead =
   * 100 - (1 + 6 + 6) = 87, so the red stem covers rows 87 to 92, one row above the label's top
   * edge at 94, and the head tip is at 81.
   */
  public void paintLabel( Graphics g, String text, int[] position, int[] width )
  {
    g.setColor(this.background);
    // The outline pass sits one pixel lower and extends 2 px past each side of the stem and 3 px
    // past each side of the head, so it frames the red arrow painted over it.
    int baseHead = position[1] + 1 - (1 + this.stemHeight + width[1]/2);
    g.fillRect( position[0] - 2 - this.stemWidth/2, baseHead, this.stemWidth + 4, this.stemHeight );
    int[] headX = { position[0] - 3 - this.headWidth/2, 
    position[0], position[0] + 3 + this.headWidth/2 };
    int[] headY = { baseHead + 2, 
    baseHead - 4 - this.headHeight, 
    baseHead + 2 };
    g.fillPolygon(headX, headY, 3);

//  highlight arrow part
    g.setColor(new Color(245, 10, 10) );
    baseHead = position[1] - (1 + this.stemHeight + width[1]/2);
    g.fillRect( position[0] - this.stemWidth/2, baseHead, this.stemWidth, this.stemHeight );
    headX = new int[] { position[0] - this.headWidth/2, 
        position[0], position[0] + this.headWidth/2 };
    headY = new int[] { baseHead, 
        baseHead - this.headHeight, 
        baseHead };
    g.fillPolygon(headX, headY, 3);
    
      g.setColor(this.background);      
      
      //draw cross
      g.drawLine(position[0], position[1] - width[1]/2, 
                 position[0], baseHead-headHeight/2);
      
      //return edges to color
      headX[0] += 2;
      headX[2] -= 1;
      headY[0] -= 1;
      headY[1] += 2;
      headY[2] -= 1;
      
      // The color is still the background here, so this inset triangle hollows out the head and
      // leaves only a thin red rim.
      g.fillPolygon(headX, headY, 3);
  }

  /**
   * Draws the same shape as paintLabel but in the foreground color, with a stem outline 3 px wider
   * on each side and a head outline reaching 2 px higher.
   */
  public void paintLabelOrig( Graphics g, int[] position, int[] width )
  {
    g.setColor(this.background);
    int baseHead = position[1] + 1 - (1 + this.stemHeight + width[1]/2);
    g.fillRect( position[0] - 3 - this.stemWidth/2, baseHead, this.stemWidth + 6, this.stemHeight );
    int[] headX = { position[0] - 3 - this.headWidth/2, 
    position[0], position[0] + 3 + this.headWidth/2 };
    int[] headY = { baseHead + 2, 
    baseHead - 6 - this.headHeight, 
    baseHead + 2 };
    g.fillPolygon(headX, headY, 3);

//  highlight arrow part
    g.setColor(this.foreground);
    baseHead = position[1] - (1 + this.stemHeight + width[1]/2);
    g.fillRect( position[0] - this.stemWidth/2, baseHead, this.stemWidth, this.stemHeight );
    headX = new int[] { position[0] - this.headWidth/2, 
        position[0], position[0] + this.headWidth/2 };
    headY = new int[] { baseHead, 
        baseHead - this.headHeight, 
        baseHead };
    g.fillPolygon(headX, headY, 3);
    
      g.setColor(this.background);      
      
      //draw cross
      g.drawLine(position[0], position[1] - width[1]/2, 
                 position[0], baseHead-headHeight/2);
      
      //return edges to color
      headX[0] += 2;
      headX[2] -= 1;
      headY[0] -= 1;
      headY[1] += 2;
      headY[2] -= 1;
      
      g.fillPolygon(headX, headY, 3);
  }
}
