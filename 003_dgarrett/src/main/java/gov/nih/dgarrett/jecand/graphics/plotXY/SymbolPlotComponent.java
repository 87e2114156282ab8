package gov.nih.dgarrett.jecand.graphics.plotXY;

import gov.nih.dgarrett.jecand.graphics.DisplayPlotXYRegion;
import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *  Scatter plot of points using Symbols, within a ImageComponent
 */
public class SymbolPlotComponent extends ImageComponent implements AxisConstants {
    /**
     *  The symbolModel, source of the user bounds of the plotted data.
     */
    protected SymbolTableModel symbolModel = null;

    /**
     *  The table name, associated with treeNode and displayRegion
     */
    protected String tableName = null;

    /**
     *  The tree Node, if named table is associated with treeNode
     */
    protected NamedNode treeNode = null;

    /**
     *  color for the most recent autoPlot
     */
    protected Color lastAutoColor = Color.RED;

    /**
     *  color for autoPlots not most recent
     */
    protected Color autoColor = Color.MAGENTA;

    /**
     *  color for userPlots
     */
    protected Color userColor = Color.GREEN;

    /**
     *  color for plots that are no longer shown
     */
    protected Color noPlotColor = Color.BLACK;

    /**
     *  specify the name of the x,y axis, the autoUpdating flags, and the
     * user bounds
     */
    protected DisplayPlotXYRegion displayRegion = null;

    /**
     *  The maximum number of autoPlots shown
     */
    protected int maxAutoPlots = 4;

    /**
     *  The autoPlots being shown, oldest first
     */
    protected LinkedList<SymbolPlot> autoPlotsShown = null;

    /**
     *  The userPlots being shown, always use LinkedList.add to always add
     * at end of list.
     */
    protected LinkedList<SymbolPlot> userPlotsShown = null;

    /**
     *  Set the colors, put this component in the overlay and allocate the
     * lists of shown plots.
     */
    public SymbolPlotComponent() {
        // Both lists are allocated here, so the other methods use them without null checks.
        super();
        setBackground( Color.black );
        setForeground( new Color( 245, 222, 179 ) ); // wheat
        setInOverlay( true );
        autoPlotsShown = new LinkedList<SymbolPlot>();
        userPlotsShown = new LinkedList<SymbolPlot>();
    }

    /**
     *  Paint the symbols of all shown autoPlots, then of all shown userPlots.
     */
    @Override
    public void paintMyComponent( Graphics g ) {
        SymbolPlot symbolPlot = null;

        // Auto plots are painted first so user plots draw over them; within each list older plots
        // are painted first and lie underneath.
        Iterator<SymbolPlot> iter = autoPlotsShown.iterator();
        while ( iter.hasNext() ) {
            symbolPlot = iter.next();
            symbolPlot.paintSymbols( g );
        }

        iter = userPlotsShown.iterator();
        while ( iter.hasNext() ) {
            symbolPlot = iter.next();
            symbolPlot.paintSymbols( g );
        }
    }

    /**
     *  Update the userOrigin and userEnd of the imageView.
     */
    public void updateImageView() {
        // All three are needed: per axis, the region picks either the model's range or its own
        // fixed bounds.
        if ( ( null == displayRegion ) || ( null == imageView ) || ( null == symbolModel ) )
            return;

        double[] userEnd = new double[2];
        double[] userOrigin = new double[2];

        double[] minFromModel = symbolModel.getMinUser();
        double[] maxFromModel = symbolModel.getMaxUser();

        for ( int axis = 0; axis < 2; axis++ )
            if ( displayRegion.isAutoUpdate( axis ) ) {
                // center on the model's range, padded by 2% on each side
                double mid = ( maxFromModel[axis] + minFromModel[axis] ) / 2.;
                // 0.52 is half the range plus 2%: model range 0..100 gives mid 50, half-width 52,
                // bounds -2..102; an equal min and max gives zero width.
                double range = 0.52 * ( maxFromModel[axis] - minFromModel[axis] );
                userOrigin[axis] = mid - range;
                userEnd[axis] = mid + range;
            }
        
            else {
                // A fixed axis takes its bounds from the region and ignores the model.
                userEnd[axis] = displayRegion.getUserEnd( axis );
                userOrigin[axis] = displayRegion.getUserOrigin( axis );
            }
        

        imageView.setDataBounds( userOrigin, userEnd );
    }

