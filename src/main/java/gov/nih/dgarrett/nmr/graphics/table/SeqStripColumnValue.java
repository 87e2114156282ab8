/*
 * Supplies a table-valued column whose cell for each peak pick is a JTable of candidate sequential
 * strips, kept in a MinimizableScrollPane that componentMap stores under a project-plus-ID key.
 * When the peak's table has no SeqStripList yet, the project's template in stripListMap is cloned
 * and bound to that peak. When the table already holds one, it is reused and refreshed with
 * updateResults. updateAllModels wires the SeqStripSelection model to this column, its table and
 * the shared UpdateSeqStripPosition, so setUpdateSeqPos must be called before models are built for
 * a selection to receive it. propertyChange refreshes a peak's cell when its assignment changes.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.graphics.table.MinimizableScrollPane;
import gov.nih.dgarrett.jecand.graphics.table.WithJTable;
import gov.nih.dgarrett.nmr.graphics.UpdateSeqStripPosition;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.SeqStripList;
import gov.nih.dgarrett.nmr.peak.WithPeakPick;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class SeqStripColumnValue 
    extends ListTableColumnValue 
    implements ColumnValue , PropertyChangeListener, WithJTable
{
    
    /**********************
     **********************
     **********************
     **********************
     ** Seq Strip Locator Map
     *****************
     */
    protected HashMap<String, SeqStripList>stripListMap = new HashMap<>(6);
    /**
     * Position updater handed to each SeqStripSelection in updateAllModels. It stays null until
     * setUpdateSeqPos is called, and selection models wired earlier keep the value they were
     * given.
     */
    protected UpdateSeqStripPosition updateSeqPos=  null;
    
    /**
     * ************
     * Constructor
     * ************
     */
    public SeqStripColumnValue() {
        super();
        setValueClass(JTable.class);
        setName("Strip-Table");
        // updateAllModels only wires selection models of this type, so this class and the
        // instanceof check there must agree.
        selectionModelClass = SeqStripSelection.class;
   }

    
    
    /********************
     ********************
     * Overridden Methods
     ********************
     */

    @Override
    protected void updateAllModels(JTable jTable, Object source) throws Exception{
        // The superclass update runs first; the wiring below then reads whatever selection model
        // the table holds after it.
        super.updateAllModels(jTable, source);

        getKey(source);
        
        ListSelectionModel selModel = jTable.getSelectionModel();
        
        if (selModel instanceof SeqStripSelection) {
            SeqStripSelection seqSelModel = (SeqStripSelection)selModel;
            
            seqSelModel.setJTable(jTable);
            seqSelModel.setUpdateSeqPos(updateSeqPos);
            seqSelModel.setSeqStripColumnValue(this);
        }

    }

    @Override
    protected void updateColumnValues(JComponent component, Object source) {
        // Does no work for this column; the table's rows come from the list built in
        // createModelData.
        return;
    }
   

    /**
     * Returns the JTable inside the scroll pane stored under mapKey(source), for example "proj_12"
     * for a peak in project "proj" with ID 12. Returns null when the source, the map or the entry
     * is absent.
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
     * Builds the list behind this peak's strip table. An existing SeqStripList in the table model
     * is reused and refreshed with updateResults. Otherwise the project's template is cloned and
     * tied to the peak. A null source yields an empty ArrayList.
     */
    protected List createModelData(Object source){
        if (debugLevel >= 30) {
            System.out.println("SeqStripColumnValue.createModelData:  For " + mapKey(source));
        }
        if (null == source) return new ArrayList();

        SeqStripList stripList =null;
        
        String compKey = mapKey(source);
        // Unlike getJTable, this reads the map entry without a null check, so a component must
        // already be registered under this peak's key.
        MinimizableScrollPane minimizableComponent = (MinimizableScrollPane)componentMap.get(compKey);

        JTable jTable = (JTable)minimizableComponent.getComponent();
        
        if (null != jTable && null != jTable.getModel()) {
            ListTableModel tableModel = (ListTableModel)jTable.getModel();
            List aList = tableModel.getData();
            if (null != aList && aList instanceof SeqStripList) {
                stripList = (SeqStripList)aList;
                stripList.updateResults();
            }
        }
        
        // The clone lets the ident key and observed peak set next apply to this peak's own list
        // rather than to the per-project template held in stripListMap.
        if (null == stripList) {
            String key = getKey(source);
            SeqStripList defStripList = getStripListMap(key);
        
            stripList = (SeqStripList)defStripList.clone();
            stripList.setIdentKey(mapKey(source));
            stripList.setObservedPeak((PeakPick)source);
    
        }

        if (debugLevel >= 30) {
            System.out.println("SeqStripColumnValue.createModelData:  For " + mapKey(source));
            System.out.println("    stripList.size():    " + stripList.size());
        }

        return stripList;
    }

    
    /**********************
     */
    protected String createLabelText(List data, Object source) {
        // Builds the header text. Three rows for peak 12 give " 3 Possible Sequential Strips for
        // Peak 12 ", while null or empty data gives the "No Sequental Strips Found" wording.
        StringBuffer sBuff = new StringBuffer();

        if ( null == data || 0 == data.size()) {
            sBuff.append(" No Sequental Strips Found for Peak ");
        } else {
            sBuff.append(" " + data.size() + " Possible Sequential Strips for Peak ");
        }

        if (null != source)
            sBuff.append(  ((PeakPick)source).getID() + " ");

        
        return sBuff.toString();
    }
    
    /**********************
     * Update the Peak for a selection model
     */
    protected void updateSelectionModel(JComponent component, Object source) {
        // Hands the peak to the table's selection model through whichever peak-aware type it
        // implements. Non-table components and a null source are ignored.
        if (null == component || null == source 
            || !(component instanceof JTable) ) 
                    return;

        JTable jTable = (JTable)component;
 
        ListSelectionModel selectionModel = jTable.getSelectionModel();
        
        if (selectionModel instanceof PeakAssignSelection) 
            ((PeakAssignSelection) selectionModel).setPeakPick((PeakPick)source);
        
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
        // Per-peak key made of project name, an underscore and the ID: project "demo" with ID 7
        // gives "demo_7". It is used for componentMap lookups and as a cloned strip list's ident
        // key.
        if (null == source) return null;
        PeakPick peakPick = (PeakPick)source;
        return peakPick.getProjectName() + "_" + Integer.toString(peakPick.getID());
    }
    
    protected String getKey(Object source) {
        // Per-project key for stripListMap, so all peaks of one project share one template.
        if (null == source) return null;
        return ((PeakPick)source).getProjectName();
    }

    


    
    
    /*****************************
     *****************************
     ** Locator support
     *****************************
     */
    

    public void propertyChange(PropertyChangeEvent propEvent) {
        // Reacts only to "assignment" events fired by a PeakPick. When updateTableModel reports a
        // change, only that peak's cell in this column is repainted, and the repaint is skipped if
        // the row or column index is negative.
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
    public void setUpdateSeqPos(UpdateSeqStripPosition value) {
        updateSeqPos = value;
    }
    public UpdateSeqStripPosition getUpdateSeqPos() {
        return updateSeqPos;
    }

    /*****************************
     ** Strip Locator Map ******
     *****************************
     */
    public void clearStripListMap() {
        stripListMap.clear();
    }
    /**
     * Null keys and values are ignored, so the map never holds a null; lookups with a null or
     * unknown key return null.
     */
    public void putStripListMap(String key, SeqStripList value) {
        if (null == key || null == value) return;
        stripListMap.put(key, value);
    }
    public SeqStripList getStripListMap(Object key) {
        if (null == key) return null;
        return stripListMap.get(key);
    }

}
