package gov.nih.dgarrett.jecand.table;

import gov.nih.dgarrett.jecand.utility.EmptyIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A basic table of objects.
 * 
 * @see gov.nih.dgarrett.jecand.table.Table
 * @see gov.nih.dgarrett.jecand.table.CompositeTable
 */
public class ObjectTable implements Table, Cloneable
{  // class ObjectTable
	
	// member data
	protected HashMap map;
	/**
	 * rowValues keeps rows in the order added and may hold the same row more than once. map holds
	 * an Integer per column name: the number of rows added with that column, or 0 for a column
	 * declared without data.
	 */
	protected ArrayList rowValues;
	
	/**
	 * Empty table.
	 */
	public ObjectTable()
	{  super();
	   map = new HashMap();
	   // 60 is only an initial capacity; the list grows past it.
	   rowValues = new ArrayList(60);
	}  // end ObjectTable()
	
	/**
	 * Table with one initial value
	 */
	public ObjectTable(Row initRow)
	{  this();
	   // A null row leaves the table empty, since add(Row) ignores null.
	   this.add( initRow );
	}  // end ObjectTable()

	
	/**
	 * Initial set of column names, with no values.
	 */
	public ObjectTable(Set columnNames)
	{  this();
	   this.add(columnNames);
	}  // end ObjectTable(Set)
	
	/**
	 * Returns a clone of the current table. Satisfies the Cloneable interface.
	 * 
	 * @see Cloneable
	 */
	public Object clone()
	{  ObjectTable aClone = null;
	   try
	   {  aClone = (ObjectTable) super.clone();
	   }
	   catch (CloneNotSupportedException e)
	   {  throw new InternalError();  // this should not happen, since we are Cloneable
	   }
	   // Both copies are shallow. The clone gets its own map and list, so adding or removing rows
	   // on one leaves the other alone, but the Row objects are shared. The Integer counts are
	   // immutable, so the counts stay independent.
	   aClone.map = (HashMap) this.map.clone();
	   aClone.rowValues = (ArrayList) this.rowValues.clone();
	   return aClone;
	}  // end clone()
	
	/**
	 * Returns a String representation of the current table, with one row per line.
	 */
	public String toString()
	{  StringBuffer sBuff
	       = new StringBuffer( "ObjectTable<" + this.size() + "," + this.width() + ">:");
	   // A newline follows the header only when rows exist, and one goes between rows, so the
	   // result never ends with a newline.
	   if ( this.size() > 0 )  sBuff.append("\n");
	   Row aRow = null;
	   for (Iterator iter = this.iterator(); iter.hasNext();)
	   {  aRow = (Row) iter.next();
	      sBuff.append( "     " + aRow.rowToString() );

		  if ( iter.hasNext() )
		      sBuff.append( "\n" );
	   }  // end iterate through all rows in the table
	   return sBuff.toString();
	}  // end toString()
	
	/**
	 * Returns the number of columns in the table
	 */
	public int width()
	{  return map.size();
	}  // end width()
	
	/** 
	 * Returns the number of columns in the table if the specified column
	 * exists, otherwise 0.
	 */
	public int width(String columnName)
	{  if ( ! map.containsKey(columnName) )
	      return 0;
	   return map.size();
	}  // end width(String)
	
	/**
	 * Returns the number of rows in the table.
	 */
	public int size()
	{  if (null == rowValues)  { return 0; }
	   return rowValues.size();
	}  // end size()
	
	/**
	 * Returns true if the table has data in the specified column
	 */
	public boolean containsColumn(String columnName)
	{  if ( null == columnName )  return false;
	   return map.containsKey( columnName );
	}  // end containsColumn(String)
	
	/**
	 * Returns true if this table has data in the specified two columns for
	 * any row.
	 */
	public boolean constrainedColumns(String columnA, String columnB)
	{  return    ( this.map.containsKey( columnA ) )
	          && ( this.map.containsKey( columnB ) );
	}  // end constrainedColumns(String, String)
	
	/**
	 * Returns set of names of columns with data.
	 */
	public Set columnNames()
	{  return map.keySet();
	}  // end columnNames()
	
	/**
	 * Returns true if the table contains the specified row, compared with
	 * the rows' equals method.
	 */
	public boolean contains(Row value)
	{  if ( null == value )  return false;
	   return rowValues.contains(value);
	}  // end contains(Row)
	
