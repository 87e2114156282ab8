/*
 * Builds a Swing property panel that lets the user restrict each observed axis either to a
 * first/last residue range or by an atom/residue type button, and stores those choices on the
 * property node. updateCachedState reads the node's observedAxis map and sizes the per-axis
 * labels, spinners and buttons to match it, then caps the spinners by the molecule's sequence
 * length. updateContainer loads saved values into those widgets with item events muted, and
 * saveProperties writes them back. The two checkboxes drive updateResidStartEnd and
 * updateAtomResidType, which enable or disable the matching widgets.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.tree.DefaultTreeModel;

public class ResidueAtomFilterPanel extends PropertyPanel {

  /**
   * Its keys become the axis names shown as column headers; the values are not read by this class.
   */
  protected HashMap<String, Object> observedAxis = null;
  protected HashMap<String, Object> atomType = null; 
  protected NamedNode moleculeNode = null;
  /**
   * Residue letters of all sequence groups joined into one string, or null when the molecule node
   * or its sequence is missing.
   */
  protected String sequence = null;
  /**
   * Starts as "Protein", but updateCachedState clears it to null and sets it again only when a
   * molecule node is found.
   */
  protected String polymerType = "Protein";
  protected JCheckBox residueRange = new JCheckBox("By Residue Range");
  protected JLabel resStartLabel = new JLabel("First Residue");
  protected JLabel resEndLabel = new JLabel("Last Residue");
  /**
   * This array and the three arrays below share one length, the size of observedAxis, and index i
   * in each refers to the same axis.
   */
  protected JLabel[] axisNameLabel = null;
  protected JSpinner[] resStartSpinner = null;
  protected JSpinner[] resEndSpinner = null;
  protected JCheckBox atomResidueType = new JCheckBox("By Atom/Residue Range"); 
  protected JButton[] atomResidueTypeButton = null;

  public ResidueAtomFilterPanel() {
    this(1, (NamedNode)null);
  }

  public ResidueAtomFilterPanel(int displayAxis) {
    this(displayAxis, (NamedNode)null);
  }

  public ResidueAtomFilterPanel(NamedNode propertyNode) {
    this(1, propertyNode);
  }

  /**
   * With a null property node, updateContainer returns at once, so no per-axis widgets exist until
   * a node is set.
   */
  public ResidueAtomFilterPanel(int displayAxis, NamedNode propertyNode) {
    super(displayAxis, propertyNode);
    boxSize = new Dimension(600, 16);
    residueRange.addItemListener(this);
    atomResidueType.addItemListener(this);
    residueRange.setSelected(false);
    atomResidueType.setSelected(false);
    // The atom/residue checkbox starts disabled; setEnabled turns it on along with the panel.
    atomResidueType.setEnabled(false);
    updateResidStartEnd();
    updateAtomResidType();
    updateContainer();
    // Only the exact class builds here, so a subclass can build the panel after its own fields are
    // initialised.
    if (ResidueAtomFilterPanel.class == getClass()) {
      buildPanel();
    }
  }

  /**
   * Adds six rows: project name, axis headers, the residue range checkbox, the first residue
   * spinners, the last residue spinners, and the atom/residue checkbox with its buttons. Nothing
   * is added until a property node with axes has created the per-axis arrays.
   */
  protected void addPropertyComponents() {
    if (null == axisNameLabel) return;
    if (null == residueRange) return;
    if (null == resStartLabel) return;
    if (null == resEndLabel) return;
    Dimension axisSize = new Dimension(800, labelSize.height);
    Box aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    JLabel aLabel = new JLabel("Project");
    aLabel.setMinimumSize(labelSize);
    aLabel.setMaximumSize(labelSize);
    aLabel.setPreferredSize(labelSize);
    aBox.add(aLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    aLabel = new JLabel(getProjectName());
    aLabel.setMinimumSize(titleSize);
    aLabel.setMaximumSize(titleSize);
    aLabel.setPreferredSize(titleSize);
    aBox.add(aLabel);
    add(aBox);
    add(Box.createVerticalStrut(18));
    // Every per-axis column is 120 wide, and headers, spinners and buttons all use this size so
    // they stay in columns.
    axisSize = new Dimension(120, labelSize.height);
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    // Matches the indent strut, label width and offset strut that precede the spinners in the
    // residue rows, so each header sits above its spinner column.
    int offset = 2* indent + labelSize.width + horizontalOffset;
    aBox.add(Box.createHorizontalStrut(offset));
    for (int axis = 0; axis < axisNameLabel.length; axis++) {
      axisNameLabel[axis].setMinimumSize(axisSize);
      axisNameLabel[axis].setMaximumSize(axisSize);
      axisNameLabel[axis].setPreferredSize(axisSize);
      axisNameLabel[axis].setHorizontalAlignment(JLabel.CENTER);
      aBox.add(axisNameLabel[axis]);
      // The 6-pixel gap goes between columns only, never after the last, the same as in the
      // spinner and button rows.
      if ((axis+1) < axisNameLabel.length) aBox.add(Box.createHorizontalStrut(6));
    }
    add(aBox);
    add(Box.createVerticalStrut(6));
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    residueRange.setMinimumSize(titleSize);
    residueRange.setMaximumSize(titleSize);
    residueRange.setPreferredSize(titleSize);
    aBox.add(residueRange);
    add(aBox);
    add(Box.createVerticalStrut(6));
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    resStartLabel.setMinimumSize(labelSize);
    resStartLabel.setMaximumSize(labelSize);
    resStartLabel.setPreferredSize(labelSize);
    resStartLabel.setHorizontalAlignment(JLabel.LEFT);
    aBox.add(Box.createHorizontalStrut(2 * indent));
    aBox.add(resStartLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    for (int axis = 0; axis < resStartSpinner.length; axis++) {
      resStartSpinner[axis].setMinimumSize(axisSize);
      resStartSpinner[axis].setMaximumSize(axisSize);
      resStartSpinner[axis].setPreferredSize(axisSize);
      aBox.add(resStartSpinner[axis]);
      if ((axis+1) < resStartSpinner.length) aBox.add(Box.createHorizontalStrut(6));
    }
    add(aBox);
    add(Box.createVerticalStrut(6));
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    resEndLabel.setMinimumSize(labelSize);
    resEndLabel.setMaximumSize(labelSize);
    resEndLabel.setPreferredSize(labelSize);
    resEndLabel.setHorizontalAlignment(JLabel.LEFT);
    aBox.add(Box.createHorizontalStrut(2 * indent));
    aBox.add(resEndLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    for (int axis = 0; axis < resEndSpinner.length; axis++) {
      resEndSpinner[axis].setMinimumSize(axisSize);
      resEndSpinner[axis].setMaximumSize(axisSize);
      resEndSpinner[axis].setPreferredSize(axisSize);
      aBox.add(resEndSpinner[axis]);
      if ((axis+1) < resEndSpinner.length) aBox.add(Box.createHorizontalStrut(6));
    }
    add(aBox);
    add(Box.createVerticalStrut(18));
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    atomResidueType.setMinimumSize(labelSize);
    atomResidueType.setMaximumSize(labelSize);
    atomResidueType.setPreferredSize(labelSize);
    atomResidueType.setHorizontalAlignment(JLabel.LEFT);
    aBox.add(atomResidueType);
    // The checkbox takes the label width, so this strut of 2 * indent + horizontalOffset puts the
    // buttons at the same x position as the spinners.
    aBox.add(Box.createHorizontalStrut(2 * indent + horizontalOffset)); 
    for (int axis = 0; axis < atomResidueTypeButton.length; axis++) {
      atomResidueTypeButton[axis].setMinimumSize(axisSize);
      atomResidueTypeButton[axis].setMaximumSize(axisSize);
      atomResidueTypeButton[axis].setPreferredSize(axisSize);
      aBox.add(atomResidueTypeButton[axis]);
      if ((axis+1) < atomResidueTypeButton.length) aBox.add(Box.createHorizontalStrut(6));
    }
    // Glue takes up the width left over on the right, keeping the buttons packed to the left.
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(6));
  }

  /**
   * Rebuilds the cached axis widgets and molecule data from the current property node. Called on
   * every load and before every save, so the widgets always match the node's axes.
   */
  protected void updateCachedState() {
    // Cleared first, so a node without a molecule leaves them null instead of keeping values from
    // a previous node.
    moleculeNode = null;
    sequence = null;
    polymerType = null;
    if (null == propertyNode) return;
    observedAxis = propertyNode.getPropertyMap("observedAxis");
    atomType = propertyNode.getPropertyMap("atomType");
    if (null != observedAxis) {
      if (null != axisNameLabel) {
        // Only a change in axis count rebuilds the labels. With the same count, the old labels are
        // kept and renamed to the current axes.
        if (observedAxis.size() != axisNameLabel.length) axisNameLabel = null;
      }
      if (null == axisNameLabel) {
        axisNameLabel = new JLabel[observedAxis.size()];
        for (int i = 0; i < axisNameLabel.length; i++) {
          axisNameLabel[i] = new JLabel();
        }
      }
      // Header order follows the HashMap's key iteration order; import and export match values by
      // label text, so each value stays with its axis name whatever the order.
      Set<String> axisSet = observedAxis.keySet();
      int j = 0;
      Iterator<String> iter = axisSet.iterator();
      while (iter.hasNext()) {
        axisNameLabel[j].setText(iter.next());
        j++;
      }
      // An array is rebuilt only when its length differs from the label count, so existing
      // spinners keep their values when the axis count is unchanged.
      if (null != resStartSpinner) {
        if (axisNameLabel.length != resStartSpinner.length) {
          resStartSpinner = null;
        }
      }
      if (null == resStartSpinner) { 
        resStartSpinner = new JSpinner[axisNameLabel.length];
        for (int i = 0; i < axisNameLabel.length; i++) {
          // A new first-residue spinner starts at 0 with range 0 to 999.
          SpinnerNumberModel spinnerModel = new SpinnerNumberModel(0, 0, 999, 1);
          resStartSpinner[i] = new JSpinner(spinnerModel);
        }
      }
      if (null != resEndSpinner) {
        if (axisNameLabel.length != resEndSpinner.length) {
          resEndSpinner = null;
        }
      }
      if (null == resEndSpinner) {
        resEndSpinner = new JSpinner[axisNameLabel.length];
        for (int i = 0; i < axisNameLabel.length; i++) {
          // A new last-residue spinner starts at 999, the top of its range, so the default covers
          // every residue.
          SpinnerNumberModel spinnerModel = new SpinnerNumberModel(999, 0, 999, 1);
          resEndSpinner[i] = new JSpinner(spinnerModel);
        }
      }
      if (null != atomResidueTypeButton) {
        if (axisNameLabel.length != atomResidueTypeButton.length) {
          atomResidueTypeButton = null;
        }
      }
      if (null == atomResidueTypeButton) {
        atomResidueTypeButton = new JButton[axisNameLabel.length];
        for (int i = 0; i < axisNameLabel.length; i++) {
          atomResidueTypeButton[i] = new JButton("All Atoms");
        }
      }
    } else {
      // Without axes all per-axis arrays are dropped, which makes layout, import, export and the
      // enable updates skip them.
      axisNameLabel = null;
      resStartSpinner = null;
      resEndSpinner = null;
      atomResidueTypeButton = null;
    }
    // Reapplies the checkbox states to any newly created spinners and buttons.
    updateResidStartEnd();
    updateAtomResidType();
    // The molecule data is looked up from the parent of the property node under "Molecules".
    NamedNode expNode = (NamedNode)propertyNode.getParent();
    moleculeNode = masterModel.expNodeToPropertyNode(expNode, "Molecules");
    if (null == moleculeNode) return;
    polymerType = (String)moleculeNode.getMetaData("type");
    if (null == polymerType) polymerType = "Protein";
    String[] sequenceByGroup = (String[])moleculeNode.getProperties("sequence");
    if (null == sequenceByGroup) return;
    StringBuilder sBuff = new StringBuilder(512);
    for (int i = 0; i < sequenceByGroup.length; i++) {
      if (null == sequenceByGroup[i]) continue;
      // The regex removes backslashes, pipes and whitespace, so "AC\D|E F" becomes "ACDEF".
      sBuff.append(sequenceByGroup[i].replaceAll("[\\\\|\\s]", ""));
    }
    sequence = sBuff.toString();
    // toString never returns null, so this block runs whenever a sequence array was found.
    if (null != sequence) {
      if (null != axisNameLabel) {
        for (int i = 0; i < axisNameLabel.length; i++) {
          SpinnerNumberModel spinnerModel = (SpinnerNumberModel)resStartSpinner[i].getModel();
          // The maximum becomes one past the sequence length: a 120-residue sequence lets both
          // spinners go up to 121.
          spinnerModel.setMaximum(sequence.length() + 1);
          spinnerModel = (SpinnerNumberModel)resEndSpinner[i].getModel();
          spinnerModel.setMaximum(sequence.length() + 1);
        }
      }
    }
  }

  /**
   * Loads the property node into the widgets: refreshes the cache, imports stored values,
   * reapplies the enabled states and marks the panel unmodified.
   */
  public void updateContainer() {
    if (null == propertyNode) return;
    if (null == residueRange) return;
    if (null == resStartLabel) return;
    if (null == resEndLabel) return;
    // While muted, this class's itemStateChanged ignores the checkbox changes made by
    // importResidueRange; the enable updates are made explicitly below instead.
    itemListenerMuted = true;
    updateCachedState();
    importResidueRange();
    updateResidStartEnd();
    updateAtomResidType();
    setModified(false);
    itemListenerMuted = false;
  }

  public void saveProperties() {
    if (null == propertyNode) return;
    // Refreshing first makes the widget arrays match the node's current axes before their values
    // are exported.
    updateCachedState();
    exportResidueRange();
    super.saveProperties();
  }

  /**
   * Copies the stored checkbox flags and per-axis ranges into the widgets. An axis missing from a
   * map falls back to 0 for the start and 999 for the end. Stored values must be Integers, given
   * the casts.
   */
  protected void importResidueRange() {
    if (null == propertyNode) return;
    if (null == residueRange) return;
    if (null == axisNameLabel) return;
    if (null == resStartSpinner) return;
    if (null == resEndSpinner) return;
    residueRange.setSelected(propertyNode.getBooleanMetaData("residueRangeEnabled"));
    HashMap<String, Object> resStart = propertyNode.getPropertyMap("resStart");
    HashMap<String, Object> resEnd = propertyNode.getPropertyMap("resEnd");
    for (int i = 0; i < axisNameLabel.length; i++) {
      String axisName = axisNameLabel[i].getText();
      if ((null != resStart) && (resStart.containsKey(axisName))) {
        resStartSpinner[i].setValue((Integer)resStart.get(axisName));
      } else {
        resStartSpinner[i].setValue(0);
      }
      if ((null != resEnd) && (resEnd.containsKey(axisName))) {
        resEndSpinner[i].setValue((Integer)resEnd.get(axisName));
      } else {
        resEndSpinner[i].setValue(999);
      }
    }
    atomResidueType.setSelected(propertyNode.getBooleanMetaData("atomResidueTypeEnabled"));
  }

  /**
   * Writes the checkbox flags and fresh start/end maps keyed by axis label text; each spinner
   * value goes through Number.intValue so it is stored as an Integer.
   */
  protected void exportResidueRange() {
    if (null == propertyNode) return;
    if (null == axisNameLabel) return;
    if (null == resStartSpinner) return;
    if (null == resEndSpinner) return;
    propertyNode.putMetaData("residueRangeEnabled", residueRange.isSelected());
    HashMap<String, Integer> resStart = new HashMap<String, Integer>();
    HashMap<String, Integer> resEnd = new HashMap<String, Integer>();
    for (int i = 0; i < axisNameLabel.length; i++) {
      String axisName = axisNameLabel[i].getText();
      Integer value = ((Number)resStartSpinner[i].getValue()).intValue();
      resStart.put(axisName, value);
      value = ((Number)resEndSpinner[i].getValue()).intValue();
      resEnd.put(axisName, value);
    }
    propertyNode.setProperty((DefaultTreeModel)masterModel, "resStart", resStart);
    propertyNode.setProperty((DefaultTreeModel)masterModel, "resEnd", resEnd);
    propertyNode.putMetaData("atomResidueTypeEnabled", atomResidueType.isSelected());
  }

  /**
   * The panel is rebuilt after loading, so its rows follow the new node's axis count.
   */
  public void setPropertyNode(NamedNode value) {
    super.setPropertyNode(value);
    updateContainer();
    buildPanel();
  }

  public void setEnabled(boolean value) {
    boolean oldValue = isEnabled();
    super.setEnabled(value);
    // Children are touched only when the enabled state changes or the atom/residue checkbox differs.
    if ((oldValue != value) || (atomResidueType.isEnabled() != value)) {
      residueRange.setEnabled(value);
      resStartLabel.setEnabled(value && residueRange.isSelected());
      resEndLabel.setEnabled(value && residueRange.isSelected());
      atomResidueType.setEnabled(value);
      // the per-axis components exist only once a property node with axes is loaded
      if (null != axisNameLabel) {
        for (int axis = 0; axis < axisNameLabel.length; axis++) {
          axisNameLabel[axis].setEnabled(value);
          // A spinner is enabled only when the panel is enabled and the residue range box is
          // checked; the buttons below follow the atom/residue box the same way.
          resStartSpinner[axis].setEnabled(value && residueRange.isSelected());
          resEndSpinner[axis].setEnabled(value && residueRange.isSelected());
          atomResidueTypeButton[axis].setEnabled(value && atomResidueType.isSelected());
        }
      }
    }
  }

  public void itemStateChanged(ItemEvent itemEvent) {
    // The base class handles the event before the mute check, so its handling runs even while this
    // class ignores the event.
    super.itemStateChanged(itemEvent);
    if (itemListenerMuted) return;
    if (null == itemEvent) return;
    if (null == resStartLabel) return;
    if (null == resEndLabel) return;
    Object sourceObj = itemEvent.getSource();
    if (sourceObj == residueRange) {
      updateResidStartEnd();
    }
    if (sourceObj == atomResidueType) {
      updateAtomResidType();
    }
  }

  /**
   * Enables the range labels and both spinner rows exactly when the residue range box is checked;
   * the loop relies on the spinner arrays having the label array's length.
   */
  public void updateResidStartEnd() {
    if (null == residueRange) return;
    if (null == resStartSpinner) return;
    if (null == resEndSpinner) return;
    boolean enabled = residueRange.isSelected();
    resStartLabel.setEnabled(enabled);
    resEndLabel.setEnabled(enabled);
    for (int axis = 0; axis < axisNameLabel.length; axis++) {
      resStartSpinner[axis].setEnabled(enabled);
      resEndSpinner[axis].setEnabled(enabled);
    }
  }

  public void updateAtomResidType() {
    if (null == atomResidueType) return;
    if (null == atomResidueTypeButton) return;
    // Each type button is enabled exactly when the atom/residue box is checked.
    boolean enabled = atomResidueType.isSelected();
    for (int axis = 0; axis < axisNameLabel.length; axis++) {
      atomResidueTypeButton[axis].setEnabled(enabled);
    }
  }

}
