package gov.nih.dgarrett.jecand.graphics.tree;

/**
 * The user Object can NOT be a MasterModelNode any Nodes contained in the
 * userObject MUST be stored as NamedNodes (ie direct children of this Node.)
 * It is almost certainly an accident that the UserObject contains a node.
 *
 *
 */

public class UserObjectException extends RuntimeException {

  /**
  * Default Constructor.
  */
 public UserObjectException() {
 }

/**
 * Constructor
 *
 * @param node
 */
 public UserObjectException(NamedNode node) {
 	super( "User Object Can NOT be a NamedNode\n"
  		+ "this Tree Path:       " + AbstractNode.getTreePath(node) + "\n"
  		+ "userObject Tree Path  " + AbstractNode.getTreePath((NamedNode)node.getUserObject() )
  	);
 }

 public UserObjectException(String s) {
 	super(s);
 }

}
