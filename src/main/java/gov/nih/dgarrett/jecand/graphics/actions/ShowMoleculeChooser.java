/*
 * Lets the user pick and edit one molecule shared by several experiment nodes, in a modal dialog.
 * actionPerformed checks that every node has a 'Molecule' child. It then finds the first node's
 * molecule by name in the 'Molecules' properties list through the master model, and builds a
 * MoleculePanel with a chooser on top and a saver below. After OK the panel saves, and the
 * resulting molecule name is copied into the 'Molecule' child of every node, so all nodes end up
 * naming the same molecule.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.ChooseTypedPropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.MoleculePanel;
import gov.nih.dgarrett.jecand.graphics.dialog.SaveTypedPropertyPanel;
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

public class ShowMoleculeChooser extends AbstractAction implements WithTreeNodeArray, WithMasterModel {

    protected NamedNode [] treeNodes = null;
    protected MasterModel masterModel = null;

    public ShowMoleculeChooser(){
	super();
    }

    public ShowMoleculeChooser(String name){
	super(name);
    }

    public void actionPerformed(ActionEvent ee){

	Object source = ee.getSource();
	// Only the first element is checked for null here; a missing 'Molecule' child on any node
	// throws MissingTreeNodeException naming that node's path.
	if(! (null != treeNodes && null != treeNodes[0])) {
	    return;
	}

	for(int ii=0; ii<treeNodes.length; ii++) {
	    if(null == treeNodes[ii].getChildWithName("Molecule")) {
		TreePath path = new TreePath(treeNodes[ii].getPath());
		throw new MissingTreeNodeException("No 'Molecule' node under path: " + path.toString());
	    }
	}
	NamedNode mol = treeNodes[0].getChildWithName("Molecule");
	String myMolName = (String)mol.getProperty("name");

	// The first node alone decides which 'Molecules' list and which starting molecule the dialog
	// shows.
	NamedNode molslist = masterModel.expNodeToPropertiesNode(treeNodes[0], "Molecules");
	if(null == molslist) {
	    TreePath path = new TreePath(treeNodes[0].getPath());
	    throw new MissingTreeNodeException("No 'Molecules' node from path: " + path.toString());
	}
	
	NamedNode node = molslist.getChildWithName(myMolName);
	MoleculePanel qp = new MoleculePanel(node);
	qp.setExpMoleculeNode(mol);

	if(null != masterModel) {
	   qp.setMasterModel(masterModel);
	}
	qp.setParentNode(molslist);
	
	// create the 'choose' component and add it as the top component
	ChooseTypedPropertyPanel molChooser = new
	    ChooseTypedPropertyPanel(qp);
	molChooser.setNameLabelText("Molecule Name");
	molChooser.setSelectedItem(node);
	molChooser.setSeparator(new JSeparator(SwingConstants.HORIZONTAL));
	qp.setTopComponent(molChooser);

	// create the 'save' component and add it as the bottom component
	SaveTypedPropertyPanel molSaver = new
	    SaveTypedPropertyPanel(qp);
	molSaver.setSeparator(new JSeparator(SwingConstants.HORIZONTAL));

	qp.addPropertyChangeListener(molSaver);
	qp.setBottomComponent(molSaver);
	
	JRootPane rootpane = null;
	if(null != source && source instanceof JComponent) {
	    rootpane = ((JComponent)source).getRootPane();
	}

	int result = JOptionPane.showConfirmDialog(rootpane, qp, "Experiment Template. . .",
						   JOptionPane.OK_CANCEL_OPTION,
						   JOptionPane.PLAIN_MESSAGE);
	
	if(JOptionPane.CANCEL_OPTION == result ||
	   JOptionPane.NO_OPTION == result ||
	   JOptionPane.CLOSED_OPTION == result) {
	    // dialog cancelled
	    return;
	}

	qp.saveProperties();

	// Re-reading the name after saveProperties picks up any name the panel wrote into this node,
	// which it was given through setExpMoleculeNode; e.g. with two experiment nodes and 'X'
	// chosen, both 'Molecule' children get name 'X'.
	String name = (String)mol.getProperty("name");
	for(int ii=0; ii<treeNodes.length; ii++) {
	    mol = treeNodes[ii].getChildWithName("Molecule");
	    mol.setProperty(masterModel, "name", name);
	}
	if(source instanceof AbstractButton) {
	    ((AbstractButton)source).setText(name);
	}
    }

    /** method of WithTreeNodeArray
     */
    public void setTreeNodes(NamedNode [] treeNodes) {
	// A null array is ignored and the previous nodes stay; otherwise a shallow copy of the array
	// is kept, so later changes to the caller's array do not reach this action.
	if(null == treeNodes) {
	    return;
	}
	this.treeNodes = treeNodes.clone();
    }
    public void setTreeNodes(int index, NamedNode treeNode) {
	if(null == treeNode) {
	    return;
	}
	// Writes into the stored copy, so setTreeNodes(array) must have been called first and index
	// must lie within that array.
	this.treeNodes[index] = treeNode;
    }
    public NamedNode [] getTreeNodes() {
	// Returns the stored array itself, not a copy.
	return treeNodes;
    }
    public NamedNode getTreeNodes(int index) {
	if(null == treeNodes) {
	    return null;
	}
	return treeNodes[index];
    }

    /** method of WithMasterModel
     */
    public void setMasterModel(MasterModel masterModel){
	this.masterModel = masterModel;
    }
    public MasterModel getMasterModel() {
	return masterModel;
    }
    
}
