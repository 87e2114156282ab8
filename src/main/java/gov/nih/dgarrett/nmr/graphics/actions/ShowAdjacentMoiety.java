/*
 * Relays a request to show moieties to a jump action, a table action and any number of canvas
 * actions. The action command holds two moiety ids separated by one space, and either id may be
 * "-". The jump action receives the display name of the first moiety and the table action receives
 * the first id as text. Every canvas action receives the second id as text. Jump and table run at
 * once, while canvas actions are queued onto the Swing event thread, and the study must be set
 * before use.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

public class ShowAdjacentMoiety extends AbstractAction 
                                implements Action, WithDebugLevel
{
  protected Study study = null;
  protected Action jumpAction = null;
  /**
   * Canvas actions are kept in the order added and all receive the same id; 6 is only the initial
   * capacity.
   */
  protected List<Action> canvasActions = new ArrayList<Action>( 6 );
  protected Action tableAction = null;

  protected int debugLevel = 0;

  public ShowAdjacentMoiety()
  {
    super();
  }

  public ShowAdjacentMoiety( String name )
  {
    super(name);
  }
   
  public void actionPerformed(final ActionEvent actionEvent)
	{
	  if ( null == actionEvent )
	    return;

    final
	  String actionCommand = actionEvent.getActionCommand();
	  final
	  Object source = actionEvent.getSource();
	  
	  if ( null == actionCommand )
	    return;
	  
	  // command is "fromID toID", either may be "-"
	  final String[] splitAction = actionCommand.split( " " );
	  
	  // Exactly one space is required: "12 15" and "- 15" pass, but "12" or "12  15" (a double
	  // space splits into three pieces) are rejected with a printed stack trace.
	  if ( 2 != splitAction.length )
	  {
	    System.out.println("ShowAdjacentMoiety.actionPerformed:  ");
	    System.out.println("   actionCommand must have exactly 2 int values");
	    System.out.println("   actionCommand is: '" + actionCommand + "'");
	    System.out.println("--------------------------------");
	    new Exception().printStackTrace();
	    return;
	  }

  // A "-" leaves the id at Integer.MIN_VALUE, which is then passed to the study lookup and, as
  // text, to the table action.
  long moietyIDFrom = Integer.MIN_VALUE;
	  if ( ! splitAction[0].equals( "-" ) )
	  {
	    try
	    {
	      moietyIDFrom = Long.parseLong( splitAction[0] );
	    }
	    catch ( NumberFormatException exception  )
	    {
	      System.out.println("ShowAdjacentMoiety.actionPerformed:  ");
	      System.out.println("   Unable to get moietyIDFrom via parseInt from: " 
	                           + splitAction[0] );
	      System.out.println("--------------------------------");
	      exception.printStackTrace();
	      return;
	    }
	  }
	  // The first moiety is looked up so its name can be handed to the jump action.
	  final Moiety moietyFrom = study.getMoiety( moietyIDFrom );
	  
	  long moietyIDTo = Integer.MIN_VALUE;
	  if ( ! splitAction[1].equals( "-" ) )
	  {
	    try
	    {
	      moietyIDTo = Long.parseLong( splitAction[1] );
	    }
	    catch ( NumberFormatException exception  )
	    {
	      System.out.println("ShowAdjacentMoiety.actionPerformed:  ");
	      System.out.println("   Unable to get moietyIDTo via parseInt from: " 
	                           + splitAction[1] );
	      System.out.println("--------------------------------");
	      exception.printStackTrace();
	      return;
	    }
	  }
	  // Copied into a final local so the anonymous Runnable below can read it.
	  final long aMoietyID = moietyIDTo;
	  study.getMoiety( moietyIDTo );
	  

   if ( null != jumpAction)
	 {
	   final
	   String moietyName = study.moietyName( moietyFrom ); 
	   // The jump action's command is the moiety name, not its numeric id.
	   ActionEvent jumpAE = new ActionEvent( source, ActionEvent.ACTION_PERFORMED, moietyName );
	   	         
	   jumpAction.actionPerformed( jumpAE );
	 }

   if ( null != tableAction)
	 {
	   ActionEvent tableAE = new ActionEvent( source,
                                            ActionEvent.ACTION_PERFORMED, 
                                            Long.toString( moietyIDFrom ) );
	         
	   tableAction.actionPerformed( tableAE );
	 }

   // Queues the canvas updates behind events already pending on the Swing thread. The 20 ms sleep
   // then runs on that thread before they start, and an interrupt just cuts the pause short.
   SwingUtilities.invokeLater( new Runnable()
	   {
       public void run()
       {
         try
         {
           Thread.sleep( 20 );
         }
         catch ( InterruptedException e )
         {
         }

         for (Action canvasAction : canvasActions )
         {
           // Each canvas action gets a fresh event with the original source and the second id as
           // text, e.g. "15".
           ActionEvent canvasAE = new ActionEvent( source,
                                                   ActionEvent.ACTION_PERFORMED, 
                                                   Long.toString( aMoietyID ) );
   	       canvasAction.actionPerformed( canvasAE );
         }
       }
	   } );


	}

  public void setStudy( Study value )
  {
	  study = value;
  }
  
  public Study getStudy()
  {
    return study;
  }
	  

  public void setJumpAction( Action value )
  {
	  jumpAction = value;
  }
  
  public Action getJumpAction()
  {
    return jumpAction;
  }

  /**
   * Null actions are ignored, so every stored entry is non-null.
   */
  public void addCanvasActions( Action value )
  {
    if ( null == value )
      return;

    canvasActions.add( value );
  }

  /**
   * An out-of-range index gives null rather than throwing.
   */
  public Action getCanvasActions( int indx )
  {
    if ( indx < 0 || indx >= canvasActions.size() )
      return null;

    return canvasActions.get( indx );
  }

  public void setTableAction( Action value )
  {
    tableAction = value;
  }

  public Action getTableAction()
  {
    return tableAction;
  }

  public int getDebugLevel()
  {
    return debugLevel;
  }

  public void setDebugLevel( int value )
  {
    debugLevel = value;
  }

}
