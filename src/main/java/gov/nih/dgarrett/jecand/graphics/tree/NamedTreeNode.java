/*
 * Stores named properties as subtrees of a Swing tree node, and keeps a dialog name and two
 * string-keyed maps (child types and metadata) on each node. A property is a direct child named
 * after the property. Its value or values are the user objects of that child's own children: one
 * unnamed value node for a scalar, several unnamed ones for a list, or named ones for a map. Every
 * method that changes the tree takes an optional DefaultTreeModel; when it is given, inserts and
 * removals go through the model so its listeners see them, otherwise the node is changed directly.
 * Lookups match exact names on direct children only, and the first match wins.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.util.HashMap;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class NamedTreeNode extends DefaultMutableTreeNode implements NamedNode, Cloneable, MutableTreeNode {
	/**
	 * Shared empty enumeration. metaChildren returns it when there is nothing to search, and
	 * MetaEnumeration starts with it as its subtree so that the first nextElement call falls
	 * through to the children.
	 */
	public final static java.util.Enumeration<NamedNode> EMPTY_NAMED_ENUMERATION = new java.util.Enumeration<NamedNode>() {
		public boolean hasMoreElements() {
			return false;
		}
		public NamedNode nextElement() {
			throw new java.util.NoSuchElementException("No more elements");
		}
	};
	
	/**
	 * All five node-class getters return NamedTreeNode.class, so each kind of node this class
	 * reports is this same class.
	 */
	public Class getParentNodeClass() { return NamedTreeNode.class; }
	public Class getValueNodeClass() { return NamedTreeNode.class; }
	public Class getSinglePropertyNodeClass() { return NamedTreeNode.class; }
	public Class getListPropertyNodeClass() { return NamedTreeNode.class; }
	public Class getMapPropertyNodeClass() { return NamedTreeNode.class; }
	
	protected String name = null;
	protected String dialogName = null;
	/**
	 * Pairs of non-null strings, since putChildType ignores nulls; clone copies the map but shares
	 * its entries.
	 */
	protected java.util.HashMap<String,String> childType = new java.util.HashMap<String,String>(6);
	/**
	 * Per-node metadata. setProperty stores a Class here under "componentType" for list
	 * properties, and getProperties reads it back to pick the array type.
	 */
	protected java.util.HashMap<String,Object> metaData = new java.util.HashMap<String,Object>(12);
	
    @Override
    public Object clone() {
		// The copy has no children yet; the loop below adds a recursive clone of each child.
		NamedTreeNode ditto = (NamedTreeNode)super.clone();	// clones by reference, not deep copy.
		
		// The copy starts detached, so it can be inserted anywhere without touching the original's
		// parent.
		ditto.parent = null;
		
		// Copying both maps keeps later puts on either node from showing in the other; keys and
		// values are still shared objects.
		ditto.childType = (java.util.HashMap<String,String>)this.childType.clone();
		ditto.metaData = (java.util.HashMap<String,Object>)this.metaData.clone();
		
		DefaultMutableTreeNode childNode;
		// Each child's clone recurses through its own clone(), so the whole subtree is copied node
		// by node; user objects stay shared. Children that are not DefaultMutableTreeNode are
		// skipped.
		java.util.Enumeration enu = this.children();
		while (enu.hasMoreElements()) {
			Object child = enu.nextElement();
			if (child instanceof DefaultMutableTreeNode) {
				childNode = (DefaultMutableTreeNode)child;
				ditto.add((DefaultMutableTreeNode)childNode.clone());
			}
		}
		return ditto;
	}
    
	/**
	 * Null-safe; the path runs from the root down to aNode.
	 */
	public static TreePath getTreePath(NamedNode aNode) {
		if (null == aNode) return null;
		return new TreePath(aNode.getPath());
	}
	
	public TreePath getTreePath() {
		return NamedTreeNode.getTreePath(this);
	}
	
	/**
	 * The breadth-first enumeration includes this node, so the count does too: a leaf gives 1, and
	 * a node with two leaf children gives 3.
	 */
	public int getDescendantCount() {
		int sum = 0;
		java.util.Enumeration enu = this.breadthFirstEnumeration();
		TreeNode node;
		while (enu.hasMoreElements()) {
			node = (TreeNode)enu.nextElement();
			sum ++;
		}
		return sum;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setDialogName(String value) {
		this.dialogName = value;
	}
	
	public String getDialogName() {
		return this.dialogName;
	}

	/**
	 * Children that are not NamedNode are skipped. A new list is built on each call, so changing
	 * it does not change the tree.
	 */
	public List<NamedNode> getChildren() {
		int childCount = this.getChildCount();
		MutableTreeNode childNode;
		java.util.ArrayList<NamedNode> list = new java.util.ArrayList<NamedNode>(6);
		for (int id = 0; id < childCount; id++) {
			childNode = (MutableTreeNode)this.getChildAt(id);
			if ((null != childNode) && (childNode instanceof NamedNode))
				list.add((NamedNode)childNode);
		}
		return list;
	}

	/**
	 * The search starts at this node, so a node whose own name matches returns itself. Each
	 * ancestor found by getParent is cast to NamedNode.
	 */
	public NamedNode findParentWithName(String name) {
		if (null == name) return null;	// a null name can never match
		NamedNode testNode = this;
		while ((null != testNode) && (!name.equals(testNode.getName()))) {
			testNode = (NamedNode)testNode.getParent();
		}
		// The loop ends either on a match or at the top of the tree, so this test tells the two
		// apart.
		if ((null != testNode) && (name.equals(testNode.getName()))) {
			return testNode;
		}
		return null;
	}
	
	/**
	 * Siblings are found by name, not by identity. Every child sharing this node's name is left
	 * out: with parent children a, b, a, calling this on either "a" returns [b]. An unnamed or
	 * parentless node gets an empty list.
	 */
	public List<NamedNode> getSiblings() {
		NamedNode parentNode = (NamedNode)this.getParent();
		MutableTreeNode childNode;
		if ((null == parentNode) || (null == name)) return new java.util.ArrayList<NamedNode>(0);	// return a list of no elements
		int childCount = parentNode.getChildCount();
		java.util.ArrayList<NamedNode> list = new java.util.ArrayList<NamedNode>(6);
		for (int id = 0; id < childCount; id++) {
			childNode = (MutableTreeNode)parentNode.getChildAt(id);
			if ((null != childNode) && (childNode instanceof NamedNode) && (!name.equals(((NamedNode)childNode).getName())))
				list.add((NamedNode)childNode);
		}
		return list;
	}
	
	/**
	 * Child order decides which node is returned when several share the name.
	 */
	public NamedNode getChildWithName(String childName) {
		if (null == childName) return null;
		int childCount = this.getChildCount();
		MutableTreeNode childNode;
		for (int id = 0; id < childCount; id++) {
			childNode = (MutableTreeNode)this.getChildAt(id);
			if ((null != childNode) && (childNode instanceof NamedNode) && (childName.equals(((NamedNode)childNode).getName()))) 
				return (NamedNode)childNode;
		}
		return null;
	}
	
	/**
	 * Never returns null; a null name or no match gives an empty list, in child order.
	 */
	public List<NamedNode> getChildrenWithName(String childName) {
		if (null == childName) return new java.util.ArrayList<NamedNode>(0);
		int childCount = this.getChildCount();
		MutableTreeNode childNode;
		java.util.ArrayList<NamedNode> list = new java.util.ArrayList<NamedNode>(6);
		for (int id = 0; id < childCount; id++) {
			childNode = (MutableTreeNode)this.getChildAt(id);
			if ((null != childNode) && (childNode instanceof NamedNode) && (childName.equals(((NamedNode)childNode).getName())))
				list.add((NamedNode)childNode);
		}
		return list;
	}
	
	/**
	 * Only the first child with that name is removed. Without a model the removed node also loses
	 * its name; with a model its name is kept.
	 */
	public void clearProperty(DefaultTreeModel treeModel, String childName) {
		if (null == childName) return;
		NamedNode childNode = this.getChildWithName(childName);
		if (null != childNode) {
			if (null != treeModel)
				treeModel.removeNodeFromParent(childNode);
			else {
				childNode.removeFromParent();
				childNode.setName(null);
			}
		}
	}
	
	/**
	 * As in clearProperty, the name is cleared only on the path without a model.
	 */
	public void removeFromParent(DefaultTreeModel treeModel) {
		if (null != treeModel)
			treeModel.removeNodeFromParent(this);
		else {
			this.removeFromParent();
			this.setName(null);
		}
	}
	
	// Insert methods
	public void insertNode(DefaultTreeModel treeModel, int pos, NamedNode childNode) {
		// A null child is ignored.
		if (null == childNode) return;
		
		// pos is clamped to 0..count, so with 3 children pos 7 becomes 3 (append) and pos -2
		// becomes 0.
		int count = getChildCount();
		if (pos < 0) pos = 0;
		else if (pos > count) pos = count;
		
		if (null != treeModel)
			treeModel.insertNodeInto(childNode,this,pos);
		else
			insert(childNode,pos);
	}
	
	public static void insertNode(DefaultTreeModel treeModel, int pos, NamedNode parentNode, NamedNode childNode) {
		// Static form for a parent that may be null; a null parent does nothing.
		if (null == parentNode) return;
		parentNode.insertNode(treeModel, pos, childNode);
	}
	
	// Append methods
	public void appendNode(DefaultTreeModel treeModel, NamedNode childNode) {
		// Inserting at index count puts the child after all existing children.
		if (null == childNode) return;
		
		int count = getChildCount();
		
		if (null != treeModel)
			treeModel.insertNodeInto(childNode,this,count);
		else
			insert(childNode,count);
	}
	
	public static void appendNode(DefaultTreeModel treeModel, NamedNode parentNode, NamedNode childNode) {
		// Static form; a null parent does nothing.
		if (null == parentNode) return;
		parentNode.appendNode(treeModel, childNode);
	}

	/**
	 * Binary search over children assumed sorted by name, ignoring case. It returns the index of
	 * the first child whose name is not below childName, or one past the last child. childName
	 * must not be null. Trace with apple, kiwi, pear and "melon" from (0,3): mid 1, melon>kiwi
	 * gives (1,3); mid 2, melon<pear gives (1,2); the two-slot check fails on kiwi and succeeds on
	 * pear, so the result is 2.
	 */
	public int getSortedPosition(int startPos, int endPos, String childName) {
		NamedNode namedNode = null;
		int sz = this.getChildCount();
		// Check for direct match
		if (endPos-startPos <= 1) {
			namedNode = null;
			if ((startPos >= 0) && (startPos < sz))
				namedNode = (NamedNode)this.getChildAt(startPos);
			if ((null != namedNode) && (childName.compareToIgnoreCase(namedNode.getName()) <= 0))
				return startPos;

			namedNode = null;
			// The first call passes endPos = child count, which is one past the last index, so it
			// is clamped here. With no children endPos becomes -1 and the result is 0; "zebra"
			// after pear ends at index 3, an append.
			if (endPos >= sz) endPos = sz - 1;
			if ((endPos >= 0) && (endPos < sz))
				namedNode = (NamedNode)this.getChildAt(endPos);
			if ((null != namedNode) && (childName.compareToIgnoreCase(namedNode.getName()) <= 0))
				return endPos;
			
			return endPos + 1;
		}

		int mid = (endPos+startPos)/2;
		NamedNode midNode = (NamedNode)this.getChildAt(mid);
		if (null == midNode) return this.getChildCount();
		int compVal = childName.compareToIgnoreCase(midNode.getName());
		// Equal names go left, so a new name is placed before an existing child with the same name
		// in another case.
		if (compVal <= 0)
			return this.getSortedPosition(startPos,mid,childName);
		return this.getSortedPosition(mid,endPos, childName);
	}
	
	/**
	 * Always appends; use the four-argument form for sorted insertion.
	 */
	public NamedNode createNamedNode(DefaultTreeModel treeModel, String childName, Class nodeClass) {
		return this.createNamedNode(treeModel,childName,nodeClass,false);
	}
	
	/**
	 * nodeClass must implement NamedNode or a ClassCastException is thrown; a null class returns
	 * null. A named child replaces the first existing child with that name. The replacement is not
	 * kept at the old index: it goes at the end or at its sorted position.
	 */
	public NamedNode createNamedNode(DefaultTreeModel treeModel, String childName, Class nodeClass, boolean doSort) {
		NamedNode childNode;
		if (null == nodeClass) return null;
		if (!NamedNode.class.isAssignableFrom(nodeClass)) throw new ClassCastException("nodeClass: "+nodeClass.getName()+" Must be an instance of "+NamedNode.class.getName());
		childNode = (NamedNode)ObjectFactory.newInstance(nodeClass);
		if (null != childName) {
			clearProperty(treeModel,childName);
			childNode.setName(childName);
		}
		// The count is read after clearProperty, so it already reflects the removal of any old
		// same-named child.
		int position = getChildCount();
		if (doSort && (null != childName)) // determine sorted position.
			position = this.getSortedPosition(0,position,childName);
		if (null != treeModel)
			treeModel.insertNodeInto(childNode,this,position);
		else
			insert(childNode,position);
		return childNode;
	}
	
	public NamedNode createPropertyNode(DefaultTreeModel treeModel, String childName, boolean doSort) {
		// A null name returns null instead of creating an unnamed node.
		if (null == childName) return null;
		NamedNode childNode = this.createNamedNode(treeModel,childName,NamedTreeNode.class, doSort);
		return childNode;
	}
	
	public NamedNode createPropertyNode(DefaultTreeModel treeModel, String childName) {
		return this.createPropertyNode(treeModel, childName, false);
	}
	
	/** Sets a single value property, reusing the existing property node and value node if present.
		A Map value is stored as a property map.
	*/
	public void setProperty(DefaultTreeModel treeModel, String childName, Object value) {
		if (null == childName) return;
		if (value instanceof java.util.Map) {
			this.setPropertyMap(treeModel, childName, (java.util.Map)value);
			return;
		}

		// Reuses the first property node with that name and the first value node under it. Other
		// value nodes are left as they are, so on an earlier list only element 0 is replaced.
		NamedNode childNode = this.getChildWithName(childName);
		if (null == childNode) {
			childNode = new NamedTreeNode();
			childNode.setName(childName);
			int count = getChildCount();
			if (null != treeModel) {
				treeModel.insertNodeInto(childNode,this,count);
			} else {
				insert(childNode,count);
			}
		}
		NamedNode valueNode  = null;
		// getChildAt(0) throws on a node with no children, so the count is checked before reading
		// it.
		if (childNode.getChildCount() > 0 ) {
			valueNode = (NamedNode)childNode.getChildAt(0);
		}
		if (null == valueNode) {
			valueNode = new NamedTreeNode();
			if (null != treeModel) {
				treeModel.insertNodeInto(valueNode,childNode,0);
			} else {
				childNode.insert(valueNode, 0);
			}
		}
		// Both a reused and a new value node end up holding the new value as their user object.
		valueNode.setUserObject(value);
	}
	
	/** Sets a list property, clearing existing value(s).
	 *  The component type is taken from values[0] when it is not null.
	 */
	public void setProperty(DefaultTreeModel treeModel, String childName, Object[] values) {
		this.setProperty(treeModel,childName,values,(Class)null);
	}
	
	/** Sets a list property, clearing existing value(s).
	 *  If componentType is null it is taken from values[0] when that is not null.
	 *  If values is null, an empty property node is created.
	*/
	public void setProperty(DefaultTreeModel treeModel, String childName, Object[] values, Class componentType) {
		if (null == childName) return;
		// The old property node is removed and a new one is appended at the end, so the property
		// moves to the last child position.
		this.clearProperty(treeModel, childName);
		NamedNode childNode = this.createPropertyNode(treeModel, childName);
		if (null != values) {
			// Determine COMPONENT TYPE!!
			if ((null == componentType) && (values.length > 0) && (null != values[0]))
				componentType = values[0].getClass();
			if (null != componentType)
				childNode.putMetaData("componentType",componentType);
			
			// Load the list
			NamedNode valueNode = null;
			// One unnamed value node per element, kept in array order; null elements become value
			// nodes with no user object.
			for (int i=0; i < values.length; i++) {
				valueNode = new NamedTreeNode();
				valueNode.setUserObject(values[i]);
				if (null != treeModel) {
					treeModel.insertNodeInto(valueNode,childNode,i);
				} else {
					childNode.insert(valueNode,i);
				}
			}
		}
	}
	
	/** Sets a list property whose values are the given nodes, clearing existing value(s).
	 *
	 *  If values is null, an empty property node is created.
	*/
	public void setProperty(DefaultTreeModel treeModel, String childName, NamedNode[] values) {
		if (null == childName) return;
		this.clearProperty(treeModel, childName);
		NamedNode childNode = this.createPropertyNode(treeModel, childName);
		if (null != values) {
			// Object.class makes getProperties return an Object[] of the given nodes' user
			// objects.
			childNode.putMetaData("componentType",Object.class);
			for (int i=0; i < values.length; i++) {
				if (null != treeModel) {
					// The given nodes themselves become the value nodes, not copies. Inserting a
					// node that already has a parent first takes it out of that parent, as
					// DefaultMutableTreeNode.insert does.
					treeModel.insertNodeInto(values[i],childNode,i);
				} else {
					childNode.insert(values[i],i);
				}
			}
		}
	}
	
	/** Sets a map property, clearing existing value(s). */
	public void setProperty(DefaultTreeModel treeModel, String childName, java.util.Map<String,Object> values) {
		this.setPropertyMap(treeModel, childName, values);
	}
	
	/** Sets a map property, clearing existing value(s).
	    If values is null, an empty property node is created. */
	public <T> void setPropertyMap(DefaultTreeModel treeModel, String childName, java.util.Map<String,T> values) {
		if (null == childName) return;
		this.clearProperty(treeModel, childName);
		// No componentType is recorded, so getProperties on a map property returns an Object[].
		NamedNode childNode = this.createPropertyNode(treeModel, childName);
		if (null != values) {
			String valueName = null;
			java.util.Iterator<String> iter = values.keySet().iterator();
			NamedNode valueNode = null;
			// Each entry becomes a value node named by its key, in the map's own iteration order;
			// i tracks the insert index.
			for (int i=0;iter.hasNext();i++) {
				valueName = iter.next();
				valueNode = new NamedTreeNode();
				valueNode.setName(valueName);
				valueNode.setUserObject(values.get(valueName));
				if (null != treeModel) {
					treeModel.insertNodeInto(valueNode,childNode,i);
				} else {
					childNode.insert(valueNode,i);
				}
			} // end for iter 
		} // end if values exist
	}
	
	/** result is set only red, green, and blue colors **/
	public void setRGBColorProperty(DefaultTreeModel treeModel, String childName, double[] values) {
		// Builds a property node holding three scalar sub-properties. values must hold at least
		// three numbers. For {0.2, 0.4, 1.0} the node gets children red=0.2, green=0.4 and
		// blue=1.0, each boxed as a Double.
		NamedNode childNode = this.createPropertyNode(treeModel, childName);
		childNode.setProperty(treeModel,"red", Double.valueOf(values[0]));
		childNode.setProperty(treeModel,"green", Double.valueOf(values[1]));
		childNode.setProperty(treeModel,"blue", Double.valueOf(values[2]));
	}
	
	/** result is set only red, green, and blue colors **/
	public double[] getRGBColorProperty(String childName) {
		// hasProperty is true only when the named child exists, so the null check below is not
		// reached after it.
		if (!this.hasProperty(childName)) return null;
		Object obj;
		NamedNode childNode = getChildWithName(childName);
		if (null == childNode) {
			throw new NullPointerException("Missing RGB Color Property "+childName + ": " + this.getTreePath());
		}
		double[] rgbColor = new double[3];
		// Any Number is accepted and widened to double, so an Integer 1 gives 1.0. A missing or
		// non-numeric component throws NullPointerException with the node's path.
		obj = childNode.getProperty("red");
                if ((null != obj) && (obj instanceof Number)) 
			rgbColor[0] = ((Number)obj).doubleValue();
		else throw new NullPointerException("Missing red Color at node: " + childNode.getTreePath());
		obj = childNode.getProperty("green");
		if ((null != obj) && (obj instanceof Number))
			rgbColor[1] = ((Number)obj).doubleValue();
		else throw new NullPointerException("Missing green Color at node: " + childNode.getTreePath());
		obj = childNode.getProperty("blue");
		if ((null != obj) && (obj instanceof Number))
			rgbColor[2] = ((Number)obj).doubleValue();
		else throw new NullPointerException("Missing blue Color at node: " + childNode.getTreePath());
		return rgbColor;
	}
	
	/**
	 * Tells property nodes from structural nodes: true when the first child is a NamedNode holding
	 * a non-null user object. outNodeTree uses it to group children, so a property whose first
	 * value is null is treated as structural.
	 */
	public boolean definesProperty() {
		if (0 == getChildCount()) return false;
		NamedNode valueNode;
		Object obj = this.getChildAt(0);
		if ((null == obj) || (!(obj instanceof NamedNode))) // check for properties
			return false;
		valueNode = (NamedNode)obj;
		return (null != valueNode.getUserObject());
	}
	
	/**
	 * Checks only that the named child has at least one child, whatever the value. A list set from
	 * a null or empty array therefore reads as absent.
	 */
	public boolean hasProperty(String childName) {
		if (null == childName) return false;
		NamedNode childNode = this.getChildWithName(childName);
		if (null == childNode) return false;
		if (0 == childNode.getChildCount()) return false;
		return true;
	}
	
	/**
	 * Returns the first value only: element 0 of a list property, or the value of the first entry
	 * of a map property.
	 */
	public Object getProperty(String childName) {
		if (null == childName) return null;
		NamedNode valueNode;
		NamedNode childNode = this.getChildWithName(childName);
		if ((null == childNode) || (0 == childNode.getChildCount())) return null;
		valueNode = (NamedNode)childNode.getChildAt(0);
		if (null == valueNode) return null;
		return valueNode.getUserObject();
	}
	
	/**
	 * A Boolean is returned as is, and an Integer is true unless it is 0. Any other type goes
	 * through toString, where only "true" in any case gives true, so a Long 1 gives false.
	 */
	public boolean getBooleanProperty(String childName, boolean defaultValue) {
		Object obj = this.getProperty(childName);
		if (null == obj) return defaultValue;
		if (obj instanceof Boolean) return ((Boolean)obj).booleanValue();
		if (obj instanceof Integer) return (!(((Integer)obj).equals(0)));
		return Boolean.valueOf(obj.toString()).booleanValue();
	}		
	
	/**
	 * The array's runtime type comes from the "componentType" metadata, so a list set from
	 * {"x","y"} can be cast to String[]. Without that metadata the result is an Object[].
	 */
	public Object[] getProperties(String childName) {
		if (null == childName) return null;
		NamedNode valueNode;
		NamedNode childNode = this.getChildWithName(childName);
		if ((null == childNode) || (0 == childNode.getChildCount())) return null;
		int count = childNode.getChildCount();
		if (0 == count) return null;
		Object[] properties = null;
		
		// determine storage type for an array!
		Class componentType =  (Class)childNode.getMetaData("componentType");
		if (null == componentType)
			properties = new Object[count];
		else
			properties = (Object[])java.lang.reflect.Array.newInstance(componentType, count);
		
		for (int i=0; i < count; i++) {
			valueNode = (NamedNode)childNode.getChildAt(i);
			if (null == valueNode)
				properties[i] = null;
			else {
				properties[i] = valueNode.getUserObject();
			}
		}
		return properties;
	}
	
	/**
	 * Returns the live value nodes, not copies, so changing them changes the tree. The array is a
	 * NamedTreeNode[], so each value node must be a NamedTreeNode.
	 */
	public NamedNode[] getPropertiesAsNodes(String childName) {
		if (null == childName) return null;
		NamedNode valueNode;
		NamedNode childNode = this.getChildWithName(childName);
		if ((null == childNode) || (0 == childNode.getChildCount())) return null;
		int count = childNode.getChildCount();
		if (0 == count) return null;

		NamedNode[] properties = new NamedTreeNode[count];

		for (int i=0; i < count; i++) {
			valueNode = (NamedNode)childNode.getChildAt(i);
			properties[i] = valueNode;
		}
		return properties;
	}
	
	/**
	 * Value nodes without a name are keyed by their index, so a list read this way gives {"0":
	 * first, "1": second}. Among duplicate names the later node wins. The cast to T is unchecked.
	 */
	public <T> HashMap<String,T> getPropertyMap(String childName) {
		if (null == childName) return null;
		NamedNode valueNode;
		NamedNode childNode = this.getChildWithName(childName);
		if ((null == childNode) || (0 == childNode.getChildCount())) return null;
		int count = childNode.getChildCount();
		if (0 == count) return null;
		HashMap<String,T> properties = new HashMap<String,T>(count);

		String name;
		for (int i=0; i < count; i++) {
			valueNode = (NamedNode)childNode.getChildAt(i);
			if (null != valueNode) {
				name = valueNode.getName();
				if (null == name) name = String.valueOf(i); // zero-based id
				properties.put(name, (T)valueNode.getUserObject());
			}
		}
		return properties;
	}
	
	/**
	 * One entry per direct child, each child's first value. getChildAt(0) is called on every
	 * child, so each direct child must hold at least one value node.
	 */
	public Object[] getProperties() {
		NamedNode childNode,valueNode;
		int count = this.getChildCount();
		if (0 == count) return null;
		Object[] properties = new Object[count];
		for (int i=0; i <count; i++) {
			childNode = (NamedNode)this.getChildAt(i);
			if (null == childNode)
				properties[i] = null;
			else {
				valueNode = (NamedNode)childNode.getChildAt(0);
				if (null == valueNode)
					properties[i] = null;
				else {
					properties[i] = valueNode.getUserObject();
				}
			}
		}
		return properties;
	}
	
	/**
	 * Maps each direct child's name to its first value, or to null when the child has no value
	 * node. An empty node gives an empty map rather than null. Among duplicate names the later
	 * child wins, and an unnamed child gives a null key.
	 */
	public java.util.HashMap<String,Object> getPropertyMap() {
		NamedNode childNode,valueNode;
		int count = this.getChildCount();
		if (0 == count) return new java.util.HashMap<String,Object>();
		String propertyName;
		java.util.HashMap<String,Object> properties = new java.util.HashMap<String,Object>(count);
		for (int i=0; i <count; i++) {
			childNode = (NamedNode)this.getChildAt(i);
			if (null != childNode) {
				if (childNode instanceof NamedNode)
					propertyName = childNode.getName();
				else
					propertyName = childNode.toString();
				// The count check avoids getChildAt(0) on a child with no value nodes.
				valueNode = (childNode.getChildCount() > 0) ? (NamedNode)childNode.getChildAt(0) : null;
				if (null == valueNode)
					properties.put(propertyName,null);
				else {
					properties.put(propertyName,valueNode.getUserObject());
				}
			}
		}
		return properties;
	}
	
	public void putChildType(String key, String value) {
		if ((null == key) || (null == value)) return; // ignore request
		this.childType.put(key,value);
	}
	
	/**
	 * A read-only view, not a copy, so later putChildType calls show through it.
	 */
	public java.util.Map getChildType() {
		return java.util.Collections.unmodifiableMap(childType);
	}
	
	public String getChildType(String key) {
		if ((null == key) || (!this.childType.containsKey(key))) return null;
		return childType.get(key);
	}
	
	public java.util.Set<String> getChildTypeKeys() {
		return java.util.Collections.unmodifiableSet(this.childType.keySet());
	}
	
	public int getChildTypeSize() { return this.childType.size(); }
	
	/**
	 * A null value is ignored, so an entry can never be cleared by putting null. That is why a
	 * null from getMetaData always means the key is absent.
	 */
	public void putMetaData(String key, Object value) {
		if ((null == key) || (null == value)) return; // ignore request
		this.metaData.put(key,value);
	}
	
	public boolean hasMetaData(String key) {
		if (null == key) return false;
		return this.metaData.containsKey(key);
	}
	
	/**
	 * A read-only view of the live map.
	 */
	public java.util.Map getMetaData() {
		return java.util.Collections.unmodifiableMap(metaData);
	}
	
	public boolean getBooleanMetaData(String key) { return this.getBooleanMetaData(key,false); }
	/**
	 * A Boolean is returned as is; any other value is true only when its toString is "true" in any
	 * case.
	 */
	public boolean getBooleanMetaData(String key, boolean defaultValue) {
		Object obj = this.getMetaData(key);
		if (null == obj) return defaultValue;
		if (obj instanceof Boolean) return ((Boolean)obj).booleanValue();
		return Boolean.valueOf(obj.toString()).booleanValue();
	}		

	public Object getMetaData(String key) {
		if ((null == key) || (!this.metaData.containsKey(key))) return null;
		return metaData.get(key);
	}
	
	public java.util.Set<String> getMetaDataKeys() {
		return java.util.Collections.unmodifiableSet(this.metaData.keySet());
	}
	
	public int getMetaDataSize() { return this.metaData.size(); }
	
	/**
	 * Gives the name as the label a JTree shows. Unnamed nodes fall back to the default, which is
	 * based on the user object.
	 */
	public String toString() {
		if (null != name) return name;
		return super.toString();
	}
	
	/**
	 * Prints this subtree to standard output. A negative maxDepth means no limit. Each depth
	 * indents by 3 spaces, and labels, data and list items indent further: at depth 2 the steps
	 * are 6, 8, 11 and 14. Property children are printed as data, and structural children recurse.
	 */
	public void outNodeTree(int depth, int maxDepth) {
		if ((maxDepth >= 0) && (depth > maxDepth)) return;
		int indent = 3*depth;
		int labelIndent = indent + 2;
		int dataIndent = labelIndent + 3;
		int listIndent = dataIndent + 3;
		
		System.out.println(String.format("%s(%1d) %s",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(indent),depth,this.name));
		Object value = this.getUserObject();
		// A user object that is itself a NamedNode is printed as its tree path.
		if (null != value) {
			if (value instanceof NamedNode) {
				NamedNode valueNode = (NamedNode)value;
				System.out.println(String.format("%s userObject: %s",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(labelIndent),valueNode.getTreePath()));
			} else {
				System.out.println(String.format("%s userObject: %s",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(labelIndent),value.toString()));
			}
		}

		if ((null != metaData) && (metaData.size() > 0)) {
			System.out.println(String.format("%s metaData (%1d)",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(labelIndent),this.metaData.size()));
			java.util.Iterator<String> iter = this.metaData.keySet().iterator();
			String nodeName;
			while (iter.hasNext()) {
				nodeName = iter.next();
				value = this.metaData.get(nodeName);
				System.out.println(String.format("%s %-12s %s",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(dataIndent),nodeName,(null == value ? "Null" : value.toString())));
			}
		}
		java.util.ArrayList<NamedNode> propNodes = new java.util.ArrayList<NamedNode>(6);
		java.util.ArrayList<NamedNode> childNodes = new java.util.ArrayList<NamedNode>(6);
		NamedNode child;
		java.util.Enumeration enu = this.children();
		while (enu.hasMoreElements()) {
			Object obj = enu.nextElement();
			if ((null != obj) && (obj instanceof NamedNode)) {
				child = (NamedNode)obj;
				// Children that define a property or are PropertyNode instances are printed as
				// data; all other children are treated as subtrees.
				if (((child instanceof NamedTreeNode) && (((NamedTreeNode)child).definesProperty()))
                                    || (child instanceof PropertyNode))
					propNodes.add(child);
				else
					childNodes.add(child);
			}
		}
		
		if (propNodes.size() > 0) {
			System.out.println(String.format("%s properties (%1d)",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(labelIndent),propNodes.size()));

			String nodeName;
			NamedNode valueNode;
			for (NamedNode node : propNodes) {
				nodeName = node.getName();
				Object obj = node.getChildAt(0);
				if ((null == obj) || (!(obj instanceof NamedNode))) {
					value = null;
					valueNode = null;
				} else {
					valueNode = (NamedNode)obj;
					value = valueNode.getUserObject();
				}
				// Exactly one value node prints as a scalar, even when it was set as a one-element
				// list or map.
				if (1 == node.getChildCount()) {
					System.out.println(String.format("%s %-12s %s",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(dataIndent),
						nodeName,
						(null == value ? "Null" : value.toString())));
				} else if ((null != valueNode) && ((null == valueNode.getName()) || (0 == valueNode.getName().length()))) { // ARRAY
					int sz = node.getChildCount();
					System.out.println(String.format("%s %-12s (Array:%1d)",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(dataIndent),
						nodeName,sz));

					for (int i=0; i < sz; i++) {
						valueNode = (NamedNode)node.getChildAt(i);
						value = valueNode.getUserObject();
						System.out.println(String.format("%s %s",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(listIndent),
							(null == value ? "Null" : value.toString())));
					}
				} else if ((null != valueNode) && (null != valueNode.getName()) && (0 != valueNode.getName().length())) { // MAP
					int sz = node.getChildCount();
					System.out.println(String.format("%s %-12s (Map:%1d)",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(dataIndent),
						nodeName,sz));

					for (int i=0; i < sz; i++) {
						valueNode = (NamedNode)node.getChildAt(i);
						value = valueNode.getUserObject();
						System.out.println(String.format("%s %-12s %s",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(listIndent),valueNode.getName(),
							(null == value ? "Null" : value.toString())));
					}
				} else { // ALL UNKNOWN 
					int sz = node.getChildCount();
					System.out.println(String.format("%s %-12s (Unkknown:%1d)",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(dataIndent),
						nodeName,sz));

					for (int i=0; i < sz; i++) {
						valueNode = (NamedNode)node.getChildAt(i);
						if (null == valueNode) {
							System.out.println(String.format("%s %-12s %s",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(listIndent),"Null","Null"));
						} else {
							value = valueNode.getUserObject();
							nodeName = valueNode.getName();
							System.out.println(String.format("%s %-12s %s",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(listIndent),
								(null == nodeName ? "Null" : nodeName),
								(null == value ? "Null" : value.toString())));
						}
					}
				}
			}
		}
		
		if (childNodes.size() > 0) {
			// At the depth limit, structural children are listed only by name at depth+1 and not
			// descended into.
			if ((maxDepth >= 0) && (depth >= maxDepth)) {
				if (depth == maxDepth) { // print direct children if tree is cut off
					for (NamedNode node : childNodes)
						System.out.println(String.format("%s(%1d) %s",gov.nih.dgarrett.jecand.script.AbstractScriptWriter.toSpaces(labelIndent+1),depth+1,node.getName()));
				}
			}
			else {
				for (NamedNode node : childNodes) {
					node.outNodeTree(depth + 1,maxDepth);
				}
			}
		}
	}

	
// **********************************************************************
// ****************  Equality Search Code  ******************************
	
	public java.util.Enumeration<NamedNode> metaChildren(String key, Object value) {
		// Selects direct children whose metadata for key equals value. A null value matches
		// children that lack the key. The results are copied into a new Vector, so later changes
		// to the tree do not affect the returned enumeration.
		if ((null == children) || (null == key)) return EMPTY_NAMED_ENUMERATION;
				
		java.util.Vector<NamedNode> metaKids = new java.util.Vector<NamedNode>();
		java.util.Enumeration kids = children.elements();
		
		while (kids.hasMoreElements()) {
			Object obj = kids.nextElement();
			if (obj instanceof NamedNode) {
				NamedNode aNode = (NamedNode)obj;
				Object metaObj = aNode.getMetaData(key);
				if ((null == value) && (null == metaObj) ||
						(null != metaObj) && (metaObj.equals(value))) // a null value matches missing metadata
					metaKids.addElement(aNode);
			}
		}
		return metaKids.elements();
	}
	

    /**
     * Returns a postorder enumeration of this node and of the descendants reached
     * through children whose metadata for key equals value.
     * A null value matches children without that metadata.

     * @param key the metadata key for the search
     * @param value the value tested for in the search
     * @return the enumeration of matching nodes
     */
    public java.util.Enumeration metaEnumeration(String key, Object value) {
        return new MetaEnumeration(this,key,value);
    }

	
    /**
     * Inner class that walks the tree lazily. Each level keeps its root, that root's matching
     * children, and the enumeration of the current child's subtree. The root itself is always
     * returned last, whatever its metadata. Children that do not match are skipped together with
     * all their descendants. For R with children A (match) and B (no match), where A has a
     * matching child C, the order is C, A, R.
     */
    final class MetaEnumeration implements java.util.Enumeration<NamedNode> {
        protected NamedNode root = null;
		protected String key = null;
		protected Object value = null;
        protected java.util.Enumeration<NamedNode> children = null;
        protected java.util.Enumeration<NamedNode> subtree = null;

        public MetaEnumeration(NamedNode rootNode, String key, Object value) {
            root = rootNode;
			this.key = key;
			this.value = value;
			children = root.metaChildren(key,value);
            // Starting with an empty subtree makes the first call move on to the first matching
            // child.
            subtree = EMPTY_NAMED_ENUMERATION;
        }
            
		// The root is returned last, so elements remain until it has been returned.
        public boolean hasMoreElements() {
            return (root != null);
        }

		// Returns matching subtrees first, then the root itself.
        public NamedNode nextElement() {
            NamedNode retval;
            if (subtree.hasMoreElements()) {
                retval = subtree.nextElement();
            } else if (children.hasMoreElements()) {
                // A matching child's subtree enumeration is built only when it is reached. Its
                // first element is never null, because a new enumeration still holds its root.
                subtree = new MetaEnumeration(children.nextElement(), key, value);
                retval = subtree.nextElement();
            } else {
                retval = root;
				// Clearing root ends the enumeration and stops hasMoreElements.
				root = null;            
			}
            return retval;
        }

    }
}
