/*
 * Getter and setter pair for an object's associated group NamedNode.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

public interface  WithGroupNode {
    public void setGroupNode(NamedNode groupNode);
    public NamedNode getGroupNode();
}
