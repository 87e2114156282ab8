/*
 * Table column showing a Shift's id as a String, formatted through a CStyleFormat with "%3d" by
 * default; a null shift shows noValue.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.assignment.Shift;

public class ShiftAtomIDColumn extends AbstractColumnValue
    implements ColumnValue {
    protected CStyleFormat  formatter = new CStyleFormat ("%3d");

    public ShiftAtomIDColumn () {
        super ();

        setName ("AtomID");
        setValueClass (String.class);
    }
    public Object getValue (Shift  source) {
        if (null == source)
            return noValue;
        return formatter.format (source.getId ());
    }
    /**
     * Any non-Shift source throws a ClassCastException from the cast.
     */
    public Object getValue (Object source) {
        return getValue ((Shift)source);
    }
    public void setFormatter (CStyleFormat  value) { this.formatter = value; }
    public CStyleFormat getFormatter () { return this.formatter ; }
    /**
     * Changes the pattern on the current formatter object in place, which getFormatter callers
     * share.
     */
    public void setFormatString (String  value) {
        formatter.setFormat (value);
    }
    public String getFormatString () {
        return formatter.getCString ();
    }
}
