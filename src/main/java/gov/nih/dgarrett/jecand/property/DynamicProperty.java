package gov.nih.dgarrett.jecand.property;

/**  maintains a relationship between a property of an target object and a
  * component.
  * <p>
  * The value is held by the property itself: <code>updateValue</code> reads it
  * from the target, <code>updateTarget</code> writes it back,
  * <code>updatePreviousValue</code> and <code>resetTarget</code> save and restore
  * the target's own value, and <code>updateComponent</code> shows it in the component.
  */
public interface DynamicProperty {

  public Object clone();

  //{{{  value
  public Object getValue();

  public void setValue( Object val );

  public Object getPreviousValue();
  //}}}

  //{{{  updates
  public void updatePreviousValue();

  public void updateValue();

  public void updateTarget();

  public void resetTarget();

  public void updateComponent();
  //}}}

  //{{{  target, component and names
  public void setTarget( Object value );

  public Object getTarget();

  public String getPropertyName();

  public void setName( String value );

  public String getName();

  public boolean isValueSet();

  public void setComponent( Object value );

  public Object getComponent();

  public void setComponentPropertyName( String value );

  public String getComponentPropertyName();

  public void setIdentKey( String value );

  public String getIdentKey();
  //}}}
}
