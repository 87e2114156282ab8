/*
 * Property row named "Peak Assigner" that opens a PeakAssignerPanel for a tree node. It labels
 * that node with its "type" metadata, under the header "Exp. Type ".
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import javax.swing.JComponent;

/**
 * <p>Title: PeakAssignerPropertyRow</p>
 */
public class PeakAssignerPropertyRow extends AbstractPropertyRow implements PropertyRow, WithDebugLevel
{

	public PeakAssignerPropertyRow()
	{
		setName("Peak Assigner");
	}

	/**
	 * Returns null for a null node; otherwise it passes the inherited masterModel to a new
	 * PeakAssignerPanel.
	 */
	public JComponent createQueryMessage(NamedNode treeNode)
	{
		if (null == treeNode)
		{
			return null;
		}

		PeakAssignerPanel queryPanel = new PeakAssignerPanel(treeNode);
		queryPanel.setMasterModel(masterModel);
		queryPanel.getNameValueText();
		queryPanel.getTypeValueText();
		return queryPanel;
	}

	/**
	 * Falls back to "<Undefined>" when the node is null or has no "type" metadata.
	 */
	public String createLabelText(NamedNode treeNode)
	{
        String expType = null;
        if (null != treeNode)
            expType = (String)treeNode.getMetaData("type");
        
        if (null == expType)
            return "<Undefined>";
        else
            return expType;
	}

	public String createHeaderText(NamedNode treeNode)
	{
		return "Exp. Type ";
	}
}
