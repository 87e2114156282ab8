/*
 * Keeps a column in descending order by double value: RctSort walks the column's linked cells and
 * calls these tests to find where a new key goes, and the constructor binds this sorter to one
 * column header.
 */
package gov.nih.dgarrett.jecand.rctable;

public class RctDoubleDown extends RctSort
{
	public RctDoubleDown(RctColHdr colHdr)
	{
		this.colHdr = colHdr;
	}

	/**
	 * True at the first cell smaller than the key, so the key is linked just before it; e.g. cells
	 * 9,5,2 with key 4 stop at 2, giving 9,5,4,2.
	 */
	protected boolean isInsertPoint(Object keyObject, RctCell thisCell)
	{
		double cellValue = ((Number) thisCell.getValue()).doubleValue();
		double keyValue = ((Number) keyObject).doubleValue();
		return (cellValue < keyValue);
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

	protected boolean isPastLast(Object keyObject, RctCell lastCell)
	{
		double lastValue = ((Number) lastCell.getValue()).doubleValue();
		double keyValue = ((Number) keyObject).doubleValue();
		return ((lastValue >= keyValue) || isEquals(keyObject, lastCell));
	}
}
