/*
 * Swing table model, backed by a list, whose rows are moieties driven by Shift objects. Each
 * incoming shift is resolved through the study to its atom and then its moiety, and that moiety is
 * the row that is added, refreshed or removed. putData, deleteData and updateData handle single
 * edits and fire matching table events, while initFromDataServer rebuilds all rows from a
 * DataServer. propertyChange reacts to a DataServer's bulkEdit flag by clearing when it turns on
 * and rebuilding when it turns off. setStudy must be called before any shift is handled, since
 * every mapping step uses the study.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.assignment.Shift;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class ShiftTableModel 
	extends 	ListTableModel
	implements	TableModel,
			WithDebugLevel,
			PropertyChangeListener
{
	/**
	 * Maps a shift id to an atom and an atom to its moiety; must be non-null before any data call.
	 */
	protected Study study = null;
		
public ShiftTableModel()
{
	super();
	
	return;
}
/*
 * deleteData on some spectral data tree (shifts)
 */
public boolean deleteData(Object element)
{
	if (debugLevel >= 20)
	{
		System.out.println("ShiftTableModel.deleteData At top" );
		System.out.println("   element is a " + ObjectFactory.className( element ) );
		System.out.println("   element " + element );
	}
	
	// An empty table, a null element or anything that is not a Shift returns false with no event.
	if ( 		!(	
					null != data 
					&& 0 != data.size() 
					&& element != null 
					&& element instanceof Shift
				) 
	)
		return false;
		
	Atom atom 	= study.getAtom( ((Shift) element).getId() );
	if (debugLevel >= 20)
		System.out.println("   atom:   " + study.atomName(atom) );
	Moiety	moiety	= study.getMoiety( atom );
	if (null == moiety) 
		return false;
	
	int 		row 	= getRowAt(moiety);
	// A moiety that still has a row is only repainted and reported as handled; its row is not
	// removed here.
	if ( -1 != row )
	{
		if (debugLevel >= 20)
		{
			System.out.printf("   B4 fireTableRowsUpdated(%1d, %1d)%n",row,row);
			if (this instanceof BackboneAssignTableModel)
				((BackboneAssignTableModel) this).printRow(49, 13084L);
		}
		fireTableRowsUpdated(row, row);
		if (debugLevel >= 20)
		{
			System.out.printf("   Aftr fireTableRowsUpdated(%1d, %1d)%n",row,row);
			if (this instanceof BackboneAssignTableModel)
				((BackboneAssignTableModel) this).printRow(49, 13084L);
		}
		
		return true;
	}
	
	int dataSize = data.size();
	boolean modified = doDeleteData(moiety);
	if (debugLevel >= 20)
	{
		System.out.printf("   deleted moiety  #" + moiety.getId() );
		if (this instanceof BackboneAssignTableModel)
			((BackboneAssignTableModel) this).printRow(49, 13084L);
	}
	if (modified)
	{
		// row is -1 on this path, so a successful delete is announced with fireTableDataChanged.
		if ( row >= 0 && row < dataSize )
			fireTableRowsDeleted( row, row );
		else
			fireTableDataChanged();
	}

	return modified;
}
/*
 * putData on some spatial data tree
 */
