package gov.nih.dgarrett.jecand.graphics;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.border.Border;

/**   ButtonFace supports visual display of toggle buttons
 *  (AbstractButton::setSelected()) under a box layout.
 *  When a box layout does not use Border Layout they
 *  do not react to fixed size directives.  ButtonFace
 *  converts these button displays into a standard form for
 *  easy visual display.
 *
 */

public class ButtonFace implements Cloneable {

  //-------------------------- variable declarations ----------------------

  protected AbstractButton          button     = null;

  /**
   * When set, this menu item's selection replaces state on every updateDisplay, so a state passed
   * to updateDisplay(boolean) only lasts until that call reads the item.
   */
  protected JMenuItem               menuItem   = null;

  protected ItemListener            itemListener
                                               = null;

  /**
   * The state shown: true selects the true border, text and icon, false the false ones.
   */
  protected       boolean           state      = false;

  // border
  protected       boolean           updateBorder
                                               = true;

  // line width and color are ignored for non Line Borders
  protected       Border            outerTrueBorder
                                               = BorderFactory.createLineBorder(
                                                                  Color.red, 2);

  /**
   * These outer borders are read only when trueBorder is first built; setting them later changes
   * nothing already shown.
   */
  protected       Border            outerFalseBorder
                                               = BorderFactory.createLineBorder(
                                                                  Color.black, 2);

  /**
   * trueBorder and falseBorder stay null until the first border update, then are kept and reused.
   */
  protected       Border            trueBorder = null;

  protected       Border            falseBorder
                                               = null;

  // text and icon
  protected       boolean           updateText = false;

  protected       String            baseText   = null;

  protected       String            optionalText
                                               = null;

  protected       String            trueText    = null;

  protected       String            falseText   = null;

  protected       boolean           updateIcon = false;

  protected       Icon              trueIcon    = null;

  protected       Icon              falseIcon   = null;

  //-------------------------- method declarations ------------------------

  public Object clone() {
    try {
      // The copy is shallow: the clone shares button, menuItem and borders, but not the listener,
      // an inner instance tied to the original.
      ButtonFace aClone =
                        (ButtonFace)super.clone();

      aClone.itemListener = null;

      return aClone;
    }
    catch(CloneNotSupportedException e) {

      // should never happen
      throw new InternalError();
    }
  } // end clone


  /** Defines the button for which this selection display is
   *  being defined.
   *
   * @param value
   */
  public void setButton(AbstractButton value) {
    button = value;
  }


  /** Gets the button for which this selection display is
   *  being defined.
   */
  public AbstractButton getButton() {
    return button;
  }


  /** setMenuItem defines a specific JMenuItem which controls
   *  the state of this button.  Otherwise the button must
   *  have an associated state variable.
   *
   * @param value
   */
  public void setMenuItem(JMenuItem value) {
    // Detach from the previous menu item first, so it stops driving this display once it is
    // replaced.
    if(null != menuItem && null != itemListener) {
      menuItem.removeItemListener(itemListener);
    }

    menuItem = value;

    if(null != menuItem) {
      // One listener is created and reused across successive menu items.
      if(null == itemListener) {
        itemListener = new SelectedItemListener();
      }

      menuItem.addItemListener(itemListener);

      // Show the new item's current selection right away instead of waiting for its next change.
      updateDisplay();
    }
  } // end setMenuItem


  /** getMenuItem gets the specific JMenuItem which
   *  controls the state of this button.
   */
  public JMenuItem getMenuItem() {
    return menuItem;
  }


  public void setUpdateText(boolean value) {
    updateText = value;
  }

  public boolean isUpdateText() {
    return updateText;
  }


  /** setBaseText defines an initial string to display
   *  for the button.  Other strings are appended to it
   *  and the display is updated.
   *
   * @param value
   */
  public void setBaseText(String value) {
    baseText = value;

    updateDisplay();
  } // end setBaseText


  public String getBaseText() {
    return baseText;
  }


  public void setOptionalText(String value) {
    optionalText = value;

    updateDisplay();
  } // end setOptionalText


  public String getOptionalText() {
    return optionalText;
  }


  /**
   * The text, icon and update flag setters do not redraw; changes show at the next updateDisplay.
   */
  public void setTrueText(String value) {
    trueText = value;
  }

  public String getTrueText() {
    return trueText;
  }


  public void setFalseText(String value) {
    falseText = value;
  }

  public String getFalseText() {
    return falseText;
  }


  public void setUpdateIcon(boolean value) {
    updateIcon = value;
  }

  public boolean isUpdateIcon() {
    return updateIcon;
  }


  public void setTrueIcon(Icon value) {
    trueIcon = value;
  }

