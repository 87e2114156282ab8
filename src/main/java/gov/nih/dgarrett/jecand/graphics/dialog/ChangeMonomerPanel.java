/*
 * Presents a study's monomers as radio buttons so the user can pick one or more, and shows the
 * pick in a label, optionally as a change from an origin set. setStudy drives
 * updateMonomerChooser, which sorts the monomers by full name into the parallel arrays monomers
 * and monomerChooser and lays the buttons out in a scroll pane. Above maxMonomerNoGroup monomers,
 * the buttons instead go into popup menus behind group buttons of monomerPerGroup each.
 * itemStateChanged keeps indexSelected in click order, updateSelectedMonomer turns it into the
 * selected array, and updateChangeLabel renders it.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class ChangeMonomerPanel extends PropertyPanel implements ItemListener
{        
  /**
   * Monomers being changed from; when null the label reads as a plain selection rather than a
   * change.
   */
  protected Monomer[] origin = null;
  /**
   * Result of the pick, in the order the buttons were checked; null when nothing is picked.
   */
  protected Monomer[] selected = null;
  protected Study study = null;
  /**
   * Parallel to monomerChooser: entry i is the monomer shown by button i, sorted by full name.
   */
  protected Monomer[] monomers = null;
  /**
   * Tested after each setter and item event to decide whether to call buildPanel; set true again
   * when the scroll pane is first created.
   */
  protected boolean rebuildPanel = true;
  protected JLabel changeLabel = new JLabel("Select Monomer");
  protected int monomerWidth = 135;
  protected int monomerPerGroup = 10;
  /**
   * Monomer counts above this switch the layout from one radio button per monomer to group buttons
   * with popups.
   */
  protected int maxMonomerNoGroup = 100;
  protected JPopupMenu[] monomerGroupPopup = null;
  protected PopupListener[] monomerGroupListener = null;
  protected JButton[] monomerGroup = null;
  protected int monomerGroupPerLine = 5;
  
  protected JButton selectAllButton = new JButton("Select All");
  protected JButton clearSelectionsButton = new JButton("Clear Selections");
  
  /**
   * Indices into monomers and monomerChooser, kept in the order their buttons were checked.
   */
  protected ArrayList<Integer> indexSelected = new ArrayList(32);
  
  /**
   * Content of scrollPane; emptied and refilled whenever updateMonomerChooser rebuilds the layout.
   */
  protected Box scrollView = Box.createVerticalBox();
  protected JScrollPane scrollPane = null;
  
  protected JRadioButton[] monomerChooser = null;
  protected int monomerChooserPerLine = 5;
  protected int minMonomerScrollLines = 4;
  protected int maxMonomerScrollLines = 8;
  
  
  public ChangeMonomerPanel() {
    this(BoxLayout.Y_AXIS, (NamedNode) null);
  }
  
  public ChangeMonomerPanel(int axis) {
    this(axis, (NamedNode) null);
  }
  
  public ChangeMonomerPanel(NamedNode propertyNode) {
    this(BoxLayout.Y_AXIS, propertyNode);
  }
  
  public ChangeMonomerPanel(int axis, NamedNode propertyNode) {
    super(axis, propertyNode);
    initSelectButtons();
    // boxSize starts at 200 by 16; addPropertyComponents and updateMonomerChooser widen it to a
    // full chooser row.
    boxSize = new Dimension(200, 16);
  }

    
  protected void initSelectButtons() {


    // Select All checks every radio button so that itemStateChanged rebuilds indexSelected in
    // button order and recomputes the selection and label.
    selectAllButton.setAction(new AbstractAction() 
      {
        @Override
        public void actionPerformed( ActionEvent actionEvent) {
          if ((null == monomerChooser) || (null == monomers) || (null == indexSelected)) {
            return;
          }
          indexSelected.clear();
          // deselect first so every chooser fires a selection event and is re-added
          clearMonomerChooser();
          for (int i=0; i < monomerChooser.length; i++) {
            monomerChooser[i].setSelected(true);
          }
        }
      });        
    selectAllButton.setText("Select All");

    // Clear Selections empties indexSelected, unchecks every button and resets the label to
    // Not-Set.
    clearSelectionsButton.setAction(new AbstractAction() 
      {
        @Override
        public void actionPerformed( ActionEvent actionEvent) {
          if ((null == monomerChooser) || (null == monomers) || (null == indexSelected)) {
            return;
          }
          clearIndxSelected();
          updateSelectedMonomer();
          updateChangeLabel();
        } 
      });        
    clearSelectionsButton.setText("Clear Selections");    
    
  }
  
  
  
  
  /**
   * True only once setStudy has created the scroll pane and the choosers.
   */
  public boolean componentsExists() {
    if ((null == scrollPane) || (null == study) || (null == monomerChooser)) {
      return false;
    }    
    return true;
  }
  
 
  
  /**
   * Lays the given buttons into fixed-size rows of buttonsPerRow, each row indented by 2*indent
   * and each button followed by horizontalOffset, then sizes the scroll pane to show between
   * minRows and maxRows rows. Both containers must be non-null or nothing is added.
   */
  protected void addChooserButtons(AbstractButton[] chooser, Box scrollView, JScrollPane scrollPane, int buttonsPerRow, int minRows, int maxRows, Dimension buttonSize, Dimension rowSize) {  
    if ((null == scrollView) || (null == scrollPane)) {
      return;
    }
    Box aBox = null;
    int rowsUsed = 0;
    for (int i=0; i < chooser.length; i++) {
      // A new row starts at the first button and at every multiple of buttonsPerRow; the finished
      // row is added before the next one is made.
      if ((null == aBox) || (0 == i % buttonsPerRow)) {
        if (null != aBox) {
          scrollView.add(aBox);
          scrollView.add(Box.createVerticalStrut(4));
        }
        rowsUsed++;
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(rowSize);
        aBox.setMaximumSize(rowSize);
        aBox.setPreferredSize(rowSize);      
        aBox.add(Box.createHorizontalStrut(2*indent));
      }
      chooser[i].setMinimumSize(buttonSize);
      chooser[i].setMaximumSize(buttonSize);
      chooser[i].setPreferredSize(buttonSize);      
      aBox.add(chooser[i]);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
    }  
    // With no buttons, a single empty row of boxSize keeps the view from collapsing.
    if (null == aBox) {
      aBox = Box.createHorizontalBox();
      aBox.add(Box.createRigidArea(boxSize));
    }
    scrollView.add(aBox);
    scrollView.add(Box.createVerticalStrut(4));
    // The visible height is the row count clamped to minRows and maxRows: 12 buttons at 5 per row
    // use 3 rows, raised to 4 with minRows 4; 50 buttons use 10 rows, held at 8 with maxRows 8.
    if (rowsUsed < minRows) {
      rowsUsed = minRows;
    }
    if (rowsUsed < maxRows) {
      maxRows = rowsUsed;
    }
    // The minimum height is three rows whatever minRows is.
    Dimension minScrollSize = new Dimension(boxSize.width+20, 3*(6+rowSize.height));
    Dimension maxScrollSize = new Dimension(boxSize.width+20, Math.min(rowsUsed, maxRows)*(6+rowSize.height));
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setMinimumSize(minScrollSize);
    scrollPane.setMaximumSize(maxScrollSize);
    scrollPane.setPreferredSize(maxScrollSize);      
  }
  
  
  
  @Override
  protected void addPropertyComponents() {
    // Stacks the change label, a separator, the two selection buttons and the chooser scroll pane;
    // nothing is added until setStudy has built the choosers.
    if (!componentsExists()) {
      return;
    }
    
    Dimension monomerSize = new Dimension(monomerWidth, labelSize.height);
    Dimension monomerGroupSize = new Dimension(monomerWidth, 2*labelSize.height);
    // With five buttons per line each row is 5*(135 + horizontalOffset) wide, and boxSize takes
    // this width for the scroll pane sizing in addChooserButtons.
    int rowWidth = monomerChooserPerLine*(monomerSize.width + horizontalOffset);
    Dimension rowSize = new Dimension(rowWidth, labelSize.height);
    Dimension rowGroupSize = new Dimension(rowWidth, 2*labelSize.height);
    boxSize = new Dimension(rowWidth, labelSize.height);
    
    Box aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);      
    aBox.add(changeLabel);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(8));    
    
    add(new JSeparator(SwingConstants.HORIZONTAL));
    add(Box.createVerticalStrut(8));    
    
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);      
    aBox.add(Box.createHorizontalStrut(indent));
    aBox.add(selectAllButton);
    aBox.add(Box.createHorizontalStrut(4));
    aBox.add(clearSelectionsButton);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(8));    
    
    add(scrollPane);


  }

  
  
  
  @Override
  public void updateContainer() {
    // No property values are read back into the choosers; with a node present the panel is only
    // marked unmodified.
    if (null == propertyNode) {
      return;
    }
    setModified(false);
  }
  
  
  
  @Override
  public void saveProperties() {
    // Saving goes through the superclass only when a property node is bound.
    if (null == propertyNode) {
      return;
    }
    super.saveProperties();
  }
  
  
  
  /**
   * Each deselection fires itemStateChanged, which removes that index from indexSelected unless
   * listenerMuted is set.
   */
  protected void clearMonomerChooser() {
    if (null == monomerChooser) {
      return;
    }
    for (int i=0; i < monomerChooser.length; i++) {
      monomerChooser[i].setSelected(false);
    }    
  }
  
  
  /**
   * Resets the list, the buttons, the selected array and the label together, so none of them
   * refers to a monomer the others have dropped.
   */
  protected void clearIndxSelected() {
    if (indexSelected.size() > 0) {
      indexSelected.clear();
    }
    clearMonomerChooser();  
    selected = null;
    updateChangeLabel();
  }
  

  
  /**
   * Maps indexSelected to monomers, keeping click order; an empty list or a missing monomers array
   * leaves selected null.
   */
  protected void updateSelectedMonomer() {
    if ((null == monomers) || (0 == indexSelected.size())) {
      selected = null;
      return;
    } 
    if (1 == indexSelected.size()) {
      int indx = indexSelected.get(0);
      selected = new Monomer[]{monomers[indx]};
      return;
    }      
    selected = new Monomer[indexSelected.size()];
    for (int i=0; i < indexSelected.size(); i++) {
      int indx = indexSelected.get(i);
      selected[i] = monomers[indx];
    }
    
  }
  
  
  
  protected void updateMonomerChooser() {
    if (null == study) {
      return;
    }
    boolean buildScrollView = false;
    DataServer monomerServer = study.getMonomers();
    // Keys are full names, so the TreeMap sorts the buttons alphabetically, and two monomers
    // sharing a full name keep only the later one.
    TreeMap <String, Monomer> monomerNames = new TreeMap<String, Monomer>();
    Iterator iter1 = monomerServer.iterator();
    while (iter1.hasNext()) {
      Monomer monomer = (Monomer) iter1.next();
      monomerNames.put(monomer.getFullName(), monomer);
    }
    // New buttons are made only when the count changes; the old ones lose this listener first so
    // they stop editing indexSelected.
    if ((null == monomerChooser) || (monomerChooser.length != monomerNames.size())) {
      if (null != monomerChooser) {
        for (int i=0; i < monomerChooser.length; i++) {
          monomerChooser[i].removeItemListener(this);
        }      
      }
      int i = 0;
      monomers = new Monomer[monomerNames.size()];
      monomerChooser = new JRadioButton[monomerNames.size()];
      Iterator<String> iter = monomerNames.keySet().iterator();
      while (iter.hasNext()) {
        String name = iter.next();
        monomers[i] = monomerNames.get(name);        
        monomerChooser[i] = new JRadioButton();
        monomerChooser[i].setText(name);
        monomerChooser[i].addItemListener(this);
        i++;
      }
      buildScrollView = true;
    } else {
      // With an unchanged count, the existing buttons are relabelled in place and keep their
      // listeners, so no rebuild is needed unless grouping changes below.
      int i = 0;
      Iterator<String> iter = monomerNames.keySet().iterator();
      while (iter.hasNext()) {
        String name = iter.next();
        monomers[i] = monomerNames.get(name);
        monomerChooser[i].setText(name);
        i++;
      }      
    }
    // Indices may now name different monomers, so any prior selection is dropped.
    clearIndxSelected();

    // Leaving grouped mode needs the flat layout rebuilt even when the buttons themselves were
    // reused.
    if (monomerChooser.length <= maxMonomerNoGroup) {
      if (null != monomerGroup) {
        buildScrollView = true;
      }
      monomerGroup = null;
      monomerGroupListener = null;
      monomerGroupPopup = null;
    } else {
      // For example, 105 monomers give (105 + 9)/10 = 11 groups, and the last one holds 5.
      int groupSize = (monomerChooser.length + monomerPerGroup - 1)/monomerPerGroup;
      // An existing group array is reused when it has exactly the needed size.
      if ((null == monomerGroup) || (monomerGroup.length != groupSize)) {
        buildScrollView = true;
        monomerGroup = new JButton[groupSize];
        monomerGroupListener = new PopupListener[groupSize];
        monomerGroupPopup = new JPopupMenu[groupSize];
        for (int i=0; i < groupSize; i++) {
          monomerGroup[i] = new JButton();
          monomerGroupPopup[i] = new JPopupMenu();
          monomerGroupListener[i] = new PopupListener(monomerGroupPopup[i]);
          monomerGroup[i].addMouseListener(monomerGroupListener[i]);
        }      
      }
            
      // Each radio button moves into its group's popup; when a group fills, its button gets a
      // two-line label of its first and last names. With 105 monomers, i = 9 labels group 0 with
      // buttons 0 and 9, and i = 99 finishes group 9 and sets first to button 100.
      int grp = 0;
      JRadioButton first = monomerChooser[0]; 
      monomerGroup[0].removeAll();
      monomerGroupPopup[0].removeAll();
      for (int i=0; i < monomerChooser.length; i++) {
        monomerGroupPopup[grp].add(monomerChooser[i]);
        if (0 == (i+1)%monomerPerGroup) {
          monomerGroup[grp].setText("<html>" + first.getText() + "<br>" + monomerChooser[i].getText() + "</html>");
          grp++;
          if (grp < monomerGroup.length) {
            monomerGroup[grp].removeAll();
            monomerGroupPopup[grp].removeAll();
          }
          if (i+1 < monomerChooser.length) {
            first = monomerChooser[i+1];
          } else {
            first = null;
          }
        }
      }
      // A partial last group is labelled here: with 105 monomers group 10 shows buttons 100 to
      // 104. A count that is an exact multiple of monomerPerGroup leaves first null and skips
      // this.
      if (null != first) {
        JRadioButton last = monomerChooser[monomerChooser.length-1];
        monomerGroup[grp].setText("<html>" + first.getText() + "<br>" + last.getText() + "</html>");
      }
    }
    
    if (!buildScrollView) {
      return;
    }
    Dimension monomerSize = new Dimension(monomerWidth, labelSize.height);
    Dimension monomerGroupSize = new Dimension(monomerWidth, 2*labelSize.height);
    int rowWidth = monomerChooserPerLine*(monomerWidth + horizontalOffset);
    Dimension rowSize = new Dimension(rowWidth, labelSize.height);
    Dimension rowGroupSize = new Dimension(rowWidth, 2*labelSize.height);
    boxSize = new Dimension(rowWidth, labelSize.height);
    // The scroll pane is created once around scrollView; rebuildPanel is raised so the next
    // buildPanel adds it.
    if (null == scrollPane) {
      scrollPane = new JScrollPane(scrollView);
      rebuildPanel = true;
    } 
    scrollView.removeAll();
    
    if (null == monomerGroup) {
      addChooserButtons(monomerChooser, scrollView, scrollPane, monomerChooserPerLine, minMonomerScrollLines, maxMonomerScrollLines, monomerSize, rowSize);
    } else {
      addChooserButtons(monomerGroup, scrollView, scrollPane, monomerGroupPerLine, minMonomerScrollLines, maxMonomerScrollLines, monomerGroupSize, rowGroupSize);
    }
    
  }
  
  
  
  /**
   * Text grows terser with size: null for null or empty, the full name for one monomer,
   * comma-separated short names for two to four, and char codes for five or more.
   */
  public static String getMonomerText(Monomer[] value) {
    if ((null == value) || (0 == value.length)) {
      return null;
    }
    if (1 == value.length) {
      return value[0].getFullName();
    }
    StringBuilder sBuff = new StringBuilder(64);
    if (value.length < 5) {
      for (int i=0; i < value.length; i++) {
        sBuff.append(value[i].getShortName());
        if (i+1 < value.length) {
          sBuff.append(", ");
        }
      }
    } else {     
      for (int i=0; i < value.length; i++) {
        sBuff.append(value[i].getCharCode());
        if (i+1 < value.length) {
          sBuff.append(", ");
        }
      }
    }    
    return sBuff.toString();
  }
  
  
  
  /**
   * Without a study the label is left unchanged; an unset selection shows as Not-Set, and an
   * origin turns the text into a change from the origin to the selection.
   */
  protected void updateChangeLabel() {
    if (null == study) {
      return;
    }
    StringBuilder sBuff = new StringBuilder();
    if (null == origin) {
      sBuff.append("Selected Monomer ");
    } else {
      sBuff.append(String.format("Change Monomer %s  to  ", getMonomerText(origin) ));
    }
    if (null == selected) {
      sBuff.append("Not-Set");
    } else {
      sBuff.append(getMonomerText(selected));
    }
    changeLabel.setText(sBuff.toString());
  }
  
  
  
  public void setOrigin(Monomer[] value) {
    origin = value;
    updateChangeLabel();
    if (rebuildPanel) {
      buildPanel();
    }
  }
  
  
  public Monomer[] getOrigin() {
    return origin;
  }
  
  
  
  /**
   * Sets the array directly; indexSelected and the radio buttons are not touched, so the next
   * checked or unchecked button recomputes selected from indexSelected.
   */
  public void setSelected(Monomer[] value) {
    selected = value;
    updateChangeLabel();
    if (rebuildPanel) {
      buildPanel();
    }
  }
  
  
  public Monomer[] getSelected() {
    return selected;
  }
  
  
  
  /**
   * updateMonomerChooser returns early without a study, so the extra clearIndxSelected still
   * resets the selection, though the label is only rewritten when a study is set.
   */
  public void setStudy(Study value) {
    study = value;
    updateMonomerChooser();
    clearIndxSelected();
    if (rebuildPanel) {
      buildPanel();
    }
  }
  
  
  
  public Study getStudy() {
    return study;
  }
  
  
  
  /**
   * Compares by identity and returns -1 for any button that is not a monomer chooser.
   */
  protected int getMonomerChooserIndx(AbstractButton source) {
    if (null == monomerChooser) {
      return -1;
    }
    for (int i=0; i < monomerChooser.length; i++) {
      if (source == monomerChooser[i]) {
        return i;
      }
    }
    return -1;
  }
  
  
  
  @Override
  public void itemStateChanged(ItemEvent itemEvent) {
    // Muted events change nothing, not even the buildPanel call.
    if (listenerMuted) {
      return;
    }
    if (null == itemEvent) {
      return;
    }
    Object source = itemEvent.getSource();
    if ((null == source) || !(source instanceof AbstractButton)) {
      return;
    }
    AbstractButton button = (AbstractButton) source;
    
    int indx = getMonomerChooserIndx(button);
    if (-1 != indx) {
      Integer index = indx;
      // A checked button is appended, so indexSelected keeps click order; an unchecked one is
      // removed by value, not by position.
      if (button.isSelected()) {
        indexSelected.add(index);
      } else {
        int indexOf = indexSelected.indexOf(index);
        if (indexOf >= 0) {
          indexSelected.remove(indexOf);
        }
      }
      updateSelectedMonomer();
      // Picking from a group popup closes all popups.
      if (null != monomerGroupPopup) {
        for (int i=0; i < monomerGroupPopup.length; i++) {
          monomerGroupPopup[i].setVisible(false);
        }
      }
      updateChangeLabel();
    }
    // Runs for any button event, including ones from buttons that are not choosers.
    if (rebuildPanel) {
      buildPanel();
    }

  }
  
  
  /**
   * Opens its popup at the press point when a group button is pressed with the left or right mouse
   * button.
   */
  protected class PopupListener extends MouseAdapter {
    protected JPopupMenu popup = null;

    public PopupListener(JPopupMenu value) {
      popup = value;
    }

    @Override
    public void mousePressed(MouseEvent e) {
      showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      showPopup(e);
    }

    private void showPopup(MouseEvent e) {
      int id = e.getID();
      int button = e.getButton();
      
      // Release events also reach this method but fail the MOUSE_PRESSED test, so the popup opens
      // once per click.
      if ((null != popup) && (MouseEvent.MOUSE_PRESSED == id) && ((MouseEvent.BUTTON1 == button) || (MouseEvent.BUTTON3 == button))) {
        popup.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }
  
}
