/*
 * Paints the same downward triangle as the outlined variant, but the constructor sets filled, so
 * it is drawn solid unless filled is later cleared; the vertices lie size/2 from the position.
 */
package gov.nih.dgarrett.jecand.graphics.plotXY;

import java.awt.Graphics;

public class TriangleDownFull extends Symbol implements SymbolStyle {

    public TriangleDownFull() {
        filled = true;
    }

    @Override
    public void paintSymbol(Graphics g, int[] position) {
        int halfSize = size/2;
        int[] xBuff = {position[0] - halfSize, 
                       position[0] + halfSize, position[0]};
        int[] yBuff = {position[1] - halfSize, 
                       position[1] - halfSize, position[1] + halfSize};

        g.setColor(color);
        if(filled) {
            g.fillPolygon(xBuff, yBuff, 3);
        } else {
            g.drawPolygon(xBuff, yBuff, 3);
        } 
    }
    
}
