/*
 * Moves per-atom data from an origin moiety or residue to a moiety chosen in the inherited chooser
 * dialog, mapping atoms one slot at a time. Four parallel arrays (selectedAtoms, problemAtoms,
 * moietyForSelected, moietyIsNew) share the same index for the same origin atom. initAtoms sizes
 * and clears them. updateAtoms fills slot i by finding an equivalent atom, making a placeholder
 * UnassignedAtom, or recording the origin atom as a problem. checkProblemAtoms reports whether any
 * slot failed; showFixAtomsPanel lets the user settle those slots and updateFromFixAtomsPanel
 * merges the answers, after which addNewStudyObjects puts new moieties and mapped atoms into the
 * study.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.FixProblemAtomsPanel;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.nmr.graphics.actions.ShowMoietyChooser;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class SelectMoietyAction extends ShowMoietyChooser implements Action, Cloneable
{
	/**
	 * Slot i of each array below describes the same origin atom; initAtoms keeps them the same
	 * length.
	 */
	protected Moiety origin = null;
	protected Atom[] selectedAtoms = null;
	protected Atom[] problemAtoms = null;
	protected Moiety[] moietyForSelected = null;
	protected boolean[] moietyIsNew = null;
	protected FixProblemAtomsPanel fixAtomsPanel = null;
	
    // ======================================================
    //  C O N S T R U C T O R S
    // ======================================================
	public SelectMoietyAction() { super("Update"); }
	public SelectMoietyAction(String name) { super(name); }
	

    // ======================================================
    //  A C T I O N   M E T H O D S
    // ======================================================
	@Override
	 public Object clone()
	{
		SelectMoietyAction ditto = (SelectMoietyAction) super.clone();
		// The arrays are copied; origin, selected and the array
		// elements are shared with the original.
		
		if (null != selectedAtoms) ditto.selectedAtoms = selectedAtoms.clone();
		if (null != problemAtoms) ditto.problemAtoms = problemAtoms.clone();
		if (null != moietyForSelected) ditto.moietyForSelected = moietyForSelected.clone();
		if (null != moietyIsNew) ditto.moietyIsNew = moietyIsNew.clone();
		
		return ditto;
	}
	// ==========================================================
	
	@Override
	public String createTitle()
	{
		// Example: a Residue with resID 12 whose monomer char code is A gives "Change Residue A12
		// to Selected"; a plain Moiety with id 7 gives "Change Moiety #7 to Selected".
		if (null == origin) return "Select Residue or Moiety";
		
		StringBuilder sBuff = new StringBuilder();
		sBuff.append("Change ");
		if (origin instanceof Residue)
		{
			Residue res = (Residue) origin;
			// Needs study to be set whenever origin is a Residue.
			Monomer monomer = study.getMonomer(res);
			sBuff.append(String.format("Residue %1s%1d to Selected", 
					monomer.getCharCode(), res.getResID()));
		}
		else
			sBuff.append(String.format("Moiety #%1d to Selected", origin.getId()));
		
		return sBuff.toString();
	}
	

	/**
	 * Requires initAtoms to have been called with a length greater than indx, and needs selected
	 * and dialogPanel from the chooser; otherwise it returns without touching any slot.
	 */
	protected void updateAtoms(Atom originAtom, int indx)
	{
		if (null == originAtom) return;
		if (null == selected) return;
		if (indx < 0) return; // 0 allowed.
		if (indx >= selectedAtoms.length) return;
		
		Atom equivalentAtom = null;
		// Only an object whose runtime class is exactly Moiety takes this branch; a Residue or
		// other subclass goes to the else branch.
		if (selected.getClass() == Moiety.class)
		{
			if (dialogPanel.isNewMoiety()) 
			{
				moietyIsNew[indx] = true;
			}
			
			// Find specific Atom
			int[] resOffset = null;
			// When both residues are known and differ, the offset is atom resID minus base resID;
			// for example, origin residue 10 and an atom in residue 11 give {1}.
			Residue atomRes = study.getResidue(originAtom);
			Residue baseRes = origin instanceof Residue ? (Residue)origin : null;
			if (null != baseRes && null != atomRes)
			{
				if (baseRes.getResID() != atomRes.getResID())
				{
					resOffset = new int[] {(atomRes.getResID() - baseRes.getResID())};
				}
			}
			// An UnassignedAtom's own offset overrides the computed one, and a single {0} means
			// the same residue, so it is treated as no offset.
			if (originAtom instanceof UnassignedAtom)
			{
				if (null != ((UnassignedAtom)originAtom).getResOffset())
				{
					resOffset = ((UnassignedAtom)originAtom).getResOffset();
					if (resOffset.length == 1)
					{
						if (0 == resOffset[0])
							resOffset = null;
					}
				}
			}
			// Without an offset the atom is matched by equivalence; with one it is looked up by
			// name in the offset residue.
			if (null == resOffset)
			{
				equivalentAtom = selected.findEquivalent(originAtom);
			}
			else
			{
				equivalentAtom = selected.getSpecificAtom(originAtom.getName(), resOffset);
			}
			// No match yields a placeholder tied to the selected moiety's id and carrying the
			// offset. It is added to the moiety at once only for a new moiety; otherwise
			// addNewStudyObjects adds it later.
			if (null == equivalentAtom)
			{
				// Create new UnassignedAtom
				moietyForSelected[indx] = selected;
				long moietyID = selected.getId();
				String atomName = originAtom.getName();
				
				selectedAtoms[indx] = new UnassignedAtom(moietyID, atomName);
				if (null != resOffset) ((UnassignedAtom)selectedAtoms[indx]).setResOffset(resOffset);
				equivalentAtom = selectedAtoms[indx];
				if (moietyIsNew[indx]) 
				{
					if (null != selectedAtoms[indx]) moietyForSelected[indx].add(selectedAtoms[indx]);
				}
			}
			else
			{
				selectedAtoms[indx] = equivalentAtom;
			}
		}
		else
		{
			// No moiety is recorded for this slot, so addNewStudyObjects will skip it. A failed
			// match leaves selectedAtoms[indx] unchanged (null after initAtoms) and records the
			// origin atom as a problem.
			moietyForSelected[indx] = null;
			moietyIsNew[indx] = false;
			
			// Individual atom selected
			equivalentAtom = selected.findEquivalent(originAtom);
			if (null == equivalentAtom)
				problemAtoms[indx] = originAtom;
			else
				selectedAtoms[indx] = equivalentAtom;
		}
	}
	
	protected boolean checkProblemAtoms() // return true if anything, false if none.
	{
		if (null == problemAtoms) return false;
		for (int i=0; i<problemAtoms.length; i++)
		{
			if (null != problemAtoms[i]) return true;
		}
		return false;
	}

	/**
	 * Two passes: new moieties are put into the study first, so that the atoms registered in the
	 * second pass attach to moieties the study already holds. Slots with a null atom or null
	 * moiety are skipped.
	 */
	protected void addNewStudyObjects()
	{
		if (null == moietyForSelected) return;
		if (null == moietyIsNew) return;
		if (null == study) return;
		if (null == selectedAtoms) return;
		
		for (int i=0; i<moietyForSelected.length; i++)
		{
			if (moietyIsNew[i])
			{
				if (null == moietyForSelected[i]) continue;
				if (study.exists(moietyForSelected[i])) continue;
				study.putMoiety(moietyForSelected[i]);
			}
		}
		for (int i=0; i<selectedAtoms.length; i++)
		{
			if (null == selectedAtoms[i]) continue;
			if (null == moietyForSelected[i]) continue;
			study.putAtom(selectedAtoms[i]);
			// An atom already in its moiety only has its moiety id reset to that moiety's id.
			if (!moietyForSelected[i].contains(selectedAtoms[i]))
				moietyForSelected[i].add(selectedAtoms[i]);
			else
				selectedAtoms[i].setMoietyID(moietyForSelected[i].getId());
		}
	}
	
	/**
	 * For each slot where the user chose the selected side, the fixed atom is taken and the moiety
	 * is replaced only if the panel supplied one. The problem is then cleared and the new flag is
	 * ORed, so a slot once new stays new. Otherwise the slot's atom, moiety and flag are cleared,
	 * which makes addNewStudyObjects skip it, while problemAtoms keeps the origin atom.
	 */
	protected void updateFromFixAtomsPanel()
	{
		if (null == fixAtomsPanel) return; 
		if (null == selectedAtoms) return;
		if (null == problemAtoms) return;
		if (null == moietyForSelected) return;
		
		// The panel's arrays are indexed by the same slot and must be at least as long as
		// selectedAtoms.
		Atom[] fixedSelectedAtoms = fixAtomsPanel.getSelectedAtoms();
		boolean[] fixedUseSelected = fixAtomsPanel.getSelectedChooserValue();
		Moiety[] fixedMoietySelected = fixAtomsPanel.getMoietyForSelected();
		boolean[] fixedMoietyIsNew = fixAtomsPanel.getMoietyIsNew();
		
		for (int i=0; i<selectedAtoms.length; i++)
		{
			if (fixedUseSelected[i])
			{
				selectedAtoms[i] = fixedSelectedAtoms[i];
				if (null != fixedMoietySelected[i]) moietyForSelected[i] = fixedMoietySelected[i];
				problemAtoms[i] = null;
				if (null != moietyForSelected[i]) 
				{
					moietyIsNew[i] = moietyIsNew[i] || fixedMoietyIsNew[i];
				}
			}
			else
			{
				selectedAtoms[i] = null;
				moietyForSelected[i] = null;
				moietyIsNew[i] = false;
			}
		}
	}
	
	public void initFixAtomsPanel() { initFixAtomsPanel("Problem moving Shifts "); }
	
	/**
	 * Example title: origin Moiety #3, selected Moiety #5 and the default label give "Problem
	 * moving Shifts from Moiety #3 to Moiety #5 ".
	 */
	public void initFixAtomsPanel(String titleLabel)
	{
		if (null == study) return; // nothing to do.
		if (null == fixAtomsPanel) return; // nothing to do.
		
		// Forced false here; showFixAtomsPanel sets the caller's value after this method returns.
		fixAtomsPanel.setShowNullOriginAtom(false);
		fixAtomsPanel.setStudy(study);
		fixAtomsPanel.setSegment(segment);
		fixAtomsPanel.setSelectedAtoms(selectedAtoms);
		fixAtomsPanel.setSelectedMoiety(selected);
		fixAtomsPanel.setOriginAtoms(problemAtoms);

		StringBuilder sBuff = new StringBuilder(64);
		sBuff.append(titleLabel);
		
		String originName = null;
		String selectedName = null;
		if (null != origin)
		{
			sBuff.append("from ");
			if (origin instanceof Residue)
			{
				originName = "Residue " + study.residueName((Residue)origin);
			}
			else
			{
				originName = "Moiety #" + origin.getId();
			}
			sBuff.append(originName + " "); 
		}
		if (null != selected)
		{
			sBuff.append("to ");
			if (selected instanceof Residue)
			{
				selectedName = "Residue " + study.residueName((Residue)selected);
			}
			else
			{
				selectedName = "Moiety #" + selected.getId();
			}
			sBuff.append(selectedName + " "); 
		}
		
		fixAtomsPanel.setTitleLabelText(sBuff.toString());
		// Each label is set only when its name was built; otherwise the panel keeps its own text.
		if (null != originName) fixAtomsPanel.setUseOriginLabelText("Use Origin Atoms to keap Assignment with " + originName);
		if (null != selectedName) fixAtomsPanel.setUseSelectedLabelText("Use Selected Atoms to select new Atom in " + selectedName);
	}
	
	protected boolean showFixAtomsPanel(ActionEvent actionEvent)
	{
		return showFixAtomsPanel(actionEvent, false, "Fix Problem Atoms Dialog. . .",
				"Problem moving Shifts ");
	}
	
	protected boolean showFixAtomsPanel(ActionEvent actionEvent,
			boolean showNullOriginAtom, String frameLabel, String titleLabel)
	{
		if (null == study) return false; // don't show the dialog, we don't know what study.
		if (null == actionEvent) return false; // don't show the dialog, we don't know what source.
		Object source = actionEvent.getSource();
		
		// A new panel each time, so no choices carry over from an earlier run.
		fixAtomsPanel = new FixProblemAtomsPanel();
		initFixAtomsPanel(titleLabel);
		fixAtomsPanel.setShowNullOriginAtom(showNullOriginAtom);
		
		JRootPane rootPane = null;
		if (null != source)
		{
			if (source instanceof JComponent)
			{
				rootPane = ((JComponent)source).getRootPane();
			}
		}
		
		int option = JOptionPane.showConfirmDialog(rootPane,
				fixAtomsPanel, 
				frameLabel,
				JOptionPane.OK_CANCEL_OPTION, 
				JOptionPane.PLAIN_MESSAGE);
		if (option == JOptionPane.CLOSED_OPTION)      return false;
		if (option == JOptionPane.CANCEL_OPTION)      return false;
		if (option == JOptionPane.NO_OPTION)          return false;

		// On OK only the four arrays change; the study is left alone until addNewStudyObjects
		// runs.
		updateFromFixAtomsPanel(); // don't save here.
		return true;
	}
	
	@Override 
	public void actionPerformed(ActionEvent actionEvent)
	{
		// Clearing both panels makes the inherited dialog and any later fix dialog start fresh.
		dialogPanel = null;
		fixAtomsPanel = null;
		dialogOK = showDialogPanel(actionEvent);
	}

    // --------------------------------------------------------------------------
	public void setOrigin(Moiety value) { origin = value; }
	public Moiety getOrigin() { return origin; }
	/**
	 * Arrays of the right length are reused and others are reallocated; every slot is then reset.
	 * A length of zero or less nulls three arrays but leaves moietyIsNew as it is.
	 */
	public void initAtoms(int length) 
	{ 
		if (length <= 0)
		{
			selectedAtoms = null;
			problemAtoms = null;
			moietyForSelected = null;
			return;
		}

		if ((null == selectedAtoms) || (selectedAtoms.length != length))
			selectedAtoms = new Atom[length];
		if ((null == problemAtoms) || (problemAtoms.length != length))
			problemAtoms = new Atom[length];
		if ((null == moietyForSelected) || (moietyForSelected.length != length))
			moietyForSelected = new Moiety[length];
		if ((null == moietyIsNew) || (moietyIsNew.length != length))
			moietyIsNew = new boolean[length];
		for (int i=0; i<length; i++)
		{
			selectedAtoms[i] = null;
			problemAtoms[i] = null;
			moietyForSelected[i] = null;
			moietyIsNew[i] = false;
		}
	}
	public Atom[] getSelectedAtoms() { return selectedAtoms; }
	public Atom[] getProblemAtoms() { return problemAtoms; }
	public Moiety[] getMoietyForSelected() { return moietyForSelected; }
	public boolean[] getMoietyIsNew() { return moietyIsNew; }
	// --------------------------------------------------------------------------
	
	private Atom findAtomInResidue(Atom atom, int indx)
	{
		Atom found = null;
		int resOffset[];
		
		
		if (atom instanceof UnassignedAtom)
		{
			UnassignedAtom unassigned = (UnassignedAtom) atom;
			String[] nameList = unassigned.getNameList();
			resOffset = unassigned.getResOffset();
		
			if ((null != resOffset) && (resOffset.length > 1)) return null;
			Moiety selectedOffset = selected;
			if ((null != resOffset) && (0 != resOffset[0]))
			{
				if (null == segment) return null;
				if (!(selected instanceof Residue)) return null;
				// Example: selected residue 20 with offset {-1} looks up residue 19 in the
				// segment.
				int resID = ((Residue)selected).getResID() + resOffset[0];
				selectedOffset = segment.get(resID);
			}
		
			AmbiguousAtom newAtom = new AmbiguousAtom();
			newAtom.setId(newAtom.getUniqueID());
			newAtom.setMoietyID(selectedOffset.getId());
		
			newAtom.setBonds(atom.getBonds());
			newAtom.setComment(atom.getComment());
		
			if ((null != moietyForSelected) && (indx >= 0) && (indx < moietyForSelected.length))
			{
				moietyForSelected[indx] = selectedOffset;
			}
		
			for (int i=0; i<nameList.length; i++)
			{
				found = selectedOffset.getSpecificAtom(nameList[i]);
				if (null == found) return null;
			
				newAtom.addAtom(found);
			}
		
			return newAtom;
		}
		else if (atom instanceof AmbiguousAtom)
		{
			AmbiguousAtom newAtom = new AmbiguousAtom();
			newAtom.setId(newAtom.getUniqueID());
			newAtom.setMoietyID(selected.getId());
		
			if ((null != moietyForSelected) && (indx >= 0) && (indx < moietyForSelected.length))
			{
				moietyForSelected[indx] = selected;
			}
		
			newAtom.setBonds(atom.getBonds());
			newAtom.setComment(atom.getComment());
		
			String[] nameList = ((AmbiguousAtom)atom).getAtomNames();
			for (int i=0; i<nameList.length; i++)
			{
				found = selected.getSpecificAtom(nameList[i]);
				if (null == found) return null;
			
				newAtom.addAtom(found);
			}
		
			return newAtom;
		}
		else
		{
			return null;
		}
	}
}
