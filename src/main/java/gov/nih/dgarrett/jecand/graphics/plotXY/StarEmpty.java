package gov.nih.dgarrett.jecand.graphics.plotXY;

import java.awt.Graphics;

public class StarEmpty extends Symbol implements SymbolStyle {
    /**
    *  Paint the star symbol at the given position, using the current
    * size, color, etc. position is /int/ pixel coordinates within the
    * graphics context g position[0]-> x, and position[1]-> y
    */
    @Override
    public void paintSymbol( Graphics g, int[] position ) {
        int halfSize = size / 2;
        int quarterSize = size / 4;
        // Keeps the notch vertices off the center lines; for sizes below 4 the quarter would be
        // zero and the star would collapse onto its axes.
        if ( 0 == quarterSize )
            quarterSize = 1;

        // Eight vertices alternate tips at half size and notches at quarter size, counterclockwise
        // from the left tip; size 8 gives tips 4 and notches 2 pixels out.
        int[] xBuff = {
            position[0] - halfSize,
            position[0] - quarterSize,
            position[0],
            position[0] + quarterSize,
            position[0] + halfSize,
            position[0] + quarterSize,
            position[0],
            position[0] - quarterSize
        },
        yBuff = {
            position[1],
            position[1] + quarterSize,
            position[1] + halfSize,
            position[1] + quarterSize,
            position[1],
            position[1] - quarterSize,
            position[1] - halfSize,
            position[1] - quarterSize
        };
        
        g.setColor( color );

        // The vertex count 8 must match the length of both arrays.
        if ( filled )
            g.fillPolygon( xBuff, yBuff, 8 );
        
        else
            g.drawPolygon( xBuff, yBuff, 8 );
        
    }
}
