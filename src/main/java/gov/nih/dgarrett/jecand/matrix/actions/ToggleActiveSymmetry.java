package gov.nih.dgarrett.jecand.matrix.actions;

import gov.nih.dgarrett.jecand.matrix.SymmetryFilter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * ToggleActiveSymmetry is connected to a set of
 * SymmetryFilter objects and provides them a common flag
 * for turning on or off.
 * 
 * The key is toggling as implied by the title of the class.
 * It means to update the SymmetryFilter objects attached
 * to it with the opposite activity value. It does not set
 * it to some specified value.
 * 
 * The start value of this object is true.
 */
public class ToggleActiveSymmetry extends AbstractAction implements Action, Cloneable {


	protected boolean active = true;

	protected ArrayList list = new ArrayList(6);

	protected int debugLevel = 0;



	public ToggleActiveSymmetry() {
		super();
	}

	public ToggleActiveSymmetry(String name) {
		super(name);
	}

	public ToggleActiveSymmetry(String name, Icon icon) {
		super(name, icon);
	}

	public void actionPerformed(ActionEvent actionEvent) {
		
		if (debugLevel >= 20) {
			System.out.println("ToggleActiveSymmetry.actionPerformed: At Top");
			
			System.out.println("   New active: " + !active);
		}

		// The flag is flipped, then the same value is pushed to every filter, so filters that were
		// set one by one end up in step.
		active = !active;
		
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			((SymmetryFilter)iter.next()).setActive(active);
		}
	}
	
	public Object clone() {

		// The list is copied so the clone does not share it.
		ToggleActiveSymmetry linkObj;
		try {
			linkObj = (ToggleActiveSymmetry) super.clone();
			// Only the list is copied. The clone and the original still refer to the same
			// SymmetryFilter objects.
			linkObj.list = (ArrayList) list.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError("CloneNotSupportedException");
		}

		return linkObj;
	}

	public void add(SymmetryFilter value) {
		// Duplicates are skipped, so each filter is set once per toggle.
		if (!list.contains(value)) {
			list.add(value);
		}
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public boolean contains(Object obj) {
		return list.contains(obj);
	}

	public Iterator iterator() {
		return list.iterator();
	}

	public boolean remove(SymmetryFilter value) {
		return list.remove(value);
	}

	public int getDebugLevel() {
		return debugLevel;
	}

	public void setDebugLevel(int value) {
		this.debugLevel = value;
	}
	
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Changes only the flag. The filters are not updated until the next toggle, which pushes the
	 * opposite of this value.
	 */
	public void setActive(boolean value) {
		active = value;
	}
}
