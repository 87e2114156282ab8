package gov.nih.dgarrett.jecand.rctable;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

/**
*<b>An object to describe a view of the RctTable.</b>
*<p>The RctView points to an RctColHdr, and decribes how a column should
* be displayed.
*/
public class RctView
{
	/**
	 * Index into the table's colHdr array; 0 when the no-argument constructor is used.
	 */
	private int colID;
	/**
	 * May be null; RctTable.getRowString needs it set for every view in curView.
	 */
	private CStyleFormat colFormat;
/**Constructors**/
	public RctView()
	{	colFormat = null;	}
	public RctView( int value)
	{	colID = value;
		colFormat = null;	}
	public RctView( int value, CStyleFormat myFormat)
	{	colID = value;
		colFormat = myFormat;	}
/**Methods**/
	public void setColID( int value)
        {       if( this != null)
			colID = value;
	}
	public int getColID()
	{	if( this != null)
			return colID;
		else
			return 0;	 }
	public void setColFormat( CStyleFormat value)
	{	if( this != null)
		{	colFormat = value;
//			 care must be taken by caller because the format pointed
//			to by colFormat is not cloned or checked
//			- caller must provide a proper cf
		}
	}
	public CStyleFormat getColFormat()
	{	if( this != null)
			return colFormat;
		else
			return null;	 }
} // end RctView class
