package gov.nih.dgarrett.jecand.graphics.plotXY;

import java.awt.Graphics;

public class StarFull extends Symbol implements SymbolStyle {
    public StarFull() {
        filled = true;
    }

    /**
    *  Paint the star symbol at the given position, using the current
    * size, color, etc. position is /int/ pixel coordinates within the
    * graphics context g position[0]-> x, and position[1]-> y
    */
    @Override
    public void paintSymbol( Graphics g, int[] position ) {
        int halfSize = size / 2;
        int quarterSize = size / 4;
        // For sizes below 4 the quarter would be zero, putting the notches on the center lines;
        // forcing 1 keeps a visible four-pointed shape.
        if ( 0 == quarterSize )
            quarterSize = 1;

        // Tips at half size alternate with notches at quarter size, starting from the left tip;
        // size 12 gives tips 6 and notches 3 pixels from the center.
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

        // The 8 passed to fillPolygon and drawPolygon must equal the length of xBuff and yBuff.
        if ( filled )
            g.fillPolygon( xBuff, yBuff, 8 );
        
        else
            g.drawPolygon( xBuff, yBuff, 8 );
        
    }
}
