/*
 * Getter and setter pair for an object's linked NamedNode.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

public interface WithLinkedNode {
    public void setLinkedNode(NamedNode linkedNode);
    public NamedNode getLinkedNode();
}
