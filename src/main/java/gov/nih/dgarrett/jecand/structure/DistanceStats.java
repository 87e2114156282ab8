/*
 * Accumulates running statistics over distances passed to update: overall minimum, maximum, count
 * and sum, plus a separate count and sum for distances inside an inclusive accept range that each
 * call supplies. Averages are computed on request, and clear restores the initial empty state.
 */
package gov.nih.dgarrett.jecand.structure;

public class DistanceStats implements Cloneable{

  protected double sumForAll      = 0;
  protected double sumForAccepted = 0;
  /**
   * Starts at Double.MAX_VALUE so the first recorded distance replaces it; maxDistance starts at
   * 0, so it stays 0 when every distance is negative.
   */
  protected double minDistance    = Double.MAX_VALUE;
  protected double maxDistance    = 0;
  protected int count            = 0;
  protected int countAccept      = 0;

  public void update(double distance, double minAcceptDistance, double maxAcceptDistance){

    // NaN distances are dropped before anything is touched, so they change no count, sum or bound.
    if(Double.isNaN(distance)){ return; }
    if(distance<minDistance){ minDistance = distance; }
    if(distance>maxDistance){ maxDistance = distance; }
    ++count;
    sumForAll += distance;
    // Both bounds are inclusive: with bounds 2.0 and 5.0, the values 2.0 and 5.0 are accepted but
    // 5.1 is not, though 5.1 still counts toward the overall figures.
    if(distance >= minAcceptDistance && distance <= maxAcceptDistance){
      ++countAccept;
      sumForAccepted += distance;
    }
  }

  public void clear(){
    sumForAll      = 0.0;
    sumForAccepted = 0.0;
    minDistance    = Double.MAX_VALUE;
    maxDistance    = 0.0;
    count          = 0;
    countAccept    = 0;
  }

  public Object clone() {
    try{
      // We can use Object.clone() because we don't have
      // any references foer the contained objects
      DistanceStats obj = (DistanceStats)super.clone();
      return obj;
    }catch (CloneNotSupportedException e) {
      // This should never happen.  We implement Cloneable.
      throw new InternalError();
    }
  }

  public double getMinDistance(){ return minDistance; }
  public double getMaxDistance(){ return maxDistance; }

  public double getAverageForAll(){
    // Returns NaN instead of dividing by zero when nothing has been recorded;
    // getAverageForAccepted does the same when nothing was accepted.
    if(0 == count){ return Double.NaN; }
    return sumForAll / count;
  }

  public double getAverageForAccepted(){
    if(0 == countAccept){ return Double.NaN; }
    return sumForAccepted / countAccept;
  }

  public int getCountAccept(){ return countAccept; }

  public int getCount(){ return count; }
}
