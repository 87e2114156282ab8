/*
 * Adds no state to PropertyChangeEvent; the constructor forwards source, property name and old and
 * new values unchanged, so only the type sets it apart.
 */
package gov.nih.dgarrett.jecand.molecule.event;

import java.beans.PropertyChangeEvent;

public class MoietyChangeEvent extends PropertyChangeEvent {


  public MoietyChangeEvent(Object source,
                            String propertyName,
                            Object oldValue,
                            Object newValue) {
    super(source, propertyName, oldValue, newValue);
  }

}
