/*
 * Table column that shows one axis coordinate of an ExtremaPoint, converted from points into the
 * configured units and formatted as text. Each point's project name selects a RefParams registered
 * through putRefParams. That RefParams turns an axis name into an index and supplies the unit
 * converter. An axis name, when set, overrides the index from setAxis. A point whose project has
 * no registered params, or whose axis is outside its position data, gives noValue.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.util.HashMap;

public class ExtremaPosition
extends AbstractColumnValue
implements ColumnValue {

    // Configuration
    protected CStyleFormat formatter = new CStyleFormat("%8.3f");
    /**
     * -99 means no axis is chosen; this negative index makes getValue return noValue unless an
     * axis name supplies one.
     */
    protected int axis = -99;
    protected String axisName = null;
    protected HashMap<String, RefParams> refParams = new HashMap<String, RefParams>(6);
    /**
     * With null units no converter is fetched, and the raw point value is formatted.
     */
    protected String units = "PPM";



    // Constructor.
    public ExtremaPosition() {
        setValueClass(String.class);
    }


    // Runtime.
    public Object getValue(ExtremaPoint extremaPoint) {
        RefParams extremaRefParams = null;

        if (null != extremaPoint)
            extremaRefParams = getRefParams(extremaPoint.getProjectName());

        if (debugLevel >= 30) {
            System.out.println("ExtremaPosition.getValue: ");
            System.out.println("   name:          " + name);
            System.out.println("   refParams:     " + extremaRefParams);
            System.out.println("   extremaPoint:  " + extremaPoint);
        }

        if (null == extremaPoint || null == extremaRefParams)
            return noValue;

        int axisID = axis;
        AbstractConvert converter = null;
        // Position and axis are checked only after the converter lookup, so a lookup happens even
        // for cells that end up empty.
        IData1D position = extremaPoint.getPosition();

        if (null != axisName)
            axisID = extremaRefParams.getAxis(axisName);

        if (null != units)
            converter = extremaRefParams.getConvert("Pts", units, axisID);

        // Rejects axis indices outside the position's data, including the -99 default.
        if (null == position || axisID < 0 || axisID >= position.getDataSize())
            return noValue;


        double axisPosition = position.doubleValue(axisID);

        // If no converter was obtained, the raw point position is formatted unchanged.
        if (null != converter)
            axisPosition = converter.convertValue(axisPosition);

        if (debugLevel >= 30)
            System.out.println("   value(" + units + "): " + formatter.format(axisPosition));

        return formatter.format(axisPosition);
        
    }

    
    public void setAxis(int value) {
        axis = value;
        // A name already given is kept, and value must be a valid index into shortName or this
        // throws.
        if (null == name)
            setName(AxisConstants.shortName[value]);
    }
    public int getAxis() {
        return axis;
    }
    public Object getValue(Object source) {
        return getValue((ExtremaPoint)source);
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
    public void setUnits(String value)  { units = value; }
    public String getUnits()            { return units; }
    public void setAxisName(String value) {
        axisName = value;
        // An axis name also becomes the column header and replaces any earlier name.
        setName(value);
    }
    public String getAxisName()         { return axisName; }
    public void putRefParams(String projectName, RefParams value) {
        // A null project name is ignored, and a repeated name replaces the earlier params.
        if (null != projectName)
            refParams.put(projectName, value);
    }
    public RefParams getRefParams(String projectName) {
        if (null != projectName && refParams.containsKey(projectName))
            return refParams.get(projectName);

        return null;
    }

}
