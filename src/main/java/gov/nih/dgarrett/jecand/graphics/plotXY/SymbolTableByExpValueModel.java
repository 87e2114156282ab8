/*
 * Keeps, for each key, one plot per named group in an array indexed by group ID, so one table row
 * can hold several groups' plots for the same key. Group names map to IDs through putGroupID, and
 * an ID counts only while it is below the number of registered groups, so IDs must run 0, 1, 2
 * without gaps. A key's row is deleted only after its last group plot is removed.
 */
package gov.nih.dgarrett.jecand.graphics.plotXY;

import gov.nih.dgarrett.jecand.molecule.AssignComparator;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.table.TableModel;

public class SymbolTableByExpValueModel extends SymbolTableModel 
   implements TableModel
{
   protected TreeMap<Object, SymbolPlot[]> plotMap = new TreeMap<>(new AssignComparator());
   protected HashMap<String,  Integer>   groupID = new HashMap<>(4);

   public SymbolTableByExpValueModel() {}

   protected boolean addPlotMap(SymbolPlot value) {
      Object key = value.getKey();
      String groupName = value.getGroupName();
      if ((null == key) || (null == groupName)) { return false; }
      int sz = groupID.size();
      int id = getGroupID(groupName);
      // Refuses groups without a valid ID: with groups A as 0 and B as 1, a third group registered
      // as 5 gets -1, and its plot is refused.
      if ((id < 0) || (id >= sz)) {return false;}
      SymbolPlot[] plots = plotMap.get(key);
      if (null == plots) {
         // The array length is the group count at the time the key is first added; it grows
         // when groups registered later are added for the key.
         plots = new SymbolPlot[sz];
         for (int i=0; i<sz; ++i) {
            plots[i] = null;
         }
         plotMap.put(key, plots);
      } else if (plots.length <= id) {
         // A key first stored before more groups were registered has a short array, which is
         // widened to the current group count with the new slots null.
         plots = Arrays.copyOf(plots, sz);
         plotMap.put(key, plots);
      }
      // A second plot for the same key and group replaces the first.
      plots[id] = value;
      updateUserMinMax(value);
      return true;
   }

   protected void deletePlotMap(SymbolPlot value) { 
      Object key = value.getKey();
      String groupName = value.getGroupName();
      if ((null == key) || (null == groupName)) { return; }
      int sz = groupID.size();
      int id = getGroupID(groupName);
      if ((id < 0) || (id >= sz)) {return;}
      SymbolPlot[] plots = plotMap.get(key);
      if ((null == plots) || (id >= plots.length) || (null == plots[id])) {return;}
      plots[id] = null;
      //Check if all plots are null
      boolean allNull = true;
      // The key leaves the map once no group holds a plot for it, and only then can doDeleteData
      // remove its row.
      for (int i=0; i<plots.length; ++i) if (null != plots[i]) {allNull = false; break;}
      if (allNull) {plotMap.remove(key);}
   }

   public int getGroupID(String groupName) {
      if (null == groupName) {return -1;}
      int id = -1;
      Integer obj = groupID.get(groupName);
      if (null != obj) {id = obj.intValue();}
      int sz = groupID.size();
      if ((id < 0) || (id >= sz)) {return -1;}
      else {return id;}
   }

   public void putGroupID(String groupName, int value) {
      if (null == groupName) {return;}
      groupID.put(groupName, value);
   }

   // The key's row stays while another group still holds a plot for it.
   protected boolean doDeleteData(Object key) {
      if (plotMap.containsKey(key)) {return false;}
      return super.doDeleteData(key);
   }

   public void clear() {
      plotMap.clear();
      super.clear();
   }

   public SymbolPlot getSymbolPlot(Object key, int groupID) {
      if ((null == key) || (groupID < 0)) {return null;}
      SymbolPlot[] plots = plotMap.get(key);
      if ((null == plots) || (groupID >= plots.length) || (null == plots[groupID])) return null;
      return plots[groupID];
   }

   public Class getSymbolClass(Object key) {
      if (null == key) {return getNextSymbolClass();}
      // BigInteger keys are looked up as Long values.
      if (key instanceof BigInteger) {
         key = Long.valueOf(((BigInteger) key).longValue());
      }
      SymbolPlot[] plots = plotMap.get(key);
      if (null == plots) {return getNextSymbolClass();}
      int sz = plots.length;
      // The first group slot that holds a symbol decides the class, so every group plotted for a
      // key reuses that shape. Unknown keys take the next class in the rotation.
      for (int i=0; i<sz; ++i) {
         if ((null != plots[i]) && (null != plots[i].getSymbol())) {
            return plots[i].getSymbol().getClass();
         }
      }
      return getNextSymbolClass();
   }
}
