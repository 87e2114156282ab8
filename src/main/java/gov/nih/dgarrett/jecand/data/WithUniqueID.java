package gov.nih.dgarrett.jecand.data;

/**
 * An Interface to indicate an object with a unique ID
 */
public interface WithUniqueID {

    /**
     * This is Integer.MIN_VALUE widened to long, and an id equal to it reads as unset.
     */
    public static final long UNASSIGNED = Integer.MIN_VALUE;

    public long getId();
    public void setId(long id);

    /** @return a long ID that is not used by any other object from this class */
    public long getUniqueID();

    /**
     * @return true if the UniqueID has been used with an object yet.
     */
    public boolean idIsSet();
}
