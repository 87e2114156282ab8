/*
 * Paints an upward triangle centred on position: a base at y plus size/2 and an apex at y minus
 * size/2, outlined unless filled is set, in the inherited colour.
 */
package gov.nih.dgarrett.jecand.graphics.plotXY;

import java.awt.Graphics;

public class TriangleUpEmpty extends Symbol implements SymbolStyle {
    @Override
    public void paintSymbol(Graphics g, int[] position) {

        int halfSize = size/2;
        int[] xBuff = {position[0] - halfSize, 
                       position[0] + halfSize, position[0]};
        int[] yBuff = {position[1] + halfSize, 
                       position[1] + halfSize, position[1] - halfSize};

        g.setColor(color);
        if(filled) {
            g.fillPolygon(xBuff, yBuff, 3);
        } else {
            g.drawPolygon(xBuff, yBuff, 3);
        } 
    }
    
}
