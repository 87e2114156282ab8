/*
 * An action that can sit in an ActionChain: it derives state data from an event, acts on that
 * data, and reports whether it passes the data on.
 */
package gov.nih.dgarrett.jecand.actions;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public interface ChainableAction extends Action {
  void linkActionPerformed(Object data);
  Object extractStateData(ActionEvent actionEvent);
  boolean isLinkEnabled();
  boolean isAllowed();
  void setLinkEnabled( boolean value );
  ActionChain getActionChain();
  public void setActionChain( ActionChain value );
}
