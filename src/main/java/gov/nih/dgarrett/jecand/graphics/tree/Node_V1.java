/*
 * Extends AbstractNode with a dialog name, a string-to-string childType map and a string-to-object
 * metadata map. It also holds static, class-wide choices of the node classes used for parents,
 * values and single, list and map properties. The put methods ignore null keys and null values, so
 * absent and null mean the same to readers. Map getters hand out copies or read-only views rather
 * than the live maps. outNodeTree prints an indented dump: a header line, the userObject, the
 * metadata, the property children formatted as single values, arrays or maps, and finally the
 * other children, recursing until maxDepth.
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

public class Node_V1 extends AbstractNode implements Cloneable, NamedNode, WithDialogName, WithChildType {
	/**
	 * These five fields are static: calling any of the setters below changes the class every
	 * Node_V1 reports, not just the receiver's.
	 */
	protected static Class PARENT_NODE_CLASS = ParentNode_V1.class;
	protected static Class VALUE_NODE_CLASS = ValueNode_V1.class;
	protected static Class SINGLE_PROPERTY_NODE_CLASS = SinglePropertyNode_V1.class;
	protected static Class LIST_PROPERTY_NODE_CLASS = ListPropertyNode_V1.class;
	protected static Class MAP_PROPERTY_NODE_CLASS = MapPropertyNode_V1.class;

	protected String dialogName = null;
	/**
	 * Because putChildType skips nulls, neither keys nor values in this map are ever null.
	 */
	protected HashMap<String,String> childType = new HashMap<String, String>(6);
	protected HashMap<String,Object> metaData = new HashMap<String, Object>(12); 
	
	public Class getParentNodeClass() {
		return PARENT_NODE_CLASS;
	}
	
	public void setParentNodeClass(final Class value) {
		PARENT_NODE_CLASS = value;
	}
	
	
	public Class getValueNodeClass() {
		return VALUE_NODE_CLASS;
	}
	
	public void setValueNodeClass(final Class value) {
		VALUE_NODE_CLASS = value;
	}
	
	
	public Class getSinglePropertyNodeClass() {
		return SINGLE_PROPERTY_NODE_CLASS;
	}
	
	public void setSinglePropertyNodeClass(final Class value) {
		SINGLE_PROPERTY_NODE_CLASS = value;
	}
	
	
	public Class getListPropertyNodeClass() {
		return LIST_PROPERTY_NODE_CLASS;
	}
	
	public void setListPropertyNodeClass(final Class value) {
		LIST_PROPERTY_NODE_CLASS = value;
	}
	
	
	public Class getMapPropertyNodeClass() {
		return MAP_PROPERTY_NODE_CLASS;
	}

	public void setMapPropertyNodeClass(final Class value) {
		MAP_PROPERTY_NODE_CLASS = value;
	}
	
	public Node_V1() {
	}
	
	
    public Object clone() {
        // Replacing both maps with their own clones means a later put on the copy does not show up
        // in the original.
        Node_V1 ditto = (Node_V1)super.clone();
        ditto.childType = (HashMap<String,String>)this.childType.clone();
        ditto.metaData = (HashMap<String,Object>)this.metaData.clone();
        return ditto;
    }
	
	@Override
	public void setDialogName(String value) {
		this.dialogName = value;
	}
	
	
	public String getDialogName() {
		return this.dialogName;
	}
	
	
	public void putChildType(String key, String value) {
		if ( null == key || null == value ) {
			// skip
		}
		else {
			this.childType.put(key, value);
		}
	}
	
	
	public Map getChildType() {
		// A shallow copy; the caller may modify it freely without affecting this node.
		return (HashMap<String,String>)childType.clone(); 
	}

	
	public String getChildType(String key) {
		if ( null == key || !childType.containsKey(key) ) {
			return null;
		}
		else {
			return childType.get(key);
		}
	}
	
	
	public Set<String> getChildTypeKeys() {
		// A read-only view backed by the live map, so keys added later appear in it.
		return Collections.unmodifiableSet(childType.keySet()); 
	}
	
	
	public int getChildTypeSize() {
		return childType.size();
	}
	
	
	public void putMetaData(String key, Object value) {
		if ( null == key || null == value ) {
			// skip
		}
		else {
			this.metaData.put(key, value);
		}
	}

	
	public boolean hasMetaData(String key) {
		if ( null == key ) {
			return false;
		}
		else {
			return metaData.containsKey(key);
		}
	}

	
	public Map getMetaData() {
		return (HashMap<String,Object>)metaData.clone();
	}
	

	public boolean getBooleanMetaData(String key) {
		return getBooleanMetaData(key, false);
	}

	
	public boolean getBooleanMetaData(String key, boolean defaultValue) {
		// Since nulls are never stored, obj is null only for an absent key. Boolean.TRUE gives
		// true, and the string "TRUE" also gives true because Boolean.valueOf ignores case. "yes"
		// or Integer 1 (text "1") give false.
		Object obj = getMetaData(key);
		if ( null == obj ) {
			return defaultValue;
		}
		else if ( obj instanceof Boolean ) {
			return ( ( Boolean ) obj ).booleanValue();
		}
		else {
			return Boolean.valueOf( obj.toString() );
		}
	}

	
	public Object getMetaData(String key) {
		if ( null == key || !metaData.containsKey(key) ) {
			return null;
		}
		else {
			return metaData.get(key);
		}
	}
	
	
	public Set<String> getMetaDataKeys() {
		return Collections.unmodifiableSet(metaData.keySet()); 
	}
	
	
	public int getMetaDataSize() {
		return metaData.size();
	}
	
	
	/**
	 * Output tree of nodes.
	 * @param depth current depth, 0 starting
	 * @param maxDepth : +0 > max tree levels to display, -1 all levels
	 */
	public void outNodeTree(final int depth, final int maxDepth) {
		// For example, with maxDepth 2 a call at depth 3 prints nothing, while maxDepth -1 never
		// stops here. The recursion below never passes a depth beyond maxDepth, so this guard only
		// matters for direct calls.
		if ( maxDepth >= 0 && depth > maxDepth ) {
			return;
		}
		
		// Column widths are passed to toSpaces: at depth 2 the header gets 6, labels 8, data rows
		// 11 and list items 14.
		final int indent = depth * 3;
		final int labelIndent = indent + 2;
		final int dataIndent = labelIndent + 3;
		final int listIndent = dataIndent + 3;
    	System.out.println( String.format( "%s(%1d) %s <%s>", AbstractScriptWriter.toSpaces( indent ), depth, name, this.getClass().getName() ) );
    	Object value;
    	NamedNode valueNode;
    	value = getUserObject();
    	if ( null != value ) {
	    	if ( value instanceof NamedNode ) {
	    		valueNode = (NamedNode)value;
		    	// A userObject that is itself a node is shown by its tree path rather than by its
		    	// toString.
		    	System.out.println( String.format( "%s userObject: %s", AbstractScriptWriter.toSpaces( labelIndent ), valueNode.getTreePath() ) );
	    	}
	    	else {
	    		System.out.println( String.format( "%s userObject: %s", AbstractScriptWriter.toSpaces( labelIndent ), value.toString() ) );
	    	}
    	}
    	
    	if ( null != metaData && metaData.size() > 0 ) {
	    	System.out.println( String.format( "%s metaData (%1d)", AbstractScriptWriter.toSpaces( labelIndent ), metaData.size() ) );
	    	String nodeName;
	    	// HashMap iteration order is unspecified, so metadata lines may come out in any order.
	    	Iterator<String> iter = metaData.keySet().iterator();
	    	while ( iter.hasNext() ) {
	    		nodeName = iter.next();
	        	value = metaData.get( nodeName );
	        	System.out.println( String.format( "%s %-12s %s", AbstractScriptWriter.toSpaces( dataIndent ), nodeName, ( null == value ? "Null" : value.toString() ) ) );
	    	}
    	}
    	
    	final ArrayList<NamedNode> propNodes = new ArrayList<NamedNode>( 6 );
    	final ArrayList<NamedNode> childNodes = new ArrayList<NamedNode>( 6 );
    	Enumeration enu = children();
    	NamedNode child;
    	Object obj;
    	// Children that are not NamedNode are skipped; the rest are split so that properties print
    	// before child subtrees.
    	while ( enu.hasMoreElements() ) {
    		obj = enu.nextElement();
    		if ( null == obj || !( obj instanceof NamedNode ) ) {
    			continue;
    		}
    		else {
    	    	child = (NamedNode)obj;
    	    	if ( child instanceof PropertyNode ) {
    	    		propNodes.add(child);
    	    	}
    	    	else {
    	    		childNodes.add(child);
    	    	}
    		}
    	}
    	
    	
    	if ( propNodes.size() > 0 ) {
	    	System.out.println( String.format( "%s properties (%1d)", AbstractScriptWriter.toSpaces( labelIndent ), propNodes.size() ) );
	    	
	    	String nodeName;
	    	int sz;
	    	for ( NamedNode node : propNodes ) {
	    		nodeName = node.getName();
	    		
	        	// For a property with zero or one child, the first child's userObject is the
	        	// value; no children prints "Null".
	        	if ( 0 == node.getChildCount() ) {
	        		obj = null;
	        	}
	    		else {
	        		obj = node.getChildAt(0);
	    		}
	        	if ( null == obj || !( obj instanceof NamedNode ) ) {
	        		valueNode = null;
	        		value = null;
	        	}
	    		else {
		        	valueNode = (NamedNode)obj;
		        	value = valueNode.getUserObject();
	    		}
	        	
	    		// A property with two or more children is classified by its first child. A null or
	    		// empty name means an array, a non-empty name means a map, and a first child that
	    		// is not a NamedNode means unknown. A one-element list therefore prints as a
	    		// single value.
	    		if ( 1 == node.getChildCount() || 0 == node.getChildCount() ) {
	    			System.out.println( String.format( "%s %-12s %s", AbstractScriptWriter.toSpaces( dataIndent ), nodeName, ( null == value ? "Null" : value.toString() ) ) );
	    		}
	    		else {
	    			if ( null != valueNode && ( null == valueNode.getName() || 0 == valueNode.getName().length() ) ) {
		        		// List Property
		        		sz = node.getChildCount();
		    			System.out.println( String.format( "%s %-12s (Array:%1d)", AbstractScriptWriter.toSpaces( dataIndent ), nodeName, sz ) );
		    			for ( int i = 0; i < sz; i++ ) {
		    				valueNode = (NamedNode)node.getChildAt(i);
			        		value = valueNode.getUserObject();
			    			System.out.println( String.format( "%s %s", AbstractScriptWriter.toSpaces( listIndent ), ( null == value ? "Null" : value.toString() ) ) );
		    			}
	    			}
	    			else if ( null != valueNode && null != valueNode.getName() && 0 != valueNode.getName().length() ) {
		        		// Map Property
		        		sz = node.getChildCount();
		    			System.out.println( String.format( "%s %-12s (Map:%1d)", AbstractScriptWriter.toSpaces( dataIndent ), nodeName, sz ) );
		    			for ( int i = 0; i < sz; i++ ) {
		    				valueNode = (NamedNode)node.getChildAt(i);
			        		value = valueNode.getUserObject();
			    			System.out.println( String.format( "%s %-12s %s", AbstractScriptWriter.toSpaces( listIndent ), valueNode.getName(), ( null == value ? "Null" : value.toString() ) ) );
		    			}
		    		}
		    		else {
		        		// Unknown Property
		        		sz = node.getChildCount();
		    			// Only this branch checks each child's type, printing "Null" for children
		    			// that are not NamedNode.
		    			System.out.println( String.format( "%s %-12s (Unkknown:%1d)", AbstractScriptWriter.toSpaces( dataIndent ), nodeName, sz ) );
		    			for ( int i = 0; i < sz; i++ ) {
		    				obj = node.getChildAt(i);
		    				valueNode = obj instanceof NamedNode ? (NamedNode)obj : null;
		    				if ( null == valueNode ) {
				    			System.out.println( String.format( "%s %-12s %s", AbstractScriptWriter.toSpaces( listIndent ), "Null", "Null" ) );
		    				}
		    				else {
			    				value = valueNode.getUserObject();
			    				nodeName = valueNode.getName();
				    			System.out.println( String.format( "%s %-12s %s", AbstractScriptWriter.toSpaces( listIndent ), ( null == nodeName ? "Null" : nodeName ), ( null == value ? "Null" : value.toString() ) ) );
		    				}
		    			}
		    		}
	    		}
	    	}
    	}
    	
    	if ( childNodes.size() > 0 ) {
	    	// With maxDepth 1, the root at depth 0 recurses into its children, which then list
	    	// their own children by name only, labelled (2), instead of expanding them.
	    	if ( maxDepth >= 0 && depth >= maxDepth ) {
	    		if ( depth == maxDepth ) {
			    	for ( NamedNode node : childNodes ) {
			    		System.out.println( String.format( "%s(%1d) %s", AbstractScriptWriter.toSpaces( labelIndent + 1 ), depth + 1, node.getName() ) );
			    	}
	    		}
	    	}
	    	else {
		    	for ( NamedNode node : childNodes ) {
		    		node.outNodeTree(depth + 1, maxDepth);
		    	}
	    	}
    	}
	}
}
