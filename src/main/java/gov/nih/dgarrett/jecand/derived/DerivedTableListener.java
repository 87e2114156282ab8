package gov.nih.dgarrett.jecand.derived;

import java.util.EventListener;

/**
 * DerivedTableListener - a class that listens for significant changes to a derived table.
 */

public interface DerivedTableListener extends EventListener {

    /**
     * Value events carry element ID -1; element events carry the element's position in the value.
     */
    public void addedValue(DerivedTableEvent event);
    public void removedValue(DerivedTableEvent event);
    public void addedElement(DerivedTableEvent event);
    public void removedElement(DerivedTableEvent event);

}
