/*
 * Refines the position of a peak in a volume of matrix elements. Each range axis is first snapped
 * to a grid point and given a sub-grid offset from the inherited interpolation. If the intensity
 * at that grid point reaches the contour server's minimum threshold, contours through the point
 * are fetched, and one contour per level is kept: the one whose vertex mean lies nearest the input
 * position. The two contour-axis coordinates are then replaced with the mean of all kept vertices.
 * The float optimizePosition runs updateContourSelector, updateSelectedContours and
 * averageContours in that order, and they pass results through the shared contourSelector,
 * maxContourLevel and selectedContours fields.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.contour.Contour1D;
import gov.nih.dgarrett.jecand.contour.ContourDynamicList;
import gov.nih.dgarrett.jecand.contour.ContourLevelSelector;
import gov.nih.dgarrett.jecand.contour.ContourParams;
import gov.nih.dgarrett.jecand.contour.ContourServer;
import gov.nih.dgarrett.jecand.contour.IContour1D;
import gov.nih.dgarrett.jecand.contour.IContourCollection;
import gov.nih.dgarrett.jecand.primitive.ToByte;
import gov.nih.dgarrett.jecand.primitive.ToDouble;
import gov.nih.dgarrett.jecand.primitive.ToFloat;
import gov.nih.dgarrett.jecand.primitive.ToInt;
import gov.nih.dgarrett.jecand.primitive.ToLong;
import gov.nih.dgarrett.jecand.primitive.ToShort;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.Iterator;

public class ContourAveragedPosition extends ParabolaFittedFloat 
               implements OptimizedPoint, WithDebugLevel, AxisConstants {

   /**
    * Must be set before optimizePosition can do any contour work; while it is null,
    * optimizePosition returns only the interpolated position.
    */
   protected ContourLevelSelector contourSelector = null;
   /**
    * Source of both the contour parameters and the contour data; when null, optimizePosition stops
    * after interpolation.
    */
   protected ContourServer contourServer = null;
   /**
    * Replaced on each contour pass and nulled at its start, so it stays null when that pass
    * returns early.
    */
   protected IContourCollection selectedContours = null;
   /**
    * Copied from the selector in updateContourSelector; in this class it is only printed for
    * debugging.
    */
   protected int maxContourLevel;
   /**
    * When true, the selector's observed intensity is not updated, so levels chosen earlier keep
    * applying.
    */
   protected boolean useExistingLevels = false;

    /**
     * Returns the same text whatever the object's state.
     */
    public String toString() {
        return "ContourAveragedPosition: keapSign= true";
    }

   /**
    * Readies the selector for one point: it takes the server's parameters if it has none, records
    * the intensity and grid point, and gets its window. Each contour axis gets the full volume
    * extent; every other axis is pinned to the rounded input coordinate, which picks one plane.
    * contourServer must be non-null, since it is used before any null check.
    */
   protected void updateContourSelector (
                           float[] value, int[] matrixID, IMatrixElements volume) {
      ContourParams contourParams = contourServer.getContourParams();
      if (null == value || null == matrixID) return;
      if (null == contourParams) return;
      ContourParams selectorParams = contourSelector.getContourParams();
      // Parameters already on the selector are kept even when the server's differ.
      if (null == selectorParams) contourSelector.setContourParams(contourParams);

      if (debugLevel >= 30) { 
         System.out.println ("ContourAveragedPosition.updateContourSelector ");
         System.out.println ("   contourParams: " + contourParams);
         System.out.println ("   selectorParams: " + selectorParams);
      }

      // Intensity is read at the grid point, not at the interpolated position.
      double intensity = volume.doubleValue(matrixID);
      if (!useExistingLevels) {
         contourSelector.setObservedIntensity(intensity);
      }
      contourSelector.setObservedPoint(matrixID);
      maxContourLevel = contourSelector.getMaxContourLevel();

      int dimCount = volume.getDimCount();
      int[] volumeSize = volume.getSize();
      int[] volumeStart = volume.getStart();
      int cntrAxis;
      for(int axis=0; axis < dimCount; axis++) {
         if(contourSelector.isContourAxis(axis)) {
            if (contourSelector.getContourAxis(0) == axis) cntrAxis = 0;
            else cntrAxis = 1;
            contourSelector.setSize (volumeSize[axis], axis);
            contourSelector.setStart (volumeStart[axis], axis);
            if (debugLevel >= 50) { 
               System.out.println (
                  "   volume for " + axis + ":  (" + 
                   volumeStart[axis] + "," + volumeSize[axis] + ")");
            }
         } else {
            // Pins the plane: an input coordinate of 12.6 gives start 13, and 12.4 gives 12.
            contourSelector.setStart (Math.round (value[axis]), axis);
         }
      }
      if (debugLevel >= 30) { 
         System.out.println ("   contourSelector is " + contourSelector);
         System.out.println ("   contourParams: "
                             + contourSelector.getContourParams());
         System.out.println ("   volume X: (" + 
             volumeStart[0] + "," + volumeSize[0] + ")");
         System.out.println ("   volume Y: (" + 
             volumeStart[1] + "," + volumeSize[1] + ")");
      }
      return;
   }

   /**
    * Mean of one contour-local coordinate (0 or 1) over all vertices; NaN for a null contour, an
    * axis outside 0..1 or an empty contour. Used only in debug output.
    */
   private double center (IContour1D aContour, int axis) {
       if (null == aContour || axis < 0 || axis >= 2) return Double.NaN;
       if (0 == aContour.getContour1DLength()) return Double.NaN;
       double sum = 0D;
       int sz = aContour.getContour1DLength();
       for (int c=0; c < sz; c++) sum += aContour.floatValue(c,axis);
       return sum/sz;
   }
   /**
    * Squared distance from (xPosition, yPosition) to the vertex mean. For vertices
    * (0,0),(2,0),(2,2),(0,2) the mean is (1,1), so the point (4,5) gives 9+16=25. An empty contour
    * divides by zero and yields NaN; both callers skip empty contours first.
    */
   protected double distanceSquared
         (float xPosition, float yPosition, IContour1D aContour) {
      double sumX = 0D;
      double sumY = 0D;
      int sz = aContour.getContour1DLength();
      for (int c=0; c < sz; c++) {
         sumX += aContour.floatValue(c,0);
         sumY += aContour.floatValue(c,1);
      }
      sumX /= (double) sz;
      sumY /= (double) sz;
      return  (sumX-xPosition)*(sumX-xPosition) + 
              (sumY-yPosition)*(sumY-yPosition);
   }


   /**
    * Fetches the contours matching the selector, keeps for each level the non-empty contour whose
    * vertex mean is nearest position, and stores the survivors in a new list in ascending level
    * order.
    */
   protected void updateSelectedContours (float[] position) {  
      if (debugLevel >= 30) {
         System.out.println ("ContourAveragedPosition.updateSelectedContours: ");
         System.out.println ("   contourSelector.getContourParams(): "
                              + contourSelector.getContourParams());
      }
      IContourCollection contours = contourServer.getData(contourSelector);
      // The cast needs the collection to return an array whose runtime type is IContour1D[]; a
      // plain Object[] would throw ClassCastException.
      IContour1D[] cntrArray = (IContour1D[]) contours.toArray();

      int maxObservedLevel = 0;
      for (int i=0; i<cntrArray.length; i++) {
          if (null == cntrArray[i]) continue;
          if (cntrArray[i].getContour1DLength() <= 0) continue;
          // Adding one turns the highest level into a slot count: if the highest level seen is 4,
          // the arrays get length 5, with indexes 0..4.
          int level = 1 + cntrArray[i].getLevel();
          if (level > maxObservedLevel) maxObservedLevel = level;
      }

      // A level with no non-empty contour stays null and is skipped when the list is built.
      IContour1D[] cntrByLevel = new IContour1D[maxObservedLevel];
      double[] distByLevel = new double[maxObservedLevel];
      for (int level = 0; level < maxObservedLevel; level++) {
          cntrByLevel[level] = null;
          // MAX_VALUE means the distance has not been computed yet, so a level holding a single
          // contour never costs a distance calculation.
          distByLevel[level] = Double.MAX_VALUE;
      }

      if (debugLevel >= 30) {
         System.out.println ("ContourAveragedPosition.updateSelectedContours: ");
         System.out.println ("   contours.size() is:  " + contours.size());
         System.out.println ("   maxContourLevel is:  " + maxContourLevel);
         System.out.println ("   maxObservedLevel is: " + maxObservedLevel);
         System.out.print   ("   position = [ ");
         for (int jjj = 0; jjj < position.length; jjj++) {
            System.out.print (position[jjj]);
            if (jjj + 1 < position.length) System.out.print (", ");
         }
         System.out.println (" ]");
         System.out.println ();
      }

      // The reference point is taken on the volume axes mapped to the contours' local axes 0 and
      // 1.
      float xPosition = position[contourSelector.getContourAxis(0)];
      float yPosition = position[contourSelector.getContourAxis(1)];
      for (int i=0; i<cntrArray.length; i++) {
         if (null == cntrArray[i]) continue;
         if (cntrArray[i].getContour1DLength() <= 0) continue;
         int level = cntrArray[i].getLevel();
         // The first contour at a level is taken without measuring; the first rival triggers a
         // lazy distance for the holder. For example, a holder at distance 9 and a rival at 4
         // leave the rival in place; on a tie the earlier one stays.
         if (null == cntrByLevel[level]) {
             cntrByLevel[level] = cntrArray[i];
         } else {
             if (Double.MAX_VALUE == distByLevel[level]) {
                 distByLevel[level] = distanceSquared (
                        xPosition, yPosition, cntrByLevel[level]);
             }
             double distance = distanceSquared (
                     xPosition, yPosition, cntrArray[i]);
             if (distance < distByLevel[level]) {
                 cntrByLevel[level] = cntrArray[i];
                 distByLevel[level] = distance;
             }
         }
      }

      if (debugLevel >= 50) { System.out.println
                           ("ContourAveragedPosition.updateSelectedContours:  Selected Contours");
         System.out.println ("  Lvl     X0    Y0");
      }
      // A fresh list replaces any earlier selection, so no contours carry over between calls.
      selectedContours = new ContourDynamicList (contourSelector);

      for (int level = 0; level < maxObservedLevel; level++) {
          if (null != cntrByLevel[level]) {
              // The cast requires the server's contours to be Contour1D instances.
              selectedContours.add((Contour1D) cntrByLevel[level]);
              if (debugLevel >= 50) { 
                  System.out.println ("  " + level +
                                      "  " + center(cntrByLevel[level], 0) + 
                                      "  " + center(cntrByLevel[level], 1));
              }
          }
      }
   }

   /**
    * Pools every vertex of every selected contour instead of averaging per-contour means, so
    * longer contours weigh more. A contour with three vertices at x=0 and one with a single vertex
    * at x=4 give x=1, not 2. Writes into position in place only when at least one vertex exists;
    * otherwise position is left unchanged.
    */
   protected void averageContours (float[] position) {  
      if (debugLevel >= 30) {
         System.out.println ("ContourAveragedPosition.averageContours: ");
         System.out.print   ("   position = [ ");
         for (int jjj = 0; jjj < position.length; jjj++) {
            System.out.print (position[jjj]);
            if (jjj + 1 < position.length) System.out.print (", ");
         }
         System.out.println (" ]");
         System.out.println ();
         System.out.println ("   selectedContours = " +  selectedContours);
         System.out.println ("   contourSelector =  " +  contourSelector);
      }
      if (null == position) return;
      if (null == selectedContours) return;
      if (null == contourSelector) return;

      double sumX = 0D;
      double sumY = 0D;
      int count = 0;
      int length = 0;
      Contour1D contour = null;

      Iterator iter = selectedContours.iterator();
      while (iter.hasNext()) {
         contour = (Contour1D) iter.next();
         length = contour.getContour1DLength();
         for (int i=0; i < length; i++) {
            sumX += contour.floatValue(i,0);
            sumY += contour.floatValue(i,1);
            count ++;
         }
      }
      if (count >= 1) {
         int x = contourSelector.getContourAxis(0);
         int y = contourSelector.getContourAxis(1);
         // Contour-local coordinates 0 and 1 are written back to the volume axes the selector maps
         // them to; all other axes are left untouched.
         position[x] = (float)(sumX/count);
         position[y] = (float)(sumY/count);
         if (debugLevel >= 40) {
            System.out.println ("   Count is: " + count);
            System.out.println ("   Contour X is " + x);
            System.out.println ("   Contour Y is " + y);
            System.out.println ("   Sum X is " + sumX);
            System.out.println ("   Sum Y is " + sumY);
            System.out.println ("   Count is: " + count);
         }
      }
      if (debugLevel >= 30) {
         System.out.println ("   After averaging Contour Points");
         System.out.print   ("   position = [ ");
         for (int jjj = 0; jjj < position.length; jjj++) {
            System.out.print (position[jjj]);
            if (jjj + 1 < position.length) System.out.print (", ");
         }
         System.out.println (" ]");
         System.out.println ();
      }
      return;
   }

    /*
     *  Uses the deltas from interpolation, then replaces the coordinates
     *  on the contour axes with the average of the selected contours.
     *
     */
    public float[] optimizePosition(float[] value, IMatrixElements volume) {
        // Input coordinates on the range axes are rounded to grid points, offset by interpolation,
        // and then on the contour axes replaced by the contour average when the threshold and
        // setup allow.
        if (debugLevel >= 30) {
           System.out.println ("ContourAveragedPosition.optimizePosition: At Top");
           System.out.println ("   value:  " + value);
           System.out.println ("   volume: " + volume);
        }
        if (value == null) {
            return value;
        } else {
            if (volume == null) {
                return value;
            } else {
                int axis = 0;
                volume.getDimCount();
                int rangeCount = volume.getRangeCount();
                int[] rangeID = new int[rangeCount];
                // Rounds each range-axis coordinate to its grid index, so 7.4 becomes 7, and
                // converts it to that range's ID.
                for(int rid = 0; rid < rangeCount; rid++) {
                    axis = volume.getRangeAxis(rid);
                    int matrixID = Math.round(value[axis]);
                    rangeID[rid] = volume.toRangeID(matrixID, rid);
                }
                // Working on a copy leaves the caller's array intact, and the unrounded input
                // stays available for the selector and the distance reference.
                float[] localExtrema = value.clone();

                // One offset per range axis, in the same order as rangeID.
                float[] delta = getInterpolationDelta(volume, rangeID, rangeCount);

                for(int rid = 0; rid < rangeCount; rid++) {
                    axis = volume.getRangeAxis(rid);
                    // A grid index of 7 with a delta of 0.3 gives 7.3; axes outside the ranges
                    // keep their input values.
                    localExtrema[axis] = volume.toMatrixID(rangeID[rid], rid) + delta[rid];
                }

                ContourParams contourParams =
                    (null == contourServer) ? null : contourServer.getContourParams();
                // The absolute value lets negative peaks pass the threshold as well; a weaker
                // point keeps the interpolated result and skips the contours.
                double intensity = volume.doubleValue(volume.toMatrixID(rangeID));
                if (null != contourParams
                        && Math.abs (intensity) < contourParams.getMinThreshold()) {
                    return localExtrema;
                }
                /* Get new contours to work with */
                selectedContours = null;
                if (null == contourSelector) return localExtrema;
                if (null == contourServer) return localExtrema;
                // The original input, not the interpolated copy, pins the non-contour planes and
                // is the reference for the nearest-contour choice; only the averaging step writes
                // to localExtrema.
                updateContourSelector (value, volume.toMatrixID(rangeID), volume);
                updateSelectedContours (value);
                averageContours(localExtrema);
                return localExtrema;
            }
        }
    }

    /**
     * Converts to float, runs the float version and converts back, so values are held at float
     * precision along the way. A null volume returns the same input array, not a copy.
     */
    public double[] optimizePosition(double[] value, IMatrixElements volume) {
        if (value == null) {
            return value;
        } else {
            if (volume == null) {
                return value;
            } else {
                return ToDouble.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
            }
        }
    }

    /**
     * Same float round trip; converting the result back to bytes is left to ToByte.
     */
    public byte[] optimizePosition(byte[] value, IMatrixElements volume) {
        if (value == null) {
            return value;
        } else {
            if (volume == null) {
                return value;
            } else {
                return ToByte.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
            }
        }
    }

    /**
     * Same float round trip with the result converted by ToShort.
     */
    public short[] optimizePosition(short[] value, IMatrixElements volume) {
        if (value == null) {
            return value;
        } else {
            if (volume == null) {
                return value;
            } else {
                return ToShort.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
            }
        }
    }

    /**
     * Same float round trip with the result converted by ToInt.
     */
    public int[] optimizePosition(int[] value, IMatrixElements volume) {
        if (value == null) {
            return value;
        } else {
            if (volume == null) {
                return value;
            } else {
                return ToInt.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
            }
        }
    }

    /**
     * Same float round trip with the result converted by ToLong; large long values pass through
     * float precision.
     */
    public long[] optimizePosition(long[] value, IMatrixElements volume) {
        if (value == null) {
            return value;
        } else {
            if (volume == null) {
                return value;
            } else {
                return ToLong.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
            }
        }
    }

    /**
     * No check is made; a null value makes optimizePosition skip contour averaging.
     */
    public void setContourSelector(ContourLevelSelector value) { 
        contourSelector = value; 
    }
    public ContourLevelSelector getContourSelector() { 
        return contourSelector; 
    }

    /**
     * Apart from the debug output of the old and new servers, this only replaces the field; the
     * selector's parameters are not updated here.
     */
    public void setContourServer(ContourServer value) {
       if (debugLevel >= 40) {
          System.out.println ("ContourAveragedPosition.setContourServer:  At Top");
          System.out.println ("   Previous contourServer is: " +  contourServer);
          if (null != contourServer) {
             ContourParams cParams = contourServer.getContourParams();
             if (null == cParams) {
                System.out.println ("   Previous contourServer.getContourParams is:  null ");
             } else {
                System.out.println ("   Previous projectName is: " +  
                                    cParams.getProjectName());
             }
          }
          System.out.println ("   Current contourServer is: " +  value);
          if (null != value) {
             ContourParams cParams = value.getContourParams();
             if (null == cParams) {
                System.out.println ("   Current contourServer.getContourParams is:  null ");
             } else {
                System.out.println ("   Current projectName is: " +  
                                    cParams.getProjectName());
             }
          }         
       }
       contourServer = value; 
    }
    public ContourServer getContourServer() { 
        return contourServer; 
    }

    /**
     * Returns the field itself from the latest call, or null when that call skipped contour
     * selection.
     */
    public IContourCollection getSelectedContours() {
       return selectedContours;
    }

    public boolean isUseExistingLevels() {
       return useExistingLevels;
    }
    /**
     * Takes effect on the next updateContourSelector call.
     */
    public void setUseExistingLevels(boolean value) {
       useExistingLevels = value;
    }
}
