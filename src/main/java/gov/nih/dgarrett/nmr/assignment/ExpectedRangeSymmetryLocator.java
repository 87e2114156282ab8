package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.matrix.ExpectedSign;
import gov.nih.dgarrett.jecand.matrix.SymmetryLocator;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.Iterator;

/**
 * Try to symmetry locate residues based on the range of values that are expected about the reference atom.
 */
public class ExpectedRangeSymmetryLocator extends AssignedSymmetryLocator implements SymmetryLocator, WithDebugLevel {
	protected ExpectedRangeTable expectedRangeTable;
	protected boolean useExpectedSign = true;
	protected ExpectedSign expectedSign = null;


	/**
	 * Add the expected ranges of the originally unobserved axes of the row to the ranges for assignment.
	 */
	public void updateUnobservedPosition(Row row) {
		if (debugLevel >= 30) {
			System.out.println("ExpectedRangeSymmetryLocator.updateUnobservedPosition");
			System.out.println("   expectedRangeTable: " + expectedRangeTable);
			System.out.println("   rangesForAssign: " + rangesForAssign);
			System.out.println("   axisInSymmetry.size(): " + axisInSymmetry.size());
		}

		// Nothing is added unless every table is set and at least two axes take part in the
		// symmetry.
		if ((null == expectedRangeTable) || (null == rangesForAssign) || (null == row) || (axisInSymmetry.size() < 2) || (null == observedAxisMap)) {
			return;
		}
		String axisName = null;
		String obsAxisName = null;

		// Iterate through the columns in row until all of the unobserved dimensions have been corrected
		Iterator iter = axisInSymmetry.keySet().iterator();
		while (iter.hasNext()) {
			obsAxisName = (String) iter.next();

			/** Do operations only on axes that were originally unobserved.
			 */
			int obsAxis = observedRefParams.getAxis(obsAxisName);
			// An axis counts as originally unobserved when the observed reference parameters
			// return -99 for it. Such an axis is processed only if the row has that column.
			if ((obsAxis == -99) && (row.containsColumn(obsAxisName))) {
				axisName = (String) axisInSymmetry.get(obsAxisName);
				// Find the axis for the reference and its associated user to data value converter
				int axis = extremaRefParams.getAxis(axisName);
				AbstractConvert cnvrt = extremaRefParams.getUser2Data(axis);
				// Find the atom that this row is attempting to assign
				Atom atom = (Atom) row.get(obsAxisName);
				ShiftRange shiftRange = expectedRangeTable.getShiftRange(atom);

				if (debugLevel >= 40) {
					System.out.println("   axisName is: " + axisName);
					System.out.println("   shiftRange: " + shiftRange);
				}

				if (null != shiftRange) {
					// convert the shift range from user to data units
					// First get the minimum hard data and max soft (unwrapped value)
					double min = cnvrt.convertValue(shiftRange.getEnd());
					double foldCount = cnvrt.getHarmonicUsed();
					double max = cnvrt.convertValueNoFold(shiftRange.getStart()) + foldCount * cnvrt.getRangeWidth();

					if (debugLevel >= 60) {
						System.out.println("   Added range: [ " + shiftRange.getEnd() + ", " + shiftRange.getStart() + " ]");
					}
					addRangeForAssign(axis, min, max);
				}
			}
		}
	}

	public void setExpectedRangeTable(ExpectedRangeTable value) {
		expectedRangeTable = value;
	}


	public ExpectedRangeTable getExpectedRangeTable() {
		return expectedRangeTable;
	}
}
