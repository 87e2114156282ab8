/*
 * Builds and queries a two-level index tree: level-1 group nodes are named "Studies (by File)",
 * "Experiments" or a property type, and their leaf reference nodes carry the indexed NamedNode as
 * user object. The add methods reuse or create a group by name under the root and append one
 * labelled leaf per input node, with labels built by getRefNodeName. Lookups work from tree levels
 * and node paths to find a node's group and referenced entity. Description, panel class and
 * defaults lookups branch on the group kind and ask the master model, so the public ones return
 * null while no master model is set.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Index tree: the children of the root are entity type nodes; their leaf children are
 * reference nodes whose user object is the referenced NamedNode.
 */
public class IndexModel_V1 extends IndexModel {
    public IndexModel_V1(NamedNode rootNode) {
        super(rootNode);
    }

    @Override
    public IndexModel newIndexModel(NamedNode rootNode, MasterModel masterModel) {
        // The master model and cell renderer are copied only when non-null, so a null leaves the
        // new model's own setting in place.
        IndexModel model = new IndexModel_V1(rootNode);
        if (null != masterModel) model.setMasterModel(masterModel);
        if (null != treeCellRenderer) model.setTreeCellRenderer(treeCellRenderer);
        return model;
    }

    @Override
    public NamedNode getEntityTypeNode(NamedNode aNode) {
        if (null == aNode) return null;
        // Element 0 of the path is the root and element 1 the level-1 group, so a group node maps
        // to itself and the root, with a one-element path, maps to null; e.g. [root, Experiments,
        // "fid (file)"] gives Experiments.
        TreeNode[] nodePath = aNode.getPath();
        if (null != nodePath && nodePath.length >= 2 && null != nodePath[1] && nodePath[1] instanceof NamedNode) {
            return (NamedNode) nodePath[1];
        }
        return null;
    }

    @Override
    public boolean isRefNode(NamedNode aNode) {
        if (null == aNode) return false;
        // A reference node is recognized only by being a leaf whose user object is a NamedNode;
        // its level or parent is not checked here.
        Object obj = aNode.getUserObject();
        return (aNode.isLeaf() && (null != obj) && (obj instanceof NamedNode));
    }

    @Override
    public NamedNode getRefNode(NamedNode aNode) {
        if (null == aNode) return null;
        // Unlike getFirstRefNode, only the node itself and its first child are tried; deeper
        // descendants are never searched.
        if (isRefNode(aNode)) return aNode;
        TreeNode objNode = null;
        if (aNode.getChildCount() > 0) {
            objNode = aNode.getChildAt(0);
        }
        if (null != objNode && objNode instanceof NamedNode && isRefNode((NamedNode) objNode)) {
            return (NamedNode) objNode;
        }
        return null;
    }

    @Override
    public NamedNode getRefNode(String entityTypeName, String refNodeName) {
        if (null == entityTypeName || null == refNodeName) return null;
        NamedNode entityTypeNode = getRootEntityNode(entityTypeName);
        if (null == entityTypeNode) return null;
        // The name must match the label the add methods built, e.g. "width (file)" from
        // getRefNodeName, not the bare entity name.
        return entityTypeNode.getChildWithName(refNodeName);
    }

    @Override
    public NamedNode getEntityNode(NamedNode aNode) {
        // Any node getRefNode accepts works here, so a parent whose first child is a reference
        // resolves to that child's entity.
        NamedNode refNode = getRefNode(aNode);
        if (null == refNode) return null;
        Object obj = refNode.getUserObject();
        if (null != obj && obj instanceof NamedNode) {
            return (NamedNode) obj;
        }
        return null;
    }

