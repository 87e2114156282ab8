package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataParam;
import gov.nih.dgarrett.jecand.data.IDataSelector;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

/**
 * Represents a client side cache of extrema points
 */
public class ExtremaMemoryTap extends DataTapTreeMap implements ExtremaMap, IDataElements, Cloneable, AxisConstants {
  /**
   * Next free ID. Starts at 1, stays above every point ID seen through add or putAll, and never
   * decreases.
   */
  protected int minUniqueID = 1;

  /**
   * Create a default instance with no collection instance assigned.
   */
  public ExtremaMemoryTap() {
    this((Map) null, null, (Comparator) null);
  }

  /**
   * Create a default instance with no collection instance assigned.
   * @param comp Initial comparator to use.
   */
  public ExtremaMemoryTap(Comparator comp) {
    this((Map) null, null, comp);
  }

  /**
   * Create a default instance with no collection instance assigned.
   * @param newSelect Selector type to specify of previous getData parms.
   * @param newComparator Initial comparator to use.
   */
  public ExtremaMemoryTap(IDataSelector newSelect, Comparator newComparator) {
    this((Map) null, newSelect, newComparator);
  }

  /**
   * @param initMap Initial collection to use.
   * @param newSelect Selector type to specify of previous getData parms.
   * @param newComparator Initial comparator to use.
   */
  public ExtremaMemoryTap(Map initMap, IDataSelector newSelect, Comparator newComparator) {
    super(initMap, newComparator);
    elementClass = IExtremaPoint.class;
    clear();
    useAsCache = true;
    setCategory(MEMORY_CACHE);
    setName("ExtremaMemoryTap");
    if (newSelect != null) {
      // The tap keeps its own clone of the selector, not the caller's instance.
      mapSelector = (IDataSelector) newSelect.clone();
    }
  }

  public Object clone() {
    ExtremaMemoryTap dataTap = null;
    dataTap = (ExtremaMemoryTap) super.clone();
    return dataTap;
  }

  public IDataElements getData(IDataSelector newSelector) {
    ExtremaMemoryTap newMap = null;
    // The comparator carries over only from a sorted backing map. Otherwise the default
    // constructor is used, and newSelector is not stored in the new tap.
    if (map instanceof SortedMap) {
      newMap = new ExtremaMemoryTap(newSelector, ((SortedMap) map).comparator());
    } else {
      newMap = new ExtremaMemoryTap();
    }
    return getData(newSelector, newMap);
  }

  public IDataParam getDataParams() {
    return null;
  }

  public boolean putDataParams(IDataParam paramValues) {
    return false;
  }

  public boolean isDataParamsAvailable() {
    return false;
  }

  public boolean putData(IDataElement dataValue) {
    // TODO Validate that "dataValue" is an IExtremaPoint.
    return add((IExtremaPoint) dataValue);
  }

  public boolean putData(IExtremaPoint dataValue) {
    return add(dataValue);
  }

  /**
   * Example: id 7 with minUniqueID 5 gives 8, while id 3 leaves it at 5. For id Integer.MAX_VALUE,
   * id + 1 wraps negative and nothing changes.
   */
  protected void updateMinUniqueID(int id) {
    if (id + 1 > minUniqueID) {
      minUniqueID = id + 1;
    }
  }

  /**
   * Raises the floor over every point in sourceMap. A null sourceMap is ignored.
   */
  protected void updateMinUniqueID(ExtremaMap sourceMap) {
    if (sourceMap == null) {
      return;
    }
    Iterator iter = sourceMap.values().iterator();
    IExtremaPoint extremaPoint;
    while ( iter.hasNext() ) {
      extremaPoint = (IExtremaPoint) iter.next();
      updateMinUniqueID(extremaPoint.getID());
    }
  }

  public int getMinUniqueID() {
    return minUniqueID;
  }

  public void setMinUniqueID(int value) {
    // Only allow the value to be increased.
    if (value > minUniqueID) {
      minUniqueID = value;
    }
  }

  public boolean add(IExtremaPoint value) {
    if (map == null) {
      throw new NullPointerException("map or value can not be null");
    }
    if (value == null) {
      throw new NullPointerException("map or value can not be null");
    }
    // TODO Add code that just updates the status if updating an existing point.
    Object key = value.getKey();
    // A point equal to the one already stored under its key is not put again, so modified and
    // minUniqueID stay as they were.
    if ((map.containsKey(key)) && (value.equals(map.get(key)))) {
      return false; // No change
    }
    // Any new or changed point raises the ID floor before it is stored.
    updateMinUniqueID(value.getID());
    Object obj = this.put(key, value);
    modified = true;
    if (debugLevel >= 20) {
      System.out.println("ExtremaMemoryTap.add: minUniqueID= " + minUniqueID);
      System.out.println("   value: " + value);
      System.out.println("   key: " + value.getKey());
      System.out.println("   obj: " + obj);
    }
    return true;
  }

  public void putAll(ExtremaMap sourceMap) {
    if (map == null || sourceMap == null) {
      throw new NullPointerException("map or sourceMap can not be null");
    }
    // IDs are scanned before the entries are copied, so the floor covers every incoming point.
    updateMinUniqueID(sourceMap);
    super.putAll(sourceMap);
  }
}
