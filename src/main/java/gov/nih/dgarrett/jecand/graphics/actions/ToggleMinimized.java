/*
 * Swing action that flips the minimized state of a WithMinimize component set through
 * setComponent. When the event comes from a menu item, the item's selected state drives the
 * result; for any other source the component's own state is inverted. A debug level of 30 or more
 * prints a trace and passes the level on to the component.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.WithMinimize;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

public class ToggleMinimized extends AbstractAction implements Action, WithDebugLevel
{
  protected WithMinimize component = null; 
  protected int          debugLevel = 0;
  
  public ToggleMinimized( )
  {super( );}

  public ToggleMinimized( String name )
  {super( name );}

  public void setComponent( WithMinimize value )
  {component = value;}

  public WithMinimize getComponent()
  {return component;}
  
  public void actionPerformed( ActionEvent actionEvent )
  {
    if( debugLevel >= 30 )
    {
      System.out.println( "ToggleMinimized.actionPerformed:"          );
      System.out.println( "   component is a " + 
                          ObjectFactory.className( component )         );
      // The debug level is passed to the component only while tracing is on, so a lower level set
      // later on this action does not reach the component.
      if( component instanceof WithDebugLevel )
      {
        ( (WithDebugLevel) component ).setDebugLevel( debugLevel );
      }
    }
    if( null == actionEvent || null == component) {return;}
    
    Object source = actionEvent.getSource();
    if( debugLevel >= 30 )
    {System.out.println( "   source is a    " + ObjectFactory.className( source ) );}
    
    boolean isMinimized = false;
    // The menu item's check mark is read as "shown": once the item is checked, isMinimized is true
    // here and the component is set unminimized; once it is unchecked, the component is minimized.
    if( source instanceof JMenuItem )
    {isMinimized = ((JMenuItem) source).isSelected();}
    else
    {isMinimized = component.isMinimized();}

    if( debugLevel >= 30 )
    {
      System.out.println( "   New minimized: " + (! isMinimized) );
    }
    component.setMinimized( ! isMinimized );
  }

  public int getDebugLevel()
  { return debugLevel; }

  public void setDebugLevel( int value )
  { debugLevel = value; }

}
