/*
 * Turns an auto-assignment results file into a BackboneAssignMap tied to a shift table, as a timer
 * task. Callers set the results file name, the output path and name, and the shift table before
 * calling updateBackboneAssignMap. That method reuses or creates the map and loads per-atom error
 * cutoffs. It then pauses auto-saving and puts the tables in bulk edit while the subclass's
 * readAutoAssignResults fills the map. Last, it writes the map as XML, links it to the table when
 * it is new, and prints a report if the consistency check is not BAM_OK.
 */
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
 * Extends TimerTask, so run is the entry point the timer calls; subclasses supply both run and the
 * results reader that fills the map.
 */
public abstract class AbstractBAMResultsTimer extends TimerTask  
{    
    /**
     * Besides the subclass reader, this name is only used here in the header of the consistency
     * report.
     */
    protected String resultsFileName = null;
    /**
     * When a shift table is set, updateBackboneAssignMap replaces this with the table's own map or
     * a new one; without a table, a map set beforehand is kept and reused.
     */
    protected BackboneAssignMap backboneAssignMap = null;
    /**
     * Directory and file name passed to EntityViaPy.persistToXML when the finished map is saved;
     * the report shows them joined with a slash.
     */
    protected String bamPath = null;
    protected String bamFileName = null;
    /**
     * Set through setShiftTable, which narrows a ShiftTableList down to one member table when it
     * can.
     */
    protected ShiftTable shiftTable = null;
            
    /** Reads results from the filename resultsFileName.  puts the 
     * information into map and/or table table.
     * 
     * Must be overridden with study class specific version.
     * 
     */
    public abstract void readAutoAssignResults();


