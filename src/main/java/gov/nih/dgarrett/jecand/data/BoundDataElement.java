package gov.nih.dgarrett.jecand.data;

import java.beans.PropertyChangeListener;

/** An Interface to indicate a class supports PropertyChangeListeners, bound properties.
 */

public interface BoundDataElement extends IDataElement
   {
     /**
      * Registers a java.beans listener that is told when a bound property of this element changes.
      */
     public void addPropertyChangeListener (PropertyChangeListener aListener);
     public void removePropertyChangeListener (PropertyChangeListener aListener);
     public PropertyChangeListener [] getPropertyChangeListeners ();
   }
