/*
 * Keeps a Swing tree index in step with a master model: one top-level node per entity type
 * (studies by file, experiments and each property type), filled from the master model's root
 * studies through abstract add methods that subclasses implement. The build methods read the
 * master model, while the event handlers clear and rebuild either one section or the whole index
 * whenever a master-model event arrives from the model this index is registered with. Before
 * rebuilding, each handler saves the tree's expanded paths and selection; afterwards it
 * re-resolves them by matching node names in the new tree, so the masterModel and indexTree fields
 * are shared by almost every method. Edit, copy, delete and lookup requests map each given node to
 * its root study and forward to the master model; setMasterModel must be called first, because
 * nearly every method returns early or returns an empty result while masterModel is null.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

import gov.nih.dgarrett.jecand.graphics.event.MasterModelEvent;
import gov.nih.dgarrett.jecand.graphics.event.MasterModelListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The IndexModel is a tree model that indexes the studies, experiments and
 * properties of a MasterModel.  These indexes are used to rapidly find desired
 * nodes in the MasterModel.
 * <p>
 * When the master model is changed, an event is sent to the IndexModel,
 * which rebuilds the affected part of itself.
 * <p>
 * After a rebuild it tries to recover the expanded and selected paths by following
 * the names of the nodes on the original paths.
 * <p>
 * Change, copy and delete requests are forwarded to the root study of each
 * of the given nodes in the MasterModel.
 *
 * <p><b>Implementing a node type.</b>
 * Inheriting from this class, you can create an entity browser model for your data and
 * show it in a tree.<br>
 * To do this, you will need to do the following:
 * <dl>
 * <br><dt> Implement newIndexModel
 * <dd>Implement this to make a new IndexModel of your type.
 * <br><dt> implement getRefNodesAffected
 * <dd> Returns a list of NamedNode objects that refer to the desired entity.
 * <br><dt> implement the remaining abstract methods
 * <dd> They describe and build the entity type nodes of the index.
 * </dl>
 */
public abstract class IndexModel extends DefaultTreeModel implements MasterModelListener  {

 	/**
 	 * Source of all index content and of the events handled below; while it is null the build,
 	 * lookup and edit methods do nothing or return false or an empty list.
 	 */
 	protected MasterModel masterModel = null;
 	/**
 	 * Tree showing this model; the event handlers use it to save and restore expansion and
 	 * selection, and skip that step when it is null.
 	 */
 	protected JTree indexTree = null;
 	/**
 	 * Renderer installed on indexTree by whichever of setIndexTree or setTreeCellRenderer runs
 	 * second, so the two setters may be called in either order.
 	 */
 	protected TreeCellRenderer treeCellRenderer = null;

    abstract public IndexModel newIndexModel(NamedNode r, MasterModel m);

    abstract public boolean isRefNode(NamedNode node);
    abstract public NamedNode getRefNode(NamedNode node);
    abstract public NamedNode getRefNode(String uri, String name);
    abstract public NamedNode getEntityNode(NamedNode node);
    abstract public NamedNode getFirstRefNode(NamedNode node);
    abstract public boolean containsEntityType(String uri);
    abstract public boolean isEntityNode(NamedNode node);
    abstract public boolean isStudiesNode(NamedNode node);
    abstract public boolean isExperimentsNode(NamedNode node);
    abstract public boolean isPropertyTypeNode(NamedNode node, String uri);
    abstract public NamedNode getEntityTypeNode(NamedNode node);
    
    abstract public String getEntityDescription(NamedNode node);
    abstract public String getPanelClassName(NamedNode node);
    abstract public NamedNode getDefaultSubType(NamedNode node);
    abstract public String getPropertyName(NamedNode node);

    abstract public String getRefNodeName(String... names);

    abstract public List<NamedNode> getRefNodesAffected(NamedNode node);

    abstract public void addStudiesByFileNode(List<NamedNode> studies);
    abstract public NamedNode getRootEntityNode(String uri);
    abstract public void addExperiments(List<NamedNode> refNodes, NamedNode entityNode);
    abstract public void addProperties(List<NamedNode> refNodes, String uri, NamedNode entityNode);
    
    abstract public List<String> getAllEntityNames(String uri);
    abstract public List<String> getAllEntityTypes();
    abstract public List<NamedNode> getAllPropertyTypeNodes();

