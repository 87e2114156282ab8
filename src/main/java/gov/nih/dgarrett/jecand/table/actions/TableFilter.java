package gov.nih.dgarrett.jecand.table.actions;

import gov.nih.dgarrett.jecand.actions.AbstractChainableAction;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import javax.swing.Action;

/**
 * Used in a CompositeTable to either keep or remove rows of the table based on their
 * contents. 
 */
public abstract class TableFilter extends AbstractChainableAction
                                  implements Action, WithDebugLevel
{  // abstract class TableFilter
	
    /**
     * New filters start enabled.
     */
    protected boolean filterEnabled = true;
    /**
     * This stays false until set. Subclasses can read both protected fields directly as well as
     * through the accessors.
     */
    protected boolean keepFilteredObjects = false;
    
    public TableFilter()
    {  super();
    }  // end TableFilter()
    
    public TableFilter(String displayName)
    {  super(displayName);
    }   // end TableFilter(String)
	
	/**
	 * Returns the current value of filterEnabled.
	 */
	public boolean getFilterEnabled()
	{  return this.filterEnabled;
	}  // end getFilterEnabled()

	/**
	 * Sets a new value of filterEnabled.
	 */
	public void setFilterEnabled(boolean value)
	{  this.filterEnabled = value;
	}  // end setFilterEnabled()

	/**
	 * Returns the current value of keepFilteredObjects.
	 */
	public boolean getKeepFilteredObjects()
	{  return this.keepFilteredObjects;
	}  // end getKeepFilteredObjects()

	/**
	 * Sets a new value of keepFilteredObjects.
	 */
	public void setKeepFilteredObjects(boolean value)
	{  this.keepFilteredObjects = value;
	}  // end setKeepFilteredObjects()

}  // end class TableFilter
