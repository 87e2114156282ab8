package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.graphics.actions.SelectMoietyAction;
import gov.nih.dgarrett.jecand.graphics.actions.SelectMonomerAction;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.PseudoAtom;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ChangeAtomPanel provides the steps of changing one atom into another
 * atom: selecting existing atoms of chosen moieties, or creating a new
 * atom from the atom names of chosen monomers.
 *
 * The changes constructed within the ChangeAtomPanel are for a single selected
 * atom.
 */
public class ChangeAtomPanel extends PropertyPanel implements ItemListener, ChangeListener {
  /** The atom being changed. */
  protected Atom origin = null;
  /** Atom (built from indexSelected) selected by a user. */
  protected Atom selected = null;
  /** Indicates the selected Atom is new and not already in the study. */
  protected boolean selectedIsNew = false;
  /** The study containing or to contain moieties, monomers, data, etc. */
  protected Study study = null;
  /** The segment used to find residues by offset. */
  protected Segment segment = null;
  /** Custom PolymerNameFormat for atom and pseudo atom names */
  protected PolymerNameFormat atomNameFormat = null;
  /** Subset of atoms of a given type. */
  protected Atom[] atoms = null;
  /** Set of specific moieties (residues) */
  protected Moiety[] moieties = null;
  /** Indicates whether each of the moieties in the set is new (not already in the study). */
  protected boolean[] moietyIsNew = null;
  /** Current moiety (residue) to use for developing new atoms. */
  protected Moiety moietyForNewAtom = null;
  /** The selected set of monomers */
  protected Monomer[] monomers = null;

  /** Indicates that the panel should to be rebuilt. */
  protected boolean rebuildPanel = true;

  /** Change label indicates which atom is being changed. */
  protected JLabel changeLabel = new JLabel("Select Atom");
  /** Section label is shared between ambiguity and atom sections. */
  protected JLabel showAtomsUsing = new JLabel("Show Atoms Using: ");

  /** Label for list of existing moieties. */
  protected JLabel moietyShowLabel = new JLabel("Moieties: ");
  /** How many moieties to displayed from which atoms may be selected. */
  protected JSpinner moietyCount = new JSpinner(new SpinnerNumberModel(1,0,4,1));
  /** Buttons to used to choose moieties. */
  protected JButton[] moietyButton = new JButton[]{
	  new JButton("Not Set"),
	  new JButton("Not Set"),
	  new JButton("Not Set"),
	  new JButton("Not Set")};
  protected SelectMoietyAction moietyButtonAction = new MoietyButtonAction();

  /** Label for choosing types of atoms to be shown. */
  protected JLabel atomTypeLabel = new JLabel("Atom Types:");
  /** Choose the atom types to be shown (limited to the common atom types in biology) */
  protected JCheckBox[] atomTypes = new JCheckBox[]{
      new JCheckBox("H"),
      new JCheckBox("C"),
      new JCheckBox("N"),
      new JCheckBox("P"),
      new JCheckBox("S"),
      new JCheckBox("O")};
  /** When not selected, atoms represented by a differently named pseudo-atom are hidden. */
  protected JCheckBox allMethylChooser = new JCheckBox("All Methyl Atoms",false);

  /** Atom (UI component) width */
  protected int atomWidth = 215;
  /** Atom name (UI component) width */
  protected int nameWidth = 66;
  /** If too many atoms are being shown, atomChooser are grouped with atomGroup[]. */
  protected int atomPerGroup = 10;
  /**
   * Above this many atoms, the choosers are shown through group popups instead of directly.
   */
  protected int maxAtomNoGroup = 100;
  protected JPopupMenu[] atomGroupPopup = null;
  protected PopupListener[] atomGroupListener = null;
  protected JButton[] atomGroup = null;
  protected int atomGroupPerLine = 5;

  /** Borders for the two (2) different scroll views (atoms & names). */
  protected Border selectedBorder = new LineBorder(Color.black,2);
  protected Border unselectedBorder = new LineBorder(Color.gray,2);

  /** Labeled check box controlling "selected" atoms from a set of existing atoms (versus creating a new atom). */
  protected JCheckBox selectExistingAtoms = new JCheckBox("Select Existing Atoms");
  /** Indexes of atoms selected by a user. */
  protected ArrayList<Integer> indexSelected = new ArrayList<Integer>(32);
  /** Set of all atoms of a given type and of the selected moieties. */
  protected Box atomScrollView = Box.createVerticalBox();
  protected JScrollPane atomScrollPane = null;
  protected JRadioButton[] atomChooser = null;
  protected int atomChooserPerLine = 3;
  protected int minAtomScrollLines = 5;
  protected int maxAtomScrollLines = 8;

  /** Label for the monomer button used to filter the new atom names. */
  protected JLabel showAtomsFromMonomers = new JLabel("Show Atoms from Monomer(s):");
  /** Moiety selected for the new Atom. */
  protected JComboBox moietyChooser = new JComboBox();
  protected int namePerGroup = 10;
  protected int maxNameNoGroup = 100;
  protected JPopupMenu[] nameGroupPopup = null;
  protected PopupListener[] nameGroupListener = null;
  protected JButton[] nameGroup = null;
  protected int nameGroupPerLine = 10;

  protected JCheckBox createNewAtoms = new JCheckBox("Create New Atom in Moiety:");
  protected JButton monomerButton = new JButton();
  protected SelectMonomerAction monomerButtonAction = new MonomerButtonAction();

  /** Residue offsets for properly identifying new atoms in another residue. */
  protected Box offsetBox = Box.createHorizontalBox();
  /**
   * The range 0 to 4 matches the four offset spinners.
   */
  protected JSpinner offsetCount = new JSpinner(new SpinnerNumberModel(0,0,4,1));
  protected JLabel offsetLabel = new JLabel("Offset(s):");
  protected JSpinner[] offsetChoosers = null;

  /** Set of all names (for creating new atoms) given the selected monomer. */
  protected Box nameScrollView = Box.createVerticalBox();
  protected JScrollPane nameScrollPane = null;
  protected JRadioButton[] nameChooser = null;
  protected int nameChooserPerLine = 10;
  protected int minNameScrollLines = 4;
  protected int maxNameScrollLines = 6;

  /**
   * Constructs an empty panel with default axis of BoxLayout.Y_AXIS.
   * The panel is not suitable for use until methods are invoked to
   * provide additional information. The basic information is:
   *
   * > Study
   * > Segment
   * > Atom (origin)
   * > Moiety
   */
  public ChangeAtomPanel() {
    this(BoxLayout.Y_AXIS,(NamedNode)null);
  }

  /**
   * Constructs an empty panel with a set axis for the BoxLayout.
   * The panel is not suitable for use until methods are invoked to
   * provide additional information. The basic information is:
   *
   * > Study
   * > Segment
   * > Atom (origin)
   * > Moiety
   */
  public ChangeAtomPanel(int axis) {
    this(axis,(NamedNode)null);
  }

  /**
   * Constructs an empty panel with default axis of BoxLayout.Y_AXIS.
   * The panel is not suitable for use until methods are invoked to
   * provide additional information. The basic information is:
   *
   * > Study
   * > Segment
   * > Atom (origin)
   * > Moiety
   */
  public ChangeAtomPanel(NamedNode propertyNode) {
    this(BoxLayout.Y_AXIS,propertyNode);
  }

