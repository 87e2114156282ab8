/*
 * Abstract action that shows a modal option dialog around a MoietyChooser panel, so the user can
 * pick a residue or moiety of a study. Subclasses supply createTitle and actionPerformed, and
 * showDialogPanel leaves the user's choice in getSelected. The panel is built lazily, once, with a
 * residue spinner, a moiety spinner and a label for the panel's new moiety. After the dialog
 * closes, ensureMoietyIsOK consults the shift table's backbone assignment map. It gives an
 * unassigned residue a fresh moiety, or swaps an assigned moiety for its residue. Registered
 * BackboneAssignListeners are notified through the fire methods.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.event.BackboneAssignEvent;
import gov.nih.dgarrett.jecand.event.BackboneAssignListener;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.graphics.MoietyChooserEditor;
import gov.nih.dgarrett.nmr.graphics.MoietyChooserFormatter;
import gov.nih.dgarrett.nmr.graphics.MoietyChooserSpinner;
import gov.nih.dgarrett.nmr.graphics.dialog.MoietyChooser;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Shows a dialog for choosing a residue or moiety of a study.
 */
public abstract class ShowMoietyChooser	extends	AbstractAction	implements
																												Action,
																												Cloneable
{
	/**
	 * Result of the most recent showDialogPanel call; it is reset to null at the start of each
	 * call.
	 */
	protected Moiety						selected		= null;
	/**
	 * Created on the first showDialogPanel call with a study and reused afterwards.
	 */
	protected MoietyChooser			dialogPanel	= null;

	protected Segment						segment		= null;
	protected Study							study			= null;
	
	protected ShiftTable				shiftTable = null;
	/**
	 * Rebuilt whenever setStudy receives a non-null study.
	 */
	protected PolymerNameFormat nameFormat = null;

	protected boolean						dialogOK	= false;

	/**
	 * Listeners are kept in the order they were added; duplicates are allowed and each copy is
	 * notified.
	 */
	protected ArrayList<BackboneAssignListener> listeners = new ArrayList<BackboneAssignListener>();

	
	/**
   * Create an action named "Update".
   */
	public ShowMoietyChooser()
	{
		super("Update");
	}
	
	public ShowMoietyChooser(String name)
	{
		super(name);
	}

	/**
	 * Object.clone gives a shallow copy, so the clone shares the dialog panel, the listener list,
	 * the study and the shift table with the original.
	 */
	@Override
	public Object clone()
	{
		try
		{
			ShowMoietyChooser ditto = (ShowMoietyChooser) super.clone();
			return ditto;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError();
			// this should never happen since we are
			// cloneable
		}
	}

	/**
	 * Builds an unbounded number model with the given step and starting value.
	 */
	public static MoietyChooserSpinner newMoietySpinner(Number initValue, Number stepSize)
	{
		SpinnerNumberModel model = new SpinnerNumberModel();
		model.setStepSize(stepSize);
		model.setValue(initValue);

		MoietyChooserSpinner moietySpinner = new MoietyChooserSpinner(model);
		return moietySpinner;
	}

	/**
	 * Wires a formatter and an editor that both know whether the spinner picks residues. The
	 * optional mouse listener goes on the text field, and the value is set again once the editor
	 * is installed.
	 */
	public static void updateMoietySpinner(Font font, MoietyChooserSpinner moietySpinner, Number initValue, boolean forResidueSpinner, MouseListener textFieldListener, Study study, Segment segment)
	{
		moietySpinner.setFont(font);

		MoietyChooserFormatter formatter = new MoietyChooserFormatter();
		formatter.setForResidueSpinner(forResidueSpinner);
		formatter.setStudy(study);
		formatter.setSegment(segment);

		JFormattedTextField textField = new JFormattedTextField(formatter);
		textField.setColumns(6);
		textField.setHorizontalAlignment(SwingConstants.LEFT);
		textField.setFont(font);
		if (null != textFieldListener)
		{
			textField.addMouseListener(textFieldListener);
		}

		MoietyChooserEditor editor = new MoietyChooserEditor(moietySpinner, textField);
		editor.setForResidueSpinner(forResidueSpinner);
		editor.setFont(font);
		editor.setStudy(study);

		moietySpinner.setEditor(editor);

		moietySpinner.setValue(initValue);
	}

	/**
	 * Falls back to 1 when no segment is set.
	 */
	public Number initialResID()
	{
		if (null == segment)
			return 1;
		return segment.getFirstResID();
	}

	/**
	 * Does nothing until the panel exists. The panel itself serves as the text field's mouse
	 * listener.
	 */
	public void createResidueChooser(Font font)
	{
		if (null == dialogPanel)
			return;
		Number resInit = initialResID();

		dialogPanel.setResSpinnerLabel(new JLabel("Residue"));
		MoietyChooserSpinner resSpinner = newMoietySpinner(resInit, 1);
		updateMoietySpinner(font, resSpinner, resInit, true, dialogPanel, study, segment);
		dialogPanel.setResSpinner(resSpinner);

	}

	/**
	 * Starts from the segment's last residue, or its first if the last is missing, and returns -1
	 * if neither exists. It then scans the next 200 ids for a moiety whose class is exactly
	 * Moiety. For example, residue id 100 checks ids 101 through 300. A plain moiety at 105 gives
	 * 105, and finding none gives 100.
	 */
	public Number initialMoietyID()
	{
		if (null == segment)
			return 1;
		Number moietyInit = null;
		Residue residue = segment.get(segment.getLastResID());
		if (null == residue)
		{
			residue = segment.get(segment.getFirstResID());
		}
		if (null == residue)
			return -1;

		// look for the first plain moiety following the residue
		Moiety firstMoiety = null;
		for (long start = residue.getId(), moietyID = start + 1; moietyID - start < 201 && null == firstMoiety; moietyID++)
		{
			Moiety test = study.getMoiety(moietyID);
			// Exact class comparison, so subclasses of Moiety such as Residue are skipped.
			if (null != test && test.getClass() == Moiety.class)
			{
				firstMoiety = test;
			}
		}
		if (null != firstMoiety)
		{
			moietyInit = firstMoiety.getId();
		}
		else
		{
			moietyInit = residue.getId();
		}
		
		return moietyInit;
	}

	public void createMoietyChooser(Font font)
	{
		if (null == dialogPanel)
			return;
		Number moietyInit = initialMoietyID();

		dialogPanel.setMoietySpinnerLabel(new JLabel("Moiety"));
		// Moiety ids are long values, so the step is given as 1L; the residue spinner uses int 1.
		MoietyChooserSpinner moietySpinner = newMoietySpinner(moietyInit, 1L);
		updateMoietySpinner(font, moietySpinner, moietyInit, false, dialogPanel, study, segment);
		dialogPanel.setMoietySpinner(moietySpinner);
	}

	/**
	 * Shows the panel's new moiety id as "#<id>", and is skipped when the panel has none.
	 */
	public void createNewMoietyChooser(Font font)
	{
		if (null == dialogPanel)
			return;
		Moiety newMoiety = dialogPanel.getNewMoiety();
		if (null == newMoiety)
			return;
		JLabel newMoietyIDLabel = new JLabel("#" + String.valueOf(newMoiety.getId()));
		dialogPanel.setNewMoietyIDLabel(newMoietyIDLabel);
	}
	
	/**
	 * Needs both a study and a panel. It then builds the residue spinner, the moiety spinner and
	 * the new-moiety label, in that order.
	 */
	public void initDialogPanel()
	{
		if (null == study || null == dialogPanel)
		{
			return;
		}
		dialogPanel.setStudy(study);
		dialogPanel.setSegment(segment);
		Font font = new Font("Dialog", Font.PLAIN, Integer.valueOf(12));

		createResidueChooser(font);
		createMoietyChooser(font);
		createNewMoietyChooser(font);
	}

	public abstract String createTitle();

	/**
	 * True when there is no panel map to check (no shift table or assignment map) or when the
	 * selection is not a Residue, including null. Otherwise it reports whether that residue is
	 * assigned.
	 */
	protected boolean isSelectedMoietyOK()
	{
		if (null == dialogPanel)
			return false;
		if (null == shiftTable)
			return true;
		BackboneAssignMap backboneAssignMap = shiftTable.getBackboneAssignMap();
		if (null == backboneAssignMap)
			return true;

		Moiety moiety = dialogPanel.getSelected();
		if (!(moiety instanceof Residue))
			return true;

		return backboneAssignMap.isResIDAssigned(((Residue) moiety).getResID());
	}

	/**
	 * Makes the selection consistent with the backbone assignment map. An unassigned residue gets
	 * a newly created moiety assigned to it, and an assigned plain moiety is replaced in the panel
	 * by its residue.
	 */
	protected void ensureMoietyIsOK()
	{
		if (null == dialogPanel || null == shiftTable)
			return;
		BackboneAssignMap backboneAssignMap = shiftTable.getBackboneAssignMap();
		if (null == backboneAssignMap)
			return;

		Moiety moiety = dialogPanel.getSelected();
		if (moiety instanceof Residue)
		{
			int resID = ((Residue) moiety).getResID();
			if (!backboneAssignMap.isResIDAssigned(resID))
			{
				// The new moiety takes a unique id and is stored in the study before it is
				// assigned to the residue.
				Moiety newMoiety = new Moiety();
				newMoiety.setId(newMoiety.getUniqueID());
				study.putMoiety(newMoiety);
				backboneAssignMap.assignResID(resID, newMoiety.getId(), true);
			}
		}
		else if (null != moiety)
		{
			long moietyID = moiety.getId();
			if (backboneAssignMap.isMoietyIDAssigned(moietyID))
			{
				Residue residue = backboneAssignMap.getResidue(moietyID);
				if (null != residue)
				{
					dialogPanel.setSelected(residue);
				}
			}
		}

	}

	/**
	 * Returns true only when the dialog is closed with a selection. In that case the panel's
	 * properties are saved and the selection is copied into selected.
	 */
	protected boolean showDialogPanel(ActionEvent actionEvent)
	{
		selected = null;
		if (null == study || null == actionEvent)
			return false;

		Object source = actionEvent.getSource();

		if (null == dialogPanel)
		{
			dialogPanel = new MoietyChooser();
			initDialogPanel();
		}

		// set defaults
		dialogPanel.setSelected(null);

		JRootPane rootPane = null;

		if (null != source && source instanceof JComponent)
		{
			rootPane = ((JComponent) source).getRootPane();
		}
		String title = createTitle();

		// display the dialogPanel
		String[] options = { "Cancel" };
		// "Cancel" is option index 0, so the only other result is CLOSED_OPTION, which comes from
		// closing the dialog.
		int option = JOptionPane.showOptionDialog(rootPane, dialogPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null,
												options, null);

		if (0 == option)
			return false;

		// Runs before the selection is checked, so any new moiety or residue swap is already in
		// place when the selection is saved.
		ensureMoietyIsOK();
		
		// if user selected an input then save inputs
		if (JOptionPane.CLOSED_OPTION == option && null != dialogPanel.getSelected())
		{
			dialogPanel.saveProperties();
			selected = dialogPanel.getSelected();
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public abstract void actionPerformed(ActionEvent actionEvent);

	public Moiety getSelected()
	{
		return selected;
	}

	public MoietyChooser getDialogPanel()
	{
		return dialogPanel;
	}

	public void setSegment(Segment value)
	{
		segment = value;
	}

	public Segment getSegment()
	{
		return segment;
	}

	public void setStudy(Study value)
	{
		// A non-null study also gets a fresh name formatter; a null study leaves the old formatter
		// in place.
		study = value;
		if (null != study)
		{
			nameFormat = new PolymerNameFormat();
			nameFormat.setStudy(study);
		}
	}

	public Study getStudy()
	{
		return study;
	}


	public void setShiftTable(ShiftTable value)
	{
		shiftTable = value;
	}

	public ShiftTable getShiftTable()
	{
		return shiftTable;
	}

	public boolean isDialogOK()
	{
		return dialogOK;
	}

	/**
	 * Add a listener onto the list of ones to be notified of 'backbone assign' changes.
	 * @param listener
	 */
	public void addBackboneAssignListener(BackboneAssignListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Remove a previously registered listener.
	 * 
	 * @param listener
	 */
	public void removeBackboneAssignListener(BackboneAssignListener listener)
	{
		listeners.remove(listener);
	}


	/**
	 * Notify listeners of a residue being assigned.
	 *  
	 */
	public void fireResidueAssigned(int resID, long moietyID)
	{
		if (0 == listeners.size())
			return;

		BackboneAssignEvent event = new BackboneAssignEvent(this, resID, moietyID);

		// make sure that we've notified everyone
		for (BackboneAssignListener listener : listeners)
		{
			listener.residueAssigned(event);
		}
	}
	
	/**
	 * Notify listeners of a residue being unassigned.
	 *  
	 */
	public void fireResidueUnassigned(int resID, long moietyID)
	{
		if (0 == listeners.size())
			return;

		BackboneAssignEvent event = new BackboneAssignEvent(this, resID, moietyID);

		// make sure that we've notified everyone
		for (BackboneAssignListener listener : listeners)
		{
			listener.residueUnassigned(event);
		}
	}

	/**
	 * Notify listeners of a residue being reassigned to a different residue ID.
	 *  
	 */
	public void fireResidueReassigned(int sourceResID, int resID)
	{
		if (0 == listeners.size())
		{
			return;
		}
		// The event's two number slots carry the source and target residue ids here, where the
		// other fire methods put a residue id and a moiety id.
		BackboneAssignEvent event = new BackboneAssignEvent(this, sourceResID, resID);

		// make sure that we've notified everyone
		for (BackboneAssignListener listener : listeners)
		{
			listener.residueReassigned(event);
		}
	}
}
