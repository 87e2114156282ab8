package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.DisplayRegion;
import gov.nih.dgarrett.jecand.graphics.RegionsDisplayed;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
  Moves the displayed region down.
*/
public class DownRegionDisplayed
    extends DisplayXYAction
    implements Action
{

    public DownRegionDisplayed ()
    {
        super();
    }


    public DownRegionDisplayed (java.lang.String object)
    {
        super(object);
    }


    /** Return a new {@link ActionEvent} carrying the region below
        the current one, or <b>null</b> if there is none or the
        display is already at the bottom.
    */
    public ActionEvent getDisplayEvent (RegionsDisplayed regionsDisplayed)
    {
        // Every early exit returns null, which DisplayXYAction treats as nothing to do.
        ActionEvent dre = null;

        if (null == regionsDisplayed)
        {
            return null;
        }
        // At the bottom there is no region below, so no event is built and the mapped Action is
        // never called.
        if (regionsDisplayed.atBottom())
        {
            return null;
        }
        DisplayRegion newRegion = regionsDisplayed.downRegion();
        if (null == newRegion)
        {
return null;
        }
        // The new region travels as the event source, with the command "DisplayRegion".
        dre
            = new ActionEvent
                (newRegion
                , ActionEvent.ACTION_PERFORMED
                , "DisplayRegion");

        return dre;
    }

}
