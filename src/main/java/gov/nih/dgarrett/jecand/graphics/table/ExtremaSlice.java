/*
 * Table column that shows the one-based slice number of one axis coordinate, taken from a raw
 * position or an ExtremaPoint. One RefParams set with setRefParams serves every source, and no
 * cell has a value until it is set. An axis name set with setAxisName overrides the index from
 * setAxis, and parseSlice reads the displayed text back as an int.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

public class ExtremaSlice
extends AbstractColumnValue
implements ColumnValue {

    // Configuration
    protected CStyleFormat formatter = new CStyleFormat("%3d");
    /**
     * -99 means no axis, so the range check returns noValue unless an axis name resolves an index.
     */
    protected int axis = -99;
    protected String axisName = null;
    protected RefParams refParams = null;



    // Constructor.
    public ExtremaSlice() {
        setName("Slice");
        setValueClass(String.class);
    }


    // Runtime.
    public Object getValue(IData1D position) {

        if (null == position || null == refParams)
            return noValue;

        int axisID = axis;

        if (null != axisName && null != refParams)
            axisID = refParams.getAxis(axisName);

        // Rejects axis indices outside the position's data, including the -99 default.
        if (null == position || axisID < 0 || axisID >= position.getDataSize())
            return noValue;


        // The coordinate is rounded to the nearest whole number and then shifted by one. For
        // example, 4.6 rounds to 5 and shows as 6, and -0.4 rounds to 0 and shows as 1.
        long slice = 1 + Math.round(position.doubleValue(axisID));

        return formatter.format(slice);
    }

    /**
     * Reads slice text as shown by getValue back as a number. All whitespace is removed first, so
     * " 12 " gives 12. Null or unparsable text throws NumberFormatException.
     */
    public static int parseSlice(String sliceText) {
        if (null != sliceText)
            sliceText = sliceText.replaceAll("\\s+","");
        return Integer.parseInt(sliceText);
    }

    public Object getValue(ExtremaPoint extremaPoint) {
        if (null == extremaPoint || null == refParams)
            return noValue;

        return getValue(extremaPoint.getPosition());
    }


    public void setAxis(int value) {
        axis = value;
        // A name already given is kept, and value must be a valid index into shortName.
        if (null == name)
            setName(AxisConstants.shortName[value]);
    }
    public int getAxis() {
        return axis;
    }
    public Object getValue(Object source) {
        // Dispatches on the runtime type, and any other type, including null, gives noValue.
        if (source instanceof IData1D)
            return getValue((IData1D)source);
        else if (source instanceof ExtremaPoint)
            return getValue((ExtremaPoint)source);
        else
            return noValue;
    }

    // Access.
    public void setFormatter(CStyleFormat value) {
        formatter = value;
    }
    public CStyleFormat getFormatter() {
        return formatter;
    }
    public void setFormatString(String value)
                                        { formatter.setFormat(value); }
    public String getFormatString()     { return formatter.getCString(); }
    public void setAxisName(String value) { axisName = value; }
    public String getAxisName()         { return axisName; }
    public void setRefParams(RefParams value) { refParams = value; }
    public RefParams getRefParams()     { return refParams; }

}
