/*
 * Stores the values of one named column in a list and serves them as one-entry rows keyed by that
 * name. width is always 1 and size is the list length. iterator and iterator(name) wrap each value
 * in a new ObjectRow as it is returned. Values are appended through add and addAll and removed
 * through the iterator's remove.
 */
package gov.nih.dgarrett.jecand.table;

import gov.nih.dgarrett.jecand.utility.EmptyIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class <b>ObjectColumn</b> attempts to implement functionality similar
 * to Table single column using Java List
 */
public class ObjectColumn implements Table
{
	protected String name = new String("");

	protected ArrayList<Object> list = new ArrayList<Object>(60);

	public ObjectColumn() {}

	/**
	 * A null columnName keeps the empty default name; a null values array adds nothing.
	 */
	public ObjectColumn(String columnName, Object[] values)
	{
		if(null != columnName)
			this.name = new String(columnName);

		this.addAll(values);
	}

	public Object clone()
	{
		ObjectColumn aClone = null;

		try { aClone = (ObjectColumn) super.clone(); }
		catch( CloneNotSupportedException e )
			{ throw new InternalError(); }

		aClone.name = this.name;
		// The list is copied so the clone's values can change on their own, while the stored value
		// objects are shared.
		aClone.list = (ArrayList<Object>) this.list.clone();

		return aClone;
	}

	@Override
	public String toString()
	{
		StringBuffer sBuff = new StringBuffer("ObjectColumn<" + this.width() +
											"," + this.size() + ">: " + this.name);

		return sBuff.toString();
	}

	// Methods required by the Table Interface
	public int width() { return 1; }

	public int width(String columnName)
	{
		if(this.containsColumn(columnName))
			return 1;

		return 0;
	}

	public int size()
	{
		if(null == this.list)
			return 0;

		return this.list.size();
	}

	public void setName(String value)
	{
		if(null != value)
			this.name = value;
	}

	public String getName() { return this.name; }

	public boolean containsColumn(String columnName)
	{
		if((null == columnName) || (null == this.name))
			return false;

		return this.name.equals(columnName);
	}

	/**
	 * True for any two equal non-null names, whether or not they are this column's name.
	 */
	public boolean constrainedColumns(String columnA, String columnB)
	{
		if((null != columnA) && (null != columnB))
		{
			return columnA.equals(columnB);
		}
		return false;
	}

	public Set<String> columnNames()
	{
		if(null == this.name)
			return Collections.emptySet();

		return Collections.singleton(this.name);
	}

	public boolean addAll(Object[] values)
	{
		if(null == values)
			return false;

		for(int i = 0; i < values.length; i++)
		{
			this.list.add(values[i]);
		}
		return true;
	}

	public boolean add(Object value) { return this.list.add(value); }

	public Row getFirstRow()
	{
		if(this.list.size() == 0)
			return new ObjectRow();

		return new ObjectRow(this.name, list.get(0));
	}

	public Iterator<Row> iterator() { return new RowIterator(); }

	/**
	 * Only this column's name gives rows; any other name, or null, gives an empty iterator.
	 */
	public Iterator<Row> iterator(String columnName)
	{
		if(this.containsColumn(columnName))
			return new RowIterator();

		return new EmptyIterator<Row>();
	}

	public List<Row> asList()
	{
		return (List) this.list.clone();
	}

	private class RowIterator implements Iterator<Row>
	{
		private Iterator<?> iter = null;

		private Object lastObj = null;

		public RowIterator()
		{
			iter = ObjectColumn.this.list.iterator();
		}

		public boolean hasNext() { return iter.hasNext(); }

		public Row next()
		{
			Object lastObj = iter.next();

			return new ObjectRow(ObjectColumn.this.name, lastObj);
		}

		/**
		 * Removes the last returned value from the backing list, shrinking the column.
		 */
		public void remove() { iter.remove(); }
	}
}
