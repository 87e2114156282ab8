/*
 * Paints a pushpin point that hangs below a label centred on position. A wider triangle in the
 * background colour is filled first, and a V-shaped band in the foreground colour is filled over
 * it, so the triangle shows around the band as a border.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.awt.Graphics;

/// class to generate a label that looks like the point of a pushpin.
public class PointDown extends gov.nih.dgarrett.jecand.graphics.PointerLabel
        implements LabelStyle, AxisConstants {

    /**
     * Uses the PointerLabel defaults of width 8, height 8 and offset 3, with position (100,50) and
     * a text height of 12. This gives basePos (97,59), a background triangle
     * (92,57),(100,72),(110,57), and a band tip at y 69.
     */
    public void paintLabel(Graphics g, String title, int[] position, int[] stringSize) {
        g.setColor(background);
        int[] basePos = new int[2];
        basePos[0] = position[0] + 1 - pointerWidth / 2;
        basePos[1] = position[1] + stringSize[1] / 2 + offset;
        int[] xCoords = new int[3];
        int[] yCoords = new int[xCoords.length];
        xCoords[0] = basePos[0] - 5;
        xCoords[1] = position[0];
        xCoords[2] = basePos[0] + pointerWidth + 5;
        yCoords[0] = basePos[1] - 2;
        yCoords[1] = basePos[1] + pointerHeight + 5;
        yCoords[2] = basePos[1] - 2;
        g.fillPolygon(xCoords, yCoords, 3);

        // The six points trace the outer V and then the inner V, so the filled shape is a band
        // that is open at the top.
        g.setColor(foreground);
        xCoords = new int[6];
        yCoords = new int[xCoords.length];
        xCoords[0] = basePos[0] + 2;
        xCoords[1] = basePos[0] - 2;
        xCoords[2] = position[0];
        xCoords[3] = basePos[0] + pointerWidth + 2;
        xCoords[4] = basePos[0] + pointerWidth - 2;
        xCoords[5] = position[0];
        yCoords[0] = basePos[1];
        yCoords[1] = basePos[1];
        yCoords[2] = basePos[1] + pointerHeight + 2;
        yCoords[3] = basePos[1];
        yCoords[4] = basePos[1];
        yCoords[5] = basePos[1] + pointerHeight - 2;
        g.fillPolygon(xCoords, yCoords, 6);
    }
}
