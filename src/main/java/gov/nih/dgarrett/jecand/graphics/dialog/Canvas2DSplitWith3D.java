/*
 * Shows a one-row property panel for a view inside a linked-group tree: an Edit button and a label
 * naming the 3D linked group that the view's panels refer to. updateContainer first finds the
 * view's own group, which is the ancestor directly under the node named "Linked". It then scans
 * the view's "panels" children for a "linkedGroup" value that differs from that group. When one is
 * found, the button gets a ShowPanel action aimed at that group's node; otherwise the button is
 * disabled and the label reports the group as missing.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;

public class Canvas2DSplitWith3D extends PropertyPanel
{
  protected JButton editButton = new JButton("Edit");
  protected JLabel linkedViewLabel = new JLabel("Window Name");

  protected NamedNode linkedParentNode = null;
  protected String linkedName = null;
  /**
   * Records whether the last import found a 3D group, so that setEnabled never enables an Edit
   * button that has no target.
   */
  private boolean has3DGroup = false;

  public Canvas2DSplitWith3D()
  { this(BoxLayout.Y_AXIS, (NamedNode)null); }
  public Canvas2DSplitWith3D(int axis)
  { this(axis, (NamedNode)null); }
  public Canvas2DSplitWith3D(NamedNode propertyNode)
  { this(BoxLayout.Y_AXIS, propertyNode); }
  public Canvas2DSplitWith3D(int axis, NamedNode propertyNode)
  {
    super(axis, propertyNode);

    updateContainer();
    // The layout is built here only for an instance of exactly this class, not for a subclass.
    if(Canvas2DSplitWith3D.class == getClass())
    {
      buildPanel();
    }
  }

  protected void addPropertyComponents()
  {
    if( (null == linkedViewLabel) || (null == editButton) ) return;

    Dimension textSize = new Dimension(800, labelSize.height);

    Box aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aBox.add(editButton);

    linkedViewLabel.setMinimumSize(textSize);
    linkedViewLabel.setMaximumSize(textSize);
    linkedViewLabel.setPreferredSize(textSize);
    aBox.add(linkedViewLabel);

    add(aBox);
  }

  /* Finds the ancestor directly below the "Linked" node and caches its name */
  protected void updateCachedNodes()
  {
    linkedName = null;
    linkedParentNode = null;
    if(null == propertyNode) return;

    linkedParentNode = propertyNode.findParentWithName("Linked");
    NamedNode linkedNode2D = null;
    NamedNode aNode = (NamedNode)propertyNode.getParent();
    // Example: for Linked → GroupA → … → this node, the walk climbs from the parent until it
    // reaches the node whose parent is Linked, so linkedName becomes "GroupA". Without a Linked
    // ancestor no node qualifies, because only the root has a null parent and the loop stops
    // before the root.
    while( (null == linkedNode2D) && (null != aNode) && !aNode.isRoot() )
    {
      if( linkedParentNode == aNode.getParent() )
        linkedNode2D = aNode;
      else
        aNode = (NamedNode)aNode.getParent();
    }

    if( null != linkedNode2D )
      linkedName = linkedNode2D.getName();
  }

  protected void updateButtonAction(String linkedName3D)
  {
    if( (null == propertyNode) || (null == editButton) || (null == linkedParentNode) || (null == linkedName3D) ) return;

    // The button's action must be a ShowPanel or null. It is created once, and each call points it
    // at the current linkedName3D.
    ShowPanel showPanel = (ShowPanel)editButton.getAction();
    if(null == showPanel)
    {
      showPanel = new ShowPanel();
    }
    NamedNode linkedNode3D = linkedParentNode.getChildWithName(linkedName3D);
    showPanel.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.ViewPanelLinkedGroup");
    showPanel.setTitle("View Properties for Linked Group " + linkedName3D);
    showPanel.setTreeNode(linkedNode3D);
    showPanel.setMasterModel(masterModel);
    editButton.setAction(showPanel);
    // The text is reset because setting the action replaces it with the action's name.
    editButton.setText("Edit");
  }

  protected void importLinkedViewLabel()
  {
    has3DGroup = false;
    if( (null == propertyNode) || (null == linkedViewLabel) ||
        (null == linkedName ) )
    {
      editButton.setEnabled(false);
      linkedViewLabel.setText("View: " + propertyNode.getName() + "   Missing 3D Linked Group");
      return;
    }

    String linkedName3D = null;
    NamedNode panelsNode = propertyNode.getChildWithName("panels");
    if(null == panelsNode)
    {
      editButton.setEnabled(false);
      linkedViewLabel.setText("View: " + propertyNode.getName() + "   Missing 3D Linked Group");
      return;
    }

    String panelName = null;

    int panelCount = panelsNode.getChildCount();
    // Any panel count other than 1 or 2 throws instead of producing a label.
    if( (1 != panelCount) && (2 != panelCount) ) throw new IllegalStateException("# of panels Must be 1 or 2");

    String linkedNameInPanel = null;
    // Example: with panels linked to "GroupA" and "Group3D" and a linkedName of "GroupA", the
    // first panel is skipped and linkedName3D becomes "Group3D". The loop stops at the first name
    // that differs.
    for( int i=0; (i<panelCount) && (null == linkedName3D); i++)
    {
      NamedNode panelNode = (NamedNode)panelsNode.getChildAt(i);
      panelName = panelNode.getName();
      linkedNameInPanel = (String)panelNode.getProperty("linkedGroup");
      if( (null != linkedNameInPanel) && !linkedNameInPanel.equals(linkedName) )
        linkedName3D = linkedNameInPanel;
    }

    if( null == linkedName3D )
    {
      editButton.setEnabled(false);
      linkedViewLabel.setText("View: " + propertyNode.getName() + "   Missing 3D Linked Group");
      return;
    }

    has3DGroup = true;
    editButton.setEnabled(true);
    updateButtonAction(linkedName3D);
    linkedViewLabel.setText( "   View  " + propertyNode.getName() + "   for 3D Linked Group  " + linkedName3D);
  }

  public void updateContainer()
  {
    if( (null == propertyNode) || (null == editButton) || (null == linkedViewLabel))
      return;

    updateCachedNodes();
    importLinkedViewLabel();
    setModified(false);
  }

  public void setEnabled(boolean value)
  {
    super.setEnabled(value);
    linkedViewLabel.setEnabled(value);
    editButton.setEnabled(value && has3DGroup);
  }
}
