package gov.nih.dgarrett.jecand.graphics.tree;

import javax.swing.JTree;

/**
 * An Interface that defines how JComponents that hold a reference to
 * the Master Tree, can access it.  Example, a button contains a reference
 * to a jtreeNode on the tree.  This class will be able to access the
 * MasterTree so that updates can be performed.
 *
 * Implementing classes need to implement
 *   A. setMasterTree( ).
 *   B. getMasterTree( ).
 *
 *
 */
public interface WithMasterTree {


/**
 * @param tree JTree for the master tree (used for searching and displaying
 * the hierarchy).
 */
public void setMasterTree(JTree tree);

/**
 * @return JTree for the master tree (used for searching and displaying
 * the hierarchy).
 */
public JTree getMasterTree();


}