	/**
	 * Adds a row to the table.
	 */
	public void add(Row value)
	{  // make sure it's not null
	   if ( null == value )  return;
	   
	   // add any columns not previously known to the column name map
	   Set columns = value.columnNames();
	   if ( null != columns && ! columns.isEmpty() )
	   {  int rowCount = 0;  // the current number of rows
		  String columnName = null;  // the name of the current column in the iteration

		  for (Iterator iter = columns.iterator(); iter.hasNext(); )
		  {  columnName = (String) iter.next();
			 // A column's first row starts its count at 1 and later rows add one. Counts are per
			 // row, not per distinct value.
			 if ( ! map.containsKey(columnName) )
			 {  map.put( columnName, new Integer(1) );
			 }
			 else
			 {  rowCount = ((Integer) map.get(columnName)).intValue();
				map.put( columnName, new Integer(rowCount + 1) );
			 }
		  }  // end iterate through all the column names
	   }
	   
	   // The row is appended even when it has no columns. A duplicate is stored again and counted
	   // again.
	   rowValues.add( value );
	   return;
	}  // end add(Row)

	
	/**
	 * Adds a set of columns with no initial data.
	 * @param columns Set of column names.
	 */
	public void add(Set columns)
	{  // make sure the set is non-empty
	   if (null == columns || columns.isEmpty() )
	   {  return;
	   }
	   int rowCount = 0;  // the current number of rows in the chosen columns
	   for (Iterator iter = columns.iterator(); iter.hasNext(); )
	   {  this.addColumnName( (String) iter.next() );
	   }  // end iterate through this new set of columns, and add them all
	   return;
	}  // end add(Set)
   
	/**
	 * Adds a column with no initial data.
	 * @param columnName String column name.
	 */
	public void addColumnName(String columnName)
	{  if (null == columnName ||  map.containsKey(columnName)  )
	   {  return;
	   }
  	   // The count of 0 makes width() and columnNames() include the column before any row has it.
  	   // The containsKey check above keeps an existing count from being reset.
  	   this.map.put( columnName, new Integer(0) );
	}  // end addColumnName(String)
	
	/**
	 * Returns the first row in the table, or an empty row if the table has none.
	 */
	public Row getFirstRow()
	{  if (rowValues.size() == 0) return new ObjectRow();
	   // Rows come back in insertion order. The empty ObjectRow above is a new object on each call
	   // and is not added to the table.
	   return (Row) rowValues.get(0);
	}  // end getFirstRow()

	/**
	 * Removes the specified row from the table, if the row is present.
	 */
	public void remove(Row value)
	{  // make sure it's not null
	   if ( null == value )  return;
	   
	   // update the column counts for the removed row
	   Set columns = value.columnNames();
	   // Counts change only if a row was actually removed. ArrayList.remove drops just the first
	   // equal element, so a row stored twice must be removed twice.
	   if ( rowValues.remove(value) && null != columns && ! columns.isEmpty() )
	   {  int rowCount = 0;  // the current number of rows
		  String columnName = null;  // the name of the current column in the iteration
	
		  for (Iterator iter = columns.iterator(); iter.hasNext(); )
		  {  columnName = (String) iter.next();
			 if ( ! map.containsKey(columnName) )
			 {  map.put( columnName, new Integer(1) );
			 }
			 else
			 {  rowCount = ((Integer) map.get(columnName)).intValue();
				// A count that reaches 0 leaves the column in the map, so width() does not shrink.
				map.put( columnName, new Integer(rowCount + -1) );
			 }
		  }  // end iterate through all the column names   	
	   }  // end buisiness logic
	   return;
	}  // end remove(Row)
	
	/**
	 * Returns an Iterator that allows the user to change values in the
	 * table. If the table changes shape in the process, behavior is
	 * undefined.
	 */
	public Iterator iterator()
	{  if ( rowValues.isEmpty() )  return new EmptyIterator();
	   
	   return rowValues.iterator();
	}  // end iterator()
	
	/**
	 * Returns an Iterator that allows the user to change values in the specified
	 * column. If the table changes shape in the process, behavior is
	 * undefined.
	 */
	public Iterator iterator(String columnName)
	{  if ( rowValues.isEmpty() || ! this.containsColumn( columnName ) )
	   {  return new EmptyIterator();
	   }
	   // The column name only chooses between an empty iterator and all rows. Rows lacking that
	   // column are still returned.
	   return rowValues.iterator();
	}  // end iterator(String)
	
	/**
	 * Returns a copy of the table as a List object. The order of the rows in the
	 * List is the order they were added.
	 */
	public List asList()
	{  return (List) rowValues.clone();
	}  // end asList()
}  // end class ObjectTable
