package gov.nih.dgarrett.jecand.data;

/**
 * An Interface to indicate Parameters for a IDataTap
 *
 * @see IDataTap
 */
public interface IDataParam {

    /** @return true if other is a IDataParam and provides all the same parameters */
    public boolean equals(Object other);
}
