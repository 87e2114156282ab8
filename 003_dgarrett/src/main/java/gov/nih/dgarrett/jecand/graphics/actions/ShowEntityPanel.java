/*
 * Lets the user pick or create an entity of the configured type and attach it to a study, through
 * a non-modal window. actionPerformed first looks for an open window for the same type and study
 * file and brings it to the front. Otherwise it builds a NonModalWindowMaker and runs
 * initWindowMaker, createWindow and createWindowListener in that order, then shows the window. The
 * order matters because createWindow reads the study node and flags that initWindowMaker stored,
 * and the listener needs the indexModel and indexTree that createWindow built. The typeName,
 * treeNodes, studyNode and entityNode fields are shared by all these steps, and the ok action
 * replaces entityNode with the user's choice.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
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
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Shows a non-modal panel for selecting or creating an entity of the
 * configured type name and stores the choice in the target study.
 */

public class ShowEntityPanel extends EditEntityAction implements WithTypeName, WithTreeNodeArray {
  //
  // fields
  //
  protected String typeName = null;
  
  /**
   * Pruned index model shown in the entity panel. createWindow rebuilds it on each call, and
   * actionPerformed passes it to createWindowListener.
   */
  protected IndexModel indexModel = null;
  
  /**
   * Nodes the action was invoked for. They are used to find the study and entity, to check that
   * they come from a single study, and to receive the new name when the ok action runs.
   */
  protected NamedNode[] treeNodes = null;
  /**
   * Current entity for typeName. The ok action overwrites it with the user's selection, or with a
   * clone of it.
   */
  protected NamedNode entityNode = null;
  protected NamedNode studyNode = null;
  /**
   * Taken from Main once, when the instance is constructed.
   */
  protected MasterModel masterModel = Main.getMasterModel();
  

  public ShowEntityPanel(){
  }
  
  public ShowEntityPanel(String name){
    super(name);
  }
  
  /**
   * Fills studyNode and entityNode lazily. If only entityNode is set, the study is derived from
   * it. In every other case, treeNodes are scanned and both fields are overwritten, even a
   * studyNode that was already set. The scan stops at the first node that has a property node for
   * typeName. If no node has one, studyNode keeps the last node's study and entityNode is left
   * null.
   */
  protected void ensureStudyAndEntityNodesSet() {
    if ((null != studyNode)&&(null != entityNode)) {
      return;
    }
    if ( (null != entityNode) && (null == studyNode) ) {
      setStudyNode( masterModel.getRootStudyNode(entityNode) );
      return;
    }
    if (null != treeNodes) {
      // try to find the studyNode and entityNode (root level)
      NamedNode aNode = null;
      for (int i=0; i < treeNodes.length; i++) {
        aNode = treeNodes[i];
        studyNode = masterModel.getRootStudyNode(aNode);
        entityNode = masterModel.expNodeToPropertyNode(aNode, typeName);
        if (null != entityNode) {
          return;
        }
      }
    }
  }
  
  
  
