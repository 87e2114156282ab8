package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.event.PeakPickEvent;
import gov.nih.dgarrett.nmr.peak.event.PeakPickListener;

import java.beans.PropertyChangeEvent;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Provides a set of columns to TableColumnModels. Specific ColumnValues are attached to indicate the information
 * to be placed in the column and to take action in response to cell events.
 * <p>
 * This version also catches reportPeak calls from NMR peak picks and stores them in the table.
 * This class extends ListTableModel which handles much of the work involved in
 * a "data-driven" table model.
 * 
 * @see ListTableModel
 */
public class PeakPickTableModel extends ListTableModel
implements TableModel, WithDebugLevel, PeakPickListener
{
	
	public PeakPickTableModel()
	{
		super();
	}

	@Override
	public void reportPeak(PeakPickEvent e)
	{
		// A null event, or an event carrying no peak, is ignored.
		if ( null == e )
			return;
		PeakPick peakPick = e.getPeakPick();
		if ( null == peakPick )
			return;
		if ( debugLevel >= 20 )
		{
			System.out.println("PeakPickTableModel.reportPeak:  ");
			System.out.println("   this is a      " + ObjectFactory.className(this));
			System.out.println("   isDispatchThread   "+ SwingUtilities.isEventDispatchThread() );
			System.out.println("   peakPick project " + peakPick.getProjectName() );
			System.out.println("   peakPick id    " + peakPick.getID() );
		}
		// Delete and replace any Peaks that are already in the list
		if ( data.contains(peakPick) )
		{
			// Deleting first ensures that a peak reported again is held only once after putData.
			deleteData( peakPick );
		}
		putData( peakPick );
	}

	/**
	 * Event handler for property changes propagated up to this TableModel.
	 * "bulkEdit" events from a DataServer are not handed on: at the end of one the rows of the server's
	 * project are read again from the server. All others are handed to the parent class.
	 * 
	 * @see ListTableModel#propertyChange
	 * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent propEvent)
	{
		Object sourceObj = propEvent.getSource();
		String propName = propEvent.getPropertyName();
		if ( debugLevel >= 20 )
		{
			System.out.println("PeakPickTableModel.propertyChange:  "+propName );
			System.out.println("   sourceObj is a "+ObjectFactory.className(sourceObj) );
		}
		// A bulkEdit coming from a DataServer is not handed to the parent. When the bulk edit
		// ends, the rows of the server's project are read again from the server (its data may
		// have been replaced, e.g. by CAPP results). A bulkEdit from any other source, and every
		// other property, still reaches the parent.
		if ( sourceObj instanceof DataServer && propName.equals("bulkEdit") )
		{
			if ( Boolean.FALSE.equals( propEvent.getNewValue() ) )
			{
				DataServer server = (DataServer)sourceObj;
				for ( Iterator iter = data.iterator(); iter.hasNext(); )
				{
					Object obj = iter.next();
					if ( obj instanceof PeakPick && server.getName().equals( ((PeakPick)obj).getProjectName() ) )
						iter.remove();
				}
				for ( Iterator iter = server.iterator(); iter.hasNext(); )
					doPutData( iter.next() );
				fireTableDataChanged();
			}
			return;
		}
		super.propertyChange(propEvent);
	}
}
