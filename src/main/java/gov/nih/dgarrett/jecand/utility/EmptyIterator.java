package gov.nih.dgarrett.jecand.utility;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over nothing: returned where a collection or data source holds no elements.
 */

public class EmptyIterator<T> implements Iterator<T>
{
  public boolean hasNext()
  {
	return false;
  }

  public T next()
  {
	throw new NoSuchElementException();
  }
}
