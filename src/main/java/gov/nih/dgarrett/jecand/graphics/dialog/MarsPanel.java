/*
 * Builds and backs a Swing property editor for a Mars backbone-assignment run, keeping settings
 * stored on a NamedNode in step with text fields, check boxes and spinners. readProperties pulls
 * each property from the node into its widget and fills in defaults where the node has nothing
 * usable. saveProperties writes the widget values back under the same keys and then hands off to
 * the superclass. Per-atom connectivity settings live in keyed maps of widgets, with the atom type
 * plus "-1" or "+1" as the key for neighbours. The add methods create those widgets on demand and
 * raise the rebuildPanel flag, so the layout is rebuilt to show the new rows. Check box events
 * keep the BAM and fix-assign controls enabled and named consistently, and mark the panel
 * modified.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Acts as item listener for its own createBAMFile and createFixAssign check boxes, which the
 * constructor registers it on.
 */
public class MarsPanel extends PropertyPanel implements ItemListener {

	/**
	 * Set whenever a new atom type set or a new per-atom widget is created, and cleared only at
	 * the end of addPropertyComponents; readProperties calls buildPanel while it is set. It starts
	 * true, so the first read that finds a node lays the table out.
	 */
	protected boolean rebuildPanel = true;

	protected JTextField ref1;
	protected JTextField ref2;
	protected JCheckBox createBAMFile;
	/**
	 * Count loaded from the node's bamTotalAssigned property; createFixAssign is enabled only
	 * while this is above zero and BAM creation is selected.
	 */
	protected int bamTotalAssigned = 0;
	protected JCheckBox createFixAssign;
	protected JTextField bamPath;
	protected JTextField bamFileName;
	protected JTextField pathName;
	protected JTextField inputFileName;
	protected JButton editPseudoResidues;
	protected JButton editInputButton;
	protected JButton viewInputButton;
	protected JCheckBox showProcessPanel;
	protected JTextField scriptFileName;
	protected JTextField csPredManualName;
	protected JTextField csTabFileName;
	protected JTextField fixAssFileName;
	protected JTextField sequenceFileName;
	/**
	 * Maximum fragment count, limited to 3 through 7 in steps of 1 and starting at 5, the same
	 * value getFragSize falls back to.
	 */
	protected JSpinner fragSizeChooser;
	/**
	 * One label per atom type, in the order given to setAtomTypes. Each label's text is the key
	 * for the intra map, and with -1 or +1 appended, the key for the neighbour maps. It stays null
	 * until atom types are set, which keeps addPropertyComponents from laying out anything.
	 */
	protected JLabel[] atomTypeLabel = null;
	/**
	 * Widgets for the previous residue (i,i-1), keyed like "CA-1" for atom type CA. The add
	 * methods only put entries and nothing removes them, so a key stays once it has been seen.
	 */
	protected HashMap<String, JLabel> countPrevious = new HashMap<String, JLabel>();
	protected HashMap<String, JCheckBox> usePrevious = new HashMap<String, JCheckBox>();
	protected HashMap<String, JSpinner> cutOffPrevious = new HashMap<String, JSpinner>();
	/**
	 * Intra-residue counts, keyed by the bare atom type such as "CA".
	 */
	protected HashMap<String, JLabel> countIntra = new HashMap<String, JLabel>();
	/**
	 * Widgets for the next residue (i,i+1), keyed like "CA+1".
	 */
	protected HashMap<String, JLabel> countNext = new HashMap<String, JLabel>();
	protected HashMap<String, JCheckBox> useNext = new HashMap<String, JCheckBox>();
	protected HashMap<String, JSpinner> cutOffNext = new HashMap<String, JSpinner>();
	protected JCheckBox deuterated;
	protected JCheckBox disordered;
	protected JLabel psiPredLabel;
	protected JCheckBox createDummyPsiPred;
	protected JTextField psiPredFileName;

	/**
	 * Uses a vertical layout and no node. Without a node componentsExists is false, so nothing is
	 * read and no property rows are added until a node is attached.
	 */
	public MarsPanel() {
		this(BoxLayout.Y_AXIS, (NamedNode) null);
	}

	public MarsPanel(int direction) {
		this(direction, (NamedNode) null);
	}

	public MarsPanel(NamedNode newNode) {
		this(BoxLayout.Y_AXIS, newNode);
	}

	/**
	 * Every widget must exist before updateEnabledState, updateContainer and buildPanel run below,
	 * because those methods skip or return early on null widgets.
	 */
	public MarsPanel(int direction, NamedNode newNode) {
		super(direction, newNode);

		ref1 = new JTextField("Y.-S. Jung and M. Zweckstetter  J. Biol NMR, 30, 11-23 (2004)");
		ref2 = new JTextField("Mars - robust automatic backbone assignment of proteins.");
		createBAMFile = new JCheckBox("Create Backbone Assign Map (*.BAM) from Mars Results");
		createBAMFile.addItemListener(this);
		createFixAssign = new JCheckBox("Create Fix Assign File from Previous Backbone Assign Map Results");
		createFixAssign.addItemListener(this);
		bamPath = new JTextField();
		bamFileName = new JTextField();
		pathName = new JTextField();
		inputFileName = new JTextField();
		editPseudoResidues = new JButton("Edit Pseudo Residues");
		editInputButton = new JButton("Edit Input Template");
		viewInputButton = new JButton("View Input File");
		showProcessPanel = new JCheckBox("Show Mars Process Panel");
		scriptFileName = new JTextField();
		csPredManualName = new JTextField();
		csTabFileName = new JTextField();
		fixAssFileName = new JTextField();
		sequenceFileName = new JTextField();
		fragSizeChooser = new JSpinner(new SpinnerNumberModel(5, 3, 7, 1));
		deuterated = new JCheckBox("Sample Fully Deuterated");
		disordered = new JCheckBox("Protein Disordered");
		psiPredLabel = new JLabel("PSI PRED");
		// Checked by default, which matches the default readProperties uses when the node has no
		// createDummyPsiPred value.
		createDummyPsiPred = new JCheckBox("Create Dummy PSIPRED File", true);
		psiPredFileName = new JTextField("mars.psipred");

		// Runs before any property is read. The BAM fields therefore follow the check box's
		// initial unselected state, and createFixAssign starts disabled because bamTotalAssigned
		// is still zero.
		updateEnabledState();
		// These inherited sizes must be set before the buildPanel call below, since
		// addPropertyComponents derives all its row and column sizes from them.
		labelSize = new Dimension(130, 16);
		boxSize = new Dimension(600, 16);

		// To prevent multiple rebuilds, only build the panel here
		// if this panel is of the class MarsPanel.class.
		initButtons();
		// Reads the node into the widgets. When a node is present, readProperties can itself call
		// buildPanel here, because rebuildPanel is still true on this first read.
		updateContainer();
		if (MarsPanel.class == this.getClass()) {
			buildPanel();
		}
	}
	
