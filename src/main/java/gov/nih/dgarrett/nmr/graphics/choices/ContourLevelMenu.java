/*
 * Shows one check box per contour level, labelled with its index, and keeps the rule's
 * "selectLevels" int array in step with the boxes. When a box is toggled, the stored array is read
 * from the rule's property cache and the indices of all checked boxes are collected. Only when the
 * two differ is the new array stored and the rule's actionPerformed called with null so it
 * reapplies. initLevels builds the boxes and registers this menu as their listener, and removeAll
 * detaches it.
 */
package gov.nih.dgarrett.nmr.graphics.choices;

import gov.nih.dgarrett.jecand.property.DynamicIntArray;
import gov.nih.dgarrett.jecand.property.DynamicPropertyCache;
import gov.nih.dgarrett.jecand.rule.Rule;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

public class ContourLevelMenu
	extends
		JMenu
	implements
		ActionListener,
		Cloneable,
		WithDebugLevel {
	
	
	protected Rule rule = null;
	
	protected JCheckBoxMenuItem[] levels = null;
	
	/**
	 * Rule property cached here; each getDynamicArrayLevels call refreshes it.
	 */
	private DynamicIntArray selectLevels = null;
	
	protected int debugLevel = 0;
	
	public ContourLevelMenu() {
		super();
	}
	
	public ContourLevelMenu(String newText) {
		super(newText);
	}
	
	
	@Override
	public void actionPerformed(
		ActionEvent actionEvent
	) {
		
		if (    null == actionEvent
		     || null == actionEvent.getActionCommand()) {
			return;
		}
		
		Object source = actionEvent.getSource();
		if (null == source || null == rule || !(source instanceof JCheckBoxMenuItem)) {
			return;
		}
		
		int[] oldLevels = getDynamicArrayLevels();
		int[] newLevels = getCheckBoxArrayLevels();
		
		// selectLevels is only known after getDynamicArrayLevels has run above, so this check has
		// to follow that call.
		if (null == selectLevels || !levelsAreDifferent(oldLevels, newLevels)) {
			return;
		}
		
		selectLevels.setValue(newLevels);
		rule.actionPerformed(null);

	}
	
	public void setSelected(int indx, boolean status) {
		
		if (null == levels) {
			return;
		}
		
		// indx must lie between 0 and levels.length - 1.
		levels[indx].setSelected(status);
		
	}
	
	protected int[] getDynamicArrayLevels() {
		if (null == rule) {
			return null;
		}
		
		DynamicPropertyCache propCache = rule.getPropertyCache();
		if (null == propCache) {
			return null;
		}
		selectLevels = (DynamicIntArray)propCache.get("selectLevels");
		if (null == selectLevels) {
			return null;
		}
		
		return (int[]) selectLevels.getValue();
	}
	
	/**
	 * The first pass counts the checked boxes to size the array, and the second fills it with
	 * their indices in ascending order; with boxes 1 and 3 checked out of 5 the result is {1,3},
	 * and with none checked it is null.
	 */
	protected int[] getCheckBoxArrayLevels() {
		
		if (null == levels) {
			return null;
		}
		
		int i = 0;		
		
		int levelsFound = 0;
		for (int l = 0; l < levels.length; l++) {
			if (null != levels[l] && levels[l].isSelected()) ++levelsFound;
		}
		if (0 == levelsFound) {
			return null;
		}
		
		int[] checkBoxLevels = new int[levelsFound];
		
		for (int l = 0; l < levels.length; l++) {
			if (null != levels[i] && levels[l].isSelected()) {
				checkBoxLevels[i] = l;
				i++;
			}
		}
		return checkBoxLevels;
	}
	
	/**
	 * Two nulls count as equal, and elements are compared by position, so {1,3} against {1,4}
	 * differs at index 1.
	 */
	protected boolean levelsAreDifferent(int[] oldLevels, int[] newLevels) {

		if (    (null == oldLevels  &&  null != newLevels)
			  || (null != oldLevels  &&  null == newLevels)) {
			return true;
		}
		
		if (null == oldLevels) {
			return false;
		}

		if ( oldLevels.length != newLevels.length) {
			return true;
		}
		
		for (int i = 0; i < oldLevels.length; i++) {
			if (oldLevels[i] == newLevels[i]) {
				continue;
			}
			
			return true;
		}
		
		return false;
		
	}

	
	@Override
	public void removeAll() {
		if (null != levels) {
			for (int i = 0; i < levels.length; i++) {
				if (null != levels[i]) {
					levels[i].removeActionListener(this);
				}
			}
		}
		levels = null;
		super.removeAll();
	}
	
	/**
	 * Calling initLevels(5) twice rebuilds nothing the second time; initLevels(6) then replaces
	 * the boxes with new unchecked ones labelled "0" to "5".
	 */
	public void initLevels(int maxLevels) {
		if (   null != levels
				   && maxLevels == levels.length) {
			return;
		}
		
		removeAll();
		
		levels = new JCheckBoxMenuItem[maxLevels];
		for (int lvl = 0; lvl < maxLevels; lvl++) {
			String text = Integer.toString(lvl);
			JCheckBoxMenuItem checkBox
				= new JCheckBoxMenuItem(text, false);
			checkBox.addActionListener(this);
			levels[lvl] = checkBox;
			add(checkBox);
		}
	}
	
	public void setRule(Rule value) {
		rule = value;
	}
	public Rule getRule() {
		return rule;
	}
	
	

	public int				getDebugLevel()					{	return debugLevel;				}
	public void				setDebugLevel(int value)		{	debugLevel = value;				}
	

}
