package gov.nih.dgarrett.jecand.graphics.plotPanel;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Must use add(...) and remove(...) otherwise internal representation fails.
 */
public class ColumnList<T,V extends ColumnModel> extends TreeSet<ColumnModel<T,V>> implements TablePlotModel<T,V> {
	
	/**
	 * Largest end among added entries, or -1 if nothing has been added.
	 */
	private int lastColumnUsed = -1;
	
	public int getFirstColumnUsed() {
		// Both first and last column return Integer.MIN_VALUE for an empty list.
		if (isEmpty()) return Integer.MIN_VALUE;
		return this.first().getStart();
	}
	
	public int getLastColumnUsed() {
		if (isEmpty()) return Integer.MIN_VALUE;
		return lastColumnUsed;
	}
	
	public String columnName(int columnID) { return String.valueOf(columnID); }

	/**
	 * Same as TreeSet.add(...) but updates lastColumnUsed, keep this consistant whenever adding data.
	 * @param data Data to be added.
	 * @return true if set changed
	 */
	public boolean add(ColumnModel<T,V> data) {
		if (null==data) { return false; }
		// The set orders and deduplicates by compareTo. An entry with the same start and end as an
		// existing one is not stored.
		if (data.getEnd()>lastColumnUsed) lastColumnUsed = data.getEnd();
		return super.add(data);
	}
	
	/**
	 * Same as TreeSet.remove(...) but updates lastColumnUsed, keep this consistant whenever removing data.
	 * @param data Data to be removed.
	 * @return true if set changed
	 */
	public boolean remove(ColumnModel<T,V> data) {
		if (null==data) { return false; }
		
		// If it is the one thats gone to last, rest can be assumed to be OK
		if (data.getEnd()==lastColumnUsed) {
			// A rescan is needed only when the removed entry may hold the maximum end. The scan
			// skips that entry by identity.
			lastColumnUsed = -1;
			Iterator<ColumnModel<T,V>> iter = iterator();
			ColumnModel<T,V> test;
			while (iter.hasNext()) {
				test = iter.next();
				if (test!=data && test.getEnd()>lastColumnUsed) lastColumnUsed = test.getEnd();
			}
		}
		
		return super.remove(data);
	}
	



	public Iterator<ColumnModel<T,V>> iterator(ColumnRange<T,V> range) {
		if (null==range) return Collections.<ColumnModel<T,V>>emptyList().iterator();
		return iterator(range.getStart(), range.getEnd());
	}


	/**
	 * Returns an iterator over a new set, so later changes to this list do not affect it. An end
	 * below the start gives an empty iterator.
	 */
	public Iterator<ColumnModel<T,V>> iterator(int iterateStart, int iterateEnd) {
		if (iterateEnd<iterateStart) return Collections.<ColumnModel<T,V>>emptyList().iterator();
		
		Iterator<ColumnModel<T,V>> iter;
		TreeSet<ColumnModel<T,V>> newSet = new TreeSet<ColumnModel<T,V>>();
		iter = this.iterator();
		
		while (iter.hasNext()) {
			ColumnModel<T,V> data = iter.next();
			int dataEnd = data.getEnd();
			int dataStart = data.getStart();
			
			// An entry matches if it starts in the range, ends in the range, or spans it entirely.
			if (
				(dataStart>=iterateStart && dataStart<=iterateEnd) ||
				(dataEnd>=iterateStart && dataEnd<=iterateEnd) ||
				(dataStart<iterateStart && dataEnd>iterateEnd) 				
			) {
				// Entries fully inside the range are returned as they are.
				if (dataStart>=iterateStart && dataEnd<=iterateEnd) newSet.add(data);
				else {
					// Example: range 5..8 and entry 3..6 give a truncated entry 5..6 that still
					// refers to 3..6.
					int clipStart = (dataStart < iterateStart) ? iterateStart : dataStart;
					int clipEnd = (dataEnd > iterateEnd) ? iterateEnd : dataEnd;
					TruncatedColumnRange<T, V> truncated = new TruncatedColumnRange<T, V>(clipStart, clipEnd, data);
					newSet.add(truncated);
				}
			}
			
		}
		return newSet.iterator();
	}

}
