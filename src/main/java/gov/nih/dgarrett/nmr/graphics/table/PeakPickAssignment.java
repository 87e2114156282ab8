package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.actions.WithAssignerIndx;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.graphics.table.MinimizableScrollPane;
import gov.nih.dgarrett.jecand.graphics.table.WithJTable;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.MissingUnitsException;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.ProjectName;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * A ColumnValue for NMR Peak Picks that displays the peak pick assignments in a JTable.
 * <p>
 * This class extends ListTableColumnValue which handles much of the work involved in
 * returning a JTable as a ColumnValue, including giving every peak pick its own JTable.
 * 
 * @see ListTableColumnValue
 */
public class PeakPickAssignment extends ListTableColumnValue
implements ColumnValue, PropertyChangeListener, Cloneable, WithAssignerIndx, WithJTable
{

	/**
	 * Selects which of a peak's auto-assignment tables createModelData reads; 0 by default.
	 */
	protected int assignerIndx = 0;
	/**
	 * Checkbox names per source key; getChooserName returns null for a key that was never set.
	 */
	protected HashMap<String, String[]> chooserName = new HashMap<>();
	protected boolean showProjectName = true;
	/**
	 * Passed to ProjectName.relativeName wherever the project name is shown in a label or header.
	 */
	protected int relativeNameCount = 1;

	public PeakPickAssignment()
	{
		setValueClass( JTable.class );
		setName("Assign-Table");
		// Tables get a PeakAssignSelection model, which is the only kind updateSelectionModel
		// hands the PeakPick to.
		selectionModelClass = PeakAssignSelection.class;
	}
	
	

	/**
	 * Fills values, from source, in all of the ColumnValue columns of the component
	 * 
	 * @param component : the JTable associated with the <I>source</I>. 
	 * @param source : the object being displayed in the table row.
	 */
	@Override
	protected void updateColumnValues( JComponent component, Object source )
	{
		// A null source or a component that is not a JTable is ignored without error.
		if ( null ==  component || null == source || ! (component instanceof JTable) )
		{
			return;
		}
		// The source must be a PeakPick; any other type throws ClassCastException.
		PeakPick peakPick = (PeakPick) source;
		JTable jTable = (JTable) component;
		
		ListTableModel tableModel = null;
		TableModel aModel =  jTable.getModel();
		if ( null != aModel && (aModel instanceof ListTableModel) )
		{
			tableModel =  (ListTableModel) aModel;
		}
		else
		{
			System.out.println("PeakPickAssignment.updateColumnValues: ");
			System.out.println("   projectName: " + peakPick.getProjectName() );
			System.out.println("   peakPick ID: " + peakPick.getID() );
			System.out.println("   aModel is a: " + ObjectFactory.className(aModel) );
		}
		// If the model is not a ListTableModel, the diagnostics above are printed and nothing is
		// updated.
		if ( null == tableModel )
		{
			return;
		}
		//
		// LOAD THE INFORMATION
		//
		int axisID = 0;
		IData1D position = peakPick.getPosition();
		
		AbstractConvert convert = null;
		AssignmentToSiad assignColumn = null;
		AssignmentDeviation columnValue = null;
		// Every column is scanned. The last AssignmentToSiad column found gets the header name,
		// and every AssignmentDeviation column gets its basis recomputed.
		for ( int i = 0; i < tableModel.getColumnCount(); i ++ )
		{
			if ( tableModel.getColumnValues(i) instanceof AssignmentToSiad )
			{
				assignColumn = (AssignmentToSiad) tableModel.getColumnValues(i);
			}
			if ( ! ( tableModel.getColumnValues(i) instanceof AssignmentDeviation ) )
			{
				continue;
			}
			//
			// Set up the basis conversion defined by the AssignmentDeviation ColumnValue
			//
			columnValue = (AssignmentDeviation) tableModel.getColumnValues(i);
			// Reset first, so a column that is skipped below shows NaN rather than the basis left
			// over from the previous peak.
			columnValue.setBasis( Double.NaN );
			axisID = columnValue.getAxis();
			String toUnits = columnValue.getUnits();
			RefParams refParams = columnValue.getRefParams();
			// Columns whose axis is -99, or which have no RefParams, are skipped and keep the NaN
			// basis.
			if ( -99 != axisID && null != refParams )
			{
				// Peak positions are held in points; this converts them to the column's own units
				// on its axis.
				convert = refParams.getConvert( "Pts", toUnits, axisID );
				if ( null != convert )
				{
					double basisInPTS = position.doubleValue(axisID);
					columnValue.setBasis( convert.convertValue( basisInPTS ) );
					//
					// Set up assignerIndx for ColumnValue set function
					//
					columnValue.setAssignerIndx( peakPick.getAssignerIndx() );
				}
				else
				{
					// A missing conversion aborts the whole update, so later AssignmentDeviation
					// columns keep NaN and the header is not renamed.
					throw new MissingUnitsException( "axisName: "+columnValue.getAxisName() + ";  axisID: " + axisID+
												";  Units:  Pts --> "+toUnits );
				}
			}
		}
		// The header reads like "proj  Assigns (3)" when the model has three rows.
		if ( showProjectName && null != assignColumn )
		{
			String relativeName = ProjectName.relativeName( relativeNameCount, peakPick.getProjectName() );
			assignColumn.setName( relativeName+"  Assigns ("+tableModel.getRowCount()+")");
			// The header row event makes the JTable repaint its header so the new column name
			// shows.
			jTable.tableChanged( new TableModelEvent( dataModel, TableModelEvent.HEADER_ROW ) );
		}
	}

	/**
	 * Implements the WithJTable interface.
	 * The JTable being used to display the information for the source data item.
	 * 
	 * @see WithJTable#getJTable(Object)
	 */
	@Override
	public JTable getJTable(Object source)
	{
		// Returns null when no component map exists yet or nothing is registered under the
		// source's mapKey.
		if ( null == source || null == componentMap )
		{
			return null;
		}
		JTable jTable = null;
		MinimizableScrollPane minimizableComponent = (MinimizableScrollPane) componentMap.get( mapKey(source) );
		if (null != minimizableComponent)
		{
			// The wrapped component is taken to be a JTable; any other type throws
			// ClassCastException.
			jTable = (JTable) minimizableComponent.getComponent();
		}
		return jTable;
	}


	/**
	 * Create a List of the values to be displayed in the row, this list goes into the ListTable - generally a ListTableModel - and is the
	 * "backbone" of the information stored in the table.
	 * <p>
	 * Converts the auto assignment table of the PeakPick, for the current assignerIndx, into a List, so that the rows can have random access.
	 * 
	 * @see ListTableColumnValue#createModelData
	 * 
	 */
	@Override
	protected List createModelData(Object source)
	{
		// A null source gives an empty list, not null, so callers can always iterate.
		if ( null == source )
		{
			return new ArrayList<>();
		}
		List assignList = null;
		// Only the table for the current assignerIndx is used; changing it affects only lists
		// created afterwards.
		Table autoAssign = ((PeakPick)source).getAutoAssignment( assignerIndx );
		
		if ( null != autoAssign )
		{
			assignList = autoAssign.asList();
		}
		else
		{
			assignList = new ArrayList<>();
		}
		return assignList;
	}

	/**
	 * Create the text to be placed in the label associated with the table. This is usually the title of the table. Overrides parent class allowing
	 * inclusion of project name and peak ID information in the title.
	 * 
	 * @see ListTableColumnValue#createLabelText
	 * @see #showProjectName
	 */
	@Override
	protected String createLabelText(List data, Object source)
	{
		// Example: " proj:  3 Possible Assignments for Peak 12". Null or empty data gives "No
		// Assignments Found" instead of the count.
		StringBuffer sBuff = new StringBuffer();
		PeakPick peakPick = (PeakPick) source;
		if ( showProjectName && null != peakPick )
		{
			String relativeName = ProjectName.relativeName( relativeNameCount, peakPick.getProjectName() );
			sBuff.append(" "+relativeName+": ");
		}
		if ( null == data || 0 == data.size() )
		{
			sBuff.append(" No Assignments Found for Peak ");
		}
		else
		{
			sBuff.append(" "+data.size()+" Possible Assignments for Peak ");
		}
		if ( null != peakPick )
		{
			sBuff.append( peakPick.getID() );
		}
		return sBuff.toString();
	}

	/**
	 * Set the source object to be used by the ListSelectionModel associated with the component of this ColumnValue column.
	 * This method is responsible for interpreting the cast of the selectionModel, and for handing in the correct type of
	 * object to serve as the source for the selectionModel.  
	 *  
	 * @see ListTableColumnValue#updateSelectionModel
	 * @see PeakAssignSelection
	 */
	@Override
	protected void updateSelectionModel( JComponent component, Object source )
	{
		if ( null ==  component || null == source || ! (component instanceof JTable) )
		{
			return;
		}
		JTable jTable = (JTable) component;
		ListSelectionModel selectionModel = jTable.getSelectionModel();
		// Only a PeakAssignSelection is told the source; any other selection model is left as is.
		if ( selectionModel instanceof PeakAssignSelection )
		{
			((PeakAssignSelection)selectionModel).setPeakPick( (PeakPick) source );
		}
	}

	/**
	 * Creates a unique hash key for mapping PeakPicks to the GUI component to display their information in the table.
	 *  Object source - Usually a PeakPick.
	 *  
	 * @see ListTableColumnValue#mapKey
	 * @see java.util.HashMap
	 */
	@Override
	protected String mapKey(Object source)
	{
		if ( null == source )
		{
			return null;
		}
		PeakPick peakPick = (PeakPick) source;
		// Key is the project name plus the ID, e.g. "proj_12", so equal IDs in different projects
		// get separate components.
		return peakPick.getProjectName() + "_"+ Integer.toString( peakPick.getID() );
	}


	/**
	 * Creates the key, the project name of the source, under which the components of the source object are tracked.
	 *  Object source - Usually a PeakPick.
	 *  
	 * @see ListTableColumnValue#getKey
	 */
	@Override
	protected String getKey(Object source)
	{
		if ( null == source )
		{
			return null;
		}
		// All peaks of one project share this key, so their components are grouped per project.
		return ((PeakPick)source).getProjectName();
	}

	/**
	 * Event handler for all property changes propagated up to this ColumnValue from all of the peak picks it handles.
	 * When the assignment associated with a peak pick changes, the associated table cell is updated.  
	 * 
	 * @see ListTableColumnValue#propertyChange
	 * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent propEvent)
	{
		Object sourceObj = propEvent.getSource();
		String propName = propEvent.getPropertyName();

		if ( debugLevel >= 30 )
		{
			System.out.println();
			System.out.println(" ***************** ");
			System.out.println("PeakPickAssignment.propertyChange: propName " + propName);
			System.out.println("   sourceObj " + sourceObj.getClass().getName() );
		}
		
		// The component is refreshed for every property change, before the assignment-specific
		// handling below.
		MinimizableScrollPane minimizableComponent = (MinimizableScrollPane) componentMap.get( mapKey(sourceObj) );
		
		updateComponent( minimizableComponent, sourceObj  );

		// Only assignment and autoAssignment changes on a PeakPick update a cell of the outer
		// table.
		if ( sourceObj instanceof PeakPick && (propName.equals( "assignment" ) || propName.equals( "autoAssignment" )) )
		{
			PeakPick peakPick = (PeakPick) sourceObj;
			boolean cellChanged = updateTableModel( peakPick );
			if ( cellChanged && null != dataModel )
			{
				int column = -1;
				if ( propName.equals( "assignment" ) )
				{
					// The name must match exactly, including the leading space; findColumn gives
					// -1 if it is absent, and then no event fires.
					column = dataModel.findColumn( " Assign");
				}
				else
				{
					// autoAssignment changes repaint this column's own cell.
					column = getColumnIndex();
				}
				int row = dataModel.getRowAt( peakPick );
				// Nothing fires if the peak is not a row of the model or the column was not found.
				if ( row >= 0 && column >= 0 )
				{
					dataModel.fireTableCellUpdated( row, column );
				}
			}
			
		}
	}

	@Override
	public void setAssignerIndx(int value)
	{
		this.assignerIndx = value;
	}

	@Override
	public int getAssignerIndx()
	{
		return this.assignerIndx;
	}

	/**
	 * Indicates how many names to provide for the source in assignments table label.
	 */
	public void setRelativeNameCount(int value)
	{
		relativeNameCount = value;
	}
	/**
	 * Indicates how many names to provide for the source in assignments table label.
	 */
	public int getRelativeNameCount()
	{
		return relativeNameCount;
	}
	/**
	 * Sets the names to be displayed with the checkboxes associated with the column, for the source identified by key.
	 * @param key - the key identifying the source
	 * @param value - array of names to be displayed for the source
	 * @see #getChooserName
	 */
	public void setChooserName(String key, String[] value)
	{
		chooserName.put( key, value );
	}
	/**
	 * Gets the names to be displayed with the checkboxes associated with the column for the source specified by key.
	 * @see #setChooserName
	 */
	public String[] getChooserName(String key)
	{
		return chooserName.get( key );
	}
	
	public void setShowProjectName(boolean value)
	{
		showProjectName = value;
	}
	public boolean isShowProjectName()
	{
		return showProjectName;
	}
	

}
