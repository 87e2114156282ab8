package gov.nih.dgarrett.jecand.strips;

import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.contour.IContour1D;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.primitive.IPoint1D;

/**
 * ContourStripSelect is used to select the contours of a plane that lie within the rectangle of a strip.
 */
public class ContourStripSelect extends ContourPlaneSelect implements IDataSelector, AxisConstants, Cloneable {

  //========================================================================
  // Constructors
  //========================================================================

  /**
   * construct a ContourStripSelect from given elementRange
   */
  public ContourStripSelect( ElementRange elementRange ) {
    this( elementRange, ( double[] ) null, ( double[] ) null );
  }


  /**
   * construct a ContourStripSelect from the coordinates of the start corner
   */
  public ContourStripSelect( ElementRange elementRange, double[] contourStart ) {
    this( elementRange, contourStart, ( double[] ) null );
  }


  /**
   * construct a ContourStripSelect from the coordinates of the two corners
   */
  public ContourStripSelect( ElementRange elementRange, double[] contourStart, double[] contourEnd ) {
    super( elementRange, contourStart, contourEnd );
  }



  //========================================================================
  // overiding ContourPlaneSelect functions
  //========================================================================
  /**
   * allow access to select specific contours in the plane
   */
  @Override
  public boolean checkData( IContour1D test ) {
    int i = 0;
    int[] selectLevels = null;
    int level = test.getLevel();
    boolean isPositive = test.getIsPositive();
    boolean isFound = false;

    int minLevel;
    int maxLevel;
    boolean skipOddLevels;

    // Positive and negative contours use separate limits. A contour passes only if its level lies
    // in [min, max], is not odd when odd levels are skipped, is in the select list when one is
    // set, and has at least 3 points inside the strip rectangle.
    if( isPositive ) {

      minLevel = minPositiveLevel;
      maxLevel = maxPositiveLevel;
      skipOddLevels = skipPositiveOddLevels;
      selectLevels = selectPositiveLevels;
    } else {
      minLevel = minNegativeLevel;
      maxLevel = maxNegativeLevel;
      skipOddLevels = skipNegativeOddLevels;
      selectLevels = selectNegativeLevels;
    }

    // check if the level is in range and not a skipped odd level
    if( level > maxLevel || level < minLevel || ( skipOddLevels && ( level % 2 != 0 ) ) ) {
      return false;
    }

    // check if it is in the userSpace values to select
    if( selectLevels != null ) {
      // A null select list allows every level in range. The scan stops at the first match.
      i = 0;
      isFound = false;

      while( i < selectLevels.length && !isFound ) {
        isFound = ( selectLevels[i] == level );
        i++;
      }

      if( !isFound ) {
        return false;
      }
    }

    // check if enough points lie inside the strip rectangle
    i = 0;
    int nFound = 0;

    IPoint1D data = test.getData();
    int dataSize = data.getDataSize();

    // Columns 0 and 1 are x and y. Bounds are inclusive, so contourStart must hold the lower
    // corner or no point passes. Counting stops at the third inside point.
    while( i < dataSize && nFound < 3 ) {

      double xValue = data.doubleValue( i, 0 );
      double yValue = data.doubleValue( i, 1 );

      if( xValue >= contourStart[0] && xValue <= contourEnd[0] && yValue >= contourStart[1] && yValue <= contourEnd[1] ) {

        nFound++;
      }

      i++;
    }

    // A contour with 3 points inside passes even when the rest of it lies outside.
    if( nFound < 3 ) { // fewer than 3 points are inside
      return false;
    }

    // passed all checks so return true
    return true;
  }

}
