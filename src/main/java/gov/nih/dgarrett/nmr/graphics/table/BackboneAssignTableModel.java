/*
 * Keeps a Swing table model of backbone-assignment rows in step with a BackboneAssignMap and a
 * shift DataServer. Rows are residues and moieties: after the inherited load, the unassigned
 * residues of the map's segment are added, and the map's assign, unassign and reassign events move
 * residue and moiety rows in and out. The findRow methods give insertion indexes by linear scan.
 * They order rows either by the residue each row maps to or, for a shift column, by ppm read from
 * the map's unassigned table. Without a map, initFromDataServer keeps only the inherited rows and
 * this model receives no assignment events, so the map should be set first.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.event.BackboneAssignEvent;
import gov.nih.dgarrett.jecand.event.BackboneAssignListener;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.assignment.AveragePeakShift;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class BackboneAssignTableModel extends ShiftTableModel implements
    TableModel, WithDebugLevel, BackboneAssignListener, PropertyChangeListener
{
  /**
   * Source of the residue and moiety pairings; setBackboneAssignMap registers this model as its
   * listener, and the findRow and printRow methods use it without a null check.
   */
  protected BackboneAssignMap backboneAssignMap = null;
  /**
   * Column that findRowAscending and findRowDescending order by: 0 orders by residue, 1 defers to
   * the inherited search, and other in-range values order by ppm for a ShiftPPMInBAM column.
   */
  protected int               sortColumn        = 0;
  
  public BackboneAssignTableModel()
  {
    super();
    
    setSortAscending(true);
  }
  
  @Override
  public void initFromDataServer(final DataServer shifts)
  {
    // Returns before the inherited load if either the server or the inherited row list is null.
    if (null == shifts)
    {
      return;
    }
    if (null == data)
    {
      return;
    }
    super.initFromDataServer(shifts);
    
    // With no map, only the inherited rows are kept and no unassigned residues are added.
    if (null == backboneAssignMap)
    {
      return;
    }
    
    Segment segment = null;
    long segmentID = Integer.MIN_VALUE;
    DataServer unassignedShifts = null;
    // The segment ID is read from the map's assigned table; Integer.MIN_VALUE means no segment,
    // and any missing piece leaves segment null and ends the method.
    ShiftTable unassignedTable = backboneAssignMap.getAssignedTable();
    if (null != unassignedTable)
    {
      unassignedShifts = unassignedTable.getShifts();
      segmentID = unassignedTable.getSegmentID();
      if (Integer.MIN_VALUE != segmentID)
      {
        segment = study.getSegment(segmentID);
      }
    }
    if (null == segment)
    {
      return;
    }
    int count = 0;
    for (final Residue residue : segment)
    {
      final int resID = residue.getResID();
      // Adds each segment residue the map has not assigned, skipping residues already in the list
      // so that a repeated load does not duplicate rows.
      if ((!backboneAssignMap.isResIDAssigned(resID))
          && (!data.contains(residue)))
      {
        doPutData(residue);
        count++;
      }
    }
    // Fires only when the runtime class is exactly this one, so a subclass instance gets no change
    // event from this method.
    if (BackboneAssignTableModel.class == this.getClass())
    {
      fireTableDataChanged();
    }
  }
  
  /**
   * Linear scan for a Residue row with this resID; moiety rows are ignored even when the map pairs
   * them with that resID, and an empty table gives false.
   */
  public boolean containsResID(final int resID)
  {
    final int dataSize = data.size();
    for (int i = 0; i < dataSize; i++)
    {
      Moiety moiety = (Moiety) data.get(i);
      if (moiety instanceof Residue)
      {
        if (resID == ((Residue) moiety).getResID())
        {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Writes a debug dump to standard output of each row tied to resID or moietyID: a residue row is
   * matched through the moiety the map assigns it, a moiety row through its assigned residue, and
   * atoms are listed from the moiety, or from the residue when no moiety is found.
   */
  public void printRow(final int resID, final long moietyID)
  {
    final int dataSize = data.size();
    System.out.println("BackboneAssignTableModel.printRow(" + resID + ","
        + moietyID + ")");
    System.out
        .println("   ResName  isRes  Moiety  |------ Atoms in Moiety ------|");
    for (int i = 0; i < dataSize; i++)
    {
      final Moiety testMoiety = (Moiety) data.get(i);
      final boolean isRes;
      Moiety moiety;
      Residue residue;
      if (testMoiety instanceof Residue)
      {
        isRes = true;
        residue = (Residue) testMoiety;
        moiety = backboneAssignMap.getMoiety(residue.getResID());
      }
      else
      {
        isRes = false;
        moiety = testMoiety;
        residue = backboneAssignMap.getResidue(moiety.getId());
      }
      final String moietyName;
      if (null != moiety)
      {
        moietyName = "#" + moiety.getId();
      }
      else
      {
        moietyName = "Null";
      }
      // A row prints if either side of its pairing matches; for example, a moiety row #7 assigned
      // to residue 12 prints for printRow(12, x) and for printRow(y, 7).
      if (((null != residue) && (residue.getResID() == resID))
          || ((null != moiety) && (moiety.getId() == moietyID)))
      {
        System.out.printf("   %-7s  %5s  %s ", study.residueName(residue),
            isRes, moietyName);
        Iterator<Atom> iter = null;
        if (null != moiety)
        {
          iter = moiety.iterator();
        }
        if ((null == iter) && (null != residue))
        {
          iter = residue.iterator();
        }
        if (null != iter)
        {
          while (iter.hasNext())
          {
            System.out.printf(" %8s", study.siadName(iter.next()));
          }
        }
        System.out.println();
      }
    }
    System.out.println(" ------ end printRow(" + resID + "," + moietyID + ")");
  }
  
  /**
   * Gives the ascending insertion index for a residue: a residue row compares as itself, a moiety
   * row as the residue the map assigns it, and an unassigned moiety as itself. The first row not
   * less than the element wins, and dataSize means append; with rows ordered as residues 3, 5, 9,
   * inserting 6 returns 2.
   */
  public int findRowAscendingInResidue(final Residue element)
  {
    Comparable testSSCol = null;
    final int dataSize = data.size();
    A: for (int i = 0; i < dataSize; i++)
    {
      Comparable testResCol = null;
      testSSCol = (Comparable) data.get(i);
      
      if (testSSCol instanceof Residue)
      {
        testResCol = testSSCol;
      }
      else if (testSSCol instanceof Moiety)
      {
        final long moietyID = ((Moiety) testSSCol).getId();
        testResCol = backboneAssignMap.getResidue(moietyID);
      }
      // Falls back to the row itself when no residue is mapped, so the comparison always has an
      // operand.
      if (null == testResCol)
      {
        testResCol = testSSCol;
      }
      
      if (element.compareTo(testResCol) <= 0)
      {
        return i;
      }
      continue A;
    }
    return dataSize;
  }
  
  /**
   * Gives the insertion index for a moiety that has no residue by comparing only non-residue rows
   * that the map leaves unassigned; every row must be a Moiety or the cast fails.
   */
  public int findRowAscendingInMoiety(final Moiety moiety)
  {
    Comparable test = null;
    final int dataSize = data.size();
    for (int i = 0; i < dataSize; i++)
    {
      test = (Comparable) data.get(i);
      final Moiety moietyTest = (Moiety) test;
      if (!(moietyTest instanceof Residue)
          && (null == backboneAssignMap.getResidue(moietyTest.getId())))
      {
        if (moiety.compareTo(test) <= 0)
        {
          return i;
        }
      }
    }
    return dataSize;
  }
  
  @Override
  public int findRowAscending(final Comparable element)
  {
    // Rejects non-Moiety elements with IllegalStateException, since the searches below cast both
    // the rows and the element to Moiety.
    if (!(element instanceof Moiety))
    {
      throw new IllegalStateException("element is a "
          + ObjectFactory.className(element)
          + "\n   element MUST be a Moiety");
    }
    
    final int dataSize = data.size();
    
    if (0 == dataSize)
    {
      return 0;
    }
    
    Moiety moiety = (Moiety) element;
    Residue residue = null;
    
    // A sortColumn of 0 or one outside the column range skips to the residue and moiety ordering
    // further down.
    if ((sortColumn > 0) && (sortColumn < getColumnCount()))
    {
      if (1 == sortColumn)
      {
        final int rowFound = super.findRowAscending(element);
        return rowFound;
      }
      final ColumnValue columnValue = getColumnValues(sortColumn);
      // For ppm ordering, the shift comes from the map's unassigned table; a missing table, a
      // wrong column type, no test atom, or no single atom or shift for the element makes it
      // append at dataSize.
      final ShiftTable unassignedTable = backboneAssignMap.getUnassignedTable();
      if ((null == unassignedTable) || (null == columnValue)
          || !(columnValue instanceof ShiftPPMInBAM))
      {
        return dataSize;
      }
      final String colName = columnValue.getName();
      final ShiftPPMInBAM shiftPPMInBAM = (ShiftPPMInBAM) columnValue;
      final Atom testAtom = shiftPPMInBAM.getTestAtom();
      if (null == testAtom)
      {
        return dataSize;
      }
      // The element must map to exactly one non-null atom for the test atom; zero or several
      // matches count as unsortable.
      Atom[] assignedAtoms = unassignedTable.assignedAtoms(testAtom, moiety);
      if ((null == assignedAtoms) || (1 != assignedAtoms.length)
          || (null == assignedAtoms[0]))
      {
        return dataSize;
      }
      Shift shift = unassignedTable.getShift(assignedAtoms[0].getId());
      if (null == shift)
      {
        return dataSize;
      }
      final double testValue = shift.getPpm();
      // Rows with no single matching atom or no shift are skipped rather than compared; an element
      // at 120.5 ppm against rows at 118.0 and 121.2 returns 1.
      A: for (int i = 0; i < dataSize; i++)
      {
        moiety = (Moiety) data.get(i);
        assignedAtoms = unassignedTable.assignedAtoms(testAtom, moiety);
        if ((null == assignedAtoms) || (1 != assignedAtoms.length)
            || (null == assignedAtoms[0]))
        {
          continue A;
        }
        shift = unassignedTable.getShift(assignedAtoms[0].getId());
        if (null != shift)
        {
          final double value = shift.getPpm();
          if (value - testValue >= 0.0)
          {
            return i;
          }
        }
      }
      return dataSize;
    }
    
    // A residue sorts as itself and a moiety sorts by the residue the map assigns it; only an
    // unassigned moiety goes to the moiety-only search.
    if (element instanceof Residue)
    {
      residue = (Residue) element;
    }
    else
    {
      final long moietyID = moiety.getId();
      residue = backboneAssignMap.getResidue(moietyID);
    }
    if (null != residue)
    {
      final int rowFound = findRowAscendingInResidue(residue);
      return rowFound;
    }
    final int rowFound = findRowAscendingInMoiety(moiety);
    
    return rowFound;
  }
  
  /**
   * Descending counterpart of findRowAscendingInResidue, returning the first row the element is
   * greater than or equal to; with rows 9, 5, 3, inserting 6 returns 1.
   */
  public int findRowDescendingInResidue(final Residue element)
  {
    Comparable testSSCol = null;
    final int dataSize = data.size();
    A: for (int i = 0; i < dataSize; i++)
    {
      Comparable testResCol = null;
      testSSCol = (Comparable) data.get(i);
      
      if (testSSCol instanceof Residue)
      {
        testResCol = testSSCol;
      }
      else if (testSSCol instanceof Moiety)
      {
        final long moietyID = ((Moiety) testSSCol).getId();
        testResCol = backboneAssignMap.getResidue(moietyID);
      }
      if (null == testResCol)
      {
        testResCol = testSSCol;
      }
      
      if ((element.compareTo(testResCol) >= 0))
      {
        return i;
      }
      continue A;
    }
    return dataSize;
  }
  
  /**
   * Descending counterpart of findRowAscendingInMoiety, again comparing only unassigned
   * non-residue moieties.
   */
  public int findRowDescendingInMoiety(final Moiety moiety)
  {
    Comparable test = null;
    final int dataSize = data.size();
    for (int i = 0; i < dataSize; i++)
    {
      test = (Comparable) data.get(i);
      final Moiety moietyTest = (Moiety) test;
      if (!(moietyTest instanceof Residue)
          && (null == backboneAssignMap.getResidue(moietyTest.getId())))
      {
        if (moiety.compareTo(test) >= 0)
        {
          return i;
        }
      }
    }
    return dataSize;
  }
  
  @Override
  public int findRowDescending(final Comparable element)
  {
    if (!(element instanceof Moiety))
    {
      throw new IllegalStateException("element is a "
          + ObjectFactory.className(element)
          + "\n   element MUST be a Moiety");
    }
    
    // There is no empty-table shortcut here; on an empty list the scans below return dataSize,
    // which is 0.
    final int dataSize = data.size();
    Residue residue = null;
    
    Moiety moiety = (Moiety) element;
    // Any nonzero sortColumn below the column count takes the column path; 0, or a value at or
    // past the count, uses residue and moiety ordering.
    if ((0 != sortColumn) && (sortColumn < getColumnCount()))
    {
      if (1 == sortColumn)
      {
        return super.findRowDescending(element);
      }
      final ColumnValue columnValue = getColumnValues(sortColumn);
      final ShiftTable unassignedTable = backboneAssignMap.getUnassignedTable();
      if ((null == unassignedTable) || (null == columnValue)
          || !(columnValue instanceof ShiftPPMInBAM))
      {
        return dataSize;
      }
      final String colName = columnValue.getName();
      final ShiftPPMInBAM shiftPPMInBAM = (ShiftPPMInBAM) columnValue;
      final Atom testAtom = shiftPPMInBAM.getTestAtom();
      if (null == testAtom)
      {
        return dataSize;
      }
      Atom[] assignedAtoms = unassignedTable.assignedAtoms(testAtom, moiety);
      if ((null == assignedAtoms) || (1 != assignedAtoms.length)
          || (null == assignedAtoms[0]))
      {
        return dataSize;
      }
      Shift shift = unassignedTable.getShift(assignedAtoms[0].getId());
      if (null == shift)
      {
        return dataSize;
      }
      // In descending ppm order, the result is the first row whose shift is at or below testValue;
      // 120.5 against rows at 121.2 and 118.0 returns 1.
      final double testValue = shift.getPpm();
      A: for (int i = 0; i < dataSize; i++)
      {
        moiety = (Moiety) data.get(i);
        assignedAtoms = unassignedTable.assignedAtoms(testAtom, moiety);
        if ((null == assignedAtoms) || (1 != assignedAtoms.length)
            || (null == assignedAtoms[0]))
        {
          continue A;
        }
        shift = unassignedTable.getShift(assignedAtoms[0].getId());
        if (null != shift)
        {
          final double value = shift.getPpm();
          if (testValue - value >= 0.0)
          {
            return i;
          }
        }
      }
      return dataSize;
    }
    // Uses the same residue-or-moiety routing as findRowAscending.
    if (moiety instanceof Residue)
    {
      residue = (Residue) moiety;
    }
    else
    {
      final long moietyID = moiety.getId();
      residue = backboneAssignMap.getResidue(moietyID);
    }
    if (null != residue)
    {
      return findRowDescendingInResidue(residue);
    }
    final int rowFound = findRowDescendingInMoiety(moiety);
    return rowFound;
    
  }
  
  @Override
  public void setStudy(final Study value)
  {
    this.study = value;
  }
  
  @Override
  public Study getStudy()
  {
    return this.study;
  }
  
  /**
   * Moves the listener registration from the old map to the new one, so only the current map's
   * events reach the residue handlers; passing null simply unregisters.
   */
  public void setBackboneAssignMap(final BackboneAssignMap value)
  {
    if (null != backboneAssignMap)
    {
      backboneAssignMap.removeBackboneAssignListener(this);
    }
    backboneAssignMap = value;
    if (null != backboneAssignMap)
    {
      backboneAssignMap.addBackboneAssignListener(this);
    }
  }
  
  public BackboneAssignMap getBackboneAssignMap()
  {
    return backboneAssignMap;
  }
  
  @Override
  public void propertyChange(final PropertyChangeEvent propEvent)
  {
    final Object sourceObj = propEvent.getSource();
    final String propName = propEvent.getPropertyName();
    final Object oldValue = propEvent.getOldValue();
    final Object newValue = propEvent.getNewValue();
    
    final Thread curThread = Thread.currentThread();
    
    // At debugLevel 30 or more, logs the event and prints a stack trace when called off the Swing
    // event dispatch thread; the block changes no state.
    if (debugLevel >= 30)
    {
      System.out
          .println("BackboneAssignTableModel.propertyChange:  " + propName);
      System.out.println("   this is a      "
          + ObjectFactory.className(this));
      System.out.println("   sourceObj is a "
          + ObjectFactory.className(sourceObj));
      if (sourceObj instanceof DataServer)
      {
        System.out.println("   source dataServer name:  "
            + ((DataServer) sourceObj).getName());
      }
      System.out.println("   curThread          " + curThread);
      System.out.println("   isDispatchThread   "
          + SwingUtilities.isEventDispatchThread());
      
      if (!SwingUtilities.isEventDispatchThread())
      {
        final Throwable throwable = new Throwable(
            "Not on Event Dispatch Thread");
        throwable.printStackTrace(System.out);
      }
    }
    
    if (sourceObj instanceof DataServer)
    {
      // The start of a bulk edit empties the table and its end rebuilds it from the source server;
      // this event is not passed on to the inherited handler.
      if ((newValue instanceof Boolean) && propName.equals("bulkEdit"))
      {
        final boolean isBulkEdit = ((Boolean) newValue).booleanValue();
        if (isBulkEdit)
        {
          clear();
        }
        else
        {
          initFromDataServer((DataServer) sourceObj);
        }
        return;
      }
      // For a deleted AveragePeakShift, the moiety of its atom loses its row only once the map's
      // assigned table holds no shifts for that moiety.
      if ((null != propName) && (propName.equals("deleteData")))
      {
        if ((null != backboneAssignMap)
            && (oldValue instanceof AveragePeakShift))
        {
          final AveragePeakShift peakShift = (AveragePeakShift) oldValue;
          final Atom atom = study.getAtom(peakShift.getId());
          final Moiety moiety = study.getMoiety(atom);
          
          final ShiftTable shiftTable = backboneAssignMap.getAssignedTable();
          
          final List<Shift> shifts = (null == shiftTable) ? null
              : shiftTable.getShifts(moiety);
          if ((null == shifts) || (0 == shifts.size()))
          {
            //--- delete the deleted moiety
            doDeleteData(moiety);
            
            if (BackboneAssignTableModel.class == this.getClass())
            {
              fireTableDataChanged();
            }
          }
        }
      }
    }
    // Every other event, and deleteData after the handling above, goes on to the inherited
    // handler.
    super.propertyChange(propEvent);
  }
  
  @Override
  public void residueAssigned(final BackboneAssignEvent event)
  {
    // Ignores the event when study or map is absent, when its moiety is a residue, or when its
    // resID is not in the map's segment.
    if ((null == event) || (null == study) || (null == backboneAssignMap))
    {
      return;
    }
    final Moiety moiety = study.getMoiety(event.getMoietyID());
    
    final Segment segment = backboneAssignMap.getSegment();
    
    if ((null == segment) || (null == moiety) || (moiety instanceof Residue))
    {
      return;
    }
    
    Residue residue = segment.get(event.getResID());
    if(null == residue)
    {
      return;
    }
    
    //--- check to see if a contiguous residue has been assigned and if yes then remove it from the table
    int dataIndx = -1;
    // Neighbours at resID-1 and resID+1 that the map reports as assigned are removed from the row
    // list directly; assigning residue 42 while 41 is already assigned removes residue row 41.
    final int prevResID = event.getResID() - 1;
    final Residue prevResidue = segment.get(prevResID);
    if ((null != prevResidue)
        && backboneAssignMap.isResIDAssigned(prevResID))
    {
      if(-1 != (dataIndx = data.indexOf(prevResidue)))
      {
        data.remove(dataIndx);
      }
    }
    dataIndx = -1;
    final int nextResID = event.getResID() + 1;
    final Residue nextResidue = segment.get(nextResID);
    if ((null != nextResidue)
        && backboneAssignMap.isResIDAssigned(nextResID))
    {
      if(-1 != (dataIndx = data.indexOf(nextResidue)))
      {
        data.remove(dataIndx);
      }
    }
    
    // The assigned residue's own row goes, and the moiety is deleted and then put again so its row
    // is inserted afresh under its new assignment.
    if (data.contains(residue))
    {
      doDeleteData(residue);
    }
    
    doDeleteData(moiety);
    doPutData(moiety);
    
    if (BackboneAssignTableModel.class == this.getClass())
    {
      fireTableDataChanged();
    }
  }
  
  @Override
  public void residueUnassigned(final BackboneAssignEvent event)
  {
    if ((null == event) | (null == study) || (null == backboneAssignMap))
    {
      return;
    }
    final Moiety moiety = study.getMoiety(event.getMoietyID());
    
    final Segment segment = backboneAssignMap.getSegment();
    
    if ((null == segment) || (null == moiety) || (moiety instanceof Residue))
    {
      return;
    }
    
    final int resID = event.getResID();
    // Assignment state is read when the event arrives; the residue row returns only if the map no
    // longer assigns this resID and no residue row for it exists.
    final boolean resIDAssigned = backboneAssignMap.isResIDAssigned(resID);
    final Residue residue = segment.get(resID);
    if(null == residue)
    {
      return;
    }
    
    // The moiety is removed first and put back last, after any restored residue row.
    doDeleteData(moiety);

    if((!resIDAssigned) && (!containsResID(resID)))
    {
      doPutData(residue);
    }
    doPutData(moiety);
    if (BackboneAssignTableModel.class == this.getClass())
    {
      fireTableDataChanged();
    }
  }
  
  @Override
  public void residueReassigned(final BackboneAssignEvent event)
  {
    if ((null == event) | (null == study) || (null == backboneAssignMap))
    {
      return;
    }
    final Moiety moiety = study.getMoiety(event.getMoietyID());
    
    final Segment segment = backboneAssignMap.getSegment();
    
    if ((null == segment) || (null == moiety) || (moiety instanceof Residue))
    {
      return;
    }
    Residue residue = segment.get(event.getResID());
    // Both the target and source residues must exist in the segment; the target residue row and
    // the moiety are removed, the source residue gets a row back, and the moiety is put again with
    // no assignment check on either residue.
    Residue sourceResidue = segment.get(event.getSourceResID());

    if((null == residue) || (null == sourceResidue))
    {
      return;
    }
    
    //---  this resID is now unassigned
    doDeleteData(moiety);
    doDeleteData(residue);
    
    //--- put the source residue back in the table
    doPutData(sourceResidue);    
    
    doPutData(moiety);
    
    if (BackboneAssignTableModel.class == this.getClass())
    {
      fireTableDataChanged();
    }
  }
}
