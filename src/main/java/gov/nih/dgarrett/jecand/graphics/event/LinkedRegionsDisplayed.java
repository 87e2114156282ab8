package gov.nih.dgarrett.jecand.graphics.event;

import gov.nih.dgarrett.jecand.graphics.AxisNameMismatchException;
import gov.nih.dgarrett.jecand.graphics.DisplayRegion;
import gov.nih.dgarrett.jecand.graphics.DisplayStripRegion;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.RegionsDisplayed;
import gov.nih.dgarrett.jecand.graphics.StripComponent;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Links a group of RegionsDisplayed along the axis named by axisName, e.g. when one
 * of them changes its bounds on that axis, the others are updated to match it, along
 * with their {@link gov.nih.dgarrett.jecand.graphics.ImagePane}s.
 */
public class LinkedRegionsDisplayed implements PropertyChangeListener {
    
    /**
     * Each member is also registered with this object as its PropertyChangeListener, in add().
     * remove() unregisters it.
     */
    protected LinkedList list;
    
    protected String axisName;
    
    protected int debugLevel;
    
    
    public LinkedRegionsDisplayed() {
        list = new LinkedList();
        axisName = null;
        debugLevel = 0;
    }
    
    /**
     * Updates the specified ImagePane to the bounds of the specified DisplayRegion
     * @param displayRegion the source of the new bounds.
     * @param imagePane the ImagePane that this method will update.
     */
    protected void updateImagePane(DisplayRegion displayRegion, ImagePane imagePane) {
    	
    	if (debugLevel >= 30) {
    		System.out.println("LinkedRegionsDisplayed.updateImagePane: displayRegion= " + displayRegion);
    		System.out.println("   imagePane name= " + imagePane.getName());
    	}

    	// If either argument is null, nothing is updated.
    	if (null == displayRegion || null == imagePane)
    		return;
    	
        int[] map = null;
        double[] newOrigin = null, newEnd = null;
        ImageView imageView = null;
        StripComponent stripComponent = null;
        
        Iterator imageIter = imagePane.imageViewIterator();
        
        if (debugLevel >= 30) {
        	System.out.println("   imageIter= " + imageIter);
        }
        
        // Each ImageView gets new data bounds, computed through the axis map for its own plane. An
        // ImageView on other axes than the region (a paired-jump alias plane) is left alone, as
        // the canvases do with such a region (nmr.views Full2DCanvas.showRegion).
        while (imageIter.hasNext()) {

            imageView = (ImageView) imageIter.next();
            
            if (debugLevel >= 30) {
        		System.out.println("     imageView.projectName= " + imageView.getProjectName());
            }
            
            //get the map from the DisplayRegion to the data...
            try {
                map = displayRegion.mapAxis(imageView.getAxisOnPlane());
            } catch (AxisNameMismatchException e) {
                continue;
            }
            
            //calculate the new Origin and End in data coordinates...
            newOrigin = displayRegion.getDataOrigin(imageView, map);
            newEnd = displayRegion.getDataEnd(imageView, map);
            
            //and finally, set the new bounds on the ImageView!
            imageView.setDataBounds(newOrigin, newEnd);
            
            if (debugLevel >= 60) {
            	System.out.println("           map= [ " + map[0] + ", " + map[1] + " ]");
            	System.out.println("     newOrigin= [ " + newOrigin[0] + ", " + newOrigin[1] + " ]");
            	System.out.println("        newEnd= [ " + newEnd[0] + ", " + newEnd[1] + " ]");
            }
            
        }

        // Strip regions also carry a fraction zoom, which is copied to every StripComponent child
        // of the pane.
        if (displayRegion instanceof DisplayStripRegion) {

            DisplayStripRegion stripRegion = (DisplayStripRegion) displayRegion;

            Component[] components = imagePane.getComponents();
            
            for (int i = 0; i < components.length; i++) {
                if (components[i] instanceof StripComponent) {
                    stripComponent = (StripComponent) components[i];
                    stripComponent.setFractionZoom(
                            stripRegion.getFractionZoom());
                }
            }

        }
        
    }
    
