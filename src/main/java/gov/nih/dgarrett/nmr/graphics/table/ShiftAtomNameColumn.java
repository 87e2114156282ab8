/*
 * Table column showing the name of the atom a Shift refers to, found by the shift's id in the
 * inherited study and rendered by AtomNameColumn; Atom sources go straight to the parent.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AtomNameColumn;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.nmr.assignment.Shift;

public class ShiftAtomNameColumn extends AtomNameColumn implements ColumnValue {
    public ShiftAtomNameColumn () {
        super ();

        setName ("AtomName");
        setValueClass (String.class);
    }
    public Object getValue (Shift shift) {
        // Without a study no lookup is possible, so the cell shows noValue.
        if (null != shift && null != study) {
            Atom  atom = study.getAtom (shift.getId ());
            return super.getValue (atom);
        }
        return noValue;
    }
    /**
     * Any source other than a Shift or Atom shows noValue instead of throwing.
     */
    public Object getValue (Object source) {
        if (source instanceof Shift)
            return getValue ((Shift)source);
        else if (source instanceof Atom)
            return getValue ((Atom)source);
        else
            return noValue;
    }
}
