package gov.nih.dgarrett.jecand.utility;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Class extends LinkedList to allow only a specified number
 * of items in list. The oldest items are removed first.
 * The limit is imposed on new incoming values by shifting oldest
 * previous values out. If the new values exceed maxSize, only
 * the most recent values up to maxSize are kept.
 * 
 * This class can be used to implement a ring buffer, if operations
 * are limited to adding items to the end of the list.
 */
public class FifoStringList extends LinkedList<String> {

	/**
	 * Changing maxSize does not trim existing items; the limit applies at the next add. A list
	 * built from a collection likewise stays untrimmed until then.
	 */
	protected int maxSize = 100;

	public FifoStringList() {
	}

	public FifoStringList(int maxSize) {
		setMaxSize(maxSize);
	}

	/**
	 * Constructs a list containing the elements of the given
	 * collection, in the order they appear in the collection.
	 *
	 * @param c the collection whose elements are to be placed into this list.
	 * @throws NullPointerException if the specified collection is null.
	 */
	public FifoStringList(Collection<String> c) {
		super();
		for (String s : c) {
			super.addLast(s);
		}
	}

	/** return list as a single String */
	@Override
	public synchronized String toString() {
		// Items are joined with no separator; callers add their own.
		StringBuilder sBuff = new StringBuilder(size() * 40);
		Iterator<String> iter = iterator();
		while (iter.hasNext()) {
			sBuff.append(iter.next());
		}
		return sBuff.toString();
	}

	/**
	 * Convenience method to ensure all add methods
	 * restrict list size. Tests incrementing size, and removes items
	 * from head to make room for new items.
	 * Returns the number of items removed.
	 */
	protected synchronized int checkSize(int elementsToAdd) {
		int removed = 0;
		// adding more elements than maxSize is just clear.
		if (elementsToAdd >= maxSize) {
			removed = size();
			clear();
			return removed;
		}
		// number of elements to remove initially, if any
		int newSize = size() + elementsToAdd;
		// with removeFirst() - if we do this in the middle of a set 
		// of adds, the index is off
		if (newSize > maxSize) {
			for (int i = maxSize; i < newSize; ++i) {
				removeFirst();
				++removed;
			}
		}
		return removed;
	}

	/**
	    Appends the specified element to the end of this list.
	
	    <p>This method is equivalent to <tt>addLast</tt>.
	 */
	@Override
	public synchronized boolean add(String element) {
		checkSize(1);
		return super.add(element);
	}

	/**
	    Inserts the specified element at the specified position in this
	    list.  Shifts the element currently at that position (if any) and
	    any subsequent elements to the right (adds one to their indices).
	 */
	@Override
	public synchronized void add(int indx, String element) {
		// number of elements to remove initially, if any
		// if any elements removed before insert, position shifts
		int removed = checkSize(1);
		// Head removals shift positions left. On a full list, inserting at 10 removes one item and
		// inserts at 9, keeping the same neighbours.
		super.add(Math.max(0, indx - removed), element);
	}

	/**
	 Inserts the given element at the beginning of this list.
	 */
	@Override
	public synchronized void addFirst(String element) {
		// Eviction still takes from the head, so on a full list the new item replaces the old
		// first one.
		checkSize(1);
		super.addFirst(element);
	}

	/**
	 * Appends the given element to the end of this list.  (Identical in
	 * function to the <tt>add</tt> method; included only for consistency.)
	 */
	@Override
	public synchronized void addLast(String element) {
		checkSize(1);
		super.addLast(element);
	}

	/**
	    Inserts all of the elements in the specified collection at the
	    specified position, in the order that they are returned by the
	    specified collection's iterator. If the collection holds more than
	    maxSize elements, its leading elements are removed from it first.
	
	    @param collection the elements to be inserted into this list.
	    @return <tt>true</tt> if this list changed as a result of the call.
	    @throws NullPointerException if the specified collection is null.
	 */
	@Override
	public synchronized boolean addAll(int index, Collection<? extends String> collection) {
		// number of elements to remove initially, if any
		// if any elements removed before insert, position shifts
		int removed = checkSize(collection.size());
		// Leading items are removed from the caller's collection through its iterator, so the
		// argument is modified and must support removal.
		if (collection.size() > maxSize) {
			int indx = 0;
			int maxRemove = collection.size() - maxSize;
			Iterator<? extends String> iter = collection.iterator();
			while (indx < maxRemove && iter.hasNext()) {
				++indx;
				String value = iter.next();
				iter.remove();
			}
		}
		// If more items were evicted than lay before index, the insert goes at the front.
		if (removed > index) {
			return super.addAll(0, collection);
		}

		return super.addAll(index - removed, collection);
	}

	/**
	    Report maxSize
	 */
	public int getMaxSize() {
		return maxSize;
	}

	/**
	    Set maxSize
	 */
	public void setMaxSize(int value) {
		maxSize = value;
	}

}