    /**
     *  update the treeNode, when tableName changes
     */
    protected void updateTreeNode() {
        // Path is studyNode, then "Properties", then "Exp Series Tables", then tableName; a
        // missing upper level leaves the previous treeNode in place.
        if ( ( null == tableName ) || ( null == studyNode ) )
            return;

        NamedNode propertiesNode = studyNode.getChildWithName( "Properties" );
        if ( null == propertiesNode )
            return;

        NamedNode seriesNode = propertiesNode.getChildWithName( "Exp Series Tables" );
        if ( null == seriesNode )
            return;

        treeNode = seriesNode.getChildWithName( tableName );
    }

    /**
     *  Set the displayRegion from the properties of the "displayRegion"
     * child of treeNode
     */
    protected void initDisplayRegion() {
        if ( null == treeNode )
            return;

        NamedNode dispNode = treeNode.getChildWithName( "displayRegion" );
        if ( null == dispNode )
            return;

        // axisName is optional; the other three arrays are required.
        String[] axisName = (String[]) dispNode.getProperties( "axisName" );

        Boolean[] autoUpdate = (Boolean[]) dispNode.getProperties( "autoUpdate" );
        Double[] minUser = (Double[]) dispNode.getProperties( "userOrigin" );
        Double[] maxUser = (Double[]) dispNode.getProperties( "userEnd" );

        // Any missing required array leaves the current displayRegion unchanged.
        if ( ( null == autoUpdate ) || ( null == minUser ) || ( null == maxUser ) )
            return;

        DisplayPlotXYRegion dispRegion = new DisplayPlotXYRegion();
        if ( null != axisName )
            dispRegion.setAxisName( axisName );

        // Each array is read at indices 0 and 1, so each needs at least two non-null entries.
        for ( int axis = 0; axis < 2; axis++ ) {
            dispRegion.setAutoUpdate( axis, autoUpdate[axis].booleanValue() );
            dispRegion.setUserOrigin( axis, minUser[axis].doubleValue() );
            dispRegion.setUserEnd( axis, maxUser[axis].doubleValue() );
        }

        // Goes through the setter so the view bounds are recomputed.
        setDisplayRegion( dispRegion );
    }

    /**
     *  Set the symbolModel and update the imageView.
     */
    public void setSymbolModel( SymbolTableModel value ) {
        symbolModel = value;
        // A null model makes updateImageView return without changing the view.
        updateImageView();
    }

    /**
     *  Get the symbolModel.
     */
    public SymbolTableModel getSymbolModel() {
        return symbolModel;
    }

    /**
     *  Set the table name, associated with treeNode and displayRegion
     */
    public void setTableName( String value ) {
        tableName = value;

        // The tree node must be resolved first, because initDisplayRegion reads it.
        updateTreeNode();
        initDisplayRegion();
    }

    /**
     *  Get the table name, associated with treeNode and displayRegion
     */
    public String getTableName() {
        return tableName;
    }

    /**
     *  Get the tree Node, if named table is associated with treeNode
     */
    public NamedNode getTreeNode() {
        return treeNode;
    }

    /**
     *  add the symbol plot to the shown autoPlots with lastAutoColor, set
     * the previous most recent autoPlot to autoColor, and drop the oldest
     * autoPlots beyond maxAutoPlots.
     */
    public void addAutoPlot( SymbolPlot symbolPlot ) {
        if ( null == symbolPlot )
            return;
        
        // already added?
        if ( autoPlotContains( symbolPlot ) )
            return;

        // Only auto plots get their parent set here; addUserPlot leaves the parent as it was.
        symbolPlot.setParent( this );

        // The most recent plot is checked first; if it no longer has lastAutoColor, every shown
        // plot with that color is demoted instead.
        SymbolPlot test = getLastAutoPlot();
        if ( ( null != test ) && lastAutoColor.equals( test.getColor() ) )
            test.setColor( autoColor );
        
        else {
            Iterator<SymbolPlot> iter = autoPlotsShown.iterator();
            while ( iter.hasNext() ) {
                test = iter.next();
                if ( ( null != test ) && lastAutoColor.equals( test.getColor() ) )
                    test.setColor( autoColor );
                
            }
        }

        // The new plot becomes the single highlighted one, at the newest end.
        symbolPlot.setColor( lastAutoColor );
        autoPlotsShown.addLast( symbolPlot );

        // force displayed to be maxAutoPlots or less
        if ( autoPlotsShown.size() > maxAutoPlots ) {
            SymbolPlot oldest = null;

            int maxLoop = 20;
            while ( ( maxLoop > 0 ) && ( autoPlotsShown.size() > maxAutoPlots ) )
                oldest = autoPlotsShown.removeFirst();

            oldest.setColor( noPlotColor );

            maxLoop--;
        }

        if ( debugLevel >= 20 ) {
            System.out.println( "SymbolPlotComponent.addAutoPlot:" );
            System.out.println( symbolPlot );
        }

        ImagePane parentPane;
        // The plot is added even with no view or pane; only the revalidate and repaint are
        // skipped.
        if ( ( null != imageView ) && ( null != ( parentPane = imageView.getParentPane() ) ) ) {
            parentPane.revalidate();
            parentPane.repaint();
        }
    }

