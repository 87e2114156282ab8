/*
 * Paints a pushpin point to the right of a label centred on position. A background-coloured
 * triangle is filled first, then a foreground chevron band is filled over it, so the triangle
 * shows around the band as a border.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.awt.Graphics;

/// class to generate a label that looks like the point of a pushpin.
public class PointRight extends gov.nih.dgarrett.jecand.graphics.PointerLabel
        implements LabelStyle, AxisConstants {

    /**
     * Uses the defaults of width 8, height 8 and offset 3, with position (100,50) and a text width
     * of 40. This gives basePos (123,46), a background triangle (121,43),(135,50),(121,57), and a
     * band tip at x 133.
     */
    public void paintLabel(Graphics g, String title, int[] position, int[] stringSize) {
        g.setColor(background);
        int[] basePos = new int[2];
        basePos[0] = position[0] + stringSize[0] / 2 + offset;
        basePos[1] = position[1] - pointerWidth / 2;
        int[] xCoords = new int[3];
        int[] yCoords = new int[xCoords.length];
        xCoords[0] = basePos[0] - 2;
        xCoords[1] = basePos[0] + pointerHeight + 4;
        xCoords[2] = basePos[0] - 2;
        yCoords[0] = basePos[1] - 3;
        yCoords[1] = position[1];
        yCoords[2] = basePos[1] + pointerWidth + 3;
        g.fillPolygon(xCoords, yCoords, 3);

        // Mirrors PointLeft: the tips sit at basePos[0]+pointerHeight plus or minus 2, so the band
        // is 4 pixels thick and points right.
        g.setColor(foreground);
        xCoords = new int[6];
        yCoords = new int[xCoords.length];
        xCoords[0] = basePos[0];
        xCoords[1] = basePos[0];
        xCoords[2] = basePos[0] + pointerHeight + 2;
        xCoords[3] = basePos[0];
        xCoords[4] = basePos[0];
        xCoords[5] = basePos[0] + pointerHeight - 2;
        yCoords[0] = basePos[1] + 2;
        yCoords[1] = basePos[1] - 2;
        yCoords[2] = position[1];
        yCoords[3] = basePos[1] + pointerWidth + 2;
        yCoords[4] = basePos[1] + pointerWidth - 2;
        yCoords[5] = position[1];
        g.fillPolygon(xCoords, yCoords, 6);
    }
}
