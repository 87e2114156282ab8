package gov.nih.dgarrett.jecand.derived;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.MapKeySelector;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.util.ArrayList;

/**
 * DerivedTable - defines the base class for all derived property tables.
 * Note that a derived table is a computed or semi-computed representation of a
 * property, not a table of data.
 */

public abstract class DerivedTable<T extends DerivedValue> {
	
	protected DataServer dataServer = null;
	protected MapKeySelector keySelector = new MapKeySelector();
	protected long sampleID = Integer.MIN_VALUE;
	protected String name = null;
	
	protected Study study = null;
	
	protected ArrayList<DerivedTableListener> listeners = new ArrayList<DerivedTableListener>();
	
	abstract public void printTable();
	
	public void addValue(T value) {
		if (null == value) {return;}
    	// The value is tagged with this table's name before storing, so its group matches the
    	// table.
    	value.setGroupName(name);
		dataServer.putData(value);
		// Value-level events carry -1 as the element ID.
		fireAddedValue(value,-1);
	}
	
	public void removeValue(T value) {
		if (null == value) {return;}
		dataServer.deleteData(value);
		fireRemovedValue(value,-1);
	}
	
	public T getData(int key) {
		// The int is widened to a Long so int and long lookups match the same stored Long key.
		return getData(Long.valueOf(key));
	}
	
	public T getData(long key) {
		return getData(Long.valueOf(key));
	}
	
	/**
	 * Retrieves the data for a given attribute.
	 * @param key Object - the attribute key, which can be a Long longitudinal ID,
	 * or the complex datatype used for defining the value, such as AtomAssign.
	 * @return the derived value without the elements, or null if not found.
	 */
	public T getData(Object key) {
		// The one selector is reused by every lookup and its key is overwritten each call.
		keySelector.setKey(key);
		IDataElements dataElements = dataServer.getData(keySelector);
		if (null == dataElements || 0 == dataElements.size()) {return null;}
		if (1 == dataElements.size()) {
			@SuppressWarnings("unchecked")
			T value = (T) dataElements.toArray()[0];
			return value;
		}
		// More than one match for a key is an error rather than picking one.
		throw new IllegalStateException("multiple matches found for key " + key);
	}
	
	/**
	 * Elements are only added to a value already stored under the key; otherwise false is
	 * returned.
	 */
	public boolean addElement(Object key, IDataElement element) {
		if (null == key || null == element) {return false;}
		T value = getData(key);
		if (null == value) {return false;}
		value.addElement(element);
		// The ID is read after adding so the event carries the element's new position.
		int elementID = value.getElementID(element);
		fireAddedElement(value,elementID);
		return true;
	}
	
	public boolean removeElement(Object key, IDataElement element) {
		if (null == key || null == element) {return false;}
		T value = getData(key);
		if (null == value || false == value.containsElement(element)) {return false;}
		// The ID is read before removal, while the element is still contained.
		int elementID = value.getElementID(element);
		value.removeElement(element);
		fireRemovedElement(value,elementID);
		// if the last element was removed, remove the derived value
		if (0 == value.getElementCount()) {
			removeValue(value);
		}
		return true;
	}
	
	public void setName(String value) {
		name = value;
	}
	
	public String getName() {
		return name;
	}
	
	public void setDataServer(DataServer value) {
		dataServer = value;
	}
	
	public DataServer getDataServer() {
		return dataServer;
	}
	
	/**
	 * Counts data held by the server, not elements inside the values.
	 */
	public int getElementCount() {
		if (null == dataServer) {return 0;}
		return dataServer.size();
	}
	
	/**
	 * Sets the associated study.
	 * @param value Study
	 */
	public void setStudy(Study value) {
		study = value;
	}
	
	/**
	 * gets the associated study
	 * @return Study
	 */
	public Study getStudy() {
		return study;
	}
	
    /**
     * Add a DerivedTableListener to the list.
     * @param listener DerivedTableListener
     */
    public void addDerivedTableListener(DerivedTableListener listener) {
        listeners.add(listener);
    }
    
    /**
     * Remove a DerivedTableListener from the list.
     * @param listener DerivedTableListener
     */
    public void removeDerivedTableListener(DerivedTableListener listener) {
        listeners.remove(listener);
    }
    
    public void fireAddedValue(T value, int elementID) {
    	// speed optimization
    	if (0 == listeners.size()) {return;}
    	// One event object is shared by all listeners; a listener must not add or remove listeners
    	// from inside its callback, since the list is being iterated.
    	DerivedTableEvent event = new DerivedTableEvent(this,value,elementID);
    	for (DerivedTableListener listener : listeners) {
    		listener.addedValue(event);
    	}
    }
    
    public void fireRemovedValue(T value, int elementID) {
    	// speed optimization
    	if (0 == listeners.size()) {return;}
    	DerivedTableEvent event = new DerivedTableEvent(this,value,elementID);
    	for (DerivedTableListener listener : listeners) {
    		listener.removedValue(event);
    	}
    }
    
    public void fireAddedElement(T value, int elementID) {
    	// speed optimization
    	if (0 == listeners.size()) {return;}
    	DerivedTableEvent event = new DerivedTableEvent(this,value,elementID);
    	for (DerivedTableListener listener : listeners) {
    		listener.addedElement(event);
    	}
    }
    
    public void fireRemovedElement(T value, int elementID) {
    	// speed optimization
    	if (0 == listeners.size()) {return;}
    	DerivedTableEvent event = new DerivedTableEvent(this,value,elementID);
    	for (DerivedTableListener listener : listeners) {
    		listener.removedElement(event);
    	}
    }

}