    /**
     * Returns the last component of the current selection path only when it is a NamedNode; a null
     * tree, an empty selection or a node of another type all give null.
     */
    public static NamedNode selectedNode(JTree indexTree) {
        if (null == indexTree) return null;
        javax.swing.tree.TreePath tp = indexTree.getSelectionPath();
        if (null != tp  &&  tp.getLastPathComponent() instanceof NamedNode) {
            return (NamedNode) tp.getLastPathComponent();
        }
        else
            return null;
    }

    /**
     * Maps a path from the old tree onto this model by matching node names level by level, because
     * a rebuild replaces every node object and the old path no longer points into the tree. The
     * walk always starts at the new root, and the first name that has no matching child makes the
     * whole result null. Every element of the old path must be a NamedNode, or the casts throw
     * ClassCastException.
     */
    public static javax.swing.tree.TreePath updateTreePath (javax.swing.tree.TreePath tp, IndexModel im) {
        if (null == tp  ||  null == im)
            return null;

        Object[] path = tp.getPath();
        if (path.length == 0) return null;

        NamedNode parent = im.getRootNode();
        if (null == parent)  return null;

        int offset = 0;
        Object[] newPath = null;
        // A null name on the first element marks it as the old root: it is replaced by the new
        // root and matching starts at the second element, so the new path keeps the same length.
        // Otherwise the old path does not begin with a root, so it is made one element longer to
        // hold the prepended root. Example: old path [root(null), "Studies", "A"] gives offset 1
        // and length 3, with "Studies" looked up under the new root and "A" under that.
        if (((NamedNode) path[0]).getName() == null) {
            newPath = new Object[path.length];
            offset = 1;
        }
        else {
            newPath = new Object[path.length + 1];
            offset = 0;
        }

        newPath[0] = parent;
        for (int i = 1; i < newPath.length; i++) {
            String name = ((NamedNode) path[offset]).getName();

            // Each step searches only the children of the node matched one level up, so a name
            // that exists elsewhere in the tree does not count.
            parent = parent.getChildWithName(name);
            if (null == parent) return null;
            newPath[i] = parent;
            offset++;
        }
        javax.swing.tree.TreePath newTP = new javax.swing.tree.TreePath(newPath);
        return newTP;
    }

    /**  Selects a specified node, after updating the node in the index model **/
    public static NamedNode confirmSelected(javax.swing.tree.TreePath tp,
            JTree indexTree) {
        // Both the saved path and the tree are needed; when either is missing nothing is selected
        // and null is returned.
        if (null == tp || null == indexTree)
            return null;

        Object newLastComp = null;
        javax.swing.tree.TreePath currSelectedTP = indexTree.getSelectionPath();
        if (null != currSelectedTP)
            newLastComp = currSelectedTP.getLastPathComponent();
        Object lastComp = tp.getLastPathComponent();
        // When the tree already selects the very object the saved path ends with, no remapping is
        // needed and the selection is left untouched.
        if (null != newLastComp && newLastComp instanceof NamedNode
                && newLastComp.equals(lastComp))
            return (NamedNode) newLastComp;

        // The tree's model must be an IndexModel, or this cast throws ClassCastException.
        IndexModel im = (IndexModel) indexTree.getModel();

        javax.swing.tree.TreePath newTP = updateTreePath(tp, im);
        NamedNode newSelected = null;
        if (null != newTP && newTP.getPathCount() > 0) {

            // Selects the remapped node; if the old path could not be resolved the selection is
            // left as it is and null is returned.
            indexTree.setSelectionPath(newTP);
            newSelected = (NamedNode) newTP.getLastPathComponent();
        }

        return newSelected;
    }

    /**
     * Consumes the expanded-path enumeration that was captured before a rebuild, re-resolving each
     * path by names and expanding it; paths whose names no longer all exist in the new tree are
     * skipped silently.
     */
    public static void expandPaths(Enumeration<javax.swing.tree.TreePath> en, JTree indexTree) {
        if (null == en || null == indexTree) return;
        javax.swing.tree.TreePath lastTp = null;
        javax.swing.tree.TreePath newTP = null;
        IndexModel im = (IndexModel) indexTree.getModel();
        while (en.hasMoreElements()) {
            lastTp = en.nextElement();
            newTP = updateTreePath(lastTp, im);
            if (null != newTP)
                indexTree.expandPath(newTP);
        }
    }

