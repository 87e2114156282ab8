package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import javax.swing.JComponent;

/**
 * NamePropertyRow is the PropertyRow that presents and collects the name of a
 * node
 */
public class NamePropertyRow extends AbstractPropertyRow
        implements PropertyRow, WithDebugLevel
{

    /**
     * Creates the query message as a JComponent
     * 
     * @param treeNode
     *            The node in the property tree at which to start
     * @return a JComponent query message panel
     */
    public JComponent createQueryMessage(NamedNode treeNode)
    {
        // A null node gives an empty name query panel.
        if (null == treeNode) return new NameQueryPanel();

        NameQueryPanel query = new NameQueryPanel(treeNode.getName());
        // The node is set so that OK (saveProperties) renames it.
        query.setPropertyNode(treeNode);
        return query;
    }

    /**
     * Creates the text to be displayed in a JLabel
     * 
     * @param treeNode
     *            The node in the property tree at which to start
     * @return a String to be used in a JLabel
     */
    public String createLabelText(NamedNode treeNode)
    {
        // A null node gives a null label text.
        if (null == treeNode) return null;

        return treeNode.getName();
    }

    /**
     * Creates the text to be displayed as a header in an HTML formatted
     * JLabel
     * 
     * @param treeNode
     *            The node in the property tree at which to start
     * @return a String to be used in a JLabel
     */
    public String createHeaderText(NamedNode treeNode)
    {
        return "Name ";
    }
}
