/*
 * Shows a row's assignment as a label produced by a SiadNameFormat, in a column of fixed height 24
 * headed "Assign".
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.nmr.assignment.SiadNameFormat;

public class AssignmentToSiad extends AbstractColumnValue implements ColumnValue, Cloneable
{
  protected SiadNameFormat nameFormat = null;

  public AssignmentToSiad()
  {
    super();
    setValueClass(String.class);
    this.setName("Assign");
    this.setNoValue("***");
    minHeight = 24;
    maxHeight = 24;
  }

  /**
   * Returns the "***" placeholder when the row or format is missing, or the format yields null or
   * the literal "<null>".
   */
  public Object getValue(Row row)
  {
    if (null == row)
      return noValue;
    if (null == nameFormat)
      return noValue;

    String label = nameFormat.format(row);
    if ( (null == label) || label.equals("<null>") )
      return noValue;
    else
      return label;
  }

  public Object getValue(Object source)
  {return getValue( (Row)source);}

  public void setNameFormat(SiadNameFormat value)
  {nameFormat = value;}
  public SiadNameFormat getNameFormat()
  {return nameFormat;}
}
