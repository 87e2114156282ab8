/*
 * A sorted set of column entries for a table plot, with the span of columns used, iterators
 * limited to a column range, and column naming.
 */
package gov.nih.dgarrett.jecand.graphics.plotPanel;

import java.util.Iterator;
import java.util.SortedSet;

public interface TablePlotModel<T,V extends ColumnModel>
        extends SortedSet<ColumnModel<T,V>>
{
    int getFirstColumnUsed();
    int getLastColumnUsed();
    Iterator< ColumnModel<T, V> > iterator(int firstColumn, int lastColumn);
    Iterator< ColumnModel<T, V> > iterator(ColumnRange<T,V> columnRange);
    String columnName( int columnID );
}
