package gov.nih.dgarrett.jecand.graphics.tree;

/**
 * An Interface that defines how Dialogs that hold multiple references to
 * the Index tree can access it.  Example, a Dialog contains a list of nodes
 * based on searching the tree.  This class will be able to access the
 * tree so that updates can be performed.
 * <BR>
 * Implementing classes need to implement
 *   A. setTreeNodes(int, NamedNode).
 *   B. getTreeNodes(int).
 *
 *
 */
public interface WithTreeNodeArray {


/**
 * @param nodes Array of NamedNodes.  This array replaces the entire array.
 */
public void setTreeNodes(NamedNode[] nodes);

/**
 * @param ndx index of the node.
 * @param node Node that is stored at ndx.
*/
public void setTreeNodes(int ndx, NamedNode node);

/**
 * @return Array of TreeNodes.
 */
public NamedNode[] getTreeNodes();

/**
 * @param ndx index of the node.
 * @return The single matching TreeNode.
 */
public NamedNode getTreeNodes(int ndx);



}
