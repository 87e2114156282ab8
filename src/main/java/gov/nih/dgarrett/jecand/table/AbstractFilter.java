/*
 * Filters the rows of a CompositeTable by testing the Atom values stored under one or two column
 * names, with subclasses supplying the tests through passesFilter. Each doFilter call reads rows
 * through CompositeTable.iterator and passes each surviving row to the updateRow hook. It then
 * removes the disjoint table or tables it read and adds one ObjectTable of survivors in their
 * place. For two columns held in different disjoint tables the survivors are joined pairs of rows,
 * so the filter merges those two tables into one.
 */
package gov.nih.dgarrett.jecand.table;

import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.Iterator;

public abstract class AbstractFilter implements TableFilter, WithDebugLevel
{
	//implement WithDebugLevel
	protected int debugLevel = 0;

	public abstract boolean passesFilter(Atom atom);
	public abstract boolean passesFilter(Atom atomA, Atom atomB);

	protected boolean active = true;

	/**
	 * Hook called on each row that passes, before it is stored in the results; the default leaves
	 * the row unchanged.
	 */
	public void updateRow(Row row) 	{}
		
	/**
	 * Throws ClassCastException if the row holds a value under columnName that is not an Atom.
	 */
	public Atom atomFromRowColumn(Row row, String columnName) { return ((Atom) row.get(columnName)); }

	public void doFilter(CompositeTable table, String columnName)
	{
		if( 30 <= debugLevel )
		{
			System.out.println("AbstractFilter.doFilter: At Top");
			System.out.println("   columnName=      " + columnName);
		}

		if(null == table || null == columnName)
			return;

		//the first test needs to be for a full column filter
		Table oldValue = table.get(columnName);

		ObjectTable results = new ObjectTable();

		if( null == oldValue || 0 == oldValue.size())
			return;

		if(20 <= debugLevel)
		{
			System.out.println(" *** AbstractFilter **");
		}

		Row row  = null;
		Atom atom = null;
		Iterator rowIter = table.iterator(columnName);

		while(rowIter.hasNext())
		{
			row = (Row) rowIter.next();
			atom = atomFromRowColumn(row, columnName);

			if(passesFilter(atom))
			{
				updateRow(row);
				results.add(row);
			}
		}

		// The old table must go first because CompositeTable.add throws
		// DuplicateColumnNameException for any column name still mapped; remove(columnName) drops
		// the whole disjoint table that holds the column, not only that column.
		table.remove(columnName);
		table.add(results);

		if(20 <= debugLevel)
		{
			System.out.println("  *** oldValue.size()= " + oldValue.size());
			System.out.println("  *** results.size()=  " + results.size());
			System.out.println();
		}
	}

	public void doFilter(CompositeTable table, String columnNameA, String columnNameB)
	{
		if(null == table || null == columnNameA || null == columnNameB)
			return;

		if( null == table ||
				 ( table.containsColumn(columnNameA) == false ) ||
		     ( table.containsColumn(columnNameB) == false ) )
			return;

		//the first test needs to be for a full column filter
		
		Atom atomA  = null;
		Atom atomB  = null;
		
		ObjectTable results = new ObjectTable();

		// When both columns live in one disjoint table, each row is tested once as a pair.
		// Otherwise every row of A is tried with every row of B, so 3 rows by 4 rows gives 12
		// tests.
		if( table.constrainedColumns(columnNameA, columnNameB) )
		{
			//need to remove rows from one table (column)
			Row row = null;
			Iterator rowIter = table.iterator(columnNameA);

			while(rowIter.hasNext())
			{
				row = (Row) rowIter.next();

				atomA = atomFromRowColumn(row, columnNameA);
				atomB = atomFromRowColumn(row, columnNameB);

				if( 30 <= debugLevel )
				{
					System.out.println("AbstractFilter.doFilter: columnNameB= " + columnNameB +
								  "columnNameA= " + columnNameA);
					// At this debug level passesFilter is evaluated one extra time per row.
					System.out.println("\t passesFilter()= "  + passesFilter(atomA, atomB));
				}

				if(passesFilter(atomA, atomB))
				{
					updateRow(row);
					results.add(row);
				}
			}
			
			// Again do I make a new Table and add it?? Yes
			table.remove(columnNameA);
		}
		else
		{
			//need to remove two tables (columns)
			Row rowA = null;
			Row rowB = null;
			Row combined = null;
			Iterator rowIterB = null;
			Iterator rowIterA = table.iterator(columnNameA);

			while(rowIterA.hasNext())
			{
				rowA = (Row) rowIterA.next();

				if( 30 <= debugLevel )
				{
					System.out.println("AbstractFilter.doFilter: columnNameA= " + columnNameA);
				}

				atomA = atomFromRowColumn(rowA, columnNameA);

				rowIterB = table.iterator(columnNameB);
				
				while(rowIterB.hasNext())
				{
					rowB = (Row) rowIterB.next();

					atomB = atomFromRowColumn(rowB, columnNameB);

					if( 40 <= debugLevel )
					{
						System.out.println("AbstractFilter.doFilter: columnNameB= " + columnNameB);
						System.out.println("   passesFilter()= "  + passesFilter(atomA, atomB) );
					}

					if(passesFilter(atomA, atomB))
					{
						if(40 <= debugLevel)
							System.out.println("   passesFilter()= true");
							
						// A copy of rowA takes on rowB's columns. The names cannot clash because
						// CompositeTable keeps column names unique across its disjoint tables, and
						// ObjectRow.add would throw on a clash.
						combined = new ObjectRow(rowA);
						combined.add(rowB);

						updateRow(combined);
						results.add(combined);
					}
				}
			}

			table.remove(columnNameA);
			table.remove(columnNameB);
		}
		
		//now add the results table to "the top"
		table.add(results);
	}
	
	public int getDebugLevel() { return debugLevel; }
	
	public void setDebugLevel(int value) { debugLevel = value; }

	public boolean isActive() { return active; }
	public void setActive(boolean value) { active = value; }
}
