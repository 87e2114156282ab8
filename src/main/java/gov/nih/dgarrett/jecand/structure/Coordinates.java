/*
 * Holds one point in space under a long id, where NaN in x, y or z marks that axis as unset and
 * Integer.MIN_VALUE marks the id as unset. Setters store the value and report the change to any
 * listeners, while getters throw CoordinatesNotSetException for an unset axis. getKey exposes the
 * id as a Long so that collections such as AverageCoordinates can map points by id.
 */
package gov.nih.dgarrett.jecand.structure;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.beans.PropertyChangeListener;

/**
 *  A simple implementation of Coordinates. <P>
 */

public class Coordinates implements SelfMappable {

	/**
	 * Integer.MIN_VALUE widened to long marks an unset id; AverageCoordinates.put refuses points
	 * that still carry it.
	 */
	protected long id = Integer.MIN_VALUE;
	protected double x = Double.NaN;
	protected double y = Double.NaN;
	protected double z = Double.NaN;
	protected String units = new String("Angstrom");
	protected CStyleFormat frmt = new CStyleFormat("%8.3f");

	/**
	 * Created only when the first listener is added; transient, so listeners are not serialized
	 * with the point.
	 */
	protected transient PropertyChangeNoDuplicate changeManager = null;
	protected String comment = null;


	public Coordinates() {
		this((long) Integer.MIN_VALUE);
	}

	public Coordinates(long objectID) {
		setId(objectID);
	}


	/**
	 * Built through the setters, but no listener can exist yet, so no events fire here.
	 */
	public Coordinates( long uniqueID, double xValue, double yValue, double zValue ) {
		setId( uniqueID );
		setX( xValue );
		setY( yValue );
		setZ( zValue );
	}


	/**
	 * Reads the fields directly rather than through the getters, so an unset point prints without
	 * throwing.
	 */
	public String toString(){
		StringBuffer sBuff = new StringBuffer( "id: " + id );
		sBuff.append( " (" + frmt.format( x ) );
		sBuff.append( ", " + frmt.format( y ) );
		sBuff.append( ", " + frmt.format( z ) + ") " );
		return sBuff.toString();
	}


	public double distance( Coordinates other ) {
		if ( null == other ||
			Double.NaN == other.x ||
			Double.NaN == other.y ||
			Double.NaN == other.z ||
			Double.NaN == x ||
			Double.NaN == y ||
			Double.NaN == z ) {
			return Double.NaN;
		}
		// Plain Euclidean distance: the points (0,0,0) and (3,4,0) give 5.
		return Math.sqrt((x - other.x) * (x - other.x) +
          (y - other.y) * (y - other.y) +
          (z - other.z) * (z - other.z));
	}

	public void clear() {
		id = Integer.MIN_VALUE;
		x = Double.NaN;
		y = Double.NaN;
		z = Double.NaN;
		units = new String("Angstrom");

		// One event with null old and new values stands for all the fields reset above.
		firePropertyChange( "clear", null, null );
	}


	public boolean equals( Coordinates b ){
		if ( null == b || id != b.id ) {
			return false;
		}
		// Double.equals treats NaN as equal to NaN, so two unset points with the same id compare
		// equal; it also tells 0.0 from -0.0.
		return (Double.valueOf( x ).equals( b.x ) &&
						Double.valueOf( y ).equals( b.y ) &&
						Double.valueOf( z ).equals( b.z ) );
	}


	public boolean equals( Object b ){
		if ( b instanceof Coordinates ){
			return equals( (Coordinates) b );
		}
		return false;
	}


	public void setId(long value) {
		Long oldValue = new Long(id);
		id = value;

		firePropertyChange("id", oldValue, new Long(value));
	}


	public long getId() {
		return id;
	}


	public void setUnits(String value) {
		String oldValue = units;
		units = value;

		firePropertyChange("units", oldValue, units);
	}


	public String getUnits() {
		return units;
	}


	public void setX(double value) {
		Double oldValue = x;
		x = value;

		// The old and new doubles are boxed for the event.
		firePropertyChange("x", oldValue, value);
	}


	public double getX() {
		// NaN is the unset marker, so a NaN stored through setX also reads as unset.
		if (Double.isNaN(x)) {
			throw new CoordinatesNotSetException("x not set");
		}
		return x;
	}


	public void setY(double value) {
		Double oldValue = y;
		y = value;

		firePropertyChange("y", oldValue, value);
	}


	public double getY() {
		if (Double.isNaN(y)) {
			throw new CoordinatesNotSetException("y not set");
		}
		return y;
	}


	public void setZ(double value) {
		Double oldValue = z;
		z = value;

		firePropertyChange("z", oldValue, value);
	}


	public double getZ() {
		if (Double.isNaN(z)) {
			throw new CoordinatesNotSetException("z not set");
		}
		return z;
	}

	/**
	 *  Gets the key attribute for this SelfMappable.
	 *
	 *@return    The key value.
	 */
	public Object getKey() {
		// Points with the same id give equal keys, so in AverageCoordinates a later point replaces
		// an earlier one with that id.
		return Long.valueOf( id );
	}


	protected void firePropertyChange(String name, Object oldVal, Object newVal) {
		// Without any listener the event is simply dropped.
		if (changeManager != null) {
			changeManager.firePropertyChange(name, oldVal, newVal);
		}
	}


	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if (changeManager == null) {
			changeManager = new PropertyChangeNoDuplicate(this);
		}
		changeManager.addPropertyChangeListener(listener);
	}


	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (changeManager != null) {
			changeManager.removePropertyChangeListener(listener);
		}
	}


	public PropertyChangeListener[] getPropertyChangeListeners() {
		if (changeManager != null) {
			return changeManager.getPropertyChangeListeners();
		} else {
			// An empty array rather than null, so callers can loop over the result without a
			// check.
			return new PropertyChangeListener[0];
		}
	}

}
