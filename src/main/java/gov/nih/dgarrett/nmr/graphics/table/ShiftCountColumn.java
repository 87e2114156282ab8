/*
 * Table column showing the count an AveragePeakShift reports through getCount, formatted through a
 * CStyleFormat with "%3d" by default.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.assignment.AveragePeakShift;
import gov.nih.dgarrett.nmr.assignment.Shift;

public class ShiftCountColumn extends AbstractColumnValue
    implements ColumnValue {
    protected CStyleFormat  formatter = new CStyleFormat ("%3d");

    public ShiftCountColumn () {
        super ();

        setName ("Count");
        setValueClass (String.class);
    }
    public Object getValue (Shift shift) {
        // Only an AveragePeakShift carries a count; null and any other Shift show noValue.
        if (null == shift || ! (shift instanceof AveragePeakShift))
            return noValue;

        return formatter.format (((AveragePeakShift)shift).getCount ());
    }
    /**
     * A non-Shift source throws a ClassCastException from the cast, while a null source reaches
     * getValue(Shift) and shows noValue.
     */
    public Object getValue (Object source) {
        return getValue ((Shift)source);
    }
    public void setFormatter (CStyleFormat  value) { this.formatter = value; }
    public CStyleFormat getFormatter () { return this.formatter ; }
    public void setFormatString (String  value) {
        formatter.setFormat (value);
    }
    public String getFormatString () {
        return formatter.getCString ();
    }
}
