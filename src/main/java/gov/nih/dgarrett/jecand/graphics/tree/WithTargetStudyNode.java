package gov.nih.dgarrett.jecand.graphics.tree;

/**
 * An Interface that defines how JComponents that hold a reference to
 * the master tree node, can access it.  Example, a button contains a reference
 * to a jtreeNode on the tree.  This class will be able to access the
 * MasterTree so that updates can be made.
 * If the node is a Study, then the study is the TargetStudyNode
 * If the node is a Property-StudyNode, then the Property-Study node is the TargetStudyNode
 * If the node is in Properties or Experiments or Unassigned, then the owning Study Node is the TargetStudyNode
 *
 * Implementing classes need to implement
 *   A. setTargetStudyNode( ).
 *   B. getTargetStudyNode( ).
 *
 * @see WithNamedNode
 *
 */
public interface WithTargetStudyNode {

/**
 * @param node MasterTree Study NamedNode
 */
public void setTargetStudyNode(NamedNode node);

/**
 * @return MasterTree Study NamedNode
 */
public NamedNode getTargetStudyNode();

}
