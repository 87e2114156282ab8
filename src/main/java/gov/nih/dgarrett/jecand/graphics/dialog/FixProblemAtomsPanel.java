/*
 * A Swing panel that shows one row per index of two parallel atom arrays, originAtoms and
 * selectedAtoms. In each row, a pair of grouped radio buttons chooses between keeping the origin
 * atom and using the selected atom, and a button opens an atom-selection dialog to set the
 * selected atom. The atom, study and show-null setters call updateComponents, which refreshes the
 * existing row widgets, or recreates them when the array length changes, and lays the rows into a
 * scroll view. Once the scroll pane exists, the header, labels and scroll pane are added only when
 * componentsExists finds study, segment and equal-length non-empty arrays. Callers read back the
 * radio states and the per-row moieties that AtomButtonAction records after each accepted dialog.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.SelectAtomAction;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * This Class Creates a List of rows of atom info, Each row corresponds to one atom.
 *    Each row is made up of a JRadioButton to choose if you want to use the origin atom, 
 *    followed by JLabel for the origin atom, followed by a JRadioButton to 
 *    choose if you want to use the selected atom (this is disabled if selectedAtom[i]==null), 
 *    followed by a JButton to set the selected atom.
 */
public class FixProblemAtomsPanel extends PropertyPanel {

	/**
	 * Parallel arrays: entry i of each describes row i, and a null entry means that side has no
	 * atom. updateComponents does nothing until both are non-null, non-empty and of equal length.
	 * setSelectedAtoms stores the caller's array itself, so the dialog writes chosen atoms
	 * straight into it.
	 */
	protected Atom[] originAtoms = null;
	protected Atom[] selectedAtoms = null;
	/**
	 * Default moiety handed to the dialog for rows that have no moiety of their own recorded.
	 */
	protected Moiety selectedMoiety = null;
	/**
	 * Per-row moiety picked in the dialog for the selected atom, with moietyIsNewArr flagging
	 * whether that moiety is new. Both are reallocated, all null/false, whenever the row widgets
	 * are rebuilt.
	 */
	protected Moiety[] moietyForSelectedArr = null;
	protected boolean[] moietyIsNewArr = null;
	/**
	 * When false, rows whose origin atom is null get no row in the scroll view, although their
	 * widgets still exist and are still reported by the chooser getters.
	 */
	protected boolean showNullOriginAtom = false;
	protected Study study = null;
	/**
	 * Created by setStudy. updateComponents formats every non-null atom with it, so a non-null
	 * study must be set before atom arrays holding atoms are applied.
	 */
	protected PolymerNameFormat atomNameFormat = null;
	protected Segment segment = null;

	/**
	 * Becomes true when the scroll pane is first created, and only addPropertyComponents clears
	 * it. While it stays true, every triggering setter calls buildPanel again.
	 */
	protected boolean rebuildPanel = true;

	protected JLabel titleLabel = new JLabel("Problem moving Shifts from 'origin' to 'selected'");
	protected JLabel useSelectedLabel = new JLabel("Use 'Selected Atom' to select existing Atom in 'selected'");
	protected JLabel useOriginLabel = new JLabel("Use Origin Atom to keap Atom in 'origin'");

	/**
	 * Pixel widths of the radio column and the atom name columns. The two line counts bound how
	 * many rows tall the scroll pane is made.
	 */
	protected int chooserWidth = 40;
	protected int atomNameWidth = 140;
	protected int minScrollLines = 4;
	protected int maxScrollLines = 12;

	/**
	 * Holds one horizontal Box per shown row. updateComponents wraps it in scrollPane the first
	 * time it runs past its guard.
	 */
	protected Box scrollView = Box.createVerticalBox();
	protected JScrollPane scrollPane = null;

	protected JLabel originChooserColumn = new JLabel("Use");
	protected JLabel originAtomColumn = new JLabel("Origin Atoms");
	protected JLabel selectedChooserColumn = new JLabel("Use");
	protected JLabel selectedAtomColumn = new JLabel("Selected Atoms");

	/**
	 * Per-row widgets, each array as long as originAtoms. A row's two radio buttons share
	 * buttonGroup[i], so selecting one deselects the other.
	 */
	protected JRadioButton [] originChooser = null;
	protected JLabel [] originAtomLabels = null;
	protected JRadioButton [] selectedChooser = null;
	protected JButton [] selectedAtomButtons = null;
	protected SelectAtomAction [] atomButtonAction = null;
	protected ButtonGroup [] buttonGroup = null;
	
	
	/**
	 * Creates new property panel
	 */
	public FixProblemAtomsPanel() {
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	}

