package gov.nih.dgarrett.jecand.property;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**  A set of dynamic properties, found by their names, that a rule updates together.
  * <p>
  * The properties are kept in the order they were put. A clone holds clones of the
  * properties, so a cloned rule can redirect or change its own properties without
  * touching the original's.
  */
public class DynamicPropertyCache
implements Iterable<DynamicProperty>, Cloneable {

  //  members
  protected LinkedHashMap<String, DynamicProperty> properties = new LinkedHashMap<String, DynamicProperty>();
  /**
   * The common key prefix identifying the data of these properties; passed on to each.
   */
  protected String identKey = null;
  //end members

  //{{{  Object interface
  /**  create a new cache holding clones of the properties
    * @return the copy of this cache
   */
  public @Override Object clone() {
    try {
      DynamicPropertyCache aClone = (DynamicPropertyCache)super.clone();
      aClone.properties = new LinkedHashMap<String, DynamicProperty>();
      for ( Map.Entry<String, DynamicProperty> entry : properties.entrySet() ) {
        aClone.properties.put( entry.getKey(), (DynamicProperty)entry.getValue().clone() );
      }
      return aClone;
    }
    catch(CloneNotSupportedException e) {
      // this should never happen since we are cloneable
      throw new InternalError();
    }
  }

  /**  one line per property, each as name: value
    * @return the properties
   */
  public @Override String toString() {
    StringBuilder text = new StringBuilder();
    for ( DynamicProperty property : properties.values() ) {
      text.append( "   " ).append( property ).append( '\n' );
    }
    return text.toString();
  }
  //}}}

  //{{{  contents
  /**  Adds a property under its name, replacing any with the same name
    * @param property the property
   */
  public void put( DynamicProperty property ) {
    if ( null == property ) {
      return;
    }
    if ( null != identKey ) {
      property.setIdentKey( identKey );
    }
    properties.put( property.getName(), property );
  }

  /**  Gets the property of that name
    * @param name the property's name
    * @return the property, null if none has the name
   */
  public DynamicProperty get( String name ) {
    return properties.get( name );
  }

  public void clear() {
    properties.clear();
  }

  public int size() {
    return properties.size();
  }

  /**  the properties in the order they were put
    * @return an iterator over the properties
   */
  public Iterator<DynamicProperty> iterator() {
    return properties.values().iterator();
  }
  //}}}

  //{{{  updates of all properties
  /**  Reads every property's value from its target */
  public void updateAllValues() {
    for ( DynamicProperty property : properties.values() ) {
      property.updateValue();
    }
  }

  /**  Saves every target's current value as the property's previous value */
  public void updateAllPreviousValues() {
    for ( DynamicProperty property : properties.values() ) {
      property.updatePreviousValue();
    }
  }

  /**  Writes every property's value into its target */
  public void updateAllTargets() {
    for ( DynamicProperty property : properties.values() ) {
      property.updateTarget();
    }
  }

  /**  Writes every saved previous value back into its target */
  public void resetAllTargets() {
    for ( DynamicProperty property : properties.values() ) {
      property.resetTarget();
    }
  }

  /**  Shows every property's value in its component */
  public void updateAllComponents() {
    for ( DynamicProperty property : properties.values() ) {
      property.updateComponent();
    }
  }
  //}}}

  //{{{  identKey
  /**  Sets the identifying key, here and on every property held
    * @param value the identifying key
   */
  public void setIdentKey( String value ) {
    identKey = value;
    for ( DynamicProperty property : properties.values() ) {
      property.setIdentKey( value );
    }
  }

  public String getIdentKey() {
    return identKey;
  }
  //}}}
}
