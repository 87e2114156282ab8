package gov.nih.dgarrett.jecand.graphics;

import javax.swing.JToggleButton;

/** The ToggleItemButtonModel is the toggle button (check box,
 *  radio button) counterpart of DefaultItemButtonModel: it keeps
 *  the selected state on a press and carries an Item type
 *  property value.
 *
 */
public class ToggleItemButtonModel<T>
                       extends JToggleButton.ToggleButtonModel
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


} // end class ToggleItemButtonModel
