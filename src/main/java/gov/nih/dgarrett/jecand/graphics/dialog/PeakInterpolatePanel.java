/*
 * Edits peak-refinement interpolation settings and matrix volume selector sizes, which are stored
 * as properties on child nodes under a "peakRefine" node of a view node. updateContainer reads
 * values from propertyNode and then from viewNodes into the widgets, and saveProperties writes the
 * widget values back the same way. Both go through the cached interpolateNode and
 * volumeSelectorNode fields, which the import and export methods read, so the cache must be set
 * for a node before that node is imported or exported. Static helpers find, or create, the path
 * peakRefine/forAllProjects or peakRefine/byProject/<project> down to its "interpolate" and
 * "matrixVolumeSelector" children. Choosing an interpolation turns the Contour Average controls on
 * or off through itemStateChanged.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Dimension;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class PeakInterpolatePanel extends PropertyPanel
{
  /**
   * Read after propertyNode, so the last array entry decides what the widgets show; on save every
   * entry receives the same widget values.
   */
  protected NamedNode[] viewNodes = null;
  /**
   * When true, lookups use the shared forAllProjects branch; when false, projectName picks the
   * byProject child, and a null projectName makes the interpolate lookups return null.
   */
  protected boolean forAllProjects = true;
  protected String projectName = null;
  /**
   * Overwritten for each node being loaded or saved, so it holds the node most recently handled.
   */
  protected NamedNode interpolateNode = null;
  protected NamedNode volumeSelectorNode = null;
  
  protected JLabel headerLabel = new JLabel("Project Name");
  protected JLabel nameLabel = new JLabel();
  protected JLabel matrixVolumeLabel = new JLabel("MatrixVolumeSelector");
  
  protected JLabel sizeOnPlaneLabel = new JLabel("sizeOnPlane");
  /**
   * Range 8 to 512, default 48; importVolumeSelector clamps stored values to the same bounds.
   */
  protected JSpinner sizeOnPlaneChooser = new JSpinner(
      new SpinnerNumberModel(new Integer(48), new Integer(8), new Integer(512),
          new Integer(1)));
  
  protected JLabel sizePerpLabel = new JLabel("sizePerpindicular");
  /**
   * Range 3 to 128, starting at 8, but importVolumeSelector falls back to 3 when a stored value is
   * missing or out of range.
   */
  protected JSpinner sizePerpChooser = new JSpinner(
        new SpinnerNumberModel(new Integer(8), new Integer(3), new Integer(128),
            new Integer(1)));
  
  protected JLabel interpolateLabel = new JLabel("Interpolation");
  /**
   * These three strings are the only names importInterpolate accepts, and other methods compare
   * against the same literals, so renaming an entry must be matched there.
   */
  protected FixedWidthComboBox interpolateChooser = 
    new FixedWidthComboBox(20,new String[]{"3 Point Parabola","Contour Average","Same Position"});
  
  protected JLabel numSelectedLabel = new JLabel("# Levels Selected");
  /**
   * Range 1 to 999, default 3, matching the clamp in importInterpolate.
   */
  protected JSpinner numSelectedChooser = new JSpinner(
        new SpinnerNumberModel(new Integer(3), new Integer(1), new Integer(999),
            new Integer(1)));
  
  protected JLabel centerOfSelectionLabel = new JLabel("Center of Selection");
  /**
   * The 0.5 literal autoboxes to a Double, so the field formats and parses doubles;
   * exportInterpolate reads it back as a Number.
   */
  protected JFormattedTextField centerOfSelectionFTF = new JFormattedTextField(0.5);
  
  /**
   * Saved as the boolean "useAveragePosition" on the interpolate node, whatever interpolation is
   * chosen.
   */
  protected JCheckBox useAveragePosition = new JCheckBox("Average Interpolation in Series for PeakPicks");
  
 
  public PeakInterpolatePanel()
  {
    this(BoxLayout.Y_AXIS, (NamedNode) null );
  }

  public PeakInterpolatePanel(int axis)
  {
    this(axis, (NamedNode) null );
  }

  public PeakInterpolatePanel(NamedNode propertyNode)
  {
    this(BoxLayout.Y_AXIS, propertyNode );
  }

  public PeakInterpolatePanel(int axis, NamedNode propertyNode)
  {
    super(axis, propertyNode);
    // Set before updateContainer and buildPanel so that every row is 400 by 16; the label width
    // becomes 150 while keeping the superclass label height.
    boxSize = new Dimension(400, 16);
    labelSize = new Dimension(150, labelSize.height);
    // The panel is its own listener; itemStateChanged reacts only to this combo box.
    interpolateChooser.addItemListener(this);
    useAveragePosition.setSelected(false);
    // Loads stored values before the panel is built, and runs with listenerMuted so that selecting
    // the stored item does not count as an edit.
    updateContainer();
    // Building only when the runtime class is exactly this one leaves subclasses to call
    // buildPanel once their own fields exist.
    if ( PeakInterpolatePanel.class == getClass() ) buildPanel();
  }

  protected void addPropertyComponents()
  {
    // Field initializers run only after the superclass constructor returns, so if that constructor
    // reaches this method the components are still null and nothing is added.
    if ( null == interpolateLabel || null == interpolateChooser ||
        null == headerLabel || null == nameLabel ) return;
    // Shared by the three spinners and the text field; the combo box uses the wider labelSize
    // instead.
    Dimension propertySize = new Dimension(50, 16);
 
    Box aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    // titleSize is inherited; the heading row has no indent strut, unlike the setting rows below
    // it.
    matrixVolumeLabel.setMinimumSize(titleSize);  // Defined by property Panel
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
    // A strut of twice the inherited indent places the size rows under the MatrixVolumeSelector
    // heading.
    aBox.add(Box.createHorizontalStrut(2*indent));
    aBox.add(sizeOnPlaneLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    sizeOnPlaneChooser.setMinimumSize(propertySize);
    sizeOnPlaneChooser.setMaximumSize(propertySize);
    sizeOnPlaneChooser.setPreferredSize(propertySize);
    aBox.add(sizeOnPlaneChooser);
    add(aBox);
    add(Box.createVerticalStrut(6));  // End Row
    
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    sizePerpLabel.setMinimumSize(labelSize);
    sizePerpLabel.setMaximumSize(labelSize);
    sizePerpLabel.setPreferredSize(labelSize);
    aBox.add(Box.createHorizontalStrut(2*indent));
    aBox.add(sizePerpLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    sizePerpChooser.setMinimumSize(propertySize);
    sizePerpChooser.setMaximumSize(propertySize);
    sizePerpChooser.setPreferredSize(propertySize);
    aBox.add(sizePerpChooser);
    add(aBox);
    add(Box.createVerticalStrut(10));  // End Row
    
    // Divides the volume selector group from the interpolation group.
    add(new JSeparator(SwingConstants.HORIZONTAL));
    add(Box.createVerticalStrut(10));
    
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    interpolateLabel.setMinimumSize(labelSize);
    interpolateLabel.setMaximumSize(labelSize);
    interpolateLabel.setPreferredSize(labelSize);
    // The Interpolation row has no indent strut, so it reads as the heading for the Contour
    // Average rows below it.
    aBox.add(interpolateLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    // Given the 150-wide label size so the longest entry fits, unlike the 50-wide number fields.
    interpolateChooser.setMinimumSize(labelSize);
    interpolateChooser.setMaximumSize(labelSize);
    interpolateChooser.setPreferredSize(labelSize);
    aBox.add(interpolateChooser);
    add(aBox);
    add(Box.createVerticalStrut(6));  // End Row
    
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    numSelectedLabel.setMinimumSize(labelSize);
    numSelectedLabel.setMaximumSize(labelSize);
    numSelectedLabel.setPreferredSize(labelSize);
    aBox.add(Box.createHorizontalStrut(2*indent));
    aBox.add(numSelectedLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    numSelectedChooser.setMinimumSize(propertySize);
    numSelectedChooser.setMaximumSize(propertySize);
    numSelectedChooser.setPreferredSize(propertySize);
    aBox.add(numSelectedChooser);
    add(aBox);
    add(Box.createVerticalStrut(6));  // End Row
    
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    centerOfSelectionLabel.setMinimumSize(labelSize);
    centerOfSelectionLabel.setMaximumSize(labelSize);
    centerOfSelectionLabel.setPreferredSize(labelSize);
    aBox.add(Box.createHorizontalStrut(2*indent));
    aBox.add(centerOfSelectionLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    centerOfSelectionFTF.setMinimumSize(propertySize);
    centerOfSelectionFTF.setMaximumSize(propertySize);
    centerOfSelectionFTF.setPreferredSize(propertySize);
    centerOfSelectionFTF.setHorizontalAlignment(JTextField.RIGHT);
    aBox.add(centerOfSelectionFTF);
    add(aBox);
    add(Box.createVerticalStrut(6));  // End Row
    
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aBox.add(useAveragePosition);
    // Glue takes up the rest of the row and keeps the check box on the left.
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(12));  // End Row
  }
  
  
  /**
   * Finds or creates peakRefine/forAllProjects/interpolate, or
   * peakRefine/byProject/<projectName>/interpolate when forAllProjects is false; for example,
   * false with "A" gives peakRefine/byProject/A/interpolate. The forAllProjects node is created in
   * both modes. Returns null for a null viewNode, or for a null projectName when forAllProjects is
   * false.
   */
  static public NamedNode ensureInterpolateNode(NamedNode viewNode,
      boolean forAllProjects, String projectName)
  {
    
    MasterModel mm = Main.getMasterModel();
   
    NamedNode interpolateNode = null;
    
    // Retrieve information to edit
    if ( null == viewNode || (null == projectName && ! forAllProjects )) return null;
    
    // Have to go into the appropriate peakRefine to pick up the correcdt values
    NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
    // Every node created here uses the view node's parent node class, false as the last argument,
    // and the model from Main.getMasterModel().
    if ( null == peakRefineNode ) peakRefineNode = viewNode.createNamedNode(
        mm, "peakRefine", viewNode.getParentNodeClass(), false);
    NamedNode forAllNode = peakRefineNode.getChildWithName("forAllProjects");
    if ( null == forAllNode ) forAllNode =
      peakRefineNode.createNamedNode(mm, "forAllProjects",
          viewNode.getParentNodeClass(), false);
    NamedNode byProjectNode = peakRefineNode.getChildWithName("byProject");

    if ( forAllProjects )
    {
      interpolateNode = forAllNode.getChildWithName("interpolate");
      if ( null == interpolateNode ) interpolateNode =
        forAllNode.createNamedNode(mm, "interpolate",
            viewNode.getParentNodeClass(), false);
      // Switching to the shared setting removes the whole byProject node, dropping every
      // per-project interpolate node under it.
      if ( null != byProjectNode )
      {
        byProjectNode.removeFromParent(mm);
      }
    }
    else
    {
      if ( null == byProjectNode ) byProjectNode =
        peakRefineNode.createNamedNode(mm, "byProject",
            viewNode.getParentNodeClass(), false);
      NamedNode forProjectNode = byProjectNode.getChildWithName(projectName);
      if ( null == forProjectNode ) forProjectNode =
        byProjectNode.createNamedNode(mm, projectName,
            viewNode.getParentNodeClass(), false);
      interpolateNode = forProjectNode.getChildWithName("interpolate");
      if ( null == interpolateNode ) interpolateNode =
        forProjectNode.createNamedNode(mm, "interpolate",
            viewNode.getParentNodeClass(), false);
    }

    return interpolateNode;
  }

  
  /**
   * The volume selector always lives under forAllProjects, whether or not settings are per
   * project, and is created with any missing parent nodes.
   */
  static public NamedNode ensureVolumeSelectorNode(NamedNode viewNode)
  {
    MasterModel mm = Main.getMasterModel();

    NamedNode volumeSelectorNode = null;

    // Retrieve information to edit
    if ( null == viewNode ) return null;
    
    // Have to go into the appropriate peakRefine to pick up the correcdt values
    NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
    if ( null == peakRefineNode ) peakRefineNode = viewNode.createNamedNode(
        mm, "peakRefine", viewNode.getParentNodeClass(), false);
    NamedNode forAllNode = peakRefineNode.getChildWithName("forAllProjects");
    if ( null == forAllNode ) forAllNode =
      peakRefineNode.createNamedNode(mm, "forAllProjects",
          viewNode.getParentNodeClass(), false);

    volumeSelectorNode = forAllNode.getChildWithName("matrixVolumeSelector");
    if ( null == volumeSelectorNode ) volumeSelectorNode =
      forAllNode.createNamedNode(mm, "matrixVolumeSelector",
          viewNode.getParentNodeClass(), false);

    return volumeSelectorNode;
  }

  /**
   * Uses the creating helpers, so after this call both cached nodes exist whenever viewNode is
   * non-null and the export methods have somewhere to write.
   */
  protected void updateCachedNodes(NamedNode viewNode)
  {
    interpolateNode = ensureInterpolateNode(viewNode, forAllProjects, projectName);
    volumeSelectorNode = ensureVolumeSelectorNode(viewNode);
  }
  
  public void updateContainer()
  {
    if ( null == headerLabel || null == nameLabel ) return;
    listenerMuted = true;
    if ( null != propertyNode )
    {
      // getInterpolateNode creates nothing, but ensureVolumeSelectorNode does, so loading alone
      // can add peakRefine/forAllProjects/matrixVolumeSelector to the tree.
      interpolateNode = getInterpolateNode(propertyNode, forAllProjects, projectName);
      volumeSelectorNode = ensureVolumeSelectorNode(propertyNode);
      importVolumeSelector(propertyNode);
      importInterpolate(propertyNode);
    }
    // Each view node's values overwrite the widgets in turn, so the last view node's settings are
    // the ones shown.
    if ( null != viewNodes )
    {
      for ( int i = 0; i < viewNodes.length; i++ )
      {
        interpolateNode = getInterpolateNode(viewNodes[i], forAllProjects, projectName);
        volumeSelectorNode = ensureVolumeSelectorNode(viewNodes[i]);
        importVolumeSelector(viewNodes[i]);
        importInterpolate(viewNodes[i]);
      }
    }
    // Needed here because the listener was muted while the stored choice was selected.
    updateContourAverageComponents();
    // Loaded values are not user edits, so the panel starts unmodified.
    setModified(false);
    listenerMuted = false;
  }

  /**
   * With no propertyNode nothing is written, not even to the view nodes; otherwise propertyNode
   * and then each view node get their cache set and receive the current widget values.
   */
  public void saveProperties()
  {
    if ( null == propertyNode ) return;

    if ( null != propertyNode )
    {
      // Must come before the exports, which write only to the cached nodes and return early when
      // those are null.
      updateCachedNodes(propertyNode);
      exportVolumeSelector();
      exportInterpolate();
    }

    if ( null != viewNodes )
    {
      for ( int i = 0; i < viewNodes.length; i++ )
      {
        updateCachedNodes(viewNodes[i]);
        exportVolumeSelector();
        exportInterpolate();
      }
    }

    // The superclass save runs only after this panel's values are written.
    super.saveProperties();
  }

  /**
   * A flat "MatrixVolumeSelector.*" property on the view node gives the first value, which is
   * replaced by the cached volume selector node's value whenever that node is non-null.
   * Out-of-range results are reset; for example, a stored sizeOnPlane of 600 shows as 48.
   */
  protected void importVolumeSelector(NamedNode viewNode)
  {
    Integer sizeOnPlane = null;
    if ( null != viewNode && viewNode.hasProperty(
    "MatrixVolumeSelector.sizeOnPlane") )
    {
      sizeOnPlane = (Integer) viewNode.getProperty(
      "MatrixVolumeSelector.sizeOnPlane");
    }
    if ( null != volumeSelectorNode )
    {
      sizeOnPlane = (Integer) volumeSelectorNode.getProperty("sizeOnPlane");
    }
    if ( null == sizeOnPlane || sizeOnPlane.intValue() < 8 ||
        sizeOnPlane.intValue() > 512 )
    {
      sizeOnPlane = new Integer(48);
    }
    sizeOnPlaneChooser.setValue(sizeOnPlane);
    
    Integer sizePerp = null;
    if ( null != viewNode && viewNode.hasProperty("MatrixVolumeSelector.sizePerp"))
    {
      sizePerp = (Integer) viewNode.getProperty("MatrixVolumeSelector.sizePerp");
    }
    if ( null != volumeSelectorNode )
    {
      sizePerp = (Integer) volumeSelectorNode.getProperty("sizePerp");
    }
    // For example, a stored 200 or a missing value shows as 3.
    if ( null == sizePerp || sizePerp.intValue() < 3 || sizePerp.intValue() > 128)
    {
      sizePerp = new Integer(3);
    }
    sizePerpChooser.setValue(sizePerp);
  }

  /**
   * Spinner values always lie inside their models' ranges, so no clamping is needed. Writes go
   * through the inherited masterModel, not Main.getMasterModel().
   */
  protected void exportVolumeSelector()
  {
    if ( null == volumeSelectorNode ) return;
    Integer sizeOnPlane =
      (Integer) sizeOnPlaneChooser.getValue();
    volumeSelectorNode.setProperty(masterModel, "sizeOnPlane", sizeOnPlane);
    Integer sizePerp = (Integer) sizePerpChooser.getValue();
    volumeSelectorNode.setProperty(masterModel, "sizePerp", sizePerp);
  }
  
  /**
   * Precedence for each value: the flat view-node property first, then the interpolate node's
   * property when present. Invalid names are replaced; for example, a stored "Spline" shows as "3
   * Point Parabola".
   */
  protected void importInterpolate(NamedNode viewNode)
  {
    if ( null == interpolateChooser ||
        null == numSelectedChooser || null == centerOfSelectionFTF ) return;
    String name = null;
    if ( null != viewNode && viewNode.hasProperty("peakInterpolater") )
    {
      name = (String) viewNode.getProperty("peakInterpolater");
    }
    if ( null != interpolateNode && interpolateNode.hasProperty("name") )
    {
      name = (String) interpolateNode.getProperty("name");
    }
    if ( null == name || ! ( name.equals("3 Point Parabola") ||
        name.equals("Same Position") || name.equals("Contour Average") ) )
    {
      name = "3 Point Parabola";
    }
    String oldValue = (String) interpolateChooser.getSelectedItem();
    // The item is selected only when it differs, so no item event fires when the choice is
    // unchanged.
    if ( null == oldValue || ! oldValue.equals(name) ) 
      interpolateChooser.setSelectedItem(name);
    
    Integer numbSel =null;
    if ( null != viewNode && viewNode.hasProperty("interpolatedNumberSelected") )
    {
      numbSel = (Integer) viewNode.getProperty("interpolatedNumberSelected");
    }
    if ( null != interpolateNode && interpolateNode.hasProperty("numberSelected") )
    {
      numbSel = (Integer) interpolateNode.getProperty("numberSelected");
    }
    // For example, a stored 0 or 1000 shows as 3.
    if ( null == numbSel || numbSel.intValue() < 1 || numbSel.intValue() > 999)
    {
      numbSel = new Integer(3);
    }
    numSelectedChooser.setValue(numbSel);
    
    Double centerSel =null;
    if ( null != viewNode && viewNode.hasProperty("interpolateCenterOfSelection") )
    {
      centerSel = (Double) viewNode.getProperty("interpolateCenterOfSelection");
    }
    if ( null != interpolateNode && interpolateNode.hasProperty("centerOfSelection") )
    {
      centerSel = (Double) interpolateNode.getProperty("centerOfSelection");
    }
    // For example, a stored 1.5 shows as 0.5; the range 0 to 1 includes both ends.
    if ( null == centerSel || centerSel.doubleValue() < 0.0 || centerSel.doubleValue() > 1.0)
    {
      centerSel = new Double(0.5);
    }
    centerOfSelectionFTF.setValue(centerSel);
    
    // Read only from the interpolate node; no node or no property leaves the check box cleared.
    Boolean useAve = null;
    if ( null != interpolateNode && interpolateNode.hasProperty("useAveragePosition") )
    {
      useAve = (Boolean) interpolateNode.getProperty("useAveragePosition");
    }
    if ( null != useAve )
    {
      setUseAveragePosition(useAve.booleanValue());
    }
    else setUseAveragePosition(false);
  }

  /**
   * Always writes the interpolation name and the average flag. The count and centre are written
   * only for "Contour Average" and are cleared otherwise, so a later switch back does not leave
   * old values on the node.
   */
  protected void exportInterpolate()
  {
    if ( null == interpolateNode || null == interpolateChooser ||
        null == numSelectedChooser || null == centerOfSelectionFTF ) return;
    
    String name = (String) interpolateChooser.getSelectedItem();
    interpolateNode.setProperty(masterModel, "name", name);
    if ( name.equals("Contour Average") )
    {
      Integer numbSel = (Integer) numSelectedChooser.getValue();
      interpolateNode.setProperty(masterModel, "numberSelected", numbSel);
      // Read as Number rather than Double, since the formatted field may hold another numeric type
      // after editing.
      double value = ((Number) centerOfSelectionFTF.getValue()).doubleValue();
      Double centerSel = new Double(value);
      // Values the user types outside 0 to 1 are saved as 0.5; for example, 1.2 is stored as 0.5.
      if ( null == centerSel || centerSel.doubleValue() < 0.0 ||
          centerSel.doubleValue() > 1.0)
      {
        centerSel = new Double(0.5);
      }
      interpolateNode.setProperty(masterModel, "centerOfSelection", centerSel);
    }
    else
    {
      interpolateNode.clearProperty(masterModel, "numberSelected");
      interpolateNode.clearProperty(masterModel, "centerOfSelection");
    }
    interpolateNode.setProperty(masterModel, "useAveragePosition",
        new Boolean(isUseAveragePosition()));
  }

  /**
   * Follows the same path as ensureInterpolateNode but creates and removes nothing, returning null
   * at the first missing level.
   */
  static public NamedNode getInterpolateNode(NamedNode viewNode,
  boolean forAllProjects, String projectName)
  {    
    NamedNode interpolateNode = null;
    // Retrieve information to edit
    if ( null == viewNode || (null == projectName && ! forAllProjects )) return null;
    // Have to go into the appropriate peakRefineNode to pick up the correcdt values
    NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
    if ( null == peakRefineNode ) return null;
    NamedNode byProjectNode = peakRefineNode.getChildWithName("byProject");
    NamedNode forAllNode = peakRefineNode.getChildWithName("forAllProjects");
    if ( forAllProjects )
    {
      if ( null == forAllNode ) return null;
      interpolateNode = forAllNode.getChildWithName("interpolate");
      if ( null == interpolateNode ) return null;
    }
    else
    {
      if ( null == byProjectNode ) return null;
      NamedNode forProjectNode = byProjectNode.getChildWithName(projectName);
      if ( null == forProjectNode ) return null;
      interpolateNode = forProjectNode.getChildWithName("interpolate");
      if ( null == interpolateNode ) return null;
    }
    return interpolateNode;
  }
  

  /**
   * Starts from the view node's "peakInterpolater" property, then takes the interpolate node's
   * "name" whenever that node exists. Returns null for a null viewNode, or for a null projectName
   * when forAllProjects is false.
   */
  static public String getInterpolatorName(NamedNode viewNode,
  boolean forAllProjects, String projectName)
  {    
    // Retrieve information to edit
    if ( null == viewNode || (null == projectName && ! forAllProjects )) return null;
    String name = null;
    if ( null != viewNode && viewNode.hasProperty("peakInterpolater") )
    {
      name = (String) viewNode.getProperty("peakInterpolater");
    }
    NamedNode interpolateNode = getInterpolateNode(viewNode,
        forAllProjects, projectName);
    if ( null != interpolateNode)
    {
      name = (String) interpolateNode.getProperty("name");
    }
    return name;
  }

  /**
   * Checks only the shared forAllProjects interpolate node and a peakRefine child named
   * "initialInterpolate", and returns true if either has useAveragePosition set. Each level is
   * gated by hasProperty on the parent before the child is fetched.
   */
  static public boolean usingAveragePosition(NamedNode viewNode)
  {
    if ( null == viewNode || ! viewNode.hasProperty("peakRefine") ) return false;
    boolean interpUsing = false;
    NamedNode interpolateNode = null;
    NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
    NamedNode forAllNode = peakRefineNode.getChildWithName("forAllProjects");
    if ( null != forAllNode && forAllNode.hasProperty("interpolate") )
    {
      interpolateNode = forAllNode.getChildWithName("interpolate");
      if ( null != interpolateNode )
        interpUsing = interpolateNode.getBooleanProperty("useAveragePosition", false);
    }
    boolean initInterpUsing = false;
    NamedNode initInterp = peakRefineNode.getChildWithName("initialInterpolate");
    if ( null != initInterp )
      initInterpUsing = initInterp.getBooleanProperty("useAveragePosition", false);
    return interpUsing || initInterpUsing; 
  }
  

  /**
   * True only when a peakRefine child exists and it has a byProject child.
   */
  static public boolean byProjectExists(NamedNode viewNode)
  {
    if ( null == viewNode || ! viewNode.hasProperty("peakRefine") ) return false;
    NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
    if ( null == peakRefineNode ) return false;
    NamedNode byProjectNode = peakRefineNode.getChildWithName("byProject");
    return null != byProjectNode;
  }
  
  /**
   * The final test checks for a property named projectName on the byProject node, not for a child
   * node.
   */
  static public boolean byProjectExists(NamedNode viewNode,
  String projectName)
  {
    if ( null == viewNode || ! viewNode.hasProperty("peakRefine") ) return false;
    NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");
    if ( null == peakRefineNode ) return false;
    NamedNode byProjectNode = peakRefineNode.getChildWithName("byProject");
    if ( null == byProjectNode ) return false;
    return byProjectNode.hasProperty(projectName);
  }
  
  /**
   * Reloads the widgets from the new node and then rebuilds the layout.
   */
  public void setPropertyNode(NamedNode value )
  {
    super.setPropertyNode(value);
    updateContainer();
    buildPanel();    
  }

  /**
   * Nothing is reloaded here; the new nodes are read on the next updateContainer and written on
   * the next saveProperties.
   */
  public void setViewNodes(NamedNode[] value)
  { viewNodes = value; }
  
  public NamedNode[] getViewNodes()
  { return viewNodes; }
  
  /**
   * Takes effect on the next updateContainer or saveProperties, which pick the shared or
   * per-project branch from this flag.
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
   * Falls back to the default name while the combo box has not been initialized.
   */
  public String getInterpolateChooserValue()
  {
    if ( null == interpolateChooser ) return "3 Point Parabola";
    return (String) interpolateChooser.getSelectedItem(); }
  
  public void setUseAveragePosition(boolean value)
  { if ( null != useAveragePosition ) useAveragePosition.setSelected(value); }
  
  public boolean isUseAveragePosition()
  {
    if ( null != useAveragePosition ) return useAveragePosition.isSelected();
    else return false;
  }

  /**
   * The count and centre settings only matter for "Contour Average", so their rows are disabled
   * for the other choices.
   */
  protected void updateContourAverageComponents()
  {
    if ( null == interpolateChooser ) return;
    String value = (String) interpolateChooser.getSelectedItem();
    boolean enabled = null != value && value.equals("Contour Average");
    numSelectedLabel.setEnabled(enabled);
    numSelectedChooser.setEnabled(enabled);
    centerOfSelectionLabel.setEnabled(enabled);
    centerOfSelectionFTF.setEnabled(enabled);
  }
 
  public void itemStateChanged(ItemEvent itemEvent)
  {
    super.itemStateChanged(itemEvent);
    // The superclass handler runs first; the enable update is skipped while values are being
    // loaded.
    if ( listenerMuted || null == itemEvent ) return;
    Object sourceObj = itemEvent.getSource();
    if ( sourceObj == interpolateChooser ) updateContourAverageComponents();
  }
  
  
}
