package gov.nih.dgarrett.jecand.rctable;

/**
 * Data cell that links into its row and into its column's doubly linked list
 */
public class RctCell
{
	private Object value = null;
	private RctColHdr colHdr = null;
	/**
	 * prevRow and nextRow are neighbours in the column's linked list; the owning row is curRow.
	 */
	private RctCell prevRow = null;
	private RctCell nextRow = null;
	private RctRowHdr curRow = null;

	/**
	 * Create an instance with null value and other fields
	 */
	public RctCell()
	{ /* do nothing */ }

	/**
	 * Create an instance with valued assigned
	 *
	 * @value is the object to point to
	 */
	public RctCell(Object value)
	{
		this.value = value;
	}

	public String toString()
	{
		// The cell's value must be set before this is called; a null value throws
		// NullPointerException.
		return value.toString();
	}

	/**
	 * Set a value field
	 *
	 * @param value
	 */
	public void setValue(Object value)
	{
		if (this == null) return;
		this.value = value;
	}

	/**
	 * Get a value field
	 *
	 * @returns value
	 */
	public Object getValue()
	{
		if (this == null) return null;
		return value;
	}

	/**
	 * Set a colHdr field
	 *
	 * @param value
	 */
	public void setColHdr(RctColHdr value)
	{
		if (this == null) return;
		colHdr = value;
	}

	/**
	 * Get a colHdr field
	 *
	 * @returns colHdr
	 */
	public RctColHdr getColHdr()
	{
		if (this == null) return null;
		return colHdr;
	}

	/**
	 * Set a prevRow field
	 *
	 * @param value
	 */
	public void setPrevRow(RctCell value)
	{
		if (this == null) return;
		prevRow = value;
	}

	/**
	 * Get a prevRow field
	 *
	 * @returns prevRow
	 */
	public RctCell getPrevRow()
	{
		if (this == null) return null;
		return prevRow;
	}

	/**
	 * Set a nextRow field
	 *
	 * @param value
	 */
	public void setNextRow(RctCell value)
	{
		if (this == null) return;
		nextRow = value;
	}

	/**
	 * Get a nextRow field
	 *
	 * @returns nextRow
	 */
	public RctCell getNextRow()
	{
		if (this == null) return null;
		return nextRow;
	}

	/**
	 * Set a curRow field
	 *
	 * @param value
	 */
	public void setCurRow(RctRowHdr value)
	{
		if (this == null) return;
		curRow = value;
	}

	/**
	 * Get a curRow field
	 *
	 * @returns curRow
	 */
	public RctRowHdr getCurRow()
	{
		if (this == null) return null;
		return curRow;
	}
}
