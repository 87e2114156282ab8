/*
 * Base named node holding a dialog name, a map of child type class names and a map of meta data
 * beside the tree children inherited from AbstractNode. The five node class fields are static, so
 * they are shared by every Node_V1 and subclass instance, and their setters change them for all
 * nodes at once. clone gives the copy its own childType and metaData maps. outNodeTree prints the
 * node, its meta data, its property children grouped by shape, and then recurses into ordinary
 * children down to a depth limit.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

import gov.nih.dgarrett.jecand.script.AbstractScriptWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A named tree node that allows named properties, child types, meta data and a dialog name.
 *
 * Properties are held as child property nodes.
 *
 */
public class Node_V1
		extends AbstractNode
		implements Cloneable, NamedNode, WithDialogName, WithChildType
{
	/**
	 * Static and shared: a call to any setter below changes the class that
	 * ParentNode_V1.XMLConverter builds for every node read afterwards.
	 */
	protected static Class PARENT_NODE_CLASS = ParentNode_V1.class;
	protected static Class VALUE_NODE_CLASS = ValueNode_V1.class;
	protected static Class SINGLE_PROPERTY_NODE_CLASS = SinglePropertyNode_V1.class;
	protected static Class LIST_PROPERTY_NODE_CLASS = ListPropertyNode_V1.class;
	protected static Class MAP_PROPERTY_NODE_CLASS = MapPropertyNode_V1.class;
	
	/**
	 * Stays null until setDialogName is called; ParentNode_V1.XMLConverter writes the attribute
	 * only when it is non-null.
	 */
	protected String dialogName = null;
	
	/** key,class name values for child types of objects.  Available for sub node converters.  Primarily
	 * targeted to ListProperty and MapProperty 
	 */
	protected HashMap<String,String> childType = new HashMap<String,String>(6);

	/**
	 * putMetaData skips null keys and null values, so this map never gains a null key or null
	 * value through it.
	 */
	protected HashMap<String,Object> metaData = new HashMap<String,Object> (12);

	  
	public Class getParentNodeClass() 
	{
		return PARENT_NODE_CLASS;
	}
	
	public void setParentNodeClass (Class value)
	{
		PARENT_NODE_CLASS = value;
	}

	public Class getValueNodeClass() 
	{
		return VALUE_NODE_CLASS;
	}
	
	public void setValueNodeClass (Class value)
	{
		VALUE_NODE_CLASS = value;
	}

	public Class getSinglePropertyNodeClass() 
	{
		return SINGLE_PROPERTY_NODE_CLASS;
	}
	
	public void setSinglePropertyNodeClass (Class value)
	{
		SINGLE_PROPERTY_NODE_CLASS = value;
	}

	public Class getListPropertyNodeClass() 
	{
		return LIST_PROPERTY_NODE_CLASS;
	}
	
	public void setListPropertyNodeClass (Class value)
	{
		LIST_PROPERTY_NODE_CLASS = value;
	}

	public Class getMapPropertyNodeClass() 
	{
		return MAP_PROPERTY_NODE_CLASS;
	}
	
	public void setMapPropertyNodeClass (Class value)
	{
		MAP_PROPERTY_NODE_CLASS = value;
	}
	
	public Object clone()
	{
		// The maps are cloned again so the copy can change its childType and metaData without
		// touching this node. HashMap.clone is shallow, so both nodes still share the keys and
		// values themselves.
		Node_V1 ditto = (Node_V1) super.clone();
		ditto.childType = (HashMap) childType.clone();
		ditto.metaData = (HashMap) metaData.clone();
		return ditto;
	}
	
	// WithDialogName interface
	public void	setDialogName (String value)
	{
		dialogName = value;
	}
	public String getDialogName ()
	{
		return dialogName;
	}
	
	
	// WithChildType interface
	public void putChildType (String key, String value)
	{
		// A null key or null value is ignored rather than stored, so this method can never remove
		// or blank out an entry.
		if (null != key && null != value) childType.put(key, value);
	}
	public Map getChildType ()
	{
		// Returns a shallow copy, so edits made by the caller do not reach this node.
		return (Map) childType.clone();
	}
	public String getChildType (String key)
	{
		if (null != key && childType.containsKey(key)) return childType.get(key);
		return null;
	}
	public Set<String> getChildTypeKeys ()
	{
		// The view tracks later putChildType calls but cannot be changed through it.
		return Collections.unmodifiableSet(childType.keySet());
	}
	public int getChildTypeSize ()
	{
		return childType.size();
	}
	
	
	// META DATA
	public void putMetaData (String key, Object value)
	{
		if (null != key && null != value) metaData.put(key, value);
	}
	public boolean hasMetaData (String key)
	{
		if (null == key) return false;
		return metaData.containsKey(key);
	}
	public Map getMetaData ()
	{
		return (Map) metaData.clone();
	}
	public boolean getBooleanMetaData (String key)
	{
		return getBooleanMetaData(key, false);
	}
	public boolean getBooleanMetaData (String key, boolean defaultValue)
	{
		// The default is used only when the key is absent or null. A Boolean is returned as
		// stored, and any other value goes through Boolean.valueOf on its text. For example,
		// stored "TRUE" gives true, while stored Integer 1 becomes "1" and gives false.
		Object obj = getMetaData(key);
		if (null == obj) return defaultValue;
		if (obj instanceof Boolean) return (Boolean) obj;
		return Boolean.valueOf(obj.toString());
	}
	public Object getMetaData (String key)
	{
		if (null != key && metaData.containsKey(key)) return metaData.get(key);
		return null;
	}
	public Set<String> getMetaDataKeys ()
	{
		return Collections.unmodifiableSet(metaData.keySet());
	}
	public int getMetaDataSize ()
	{
		return metaData.size();
	}
	
	
	// DEBUG
	/**
	 * Prints this node, its meta data and properties, then its child nodes down to maxDepth
	 * (a negative maxDepth means no limit).
	 */
	public void outNodeTree (int depth, int maxDepth)
	{
		// A negative maxDepth means no limit. With maxDepth 2, nodes at depths 0 to 2 print and a
		// call at depth 3 returns at once.
		if (maxDepth >= 0 && depth > maxDepth) return;
		
		// Each level indents 3 spaces. At depth 2 that gives indent 6, labels at 8, data at 11 and
		// list items at 14.
		int indent = depth * 3;
		int labelIndent = indent + 2;
		int dataIndent = labelIndent + 3;
		int listIndent = dataIndent + 3;
		
		System.out.println(String.format("%s(%1d) %s <%s>", AbstractScriptWriter.toSpaces(indent),
				Integer.valueOf(depth), name, getClass().getName()));
		
		Object value = getUserObject();
		if (null != value)
		{
			// A user object that is itself a NamedNode is printed as its tree path rather than
			// through toString.
			if (value instanceof NamedNode)
			{
				NamedNode valueNode = (NamedNode) value;
				System.out.println(String.format("%s userObject: %s", AbstractScriptWriter.toSpaces(labelIndent),
						valueNode.getTreePath()));
			}
			else
			{
				System.out.println(String.format("%s userObject: %s", AbstractScriptWriter.toSpaces(labelIndent),
						value.toString()));
			}
		}
		
		if (null != metaData && metaData.size() > 0)
		{
			System.out.println(String.format("%s metaData (%1d)", AbstractScriptWriter.toSpaces(labelIndent),
					Integer.valueOf(metaData.size())));
			Iterator<String> iter = metaData.keySet().iterator();
			while (iter.hasNext())
			{
				String nodeName = iter.next();
				value = metaData.get(nodeName);
				System.out.println(String.format("%s %-12s %s", AbstractScriptWriter.toSpaces(dataIndent), nodeName,
						null == value ? "Null" : value.toString()));
			}
		}
		
		// split children into property nodes and ordinary child nodes
		ArrayList<NamedNode> propNodes = new ArrayList<NamedNode>(6);
		// Children that are not NamedNode instances are dropped from both lists. PropertyNode
		// children are printed here as properties, and the rest go to childNodes for recursion.
		ArrayList<NamedNode> childNodes = new ArrayList<NamedNode>(6);
		Enumeration enu = children();
		while (enu.hasMoreElements())
		{
			Object obj = enu.nextElement();
			if (null != obj && obj instanceof NamedNode)
			{
				NamedNode child = (NamedNode) obj;
				if (child instanceof PropertyNode)
				{
					propNodes.add(child);
					continue;
				}
				childNodes.add(child);
			}
		}
		
		if (propNodes.size() > 0)
		{
			System.out.println(String.format("%s properties (%1d)", AbstractScriptWriter.toSpaces(labelIndent),
					Integer.valueOf(propNodes.size())));
			for (NamedNode node : propNodes)
			{
				String nodeName = node.getName();
				// The first child sets the layout: its user object and name decide whether the
				// property prints as a single value, an array or a map.
				Object obj = node.getChildAt(0);
				NamedNode valueNode;
				if (null != obj && obj instanceof NamedNode)
				{
					valueNode = (NamedNode) obj;
					value = valueNode.getUserObject();
				}
				else
				{
					value = null;
					valueNode = null;
				}
				
				// single value
				if (1 == node.getChildCount())
				{
					System.out.println(String.format("%s %-12s %s", AbstractScriptWriter.toSpaces(dataIndent), nodeName,
							null == value ? "Null" : value.toString()));
					continue;
				}
				
				// unnamed values form an array
				if (null != valueNode && (null == valueNode.getName() || 0 == valueNode.getName().length()))
				{
					int sz = node.getChildCount();
					System.out.println(String.format("%s %-12s (Array:%1d)", AbstractScriptWriter.toSpaces(dataIndent),
							nodeName, Integer.valueOf(sz)));
					for (int i = 0; i < sz; i++)
					{
						valueNode = (NamedNode) node.getChildAt(i);
						value = valueNode.getUserObject();
						System.out.println(String.format("%s %s", AbstractScriptWriter.toSpaces(listIndent),
								null == value ? "Null" : value.toString()));
					}
					continue;
				}
				
				// named values form a map
				if (null != valueNode && null != valueNode.getName() && 0 != valueNode.getName().length())
				{
					int sz = node.getChildCount();
					System.out.println(String.format("%s %-12s (Map:%1d)", AbstractScriptWriter.toSpaces(dataIndent),
							nodeName, Integer.valueOf(sz)));
					for (int i = 0; i < sz; i++)
					{
						valueNode = (NamedNode) node.getChildAt(i);
						value = valueNode.getUserObject();
						System.out.println(String.format("%s %-12s %s", AbstractScriptWriter.toSpaces(listIndent),
								valueNode.getName(), null == value ? "Null" : value.toString()));
					}
					continue;
				}
				
				// Reached only when the first child is not a NamedNode and the child count is not
				// 1, because the two tests above cover every case where valueNode is non-null.
				int sz = node.getChildCount();
				System.out.println(String.format("%s %-12s (Unkknown:%1d)", AbstractScriptWriter.toSpaces(dataIndent),
						nodeName, Integer.valueOf(sz)));
				for (int i = 0; i < sz; i++)
				{
					valueNode = (NamedNode) node.getChildAt(i);
					if (null == valueNode)
					{
						System.out.println(String.format("%s %-12s %s", AbstractScriptWriter.toSpaces(listIndent),
								"Null", "Null"));
					}
					else
					{
						value = valueNode.getUserObject();
						nodeName = valueNode.getName();
						System.out.println(String.format("%s %-12s %s", AbstractScriptWriter.toSpaces(listIndent),
								null == nodeName ? "Null" : nodeName, null == value ? "Null" : value.toString()));
					}
				}
			}
		}
		
		if (childNodes.size() > 0)
		{
			// At the limit, children are listed only by name and labelled with depth + 1. For
			// example, with maxDepth 1, a node at depth 1 prints "(2) name" for each child and
			// does not descend further.
			if (maxDepth >= 0 && depth >= maxDepth)
			{
				// at the depth limit only the names of the children are listed
				if (depth == maxDepth)
				{
					for (NamedNode node : childNodes)
					{
						System.out.println(String.format("%s(%1d) %s", AbstractScriptWriter.toSpaces(labelIndent + 1),
								Integer.valueOf(depth + 1), node.getName()));
					}
				}
			}
			else
			{
				for (NamedNode node : childNodes)
				{
					// Each recursive call passes the same maxDepth, so the check at the top of the
					// method stops the descent.
					node.outNodeTree(depth + 1, maxDepth);
				}
			}
		}
	}
}
