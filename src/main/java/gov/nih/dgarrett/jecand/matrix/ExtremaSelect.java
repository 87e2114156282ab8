package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.primitive.IntData1D;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.event.SwingPropertyChangeSupport;

//**************************************************************************
/** A simple selector for extrema dataTaps */
//**************************************************************************
public class ExtremaSelect
	implements IDataSelector, AxisConstants, Cloneable, WithDebugLevel
//**************************************************************************
{
	//==========================================================================
	// DEFAULT FILTER STATUSES
	
	/** Is the filter turned on at all? */
	protected boolean filterEnabled = false;
	
	/** Does this selector accept a particular ID range? */
	protected boolean isIDFilter = false;
	
	/** Minimum ID allowed */
	protected int idMin = -99;
	
	/** Maximum ID allowed */
	protected int idMax = -99;
	
	/** Does this selector accept a particular position range? */
	protected boolean isPositionFilter = false;
	
	/** Minimum Position coordinates allowed */
	protected IData1D positionMin = null;
	
	/** Maximum Position coordinates allowed */
	protected IData1D positionMax = null;
	
	/** Full size of the 2D data matrix */
	protected IData1D fullSize = null;
	
	/** A parameter that indicates how far to wrap around the 2D data matrix */
	protected IData1D wrappedSize = null;
	
	/** Minimum Position coordinates as the last wrap update left them */
	protected IData1D wrappedMin = null;
	
	/** Does this selector accept a particular Intensity range? */
	protected boolean isIntensityFilter = false;
	
	/** Minimum Intensity allowed */
	protected double intensityMin = 0.0;
	
	/** Maximum Intensity allowed */
	protected double intensityMax = 0.0;
	
	/** Does this selector accept a particular Status? */
	protected boolean isStatusFilter = false;
	
	/** Acceptable Statuses */
	protected int[] statusAccept = null;
	
	//==========================================================================
	// DEBUG
	
	/** Debug Level enabled for this class */
	protected int debugLevel = 0;
	
	//==========================================================================
	// CHANGE SUPPORT
	
	/** Manages and creates events */
	protected SwingPropertyChangeSupport changeManager = null;
	
	//==========================================================================
	// COMPATIBILITY MEMBERS
	
	/** @return True if the dataTap is compatible with this selector */
	public boolean compatibleDataTap(IDataTap dataTap)
	{
		// A null tap, an empty tap or a tap whose first element is null all count as compatible,
		// and only the first element is examined.
		boolean isOK = true;
		if(null!=dataTap)
		{
			IDataElement dataElement = null;
			Iterator<IDataElement> iter = dataTap.iterator();
			if(iter.hasNext())
			{
				dataElement = iter.next();
			}
			if(null!=dataElement)
			{
				isOK = dataElement instanceof IExtremaPoint;
			}
		}
		return isOK;
	}
	
	//==========================================================================
	// CHECK DATA
	
	/** Check if a point is a member of this DataTap */
	public boolean checkData(ExtremaPoint test)
	{
		// Filters are applied in order ID, intensity, status, position, and the first one that
		// fails rejects the point; all range bounds are inclusive.
		int id = test.getID();
		if(isIDFilter)
		{
			id = test.getID();
			if(id<idMin || id>idMax)
			{
				return false;
			}
		}
		
		if(isIntensityFilter)
		{
			double intensity = test.getIntensity();
			if(intensity<intensityMin || intensity>intensityMax)
			{
				return false;
			}
		}
		
		if(isStatusFilter)
		{
			boolean isFound = false;
			int status = test.getStatus();
			// An empty accept list rejects every point.
			for(int i=0;i<statusAccept.length && !isFound; ++i)
			{
				isFound = status == statusAccept[i];
			}
			if(!isFound)
			{
				return false;
			}
		}
		
		if(isPositionFilter)
		{
			if(debugLevel>=30)
			{
				System.out.println("");
				System.out.println("*******************************************");
				System.out.println("ExtremaSelect.checkData: ");
				System.out.println("   id=          "+id);
				if(test instanceof PeakPick)
				{
					System.out.println("   projectName= "+((PeakPick) test).getProjectName());
				}
				System.out.println("   positionMin= "+positionMin);
				System.out.println("   positionMax= "+positionMax);
			}
			boolean isOK = true;
			IData1D position = test.getPosition();
			// The point's own dimension count sets the loop length, so both bounds need at least
			// that many axes.
			int dimCount = position.getDataSize();
			for(int i=0; i<dimCount&&isOK; ++i)
			{
				// The bound is asked to compare against the point, so each bound must hold a value
				// for every axis of the point.
				isOK =	positionMin.isLessThanOrEquals(i, position, i) &&
						positionMax.isGreaterThanOrEquals(i, position, i);
				if(debugLevel>=40)
				{
					System.out.println("   For axis: "+i+" position: "+position.doubleValue(i));
					if(null!=wrappedSize)
					{
						System.out.println("   wrappedSize(i): "+wrappedSize.doubleValue(i));
					}
					System.out.println("   isOK: "+isOK);
				}

				// The wrap test runs only on an axis whose first test failed and whose wrappedSize
				// is at least 0.5, since non-wrapping axes store 0 there.
				if(!isOK && wrappedSize!=null && wrappedSize.doubleValue(i)>=0.5)
				{
					// Try again with the wrap-around
					double size = fullSize.doubleValue(i);
					double value = position.doubleValue(i);
					double min = positionMin.doubleValue(i);
					double max = positionMax.doubleValue(i);
					double wrapped = wrappedSize.doubleValue(i);
					// A point lying outside the valid span of -0.5 to size-0.5 is shifted by one
					// full size, so with size 100 a value of -3 is tested as 97.
					if(value<-0.5)
					{
						value += size;
					}
					if(value>size-0.5)
					{
						value -= size;
					}
					// With size 100, min -10 and max 20, the stored bounds are 90 to 99.5 with
					// wrappedSize 20, so a point at 5 fails the first test but passes here on the
					// wrapped span from -0.5 to 20.
					isOK = 	(value>=min && value<=max) ||
							(value>=-0.5 && value<=wrapped);
					if(debugLevel>=50)
					{
						System.out.println("   Wrapped Position: "+value);
						System.out.println("   Wrapped min: "+min);
						System.out.println("   Wrapped max: "+max);
						System.out.println("   Wrapped wrapped: "+wrapped);
						System.out.println("   Wrapped isOK: "+isOK);
					}
				}
			}
			
			if(!isOK)
			{
				return false;
			}
		}
		
		return true;
	}
	
	//==========================================================================
	// CHECK DATA
	
	/** Check if a point is a member of this DataTap */
	public boolean checkData(Object test)
	{
		// Anything that is not an ExtremaPoint, null included, is rejected.
		if(test instanceof ExtremaPoint)
		{
			return checkData((ExtremaPoint)test);
		}
		return false;
	}
	
	//==========================================================================
	// TO STRING / TO PROP STRING
	
	/** Converts everything to a String */
	public String toString()
	{
		return	"ExtremaSelect:\n"+
				"     "+propToString();
	}
	
	/** Converts the filter properties to a String */
	public String propToString()
	{
		StringBuffer sBuff;
		
		sBuff = new StringBuffer("        isIDFilter= "+isIDFilter);
		if(isIDFilter)
		{
			sBuff.append(" ["+idMin+", "+idMax+"]");
		}
		sBuff.append("\n");
		
		CStyleFormat cf = new CStyleFormat("%6.2f");
		CStyleFormat ce = new CStyleFormat("%6.2e");
		sBuff.append("        isPositionFilter= "+isPositionFilter+"\n");
		if(isPositionFilter)
		{
			int dataSize = positionMin.getDataSize();
			for(int i=0;i<dataSize; ++i)
			{
				// One line is written per axis of positionMin, using shortName from AxisConstants
				// as the axis label.
				sBuff.append("             "+shortName[i]+" ["+cf.format(positionMin.doubleValue(i))+", "+cf.format(positionMax.doubleValue(i))+"]\n");
			}
		}
		
		// The %8.2g format is assigned but the intensity range below is printed with the %6.2e
		// format.
		cf = new CStyleFormat("%8.2g");
		sBuff.append("        isIntensityFilter= "+isIntensityFilter);
		if(isIntensityFilter)
		{
			sBuff.append(" ["+ce.format(intensityMin)+", "+ce.format(intensityMax)+"]");
		}
		sBuff.append("\n");
		
		sBuff.append("        isStatusFilter= "+isStatusFilter+"\n");
		if(isStatusFilter)
		{
			sBuff.append("             [");
			for(int i=0;i<statusAccept.length; ++i)
			{
				sBuff.append(statusAccept[i]);
				if(i+1<statusAccept.length)
				{
					sBuff.append(", ");
				}
			}
			sBuff.append("]\n");
		}
		
		return sBuff.toString();
	}
	
	//==========================================================================
	// CLONE
	
	public Object clone()
	{
		try
		{
			// The bounds and the status list are deep-copied below, while fullSize and wrappedSize
			// stay shared with the original, since super.clone is shallow. The clone starts with no
			// listeners.
			ExtremaSelect newSelect = (ExtremaSelect)super.clone();
			newSelect.changeManager = null;
			if(positionMin!=null)
			{
				newSelect.positionMin = positionMin.getCopy(true);
			}
			if(positionMax!=null)
			{
				newSelect.positionMax = positionMax.getCopy(true);
			}
			if(statusAccept!=null)
			{
				newSelect.statusAccept = statusAccept.clone();
			} else {
				newSelect.statusAccept = null;
			}
			return newSelect;
		} catch(CloneNotSupportedException e) {
			// This class implements Cloneable, so super.clone does not throw here.
			throw new InternalError();
		}
	}
	
	//==========================================================================
	// HASHCODE / EQUALS
	
	/** @return A not-very-reliable hash code for this object */
	public int hashCode()
	{
		final int MULT = 31;
		int h = 0;
		// Only enabled filters add to the hash, matching equals, which ignores the values of
		// disabled filters.
		if(isIDFilter)
		{
			h = idMin * MULT + idMax;
		}
		if(isIntensityFilter)
		{
			// Double.hashCode works on the same bits that equals compares with doubleToLongBits,
			// so NaN matches NaN and 0.0 differs from -0.0 in both.
			h = MULT * h + new Double(intensityMin).hashCode();
			h = MULT * h + new Double(intensityMax).hashCode();
		}
		if(isStatusFilter)
		{
			int size = statusAccept.length;
			for (int i=0; i<size; i++)
			{
				h = MULT * h + statusAccept[i];
			}
		}
		if(isPositionFilter)
		{
			int size = positionMin.getDataSize();
			for (int i=0; i<size; i++)
			{
				h = MULT * h + new Double(positionMin.doubleValue(i)).hashCode();
				h = MULT * h + new Double(positionMax.doubleValue(i)).hashCode();
			}
		}
		return h;
	}
	
	/** @return A not-very-reliable equals method. False positives cannot be ruled out. */
	public boolean equals(Object obj)
	{
		if(this==obj)
		{
			return true;
		}
		if((obj == null) || !(obj instanceof ExtremaSelect))
		{
			return false;
		}
		ExtremaSelect extremaSelect = (ExtremaSelect) obj;
		
		// Make sure flags are the same
		if(	isIDFilter!=extremaSelect.isIDFilter ||
			isPositionFilter!=extremaSelect.isPositionFilter ||
			isIntensityFilter!=extremaSelect.isIntensityFilter ||
			isStatusFilter!=extremaSelect.isStatusFilter)
		{
			return false;
		}
		
		// Check at ID level
		if(isIDFilter)
		{
			if(idMin!=extremaSelect.idMin || idMax!=extremaSelect.idMax)
			{
				return false;
			}
		}
		
		// Check position filter
		if(isPositionFilter)
		{
			int size = positionMin.getDataSize();
			for (int i=0; i<size; i++)
			{
				// Bits are compared instead of values so that NaN bounds still equal each other,
				// in line with hashCode.
				if( Double.doubleToLongBits(positionMin.doubleValue(i))!=Double.doubleToLongBits(extremaSelect.positionMin.doubleValue(i)) ||
					Double.doubleToLongBits(positionMax.doubleValue(i))!=Double.doubleToLongBits(extremaSelect.positionMax.doubleValue(i)))
				{
					return false;
				}
			}
		}
		
		// Check intensity filter
		if(isIntensityFilter)
		{
			if( Double.doubleToLongBits(intensityMin)!=Double.doubleToLongBits(extremaSelect.intensityMin) ||
				Double.doubleToLongBits(intensityMax)!=Double.doubleToLongBits(extremaSelect.intensityMax))
			{
				return false;
			}
		}
		
		// Check status
		if(isStatusFilter)
		{
			// Since we know the sizes to be the same, we only need to check for the proper inclusion of each element
			int size = extremaSelect.statusAccept.length;
			// The lists must have equal length, and each entry must appear somewhere in the other
			// list, so {2, 1} equals {1, 2}.
			if(statusAccept.length!=size)
			{
				return false;
			}
			for (int i=0; i<size; i++)
			{
				int j=0;
				boolean isFound=false;
				while(j<size && !isFound)
				{
					isFound = statusAccept[i]==extremaSelect.statusAccept[j];
					j++;
				}
				if(!isFound)
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	//==========================================================================
	// SUBSET

	/** @return true if this is a subset of parameter obj */
	public boolean isSubset(Object obj)
	{
		if(this==obj)
		{
			return true;
		}
		if((obj == null) || !(obj instanceof ExtremaSelect))
		{
			return false;
		}
		ExtremaSelect fullSelect = (ExtremaSelect)obj;
		
		// Make sure this filters on everything the full selector filters on
		if(	(isIDFilter==false && fullSelect.isIDFilter==true) ||
			(isPositionFilter==false && fullSelect.isPositionFilter==true) ||
			(isIntensityFilter==false && fullSelect.isIntensityFilter==true) ||
			(isStatusFilter==false && fullSelect.isStatusFilter==true))
		{
			return false;
		}
		
		// Check at ID level
		if(isIDFilter && fullSelect.isIDFilter)
		{
			// Each range of this selector must lie within the full selector's range, ends
			// included.
			if(idMin<fullSelect.idMin || idMax>fullSelect.idMax)
			{
				return false;
			}
		}
		
		// Check position filter
		if(isPositionFilter && fullSelect.isPositionFilter)
		{
			int size = positionMin.getDataSize();
			for (int i=0; i<size; i++)
			{
				if( (positionMin.doubleValue(i)<fullSelect.positionMin.doubleValue(i)) ||
					(positionMax.doubleValue(i)>fullSelect.positionMax.doubleValue(i)))
				{
					return false;
				}
			}
		}
		
		// Check intensity filter
		if(isIntensityFilter && fullSelect.isIntensityFilter)
		{
			if( (intensityMin<fullSelect.intensityMin) ||
				(intensityMax>fullSelect.intensityMax))
			{
				return false;
			}
		}
		
		// Check status
		if(isStatusFilter && fullSelect.isStatusFilter)
		{
			boolean isFound = false;
			int sizeThis = statusAccept.length;
			int sizeFull = fullSelect.statusAccept.length;
			// Every status this selector accepts must also be accepted by the full selector; the
			// full list may hold more.
			for(int i=0;i<sizeThis; ++i)
			{
				int j=0;
				isFound = false;
				while(j<sizeFull && !isFound)
				{
					isFound = statusAccept[i]==fullSelect.statusAccept[j];
					j++;
				}
				if(!isFound)
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	//==========================================================================
	// GET FILTERS
	
	/** Is the filter turned on at all? */
	public boolean isFilterEnabled()
	{
		return filterEnabled;
	}
	
	/** Does this selector accept a particular ID range? */
	public boolean isIDFilter()
	{
		return isIDFilter;
	}
	
	/** Minimum ID allowed */
	public int getIDMin()
	{
		return idMin;
	}
	
	/** Maximum ID allowed */
	public int getIDMax()
	{
		return idMax;
	}
	
	/** Clears the values for a filter */
	public void clearIDFilter()
	{
		// Clearing does not reset filterEnabled and fires no event; clear() resets filterEnabled.
		idMin = 0;
		idMax = 0;
		isIDFilter = false;
	}
	
	/** Sets values for a filter */
	public void setIDFilter(int min, int max)
	{
		idMin = min;
		idMax = max;
		isIDFilter = true;
		filterEnabled = true;
		// Null old and new values fire an event even when the range is unchanged, since
		// PropertyChangeSupport only skips events whose non-null values are equal.
		firePropertyChange("SetIDFilter", null, null);
	}
	
	/** Sets the minimum ID for this selector */
	public void setMinID(int value)
	{
		// The old value stays null while the ID filter was off, so listeners can tell a first
		// setting from a change.
		Integer oldValue = null;
		if(isIDFilter)
		{
			oldValue = new Integer(idMin);
		}
		idMin = value;
		isIDFilter = true;
		filterEnabled = true;
		// The setter also turns the ID filter on, so the other bound keeps whatever value it held,
		// -99 by default or 0 after clearing.
		firePropertyChange("SetIDFilter", oldValue, new Integer(value));
	}
	
	/** Sets the maximum ID for this selector */
	public void setMaxID(int value)
	{
		Integer oldValue = null;
		if(isIDFilter)
		{
			oldValue = new Integer(idMax);
		}
		idMax = value;
		isIDFilter = true;
		filterEnabled = true;
		firePropertyChange("SetIDFilter", oldValue, new Integer(value));
	}
	
	/** Does this selector accept a particular Intensity range? */
	public boolean isIntensityFilter()
	{
		return isIntensityFilter;
	}
	
	/** @return Minimum intensity allowed */
	public double getIntensityMin()
	{
		return intensityMin;
	}
	
	/** @return Maximum intensity allowed */
	public double getIntensityMax()
	{
		return intensityMax;
	}
	
	/** Clears the params for a filter */
	public void clearIntensityFilter()
	{
		intensityMin = 0.0;
		intensityMax = 0.0;
		isIntensityFilter = false;
	}
	
	/** Sets the intensity filter */
	public void setIntensityFilter(double min, double max)
	{
		intensityMin = min;
		intensityMax = max;
		isIntensityFilter = true;
		filterEnabled = true;
		firePropertyChange("SetIntensityFilter", null, null);
	}
	
	/** Sets the minimum intensity for this selector */
	public void setMinIntensity(double value)
	{
		Double oldValue = null;
		if(isIntensityFilter)
		{
			oldValue = new Double(intensityMin);
		}
		intensityMin = value;
		isIntensityFilter = true;
		filterEnabled = true;
		firePropertyChange("SetMinIntensity", oldValue, new Double(value));
	}
	
	/** Sets the maximum intensity for this selector */
	public void setMaxIntensity(double value)
	{
		Double oldValue = null;
		if(isIntensityFilter)
		{
			oldValue = new Double(intensityMax);
		}
		intensityMax = value;
		isIntensityFilter = true;
		filterEnabled = true;
		firePropertyChange("SetMaxIntensity", oldValue, new Double(value));
	}
	
	/** Does this selector accept a particular Position range? */
	public boolean isPositionFilter()
	{
		return isPositionFilter;
	}
	
	/** Minimum data position allowed */
	public IData1D getPositionMin()
	{
		// Callers get a copy, so changing it does not change this filter.
		return positionMin.getCopy(true);
	}
	
	/** Minimum data position allowed */
	public byte getBytePositionMin(int axis)
	{
		return positionMin.byteValue(axis);
	}
	
	/** Minimum data position allowed */
	public short getShortPositionMin(int axis)
	{
		return positionMin.shortValue(axis);
	}
	
	/** Minimum data position allowed */
	public int getIntPositionMin(int axis)
	{
		return positionMin.intValue(axis);
	}
	
	/** Minimum data position allowed */
	public long getLongPositionMin(int axis)
	{
		return positionMin.longValue(axis);
	}
	
	/** Minimum data position allowed */
	public float getFloatPositionMin(int axis)
	{
		return positionMin.floatValue(axis);
	}
	
	/** Minimum data position allowed */
	public double getDoublePositionMin(int axis)
	{
		return positionMin.doubleValue(axis);
	}
	
	/** Maximum data position allowed */
	public IData1D getPositionMax()
	{
		return positionMax.getCopy(true);
	}
	
	/** Maximum data position allowed */
	public byte getBytePositionMax(int axis)
	{
		return positionMax.byteValue(axis);
	}
	
	/** Maximum data position allowed */
	public short getShortPositionMax(int axis)
	{
		return positionMax.shortValue(axis);
	}
	
	/** Maximum data position allowed */
	public int getIntPositionMax(int axis)
	{
		return positionMax.intValue(axis);
	}
	
	/** Maximum data position allowed */
	public long getLongPositionMax(int axis)
	{
		return positionMax.longValue(axis);
	}
	
	/** Maximum data position allowed */
	public float getFloatPositionMax(int axis)
	{
		return positionMax.floatValue(axis);
	}
	
	/** Maximum data position allowed */
	public double getDoublePositionMax(int axis)
	{
		return positionMax.doubleValue(axis);
	}
	
	/** Clears the params for a filter */
	public void clearPositionFilter()
	{
		// The wrap data depends on the bounds, so it is dropped with them, while fullSize is kept
		// for the next range.
		positionMin = null;
		positionMax = null;
		wrappedSize = null;
		isPositionFilter = false;
	}
	
	/** Updates the wrap-around for one axis; @return true if that axis wraps */
	private boolean updateWrappedSize(int i)
	{
		double min = positionMin.doubleValue(i);
		double max = positionMax.doubleValue(i);
		double size = fullSize.doubleValue(i);
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.updateWrappedSize");
			System.out.println("   axis:    "+i);
			System.out.println("   min:     "+min);
			System.out.println("   max:     "+max);
			System.out.println("   wrapped: "+wrappedSize.doubleValue(i));
			System.out.println("   size:    "+size);
		}
		if(min>max)
		{
			// The order is reversed, so swap min and max.
			double temp = min;
			min = max;
			max = temp;
			positionMin.setDataValue(min, i);
			positionMax.setDataValue(max, i);
		}
		
		// The valid span on each axis runs from -0.5 to size-0.5, and a range inside it needs no
		// wrapping.
		if(min>=-0.5 && max<=size-0.5)
		{
			// Regular non-wrapping
			wrappedSize.setDataValue(0, i);
			return false;
		} else if(min<-0.5 && max>size-0.5) {
			// Don't bother wrapping. Region includes whole 2D data region.
			positionMin.setDataValue(-0.5, i);
			positionMax.setDataValue(size-0.5, i);
			wrappedSize.setDataValue(0, i);
			return false;
		} else if(min<-0.5) {
			// With size 100, min -10 and max 20, this stores the main piece as 90 to 99.5 and the
			// wrapped piece as -0.5 to 20.
			wrappedSize.setDataValue(max, i);
			positionMin.setDataValue(min+size, i);
			positionMax.setDataValue(size-0.5, i);
			return true;
		} else if(max>size-0.5) {
			// With size 100, min 80 and max 110, this keeps 80 to 99.5 and stores the wrapped
			// piece as -0.5 to 10.
			wrappedSize.setDataValue(max-size, i);
			positionMax.setDataValue(size-0.5, i);
			return true;
		} else {
			wrappedSize.setDataValue(0, i);
		}
		return false;
	}
	
	protected void updateWrappedSize()
	{
		// Until both bounds and fullSize are known, wrapping is off; every setter calls this, so
		// bounds and fullSize may be set in either order.
		if(positionMin!=null && positionMax!=null && fullSize!=null)
		{
			boolean isWrapped = false;
			IData1D oldWrapped = wrappedSize;
			// The copy only serves as a vector of the right length, and each axis value is
			// overwritten below.
			wrappedSize = positionMin.getCopy(false);
			for(int i = 0; i<positionMin.getDataSize(); ++i)
			{
				// An axis that wrapped and still has the bounds it was clamped to keeps its wrap,
				// as those bounds alone look non-wrapping.
				if(oldWrapped!=null && i<oldWrapped.getDataSize() && oldWrapped.doubleValue(i)!=0
					&& positionMin.doubleValue(i)==wrappedMin.doubleValue(i)
					&& positionMax.doubleValue(i)==fullSize.doubleValue(i)-0.5)
				{
					wrappedSize.setDataValue(oldWrapped.doubleValue(i), i);
					isWrapped = true;
					continue;
				}
				// The per-axis call goes first so that every axis is updated; written the other
				// way round, the short-circuit would skip all axes after the first wrapping one.
				isWrapped = updateWrappedSize(i)||isWrapped;
			}
			wrappedMin = positionMin.getCopy(true);
			// Dropping wrappedSize when no axis wraps lets checkData skip the wrap test entirely.
			if(!isWrapped)
			{
				wrappedSize = null;
			}
		} else {
			wrappedSize = null;
		}
	}
	
	/** Sets the params for a filter */
	public void setPositionFilter(IData1D min, IData1D max)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionFilter");
			System.out.println("   min: "+min);
			System.out.println("   max: "+max);
		}
		if(min==null)
		{
			positionMin = null;
		} else {
			// The bounds are copied because updateWrappedSize rewrites them in place when clamping
			// or wrapping.
			positionMin = min.getCopy(true);
		}
		
		if(max==null)
		{
			positionMax = null;
		} else {
			positionMax = max.getCopy(true);
		}
		
		isPositionFilter = true;
		filterEnabled = true;
		// Wrapping is worked out before the event fires, so listeners see the adjusted bounds.
		updateWrappedSize();
		firePropertyChange("SetPositionFilter", null, null);
	}
	
	/** Sets the minimum Position for this selector */
	public void setPositionMin(IData1D value)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionMin");
			System.out.println("   value: "+value);
		}
		IData1D oldValue = null;
		if(isPositionFilter)
		{
			// The old value is the previous vector object itself, not a copy.
			oldValue = positionMin;
		}
		if(value==null)
		{
			positionMin = null;
		} else {
			positionMin = value.getCopy(true);
		}
		updateWrappedSize();
		
		isPositionFilter = true;
		filterEnabled = true;
		firePropertyChange("SetPositionMin", oldValue, value);
	}
	
	/** Sets the minimum Position for this selector */
	public void setPositionMin(byte value, int axis)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionMin(byte, int)");
			System.out.println("   axis:  "+axis);
			System.out.println("   value: "+value);
		}
		// The per-axis setters need positionMin to exist already and fire no event.
		positionMin.setDataValue(value, axis);
		isPositionFilter = true;
		filterEnabled = true;
		updateWrappedSize();
	}
	
	/** Sets the minimum Position for this selector */
	public void setPositionMin(short value, int axis)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionMin(short, int)");
			System.out.println("   axis:  "+axis);
			System.out.println("   value: "+value);
		}
		positionMin.setDataValue(value, axis);
		isPositionFilter = true;
		filterEnabled = true;
		updateWrappedSize();
	}
	
	/** Sets the minimum Position for this selector */
	public void setPositionMin(int value, int axis)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionMin(int, int)");
			System.out.println("   axis:  "+axis);
			System.out.println("   value: "+value);
		}
		positionMin.setDataValue(value, axis);
		isPositionFilter = true;
		filterEnabled = true;
		updateWrappedSize();
	}
	
	/** Sets the minimum Position for this selector */
	public void setPositionMin(long value, int axis)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionMin(long, int)");
			System.out.println("   axis:  "+axis);
			System.out.println("   value: "+value);
		}
		positionMin.setDataValue(value, axis);
		isPositionFilter = true;
		filterEnabled = true;
		updateWrappedSize();
	}

	/** Sets the minimum Position for this selector */
	public void setPositionMin(float value, int axis)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionMin(float, int)");
			System.out.println("   axis:  "+axis);
			System.out.println("   value: "+value);
		}
		positionMin.setDataValue(value, axis);
		isPositionFilter = true;
		filterEnabled = true;
		updateWrappedSize();
	}

	/** Sets the minimum Position for this selector */
	public void setPositionMin(double value, int axis)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionMin(double, int)");
			System.out.println("   axis:  "+axis);
			System.out.println("   value: "+value);
		}
		isPositionFilter = true;
		filterEnabled = true;
		positionMin.setDataValue(value, axis);
		updateWrappedSize();
	}

	/** Sets the maximum Position for this selector */
	public void setPositionMax(IData1D value)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionMax");
			System.out.println("   value: "+value);
		}
		IData1D oldValue = null;
		if(isPositionFilter)
		{
			oldValue = positionMax;
		}
		if(value==null)
		{
			positionMax = null;
		} else {
			positionMax = value.getCopy(true);
		}
		isPositionFilter = true;
		filterEnabled = true;
		updateWrappedSize();
		firePropertyChange("SetPositionMax", oldValue, value);
	}
	
	/** Sets the maximum Position for this selector */
	public void setPositionMax(byte value, int axis)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionMax(byte, int)");
			System.out.println("   axis:  "+axis);
			System.out.println("   value: "+value);
		}
		positionMax.setDataValue(value, axis);
		isPositionFilter = true;
		filterEnabled = true;
		updateWrappedSize();
	}
	
	/** Sets the maximum Position for this selector */
	public void setPositionMax(short value, int axis)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionMax(short, int)");
			System.out.println("   axis:  "+axis);
			System.out.println("   value: "+value);
		}
		positionMax.setDataValue(value, axis);
		isPositionFilter = true;
		filterEnabled = true;
		updateWrappedSize();
	}
	
	/** Sets the maximum Position for this selector */
	public void setPositionMax(int value, int axis)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionMax(int, int)");
			System.out.println("   axis:  "+axis);
			System.out.println("   value: "+value);
		}
		positionMax.setDataValue(value, axis);
		isPositionFilter = true;
		filterEnabled = true;
		updateWrappedSize();
	}
	
	/** Sets the maximum Position for this selector */
	public void setPositionMax(long value, int axis)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionMax(long, int)");
			System.out.println("   axis:  "+axis);
			System.out.println("   value: "+value);
		}
		positionMax.setDataValue(value, axis);
		isPositionFilter = true;
		filterEnabled = true;
		updateWrappedSize();
	}
	
	/** Sets the maximum Position for this selector */
	public void setPositionMax(float value, int axis)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionMax(float, int)");
			System.out.println("   axis:  "+axis);
			System.out.println("   value: "+value);
		}
		positionMax.setDataValue(value, axis);
		isPositionFilter = true;
		filterEnabled = true;
		updateWrappedSize();
	}

	/** Sets the maximum Position for this selector */
	public void setPositionMax(double value, int axis)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setPositionMax(double, int)");
			System.out.println("   axis:  "+axis);
			System.out.println("   value: "+value);
		}
		positionMax.setDataValue(value, axis);
		isPositionFilter = true;
		filterEnabled = true;
		updateWrappedSize();
	}
	
	/** Used to allow positionFilter to do cylindric wrapping */
	public void setFullSize(IData1D value)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setFullSize(IData1D)");
			System.out.println("   value: "+value);
		}
		if(value==null)
		{
			fullSize = null;
		} else {
			fullSize = value.getCopy(true);
		}
		updateWrappedSize();
	}
	
	/** Used to allow positionFilter to do cylindric wrapping */
	public void setFullSize(int [] value)
	{
		if(debugLevel>=30)
		{
			System.out.println("ExtremaSelect.setFullSize(int[])");
			System.out.println("   value: "+value);
		}
		if(value==null)
		{
			fullSize = null;
		} else {
			// The int array becomes an IntData1D so that sizes are read per axis with doubleValue
			// like the bounds.
			fullSize = new IntData1D();
			fullSize.setDataValue(value);
		}
		updateWrappedSize();
	}
	
	/** Does this selector accept a particular Status? */
	public boolean isStatusFilter()
	{
		return isStatusFilter;
	}
	
	/** Accepted Statuses */
	public int [] getStatusAccept()
	{
		// A copy is returned so callers cannot change the accepted list.
		return statusAccept.clone();
	}

	/** Clears the params for a filter */
	public void clearStatusFilter()
	{
		statusAccept = null;
		isStatusFilter = false;
	}
	
	/** Sets the params for a filter */
	public void setStatusAccept(int [] values)
	{
		int [] oldValues = statusAccept;
		if(values==null)
		{
			statusAccept = null;
		} else {
			// The list is copied so later changes to the caller's array do not change the filter.
			statusAccept = values.clone();
		}
		// Unlike the other setters, this one leaves filterEnabled as it is.
		isStatusFilter = values!=null;
		firePropertyChange("SetStatusAccept", oldValues, values);
	}
		
	/** Resets all filters */
	public void clear()
	{
		// filterEnabled is reset here because the per-filter clear methods leave it alone.
		filterEnabled = false;
		clearIDFilter();
		clearIntensityFilter();
		clearPositionFilter();
		clearStatusFilter();
	}
	
	//==========================================================================
	// DEBUG METHODS
	
	/** Get the debug level */
	public int getDebugLevel()
	{
		return debugLevel;
	}

	/** Set the debug level */
	public void setDebugLevel(int value)
	{
		debugLevel = value;
	}
	
	//==========================================================================
	// EVENT CHANGE METHODS
	
	/** Useful for widgets which display the class */
	protected void firePropertyChange(String name, Object oldVal, Object newVal)
	{
		// No events fire until the first listener is added, because changeManager is created
		// lazily.
		if(changeManager!=null)
		{
			changeManager.firePropertyChange(name,oldVal,newVal);
		}
	}
	
	/** Useful for widgets which display the class */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
	{
		if(changeManager==null)
		{
			// SwingPropertyChangeSupport is built with this selector as the event source.
			changeManager=new SwingPropertyChangeSupport(this);
		}
		changeManager.addPropertyChangeListener(listener);
	}
	
	/** Useful for widgets which display the class */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
	{
		if(changeManager!=null)
		{
			changeManager.removePropertyChangeListener(listener);
		}
	}
}
