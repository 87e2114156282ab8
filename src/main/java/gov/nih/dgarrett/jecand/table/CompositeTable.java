/*
 * Holds several tables with disjoint column names and presents them as one table whose rows are
 * every combination of one row from each. map sends each column name to the table that owns it,
 * and tableValues lists the tables in insertion order; add and remove keep the two in step. width
 * sums the member widths and size multiplies their sizes, so a member with no rows makes the whole
 * table empty. iterator folds single-row members into a fixed prefix row and walks the
 * combinations of the rest through the inner RowIterator.
 */
package gov.nih.dgarrett.jecand.table;

import gov.nih.dgarrett.jecand.utility.EmptyIterator;
import gov.nih.dgarrett.jecand.utility.RecursiveArraysIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 *	A Collection of Disjoint Unrelated Tables; its rows are
 * the combinations of the rows of the contained tables.
 */
public class CompositeTable implements Table, Cloneable
{
	/**
	 * Column name to owning table; several names may point to the same table.
	 */
	protected HashMap map = new HashMap();

	/**
	 * Member tables in insertion order, which is the order used by toString and the order rows are
	 * joined in getFirstRow and iterator.
	 */
	protected ArrayList tableValues = new ArrayList(10);

	public CompositeTable() {}
	public CompositeTable(Table table) { this.add(table); }

	public Object clone()
	{
		CompositeTable aClone = null;

		try { aClone = (CompositeTable) super.clone(); }
		catch( CloneNotSupportedException e ) { throw new InternalError(); }

		// Both collections are shallow copies, so the clone can add or remove members on its own
		// while sharing the member tables themselves.
		aClone.map = (HashMap) this.map.clone();
		aClone.tableValues = (ArrayList) this.tableValues.clone();
		
		return aClone;
	}
	
	public String toString()
	{
		int tableID = 0; 
		
		Table aTable = null;
		StringBuffer sBuff = new StringBuffer("CompositeTable <" + this.width() +
								"," + this.size() + ">: Number of Disjoint Tables: " + 
									this.tableValues.size());
									
		if( 0 != this.tableValues.size())
			sBuff.append("\n");									

		Iterator iter = this.tableValues.iterator();

		while(iter.hasNext())
		{
			aTable = (Table) iter.next();

			sBuff.append("   tableID= " + tableID + " " + aTable.toString());
			tableID++;

			if(iter.hasNext())
				sBuff.append("\n");
		}

		return sBuff.toString();
	}

	public int width()
	{		
		int widthSum = 0;

		Iterator iter = tableValues.iterator();

		while (iter.hasNext())
			widthSum += ((Table) iter.next()).width();

		return widthSum;
	}

	public int width(String columnName)
	{
		if(false == this.map.containsKey(columnName))
			return 0;

		return ((Table) this.map.get(columnName)).width();
	}

	public int size()
	{
		if(0 == tableValues.size())
			return 0;

		// Starts at 1 for the product: members of 2 and 3 rows give 6, and any member of 0 rows
		// gives 0.
		int sizeSum = 1;
		
		Iterator iter = this.tableValues.iterator();

		while (iter.hasNext())
		{
			Table table = (Table) iter.next();
			sizeSum = sizeSum * table.size();
		}

		return sizeSum;
	}

	public boolean containsColumn(String columnName)
	{
		if(null == columnName)
			return false;

		return this.map.containsKey(columnName);
	}

	public boolean constrainedColumns(String columnA, String columnB)
	{
		if( null == columnA || null == columnB )
			return false;

		Table tableA = (Table) this.map.get(columnA);
		Table tableB = (Table) this.map.get(columnB);
							
		// True only when both names map to the same member and that member reports them
		// constrained; columns in different members are never constrained here.
		return ((null != tableA) && (tableA == tableB) && (tableA.constrainedColumns(columnA, columnB)));
	}

	public Set columnNames() { return this.map.keySet(); }

	/**
	 * A duplicate name throws before any name of value is mapped, and value
	 * itself is not listed. A table with no columns is still listed and counts in size().
	 */
	public void add(Table value)
	{
		if(null == value)
			return;

		Set columns = value.columnNames();

		if( null != columns && !columns.isEmpty() )
		{
			String columnName = null;

			Iterator iter = columns.iterator();

			while (iter.hasNext())
			{
				columnName = (String) iter.next();

				if( this.map.containsKey(columnName) )
					throw new DuplicateColumnNameException("columnName " + columnName +
								" already exists in another disjoint table");
			}

			iter = columns.iterator();

			while (iter.hasNext())
				this.map.put(iter.next(), value);
		}
		
		this.tableValues.add(value);
	}

	public Table get(String columnName)
	{
		if(null == columnName)
			return null;

		return (Table) this.map.get(columnName);
	}

	public boolean remove(String columnName)
	{
		if(null == columnName)
			return false;

		// Removes the whole member that owns columnName, so every other column of that member is
		// unmapped too; an unknown name gives null and returns false.
		Table value = (Table) this.map.get(columnName);

		return this.remove(value);
	}

