package gov.nih.dgarrett.jecand.structure;

import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>
 * A collection of Coordinates that returns the average of the provided
 * Coordinates.
 * <p>
 */

public class AverageCoordinates {


	/**
	 * Integer.MIN_VALUE marks an unset id, the same as in Coordinates.
	 */
	protected long id = Integer.MIN_VALUE;
	protected HashMap coordinates = new HashMap();


	public AverageCoordinates() {
	}


	public AverageCoordinates(long objectID) {
		setId(objectID);
	}


	/**
	 * Entries are keyed by each Coordinates id. A second put with the same id replaces the first,
	 * so each id counts once in the averages.
	 */
	public void put(Coordinates value) {
		if (null == value) {
			return;
		}
		// Coordinates with no id are rejected, since they would all share one key.
		if (Integer.MIN_VALUE == value.getId()) {
			throw new CoordinatesNotSetException("id not set");
		}
		Long key = (Long) value.getKey();
		coordinates.put(key, value);
	}


	public int size() {
		return coordinates.size();
	}


	/**
	 * The unset id is never reported as present.
	 */
	public boolean contains(long id) {
		if (Integer.MIN_VALUE == id) {
			return false;
		}
		return coordinates.containsKey(new Long(id));
	}


	public boolean contains(Coordinates value) {
		if (null == value) {
			return false;
		}
		return coordinates.containsKey((Long) value.getKey());
	}


	public Coordinates get(long key) {
		return (Coordinates) coordinates.get(new Long(key));
	}


	public void clear() {
		coordinates.clear();
	}


	public void remove(Coordinates value) {
		if (null == value) {
			return;
		}
		if (contains(value)) {
			coordinates.remove(value.getKey());
		}
	}


	public void remove(long id) {
		Coordinates valueRemoved = (Coordinates) coordinates.remove(Long.valueOf(id));
        // This will just let this go and not fail if the id is not found.
	}


	 /**
     *  Returns an iterator to loop through the Coordinates in the
     *  AverageCoordinates. Details are defined in ValuesIterator.
     *
     *@return    The iterator for the Coordinates.
     */
    public Iterator iterator() {
    	return new ValuesIterator();
	}

   /**
    *  Class to loop through the Coordinates in the AverageCoordinates.
	 *  The remove() method removes the Coordinates last returned by next()
	 *  from the AverageCoordinates, and throws IllegalStateException if
	 *  next() was not called before it. <p>
    *
    */
	private class ValuesIterator implements Iterator {

		private Iterator iter = null;
		private Object lastObj = null;

		public ValuesIterator() {
			iter = coordinates.values().iterator();
		}

		public boolean hasNext() {
			if (null == iter) {
				return false;
			}
			return iter.hasNext();
		}

		/**
		 * Once the entries run out, the underlying HashMap iterator throws NoSuchElementException.
		 */
		public Object next(){
			if (null == iter) {
				return null;
        	}
        lastObj = iter.next();
        	return lastObj;
			}

        public void remove(){
         if (null == iter){
				throw new IllegalStateException("coordinates.entrySet() not initialized");
        	}
			if (null == lastObj) {
				throw new IllegalStateException("Must call next() before each remove()");
			}
        	iter.remove();
        	lastObj = null;
        }
	}

	/**
	 * Changing the id does not re-key stored entries; the id only labels the result of getAverage.
	 */
	public void setId(long value) {
		id = value;
	}


	public long getId() {
		return id;
	}


	/**
	 * Arithmetic mean over the stored entries: x values 1, 2 and 6 give 3. An empty collection
	 * throws instead of returning NaN.
	 */
	public double getX() {
		if (0 == size()) {
			throw new CoordinatesNotSetException("x not set");
		}

		double value = 0;
		Coordinates coord = null;
		Iterator iter = iterator();
		while (iter.hasNext()){
			coord = (Coordinates) iter.next();
			value += coord.getX();
		}
		return value / size();
	}


	public double getY() {
		if (0 == size()) {
			throw new CoordinatesNotSetException("y not set");
		}

		double value = 0;
		Coordinates coord = null;
		Iterator iter = iterator();
		while (iter.hasNext()){
			coord = (Coordinates) iter.next();
			value += coord.getY();
		}
		return value / size();
	}


	public double getZ() {
		if (0 == size()) {
			throw new CoordinatesNotSetException("z not set");
		}

		double value = 0;
		Coordinates coord = null;
		Iterator iter = iterator();
		while (iter.hasNext()){
			coord = (Coordinates) iter.next();
			value += coord.getZ();
		}
		return value / size();
	}


	/**
	 * Averages each axis in a single pass. (0,0,0) and (2,4,6) give (1,2,3). The result carries
	 * this collection's id, not the id of any member.
	 */
	public Coordinates getAverage() {
		if (0 == size()) {
			throw new CoordinatesNotSetException("size() == 0");
		}

		double x = 0;
		double y = 0;
		double z = 0;
		Coordinates coord = null;
		Iterator iter = iterator();
		while (iter.hasNext()){
			coord = (Coordinates) iter.next();
			x += coord.getX();
			y += coord.getY();
			z += coord.getZ();
		}

		Coordinates result = new Coordinates(id);
		result.setX(x / size());
		result.setY(y / size());
		result.setZ(z / size());
		return result;
	}

}
