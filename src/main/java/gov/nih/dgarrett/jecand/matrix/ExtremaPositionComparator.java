/*
 * Orders extrema points along one chosen axis of their positions, for use as a sorting Comparator.
 * Points that tie on that axis, or that both lack a position, fall back to the ordering of
 * ExtremaIDComparator. The axis defaults to 0 and can be changed through the constructor or
 * setSortAxis.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.primitive.IData1D;

import java.util.Comparator;

/**
 * Compare two ExtremaPoint objects. Class sorts by position. If same position sort by id.
 */
public class ExtremaPositionComparator extends ExtremaIDComparator implements Comparator, AxisConstants {
  protected int sortAxis = 0;

  public ExtremaPositionComparator() {
  }

  public ExtremaPositionComparator(int sortAxis) {
    setSortAxis(sortAxis);
  }

  public int compare(IExtremaPoint a, IExtremaPoint b) {
    // Null points sort after non-null ones, and two nulls tie.
    if (null == a || null == b) {
      if (null == a && null != b) {
        return 1;
      } else if (null != a && null == b) {
        return -1;
      } else {
        return 0;
      }
    }
    IData1D aPosition = a.getPosition();
    IData1D bPosition = b.getPosition();
    // Only the sortAxis coordinate is compared, so points that differ only on other axes tie here.
    if ((null != aPosition) && (null != bPosition)) {
      if (aPosition.isLessThan(sortAxis, bPosition, sortAxis)) {
        return -1;
      } else if (aPosition.isGreaterThan(sortAxis, bPosition, sortAxis)) {
        return 1;
      }
    } else {
      // A point with a position sorts before one without.
      if (null != aPosition && null == bPosition) {
        return -1;
      } else if (null == aPosition && null != bPosition) {
        return 1;
      }
    }
    // position equal or both positions null
    // ordering by id next
    return super.compare(a, b);
  }

  public int compare(Object a, Object b) {
    return compare((IExtremaPoint) a, (IExtremaPoint) b);
  }

  /**
   * Two comparators are equal when they sort on the same axis.
   */
  public boolean equals(Object b) {
    if (b instanceof ExtremaPositionComparator) {
      return sortAxis == ((ExtremaPositionComparator) b).sortAxis;
    } else {
      return false;
    }
  }

  public void setSortAxis(int value) {
    sortAxis = value;
  }

  public int getSortAxis() {
    return sortAxis;
  }
}
