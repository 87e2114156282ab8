package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.beans.PropertyChangeNotifier;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.jecand.utility.WithProjectName;

import java.beans.PropertyChangeListener;

/**
 * Default Extrema point implementation. Supports 1 to n dimensions of position data.
 */
public class ExtremaPoint implements IExtremaPoint, PropertyChangeNotifier, SelfMappable, Comparable, Cloneable,
    AxisConstants, WithProjectName {
  /**
   * compareTo treats two points with id -99 and no position as equal.
   */
  protected int id = -99;
  protected IData1D position = null;
  protected int sortAxis = 0;
  protected double intensity = 0;
  protected transient String projectName = null;
  protected int status = 0;
  protected PropertyChangeNoDuplicate changeManager = null;

  /**
   * Create a default instance with no backing objects yet assigned.
   *  
   */
  public ExtremaPoint() {
    this((int) 0, (IData1D) null, (double) 0);
  }

  /**
   * Create a default instance with no intensity assigned.
   *  
   */
  public ExtremaPoint(int newID, IData1D newPosition) {
    this(newID, newPosition, 0);
  }

  /**
   * @param newID Initial value of id
   * @param newPosition Initial value of position
   * @param intens Initial value of intensity
   */
  public ExtremaPoint(int newID, IData1D newPosition, double intens) {
    id = newID;
    position = newPosition;
    intensity = intens;
  }

  /**
   * Equal only when id, dimension count, status, intensity and position all match.
   * Double.compareTo makes NaN equal NaN and 0.0 differ from -0.0. Throws NullPointerException
   * when b or either position is null.
   */
  public boolean equals(IExtremaPoint b) {
    Double aIntens = new Double(intensity);
    Double bIntens = new Double(b.getIntensity());
    int aSize, bSize;
    IData1D bPosition;
    bPosition = b.getPosition();
    aSize = position.getDataSize();
    bSize = bPosition.getDataSize();
    return ((id == b.getID()) && (aSize == bSize) && (status == b.getStatus()) && (0 == aIntens.compareTo(bIntens)) && (position
        .equals(bPosition)));
  }

  /**
   * Any IExtremaPoint is compared by value, not only ExtremaPoint.
   */
  public boolean equals(Object b) {
    if (b instanceof IExtremaPoint) {
      return equals((IExtremaPoint) b);
    } else {
      return false;
    }
  }

  public int hashCode() {
    return 31 * (31 * id + status) + new Double(intensity).hashCode();
  }

  /**
   * Position is deep-copied, so changing the clone's coordinates leaves the original alone.
   */
  public Object clone() {
    try {
      ExtremaPoint newObj = (ExtremaPoint) super.clone();
      newObj.changeManager = null;
      if (null != position) {
        newObj.position = position.getCopy(true);
      }
      return newObj;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(); // we do support clone.
    }
  }

  /**
   * Euclidean distance. Returns NaN when value is null or its length differs from this point's
   * dimension count. Example: position {0, 0} and value {3, 4} give 5.
   */
  public double distance(double[] value) {
    if (null == value || position.getDataSize() != value.length) {
      return Double.NaN;
    }
    double sum = 0;
    for (int i = 0; i < value.length; i++) {
      double pos = position.doubleValue(i);
      sum += ((pos - value[i]) * (pos - value[i]));
    }
    return Math.sqrt(sum);
  }

  /**
   * NaN when value or its position is null. Otherwise measures against value's coordinates.
   */
  public double distance(ExtremaPoint value) {
    if (null == value || null == value.position) {
      return Double.NaN;
    }
    return distance(value.position.doubleValue());
  }

  public void setID(int newID) {
    Integer oldValue = new Integer(id);
    id = newID;
    firePropertyChange("id", oldValue, new Integer(id));
  }

  public int getID() {
    return id;
  }

  public void setPosition(IData1D newPos) {
    IData1D oldValue = position;
    position = (IData1D) newPos;
    firePropertyChange("position", oldValue, position);
  }

  public IData1D getPosition() {
    return position;
  }

  public void setIntensity(double value) {
    Double oldValue = new Double(intensity);
    intensity = value;
    firePropertyChange("intensity", oldValue, new Double(intensity));
  }

  public double getIntensity() {
    return intensity;
  }

  public void setProjectName(String project) {
    String oldValue = projectName;
    projectName = project;
    firePropertyChange("projectName", oldValue, projectName);
  }

  public String getProjectName() {
    return projectName;
  }

  /**
   * Unlike the other setters, a status change fires no property change.
   */
  public void setStatus(int value) {
    status = value;
  }

  public int getStatus() {
    return status;
  }

  /**
   * The point is its own map key, so map lookups depend on its equals and compareTo.
   */
  public Object getKey() {
    return this;
  }

  /**
   * Internal methods to compute a "natural sort order". Sort based on the x coordinate. In all
   * cases if the sort order function returns 0, then the ID values are compared.
   * 
   * @return -1 if this object is less than "b" object or "b" is null; 0 if this object is
   *         semantically equivalent to "b" object; 1 if this object is greater than "b" object.
   */
  public int compareTo(ExtremaPoint b) {
    // A null argument sorts after this point.
    if (null == b) {
      return -1;
    }
    if (-99 == id && -99 == b.id && (null == position && null == b.position)) {
      return 0;
    }
    int value = 0;
    // Only the sortAxis coordinate is compared. Other axes are ignored, and ties fall through to
    // id. A point with a position sorts before one without.
    if ((null != position) && (null != b.position)) {
      if (position.isLessThan(sortAxis, b.position, sortAxis)) {
        return -1;
      } else if (position.isGreaterThan(sortAxis, b.position, sortAxis)) {
        return 1;
      }
    } else {
      if (null != position && null == b.position) {
        return -1;
      } else if (null == position && null != b.position) {
        return 1;
      }
    }
    // position equal or both positions null
    if (id < b.id) {
      return -1;
    } else if (id > b.id) {
      return 1;
    }
    return 0; // same id
  }

  public int compareTo(Object b) {
    return compareTo((ExtremaPoint) b);
  }

  protected void firePropertyChange(String name, Object oldVal, Object newVal) {
    if (changeManager != null) {
      changeManager.firePropertyChange(name, oldVal, newVal);
    }
  }

  /**
   * The change manager is created on the first listener. Until then firePropertyChange does
   * nothing.
   */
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
}
