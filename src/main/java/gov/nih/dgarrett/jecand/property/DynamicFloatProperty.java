package gov.nih.dgarrett.jecand.property;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

/**
 * The setters here always store value and previousValue as Float, converting other Number types.
 */
public class DynamicFloatProperty
extends DynamicNumberProperty
implements DynamicProperty {

  protected transient CStyleFormat defaultFormat = new CStyleFormat( "%8.3f" );

  //{{{  Object interface

  /**  create a new object with the same properties
    * @return the copy of this object
   */
  public @Override Object clone() {
    // The copy is shallow; target, component, listeners and defaultFormat are shared.
    DynamicFloatProperty aClone = (DynamicFloatProperty)super.clone();
    return aClone;
  }

  //{{{  equals
  /**  Is this DynamicFloatProperty equal to that one?
   *
   * @param b the DynamicFloatProperty that this is compared to
   * @return true if the properties match and value and previousValue are equal
   */
  public boolean equals( DynamicFloatProperty b ) {
    if (
      super.equals( b )
      && ( value != null || b.value == null )
      && ( value == null || b.value != null )
      && ( previousValue != null || b.previousValue == null )
      && ( previousValue == null || b.previousValue != null )
    ) {
      // Float.equals compares bit patterns, so NaN equals NaN, while 0.0f and -0.0f differ.
      return 
        (
           ( null == value ? null == b.value : value.equals( b.value ) )
           && ( null == previousValue ? null == b.previousValue : previousValue.equals( b.previousValue ) )
        );
    } else {
      return false;
    }
  }

  public @Override boolean equals( Object b ) {
    if (
      b != null	
      && b instanceof DynamicFloatProperty 
    ) {	      
      return equals( (DynamicFloatProperty)b );
    } else { 	 
      return false;
    }
  }
  //}}}

  /**  return the name: value
    * @return the name: value
   */
  public @Override String toString() {
    return toString( defaultFormat );
  }
  
  /**  return the name: value using the specified format
    * @param cf  format, the default format if null
    * @return the name: value
   */
  public String toString( CStyleFormat cf ) {
    if ( cf == null ){
      cf = defaultFormat;
    }
    // A null name prints as "null".
    return name + ": "+ cf.format( value );
  }
  //}}}

  //{{{  Value

  //{{{  value methods
  /**  Sets the value
  * 
    * @param val the value
   */
  public void setValue( Float val ) {
    Number oldValue = value;
    value = val;
    valueSet = true;
    firePropertyChange( "value", oldValue, value ) ;
  }

  public @Override void setValue( Number val ) {
    if ( val instanceof Float ){
      setValue( (Float)val );
    } else {
      // floatValue keeps about 7 significant digits. A Double 0.1 becomes 0.1f, which as a double
      // is no longer exactly 0.1.
      setValue( new Float( val.floatValue() ) );
    }
  }

  public void setValue( float val ) {
    setValue( new Float( val ) );
  }
  
  protected void setPreviousValue( Float val ) {
    Number oldPreviousValue = previousValue;
    previousValue = val;
    firePropertyChange( "previousValue", oldPreviousValue, previousValue ) ;
  }
  protected @Override void setPreviousValue( Number val ) {
    if ( val instanceof Float ){
      setPreviousValue( (Float)val );
    } else {
      // Converted the same way as setValue, so the previous value is always stored as a Float.
      setPreviousValue( new Float( val.floatValue() ) );
    }
  }

  //}}}
}
