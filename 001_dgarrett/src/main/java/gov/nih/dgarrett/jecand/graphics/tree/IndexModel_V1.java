package gov.nih.dgarrett.jecand.graphics.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * <p>Title: IndexModel_V1 - A tree for describing Entities from a MasterModel by</p>
 * <p>a set of user-named references.</p>
 *
 * <p>Description: This represents a tree with the following levels:</p>
 * <ul><li>Level0 (Root)</li>
 * <li>Level1 (Entity Type, for example Studies, Experiments, or a property type)</li>
 * <li>Level2 (User-Named Reference to entity. This allows a subset of the original set
 * of nodes, similar to an index of a book where common phrases can point to
 * multiple entities in the original set of nodes)</li></ul>
 *
 * <p>The special level 1 nodes are labeled "Studies (by File)" and "Experiments".</p>
 */
public class IndexModel_V1
    extends IndexModel {

  public IndexModel_V1(NamedNode rootNode) {
    super(rootNode);
  }
  
  @Override
  public IndexModel newIndexModel(NamedNode rootNode, MasterModel masterModel) {
    IndexModel model = new IndexModel_V1(rootNode);
    if(null != masterModel) {
      model.setMasterModel(masterModel);
    }
    return model;
  }
  

  @Override
  public NamedNode getEntityTypeNode(NamedNode aNode) {
    if (null == aNode) {
      return null;
    }
    TreeNode[] nodePath = aNode.getPath();
    if (null == nodePath || nodePath.length < 2 || null == nodePath[1] ||
        !(nodePath[1] instanceof NamedNode)) {
      return null;
    }

    return (NamedNode) nodePath[1];
  }

  // RefNode is a node without children whose user object is a NamedNode
  @Override
  public boolean isRefNode(NamedNode aNode) {
    if (null == aNode) {
      return false;
    }

    Object obj = aNode.getUserObject();
    return aNode.isLeaf() && null != obj && (obj instanceof NamedNode);
  }

  @Override
  public NamedNode getRefNode(NamedNode aNode) {
    if (null == aNode) {
      return null;
    }
    if (isRefNode(aNode)) {
      return aNode;
    }

    Object obj = aNode.getChildCount() > 0 ? aNode.getChildAt(0) : null;
    if (null != obj && (obj instanceof NamedNode) && isRefNode( (NamedNode) obj)) {
      return (NamedNode) obj;
    }

    return null;
  }

  @Override
  public NamedNode getRefNode(String entityTypeName, String refNodeName) {
    if (null == entityTypeName || null == refNodeName) {
      return null;
    }
    NamedNode entityTypeNode = getRootEntityNode(entityTypeName);
    if (null == entityTypeNode) {
      return null;
    }
    return (NamedNode) entityTypeNode.getChildWithName(refNodeName);
  }

  // EntityNode is the actual node in MasterModel referenced by the refNode
  @Override
  public NamedNode getEntityNode(NamedNode aNode) {
    NamedNode refNode = getRefNode(aNode);
    if (null == refNode) {
      return null;
    }

    Object obj = refNode.getUserObject();
    if (null != obj && (obj instanceof NamedNode)) {
      return (NamedNode) obj;
    }

    return null;
  }

  @Override
  public NamedNode getFirstRefNode(NamedNode aNode) {
    if (null == aNode) {
      return null;
    }
    if (isRefNode(aNode)) {
      return aNode;
    }

    Enumeration enu = aNode.depthFirstEnumeration();
    while (enu.hasMoreElements()) {
      Object obj = enu.nextElement();
      if ( (obj instanceof NamedNode) && isRefNode( (NamedNode) obj)) {
        return (NamedNode) obj;
      }
    }

    return null;
  }

  @Override
  public boolean containsEntityType(String entityType) {
    return null != getRootEntityNode(entityType);
  }

  protected String getStudyType(NamedNode aNode) {
    NamedNode studyNode = (NamedNode) aNode.getUserObject();
    NamedNode fileNode = masterModel.getFileNode(studyNode);
    if (null == fileNode) {
      return null;
    }
    String type = null;
    NamedNode groupNode = masterModel.getFirstGroupNode(fileNode);
    if (null != groupNode) {
      type = (String) groupNode.getMetaData("type");
    }
    if (null == type) {
      type = (String) fileNode.getMetaData("shortTemplateName");
    }
    if (null == type) {
      type = (String) fileNode.getMetaData("templateName");
    }
    return type;
  }

  protected String getStudyDescription(NamedNode aNode) {
    NamedNode studyNode = (NamedNode) aNode.getUserObject();
    NamedNode fileNode = masterModel.getFileNode(studyNode);
    if (null == fileNode) {
      return null;
    }
    String type = getStudyType(aNode);
    if (null != type) {
      NamedNode subTypeNode = masterModel.getDefaultsSubType("Studies", type);
      if (null != subTypeNode) {
        return (String) subTypeNode.getProperty("description");
      }
    }

    if (fileNode.hasMetaData("description")) {
      return (String) fileNode.getMetaData("description");
    }
    return null;
  }

  protected String getStudiesPanelClass(NamedNode aNode) {
    NamedNode studyNode = (NamedNode) aNode.getUserObject();
    NamedNode fileNode = masterModel.getFileNode(studyNode);
    if (null == fileNode) {
      return null;
    }
    String type = getStudyType(aNode);
    if (null != type) {
      NamedNode subTypeNode = masterModel.getDefaultsSubType("Studies", type);
      if (null != subTypeNode) {
        return (String) subTypeNode.getProperty("panelClassName");
      }
    }

    if (fileNode.hasMetaData("templatePanelClassName")) {
      return (String) fileNode.getMetaData("templatePanelClassName");
    }
    return null;
  }

  @Override
  public String getEntityDescription(NamedNode aNode) {
    if (null == aNode || null == masterModel) { // It might be good to test
      // whether there are any children first.
      return null;
    }
    if (!isRefNode(aNode)) {
      return null;
    }
    NamedNode entityTypeNode = getEntityTypeNode(aNode);
    if (null == entityTypeNode || aNode == entityTypeNode) {
      return null;
    }
    if (isStudiesNode(entityTypeNode)) {
      return getStudyDescription(aNode);

    }
    else if (isExperimentsNode(entityTypeNode)) {
      return "NMR Data File";
    }

    String type = null;
    NamedNode subTypeNode = null;
    NamedNode propNode = (NamedNode) aNode.getUserObject();
    if (null != propNode) {
      type = (String) propNode.getMetaData("type");
    }
    if (null != type) {
      subTypeNode = masterModel.getDefaultsSubType(entityTypeNode.getName(), type);
    }
    if (null != subTypeNode) {
      return (String) subTypeNode.getProperty("description");
    }
    return null;
  }

  @Override
  public String getPanelClassName(NamedNode aNode) {
    if (null == aNode || null == masterModel) { // It might be good to test
      // whether there are any children first.
      return null;
    }
    if (!isRefNode(aNode)) {
      return null;
    }
    NamedNode entityTypeNode = getEntityTypeNode(aNode);
    if (null == entityTypeNode || aNode == entityTypeNode) {
      return null;
    }
    if (isStudiesNode(entityTypeNode)) {
      return getStudiesPanelClass(aNode);

    }
    else if (isExperimentsNode(entityTypeNode)) {
      return "gov.nih.dgarrett.jecand.graphics.dialog.NMRExperimentPanel";
    }

    String type = null;
    NamedNode subTypeNode = null;
    NamedNode propNode = (NamedNode) aNode.getUserObject();
    if (null != propNode) {
      type = (String) propNode.getMetaData("type");
    }
    if (null != type) {
      subTypeNode = masterModel.getDefaultsSubType(entityTypeNode.getName(), type);
    }
    if (null != subTypeNode) {
      return (String) subTypeNode.getProperty("panelClassName");
    }
    return null;
  }
  
  @Override
  public NamedNode getDefaultSubType(NamedNode aNode) {
    NamedNode refNode = getRefNode(aNode);
    if (null == refNode || null == masterModel) {
      return null;
    }
    if (!isRefNode(refNode)) {
      return null;
    }
    String type = null;
    NamedNode entityTypeNode = getEntityTypeNode(aNode);
    if (null == entityTypeNode || aNode == entityTypeNode) {
      return null;
    }
    if (isStudiesNode(entityTypeNode)) {
      type = getStudyType(aNode);
      if (null != type) {
        return masterModel.getDefaultsSubType("Studies", type);
      }
      return null;
    }
    else if (isExperimentsNode(entityTypeNode)) {
      return masterModel.getDefaultsSubType("Experiments", "nmrExp");
    }

    NamedNode defaultTypeNode = null;
    NamedNode propNode = (NamedNode) refNode.getUserObject();
    if (null != propNode) {
      type = (String) propNode.getMetaData("type");
    }
    if (null != type) {
      return masterModel.getDefaultsSubType(entityTypeNode.getName(), type);
    }

    return null;  // We probably need to find a way to pass back this error
  }

  /**
   * Returns the name of the property if the given node corresponds to a
   * property type branch, otherwise returns null.
   * @param aNode NamedNode
   * @return String
   */
  @Override
  public String getPropertyName(NamedNode aNode) {
    if (null == aNode || aNode.getLevel() < 2) {
      return null;
    }
    NamedNode entityTypeNode = getEntityTypeNode(aNode);
    if (null == entityTypeNode || aNode == entityTypeNode) {
      return null;
    }
    if (!isPropertyTypeNode(entityTypeNode, null)) {
      return null;
    }
    NamedNode entityNode = getEntityNode(aNode);
    if (null != entityNode) {
      return entityNode.getName();
    }
    return null;
  }

  /**
   * Returns the name given to a refNode built from the names given, or
   * null if it is not possible based on the number of names given, and whether
   * or not they are blank strings. Two names give "first (second)", more
   * names give "first [second,third,...]".
   * @param names String[]
   * @return String
   */
  @Override
  public String getRefNodeName(String... names) {
    if (null == names || 0 == names.length ||
        (1 == names.length && 0 == names[0].length())) {
      return null;
    }
    if (1 == names.length) {
      return names[0];
    }
    if (2 == names.length) {
      if (0 == names[1].length()) {
        return names[0];
      }
      return names[0] + " (" + names[1] + ")";
    }
    StringBuilder sBuff = new StringBuilder(names[0] + " [");
    for (int i = 1; i < names.length; i++) {
      sBuff.append(names[i]);
      if (i + 1 < names.length) {
        sBuff.append(",");
      }
    }
    sBuff.append("]");
    return sBuff.toString();
  }

  /**
   * Returns all refNodes that would be affected by a change to the names properties
   * of the node given.
   * @param aNode NamedNode
   * @return List
   */
  @Override
  public List<NamedNode> getRefNodesAffected(NamedNode aNode) {
    // If the nodes are not absolutely in the level order listed in the javadocs,
    // this method will have to be changed.
    if (null == masterModel ||  null == aNode || aNode.getLevel() == 0 ||
        (aNode.getLevel() == 1 && !isStudiesNode(aNode))) {
      return new ArrayList<NamedNode> (0);
    }

    NamedNode entityTypeNode = getEntityTypeNode(aNode);
    if (null == entityTypeNode || (aNode == entityTypeNode && !isStudiesNode(aNode))) {
      return new ArrayList<NamedNode> (0);
    }

    ArrayList<NamedNode> list = new ArrayList<NamedNode> (6);
    if (isRefNode(aNode)) {
      list.add(aNode);
    }
    else {
      Enumeration enu = aNode.children();
      while (enu.hasMoreElements()) {
        TreeNode node = (TreeNode) enu.nextElement();
        if (null != node && node instanceof NamedNode &&
            isRefNode((NamedNode) node)) {
          list.add((NamedNode) node);
        }
      }
    }
    return list;
  }

  /**
   * Returns true if the node given is at level 1 of this tree.
   * @param aNode NamedNode
   * @return boolean
   */
  @Override
  public boolean isEntityNode(NamedNode aNode) {
    return null != aNode && aNode.getLevel() == 1;
  }

  @Override
  public boolean isStudiesNode(NamedNode aNode) {
    return null != aNode && aNode.getLevel() == 1 &&
        MasterModel.STUDIESBYFILE.equals(aNode.getName());
  }

  /**
   * Returns the child of the root node named after the given entity type.
   * @param entityType String
   * @return NamedNode
   */
  @Override
  public NamedNode getRootEntityNode(String entityType) {
    NamedNode rootNode = getRootNode();
    return (NamedNode) rootNode.getChildWithName(entityType);
  }

  /**
   * Adds all the experiments given
   *
   * @param studyNode
   *            MetaboShougeki Study node
   * @param expNodes
   *            List of Experiment nodes to be added
   */
  @Override
  public void addExperiments(List<NamedNode> expNodes, NamedNode studyNode) {
    if (null == studyNode || null == masterModel || null == expNodes || 0 == expNodes.size()) {
      return;
    }
    NamedNode fileNode = masterModel.getFileNode(studyNode);
    if (null == studyNode || null == fileNode || null == expNodes || 0 == expNodes.size()) {
      return;
    }

    NamedNode rootNode = getRootNode();
    NamedNode indexGroupNode = (NamedNode) rootNode.getChildWithName("Experiments");
    if (null == indexGroupNode) {
      indexGroupNode = (NamedNode) rootNode.createNamedNode(this, "Experiments", studyNode
          .getParentNodeClass(), false);
    }

    String fileNodeName = fileNode.getName();
    for (NamedNode aNode : expNodes) {
      if (!masterModel.isValidExperimentNode(aNode)) {
        continue;
      }
      String nodeName = getRefNodeName(aNode.getName(), fileNodeName);
      NamedNode indexNode = (NamedNode) indexGroupNode.createNamedNode(this, nodeName, studyNode
          .getParentNodeClass(), true);
      indexNode.setUserObject(aNode);
    }
  }

  /**
   * Adds a reference node for each property node given under the level 1
   * node named after the property type.
   *
   * @param propNodes
   *            List of property nodes to be added
   * @param propertyType
   *            name of the level 1 node
   * @param studyNode
   *            MetaboShougeki Study node
   */
  @Override
  public void addProperties(List<NamedNode> propNodes, String propertyType, NamedNode studyNode) {
    if (null == studyNode || null == masterModel || null == propNodes || 0 == propNodes.size()) {
      return;
    }
    NamedNode fileNode = masterModel.getFileNode(studyNode);

    if (null == fileNode || null == propertyType) {
      return;
    }

    NamedNode rootNode = getRootNode();
    NamedNode indexGroupNode = (NamedNode) rootNode.getChildWithName(propertyType);
    if (null == indexGroupNode) {
      indexGroupNode = (NamedNode) rootNode.createNamedNode(this, propertyType, studyNode
          .getParentNodeClass(), false);
    }

    String fileNodeName = fileNode.getName();
    for (NamedNode aNode : propNodes) {
      String nodeName = getRefNodeName(aNode.getName(), fileNodeName);
      NamedNode indexNode = (NamedNode) indexGroupNode.createNamedNode(this, nodeName, studyNode
          .getParentNodeClass(), true);
      indexNode.setUserObject(aNode);
    }
  }

  /**
   * This creates a special node in the index tree that retains the binding to a
   * Study created by the user but which references a MetaboShougeki file node.
   *
   * @param rootStudies
   *            List of MetaboShougeki Study Nodes
   */
  @Override
  public void addStudiesByFileNode(List<NamedNode> rootStudies) {
    if (null == masterModel || null == rootStudies || 0 == rootStudies.size()) {
      return;
    }

    NamedNode rootNode = getRootNode();

    NamedNode studiesNode = (NamedNode) rootNode.getChildWithName("Studies (by File)");

    /****************************************************************************
     * This creates a special 'Studies' property
     ***************************************************************************/
    if (null == studiesNode) {
      studiesNode = (NamedNode) rootNode.createNamedNode(this, "Studies (by File)", rootNode
          .getParentNodeClass(), false);
    }

    for (NamedNode aNode : rootStudies) {
      NamedNode fileNode = masterModel.getFileNode(aNode); // Might be null
      if (null == fileNode) {
        continue;
      }

      String nodeName = getRefNodeName(fileNode.getName(), aNode.getName());
      NamedNode newNode = (NamedNode) studiesNode.createNamedNode(this, nodeName, rootNode
          .getParentNodeClass(), true);
      newNode.setUserObject(aNode);
    }
  }

  @Override
  public boolean isExperimentsNode(NamedNode aNode) {
    return null != aNode && aNode.getLevel() == 1 && "Experiments".equals(aNode.getName());
  }

  /**
   * Returns true if the level 1 node given is named after the property type,
   * or, when no property type is given, if it is not one of the special
   * "Studies (by File)" and "Experiments" nodes.
   *
   * @param aNode
   *            NamedNode
   * @param propertyType String
   * @return boolean
   */
  @Override
  public boolean isPropertyTypeNode(NamedNode aNode, String propertyType) {
    if (null == aNode || 1 != aNode.getLevel()) {
      return false;
    }
    if (null == propertyType) {
      return !("Studies (by File)".equals(aNode.getName())) &&
          !("Experiments".equals(aNode.getName()));
    }

    return propertyType.equals(aNode.getName());
  }

  /**
   * Returns a list of all entity names listed for the given entity type.
   * @param entityType String
   * @return List
   */
  @Override
  public List<String> getAllEntityNames(String entityType) {
    if (null == entityType) {
      return new ArrayList<String>(0);
    }
    NamedNode rootEntityType = getRootEntityNode(entityType);
    if (null == rootEntityType) {
      return new ArrayList<String>(0);
    }
    ArrayList<String> entityNames = new ArrayList<String> (16);

    Enumeration enu = rootEntityType.children();
    while (enu.hasMoreElements()) {
      Object obj = enu.nextElement();
      NamedNode entityNode;
      if (null != obj && obj instanceof NamedNode) {
        entityNode = (NamedNode) obj;
      }
      else {
        entityNode = null;
      }
      if (null != entityNode && null != entityNode.getName()) {
        entityNames.add(entityNode.getName());
      }
    }
    return entityNames;
  }

  /**
   * Returns a list of all entity types found at level 1 in this tree.
   * @return List
   */
  @Override
  public List<String> getAllEntityTypes() {
    NamedNode rootNode = getRootNode();
    Enumeration enu = rootNode.children();
    ArrayList<String> nameList = new ArrayList<String> (16);
    while (enu.hasMoreElements()) {
      TreeNode node = (TreeNode) enu.nextElement();
      if (null != node && node instanceof NamedNode) {
        nameList.add(((NamedNode) node).getName());
      }
    }
    return nameList;
  }

  /**
   * Returns a list of all property type nodes found at level 1 in this tree.
   * Excludes special nodes like "Studies (by File)" and "Experiments."
   * @return List
   */
  @Override
  public List<NamedNode> getAllPropertyTypeNodes() {
    NamedNode rootNode = getRootNode();
    Enumeration enu = rootNode.children();
    ArrayList<NamedNode> nodeList = new ArrayList<NamedNode> (64);
    while (enu.hasMoreElements()) {
      TreeNode node = (TreeNode) enu.nextElement();
      if (null != node && node instanceof NamedNode) {
        NamedNode aNode = (NamedNode) node;
        if (!isStudiesNode(aNode) && !isExperimentsNode(aNode)) {
          nodeList.add(aNode);
        }
      }
    }
    return nodeList;
  }
}
