package gov.nih.dgarrett.jecand.graphics.tree;

import java.util.HashMap;

/**
 * The lowest level store for Properties.  It may have zero or more children.
 */
public class ValueNode_V1 extends Node_V1 implements  Cloneable, NamedNode {

  /**
   * Clone this node.  The childType and metaData maps are copied so that the
   * clone does not share them with this node.
   *
   * @return the cloned node.
   */
  public Object clone() {
    ValueNode_V1 ditto = (ValueNode_V1) super.clone();
    ditto.childType = (HashMap) childType.clone();
    ditto.metaData = (HashMap) metaData.clone();
    return ditto;
  }


}
