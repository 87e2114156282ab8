/*
 * Chain link that sets overlay drawing on an ImagePane. extractStateData works out the Boolean to
 * apply, which is the inverse of the pane's current overlay flag, taken from this link's own pane
 * or else from an ImagePane that sent the event. linkActionPerformed applies a Boolean it is
 * handed to this link's pane and repaints it, and it ignores any other data.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.graphics.ImagePane;

import java.awt.event.ActionEvent;

public class ToggleOverlayLink extends LinkedChainableAction implements ChainableAction {
  
  public ToggleOverlayLink( )
  {}
  
  public ToggleOverlayLink( String name )
  {
    super( name);
  }
  
  public ToggleOverlayLink( String name, ActionChain value )
  {
    super( name, value);
  }
  
  public ToggleOverlayLink( ActionChain value )
  {
    super( value);
  }

  public Object extractStateData( ActionEvent ae )
  {
    // This link's own pane takes precedence over the event source. Example: the overlay is
    // currently drawn, so Boolean.FALSE is returned.
    if( imagePane != null )
    {
      if( debugLevel >= 30 )
      {
        System.out.println( "ToggleOverlayLink.extractStateData: imagePane not null, "+
                            "return( "+(!imagePane.isDrawOverlay()) + " )" );
      }
      return new Boolean( ! imagePane.isDrawOverlay() );
    }
    else
    {
      // When no pane is set, the event must not be null, because its source is read without a
      // check.
      Object source = ae.getSource();
      if( source != null && source instanceof ImagePane )
      {
        ImagePane ip = (ImagePane) source;
        if( debugLevel >= 30 )
        {
          System.out.println( "ToggleOverlayLink.extractStateData: imagePane == null, "+
                              "return( "+(!ip.isDrawOverlay()) + " )" );
        }
        return new Boolean( ! ( (ImagePane) source ).isDrawOverlay() );
      }
      else
      {
        // Null is returned when neither a pane nor an ImagePane source is available;
        // linkActionPerformed ignores a null value.
        return null;
      }      
    }
  }

  public void linkActionPerformed(  Object data )
  {
    // A missing pane, missing data or non-Boolean data all make the call a no-op.
    if( null == imagePane ||
        null == data || 
        ! ( data instanceof Boolean ) ) {return; }
    
    if( debugLevel >= 30 )
    {
      System.out.println( "ToggleOverlayLink.linkActionPerformed: Calling: imagePane.setDrawOverlay( "+( ( Boolean) data ).booleanValue() + " )" );
    }
    // The Boolean is unboxed by the compiler into the boolean flag.
    imagePane.setDrawOverlay( (Boolean) data );
    imagePane.repaint();
  }

}
