package gov.nih.dgarrett.jecand.property;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;

/**  maintains a relationship between a numeric property of an target object and a
  * component.
  * <p>
  * Subclasses decide the Number type that is stored, through
  * <code>setValue( Number )</code> and <code>setPreviousValue( Number )</code>.
  */
public abstract class DynamicNumberProperty
extends AbstractDynamicProperty
implements DynamicProperty {

  //  members
  protected Number value         = null;
  /**
   * Holds the target's value captured by updatePreviousValue; resetTarget writes it back.
   */
  protected Number previousValue = null;
  // end members

  //{{{  value methods
  /**  Gets the value
  * <p>
    * @return the value
   */
  public Object getValue() {
    return value;
  }

  /**  Sets the value, stored as the subclass's Number type
  * <p>
    * @param val the value
   */
  public abstract void setValue( Number val );

  /**  Sets the value
  * <p>
    * @param val the value
   */
  public void setValue( Object val ) {
    // Anything that is not a Number, including null, is ignored, and valueSet is left unchanged.
    if ( val instanceof Number ){
      setValue( (Number)val );
    }
  }

  /**  Gets the previous value
  * <p>
    * @return the previous value
   */
  public Object getPreviousValue() {
    return previousValue;
  }

  /**  Sets the previous value, stored as the subclass's Number type
  * <p>
    * @param val the previous value
   */
  protected abstract void setPreviousValue( Number val );
  //}}}

  //{{{  updates
  /**  the target's current value of the property named <code>propertyName</code>
    * @return the target's value, null if there is no target or it is not a Number
   */
  protected Number targetValue() {
    Object targetValue = null;
    //  use a mapped property if it has been indicated
    if (   propertyAMap ) {
      targetValue = ObjectFactory.getMappedProperty( propertyName, propertyKey, target );
    } else {
      targetValue = ObjectFactory.getProperty( propertyName, target );
    }
    if ( targetValue instanceof Number ) {
      return (Number)targetValue;
    }
    return null;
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
      Number targetValue = targetValue();
      // A missing value leaves previousValue as it was.
      if ( null != targetValue ) {
        setPreviousValue( targetValue );
      }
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
      Number targetValue = targetValue();
      if ( null != targetValue ) {
        setValue( targetValue );
      }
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
    if ( debugLevel >= 30 ){
      System.out.println( "DynamicNumberProperty.updateTarget" );
      System.out.println( "   propertyName: "  + propertyName  );
      System.out.println( "   target is a   "+ObjectFactory.className( target ) );
      System.out.println( "   value is:     "+value );
    }
    //  if have valid target & property, try to update
    if ( null != target && null != propertyName && null != value ) {
      //  use a mapped property if it has been indicated
      if (   propertyAMap ) {
        ObjectFactory.setMappedProperty( propertyName, propertyKey, target, value );
      } else {
        ObjectFactory.setProperty( propertyName, target, value );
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
        System.out.println( "DynamicNumberProperty.updateComponent" );
        System.out.println( "   name:                  " + name  );
        System.out.println( "   componentPropertyName: " + componentPropertyName  );
        System.out.println( "   value is:              "+value );
        System.out.println( "   component is a         "+ObjectFactory.className( component ) );
      }
      ObjectFactory.setProperty( componentPropertyName, component, value );
    }
  }
  //}}}
}