  /**
   * Constructs an empty panel. The panel is not suitable for use until
   * methods are invoked to provide additional information. The basic
   * information is:
   *
   * > Study
   * > Segment
   * > Atom (origin)
   * > Moiety
   */
  public ChangeAtomPanel(int axis, NamedNode propertyNode) {
    super(axis,propertyNode);

    // Addl Atom Components for listener
    allMethylChooser.addItemListener(this);
    moietyCount.addChangeListener(this);
    offsetCount.addChangeListener(this);
    // The four offset spinners must exist before any change event arrives, because stateChanged
    // and getResOffsets index offsetChoosers without a null check.
    updateOffsetChoosers();

    selectExistingAtoms.addChangeListener(this);
    createNewAtoms.addChangeListener(this);

    // This is a provisional row size. addPropertyComponents and the chooser updates replace it
    // with the computed row width.
    boxSize = new Dimension(220,16);
    for (int i=0; i<moietyButton.length; i++)
      moietyButton[i].setAction(moietyButtonAction);

    monomerButton.setAction(monomerButtonAction);

    for (int i=0; i<atomTypes.length; i++)
      atomTypes[i].addItemListener(this);

    // User indicated mode selection
    atomScrollView.setBorder(unselectedBorder);

    // User indicated mode selection
    nameScrollView.setBorder(unselectedBorder);
  }

  /**
   * Indicates whether important components have been instantiated.
   */
  public boolean componentsExists() {
    // The scroll panes and chooser arrays are created by updateAtomChooser and updateNameChooser,
    // so this stays false until a study and monomers are set.
    if (null == nameScrollPane ||
        null == atomScrollPane ||
        null == moietyButton ||
        null == moietyCount ||
        null == study ||
        null == monomerButton ||
        null == offsetCount ||
        null == atomChooser ||
        null == nameChooser)
    return false;
    return true;
  }

  /**
   * Adds a set of chooser buttons to the instantiated scroll view
   */
  protected void addChooserButtons(
      AbstractButton[] chooser,
      Box              scrollView,
      JScrollPane      scrollPane,
      int              buttonsPerRow,
      int              minRows,
      int              maxRows,
      Dimension        buttonSize,
      Dimension        rowSize) {

    // chooser must not be null. If the scroll view or pane is missing, nothing is laid out.
    if (null == scrollView || null == scrollPane) return;
    Box aBox = null;
    int rowsUsed = 0;
    for (int i=0; i<chooser.length; i++) {
      // A new row starts every buttonsPerRow choosers. A finished row is added only when the next
      // one begins, and the last row after the loop.
      if (null == aBox || 0 == (i % buttonsPerRow)) {
        if (null != aBox) {
          scrollView.add(aBox);
          scrollView.add(Box.createVerticalStrut(4));
        }
        rowsUsed++;
        aBox = Box.createHorizontalBox();

        // Add consistent box width
        aBox.setMinimumSize(rowSize);
        aBox.setMaximumSize(rowSize);
        aBox.setPreferredSize(rowSize);

        aBox.add(Box.createHorizontalStrut(2*indent));
      }

      // Set chooser dimensions
      chooser[i].setMinimumSize(buttonSize);
      chooser[i].setMaximumSize(buttonSize);
      chooser[i].setPreferredSize(buttonSize);

      // Add to the row
      aBox.add(chooser[i]);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
    }

    // With no choosers, a single filler row of boxSize is added so the view keeps a visible
    // height.
    if (null == aBox) {
        aBox = Box.createHorizontalBox();
        aBox.add(Box.createRigidArea(boxSize));
    }

    scrollView.add(aBox);
    scrollView.add(Box.createVerticalStrut(4));

    // The row count is clamped so the pane is at least minRows high, and no taller than the rows
    // actually used, capped at maxRows. With rows 16 pixels high, minRows 5 and maxRows 8, two
    // used rows give 5 × 22 = 110 pixels and twelve give 8 × 22 = 176.
    if (rowsUsed < minRows) rowsUsed = minRows;
    if (rowsUsed < maxRows) maxRows = rowsUsed;

    // The minimum height is always three rows, whatever minRows is.
    Dimension minScrollSize = new Dimension(
      boxSize.width + 20,
      3 * (6 + rowSize.height));

    Dimension maxScrollSize = new Dimension(
        boxSize.width + 20,
        maxRows * (6 + rowSize.height));

    // Size the scroll pane
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setMinimumSize(minScrollSize);
    scrollPane.setMaximumSize(maxScrollSize);
    scrollPane.setPreferredSize(maxScrollSize);
  }

  /**
   * Add components specifically for this GUI panel.
   */
  @Override
  protected void addPropertyComponents() {
    // Nothing is laid out until the study, both scroll panes and both chooser arrays exist.
    // rebuildPanel stays true until then, so later setters retry the build.
    if (!componentsExists()) return;

    Dimension moietySize = new Dimension(labelSize.width, 4 + labelSize.height);
    Dimension monomerSize = new Dimension(150,labelSize.height);
    Dimension spinnerSize = new Dimension(40,labelSize.height);
    Dimension atomTypeSize = new Dimension(40,labelSize.height);

    Dimension atomSize = new Dimension(atomWidth,labelSize.height);
    Dimension atomGroupSize = new Dimension(atomWidth,2*labelSize.height);
    int atomRowWidth = atomChooserPerLine * (atomSize.width  + horizontalOffset);

    Dimension nameSize = new Dimension(nameWidth,labelSize.height);
    Dimension nameGroupSize = new Dimension(nameWidth,2*labelSize.height);
    int nameRowWidth = nameChooserPerLine * (nameSize.width  + horizontalOffset);

    // The wider of the atom and name rows sets every row width. With horizontalOffset h, the name
    // row (10 × (66 + h)) beats the atom row (3 × (215 + h)) for any non-negative h, e.g. 700
    // against 657 for h = 4.
    int rowWidth = atomRowWidth >= nameRowWidth ? atomRowWidth : nameRowWidth;

    Dimension rowSize = new Dimension(rowWidth, labelSize.height);
    Dimension rowGroupSize = new Dimension(rowWidth, 2*labelSize.height);
  	// boxSize is reassigned here and later read by addChooserButtons for its filler row and its
  	// scroll width (boxSize.width + 20).
  	boxSize = new Dimension(rowWidth, labelSize.height);

  	Box aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);

