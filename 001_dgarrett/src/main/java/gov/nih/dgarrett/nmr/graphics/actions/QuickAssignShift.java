/*
 * Moves the current shift onto an atom named by the action command, either in the shift's own
 * moiety or in a residue at an offset from it. The shift's atom and moiety are looked up in the
 * study. The command is then parsed into an atom name and optional offsets, and the target moiety
 * is chosen. An equivalent atom is found there, or a new unassigned one is added, before the shift
 * table moves the shift. The study, shift table and shift must all be set beforehand. If any is
 * missing, or a lookup or parse fails, the action does nothing.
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

/** Simple version of AssignShift action w/o dialogPanel. Useful when the
 *  target is (typically) a residue.
 */

public class QuickAssignShift
    extends AbstractAction {

  protected Study study = null;
  protected ShiftTable shiftTable = null;
  protected Shift shift = null;

  public QuickAssignShift() {
  }

  public QuickAssignShift(String name) {
    super(name);
  }

  public void actionPerformed(ActionEvent ae) {
    if ( (null == ae) || (null == study) || (null == shiftTable) || (null == shift)) {return; }
    String assignStr = ae.getActionCommand();

    Atom originAtom = study.getAtom(shift.getId());
    if ( (null == assignStr) || (null == originAtom)) {
      return;
    }
    Moiety originMoiety = study.getMoiety(originAtom.getMoietyID());
    if (null == originMoiety) {
      return;
    }

    String newAtomStr = null;
    int[] resOffset = null;

    // The command is either the atom name alone or name:offsets, with offsets separated by "|".
    // For example, "HA:-1" gives name HA and offsets [-1], and "CA:0|1" gives [0, 1]. A single
    // non-integer offset abandons the whole action.
    String[] parsed = assignStr.split(":");
    if (parsed.length == 1) {
      newAtomStr = assignStr;
    }
    else {
      newAtomStr = parsed[0];
      String[] resParsed = parsed[1].split("\\|");
      resOffset = new int[resParsed.length];
      for (int i = 0; i < resParsed.length; i++) {
        try {
          resOffset[i] = Integer.parseInt(resParsed[i], 10);
        }
        catch (Exception e) {
          return;
        }
      }
    }

    // Find or create new atom...
    UnassignedAtom testAtom = new UnassignedAtom();
    testAtom.setName(newAtomStr);
    Atom targetAtom = null;
    Shift targetShift = null;
    Moiety targetMoiety = null;

    if (originMoiety instanceof Residue) {
      int offset = 0;
      Residue baseResidue = (Residue) originMoiety;
      // Only a single nonzero offset on a residue moves to another moiety: residue ID 42 with
      // offset -1 looks up residue 41 in the same segment.
      if ( (null != resOffset) && (1 == resOffset.length) &&
          (0 != resOffset[0])
          ) {
        Segment segment = study.getSegment(baseResidue.getSegmentID());
        if (null == segment) {
          return;
        }
        targetMoiety = segment.get(baseResidue.getResID() + resOffset[0]);
      }
      else {
        targetMoiety = originMoiety;
        // Otherwise the atom stays in the origin moiety and carries the offsets, unless they are
        // exactly [0].
        if (null != resOffset && (resOffset.length > 1 || 0 != resOffset[0])) {
          testAtom.setResOffset(resOffset);
        }
      }
    }
    else {
      targetMoiety = originMoiety;
      if (null != resOffset && (resOffset.length > 1 || 0 != resOffset[0])) {
        testAtom.setResOffset(resOffset);
      }
    }

    // No residue at the requested offset
    if (null == targetMoiety) {
      return;
    }

    // A new atom is added only when the target has no equivalent, so repeating a command reuses
    // the atom it created.
    targetAtom = targetMoiety.findEquivalent(testAtom);
    if (null == targetAtom) {
      // Add atom testAtom
      targetAtom = testAtom;
      targetMoiety.add(targetAtom);
    }

    // Move/copy shift
    targetShift = shiftTable.moveShift(shift, targetAtom, false, false, true);
  }

  public Study getStudy() {
    return study;
  }

  public void setStudy(Study value) {
    study = value;
  }

  public void setShiftTable(ShiftTable value) {
    shiftTable = value;
  }

  public ShiftTable getShiftTable() {
    return shiftTable;
  }

  public void setShift(Shift value) {
    shift = value;
  }

  public Shift getShift() {
    return shift;
  }
}
