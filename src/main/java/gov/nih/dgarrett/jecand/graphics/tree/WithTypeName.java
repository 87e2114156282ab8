package gov.nih.dgarrett.jecand.graphics.tree;

/**
 * An interface that defines methods to hold a Type from a Tree
 * "Result Table".
 *
 * @see gov.nih.dgarrett.jecand.graphics.tree.NamedNode
 */
public interface WithTypeName {

  public void setTypeName(String name);
  public String getTypeName();
}
