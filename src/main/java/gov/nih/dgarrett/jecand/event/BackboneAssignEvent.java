/*
 * Event object for residue assignment changes. It carries a target residue ID, an optional source
 * residue ID, an optional moiety ID, and a writeBAMFile flag that defaults to true.
 */
package gov.nih.dgarrett.jecand.event;

import java.util.EventObject;

public class BackboneAssignEvent extends EventObject
{
  /**
   * Integer.MIN_VALUE marks an ID that the chosen constructor did not set; moietyID uses the same
   * value widened to long.
   */
  protected int resID = Integer.MIN_VALUE;
  protected int sourceResID = Integer.MIN_VALUE;
  protected long moietyID = (long) Integer.MIN_VALUE;
  protected boolean writeBAMFile = true;

  public BackboneAssignEvent( Object src )
  {
    this(src, Integer.MIN_VALUE, (long) Integer.MIN_VALUE);
  }

  public BackboneAssignEvent( Object source, int newResID )
  {
    this(source, newResID, (long) Integer.MIN_VALUE);
  }

  public BackboneAssignEvent( Object source, int newResID, long newMoietyID )
  {
    super(source);
    resID = newResID;
    moietyID = newMoietyID;
  }

  /**
   * Sets the source and target residues and leaves moietyID unset. A call whose last two arguments
   * are both ints picks this overload over the long one.
   */
  public BackboneAssignEvent( Object source, int newSourceResID, int newResID )
  {
    super(source);
    sourceResID = newSourceResID;
    resID = newResID;
  }

  public int getSourceResID()
  {
    return sourceResID;
  }

  public int getResID()
  {
    return resID;
  }

  public long getMoietyID()
  {
    return moietyID;
  }

  public void setMoietyID( long value )
  {
    moietyID = value;
  }
  
  public boolean isWriteBAMFile()
  {
    return writeBAMFile;
  }
  
  public void setWriteBAMFile( boolean value )
  {
    writeBAMFile = value;
  }
}