    @Override
    public NamedNode getFirstRefNode(NamedNode aNode) {
        if (null == aNode) return null;
        if (isRefNode(aNode)) return aNode;
        Object obj;
        // Returns the first match in the order the node's depthFirstEnumeration yields, not
        // necessarily its first child.
        for (Enumeration enu = aNode.depthFirstEnumeration(); enu.hasMoreElements();) {
            obj = enu.nextElement();
            if (obj instanceof NamedNode && isRefNode((NamedNode) obj)) {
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
        // Expects aNode's user object to be a NamedNode and masterModel to be set, which the
        // public callers check first. The type is taken from the first group's "type" metadata,
        // then the file's "shortTemplateName", then "templateName".
        NamedNode studyNode = (NamedNode) aNode.getUserObject();
        NamedNode fileNode = masterModel.getFileNode(studyNode);
        if (null == fileNode) return null;
        String type = null;
        NamedNode groupNode = masterModel.getFirstGroupNode(fileNode);
        if (null != groupNode) type = (String) groupNode.getMetaData("type");
        if (null == type) type = (String) fileNode.getMetaData("shortTemplateName");
        if (null == type) type = (String) fileNode.getMetaData("templateName");
        return type;
    }

    protected String getStudyDescription(NamedNode aNode) {
        NamedNode studyNode = (NamedNode) aNode.getUserObject();
        NamedNode fileNode = masterModel.getFileNode(studyNode);
        if (null == fileNode) return null;
        String type = getStudyType(aNode);
        if (null != type) {
            NamedNode subTypeNode = masterModel.getDefaultsSubType("Studies", type);
            // Once a Studies sub-type exists for the type, its description is returned even if
            // null; the file's own "description" metadata is used only when no type or no sub-type
            // is found.
            if (null != subTypeNode) return (String) subTypeNode.getProperty("description");
        }
        if (fileNode.hasMetaData("description")) return (String) fileNode.getMetaData("description");
        return null;
    }

    protected String getStudiesPanelClass(NamedNode aNode) {
        NamedNode studyNode = (NamedNode) aNode.getUserObject();
        NamedNode fileNode = masterModel.getFileNode(studyNode);
        if (null == fileNode) return null;
        String type = getStudyType(aNode);
        if (null != type) {
            NamedNode subTypeNode = masterModel.getDefaultsSubType("Studies", type);
            // Same fallback order as getStudyDescription, using "panelClassName" and then the
            // file's "templatePanelClassName" metadata.
            if (null != subTypeNode) return (String) subTypeNode.getProperty("panelClassName");
        }
        if (fileNode.hasMetaData("templatePanelClassName")) return (String) fileNode.getMetaData("templatePanelClassName");
        return null;
    }

    @Override
    public String getEntityDescription(NamedNode aNode) {
        if (null == aNode || null == masterModel) return null;
        if (!isRefNode(aNode)) return null;
        NamedNode entityTypeNode = getEntityTypeNode(aNode);
        // A reference leaf sitting directly at level 1 is its own group and is rejected here.
        if (null == entityTypeNode || aNode == entityTypeNode) return null;
        if (isStudiesNode(entityTypeNode)) {
            return getStudyDescription(aNode);
        }
        if (isExperimentsNode(entityTypeNode)) return "NMR Data File";
        String type = null;
        NamedNode subTypeNode = null;
        // For property groups the defaults sub-type is keyed by the group name and the referenced
        // node's "type" metadata, e.g. group "Colors" with type "rgb" looks up sub-type ("Colors",
        // "rgb").
        NamedNode propNode = (NamedNode) aNode.getUserObject();
        if (null != propNode) type = (String) propNode.getMetaData("type");
        if (null != type) subTypeNode = masterModel.getDefaultsSubType(entityTypeNode.getName(), type);
        if (null != subTypeNode) return (String) subTypeNode.getProperty("description");
        return null;
    }

    @Override
    public String getPanelClassName(NamedNode aNode) {
        if (null == aNode || null == masterModel) return null;
        if (!isRefNode(aNode)) return null;
        NamedNode entityTypeNode = getEntityTypeNode(aNode);
        if (null == entityTypeNode || aNode == entityTypeNode) return null;
        if (isStudiesNode(entityTypeNode)) {
            return getStudiesPanelClass(aNode);
        }
        // Same dispatch as getEntityDescription, but each branch yields a panel class name instead
        // of a description.
        if (isExperimentsNode(entityTypeNode)) return "gov.nih.dgarrett.jecand.graphics.dialog.NMRExperimentPanel";
        String type = null;
        NamedNode subTypeNode = null;
        NamedNode propNode = (NamedNode) aNode.getUserObject();
        if (null != propNode) type = (String) propNode.getMetaData("type");
        if (null != type) subTypeNode = masterModel.getDefaultsSubType(entityTypeNode.getName(), type);
        if (null != subTypeNode) return (String) subTypeNode.getProperty("panelClassName");
        return null;
    }

    @Override
    public NamedNode getDefaultSubType(NamedNode aNode) {
        // The reference node may be aNode or its first child, so this accepts more inputs than
        // getEntityDescription or getPanelClassName.
        NamedNode refNode = getRefNode(aNode);
        if (null == refNode || null == masterModel) return null;
        if (!isRefNode(refNode)) return null;
        String type = null;
        NamedNode entityTypeNode = getEntityTypeNode(aNode);
        // The group is taken from aNode, not refNode, so passing a level-1 group returns null here
        // even when its first child is a reference.
        if (null == entityTypeNode || aNode == entityTypeNode) return null;
        if (isStudiesNode(entityTypeNode)) {
            type = getStudyType(aNode);
            if (null != type) return masterModel.getDefaultsSubType("Studies", type);
            return null;
        }
        if (isExperimentsNode(entityTypeNode)) {
            // Every experiment shares the one "nmrExp" sub-type, whatever the experiment.
            return masterModel.getDefaultsSubType("Experiments", "nmrExp");
        }
        NamedNode defaultTypeNode = null;
        NamedNode propNode = (NamedNode) refNode.getUserObject();
        if (null != propNode) type = (String) propNode.getMetaData("type");
        if (null != type) defaultTypeNode = masterModel.getDefaultsSubType(entityTypeNode.getName(), type);
        if (null != defaultTypeNode) return defaultTypeNode;
        return null;
    }

    @Override
    public String getPropertyName(NamedNode aNode) {
        // Only nodes under a property-type group count; for a leaf "width (file)" whose user
        // object is named "width" the result is "width".
        if (null == aNode || aNode.getLevel() < 2) return null;
        NamedNode entityTypeNode = getEntityTypeNode(aNode);
        if (null == entityTypeNode || aNode == entityTypeNode || !isPropertyTypeNode(entityTypeNode, null)) return null;
        NamedNode entityNode = getEntityNode(aNode);
        if (null != entityNode) return entityNode.getName();
        return null;
    }

    @Override
    public String getRefNodeName(String... names) {
        // Examples: ("a") gives "a", ("a","b") gives "a (b)", ("a","") gives "a", ("a","b","c")
        // gives "a [b,c]"; a null or empty array, or a single empty string, gives null.
        if (null == names || 0 == names.length || (1 == names.length && 0 == names[0].length())) return null;
        if (1 == names.length) return names[0];
        if (2 == names.length) {
            if (0 == names[1].length()) return names[0];
            return names[0] + " (" + names[1] + ")";
        }
        StringBuilder sBuff = new StringBuilder(names[0] + " [");
        for (int i = 1; i < names.length; i++) {
            sBuff.append(names[i]);
            if (i + 1 < names.length) sBuff.append(",");
        }
        sBuff.append("]");
        return sBuff.toString();
    }

    @Override
    public List<NamedNode> getRefNodesAffected(NamedNode aNode) {
        // The root and any level-1 group other than Studies give an empty list, so selecting the
        // Studies group yields all its study references.
        if (null == masterModel || null == aNode || 0 == aNode.getLevel() || (1 == aNode.getLevel() && !isStudiesNode(aNode)))
            return new ArrayList<NamedNode>(0);
        NamedNode entityTypeNode = getEntityTypeNode(aNode);
        if (null == entityTypeNode || (aNode == entityTypeNode && !isStudiesNode(aNode))) return new ArrayList<NamedNode>(0);
        ArrayList<NamedNode> list = new ArrayList<NamedNode>(6);
        if (isRefNode(aNode)) list.add(aNode);
        else {
            TreeNode node;
            // Only direct children are collected; reference nodes further down are not.
            for (Enumeration enu = aNode.children(); enu.hasMoreElements();) {
                node = (TreeNode) enu.nextElement();
                if (null != node && node instanceof NamedNode && isRefNode((NamedNode) node)) {
                    list.add((NamedNode) node);
                }
            }
        }
        return list;
    }

    @Override
    public boolean isEntityNode(NamedNode aNode) {
        // Decided by level alone, so every level-1 group, Studies and Experiments included, counts
        // as an entity node.
        return (null != aNode && 1 == aNode.getLevel());
    }

    @Override
    public boolean isStudiesNode(NamedNode aNode) {
        return (null != aNode && 1 == aNode.getLevel() && MasterModel.STUDIESBYFILE.equals(aNode.getName()));
    }

    @Override
    public NamedNode getRootEntityNode(String entityType) {
        NamedNode rootNode = getRootNode();
        // Assumes a non-null root; the group is matched by its exact name.
        return rootNode.getChildWithName(entityType);
    }

    @Override
    public void addExperiments(List<NamedNode> expNodes, NamedNode studyNode) {
        if (null == studyNode || null == masterModel || null == expNodes || 0 == expNodes.size()) return;
        NamedNode fileNode = masterModel.getFileNode(studyNode);
        if (null == studyNode || null == fileNode || null == expNodes || 0 == expNodes.size()) return;
        NamedNode rootNode = getRootNode();
        NamedNode indexGroupNode = rootNode.getChildWithName("Experiments");
        // The Experiments group is created on first use with the study's parent node class.
        if (null == indexGroupNode) indexGroupNode = rootNode.createNamedNode(this, "Experiments", studyNode.getParentNodeClass(), false);
        String fileNodeName = fileNode.getName();
        NamedNode indexNode;
        String nodeName;
        for (NamedNode aNode : expNodes) {
            // Nodes the master model does not accept as experiments are skipped without error.
            if (!masterModel.isValidExperimentNode(aNode)) continue;
            // Labels read "experiment (file)", the same order addProperties uses.
            nodeName = getRefNodeName(aNode.getName(), fileNodeName);
            indexNode = indexGroupNode.createNamedNode(this, nodeName, studyNode.getParentNodeClass(), true);
            // Setting the user object is what makes the new leaf pass isRefNode.
            indexNode.setUserObject(aNode);
        }
    }

    @Override
    public void addProperties(List<NamedNode> propNodes, String propertyType, NamedNode studyNode) {
        if (null == studyNode || null == masterModel || null == propNodes || 0 == propNodes.size()) return;
        NamedNode fileNode = masterModel.getFileNode(studyNode);
        if (null == fileNode || null == propertyType) return;
        NamedNode rootNode = getRootNode();
        NamedNode indexGroupNode = rootNode.getChildWithName(propertyType);
        // The group is named after propertyType, so each property type gets its own level-1 node.
        if (null == indexGroupNode) indexGroupNode = rootNode.createNamedNode(this, propertyType, studyNode.getParentNodeClass(), false);
        NamedNode indexNode;
        String fileNodeName = fileNode.getName();
        String nodeName;
        // Unlike addExperiments, no validity filter is applied to the property nodes.
        for (NamedNode aNode : propNodes) {
            nodeName = getRefNodeName(aNode.getName(), fileNodeName);
            indexNode = indexGroupNode.createNamedNode(this, nodeName, studyNode.getParentNodeClass(), true);
            indexNode.setUserObject(aNode);
        }
    }

    @Override
    public void addStudiesByFileNode(List<NamedNode> rootStudies) {
        if (null == masterModel || null == rootStudies || 0 == rootStudies.size()) return;
        NamedNode rootNode = getRootNode();
        NamedNode studiesNode = rootNode.getChildWithName("Studies (by File)");
        if (null == studiesNode) studiesNode = rootNode.createNamedNode(this, "Studies (by File)", rootNode.getParentNodeClass(), false);
        NamedNode newNode;
        NamedNode fileNode;
        String nodeName;
        for (NamedNode aNode : rootStudies) {
            fileNode = masterModel.getFileNode(aNode);
            // Studies whose file node cannot be resolved are left out of the index.
            if (null == fileNode) continue;
            // Here the order is reversed, "file (study)", so study labels sort by file name first.
            nodeName = getRefNodeName(fileNode.getName(), aNode.getName());
            newNode = studiesNode.createNamedNode(this, nodeName, rootNode.getParentNodeClass(), true);
            newNode.setUserObject(aNode);
        }
    }

    @Override
    public boolean isExperimentsNode(NamedNode aNode) {
        return null != aNode && 1 == aNode.getLevel() && "Experiments".equals(aNode.getName());
    }

    @Override
    public boolean isPropertyTypeNode(NamedNode aNode, String propertyType) {
        if (null == aNode || 1 != aNode.getLevel()) return false;
        // A null propertyType matches any level-1 group other than Studies and Experiments;
        // otherwise the group name must match exactly.
        if (null == propertyType) return !"Studies (by File)".equals(aNode.getName()) && !"Experiments".equals(aNode.getName());
        return propertyType.equals(aNode.getName());
    }

    @Override
    public List<String> getAllEntityNames(String entityType) {
        if (null == entityType) return new ArrayList<String>(0);
        NamedNode rootEntityType = getRootEntityNode(entityType);
        if (null == rootEntityType) return new ArrayList<String>(0);
        ArrayList<String> entityNames = new ArrayList<String>(16);
        Object obj;
        NamedNode entityNode;
        // Returns the children's labels, e.g. "width (file)", in child order, skipping
        // non-NamedNode children and null names.
        for (Enumeration enu = rootEntityType.children(); enu.hasMoreElements();) {
            obj = enu.nextElement();
            entityNode = (null != obj && obj instanceof NamedNode) ? (NamedNode) obj : null;
            if (null == entityNode || null == entityNode.getName()) continue;
            entityNames.add(entityNode.getName());
        }

        return entityNames;
    }

    @Override
    public List<String> getAllEntityTypes() {
        NamedNode rootNode = getRootNode();
        TreeNode node;
        ArrayList<String> nameList = new ArrayList<String>(16);
        // Includes every level-1 group, Studies and Experiments among them, in child order.
        for (Enumeration enu = rootNode.children(); enu.hasMoreElements();) {
            node = (TreeNode) enu.nextElement();
            if (null != node && node instanceof NamedNode) {
                nameList.add(((NamedNode) node).getName());
            }
        }

        return nameList;
    }

    @Override
    public List<NamedNode> getAllPropertyTypeNodes() {
        NamedNode rootNode = getRootNode();
        TreeNode node;
        NamedNode aNode;
        ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>(64);
        for (Enumeration enu = rootNode.children(); enu.hasMoreElements();) {
            node = (TreeNode) enu.nextElement();
            if (null != node && node instanceof NamedNode) {
                aNode = (NamedNode) node;
                // Same walk as getAllEntityTypes, but keeps the nodes and drops the Studies and
                // Experiments groups.
                if (!isStudiesNode(aNode) && !isExperimentsNode(aNode)) nodeList.add(aNode);
            }
        }
        return nodeList;
    }
}
