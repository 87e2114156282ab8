package gov.nih.dgarrett.jecand.property;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.peak.SingleOffsetStripList;

/**  maintains a relationship between a property of an target object and a
  * component.
  */
public class DynamicBooleanProperty
extends AbstractDynamicProperty
implements DynamicProperty {

  //  members
  protected Boolean value         = null;
  /**
   * Holds the target's value captured by updatePreviousValue; resetTarget writes it back.
   */
  protected Boolean previousValue = null;
  // end members

  //{{{  Object interface

  /**  create a new object with the same properties
    * @return the copy of this object
   */
  public @Override Object clone() {
    // The copy is shallow; it shares target, component and listeners with the original.
    DynamicBooleanProperty aClone = (DynamicBooleanProperty)super.clone();
    return aClone;
  }

  //{{{  equals
  /**  Is this DynamicBooleanProperty equal to that one?
   *
   * @param b the DynamicBooleanProperty that this is compared to
   * @return true if the properties match and value and previousValue are equal
   */
  public boolean equals( DynamicBooleanProperty b ) {
    // These checks require each of value and previousValue to be null in both objects or in
    // neither before equals is called on them.
    if (
      super.equals( b )
      && ( value != null || b.value == null )
      && ( value == null || b.value != null )
      && ( previousValue != null || b.previousValue == null )
      && ( previousValue == null || b.previousValue != null )
    ) {
      return
        (
           ( null == value ? null == b.value : value.equals( b.value ) )
           && ( null == previousValue ? null == b.previousValue : previousValue.equals( b.previousValue ) )
        );
    } else {
      return false;
    }
  }

  /**  Is this DynamicBooleanProperty equal to that one?
   *
   * @param b the Object that this is compared to
   * @return true if and only of b is  DynamicBooleanProperty and
   * <code> equals( (DynamicBooleanProperty)b)</code> is true.
   */
  public @Override boolean equals( Object b ) {
    if (
      b != null
      && b instanceof DynamicBooleanProperty
    ) {
      return equals( (DynamicBooleanProperty)b );
    } else {
      return false;
    }
  }
  //}}}

  /**  return the name: value
    * @return the name: value
   */
  public @Override String toString() {
    // A null name or value prints as "null".
    return name + ": "+ value;
  }
  //}}}

  //{{{  value

  //{{{  value methods
  /**  Gets the value
  * <p>
   * @return the value, false if not set
   */
  public boolean isValue() {
    // An unset (null) value reads as false, so this cannot tell false from unset; getValue can.
    if ( null == value ) {
      return false;
    }
    return value.booleanValue();
  }

  /**  Gets the value
  * <p>
    * @return the value
   */
  public Object getValue() {
    return value;
  }

  /**  Sets the value
  * <p>
    * @param val the value
   */
  public void setValue( Boolean val ) {
    Boolean oldValue = value;
    value = val;
    // valueSet becomes true even when val is null.
    valueSet = true;
    firePropertyChange( "value", oldValue, value ) ;
  }

  /**  Sets the value
  * <p>
    * @param val the value
   */
  public void setValue( Object val ) {
    // Anything that is not a Boolean, including null, is ignored, and valueSet is left unchanged.
    if ( val instanceof Boolean ){
      setValue( (Boolean)val );
    }
  }

  /**  Sets the value
  * <p>
    * @param val the value
   */
  public void setValue( boolean val ) {
    setValue( new Boolean( val ) );
  }

  /**  Gets the previous value
  * <p>
    * @return the previous value
   */
  public Object getPreviousValue() {
    return previousValue;
  }

  /**  Sets the previous value
  * <p>
    * @param val the previous value
   */
  protected void setPreviousValue( Boolean val ) {
    Boolean oldPreviousValue = previousValue;
    previousValue = val;
    firePropertyChange( "previousValue", oldPreviousValue, previousValue ) ;
  }

  /**  Sets the previous value
  * <p>
    * @param val the previous value
   */
  protected void setPreviousValue( Object val ) {
    // Anything that is not a Boolean, including null, is ignored.
    if ( val instanceof Boolean ){
      setPreviousValue( (Boolean)val );
    }
  }

  //}}}

  //{{{  updates
  /**  update the previous value
  * <p>
   * get the target's current value for the property specified by
   * <code>propertyName</code> and updates <code>previousValue</code>
   * accordingly.
   */
  public void updatePreviousValue() {
    //  if have valid target & property, try to update
    if ( null != target && null != propertyName ) {
      Object targetValue = null;
      //  use a mapped property if it has been indicated
      if (   propertyAMap ) {
        // propertyKey picks the entry of the target's property when propertyAMap is set.
        targetValue = ObjectFactory.getMappedProperty( propertyName, propertyKey, target );
      } else {
        targetValue = ObjectFactory.isProperty( propertyName, target );
      }

      // The cast throws ClassCastException if the target's property is not a Boolean. A null
      // passes and clears previousValue.
      setPreviousValue( (Boolean)targetValue );
    }
  }

  /**  update the value
  * <p>
   * get the target's current value for the property specified by
   * <code>propertyName</code> and updates <code>value</code>
   * accordingly.
   */
  public void updateValue() {
    //  if have valid target & property, try to update
    if ( null != target && null != propertyName ) {
      Object targetValue = null;
      //  use a mapped property if it has been indicated
      if (   propertyAMap ) {
        targetValue = ObjectFactory.getMappedProperty( propertyName, propertyKey, target );
      } else {
        targetValue = ObjectFactory.isProperty( propertyName, target );
      }

      // The same cast applies here; a null clears value but still marks it as set.
      setValue( (Boolean)targetValue );
    }
  }

  /**  update the target
  * <p>
    * Set the value  for the property specified by
   * <code>propertyName</code> in the target to <code>value</code>
   * <p>
   * if <code>propertyAMap</code> is true the particular property
   * is array or map indexed by <code>propertyKey</code>
   */
  public void updateTarget() {
    // Tracing is printed only at debugLevel 30 or more.
    if ( debugLevel >= 30 ){
      System.out.println( "DynamicBooleanProperty.updateTarget" );
      System.out.println( "   propertyName: "  + propertyName  );
      System.out.println( "   target is a   "+ObjectFactory.className( target ) );
      System.out.println( "   value is:     "+value );
      if ( null != target
        && target instanceof SingleOffsetStripList ){
        System.out.println( "   target identKey "+((SingleOffsetStripList)target).getIdentKey() );
      }
    }
    //  if have valid target & property, try to update
    if ( null != target && null != propertyName && null != value ) {
      //  use a mapped property if it has been indicated
      if (   propertyAMap ) {
        // This is reached only with a non-null value, so a null value never clears the target's
        // property.
        ObjectFactory.setMappedProperty( propertyName, propertyKey, target, value );
      } else {
        ObjectFactory.setProperty( propertyName, target, value );
      }
      if ( debugLevel >= 30 ){
        System.out.println( "   target value "+ObjectFactory.isProperty( propertyName, target ) );
      }
    }
  }

  /**  reset the target targe to the previous value
  * <p>
    * if <code>propertyAMap</code> is true the particular property
   * is array or map indexed by <code>propertyKey</code>
   */
  public void resetTarget() {
    //  if have valid target & property, try to update
    if ( null != target && null != propertyName && null != previousValue ) {
      //  use a mapped property if it has been indicated
      if (   propertyAMap ) {
        // Nothing is restored unless updatePreviousValue captured a non-null value first.
        ObjectFactory.setMappedProperty( propertyName, propertyKey, target, previousValue );
      } else {
        ObjectFactory.setProperty( propertyName, target, previousValue );
      }
    }
  }

  /**  update the component
  * <p>
   * for the property specified by
   * <code>componentPropertyName</code> in to <code>value</code>
   */
  public void updateComponent() {
    //  if have valid component & property, try to update
    if ( null != component && null != componentPropertyName && null != value ) {
      if ( debugLevel >= 30 ){
        System.out.println( "DynamicBooleanProperty.updateComponent" );
        System.out.println( "   name:                  " + name  );
        System.out.println( "   propertyName:          " + propertyName  );
        System.out.println( "   componentPropertyName: " + componentPropertyName  );
        System.out.println( "   value is:              "+value );
        System.out.println( "   component is a         "+ObjectFactory.className( component ) );
        System.out.println( "   target is a            "+ObjectFactory.className( target ) );
      }
      // The component is always written as a plain property; propertyAMap and propertyKey apply
      // only to the target.
      ObjectFactory.setProperty( componentPropertyName, component, value );
    }
  }
  //}}}
}
