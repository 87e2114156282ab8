package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IAutoSaver;
import gov.nih.dgarrett.jecand.graphics.dialog.MarsPanel;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.assignment.ShiftTableList;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * Timer task whose subclasses read auto-assignment results into a BackboneAssignMap. The protected
 * fields carry input and results between the methods, so they are set through the setters before
 * the task runs.
 */
public abstract class AbstractBAMResultsTimer extends TimerTask
  {
  
  // Variables used to transfer data between methods
  protected String resultsFileName = null;  
  protected BackboneAssignMap backboneAssignMap = null;
  protected String bamPath = null;
  protected String bamFileName = null; 
  protected ShiftTable shiftTable = null;


  //==========================================================
  /**
  Abstract method, to be defined in subclass, that reads
  in the results of the auto-assignments
  and assigns them in the BackboneAssignMap. <br>
  <p>
  This method should use the method
  <code>initAssignResID(int resID, long moietyID)</code>
  for each new assignment resID with moietyID.
  <p>
  Does NOT return a value but modifies
  <code>backboneAssignMap</code>  <br>
  that can be retrieved using
  <code>getBackboneAssignMap()</code>.   
  */     
  public abstract void readAutoAssignResults();
  
  //=======================================================
  /**
  Method used to initialze an new assignment.  Should
  be called by readAutoAssignResults() method for
  each assignment in the results.
  <p>
  Maps the resID in the backboneAssignMap by
  calling backboneAssignMap.mapAssignResID(resID, moietyID, false).
  <p>
  Then uses the shiftTable, assignMap, and associated Study
  tables to assign the atoms in the shiftTable for this
  moietyID.  But first need to initially assign 
  the N atom which is 
  in the BackboneAssignMap.assignedTable (or the
  shiftTable if there is no assignedTable).
  <br>Only moves
  shifts in the ShiftTable that belong to the moiety
  with the moietyID.
  <p>
  @param resID  The id of the newly = chosen residue.  This
   MAY or may not equal the `assigned` resID in backboneAssignmap
  @param moietyID   The moietyID that was chosen on this iteration
    for the resID  (nothing is done if negative)
  */
  protected void initAssignResID(int resID, long moietyID)
    {
    // Nothing is mapped for a negative resID or moietyID, or when no map is set, and the caller
    // gets no signal.
    if (null == backboneAssignMap ||
                resID < 0 || moietyID < 0) return;
    
    // Set up the `Assigned` resId in the assignment map
    backboneAssignMap.mapAssignResID(resID, moietyID, false);
    // The resID is mapped before the checks below, so a missing shift table, study, moiety,
    // segment or residue leaves the mapping in place with no shifts moved.
    if (null == shiftTable) return;
    
    Study study = shiftTable.getStudy();
    if (null == study) return;
    
    Moiety originMoiety = study.getMoiety(moietyID);
    if (null == originMoiety) return;
        
    Segment segment = study.getSegment(shiftTable.getSegmentID());
    if (null == segment) return;
        
    Residue baseResidue = (Residue) segment.get(resID);
    if (null == baseResidue) return;

    // Passed to every getUnusedAtom call in this method, so the N pick and the later picks for
    // this residue share one record.
    HashMap<Long,Boolean> usedAtoms = new HashMap(16);
    Shift baseShift = null;        
    Atom baseAssigned = null;
    Atom baseAtom = originMoiety.getSpecificAtom("N", null);
    ShiftTable assignedTable = 
                backboneAssignMap.getAssignedTable();
    // Without a separate assigned table, the N shift is both read from and moved within the shift
    // table itself.
    if (null == assignedTable) { assignedTable = shiftTable; }
    if (null != baseAtom && null != assignedTable)
      {
      baseShift = assignedTable.getShift(baseAtom.getId());          
      }
    // The N shift is moved only when the moiety has an N atom, that atom has a shift, and the
    // residue offers an atom for it. Otherwise the N shift is not skipped below and is handled
    // like any other shift.
    if (null != baseShift)
      { 
      baseAssigned = baseResidue.getUnusedAtom(baseAtom, study, usedAtoms);      
      }      
    if (null != baseAssigned) 
      {
      assignedTable.moveShift(baseShift, baseAssigned, false, true, false);  
      }
        
    // Only shifts that belong to the chosen moiety are moved.
    List<Shift> shiftList = shiftTable.getShifts(originMoiety);
    Iterator<Shift> iter =  shiftList.iterator();
    while (iter.hasNext()) 
      { 
      Shift shift = iter.next();
      
      // Don't do anything with the baseShift, it has
      // already been assigned to N
      if (null != baseAtom && null != baseAssigned &&
               baseAtom.getId() == shift.getId()) continue;
      
      // Now find an atom in this residue that matches            
      Atom originAtom = study.getAtom(shift.getId());
      if (null == originAtom) continue;
      
      // For first option, get same or Equivalent atom that
      // is not already been assigned
      Atom assignedAtom = 
           baseResidue.getUnusedAtom(originAtom, study, usedAtoms);
      
      // Target lookup order is an unused matching atom, then an equivalent atom, then a new atom
      // created in the residue. A shift is skipped only when all three give null.
      if (null == assignedAtom)
        {
        assignedAtom = baseResidue.findEquivalent(originAtom);
        }
      
      if (null == assignedAtom)
        {
        assignedAtom = baseResidue.createAtom(originAtom);
        }
              
      if (null == assignedAtom) continue;
      
      // We found an Atom, now move the shift.   
      shiftTable.moveShift(shift, assignedAtom, false, false, true);      
      }    
    
    // Update the confidence of this residue and the
    // previous one now that the residue is assigned.
    backboneAssignMap.updateConfidence(resID - 1);
    // The confidence of a residue also depends on its neighbour, so the previous residue is
    // updated too. For resID 0 the first call gets -1.
    backboneAssignMap.updateConfidence(resID);    
    
    
    
    return;
    }    
  
  //=================================================
  /**
  Helper method to update an existing BackboneAssignMap
  with the auto-assign results.  If
  the shiftTable has no backboneAssignMap,
  then a new BackboneAssignMap will be created.
  <p>
  After reading the new data and putting it into the existing
  or new BackboneAssignMap, also creates
  a new XML file and saves it in the directory
  bamPath with the name bamFileName.
  <p>
  Calls the readAutoAssignResults() abstract method
  to read in the assignments.
   
  @param usePrevious   Flags if previous marked should be assigned 
                         key is the MARS style atom name
  @param cutoffPrevious  Cutoff error for previous assignments
                      key is the MARS style atom name    
                         
  @param useNext  Flags if next marked should be assigned                
                        key is the MARS style atom name
  @param cutoffNext   Cutoff error for next assignments
                      key is the MARS style atom name                      
  @return Returns the updated backboneAssignMap with a new
     assignments from the auto-assign, or null if any
     argument is null.
   */
  public BackboneAssignMap updateBackboneAssignMap(
                HashMap<String, Boolean> usePrevious, 
         HashMap<String, Double> cutoffPrevious,
         HashMap<String, Boolean> useNext,
         HashMap<String, Double> cutoffNext)
    {
    // All four maps are required. A null argument returns null before any field is touched.
    if (null == usePrevious || null == cutoffPrevious ||
        null == useNext || null == cutoffNext)
        {
        return null;
        }
        
    // Get the unassigned table of an existing backboneAssignMap
    // and its auto saver
    ShiftTable bamTable;
    DataServer bamShifts = null;
    IAutoSaver bamAutoSaver = null;    
    // Decides at the end whether the map is attached to the shift table. It stays true when there
    // is no shift table or the table has no map.
    boolean isNewAssignMap = true;
    if (null != shiftTable) 
        {
        // When a shift table is set, its own map replaces any map given through
        // setBackboneAssignMap.
        backboneAssignMap = shiftTable.getBackboneAssignMap();
        if (null != backboneAssignMap)
            {
            isNewAssignMap = false;
            bamTable = backboneAssignMap.getUnassignedTable();
            if (null != bamTable) bamShifts = bamTable.getShifts();
            if (null != bamShifts) bamAutoSaver = bamShifts.getAutoSaver();             
            }
        else bamTable = null;
        }
    else bamTable = null;

    // If the old assignMap does not exist, then create
    // a new one.
    if (null == backboneAssignMap)
        {
        isNewAssignMap = true;
        // A new map has no unassigned table here, so bamTable stays null and only the shift
        // table's saver and bulk-edit flag are switched.
        backboneAssignMap = new BackboneAssignMap();
        Study study = null;
        if (null != shiftTable) study = shiftTable.getStudy();
        if (null != study) backboneAssignMap.setStudy(study);
        } 

    // Update the maximum assignment errors
    for (String marsName : usePrevious.keySet())
        {
        if (!usePrevious.containsKey(marsName)) continue;
        if (usePrevious.get(marsName) && cutoffPrevious.containsKey(marsName))                    
            {
            String atomName = MarsPanel.mars2Xipp(marsName);
            backboneAssignMap.putMaxError(atomName, cutoffPrevious.get(marsName));
            }
        }

    // Runs after the previous-cutoff loop. For a name enabled in both, putMaxError receives the
    // next cutoff last.
    for (String marsName : useNext.keySet())
        {
        if (!useNext.containsKey(marsName)) continue;
        if (useNext.get(marsName) && cutoffNext.containsKey(marsName))                    
            {
            String atomName = MarsPanel.mars2Xipp(marsName);
            backboneAssignMap.putMaxError(atomName, cutoffNext.get(marsName));
            }
        }
                
    // Temporarily turn OFF the backing file for edit
    // this prevents a long stream of file writes
    // while we read in the data.  We will create
    // a new output file afterwards.  Need to
    // turn off saving for the original data shifttable
    // and also for the bamTable
    IAutoSaver origAutoSaver = null;    
    DataServer origShifts = null;
    if (null != shiftTable) origShifts = shiftTable.getShifts();    
    if (null != origShifts) origAutoSaver = origShifts.getAutoSaver();
    // The savers are paused before bulk edit is turned on and resumed only after it is turned off,
    // so the whole read is bracketed.
    if (null != origAutoSaver) origAutoSaver.setSkipTask(true);
    if (null != bamAutoSaver) bamAutoSaver.setSkipTask(true);                    
        
    // turn on the bulkEdit flag for these tables so the events
    // do not get propagated when we modify it, but
    // need to call in thread safe manner
    try 
            {
            // invokeAndWait blocks this timer thread until the flags are set on the event dispatch
            // thread, so the read never starts before bulk edit is on. It throws an Error if
            // called on the event dispatch thread itself.
            SwingUtilities.invokeAndWait(new Runnable()
              {
              public void run() 
                {
                shiftTable.setBulkEdit(true);
                if (null != bamTable) bamTable.setBulkEdit(true);                
                }
              });
            }
    catch (Exception e) { }
    
    // Remove the old assignment confidences
    backboneAssignMap.clearAssignConfidence();     
        
    // Now read the new assignments from auto-assigner
    readAutoAssignResults();

    // Turn off bulkEdit flags, remember to use the thread safe
    // method for swing updates
    try 
            {
            // Cleared before the savers resume, mirroring the order used when turning bulk edit
            // on.
            SwingUtilities.invokeAndWait(new Runnable()
              {
              public void run() 
                {
                shiftTable.setBulkEdit(false);
                if (null != bamTable) bamTable.setBulkEdit(false);                    
                }
              });
            }
    catch (Exception e) { }    
    
    
        
    if (null != origAutoSaver) origAutoSaver.setSkipTask(false);
    if (null != bamAutoSaver) bamAutoSaver.setSkipTask(false);
    
    
    // Now write out the BackboneAssignMap as XML
    // and keep the written file in the bam object
    File bamFile = EntityViaPy.persistToXML(
                bamPath, bamFileName, "Backbone Assign Map",  backboneAssignMap);
    backboneAssignMap.setFile(bamFile);    
    
    // A new map uses the shiftTable as its assigned table
    // and is attached to the shiftTable
    if (isNewAssignMap && null != shiftTable) 
        {
        // Only a newly created map is attached and given the shift table as its assigned table. An
        // existing map keeps its own.
        backboneAssignMap.setAssignedTable(shiftTable);
        shiftTable.setBackboneAssignMap(backboneAssignMap); 
        backboneAssignMap.newBamShiftServerListener();
         
        }
            
    // Now check if BAM is consistant! 
    StringBuilder details = new StringBuilder();    
    details.append("#***************************************************\n");
    details.append("#  AbstractBAMResultsTimer consistency Check\n");    
    details.append("#    Input Data:\n");
    details.append("#       Auto-Assign File: " + resultsFileName + "\n");    
    details.append("#       Created BAM File: " + bamPath + "/" 
                + bamFileName + "\n");        
    details.append("#       Assigned Table Name: " 
                + (null == shiftTable ? null : shiftTable.getName()) + "\n");        
    details.append("#\n");
    
    // isBAMConsistent appends its findings to details. The report is printed only when the check
    // fails.
    boolean isOK = backboneAssignMap.isBAMConsistent(details);    
    if (!isOK)
        {
        System.out.println(details.toString());
        }       
    
    // Return the backboneAssignMap    
    return backboneAssignMap;
    }
    
  //=======================================================
  /**
  Iterates over all assignments in MARS and updates
  a BAM using the updateBackboneAssignMap method.
  */  
  public abstract void run();
  
  public void setResultsFileName(String value)
    {
    resultsFileName = value;
    }

  public String getResultsFileName()
    {
    return resultsFileName;
    }

  public void setBackboneAssignMap(BackboneAssignMap value)
    {
    backboneAssignMap =  value;
    }

  public BackboneAssignMap getBackboneAssignMap()
    {
    return backboneAssignMap;
    }

  public void setBamPath(String value)
    {
    bamPath = value;
    }

  public String getBamPath()
    {
    return bamPath;
    }

  public void setBamFileName(String value)
    {
    bamFileName = value;
    }

  public String getBamFileName()
    {
    return bamFileName;
    }
  

  /**
   * For a ShiftTableList, the first member table that has both a peak listener and a study is
   * used. If none qualifies, the field becomes null.
   */
  public void setShiftTable(ShiftTable value)
    {
    // Check if ShiftTableList with PeakList
    if (null != value && value instanceof ShiftTableList)
        {
        ShiftTableList tableList = (ShiftTableList) value;
        value = null;
        int sz = tableList.tablesSize();
        for (int i = 0; null == value && i < sz; i++)
            {
            ShiftTable testTable = tableList.getTables(i);
            if (null != testTable.getPeakListener())
                {
                if (null != testTable.getStudy())
                    {
                    value = testTable;
                    }
                }
            }
        }
    shiftTable =  value;
    }

  public ShiftTable getShiftTable()
    {
    return shiftTable;
    }

  }
