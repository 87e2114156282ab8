package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import javax.swing.JComponent;

/**
 * Property row for a data file. It supplies the edit panel and the tree label and header text.
 */
public class DataFilePropertyRow extends AbstractPropertyRow implements PropertyRow, WithDebugLevel {

	public JComponent createQueryMessage(NamedNode treeNode) {
		// Without a node there is nothing to load, so a plain name query panel is returned.
		if (null == treeNode)
			return new NameQueryPanel();
		String fileName = (String)treeNode.getProperty("fileName");
		String pathName = (String)treeNode.getProperty("path");
		DataFilePanel query = new DataFilePanel(pathName, fileName);
		// Node and model are set after construction; the panel needs both before it can load or
		// save.
		query.setPropertyNode(treeNode);
		query.setMasterModel(masterModel);
		return query;
	}	

	/** This method is the root for initial header content of a tree node, and returns the text used for a tree node with this type of property. */
	public String createLabelText(NamedNode treeNode) {
		if (null == treeNode)
			return null;
		StringBuffer sBuff = new StringBuffer(30);
		sBuff.append("<html><h3>&nbsp;&nbsp;</h3>");
		String pathName = (String)treeNode.getProperty("path");
		String fileName = (String)treeNode.getProperty("fileName");
		if (null == pathName)
			sBuff.append("<small>&lt;Undefined&gt;</small>&nbsp;<br>");
		else
			sBuff.append("<small>" + pathName + "</small>&nbsp;<br>");
		if (null == fileName)
			sBuff.append("&lt;Undefined&gt;");
		else
			sBuff.append(fileName);
		sBuff.append("&nbsp;<br>&nbsp;</html>");
		return sBuff.toString();
	}

	/** This method returns a header for the tree node, used for the default left side panel title. */
	public String createHeaderText(NamedNode treeNode) {
		// The header ignores the node and shows this row's name over fixed column titles.
		return "<html><h3>" + name + "</h3>&nbsp;&nbsp;&nbsp;<small>Path&nbsp;Name</small><br>&nbsp;&nbsp;&nbsp;File&nbsp;Name<br>&nbsp;</html>";
	}
}