	/**
	 * Turns a neighbour suffix into a colon form by dropping the last two characters and appending
	 * the new suffix: "CA-1" becomes "CA:-1" and "CA+1" becomes "CA:1". Any other name, such as
	 * the intra key "CA", comes back unchanged, and null returns null.
	 */
	public static String mars2Xipp(String marsName){
		if( null == marsName ) return null;
		int length = marsName.length();
		if( marsName.endsWith("-1") ){
			return marsName.substring(0, length-2) + ":-1";
		}
		if( marsName.endsWith("+1") ){
			return marsName.substring(0, length-2) + ":1";
		}

		
		return marsName;
	}

	/**
	 * Clears the two sample flags and disables the three edit/view buttons. The constructor calls
	 * it before properties are read, so readProperties then overwrites the flags with the node's
	 * values.
	 */
	protected void initButtons() {
		deuterated.setSelected(false);
		disordered.setSelected(false);
		editInputButton.setEnabled(false);
		viewInputButton.setEnabled(false);
		editPseudoResidues.setEnabled(false);
	}

	/**
	 * Appends the form's rows to this panel in a fixed top-to-bottom order: reference text, BAM
	 * options, file names, buttons, fragment size, sample flags, the atom connectivity table and
	 * the PSIPRED rows. Each row is a horizontal Box pinned to boxSize so the rows line up.
	 * Nothing is added until a node is attached and atom types are known.
	 */
	protected void addPropertyComponents() {
		if (componentsExists() && (null != atomTypeLabel)) {
			Box aBox;
			JLabel aLabel;
			JCheckBox useAtom;
			JSpinner thresh;
			// Fixed column widths for the table. Every table row uses these sizes and the same
			// columnSep gap, so the headers line up with the data cells.
			Dimension fragSize = new Dimension(60, labelSize.height);
			Dimension threshSize = new Dimension(60, labelSize.height);
			int columnSep = 4;
			Dimension fileNameSize = new Dimension(370, labelSize.height);
			Dimension useSize = new Dimension(40, labelSize.height);
			Dimension atomSize = new Dimension(60, labelSize.height);
			Dimension countSize = new Dimension(50, labelSize.height);
			Dimension intraSize = new Dimension(100, labelSize.height);

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aLabel = new JLabel("Mars Reference");
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(indent));
			// The reference lines are read-only borderless text fields, so they look like labels
			// while their text can still be selected.
			ref1.setEditable(false);
			ref1.setBorder(null);
			aBox.add(ref1);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(2 * indent));
			ref2.setEditable(false);
			ref2.setBorder(null);
			aBox.add(ref2);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(8));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(createBAMFile);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(indent));
			aBox.add(createFixAssign);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(indent));
			aLabel = new JLabel("Path");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			bamPath.setMinimumSize(fileNameSize);
			bamPath.setMaximumSize(fileNameSize);
			bamPath.setPreferredSize(fileNameSize);
			aBox.add(bamPath);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(indent));
			aLabel = new JLabel("BAM File");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			bamFileName.setMinimumSize(fileNameSize);
			bamFileName.setMaximumSize(fileNameSize);
			bamFileName.setPreferredSize(fileNameSize);
			aBox.add(bamFileName);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(8));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aLabel = new JLabel("Mars Text Files");
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(indent));
			aLabel = new JLabel("In Directory");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			pathName.setMinimumSize(fileNameSize);
			pathName.setMaximumSize(fileNameSize);
			pathName.setPreferredSize(fileNameSize);
			aBox.add(pathName);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(indent));
			aLabel = new JLabel("Input File");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			inputFileName.setMinimumSize(fileNameSize);
			inputFileName.setMaximumSize(fileNameSize);
			inputFileName.setPreferredSize(fileNameSize);
			aBox.add(inputFileName);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(indent));
			aLabel = new JLabel("Shift File");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			csTabFileName.setMinimumSize(fileNameSize);
			csTabFileName.setMaximumSize(fileNameSize);
			csTabFileName.setPreferredSize(fileNameSize);
			aBox.add(csTabFileName);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(indent));
			aLabel = new JLabel("Fix Assign File");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			fixAssFileName.setMinimumSize(fileNameSize);
			fixAssFileName.setMaximumSize(fileNameSize);
			fixAssFileName.setPreferredSize(fileNameSize);
			aBox.add(fixAssFileName);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(indent));
			aLabel = new JLabel("Manual Pred. Shifts");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			csPredManualName.setMinimumSize(fileNameSize);
			csPredManualName.setMaximumSize(fileNameSize);
			csPredManualName.setPreferredSize(fileNameSize);
			aBox.add(csPredManualName);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(indent));
			aLabel = new JLabel("Sequence File");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			sequenceFileName.setMinimumSize(fileNameSize);
			sequenceFileName.setMaximumSize(fileNameSize);
			sequenceFileName.setPreferredSize(fileNameSize);
			aBox.add(sequenceFileName);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(indent));
			aLabel = new JLabel("Shell Script");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			scriptFileName.setMinimumSize(fileNameSize);
			scriptFileName.setMaximumSize(fileNameSize);
			scriptFileName.setPreferredSize(fileNameSize);
			aBox.add(scriptFileName);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(indent));
			aBox.add(showProcessPanel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			// The three action buttons share one row separated by 8-pixel struts; initButtons
			// leaves all of them disabled.
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(editPseudoResidues);
			aBox.add(Box.createHorizontalStrut(8));
			aBox.add(editInputButton);
			aBox.add(Box.createHorizontalStrut(8));
			aBox.add(viewInputButton);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(8));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aLabel = new JLabel("Max # Frag");
			aLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(6));
			fragSizeChooser.setMinimumSize(fragSize);
			fragSizeChooser.setMaximumSize(fragSize);
			fragSizeChooser.setPreferredSize(fragSize);
			aBox.add(fragSizeChooser);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(deuterated);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(12));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(disordered);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(12));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aLabel = new JLabel("Atom Connectivity Table");
			aLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			// The Prev and Next header labels each span the count, use and threshold columns plus
			// the two gaps between them: 2 * 4 + 50 + 60 + 40 = 158 pixels.
			int adjacentWidth = (2 * columnSep) + countSize.width + threshSize.width + useSize.width;
			Dimension adjacentFullSize = new Dimension(adjacentWidth, labelSize.height);

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aLabel = new JLabel("Atom");
			aLabel.setMinimumSize(atomSize);
			aLabel.setMaximumSize(atomSize);
			aLabel.setPreferredSize(atomSize);
			aLabel.setHorizontalAlignment(SwingConstants.CENTER);
			aBox.add(Box.createHorizontalStrut(indent));
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(columnSep));
			aLabel = new JLabel("Prev (i,i-1)");
			aLabel.setMinimumSize(adjacentFullSize);
			aLabel.setMaximumSize(adjacentFullSize);
			aLabel.setPreferredSize(adjacentFullSize);
			aLabel.setHorizontalAlignment(SwingConstants.CENTER);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(columnSep));
			aLabel = new JLabel("Intra (i,i)");
			aLabel.setMinimumSize(intraSize);
			aLabel.setMaximumSize(intraSize);
			aLabel.setPreferredSize(intraSize);
			aLabel.setHorizontalAlignment(SwingConstants.CENTER);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(columnSep));
			aLabel = new JLabel("Next (i,i+1)");
			aLabel.setMinimumSize(adjacentFullSize);
			aLabel.setMaximumSize(adjacentFullSize);
			aLabel.setPreferredSize(adjacentFullSize);
			aLabel.setHorizontalAlignment(SwingConstants.CENTER);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));

			// The second header row names the sub-columns, and its sizes must match the data cells
			// below. The middle Count uses intraSize, and the outer ones use countSize.
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aLabel = new JLabel("Type");
			aLabel.setMinimumSize(atomSize);
			aLabel.setMaximumSize(atomSize);
			aLabel.setPreferredSize(atomSize);
			aLabel.setHorizontalAlignment(SwingConstants.CENTER);
			aBox.add(Box.createHorizontalStrut(indent));
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(columnSep));
			aLabel = new JLabel("Count");
			aLabel.setMinimumSize(countSize);
			aLabel.setMaximumSize(countSize);
			aLabel.setPreferredSize(countSize);
			aLabel.setHorizontalAlignment(SwingConstants.CENTER);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(columnSep));
			aLabel = new JLabel("Use");
			aLabel.setMinimumSize(useSize);
			aLabel.setMaximumSize(useSize);
			aLabel.setPreferredSize(useSize);
			aLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(columnSep));
			aLabel = new JLabel("Thresh");
			aLabel.setMinimumSize(threshSize);
			aLabel.setMaximumSize(threshSize);
			aLabel.setPreferredSize(threshSize);
			aLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(columnSep));
			aLabel = new JLabel("Count");
			aLabel.setMinimumSize(intraSize);
			aLabel.setMaximumSize(intraSize);
			aLabel.setPreferredSize(intraSize);
			aLabel.setHorizontalAlignment(SwingConstants.CENTER);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(columnSep));
			aLabel = new JLabel("Count");
			aLabel.setMinimumSize(countSize);
			aLabel.setMaximumSize(countSize);
			aLabel.setPreferredSize(countSize);
			aLabel.setHorizontalAlignment(SwingConstants.CENTER);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(columnSep));
			aLabel = new JLabel("Use");
			aLabel.setMinimumSize(useSize);
			aLabel.setMaximumSize(useSize);
			aLabel.setPreferredSize(useSize);
			aLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(columnSep));
			aLabel = new JLabel("Thresh");
			aLabel.setMinimumSize(threshSize);
			aLabel.setMaximumSize(threshSize);
			aLabel.setPreferredSize(threshSize);
			aLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			// Adds one row per atom type. A missing widget for a key is replaced by an empty rigid
			// area of the same size. An atom with no next-residue entries still keeps its later
			// columns aligned.
			String atomType = null;
			for (int i = 0; i < atomTypeLabel.length; i++) {
				aBox = Box.createHorizontalBox();
				aBox.setMinimumSize(boxSize);
				aBox.setMaximumSize(boxSize);
				aBox.setPreferredSize(boxSize);
				// Atom
				atomTypeLabel[i].setMinimumSize(atomSize);
				atomTypeLabel[i].setMaximumSize(atomSize);
				atomTypeLabel[i].setPreferredSize(atomSize);
				atomTypeLabel[i].setHorizontalAlignment(SwingConstants.CENTER);
				aBox.add(Box.createHorizontalStrut(indent));
				aBox.add(atomTypeLabel[i]);
				aBox.add(Box.createHorizontalStrut(columnSep));
				// Keys come from the label text, so the maps must use the same spelling. Label
				// "CB" looks up "CB-1" in the previous maps, "CB" in countIntra and "CB+1" in the
				// next maps.
				atomType = atomTypeLabel[i].getText();
				String prevName = atomType + "-1";
				String nextName = atomType + "+1";
				// Atom Previous
				// Count
				aLabel = countPrevious.get(prevName);
				if (null == aLabel) {
					aBox.add(Box.createRigidArea(countSize));
				} else {
					aLabel.setMinimumSize(countSize);
					aLabel.setMaximumSize(countSize);
					aLabel.setPreferredSize(countSize);
					aLabel.setHorizontalAlignment(SwingConstants.CENTER);
					aBox.add(aLabel);
				}
				aBox.add(Box.createHorizontalStrut(columnSep));
				// Use
				useAtom = usePrevious.get(prevName);
				if (null == useAtom) {
					aBox.add(Box.createRigidArea(useSize));
				} else {
					useAtom.setMinimumSize(useSize);
					useAtom.setMaximumSize(useSize);
					useAtom.setPreferredSize(useSize);
					aBox.add(useAtom);
				}
				aBox.add(Box.createHorizontalStrut(columnSep));
				// Threshold
				thresh = cutOffPrevious.get(prevName);
				if (null == thresh) {
					aBox.add(Box.createRigidArea(threshSize));
				} else {
					thresh.setMinimumSize(threshSize);
					thresh.setMaximumSize(threshSize);
					thresh.setPreferredSize(threshSize);
					aBox.add(thresh);
				}
				aBox.add(Box.createHorizontalStrut(columnSep));
				// Atom Intra
				// Count
				aLabel = countIntra.get(atomType);
				if (null == aLabel) {
					aBox.add(Box.createRigidArea(intraSize));
				} else {
					aLabel.setMinimumSize(intraSize);
					aLabel.setMaximumSize(intraSize);
					aLabel.setPreferredSize(intraSize);
					aLabel.setHorizontalAlignment(SwingConstants.CENTER);
					aBox.add(aLabel);
				}
				aBox.add(Box.createHorizontalStrut(columnSep));
				// Atom Next
				// Count
				aLabel = countNext.get(nextName);
				if (null == aLabel) {
					aBox.add(Box.createRigidArea(countSize));
				} else {
					aLabel.setMinimumSize(countSize);
					aLabel.setMaximumSize(countSize);
					aLabel.setPreferredSize(countSize);
					aLabel.setHorizontalAlignment(SwingConstants.CENTER);
					aBox.add(aLabel);
				}
				aBox.add(Box.createHorizontalStrut(columnSep));
				// Use
				useAtom = useNext.get(nextName);
				if (null == useAtom) {
					aBox.add(Box.createRigidArea(useSize));
				} else {
					useAtom.setMinimumSize(useSize);
					useAtom.setMaximumSize(useSize);
					useAtom.setPreferredSize(useSize);
					aBox.add(useAtom);
				}
				aBox.add(Box.createHorizontalStrut(columnSep));
				// Threshold
				thresh = cutOffNext.get(nextName);
				if (null == thresh) {
					aBox.add(Box.createRigidArea(threshSize));
				} else {
					thresh.setMinimumSize(threshSize);
					thresh.setMaximumSize(threshSize);
					thresh.setPreferredSize(threshSize);
					aBox.add(thresh);
				}
				aBox.add(Box.createHorizontalGlue());

				add(aBox);
				add(Box.createVerticalStrut(6));
			}

			// Add some blank space between other data and the PSIPRED line
			add(Box.createVerticalStrut(6));

			// Add the psipred data line and file name
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			psiPredLabel.setMinimumSize(labelSize);
			psiPredLabel.setMaximumSize(labelSize);
			psiPredLabel.setPreferredSize(labelSize);
			psiPredLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(psiPredLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(indent));
			aBox.add(createDummyPsiPred);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aLabel = new JLabel("File Name");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(Box.createHorizontalStrut(indent));
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			psiPredFileName.setMinimumSize(fileNameSize);
			psiPredFileName.setMaximumSize(fileNameSize);
			psiPredFileName.setPreferredSize(fileNameSize);
			psiPredFileName.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(psiPredFileName);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

			// Marks the layout as current. Any later add call that creates a widget, or a change
			// in the atom type count, sets the flag again.
			rebuildPanel = false;
		}
	}

	/**
	 * Reloads the widgets from the node and then clears the modified flag. The flag is cleared
	 * after the read because setting check boxes during the read can fire itemStateChanged, which
	 * marks the panel modified.
	 */
	public void updateContainer() {
		readProperties();

		setModified(false);
	}

	/**
	 * Gate used by readProperties, saveProperties and addPropertyComponents. It is false whenever
	 * no node is attached, and then all three do nothing.
	 */
	public boolean componentsExists() {
		if ((null == propertyNode) || (null == editInputButton) || (null == inputFileName)
				|| (null == showProcessPanel) || (null == fragSizeChooser) || (null == countPrevious)
				|| (null == usePrevious)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Writes each widget value to the node under the key readProperties reads it from, then calls
	 * the superclass save last.
	 */
	public void saveProperties() {
		if (!componentsExists()) {
			return;
		}

		propertyNode.setProperty(masterModel, "createBAMFile", Boolean.valueOf(isCreateBAMFile()));
		// Stored under "createFixAssign", read from the checkbox through isCreateFixAssign.
		// readProperties reads the same key back into that checkbox.
		propertyNode.setProperty(masterModel, "createFixAssign", Boolean.valueOf(isCreateFixAssign()));
		propertyNode.setProperty(masterModel, "bamPath", getBamPath());
		propertyNode.setProperty(masterModel, "bamFileName", getBamFileName());
		// The results path is derived rather than edited: with the directory field at "mars" this
		// stores "mars/assignment_AA.out".
		String resultsFileName = getPathName() + "/" + "assignment_AA.out";
		propertyNode.setProperty(masterModel, "resultsFileName", resultsFileName);
		propertyNode.setProperty(masterModel, "showProcessPanel", Boolean.valueOf(isShowProcessPanel()));
		String marsInputName;
		marsInputName = getInputFileName();
		propertyNode.setProperty(masterModel, "inputFileName", marsInputName);
		// The input file name also becomes the node's name. readProperties takes the input file
		// name back from the node name, not from the inputFileName property.
		propertyNode.setName(marsInputName);
		propertyNode.setProperty(masterModel, "path", getPathName());

		propertyNode.setProperty(masterModel, "scriptFileName", getScriptFileName());
		propertyNode.setProperty(masterModel, "csTabFileName", getCSTabFileName());
		propertyNode.setProperty(masterModel, "fixAssFileName", getFixAssFileName());
		propertyNode.setProperty(masterModel, "csPredManualName", getCSPredManualName());
		propertyNode.setProperty(masterModel, "sequenceFileName", getSequenceFileName());
		propertyNode.setProperty(masterModel, "fragSize", Integer.valueOf(getFragSize()));
		// Each map is a fresh snapshot built from the widgets. Only use flags and thresholds are
		// written back here; the count maps are not.
		propertyNode.setPropertyMap(masterModel, "usePrevious", getUsePrevious());
		propertyNode.setPropertyMap(masterModel, "cutOffPrevious", getCutOffPrevious());
		propertyNode.setPropertyMap(masterModel, "useNext", getUseNext());
		propertyNode.setPropertyMap(masterModel, "cutOffNext", getCutOffNext());
		// Flags are stored as Integer 1 or 0, and readProperties treats any nonzero Integer as
		// true, so both sides must keep the Integer type.
		if (isDeuterated()) {
			propertyNode.setProperty(masterModel, "deuterated", Integer.valueOf(1));
		} else {
			propertyNode.setProperty(masterModel, "deuterated", Integer.valueOf(0));
		}
		if (isDisordered()) {
			propertyNode.setProperty(masterModel, "disordered", Integer.valueOf(1));
		} else {
			propertyNode.setProperty(masterModel, "disordered", Integer.valueOf(0));
		}
		propertyNode.setProperty(masterModel, "psiPredFileName", getPsiPredFileName());
		propertyNode.setProperty(masterModel, "createDummyPsiPred", Boolean.valueOf(createDummyPsiPred.isSelected()));
		
		// The timestamp is refreshed on every save and stored in the Date's default string form.
		Date dateCreated = new Date();
		propertyNode.setProperty(masterModel, "dateCreated", dateCreated.toString());

		super.saveProperties();
	}

	public void setCreateBAMFile(boolean val) {
		if (null == createBAMFile) {
			return;
		}
		createBAMFile.setSelected(val);
	}

	/**
	 * If the check box does not exist the answer is true, which matches the default readProperties
	 * applies when the node has no setting. The other check box getters follow the same pattern
	 * with their own defaults.
	 */
	public boolean isCreateBAMFile() {
		if (null == createBAMFile) {
			return true;
		} else {
			return createBAMFile.isSelected();
		}
	}

	/**
	 * Storing the count re-evaluates createFixAssign: 0 disables it, and 12 enables it when BAM
	 * creation is selected.
	 */
	public void setBamTotalAssigned(int val) {
		bamTotalAssigned = val;
		updateEnabledState();
	}

	public void setCreateFixAssign(boolean val) {
		if (null == createFixAssign) {
			return;
		}
		createFixAssign.setSelected(val);
	}

	public boolean isCreateFixAssign() {
		if (null == createFixAssign) {
			return true;
		} else {
			return createFixAssign.isSelected();
		}
	}

	/**
	 * The text setters ignore null. readProperties relies on this, because passing a missing
	 * property leaves the field's current text in place.
	 */
	public void setBamPath(String val) {
		if ((null == val) || (null == bamPath)) {
			return;
		}
		bamPath.setText(val);
	}

	/**
	 * The text getters return null only when the field itself does not exist; otherwise they
	 * return the field's current text.
	 */
	public String getBamPath() {
		if (null == bamPath) {
			return null;
		} else {
			return bamPath.getText();
		}
	}

	public void setBamFileName(String val) {
		if ((null == val) || (null == bamFileName)) {
			return;
		}
		bamFileName.setText(val);
	}

	public String getBamFileName() {
		if (null == bamFileName) {
			return null;
		} else {
			return bamFileName.getText();
		}
	}

	/**
	 * Attaching a new node immediately reloads every widget from it and clears the modified flag.
	 */
	public void setPropertyNode(NamedNode newNode) {
		super.setPropertyNode(newNode);
		updateContainer();
	}

	public void setShowProcessPanel(boolean val) {
		if (null == showProcessPanel) {
			return;
		}
		showProcessPanel.setSelected(val);
	}

	public boolean isShowProcessPanel() {
		if (null == showProcessPanel) {
			return true;
		} else {
			return showProcessPanel.isSelected();
		}
	}

	public void setPathName(String val) {
		if ((null == val) || (null == pathName)) {
			return;
		}
		pathName.setText(val);
	}

	public String getPathName() {
		if (null == pathName) {
			return null;
		} else {
			return pathName.getText();
		}
	}

	public void setScriptFileName(String val) {
		if ((null == val) || (null == scriptFileName)) {
			return;
		}
		scriptFileName.setText(val);
	}

	public String getScriptFileName() {
		if (null == scriptFileName) {
			return null;
		} else {
			return scriptFileName.getText();
		}
	}

	public void setCSPredManualName(String val) {
		if ((null == val) || (null == csPredManualName)) {
			return;
		}
		csPredManualName.setText(val);
	}

	public String getCSPredManualName() {
		if (null == csPredManualName) {
			return null;
		} else {
			return csPredManualName.getText();
		}
	}

	public void setCSTabFileName(String val) {
		if ((null == val) || (null == csTabFileName)) {
			return;
		}
		csTabFileName.setText(val);
	}

	public String getCSTabFileName() {
		if (null == csTabFileName) {
			return null;
		} else {
			return csTabFileName.getText();
		}
	}

	public void setFixAssFileName(String val) {
		if ((null == val) || (null == fixAssFileName)) {
			return;
		}
		fixAssFileName.setText(val);
	}

	public String getFixAssFileName() {
		if (null == fixAssFileName) {
			return null;
		} else {
			return fixAssFileName.getText();
		}
	}

	public void setSequenceFileName(String val) {
		if ((null == val) || (null == sequenceFileName)) {
			return;
		}
		sequenceFileName.setText(val);
	}

	public String getSequenceFileName() {
		if (null == sequenceFileName) {
			return null;
		} else {
			return sequenceFileName.getText();
		}
	}

	public void setInputFileName(String val) {
		if ((null == val) || (null == inputFileName)) {
			return;
		}
		inputFileName.setText(val);
	}

	public String getInputFileName() {
		if (null == inputFileName) {
			return null;
		} else {
			return inputFileName.getText();
		}
	}

	public void setFragSize(int val) {
		if (null == fragSizeChooser) {
			return;
		}
		fragSizeChooser.setValue(Integer.valueOf(val));
	}

	/**
	 * Falls back to 5, the spinner's starting value, when the spinner is missing or holds
	 * something other than a Number.
	 */
	public int getFragSize() {
		if (null == fragSizeChooser) {
			return 5;
		}
		Object obj = fragSizeChooser.getValue();
		if ((null == obj) || !(obj instanceof Number)) {
			return 5;
		} else {
			return ((Number) obj).intValue();
		}
	}

	public void setPsiPredFileName(String val) {
		if ((null == val) || (null == psiPredFileName)) {
			return;
		}
		psiPredFileName.setText(val);
	}

	public String getPsiPredFileName() {
		if (null == psiPredFileName) {
			return null;
		} else {
			return psiPredFileName.getText();
		}
	}

	/**
	 * Merges counts into label widgets. An existing key just gets new text, while an unseen key
	 * creates a label and flags a rebuild so the label appears in the table. Keys absent from the
	 * map keep their old text.
	 */
	public void addCountPrevious(HashMap<String, Integer> map) {
		if ((null == map) || (null == countPrevious)) {
			return;
		}

		for (String prevName : map.keySet()) {
			JLabel label = countPrevious.get(prevName);
			if (null == label) {
				rebuildPanel = true;
				label = new JLabel();
				countPrevious.put(prevName, label);
			}
			Integer count = map.get(prevName);
			label.setText(count.toString());
		}
	}

	/**
	 * Same merge for use flags. The map's Boolean is auto-unboxed into setSelected, and a new key
	 * creates an unchecked box first and flags a rebuild.
	 */
	public void addUsePrevious(HashMap<String, Boolean> map) {
		if ((null == map) || (null == usePrevious)) {
			return;
		}

		JCheckBox useAtom;
		for (String prevName : map.keySet()) {
			useAtom = usePrevious.get(prevName);
			if (null == useAtom) {
				rebuildPanel = true;
				useAtom = new JCheckBox();
				usePrevious.put(prevName, useAtom);
			}
			useAtom.setSelected(map.get(prevName));
		}
	}

	/**
	 * Returns a new map of each check box's current state, keyed as in usePrevious, so later
	 * changes to the returned map do not touch the widgets.
	 */
	public HashMap<String, Boolean> getUsePrevious() {
		if (null == usePrevious) {
			return null;
		}

		JCheckBox useAtom;
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		for (String prevName : usePrevious.keySet()) {
			useAtom = usePrevious.get(prevName);
			map.put(prevName, useAtom.isSelected());
		}
		return map;
	}

	/**
	 * A new threshold spinner starts at 0.2 with a range of 0.01 to 5.0 and a step of 0.01, and
	 * the stored value is then applied on top.
	 */
	public void addCutOffPrevious(HashMap<String, Double> map) {
		if ((null == map) || (null == cutOffPrevious)) {
			return;
		}

		JSpinner cutOff;
		for (String prevName : map.keySet()) {
			cutOff = cutOffPrevious.get(prevName);
			if (null == cutOff) {
				rebuildPanel = true;
				cutOff = new JSpinner(new SpinnerNumberModel(0.2, 0.01, 5.0, 0.01));
				cutOffPrevious.put(prevName, cutOff);
			}
			cutOff.setValue(map.get(prevName));
		}
	}

	/**
	 * Entries whose spinner value is not a Number are left out of the result rather than stored.
	 */
	public HashMap<String, Double> getCutOffPrevious() {
		if (null == cutOffPrevious) {
			return null;
		}

		JSpinner cutOff;
		HashMap<String, Double> map = new HashMap<String, Double>();
		for (String prevName : cutOffPrevious.keySet()) {
			cutOff = cutOffPrevious.get(prevName);
			Object obj = cutOff.getValue();
			if ((null == obj) || !(obj instanceof Number)) {
				continue;
			}
			map.put(prevName, ((Number) obj).doubleValue());
		}
		return map;
	}

	/**
	 * Intra counts are keyed by the bare atom type; an unseen type creates a label and flags a
	 * rebuild.
	 */
	public void addCountIntra(HashMap<String, Integer> map) {
		if ((null == map) || (null == countIntra)) {
			return;
		}

		for (String atomType : map.keySet()) {
			JLabel label = countIntra.get(atomType);
			if (null == label) {
				rebuildPanel = true;
				label = new JLabel();
				countIntra.put(atomType, label);
			}
			label.setText(map.get(atomType).toString());
		}
	}

	/**
	 * Next-residue counts follow the same merge as addCountPrevious, using "+1" keys.
	 */
	public void addCountNext(HashMap<String, Integer> map) {
		if ((null == map) || (null == countNext)) {
			return;
		}

		for (String nextName : map.keySet()) {
			JLabel label = countNext.get(nextName);
			if (null == label) {
				rebuildPanel = true;
				label = new JLabel();
				countNext.put(nextName, label);
			}
			label.setText(map.get(nextName).toString());
		}
	}

	/**
	 * Next-residue use flags follow the same merge as addUsePrevious.
	 */
	public void addUseNext(HashMap<String, Boolean> map) {
		if ((null == map) || (null == useNext)) {
			return;
		}

		JCheckBox useAtom;
		for (String nextName : map.keySet()) {
			useAtom = useNext.get(nextName);
			if (null == useAtom) {
				rebuildPanel = true;
				useAtom = new JCheckBox();
				useNext.put(nextName, useAtom);
			}
			useAtom.setSelected(map.get(nextName));
		}
	}

	/**
	 * Fresh snapshot of the next-residue check boxes, keyed like "CA+1".
	 */
	public HashMap<String, Boolean> getUseNext() {
		if (null == useNext) {
			return null;
		}

		JCheckBox useAtom;
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		for (String nextName : useNext.keySet()) {
			useAtom = useNext.get(nextName);
			map.put(nextName, useAtom.isSelected());
		}
		return map;
	}

	/**
	 * New next-residue spinners get the same 0.2 default and 0.01 to 5.0 range as the
	 * previous-residue ones.
	 */
	public void addCutOffNext(HashMap<String, Double> map) {
		if ((null == map) || (null == cutOffNext)) {
			return;
		}

		JSpinner cutOff;
		for (String nextName : map.keySet()) {
			cutOff = cutOffNext.get(nextName);
			if (null == cutOff) {
				rebuildPanel = true;
				cutOff = new JSpinner(new SpinnerNumberModel(0.2, 0.01, 5.0, 0.01));
				cutOffNext.put(nextName, cutOff);
			}
			cutOff.setValue(map.get(nextName));
		}
	}

	/**
	 * As with the previous thresholds, non-Number spinner values are skipped.
	 */
	public HashMap<String, Double> getCutOffNext() {
		if (null == cutOffNext) {
			return null;
		}

		JSpinner cutOff;
		HashMap<String, Double> map = new HashMap<String, Double>();
		for (String nextName : cutOffNext.keySet()) {
			cutOff = cutOffNext.get(nextName);
			Object obj = cutOff.getValue();
			if ((null == obj) || !(obj instanceof Number)) {
				continue;
			}
			map.put(nextName, ((Number) obj).doubleValue());
		}
		return map;
	}

	/**
	 * Input of the same length relabels the existing labels in place without a rebuild, for
	 * example three labels given {"CA","CB","CO"}. Any other length, or the first call, creates
	 * new labels and flags a rebuild. Null leaves the current labels untouched.
	 */
	public void setAtomTypes(String[] val) {
		if (null == val) {
			return;
		}
		if ((null != atomTypeLabel) && (val.length == atomTypeLabel.length)) {
			for (int i = 0; i < atomTypeLabel.length; i++) {
				atomTypeLabel[i].setText(val[i]);
			}
		} else {
			// Need to rebuild the panel to add the atoms
			atomTypeLabel = new JLabel[val.length];
			for (int i = 0; i < atomTypeLabel.length; i++) {
				atomTypeLabel[i] = new JLabel(val[i]);
			}
			rebuildPanel = true;
		}
	}

	/**
	 * Copies the label texts into a new array in row order; returns null when no atom types were
	 * ever set.
	 */
	public String[] getAtomTypes() {
		if (null == atomTypeLabel) {
			return null;
		}

		String[] val = new String[atomTypeLabel.length];
		for (int i = 0; i < atomTypeLabel.length; i++) {
			val[i] = atomTypeLabel[i].getText();
		}
		return val;
	}

	public void setDeuterated(boolean val) {
		if (null == deuterated) {
			return;
		}
		deuterated.setSelected(val);
	}

	/**
	 * Defaults to false when the check box is missing, which is the same default readProperties
	 * uses; isDisordered below works the same way.
	 */
	public boolean isDeuterated() {
		if (null == deuterated) {
			return false;
		} else {
			return deuterated.isSelected();
		}
	}

	public void setDisordered(boolean val) {
		if (null == disordered) {
			return;
		}
		disordered.setSelected(val);
	}

	public boolean isDisordered() {
		if (null == disordered) {
			return false;
		} else {
			return disordered.isSelected();
		}
	}

	/**
	 * Loads every property from the node into its widget in a fixed order, using a default where
	 * the node has nothing usable. It then applies atom types and the per-atom maps, and rebuilds
	 * the layout if any of those created new rows.
	 */
	public void readProperties() {
		Object obj;
		String textField;

		if (!componentsExists()) {
			return;
		}

		obj = propertyNode.getProperty("createBAMFile");
		if ((null != obj) && (obj instanceof Boolean)) {
			setCreateBAMFile(((Boolean) obj).booleanValue());
		} else {
			setCreateBAMFile(true);
		}

		// Read before createFixAssign is set, so updateEnabledState already reflects the stored
		// count when the fix-assign state is applied.
		obj = propertyNode.getProperty("bamTotalAssigned");
		if ((null != obj) && (obj instanceof Number)) {
			setBamTotalAssigned(((Number) obj).intValue());
		} else {
			setBamTotalAssigned(0);
		}
		obj = propertyNode.getProperty("createFixAssign");
		if ((null != obj) && (obj instanceof Boolean)) {
			setCreateFixAssign(((Boolean) obj).booleanValue());
		} else {
			setCreateFixAssign(true);
		}

		// The BAM path is chosen in this order: a non-empty node value, then the field's current
		// text, then ".". The file name below follows the same order, with "backboneAssignMap.BAM"
		// as the last resort.
		textField = getBamPath();
		String path = (String) propertyNode.getProperty("bamPath");
		if ((null == path) || (path.length() == 0)) {
			if ((null == textField) || (textField.length() == 0)) {
				setBamPath(".");
			} else {
				setBamPath(textField);
			}
		} else {
			setBamPath(path);
		}

		textField = getBamFileName();
		String fileName = (String) propertyNode.getProperty("bamFileName");
		if ((null == fileName) || (fileName.length() == 0)) {
			if ((null == textField) || (textField.length() == 0)) {
				setBamFileName("backboneAssignMap.BAM");
			} else {
				setBamFileName(textField);
			}
		} else {
			setBamFileName(fileName);
		}


		// The directory does not fall back to the field text: a missing or empty path always
		// resets it to "mars".
		path = (String) propertyNode.getProperty("path");
		if ((null == path) || (path.length() == 0)) {
			setPathName("mars");
		} else {
			setPathName(path);
		}
		
		// The input file name comes from the node's name. If the name is null and the field is
		// empty, "mars.inp" is used. If the name is null but the field has text, the setter
		// ignores the null and the text stays.
		String inputFileName = propertyNode.getName();
		fileName = getInputFileName();
		if ((null == inputFileName) && ((null == fileName) || (fileName.length() == 0))) {
			setInputFileName("mars.inp");
		} else {
			setInputFileName(inputFileName);
		}
		

		obj = propertyNode.getProperty("showProcessPanel");
		if ((null != obj) && (obj instanceof Boolean)) {
			setShowProcessPanel(((Boolean) obj).booleanValue());
		} else {
			setShowProcessPanel(true);
		}

		obj = propertyNode.getProperty("scriptFileName");
		if ((null != obj) && (obj instanceof String)) {
			setScriptFileName((String) obj);
		} else {
			setScriptFileName("unknownExp_Capp.com");
		}

		// A missing manual-shift name keeps the current text, and only an empty field falls back
		// to "NO".
		obj = propertyNode.getProperty("csPredManualName");
		if ((null != obj) && (obj instanceof String)) {
			setCSPredManualName((String) obj);
		} else {
			fileName = getCSPredManualName();
			if ((null == fileName) || (fileName.length() == 0)) {
				setCSPredManualName("NO");
			}
		}

		// If the node holds a String, that String is used. Otherwise, when the field already has
		// text, the cast yields null and the setter leaves the text in place, and only an empty
		// field gets "mars.shifts". The two blocks below follow the same pattern with "NO" and
		// "mars.fasta".
		obj = propertyNode.getProperty("csTabFileName");
		fileName = getCSTabFileName();
		if (((null != obj) && (obj instanceof String)) || ((null != fileName) && (fileName.length() != 0))) {
			setCSTabFileName((String) obj);
		} else {
			setCSTabFileName("mars.shifts");
		}

		obj = propertyNode.getProperty("fixAssFileName");
		fileName = getFixAssFileName();
		if (((null != obj) && (obj instanceof String)) || ((null != fileName) && (fileName.length() != 0))) {
			setFixAssFileName((String) obj);
		} else {
			setFixAssFileName("NO");
		}
		
		obj = propertyNode.getProperty("sequenceFileName");
		fileName = getSequenceFileName();
		if (((null != obj) && (obj instanceof String)) || ((null != fileName) && (fileName.length() != 0))) {
			setSequenceFileName((String) obj);
		} else {
			setSequenceFileName("mars.fasta");
		}

		obj = propertyNode.getProperty("fragSize");
		if ((null != obj) && (obj instanceof Number)) {
			setFragSize(((Number) obj).intValue());
		} else {
			setFragSize(5);
		}
		
		// Matches saveProperties, which stores this flag as Integer 1 or 0; a value of any other
		// type here is read as false.
		obj = propertyNode.getProperty("deuterated");
		if ((null != obj) && (obj instanceof Integer)) {
			setDeuterated(0 != ((Integer) obj).intValue());
		} else {
			setDeuterated(false);
		}
		
		obj = propertyNode.getProperty("disordered");
		if ((null != obj) && (obj instanceof Integer)) {
			setDisordered(0 != ((Integer) obj).intValue());
		} else {
			setDisordered(false);
		}
		
		// Defaults to checked when the node has no value, as in the constructor.
		boolean isSelected = propertyNode.getBooleanProperty("createDummyPsiPred", true);
		createDummyPsiPred.setSelected(isSelected);
		
		obj = propertyNode.getProperty("psiPredFileName");
		if ((null != obj) && (obj instanceof String)) {
			setPsiPredFileName((String) obj);
		} else {
			setPsiPredFileName("mars.psipred");
		}
		
		// Each of these calls can raise rebuildPanel, either through a changed atom type count or
		// a key that has no widget yet.
		setAtomTypes( (String[]) propertyNode.getProperties("atomTypes") );
		addCountPrevious( propertyNode.getPropertyMap("countPrevious") );
		addUsePrevious( propertyNode.getPropertyMap("usePrevious") );
		addCutOffPrevious( propertyNode.getPropertyMap("cutOffPrevious") );
		addCountIntra( propertyNode.getPropertyMap("countIntra") );
		addCountNext( propertyNode.getPropertyMap("countNext") );
		addUseNext( propertyNode.getPropertyMap("useNext") );
		addCutOffNext( propertyNode.getPropertyMap("cutOffNext") );
		
		
		// Rebuilds only when a new atom type set or a new per-atom widget appeared during this
		// read; plain value changes update the widgets in place.
		if( rebuildPanel ){
			buildPanel();
		}
	}

	/**
	 * BAM path and file name are editable only while BAM creation is selected. createFixAssign
	 * additionally needs a positive bamTotalAssigned, so with 0 it stays disabled even when BAM
	 * creation is checked.
	 */
	protected void updateEnabledState() {
		if ((null == createBAMFile) || (null == bamPath) || (null == bamFileName)) {
			return;
		}
		boolean enabled = createBAMFile.isSelected();
		bamPath.setEnabled(enabled);
		bamFileName.setEnabled(enabled);
		createFixAssign.setEnabled(enabled && (bamTotalAssigned > 0));
	}

	/**
	 * Keeps the fix-assign file name in step with its check box. Checking it replaces a "NO" or
	 * null name with a derived one: molecule "ubq" gives "ubq_fixAssign.tab", and no molecule
	 * gives "fixAssign.tab". A name already chosen is kept, and unchecking sets "NO".
	 */
	protected void updateFixAssignFile() {
		if (null == createFixAssign) {
			return;
		}
		if (createFixAssign.isSelected()) {
			String fileName = getFixAssFileName();
			String moleculeName = (String) propertyNode.getProperty("moleculeName");
			if ((null == fileName) || ("NO".equals(fileName))) {
				if (null != moleculeName) {
					fileName = moleculeName + "_" + "fixAssign.tab";
				} else {
					fileName = "fixAssign.tab";
				}
				setFixAssFileName(fileName);
			}
		} else {
			setFixAssFileName("NO");
		}
	}

	/**
	 * The superclass handling runs first, even for muted events. The local updates and the
	 * modified flag are skipped while listenerMuted is set.
	 */
	public void itemStateChanged(ItemEvent itemEvent) {
		super.itemStateChanged(itemEvent);

		if (listenerMuted || (null == itemEvent) || (null == createBAMFile)) {
			return;
		}
		Object source = itemEvent.getSource();
		if (source == createBAMFile) {
			updateEnabledState();
		}
		if (source == createFixAssign) {
			updateFixAssignFile();
		}
		// Every unmuted event that reaches this point marks the panel modified, whatever its
		// source.
		setModified(true);
	}

}
