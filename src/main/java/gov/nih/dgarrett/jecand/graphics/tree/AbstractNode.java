/*
 * Builds a Swing tree node base that uses its named children as a property store. A property is a
 * child named after the key, holding value nodes whose user objects are the values. A single value
 * sits in the first value node. A list keeps one unnamed value node per element plus a
 * "componentType" meta entry, and a map keeps value nodes named by their keys. Methods that take a
 * DefaultTreeModel make their insertions through it when it is non-null, so its listeners are
 * notified, and act on the nodes directly when it is null. The node classes created come from the
 * subclass through the get...NodeClass methods, and meta data lookups drive metaChildren and the
 * depth-first MetaEnumeration.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

import gov.nih.dgarrett.jecand.script.AbstractScriptWriter;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class AbstractNode extends DefaultMutableTreeNode implements Cloneable, NamedNode {

	/**
	 * Shared empty enumeration: hasMoreElements is always false and nextElement throws, so callers
	 * must check first. metaChildren returns it when there is nothing to search, and
	 * MetaEnumeration starts each walk with it.
	 */
	public static final Enumeration<NamedNode> EMPTY_NAMED_ENUMERATION = new Enumeration<NamedNode>() {

		@Override
		public boolean hasMoreElements() {
			return false;
		}

		@Override
		public NamedNode nextElement() {
			throw new NoSuchElementException("No more elements");
		}
	};

    /**
     * Name used by every lookup by name. Null leaves the node unnamed: getChildWithName never
     * matches it, getSiblings returns an empty list for it, and toString falls back to the
     * superclass text.
     */
    protected String name      = null;

    /**
     * Deep-copies the subtree. DefaultMutableTreeNode.clone gives a copy with no parent or
     * children, then each DefaultMutableTreeNode child is cloned recursively and added. The copy
     * is a detached root whose user objects are shared with the original, not copied, and children
     * of other types are dropped.
     */
    @Override
    public Object clone() {
        AbstractNode ditto = (AbstractNode)super.clone();
        // The copy starts as a root, so it can be added under any parent without being taken from
        // the original's parent.
        ditto.parent = null;

        Enumeration enu = children();
        while (enu.hasMoreElements()) {
            Object child = enu.nextElement();
            if (child instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)child;
                ditto.add( (DefaultMutableTreeNode)childNode.clone() );
            }
        }

        return ditto;
    }

    /**
     * Gives the path from the root as text built from each node's toString, e.g. "[root, color,
     * red]" for a node named red under color; a null node gives "Null".
     */
    public static String pathString(NamedNode aNode) {
		TreePath treePath = getTreePath(aNode);
		if (null == treePath) {
			return "Null";
		}
		return treePath.toString();
	}

	public String pathString() {
		return pathString(this);
	}

	/**
	 * Returns null for a null node; otherwise a TreePath whose components run from the tree root
	 * down to aNode.
	 */
	public static TreePath getTreePath(NamedNode aNode) {
		if (null == aNode) {
			return null;
		}
		return new TreePath(aNode.getPath());
	}

	@Override
	public TreePath getTreePath() {
		return getTreePath(this);
	}

    /**
     * Counts the nodes of the breadth-first walk, which starts with this node itself, so the
     * result includes this node: a leaf gives 1, and a node with two children, one of which has a
     * child, gives 4.
     */
    @Override
    public int getDescendantCount() {
        int sum = 0;
        Enumeration enu = breadthFirstEnumeration();
        while (enu.hasMoreElements()) {
            TreeNode node = (TreeNode)enu.nextElement();
            sum++;
        }
        return sum;
    }

    @Override
    public void setName(String value) {
        name = value;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Tests this node first and then each ancestor, returning the nearest one whose name equals
     * the argument, or null when none matches or name is null. Every ancestor is cast to NamedNode
     * on the way up.
     */
    @Override
    public NamedNode findParentWithName(String name) {
        if (null == name) {
            return null;
        }
        NamedNode testNode = this;

        while (null != testNode) {
            if (name.equals(testNode.getName())) {
                break;
            }

            testNode = (NamedNode)testNode.getParent();
        }

        // The loop ends either at a match or after passing the root with testNode null; this check
        // tells the two apart.
        if ( (null != testNode) && (name.equals(testNode.getName())) ){
            return testNode;
        }

        return null;
    }

    /**
     * Returns the parent's NamedNode children whose name differs from this node's name, which
     * leaves out this node and any sibling sharing its name. With children a, b, a, calling it on
     * either a gives [b]. An unnamed node or a root gets an empty list.
     */
    @Override
    public List<NamedNode> getSiblings() {
        NamedNode aNode = (NamedNode)this.getParent();
        if ( (null == aNode) || (null == name) ) {
            return (new ArrayList<NamedNode>(0));
        }

        int n = aNode.getChildCount();
        ArrayList<NamedNode> list = new ArrayList<NamedNode>(6);
        MutableTreeNode childNode = null;
        for (int i = 0; i < n; i++) {
            childNode = (MutableTreeNode)aNode.getChildAt(i);
            if (null == childNode) {
                continue;
            }

            if (! (childNode instanceof NamedNode) ) {
                continue;
            }
            if (name.equals( ( (NamedNode) childNode).getName())) {
                continue;
            }
            list.add( (NamedNode) childNode);
        }

        return list;
    }

    /**
     * Returns the first NamedNode child, in child order, whose name equals childName. Later
     * children with the same name are never reached, and unnamed children never match.
     */
    @Override
    public NamedNode getChildWithName(String childName) {
        if (null == childName) {
            return null;
        }
        int n = getChildCount();
        MutableTreeNode childNode = null;
        for (int i = 0; i < n; i++) {
            childNode = (MutableTreeNode)getChildAt(i);
            if (null == childNode) {
                continue;
            }
            if (!(childNode instanceof NamedNode)) {
                continue;
            }
            if ( childName.equals( (
                    (NamedNode) childNode).getName())) {
                return (NamedNode) childNode;
            }
        }

        return null;

    }

    /**
     * Keeps only the NamedNode children, in child order, in a new list.
     */
    @Override
    public List<NamedNode> getChildren() {
        int n = getChildCount();
        ArrayList<NamedNode> list = new ArrayList<NamedNode>(6);
        MutableTreeNode childNode = null;
        for (int i = 0; i < n; i++) {
            childNode = (MutableTreeNode)getChildAt(i);
            if (null == childNode) {
                continue;
            }

            if (!(childNode instanceof NamedNode)) {
                continue;
            }
            list.add((NamedNode) childNode);
        }

        return list;

    }


    /**
     * Like getChildWithName but collects every match in child order, so duplicates all appear;
     * null gives an empty list.
     */
    @Override
    public List<NamedNode> getChildrenWithName(String childName) {
        if (null == childName) {
            return (new ArrayList<NamedNode>(0));
        }
        int n = getChildCount();
        ArrayList<NamedNode> list = new ArrayList<NamedNode>(6);
        MutableTreeNode childNode = null;
        for (int i = 0; i < n; i++) {
            childNode = (MutableTreeNode)getChildAt(i);
            if (null == childNode) {
                continue;
            }
            if (! (childNode instanceof NamedNode) ) {
                continue;
            }
            if (childName.equals( ( (NamedNode) childNode).getName())) {
                list.add( (NamedNode) childNode);
            }
        }

        return list;

    }

    /**
     * Removes only the first child named childName. Removed through the model, the node keeps its
     * name; removed directly, its name is also set to null.
     */
    @Override
    public void clearProperty(DefaultTreeModel treeModel, String childName) {
        if (null == childName) {
            return;
        }
        NamedNode childNode = getChildWithName(childName);
        if (null == childNode) {
            return;
        }
        if (null != treeModel) {
            treeModel.removeNodeFromParent(childNode);
        } else {
            childNode.removeFromParent();
            childNode.setName(null);
        }
    }

    /**
     * The model is used only when there is a parent to remove from. Otherwise the node is detached
     * directly, which does nothing for a root, and its name is cleared.
     */
    @Override
    public void removeFromParent(DefaultTreeModel treeModel) {
        NamedNode parent = (NamedNode)getParent();
        if ( (null != parent) && (null != treeModel) ) {
            treeModel.removeNodeFromParent(this);
        } else {
            removeFromParent();
            setName(null);
        }
    }

    /**
     * pos is clamped into 0..count, so any value is accepted: with three children, 7 becomes 3
     * (append) and -2 becomes 0. insert detaches childNode from any earlier parent first.
     */
    @Override
    public void insertNode(DefaultTreeModel treeModel, int pos, NamedNode childNode) {
        if (null == childNode) {
            return;
        }
        int count = getChildCount();
        if (pos < 0) {
            pos = 0;
        } else if (pos > count) {
            pos = count;
        }
        if (null != treeModel) {
            treeModel.insertNodeInto(childNode, this, pos);
        } else {
            this.insert(childNode, pos);
        }

    }


    /**
     * Static helper that does nothing for a null parent and otherwise delegates to the instance
     * method.
     */
    public static void insertNode(DefaultTreeModel treeModel, int pos, NamedNode parentNode, NamedNode childNode) {
        if (null == parentNode) {
            return;
        }
        parentNode.insertNode(treeModel, pos, childNode);
    }

    /**
     * Appends at index getChildCount(), through the model when one is given.
     */
    @Override
    public void appendNode(DefaultTreeModel treeModel, NamedNode childNode) {
        if (null == childNode) {
            return;
        }
        int count = getChildCount();
        if (null != treeModel) {
            treeModel.insertNodeInto(childNode, this, count);
        } else {
            this.insert(childNode, count);
        }

    }


    public static void appendNode(DefaultTreeModel treeModel, NamedNode parentNode, NamedNode childNode) {
        if (null == parentNode) {
            return;
        }
        parentNode.appendNode(treeModel, childNode);
    }


    /**
     * Binary search for where childName would go among children kept in case-insensitive name
     * order, over indexes startPos..endPos. It returns the index of the first child whose name is
     * not below childName, or one past the last. Every child looked at must be a NamedNode with a
     * non-null name, and childName must be non-null. With children apple, cherry, plum, (0, 3,
     * "banana") returns 1 and (0, 3, "zoo") returns 3.
     */
    @Override
    public int getSortedPosition(int startPos, int endPos, String childName) {
        int     cmpVal    = 0;
        int     sz        = getChildCount();
        int     mid       = 0;
        NamedNode midNode   = null;
        NamedNode aNode     = null;
        // Base case for a range of at most two indexes: try startPos, then endPos clamped to the
        // last child, else insert after endPos. On an empty node, (0, 0) clamps endPos to -1 and
        // returns 0.
        if ( (endPos - startPos) <= 1) {
            aNode = null;
            if ( (startPos >= 0) && (startPos < sz)) {
                aNode = (NamedNode) getChildAt(startPos);
            }
            if ( (null != aNode) && (childName.compareToIgnoreCase(aNode.getName()) <= 0)) {
                return startPos;
            }
            aNode = null;

            if (endPos >= sz) {
                endPos = sz - 1;
            }
            if ( (endPos >= 0) && (endPos < sz)) {
                aNode = (NamedNode) getChildAt(endPos);
            }
            if ( (null != aNode) && (childName.compareToIgnoreCase(aNode.getName()) <= 0)) {
                return endPos;
            }

            return endPos + 1;
        }
        // For (0, 3, "zoo"): mid 1 is cherry and zoo is greater, so search (1, 3). Mid 2 is plum,
        // so search (2, 3), where the base case matches neither plum nor the clamped index and
        // returns 3.
        mid = ( (endPos + startPos) / 2);
        midNode = (NamedNode) getChildAt(mid);
        // A null child at mid falls back to appending.
        if (null == midNode) {
            return getChildCount();
        }
        cmpVal = childName.compareToIgnoreCase(midNode.getName());
        // Ties go left, so a new child is placed before existing children of equal name.
        if (cmpVal <= 0) {
            return getSortedPosition(startPos, mid, childName);
        } else {
            return getSortedPosition(mid, endPos, childName);
        }

    }


    /**
     * Instantiates nodeClass, names it, and inserts it as a child, at the end or, with doSort, at
     * its case-insensitive sorted place. A null class returns null, and a class that is not a
     * NamedNode throws ClassCastException before any instance is made.
     */
    @Override
    public NamedNode createNamedNode(DefaultTreeModel treeModel, String childName, Class nodeClass, boolean doSort) {
        if (null == nodeClass) {
            return null;
        }
        if (!NamedNode.class.isAssignableFrom(nodeClass)) {
            throw new ClassCastException("nodeClass: " + nodeClass.getName() + " Must be an instance of " + NamedNode.class.getName());
        }

        NamedNode childNode = (NamedNode)ObjectFactory.newInstance(nodeClass);
        if (null != childName) {
            // Clearing first makes a named child replace the first existing child of that name. It
            // must happen before the position is computed, since the removal shifts the indexes.
            clearProperty(treeModel, childName);
            childNode.setName(childName);
        }

        int position = getChildCount();
        // Unnamed children are always appended, since getSortedPosition needs a name.
        if ( (doSort) && (null != childName) ) {
            position = getSortedPosition(0, position, childName);
        }

        if (null != treeModel) {
            treeModel.insertNodeInto(childNode, this, position);
        } else {
            this.insert(childNode, position);
        }

        return childNode;
    }


    @Override
    public NamedNode createNamedNode(DefaultTreeModel treeModel, String childName, Class nodeClass) {
        return createNamedNode(treeModel, childName, nodeClass, false);
    }


    /**
     * Stores one value under childName, reusing the property node when it exists; Map values are
     * handed to setPropertyMap instead. The value lives in the property node's first child, whose
     * user object is replaced in place and read back by getProperty.
     */
    @Override
    public void setProperty(DefaultTreeModel treeModel, String childName, Object value) {
        if (null == childName) {
            return;
        }
        if (value instanceof Map) {
            setPropertyMap(treeModel, childName, (Map)value);
            return;
        }

        NamedNode childNode = getChildWithName(childName);
        if (null == childNode) {
            childNode = createNamedNode(treeModel, childName, getSinglePropertyNodeClass());
        }

        NamedNode valueNode = null;
        if (childNode.getChildCount() > 0) {
            valueNode = (NamedNode)childNode.getChildAt(0);
        }

        Class valueNodeClass = getValueNodeClass();
        // A missing first child, or one not of the value node class, is replaced. All children are
        // dropped, the model is told the structure changed because removeAllChildren bypasses it,
        // and a fresh unnamed value node is created.
        if ( (null == valueNode) ||
             (!valueNodeClass.isInstance(valueNode)) ) {
            childNode.removeAllChildren();
            if (null != treeModel) {
                treeModel.nodeStructureChanged(childNode);
            }
            valueNode = childNode.createNamedNode(treeModel, null, valueNodeClass);
        }

        valueNode.setUserObject(value);

    }


    /**
     * Same as the typed form with no component type, so the type is taken from the first element
     * or from the array.
     */
    @Override
    public void setProperty(DefaultTreeModel treeModel, String childName, Object[] values) {
        setProperty(treeModel, childName, values, (Class)null);
    }



    /**
     * Replaces the whole property with a list node holding one unnamed value node per element, in
     * array order and unsorted; getProperties reads it back. A null array leaves an empty list
     * node, which hasProperty and getProperties then treat as absent.
     */
    @Override
    public void setProperty(DefaultTreeModel treeModel, String childName, Object[] values, Class componentType) {
        if (null == childName) {
            return;
        }

        clearProperty(treeModel, childName);
        NamedNode childNode = createNamedNode(treeModel, childName, getListPropertyNodeClass());

        if (null != values) {
            NamedNode valueNode = null;
            Class valueNodeClass = getValueNodeClass();

            // With no type given, the first element's class is used: {1, 2} records Integer and
            // getProperties returns an Integer[]. Every element must then be an instance of that
            // class, or getProperties throws ArrayStoreException. Without a first element (empty,
            // or {null, null}) the array's own element type is kept, so a String[] reads back as one.
            if ( (null == componentType) && ( values.length > 0) &&
                    (null != values[0]) ) {
                componentType = values[0].getClass();
            }
            else if ( null == componentType ) {
                componentType = values.getClass().getComponentType();
            }
            if (null != componentType) {
                childNode.putMetaData("componentType", componentType);
            }

            for (int i = 0; i < values.length; i++) {
                valueNode = childNode.createNamedNode(treeModel, null, valueNodeClass, false);
                valueNode.setUserObject(values[i]);

            }
        }
    }



    /**
     * Replaces the property with a node whose children are the given nodes themselves, at indexes
     * 0, 1 and so on. insert moves each one out of any tree it was in, and getPropertiesAsNodes
     * returns them.
     */
    @Override
    public void setProperty(DefaultTreeModel treeModel, String childName, NamedNode[] values) {
        if (null == childName) {
            return;
        }

        clearProperty(treeModel, childName);
        NamedNode childNode = createNamedNode(treeModel, childName, getParentNodeClass());

        if (null != values) {

            for (int i = 0; i < values.length; i++) {
                if (null != treeModel) {
                    treeModel.insertNodeInto(values[i], childNode, i);
                } else {
                    childNode.insert(values[i], i);
                }
            }
        }
    }


    @Override
    public void setProperty(DefaultTreeModel treeModel, String childName, Map<String,Object> values) {
        setPropertyMap(treeModel, childName, values);
    }


    /**
     * Replaces the property with a map node holding one value node per entry, named by its key and
     * appended in the map's iteration order. A null key gives an unnamed node, which
     * getPropertyMap(childName) reads back under its index as text, e.g. "0" if it is first.
     */
    @Override
    public <T> void setPropertyMap(DefaultTreeModel treeModel, String childName, Map<String,T> values) {
        if (null == childName) {
            return;
        }

        clearProperty(treeModel, childName);
        NamedNode childNode = createNamedNode(treeModel, childName, getMapPropertyNodeClass());

        if (null != values) {
            int             i          = 0;
            Class           valueNodeClass = getValueNodeClass();
            String          valueName   = null;
            NamedNode       valueNode   = null;

            Iterator<String> iter = values.keySet().iterator();

            while (iter.hasNext()) {
                valueName = iter.next();

                valueNode = childNode.createNamedNode(treeModel, valueName, valueNodeClass, false);
                valueNode.setUserObject(values.get(valueName));

                i++;
            }
        }
    }


    /**
     * Stores a color as a node under childName with single properties red, green and blue holding
     * values[0], values[1] and values[2] as Doubles, so the array needs at least three entries. A
     * named call replaces the first existing child of that name.
     */
    @Override
    public void setRGBColorProperty(DefaultTreeModel treeModel, String childName, double[] values) {
        NamedNode childNode = createNamedNode(treeModel, childName, getParentNodeClass());
        childNode.setProperty(treeModel, "red", Double.valueOf(values[0]));
        childNode.setProperty(treeModel, "green", Double.valueOf(values[1]));
        childNode.setProperty(treeModel, "blue", Double.valueOf(values[2]));

    }


    /**
     * Returns null when the property is missing or empty. Otherwise each of red, green and blue
     * must hold a Number, or a NullPointerException naming the node's path is thrown; the result
     * is {red, green, blue} as doubles.
     */
    @Override
    public double[] getRGBColorProperty(String childName) {
        if (!hasProperty(childName)) {
            return null;
        }
        NamedNode childNode = getChildWithName(childName);
        if (null == childNode) {
            throw new NullPointerException(
                    "Missing RGB Color Property " + childName + ": " + getTreePath());
        }
        double[] rgbColor = new double[3];
        Object obj = childNode.getProperty("red");
        if ((null != obj) && (obj instanceof Number)) {
            rgbColor[0] = ( (Number) obj).doubleValue();
        } else {
            throw new NullPointerException(
                "Missing red Color at node: " + childNode.getTreePath());
        }
        obj = childNode.getProperty("green");
        if ((null != obj) && (obj instanceof Number)) {
            rgbColor[1] = ( (Number) obj).doubleValue();
        } else {
            throw new NullPointerException(
                "Missing green Color at node: " + childNode.getTreePath());
        }
        obj = childNode.getProperty("blue");
        if ((null != obj) && (obj instanceof Number)) {
            rgbColor[2] = ( (Number) obj).doubleValue();
        } else {
            throw new NullPointerException(
                "Missing blue Color at node: " + childNode.getTreePath());
        }

        return rgbColor;

    }


    /**
     * A property counts as present only when its node has at least one child, so an empty list
     * node reads as absent.
     */
    @Override
    public boolean hasProperty(String childName) {
        if (null == childName) {
            return false;
        }
        NamedNode childNode = getChildWithName(childName);
        if (null == childNode) {
            return false;
        }
        if (0 == childNode.getChildCount()) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first value node's user object: for a list this is its first element, for a map
     * the value of its first entry. Null also comes back when the property is missing or empty.
     */
    @Override
    public Object getProperty(String childName) {
        if (null == childName) {
            return null;
        }
        NamedNode childNode = getChildWithName(childName);
        if (null == childNode) {
            return null;
        }
        if (0 == childNode.getChildCount()) {
            return null;
        }
        NamedNode valueNode = (NamedNode)childNode.getChildAt(0);
        if (null == valueNode) {
            return null;
        }

        return valueNode.getUserObject();
    }


    /**
     * Booleans pass through, and Integers are true when nonzero. Anything else is true only when
     * its text is "true" in any case, so the String "yes", the Long 1 and the Double 1.0 all give
     * false. A missing or null value gives defaultValue.
     */
    @Override
    public boolean getBooleanProperty(String childName, boolean defaultValue) {
        Object obj = getProperty(childName);
        if (null == obj) {
            return defaultValue;
        }
        if (obj instanceof Boolean) {
            return (Boolean)obj;
        }
        if (obj instanceof Integer) {
            return !((Integer)obj).equals(0);
        }
        return Boolean.valueOf(obj.toString());
    }


    /**
     * Returns the element values of a list property in child order. The array is created with the
     * "componentType" meta data as its element type, so it can be cast to that array type; without
     * that entry an Object[] is made. A missing or empty property gives null.
     */
    @Override
    public Object[] getProperties(String childName) {
        if (null == childName) {
            return null;
        }
        NamedNode childNode = getChildWithName(childName);
        if (null == childNode) {
            return null;
        }
        if (0 == childNode.getChildCount()) {
            return null;
        }
        int i;
        int count = childNode.getChildCount();
        if (0 == count) {
            return null;
        }
        Object[] properties = null;
        Class  componentType = (Class)childNode.getMetaData("componentType");
        if (null == componentType) {
            properties = new Object[count];
        } else {
            properties = (Object[])Array.newInstance(componentType, count);
        }

        NamedNode valueNode = null;
        for (i = 0; i < count; i++) {
            valueNode = (NamedNode)childNode.getChildAt(i);
            if (null == valueNode) {
                properties[i] = null;
            } else {
                properties[i] = valueNode.getUserObject();
            }
        }
        return properties;
    }


    /**
     * Returns the property node's children themselves rather than copies, so changes to them
     * change the tree; a missing or empty property gives null.
     */
    @Override
    public NamedNode[] getPropertiesAsNodes(String childName) {
        if (null == childName) {
            return null;
        }
        NamedNode childNode = getChildWithName(childName);
        if (null == childNode) {
            return null;
        }
        if (0 == childNode.getChildCount()) {
            return null;
        }
        int i;
        int count = childNode.getChildCount();
        if (0 == count) {
            return null;
        }
        NamedNode[] properties = null;

        properties = new NamedNode[count];

        NamedNode valueNode = null;
        for (i = 0; i < count; i++) {
            valueNode = (NamedNode)childNode.getChildAt(i);
            properties[i] = valueNode;
        }
        return properties;
    }


    /**
     * Reads a property's value nodes into a HashMap keyed by node name. Entry order is not kept, a
     * later node with a repeated name overwrites an earlier one, and unnamed nodes use their
     * index, so a list holding a and b reads as {"0"=a, "1"=b}. The cast to T is unchecked, so a
     * wrong T fails only where the caller uses a value.
     */
    @Override
    public <T> HashMap<String,T> getPropertyMap(String childName) {
        if (null == childName) {
            return null;
        }
        NamedNode childNode = getChildWithName(childName);
        if (null == childNode) {
            return null;
        }
        if (0 == childNode.getChildCount()) {
            return null;
        }
        int i;
        int count = childNode.getChildCount();
        if (0 == count) {
            return null;
        }
        HashMap<String,T> properties = null;
        properties = new HashMap<String,T>(count);

        NamedNode valueNode = null;
        String name = null;
        for (i = 0; i < count; i++) {
            valueNode = (NamedNode)childNode.getChildAt(i);
            if (null == valueNode) {
                continue;
            }
            name = valueNode.getName();
            if (null == name) {
                name = String.valueOf(i);
            }
            properties.put(name, (T)valueNode.getUserObject());
        }
        return properties;
    }


    /**
     * Returns, for each child of this node in order, the user object of that child's first child,
     * or null when this node has no children. Each child must have at least one child of its own,
     * since getChildAt(0) is called on it without a count check.
     */
    @Override
    public Object[] getProperties() {
        int i;
        int count = getChildCount();
        if (0 == count) {
            return null;
        }
        Object[] properties = new Object[count];

        NamedNode childNode = null;
        NamedNode valueNode = null;
        for (i = 0; i < count; i++) {
            childNode = (NamedNode)getChildAt(i);
            if (null == childNode) {
                properties[i] = null;
                continue;
            }
            valueNode = (NamedNode)childNode.getChildAt(0);

            if (null == valueNode) {
                properties[i] = null;
            } else {
                properties[i] = valueNode.getUserObject();
            }
        }
        return properties;
    }


    /**
     * Maps each child's name to the user object of its first child, or to null when it has none. A
     * node with no children gives an empty map, not null, and repeated names keep the last child's
     * value.
     */
    @Override
    public HashMap<String,Object> getPropertyMap() {
        int i;
        int count = getChildCount();
        if (0 == count) {
            return new HashMap<String,Object>();
        }
        HashMap<String,Object> properties = new HashMap<String,Object>(count);

        NamedNode childNode = null;
        NamedNode valueNode = null;
        String propertyName = null;
        for (i = 0; i < count; i++) {
            childNode = (NamedNode)getChildAt(i);
            if (null == childNode) {
                continue;
            }
            if (childNode instanceof NamedNode) {
                propertyName = ( childNode).getName();
            } else {
                propertyName = childNode.toString();
            }

            valueNode = (0 == childNode.getChildCount()) ? null : (NamedNode)childNode.getChildAt(0);

            if (null == valueNode) {
                properties.put(propertyName, null);
            } else {
                properties.put(propertyName, valueNode.getUserObject());
            }
        }
        return properties;
    }

    /**
     * Unnamed nodes show the superclass text, which is the user object's text, or null when there
     * is none.
     */
    @Override
    public String toString() {
        if (null != name) {
            return name;
        }
        return super.toString();
    }



    /**
     * Prints this subtree to standard output, indenting three spaces per depth, down to maxDepth;
     * a negative maxDepth means no limit. PropertyNode children are printed as properties of this
     * node, and other NamedNode children are printed recursively.
     */
    @Override
    public void outNodeTree(int depth, int maxDepth) {
        if ( (maxDepth >= 0) && (depth > maxDepth) ) {
            return;
        }
        // At depth 2 the node line is indented 6 spaces, the properties header 8, each property 11
        // and each list or map entry 14, before the space in each format.
        int cindent     = (depth * 3);
        int pindent     = cindent + 2;
        int vindent     = pindent + 3;
        int lindent     = vindent + 3;

        System.out.println(String.format("%s(%1d) %s (%s)", AbstractScriptWriter.toSpaces(cindent), depth, name, Integer.toHexString(hashCode())));

        Object value = getUserObject();
        if (null != value) {
            if (value instanceof NamedNode) {
                NamedNode valueNode = (NamedNode)value;
                System.out.println(String.format("%s userObject: %s (%s)", AbstractScriptWriter.toSpaces(pindent), valueNode.getTreePath(), Integer.toHexString(valueNode.hashCode())));
            } else {
                System.out.println(String.format("%s userObject: %s", AbstractScriptWriter.toSpaces(pindent), value.toString()));
            }
        }

        ArrayList<NamedNode>    propNodes = new ArrayList<NamedNode>(6);
        ArrayList<NamedNode>    childNodes = new ArrayList<NamedNode>(6);

        Enumeration enu = children();
        while (enu.hasMoreElements()) {
            Object obj = enu.nextElement();
            if (null == obj) {
                continue;
            }
            if ( !(obj instanceof NamedNode) ) {
                continue;
            }
            NamedNode child = (NamedNode)obj;
            if (child instanceof PropertyNode) {
                propNodes.add(child);
            } else {
                childNodes.add(child);
            }
        }
        // A property is printed by shape: exactly one child prints as a single value, so a
        // one-element list or map also looks like one. Otherwise an unnamed first value node marks
        // an Array, a named one a Map, and no value node at all an Unknown.
        if (propNodes.size() > 0) {
            System.out.println(String.format("%s properties (%1d)", AbstractScriptWriter.toSpaces(pindent), propNodes.size()));
            int     i;
            int     sz;
            for (NamedNode node: propNodes) {
                String nodeName = node.getName();
                Object obj;
                if (0 == node.getChildCount()) {
                    obj = null;
                } else {
                    obj = node.getChildAt(0);
                }
                NamedNode valueNode;
                if ( (null != obj) && (obj instanceof NamedNode) ) {
                    valueNode = (NamedNode)obj;
                    value = valueNode.getUserObject();
                } else {
                    value = null;
                    valueNode = null;
                }

                if (1 == node.getChildCount()) {
                    System.out.println(String.format("%s %-12s %s", AbstractScriptWriter.toSpaces(vindent), nodeName, (null == value) ? "Null" : value.toString()));
                } else if ( (null != valueNode) && ((null == valueNode.getName()) || (0 == valueNode.getName().length())) ) {
                    sz = node.getChildCount();
                    System.out.println(String.format("%s %-12s (Array:%1d)", AbstractScriptWriter.toSpaces(vindent), nodeName, sz));

                    for (i = 0; i < sz; i++) {
                        valueNode = (NamedNode)node.getChildAt(i);
                        value = valueNode.getUserObject();
                        System.out.println(String.format("%s %s", AbstractScriptWriter.toSpaces(lindent), (null == value) ? "Null" : value.toString()));
                    }
                } else if ( (null != valueNode) && (null != valueNode.getName()) && (0 != valueNode.getName().length()) ) {
                    sz = node.getChildCount();
                    System.out.println(String.format("%s %-12s (Map:%1d)", AbstractScriptWriter.toSpaces(vindent), nodeName, sz));

                    for (i = 0; i < sz; i++) {
                        valueNode = (NamedNode)node.getChildAt(i);
                        value = valueNode.getUserObject();
                        System.out.println(String.format("%s %-12s %s", AbstractScriptWriter.toSpaces(lindent), valueNode.getName(), (null == value) ? "Null" : value.toString()));
                    }

                } else {
                    sz = node.getChildCount();
                    System.out.println(String.format("%s %-12s (Unkknown:%1d)", AbstractScriptWriter.toSpaces(vindent), nodeName, sz));

                    for (i = 0; i < sz; i++) {
                        valueNode = (NamedNode)node.getChildAt(i);
                        if (null == valueNode) {
                            System.out.println(String.format("%s %-12s %s", AbstractScriptWriter.toSpaces(lindent), "Null", "Null"));
                            continue;
                        }
                        value = valueNode.getUserObject();
                        nodeName = valueNode.getName();
                        System.out.println(String.format("%s %-12s %s", AbstractScriptWriter.toSpaces(lindent), (null == nodeName) ? "Null" : nodeName, (null == value) ? "Null" : value.toString()));
                    }
                }
            }
        }

        if (childNodes.size() > 0) {
            // At the depth limit the children are only listed by name and hash, one line each,
            // instead of being walked. A depth beyond the limit has already returned at the top.
            if ( (maxDepth >= 0) && (depth >= maxDepth) ) {
                if (depth == maxDepth) {
                    for (NamedNode node: childNodes) {
                        System.out.println(String.format("%s(%1d) %s (%s)", AbstractScriptWriter.toSpaces(pindent + 1), depth + 1,
                                node.getName(), Integer.toHexString(node.hashCode())));
                    }
                }
            } else {
                for (NamedNode node: childNodes) {
                    node.outNodeTree(depth + 1, maxDepth);
                }
            }
        }
    }


	/**
	 * Returns the direct NamedNode children whose meta data under key equals value, where a null
	 * value matches children with no entry for key. The matches are copied into a new Vector, so
	 * later changes to the children do not affect the enumeration. children is
	 * DefaultMutableTreeNode's own child Vector, null until a first child is added, which like a
	 * null key gives the empty enumeration.
	 */
	@Override
	public Enumeration<NamedNode> metaChildren(String key, Object value) {
		if ( (null != children) && (null != key) ) {
			Vector<NamedNode> metaKids = new Vector<NamedNode>();
			Enumeration kids = children.elements();
			while (kids.hasMoreElements()) {
				Object obj = kids.nextElement();
				if (obj instanceof NamedNode) {
					NamedNode aNode = (NamedNode)obj;
					Object metaObj = aNode.getMetaData(key);
					if (
						((null == value) && (null == metaObj)) ||
						((null != metaObj) && metaObj.equals(value))
					) {
						metaKids.addElement(aNode);
					}
				}
			}
			return metaKids.elements();
		} else {
			return EMPTY_NAMED_ENUMERATION;
		}
	}

	/**
	 * Returns a MetaEnumeration rooted at this node.
	 */
	@Override
	public Enumeration metaEnumeration(String key, Object value) {
		return new MetaEnumeration(this, key, value);
	}

	// Walks the subtree depth first, returning matching descendants before their root
	final class MetaEnumeration implements Enumeration<NamedNode> {
		/**
		 * The root is returned last and then set to null, which ends the walk, and it is returned
		 * whether or not it matches. Only matching children are descended into, so a non-matching
		 * child's whole subtree is skipped. With root R, matching child A holding matching C, and
		 * non-matching child B holding matching D, the order is C, A, R, and D is never reached.
		 */
		protected NamedNode root = null;
		protected String key = null;
		protected Object value = null;
		/**
		 * Enumeration of root's matching children, fixed when the constructor calls metaChildren;
		 * inside this class the name hides the node's own children Vector.
		 */
		protected Enumeration<NamedNode> children = null;
		/**
		 * Walk of the child currently being visited; it starts empty so the first nextElement
		 * moves on to a child.
		 */
		protected Enumeration<NamedNode> subtree = null;
		public MetaEnumeration(NamedNode rootNode, String key, Object value) {
			this.root = rootNode;
			this.key = key;
			this.value = value;
			this.children = root.metaChildren(key, value);
			subtree = AbstractNode.EMPTY_NAMED_ENUMERATION;
		}
		/**
		 * True until the root has been returned, so every walk yields at least its root.
		 */
		@Override
		public boolean hasMoreElements() {
			return (root != null);
		}
		/**
		 * Drains the current child's walk, then starts a walk for the next matching child, and
		 * returns the root once both are used up.
		 */
		@Override
		public NamedNode nextElement() {
			NamedNode retval;
			if (subtree.hasMoreElements()) {
				retval = subtree.nextElement();
			} else if (children.hasMoreElements()) {
				// A fresh MetaEnumeration always has at least its own root left, so nextElement
				// can be called on it at once.
				subtree = new MetaEnumeration(children.nextElement(), key,	value);
				retval = subtree.nextElement();
			} else {
				retval = root;
				root = null;
			}
			return retval;
		}
	}
}