    public IndexModel(NamedNode root) {
        super(root);
    }
    /**
     * Guarantees that the root is a NamedNode. A null root is replaced by an empty ParentNode_V1.
     * A root that is a plain TreeNode has its children appended in order to a new ParentNode_V1,
     * and each of those children must be a NamedNode or the cast throws. A root of any other type
     * is replaced by an empty node.
     */
    public NamedNode getRootNode() {
        Object root = getRoot();
        NamedNode rootNode = null;
        if (null == root) {
            rootNode = new ParentNode_V1();
            setRoot(rootNode);
            return rootNode;
        }
        if (root instanceof NamedNode) {
            rootNode = (NamedNode) root;
            return rootNode;
        }

        rootNode = new ParentNode_V1();
        if (root instanceof TreeNode) {
            Enumeration en = ((TreeNode) root).children();
            NamedNode aNode = null;

            while (en.hasMoreElements()) {
                aNode = (NamedNode) en.nextElement();

                rootNode.appendNode(this, aNode);
            }
        }
        setRoot(rootNode);
        return rootNode;
    }

    /**
     * The root (level 0) and any top-level node other than the studies node give an empty list.
     * Deeper nodes are passed to getRefNodesAffected, and the user object of each returned
     * reference node is collected when it is a NamedNode, i.e. the master-model entity the
     * reference stands for.
     */
    public List<NamedNode> getEntityNodesAffected(NamedNode node) {
        if (null == masterModel || null == node) return new ArrayList<NamedNode>(0);
        if (node.getLevel() == 0) return new ArrayList<NamedNode>(0);
        if (node.getLevel() == 1){
            if (!isStudiesNode(node)) return new ArrayList<NamedNode>(0);
        }

        List<NamedNode> refNodes = getRefNodesAffected(node);
        // An empty reference list is returned as it is rather than copied.
        if (0 == refNodes.size()) return refNodes;

        ArrayList<NamedNode> list = new ArrayList<NamedNode>(6);
        for (NamedNode aNode : refNodes) {
            Object obj = aNode.getUserObject();
            if (null != obj  &&  obj instanceof NamedNode) {
                list.add((NamedNode) obj);
            }
        }

        return list;
    }

    /**
     * Uses the same level filter as getEntityNodesAffected but maps each referenced entity to its
     * root study in the master model. Nothing removes duplicates, so two references into one study
     * add that study twice.
     */
    public List<NamedNode> getStudyNodesAffected(NamedNode node) {
        if (null == masterModel || null == node) return new ArrayList<NamedNode>(0);
        if (node.getLevel() == 0) return new ArrayList<NamedNode>(0);
        if (node.getLevel() == 1){
            if (!isStudiesNode(node)) return new ArrayList<NamedNode>(0);
        }

        List<NamedNode> refNodes = getRefNodesAffected(node);
        if (0 == refNodes.size()) return refNodes;

        ArrayList<NamedNode> list = new ArrayList<NamedNode>(6);
        for (NamedNode aNode : refNodes) {
            NamedNode studyNode = null;
            Object obj = aNode.getUserObject();
            if (null != obj  &&  obj instanceof NamedNode) {
                studyNode = masterModel.getRootStudyNode((NamedNode) obj);
            }
            if (null != studyNode)
                list.add(studyNode);
        }

        return list;
    }

    /**
     * Removes only the children of the entity type node; the type node itself stays, so later
     * builds can refill it. Callers below follow this with reload() so the tree view sees the
     * change.
     */
    public void clearEntityType(String uri) {
        NamedNode entityTypeNode = getRootEntityNode(uri);
        if (null != entityTypeNode)
            entityTypeNode.removeAllChildren();
    }

    public void clearAllProperties() {
        List<NamedNode> nodeList = getAllPropertyTypeNodes();

        for (NamedNode aNode : nodeList) {
            aNode.removeAllChildren();
        }
    }
    
    /**
     * Empties the studies-by-file and experiments sections and every property type section,
     * keeping all the type nodes in place.
     */
    public void clearIndex() {
        clearEntityType(MasterModel.STUDIESBYFILE);
        clearEntityType(MasterModel.EXPERIMENTS);
        clearAllProperties();
    }

    /**
     * All root studies are passed in a single call, unlike the experiments and property builders,
     * which call their add method once for each study.
     */
    public void buildStudiesByFile() {
        if (null == masterModel) return;
        List<NamedNode> rootStudies = masterModel.getRootStudyNodes();
        
        addStudiesByFileNode(rootStudies);
    }


