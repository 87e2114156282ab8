/*
 * Table column that shows an ExtremaPoint's intensity as formatted text, in signed scientific
 * notation by default. getValue(Object) casts its argument to ExtremaPoint, so any other non-null
 * type throws ClassCastException, and a null gives noValue.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

public class ExtremaIntensity
extends AbstractColumnValue
implements ColumnValue {

    // Configuration.
    protected CStyleFormat formatter = new CStyleFormat("%+8.2e");


    // Constructor.
    public ExtremaIntensity() {
        setValueClass(String.class);
        // The header is fixed here and does not depend on any axis.
        setName("Intensity");
    }

    // Runtime.
    public Object getValue(ExtremaPoint extremaPoint) {
        if (null == extremaPoint)
            return noValue;

        return formatter.format(extremaPoint.getIntensity());
    }
    public Object getValue(Object source) {
        return getValue((ExtremaPoint)source);
    }


    // Access
    public void setFormatter(CStyleFormat value) {
        formatter = value;
    }
    public CStyleFormat getFormatter() {
        return formatter;
    }

}
