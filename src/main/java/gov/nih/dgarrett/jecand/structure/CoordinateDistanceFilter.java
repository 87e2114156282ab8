package gov.nih.dgarrett.jecand.structure;

import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.table.AbstractFilter;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.table.TableFilter;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A filter on distances between two Atoms. If either (or both)  Atom
 * for distance measurement are AmbiguousAtoms, then the pair of Atoms
 * with the smallest average accepted distance is used. <P>
 *
 * Only structures that have Coordinates for both Atoms are measured. <P>
 *
 * Matches with distances outside the minimum and maximum distances are rejected.
 * If there are not at least minCountAccept matches, then the pair fails
 * the filter. <P>
 * 
 * If addStats is true, then a key "distance" is set in the Row for which
 * updateRow is called with a DistanceStats object for the statistics
 * of the distance measurements used to filter the Coordinates.  <P>
 *
 */
public class CoordinateDistanceFilter extends AbstractFilter implements TableFilter, WithDebugLevel {

	/**
	 * Shared and refilled by every checkAtoms call, so after passesFilter it holds the statistics
	 * of the last pair checked. updateRow copies that.
	 */
	protected DistanceStats stats = new DistanceStats();
	protected double minDistance = 0;
	/**
	 * By default, distances from 0 to 6.0 are accepted, in the units of the stored Coordinates.
	 */
	protected double maxDistance = 6.0;
	protected int minCountAccept = 1;

	protected List structures = new LinkedList();
	protected boolean addStats = false;

	private Atom testAtom = null;


	/**
	 * Sets statistics for the distance between two Atoms over all structures. <P>
	 * 
	 */
	protected void checkAtoms(Atom atomA, Atom atomB) {
		// Cleared first so that statistics from two atom pairs never mix.
		stats.clear();

		long idA = atomA.getId();
		long idB = atomB.getId();

		double distance = 0;
		Coordinates coordA = null;
		Coordinates coordB = null;
		CoordinatesMap coordinatesMap = null;
		Iterator iter = structures.iterator();
		while (iter.hasNext()) {
			coordinatesMap = (CoordinatesMap) iter.next();
			coordA = coordinatesMap.get(idA);
			coordB = coordinatesMap.get(idB);
			// A structure missing either atom is skipped and adds nothing to the counts.
			if (null == coordA || null == coordB) {
				continue;
			}
			distance = coordA.distance(coordB);
			// Each structure adds at most one measurement; DistanceStats counts the accepted ones
			// using the range passed in.
			stats.update(distance, minDistance, maxDistance);
		}
	}


	/**
	 * Returns true if the distance between two Atoms meets
	 * specified parameters. <P>
	 */
	public boolean passesFilter(Atom atomA, Atom atomB) {
		if (debugLevel >= 30) {
			System.out.println("*****");
			System.out.println("CoordinateDistanceFilter.passesFilter: At Top");
		}
		// Each structure gives at most one measurement, so with fewer structures than
		// minCountAccept the filter fails without measuring.
		if (null == atomA ||
				null == atomB ||
				structures.size() < minCountAccept) {
			return false;
		}

		// This is an exact class test, so any Atom subclass, including AmbiguousAtom, takes the
		// general path below.
		if (atomA.getClass() == Atom.class &&
				atomB.getClass() == Atom.class) {
			// Simple case that is easy with Atoms
			checkAtoms(atomA, atomB);
			return stats.getCountAccept() >= minCountAccept;
		}

		// Check full (Ambiguous Atom) case - find closest distances
		Atom[] listA = null;
		if (atomA instanceof AmbiguousAtom) {
			listA = ((AmbiguousAtom) atomA).getAtoms();
		} else {
			listA = new Atom[]{atomA};
		}

		Atom[] listB = null;
		if (atomB instanceof AmbiguousAtom) {
			listB = ((AmbiguousAtom) atomB).getAtoms();
		} else {
			listB = new Atom[]{atomB};
		}

		// Find the case for the best strip overall
		Atom bestA = null;
		Atom bestB = null;
		// Only pairs that already meet minCountAccept compete, and the lowest average accepted
		// distance wins. With averages of 4.2 and 3.1, the 3.1 pair is chosen.
		double bestAverage = Double.MAX_VALUE;
		for (int a = 0; a < listA.length; a++) {
			for (int b = 0; b < listB.length; b++) {
				checkAtoms(listA[a], listB[b]);
				double average = stats.getAverageForAccepted();
				if (stats.getCountAccept() >= minCountAccept && average < bestAverage) {
					bestA = listA[a];
					bestB = listB[b];
					bestAverage = average;
				}
			}
		}

		// Reset statistics to best AmbiguousAtom strip
		if (null != bestA && null != bestB) {
			checkAtoms(bestA, bestB);
		}
		return stats.getCountAccept() >= minCountAccept;
	}


