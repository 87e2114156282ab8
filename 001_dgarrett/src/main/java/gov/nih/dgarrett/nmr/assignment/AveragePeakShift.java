/*
 * Keeps a chemical shift whose ppm is the mean of the unwrapped ppm of its assigned axis peak
 * picks, plus the rms deviation of those values. Peaks are held in a map keyed by each pick's own
 * key. Each put, remove or clear recomputes ppm, count, sum and rms through updatePPM, so the
 * statistics track the map. calcAverage combines two shifts, weighting by peak count when both are
 * averaged shifts.
 */
package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.utility.ProjectName;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AveragePeakShift extends Shift
         implements IDataElement, Iterable<AxisPeakPick>,
                    Comparable, Cloneable, SelfMappable, WithUniqueID
{
/**  Shift averaged over the unwrapped ppm of its assigned peaks,
*    with the rms deviation of those peaks.
*/
// Data Elements

  protected HashMap<String,AxisPeakPick> peaks = new HashMap( 12 );

  /**
   * After updatePPM, sum holds the sum of squared deviations from the mean rather than the ppm
   * total. count holds the number of peaks whose unwrapped ppm is not NaN.
   */
  protected double    sum = 0.0;
  protected double    rms = 0.0;
  protected int       count = 0;

// Methods, public

  public boolean equals( AveragePeakShift b )
  {
    return ( super.equals( b ) && peaks.equals( b.peaks ) );
  }

  public boolean equals( Object b )
  {
    if ( b instanceof AveragePeakShift )
    { return equals( (AveragePeakShift)b );
    }
    else
    { return false;
    }
  }

  public Object clone( )
  { 
    AveragePeakShift ditto = (AveragePeakShift) super.clone();
    // After super.clone the copy shares this map. A fresh map refilled through put gives the copy
    // its own map and recomputed statistics, though the AxisPeakPick objects are the same ones.
    ditto.peaks = new HashMap();
    for ( AxisPeakPick value : peaks.values() )
    { ditto.put( value );
    }
    return ditto;
  }

  public String toString( )
  {
    StringBuilder buff = new StringBuilder( super.toString() );

    buff.append( "\n  From Peaks:\n" );
    buff.append( String.format( "     %-16s  %-4s  %2s  %10s\n",
                    "Exp-Name", "PkID", "Ax", "PPM" ) );
    AxisPeakPick axisPeak;
    PeakPick     peakPick;
    Iterator<AxisPeakPick> iter = this.iterator();
    String expName;
    while( iter.hasNext() )
    { axisPeak = iter.next();
      peakPick = axisPeak.getPeakPick();
      expName = ProjectName.relativeName( 1, peakPick.getProjectName() );
      buff.append( String.format( "     %-16s  %4d  %2d  %10.4f\n", 
                       expName, peakPick.getID(), axisPeak.getAxis(),
                       axisPeak.getUnwrappedPPM() ) );
    }

    return buff.toString();
  }

  public static double calcAverage( Shift a, Shift b )
  {
    if ( ( null == a ) || ( null == b ) )
    { return Double.NaN;
    }

    double ave = Double.NaN;
    if ( ( a instanceof AveragePeakShift ) && ( b instanceof AveragePeakShift ) )
    { AveragePeakShift aShift = (AveragePeakShift)a;
      AveragePeakShift bShift = (AveragePeakShift)b;
      int count = aShift.getCount() + bShift.getCount();
      // Weighted by peak count: a at 120 ppm from 3 peaks and b at 124 from 1 peak give (360 +
      // 124) / 4 = 121. If both counts are zero the result is 0/0, which is NaN.
      ave = ( ppmTotal( aShift ) + ppmTotal( bShift ) ) / count ;
    }
    else
    { ave = ( a.getPpm() + b.getPpm() ) / 2.0 ;
    }

    return ave;
  }

  /**
   * A zero count returns 0 instead of NaN times 0, which would be NaN, so an empty shift adds
   * nothing to the weighted total.
   */
  private static double ppmTotal( AveragePeakShift s )
  { return ( s.getCount() == 0 ) ? 0.0 : s.getPpm() * s.getCount();
  }

// Methods, protected

  protected void updatePPM( )
  { ppm = Double.NaN;

    sum = 0;
    count = 0;
    AxisPeakPick axisPeakPick;
    Iterator iter = peaks.values().iterator();
    while ( iter.hasNext() )
    { axisPeakPick = (AxisPeakPick)iter.next();
      // Peaks with a NaN unwrapped ppm are left out of both the mean and the deviation. With none
      // left, ppm stays NaN and rms stays 0.
      if ( ! Double.isNaN( axisPeakPick.unwrappedPPM ) )
      { sum += axisPeakPick.unwrappedPPM;
        count++;
      }
    }

    rms = 0.0;
    if ( count >= 1 )
    { ppm = sum / count;

      // rms deviation
      sum = 0.0;
      count = 0;
      iter = peaks.values().iterator();
      while ( iter.hasNext() )
      { axisPeakPick = (AxisPeakPick)iter.next();
        if ( ! Double.isNaN( axisPeakPick.unwrappedPPM ) )
        { double dev = ppm - axisPeakPick.unwrappedPPM;
          sum += dev * dev;
          count++;
        }
      }
      // Example: peaks at 120.0 and 122.0 give ppm 121.0, a sum of squares of 2, and rms sqrt(2 /
      // 2) = 1.0.
      rms = Math.sqrt( sum / count ); 
    }
  }

  // Implement IDataElement
  public int size( )
  { return peaks.size();
  }

  // Implement Iterable
  public Iterator<AxisPeakPick> iterator( )
  { return peaks.values().iterator();
  }

  /**
   * Returns the pick with the largest absolute intensity, and the first one found in map order
   * wins ties. Returns null when the map is empty or every intensity is zero.
   */
  public AxisPeakPick getLargestPeak( )
  { AxisPeakPick largestPeak = null;
    double       largestValue = 0.0;
    double       absIntens;
    for( AxisPeakPick test : peaks.values() )
    { absIntens = Math.abs( test.getPeakPick().getIntensity() );
      if ( absIntens > largestValue )
      { largestValue = absIntens;
        largestPeak = test;
      }
    }
    return largestPeak;
  }

  public boolean containsKey( String key )
  { return peaks.containsKey( key );
  }

  public void put( AxisPeakPick axisPeakPick )
  {
    // A null pick, or one with no PeakPick, is ignored, while a null key throws. A pick with an
    // existing key replaces the old one.
    if ( ( null == axisPeakPick ) || ( null == axisPeakPick.peakPick ) )
    { return;
    }
    
    String key = axisPeakPick.getKey();
    if ( null == key )
    { throw new NullPointerException( "key can NOT be null" );
    }
    peaks.put( key, axisPeakPick );

    updatePPM();
  }

  public AxisPeakPick get( String key )
  {
    if ( ! peaks.containsKey( key ) )
    { return null;
    }

    return peaks.get( key );
  }

  public void remove( String key )
  {
    if ( peaks.containsKey( key ) )
    { peaks.remove( key );
      updatePPM();
    }
  }

  public void clear( )
  { peaks.clear();
    updatePPM();
  }

  public List<AxisPeakPick> getPeaks( )
  { // return unmodifiable list
    // The list is a snapshot copy, so later changes to the shift do not show in it.
    return Collections.unmodifiableList( new ArrayList( peaks.values() ) );
  }

  public double getSum( )
  { return sum;
  }

  public double getRms( )
  { return rms;
  }

  public int getCount( )
  { return count;
  }

}
