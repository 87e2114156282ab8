package gov.nih.dgarrett.jecand.graphics.tree;

/** 
 * Property Node of Property Tree.
 * 
 */

public interface PropertyNode
	extends NamedNode
{
}
