/*
 * Table column that shows, for a row, the shortest distance between the atom in one named column
 * and the atom in another across every structure in a list of coordinate maps, formatted as text.
 * Ambiguous atoms are expanded into their member atom IDs, and every from/to pair is measured in
 * every structure. A row lacking either column, an empty structure list, or no pair with
 * coordinates all yield noValue.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.structure.Coordinates;
import gov.nih.dgarrett.jecand.structure.CoordinatesMap;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AssignMinDistanceFound extends AbstractColumnValue implements ColumnValue, Cloneable {

	/**
	 * Coordinate maps searched for the minimum. Adding does not check for duplicates, and null is
	 * never stored.
	 */
	protected List structures = new LinkedList();
	protected String atomFromName = null;
	protected String atomToName = null;
	/**
	 * The default pattern prints two decimals, so a minimum of 3.8712 shows as 3.87.
	 */
	protected CStyleFormat formatter = new CStyleFormat("%4.2f");

	public AssignMinDistanceFound() {
		super();
		setValueClass(String.class);
	}

	public Object getValue(Row row) {
		if(null == row || null == structures || 0 == structures.size() || null == atomFromName
				|| !row.containsColumn(atomFromName) || null == atomToName || !row.containsColumn(atomToName)) {
			return noValue;
		}
		// Both cells must hold Atom objects; anything else fails the cast.
		Atom atomFrom = (Atom) row.get(atomFromName);
		Atom atomTo = (Atom) row.get(atomToName);

		long idFrom[], idTo[];

		AmbiguousAtom ambigAtom;
		if(atomFrom instanceof AmbiguousAtom) {
			ambigAtom = (AmbiguousAtom) atomFrom;
			idFrom = new long[ambigAtom.size()];
			for(int i = 0; i < ambigAtom.size(); i++) {
				idFrom[i] = ambigAtom.getAtoms(i).getId();
			}
		}
		else {
			idFrom = new long[] {atomFrom.getId()};
		}

		if(atomTo instanceof AmbiguousAtom) {
			ambigAtom = (AmbiguousAtom) atomTo;
			idTo = new long[ambigAtom.size()];
			for(int i = 0; i < ambigAtom.size(); i++) {
				idTo[i] = ambigAtom.getAtoms(i).getId();
			}
		}
		else {
			idTo = new long[] {atomTo.getId()};
		}

		CoordinatesMap coordinatesMap;

		double distance, minDistance = Double.MAX_VALUE;

		Coordinates coordFrom, coordTo;
		Iterator iter = structures.iterator();
		while(iter.hasNext()) {
			coordinatesMap = (CoordinatesMap) iter.next();
			// Example: an ambiguous from-atom with two members and a plain to-atom over three
			// structures gives up to six measurements, and the smallest is kept. A pair missing
			// coordinates in a structure is skipped for that structure.
			for(int from = 0; from < idFrom.length; from++) {
				for(int to = 0; to < idTo.length; to++) {
					coordFrom = coordinatesMap.get(idFrom[from]);
					coordTo = coordinatesMap.get(idTo[to]);
					if(null != coordFrom && null != coordTo) {
						distance = coordFrom.distance(coordTo);
						if(distance < minDistance)
							minDistance = distance;
					}
				}
			}
		}

		// If no pair had coordinates in any structure, noValue is returned.
		if(Double.MAX_VALUE == minDistance)
			return noValue;
		return formatter.format(minDistance);
	}

	@Override
	public Object getValue(Object source) {
		if(source instanceof Row)
			return getValue((Row) source);
		return noValue;
	}

	public void setAtomFromName(String value) {
		atomFromName = value;
	}

	public String getAtomFromName() {
		return atomFromName;
	}

	public void setAtomToName(String value) {
		atomToName = value;
	}

	public String getAtomToName() {
		return atomToName;
	}

	public boolean containsStructures(CoordinatesMap test) {
		if(null == test)
			return false;
		return structures.contains(test);
	}

	public Iterator iteratorStructures() {
		return structures.iterator();
	}

	public void addStructures(CoordinatesMap value) {
		if(null == value)
			return;
		structures.add(value);
	}

	public void removeStructures(CoordinatesMap value) {
		if(null == value)
			return;
		structures.remove(value);
	}

	public void clearStructures() {
		structures.clear();
	}

	public void setFormatter(CStyleFormat value) {
		formatter = value;
		// An unnamed column is named from the formatter's string form plus "-Assign"; an existing
		// name is kept.
		if(null == name) {
			setName(value + "-Assign");
		}
	}

	public CStyleFormat getFormatter() {
		return formatter;
	}

}
