/*
 * Renames a series list node. It shows a name panel seeded with the node's current name in a modal
 * OK/Cancel dialog and repeats until the entered name matches none of the node's siblings. A
 * changed name is saved by the panel and stored as "seriesListName" metadata on the nearest parent
 * named "Properties". It also becomes the text of the triggering button. setSosNode must be called
 * first.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.NamePanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class ShowSeriesOfSeriesName extends AbstractAction implements Action {
	protected NamedNode sosNode = null;
	protected MasterModel masterModel = Main.getMasterModel();

	public ShowSeriesOfSeriesName() {		super();	}

	public ShowSeriesOfSeriesName(String name) {		super(name);	}

	/**
	 * Linear scan using exact, case-sensitive equals. A null name or list gives false, so a null
	 * name never counts as taken. For example, "A" against siblings named "A" and "B" returns true
	 * at the first entry.
	 */
	public static boolean nameExists(String name, List<NamedNode> list) {
		if (null == name || null == list) {
			return false;
		}

		for (NamedNode test : list) {
			if (name.equals(test.getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {

		// Until setSosNode is called, firing the action does nothing.
		if (null == sosNode || null == masterModel) {
			return;
		}

		String sosName = sosNode.getName();
		NamedNode parentLinked = (NamedNode) sosNode.getParent();
		List<NamedNode> list = sosNode.getSiblings();

		String frameName = "Rename Series List Name";

		NamePanel queryPanel = new NamePanel();
		queryPanel.setMasterModel(masterModel);
		queryPanel.setPropertyNode(sosNode);
		queryPanel.setNameLabelText("Series List Name");
		queryPanel.setName(sosName);

		JRootPane rootPane = null;

		Object source = actionEvent.getSource();
		if (null != source && source instanceof JComponent) {
			rootPane = ((JComponent) source).getRootPane();
		}

		// Counts duplicate entries only so that the warning text is set once, on the first
		// duplicate.
		int failedCount = 0;
		String newName = null;
		boolean badChildName = true;

		while (badChildName) {
			int option = JOptionPane.showConfirmDialog(rootPane,
					queryPanel, frameName, JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE);
			if (JOptionPane.CLOSED_OPTION == option
					|| JOptionPane.CANCEL_OPTION == option
					|| JOptionPane.NO_OPTION == option) {
				return;
			}

			newName = queryPanel.getName();

			// Each pass reshows the same panel, so the user's text stays. Only cancelling or
			// closing the dialog leaves without a unique name.
			badChildName = nameExists(newName, list);
			if (badChildName) {
				failedCount++;
				if (1 == failedCount) {
					queryPanel.setWarningLabelText("Name Must be Unique");
				}
			}
		}

		// An unchanged name ends the action before saveProperties, so nothing is stored or
		// relabelled.
		if (newName.equals(sosName)) {
			return;
		}

		queryPanel.saveProperties();

		NamedNode propertiesNode = sosNode.findParentWithName("Properties");
		if (null != propertiesNode) {
			propertiesNode.putMetaData("seriesListName", newName);
		}

		// Only button sources are relabelled; any other source keeps its text.
		if (source instanceof AbstractButton) {
			((AbstractButton) source).setText(newName);
		}
	} // end actionPerformed

	public void setSosNode(NamedNode value) {
		sosNode = value;
	}

	public NamedNode getSosNode() {
		return sosNode;
	}
}
