/*
 * Property change event that also records the row and column that changed. Both stay -1 when the
 * four-argument constructor is used.
 */
package gov.nih.dgarrett.jecand.event;

import java.beans.PropertyChangeEvent;

public class CellChangeEvent extends PropertyChangeEvent
{
  protected int row = -1;
  protected int column = -1;

  public CellChangeEvent( Object source, String propertyName, Object oldValue, Object newValue )
  {
    super(source, propertyName, oldValue, newValue);
  }

  public CellChangeEvent( Object source, String propertyName, int rowChanged, int columnChanged, Object oldValue, Object newValue )
  {
    super(source, propertyName, oldValue, newValue);

    // The setters are public, so the position can also be filled in after construction.
    setRow(rowChanged);
    setColumn(columnChanged);
  }

  public void setRow( int value )
  {
    this.row = value;
  }

  public int getRow()
  {
    return row;
  }

  public void setColumn( int value )
  {
    this.column = value;
  }

  public int getColumn()
  {
    return column;
  }
}
