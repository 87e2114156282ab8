package gov.nih.dgarrett.jecand.utility;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Base Iterator that walks a collection using an AbstractIndex as cursor.</p>
 * 
 * Each collection will need to override this method in order to search 
 * through the collection (i.e. list, tree, etc.) in a specific order.
 * 
 */

public abstract class AbstractIterator implements Iterator
{
  // This index variable will act as a cursor.
  protected AbstractIndex currentIndex = null; // Holds current Index

  public AbstractIterator()
  {
    // A null cursor means iteration has not started, so findNext must accept null and return the
    // first position.
    currentIndex = null;
  }
  
  /** ----------------------------------------------------------------------
   * This method searches through the Collection and returns the Index of the 
   * next object.
   */
  
  abstract public AbstractIndex findNext(AbstractIndex cursor) ;
  
  /** ----------------------------------------------------------------------
   * This method replaces the current Index with the supplied Index.
   */
  
  abstract public void setIndex(AbstractIndex newIndex);

  /** ----------------------------------------------------------------------
   * This method returns the Object stored at the current cursor location.
   */

  abstract public Object getNext();

  /** ----------------------------------------------------------------------
   * Will check whether another object exists and return true or false.
   */
  
  public boolean hasNext()
  {
    // hasNext and next both call findNext with the same cursor, so findNext must not move it. Only
    // setIndex in next advances.
    return findNext(currentIndex) != null;
  }
  
  /** ----------------------------------------------------------------------
   * Iterates to the next position of the collection: will return the data
   * stored at that position and move the cursor.
   */
  
  public Object next()
  {
	AbstractIndex newIndex;

	newIndex = findNext( currentIndex );

	if (newIndex == null)
	{
	  throw new NoSuchElementException();
	}
	else if (newIndex != currentIndex)
	{
	  // This is skipped when findNext returns the same object, which lets an implementation
	  // advance that index in place.
	  setIndex( newIndex );
	}
	return( getNext() );
  }

  /** ----------------------------------------------------------------------
   * Removes the element at the current position.
   */
  
  public void remove()
  {
	// Calling remove before the first next throws, as Iterator requires. Otherwise the index
	// removes its element and decrements its sizes.
	if (currentIndex == null)
	{
      throw new IllegalStateException();
	}
	currentIndex.remove();
  }
}
