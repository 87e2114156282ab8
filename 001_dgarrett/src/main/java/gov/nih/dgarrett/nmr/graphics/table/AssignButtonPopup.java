/*
 * Fills the assigner-rule chooser inside a table cell's popup button for one peak pick by copying
 * the choices of a default combo box or menu into the cell's own component. The generic
 * updateMenuChoices accepts only PeakPick sources and picks the combo or menu path from the
 * component types. Both paths act only when the default's action command is "assignerRuleChooser".
 * Each builds a fresh AssignerRuleItemListener bound to the peak pick, the popup and, when
 * present, the managed PeakPickAssignment column. Each also sets the button face label from
 * baseText at the pick's assigner index.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.ButtonFace;
import gov.nih.dgarrett.jecand.graphics.actions.UpdateTableRule;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.choices.ComboBoxMenuElement;
import gov.nih.dgarrett.jecand.graphics.table.ButtonPopupColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.rule.AbstractRuleSet;
import gov.nih.dgarrett.jecand.rule.Rule;
import gov.nih.dgarrett.nmr.graphics.event.AssignerRuleItemListener;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class AssignButtonPopup extends ButtonPopupColumnValue implements ColumnValue, Cloneable {

	/**
	 * Labels indexed by assigner index: the entry at the peak pick's index becomes the button face
	 * text, and each new listener receives its own clone of the array. When null, both steps are
	 * skipped.
	 */
	protected String[] baseText = null;

	@Override
	protected String getKey(Object source) {
		// Rows are keyed by project name, so picks from the same project share a key; any other
		// source gets a null key.
		if(source instanceof PeakPick)
			return ((PeakPick) source).getProjectName();
		return null;
	}

	protected void updateMenuChoices(ComboBoxMenuElement newComboBox,
	                                 ComboBoxMenuElement defComboBox,
	                                 ButtonPopup buttonPopup,
	                                 ColumnValue managedColumn,
	                                 PeakPick peakPick) {

		if(null == newComboBox || null == defComboBox || null == peakPick)
			return;

		AssignerRuleItemListener itemListener;
		String actionCommand = defComboBox.getActionCommand();
		if(null != actionCommand && actionCommand.equals("assignerRuleChooser")) {
			// Listeners from earlier updates are removed so only the current peak pick is bound.
			ItemListener[] oldListeners = newComboBox.getItemListeners();
			for(int i = 0; i < oldListeners.length; i++) {
				if(oldListeners[i] instanceof AssignerRuleItemListener)
					newComboBox.removeItemListener(oldListeners[i]);
			}
			// Items are cleared and recopied from the default model, so the cell's list follows
			// the default even if that list changed since the last update.
			newComboBox.removeAllItems();

			ComboBoxModel defComboModel = defComboBox.getModel();
			for(int i = 0; i < defComboModel.getSize(); i++) {
				newComboBox.addItem(defComboModel.getElementAt(i));
			}

			int assignerIndx = peakPick.getAssignerIndx();

			itemListener = new AssignerRuleItemListener();
			itemListener.setPeakPick(peakPick);
			itemListener.setButtonPopup(buttonPopup);
			if(null != baseText) {
				itemListener.setBaseText((String[]) baseText.clone());
				// An index outside baseText, for example 4 with three labels, leaves the button
				// face text as it was.
				if(assignerIndx >= 0 && assignerIndx < baseText.length) {
					ButtonFace buttonFace = buttonPopup.getButtonFace();
					if(null != buttonFace) {
						buttonFace.setBaseText(baseText[assignerIndx]);
					}
				}
			}
			if(managedColumn instanceof PeakPickAssignment) {
				itemListener.setAssignTableColumn((PeakPickAssignment) managedColumn);
			}

			// The pick's index is selected before the new listener is attached, so this initial
			// selection is not passed to that listener.
			newComboBox.setSelectedIndex(peakPick.getAssignerIndx());
			newComboBox.addItemListener(itemListener);
			newComboBox.setUseDynamicProperty(defComboBox.isUseDynamicProperty());
			newComboBox.setActionCommand(defComboBox.getActionCommand());
		}
	}

	protected void updateMenuChoices(JMenu newMenu,
	                                 JMenu defMenu,
	                                 ButtonPopup buttonPopup,
	                                 ColumnValue managedColumn,
	                                 PeakPick peakPick) {

		if(null == newMenu || null == defMenu || null == peakPick)
			return;

		AssignerRuleItemListener itemListener;
		String actionCommand = defMenu.getActionCommand();
		if(null != actionCommand && actionCommand.equals("assignerRuleChooser")) {

			itemListener = new AssignerRuleItemListener();
			itemListener.setPeakPick(peakPick);
			itemListener.setButtonPopup(buttonPopup);
			if(managedColumn instanceof PeakPickAssignment) {
				itemListener.setAssignTableColumn((PeakPickAssignment) managedColumn);
			}
			int assignerIndx = peakPick.getAssignerIndx();
			if(null != baseText) {
				itemListener.setBaseText((String[]) baseText.clone());
				if(assignerIndx >= 0 && assignerIndx < baseText.length) {
					ButtonFace buttonFace = buttonPopup.getButtonFace();
					if(null != buttonFace) {
						buttonFace.setBaseText(baseText[assignerIndx]);
					}
				}
			}
			ActionListener actionListener = buttonPopup.getActionListener();
			// When the popup's action is an UpdateTableRule over a rule set, the rule ID is set to
			// the same assigner index that the menu marks as selected.
			if(actionListener instanceof UpdateTableRule) {
				Rule rule = ((UpdateTableRule) actionListener).getRule();
				if(null != rule && rule instanceof AbstractRuleSet) {
					((AbstractRuleSet) rule).setRuleID(assignerIndx);
				}
			}

			JMenuItem newMenuItem = null;
			JMenuItem defMenuItem = null;
			JMenuItem selectedMenuItem = null;
			ButtonGroup buttonGroup = new ButtonGroup();
			ButtonModel buttonModel = null, buttonModelSelected = null;

			// The menu is rebuilt from scratch on every call, so items and listeners bound to a
			// previous peak pick do not remain.
			newMenu.removeAll();
			newMenu.setText(defMenu.getText());
			int menuCount = defMenu.getItemCount();
			for(int i = 0; i < menuCount; i++) {
				defMenuItem = defMenu.getItem(i);
				Class menuItemClass = defMenuItem.getClass();
				newMenuItem = null;
				try {
					// Each copy is a new instance of the default item's own class, made through
					// its no-argument constructor. If that fails, the stack trace is printed and
					// the item is skipped, but later items are still matched by their default
					// index i.
					newMenuItem = (JMenuItem) menuItemClass.newInstance();
				}
				catch (Exception except) {
					except.printStackTrace();
				}

				if(null != newMenuItem) {
					// The first item created is kept as the fallback selection.
					if(null == selectedMenuItem)
						selectedMenuItem = newMenuItem;
					if(null != defMenuItem.getText())
						newMenuItem.setText(defMenuItem.getText());
					if(null != defMenuItem.getIcon())
						newMenuItem.setIcon(defMenuItem.getIcon());
					buttonModel = newMenuItem.getModel();
					if(i == assignerIndx) {
						buttonModelSelected = buttonModel;
					}
					buttonModel.addItemListener(itemListener);
					// The shared ButtonGroup makes the copies mutually exclusive, so selecting one
					// clears the others.
					buttonGroup.add(newMenuItem);
					newMenu.add(newMenuItem);
				}
			}
			// Selection is made after every listener is attached. With three default items and an
			// assigner index of 5, no model matches, so the first item is selected instead.
			if(null != buttonModelSelected) {
				buttonModelSelected.setSelected(true);
			}
			else if(null != selectedMenuItem) {
				buttonModel = selectedMenuItem.getModel();
				buttonModel.setSelected(true);
			}
			newMenu.setActionCommand(defMenu.getActionCommand());
		}
	}

	@Override
	protected void updateMenuChoices(JComponent newMenuComp,
	                                 JComponent defMenuComp,
	                                 ButtonPopup buttonPopup,
	                                 ColumnValue managedColumn,
	                                 Object source) {

		// Non-PeakPick sources are ignored, and the cell keeps whatever choices it already had.
		if(null == newMenuComp || null == defMenuComp || null == source || !(source instanceof PeakPick))
			return;

		if(newMenuComp instanceof ComboBoxMenuElement && defMenuComp instanceof ComboBoxMenuElement) {
			updateMenuChoices((ComboBoxMenuElement) newMenuComp,
			                  (ComboBoxMenuElement) defMenuComp,
			                  buttonPopup,
			                  managedColumn,
			                  (PeakPick) source);
		}
		if(newMenuComp instanceof JMenu && defMenuComp instanceof JMenu) {
			updateMenuChoices((JMenu) newMenuComp, (JMenu) defMenuComp, buttonPopup, managedColumn, (PeakPick) source);
		}
	}

	public void setBaseText(String[] value) {
		baseText = value;
	}

	public String[] getBaseText() {
		return baseText;
	}

}
