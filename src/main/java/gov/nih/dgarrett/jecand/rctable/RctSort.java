package gov.nih.dgarrett.jecand.rctable;

/**
 * Subclasses set the order through isInsertPoint and isPastLast; the column list is kept in that
 * order.
 */
public abstract class RctSort
{
	protected RctColHdr colHdr = null;
	/**
	 * curCell is a scan cursor shared with isWithinRange, so one sorter cannot serve two scans at
	 * once.
	 */
	protected RctCell curCell = null;

	/**
	 * The argument is ignored; -1 means no column header is set.
	 */
	public final int getColID(Object value)
	{
		if ((this == null) || (colHdr == null)) return -1;
		return colHdr.getColID();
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
	 * Returns the cell after which a cell with keyValue should be inserted, or null when the column is empty or the
	 * key belongs before the first cell.
	 *
	 * @param keyValue
	 * @return the cell preceding the insert position, or null
	 */
	public RctCell getPrevCellForInsert(Object keyValue)
	{
		if ((this == null) || (colHdr == null) || (colHdr.getFirstRow() == null) ||
			(isInsertPoint(keyValue, colHdr.getFirstRow())))
			return null;
		// Keys that belong at the end are answered here without walking the list.
		if ((isPastLast(keyValue, colHdr.getLastRow())))
		{
			return colHdr.getLastRow();
		}
		curCell = colHdr.getFirstRow();
		// The walk stops at the first cell the key belongs before. For ascending 1,3,5 and key 3,
		// it stops at 5 and returns the cell holding 3.
		while ((curCell != null) && (!isInsertPoint(keyValue)))
		{
			curCell = curCell.getNextRow();
		}
		if (curCell == null) return colHdr.getLastRow();
		return curCell.getPrevRow();
	}

	protected final boolean isInsertPoint(Object keyValue)
	{
		return isInsertPoint(keyValue, curCell);
	}

	protected abstract boolean isInsertPoint(Object keyObject, RctCell thisCell);

	protected abstract boolean isPastLast(Object keyObject, RctCell lastCell);

	protected abstract boolean isEquals(Object keyObject, RctCell thisCell);
}
