/*
 * Creates a new study, experiment or property from the index tree, then opens a non-modal window
 * to edit it. actionPerformed works out the selected node, entity type node, study node and file
 * node from the tree selection. showNewPropertyPanel then repeats a dialog until it has a unique,
 * non-empty name and a chosen subtype. The entity is created and added to the master model, and
 * the tree selection moves to its reference node. createWindowListener makes OK save the entity
 * and Cancel delete it. indexTree must be set, or actionPerformed does nothing, and a non-null
 * targetStudyNode overrides the study and file taken from the selection.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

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

public class NewEntityAction extends AbstractAction implements Action, WithIndexTree, WithTargetStudyNode {
	
	protected JTree indexTree = null;
	/**
	 * When non-null, replaces the study and file found from the selection, and lets a selection
	 * that is neither a studies node nor a ref node pass the validity check.
	 */
	protected NamedNode targetStudyNode = null;
	
	public NewEntityAction() {
		
	}
	
	public NewEntityAction(String name) {
		super(name);
	}
	
	/**
	 * With a defined project name, drops its last slash-separated segment and joins the rest with
	 * "/"; with a null or "<Undefined>" name, uses the project name of the file's first group
	 * node; otherwise returns null.
	 */
	public static String toStudyName(String projectName, NamedNode fileNode, MasterModel masterModel) {
		String studyName = null;
		if (null != projectName && !projectName.equals("<Undefined>")) {
			StringBuilder sbuff = new StringBuilder(32);
			String[] projectPath = projectName.split("\\/");
			
			// The loop stops before the last segment, and a separator goes only between kept
			// segments: "A/B/C" appends "A", then "/", then "B", giving "A/B", while a single
			// segment "C" gives an empty string.
			for (int i = 0 ; i < projectPath.length - 1 ; i ++) {
				sbuff.append(projectPath[i]);
				if (i + 1 < projectPath.length - 1) {
					sbuff.append("/");
				}
			}
			
			studyName = sbuff.toString();
			
		} else if (null != fileNode && null != masterModel) {
			NamedNode groupNode = masterModel.getFirstGroupNode(fileNode);
			studyName = masterModel.getProjectName(groupNode);
		}
		return studyName;
	}
	
	/**
	 * Study takes precedence over experiment; any other type is titled by expPropType, e.g.
	 * "Sample" with file node "f1" gives "New Sample in File f1.xipp".
	 */
	public static String createFrameTitle(boolean isStudyEntity, boolean isExperimentEntity, String expPropType, NamedNode fileNode, String studyName) {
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
				frameTitle = frameTitle + " in File " + fileNode.getName() + ".xipp";
			}

		}
		
		return frameTitle;
	}
	
	
	/**
	 * Returns null at once when selectedNode, entityTypeNode, indexModel or masterModel is null,
	 * or when the type has no default subtypes; studyNode and entityNode may be null.
	 */
	public static NewPropertyPanel showNewPropertyPanel(
			NamedNode selectedNode,
			NamedNode studyNode, 
			NamedNode entityNode, 
			NamedNode entityTypeNode, 
			Object actionSource, 
			IndexModel indexModel, 
			MasterModel masterModel) {
		
		// Returns the filled-in panel, or null if the dialog was cancelled
		
		if (null == selectedNode || null == entityTypeNode || null == indexModel || null == masterModel) {
			return null;
		}
		
		String projectName = null;
		NamedNode fileNode = masterModel.getFileNode(studyNode);
		if (null != entityNode) {
			projectName = masterModel.getProjectName(entityNode);
		}
		
		boolean isStudyEntity = indexModel.isStudiesNode(entityTypeNode);
		// An entity counts as an experiment only when entityNode gave a project name; without one,
		// an experiment type is handled like a property.
		boolean isExperimentEntity = null != projectName && indexModel.isExperimentsNode(entityTypeNode);
		
		String studyName = toStudyName(projectName, fileNode, masterModel);
		
		String entityTypeName = entityTypeNode.getName();
		
		String expPropType = masterModel.propertyTypeNameToExpTypeName(entityTypeName);
		String frameName = createFrameTitle(isStudyEntity, isExperimentEntity, expPropType, fileNode, studyName);
		String defaultsTypeName = entityTypeName;
		// Study defaults are looked up under the fixed type "Studies", not under the type node's
		// name.
		if (isStudyEntity) {
			defaultsTypeName = "Studies";
		}
		String[] typeNames;
		java.util.List<NamedNode> nodes = masterModel.getDefaultsSubTypes(defaultsTypeName);
		if (nodes.isEmpty()) {
			return null;
		}
		indexModel.getEntityNodesAffected(selectedNode);
		int nodeSz = nodes.size();
		typeNames = new String[nodeSz];
		NamedNode node;
		// Each subtype button is labelled with the node's "description" property, or its name when
		// that property is missing.
		for (int i = 0 ; i < nodeSz ; i ++) {
			node = (NamedNode)nodes.get(i);
			typeNames[i] = (String)node.getProperty("description");
			if (null == typeNames[i]) {
				typeNames[i] = node.getName();
			}
		}
		
		int failedCount = 0;
		NewPropertyPanel queryPanel = new NewPropertyPanel();
		queryPanel.setTypeNodes(nodes.toArray(new NamedNode[nodeSz]));
		queryPanel.setTypeButtons(typeNames);
		queryPanel.setTypeButtonWidth(32);
		
		JRootPane rootPane = null;
		
		if (null != actionSource && actionSource instanceof JComponent) {
			rootPane = ((JComponent) actionSource).getRootPane();
		}
		
		String newName = null;
		NamedNode existingChild = null;
		boolean badChildName = true;
		// The same panel is shown on every pass, so the typed name, the selection and the warning
		// text carry over. Uniqueness is checked against file names for studies, against project
		// paths in the study for experiments, and against properties of this type in the study
		// otherwise.
		while (badChildName) {
			int option = JOptionPane.showConfirmDialog(rootPane, queryPanel, frameName, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			// Dismissing the dialog at any pass returns null, and nothing is created.
			if (JOptionPane.CLOSED_OPTION == option || JOptionPane.CANCEL_OPTION == option || JOptionPane.NO_OPTION == option) {
				return null;
			}
			
			newName = queryPanel.getName();
			
			if (isStudyEntity) {
				badChildName = masterModel.containsFileName(newName);
			} else if (isExperimentEntity) {
				String newProject = null;
				if (null != studyName) {
					// Experiments are checked by full path, e.g. study "A/B" and name "E" checks
					// "A/B/E".
					newProject = studyName + "/" + newName;
				} else {
					newProject = newName;
				}
				badChildName = masterModel.containsProject(newProject, studyNode);
			} else {
				badChildName = masterModel.containsProperty(newName, entityTypeName, studyNode);
			}
			
			// This check runs after the uniqueness lookup, so that lookup may receive a null or
			// empty name; a missing name overrides the uniqueness message.
			if (null == newName || 0 == newName.length()) {
				badChildName = true;
				failedCount++;
				queryPanel.setWarningLabelText("Must Set Name.");
			} else if (badChildName) {
				failedCount++;
				queryPanel.setWarningLabelText("Name Must be Unique");
			}
			
			// The type is checked only when the name passed, so one warning shows per pass; a
			// returned panel thus always has a usable name and a selected subtype node.
			if (!badChildName && null == queryPanel.getSelectedNode()) {
				badChildName = true;
				failedCount++;
				queryPanel.setWarningLabelText("Must Select 1 Type");
			}
		}
		return queryPanel;
	}
	
	/**
	 * Returns null when windowMaker, its property panel, the entity node, the master model or the
	 * entity's file node is missing; the caller then treats the window as not shown.
	 */
	public WindowListener createWindowListener(WindowMaker windowMaker, final String entityTypeName, JTree indexTree) {
		
		if (null == windowMaker) {
			return null;
		}
		
		final PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
		if (null == propertyPanel) {
			return null;
		}
		final MasterModel masterModel = Main.getMasterModel();
		NamedNode entityNode = windowMaker.getEntityNode();
		if (null != entityNode && null != masterModel) {
			final NamedNode fileNode = masterModel.getFileNode(entityNode);
			if (null == fileNode) {
				return null;
			}
			
			// Final copy for the anonymous actions to capture.
			final NamedNode entityNode2 = entityNode;
			
			// OK closes the window, lets a WithOkClicked panel finish, saves the panel's
			// properties, then writes the file's studies, so the written data includes the saved
			// edits.
			final Action okAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					windowMaker.closeWindow();
					if (null != propertyPanel && propertyPanel instanceof WithOkClicked) {
						((WithOkClicked)propertyPanel).okClicked();
					}
					propertyPanel.saveProperties();
					EntityViaPy.writeStudiesByFile(fileNode);

				}
			};
			
			// Cancel undoes the creation. A new study's entity node is its file node, so it maps
			// to a study node; other entities use their root study. The entity is then deleted
			// according to its kind.
			final Action cancelAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					windowMaker.closeWindow();
					NamedNode studyNode = null;
					if (masterModel.isFileNode(entityNode2)) {
						studyNode = masterModel.fileNodeToStudyNode(entityNode2);
					} else {
						studyNode = masterModel.getRootStudyNode(entityNode2);
					}
					if (windowMaker.isEntityAStudy()) {
						masterModel.deleteStudy(studyNode);
					} else if (windowMaker.isEntityAnExperiment()) {
						masterModel.deleteProject(entityNode2, studyNode);
					} else {
						masterModel.deleteProperty(entityNode2, entityTypeName, studyNode);
					}
				}
			};
			
			NonModalWindowListener windowListener = (NonModalWindowListener)windowMaker.createWindowListener(okAction, cancelAction);
			return windowListener;
		}
		return null;
	}
	
	
	public void actionPerformed(ActionEvent e) {

		if (null == indexTree) {
			return;
		}
		// The tree's model must be an IndexModel, or this cast throws.
		IndexModel indexModel = (IndexModel) indexTree.getModel();
		MasterModel masterModel = indexModel.getMasterModel();
		
		if (null == indexModel || null == masterModel) {
			return;
		}
		
		NamedNode fileNode = null;
		NamedNode studyNode = null;
		NamedNode entityNode = null;
		NamedNode selectedNode = null;
		NamedNode entityTypeNode = null;
		
		// Get Initial Selection
		/*
		 * If Initial Selection is Not Set, Set Selection to 1st RootEntity Node
		 * Either Files or Studies, Depends on Number
		 */
		final NamedNode initialSelection = IndexModel.selectedNode(indexTree);
		
		// With no selection, takes the only type when there is one, else the STUDIESBYFILE root,
		// and falls back to the first type that has a root entity node.
		if (null == initialSelection) { /* No Initial Selection Is Set */
			
			/*
			 * Get All Types
			 */
			List<String> allTypes = indexModel.getAllEntityTypes();
			
			/*
			 * If there is Only One Type Available, Select That Type
			 */
			if (1 == allTypes.size()) { 
				entityTypeNode = indexModel.getRootEntityNode(allTypes.get(0));
			} else {
				entityTypeNode = indexModel.getRootEntityNode(MasterModel.STUDIESBYFILE);
			}
			
			/*
			 * If we have not set the EntityTypeNode, set it to the 1st Available
			 */
			if (null == entityTypeNode && allTypes.size() > 1) {
				int i = 0;
				while (i < allTypes.size() && null == entityTypeNode) {
					entityTypeNode = indexModel.getRootEntityNode(allTypes.get(i));
					i ++;
				}
			}
			
			/*
			 * Make the selected Node The EntityType Node (1st RootEntity Node )
			 */
			selectedNode = entityTypeNode;
			
		} else { /* Non Null Initial Selection */
			selectedNode = initialSelection;
			entityTypeNode = indexModel.getEntityTypeNode(selectedNode);
		}

		NamedNode firstRefNode = indexModel.getFirstRefNode(entityTypeNode);
		
		/*
		 * If selectedNode is not a RefNode, Make it Equal to the First RefNode
		 * of that Same Type
		 */
		if (null != firstRefNode && !indexModel.isRefNode(selectedNode)) {
			selectedNode = firstRefNode;
		}
		
		/*
		 * If We Have Not Set a Valid EntityTypeNode, Quit
		 */
		if (null == selectedNode || 
			null == entityTypeNode || 
			null == entityTypeNode.getName() ||
			!(indexModel.isStudiesNode(selectedNode) || null != targetStudyNode || indexModel.isRefNode(selectedNode))) {
			return;
		}
		
		String projectName = null;
		List<NamedNode> entityNodes = indexModel.getEntityNodesAffected(selectedNode);
		/*
		 * If There Are NodesAffected, Set the StudyNode from the First One, 
		 * Assuming They're All in the same Study
		 */
		if (null != entityNodes && 0 != entityNodes.size()) {
			entityNode = (NamedNode)entityNodes.get(0);
			studyNode = masterModel.getRootStudyNode(entityNode);
			fileNode = masterModel.getFileNode(entityNode);
			
			/* Get ProjectName for Experiments */
			if (indexModel.isExperimentsNode(entityTypeNode)) {
				projectName = masterModel.getProjectName(entityNode);
			}
		}
		
		boolean isStudyEntity = indexModel.isStudiesNode(entityTypeNode);
		boolean isExperimentEntity = null != projectName && indexModel.isExperimentsNode(entityTypeNode);
		
		
		// An explicit target study replaces whatever the selection gave.
		if (null != targetStudyNode) {
			studyNode = targetStudyNode;
			fileNode = masterModel.getFileNode(targetStudyNode);
		}
		
		// A new study needs no existing study or file, because the added study becomes its own
		// file node.
		if (!isStudyEntity && (null == studyNode || null == fileNode)) {
			return;
		}
		
		Object actionSource = e.getSource();
		
		String entityTypeName = entityTypeNode.getName();
		String expPropType = masterModel.propertyTypeNameToExpTypeName(entityTypeName);
		
		NewPropertyPanel queryPanel = showNewPropertyPanel(selectedNode, studyNode, entityNode, entityTypeNode, actionSource, indexModel, masterModel);
		
		if (null == queryPanel) {
			return;
		}
		
		String entityName = queryPanel.getName();
		
		// For an experiment this is the parent path of the selected project, e.g. "A/B/X" gives
		// "A/B", so the new project becomes "A/B/" plus the entered name.
		String studyName = toStudyName(projectName, fileNode, masterModel);
		
		String newProjectName;
		if (isExperimentEntity) {
			newProjectName = studyName + "/" + entityName;
		} else {
			newProjectName = null;
		}
		
		// Never null here, because showNewPropertyPanel returns a panel only after a subtype was
		// selected.
		final NamedNode defaultSubType = queryPanel.getSelectedNode();
		
		String subType = defaultSubType.getName();
		String defaultsTypeName = entityTypeName;
		if (isStudyEntity) {
			defaultsTypeName = "Studies";
		}		
		
		NamedNode newEntityNode;
		
		NamedNode entityCreated = masterModel.createEntity(entityName, defaultsTypeName, subType);
		if (null != entityName) {
			entityCreated.setName(entityName);
		}
		
		if (isStudyEntity){
			// For a study the added node serves as the file node, and the study node is derived
			// from it; both are used below for the ref node lookup and for deletion on failure.
			newEntityNode = masterModel.addStudy(entityCreated);
			fileNode = newEntityNode;
			studyNode = masterModel.fileNodeToStudyNode(fileNode);
			
		} else if (isExperimentEntity) {
			newEntityNode = masterModel.addProject(newProjectName, entityCreated, studyNode);
			
		} else {
			newEntityNode = masterModel.addProperty(entityName, entityCreated, entityTypeName, studyNode);			
		}
		
//		To Make Sure The Selected Node is Consistent With the Index Tree
		String refNodeName = indexModel.getRefNodeName(entityName, fileNode.getName());
		// The new entity's ref node is found by entity name and file name, then selected in the
		// tree so the selection matches the new entity.
		NamedNode newRefNode = indexModel.getRefNode(entityTypeName, refNodeName);
		TreePath newRefNodePath = AbstractNode.getTreePath(newRefNode);
		selectedNode = IndexModel.confirmSelected(newRefNodePath, indexTree);
		if (null != selectedNode) {
			entityTypeNode = indexModel.getEntityTypeNode(selectedNode);
		}
		
		NonModalWindowListener windowListener = null;

		WindowMaker windowMaker = new NonModalWindowMaker();

		// initShowEntityTypePanel may return null; the title is then skipped, and
		// createWindowListener returns null for a null maker.
		windowMaker = EditEntityAction.initShowEntityTypePanel(windowMaker, newEntityNode, defaultSubType);
		
		if (null != windowMaker) {
			NamedNode newFileNode = masterModel.getFileNode(newEntityNode);
			String frameTitle = createFrameTitle(windowMaker.isEntityAStudy(), windowMaker.isEntityAnExperiment(), expPropType, newFileNode, studyName);
			windowMaker.setTitle(frameTitle);
		}
		
		
		windowMaker = EditEntityAction.createEntityTypePanel(windowMaker, actionSource);
		windowListener =  (NonModalWindowListener) createWindowListener(windowMaker, entityTypeName, indexTree);
		// If no window can be shown, the entity just added is deleted again, the same way Cancel
		// does.
		if (null != windowListener && null != windowMaker) {
			windowMaker.showWindow();
		} else if (isStudyEntity) {
			masterModel.deleteStudy(studyNode);
		} else if (isExperimentEntity) {
			masterModel.deleteProject(newEntityNode, studyNode);
		} else {
			masterModel.deleteProperty(newEntityNode, entityTypeName, studyNode);
		}
	}

	public void setIndexTree(JTree value) {
		indexTree = value;
	}
	
	public JTree getIndexTree() {
		return indexTree;
	}
	
	public void setTargetStudyNode(NamedNode value) {
		targetStudyNode = value;
	}
	
	public NamedNode getTargetStudyNode() {
		return targetStudyNode;
	}
}