	/**
	 * Creates new property panel
	 * @param axis the layout axis
	 */
	public FixProblemAtomsPanel(int axis) {
		this(axis, (NamedNode)null);
	}

	/**
	 * Creates new property panel
	 * @param propertyNode The tree node
	 */
	public FixProblemAtomsPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}

	/**
	 * Creates new property panel
	 * @param axis the layout axis
	 * @param propertyNode The tree node
	 */
	public FixProblemAtomsPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		// Placeholder size; addChooserButtons and addPropertyComponents replace it with a width
		// computed from the column sizes.
		boxSize = new Dimension(400,16);
	}





	/**
	 * True only when the scroll pane, study and segment exist and every data and widget array
	 * checked here is non-empty and as long as originAtoms. atomButtonAction and buttonGroup are
	 * not checked.
	 */
	public boolean componentsExists() {
		if ((null==scrollPane) || (null==study) || (null==segment) ||
				(null==selectedAtoms) || (0==selectedAtoms.length) || 
				(null==originAtoms) || (0==originAtoms.length) || 
				(null==originChooser) || (0==originChooser.length) || 
				(null==originAtomLabels) || (0==originAtomLabels.length) || 
				(null==selectedChooser) || (0==selectedChooser.length) || 
				(null==selectedAtomButtons) || (0==selectedAtomButtons.length) || 
				(originAtoms.length!=selectedAtoms.length) || 
				(originAtoms.length!=originChooser.length) || 
				(originAtoms.length!=originAtomLabels.length) || 
				(originAtoms.length!=selectedChooser.length) || 
				(originAtoms.length!=selectedAtomButtons.length)) {
			return false;
		}
		return true;
	}





	/**
	 * Rebuilds the rows in scrollView from the current widgets and sizes the scroll pane. It is
	 * called only from updateComponents, after scrollPane has been created.
	 */
	protected void addChooserButtons() {
	
		if ((null==scrollView) || (null==originChooser) || (null==selectedChooser)) {
			return;
		}
	
		Dimension chooserSize = new Dimension(chooserWidth,labelSize.height);
		Dimension atomNameSize = new Dimension(atomNameWidth,labelSize.height);
		// The row width is the sum of its fixed parts. For example, with horizontalOffset 5:
		// columnOffset 20, rowWidth = 10 + 20 + 2*40 + 2*140 = 390.
		int columnOffset = horizontalOffset*4;
		int rowWidth = horizontalOffset*2 + columnOffset + chooserSize.width*2 + atomNameSize.width*2;
		Dimension boxRowSize = new Dimension(rowWidth, labelSize.height);
		boxSize = new Dimension(rowWidth, labelSize.height);
	
		// Clears old rows so repeated calls do not stack duplicates.
		scrollView.removeAll();
	
		int i;
		for (i = 0; i<originChooser.length; i++) {
			if ((showNullOriginAtom) || (null!=originAtoms[i])) {
			 	Box aBox = Box.createHorizontalBox();
			 	aBox.setMinimumSize(boxRowSize);
			 	aBox.setMaximumSize(boxRowSize);
			 	aBox.setPreferredSize(boxRowSize);

				originChooser[i].setMinimumSize(chooserSize);
				originChooser[i].setMaximumSize(chooserSize);
				originChooser[i].setPreferredSize(chooserSize);

				aBox.add(Box.createHorizontalStrut(0));
				aBox.add(originChooser[i]);
				aBox.add(Box.createHorizontalStrut(horizontalOffset));


				originAtomLabels[i].setMinimumSize(atomNameSize);
				originAtomLabels[i].setMaximumSize(atomNameSize);
				originAtomLabels[i].setPreferredSize(atomNameSize);

				aBox.add(originAtomLabels[i]);
				aBox.add(Box.createHorizontalStrut(columnOffset));

				selectedChooser[i].setMinimumSize(chooserSize);
				selectedChooser[i].setMaximumSize(chooserSize);
				selectedChooser[i].setPreferredSize(chooserSize);

				aBox.add(selectedChooser[i]);
				aBox.add(Box.createHorizontalStrut(horizontalOffset));

				selectedAtomButtons[i].setMinimumSize(atomNameSize);
				selectedAtomButtons[i].setMaximumSize(atomNameSize);
				selectedAtomButtons[i].setPreferredSize(atomNameSize);

				aBox.add(selectedAtomButtons[i]);
				// Glue takes up any width beyond the fixed-size cells.
				aBox.add(Box.createHorizontalGlue());
	
				scrollView.add(aBox);
				// This 6-pixel gap is the 6 added per row in the scroll height below.
				scrollView.add(Box.createVerticalStrut(6));
			}
		}

		// Counts every widget row, including hidden null-origin rows, then clamps the count into
		// [minScrollLines, maxScrollLines]. With the defaults, 2 rows give 4, 7 give 7 and 20 give
		// 12, and the height is that count times (6 + row height).
		int rowsUsed = originChooser.length;
		if (rowsUsed<minScrollLines) rowsUsed = minScrollLines;
		int maxRows = maxScrollLines;
		if (rowsUsed < maxRows) maxRows=rowsUsed;

 		Dimension scrollSize = new Dimension(boxSize.width + 20,
		 		maxRows*(6 + boxSize.height));

		// Fixed size and no horizontal bar; the view is 20 pixels narrower than the pane.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setMinimumSize(scrollSize);
		scrollPane.setMaximumSize(scrollSize);
		scrollPane.setPreferredSize( scrollSize );
	}






	
	/**
	 * Adds the components to the panel
	 */
	protected void addPropertyComponents() {

		// Returns without adding anything while the data is incomplete. rebuildPanel then stays
		// true, so a later setter retries the layout.
		if (!componentsExists()) {
			return;
		}

		Dimension chooserSize = new Dimension(chooserWidth,labelSize.height);
		Dimension atomNameSize = new Dimension(atomNameWidth,labelSize.height);
		int columnOffset = horizontalOffset*4;
		int rowWidth = horizontalOffset*2 + columnOffset + chooserSize.width*2 + atomNameSize.width*2;
		Dimension boxRowSize = new Dimension(rowWidth, labelSize.height);
		// Header and text lines are 36 pixels wider than a data row.
		boxSize = new Dimension(rowWidth+36, labelSize.height);

		// title line
		Box aBox = Box.createHorizontalBox();
		titleLabel.setMinimumSize(boxSize);
		titleLabel.setMaximumSize(boxSize);
		titleLabel.setPreferredSize( boxSize );
		titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(titleLabel);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(8));

		// first info line
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize( boxSize );
		useOriginLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(useOriginLabel);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(4));

		// second info line
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize( boxSize );
		useSelectedLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(useSelectedLabel);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(8));

		add(new JSeparator(SwingConstants.HORIZONTAL));
		add(Box.createVerticalStrut(8));

		// column header line
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize( boxSize );

		originChooserColumn.setMinimumSize(chooserSize);
		originChooserColumn.setMaximumSize(chooserSize);
		originChooserColumn.setPreferredSize(chooserSize);
		aBox.add(originChooserColumn);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));

		originAtomColumn.setMinimumSize(atomNameSize);
		originAtomColumn.setMaximumSize(atomNameSize);
		originAtomColumn.setPreferredSize(atomNameSize);
		aBox.add(originAtomColumn);
		aBox.add(Box.createHorizontalStrut(columnOffset));

		selectedChooserColumn.setMinimumSize(chooserSize);
		selectedChooserColumn.setMaximumSize(chooserSize);
		selectedChooserColumn.setPreferredSize(chooserSize);
		aBox.add(selectedChooserColumn);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));

		selectedAtomColumn.setMinimumSize(atomNameSize);
		selectedAtomColumn.setMaximumSize(atomNameSize);
		selectedAtomColumn.setPreferredSize(atomNameSize);
		aBox.add(selectedAtomColumn);

		add(aBox);
		add(Box.createVerticalStrut(6));

		// add scroll pane to this panel
		add(scrollPane);
		add(Box.createVerticalStrut(6));

		// The layout is complete, so the setters stop calling buildPanel.
		rebuildPanel = false;
	}



	

	/**
	 * Updates the container.  This is where the container is reverted to original
	 */
	public void updateContainer() {
	
		// Only clears the modified flag; the row choices and atoms are left as they are.
		if (null == propertyNode) {
			return;
		}
	
		setModified(false);
	}
	

	/**
	 * Saves the properties.  This is where the container is saved
	 */
	public void saveProperties() {

		// Without a tree node nothing is saved.
		if (null == propertyNode) {
			return;
		}
		super.saveProperties();	
	}


	protected void updateComponents() {

		// Both atom arrays are needed, so setting only one of them does nothing yet.
		if ((null==scrollView) || (null==originAtoms) || (0==originAtoms.length) || 
				(null==selectedAtoms) || (0==selectedAtoms.length) || 
				(originAtoms.length!=selectedAtoms.length)) {
			return;
		}

		boolean build = false;

		// Reuse path: the widget arrays already match the row count, so only texts and radio
		// states are refreshed. A row with neither atom keeps whatever radio was chosen before.
		if ((null!=originChooser) && (originChooser.length == originAtoms.length)) {
			int i;
			for (i=0;i<originAtoms.length; i++) {
				if (null!=selectedAtoms[i]) {
					selectedChooser[i].setSelected(true);
				} else if (null!=originAtoms[i]) {
					originChooser[i].setSelected(true);
				}
				// The 'selected' radio can only be chosen when there is a selected atom.
				selectedChooser[i].setEnabled((null!=selectedAtoms[i]));
				String name;
				if (null == originAtoms[i]) name = "Missing";
				else name = atomNameFormat.format(originAtoms[i]);
				originAtomLabels[i].setText(name);

				if (null == selectedAtoms[i]) name = "Click to Set";
				else name = atomNameFormat.format(selectedAtoms[i]);
				selectedAtomButtons[i].setText(name);
			}
		} else {
			// Rebuild path, used when no widgets exist or the row count changed. Moiety choices
			// made earlier in the dialog are discarded here.
			build = true;
			buttonGroup = new ButtonGroup[originAtoms.length];
			moietyIsNewArr = new boolean[originAtoms.length];
			moietyForSelectedArr = new Moiety[originAtoms.length];
			originChooser = new JRadioButton[originAtoms.length];
			originAtomLabels = new JLabel[originAtoms.length];
			selectedChooser = new JRadioButton[originAtoms.length];
			selectedAtomButtons = new JButton[originAtoms.length];
			atomButtonAction = new SelectAtomAction[originAtoms.length];
			int i;
			for (i = 0; i<originAtoms.length; i++) {
				moietyIsNewArr[i] = false;
				moietyForSelectedArr[i] = null;
				buttonGroup[i] = new ButtonGroup();
				originChooser[i] = new JRadioButton();
				selectedChooser[i] = new JRadioButton();
				buttonGroup[i].add(originChooser[i]);
				buttonGroup[i].add(selectedChooser[i]);
				if (null!=selectedAtoms[i]) {
					selectedChooser[i].setSelected(true);
				} else if (null!=originAtoms[i]) {
					originChooser[i].setSelected(true);
				}
				selectedChooser[i].setEnabled((null!=selectedAtoms[i]));

				String name;
				if (null == originAtoms[i]) name = "Missing";
				else name = atomNameFormat.format(originAtoms[i]);
				originAtomLabels[i] = new JLabel(name);

				if (null == selectedAtoms[i]) name = "Click to Set";
				else name = atomNameFormat.format(selectedAtoms[i]);
				// Each button gets its own action. Study and segment are copied now, and setStudy
				// and setSegment push later changes to every action.
				atomButtonAction[i] = new AtomButtonAction();
				if (null != study) {
					atomButtonAction[i].setStudy(study);
				}
				if (null != segment) {
					atomButtonAction[i].setSegment(segment);
				}
				// setAction replaces the button text with the action's name, so the atom text is
				// set again afterwards.
				selectedAtomButtons[i] = new JButton(name);
				selectedAtomButtons[i].setAction(atomButtonAction[i]);
				selectedAtomButtons[i].setText(name);
			}
		}

		// The scroll pane is created once. This forces the rows to be laid out and marks the panel
		// for a full build.
		if (null == scrollPane) {
			scrollPane = new JScrollPane(scrollView);
			build = true;
			rebuildPanel = true;
		}
		if (build) {
			addChooserButtons();
		}
	}



	public void setOriginAtoms(Atom[]value) {
		originAtoms = value;
		// Each of the three triggering setters follows this pattern: refresh rows, then build the
		// panel if a layout is still pending.
		updateComponents();
		if (rebuildPanel) {
			buildPanel();
		}
	}
	
	public Atom[] getOriginAtoms() {
		return originAtoms;
	}

	public void setSelectedAtoms(Atom[]value) {
		selectedAtoms = value;
		updateComponents();
		if (rebuildPanel) {
			buildPanel();
		}
	}
	
	public Atom[] getSelectedAtoms() {
		return selectedAtoms;
	}

	public void setSelectedMoiety(Moiety value) {
		selectedMoiety = value;
	}
	
	public Moiety getSelectedMoiety() {
		return selectedMoiety;
	}
	
	public Moiety[] getMoietyForSelected() {
		return moietyForSelectedArr;
	}
	
	public boolean[] getMoietyIsNew() {
		return moietyIsNewArr;
	}
	
	/**
	 * One flag per widget row, hidden rows included, or null before any widgets exist. A row with
	 * neither radio chosen reads false in both this array and getSelectedChooserValue.
	 */
	public boolean[] getOriginChooserValue() {
		if (null==originChooser) {
			return null;
		}
		boolean value[] = new boolean[originChooser.length];
		int i;
		for (i=0;i<originChooser.length;i++) {
			value[i] = originChooser[i].isSelected();
		}
		return value;
	}
	
	public boolean[] getSelectedChooserValue() {
		if (null==selectedChooser) {
			return null;
		}
		boolean value[] = new boolean[selectedChooser.length];
		int i;
		for (i=0;i<selectedChooser.length;i++) {
			value[i] = selectedChooser[i].isSelected();
		}
		return value;
	}
	
	public boolean isShowNullOriginAtom() {
		return showNullOriginAtom;
	}

	public void setShowNullOriginAtom(boolean value) {
		showNullOriginAtom = value;
		updateComponents();
		if (rebuildPanel) {
			buildPanel();
		}
	}
	
	public void setStudy(Study value) {
		study = value;
		// A null study keeps the previous name format but is still passed to every action.
		if (null != study) {
			atomNameFormat = new PolymerNameFormat();
			atomNameFormat.setStudy(study);
		}

		if (null != atomButtonAction) {
			int i;
			for (i = 0; i < atomButtonAction.length; i++) {
				if (null != atomButtonAction[i]) {
					atomButtonAction[i].setStudy(study);
				}
			}
		}

		updateComponents();
		if (rebuildPanel) {
			buildPanel();
		}
	}
	
	public Study getStudy() {
		return study;
	}

	/**
	 * Does not trigger updateComponents or buildPanel. Because componentsExists needs a segment,
	 * set it before the setter whose call would lay out the panel.
	 */
	public void setSegment(Segment value) {
		segment = value;

		if (null != atomButtonAction) {
			int i;
			for (i = 0; i < atomButtonAction.length; i++) {
				if (null != atomButtonAction[i]) {
					atomButtonAction[i].setSegment(segment);
				}
			}
		}
		
	}
	
	public Segment getSegment() {
		return segment;
	}



	public void setTitleLabelText(String value) {
		titleLabel.setText(value);
	}

	public String getTitleLabelText() {
		return titleLabel.getText();
	}

	public void setUseSelectedLabelText(String value) {
		useSelectedLabel.setText(value);
	}

	public String getUseSelectedLabelText() {
		return useSelectedLabel.getText();
	}

	public void setUseOriginLabelText(String value) {
		useOriginLabel.setText(value);
	}

	public String getUseOriginLabelText() {
		return useOriginLabel.getText();
	}

	public void setOriginChooserColumnText(String value) {
		originChooserColumn.setText(value);
	}

	public String getOriginChooserColumnText() {
		return originChooserColumn.getText();
	}

	public void setOriginAtomColumnText(String value) {
		originAtomColumn.setText(value);
	}

	public String getOriginAtomColumnText() {
		return originAtomColumn.getText();
	}

	public void setSelectedChooserColumnText(String value) {
		selectedChooserColumn.setText(value);
	}

	public String getSelectedChooserColumnText() {
		return selectedChooserColumn.getText();
	}

	public void setSelectedAtomColumnText(String value) {
		selectedAtomColumn.setText(value);
	}

	public String getSelectedAtomColumnText() {
		return selectedAtomColumn.getText();
	}

	/**
	 * Action behind each row's button. indx is the row of the button last clicked, -1 before any
	 * click.
	 */
	protected class AtomButtonAction extends SelectAtomAction {

		protected int indx = -1;
		
		public AtomButtonAction() {
			this("AtomButton");
		}

		public AtomButtonAction(String name) {
			super(name);
		}

		/**
		 * Starts the dialog from the panel defaults. A row that already has a selected atom
		 * preloads it, and a row with a recorded moiety marks the selection new and preloads that
		 * moiety with its stored new flag. Otherwise the panel-wide selectedMoiety is offered as
		 * an existing moiety.
		 */
		public void initDialogPanel() {
			if ((null==study) || (null==dialogPanel)) {
				return;
			}
			// The default init, then if an existing atom or moiety is selected, get the panel to use them
			super.initDialogPanel();
			// Uses indx as set by actionPerformed for the clicked button.
			Moiety panelMoietyForSelected = FixProblemAtomsPanel.this.moietyForSelectedArr[indx];
			if (null!=FixProblemAtomsPanel.this.selectedAtoms[indx]){
				dialogPanel.setSelected(FixProblemAtomsPanel.this.selectedAtoms[indx]);
				dialogPanel.setSelectedIsNew(null!=panelMoietyForSelected);
			}
			if (null!=panelMoietyForSelected) {
				dialogPanel.setSelectedIsNew(true);
				dialogPanel.initDefaultMoiety(panelMoietyForSelected, FixProblemAtomsPanel.this.moietyIsNewArr[indx]);
			} else if (null!=FixProblemAtomsPanel.this.selectedMoiety){
				dialogPanel.initDefaultMoiety(FixProblemAtomsPanel.this.selectedMoiety, false);
			}
		}

		/**
		 * Finds the clicked row by button identity, shows the dialog with that row's origin atom,
		 * and on OK writes the result back into the row's data and widgets.
		 */
		public void actionPerformed(ActionEvent actionEvent) {
			if (null==actionEvent) {
				return;
			}
			Object source = actionEvent.getSource();
			if ((null==source) || (!(source instanceof AbstractButton))) {
				return;
			}
			boolean isFound = false;
			// The loop increments indx once more after the match. A match at row 2 leaves indx at
			// 3, and the decrement below restores 2.
			for (indx = 0; ((indx<FixProblemAtomsPanel.this.selectedAtomButtons.length) && (!isFound)); indx++) {
				isFound = source == FixProblemAtomsPanel.this.selectedAtomButtons[indx];
			}
			// A source that is not one of this panel's row buttons is ignored.
			if (!isFound) {
				return;
			}
			indx--;
			if (null!=FixProblemAtomsPanel.this.originAtoms[indx]) {
				super.setOrigin(FixProblemAtomsPanel.this.originAtoms[indx]);
			} else {
				super.setOrigin((Atom)null);
			}
			// A cancelled dialog leaves the row unchanged.
			super.dialogOK = showDialogPanel(actionEvent);
			Atom selAtom = super.getSelected();
			String name;
			if (dialogOK) {
				FixProblemAtomsPanel.this.selectedAtoms[indx] = selAtom;
				// A chosen atom records its moiety from the dialog, then enables and selects the
				// row's 'selected' radio.
				if (null!=selAtom) {
					name = FixProblemAtomsPanel.this.atomNameFormat.format(FixProblemAtomsPanel.this.selectedAtoms[indx]);
					FixProblemAtomsPanel.this.moietyIsNewArr[indx] = dialogPanel.isMoietyForNewAtomNew();
					FixProblemAtomsPanel.this.moietyForSelectedArr[indx] = dialogPanel.getMoietyForNewAtom();
					FixProblemAtomsPanel.this.selectedChooser[indx].setEnabled(true);
					FixProblemAtomsPanel.this.selectedChooser[indx].setSelected(true);
				} else {
					FixProblemAtomsPanel.this.moietyIsNewArr[indx] = false;
					FixProblemAtomsPanel.this.moietyForSelectedArr[indx] = null;
					name = "Click to Set";
					FixProblemAtomsPanel.this.originChooser[indx].setSelected(true);
					FixProblemAtomsPanel.this.selectedChooser[indx].setEnabled(false);
				}
				FixProblemAtomsPanel.this.selectedAtomButtons[indx].setText(name);
			}
		}
	}	
}
