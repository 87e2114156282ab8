package gov.nih.dgarrett.jecand.data;

/**
 * <pre>
 * An Interface to select generic data objects along with taps.
 * The data tap returns a Set of IDataElements
 *
 * This defines a method for settable selectors for generic data availability.
 * @see IDataTap
 * @see IDataElements
 * </pre>
 */
public interface IDataSelector {

    /**
     * @param dataTap the dataTap to validate.
     * @return true if the tap is accepted by the selector.
     */
    public boolean compatibleDataTap(IDataTap dataTap);

    /**
     * @return true if test matches the characteristic for this selector
     */
    public boolean checkData(Object test);

    /**
     *  @return true if the data selected by this selector is also selected
     *          by other, IE: this is a subset of other.
     */
    public boolean isSubset(Object other);

    /**
     * @return a copy of this selector.
     */
    public Object clone();
}
