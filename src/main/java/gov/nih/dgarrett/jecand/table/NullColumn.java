/*
 * Stands for a named column with no rows. It reports one column of width 1 but a size of 0, every
 * iterator is empty, and getFirstRow gives an empty row. Added to a CompositeTable, it makes that
 * table's size 0 and so its combined iterator empty.
 */
package gov.nih.dgarrett.jecand.table;

import gov.nih.dgarrett.jecand.utility.EmptyIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NullColumn implements Table
{
	protected String name = new String("");

	public NullColumn() {}

	public NullColumn(String value) { this.name = new String(value); }

	public Object clone()
	{
		NullColumn aClone = null;

		try { aClone = (NullColumn) super.clone(); }
		catch( CloneNotSupportedException e )
			{ throw new InternalError(); }

		aClone.name = this.name;

		return aClone;
	}

	public String toString() { return "NullColumn<1,0>: " + name + "= { }"; }

	public int width() { return 1; }

	public int width(String value)
	{
		if(this.containsColumn(value))
			return 1;

		return 0;
	}

	public int size() { return 0; }

	public boolean containsColumn(String columnName)
	{
		if((null == columnName) || (null == this.name) )
			return false;

		return columnName.equals(this.name);
	}

	/**
	 * Never constrained, even when given its own name twice.
	 */
	public boolean constrainedColumns(String columnA, String columnB) { return false; }

	public Set columnNames()
	{
		if(null == this.name)
			return Collections.EMPTY_SET;

		return Collections.singleton(this.name);
	}

	public Row getFirstRow() { return new ObjectRow(); }

	public Iterator iterator() { return new EmptyIterator(); }

	public Iterator iterator(String key) { return new EmptyIterator(); }

	public List asList() { return new ArrayList(); }

	/**
	 * A null name leaves columnNames empty and makes containsColumn false for every name.
	 */
	public void setName(String value) { this.name = value; }

	public String getName() { return this.name; }
}
