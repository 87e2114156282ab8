/*
 * Assigns a configured moiety to a configured residue ID in a BackboneAssignMap when this link
 * fires in an action chain. Callers must set the map, study, resID and moietyID through the
 * setters first. isAllowed checks that both IDs have been set and, unless the allow flags say
 * otherwise, that neither is already assigned in the map. linkActionPerformed ignores its data
 * argument, refuses moieties that are Residues, and makes the assignment inside a bulk-edit on/off
 * pair.
 */
package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractChainableAction;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;

import java.awt.event.ActionEvent;

public class AssignBackResUndoLink extends AbstractChainableAction 
                        implements ChainableAction,
                            WithDebugLevel
  {
  
  protected BackboneAssignMap backboneAssignMap = null;
  protected Study study = null;
  protected boolean disableWarningPanel = false;
  /**
   * Integer.MIN_VALUE marks resID as not yet set; isAllowed refuses to proceed while it holds this
   * value.
   */
  protected int resID = Integer.MIN_VALUE;
  protected boolean allowResIDAssigned = false;
  /**
   * Integer.MIN_VALUE widens to long here, so the same sentinel test in isAllowed also detects an
   * unset moietyID.
   */
  protected long moietyID = Integer.MIN_VALUE;
  protected boolean allowMoietyIDAssigned = false;
  protected int debugLevel = 0;
  
  
//=======================================================
  public AssignBackResUndoLink()
    {
    }


//=======================================================
  public AssignBackResUndoLink(String name)
    {
    super(name);
    }


//====================================================
public boolean isAllowed()
    {
    // Must have a connected backboneAssignMap
    if (null == backboneAssignMap 
           || Integer.MIN_VALUE == moietyID 
           || Integer.MIN_VALUE == resID)
        {
        // Both IDs must have been set with setResID and setMoietyID before any assignment is
        // attempted.
        return false;
        }
                
    // Check if the resID to be assigned is already
    // assigned to ANOTHER moiety in the BAM
    if (!allowResIDAssigned && 
           backboneAssignMap.isResIDAssigned(resID))
        {        
        // Setting allowResIDAssigned to true skips this check, so a residue that already has a
        // moiety can be reassigned.
        return false;            
        }
    
    // Check if the moietyID to be assigned is already
    // assigned to ANOTHER residue in the BAM
    if (!allowMoietyIDAssigned && 
           backboneAssignMap.isMoietyIDAssigned(moietyID))
        {        
        return false;            
        }

    // Reached only when both IDs are set and each duplicate check either passed or was switched
    // off by its allow flag.
    return true;
    }
     
//=========================================================
public Object extractStateData(ActionEvent ae)
  {
  // No state is taken from the event; the assignment uses only the fields set beforehand.
  return null;
  }

//=========================================================
public void linkActionPerformed(Object data)
  {
  
  if (!isAllowed()) return;
    
  // Check if the moietyID is a Residue.  That will
  // give a strange result, since a residue itself
  // (IE planeAres2) is never assigned.
  Moiety moiety = study.getMoiety(moietyID);
  // A null moiety fails this instanceof test and falls through to the assignment, so only an
  // actual Residue is rejected.
  if (moiety instanceof Residue)
        {
        // MoietyID is NOT allowed to a Residue (like planesAres2)
        System.out.println("AssignBackResUndoLink.linkActionPerformed:  ");
        System.out.println("   Can NOT use moietyID that is a Residue");
        System.out.println("   #" + moietyID + " is Residue "
                         + study.residueName((Residue) moiety));
        System.out.println("--------------------------------");
        // The Throwable is never thrown; printing its stack trace to System.out records the call
        // path, and the method then returns normally.
        Throwable throwable = new Throwable("#" + moietyID + 
                          " can NOT be used "
                         + " for backbone assignments since it is Residue "
                         + study.residueName((Residue) moiety)
                          );
        throwable.printStackTrace(System.out);
        return;
        }
   
        
  
  //  Update the backbone assignments
  backboneAssignMap.setBulkEdit(true); 
  // Bulk edit is switched on just before this single call and switched off right after it returns.
  backboneAssignMap.assignResID(resID, moietyID, true);
  backboneAssignMap.setBulkEdit(false);  
  
  return; 
  }


  
  
  public void setBackboneAssignMap(BackboneAssignMap value)
    {
    backboneAssignMap =  value;
    }

  public BackboneAssignMap getBackboneAssignMap()
    {
    return backboneAssignMap;
    }

  public void setStudy(Study value)
    {
    study =  value;
    }

  public Study getStudy()
    {
    return study;
    }

  public void setResID(int value)
    {
    resID =  value;
    }

  public int getResID()
    {
    return resID;
    }

  public void setAllowResIDAssigned(boolean value)
    {
    allowResIDAssigned =  value;
    }

  public boolean isAllowResIDAssigned()
    {
    return allowResIDAssigned;
    }

  public void setMoietyID(long value)
    {
    moietyID =  value;
    }

  public long getMoietyID()
    {
    return moietyID;
    }

  public void setAllowMoietyIDAssigned(boolean value)
    {
    allowMoietyIDAssigned =  value;
    }

  public boolean isAllowMoietyIDAssigned()
    {
    return allowMoietyIDAssigned;
    }

  public int getDebugLevel()
    {
    return debugLevel;
    }

  public void setDebugLevel(int value)
    {
    debugLevel =  value;
    }
  
  }
