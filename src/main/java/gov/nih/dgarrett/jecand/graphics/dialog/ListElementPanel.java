/*
 * Abstract base for a panel that edits one entry of a ListProperty; subclasses supply the layout.
 * setPropertyList copies that list's property node and master model into the panel and refreshes
 * it. setID records which entry is shown and also refreshes the panel.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import javax.swing.BoxLayout;

public abstract class ListElementPanel extends TypedPropertyPanel
{
    
    protected ListProperty propertyList = null;
    protected int id = 0;

    /**
     * Creates a new instance of ListElementPanel
     */
    public ListElementPanel( )
    {
        this(BoxLayout.Y_AXIS, null);
    }
    
    public ListElementPanel( int myAxis )
    {
        this(myAxis, null);
    }

    public ListElementPanel( NamedNode myNode )
    {
        this(BoxLayout.Y_AXIS, myNode);
    }

    public ListElementPanel( int myAxis, NamedNode myNode )
    {
        super(myAxis, myNode);
    }

    protected abstract void addPropertyComponents();

    /**
     * With a null list the current node and model are kept; the panel is refreshed either way.
     */
    public void setPropertyList( ListProperty newProperty )
    { 
        propertyList = newProperty;

        if ( null != propertyList )
        {
            setPropertyNode( propertyList.getPropertyNode() );
            setMasterModel( propertyList.getMasterModel() );
        }
        updateContainer();
    }

    public ListProperty getPropertyList()
    { return propertyList; }

    public void setID( int newID )
    { id = newID; updateContainer(); }

    public int getID()
    { return id; }

}
