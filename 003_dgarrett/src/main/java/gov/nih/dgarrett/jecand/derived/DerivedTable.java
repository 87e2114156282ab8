package gov.nih.dgarrett.jecand.derived;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.MapKeySelector;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.util.ArrayList;

/**
 * This is the base class for derived tables
 * @param <T> type of the derived values held by the table
 */
public abstract class DerivedTable<T extends DerivedValue> {

	protected DataServer dataServer = null;
	protected MapKeySelector keySelector = new MapKeySelector();
	protected long sampleID = Integer.MIN_VALUE;
	protected String name = null;
	protected Study study = null;

	protected ArrayList<DerivedTableListener> listeners = new ArrayList<DerivedTableListener>();

	/**
	 * Print the table
	 */
	public abstract void printTable();

	/**
	 * Add a DerivedValue to the table
	 * @param value
	 */
	public void addValue(T value) {
		// Null values are ignored and fire no event. A data server must be set first.
		if (null == value) return;

		dataServer.putData(value);

		// An element ID of -1 marks an event about the whole value, not one element.
		fireAddedValue(value, -1);
	}

	/**
	 * Remove a DerivedValue from the table
	 * @param value
	 */
	public void removeValue(T value) {
		if (null == value) return;

		dataServer.deleteData(value);

		fireRemovedValue(value, -1);
	}

	/**
	 * @param key derived value key - type depends on table
	 */
	public T getData(int key) {
		//used to keep numbers types consistent
		return getData(Long.valueOf(key));
	}
	/**
	 * @param key derived value key - type depends on table
	 */
	public T getData(long key) {
		//used to keep numbers types consistent
		return getData(Long.valueOf(key));
	}
	/**
	 * @param key derived value key - type depends on table
	 * @return matching value or null if none found
	 */
	public T getData(Object key) {

		keySelector.setKey(key);

		@SuppressWarnings("rawtypes")
		IDataElements dataElements = dataServer.getData(keySelector);
		// No match gives null, exactly one match returns it, and more than one throws below.
		if ((null == dataElements) || (0 == dataElements.size())) return null;

		if (1 == dataElements.size()) {

			Object[] objArray = dataElements.toArray();

			// The cast is unchecked; this relies on the data server holding only T values for this
			// key selector.
			@SuppressWarnings("unchecked")
			T value = (T)objArray[0];

			return value;
		}

		//more than 1 matching key is not allowed
		throw new IllegalStateException("multiple matches found for key " + key);
	}

	/**
	 * add a dataElement to a derived value selected with key
	 * @param key derived value key - type depends on table
	 * @param element
	 * @return false if key or element is null or no derived value matches key
	 */
	public boolean addElement(Object key, IDataElement element) {
		if ((null == key) || (null == element)) return false;

		T value = getData(key);
		if (null == value) return false;

		value.addElement(element);

		// The ID is read after adding, so the event carries the element's index within the value.
		int elementID = value.getElementID(element);

		fireAddedElement(value, elementID);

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

	public void setStudy(Study value) {
		study = value;
	}
	public Study getStudy() {
		return study;
	}


	/**
	 * Duplicates are kept, so a listener added twice is notified twice. A remove drops only its
	 * first registration.
	 */
	public void addDerivedTableListener(DerivedTableListener listener) {
		listeners.add(listener);
	}
	public void removeDerivedTableListener(DerivedTableListener listener) {
		listeners.remove(listener);
	}

	public void fireAddedValue(T value, int elementID) {
		// No event object is built when nobody is listening.
		if (0 == listeners.size()) return;

		DerivedTableEvent event = new DerivedTableEvent(this, value, elementID);
		// Listeners run in registration order and share one event object. A listener that calls
		// its setters changes what later listeners see.
		for (DerivedTableListener listener : listeners) {
			listener.addedValue(event);
		}
	}
	public void fireRemovedValue(T value, int elementID) {
		if (0 == listeners.size()) return;

		DerivedTableEvent event = new DerivedTableEvent(this, value, elementID);
		for (DerivedTableListener listener : listeners) {
			listener.removedValue(event);
		}
	}
	public void fireAddedElement(T value, int elementID) {
		if (0 == listeners.size()) return;

		DerivedTableEvent event = new DerivedTableEvent(this, value, elementID);
		for (DerivedTableListener listener : listeners) {
			listener.addedElement(event);
		}
	}

}
