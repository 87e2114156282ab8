/*
 * Supplies a table column's number for a row: the chemical shift assigned to the Atom stored under
 * the axis-name column, run through an optional per-assigner wrap converter and then converted
 * from PPM to the chosen units. getDoubleValue looks the atom up in the shift table. When an
 * ambiguous atom has no shift of its own, getClosestShift searches the study's moiety for the
 * member shift nearest basis. Both paths end in getWrappedAndConverted, so the shift table and
 * axis name must be set first, refParams too for non-PPM units, and the study for the ambiguous
 * fallback.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.DeviationColumnValue;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.MissingUnitsException;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.reference.WrapConvert;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;

import java.util.Iterator;

public class AssignmentDeviation extends DeviationColumnValue implements ColumnValue, Cloneable
{
  /**
   * -99 marks the axis as unset, and getAxis then resolves axisName through refParams instead.
   */
  protected int axis = -99;
  protected String axisName = null;

  protected RefParams refParams = null;
  protected ShiftTable shiftTable = null;
  protected WrapConvert[] wrapConvert = null;
  /**
   * Picks the wrapConvert entry to use; an index outside the array or a null entry leaves the PPM
   * value unwrapped.
   */
  protected int assignerIndx = 0;
  /**
   * Matched against "PPM" ignoring case; any other value needs refParams and a PPM-to-units
   * converter for the axis.
   */
  protected String units = "PPM";
  protected Study study = null;

  public AssignmentDeviation()
  {
    super();
    this.setValueClass(String.class);
  }

  /**
   * Gives NaN for a null shift, or for non-PPM units without refParams, and throws
   * MissingUnitsException when no converter exists; wrapping happens before unit conversion.
   */
  protected double getWrappedAndConverted(Shift shift)
  {
    if (null == shift)
      return Double.NaN;

    double wrappedValue = 0.0;
    if ((null != wrapConvert) && (assignerIndx >= 0) && (assignerIndx < wrapConvert.length)  &&
        (null != wrapConvert[assignerIndx]) )
    {
      wrappedValue = wrapConvert[assignerIndx].convertValue(shift.getPpm());
    }
    else
      wrappedValue = shift.getPpm();

    if (units.equalsIgnoreCase("PPM"))
      return wrappedValue;

    if (null == refParams)
      return Double.NaN;
    int axisID = refParams.getAxis(axisName);

    AbstractConvert convert = refParams.getConvert("PPM", units, axisID);
    if (null == convert)
      throw new MissingUnitsException("axisID: " + axisID + ";  Units:  PPM --> " + units);
    return convert.convertValue(wrappedValue);
  }

  /**
   * A moiety atom is a candidate when its ID matches an ambiguous member, or when it is itself
   * ambiguous and one of its members matches; a matching ambiguous atom offers its own shift and
   * all its members' shifts. The shift nearest basis wins, the first found on ties: basis 4.50
   * with candidates 4.42 and 4.61 gives deviations 0.08 and 0.11, so 4.42 wins. NaN values are
   * skipped, and null is returned when nothing qualifies.
   */
  protected Shift getClosestShift(AmbiguousAtom ambigAtom)
  {
    if ( (null == ambigAtom) || (null == ambigAtom.getAtoms()) )
      return null;

    Atom[] ambigAtoms = ambigAtom.getAtoms();
    Moiety moiety = study.getMoiety(ambigAtom.getMoietyID());
    if ( (null == moiety) || (0 == ambigAtoms.length) )
      return null;

    Atom atom;
    Shift shift;
    double shiftPpm;
    double deviation;
    double closestDeviation = Double.MAX_VALUE;
    Shift closestShift = null;

    boolean checkShift;
    Iterator iter = moiety.iterator();
    while (iter.hasNext())
    {
      atom = (Atom)iter.next();

      checkShift = false;
      Atom[] moietyAtoms = null;
      for (int i = 0;i < ambigAtoms.length;i++)
      {
        if (ambigAtoms[i].getId() == atom.getId())
          checkShift = true;

        if (atom instanceof AmbiguousAtom)
          moietyAtoms = ( (AmbiguousAtom) atom).getAtoms();

        if ( (null != moietyAtoms) && !checkShift)
        {
          for (int j = 0; (j < moietyAtoms.length) && !checkShift; j++)
          {
            if (ambigAtoms[i].getId() == moietyAtoms[j].getId())
              checkShift = true;
          }
        }

        if (checkShift)
        {
          shift = shiftTable.getShift(atom.getId());
          shiftPpm = getWrappedAndConverted(shift);
          if (!Double.isNaN(shiftPpm))
          {
            deviation = Math.abs(shiftPpm - basis);
            if (deviation < closestDeviation)
            {
              closestDeviation = deviation;
              closestShift = shift;
            }
          }

          if (null != moietyAtoms)
          {
            for (int j = 0; j < moietyAtoms.length; j++)
            {
              shift = shiftTable.getShift(moietyAtoms[j].getId());
              shiftPpm = getWrappedAndConverted(shift);
              if (!Double.isNaN(shiftPpm))
              {
                deviation = Math.abs(shiftPpm - basis);
                if (deviation < closestDeviation)
                {
                  closestDeviation = deviation;
                  closestShift = shift;
                }
              }
            }
          }
        }
      }
    }

    return closestShift;
  }

  /**
   * Returns NaN unless row, axis name and shift table are present and the row has the axis column,
   * whose value must be an Atom. The atom's own shift takes precedence; the closest-member search
   * runs only for an ambiguous atom with no shift.
   */
  public double getDoubleValue(Row row)
  {
    if ( (null == row) || (null == axisName) ||
        (null == shiftTable) || (!row.containsColumn(axisName)) )
      return Double.NaN;
    Atom atom  = (Atom)row.get(axisName);
    Shift shift = shiftTable.getShift(atom.getId());
    if ( (null == shift) && (atom instanceof AmbiguousAtom))
      shift = getClosestShift(  (AmbiguousAtom) atom);
    return getWrappedAndConverted(shift);
  }

  public double getDoubleValue(Object source)
  {
    if (source instanceof Row)
      return this.getDoubleValue((Row)source);
    return Double.NaN;
  }

  public void setAxis(int value)
  {
    axis = value;
    if (null == name)
      setName(AxisConstants.shortName[value]);
  }

  /**
   * An explicitly set axis wins; otherwise it comes from axisName via refParams, and -99 means
   * neither is available.
   */
  public int getAxis()
  {
    if (-99 != axis)
      return axis;
    if ( (null != axisName) && (null != refParams))
      return refParams.getAxis(axisName);
    return -99;
  }

  public void setUnits( String value)
  {
    units = value;
  }

  public String getUnits()
  {
    return units;
  }

  public void setAxisName(String value)
  {
    this.axisName = value;
    if (null != name)
      setName(value);
  }

  public String getAxisName()
  {
    return axisName;
  }

  public void setRefParams(RefParams value)
  {refParams = value;  }
  public RefParams getRefParams()
  {return refParams;}

  public void setShiftTable(ShiftTable value)
  {this.shiftTable = value;}
  public ShiftTable getShiftTable()
  {return shiftTable;}

  public WrapConvert[] getWrapConvert()
  {return wrapConvert;}

  public WrapConvert getWrapConvert(int indx)
  {return wrapConvert[indx];}

  public void setWrapConvert(WrapConvert[] value)
  {wrapConvert = value;}

  public void setWrapConvert(int indx, WrapConvert value)
  {wrapConvert[indx] = value;}

  public int getAssignerIndx()
  {return assignerIndx;}

  public void setAssignerIndx(int value)
  {assignerIndx = value;}

  public void setStudy(Study value)
  {study = value;}

  public Study getStudy()
  {return study;}
}
