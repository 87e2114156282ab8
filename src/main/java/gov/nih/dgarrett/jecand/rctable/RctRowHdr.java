package gov.nih.dgarrett.jecand.rctable;

public class RctRowHdr
{
	/**
	 * Cells are indexed by column ID. Each cell is also linked into its column's list.
	 */
	private RctCell[] curCellRow = null; // a logically continuous array in a multiply linked list
	private RctRowHdr prevRow = null;
	private RctRowHdr nextRow = null;

	/**
	 * Create an instance with null values for curCellRow, prevRow, and nextRow
	 */
	public RctRowHdr()
	{
		curCellRow = null;
		prevRow = null;
		nextRow = null;
	}

	/**
	 * Create an instance given an RctCell array and null values for prevRow and nextRow
	 * @param curCellRow - the RctCell array to make up the row
	 */
	public RctRowHdr(RctCell[] curCellRow)
	{
		this.curCellRow = curCellRow;
		prevRow = null;
		nextRow = null;
	}

	public String toString()
	{
		StringBuffer sbuff = new StringBuffer("");
		for (int i = 0; i < curCellRow.length; i++)
		{
			sbuff.append(i + "{" + curCellRow[i] + "} ");
			// A line break comes after every tenth cell, only when more cells follow. 25 cells
			// break after 10 and 20; exactly 20 break only after 10.
			if ((((i + 1) % 10) == 0) && ((i + 1) < curCellRow.length))
				sbuff.append("\n" + GdbTable.rowStringPad);
		}
		sbuff.append("\n");
		return sbuff.toString();
	}


	/**
	 * Set an element of curCellRow field from a specified cell
	 *
	 * @param value
	 */
	public void setCurCellRow(RctCell value, int indx)
	{
		// An index outside the array is ignored without any error.
		if ((this == null) || (curCellRow == null) || (indx < 0) || (indx >= curCellRow.length))
			return;
		curCellRow[indx] = value;
	}

	/**
	 * Get a curCellRow field
	 *
	 * @returns curCellRow
	 */
	public RctCell getCurCellRow(int indx)
	{
		// An index outside the array gives null, so callers that use the cell directly need the
		// row to have that many cells.
		if ((this == null) || (curCellRow == null) || (indx < 0) || (indx >= curCellRow.length))
			return null;
		return curCellRow[indx];
	}

	/**
	 * Set a curCellRow field
	 *
	 * @param value
	 */
	public void setCurCellRow(RctCell[] value)
	{
		if (this == null) return;
		curCellRow = value;
	}

	/**
	 * Get a curCellRow field
	 *
	 * @returns curCellRow
	 */
	public RctCell[] getCurCellRow()
	{
		if (this == null) return null;
		return curCellRow;
	}

	/**
	 * Set a prevRow field
	 *
	 * @param value
	 */
	public void setPrevRow(RctRowHdr value)
	{
		if (this == null) return;
		prevRow = value;
	}

	/**
	 * Get a prevRow field
	 *
	 * @returns prevRow
	 */
	public RctRowHdr getPrevRow()
	{
		if (this == null) return null;
		return prevRow;
	}

	/**
	 * Set a nextRow field
	 * @param value
	 */
	public void setNextRow(RctRowHdr value)
	{
		if (this == null) return;
		nextRow = value;
	}

	/**
	 * Get a nextRow field
	 *
	 * @returns nextRow
	 */
	public RctRowHdr getNextRow()
	{
		if (this == null) return null;
		return nextRow;
	}
}
