/*
 * Decides whether one contour line passes a level filter and a rectangular region filter, using
 * bounds set up by the parent selector. checkData first picks the positive or negative level
 * settings by the contour's sign and rejects levels outside that range, odd levels when skipping
 * them, and levels missing from an explicit list. Only then does it scan the contour's points
 * against the rectangle. The constructors pass everything to the parent.
 */
package gov.nih.dgarrett.jecand.contour;

import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.primitive.IPoint1D;

/** Select contours from a specified subset of the selected rectangular region,
 *  Bounds are set by setting skip and maxlevel for positive and
 *  negative contour lines.  Any contour with at least three points inside
 *  the filter rectangle will be accepted.
**/


public class ContourStripSelect extends ContourPlaneSelect
                                 implements IDataSelector, AxisConstants,
                                            Cloneable
  {
     public ContourStripSelect (ElementRange elementRange)
        {  
          // Both corner arrays are passed as null, so the rectangle comes from whatever the parent
          // does with null corners.
          this (elementRange, (double[]) null, (double[]) null);
        }

      public ContourStripSelect (ElementRange elementRange,
                           double[] contourStart)
        {  this (elementRange, contourStart, (double[]) null); }

      public ContourStripSelect (ElementRange elementRange,
                           double[] contourStart,  double[] contourEnd)
        {
          super (elementRange, contourStart, contourEnd);
        }

    /**
     * Returns true only if the level passes every level test and at least three points fall inside
     * the rectangle.
     */
    public boolean checkData (IContour1D test)
       {
         int i;
         int nFound;

         int level = test.getLevel();
         boolean isPositive = test.getIsPositive();
         boolean isFound = false;  
         
         int minLevel;
         int maxLevel;
         boolean skipOddLevels;
         int[] selectLevels = null;

         if (isPositive)
           {
             minLevel = minPositiveLevel;
             maxLevel = maxPositiveLevel;
             skipOddLevels = skipPositiveOddLevels;
             selectLevels = selectPositiveLevels;
           }
         else
           {
             minLevel = minNegativeLevel;
             maxLevel = maxNegativeLevel;
             skipOddLevels = skipNegativeOddLevels;
             selectLevels = selectNegativeLevels;
           }

         // For example, level 3 with odd levels skipped gives 3 % 2 = 1 and is rejected; a
         // negative odd level gives -1, which also counts as odd.
         if ((level > maxLevel) || (level < minLevel) 
               || (skipOddLevels && (0!=(level % 2)) ) )
             return false;

          // A null list puts no extra limit on levels that passed the range test.
          if (null != selectLevels)
            {
              for (i=0; (!isFound && i < selectLevels.length); i++)
                  isFound = (selectLevels[i] == level);
             
              if (!isFound)
                  return false;
            }

          // count the contour points lying inside the filter rectangle
          nFound = 0;
          i = 0;
          IPoint1D data = test.getData();
          int dataSize = data.getDataSize();
          // The scan stops at the third point found, so long contours are not read in full.
          for ( ; (i < dataSize && nFound < 3); i++)
            {  double xValue = data.doubleValue(i,0);
               double yValue = data.doubleValue(i,1);

               // The bounds are inclusive, and dimension 0 is x and dimension 1 is y, matching
               // index 0 and 1 of the corner arrays.
               if ( xValue >= contourStart[0] && xValue <= contourEnd[0] 
                     && yValue >= contourStart[1] && yValue <= contourEnd[1] )
                   nFound++;           
             }

          if (nFound < 3)
              return false;
          else
              return true;
        }
   }
