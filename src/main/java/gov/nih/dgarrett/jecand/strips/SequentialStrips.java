/*
 * Builds one strip per table row for a run of consecutive moieties around a chosen one, so that
 * neighbours in sequence sit side by side. updateStrips clears the inherited collections and walks
 * ids from previousCount before the base to nextCount after it. It looks each moiety up in the
 * segment or the study and gives every strip a running position number before firing
 * "updateStrips". The two counts set the window and take effect only at the next update.
 */
package gov.nih.dgarrett.jecand.strips;

import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.Iterator;

public class SequentialStrips extends MoietyStrips implements WithDebugLevel {

	/**
	 * Number of ids before the base in the window; with the defaults 5 and 3 the window holds 9
	 * ids.
	 */
	protected int previousCount = 5;
	protected int nextCount = 3;

	/**
	 *  Constructor for the SequentialStrips object
	 */
	public SequentialStrips() {
		// Strips here are told apart by sequence position, not by atom name.
		showAtomName = false;
		showSequencePosition = true;
	}

	public void updateStrips(Object obj) {
		if (debugLevel >= 30) {
			System.out.println("SequentialStrips.updateStrips");
			System.out.println("   axisNameAt:    " + axisNameAt);
			System.out.println("   axisNameAlong: " + axisNameAlong);
			System.out.println("   atomSelectors: " + atomSelectors);
			System.out.println("   refParams:     " + refParams);
			System.out.println("   study:         " + study);
			System.out.println("   shiftTable:    " + shiftTable);
		}

		// Any missing input leaves the existing strips untouched and fires nothing.
		if (null == axisNameAt ||
		    null == atomSelectors ||
		    null == axisNameAlong ||
		    null == refParams ||
		    null == study ||
		    null == shiftTable ||
		    null == obj) {
			return;
		}

		// The window always holds the base itself, so this refuses only sums of zero or below,
		// e.g. counts 0 and 0, which would give a single strip.
		if ((previousCount + nextCount) < 1) {
			System.out.println("SequentialStrips.updateStrips: Too few strips");
			System.out.println("   Must have at least 2 Strips");
			int totalStrips = 1 + previousCount + nextCount;
			System.out.println("   Total Strips is: " + totalStrips);
			System.out.println("   Increase Prev and/or Next");
			return;
		}

		moiety = (Moiety) obj;
		clear();
		Residue baseResidue = null;
		// This return comes after clear(), so the strips stay empty and no change event fires.
		if (obj instanceof Residue && null == segment) {
			return;
		}
		// A residue is the base by its residue number, which the segment is indexed by.
		if (obj instanceof Residue) {
			baseResidue = (Residue) obj;
		}
		Row row = null;
		String stripName = null;
		StripElement stripElement = null;
		Iterator rowIter = null;
		Moiety stripMoiety = null;
		int positionID = 0;
		long baseID = 0;
		if (null != baseResidue) {
			baseID = baseResidue.getResID();
		} else {
			baseID = moiety.getId();
		}
		// idEnd is exclusive: base 20 with counts 5 and 3 gives ids 15 through 23.
		long idStart = baseID - previousCount;
		long idEnd = baseID + nextCount + 1;
		for (long id = idStart; id < idEnd; id++) {
			if (null != segment) {
				// The segment is indexed by int, so the long id is narrowed here.
				stripMoiety = segment.get((int)id);
			} else {
				stripMoiety = study.getMoiety(id);
			}
			CompositeTable table = getStripTable(stripMoiety);
			// A moiety with no rows still gets one strip, built from a null row, so its place in
			// the sequence is kept.
			if (table.size() == 0) {
				AtomSelector atSelector = (AtomSelector) atomSelectors.get(axisNameAt);
				stripName = getStripName(stripMoiety);
				stripElement = newStripElement(null);
				stripElement.setPositionID(positionID);
				positionID++;
				names.add(stripName);
				stripElements.put(stripName, stripElement);
				contourSelects.put(stripName, newContourStripSelect(stripElement));
			} else {
				rowIter = table.iterator();
				while (rowIter.hasNext()) {
					row = (Row) rowIter.next();
					stripName = getStripName(row);
					stripElement = newStripElement(row);
					// Rows that yield no name or element are dropped and do not use up a position
					// number.
					if (null == stripName || null == stripElement) {
						continue;
					}
					stripElement.setPositionID(positionID);
					positionID++;
					names.add(stripName);
					stripElements.put(stripName, stripElement);
					contourSelects.put(stripName, newContourStripSelect(stripElement));
				}
			}
		}
		if (debugLevel >= 30) {
			System.out.println("   Just Before firePropertyChange");
			System.out.println("   stripElements.size() " + stripElements.size());
		}
		// Listeners are told once, after every strip of the window is in place.
		firePropertyChange("updateStrips", null, null);
	}

	public void setPreviousCount(int value) {
		previousCount = value;
	}

	public int getPreviousCount() {
		return previousCount;
	}

	public void setNextCount(int value) {
		nextCount = value;
	}


	public int getNextCount() {
		return nextCount;
	}

}
