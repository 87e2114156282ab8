package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;

/**
 * Chain link that copies a peak's auto-assignment into its assignment when it holds exactly one
 * candidate.
 */
public class AcceptSingleAssign extends AbstractAssignerLink
                          implements ChainableAction
  {

  //========================================================
  /** Constructor for subclasses only 
  */
  public AcceptSingleAssign()
    {
    }

  //========================================================
  /** Constructor for use with headOfChain
  @param value The ActionChain where this action is chained
  */
  public AcceptSingleAssign(ActionChain value)
    {
    super(value);
    }

  //========================================================
  /** Constructor for use with linkToFollow
  @param name  String used to identify this link to previous 
         links in the chain (may be used to change chain).  
         The name can be any value, set to
         "" if not needed.
  */
  public AcceptSingleAssign(String name)
    {
    super(name);
    }

  //========================================================
  /** Constructor
  @param name  String used to identify this link to previous 
         links in the chain (may be used to change chain).  
         The name can be any value, set to
         "" if not needed.
  @param value Should only be null during debug and testing. 
         The ActionChain where this action is chained
  */
  public AcceptSingleAssign(String name, ActionChain value)
    {
    super(name, value);
    }

  //========================================================
  public Object extractStateData(ActionEvent ae)
    {
    // The event source is passed on unchanged, and linkActionPerformed acts only when that source
    // is a PeakPick.
    return ae.getSource();
    }
  //========================================================
  /**
  If the peak has no assignment and exactly one
  auto-assignment, sets a copy of the auto-assignment
  as the assignment.
  <br>
  <br>   
  
  @param data Should be a PeakPick
  */
  public void linkActionPerformed(Object data)
    {
    // Null or any object other than a PeakPick is ignored.
    if (null != data && data instanceof PeakPick)
        {
        PeakPick peak = (PeakPick) data;
        Table assignment = peak.getAssignment();
        Table autoAssignment = peak.getAutoAssignment(assignerIndx);
        
        if (debugLevel >= 30)
            {            
            System.out.println("AcceptSingleAssign.linkActionPerformed:  ");            
            System.out.println("   assignment:     " + assignment);  
            System.out.println("   autoAssignment  " + autoAssignment);   
            if (null != autoAssignment)   
                {
                System.out.println("   autoAssign Size " + autoAssignment.size());
                }                      
            }
                                        
                                    
        
        
        // Accept the assigment only if none has been set!
        // and if there is ONE AND ONLY ONE assignment 
        if (null == assignment && 
            null != autoAssignment)          
            {
            // Only a single candidate is accepted. Zero or several candidates leave the peak
            // unassigned, and an existing assignment is never replaced.
            if (1 == autoAssignment.size())
                {                
                if (debugLevel >= 30)
                    {            
                    System.out.println(
                        "AcceptSingleAssign.linkActionPerformed:   " 
                        + "Auto-Assign Accepted");            
                    }            
                
            // A clone is needed here to store the value and 
            // break the 2-way link to the autoAssignment!
            peak.setAssignment((Table) autoAssignment.clone());            
                }
            } 
        return;
        }
    return;
    }
  }
