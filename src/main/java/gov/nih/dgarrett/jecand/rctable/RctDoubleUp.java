/*
 * Keeps a column in ascending order by double value; RctSort calls these tests while walking the
 * column's linked cells to place a new key.
 */
package gov.nih.dgarrett.jecand.rctable;

public class RctDoubleUp extends RctSort
{
	public RctDoubleUp(RctColHdr colHdr)
	{
		this.colHdr = colHdr;
	}

	/**
	 * True at the first cell larger than the key; e.g. cells 2,5,9 with key 6 stop at 9, so the
	 * key goes after 5.
	 */
	protected boolean isInsertPoint(Object keyObject, RctCell thisCell)
	{
		double cellValue = ((Number) thisCell.getValue()).doubleValue();
		double keyValue = ((Number) keyObject).doubleValue();
		return (cellValue > keyValue);
	}

	protected boolean isWithinRange(Object minKeyObject, Object maxKeyObject)
	{
		double cellValue = ((Number) curCell.getValue()).doubleValue();
		double minKeyValue = ((Number) minKeyObject).doubleValue();
		double maxKeyValue = ((Number) maxKeyObject).doubleValue();
		return ((cellValue >= minKeyValue) && (cellValue <= maxKeyValue));
	}

	protected boolean isEquals(Object keyObject, RctCell thisCell)
	{
		return ((Number) keyObject).equals(thisCell.getValue());
	}

	/**
	 * A key at or above the last value goes after the tail without walking the list.
	 */
	protected boolean isPastLast(Object keyObject, RctCell lastCell)
	{
		double lastValue = ((Number) lastCell.getValue()).doubleValue();
		double keyValue = ((Number) keyObject).doubleValue();
		return ((lastValue <= keyValue) || isEquals(keyObject, lastCell));
	}
}
