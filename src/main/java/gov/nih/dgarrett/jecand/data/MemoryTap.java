package gov.nih.dgarrett.jecand.data;

import gov.nih.dgarrett.jecand.utility.EmptyIterator;
import gov.nih.dgarrett.jecand.utility.QueMap;

import java.util.Iterator;

/**
 * Stores selector / data value pairs in a QueMap.
 */
public class MemoryTap extends DataTap implements IDataTap {
    /**
     * Entries are keyed by selector, so a lookup finds data only through a selector whose equals
     * and hashCode agree with the stored one.
     */
    private QueMap queMap;
    private IDataParam dataParam = null;

    public MemoryTap() {
        useAsCache = true;
        queMap = new QueMap();
        setCategory(IDataTap.MEMORY_CACHE);
    }
    
    public MemoryTap(int initialSize) {
        useAsCache = true;
        queMap = new QueMap(initialSize);
        setCategory(IDataTap.MEMORY_CACHE);
    }
    
    public IDataElements getData(IDataSelector dataSelector) {
        return (IDataElements)queMap.get(dataSelector);
    }
    
    /**
     *  Not implemented.
     *  @return null
     *  @see getData(IDataSelector dataSelector)
     */
    public IDataElements getData() {
        return null;
    }
    
    /**
     * @return an empty Iterator.
     */
    public Iterator iterator() {
        return new EmptyIterator();
    }

    /**
     * @return an empty Iterator.
     */
    public Iterator iterator(IDataSelector dataSelector) {
        return new EmptyIterator();
    }

    /**
     *  Not implemented.
     *  @param dataValue unused.
     *  @return false
     */
    public boolean putData(IDataElement dataValue) {
        return false;
    }

    /**
     *  Not implemented.
     *  @param dataValue unused.
     *  @return false
     */
    public boolean deleteData(IDataElement dataValue) {
        return false;
    }
    
    /**
     *  Not implemented.
     *  @param dataValues unused.
     *  @return false
     */
    public boolean deleteData(IDataElements dataValues) {
        return false;
    }
    
    public void clear() {
        queMap.clear();
        modified = true;
    }

    
    /**
     * @return true if put succeeded.
     */
    public boolean putData(IDataElements dataValues) {

        // Elements without a selector cannot be keyed, so they are rejected and modified stays
        // unchanged.
        if (dataValues == null)  {
            return false;
        }

        IDataSelector dataSelector = dataValues.getDataSelector();

        if (dataSelector == null)  {
            return false;
        }

        modified = true;
        queMap.put(dataSelector, dataValues);

        return true;
    }

    /**
     *  @return true if data is in the queMap already.
     */
    public boolean isDataAvailable(IDataSelector dataSelector) {
        return queMap.containsKey(dataSelector);
    }
    
    /**
     * Always false, even with entries stored; isDataAvailable(selector) checks a specific entry.
     */
    public boolean isDataAvailable() {
        return false;
    }
    
    public IDataParam getDataParams() {
        return dataParam;
    }
    
    public boolean putDataParams(IDataParam paramValues) {
        // New parameters drop every cached entry, but modified is left as it was.
        queMap.clear();
        dataParam = paramValues;
        return true;
    }
    
    public boolean isDataParamsAvailable() {
        return dataParam != null;
    }
}
