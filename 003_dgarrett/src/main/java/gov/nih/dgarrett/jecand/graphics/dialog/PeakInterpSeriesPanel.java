/*
 * Builds a Swing panel for editing peak-refinement settings that are stored as properties on a
 * tree of named nodes. The settings are a matrix volume selector's on-plane and perpendicular
 * sizes, plus an interpolation method for the initial and the ensuing step; a level count and a
 * selection center apply only to the contour-average method. updateContainer caches the child
 * nodes of the property node and of each view node, creating any that are missing, then imports
 * their values into the widgets. saveProperties walks the same nodes and exports the widget values
 * back, and static helpers read the interpolator names straight from a view node without a panel.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Dimension;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * The cached nodes are valid only for the node last passed to updateCachedNodes, so every import
 * or export must follow a call to it for the same node.
 */
public
class PeakInterpSeriesPanel
  extends PropertyPanel {

  /**
   * Uses axis 1 and no property node.
   */
  public PeakInterpSeriesPanel()
    { this(1, (NamedNode) null); }

  public PeakInterpSeriesPanel(int axis)
    { this(axis, (NamedNode) null); }

  public PeakInterpSeriesPanel(NamedNode propertyNode)
    { this(1, propertyNode); }

  /**
   * Builds the panel only for this exact class; a subclass instance skips buildPanel here, so the
   * subclass constructor decides when to build after its own fields are set.
   */
  public PeakInterpSeriesPanel(int axis, NamedNode propertyNode) {
    super(axis, propertyNode);
    // Replaces the inherited sizes; labelSize keeps its inherited height and becomes 150 wide.
    boxSize = new Dimension(600, 16);
    labelSize = new Dimension(150, labelSize.height);

    // Both choosers report to itemStateChanged, which re-enables the contour-average fields after
    // each change of method.
    initInterpChooser.addItemListener(this);
    ensuingInterpChooser.addItemListener(this);
    // With no property node and no view nodes, this only sets the enabled states of the
    // contour-average fields.
    updateContainer();

    if (PeakInterpSeriesPanel.class == getClass()) buildPanel();

  } // PeakInterpSeriesPanel( int axis, NamedNode propertyNode)


  /**
   * The null checks make the method return early when it runs before this class's field
   * initializers have run, which is the case for any call made from the superclass constructor.
   */
  protected void addPropertyComponents() {
    if ((null == interpolateLabel) || (null == initInterpChooser)
         || (null == headerLabel) || (null == nameLabel))
      return;

    int columnOffset = 16;
    Dimension sizeOnline = new Dimension(800, labelSize.height);
    // Width and height of the two size spinners.
    Dimension propertySize = new Dimension(50, 16);
    // Narrows the label by one indent so that indent strut plus label still spans labelSize.width;
    // for example, with an indent of 10 the label is 140 wide, and 10 + 140 = 150 keeps the value
    // columns aligned.
    Dimension indentLabelSz = new Dimension(labelSize.width - indent, 16);
    Box aBox = Box.createHorizontalBox();
    // Pinning minimum, maximum and preferred size to the same value makes each row ask for exactly
    // boxSize, 600 by 16.
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);

    matrixVolumeLabel.setMinimumSize(titleSize);
    matrixVolumeLabel.setMaximumSize(titleSize);
    matrixVolumeLabel.setPreferredSize(titleSize);
    aBox.add(matrixVolumeLabel);
    add(aBox);
    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    sizeOnPlaneLabel.setMinimumSize(labelSize);
    sizeOnPlaneLabel.setMaximumSize(labelSize);
    sizeOnPlaneLabel.setPreferredSize(labelSize);
    // The two size rows are indented twice, one level deeper than the contour-average rows below.
    aBox.add(Box.createHorizontalStrut(2 * indent));
    aBox.add(sizeOnPlaneLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    sizeOnPlaneChooser.setMinimumSize(propertySize);
    sizeOnPlaneChooser.setMaximumSize(propertySize);
    sizeOnPlaneChooser.setPreferredSize(propertySize);
    aBox.add(sizeOnPlaneChooser);
    add(aBox);
    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    sizePerpLabel.setMinimumSize(labelSize);
    sizePerpLabel.setMaximumSize(labelSize);
    sizePerpLabel.setPreferredSize(labelSize);
    aBox.add(Box.createHorizontalStrut(2 * indent));
    aBox.add(sizePerpLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    sizePerpChooser.setMinimumSize(propertySize);
    sizePerpChooser.setMaximumSize(propertySize);
    sizePerpChooser.setPreferredSize(propertySize);
    aBox.add(sizePerpChooser);
    add(aBox);
    add(Box.createVerticalStrut(10));

    // Separates the volume selector section from the interpolation section.
    add(new JSeparator(SwingConstants.HORIZONTAL));
    add(Box.createVerticalStrut(10));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    // This leading strut equals the label column plus its gap, for example 150 + horizontalOffset,
    // so the two headers sit above the initial and ensuing columns.
    aBox.add(Box.createHorizontalStrut(labelSize.width + horizontalOffset));
    initExpLabel.setMinimumSize(labelSize);
    initExpLabel.setMaximumSize(labelSize);
    initExpLabel.setPreferredSize(labelSize);
    aBox.add(initExpLabel);
    // The same 16-pixel gap is used between the two columns in every later row, so the initial and
    // ensuing widgets line up under their headers.
    aBox.add(Box.createHorizontalStrut(columnOffset));
    ensuingExpLabel.setMinimumSize(labelSize);
    ensuingExpLabel.setMaximumSize(labelSize);
    ensuingExpLabel.setPreferredSize(labelSize);
    aBox.add(ensuingExpLabel);
    add(aBox);
    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    interpolateLabel.setMinimumSize(labelSize);
    interpolateLabel.setMaximumSize(labelSize);
    interpolateLabel.setPreferredSize(labelSize);
    aBox.add(interpolateLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    // Both choosers take the label size, so each column is as wide as its header.
    initInterpChooser.setMinimumSize(labelSize);
    initInterpChooser.setMaximumSize(labelSize);
    initInterpChooser.setPreferredSize(labelSize);
    aBox.add(initInterpChooser);
    aBox.add(Box.createHorizontalStrut(columnOffset));
    ensuingInterpChooser.setMinimumSize(labelSize);
    ensuingInterpChooser.setMaximumSize(labelSize);
    ensuingInterpChooser.setPreferredSize(labelSize);
    aBox.add(ensuingInterpChooser);
    add(aBox);
    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    numSelectedLabel.setMinimumSize(indentLabelSz);
    numSelectedLabel.setMaximumSize(indentLabelSz);
    numSelectedLabel.setPreferredSize(indentLabelSz);
    // These rows use one indent strut plus the narrowed label, so they total the full label
    // column.
    aBox.add(Box.createHorizontalStrut(indent));
    aBox.add(numSelectedLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    initNumSelected.setMinimumSize(labelSize);
    initNumSelected.setMaximumSize(labelSize);
    initNumSelected.setPreferredSize(labelSize);
    aBox.add(initNumSelected);
    aBox.add(Box.createHorizontalStrut(columnOffset));
    ensuingNumSelected.setMinimumSize(labelSize);
    ensuingNumSelected.setMaximumSize(labelSize);
    ensuingNumSelected.setPreferredSize(labelSize);
    aBox.add(ensuingNumSelected);
    add(aBox);
    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    centerOfSelectionLabel.setMinimumSize(indentLabelSz);
    centerOfSelectionLabel.setMaximumSize(indentLabelSz);
    centerOfSelectionLabel.setPreferredSize(indentLabelSz);
    aBox.add(Box.createHorizontalStrut(indent));
    aBox.add(centerOfSelectionLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    initCenterOfSelection.setMinimumSize(labelSize);
    initCenterOfSelection.setMaximumSize(labelSize);
    initCenterOfSelection.setPreferredSize(labelSize);
    // Right alignment for the numeric field.
    initCenterOfSelection.setHorizontalAlignment(SwingConstants.RIGHT);
    aBox.add(initCenterOfSelection);
    aBox.add(Box.createHorizontalStrut(columnOffset));
    ensuingCenterOfSelection.setMinimumSize(labelSize);
    ensuingCenterOfSelection.setMaximumSize(labelSize);
    ensuingCenterOfSelection.setPreferredSize(labelSize);
    ensuingCenterOfSelection.setHorizontalAlignment(SwingConstants.RIGHT);
    aBox.add(ensuingCenterOfSelection);
    add(aBox);
    add(Box.createVerticalStrut(12));

  } // addPropertyComponents()


  /**
   * Clears the three caches, then finds or creates peakRefine under viewNode with its children
   * initialInterpolate and ensuingInterpolate, and peakRefine/forAllProjects/matrixVolumeSelector.
   * Each missing node is created with the view node's parent node class. The caches stay null when
   * viewNode is null, or when forAllProjects is false and no project name is set. In that case the
   * import methods fall back to the view node's own properties or to defaults, and the export
   * methods return without writing.
   */
  protected void updateCachedNodes(NamedNode viewNode) {
    // Cleared first so that no node left from an earlier call survives an early return.
    initInterpNode = null;
    ensuingInterpNode = null;
    volumeSelectorNode = null;
    if ((null == viewNode) || ((null == projectName) && !forAllProjects)) return;

    NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
    if (null == peakRefineNode)
      peakRefineNode = viewNode.createNamedNode(
          masterModel, "peakRefine", viewNode.getParentNodeClass(), false);

    NamedNode forAllNode = peakRefineNode.getChildWithName("forAllProjects");
    if (null == forAllNode)
      forAllNode = peakRefineNode.createNamedNode(
          masterModel, "forAllProjects", viewNode.getParentNodeClass(), false);
    // The volume selector always sits under forAllProjects; projectName takes part only in the
    // gate above.
    volumeSelectorNode = forAllNode.getChildWithName("matrixVolumeSelector");
    if (null == volumeSelectorNode)
      volumeSelectorNode = forAllNode.createNamedNode(
          masterModel, "matrixVolumeSelector", viewNode.getParentNodeClass(), false);

    initInterpNode = peakRefineNode.getChildWithName("initialInterpolate");
    if (null == initInterpNode)
      initInterpNode = peakRefineNode.createNamedNode(
          masterModel, "initialInterpolate", viewNode.getParentNodeClass(), false);

    ensuingInterpNode = peakRefineNode.getChildWithName("ensuingInterpolate");
    if (null == ensuingInterpNode)
      ensuingInterpNode = peakRefineNode.createNamedNode(
          masterModel, "ensuingInterpolate", viewNode.getParentNodeClass(), false);

  } // updateCachedNodes( viewNode)


  /**
   * For each node, updateCachedNodes must run before the imports because they read the caches. The
   * property node is handled first and then each view node in order, so with two view nodes the
   * widgets end up showing the second view node's values.
   */
  public void updateContainer() {
    if ((null == headerLabel) || (null == nameLabel)) return;

    // Muting keeps this class's item handling from running on each programmatic selection; the
    // enabled states are set once, below.
    itemListenerMuted = true;
    if (null != propertyNode) {
      updateCachedNodes(propertyNode);
      importVolumeSelector(propertyNode);
      importInterpolate(propertyNode);
    } // if (null != propertyNode)

    if (null != viewNodes) {
      for (int i = 0; i < viewNodes.length; i++) {
        updateCachedNodes(viewNodes[i]);
        importVolumeSelector(viewNodes[i]);
        importInterpolate(viewNodes[i]);
      } // for i
    } // if (null != viewNodes)

    updateContourAverageComponents();
    // Loaded values are marked as unmodified before user events are handled again.
    setModified(false);
    itemListenerMuted = false;
  } // updateContainer()


  /**
   * Refreshes the caches for each node before exporting, so the property node and every view node
   * receive the same widget values; the superclass's save runs last.
   */
  public void saveProperties() {
    // With neither a property node nor view nodes there is nothing to save.
    if ((null == propertyNode) && (null == viewNodes)) return;

    if (null != propertyNode) {
      updateCachedNodes(propertyNode);
      exportVolumeSelector();
      exportInterpolate();
    } // if (null != propertyNode)

    if (null != viewNodes) {
      for (int i = 0; i < viewNodes.length; i++) {
        updateCachedNodes(viewNodes[i]);
        exportVolumeSelector();
        exportInterpolate();
      } // for i
    } // if (null != viewNodes)

    super.saveProperties();

  } // saveProperties()


  /**
   * When a selector node is cached, its sizeOnPlane and sizePerp values replace any read from the
   * view node's MatrixVolumeSelector properties. The casts expect Integer values.
   */
  protected void importVolumeSelector(NamedNode viewNode) {
    Integer sizeOnPlane = null;
    if ((null != viewNode) && viewNode.hasProperty("MatrixVolumeSelector.sizeOnPlane"))
      sizeOnPlane = (Integer) viewNode.getProperty("MatrixVolumeSelector.sizeOnPlane");
    if (null != volumeSelectorNode)
      sizeOnPlane = (Integer) volumeSelectorNode.getProperty("sizeOnPlane");
    // A null value, or one outside 8..512, shows as 16, so 4 or 600 both show as 16.
    if ((null == sizeOnPlane) || (sizeOnPlane < 8) || (sizeOnPlane > 512))
      sizeOnPlane = 16;
    sizeOnPlaneChooser.setValue(sizeOnPlane);

    Integer sizePerp = null;
    if ((null != viewNode) && viewNode.hasProperty("MatrixVolumeSelector.sizePerp"))
      sizePerp = (Integer) viewNode.getProperty("MatrixVolumeSelector.sizePerp");
    if (null != volumeSelectorNode)
      sizePerp = (Integer) volumeSelectorNode.getProperty("sizePerp");
    // A null value, or one outside 3..128, shows as 3; for example, 200 becomes 3.
    if ((null == sizePerp) || (sizePerp < 3) || (sizePerp > 128))
      sizePerp = 3;
    sizePerpChooser.setValue(sizePerp);
  } // importVolumeSelector( viewNode)


  /**
   * The spinner models keep both values within their ranges, so no clamping is needed here.
   */
  protected void exportVolumeSelector() {
    if (null == volumeSelectorNode) return;

    Integer sizeOnPlane = (Integer) (sizeOnPlaneChooser.getValue());
    volumeSelectorNode.setProperty(masterModel, "sizeOnPlane", sizeOnPlane);
    Integer sizePerp = (Integer) (sizePerpChooser.getValue());
    volumeSelectorNode.setProperty(masterModel, "sizePerp", sizePerp);
  } // exportVolumeSelector()


  /**
   * Returns early while the widgets are still null, which is the case during superclass
   * construction.
   */
  protected void importInterpolate(NamedNode viewNode) {
    if ((null == initInterpChooser) || (null == ensuingInterpChooser)
        || (null == initNumSelected) || (null == initCenterOfSelection))
      return;

    String name = null;
    if ((null != initInterpNode) && initInterpNode.hasProperty("name"))
      name = (String) (initInterpNode.getProperty("name"));
    // The initial step accepts the three names its chooser offers; anything else becomes "3 Point
    // Parabola".
    if ((null == name)
        || (!name.equals("3 Point Parabola") && !name.equals("Same Position")
            && !name.equals("Contour Average")))
      name = "3 Point Parabola";
    String oldValue = (String) (initInterpChooser.getSelectedItem());
    if ((null == oldValue) || !oldValue.equals(name))
      initInterpChooser.setSelectedItem(name);

    // If the ensuing node lacks a name property, name still holds the validated initial name and
    // that value is used; only a null or unknown name falls back to Same Position.
    if ((null != ensuingInterpNode) && ensuingInterpNode.hasProperty("name"))
      name = (String) (ensuingInterpNode.getProperty("name"));
    if ((null == name)
        || (!name.equals("3 Point Parabola") && !name.equals("Same Position")
            && !name.equals("Contour Average")))
      name = "Same Position";
    oldValue = (String) (ensuingInterpChooser.getSelectedItem());
    if ((null == oldValue) || !oldValue.equals(name))
      ensuingInterpChooser.setSelectedItem(name);

    Integer numbSel = null;
    if ((null != initInterpNode) && initInterpNode.hasProperty("numberSelected"))
      numbSel = (Integer) (initInterpNode.getProperty("numberSelected"));
    // Counts outside 1..999, or null, become 3, matching the spinner model's range and start.
    if ((null == numbSel) || (numbSel < 1) || (numbSel > 999))
      numbSel = 3;
    initNumSelected.setValue(numbSel);

    // As with the name, an ensuing node without numberSelected reuses the count just read for the
    // initial step.
    if ((null != ensuingInterpNode) && ensuingInterpNode.hasProperty("numberSelected"))
      numbSel = (Integer) (ensuingInterpNode.getProperty("numberSelected"));
    if ((null == numbSel) || (numbSel < 1) || (numbSel > 999))
      numbSel = 3;
    ensuingNumSelected.setValue(numbSel);

    Double centerSel = null;
    if ((null != initInterpNode)
        && initInterpNode.hasProperty("centerOfSelection"))
      centerSel = (Double) (initInterpNode.getProperty("centerOfSelection"));
    // Centers must lie in 0.0..1.0; for example, 1.2 or -0.1 becomes 0.5.
    if ((null == centerSel) || (centerSel < 0.0) || (centerSel > 1.0)) centerSel = 0.5;
    initCenterOfSelection.setValue(centerSel);

    // An ensuing node without centerOfSelection reuses the initial step's center.
    if ((null != ensuingInterpNode)
        && ensuingInterpNode.hasProperty("centerOfSelection"))
      centerSel = (Double) (ensuingInterpNode.getProperty("centerOfSelection"));
    if ((null == centerSel) || (centerSel < 0.0) || (centerSel > 1.0)) centerSel = 0.5;
    ensuingCenterOfSelection.setValue(centerSel);

  } // importInterpolate( viewNode)


  /**
   * Writes each step's method name, and writes the level count and center only for Contour
   * Average. For any other method those two properties are cleared, so such nodes carry just a
   * name. Nothing is written unless both cached nodes and all six widgets exist.
   */
  protected void exportInterpolate() {
    if ((null == initInterpNode) || (null == ensuingInterpNode)
        || (null == initInterpChooser) || (null == ensuingInterpChooser)
        || (null == initNumSelected) || (null == ensuingNumSelected)
        || (null == initCenterOfSelection) || (null == ensuingCenterOfSelection))
      return;

    String name = (String) (initInterpChooser.getSelectedItem());
    initInterpNode.setProperty(masterModel, "name", name);
    if (name.equals("Contour Average")) {
      Integer numbSel = (Integer) (initNumSelected.getValue());
      initInterpNode.setProperty(masterModel, "numberSelected", numbSel);
      // Reads the field through Number, so any numeric value it holds converts to a double.
      double value = ((Number) (initCenterOfSelection.getValue())).doubleValue();
      Double centerSel = value;
      // Out-of-range centers are stored as 0.5; for example, an entry of 1.5 saves as 0.5.
      if ((null == centerSel) || (centerSel < 0.0) || (centerSel > 1.0)) centerSel = 0.5;
      initInterpNode.setProperty(masterModel, "centerOfSelection", centerSel);
    } else {
      initInterpNode.clearProperty(masterModel, "numberSelected");
      initInterpNode.clearProperty(masterModel, "centerOfSelection");
    }

    name = (String) (ensuingInterpChooser.getSelectedItem());
    ensuingInterpNode.setProperty(masterModel, "name", name);
    if (name.equals("Contour Average")) {
      Integer numbSel = (Integer) (ensuingNumSelected.getValue());
      ensuingInterpNode.setProperty(masterModel, "numberSelected", numbSel);
      double value = ((Number) (ensuingCenterOfSelection.getValue())).doubleValue();
      Double centerSel = value;
      if ((null == centerSel) || (centerSel < 0.0) || (centerSel > 1.0)) centerSel = 0.5;
      ensuingInterpNode.setProperty(masterModel, "centerOfSelection", centerSel);
    } else {
      ensuingInterpNode.clearProperty(masterModel, "numberSelected");
      ensuingInterpNode.clearProperty(masterModel, "centerOfSelection");
    }

  } // exportInterpolate()


  /**
   * Works without a panel by using the application's master model. It creates peakRefine and
   * initialInterpolate when they are missing, and sets the name to 3 Point Parabola only on
   * creation, so an existing node keeps whatever name it has. Returns null only for a null view
   * node.
   */
  public static NamedNode getInitInterpNode(NamedNode viewNode) {
    NamedNode initInterpNode = null;
    if (null == viewNode) return null;

    MasterModel mmm = Main.getMasterModel();
    NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
    if (null == peakRefineNode)
      peakRefineNode = viewNode.createNamedNode(
          mmm, "peakRefine", viewNode.getParentNodeClass(), false);
    initInterpNode = peakRefineNode.getChildWithName("initialInterpolate");
    if (null == initInterpNode) {
      initInterpNode = peakRefineNode.createNamedNode(
          mmm, "initialInterpolate", viewNode.getParentNodeClass(), false);
      initInterpNode.setProperty(mmm, "name", "3 Point Parabola");
    } // if (null == initInterpNode)

    return initInterpNode;
  } // getInitInterpNode( viewNode)


  /**
   * Same as getInitInterpNode for ensuingInterpolate, except that a newly created node gets the
   * name Same Position.
   */
  public static NamedNode getEnsuingInterpNode(NamedNode viewNode) {
    NamedNode ensuingInterpNode = null;
    if (null == viewNode) return null;

    MasterModel mmm = Main.getMasterModel();
    NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
    if (null == peakRefineNode)
      peakRefineNode = viewNode.createNamedNode(
          mmm, "peakRefine", viewNode.getParentNodeClass(), false);
    ensuingInterpNode = peakRefineNode.getChildWithName("ensuingInterpolate");
    if (null == ensuingInterpNode) {
      ensuingInterpNode = peakRefineNode.createNamedNode(
          mmm, "ensuingInterpolate", viewNode.getParentNodeClass(), false);
      ensuingInterpNode.setProperty(mmm, "name", "Same Position");
    } // if (null == ensuingInterpNode)

    return ensuingInterpNode;
  } // getEnsuingInterpNode( viewNode)


  /**
   * The lookup can create nodes as a side effect, because it goes through getInitInterpNode.
   */
  public static String getInitInterpolatorName(NamedNode viewNode) {
    if (null == viewNode) return null;

    String name = null;
    NamedNode initInterpNode = getInitInterpNode(viewNode);
    if (null != initInterpNode) name = (String) (initInterpNode.getProperty("name"));

    return name;
  } // getInitInterpolatorName( viewNode)


  public static String getEnsuingInterpolatorName(NamedNode viewNode) {
    if (null == viewNode) return null;

    String name = null;
    NamedNode ensuingInterpNode = getEnsuingInterpNode(viewNode);
    if (null != ensuingInterpNode)
      name = (String) (ensuingInterpNode.getProperty("name"));

    return name;
  } // getEnsuingInterpolatorName( viewNode)


  /**
   * Joins the two stored names with two spaces, two dashes and two spaces, giving for example "3
   * Point Parabola  --  Same Position"; a null name becomes ????.
   */
  public static String getInterpolatorName(NamedNode viewNode) {
    StringBuilder name = new StringBuilder(40);

    String initInterpName = getInitInterpolatorName(viewNode);
    String ensuingInterpName = getEnsuingInterpolatorName(viewNode);

    if (null != initInterpName) name.append(initInterpName);
    else name.append("????");

    name.append("  --  ");

    if (null != ensuingInterpName) name.append(ensuingInterpName);
    else name.append("????");

    return name.toString();
  }// getInterpolatorName( viewNode)


  /**
   * Same format as the static version, but it takes the names from the choosers, so it reflects
   * unsaved choices.
   */
  public String getInterpolatorName() {
    StringBuilder name = new StringBuilder(40);

    String initInterpName = getInitInterpChooserValue();
    String ensuingInterpName = getEnsuingInterpChooserValue();

    if (null != initInterpName) name.append(initInterpName);
    else name.append("????");

    name.append("  --  ");

    if (null != ensuingInterpName) name.append(ensuingInterpName);
    else name.append("????");

    return name.toString();
  }// getInterpolatorName()


  /**
   * Reloads the widgets from the new node before rebuilding the panel.
   */
  public void setPropertyNode(NamedNode value) {
    super.setPropertyNode(value);
    updateContainer();
    buildPanel();
  } // setPropertyNode( value)


  /**
   * The array is used at the next updateContainer or saveProperties.
   */
  public void setViewNodes(NamedNode[] value)
    { viewNodes = value; }


  public NamedNode[] getViewNodes()
    { return viewNodes; }


  /**
   * When false, updateCachedNodes needs a project name before it will find or create nodes.
   */
  public void setForAllProjects(boolean value)
    { forAllProjects = value; }


  public boolean isForAllProjets()
    { return forAllProjects; }


  public void setProjectName(String value)
    { projectName = value; }


  public String getProjectName()
    { return projectName; }


  public void setHeaderLabelText(String value)
    { headerLabel.setText(value); }


  public String getHeaderLabelText()
    { return headerLabel.getText(); }


  public void setNameLabelText(String value)
    { nameLabel.setText(value); }


  public String getNameLabelText()
    { return nameLabel.getText(); }


  /**
   * Falls back to 3 Point Parabola while the chooser is still null.
   */
  public String getInitInterpChooserValue() {
    if (null == initInterpChooser) return "3 Point Parabola";
    else return (String) (initInterpChooser.getSelectedItem());
  }// getInitInterpChooserValue()


  /**
   * Also falls back to 3 Point Parabola while the chooser is still null, not to the ensuing
   * default of Same Position.
   */
  public String getEnsuingInterpChooserValue() {
    if (null == ensuingInterpChooser) return "3 Point Parabola";
    else return (String) (ensuingInterpChooser.getSelectedItem());
  }// getEnsuingInterpChooserValue()


  /**
   * Each column's count and center fields are enabled only when that column's method is Contour
   * Average; the shared labels are enabled when either column is. For example, initial Contour
   * Average with ensuing Same Position enables the labels and the initial fields but not the
   * ensuing fields.
   */
  protected void updateContourAverageComponents() {
    if ((null == initInterpChooser) || (null == ensuingInterpChooser)) return;

    String initValue = (String) (initInterpChooser.getSelectedItem());
    boolean initEnabled = (null != initValue) && initValue.equals("Contour Average");
    String ensuingValue = (String) (ensuingInterpChooser.getSelectedItem());
    boolean ensuingEnabled = (null != ensuingValue)
          && ensuingValue.equals("Contour Average");
    boolean labelEnabled = initEnabled || ensuingEnabled;

    numSelectedLabel.setEnabled(labelEnabled);
    centerOfSelectionLabel.setEnabled(labelEnabled);
    initNumSelected.setEnabled(initEnabled);
    initCenterOfSelection.setEnabled(initEnabled);
    ensuingNumSelected.setEnabled(ensuingEnabled);
    ensuingCenterOfSelection.setEnabled(ensuingEnabled);
  } // updateContourAverageComponents()


  /**
   * The superclass handler runs for every event, even while muted; only the chooser follow-up is
   * suppressed.
   */
  public void itemStateChanged(ItemEvent itemEvent) {
    super.itemStateChanged(itemEvent);

    if (!itemListenerMuted && (null != itemEvent)) {
      Object sourceObj = itemEvent.getSource();
      if ((sourceObj == initInterpChooser) || (sourceObj == ensuingInterpChooser))
        updateContourAverageComponents();
    } // if (!itemListenerMuted && (null != itemEvent))
  } // itemStateChanged( itemEvent)


  /**
   * Nodes handled after the property node in both update and save; may be null.
   */
  protected NamedNode[] viewNodes = null;
  /**
   * Defaults to true, so caching proceeds without a project name.
   */
  protected boolean forAllProjects = true;
  protected String projectName = null;

  protected NamedNode initInterpNode = null;
  protected NamedNode ensuingInterpNode = null;
  protected NamedNode volumeSelectorNode = null;

  protected JLabel headerLabel = new JLabel("Project Name");
  protected JLabel nameLabel = new JLabel();
  protected JLabel matrixVolumeLabel = new JLabel("MatrixVolumeSelector");

  protected JLabel sizeOnPlaneLabel = new JLabel("sizeOnPlane");
  /**
   * Range 8..512, starting at 16, the same range and default that importVolumeSelector applies.
   */
  protected JSpinner sizeOnPlaneChooser
      = new JSpinner(new SpinnerNumberModel(16, 8, 512, 1));
  protected JLabel sizePerpLabel = new JLabel("sizePerpindicular");
  /**
   * Starts at 8, but importVolumeSelector sets 3 when no valid size is stored.
   */
  protected JSpinner sizePerpChooser
      = new JSpinner(new SpinnerNumberModel(8, 3, 128, 1));

  protected JLabel initExpLabel = new JLabel("Initial Exp.");
  protected JLabel ensuingExpLabel = new JLabel("Ensuing Exp.");
  protected JLabel interpolateLabel = new JLabel("Interpolation");
  /**
   * These item strings must match the names compared in importInterpolate, exportInterpolate and
   * updateContourAverageComponents.
   */
  protected FixedWidthComboBox initInterpChooser
      = new FixedWidthComboBox(
          20, new String [] { "3 Point Parabola", "Contour Average", "Same Position" });
  protected FixedWidthComboBox ensuingInterpChooser
      = new FixedWidthComboBox(
          20, new String [] { "3 Point Parabola", "Contour Average", "Same Position" });

  protected JLabel numSelectedLabel = new JLabel("# Levels Selected");
  /**
   * Range 1..999, starting at 3, matching the import default.
   */
  protected JSpinner initNumSelected
      = new JSpinner(new SpinnerNumberModel(3, 1, 999, 1));
  protected JSpinner ensuingNumSelected
      = new JSpinner(new SpinnerNumberModel(3, 1, 999, 1));
  protected JLabel centerOfSelectionLabel = new JLabel("Center of Selection");
  /**
   * Holds a Double starting at 0.5; exportInterpolate reads the value as a Number.
   */
  protected JFormattedTextField initCenterOfSelection
      = new JFormattedTextField(Double.valueOf(0.5));
  protected JFormattedTextField ensuingCenterOfSelection
      = new JFormattedTextField(Double.valueOf(0.5));

} // class PeakInterpSeriesPanel
