package gov.nih.dgarrett.jecand.contour;

import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.matrix.ElementRange;

import java.util.Iterator;

/**
 * Interface for a collection of contours.
 *
 */

public interface IContourCollection extends IDataElements
  {
     public void clear();
     public String toString();
     /**
      * Takes the concrete Contour1D type, not IContour1D.
      */
     public boolean add (Contour1D newContour);

     /** Returns <tt>true</tt> if there are no contours in this collection,
      * including empty contours */
     public boolean isEmpty();

     /** Number of contours in this collection */
     public int size ();
     /** Returns the contours in this collection as an array */
     public Object[] toArray ();
     /** Number of contours with positive levels in this collection */
     public int getPositiveSize ();
     /** Number of contours with negative levels in this collection */
     public int getNegativeSize ();

     /** Number of data points in the longest contour in the collection. */
     public int getLongestLength ();

     /**
      * Yields Contour1D elements.
      */
     public Iterator<Contour1D> iterator ();
     public Iterator<Contour1D> iteratorV4();
     /**
      * Returns the ContourPlaneSelect type, which is the base of ContourStripSelect.
      */
     public ContourPlaneSelect getContourSelector ();
     public ElementRange getElementRange ();
  }