    /**
     * Maps result residue resID to origin moiety moietyID, then moves that moiety's shifts onto
     * atoms of segment residue resID so the residue starts with the origin values. A missing map
     * or a negative id ends the call before anything changes. Null checks after the mapping stop
     * only the pre-load step and leave the mapping in place.
     */
    protected void initAssignResID(int resID, long moietyID) {
        if ( null == backboneAssignMap || 
             resID < 0 ||  moietyID < 0)  return;
        
        backboneAssignMap.mapAssignResID( resID, moietyID, false);
        
        
        //  Pre-loads residue with origin values.
        if ( null == shiftTable )  return;
        Study study = shiftTable.getStudy();
        if ( null == study)  return;
        Moiety originMoiety = study.getMoiety(moietyID);
        if ( null == originMoiety)  return;
        Segment segment = study.getSegment(shiftTable.getSegmentID());
        if ( null == segment)  return;
        
        Residue baseResidue = segment.get(resID);
        if ( null == baseResidue)  return;
        
        // One map is shared by every getUnusedAtom call for this residue, so atoms taken for
        // earlier shifts are seen by later lookups.
        HashMap<Long,Boolean> usedAtoms = new HashMap<Long,Boolean>(16);
        Shift baseShift = null;
        Atom  baseAssigned = null;
        
        Atom baseAtom = originMoiety.getSpecificAtom("N", null);;
        
        // The N shift is looked up and moved in the map's assigned table, which falls back to
        // shiftTable itself when the map has none.
        ShiftTable assignedTable = backboneAssignMap.getAssignedTable();
        if ( null == assignedTable)
            assignedTable = shiftTable;
        
        if ( null != baseAtom && null != assignedTable) {
            baseShift = assignedTable.getShift( baseAtom.getId() );
        }
        if (null != baseShift) {
            baseAssigned = baseResidue.getUnusedAtom(baseAtom, study, usedAtoms);
        }
        if ( null != baseAssigned) {
            assignedTable.moveShift(baseShift, baseAssigned, false, true, false);
        }
        
        // All other shifts come from shiftTable rather than the assigned table, and are moved with
        // different flags than the N shift.
        List<Shift> shiftList = shiftTable.getShifts(originMoiety);
        
        Iterator<Shift> iter = shiftList.iterator();
        while (iter.hasNext()) {
            Shift shift = iter.next();
            
            // The N shift is skipped only when it was already moved above; if no residue atom was
            // found for it, it goes through the fallback chain like any other shift.
            if ( null != baseAtom &&  null != baseAssigned && 
                 baseAtom.getId() == shift.getId() )
                continue;
            
            Atom originAtom = study.getAtom( shift.getId());
            if (null == originAtom)  continue;
            
            Atom assignedAtom = baseResidue.getUnusedAtom(originAtom, study, usedAtoms);

            // Fallback order is an unused matching atom, then an equivalent atom, then a newly
            // created atom; a shift for which all three fail is left where it was.
            if ( null == assignedAtom) 
                assignedAtom = baseResidue.findEquivalent(originAtom);
            
            if ( null == assignedAtom )
                assignedAtom = baseResidue.createAtom(originAtom);
            
            if ( null == assignedAtom)  continue;
            
            shiftTable.moveShift(shift, assignedAtom, false, false, true);
        }
        // Confidence is recomputed for the residue and the one before it; for resID 0 the first
        // call receives -1.
        backboneAssignMap.updateConfidence( resID - 1);
        backboneAssignMap.updateConfidence( resID);

    }
    
   
    /**
     * Takes the backboneAssignMap of the shift table, or creates a new one,
     * and sets its maximum errors from the enabled cutoffs.
     * 
     * Then reads the results file into the backboneAssignMap
     * via readAutoAssignResults and persists the map.
     * 
     * @return the backboneAssignMap, or null if any argument is null
     */
     public BackboneAssignMap updateBackboneAssignMap(
              HashMap<String,Boolean> usePrevious,
              HashMap<String,Double> cutoffPrevious,
              HashMap<String,Boolean> useNext,
              HashMap<String,Double> cutoffNext
            ) {
         // A null argument returns before any state changes; a null shiftTable does not stop the
         // call.
         if (   null == usePrevious || null == cutoffPrevious ||
                null == useNext || null == cutoffNext ) return null;
         
         DataServer bamShifts = null;
         IAutoSaver bamAutoSaver = null; 
         // Declared final so the Runnables below can read it; each branch assigns it exactly once.
         final ShiftTable bamTable;
         IAutoSaver origAutoSaver = null;
         DataServer origShifts = null;
         // Decides at the end whether the map is linked to the shift table; it stays true unless
         // the table already had a map.
         boolean isNewAssignMap = true;
         
         if ( null != shiftTable) {
             
             backboneAssignMap = shiftTable.getBackboneAssignMap();
             
             if (null != backboneAssignMap) {
                 isNewAssignMap = false;  
                 bamTable = backboneAssignMap.getUnassignedTable();
                  
                 if (null != bamTable)
                     bamShifts = bamTable.getShifts();
                 if (null != bamShifts)
                     bamAutoSaver = bamShifts.getAutoSaver();
             } else {
                 bamTable = null;
             }
         } else {
             bamTable = null;
         }
         
         // Also reached when shiftTable is null and no map was set beforehand, which gives a new
         // map with no study.
         if ( null == backboneAssignMap) {
             isNewAssignMap = true;
             backboneAssignMap = new BackboneAssignMap();
             
             Study study = null;
             if (null != shiftTable) {
                 study = shiftTable.getStudy();
             }
             if ( null != study )
                 backboneAssignMap.setStudy(study);
         }
         
         
         // A cutoff is stored only when its flag is true and a cutoff exists under the same name,
         // after the name is converted by mars2Xipp. For example, a name that is enabled but has
         // no cutoffPrevious entry is skipped. The next-residue loop below writes into the same
         // map, so for a name enabled in both, the cutoffNext value is put last.
         for ( String marsName : usePrevious.keySet() ) {
                 
             if ( usePrevious.containsKey(marsName) &&
                  usePrevious.get(marsName).booleanValue() &&
                  cutoffPrevious.containsKey(marsName)
                ) { 
                 String atomName = MarsPanel.mars2Xipp(marsName);
                 backboneAssignMap.putMaxError(atomName, cutoffPrevious.get(marsName).doubleValue() );
             }   
         }
         for ( String marsName : useNext.keySet() ) {
             if ( useNext.containsKey(marsName) &&
                  useNext.get(marsName).booleanValue() &&
                  cutoffNext.containsKey(marsName)
                ) { 
                 String atomName = MarsPanel.mars2Xipp(marsName);
                 backboneAssignMap.putMaxError(atomName, cutoffNext.get(marsName).doubleValue() );
             }   
        }
         
        
        if ( null != shiftTable)
            origShifts = shiftTable.getShifts();
        if ( null != origShifts)
            origAutoSaver = origShifts.getAutoSaver();
        
        // Auto-saving of both tables is paused while results are read, and resumed after bulk edit
        // is switched off.
        if ( null != origAutoSaver)
            origAutoSaver.setSkipTask(true);
        if (null != bamAutoSaver)  
            bamAutoSaver.setSkipTask(true);
        
        try {
            // invokeAndWait blocks until bulk edit is set on the Swing event thread, so
            // readAutoAssignResults starts only after both tables are in bulk mode; any exception
            // from this step is swallowed and reading goes on.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    shiftTable.setBulkEdit(true);
                    if ( null != bamTable)
                        bamTable.setBulkEdit(true);                
                }
            });
         } catch (Exception e) {
         }
         
        // Old confidence values are cleared before the subclass refills the map.
        backboneAssignMap.clearAssignConfidence();
        readAutoAssignResults();
        
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    shiftTable.setBulkEdit(false);
                    if ( null != bamTable)
                        bamTable.setBulkEdit(false);                
                }
            });
         } catch (Exception e) {
         }
         
         if ( null != origAutoSaver)
             origAutoSaver.setSkipTask(false);
         if (null != bamAutoSaver)  
             bamAutoSaver.setSkipTask(false);
        
        // The map's study is set on EntityViaPy only for the persist call and cleared right after;
        // the returned File is recorded on the map.
        EntityViaPy.setStudy( backboneAssignMap.getStudy());
        File bamFile = EntityViaPy.persistToXML(bamPath, 
                                                bamFileName, 
                                                "Backbone Assign Map", 
                                                backboneAssignMap);
        EntityViaPy.setStudy(null);
        
        backboneAssignMap.setFile(bamFile);
        
        // Only a newly created map is linked both ways with the shift table and given its shift
        // server listener; a reused map came from that table already.
        if ( isNewAssignMap && null != shiftTable ) {
            
            backboneAssignMap.setAssignedTable(shiftTable);
            shiftTable.setBackboneAssignMap(backboneAssignMap);
            backboneAssignMap.newBamShiftServerListener();

       }
        
        // The report is built every time but printed only when checkConsistency, which receives
        // the same builder, returns something other than BAM_OK.
        StringBuilder details = new StringBuilder();
        details.append("#***************************************************\n");
        details.append("#  AbstractBAMResultsTimer consistency Check\n");
        details.append("#    Input Data:\n");
        details.append("#       Auto-Assign File: "+resultsFileName+"\n");
        details.append("#       Created BAM File: "+bamPath+"/"+bamFileName+"\n");
        details.append("#       Assigned Table Name: "+(null == shiftTable ? null : shiftTable.getName())+"\n");
        details.append("#\n");
        int consistencyResult = backboneAssignMap.checkConsistency(details);
        
        if ( BackboneAssignMap.BAM_OK != consistencyResult ) 
            System.out.println(details.toString());
      
         return backboneAssignMap;
     }
        
    
    public abstract void run();


    /**
     * @param resultsFileName The resultsFileName to set.
     */
    public void setResultsFileName(String resultsFileName) {
        this.resultsFileName = resultsFileName;
    }


    /**
     * @return Returns the resultsFileName.
     */
    public String getResultsFileName() {
        return resultsFileName;
    }


    /**
     * @param backboneAssignMap The backboneAssignMap to set.
     */
    public void setBackboneAssignMap(BackboneAssignMap backboneAssignMap) {
        this.backboneAssignMap = backboneAssignMap;
    }


    /**
     * @return Returns the backboneAssignMap.
     */
    public BackboneAssignMap getBackboneAssignMap() {
        return backboneAssignMap;
    }


    /**
     * @param bamPath The bamPath to set.
     */
    public void setBamPath(String bamPath) {
        this.bamPath = bamPath;
    }


    /**
     * @return Returns the bamPath.
     */
    public String getBamPath() {
        return bamPath;
    }


    /**
     * @param bamFileName The bamFileName to set.
     */
    public void setBamFileName(String bamFileName) {
        this.bamFileName = bamFileName;
    }


    /**
     * @return Returns the bamFileName.
     */
    public String getBamFileName() {
        return bamFileName;
    }


    /**
     * @param shiftTable The shiftTable to set.
     */
    public void setShiftTable(ShiftTable shiftTable) {
        
        // From a ShiftTableList, the first member with both a peak listener and a study is used.
        // If none qualifies, the list itself is used (as BackboneAssignMap.newBamShiftServerListener).
        if ( null != shiftTable && shiftTable instanceof ShiftTableList)  {
            ShiftTableList tableList = (ShiftTableList) shiftTable;
            // The parameter is cleared so the loop condition can tell when a member has been
            // chosen.
            shiftTable = null;
            
            int sz = tableList.tablesSize();
            
            for (int i=0; null == shiftTable && i < sz; i++) {
                ShiftTable testTable = tableList.getTables(i);
                
                if ( null != testTable.getPeakListener() &&
                     null != testTable.getStudy() )  {
                    shiftTable = testTable;
                }
            }
            if ( null == shiftTable )
                shiftTable = tableList;
        }
        
        this.shiftTable = shiftTable;
    }


    /**
     * @return Returns the shiftTable.
     */
    public ShiftTable getShiftTable() {
        return shiftTable;
    }
}