    /**
     * Each root study's projects are added with that study as the entity node they belong under.
     */
    public void buildExperiments() {
        if (null == masterModel) return;
        List<NamedNode> rootStudies = masterModel.getRootStudyNodes();
        
        for (NamedNode studyNode : rootStudies) {
            List<NamedNode> list = masterModel.getProjectsInStudy(studyNode);
            addExperiments(list, studyNode);
        }
    }
    /**
     * Refills only the one property type named by uri, going study by study; a null uri does
     * nothing.
     */
    public void buildProperties(String uri) {
        if (null == masterModel || null == uri) return;
        List<NamedNode> rootStudies = masterModel.getRootStudyNodes();
        
        for (NamedNode studyNode : rootStudies) {
            List<NamedNode> list = masterModel.getPropertiesInStudy(uri, studyNode);
            addProperties(list, uri, studyNode);
        }

    }
    /**
     * Asks each root study for its own property types, so a type that appears in only some studies
     * is added only for those studies.
     */
    public void buildAllProperties() {
        if (null == masterModel) return;
        List<NamedNode> rootStudies = masterModel.getRootStudyNodes();


        for (NamedNode studyNode : rootStudies) {
            List<String> propTypes = masterModel.getPropertyTypes(studyNode);

            for (String propType : propTypes) {
                List<NamedNode> list = masterModel.getPropertiesInStudy(propType, studyNode);
                
                addProperties(list, propType, studyNode);
            }
        }

    }

    
    /**
     * typeIdArray must not be null. A type node is created under the root for every id before
     * anything is filled in, so each add call finds its section already present, even when there
     * are no studies at all.
     */
    public void buildIndex(String[] typeIdArray) {
        if (null == masterModel) return;
        NamedNode rootNode = (NamedNode) getRoot();
        
        // Add needed entity type nodes first
        for (String typeId : typeIdArray) {
            rootNode.createNamedNode(this, typeId, rootNode.getParentNodeClass(), false);
            
        }
        
        // Studies by file are deferred through this flag so that addStudiesByFileNode runs once
        // with the full study list after the loop. Example: ids {STUDIESBYFILE, EXPERIMENTS, X}
        // with two studies give two addExperiments calls, two addProperties calls for X and one
        // addStudiesByFileNode call; with no studies the flag stays false and none of these run.
        boolean doAddStudies = false;
        List<NamedNode> rootStudies = masterModel.getRootStudyNodes();
        
        for (NamedNode studyNode : rootStudies) {
            for (String typeId : typeIdArray) {
                if (MasterModel.STUDIESBYFILE.equals(typeId)) {
                    doAddStudies = true;
                    continue;
                }

                if (MasterModel.EXPERIMENTS.equals(typeId)) {
                    List<NamedNode> list = masterModel.getProjectsInStudy(studyNode);
                    addExperiments(list, studyNode);
                    continue;
                }
                
                // All other types are properties
                List<NamedNode> list = masterModel.getPropertiesInStudy(typeId, studyNode);
                
                addProperties(list, typeId, studyNode);

            }
            
        }
        if (doAddStudies)
            addStudiesByFileNode(rootStudies);
    }
    
    public void initIndex() {
        if (null == masterModel) return;

        // Initialising always uses this fixed list of five types, whatever sections the index held
        // before.
        String[] allTypes = { MasterModel.STUDIESBYFILE,
                MasterModel.EXPERIMENTS, MasterModel.MOLECULES, MasterModel.ASSIGNTABLES, MasterModel.STRUCTURES };

        // Clearing comes first and reload() comes last, so the view is refreshed once, from the
        // complete tree.
        clearIndex();
        buildIndex(allTypes);
        reload();
    }

    /**
     * Rebuilds only the entity types the index currently reports, in contrast to initIndex's fixed
     * list.
     */
    public void rebuildIndex() {

        if (null == masterModel) return;

        // The type list is read before clearing so that the sections being emptied can be
        // refilled.
        List<String> list = getAllEntityTypes();
        
        clearIndex();
        // reload() is issued on the emptied index, and buildIndex then fills it afterwards.
        reload();
        
        // Add back to tree
        buildIndex(list.toArray(new String[list.size()]));
        
    }

    
    // Checks whether the root study of any of the given nodes contains
    // the property in question.
    public boolean containsProperty(String name, String uri, List<NamedNode> nodes) {
        // Returns true as soon as one node's root study holds the property; uri is not checked for
        // null here and is passed on as given.
        if (null == masterModel || null == name || null == nodes  || nodes.size() == 0)
            return false;
        
        for (NamedNode aNode : nodes) {
            NamedNode studyNode = masterModel.getRootStudyNode(aNode);
            
            if (masterModel.containsProperty(name, uri, studyNode))
                return true;
        }
        return false;
    }

