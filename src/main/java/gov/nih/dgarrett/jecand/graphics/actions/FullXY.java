/*
 * Builds the event that tells DisplayXYAction to show the base region of a RegionsDisplayed. It
 * resets the region index as a side step, returns null when there is nothing to display, and
 * throws IllegalStateException when the base region is missing. The event's source is the base
 * region and its command is "DisplayRegion".
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.DisplayRegion;
import gov.nih.dgarrett.jecand.graphics.RegionsDisplayed;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class FullXY
    extends DisplayXYAction
    implements Action {

    public FullXY() {
        super();
    }

    public FullXY(final String name){
        super(name);
    }

    public ActionEvent getDisplayEvent(final RegionsDisplayed regionsDisplayed) {
        if (debugLevel >= 30) {
            System.out.println("FullXY.getDisplayEvent:  regionsDisplayed is " + regionsDisplayed);
            System.out.println("   imagePane.name is " + imagePane.getName());
        }
        if (null == regionsDisplayed) {
            return null;
        }
        DisplayRegion baseRegion = regionsDisplayed.getBaseRegion();
        regionsDisplayed.resetIndex();
        if (null == baseRegion) {
            throw new IllegalStateException("Missing baseRegion");
        }
        ActionEvent displayEvent = new ActionEvent(baseRegion,
                                                   ActionEvent.ACTION_PERFORMED,
                                                   "DisplayRegion");
        return displayEvent;
    }

}
