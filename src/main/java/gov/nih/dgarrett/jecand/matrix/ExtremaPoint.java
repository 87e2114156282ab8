/*
 * Holds one extremum, with an id, a position vector, an intensity, a status and a project name,
 * and lets listeners watch it. setID, setPosition, setIntensity and setProjectName report old and
 * new values through a PropertyChangeNoDuplicate created on the first addPropertyChangeListener;
 * setStatus fires nothing. Points sort by the position coordinate at sortAxis, then by id, and are
 * equal when id, status, intensity, position size and position all match.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.beans.PropertyChangeNotifier;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.jecand.utility.WithProjectName;

import java.beans.PropertyChangeListener;

public class ExtremaPoint
	implements
		IExtremaPoint, PropertyChangeNotifier, SelfMappable, Comparable, Cloneable, AxisConstants,
		WithProjectName
{
	/**
	 * compareTo treats -99 as an unset id; every constructor overwrites it, the no-argument one
	 * with 0.
	 */
	protected int id = -99;
	protected IData1D position = null;
	/**
	 * Index of the coordinate compareTo sorts by; nothing in this class assigns it.
	 */
	protected int sortAxis = 0;
	protected double intensity = 0d;
	protected transient String projectName = null;
	protected int status = 0;
	protected PropertyChangeNoDuplicate changeManager = null;


	public ExtremaPoint( )
	{
		this( 0, (IData1D) null, 0d );
	}

	public ExtremaPoint(
		int  newID,
		IData1D newPosition
	)
	{
		this( newID, newPosition, 0d );
	}

	public ExtremaPoint(
		int newID,
		IData1D newPosition,
		double newIntens
	)
	{
		id = newID;
		position = newPosition;
		intensity = newIntens;
	}

	@Override
	public String toString()
	{
		StringBuilder sBuff = new StringBuilder( 30 );
		if ( null == position )
			sBuff.append( "Pos= ( Null );  " );
		else
			sBuff.append( "Pos= ( " + position.toString() + " );  " );
		sBuff.append(	String.format( "Intens= %8.4g", intensity ) );
		return sBuff.toString();
	}

	public boolean equals( IExtremaPoint b )
	{
		// Intensities are compared with Double.compareTo, so NaN equals NaN but 0.0 and -0.0
		// differ.
		Double aIntens = new Double( intensity );
		Double bIntens = new Double( b.getIntensity() );
		IData1D bPosition = b.getPosition();
		int aSize = position.getDataSize();
		int bSize = bPosition.getDataSize();

		return id == b.getID() &&
			aSize == bSize &&
			status == b.getStatus() &&
			0 == aIntens.compareTo( bIntens ) &&
			position.equals( bPosition  )
		;
	}

	@Override
	public boolean equals( Object b )
	{
		if ( b instanceof IExtremaPoint ) return equals( (IExtremaPoint)b );
		return false;
	}

	@Override
	public int hashCode()
	{
		// Position is left out of the hash; equal points still hash alike, because id, status and
		// intensity all take part in equals.
		int result = 31 * id + status;
		return 31 * result + Double.valueOf( intensity ).hashCode();
	}

	@Override
	public Object clone()
	{
		try
		{
			ExtremaPoint newObj = (ExtremaPoint)super.clone();
			// The clone gets none of the original's listeners, and its position is replaced with
			// position.getCopy(true).
			newObj.changeManager = null;
			if ( null != position  ) newObj.position = position.getCopy( true );
			return newObj;
		}
		catch ( CloneNotSupportedException e)
		{
			throw new InternalError();
		}
	}

	/**
	 * Euclidean distance to the given coordinates, or NaN when value is null or its length differs
	 * from the position's; position (1, 2) and value {4, 6} give sqrt(9 + 16) = 5.
	 */
	public double distance( double[] value )
	{
		if ( ( null != value )&&( position.getDataSize() == value.length )  )
		{
			double sum = 0d;
			for ( int i = 0; i < value.length; i++ )
			{
				double pos = position.doubleValue( i );
				sum += ((pos- value[i ])*( pos-value[i] ) );
			}
			 return Math.sqrt( sum );
		}
		 return Double.NaN;
	}

	public double distance( ExtremaPoint value )
	{
		if ( ( null != value  )&&( null != value.position ) )
		{
			return distance( value.position.doubleValue() );
		}
		 return Double.NaN;
	}

	@Override
	public void setID( int value )
	{
		Integer oldValue = new Integer( id );
		id =  value;
		firePropertyChange("id",
					oldValue, new Integer( id ) );
	}

	@Override
	public int getID()
	{
		return id;
	}

	@Override
	public void setPosition( IData1D value )
	{
		IData1D oldValue = position;
		position = value;
		firePropertyChange("position",
					oldValue, position );
	}

	@Override
	public IData1D getPosition()
	{
		return position;
	}

	@Override
	public void setIntensity( double value )
	{
		Double oldValue = new Double( intensity );
		intensity = value;
		firePropertyChange("intensity",
					oldValue, new Double( intensity ) );
	}

	@Override
	public double getIntensity()
	{
		return intensity;
	}

	@Override
	public void setProjectName( String value )
	{
		String oldValue = projectName;
		projectName = value;
		firePropertyChange("projectName",
					oldValue, projectName );
	}

	@Override
	public String getProjectName()
	{
		return projectName;
	}

	@Override
	public void setStatus( int value )
	{
		// Unlike the other setters, no change event is fired.
		status = value;
	}

	@Override
	public int getStatus() { return status; }

	@Override
	public Object getKey()
	{
		// The point itself serves as its own map key.
		return this;
	}

	@Override
	public int compareTo( ExtremaPoint b )
	{
		// A null argument sorts after this point.
		if ( null == b                ) return -1;
		// Two points both having id -99 and no position are equal.
		if (
			( -99 == id   )&&
			( -99 == b.id )&&
			( null == position )&&
			( null == b.position  )
		   ) return 0;
		if (
			( null != position     )&&
			( null != b.position )
		   )
		{
			// Ordered along sortAxis first; a point with a position comes before one without.
			if ( position.isLessThan( sortAxis,  b.position, sortAxis ) ) return -1;
			if ( position.isGreaterThan( sortAxis, b.position, sortAxis )) return 1;
		}
		else if ( ( null != position     )&&( null == b.position ) ) return -1;
		else if (
			( null == position )&&
			( null != b.position )
		   ) return 1;

		// Ties on position fall back to id.
		if ( id < b.id ) return -1;
		if ( id > b.id ) return  1;
		return 0;
	}
	@Override
	public int compareTo( Object b ) { return compareTo( (ExtremaPoint) b); }

	protected void firePropertyChange(
		String name,
		Object oldVal,
		Object newVal
	)
	{
		if ( changeManager != null )
		{
			changeManager.firePropertyChange( name, oldVal, newVal );
		}

	}

	@Override
	public synchronized void addPropertyChangeListener( PropertyChangeListener listener )
	{
		if ( changeManager == null )
		{
			// Created on demand; until then firePropertyChange does nothing.
			changeManager = new PropertyChangeNoDuplicate( this );
		}
		changeManager.addPropertyChangeListener( listener );
	}


	@Override
	public synchronized void removePropertyChangeListener( PropertyChangeListener listener )
	{
		if ( changeManager != null )
		{
			changeManager.removePropertyChangeListener( listener );
		}
	}
}
