package gov.nih.dgarrett.jecand.graphics.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.DefaultListModel;

import org.junit.Test;

/**
 * The Assign Table dialog (AssignTablePanel): the list of tables a hybrid table combines.
 */
public class AssignTablePanelTest {

	/** One row selected in the hybrid table list can be moved down with Move Down. */
	@Test
	public void hybridListRowMovesDown() {
		AssignTablePanel panel = new AssignTablePanel();
		DefaultListModel model = (DefaultListModel) panel.jList.getModel();
		model.addElement("first");
		model.addElement("second");
		panel.jList.setSelectedIndex(0);
		assertTrue(panel.moveDownButton.isEnabled());
		panel.moveDownButton.doClick();
		assertEquals("first", model.getElementAt(1));
	}
}
