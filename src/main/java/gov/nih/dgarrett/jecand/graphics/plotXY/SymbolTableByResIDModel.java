/*
 * Keeps a single plot per key with no groups, so each key's row shows one plot and deleting that
 * plot drops the key from the map.
 */
package gov.nih.dgarrett.jecand.graphics.plotXY;

import gov.nih.dgarrett.jecand.molecule.AssignComparator;

import java.util.TreeMap;

import javax.swing.table.TableModel;

public class SymbolTableByResIDModel extends SymbolTableModel 
   implements TableModel
{
   protected TreeMap<Object, SymbolPlot> plotMap = new TreeMap<>(new AssignComparator());

   public SymbolTableByResIDModel() {}

   protected boolean addPlotMap(SymbolPlot value) {
      if (null == value) {return false;}
      Object key = value.getKey();
      if (null == key) {return false;}
      SymbolPlot test = plotMap.get(key);
      // A plot equal to the stored one is refused so that putData fires no event, and any other
      // plot for the key replaces the stored one.
      if ((null != test) && test.equals(value)) return false;
      plotMap.put(key, value);
      updateUserMinMax(value);
      return true;
   }

   protected void deletePlotMap(SymbolPlot value) { 
      if (null == value) {return;}
      Object key = value.getKey();
      if (null == key) {return;}
      if (plotMap.containsKey(key)) {plotMap.remove(key);}
   }

   /**
    * Groups are not used here: the ID is always -1, and getSymbolPlot ignores it.
    */
   public int getGroupID(String groupName) {return -1;}

   public void clear() {
      plotMap.clear();
      super.clear();
   }

   public SymbolPlot getSymbolPlot(Object key, int groupID) {
      if (null == key) {return null;}
      SymbolPlot symbolPlot = plotMap.get(key);
      return symbolPlot;
   }

   public SymbolPlot getSymbolPlot(Object key) {
      if (null == key) {return null;}
      SymbolPlot symbolPlot = plotMap.get(key);
      return symbolPlot;
   }

   /**
    * Each call advances the shared rotation, even for a key that is already shown.
    */
   public Class getSymbolClass(Object key) {
      return getNextSymbolClass();
   }
}
