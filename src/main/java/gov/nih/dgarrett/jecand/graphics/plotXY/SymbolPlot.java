/*
 * Base for one group of plotted points: it holds the Symbol used to draw them, and it tracks the
 * points' extent in user units and in pixels. Subclasses supply the painting, the user-range
 * updates and the sort key. updatePixelMinMax maps the user extent through the parent component's
 * image view converters, so it needs a parent with a view that has converters. Plots are ordered
 * by key, through the comparator when one is set.
 */
package gov.nih.dgarrett.jecand.graphics.plotXY;

import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.molecule.AssignComparator;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Comparator;

/**
 * Holds the Symbol to display on a SymbolPlotComponent, together with
 * the user and pixel extents of the plotted points.
 */
public abstract class SymbolPlot implements Comparable {

    //**************************************  Fields ***************************************************
    protected SymbolPlotComponent parent = null;
    protected String groupName = null;
    protected Symbol symbol = null;
    /**
     * The minimum starts at the largest double and the maximum at its negative, so the first real
     * value replaces both.
     */
    protected double[] minUser = { Double.MAX_VALUE, Double.MAX_VALUE};
    protected double[] maxUser = { -Double.MAX_VALUE, -Double.MAX_VALUE};
    /**
     * Pixel extents in axis order 0 then 1, filled in only by updatePixelMinMax.
     */
    protected int[] minPixel = new int[2];
    protected int[] maxPixel = new int[2];
    /**
     * Non-null by default, so compareTo orders by the keys through this comparator unless it is
     * set to null.
     */
    protected Comparator comparator = new AssignComparator();
    
    
                                        // ***********************************************************************
                                        // ***********************************************************************
    abstract public void paintSymbols(Graphics g);
    abstract public void updateUserMinMax(int axis);
    abstract protected void updateUserMinMax();
    abstract public void setKey(Object key);
    abstract public Object getKey();

    protected void updatePixelMinMax(){
    	
    	// Resets to inverted sentinels first, so any early return leaves min above max, showing
    	// there is no valid pixel extent.
    	for(int axis=0; axis< 2; axis++){
    		minPixel[axis] = Integer.MAX_VALUE;
    		maxPixel[axis] = Integer.MIN_VALUE;
    	}
    	
    	if( null == parent || null == minUser || null == maxUser)
    		return;
    	

    	AbstractConvert[] user2Pixel = null;
    	ImageView iView = parent.getImageView();
    	if( null != iView ){
    		user2Pixel = iView.getUser2Pixel();
    	}
    	
    	// Both axes need a converter; if either is missing the sentinels stay in place.
    	if( null == user2Pixel || null == user2Pixel[0] || null == user2Pixel[1] )
    		return;
    	
    	double value;
    	for(int axis=0; axis< 2; axis++){
    		value = user2Pixel[axis].convertValue( this.minUser[axis] );
    		this.minPixel[axis] = (int) Math.round( value );
    		
    		value = user2Pixel[axis].convertValue( this.maxUser[axis] );
    		this.maxPixel[axis] = (int) Math.round( value );
    		
    		// A converter can reverse direction, as a screen y axis often does. Example: user 1.0
    		// maps to pixel 300 and user 9.0 to pixel 20; after the swap min is 20 and max is 300.
    		if( this.minPixel[axis] > this.maxPixel[axis] ){
    			int tmp = this.minPixel[axis];
    			this.minPixel[axis] = this.maxPixel[axis];
    			this.maxPixel[axis] = tmp;
    		}
    			
    	}
    }

                                        // ***********************************************************************
                                        // ***********************************************************************
    public void setGroupName(String val) {
        groupName = val;
    }
    public String getGroupName() {
        return groupName;
    }

    public void setParent(SymbolPlotComponent val) {
        parent = val;
    }
    public SymbolPlotComponent getParent() {
        return parent;
    }

    public void setSymbol(Symbol val) {
        symbol = val;
    }
    public Symbol getSymbol() {
        return symbol;
    }

    // ***********************************************************************
    public void setColor(Color color) {
        if (null!=symbol)
            symbol.setColor(color);
    }
    public Color getColor() {
        if (null!=symbol)
            return symbol.getColor();
        return null;
    }

                                        // ***********************************************************************
    public int[] getPixel(double[] userPoint) {

        // A plot with no symbol gets null here even when it has a parent and converters.
        if (null==userPoint || null==symbol || null==parent)
            return null;

        AbstractConvert[] user2Pixel = null;
        ImageView iView = parent.getImageView();
        if( null != iView ){
            user2Pixel = iView.getUser2Pixel();
                
        }

        // The point must have exactly one coordinate per converter; otherwise null is returned
        // instead of a partial mapping.
        if (null==user2Pixel || userPoint.length != user2Pixel.length)
            return null;

        int[] pixelPoint = new int[userPoint.length];
        double value;
        for (int i=0; i<userPoint.length; i++) {
            value = user2Pixel[i].convertValue( userPoint[i] );
            // Rounding to the nearest pixel, so user values mapping to 12.5 and 12.4 give 13 and
            // 12.
            pixelPoint[i] = (int) Math.round( value );
        }

        return pixelPoint;
    }
// ***********************************************************************
    public int[] getMinPixel() {
        // Returns the internal array itself, so callers that write to it change this plot's stored
        // extent.
        return minPixel;
    }
    public int[] getMaxPixel() {
        return maxPixel;
    }
    public double[] getMinUser() {
        return minUser;
    }
    public double[] getMaxUser() {
        return maxUser;
    }

                                        // ***********************************************************************
                                        // ************ implement Comparable, only honors compareTo **************
                                        // ***********************************************************************
    public int compareTo(SymbolPlot b) {

        // A null argument sorts before this plot.
        if( null == b )
            return 1;

        if( null != this.comparator ){
            Object aObj = getKey();
            Object bObj = b.getKey();
            return comparator.compare( aObj, bObj );
        }

        // Reached only when the comparator is null; the keys must then be Comparable or the casts
        // throw ClassCastException.
        Comparable aKey = (Comparable)getKey();
        Comparable bKey = (Comparable)b.getKey();

        // A plot with no key sorts before one with a key.
        if(  null==aKey
           && null==bKey )
            return 0;

        if( null==aKey )
            return -1;

        if( null==bKey )
            return 1;

        return aKey.compareTo( bKey );
    }
    public int compareTo(Object b) {
        // Anything that is not a SymbolPlot, null included, is reported as greater than this plot.
        if (b instanceof SymbolPlot)
            return compareTo((SymbolPlot)b);
        return -1;
    }
}
