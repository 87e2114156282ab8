package gov.nih.dgarrett.jecand.structure;

import gov.nih.dgarrett.jecand.io.ReaderSource;

import java.util.Iterator;

/**
 *  Operations for looping through Coordinates objects.
 */

public interface CoordinatesMap {


	/**
	 * CoordinateDistanceFilter looks Coordinates up with get by Atom id. A null return means the
	 * atom has no Coordinates in this structure, and that structure is skipped for the pair.
	 */
	public boolean canRead();


	/**
	 * Sets the ReaderSource to read.
	 * @param value ReaderSource to read for project information.
	 */
	public void setReaderSource(ReaderSource value);


	/**
	 * Gets the ReaderSource to read.
	 * @return The ReaderSource to read for project information.
	 */
	public ReaderSource getReaderSource();


	/**
	 *  Adds a Coordinates to this collection.
	 *
	 * @param  value  Coordinates to add.
	 */
	public void put(Coordinates value);


	/**
	 *  Returns the number of elements in this collection.  If this collection
	 *  contains more than Integer.MAX_VALUE elements, returns
	 *  Integer.MAX_VALUE.
	 * 
	 * @return  the number of elements in this collection.
	 */
	public int size();


	/**
	 *  True if id in the objectID attribute of a Coordinates is found in
	 *  this collection.
	 */
	public boolean contains(long id);


	/**
	 *  True if Coordinates is found in this collection.
	 */
	public boolean contains(Coordinates value);


	/**
	 *  Returns the Coordinates in the collection specified by the given key.
	 *
	 * @param key
	 *            The given key.
	 * @return The Coordinates or null if id is not found.
	  */
	public Coordinates get(long key);


	/**
	 *  Removes all the Coordinates from this collection.
	 */
	public void clear();


	/**
	 *  Removes the Coordinates from this collection.
	 *
	 * @param value
	 *            The Coordinates to remove. Does nothing if not in collection.
	 */
	public void remove(Coordinates value);


	/**
	 *  Removes an Coordinates identified by an objectID value.
	 *
	 * @param id objectID of a Coordinates to remove.
	 */
	public void remove(long id);


	/**
	 *  Returns an iterator over the Coordinates in this collection.
	  *
	 * @return  an iterator over the Coordinates in this collection.
	 */
	public Iterator iterator();

}
