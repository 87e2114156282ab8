package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.BondFilter;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.TableFilter;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

/**
 * On the backbone of BondFilter, allow the filter to be used for a column that contains shifts
 */
public class BondFilterOnShift extends BondFilter implements TableFilter, WithDebugLevel {
	/**
	 * From the row and column name find the corresponding Atom.
	 *
	 * @return Atom If one can be found, otherwise null.
	 */
	public Atom atomFromRowColumn(Row row, String columnName) {
		// The cell value is cast to Shift, so a non-Shift value in this column throws. An empty
		// cell or no study yields null.
		Shift shift = (Shift) row.get(columnName);

		if ((null != shift) && (null != study)) {
			return study.getAtom(shift.getId());
		}

		return null;
	}

}
