package gov.nih.dgarrett.jecand.actions;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
* The action link allows an arbitrary action to be performed as 
* part of a stepped process chain using a Chain container.
* The associated container knows what action it came from.  
* The ActionPerformed generate a new user defined action for 
* each link. 
* 
*/
public class ActionLink extends AbstractChainableAction implements ChainableAction
	{
	protected Action action = null;
		
	public ActionLink()
		{
		super();
		}
		
	public ActionLink(String name)
		{
		super( name );
		}
		
	public ActionLink( String name, ActionChain value )
		{
		super( name, value );
		}
		
	public ActionLink( ActionChain value )
		{
		super( value );
		}
		
	public  Object extractStateData( ActionEvent ae )
		{
		// A null event yields null state data instead of throwing.
		if( null == ae ) return null;
		
		
		return ae.getSource();
		}
		
	public void linkActionPerformed( Object data )
		{
		// If no action is set or the link is disabled, the call is silently dropped.
		if( null != action && linkEnabled )
			{
			String name = (String) getValue( Action.NAME );
			// The event source is the chain's state data and the command is this link's NAME, so
			// the wrapped action can tell which link fired it.
			ActionEvent ae = new ActionEvent( data, ActionEvent.ACTION_PERFORMED, name );
			action.actionPerformed( ae );
			}
		}
		
	public Action getAction()
		{
		return action;
		}
		
	public void setAction( Action value )
		{
		action = value;
		}
		
	}
