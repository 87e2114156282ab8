package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.MissingTreeNodeException;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.tree.TreePath;

/**
 * MoleculePropertyRow is the PropertyRow that can collect Experiment molecule
 * information
 */
public class MoleculeProperyRow  extends AbstractPropertyRow
        implements PropertyRow, WithDebugLevel
{

    /**
     * the node in the tree which is the parent of all molecules
     */
    protected NamedNode moleculesNode = null;

    /**
     * Construct the MoleculePropertyRow
     */
    public MoleculeProperyRow()
    {
        super();
        setName("Molecule");
    }

    /**
     * Creates the query message as a JComponent
     * 
     * @param treeNode
     *            The node in the property tree at which to start
     * @return a JComponent query message panel
     */
    public JComponent createQueryMessage(NamedNode treeNode)
    {
        // No tree node gives no query panel.
        if (null == treeNode) return null;

        String moleculeName = (String) treeNode.getProperty("name");

        // get the "Molecules" node from the experiments node
        moleculesNode = masterModel.expNodeToPropertiesNode(treeNode,
                "Molecules");

        // A missing "Molecules" node throws, reporting the path of the node given.
        if (null == moleculesNode) {
            TreePath treePath = new TreePath(treeNode.getPath());
            throw new MissingTreeNodeException("No 'Molecules' node from path: "
                    + treePath.toString());
        }

        // Null when no molecule has this name; the panel then starts empty.
        NamedNode childNode = moleculesNode.getChildWithName(moleculeName);

        MoleculePanel queryPanel = new MoleculePanel(childNode);

        // The panel keeps the experiment node so a name change can be written back to it on save.
        queryPanel.setExpMoleculeNode(treeNode);
        queryPanel.setMasterModel(masterModel);
        queryPanel.setParentNode(moleculesNode);

        ChooseTypedPropertyPanel chooser = new ChooseTypedPropertyPanel(
                queryPanel);
        chooser.setNameLabelText("Molecule Name");
        chooser.setSelectedItem(childNode);
        chooser.setSeparator(new JSeparator(JSeparator.HORIZONTAL));

        // Having the chooser as top component is what lets MoleculePanel.saveProperties copy the
        // name to the experiment node.
        queryPanel.setTopComponent(chooser);

        SaveTypedPropertyPanel saver = new SaveTypedPropertyPanel(queryPanel);
        saver.setSeparator(new JSeparator(JSeparator.HORIZONTAL));

        // The saver listens for property changes from the panel it saves.
        queryPanel.addPropertyChangeListener(saver);
        queryPanel.setBottomComponent(saver);

        return queryPanel;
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
        String name = null;

        if (null != treeNode) {
            name = (String) treeNode.getProperty("name");
        }

        if (null == name) {
            // A missing node or name shows as "<Undefined>".
            return "<Undefined>";
        }

        return name;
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
        return "Molecule ";
    }
}
