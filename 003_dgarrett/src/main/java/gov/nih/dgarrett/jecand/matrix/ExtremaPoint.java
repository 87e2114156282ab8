/*
 * Holds one located extremum: an id, a multi-axis position, an intensity, a status and a project
 * name. Points are ordered by their position on one sort axis, with the id as tie-breaker, so each
 * point can serve as its own key in a sorted map. The setters for id, position, intensity and
 * project name notify listeners through a change manager that is created only when the first
 * listener is added. Equality and the hash code both rest on id, status and intensity, and
 * equality also compares positions.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.beans.PropertyChangeNotifier;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.jecand.utility.WithProjectName;

import java.beans.PropertyChangeListener;

public class ExtremaPoint
  implements IExtremaPoint, PropertyChangeNotifier, SelfMappable, Comparable, Cloneable, AxisConstants, WithProjectName {
  
  /**
   * -99 marks an unset id; compareTo treats two points with id -99 and no position as equal.
   */
  protected int id = -99;
  protected IData1D position = null;
  /**
   * Axis index that compareTo orders by; only the receiver's sortAxis is used, and it is applied
   * to both positions.
   */
  protected int sortAxis = 0;
  protected double intensity = 0;
  protected transient String projectName = null;
  protected int status = 0;
  
  protected PropertyChangeNoDuplicate changeManager = null;
  
  public ExtremaPoint() {
    this(0,(IData1D)null,0);
  }
  public ExtremaPoint(int newID, IData1D newPosition) {
    this(newID,newPosition,0);
  }
  public ExtremaPoint(int newID, IData1D newPosition, double newIntens) {
    id = newID;
    position = newPosition;
    intensity = newIntens;
  }
  
  public String toString() {
    StringBuilder sBuff = new StringBuilder(30);
    
    if (null == position) {
      sBuff.append("Pos= ( Null );  ");
    } else {
      sBuff.append("Post= ( " + position.toString() + " );  ");
    }
    sBuff.append(String.format("Intens= %8.4g",intensity));
    
    return sBuff.toString();
  }
  
  /**
   * Intensities are compared with Double.compareTo, so two NaN intensities count as equal while
   * 0.0 and -0.0 do not. Both positions must be non-null here.
   */
  public boolean equals(IExtremaPoint b) {
    Double aIntens = new Double(intensity);
    Double bIntens = new Double(b.getIntensity());
    IData1D bPosition = b.getPosition();
    
    int aSize = position.getDataSize();
    int bSize = bPosition.getDataSize();
    
    return (id == b.getID()) &&
           (aSize == bSize) &&
           (status == b.getStatus()) &&
           (0 == aIntens.compareTo(bIntens)) &&
           (position.equals(bPosition));
  }
  public boolean equals(Object b) {
    if (b instanceof IExtremaPoint) {
      return equals((IExtremaPoint)b);
    }
    return false;
  }
  /**
   * Built only from id, status and intensity, which equals also compares, so equal points share a
   * hash; Double.hashCode agrees with Double.compareTo about NaN and signed zero.
   */
  public int hashCode() {
    return 31 * (31 * id + status) + new Double(intensity).hashCode();
  }

  
  /**
   * The clone's position comes from getCopy(true) and it starts with no change manager; every
   * other field is copied as Object.clone copies it.
   */
  public Object clone() {
    try {
      ExtremaPoint newObj = (ExtremaPoint)super.clone();
      newObj.changeManager = null;
      if (null != position) {
        newObj.position = position.getCopy(true);
      }
      return newObj;
    } catch (CloneNotSupportedException e) {  throw new InternalError();  }
  }

  /**
   * Euclidean distance from the position to value, e.g. position (1,2) and value (4,6) give
   * sqrt(9+16)=5. A null array, or one whose length differs from the position size, gives NaN.
   */
  public double distance(double[] value) {
    if ((null != value) && (position.getDataSize() == value.length)) {
      double sum = 0;
      for (int i=0; i<value.length; i++) {
        double pos = position.doubleValue(i);
        sum += ( (pos - value[i]) * (pos - value[i]) );
      }
      return Math.sqrt(sum);
    }
    
    return Double.NaN;
  }
  public double distance(ExtremaPoint value) {
    if ((null != value) && (null != value.position)) {
      return distance(value.position.doubleValue());
    }
    
    return Double.NaN;
  }
  
  public void setID(int value) {
    Integer oldValue = new Integer(id);
    id = value;
    firePropertyChange("id",oldValue,new Integer(id));
  }
  public int getID() {  return(id);  }
  
  public void setPosition(IData1D value) {
    IData1D oldValue = position;
    position = value;
    firePropertyChange("position",oldValue,position);
  }
  public IData1D getPosition() {  return(position);  }

  public void setIntensity(double value) {
    Double oldValue = new Double(intensity);
    intensity = value;
    firePropertyChange("intensity",oldValue,new Double(intensity));
  }
  public double getIntensity() {  return(intensity);  }

  public void setProjectName(String value) {
    String oldValue = projectName;
    projectName = value;
    firePropertyChange("projectName",oldValue,projectName);
  }
  public String getProjectName() {
    return(projectName);
  }

  
  /**
   * Unlike the other setters, a status change fires no property change event.
   */
  public void setStatus(int value) {  status = value;  }
  public int getStatus() {  return(status);  }

  /**
   * The point is its own map key, which fits because compareTo and equals are computed from the
   * point's fields.
   */
  public Object getKey() {  return(this);  }
  
  /**
   * Order: a null argument sorts after this point, and two unset points are equal. Otherwise
   * positions are compared on sortAxis, with a present position sorting before a missing one, and
   * ties fall back to the id. This id fallback lets a search use ids Integer.MIN_VALUE and
   * Integer.MAX_VALUE as sentinels that sort before and after every point sharing their sort-axis
   * value.
   */
  public int compareTo(ExtremaPoint b) {
    if (null == b) {
      return(-1);
    }
    
    if ((-99 == id) && (-99 == b.id) && (null == position) && (null == b.position)) {
      return 0;
    }
    
    int value = 0;
    if ((null != position) && (null != b.position)) {
      if (position.isLessThan(sortAxis,b.position,sortAxis)) {
        return -1;
      } else if (position.isGreaterThan(sortAxis,b.position,sortAxis)) {
        return 1;
      }
    }  else if ((null != position) && (null == b.position)) {
      return -1;
    } else if ((null == position) && (null != b.position)) {
      return 1;
    }
    
    if (id < b.id) {
      return -1;
    } else if (id > b.id) {
      return 1;
    } else {
      return 0;
    }
  }
  public int compareTo(Object b) {
    return compareTo((ExtremaPoint)b);
  }
  
  /**
   * Does nothing until a listener has been added, since changeManager starts null.
   */
  protected void firePropertyChange(String name, Object oldVal, Object newVal) {
    if (changeManager != null) {
      changeManager.firePropertyChange(name,oldVal,newVal);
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

}