  /**
   * Returns the window maker stored under the active "Editing" node
   * for this entity type and study file, or null if there is none.
   */
  public WindowMaker getActiveWindowMaker() {
    if (null == typeName) {
      // nothing to do
      return null;
    }
    
    // StudiesByFile shares the Studies entity panel
    String entityTypeName = "EntityPanel-"+typeName;
    // Both study type names map to one key, so a studies-by-file request reuses an open studies
    // window. An ordinary type such as X gives the key "EntityPanel-X".
    if (MasterModel.STUDIESBYFILE.equals(typeName)) {
      entityTypeName = "EntityPanel-"+MasterModel.STUDIES;
    }
    
    ensureStudyAndEntityNodesSet();
    // With no study there is no file to build the key from, so no window can be found.
    if (null == studyNode) {
      return null;
    }
    
    // file path and name form the key into the editing node
    NamedNode fileNode = masterModel.getFileNode(studyNode);
    String studyFileName = fileNode.getName();
    String studyFilePath = (String) fileNode.getMetaData("path");
    // Example: path "/data" and name "s.btx" give "/data/s.btx" on Unix. The null check follows
    // because concatenation turns a null part into the text "null" rather than failing.
    String studyFullName = studyFilePath + File.separator + studyFileName;
    WindowMaker windowMaker = null;
    if ( (null == studyFileName) || (null == studyFilePath) ) {
      return windowMaker;
    }
    
    // nodes under "Editing" contain the active window maker (WindowMaker)
    NamedNode activeNode = masterModel.getActiveNode();
    // The lookup runs Active node, then "Editing", then the type key, then the full file name. If
    // any level is missing, the method returns null.
    NamedNode activeEditNode = activeNode.getChildWithName("Editing");
    if (null == activeEditNode) {
      return windowMaker;
    }
    NamedNode typeNode = activeEditNode.getChildWithName(entityTypeName);
    if (null == typeNode) {
      return windowMaker;
    }
    NamedNode editingNode = typeNode.getChildWithName(studyFullName);
    if (null == editingNode ) {
      return windowMaker;
    }
    
    // The stored property is cast directly, so anything other than a WindowMaker under this name
    // throws ClassCastException.
    windowMaker = (WindowMaker) editingNode.getProperty("windowMaker");
    return windowMaker;
  }
  
  
  
  /**
   * Configures the window maker for the current type name, study node
   * and entity node.
   */
  public WindowMaker initWindowMaker(WindowMaker windowMaker) {
    // A null return here makes createWindow return null as well, so actionPerformed shows nothing.
    if ((null == windowMaker)||(null == typeName)||(null == masterModel)) {
      return null;
    }
    // These flags pick the frame title in createFrameTitle and the pruning branch in
    // pruneEntityType.
    boolean isStudyEntity = MasterModel.STUDIESBYFILE.equals(typeName)||MasterModel.STUDIES.equals(typeName);
    windowMaker.setEntityAStudy(isStudyEntity);
    boolean isExperimentEntity = MasterModel.EXPERIMENTS.equals(typeName);     
    windowMaker.setEntityAnExperiment(isExperimentEntity);
    
    
    windowMaker.setTypeName("EntityPanel-"+typeName);
    
    // Must run before the study and entity are copied below, because those fields may still be
    // unset at this point.
    ensureStudyAndEntityNodesSet();
    
    if (null != studyNode) {
      windowMaker.setStudyNode(studyNode);
    }
    if (null != entityNode) {
      windowMaker.setPropertyName( entityNode.getName() );
      // For study entities the window maker receives the study's file node instead of the property
      // node.
      if (isStudyEntity) {
        // store the fileNode as the data node
        windowMaker.setEntityNode( masterModel.getFileNode(entityNode) );
      }
      else {
        windowMaker.setEntityNode(entityNode);
      }
      
    }
    
    String className = "gov.nih.dgarrett.jecand.graphics.dialog.EntityPanel";
    windowMaker.setPanelClassName(className);
    
    // Runs after the flags are set, because the title depends on them.
    String frameTitle = createFrameTitle(windowMaker);
    windowMaker.setTitle(frameTitle);
    
    return windowMaker;
  }
  
  
  /**
   * Expands every row of the tree, including rows revealed while expanding.
   */
  public  void expandAll(JTree tree) {
    for (int row=0; row<tree.getRowCount(); row++) {
      tree.expandRow(row);
    }
  }

  

  
  
