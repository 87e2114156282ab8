/*
 * Supplies the label, header and editing panel for a structures entry of an experiment node.
 * createQueryMessage finds the experiment's "Structures" properties node and picks the child named
 * by the experiment's "name" property. It returns a StructuresFilePanel for that child, with a
 * ChooseTypedPropertyPanel as its top component, which makes the panel's save also write the name
 * back to the experiment node.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.MissingTreeNodeException;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

public class StructuresPropertyRow extends AbstractPropertyRow implements
		PropertyRow, WithDebugLevel {
	/**
	 * Replaced by each createQueryMessage call with the Structures node it found.
	 */
	protected NamedNode structuresNode = null;

	public StructuresPropertyRow() {
		setName("Structure");
	}

	public JComponent createQueryMessage(NamedNode treeNode) 
	{
		if (null == treeNode)
			return null;

		String structuresName = (String) treeNode.getProperty("name");

		structuresNode = masterModel.expNodeToPropertiesNode(treeNode,
				"Structures");
		// A missing Structures node is reported by throwing an exception that carries the tree
		// path, rather than by returning null.
		if (null == structuresNode) 
		{
			TreePath treePath = new TreePath(treeNode.getPath());
			throw new MissingTreeNodeException(
					"No 'Structures' node from path: " + treePath.toString());
		}

		NamedNode childNode = structuresNode
				.getChildWithName(structuresName);

		StructuresFilePanel queryPanel = new StructuresFilePanel(childNode);

		queryPanel.setExpPropertyNode(treeNode);
		queryPanel.setMasterModel(masterModel);
		queryPanel.setParentNode(structuresNode);

		ChooseTypedPropertyPanel chooser = new ChooseTypedPropertyPanel(
				queryPanel);
		chooser.setNameLabelText("Structure(s) Name");
		chooser.setSelectedItem(childNode);
		chooser.setSeparator(new JSeparator(SwingConstants.HORIZONTAL));
		queryPanel.setTopComponent(chooser);

		// The file panel is returned, not the chooser; the chooser is attached only as the panel's
		// top component.
		return queryPanel;
	}

	public String createLabelText(NamedNode treeNode) 
	{
		String name = null;

		if (null != treeNode) 
		{
			name = (String) treeNode.getProperty("name");
		}

		// Used when there is no node or the node has no name.
		if (null == name)
			return "<Undefined>";

		return name;
	}

	public String createHeaderText(NamedNode treeNode) {
		return "Structure ";
	}
}