	public boolean remove(Table value)
	{
		if(null == value)
			return false;

		boolean tableRemoved = this.tableValues.remove(value);

		if( tableRemoved )
		{
			Set columns = value.columnNames();

			if( null != columns && ! columns.isEmpty() )
			{
				String columnName = null;
				Iterator iter = columns.iterator();

				while (iter.hasNext())
				{
					columnName = (String) iter.next();

					if( this.map.containsKey(columnName) )
						this.map.remove(columnName);
				}
			}
		}

		return tableRemoved;
	}

	public Row getFirstRow()
	{
		if(this.size() == 0)
			return new ObjectRow();

		Table aTable = null;
		// Each member's first row is merged into one ObjectRow; column names are unique across
		// members, so add does not meet a duplicate.
		ObjectRow firstRow = new ObjectRow();

		Iterator iter = this.tableValues.iterator();

		while(iter.hasNext())
		{
			aTable = (Table) iter.next();
			firstRow.add(aTable.getFirstRow());
		}

		return firstRow;
	}

	public Iterator iterator()
	{
		// A member of size 1 is joined into rowInit once instead of being iterated; if every
		// member has one row, rowInit's own iterator yields that single combined row once.
		if( !this.tableValues.isEmpty() && 0 != this.size() )
		{
			int counter = 0;
			Table aTable = null;
			Table[] tables = null;

			Iterator iter = this.tableValues.iterator();

			while( iter.hasNext() )
			{
				aTable = (Table) iter.next();
				
				if( aTable.size() > 1 )
					counter++;
			}

			if( counter > 0 )
				tables = new Table[counter];

			counter = 0;

			iter = this.tableValues.iterator();

			//populate the rows

			ObjectRow rowInit = new ObjectRow();
			
			while( iter.hasNext() )
			{
				aTable = (Table) iter.next();

				// Members of size 0 never get here because size() is then 0, so the else branch
				// takes only members with more than one row, matching the count above.
				if( aTable.size() == 1 )
					rowInit.add(aTable.getFirstRow());
				else
				{
					tables[counter] = aTable;
					counter++;
				}
			}

			if( 0 == counter )
			{
				return rowInit.iterator();
			}

			return new RowIterator(rowInit, tables);
		}

		return new EmptyIterator();
	}

	public Iterator iterator(String columnName)
	{
		if( !this.tableValues.isEmpty() && this.containsColumn(columnName) )
		{
			// Delegates to the owning member, so the rows carry only that member's columns, not
			// the combination with other members.
			return ((Table) this.map.get(columnName)).iterator(columnName);
		}

		return new EmptyIterator();
	}

	public List asList()
	{
		
		ArrayList rowList = new ArrayList(this.size());
		
		Iterator iter = this.iterator();

		while(iter.hasNext())
			rowList.add(iter.next());

		return rowList;
	}

	/**
	 * Iterates over every combination of one row from each multi-row table,
	 * each joined with the rows of the single-row tables.
	 */
	private class RowIterator extends RecursiveArraysIterator implements Iterator
	{
		/**
		 * One snapshot array of rows per multi-row member, filled once in the constructor.
		 */
		private Row[][] allRows = null;

		private ObjectRow rowStart = null;

		public RowIterator(ObjectRow rowInit, Table[] tables)
		{
			this.rowStart = rowInit;
			Iterator iter = null;
			int rowID  = 0;
			int tableID = 0;
			int columnSize = 0;
			
			allRows = new Row[tables.length][];

			int[] initArraySize = new int[tables.length];

			//values for columns
			for(tableID=0 ; tableID < tables.length; tableID++)
			{
				rowID = 0;
				columnSize = tables[tableID].size();
				initArraySize[tableID] = columnSize;

				iter = tables[tableID].iterator();
				allRows[tableID] = new Row[columnSize];

				while(iter.hasNext())
				{
					allRows[tableID][rowID] = (Row) iter.next();
					rowID++;
				}
			}

			// The per-member row counts go to RecursiveArraysIterator, whose currentIndex,
			// nextCounter and totalSize fields next and makeCurrentRow read.
			this.setArraySize(initArraySize);
		}

		private Row makeCurrentRow()
		{
			int tableID, rowID = 0;

			// Cloning rowStart gives each returned row its own map, so adding the chosen rows
			// changes neither the shared prefix nor rows already returned.
			ObjectRow rowBuffer = (ObjectRow) this.rowStart.clone();

			for(tableID = 0; tableID < this.allRows.length; tableID++)
			{
				rowID = this.currentIndex[tableID];
				rowBuffer.add(this.allRows[tableID][rowID]);
			}
			
			return rowBuffer;
		}

		public Object next()
		{
			if (nextCounter >= totalSize)
				throw new NoSuchElementException("iterator exhausted " + nextCounter + " elements");

			nextCounter++;

			this.incrementIndex(0);

			return makeCurrentRow();
		}

		public void remove()
		{
			throw new UnsupportedOperationException("Can NOT remove Row from a CompositeTable");
		}
	}
}
