/*
 * Paints an upward triangle with its base at y plus size/2 and its apex at y minus size/2; the
 * constructor sets filled, so it is drawn solid until filled is cleared.
 */
package gov.nih.dgarrett.jecand.graphics.plotXY;

import java.awt.Graphics;

public class TriangleUpFull extends Symbol implements SymbolStyle {
    
    public TriangleUpFull() {
        filled = true;
    }
    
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
