/*
 * Opens a panel through Main for the application's master model, after printing the event source's
 * class name to standard output.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ShowXippPanel extends AbstractAction implements Action {

	public ShowXippPanel() {
		super();
	}

	public ShowXippPanel(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		Object source = actionEvent.getSource();
		
		// The event source is used only for this trace output.
		System.out.println("ShowXippPanel.actionPerformed: ");
		System.out.println("   source is a:  " + ObjectFactory.className(source));

		
		Main.showXippPanel(Main.getMasterModel());

	}
}
