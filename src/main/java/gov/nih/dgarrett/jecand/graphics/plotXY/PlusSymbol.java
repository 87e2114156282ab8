package gov.nih.dgarrett.jecand.graphics.plotXY;

import java.awt.Graphics;

/**
* A plus symbol
*/
public class PlusSymbol extends Symbol implements SymbolStyle {
    /**
    *  Paint the plus symbol at the given position, using the current
    * size, color, etc. position is /int/ pixel coordinates within the
    * graphics context g position[0]-> x, and position[1]-> y
    */
    @Override
    public void paintSymbol( Graphics g, int[] position ) {
        // Both strokes use the same half length, so size 8 gives arms reaching 4 pixels from the
        // center each way; filled is ignored.
        int halfSize = size / 2;
        g.setColor( color );
        g.drawLine( position[0] - halfSize, position[1], position[0] + halfSize, position[1] );
        g.drawLine( position[0], position[1] + halfSize, position[0], position[1] - halfSize );
    }
}
