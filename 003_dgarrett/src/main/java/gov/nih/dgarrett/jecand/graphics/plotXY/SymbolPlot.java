package gov.nih.dgarrett.jecand.graphics.plotXY;

import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;

import java.awt.Color;
import java.awt.Graphics;

/**
 *  Plot a collection of symbols given in user coordinates
 */
public abstract class SymbolPlot implements Comparable {
    /**
     *  the plot component using *this* plot
     */
    protected SymbolPlotComponent parent = null;

    /**
     *  The plotting symbol, with size, color, etc.
     */
    protected Symbol symbol = null;

    /**
     *  minUser[0]-> x, minUser[1]-> y, of lower left of the displayRegion
     */
    protected double[] minUser = new double[2];

    /**
     *  maxUser[0]-> x, maxUser[1]-> y, of upper right of the displayRegion
     */
    protected double[] maxUser = new double[2];

    /**
     *  minPixel[0]-> x, minPixel[1]-> y of lower left of the displayRegion
     */
    protected int[] minPixel = new int[2];

    /**
     *  maxPixel[0]-> x, maxPixel[1]-> y of upper right of the displayRegion
     */
    protected int[] maxPixel = new int[2];

    /**
     *  paint all the symbols on this SymbolPlot
     */
    public abstract void paintSymbols( Graphics g );

    /**
     *  set the min and max values in user coordinates, call this whenever
     * minUser or maxUser change
     */
    protected abstract void updateUserMinMax();

    /**
     *  set the key for this symbolPlot
     */
    public abstract void setKey( Object key );

    /**
     *  Get the key for this symbolPlot
     */
    public abstract Object getKey();

    /**
     *  set minPixel and maxPixel from minUser and maxUser
     */
    protected void updatePixelMinMax() {
        // Starts from an inverted range, min above max, which is what remains whenever a return
        // below leaves the bounds unknown.
        for ( int axis = 0; axis < 2; axis++ ) {
            minPixel[axis] = Integer.MAX_VALUE;
            maxPixel[axis] = Integer.MIN_VALUE;
        }

        if ( ( null == parent ) || ( null == minUser ) || ( null == maxUser ) )
            return;

        ImageView imageView;

        AbstractConvert[] cnvrt = null;
        if ( null != ( imageView = parent.getImageView() ) )
            cnvrt = imageView.getUser2Pixel();

        // Both axis converters are required; with either one missing the inverted range is kept.
        if ( ( null == cnvrt ) || ( null == cnvrt[0] ) || ( null == cnvrt[1] ) )
            return;

        double value;
        for ( int axis = 0; axis < 2; axis++ ) {
            value = cnvrt[axis].convertValue( minUser[axis] );
            // Rounds to the nearest pixel rather than truncating, so 12.6 maps to 13.
            minPixel[axis] = (int) Math.round( value );

            value = cnvrt[axis].convertValue( maxUser[axis] );
            maxPixel[axis] = (int) Math.round( value );

            // If the conversion reverses an axis, the user min maps to the larger pixel; e.g.
            // pixels 300 and 100 are stored as min 100, max 300.
            if ( minPixel[axis] > maxPixel[axis] ) {
                int tmp = minPixel[axis];
                minPixel[axis] = maxPixel[axis];
                maxPixel[axis] = tmp;
            }
        }
    }

    /**
     *  the plot component using *this* plot
     */
    public void setParent( SymbolPlotComponent value ) {
        parent = value;
    }

    /**
     *  Get the plot component using *this* plot
     */
    public SymbolPlotComponent getParent() {
        return parent;
    }

    /**
     *  Set the plotting symbol, with size, color, etc.
     */
    public void setSymbol( Symbol value ) {
        symbol = value;
    }

    /**
     *  Get the plotting symbol, with size, color, etc.
     */
    public Symbol getSymbol() {
        return symbol;
    }

    /**
     *  Set color of the symbol.
     */
    public void setColor( Color value ) {
        if ( null != symbol )
            symbol.setColor( value );
    }

    /**
     *  Get color of the symbol.
     */
    public Color getColor() {
        if ( null != symbol )
            return symbol.getColor();
        
        else
            return null;
        
    }

    /**
     *  Get the pixel coordinates of the given point, given in user coords,
     * using the user to pixel conversion of the parent's imageView.
     */
    public int[] getPixel( double[] userPoint ) {
        // Returns null instead of throwing when input, symbol or parent is missing; a symbol is
        // required even though the conversion does not use it.
        if ( ( null == userPoint ) || ( null == symbol ) || ( null == parent ) )
            return null;

        ImageView imageView;

        AbstractConvert[] cnvrt = null;
        if ( null != ( imageView = parent.getImageView() ) )
            cnvrt = imageView.getUser2Pixel();

        // One converter per coordinate: a two-element point needs exactly two converters.
        if ( ( null == cnvrt ) || ( userPoint.length != cnvrt.length ) )
            return null;

        int[] pixelPoint = new int[userPoint.length];
        double value;
        for ( int i = 0; i < userPoint.length; i++ ) {
            value = cnvrt[i].convertValue( userPoint[i] );
            pixelPoint[i] = (int) Math.round( value );
        }

        return pixelPoint;
    }

    /**
     *  get minPixel on this symbolPlot
     */
    public int[] getMinPixel() {
        // Returns the live array, so writes by the caller change this plot's bounds.
        return minPixel;
    }

    /**
     *  get maxPixel on this symbolPlot
     */
    public int[] getMaxPixel() {
        return maxPixel;
    }

    /**
     *  get minUser on this symbolPlot
     */
    public double[] getMinUser() {
        return minUser;
    }

    /**
     *  get maxUser on this symbolPlot
     */
    public double[] getMaxUser() {
        return maxUser;
    }

    /**
     *  Compare the two SymbolPlots based on their keys, giving a negative
     * value if this is less than b, zero if equal, a positive value if
     * greater
     */
    public int compareTo( SymbolPlot b ) {
        // A null argument sorts before this plot.
        if ( null == b )
            return 1;

        Comparable aKey = (Comparable) getKey();
        Comparable bKey = (Comparable) b.getKey();

        // Two null keys compare equal; a plot with no key sorts before one with a key; otherwise
        // the ordering is whatever this plot's key defines.
        if ( ( null == aKey ) && ( null == bKey ) )
            return 0;

        if ( null == aKey )
            return -1;

        if ( null == bKey )
            return 1;

        return aKey.compareTo( bKey );
    }

    @Override
    public int compareTo( Object b ) {
        if ( b instanceof SymbolPlot )
            return compareTo( (SymbolPlot) b );
        
        // This plot sorts before any object that is not a SymbolPlot.
        return -1;
    }
}
