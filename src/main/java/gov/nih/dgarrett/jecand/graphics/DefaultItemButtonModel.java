package gov.nih.dgarrett.jecand.graphics;

import javax.swing.DefaultButtonModel;

/** The DefaultItemButtonModel provides a simple
 *  default model for buttons that use an Item type
 *  property value.
 *
 */
public class DefaultItemButtonModel<T>
                       extends DefaultButtonModel
                       implements ItemButtonModel<T>    {

  /**
   * Kept beside the normal button state. Setting it fires no change event.
   */
  protected T          item      = null;

//------------------------------------------------------------------------

  public void setItem(T value) {
    item = value;
  }

  public T getItem() {
    return item;
  }


} // end class DefaultItemButtonModel
