/*
 * Keeps a table of derived values in a DataServer, tags each stored value with the table name as
 * its group name, and tells registered listeners of every change. Every key lookup goes through
 * getData, which reuses one MapKeySelector and expects at most one match per key. addElement and
 * removeElement find the value by key and change its elements. When a value loses its last
 * element, the table removes the value too, so listeners get a removedElement event and then a
 * removedValue event.
 */
package gov.nih.dgarrett.jecand.derived;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.MapKeySelector;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.util.ArrayList;

/**
 * A table of DerivedValue objects kept in a DataServer and looked up by key
 * through a MapKeySelector. Listeners are told when values or their elements
 * are added or removed.
 */

public abstract class DerivedTable <T extends DerivedValue> {
	protected DataServer dataServer = null;
	/**
	 * One selector is reused for every lookup; getData overwrites its key before each query.
	 */
	protected MapKeySelector keySelector = new MapKeySelector();
	protected long sampleID = WithUniqueID.UNASSIGNED;
	protected String name = null;		// the name of this table
	protected Study study = null;
	
	protected int debugLevel = 0;

	protected ArrayList <DerivedTableListener> listeners = new ArrayList <DerivedTableListener> ();
	
	/**
	 * Test Method
	 */
	public abstract void printTable();
	
	public void addValue(T value) {
		if (null == value)
			return;
		// At level 30 or more the table is printed before and after the insert.
		if (this.debugLevel >= 30) {
			System.out.println();
			System.out.println("*****************************");
			System.out.println("DerivedTable.addValue(DerivedValue)");
			System.out.println("   value key: " + value.getKey());
			System.out.println("   name:      " + this.name);
			System.out.println("   value:  " + value.toString());
			printTable();
			System.out.println();
			System.out.println("- - - - - - - - - - - - - - -");
			System.out.println();

		}
		
		// The group name is set before putData, so the stored value carries this table's name.
		// dataServer must be set first, or putData throws.
		value.setGroupName(this.name);
		this.dataServer.putData(value);
		// Value-level events pass -1 as the element ID.
		fireAddedValue(value, -1);
		
		if (this.debugLevel >= 30) {
			System.out.println("   After adding to dataServer");
			printTable();
			System.out.println("   value Id: " + value.getKey());
			System.out.println("*****************************");
			System.out.println();
		}
	}
	
	public void removeValue(T value) {
		if (null == value)
			return;
		
		dataServer.deleteData(value);		
		fireRemovedValue(value, -1);
	}

	
	public T getData(int key) {
		// Widening to Long makes getData(5) and getData(5L) query with the same key object, Long
		// 5.
		return getData(Long.valueOf(key));
	}
	
	public T getData(long key) {
		return getData(Long.valueOf(key));
	}
	
	@SuppressWarnings("unchecked")
	public T getData(Object key) {
		this.keySelector.setKey(key);
		
		IDataElements dataElements = this.dataServer.getData(this.keySelector);
		
		// No match gives null, one match gives that value, and two or more throw.
		if ((null == dataElements) || (0 == dataElements.size()))
			return null;

		else if (dataElements.size() == 1) {
			Object[] objArray = dataElements.toArray();
			// The cast assumes the data server holds only values of type T.
			T dValue = (T) objArray[0];
			
			return dValue;
		} else {
			throw new IllegalStateException("multiple matches found for key " + key);
		}
	}
	
	public boolean addElement(Object key, IDataElement element) {
		
		if ((null == key) || (null == element))
			return false;
		
		// A missing value is never created here; the call simply returns false.
		T value = getData(key);
		
		if (null == value)
			return false;
		
		value.addElement(element);
		
		int elementID = value.getElementID(element);
		fireAddedElement(value, elementID);
		
		return true;
	}

	public boolean removeElement(Object key, IDataElement element) {
		
		if ((null == key) || (null == element))
			return false;

		T value = getData(key);
		
		if ((null == value) || ! value.containsElement(element))
			return false;

		// The ID is read while the element is still in the value, so the event can report it after
		// removal.
		int elementID = value.getElementID(element);
		
		value.removeElement(element);

		fireRemovedElement(value, elementID);
		
		// A value without elements is dropped from the table.
		if (0 == value.getElementCount()) {
			removeValue(value);
		}
		
		return true;
	}
	
	
	public void setName(String value) {
		this.name = value;
	}

	public String getName() {
		return this.name;
	}
	
	public void setDataServer(DataServer value) {
		this.dataServer = value;
	}


	public DataServer getDataServer() {
		return this.dataServer;
	}

	
	/**
	 * Counts what the data server holds, not the elements inside values, and gives 0 when no
	 * server is set.
	 */
	public int getElementCount() {
		if (null == this.dataServer)
			return 0;
		else
			return this.dataServer.size();
	}

	
	public void setStudy(Study value) {
		this.study = value;
	}

	public Study getStudy() {
		return this.study;
	}


	
	public void setDebugLevel(int value) {
		this.debugLevel = value;
	}

	public int getDebugLevel() {
		return this.debugLevel;
	}

	public void addDerivedTableListener(DerivedTableListener listener) {
		this.listeners.add(listener);
	}
	
	public void removeDerivedTableListener(DerivedTableListener listener) {
		this.listeners.remove(listener);
	}
	
	public void fireAddedValue(T value, int elementID) {
		// No event object is built when nobody is listening; otherwise listeners are called in the
		// order they were added.
		if (0 == this.listeners.size())
			return;
		
		DerivedTableEvent event = new DerivedTableEvent(this, value, elementID);
		for (DerivedTableListener listener: this.listeners) {
			listener.addedValue(event);
		}
	}
	

	public void fireRemovedValue(T value, int elementID) {
		if (0 == this.listeners.size())
			return;
		
		DerivedTableEvent event = new DerivedTableEvent(this, value, elementID);
		for (DerivedTableListener listener: this.listeners) {
			listener.removedValue(event);
		}
	}	
	
	public void fireAddedElement(T value, int elementID) {
		if (0 == this.listeners.size())
			return;
		
		DerivedTableEvent event = new DerivedTableEvent(this, value, elementID);
		for (DerivedTableListener listener: this.listeners) {
			listener.addedElement(event);
		}
	}
	

	public void fireRemovedElement(T value, int elementID) {
		if (0 == this.listeners.size())
			return;
		
		DerivedTableEvent event = new DerivedTableEvent(this, value, elementID);
		for (DerivedTableListener listener: this.listeners) {
			listener.removedElement(event);
		}
	}
}
