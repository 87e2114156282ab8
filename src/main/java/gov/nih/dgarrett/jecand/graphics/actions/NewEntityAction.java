/*
 * Creates a new study, experiment or property entity from the index tree selection.
 * actionPerformed settles the selected node and entity type, then showNewPropertyPanel asks in a
 * modal loop for a unique name and a default sub type. The entity is built from those defaults,
 * added to the master model, its reference node is selected in the tree, and a non-modal edit
 * window is opened for it. createWindowListener ties that window's OK to saving the panel and
 * writing the file's studies, and its cancel to deleteEntity, so an entity that was added but not
 * kept is removed again. indexTree must be set before the action fires.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.ConfirmSettings;
import gov.nih.dgarrett.jecand.graphics.dialog.NewPropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.WithOkClicked;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.IndexModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithIndexTree;
import gov.nih.dgarrett.jecand.graphics.tree.WithTargetStudyNode;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.event.ActionEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Swing action whose tree and optional target study are injected through the WithIndexTree and
 * WithTargetStudyNode setters.
 */
public class NewEntityAction extends AbstractAction implements Action,WithIndexTree,
WithTargetStudyNode {

	/**
	 * Tree whose model is cast to IndexModel; while it is null, actionPerformed does nothing.
	 */
	protected JTree indexTree = null;
	/**
	 * When set, replaces the study and file found from the selection and lets a selection that is
	 * neither a studies node nor a reference node still proceed.
	 */
	protected NamedNode targetStudyNode = null;

	public NewEntityAction() {
		super();
	}

	public NewEntityAction(String name) {
		super(name);
	}

	/**
	 * Drops the last segment of a slash-separated project name, or, when the name is null or
	 * "<Undefined>", takes the project name of the file's first group node; returns null when
	 * neither source is available.
	 */
	public static String toStudyName(String projectName, NamedNode fileNode,
	MasterModel masterModel) {
		// Get the Study name
		String studyName = null;
		if ((null != projectName) && !projectName.equals("<Undefined>")) {
			StringBuilder sbuff = new StringBuilder(32);
			String[] projectPath = projectName.split("\\/");
			for (int i = 0; i < projectPath.length - 1; i++) {
				sbuff.append(projectPath[i]);
				// A separator goes only between kept segments, so "A/B/C" yields "A/B" with no
				// trailing slash.
				if (i + 1 < projectPath.length - 1) {
					sbuff.append("/");
				}
			}
			studyName = sbuff.toString();
		} else if ((null != fileNode) && (null != masterModel)) {
			NamedNode groupNode = masterModel.getFirstGroupNode(fileNode);
			studyName = masterModel.getProjectName(groupNode);
		}
		return studyName;
	}

	/**
	 * The study flag wins over the experiment flag; for example, type "Sample" with a file node
	 * named "f" gives "New Sample in File f.xipp".
	 */
	public static String createFrameTitle(boolean isStudyEntity,
	boolean isExperimentEntity, String expPropType, NamedNode fileNode,
	String studyName) {

		String frameTitle = "New ";

		if (isStudyEntity) {
			frameTitle = "New Study ";
		} else if (isExperimentEntity) {
			if (null == studyName) {
				frameTitle = "New Experiment ";
			} else {
				frameTitle = "New Experiment in Study " + studyName;
			}
		} else {
			frameTitle = "New " + expPropType;
			if (null != fileNode) {
				frameTitle += " in File " + fileNode.getName() + ".xipp";
			}
		}
		return frameTitle;
	}

	/**
	 * Returns the panel only after OK with a non-empty unique name and a selected sub type;
	 * returns null when an argument is missing, when there are no default sub types, or when the
	 * dialog is cancelled or closed.
	 */
	public static NewPropertyPanel showNewPropertyPanel(NamedNode selectedNode,
	NamedNode studyNode, NamedNode entityNode,NamedNode entityTypeNode,
	Object actionSource, IndexModel indexModel, MasterModel masterModel) {
		if ((null != selectedNode) && (null != entityTypeNode) &&
		(null != indexModel) && (null != masterModel)) {

			String projectName = null;
			NamedNode fileNode = masterModel.getFileNode(studyNode);
			if (null != entityNode) {
				projectName = masterModel.getProjectName(entityNode);
			}
			boolean isStudyEntity = indexModel.isStudiesNode(entityTypeNode);
			// Experiment status needs a project name from entityNode; without one, an experiment
			// type falls through to the property checks.
			boolean isExperimentEntity = (null != projectName) &&
			indexModel.isExperimentsNode(entityTypeNode);
			
			String studyName = toStudyName(projectName,fileNode,masterModel);
			
			String entityTypeName = entityTypeNode.getName();
			String expPropType = masterModel.propertyTypeNameToExpTypeName(entityTypeName);
			
			String frameName = createFrameTitle(isStudyEntity,isExperimentEntity,
			expPropType,fileNode,studyName);
			
			// Studies look up their defaults under the "Studies" type.
			String defaultsTypeName = entityTypeName;
			if (isStudyEntity) {
				defaultsTypeName = "Studies";
			}

			// Studies take their sub types from the "Studies" defaults; the other types use their
			// own type name.
			List<NamedNode> nodes = masterModel.getDefaultsSubTypes(defaultsTypeName);

			// With no sub types there is nothing to choose, so the dialog is never shown.
			if (nodes.isEmpty()) {
				return null;
			}

			// Find out what is being affected
			indexModel.getEntityNodesAffected(selectedNode);

			int nodeSz = nodes.size();
			String[] typeNames = new String[nodeSz];
			for (int i = 0; i < nodeSz; i++) {
				NamedNode node = nodes.get(i);
				// The description property labels each button, and the node name is used when
				// there is none.
				typeNames[i] = (String) node.getProperty("description");
				if (null == typeNames[i]) {
					typeNames[i] = node.getName();
				}
			}

			// Build the query panel listing the available sub types
			NewPropertyPanel queryPanel = new NewPropertyPanel();
			queryPanel.setTypeNodes(nodes.toArray(new NamedNode[nodeSz]));
			queryPanel.setTypeButtons(typeNames);
			queryPanel.updateScrollView();
			
			// Parents the dialog on the source component's root pane; any other source leaves the
			// parent null.
			JRootPane rootPane = null;
			if ((null != actionSource) && (actionSource instanceof JComponent)) {
				rootPane = ((JComponent) actionSource).getRootPane();
			}
			
			String newName = null;
			
			// Loop until the new name is set, unique and a type is selected.
			boolean badChildName = true;
			// The same panel is shown again on every pass, so the typed name and the warning label
			// carry over.
			while (badChildName) {
				int option = JOptionPane.showConfirmDialog(
        rootPane, queryPanel, frameName, JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE);
				// Any answer other than OK abandons creation.
				if ((JOptionPane.CLOSED_OPTION == option) ||
				(JOptionPane.CANCEL_OPTION == option) ||
				(JOptionPane.NO_OPTION == option)) {
					return null;
				}
				newName = queryPanel.getName();
				
				// Uniqueness depends on the kind: studies are checked against file names,
				// experiments against the full project path inside studyNode (study "S" plus name
				// "E" gives "S/E"), and properties against the same type in studyNode.
				if (isStudyEntity) {
					badChildName = masterModel.containsFileName(newName);
				} else if (isExperimentEntity) {
					String newProject = null;
					if (null != studyName) {
						newProject = studyName + "/" + newName;
					} else {
						newProject = newName;
					}
					badChildName = masterModel.containsProject(newProject,studyNode);
				} else {
					badChildName = masterModel.containsProperty(newName,
					entityTypeName, studyNode);
				}
				
				// This runs after the uniqueness test, so a missing name replaces the "Unique"
				// warning.
				if ((null == newName) || (0 == newName.length())) {
					badChildName = true;
					queryPanel.setWarningLabelText("Must Set Name.");
				} else if (badChildName) {
					queryPanel.setWarningLabelText("Name Must be Unique");
				}

				// The sub type is checked only once the name passes, so only one warning shows at
				// a time.
				if (!badChildName && (null == queryPanel.getSelectedNode())) {
					badChildName = true;
					queryPanel.setWarningLabelText("Must Select 1 Type");
				}
			}
			return queryPanel;
		}
		return null;
	}

	/**
	 * Removes an entity that was added but not kept: the study, else the experiment, else the
	 * property of entityTypeName, each under studyNode.
	 */
	static void deleteEntity(MasterModel masterModel, boolean isStudy, boolean isExperiment,
	NamedNode entityNode, String entityTypeName, NamedNode studyNode) {
		if (isStudy) {
			masterModel.deleteStudy(studyNode);
		} else if (isExperiment) {
			masterModel.deleteProject(entityNode, studyNode);
		} else {
			masterModel.deleteProperty(entityNode, entityTypeName, studyNode);
		}
	}

					/**
					 * Returns null if the maker, its panel, the entity node, the master model or
					 * the entity's file node is missing; actionPerformed treats null as failure
					 * and deletes the new entity.
					 */
					public WindowListener createWindowListener(final WindowMaker windowMaker,
					String entityTypeName, final JTree indexTree) {

						// No Window maker
					if (null == windowMaker) {
					return null;
				}

					final PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
				if (null == propertyPanel) {
				return null;
			}

				final MasterModel masterModel = Main.getMasterModel();
			final NamedNode entityNode = windowMaker.getEntityNode();

			if ((null == entityNode) || (null == masterModel)) {
			return null;
		}

			final NamedNode fileNode = masterModel.getFileNode(entityNode);
		if (null == fileNode) {
		return null;
	}

		Action okAction = (new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {

					// OK does nothing unless the window is showing.
					if (!windowMaker.isWindowVisible()) {
					return;
				}

					// This local shadows the parameter; it is set only for an
					// EntityPanelWindowMaker, and otherwise the tree is not repainted.
					JTree indexTree = null;
				if (windowMaker instanceof EntityPanelWindowMaker) {
				indexTree = ((EntityPanelWindowMaker) windowMaker).getIndexTree();
			}

				// The window closes before okClicked and the save run.
				windowMaker.closeWindow();

					if ((null != propertyPanel) &&
				(propertyPanel instanceof WithOkClicked)) {
					((WithOkClicked) propertyPanel).okClicked();
			}

				// Properties are saved into the node before the file's studies are written, so the
				// write includes the edits.
				propertyPanel.saveProperties();

				EntityViaPy.writeStudiesByFile(fileNode);

					if ((null != propertyPanel) &&
				(propertyPanel instanceof ConfirmSettings)) {
					ConfirmSettings confirming = (ConfirmSettings) propertyPanel;
					// The settings check comes after saving; if it fails, the window is shown
					// again so the user can correct the saved values.
					boolean checkSettings = confirming.checkSettingsOK();
					if (windowMaker.isEntityAStudy()) {
						String buff = confirming.identifyBadSettings(true);
						// A study counts as validated when identifyBadSettings returns null; the
						// flag is stored on the file node and study listeners are notified.
						boolean validatedStudy = (null == buff);
						fileNode.putMetaData("validatedStudy", 
						validatedStudy);
						masterModel.fireStudiesChanged();
					} else {
						if (null != indexTree) {
							indexTree.revalidate();
							indexTree.repaint();
						}
					}

						if (!checkSettings) {
							EditEntityAction.reShowWindow(windowMaker); 
					}
				}
			}
		});

		Action cancelAction = (new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {

					windowMaker.closeWindow();

					// A new study is its file node, so its study node is converted from it; other
					// entities use their root study.
					NamedNode studyNode = null;
				if (masterModel.isFileNode(entityNode)) {
					studyNode = masterModel.fileNodeToStudyNode(entityNode);
				} else {
					studyNode = masterModel.getRootStudyNode(entityNode);
				}

				deleteEntity(masterModel, windowMaker.isEntityAStudy(),
				windowMaker.isEntityAnExperiment(), entityNode, entityTypeName, studyNode);
			}	
		});

		// The maker maps the two actions to its option keys; the cast assumes the returned
		// listener is a NonModalWindowListener.
		NonModalWindowListener windowListener =
		(NonModalWindowListener) windowMaker.createWindowListener(okAction,
		cancelAction);
	return windowListener;
}

