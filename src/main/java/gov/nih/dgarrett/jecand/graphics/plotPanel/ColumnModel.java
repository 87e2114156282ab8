/*
 * A value of type T over an inclusive column span; ColumnList's TreeSet orders these by compareTo,
 * which also decides what counts as a duplicate.
 */
package gov.nih.dgarrett.jecand.graphics.plotPanel;

public interface ColumnModel<T, V extends ColumnModel> extends Comparable<V> {
	
	public void setStart(int value);
	public int getStart();
	
	public void setEnd(int value);
	public int getEnd();
	
	public void setColumnID(int value);
	public int getColumnID();
	
	public void setValue(T value);
	public T getValue();
	
	public boolean isValidColumn();
	public boolean isValidRange();
	public boolean isValidValue();


}
