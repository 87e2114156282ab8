/*
 * Defines one row of a property table: from a file node an implementation finds the row's child
 * node and builds its query component, label and header text. It also carries a name, a master
 * model and node names that can be added, removed or cleared.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import javax.swing.JComponent;

public interface PropertyRow {
	public NamedNode getChildNode(NamedNode aFileNode);

	public JComponent createQueryMessage(NamedNode aFileNode);

	public String createLabelText(NamedNode aFileNode);

	public String createHeaderText(NamedNode aFileNode);

	public void setName(String value);
	public String getName();

	public void setMasterModel(MasterModel aModel);
	public MasterModel getMasterModel();
	
	public void addNodeNames(String value);
	public void removeNodeNames(String value);
	public void clearNodeNames();
}
