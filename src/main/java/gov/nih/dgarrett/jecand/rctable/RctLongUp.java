/*
 * Keeps a column in ascending order by long value, giving RctSort the comparisons it uses to find
 * the cell after which a new key is linked.
 */
package gov.nih.dgarrett.jecand.rctable;

public class RctLongUp extends RctSort
{
	public RctLongUp(RctColHdr colHdr)
	{
		this.colHdr = colHdr;
	}

	protected boolean isInsertPoint(Object keyObject, RctCell thisCell)
	{
		long cellValue = ((Number) thisCell.getValue()).longValue();
		long keyValue = ((Number) keyObject).longValue();
		return (cellValue > keyValue);
	}

	protected boolean isWithinRange(Object minKeyObject, Object maxKeyObject)
	{
		long cellValue = ((Number) curCell.getValue()).longValue();
		long minKeyValue = ((Number) minKeyObject).longValue();
		long maxKeyValue = ((Number) maxKeyObject).longValue();
		return ((cellValue >= minKeyValue) && (cellValue <= maxKeyValue));
	}

	/**
	 * Number.equals also requires the key and cell value to be the same boxed type, so a Long key
	 * never equals an Integer cell.
	 */
	protected boolean isEquals(Object keyObject, RctCell thisCell)
	{
		return ((Number) keyObject).equals(thisCell.getValue());
	}

	/**
	 * A key at or above the last value is appended after the tail directly.
	 */
	protected boolean isPastLast(Object keyObject, RctCell lastCell)
	{
		double lastValue = ((Number) lastCell.getValue()).longValue();
		double keyValue = ((Number) keyObject).longValue();
		return ((lastValue <= keyValue) || isEquals(keyObject, lastCell));
	}
}
