package gov.nih.dgarrett.jecand.property;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.beans.PropertyChangeListener;

/**  maintains a relationship between a property of an target object and a
  * component.
  */
public  abstract
class AbstractDynamicProperty
implements DynamicProperty, Cloneable, SelfMappable {

  //  members
  protected Object component  = null;
  protected Object target     = null;
  protected Class  targetClass = null;
  protected String  propertyName  = null;
  /**
   * When true, propertyKey selects the entry within the target's property that is read and
   * written.
   */
  protected boolean propertyAMap = false;
  protected String  propertyKey   = null;
  protected String  componentPropertyName  = null;

  protected String  name       = null;
  /**
   * Set true by the value setters in subclasses; nothing here resets it.
   */
  protected boolean valueSet   = false;

  protected String identKey    = null;

  protected  int  debugLevel=0;

  /**
   * Created on the first added listener. Being transient, it is not serialized with the rest.
   */
  protected transient PropertyChangeNoDuplicate changeManager = null;

  //end members

  //{{{  Object interface

  /**  create a new object with the same properties
    * @return the copy of this object
   */
  public @Override Object clone() {
    try {
      // The copy is shallow: target, component and changeManager are shared. A clone therefore
      // fires through the original's manager, whose source is the original object.
      AbstractDynamicProperty aClone = (AbstractDynamicProperty)super.clone();
      return aClone;
    }
    catch(CloneNotSupportedException e) {
      // this should never happen since we are cloneable
      throw new InternalError();
    }
  }

  //{{{  equals
  /**  SelfMappable's key
    * @return the key
   */
  public @Override Object getKey() {
    // SelfMappable keys these objects by name, which may be null.
    return name;
  }

  /**  Is this AbstractDynamicProperty equal to that one?
   *
   * @param b the AbstractDynamicProperty that this is compared to
   * @return true if target, propertyAMap, propertyName and name match
   */
  public boolean equals( AbstractDynamicProperty b ) {
    // target is matched by identity, and name must be null in both or equal strings. propertyKey,
    // component, componentPropertyName and identKey play no part.
    if (
      target == b.target
      && propertyAMap == b.propertyAMap
      && ( null != propertyName || null == b.propertyName )
      && ( null == propertyName || null != b.propertyName )
      && ( null != name || null == b.name )
      && ( null == name || null != b.name )
    ) {
      if (
        null != propertyName
        && !propertyName.equals( b.propertyName )
      ) {
        return false;
      }
      if (
        null != name
        && !name.equals( b.name )
      ) {
        return false;
      }
      return true;
    } else {
      return false;
    }
  }

  /**  Is this AbstractDynamicProperty equal to that one?
   *
   * @param b the Object that this is compared to
   * @return true if and only of b is  AbstractDynamicProperty and
   * <code> equals( (AbstractDynamicProperty)b)</code> is true.
   */
  public @Override boolean equals( Object b ) {
    // null fails instanceof, so comparing with null gives false.
    if ( b instanceof AbstractDynamicProperty ) {
      return equals( ( AbstractDynamicProperty)b );
    } else {
      return false;
    }
  }
  //}}}

  //{{{  target  
 /**  Sets the target object
  * <p>
    * @param value the target object
   */
  public void setTarget( Object value ) {
    Object oldValue = target;
    target = value;
    firePropertyChange( "target", oldValue, target ) ;
  }

 /**  Gets the target object
  * <p>
    * @return the target object
   */
  public Object getTarget() {
    return target;
  }

 /**  Sets the target object class
  * <p>
    * @param value the target object class
   */
  public void setTargetClass( Class value ) {
    Class oldValue = targetClass;
    targetClass = value;
    firePropertyChange( "targetClass", oldValue, targetClass ) ;
  }

 /**  Gets the target object class
  * <p>
    * @return the target object class
   */
  public Class getTargetClass() {
    return targetClass;
  }
  //}}}

  //{{{  property
 /**  Sets the name of the target's property
  * <p>
    * @param value the name of the target's property
   */
  public void setPropertyName( String value ) {
    String oldValue = propertyName;
    propertyName = value;
    firePropertyChange( "propertyName", oldValue, propertyName ) ;
  }

 /**  Gets the name of the target's property
  * <p>
    * @return the name of the target's property
   */
  public String getPropertyName() {
    return propertyName;
  }

 /**  Sets whether the target's property is indexed by <code>propertyKey</code>
  * <p>
    * @param value true if the property is indexed
   */
  public void setPropertyAMap( boolean value ) {
    // Unlike most setters here, this one and setIdentKey fire no property change.
    propertyAMap = value;
  }

 /**  Is the target's property indexed by <code>propertyKey</code>?
  * <p>
    * @return true if the property is indexed
   */
  public boolean isPropertyAMap() {
    return propertyAMap;
  }

 /**  Sets the key into the target's indexed property
  * <p>
    * @param value the key into the target's indexed property
   */
  public void setPropertyKey( String value ) {
    String oldValue = propertyKey;
    propertyKey = value;
    firePropertyChange( "propertyKey", oldValue, propertyKey ) ;
  }

 /**  Gets the key into the target's indexed property
  * <p>
    * @return the key into the target's indexed property
   */
  public String getPropertyKey() {
    return propertyKey;
  }
  //}}}

  //{{{  name
 /**  Sets the name
  * <p>
    * @param value the name
   */
  public void setName( String value ) {
    String oldValue = name;
    name = value;
    firePropertyChange( "name", oldValue, name ) ;
  }

 /**  Gets the name
  * <p>
    * @return the name
   */
  public String getName() {
    return name;
  }

 /**  Has the value been set?
  * <p>
    * @return true if the value has been set
   */
  public boolean isValueSet() {
    return valueSet;
  }
  //}}}

  //{{{  component
 /**  Sets the component
  * <p>
    * @param value the component
   */
  public void setComponent( Object value ) {
    Object oldValue = component;
    component = value;
    firePropertyChange( "component", oldValue, component ) ;
  }

 /**  Gets the component
  * <p>
    * @return the component
   */
  public Object getComponent() {
    return component;
  }

 /**  Sets the name of the component's property
  * <p>
    * @param value the name of the component's property
   */
  public void setComponentPropertyName( String value ) {
    String oldValue = componentPropertyName;
    componentPropertyName = value;
    firePropertyChange( "componentPropertyName", oldValue, componentPropertyName ) ;
  }

 /**  Gets the name of the component's property
  * <p>
    * @return the name of the component's property
   */
  public String getComponentPropertyName() {
    return componentPropertyName;
  }
  //}}}

  //{{{  property change support
  /**  notify listeners of a property change, if any are registered
    * @param name the property name
    * @param oldVal the old value
    * @param newVal the new value
   */
  protected void firePropertyChange( String name, Object oldVal, Object newVal ) {
    // Before any listener has been added there is no manager, and the event is dropped.
    if ( changeManager != null ) {
      changeManager.firePropertyChange( name, oldVal, newVal );
    }
  }

  /**  add a property change listener
    * @param listener the listener
   */
  public synchronized void addPropertyChangeListener( PropertyChangeListener listener ) {
    // The manager is created under the lock, so two concurrent first additions cannot create two
    // managers.
    if ( changeManager == null ) {
      changeManager = new PropertyChangeNoDuplicate( this );
    }
    changeManager.addPropertyChangeListener( listener );
  }

  /**  remove a property change listener
    * @param listener the listener
   */
  public synchronized void removePropertyChangeListener( PropertyChangeListener listener ) {
    if ( changeManager != null ) {
      changeManager.removePropertyChangeListener( listener );
    }
  }

  /**  Gets the registered property change listeners
    * @return the listeners, empty if none
   */
  public PropertyChangeListener[] getPropertyChangeListeners() {
    if ( changeManager != null ) {
      return changeManager.getPropertyChangeListeners();
    }
    // Returns a new empty array, never null, when no listener has been added.
    return new PropertyChangeListener[0];
  }
  //}}}

  //{{{  identKey
 /**  Sets the identifying key
  * <p>
    * @param value the identifying key
   */
  public void setIdentKey( String value ) {
    identKey = value;
  }

 /**  Gets the identifying key
  * <p>
    * @return the identifying key
   */
  public String getIdentKey() {
    return identKey;
  }
  //}}}

  //{{{  debugLevel
  public int getDebugLevel() {
    return debugLevel;
  }

  /**
   * Subclasses print trace output when this is 30 or more; the default of 0 prints nothing.
   */
  public void setDebugLevel( int value ) {
    debugLevel = value;
  }
  //}}}
}