    /**
     * Unlike containsProperty, an empty name is rejected as well as a null one.
     */
    public boolean containsProject(String name, List<NamedNode> nodes) {
        if (null == masterModel || null == nodes  
                || nodes.size() == 0 || null == name || name.length() == 0)
            return false;
        
        for (NamedNode aNode : nodes) {
            NamedNode studyNode = masterModel.getRootStudyNode(aNode);
            
            if (masterModel.containsProject(name, studyNode))
                return true;
        }
        return false;
    }

    /**
     * True for the first node whose root study contains the path; checkAllChildren is passed on
     * unchanged.
     */
    public boolean containsPath(String path, boolean checkAllChildren, List<NamedNode> nodes) {
        if (null == masterModel || null == nodes  || nodes.size() == 0 || null == path)
            return false;
        
        for (NamedNode aNode : nodes) {
            NamedNode studyNode = masterModel.getRootStudyNode(aNode);
            
            if (masterModel.containsPath(path, checkAllChildren, studyNode))
                return true;
        }
        return false;
    }

    /**
     * Applies the rename to each node's root study in turn; nodes that share a root study make
     * repeated calls for that same study.
     */
    public void changeProperty(String nameOld, String nameNew, String uri, List<NamedNode> nodes) {
        if (null == masterModel || null == nodes  
                || nodes.size() == 0 || null == nameOld || null == nameNew)
            return;

        for (NamedNode aNode : nodes) {
            NamedNode studyNode = masterModel.getRootStudyNode(aNode);
            masterModel.changeProperty(nameOld, nameNew, uri, studyNode);
        }
        return;
    }

    /**
     * Renames the project in each node's root study; any null argument or an empty node list makes
     * the call do nothing.
     */
    public void changeProject(String nameOld, String nameNew, List<NamedNode> nodes) {
        if (null == masterModel || null == nodes  
                || nodes.size() == 0 || null == nameOld || null == nameNew)
            return;
        
        for (NamedNode aNode : nodes) {
            NamedNode studyNode = masterModel.getRootStudyNode(aNode);
            masterModel.changeProject(nameOld, nameNew, studyNode);
        }
        return;
    }

    /**
     * Renames the study through each node's root study, one master-model call per node.
     */
    public void changeStudy(String nameOld, String nameNew, List<NamedNode> nodes) {
        if (null == masterModel || null == nodes  
                || nodes.size() == 0 || null == nameOld || null == nameNew)
            return;
        
        for (NamedNode aNode: nodes) {
            NamedNode studyNode = masterModel.getRootStudyNode(aNode);
            masterModel.changeStudy(nameOld, nameNew, studyNode);
        }
        return;
    }
    /**
     * singleItem is passed on unchanged to the master model for each node's root study.
     */
    public void changePath(String nameOld, String nameNew, boolean singleItem, List<NamedNode> nodes) {
        if (null == masterModel || null == nodes  
                || nodes.size() == 0 || null == nameOld || null == nameNew)
            return;
        
        for (NamedNode aNode: nodes) {
            NamedNode studyNode = masterModel.getRootStudyNode(aNode);
            masterModel.changePath(nameOld, nameNew, singleItem, studyNode);
        }
        return;
    }
    /**
     * Collects the copies the master model reports; a study for which it returns null adds
     * nothing, so the result may be shorter than nodes.
     */
    public List<NamedNode> copyProperty(String fromName, String toName, String uri, List<NamedNode> nodes) {
        if (null == masterModel || null == nodes 
                || nodes.size() == 0 || null == uri || null == fromName || null == toName)
            return new ArrayList<NamedNode>(0);
        
        ArrayList<NamedNode> newNodes = new ArrayList<NamedNode>(7);
        for (NamedNode aNode : nodes) {
            NamedNode studyNode = masterModel.getRootStudyNode(aNode);
            NamedNode newNode = masterModel.copyProperty(fromName, toName, uri, studyNode);
            if (null != newNode)
                newNodes.add(newNode);
        }
        
        return newNodes;
    }

