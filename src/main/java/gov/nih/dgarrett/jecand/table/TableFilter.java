package gov.nih.dgarrett.jecand.table;

import gov.nih.dgarrett.jecand.molecule.Atom;

/**
 * Used in a CompositeTable to either keep or remove rows of the table based on their
 * contents. 
 * @see gov.nih.dgarrett.jecand.table.CompositeTable
 */
public interface TableFilter
{  // interface TableFilter
	
	/**
	 * Returns true if the Atom passes this filter.
	 * @param a Atom to test.
	 */
	public boolean passesFilter(Atom a);

	/**
	 * Returns true if the Atoms passes this filter.
	 * @param a Atom from first column to test.
	 * @param b Atom from second column to test.
	 */
	public boolean passesFilter(Atom a, Atom b);

	/**
	 * Returnes the Atom in the row for the specified column. The Atom is
	 * used in <code>passesFilter(Atom)</code>, and should be cast from
	 * an Object if necessary.
	 */
	public Atom atomFromRowColumn(Row currentRow, String column);

	/**
	 * Performs the main work of the filter. Called by the owning table's
	 * <code>applyFilter(TableFilter)</code> method.
	 * @param table Table to filter.
	 * @param columnToFilter Column to examine.
	 */
	public void doFilter(CompositeTable table, String columnToFilter);

	/**
	 * Performs the main work of the filter. Called by the owning table's
	 * <code>applyFilter(TableFilter)</code> method. Called instead of the
	 * single-column method in the case where both columns are constrained
	 * already.
	 * @param table Table to filter.
	 * @param columnToFilter1 First column to examine.
	 * @param columnToFilter2 Second column to examine.
	 */
	public void doFilter(CompositeTable table
	                    , String columnToFilter1, String columnToFilter2);

	/**
	 * Applies a filter to a <code>Row</code>. Called internally by the
	 * <code>CompositeTable</code> to tweak the individual rows.<br>
	 * <b>Note:</b> This method <u>must</u> leave the row connected to backing data
	 * in the table.
	 */
	public void updateRow(Row column);

}  // end interface TableFilter
