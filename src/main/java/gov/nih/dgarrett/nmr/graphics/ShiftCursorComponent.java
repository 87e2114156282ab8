/*
 * Displays shift cursors over an NMR image by rebuilding a list of ShiftCursor marks whenever a
 * shift is picked from a combo box or strips announce a new moiety. Cursors are built for the
 * atoms of the chosen residue (plus offset neighbours) or moiety whose shift is in the ShiftTable
 * and which pass the per-axis AtomSelector. actionPerformed and propertyChange both empty the
 * list, reset the selector filters, narrow them to the chosen residue or moiety, and build X
 * cursors before Y cursors. Discarded cursors go onto a stack that newShiftCursor reuses. After a
 * combo box pick, updateRegionsDisplayed may push a zoom region centred on the cursors and fire
 * zoomAction.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.DisplayRegion;
import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.NameValueLabel;
import gov.nih.dgarrett.jecand.graphics.RegionsDisplayed;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.StudyNotSetException;
import gov.nih.dgarrett.jecand.strips.MoietyStrips;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

import javax.swing.Action;
import javax.swing.JComboBox;

/**
 * =================================================================================
 * 
 * ShiftCursorComponent  (ShiftCursor Collection Component)
 * 
 * ShiftCursorComponent maintains a Linked List of ShiftCursor components.  It adds and removes
 * them in response to combo box actions and "updateStrips" PropertyChangeEvents.  Unused
 * cursors are kept in a pool for reuse.  This is an ImageComponent.
 * 
 * The class maintains a global drawing flag and passes a copy of it to all ShiftCursors when
 * painted.
 * 
 * There are not assumed to be exactly two cursors.  A cursor can be along either the X or the
 * Y displayAxisAt.
 * 
 * =================================================================================
 *
 */
