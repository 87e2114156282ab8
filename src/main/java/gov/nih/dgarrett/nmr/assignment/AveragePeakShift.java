/*
 * Holds a shift whose ppm is the mean of the unwrapped ppm values of its axis peak picks, each
 * stored under its own key. Every put, remove or clear recomputes ppm, count and rms deviation.
 * Picks with a NaN ppm are kept but are not counted. calcAverage pools two shifts by their counts.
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
import java.util.Set;

public class AveragePeakShift extends Shift
implements IDataElement, Iterable<AxisPeakPick>, Comparable,
            Cloneable, SelfMappable, WithUniqueID
{
	/**
	 * One pick per key; a put with an existing key replaces the earlier pick.
	 */
	protected HashMap<String, AxisPeakPick> peaks=new HashMap<String, AxisPeakPick>(12);
	/**
	 * After updatePPM with at least one counted pick, holds the sum of squared deviations from the
	 * mean rather than a sum of ppm values.
	 */
	protected double sum=0.0;
	protected double rms=0.0;
	/**
	 * Number of picks with a non-NaN ppm; it can be smaller than size().
	 */
	protected int count=0;
  
  public boolean equals(AveragePeakShift b) {
  	return( super.equals(b) &&
  			peaks.equals(b.peaks));
  }

	@Override
	public boolean equals(Object b) {
		if (b instanceof AveragePeakShift) return this.equals( (AveragePeakShift) b);
		else return false;
	}

	@Override
	public Object clone() {
		// The clone gets its own map, and refilling it through put recomputes ppm, count and rms.
		AveragePeakShift ditto = (AveragePeakShift) super.clone();
		ditto.peaks = new HashMap<String,AxisPeakPick>();
		for (AxisPeakPick value : peaks.values()) {
			ditto.put(value);
		}
		return ditto;
	}  
	


	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder(super.toString() );
		buff.append("\n  From Peaks:\n");
		buff.append(String.format("     %-16s  %-4s  %2s  %10s\n", "Exp-Name", "PkID", "Ax", "PPM"));
		Iterator<AxisPeakPick> iter = this.iterator();
		while (iter.hasNext() ) {
			AxisPeakPick axisPeak = iter.next();
			PeakPick peakPick = axisPeak.getPeakPick();
			String expName = ProjectName.relativeName(1, peakPick.getProjectName() );
			buff.append(String.format("     %-16s  %4d  %2d  %10.4f\n", expName, peakPick.getID(), axisPeak.getAxis(), axisPeak.getUnwrappedPPM()));
		}
		return buff.toString();
	}

  /**
   * If both are AveragePeakShift, pools their ppm values weighted by their getCount.
   * Otherwise returns the midpoint of the two ppm values. A null argument gives NaN.
   */
  public static double calcAverage(Shift a, Shift b)
  {
    if(null == a || null == b)return Double.NaN;
    double ave=Double.NaN;
    if(a instanceof AveragePeakShift &&
        b instanceof AveragePeakShift)
    {
      AveragePeakShift aShift=(AveragePeakShift)a;
      AveragePeakShift bShift=(AveragePeakShift)b;
      int count=aShift.getCount() + bShift.getCount();
      ave=(ppmTotal(aShift) + ppmTotal(bShift))/count;
    }
    else
    {
      ave=(a.getPpm() + b.getPpm())/2;
    }
    return ave;
  }

  /**
   * A zero count returns 0 instead of NaN times 0, which would itself be NaN.
   */
  private static double ppmTotal(AveragePeakShift s)
  {
    return (s.getCount() == 0) ? 0.0 : s.getPpm()*s.getCount();
  }
	
	/**
	 * Two passes: the first gives the mean, the second the root-mean-square deviation from it;
	 * e.g. 8.0 and 8.2 give ppm 8.1 and rms 0.1. With no counted picks, ppm stays NaN and rms and
	 * sum stay 0.
	 */
	protected void updatePPM()
	{
    this.ppm=Double.NaN;
    sum=0.0;
    count=0;
		Iterator iter=peaks.values().iterator();
		while(iter.hasNext())
		{
			AxisPeakPick axisPeakPick=(AxisPeakPick)iter.next();
			if(!Double.isNaN(axisPeakPick.unwrappedPPM))
			{
				sum+=axisPeakPick.unwrappedPPM;
				count++;
			}
		}
		rms=0.0;
		if(count<  1)return;
		this.ppm=sum/count;
		sum=0.0;
		count=0;
		iter=peaks.values().iterator();
		while(iter.hasNext())
		{
			AxisPeakPick axisPeakPick=(AxisPeakPick)iter.next();
			if(!Double.isNaN(axisPeakPick.unwrappedPPM))
			{
				double dev=this.ppm-axisPeakPick.unwrappedPPM;
				sum+= dev*dev;
				count++;
			}
		}
		rms=Math.sqrt(sum/count);
	}

	public int size()
	{
		return peaks.size();
	}
	
	public Iterator<AxisPeakPick> iterator()
	{
		return peaks.values().iterator();
	}
  public Set<String> keySet()
  {
    return peaks.keySet();
  }
  
  /**
   * Compares absolute intensity; returns null if no pick has a nonzero intensity, and on a tie
   * keeps the first pick met in map order.
   */
  public AxisPeakPick getLargestPeak() {
	  AxisPeakPick largestPeak = null;
	  double largestValue = 0.0;
	  for (AxisPeakPick test:peaks.values() ) {
		  double absIntens = Math.abs(test.getPeakPick().getIntensity() );
		  if (absIntens > largestValue) {
			  largestValue = absIntens;
			  largestPeak = test;
		  }
	  }
	  return largestPeak;
  }
  
	public boolean containsKey(String key)
	{
		return peaks.containsKey(key);
	}
	public void put(AxisPeakPick axisPeakPick)
	{
		// A null pick, or one without a peak pick, is ignored; a null key throws.
		if(null== axisPeakPick || null == axisPeakPick.peakPick)return;
		String key=axisPeakPick.getKey();
    if(null==key)throw new NullPointerException("key can NOT be null");
		peaks.put(key,axisPeakPick);
		updatePPM();
	}
	public AxisPeakPick get(String key)
	{
		if( ! peaks.containsKey(key) )return null;
		return peaks.get(key);
	}
	public void remove(String key)
	{
		// An unknown key returns without recomputing.
		if( ! peaks.containsKey(key) )return;
		peaks.remove(key);
		updatePPM();
	}
	public void clear()
	{
		peaks.clear();
		updatePPM();
	}
	public List<AxisPeakPick> getPeaks()
	{
		// A snapshot in map order that cannot be modified; later changes to this shift don't show
		// in it.
		return Collections.unmodifiableList(new ArrayList<AxisPeakPick>(peaks.values() ) );
	}
	
	public double getSum() {
		return sum;
	}

	public double getRms() {
		return rms;
	}
	public int getCount() {
		return count;
	}	
}
