package gov.nih.dgarrett.jecand.rctable;

/**
 * Column Header that keeps a doubly linked list of all the data cells in the same column.
 */
public class RctColHdr
{
	private Class dataClass = null;
	/**
	 * Set from the zero-based VARS position when loaded by GdbTable.
	 */
	private int colID;
	private String name;
	/**
	 * A null firstRow means no cells are linked into this column yet.
	 */
	private RctCell firstRow = null;
	private RctCell lastRow = null;
	/**
	 * The sorter decides where new cells go in the firstRow..lastRow list.
	 */
	private RctSort sorter = null;

	/**
	 * Create an empty instance with all fields set to null and 0
	 */
	public RctColHdr()
	{
	}

	/**
	 * Create an instance with the colID set to value
	 * @param value the value to set the colID to
	 */
	public RctColHdr(int value)
	{
		colID = value;
	}

	// Accessor methods

	/**
	 * Set the data class for this column of data (i.e. int.class, String.class, etc.)
	 * @param value
	 */
	public void setDataClass(Class value)
	{
		if (this == null) return;
		dataClass = value;
	}

	/**
	 * Get the Class definition for this column of data (i.e. int.class, String.class, etc.)
	 *
	 * @returns the Class definition for all members of this column
	 */
	public Class getDataClass()
	{
		if (this == null) return null;
		return dataClass;
	}

	/**
	 * Set the column ID for this column
	 * @param value
	 */
	public void setColID(int value)
	{
		if (this == null) return;
		colID = value;
	}

	/**
	 * Get the column ID number for this column of data
	 *
	 * @return the column ID
	 */
	public int getColID()
	{
		if (this == null) return 0;
		return colID;
	}

	/**
	 * Set a name field
	 *
	 * @param value
	 */
	public void setName(String value)
	{
		if (this == null) return;
		name = value;
	}

	/**
	 * Get a name field
	 *
	 * @returns name
	 */
	public String getName()
	{
		if (this == null) return null;
		return name;
	}

	/**
	 * Set a firstRow field
	 *
	 * @param value
	 */
	public void setFirstRow(RctCell value)
	{
		if (this == null) return;
		firstRow = value;
	}

	/**
	 * Get a firstRow field
	 *
	 * @returns firstRow
	 */
	public RctCell getFirstRow()
	{
		if (this == null) return null;
		return firstRow;
	}

	/**
	 * Set a lastRow field
	 *
	 * @param value
	 */
	public void setLastRow(RctCell value)
	{
		if (this == null) return;
		lastRow = value;
	}

	/**
	 * Get a lastRow field
	 *
	 * @returns lastRow
	 */
	public RctCell getLastRow()
	{
		if (this == null) return null;
		return lastRow;
	}

	/**
	 * Set a sorter field
	 *
	 * @param value
	 */
	public void setSorter(RctSort value)
	{
		if (this == null) return;
		sorter = value;
	}

	/**
	 * Get a sorter field
	 *
	 * @returns sorter
	 */
	public RctSort getSorter()
	{
		if (this == null) return null;
		return sorter;
	}

	public String toString()
	{
		StringBuffer sBuff = new StringBuffer(1024);
		RctCell curCell;
		int i = 0;

		sBuff.append("{\n");
		sBuff.append("dataClass:\t" + dataClass + "\n");
		sBuff.append("name:\t\t" + name + "\n");
		sBuff.append("ColID:\t\t" + colID + "\n");
		if (firstRow != null)
		{
			sBuff.append("Data:\t\t");
			// Values are printed ten to a line.
			for (curCell = firstRow; curCell != null; curCell = curCell.getNextRow())
			{
				i++;
				sBuff.append(curCell.getValue() + " ");
				if (i % 10 == 0) sBuff.append("\n");
			}
		}
		else
		{
			// This already ends with a newline and i stays 0, so an empty column prints "No Data
			// or Not Sorted\n}".
			sBuff.append("No Data or Not Sorted\n");
		}
		// A newline goes before the brace only when the last data line was not already ended. With
		// exactly 10 values, one was appended at the tenth.
		if (i % 10 != 0)
			sBuff.append("\n}");
		else
			sBuff.append("}");

		return sBuff.toString();
	}
}