public void actionPerformed(ActionEvent actionEvent) {

	if (null == indexTree) {
		return;
	}
	// Assumes the tree's model is an IndexModel.
	IndexModel indexModel = (IndexModel) indexTree.getModel();
	MasterModel masterModel = indexModel.getMasterModel();

		// Find out what studies and Files are affected.
	if ((null != indexModel) && (null != masterModel)) {

			NamedNode fileNode = null;
		NamedNode studyNode = null;
		NamedNode entityNode = null;

			NamedNode selectedNode = null;
		NamedNode entityTypeNode = null;

			// With no selection, the single entity type is used; with several, the STUDIESBYFILE
			// root is tried, then the first type that has a root node.
			NamedNode initialSelection = IndexModel.selectedNode(indexTree);
		if (null == initialSelection) {
			// Get Type Node from the Tree Model.
			List<String> allTypes = indexModel.getAllEntityTypes();
			if (1 == allTypes.size()) {
				entityTypeNode = indexModel.getRootEntityNode(allTypes.get(0));
			} else {
				entityTypeNode = indexModel.getRootEntityNode(MasterModel.STUDIESBYFILE);	
			}
			if ((null == entityTypeNode) && (allTypes.size() > 1)) {
				for (int i = 0; (i < allTypes.size()) && (null == entityTypeNode); i++) {
					entityTypeNode = indexModel.getRootEntityNode(allTypes.get(i));
				}
			}
			selectedNode = entityTypeNode;
		} else {
			selectedNode = initialSelection;
			entityTypeNode = indexModel.getEntityTypeNode(selectedNode);
		}

			// Prefer the first reference node of this entity type
			NamedNode firstRefNode = indexModel.getFirstRefNode(entityTypeNode);
		if ((null != firstRefNode) && !indexModel.isRefNode(selectedNode)) {
			selectedNode = firstRefNode;
		} 

			// Continues only for a studies node, a reference node, or a set target study.
			if ((null != selectedNode) && (null != entityTypeNode) &&
		(null != entityTypeNode.getName()) &&
		(indexModel.isStudiesNode(selectedNode) || (null != targetStudyNode) || 
		indexModel.isRefNode(selectedNode))) {

			String projectName = null;
			List<NamedNode> entityNodes = indexModel.getEntityNodesAffected(selectedNode);

				// Only the first affected entity supplies the study, the file and the project
				// name.
				if ((null != entityNodes) && (0 != entityNodes.size())) {
					// TODO:Special Handling Needed, Multiple Entity Nodes Affected
					entityNode = entityNodes.get(0);
				studyNode = masterModel.getRootStudyNode(entityNode);
				fileNode = masterModel.getFileNode(entityNode);

					if (indexModel.isExperimentsNode(entityTypeNode)) {
					projectName = masterModel.getProjectName(entityNode);
				}
			}

				boolean isStudyEntity = indexModel.isStudiesNode(entityTypeNode);
				boolean isExperimentEntity = (null != projectName) &&
			indexModel.isExperimentsNode(entityTypeNode);
			
				// A target study overrides the study and file taken from the selection.
				if (null != targetStudyNode) {
				studyNode = targetStudyNode;
				fileNode = masterModel.getFileNode(targetStudyNode);
			}
				// A new study needs no existing study or file; every other kind does.
				if (!isStudyEntity && ((null == studyNode) ||
			(null == fileNode))) {
				return;
			}

				Object actionSource = actionEvent.getSource();
				
				String entityTypeName = entityTypeNode.getName();
				String expPropType = masterModel.propertyTypeNameToExpTypeName(entityTypeName);

				NewPropertyPanel queryPanel = showNewPropertyPanel(selectedNode,
				studyNode,entityNode,entityTypeNode,actionSource,indexModel,
				masterModel);
				
				if (null == queryPanel) {
				return;
			}
				
				String entityName = queryPanel.getName();
				
				// Computed the same way as inside the panel, so the title and project path match
				// the name that passed the uniqueness check.
				String studyName = toStudyName(projectName,fileNode,masterModel);
				String newProjectName = null;
				if (isExperimentEntity) {
				// For example, study "S" and name "E" give project "S/E".
				newProjectName = studyName + "/" + entityName;
			}
			
				NamedNode defaultSubType = queryPanel.getSelectedNode();
				// Not null here, because the panel is returned only once a sub type is selected.
				String subType = defaultSubType.getName();
				String defaultsTypeName = entityTypeName;
				if (isStudyEntity) {
				defaultsTypeName = "Studies";
			}
			
				// The entity is built from the defaults for the type and the chosen sub type.
				NamedNode entityCreated = masterModel.createEntity(entityName,
				defaultsTypeName, subType);
			
				if (null != entityName) {
				entityCreated.setName(entityName);
			}

				NamedNode newEntityNode = null;
			// For a study, the added node serves as the file node and is converted to the study
			// node, which the reference lookup and any cleanup need.
			if (isStudyEntity) {
					// Written to the browser's folder and carrying it, as the studies read from
					// there, so that it is recorded as a shown study when it is shown.
					entityCreated.putMetaData("path", masterModel.getPath().getPath());
					newEntityNode = masterModel.addStudy(entityCreated);
				// TODO:Include Name into Creation
				fileNode = newEntityNode; 
				studyNode = masterModel.fileNodeToStudyNode(fileNode);
			} else if (isExperimentEntity) {
					newEntityNode = masterModel.addProject(newProjectName,entityCreated,
				studyNode);
			} else {
					newEntityNode = masterModel.addProperty(entityName,
				entityCreated, entityTypeName, studyNode);
			}
			// The reference node name comes from the entity name and the file name, and is used to
			// find and select the new node in the tree.
			String refNodeName = indexModel.getRefNodeName(entityName,
			fileNode.getName());

			// Now select the Node
				NamedNode newRefNode = indexModel.getRefNode(entityTypeName,
			refNodeName);
				TreePath newRefNodePath = AbstractNode.getTreePath(newRefNode);

				selectedNode = IndexModel.confirmSelected(newRefNodePath, indexTree);
			if (null != selectedNode) {
				entityTypeNode = indexModel.getEntityTypeNode(selectedNode);
			}

				NonModalWindowListener windowListener = null;
				WindowMaker windowMaker = new EntityPanelWindowMaker();
				// The editor starts on the new node and sub type, and its title is rebuilt from
				// the maker's own view of the entity kind.
				windowMaker = EditEntityAction.initShowEntityTypePanel(windowMaker,
				newEntityNode, defaultSubType);
			if (null != windowMaker) {
				NamedNode newFileNode = masterModel.getFileNode(newEntityNode);
				String frameTitle = createFrameTitle(windowMaker.isEntityAStudy(),
				windowMaker.isEntityAnExperiment(), expPropType, newFileNode,studyName);
				windowMaker.setTitle(frameTitle);
			}

				windowMaker = EditEntityAction.createEntityTypePanel(windowMaker,
				actionSource);
				windowListener = (NonModalWindowListener) createWindowListener(
				windowMaker,entityTypeName,indexTree);

				// The window opens only when both the maker and the listener exist; otherwise the
				// entity just added is deleted so it does not linger.
				if ((null != windowListener) && (null != windowMaker)) {
				windowMaker.showWindow();
			} else {
				deleteEntity(masterModel, isStudyEntity, isExperimentEntity, newEntityNode,
				entityTypeName, studyNode);
			}
		}
	}
}

/**
 * Must be called before the action fires.
 */
public void setIndexTree(JTree value) {
	indexTree = value;
}

public JTree getIndexTree() {
	return indexTree;
}

/**
 * Pass null to go back to using the study from the tree selection.
 */
public void setTargetStudyNode(NamedNode value) {
	targetStudyNode = value;
}

public NamedNode getTargetStudyNode() {
	return targetStudyNode;
}

}
