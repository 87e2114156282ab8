package gov.nih.dgarrett.jecand.graphics.plotXY;

import java.awt.Graphics;

public class SquareFull extends Symbol implements SymbolStyle {
    public SquareFull() {
        // Only the default fill differs from SquareEmpty; setFilled can still switch this to an
        // outline at any time afterward.
        filled = true;
    }

    /**
    *  Paint the square symbol at the given position, using the current
    * size, color, etc. position is /int/ pixel coordinates within the
    * graphics context g position[0]-> x, and position[1]-> y
    */
    @Override
    public void paintSymbol( Graphics g, int[] position ) {
        g.setColor( color );

        if ( filled )
            g.fillRect( position[0] - size / 2, position[1] - size / 2, size, size );
        
        else
            g.drawRect( position[0] - size / 2, position[1] - size / 2, size, size );
        
    }
}
