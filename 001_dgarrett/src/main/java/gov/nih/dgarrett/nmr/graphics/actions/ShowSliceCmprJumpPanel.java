/*
 * Opens a non-modal window holding a SliceCmprJumpPanel for one project, or raises that window if
 * it is already open. actionPerformed first looks for an existing WindowMaker under the master
 * model's active node, following the path "Editing", then typeName, then projectName, and reading
 * the "windowMaker" property. If no open window is found, a new NonModalWindowMaker is configured
 * by initWindowMaker, filled by createWindow, given a Dismiss action by createWindowListener, and
 * then shown. createWindow builds a ppm slice spinner, a residue spinner, a moiety type combo and
 * an atom combo, and wires them together. The setters' values are read while the window is built,
 * so they must be set before the action fires.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.NameValueLabel;
import gov.nih.dgarrett.jecand.graphics.actions.NonModalWindowMaker;
import gov.nih.dgarrett.jecand.graphics.actions.WindowMaker;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ProjectName;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.graphics.FrequencySliceEditor;
import gov.nih.dgarrett.nmr.graphics.FrequencySliceFormatter;
import gov.nih.dgarrett.nmr.graphics.FrequencySliceSpinner;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpEditor;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpFormatter;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpSpinner;
import gov.nih.dgarrett.nmr.graphics.UpdateSliceCmprPosition;
import gov.nih.dgarrett.nmr.graphics.dialog.SliceCmprJumpPanel;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Shows a non-modal panel for jumping to a slice of a compared project.
 */
public class ShowSliceCmprJumpPanel extends AbstractAction	implements Action
{
	/**
	 * Shared slice position updater. newPpmSpinner reads the project's current z slice from it,
	 * and createWindow registers the new panel with it under projectName. updatePpmSpinner
	 * dereferences it without a check, so it must be set before a window is built.
	 */
	protected UpdateSliceCmprPosition updateSliceCmprPos = null;
	protected String projectName = null;
	protected String typeName = null;
	protected Study study = null;
	protected RefParams refParams = null;
	protected Segment segment = null;
	/**
	 * Shift tables keyed by molecule name. Each entry is handed to the residue editor once, when a
	 * window is built.
	 */
	protected HashMap<String, ShiftTable> shiftTables = new HashMap<String, ShiftTable>(4);

	protected AtomSelector atomSelector = null;
	protected String axisName = null;

	protected String displayGroup = null;

	/**
	 * Fetched once when the action is constructed. Its active node is where an already open window
	 * maker is looked up.
	 */
	protected MasterModel masterModel = Main.getMasterModel();

	/**
	 * Create an action without a name.
	 */
	public ShowSliceCmprJumpPanel()
	{
		super();

		// Gives typeName a default so the null check in actionPerformed passes and the lookup uses
		// the "SliceCmprJumpPanel" node name.
		setTypeName("SliceCmprJumpPanel");
	}

	public ShowSliceCmprJumpPanel(String name)
	{
		super(name);

		setTypeName("SliceCmprJumpPanel");
	}

	/**
	 * Returns null if projectName is unset or if any node on the path Editing, typeName,
	 * projectName is missing. That null makes actionPerformed build a new window.
	 */
	public WindowMaker getActiveWindowMaker()
	{
		if (null == typeName || null == projectName)
			return null;

		String entityTypeName = typeName;
		NamedNode activeNode = masterModel.getActiveNode();
		NamedNode activeEditNode = activeNode.getChildWithName("Editing");
		if (null == activeEditNode)
			return null;

		NamedNode typeNode = activeEditNode.getChildWithName(entityTypeName);
		if (null == typeNode)
			return null;

		NamedNode editingNode = typeNode.getChildWithName(projectName);
		if (null == editingNode)
			return null;

		return (WindowMaker) editingNode.getProperty("windowMaker");
	}

	/**
	 * Marks the entity as neither a study nor an experiment and passes projectName as the study
	 * file name. Returns null when the maker, typeName or masterModel is null, and createWindow
	 * then rejects that null.
	 */
	public WindowMaker initWindowMaker(WindowMaker windowMaker)
	{
		if (null == windowMaker || null == typeName || null == masterModel)
			return null;

		windowMaker.setEntityAStudy(false);
		windowMaker.setEntityAnExperiment(false);
		windowMaker.setStudyFullFileName(projectName);

		windowMaker.setTypeName(typeName);

		windowMaker.setPropertyName("SliceCmprJumpPanel");
		windowMaker.setEntityNode(null);

		// The panel class is named by string, so this text must follow SliceCmprJumpPanel if that
		// class is renamed or moved.
		String className = "gov.nih.dgarrett.nmr.graphics.dialog.SliceCmprJumpPanel";
		windowMaker.setPanelClassName(className);

		String frameTitle = createFrameTitle(windowMaker);
		windowMaker.setTitle(frameTitle);

		return windowMaker;
	}

