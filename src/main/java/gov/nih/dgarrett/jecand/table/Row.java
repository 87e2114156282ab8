package gov.nih.dgarrett.jecand.table;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Table row. Can insert new column values.
 * 
 * @see gov.nih.dgarrett.jecand.table.ObjectRow
 */
public interface Row extends Table
{  // interface Row

   /**
	 * Returns a copy of the current row.
	 */
	public Object clone();

	/**
	 * Returns true if values are the same in this row and the given row.
	 */
	public boolean equals(Row other);
	
	/**
	 * Returns a String containing the readable representation of this row.
	 */
	public String rowToString();
    
    /**
     * Returns a Map representing this Row.
     */
    public Map<String, Object> asMap();

	/**
	 * Puts a new value in the table at the given column name.
	 */
	public void put(String columnName, Object value);

	/**
	 * Adds all the values from an existing row.
	 */
	public void add( Row row );

	/**
	 * Retrieves an Object stored at the indicated column.
	 */
	public Object get(String columnName);
	
	/**
	 * The number of columns in this row.
	 */
	public int width();

	/**
     * Returns the values in this row.
     */
    public Collection values();
	
	/**
	 * The names of the columns in this row.
	 */
	public Set<String> columnNames();

	/**
	 * Returns true if this table has data in the specified column
	 * for this row.
	 */
	public boolean containsColumn(String columnName);
	
}  // end interface Row
