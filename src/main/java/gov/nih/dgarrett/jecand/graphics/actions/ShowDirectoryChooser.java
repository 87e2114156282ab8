/*
 * Opens a panel created by class name inside an OK/Cancel dialog for choosing a directory, and
 * keeps the chosen File in path. Panel settings, the node, the model, the title and the OK action
 * are fields inherited from ShowPanel.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.FileChooserPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class ShowDirectoryChooser extends ShowPanel implements Action {

	/**
	 * The last chosen file, preselected the next time the dialog opens.
	 */
	protected File path = null;

	public ShowDirectoryChooser() {
		panelClassName = "gov.nih.dgarrett.jecand.graphics.dialog.DirectoryChooser";
	}

	public ShowDirectoryChooser(String name) {
		super(name);
		panelClassName = "gov.nih.dgarrett.jecand.graphics.dialog.DirectoryChooser";
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (null == panelClassName) {
			return;
		}

		// A new panel instance is built on each call; the class must be a PropertyPanel, or the
		// cast throws.
		PropertyPanel queryPanel = (PropertyPanel) ObjectFactory.newInstance(panelClassName);

		if (null != path) {
			if (queryPanel instanceof FileChooserPanel) {
				((FileChooserPanel)queryPanel).setSelectedFile(path);
			}
		}

		if (null != treeNode) {
			queryPanel.setPropertyNode(treeNode);
		}
		
		if (null != masterModel) {
			queryPanel.setMasterModel(masterModel);
		}

		JRootPane rootPane = null;

		if (null != source && source instanceof JComponent) {
			rootPane = ((JComponent) source).getRootPane();
		}

		int option = JOptionPane.showConfirmDialog(rootPane, queryPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

		if (JOptionPane.CLOSED_OPTION == option || JOptionPane.CANCEL_OPTION == option || JOptionPane.NO_OPTION == option) {
			return;
		}
		
		// path changes only on OK and only for a FileChooserPanel.
		if (queryPanel instanceof FileChooserPanel) 
			path = ((FileChooserPanel)queryPanel).getSelectedFile();
		
		queryPanel.saveProperties();

		// The panel is passed as the event source so okAction can read the result.
		if (null != okAction) {
			ActionEvent panelEvent = new ActionEvent(queryPanel, e.getID(), null);
			okAction.actionPerformed(panelEvent);
		}
	}

	public void setPath(File value) {
		this.path = value;
	}
	
	public File getPath() {
		return this.path;
	}

}
