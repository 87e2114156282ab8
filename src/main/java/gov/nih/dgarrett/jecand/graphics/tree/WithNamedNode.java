package gov.nih.dgarrett.jecand.graphics.tree;

/**
 * An Interface that defines how JComponents that hold a reference to
 * the master tree node, can access it.  Example, a button contains a reference
 * to a jtreeNode on the tree.  This class will be able to access the
 * MasterTree so that updates can be performed.
 *
 * Implementing classes need to implement
 *   A. setTreeNode( ).
 *   B. getTreeNode( ).
 *
 *
 */
public interface WithNamedNode {

/**
 * @param node MasterTree NamedNode
 */
public void setTreeNode(NamedNode node);

/**
 * @return MasterTree NamedNode
 */
public NamedNode getTreeNode();

}
