/*
 * Provides a Swing property panel for a 3D window view, letting the user choose between one panel
 * and a split window that pairs the view with a linked 2D group's view. The settings live in a
 * NamedNode property tree. updateContainer reads them in: with listeners muted, it recomputes the
 * cached linked-group name and parent node, then loads the "panels" child into the choosers.
 * saveProperties writes them back in a fixed order: divider settings, inherited properties, this
 * view's "panels" child, and finally a matching 2D window view under the chosen 2D group.
 * itemStateChanged keeps the opposite-side label, the divider defaults and the enabled states in
 * step with the two choosers.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;

import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class Canvas3DSplitWith2D extends CanvasViewPanel
{
  protected JLabel panelLabel = new JLabel("Panel Type");
  /**
   * Index 0 means one panel and index 1 means split; index plus one is the panel count and the
   * index also selects the entry in panelContentType.
   */
  protected FixedWidthComboBox panelCountChooser = new FixedWidthComboBox(10, new String[] {"One Panel", "Split Panel"});
  /**
   * Side of the window that holds this 3D view; when it changes, itemStateChanged puts the 2D
   * panel on the opposite side.
   */
  protected FixedWidthComboBox panelPositionChooser = new FixedWidthComboBox(8, new String[] {"Top", "Bottom", "Left", "Right"});
  /**
   * Together with dividerOrientation these defaults match the "Top" case in itemStateChanged: 600
   * with a vertical split.
   */
  protected Integer dividerLocation = 600;
  protected Integer dividerOrientation = JSplitPane.VERTICAL_SPLIT;
  /**
   * Window type per panel-count index, written both as metadata and as the "type" property
   * whenever the count or this array changes.
   */
  protected String[] panelContentType = new String[] {"ToolBarFull2DView", "Full2DSplitCanvas"};
  
  protected JLabel linked2DLabel = new JLabel("2D Group"); 
  protected FixedWidthComboBox linked2DChooser = new FixedWidthComboBox(22);
  /**
   * A label rather than a chooser, because the 2D panel's side is always derived from
   * panelPositionChooser, as the opposite side.
   */
  protected JLabel linked2DPanel = new JLabel("Bottom");
  
  /**
   * Both fields are recomputed by updateCachedNodes and stay null when this view has no ancestor
   * directly under a "Linked" node.
   */
  protected NamedNode linkedParentNode = null;
  protected String linkedName = null;
  
  public Canvas3DSplitWith2D()
  {
    // With a null property node, updateContainer returns at once, so nothing is imported until a
    // node is supplied.
    this(BoxLayout.Y_AXIS, (NamedNode) null);
  }
  
  public Canvas3DSplitWith2D(int axis)
  {
    this(axis, (NamedNode) null);
  }

  public Canvas3DSplitWith2D(NamedNode propertyNode)
  {
    this(BoxLayout.Y_AXIS, propertyNode);
  }
  public Canvas3DSplitWith2D(int axis, NamedNode propertyNode)
  {
    super(axis, propertyNode);
    panelPositionChooser.addItemListener(this);
    panelCountChooser.addItemListener(this);
    // Runs after the listeners are attached; updateContainer mutes them itself, so importing
    // values does not trigger itemStateChanged.
    updateContainer();
    
    // Only an exact instance builds here; for a subclass, its own field initialisers have not run
    // yet at this point, so buildPanel is left out.
    if (Canvas3DSplitWith2D.class == getClass())
      buildPanel();
  }
  
  protected void addPropertyComponents()
  {
    // The fields of this class are still null while the superclass constructor runs, so a call
    // made then returns without adding anything.
    if ((null == windowLabel) || (null == windowNameLabel) ||
        (null == showView) || (null == viewRegion) ||
        (null == panelCountChooser) || (null == panelPositionChooser) ||
        (null == linked2DChooser) || (null == linked2DPanel))
      return;
    
    // Gap in pixels placed between a chooser and the small label after it.
    int spaceSize = 12;
    
    // Each row is pinned to boxSize as its minimum, maximum and preferred size, so the vertical
    // layout neither stretches nor squeezes rows.
    Box aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aBox.add(showView);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    
    add(Box.createVerticalStrut(6));
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    windowLabel.setMinimumSize(labelSize);
    windowLabel.setMaximumSize(labelSize);
    windowLabel.setPreferredSize(labelSize);
    aBox.add(Box.createHorizontalStrut(indent));
    aBox.add(windowLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    windowNameLabel.setMinimumSize(titleSize);
    windowNameLabel.setMaximumSize(titleSize);
    windowNameLabel.setPreferredSize(titleSize);
    aBox.add(windowNameLabel);
    add(aBox);
    
    add(Box.createVerticalStrut(6));
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aBox.add(Box.createHorizontalStrut(indent));
    aBox.add(autoZoom); 
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    
    add(Box.createVerticalStrut(6));
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aBox.add(Box.createHorizontalStrut(indent));
    interpolateLabel.setMinimumSize(labelSize);
    interpolateLabel.setMaximumSize(labelSize);
    interpolateLabel.setPreferredSize(labelSize);
    aBox.add(interpolateLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset)); 
    aBox.add(interpolateButton);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    
    // The row reads "Panel Type [One Panel|Split Panel] at [position]".
    add(Box.createVerticalStrut(6));
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    panelLabel.setMinimumSize(labelSize);
    panelLabel.setMaximumSize(labelSize);
    panelLabel.setPreferredSize(labelSize);
    aBox.add(Box.createHorizontalStrut(indent));
    aBox.add(panelLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    aBox.add(panelCountChooser);
    aBox.add(Box.createHorizontalStrut(spaceSize));
    aBox.add(panelCountChooser);
    aBox.add(new JLabel("  at"));
    aBox.add(Box.createHorizontalStrut(spaceSize));
    aBox.add(panelPositionChooser);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    
    // The row reads "2D Group [group chooser] in [side]", where the side is the read-only label
    // kept opposite to the position.
    add(Box.createVerticalStrut(6));
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    linked2DLabel.setMinimumSize(labelSize);
    linked2DLabel.setMaximumSize(labelSize);
    linked2DLabel.setPreferredSize(labelSize);
    aBox.add(Box.createHorizontalStrut(indent));
    aBox.add(linked2DLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    aBox.add(linked2DChooser);
    aBox.add(Box.createHorizontalStrut(spaceSize));
    aBox.add(new JLabel("in"));
    aBox.add(Box.createHorizontalStrut(spaceSize));
    aBox.add(linked2DPanel);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    
    add(Box.createVerticalStrut(6));
    // The view-region row gets no fixed size, so it can take the remaining height.
    aBox = Box.createHorizontalBox();
    aBox.add(Box.createHorizontalStrut(indent));
    aBox.add(viewRegion);
    add(aBox);
    
    add(Box.createVerticalStrut(9));
  }
  
  /**
   * Walks up from the parent of propertyNode until it finds the node whose parent is the "Linked"
   * node; that node's name becomes linkedName. Example: for Linked/groupA/windowViews/View1, it
   * checks windowViews (its parent is groupA, so no match), then groupA (its parent is Linked), so
   * linkedName becomes "groupA". If the root is reached first, linkedName stays null.
   */
  protected void updateCachedNodes()
  {
    linkedName = null;
    linkedParentNode = null;
    if (null == propertyNode)
      return;
    
    linkedParentNode = propertyNode.findParentWithName("Linked");
    NamedNode linkedNode3D = null;
    NamedNode aNode = (NamedNode) propertyNode.getParent();
    while ( (null == linkedNode3D) && (null != aNode) && (!aNode.isRoot()))
    {
      if (linkedParentNode == aNode.getParent())
        linkedNode3D = aNode;
      else
        aNode = (NamedNode) aNode.getParent();
    }
    if (null != linkedNode3D)
      linkedName = linkedNode3D.getName();
  }
  /**
   * Called from updateContainer, which has already checked that propertyNode is non-null. The 2D
   * chooser is refilled first so that setLinked2DText can select an existing item. A missing
   * "panels" child means a single panel.
   */
  protected void importPanels()
  {
    NamedNode panelsNode = propertyNode.getChildWithName("panels");
    updateLinked2DChooser();
    if (null == panelsNode)
    {
      setPanelCountIndex(0);
      return;
    }
    int panelCount = panelsNode.getChildCount();
    if ( (1 != panelCount) && (2 != panelCount))
      throw new IllegalStateException("panelCount is: " + panelCount + ".  Must be 1 or 2");
    
    setPanelCountIndex(panelCount - 1);
    if (null == linkedName)
      throw new IllegalStateException("linkedName is null");
    
    int i;
    String panelName = null; 
    String linkedNameInPanel = null;
    // The panel whose linkedGroup equals this view's group gives the position; any other panel
    // gives the 2D side and group. Example: Top→groupA and Bottom→groupB with linkedName "groupA"
    // give position "Top", side "Bottom" and 2D group "groupB".
    for (i = 0; i < panelCount; i++)
    {
      NamedNode panelNode = (NamedNode) panelsNode.getChildAt(i);
      panelName = panelNode.getName();
      linkedNameInPanel = (String) panelNode.getProperty("linkedGroup");
      if ( (null != linkedNameInPanel) && (linkedNameInPanel.equals(linkedName)))
        setPanelPositionText(panelName);
      else
      {
        setLinked2DPanelText(panelName);
        setLinked2DText(linkedNameInPanel);
      }
    }
  }
  
  /**
   * A count starting with "one" or "single" removes the "panels" child and leaves the other
   * settings alone. Otherwise, it writes this view's side as "panel", plus two children under
   * "panels": this side mapped to linkedName, and the 2D side mapped to the chosen 2D group.
   */
  protected void exportPanels()
  {
    if ( (null == propertyNode) || (null == panelCountChooser) || (null == panelPositionChooser) ||
         (null == linked2DChooser) || (null == linked2DPanel) )
      return;
    
    String panelCount = getPanelCountText().toLowerCase();
    if ( panelCount.startsWith("one") || panelCount.startsWith("single"))
    {
      propertyNode.clearProperty(masterModel, "panels");
      return;
    }
    String panelName = getPanelPositionText();
    propertyNode.setProperty(masterModel, "panel", panelName);
    NamedNode panelsNode = propertyNode.createNamedNode(masterModel, "panels", propertyNode.getParentNodeClass(), false);
    NamedNode aNode = panelsNode.createNamedNode(masterModel, panelName, propertyNode.getParentNodeClass(), false);
    aNode.setProperty(masterModel, "linkedGroup", linkedName);
    aNode = panelsNode.createNamedNode(masterModel, getLinked2DPanelText(), propertyNode.getParentNodeClass(), false);
    aNode.setProperty(masterModel, "linkedGroup", getLinked2DText());
  }
  
  /**
   * Returns the name of the first panel whose linkedGroup equals linkedGroupName. It returns null
   * when either argument is null, when there is no "panels" child, or when nothing matches.
   */
  public static String findPanel(NamedNode windowViewNode, String linkedGroupName)
  {
    if ( (null == linkedGroupName) || (null == windowViewNode))
      return null;
    
    NamedNode panelsNode = windowViewNode.getChildWithName("panels");
    if (null == panelsNode)
      return null; // Only one panel in the window
    
    int panelCount = panelsNode.getChildCount();
    int i;
    String panelName = null; 
    String linkedNameInPanel = null;
    for (i = 0; i < panelCount; i++)
    {
      NamedNode panelNode = (NamedNode) panelsNode.getChildAt(i);
      panelName = panelNode.getName();
      linkedNameInPanel = (String) panelNode.getProperty("linkedGroup");
      if ( (null != linkedNameInPanel) && (linkedNameInPanel.equals(linkedGroupName)))
        return panelName;
    }
    return null; // linkedGroupName not a panel in windowViewNode
  }

  /**
   * Refills the chooser with children of the Linked node whose first project's Assigner declares
   * exactly two axes. Groups without projects, an experiment node or an Assigner are left out.
   * Only projects[0] is consulted. The call happens inside updateContainer's muted section.
   */
  protected void updateLinked2DChooser()
  {
    if ( (null == linkedParentNode) || (null == propertyNode))
      return;
    
    linked2DChooser.removeAllItems();
    String windowViewName = propertyNode.getName();
    int size = linkedParentNode.getChildCount();
    for (int i = 0; i < size; i++)
    {
      NamedNode aNode = (NamedNode) linkedParentNode.getChildAt(i);
      String[] projects = (String[]) aNode.getProperties("projects");
      if ( (null == projects) || (0 == projects.length))
        continue;
      
      NamedNode expNode = masterModel.getExpNode(projects[0], propertyNode);
      if (null == expNode)
        continue;
      
      NamedNode assignerNode = expNode.getChildWithName("Assigner");
      if (null == assignerNode)
        continue;

      // Only 2D groups are offered
      String[] axisOrder = (String[]) assignerNode.getProperties("axisOrder");
      if ( (null == axisOrder) || (2 != axisOrder.length))
        continue;
      
      linked2DChooser.addItem(aNode.getName());

    }
  }
  
  /**
   * Removes, from every other linked group, the window view that has this view's name and whose
   * panels reference this group. This drops an old 2D partner before exportLinked2DView writes the
   * current one, so switching the 2D group or going back to one panel leaves no stale view. This
   * view's own group is skipped.
   */
  protected void clearLinked2DView()
  {
    if ( (null == linkedParentNode) || (null == propertyNode))
      return;
    
    String windowViewName = propertyNode.getName();
    int size = linkedParentNode.getChildCount();
    for (int i = 0; i < size; i++)
    {
      NamedNode aNode = (NamedNode) linkedParentNode.getChildAt(i);
      String aName = aNode.getName();
      NamedNode windowViewsNode = aNode.getChildWithName("windowViews");
      aNode = windowViewsNode.getChildWithName(windowViewName);
      if (linkedName.equals(aName) || (null == aNode))
        continue;
      
      String panelName = findPanel(aNode, linkedName);
      if (null == panelName)
        continue;
      
      windowViewsNode.clearProperty(masterModel, windowViewName);
    }
  }
  /**
   * Repeats the chooser's lookup for a single group: first project, then experiment node, then
   * Assigner, then axisOrder. It returns null at the first missing link.
   */
  protected String[] findAxisOrder2D(NamedNode linked2DNode)
  {
    if ( (null == linked2DNode) || (null == propertyNode))
      return null;
    
    String[] projects2D = (String[]) linked2DNode.getProperties("projects");
    if ( (null == projects2D) || (0 == projects2D.length))
      return null;
    
    NamedNode expNode2D = masterModel.getExpNode(projects2D[0], linked2DNode);
    if (null == expNode2D)
      return null;
    
    NamedNode assigner2D = expNode2D.getChildWithName("Assigner");
    if (null == assigner2D)
      return null;
    return (String[]) assigner2D.getProperties("axisOrder");
  }
  
  /**
   * Returns the index, within the 2D axis order, of the first 3D display axis name (taken in 3D
   * order) that also appears in it. Example: 3D {H, N} with 2D {N, H} matches H at index 1. It
   * returns -1 when no name is shared. The "baseRegion" child must exist.
   */
  protected int findDisplayAxisID2D(String[] axisOrder2D)
  {
    if ( (null == axisOrder2D) || (null == propertyNode))
      return -1;

    NamedNode baseRegionNode = propertyNode.getChildWithName("baseRegion");
    String[] displayAxis3D = (String[]) baseRegionNode.getProperties("axisName");
    int displayAxis = -1;
    for (int i = 0; i < displayAxis3D.length; i++)
      for (int j = 0; j < axisOrder2D.length; j++)
        if ( (null != displayAxis3D[i]) && (displayAxis3D[i].equals(axisOrder2D[j])))
          return j;
    return -1;
  }
    
  /**
   * Places the shared axis in the same display slot it holds in the 3D view and puts the other 2D
   * axis in the remaining slot. Example: 2D {N, H} with id 1 gives common axis H; 3D {H, C} has H
   * first, so the result is {H, N}. A common axis that is not the first 3D axis is treated as the
   * second.
   */
  protected String[] createDisplayAxis2D(String[] axisOrder2D, int displayAxisID2D)
  {
    if ( (null == axisOrder2D) || (2 != axisOrder2D.length) || (-1 == displayAxisID2D))
      return null;

    NamedNode brNode3D = propertyNode.getChildWithName("baseRegion");
    String[] axisOrder3D = (String[]) brNode3D.getProperties("axisName");
    String commonAxis = axisOrder2D[displayAxisID2D];
    String[] displayAxis2D = new String[2];
    int displayAxisID3D = -1;
    if ( commonAxis.equals(axisOrder3D[0]))
      displayAxisID3D = 0;
    else
      displayAxisID3D = 1;
    
    String otherAxis = null;
    // Takes the first 2D axis name that differs from the shared one; if both names equal it, the
    // method returns null.
    for (int i = 0; (i < axisOrder2D.length) && (null == otherAxis); i++)
      if ( !commonAxis.equals(axisOrder2D[i]))
        otherAxis = axisOrder2D[i];
      
    if (null == otherAxis)
      return null;
    
    if (displayAxisID3D == 0)
      displayAxis2D = new String[] {commonAxis, otherAxis};
    else
      displayAxis2D = new String[] {otherAxis, commonAxis};
    
    return displayAxis2D;
  }
  
  /**
   * For the two display axes, computes the range covered by every project: the origin is raised to
   * each project's converted first point and the end is lowered to each converted last point.
   * Example: one project spans 0 to 10 and another 2 to 12, giving 2 to 10. The shared axis is
   * then replaced by the 3D view's limits, so both panels show the same range on it.
   */
  protected void updateUserOriginEnd(double[] userOrigin, double[] userEnd, String[] axisOrder2D, int displayAxisID2D, String[] projects)
  {
    // No axis shared with the 3D display (-1, e.g. its axis names still "Undefined"): no common axis.
    String commonAxis = (-1 == displayAxisID2D) ? null : axisOrder2D[displayAxisID2D];
    // An early return here leaves the caller's arrays as they were; exportBaseRegion2D then stores
    // zeros.
    if ( (null == projects) || (0 == projects.length) || (null == commonAxis))
      return;
    
    // Extend to the smallest range in all the files
    for (int displayAxis = 0; displayAxis < 2; displayAxis++)
    {
      userOrigin[displayAxis] = -Double.MAX_VALUE; 
      userEnd[displayAxis] = Double.MAX_VALUE;
    }
    for (int i = 0; i < projects.length; i++)
    {
      String projectName = projects[i];
      RefParams refParams = getRefParams(projectName);
      if (null == refParams)
        continue;
    
      for (int displayAxis = 0; displayAxis < 2; displayAxis++)
      {
        int matrixAxis = getMatrixAxis(projectName, axisOrder2D[displayAxis]);
        // A matrix axis of -99 stops the whole method, leaving the values computed so far,
        // including any bounds still at ±Double.MAX_VALUE.
        if (-99 == matrixAxis)
          return;
        AbstractConvert conv = refParams.getData2User(matrixAxis);
        // The conversion is applied to data index 0 and to index getSize(matrixAxis).
        double ppmFirst = conv.convertValue(0);
        double ppmLast = conv.convertValue(refParams.getSize(matrixAxis));
        if (ppmFirst > userOrigin[displayAxis])
          userOrigin[displayAxis] = ppmFirst;
        if (ppmLast < userEnd[displayAxis])
          userEnd[displayAxis] = ppmLast;
      }
    }  
    // userOrigin and userEnd now contains the minimum range of each dimension when all the
    // experiments are combined
    
    // Now set the commonAxis of userOrigin and userEnd to the limits of the same axis in the 3D
    
    NamedNode brNode3D = propertyNode.getChildWithName("baseRegion");
    if (null == brNode3D)
      return;
    
    String[] axisOrder3D = (String[]) brNode3D.getProperties("axisName");
    Double[] origin3D_Dbl = (Double[]) brNode3D.getProperties("userOrigin");
    Double[] end3D_Dbl = (Double[]) brNode3D.getProperties("userEnd");
    // The 3D limits are used only when the names and both limit arrays each have exactly two
    // entries; otherwise, the intersected range remains on the shared axis as well.
    if ( (null == axisOrder3D) || (2 != axisOrder3D.length) || (null == origin3D_Dbl) || (null == end3D_Dbl)
         || (2 != origin3D_Dbl.length) || (2 != end3D_Dbl.length))
      return;
    double[] origin3D = new double[] {origin3D_Dbl[0], origin3D_Dbl[1]};
    double[] end3D = new double[] {end3D_Dbl[0], end3D_Dbl[1]};
    if ( commonAxis.equals(axisOrder3D[0]))
    {
      userEnd[displayAxisID2D] = end3D[0];  // X Axis of 3D
      userOrigin[displayAxisID2D] = origin3D[0];
    }
    else if ( commonAxis.equals(axisOrder3D[1]))
    {
      userEnd[displayAxisID2D] = end3D[1];  // Y Axis of 3D
      userOrigin[displayAxisID2D] = origin3D[1];
    }
  }

  /**
   * Fills the 2D view's base region: it clears nameAt and nameAlong, writes the axis names from
   * createDisplayAxis2D (possibly null), and writes the origin and end from updateUserOriginEnd.
   */
  protected void exportBaseRegion2D(NamedNode wvNode, NamedNode linked2DNode, String[] projects2D)
  {
    if ((null == wvNode) || (null == linked2DNode))
      return;
    
    NamedNode brNode = wvNode.createNamedNode(masterModel, "baseRegion", wvNode.getParentNodeClass(), false);
    brNode.setProperty(masterModel, "nameAt", (String) null);
    brNode.setProperty(masterModel, "nameAlong", (String) null);
    
    String[] axisOrder2D = findAxisOrder2D(linked2DNode);
    int displayAxisID2D = findDisplayAxisID2D(axisOrder2D);
    String[] displayAxis2D = createDisplayAxis2D(axisOrder2D, displayAxisID2D);
    brNode.setProperty(masterModel, "axisName", displayAxis2D, String.class);
      
    double[] userEnd = new double[2];
    double[] userOrigin = new double[2];
    updateUserOriginEnd(userOrigin, userEnd, axisOrder2D, displayAxisID2D, projects2D);
    brNode.setProperty(masterModel, "userOrigin", new Double[] {userOrigin[0], userOrigin[1]}, Double.class);
    brNode.setProperty(masterModel, "userEnd", new Double[] {userEnd[0], userEnd[1]}, Double.class);
  }
  
  /**
   * Mirrors exportPanels inside the 2D view, with the same panel names and linkedGroups, so both
   * window views describe one split. linked2DName serves only as a null check.
   */
  protected void exportPanels2D(NamedNode wvNode, String linked2DName)
  {
    if ((null == wvNode) || (null == linked2DName))
      return;

    NamedNode panelsNode = wvNode.createNamedNode(masterModel, "panels", wvNode.getParentNodeClass(), false);
    String panelName = getPanelPositionText();
    NamedNode aNode = panelsNode.createNamedNode(masterModel, panelName, wvNode.getParentNodeClass(), false);
    aNode.setProperty(masterModel, "linkedGroup", linkedName);
    aNode = panelsNode.createNamedNode(masterModel, getLinked2DPanelText(), wvNode.getParentNodeClass(), false);
    aNode.setProperty(masterModel, "linkedGroup", getLinked2DText());
  }
  
  /**
   * Copies the selector sizes when they are set. Only a "Contour Average" interpolator is carried
   * over, with its count replaced by 3 outside 1..999 (0 becomes 3) and its centre replaced by 0.5
   * outside 0..1. Any other interpolator clears all three settings in the 2D view.
   */
  protected void exportPeakOptions2D(NamedNode wvNode, String linked2DName)
  {
    if ((null == wvNode) || (null == linked2DName))
      return;

    Integer sizeOnPlane = (Integer) propertyNode.getProperty("MatrixVolumeSelector.sizeOnPlane");
    if (null != sizeOnPlane)
      wvNode.setProperty(masterModel, "MatrixVolumeSelector.sizeOnPlane", sizeOnPlane);
    Integer sizePerp = (Integer) propertyNode.getProperty("MatrixVolumeSelector.sizePerp");
    if (null != sizePerp)
      wvNode.setProperty(masterModel, "MatrixVolumeSelector.sizePerp", sizePerp);
    
    String peakInterpolater = (String) propertyNode.getProperty("peakInterpolater");
    if ( (null != peakInterpolater) && peakInterpolater.equals("Contour Average"))
    {
      wvNode.setProperty(masterModel, "peakInterpolater", peakInterpolater);
      Integer numbSel = (Integer) propertyNode.getProperty("interpolatedNumberSelected");
      if ( (null == numbSel) || (numbSel < 1) || (numbSel > 999))
        numbSel = 3;
      wvNode.setProperty(masterModel, "interpolatedNumberSelected", numbSel);
      
      Double centerSel = (Double) propertyNode.getProperty("interpolateCenterOfSelection");
      if ( (null == centerSel) || (centerSel < 0.0) || (centerSel > 1.0))
        centerSel = 0.5;
      wvNode.setProperty(masterModel, "interpolateCenterOfSelection", centerSel);
    }
    else
    {
      wvNode.clearProperty(masterModel, "peakInterpolater");
      wvNode.clearProperty(masterModel, "interpolatedNumberSelected");
      wvNode.clearProperty(masterModel, "interpolateCenterOfSelection");
    }
  }
  
  /**
   * Clearing comes first, so a one-panel choice or a missing 2D group still removes the old
   * partner view. The new 2D view takes this view's name under the chosen group's "windowViews".
   * It uses the split-canvas type, a Canvas2DSplitWith3D dialog panel and the opposite side. It
   * copies the divider settings, so both halves split alike.
   */
  protected void exportLinked2DView()
  {
    if ( (null == propertyNode) || (null == panelCountChooser) || (null == panelPositionChooser) ||
         (null == linked2DChooser) || (null == linked2DPanel) || (null == linkedParentNode))
      return;
    
    clearLinked2DView();
    // One panel has no linked 2D panel (exportPanels writes no panels), so no 2D view is created.
    if (getPanelCountText().toLowerCase().startsWith("one"))
      return;
    
    String linked2DName = getLinked2DText();
    NamedNode linked2DNode = linkedParentNode.getChildWithName(linked2DName);
    if (null == linked2DNode)
      return;
    
    String windowViewName = propertyNode.getName();
    NamedNode windowViewsNode = linked2DNode.getChildWithName("windowViews");
    NamedNode wvNode = windowViewsNode.createNamedNode(masterModel, windowViewName, propertyNode.getParentNodeClass(), false);
    wvNode.putMetaData("useBaseRegion", Boolean.TRUE);
    wvNode.putMetaData("type", "Full2DSplitCanvas");
    wvNode.setProperty(masterModel, "type", "Full2DSplitCanvas");
    wvNode.setProperty(masterModel, "viewName", (String) propertyNode.getProperty("viewName"));
    wvNode.setProperty(masterModel, "windowName", (String) propertyNode.getProperty("windowName"));
    wvNode.setProperty(masterModel, "dialogPanelClass", "gov.nih.dgarrett.jecand.graphics.dialog.Canvas2DSplitWith3D");
    wvNode.setProperty(masterModel, "allProjects", Boolean.TRUE);
    wvNode.setProperty(masterModel, "panel", getLinked2DPanelText());
    
    String[] projects2D = (String[]) linked2DNode.getProperties("projects");
    exportBaseRegion2D(wvNode, linked2DNode, projects2D);
    exportPanels2D(wvNode, linked2DName);
    wvNode.setProperty(masterModel, "dividerLocation", dividerLocation);
    wvNode.setProperty(masterModel, "dividerOrientation", dividerOrientation);
    
    exportPeakOptions2D(wvNode, linked2DName);
    // The projects are written last, after the base region has been computed from the same array.
    wvNode.setProperty(masterModel, "projects", projects2D, String.class);
  }

  /**
   * Listeners are muted so that the chooser changes made by importPanels do not run
   * itemStateChanged. That method would otherwise overwrite the imported side label and divider
   * settings with the defaults for the position.
   */
  public void updateContainer()
  {
    if ( (null == propertyNode) || (null == panelCountChooser) ||
         (null == panelPositionChooser) || (null == linked2DChooser))
      return;
    listenerMuted = true;
    updateCachedNodes();
    importPanels();
    listenerMuted = false;
    super.updateContainer();
  }
  
  public void saveProperties()
  {
    if (null == propertyNode)
      return;

    // linkedName is recomputed from the current tree before exportPanels and exportLinked2DView
    // write it into panel entries.
    updateCachedNodes();
    propertyNode.setProperty(masterModel, "dividerLocation", dividerLocation);
    propertyNode.setProperty(masterModel, "dividerOrientation", dividerOrientation);
    super.saveProperties();
    // Runs after the superclass has saved its properties. exportLinked2DView comes next and clears
    // and rebuilds the 2D partner.
    exportPanels();
    exportLinked2DView();
  }

  /**
   * The label and count chooser follow value, while the position and 2D controls stay off unless
   * value is true and "Split Panel" (index 1) is selected.
   */
  public void setEnabled(boolean value)
  {
    super.setEnabled(value);
    int panelCount = 1 + panelCountChooser.getSelectedIndex();
    boolean panelEnabled = value && (1 != panelCount);
    
    panelLabel.setEnabled(value);
    panelCountChooser.setEnabled(value);
    panelPositionChooser.setEnabled(panelEnabled);
    linked2DChooser.setEnabled(panelEnabled);
    linked2DLabel.setEnabled(panelEnabled);
    linked2DPanel.setEnabled(panelEnabled);
  }

  public String getLinkedName()
  {
    return linkedName;
  }
  
  /**
   * Keeps the "type" metadata and property matching whatever the chooser ends up selecting after
   * the call.
   */
  public void setPanelCountText(String value)
  {
    if (null == panelCountChooser)
      return;
    
    panelCountChooser.setSelectedItem(value);
    if (null != propertyNode)
    {
      String type = panelContentType[panelCountChooser.getSelectedIndex()];
      propertyNode.putMetaData("type", type);
      propertyNode.setProperty(masterModel, "type", type);
    }
  }
  
  /**
   * The index is used directly into panelContentType, so it must be a valid chooser index that has
   * an entry there.
   */
  public void setPanelCountIndex(int value)
  {
    if (null == panelCountChooser)
      return;
    
    panelCountChooser.setSelectedIndex(value);
    if (null != propertyNode)
    {
      String type = panelContentType[value];
      propertyNode.putMetaData("type", type);
      propertyNode.setProperty(masterModel, "type", type);
    }
  }
  
  public String getPanelCountText()
  {
    if (null == panelCountChooser)
      return null;
    return (String) panelCountChooser.getSelectedItem();
  }
  
  /**
   * The array must have one entry per chooser index; the current selection's type is re-applied
   * right away.
   */
  public void setPanelContentType(String[] value)
  {
    if (null == value)
      return;
    
    panelContentType = value;
    if ( (null != propertyNode) && (null != panelCountChooser))
    {
      String type = panelContentType[panelCountChooser.getSelectedIndex()];
      propertyNode.putMetaData("type", type);
      propertyNode.setProperty(masterModel, "type", type);
    }
  }
  
  /**
   * The type is rewritten only when the changed index is the one currently selected.
   */
  public void setPanelContentType(int indx, String value)
  {
    panelContentType[indx] = value;
    if ( (null != propertyNode) && (null != panelCountChooser) && (indx == panelCountChooser.getSelectedIndex()))
    {
      String type = panelContentType[indx];
      propertyNode.putMetaData("type", type);
      propertyNode.setProperty(masterModel, "type", type);
    }
  }
  
  /**
   * Returns the live array, and edits made through it do not update the stored type.
   */
  public String[] getPanelContentType()
  {
    return panelContentType;
  }
  public String getPanelContentType(int indx)
  {
    return panelContentType[indx];
  }
  public void setPanelPositionText(String value)
  {
    if (null == panelPositionChooser)
      return;
    
    panelPositionChooser.setSelectedItem(value);
  }
  
  public String getPanelPositionText()
  {
    if (null == panelPositionChooser)
      return null;
    return (String) panelPositionChooser.getSelectedItem();
  }
  public void setLinked2DPanelText(String value)
  {
    if (null == linked2DPanel)
      return;
    
    linked2DPanel.setText(value);
  }
  
  public String getLinked2DPanelText()
  {
    if (null == linked2DPanel)
      return null;
    return linked2DPanel.getText();
  }
  public void setLinked2DText(String value)
  {
    if (null == linked2DChooser)
      return;
    
    linked2DChooser.setSelectedItem(value);
  }
  
  public String getLinked2DText()
  {
    if (null == linked2DChooser)
      return null;
    return (String) linked2DChooser.getSelectedItem();
  }
  
  /**
   * The superclass handles the event first; muted events and a null position chooser end the
   * method here.
   */
  public void itemStateChanged(ItemEvent itemEvent)
  {
    super.itemStateChanged(itemEvent);
    if ((listenerMuted) || (null == itemEvent) || (null == panelPositionChooser))
      return;
    
    Object sourceObj = itemEvent.getSource();
    String panelPosition = getPanelPositionText();
    if ( (sourceObj == panelPositionChooser) && (null != panelPosition))
    {
      panelPosition = panelPosition.toLowerCase();
      // Each position sets the opposite side for the 2D panel and a divider default: top gives 600
      // vertical, bottom gives 150 vertical, left gives 450 horizontal, and right gives 150
      // horizontal.
      if ( panelPosition.equals("top"))
      {
        setLinked2DPanelText("Bottom");
        dividerLocation = 600;
        dividerOrientation = JSplitPane.VERTICAL_SPLIT;
      }
      else if ( panelPosition.equals("bottom"))
      {
        setLinked2DPanelText("Top");
        dividerLocation = 150;
        dividerOrientation = JSplitPane.VERTICAL_SPLIT;
      }
      else if ( panelPosition.equals("left"))
      {
        setLinked2DPanelText("Right");
        dividerLocation = 450;
        dividerOrientation = JSplitPane.HORIZONTAL_SPLIT;
      }
      else // Must be "right"
      {
        setLinked2DPanelText("Left");
        dividerLocation = 150;
        dividerOrientation = JSplitPane.HORIZONTAL_SPLIT;
      }
    }
    if ( (null != panelCountChooser) && (sourceObj == panelCountChooser))
    {
      // The count is the selected index plus one; it selects the type to store and decides whether
      // the split-only controls are enabled.
      int panelCount = 1 + panelCountChooser.getSelectedIndex();
      if (null != propertyNode)
      {
        String type = panelContentType[panelCount - 1];
        propertyNode.putMetaData("type", type);
        propertyNode.setProperty(masterModel, "type", type);
      }

      if ( 1 == panelCount)
      {
        panelPositionChooser.setEnabled(false);
        linked2DChooser.setEnabled(false);
        linked2DLabel.setEnabled(false);
        linked2DPanel.setEnabled(false);
      }
      else
      {
        panelPositionChooser.setEnabled(true);
        linked2DChooser.setEnabled(true);
        linked2DLabel.setEnabled(true);
        linked2DPanel.setEnabled(true);
      }
    }
  }
}
