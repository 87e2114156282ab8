package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.GuiBox;
import gov.nih.dgarrett.jecand.graphics.dialog.ConfirmSettings;
import gov.nih.dgarrett.jecand.graphics.dialog.ExpSeriesStudyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.WithOkClicked;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.graphics.tree.WithDialogName;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Shows a non-modal editor for an experiment series. The linked node and
 * the group node in experiments named by the action command are created
 * if they do not exist.
 */
public abstract class ShowSeriesPanel extends EditEntityAction implements Action {

	protected ExpSeriesStudyPanel dialogPanel = null;
	protected NamedNode propertyNode = null; // the series list (sos) node
	protected NamedNode experimentsNode = null;
	protected NamedNode linkedNode = null;
	protected boolean isLinkedNodeNew = false;
	protected NamedNode groupNode = null;
	protected boolean isGroupNodeNew = false;

	public ShowSeriesPanel() {
		super();
	}

	public ShowSeriesPanel(String name) {
		super(name);
	}

	protected abstract void initExpSeriesPanel(ExpSeriesStudyPanel newPanel);

	protected abstract void updateSourcePanel();

	protected abstract double getFractionOffset();

	/**
	 * Builds the OK and cancel handlers for the non-modal window. Returns null without a maker or
	 * a panel, and actionPerformed then never shows the window.
	 */
	public NonModalWindowListener createWindowListener(WindowMaker windowMaker,
			Object actionSource, MasterModel masterModelUsed) {

		if (null == windowMaker) {
			return null;
		}

		final MasterModel masterModel = masterModelUsed;
		final PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
		if (null == propertyPanel) {
			return null;
		}

		final NamedNode entityNode = windowMaker.getEntityNode();
		// Whether the nodes are new is captured here because the fields are reset on the next
		// actionPerformed. Cancel must remove only nodes made for this edit.
		final NamedNode newLinkedNode = isLinkedNodeNew ? linkedNode : null;
		final NamedNode newGroupNode = isGroupNodeNew ? groupNode : null;
		NamedNode fileNode = null;

		if (null != masterModel) {
			fileNode = masterModel.getFileNode(entityNode);
		} // end if masterModel exists

		/*
		 * action to take if OK button clicked
		 */
		Action okAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// OK is ignored once the window is closed, so a repeated click does not save
				// twice.
				if (!windowMaker.isWindowVisible()) {
					return;
				}
				windowMaker.closeWindow();
				if (propertyPanel instanceof WithOkClicked) {
					((WithOkClicked) propertyPanel).okClicked();
				}
				// Saves before updating the source and firing the event, so listeners see the
				// stored values.
				propertyPanel.saveProperties();
				updateSourcePanel();
				NamedNode studyNode = masterModel
						.getRootStudyNode(entityNode);
				// fire event so the UI is updated
				masterModel.fireExperimentsChanged(
						MasterModel.EXPERIMENTS, entityNode, studyNode);

				// The parent GuiBox is looked up only when the action came from a button.
				GuiBox parent = null;
				if (actionSource instanceof AbstractButton) {
					parent = AGuiBox.parentGuiBox((Component) actionSource);
					if (null != parent) {
						parent.saveProperties();
					}
				}

				if (null != propertyPanel
						&& propertyPanel instanceof ConfirmSettings) {
					boolean checkSettings = ((ConfirmSettings) propertyPanel)
							.checkSettingsOK();
					// A failed check reopens the window for correction. The parent's bad-settings
					// mark is cleared only when the check passes.
					if (!checkSettings) {
						reShowWindow(windowMaker);
					} else {
						if (null != parent && parent instanceof ConfirmSettings) {
							((ConfirmSettings) parent)
									.identifyBadSettings(false);
						}
					}
				} // end if propertyPanel can be confirmed ok

				else { // propertyPanel not instance of ConfirmSettings
					if (null != parent && parent instanceof ConfirmSettings) {
						((ConfirmSettings) parent).identifyBadSettings(false);
					}
				} // end else instance of ConfirmSettings

			} // end action performed
		};

		/*
		 * action to take if cancelled: close and drop newly created nodes
		 */
		Action cancelAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// Cancel removes only the nodes created for this edit and leaves existing ones
				// untouched.
				windowMaker.closeWindow();
				if (null != newLinkedNode) {
					newLinkedNode.removeFromParent(masterModel);
				}
				if (null != newGroupNode) {
					newGroupNode.removeFromParent(masterModel);
				}
			}
		};

		NonModalWindowListener windowListener = (NonModalWindowListener) windowMaker
				.createWindowListener(okAction, cancelAction);

		return windowListener;

	} // end createWindowListener

	/**
	 * Finds or creates a linked node under the study's linked node and a group node under
	 * experiments, both named by the action command. Then it brings an open editor to the front or
	 * builds a new one.
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		Object actionSource = actionEvent.getSource();

		String actionCommand = actionEvent.getActionCommand();
		MasterModel masterModel = Main.getMasterModel();
		if (null == actionCommand || null == masterModel) {
			return;
		}

		// Reset on every call so nodes from an earlier call are neither reused nor removed by its
		// cancel.
		linkedNode = null;
		isLinkedNodeNew = false;
		NamedNode studyNode = masterModel.getRootStudyNode(experimentsNode);
		NamedNode parentLinkedNode = masterModel.getLinkedNode(studyNode);
		if (null == parentLinkedNode) {
			return;
		}

		/*
		 * find or create named node with same name as action command
		 */
		linkedNode = parentLinkedNode.getChildWithName(actionCommand);
		if (null == linkedNode) {
			linkedNode = parentLinkedNode.createNamedNode(masterModel,
					actionCommand, ParentNode_V1.class);
			// As the templates' linked groups: its page in the config window (with Edit View).
			((WithDialogName) linkedNode).setDialogName("NodePanel");
			isLinkedNodeNew = true;
		}

		groupNode = null;
		isGroupNodeNew = false;
		// Without experimentsNode this stops after the linked node step, and any linked node just
		// created stays.
		if (null == experimentsNode) {
			return;
		}
		groupNode = experimentsNode.getChildWithName(actionCommand);
		if (null == groupNode) {
			groupNode = experimentsNode.createNamedNode(masterModel,
					actionCommand, ParentNode_V1.class);
			// A newly created group is marked with inProjectName = TRUE and, as the templates'
			// groups, shows its experiments in the config window.
			groupNode.putMetaData("inProjectName", Boolean.TRUE);
			((WithDialogName) groupNode).setDialogName("ExperimentGroupPanel");
			isGroupNodeNew = true;
		}

		String studyName = masterModel.getProjectName(groupNode);

		NamedNode defaultSubType = masterModel.getDefaultsSubType(
				MasterModel.STUDIES, "expSeries");

		// One window per linked node and default subtype; acting again raises it instead of
		// opening a second editor.
		WindowMaker windowMaker = getActiveWindowMaker(linkedNode,
				defaultSubType);
		if (null != windowMaker) {
			Window aWindow = windowMaker.getWindow();
			if (null != aWindow) {
				AGuiBox.visibleOnTop(aWindow);
				return;
			}
		}

		/*
		 * create new window maker if none exists
		 */
		windowMaker = new NonModalWindowMaker();

		/*
		 * update properties of window maker
		 */
		windowMaker = initShowEntityTypePanel(windowMaker, linkedNode,
				defaultSubType);

		if (null != windowMaker) {
			String frameTitle = "Edit Experiment Series: " + studyName;
			windowMaker.setTitle(frameTitle);
			// Edited as its study, the series has its own Active/Editing entry, the one
			// getActiveWindowMaker finds ("Studies-A"), so the study editor's entry stays.
			windowMaker.setTypeName(MasterModel.STUDIES + "-" + linkedNode.getName());
		}

		windowMaker = createEntityTypePanel(windowMaker, actionSource, false);

		Window window = null;
		PropertyPanel newPanel = null;

		if (null != windowMaker) {
			window = windowMaker.getWindow();
			newPanel = windowMaker.getPropertyPanel();
		}

		if (null != newPanel) {
			newPanel.setStandAlone(true);

			if (newPanel instanceof ExpSeriesStudyPanel) {
				ExpSeriesStudyPanel expSeriesPanel = (ExpSeriesStudyPanel) newPanel;
				initExpSeriesPanel(expSeriesPanel);
				// For example, a linked node named "A" gives the view name "A@Canvas".
				expSeriesPanel.setViewName(linkedNode.getName() + "@Canvas");
				expSeriesPanel.setLinkedNode(linkedNode);
				expSeriesPanel.setGroupNode(groupNode);
				expSeriesPanel.setFractionOffset(getFractionOffset());
				expSeriesPanel.setShowConfigFile(false);
				expSeriesPanel.setShowSosList(true);
				// propertyNode must be set, since its name is read here.
				expSeriesPanel.setSosListName(propertyNode.getName());
				expSeriesPanel.identifyBadSettings(false);
			} // end if is a ExpSeriesStudyPanel
		} // end if there is a property panel

		NonModalWindowListener windowListener = createWindowListener(
				windowMaker, actionSource, masterModel);

		// The window is shown only when its OK and cancel handlers are attached.
		if (null != windowListener && null != windowMaker) {
			windowMaker.showWindow();
		}
	} // end actionPerformed

	public NamedNode getPropertyNode() {
		return propertyNode;
	}

	/**
	 * Also derives experimentsNode from the node's file node, so call this before actionPerformed.
	 */
	public void setPropertyNode(NamedNode value) {
		propertyNode = value;
		if (null != propertyNode) {
			MasterModel masterModel = Main.getMasterModel();
			NamedNode filesNode = masterModel.getFileNode(propertyNode);
			experimentsNode = masterModel.fileNodeToExperimentsNode(filesNode);
		}
	}

}
