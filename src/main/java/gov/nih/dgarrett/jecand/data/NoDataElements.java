package gov.nih.dgarrett.jecand.data;

import gov.nih.dgarrett.jecand.utility.EmptyIterator;

import java.util.Iterator;

/**
 * An empty set of data elements: returned by a source/sink that has
 * no data to give, so callers can iterate it without a null check.
 *
 * @see IDataElements
 */
public class NoDataElements implements IDataElements {

    /**
     * @return null, no selector was used to get this empty set.
     */
    public IDataSelector getDataSelector() {
        return null;
    }

    /**
     * @return 0, this set never holds an element.
     */
    public int size() {
        return 0;
    }

    /**
     * @return a new empty array.
     */
    public Object[] toArray() {
        return new Object[0];
    }

    /**
     * @return an Iterator with no elements.
     */
    public Iterator iterator() {
        return new EmptyIterator<Object>();
    }
}
