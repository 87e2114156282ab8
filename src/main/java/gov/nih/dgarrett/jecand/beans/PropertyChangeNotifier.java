package gov.nih.dgarrett.jecand.beans;

import java.beans.PropertyChangeListener;

/********************************************************************************
 * Interface for classes which own a PropertyChangeSupport
 * and its operations.
 *
 ********************************************************************************/

public interface PropertyChangeNotifier {
   /** Add an interested Listener */
   public void addPropertyChangeListener(PropertyChangeListener listener);

   /** Stop notifying a Listener */
   public void removePropertyChangeListener(PropertyChangeListener listener);
}
