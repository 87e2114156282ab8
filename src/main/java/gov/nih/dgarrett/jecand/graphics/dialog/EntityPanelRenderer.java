/*
 * Renders tree cells in the default way, but paints the label red when the node belongs to a
 * study, experiment, molecule or assign-table entity that the master model reports as invalid. The
 * check applies only when the tree's model is an IndexModel. The model maps the cell's node to its
 * entity-type node and its entity node, and the matching master-model validity test decides the
 * colour.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.IndexModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

public class EntityPanelRenderer extends DefaultTreeCellRenderer
        implements TreeCellRenderer {
    
    /**
     * The master model is read once, when the renderer is constructed, and is used for every
     * validity check.
     */
    protected MasterModel masterModel = Main.getMasterModel();
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
        int row, boolean hasFocus) {

        // The superclass call sets the normal selected or unselected foreground, so the red must
        // be applied after it; a cell that passes its check or matches no entity type keeps that
        // normal colour.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Invalid entities are shown in red
        if (null != value && value instanceof NamedNode){

            NamedNode testNode = (NamedNode) value;

            final TreeModel model = tree.getModel();
            if ( null != model
                  && model instanceof IndexModel ) {

                final IndexModel indexModel = (IndexModel) model;
                // The type node chooses which validity test applies, and getEntityNode gives the
                // node that is then validated.
                final NamedNode entityTypeNode = indexModel.getEntityTypeNode(testNode);

                if ( indexModel.isStudiesNode( entityTypeNode)) {
                    NamedNode studyNode = indexModel.getEntityNode(testNode);
                    if ( ! masterModel.isValidatedStudy(studyNode))
                        setForeground(Color.red);

                } else if ( indexModel.isExperimentsNode( entityTypeNode)) {
                    NamedNode expNode = indexModel.getEntityNode(testNode);

                    if ( ! masterModel.isValidExperimentNode(expNode))
                        setForeground(Color.red);

                } else if ( indexModel.isPropertyTypeNode( entityTypeNode, MasterModel.MOLECULES)) {
                    NamedNode propNode = indexModel.getEntityNode(testNode);

                    if ( ! masterModel.isValidMoleculeNode(propNode))
                        setForeground(Color.red);

                } else if ( indexModel.isPropertyTypeNode( entityTypeNode, MasterModel.ASSIGNTABLES )) {
                    NamedNode propNode = indexModel.getEntityNode(testNode);

                    if ( ! masterModel.isValidAssignTableNode(propNode))
                        setForeground(Color.red);

                }
            }
        }

        // The same renderer instance is returned for every cell, configured for the cell being
        // painted.
        return this;
    }

}
