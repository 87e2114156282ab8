package gov.nih.dgarrett.jecand.graphics.plotXY;

import java.awt.Graphics;

/**
 * Draws an outline by default; setFilled(true) makes it paint a solid disc instead.
 */
public class CircleEmpty extends Symbol implements SymbolStyle {
    /**
     *  Paint the circle symbol at the given position, using the current size,
     *  color, etc. position is /int/ pixel coordinates within the graphics
     *  context g position[0]-> x, and position[1]-> y
     */
    @Override
    public void paintSymbol( Graphics g, int[] position ) {
        g.setColor( color );

        // Centered on position: size 8 at (20,30) gives the 8-wide box starting at (16,26); odd
        // sizes round the half down.
        if ( filled )
            g.fillOval( position[0] - size / 2, position[1] - size / 2, size, size );
        
        else
            g.drawOval( position[0] - size / 2, position[1] - size / 2, size, size );
        
    }
}
