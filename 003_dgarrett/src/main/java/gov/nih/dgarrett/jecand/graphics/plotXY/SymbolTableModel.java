/*
 * Holds SymbolPlot entries in the inherited list model and, keyed by each plot's key, in a
 * TreeMap, so plots can be found by key and iterated in key order. Each added plot widens a
 * running user-space minimum and maximum per axis. New plots can draw their symbol classes from a
 * fixed rotating sequence.
 */
package gov.nih.dgarrett.jecand.graphics.plotXY;

import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;

import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.table.TableModel;

public class SymbolTableModel extends ListTableModel<SymbolPlot> 
                                    implements TableModel {
    
    /**
     * A TreeMap with natural ordering, so every key must be comparable with the others and
     * non-null, or put throws.
     */
    protected TreeMap<Object, SymbolPlot> plotMap;
    protected Class[] symbols;
    protected int nextSymbolIndex;
    protected int symbolSize;
    protected double[] minUser;
    protected double[] maxUser;
    

    public SymbolTableModel() {
        plotMap = new TreeMap<Object, SymbolPlot>();
        symbols = null;
        nextSymbolIndex = 0;
        symbolSize = Symbol.SIZE;
        // The minimum starts at MAX_VALUE and the maximum at -MAX_VALUE, so the first plot's
        // bounds replace both; before any plot, min is greater than max.
        minUser = new double[]{Double.MAX_VALUE, Double.MAX_VALUE};
        maxUser = new double[]{-Double.MAX_VALUE, -Double.MAX_VALUE};
        initSymbols();
    }
   
    public Iterator<SymbolPlot> iterator() {
        return plotMap.values().iterator();
    }
 
    /**
     * Returns true when any axis bound was widened; the plot's min and max arrays must hold at
     * least two entries.
     */
    protected boolean updateUserMinMax(SymbolPlot value) {
       if(null == value) return false;

       boolean isUpdated = false;

        // Update Minimum and Maximum
        // ------------------
        double[] minFromValue = value.getMinUser();
        double[] maxFromValue = value.getMaxUser();
        for(int axis = 0; axis < 2; axis++) {
            if(minFromValue[axis] < minUser[axis]) {
                minUser[axis] = minFromValue[axis];
                isUpdated = true;
            }
            if(maxFromValue[axis] > maxUser[axis]) {
                maxUser[axis] = maxFromValue[axis];
                isUpdated = true;   
            }
        }
        return isUpdated;
    }

    @Override
    protected boolean doPutData(SymbolPlot value) {
        boolean isOK = super.doPutData(value);
        Object key = value.getKey();
        // A plot whose key is already present replaces the earlier one in the map, while the
        // inherited list still holds both.
        plotMap.put(key, value);
        updateUserMinMax(value);
        return isOK;
    }

    @Override
    protected boolean doDeleteData(SymbolPlot value) {
        boolean isOK = super.doDeleteData(value);
        Object key = value.getKey();
        // Removes the map entry only if it still points to this exact plot, so deleting a plot
        // that was replaced by a later duplicate keeps the newer mapping.
        if (plotMap.get(key) == value) plotMap.remove(key);
        return isOK;
    }
    
   @Override
   public void clear() {
        plotMap.clear();
        super.clear();
    }

    
    public SymbolPlot getSymbolPlot (Object key) {
        if ( null == key ) return null;
        return (SymbolPlot) plotMap.get(key);
    }

    
    protected void initSymbols() {
        symbols = new Class[]{   
            CircleEmpty.class,       TriangleUpEmpty.class,  StarEmpty.class,  
            MinusSymbol.class,       SquareEmpty.class,      TriangleDownEmpty.class,
            CircleFull.class,        StarFull.class,         PlusSymbol.class,
            CircleFull.class,        TriangleUpFull.class,   StarFull.class,
            XSymbol.class};
    }

    
    public Class getNextSymbolClass() {
        if(null == symbols) return null;
        // Wraps with modulo, so the 14th call returns CircleEmpty again after the 13 listed
        // classes.
        Class selected = symbols[nextSymbolIndex];
        nextSymbolIndex = (nextSymbolIndex+1)%symbols.length;
        return selected;
    }

    
    public void setSymbolSize(int value) {
        symbolSize = value;
    }

    public int getSymbolSize() {
        return symbolSize;
    }

    public double[] getMinUser() {
        return minUser;
    }

    
    public double[] getMaxUser() {
        return maxUser;
    }

}
