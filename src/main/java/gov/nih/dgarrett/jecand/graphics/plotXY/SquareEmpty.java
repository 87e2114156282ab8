package gov.nih.dgarrett.jecand.graphics.plotXY;

import java.awt.Graphics;

public class SquareEmpty extends Symbol implements SymbolStyle {
    /**
    *  Paint the square symbol at the given position, using the current
    * size, color, etc. position is /int/ pixel coordinates within the
    * graphics context g position[0]-> x, and position[1]-> y
    */
    @Override
    public void paintSymbol( Graphics g, int[] position ) {
        g.setColor( color );

        // Same box as the circle: size 8 at (20,30) starts at (16,26); drawRect's outline spans
        // one pixel more than fillRect.
        if ( filled )
            g.fillRect( position[0] - size / 2, position[1] - size / 2, size, size );
        
        else
            g.drawRect( position[0] - size / 2, position[1] - size / 2, size, size );
        
    }
}
