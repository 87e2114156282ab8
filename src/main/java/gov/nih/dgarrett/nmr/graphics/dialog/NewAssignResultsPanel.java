/*
 * Table panel that lists candidate peak assignments for one PeakPick, built on the
 * PeakPickAssignment base. createModelData supplies the rows, taking the filter panel's selected
 * results ahead of the peak's auto-assignment table for assignerIndx. updateColumnValues converts
 * the peak position into each deviation column's units and uses it as that column's basis.
 * updateSelectionModel hands the pick to the table's selection model, and createLabelText builds
 * the caption. propertyChange refreshes the pick's component and, for assignment properties, fires
 * a single-cell update.
 */
package gov.nih.dgarrett.nmr.graphics.dialog;

import gov.nih.dgarrett.jecand.actions.WithAssignerIndx;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.graphics.table.MinimizableScrollPane;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.MissingUnitsException;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.ProjectName;
import gov.nih.dgarrett.nmr.graphics.table.AssignmentDeviation;
import gov.nih.dgarrett.nmr.graphics.table.AssignmentToSiad;
import gov.nih.dgarrett.nmr.graphics.table.PeakAssignSelection;
import gov.nih.dgarrett.nmr.graphics.table.PeakPickAssignment;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class NewAssignResultsPanel extends PeakPickAssignment
    implements ColumnValue, PropertyChangeListener, Cloneable,
               WithAssignerIndx {

    //
    // protected data elements
    //
    protected AssignerFilterPanel filterPanel = null;

    //
    // constructor
    //

    public NewAssignResultsPanel() {

        this.setShowProjectName(false);

        this.setValueClass(JTable.class);
        this.setName("Results-Table");

        // Makes PeakAssignSelection the selection model class, which updateSelectionModel depends
        // on to pass the peak pick along.
        this.selectionModelClass = PeakAssignSelection.class;
    }

    /*************  Begin Column Value Method  *************************/

    protected void updateColumnValues(JComponent component, Object source) {

        // require init non-null valid data
        if (null == component || null == source) {
            return;
        }

        // get table and require non-null
        if (!(component instanceof JTable)) {
            return;
        }

        // The source is cast to PeakPick without a check, so callers must pass a peak pick.
        PeakPick peakPick = (PeakPick) source;

        JTable              jTable      = null;
        ListTableModel      tableModel  = null;
        AssignmentToSiad    assignColumn= null;
        AssignmentDeviation columnValue = null;

        jTable = (JTable) component;

        // require current table model valid
        TableModel aModel = jTable.getModel();
        // Only a ListTableModel exposes per-column value objects; any other model is reported on
        // the console and the method returns with no change.
        if ((null != aModel) && (aModel instanceof ListTableModel)) {
            tableModel = (ListTableModel) aModel;
        }
        else {
            System.out.println("NewAssignResultsPanel.updateColumnValues: ");
            System.out.println("   projectName: " + peakPick.getProjectName());
            System.out.println("   peakPick ID: " + peakPick.getID());
            System.out.println("   aModel is a: " + ObjectFactory.className(aModel));
        }
        // if still no luck, then return with no change
        if (null == tableModel) {
            return;
        }

        if (debugLevel >= 30) {
            System.out.println("NewAssignResultsPanel.updateColumnValues: ");
            System.out.println("   projectName: " + peakPick.getProjectName());
            System.out.println("   peakPick ID: " + peakPick.getID());
            System.out.println("   dataModel:   " + dataModel);
        }

        int             axisID = 0;
        IData1D       position = peakPick.getPosition();
        String      projectName= peakPick.getProjectName();
        AbstractConvert convert= null;

        // update deviation basis in the column's units
        for (int i=0; i < tableModel.getColumnCount(); i++) {

            // Every column is scanned: the last AssignmentToSiad column is kept for renaming, and
            // each AssignmentDeviation column gets a fresh basis.
            if (tableModel.getColumnValues(i) instanceof AssignmentToSiad)
            {
                assignColumn = (AssignmentToSiad) tableModel.getColumnValues(i);
            }

            if (tableModel.getColumnValues(i) instanceof AssignmentDeviation)
            {
                columnValue = (AssignmentDeviation) tableModel.getColumnValues(i);
                // Reset to NaN first, so a column whose axis is -99 or that lacks reference
                // parameters keeps no stale basis from an earlier peak.
                columnValue.setBasis(Double.NaN);
    
                axisID = columnValue.getAxis();
                String toUnits = columnValue.getUnits();
                RefParams refParams = columnValue.getRefParams();
    
                if (-99 != axisID && null != refParams) {
    
                    // Peak positions are in points, so a converter from Pts to the column's units
                    // is required; without one a MissingUnitsException naming the axis and units
                    // is thrown.
                    convert = refParams.getConvert("Pts", toUnits, axisID);
                    if (null == convert) {
                        throw new MissingUnitsException(
                             "axisName: " + columnValue.getAxisName()
                             + ";  axisID: " + axisID 
                                 + ";  Units:  Pts --> " 
                                 + toUnits);
                    }
    
                    // The peak's coordinate on the column's axis, after conversion, becomes the
                    // basis; the peak's assigner index is passed to the column as well.
                    double basisInPTS = position.doubleValue(axisID);
                    columnValue.setBasis(convert.convertValue(basisInPTS));
                    columnValue.setAssignerIndx(peakPick.getAssignerIndx());
                }
            }
        }

        if (this.showProjectName) {
            if (null != assignColumn) {
                // The heading reads like "name  Assigns (5)" for a five-row table.
                String relativeName = ProjectName.relativeName(relativeNameCount, peakPick.getProjectName());
                assignColumn.setName(relativeName + "  Assigns (" + tableModel.getRowCount() + ")");
                // Row -1 is TableModelEvent.HEADER_ROW, which JTable handles as a structure
                // change, so the renamed heading is redrawn.
                jTable.tableChanged(new TableModelEvent(this.dataModel, -1));
            }
        }
    }
    /*************  End Column Value Method  ***************************/



    /************  Begin Data Retrieval Method  *************************/

    protected List createModelData(Object source) {

        //
        // Check If Filter Results Available
        if (null != this.filterPanel) {

            // A non-null filter selection takes precedence over the peak's own data, even when
            // source is null.
            Table selectedResults = this.filterPanel.getSelectedResults();
            if (null != selectedResults) {
                return selectedResults.asList();
            }
        }

        if (null == source) {
            return new ArrayList();
        }

        List assignList = null;

        // All Results From Peak's Store
        Table autoAssign = null;
        // Stored results are looked up per assigner index, so panels with different assignerIndx
        // values show different tables for the same peak.
        autoAssign = ((PeakPick) source).getAutoAssignment(this.assignerIndx);

        if (null != autoAssign) {

            assignList = autoAssign.asList();
        }
        else {
            // A peak with no stored results yields an empty list rather than null.
            assignList = new ArrayList();
        }

        return assignList;
    }
    /**********  End Data Retrieval Method  ******************************/


    /**********  Begin Line Border And Label Methods  ********************/

    protected String createLabelText(List data, Object source) {

        // Example: with project names shown, relative name "runA", 3 rows and peak ID 17, the text
        // is " runA:  3 Possible Assignments for Peak 17"; with no data and names hidden it is "
        // No Assignments Found for Peak 17".
        StringBuffer sBuff = new StringBuffer();
        PeakPick peakPick = (PeakPick) source;

        //  append name relative to largest common name path
        if (this.showProjectName && null != peakPick) {
            String relativeName = 
                ProjectName.relativeName(this.relativeNameCount, peakPick.getProjectName());

                 sBuff.append(" " + relativeName + ": ");
        }
        if (null != data && 0 != data.size()) {
             sBuff.append(" " + data.size() 
                          + " Possible Assignments for Peak ");
        }
        else {
             sBuff.append(" No Assignments Found for Peak ");
        }
        if (null != peakPick) {
             sBuff.append(peakPick.getID());
        }
        return sBuff.toString();
    }
    /**********  End Line Border And Label Methods  **********************/


    /**********  Begin Selection Model Method  ***************************/
    protected void updateSelectionModel(JComponent component, Object source) {

        // require init non-null valid data
        if (null == component || null == source) {
            return;
        }

        // get table and require non-null
        if (!(component instanceof JTable)) {
            return;
        }

        JTable jTable = null;
        ListSelectionModel selectionModel = null;

        jTable = (JTable) component;
        selectionModel = jTable.getSelectionModel();

        //  only a PeakAssignSelection model gets the peak pick
        if (selectionModel instanceof PeakAssignSelection) {
            ((PeakAssignSelection) selectionModel).setPeakPick((PeakPick) source);
        }
    }
    /**********  End Selection Model Method  *****************************/


    /**********  Begin Notification Handling Methods  ******************/

    public JComponent newComponent(Object source) {

        // After the base class builds the component, this panel stops listening to the peak pick
        // and drops it from the inherited notifiers collection.
        JComponent newComp = super.newComponent(source);

        if ((null != newComp) && (null != source)
            && (source instanceof PeakPick)) {

            // detach this panel as a listener of the peak pick
            ((PeakPick) source).removePropertyChangeListener(this);
            notifiers.remove(source);
        }

        return newComp;
    }
    public void propertyChange(PropertyChangeEvent propEvent) {

        Object sourceObj = propEvent.getSource();
        String propName  = propEvent.getPropertyName();

        if (this.debugLevel >= 30) {
            System.out.println();
            System.out.println(" ***************** ");
            System.out.println("NewAssignResultsPanel.propertyChange: propName " + propName);
            System.out.println("   sourceObj " + sourceObj.getClass().getName());
        }

        // Every event first refreshes the component mapped to its source, whatever the property;
        // the cast requires mapped components to be MinimizableScrollPanes.
        MinimizableScrollPane minimizableComponent
                   = (MinimizableScrollPane) this.componentMap.get(this.mapKey(sourceObj));
        this.updateComponent(minimizableComponent, sourceObj);

        // Only the "assignment" and "autoAssignment" properties of a peak pick go on to update the
        // table model.
        if ((sourceObj instanceof PeakPick) 
            && (propName.equals("assignment") || propName.equals("autoAssignment"))) {

            // check assignmentModel
            PeakPick    peakPick = (PeakPick) sourceObj;

            System.out.println("NewAssignResultsPanel.propertyChange: propName " + propName);
            System.out.println("   peakID:   " + peakPick.getID());
            boolean cellChanged = this.updateTableModel(peakPick);

            // fire cell updated, if data model defined and cell changed
            if ((this.debugLevel >= 30)) {
                System.out.println("   propertyChange  mapKey(): " + this.mapKey(peakPick));
                System.out.println("   cellChanged is: " + cellChanged);
                System.out.println("     dataModel is: " + this.dataModel);
            }

            // A cell event is fired only when updateTableModel reports a change and a data model
            // exists.
            if (cellChanged && (null != this.dataModel)) {

                int column = -1;
                // "assignment" maps to the column titled " Assign", leading space included;
                // "autoAssignment" uses the panel's own column index.
                if (propName.equals("assignment")) {
                    column = this.dataModel.findColumn(" Assign");
                }
                else {
                    column = this.getColumnIndex();
                }
                int row = this.dataModel.getRowAt(peakPick);

                if (debugLevel  >= 50) {
                    System.out.println("  At Cell: ( " + row + ", " + column + " )");
                }
                // A peak not in the model or a column that is not found gives a negative index,
                // and then no event is fired.
                if (row >= 0 && column >= 0) {
                    this.dataModel.fireTableCellUpdated(row, column);
                }
            }
        }
    }
    /**********  End Notification Handling Methods  *****************/


    /**
     * setFilterPanel
     * 
     * This method assigns the passed filter as the select results filter.
     * 
     * @param value the filter panel
     */
    public void setFilterPanel(AssignerFilterPanel value) {

        // createModelData reads the filter on every run, so setting it affects later data loads
        // only; null returns to the peak's own results.
        this.filterPanel = value;
    }
    /**
     * getFilterPanel
     * 
     * This method returns the select results filter.
     * 
     * @return the filter panel
     */
    public AssignerFilterPanel getFilterPanel() {

        return this.filterPanel;
    }
}
