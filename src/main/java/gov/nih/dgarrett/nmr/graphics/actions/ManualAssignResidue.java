/*
 * Lets the user pick a moiety to assign to one residue of a backbone assign map, using the moiety
 * chooser dialog inherited from ShowMoietyChooser. setBackboneAssignMap is meant to run first, so
 * that the segment comes from the map. actionPerformed then reads a residue ID from the action
 * command, looks that residue up in the segment and keeps it in origin while the dialog loops.
 * Each confirmed choice goes to AssignBackboneResidue.assignMoiety, and origin is cleared once the
 * loop ends.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.actions.AssignBackboneResidue;
import gov.nih.dgarrett.nmr.graphics.dialog.MoietyChooser;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Displays a dialog used to select a spectral molecule to be assigned to a residue
 * in a backbone assign map.
 */
public class ManualAssignResidue
extends ShowMoietyChooser
implements Action, Cloneable {

   // ###################################################################
   // Protected or private data

   protected Moiety origin = null;
   /**
    * Map that receives the assignment; setting it also replaces the inherited segment used to look
    * up residues.
    */
   protected BackboneAssignMap backboneAssignMap = null;


   // ###################################################################
   // Constructors

   public ManualAssignResidue() {
      super( "Update");
   }

   public ManualAssignResidue( String name) {
      super( name);
   }

   // ###################################################################
   // Public methods
   // ###################################################################

   public Object clone() {
      ManualAssignResidue ditto = (ManualAssignResidue) super.clone();
      return ditto;
   }

   /**
    * The title names the residue while actionPerformed holds one in origin, and falls back to a
    * generic prompt otherwise; origin is cast to Residue, so it must hold one.
    */
   public String createTitle() {
      if ( null == this.origin) {
         return "Select Moiety";

      } else {
         return String.format( "Assign %s to Moiety",
            this.study.residueName( (Residue) this.origin));
      }
   }

   /**
    * Passes null for the new-moiety ID label on the chooser; it does nothing before a dialog panel
    * exists.
    */
   public void createNewMoietyChooser( Font font) {
      if ( null == this.dialogPanel) {
         return;
      }
      this.dialogPanel.setNewMoietyIDLabel( null);
   }

   /**
    * Passes null for the residue spinner on the chooser; it does nothing before a dialog panel
    * exists.
    */
   public void createResidueChooser( Font font) {
      if ( null == this.dialogPanel) {
         return;
      }

      this.dialogPanel.setResSpinner( null);
   }


   // ###################################################################
   // Methods implementing the Action interface
   // ###################################################################

   /**
    * Action responder.  The action command holds the residue ID; the
    * moiety chooser is shown until a non-residue moiety is assigned
    * or the dialog is cancelled.
    * @param    event    Event from which action command will be obtained.
    */
   public void actionPerformed ( ActionEvent event) {
      System.out.println( "ManualAssignResidue.actionPerformed: ");

      int resID = -1;

      final String actionCommand = event.getActionCommand();
      System.out.println( "   actionCommand:   " + actionCommand);
      if ( null == actionCommand) {
         return;
      }
      try {
         // A non-numeric command is logged with its stack trace and ignored.
         resID = Integer.parseInt( actionCommand);
      } catch ( final NumberFormatException exception) {
         System.out.println( "AssignBackboneResidue.actionPerformed:  ");
         System.out.println( "   Unable to get resID via parseInt from: "
            + actionCommand);
         System.out.println( "--------------------------------");
         exception.printStackTrace();
         return;
      }


      boolean showMoietyChooser = true;
      // If the segment lookup yields null, the action ends without showing a dialog.
      this.origin = this.segment.get( resID);
      if ( null == this.origin) {
         return;
      }

      // Discards any panel from an earlier run before the loop shows the dialog again.
      this.dialogPanel = null;


      // The loop repeats until assignMoiety reports success; a failed assignment or a null
      // selection shows the dialog again.
      while ( showMoietyChooser) {
         this.dialogOK = showDialogPanel( event);

         // Cancelling clears origin and leaves without assigning anything.
         if ( ! this.dialogOK) {
            this.origin = null;
            return;
         }

         this.selected = this.dialogPanel.getSelected();
         if ( null != this.selected) {
            // A residue cannot be assigned to a residue, so a warning naming the chosen residue is
            // set on the panel and the dialog is shown again.
            if ( this.selected instanceof Residue) {
               this.dialogPanel.setWarningLabelText( "Can NOT select a Residue.  #"
                  + this.selected.getId() + " is "
                  + this.study.residueName( (Residue) this.selected));
               continue;

            } else {
               // The false flag and the map are passed straight through; a false return keeps the
               // loop running.
               showMoietyChooser = ( ! AssignBackboneResidue.assignMoiety(
                  (Residue) this.origin, this.selected, false,
                  this.study, this.backboneAssignMap));
            }
         }
      }

      this.origin = null;
      return;
   }

   public MoietyChooser getDialogPanel() {
      return this.dialogPanel;
   }

   /**
    * A null map leaves the current segment unchanged.
    */
   public void setBackboneAssignMap( BackboneAssignMap value) {
      this.backboneAssignMap = value;

      if ( null != this.backboneAssignMap) {
         this.segment = this.backboneAssignMap.getSegment();
      }
   }

   public BackboneAssignMap getBackboneAssignMap() {
      return this.backboneAssignMap;
   }

}
