package gov.nih.dgarrett.jecand.graphics.plotPanel;

/**
 * Used (typically) by a TablePlotRow to store a mapping between a key used by
 * a TablePlotModel and an instance of it's value(s) for a row-column range.
 */
public class ColumnRange<T, V extends ColumnModel> implements ColumnModel<T, V> {
	/**
	 * The defaults form an empty range (0..-1), for which isValidColumn and isValidRange are both
	 * false.
	 */
	protected int start = 0;
	protected int end = -1;
	protected T value = null;

	public ColumnRange () {}

	/**
	 * Create a new ColumnRange with a signle column (initColumn) and no value.
	 * @param initColumn Column ID to use for ColumnRange.
	 */
	public ColumnRange(int initColumn) { this(initColumn, initColumn, (T)null); }

	/**
	 * Create a new ColumnRange with a signle column (initColumn) and a given value.
	 * @param initColumn Column ID to use for ColumnRange.
	 * @param initValue Initial value to store in this ColumnRange.
	 */
	public ColumnRange(int initColumn, T initValue) { this(initColumn, initColumn, initValue); }

	/**
	 * Create a new ColumnRange with a column range and no value.
	 * @param initStart Start column for ColumnRange.
	 * @param initEnd End column for ColumnRange.
	 */
	public ColumnRange(int initStart, int initEnd) { this(initStart, initEnd, (T)null); }

	/**
	 * Create a new ColumnRange with a given start and end column ranges and a given value
	 * @param initStart Start column for ColumnRange.
	 * @param initEnd End column for ColumnRange.
	 * @param initValue Initial value to store in this ColumnRange.
	 */
	public ColumnRange(int initStart, int initEnd, T initValue) {
		super();
		setStart(initStart);
		setEnd(initEnd);
		setValue(initValue);
	}

	/**
	 * Set the starting column for the ColumnRange.
	 * @param value Starting column to use.
	 */
	public void setStart(int value) { start = value; }

	/**
	 * Get the currently stored starting column.
	 * @return Starting column.
	 */
	public int getStart() { return start;}

	/**
	 * Set the ending column for the ColumnRange.
	 * @param value Ending column to use.
	 */
	public void setEnd(int value) { end = value; }
	
	/**
	 * Get the currently stored ending column.
	 * @return Ending column.
	 */
	public int getEnd() { return end;}

	/**
	 * Set column ID. This sets both start and end to the same value (effectively making it a single
	 * column).
	 * @param value Column to set as both the start and the end column.
	 */
	public void setColumnID(int value) { end = value; start = value; }
	
	/**
	 * If this ColumnRange represents only one column (isValidColumn returns true), get the column id
	 * for that specific column. If this ColumnRange represents multiple columns, Integer.MIN_VALUE is
	 * returned.
	 * @return column id for the cell or Integer.MIN_VALUE.
	 */
	public int getColumnID() { 
		// Returns Integer.MIN_VALUE for multi-column or empty ranges.
		if (isValidColumn()) return start;
		return Integer.MIN_VALUE;
	}

	/**
	 * Store a data value into the ColumnRange.
	 * @param value Data value to store.
	 */
	public void setValue(T value) { this.value = value; }
	
	
	/**
	 * Return the currently stored data value.
	 * @return Stored data value.
	 */
	public T getValue() { return value; }


	/**
	 * Returns true if the start and end columns are equal.
	 */
	public boolean isValidColumn() { return start==end; }

	/**
	 * Return true if end is greater than start.
	 */
	public boolean isValidRange() { return start<end; }

	/**
	 * Returns true if value is not null.
	 */
	public boolean isValidValue() { return null!=value;}

	/**
	 * Orders by start, then by end. Two ranges compare equal only when both match, whatever their
	 * values. Example: 2..5 sorts before 3..4, and 2..4 sorts before 2..5.
	 */
	public int compareTo(V obj) {
		if (this.start==obj.getStart() && this.end==obj.getEnd()) return 0;
		else if (this.start!=obj.getStart()) return this.start-obj.getStart();
		else return this.end-obj.getEnd();
	}


}
