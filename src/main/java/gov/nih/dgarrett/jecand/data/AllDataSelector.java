package gov.nih.dgarrett.jecand.data;

/**
 * Selects all data: every tap is compatible and every object passes,
 * so a read with this selector returns the whole source.
 *
 * @see IDataSelector
 */
public class AllDataSelector implements IDataSelector, Cloneable {

    /** @return true, any tap can be read whole. */
    public boolean compatibleDataTap(IDataTap dataTap) {
        return true;
    }

    /** @return true, every object is selected. */
    public boolean checkData(Object test) {
        return true;
    }

    /**
     * All data is a subset of other only when other selects all data
     * too.
     */
    public boolean isSubset(Object other) {
        return other instanceof AllDataSelector;
    }

    /** @return a copy of this selector. */
    public Object clone() {
        try {
            return super.clone();
        }
        catch(CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
