/*
 * Writes a Python graphics script for an array of tree nodes. It first groups the nodes: fully
 * linked groups key each node by its "Linked" child's name, or else its project name, and
 * partially linked groups map a parent's project name to the fully linked names beneath it. It
 * then walks its property writers in propertyNames order, giving each the nodes, indent and writer
 * and, by type, the helper, both group maps and the Windows and Linked nodes found under a
 * "Graphics" properties node. Head text comes before the properties and tail text after them. The
 * helper shares the output writer, so setWriter and setHelper keep the two in step.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PythonGraphicsWriter 
                     extends PythonWriters
					 implements ScriptWriter<NamedNode[]>, WithDebugLevel
{
	
	// Attributes
	
	protected HashMap<String,List<NamedNode>> fullyLinked    = new HashMap<>();
	/**
	 * Maps a parent's project name to the distinct fully linked group names of its children, in
	 * the order first seen.
	 */
	protected HashMap<String,List<String>>    partiallyLinked= new HashMap<>();
	
	/**
	 * Children of the Graphics properties node, set by updateLinkedGroups and passed to window and
	 * linked-group writers.
	 */
	protected NamedNode windowsNode;
	protected NamedNode linkedNode;

	
	//---------------------------------------------------------------------
	public PythonGraphicsWriter() {
		super();
		
		// Ensures helper is never null from construction on.
		setHelper(new PythonTreeNodes());
		
		return;
	}

	
	//---------------------------------------------------------------------
	protected void updateLinkedGroups( NamedNode[] treeNodes ) {
		
		// Clearing comes before the empty check, so an empty or null call leaves no groups from an
		// earlier call.
		fullyLinked   .clear();
		partiallyLinked.clear();
		
		if (  null ==     treeNodes
		    || 0   ==     treeNodes.length ) {
			return;
		}
		
		MasterModel masterModel = Main.getMasterModel();
		
		windowsNode  = null;
		linkedNode   = null;
		
		NamedNode graphicsNode = null;
		for ( int i = 0; i < treeNodes.length; i++ ) {
			
			// The search goes on until both nodes are found, so a later tree node can replace a
			// Windows node that was found without a Linked node.
			if (   null == windowsNode || null == linkedNode ) {
				// Get windows and linked nodes
				graphicsNode = masterModel.expNodeToPropertiesNode( treeNodes[i], 
						                                            "Graphics" );
				
				if ( null != graphicsNode ) {
					windowsNode = graphicsNode.getChildWithName( "Windows" );
					linkedNode  = graphicsNode.getChildWithName( "Linked"  );
				}
			}
			
			// Fully Linked
			String fullyLinkedName   = null;
			String projectName       = PropertyPanel.getProjectName( treeNodes[i] );
			NamedNode linked         = treeNodes[i].getChildWithName( "Linked" );
			if ( null != linked ) {
				fullyLinkedName  = (String)linked
					                 .getProperty("name");
			}
			// For example, a node with no named Linked child whose project is "P1" lands in group
			// "P1".
			if ( null == fullyLinkedName )       fullyLinkedName = projectName;
			putFullyLinked( fullyLinkedName, treeNodes[i] );
			
			// Partially Linked
			String partiallyLinkedName   = null;
			// For example, two children of project "Exp" in groups "A" and "B" give Exp -> [A, B].
			NamedNode parent = (NamedNode)treeNodes[i].getParent();
			if ( null != parent ) partiallyLinkedName = PropertyPanel.getProjectName( parent );
			if ( null != partiallyLinkedName ) {
				putPartiallyLinked( partiallyLinkedName, fullyLinkedName );
			}
			
		}
		
		return;
	}
	
	//---------------------------------------------------------------------
	@Override
	public void writeScript( NamedNode[] treeNodes ) {
		
		// With no writer nothing is written and the group maps are not rebuilt.
		if ( null == writer ) return;
		
		// Set up linked information
		updateLinkedGroups( treeNodes );
		
		// Write script
		int    size = propertyNames.size();
		String prop;
		
		try {

			if ( null != head ) writer.write( head );
			
			// With no nodes, only the head and tail are written.
			if (  null == treeNodes
			    || 0   == treeNodes.length ) {
				if ( null != tail ) writer.write( tail );
				return;
			}
			
			for ( int p = 0; p < size; p++ ) {
				prop = propertyNames.get( p );
				// Every name in propertyNames must have a writer in properties, or the calls below
				// fail.
				ScriptWriter<NamedNode[]> property = properties.get( prop );
				property.setSource(  treeNodes );
				property.setIndent(  indent    );
				property.setWriter(  writer    );
				
				// These type checks are independent, so one writer can receive several of these
				// settings.
				if ( property instanceof LinkedPropertyWriter ) {

					((LinkedPropertyWriter)property)
					       .setHelper   (  helper);
					((LinkedPropertyWriter)property)
					       .setFullyLinked(fullyLinked);
					((LinkedPropertyWriter)property)
					       .setPartiallyLinked(partiallyLinked);
					
				}
				
				if ( property instanceof PythonWindowsWriter ) {
					
					if ( null != windowsNode ) {
						((PythonWindowsWriter)property)
						   .setWindowsNode( windowsNode );
					}
					if ( null != linkedNode ) {
						((PythonWindowsWriter)property)
						   .setLinkedNode(  linkedNode );
					}
					
				}
				
				if ( null != linkedNode ) {
					if ( property instanceof PythonLinkedGroupWriter ) {
						
						((PythonLinkedGroupWriter)property)
						    .setLinkedNode( linkedNode );
						
					}
				}
				
				// The Windows and Linked nodes are only passed to a writer when they were found.
				property.writeScript();
			}
			
			if ( null != tail ) writer.write( tail );
			
		} catch (IOException exception) {
			System.out.println( "PythonGraphicsWriter.writeScript IOException" );
			System.out.println( "   exception: " + exception );
			System.out.println( "Stack Trace: "              );
			exception.printStackTrace( System.out );
		}

		return;
	}
	
	//---------------------------------------------------------------------
	@Override
	public boolean updateMissing(  List<NamedNode> missingDataNodes,
			                       NamedNode expNode ) {

		//TODO:  write this method
		return false;
	}

	
	//---------------------------------------------------------------------
	@Override
	public boolean checkData( NamedNode treeNode ) {
		
		//TODO: write this method
		
		return true;
	}

	
	//---------------------------------------------------------------------
	@Override
	public void setWriter(Writer value ) {
		super.setWriter(value);
		// The helper writes to the same stream as this writer.
		helper.setWriter(value);
		return;
	}

	//---------------------------------------------------------------------
	/**
	 * @return the helper
	 */
	public PythonTreeNodes getHelper() {
		return helper;
	}

	//---------------------------------------------------------------------
	/**
	 * @param value the helper to set
	 */
	public void setHelper(PythonTreeNodes value ) {
		// A null helper is replaced with a new one, so the delegating getters and setters below
		// always have a target.
		if ( null == value ) value = new PythonTreeNodes();
		helper = value;
		
		// A writer that is already set is handed to the new helper so its output goes to the same
		// stream.
		if ( null != writer ) {
			helper.setWriter( writer );
		}
		
		return;
	}


	//---------------------------------------------------------------------
	public int getIndentIncr() {
		return helper.getIndentIncr();
	}


	//---------------------------------------------------------------------
	public void setIndentIncr(int value) {
		helper.setIndentIncr(value);
		return;
	}


	//---------------------------------------------------------------------
	public String getWidthFrmt() {
		return helper.getWidthFrmt();
	}


	//---------------------------------------------------------------------
	public void setWidthFrmt(String value) {
		helper.setWidthFrmt(value);
		return;
	}


	//---------------------------------------------------------------------
	/**
	 * @param value the indent to set
	 */
	public void setIndent(int value) {
		indent = value;
		return;
	}


	//---------------------------------------------------------------------
	/**
	 * @return the indent
	 */
	public int setIndent() {
		return indent;
	}
	
	// Linked

	//---------------------------------------------------------------------
	public void putFullyLinked( String key, NamedNode value ) {
		
		// Null keys or values are ignored.
		if ( null == key || null == value ) return;
		
		List<NamedNode> list = fullyLinked.get( key );
		if ( null == list ) {
			list = new ArrayList<NamedNode>();
			fullyLinked.put( key, list);
		}
		// The same node may be added more than once, and order of arrival is kept.
		list.add( value );
		
		return;
	}
	
	//---------------------------------------------------------------------
	public void putPartiallyLinked( String key, String value ) {
		
		if ( null == key || null == value ) return;
		
		List<String> list = partiallyLinked.get( key );
		if ( null == list ) {
			list = new ArrayList<String>();
			partiallyLinked.put( key, list);
		}
		// Group names are kept unique per key, so repeated children of one group add the name only
		// once.
		if ( ! list.contains( value ) )       list.add( value );
		
		return;
	}
	
}
