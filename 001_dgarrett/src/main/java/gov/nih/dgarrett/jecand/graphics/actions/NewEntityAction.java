/*
 * Creates a new study, experiment or property entity from the index tree. When the action fires,
 * actionPerformed works out the entity type and its study and file nodes from the tree selection,
 * or from targetStudyNode if one is set. It then calls showNewPropertyPanel to ask for a unique
 * name and a default subtype. It adds the entity to the MasterModel, selects the new reference
 * node in the tree and opens a non-modal editor. That editor's window listener comes from
 * createWindowListener: OK saves the properties and writes the file, and Cancel deletes the entity
 * that was just added.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.NewPropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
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

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class NewEntityAction extends AbstractAction implements Action, WithIndexTree, WithTargetStudyNode {
	/**
	 * Must be set through setIndexTree before the action fires; while it is null, actionPerformed
	 * does nothing.
	 */
	protected JTree indexTree = null;
	
	/**
	 * When set, this replaces the study and file nodes found from the selection, and it lets the
	 * action run even when the selection is neither a studies node nor a reference node.
	 */
	protected NamedNode targetStudyNode = null;

	public NewEntityAction() {
	}

	public NewEntityAction(String name) {
		super(name);
	}

	/**
	 * Without a usable project name, the study name comes from the project name of the file's
	 * first group node. If both fileNode and masterModel are missing as well, the result is null.
	 */
	public static String toStudyName(String projectName, final NamedNode fileNode, final MasterModel masterModel) {
		String studyName = null;
		if ((null != projectName) && !projectName.equals("<Undefined>")) {
			StringBuilder sbuff = new StringBuilder(32);
			// Keeps every path segment except the last. For example, "StudyA/Sub/Exp1" splits into
			// three parts, and the first two are joined back as "StudyA/Sub".
			String[] projectPath = projectName.split("\\/");
			for (int i = 0; i < projectPath.length - 1; i++) {
				sbuff.append(projectPath[i]);
				if (i + 1 < projectPath.length - 1) {
					sbuff.append("/");
				}
			}
			studyName = sbuff.toString();
		}
		else if ((null != fileNode) && (null != masterModel)) {
			NamedNode groupNode = masterModel.getFirstGroupNode(fileNode);
			studyName = masterModel.getProjectName(groupNode);
		}
		return studyName;
	}

	/**
	 * Study takes priority over experiment, and experiment over a plain property. Only the
	 * property title names the file, with ".xipp" appended to the file node's name.
	 */
	public static String createFrameTitle(boolean isStudyEntity, boolean isExperimentEntity, String expPropType, final NamedNode fileNode, String studyName) {
		String frameTitle = "New ";
		if (isStudyEntity) {
			frameTitle = "New Study ";
		}
		else if (isExperimentEntity) {
			if (null == studyName) {
				frameTitle = "New Experiment ";
			}
			else {
				frameTitle = "New Experiment in Study " + studyName;
			}
		}
		else {
			frameTitle = "New " + expPropType;
			if (null != fileNode) {
				frameTitle = frameTitle + " in File " + fileNode.getName() + ".xipp";
			}
		}
		return frameTitle;
	}

	public static NewPropertyPanel showNewPropertyPanel(
			NamedNode selectedNode,
			NamedNode studyNode,
			NamedNode entityNode,
			NamedNode entityTypeNode,
			Object actionSource,
			final IndexModel indexModel,
			final MasterModel masterModel
			) {

		// Returns null without showing anything if a required input is missing. Returns null again
		// when the dialog is cancelled or closed, or when no default subtypes exist for the type.
		if ((null == selectedNode) || (null == entityTypeNode) || (null == indexModel) || (null == masterModel)) {
			return null;
		}

		String projectName = null;
		NamedNode fileNode = masterModel.getFileNode(studyNode);
		if (null != entityNode) {
			projectName = masterModel.getProjectName(entityNode);
		}
		boolean isStudyEntity = indexModel.isStudiesNode(entityTypeNode);
		// Only counts as an experiment when entityNode gave a project name, so an experiment type
		// with no existing entity is handled like a property.
		boolean isExperimentEntity = (null != projectName) && indexModel.isExperimentsNode(entityTypeNode);
		String studyName = toStudyName(projectName, fileNode, masterModel);
		String entityTypeName = entityTypeNode.getName();
		String expPropType = masterModel.propertyTypeNameToExpTypeName(entityTypeName);
		String frameName = createFrameTitle(
				isStudyEntity, isExperimentEntity, expPropType,
				fileNode, studyName
				);

		String defaultsTypeName = entityTypeName;
		if (isStudyEntity) {
			// Study defaults are looked up under the fixed "Studies" name and not under the tree's
			// type name.
			defaultsTypeName = "Studies"; // Special case
		}
		java.util.List<NamedNode> nodes = masterModel.getDefaultsSubTypes(defaultsTypeName);
		if (nodes.isEmpty()) {
			return null;
		}

		indexModel.getEntityNodesAffected(selectedNode);
		int nodeSz = nodes.size();
		String[] typeNames = new String[ nodeSz ];
		for (int i = 0; i < nodeSz; i++) {
			NamedNode node = nodes.get(i);
			// The button label is the subtype's "description" property, falling back to the node
			// name when that property is absent.
			typeNames[i] = (String) node.getProperty( "description" );
			if (null == typeNames[i]) {
				typeNames[i] = node.getName();
			}
		}

		final NewPropertyPanel queryPanel = new NewPropertyPanel();
		queryPanel.setTypeNodes( nodes.toArray( new NamedNode[nodeSz] ) );
		queryPanel.setTypeButtons( typeNames );
		queryPanel.setTypeButtonWidth( 32 );
		JRootPane rootPane = null;
		// The dialog is placed over the root pane of the component that fired the event. Any other
		// source leaves it parented to null.
		if ((null != actionSource) && (actionSource instanceof JComponent)) {
			rootPane = ((JComponent) actionSource).getRootPane();
		}
		int failedCount = 0;
		String newName = null;
		NamedNode existingChild = null;
		boolean badChildName = true; // we're gonna do this at least once
		// The modal dialog is shown again with a warning until the name passes every check. Each
		// check overwrites the warning, so only the last failure is shown.
		while (badChildName) {
			int option = JOptionPane.showConfirmDialog(
					rootPane,
					queryPanel,
					frameName,
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE);

			if ((JOptionPane.CANCEL_OPTION == option) || (JOptionPane.NO_OPTION == option) || (JOptionPane.CLOSED_OPTION == option)) {
				return null;
			}
			else {
				// Do any checks we need to make to be sure ok has been asked, and input is ok
				newName = queryPanel.getName();
				if (isStudyEntity) {
					badChildName = masterModel.containsFileName( newName );
				}
				else if (isExperimentEntity) {
					String newProject = null;
					if (null != studyName) {
						// Experiment names are checked as full project paths, for example study
						// "StudyA" and name "E2" give "StudyA/E2".
						newProject = studyName + "/" + newName;
					}
					else {
						newProject = newName;
					}
					badChildName = masterModel.containsProject(newProject, studyNode);
				}
				else {
					badChildName = masterModel.containsProperty(newName, entityTypeName, studyNode);
				}
				// An empty or null name always fails, whatever the uniqueness test returned.
				if ((null == newName) || (0 == newName.length())) {
					badChildName = true;
					failedCount++;
					queryPanel.setWarningLabelText( "Must Set Name." );
				}
				else if (badChildName) {
					failedCount++;
					queryPanel.setWarningLabelText( "Name Must be Unique" );
				}
				// The subtype check only runs once the name has passed, so the panel that is
				// returned always has a selected type node.
				if (!badChildName && (null == queryPanel.getSelectedNode() )) {
					badChildName = true;
					failedCount++;
					queryPanel.setWarningLabelText( "Must Select 1 Type" );
				}
			}
		}
		return queryPanel;
	}
	
	/**
	 * Returns null unless the maker has a property panel and an entity node, and that entity has a
	 * file node.
	 */
	public WindowListener createWindowListener(final WindowMaker windowMaker, final String entityTypeName, final JTree indexTree) {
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

		Action okAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// The window is closed first, then the edits are saved, and only then is the whole
				// file written through the script layer.
				windowMaker.closeWindow();
				propertyPanel.saveProperties();
				EntityViaPy.writeStudiesByFile(fileNode);
			}
		};

		// Cancelling discards the entity that actionPerformed has already added to the model, so
		// the model is left without it.
		Action cancelAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				windowMaker.closeWindow();
				NamedNode studyNode = null;
				// A new study entity is its file node, so the file node must be mapped to its
				// study node before deletion.
				if (masterModel.isFileNode(entityNode)) {
					studyNode = masterModel.fileNodeToStudyNode( entityNode );
				}
				else {
					studyNode = masterModel.getRootStudyNode(entityNode);
				}
				if (windowMaker.isEntityAStudy()) {
					masterModel.deleteStudy(studyNode);
				}
				else if (windowMaker.isEntityAnExperiment()) {
					masterModel.deleteProject(entityNode, studyNode);
				}
				else {
					masterModel.deleteProperty(entityNode, entityTypeName, studyNode);
				}
			}
		};

		// The cast expects the maker to return a NonModalWindowListener.
		final NonModalWindowListener windowListener = (NonModalWindowListener) windowMaker.createWindowListener(
			okAction, cancelAction
		);
		return windowListener;
	}
	
	@Override
	public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
		if (null == indexTree) {
			return;
		}
		IndexModel indexModel = (IndexModel) indexTree.getModel();
		MasterModel masterModel = indexModel.getMasterModel();
		if ((null == indexModel) || (null == masterModel)) {
			return;
		}
		NamedNode fileNode = null;
		NamedNode studyNode = null;
		NamedNode entityNode = null;
		NamedNode selectedNode = null;

		NamedNode entityTypeNode = null;
		// With nothing selected, the code falls back to the only entity type, or otherwise to the
		// studies-by-file root. Failing that, it takes the first type whose root node exists, in
		// list order.
		NamedNode initialSelection = IndexModel.selectedNode(indexTree);
		if (null == initialSelection) {
			java.util.List<String> allTypes = indexModel.getAllEntityTypes();
			if (1 == allTypes.size()) {
				entityTypeNode = indexModel.getRootEntityNode(allTypes.get(0));
			}
			else {
				entityTypeNode = indexModel.getRootEntityNode(MasterModel.STUDIESBYFILE);
			}
			if ((null == entityTypeNode) && (allTypes.size() > 1)) { // Duh, try harder
				int i = 0;
				while ((i < allTypes.size()) && (null == entityTypeNode)) 	{
					entityTypeNode = indexModel.getRootEntityNode(allTypes.get(i));
					++i;
				}
			}
			selectedNode = entityTypeNode;
		}
		else {
			selectedNode = initialSelection;
			entityTypeNode = indexModel.getEntityTypeNode(selectedNode);
		}
		NamedNode firstRefNode = indexModel.getFirstRefNode(entityTypeNode);
		// If the type has reference nodes and the selection is not one, the first reference node
		// is used instead.
		if ((null != firstRefNode) && !indexModel.isRefNode(selectedNode)) {
			selectedNode = firstRefNode;
		}
		if ((null == selectedNode) || (null == entityTypeNode) || (null == entityTypeNode.getName())) {
			return;
		}
		// Stops unless the selection is a studies node or a reference node, or a target study was
		// supplied.
		if (!(indexModel.isStudiesNode(selectedNode) || (null != targetStudyNode) || indexModel.isRefNode(selectedNode))){
			return;
		}
		String projectName = null;
		java.util.List<NamedNode> entityNodes = indexModel.getEntityNodesAffected(selectedNode);
		if ((null != entityNodes) && (0 != entityNodes.size())) {
			// Only the first affected entity is used to find the study, the file and any project
			// name.
			entityNode = entityNodes.get(0);
			studyNode = masterModel.getRootStudyNode(entityNode);
			fileNode = masterModel.getFileNode(entityNode);
			if (indexModel.isExperimentsNode(entityTypeNode)) {
				projectName = masterModel.getProjectName(entityNode);
			}
		}
		boolean isStudyEntity = indexModel.isStudiesNode(entityTypeNode);
		boolean isExperimentEntity = (null != projectName) && indexModel.isExperimentsNode(entityTypeNode);
		if (null != targetStudyNode) {
			studyNode = targetStudyNode;
			fileNode = masterModel.getFileNode(targetStudyNode);
		}
		// A study needs no existing study or file, but every other entity type does.
		if (!isStudyEntity && ((null == studyNode) || (null == fileNode))) {
			return;
		}
		Object actionSource =  actionEvent.getSource();
		String entityTypeName = entityTypeNode.getName();
		String expPropType = masterModel.propertyTypeNameToExpTypeName(entityTypeName);

		final NewPropertyPanel queryPanel = showNewPropertyPanel(
				selectedNode, studyNode, entityNode, entityTypeNode,
				actionSource, indexModel, masterModel);

		if (null == queryPanel) {
			return;
		}
		final String entityName = queryPanel.getName();
		String studyName = toStudyName(projectName, fileNode, masterModel);
		String newProjectName;
		if (isExperimentEntity) {
			// For an experiment, the new project path is the study path plus the entered name.
			newProjectName = studyName + "/" + entityName;
		}
		else {
			newProjectName = null;
		}

		NamedNode defaultSubType = queryPanel.getSelectedNode();
		String subType = defaultSubType.getName();
		String defaultsTypeName = entityTypeName;
		if (isStudyEntity) {
			defaultsTypeName = "Studies"; // Special case
		}

		NamedNode entityCreated = masterModel.createEntity(
				entityName, defaultsTypeName, subType
			);
		if (null != entityName) {
			entityCreated.setName(entityName);
		}
		NamedNode newEntityNode;
		if (isStudyEntity) {
			newEntityNode = masterModel.addStudy(entityCreated);
			// For a study, addStudy returns the file node, so fileNode and studyNode are reset
			// here; the reference-node lookup below relies on this through fileNode.getName().
			fileNode = newEntityNode;
			studyNode = masterModel.fileNodeToStudyNode(fileNode);
		}
		else if (isExperimentEntity) {
			newEntityNode = masterModel.addProject(newProjectName, entityCreated, studyNode);
		}
		else {
			newEntityNode = masterModel.addProperty(entityName, entityCreated, entityTypeName, studyNode);
		}

		// Select the new entity's reference node in the index tree
		String refNodeName = indexModel.getRefNodeName(entityName, fileNode.getName());
		NamedNode newRefNode = indexModel.getRefNode(entityTypeName, refNodeName);
		TreePath newRefNodePath = AbstractNode.getTreePath( newRefNode );
		selectedNode = IndexModel.confirmSelected( newRefNodePath, indexTree );
		if (null != selectedNode) {
			entityTypeNode = indexModel.getEntityTypeNode(selectedNode);
		}
		
		// Window maker, for defining its attributes
		final NonModalWindowListener windowListener;
		WindowMaker windowMaker = new NonModalWindowMaker();
		// Both EditEntityAction helpers fill in the maker for the new node with the subtype chosen
		// in the dialog. The title is recomputed from the maker's own study or experiment flags
		// and the new entity's file.
		windowMaker = EditEntityAction.initShowEntityTypePanel(windowMaker, newEntityNode, defaultSubType);
		if (null != windowMaker) {
			NamedNode newFileNode = masterModel.getFileNode(newEntityNode);
			String frameTitle = createFrameTitle(
					windowMaker.isEntityAStudy(), windowMaker.isEntityAnExperiment(),
					expPropType,
					newFileNode, studyName
				);
			windowMaker.setTitle(frameTitle);
		}
		windowMaker = EditEntityAction.createEntityTypePanel(windowMaker, actionSource);

		windowListener = (NonModalWindowListener) createWindowListener(windowMaker, entityTypeName, indexTree);
		// The editor is shown only when a listener was built, which needs the maker's panel, the
		// entity and its file node.
		if ((null != windowListener) && (null != windowMaker)) {
			windowMaker.showWindow();
		}
	} // actionPerformed

	@Override
	public void setIndexTree(JTree value) {
		this.indexTree = value;
	}

	@Override
	public JTree getIndexTree() {
		return indexTree;
	}

	@Override
	public void setTargetStudyNode(NamedNode value) {
		this.targetStudyNode = value;
	}

	@Override
	public NamedNode getTargetStudyNode() {
		return targetStudyNode;
	}
}
