/*
 * Links a display-region change to every image view of a pane. extractStateData takes the
 * DisplayRegion out of an event's source. linkActionPerformed then uses that region to reset each
 * view's data bounds. For a strip region it also pushes the region's fraction zoom to the pane's
 * strip components. Both methods need the inherited imagePane to be set; while it is null, neither
 * does anything.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.graphics.DisplayRegion;
import gov.nih.dgarrett.jecand.graphics.DisplayStripRegion;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.StripComponent;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;

public class SetDisplayRegionLink extends LinkedChainableAction implements
ChainableAction, AxisConstants {

    public SetDisplayRegionLink()
    { super(); }
    public SetDisplayRegionLink(ActionChain linkedChainableActionVet)
    { super(linkedChainableActionVet); }
    public SetDisplayRegionLink(String name)
    { super(name); }
    public SetDisplayRegionLink(String name,
    ActionChain linkedChainableActionVet)
    { super(name, linkedChainableActionVet); }
    
    /**
     * Gives back the event source only when an image pane is set and the source is a
     * DisplayRegion; a null event or any other source gives null.
     */
    public Object extractStateData(ActionEvent actionEvent) {
        if (super.debugLevel >= 30) {
            System.out.println("SetDisplayRegionLink.extractStateData: "
			+"imagePane= " +this.imagePane);
            System.out.println("   actionEvent= " + actionEvent);
        }
        if (this.imagePane != null && actionEvent != null) {
            Object source = actionEvent.getSource();
            if (source instanceof DisplayRegion) {
                return (DisplayRegion)source;
            }
        }
        return null;
    }

    public void linkActionPerformed(Object data) {
        if (super.debugLevel >= 30) {
            System.out.println("SetDisplayRegionLink@linkActionPerformed: "
			+"data= " +data);
            System.out.println("   data is a: " +ObjectFactory.className(data));
            System.out.println("   imagePane= " +this.imagePane);
        }
        // The instanceof test also rejects null, so any data other than a DisplayRegion ends the
        // call without touching the views.
        if (this.imagePane == null || data == null || !(data instanceof DisplayRegion)) {
            return;
        }
        
        int[] map = null;
        ImageView imageView = null;
        DisplayRegion dRegion = (DisplayRegion)data;
        
        Iterator imageIter = this.imagePane.imageViewIterator();
        if (super.debugLevel >= 30) {
            System.out.println("SetDisplayRegionLink@linkActionPerformed: "
			+"imageIter= " +imageIter);
		}
		while (imageIter.hasNext()) {
			imageView = (ImageView)imageIter.next();
			if (super.debugLevel >= 30) {
				System.out.println("     imageView.projectName= "
				+imageView.getProjectName() );
				System.out.println("     imagePane.axisOnPlane: " 
				+imageView.getAxisOnPlane() );
				System.out.println("     imagePane.name= "
				+imageView.getParentPane().getName() );
				((WithDebugLevel)dRegion).setDebugLevel(0);
			}
			// The region maps each view's on-plane axes to its own, so views showing different
			// axis pairs each get bounds along their own axes; the debug output reads two entries
			// of map, origin and end.
			map = dRegion.mapAxis(imageView.getAxisOnPlane());

            // Set Origins and Ends using DisplayRegion
            double[] newOrigin = dRegion.getDataOrigin(imageView, map);
            double[] newEnd    = dRegion.getDataEnd(imageView, map);
            // Origin and end are both computed from the same map before the view's bounds are
            // replaced in one call.
            imageView.setDataBounds(newOrigin, newEnd);
            if (super.debugLevel >= 30) {
                System.out.println("           map= [ "
                +map[0] +", " +map[1] +" ]");
                System.out.println("     newOrigin= [ "
                +newOrigin[0] +", " +newOrigin[1] +" ]");
                System.out.println("        newEnd= [ "
                +newEnd[0] +", " +newEnd[1] +" ]");
                ((WithDebugLevel)dRegion).setDebugLevel(0);
            }
        }
        
        // If this is a DisplayStripRegion, update the StripComponent.
        if (dRegion instanceof DisplayStripRegion) {
            // Every StripComponent found gets the same fraction zoom from the region; other
            // components are skipped.
            DisplayStripRegion sRegion = (DisplayStripRegion)dRegion;
            StripComponent stripComp = null;
            Component[] components = this.imagePane.getComponents();
            // getComponents returns only the pane's direct children, so strip components nested
            // deeper are not reached.
            for (int i=0; i<components.length; i++) {
                if (components[i] instanceof StripComponent) {
                    stripComp = (StripComponent)components[i];
                    stripComp.setFractionZoom(sRegion.getFractionZoom());
                }// endif we got a StripComponent
            }// endfor all the components
        }// endif we have a DisplayStripRegion
        
        return;
    }// end linkActionPerformed(Object data)

}
