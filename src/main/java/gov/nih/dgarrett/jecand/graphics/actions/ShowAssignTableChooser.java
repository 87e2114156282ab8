package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.AssignTablePanel;
import gov.nih.dgarrett.jecand.graphics.dialog.ChooseTypedPropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.MissingTreeNodeException;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

/**
 * Shows a dialog for choosing and editing the assignment table of the
 * treeNodes, and sets the chosen name on all of their 'Assign Table' children.
 *
 */
public class ShowAssignTableChooser extends AbstractAction
implements WithTreeNodeArray, WithMasterModel {
    
    protected NamedNode[] treeNodes = null;
    protected MasterModel masterModel = null;
    
    public ShowAssignTableChooser() { super(); }
    public ShowAssignTableChooser(String name) { super(name); }
    
    
    /**
     * Only treeNodes[0] is used to find the current table and build the dialog. The chosen name is
     * then written to every node in treeNodes.
     */
    public void actionPerformed(ActionEvent ae) {
        // Get the source.
        Object source = ae.getSource();
        
        // Check for bad params
        if ((null == this.treeNodes      ) ||
            (null == this.treeNodes[0]   ) ||
            (null == this.masterModel    ))
            return;
        
        // A missing 'Assign Table' child throws, with the node's tree path in the message, rather
        // than returning quietly.
        for (int i=0; i<this.treeNodes.length; i++) {
            if (null == this.treeNodes[i].getChildWithName("Assign Table")) {
                TreePath dataPath = new TreePath(this.treeNodes[i].getPath());
                throw new MissingTreeNodeException(
			"No 'AssignTable' node under path: " +dataPath.toString());
            }
        }
        // Get the assignTableNode
        NamedNode assignTableNode = this.treeNodes[0].getChildWithName("Assign Table");
        
        // Get the assignTableName
        String assignTableName = (String)assignTableNode.getProperty("name");
        
        // Now get the parent 'AssignTables' NamedNode, from the expNodes
        NamedNode assignTablesNode = this.masterModel.expNodeToPropertiesNode(
        this.treeNodes[0],"Assign Tables" );
        if (null == assignTablesNode) {
            TreePath dataPath = new TreePath(this.treeNodes[0].getPath());
            throw new MissingTreeNodeException(
			"No 'AssignTables' node from path: " +dataPath.toString());
        }
        
        // Get the assignTableNode itself
        NamedNode assignableNode = assignTablesNode.getChildWithName(assignTableName);
        
        // Now we're ready for a Panel, so let's try to make an AssignTablePanel
        AssignTablePanel queryPanel = new AssignTablePanel(assignableNode);
        queryPanel.setExpPropertyNode(assignTableNode);
        if (null != this.masterModel)
            queryPanel.setMasterModel(this.masterModel);
        queryPanel.setParentNode(assignTablesNode);
        
        // Set up the assignTable chooser
        ChooseTypedPropertyPanel chooser = new ChooseTypedPropertyPanel(queryPanel);
        chooser.setNameLabelText("AssignTable Name");
        // assignableNode is null when no table with the current name exists under 'Assign Tables'.
        // The chooser then starts with no selection.
        if (null != assignableNode)
            chooser.setSelectedItem(assignableNode);
        chooser.setDefaultType("FromV4File");
        // Add a horizontal separator
        chooser.setSeparator(new JSeparator(SwingConstants.HORIZONTAL));
        queryPanel.setTopComponent(chooser);
        
        // Construct the rootPane
        JRootPane rootPane = null;
        if ((null != source) && (source instanceof JComponent))
            rootPane = ((JComponent)source).getRootPane();
        
        // Show the dialog, and get the option
        int option = JOptionPane.showConfirmDialog
        (rootPane,queryPanel, "Assignment Tables. . .",JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE);
        
        // Now, if 'ok' was pressed, save the assignTable one more time, and propagate the
        // change to all of the treeNodes' 'Assign Table' Name children
        if ((JOptionPane.CLOSED_OPTION != option) &&
            (JOptionPane.CANCEL_OPTION != option) &&
            (JOptionPane.NO_OPTION     != option)   ) {
            // Any result other than closed, cancel or no counts as OK. Only then are the
            // properties saved; otherwise nothing below runs, and the nodes and button label stay
            // as they were.
            queryPanel.saveProperties();
        }// endif
        else
            return;

        // Now we need to update the treeNodes
        assignTableName = (String)assignTableNode.getProperty("name");
        // The name is read again after saving because the dialog may have changed it.
        for (int i=0; i<this.treeNodes.length; i++) {
            assignTableNode = treeNodes[i].getChildWithName("Assign Table");
            assignTableNode.setProperty(this.masterModel,"name",assignTableName);
        }
        
        // If we're a Button, change the label
        if (source instanceof AbstractButton) 
            ((AbstractButton)source).setText(assignTableName);
            
    }// end actionPerformed(ActionEvent ae)
    
    
    // Implement TreeNodeArray
    public void setTreeNodes(        NamedNode[] in         ) {
        // A null array is ignored, so the previous nodes remain.
        if (null == in) return;
        // The array is cloned, so later changes to the caller's array do not reach this action,
        // but the nodes themselves are shared.
        this.treeNodes = in.clone();
    }
    /**
     * Requires the array to be set already and i to be in range; a null node is ignored.
     */
    public void setTreeNodes(int i, NamedNode  in         ) {
        if (null == in) return;
        this.treeNodes[i] = in;
    }
    public NamedNode[] getTreeNodes(                       ) { return this.treeNodes; }
    public NamedNode    getTreeNodes(int i                 ) {
        if (null == this.treeNodes) return null;
        return this.treeNodes[i];
    }
    
    // Implement MasterModel
    public void        setMasterModel(MasterModel in        ) {this.masterModel = in;  }
    public MasterModel getMasterModel(                     ) {return this.masterModel;}
    
}
