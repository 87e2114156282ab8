/*
 * Positions a sequential strip display from the matched shift pairs attached to the button that
 * fired the action. The button carries a MoietyShiftsMatch under the client property
 * "MoietyShiftsMatch". For each pair, both ends must be averaged peak shifts whose largest peak
 * has a peak pick. The "to" peak's project selects the strip project and the "from" peak pick
 * becomes its origin. The HN and N shifts of the "to" atom's moiety set the axis and Z slice;
 * shift table, study and strip updater must be set first.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.assignment.AveragePeakShift;
import gov.nih.dgarrett.nmr.assignment.MoietyShiftsMatch;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftPair;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.graphics.UpdateSeqStripPosition;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;

public class ShowCanvasMoietyFull extends AbstractAction
                                  implements Action, WithDebugLevel
{
  protected ShiftTable shiftTable = null;
  /**
   * Default atom names; setAtomNames replaces them with a copy, and actionPerformed requires them
   * to be non-null.
   */
  protected String[] atomNames = { "CB", "CA" };
  protected int[] resOffset = null;
  protected UpdateSeqStripPosition updateSeqPos = null;
  protected Study study = null;

  protected int debugLevel = 0;

  public ShowCanvasMoietyFull()
  {
    super();
  }

  public ShowCanvasMoietyFull( String name )
  {
    super(name);
  }

  /**
   * Returns on an empty list or missing shift table; otherwise old ppm cursors are cleared first,
   * even if no pair ends up being shown.
   */
  protected void showMatchedShifts( ArrayList<ShiftPair> matches )
  {
    if ( null == matches || 0 == matches.size() || null == shiftTable )
      return;

    updateSeqPos.clearPpmCursors();

    for ( ShiftPair pair : matches )
    {
      AxisPeakPick axisPeakFrom = null;
      // Only averaged peak shifts carry a largest peak; any other kind of "from" shift skips the
      // pair.
      if ( null != pair.from && pair.from instanceof AveragePeakShift )
      {
        axisPeakFrom = ((AveragePeakShift)pair.from).getLargestPeak();
      }

      if ( null == axisPeakFrom || null == axisPeakFrom.peakPick )
        continue;

      AxisPeakPick axisPeakTo = null;
      if ( null != pair.to && pair.to instanceof AveragePeakShift )
      {
        axisPeakTo = ((AveragePeakShift)pair.to).getLargestPeak();
        // A largest peak with no peak pick counts as no peak, so the pair is skipped below.
        if ( null != axisPeakTo && null == axisPeakTo.peakPick )
          axisPeakTo = null;
      }

      if ( null == axisPeakTo || null == axisPeakTo.peakPick )
        continue;

      String projectTo = axisPeakTo.peakPick.getProjectName();
      // Pairs whose target project has no strip counterpart are skipped.
      String seqProjectName = updateSeqPos.getSliceCmprProjectName( projectTo );

      if ( null == seqProjectName )
        continue;

      updateSeqPos.setOrigin( axisPeakFrom.peakPick,
                              seqProjectName,
                              true );

      Atom atomTo = study.getAtom( pair.to.getId() );
      Moiety moiety = study.getMoiety( atomTo );

      if ( null == moiety )
        continue;

      Shift shiftHN = null;
      // The HN shift, if both atom and shift exist, positions the strip axis; otherwise
      // setAxisAtPpm is not called.
      Atom atomHN = moiety.getSpecificAtom( "HN", null );
      if ( atomHN != null )
        shiftHN = shiftTable.getShift( atomHN.getId() );

      if ( shiftHN != null )
      {
        updateSeqPos.setAxisAtPpm( shiftHN.getPpm(), seqProjectName );
      }

      Shift shiftN = null;
      // Likewise the N shift, if present, picks the Z slice for that strip project.
      Atom atomN = moiety.getSpecificAtom( "N", null );

      if ( atomN != null )
        shiftN = shiftTable.getShift( atomN.getId() );

      if ( null != shiftN )
      {
        updateSeqPos.setZSlice( shiftN.getPpm(), seqProjectName );
      }

      study.getAtom( pair.from.getId() );
    }
  }

  public void actionPerformed( ActionEvent actionEvent )
  {
     if ( null == actionEvent || null == shiftTable || null == atomNames )
       return;

     Object source = actionEvent.getSource();
     String actionCommand = actionEvent.getActionCommand();

     // An empty command or "-" does nothing; any other text is accepted, and its content is not
     // read further.
     if ( null == source
           || null == actionCommand
           || 0 == actionCommand.length()
           || actionCommand.equals("-") )  
     {
       return;
     }

     MoietyShiftsMatch moietyMatch = null;
     // Only a button source can carry the match; other sources, or a button without the property,
     // leave the display untouched.
     if ( source instanceof AbstractButton )
     {
       AbstractButton button = (AbstractButton)source;
       moietyMatch
         = (MoietyShiftsMatch)button.getClientProperty( "MoietyShiftsMatch" );
     }

     if ( null != moietyMatch )
     {
       showMatchedShifts( moietyMatch.getMatches() );
     }

     return;
  }

  public void setShiftTable( ShiftTable value )
  {
    shiftTable = value;
  }

  public ShiftTable getShiftTable()
  {
    return shiftTable;
  }

  public void setAtomNames( String[] values )
  {
    // Stores a copy so later edits to the caller's array do not reach the action; a null argument
    // throws NullPointerException.
    atomNames = values.clone();
  }

  public String[] getAtomNames()
  {
    // Returns the stored array itself, so changes to it are seen by the action.
    return atomNames;
  }

  public void setResOffset( int[] values )
  {
    // Copied the same way as in setAtomNames; a null argument also throws.
    resOffset = values.clone();
  }

  public int[] getResOffset()
  {
    return resOffset;
  }

  public void setUpdateSeqPos( UpdateSeqStripPosition value )
  {
    updateSeqPos = value;
  }

  public UpdateSeqStripPosition getUpdateSeqPos()
  {
    return updateSeqPos;
  }

  public void setStudy( Study value )
  {
    study = value;
  }

  public Study getStudy()
  {
    return study;
  }

  public int getDebugLevel()
  {
    return debugLevel;
  }

  public void setDebugLevel( int value )
  {
    debugLevel = value;
  }
}