  public Icon getTrueIcon() {
    return trueIcon;
  }


  public void setFalseIcon(Icon value) {
    falseIcon = value;
  }

  public Icon getFalseIcon() {
    return falseIcon;
  }


  public void setUpdateBorder(boolean value) {
    updateBorder = value;
  }

  public boolean isUpdateBorder() {
    return updateBorder;
  }

  public void setOuterTrueBorder(Border value) {
    outerTrueBorder = value;
  }

  public Border getOuterTrueBorder() {
    return outerTrueBorder;
  }


  public void setOuterFalseBorder(Border value) {
    outerFalseBorder = value;
  }

  public Border getOuterFalseBorder() {
    return outerFalseBorder;
  }


  /** updateBorderDisplay sets the button border to reflect the
   *  defined state.  The compound borders are built once from
   *  the button's current border.
   */
  protected void updateBorderDisplay() {
    // Built once, around whatever border the button has at that moment. A later setButton or outer
    // border change does not rebuild them.
    if(null == trueBorder) {
      Border defaultBorder
                       = button.getBorder();

      trueBorder = BorderFactory.createCompoundBorder(
                                          outerTrueBorder,
                                          defaultBorder);

      falseBorder = BorderFactory.createCompoundBorder(
                                          outerFalseBorder,
                                          defaultBorder);
    }

    if(state) {
      button.setBorder(trueBorder);
    }
    else {
      button.setBorder(falseBorder);
    }
  } // end updateBorderDisplay


  protected void updateTextDisplay() {
    // With no base text and no text for the current state, the button's existing text is left as
    // is rather than blanked.
    if(null == baseText &&
                 (state && null == trueText ||
                                !state && null == falseText)) {
      return;
    }

    StringBuffer sBuff = new StringBuffer(10);

    // only do the parts that have been specifically changed

    if(null != baseText) {
      sBuff.append(baseText);
    }

    if(state) {
      if(null != trueText) {
        sBuff.append(trueText);
      }
    }
    else {
      if(null != falseText) {
        sBuff.append(falseText);
      }
    }

    // add optional values to the end of text string

    if(null != optionalText) {
      // Optional text switches the label to HTML so it can sit on a second line. Example: base
      // "Gain", true text " on", optional "x2" gives "<html>Gain on<br>x2".
      sBuff.insert(0, "<html>");
      sBuff.append("<br>" + optionalText);
    }

    button.setText(sBuff.toString());
  } // end updateTextDisplay


  protected void updateIconDisplay() {
    // A null icon for the current state leaves the icon already on the button.
    if(state) {
      if(null != trueIcon) {
        button.setIcon(trueIcon);
      }
    }
    else {
      if(null != falseIcon) {
        button.setIcon(falseIcon);
      }
    }
  } // end updateIconDisplay


  /** updateDisplay will change the appearance of the given button
   *  to reflect the defined state.  One or more of the
   *  altered displays can be defined depending on the active
   *  internal flags.
   */
  public void updateDisplay() {
    // Nothing is drawn and the menu item is not read until a button is set.
    if(null == button) {
      return;
    }

    // get the state settings

    if(null != menuItem) {
      state = menuItem.isSelected();
    }

    if(updateBorder) {
      updateBorderDisplay();
    }

    if(updateText) {
      updateTextDisplay();
    }

    if(updateIcon) {
      updateIconDisplay();
    }
  } // end updateDisplay


  public void updateDisplay(boolean state) {
    this.state = state;

    updateDisplay();
  }


  /** updateDisplay will change the appearance of the given
   *  button to reflect the defined state.
   *
   * @param state
   */
  public void updateDisplay(Object state) {
    // Null or non-Boolean values are ignored and leave the display unchanged.
    if(null ==  button || null == state || !(state instanceof Boolean)) {
      return;
    }

    updateDisplay(((Boolean)state).booleanValue());
  } // end updateDisplay


  /** SelectedItemListener sets up a listener that updates the
   *  display when a specific menu item is selected.
   */

  protected class SelectedItemListener implements ItemListener {

    /** All SelectedItemListener need is an empty constructor
     */
    public SelectedItemListener() {}


    /** Updates the display when the event comes from the
     *  controlling menu item.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
      if(null == menuItem ||  null == itemEvent) {
        return;
      }

      Object itemObject = itemEvent.getItem();

      // Only events whose item is the controlling menu item itself are acted on.
      if(!(itemObject instanceof JMenuItem) ||
                                    itemObject != menuItem) {
        return;
      }


      // Runs for both selection and deselection; updateDisplay reads the new state from the menu
      // item.
      updateDisplay();
    }
  } // end SelectedItemListener


} // end class ButtonFace
