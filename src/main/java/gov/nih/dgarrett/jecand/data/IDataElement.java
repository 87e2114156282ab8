package gov.nih.dgarrett.jecand.data;

/**
 * An Interface to indicate an Element for a IDataTap
 * This allows generic data elements to move around.
 *
 * @see IDataTap
 */
public interface IDataElement {
}
