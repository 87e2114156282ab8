/*
 * Gives DisplayXYAction an event for stepping back one display region: it pops the top region off
 * RegionsDisplayed and sends it as the event source.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.DisplayRegion;
import gov.nih.dgarrett.jecand.graphics.RegionsDisplayed;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class UpRegionDisplayed extends DisplayXYAction implements Action
{
  public UpRegionDisplayed( )
  {super( );}

  public UpRegionDisplayed( String name )
  {super( name );}

  public ActionEvent getDisplayEvent( RegionsDisplayed regionsDisplayed )
  {
    // A null return means there is no event, either because there are no regions, the stack is
    // already at its top, or pop returned nothing.
    if( null == regionsDisplayed ||
        regionsDisplayed.atTop() ) {return null;}
    DisplayRegion newRegion = regionsDisplayed.pop();
    if( newRegion == null ) { return null; }
    // The popped DisplayRegion travels as the event source, with the command "DisplayRegion".
    ActionEvent displayEvent = new ActionEvent( newRegion, ActionEvent.ACTION_FIRST, "DisplayRegion" );
    return displayEvent;
  }

}
