package gov.nih.dgarrett.jecand.property;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

/**
 * The setters here always store value and previousValue as Double, converting other Number types.
 */
public class DynamicDoubleProperty
extends DynamicNumberProperty
implements DynamicProperty, Cloneable {

  protected transient CStyleFormat defaultFormat = new CStyleFormat( "%8.3f" );

  //{{{  Object interface

  /**  create a new object with the same properties
    * @return the copy of this object
   */
  public @Override Object clone() {
    // The copy is shallow; target, component, listeners and defaultFormat are shared.
    DynamicDoubleProperty aClone = (DynamicDoubleProperty)super.clone();
    return aClone;
  }

  //{{{  equals
  /**  Is this DynamicDoubleProperty equal to that one?
   *
   * @param b the DynamicDoubleProperty that this is compared to
   * @return true if the properties match and value and previousValue are equal
   */
  public boolean equals( DynamicDoubleProperty b ) {
    if (
      super.equals( b )
      && ( value != null || b.value == null )
      && ( value == null || b.value != null )
      && ( previousValue != null || b.previousValue == null )
      && ( previousValue == null || b.previousValue != null )
    ) {
      // Double.equals compares bit patterns, so NaN equals NaN, while 0.0 and -0.0 differ.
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
      && b instanceof DynamicDoubleProperty 
    ) {	      
      return equals( (DynamicDoubleProperty)b );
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
  public void setValue( Double val ) {
    Number oldValue = value;
    value = val;
    valueSet = true;
    firePropertyChange( "value", oldValue, value ) ;
  }

  public @Override void setValue( Number val ) {
    if ( val instanceof Double ){
      setValue( (Double)val );
    } else {
      // Other Number types are converted through doubleValue, so a Long above 2^53 may lose its
      // lowest digits.
      setValue( new Double( val.doubleValue() ) );
    }
  }

  public void setValue( double val ) {
    setValue( new Double( val ) );
  }
  
  protected void setPreviousValue( Double val ) {
    Number oldPreviousValue = previousValue;
    previousValue = val;
    firePropertyChange( "previousValue", oldPreviousValue, previousValue ) ;
  }
  protected @Override void setPreviousValue( Number val ) {
    if ( val instanceof Double ){
      setPreviousValue( (Double)val );
    } else {
      // Converted the same way as setValue, so the previous value is always stored as a Double.
      setPreviousValue( new Double( val.doubleValue() ) );
    }
  }

  //}}}
}
