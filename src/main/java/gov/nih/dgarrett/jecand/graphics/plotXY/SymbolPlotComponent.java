package gov.nih.dgarrett.jecand.graphics.plotXY;

import gov.nih.dgarrett.jecand.graphics.DisplayPlotXYRegion;
import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Stores a {@code SymbolTableModel} to be displayed in a {@code ContourSelectXY}. The model is used to calculate
 * an initial size for the {@code ContourSelectXY}'s {@code DisplayPlotXYRegion}. Maintains two lists of
 * SymbolPlot objects: <ul>
 * <li> an auto list that is used to display plots requested by the edit plot manager </li>
 * <li> a user list that is used to display plots requested by specific user events.</li>
 * </ul>
 */
public class SymbolPlotComponent extends ImageComponent
implements AxisConstants {
    /**
     * Index 0 is the x axis and 1 the y axis. Both start true so the first check always asks for
     * an update; only updateImageView clears an entry, and only for an axis in auto-update mode.
     */
    protected boolean[] requireImageViewUpdate = {true, true};
    protected SymbolTableModel symbolModel = null;
    protected String seriesName = null;
    protected NamedNode treeNode = null;
    protected Color noPlotColor = Color.BLACK;
    
    protected DisplayPlotXYRegion displayRegion = null;
    /**
     * With 4, adding a fifth auto plot drops the oldest one from the front of the list.
     */
    protected int maxAutoPlots = 4;
    protected LinkedList<SymbolPlot> autoPlotsShown = null;
    protected LinkedList<SymbolPlot> userPlotsShown = null;

    
    /**
     * The component draws in the overlay, on top of the image, with a black background and a light
     * tan foreground.
     */
    public SymbolPlotComponent() {
        setBackground(Color.black);
        setForeground(new Color(245,222,179));
        setInOverlay(true);
        autoPlotsShown = new LinkedList<SymbolPlot>();
        userPlotsShown = new LinkedList<SymbolPlot>();
    }
    
    /** 
     * Paints each list of {@code SymbolPlot} objects into the component. Passes all work off to the 
     * {@code SymbolPlot} objects.
     * @param g {@code Graphics} object containing context information as defined by JVM.
     */
    public void paintMyComponent(Graphics g) {
        // Auto plots are painted before user plots, so user symbols are drawn over auto symbols
        // where they overlap.
        if(debugLevel >= 30) {
            System.out.println("SymbolPlotComponent.paintMyComponent: Top of method");
            System.out.println("   seriesName:          " + seriesName);
            System.out.println("   symbolModel is a:    " + ObjectFactory.className(symbolModel));
            
            System.out.println("   Iterate over autoPlotsShown: " + autoPlotsShown.size());
        }
        SymbolPlot symbolPlot = null;
        Iterator<SymbolPlot> iter = autoPlotsShown.iterator();
        while(iter.hasNext()) {
            symbolPlot = iter.next();
            if(debugLevel >= 30) {
                System.out.println("      paint symbolPlot:   " + symbolPlot.getKey());
                System.out.println("      symbolPlot is a:    " + ObjectFactory.className(symbolPlot));
            }
            symbolPlot.paintSymbols(g);
        }
        
        if(debugLevel >= 30) {
            System.out.println("   Iterate over userPlotsShown: " + userPlotsShown.size());
        }
        iter = userPlotsShown.iterator();
        while(iter.hasNext()) {
            symbolPlot = iter.next();
            if(debugLevel >= 30) {
                System.out.println("      paint symbolPlot:   " + symbolPlot.getKey());
                System.out.println("      symbolPlot is a:    " + ObjectFactory.className(symbolPlot));
            }
            symbolPlot.paintSymbols(g);
        }
    }

    
    /**
     * Determines if the data bounds of the {@code ImageView} need to be changed. Works on both axes.
     * @return {@code boolean} True if a data bounds settings need to be changed, else false.
     */
    
    public boolean doImageViewUpdate() {
        // Without a model or a view there is nothing to compare, so no update is requested.
        if(null == symbolModel || null == imageView) {
            return false;
        }
        // A pending forced update wins over the pixel test.
        if(requireImageViewUpdate[0] || requireImageViewUpdate[1]) {
            return true;
        }
        
        double maxWidth = imageView.getWidthDrawn();
        double maxHeight = imageView.getHeightDrawn();
        double[] maxPixel = {maxWidth, maxHeight};
        
        // get bounds in user units
        
        double[] minFromModel = symbolModel.getMinUser();
        double[] maxFromModel = symbolModel.getMaxUser();
        
        // if a bound falls outside the drawn area, need to update
  
        boolean doUpdate = false;
        // A model bound that maps to 5 pixels or less, to the drawn width or height or more, or to
        // NaN counts as outside the view. The 5 pixel margin also flags points hugging the low
        // edge.
        for(int axis = 0; axis < 2; axis++) {
            double pxl = imageView.valueUser2Pixel(minFromModel[axis], axis);
            if(pxl <= 5 || pxl >= maxPixel[axis] || Double.isNaN(pxl)) {
                doUpdate = true;
            }
            pxl = imageView.valueUser2Pixel(maxFromModel[axis], axis);
            if(pxl <= 5 || pxl >= maxPixel[axis] || Double.isNaN(pxl)) {
                doUpdate = true;
            }
        }
        
        return doUpdate;
    }
    
    
    /**
     * Updates the data bounds of the {@code ImageView} to display all of the points plus 4%.
     */
    
    public void updateImageView() {
        // Leaves the view unchanged until the region, the view and a non-empty model all exist.
        if(null == displayRegion || null == imageView) {
            return;
        }
        if(null == symbolModel || 0 == symbolModel.size()) {
            return;
        }
        
        // step over x and y dimensions
        
        double[] userEnd = new double[2];
        double[] userOrigin = new double[2];
        double[] minFromModel = symbolModel.getMinUser();
        double[] maxFromModel = symbolModel.getMaxUser();
 
        // For an auto axis the range is the model extent widened by 2% on each side. For example,
        // min 10 and max 20 give mid 15 and half-range 5.2, so the view is 9.8 to 20.2. Otherwise
        // the stored region bounds are used unchanged.
        for(int axis = 0; axis < 2; axis++) {
            
            // if autoupdate and user region is increased, expand slightly
            
            if(displayRegion.isAutoUpdate(axis) && Double.MAX_VALUE != minFromModel[axis] && -Double.MIN_VALUE != maxFromModel[axis]) {
                double mid = (maxFromModel[axis] + minFromModel[axis]) / 2.0d;
                double range = 0.52d * (maxFromModel[axis] - minFromModel[axis]);
                userOrigin[axis] = mid - range;
                userEnd[axis] = mid + range;
                // Clears the forced-update flag only for axes whose bounds came from the model.
                requireImageViewUpdate[axis] = false;
            }
            
            // no auto update is set, so use settings from the display
            
            else {
                userEnd[axis] = displayRegion.getUserEnd(axis);
                userOrigin[axis] = displayRegion.getUserOrigin(axis);                
            }
        }
 
        // Both axes are set in one call, so a manual axis is rewritten with its region values
        // every time.
        imageView.setDataBounds(userOrigin, userEnd);
        return;
    }
    
    /**
     * Updates {@code treeNode}. 
     */
    protected void updateTreeNode() {
        // Walks Properties, Graphics, Linked and then the series name. If any step is missing,
        // treeNode keeps its previous value instead of being cleared.
        if(null == seriesName || null == studyNode) {
            return;
        }
        NamedNode propertiesNode = studyNode.getChildWithName("Properties");
        if(null == propertiesNode) {
            return;
        }
        NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
        if(null == graphicsNode) {
            return;
        }        
        NamedNode linkedNode = graphicsNode.getChildWithName("Linked");
        if(null == linkedNode) {
            return;
        }
        treeNode = linkedNode.getChildWithName(seriesName);
    }
    
    /**
     * Initializes {@code displayRegion} from settings in {@code treeNode}.
     */
    
    protected void initDisplayRegion() {
        // Needs both the model, which picks the child node, and treeNode. setSeriesName and
        // setSymbolModel each call this, so it runs once both are known.
        if(null == symbolModel || null == treeNode) {
            return;
        }
        
        // choose child that corresponds to symbol model type
        
        String propName = "displayRegionByExpValue";
        if(symbolModel instanceof SymbolTableByResIDModel) {
            propName = "displayRegionByResID";
        }
        NamedNode dispNode = treeNode.getChildWithName(propName);

        if(null == dispNode) {
            return;
        }
        
        // get properties from node used to store region values
        
        String[] axisName = (String[]) dispNode.getProperties("axisName");

        
        // note: autoUpdate is used to control if initial ContourSelecXY bounds are set by model
        // or by displayRegion
        
        Boolean[] autoUpdate = (Boolean[]) dispNode.getProperties("autoUpdate");
        Double[] minUser = (Double[]) dispNode.getProperties("userOrigin");
        Double[] maxUser = (Double[]) dispNode.getProperties("userEnd");
        // The axis loop below reads indices 0 and 1 of these arrays and unboxes each element. Each
        // array therefore needs two non-null entries. The axis names are optional.
        if(null == autoUpdate || null == minUser || null == maxUser) {
            return;
        }
        
        // create new displa region and updat with data obtained from propertoes
        
        DisplayPlotXYRegion dispRegion = new DisplayPlotXYRegion();
        if(null != axisName) {
            dispRegion.setAxisName(axisName);
        }
        for(int axis = 0; axis < 2; axis++) {
            dispRegion.setAutoUpdate(axis, autoUpdate[axis]);
            dispRegion.setUserOrigin(axis, minUser[axis]);
            dispRegion.setUserEnd(axis, maxUser[axis]);            
        }
        // setDisplayRegion also calls updateImageView, so the view follows the stored settings
        // right away.
        setDisplayRegion(dispRegion);
    }
    

    /**
     * axis must be 0 or 1; any other index throws.
     */
    public void setRequireImageViewUpdate(int axis, boolean value) {
        requireImageViewUpdate[axis] = value;
    }
    
    public boolean isRequireImageViewUpdate(int axis) {
        return requireImageViewUpdate[axis];
    }
    
    
    /**
     * Sets {@code symbolModel}. Tries to initialize {@code displayRegion}, then updates
     * {@code ImageView} from {@code displayRegion}.
     * @param value {@code SymbolTableModel}
     */
    
    public void setSymbolModel(SymbolTableModel value) {
        // The display region must be initialized before the view update so that the update uses
        // this model's stored region.
        symbolModel = value;
        initDisplayRegion();
        updateImageView();
    }
    
    
    /**
     * Returns the {@code symbolModel}
     * @return the {@code symbolModel}.
     */
    
    public SymbolTableModel getSymbolModel() {
        return symbolModel;
    }
    
    
    /**
     * Sets {@code seriesName}, calls {@code updateTreeNode} and {@code initDisplayRegion}.
     * @param value {@code String} seriesName.
     */
    
    
    public void setSeriesName(String value) {
        // updateTreeNode must run first because initDisplayRegion reads treeNode.
        seriesName = value;
        updateTreeNode();
        initDisplayRegion();
    }
    
    public String getSeriesName() {
        return seriesName;
    }
    
    public NamedNode getTreeNode() {
        return treeNode;
    }
    
  
    /**
     * Adds an {@code SymbolPlot} to the plot list used to display requested plots. If the number of plots shown exceeds {@code maxAutoPlots},
     * older plots are removed  from the plot list until the number of plots is {@code maxAutoPlots}. The color of the last plot removed from the list
     * is changed to {@code noPlotColor}, then the {@code repaint} method is called. The color
     * of each symbol is set to that which is assigned to the plot's {@code groupName} by {@code symbolModel}.
     * @param symbolPlot {@code SymbolPlot} if null, or if its group name is null, {@code symbolPlot} is not displayed.
     */
    
    public void addAutoPlot(SymbolPlot symbolPlot) {
        // Plots are matched by key and group name, not by identity, so a second plot with the same
        // pair is ignored. A plot with no group name is never added.
        if(null == symbolPlot) {
            return;
        }
        if(autoPlotContains(symbolPlot)) {
            return;
        }
        
        // get color assigned by model to this group
        
        String groupName = symbolPlot.getGroupName();
        if(null == groupName) {
            return;
        }
        
        // Assumes symbolModel has been set.
        Color groupColor = symbolModel.getColors(groupName);
        symbolPlot.setParent(this);
        symbolPlot.setColor(groupColor);
        
        // New plots go on the end, so the front of the list is always the oldest.
        autoPlotsShown.addLast(symbolPlot);
        
        
        // if there are too many plots drawn, remove older ones
        
        if(autoPlotsShown.size() > maxAutoPlots) {

            // remove up until the point that the number of plots match the max number of autoPlots
            
            SymbolPlot oldest = null;
            int maxLoop = 20;
            while(maxLoop > 0 && autoPlotsShown.size() > maxAutoPlots) {
                oldest = autoPlotsShown.removeFirst();
            }
            
            
            oldest.setColor(noPlotColor);
            maxLoop--;
        }
 
        if(debugLevel >= 20) {
            System.out.println("SymbolPlotComponent.addAutoPlot:");
            System.out.println(symbolPlot);
        }
        // imageView must be set before this is called. Repainting the parent pane shows the new
        // plot and the dropped one at once.
        ImagePane parentPane = imageView.getParentPane();
        if(null != parentPane) {
            parentPane.revalidate();
            parentPane.repaint();
        }
    }

    
    /**
     * Adds an {@code SymbolPlot} to the user plot list. The color of each symbol is set to that which is
     * assigned to the plot's {@code groupName} by {@code symbolModel}.
     * @param symbolPlot {@code SymbolPlot} if null, {@code symbolPlot} is not displayed.
     */
    
    
    public void addUserPlot(SymbolPlot symbolPlot) {
        if(null == symbolPlot) {
            return;
        }        
        if(userPlotContains(symbolPlot)) {
            return;
        }
        
        // get color assigned by model to this group
        
        String groupName = symbolPlot.getGroupName();
        // Unlike addAutoPlot, this does not reject a null group name or set the parent, and it
        // does not trigger a repaint.
        Color groupColor = symbolModel.getColors(groupName);
        symbolPlot.setColor(groupColor);
        
        userPlotsShown.add(symbolPlot);

        if(debugLevel >= 20) {
            System.out.println("SymbolPlotComponent.addUserPlot:");
            System.out.println("   groupName:        " + groupName);
            System.out.println("   groupColor:       " + groupColor);
            System.out.println(symbolPlot);
        }
    }
    
  
    /**
     * Removes an {@code SymbolPlot} from {@code autoPlotsShown}. The color of the removed plot is changed to {@code noPlotColor}.
     * @param symbolPlot {@code SymbolPlot} to remove, matched by key and group name.
     * @return {@code boolean} True if the value of symbolPlot was found and removed, else false.
     */
    
  
    public boolean removeAutoPlot(SymbolPlot symbolPlot) {
        // A plot without a key or group name cannot match anything, so false is returned.
        if(null == symbolPlot || autoPlotsShown.isEmpty()) {
            return false;
        }
        Object key = symbolPlot.getKey();
        String groupName = symbolPlot.getGroupName();
        if(null == key || null == groupName) {
            return false;
        }
        
        // compare against the last element on the plot list
        
        SymbolPlot test = getLastAutoPlot();
        if(null != test && key.equals(test.getKey()) && groupName.equals(test.getGroupName())) {

            // remove element marked like symbolPlot from the last element. Set the plot to the no plot color.
            
            test.setColor(noPlotColor);
            autoPlotsShown.removeLast();
            return true;
        }        
        
        // linear search the plot list for a SymbolPlot matching symbolPlot
        
        SymbolPlot found = null;
        Iterator<SymbolPlot> iter = autoPlotsShown.iterator();        
        // Stops at the first match, so at most one plot is removed per call. The plot is recolored
        // before it is unlinked.
        while(null == found && iter.hasNext()) {
            test = iter.next();
            if(null != test && key.equals(test.getKey()) && groupName.equals(test.getGroupName())) {
                test.setColor(noPlotColor);
                found = test;
                iter.remove();
            }
        }
        if(debugLevel >= 20) {
            System.out.println("SymbolPlotComponent.removeAutoPlot:");
            System.out.println(symbolPlot);
        }
        return (null != found);
    }
    
    public boolean removeUserPlot(SymbolPlot symbolPlot) {
        if(null == symbolPlot || userPlotsShown.isEmpty()) {
            return false;
        }
        Object key = symbolPlot.getKey();
        String groupName = symbolPlot.getGroupName();
        if(null == key || null == groupName) {
            return false;
        }
        
        // compare against the last element on the plot list
        
        SymbolPlot test = getLastUserPlot();
        if(null != test && key.equals(test.getKey()) && groupName.equals(test.getGroupName())) {

            // remove element marked like symbolPlot from the last element. Set the plot to the no plot color.
            
            test.setColor(noPlotColor);
            userPlotsShown.removeLast();
            return true;
        }        
        
        // linear search the plot list for a SymbolPlot matching symbolPlot
        
        SymbolPlot found = null;
        Iterator<SymbolPlot> iter = userPlotsShown.iterator();        
        while(null == found && iter.hasNext()) {
            test = iter.next();
            if(null != test && key.equals(test.getKey()) && groupName.equals(test.getGroupName())) {
                test.setColor(noPlotColor);
                found = test;
                iter.remove();
            }
        }
        if(debugLevel >= 20) {
            System.out.println("SymbolPlotComponent.removeUserPlot:");
            System.out.println(symbolPlot);
        }
        return (null != found);
    }
    
    /**
     * The auto list is tried first. If a match is found there, the user list is left untouched
     * even if it holds an equal plot.
     */
    public boolean remove(SymbolPlot symbolPlot) {
        if(null == symbolPlot) {
            return false;
        }
        if(removeAutoPlot(symbolPlot)) {
            return true;
        }
        return removeUserPlot(symbolPlot);
    }

    
    /**
     * Overrides {@code ImageComponent.setImageView}. Sets {@code imageView} and updates {@code imageView}.
     */
    
    public void setImageView(ImageView value) {
        // A null view is ignored and the current view is kept.
        if(value == null) {
            return;
        }
        super.setImageView(value);
        updateImageView();
    }
            
    
    /**
     * Called to remove all of the plots in the auto list. Each plot in the list has its {@code color} set
     * to {@code noPlotColor}.
     */
    
    public void clearAutoPlots() {
        // Every plot is recolored before the list is emptied so that each dropped plot still shows
        // as not plotted.
        SymbolPlot symbolPlot = null;        
        Iterator<SymbolPlot> iter = autoPlotsShown.iterator();        
        while(iter.hasNext()) {
            symbolPlot = iter.next();
            symbolPlot.setColor(noPlotColor);
        }
        autoPlotsShown.clear();       
    }
    
    
    /**
     * Called to remove all of the plots in the user list. Each plot in the list has its {@code color} set
     * to {@code noPlotColor}.
     */
    
    public void clearUserPlots() {
        SymbolPlot symbolPlot = null;        
        Iterator<SymbolPlot> iter = userPlotsShown.iterator();        
        while(iter.hasNext()) {
            symbolPlot = iter.next();
            symbolPlot.setColor(noPlotColor);
        }
        userPlotsShown.clear();       
    }

    
    /**
     * Determines if an {@code SymbolPlot} is contained in the auto list. A match is determined by finding a plot with
     * identical {@code key} and {@code groupName} values. 
     * @param symbolPlot {@code SymbolPlot} to search for.
     * @return {@code boolean} true if {@code SymbolPlot} in the auto list, else false.
     */

    
    public boolean autoPlotContains(SymbolPlot symbolPlot) {
        // Equality here means the same key and group name, using equals on both, rather than the
        // same object.
        if(null == symbolPlot) {
            return false;
        }
        Object key = symbolPlot.getKey();
        String groupName = symbolPlot.getGroupName();
        if(null == key || null == groupName) {
            return false;
        }
        
        SymbolPlot test = null;
        Iterator<SymbolPlot> iter = autoPlotsShown.iterator();
        while(iter.hasNext()) {
            test = iter.next();
            if(null != test && key.equals(test.getKey()) && groupName.equals(test.getGroupName())) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Determines if an {@code SymbolPlot} is contained in the user list. A match is determined by finding a plot with
     * identical {@code key} and {@code groupName} values. 
     * @param symbolPlot {@code SymbolPlot} to search for.
     * @return {@code boolean} true if {@code SymbolPlot} in the user list, else false.
     */

    public boolean userPlotContains(SymbolPlot symbolPlot) {
        if(null == symbolPlot) {
            return false;
        }
        Object key = symbolPlot.getKey();
        String groupName = symbolPlot.getGroupName();
        if(null == key || null == groupName) {
            return false;
        }
        
        SymbolPlot test = null;
        Iterator<SymbolPlot> iter = userPlotsShown.iterator();
        while(iter.hasNext()) {
            test = iter.next();
            if(null != test && key.equals(test.getKey()) && groupName.equals(test.getGroupName())) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Returns the first element in the auto plot list, or null if the list is empty. Plots are added to the end of the
     * plot list so the first element is the oldest one.
     * @return {@code SymbolPlot} the first element in the auto plot list, or null if the list is empty.
     */
    
    public SymbolPlot getFirstAutoPlot() {
        // Returns null rather than throwing, unlike LinkedList.getFirst.
        if(autoPlotsShown.isEmpty()) {
            return null;
        }
        return autoPlotsShown.getFirst();
    }
    
    public SymbolPlot getLastAutoPlot() {
        if(autoPlotsShown.isEmpty()) {
            return null;
        }
        return autoPlotsShown.getLast();
    }
    
    public SymbolPlot getLastUserPlot() {
        if(userPlotsShown.isEmpty()) {
            return null;
        }
        return userPlotsShown.getLast();
    }
    
    /** 
     * Sets the {@code DisplayPlotXYRegion} and updates {@code imageView}. This is used when resetting a view to display
     * the entire region of the user data.
     * @param value {@code DisplayPlotXYRegion}
     */
    
    
    public void setDisplayRegion(DisplayPlotXYRegion value) {
        displayRegion = value;
        updateImageView();
    }

    
    /**
     * Returns the {@code DisplayPlotXYRegion}, or null if none was set.
     * @return {@code DisplayPlotXYRegion} object that is used to reset a view to display the entire
     * region of the user data.
     */

    
    public DisplayPlotXYRegion getDisplayRegion() {
        return displayRegion;
    }

    
    /**
     * Sets the autoUpdate property of the x-axis in {@code displayRegion}. If set to true, when the model
     * changes the x-axis bounds are calculated from the min and max bounds of the model x-axis data. If false, the
     * model data are ignored.
     * @param value {@code boolean} set to true to have method automatically change x-axis bounds, else false.
     */
    
    public void setAutoUpdateXRange(boolean value) {
        if(null == displayRegion) {
            return;
        }
        displayRegion.setAutoUpdate(X, value);
    }

    
    /**
     * Determines if the auto update property of the x-axis bounds is set to true. If set to true, when the model
     * changes the x-axis bounds are calculated from the min and max bounds of the model x-axis data. If false, the
     * model data are ignored.
     * @return {@code boolean} true if auto-update is in effect, else false.
     */
    
    
    public boolean isAutoUpdateXRange() {
        // With no region this reports true, even though updateImageView does nothing until a
        // region exists.
        if(null == displayRegion) {
            return true;
        }
        return displayRegion.isAutoUpdate(X);
    }
    
    
    /**
     * Sets the autoUpdate property of the y-axis in {@code displayRegion}. If set to true, when the model
     * changes the y-axis bounds are calculated from the min and max bounds of the model y-axis data. If false, the
     * model data are ignored.
     * @param value {@code boolean} set to true to have method automatically change y-axis bounds, else false.
     */
    
    
    public void setAutoUpdateYRange(boolean value) {
        if(null == displayRegion) {
            return;
        }
        displayRegion.setAutoUpdate(Y, value);
    }
    

    /**
     * Determines if the auto update property of the y-axis bounds is set to true. If set to true, when the model
     * changes the y-axis bounds are calculated from the min and max bounds of the model y-axis data. If false, the
     * model data are ignored.
     * @return {@code boolean} true if auto-update is in effect, else false.
     */
    
    public boolean isAutoUpdateYRange() {
        if(null == displayRegion) {
            return true;
        }
        return displayRegion.isAutoUpdate(Y);
    }
    
    /**
     * Plots present in both lists are counted twice.
     */
    public int getCount() {
        return autoPlotsShown.size() + userPlotsShown.size();
    }
}
