/*
 * Builds a Swing property panel that edits a node's auto-save settings: a save interval in minutes
 * and a list of output-file entries, shown as a table of name buttons, format labels and remove
 * buttons. updateContainer reads the node's "saveFrequency" and "outFiles" properties into the
 * spinner and a working list of cloned nodes. importNodes and updateNodes then size the per-row
 * component arrays to that list, and when those arrays change the layout is rebuilt through
 * buildPanel. Removals change only the working list, and saveProperties writes the interval and
 * the list back to the node.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithProjectName;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
  * Extends PropertyPanel by implementing components and methods
  * for editing  an AutoSaver node.
  * Note that the new and edit action methods are abstract so that these actions
  * can be defined separately by subclasses.
  */
public abstract class AutoSaverPanel extends PropertyPanel
    implements WithProjectName
{
  /**
   * Set whenever the row arrays are reallocated or the list is replaced, and cleared at the end of
   * addPropertyComponents. updateNodes and removeNodeAt rebuild the layout only while it is true.
   */
  protected boolean rebuildPanel = true;

  protected JLabel projectNameLabel = new JLabel("Undefined");
  protected JLabel inputFileLabel = new JLabel("Undefined");
  protected JLabel inputTypeLabel = new JLabel("Undefined");

  protected RemoveItemAction removeItemAction = new RemoveItemAction();
  /**
   * Created during this class's field initialization, which runs after the superclass constructor
   * and before any subclass field is assigned, so an implementation cannot rely on its own class's
   * fields. The one action is shared by every name button.
   */
  protected Action editItemAction = createEditItemAction();
  /**
   * Interval in minutes: it starts at 5 and is limited to 1 through 60 in steps of 1.
   */
  protected JSpinner saveFrequency =
        new JSpinner(new SpinnerNumberModel(5, 1, 60, 1));
  protected JButton newItemButton = new JButton("New");
  protected JLabel nameLabel = new JLabel("Name");
  protected JLabel typeLabel = new JLabel("Type");
  protected JLabel removeLabel = new JLabel("Remove");

  /**
   * Parallel per-row arrays: element i of nameButtons, typeArr and removeButtons shows element i
   * of nodeList. They start null and are replaced by checkCreateComponents whenever their length
   * differs from the list size.
   */
  protected JButton[] nameButtons = null;
  /**
   * Working entries for the table; they reach the node only when exportNodes writes them back.
   */
  protected ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>(6);
  protected JLabel [] typeArr = null;
  protected JButton [] removeButtons = null;
  protected Box propComponents = null;
  /**
   * Holds only the table rows. It is emptied and refilled on each rebuild, while the fixed rows
   * above it are built once.
   */
  protected Box scrollView = Box.createVerticalBox();
  protected JScrollPane scrollPane = new JScrollPane(scrollView);

  public AutoSaverPanel()
  { this(BoxLayout.Y_AXIS, (NamedNode)null); }
  public AutoSaverPanel(int axis)
  { this(axis, (NamedNode)null); }
  public AutoSaverPanel(NamedNode autoloadNode)
  { this(BoxLayout.Y_AXIS, autoloadNode); }
  /**
   * The row width is set before anything is built because every Box in the layout is sized from
   * boxSize. updateContainer then loads the node's values, and since rebuildPanel is true,
   * updateNodes builds the layout.
   */
  public AutoSaverPanel(int axis, NamedNode autoSaverNode)
  {
    super(axis, autoSaverNode);

    boxSize = new Dimension(550, 16);

    initComponents();
    rebuildPanel = true;
    updateContainer();
  }

  /**
   * Reports whether a layout can be built: a property node must be set, the label, spinner and
   * list fields must be assigned, and each row array that exists must have one element per list
   * entry. Null row arrays pass this check.
   */
  public boolean componentsExists()
  {
    if( (null == propertyNode) ||
        (null == projectNameLabel) ||
        (null == inputFileLabel) ||
        (null == inputTypeLabel) ||
        (null == saveFrequency) ||
        (null == nodeList) ||
        ((null != typeArr) && (nodeList.size() != typeArr.length) ) ||
        ((null != nameButtons) && (nodeList.size() != nameButtons.length) ) ||
        ((null != removeButtons) && (nodeList.size() != removeButtons.length) ) ) return false;
    else return true;
  }

  protected abstract Action createNewItemAction();
  protected abstract Action createEditItemAction();

  protected void initComponents()
  {
    newItemButton.setAction(createNewItemAction());
    // Command and text are set after the action because assigning an action replaces them with the
    // action's own values.
    newItemButton.setActionCommand("New");
    newItemButton.setText("New");
  }

  /**
   * Uses the same widths and struts as addTableComponents so each heading lines up over its
   * column. Nothing is added when componentsExists fails.
   */
  protected void addHeaderComponents(JComponent container,
                                     Dimension nameSize,
                                     Dimension typeSize,
                                     Dimension removeSize)
  {
    if( !componentsExists() ) return;

    Box aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);

    nameLabel.setMinimumSize(nameSize);
    nameLabel.setMaximumSize(nameSize);
    nameLabel.setPreferredSize(nameSize);
    nameLabel.setHorizontalAlignment(JLabel.CENTER);
    aBox.add(nameLabel);
    aBox.add(Box.createHorizontalStrut(2*horizontalOffset));

    typeLabel.setMinimumSize(typeSize);
    typeLabel.setMaximumSize(typeSize);
    typeLabel.setPreferredSize(typeSize);
    typeLabel.setHorizontalAlignment(JLabel.CENTER);
    aBox.add(typeLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));

    removeLabel.setMinimumSize(removeSize);
    removeLabel.setMaximumSize(removeSize);
    removeLabel.setPreferredSize(removeSize);
    removeLabel.setHorizontalAlignment(JLabel.CENTER);
    aBox.add(removeLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));

    container.add(aBox);
    container.add(Box.createVerticalStrut(6));
  }

  /**
   * Places row rowID of the three parallel arrays into rowBox, then rowBox into container. rowID
   * must be below the array lengths, which holds after checkCreateComponents has sized them to the
   * list.
   */
  protected void addTableComponents( JComponent container,
                                     Box rowBox, int rowID,
                                     Dimension nameSize,
                                     Dimension typeSize,
                                     Dimension removeSize)
  {
    nameButtons[rowID].setMinimumSize(nameSize);
    nameButtons[rowID].setMaximumSize(nameSize);
    nameButtons[rowID].setPreferredSize(nameSize);
    rowBox.add(nameButtons[rowID]);
    rowBox.add(Box.createHorizontalStrut(2*horizontalOffset));

    typeArr[rowID].setMinimumSize(typeSize);
    typeArr[rowID].setMaximumSize(typeSize);
    typeArr[rowID].setPreferredSize(typeSize);
    rowBox.add(typeArr[rowID]);
    rowBox.add(Box.createHorizontalStrut(horizontalOffset));

    removeButtons[rowID].setMinimumSize(removeSize);
    removeButtons[rowID].setMaximumSize(removeSize);
    removeButtons[rowID].setPreferredSize(removeSize);
    rowBox.add(removeButtons[rowID]);
    rowBox.add(Box.createHorizontalStrut(horizontalOffset));

    // The glue takes whatever width the fixed 550-pixel row leaves after the three cells and their
    // struts.
    rowBox.add(Box.createHorizontalGlue());

    container.add(rowBox);
    container.add(Box.createVerticalStrut(4));
  }

  protected void addPropertyComponents()
  {
    if( !componentsExists() )
    {
      System.out.println("   Missing Components exitting");
      return;
    }

    // The table columns are 200, 100 and 60 pixels wide at the label height. refreshSize sizes the
    // spinner.
    Dimension refreshSize = new Dimension(50, labelSize.height);
    Dimension nameSize = new Dimension(200, labelSize.height);
    Dimension typeSize = new Dimension(100, labelSize.height);
    Dimension removeSize = new Dimension(60, labelSize.height);

    /* Create the components if they haven't been created */
    if(null == propComponents )
    {
      // The fixed rows are built once per panel; later rebuilds only refill scrollView.
      propComponents = Box.createVerticalBox();

      initPropertyComponents(nameSize, typeSize, removeSize, refreshSize);
    }

    // With boxSize height 16, the scroll area is at least 5*(8+16) = 120 pixels high and at most
    // 10*24 = 240, which is also its preferred height.
    Dimension minScrollSize = new Dimension(boxSize.width,
          5*(8+boxSize.height));
    Dimension maxScrollSize = new Dimension(boxSize.width,
          10*(8+boxSize.height));
    scrollView.removeAll();
    // An empty list still reserves the minimum height so the area keeps its size.
    if( 0 == nodeList.size() )
      scrollView.add(Box.createRigidArea(minScrollSize));
    else
    {
      for( int i=0; i<nodeList.size(); i++)
      {
        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);

        addTableComponents(scrollView, aBox, i, nameSize, typeSize, removeSize);
      }
    }

    scrollPane.setHorizontalScrollBarPolicy(
        scrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setMinimumSize(minScrollSize);
    scrollPane.setMaximumSize(maxScrollSize);
    scrollPane.setPreferredSize(maxScrollSize);

    rebuildPanel = false;
  }

  /**
   * Builds the rows above the table: project name, input file, input type, the interval spinner
   * and the New button. It then adds a separator, the headings and the scroll pane, and adds the
   * whole box to this panel.
   */
  protected void initPropertyComponents(Dimension nameSize, Dimension typeSize,
                                        Dimension removeSize, Dimension refreshSize)
  {
    Box aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);

    JLabel aLabel = new JLabel("Project Name");
    aLabel.setMinimumSize(labelSize);
    aLabel.setMaximumSize(labelSize);
    aLabel.setPreferredSize(labelSize);
    aBox.add(aLabel);

    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    aBox.add(projectNameLabel);
    aBox.add(Box.createHorizontalGlue());

    propComponents.add(aBox);
    propComponents.add(Box.createVerticalStrut(4));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);

    aLabel = new JLabel("Input File");
    aLabel.setMinimumSize(labelSize);
    aLabel.setMaximumSize(labelSize);
    aLabel.setPreferredSize(labelSize);
    aBox.add(aLabel);

    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    aBox.add(inputFileLabel);
    aBox.add(Box.createHorizontalGlue());

    propComponents.add(aBox);
    propComponents.add(Box.createVerticalStrut(4));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);

    aLabel = new JLabel("Input Type");
    aLabel.setMinimumSize(labelSize);
    aLabel.setMaximumSize(labelSize);
    aLabel.setPreferredSize(labelSize);
    aBox.add(aLabel);

    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    aBox.add(inputTypeLabel);
    aBox.add(Box.createHorizontalGlue());

    propComponents.add(aBox);
    propComponents.add(Box.createVerticalStrut(4));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);

    aLabel = new JLabel("Save Freq. (Min)");
    aLabel.setMinimumSize(labelSize);
    aLabel.setMaximumSize(labelSize);
    aLabel.setPreferredSize(labelSize);
    aBox.add(aLabel);

    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    saveFrequency.setMinimumSize(refreshSize);
    saveFrequency.setMaximumSize(refreshSize);
    saveFrequency.setPreferredSize(refreshSize);
    aBox.add(saveFrequency);
    aBox.add(Box.createHorizontalGlue());

    propComponents.add(aBox);
    propComponents.add(Box.createVerticalStrut(4));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);

    aLabel = new JLabel("Output Files");
    aLabel.setMinimumSize(labelSize);
    aLabel.setMaximumSize(labelSize);
    aLabel.setPreferredSize(labelSize);
    aBox.add(aLabel);

    aBox.add(Box.createHorizontalStrut(2*indent));
    aBox.add(newItemButton);
    aBox.add(Box.createHorizontalGlue());

    propComponents.add(aBox);
    propComponents.add(Box.createVerticalStrut(4));

    propComponents.add(new JSeparator(SwingConstants.HORIZONTAL));

    propComponents.add(Box.createVerticalStrut(6));

    /* Add the component/table headers */
    addHeaderComponents(propComponents, nameSize, typeSize, removeSize);

    propComponents.add(scrollPane);
    propComponents.add(Box.createVerticalStrut(6));

    add(propComponents);
  }

  public void buildPanel()
  {
    addPropertyComponents();
  }

  /**
   * Loads the interval, falling back to 5 when the property is missing or is not a Number. It then
   * refreshes the rows from the node and clears the modified flag, since the panel now matches the
   * node.
   */
  public void updateContainer()
  {
    if(null == propertyNode)
      return;

    Object obj = propertyNode.getProperty("saveFrequency");
    if( (null != obj) && (obj instanceof Number) )
      setSaveFrequency(((Number)obj).intValue());
    else
      setSaveFrequency(5);

    importNodes();

    setModified(false);
  }

  /**
   * Writes back in this order: the interval as an Integer, then the working list as "outFiles".
   * Only after that does the superclass finish saving.
   */
  public void saveProperties()
  {
    if(null == propertyNode)
      return;

    propertyNode.setProperty(masterModel, "saveFrequency",
                              Integer.valueOf(getSaveFrequency()));
    exportNodes();
    super.saveProperties();
  }

  /* Re-creates the row components whenever their count no longer matches the node list */
  protected void checkCreateComponents()
  {
    if(null == nodeList)
      return;

    int itemCount = nodeList.size();
    if( (null == nameButtons) || (nameButtons.length != itemCount))
    {
      // New components start blank; updateNodes gives them their actions, text and row index.
      nameButtons = new JButton[itemCount];
      for( int i=0; i<itemCount; i++)
      {
        nameButtons[i] = new JButton();
      }
      rebuildPanel = true;
    }

    if( (null == typeArr) || (typeArr.length != itemCount) )
    {
      typeArr = new JLabel[itemCount];
      for( int i=0; i<itemCount; i++)
      {
        typeArr[i] = new JLabel("Undefined");
      }
      rebuildPanel = true;
    }

    if( (null == removeButtons) || (removeButtons.length != itemCount) )
    {
      removeButtons = new JButton[itemCount];
      for( int i=0; i<itemCount; i++)
      {
        removeButtons[i] = new JButton();
      }
      rebuildPanel = true;
    }
  }

  /**
   * Re-reads the "outFiles" entries. The working list is replaced with clones only when its size
   * differs from the node's count; equal counts keep the current entries. updateNodes then
   * refreshes the rows.
   */
  protected void importNodes()
  {
    if(null == propertyNode)
      return;

    NamedNode [] outFileNodes = propertyNode.getPropertiesAsNodes("outFiles");
    int itemCount = (null == outFileNodes)?0:outFileNodes.length;

    /* If the node list is empty or there's a new element, re-create the list */
    if( (null == nodeList) || (itemCount != nodeList.size()) )
    {
      nodeList.clear();
      if( null != outFileNodes )
      {
        for( NamedNode aNode: outFileNodes )
        {
          nodeList.add( (NamedNode)aNode.clone() );
        }
      }
      rebuildPanel = true;
    }
    updateNodes();
  }

  /**
   * Stores the list's current entries as the "outFiles" property; an empty list is written as an
   * empty array.
   */
  protected void exportNodes()
  {
    if( (null == propertyNode) || (null == nodeList))
      return;

    int size = nodeList.size();
    NamedNode [] nodes = nodeList.toArray(new NamedNode[size]);
    propertyNode.setProperty(masterModel, "outFiles", nodes);
  }

  /**
   * Wires each row to its list entry. The name button shows "fileName", and the type label shows
   * the short name derived from the "fileFormat" class name. Actions are assigned only to buttons
   * that have none, but the row index in the action command and the text are rewritten on every
   * call, because a removal shifts the later rows down.
   */
  protected void updateNodes()
  {
    if( (null == nodeList) || (null == editItemAction) || (null == removeItemAction) ) return;
    checkCreateComponents();
    for( int i=0; i<nodeList.size(); i++)
    {
      NamedNode aNode = nodeList.get(i);

      Action action = nameButtons[i].getAction();
      if(null == action)
        nameButtons[i].setAction(editItemAction);
      nameButtons[i].setActionCommand(String.valueOf(i));
      Object obj = aNode.getProperty("fileName");
      if( (null != obj) && (obj instanceof String) )
          nameButtons[i].setText( (String)obj );

      String typeName = null;
      String fullClassName =
          (String)aNode.getProperty("fileFormat");
      if( null != fullClassName )
        typeName = PeakFileChooser.getFormatShortName(fullClassName);
      // Without a format or a known short name, the label keeps its previous text, which is
      // "Undefined" for a new label.
      if(null != typeName)
        typeArr[i].setText(typeName);

      action = removeButtons[i].getAction();
      if(null == action)
        removeButtons[i].setAction(removeItemAction);
      removeButtons[i].setActionCommand(String.valueOf(i));
      removeButtons[i].setText("X");

    }

    if( rebuildPanel )
      buildPanel();
}

  /**
   * Clearing first makes importNodes reload from the new node whenever that node has any output
   * files, because the empty list then differs in size.
   */
  public void setPropertyNode(NamedNode value)
  {
    super.setPropertyNode(value);
    if(null != nodeList)
      nodeList.clear();
    importNodes();
  }

  public String getProjectName()
  {
    return projectNameLabel.getText();
  }

  public void setProjectName(String value)
  {
    projectNameLabel.setText(value);
    // The edit action receives the same project name when it is a ShowPanel.
    if( (null != editItemAction) && (editItemAction instanceof ShowPanel) )
      ((ShowPanel)editItemAction).setProjectName(value);
  }

  public void setInputFileName(String value)
  {
    inputFileLabel.setText(value);
  }

  public String getInputFileName()
  {
    return inputFileLabel.getText();
  }

  public void setInputTypeName(String value)
  {
    inputTypeLabel.setText(value);
  }

  public String getInputTypeName()
  {
    return inputTypeLabel.getText();
  }

  public void setMasterModel(MasterModel value)
  {
    super.setMasterModel(value);
    if( (null != editItemAction) && (editItemAction instanceof ShowPanel) )
      ((ShowPanel)editItemAction).setMasterModel(value);
  }

  public void setNameLabelText(String value)
  { nameLabel.setText(value); }

  public String getNameLabelText()
  { return nameLabel.getText(); }

  public void setTypeLabelText(String value)
  { typeLabel.setText(value); }

  public String getTypeLabelText()
  { return typeLabel.getText(); }

  public void setRemoveLabelText(String value)
  { removeLabel.setText(value); }

  public String getRemoveLabelText()
  { return removeLabel.getText(); }

  public void setSaveFrequency(int value)
  {
    if(null == saveFrequency) return;
    saveFrequency.setValue(value);
  }

  /**
   * Returns 5, the spinner's starting value, when the spinner is missing or its value is not a
   * Number.
   */
  public int getSaveFrequency()
  {
    if(null == saveFrequency) return 5;
    Object obj = saveFrequency.getValue();
    if( (null != obj) && (obj instanceof Number) )
      return ((Number)obj).intValue();
    else return 5;
  }

  /**
   * Drops entry pos from the working list only; the node itself changes at the next
   * saveProperties. Out-of-range positions and null entries are ignored. Example: removing entry 1
   * of 3 leaves two entries, updateNodes reallocates and renumbers the rows as "0" and "1", and
   * the layout is rebuilt.
   */
  public void removeNodeAt(int pos)
  {
    if( (null == nodeList) || (pos < 0) || (pos >= nodeList.size() ) || ( null == nodeList.get(pos) ) )
      return;

    if( null != nodeList.remove(pos) )
      updateNodes();
    if( rebuildPanel )
      buildPanel();
  }

  public NamedNode getNodeAt(int indx)
  {
    if( (null == nodeList) || (indx < 0) || (indx >= nodeList.size()) )
      return null;
    else
      return nodeList.get(indx);
  }

    public int getNodeListSize()
    {
      if(null == nodeList)
        return 0;
      else
        return nodeList.size();
    }

  /**
   ** Defines action handler for the remove item buttons.
   */
  protected class RemoveItemAction extends AbstractAction
  {
    public RemoveItemAction()
    { super(); }

    public RemoveItemAction(String name)
    { super(name); }

    /**
     * Maps a click back to a row: the source button's action command is the index that updateNodes
     * gave it. A command that is not an integer makes parseInt throw NumberFormatException.
     */
    public void actionPerformed(ActionEvent actionEvent)
    {
      if(null == actionEvent) return;

      Object source = actionEvent.getSource();
      if( (null != source) && (source instanceof AbstractButton) )
      {
        String actionCommand = ((AbstractButton)source).getActionCommand();
        removeNodeAt(Integer.parseInt(actionCommand));
      }
    }
  }
}
