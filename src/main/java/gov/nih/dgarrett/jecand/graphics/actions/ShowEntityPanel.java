package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.GuiBox;
import gov.nih.dgarrett.jecand.graphics.dialog.ConfirmSettings;
import gov.nih.dgarrett.jecand.graphics.dialog.EntityPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.WithOkClicked;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.IndexModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray;
import gov.nih.dgarrett.jecand.graphics.tree.WithTypeName;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
Class to show a dialog with a study or experiment panel when a button is clicked.
*/
public class ShowEntityPanel extends EditEntityAction
implements WithTypeName, WithTreeNodeArray{
/**
Entity Type Name
*/
protected String typeName = null;
/**
Index Model providing list of studies, experiments or properties to select from.
*/
protected IndexModel indexModel = null;
/**
Tree nodes array
*/
protected NamedNode[] treeNodes = null;
/**
Entity node, can be a study node or property node.
*/
protected NamedNode entityNode = null;
/**
Study node necessary for loading indices.  When showing a study panel this is the study node, but
when showing a property panel it is the study node the property refers to.
*/
protected NamedNode studyNode = null;
/**
Master model
*/
protected MasterModel masterModel = Main.getMasterModel();

/**
Default constructor.
*/
public ShowEntityPanel(){
	super();
	}//end of constructor
/**
Constructor with a name for the action.
<P>
@param	in_name		Name of the action that will appear in the menu.
*/
public ShowEntityPanel(String in_name){
	super(in_name);
	}
/**
Protect against studyNode or EntityNode being null, but the other not.
*/
protected void ensureStudyAndEntityNodesSet(){
	// Both nodes set means nothing to do. With only the entity node set, the study is taken as
	// that entity's root study. In every other case the tree nodes are scanned and the first one
	// holding a property of typeName sets both nodes. If none matches, studyNode is left as the
	// root study of the last tree node and entityNode stays null. A study node set without an
	// entity node is overwritten by this scan. With no tree nodes nothing changes.
	if((null != studyNode) && (null != entityNode)){
		return;
		}
	if((null != entityNode) && (null == studyNode)){
		setStudyNode(masterModel.getRootStudyNode(entityNode));
		return;
		}
	if(null != treeNodes){
		for(NamedNode aNode : treeNodes){
			studyNode = masterModel.getRootStudyNode(aNode);
			entityNode = masterModel.expNodeToPropertyNode(aNode, typeName);
			if(null != entityNode){
				return;
				}
			}
		return;
		}
	}
/**
Window type name of the entity panel for typeName, e.g. "EntityPanel-Experiments". Studies-by-file
editors use the same name as studies, so either type name finds the same open window.
*/
private String entityPanelTypeName(){
	return "EntityPanel-"+
		(MasterModel.STUDIESBYFILE.equals(typeName) ? MasterModel.STUDIES : typeName);
	}
/**
Return a window maker that contains items filled out for this type, or null if none are available.
<P>
@return Active window maker or null if there is none.
*/
public WindowMaker getActiveWindowMaker(){
	if(null == typeName){
		return null;
		}
	//Set entity type name
	String entityTypeName = entityPanelTypeName();
	//Set study node
	ensureStudyAndEntityNodesSet();
	//If there is no study node then no way to match to study file node, there's no available
	//windowMaker
	if(null == studyNode){
		return null;
		}
	//Set study file node
	NamedNode studyFileNode = masterModel.getFileNode(studyNode);
	String studyFileName = studyFileNode.getName();
	String studyFilePath = (String)studyFileNode.getMetaData("path");
	// Key for the open editor under the type node, e.g. path "/data" and name "a" give "/data/a"
	// on a system whose separator is "/".
	String studyFullName = studyFilePath+File.separator+studyFileName;
	//No way to match to study file node, there's no window maker available
	if((null == studyFileName) || (null == studyFilePath)){
		return null;
		}
	//Find available window maker
	NamedNode activeNode = masterModel.getActiveNode();
	// Lookup chain: active node, then "Editing", then "EntityPanel-<type>", then the full study
	// file name, then its "windowMaker" property. A missing level at any step means no window is
	// open.
	NamedNode activeEditNode = activeNode.getChildWithName("Editing");
	if(null == activeEditNode){
		return null;
		}
	NamedNode typeNode = activeEditNode.getChildWithName(entityTypeName);
	if(null == typeNode){
		return null;
		}
	NamedNode editingNode = typeNode.getChildWithName(studyFullName);
	if(null == editingNode){
		return null;
		}
	return (WindowMaker)editingNode.getProperty("windowMaker");
	}
/**
Setup entity panel and standard buttons in a window maker.
<P>
@param	in_windowMaker	Window maker to be initialized.
@return Usable window maker or null if no usable window maker was generated.
*/
public WindowMaker initWindowMaker(WindowMaker in_windowMaker){
	if((null == in_windowMaker) || (null == typeName) || (null == masterModel)){
		return null;
		}
	//Both studies by file and studies are study entities
	boolean isStudyEntity = MasterModel.STUDIESBYFILE.equals(typeName) ||
		MasterModel.STUDIES.equals(typeName);
	in_windowMaker.setEntityAStudy(isStudyEntity);
	boolean isExperimentEntity = MasterModel.EXPERIMENTS.equals(typeName);
	in_windowMaker.setEntityAnExperiment(isExperimentEntity);
	in_windowMaker.setTypeName(entityPanelTypeName());
	ensureStudyAndEntityNodesSet();
	if(null != studyNode){
		in_windowMaker.setStudyNode(studyNode);
		}
	if(null != entityNode){
		in_windowMaker.setPropertyName(entityNode.getName());
		// For study entities the window maker holds the file node of the entity rather than the
		// entity itself, as getEntityNode documents.
		if(isStudyEntity){
			in_windowMaker.setEntityNode(masterModel.getFileNode(entityNode));
			}
		else{
			in_windowMaker.setEntityNode(entityNode);
			}
		}
	String className = "gov.nih.dgarrett.jecand.graphics.dialog.EntityPanel";
	in_windowMaker.setPanelClassName(className);
	String frameTitle = createFrameTitle(in_windowMaker);
	in_windowMaker.setTitle(frameTitle);
	return in_windowMaker;
	}
/**
Traverse the rows of the tree expanding all nodes.  The size of the tree display keeps changing while
it is doing the expanding.
<P>
@param	in_tree		JTree to be fully expanded.
*/
public void expandAll(JTree in_tree){
	// getRowCount is read again on every pass. Expanding a row adds rows below it, and the loop
	// reaches those too, so nested levels are expanded in the same sweep.
	for(int row = 0; row < in_tree.getRowCount(); ++row){
		in_tree.expandRow(row);
		}
	}
/**
Set up window listener for a window with an embedded index tree.
<P>
@param	in_windowMaker	Index modal window maker.
@param	in_typeName		Type name to be showing in the index panel.
@param	in_actionSource	Action source to be used to determine what window is parent.
@param	in_indexModel	Index modal to be used for displays and changeable selection.
@param	in_masterModel	Master library to be used for property operations.
@return The window listener with ok and cancel actions, or null if it could not be created.
*/
public NonModalWindowListener createWindowListener(
		final WindowMaker in_windowMaker,
		final String in_typeName, final Object in_actionSource, final IndexModel in_indexModel,
		final MasterModel in_masterModel){
	if((null == in_windowMaker) || (null == in_indexModel)){
		return null;
		}
	in_indexModel.getIndexTree();
	final PropertyPanel in_propertyPanel = in_windowMaker.getPropertyPanel();
	// indexTree is assigned in createWindow, so createWindow must run before this method or no
	// listener is made.
	if((null == indexTree) || (null == in_propertyPanel)){
		return null;
		}

	//Get original entity and file names
	final NamedNode origStudyNode = in_windowMaker.getStudyNode();
	final NamedNode origEntityNode = in_windowMaker.getEntityNode();
	final NamedNode origFileNode;
	// The original file is taken from the entity when there is one, otherwise from the study,
	// otherwise it is null.
	if(null != origEntityNode){
		origFileNode = in_masterModel.getFileNode(origEntityNode);
		}
	else if(null != origStudyNode){
		origFileNode = in_masterModel.getFileNode(origStudyNode);
		}
	else{
		origFileNode = null;
		}
	final String expPropName = in_masterModel.propertyTypeNameToExpTypeName(in_typeName);
	//Setup ok action
	Action okAction =
	new AbstractAction(){
		/**
		What to do when ok button is pressed.
		<P>
		@param in_actionEvent	Action event describing action performed.
		*/
		public void actionPerformed(ActionEvent in_actionEvent){
			//If window is not visible complete this action as it must have been already done
			if(! in_windowMaker.isWindowVisible()){
				// A closed window means this ok press was already handled, so a second press does
				// nothing.
				return;
				}
			//Close the window now as long code below makes it appear slower
			in_windowMaker.closeWindow();
    		//Retrieve selected node
    		NamedNode selectedNode = IndexModel.selectedNode(indexTree);
			//Make best effort to determine parentGuiBox, used in case drawing property window.
			GuiBox parentGuiBox = null;
    		if((null != in_actionSource) && (in_actionSource instanceof JComponent)){
				parentGuiBox = PropertyPanel.parentGuiBox(((JComponent)in_actionSource).getParent());
				}
			//If selection is null, then user needs to create a new entity.
    		if(null == selectedNode){
				// With nothing selected, the same window maker rebuilds and reshows its window so
				// the user can create a new entity.
				in_windowMaker.createOptionPane(null);
				in_windowMaker.createWindow(in_actionSource, JFrame.class.getName());
				if(null != in_windowMaker){
					in_windowMaker.showWindow();
					}
				return;
    			}
			//Call property panels function for confirming selection.
			PropertyPanel propertyPanel = in_windowMaker.getPropertyPanel();
			if((null != propertyPanel) && (propertyPanel instanceof WithOkClicked)){
				((WithOkClicked) propertyPanel).okClicked();
				}
			//Get entity node, if selecting an experiment this is the property node
    		NamedNode selEntityNode = in_indexModel.getEntityNode(selectedNode);
			NamedNode selStudyNode = in_masterModel.getRootStudyNode(selEntityNode);
			//Now see if selected entity is in different study file than target study file.
			NamedNode targetStudyNode = in_windowMaker.getStudyNode();
			if(null == targetStudyNode){
				// With no study on the window maker, the target is the root study of the entity
				// the window opened with.
				targetStudyNode = in_masterModel.getRootStudyNode(origEntityNode);
				}
			//If the selected entity is already on the target study then just reference it.
			if(targetStudyNode == selStudyNode){
	    		entityNode = selEntityNode;
				}
			//If the selected node is in a different study file, then will need to have a different
			//property
			else{
				//Use the same name as the selected node, but different property object.
				entityNode = (NamedNode)selEntityNode.clone();
				//Add clone to the target study file.
				in_masterModel.addProperty(selEntityNode.getName(), entityNode, in_typeName, 
					targetStudyNode);
				}
			//Set new entity in property panel
			if(null != entityNode){
				in_windowMaker.setEntityNode(entityNode);
				}
			//Check to see if the new experiment is ok to use.
			if((null != propertyPanel) && (propertyPanel instanceof ConfirmSettings)){
				((ConfirmSettings) propertyPanel).identifyBadSettings(false);
				}
			//If a new selection was made then need to update appropriate references.
    		if((null != entityNode) && (entityNode != origEntityNode)){
				NamedNode fileNode = in_masterModel.getFileNode(targetStudyNode);
				String entityName = entityNode.getName();
				if((null != treeNodes) && (treeNodes.length > 0)){
					for(NamedNode aNode : treeNodes){
						NamedNode propNode;
						// Null entries in treeNodes are skipped.
						if(null != aNode){
							propNode = aNode.getChildWithName(expPropName);
							}
						else{
							propNode = null;
							}
						if(null != propNode){
							propNode.setProperty(in_masterModel, "name", entityName);
							}
						}
					}
				if(in_actionSource instanceof AbstractButton){
					((AbstractButton) in_actionSource).setText(entityNode.getName());
					}
				//Write out the study file
				if(null != fileNode){
					EntityViaPy.writeStudiesByFile(fileNode);
					}
				//Update original property panel if there is one
				if((parentGuiBox instanceof ConfirmSettings)){
					((ConfirmSettings) parentGuiBox).identifyBadSettings(false);
					}
				}
			}//actionPerformed
		};
	//Setup cancel action
	Action cancelAction =
	new AbstractAction(){
		/**
		What to do when cancel button is pressed.
		<P>
		@param in_actionEvent	Action event describing action performed.
		*/
		public void actionPerformed(ActionEvent in_actionEvent){
			in_windowMaker.closeWindow();
			}
		};
	//Return the window listener
	NonModalWindowListener windowListener =
		(NonModalWindowListener)in_windowMaker.createWindowListener(okAction, cancelAction);
	return windowListener;
	}
/**
Create frame title consisting of combining standard heading with the name of the type
<P>
@param	in_windowMaker	Window maker with information for creating frame title,
	including setting is study or experiment check boxes.
@return Frame title
*/
public String createFrameTitle(WindowMaker in_windowMaker){
	String frameTitle = "Select/Create Entity  ";
	if(null == in_windowMaker){
		return frameTitle;
		}
	String propTypeName = null;
	if((null != typeName) && (null != masterModel)){
		propTypeName = masterModel.propertyTypeNameToExpTypeName(typeName);
		}
	// Study takes precedence over experiment. Otherwise the property title uses the mapped type
	// name, e.g. "Select/Create " followed by that name, with no trailing space.
	if(in_windowMaker.isEntityAStudy()){
		frameTitle = "Select/Create Study ";
		}
	else if(in_windowMaker.isEntityAnExperiment()){
		frameTitle = "Select/Create Experiment ";
		}
	else if(null == propTypeName){
		frameTitle = "Select/Create Property ";
		}
	else{
		frameTitle = "Select/Create "+propTypeName;
		}
	return frameTitle;
	}
/**
Prune an entity type to only include objects that are not currently set for the specific study node.
<P>
@param	in_entityTypeNode	Entity type node to be pruned, probably a property type.
@param	in_targetStudyNode	Study node where dialog will display this entity type to prune for.
@param	in_isStudyEntity	Flag if the node is studies
@param	in_isExperimentEntity	Flag if the node is experiment
@param	in_fullIndexModel	Index model used to find names from nodes.
@param	in_masterModel		Master model to use in verifying conflicts with items already in the
	destination study.
<P>
@return Pruned entity type having removed elements referring to study.
*/
public static NamedNode pruneEntityType(NamedNode in_entityTypeNode, NamedNode in_targetStudyNode,
		boolean in_isStudyEntity, boolean in_isExperimentEntity,
		IndexModel in_fullIndexModel, MasterModel in_masterModel){
	if((null == in_entityTypeNode) || (null == in_targetStudyNode) ||
			(null == in_fullIndexModel) || (null == in_masterModel)){
		return null;
		}
	// Children are enumerated from the input type node, while removals are made by name in the
	// cloned copy that is returned.
	Enumeration<NamedNode> enu = (Enumeration) in_entityTypeNode.children();
	//Clone type node for pruned copy, start with same name for rest of prune method
	NamedNode prunedEntityTypeNode = (NamedNode)in_entityTypeNode.clone();
	if(in_isStudyEntity){
		//Loop over all the children of studies to prune
		while(enu.hasMoreElements()){
			NamedNode testIndexNode = enu.nextElement();
			//Find entity node by finding reference to the object in the index model
			NamedNode testEntity = in_fullIndexModel.getEntityNode(testIndexNode);
			String testName = testEntity.getName();
			NamedNode testStudyNode = in_masterModel.getRootStudyNode(testEntity);
			// Entities already in the target study are never removed from the list.
			if(testStudyNode == in_targetStudyNode){
				continue;
				}
			//If the element is already on the target study dont require a pruned element
			if(in_masterModel.containsFileName(testName)){
				String prunedName = testName+" ("+testStudyNode.getName()+")";
				NamedNode prunedEntityNode = prunedEntityTypeNode.getChildWithName(prunedName);
				if(null != prunedEntityNode){
					prunedEntityNode.removeFromParent();
					}
				}
			}
		}
	else if(in_isExperimentEntity){
		//Loop over all the children of experiment to prune
		while(enu.hasMoreElements()){
			NamedNode testIndexNode = enu.nextElement();
			//Find entity node by finding reference to the object in the index model
			NamedNode testEntity = in_fullIndexModel.getEntityNode(testIndexNode);
			String testName = in_masterModel.getProjectName(testEntity);
			NamedNode testStudyNode = in_masterModel.getRootStudyNode(testEntity);
			NamedNode testFileNode = in_masterModel.getFileNode(testStudyNode);
			//If the study node is the same as the target study node, then skip to next item, the
			//project isn't already mapped to the root object.
			if(testStudyNode == in_targetStudyNode){
				continue;
				}
			//If the project name is found once then the user shouldn't be adding another.
			if(in_masterModel.containsProject(testName, in_targetStudyNode)){
				// Index entries are labelled "name (file)", e.g. project "P1" in file "s2" is
				// listed as "P1 (s2)". Projects already in the target study are removed so they
				// cannot be added twice.
				String prunedName = testName+" ("+testFileNode.getName()+")";
				NamedNode prunedEntityNode = prunedEntityTypeNode.getChildWithName(prunedName);
				if(null != prunedEntityNode){
					prunedEntityNode.removeFromParent();
					}
				}
			}
		}
	//Only remaining options are a property
	else{
		//Loop over all the children of the property type to prune
		String typeName = in_entityTypeNode.getName();
		while(enu.hasMoreElements()){
			NamedNode testIndexNode = enu.nextElement();
			//Find entity node by finding reference to the object in the index model
			NamedNode testEntity = in_fullIndexModel.getEntityNode(testIndexNode);
			String testName = testEntity.getName();
			NamedNode testStudyNode = in_masterModel.getRootStudyNode(testEntity);
			NamedNode testFileNode = in_masterModel.getFileNode(testStudyNode);
			//If the study node is the same as the target study node, then skip to next item, the
			//property isn't already mapped to the root object.
			if(testStudyNode == in_targetStudyNode){
				continue;
				}
			//If the property name is found once then the user shouldn't be adding another.
			if(in_masterModel.containsProperty(testName, typeName, in_targetStudyNode)){
				// Same "name (file)" label form as for experiments. Properties the target study
				// already holds are removed.
				String prunedName = testName+" ("+testFileNode.getName()+")";
				NamedNode prunedEntityNode = prunedEntityTypeNode.getChildWithName(prunedName);
				if(null != prunedEntityNode){
					prunedEntityNode.removeFromParent();
					}
				}
			}
		}
	return prunedEntityTypeNode;
	}
/**
Setup window maker to be a window with an embedded index tree.
<P>
@param	in_windowMaker	Index modal window maker.
@param	in_typeName		Type name to be showing in the index panel.
@param	in_actionSource	Action source to be used to determine what window is parent.
@return The window modal maker with the tree initialized and selected the same as the calling object
*/
public WindowMaker createWindow(WindowMaker in_windowMaker, String in_typeName,
		Object in_actionSource){
	if((null == in_windowMaker) || (null == in_typeName)){
		return null;
		}
	IndexModel fullIndexModel = Main.getIndexModel();
	if((null == masterModel) || (null == fullIndexModel)){
		return null;
		}
	//If no matching type is in the indexModel then nothing to be done.
	NamedNode entityTypeNode = fullIndexModel.getRootEntityNode(in_typeName);
	if(null == entityTypeNode){
		return null;
		}
	//Filter out elements that already exist in the study
	NamedNode prunedEntityType = pruneEntityType(entityTypeNode, in_windowMaker.getStudyNode(),
		in_windowMaker.isEntityAStudy(), in_windowMaker.isEntityAnExperiment(), fullIndexModel,
		masterModel);
	// The new root is of the same class as the parent of the full type node, and the new index
	// model holds only the pruned copy of that type.
	Class nodeClass = entityTypeNode.getParentNodeClass();
	NamedNode newRoot = (NamedNode)ObjectFactory.newInstance(nodeClass);
	indexModel = fullIndexModel.newIndexModel(newRoot, masterModel);
	newRoot.appendNode(indexModel, prunedEntityType);
	EntityPanel entityPanel = new EntityPanel();
	if(null != in_windowMaker.getStudyNode()){
		entityPanel.setTargetStudyNode(in_windowMaker.getStudyNode());
		}
	in_windowMaker.setPropertyPanel(entityPanel);
	entityPanel.setIndexModel(indexModel);
	// Stored for the ok action, which reads the selection from this tree.
	indexTree = entityPanel.getIndexTree();
	NamedNode selectedNode = null;
	//Expand the root and all entity type nodes of indexTree
	if((null != indexModel) && (null != indexTree)){
		NamedNode rootNode = indexModel.getRootNode();
		List<String> entityTypes = indexModel.getAllEntityTypes();
		ArrayList<TreePath> temp = new ArrayList<>();
		temp.add(AbstractNode.getTreePath(rootNode));
		for(String name : entityTypes){
			NamedNode childNode = rootNode.getChildWithName(name);
			temp.add(childNode.getTreePath());
			}
		Enumeration<TreePath> expandNodes = Collections.enumeration(temp);
		IndexModel.expandPaths(expandNodes, indexTree);
		}
	if(null != entityNode){
		NamedNode fileNode = masterModel.getFileNode(entityNode);
		String fileNodeName = fileNode.getName();	
		// The previous entity is found by its index label, e.g. "T1 (s2)", and preselected.
		String nodeName = entityNode.getName()+" ("+fileNodeName+")";
		entityTypeNode = indexModel.getRootEntityNode(in_typeName);
		if(null != entityTypeNode){
			selectedNode = entityTypeNode.getChildWithName(nodeName);
			}
		//Make tree show the previously selected node
		if(null != selectedNode){
			indexTree.setSelectionPath(selectedNode.getTreePath());
			}
		}
	in_windowMaker.createOptionPane(null);
	in_windowMaker.createWindow(in_actionSource, JFrame.class.getName());
	return in_windowMaker;
	}
/**
What to do when action is performed.
<P>
@param in_actionEvent	Action event describing action performed.
*/
@SuppressWarnings("unused")
public void actionPerformed(ActionEvent in_actionEvent){
	Object actionSource = in_actionEvent.getSource();
	if(null == typeName){
		return;
		}
	//See if there is already an available window maker
	WindowMaker windowMaker = getActiveWindowMaker();
	// An editor already open for this type and study is brought to the front instead of opening a
	// second one.
	if(null != windowMaker){
		Window aWindow = windowMaker.getWindow();
		if(null != aWindow){
			AGuiBox.visibleOnTop(aWindow);
			return;
			}
		}
	//No window exists so need to create one
	windowMaker =
		new NonModalWindowMaker();
	//Initialize the window maker
	windowMaker = initWindowMaker(windowMaker);
	// Each step returns null on failure and the next returns null for a null window maker.
	// createWindow also sets the indexModel field that the listener receives, so this order is
	// required.
	windowMaker = createWindow(windowMaker, typeName, actionSource);
	//Add listener actions to buttons
	NonModalWindowListener windowListener = createWindowListener(windowMaker, typeName,
		actionSource, indexModel, masterModel);
	//If window maker was created ok, then try to show the window
	if((null != windowListener) && (null != windowMaker)){
		windowMaker.showWindow();
		}
	}
/**
Set the name of the type of entity within the index model that can be selected.
<P>
@param	in_typeName	Type name of entities to select nodes from.
*/
public void setTypeName(String in_typeName){
	typeName = in_typeName;
	}
/**
Return the type name for entities this action is to add to.
<P>
@return Type name for entity objects editted by this menu item.
*/
public String getTypeName(){
	return typeName;
	}
/**
Return index model associated with the entity panel within the window.
<P>
@return Index model presently shown in the tree.
*/
public IndexModel getIndexModel(){
	return indexModel;
	}
//============================================================================
/**
Set the nodes configured when all actions were initialized.
<P>
@param	in_treeNodes	Tree nodes to be set.
*/
public void setTreeNodes(NamedNode[] in_treeNodes){
	if(null == in_treeNodes){
		return;
		}
	// The array is copied, so later changes to the caller's array do not reach this action. The
	// elements are shared. A null array leaves the previous nodes in place.
	treeNodes = in_treeNodes.clone();
	}
/**
Set the nodes configured when all actions were initialized.
<P>
@param	in_i			Position to add the Tree node to be set in the array.
@param	in_treeNodes	Tree nodes to be set.
*/
public void setTreeNodes(int in_i, NamedNode in_treeNodes){
	if(null == in_treeNodes){
		return;
		}
	// Requires an array set earlier through setTreeNodes, with in_i inside its bounds. A null node
	// is ignored.
	treeNodes[in_i] = in_treeNodes;
	}
/**
Return the tree nodes selected.
<P>
@return	Tree nodes configured when all actions were initialized.
*/
public NamedNode[] getTreeNodes(){
	// Returns the held array itself, not a copy.
	return treeNodes;
	}
/**
Return the tree node selected at a given position.
<P>
@param	in_i	Position in the tree nodes array to extract a tree node from.
@return	Tree node at given position.
*/
public NamedNode getTreeNodes(int in_i){
	if(null == treeNodes){
		return null;
		}
	// An index outside the array throws ArrayIndexOutOfBoundsException.
	return treeNodes[in_i];
	}
/**
Set the property node (or file node if it is studies).
<P>
@param	in_value	Entity node for this action.
*/
public void setEntityNode(NamedNode in_value){
	entityNode = in_value;
	}
/**
Return the entity node (or file node if the entity is studies) for this action.
<P>
@return Entity node presently being set up by window.
*/
public NamedNode getEntityNode(){
	return entityNode;
	}
/**
Set the study node (holding the entity node).
<P>
@param	in_value	Study node for this action.
*/
public void setStudyNode(NamedNode in_value){
	studyNode = in_value;
	}
/**
Return the study node (not necessarily the file node) for this action.
<P>
@return Study node presently being set up by window.
*/
public NamedNode getStudyNode(){
	return studyNode;
	}
//============================================================================
}//end of ShowEntityPanel class
