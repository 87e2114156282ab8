package gov.nih.dgarrett.jecand.graphics.tree;

import javax.swing.JTree;

/**
 * An Interface that defines how JComponents that hold a reference to
 * the tree can access it.  Example, a button contains a reference
 * to a jtreeNode on the tree.  This class will be able to access the
 * tree so that updates can be performed.
 *
 * Implementing classes need to implement
 *   A. setTree( ).
 *   B. getTree( ).
 *
 * @see gov.nih.dgarrett.jecand.graphics.tree.WithMasterTree
 * @see gov.nih.dgarrett.jecand.graphics.tree.WithIndexTree
 *
 */
public interface WithTree {


/**
 * @param tree JTree
 */
public void setTree(JTree tree);

/**
 * @return JTree
 */
public JTree getTree();


}