public class ShiftCursorComponent extends ImageComponent implements ActionListener, PropertyChangeListener,
    AxisConstants {

  /**
   * Order matters: index 0 is painted last, so it sits on top, and getMarkFromTagBox moves a hit
   * cursor there.
   */
  protected List<ShiftCursor> activeCursors = null; //  List of cursors being displayed
  /**
   * Holds cursors released by clear(); newShiftCursor pops from here before constructing a new
   * one, so the most recently released cursor is reused first.
   */
  protected Stack poolCursors = null; //  Stack of unused cursors
  protected Study study = null;
  protected ShiftTable shiftTable = null;
  /**
   * Their residue and moiety filters are rewritten on every rebuild, and the two entries are
   * exchanged on a SwapAxis event.
   */
  protected AtomSelector[] atomSelector = new AtomSelector[2]; // 0 indexed for X and 1 for Y
  /**
   * Flipped between 0 and 1 with the selectors on SwapAxis; -99 turns off both the bonded-atom
   * filter and the capture of bondedAtom in actionPerformed.
   */
  protected int displayAxisBondedAtom = -99; // 0:X and 1:Y, -99:None
  /**
   * Set only in actionPerformed from the picked shift's atom; an updateStrips rebuild keeps the
   * last value.
   */
  protected Atom bondedAtom = null; //  atom that cursors along displayAxisBondedAtom must be bonded to
  protected boolean drawTag = true;
  protected boolean autoZoom = true;
  protected RegionsDisplayed regionsDisplayed = null;
  protected Action zoomAction = null;
  /**
   * Half-width of the auto-zoom window as a fraction of the base region's full width, indexed by
   * display axis; 0.07 of a 10 ppm axis gives a window of center ±0.7 ppm.
   */
  protected double[] fractionZoom = {0.07, 0.07}; // 0:X  1:Y

  public ShiftCursorComponent() {

    super();
    setBackground(Color.black);
    // newShiftCursor copies this foreground onto every cursor it hands out.
    setForeground(new Color(245, 222, 179)); //  Wheat Color

    activeCursors = new LinkedList<ShiftCursor>();

    poolCursors = new Stack();

    atomSelector[0] = null;
    atomSelector[1] = null;

    bondedAtom = null;
  }

  /**
   * Does the work of overriding <code>java.awt.Component</code> so as to paint extra data
   * onto of the <code>ImageCanvas</code>.  This overridden method paints the active
   * <code>ShiftCursor</code>s over the <code>ImageCanvas</code>.
   * 
   * 	@param	g Graphics display to use
   */
  @Override
  public void paintMyComponent(Graphics g) {

    if (null == activeCursors) {

      return;

    } // if

    if (debugLevel >= 30) {

      String projectName = imageView.getProjectName();

      System.out.println("ShiftCursorComponent.paintMyComponent:  activeCursors.size= " +
          activeCursors.size() + "  In projectName= " + projectName);

    } // Debug

    // Setting the font once on g makes every cursor tag drawn below use the component's font.
    Font font = getFont();

    if (font != null) {

      g.setFont(font); // Use the user's font

    } // if

    ShiftCursor shiftCursor = null;
    int size = activeCursors.size();
    // Walks from the tail to the head, so the cursor at index 0 is drawn last and overlaps the
    // others.
    ListIterator iterator = activeCursors.listIterator(size);

    while (iterator.hasPrevious()) {

      shiftCursor = (ShiftCursor) iterator.previous();
      // Recomputes the cursor's screen position from the current view before it is drawn.
      shiftCursor.updateDisplayPosition();
      shiftCursor.paintMyComponent(g, drawTag);

    } // While
  } // paintMyComponent

  /**
   * Assigns the <code>ImageView</code> of this <code>ShiftCursorComponent</code>
   * 	@param	value New <code>ImageView</code> for this <code>ShiftCursorComponent</code>
   */
  @Override
  public void setImageView(ImageView value) {

    // A null view is ignored, so the current view and its listener registration stay as they are.
    if (value == null) {

      return;

    }  // if

    LinearMark mark = null;
    Iterator<ShiftCursor> iterator = activeCursors.iterator();

    while (iterator.hasNext()) {

      mark = (LinearMark) iterator.next();
      mark.setImageView(value);

    } // while

    // Moving this listener from the old view to the new one is what routes SwapAxis and other view
    // events to propertyChange.
    if (null != imageView) {

      imageView.removePropertyChangeListener(this);

    } // if

    if (null != value) {

      value.addPropertyChangeListener(this);

    } // if

    super.setImageView(value);
  } // setImageView

  /**
   * Recycles every active cursor: each one is cleared, pushed onto the pool and removed as a
   * listener of the view, then the list is emptied for the caller to rebuild.
   */
  public void clear() {

    if (debugLevel >= 30) {

      System.out.println("ShiftCursorComponent.clear:  Clearing activeCursors");

    } // Debug

    ShiftCursor shiftCursor = null;
    Iterator<ShiftCursor> iterator = activeCursors.iterator();

    while (iterator.hasNext()) {

      shiftCursor = iterator.next();
      shiftCursor.clear();
      poolCursors.push(shiftCursor);
      imageView.removePropertyChangeListener(shiftCursor);

    } // while

    activeCursors.clear();
  } // clear

  public LinearMark getFirstMark() {

    // Returns the head of the list, which after getMarkFromTagBox is the cursor last picked with
    // the mouse; null when there are none.
    if (activeCursors.isEmpty()) {

      return null;

    } // if

    return (LinearMark) activeCursors.get(0);
  } // getFirstMark()

  /**
   * Returns the first cursor in list order whose getMatrixAxisAlong equals matrixAxis, or null;
   * this is a different axis value from the getAxisDisplayAt used by the rebuild and zoom code.
   */
  public LinearMark getFirstMark(int matrixAxis) {

    LinearMark mark = null;
    LinearMark test = null;
    Iterator<ShiftCursor> iterator = activeCursors.iterator();

    while ((mark == null) && iterator.hasNext()) {

      test = (LinearMark) iterator.next();

      if (test.getMatrixAxisAlong() == matrixAxis) {

        mark = test;

      } // if
    } // while

    return mark;
  } // getFirstMark()

  /**
   * Counts cursors by getMatrixAxisAlong; 0 when the list is empty or none match.
   */
  public int getCount(int matrixAxis) {

    int count = 0;
    LinearMark mark = null;
    Iterator<ShiftCursor> iterator = activeCursors.iterator();

    while (iterator.hasNext()) {

      mark = (LinearMark) iterator.next();

      if (mark.getMatrixAxisAlong() == matrixAxis) {

        count++;

      } // if
    } // while

    return count;
  } // getCount(matrixAxis)

  public int getCount() {

    return activeCursors.size();
  } // getCount()

  public void setDrawTag(boolean value) {

    drawTag = value;
  } // setDrawTag

  public boolean isDrawTag() {

    return drawTag;
  } // isDrawTag

  /**
   * Hit-tests mouse against each cursor's tag box, and for a PlaneTrace also its selector box, in
   * list order, so the cursor drawn on top is found first. A hit is moved to the head so it stays
   * on top. Returns null when nothing is hit or the component will not be drawn.
   */
  public LinearMark getMarkFromTagBox(int[] mouse) {

    if (!willDrawComponent()) {

      return null;

    } // if

    LinearMark test = null;
    LinearMark mark = null;
    Iterator<ShiftCursor> iterator = activeCursors.iterator();

    while ((mark == null) && iterator.hasNext()) {

      test = (LinearMark) iterator.next();

      if (test.isInDisplayBox(mouse) || ((test instanceof PlaneTrace) &&
          ((PlaneTrace) test).isInSelectorBox(mouse))) {

        mark = test;

      } // if
    } // while

    if (mark != null) {

      // Removing through the iterator before inserting at index 0 keeps the cursor from appearing
      // twice and avoids modifying the list behind the iterator.
      iterator.remove();
      activeCursors.add(0, (ShiftCursor) mark);

    } // if

    return mark;
  } // getMarkFromTagBox(mouse)

  /**
   * A null study is stored but not passed on, so the cursors keep their previous study.
   */
  public void setStudy(Study value) {

    study = value;

    if (null == study) {

      return;

    } // if

    //  Pass the new study on to the activeCursors
    ShiftCursor shiftCursor = null;
    Iterator<ShiftCursor> iterator = activeCursors.iterator();

    while (iterator.hasNext()) {

      shiftCursor = iterator.next();
      shiftCursor.setStudy(study);

    } // while

  } // setStudy

  public Study getStudy() {

    return study;
  } // getStudy

  public void setShiftTable(ShiftTable value) {

    shiftTable = value;
  } // setShiftTable

  public ShiftTable getShiftTable() {

    return shiftTable;
  } // getShiftTable

  public void setDisplayAxisBondedAtom(int value) {

    displayAxisBondedAtom = value;
  } // setDisplayAxisBondedAtom

  public int getDisplayAxisBondedAtom() {

    return displayAxisBondedAtom;
  } // getDisplayAxisBondedAtom

  public void setAtomSelector(AtomSelector[] value) {

    // Both entries go through the single-index setter, so each non-null selector is stored as its
    // clone(); value must hold at least two elements.
    setAtomSelector(0, value[0]);
    setAtomSelector(1, value[1]);
  } // setAtomSelector

  public void setAtomSelector(int indx, AtomSelector value) {

    if (null == value) {

      atomSelector[indx] = null;

    } else {

      atomSelector[indx] = (AtomSelector) value.clone();

    } // if/else
  } // setAtomSelector

  /**
   * Returns the live array, so the SwapAxis exchange and filter changes are visible through it.
   */
  public AtomSelector[] getAtomSelector() {

    return atomSelector;
  } // getAtomSelector

  public AtomSelector getAtomSelector(int indx) {

    return atomSelector[indx];
  } // getAtomSelector

  public void setAutoZoom(boolean value) {

    autoZoom = value;
  } // setAutoZoom

  public boolean isAutoZoom() {

    return autoZoom;
  } // isAutoZoom

  public void setRegionsDisplayed(RegionsDisplayed value) {

    regionsDisplayed = value;
  } // setRegionsDisplayed

  public RegionsDisplayed getRegionsDisplayed() {

    return regionsDisplayed;
  } // getRegionsDisplayed

  public void setZoomAction(Action value) {

    zoomAction = value;
  } // setZoomAction

  public Action getZoomAction() {

    return zoomAction;
  } // getZoomAction

  /**
   * Reads value[0] for X and value[1] for Y; value must hold at least two entries.
   */
  public void setFractionZoom(double[] value) {

    setFractionZoom(0, value[0]);
    setFractionZoom(1, value[1]);
  } // setFractionZoom

  public void setFractionZoom(int indx, double value) {

    fractionZoom[indx] = value;
  } // setFractionZoom

  public double[] getFractionZoom() {

    return fractionZoom;
  } // getFractionZoom

  public double getFractionZoom(int indx) {

    return fractionZoom[indx];
  } // getFractionZoom

  /**
   * Takes a pooled cursor when one is available (resetting its display axis), otherwise constructs
   * one, then binds it to this parent, the current view, study, base residue ID, shift and
   * foreground. The caller must add it to activeCursors.
   */
  protected ShiftCursor newShiftCursor(Shift shift, int baseResID, int displayAxisAt) {

    ShiftCursor shiftCursor = null;

    if (poolCursors.empty()) {

      shiftCursor = new ShiftCursor(displayAxisAt);

    } else {

      shiftCursor = (ShiftCursor) poolCursors.pop();
      shiftCursor.setAxisDisplayAt(displayAxisAt);

    } // if

    shiftCursor.setParent(this);
    shiftCursor.setImageView(imageView);
    shiftCursor.setStudy(study);
    shiftCursor.setBaseResID(baseResID);
    shiftCursor.setShift(shift);
    shiftCursor.setForeground(getForeground());

    return shiftCursor;
  } // newShiftCursor

  /**
   * Adds one cursor per atom of moiety that passes four tests: the ShiftTable has a shift for its
   * ID, a selector exists for displayAxisAt, that selector accepts the atom, and, on the bonded
   * axis, the study reports it bonded to bondedAtom. New cursors go to the tail.
   */
  protected void updateActiveCursors(Moiety moiety, int baseResID, int displayAxisAt) {

    if (debugLevel >= 30) {

      if (moiety instanceof Residue) {

        System.out.println("ShiftCursorComponent.updateActiveCursors:  resID= " +
            ((Residue) moiety).getResID() + "  displayAxisAt= " + displayAxisAt);

      } else {

        System.out.println("ShiftCursorComponent.updateActiveCursors:  displayAxisAt= " +
            displayAxisAt + " moietyID= " + moiety.getId());

      } // if/else
    } // Debug

    if (null == moiety) {

      return;

    } // if

    Atom atom = null;
    Shift shift = null;
    ShiftCursor shiftCursor = null;
    Iterator iter = moiety.iterator();

    while (iter.hasNext()) {

      atom = (Atom) iter.next();
      shift = shiftTable.getShift(atom.getId());

      // The last clause rejects atoms only on the bonded axis; on the other axis, or with the
      // bonded axis at -99, bonding is not checked.
      if (!(null == shift) && !(null == atomSelector[displayAxisAt]) &&
          atomSelector[displayAxisAt].checkData(atom) && !(displayAxisAt == displayAxisBondedAtom &&
          !study.areBonded(atom, bondedAtom))) {

        if (debugLevel >= 30) {

          System.out.println("   Creating/Adding ShiftCursor");

        } // Debug

        shiftCursor = newShiftCursor(shift, baseResID, displayAxisAt);
        activeCursors.add(shiftCursor);

      } // if
    } // while
  } // updateActiveCursors

  /**
   * Narrows each existing selector's residue filter to the single residue resID;
   * clearAtomSelectors removes it again.
   */
  protected void updateResID(int resID) {

    if (!(null == atomSelector[0])) {

      atomSelector[0].setResID(new int[] {resID});

      if (debugLevel >= 30) {

        System.out.println("ShiftCursorComponent.updateResID: X atomSelector");
        System.out.println(atomSelector[0]);
      } // Debug
    } // if

    if (!(null == atomSelector[1])) {

      atomSelector[1].setResID(new int[] {resID});

      if (debugLevel >= 30) {

        System.out.println("ShiftCursorComponent.updateResID: Y atomSelector");
        System.out.println(atomSelector[1]);
      } // Debug
    } // if
  } // updateResID

  /**
   * Counterpart of updateResID for the moiety-ID filter, used when the atom's moiety is not a
   * Residue.
   */
  protected void updateMoietyID(long moietyID) {

    if (!(null == atomSelector[0])) {

      atomSelector[0].setMoietyID(new long[] {moietyID});

    } // if

    if (!(null == atomSelector[1])) {

      atomSelector[1].setMoietyID(new long[] {moietyID});

    } // if
  } // updateMoietyID

  /**
   * Expands the selection using this axis's residue offsets: with base residue 42 and offsets {-1,
   * 0, 1}, residues 41, 42 and 43 are looked up in the segment, and the atoms of each one found
   * are added, all tagged with base residue ID 42. Offsets that land outside the segment are
   * skipped.
   */
  protected void updateActiveCursors(Residue residue, Segment segment, int displayAxisAt) {

    if ((null == atomSelector[displayAxisAt]) || (null == residue) || (null == segment)) {

      return;

    } // if

    int resID = 0;
    Residue testRes = null;
    int baseResID = residue.getResID();
    int[] resOffset = atomSelector[displayAxisAt].getResOffset();

    for (int i = 0; i < resOffset.length; i++) {

      resID = baseResID + resOffset[i];
      testRes = segment.get(resID);

      if (debugLevel >= 40) {

        System.out.println("ShiftCursorComponent.updateActiveCursors: displayAxisAt= " +
            displayAxisAt + " resID= " + resID);
        System.out.println("   residue.getResID()= " + residue.getResID());
        System.out.println("   baseResID= " + baseResID + "  resOffset[" + i + "]= " + resOffset[i]);

        if (null != testRes) {

          System.out.println("   monomerID= " + testRes.getMonomerID());

        } // if
      } // Debug

      if (null != testRes) {

        updateActiveCursors(testRes, baseResID, displayAxisAt);

      } // if
    } // for
  } // updateActiveCursors

  /**
   * Removes the residue and moiety filters from both selectors so a previous selection's filters
   * do not carry into the next rebuild.
   */
  protected void clearAtomSelectors() {

    if (!(null == atomSelector[0])) {

      atomSelector[0].clearResIDFilter();
      atomSelector[0].clearMoietyIDFilter();

    } // if

    if (!(null == atomSelector[1])) {

      atomSelector[1].clearResIDFilter();
      atomSelector[1].clearMoietyIDFilter();

    } // if
  } // clearAtomSelectors

  /**
   * With autoZoom on and regionsDisplayed set, this averages cursor shift ppm per display axis and
   * finds each axis's largest distance from that mean. Zooming proceeds only when both axes have
   * at least one cursor with a shift. Without auto-zoom, the parent pane is only revalidated.
   */
  protected void updateRegionsDisplayed() {

    if (debugLevel >= 30) {

      System.out.println("ShiftCursorComponent.updateRegionsDisplayed");
      System.out.println("   autoZoom:          " + autoZoom);
      System.out.println("   regionsDisplayed:  " + regionsDisplayed);
      System.out.println("   activeCursors sz:  " + activeCursors.size());

    } // Debug

    if (autoZoom && !(null == regionsDisplayed)) {

      int[] count = {0, 0};
      double[] width = {0.0, 0.0};
      double[] center = {0.0, 0.0};
      Iterator<ShiftCursor> iter = activeCursors.iterator();

      while (iter.hasNext()) {

        ShiftCursor shiftCursor = iter.next();
        int dspAxis = shiftCursor.getAxisDisplayAt();
        Shift shift = shiftCursor.getShift();

        if (!(null == shift)) {

          // center holds sums here; it becomes a mean only after both counts are known to be
          // non-zero, so there is no division by zero.
          center[dspAxis] += shift.getPpm();
          count[dspAxis]++;

        } // if
      } // while

      if (debugLevel >= 40) {

        System.out.println("   count[]:    [" + count[0] + ", " + count[1] + "]");

      } // Debug

      if (!(0 == count[0]) && !(0 == count[1])) {

        center[0] /= (double) count[0];
        center[1] /= (double) count[1];
        iter = activeCursors.iterator();

        while (iter.hasNext()) {

          ShiftCursor shiftCursor = iter.next();
          int dspAxis = shiftCursor.getAxisDisplayAt();
          Shift shift = shiftCursor.getShift();

          // width ends as the largest |center - ppm| on each axis: shifts 8.1 and 8.5 on X give
          // center 8.3 and width 0.2.
          if (!(null == shift) && (Math.abs(center[dspAxis] - shift.getPpm()) > width[dspAxis])) {

            width[dspAxis] = Math.abs(center[dspAxis] - shift.getPpm());

          } // if
        } // while

        DisplayRegion baseRegion = regionsDisplayed.getBaseRegion();
        // mapAxis turns each base-region axis index into the display-axis index used for center,
        // width, origin, end and fractionZoom.
        int[] mapAxis = baseRegion.mapAxis(imageView.getAxisOnPlane());

        if (debugLevel >= 30) {

          System.out.println("   mapAxis:  [ " + mapAxis[0] + ", " + mapAxis[1] + " ]");

          System.out.print(String.format("   %5s %7s  %7s  %7s  %7s   %7s %7s%n", "Axis", "Full",
              "Center", "ZmWidth", "CrsWidth", "userOrigin", "userEnd"));

        } // Debug

        boolean setZoomRegion = true;
        double[] end = new double[2];
        double[] origin = new double[2];

        for (int axis = 0; setZoomRegion && axis < 2; axis++) {

          int dspAxis = mapAxis[axis];
          origin[dspAxis] = baseRegion.getUserOrigin(axis);
          end[dspAxis] = baseRegion.getUserEnd(axis);

          double fullWidth = Math.abs(origin[dspAxis] - end[dspAxis]);
          double zoomWidth = fractionZoom[dspAxis] * fullWidth;

          if (debugLevel >= 30) {

            System.out.print(String.format("    %-3s %7.2f  %7.2f  %7.2f  %7.2f",
                AxisConstants.shortName[dspAxis], fullWidth, center[dspAxis], zoomWidth, width[dspAxis]));

          } // Debug

          // Zooming is abandoned when the spread exceeds 90% of zoomWidth: for full width 10 ppm
          // and fraction 0.07, zoomWidth is 0.7, so a spread above 0.63 ppm stops it, and the loop
          // examines no further axis.
          if (0.9 * zoomWidth < width[dspAxis]) {

            if (debugLevel >= 30) {

              System.out.println();

            } // Debug

            setZoomRegion = false;

          } // if

          // The window spans center ± zoomWidth, origin above and end below; for center 8.3 and
          // zoomWidth 0.7 that is 9.0 to 7.6.
          origin[dspAxis] = center[dspAxis] + zoomWidth;
          end[dspAxis] = center[dspAxis] - zoomWidth;

          if (debugLevel >= 30) {

            System.out.print(String.format("   %7.2f %7.2f%n", origin[dspAxis], end[dspAxis]));

          } // Debug
        } // for

        //  Remove current regionDisplayed and create new one
        //   Following are necessary to protect RegionsDisplayed stack
        regionsDisplayed.resetIndex();

        // The new region is a clone of the base region named with the view's plane axes. When
        // zooming was abandoned, it keeps the base limits and is not pushed, but it is still sent
        // to zoomAction below.
        DisplayRegion zoomRegion = (DisplayRegion) baseRegion.clone();
        zoomRegion.setAxisName(imageView.getAxisOnPlane());

        if (setZoomRegion) {

          zoomRegion.setUserOrigin(origin);
          zoomRegion.setUserEnd(end);
          regionsDisplayed.push(zoomRegion);

          if (debugLevel >= 30) {

            System.out.println("   Setting New zoomRegion: " + zoomRegion);

          } // Debug
        } // if

        //  Notify parent imagePane of the new region to display
        if (debugLevel >= 30) {

          System.out.println("   zoomAction is a: " + ObjectFactory.className(zoomAction));

        } // Debug

        // zoomAction receives the region as the event source, with the command DisplayRegion.
        if (null != zoomAction) {

          ActionEvent displayEvent = new ActionEvent(zoomRegion, ActionEvent.ACTION_PERFORMED,
              "DisplayRegion");
          zoomAction.actionPerformed(displayEvent);

        } // if
      } // if

    } else {

      //  User has not selected zooming
      ImagePane imagePane = null;

      if (null != imageView) {

        imagePane = imageView.getParentPane();

      } // if

      if (null != imagePane) {

        imagePane.revalidate();

      } // if
    } // if/else
  } // updateRegionsDisplayed

  @Override
  public void actionPerformed(ActionEvent ae) {

    // The selector filters are cleared for every non-null event before its source is checked, so
    // even an ignored source drops the previous residue or moiety filter.
    if (null == ae) {

      return;

    } // if

    //  Clear common information.
    //  Create individual peak specific information below.  if it exists.
    clearAtomSelectors();

    if (debugLevel >= 30) {

      System.out.println("ShiftCursorComponent.actionPerformed:  actionCommand= " +
          ae.getActionCommand());

      ImagePane imagePane = null;

      if (null != imageView) {

        imagePane = imageView.getParentPane();
        System.out.println("   projectName:      " + imageView.getProjectName());

      } // if

      System.out.println("   imagePane name:   " + ((null == imagePane) ? "Null" : imagePane.getName()));

    } // Debug

    Object source = ae.getSource();

    // Only combo box events change the cursors.
    if (!(source instanceof JComboBox)) {

      return;

    } // if

    if (debugLevel >= 30) {

      System.out.println("\tsource Class Name= " + source.getClass().getName());

    } // Debug

    Object item = ((JComboBox) source).getSelectedItem();

    if (debugLevel >= 30) {

      System.out.println("\titem is a  " + ObjectFactory.className(item));
      System.out.println("\titem=\t   " + item);

    } // Debug

    ImagePane imagePane = null;

    if (null != imageView) {

      imagePane = imageView.getParentPane();

    } // if

    // The item will be of class NameValueLabel if specific atom is specified
    if (item instanceof NameValueLabel) {

      // A NameValueLabel whose value is a Shift selects that shift's atom. Any other value,
      // including null, removes all cursors and repaints. Items of other types leave the cursors
      // as they are.
      Object value = ((NameValueLabel) item).getValue();

      if (null == value || !(value instanceof Shift)) {

        clear();

        if (null != imagePane) {

          imagePane.repaint();

        } // if

        return;

      } // if

      if (null == study) {

        // The atom lookup below needs the study, so a missing study is reported by
        // StudyNotSetException rather than by a silent return.
        throw new StudyNotSetException();

      } // if

      clear();
      clearAtomSelectors();

      //  Get the atom of the selected shift
      Atom atom = study.getAtom(((Shift) value).getId());

      // bondedAtom is captured only when a bonded axis is configured; the picked atom then limits
      // cursors on that axis to atoms bonded to it.
      if (-99 != displayAxisBondedAtom) {

        bondedAtom = atom;

        if (debugLevel >= 30) {

          System.out.println("   bondedAtom.getName()= " + bondedAtom.getName());

        } // Debug
      } // if

      Residue residue = study.getResidue(atom);

      // Residues take the neighbour-offset path; other moieties use Integer.MIN_VALUE as the base
      // residue ID and the moiety-ID filter. In both paths, X cursors are built before Y cursors,
      // so they come earlier in the list.
      if (!(null == residue)) {

        int baseResID = residue.getResID();
        updateResID(baseResID);

        Segment segment = study.getSegment(residue);
        updateActiveCursors(residue, segment, 0);
        updateActiveCursors(residue, segment, 1);

      } else {

        Moiety moiety = study.getMoiety(atom);

        if (null == moiety) {

          return;

        } // if

        updateMoietyID(moiety.getId());
        updateActiveCursors(moiety, Integer.MIN_VALUE, 0);
        updateActiveCursors(moiety, Integer.MIN_VALUE, 1);

      } // if/else

      //  Notify ImagePane of new strips.
      updateRegionsDisplayed();

      if (!(null == imagePane)) {

        imagePane.repaint();

      } // if
    } // if
  } // actionPerformed

  @Override
  public void propertyChange(PropertyChangeEvent event) {

    // Handles two events: SwapAxis from the view, which exchanges the axis-specific settings, and
    // updateStrips, which rebuilds the cursors for the strips' moiety.
    String name = event.getPropertyName();
    Object source = event.getSource();

    if (debugLevel >= 30) {

      System.out.println("ShiftCursorComponent.propertyChange: name: " + name);
      System.out.println("   source is a   " + ObjectFactory.className(source));

    } // Debug

    //  Swap AtomSelectors if SwapAxis is done on imageView
    if ((source == imageView) && name.equals("SwapAxis")) {

      // Exchanging the X and Y selectors and flipping the bonded axis between 0 and 1 keeps them
      // matched to the swapped view; -99 stays -99, and the cursors themselves are not rebuilt.
      AtomSelector temp = atomSelector[0];
      atomSelector[0] = atomSelector[1];
      atomSelector[1] = temp;

      if (0 == displayAxisBondedAtom) {

        displayAxisBondedAtom = 1;

      } else if (1 == displayAxisBondedAtom) {

        displayAxisBondedAtom = 0;

      } // if

      return;

    } // if

    //  Make sure this event is for us
    if (!name.equals("updateStrips") || (null == study)) {

      // Any other property name, or a missing study, is ignored before the source is cast.
      return;

    } // if

    // For updateStrips, the source must be a MoietyStrips. Cursors and filters are cleared before
    // the moiety is read, so a null moiety leaves no cursors.
    MoietyStrips strips = (MoietyStrips) source;
    clear();
    clearAtomSelectors();

    Moiety moiety = strips.getMoiety();

    if (debugLevel >= 30) {

      System.out.println("   moiety: " + moiety);

    } // Debug

    if (null == moiety) {

      return;

    } // if

    // Same residue/moiety split as actionPerformed, except bondedAtom is not updated and no
    // auto-zoom is attempted; the pane is only repainted.
    if (moiety instanceof Residue) {

      Residue residue = (Residue) moiety;
      int baseResID = residue.getResID();
      updateResID(baseResID);

      if (debugLevel >= 30) {

        System.out.println("   baseResID: " + baseResID);

      } // Debug

      Segment segment = study.getSegment(residue);
      updateActiveCursors(residue, segment, 0);
      updateActiveCursors(residue, segment, 1);

    } else {

      updateMoietyID(moiety.getId());
      updateActiveCursors(moiety, Integer.MIN_VALUE, 0);
      updateActiveCursors(moiety, Integer.MIN_VALUE, 1);

    } // if/else

    if (null == imageView) {

      return;

    } // if

    ImagePane imagePane = imageView.getParentPane();

    if (null == imagePane) {

      return;

    } // if

    //  Notify ImagePane of new strips.
    imagePane.repaint();
  } // propertyChange

} // ShiftCursorComponent
