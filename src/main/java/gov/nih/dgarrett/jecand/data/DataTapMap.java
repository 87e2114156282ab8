/*
 * Stores IDataTap elements in a backing Map keyed by each element's own SelfMappable key, and
 * serves them through both the Map interface and the IDataTap calls. put never replaces an
 * existing key, so the first value stored under a key stays, while putAll copies through the
 * backing map directly. getData answers a selector by a direct key lookup, by a SortedMap key
 * range further filtered with checkData, or by checking every entry, and fills a caller-supplied
 * DataTapMap with the result. Mutators set the shared modified flag, and the adding methods attach
 * the inherited changeListener to BoundDataElement values.
 */
package gov.nih.dgarrett.jecand.data;

import gov.nih.dgarrett.jecand.utility.EmptyIterator;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public abstract class DataTapMap extends DataTap implements Map, IDataTap,
		IDataElements, Cloneable {


    /**
     * Backing map; stays null unless the constructor is given an initial map, and most methods
     * below then return empty results or null.
     */
    protected Map          map=null;
	/**
	 * Selector describing the data this map caches; null means unrestricted.
	 */
	protected IDataSelector mapSelector=null;
	protected Class        elementClass=Object.class;
	
	public DataTapMap() {
		this((Map)null);
	}
	
	public DataTapMap(Map initMap) {
		super();
		useAsCache=true;
		setCategory(MEMORY_CACHE);
		if(null != initMap) {
			// A HashMap is not a SortedMap, so with this backing map getData checks every entry
			// rather than taking a key range.
			if(null == map) map=new HashMap();
			putAll(initMap);
		}
	}
	
	public Object clone() {
	   // super.clone copies fields shallowly, so the clone shares the same backing map; only the
	   // selector is cloned separately.
	   DataTapMap dataTap=(DataTapMap) super.clone();
	   if(null != mapSelector) {
		   dataTap.mapSelector=(IDataSelector) mapSelector.clone();
	   }
	   return dataTap;
	}
	
	public void setElementClass(Class value) {
		if(null == value) elementClass=Object.class;
		else elementClass = value;
	}
	
	public Class getElementClass() {
		return(elementClass);
	}
		
	public IDataSelector getMapSelector() {
		if(null == mapSelector) return(null);
		else return((IDataSelector) mapSelector.clone());
	}
	
	public IDataSelector getDataSelector() {
		return getMapSelector();
	}
	
	/**
	 * iterator():  get iterator for entire map (uses values() in this case)
	 * 
	 * @return
	 */
	public Iterator iterator() {
		if(null == map) return(new EmptyIterator());
		// Iterates the stored values, not keys or entries.
		return(map.values().iterator());
	}

	/**
	 * iterator():  get data that matches supplied IDataSelector
	 * 
	 * (for random access use getData which returns a subset as a map)
	 * 
	 * @return
	 */
	public Iterator iterator(IDataSelector newSelector) {
	    // A missing or empty map, or a null selector, yields the full iterator rather than a
	    // filtered one.
	    if(null == map || map.isEmpty() || null == newSelector) {
	    	return(iterator());
	    }
		IDataElements dataElements=getData(newSelector);
		if(null == dataElements) return(new EmptyIterator());
		return(dataElements.iterator());
	}
	
	public Object[] toArray() {
		if(null == map) return(null);
		return(map.values().toArray());
	}
	
	/**
	 * getData
	 * 
	 * @param newSelector -- data selector
	 * @param newDataTapMap  -- provide instance of DataTapMap
	 * @return newDataTapMap filled with the matching data
	 */
	public IDataElements getData(IDataSelector newSelector, DataTapMap newDataTapMap) {
	    if(null == map || map.isEmpty() || null == newSelector) return((IDataElements)this);  
	    	
	    if(null != mapSelector) {
	    	if(!newSelector.isSubset(mapSelector)) {
	    		return(null);  // return null if this DataTapMap doesn't cache the data requested
	    	}
	    }
	    
	    // The target is cleared first, so it holds only this call's matches, unlike the list
	    // version, which appends.
	    newDataTapMap.clear();

	    if(newSelector instanceof MapKeySelector) {
	    	// An exact key selector takes a single lookup and does not apply checkData.
	    	Object key=((MapKeySelector) newSelector).getKey();
	    	if(map.containsKey(key)) {
	    	  newDataTapMap.put(key, map.get(key));
	    	}
	    }
	    else {
	    	Map subMap=map;
	        // SortedMap.subMap includes the low key and excludes the high key: with keys 1 to 10,
	        // low 3 and high 6 give 3, 4 and 5, which are then still filtered by checkData.
	        if(map instanceof SortedMap && newSelector instanceof MappableSelector) {           
		        subMap = ((SortedMap) map).subMap(
				      ((MappableSelector) newSelector).lowKeyValue(), 
				      ((MappableSelector) newSelector).highKeyValue()
				     );
	        }
	        if(debugLevel >= 30) {
	          System.out.println("DataTapMap.getData(IDataSelector, DataTapMap):");
	          System.out.println("   subMap size is: " +subMap.size());
	        }
	
		    Object    data=null;
		    Map.Entry entry=null;
		
		    Iterator iter=subMap.entrySet().iterator();
		    while(iter.hasNext()) {
	            entry=(Map.Entry) iter.next();		
	   	        data=entry.getValue();
		        if(debugLevel >= 30) {
			      System.out.println("   key is: "+ entry.getKey());
			      System.out.println("   data is:  "+ data);
		        }
			    if(newSelector.checkData(data)) {
				    // Copied through the target's put, so null values are dropped and keys already
				    // in the target keep their earlier value.
				    newDataTapMap.put(entry.getKey(), data);
			    }
		     }
	    }
	    if(debugLevel >= 30) {
		    System.out.println("   newDataTapMap.size():  "+newDataTapMap.size());
	    }
	    return((IDataElements)newDataTapMap);
	}
	
	/**
	 * getData:  get all data
	 * 
	 * @return
	 */
	public IDataElements getData() {
		return((IDataElements)this);
	}
	
	/**
	 * putData:  put IDataElement
	 */
	public boolean putData(IDataElement dataValue) {
		if(debugLevel >= 30) {
		 System.out.println("DataTapMap: dataValue= "+dataValue);
		 System.out.println("   dataValue is a "+ObjectFactory.className(dataValue));
		}
		// Only SelfMappable elements can be keyed; others are refused with false.
		if(!(dataValue instanceof SelfMappable)) return(false);
		Object key=((SelfMappable) dataValue).getKey();
		if(debugLevel >= 40) {
		  System.out.println("DataTapMap: key= "+key);
		  if(null != key)
		    System.out.println("DataTapMap: key.getClass()= "+key.getClass());
		}
		put(key, dataValue);
		if(debugLevel >= 40) {
			System.out.println("DataTapMap: after put");
		}
		// Returns true whether or not put stored the value, for example when the key already
		// existed or was null.
		return(true);
	}
	
	/**
	 * putData:  put IDataElements
	 */
	public boolean putData(IDataElements dataValues) {
		Object key=null;
		boolean wasChanged=false;
		SelfMappable dataElement=null;
		Iterator iter=dataValues.iterator();
		while(iter.hasNext()) {
			// Every element is cast to SelfMappable, so any other type throws ClassCastException;
			// wasChanged becomes true once any element is visited, whatever put did with it.
			dataElement=(SelfMappable) iter.next();
			key=dataElement.getKey();
			put(key, dataElement);
			wasChanged=true;
		}
		return(wasChanged);
	}
	
	/**
	 * deleteData:  deletes map entry for associated IDataElement
	 */
	public boolean deleteData(IDataElement dataValue) {
		// Removal is by the element's key, so whatever value is stored under that key is removed,
		// equal to dataValue or not.
		Object key=((SelfMappable) dataValue).getKey();
		Object valueRemoved=remove(key);
		modified = modified || (null != valueRemoved);
		return(null != valueRemoved);   //  removes map entry for the associated IDataElement
	}
	
	/**
	 * deleteData:  deletes map entries for associated IDataElements
	 */
	public boolean deleteData(IDataElements dataValues) {
		Object key=null;
		boolean wasChanged=false;
		Object valueRemoved=null;
		SelfMappable dataElement=null;
		Iterator iter=dataValues.iterator();
		while(iter.hasNext()) {
			Object next=iter.next();
			// Elements that cannot be keyed are skipped here, unlike putData(IDataElements), which
			// casts every one.
			if(!(next instanceof SelfMappable)) continue;
			dataElement=(SelfMappable) next;
			key=dataElement.getKey();
			valueRemoved=remove(key);
			if(null != valueRemoved) wasChanged=true;
		}
		modified = modified || wasChanged;
		return(wasChanged);
	}
	
	/**
	 * putData:  specific set to DataTapMap
	 */
	public boolean putData(IDataTap sourceTap) {
		// Any tap that is also a Map is accepted, and the result is true whenever the source is
		// non-empty.
		if(sourceTap instanceof Map) {
			Map sourceMap=(Map) sourceTap;
			putAll(sourceMap);
			if(sourceMap.size() > 0) return(true);
		}
		return(false);
	}
	
	/**
     * isDataAvailable():  specific to DataTapMap if an IDataSelector is supplied 
     *                                returns true if data is held.
     */
    public boolean isDataAvailable(IDataSelector newSelector) {
    	// Same rule as the list version: a null request needs no selector here, no selector means
    	// everything is held, otherwise a subset check decides.
    	if(null == newSelector) {
    		return(null == mapSelector);
    	} 
    	else if(null == mapSelector) {
    		return(true);
    	} 
    	else {
		  return(newSelector.isSubset(mapSelector));
    	}
	}
	
	public boolean isDataAvailable() {
		return(true);
	}

	//////////////////////////////////////
	// implementation of methods from Map
	//////////////////////////////////////

	public int size() {
		if(null == map) return(0);
		return map.size();
	}

	public boolean isEmpty() {
	    if(null == map) return(true);
		return map.isEmpty();
	}

	public boolean containsKey(Object key) {
		if(null == map) return(false);
		// With a map present, a null key throws, while get returns null for it.
		if(null == key) throw new NullPointerException("key can not be null");	
		return map.containsKey(key);
	}

	public boolean containsValue(Object value) {
	    if(null == map) return(false);
		if(null == value) throw new NullPointerException("value can not be null");	
		return map.containsValue(value);
	}

	public Object get(Object key) {
		if(null == map || null == key) return(null);
		return map.get(key);
	}

	public Object put(Object key, Object value) {
	    // A missing map, null key or null value stores nothing and returns null, just as a refused
	    // key does.
	    if(null == map || null == key || null == value) return(null);  // same as error
	    // An existing key keeps its current value and the new value is not stored.
	    if(map.containsKey(key)) {
	    	Object prevObject=map.get(key);
	    	if(!value.equals(prevObject)) {
	    		new DuplicateKeyException("key= "+key+ " in DataTapMap "+name);
	    	}
	    	return null;
	    }
	    if(debugLevel >= 40) {
	    	System.out.println("DataTapMap.put: map= "+map);
	    }
	    modified=true;
	    if(value instanceof BoundDataElement) {
			updateChangeListener((BoundDataElement)value);
		}
		// The key is absent at this point, so a standard Map returns null here as well.
		return map.put(key, value);  
	}

	public Object remove(Object key) {
	    if(null == map || null == key) return(null);
		Object obj=map.remove(key);
		// modified only changes when an entry was actually removed.
		if(null != obj) modified=true;
		return(obj);
	}

	public void putAll(Map anotherMap) {
	    if(null == map || null == anotherMap) 
	        throw new NullPointerException("map or anotherMap can not be null");
	    // Unlike put, the backing putAll overwrites values under keys already present.
	    if(anotherMap.size() > 0) modified=true;
		map.putAll(anotherMap);
		if(null != changeListener) {
			Object value=null;
			Iterator iter=anotherMap.values().iterator();
			while(iter.hasNext()) {
				value=iter.next();
				if(value instanceof BoundDataElement) {
					updateChangeListener((BoundDataElement)value);
				}
			}
		}
	}

	public void clear() {
	    if(null != map) {
	    	// modified is set even when the map was already empty.
	    	modified=true;
		    map.clear();
	    }
	}

	/**
	 * keySet, values and entrySet are live views; removals through them bypass the modified flag.
	 */
	public Set keySet() {
		if(null == map) return(null);
		return map.keySet();
	}

	public Collection values() {
		if(null == map) return(null);
		return map.values();
	}

	public Set entrySet() {
		if(null == map) return(null);
	    return map.entrySet();
	}

	/**
	 * Equality and hashCode follow the backing map alone; name, category and flags play no part.
	 */
	public boolean equals(Map anotherMap) {
	    if(null == map && null == anotherMap) return(true);
	    if(null == map || null == anotherMap) return(false);
		return map.equals(anotherMap);
	}

	public boolean equals(Object o) {
		if(o instanceof Map) return(equals((Map) o));
		return false;
	}

	public int hashCode() {
		if(null == map) return(0);
		return map.hashCode();
	}
}
