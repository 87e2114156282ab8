/*
 * Callbacks for residues that gain, lose or change an assignment, each receiving a
 * BackboneAssignEvent.
 */
package gov.nih.dgarrett.jecand.event;

import java.util.EventListener;

public interface BackboneAssignListener extends EventListener
{
  public void residueAssigned(BackboneAssignEvent event);
  public void residueUnassigned(BackboneAssignEvent event);  
  public void residueReassigned(BackboneAssignEvent event);  
}