    aBox.add(changeLabel);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(8));

  	aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    showAtomsUsing.setMinimumSize(boxSize);
    showAtomsUsing.setMaximumSize(boxSize);
    showAtomsUsing.setPreferredSize(boxSize);

    aBox.add(showAtomsUsing);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(4));

    // Layout moietyShowLabel, moietyCount, Moieties[] & moietyButton[]
  	aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);

    moietyShowLabel.setMinimumSize(labelSize);
    moietyShowLabel.setMaximumSize(labelSize);
    moietyShowLabel.setPreferredSize(labelSize);

    aBox.add(Box.createHorizontalStrut(indent));
    aBox.add(moietyShowLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    moietyCount.setMinimumSize(spinnerSize);
    moietyCount.setMaximumSize(spinnerSize);
    moietyCount.setPreferredSize(spinnerSize);
    aBox.add(moietyCount);
    aBox.add(Box.createHorizontalStrut(4));
    aBox.add(new JLabel("Moieties"));
    aBox.add(Box.createHorizontalStrut(4));

    for (int i=0; i<moietyButton.length; i++) {
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      moietyButton[i].setMinimumSize(labelSize);
      moietyButton[i].setMaximumSize(labelSize);
      moietyButton[i].setPreferredSize(labelSize);
      aBox.add(moietyButton[i]);
    }
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(4));

    // Layout Atom Types Chooser
  	aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);

    atomTypeLabel.setMinimumSize(labelSize);
    atomTypeLabel.setMaximumSize(labelSize);
    atomTypeLabel.setPreferredSize(labelSize);

    aBox.add(Box.createHorizontalStrut(indent));
    aBox.add(atomTypeLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    for (int i=0; i<atomTypes.length; i++) {
      atomTypes[i].setMinimumSize(atomTypeSize);
      atomTypes[i].setMaximumSize(atomTypeSize);
      atomTypes[i].setPreferredSize(atomTypeSize);
      aBox.add(atomTypes[i]);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
    }

    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(4));

    // Allow definition of pseudo-atoms (or not)
  	aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);

    aBox.add(Box.createHorizontalStrut(indent));
    aBox.add(allMethylChooser);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(12));
    add(new JSeparator(JSeparator.HORIZONTAL));
    add(Box.createVerticalStrut(12));

    // Checkbox for selecting/editing selected atoms
  	aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);

    aBox.add(selectExistingAtoms);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(4));

    // Atom selection (of selected set of residues)
    add(atomScrollPane);
    add(Box.createVerticalStrut(12));
    add(new JSeparator(JSeparator.HORIZONTAL));
    add(Box.createVerticalStrut(12));

    // Create New Atom Checkbox with Moiety information
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);

    aBox.add(createNewAtoms);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    moietyChooser.setMinimumSize(moietySize);
    moietyChooser.setMaximumSize(moietySize);
    moietyChooser.setPreferredSize(moietySize);
    aBox.add(moietyChooser);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(4));

    // Monomer information used in filtering atoms for new name
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);

    aBox.add(Box.createHorizontalStrut(indent));
    aBox.add(showAtomsFromMonomers);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    monomerButton.setMinimumSize(monomerSize);
    monomerButton.setMaximumSize(monomerSize);
    monomerButton.setPreferredSize(monomerSize);
    aBox.add(monomerButton);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(4));

    offsetBox.removeAll();
    offsetBox.setMinimumSize(boxSize);
    offsetBox.setMaximumSize(boxSize);
    offsetBox.setPreferredSize(boxSize);

    offsetBox.add(Box.createHorizontalStrut(indent));
    offsetBox.add(new JLabel("Apply"));
    offsetBox.add(Box.createHorizontalStrut(4));
    offsetCount.setMinimumSize(spinnerSize);
    offsetCount.setMaximumSize(spinnerSize);
    offsetCount.setPreferredSize(spinnerSize);
    offsetBox.add(offsetCount);
    offsetBox.add(Box.createHorizontalStrut(4));
    offsetBox.add(offsetLabel);

    int sz = null == offsetChoosers ? 0 : offsetChoosers.length;
    for (int i=0; i<sz; i++) {
      offsetBox.add(Box.createHorizontalStrut(horizontalOffset));
      offsetChoosers[i].setMinimumSize(spinnerSize);
      offsetChoosers[i].setMaximumSize(spinnerSize);
      offsetChoosers[i].setPreferredSize(spinnerSize);
      offsetBox.add(offsetChoosers[i]);
      if (i+1 < sz) offsetBox.add(Box.createHorizontalStrut(4));
    }

    offsetBox.add(Box.createHorizontalGlue());
    add(offsetBox);
    add(Box.createVerticalStrut(4));

    // Filtered atom names to reflect a given atom type, residue
    add(nameScrollPane);

    // Clearing the flag stops later setters from rebuilding the whole panel, unless a scroll pane
    // is created afresh.
    rebuildPanel = false;
  }

  /**
   * Resets the modified state when a property node is set.
   */
  @Override
  public void updateContainer() {
    if (null == propertyNode) return;
    setModified(false);
  }

  /**
   * Saves the properties through the superclass when a property node is set.
   */
  @Override
  public void saveProperties() {
    if (null == propertyNode) return;
    super.saveProperties();
  }

  /**
   * Clears the atom chooser to indicate no atoms have been
   * selected. Normally used when the user shifts focus to
   * create a new atom (versus selected atoms from an
   * existing set).
   */
  protected void clearAtomChooser() {
    if (null == atomChooser) return;
    for (int i=0; i<atomChooser.length; i++)
      atomChooser[i].setSelected(false);
  }

  /**
   * Clears the name chooser to indicate no name has been
   * selected. Normally used when the user shifts focus to
   * create an atom name from an existing (remaining) set of
   * names.
   */
  protected void clearNameChooser() {
    if (null == nameChooser) return;
    for (int i=0; i<nameChooser.length; i++)
      nameChooser[i].setSelected(false);
  }

  /**
   * Clears the index selection when there is no focus on
   * the intended mode (creating new or selecting from
   * existing atoms).
   */
  protected void clearIndxSelected() {
    // Dropping indices and chooser selections together keeps indexSelected from pointing at
    // buttons that were rebuilt or replaced.
    if (indexSelected.size() > 0) indexSelected.clear();
    clearAtomChooser();
    clearNameChooser();
    selected = null;
    updateChangeLabel();
  }

  /**
   * Updates the Atom selection based on the indexSelection and
   * the "new atom" mode (as selected by a user).
   */
  protected void updateSelectedAtom() {
    if (0 == indexSelected.size()) {
      selected = null;
      return;
    }

    if (1 == indexSelected.size()) {
      // Get the selected atom
      int indx = indexSelected.get(0).intValue();
      // itemStateChanged clears createNewAtoms before calling here, so a single atom picked from
      // the existing list is reported as not new.
      selected = atoms[indx];
      selectedIsNew = createNewAtoms.isSelected();
      return;
    }

    // Prep for moiety
    long moietyID = -2147483648L;
    if (null != moietyForNewAtom)
      moietyID = moietyForNewAtom.getId();

    // Find or Create new AmbiguousAtom
    long commonMoietyID = -1L;
    // commonMoietyID uses -1 for "not yet seen" and -99 for "atoms from different moieties". Only
    // a shared non-negative ID replaces moietyForNewAtom as the moiety of the AmbiguousAtom.
    Atom[] selAtoms = new Atom[indexSelected.size()];
    for (int i=0; i<indexSelected.size(); i++) {
      int indx = indexSelected.get(i).intValue();
      selAtoms[i] = atoms[indx];
      if (-1L == commonMoietyID)
        commonMoietyID = atoms[indx].getMoietyID();
      else if (-99L != commonMoietyID && atoms[indx].getMoietyID() != commonMoietyID)
        commonMoietyID = -99L;
    }
    // (commonMoietyID < 0) if no atom has a moiety assigned
    //     OR if multiple moities are represented amoung the atoms

    Moiety moiety = moietyForNewAtom;
    if (commonMoietyID >= 0) {
      moiety = study.getMoiety(commonMoietyID);
      moietyID = commonMoietyID;
    }
    selected = null;
    Atom equivalent = null;
    AmbiguousAtom newAmbiguous = new AmbiguousAtom(moietyID,selAtoms);
    if (null != moiety)
      equivalent = moiety.findEquivalent(newAmbiguous);

    // A matching AmbiguousAtom already held by the moiety is reused and marked as existing.
    // Otherwise the newly built one is marked new.
    if (null != equivalent) {
      selected = equivalent;
      selectedIsNew = false;
    }
    else {
      selected = newAmbiguous;
      selectedIsNew = true;
    }
  }

  /**
   * Updates the Atom selection based on the indexSelection and
   * the "new atom" mode (as selected by a user).
   */
  protected void updateSelectedName() {
    if (0 == indexSelected.size()) {
      selected = null;
      return;
    }

    // Prep for moiety
    long moietyID = -2147483648L;
    if (null != moietyForNewAtom)
      moietyID = moietyForNewAtom.getId();

    // One name gives an UnassignedAtom with that name. Several give one UnassignedAtom with a name
    // list. Both take the current offsets and count as new.
    if (1 == indexSelected.size()) {
      int indx = indexSelected.get(0).intValue();
      selected = new UnassignedAtom(moietyID,nameChooser[indx].getText());
      updateSelectedResOffset();
      selectedIsNew = true;
      return;
    }
    // Create new UnassignedAtom with a list of names
    selected = null;
    String[] selName = new String[indexSelected.size()];
    for (int i=0; i<indexSelected.size(); i++) {
      int indx = indexSelected.get(i).intValue();
      selName[i] = nameChooser[indx].getText();
    }

    selected = new UnassignedAtom();
    selected.setMoietyID(moietyID);
    ((UnassignedAtom)selected).setNameList(selName);
    selectedIsNew = true;
    updateSelectedResOffset();
  }

  /**
   * Indicates whether a named atom associated with a monomer should be
   * included in the chooser based on the current allMethylChooser
   * setting and the PseudoAtom data in the monomer.
   */
  protected boolean passesAllMethyl(String atomName, Monomer monomer, boolean allMethylSelected) {
    if (allMethylSelected || null == monomer)
      return true;

    // An atom is hidden only when it belongs to a pseudo-atom of a different name. The
    // pseudo-atom's own name, and atoms outside any pseudo-atom, always pass.
    PseudoAtom pseudoAtom = monomer.getPseudoAtom(atomName);
    if (null == pseudoAtom || atomName.equals(pseudoAtom.getName()))
      return true;
    return false;
  }

  /**
   * Indicates whether a named atom associated with the residue offsets
   * may be found in the residue offset monomer(s) from the moietyForNewAtom.
   */
  protected boolean passesResidueFilter(String atomName) {
    // Without a residue as the target moiety, or without a segment, every name passes.
    if (null == moietyForNewAtom ||
        null == segment ||
       !(moietyForNewAtom instanceof Residue))
      return true;

    int[] resOffsets = getResOffsets();
    // No offsets means only the target moiety's own residue is checked.
    if (null == resOffsets) resOffsets = new int[]{0};

    // Filter based on residue offsets
    int baseRes = ((Residue)moietyForNewAtom).getResID();
    for (int i=0; i < resOffsets.length; i++) {
      Residue residue = segment.get(baseRes + resOffsets[i]);
      Monomer monomer = study.getMonomer(residue);
      if (null != monomer && monomer.containsCreateAtom(atomName))
        return true;
    }

    return false;
  }

  /**
   * Updates the set of atom(s) panel scroll view when the atom(s) have
   * been set or changed. This usually includes invoking updateNameChooser
   * () next to update that checkbox panel.
   */
  protected void updateAtomChooser() {
    // Nothing to show without atom types, a study and a moiety count
    if (null == atomTypes || null == study || null == moietyCount)
    return;

    // Filter atoms for ID and moiety (using moietyCount)
    StringBuilder sBuff = new StringBuilder("[");
    for (int i=0; i<atomTypes.length; i++)
      if (atomTypes[i].isSelected())
        sBuff.append(atomTypes[i].getText());

    if (sBuff.length() > 1)
      sBuff.append("][\\S]*");
    else
    sBuff.append("\\S]*");
    String regex = sBuff.toString();
    boolean buildScrollView = false;

    Number numb = (Number) moietyCount.getValue();
    int sz = null != moieties ? moieties.length : 0;
    // Only the first moietyCount slots are scanned and their buttons enabled. The spinner allows 0
    // to 4, matching the four moiety buttons and array slots.
    if (null != numb && numb.intValue() < sz)
    sz = numb.intValue();

    // Enable/Disable buttons depending on the number of moieties to choose from
    int buttonCount = numb.intValue();
    for (int i=0; i<moietyButton.length; i++) {
    if (i < buttonCount)
      moietyButton[i].setEnabled(true);
    else
      moietyButton[i].setEnabled(false);
    }

    Monomer monomer = null;
    boolean allMethylSelected = allMethylChooser.isSelected();
    ArrayList<Atom> atomList = new ArrayList<Atom>(32);
    ArrayList<String> atomNameList = new ArrayList<String>(32);
    for (int i=0; i<sz; i++) {
      if (moieties[i] == null || !moietyButton[i].isEnabled()) continue;

      Iterator<Atom> iter = moieties[i].iterator();
      while (iter.hasNext()) {
        Atom atom = iter.next();
        String name = atom.getName();
        monomer = study.getMonomer(atom);
        if (null != name && name.matches(regex) &&
            passesAllMethyl(name,monomer,allMethylSelected)) {
          atomList.add(atom);
          atomNameList.add(atomNameFormat.format(atom));
        }
      }
    }

    // The atoms array is rebuilt here, so indices already held in indexSelected refer to the old
    // order. They are cleared below while existing atoms have focus.
    atoms = atomList.toArray(new Atom[atomList.size()]);
    // When the filtered atom count is unchanged, the existing buttons and listeners are kept and
    // only relabelled, and the scroll view is not rebuilt for that reason.
    if (null != atomChooser &&
        null != atoms &&
        atomChooser.length == atoms.length) {
      for (int i=0; i<atomChooser.length; i++) {
      atomChooser[i].setText(
          atomNameFormat.format(atoms[i]) + " (" +
          atoms[i].getId() + ")");

      }
    }
    else {
      // Old buttons lose this listener before being replaced, so discarded buttons no longer feed
      // indices into indexSelected.
      if (null != atomChooser) {
        for (int i=0; i<atomChooser.length; i++)
          atomChooser[i].removeItemListener(this);
      }

      atomChooser = new JRadioButton[atoms.length];
      for (int i=0; i<atomChooser.length; i++) {
        atomChooser[i] = new JRadioButton();
        atomChooser[i].setText(
            atomNameFormat.format(atoms[i]) + " (" +
            atoms[i].getId() + ")");
        atomChooser[i].addItemListener(this);
      }
      buildScrollView = true;
    }

    // Clear the selection if focus is on existing atoms
    if (selectExistingAtoms.isSelected())
      clearIndxSelected();

    if (atomChooser.length <= maxAtomNoGroup) {
      if (null != atomGroup)
	buildScrollView = true;
      atomGroup = null;
      atomGroupListener = null;
      atomGroupPopup = null;
    }
    else {
      // Above maxAtomNoGroup atoms, the choosers move into popups of atomPerGroup each, with one
      // button per group. For example, 105 atoms give (105 + 9)/10 = 11 groups: ten full and one
      // of five.
      int groupSize = (atomChooser.length + atomPerGroup - 1)/atomPerGroup;
      // Existing group arrays are kept when they have exactly the needed length, so their popups
      // are emptied and refilled rather than recreated.
      if (null == atomGroup || atomGroup.length != groupSize) {
	buildScrollView = true;
	atomGroup = new JButton[groupSize];
	atomGroupListener = new PopupListener[groupSize];
	atomGroupPopup = new JPopupMenu[groupSize];
	for (int i=0; i<groupSize; i++) {
	  atomGroup[i] = new JButton();
	  atomGroupPopup[i] = new JPopupMenu();
	  atomGroupListener[i] = new PopupListener(atomGroupPopup[i]);
	  atomGroup[i].addMouseListener(atomGroupListener[i]);
	}
      }

      // Each group button is labelled with the first and last chooser text on two lines. That is
      // why group rows use twice the label height.
      int grp = 0;
      JRadioButton first = atomChooser[0];
      atomGroup[0].removeAll();
      atomGroupPopup[0].removeAll();
      for (int i=0; i<atomChooser.length; i++) {
        atomGroupPopup[grp].add(atomChooser[i]);
        if (0 == ((i+1) % atomPerGroup)) {
          atomGroup[grp].setText(
              "<html>"+first.getText() + "<br>" +
              atomChooser[i].getText()+"</html>");
          grp++;
          if (grp < atomGroup.length) {
            atomGroup[grp].removeAll();
            atomGroupPopup[grp].removeAll();
          }

          if (i+1 < atomChooser.length)
            first = atomChooser[i+1];
          else
          first = null;
        }
      }

      if (null != first) {
        JRadioButton last = atomChooser[atomChooser.length-1];
        atomGroup[grp].setText("<html>"+first.getText() + "<br>" + last.getText()+"</html>");
      }
    }

    if (!buildScrollView) return;

    Dimension atomSize = new Dimension(atomWidth,labelSize.height);
    Dimension atomGroupSize = new Dimension(atomWidth,2*labelSize.height);
    int atomRowWidth = atomChooserPerLine * (atomWidth + horizontalOffset);
    int nameRowWidth = nameChooserPerLine * (nameWidth + horizontalOffset);
    int rowWidth = atomRowWidth >= nameRowWidth ? atomRowWidth : nameRowWidth;

    Dimension rowSize = new Dimension(rowWidth, labelSize.height);
    Dimension rowGroupSize = new Dimension(rowWidth, 2*labelSize.height);
  	boxSize = new Dimension(rowWidth, labelSize.height);

    // Make the scroll view afresh
    if (null == atomScrollPane) {
      atomScrollPane = new JScrollPane(atomScrollView);
      rebuildPanel = true;
    }
    atomScrollView.removeAll();

    // Add the buttons to scroll panel
    if (null == atomGroup)
      addChooserButtons(
          atomChooser,
          atomScrollView,
          atomScrollPane,
          atomChooserPerLine,
          minAtomScrollLines,
          maxAtomScrollLines,
          atomSize,
          rowSize);
    else
    addChooserButtons(
        atomGroup,
        atomScrollView,
        atomScrollPane,
        atomGroupPerLine,
        minAtomScrollLines,
        maxAtomScrollLines,
        atomGroupSize,
        rowGroupSize);
  }

  /**
   * Updates the set of name(s) panel scroll view when the atom type(s)
   * or residues(s) have been set or changed.
   */
  protected void updateNameChooser() {
    if (null == monomers || null == atomTypes || null == study)
      return;

    boolean buildScrollView = false;
    boolean allMethylSelected = allMethylChooser.isSelected();

    // Filter sort atom names for given atom type and allMethyl settings
    // hash names to monomers (name -> monomer)
    TreeMap<String,Monomer> atomNames = new TreeMap<String,Monomer>();
    StringBuilder sBuff = new StringBuilder("[");
    for (int i=0; i<atomTypes.length; i++)
      if (atomTypes[i].isSelected()) sBuff.append(atomTypes[i].getText());

    if (sBuff.length() > 1)
      sBuff.append("][\\S]*");
    else
      sBuff.append("\\S]*");
    String regex = sBuff.toString();

    // Filter atom names of the selected monomers. This is needed
    // to eliminate pseudo-atoms in some cases
    for (int m=0; m < monomers.length; m++) {
      // Names are kept in a TreeMap so the choosers come out sorted. When several monomers offer
      // the same name, the first monomer keeps it.
      String[] createAtoms = monomers[m].getCreateAtoms();
      for (int i=0; i<createAtoms.length; i++) {
        String name = createAtoms[i];
        if ( null != name  &&
             name.matches(regex) &&
            !atomNames.containsKey(name) &&
             passesResidueFilter(name) &&
             passesAllMethyl(name,monomers[m],allMethylSelected))
          atomNames.put(name, monomers[m]);
      }
    }

    // Create new nameChooser[] array if needed
    if (null != nameChooser &&
        nameChooser.length == atomNames.size()) {
      int i=0;
      Iterator<String> iter = atomNames.keySet().iterator();
      while (iter.hasNext()) {
        String name = iter.next();
        nameChooser[i].setText(name);
        i++;
      }
    }
    else {
      if (null != nameChooser) {
        for (int i=0; i<nameChooser.length; i++)
          nameChooser[i].removeItemListener(this);
      }

      int i=0;
      nameChooser = new JRadioButton[atomNames.size()];
      Iterator<String> iter = atomNames.keySet().iterator();
      while (iter.hasNext()) {
        String name = iter.next();
        nameChooser[i] = new JRadioButton();
        nameChooser[i].setText(name);
        nameChooser[i].addItemListener(this);
        i++;
      }
      buildScrollView = true;
    }

    // Clear the selection if focus is on creating new atom
    if (createNewAtoms.isSelected())
      clearIndxSelected();

    // Above the threshold, names go into popups of namePerGroup each, labelled with their first
    // and last name like the atom groups.
    if (nameChooser.length <= maxAtomNoGroup) {
      if (null != nameGroup)
  	buildScrollView = true;
      nameGroup = null;
      nameGroupListener = null;
      nameGroupPopup = null;
    }
    else {
      int groupSize = (nameChooser.length + namePerGroup - 1)/namePerGroup;
      if (null == nameGroup || nameGroup.length != groupSize) {
  	buildScrollView = true;
        nameGroup = new JButton[groupSize];
        nameGroupListener = new PopupListener[groupSize];
        nameGroupPopup = new JPopupMenu[groupSize];
  	for (int i=0; i<groupSize; i++) {
  	  nameGroup[i] = new JButton();
  	  nameGroupPopup[i] = new JPopupMenu();
  	  nameGroupListener[i] = new PopupListener(nameGroupPopup[i]);
  	  nameGroup[i].addMouseListener(nameGroupListener[i]);
  	}
      }

      int grp = 0;
      JRadioButton first = nameChooser[0];
      nameGroup[0].removeAll();
      nameGroupPopup[0].removeAll();
      for (int i=0; i<nameChooser.length; i++) {
        nameGroupPopup[grp].add(nameChooser[i]);
        if (0 == ((i+1)%namePerGroup)) {
          nameGroup[grp].setText(
  	      "<html>" + first.getText() + "<br>" +
  	      nameChooser[i].getText() + "</html>");
          grp++;
          if (grp < nameGroup.length) {
            nameGroup[grp].removeAll();
            nameGroupPopup[grp].removeAll();
          }
  	  if (i+1 < nameChooser.length)
  	    first = nameChooser[i+1];
  	  else
  	    first = null;
        }
      }

      if (null != first) {
        JRadioButton last = nameChooser[nameChooser.length-1];
        nameGroup[grp].setText("<html>"+first.getText() + "<br>" + last.getText()+"</html>");
      }
    }

    // Determine proper enabled setting for associated components
    updateEnabled();

    if (!buildScrollView) return;

    Dimension nameSize = new Dimension(nameWidth,labelSize.height);
    Dimension nameGroupSize = new Dimension(nameWidth,2*labelSize.height);
    int atomRowWidth = atomChooserPerLine * (atomWidth + horizontalOffset);
    int nameRowWidth = nameChooserPerLine * (nameWidth + horizontalOffset);
    int rowWidth = atomRowWidth >= nameRowWidth ? atomRowWidth : nameRowWidth;

    Dimension rowSize = new Dimension(rowWidth, labelSize.height);
    Dimension rowGroupSize = new Dimension(rowWidth, 2*labelSize.height);
    boxSize = new Dimension(rowWidth, labelSize.height);

    if (null == nameScrollPane) {
      nameScrollPane = new JScrollPane(nameScrollView);
      rebuildPanel = true;
    }
    nameScrollView.removeAll();

    // Add the buttons to scroll panel
    if (null == nameGroup)
      addChooserButtons(
          nameChooser,
          nameScrollView,
          nameScrollPane,
          nameChooserPerLine,
          minNameScrollLines,
          maxNameScrollLines,
          nameSize,
          rowSize);
    else
    addChooserButtons(
        nameGroup,
        nameScrollView,
        nameScrollPane,
        nameGroupPerLine,
        minNameScrollLines,
        maxNameScrollLines,
        nameGroupSize,
        rowGroupSize);
  }

  /**
   * Updates the change label for the origin and/or selected atom
   */
  protected void updateChangeLabel() {
    if (null == study) return;
    StringBuilder sBuff = new StringBuilder();
    if (null == origin) {
      sBuff.append("Selected Atom ");
    }
    else {
      sBuff.append(String.format(
        "Change Atom %s (%1d)  to  ",
        atomNameFormat.format(origin),origin.getId()));
    }

    if (null == selected) {
      sBuff.append("Not-Set");
    }
    else {
      long id = selected.getId();
      if (selectedIsNew) {
        sBuff.append("New Atom ");
        // A new atom is shown with the ID it is expected to get, one above getMaxID().
        id = selected.getMaxID() + 1;
      }
      sBuff.append(String.format(
        "%s (%1d)",
        atomNameFormat.format(selected),id));
	     }

    changeLabel.setText(sBuff.toString());
  }

  /**
   * Initializes the (default) to all monomer(s) used in the study
   */
  protected void initAllMonomers() {
    if (null == study) {
      monomers = null;
      monomerButton.setText("Click to Set");
      return;
    }

    DataServer monomerServer = study.getMonomers();

    // Sort the monomers by full name
    TreeMap<String,Monomer> monomerNames = new TreeMap<String,Monomer>();
    Iterator iter = monomerServer.iterator();
    while (iter.hasNext()) {
      Monomer monomer = (Monomer) iter.next();
      // Monomers are sorted by full name. Two with the same full name keep only the last one read.
      monomerNames.put(monomer.getFullName(),monomer);
    }

    int size = monomerNames.size();
    monomers = monomerNames.values().toArray(new Monomer[size]);
    if (null != monomerButton)
      monomerButton.setText(ChangeMonomerPanel.getMonomerText(monomers));
  }

  /**
   * Initializes the moieties array and its flags to indicate what is
   * (or isn't) new.
   */
  protected void initMoietyArray() {
    // There are always four slots, one per moiety button.
    if (null == moieties || 4 != moieties.length)
      moieties = new Moiety[4];
    if (null == moietyIsNew || 4 != moietyIsNew.length)
      moietyIsNew = new boolean[4];
    for (int i=0; i<moieties.length; i++)  {
      moieties[i] = null;
      moietyIsNew[i] = false;
    }
  }

  /**
   * Sets the "default" moiety (as by the origin) appropriately so that
   * it can be properly track, upon validation. The moietyIsNew[0] flag
   * is used to track that the moiety is already in the study "or not".
   */
  public void initDefaultMoiety(Moiety moiety, boolean isNew) {
    if (null == moiety)
      return;

    // Load the moiety (navigation)
    initMoietyArray();
    // Slot 0 holds the given moiety, and it becomes the target for new atoms.
    moieties[0] = moiety;
    moietyIsNew[0] = isNew;
    moietyForNewAtom = moiety;
    String moietyName;
    if (moiety instanceof Residue)
      moietyName = study.residueName((Residue) moiety);
    else
      moietyName = "#" + moiety.getId();

    moietyButton[0].setText(moietyName);
    updateMoietyChooser();

    Monomer monomer = null;
    if (moiety instanceof Residue)
      monomer = study.getMonomer((Residue)moiety);

    // A residue with a known monomer limits the names to that monomer. Otherwise every monomer of
    // the study is offered.
    if (null == monomer)
      initAllMonomers();
    else {
      monomers = new Monomer[]{monomer};
      monomerButton.setText(monomer.getFullName());
    }

    updateAtomChooser();
    updateNameChooser();
    // Clearing after both choosers are rebuilt leaves nothing selected for the new moiety.
    clearIndxSelected();
  }

  protected void updateEnabled()	{
    // Enable/Disable Atom Create Controls
    int indx = moietyChooser.getSelectedIndex();
    // Create controls are usable only while a moiety is chosen. Offset spinners beyond offsetCount
    // stay disabled even then.
    boolean moietyOK = indx >= 0 && indx < moietyChooser.getItemCount();
    offsetLabel.setEnabled(moietyOK);
    offsetCount.setEnabled(moietyOK);
    monomerButton.setEnabled(moietyOK);
    createNewAtoms.setEnabled(moietyOK);
    if (null != nameChooser) {
      for (JRadioButton button : nameChooser)
        button.setEnabled(moietyOK);
      }
    if (null != offsetChoosers) {
      Number numb = (Number) offsetCount.getValue();
      int chooserCount = numb.intValue();
      for (int i=0; i<offsetChoosers.length; i++)
        offsetChoosers[i].setEnabled(moietyOK && i < chooserCount);
    }
  }

	/**
	 * Sets a default choice of parameters based on the Atom type and
	 * references to the origin moiety, atom name, etc. This allows
	 * a user to change the name without having to go through the
	 * elaborate steps of reselecting the atom type to be included.
	 */
	protected void initFromOrigin() {
    String name = null;
    if (null != origin)
      name = origin.getName();

    if (null == name) {
      // With no origin name, the H, C and N types are checked and the rest cleared.
      atomTypes[0].setSelected(true);
      atomTypes[1].setSelected(true);
      atomTypes[2].setSelected(true);
      for (int i=3; i<atomTypes.length; i++)
        atomTypes[i].setSelected(false);
    }
    else {
      // The atom type is taken from the first letter of the origin name, e.g. "ca" checks C. A
      // name starting with any other letter leaves every type unchecked, which then shows all
      // names.
      String firstChar = name.substring(0,1).toUpperCase();
      for (int i=0; i<atomTypes.length; i++) {
        String test = atomTypes[i].getText();
        if (null != test && test.toUpperCase().startsWith(firstChar))
          atomTypes[i].setSelected(true);
        else
          atomTypes[i].setSelected(false);
        }
    }

    // Set offset information for UnassignedAtom(s)
		if (null != origin && origin instanceof UnassignedAtom) {
			int[] resOffset = ((UnassignedAtom)origin).getResOffset();
			if (null != resOffset) {
				// At most four offsets are restored, one per spinner.
				int sz = resOffset.length > 4 ? 4 : resOffset.length;
				offsetCount.setValue(sz);
				for (int i=0; i<sz; i++)
					offsetChoosers[i].setValue(resOffset[i]);
			}
		}

    if (null == study) return;

		// Default to the origin atom moiety, if assigned
    Moiety moiety = null;
    if (null != origin)
      moiety = study.getMoiety(origin);

    // An origin without a moiety falls back to all monomers and no target moiety. Otherwise its
    // moiety fills slot 0 as an existing moiety.
    if (null == moiety) {
      initMoietyArray();
      initAllMonomers();
      moietyForNewAtom = null;
      updateAtomChooser();
      updateNameChooser();
      clearIndxSelected();
    }
    else {
      initDefaultMoiety(moiety,false);
    }
	}

	/**
	 * Sets the current origin for the change atom. Use getSelected()
	 * to get the new atom upon export, etc.
	 */
  public void setOrigin(Atom value) {
    origin = value;
		// The origin drives the atom types, offsets and moiety defaults. The panel is built only
		// while rebuildPanel is set.
		initFromOrigin();
    if (rebuildPanel) buildPanel();
  }

	/**
	 * Gets the current origin for the change atom. Use getSelected()
	 * to get the new atom upon export, etc.
	 */
  public Atom getOrigin() {return origin; }

	/**
	 * Sets the current Atom selected (by a user) to represent the changed
	 * atom to the origin atom (prior). The current Atom instance will be
	 * used by getSelected() to get the new atom upon export, etc.
	 */
  public void setSelected(Atom value) {
    selected = value;
    updateChangeLabel();
    if (rebuildPanel) buildPanel();
  }

	/**
	 * Gets the current Atom selected (by a user) to represent the changed
	 * atom to the origin atom (prior).
	 */
  public Atom getSelected() {return selected; }

	/**
	 * Indicates the Atom selected is new. The alternative is that it
	 * already exists in the study.
	 */
  public void setSelectedIsNew(boolean value) {
    selectedIsNew = value;
  }

	/**
	 * Indicates the Atom selected is new. The alternative is that it
	 * already exists in the study.
	 */
  public boolean isSelectedIsNew() {
    return selectedIsNew;
  }

	/**
	 * Gets the current Moiety used for developing new atoms or for associating
	 * an AmbiguousAtom.
	 */
  public Moiety getMoietyForNewAtom() {return moietyForNewAtom;	}

	/**
	 * Indicates the Moiety used for developing new atoms or for associating
	 * an AmbiguousAtom is new (not already in the study).
	 */
  public boolean isMoietyForNewAtomNew() {
    if (null == moietyChooser || null == moietyIsNew) return false;
    // The chooser index doubles as the moietyIsNew slot, because the chooser items are built in
    // button order.
    int indx = moietyChooser.getSelectedIndex();
    if (indx < 0 || indx >= moietyIsNew.length) return false;
    return moietyIsNew[indx];
  }

	/**
	 * Sets the status of a given moiety to new (true) or existing (false)
	 */
  protected void setMoietyIsNew(int indx, boolean value) {
    if (null == moietyIsNew || indx < 0 || indx >= moietyIsNew.length)
      return;
    moietyIsNew[indx] = value;
  }

	/**
	 * Sets the Study associated. This is needed to associate the new atom
	 * with a study for name uniqueness and other issues. This is also needed
	 * to filter Moieties, atom names, and codes.
	 */
  public void setStudy(Study value) {
    study = value;
		if (null != study) {
			// The name format is bound to the study before initFromOrigin, which formats atom
			// names through it.
			atomNameFormat = new PolymerNameFormat();
			atomNameFormat.setStudy(study);
		}
		if (null != moietyButtonAction)
			moietyButtonAction.setStudy(study);
		if (null != monomerButtonAction)
			monomerButtonAction.setStudy(study);
    initFromOrigin();
    updateAtomChooser();
    updateNameChooser();
    clearIndxSelected();
    if (rebuildPanel) buildPanel();
  }

	/**
	 * Gets the Study associated with the change atom in this panel.
	 */
  public Study getStudy() {return study; }

	/**
	 * Sets the Segment associated. This is needed so that residues at the
	 * chosen offsets can be found when filtering atom names.
	 */
  public void setSegment(Segment value) {
    segment = value;
		if (null != moietyButtonAction)
			moietyButtonAction.setSegment(segment);
  }

	/**
	 * Gets the Segment associated with the change atom in this panel.
	 */
  public Segment getSegment() {return segment; }

 	/**
 	 * Updates the choices for the Moiety (for new atoms or associating
 	 * moieties with a selected atom) and enables/disables components
 	 * accordingly.
 	 */
  protected void updateMoietyChooser() {
    if (null == moietyButton || null == moietyChooser || null == moietyCount) {
      updateEnabled();
      return;
    }

    // Capture current naming information (if set)
    String current = null;
    // The previous choice is remembered by its text so it stays selected when the list is rebuilt.
    // If that text is gone, the first moiety is chosen.
    if (moietyChooser.getItemCount() > 0) current = (String) moietyChooser.getSelectedItem();

    {
      // Cache information at this point
      Number numb = (Number) moietyCount.getValue();
      int sz = moietyButton.length;
      if (null != numb && numb.intValue() < sz)
        sz = numb.intValue();

      // Find matching button text
      int newIndx = -1;
      // The listener is detached while items are removed and added, so the transient selections
      // never reach itemStateChanged.
      moietyChooser.removeItemListener(this);
      moietyChooser.removeAllItems();
      for (int i=0; i<sz; i++) {
        String buttonText = moietyButton[i].getText();
        moietyChooser.addItem(buttonText);
        if (-1 == newIndx && null != current && current.equals(buttonText)) newIndx = i;
      }
      if (-1 == newIndx) newIndx = 0;
        if (newIndx < moietyChooser.getItemCount()) {
          moietyChooser.setSelectedIndex(newIndx);
          // Chooser positions follow button order, so index i also addresses moieties[i] and
          // moietyIsNew[i].
          moietyForNewAtom = moieties[newIndx];
        }
      moietyChooser.addItemListener(this);
    }

    // Enable/Disable Atom Create Controls
    updateEnabled();
  }

  protected void updateBorders() {
    if (selectExistingAtoms.isSelected())
      atomScrollView.setBorder(selectedBorder);
    else
    atomScrollView.setBorder(unselectedBorder);

    if (createNewAtoms.isSelected())
      nameScrollView.setBorder(selectedBorder);
    else
    nameScrollView.setBorder(unselectedBorder);
  }

  /**
   * Extracts the distinct residue offsets of the active offset choosers
   * (spinners), or null if there are none.
   **/
  public int[] getResOffsets() {
    // Only the first offsetCount spinners count, and duplicates are dropped keeping first order.
    // For example, a count of 3 with values 0, 1, 0 gives {0, 1}, and a count of 0 gives null.
    Number numb = (Number) offsetCount.getValue();
    int sz = offsetChoosers.length;
    if (null != numb && numb.intValue() < sz) sz = numb.intValue();

    if (0 == sz) return null;

    // Pack residue offsets (and eliminate duplicates)
    ArrayList<Integer> offsetSelected = new ArrayList<Integer>(8);
    for (int i=0; i<sz; i++) {
      if (null == offsetChoosers[i]) continue;
      numb = (Number) offsetChoosers[i].getValue();
      int offset = null == numb ? 0 : numb.intValue();
      if (offsetSelected.contains(offset)) continue;
      offsetSelected.add(offset);
    }

    if (0 == offsetSelected.size()) return null;

    int[] resOffsets = new int[offsetSelected.size()];
    for (int i=0; i<resOffsets.length; i++)
      resOffsets[i] = offsetSelected.get(i).intValue();

    return resOffsets;
  }

  /**
   * Offsets apply only to an UnassignedAtom and are cleared when there are no spinners. The label
   * is refreshed either way.
   */
  protected void updateSelectedResOffset() {
    if (null != selected && selected instanceof UnassignedAtom) {
			UnassignedAtom selAtom = (UnassignedAtom) selected;
			if (null == offsetChoosers) {
  			selAtom.setResOffset((int[]) null);
  			updateChangeLabel();
  			return;
			}

      selAtom.setResOffset(getResOffsets());
      updateChangeLabel();
    }
  }

 	/**
 	 * Updates the options associated with Residue Offset(s)
 	 * for UnassignedAtom(s).
 	 */
  protected void updateOffsetChoosers() {
    if (null == offsetCount) return;
    Number numb = (Number) offsetCount.getValue();
    int count = numb.intValue();

    if (null == offsetChoosers) {
      // Four spinners are created once, default to 0 and stay for the life of the panel.
      // offsetCount only decides how many are read and enabled.
      offsetChoosers = new JSpinner[4];
      for (int i=0; i<offsetChoosers.length; i++) {
        offsetChoosers[i] = new JSpinner();
        offsetChoosers[i].setValue(Integer.valueOf(0));
        offsetChoosers[i].addChangeListener(this);
      }
    }

    // Offsets change which residues the filter checks, so the names are refiltered.
    updateNameChooser();
  }

  /**
   * Handles basic option changes for the panel itself
   */
  @Override
  public void stateChanged(ChangeEvent changeEvent) {
    if (null == changeEvent) return;

    Object source = changeEvent.getSource();
    // Both mode check boxes only restyle the borders. They match none of the later sources, so
    // nothing else runs for them.
    if (source == selectExistingAtoms ||
	source == createNewAtoms)
    updateBorders();

    if (source == offsetCount) {
      updateOffsetChoosers();
      if (rebuildPanel) buildPanel();
      return;
    }

    if (source == moietyCount) {
      updateAtomChooser();
      // updateAtomChooser enables the moiety buttons first. updateMoietyChooser then sets
      // moietyForNewAtom, which the name filter reads, so the order matters.
      updateMoietyChooser();
      updateNameChooser();
      if (rebuildPanel) buildPanel();
      return;
    }

    boolean isFound = false;
    // Any of the four offset spinners, active or not, refilters the names.
    for (int i=0; i<offsetChoosers.length && !isFound; i++) {
      isFound = source == offsetChoosers[i];
    }

    if (isFound) {
      updateNameChooser();
      if (rebuildPanel) buildPanel();
      return;
    }
  }

  /**
   * Extracts the index of the matching atomTypes JCheckBox, or -1
   * if no match.
   */
  protected int getAtomTypesIndx(AbstractButton source) {
    if (null == atomTypes) return -1;
    for (int i=0; i<atomTypes.length; i++)
      if (source == atomTypes[i]) return i;
    return -1;
  }

  /**
   * Extracts the index of the matching atomChooser JRadioButton, or -1
   * if no match.
   */
  protected int getAtomChooserIndx(AbstractButton source) {
    if (null == atomChooser) return -1;
    for (int i=0; i<atomChooser.length; i++)
      if (source == atomChooser[i]) return i;
    return -1;
  }

  /**
   * Extracts the index of the matching nameChooser JRadioButton, or -1
   * if no match.
   */
  protected int getNameChooserIndx(AbstractButton source) {
    if (null == nameChooser) return -1;
    for (int i=0; i<nameChooser.length; i++)
      if (source == nameChooser[i]) return i;
    return -1;
  }

  /**
   * Handles basic option changes for the panel itself
   */
  @Override
  public void itemStateChanged(ItemEvent itemEvent) {
	// listenerMuted is inherited and suppresses all item handling while set.
	if (listenerMuted || null == itemEvent)
	  return;

  Object source = itemEvent.getSource();
  if (source == moietyChooser) {
      int indx = moietyChooser.getSelectedIndex();
      if (indx >= 0 && indx < moieties.length) {
	// Changing the target moiety changes the residue filter, so the names are refiltered.
	moietyForNewAtom = moieties[indx];
	updateNameChooser();
      }
      return;
    }

    if (null == source || !(source instanceof AbstractButton)) return;
    int indx = getAtomTypesIndx((AbstractButton) source);
    if (source == allMethylChooser || -1 != indx) {
      updateAtomChooser();
      updateNameChooser();
      updateChangeLabel();
      if (rebuildPanel) buildPanel();
      return;
    }

    AbstractButton button = (AbstractButton) source;
    indx = getAtomChooserIndx(button);
    if (-1 != indx) {

      // Re-select "focus" options
      if (createNewAtoms.isSelected()) {
	      if (indexSelected.size() > 0) indexSelected.clear();
        clearNameChooser();
      }

      // Add/Remove index from index list
      Integer index = Integer.valueOf(indx);
      if (button.isSelected()) {
        indexSelected.add(index);
      }
      else {
        int indexOf = indexSelected.indexOf(index);
        if (indexOf >= 0) indexSelected.remove(indexOf);
      }

      // Update flags
      selectExistingAtoms.setSelected(true);
      createNewAtoms.setSelected(false);

      // Update selected based on the indexSelected set
      updateSelectedAtom();
      // Open group popups are closed after each pick.
      if (null != atomGroupPopup) {
        for (int i=0; i<atomGroupPopup.length; i++)
          atomGroupPopup[i].setVisible(false);
      }
    }
    else {
      indx = getNameChooserIndx(button);
      if (-1 != indx) {

        // Re-select "focus" options
        if (selectExistingAtoms.isSelected()) {
      	  if (indexSelected.size() > 0) indexSelected.clear();
      	  clearAtomChooser();
        }

        // Add/Remove index from index list
        Integer index = Integer.valueOf(indx);
        if (button.isSelected()) {
          indexSelected.add(index);
        }
        else {
          int indexOf = indexSelected.indexOf(index);
          if (indexOf >= 0) indexSelected.remove(indexOf);
        }

        // Update flags
        selectExistingAtoms.setSelected(false);
        createNewAtoms.setSelected(true);

        // Update selected based on the indexSelected set
        updateSelectedName();
        if (null != nameGroupPopup) {
          for (int i=0; i<nameGroupPopup.length; i++)
            nameGroupPopup[i].setVisible(false);
        }
      }
    }
    updateChangeLabel();
    if (rebuildPanel) buildPanel();
  }

	/**
	 * Mouse adapter used to show Popups to provide atom selection
	 * from multiple atoms.
	 */
  protected class PopupListener extends MouseAdapter {
    protected JPopupMenu popup = null;

    public PopupListener(JPopupMenu value) { popup = value; }
    public void mousePressed(MouseEvent e) { showPopup(e); }
    public void mouseReleased(MouseEvent e) { showPopup(e); }
    private void showPopup(MouseEvent e) {
      int id = e.getID();
      int button = e.getButton();
      // Only a press with button 1 or 3 opens the popup. Release events reach showPopup but are
      // ignored.
      if (null != popup &&
	  MouseEvent.MOUSE_PRESSED == id &&
	  (MouseEvent.BUTTON1 == button ||
	   MouseEvent.BUTTON3 == button))
	popup.show(e.getComponent(), e.getX(), e.getY());
    }
  }

  /**
   * Handles moiety selection for creating new atoms.
   */
  protected class MoietyButtonAction
      extends SelectMoietyAction {

    public MoietyButtonAction() {super("MoietyButton");}

    public MoietyButtonAction(String name) {super(name);}

    public void actionPerformed(ActionEvent actionEvent) {
      if (null == actionEvent) return;

      Object source = actionEvent.getSource();
      if (null == source ||
	  !(source instanceof AbstractButton)) return;

      // Get index of choosen button
      int indx = 0;
      boolean isFound = false;
      // The loop increments indx once past the matching button before the test stops it, so indx--
      // restores it. For example, a match at 2 leaves indx at 3.
      for (indx=0; indx < moietyButton.length && !isFound; indx++) {
	isFound = source == moietyButton[indx];
      }
      if (!isFound) return;
      indx--;

      // Preset the dialog with the current moiety of this button
      if (null != moieties && null != moieties[indx])
	setOrigin(moieties[indx]);

      dialogOK = showDialogPanel(actionEvent);

      // Store the selected Moiety for this button
      boolean isNew = false;
      Moiety selMoiety = getSelected();

      // A cancelled dialog or an empty selection leaves the button, the slot and the choosers
      // unchanged.
      if (null != moieties && dialogOK && null != selMoiety) {
	moieties[indx] = selMoiety;
	setMoietyIsNew(indx,dialogPanel.isNewMoiety());
	if (selMoiety instanceof Residue) {
	  moietyButton[indx].setText(study.residueName((Residue)selMoiety));
	}
	else
    moietyButton[indx].setText("#" + selMoiety.getId());
      }
      else return;

      updateAtomChooser();
      updateMoietyChooser();
      updateNameChooser();
      updateChangeLabel();
      if (rebuildPanel) buildPanel();
    }
  }

  /**
   * Handles monomer selection for specifying atoms to be
   * included in the new name list.
   */
  protected class MonomerButtonAction
      extends SelectMonomerAction {

    public MonomerButtonAction() {super("MonomerButton");}

    public MonomerButtonAction(String name) {super(name);}

    public void actionPerformed(ActionEvent actionEvent) {
      if (null == actionEvent) return;
      Object source = actionEvent.getSource();
      if (null == source || source != monomerButton) return;

System.out.println("ChangeAtomPanel.MonomerButtonAction.actionPerformed");

      // Preset the dialog with the current monomers
      if (null != monomers) {
	setOrigin(monomers);
      }
      else
	setOrigin((Monomer[]) null);
      dialogOK = showDialogPanel(actionEvent);

System.out.println("   dialogOK:        " + dialogOK);
System.out.println("   getSelected:     " + getSelected());

      // Use the selected Monomers for the new atom names
      Monomer[] selMonomer = getSelected();
      // A cancelled dialog or an empty selection leaves the monomers as they were.
      if (dialogOK && null != selMonomer) {
	      if (null == selMonomer)
          initAllMonomers();
        else {
          // The clone keeps this panel's monomer list separate from the array the action returned.
          monomers = selMonomer.clone();
          monomerButton.setText(ChangeMonomerPanel.getMonomerText(monomers));
        }
    System.out.println("   monomerButton.getText:  "+monomerButton.getText());
      }
      else return;

      updateNameChooser();
      updateChangeLabel();
      if (rebuildPanel) buildPanel();
    }
  }

}
