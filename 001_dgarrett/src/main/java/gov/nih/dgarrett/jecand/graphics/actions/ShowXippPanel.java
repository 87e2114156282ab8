/*
 * Swing action that, when triggered, passes the application-wide master model from Main to
 * Main.showXippPanel; the constructors differ only in whether the action gets a display name.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ShowXippPanel extends AbstractAction implements Action {

   public ShowXippPanel() {
      } // constructor()

   public ShowXippPanel(String name) {
      super(name);
   } // constructor(String)

   public void actionPerformed(ActionEvent actionEvent) {
      Object source = actionEvent.getSource();

      Main.showXippPanel(Main.getMasterModel());
   } // actionPerformed(ActionEvent)

}// ShowXippPanel
