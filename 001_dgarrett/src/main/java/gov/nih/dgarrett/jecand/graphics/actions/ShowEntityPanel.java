/*
 * Opens a non-modal window in which the user picks an entity of one type (a study, an experiment
 * or a property) for the experiment tree nodes held in treeNodes, and records that choice.
 * actionPerformed first asks getActiveWindowMaker whether the active node's "Editing" subtree
 * already holds a window for the same type and study file, and if it does, brings that window to
 * the front. Otherwise initWindowMaker fills a NonModalWindowMaker, createWindow builds a pruned
 * IndexModel inside a new EntityPanel, and createWindowListener attaches OK and Cancel actions.
 * typeName and treeNodes must be set before the action fires. createWindow must run before
 * createWindowListener, because it sets the indexModel and indexTree fields that the listener
 * reads. On OK the chosen entity's name is written to each tree node's matching property child,
 * and the study's file is written out again.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.dialog.EntityPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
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

public class ShowEntityPanel extends EditEntityAction implements WithTypeName, WithTreeNodeArray {

    // FIELDS/INSTANCE VARIABLES.
    protected String typeName = null;
    /**
     * Replaced on each createWindow call by a model over the pruned entity list. actionPerformed
     * hands it to createWindowListener, and getIndexModel returns it.
     */
    protected IndexModel indexModel = null;
    /**
     * Experiment tree nodes that the selection applies to. setTreeNodes stores a copy of the
     * caller's array, and actionPerformed does nothing while this is null, empty or starts with
     * null.
     */
    protected NamedNode[] treeNodes = null;

    /**
     * Fetched from Main once, when the action is constructed, and used for the action's whole
     * life.
     */
    protected MasterModel masterModel = Main.getMasterModel();

    // CONSTRUCTORS.
    /** Default constructor. */
    public ShowEntityPanel() {
        // ----------------------------------------
        // Default Constructor.
        // ----------------------------------------
    }

    public ShowEntityPanel(String name) {
        super(name);
    }

    // METHODS.
    public WindowMaker getActiveWindowMaker() {
        // ----------------------------------------
        // Returns a WindowMaker for an Entity that is already being edited
        // in this application instance.  Returns null if there is none.
        // ----------------------------------------
        
        if (null == typeName || null == treeNodes 
                || treeNodes.length == 0 || null == treeNodes[0]) {
            // Without a type and at least one usable node there is nothing to match an open window
            // against.
            return null;
        }

        // Key under which an open window of this type is filed below the "Editing" node.
        // initWindowMaker passes the same string to setTypeName, so the two must stay in step.
        String entityTypeName = "EntityPanel-" + typeName;

        // Both study type names share one key. For example, typeName STUDIESBYFILE gives
        // "EntityPanel-" followed by STUDIES.
        if (MasterModel.STUDIESBYFILE.equals(typeName)) {
            entityTypeName = "EntityPanel-" + MasterModel.STUDIES;
        }
        
        NamedNode studyNode = null;
        
        NamedNode entityNode = null;
        
        // Uses the first tree node for which expNodeToPropertyNode finds an entity of typeName.
        for (NamedNode aNode : treeNodes) {

            studyNode = masterModel.getRootStudyNode(aNode);                
            entityNode = masterModel.expNodeToPropertyNode(aNode, typeName);

            if (null != entityNode) {
                break;
            }
        }
        
        // None of the nodes carries an entity of this type, so no open window can match.
        if (null == entityNode) {
            return null;
        }
        
        NamedNode fileNode = masterModel.getFileNode(entityNode);

        String studyFileName = fileNode.getName();
        String studyFilePath = (String) fileNode.getMetaData("path");
        // The full name is the path, the separator and the file name, e.g. "/data" and "study1"
        // give "/data/study1" on Unix. It is the name of the child that records an open window
        // under the type node.
        String studyFullName = studyFilePath + File.separator + studyFileName;
        
        if (null == studyFileName || null == studyFilePath) {
            return null;
        }       

        // We've checked everything.
        NamedNode activeNode = masterModel.getActiveNode();

        // -------------------------------------
        // The editing node is a child of the active node.
        // -------------------------------------
        NamedNode activeEditNode = activeNode.getChildWithName("Editing");
       
        if (null == activeEditNode) {
            return null;
        }

        NamedNode typeNode = activeEditNode.getChildWithName(entityTypeName);
        
        if (null == typeNode) {
            return null;
        }

        NamedNode editingNode = typeNode.getChildWithName(studyFullName);

        if (null == editingNode) {
            return null;
        }

        // The open window's maker is kept as the "windowMaker" property of its editing node.
        return (WindowMaker) editingNode.getProperty("windowMaker");

    }

    /**
     * Fills a fresh WindowMaker from typeName and treeNodes: the study and experiment flags, the
     * type key, the study and entity nodes, the panel class and the title. Returns null when the
     * window maker, the type or the master model is missing.
     */
    public WindowMaker initWindowMaker(WindowMaker windowMaker) {
        if (null == windowMaker || null == typeName || null == masterModel) {
            return null;
        }

        // Both study type names count as a study. This flag later makes the file node the entity
        // and gives the "Study" title.
        boolean isStudyEntity
                = (MasterModel.STUDIESBYFILE.equals(typeName) || MasterModel.STUDIES.equals(typeName));

        windowMaker.setEntityAStudy(isStudyEntity);

        boolean isExperimentEntity = MasterModel.EXPERIMENTS.equals(typeName);

        windowMaker.setEntityAnExperiment(isExperimentEntity);

        windowMaker.setTypeName("EntityPanel-"
                + (MasterModel.STUDIESBYFILE.equals(typeName) ? MasterModel.STUDIES : typeName));

        NamedNode studyNode = null;
        NamedNode entityNode = null;
        
        if (null != treeNodes && treeNodes.length > 0 && null != typeName) {
            // Runs the same first-match search as getActiveWindowMaker. studyNode ends up holding
            // the root study of the last node visited, which is the matching node whenever one is
            // found.
            for (NamedNode aNode : treeNodes) {
                studyNode = masterModel.getRootStudyNode(aNode);                
                entityNode = masterModel.expNodeToPropertyNode(aNode, typeName);
                
                if (null != entityNode) {
                    break;
                }
            }
        }

        // Null results leave the window maker's existing study or entity untouched.
        if (null != studyNode) {
            windowMaker.setStudyNode(studyNode);
        }

        if (null != entityNode) {
            windowMaker.setPropertyName(entityNode.getName());

            // For a study the entity passed on is the study's file node rather than the property
            // node.
            if (isStudyEntity) {
                windowMaker.setEntityNode(masterModel.getFileNode(entityNode));

            } else {
                windowMaker.setEntityNode(entityNode);
            }
        }

        // The panel class is given by its fully qualified name as a literal string, so moving or
        // renaming EntityPanel requires changing this string.
        String className = "gov.nih.dgarrett.jecand.graphics.dialog.EntityPanel";

        windowMaker.setPanelClassName(className);
        
        // Must run after the study and experiment flags are set, because createFrameTitle reads
        // them.
        String frameTitle = createFrameTitle(windowMaker);

        windowMaker.setTitle(frameTitle);

        return windowMaker;
    }

    /**
     * getRowCount is read again on every pass, so rows revealed by an expansion further up are
     * also reached and expanded, which opens the whole tree.
     */
    public void expandAll(JTree tree) {
         for (int row = 0; row < tree.getRowCount(); ++row) {
             tree.expandRow(row);
         }
    }

    /**
     * Builds the OK and Cancel actions for the window that createWindow made, and wraps them in
     * the listener the window maker creates. Returns null when the window maker, index model,
     * index tree or property panel is missing, and actionPerformed shows the window only when a
     * listener comes back.
     */
    public NonModalWindowListener createWindowListener(final WindowMaker windowMaker, 
            final String typeName, final Object actionSource, final IndexModel indexModel,
    		final MasterModel masterModel) {
        // ----------------------------------------
        // The indexModel is set by createWindow().
        // ----------------------------------------
        if (null == windowMaker || null == indexModel) {
            return null;
        }

        indexModel.getIndexTree();

        final PropertyPanel propertyPanel = windowMaker.getPropertyPanel();

        // indexTree is the inherited field that createWindow sets from the EntityPanel's tree.
        if (null == indexTree || null == propertyPanel) {
            return null;
        }

        // The study and entity the window was opened for, captured now so that OK can compare the
        // user's choice against them.
        final NamedNode origStudyNode = windowMaker.getStudyNode();
        final NamedNode origEntityNode = windowMaker.getEntityNode();
        
        // The original file node comes from the entity if there is one, otherwise from the study,
        // otherwise it is null.
        final NamedNode origFileNode;
        
        if (null != origEntityNode) {
            origFileNode = masterModel.getFileNode(origEntityNode);
                        
        } else if (null != origStudyNode){            
            origFileNode = masterModel.getFileNode(origStudyNode);
            
        } else {
            origFileNode = null;
        }
                        
        // Name of the child under each experiment tree node that holds this property; OK renames
        // that child.
        final String expPropName = masterModel.propertyTypeNameToExpTypeName(typeName);
        
        // ----------------------------------------
        // Create the OK_ACTION used when the user clicks OK in the window created
        // by the WindowMaker.  This action writes information to the NamedNode trees 
        // in the Jecand model.
        // ----------------------------------------
        Action okAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                // The window is closed first. If nothing is selected, it is rebuilt and shown
                // again so the user can still choose.
                windowMaker.closeWindow();

                NamedNode selectedNode = IndexModel.selectedNode(indexTree);

                if (null == selectedNode) {
                    windowMaker.createOptionPane(null);
                    windowMaker.createWindow(actionSource, JFrame.class.getName());

                    if (null != windowMaker) {
                        windowMaker.showWindow();
                    }

                    return;
                }

                NamedNode selEntityNode = indexModel.getEntityNode(selectedNode);

                NamedNode selStudyNode = masterModel.getRootStudyNode(selEntityNode);

                // Falls back to the original entity's root study when the window maker has no
                // study.
                NamedNode targetStudyNode = windowMaker.getStudyNode();
                
                if (null == targetStudyNode) {
                    targetStudyNode = masterModel.getRootStudyNode(origEntityNode);
                        
                }
                
                NamedNode entityNode = null;

                // A selection from the target study is used as it is. A selection from another
                // study is cloned and added to the target study as a property under the same name,
                // so the target study gets its own copy.
                if (targetStudyNode == selStudyNode) {
                    entityNode = selEntityNode;

                } else {
                    // The selected study is not the targetStudy.
                    entityNode = (NamedNode) selEntityNode.clone();

                    masterModel.addProperty(selEntityNode.getName(), entityNode, typeName, targetStudyNode);
                }

                // Choosing the entity already in use, or having none, changes nothing and skips
                // the file write.
                if (null == entityNode || entityNode == origEntityNode) {
                    return;
                }

                NamedNode fileNode = masterModel.getFileNode(targetStudyNode);
                
                String entityName = entityNode.getName();
 
                // Stores entityName as the "name" property of each tree node's expPropName child.
                // Null nodes and nodes without that child are skipped.
                if (null != treeNodes && treeNodes.length > 0) {
                    NamedNode propNode;
                    // ----------------------------------------
                    // Set the selected entity name for all of the study's tree nodes.
                    // ----------------------------------------
                    for (NamedNode aNode : treeNodes) {
                        if (null != aNode) {
                            propNode = aNode.getChildWithName(expPropName);
                        } else {
                            propNode = null;
                        }

                        if (null != propNode) {
                            propNode.setProperty(masterModel, "name", entityName);
                        }
                    }
                }

                // ----------------------------------------
                // Update the button text, if the actionSource is a button.
                // ----------------------------------------
                if (actionSource instanceof AbstractButton) {
                    ((AbstractButton)actionSource).setText(entityNode.getName());
                }

                // ----------------------------------------
                // Write the information to the studies file.
                // ----------------------------------------
                if (null != fileNode) {
                    // Saves the target study's file node so that the choice is persisted.
                    EntityViaPy.writeStudiesByFile(fileNode);
                }
            }

        }; // end okAction

        // ----------------------------------------
        // Create the CANCEL_ACTION used when the user clicks Cancel in the window created
        // by the WindowMaker.
        // ----------------------------------------
        Action cancelAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                // Cancel only closes the window and leaves every tree unchanged.
                windowMaker.closeWindow();
            }

        }; // end cancelAction()

        NonModalWindowListener windowListener
                        = (NonModalWindowListener) windowMaker.createWindowListener(okAction, cancelAction);

        return windowListener;
    }

    /**
     * Chooses the title in this order: study, experiment, the experiment-side type name, or the
     * generic property title. "Select/Create Entity  " is returned only when no window maker is
     * given. For example, a type that maps to "Solvent" gives "Select/Create Solvent".
     */
    public String createFrameTitle(WindowMaker windowMaker) {
        String frameTitle = "Select/Create Entity  ";

        if (null == windowMaker) {
            return frameTitle;
        }

        String propTypeName = null;

        if (null != typeName && null != masterModel) {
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
     * Returns a clone of the entity type node with some entries removed: those whose entity lies
     * in another study while the target study already has one of the same name. Each child of the
     * original is resolved to its entity through the full index model. The clone's child labelled
     * "name (suffix)" is then removed. Returns null if any node or model argument is missing.
     */
    public static NamedNode pruneEntityType(NamedNode entityTypeNode,
            NamedNode targetStudyNode, boolean isStudyEntity,
            boolean isExperimentEntity, IndexModel fullIndexModel, MasterModel masterModel) {

        if (null == entityTypeNode || null == targetStudyNode || null == fullIndexModel || null == masterModel) {
            return null;
        }

        // Iterates over the original's children while removing entries only from the clone, so the
        // enumeration is never altered underneath itself.
        @SuppressWarnings("unchecked")
        Enumeration<NamedNode> enu = entityTypeNode.children();
        NamedNode prunedEntityTypeNode = (NamedNode) entityTypeNode.clone();

        if (isStudyEntity) {

            // prune the list
            while (enu.hasMoreElements()) {
                NamedNode testIndexNode = enu.nextElement();
                NamedNode testEntity = fullIndexModel.getEntityNode(testIndexNode);
                String testName = testEntity.getName();
                NamedNode testStudyNode = masterModel.getRootStudyNode(testEntity);
                
                // For studies the test is whether the master model holds a file of this name at
                // all. The label suffix is the study node's own name, e.g. entity "s1" in study
                // "B" is labelled "s1 (B)".
                if (   testStudyNode != targetStudyNode 
                        && masterModel.containsFileName(testName)) {

                    String prunedName = testName + " (" + testStudyNode.getName() + ")";

                    NamedNode prunedEntityNode = prunedEntityTypeNode.getChildWithName(prunedName);

                    if (null != prunedEntityNode) {
                        prunedEntityNode.removeFromParent();
                    }
                }
            }

        } else if (isExperimentEntity) {

            // prune the list
            while (enu.hasMoreElements()) {
                NamedNode testIndexNode = enu.nextElement();
                NamedNode testEntity = fullIndexModel.getEntityNode(testIndexNode);
                String testName = masterModel.getProjectName(testEntity);
                NamedNode testStudyNode = masterModel.getRootStudyNode(testEntity);
                NamedNode testFileNode  = masterModel.getFileNode(testStudyNode);

                // For experiments the project name is checked within the target study, and the
                // label suffix is the name of the other study's file node.
                if (testStudyNode != targetStudyNode 
                        && masterModel.containsProject(testName, targetStudyNode)) {

                    String prunedName = testName + " (" + testFileNode.getName() + ")";

                    NamedNode prunedEntityNode = prunedEntityTypeNode.getChildWithName(prunedName);

                    if (null != prunedEntityNode) {
                        prunedEntityNode.removeFromParent();
                    }
                }
            }

        } else {
            // The type node's own name serves as the property type for containsProperty.
            String typeName = entityTypeNode.getName();

            // prune the list
            while (enu.hasMoreElements()) {
                NamedNode testIndexNode = enu.nextElement();
                NamedNode testEntity = fullIndexModel.getEntityNode(testIndexNode);
                String testName = testEntity.getName();
                NamedNode testStudyNode = masterModel.getRootStudyNode(testEntity);
                NamedNode testFileNode  = masterModel.getFileNode(testStudyNode);

                if (testStudyNode != targetStudyNode 
                        && masterModel.containsProperty(testName, typeName, targetStudyNode)) {

                    String prunedName = testName + " (" + testFileNode.getName() + ")";

                    NamedNode prunedEntityNode = prunedEntityTypeNode.getChildWithName(prunedName);

                    if (null != prunedEntityNode) {
                        prunedEntityNode.removeFromParent();
                    }
                }
            }
        }

        return prunedEntityTypeNode;
    }

    /**
     * Builds the selection panel. A fresh root joins a new IndexModel holding the pruned or cloned
     * entity type node, and that model goes into a new EntityPanel whose tree is stored in
     * indexTree. The current entity is preselected before the window is created. Returns null when
     * an argument, a model or the type's root entity node is missing.
     */
    public WindowMaker createWindow(WindowMaker windowMaker, String typeName, Object actionSource) {
        if (null == windowMaker || null == typeName ) {
            return null;
        }        

        IndexModel fullIndexModel = Main.getIndexModel();
        
        if (null == masterModel || null == fullIndexModel) {
            return null;
        }

        NamedNode entityTypeNode = fullIndexModel.getRootEntityNode(typeName);        
        
        if (null == entityTypeNode) {
            return null;
            
        }
        
        // ----------------------------------------
        // Prune the rootEntity Nodes to show only entities
        // relevant to the targetStudyNode.
        // ----------------------------------------
        NamedNode prunedEntityType;
        
        // Every tree node with a root study must share that study, or an IllegalStateException is
        // thrown. For example, nodes from studies A and B give a list size of 2 and the method
        // throws. Nodes without a root study are ignored.
        if (null != treeNodes) {
            ArrayList<NamedNode> list = new ArrayList<NamedNode>();
            NamedNode aStudyNode;
            
            for (NamedNode expNode : treeNodes) {
                aStudyNode = masterModel.getRootStudyNode(expNode);
                
                if (   null != aStudyNode 
                        && !list.contains(aStudyNode)) {
                    list.add(aStudyNode);
                    
                }
            }
            
            if (1 != list.size()) {
                throw new IllegalStateException("Must change property in exactly 1 studyNode,"
                        + " list has " + list.size() + " unique studyNode(s).");
            }
            
            prunedEntityType = pruneEntityType(entityTypeNode, windowMaker.getStudyNode(), windowMaker
                    .isEntityAStudy(), windowMaker.isEntityAnExperiment(), fullIndexModel, masterModel);
                    
        } else {
            // With no tree nodes there is no target study, so the whole list is offered unpruned.
            prunedEntityType = (NamedNode) entityTypeNode.clone();
        }
                
        // ----------------------------------------
        // NamedNode root needed to construct the new IndexModel.
        // ----------------------------------------
        NamedNode newRoot = (NamedNode) ObjectFactory.newInstance(entityTypeNode.getParentNodeClass());
        
        // Overwrites the field that actionPerformed later passes to createWindowListener.
        indexModel = fullIndexModel.newIndexModel(newRoot, masterModel);
        
        newRoot.appendNode(indexModel, prunedEntityType);

        EntityPanel entityPanel = new EntityPanel();

        if (null != windowMaker.getStudyNode()) {
            entityPanel.setTargetStudyNode(windowMaker.getStudyNode());
        }
                        
        windowMaker.setPropertyPanel(entityPanel);
        
        entityPanel.setIndexModel(indexModel);

        indexTree = entityPanel.getIndexTree();

        NamedNode selectedNode = null;
       
        NamedNode entityNode = windowMaker.getEntityNode();

        // Expands the root and each entity type child so that the list opens unfolded.
        if (null != indexModel && null != indexTree) {
            NamedNode rootNode = indexModel.getRootNode();
            List<String> entityTypes = indexModel.getAllEntityTypes();
            ArrayList<TreePath> temp = new ArrayList<TreePath>();
            temp.add(AbstractNode.getTreePath(rootNode));

            NamedNode childNode;
            
            for (String name : entityTypes) {
                childNode = rootNode.getChildWithName(name);
                
                temp.add(childNode.getTreePath());
            }
            
            Enumeration<TreePath> expandNodes = Collections.enumeration(temp);
            IndexModel.expandPaths(expandNodes, indexTree);
        }

        // Preselects the current entity through its label "name (fileName)", e.g. entity "x" in
        // file "f" gives "x (f)".
        if (null != entityNode) {
            NamedNode fileNode = masterModel.getFileNode(entityNode);
            String fileNodeName = fileNode.getName();
            String nodeName = entityNode.getName() + " (" + fileNodeName + ")";
            entityTypeNode = indexModel.getRootEntityNode(typeName);
            
            if (null != entityTypeNode) {
                selectedNode = entityTypeNode.getChildWithName(nodeName);
            }
            
            if (null != selectedNode) {
                indexTree.setSelectionPath(selectedNode.getTreePath());
            }
        }
       
        // The option pane is built before the window, the same order OK uses when it reopens the
        // window.
        windowMaker.createOptionPane(null);
        windowMaker.createWindow(actionSource, JFrame.class.getName());

        return windowMaker;
    }   
    
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Object actionSource = actionEvent.getSource();

        // Without tree nodes or a type there is nothing to edit.
        if (null == treeNodes || treeNodes.length == 0 || null == treeNodes[0] || null == typeName) {
            return;
        }

        // ----------------------------------------
        // See if the current application instance is already
        // editing an Entity of the requested type on this File.
        // ----------------------------------------
        WindowMaker windowMaker = getActiveWindowMaker();

        // If a window for this type and study file is already open, it is raised and no second
        // window is created.
        if (null != windowMaker) {
            Window aWindow = windowMaker.getWindow();

            if (null != aWindow) {
                AGuiBox.visibleOnTop(aWindow);

                return;
            }
        }
        
        // The order matters: initWindowMaker fills the maker, then createWindow sets indexModel
        // and indexTree, and only then can createWindowListener use them.
        windowMaker = new NonModalWindowMaker();
        windowMaker = initWindowMaker(windowMaker);
        
        windowMaker = createWindow(windowMaker, typeName, actionSource);
        
        NonModalWindowListener windowListener
                        = createWindowListener(windowMaker, typeName, actionSource, indexModel, masterModel);

        if (null != windowListener && null != windowMaker) {
            windowMaker.showWindow();
        }
    } // end actionPerformed()

    /**
     * @see
     * gov.nih.dgarrett.jecand.graphics.tree.WithTypeName#setTypeName(java
     * .lang.String)
     */
    @Override
    public void setTypeName(String value) {
        typeName = value;
    }

    /**
     * @see gov.nih.dgarrett.jecand.graphics.tree.WithTypeName#getTypeName()
     */
    @Override
    public String getTypeName() {
        return typeName;
    }

    /**
     * @return the indexModel
     */
    public IndexModel getIndexModel() {
        return indexModel;
    }
    
    /**
     * @see gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray#setTreeNodes(
     * gov.nih.dgarrett.jecand.graphics.tree.NamedNode[])
     */
    @Override
    public void setTreeNodes(NamedNode[] value) {
        if (null == value) {
            return;
        }

        // Stores a copy of the array, so later changes to the caller's array do not reach this
        // action. The node objects themselves are shared.
        this.treeNodes = (NamedNode[]) value.clone();
    }
    
    /**
     * @see gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray#setTreeNodes(int,
     * gov.nih.dgarrett.jecand.graphics.tree.NamedNode)
     */
    @Override
    public void setTreeNodes(int i, NamedNode value) {
        if (null == value) {
            return;
        }

        // Requires an array set beforehand and i within its bounds; a null value is ignored.
        this.treeNodes[i] = value;
    }

    /**
     * @see gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray # getTreeNodes()
     */
    @Override
    public NamedNode[] getTreeNodes() {
        // Returns the stored array itself, so callers can change its elements.
        return treeNodes;
    }
    
    /**
     * @see gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray # getTreeNodes(int)
     */
    @Override
    public NamedNode getTreeNodes(int i) {
        if (null == treeNodes) {
            return null;
        }

        // i must be within the array's bounds.
        return treeNodes[i];
    }

} // end class