    /**
     *  add the symbol plot to the collection of user added symbol plots,
     * with userColor.
     */
    public void addUserPlot( SymbolPlot symbolPlot ) {
        if ( null == symbolPlot )
            return;
        
        // already added?
        if ( userPlotContains( symbolPlot ) )
            return;

        // Unlike addAutoPlot, no parent is set, no count limit applies and no repaint is
        // requested.
        symbolPlot.setColor( userColor );
        userPlotsShown.add( symbolPlot );

        if ( debugLevel >= 20 ) {
            System.out.println( "SymbolPlotComponent.addUserPlot:" );
            System.out.println( symbolPlot );
        }
    }

    /**
     *  remove the symbol plot from the collection of autoPlotsShown symbol
     * plots.
     */
    public boolean removeAutoPlot( SymbolPlot symbolPlot ) {
        if ( ( null == symbolPlot ) || autoPlotsShown.isEmpty() )
            return false;
        
        autoPlotsShown.size();

        // The most recent plot is checked first; a match there returns true before the debug
        // output.
        SymbolPlot test = getLastAutoPlot();
        Object key = ( null != test ) ? test.getKey() : null;
        // Matching is by key, and a plot with a null key never matches here.
        if ( ( null != key ) && key.equals( symbolPlot.getKey() ) ) {
            // Recolored before removal so anyone still holding the plot sees it as no longer
            // shown.
            test.setColor( noPlotColor );
            autoPlotsShown.removeLast();
            return true;
        }

        SymbolPlot found = null;
        Iterator<SymbolPlot> iter = autoPlotsShown.iterator();
        // Stops at the first key match, so only one plot is removed per call.
        while ( ( null == found ) && iter.hasNext() ) {
            test = iter.next();
            key = ( null != test ) ? test.getKey() : null;

            if ( ( null != key ) && key.equals( symbolPlot.getKey() ) ) {
                test.setColor( noPlotColor );
                found = test;
                iter.remove();
            }
        }

        if ( debugLevel >= 20 ) {
            System.out.println( "SymbolPlotComponent.removeAutoPlot:" );
            System.out.println( symbolPlot );
        }

        return ( null != found );
    }

    /**
     *  remove the symbol plot from the collection of userPlotsShown symbol
     * plots.
     */
    public boolean removeUserPlot( SymbolPlot symbolPlot ) {
        if ( ( null == symbolPlot ) || userPlotsShown.isEmpty() )
            return false;
        
        userPlotsShown.size();

        // Same order as removeAutoPlot: the newest user plot first, then a front-to-back scan.
        SymbolPlot test = getLastUserPlot();
        Object key = ( null != test ) ? test.getKey() : null;
        if ( ( null != key ) && key.equals( symbolPlot.getKey() ) ) {
            test.setColor( noPlotColor );
            userPlotsShown.removeLast();
            return true;
        }

        SymbolPlot found = null;
        Iterator<SymbolPlot> iter = userPlotsShown.iterator();
        while ( ( null == found ) && iter.hasNext() ) {
            test = iter.next();
            key = ( null != test ) ? test.getKey() : null;

            if ( ( null != key ) && key.equals( symbolPlot.getKey() ) ) {
                test.setColor( noPlotColor );
                found = test;
                iter.remove();
            }
        }

        if ( debugLevel >= 20 ) {
            System.out.println( "SymbolPlotComponent.removeUserPlot:" );
            System.out.println( symbolPlot );
        }

        return ( null != found );
    }

    /**
     *  remove the symbol plot from the collection of autoPlotsShown and
     * userPlotsShown symbol plots.
     */
    public boolean remove( SymbolPlot symbolPlot ) {
        if ( null == symbolPlot )
            return false;
        
        // Auto plots are tried first; a key in both lists is removed only from the auto list in
        // one call.
        if ( removeAutoPlot( symbolPlot ) )
            return true;
        
        return removeUserPlot( symbolPlot );
    }

    /**
     *  set the imageView, ignoring null, and update its data bounds
     */
    @Override
    public void setImageView( ImageView value ) {
        // A null view is ignored, so the current view stays attached and its bounds unchanged.
        if ( value == null )
            return;

        super.setImageView( value );

        updateImageView();
    }

