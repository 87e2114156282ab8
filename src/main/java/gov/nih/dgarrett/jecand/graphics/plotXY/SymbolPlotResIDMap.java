/*
 * Holds residue IDs mapped to numbers and paints each pair as one symbol, with the residue ID on x
 * and the number on y. The pairs live in a TreeMap ordered by AssignComparator, and the SortedMap
 * methods are passed straight to that map. Only put, putAll and remove(int) add checks of their
 * own. Each put widens the inherited minUser/maxUser bounds one entry at a time, while the
 * no-argument updateUserMinMax recomputes them from the whole map. Painting needs a Graphics, a
 * symbol, a parent and at least one entry, or it draws nothing.
 */
package gov.nih.dgarrett.jecand.graphics.plotXY;

import gov.nih.dgarrett.jecand.molecule.AssignComparator;

import java.awt.Graphics;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Map that can be used to store residue ID, number pairs in the plot area and plot them.
 * Keys are sorted by {@code AssignComparator}; keys of 10000 or more are not stored by {@code put}.
 */

public class SymbolPlotResIDMap<N extends Number>
extends SymbolPlot
implements SortedMap<Integer, N> {
    protected TreeMap<Integer, N> plotMap = new TreeMap<Integer, N>(new AssignComparator());
    /**
     * Identity of this plot; SymbolPlotComponent treats two plots as the same when this key and
     * the group name are equal.
     */
    protected Object key = null;


    
    /**
     * Plots all the symbols in {@code plotMap}
     * @param g {@code Graphics} object that points to the image being drawn.
     */
    
    public void paintSymbols(Graphics g) {
        if(null == g) {
           return;
        }
        if(null == symbol) {
            return;
        }
        if(null == parent) {
            return;
        }
        if(0 == plotMap.size()) {
            return;
        }
 
        // Refreshes the inherited pixel bounds before any point is converted, so getPixel works
        // against the current view.
        updatePixelMinMax();
        
        // step through map set
        
        double[] userPoint = new double[2];
        int[] pixelPoint = null;
        Set<Integer> allKeys = plotMap.keySet();
        Iterator<Integer> keyIter = allKeys.iterator();
        N value = null;
        Integer key = null;
        while(keyIter.hasNext()) {
            key = keyIter.next();
            userPoint[0] = key.doubleValue();
            value = plotMap.get(key);
            if(null == value) {
                continue;
            }
            userPoint[1] = value.doubleValue();
            // getPixel may return null, and such a point is skipped rather than painted.
            pixelPoint = getPixel(userPoint);
            if(null != pixelPoint) {
                symbol.paintSymbol(g, pixelPoint);
            }
        }        
    }

    
    /**
     * Widens the bounds to cover one stored entry, so each put costs a single comparison per axis.
     * A NaN bound counts as unset; for example, minUser[1] = NaN and a value of 3.5 give
     * minUser[1] = 3.5.
     */
    public void updateUserMinMax(int key) {
        Integer resID = key;
        if(!plotMap.containsKey(resID)) {
            return;
        }
        N value = plotMap.get(resID);
        if(null == value) {
            return;
        }
        double[] test = {resID.doubleValue(), value.doubleValue()};
        for(int axis = 0; axis < 2; axis++) {
            if(Double.isNaN(minUser[axis]) || test[axis] < minUser[axis]) {
                minUser[axis] = test[axis];
            }
            if(Double.isNaN(maxUser[axis]) || test[axis] > maxUser[axis]) {
                maxUser[axis] = test[axis];
            }
        }
    }
    
    
    /**
     * Starts each axis at MAX_VALUE/-MAX_VALUE so the first entry replaces both bounds. Entries
     * with a null value are skipped.
     */
    protected void updateUserMinMax() {
        for(int axis = 0; axis < 2; axis++) {
            minUser[axis] = Double.MAX_VALUE;
            maxUser[axis] = -Double.MAX_VALUE;
        }
        double[] test = new double[2];
        Set<Integer> allKeys = plotMap.keySet();
        Iterator<Integer> keyIter = allKeys.iterator();
        N value = null;
        Integer key = null;
        while(keyIter.hasNext()) {
            key = keyIter.next();
            test[0] = key.doubleValue();
            value = plotMap.get(key);
            if(null == value) {
                continue;
            }
            test[1] = value.doubleValue();
            if(test[0] < minUser[0]) {
                minUser[0] = test[0];
            }
            if(test[0] > maxUser[0]) {
                maxUser[0] = test[0];
            }
            if(test[1] < minUser[1]) {
                minUser[1] = test[1];
            }
            if(test[1] > maxUser[1]) {
                maxUser[1] = test[1];
            }           
        }        
        // With no values, y ends as NaN, which the per-entry update treats as unset. x keeps its
        // start values, which any later entry replaces by comparison.
        if(minUser[1] == Double.MAX_VALUE) {
            minUser[1] = Double.NaN;
        }
        if(maxUser[1] == -Double.MAX_VALUE) {
            maxUser[1] = Double.NaN;
        }
    }
    
    public void setKey(Object value) {
        this.key = value;
    }
    
    public Object getKey() {
        return key;
    }
    
    
    public int size() {
        return plotMap.size();
    }
    
    
    public boolean isEmpty() {
        return plotMap.isEmpty();
    }
    
    /**
     * A key that is not an Integer answers false without the map being consulted.
     */
    public boolean containsKey(Object key) {
        if(key instanceof Integer) {
            return plotMap.containsKey(key);
        }
        return false;
    }
    
    public boolean containsKey(Integer key) {
        return plotMap.containsKey(key);
    }

    
    public boolean containsValue(Object value) {
        return plotMap.containsValue(value);
    }
    
    
    public boolean containsValue(N value) {
        return plotMap.containsValue(value);
    }

    
    /**
     * A missing key gives NaN instead of null, so callers get a plain double.
     */
    public double getValue(int key) {
        N value = plotMap.get(key);
        if(null == value) {
            return Double.NaN;
        }
        return value.doubleValue();
    }
    
    public N get(Integer key) {
        return plotMap.get(key);
    }
    
    public N get(Object key) {
        if(key instanceof Integer) {
            return plotMap.get((Integer)key);
        }
        return null;
    }
    
    
    /**
     * A null key or value, and any key of 10000 or more, is ignored and returns null, so a
     * rejected call looks like a new key. For example, put(10000, v) leaves the map unchanged,
     * while put(42, v) stores the pair and widens the bounds.
     */
    public N put(Integer key, N value) {
        if(null == key || null == value) {
            return null;
        }
        if(key.intValue() >= 10000L) {
            return null;
        }
        N retValue = plotMap.put(key, value);
        updateUserMinMax(key.intValue());
        return retValue;
    }


    public N put(BigInteger key, N value) {
        if(null == key || null == value) {
            return null;
        }
        // BigInteger.intValue keeps only the low-order 32 bits, and the 10000 limit is then
        // checked on that int.
        return put(new Integer(key.intValue()), value);
    }


    public N remove(Object key) {
        if(key instanceof Integer) {
            return plotMap.remove((Integer)key);
        }
        return null;
    }

    public N remove(Integer key) {
        return plotMap.remove(key);
    }
    
    public N remove(int key) {
        // Keys of 10000 or more are never stored by put, so they are refused without searching.
        if(key >= 10000L) {
            return null;
        }
        return plotMap.remove(key);
    }

    
    /**
     * Goes through put, so the key limit and the bound update apply to every entry.
     */
    public void putAll(Map<? extends Integer, ? extends N> source) {
        for(Map.Entry<? extends Integer, ? extends N> entry : source.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    
    public void clear() {
        plotMap.clear();
    }

    /**
     * keySet, values, entrySet, subMap, headMap and tailMap return live views of plotMap. Writes
     * through them skip put's key limit and bound update.
     */
    public Set<Integer> keySet() {
        return plotMap.keySet();
    }

    public Collection<N> values() {
        return plotMap.values();
    }

    public Set<Entry<Integer, N>> entrySet() {
        return plotMap.entrySet();
    }
    
    /**
     * Equality and hash come from the map contents alone; key and group name play no part.
     */
    public boolean equals(Object value) {
        return plotMap.equals(value);
    }

    public int hashCode() {
        return plotMap.hashCode();
    }
    
    public Comparator comparator() {
        return plotMap.comparator();
    }

    public SortedMap<Integer, N> subMap(Integer fromKey, Integer toKey) {
        return plotMap.subMap(fromKey, toKey);
    }

    public SortedMap<Integer, N> headMap(Integer toKey) {
        return plotMap.headMap(toKey);
    }

    public SortedMap<Integer, N> tailMap(Integer fromKey) {
        return plotMap.tailMap(fromKey);
    }

    public Integer firstKey() {
        // An empty map gives null here, where TreeMap itself would throw NoSuchElementException.
        if(plotMap.isEmpty()) {
            return null;
        }
        return plotMap.firstKey();
    }

    public Integer lastKey() {
        if(plotMap.isEmpty()) {
            return null;
        }
        return plotMap.lastKey();
    }

}
