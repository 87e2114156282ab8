package gov.nih.dgarrett.jecand.data;

import java.util.Iterator;

/**
 * An Interface to indicate an Element for a IDataTap
 * This allows generic data elements to move around.
 * this will generally be a small number of objects at a time
 *
 * @see IDataTap
 */
public interface IDataElements {

    /**
     *  Some data taps can resolve data queries better than others.
     *
     *  @return the selector that was used to get this set of data
     */
    public IDataSelector getDataSelector();

    /**
     * @return the number of IDataElement instances represented by this object.
     */
    public int size();

    /**
     * @return An array of the Objects stored in this object.
     */
    public Object[] toArray();

    /**
     * @return An Iterator over the elements of this object.
     */
    public Iterator iterator();
}
