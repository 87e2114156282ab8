/*
 * Customises one row's copy of a popup menu for a PeakPick by copying entries from a default menu
 * component and binding them to that peak. The generic updateMenuChoices checks the source and
 * dispatches on component type. Combo boxes get the default items and a fresh
 * AssignerRuleItemListener. A JMenu is rebuilt as a radio group of new items. A plain menu item
 * gets a CopyJTableList action aimed at the peak and its managed column. In the combo and JMenu
 * paths the peak's assigner index picks the selected entry and, when baseText is set, the button
 * face text.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.ButtonFace;
import gov.nih.dgarrett.jecand.graphics.actions.CopyJTableList;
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

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class AssignButtonPopup extends ButtonPopupColumnValue implements ColumnValue, Cloneable {

	/**
	 * Button face texts indexed by assigner index; each listener receives its own array clone, so
	 * later changes to this array's slots do not reach listeners already built.
	 */
	protected String[] baseText = null;

	public AssignButtonPopup() {
		super();
	}

	@Override
	protected String getKey(Object source) {
		// Rows are keyed by the peak's project name; any other source gives a null key.
		if (source instanceof PeakPick) {
			return (((PeakPick) source).getProjectName());
		} else {
			return (null);
		}
	}

	protected void updateMenuChoices(ComboBoxMenuElement newComboBox, ComboBoxMenuElement defComboBox, ButtonPopup buttonPopup, ColumnValue managedColumn, PeakPick peakPick) {
		if ((null == newComboBox) || (null == defComboBox) || (null == peakPick)) {
			return;
		}
		// Only a default combo with the "assignerRuleChooser" action command is handled; any other
		// combo is left untouched.
		String actionCommand = defComboBox.getActionCommand();
		if ((null != actionCommand) && actionCommand.equals("assignerRuleChooser")) {
			//Remove listeners bound to earlier peaks
			for (ItemListener oldListener : newComboBox.getItemListeners()) {
				if (oldListener instanceof AssignerRuleItemListener) {
					newComboBox.removeItemListener(oldListener);
				}
			}
			//Items
			newComboBox.removeAllItems();
			ComboBoxModel defComboModel = defComboBox.getModel();
			for (int i = 0; i < defComboModel.getSize(); i++) {
				newComboBox.addItem(defComboModel.getElementAt(i));
			}//end loop
			//Update Listener
			int assignerIndx = peakPick.getAssignerIndx();
			// This listener is attached only after the selection below is set, so restoring the
			// peak's own index does not trigger it.
			AssignerRuleItemListener itemListener = new AssignerRuleItemListener();
			itemListener.setPeakPick(peakPick);
			itemListener.setButtonPopup(buttonPopup);
			if (null != baseText) {
				itemListener.setBaseText(baseText.clone());
				// An out-of-range index leaves the face text alone; with three base texts, index 3
				// or -1 is skipped.
				if ((assignerIndx >= 0) && (assignerIndx < baseText.length)) {
					ButtonFace buttonFace = buttonPopup.getButtonFace();
					if (null != buttonFace) {
						buttonFace.setBaseText(baseText[assignerIndx]);
					}
				}
			}
			if (managedColumn instanceof PeakPickAssignment) {
				itemListener.setAssignTableColumn((PeakPickAssignment) managedColumn);
			}
			//Selection
			newComboBox.setSelectedIndex(peakPick.getAssignerIndx());

			//Set Combo Box Attributes
			newComboBox.addItemListener(itemListener);
			newComboBox.setUseDynamicProperty(defComboBox.isUseDynamicProperty());
			newComboBox.setActionCommand(defComboBox.getActionCommand());
		}
	}

	protected void updateMenuChoices(JMenu newMenu, JMenu defMenu, ButtonPopup buttonPopup, ColumnValue managedColumn, PeakPick peakPick) {
		if ((null == newMenu) || (null == defMenu) || (null == peakPick)) {
			return;
		}
		PeakPickAssignment autoAssignColumn = null;
		if ((null != managedColumn) && (managedColumn instanceof PeakPickAssignment)) {
			autoAssignColumn = (PeakPickAssignment) managedColumn;
		}
		String actionCommand = defMenu.getActionCommand();
		// As in the combo path, only the "assignerRuleChooser" menu is rebuilt.
		if ((null != actionCommand) && actionCommand.equals("assignerRuleChooser")) {
			AssignerRuleItemListener itemListener = new AssignerRuleItemListener();
			itemListener.setPeakPick(peakPick);
			itemListener.setButtonPopup(buttonPopup);
			if (null != autoAssignColumn) {
				itemListener.setAssignTableColumn(autoAssignColumn);
			}
			int assignerIndx = peakPick.getAssignerIndx();
			if (null != baseText) {
				itemListener.setBaseText(baseText.clone());
				if ((assignerIndx >= 0) && (assignerIndx < baseText.length)) {
					ButtonFace buttonFace = buttonPopup.getButtonFace();
					if (null != buttonFace) {
						buttonFace.setBaseText(baseText[assignerIndx]);
					}
				}
			}
			//Keep the rule of the popup's action in step with the assigner index
			ActionListener actionListener = buttonPopup.getActionListener();
			if (actionListener instanceof UpdateTableRule) {
				Rule rule = ((UpdateTableRule) actionListener).getRule();
				if ((null != rule) && (rule instanceof AbstractRuleSet)) {
					((AbstractRuleSet) rule).setRuleID(assignerIndx);
				}
			}

			JMenuItem newMenuItem = null;
			JMenuItem defMenuItem = null;
			JMenuItem selectedMenuItem = null;
			ButtonGroup buttonGroup = new ButtonGroup();
			ButtonModel buttonModel = null;
			ButtonModel buttonModelSelected = null;

			//Rebuild the new Menu from copies of the default menu's items
			newMenu.removeAll();
			newMenu.setText(defMenu.getText());
			int menuCount = defMenu.getItemCount();
			// Each copy is a fresh instance of the default item's runtime class via its
			// no-argument constructor; if that fails the stack trace is printed and the slot is
			// skipped, while i still counts default positions.
			for (int i = 0; i < menuCount; i++) {
				defMenuItem = defMenu.getItem(i);
				Class menuItemClass = defMenuItem.getClass();
				newMenuItem = null;
				try {
					newMenuItem = (JMenuItem) menuItemClass.newInstance();
				} catch (Exception except) {
					except.printStackTrace();
				}
				if (null != newMenuItem) {
					// The first created item is the fallback selection when the assigner index
					// matches no created item, for example -1.
					if (null == selectedMenuItem) {
						selectedMenuItem = newMenuItem;
					}
					if (null != defMenuItem.getText()) {
						newMenuItem.setText(defMenuItem.getText());
					}
					if (null != defMenuItem.getIcon()) {
						newMenuItem.setIcon(defMenuItem.getIcon());
					}

					//Selected Button
					buttonModel = newMenuItem.getModel();
					if (i == assignerIndx) {
						buttonModelSelected = buttonModel;
					}

					// The listener watches each item's model, and the ButtonGroup keeps only one
					// item selected at a time.
					buttonModel.addItemListener(itemListener);
					buttonGroup.add(newMenuItem);
					newMenu.add(newMenuItem);
				}
			}
			// Selection is made after every item is wired, so this setSelected call reaches the
			// itemListener.
			if (null != buttonModelSelected) {
				buttonModelSelected.setSelected(true);
			} else if (null != selectedMenuItem) {
				buttonModel = selectedMenuItem.getModel();
				buttonModel.setSelected(true);
			}

			newMenu.setActionCommand(defMenu.getActionCommand());
		}
	}

	protected void updateMenuChoices(JMenuItem newMenu, JMenuItem defMenu, ButtonPopup buttonPopup, ColumnValue managedColumn, PeakPick peakPick) {
		if ((null == newMenu) || (null == defMenu) || (null == peakPick)) {
			return;
		}
		PeakPickAssignment autoAssignColumn = null;
		if ((null != managedColumn) && (managedColumn instanceof PeakPickAssignment)) {
			autoAssignColumn = (PeakPickAssignment) managedColumn;
		}
		String projectName = peakPick.getProjectName();
		Action defAction = defMenu.getAction();
		// An action, a project name and a PeakPickAssignment column are all required; otherwise
		// the item is unchanged.
		if ((null == defAction) || (null == projectName) || (null == autoAssignColumn)) {
			return;
		}
		if (defAction instanceof CopyJTableList) {
			Action action = newMenu.getAction();
			// The default action is cloned once per new item and kept; later rows only retarget
			// its peak and column.
			if (null == action) {
				action = (Action) ((CopyJTableList) defAction).clone();
				newMenu.setAction(action);
			}
			CopyJTableList copyAction = (CopyJTableList) action;
			copyAction.setPeakPick(peakPick);
			copyAction.setManagedColumn(autoAssignColumn);
		}
	}

	@Override
	protected void updateMenuChoices(JComponent newMenuComp, JComponent defMenuComp, ButtonPopup buttonPopup, ColumnValue managedColumn, Object source) {
		if ((null == newMenuComp) || (null == defMenuComp) || (null == source)) {
			return;
		}
		if (!(source instanceof PeakPick)) {
			return;
		}
		//ComboBox Menu
		if ((newMenuComp instanceof ComboBoxMenuElement) && (defMenuComp instanceof ComboBoxMenuElement)) {
			updateMenuChoices((ComboBoxMenuElement) newMenuComp, (ComboBoxMenuElement) defMenuComp, buttonPopup, managedColumn, (PeakPick) source);
		}
		//JMenu
		if ((newMenuComp instanceof JMenu) && (defMenuComp instanceof JMenu)) {
			updateMenuChoices((JMenu) newMenuComp, (JMenu) defMenuComp, buttonPopup, managedColumn, (PeakPick) source);
		} //JMenuItem
		else if ((newMenuComp instanceof JMenuItem) && (defMenuComp instanceof JMenuItem)) {
			updateMenuChoices((JMenuItem) newMenuComp, (JMenuItem) defMenuComp, buttonPopup, managedColumn, (PeakPick) source);
		}
	}

	/**
	 * The array is stored as passed, not copied; listeners built later clone whatever it holds
	 * then.
	 */
	public void setBaseText(String[] value) {
		baseText = value;
	}

	public String[] getBaseText() {
		return (baseText);
	}
}
