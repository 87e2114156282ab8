/*
 * Shows a property panel in a modal OK/Cancel dialog and, once the user accepts, saves the panel's
 * properties and passes a new event to an optional follow-up action. The panel is either one set
 * with setPanel or a fresh instance built from panelClassName through ObjectFactory. Only a
 * freshly built panel is given the tree node, master model and project name held by this action.
 * With error checking on, the dialog reopens until the panel reports no errors or the user accepts
 * ignorable ones.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithProjectName;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class ShowPanel extends AbstractAction implements WithNamedNode,
		WithMasterModel {
	/**
	 * Fully qualified class name handed to ObjectFactory.newInstance; it is only used while panel
	 * is null.
	 */
	protected String panelClassName = null;
	protected PropertyPanel panel = null;
	protected String title = null;
	protected NamedNode treeNode = null;
	protected MasterModel masterModel = null;
	protected String projectName = null;
	/**
	 * Off by default, so a single OK is accepted without asking the panel about errors.
	 */
	protected boolean checkPanelForErrors = false;
	protected String errorTitle = "Error(s) from previous Panel";
	protected Action okAction = null;

	public ShowPanel() {
		super();
	}

	public ShowPanel(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {

		Object source = actionEvent.getSource();

		// A title and at least one way to obtain a panel are both required; without them the
		// action does nothing.
		if (null == title || (null == panelClassName && null == panel)) {
			return;
		}

		// A panel set with setPanel is reused as is and never goes through initPropertyPanel. A
		// class-name panel is new on every firing, so it starts from its own defaults.
		PropertyPanel propertyPanel = panel;
		if (null == propertyPanel) {
			propertyPanel = (PropertyPanel) ObjectFactory
					.newInstance(panelClassName);
			initPropertyPanel(propertyPanel, actionEvent);
		}

		JRootPane rootPane = null;
		// For sources that are not components, rootPane stays null and JOptionPane falls back to
		// its default parent frame.
		if (null != source && source instanceof JComponent) {
			rootPane = ((JComponent) source).getRootPane();
		}

		/*
		 * show property pane until user enters acceptable values
		 */

		boolean showQueryPanel = true;

		while (showQueryPanel) {
			int option = JOptionPane.showConfirmDialog(rootPane,
					propertyPanel, title,
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			// Any answer other than OK, including closing the window, ends the action before
			// anything is saved.
			if (  (JOptionPane.CLOSED_OPTION == option) 
					|| (JOptionPane.CANCEL_OPTION == option)
					|| (JOptionPane.NO_OPTION == option)) {
				return;
			}

			// The error check runs only after OK, and only when checkPanelForErrors is set.
			if (checkPanelForErrors && propertyPanel.errorInUserValues()) {
				String[] options = null;
				if (propertyPanel.isErrorIgnorable()) {
					options = new String[] { "Fix", "Ignore" };
				}
				else { options = new String[] { "Fix Errors" }; }
				// second choice ("Ignore") accepts the values as entered
				if (JOptionPane.NO_OPTION == propertyPanel
						.showErrorPanel(source, errorTitle, options,
								"Fix Errors")) {
					// Any other answer leaves showQueryPanel true, including the single choice
					// offered when errors are not ignorable. The same panel instance is then shown
					// again.
					showQueryPanel = false;
				}
			} else {
				showQueryPanel = false;
			}
		}

		// Reached only after an accepted OK, so properties are saved exactly once per firing.
		propertyPanel.saveProperties();
		
		 if ( null != okAction) {
		 	// The follow-up event uses the panel as its source, so okAction can read the saved
		 	// values from it. The ID and command are copied from the triggering event.
		 	ActionEvent panelEvent = 
					new ActionEvent(propertyPanel, actionEvent.getID(),
							actionEvent.getActionCommand());
			okAction.actionPerformed(panelEvent);
		}

	} // end actionPerformed

	/**
	 * Null fields are skipped, so the panel keeps its own values for them. The project name
	 * reaches only panels that implement WithProjectName.
	 */
	protected void initPropertyPanel(PropertyPanel propertyPanel,
			ActionEvent actionEvent) {
		if (null == propertyPanel) {
			return;
		}

		if (null != treeNode) {
			propertyPanel.setPropertyNode(treeNode);
		}

		if (null != masterModel) {
			propertyPanel.setMasterModel(masterModel);
		}

		if (null != projectName && propertyPanel instanceof WithProjectName) {
			((WithProjectName) propertyPanel).setProjectName(projectName);
		}
	}

	public void setPanelClassName(String value) {
		panelClassName = value;
	}

	public String getPanelClassName() {
		return panelClassName;
	}

	public void setPanel(PropertyPanel value) {
		panel = value;
	}

	public PropertyPanel getPanel() {
		return panel;
	}

	public void setTitle(String value) {
		title = value;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void setTreeNode(NamedNode value) {
		treeNode = value;
	}

	@Override
	public NamedNode getTreeNode() {
		return treeNode;
	}

	@Override
	public void setMasterModel(MasterModel value) {
		masterModel = value;
	}

	@Override
	public MasterModel getMasterModel() {
		return masterModel;
	}

	public void setCheckPanelForErrors(boolean value) {
		checkPanelForErrors = value;
	}

	public boolean isCheckPanelForErrors() {
		return checkPanelForErrors;
	}

	public void setErrorTitle(String value) {
		errorTitle = value;
	}

	public String getErrorTitle() {
		return errorTitle;
	}

	public void setOkAction(Action value) {
		okAction = value;
	}

	/**
	 * Returns okAction; despite its name it takes no argument.
	 */
	public Action setOkAction() {
		return okAction;
	}

	public void setProjectName(String value) {
		projectName = value;
	}

	public String getProjectName() {
		return projectName;
	}
}
