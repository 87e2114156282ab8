package gov.nih.dgarrett.jecand.table;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Table of data.
 * 
 * @see gov.nih.dgarrett.jecand.table.ObjectTable
 * @see gov.nih.dgarrett.jecand.table.CompositeTable
 */
public interface Table
{  // interface Table

	/**
	 * Returns a copy of the current table.
	 */
	public Object clone();

	/**
	 * Returns the number of columns in this table
	 */
	public int width();

	/** 
	 * Returns the number of values for the specified column name. This
	 * is not necessarily the same as the number of rows in the table.
	 */
	public int width(String columnName);

	/**
	 * Returns the number of rows in the table.
	 */
	public int size();

	/**
	 * Returns true if the table has data in the specified column.
	 */
	public boolean containsColumn(String columnName);

	/**
	 * Returns true if this table has data in the specified two columns
	 * for any row. A value for one of the columns may be missing for a
	 * particular row, but both columns must have at least one non-null
	 * value for the this method to return true.
	 */
	public boolean constrainedColumns(String columnA, String columnB);

	/**
	 * Returns Set of names of columns with data.
	 */
	public Set<String> columnNames();

	/**
	 * Returns the first row in the table.
	 */
	public Row getFirstRow();

	/** 
	 * Returns an Iterator that allows the user to change values in the
	 * table. If the table changes shape in the process, behavior is
	 * undefined.
	 */
	public Iterator<Row> iterator();

	/**
	 * Returns an Iterator that allows the user to change values in the specified
	 * column. If the table changes shape in the process, behavior is
	 * undefined.
	 */
	public Iterator<Row> iterator(String columnName);
	
	/**
	 * Returns a copy of the table as a List object. The order of the rows
	 * is undetermined; to write code relying on the order of the rows, code your own
	 * table.
	 */
	public List<Row> asList();
}  // end interface Table
