package gov.nih.dgarrett.jecand.graphics.plotXY;

import java.awt.Graphics;

public class CircleFull extends Symbol implements SymbolStyle {
    public CircleFull() {
        // Only the default fill differs from CircleEmpty; a later setFilled(false) makes this draw
        // an outline circle.
        filled = true;
    }

    /**
     *  Paint the circle symbol at the given position, using the current size,
     *  color, etc. position is /int/ pixel coordinates within the graphics
     *  context g position[0]-> x, and position[1]-> y
     */
    @Override
    public void paintSymbol( Graphics g, int[] position ) {
        g.setColor( color );

        // Same centering as CircleEmpty: size 8 at (20,30) fills the box starting at (16,26), 8
        // pixels wide.
        if ( filled )
            g.fillOval( position[0] - size / 2, position[1] - size / 2, size, size );
        
        else
            g.drawOval( position[0] - size / 2, position[1] - size / 2, size, size );
        
    }
}