	/**
	 * Create the window listener and add the dismiss action to the windowMaker.
	 */
	public NonModalWindowListener createWindowListener(final WindowMaker windowMaker, String typeName, Object actionSource,
																										MasterModel masterModel)
	{
		if (null == windowMaker)
			return null;

		// Closes the window through its maker. It is registered under "Dismiss", the single option
		// name that createWindow passes to createOptionPane.
		Action dismissAction = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				windowMaker.closeWindow();
			}
		};
		// The cast relies on the maker handing back a NonModalWindowListener. actionPerformed only
		// ever passes a NonModalWindowMaker here.
		NonModalWindowListener windowListener = (NonModalWindowListener) windowMaker.createWindowListener();

		windowMaker.putOptionActions("Dismiss", dismissAction);

		return windowListener;
	}

	/**
	 * Produces "Select <short name> Slice" from the last relative part of projectName, or "Select
	 * Compare Slice" when there is no project.
	 */
	public String createFrameTitle(WindowMaker windowMaker)
	{
		StringBuilder buff = new StringBuilder("Select ");
		if (null != projectName)
		{
			String shortName = ProjectName.relativeName(1, projectName);
			buff.append(shortName);
		}
		else
		{
			buff.append("Compare");
		}
		buff.append(" Slice");

		return buff.toString();
	}

	/**
	 * The spinner starts at the project's stored z slice plus one; for example, a stored slice 4
	 * shows as 5. Without an updater or project name it starts at 1. The number model has no
	 * bounds.
	 */
	protected FrequencySliceSpinner newPpmSpinner()
	{
		SpinnerNumberModel model = new SpinnerNumberModel();
		int zSlice = 1; // 1-indexing here!  jump panel numbers from 1 to n!
		if (null != updateSliceCmprPos && null != projectName)
		{
			zSlice += updateSliceCmprPos.getZSlice(projectName); // converts 0-indexing to 1-indexing			
		}
		model.setValue(zSlice);

		FrequencySliceSpinner ppmSpinner = new FrequencySliceSpinner(model);
		return ppmSpinner;
	}

	protected ResidueJumpSpinner newResSpinner()
	{
		SpinnerNumberModel model = new SpinnerNumberModel();
		model.setStepSize(1);
		model.setValue(1);

		ResidueJumpSpinner resSpinner = new ResidueJumpSpinner(model);
		resSpinner.setDisplayGroup(displayGroup);

		return resSpinner;
	}

	/**
	 * Installs an editor and a formatter on axis 2 that use the reference parameters, the residue
	 * spinner and the axis name. Edits run the updater's set-slice action for this project, and
	 * the spinner listens to the atom chooser's selections.
	 */
	protected void updatePpmSpinner(Font font, FixedWidthComboBox atomChooser, FrequencySliceSpinner ppmSpinner, ResidueJumpSpinner resSpinner)
	{
		ppmSpinner.setFont(font);

		FrequencySliceFormatter formatter = new FrequencySliceFormatter();
		formatter.setAxisID(2);
		formatter.setRefParams(refParams);

		JFormattedTextField textField = new JFormattedTextField(formatter);
		textField.setColumns(8);
		textField.setHorizontalAlignment(SwingConstants.LEFT);
		textField.setFont(font);

		FrequencySliceEditor editor = new FrequencySliceEditor(ppmSpinner, textField);
		editor.setFont(font);

		ppmSpinner.setEditor(editor);

		editor.setProjectName(projectName);
		Action action = updateSliceCmprPos.getSetSlice(projectName);
		editor.setStateChangedAction(action);

		formatter.setResidueJumpSpinner(resSpinner);
		formatter.setAxisName(axisName);

		ppmSpinner.setModelStepSize();
		
		atomChooser.addActionListener(ppmSpinner);
	}

	/**
	 * Each call adds "ResID" and "SSID" to the combo again, so it is meant to run once per combo.
	 * The formatter and editor both read the study and segment.
	 */
	protected void updateResSpinner(Font font, ResidueJumpSpinner resSpinner, JComboBox moietyTypeChooser, FixedWidthComboBox atomChooser)
	{
		resSpinner.setFont(font);

		moietyTypeChooser.addItem("ResID");
		moietyTypeChooser.addItem("SSID");

		ResidueJumpFormatter formatter = new ResidueJumpFormatter();
		formatter.setStudy(study);
		formatter.setMoietyTypeChooser(moietyTypeChooser);
		formatter.setSegment(segment);

		JFormattedTextField textField = new JFormattedTextField(formatter);
		textField.setColumns(6);
		textField.setHorizontalAlignment(SwingConstants.LEFT);
		textField.setFont(font);

		ResidueJumpEditor editor = new ResidueJumpEditor(resSpinner, textField);
		editor.setFont(font);
		editor.setStudy(study);
		editor.setSegment(segment);
		editor.setAtomSelector(atomSelector);
		editor.setAtomChooser(atomChooser);
		
		// Copies every stored shift table into the editor under its molecule name.
		for (String moleculeName : shiftTables.keySet())
		{
			editor.putShiftTables(moleculeName, shiftTables.get(moleculeName));
		}

		resSpinner.setEditor(editor);
		editor.setMoietyTypeChooser(moietyTypeChooser);
	}

	/**
	 * Builds the panel and registers it with the updater under projectName. It creates the four
	 * controls with one shared font, links them, and hands them to the panel before the option
	 * pane and window are created. Returns null when the maker, typeName or masterModel is null.
	 */
	public WindowMaker createWindow(WindowMaker windowMaker, String typeName, Object actionSource)
	{
		if (null == windowMaker || null == typeName)
			return null;

		if (null == masterModel)
			return null;

		SliceCmprJumpPanel symJumpPanel = new SliceCmprJumpPanel();
		if (null != updateSliceCmprPos)
		{
			updateSliceCmprPos.putJumpPanel(projectName, symJumpPanel);
		}
		
		windowMaker.setPropertyPanel(symJumpPanel);

		symJumpPanel.setMasterModel(masterModel);
		symJumpPanel.setUpdateSliceCmprPos(updateSliceCmprPos);

		// A plain 12-point Dialog font is shared by every control in the panel.
		Font font = new Font("Dialog", Font.PLAIN, Integer.valueOf(12));

		FrequencySliceSpinner ppmSpinner = newPpmSpinner();
		ResidueJumpSpinner resSpinner = newResSpinner();
		JComboBox moietyTypeChooser = new JComboBox();
		
		FixedWidthComboBox atomChooser = new FixedWidthComboBox(6, NameValueLabel.EmptyList);
		atomChooser.setFont(font);
		
		moietyTypeChooser.setFont(font);

		// Both spinners are given the same atomChooser. The ppm spinner is registered as its
		// action listener, and the residue editor is given it through setAtomChooser.
		updatePpmSpinner(font, atomChooser, ppmSpinner, resSpinner);
		updateResSpinner(font, resSpinner, moietyTypeChooser, atomChooser);

		symJumpPanel.setPpmSpinnerLabel(new JLabel(axisName));
		symJumpPanel.setPpmSpinner(ppmSpinner);
		symJumpPanel.setMoietyTypeChooser(moietyTypeChooser);
		symJumpPanel.setResSpinner(resSpinner);
		symJumpPanel.setAtomChooser(atomChooser);

		// The option pane offers only "Dismiss"; its action is attached afterwards in
		// createWindowListener.
		windowMaker.createOptionPane(new String[] { "Dismiss" });
		windowMaker.createWindow(actionSource, (JFrame.class).getName());

		return windowMaker;
	}

	/**
	 * Construct and display the window or make it visible & on top.
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		Object actionSource = actionEvent.getSource();

		if (null == typeName)
			return;

		// Reuses a window that already exists for this type and project instead of creating a
		// second one.
		WindowMaker windowMaker = getActiveWindowMaker();
		if (null != windowMaker)
		{
			Window aWindow = windowMaker.getWindow();
			if (null != aWindow)
			{
				AGuiBox.visibleOnTop(aWindow);	// make window visible and ensure that it's on top
				return;
			}
		}

		// create a window which the user can resize/move around
		windowMaker = new NonModalWindowMaker();
		// If initialization or creation returns null, createWindowListener also returns null, and
		// nothing is shown.
		windowMaker = initWindowMaker(windowMaker);
		windowMaker = createWindow(windowMaker, typeName, actionSource);

		NonModalWindowListener windowListener = createWindowListener(windowMaker, typeName, actionSource, masterModel);
		if (null != windowListener && null != windowMaker)
		{
			windowMaker.showWindow();
		}
	}

	public void setUpdateSliceCmprPos(UpdateSliceCmprPosition value)
	{
		updateSliceCmprPos = value;
	}

	public UpdateSliceCmprPosition getUpdateSliceCmprPos()
	{
		return updateSliceCmprPos;
	}

	public void setProjectName(String value)
	{
		projectName = value;
	}

	public String getProjectName()
	{
		return projectName;
	}

	public void setTypeName(String value)
	{
		typeName = value;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public void setStudy(Study value)
	{
		study = value;
	}

	public Study getStudy()
	{
		return study;
	}

	public void setRefParams(RefParams value)
	{
		refParams = value;
	}

	public RefParams getRefParams()
	{
		return refParams;
	}

	public void setSegment(Segment value)
	{
		segment = value;
	}

	public Segment getSegment()
	{
		return segment;
	}

	/**
	 * Null keys or values are ignored, and a duplicate key replaces the earlier table.
	 */
	public void putShiftTables(String key, ShiftTable value)
	{
		if (null == key || null == value)
			return;

		shiftTables.put(key, value);
	}

	/**
	 * Returns null for a null key or an unknown key.
	 */
	public ShiftTable getShiftTables(String key)
	{
		if (null == key || !shiftTables.containsKey(key))
			return null;

		return shiftTables.get(key);
	}

	public void setAtomSelector(AtomSelector value)
	{
		atomSelector = value;
	}

	public AtomSelector getAtomSelector()
	{
		return atomSelector;
	}

	public void setAxisName(String value)
	{
		axisName = value;
	}

	public String getAxisName()
	{
		return axisName;
	}

	public void setDisplayGroup(String value)
	{
		displayGroup = value;
	}

	public String getDisplayGroup()
	{
		return displayGroup;
	}
}