public boolean putData(Object element)
{
	if (debugLevel >= 20)
	{
		System.out.println("ShiftTableModel.putData At top" );
		System.out.println("   element is a " + ObjectFactory.className( element ) );
		System.out.println("   element:    " + element );
		if (this instanceof BackboneAssignTableModel)
			((BackboneAssignTableModel) this).printRow(49, 13084L);
	}
	if ( 	!(	
			null != data 
			&& null != element 
			&& element instanceof Shift
		) 
	)
		return false;
		
	Moiety moiety = null;
	Atom atom = study.getAtom( ((Shift) element).getId() );
	moiety = study.getMoiety( atom );
	if (debugLevel >= 20)
		System.out.println("   atom:   " + study.atomName(atom) );
	
	if (null == moiety) 
		return false;

	boolean modified = false;
	
	int 		row 	= getRowAt(moiety);
	// The row's cached column values are pruned before the repaint, so its cells are recomputed
	// from the new shift.
	if ( -1 != row )
	{
		pruneListTableColumnValue( row, row );
		if (debugLevel >= 20)
		{
			System.out.println("   B4 fireTableRowsUpdated, row:  " + row );
			if (this instanceof BackboneAssignTableModel)
				((BackboneAssignTableModel) this).printRow(49, 13084L);
		}
		fireTableRowsUpdated(row, row);
		if (debugLevel >= 20)
		{
			System.out.println("   After fireTableRowsUpdated, row:  " + row );
			if (this instanceof BackboneAssignTableModel)
				((BackboneAssignTableModel) this).printRow(49, 13084L);
		}
		return true;
	} else
		pruneData();

	// find empty row, or new row, and go
	modified	= false;
	// Here row is -1, so the moiety is added with doPutData and its new row is looked up for the
	// insert event.
	if (-1 == row)
	{
		 modified = doPutData(moiety);
		 row = getRowAt(moiety);
	} else
		modified = doPutData( row, moiety );
	
	if (debugLevel >= 20)
		System.out.println("   modified:     " + modified );
		
	if (modified)
	{
		if (debugLevel >= 20)
		{
			System.out.println("   row:     " + row );
			System.out.println("   fireTableRowsInserted" +
					" or fireTableDataChanged" );
		}
		// A row outside the current list falls back to a full data-changed event.
		if ( row >= 0 && row < data.size() )
			fireTableRowsInserted(row, row);
		else
			fireTableDataChanged();
	}
	if (debugLevel >= 30)
		System.out.println("   moiety: " + moiety );
	
	return modified;
}
public boolean updateData(Object oldElement, Object newElement)
{
	if (debugLevel >= 20)
	{
		System.out.println("ShiftTableModel.updateData At top" );
		System.out.println("   oldElement is a " + ObjectFactory.className( oldElement ) );
		System.out.println("   newElement is a " + ObjectFactory.className( newElement ) );
	}
	// A null old element falls back to the new one, so a plain insert can come through this
	// method.
	if ( null == oldElement )
		oldElement = newElement;
	if ( null == data || null == oldElement || !(oldElement instanceof Shift) )
		return false;

	Atom atom = study.getAtom( ((Shift) oldElement).getId() );
	Moiety	moiety = study.getMoiety( atom );
	if ( null == moiety )
		return false;
	
	// Delete and put run whatever their results, and the method reports true once the moiety has
	// been found.
	if ( data.contains(moiety) )
		deleteData( oldElement );

	putData( newElement );
		
	return true;
}
public void initFromDataServer( DataServer shifts )
{
	if (!(null != shifts && null != data))
		return;
	
	// Existing rows are dropped first, so the table mirrors only the server's current shifts.
	clear();
		
	Iterator		iter = shifts.iterator();
	while ( iter.hasNext() )
	{
		Shift	shift 	= (Shift) iter.next();
		
		Atom atom = study.getAtom( shift.getId() );
		Moiety	moiety	= study.getMoiety( atom );
		
		// Several shifts on one moiety give a single row; shifts with no moiety are skipped.
		if ( null != moiety && !data.contains(moiety) )
		{
			doPutData( moiety );
		}
	}

	/*
	 * only notify here when this is not a subclass
	 */
	if (ShiftTableModel.class == this.getClass())
		fireTableDataChanged();
	
	return;
}
/**
 * Set the value of study
 * @param newValue new value
 */
public void setStudy( Study newValue )
{       
   study = newValue;
}

/**
 * Get the value of study
 * @return study
 */
public Study getStudy( )
{       
   return study;
}
/*
 * the objectServer controls the TableModel
 */
public void propertyChange(
	PropertyChangeEvent 	propEvent
)
{
	Object	propSource 	= propEvent.getSource();
	String	propName	= propEvent.getPropertyName();
	Object	oldValue 	= propEvent.getOldValue();
	Object	newValue 	= propEvent.getNewValue();

	if (debugLevel >= 20)
	{
		System.out.println("ShiftTableModel.propertyChange:  " + propName );
		System.out.println("   this is a      " + ObjectFactory.className(this) );
		System.out.println("   isDispatchThread   " + SwingUtilities.isEventDispatchThread() );
		System.out.println("   sourceObj is a " + ObjectFactory.className( propSource ) );
		System.out.println("   oldValue is a " + ObjectFactory.className( oldValue ) );
		System.out.println("   newValue is a " + ObjectFactory.className( newValue) );
	}
	
	/*
	 * a DataServer is in bulkEdit mode
	 */
	if (propSource instanceof DataServer && newValue instanceof Boolean 
			&& propName.equals("bulkEdit") )
	{
		// true means a bulk edit started, so the rows are cleared; false means it ended, so the
		// table is rebuilt from the server that sent the event.
		if ( ((Boolean) newValue).booleanValue() )
			clear();
		else
			initFromDataServer( (DataServer) propSource );
		
		return;
	}

	// All other events, including other DataServer properties, go to the inherited handler.
	super.propertyChange(propEvent);
	
	return;
}
}
