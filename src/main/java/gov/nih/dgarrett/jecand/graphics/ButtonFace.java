package gov.nih.dgarrett.jecand.graphics;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.border.Border;

/**
 * Keeps a button's border, text and icon in step with a boolean state. When a JMenuItem is set,
 * its selection supplies the state.
 */
public class ButtonFace implements Cloneable {

	// The button to update
	protected AbstractButton button = null;

	// A menuItem to trigger the update
	protected JMenuItem menuItem = null;

	// The ItemListener for the menuItem
	protected ItemListener itemListener = null;
	
	// The current state of the menuItem
	protected boolean state = false;

	/* DISPLAY INDICATORS */
	// border display indicators.
	protected boolean updateBorder = true;
	protected Border outerTrueBorder = BorderFactory.createLineBorder(Color.red, 2);
	protected Border outerFalseBorder = BorderFactory.createLineBorder(Color.black, 2);
	protected Border trueBorder = null;
	protected Border falseBorder = null;

	// Text display indicators
	protected boolean updateText = false;
	protected String baseText = null;
	protected String optionalText = null; // optional text to display below main
											// text
	protected String trueText = null; // if button is highighted
	protected String falseText = null; // text if button is grey or not
										// highlighted

	protected boolean updateIcon = false;
	protected Icon baseIcon = null;
	protected Icon trueIcon = null; // if button is highighted or menuItem is
									// selected
	protected Icon falseIcon = null; // icon if button is grey or not
										// highlighted or menuItem is not
										// selected

	public ButtonFace() {
		super();
	}

	@Override
	public Object clone() {
		try {
			// The copy is shallow. It shares the button, menu item and borders, but not the
			// itemListener, which stays bound to the original instance.
			ButtonFace aClone = (ButtonFace) super.clone();
			aClone.itemListener = null;
			return aClone;
		} catch (CloneNotSupportedException e) {
			// this shouldn't happen since we are Cloneable
			throw new InternalError();
		}
	}

	/**
	 * Associate this buttonFace with a AbstractButton.
	 * 
	 * @param value
	 *            The button whose display is updated.
	 */
	public void setButton(AbstractButton value) {
		button = value;
	}

	public AbstractButton getButton() {
		return button;
	}

	/**
	 * Associate this buttonFace with a MenuItem.
	 * 
	 * @param value
	 *            The menuItem to trigger the display updates (whenever
	 *            selected).
	 */
	public void setMenuItem(JMenuItem value) {
		// remove itemListener if already set
		if ((null != menuItem) && (null != itemListener)) {
			// Detaching first stops the old menu item from still driving this button.
			menuItem.removeItemListener(itemListener);
		}

		menuItem = value;

		if (null != menuItem) {

			// create itemListener if needed
			if (null == itemListener) {
				// One listener is created and reused for every later menu item.
				itemListener = new SelectedItemListener();
			}
			// add itemListener to menuItem
			menuItem.addItemListener(itemListener);

			// Update the button display.
			updateDisplay();
		}
	}

	public JMenuItem getMenuItem() {
		return menuItem;
	}

	public void setUpdateText(boolean value) {
		updateText = value;
	}

	public boolean isUpdateText() {
		return updateText;
	}

	public void setBaseText(String value) {
		// Base and optional text redraw at once. True and false text and all icon setters do not,
		// so call updateDisplay after changing those.
		baseText = value;
		updateDisplay();
	}

	public String getBaseText() {
		return baseText;
	}

	public void setOptionalText(String value) {
		optionalText = value;
		updateDisplay();
	}

	public String getOptionalText() {
		return optionalText;
	}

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

	public void setBaseIcon(Icon value) {
		baseIcon = value;
	}

	public Icon getBaseIcon() {
		return baseIcon;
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

	protected void updateBorderDisplay() {

		if (null == trueBorder) {
			// The compound borders are built once, around the button's border at first use. Later
			// changes to the outer borders or the button do not rebuild them.
			Border defaultBorder = button.getBorder();
			// create trueBorder as a compound of defaultBorder and
			// outerTrueBorder
			trueBorder = BorderFactory.createCompoundBorder(outerTrueBorder, defaultBorder);
			falseBorder = BorderFactory.createCompoundBorder(outerFalseBorder, defaultBorder);
		}
		if (state) {
			button.setBorder(trueBorder);
		} else {
			button.setBorder(falseBorder);
		}

	}

	protected void updateTextDisplay() {

		// When neither base text nor text for the current state exists, the button's existing text
		// is left unchanged.
		if ((null == baseText) && ((state && (null == trueText)) || (!state && (null == falseText))))
			return;
		StringBuffer sBuff = new StringBuffer(10);
		if (null != baseText) {
			sBuff.append(baseText);
		}
		if (state) {
			if (null != trueText) {
				sBuff.append(trueText);
			}
		} else {
			if (null != falseText) {
				sBuff.append(falseText);
			}
		}
		if (null != optionalText) {
			// The html prefix makes Swing render the <br>. For base "Zoom", true text " On" and
			// optional "x2", the result is "<html>Zoom On<br>x2".
			sBuff.insert(0, "<html>");
			sBuff.append("<br>" + optionalText);
		}
		button.setText(sBuff.toString());
	}

	protected void updateIconDisplay() {

		// If the current state has no icon, the previous icon stays.
		if (state) {
			if (null != trueIcon) {
				button.setIcon(trueIcon);
			}
		} else {
			if (null != falseIcon) {
				button.setIcon(falseIcon);
			}
		}
	}

	/**
	 * Update the display of the button using the current "state"
	 */
	public void updateDisplay() {
		// Without a button nothing changes, not even the state. baseIcon is applied only when
		// updateIcon is off.
		if (null == button)
			return;

		// A menu item's selection overrides any state passed to updateDisplay(boolean).
		if (null != menuItem) {
			state = menuItem.isSelected();
		}

		// update the border
		if (updateBorder)
			updateBorderDisplay();

		// update the text
		if (updateText)
			updateTextDisplay();

		// update the icon
		if (updateIcon)
			updateIconDisplay();
		else if (null != baseIcon)
			button.setIcon(baseIcon);

	}

	/**
	 * Update the display of the button using the indicated state
	 * 
	 * @param state
	 *            The new state to be used for this button.
	 */
	public void updateDisplay(boolean state) {
		this.state = state;
		updateDisplay();
	}

	/**
	 * Update the display of the button using the new state
	 * 
	 * @param state
	 *            The new state to be used for this button; if state is a
	 *            Boolean; otherwise ignored.
	 */
	public void updateDisplay(Object state) {
		// Values that are not Boolean are ignored without any change.
		if ((null == button) || (null == state) || !(state instanceof Boolean))
			return;
		updateDisplay(((Boolean) state).booleanValue());
	}

	/**
	 * Internal handling of a SelectionItem event
	 */
	protected class SelectedItemListener implements ItemListener {
		public SelectedItemListener() {
		}

		/**
		 * Update the button display when the menuItem changes.
		 */
		@Override
		public void itemStateChanged(ItemEvent itemEvent) {

			if ((null == menuItem) || (null == itemEvent))
				return;

			Object itemObject = itemEvent.getItem();
			// Only events whose item is this exact menu item are handled.
			if (!(itemObject instanceof JMenuItem) || !(itemObject == menuItem))
				return;

			updateDisplay();
		}
	}

}
