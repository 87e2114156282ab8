/*
 * Table-valued column that shows, for each peak pick, a JTable of possible symmetry matches, held
 * in a MinimizableScrollPane under a project-plus-ID key. When the peak's table has no
 * SymmetryList yet, the project's template in symmetryListMap is cloned. On every build, the
 * peak's assigner index, assignment and position are copied into the list. updateAllModels links
 * the SymmetrySliceSelection model to this column, its table and the shared
 * UpdateSymmetryPosition, so that updater must be set before models are built. propertyChange
 * refreshes a peak's cell when its assignment changes.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.graphics.table.MinimizableScrollPane;
import gov.nih.dgarrett.jecand.graphics.table.WithJTable;
import gov.nih.dgarrett.nmr.assignment.SymmetryList;
import gov.nih.dgarrett.nmr.graphics.UpdateSymmetryPosition;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.WithPeakPick;
import gov.nih.dgarrett.nmr.peak.actions.AddPeakLink;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class SymmetryColumnValue 
    extends ListTableColumnValue 
    implements ColumnValue , PropertyChangeListener, WithJTable
{

    /**********************
     **********************
     **********************
     **********************
     ** Symmetry Locator Map
     *****************
     */
    protected HashMap<String, SymmetryList>symmetryListMap = new HashMap<>(6);
    /**
     * Position updater passed to each SymmetrySliceSelection in updateAllModels; it is null until
     * setUpdateSymPos is called.
     */
    protected UpdateSymmetryPosition updateSymPos=  null;
    /**
     * One AddPeakLink per project, under the same per-project key as symmetryListMap; used by
     * PeakPickSymmetry to add a peak from a selected symmetry row.
     */
    protected HashMap<String, AddPeakLink> addPeakLinkMap = new HashMap<>(6);
    
    /**
     * ************
     * Constructor
     * ************
     */
    public SymmetryColumnValue() {
        super();
        setValueClass(JTable.class);
        setName("Symmetry-Table");
        // Must agree with the instanceof check in updateAllModels, which wires only selection
        // models of this type.
        selectionModelClass = SymmetrySliceSelection.class;
   }

    
    
    /********************
     ********************
     * Overridden Methods
     ********************
     */

    @Override
    protected void updateAllModels(JTable jTable, Object source) throws Exception{
        // The superclass update runs first; the selection model present afterwards is the one that
        // gets wired below.
        super.updateAllModels(jTable, source);

        getKey(source);
        
        ListSelectionModel selModel = jTable.getSelectionModel();
        
        if (selModel instanceof SymmetrySliceSelection) {
            SymmetrySliceSelection symSelModel = (SymmetrySliceSelection)selModel;
            
            symSelModel.setJTable(jTable);
            symSelModel.setUpdateSymPos(updateSymPos);
            symSelModel.setSymmetryColumnValue(this);
        }

    }

    @Override
    protected void updateColumnValues(JComponent component, Object source) {
        // Does no work for this column; the table's rows come from the list returned by
        // createModelData.
        return;
    }
   

    /**
     * Returns the JTable inside the scroll pane stored under mapKey(source), or null when the
     * source, map or entry is missing.
     */
    public JTable getJTable(Object source) {
        if (null == source || null == componentMap) return null;

        JTable jTable = null;
        MinimizableScrollPane minimizableComponent = (MinimizableScrollPane)componentMap.get(mapKey(source));
        if (null != minimizableComponent) {
            jTable = (JTable)minimizableComponent.getComponent();
        }
        
        return jTable;
        
    }
    
   
    /**
     * Reuses the SymmetryList already behind the peak's table, or otherwise clones the project's
     * template. In both cases the list is then synced to the peak. A null source, or a project
     * with no template, yields an empty ArrayList.
     */
    protected List createModelData(Object source){
        if (debugLevel >= 30) 
            System.out.println("SymmetryColumnValue.createModelData:  For " + mapKey(source));
        if (null == source) return new ArrayList();

        SymmetryList symmetryList =null;
        
        JTable jTable = getJTable(source);
        
        if (null != jTable && null != jTable.getModel()) {
            ListTableModel tableModel = (ListTableModel)jTable.getModel();
            List aList = tableModel.getData();
            if (null != aList && aList instanceof SymmetryList) {
                symmetryList = (SymmetryList)aList;
            }
        }
        
        if (debugLevel > 30)
            System.out.println("   jTable rowCount " + 
                                    (null == jTable   ? "null"
                                                                : String.valueOf(jTable.getRowCount())));
        
        if (null == symmetryList) {
            String key = getKey(source);
            SymmetryList defaultLocator = symmetryListMap.get(key);
    
            // With no template for the project, a plain empty list comes back, so createLabelText
            // shows " No Symmetry Found for Peak " and no locator name.
            if (null == defaultLocator) return new ArrayList();

            /***
             * Now guaranteed to have an actual symmetry list of some sort
             */
            symmetryList = 
                (SymmetryList)defaultLocator.clone();
        }
        
        // This also runs for reused lists, so a redisplayed table reflects the peak's current
        // assignment and position.
        PeakPick peakPick = (PeakPick)source;
        /**
         * Keep the list in step with the peak
         */
        symmetryList.setAssignerIndx(peakPick.getAssignerIndx());
        symmetryList.setAssignment(peakPick.getAssignment());
        symmetryList.setPosition(peakPick.getPosition());

        return symmetryList;
    }

    
    /**********************
     */
    protected String createLabelText(List data, Object source) {
        // Builds the header text. Two entries for peak 9 give " 2 Possible Symmetry for Peak 9
        // using " followed by the list's locator name; the "using" part appears only when the data
        // is a SymmetryList.
        StringBuffer sBuff = new StringBuffer();

        if ( null == data || 0 == data.size()) {
            sBuff.append(" No Symmetry Found for Peak ");
        } else {
            sBuff.append(" " + data.size() + " Possible Symmetry for Peak ");
        }

        if (null != source)
            sBuff.append(  ((PeakPick)source).getID() + " ");

        if (null != data && data instanceof SymmetryList) {
            sBuff.append(   "using " +((SymmetryList)data).getLocatorName());
        }
        
        return sBuff.toString();
    }
    
    /**********************
     * Update the Peak for a selection model
     */
    protected void updateSelectionModel(JComponent component, Object source) {
        // Gives the peak to a selection model that implements WithPeakPick. Non-table components
        // and a null source are ignored.
        if (null == component || null == source 
            || !(component instanceof JTable) ) 
                    return;

        JTable jTable = (JTable)component;
 
        ListSelectionModel selectionModel = jTable.getSelectionModel();

        if (selectionModel instanceof WithPeakPick) 
            ((WithPeakPick) selectionModel).setPeakPick((PeakPick)source);
        
        return ;
    }
    
    
    


    

    /******************
     ******************
     * Keys to connect peaks to Components
     *******************
     */
    protected String mapKey(Object source) {
        // Per-peak key of project name, underscore and ID, so project "demo" with ID 7 gives
        // "demo_7". It is the key into componentMap.
        if (null == source) return null;
        PeakPick peakPick = (PeakPick)source;
        return peakPick.getProjectName() + "_" + Integer.toString(peakPick.getID());
    }
    
    protected String getKey(Object source) {
        // Per-project key shared by symmetryListMap and addPeakLinkMap.
        if (null == source) return null;
        return ((PeakPick)source).getProjectName();
    }

    


    


    /*****************************
     *****************************
     ** Locator support
     *****************************
     */
    
    public void propertyChange(PropertyChangeEvent propEvent) {
        // Only "assignment" events from a PeakPick are handled. The peak's cell in this column is
        // repainted when updateTableModel reports a change and both indices are non-negative.
        Object sourceObj = propEvent.getSource();
        String propName = propEvent.getPropertyName();

        if (! (sourceObj instanceof PeakPick) 
            || ! propName.equals("assignment"))
                return;

        PeakPick peakPick = (PeakPick)sourceObj;
        
        boolean cellChanged = updateTableModel(peakPick);

        if (cellChanged && null != dataModel) {

            int column = getColumnIndex();
            int row = dataModel.getRowAt(peakPick);
            
            if (row >= 0 && column >= 0)
                dataModel.fireTableCellUpdated(row, column);            
        }
    }

    
    /**********************
     * @param value
     */
    public void setUpdateSymPos(UpdateSymmetryPosition value) {
        updateSymPos = value;
    }
    public UpdateSymmetryPosition getUpdateSymPos() {
        return updateSymPos;
    }

    /*****************************
     ** Symmetry Locator Map ******
     *****************************
     */
    public void clearSymmetryListMap() {
        symmetryListMap.clear();
    }
    /**
     * Null keys or values are ignored, so the map holds no nulls; a null or unknown key looks up
     * as null.
     */
    public void putSymmetryListMap(String key, SymmetryList value) {
        if (null == key || null == value) return;
        symmetryListMap.put(key, value);
    }
    public SymmetryList getSymmetryListMap(String key) {
        if (null == key) return null;
        return symmetryListMap.get(key);
    }

    /*****************************
     ** AddPeakLink Map **********
     *****************************
     */
    public void putAddPeakLink(String key, AddPeakLink value) {
        if (null == key || null == value) return;
        addPeakLinkMap.put(key, value);
    }
    public AddPeakLink getAddPeakLink(String key) {
        if (null == key) return null;
        return addPeakLinkMap.get(key);
    }

}
