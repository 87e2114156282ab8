/*
 * Supplies the parts of a property row for a file location held as the "path" and "fileName"
 * properties of a tree node. It builds an editor panel prefilled with the node's values, an HTML
 * label showing both values, and an HTML header naming the two lines.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import javax.swing.JComponent;

public class FilePathPropertyRow extends AbstractPropertyRow implements PropertyRow, WithDebugLevel {

	@Override
	public JComponent createQueryMessage(NamedNode treeNode) {
		// With no node, the editor is a NameQueryPanel instead of a file panel.
		if(null == treeNode) return new NameQueryPanel();
		String fileName = (String)treeNode.getProperty("fileName");
		String pathName = (String)treeNode.getProperty("path");
		
		FileByTextQueryPanel query = new FileByTextQueryPanel(pathName, fileName);
		// The editor gets the node and the model so its saveProperties can write back to them.
		query.setPropertyNode(treeNode);
		query.setMasterModel(masterModel);
		return query;
	}
	
	@Override
	public String createLabelText(NamedNode treeNode) {
		if(null == treeNode) return null;
		StringBuffer sBuff = new StringBuffer(30);
		sBuff.append("<html><h3>&nbsp;&nbsp;</h3>");
		String pathName = (String)treeNode.getProperty("path");
		String fileName = (String)treeNode.getProperty("fileName");
		// Either value falls back to an escaped "<Undefined>" placeholder. The path line is set in
		// small type to match the header.
		if(null == pathName) sBuff.append("<small>&lt;Undefined&gt;</small>&nbsp;<br>");
		else sBuff.append("<small>" + pathName + "</small>&nbsp;<br>");
		if(null == fileName) sBuff.append("&lt;Undefined&gt;");
		else sBuff.append(fileName);
		sBuff.append("&nbsp;<br>&nbsp;</html>");
		return sBuff.toString();
	}

	@Override
	public String createHeaderText(NamedNode treeNode) {
		return "<html><h3>" + name + "</h3>&nbsp;&nbsp;&nbsp;<small>Path&nbsp;Name</small><br>&nbsp;&nbsp;&nbsp;File&nbsp;Name<br>&nbsp;</html>";
	}

}
