package gov.nih.dgarrett.jecand.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/********************************************************************************
 * Stop multiple notification of Listeners about property Changes.
 *
 ********************************************************************************/

public class PropertyChangeNoDuplicate extends PropertyChangeSupport {
   /** Parent constructor */
   public PropertyChangeNoDuplicate(Object source){
      super(source);
   }

   /**
    * Don't add more than one instance of the same listener.
    */
   synchronized public void addPropertyChangeListener(PropertyChangeListener listener){
      // See what we have and quit early when found
      PropertyChangeListener[] currentListeners = getPropertyChangeListeners();
      // The synchronized method keeps this check and the add together for concurrent callers of
      // this method.
      if (null != currentListeners){
         for (int i=0; i < currentListeners.length; i++){
            // Identity comparison: only the very same instance is rejected, and a distinct
            // listener that is equal still gets added.
            if (listener == currentListeners[i]){ return; }
         }
      }
      super.addPropertyChangeListener(listener);
   }
}
