package gov.nih.dgarrett.jecand.graphics.plotXY;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
* A symbol for plotting a data point on a scatter plot. The
* implementation for the derived classes must have:
*
* 1) a null constructor 2) paintSymbol( Graphics g, int[] position) 3)
* size 4) filled
*/
public abstract class Symbol implements SymbolStyle {
    /**
     * Each instance copies this default into size when constructed, so changing it affects only
     * symbols created afterward.
     */
    public static int SIZE = 8;

    protected int size = Symbol.SIZE;

    protected boolean filled = false;

    /**
     * Stays null until setColor is called; nothing in this class supplies a default color.
     */
    protected Color color = null;

    /**
    *  paint the symbol at the given position on the scatter plot
    */
    @Override
    public abstract void paintSymbol( Graphics g, int[] position );

    /**
    *  Is pixel coordinate mouse[] within the bounds of the symbol at position[]?
    */
    @Override
    public boolean isInSymbol( int[] mouse, int[] position ) {
        // Strict test against the half size: with size 8, an offset of 3 pixels hits but 4 misses,
        // although the drawn shape reaches 4.
        return ( Math.abs( mouse[0] - position[0] ) < size / 2 && Math.abs( mouse[1] - position[1] ) < size / 2 );
    }

    /**
    *  Paint the symbol as an icon at x, y + size / 2, using the current size,
    * color, etc.
    */
    @Override
    public void paintIcon( Component c, Graphics g, int x, int y ) {
        // Only y is shifted: size 8 at (10,0) is centered at (10,4), so y is the top edge but x is
        // the horizontal center.
        paintSymbol( g, new int[] {
            x, y + size / 2
        } );
    }

    /**
    *  Get iconWidth (in pixels), From Icon interface. (these are the
    * bounds for paintIcon )
    */
    @Override
    public int getIconWidth() {
        // Icon bounds follow size, so setSize also changes the reported icon dimensions.
        return size;
    }

    /**
    *  Get iconHeight (in pixels), From Icon interface. (these are the
    * bounds for paintIcon )
    */
    @Override
    public int getIconHeight() {
        return size;
    }

    /**
    *  Set size (in pixels) of this symbol.
    */
    @Override
    public void setSize( int value ) {
        size = value;
    }

    /**
    *  Get size (in pixels) of this symbol.
    */
    @Override
    public int getSize() {
        return size;
    }

    /**
    *  Set color of this symbol.
    */
    @Override
    public void setColor( Color value ) {
        color = value;
    }

    /**
    *  Get color of this symbol.
    */
    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setFilled( boolean value ) {
        filled = value;
    }

    @Override
    public boolean isFilled() {
        return filled;
    }
}
