package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.molecule.Moiety;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Used to map shifts to moieties and sort moieties based on the matches found
 */
public class MoietyShiftsMatch implements Comparable<MoietyShiftsMatch> {
	protected Moiety moiety;
	protected String name;
	protected Color textColor;
	protected String actionCommand;
	protected boolean menuEnabled;
	protected int count;
	protected double sumSquare;
	/**
	 * Stays NaN until calcRms runs with a positive count.
	 */
	protected double rms;
	protected ArrayList<ShiftPair> matches;


	public MoietyShiftsMatch(Moiety value) {
		super();

		moiety = value;
		name = null;
		textColor = null;
		actionCommand = null;
		menuEnabled = true;
		count = 0;
		sumSquare = 0.0;
		rms = Double.NaN;
		matches = new ArrayList<ShiftPair>(6);
	}


	/**
	 * Equality uses the moiety id only. Matches without a moiety are never equal, not even to
	 * themselves.
	 */
	public boolean equals(MoietyShiftsMatch b) {
		if ((null == moiety) || (null == b.moiety)) {
			return false;
		}
		return (moiety.getId() == b.moiety.getId());
	}


	public boolean equals(Object b) {
		if (b instanceof MoietyShiftsMatch) {
			return equals((MoietyShiftsMatch) b);
		}
		return false;
	}


	/**
	 * Order is count descending, then rms ascending, then moiety id. For example, count 5 sorts
	 * before count 3. A NaN rms fails both rms tests and falls through to the id.
	 */
	public int compareTo(MoietyShiftsMatch b) {
		if (this.equals(b)) {
			return 0;
		}

		// By default, sort so the largest counts come first
		if (this.count != b.count) {
			return (b.count - count);
		}
		if (this.rms < b.rms) {
			return -1;
		}
		if (this.rms > b.rms) {
			return 1;
		}
		return (int) (moiety.getId() - b.moiety.getId());
	}


	public void addSumSquare(double value) {
		this.sumSquare += value;
		++this.count;
	}


	public void addSumSquare(double value, ShiftPair shiftPair) {
		this.sumSquare += value;
		++this.count;
		matches.add(shiftPair);
	}


	public void delSumSquare(double value) {
		this.sumSquare -= value;
		--this.count;
	}


	/**
	 * Count and sum always change. The pair is removed only if present, and only one occurrence.
	 */
	public void delSumSquare(double value, ShiftPair shiftPair) {
		this.sumSquare -= value;
		--this.count;
		if (matches.contains(shiftPair)) {
			matches.remove(shiftPair);
		}
	}


	/**
	 * Name, colour, action command and menu state are kept.
	 */
	public void clear() {
		count = 0;
		matches.clear();
		sumSquare = 0;
		rms = Double.NaN;
	}


	public ArrayList<ShiftPair> getMatches() {
		return matches;
	}


	public Moiety getMoiety() {
		return moiety;
	}


	/**
	 * @param value The name to set.
	 */
	public void setName(String value) {
		name = value;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param value The textColor to set.
	 */
	public void setTextColor(Color value) {
		textColor = value;
	}

	/**
	 * @return Returns the textColor.
	 */
	public Color getTextColor() {
		return textColor;
	}


	/**
	 * @param value The actionCommand to set.
	 */
	public void setActionCommand(String value) {
		actionCommand = value;
	}


	/**
	 * @return Returns the actionCommand.
	 */
	public String getActionCommand() {
		return actionCommand;
	}


	/**
	 * @param value The menuEnabled to set.
	 */
	public void setMenuEnabled(boolean value) {
		menuEnabled = value;
	}


	/**
	 * @return Returns the menuEnabled.
	 */
	public boolean isMenuEnabled() {
		return menuEnabled;
	}


	/**
	 * @return Returns the sumSquare.
	 */
	public double getSumSquare() {
		return sumSquare;
	}


	/**
	 * rms = sqrt(sumSquare / count). For example, 0.08 over 2 gives 0.2 and appends " 0.2000" to
	 * the name. Each call appends again. With a count of zero, rms and name are unchanged.
	 */
	public void calcRms(boolean rmsToName) {
		if (count > 0) {
			rms = Math.sqrt(sumSquare / count);
			name = name + String.format(" %6.4f", rms);
		}
	}


	/**
	 * @return Returns the rms.
	 */
	public double getRms() {
		return rms;
	}


	/**
	 * @return Returns the count.
	 */
	public int getCount() {
		return count;
	}
}
