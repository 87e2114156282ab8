package gov.nih.dgarrett.jecand.graphics.tree;

import javax.swing.JTree;

/**
 * An Interface that defines how JComponents that hold a reference to
 * the Index Tree, can access it.  Example, a JTable contains a list of nodes
 * based on searching the tree.  This class will be able to access the
 * IT (Index tree) so that updates can be performed.
 *
 * Implementing classes need to implement
 *   A. setIndexTree( ).
 *   B. getIndexTree( ).
 *
 *
 */
public interface WithIndexTree {


/**
 * @param tree JTree for the tree Index (used for searching and displaying
 * the hierarchy).
 */
public void setIndexTree(JTree tree);

/**
 * @return JTree for the tree Index (used for searching and displaying
 * the hierarchy).
 */
public JTree getIndexTree();


}
