/*
 * Declares the contract for nodes of a named property tree, extending the Swing MutableTreeNode
 * contract with names, child lookup by name, typed property access, meta data and a debug dump.
 * Several methods share their signatures with javax.swing.tree.DefaultMutableTreeNode, so an
 * implementation built on that class can satisfy them directly. Mutating property methods receive
 * the DefaultTreeModel along with their other arguments. The five class getters tell code that
 * reads a saved tree which concrete classes to build for each kind of child.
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

 /**
 * Interface for nodes of Named Property Tree.
 *  
 * 
 */

public interface NamedNode extends 
			MutableTreeNode 
{
    /**
     * Same signatures as the matching methods of DefaultMutableTreeNode, up to
     * depthFirstEnumeration and clone below.
     */
    public TreeNode [] getPath();
    
    public TreeNode getFirstChild();

    public void removeAllChildren();
    
    public void setUserObject (Object object);
    public Object getUserObject();

    public int getLevel();
    
    public boolean isRoot();
    
    public Enumeration depthFirstEnumeration();
    

    public Object clone();
    /**
     * ParentNode_V1.XMLConverter calls these getters when reading a saved tree to choose the class
     * built for each child element, so the values returned here decide what unmarshalling creates.
     */
    public Class getParentNodeClass();
    public Class getValueNodeClass();
    public Class getSinglePropertyNodeClass();
    public Class getListPropertyNodeClass();
    public Class getMapPropertyNodeClass();
    
    public TreePath getTreePath();
    
    public int getDescendantCount();
    
    public void setName (String name);
    public String getName ();
    
    public NamedNode findParentWithName (String name);
    
    public NamedNode getChildWithName (String name);
    public List<NamedNode> getChildrenWithName (String name);
    
    public void clearProperty (DefaultTreeModel treeModel, String name);
    public void removeFromParent(DefaultTreeModel treeModel);
    
    public void insertNode (DefaultTreeModel model, int insertAt, NamedNode node);
    public void appendNode (DefaultTreeModel model, NamedNode node);
    /**
     * Returns an insertion index between start and end for name1.
     */
    public int getSortedPosition ( int start, int end, String name1);
    public NamedNode createNamedNode (DefaultTreeModel model, String nodeName, Class nodeClass, boolean isAllowsChildren);
    public NamedNode createNamedNode (DefaultTreeModel model, String nodeName, Class nodeClass);
    
    public void setProperty (DefaultTreeModel treeModel, String name, Object value);
    public void setProperty (DefaultTreeModel treeModel, String name, Object[] objects);
    public void setProperty (DefaultTreeModel treeModel, String name, Object[] objects, Class nodeClass);
    public void setProperty (DefaultTreeModel treeModel, String name, NamedNode[] nodes);
    public void setProperty (DefaultTreeModel treeModel, String name, HashMap<String,Object> objects);
    public <T> void setPropertyMap (DefaultTreeModel treeModel, String name, HashMap<String,T> objects);
    
    public void setRGBColorProperty (DefaultTreeModel treeModel, String name, double[] rgbs);
    public double[] getRGBColorProperty (String name);
    
    public boolean hasProperty (String name);
    public Object getProperty (String name);
    public boolean getBooleanProperty (String name, boolean defaultVal);
    public Object[] getProperties (String name);
    public NamedNode[] getPropertiesAsNodes (String name);
    public <T> HashMap<String,T> getPropertyMap (String name);
    public Object[] getProperties ();
    public HashMap<String,Object> getPropertyMap ();
    
    //  META DATA
	public void putMetaData (String key, Object value);
	/**
	 * In Node_V1, putMetaData ignores a null key or null value, hasMetaData returns false for a
	 * null key, and getMetaData() hands back a shallow copy of the map.
	 */
	public boolean hasMetaData (String key);
	public Map getMetaData ();
	/**
	 * In Node_V1 the one-argument form defaults to false, and non-Boolean values are parsed from
	 * their toString text.
	 */
	public boolean getBooleanMetaData (String key);
	public boolean getBooleanMetaData (String key, boolean defaultVal);
	public Object getMetaData (String key);
	
	 // DEBUG
    public void outNodeTree (int level, int maxLevel);
    public Enumeration<NamedNode>metaChildren (final String key, final Object value);
    
    public Enumeration metaEnumeration (final String key, final Object value);
}
