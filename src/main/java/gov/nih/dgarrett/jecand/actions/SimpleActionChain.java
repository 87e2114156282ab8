/*
 * An ordered composite action that runs its ChainableAction links in list order. actionPerformed
 * takes the event source as state data and passes it to each enabled link except the one the call
 * came from, so a link that starts the chain is not run again. isAllowed is true only when every
 * link allows it, and an empty chain is allowed. The chain's own linkActionPerformed does nothing,
 * so a chain added as a link to another chain is not run by it.
 */
package gov.nih.dgarrett.jecand.actions;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;

public class SimpleActionChain extends AbstractChainableAction implements ActionChain, ChainableAction, WithDebugLevel
	{
	protected LinkedList<ChainableAction> links = null;
	
	public SimpleActionChain()
		{
		super();
		links = new LinkedList<ChainableAction>();
		}
	
	public SimpleActionChain( String name )
		{
		super( name );
		links = new LinkedList<ChainableAction>();
		}
	
	public boolean isAllowed()
		{
		ChainableAction link = null;
		Iterator<ChainableAction> iter = links.iterator();
		while( iter.hasNext() )
			{
			link = iter.next();
			if( !link.isAllowed() ) return false;
			}
		
		return true;
		}
	
	public void actionPerformed( ActionEvent ae )
		{
		Object stateData = extractStateData( ae );
		// A null fromLink means no link is skipped.
		iterateActionPerformed( stateData, (ChainableAction) null );
		}
		
	public void iterateActionPerformed( Object data, ChainableAction fromLink )
		{
		long startTime = 0;
		long elapsedTime = 0;
		
		// At debug level 10 or above, each link's run time is printed in milliseconds.
		if( debugLevel >= 10 )
			{
			System.out.println( "SimpleActionChain@iterateActionPerformed: name " + (String) getValue( "Name" ) );
			System.out.println( "   Number of Links "  + links.size() );
			System.out.println( " Link   Time (mS)" );
			}
			
		ChainableAction link = null; 
		Iterator iter = links.iterator();
		while( iter.hasNext() )
			{
			link = (ChainableAction) iter.next();
			// fromLink is compared by identity.
			if( link.isLinkEnabled() && ( link != fromLink ) )
				{
				if( debugLevel >= 10 ) startTime = System.currentTimeMillis();
				
				link.linkActionPerformed( data );
				
				if( debugLevel >= 10 )
					{
					elapsedTime = System.currentTimeMillis() - startTime;
					System.out.print( " " + (String) link.getValue( "Name" )  );
					System.out.println( "\t" + elapsedTime );
					}
				}
			}
		}
	
	public int size()
		{
		return links.size();
		}
	
	public boolean isEmpty()
		{
		return links.isEmpty();
		}
	
	public boolean contains( ChainableAction value )
		{
		return links.contains( value );
		}
	
	public ChainableAction getLinks( int i )
		{
		// Any index outside 0 to size minus one gives null instead of an exception.
		if( isEmpty() )
			{
			return null;
			}
			
		if( i < 0 || i >= links.size() )
			{
			return null;
			}
			
		return links.get( i );
		}
	
	public Iterator iterator()               
		{
		return links.iterator();
		}	
		
	public void clearLinks()
		{
		links.clear();
		}
		
	public boolean add( ChainableAction value )
		{
		return links.add( value );
		}

	/**
	 * The link will run before all links already present.
	 */
	public void addFirst( ChainableAction value )
		{
		links.addFirst( value );
		}
	
	public boolean remove( ChainableAction value )
		{
		return links.remove( value );
		}
	
	public void linkActionPerformed( Object data )
		{
		// Ignore
		}
	
	public Object extractStateData( ActionEvent ae )
		{
		// ActionLink returns null for a null event, but this version reads the source directly, so
		// actionPerformed needs a non-null event.
		return ae.getSource();
		}
				
	}
