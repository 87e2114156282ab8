/*
 * Swing action that switches a StackedPane between two named tabs. The pane and both names are set
 * through setters, and the action does nothing unless both tabs exist on the pane.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.StackedPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ToggleStackedPaneSelected extends AbstractAction implements Action
{
  protected StackedPane    stackedPane  = null;
  /**
   * Both names must be set, and must name existing tabs, before the action has any effect.
   */
  protected String         tabNameA     = null;
  protected String         tabNameB     = null;
  
  public ToggleStackedPaneSelected( )
  {super( );}

  public ToggleStackedPaneSelected( String name )
  {super( name );}

  public void setStackedPane( StackedPane value )
  {stackedPane = value;}

  /**
   * Returns the pane stored by the one-argument setStackedPane.
   */
  public StackedPane setStackedPane()
  {return stackedPane;}

  public void setTabNameA( String value )
  {tabNameA = value;}

  public String getTabNameA()
  {return tabNameA;}

  public void setTabNameB( String value )
  {tabNameB = value;}

  public String getTabNameB()
  {return tabNameB;}

  public void actionPerformed( ActionEvent actionEvent )
  {
    if( null == stackedPane ||
        null == tabNameA    ||
        null == tabNameB    ||
        ! stackedPane.tabExists( tabNameA ) ||
        ! stackedPane.tabExists( tabNameB ) ) { return;}

    // When A is selected, B is chosen; any other selection, including a third tab, switches to A.
    // Example: tabs A, B and C with C selected ends with A selected.
    if( tabNameA.equals( stackedPane.getSelectedName() ) )
    { stackedPane.setSelectedName( tabNameB ); }
    else
    { stackedPane.setSelectedName( tabNameA ); }
  }

}
