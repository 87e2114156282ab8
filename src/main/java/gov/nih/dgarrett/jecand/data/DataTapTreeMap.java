package gov.nih.dgarrett.jecand.data;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Extends the DataTapMap class to be a SortedMap.
 * This provides a way of accessing and storing data with the restriction
 * that the keys of the map can be sorted and there fore subsets can be defined.
 */
public class DataTapTreeMap extends DataTapMap implements SortedMap,
                                                          IDataTap,
                                                          IDataElements {
    public DataTapTreeMap() {
        this((Map)null, (Comparator)null);
    }
    
    public DataTapTreeMap(Comparator comp) {
        this((Map)null, comp);
    }
    
    /**
     * The TreeMap is created before putAll runs, since putAll stores into map. A null comp means
     * keys sort by their natural ordering, and such keys must be mutually Comparable.
     */
    public DataTapTreeMap(Map initMap, Comparator comp) {
        if (null != comp) {
            map = new TreeMap(comp);
        } else {
            map = new TreeMap();
        }
        useAsCache     = true;
        setCategory(IDataTap.MEMORY_CACHE);
        
        if (null != initMap) {
            putAll(initMap);
        }
    }

    /**
     * super.clone copies only the map reference, so the TreeMap is cloned too. This keeps puts and
     * removes on the copy out of this map. TreeMap.clone is shallow, so keys and values are still
     * shared.
     */
    public Object clone() {
        DataTapMap dataTap = (DataTapMap)super.clone();
        
        if (null != map) {
            dataTap.map = (Map)((TreeMap)map).clone();
        }
        return dataTap;
    }

    /**
     *  @param newSelector the selector for data elements.
     *  @return A copy of the data selected by newSelector, held in a new
     *          DataTapTreeMap using the same comparator.
     */
    public IDataElements getData(IDataSelector newSelector) {
        if (null == map)
            return null;
        
        // The new map gets the same comparator so the selected data sorts the same way. A null
        // comparator stays natural ordering.
        Comparator comp = ((TreeMap)map).comparator();
        DataTapTreeMap newMap;
        
        if (null == comp) {
            newMap = new DataTapTreeMap();
        } else {
            newMap = new DataTapTreeMap(comp);
        }
        
        return getData(newSelector, newMap);
    }
    
    /**
     *  Derived classes to implement this.
     *  @return a copy of the dataParams for this DataTap.
     */
    public IDataParam getDataParams() {
        // Subclasses override this; here there are never any parameters.
        return null;
    }
    
    /**
     *  Derived classes to implement this.
     *  @param paramValues the vallues to apply to the data.
     *  @return true on sucess.
     */
    public boolean putDataParams(IDataParam paramValues) {
        return false;
    }
    
    /**
     *  Derived classes to implement this.
     *  @return true if the dataParams are available.
     */
    public boolean isDataParamsAvailable() {
        return false;
    }
    
    /**
     *  @return the comparator associated with this map.
     */
    public Comparator comparator() {
        if (null == map)
            return null;
        
        return ((TreeMap)map).comparator();
    }
    
    /**
     *  @param fromKey get objects with key fromKey.
     *  @param toKey get objects with key toKey.
     *
     *  @return the map of the items selected by Key from fromKey to toKey.
     */
    public SortedMap subMap(Object fromKey, Object toKey){
        // Null keys return null rather than reaching TreeMap, which throws on null under natural
        // ordering. The returned views are backed by this map, so changes write through.
        if (null == map || null == fromKey || null == toKey)
            return null;
        
        return ((TreeMap)map).subMap(fromKey, toKey);
    }
    
    /**
     *  @param toKey get objects with key toKey.
     *
     *  @return the map of the items with keys less than toKey.
     */
    public SortedMap headMap(Object toKey){
        if (null == map || null == toKey)
            return null;
        
        return ((TreeMap)map).headMap(toKey);
    }
    
    /**
     *  @param fromKey get objects with key fromKey.
     *
     *  @return the map of the items with keys greater than or equal to fromKey.
     */
    public SortedMap tailMap(Object fromKey){
        if (null == map || null == fromKey)
            return null;
        
        return ((TreeMap)map).tailMap(fromKey);
    }
    
    /**
     *  @return the first (lowest) key currently in thie map.
     */
    public Object firstKey(){
        // TreeMap.firstKey throws NoSuchElementException when the map is empty.
        if (null == map)
            return null;
        
        return ((TreeMap)map).firstKey();
    }
    
    /**
     *  @return the last (highest) key currently in thie map.
     */
    public Object lastKey(){
        if (null == map)
            return null;
        
        return ((TreeMap)map).lastKey();
    }
}
