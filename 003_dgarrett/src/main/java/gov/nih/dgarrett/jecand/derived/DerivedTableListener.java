/*
 * Callbacks a derived table fires after adding or removing a value or adding an element to one.
 */
package gov.nih.dgarrett.jecand.derived;

import java.util.EventListener;

public interface DerivedTableListener extends EventListener {

	public void addedValue(DerivedTableEvent event);

	public void removedValue(DerivedTableEvent event);

	public void addedElement(DerivedTableEvent event);

}