  /**
   * Creates the window listener. The ok action stores the selected entity
   * in the target study, renames the matching properties of the tree nodes
   * and writes the study file; the cancel action closes the window.
   */
  public NonModalWindowListener createWindowListener(final WindowMaker windowMaker, final String typeName, 
                                              final Object actionSource,
                                              final IndexModel indexModel,
                                              final MasterModel masterModel) {
    
    // early returns and distribute some important fields
    if ((null == windowMaker)||(null == indexModel)) {
      return null;
    }
    // The indexTree read next is the field assigned by createWindow, so createWindow must have run
    // first.
    indexModel.getIndexTree();
    PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
    if ((null == indexTree)||(null == propertyPanel)) {
      return null;
    }
    final NamedNode origStudyNode = windowMaker.getStudyNode();
    // Captured before the user chooses. The ok action compares the new entity against it to detect
    // a change, and uses it to find the study when the window maker has none.
    final NamedNode origEntityNode = windowMaker.getEntityNode();
    NamedNode origFileNode = null;
    if (null!=origEntityNode) {
    
      origFileNode = masterModel.getFileNode(origEntityNode);
    }
    else if (null != origStudyNode) {
      origFileNode = masterModel.getFileNode(origStudyNode);
    }
    
    // Name of the child under each tree node that holds this property. The ok action renames that
    // child.
    final String expPropName = masterModel.propertyTypeNameToExpTypeName(typeName);
    
    
    Action okAction = new AbstractAction() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        // The window is closed first. If nothing is selected, a fresh window is built and shown
        // again, so the user returns to the dialog.
        windowMaker.closeWindow();
           
        // Identify the new treeNode the user has chosen. 
        NamedNode selectedNode = IndexModel.selectedNode(indexTree);
        if (null == selectedNode) {
            // nothing selected: show the window again
            windowMaker.createOptionPane(null);
            windowMaker.createWindow(actionSource,JFrame.class.getName());
            if (null != windowMaker) {
              windowMaker.showWindow();
            }
            
            return;

        }
        
        //
        // Notes: typeName <==> property name (e.g. study.btx)
        //        entity <==> data     (e.g. B5.3)
        //
        
        // inject property information from property panel under the index tree
        PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
        // Lets the panel push its pending edits before the selection is applied.
        if ( (null != propertyPanel)&&(propertyPanel instanceof WithOkClicked) ) {
          ((WithOkClicked)propertyPanel).okClicked();
        }
        
        // Add the selected node to the master model 
        // identify the entity node "duplicated" and move it to the target study node
        NamedNode selEntityNode = indexModel.getEntityNode(selectedNode); 
        NamedNode selStudyNode = masterModel.getRootStudyNode(selEntityNode);
        NamedNode targetStudyNode = windowMaker.getStudyNode();
        if (null == targetStudyNode) {
          // substitute the original study node
          targetStudyNode = masterModel.getRootStudyNode(origEntityNode);
        }
        // A selection from the target study is used as it is. One from another study is cloned and
        // added to the target study under its own name and typeName, so the original study stays
        // unchanged.
        if (targetStudyNode == selStudyNode) {
          // warning:  no check on typeName implies user is picking the correct node!
          entityNode = selEntityNode;
        }
        else {
          entityNode = (NamedNode) selEntityNode.clone();
          masterModel.addProperty( selEntityNode.getName(), entityNode, typeName, targetStudyNode );  
        }
        
        if (null != entityNode) {
          windowMaker.setEntityNode(entityNode);
        }
        
        
        // Also "port" the new node into the experiment
        if ( (null != entityNode) && (entityNode != origEntityNode) ) {
          NamedNode fileNode = masterModel.getFileNode(targetStudyNode);
          String entityName = entityNode.getName();
          
          if ((null != treeNodes)&&(treeNodes.length>0)) {
            NamedNode aNode = null;
            NamedNode propNode = null;
            int i,n;
            // search for a node with the appropriate property name  
            for (i=0, n = treeNodes.length; i<n; i++) {
              aNode = treeNodes[i];
              if (null != aNode) {
                propNode = aNode.getChildWithName(expPropName);
              }
              else {
                propNode = null;
              }
              if (null != propNode) {
                propNode.setProperty(masterModel, "name", entityName);
              }
            }
          }
          
          // change the name of the action source  
          if (actionSource instanceof AbstractButton) {
            ((AbstractButton)actionSource).setText( entityNode.getName() );
          }
          
          if (null != fileNode) {
            // Writes the target study's file so the new choice is saved.
            EntityViaPy.writeStudiesByFile(fileNode);
          }
          
        }
        else {
          return;
        }
        
      }
    };
    
    // Cancel only closes the window. entityNode and the tree nodes are left as they were.
    Action cancelAction = new AbstractAction() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        windowMaker.closeWindow();
      }
    };
        
    // The window maker wires both actions into its listener. The result is cast, so it must be a
    // NonModalWindowListener.
    NonModalWindowListener windowListener = (NonModalWindowListener) 
                                            windowMaker.createWindowListener(okAction, cancelAction);
    
    return windowListener;
  }
  
  
  /**
   * Chooses the title in this order: study, experiment, then no mapped name, then the mapped name.
   * Example: a property type that maps to "X" gives "Select/Create X". A null window maker gives
   * the default title.
   */
  public String createFrameTitle(WindowMaker windowMaker) {
    String frameTitle = "Select/Create Entity  ";    // default
    
    if (null == windowMaker) {
      return frameTitle;
    }
    
    String propTypeName = null;
    if ((null != typeName)&&(null != masterModel)) {
      propTypeName = masterModel.propertyTypeNameToExpTypeName(typeName);
    }
    
    if (windowMaker.isEntityAStudy()) {
      frameTitle = "Select/Create Study ";
    } else if (windowMaker.isEntityAnExperiment()) {
      frameTitle = "Select/Create Experiment ";
    } else if (null == propTypeName) {
      frameTitle = "Select/Create Property ";
    } else {
      frameTitle = "Select/Create " + propTypeName;
    }
    return frameTitle;
    
  }
  
  
  /**
   * Returns a clone of the entity type node with some children removed. A child is removed when it
   * comes from a study other than the target and the target already holds the same file name,
   * project or property. Children are read from the original node while removals happen on the
   * clone. Returns null if any required argument is null.
   */
  public static NamedNode pruneEntityType(final NamedNode entityTypeNode, 
                                    final NamedNode targetStudyNode,
                                    final boolean isStudyEntity, 
                                    final boolean isExperimentEntity,
                                    final IndexModel fullIndexModel, 
                                    final MasterModel masterModel) {
    if ((null == entityTypeNode)||(null == targetStudyNode)||(null == fullIndexModel)||(null == masterModel)) {
      return null;
    }
    
    Enumeration<NamedNode> children = entityTypeNode.children();
    NamedNode prunedEntityTypeNode = (NamedNode) entityTypeNode.clone();
    NamedNode testIndexNode = null;
    NamedNode prunedEntityNode = null;
    NamedNode testEntity = null;
    NamedNode testFileNode = null;
    NamedNode testStudyNode = null;
    String testName = null;
    String prunedName = null;
    
    // Study branch: a child is removed when the master model already contains its file name. The
    // child is looked up on the clone by its bare name.
    if (isStudyEntity) {
      while (children.hasMoreElements()) {
        testIndexNode = children.nextElement();
        testEntity = fullIndexModel.getEntityNode(testIndexNode);
        testName = testEntity.getName();
        testStudyNode = masterModel.getRootStudyNode(testEntity);
        if ( (testStudyNode != targetStudyNode) && (masterModel.containsFileName(testName))) {
          prunedName = testName + " (" + testStudyNode.getName() +")"; 
          prunedEntityNode =  prunedEntityTypeNode.getChildWithName(testName);
          if (null != prunedEntityNode) {
            prunedEntityNode.removeFromParent();
          }
        }
      }
    }
    else if (isExperimentEntity) {
      // Experiment branch: a child is removed when the target study already has a project of the
      // same name. The child is looked up as "project (file)", for example "P1 (s2.btx)".
      while (children.hasMoreElements()) {
        testIndexNode = children.nextElement();
        testEntity = fullIndexModel.getEntityNode(testIndexNode);
        testName = masterModel.getProjectName(testEntity);
        testStudyNode = masterModel.getRootStudyNode(testEntity);
        testFileNode = masterModel.getFileNode(testStudyNode);
        if ( (testStudyNode != targetStudyNode) && (masterModel.containsProject(testName, targetStudyNode))) {
          prunedName = testName + " (" + testFileNode.getName() +")"; 
          prunedEntityNode =  prunedEntityTypeNode.getChildWithName(prunedName);
          if (null != prunedEntityNode) {
            prunedEntityNode.removeFromParent();
          }
        }
      }
    }
    else {
      // non-experiment property node
      String typeName = entityTypeNode.getName(); 
      // Property branch: the type is the entity type node's own name. A child is removed when the
      // target already has a property of that name and type, and it is looked up as "name (file)".
      while (children.hasMoreElements()) {
        testIndexNode = children.nextElement();
        testEntity = fullIndexModel.getEntityNode(testIndexNode);
        testName = testEntity.getName();
        testStudyNode = masterModel.getRootStudyNode(testEntity);
        testFileNode = masterModel.getFileNode(testStudyNode);
        if (testStudyNode != targetStudyNode) {
          if (masterModel.containsProperty(testName,typeName,targetStudyNode)) {
            prunedName = testName + " (" + testFileNode.getName() +")";
            prunedEntityNode =  prunedEntityTypeNode.getChildWithName(prunedName);
            if (null != prunedEntityNode) {
              prunedEntityNode.removeFromParent();
            }
          }
        }
      }
    }

    return prunedEntityTypeNode;
  }
  
  
  
  /**
   * Builds the pruned index model, the entity panel and the window for the
   * given type name, expanding the top-level nodes and selecting the current entity.
   */
  public WindowMaker createWindow(WindowMaker windowMaker, String typeName, Object actionSource) {
    // Builds the index model and panel, creates the window, and leaves it hidden; actionPerformed
    // shows it after the listener is attached. Returns null if the window maker, typeName, master
    // model, full index model or root entity node is missing.
    if ((null == windowMaker)||(null == typeName)) {
      return null;
    }
    
    NamedNode fileNode = null;
    IndexModel fullIndexModel = Main.getIndexModel();
    if ((null == masterModel)||(null == fullIndexModel)) {
      return null;
    }
    
    NamedNode entityTypeNode = fullIndexModel.getRootEntityNode(typeName);
    if (null == entityTypeNode) {
      return null;
    }
    NamedNode prunedEntityType;
    // The distinct non-null studies of treeNodes must number exactly one. Example: two nodes from
    // two studies give a list of size 2 and throw IllegalStateException. Nodes whose studies are
    // all null give size 0 and also throw.
    if (null != treeNodes) {
      // identify the set of unique study nodes used to acquire the nodes. Must be 1, otherwise, fail.
      ArrayList<NamedNode> list = new ArrayList<NamedNode>();
      NamedNode expNode = null;
      NamedNode aStudyNode = null;
      for (int i=0; i<treeNodes.length; i++) {
        expNode = treeNodes[i];
        aStudyNode = masterModel.getRootStudyNode(expNode);
        if ( (null != aStudyNode) && (!list.contains(aStudyNode) )) {
          list.add(aStudyNode);
        }
      }
      if (1 == list.size()) {
        prunedEntityType = pruneEntityType(entityTypeNode, windowMaker.getStudyNode(),windowMaker.isEntityAStudy(),
            windowMaker.isEntityAnExperiment(), fullIndexModel, masterModel);
      }
      else {
        throw new IllegalStateException("Must change property in exactly 1 studyNode, list has "+list.size()+" unique studyNode(s).");
      }
    }
    else {
      // With no tree nodes there is no target study, so every entity is offered.
      prunedEntityType = (NamedNode) entityTypeNode.clone();
    }
    
    
    // The new root has the same class as the full model's entity type parent, and the pruned
    // subtree goes under it. The indexModel field is replaced here and later used by the listener.
    NamedNode newRoot = (NamedNode)ObjectFactory.newInstance(entityTypeNode.getParentNodeClass());
    indexModel = fullIndexModel.newIndexModel(newRoot,masterModel);
    newRoot.appendNode(indexModel, prunedEntityType);
    
    
    // Set up an editable selection box
    EntityPanel entityPanel = new EntityPanel();
    if (null != windowMaker.getStudyNode()) {
      entityPanel.setTargetStudyNode(windowMaker.getStudyNode());
    }
    windowMaker.setPropertyPanel(entityPanel);
    entityPanel.setIndexModel(indexModel);
    // The indexTree field is set from the panel, and the ok action later reads the user's
    // selection from it.
    indexTree = entityPanel.getIndexTree();
    
    NamedNode selectedNode = null;
    if ((null != indexModel)&&(null != indexTree)) {
      NamedNode rootNode = indexModel.getRootNode();
      List<String>entityTypes = indexModel.getAllEntityTypes();
      
      // main top-level nodes
      NamedNode childNode = null;
      // Expands the root and the top node of each entity type. Every name in getAllEntityTypes is
      // expected to exist as a child of the root.
      ArrayList<TreePath> temp = new ArrayList<TreePath>();
      temp.add(AbstractNode.getTreePath(rootNode));
      for (String name : entityTypes) {
        childNode = rootNode.getChildWithName(name);
        temp.add(childNode.getTreePath());
      }
      Enumeration<TreePath> expandNodes = Collections.enumeration(temp);
      IndexModel.expandPaths(expandNodes,indexTree);
      
    }
    
    if (null != entityNode) {
      // note: expand the tree nodes BEFORE attempting to select them
      fileNode = masterModel.getFileNode(entityNode);
      String fileNodeName = fileNode.getName();
      // Index entries carry the file name, for example "B5.3 (study.btx)". The entity is therefore
      // looked up under that form in the new pruned model.
      String nodeName = entityNode.getName() + " ("+fileNodeName+")";
       
      entityTypeNode = indexModel.getRootEntityNode(typeName);    
      if (null != entityTypeNode) {
        selectedNode = entityTypeNode.getChildWithName(nodeName);
      }
      if (null != selectedNode) {
        // select initial node
        indexTree.setSelectionPath(selectedNode.getTreePath());
      }
      
    }
    
    
    windowMaker.createOptionPane(null);
    windowMaker.createWindow(actionSource,JFrame.class.getName());
    
    return windowMaker;
  }
  
  
  
  public void actionPerformed(ActionEvent e) {
    Object actionSource = e.getSource();
    
    if (null == typeName) {
      // nothing to do
      return;
    }
    
    
    // get window maker and reactivate window if possible
    WindowMaker windowMaker = getActiveWindowMaker();
    if (null != windowMaker) {
      Window aWindow = windowMaker.getWindow();
      if (null != aWindow) {
        AGuiBox.visibleOnTop(aWindow);
        return;
      }
    }
    
    // otherwise, create window maker and make the dialog
    windowMaker = new NonModalWindowMaker();
    windowMaker = initWindowMaker(windowMaker);
    windowMaker = createWindow(windowMaker,typeName, actionSource);
    NonModalWindowListener windowListener =  createWindowListener(windowMaker, typeName,actionSource,indexModel, masterModel);
    // If any step failed, the window stays hidden.
    if ( (null == windowListener)||(null == windowMaker) ) {
      return;
    }
    
    windowMaker.showWindow();
    
  }

  public void setTypeName(String value) {
    typeName = value;
  }

  public String getTypeName() {
    return typeName;
  }

  public IndexModel getIndexModel() {
    return indexModel;
  }

  /**
   * Stores a copy of the array, but the nodes themselves are shared. Null is ignored and the old
   * array is kept.
   */
  public void setTreeNodes(NamedNode[] value) {
    if (null == value) {
      return;
    }
    treeNodes = (NamedNode[]) (NamedNode[])value.clone();
  }
  
  /**
   * Needs treeNodes already set and i in range. Otherwise writing the element throws. Null values
   * are ignored.
   */
  public void setTreeNodes(int i, NamedNode value) {
    if (null == value) {
      return;
    }
    treeNodes[i] =  value;
  }

  public NamedNode[] getTreeNodes() {
    return treeNodes;
  }

  /**
   * Returns null when no array is set. An out-of-range i throws.
   */
  public NamedNode getTreeNodes(int i) {
    if (null == treeNodes) {
      return null;
    }
    return treeNodes[i];
  }

  public void setEntityNode(NamedNode value) {
    entityNode = value;
  }

  public NamedNode getEntityNode() {
    return entityNode;
  }

  public void setStudyNode(NamedNode value) {
    studyNode = value;
  }

  public NamedNode getStudyNode() {
    return studyNode;
  }
  
  
}
