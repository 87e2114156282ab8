/*
 * Column value that nests a table of peak picks inside the row of an averaged shift.
 * createModelData supplies the shift's peak list as the rows of the nested table.
 * updateColumnValues sets the basis of each AxisPeakPickDeviation column to the shift's ppm, so
 * those columns measure against the average. The nested table starts expanded and has no label
 * text, no selection handling and no reaction to property changes.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.nmr.assignment.AveragePeakShift;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class ShiftPeakDeviationTable
	extends ListTableColumnValue
	implements	ColumnValue,
			PropertyChangeListener,
			Cloneable
{
/**
 * ShiftPeakDeviationTable constructor comment.
 **/
public ShiftPeakDeviationTable()
{
	super();
	
	setValueClass(JTable.class);
	setName("Assigned-PeakPicks");
	// false shows the nested table expanded by default.
	setMinimized(false);
}
/**
 * @param component JComponent
 * @param source Object
 **/
protected void updateColumnValues( JComponent component, Object source )
{

	if (null == component || null == source)
		return;
	if (
		!(component instanceof JTable)
		|| !(source instanceof AveragePeakShift)
	)
		return;
	
	JTable jTable = (JTable) component;
	
	TableModel		aModel = jTable.getModel();
	if (null == aModel || !(aModel instanceof ListTableModel) )
		return;
		
	ListTableModel	tableModel = (ListTableModel) aModel;
	if (null == tableModel)
		return;
	
	AveragePeakShift	shift = (AveragePeakShift) source;
	
	// Only AxisPeakPickDeviation columns are changed; other columns keep their settings.
	for(int i=0; i< tableModel.getColumnCount(); i++)
	{
		ColumnValue columnValue = tableModel.getColumnValues(i);
		
		if (
				columnValue instanceof AxisPeakPickDeviation 
			) 
		{
			((AxisPeakPickDeviation) columnValue).setBasis( shift.getPpm() );
		}
	}
	
	return;
}
/**
 * @param source Object
 * @see ListTableColumnValue.createModelData(Object)
 */
protected List<AxisPeakPick> createModelData(
	Object source
)
{
	if (null != source && source instanceof AveragePeakShift)
	{
		// The list from getPeaks becomes the nested table's data; any other source gives a new
		// empty list, so the table has no rows.
		List<AxisPeakPick> peakList = ((AveragePeakShift) source).getPeaks();

		return peakList;
	}
	
	return new ArrayList<>();
}
/**
 * @param modelData List
 * @param source Object
 */
protected String createLabelText(
	List 	modelData, 
	Object 	source
)
{
	String	labelText = null;

	return labelText;
}
/**
 * @param source Object
 **/
protected String getKey(Object source )
{
	// Every source maps to the same key, "all".
	return "all";
}
protected String mapKey(Object source )
{
	if (null == source)
		return null;

	// A shift with id 42 maps to "42"; a source that is not a Shift throws ClassCastException.
	return Long.toString( ((Shift) source).getId() );
}
/**
 * @param component JComponent
 * @param source Object
 **/
protected void updateSelectionModel( JComponent component, Object source )
{
}
/**
 * @param propEvent PropertyChangeEvent
 */
public void propertyChange(
	PropertyChangeEvent	propEvent
)
{
}
}
