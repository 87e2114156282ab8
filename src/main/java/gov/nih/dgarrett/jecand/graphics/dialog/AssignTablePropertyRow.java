package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.MissingTreeNodeException;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.tree.TreePath;

/**
 * Property row for an assign table node. It builds the query panel and the label text.
 */
public class AssignTablePropertyRow extends AbstractPropertyRow
			implements PropertyRow, WithDebugLevel {

	/**
	 * Replaced on each call to createQueryMessage.
	 */
	protected NamedNode assignTablesNode = null;
	
	public AssignTablePropertyRow() {
		setName( "Assign Table" );
	}
		
	/** createQueryMessage returns a component which can be
	* selected, run, and highlighted. 
	* @param treeNode is the node of interest. 
	* @return the component showing the selected node. 
	*/
	@Override
	public JComponent createQueryMessage(
			NamedNode treeNode) {
			
		if( null == treeNode ) return null;
			
		// The "name" property must be a String or null, or this cast fails.
		String assignTableName = (String)treeNode.getProperty("name");
		
		assignTablesNode = 
			masterModel.expNodeToPropertiesNode(
					treeNode, "Assign Tables");
		// A missing "Assign Tables" node throws here, while a null treeNode only returns null.
		if( null == assignTablesNode ) {
			TreePath treePath = new TreePath(treeNode.getPath());
			String msg = "No 'Assign Tables' node from path: " + treePath.toString();
			throw new MissingTreeNodeException(msg);					
		}
		
		// May be null when no table has this name. The null is passed on to the panel and chooser.
		NamedNode childNode = assignTablesNode.getChildWithName(assignTableName); 

		AssignTablePanel queryPanel = new AssignTablePanel(childNode);
		queryPanel.setExpPropertyNode(treeNode);
		queryPanel.setMasterModel(masterModel);
		queryPanel.setParentNode(assignTablesNode);
		
		ChooseTypedPropertyPanel chooser = new ChooseTypedPropertyPanel(queryPanel);
		chooser.setNameLabelText("AssignTable Name");
		chooser.setSelectedItem(childNode);
		chooser.setSeparator(new JSeparator(JSeparator.HORIZONTAL));
		queryPanel.setTopComponent(chooser);
		
		return queryPanel;
	}


	/** createLabelText returns the text to put on the node. 
	* @return the text to put on the tree node. 
	*/
	@Override
	public String createLabelText(NamedNode treeNode) {
		String name = null;
		if( null != treeNode ) {
			name = (String)treeNode.getProperty("name");
		}
		
		// A null node or missing name shows as "<Undefined>".
		if( null == name ) return "<Undefined>";
		return name;
	}


	/** createHeaderText returns the title of the pane. 
	* @return the title of the pane.
	*/	
	@Override
	public String createHeaderText(NamedNode treeNode) {
		return "Assign Table ";
	}

}
