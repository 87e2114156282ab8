package gov.nih.dgarrett.jecand.property;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.util.Arrays;

/**  maintains a relationship between an int[] property of an target object and a
  * component.
  * <p>
  * Unlike the single valued properties, null is a meaningful value here (no
  * array selected): resetTarget writes a captured null back to the target.
  */
public class DynamicIntArray
extends AbstractDynamicProperty
implements DynamicProperty, Cloneable {

  //  members
  protected int[] value         = null;
  /**
   * Holds the target's value captured by updatePreviousValue; resetTarget writes it back.
   */
  protected int[] previousValue = null;
  /**
   * True once updatePreviousValue has read the target, so that resetTarget
   * restores a captured null but never one that was not read.
   */
  protected boolean previousValueSet = false;
  // end members

  //{{{  Object interface

  /**  create a new object with the same properties
    * @return the copy of this object
   */
  public @Override Object clone() {
    // The copy is shallow; the arrays are shared, but they are only ever replaced, never changed.
    DynamicIntArray aClone = (DynamicIntArray)super.clone();
    return aClone;
  }

  /**  Is this DynamicIntArray equal to that one?
   *
   * @param b the DynamicIntArray that this is compared to
   * @return true if the properties match and value and previousValue hold the same ints
   */
  public boolean equals( DynamicIntArray b ) {
    return super.equals( b )
      && Arrays.equals( value, b.value )
      && Arrays.equals( previousValue, b.previousValue );
  }

  public @Override boolean equals( Object b ) {
    if ( b instanceof DynamicIntArray ) {
      return equals( (DynamicIntArray)b );
    } else {
      return false;
    }
  }

  /**  return the name: value
    * @return the name: value
   */
  public @Override String toString() {
    return name + ": "+ Arrays.toString( value );
  }
  //}}}

  //{{{  value methods
  /**  Gets the value
  * <p>
    * @return the value, an int[] or null
   */
  public Object getValue() {
    return value;
  }

  /**  Sets the value
  * <p>
    * @param val the value, null for no array
   */
  public void setValue( int[] val ) {
    int[] oldValue = value;
    value = val;
    valueSet = true;
    firePropertyChange( "value", oldValue, value ) ;
  }

  /**  Sets the value
  * <p>
    * @param val the value
   */
  public void setValue( Object val ) {
    // null clears the value; anything else that is not an int[] is ignored.
    if ( null == val || val instanceof int[] ){
      setValue( (int[])val );
    }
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
  protected void setPreviousValue( int[] val ) {
    int[] oldPreviousValue = previousValue;
    previousValue = val;
    previousValueSet = true;
    firePropertyChange( "previousValue", oldPreviousValue, previousValue ) ;
  }
  //}}}

  //{{{  updates
  /**  the target's current value of the property named <code>propertyName</code>
    * @return the target's array, null if it has none or it is not an int[]
   */
  protected int[] targetValue() {
    Object targetValue = null;
    //  use a mapped property if it has been indicated
    if (   propertyAMap ) {
      targetValue = ObjectFactory.getMappedProperty( propertyName, propertyKey, target );
    } else {
      targetValue = ObjectFactory.getProperty( propertyName, target );
    }
    if ( targetValue instanceof int[] ) {
      return (int[])targetValue;
    }
    return null;
  }

  /**  write an array, null included, into the target's property
    * @param array the array to write
   */
  protected void writeTarget( int[] array ) {
    //  use a mapped property if it has been indicated
    if (   propertyAMap ) {
      ObjectFactory.callMethod( ObjectFactory.mappedProperty2MethodName( propertyName, false ),
        new Object[] { propertyKey, array }, new Class[] { String.class, int[].class }, target );
    } else {
      ObjectFactory.callMethod( ObjectFactory.property2MethodName( "set", propertyName ),
        new Object[] { array }, new Class[] { int[].class }, target );
    }
  }

  /**  update the previous value
  * <p>
   * get the target's current value for the property specified by
   * <code>propertyName</code> and updates <code>previousValue</code>
   * accordingly.
   */
  public void updatePreviousValue() {
    //  if have valid target & property, try to update
    if ( null != target && null != propertyName ) {
      setPreviousValue( targetValue() );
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
      setValue( targetValue() );
    }
  }

  /**  update the target
  * <p>
    * Set the value  for the property specified by
   * <code>propertyName</code> in the target to <code>value</code>
   */
  public void updateTarget() {
    if ( debugLevel >= 30 ){
      System.out.println( "DynamicIntArray.updateTarget" );
      System.out.println( "   propertyName: "  + propertyName  );
      System.out.println( "   target is a   "+ObjectFactory.className( target ) );
      System.out.println( "   value is:     "+Arrays.toString( value ) );
    }
    // A value that was never set is not written, so an untouched array leaves the target alone.
    if ( null != target && null != propertyName && valueSet ) {
      writeTarget( value );
    }
  }

  /**  reset the target to the previous value
  * <p>
    * Nothing is restored unless updatePreviousValue has read the target first.
   */
  public void resetTarget() {
    if ( null != target && null != propertyName && previousValueSet ) {
      writeTarget( previousValue );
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
      ObjectFactory.setProperty( componentPropertyName, component, value );
    }
  }
  //}}}
}
