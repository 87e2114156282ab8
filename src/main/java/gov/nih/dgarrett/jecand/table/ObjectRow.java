/*
 * Holds one row as a map from column name to value, and also acts as a table of at most one row.
 * width is the number of columns, and size is 1 if any column exists, else 0. Rows are built with
 * put, which skips null names, and with add, which copies another row's columns and rejects names
 * already present. Equality compares widths and then each column's value, and iterator returns
 * this same row once.
 */
package gov.nih.dgarrett.jecand.table;

import gov.nih.dgarrett.jecand.utility.EmptyIterator;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Class <b>ObjectRow</b> Table that represents
 * one row
 */
public class ObjectRow implements Row, Cloneable
{
	protected HashMap<String, Object> map = new HashMap<String, Object>();

	public ObjectRow() {}

	public ObjectRow(String columnName, Object value)
	{
		this.put(columnName, value);
	}

	public ObjectRow(Row initRow)
	{ this.add(initRow); }

	public Object clone()
	{
		ObjectRow aClone = null;

		try { aClone = (ObjectRow) super.clone(); }
		catch( CloneNotSupportedException e )
			{ throw new InternalError(); }

		aClone.map = (HashMap) this.map.clone();

		return aClone;
	}

	@Override
	public boolean equals(Row row)
	{
		// Rows that differ in width fail at once. Otherwise each column's value here must equal
		// the other row's value under that name, with null matching only null: {a=1,b=null} equals
		// {a=1,b=null} but not {a=1,b=2}.
		if( (null == row) || (this.width() != row.width()) )
			return false;

		Object obj = null;
		Object obj2 = null;
		boolean isOK = true;
		String columnName = null;
		Iterator<String> iter = this.map.keySet().iterator();

		while( iter.hasNext() && isOK )
		{
			columnName = iter.next();
			obj = this.map.get(columnName);
			obj2 = row.get(columnName);

			if( (null != obj && null == obj2) ||
					 (null == obj && null != obj2) ||
						 (null != obj && !obj.equals(obj2) ) )
			{
				isOK = false;
			}
		}
		return isOK;
	}

	@Override
	public boolean equals(Object obj)
	{
		if( (null == obj) || !(obj instanceof Row) )
			return false;
		return this.equals((Row) obj);
	}

	/**
	 * Shallow copy: changes to the returned map do not alter the row, but the values are shared.
	 */
	public Map<String, Object> asMap() { return (Map<String, Object>) this.map.clone(); }

	@Override
	public String toString()
	{
		String sBuff = new String("ObjectRow<" + this.width() +
								"," + this.size() + ">: ");

		return sBuff + this.rowToString();
	}

	public String rowToString()
	{
		String columnName = null;
		StringBuffer sBuff = new StringBuffer("{ ");

		Iterator<String> iter = this.columnNames().iterator();

		while(iter.hasNext())
		{
			columnName = iter.next();

			sBuff.append(columnName + "= " + this.get(columnName));

			if(iter.hasNext())
				sBuff.append(", ");
		}

		sBuff.append(" }");

		return sBuff.toString();
	}

	/**
	 * columnNames needs at least values.length entries; an entry with a null name has its value
	 * skipped by put.
	 */
	public ObjectRow(String[] columnNames, Object[] values)
	{
		for(int i=0; i < values.length; i++)
			this.put(columnNames[i], values[i]);
	}

	// Methods required by the Table Interface
	public int width() { return this.map.size(); }

	/**
	 * Returns the row's whole column count when it has the name, e.g. 3 for any name of a 3-column
	 * row, else 0.
	 */
	public int width(String columnName)
	{
		if(false == this.map.containsKey(columnName))
			return 0;

		return this.map.size();
	}

	public int size()
	{
		if(this.map.size() == 0)
			return 0;

		return 1;
	}

	public boolean containsColumn(String columnName)
	{
		return this.map.containsKey(columnName);
	}

	public boolean constrainedColumns(String columnA, String columnB)
	{
		// True when both names are in this row, since a single row pairs all its values.
		return this.map.containsKey(columnA) && this.map.containsKey(columnB);
	}

	public void put(String columnName, Object value)
	{
		if(null == columnName)
			return;

		this.map.put(columnName, value);
	}

	public void add(Row aRow)
	{
		String newColumn = null;

		Iterator<String> iter = aRow.columnNames().iterator();

		while(iter.hasNext())
		{
			newColumn = iter.next();

			// A clash throws after the earlier columns of aRow have already been put, so this row
			// may be left partly extended.
			if(this.containsColumn(newColumn))
				throw new DuplicateColumnNameException("columnName " + newColumn + " already exists in this Row");
			else
				this.put(newColumn, aRow.get(newColumn));
		}
	}

	public Object get(String columnName)
	{
		if(null == columnName)
			return null;

		return this.map.get(columnName);
	}

	/**
	 * Live key set view of the map, so later puts and adds show through it.
	 */
	public Set<String> columnNames() { return this.map.keySet(); }

	public Collection<Object> values() { return this.map.values(); }

	/**
	 * Returns this row itself, not a copy, so changes to the result change this row.
	 */
	public Row getFirstRow() { return this; }

	public Iterator<Row> iterator()
	{
		if(this.map.isEmpty())
			return new EmptyIterator();

		return new RowIterator();
	}

	public List<Row> asList() { return Arrays.asList(new Row[]{this}); }

	public Iterator<Row> iterator(String columnName)
	{
		// A name absent from the row gives no rows; otherwise the whole row is returned once, as
		// in iterator().
		if(this.map.isEmpty() || !(this.map.containsKey(columnName)) )
			return new EmptyIterator();

		return new RowIterator();
	}

	/**
	 * Iterator that returns this row exactly once.
	 */
	private class RowIterator implements Iterator<Row>
	{
		private boolean nextCalled = false;

		private Row lastObj = null;

		public RowIterator() { this.nextCalled = false; }

		public boolean hasNext() { return false == nextCalled; }

		public Row next()
		{
			if(nextCalled)
				throw new NoSuchElementException("Has Exactly 1 Element");
			
			nextCalled = true;
			return ObjectRow.this;
		}

		public void remove()
		{
			throw new UnsupportedOperationException("Has exactly 1 Element");
		}
	}
}