    /**
     *  remove all plots from the collection of automatically added plots
     * shown
     */
    public void clearAutoPlots() {
        SymbolPlot symbolPlot = null;

        Iterator<SymbolPlot> iter = autoPlotsShown.iterator();
        while ( iter.hasNext() ) {
            symbolPlot = iter.next();
            // Every plot is recolored before the list is emptied.
            symbolPlot.setColor( noPlotColor );
        }

        autoPlotsShown.clear();
    }

    /**
     *  remove all plots from the collection of user added plots shown
     */
    public void clearUserPlots() {
        SymbolPlot symbolPlot = null;

        Iterator<SymbolPlot> iter = userPlotsShown.iterator();
        while ( iter.hasNext() ) {
            symbolPlot = iter.next();
            symbolPlot.setColor( noPlotColor );
        }

        userPlotsShown.clear();
    }

    /**
     *  does the (key of) symbolPlot match any of the keys of symbolPlots on
     * autoPlotsShown?
     */
    public boolean autoPlotContains( SymbolPlot symbolPlot ) {
        if ( null == symbolPlot )
            return false;

        SymbolPlot test = null;

        Iterator<SymbolPlot> iter = autoPlotsShown.iterator();
        while ( iter.hasNext() ) {
            test = iter.next();

            Object key = ( null != test ) ? test.getKey() : null;
            // A plot with a null key never matches, so it can be added more than once.
            if ( ( null != key ) && key.equals( symbolPlot.getKey() ) )
                return true;
            
        }
        return false;
    }

    /**
     *  does the (key of) symbolPlot match any of the keys of symbolPlots on
     * userPlotsShown?
     */
    public boolean userPlotContains( SymbolPlot symbolPlot ) {
        if ( null == symbolPlot )
            return false;

        SymbolPlot test = null;

        Iterator<SymbolPlot> iter = userPlotsShown.iterator();
        while ( iter.hasNext() ) {
            test = iter.next();

            Object key = ( null != test ) ? test.getKey() : null;
            if ( ( null != key ) && key.equals( symbolPlot.getKey() ) )
                return true;
            
        }
        return false;
    }

    /**
     *  get the oldest autoPlotsShown plot, or null if there is none
     */
    public SymbolPlot getFirstAutoPlot() {
        if ( autoPlotsShown.isEmpty() )
            return null;

        return autoPlotsShown.getFirst();
    }

    /**
     *  get the most recent autoPlotsShown plot, or null if there is none
     */
    public SymbolPlot getLastAutoPlot() {
        if ( autoPlotsShown.isEmpty() )
            return null;

        return autoPlotsShown.getLast();
    }

    /**
     *  get the most recent userPlotsShown plot, or null if there is none
     */
    public SymbolPlot getLastUserPlot() {
        if ( userPlotsShown.isEmpty() )
            return null;

        return userPlotsShown.getLast();
    }

    /**
     *  Set the displayRegion and update the imageView
     */
    public void setDisplayRegion( DisplayPlotXYRegion value ) {
        displayRegion = value;
        updateImageView();
    }

    /**
     *  Get the displayRegion
     */
    public DisplayPlotXYRegion getDisplayRegion() {
        return displayRegion;
    }

    /**
     *  Set the autoUpdating flag for the x axis
     */
    public void setAutoUpdateXRange( boolean value ) {
        if ( null == displayRegion )
            return;
        
        // Axis 0 is x. Changing the flag does not recompute the view bounds; updateImageView does
        // that.
        displayRegion.setAutoUpdate( 0, value );
    }

    /**
     *  Is the x axis autoUpdating ?
     */
    public boolean isAutoUpdateXRange() {
        // Reports true when no region is set, while the setter does nothing in that case.
        if ( null == displayRegion )
            return true;
        
        return displayRegion.isAutoUpdate( 0 );
    }

    /**
     *  Set the autoUpdating flag for the y axis
     */
    public void setAutoUpdateYRange( boolean value ) {
        if ( null == displayRegion )
            return;
        
        displayRegion.setAutoUpdate( 1, value );
    }

    /**
     *  Is the y axis autoUpdating ?
     */
    public boolean isAutoUpdateYRange() {
        if ( null == displayRegion )
            return true;
        
        return displayRegion.isAutoUpdate( 1 );
    }

    /**
     *  number of autoPlots PLUS number of userPlots, number of symbol plots
     * on display.
     */
    public int getCount() {
        // A plot present in both lists is counted twice.
        return ( autoPlotsShown.size() + userPlotsShown.size() );
    }

}
