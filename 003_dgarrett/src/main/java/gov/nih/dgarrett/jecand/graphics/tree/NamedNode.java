/*
 * Defines the contract for a Swing tree node that carries a name, holds its values as child nodes
 * looked up by name, and keeps a string-keyed metadata map beside the tree structure. Edits that
 * change the tree take the DefaultTreeModel of the tree being changed, along with the node or name
 * involved. The five class getters report which concrete classes this node family uses for parent,
 * value and single, list and map property nodes. Node_V1 is one implementation; the notes below on
 * behaviour describe what it does.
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
    public TreeNode[] getPath();

    
    public TreeNode getFirstChild();


    public void removeAllChildren();


    public void setUserObject(Object object);


    public Object getUserObject();

    public int getLevel();
    
    public boolean isRoot();

    public Enumeration depthFirstEnumeration();



    /**
     * Node_V1 gives the copy its own childType and metadata maps, but the values stored in them
     * stay shared because HashMap.clone is shallow.
     */
    public Object clone();


    /**
     * In Node_V1 this and the four getters after it read static fields, so every node of that
     * class reports the same classes.
     */
    public Class getParentNodeClass();
    
    public Class getValueNodeClass();
    
    public Class getSinglePropertyNodeClass();
    
    public Class getListPropertyNodeClass();
    
    public Class getMapPropertyNodeClass();


    public TreePath getTreePath();


    public int getDescendantCount();

    
    public void setName(String value);
    
    public String getName();
    
    
    public NamedNode findParentWithName(String nodeName);
    
    
    public NamedNode getChildWithName(String nodeName);

    
	public List<NamedNode> getChildren();
	

	public List<NamedNode> getChildrenWithName(String nodeName);	
	
	
    public void clearProperty(DefaultTreeModel treeModel, String name);
    
	
	public void removeFromParent(DefaultTreeModel treeModel);
	
	
	public void insertNode(DefaultTreeModel treeModel, final int index, NamedNode child);
	
	
	public void appendNode(DefaultTreeModel treeModel, NamedNode child);


	public int getSortedPosition(final int start, final int end, final String newName);
	
	
	public NamedNode createNamedNode(DefaultTreeModel treeModel, final String nodeName, final Class nodeClass, final boolean allowDuplicates);
	
	
	public NamedNode createNamedNode(DefaultTreeModel treeModel, final String nodeName, final Class nodeClass);
	
	
	public void setProperty(DefaultTreeModel treeModel, final String propertyName, final Object value);
	

	public void setProperty(DefaultTreeModel treeModel, final String propertyName, final Object[] value);
	
	
	public void setProperty(DefaultTreeModel treeModel, final String propertyName, final Object[] value, final Class nodeClass);
	
	
	public void setProperty(DefaultTreeModel treeModel, final String propertyName, final NamedNode[] nodes);
	
	
	public void setProperty(DefaultTreeModel treeModel, final String propertyName, final Map<String, Object> nodes);
	
	
	public <T> void setPropertyMap(DefaultTreeModel treeModel,
			final String propertyName, final Map<String, T> map);
	
	
	public void setRGBColorProperty(DefaultTreeModel treeModel, final String propertyName, final double[] value);

	
	public double[] getRGBColorProperty(final String propertyName);
	
	
	public boolean hasProperty(final String propertyName);
	

	public Object getProperty(final String propertyName);


	public boolean getBooleanProperty(final String propertyName, final boolean defaultValue);

	
	public Object[] getProperties(final String propertyName);


	public NamedNode[] getPropertiesAsNodes(final String propertyName);
	

	public <T> HashMap<String, T> getPropertyMap(final String propertyName);
	
	
	public Object[] getProperties();


	public HashMap<String, Object> getPropertyMap();


	/**
	 * Node_V1 silently drops the call when the key or the value is null, so a stored value is
	 * never null.
	 */
	public void putMetaData(String key, Object dataValue);


	public boolean hasMetaData(String key);


	/**
	 * Node_V1 returns a shallow copy, so putting into the returned map does not change the node.
	 */
	public Map getMetaData();


	/**
	 * In Node_V1 a missing key yields false, and a value that is not a Boolean is parsed from its
	 * toString text.
	 */
	public boolean getBooleanMetaData(String key);


	public boolean getBooleanMetaData(String key, boolean defaultValue);


	public Object getMetaData(String key);


	/**
	 * Node_V1 prints to standard output and recurses into non-property children; a negative
	 * maxDepth removes the depth limit.
	 */
	public void outNodeTree(final int depth, final int maxDepth);


	public Enumeration<NamedNode> metaChildren(String key, Object value);


	public Enumeration metaEnumeration(String key, Object value);
}
