/*
 * Base for table columns that show a source's double value as a formatted difference from a fixed
 * basis. Subclasses supply getDoubleValue, and getValue subtracts the basis set by setBasis and
 * formats the result as a String. The basis starts as NaN, so every cell gives noValue until
 * setBasis is called.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

public abstract class DeviationColumnValue
extends AbstractColumnValue
implements ColumnValue, Cloneable {

    // State.
    protected double basis = Double.NaN;
    protected CStyleFormat formatter = new CStyleFormat("%8.3f");


    /**
    * public abstract double getDoubleValue(Object source)
    *    This method should extract a double value from the source object.
    */
    public abstract double getDoubleValue(Object source);


    // Constructor.
    public DeviationColumnValue() {
        setValueClass(String.class);
    }


    public Object clone() {
        DeviationColumnValue aClone = (DeviationColumnValue)super.clone();
        return aClone;
    }


    // Runtime.
    public Object getValue(Object source) {
        // A null source or an unset (NaN) basis returns noValue before getDoubleValue is called.
        if (null == source || Double.isNaN(basis))
            return noValue;

        double sourceValue = getDoubleValue(source);
        // A subclass can return NaN to mark a source with no usable value.
        if (Double.isNaN(sourceValue))
            return noValue;

        // For example, a basis of 1.5 and a source value of 4.25 give 2.75, which is passed to the
        // formatter.
        return formatter.format(sourceValue - basis);
    }


    public void setBasis(double value) {
        basis = value;
    }
    public double getBasis() {
        return basis;
    }

    public void setFormatter(CStyleFormat value) {
        formatter = value;
    }
    public CStyleFormat getFormatter() {
        return formatter;
    }
    public void setFormatString(String value)
                                        { formatter.setFormat(value); }
    public String getFormatString()     { return formatter.getCString(); }


}