    /**
     * Applies the source bounds to one target and updates all of the target's ImagePanes.
     * @param target one of the linked RegionsDisplayed.
     * @param sourceOrigin the lower value of the source region being linked to
     * @param sourceEnd the upper value of the source region being linked to
     * @param command the command which is being executed (e.g. "push" or "pop")
     * @see PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    protected void updateTarget(RegionsDisplayed target, double sourceOrigin, 
    		                    double sourceEnd, String command) {
    	
    	if (debugLevel >= 30) {
    		System.out.println("LinkedRegionsDisplayed.updateTarget: ");
    		System.out.println("   target:  (" + target.getLinkedName() + "," + target.getViewName() + ")");
    	}
        
        DisplayRegion displayRegion = null;
        
        // "setBaseRegion" edits the region returned by getBaseRegion(). Every other command edits
        // a clone of the current region, which is then handed to push, pop or resetIndex.
        if ("setBaseRegion".equals(command))
            displayRegion = target.getBaseRegion();
        else
            displayRegion = (DisplayRegion) target.currentRegion().clone();
        
        if (debugLevel >= 80) { 
        	System.out.println("   displayRegion= " + displayRegion); 
        }
        
        // A target with no base region is left unchanged.
        if (null == displayRegion)
            return;
        
        // The axis is looked up by name in the target because its index may differ from the
        // source's. The caller has already skipped targets that return -99.
        int targetDisplayAxis = displayRegion.getDisplayAxis(axisName);
        
        displayRegion.setUserEnd(targetDisplayAxis, sourceEnd);
        displayRegion.setUserOrigin(targetDisplayAxis, sourceOrigin);
        

        // "downRegion" is handled like "push". Any other command, "setBaseRegion" included,
        // changes no stack, but the target's ImagePanes below are still updated.
        if ("push".equals(command) || "downRegion".equals(command))
        	target.push(displayRegion, false);
        else if ("pop".equals(command))
            target.pop(displayRegion, false);
        else if ("resetIndex".equals(command))
            target.resetIndex(displayRegion, false);
        
        Iterator iter = target.iterator();
        ImagePane imagePane = null;
        
        while (iter.hasNext()) {
        	imagePane = (ImagePane) iter.next();
        	updateImagePane(displayRegion, imagePane);
        }
        
    }
    
    /**
     * Updates this LinkedRegionsDisplayed's targets as necessary to
     * keep linked regions in sync.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        
        // The cast assumes every event comes from a RegionsDisplayed. Events from non-members are
        // ignored.
        RegionsDisplayed source = (RegionsDisplayed) e.getSource();
        
        if (!contains(source)) 
        	return;

        
        if (debugLevel >= 80) {
        	System.out.println("LinkedRegionsDisplayed.propertyChange: ");
        	System.out.println("   command= " + e.getPropertyName());
        	System.out.println("   source=  " + source);
        	System.out.println("      linkedName=  " + source.getLinkedName());
        	System.out.println("      viewName=    " + source.getViewName());
        }
        
        // The source bounds are read once and compared against every target.
        DisplayRegion displayRegion = source.currentRegion();

        int sourceDisplayAxis = displayRegion.getDisplayAxis(axisName);
        
        // -99: the region has no display axis with this name
        if (-99 == sourceDisplayAxis) return;
        
        double sourceEnd = displayRegion.getUserEnd(sourceDisplayAxis);
        double sourceOrigin = displayRegion.getUserOrigin(sourceDisplayAxis);
        
        source.currentRegion();
        String command = e.getPropertyName();
        
        RegionsDisplayed target;
        double targetEnd, targetOrigin;
        int targetDisplayAxis;
        Iterator iter = list.iterator();
        
        // The source is in the list too. Its bounds equal themselves, so the comparison below
        // skips it.
        while (iter.hasNext()) {
        
            target = (RegionsDisplayed) iter.next();
            
            displayRegion = target.currentRegion();
            
            targetDisplayAxis = displayRegion.getDisplayAxis(axisName);
            
            // Targets that lack this axis are left alone.
            if (-99 == targetDisplayAxis) continue;
            
            targetEnd = displayRegion.getUserEnd(targetDisplayAxis);
            targetOrigin = displayRegion.getUserOrigin(targetDisplayAxis);
    
            //if they're different
            if (!(Double.doubleToLongBits(sourceEnd) == Double.doubleToLongBits(targetEnd) &&
                  Double.doubleToLongBits(sourceOrigin) == Double.doubleToLongBits(targetOrigin))) {
            	
                if (debugLevel >= 30) {
                	System.out.println("LinkedRegionsDisplayed.propertyChange: ");
                	System.out.println("   source:  (" + source.getLinkedName() + "," + source.getViewName() + ")");
                	System.out.println("   target:  (" + target.getLinkedName() + "," + target.getViewName() + ")");
                }
                
                updateTarget(target, sourceOrigin, sourceEnd, command);

            } //if they're different

            
        } //for each target
        
    }
    
    public String getAxisName() {
        return axisName;
    }
    
    public void setAxisName(String value) {
        axisName = value;
    }
    
    public boolean contains(RegionsDisplayed value) {
        return (null != value && list.contains(value));
    }
    
    public void add(RegionsDisplayed value) {
        if (null == value || contains(value))
            return;
        list.add(value);
        value.addPropertyChangeListener(this);
    }
    
    public RegionsDisplayed get(int i) {
        return (RegionsDisplayed) list.get(i);
    }
    
    public boolean remove(RegionsDisplayed value) {
        if (!contains(value))
            return false;
        value.removePropertyChangeListener(this);
        return list.remove(value);
    }
    
    /**
     * An index outside 0..size()-1 throws from LinkedList.remove(int).
     */
    public boolean remove(int i) {
        RegionsDisplayed value = (RegionsDisplayed) list.remove(i);
        if (null != value)
            value.removePropertyChangeListener(this);
        return (null != value);
    }
    
    public int size() {
        return list.size();
    }
    
    public int getDebugLevel() {
    	return debugLevel;
    }
    
    public void setDebugLevel(int value) {
    	debugLevel = value;
    }
    
}
