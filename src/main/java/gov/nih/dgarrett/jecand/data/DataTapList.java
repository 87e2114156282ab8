/*
 * Keeps IDataTap elements in a backing List and exposes them through both the List interface and
 * the IDataTap put, get and delete calls. When a comparator is set, the adding methods route
 * through addSorted, which keeps the list in comparator order and refuses elements that compare
 * equal to one already present; without one, elements are appended or placed at the given index.
 * Adding methods check values against elementClass, except addAll without a comparator. Mutators
 * set the shared modified flag and attach the inherited changeListener to BoundDataElement values.
 * listSelector describes which data this list caches, and getData and isDataAvailable compare
 * requests against it.
 */
package gov.nih.dgarrett.jecand.data;

import gov.nih.dgarrett.jecand.utility.EmptyIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class DataTapList extends DataTap implements List, IDataTap {

	/**
	 * Backing list; stays null unless the constructor is given an initial list, and the delegating
	 * methods below then return 0 or null, or throw NullPointerException.
	 */
	protected List       list=null;
	/**
	 * Selector describing the data this list caches; null means it is not restricted, so any
	 * request counts as available.
	 */
	protected IDataSelector   listSelector=null;
	/**
	 * Type every added element must be an instance of; Object.class accepts any non-null value.
	 */
	protected Class      elementClass=Object.class;
	/**
	 * When non-null, the list is kept in this order and new elements that compare equal to an
	 * existing one are refused.
	 */
	protected Comparator comparator=null;
	
	public DataTapList() {
		this((List)null);
	}
	
	public DataTapList(List initList) {
		super();
		// Lists act as a cache by default and start in MEMORY_CACHE.
		useAsCache=true;
		// setCategory also sets name and relativeAccess from the category tables.
		setCategory(MEMORY_CACHE);
		if(null != initList) {
			// Comparator is still null and elementClass is Object here, so addAll copies initList
			// as-is, in its original order.
			if(null == list) list=new ArrayList();
			addAll(initList);
		}
	}
	
	public void setElementClass(Class value) {
		// Null resets to Object.class so the isInstance checks keep accepting everything rather
		// than throwing.
		if(null == value) elementClass=Object.class;
		else elementClass = value;
	}
	
	public Class getElementClass() {
		return(elementClass);
	}
	
	public void setComparator(Comparator value) {
		comparator = value;
		// Sorting at once sets up the order addSorted relies on; existing elements that compare
		// equal are all kept, since only new insertions are checked for duplicates.
		if(null != value && null != list && list.size() > 0)
			   Collections.sort(list, value);
	}
	
	public Comparator getComparator() {
		return(comparator);
	}
	
	public IDataSelector getListSelector() {
		// A clone is returned so callers cannot change the selector this list is matched against.
		if(null == listSelector) return(null);
		else return((IDataSelector) listSelector.clone());
	}
	
	public IDataSelector getDataSelector() {
		return getListSelector();
	}
	
	/**
	 * addSorted
	 * 
	 * Note: Instance version so comparator need not be passed in
	 * 
	 * @param value
	 * @return
	 */
	protected boolean addSorted(Object value) {
		// Places value in three steps: append if it is greater than the last element, prepend if
		// it is less than the first, otherwise scan from the start for the first larger element
		// and insert before it. Example with [2,5,9] and 7: 7 is not above 9 nor below 2, the scan
		// passes 2 and 5 and stops on 9, and the insert gives [2,5,7,9]. Any element comparing
		// equal makes it return false. Needs comparator and list to be non-null.
		int size=list.size();
		int compResults=0;
		Object testObject=null;
		// The listener is attached before the insert decision, so a value later refused as equal
		// still gets it.
		if(value instanceof BoundDataElement) {
			updateChangeListener((IDataElement)value);
		}
		if(size == 0) {
			modified=true;
			return(list.add(value));
		}
		testObject=list.get(size-1);
		compResults=comparator.compare(value, testObject);
		if(compResults > 0) {
			list.add(size, value);
			modified=true;
			return(true);
		}		
		testObject=list.get(0);
		compResults=comparator.compare(value, testObject);   
		if(compResults < 0) {
			list.add(0, value);
			modified=true;
			return(true);
		}
			
        boolean isFound=false;
		ListIterator iter=list.listIterator(0);
		while(iter.hasNext() && !isFound) {
			testObject=iter.next();
			compResults=comparator.compare(value, testObject);
			if(compResults ==0) {
				return(false);   // equal object matched
			}
			isFound=(compResults < 0);
		}
		// previous() moves the cursor back in front of the larger element just returned, so
		// iter.add puts value immediately before it.
		if(isFound && iter.hasPrevious()) {
			iter.previous();
			iter.add(value);
			modified=true;
			return(true);
		}
		if(debugLevel >= 5) {
		  System.out.println("DataTapList.addSorted:  Program Error Failed to add");
		}
		return false;  // program error
	}
	
	/**
	 * removeAll
	 * 
	 * @param iter
	 * @return
	 */
	protected boolean removeAll(Iterator iter) {
		boolean wasChanged=false;
		Object value=null;
		while(iter.hasNext()) {
			value=iter.next();
			// remove(Object) returns false on an empty list, so the remaining values are still
			// processed.
			if(remove(value)) wasChanged=true;
		}
		// modified is only raised here, never cleared, so an earlier change stays recorded even if
		// nothing was removed.
		modified = modified || wasChanged;
		return(wasChanged);
	}
	
	/**
	 * addAllSorted
	 * 
	 * @param iter
	 * @return
	 */
	protected boolean addAllSorted(Iterator iter) {
		boolean wasChanged=false;
		Object value=null;
		while(iter.hasNext()) {
			value=iter.next();
			// Each element is checked just before its own insert, so an incompatible element
			// throws after the earlier ones are already in the list.
			if(!elementClass.isInstance(value)) {
	    		throw new IncompatibleClassException(value.getClass().getName()+
	    				" is not an "+elementClass.getName());
		    }
			// With a comparator each element is placed by addSorted and a refused duplicate does
			// not stop the loop; otherwise add appends it.
			if(null != comparator ? addSorted(value) : add(value)) wasChanged=true;
		}
		modified = modified || wasChanged;
		return(wasChanged);
	}

	/**
	 * getData
	 * 
	 * @param newSelector -- data selector
	 * @param newDataTapList  -- provide instance of DataTapList
	 * @return newDataTapList filled with the matching data
	 */
	public IDataElements getData(IDataSelector newSelector, DataTapList newDataTapList) {
	    // An empty list or a null selector returns this list itself rather than a filtered copy.
	    if(!list.isEmpty() && null != newSelector) {  // else return the master list
	    	if(null != listSelector) {
	    		if(!newSelector.isSubset(listSelector)) {
	    			return(null);  // return null if this DataTapList doesn't cache the data requested
	    		}
	    	}
	    	
		    Object data=null;
		
		    Iterator iter=list.iterator();
		    while(iter.hasNext()) {
			    data=iter.next();
			    // Matches go through newDataTapList.add, so its own element class and comparator
			    // apply; it is not cleared first, so matches are appended to whatever it already
			    // holds.
			    if(newSelector.checkData(data)) {
				    newDataTapList.add(data);
			    }
		    }
		    return((IDataElements)newDataTapList);
	    }
	    return((IDataElements)this);
	}
	
	/**
	 * getData
	 * 
	 * @return IDataElements List
	 */
	public IDataElements getData() {  // get all data
		return((IDataElements)this);
	}
	
	public boolean putData(IDataElement dataValue) {
		return(add(dataValue));
	}
	
	public boolean putData(IDataElements dataValues) {
		// Goes through addAllSorted so each element is type-checked and, with a comparator, placed
		// in order.
		return(addAllSorted(dataValues.iterator()));
	}
	
	public boolean deleteData(IDataElement dataValue) {
		return(remove(dataValue));
	}
	
	public boolean deleteData(IDataElements dataValues) {
		return(removeAll(dataValues.iterator()));
	}

	/**
	 * putData:  specific set to DataTapList
	 */
	public boolean putData(IDataTap sourceTap) {
		// Only another DataTapList is accepted and any other tap returns false; unlike the
		// inherited version, no isDataAvailable check or synchronization on the source takes
		// place.
		if(sourceTap instanceof DataTapList) {
			return(addAllSorted(((DataTapList) sourceTap).iterator()));
		}
		return(false);
	}
	
	/**
	 * isDataAvailable:  specific to DataTapList with IDataSelector
	 */
	public boolean isDataAvailable(IDataSelector newSelector) {
		// A null request is met only by a list with no selector of its own; a list with no
		// selector holds everything, so any request is available; otherwise the request must be a
		// subset of listSelector.
		if(null == newSelector) {            
			return(null == listSelector);
		} 
		else if(null == listSelector) {
			return(true);
		} 
		else {
		  return(newSelector.isSubset(listSelector));
		}		
	}
	
	/**
	 * isDataAvailable:  specific to DataTapList
	 */
	public boolean isDataAvailable() {
		return(true);
	}
	
	/////////////////////////////
	// Delegation of list methods
	/////////////////////////////

	public int size() {
		if(null == list) return(0);
		return list.size();
	}

	public boolean isEmpty() {
		if(null == list) return(true);
		return list.isEmpty();
	}

	public boolean contains(Object value) {
		// A null value throws here, whereas indexOf returns -1 for it.
		if(null == list || null == value) throw new NullPointerException("list or value can not be null");
		return list.contains(value);
	}

	public Object[] toArray(Object[] arr) {
		if(null == list || null == arr) return null;
		return list.toArray(arr);
	}
	public Object[] toArray() {
		if(null == list) return null;
		return list.toArray();
	}
	
	/**
	 * add:  This method adds one object if the following critera are met:
	 *     1.  list has been created
	 *     2.  value is not null
	 *     3.  the object is compatible with the specifed element class
	 *     4.  comparator is null or the new object is not a dup.
	 *     
	 * @param  value that is Object
	 */
	public boolean add(Object value) {
		if(null == list || null == value) throw new NullPointerException("list or value can not be null");
	    if(!elementClass.isInstance(value)) {
	    	throw new IncompatibleClassException(value.getClass().getName()+
	    			" is not an "+elementClass.getName());
	    }
	    if(debugLevel >= 20) {
		 System.out.println("DataTapList.add: before comparator test");
	    }
	    // With a comparator the value may be refused as a duplicate and false returned; addSorted
	    // has already attached the listener.
	    if(null != comparator) {
	    	if(addSorted(value)) {
	    	   modified=true;       // method addSorted has done the actual add operation
		       return(true);
	    	} else return(false);
	    	
	    }
	    if(debugLevel >= 20) {
			System.out.println("DataTapList.add: comparator == null");
		}
		if(list.add(value)) {
			if(value instanceof BoundDataElement) {
				updateChangeListener((BoundDataElement)value);
			}
		    modified=true;
		    return(true);
		}		
		return(false);
	}

	public boolean remove(Object value) {
	    if(null == list || null == value) 
	    	    throw new NullPointerException("list or value can not be null");
	    if(list.isEmpty()) return(false);
	    if(list.remove(value)) {
		    modified=true;
		    return(true); 
	    }
	    return(false);
	}
	
	/**
	 * containsAll
	 * 
	 * @param  a collection of Objects
	 */
	public boolean containsAll(Collection coll) { // don't need elements class for this
		if(null == list || list.isEmpty()) {
			// With no elements, only a null or empty collection counts as contained.
			return(null == coll || coll.isEmpty());
		}
		return list.containsAll(coll);
	}
	
	/**
	 * addAll:  adds in sorted order when a comparator is set
	 * 
	 * @param  a collection of Objects
	 */
	public boolean addAll(Collection coll) {
		if(null == list || null == coll) throw new NullPointerException("list or value can not be null");
		// With a comparator, elements go through addAllSorted and are type-checked, ordered and
		// deduplicated; without one they are appended with no elementClass check, and the listener
		// is attached afterwards.
		if(null != comparator) return(addAllSorted(coll.iterator()));
		if(list.addAll(coll)) {
			if(null != changeListener) {
				Iterator iter=coll.iterator();
				Object value=null;
				while(iter.hasNext()) {
					value=iter.next();
					if(value instanceof BoundDataElement) {
						updateChangeListener((BoundDataElement)value);
					}
				}
			}
			modified=true;
			return(true);
		}
		return(false);
	}
	
	/**
	 * removeAll
	 * 
	 * @param  a collection of Objects
	 */
	public boolean removeAll(Collection coll) {
	    if(null == list || null == coll) throw new NullPointerException("list or value can not be null");
	    if(list.removeAll(coll)) {
		    modified=true;
		    return(true);
	    }
	    return(false);
	}
	
	public boolean retainAll(Collection coll) {
	    if(null == list || null == coll) throw new NullPointerException("list or value can not be null");
	    if(list.retainAll(coll)) {
		    modified=true;
		    return(true);
	    }
	    return(false);
	}
	
	public void clear() {
		if(null != list) {
			// modified is set even when the list was already empty.
			modified=true;
		    list.clear();
		}
	}
	
	/**
	 * addAll:  position is ignored when a comparator is set
	 * 
	 * @param  a collection of Objects
	 */
	public boolean addAll(int loc, Collection coll) {
		if(null == list || null == coll) throw new NullPointerException("list or value can not be null");
		// With a comparator loc is ignored and each element is placed by addSorted.
		if(null != comparator) return(addAllSorted(coll.iterator()));
		if(list.addAll(loc, coll)) {
			if(null != changeListener) {
				Object value=null;
				Iterator iter=coll.iterator();
				while(iter.hasNext()) {
					value=iter.next();
					if(value instanceof BoundDataElement) {
						updateChangeListener((BoundDataElement)value);
					}
				}
			}
			modified=true;
			return(true);
		}
		return(false);
	}
	
	public Object get(int loc) {
		if(null == list) return(null);
		return list.get(loc);
	}
	
	public Object set(int loc, Object value) {
	    if(null == list || null == value) throw new NullPointerException("list or value can not be null");
	    if(!elementClass.isInstance(value)) {
	    	throw new IncompatibleClassException(value.getClass().getName()+
	    			" is not an "+elementClass.getName());
	    }		
	    Object objRemoved=null;
	    modified=true;
	    // The element at loc is removed and value inserted at its sorted position, which may
	    // differ from loc; if value is refused as equal to another element, the removed element
	    // goes back to loc. Either way the old element is returned and modified is already true.
	    if(null != comparator) {
	    	objRemoved=list.remove(loc);
	    	if(!addSorted(value)) list.add(loc, objRemoved);
	    } 
	    else {
	    	if(value instanceof BoundDataElement) {
				updateChangeListener((BoundDataElement)value);
			}
		    objRemoved=list.set(loc, value);
	    }
	    return(objRemoved);
	}
	
	/**
	 * add:  position is ignored when a comparator is set
	 * 
     * @param loc
	 * @param value
	 */
	public void add(int loc, Object value) {
	    if(null == list || null == value) throw new NullPointerException("list or value can not be null");
	    if(!elementClass.isInstance(value)) {
	    	throw new IncompatibleClassException(value.getClass().getName()+
	    			" is not an "+elementClass.getName());
	    }		
	    if(null != comparator) {
	    	// loc is ignored and the result of addSorted is dropped, so a value refused as a
	    	// duplicate leaves the list unchanged with no signal to the caller.
	    	addSorted(value);
	    } 
	    else {
	        list.add(loc, value);
	        if(value instanceof BoundDataElement) {
				updateChangeListener((BoundDataElement)value);
			}
		    modified=true;
	    }
	}
	
	public Object remove(int loc) {
	    if(null == list) throw new NullPointerException("list can not be null");
	    // modified is set before the removal, so it is true even when loc is out of range and the
	    // removal throws.
	    modified=true;
	    return list.remove(loc);
	}
	
	public int indexOf(Object value) {
	    if(null == list || null == value || list.isEmpty()) return(-1);
	    return list.indexOf(value);
	}
	
	public int lastIndexOf(Object value) {
		if(null == list || null == value || list.isEmpty()) return(-1);
		return list.lastIndexOf(value);
	}
	
    /**
     * Iterators and subList are live views of the backing list; changes through them skip the
     * elementClass check, the comparator order, the modified flag and the listener.
     */
    public ListIterator listIterator() {
    	if(null == list) return(null);
    	return list.listIterator();
    }
    
    public ListIterator listIterator(int loc) {
    	if(null == list) return(null);
    	return list.listIterator(loc);
    }
    
	public List subList(int fromIndex, int toIndex) {
		if(null == list) return(null);
		return list.subList(fromIndex, toIndex);
	}
	
	public Iterator iterator() {
		if(null == list) return(null);
		return list.iterator();
	}
	
	public Iterator iterator(IDataSelector dataSelector) {
		IDataElements dataElements=getData(dataSelector);
		// When getData returns null, an empty iterator is returned instead, so callers always get
		// something to loop over.
		if(null == dataElements) return(new EmptyIterator());
		return(dataElements.iterator());
	}
	
}  // end DataTapList class
