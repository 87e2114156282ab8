/*
 * A chainable action that is also an ordered list of chainable actions; iterateActionPerformed
 * passes one caller's data through the members.
 */
package gov.nih.dgarrett.jecand.actions;

import java.util.Iterator;

public interface ActionChain extends ChainableAction {
  void iterateActionPerformed(Object data, ChainableAction caller);
	int size();
	boolean isEmpty();
	boolean contains(ChainableAction value);
	Iterator iterator();
	boolean add(ChainableAction value);
	void addFirst(ChainableAction value);
	boolean remove(ChainableAction value);
}
