package gov.nih.dgarrett.jecand.graphics;

import javax.swing.ButtonModel;

/**
 * A ButtonModel that also carries the item it acts on. setItem must be called before painting.
 */
public interface ItemButtonModel<T> extends ButtonModel {
    /** sets the item that is selected before displaying/hiding the ItemMenuModel. 
     * Should be called before paintMyComponent 
     * @param item - the selected item.
     */
    public void setItem(T item);
      
    /** The item set as the item when until hide is called (and for resizing).
     * @return the item.
     * @see setItem() 
     */
    public T getItem();
    }