    /**
     * Copies the project within each node's root study and returns only the non-null new nodes.
     */
    public List<NamedNode> copyProject(String fromName, String toName, List<NamedNode> nodes) {
        if (null == masterModel || null == nodes  
                || nodes.size() == 0 || null == fromName || null == toName)
            return new ArrayList<NamedNode>(0);

        ArrayList<NamedNode> newNodes = new ArrayList<NamedNode>(7);
        for (NamedNode aNode : nodes) {
            NamedNode studyNode = masterModel.getRootStudyNode(aNode);
            NamedNode newNode = masterModel.copyProject(fromName, toName, studyNode);
            if (null != newNode)
                newNodes.add(newNode);
        }
        
        return newNodes;
    }


    /**
     * Returns the nodes the master model reports as deleted, skipping studies where it returns
     * null.
     */
    public List<NamedNode> deleteProperty(String name, String uri, List<NamedNode> nodes) {
        if (null == masterModel || null == nodes  || nodes.size() == 0 || null == uri || null == name)
            return new ArrayList<NamedNode>(0);
        
        ArrayList<NamedNode> delNodes = new ArrayList<NamedNode>(7);
        for (NamedNode aNode : nodes) {
            NamedNode studyNode = masterModel.getRootStudyNode(aNode);
            NamedNode delNode = masterModel.deleteProperty(name, uri, studyNode);
            if (null != delNode)
                delNodes.add(delNode);
        }
        return delNodes;
    }

    /**
     * Deletes the project from each node's root study and collects every non-null deleted node.
     */
    public List<NamedNode> deleteProject(String name, List<NamedNode> nodes) {
        if (null == masterModel || null == nodes  || nodes.size() == 0 || null == name)
            return new ArrayList<NamedNode>(0);
        
        ArrayList<NamedNode> delNodes = new ArrayList<NamedNode>(7);
        for (NamedNode aNode : nodes) {
            NamedNode studyNode = masterModel.getRootStudyNode(aNode);
            NamedNode delNode = masterModel.deleteProject(name, studyNode);
            if (null != delNode)
                delNodes.add(delNode);
        }
        return delNodes;
    }

    /**
     * Several nodes may belong to one study, so deleted studies are added only when not already in
     * the list (equals-based), and each study appears once in the result.
     */
    public List<NamedNode> deleteStudy(List<NamedNode> nodes) {
        if (null == masterModel || null == nodes  || nodes.size() == 0)
            return new ArrayList<NamedNode>(0);
        
        ArrayList<NamedNode> delNodes = new ArrayList<NamedNode>(7);
        
        for (NamedNode aNode : nodes) {
            NamedNode studyNode = masterModel.getRootStudyNode(aNode);
            NamedNode delNode = masterModel.deleteStudy(studyNode);
            if (null != delNode  && !delNodes.contains(delNode))
                delNodes.add(delNode);
        }
        return delNodes;
    }

    /**
     * Unregisters from the old model before registering with the new one, so this index hears
     * events from one model at a time; the handlers also drop events whose source is not the
     * current model.
     */
    public void setMasterModel(MasterModel value) {
        if (null != masterModel)
            masterModel.removeMasterModelListener(this);
        masterModel = value;
        if (null != masterModel)
            masterModel.addMasterModelListener(this);
    }
    public MasterModel getMasterModel() {
        return masterModel;
    }
    /**
     * Also installs the stored renderer on the new tree when one is already set.
     */
    public void setIndexTree(JTree value) {
        indexTree = value;
        if (null != treeCellRenderer && null != indexTree)
            indexTree.setCellRenderer(treeCellRenderer);
    }
    public JTree getIndexTree() {
        return indexTree;
    }
    /**
     * Installs the renderer at once when a tree is already attached.
     */
    public void setTreeCellRenderer(TreeCellRenderer value) {
        treeCellRenderer = value;
        if (null != treeCellRenderer && null != indexTree)
            indexTree.setCellRenderer(treeCellRenderer);
    }
    public TreeCellRenderer getTreeCellRenderer() {
        return treeCellRenderer;
    }

