package gov.nih.dgarrett.jecand.data;

import java.util.Iterator;

/** 
 *  "Tap" into data.  This will abstract the source of the data.
 *  it does not define where the data comes from or how it gets there
 *  it simply defines that a set of data is available.
 *  to get the data, We need to "tap" into it.
 */
public interface IDataTap  {

    /**
     * These codes index RELATIVE_ACCESS and CAT_NAME, so they must stay contiguous from 0. A new
     * category needs an entry in both arrays at its code.
     */
    public static final int UNASSIGNED   = 0;
    public static final int MEMORY_CACHE = 1;
    public static final int DISK_CACHE   = 2;
    public static final int DERIVED_DATA = 3;
    public static final int DATABASE     = 4;
    public static final int RMI_SERVER   = 5;
    /**
     * DATA_SERVER, at 6, is the last index of both arrays, with RELATIVE_ACCESS[6] = 150 and
     * CAT_NAME[6] = "DataServer".
     */
    public static final int DATA_SERVER  = 6;

    // Indexed by the categories above.
    public static final int RELATIVE_ACCESS[] =
    { -1,  5, 20, 60, 80,100,150};
    /**
     * Names are in code order, so CAT_NAME[MEMORY_CACHE] is "MemoryCache" and UNASSIGNED pairs
     * with relative access -1.
     */
    public static final String CAT_NAME[] =
    {"Unassigned","MemoryCache","DiskCache","DerivedData","Database","RMIServer","DataServer"};

    /** @return a String representing this data tap */
    public String toDataTapString();
    /**
     * @return an Iterator over the elements of this object.
     */
    Iterator iterator();

    /**
     * @return an Iterator over the elements of this object selected by s.
     */
    Iterator iterator(IDataSelector s);

    /**
     *  @return a copy of the data selected by newSelector.
     *          modifying these will not modify the original.
     *  @param newSelector the selector for data elements
     *  @return as many elements as existed matchnig the selector.
     */
    IDataElements getData(IDataSelector newSelector);

    /**
     * Removes all held data. MemoryTap also marks itself modified when cleared.
     */
    void clear();
    
    /**
     *  @return a copy of the data selected by a null selector.
     *          modifying these will not modify the original.
     */
    IDataElements getData();

    /**
     * addDataElement().
     * @return if data put true on sucess, false on fail.
     */
    boolean putData(IDataElement anElement);

    /**
     * addDataElements().
     * @param  someElements put into this DataTap.
     * @return true on sucess, false on fail.
     * @return true if put modified contents.
     */
    boolean putData(IDataElements someElements);

    /**
     * adds the data elements found in a DataTap to this tap.
     * @param  someElements put into this DataTap.
     * @return true on sucess (all elements copied), false on fail.
     * @return true if put modified contents.
     */
    boolean putData(IDataTap someElements);

    /**
     * deleteDataElement().
     * @param  anElement to delete from this DataTap.
     * @return true on sucess, false on fail.
     * @return true if delete modified contents.
     */
    boolean deleteData(IDataElement anElement);

    /**
     * deleteDataElements().
     * @param  someElements to delete from this DataTap.
     * @return true on sucess, false on fail.
     * @return true if delete modified contents.
     */
    boolean deleteData(IDataElements someElements);

    /**
     *  @return the name of this DataTap (generally used with caches)
     */
    public String getName();

    /**
     *  Sets the name of this DataTap (generally used with caches)
     *  @param name of this data tap.
     */
    public void setName(String name);

    /**
     *  @return the category number for this DataTap. (generally used with caches)
     */
    public int getCategory();

    /**
     *  Sets the category number for this DataTap. (generally used with caches)
     *  @param category of this data tap.
     */
    public void setCategory(int category);

    /**
     * Sets the relative access value for this DataTap.
     * this will generally be based on the category, but some specific
     * tap may have a diffrent value.
     *  @param relativeAccess of this data tap.
     *  @see #RELATIVE_ACCESS
     */
    public void setRelativeAccess(int relativeAccess);

    /**
     * Gets the relative access value for this DataTap.
     * this will generally be based on the category, but some specific
     * tap may have a diffrent value.
     *  @return relativeAccess of this data tap.
     *  @see #RELATIVE_ACCESS
     */
    public int getRelativeAccess();

    /**
     *  @return true if this data tap should be used as a cache
     *  Data in a cache should be copies of data store else where.
     *  @see setUseAsCache
     */
    public boolean isUseAsCache();

    /**
     *  Sets indicates if this data tap should be used as a cache.
     *  Data in a cache should be copies of data store else where.
     *  @param useAsCache if true caches are enabled.
     *  @see isUseAsCache
     */
    public void setUseAsCache(boolean useAsCache);

    /**
     *  @return true if this data tap has been modified since last committed.
     *  this may or may not store something concrete other than the state.
     */
    public boolean isModified();
    
    /**
     *  Sets the modified state of this tap.  This is not intended to be a state that verifies
     *  that actual data has been modified.
     *  this may or may not store something concrete other than the state.
     *  @param modified value to set.
     */
    public void setModified(boolean modified);
    
    /**
     *  @return true if the data selected by newSelector is in this store
     */
    public boolean isDataAvailable(IDataSelector newSelector);

    /**
     *  @return true if this data tap has any data available
     */
    public boolean isDataAvailable();
    
    /**
     *  @return a copy of the dataParams for this DataTap.
     *  @see putDataParams
     * @see isDataParamsAvailable
     */
    IDataParam getDataParams();
    
    /**
     *  @param paramValues the vallues to apply to the data.
     *  @return true on sucess.
     *  @see getDataParams
     * @see isDataParamsAvailable
     */
    boolean putDataParams(IDataParam paramValues);
    
    /**
     *  @return true if the dataParams are available.
     *  @see getDataParams
     * @see putDataParams
     */
    boolean isDataParamsAvailable();
    
    /** sets the current ChangeListener for this tap.
     *  IE only one is ever used.
     *
     *  @param listener the listener to set or null to remove the current listener.
     */
    public void setChangeListener(java.beans.PropertyChangeListener listener);

    /** gets the current ChangeListener for this tap.
     *  IE only one is ever used.
     *
     *  @return the current PropertChangeListener assigned to this tap.
     */
    public java.beans.PropertyChangeListener getChangeListener();
}
