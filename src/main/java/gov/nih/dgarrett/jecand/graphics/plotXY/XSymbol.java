/*
 * Paints an X as two diagonal lines reaching size/2 from position in each direction, in the
 * inherited colour; the filled setting is not consulted.
 */
package gov.nih.dgarrett.jecand.graphics.plotXY;

import java.awt.Graphics;

public class XSymbol extends Symbol implements SymbolStyle {

    @Override
    public void paintSymbol(Graphics g, int[] position) {

        int halfSize = size/2;
        g.setColor(color);
        g.drawLine(position[0] - halfSize, position[1] + halfSize, 
                   position[0] + halfSize, position[1] - halfSize);
        g.drawLine(position[0] - halfSize, position[1] - halfSize, 
                   position[0] + halfSize, position[1] + halfSize);

    }
    
}
