package gov.nih.dgarrett.jecand.utility;

import java.util.Iterator;

/**
 * This class is used with AbstractIterator to provide indices into arrays, 
 * linked lists, or trees in the concrete iterator classes.</p>
 * 
 * @see AbstractIterator
 */

public abstract class AbstractIndex
{
  /**
   * Null means the index is not bound to an iterator; next() and remove() then throw
   * IllegalStateException.
   */
  public Iterator iterator = null;
  
  public AbstractIndex()
  {
		iterator = null;
  }
  
  /** ----------------------------------------------------------------------
   * This constructor creates an Index initialised with an iterator.
   */
  
  public AbstractIndex(Iterator iter)
  {
		iterator = iter;
  }

  /** ----------------------------------------------------------------------
   * This method synchronises the iterator on the current index.
   */
  
  public Object next()
  {
    if (iterator == null)
	  throw new IllegalStateException();
	else
	  return iterator.next();
  }

  /** ----------------------------------------------------------------------
   * This method removes the item at the current index.
   */
  
  public void remove()
  {
    if (iterator == null)
	  throw new IllegalStateException();
	else
	{
      iterator.remove();
	  // This runs only after the underlying remove returns, so a remove that throws leaves the
	  // sizes unchanged.
	  decrementSize();
	}
  }
  
  /** ----------------------------------------------------------------------
   * A hook method which must be overridden in order to reset the size
   * variables of the Iterator. Size variables include the Index's size and
   * any higher-level index ranges.
   */
  
  abstract protected void decrementSize();
}
