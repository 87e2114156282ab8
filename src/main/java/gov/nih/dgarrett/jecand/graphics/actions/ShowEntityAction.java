/*
 * Opens the study behind the entry selected in an index tree. actionPerformed reads the tree's
 * IndexModel and its master model, works out the selected node's entity type and the entity nodes
 * it affects, and acts only on studies and experiments. For a study it passes the first node's
 * file node to EntityViaPy.showStudy. For an experiment it first builds a single-experiment file
 * node from the first node and then shows that. setIndexTree must be called first; without a tree
 * the action does nothing.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.IndexModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithIndexTree;
import gov.nih.dgarrett.jecand.script.EntityViaPy;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTree;

public class ShowEntityAction extends AbstractAction implements
        Action, WithIndexTree {
    // FIELDS/INSTANCE VARIABLES.
    protected JTree indexTree = null;
    

    // CONSTRUCTORS.
    public ShowEntityAction() {
        // ----------------------------------------
        // Default Constructor.
        // ----------------------------------------
    }

    public ShowEntityAction(String name) {
        super(name);
    }

    // METHODS.
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (null == indexTree) {
            return;
        }
        
        // The tree's model must be an IndexModel; any other model makes this cast throw.
        IndexModel indexModel = (IndexModel) indexTree.getModel();

        NamedNode selectedNode = IndexModel.selectedNode(indexTree);

        MasterModel masterModel = indexModel.getMasterModel();

        if (null == indexModel || null == selectedNode || null == masterModel) {
            return;
        }
        
        NamedNode entityTypeNode = indexModel.getEntityTypeNode(selectedNode);

        List<NamedNode> nodes = indexModel.getEntityNodesAffected(selectedNode);

        // Only the first affected node is used below.
        if (null == entityTypeNode || 0 == nodes.size() || null == nodes.get(0)) {
            return;
        }

        // Any other entity type makes the action do nothing.
        if (!(indexModel.isStudiesNode(entityTypeNode)
                 || indexModel.isExperimentsNode(entityTypeNode))) {
            return;
        }

        NamedNode fileNode = null;

        if (indexModel.isStudiesNode(entityTypeNode)) {
            fileNode = masterModel.getFileNode(nodes.get(0));

            EntityViaPy.showStudy(fileNode, masterModel);
        }

        if (indexModel.isExperimentsNode(entityTypeNode)) {
            // path and fileName are read only to word the warning. When the child is missing,
            // fileName instead holds text naming the tree path that was searched.
            NamedNode nmrDataNode = (nodes.get(0)).getChildWithName("NMR Data File");
            String path = null;
            String fileName = null;

            if (null != nmrDataNode) {
                path = (String) nmrDataNode.getProperty("path");
                fileName = (String) nmrDataNode.getProperty("fileName");
            } else {
                fileName = "Node 'NMR Data File' not found at TreePath:\n" 
                        + AbstractNode.getTreePath(nodes.get(0));

            }

            try {
                fileNode = EntityViaPy.createSingleExpFileNode(nodes.get(0), masterModel);

            } catch (FileNotFoundException exception) {
                String title = "NMR Data File Not Found";
                String text;

                if (null == path) {
                    text = "Missing File: " + fileName;

                } else {
                    // For example, path "/d" and name "f" give "Missing File: /d/f" on Unix.
                    text = "Missing File: " + path + File.separator + fileName;
                }
                
                AGuiBox.warningPanel(text, title, null);
            }

            EntityViaPy.showStudy(fileNode, masterModel);
        }
    }

    @Override
    public void setIndexTree(JTree value) {
        // Must be set before the action fires, or actionPerformed returns at once.
        indexTree = value;
    }

    @Override
    public JTree getIndexTree() {
        return indexTree;
    }

} // end class