	/**
	 * Returns true if distance for an object on a CompositeTable meets
	 * specified parameters. <P>
	 * 
	 * One of the Atoms in a Row is specified with the testAtom attribute. <P>
	 */
	public boolean passesFilter(Atom atom) {
		// Pairs the atom with testAtom; without a testAtom nothing passes.
		if (null == testAtom) {
			return false;
		}
		return passesFilter(atom, testAtom);
	}


	/**
	 * Performs the filter iteration. Does nothing if testAtom is not set.
	 */
	public void doFilter(CompositeTable table, String columnName) {
		// Without a testAtom the table is left unchanged.
		if (null == testAtom) {
			return;
		}
		super.doFilter(table, columnName);
	}


	/**
	 * If addStats is true, then a key "distance" is set in the Row with
	 * a DistanceStats object for the statistics of the distance measurements
	 * used to filter the Coordinates.
	 */
	public void updateRow(Row row) {
		if (null == row) {
			return;
		}

		if (addStats) {
			// stats is cleared and refilled by every check, so the row gets a clone, not the
			// shared object.
			row.put("distance", (DistanceStats) stats.clone());
		}
	}


	/**
	 * Each row of a table (an assignment kept whole: chosen in the detail dialog, or read back from
	 * a peak's label) gets the DistanceStats of the atoms in columnNameA and columnNameB, as
	 * updateRow gives them, or none where the pair fails the filter.
	 */
	public void updateRows(Table table, String columnNameA, String columnNameB) {
		if (null == table) {
			return;
		}
		for (Iterator<Row> rows = table.iterator(); rows.hasNext(); ) {
			Row row = rows.next();
			row.columnNames().remove("distance");
			if (passesFilter(atomFromRowColumn(row, columnNameA), atomFromRowColumn(row, columnNameB))) {
				updateRow(row);
			}
		}
	}


	/**
	 * Set the Atom to be tested.
	 */
	public void setTestAtom(Atom value) {
		testAtom = value;
	}


	/**
	 * Get the Atom being tested.
	 */
	public Atom getTestAtom() {
		return testAtom;
	}


	/**
	 *  Set the minimum distance between atoms for measurement to pass the
	 * filter.<P>
	 *
	 */
	public void setMinDistance(double value) {
		minDistance = value;
	}


	public double getMinDistance() {
		return minDistance;
	}


	/**
	 * Set the maximum distance between atoms for measurement to pass the
	 * filter.<P>
	 *
	 */
	public void setMaxDistance(double value) {
		maxDistance = value;
	}


	public double getMaxDistance() {
		return maxDistance;
	}


	/**
	 * Set the minimum number of distance measurements meeting the
	 * minimum and maximum distances constraints to pass the filter.<P>
	 *
	 */
	public void setMinCountAccept(int value) {
		minCountAccept = value;
	}


	public int getMinCountAccept() {
		return minCountAccept;
	}


	/**
	 * Returns the number of CoordinatesMaps that are searched for
	 * distance measurements. <P>
	 */
	public int sizeStructures() {
		return structures.size();
	}


	public void setAddStats(boolean value) {
		addStats = value;
	}


	public boolean isAddStats() {
		return addStats;
	}


	/**
	 * Returns true if the specified CoordinatesMap is one of the CoordinatesMaps
	 * in the collection structures. <P>
	 */
	public boolean containsStructures(CoordinatesMap test) {
		if (null == test) {
			return false;
		}
		return structures.contains(test);
	}


	/**
	 * Returns a forward moving iterator through the collection of CoordinatesMap
	 * structures. <P>
	 */
	public Iterator iteratorStructures() {
		return structures.iterator();
	}


	/**
	 * Adds a CoordinatesMap to the collection structures. <P>
	 */
	public void addStructures(CoordinatesMap value) {
		// Null is ignored. Duplicates are kept, and each copy is measured separately.
		if (null == value) {
			return;
		}
		structures.add(value);
	}


	/**
	 * Returns the CoordinatesMap associated with index indx in the collection
	 * structures, or null if indx is out of range. <P>
	 */
	public CoordinatesMap getStructures(int indx) {
		if (null != structures) {
			if (indx >= 0 && indx < structures.size()) {
				return (CoordinatesMap) structures.get(indx);
			}
		}
		return null;
	}


    /**
     * Removes a CoordinatesMap from the collection structures. <br>
     */
    public void removeStructures( CoordinatesMap value ) {
      if ( null == value ) { return; }
      // List.remove removes only the first matching entry.
      structures.remove( value );
    }


    /**
     * Clears all CoordinatesMaps in the collection structures. <br>
     */
    public void clearStructures() {
      structures.clear();
    }

}
