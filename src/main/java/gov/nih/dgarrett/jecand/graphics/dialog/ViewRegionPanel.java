/*
 * Edits the initial display region for a set of projects: which axis names go to display X and Y,
 * the user origin and end on each, and optional strip naming choices. Axis names are gathered from
 * each project's PyAssignProps and loaded into combo boxes paired by mutually exclusive listeners.
 * Origin and end are either typed (Manual) or recomputed from each project's RefParams conversions
 * when Calc Union or Calc Overlap is chosen. updateContainer and saveProperties move values
 * between the widgets and the property node, with listenerMuted raised during programmatic updates
 * so this panel's item handler stays quiet. identifyBadSettings checks stored or on-screen values
 * and returns an HTML report, which checkSettingsOK puts to the user.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.event.MutuallyExclusiveComboListener;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.script.PyAssignProps;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Every per-axis array here holds two entries, index 0 for the Display-X column and index 1 for
 * Display-Y, and several loops hard-code that count of 2.
 */
public class ViewRegionPanel
extends PropertyPanel
implements
ConfirmSettings{
    /**
     * Project names whose axes and reference parameters drive the choosers and the computed
     * region; initBaseRegion takes the axis order from the first project, in list order, that
     * supplies one.
     */
    protected List<String> projects = new ArrayList<String>();

    protected JLabel viewRegionLabel = new JLabel("Set Region by");
    protected JLabel setRangeLabel = new JLabel("Set User Origin/End");
    protected JRadioButton userManualButton = new JRadioButton("Manual");
    protected JRadioButton userUnionButton = new JRadioButton("Calc Union");
    protected JRadioButton userOverlapButton = new JRadioButton("Calc Overlap");
    /**
     * Grouping makes the three region modes mutually exclusive; only the union and overlap buttons
     * carry this panel as item listener, so choosing Manual triggers no recomputation.
     */
    protected ButtonGroup setRangeButtonGroup = new ButtonGroup();

    /**
     * When true, addPropertyComponents appends the Name At / Name Along row; setStripView rebuilds
     * the panel to apply a change.
     */
    protected boolean stripView = false;
    protected JLabel nameAtLabel = new JLabel("Strip:   Name At");
    protected FixedWidthComboBox nameAtChooser = new FixedWidthComboBox(10, new String[0]);
    protected JLabel nameAlongLabel = new JLabel("Name Along");
    protected FixedWidthComboBox nameAlongChooser = new FixedWidthComboBox(10, new String[0]);
    /**
     * Created on the first initBaseRegion call that has axis names and reused afterwards,
     * configured with the axis names as exclusive values and 'Undefined' as the common value for
     * the two strip choosers.
     */
    protected MutuallyExclusiveComboListener stripListener = null;

    protected JLabel[] columnLabel = new JLabel[] { new JLabel("Display-X"), new JLabel("Display-Y")};		

    protected JLabel axisNameLabel = new JLabel("Axis Name");
    protected FixedWidthComboBox[] axisNameChooser = new FixedWidthComboBox[] {
	new FixedWidthComboBox(10, new String[0]), new FixedWidthComboBox(10, new String[0])};
    /**
     * Created and reused the same way as stripListener, but for the Display-X and Display-Y axis
     * name choosers.
     */
    protected MutuallyExclusiveComboListener axisNameListener = null;

    protected JLabel userOriginLabel = new JLabel("User Origin");
    /**
     * Values are Double once set by this class; a field whose text is empty counts as missing in
     * getUserOriginFieldValue.
     */
    protected JFormattedTextField[] userOriginField = new JFormattedTextField[] { 
	new JFormattedTextField(), new JFormattedTextField()};		
    protected JLabel userEndLabel = new JLabel("User End");
    protected JFormattedTextField[] userEndField = new JFormattedTextField[] { 
	new JFormattedTextField(), new JFormattedTextField()};

    public ViewRegionPanel(){
	this(BoxLayout.Y_AXIS, (NamedNode)null);
    }

    public ViewRegionPanel(int axis){
	this(axis, (NamedNode)null);
    }

    public ViewRegionPanel(NamedNode propertyNode){
	this(BoxLayout.Y_AXIS, propertyNode);
    }

    /**
     * Field initializers run only after super returns, so anything the superclass constructor
     * reaches in this class sees null fields, which the null guards in several methods allow for.
     */
    public ViewRegionPanel(int axis, NamedNode propertyNode){
	super(axis, propertyNode);
	initButtons();
	// projects is still empty here, so this call and updateContainer return at once; real content
	// arrives through setProjects or setPropertyNode.
	initBaseRegion();
	updateContainer();
	// Only the exact class builds here; a subclass instance skips this call.
	if(ViewRegionPanel.class == getClass())
	    buildPanel();
    }

    /**
     * Union starts selected; Manual gets no item listener, so only union and overlap changes reach
     * itemStateChanged.
     */
    protected void initButtons(){
	userUnionButton.addItemListener(this);
	userOverlapButton.addItemListener(this);
	setRangeButtonGroup.add(userUnionButton);
	setRangeButtonGroup.add(userOverlapButton);
	setRangeButtonGroup.add(userManualButton);
	userUnionButton.setSelected(true);
    }

    /**
     * Rebuilds all four choosers with 'Undefined' first and then the given names, e.g.
     * {"H1","N15"} gives Undefined, H1, N15 in each. Null or empty names leave the choosers as
     * they are. A non-null axisOrder needs at least two entries, for Display-X and Display-Y.
     */
    public void initBaseRegion(String[] axisNames, String [] axisOrder){
	String undefined;
	if(null == axisNames || 0 == axisNames.length)
	    return;
	undefined = "Undefined";
	// Listeners are detached while the item lists are rebuilt, so the removals and additions fire
	// no events into them; removing a listener that was never added has no effect.
	if(null != stripListener){
	    nameAtChooser.removeItemListener(stripListener);
	    nameAlongChooser.removeItemListener(stripListener);
	}
	// This panel is detached from the axis choosers only when axisNameListener exists, since the
	// two are attached together further down.
	if(null != axisNameListener){
	    axisNameChooser[0].removeItemListener(axisNameListener);
	    axisNameChooser[1].removeItemListener(axisNameListener);
	    axisNameChooser[0].removeItemListener(this);
	    axisNameChooser[1].removeItemListener(this);
	}
	// Mutes this panel's own handler for all selection changes below, including the axis order
	// applied at the end.
	listenerMuted = true;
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
	// Every chooser receives the names in the same order.
	for(int axis=0; axis<axisNames.length; axis++){
	    nameAtChooser.addItem(axisNames[axis]);
	    nameAlongChooser.addItem(axisNames[axis]);
	    axisNameChooser[0].addItem(axisNames[axis]);
	    axisNameChooser[1].addItem(axisNames[axis]);
	}
	if(null == stripListener){
	    stripListener = new MutuallyExclusiveComboListener();
	}
	stripListener.setExclusiveValues(axisNames);
	stripListener.setCommonValues(new String[] {undefined});
	// Listeners are attached again only once the item lists are complete.
	nameAtChooser.addItemListener(stripListener);
	nameAlongChooser.addItemListener(stripListener);
	stripListener.setComboBoxes(new JComboBox[] {nameAtChooser, nameAlongChooser});
	if(null == axisNameListener){
	    axisNameListener = new MutuallyExclusiveComboListener();
	}
	axisNameListener.setExclusiveValues(axisNames);
	axisNameListener.setCommonValues(new String[] {undefined});
	axisNameChooser[0].addItemListener(axisNameListener);
	axisNameChooser[1].addItemListener(axisNameListener);
	axisNameChooser[0].addItemListener(this);
	axisNameChooser[1].addItemListener(this);
	axisNameListener.setComboBoxes(axisNameChooser);
	// Applied with the exclusive listener already attached but this panel muted; a null order
	// keeps both axis choosers at 'Undefined'.
	setAxisNameChooserValue(axisOrder);
	listenerMuted = false;
	// Runs after unmuting; it returns at once in Manual mode, otherwise recomputes origin and end
	// for the new axis selection.
	updateUserOriginEnd();
    }

    /**
     * Same rebuild with no axis order, so both axis choosers end at 'Undefined'.
     */
    public void initBaseRegion(String[] axisNames){
	initBaseRegion(axisNames, null);
    }

    /**
     * Merges the axis names of every project that has PyAssignProps, then rebuilds the choosers;
     * with no projects nothing changes.
     */
    public void initBaseRegion(){
	if(null == projects || 0 == projects.size())
	    return;
	String [] axisNames, axisOrder;
	// The HashMap acts as a set: duplicate names across projects collapse to one entry, and
	// chooser order follows hash iteration order, not project order.
	HashMap<String, Boolean> axisFound = new HashMap<String, Boolean>();
	axisOrder = null;
	PyAssignProps pyAssignProps = null;
	for(Iterator<String> iter = projects.iterator(); iter.hasNext();){
	    String projectName = iter.next();
	    pyAssignProps = getPyAssignProps(projectName);
	    if(null == pyAssignProps)
		continue;
	    axisNames = pyAssignProps.getAxisNames();
	    if(null != axisNames){
		for(int axis=0; axis<axisNames.length; axis++){
		    axisFound.put(axisNames[axis], Boolean.TRUE);
		}
	    }
	    // The first project that yields a non-null axis order supplies it for all projects: the
	    // Assigner's stored axisOrder, else the one derived from the experiment type.
	    if(null == axisOrder)
		axisOrder = getAxisOrder(projectName);
	}
	// If no project yielded any names the array is empty and the two-argument initBaseRegion
	// returns without touching the choosers.
	axisNames = new String[axisFound.size()];
	axisNames = axisFound.keySet().toArray(axisNames);
	initBaseRegion(axisNames, axisOrder);
    }

    /**
     * Rebuilds at once so the strip row appears or disappears.
     */
    public void setStripView(boolean value){
	stripView = value;
	buildPanel();
    }

    public boolean isStripView(){
	return stripView;
    }

    /**
     * Lays out five rows (mode buttons, column headings, axis name choosers, origin fields, end
     * fields) plus a sixth strip-naming row only in strip view.
     */
    protected void addPropertyComponents(){
	// Guards against fields still null when reached before this class's field initializers have
	// run.
	if(null == projects || null == viewRegionLabel || 
		null == setRangeLabel || null == userManualButton)
	    return;

	Box anotherBox;
	// Every per-axis widget gets this 120-wide, label-high size, so the two columns line up across
	// rows.
	Dimension axisSize = new Dimension(120, labelSize.height);
	anotherBox = Box.createHorizontalBox();
	anotherBox.setMinimumSize(boxSize);
	anotherBox.setMaximumSize(boxSize);
	anotherBox.setPreferredSize(boxSize);

	setRangeLabel.setMinimumSize(titleSize);
	setRangeLabel.setMaximumSize(titleSize);
	setRangeLabel.setPreferredSize(titleSize);
	anotherBox.add(viewRegionLabel);
	anotherBox.add(Box.createHorizontalStrut(8));
	anotherBox.add(userUnionButton);

	anotherBox.add(Box.createHorizontalStrut(horizontalOffset));
	anotherBox.add(userOverlapButton);

	anotherBox.add(Box.createHorizontalStrut(horizontalOffset));
	anotherBox.add(userManualButton);

	add(anotherBox);
	add(Box.createVerticalStrut(6));

	anotherBox = Box.createHorizontalBox();
	anotherBox.setMinimumSize(boxSize);
	anotherBox.setMaximumSize(boxSize);
	anotherBox.setPreferredSize(boxSize);
	// Equals the width of a row label plus its following strut, so the Display-X and Display-Y
	// headings sit over the choosers and fields beneath; e.g. a 100-wide label with an offset of
	// 10 gives a 110 strut.
	int offset = labelSize.width+horizontalOffset;
	anotherBox.add(Box.createHorizontalStrut(offset));
	for(int axis=0; axis<columnLabel.length; axis++){
	    columnLabel[axis].setMinimumSize(axisSize);
	    columnLabel[axis].setMaximumSize(axisSize);
	    columnLabel[axis].setPreferredSize(axisSize);
	    columnLabel[axis].setHorizontalAlignment(SwingConstants.CENTER);
	    anotherBox.add(columnLabel[axis]);
	    // Struts go only between columns, not after the last one.
	    if(axis+1 < columnLabel.length)
		anotherBox.add(Box.createHorizontalStrut(6));
	}
	add(anotherBox);
	add(Box.createVerticalStrut(6));


	anotherBox = Box.createHorizontalBox();
	anotherBox.setMinimumSize(boxSize);
	anotherBox.setMaximumSize(boxSize);
	anotherBox.setPreferredSize(boxSize);

	axisNameLabel.setMinimumSize(labelSize);
	axisNameLabel.setMaximumSize(labelSize);
	axisNameLabel.setPreferredSize(labelSize);
	axisNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
	anotherBox.add(axisNameLabel);
	anotherBox.add(Box.createHorizontalStrut(horizontalOffset));

	for(int axis=0; axis<axisNameChooser.length; axis++){
	    axisNameChooser[axis].setMinimumSize(axisSize);
	    axisNameChooser[axis].setMaximumSize(axisSize);
	    axisNameChooser[axis].setPreferredSize(axisSize);
	    anotherBox.add(axisNameChooser[axis]);
	    if(axis+1 < axisNameChooser.length)
		anotherBox.add(Box.createHorizontalStrut(6));
	}

	add(anotherBox);
	add(Box.createVerticalStrut(6));

	anotherBox = Box.createHorizontalBox();
	anotherBox.setMinimumSize(boxSize);
	anotherBox.setMaximumSize(boxSize);
	anotherBox.setPreferredSize(boxSize);

	userOriginLabel.setMinimumSize(labelSize);
	userOriginLabel.setMaximumSize(labelSize);
	userOriginLabel.setPreferredSize(labelSize);
	userOriginLabel.setHorizontalAlignment(SwingConstants.LEFT);
	anotherBox.add(userOriginLabel);
	anotherBox.add(Box.createHorizontalStrut(horizontalOffset));
	for(int axis=0; axis<userOriginField.length; axis++){
	    userOriginField[axis].setMinimumSize(axisSize);
	    userOriginField[axis].setMaximumSize(axisSize);
	    userOriginField[axis].setPreferredSize(axisSize);
	    anotherBox.add(userOriginField[axis]);
	    if(axis+1 < userOriginField.length)
		anotherBox.add(Box.createHorizontalStrut(6));
	}
	add(anotherBox);
	add(Box.createVerticalStrut(6));

	anotherBox = Box.createHorizontalBox();
	anotherBox.setMinimumSize(boxSize);
	anotherBox.setMaximumSize(boxSize);
	anotherBox.setPreferredSize(boxSize);

	userEndLabel.setMinimumSize(labelSize);
	userEndLabel.setMaximumSize(labelSize);
	userEndLabel.setPreferredSize(labelSize);
	userEndLabel.setHorizontalAlignment(SwingConstants.LEFT);
	anotherBox.add(userEndLabel);
	anotherBox.add(Box.createHorizontalStrut(horizontalOffset));
	for(int axis=0; axis<userEndField.length; axis++){
	    userEndField[axis].setMinimumSize(axisSize);
	    userEndField[axis].setMaximumSize(axisSize);
	    userEndField[axis].setPreferredSize(axisSize);
	    anotherBox.add(userEndField[axis]);
	    if(axis+1 < userEndField.length)
		anotherBox.add(Box.createHorizontalStrut(6));
	}
	add(anotherBox);
	add(Box.createVerticalStrut(6));



	// The strip choosers keep their own size; they are not given axisSize.
	if(isStripView()){
	    anotherBox = Box.createHorizontalBox();
	    anotherBox.setMinimumSize(boxSize);
	    anotherBox.setMaximumSize(boxSize);
	    anotherBox.setPreferredSize(boxSize);
	    nameAtLabel.setMinimumSize(labelSize);
	    nameAtLabel.setMaximumSize(labelSize);
	    nameAtLabel.setPreferredSize(labelSize);
	    nameAtLabel.setHorizontalAlignment(SwingConstants.LEFT);
	    anotherBox.add(nameAtLabel);
	    anotherBox.add(Box.createHorizontalStrut(horizontalOffset));
	    anotherBox.add(nameAtChooser);
	    anotherBox.add(Box.createHorizontalStrut(2*horizontalOffset));
	    anotherBox.add(nameAlongLabel);
	    anotherBox.add(Box.createHorizontalStrut(horizontalOffset));
	    anotherBox.add(nameAlongChooser);
	    add(anotherBox);
	    add(Box.createVerticalStrut(6));
	}
    }

    /**
     * Copies stored state into the widgets: metadata flags for the mode, properties for strip
     * names, axis names, origin and end. Without a node or projects it does nothing.
     */
    public void updateContainer(){
	if(null == propertyNode || null == projects || 0 == projects.size())
	    return;

	// Muted so that programmatic selections don't trigger recalculation or validation through
	// itemStateChanged.
	listenerMuted = true;

	userUnionButton.setSelected(propertyNode.getBooleanMetaData("calcUnion", false));
	userOverlapButton.setSelected(propertyNode.getBooleanMetaData("calcOverlap", false));
	userManualButton.setSelected(propertyNode.getBooleanMetaData("manual", false));
	// Falls back to union when none of the buttons ends up selected.
	if(!userUnionButton.isSelected() && !userOverlapButton.isSelected() && !userManualButton.isSelected())
	    userUnionButton.setSelected(true);

	Object value = propertyNode.getProperty("nameAt");
	setNameAtChooserValue((String) value);
	value = propertyNode.getProperty("nameAlong");
	setNameAlongChooserValue((String) value);
	value = propertyNode.getProperties("axisName");	
	// Only a String[] is applied; any other stored type is skipped.
	if(null != value && value instanceof String[])
	    setAxisNameChooserValue((String[]) value);
	value = propertyNode.getProperties("userOrigin");
	// The stored origin must be a Double[]; an empty array leaves the fields unchanged.
	if(null != value && ((Object[]) value).length > 0)
	    setUserOriginFieldValue((Double[]) value);
	value = propertyNode.getProperties("userEnd");
	if(null != value && ((Object[]) value).length > 0)
	    setUserEndFieldValue((Double[]) value);

	// Unless Manual is selected, this replaces the loaded origin and end with values computed from
	// the projects.
	updateUserOriginEnd();

	// Cleared after all the programmatic loading, before unmuting.
	setModified(false);
	listenerMuted = false;
	// Checks the on-screen values, not the stored ones, and paints problem labels red; the
	// returned report is discarded here.
	identifyBadSettings(false);
    }

    public void commitEdits(){
	// Commits in the order origin X, end X, origin Y, end Y. Every field is tried; the exception
	// of an unparsable field is only logged, and that field keeps its previous value.
	JFormattedTextField[] fields = {userOriginField[0], userEndField[0], userOriginField[1], userEndField[1]};
	for(JFormattedTextField field : fields){
	    try {
		field.commitEdit();
	    }
	    catch(ParseException e){
		System.out.println("ViewRegionPanel.commitEdits:  Ignoring ParseException");
		System.out.println("   "+e);
	    }
	}
    }

    /**
     * Commits typed text first so the getters below read parsed values; an origin or end with a
     * blank field is stored as null. The superclass save runs last, after this panel's values are
     * in the node.
     */
    public void saveProperties(){
	if(null == propertyNode)
	    return;
	commitEdits();
	propertyNode.putMetaData("calcUnion", userUnionButton.isSelected());
	propertyNode.putMetaData("calcOverlap", userOverlapButton.isSelected());
	propertyNode.putMetaData("manual", userManualButton.isSelected());
	propertyNode.setProperty(masterModel, "nameAt", getNameAtChooserValue());
	propertyNode.setProperty(masterModel, "nameAlong", getNameAlongChooserValue());
	propertyNode.setProperty(masterModel, "axisName", getAxisNameChooserValue());
	propertyNode.setProperty(masterModel, "userOrigin", getUserOriginFieldValue(), Double.class);
	propertyNode.setProperty(masterModel, "userEnd", getUserEndFieldValue(), Double.class);

	super.saveProperties();
    }

    /**
     * Reloads choosers and widgets only for a non-null node; buildPanel is again limited to the
     * exact class.
     */
    public void setPropertyNode(NamedNode value){
	super.setPropertyNode(value);
	if(null != propertyNode){
	    initBaseRegion();
	    updateContainer();
	    if(ViewRegionPanel.class == getClass())
		buildPanel();
	}
    }

    /**
     * Propagates to the child widgets only when the state actually changes.
     */
    public void setEnabled(boolean value){
	boolean oldValue = isEnabled();
	super.setEnabled(value);
	if(oldValue != value){
	    viewRegionLabel.setEnabled(value);
	    setRangeLabel.setEnabled(value);
	    userManualButton.setEnabled(value);
	    userUnionButton.setEnabled(value);
	    userOverlapButton.setEnabled(value);
	    nameAtLabel.setEnabled(value);
	    nameAtChooser.setEnabled(value);
	    nameAlongLabel.setEnabled(value);
	    nameAlongChooser.setEnabled(value);
	    axisNameLabel.setEnabled(value);
	    userOriginLabel.setEnabled(value);
	    userEndLabel.setEnabled(value);
	    // Two iterations cover both entries of each per-axis array.
	    for(int axis=0; axis<2; axis++){
		columnLabel[axis].setEnabled(value);
		axisNameChooser[axis].setEnabled(value);
		userOriginField[axis].setEnabled(value);
		userEndField[axis].setEnabled(value);
	    }
	}
    }

    /**
     * Replaces the project list and rebuilds choosers, values and layout in that order; value must
     * not be null, since Arrays.asList would throw.
     */
    public void setProjects(String[] value){
	if(null == projects){
	    return;
	}
	projects.clear();
	projects.addAll(Arrays.asList(value));
	initBaseRegion();
	updateContainer();
	buildPanel();
    }

    /**
     * Appends without rebuilding; the new project affects the choosers only after initBaseRegion
     * or another rebuild runs. Duplicates are not checked.
     */
    public void addProjects(String value){
	if(null == projects || null == value)
	    return;
	projects.add(value);
    }

    /**
     * Returns a new array, so changes to it don't reach the panel's list.
     */
    public String[] getProjects(){
	if(null == projects)
	    return new String[0];
	return projects.toArray(new String[projects.size()]);
    }

    public void setNameAtChooserValue(String value){
	if(null != nameAtChooser)	
	    nameAtChooser.setSelectedItem(value);
    }

    /**
     * Returns null when the chooser is absent, whereas getNameAlongChooserValue returns an empty
     * string in that case.
     */
    public String getNameAtChooserValue(){
	if(null != nameAtChooser)
	    return (String) nameAtChooser.getSelectedItem();
	return null;
    }

    public void setNameAlongChooserValue(String value){
	if(null != nameAlongChooser)	
	    nameAlongChooser.setSelectedItem(value);
    }

    public String getNameAlongChooserValue(){
	if(null != nameAlongChooser)
	    return (String) nameAlongChooser.getSelectedItem();
	return new String("");
    }

    /**
     * Reads value[0] and value[1] for Display-X and Display-Y, so a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setAxisNameChooserValue(String[] value){
	if(null == value || null == axisNameChooser)
	    return;
	for(int axis=0; axis<2; axis++)
	    axisNameChooser[axis].setSelectedItem(value[axis]);
    }

    /**
     * Always two entries, which may be 'Undefined' or null when nothing is selected.
     */
    public String[] getAxisNameChooserValue(){
	if(null == axisNameChooser)
	    return new String[0];
	String [] values = new String[2];
	for(int axis=0; axis<2; axis++)
	    values[axis] = (String) axisNameChooser[axis].getSelectedItem();
	return values;
    }

    public void setUserOriginFieldValue(Double[] value){
	if(null != userOriginField && null != value){
	    for(int axis=0; axis<2; axis++){
		userOriginField[axis].setValue(value[axis]);
	    }
	}
    }

    /**
     * Each primitive is boxed to Double, the type the getters cast back to.
     */
    public void setUserOriginFieldValue(double[] value){
	if(null != userOriginField && null != value){
	    for(int axis=0; axis<2; axis++){
		userOriginField[axis].setValue(value[axis]);
	    }
	}
    }

    /**
     * Reads committed values, not uncommitted text, so commitEdits must run first for fresh input.
     * Any blank field makes the whole result null; e.g. X '1.5' with Y blank returns null, not
     * {1.5, null}.
     */
    public Double[] getUserOriginFieldValue(){
	if(null == userOriginField)
	    return new Double[0];
	boolean missingValue = false;
	String text;
	Double[] values = new Double[2];
	for(int axis=0; axis<2; axis++){
	    text = userOriginField[axis].getText();
	    if(null != text && 0 != text.length())
		values[axis] = (Double) userOriginField[axis].getValue();
	    else {
		missingValue = true;
		values[axis] = null;
	    }
	}
	if(missingValue)
	    return null;
	return values;
    }

    public void setUserEndFieldValue(Double[] value){
	if(null == userEndField)
	    return;
	if(null != value){
	    for(int axis=0; axis<2; axis++)
		userEndField[axis].setValue(value[axis]);
	}
    }

    /**
     * Boxes each value to Double; value must have two entries.
     */
    public void setUserEndFieldValue(double[] value){
	if(null == userEndField)
	    return;
	for(int axis=0; axis<2; axis++)
	    userEndField[axis].setValue(value[axis]);
    }

    /**
     * Same rules as getUserOriginFieldValue: committed values only, and null if either field is
     * blank.
     */
    public Double[] getUserEndFieldValue(){
	if(null == userEndField)
	    return new Double[0];
	boolean missingValue = false;
	String text;
	Double[] values = new Double[2];
	for(int axis=0; axis<2; axis++){
	    text = userEndField[axis].getText();
	    if(null != text && 0 != text.length())
		values[axis] = (Double) userEndField[axis].getValue();
	    else {
		missingValue = true;
		values[axis] = null;
	    }
	}
	if(missingValue)
	    return null;
	return values;
    }

    /**
     * The superclass handler runs first even while muted. Only a newly selected union or overlap
     * button triggers recalculation; the group's matching deselect event is ignored. Axis chooser
     * events also land here but only rerun validation, so a new axis choice does not recompute
     * origin and end.
     */
    public void itemStateChanged(ItemEvent itemEvent){
	super.itemStateChanged(itemEvent);
	if(listenerMuted || null == itemEvent || null == projects)
	    return;
	Object sourceObj = itemEvent.getSource();
	if(sourceObj == userUnionButton || sourceObj == userOverlapButton){
	    boolean isSelected = ((AbstractButton)sourceObj).isSelected();
	    if(isSelected){
		updateUserOriginEnd();
	    }
	}
	identifyBadSettings(false);
    }

    /**
     * Recomputes origin and end per display axis from each project that has RefParams and both
     * chosen axes, folding each project's first and last converted values into running bounds.
     * Manual mode or no projects leaves the fields alone.
     */
    public void updateUserOriginEnd(){
	if(null == projects || 0 == projects.size() ||
		(null == userUnionButton) ||
		(null == userManualButton) ||
		userManualButton.isSelected())
	    return;
	boolean calcUnion = userUnionButton.isSelected();
	int displayAxis;
	double [] userOrigin, userEnd;
	userEnd = new double[2];
	userOrigin = new double[2];
	// Starting bounds are the opposite extremes, so the first contributing project's values
	// replace them.
	if(calcUnion){
	    for(displayAxis=0; displayAxis<2; displayAxis++){
		userOrigin[displayAxis] = -Double.MAX_VALUE;
		userEnd[displayAxis] = Double.MAX_VALUE;
	    }
	}
	else {
	    for(displayAxis=0; displayAxis<2; displayAxis++){
		userOrigin[displayAxis] = Double.MAX_VALUE;
		userEnd[displayAxis] = -Double.MAX_VALUE;
	    }
	}
	String[] axisNames = getAxisNameChooserValue();
	boolean badMatrixAxis;
	RefParams refParams;
	for(Iterator<String> iter = projects.iterator(); iter.hasNext();){
	    String projectName = iter.next();
	    refParams = getRefParams(projectName);
	    if(null == refParams)
		continue;
	    // skip projects lacking one of the chosen axes (UNDEFINED marks no match)
	    badMatrixAxis = false;
	    // Both axes are checked before either is used, so a project contributes to both display
	    // axes or to neither.
	    for(displayAxis=0; displayAxis<2; displayAxis++){
		int matrixAxis = getMatrixAxis(projectName, axisNames[displayAxis]);
		if(AxisConstants.UNDEFINED == matrixAxis)
		    badMatrixAxis = true;
	    }
	    if(badMatrixAxis)
		continue;				
	    for(displayAxis=0; displayAxis<2; displayAxis++){
		int matrixAxis = getMatrixAxis(projectName, axisNames[displayAxis]);
		if(AxisConstants.UNDEFINED == matrixAxis)
		    return;
		AbstractConvert conv = refParams.getData2User(matrixAxis);
		// Converts data point 0 and the point at index getSize into user units.
		double ppmFirst = conv.convertValue(0.0);
		double ppmLast = conv.convertValue(((double)refParams.getSize(matrixAxis)));			
		// With project A spanning 12 to 0 and B 10 to -1, union keeps the largest first and
		// smallest last value (origin 12, end -1), overlap the smallest first and largest last
		// (origin 10, end 0). These give the wider and narrower ranges when values fall from first
		// to last point.
		if(calcUnion){
		    if(ppmFirst > userOrigin[displayAxis]){
			userOrigin[displayAxis] = ppmFirst;
		    }
		    if(ppmLast < userEnd[displayAxis]){
			userEnd[displayAxis] = ppmLast;
		    }
		}
		else {
		    if(ppmFirst < userOrigin[displayAxis]){
			userOrigin[displayAxis] = ppmFirst;
		    }
		    if(ppmLast > userEnd[displayAxis]){
			userEnd[displayAxis] = ppmLast;
		    }
		}
	    }
	}
	// A bound still at a starting extreme means no project contributed, and the fields are then
	// left unchanged.
	for(displayAxis=0; displayAxis<2; displayAxis++){
	    if(Double.MAX_VALUE == userOrigin[displayAxis] || 
		    -Double.MAX_VALUE == userOrigin[displayAxis] ||
		    Double.MAX_VALUE == userEnd[displayAxis] ||
		    -Double.MAX_VALUE == userEnd[displayAxis]){
		return;
	    }
	}
	// Fields are written only once both axes have real bounds.
	setUserEndFieldValue(userEnd);
	setUserOriginFieldValue(userOrigin);
    }

    @Override
    public void clearSettingsMarkups() {
	if (null == axisNameLabel || null == axisNameChooser || null == userOriginLabel || null == userEndLabel){
	    return;
	}
	axisNameLabel.setForeground(Color.black);
	userOriginLabel.setForeground(Color.black);
	userEndLabel.setForeground(Color.black);
	FixedWidthComboBox[] arr = axisNameChooser;
	for (JComboBox comboBox: arr){
	    comboBox.setForeground(Color.black);
	}
    }
    
    @Override
    public String identifyBadSettings() {
	return identifyBadSettings(true);
    }

    @Override
    public String identifyBadSettings(boolean usePropertyNode) {
	clearSettingsMarkups();
	if (null == axisNameLabel || null == axisNameChooser || null == userOriginLabel || null == userEndLabel){
	    return null;
	}
	boolean doBR = false;
	boolean badSettings = false;
	StringBuilder details = new StringBuilder();
	details.append("<html><b>Initial View Region Properties</b><br><br>");
	String [] axisName = null;
	if (usePropertyNode && null!=propertyNode){
	    axisName = (String[])propertyNode.getProperties("axisName");
	}
	else {
	    axisName = getAxisNameChooserValue();
	}
	// A missing axis-name array ends the check here with its own report; origin and end are then
	// not checked.
	if (null == axisName){
	    badSettings = true;
	    axisNameLabel.setForeground(Color.red);	    
	    details.append("&nbsp;&nbsp;&nbsp;'Axis Name' is Missing<br><br>");
	    details.append("Select <b>Fix</b> to re-show and edit View Region Panel<br>"
		    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To Fix Properties highlighted Red<br>"
		    + "<br>Select <b>Ignore</b> to Save properties with Errors<br>"
		    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Study may NOT Show with the current Settings<br>"
		    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit Study later and Fix Settings<br></html>");
	    return details.toString();
	}
	doBR = false;
	for (int i=0; i<axisName.length; i++){
	    // 'Undefined' is the chooser placeholder; 'Click to Set', empty and null entries also
	    // count as unset.
	    if (null == axisName[i] || 0 == axisName[i].length() || axisName[i].equals("Undefined") || axisName[i].equals("Click to Set")){
		doBR = true;
		badSettings = true;
		axisNameLabel.setForeground(Color.red);
		axisNameChooser[i].setForeground(Color.red);
		details.append("&nbsp;&nbsp;&nbsp;'Axis Name' element " + i + " is Undefined<br>");
	    }
	}
	if (doBR){
	    details.append("<br>");
	}
	    
	doBR = false;
	Double[] dblArr;
	double[] usrOrigin = null;
	double[] usrEnd = null;
	if (usePropertyNode && null!=propertyNode){
	    dblArr = (Double[])propertyNode.getProperties("userOrigin");
	}
	else {
	    dblArr = getUserOriginFieldValue();
	}
	// Anything other than a two-element array stays null and is reported as missing.
	if (null==dblArr || dblArr.length!=2){
	    ;
	}
	else {
	    usrOrigin = new double[2];
	    for (int i=0; i<2; i++){
		// Unboxing needs both elements non-null; the widget getter returns null rather than an
		// array holding a null.
		usrOrigin[i] = (double)dblArr[i];
	    }
	}
	if (null == usrOrigin || 0 == usrOrigin.length){
	    doBR = true;
	    badSettings = true;
	    userOriginLabel.setForeground(Color.red);
	    details.append("&nbsp;&nbsp;&nbsp;'User Origin' is Missing<br>");
	}
	else if (2 != usrOrigin.length){
	    doBR = true;
	    badSettings = true;
	    userOriginLabel.setForeground(Color.red);
	    details.append("&nbsp;&nbsp;&nbsp;'User Origin' Wrong number of elements<br>");
	    details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Has " + usrOrigin.length + " instead of 2<br>");
	}

	if (usePropertyNode && null!=propertyNode){
	    dblArr = (Double[])propertyNode.getProperties("userEnd");
	}
	else {
	    dblArr = getUserEndFieldValue();
	}
	if (null==dblArr || dblArr.length!=2){
	    ;
	}
	else {
	    usrEnd = new double[2];
	    for (int i=0; i<2; i++){
		usrEnd[i] = (double)dblArr[i];
	    }
	}
	if (null == usrEnd || 0 == usrEnd.length){
	    doBR = true;
	    badSettings = true;
	    userEndLabel.setForeground(Color.red);
	    details.append("&nbsp;&nbsp;&nbsp;'User End' is Missing<br>");
	}
	else if (2 != usrEnd.length){
	    doBR = true;
	    badSettings = true;
	    userEndLabel.setForeground(Color.red);
	    details.append("&nbsp;&nbsp;&nbsp;'User End' Wrong number of elements<br>");
	    details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Has " + usrOrigin.length + " instead of 2<br>");
	}  // else have 2 valid values
	
	// origin and end must span more than 0.1 on each axis
	if (null!=usrEnd && null!=usrOrigin && 2==usrEnd.length && 2==usrOrigin.length){
	    // Example: origin 4.70 and end 4.75 give a range of 0.05, reported as '  0.05' by %6.2f.
	    // The absolute difference is used, so end may lie on either side of origin.
	    for (int i=0; i<2; i++){
		double range = Math.abs(usrEnd[i]-usrOrigin[i]);
		if (range <= .1){
		    doBR = true;
		    badSettings = true;
		    userEndLabel.setForeground(Color.red);
		    userOriginLabel.setForeground(Color.red);
		    details.append("&nbsp;&nbsp;&nbsp;Origin - End too small for " + axisName[i] + "<br>");
		    details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Value " + String.format("%6.2f", range)  + "<br>");
		}
	    }
	}
	if (doBR){
	    details.append("<br>");
	}
	// One shared instruction block closes the report whenever any check failed.
	if (badSettings) {
	    details.append("Select <b>Fix</b> to re-show and edit View Region Panel<br>"
		    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To Fix Properties highlighted Red<br>"
		    + "<br>Select <b>Ignore</b> to Save properties with Errors<br>"
		    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Study may NOT Show with the current Settings<br>"
		    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit Study later and Fix Settings<br></html>");
	    return details.toString();
	}
	return null;
    }
    
    /**
     * Validates the stored properties; when none fail it returns true without asking. Otherwise it
     * shows the report with the two listed options, the first as default, and returns false when
     * questionReturnsOK gives true, true otherwise.
     */
    public boolean checkSettingsOK() {
	String text = identifyBadSettings(true);
	if (null == text){
	    return true;
	}
	String title = "Missing/Invalid ViewRegion Settings";
	String [] options = {"Fix", "Ignore"};
	if (AGuiBox.questionReturnsOK(text, title, options, options[0], null, true, -1, null)){
		return false;
	}
	return true;
    }

}
