/*
 * A Swing property panel that edits a view belonging to a linked group. The constructor and
 * setPropertyNode read the node's "definedPanels" and "useBaseRegion" metadata and set up the
 * panel chooser and the optional base-region rows; updateContainer then copies the node's
 * properties into the components, and saveProperties writes them back, rebuilding the "baseRegion"
 * child each time. Axis names come from each project's "Assigner" child and are cached in axisMap,
 * which getMatrixAxis uses to turn an axis name into a matrix axis index for the region actions.
 * listenerMuted is held true while values are loaded, so itemStateChanged ignores those
 * programmatic changes.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.event.MutuallyExclusiveComboListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

public class LinkedViewPanel extends TypedPropertyPanel
{
    /**
     * Its text is rebuilt in updateContainer from the linked group name and the window name.
     */
    protected JLabel linkedWindowLabel = new JLabel();
    protected JLabel panelLabel = new JLabel("In Panel");
    protected FixedWidthComboBox panelChooser = new FixedWidthComboBox(10, new String [] {});
    protected JLabel projectsLabel = new JLabel("Show Projects");
    /**
     * Its contents are what saveProperties stores as the "projects" property, whether or not "All"
     * is checked.
     */
    protected JList projectsList = new JList();
    protected JCheckBox allProjects = new JCheckBox("All", true);
    /**
     * Filled by the first non-null call to setProjectsListValue and never replaced after that. It
     * is offered as the full list in the edit dialog and restored when "All" is checked, and while
     * it is null the edit action stays disabled.
     */
    protected String [] allProjectsInLinked = null;
    protected JButton editProjectsButton = new JButton("Edit Selection");
    protected Action editProjectsAction = null;
    /**
     * Decides whether addPropertyComponents lays out the region rows, whether initBaseRegion does
     * any work and whether saveProperties writes a "baseRegion" child.
     */
    protected boolean useBaseRegion = true;
    protected JLabel baseRegionLabel = new JLabel("Initial View Region");
    protected JButton userUnionButton = new JButton("Calc User Union");
    protected Action userUnionAction = null;
    protected JButton userIntersectionButton = new JButton("Calc User Intersection");
    protected Action userIntersectionAction = null;
    protected JLabel nameAtLabel = new JLabel("Strip:   Name At");
    protected FixedWidthComboBox nameAtChooser = new FixedWidthComboBox(10, new String [] {});
    protected JLabel nameAlongLabel = new JLabel("Name Along");
    protected FixedWidthComboBox nameAlongChooser = new FixedWidthComboBox(10, new String [] {});
    /**
     * Index 0 is display X and index 1 is display Y, the same indexing used by axisNameChooser,
     * userOriginField and userEndField.
     */
    protected JLabel [] columnLabel = {new JLabel("Display-X"),
		    new JLabel("Display-Y")};
    protected JLabel axisNameLabel = new JLabel("Axis Name");
    protected FixedWidthComboBox [] axisNameChooser = {new FixedWidthComboBox(10, new String [] {}),
	    new FixedWidthComboBox(10, new String [] {})};
    protected JLabel userOriginLabel = new JLabel("User Origin");
    protected JFormattedTextField [] userOriginField = {new JFormattedTextField(),
	    new JFormattedTextField()};
    protected JLabel userEndLabel = new JLabel("User End");
    protected JFormattedTextField [] userEndField = {new JFormattedTextField(),
	    new JFormattedTextField()};
    // Axis order per project name
    protected HashMap<String, String []> axisMap = new HashMap();

    public LinkedViewPanel()
    {
	this(BoxLayout.Y_AXIS, (NamedNode) null);
    }

    public LinkedViewPanel(int boxAxis)
    {
	this(boxAxis, (NamedNode) null);
    }

    public LinkedViewPanel(NamedNode aPropertyNode)
    {
	this(BoxLayout.Y_AXIS, aPropertyNode);
    }

    /**
     * The order matters: actions exist before the panel can be built, and useBaseRegion must be
     * decided before initBaseRegion, which returns early when it is false. With a null node
     * useBaseRegion keeps its default of true.
     */
    public LinkedViewPanel(int boxAxis, NamedNode aPropertyNode)
    {
	super(boxAxis, aPropertyNode);
	setDefaultActions();
	setAllProjectsValue(true);
	boxSize = new Dimension(570, 16);
	// The panel listens to its own "All" box so itemStateChanged can toggle the edit button and
	// restore the full list.
	allProjects.addItemListener(this);
	
	// The property node's meta data tells whether this linked view
	// uses a base region
	if (null != aPropertyNode)
	{
	    // Metadata that is missing or not a Boolean turns the region rows off; setUseBaseRegion
	    // also rebuilds the panel.
	    Object obj = aPropertyNode.getMetaData("useBaseRegion");
	    if (null != obj && obj instanceof Boolean)
		setUseBaseRegion(((Boolean) obj).booleanValue());
	    else
		setUseBaseRegion(false);
	}
	Object obj = null;
	if (null != aPropertyNode)
	    obj = aPropertyNode.getMetaData("definedPanels");
	// Null metadata reaches initPanelChooser, which then returns without touching the chooser's
	// items. Any other non-array value also ends up passing null.
	if (null == obj || obj instanceof String [])
	    initPanelChooser((String []) obj);
	else
	    initPanelChooser(null);
	initBaseRegion();

	updateContainer();

	// Subclasses build their own panel
	if (LinkedViewPanel.class == getClass())
	    buildPanel();
    }

    /**
     * The union and intersection buttons share one action class and differ only in the calcUnion
     * flag. setAction also replaces each button's text with the action name.
     */
    protected void setDefaultActions()
    {
	setEditProjectsAction(new DefaultEditProjectsAction("Edit Selection"));
	DefaultInitRegionAction initAction = new DefaultInitRegionAction("Calc User Union");
	initAction.setCalcUnion(true);
	userUnionButton.setAction(initAction);
	initAction = new DefaultInitRegionAction("Calc User Intersection");
	initAction.setCalcUnion(false);
	userIntersectionButton.setAction(initAction);
    }

    // Fills the axis choosers with the axis names of the listed projects
    protected void initBaseRegion()
    {
	// Nothing to fill when there is no node or when region controls are off.
	if (null == propertyNode || !useBaseRegion || null == axisMap)
	    return;

	// Get project list from propertyNode; a view that lists none shows all of its linked group's.
	String [] projects = (String []) propertyNode.getProperties("projects");
	if (null == projects || 0 == projects.length)
	    projects = getAllProjectsInLinked();
	if (null == projects)
	    return;

	// Collect the axis names of all projects. Order doesn't matter,
	// as determined by axis chooser's MutuallyExclusiveComboListener.
	HashMap<String, Boolean> axisFound = new HashMap();
	// axisMap caches each project's axis order. A project missing from the cache is looked up
	// through masterModel, and projects without an experiment node, an "Assigner" child or an
	// "axisOrder" property add no axis names.
	for (int i = 0; i < projects.length; i++)
	{
	    String [] axisOrder = axisMap.get(projects[i]);
	    if (null == axisOrder || 0 == axisOrder.length)
	    {
		NamedNode projectNode = this.masterModel.getExpNode(projects[i], this.propertyNode);
		if (null == projectNode)
		    continue;
		NamedNode assignerNode = projectNode.getChildWithName("Assigner");
		if (null == assignerNode)
		    continue;
		axisOrder = (String []) assignerNode.getProperties("axisOrder");
		if (null != axisOrder)
		    axisMap.put(projects[i], axisOrder);
	    }
	    if (null != axisOrder)
		for (int axis = 0; axis < axisOrder.length; axis++)
		    axisFound.put(axisOrder[axis], Boolean.TRUE);
	}
	// Names are taken from a HashMap key set, so their order in the choosers is unspecified.
	String [] axisNames = new String [axisFound.size()];
	axisNames = axisFound.keySet().toArray(axisNames);

	// Every chooser is cleared and given "Undefined" as its first and selected item, so a project
	// set with no axis names still leaves each chooser with a valid selection.
	final String undefined = "Undefined";
	// Set choosers.
	nameAtChooser.removeAllItems();
	nameAtChooser.addItem(undefined);
	nameAtChooser.setSelectedItem(undefined);
	nameAlongChooser.removeAllItems();
	nameAlongChooser.addItem(undefined);
	nameAlongChooser.setSelectedItem(undefined);
	axisNameChooser[0].removeAllItems();
	axisNameChooser[0].addItem(undefined);
	axisNameChooser[0].setSelectedItem(undefined);
	axisNameChooser[1].removeAllItems();
	axisNameChooser[1].addItem(undefined);
	axisNameChooser[1].setSelectedItem(undefined);
	for (int i = 0; i < axisNames.length; i++)
	{
	    nameAtChooser.addItem(axisNames[i]);
	    nameAlongChooser.addItem(axisNames[i]);
	    axisNameChooser[0].addItem(axisNames[i]);
	    axisNameChooser[1].addItem(axisNames[i]);
	}

	// One listener spans the two strip choosers and a second spans the two axis choosers, each
	// configured with the axis names as exclusive values and "Undefined" as a common value.
	MutuallyExclusiveComboListener listener = new MutuallyExclusiveComboListener();
	listener.setExclusiveValues(axisNames);
	listener.setCommonValues(new String [] {undefined});
	nameAtChooser.addItemListener(listener);
	nameAlongChooser.addItemListener(listener);
	listener.setComboBoxes(new JComboBox [] {nameAtChooser, nameAlongChooser});

	listener = new MutuallyExclusiveComboListener();
	listener.setExclusiveValues(axisNames);
	listener.setCommonValues(new String [] {undefined});
	axisNameChooser[0].addItemListener(listener);
	axisNameChooser[1].addItemListener(listener);
	listener.setComboBoxes(axisNameChooser);
    }
	

    /**
     * Rebuilds the chooser from aPanelList and reselects the previous choice only if it is still
     * listed. For example, with "A" selected, the list {"B","A"} reselects "A", while the list
     * {"B"} leaves the selection to the combo box. A null list leaves the items unchanged.
     */
    protected void initPanelChooser(String [] aPanelList)
    {
	// panelChooser is null if this runs from the superclass constructor, before this class's field
	// initializers have run.
	if (null == panelChooser || null == aPanelList)
	    return;
	String selectedItem = (String) panelChooser.getSelectedItem();
	panelChooser.removeAllItems();
	if (null == aPanelList)
	    return;

	boolean foundSelected = false;
	for (int i = 0; i < aPanelList.length; i++)
	{
	    panelChooser.addItem(aPanelList[i]);
	    if (null != selectedItem && selectedItem.equals(aPanelList[i]))
		foundSelected = true;
	}
	if(foundSelected)
	    panelChooser.setSelectedItem(selectedItem);
    }

    /**
     * Returns the position of axisName in the project's cached axis order, or -99 when the project
     * is not cached or the name is absent. For example, order {"H","N"} and name "N" give 1, and
     * "Undefined" gives -99. Results depend on initBaseRegion having filled axisMap for that
     * project.
     */
    @Override
    protected int getMatrixAxis(String projectName, String axisName)
    {
	if (null == projectName || null == axisName || (axisMap.containsKey(projectName) == false))
	    return -99;
	String [] axisOrder = axisMap.get(projectName);
	for (int i = 0; i < axisOrder.length; i++)
	{
	    if (axisName.equals(axisOrder[i]))
		return i;
	}
	return -99;
    }

    /**
     * Rebuilding is needed because the region rows are added only when this flag is true.
     */
    public void setUseBaseRegion(boolean value)
    {
	useBaseRegion = value;
	buildPanel();
    }

    public boolean isUseBaseRegion()
    {
	return useBaseRegion;
    }

    /**
     * Case-insensitive substring test on the type text, so a type named "2D Strips" counts as a
     * strip view.
     */
    public boolean isStripView()
    {
	String typeName = getTypeValueText();
	if (null == typeName)
	    return false;
	return (-1 != typeName.toLowerCase().indexOf("strips"));
    }

    @Override
    protected void addPropertyComponents()
    {
	super.addPropertyComponents();

	// These fields are null while the superclass constructor runs, before field initializers, so
	// layout is skipped in that case.
	if (null == linkedWindowLabel || null == projectsList ||
	    null == editProjectsButton)
	    return;

        Dimension tempBoxSize = new Dimension(800, labelSize.height);
        add(Box.createVerticalStrut(2));

	// Middle - Constant value labels
	Box aBox = Box.createHorizontalBox();
	aBox.setMinimumSize(boxSize);
	aBox.setMaximumSize(boxSize);
	aBox.setPreferredSize(boxSize);
	linkedWindowLabel.setMinimumSize(boxSize);
	linkedWindowLabel.setMaximumSize(boxSize);
	linkedWindowLabel.setPreferredSize(boxSize);
	linkedWindowLabel.setHorizontalAlignment(SwingConstants.LEFT);
	aBox.add(Box.createHorizontalStrut(indent));
	aBox.add(linkedWindowLabel);
	add(aBox);
	add(Box.createVerticalStrut(4));

	// Panel Chooser
        aBox = Box.createHorizontalBox();
	aBox.setMinimumSize(boxSize);
	aBox.setMaximumSize(boxSize);
	aBox.setPreferredSize(boxSize);
	panelLabel.setMinimumSize(labelSize);
	panelLabel.setMaximumSize(labelSize);
	panelLabel.setPreferredSize(labelSize);
	// A triple indent places the panel chooser row further in than the other rows.
	aBox.add(Box.createHorizontalStrut(3 * indent));
	aBox.add(panelLabel);
	aBox.add(Box.createHorizontalStrut(horizontalOffset));
	aBox.add(panelChooser);
	add(aBox);
        add(Box.createVerticalStrut(6));

	// Projects
	aBox = Box.createHorizontalBox();
	aBox.setMinimumSize(boxSize);
	aBox.setMaximumSize(boxSize);
	aBox.setPreferredSize(boxSize);
	projectsLabel.setMinimumSize(titleSize);
	projectsLabel.setMaximumSize(titleSize);
	projectsLabel.setPreferredSize(titleSize);
	aBox.add(Box.createHorizontalStrut(indent));
	aBox.add(projectsLabel);
	editProjectsButton.setHorizontalAlignment
	    (SwingConstants.LEFT);
	aBox.add(Box.createHorizontalStrut(6));
	aBox.add(allProjects);
	aBox.add(Box.createHorizontalStrut(4));
	aBox.add(editProjectsButton);
	add(aBox);
        add(Box.createVerticalStrut(4));

	aBox = Box.createHorizontalBox();
	aBox.add(Box.createHorizontalStrut(2 * indent));
	// The projects list box is twelve rows tall, so with boxSize 570x16 it is 570x192.
	Dimension projectsListSize = new Dimension(boxSize.width,
			     12 * boxSize.height);
	aBox.setMinimumSize(projectsListSize);
	aBox.setMaximumSize(projectsListSize);
	aBox.setPreferredSize(projectsListSize);
	JScrollPane scrollPane = new JScrollPane(projectsList);
	aBox.add(scrollPane);
	add(aBox);
        add(Box.createVerticalStrut(6));

	// Without region controls a fixed 120-pixel strut is added instead, which keeps the panel's
	// height similar.
	if (useBaseRegion)
	{
	    // Base Region Controls
	    aBox = Box.createHorizontalBox();
	    aBox.setMinimumSize(boxSize);
	    aBox.setMaximumSize(boxSize);
	    aBox.setPreferredSize(boxSize);
	    baseRegionLabel.setMinimumSize(titleSize);
	    baseRegionLabel.setMaximumSize(titleSize);
	    baseRegionLabel.setPreferredSize(titleSize);
	    aBox.add(Box.createHorizontalStrut(indent));
	    aBox.add(baseRegionLabel);
	    aBox.add(Box.createHorizontalStrut(16));
	    aBox.add(userUnionButton);
	    aBox.add(Box.createHorizontalStrut(horizontalOffset));
	    aBox.add(userIntersectionButton);
	    add(aBox);
	    add(Box.createVerticalStrut(6));

	    // Each of the two axis columns is 120 pixels wide.
	    tempBoxSize = new Dimension(120, labelSize.height);

	    // Column labels
	    aBox = Box.createHorizontalBox();
	    aBox.setMinimumSize(boxSize);
	    aBox.setMaximumSize(boxSize);
	    aBox.setPreferredSize(boxSize);
	    // Matches the lead of the rows below (double indent, label width, offset) so the X and Y
	    // headers sit over their columns.
	    int offset = 2 * indent + labelSize.width + horizontalOffset;
	    aBox.add(Box.createHorizontalStrut(offset));
	    for (int axis = 0; axis < 2; axis++)
	    {
		columnLabel[axis].setMinimumSize(tempBoxSize);
		columnLabel[axis].setMaximumSize(tempBoxSize);
		columnLabel[axis].setPreferredSize(tempBoxSize);
		columnLabel[axis].setHorizontalAlignment(
		    SwingConstants.CENTER);
		aBox.add(columnLabel[axis]);
		if (axis+1 < 2)
		    aBox.add(Box.createHorizontalStrut(6));
	    }
	    add(aBox);
	    add(Box.createVerticalStrut(6));

	    // Axis Name Chooser
	    aBox = Box.createHorizontalBox();
	    aBox.setMinimumSize(boxSize);
	    aBox.setMaximumSize(boxSize);
	    aBox.setPreferredSize(boxSize);
	    axisNameLabel.setMinimumSize(labelSize);
	    axisNameLabel.setMaximumSize(labelSize);
	    axisNameLabel.setPreferredSize(labelSize);
	    axisNameLabel.setHorizontalAlignment(
		SwingConstants.LEFT);
	    aBox.add(Box.createHorizontalStrut(2 * indent));
	    aBox.add(axisNameLabel);
	    aBox.add(Box.createHorizontalStrut(horizontalOffset));
	    for (int axis = 0; axis < 2; axis++)
	    {
		axisNameChooser[axis].setMinimumSize(tempBoxSize);
		axisNameChooser[axis].setMaximumSize(tempBoxSize);
		axisNameChooser[axis].setPreferredSize(tempBoxSize);
		aBox.add(axisNameChooser[axis]);
		if (axis+1 < 2)
		    aBox.add(Box.createHorizontalStrut(6));
	    }
	    add(aBox);
	    add(Box.createVerticalStrut(6));

	    // User Origin
	    aBox = Box.createHorizontalBox();
	    aBox.setMinimumSize(boxSize);
	    aBox.setMaximumSize(boxSize);
	    aBox.setPreferredSize(boxSize);
	    userOriginLabel.setMinimumSize(labelSize);
	    userOriginLabel.setMaximumSize(labelSize);
	    userOriginLabel.setPreferredSize(labelSize);
	    userOriginLabel.setHorizontalAlignment(
		SwingConstants.LEFT);
	    aBox.add(Box.createHorizontalStrut(2 * indent));
	    aBox.add(userOriginLabel);
	    aBox.add(Box.createHorizontalStrut(horizontalOffset));
	    for (int axis = 0; axis < 2; axis++)
	    {
		userOriginField[axis].setMinimumSize(tempBoxSize);
		userOriginField[axis].setMaximumSize(tempBoxSize);
		userOriginField[axis].setPreferredSize(tempBoxSize);
		aBox.add(userOriginField[axis]);
		if (axis+1 < 2)
		    aBox.add(Box.createHorizontalStrut(6));
	    }
	    add(aBox);
	    add(Box.createVerticalStrut(6));

	    // User End
	    aBox = Box.createHorizontalBox();
	    aBox.setMinimumSize(boxSize);
	    aBox.setMaximumSize(boxSize);
	    aBox.setPreferredSize(boxSize);
	    userEndLabel.setMinimumSize(labelSize);
	    userEndLabel.setMaximumSize(labelSize);
	    userEndLabel.setPreferredSize(labelSize);
	    userEndLabel.setHorizontalAlignment
		(SwingConstants.LEFT);
	    aBox.add(Box.createHorizontalStrut(2 * indent));
	    aBox.add(userEndLabel);
	    aBox.add(Box.createHorizontalStrut(horizontalOffset));
	    for (int axis = 0; axis < 2; axis++)
	    {
		userEndField[axis].setMinimumSize(tempBoxSize);
		userEndField[axis].setMaximumSize(tempBoxSize);
		userEndField[axis].setPreferredSize(tempBoxSize);
		aBox.add(userEndField[axis]);
		if (axis+1 < 2)
		    aBox.add(Box.createHorizontalStrut(6));
	    }
	    add(aBox);
	    add(Box.createVerticalStrut(6));

	    // Name At Along
	    if (isStripView())
	    {
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		nameAtLabel.setMinimumSize(labelSize);
		nameAtLabel.setMaximumSize(labelSize);
		nameAtLabel.setPreferredSize(labelSize);
		nameAtLabel.setHorizontalAlignment
		    (SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(2 * indent));
		aBox.add(nameAtLabel);
		aBox.add(Box.createHorizontalStrut
			 (horizontalOffset));
		aBox.add(nameAtChooser);
		aBox.add(Box.createHorizontalStrut
			 (2 * horizontalOffset));
		aBox.add(nameAlongLabel);
		aBox.add(Box.createHorizontalStrut
			 (horizontalOffset));
		aBox.add(nameAlongChooser);
		add(aBox);
		add(Box.createVerticalStrut(6));
	    }
	    else
		// uniform height
		add(Box.createVerticalStrut(22));
	}
        else
            add(Box.createVerticalStrut(120)); // filler for uniform height
    }

    @Override
    public void updateContainer()
    {
	// Skipped while components or the node are not yet set, including during the superclass
	// constructor.
	if (null == propertyNode || null == typeValue || null == projectsList ||
	    null == allProjects)
	    return;

	super.updateContainer();

	// Set values in GUI components
	listenerMuted = true;

	String linkedName = getLinkedName();
	if (null == linkedName)
	    linkedName = new String("<Undefined>");
	String windowName = getWindowName();
	if (null == windowName)
	    windowName = new String("<Undefined>");
	String text = new String("Linked Group " + linkedName + " Viewed on " + windowName + " Window");
	linkedWindowLabel.setText(text);

	setPanelChooserValue((String) propertyNode.getProperty("panel"));
	// The node is expected to hold a Boolean "allProjects", since the value is cast and unboxed
	// without a check.
	setAllProjectsValue(((Boolean) propertyNode.getProperty
			     ("allProjects")).booleanValue());
	// The first non-null list loaded here also becomes allProjectsInLinked.
	setProjectsListValue((String []) propertyNode.getProperties
			     ("projects"));

	// A node without a "baseRegion" child leaves the region fields as they were.
	NamedNode baseRegionNode =
	    propertyNode.getChildWithName("baseRegion");
	if (null != baseRegionNode)
	{
	    setNameAtChooserValue((String) baseRegionNode.getProperty("nameAt"));
	    setNameAlongChooserValue((String) baseRegionNode.getProperty("nameAlong"));

	    Object [] value = baseRegionNode.getProperties("axisName");
	    if (null != value && value instanceof String [])
		setAxisNameChooserValue((String []) value);

	    value = baseRegionNode.getProperties("userOrigin");
	    // Empty arrays are skipped because the setters index positions 0 and 1.
	    if (null != value && value.length > 0)
		setUserOriginFieldValue((Double []) value);

	    value = baseRegionNode.getProperties("userEnd");
	    if (null != value && value.length > 0)
		setUserEndFieldValue((Double []) value);			  
	}

	// Loading values must not count as a user edit.
	setModified(false);
	listenerMuted = false;
    }

    @Override
    public void saveProperties()
    {
	if (null == propertyNode)
	    return;

	// The chooser's selection is saved as the "panel" property.
	propertyNode.setProperty(masterModel, "panel", getPanelChooserValue());
	// The panel chosen is the one that edits the view in its linked group (ViewPanelLinkedGroup)
	if (null != getPanelChooserValue())
	    propertyNode.setProperty(masterModel, "dialogPanelClass",
				     LinkedViewPanel.class.getPackage().getName() + "." + getPanelChooserValue());
	propertyNode.setProperty(masterModel, "allProjects",
				 Boolean.valueOf(getAllProjectsValue()));
	propertyNode.setProperty(masterModel, "projects", getProjectsListValue());
	// get rid of old node and replace
	propertyNode.clearProperty(masterModel, "baseRegion");
	if (useBaseRegion)
	{
	    // Create new base region node
	    NamedNode baseRegionNode =
		propertyNode.createNamedNode(masterModel, "baseRegion", propertyNode.getParentNodeClass(), false);

	    baseRegionNode.setProperty(masterModel, "nameAt", getNameAtChooserValue());
	    baseRegionNode.setProperty(masterModel, "nameAlong", getNameAlongChooserValue());
	    baseRegionNode.setProperty(masterModel, "axisName", getAxisNameChooserValue());
	    baseRegionNode.setProperty(masterModel, "userOrigin", getUserOriginFieldValue(), Double.class);
	    baseRegionNode.setProperty(masterModel, "userEnd", getUserEndFieldValue(), Double.class);
	}
	// The superclass save runs after this class's properties are written.
	super.saveProperties();
    }

    /**
     * The linked group is the property node's grandparent, and its "projects" property is returned
     * as stored. An empty array is returned when the parent or grandparent is missing.
     */
    public String [] getAllProjectsInLinked()
    {
	if (null == propertyNode || null == propertyNode.getParent())
	    return new String [] {};
	NamedNode linkedNode = (NamedNode) propertyNode.getParent().getParent();
	if (null == linkedNode)
	    return new String [] {};
	return ((String [])linkedNode.getProperties("projects"));
    }

    /**
     * Repeats the constructor's metadata handling for the new node; here a node without
     * "useBaseRegion" metadata switches region controls off.
     */
    @Override
    public void setPropertyNode(NamedNode aPropertyNode)
    {
	super.setPropertyNode(aPropertyNode);
	if (null != propertyNode)
	{
	    Object obj = propertyNode.getMetaData("definedPanels");
	    if (null == obj || obj instanceof String [])
		initPanelChooser((String []) obj);
	    else
		initPanelChooser(null);
	    obj = propertyNode.getMetaData("useBaseRegion");
	    if (null != obj && obj instanceof Boolean)
		setUseBaseRegion(((Boolean) obj).booleanValue());
	    else
		setUseBaseRegion(false);
	}
	// The edit action's enabled state depends on propertyNode, so it is recomputed whenever the
	// node changes.
	if (null != editProjectsAction &&
	    editProjectsAction instanceof DefaultEditProjectsAction)
	    ((DefaultEditProjectsAction) editProjectsAction).updateEnabled();
    }

    @Override
    public void setMasterModel(MasterModel aMasterModel)
    {
	super.setMasterModel(aMasterModel);
	// The edit action's enabled state also depends on masterModel, so it is recomputed here.
	if (null != editProjectsAction &&
	    editProjectsAction instanceof DefaultEditProjectsAction)
	    ((DefaultEditProjectsAction) editProjectsAction).updateEnabled();
    }


    /**
     * Returns the name of the grandparent node, which is the linked group, or null when the chain
     * is incomplete.
     */
    public String getLinkedName()
    {
	if (null == propertyNode || null == propertyNode.getParent() ||
	    null == propertyNode.getParent().getParent())
	    return null;
	NamedNode linkedNode = (NamedNode) propertyNode.getParent().getParent();
	return linkedNode.getName();
    }

    public String getWindowName()
    {
	if (null == propertyNode)
	    return null;
	return (String) propertyNode.getProperty("windowName");
    }

    public String getViewName()
    {
	if (null == propertyNode)
	    return null;
	return (String) propertyNode.getProperty("viewName");
    }

    public void setPanelChooserValue(String newValue)
    {
	if (null != panelChooser)
	    panelChooser.setSelectedItem(newValue);
    }

    public String getPanelChooserValue()
    {
	if (null != panelChooser)
	    return (String) panelChooser.getSelectedItem();
	return null;
    }

    public void setAllProjectsValue(boolean newValue)
    {
	if (null != allProjects)
	    allProjects.setSelected(newValue);
    }

    public boolean getAllProjectsValue()
    {
	if (null != allProjects)
	    return allProjects.isSelected();
	return false;
    }

    /**
     * Shows a copy of newValues, so later changes to the caller's array do not reach the list.
     * Null empties the list and leaves allProjectsInLinked unchanged.
     */
    public void setProjectsListValue(String [] newValues)
    {
	if(null == projectsList)
	    return;
	if (null == newValues)
	{
	    projectsList.setListData(new String [] {});
	    return;
	}
	String [] jListValues = new String [newValues.length];
	System.arraycopy(newValues, 0, jListValues, 0, newValues.length);

	// The first list set becomes the full project list
	if (null == allProjectsInLinked)
	    allProjectsInLinked = jListValues;

	// setListData installs a model that is not a DefaultListModel, so getProjectsListValue reads
	// it element by element.
	projectsList.setListData(jListValues);
    }

    /**
     * Returns the displayed entries in order, or an empty array when there is no list or model.
     * Entries must be Strings.
     */
    public String [] getProjectsListValue()
    {
	if(null == projectsList)
	    return new String [] {};

	ListModel aModel = projectsList.getModel();
	if (null == aModel)
	    return new String [] {};

	String [] listValues = null;
	if (aModel instanceof DefaultListModel)
	{
	    Object[] listObj = ((DefaultListModel) aModel).toArray();
	    listValues = new String [listObj.length];
	    System.arraycopy(listObj, 0, listValues, 0, listObj.length);
	}
	else
	{
	    int size = aModel.getSize();
	    listValues = new String [size];
	    for (int i = 0; i < size; i++)
		listValues[i] = (String) aModel.getElementAt(i);
	}
	return listValues;
    }

    public void setNameAtChooserValue(String newValue)
    {
	if (null != nameAtChooser)
	    nameAtChooser.setSelectedItem(newValue);
    }

    public String getNameAtChooserValue()
    {
	if (null != nameAtChooser)
	    return (String)nameAtChooser.getSelectedItem();
	return null;
    }

    public void setNameAlongChooserValue(String newValue)
    {
	if (null != nameAlongChooser)
	    nameAlongChooser.setSelectedItem(newValue);
    }

    public String getNameAlongChooserValue()
    {
	if (null != nameAlongChooser)
	    return (String)nameAlongChooser.getSelectedItem();
	return new String("");
    }


    /**
     * Expects at least two names. On a non-editable combo box, a name that is not among its items
     * leaves that axis's selection unchanged.
     */
    public void setAxisNameChooserValue(String [] newValues)
    {
	if (null == newValues || null == axisNameChooser)
	    return;
	for (int axis = 0; axis < 2; axis++)
	    axisNameChooser[axis].setSelectedItem(newValues[axis]);
    }

    /**
     * Always two entries when the choosers exist, either of which may be "Undefined".
     */
    public String [] getAxisNameChooserValue()
    {
	if (null == axisNameChooser)
	    return new String [] {};
	String [] values = new String [2];
	for (int axis = 0; axis < 2; axis++)
	    values[axis] = (String) axisNameChooser[axis].getSelectedItem();
	return values;
    }
    
    /**
     * Used when loading Double values from the node; the double[] overload below takes the values
     * computed by the region action.
     */
    public void setUserOriginFieldValue(Double [] newValue)
    {
	if (null != userOriginField && null != newValue)
	    for (int axis = 0; axis < 2; axis++)
		userOriginField[axis].setValue(newValue[axis]);
    }

    public void setUserOriginFieldValue(double [] newValue)
    {
	if (null != userOriginField && null != newValue)
	    for (int axis = 0; axis < 2; axis++)
		userOriginField[axis].setValue(newValue[axis]);
    }


    /**
     * An entry is null until its field has been given a value.
     */
    public Double [] getUserOriginFieldValue()
    {
	if (null == userOriginField)
	    return new Double [] {};
	Double [] values = new Double [2];
	for (int axis = 0; axis < 2; axis++)
	    values[axis] = (Double) userOriginField[axis].getValue();
	return values;
    }

    public void setUserEndFieldValue(Double [] newValue)
    {
	if (null != userEndField && null != newValue)
	    for (int axis = 0; axis < 2; axis++)
		userEndField[axis].setValue(newValue[axis]);
    }

    public void setUserEndFieldValue(double [] newValue)
    {
	if (null == userEndField)
	    return;
	for (int axis = 0; axis < 2; axis++)
	    userEndField[axis].setValue(newValue[axis]);
    }

    public Double [] getUserEndFieldValue()
    {
	if (null == userEndField)
	    return new Double [] {};
	Double [] values = new Double [2];
	for (int axis = 0; axis < 2; axis++)
	    values[axis] = (Double) userEndField[axis].getValue();
	return values;
    }


    public String getEditProjectsButtonText()
    {
        return editProjectsButton.getText();
    }

    public void setEditProjectsButtonText(String newValue)
    {
        editProjectsButton.setText(newValue);
    }


    /**
     * Installing the action on the button also replaces the button's text with the action's name.
     */
    public void setEditProjectsAction(Action newValue)
    {
	editProjectsAction = newValue;
	if (null != editProjectsAction)
	    editProjectsButton.setAction(editProjectsAction);
    }

    public Action getEditProjectsAction()
    {
        return editProjectsAction;
    }


    // Default actions
    public class DefaultEditProjectsAction extends AbstractAction implements Action
    {
	public DefaultEditProjectsAction()
	{
	    updateEnabled();
	}

	public DefaultEditProjectsAction(String name)
	{
	    super(name);
	    updateEnabled();
	}

	/**
	 * Enabled only once masterModel, propertyNode and allProjectsInLinked are all set. The action
	 * is created in the constructor, so setPropertyNode and setMasterModel call this again.
	 */
	protected void updateEnabled()
	{
	    if (null == masterModel || null == propertyNode ||
		null == allProjectsInLinked)
		setEnabled(false);
	    else
		setEnabled(true);
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
	    // The dialog offers the full project list and preselects the values from the
	    // "projects" property. Closing, cancelling or answering no leaves the displayed list
	    // unchanged.
	    if (null == allProjectsInLinked)
		return;

	    SelectListPanel queryPanel =
		new SelectListPanel(propertyNode);
	    queryPanel.setFullList(allProjectsInLinked);
	    queryPanel.setSelectedValues((String [])
		propertyNode.getProperties("projects"));
	    // The dialog is centred on the clicked component's window. With a null root pane,
	    // JOptionPane falls back to its default frame.
	    JRootPane rootPane = null;
	    Object source = actionEvent.getSource();
	    if (null != source && source instanceof JComponent)
		rootPane = ((JComponent) source).getRootPane();
	    int option = JOptionPane.showConfirmDialog
		(rootPane, queryPanel, "Select Project Names",
		 JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
	    if (JOptionPane.CLOSED_OPTION == option ||
		JOptionPane.CANCEL_OPTION == option ||
		JOptionPane.NO_OPTION == option)
		return;
	    String [] selectedValues = queryPanel.getSelectedValues();
	    // Only the displayed list changes; the node's "projects" property is updated on the next
	    // saveProperties.
	    setProjectsListValue(selectedValues);
	}
    }

    /**
     * Computes a user-coordinate region from the listed projects and fills the origin and end
     * fields. The calcUnion flag decides which extreme of the projects' ranges is kept.
     */
    public class DefaultInitRegionAction extends AbstractAction implements Action
    {
	/**
	 * True for the "Calc User Union" button and false for "Calc User Intersection".
	 */
	protected boolean calcUnion = true;

	public DefaultInitRegionAction()
	{
	    super();
	}

	public DefaultInitRegionAction(String name)
	{
	    super(name);
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
	    if (null == projectsList)
		return;
	    ListModel listModel = projectsList.getModel();
	    // An empty project list leaves the fields as they are.
	    if (0 == listModel.getSize())
		return;

	    double [] userWidth = new double [2];
	    double [] userOrigin = new double [2];

	    // Each bound starts at the opposite extreme, so the first project always replaces it.
	    if (calcUnion)
		for (int displayAxis = 0; displayAxis < 2;
		     displayAxis++)
		{
		    userOrigin[displayAxis] = -Double.MAX_VALUE;
		    userWidth[displayAxis] = Double.MAX_VALUE;
		}
	    else
		for (int displayAxis = 0; displayAxis < 2;
		     displayAxis++)
		{
		    userOrigin[displayAxis] = Double.MAX_VALUE;
		    userWidth[displayAxis] = -Double.MAX_VALUE;
		}

	    // Determine user coords of the view region for each project
	    String [] axisNames = getAxisNameChooserValue();
	    for (int i = 0; i < listModel.getSize(); i++)
	    {
		String projectName = (String) listModel.getElementAt(i);
		RefParams refParams = getRefParams(projectName);
		for (int displayAxis = 0; displayAxis < 2;
		     displayAxis++)
		{
		    int matrixAxis= getMatrixAxis
			(projectName, axisNames[displayAxis]);
		    // A single unknown axis ("Undefined", or a project not in axisMap) abandons the whole
		    // calculation and leaves the fields unchanged.
		    if (-99 == matrixAxis)
			return;
		    // Converts data index 0 and the axis size into user units, giving the project's start
		    // and end values along that axis.
		    AbstractConvert conv = refParams.getData2User(matrixAxis);
		    double ppmFirst = conv.convertValue(0.0);
		    double ppmLast =
			conv.convertValue(refParams.getSize
				(matrixAxis));		    
		    // With calcUnion true the largest start and the smallest end are kept; otherwise the
		    // smallest start and the largest end. For starts 10 and 12 with ends 0 and -1, true
		    // gives origin 12 and end -1, while false gives origin 10 and end 0.
		    if (calcUnion)
		    {
			if (ppmFirst > userOrigin[displayAxis])
			    userOrigin[displayAxis] = ppmFirst;
			if (ppmLast < userWidth[displayAxis])
			    userWidth[displayAxis] = ppmLast;
		    }
		    else
		    {
			if (ppmFirst < userOrigin[displayAxis])
			    userOrigin[displayAxis] = ppmFirst;
			if (ppmLast > userWidth[displayAxis])
			    userWidth[displayAxis] = ppmLast;
		    }
		}
	    }
	    // A bound still at plus or minus Double.MAX_VALUE means no usable value was found, so
	    // nothing is written.
	    for (int axis = 0; axis < 2; axis++)
		if (Double.MAX_VALUE == userOrigin[axis] ||
		    -Double.MAX_VALUE == userOrigin[axis] ||
		    Double.MAX_VALUE == userWidth[axis] ||
		    -Double.MAX_VALUE == userWidth[axis])
		    return;
	    // userWidth holds the end values, which is why it goes to the end fields.
	    setUserEndFieldValue(userWidth);
	    setUserOriginFieldValue(userOrigin);
	}

	public void setCalcUnion(boolean newValue)
	{
	    calcUnion = newValue;
	}

	public boolean isCalcUnion()
	{
	    return calcUnion;
	}	
    }

    // Enable/disable components when the "All" projects box changes
    @Override
    public void itemStateChanged(ItemEvent itemEvent)
    {
	// The superclass handler always runs first, even while listening is muted.
	super.itemStateChanged(itemEvent);

	if (listenerMuted || null == itemEvent || null == allProjects)
	    return;
	Object sourceObj = itemEvent.getSource();

	if (sourceObj == allProjects)
	{
	    boolean useAllProjects = allProjects.isSelected();
	    // Checking "All" disables the edit button and restores the full project list; if that list
	    // was never set, the displayed list is emptied. Unchecking only re-enables the button.
	    if (useAllProjects)
	    {
		editProjectsButton.setEnabled(false);
		setProjectsListValue(allProjectsInLinked);
	    }
	    else
		editProjectsButton.setEnabled(true);
	    return;
	}
    }
}