    // A null entity type rebuilds the whole index; otherwise only
    // the studies by file tree is rebuilt.
    @Override
    public void studiesChanged(MasterModelEvent e) {
        // Events from any source other than the current master model are ignored.
        if (null == e) return;
        Object obj = e.getSource();
        if (null == obj || obj != masterModel)
            return;

        javax.swing.tree.TreePath oldSelectedTP = null;
        NamedNode selectedNode = selectedNode(indexTree);
        if (null != indexTree && null != selectedNode) {
            // The selection is saved as a path of the old nodes before the rebuild replaces them;
            // it is later resolved by node names through confirmSelected.
            oldSelectedTP = AbstractNode.getTreePath(selectedNode);
        }
        // Prepare for changing model
        javax.swing.tree.TreePath rootPath = new javax.swing.tree.TreePath(getRoot());
        // Expanded paths are captured before the model changes, because after reload() the old
        // expansion state is gone.
        Enumeration<javax.swing.tree.TreePath> oldExpand = (null == indexTree) ? null : indexTree.getExpandedDescendants(rootPath);
        String entityType = e.getEntityType();
        
        if (null == entityType) {
            initIndex();
        }
        else {
            // Only the studies-by-file section is cleared and rebuilt; the experiments and
            // property sections keep their nodes.
            clearEntityType(MasterModel.STUDIESBYFILE);
            reload();
            buildStudiesByFile();
        }
        
        // Restoration runs after the rebuild, since updateTreePath needs the new nodes to match
        // names against.
        if (null != oldExpand) {
            expandPaths(oldExpand, indexTree);
        }
        if (null != oldSelectedTP) {
            selectedNode = confirmSelected(oldSelectedTP, indexTree);
        }
    }
    
    @Override
    public void experimentsChanged(MasterModelEvent e) {
        // Ignores null events and events from a model other than the current one.
        if (null == e) return;
        Object obj = e.getSource();
        if (null == obj || obj != masterModel)
            return;

        // Same save-and-restore sequence as studiesChanged, wrapped around a rebuild of the
        // experiments section.
        javax.swing.tree.TreePath oldSelectedTP = null;
        NamedNode selectedNode = selectedNode(indexTree);
        if (null != indexTree && null != selectedNode) {
            oldSelectedTP = AbstractNode.getTreePath(selectedNode);
        }
        // Prepare for changing model
        javax.swing.tree.TreePath rootPath = new javax.swing.tree.TreePath(getRoot());
        Enumeration<javax.swing.tree.TreePath> oldExpand = (null == indexTree) ? null : indexTree.getExpandedDescendants(rootPath);
        String entityType = e.getEntityType();

        if (null == entityType) {
            // A null entity type rebuilds every section the index currently holds, rather than the
            // fixed set that studiesChanged uses through initIndex.
            rebuildIndex();
        }
        else {
            // Otherwise only the experiments section is emptied, reloaded and refilled from each
            // root study's projects.
            clearEntityType(MasterModel.EXPERIMENTS);
            reload();
            buildExperiments();
       }
        
        if (null != oldExpand) {
            expandPaths(oldExpand, indexTree);
        }
        if (null != oldSelectedTP ) {
            selectedNode = confirmSelected(oldSelectedTP, indexTree);
        }
    }

    @Override
    public void propertiesChanged(MasterModelEvent e){
        // Ignores null events and events whose source is not the current master model.
        if (null == e) return;
        Object obj = e.getSource();
        if (null == obj || obj != masterModel)
            return;

        javax.swing.tree.TreePath oldSelectedTP = null;
        NamedNode selectedNode = selectedNode(indexTree);
        if (null != indexTree && null != selectedNode) {
            oldSelectedTP = AbstractNode.getTreePath(selectedNode);
        }
        // Prepare for changing model
        javax.swing.tree.TreePath rootPath = new javax.swing.tree.TreePath(getRoot());
        Enumeration<javax.swing.tree.TreePath> oldExpand = (null == indexTree) ? null : indexTree.getExpandedDescendants(rootPath);
        String entityType = e.getEntityType();

        // A null entity type rebuilds all current sections; otherwise the event's entity type
        // names the single property section that is cleared and refilled.
        if (null == entityType) {
            rebuildIndex();
        }
        else {
            clearEntityType(entityType);
            reload();
            buildProperties(entityType);
       }
        
        // Expansion and selection are re-resolved by node names against the rebuilt tree.
        if (null != oldExpand) {
            expandPaths(oldExpand, indexTree);
        }
        if (null != oldSelectedTP ) {
            selectedNode = confirmSelected(oldSelectedTP, indexTree);
        }

    }
}
