/*
 * A PropertyChangeEvent subtype with no fields of its own, whose constructor hands source,
 * property name and old and new values straight to the superclass.
 */
package gov.nih.dgarrett.jecand.molecule.event;

import java.beans.PropertyChangeEvent;

public class ResidueChangeEvent extends PropertyChangeEvent {

  public ResidueChangeEvent(Object source,
                            String propertyName,
                            Object oldValue,
                            Object newValue) {
    super(source, propertyName, oldValue, newValue);
  }

}
