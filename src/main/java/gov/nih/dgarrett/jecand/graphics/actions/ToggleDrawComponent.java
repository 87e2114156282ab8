/*
 * Flips the draw flag of every ImageComponent on the image pane whose class matches one of the
 * configured classes, then repaints the pane once. It runs as a link in an action chain, and the
 * imagePane and debugLevel it reads come from LinkedChainableAction. extractStateData always
 * returns null, and linkActionPerformed ignores its data argument, so the result depends only on
 * onClass and imagePane.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.graphics.ImageComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class ToggleDrawComponent extends LinkedChainableAction implements ChainableAction {
  /**
   * Classes used to pick components off the image pane; while this is null the action does
   * nothing.
   */
  protected Class []           onClass      = null;
  
  public ToggleDrawComponent( )
  {}
  
  public ToggleDrawComponent( String name )
  {
    super( name);
  }
  
  public ToggleDrawComponent( String name, ActionChain value )
  {
    super( name, value);
  }
  
  public ToggleDrawComponent( ActionChain value )
  {
    super( value);
  }

  public void setOnClass( Class value )
  {
    // Wraps a single class in a one-element array so the lookup handles both setter overloads the
    // same way.
    onClass = new Class[]{ value };
  }
  
  public void setOnClass( Class[] value )
  {
    onClass = value;
  }
  
  public Class[] getOnClass()
  { return onClass; }
  
  public Object extractStateData( ActionEvent ae )
  {
    return null;
  }

  public void linkActionPerformed(  Object data )
  {
    if( debugLevel >= 40 )
    {
      System.out.println( "ToggleDrawComponent.linkActionPerformed: At Top" );
    }
    if( null == onClass ||
        null == imagePane )
    {return;}
    
    Component[] components = imagePane.getComponentsWithClass( onClass );
    if( debugLevel >= 30 )
    {
      System.out.println("ToggleDrawComponent.linkActionPerformed: Calling: imagePane.getComponentsWithClass( )" );      
      System.out.println("   Number of Components is: " + (( null == components ) ? 
                                                          "Null" :
                                                          "" + components.length ) );
      System.out.println("   onClass= " + onClass );
    }
    
    if( null == components ) { return; }
    ImageComponent imageComponent = null;
    for( int i = 0;
         i < components.length;
         ++i )
    {
      // Each component returned for onClass must be an ImageComponent, or this cast throws
      // ClassCastException.
      imageComponent = (ImageComponent) components[ i ];
      if( debugLevel >= 40 )
      {
        System.out.println( "   projectName= " + 
                            imageComponent.getImageView().getProjectName( ) );
        System.out.println( "   Before Toggle isDrawComponent: " + 
                            imageComponent.isDrawComponent() );
      }

      // Each component is flipped on its own, so mixed states stay mixed: a shown and a hidden
      // component become hidden and shown.
      imageComponent.setDrawComponent( ! imageComponent.isDrawComponent() );
      if( debugLevel >= 40 )
      {
        System.out.println( "   After Toggle isDrawComponent: " + 
                            imageComponent.isDrawComponent() );
      }
    }
    // Repainted once, after all flags have changed, so the new states appear together.
    imagePane.repaint();
  }

}
