/*
 * Declares the node contract the tree code is built on: a Swing MutableTreeNode with a name, a
 * user object, lookup of children by name, the node classes used for new children, and two
 * separate key/value stores, properties and metadata. Mutators take a DefaultTreeModel; the XML
 * reader passes null there when it builds nodes outside any model.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public interface NamedNode extends MutableTreeNode {

    /**
     * IndexModel_V1 relies on element 0 being the root and element 1 the level-1 ancestor.
     */
    public abstract TreeNode[] getPath();
    public abstract TreeNode getFirstChild();

    public abstract void removeAllChildren();
    @Override
    public abstract void setUserObject(Object userObject);
    public abstract Object getUserObject();
    /**
     * The root is level 0; index groups are level 1 and reference leaves level 2.
     */
    public abstract int getLevel();
    public abstract boolean isRoot();
    public abstract Enumeration depthFirstEnumeration();

    public abstract Object clone();
    /**
     * These classes are passed to createNamedNode as the type of a new child; the index uses
     * getParentNodeClass for both its groups and its leaves.
     */
    public abstract Class getParentNodeClass();
    public abstract Class getValueNodeClass();
    public abstract Class getSinglePropertyNodeClass();
    public abstract Class getListPropertyNodeClass();
    public abstract Class getMapPropertyNodeClass();
    public abstract TreePath getTreePath();
    public abstract int getDescendantCount();
    public abstract void setName(String newName);
    public abstract String getName();

    public abstract NamedNode findParentWithName(String aName);
    public abstract List<NamedNode> getSiblings();
    /**
     * Callers treat a null result as meaning no child has that exact name.
     */
    public abstract NamedNode getChildWithName(String aName);
    public abstract List<NamedNode> getChildren();
    public abstract List<NamedNode> getChildrenWithName(String aName);
    public abstract void clearProperty(DefaultTreeModel treeModel, String propertyName);
    public abstract void removeFromParent(DefaultTreeModel treeModel);
    public abstract void insertNode(DefaultTreeModel treeModel, int childIndex, NamedNode insertedChild);
    public abstract void appendNode(DefaultTreeModel treeModel, NamedNode insertedChild);
    public abstract int getSortedPosition(int firstIndex, int lastIndex, String childNameStr);
    /**
     * The new child is attached under this node: the XML reader returns only the parent after
     * creating its value child this way. allowsChildren false is used for groups and value nodes.
     */
    public abstract NamedNode createNamedNode(DefaultTreeModel treeModel, String newName, Class nodeClass, boolean allowsChildren);
    public abstract NamedNode createNamedNode(DefaultTreeModel treeModel, String newName, Class nodeClass);
    public abstract void setProperty(DefaultTreeModel treeModel, String propertyName, Object value);
    public abstract void setProperty(DefaultTreeModel treeModel, String propertyName, Object[] values);
    public abstract void setProperty(DefaultTreeModel treeModel, String propertyName, Object[] values, Class valueNodeClass);
    public abstract void setProperty(DefaultTreeModel treeModel, String propertyName, NamedNode[] values);

    public abstract void setProperty(DefaultTreeModel treeModel, String propertyName, Map<String, Object> values);
    public abstract <T> void setPropertyMap(DefaultTreeModel treeModel, String propertyName, Map<String, T> values);
    public abstract void setRGBColorProperty(DefaultTreeModel treeModel, String name, double[] rgbDblArray);
    public abstract double[] getRGBColorProperty(String name);

    public abstract boolean hasProperty(String propertyName);
    /**
     * Properties are a separate store from metadata; defaults sub-type nodes are read here for
     * "description" and "panelClassName".
     */
    public abstract Object getProperty(String propertyName);
    public abstract boolean getBooleanProperty(String propertyName, boolean defaultValue);
    public abstract Object[] getProperties(String propertyName);
    public abstract NamedNode[] getPropertiesAsNodes(String propertyName);
    public abstract <T> HashMap<String, T> getPropertyMap(String propertyName);
    public abstract Object[] getProperties();
    public abstract HashMap<String, Object> getPropertyMap();

    public abstract void putMetaData(String metaDataName, Object metaData);
    public abstract boolean hasMetaData(String metaDataName);
    public abstract Map getMetaData();
    public abstract boolean getBooleanMetaData(String metaDataName);
    public abstract boolean getBooleanMetaData(String metaDataName, boolean defaultValue);
    /**
     * Metadata holds values such as "type", "templateName" or "description" that the index reads
     * and casts to String.
     */
    public abstract Object getMetaData(String metaDataName);
    public abstract void outNodeTree(int currentLevel, int indent);
    public abstract Enumeration<NamedNode> metaChildren(String metaName, Object metaDatum);
    public abstract Enumeration metaEnumeration(String metaName, Object metaDatum);
}
