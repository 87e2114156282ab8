/*
 * Opens, or brings to the front, edit windows for entities chosen in an index tree.
 * actionPerformed reads the selected node through the tree's IndexModel. A selected entity-type
 * node gets a chooser window from showEntityPanel. For any other node, an open window for the
 * entity is reused if one exists. Otherwise initShowEntityTypePanel, createFrameTitle,
 * createEntityTypePanel, createWindowListener and showWindow run in that order on one WindowMaker.
 * The static methods share state only through that WindowMaker and the MasterModel from Main. The
 * OK handler saves, writes the studies file and closes, then may reopen the window through
 * reShowWindow.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.dialog.ConfirmSettings;
import gov.nih.dgarrett.jecand.graphics.dialog.EntityPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.WithOkClicked;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.IndexModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.NamedTreeNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithGroupNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithIndexTree;
import gov.nih.dgarrett.jecand.graphics.tree.WithLinkedNode;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JTree;

public class EditEntityAction extends AbstractAction implements Action,
		WithIndexTree {

	/**
	 * Tree whose model and selection drive actionPerformed; while it is null, clicks do nothing.
	 * It is also handed to each new EntityPanelWindowMaker so the OK handler can redraw it.
	 */
	protected JTree indexTree = null;

	public EditEntityAction() {
		super();
	}

	public EditEntityAction(String str) {
		super(str);
	}

	/**
	 * Looks up an already open window keyed by entity type name and the study file's full path.
	 * Returns null when an argument or the master model is missing, or when the file node, its
	 * name or its "path" metadata is absent. Throws NullPointerException naming both tree paths
	 * when neither node yields a type name.
	 */
	public static WindowMaker getActiveWindowMaker(NamedNode entityNode, NamedNode defaultSubType ) {
		// path into model to get entity type for
		// this

		MasterModel masterModel = Main.getMasterModel();

		if( null == entityNode || null == defaultSubType || null == masterModel )
			return null;

		String entityTypeName = masterModel.getEntityTypeName(entityNode);
		// The default subtype supplies the type name when the entity node itself has none.
		if (null == entityTypeName)
			entityTypeName = masterModel.getEntityTypeName(defaultSubType);
		if( null == entityTypeName ) {
			String errStr = "entityTypeName is null;\n"
				+ "entityNode Path: " + AbstractNode.getTreePath(entityNode) + "\n"
				+ "defaultSubType Path: " + AbstractNode.getTreePath(defaultSubType);
			throw new NullPointerException( errStr );
		}
		// Both study type names map to STUDIES, so a window opened under either one is found by
		// the same key.
		if (MasterModel.STUDIESBYFILE.equals(entityTypeName))
			entityTypeName = MasterModel.STUDIES;

		// Non-study entities get their own name appended to the key, e.g. type "T" and entity "E1"
		// give "T-E1", so each entity is looked up separately.
		if( !masterModel.isStudyNode(entityNode) ) {
			entityTypeName = entityTypeName + "-" + entityNode.getName();
		}
		
		NamedNode fileNode;
		fileNode = masterModel.getFileNode(entityNode);
		if (null == fileNode)
			return null;

		String studyFileName = fileNode.getName();
		String studyFilePath = (String) fileNode.getMetaData("path");
		if (null == studyFileName || null == studyFilePath)
			return null;
		
		// Full name is the path, the platform separator, then the file name, e.g. "/data" and
		// "s.xml" give "/data/s.xml" on Unix.
		String studyFullName = studyFilePath + File.separator
				+ studyFileName;

		return AbstractWindowMaker.getActiveWindowMaker(
				entityTypeName, studyFullName);
	}

	public void actionPerformed(ActionEvent actionEvent) {

		// With no tree attached there is no selection to act on.
		if( null == indexTree )
			return;
		IndexModel indexModel = (IndexModel) indexTree.getModel();

		NamedNode selectedNode = IndexModel.selectedNode(indexTree);
		MasterModel masterModel = Main.getMasterModel();

		if( null == indexModel || null == selectedNode || null == masterModel )
			return;

		NamedNode entityTypeNode = indexModel.getEntityTypeNode(selectedNode);
		NamedNode entityNode = indexModel.getEntityNode(selectedNode);
		Object source = actionEvent.getSource();
		indexModel.getPropertyName(selectedNode);

		masterModel.getProjectName(entityNode);

		WindowMaker windowMaker = null;
		NonModalWindowListener windowListener = null;

		// Selecting the entity-type node itself opens the chooser panel; any other node edits the
		// entity it belongs to.
		if (entityTypeNode == selectedNode) {

			windowMaker = showEntityPanel(selectedNode, source, 
				indexModel, masterModel);

		} else {

			// does a window already exist for this entity and propertyType?

			NamedNode defaultSubType = indexModel
					.getDefaultSubType(selectedNode);

			// An existing visible window for this entity is raised and reused instead of building
			// a second one.
			windowMaker = getActiveWindowMaker(entityNode, defaultSubType );
			if (null != windowMaker) {
				Window aWindow = windowMaker.getWindow();
				if (null != aWindow) {
					AGuiBox.visibleOnTop(aWindow);
					return;
				}
			}

			// Window does not exist.

			windowMaker = new EntityPanelWindowMaker();
			((EntityPanelWindowMaker)windowMaker).setIndexTree(indexTree);

			// Returns null when the entity, default subtype or master model is missing, and then
			// no window is built.
			windowMaker = initShowEntityTypePanel( windowMaker, entityNode, defaultSubType );

			if( null != windowMaker ) {

				String entityTypeName = entityTypeNode.getName();
	
				// The title uses the type node's name and the entity name set just above, which is
				// the file name for studies.
				String title = createFrameTitle( windowMaker.isEntityAStudy(), windowMaker.isEntityAnExperiment(), entityTypeName, windowMaker.getEntityName() );
				windowMaker.setTitle(title);
				
				// Can return null when neither entity name nor project name is set, or when no
				// window is created; the check below catches that.
				windowMaker = createEntityTypePanel(windowMaker, source);
	
				// Attaches the OK and cancel actions; a null result, meaning no property panel,
				// keeps the window hidden.
				windowListener = createWindowListener(windowMaker, masterModel);
				if (null == windowListener || null == windowMaker )
					return;
	
				windowMaker.showWindow();
			}
		}
	}
	
	/**
	 * Opens a chooser window for an entity-type node. It accepts only studies, experiments or
	 * property-type nodes and returns null for anything else. The lookup key uses the plain type
	 * name and a study full name that stays null when the file node, its name or its path is
	 * missing. An existing window is raised and returned.
	 */
	public static WindowMaker showEntityPanel( NamedNode entityTypeNode, Object actionSource, IndexModel indexModel, MasterModel masterModel ) {
		if( null == entityTypeNode || null == indexModel 
			|| !( indexModel.isStudiesNode(entityTypeNode)
			|| indexModel.isExperimentsNode(entityTypeNode)
			|| indexModel.isPropertyTypeNode(entityTypeNode, null) ) )
			return null;
		String studyFileName = null;
		String studyFilePath = null;
		String studyFullName = null;
		
		String entityTypeName = entityTypeNode.getName();
		NamedNode entityNode = indexModel.getEntityNode( entityTypeNode );
		NamedNode fileNode = masterModel.getFileNode(entityNode);
		if( null != fileNode ) {
			studyFileName = fileNode.getName();
			studyFilePath = (String) fileNode.getMetaData("path");
		}
		if (null != studyFileName && null != studyFilePath)
			studyFullName = studyFilePath + File.separator
					+ studyFileName;

		WindowMaker windowMaker = AbstractWindowMaker.getActiveWindowMaker(
				entityTypeName, studyFullName);
		if( null != windowMaker ) {
			Window aWindow = windowMaker.getWindow();
			if (null != aWindow) {
				AGuiBox.visibleOnTop(aWindow);
				return windowMaker;
			}
		}

		// Window does not exist.

		// construct a window for user to get default SubType
		// indicator

		windowMaker = new NonModalWindowMaker();
		// The chooser shows a clone of the type node under a fresh root of the node's parent
		// class, with its own IndexModel, so the panel displays a separate tree from the main
		// index tree.
		NamedNode newRoot = (NamedNode)ObjectFactory.newInstance(entityTypeNode.getParentNodeClass());
		NamedNode cloneEntityType = (NamedNode) entityTypeNode.clone();
		IndexModel newIndex = indexModel.newIndexModel(newRoot, masterModel);

		newRoot.appendNode(newIndex, cloneEntityType);

		windowMaker.setTypeName(entityTypeName);

		EntityPanel entityPanel = new EntityPanel();
		windowMaker.setPropertyPanel(entityPanel);
		entityPanel.setIndexModel( newIndex );
		entityPanel.getIndexTree();
		NonModalWindowListener windowListener;
		// If any of the three nodes is a NamedTreeNode, the entity is marked read-only and a
		// warning names the file, or is left blank when there is no file node.
		if( fileNode instanceof NamedTreeNode
		 || entityNode instanceof NamedTreeNode
		 || entityTypeNode instanceof NamedTreeNode ) {
			windowMaker.setEntityReadOnly( true );
			entityPanel.setWarningLabelText("Read-Only Properties from deprecated File (" + (null != fileNode ? fileNode.getName() : "") + ")");
		}
			
		windowMaker.createOptionPane(null);
		windowMaker.setTitle(entityTypeNode.getName() + " EntityPanel Chooser");
		windowMaker.createWindow(actionSource, JFrame.class.getName());
		windowListener = (NonModalWindowListener) windowMaker
				.createWindowListener();
		windowMaker.showWindow();
		return windowMaker;
	}

	/**
	 * Builds the title of an edit window.
	 * 
	 * @param isStudyEntity
	 * @param isExperimentEntity
	 * @param propertyType
	 * @return
	 */
	public static String createFrameTitle(boolean isStudyEntity,
			boolean isExperimentEntity, String propertyType) {
		return createFrameTitle( isStudyEntity, isExperimentEntity, propertyType, null );
	}
	/**
	 * Picks the title by priority: study, then experiment, then "Edit Property" for a null type,
	 * else "Edit " plus the type. A non-null entity name follows a colon. E.g. (false, false,
	 * "Color", "E1") gives "Edit Color: E1", and (true, true, "Color", null) gives "Edit Study".
	 */
	public static String createFrameTitle(boolean isStudyEntity,
			boolean isExperimentEntity, String propertyType, String entityName) {		
		String frameTitle = "Edit";
		if (isStudyEntity) {
			frameTitle = "Edit Study";
		} else if (isExperimentEntity) {
			frameTitle = "Edit Experiment";
		} else if (null == propertyType) {
			frameTitle = "Edit Property";
		} else {
			frameTitle = "Edit " + propertyType;
		}
		if( null != entityName )
			return frameTitle + ": " + entityName;
		return frameTitle;
	}

	/**
	 * Fills the maker from the entity: read-only flag, project and entity names, type name, study
	 * and experiment flags, edited node, and panel class from the default subtype's
	 * "panelClassName" property. Returns null on missing inputs. Throws NullPointerException like
	 * getActiveWindowMaker when no type name is found.
	 */
	public static WindowMaker initShowEntityTypePanel(WindowMaker windowMaker,
			NamedNode entityNode, NamedNode defaultSubType) {
		
		MasterModel masterModel = Main.getMasterModel();

		if( null == windowMaker || null == entityNode || null == defaultSubType || null == masterModel )
			return null;
		
		NamedNode fileNode = masterModel.getFileNode(entityNode);

		// This only ever sets the flag to true; otherwise the maker's flag is left as it was.
		if ((fileNode instanceof NamedTreeNode) 
				|| (defaultSubType instanceof NamedTreeNode)
				|| (entityNode instanceof NamedTreeNode))
			windowMaker.setEntityReadOnly(true);
		
		windowMaker
				.setProjectName(masterModel
						.getProjectName(entityNode));
		windowMaker.setEntityName(entityNode.getName());

		// path into model to get entity type for
		// this

		String entityTypeName = masterModel
				.getEntityTypeName(entityNode);
		if (null == entityTypeName) {
			entityTypeName = masterModel
					.getEntityTypeName(defaultSubType);
		}
		if( null == entityTypeName ) {
			String errStr = "entityTypeName is null;\n"
				+ "entityNode Path: " + AbstractNode.getTreePath(entityNode) + "\n"
				+ "defaultSubType Path: " + AbstractNode.getTreePath(defaultSubType);
			throw new NullPointerException( errStr );
		}

		// Either study type name counts as a study, while an experiment also needs a project name.
		boolean isStudyEntity = MasterModel.STUDIESBYFILE
				.equals(entityTypeName)
				|| MasterModel.STUDIES
						.equals(entityTypeName);
		windowMaker.setEntityAStudy(isStudyEntity);
		boolean isExperimentEntity = null != windowMaker.getProjectName()
				&& MasterModel.EXPERIMENTS
						.equals(entityTypeName);
		windowMaker.setEntityAnExperiment(isExperimentEntity);

		windowMaker.setTypeName(entityTypeName);

		// For studies the file node becomes the edited node and its name replaces the entity name.
		if (isStudyEntity) {

			fileNode = masterModel
					.getFileNode(entityNode);
			windowMaker.setEntityNode(fileNode);
			if (null != fileNode)
				windowMaker.setEntityName(fileNode.getName());

		} else {
			windowMaker.setEntityNode(entityNode);
		}

		String className = (String) defaultSubType
				.getProperty("panelClassName");
		windowMaker.setPanelClassName(className);

		return windowMaker;
	}

	public static WindowMaker createEntityTypePanel(WindowMaker windowMaker,
			Object actionSource) {
		return createEntityTypePanel(windowMaker, actionSource, true, false);
	}

	public static WindowMaker createEntityTypePanel(WindowMaker windowMaker,
			Object actionSource, boolean initCachedNodes) {
		return createEntityTypePanel(windowMaker, actionSource, initCachedNodes, false);
	}

	/**
	 * Builds the property panel and window for a maker prepared by initShowEntityTypePanel.
	 * Returns null when the maker is null, when both entity name and project name are null, or
	 * when createWindow yields no window.
	 */
	public static WindowMaker createEntityTypePanel(WindowMaker windowMaker,
			Object actionSource, boolean initCachedNodes, boolean reUsePropertyPanel) {
		if( null == windowMaker )
			return null;
		
		NamedNode entityNode = windowMaker.getEntityNode();
		String propertyName = windowMaker.getEntityName();
		String projectName = windowMaker.getProjectName();
		MasterModel masterModel = Main.getMasterModel();

		if (null == propertyName && null == projectName)
			return null;

		windowMaker.isEntityAStudy();
		windowMaker.isEntityAnExperiment();

		windowMaker.getPanelClassName();

		PropertyPanel propertyPanel = null; 
		// reShowWindow passes true here so the same panel object goes into the new window; a fresh
		// panel is created only when none exists.
		if( reUsePropertyPanel )
			propertyPanel = windowMaker.getPropertyPanel();
		
		if( null == propertyPanel )
			propertyPanel = windowMaker.createPropertyPanel( masterModel );
		
		windowMaker.createOptionPane( null );

		NamedNode fileNode = masterModel
				.getFileNode(entityNode);
		
		// Cached nodes are looked up only when requested, when a file node exists, and when the
		// panel accepts a group or linked node.
		if( initCachedNodes && null != fileNode && ( propertyPanel instanceof WithLinkedNode || propertyPanel instanceof WithGroupNode ) ) {
			if( propertyPanel instanceof WithGroupNode ) {
				NamedNode groupNode = null;
				NamedNode expsNode = masterModel.fileNodeToExperimentsNode( fileNode );
				// The group node is the first child of the file's experiments node.
				if( null != expsNode )
					groupNode = (NamedNode) expsNode.getChildAt(0);
				if( null != groupNode )
					((WithGroupNode)propertyPanel).setGroupNode(groupNode);
			}
			if( propertyPanel instanceof WithLinkedNode ) {
				NamedNode linkedNode = null;
				NamedNode linkedParent = null;
				NamedNode graphicsNode = null;
				NamedNode propertiesNode = null;
				
				// the linked node sits under Properties/Graphics/Linked of the study
				NamedNode studyNode = masterModel.fileNodeToStudyNode(fileNode);
				// Each step stops at the first missing level, leaving linkedNode null and the
				// panel's linked node unset.
				if (null != studyNode)
					propertiesNode = studyNode
							.getChildWithName("Properties");
				if (null != propertiesNode) {
					graphicsNode = propertiesNode
							.getChildWithName("Graphics");
				}
	
				if (null != graphicsNode) {
					linkedParent = graphicsNode
							.getChildWithName("Linked");
				}
	
				if (null != linkedParent) {
					linkedNode = (NamedNode) linkedParent.getChildAt(0);
				}
	
				if (null != linkedNode) {
					((WithLinkedNode)propertyPanel).setLinkedNode( linkedNode );
				}
				
				
			}
		}
		// Read-only makers show the same deprecated-file warning as the chooser, with a blank name
		// when there is no file node.
		if( windowMaker.isEntityReadOnly() ) {
			propertyPanel.setWarningLabelText("Read-Only Properties from deprecated File (" + (null != fileNode ? fileNode.getName() : "") + ")");
		}
		Window window = windowMaker.createWindow( actionSource, JFrame.class.getName() );
		
		if (null == window)
			return null;
		return windowMaker;
	}
	
	/**
	 * Creates OK and cancel actions that capture the maker, its panel and the file node resolved
	 * now, and registers them with the maker. Returns null without a maker or property panel. With
	 * a null master model the captured file node is null.
	 */
	public static NonModalWindowListener createWindowListener(final WindowMaker windowMaker, final MasterModel masterModel ) {
		
		if( null == windowMaker )
			return null;

		final PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
		if( null == propertyPanel )
			return null;

		final NamedNode fileNode;
		if( null != masterModel ) {
			NamedNode entityNode = windowMaker.getEntityNode();
			fileNode = masterModel.getFileNode(entityNode);
		} else {
			fileNode = null;
		}

		Action okAction = new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {

				JTree indexTree = null;
				if( windowMaker instanceof EntityPanelWindowMaker )
					indexTree = ((EntityPanelWindowMaker)windowMaker).getIndexTree();
				// OK clicks arriving after the window is hidden are ignored.
				if (!windowMaker.isWindowVisible()) {
					return;
				}

				// Panels implementing WithOkClicked get a hook before their properties are saved.
				if (null != propertyPanel
						&& propertyPanel instanceof WithOkClicked) {
					((WithOkClicked) propertyPanel).okClicked();
				}
				
				propertyPanel
						.saveProperties();
				// After saving, the studies file for the captured file node is written before the
				// window closes.
				EntityViaPy.writeStudiesByFile(fileNode);

				windowMaker.closeWindow();

				// Only ConfirmSettings panels go on to the validation below.
				if (null == propertyPanel
						|| !(propertyPanel instanceof ConfirmSettings)) {
					return;
				}

				ConfirmSettings confirming = (ConfirmSettings) propertyPanel;

				boolean checkSettings = confirming.checkSettingsOK();
				
				if( windowMaker.isEntityAStudy() ) {

					// A study counts as validated when identifyBadSettings returns null. The flag
					// is stored as file-node metadata and study listeners are notified.
					String buff = confirming.identifyBadSettings(true);
					boolean validatedStudy = null == buff;
					fileNode.putMetaData(
							"validatedStudy", validatedStudy);

					masterModel.fireStudiesChanged();
				} else if( null != indexTree ) {
					indexTree.revalidate();
					indexTree.repaint();
				}

				// Failing settings reopen the same window and panel so the user can correct them.
				if (!checkSettings) {

					EditEntityAction.reShowWindow( windowMaker );
				}
				return;
			}
		};
		Action cancelAction = new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				windowMaker.closeWindow();
			}
		};

		NonModalWindowListener windowListener = (NonModalWindowListener) windowMaker
				.createWindowListener(okAction, cancelAction);
		
		return windowListener;
	}
	
	/**
	 * Closes the window if visible, then rebuilds it around the maker's existing panel without
	 * re-looking-up cached nodes, rewires OK and cancel, and shows it. Returns null when the maker
	 * or its panel is missing, or when createEntityTypePanel fails.
	 */
	public static WindowMaker reShowWindow(WindowMaker windowMaker) {
		if( null == windowMaker )
			return null;
		if (windowMaker.isWindowVisible()) {
			windowMaker.closeWindow();
		}

		PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
		if( null == propertyPanel )
			return null;

		Object source = windowMaker.getSource();
		NonModalWindowListener windowListener = null;

		MasterModel masterModel = Main.getMasterModel();
		windowMaker.getEntityNode();
		windowMaker.getProjectName();
		windowMaker.getPropertyName();

		// false skips the group and linked node lookups, and true reuses the current property
		// panel.
		windowMaker = createEntityTypePanel( windowMaker, source, false, true );

		windowListener = createWindowListener( windowMaker, masterModel );
		if( null != windowListener && null != windowMaker )
			windowMaker.showWindow();
		return windowMaker;
	}

	/**
	 * Must be set before the action fires, or actionPerformed returns at once.
	 */
	public void setIndexTree(JTree value) {
		indexTree = value;
	}

	public JTree getIndexTree() {
		return indexTree;
	}

}
