/*
 * Swing action that opens a confirm dialog holding a ChangeAtomPanel, so the user can pick an atom
 * to stand in for an origin atom. actionPerformed throws away any earlier panel, and
 * showDialogPanel then builds a new one and loads it with the study, segment and origin. On OK it
 * saves the panel's properties, copies the selection and its moiety into fields, and registers any
 * new moiety and atom in the study. Callers set the study, origin and segment first, then read
 * getSelected, getMoietyForSelected and isDialogOK; dialogOK is false when study or event is null
 * or the dialog is not confirmed.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.ChangeAtomPanel;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class SelectAtomAction extends AbstractAction implements Action, Cloneable
{
	/**
	 * origin is only passed to the panel; selected, moietyForSelected and moietyIsNew hold the
	 * outcome of the last confirmed dialog.
	 */
	protected Atom origin = null;
	protected Atom selected = null;
	protected Moiety moietyForSelected = null;
	protected boolean moietyIsNew = false;
	protected ChangeAtomPanel dialogPanel = null;
	protected Segment segment = null;
	protected Study study = null;
	/**
	 * Rebuilt each time a non-null study is set; a null study leaves the previous formatter in
	 * place.
	 */
	protected PolymerNameFormat nameFormat = null;
	/**
	 * Result of the last actionPerformed: true only after OK with a study and an event present.
	 */
	protected boolean dialogOK = false;
	
    // ======================================================
    //  C O N S T R U C T O R S
    // ======================================================
	public SelectAtomAction() { super("Update"); }
	public SelectAtomAction(String name) { super(name); }

    // ======================================================
    //  A C T I O N   M E T H O D S
    // ======================================================
	@Override
	 public Object clone()
	{
		try {
			SelectAtomAction ditto = (SelectAtomAction) super.clone();
			// Shallow copy: origin, selected, moietyForSelected and
			// dialogPanel are shared with the original.
			
			return ditto;
		} 
		catch (CloneNotSupportedException e) 
		{
			// Should never happen because "Cloneable" Interface is implemented,
			// so we throw an internal error instead.
			 throw new InternalError();
	    }
	}
	// ==========================================================
	
	public void initDialogPanel()
	{
		// Both study and panel are needed; otherwise the panel keeps whatever it already had.
		if (null == study) return; // nothing to do.
		if (null == dialogPanel) return; // nothing to do.
		dialogPanel.setStudy(study);
		dialogPanel.setSegment(segment);
		dialogPanel.setOrigin(origin);
	}


	protected void updateSelected()
	{
		if (null == dialogPanel) return;
		
		// A null selection also clears the moiety pair, so the three fields never describe a
		// half-made choice.
		selected = dialogPanel.getSelected();
		if (null == selected)
		{
			moietyForSelected = null;
			moietyIsNew = false;
		}
		else
		{
			// When the selected atom is not new, moietyForSelected and moietyIsNew are cleared.
			if (dialogPanel.isSelectedIsNew())
			{
				moietyForSelected = dialogPanel.getMoietyForNewAtom();
				moietyIsNew = dialogPanel.isMoietyForNewAtomNew(); 
			}
			else
			{
				moietyForSelected = null;
				moietyIsNew = false;
			}
		}
	}
	
	protected void addNewStudyObjects()
	{
		// Only a newly created atom gets here with a moiety, because updateSelected leaves
		// moietyForSelected null for existing atoms and for no selection.
		if (null == moietyForSelected) return;
		if (null == selected) return;
		if (null == study) return;
		
		if (moietyIsNew)
		{
			// The exists check keeps a moiety the study already holds from being put in again.
			if (!study.exists(moietyForSelected))
			{
				study.putMoiety(moietyForSelected);
			}
		}
		study.putAtom(selected);
		
		// A moiety that already holds the atom just has the atom's moiety id pointed back at it
		// instead of adding the atom a second time.
		if (!moietyForSelected.contains(selected))
			moietyForSelected.add(selected);
		else
			selected.setMoietyID(moietyForSelected.getId());
	}
	
	protected boolean showDialogPanel(ActionEvent actionEvent)
	{
		// Cleared first, so a refused or cancelled dialog leaves no selection from an earlier run.
		selected = null;
		if (null == study) return false; // don't show the dialog, we don't know what study.
		if (null == actionEvent) return false; // don't show the dialog, we don't know what source.
		Object source = actionEvent.getSource();
		
		// When reached through actionPerformed, dialogPanel was just nulled, so a fresh panel is
		// always built and initialised here.
		if (null == dialogPanel) 
		{
			dialogPanel = new ChangeAtomPanel();
			initDialogPanel();
		}
		// A source that is not a JComponent leaves rootPane null, and JOptionPane then falls back
		// to its default frame.
		JRootPane rootPane = null;
		if (null != source)
		{
			if (source instanceof JComponent)
			{
				rootPane = ((JComponent)source).getRootPane();
			}
		}
		
		int option = JOptionPane.showConfirmDialog(rootPane,
				dialogPanel, 
				"Select Atom Dialog. . .",
				JOptionPane.OK_CANCEL_OPTION, 
				JOptionPane.PLAIN_MESSAGE);
		// With OK_CANCEL_OPTION only OK_OPTION gets past these checks.
		if (option == JOptionPane.CLOSED_OPTION)      return false;
		if (option == JOptionPane.CANCEL_OPTION)      return false;
		if (option == JOptionPane.NO_OPTION)          return false;
		
		// Order matters: addNewStudyObjects reads the fields that updateSelected has just set from
		// the saved panel.
		dialogPanel.saveProperties();
		updateSelected();
		addNewStudyObjects();
		return true;
	}
    // ----------------------------------------------------------
	@Override 
	public void actionPerformed(ActionEvent actionEvent)
	{
		// Dropping the panel forces showDialogPanel to build a new one for each invocation.
		dialogPanel = null;
		dialogOK = showDialogPanel(actionEvent);
	}

    // --------------------------------------------------------------------------
	public void setOrigin(Atom value) { origin = value; }
	public Atom getOrigin() { return origin; }
	public Atom getSelected() { return selected; }
	public Moiety getMoietyForSelected() { return moietyForSelected; }
	public boolean getMoietyIsNew() { return moietyIsNew; }
	public ChangeAtomPanel getDialogPanel() { return dialogPanel; }
	
	public void setSegment(Segment value) { segment = value; }
	public Segment getSegment() { return segment; }
	
	public void setStudy(Study value)
	{
		study = value;
		if (null != study)
		{
			nameFormat = new PolymerNameFormat();
			nameFormat.setStudy(study);
		}
	}

	public Study getStudy() { return study; }
	
	public boolean isDialogOK() { return dialogOK; }
	// ----------------------------------------------------------

}
