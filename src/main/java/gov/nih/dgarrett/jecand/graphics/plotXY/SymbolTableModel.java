/*
 * Table model whose rows are plot keys; subclasses decide how plots are stored under each key, and
 * this class keeps the rows in step with them. putData stores a plot through addPlotMap, adds the
 * key's row when it is new and fires the matching table event. deleteData removes the plot, then
 * removes the row only if doDeleteData allows it. The class also tracks the smallest and largest
 * user coordinates seen on both axes, a colour map keyed by name, and a rotation of symbol classes
 * handed out to keys.
 */
package gov.nih.dgarrett.jecand.graphics.plotXY;

import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public abstract class SymbolTableModel extends ListTableModel <Object>
   implements TableModel
{
   protected HashMap <String, Color>       colors;
   protected Class[]                       symbols;
   protected int                           nextSymbolIndex;
   protected int                           symbolSize;
   /**
    * Both bounds start at opposite extremes so the first plot sets them. They only widen, and
    * deleteData leaves them unchanged.
    */
   protected double[]                      minUser, maxUser;

   public SymbolTableModel() {
      super();
      colors          = new HashMap<>(4);
      symbols         = null;
      nextSymbolIndex = 0;
      symbolSize      = Symbol.SIZE;
      minUser         = new double[] {Double.MAX_VALUE, Double.MAX_VALUE};
      maxUser         = new double[] {-Double.MAX_VALUE, -Double.MAX_VALUE};
      initSymbols();
   }

   /**
    * Each plot must supply min and max arrays of at least two entries. Returns true if any of the
    * four bounds moved.
    */
   public boolean updateUserMinMax(SymbolPlot value) {
      if (null == value) {return false;}
      boolean isUpdated = false;
      double[] minFromValue = value.getMinUser();
      double[] maxFromValue = value.getMaxUser();
      int axis;
      for (axis=0; axis<2; ++axis) {
         if (minFromValue[axis] < minUser[axis]) {
            minUser[axis] = minFromValue[axis];
             isUpdated = true;
         }
         if (maxFromValue[axis] > maxUser[axis]) {
            maxUser[axis] = maxFromValue[axis];
             isUpdated = true;
         }
      }
      return isUpdated;
   }

   protected abstract boolean addPlotMap(SymbolPlot value);

   public boolean putData(SymbolPlot value) {
      if (debugLevel >= 30) {
         System.out.println("SymbolTableModel.putData At top");
         System.out.println("   value is a:   " + ObjectFactory.className(value));
         System.out.println("   isEventDispatchThread:    " + SwingUtilities.isEventDispatchThread());
      }
      if ((null == data) || (null == value)) return false;

      //Update plotMap
      boolean modified = addPlotMap(value);

      //Update data list
      Object key = value.getKey();
      pruneData();
      boolean rowAdded = false;
      // A row is added only when the plot was stored and the key has no row yet; a new plot for an
      // existing key just fires a data-changed event.
      if (modified && !data.contains(key)) {
         rowAdded = doPutData(key) || modified;
      }

      //update table model
      if (modified) {
         int row = getRowAt(key);
         if (rowAdded && (row >= 0) && (row < data.size())) {
            fireTableRowsInserted(row, row);
         } else {
            fireTableDataChanged();
         }
      }
      return modified;
   }

   protected abstract void deletePlotMap(SymbolPlot value);

   public boolean deleteData(SymbolPlot value) {
      if ((null == data) || (0 == data.size()) || (null == value)) return false;

      //Delete SymbolPlot
      deletePlotMap(value);

      Object key = value.getKey();
      // The row is read before doDeleteData so the index of the removed row can still be reported.
      int    row = getRowAt(key);
      int dataSize = data.size();
      if (debugLevel >= 30) {
         System.out.println("ListTableModel.deleteData");
         System.out.println("   row:       " + row);
         System.out.println("   dataSize:  " + dataSize);
      }
      boolean modified = doDeleteData(key);
      if (modified) {
         if ((row >= 0) && (row < dataSize)) fireTableRowsDeleted(row, row);
         else fireTableDataChanged();
      } else if (row >= 0) {
         // The row stays for the plots of other groups; its deleted plot's cell is repainted.
         fireTableRowsUpdated(row, row);
      }
      return modified;
   }

   public abstract int getGroupID(String groupName);

   public abstract SymbolPlot getSymbolPlot(Object key, int groupID);
   public SymbolPlot getSymbolPlot(Object key, String groupName) {
      if ((null == key) || (null == groupName)) return null;
      int id = getGroupID(groupName);
      return getSymbolPlot(key, id);
   }

   public void putColors(String key, Color value) {
      if ((null ==  key) || (null == value)) {return;}
      colors.put(key, value);
   }

   public Color getColors(String key) {
      if (null == key) {return null;}
      return colors.get(key);
   }

   protected void initSymbols() {
      // Thirteen entries, with CircleFull and StarFull each listed twice, so those shapes come up
      // more often in each cycle.
      symbols = new Class[] { CircleEmpty.class, TriangleUpEmpty.class, StarEmpty.class, MinusSymbol.class,
         SquareEmpty.class, TriangleDownEmpty.class, CircleFull.class, StarFull.class, PlusSymbol.class,
         CircleFull.class, TriangleUpFull.class, StarFull.class, XSymbol.class};
   }

   public Class getNextSymbolClass() {
      if (null == symbols) return null;
      Class selected = symbols[nextSymbolIndex];
      // The index wraps after the last entry, so after XSymbol at index 12 the next call returns
      // CircleEmpty. Every caller shares this index.
      nextSymbolIndex = (nextSymbolIndex+1)%symbols.length;
      return selected;
   }

   public abstract Class getSymbolClass(Object key);

   public void setSymbolSize(int value) {
      symbolSize  = value;
   }

   public int getSymbolSize() {
      return symbolSize;
   }

   /**
    * Both getters return the live arrays, so callers see later updates, and any change a caller
    * makes alters the model's bounds.
    */
   public double[] getMinUser() {return minUser;}
   public double[] getMaxUser() {return maxUser;}
}
