package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.actions.SelectMoietyAction;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.table.ObjectRow;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/** Shows amide atoms in moiety's list of atoms and allows re-assignment of amide atoms.
 *  Similar to "SelectMoiety" dialog panel but updates peakpick assignment rather than studyobjects.
 */

public class PeakPickSelectMoiety
  extends SelectMoietyAction
  implements Action, Cloneable {

  protected PeakPick peakPick = null;
  protected String[] axisNames = null;

  public PeakPickSelectMoiety() {
    super("Update");
  }

  public PeakPickSelectMoiety(String name) {
    super(name);
  }

  /**
   * axisNames gets its own array so changes to one instance's axes do not reach the other; every
   * other field is left as super.clone() sets it.
   */
  public Object clone() {
    PeakPickSelectMoiety ditto = (PeakPickSelectMoiety) super.clone();
    if (null != axisNames) {
      ditto.axisNames = axisNames.clone();
    }
    return ditto;
  }

  public void initDialogPanel() {
    if ((null == study) || (null == dialogPanel) ||
        (null == peakPick) || (null == axisNames) || (null == origin)) {
      return;
    }
    super.initDialogPanel();
    // One atom slot is allocated per axis name.
    initAtoms( (null == axisNames) ? 0 : axisNames.length);
  }

  // Based on assignment in peakPick...
  // Note: This is different behavior RE selected and selectedAtoms than
  // for SelectMoiety because the returned atoms are different than the
  // atoms in the dialog panel. Atoms from dialog will be used to update
  // moietyies and returned atoms are used as the "fixOld..." atoms which
  // could be atoms from different moietyies.

  protected void updateSelected() {

    if ((null == origin) || (null == dialogPanel) || (null == peakPick) ||
        (null == axisNames) || (null == study)) {
      return;
    }

    selected = dialogPanel.getSelected();
    if (null == selected) {
      selectedAtoms = null;
      problemAtoms = null;
      moietyForSelected = null;
      return;
    }
    // Re-allocate when the axis count has changed, so the per-axis loop below stays inside
    // selectedAtoms and problemAtoms.
    if ( (null == selectedAtoms) ||
        (selectedAtoms.length != axisNames.length)) {
      initAtoms(axisNames.length);
    }

    Table assign = peakPick.getAssignment();
    // get atoms from assignment if assignment is valid
    if ( (null == assign) || ( 1 != assign.size())) {
      return;
    }

    Atom atom;
    Row firstRow = assign.getFirstRow();
    if (null == firstRow) {
      return;
    }
    for (int i = 0; i < axisNames.length; i++) {
      Object obj = firstRow.get(axisNames[i]);
      // Axes with no value or a non-Atom value keep their slot as initialised.
      if ( (null == obj) || ! (obj instanceof Atom)) {
        continue;
      }

      atom = (Atom) obj;
      updateAtoms(atom, i);
      // Don't use selectedAtoms here since it updated by updateAtoms;
      problemAtoms[i] = atom;
    }
  }

  // (fixOld... are updated by user interaction afterwards)
  protected void updatePeakPickAssignment() {
    if ((null == peakPick) || (null == axisNames) || (null == selectedAtoms)) {
      return;
    }

    Table assign = peakPick.getAssignment();
    // A multi-row assignment is left untouched.
    if ((null != assign) && (assign.size() > 1)) {
      // Don't change if peaks have been merged
      return;
    }

    Row assignRow = null;
    if (null != assign) {
      Row row = assign.getFirstRow();
      if (null != row) {
        // The new row starts from a clone of the current row, so columns that are not in axisNames
        // carry over.
        assignRow = (Row) row.clone();
      }
    }
    if (null == assignRow) {
      assignRow = new ObjectRow();
    }

    // Atoms the user selected override the current assignment;
    // the other axes get the previously assigned atoms.
    for (int i = 0; i < axisNames.length; i++) {
      // A null axis name leaves its column unwritten.
      if (null == axisNames[i]) {
        continue;
      }
      if (null != selectedAtoms[i]) {
        assignRow.put(axisNames[i], selectedAtoms[i]);
      }
      else {
        assignRow.put(axisNames[i], problemAtoms[i]);
      }
    }
    peakPick.setAssignment(assignRow);
  }

  public void actionPerformed(ActionEvent actionEvent) {
    boolean showChangeMoietyPanel;
    // source holds origin as it was before the dialogs ran; the events below report it as the old
    // moiety.
    Moiety source = origin;

    dialogPanel = null;
    showChangeMoietyPanel = true;
    fixAtomsPanel = null;

    // Repeats the moiety dialog until the fix-atoms panel is accepted. Cancelling the moiety
    // dialog returns before anything is updated.
    while (showChangeMoietyPanel) {
      dialogOK = showDialogPanel(actionEvent);
      if (! dialogOK) {
        return;
      }
      updateSelected();

      showChangeMoietyPanel = ! showFixAtomsPanel(actionEvent, true,
                                                "Confirm Peak Assignments . . .",
                                      "Confirm Assign Change ");

    }

    // These fire check for changed assignments after peakPick is updated.
    addNewStudyObjects();
    updatePeakPickAssignment();
    // If source still has an assigned amide, no reassignment event is fired.
    boolean assignsExists = shiftTable.amideIsAssigned(source);

    if (assignsExists) {
      return;
    }

    //Show an old (source) -> new (selected) arrow.

    if (null == source || null == selected) {
      return;
    }
    // Selecting the same moiety is not a reassignment.
    if (source.getId() == selected.getId()) {
      return;
    }

    boolean sourceIsResidue = source instanceof Residue;
    boolean selectedIsResidue = selected instanceof Residue;
    // Every event below is keyed by a residue number, so at least one side must be a residue.
    if (! sourceIsResidue && ! selectedIsResidue) {
      return;
    }

    if (sourceIsResidue && selectedIsResidue) {
      fireResidueReassigned( ( (Residue) source).getResID(),
                            ( (Residue) selected).getResID());
    }
    else if (sourceIsResidue) {
      // Assume residue being reassigned with peakpick being
      // updated first ("Update" test updates first)
      fireResidueUnassigned( ( (Residue) source).getResID(),
                            selected.getId());
    }
    else {
      fireResidueAssigned( ( (Residue) selected).getResID(),
                          source.getId());
    }
  }

  public boolean isDialogOK() {
    return dialogOK;
  }

  public void setPeakPick(PeakPick value) {
    peakPick = value;
  }

  public PeakPick getPeakPick() {
    return peakPick;
  }

  public void setAxisNames(String[] value) {
    axisNames = value;
  }

  public String[] getAxisNames() {
    return axisNames;
  }
}
