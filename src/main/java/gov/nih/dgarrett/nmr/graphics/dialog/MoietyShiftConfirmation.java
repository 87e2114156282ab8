/*
 * Shows a Swing confirmation panel for chemical-shift reassignment. Each row pairs an origin shift
 * with the shift of a chosen atom and lets the user pick one of three values: the selected value,
 * their average or the origin value. Extra tabs list the table shifts of each moiety. The setters
 * for atoms, origin shifts, moieties and study each call updateTabbedPane, which refreshes the
 * merged tab (updateMergedTab, then addChooserButtons) and the moiety tabs (updateMoietyTabs, then
 * addMoietyShifts), and they call buildPanel while rebuildPanel is set. All row state lives in
 * parallel arrays indexed by row, which must agree in length before addPropertyComponents adds
 * anything. A study and a shift table must be set before the selected atoms, because selected
 * shifts are looked up in the table and the tab refresh returns early without a study.
 */
package gov.nih.dgarrett.nmr.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.SelectAtomAction;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.assignment.AveragePeakShift;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class MoietyShiftConfirmation extends PropertyPanel{

  /**
   * Atoms chosen for each row; row i pairs with originShifts[i]. setSelectedAtoms stores a clone
   * of the caller's array, and the atom dialog replaces single entries.
   */
  protected Atom[] selectedAtoms = null;
  /**
   * Moiety picked in the atom dialog for row i's new atom, or null when none was picked; read back
   * by initDialogPanel to preset the dialog.
   */
  protected Moiety moietyForSelectedArr[] = null;
  /**
   * Per-row flag from the dialog, passed back to initDefaultMoiety together with
   * moietyForSelectedArr.
   */
  protected boolean moietyIsNewArr[] = null;
  /**
   * Shifts found in shiftTable by each selected atom's id; an entry is null when the atom is null
   * or the table has no shift for it.
   */
  protected Shift[] selectedShifts = null;
  /**
   * Shifts the rows start from; setOriginShifts stores the caller's array itself, so its length
   * decides the row count together with selectedShifts.
   */
  protected Shift[] originShifts = null;
  /**
   * One extra tab is built for each entry, after the merged tab.
   */
  protected Moiety[] moieties = null;
  /**
   * Average of the selected and origin shift per row, or NaN when updateValues could not form one;
   * NaN disables the average column.
   */
  protected double[] averageShiftValues = null;

  protected ShiftTable shiftTable = null;
  protected Study study = null;
  protected PolymerNameFormat atomNameFormat = null;
  /**
   * Twelve characters wide with four decimals, so 8.25 is shown as "      8.2500".
   */
  String  shiftFormat = "%12.4f";
  protected Segment segment = null;

  /**
   * Starts true and is cleared by addPropertyComponents; updateMergedTab sets it again when it
   * first creates scrollPane, so the next setter call runs buildPanel.
   */
  protected boolean rebuildPanel = true;

  protected JLabel titleLabel = new JLabel("Confirm Assignments");
  protected JLabel selectedLabel = new JLabel("Selected Atom Value(s)");
  protected JLabel averageLabel = new JLabel("Average Value(s)");
  protected JLabel originLabel = new JLabel("Origin Atom Value(s)");

  /**
   * Pixel widths of the atom-name, radio-button and shift columns, shared by every row and header
   * layout.
   */
  protected int atomNameWidth = 160;
  protected int chooserWidth = 30;
  protected int shiftWidth = 120;
  
  /**
   * The height of each scroll pane is clamped to between these many rows.
   */
  protected int minScrollLines = 4;
  protected int maxScrollLines = 16;

  protected JTabbedPane tabbedPane = new JTabbedPane();
  /**
   * Slot 0 holds the merged tab and slot i+1 holds moiety i's tab; a null slot means that tab has
   * not been added yet.
   */
  protected Box[] tabs=null;

  /**
   * One vertical box and one scroll pane per moiety, built in updateMoietyTabs.
   */
  protected Box[] moietyScrollView = null;
  protected JScrollPane[] moietyScrollPane = null;
  
  /**
   * scrollView holds the merged rows; scrollPane wraps it and stays null until updateMergedTab has
   * valid shift arrays.
   */
  protected Box scrollView = Box.createVerticalBox();
  protected JScrollPane scrollPane = null;
  
  protected JButton[] atomButtons = null;
  /**
   * One action instance serves every atom button; it finds the clicked row by comparing the event
   * source with atomButtons.
   */
  protected SelectAtomAction atomButtonAction = new AtomButtonAction();
  protected JRadioButton[] selectedChooser = null;
  protected JLabel[] selectedValue = null;
  protected JRadioButton[] averageChooser = null;
  protected JLabel[] averageValue = null;
  protected JRadioButton[] originChooser = null;
  protected JLabel[] originValue = null;
  /**
   * Each row's three radio buttons share one group, so choosing one value deselects the other two.
   */
  protected ButtonGroup[] buttonGroup = null;

  public MoietyShiftConfirmation(){
    this(BoxLayout.Y_AXIS, (NamedNode)null);
  }
  public MoietyShiftConfirmation(int axis){
    this(axis, (NamedNode)null);
  }
  public MoietyShiftConfirmation(NamedNode propertyNode){
    this(BoxLayout.Y_AXIS, propertyNode);
  }
  /**
   * boxSize starts at 200 by 16 and is widened to the full merged row width by addChooserButtons.
   */
  public MoietyShiftConfirmation(int axis, NamedNode propertyNode){
    super(axis, propertyNode);
    boxSize = new Dimension(200, 16);
  }

  /**
   * Returns true only when the study, segment, scroll pane and every per-row array exist, are
   * non-empty and all have the length of selectedAtoms. selectedShifts is checked only for being
   * non-empty, not for its length.
   */
  public boolean componentsExists(){
    if((null == scrollPane) ||
       (null == study) ||
       (null == segment) ||
       (null == originShifts) ||
       (0 == originShifts.length) ||
       (null == selectedAtoms) ||
       (0 == selectedAtoms.length) ||
       (null == selectedShifts) ||
       (0 == selectedShifts.length) ||
       (null == selectedChooser) ||
       (0 == selectedChooser.length) ||
       (null == selectedValue) ||
       (0 == selectedValue.length) ||
       (null == averageChooser) ||
       (0 == averageChooser.length) ||
       (null == averageValue) ||
       (0 == averageValue.length) ||
       (null == originChooser) ||
       (0 == originChooser.length) ||
       (null == originValue) ||
       (0 == originValue.length) ||
       (null == atomButtons) ||
       (0 == atomButtons.length) ||
       (selectedAtoms.length != originShifts.length) ||
       (selectedAtoms.length != selectedChooser.length) ||
       (selectedAtoms.length != selectedValue.length) ||
       (selectedAtoms.length != averageChooser.length) ||
       (selectedAtoms.length != averageValue.length) ||
       (selectedAtoms.length != originChooser.length) ||
       (selectedAtoms.length != originValue.length) ||
       (selectedAtoms.length != atomButtons.length))
      return(false);
    else
      return(true);
  }


  /**
   * Appends one merged row per qualifying index to scrollView and then sizes scrollPane. With true
   * it takes rows that have both an origin and a selected shift; with false it takes rows that
   * have an origin but no selected shift. updateMergedTab calls it with true and then false, so
   * complete rows come first. Rows without an origin shift are never shown.
   */
  protected void addChooserButtons(boolean requireSelectedAndOrigin){

    if((null == scrollView) ||
       (null == originChooser) ||
       (null == averageShiftValues) ||
       (null == selectedChooser) ||
       (null == averageChooser))
      return;

    Dimension chooserSize = new Dimension(chooserWidth, labelSize.height);
    Dimension atomNameSize = new Dimension(atomNameWidth, labelSize.height);
    Dimension shiftSize = new Dimension(shiftWidth, labelSize.height);
    // The row is the atom column plus three column pairs of radio button and value. If
    // horizontalOffset were 5, columnOffset would be 15 and rowWidth 15 + 160 + 3 * (30 + 120 +
    // 15) = 670.
    int columnOffset = 3 * horizontalOffset;
    int rowWidth = (3 * horizontalOffset) + atomNameSize.width +
      (3 *(chooserSize.width + shiftSize.width + columnOffset));
    Dimension boxRowSize = new Dimension(rowWidth, labelSize.height);
    Box aBox;

    // boxSize is overwritten so that the header rows built later in updateTabbedPane and
    // addPropertyComponents match the width of the data rows.
    boxSize = new Dimension(rowWidth, labelSize.height);

    for(int i=0; i< selectedChooser.length; i++){
      if((requireSelectedAndOrigin && (null != originShifts[i]) &&
          (null != selectedShifts[i])) ||
         (!requireSelectedAndOrigin && (null != originShifts[i]) &&
          (null == selectedShifts[i]))){
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxRowSize);
        aBox.setMaximumSize(boxRowSize);
        aBox.setPreferredSize(boxRowSize);
        atomButtons[i].setMinimumSize(atomNameSize);
        atomButtons[i].setMaximumSize(atomNameSize);
        atomButtons[i].setPreferredSize(atomNameSize);
        aBox.add(atomButtons[i]);
        aBox.add(Box.createHorizontalStrut(columnOffset));
        selectedChooser[i].setMinimumSize(chooserSize);
        selectedChooser[i].setMaximumSize(chooserSize);
        selectedChooser[i].setPreferredSize(chooserSize);
        aBox.add(selectedChooser[i]);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        selectedValue[i].setMinimumSize(shiftSize);
        selectedValue[i].setMaximumSize(shiftSize);
        selectedValue[i].setPreferredSize(shiftSize);
        aBox.add(selectedValue[i]);
        aBox.add(Box.createHorizontalStrut(columnOffset));
        averageChooser[i].setMinimumSize(chooserSize);
        averageChooser[i].setMaximumSize(chooserSize);
        averageChooser[i].setPreferredSize(chooserSize);
        aBox.add(averageChooser[i]);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        averageValue[i].setMinimumSize(shiftSize);
        averageValue[i].setMaximumSize(shiftSize);
        averageValue[i].setPreferredSize(shiftSize);
        aBox.add(averageValue[i]);
        aBox.add(Box.createHorizontalStrut(columnOffset));
        originChooser[i].setMinimumSize(chooserSize);
        originChooser[i].setMaximumSize(chooserSize);
        originChooser[i].setPreferredSize(chooserSize);
        aBox.add(originChooser[i]);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        originValue[i].setMinimumSize(shiftSize);
        originValue[i].setMaximumSize(shiftSize);
        originValue[i].setPreferredSize(shiftSize);
        aBox.add(originValue[i]);
        aBox.add(Box.createHorizontalGlue());
        scrollView.add(aBox);
        // The gap is decided by array index rather than by how many rows pass the filter.
        if(i+1 < selectedChooser.length)
          scrollView.add(Box.createVerticalStrut(6));
      }
    }

    // Height counts every row, not only the rows shown, clamped to between minScrollLines and
    // maxScrollLines. With a label height of 16, 2 rows become 4 and give 4 + 4 * 22 = 92 pixels;
    // 30 rows become 16 and give 356.
    int rowsUsed = selectedChooser.length;
    if(rowsUsed < minScrollLines)
      rowsUsed = minScrollLines;
    int maxRows = maxScrollLines;
    if(rowsUsed < maxRows)
      maxRows = rowsUsed;

    // Horizontal scrolling is turned off, so the pane is made 20 pixels wider than a row and every
    // row has to fit in that width.
    Dimension scrollSize = new Dimension(boxSize.width + 20,
                                         (4 + (maxRows * (6 +
                                                          boxSize.height))));
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setMinimumSize(scrollSize);
    scrollPane.setMaximumSize(scrollSize);
    scrollPane.setPreferredSize(scrollSize);
  }

  /**
   * Rebuilds the content of moiety tab moietyIndx from scratch. Each atom of the moiety that has a
   * shift in shiftTable gets a row with its name, its ppm value and, for an AveragePeakShift, the
   * stored sum and count. Any other kind of shift gets empty disabled labels in those two columns.
   * Atoms without a shift are left out.
   */
  protected void addMoietyShifts(int moietyIndx){

    if((null == moietyScrollView) ||
       (null == moieties) ||
       (null == shiftTable) ||
       (null == selectedChooser) ||
       (null == averageChooser) ||
       (moietyIndx < 0) ||
       (moietyIndx >= moieties.length) ||
       (null == moietyScrollView[moietyIndx]) ||
       (null == moieties[moietyIndx]))
      return;

    Dimension chooserSize = new Dimension(chooserWidth, labelSize.height);
    Dimension atomNameSize = new Dimension(atomNameWidth, labelSize.height);
    Dimension shiftSize = new Dimension(shiftWidth, labelSize.height);
    int columnOffset = 3 * horizontalOffset;
    int rowWidth = (2 * horizontalOffset)+atomNameSize.width+chooserSize.width+
      (2*shiftSize.width)+columnOffset;
    Dimension boxRowSize = new Dimension(rowWidth, labelSize.height);
    Box aBox;

    // Clearing first lets repeated updateTabbedPane calls refresh the tab without stacking
    // duplicate rows.
    moietyScrollView[moietyIndx].removeAll();

    Shift shift = null;
    Atom atom;
    double sum=0;
    int count=0;
    JLabel aLabel;
    JLabel sumLabel;
    JLabel countLabel;

    Iterator<Atom> iter = moieties[moietyIndx].iterator();
    while(iter.hasNext()) {
      atom = iter.next();
      shift = shiftTable.getShift(atom.getId());
      if(null != shift) {
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxRowSize);
        aBox.setMaximumSize(boxRowSize);
        aBox.setPreferredSize(boxRowSize);
        aLabel = new JLabel(atomNameFormat.format(atom));
        aLabel.setMinimumSize(atomNameSize);
        aLabel.setMaximumSize(atomNameSize);
        aLabel.setPreferredSize(atomNameSize);
        aBox.add(aLabel);
        aBox.add(Box.createHorizontalStrut(columnOffset));
        aLabel = new JLabel(String.format(shiftFormat, shift.getPpm()));
        aLabel.setMinimumSize(shiftSize);
        aLabel.setMaximumSize(shiftSize);
        aLabel.setPreferredSize(shiftSize);
        aBox.add(aLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        // Only averaged shifts carry a running sum and count, so these columns stay blank for
        // other Shift types.
        if(shift instanceof AveragePeakShift) {
          sum = ((AveragePeakShift)shift).getSum();
          count = ((AveragePeakShift)shift).getCount();
          sumLabel = new JLabel(String.format(shiftFormat, sum));
          countLabel = new JLabel(String.format("%1d", count));
          sumLabel.setEnabled(true);
          countLabel.setEnabled(true);
        }
        else {
          sumLabel = new JLabel();
          countLabel = new JLabel();
          sumLabel.setEnabled(false);
          countLabel.setEnabled(false);
        }
        sumLabel.setMinimumSize(shiftSize);
        sumLabel.setMaximumSize(shiftSize);
        sumLabel.setPreferredSize(shiftSize);
        aBox.add(sumLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        countLabel.setMinimumSize(chooserSize);
        countLabel.setMaximumSize(chooserSize);
        countLabel.setPreferredSize(chooserSize);
        aBox.add(countLabel);
        aBox.add(Box.createHorizontalGlue());
        moietyScrollView[moietyIndx].add(aBox);
        moietyScrollView[moietyIndx].add(Box.createVerticalStrut(6));
      }
    }

    // The height follows the merged row count in selectedChooser, not the number of atoms in this
    // moiety, and unlike the merged pane it adds no 4-pixel pad.
    int rowsUsed = selectedChooser.length;
    if(rowsUsed < minScrollLines)
      rowsUsed = minScrollLines;
    int maxRows = maxScrollLines;
    if(rowsUsed < maxRows)
      maxRows = rowsUsed;

    Dimension scrollSize = new Dimension(boxSize.width + 20,
                                         (maxRows * (6 + boxSize.height)));
    moietyScrollPane[moietyIndx].setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    moietyScrollPane[moietyIndx].setMinimumSize(scrollSize);
    moietyScrollPane[moietyIndx].setMaximumSize(scrollSize);
    moietyScrollPane[moietyIndx].setPreferredSize(scrollSize);
  }

  /**
   * Adds the title row, a separator and the tabbed pane to this panel, and does nothing unless
   * componentsExists passes. The tab contents are built separately by updateTabbedPane.
   */
  protected void addPropertyComponents(){
    if(!componentsExists())
      return;

    Dimension chooserSize = new Dimension(chooserWidth, labelSize.height);
    Dimension atomNameSize = new Dimension(atomNameWidth, labelSize.height);
    Dimension shiftSize = new Dimension(shiftWidth, labelSize.height);
    int columnOffset = 3 * horizontalOffset;
    int rowWidth = (2 * horizontalOffset)+atomNameSize.width+chooserSize.width+
      (2*shiftSize.width)+columnOffset;
    Dimension boxRowSize = new Dimension(rowWidth, labelSize.height);
    Dimension chooserScrollSize = new Dimension(rowWidth,
                                                (3 * labelSize.height)+12);

    Box aBox;
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aBox.add(titleLabel);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(8));
    add(new JSeparator(JSeparator.HORIZONTAL));
    add(Box.createVerticalStrut(8));
    add(tabbedPane);
    add(Box.createVerticalStrut(6));

    // Clearing the flag keeps the setters from calling buildPanel again until a new scroll pane is
    // created.
    rebuildPanel = false;
  }

  /**
   * Without a property node it does nothing; otherwise it only clears the modified flag and reads
   * no values.
   */
  public void updateContainer(){
    if(null == propertyNode)
      return;
    setModified(false);
  }

  /**
   * Saving is passed to PropertyPanel only when a property node is attached.
   */
  public void saveProperties(){
    if(null == propertyNode)
      return;
    super.saveProperties();
  }
  /**
   * Refreshes the labels, enabled states and default choice of row indx, in a fixed order. The
   * origin column is set first and its button is selected whenever an origin shift exists. The
   * average column then takes the selection when the two shifts are close. The selected column
   * becomes the choice only when neither of the others is selected, which in practice means the
   * row has no origin shift.
   */
  protected void updateValues(int indx){
    String name;

    if(null != originShifts[indx]){
      originValue[indx].setEnabled(true);
      originChooser[indx].setEnabled(true);
      originChooser[indx].setSelected(true);
      if((!selectedChooser[indx].isSelected()) &&
         (!averageChooser[indx].isSelected()))
        originChooser[indx].setSelected(true);
      name = String.format(shiftFormat, originShifts[indx].getPpm());
    }
    else {
      originValue[indx].setEnabled(false);
      originChooser[indx].setEnabled(false);
      name = "";
    }
    originValue[indx].setText(name);
    // An average is formed only when both shifts exist and are of exactly the same class;
    // otherwise the value stays NaN.
    averageShiftValues[indx] = Double.NaN;
    if((null != selectedShifts[indx]) && (null != originShifts[indx]) &&
      (selectedShifts[indx].getClass() == originShifts[indx].getClass()))
      averageShiftValues[indx] = selectedShifts[indx].calcAverage(originShifts[indx]);

    if(Double.isNaN(averageShiftValues[indx])){
      averageValue[indx].setEnabled(false);
      averageChooser[indx].setEnabled(false);
      name = "";
    } else {
      averageValue[indx].setEnabled(true);
      averageChooser[indx].setEnabled(true);
      name = String.format(shiftFormat, averageShiftValues[indx]);
      // prefer the average when the two shifts lie close together
      double dev=Math.abs(selectedShifts[indx].getPpm()-originShifts[indx].getPpm());
      // For example, a selected shift of 8.20 and an origin shift of 8.45 differ by 0.25 ppm, so
      // the average is selected; 8.20 against 8.60 differs by 0.40, so the origin stays selected.
      // Both shifts are non-null here because the average is only non-NaN when both exist.
      if (dev<=0.3) {
        averageChooser[indx].setSelected(true);
      }
    }
    averageValue[indx].setText(name);
    if(null != selectedShifts[indx]){
      selectedValue[indx].setEnabled(true);
      selectedChooser[indx].setEnabled(true);
      if((!originChooser[indx].isSelected()) &&
         (!averageChooser[indx].isSelected()))
        selectedChooser[indx].setSelected(true);
      name = String.format(shiftFormat, selectedShifts[indx].getPpm());
    }
    else {
      selectedValue[indx].setEnabled(false);
      selectedChooser[indx].setEnabled(false);
      name = "";
    }
    selectedValue[indx].setText(name);
    // The button shows the selected atom; if there is none, it shows the atom whose id the origin
    // shift carries; if neither is found, it shows "Unknown".
    Atom atom = selectedAtoms[indx];
    if((null == atom) && (null != originShifts[indx]))
      atom = study.getAtom(originShifts[indx].getId());
    if(null == atom)
      name = "Unknown";
    else
      name = atomNameFormat.format(atom);
    atomButtons[indx].setText(name);
  }

  /**
   * Keeps the merged tab's widgets in step with selectedShifts and originShifts, which must have
   * the same non-zero length. Widgets are reallocated only when the row count changes. Every row
   * is then refreshed by updateValues. Rows are laid out again only when widgets were rebuilt or
   * the scroll pane was just created, so with an unchanged count the rows keep their places and
   * only their values change.
   */
  protected void updateMergedTab(){

    if((null == scrollView) ||
       (null == study) ||
       (null == atomButtonAction) ||
       (null == selectedShifts) ||
       (selectedShifts.length == 0) ||
       (null == originShifts) ||
       (originShifts.length == 0) ||
       (selectedShifts.length != originShifts.length))
      return;

    boolean buildScrollView = false;

    if((null == selectedChooser) ||
       (selectedChooser.length != selectedShifts.length)){
      buildScrollView = true;
      // Reallocating also replaces any arrays given earlier to setMoietyForSelected and
      // setMoietyIsNew, resetting every row's moiety choice.
      averageShiftValues = new double[selectedShifts.length];
      buttonGroup = new ButtonGroup[selectedShifts.length];
      moietyIsNewArr = new boolean[selectedShifts.length];
      moietyForSelectedArr = new Moiety[selectedShifts.length];
      selectedChooser = new JRadioButton[selectedShifts.length];
      selectedValue = new JLabel[selectedShifts.length];
      originChooser = new JRadioButton[selectedShifts.length];
      originValue = new JLabel[selectedShifts.length];
      averageChooser = new JRadioButton[selectedShifts.length];
      averageValue = new JLabel[selectedShifts.length];
      atomButtons = new JButton[selectedShifts.length];
      Atom atom = null;

      for(int i=0; i< selectedShifts.length; i++){

        moietyIsNewArr[i] = false;
        moietyForSelectedArr[i] = null;
        buttonGroup[i] = new ButtonGroup();
        selectedChooser[i] = new JRadioButton();
        averageChooser[i] = new JRadioButton();
        originChooser[i] = new JRadioButton();
        buttonGroup[i].add(selectedChooser[i]);
        buttonGroup[i].add(averageChooser[i]);
        buttonGroup[i].add(originChooser[i]);

        selectedValue[i] = new JLabel();
        averageValue[i] = new JLabel();
        originValue[i] = new JLabel();

        atomButtons[i] = new JButton();
        // All buttons share one action, and their text is set afterwards by updateValues.
        atomButtons[i].setAction(atomButtonAction);
      }
    }

    // Values and default choices are set before layout, and addChooserButtons needs
    // averageShiftValues to exist.
    for(int i=0; i<selectedShifts.length; i++)
      updateValues(i);

    if(null == scrollPane){
      scrollPane = new JScrollPane(scrollView);
      buildScrollView = true;
      rebuildPanel = true;
    }

    // Rows are added in two passes: complete rows first, then rows with only an origin shift.
    if(buildScrollView){
      scrollView.removeAll();
      addChooserButtons(true);
      addChooserButtons(false);
    }
  }
  /**
   * Reallocates the per-moiety boxes and scroll panes only when the number of moieties changes,
   * then always repopulates every moiety tab from shiftTable.
   */
  protected void updateMoietyTabs(){
    if((null == moieties) ||
       (null == shiftTable))
      return;

    if((null == moietyScrollView) ||
       (moietyScrollView.length != moieties.length)){
      moietyScrollView = new Box[moieties.length];
      moietyScrollPane = new JScrollPane[moieties.length];
      for(int i=0; i < moieties.length; i++){
        moietyScrollView[i] = Box.createVerticalBox();
        moietyScrollPane[i] = new JScrollPane(moietyScrollView[i]);
      }

    }

    for(int i=0; i<moieties.length; i++)
      addMoietyShifts(i);

  }

  /**
   * Central refresh called by the main setters. When the required tab count (one plus the number
   * of moieties) changes, it removes all tabs and starts a fresh tabs array. It then refreshes the
   * content and adds any tab whose slot is still null. The merged tab is added only once
   * scrollPane exists, so it may appear on a later call, after the shift arrays become valid.
   */
  protected void updateTabbedPane(){

    if((null == tabbedPane) ||
       (null == study))
      return;

    int moietyCount = ((null == moieties) ? 0 : moieties.length);

    if((null == tabs) ||
       (tabs.length != (1 + moietyCount))){
      tabbedPane.removeAll();
      tabs = new Box[1 + moietyCount];
      for(int i=0; i < tabs.length; i++)
        tabs[i] = null;
    }

    updateMergedTab();
    updateMoietyTabs();

    // Each header label spans one radio button, a gap and a value, so it sits above that column
    // pair. With a horizontalOffset of 5 this is 30 + 5 + 120 = 155 pixels.
    int topColumnWidth = chooserWidth + horizontalOffset + shiftWidth;
    Dimension topColSize = new Dimension(topColumnWidth, labelSize.height);
    Dimension chooserSize = new Dimension(chooserWidth, labelSize.height);
    Dimension atomNameSize = new Dimension(atomNameWidth, labelSize.height);
    Dimension shiftSize = new Dimension(shiftWidth, labelSize.height);
    int columnOffset = 3 * horizontalOffset;
    int rowWidth = (2 * horizontalOffset)+atomNameSize.width+chooserSize.width+
      (2*shiftSize.width)+columnOffset;
    Dimension boxRowSize = new Dimension(rowWidth, labelSize.height);

    Box aTab=null;
    int indx;
    Box aBox;
    JLabel aLabel;
    String moietyName;

    if((null == tabs[0]) && (null != scrollPane)){
      aTab = Box.createVerticalBox();
      tabs[0] = aTab;
      tabbedPane.addTab("Re-Assign Shifts", aTab);
      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      selectedLabel.setMinimumSize(topColSize);
      selectedLabel.setMaximumSize(topColSize);
      selectedLabel.setPreferredSize(topColSize);
      // This leading strut skips the atom-name column and its gap so that the three headers line
      // up with their columns.
      aBox.add(Box.createHorizontalStrut(atomNameWidth + columnOffset));
      aBox.add(selectedLabel);
      aBox.add(Box.createHorizontalStrut(columnOffset));
      averageLabel.setMinimumSize(topColSize);
      averageLabel.setMaximumSize(topColSize);
      averageLabel.setPreferredSize(topColSize);
      aBox.add(averageLabel);
      aBox.add(Box.createHorizontalStrut(columnOffset));
      originLabel.setMinimumSize(topColSize);
      originLabel.setMaximumSize(topColSize);
      originLabel.setPreferredSize(topColSize);
      aBox.add(originLabel);
      aTab.add(aBox);
      aTab.add(Box.createVerticalStrut(4));
      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aLabel = new JLabel("Atom");
      aLabel.setHorizontalAlignment(SwingConstants.CENTER);
      aLabel.setMinimumSize(atomNameSize);
      aLabel.setMaximumSize(atomNameSize);
      aLabel.setPreferredSize(atomNameSize);
      aBox.add(aLabel);
      aBox.add(Box.createHorizontalStrut(columnOffset));
      aLabel = new JLabel("Use");
      aLabel.setMinimumSize(chooserSize);
      aLabel.setMaximumSize(chooserSize);
      aLabel.setPreferredSize(chooserSize);
      aBox.add(aLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      aLabel = new JLabel("Shift");
      aLabel.setHorizontalAlignment(SwingConstants.CENTER);
      aLabel.setMinimumSize(shiftSize);
      aLabel.setMaximumSize(shiftSize);
      aLabel.setPreferredSize(shiftSize);
      aBox.add(aLabel);
      aBox.add(Box.createHorizontalStrut(columnOffset));
      aLabel = new JLabel("Use");
      aLabel.setMinimumSize(chooserSize);
      aLabel.setMaximumSize(chooserSize);
      aLabel.setPreferredSize(chooserSize);
      aBox.add(aLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      aLabel = new JLabel("Shift");
      aLabel.setHorizontalAlignment(SwingConstants.CENTER);
      aLabel.setMinimumSize(shiftSize);
      aLabel.setMaximumSize(shiftSize);
      aLabel.setPreferredSize(shiftSize);
      aBox.add(aLabel);
      aBox.add(Box.createHorizontalStrut(columnOffset));
      aLabel = new JLabel("Use");
      aLabel.setMinimumSize(chooserSize);
      aLabel.setMaximumSize(chooserSize);
      aLabel.setPreferredSize(chooserSize);
      aBox.add(aLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      aLabel = new JLabel("Shift");
      aLabel.setHorizontalAlignment(SwingConstants.CENTER);
      aLabel.setMinimumSize(shiftSize);
      aLabel.setMaximumSize(shiftSize);
      aLabel.setPreferredSize(shiftSize);
      aBox.add(aLabel);
      aTab.add(aBox);
      aTab.add(Box.createVerticalStrut(6));
      // The merged tab has two header lines, group titles and then column titles, above the row
      // scroll pane.
      aTab.add(scrollPane);
    }

    // Moiety tabs are added only when the scroll panes match the tab slots one for one; slot
    // indx+1 holds moiety indx.
    if((tabs.length != 1) && (null != moietyScrollPane) &&
       ((moietyScrollPane.length + 1) == tabs.length)){
      for(indx=0; indx < moietyScrollPane.length; indx++){
        if((null == tabs[indx+1]) && (null != moietyScrollPane[indx]) &&
           (null != moieties[indx])){

          aTab = Box.createVerticalBox();
          tabs[indx+1] = aTab;

          // Residues are named by the study; any other moiety is shown as "#" followed by its id.
          if(moieties[indx] instanceof Residue)
            moietyName = study.residueName((Residue)moieties[indx]);
          else
            moietyName = "#"+moieties[indx].getId();

          tabbedPane.addTab(moietyName, aTab);
          aBox = Box.createHorizontalBox();
          aBox.setMinimumSize(boxSize);
          aBox.setMaximumSize(boxSize);
          aBox.setPreferredSize(boxSize);
          aLabel = new JLabel("Assign Table Shifts for "+moietyName);
          aBox.add(Box.createHorizontalGlue());
          aBox.add(aLabel);
          aBox.add(Box.createHorizontalGlue());
          aTab.add(aBox);
          aTab.add(Box.createVerticalStrut(8));


          aBox = Box.createHorizontalBox();
          aBox.setMinimumSize(boxSize);
          aBox.setMaximumSize(boxSize);
          aBox.setPreferredSize(boxSize);
          aLabel = new JLabel("Atom");
          aLabel.setHorizontalAlignment(SwingConstants.LEFT);
          aLabel.setMinimumSize(atomNameSize);
          aLabel.setMaximumSize(atomNameSize);
          aLabel.setPreferredSize(atomNameSize);
          aBox.add(aLabel);
          aLabel = new JLabel("Shift (PPM)");
          aLabel.setHorizontalAlignment(SwingConstants.LEFT);
          aLabel.setMinimumSize(shiftSize);
          aLabel.setMaximumSize(shiftSize);
          aLabel.setPreferredSize(shiftSize);
          aBox.add(Box.createHorizontalStrut(columnOffset));
          aBox.add(aLabel);
          aLabel = new JLabel("Sum (PPM)");
          aLabel.setHorizontalAlignment(SwingConstants.LEFT);
          aLabel.setMinimumSize(shiftSize);
          aLabel.setMaximumSize(shiftSize);
          aLabel.setPreferredSize(shiftSize);
          aBox.add(Box.createHorizontalStrut(horizontalOffset));
          aBox.add(aLabel);
          aLabel = new JLabel("Count");
          aLabel.setHorizontalAlignment(SwingConstants.LEFT);
          aLabel.setMinimumSize(chooserSize);
          aLabel.setMaximumSize(chooserSize);
          aLabel.setPreferredSize(chooserSize);
          aBox.add(Box.createHorizontalStrut(horizontalOffset));
          aBox.add(aLabel);
          aBox.add(Box.createHorizontalGlue());
          aTab.add(aBox);
          aTab.add(Box.createVerticalStrut(4));
          aTab.add(moietyScrollPane[indx]);
        }
      }
      // After moiety tabs are added, the merged tab is brought to the front; this happens only
      // when moieties exist.
      indx = tabbedPane.indexOfComponent(tabs[0]);
      if(-1 != indx)
        tabbedPane.setSelectedIndex(indx);

    }
  }

  /**
   * A missing table or missing atom array sets selectedShifts to null, which makes updateMergedTab
   * return early.
   */
  protected void updateSelectedShifts(){
    if((null == shiftTable) || (null == selectedAtoms))
      selectedShifts = null;
    else {
      if((null == selectedShifts) || (selectedShifts.length != selectedAtoms.length))
        selectedShifts = new Shift[selectedAtoms.length];

      // The array is allocated when null or when its length differs from selectedAtoms. It is
      // refilled entry by entry, and null atoms give null shifts.
      for(int i=0; i<selectedShifts.length; i++){
        if(null != selectedAtoms[i])
          selectedShifts[i] = shiftTable.getShift(selectedAtoms[i].getId());
        else
          selectedShifts[i] = null;
      }
    }
  }

  /**
   * The array is cloned, so later changes to the caller's array do not alter the rows, though the
   * Atom objects are shared. Shifts are looked up before the tabs refresh, so setShiftTable must
   * come first.
   */
  public void setSelectedAtoms(Atom[] value){
    if(null == value)
      selectedAtoms = value;
    else
      selectedAtoms = value.clone();
    updateSelectedShifts();
    updateTabbedPane();
    if(rebuildPanel)
      buildPanel();
  }

  public Atom[] getSelectedAtoms(){
    return(selectedAtoms);
  }

  /**
   * Stores a copy; updateMergedTab replaces this array whenever the row count changes.
   */
  public void setMoietyForSelected(Moiety[] value){
    if(null == value)
      moietyForSelectedArr = null;
    else
      moietyForSelectedArr = value.clone();
  }

  public Moiety[] getMoietyForSelected(){
    return(moietyForSelectedArr);
  }

  public void setMoietyIsNew(boolean[] value){
    if(null == value)
      moietyIsNewArr = null;
    else
      moietyIsNewArr = value.clone();
  }

  public boolean[] getMoietyIsNew(){
    return(moietyIsNewArr);
  }

  public Shift[] getSelectedShifts(){
    return(selectedShifts);
  }

  /**
   * The values are ignored unless they match the row count; because of the button groups,
   * selecting one value deselects that row's other two.
   */
  public void setUseSelectedShifts(boolean[] value){
    if((null == selectedChooser) || (null == value) ||
       (selectedChooser.length != value.length))
      return;

    for(int i=0; i< selectedChooser.length; i++)
      selectedChooser[i].setSelected(value[i]);
  }

  public void setUseSelectedShifts(int indx, boolean value){
    if((null == selectedChooser) || (indx < 0) ||
       (indx >= selectedChooser.length))
      return;

    selectedChooser[indx].setSelected(value);
  }

  /**
   * Returns a new snapshot array of the button states, or null before the rows exist.
   */
  public boolean[] getUseSelectedShifts(){
    if((null == selectedChooser))
      return(null);

    boolean[] value = new boolean[selectedChooser.length];

    for(int i=0; i< selectedChooser.length; i++)
      value[i] = selectedChooser[i].isSelected();

    return(value);
  }

  public boolean getUseSelectedShifts(int indx){
    if((null == selectedChooser) || (indx < 0) ||
       (indx >= selectedChooser.length))
      return(false);
    else
      return(selectedChooser[indx].isSelected());
  }

  /**
   * The array is stored as given, not copied; the merged tab appears only once its length matches
   * selectedShifts.
   */
  public void setOriginShifts(Shift[] value){
    originShifts = value;
    updateTabbedPane();
    if(rebuildPanel)
      buildPanel();
  }

  public Shift[] getOriginShifts(){
    return(originShifts);
  }

  public void setUseOriginShifts(boolean[] value){
    if((null == originChooser) || (null == value) ||
       (originChooser.length != value.length))
      return;

    for(int i=0; i < originChooser.length; i++){
      originChooser[i].setSelected(value[i]);
    }
  }

  public void setUseOriginShifts(int indx, boolean value){
    if((null == originChooser) || (indx < 0) ||
       (indx >= originChooser.length))
      return;

    originChooser[indx].setSelected(value);
  }

  public boolean[] getUseOriginShifts(){
    if((null == originChooser))
      return(null);

    boolean[] value = new boolean[originChooser.length];

    for(int i=0; i< originChooser.length; i++)
      value[i] = originChooser[i].isSelected();

    return(value);
  }

  public boolean getUseOriginShifts(int indx){
    if((null == originChooser) || (indx < 0) ||
       (indx >= originChooser.length))
      return(false);
    else
      return(originChooser[indx].isSelected());
  }

  public double[] getAverageShiftValues(){
    return(averageShiftValues);
  }

  /**
   * The index is checked against averageValue, which is allocated together with averageShiftValues
   * and has the same length.
   */
  public double getAverageShiftValues(int indx){
    if((null == averageValue) || (indx < 0) || (indx >= averageValue.length))
      return(Double.NaN);

    return(averageShiftValues[indx]);
  }

  public void setUseAverageShifts(boolean[] value){
    if((null == averageChooser) || (null == value) ||
       (averageChooser.length != value.length))
      return;

    for(int i=0; i< averageChooser.length; i++)
      averageChooser[i].setSelected(value[i]);
  }

  public void setUseAverageShifts(int indx, boolean value){
    if((null == averageChooser) || (indx < 0) ||
       (indx >= averageChooser.length))
      return;

    averageChooser[indx].setSelected(value);
  }

  public boolean[] getUseAverageShifts(){
    if((null == averageChooser))
      return(null);

    boolean[] value = new boolean[averageChooser.length];

    for(int i=0; i< averageChooser.length; i++)
      value[i] = averageChooser[i].isSelected();

    return(value);
  }

  public boolean getUseAverageShifts(int indx){
    if((null == averageChooser) || (indx < 0) ||
       (indx >= averageChooser.length))
      return(false);
    else
      return(averageChooser[indx].isSelected());
  }

  /**
   * Stores the array as given; a change in its length makes updateTabbedPane rebuild every tab.
   */
  public void setMoieties(Moiety[] value){
    moieties = value;
    updateTabbedPane();
    if(rebuildPanel)
      buildPanel();
  }

  public Moiety[] getMoieties(){
    return(moieties);
  }

  /**
   * Only the selected shifts are recomputed; the tabs show the new table on the next call that
   * reaches updateTabbedPane.
   */
  public void setShiftTable(ShiftTable value){
    shiftTable = value;
    updateSelectedShifts();
  }

  public ShiftTable getShiftTable(){
    return(shiftTable);
  }

  /**
   * A non-null study gets a new PolymerNameFormat bound to it, replacing any format set before,
   * and the study is passed on to the atom-button action.
   */
  public void setStudy(Study value){
    study = value;
    if(null != study){
      atomNameFormat = new PolymerNameFormat();
      atomNameFormat.setStudy(study);
    }
    if(null != atomButtonAction)
      atomButtonAction.setStudy(study);
    updateTabbedPane();
    if(rebuildPanel)
      buildPanel();
  }

  public Study getStudy(){
    return(study);
  }

  /**
   * Assigns the format used for atom button text and moiety rows; a later setStudy call replaces
   * it.
   */
  public void getAtomNameFormat(PolymerNameFormat value){
    atomNameFormat = value;
  }

  public PolymerNameFormat getAtomNameFormat(){
    return(atomNameFormat);
  }

  /**
   * The segment is passed to the atom-button action as well; componentsExists requires it.
   */
  public void setSegment(Segment value){
    segment = value;
    if(null != atomButtonAction)
      atomButtonAction.setSegment(segment);
  }

  public Segment getSegment(){
    return(segment);
  }

  /**
   * The title row is built from this label in addPropertyComponents; the other three labels head
   * the merged tab's column groups.
   */
  public void setTitleLabelText(String value){
    titleLabel.setText(value);
  }
  public String getTitleLabelText(){
    return(titleLabel.getText());
  }
  public void setSelectedLabelText(String value){
    selectedLabel.setText(value);
  }
  public String getSelectedLabelText(){
    return(selectedLabel.getText());
  }
  public void setAverageLabelText(String value){
    averageLabel.setText(value);
  }
  public String getAverageLabelText(){
    return(averageLabel.getText());
  }
  public void setOriginLabelText(String value){
    originLabel.setText(value);
  }
  public String getOriginLabelText(){
    return(originLabel.getText());
  }

  /**
   * The dialog action for the atom buttons. indx holds the row of the last clicked button; it is
   * -1 until actionPerformed finds a row, and initDialogPanel reads it, so it relies on
   * actionPerformed running first.
   */
  protected class AtomButtonAction extends SelectAtomAction{

    protected int indx = -1;

    public AtomButtonAction(){
      super("AtomButton");
    }
    public AtomButtonAction(String name){
      super(name);
    }


    /**
     * Presets the dialog for row indx. When the row has an origin shift, its selected atom is
     * preselected and marked new if a moiety was recorded. A recorded moiety also marks the
     * selection new and becomes the dialog's default moiety, with its own new flag.
     */
    public void initDialogPanel(){
      if((null == study) || (null == dialogPanel))
        return;

      super.initDialogPanel();

      if(null != originShifts[indx]) {
        dialogPanel.setSelected(selectedAtoms[indx]);
        dialogPanel.setSelectedIsNew(null != moietyForSelectedArr[indx]);
      }
      if(null != moietyForSelectedArr[indx]) {
        dialogPanel.setSelectedIsNew(true);
        dialogPanel.initDefaultMoiety(moietyForSelectedArr[indx],
                                      moietyIsNewArr[indx]);
      }
    }

    /**
     * Finds the row of the clicked button and sets the dialog's origin atom. It shows the dialog
     * and, on OK, stores the chosen atom, its moiety choice and its shift for that row; an OK with
     * no atom clears the row's moiety choice.
     */
    public void actionPerformed(ActionEvent actionEvent){
      if((null == study) || (null == actionEvent))
        return;
      
      Atom selAtom;
      Atom atom;
      Object source = actionEvent.getSource();
      
      if((null == source) || !(source instanceof AbstractButton))
        return;

      indx = 0;
      boolean isFound = false;

      // locate the row whose atom button fired the event
      while((indx < atomButtons.length) && !isFound){
        isFound = (source == atomButtons[indx]);
        indx++;
      }

      if(!isFound)
        return;

      // The loop increments after the match, so indx is one past the matching row; a match at row
      // 2 leaves indx at 3, and this step brings it back to 2.
      indx--;
          
      atom = null;
      // The origin atom is the atom of the selected shift when the table has one, else the atom
      // named by the row's origin shift.
      if(null != selectedShifts[indx])
        atom = study.getAtom(selectedShifts[indx].getId());
      if(null == atom)
        atom = study.getAtom(originShifts[indx].getId());
      setOrigin(atom);

      // dialogOK is kept on the action; the moiety data below is read from the dialog only when
      // the user accepted.
      dialogOK = showDialogPanel(actionEvent);
      selAtom = getSelected();
      if(dialogOK){
        // The row is refreshed first with the newly chosen atom. It is refreshed again after the
        // shift for that atom is looked up in the shift table.
        selectedAtoms[indx] = selAtom;
        updateValues(indx);
        if(null != selAtom){
          moietyIsNewArr[indx] = dialogPanel.isMoietyForNewAtomNew();
          moietyForSelectedArr[indx] = dialogPanel.getMoietyForNewAtom();
          selectedShifts[indx] = shiftTable.getShift(selAtom.getId());
          updateValues(indx);
        }
        else{
          // With no atom chosen, the row's moiety choice is cleared so initDialogPanel will not
          // preset it next time.
          moietyIsNewArr[indx] = false;
          moietyForSelectedArr[indx] = null;
        }
      }
    }
  }
}
