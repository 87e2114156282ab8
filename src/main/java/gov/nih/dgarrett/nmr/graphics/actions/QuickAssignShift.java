/*
 * Reassigns one chemical shift to an atom named in a Swing action command. The target atom can sit
 * in a neighbouring residue or carry residue offsets. The study, shift table and shift must be set
 * through the setters before the action fires; otherwise nothing happens. The command is parsed
 * into an atom name and offsets, and a target moiety is chosen. The target atom is then found by
 * trying an existing nearby shift in the table, then an equivalent atom already in the moiety,
 * then a new unassigned atom added to the moiety, before the shift table moves the shift onto it.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class QuickAssignShift extends AbstractAction
{
   protected Study study = null;

   protected ShiftTable shiftTable = null;

   protected Shift shift = null;

   public QuickAssignShift()
   {
   }

   public QuickAssignShift( String name )
   {
      super( name );
   }

   @Override
   public void actionPerformed( ActionEvent ae )
   {
      // A null event or any missing piece of state makes the action a silent no-op.
      if ( null == ae || null == study || null == shiftTable || null == shift )
         return;

      String assignStr = ae.getActionCommand();
      // The shift's id is also used as the id of its atom; a shift with no atom in the study is
      // ignored.
      Atom originAtom = study.getAtom( shift.getId() );

      if ( null == assignStr || null == originAtom )
         return;

      Moiety originMoiety = study.getMoiety( originAtom.getMoietyID() );
      if ( null == originMoiety )
         return;

      String newAtomStr = null;
      int[] resOffset = null;

      // command is "atomName" or "atomName:offset|offset|..."
      String[] parsed = assignStr.split( ":" );

      // With no colon the whole command is the atom name and resOffset stays null, which means the
      // same moiety with no offsets.
      if ( parsed.length == 1 )
         newAtomStr = assignStr;
      else
      {
         newAtomStr = parsed[0];
         String[] resParsed = parsed[1].split( "\\|" );

         resOffset = new int[resParsed.length];

         // Any offset that is not a base-10 integer aborts the whole assignment, so "CA:x" changes
         // nothing.
         for ( int i = 0; i < resParsed.length; i++ )
         {
            try
            {
               resOffset[i] = Integer.parseInt( resParsed[i], 10 );
            }
            catch ( Exception e )
            {
               return;
            }
         }
      }

      // testAtom is the search template and, if nothing matches, also the atom that gets added.
      UnassignedAtom testAtom = new UnassignedAtom();
      testAtom.setName( newAtomStr );
      Atom targetAtom = null;
      Shift targetShift = null;
      Moiety targetMoiety = null;

      if ( originMoiety instanceof Residue )
      {

         Residue baseResidue = (Residue) originMoiety;

         // A single non-zero offset moves the target to another residue of the same segment: from
         // residue 10, "CA:-1" targets segment.get(10 + -1), residue 9.
         if ( null != resOffset && 1 == resOffset.length
               && 0 != resOffset[0] )
         {
            Segment segment = study.getSegment( baseResidue.getSegmentID() );
            targetMoiety = segment.get( baseResidue.getResID()
                  + resOffset[0] );
         }
         else
         {
            targetMoiety = originMoiety;
            // Otherwise any offsets stay on the atom itself. "CA:0" sets none, while "HA:-1|1"
            // keeps the same residue and stores [-1, 1] on the test atom.
            if ( null != resOffset
                  && ( resOffset.length > 1 || 0 != resOffset[0] ) )
               testAtom.setResOffset( resOffset );
         }
      }
      else
      {
         targetMoiety = originMoiety;
         // A moiety that is not a residue has no neighbours to move to, so even a single non-zero
         // offset is stored on the atom.
         if ( null != resOffset
               && ( resOffset.length > 1 || 0 != resOffset[0] ) )
            testAtom.setResOffset( resOffset );
      }

      targetAtom = null;

      // Looks for an existing shift for an equivalent atom in the target moiety within 0.3 of this
      // shift's ppm.
      Shift equivShift = shiftTable.closestShift( testAtom,
            shift.getPpm(), targetMoiety, 0.3 );

      // A match that is this same shift is ignored, so the search falls through to the moiety
      // lookup.
      if ( null != equivShift && shift.getId() != equivShift.getId() )
         targetAtom = study.getAtom( equivShift.getId() );

      if ( null == targetAtom )
         targetAtom = targetMoiety.findEquivalent( testAtom );

      if ( null == targetAtom )
      {
         targetAtom = testAtom;
         targetMoiety.add( targetAtom );
      }

      targetShift = shiftTable.moveShift( shift, targetAtom, false, false,
            true );
   }

   public Study getStudy()
   {
      return study;
   }

   public void setStudy( Study value )
   {
      study = value;
   }

   public void setShiftTable( ShiftTable value )
   {
      shiftTable = value;
   }

   public ShiftTable getShiftTable()
   {
      return shiftTable;
   }

   public void setShift( Shift value )
   {
      shift = value;
   }

   public Shift getShift()
   {
      return shift;
   }

}
