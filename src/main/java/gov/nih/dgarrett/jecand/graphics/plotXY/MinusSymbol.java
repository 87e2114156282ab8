package gov.nih.dgarrett.jecand.graphics.plotXY;

import java.awt.Graphics;

/**
 *  A dash with total length size
 */
public class MinusSymbol extends Symbol implements SymbolStyle {
    /**
     *  Paint the minus symbol at the given position, using the current size,
     *  color, etc. position is /int/ pixel coordinates within the graphics
     *  context g position[0]-> x, and position[1]-> y
     */
    @Override
    public void paintSymbol( Graphics g, int[] position ) {
        // Integer halving: size 8 draws from x-4 to x+4, and size 7 from x-3 to x+3; filled has no
        // effect here.
        int halfSize = size / 2;
        g.setColor( color );
        g.drawLine( position[0] - halfSize, position[1], position[0] + halfSize, position[1] );
    }
}
