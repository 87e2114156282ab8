/*
 * Property change listener with an added callback for CellChangeEvent notifications.
 */
package gov.nih.dgarrett.jecand.event;

import java.beans.PropertyChangeListener;

public interface CellChangeListener extends PropertyChangeListener
{
  public void cellChange(CellChangeEvent event);
}
