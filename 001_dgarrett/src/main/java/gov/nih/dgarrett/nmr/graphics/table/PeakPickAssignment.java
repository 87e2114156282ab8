/*
 * Supplies a table column whose cell for each peak pick is a nested JTable of the peak's candidate
 * auto-assignments, read from the peak's auto-assignment Table chosen by assignerIndx.
 * createModelData supplies the rows, createLabelText the caption, and mapKey keys each nested
 * component in componentMap by project name and peak ID. updateColumnValues fills the deviation
 * columns of that nested table with the peak's position in their units and retitles its assignment
 * column. Property changes on a peak refresh its nested component. For assignment changes they
 * also fire an update on the matching cell of the outer table held in dataModel.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.actions.WithAssignerIndx;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.graphics.table.MinimizableScrollPane;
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

public class PeakPickAssignment extends ListTableColumnValue implements ColumnValue, 
                                                                        PropertyChangeListener, Cloneable, WithAssignerIndx {


   /**
    * Index passed to PeakPick.getAutoAssignment in createModelData to choose which assigner's
    * result is listed.
    */
   protected int assignerIndx = 0;
   /**
    * Per-key string arrays stored by setChooserName and returned by getChooserName; nothing else
    * in this class reads them.
    */
   protected HashMap<String,String[]> chooserName = new HashMap<String,String[]>();
   protected boolean showProjectName = true;
   /**
    * Count passed to ProjectName.relativeName whenever the project name is shown in the caption or
    * the assignment column header.
    */
   protected int relativeNameCount = 1;
   
   /**
    * Cells are nested JTables, and their selection model class is PeakAssignSelection, so
    * updateSelectionModel can hand each one its peak.
    */
   public PeakPickAssignment() {
      
      setValueClass(JTable.class);
      setName("Assign-Table");
      selectionModelClass  = PeakAssignSelection.class;
   }
   
   
   /**
    * Runs once per nested table and scans its columns in one pass. It remembers the last
    * AssignmentToSiad column and converts each AssignmentDeviation column's basis from the peak's
    * position. It returns quietly on null input, a component that is not a JTable, or a model that
    * is not a ListTableModel.
    */
   protected void updateColumnValues(JComponent component, Object source) {
      
      if (null == component || null == source) return;
      if (!(component instanceof JTable)) return;
      
      PeakPick peakPick = (PeakPick) source;
      JTable jTable = (JTable) component;
      
      ListTableModel tableModel = null;
      TableModel aModel = jTable.getModel();
      if (null != aModel && aModel instanceof ListTableModel) {
         tableModel = (ListTableModel) aModel;
      } else {
         // These lines only print diagnostics; the method still returns at the next check because
         // tableModel stays null.
         System.out.println("PeakPickAssignment.updateColumnValues: ");
         System.out.println("   projectName: " + peakPick.getProjectName());
         System.out.println("   peakPick ID: " + peakPick.getID());
         System.out.println("   aModel is a: " + ObjectFactory.className(aModel));
      }
      if (null == tableModel) return;
      
      int axisID = 0;
      IData1D position = peakPick.getPosition();
      String projectName = peakPick.getProjectName();
      
      RefParams refParams;
      AbstractConvert convert = null;
      
      AssignmentToSiad assignColumn = null;
      AssignmentDeviation columnValue = null;
      
      for (int i = 0; i < tableModel.getColumnCount(); i++) {
         if (tableModel.getColumnValues(i) instanceof AssignmentToSiad ) {
            assignColumn = (AssignmentToSiad) tableModel.getColumnValues(i);
         }
         
         if (tableModel.getColumnValues(i) instanceof AssignmentDeviation ) {
            columnValue = (AssignmentDeviation) tableModel.getColumnValues(i);
            
            // The basis is reset to NaN first, so a column whose axis is -99 or has no RefParams
            // keeps no basis from an earlier peak.
            columnValue.setBasis(Double.NaN);
            axisID = columnValue.getAxis();
            String toUnits = columnValue.getUnits();
            refParams = columnValue.getRefParams();
            
            if (-99 != axisID && null != refParams) {
               
               // The peak position is read in points, so a converter from Pts to the column's
               // units is required; when none exists a MissingUnitsException names the axis and
               // the units.
               convert = refParams.getConvert("Pts",  toUnits, axisID);
               
               if (null == convert) {
                  throw new MissingUnitsException("axisName: " + columnValue.getAxisName() + ";  axisID: " + axisID +
                        ";  Units:  Pts --> " + toUnits);
               } else {
                  // Example: a peak at point 512 on this axis, with a converter giving 8.25 in the
                  // column's units, sets the basis to 8.25; the column also takes the peak's
                  // assigner index.
                  double basisInPTS = position.doubleValue(axisID);
                  columnValue.setBasis(convert.convertValue(basisInPTS));
                  columnValue.setAssignerIndx(peakPick.getAssignerIndx());
               }
            }
         }
      }
      
      // Header example: relative name R and 3 rows give "R  Assigns (3)". Row -1 is
      // TableModelEvent.HEADER_ROW, so the nested JTable treats the event as a header change and
      // picks up the new column name.
      if (showProjectName && null != assignColumn) {
         String relativeName = ProjectName.relativeName(relativeNameCount, peakPick.getProjectName());
         assignColumn.setName(relativeName + "  Assigns (" + tableModel.getRowCount() + ")");
         
         jTable.tableChanged(new TableModelEvent(dataModel, -1));
      }
      
      
   }



   /**
    * The rows of the nested table are the peak's auto-assignment Table for assignerIndx, as a
    * list. The result is an empty list when the source is null or the peak has no such table, so
    * callers never get null.
    */
   protected List createModelData(Object source) {
      
      if (null == source ) return new ArrayList();
      
      List assignList = null; 
      
      Table autoAssign = ((PeakPick) source).getAutoAssignment(assignerIndx);
      if (null != autoAssign) {
         assignList =  autoAssign.asList();
         
      } else {
         assignList = new ArrayList();
      }
      
      return assignList;
   }

   /**
    * Caption example: with the project shown, relative name R, 5 rows and peak ID 12 give " R:  5
    * Possible Assignments for Peak 12". A null or empty list gives the "No Assignments Found"
    * wording instead.
    */
   protected String createLabelText(List data, Object source) {
      StringBuffer sBuff = new StringBuffer();
      PeakPick peakPick = (PeakPick) source;
      if (showProjectName && null != peakPick) {
         String relativeName = ProjectName.relativeName(relativeNameCount, peakPick.getProjectName());
         sBuff.append(" " + relativeName + ": ");
      }
      if (null == data || 0 == data.size() ) {
         sBuff.append(" No Assignments Found for Peak ");
      } else {
         sBuff.append(" " + data.size() + " Possible Assignments for Peak ");
      }
      if (null != peakPick) {
         sBuff.append(peakPick.getID());
      }
      return sBuff.toString();
   }

   /**
    * Binds the nested table's selection model to the peak when it is a PeakAssignSelection; any
    * other selection model is left alone.
    */
   protected void updateSelectionModel(JComponent component, Object source) {

      if (null == component || null == source) return;
      if (!(component instanceof JTable)) return;

      JTable jTable = (JTable) component;

      ListSelectionModel selectionModel = jTable.getSelectionModel();
      if (selectionModel instanceof PeakAssignSelection) {
         ((PeakAssignSelection) selectionModel).setPeakPick( (PeakPick) source );
      }
   }

   ///////////////////////////////////////////////////////////////////////////

   protected String mapKey(Object source) {
      // Key into componentMap: project "hsqc" and peak ID 12 give "hsqc_12", so each peak of each
      // project gets its own nested table; a null source gives null.
      if (null == source) return null;
      PeakPick peakPick = (PeakPick) source;
      //  projectName_peakID
      //  each compoment is unique to this project name and peak ID !!!
      return peakPick.getProjectName() + "_" + Integer.toString(peakPick.getID());
   }

   /**
    * Coarser key holding only the project name, the same for every peak of one project.
    */
   protected String getKey(Object source) {
      if (null == source) return null;
      //  projectName   each compoment is unique to this project name !!!
      return ((PeakPick) source).getProjectName();
   }

   /////////////////////////////////////////////////////////////////////////
   /////////////////////////////////////////////////////////////////////////

   public void propertyChange(PropertyChangeEvent propEvent) {
      // Every event first refreshes the source's nested component found by mapKey, whatever the
      // property. Only assignment and autoAssignment events on a PeakPick also touch the outer
      // table.
      Object sourceObj = propEvent.getSource();
      String propName = propEvent.getPropertyName();
      Object oldValue = propEvent.getOldValue();
      Object newValue = propEvent.getNewValue();

      if (debugLevel >= 30) {
         System.out.println();
         System.out.println(" ***************** ");
         System.out.println("PeakPickAssignment.propertyChange: propName " + propName);
         System.out.println("   sourceObj " + sourceObj.getClass().getName());
      }

      MinimizableScrollPane minimizableComponent = componentMap.get(mapKey(sourceObj));
      updateComponent(minimizableComponent, sourceObj);
      
      if (sourceObj instanceof PeakPick && 
            (propName.equals("assignment") ||
             propName.equals("autoAssignment") ) ) {

         PeakPick peakPick = (PeakPick) sourceObj;
         // A cell update fires only when updateTableModel reports a change and the outer model is
         // set. The column is the one named " Assign" for manual assignment events and this column
         // itself otherwise.
         boolean cellChanged = updateTableModel(peakPick);
         
         if (cellChanged && null != dataModel) {
            int column = -1;
            if (propName.equals("assignment")) {
               column = dataModel.findColumn(" Assign");
            } else {
               column = getColumnIndex();
            }
            
            
            int row = dataModel.getRowAt(peakPick);
            // A negative row means the peak is not in the outer model, and a negative column means
            // the header was not found; in either case nothing is fired.
            if (row >= 0 && column >= 0) {
               dataModel.fireTableCellUpdated(row,column);
            }
         }
         
         
      }

   }
   
   /////////////////////////////////////////////////////////////////////////
   /////////////////////////////////////////////////////////////////////////

   public void setAssignerIndx(int value) {
      // Takes effect the next time createModelData runs, since that is where the index is read.
      assignerIndx = value;
   }

   public int getAssignerIndx() {
      return assignerIndx;
   }

   /////////////////////////////////////////////////////////////////////////////

   public void setRelativeNameCount(int value) {
      relativeNameCount = value;
   }

   public int getRelativeNameCount() {
      return relativeNameCount;
   }

   public void setChooserName(String key, String[] value) {
      chooserName.put(key,value);
   }

   public String[] getChooserName(String key) {
      return (String[]) chooserName.get(key);
   }

   /**
    * Controls both the caption prefix and the retitling of the assignment column.
    */
   public void setShowProjectName(boolean value) {
      showProjectName = value;
   }

   public boolean isShowProjectName() {
      return showProjectName;
   }
}
