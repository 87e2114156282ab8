/*
 * Builds a Swing form for PostScript contour plot settings and moves every value between its
 * widgets and a NamedNode property store. Construction runs in a fixed order: the formatted fields
 * first, then the radio groups, listeners and color spinners, then an initial load, and the row
 * layout last, which runs only when the runtime class is exactly this one. Loading goes key by key
 * through typed setters, with a fallback for each missing or wrongly typed key. Saving first
 * commits any typed text, then writes each key, most of them with the same type that loading tests
 * for. The panel listens to its own slice buttons to enable the slice spinners, and an inner
 * listener dims the controls governed by each Default box and by showPeaks.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Property panel for the PostScript contour settings: file names, peak sign, slice range, font,
 * per-axis scale, grid and units, range limits, margins and RGB colors. Each "Default" checkbox,
 * while checked, disables the controls it governs. Those controls are still read and saved either
 * way. Values move between the widgets and propertyNode under masterModel through readProperties
 * and saveProperties.
 */
public class PSContour2DPanel extends PropertyPanel implements ItemListener {

    /**
     * The project name is shown as plain label text, so the user cannot edit it here.
     * readProperties sets it from projectName, or to "Unknown" when that key is missing or not a
     * String, and saveProperties writes the label text straight back under the same key.
     */
    protected JLabel projectNameLabel = new JLabel("Unknown");
    /**
     * initButtons disables both script buttons. After that, this class changes neither of them,
     * and they appear only in the file section of the layout.
     */
    protected JButton editScriptButton = new JButton("Edit Script Template");
    protected JButton viewScriptButton = new JButton("View Runnable Script");
    /**
     * Saved as a Boolean under showProcessPanel. When the key is missing or holds another type,
     * readProperties checks the box. isShowProcessPanel also answers true if the box itself is
     * absent, so both fallbacks agree.
     */
    protected JCheckBox showProcessPanel = new JCheckBox("Show Process Panel");
    /**
     * The starting text "psc.com" stays visible only on a panel without a property node. With a
     * node, the constructor's load replaces it with the stored name, or with "unknownExp_Capp.com"
     * when scriptFileName is missing or not a String.
     */
    protected JTextField scriptFileName = new JTextField("psc.com");
    /**
     * Starts empty. readProperties uses the stored psFileName when there is one, keeps the
     * existing text when nothing is stored, and fills in "POSTSCRIPT" only when both are missing.
     */
    protected JTextField psFileName = new JTextField();
    /**
     * The four flags from here to switchXYAxis are read back as Integer, and only the value 1
     * checks a box. When a key is missing, appendFile and switchXYAxis load unchecked, while
     * showPage and viewInPortrait load checked.
     */
    protected JCheckBox appendFile = new JCheckBox("Append to Existing File");
    protected JCheckBox showPage = new JCheckBox("Final Image (showpage)");
    protected JCheckBox viewInPortrait = new JCheckBox("View In Portrait");
    protected JCheckBox switchXYAxis = new JCheckBox("Switch XY Axis");
    /**
     * The three peak-sign buttons share peakButtonGroup, so once initButtons selects All, exactly
     * one of them is selected at any time.
     */
    protected JRadioButton allPeaksButton = new JRadioButton("All");
    protected JRadioButton positiveButton = new JRadioButton("Positive");
    protected JRadioButton negativeButton = new JRadioButton("Negative");
    protected ButtonGroup peakButtonGroup = new ButtonGroup();
    /**
     * The slice buttons drive the two spinners through this panel's itemStateChanged. All disables
     * both spinners, Slice enables only the first, and Range enables both.
     */
    protected JRadioButton allSlicesButton = new JRadioButton("All");
    protected JRadioButton singleSliceButton = new JRadioButton("Slice");
    protected JRadioButton rangeSliceButton = new JRadioButton("Range");
    protected ButtonGroup sliceButtonGroup = new ButtonGroup();
    
    /**
     * Slice numbers start at 1. The upper bound of 512 holds until readProperties finds maxSlices.
     * saveProperties writes this spinner's maximum as lastSlice when All is selected.
     */
    protected JSpinner firstSliceChooser = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(512), Integer.valueOf(1)));
    /**
     * Starts at 512, equal to its own maximum. A maxSlices value read later moves the maximum up
     * or down, but changing a SpinnerNumberModel's maximum leaves the current value where it was.
     */
    protected JSpinner lastSliceChooser = new JSpinner(new SpinnerNumberModel(Integer.valueOf(512), Integer.valueOf(1), Integer.valueOf(512), Integer.valueOf(1)));
    
    /**
     * The 32-column width given here has no effect in this panel's layout, because
     * addPropertyComponents resets the column count to 12 and pins the size to 130 by 16. The text
     * is saved verbatim, and "Times-Roman" is the fallback when fontStyle is missing.
     */
    protected JTextField fontStyleTextField = new JTextField(32);
    /**
     * Integer model from 3 to 36 in steps of 1, starting at 12. readProperties and getFontSize
     * fall back to 12 as well.
     */
    protected JSpinner fontSizeChooser = new JSpinner(new SpinnerNumberModel(Integer.valueOf(12), Integer.valueOf(3), Integer.valueOf(36), Integer.valueOf(1)));
    
    
    /**
     * Left null here and created with the other formatted fields in initFormattedTextFields.
     * componentsExists treats a null value in this field as a panel that is not ready yet.
     */
    protected JFormattedTextField contourThickFTF = null;
    /**
     * Both pattern fields hold free text. It is saved and loaded verbatim under gridPattern and
     * negContourPattern, and nothing in this class parses or checks the numbers typed into them.
     */
    protected JTextField gridPattern = new JTextField("1 3", 16);
    protected JTextField negContourPattern = new JTextField("1.5 0.75", 16);
    /**
     * Shares UseDefaultListener with the Default boxes but works the other way round. Checking it
     * enables the label style combo, its caption and offsetLabel, and unchecking it disables all
     * three. Loaded as a Boolean, with true as the fallback.
     */
    protected JCheckBox showPeaks = new JCheckBox("ShowPeaks");
    /**
     * Kept as a field rather than a local label so that UseDefaultListener can dim it together
     * with the combo it names.
     */
    protected JLabel labelStyleLabel = new JLabel("Label Style");
    /**
     * The selected index is saved under labelStyle, not the text. Reordering or inserting entries
     * changes the meaning of stored values. Index 2, "Assignment", is the fallback used by
     * initButtons and readProperties.
     */
    protected JComboBox labelStyle = new JComboBox<String>(new String[]{"ID", "Label", "Assignment", "ID : Label" , "ID : Assign"});
    /**
     * Saved as Integer 1 or 0 under offsetLabel. It loads unchecked when the key is missing, is
     * not an Integer, or holds any value other than 1.
     */
    protected JCheckBox offsetLabel = new JCheckBox("Offset Label");
    /**
     * Index 0 is the X axis and index 1 the Y axis. Every two-element per-axis array in this panel
     * uses the same order. The header texts are what saveProperties stores as axisName.
     */
    protected JLabel[] axisNameLabel = new JLabel[]{new JLabel("X-Axis"),  new JLabel("Y-Axis") };
    
    /**
     * One shared instance, registered in initButtons on showPeaks and on every Default checkbox.
     * Field initializers run before the constructor body, so the listener already exists when
     * initButtons registers it.
     */
    protected UseDefaultListener useDefaults = new UseDefaultListener();
    
    protected JLabel scaleLabel = new JLabel("Show Scale");
    /**
     * The Default boxes are created already checked. initButtons relies on this and disables the
     * governed controls by hand.
     */
    protected JCheckBox scaleDefault = new JCheckBox(null, null, true);
    /**
     * One checkbox per axis, both starting checked. Each is stored as Integer 1 or 0 in the
     * scaleXY array, and gridXYChooser below follows the same pattern under gridXY.
     */
    protected JCheckBox[] scaleXYChooser = {new JCheckBox(null, null, true), new JCheckBox(null, null, true)};
    
    protected JLabel tpcLabel = new JLabel("Ticks per cm");
    protected JCheckBox tpcDefault = new JCheckBox(null, null, true);
    /**
     * Created in initFormattedTextFields with 2.0 on each axis. getTPCXY casts each field value to
     * Number and unboxes it, so both fields need a value whenever the panel saves.
     */
    protected JFormattedTextField[] tpcXYFTF = null;
    
    protected JLabel gridLabel = new JLabel("Show Grid");
    protected JCheckBox gridDefault = new JCheckBox(null, null, true);
    protected JCheckBox[] gridXYChooser = {new JCheckBox(null, null, true), new JCheckBox(null, null, true)};
    
    protected JLabel scaleFormatLabel = new JLabel("Scale Format");
    protected JCheckBox scaleFormatDefault = new JCheckBox(null, null, true);
    /**
     * The format strings are plain text. They are saved and reloaded exactly as entered, and
     * "%1.1f" on each axis is the fallback when scaleFormatXY is missing or is not a String array.
     */
    protected JTextField[] scaleFormatXYField = {new JTextField("%1.1f"), new JTextField("%1.1f")};

    protected JLabel unitsLabel = new JLabel("Units");
    protected JCheckBox unitsDefault = new JCheckBox(null, null, true);
    /**
     * setUnitsXY selects items by their text. On these non-editable combos, a name not in the list
     * leaves the current selection unchanged, so stored unit names must match these strings
     * exactly.
     */
    protected JComboBox[] unitsXYChooser = {new JComboBox<String>(new String[] {"PPM", "Hz", "Pts"}), new JComboBox<String>(new String[] {"PPM", "Hz", "Pts"})};
    
    /**
     * The range fields have no Default checkbox, so nothing in this class disables them and they
     * stay editable at all times.
     */
    protected JLabel xyRangeLabel = new JLabel("XY Range Limits");
    protected JLabel minPPMLabel = new JLabel("Min (PPM)");
    /**
     * Both range arrays start with empty fields. getMinRangePPM and getMaxRangePPM return an empty
     * array when either axis field is empty, and that empty array is what saveProperties stores.
     */
    protected JFormattedTextField[] minRangePPMField = null;
    protected JLabel maxPPMLabel = new JLabel("Max (PPM)");
    protected JFormattedTextField[] maxRangePPMField = null;

    protected JLabel marginsLabel = new JLabel("Margins (cm)");
    /**
     * Unlike the other Default boxes, this one carries its own text, because the margins section
     * has no Default column heading. This single box governs all four margin fields.
     */
    protected JCheckBox marginsDefault = new JCheckBox("Use Default", true);
    /**
     * The four margin fields start at top 1.5, left 1.0, bottom 1.5 and right 2.0. They stay
     * disabled until marginsDefault is unchecked.
     */
    protected JFormattedTextField topMarginFTF = null;
    protected JFormattedTextField leftMarginFTF = null;
    protected JFormattedTextField bottomMarginFTF = null;
    protected JFormattedTextField rightMarginFTF = null;

    /**
     * Each color is a three-spinner array in red, green, blue order, filled in initButtons. The
     * Default box next to each color starts checked and governs its three spinners through
     * UseDefaultListener.
     */
    protected JSpinner[] posContourColor = null;
    protected JCheckBox posColorDefault = new JCheckBox(null, null, true);
    protected JSpinner[] negContourColor = null;
    protected JCheckBox negColorDefault = new JCheckBox(null, null, true);
    protected JSpinner[] scaleColor = null;
    protected JCheckBox scaleColorDefault = new JCheckBox(null, null, true);
    protected JSpinner[] gridColor = null;
    protected JCheckBox gridColorDefault = new JCheckBox(null, null, true);
    protected JSpinner[] annotationColor = null;
    protected JCheckBox annotationColorDefault = new JCheckBox(null, null, true);
    protected JSpinner[] backgroundColor = null;
    protected JCheckBox backgroundColorDefault = new JCheckBox(null, null, true);
    
    /**
     * Without a property node, componentsExists is false, so the panel loads nothing and adds no
     * rows. The rows would stack along the Y axis.
     */
    public PSContour2DPanel() {
    	this(BoxLayout.Y_AXIS, (NamedNode) null);
    }

    /**
     * Uses the given BoxLayout axis but no property node, so, as with the no-argument form,
     * nothing is loaded or laid out.
     */
    public PSContour2DPanel(int axis) {
    	this(axis, (NamedNode) null);
    }

    /**
     * The form that yields a working panel: rows stack vertically, and the node supplies the
     * values to load and receives the saved ones.
     */
    public PSContour2DPanel(NamedNode propertyNode) {
    	this(BoxLayout.Y_AXIS, propertyNode);
    }

    public PSContour2DPanel(int axis, NamedNode propertyNode) {
    	super(axis, propertyNode);
    	// Every fixed-size caption and many single-value fields use 130 by 16. Every row Box is
    	// pinned to 700 by 16, so no row grows wider or taller than that.
    	labelSize = new Dimension(130, 16);
		boxSize = new Dimension(700, 16);
		
		// The order matters. initButtons disables tpcXYFTF and the margin fields, so
		// initFormattedTextFields must create them first. updateContainer needs both steps done,
		// because componentsExists only passes once the spinners from initButtons exist.
		initFormattedTextFields();
		initButtons();
		updateContainer();
		// When a subclass is being constructed, its own field initializers have not run yet at
		// this point. So buildPanel only runs here for this exact class.
		if (PSContour2DPanel.class == this.getClass()) {
			buildPanel();
		}
	}

	/**
	 * Each channel runs from 0.0 to 1.0 in steps of 0.05, so 0.5 steps to 0.55 or 0.45. The array
	 * order is red, green, blue, and every color getter and setter indexes 0 to 2 in that order.
	 */
	protected JSpinner[] newRGBSpinners(double red, double grn, double blu) {
		// SpinnerNumberModel's constructor rejects a starting value outside its bounds with an
		// IllegalArgumentException, so each argument must lie in 0.0 to 1.0. Every caller in this
		// class passes 0.0 for all three channels, giving black.
		JSpinner[] theSpinners =new JSpinner[] { 
				new JSpinner(new SpinnerNumberModel( Double.valueOf(red), Double.valueOf(0.0), Double.valueOf(1.0), Double.valueOf(0.05))),
				new JSpinner(new SpinnerNumberModel( Double.valueOf(grn), Double.valueOf(0.0), Double.valueOf(1.0), Double.valueOf(0.05))),
				new JSpinner(new SpinnerNumberModel( Double.valueOf(blu), Double.valueOf(0.0), Double.valueOf(1.0), Double.valueOf(0.05))) };
		return theSpinners;
	}
	
	/**
	 * The action commands set here are the strings that saveProperties stores as signFilter and
	 * sliceFilter. setSignFilter and setSliceFilter match against them, so a change must be made
	 * in both places.
	 */
	protected void initButtons() {
		
    	peakButtonGroup.add(allPeaksButton);
    	// The command is set on the button's model because ButtonGroup.getSelection returns a
    	// ButtonModel, and getSignFilter reads the action command from that model.
    	allPeaksButton.getModel().setActionCommand("allPeaks");
    	peakButtonGroup.add(positiveButton);
    	positiveButton.getModel().setActionCommand("positive");
    	peakButtonGroup.add(negativeButton);
    	negativeButton.getModel().setActionCommand("negative");
    	// No listener is registered on the peak buttons, so selecting All here has no side effect
    	// beyond the group's own deselection.
    	allPeaksButton.setSelected(true);

    	sliceButtonGroup.add(allSlicesButton);
    	allSlicesButton.getModel().setActionCommand("allSlices");
    	sliceButtonGroup.add(singleSliceButton);
    	sliceButtonGroup.add(rangeSliceButton);
    	singleSliceButton.getModel().setActionCommand("singleSlice");
    	rangeSliceButton.getModel().setActionCommand("rangeSlices");
    	allSlicesButton.setSelected(true);
    	// All is the initial slice choice, so neither spinner applies yet. itemStateChanged
    	// enables them when Slice or Range is picked.
    	firstSliceChooser.setEnabled(false);
    	lastSliceChooser.setEnabled(false);
    	
    	// The panel registers as a listener only after All is already selected, so that first
    	// selection raised no event here. This is why the spinners were disabled by hand just
    	// above.
    	allSlicesButton.addItemListener(this);
    	singleSliceButton.addItemListener(this);
    	rangeSliceButton.addItemListener(this);
    	
    	// showPeaks starts unchecked, so setSelected(false) fires no event here.
    	showPeaks.addItemListener(useDefaults);
    	showPeaks.setSelected(false);
    	offsetLabel.setSelected(false);
    	labelStyle.setSelectedIndex(2);
    	
    	// These boxes are already checked when created, so setSelected(true) changes nothing and
    	// fires no event. That is why the controls they govern are disabled explicitly below.
    	scaleDefault.addItemListener(useDefaults);
    	scaleDefault.setSelected(true);
    	tpcDefault.addItemListener(useDefaults);
    	tpcDefault.setSelected(true);
    	gridDefault.addItemListener(useDefaults);
    	gridDefault.setSelected(true);
    	scaleFormatDefault.addItemListener(useDefaults);
    	scaleFormatDefault.setSelected(true);
    	unitsDefault.addItemListener(useDefaults);
    	unitsDefault.setSelected(true);
    	marginsDefault.addItemListener(useDefaults);
    	marginsDefault.setSelected(true);

    	posColorDefault.addItemListener(useDefaults);
    	posColorDefault.setSelected(true);
    	negColorDefault.addItemListener(useDefaults);
    	negColorDefault.setSelected(true);
    	scaleColorDefault.addItemListener(useDefaults);
    	scaleColorDefault.setSelected(true);
    	gridColorDefault.addItemListener(useDefaults);
    	gridColorDefault.setSelected(true);
    	annotationColorDefault.addItemListener(useDefaults);
    	annotationColorDefault.setSelected(true);
    	backgroundColorDefault.addItemListener(useDefaults);
    	backgroundColorDefault.setSelected(true);

    	// tpcXYFTF must exist by now, which is why the constructor calls initFormattedTextFields
    	// first.
    	for (int c = 0; c < 2; c++) {
    		scaleXYChooser[c].setEnabled(false);
        	gridXYChooser[c].setEnabled(false);
        	tpcXYFTF[c].setEnabled(false);
        	scaleFormatXYField[c].setEnabled(false);
        	unitsXYChooser[c].setEnabled(false);
    	}
    	
    	// marginsDefault is checked at this point, so the four margin fields start disabled to
    	// agree with it.
    	topMarginFTF.setEnabled(false);
    	leftMarginFTF.setEnabled(false);
    	bottomMarginFTF.setEnabled(false);
    	rightMarginFTF.setEnabled(false);

    	// All six color sets start black. componentsExists tests posContourColor, so it only
    	// returns true after this line.
    	posContourColor = newRGBSpinners(0.0, 0.0, 0.0);
    	negContourColor = newRGBSpinners(0.0, 0.0, 0.0);
    	scaleColor = newRGBSpinners(0.0, 0.0, 0.0);
    	gridColor = newRGBSpinners(0.0, 0.0, 0.0);
    	annotationColor = newRGBSpinners(0.0, 0.0, 0.0);
    	backgroundColor = newRGBSpinners(0.0, 0.0, 0.0);
    	for (int c = 0; c < 3; c++) {
    		posContourColor[c].setEnabled(false);
    		negContourColor[c].setEnabled(false);
    		scaleColor[c].setEnabled(false);
    		gridColor[c].setEnabled(false);
    		annotationColor[c].setEnabled(false);
    		backgroundColor[c].setEnabled(false);
    	}
    	
    	// Both script buttons start disabled, and nothing later in this class enables them.
    	editScriptButton.setEnabled(false);
    	viewScriptButton.setEnabled(false);
		
	}



	/**
	 * Every field parses and shows numbers through DecimalFormat "0.00", so 0.5 displays as
	 * "0.50". These starting values match the fallbacks in the getters and in readProperties:
	 * thickness 0.5; margins top 1.5, left 1.0, bottom 1.5, right 2.0; 2.0 ticks per cm on each
	 * axis.
	 */
	protected void initFormattedTextFields() {


		// Each field gets its own DecimalFormat instance. The formatter turns typed text into a
		// Number when an edit is committed, and shows any set value with two decimals.
		contourThickFTF = new JFormattedTextField(new DecimalFormat("0.00"));
		contourThickFTF.setValue(0.5d);
		
		topMarginFTF = new JFormattedTextField(new DecimalFormat("0.00"));
		topMarginFTF.setValue(1.5d);
		leftMarginFTF = new JFormattedTextField(new DecimalFormat("0.00"));
		leftMarginFTF.setValue(1.0d);
		bottomMarginFTF = new JFormattedTextField(new DecimalFormat("0.00"));
		bottomMarginFTF.setValue(1.5d);
		rightMarginFTF = new JFormattedTextField(new DecimalFormat("0.00"));
		rightMarginFTF.setValue(2.0d);

		// Each array has two slots, index 0 for X and 1 for Y, matching the order of the axis
		// header labels.
		tpcXYFTF = new JFormattedTextField[2];
		minRangePPMField = new JFormattedTextField[2];
		maxRangePPMField = new JFormattedTextField[2];
		for (int axis = 0; axis < 2; axis++) {
			tpcXYFTF[axis] = new JFormattedTextField(new DecimalFormat("0.00"));
			tpcXYFTF[axis].setValue(2.0d);

			// The range fields get no starting value. They stay empty until readProperties finds
			// minRangePPM or maxRangePPM.
			minRangePPMField[axis] = new JFormattedTextField(new DecimalFormat("0.00"));
			maxRangePPMField[axis] = new JFormattedTextField(new DecimalFormat("0.00"));
		}
	}
	
	/**
	 * Rows are added top to bottom in display order. Each row is a horizontal Box with its
	 * minimum, maximum and preferred size all set to boxSize, so every row has the same width and
	 * height. Nothing is added while componentsExists is false.
	 */
	protected void addPropertyComponents() {
		
		// Without a property node no rows are added at all, so a panel built without one stays
		// empty.
		if (!componentsExists()) { return; }
		
		// The Default column is 60 wide and each checkbox 30 wide. Both use the caption height, so
		// every row keeps a height of 16.
		Dimension defaultSize = new Dimension( 60, labelSize.height );
		Dimension checkboxSize = new Dimension( 30, labelSize.height );
		// (60 - 30) / 2 = 15. This centres a 30-wide checkbox in the 60-wide Default column.
		int defaultPad = (defaultSize.width - checkboxSize.width) / 2;
		// File name fields are 400 wide, axis columns 100 and color columns 75. The centring pads
		// below are derived from these widths.
		Dimension fileNameSize = new Dimension(400, labelSize.height);
		Dimension axisSize = new Dimension(100, labelSize.height);
		// (100 - 30) / 2 = 35. This centres a 30-wide checkbox in a 100-wide axis column.
		int axisPad = (axisSize.width - checkboxSize.width) / 2;
		Dimension colorSize = new Dimension( 75, labelSize.height );
		
		// Project name row: a fixed-width caption, the horizontalOffset gap that every captioned
		// row uses, then the name label with glue after it to keep it at the left.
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
		add(aBox);
		// The vertical gaps between rows differ: 6 inside a section, 8 after a group, and 12 after
		// the contour style fields.
		add(Box.createVerticalStrut(8));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		// A section heading without a fixed size. The rows under it are pushed right by indent to
		// show that they belong to it.
		aLabel = new JLabel("PS Contour Files");
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		aLabel = new JLabel("Shell Script");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		scriptFileName.setMinimumSize(fileNameSize);
		scriptFileName.setMaximumSize(fileNameSize);
		scriptFileName.setPreferredSize(fileNameSize);
		aBox.add(scriptFileName);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		aLabel = new JLabel("Postscript");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		psFileName.setMinimumSize(fileNameSize);
		psFileName.setMaximumSize(fileNameSize);
		psFileName.setPreferredSize(fileNameSize);
		aBox.add(psFileName);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		// appendFile and showPage share one row, 16 apart.
		aBox.add(appendFile);
		aBox.add(Box.createHorizontalStrut(16));
		aBox.add(showPage);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(viewInPortrait);
		// A fixed gap of 66 places switchXYAxis on this second option row.
		aBox.add(Box.createHorizontalStrut(66));
		aBox.add(switchXYAxis);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(showProcessPanel);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		// Both script buttons sit on one row, 8 apart, below the file options.
		aBox.add(editScriptButton);
		aBox.add(Box.createHorizontalStrut(8));
		aBox.add(viewScriptButton);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(8));

    	aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Peak Sign");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset));
		aBox.add(allPeaksButton);
		aBox.add(Box.createHorizontalStrut(8));
		aBox.add(positiveButton);
		aBox.add(Box.createHorizontalStrut(4));
		aBox.add(negativeButton);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(8));

    	aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Slices");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset));
		// Slice row order: All, the word By, Slice, Range, then the first and last spinners, so
		// the spinners follow the choices that enable them.
		aBox.add(allSlicesButton);
		aBox.add(Box.createHorizontalStrut(8));
		aLabel = new JLabel("By");
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(4));
		aBox.add(singleSliceButton);
		aBox.add(Box.createHorizontalStrut(4));
		aBox.add(rangeSliceButton);
		aBox.add(Box.createHorizontalStrut(4));
		aBox.add(firstSliceChooser);
		aBox.add(Box.createHorizontalStrut(4));
		aBox.add(lastSliceChooser);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(8));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Font Style");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset));
		// The column count is overridden in practice by the fixed 130 by 16 sizes set just below.
		fontStyleTextField.setColumns(12);
		fontStyleTextField.setMinimumSize(labelSize);
		fontStyleTextField.setMaximumSize(labelSize);
		fontStyleTextField.setPreferredSize(labelSize);
		aBox.add(fontStyleTextField);
		aBox.add(Box.createHorizontalStrut(8));
		aLabel = new JLabel("Size");
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(4));
		// The font size spinner is pinned to the same 130 by 16 as a caption.
		fontSizeChooser.setMinimumSize(labelSize);
		fontSizeChooser.setMaximumSize(labelSize);
		fontSizeChooser.setPreferredSize(labelSize);
		aBox.add(fontSizeChooser);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Contour Thick");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset));
		// The thickness field takes the caption size, 130 by 16, so it lines up with the font
		// style field above it.
		contourThickFTF.setMinimumSize(labelSize);
		contourThickFTF.setMaximumSize(labelSize);
		contourThickFTF.setPreferredSize(labelSize);
		aBox.add(contourThickFTF);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(12));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Grid Pattern");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset));
		gridPattern.setMinimumSize(labelSize);
		gridPattern.setMaximumSize(labelSize);
		gridPattern.setPreferredSize(labelSize);
		aBox.add(gridPattern);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(12));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Neg Contour Pattern");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset));
		negContourPattern.setMinimumSize(labelSize);
		negContourPattern.setMaximumSize(labelSize);
		negContourPattern.setPreferredSize(labelSize);
		aBox.add(negContourPattern);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(12));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		// showPeaks sits at the left edge, and the label style rows it governs are indented
		// beneath it.
		aBox.add(showPeaks);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		labelStyleLabel.setMinimumSize(labelSize);
		labelStyleLabel.setMaximumSize(labelSize);
		labelStyleLabel.setPreferredSize(labelSize);
		labelStyleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(labelStyleLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		labelStyle.setMinimumSize(labelSize);
		labelStyle.setMaximumSize(labelSize);
		labelStyle.setPreferredSize(labelSize);
		aBox.add(labelStyle);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(offsetLabel);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(12));
		
		
		// Table heading for the per-axis properties: a Property caption, the Default heading, then
		// one heading per axis.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Property");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		aLabel = new JLabel("Default");
		aLabel.setMinimumSize(defaultSize);
		aLabel.setMaximumSize(defaultSize);
		aLabel.setPreferredSize(defaultSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(6));
		// Header row that sets the columns. After the label come the horizontalOffset gap, the
		// 60-wide Default heading, a 6 gap, then one 100-wide column per axis with 6 between them.
		// The rows below must add up to the same widths.
		for (int axis = 0; axis < 2; axis++ ) {
			axisNameLabel[axis].setMinimumSize(axisSize);
			axisNameLabel[axis].setMaximumSize(axisSize);
			axisNameLabel[axis].setPreferredSize(axisSize);
			axisNameLabel[axis].setHorizontalAlignment(SwingConstants.CENTER);
			aBox.add(axisNameLabel[axis]);
			if (axis + 1 < 2) { aBox.add(Box.createHorizontalStrut(6)); }
		}
		add(aBox);
		add(Box.createVerticalStrut(6));

		// Checkbox row: the Default box centred under its heading, then one checkbox centred in
		// each axis column.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		scaleLabel.setMinimumSize(labelSize);
		scaleLabel.setMaximumSize(labelSize);
		scaleLabel.setPreferredSize(labelSize);
		scaleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(scaleLabel);
    	// horizontalOffset + 15, then the 30-wide checkbox, then 6 + 15. That spans the same width
    	// as horizontalOffset, the 60-wide heading and its 6 gap, so the checkbox sits centred
    	// under "Default".
    	aBox.add(Box.createHorizontalStrut(horizontalOffset+defaultPad));
		scaleDefault.setMinimumSize(checkboxSize);
		scaleDefault.setMaximumSize(checkboxSize);
		scaleDefault.setPreferredSize(checkboxSize);
		aBox.add(scaleDefault);
    	aBox.add(Box.createHorizontalStrut(6+defaultPad));
		// Each axis takes 35 + 30 + 35 = 100 with 6 between, matching one axis heading. The last
		// axis has no trailing pad and the glue takes up the rest.
		for (int axis = 0; axis < 2; axis++ ) {
			aBox.add(Box.createHorizontalStrut(axisPad));
			scaleXYChooser[axis].setMinimumSize(checkboxSize);
			scaleXYChooser[axis].setMaximumSize(checkboxSize);
			scaleXYChooser[axis].setPreferredSize(checkboxSize);
			aBox.add(scaleXYChooser[axis]);
			if (axis + 1 < 2) { aBox.add(Box.createHorizontalStrut(6+axisPad)); }
		}
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		// Text field row: the Default box is centred as in the row above, while the format fields
		// fill their axis columns.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		scaleFormatLabel.setMinimumSize(labelSize);
		scaleFormatLabel.setMaximumSize(labelSize);
		scaleFormatLabel.setPreferredSize(labelSize);
		scaleFormatLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(scaleFormatLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset+defaultPad));
		scaleFormatDefault.setMinimumSize(checkboxSize);
		scaleFormatDefault.setMaximumSize(checkboxSize);
		scaleFormatDefault.setPreferredSize(checkboxSize);
		aBox.add(scaleFormatDefault);
    	aBox.add(Box.createHorizontalStrut(6+defaultPad));
		// The text fields fill the whole 100-wide axis column, so no centring pad is needed. The
		// same holds for the unit combos and the ticks-per-cm fields.
		for (int axis = 0; axis < 2; axis++ ) {
			scaleFormatXYField[axis].setMinimumSize(axisSize);
			scaleFormatXYField[axis].setMaximumSize(axisSize);
			scaleFormatXYField[axis].setPreferredSize(axisSize);
			aBox.add(scaleFormatXYField[axis]);
			if (axis + 1 < 2) { aBox.add(Box.createHorizontalStrut(6)); }
		}
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		// Units row: one combo per axis, each filling its 100-wide column, with the same 6 gap
		// between them as in the heading.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		unitsLabel.setMinimumSize(labelSize);
		unitsLabel.setMaximumSize(labelSize);
		unitsLabel.setPreferredSize(labelSize);
		unitsLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(unitsLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset+defaultPad));
		unitsDefault.setMinimumSize(checkboxSize);
		unitsDefault.setMaximumSize(checkboxSize);
		unitsDefault.setPreferredSize(checkboxSize);
		aBox.add(unitsDefault);
    	aBox.add(Box.createHorizontalStrut(6+defaultPad));
		for (int axis = 0; axis < 2; axis++ ) {
			unitsXYChooser[axis].setMinimumSize(axisSize);
			unitsXYChooser[axis].setMaximumSize(axisSize);
			unitsXYChooser[axis].setPreferredSize(axisSize);
			aBox.add(unitsXYChooser[axis]);
			if (axis + 1 < 2) { aBox.add(Box.createHorizontalStrut(6)); }
		}
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		// Ticks per cm row, laid out like the units row but with the formatted fields.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		tpcLabel.setMinimumSize(labelSize);
		tpcLabel.setMaximumSize(labelSize);
		tpcLabel.setPreferredSize(labelSize);
		tpcLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(tpcLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset+defaultPad));
		tpcDefault.setMinimumSize(checkboxSize);
		tpcDefault.setMaximumSize(checkboxSize);
		tpcDefault.setPreferredSize(checkboxSize);
		aBox.add(tpcDefault);
    	aBox.add(Box.createHorizontalStrut(6+defaultPad));
		for (int axis = 0; axis < 2; axis++ ) {
			tpcXYFTF[axis].setMinimumSize(axisSize);
			tpcXYFTF[axis].setMaximumSize(axisSize);
			tpcXYFTF[axis].setPreferredSize(axisSize);
			aBox.add(tpcXYFTF[axis]);
			if (axis + 1 < 2) { aBox.add(Box.createHorizontalStrut(6)); }
		}
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		// Grid row, laid out like the Show Scale row, with the checkboxes centred in their
		// columns.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		gridLabel.setMinimumSize(labelSize);
		gridLabel.setMaximumSize(labelSize);
		gridLabel.setPreferredSize(labelSize);
		gridLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(gridLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset+defaultPad));
		gridDefault.setMinimumSize(checkboxSize);
		gridDefault.setMaximumSize(checkboxSize);
		gridDefault.setPreferredSize(checkboxSize);
		aBox.add(gridDefault);
    	aBox.add(Box.createHorizontalStrut(6+defaultPad));
		for (int axis = 0; axis < 2; axis++ ) {
			aBox.add(Box.createHorizontalStrut(axisPad));
			gridXYChooser[axis].setMinimumSize(checkboxSize);
			gridXYChooser[axis].setMaximumSize(checkboxSize);
			gridXYChooser[axis].setPreferredSize(checkboxSize);
			aBox.add(gridXYChooser[axis]);
			if (axis + 1 < 2) { aBox.add(Box.createHorizontalStrut(6+axisPad)); }
		}
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		// Heading row for the range limits. These rows have no Default column.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(xyRangeLabel);
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		// Min row: indented caption, a fixed offset, then one field per axis.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		minPPMLabel.setMinimumSize(labelSize);
		minPPMLabel.setMaximumSize(labelSize);
		minPPMLabel.setPreferredSize(labelSize);
		minPPMLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(minPPMLabel);
		// Lines the range fields up under the per-axis columns above
		int ppmLabelOffset = (horizontalOffset+checkboxSize.width+6);
		aBox.add(Box.createHorizontalStrut(ppmLabelOffset));
		for (int axis = 0; axis < 2; axis++ ) {
			minRangePPMField[axis].setMinimumSize(axisSize);
			minRangePPMField[axis].setMaximumSize(axisSize);
			minRangePPMField[axis].setPreferredSize(axisSize);
			aBox.add(minRangePPMField[axis]);
			if (axis + 1 < 2) { aBox.add(Box.createHorizontalStrut(6)); }
		}
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		// Max row, laid out exactly like the min row.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		maxPPMLabel.setMinimumSize(labelSize);
		maxPPMLabel.setMaximumSize(labelSize);
		maxPPMLabel.setPreferredSize(labelSize);
		maxPPMLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(maxPPMLabel);
		aBox.add(Box.createHorizontalStrut(ppmLabelOffset));
		for (int axis = 0; axis < 2; axis++ ) {
			maxRangePPMField[axis].setMinimumSize(axisSize);
			maxRangePPMField[axis].setMaximumSize(axisSize);
			maxRangePPMField[axis].setPreferredSize(axisSize);
			aBox.add(maxRangePPMField[axis]);
			if (axis + 1 < 2) { aBox.add(Box.createHorizontalStrut(6)); }
		}
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		// 2 * 100 + 6 = 206, the width of both axis columns plus the gap between them.
		int sepWidth = 2 * axisSize.width + 6;
		Dimension sepDim = new Dimension(sepWidth, 2);
		// The separator starts after indent, the 130-wide caption and horizontalOffset, so it
		// spans only the field area below the axis columns.
		int sepOffset = indent+labelSize.width+horizontalOffset;
		aBox.add(Box.createHorizontalStrut(sepOffset));
		JSeparator jSep = new JSeparator(SwingConstants.HORIZONTAL);
		jSep.setMinimumSize(sepDim);
		jSep.setMaximumSize(sepDim);
		jSep.setPreferredSize(sepDim);
		aBox.add(jSep);
		add(aBox);
		add(Box.createVerticalStrut(3));

		// The margins heading and its single Default box share one row.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(marginsLabel);
		aBox.add(Box.createHorizontalStrut(6));
		marginsDefault.setMinimumSize(labelSize);
		marginsDefault.setMaximumSize(labelSize);
		marginsDefault.setPreferredSize(labelSize);
		marginsDefault.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(marginsDefault);
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		// Top and left margins share this row, and bottom and right share the next one.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Top Margin");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset));
		topMarginFTF.setMinimumSize(labelSize);
		topMarginFTF.setMaximumSize(labelSize);
		topMarginFTF.setPreferredSize(labelSize);
		aBox.add(topMarginFTF);
		aBox.add(Box.createHorizontalStrut(16));
		aLabel = new JLabel("Left Margin");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(4));
		leftMarginFTF.setMinimumSize(labelSize);
		leftMarginFTF.setMaximumSize(labelSize);
		leftMarginFTF.setPreferredSize(labelSize);
		aBox.add(leftMarginFTF);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Bottom Margin");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset));
		bottomMarginFTF.setMinimumSize(labelSize);
		bottomMarginFTF.setMaximumSize(labelSize);
		bottomMarginFTF.setPreferredSize(labelSize);
		aBox.add(bottomMarginFTF);
		aBox.add(Box.createHorizontalStrut(16));
		aLabel = new JLabel("Right Margin");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(4));
		rightMarginFTF.setMinimumSize(labelSize);
		rightMarginFTF.setMaximumSize(labelSize);
		rightMarginFTF.setPreferredSize(labelSize);
		aBox.add(rightMarginFTF);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		// The color heading row mirrors the per-axis heading, with three 75-wide channel columns
		// in place of two axis columns.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Color");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset));
    	aLabel = new JLabel("Default");
    	aLabel.setMinimumSize(defaultSize);
    	aLabel.setMaximumSize(defaultSize);
    	aLabel.setPreferredSize(defaultSize);
    	aLabel.setHorizontalAlignment(SwingConstants.LEFT);
    	aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(6));
		// Color columns are 75 wide, headed Red, Green, Blue in the same index order as the
		// spinner arrays.
		String[] header = new String[] {"Red", "Green", "Blue"};
		for (int axis = 0; axis < 3; axis++ ) {
			aLabel = new JLabel(header[axis]);
			aLabel.setMinimumSize(colorSize);
			aLabel.setMaximumSize(colorSize);
			aLabel.setPreferredSize(colorSize);
			aLabel.setHorizontalAlignment(SwingConstants.CENTER);
			aBox.add(aLabel);
			if (axis + 1 < 3) { aBox.add(Box.createHorizontalStrut(6)); }
		}
		add(aBox);
		add(Box.createVerticalStrut(6));

		// Each color row: indented caption, centred Default box, then the red, green and blue
		// spinners, 6 apart.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Positive Cntrs");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset+defaultPad));
		posColorDefault.setMinimumSize(checkboxSize);
		posColorDefault.setMaximumSize(checkboxSize);
		posColorDefault.setPreferredSize(checkboxSize);
		aBox.add(posColorDefault);
    	aBox.add(Box.createHorizontalStrut(6+defaultPad));
		for (int axis = 0; axis < 3; axis++ ) {
			posContourColor[axis].setMinimumSize(colorSize);
			posContourColor[axis].setMaximumSize(colorSize);
			posContourColor[axis].setPreferredSize(colorSize);
			aBox.add(posContourColor[axis]);
			if (axis + 1 < 3) { aBox.add(Box.createHorizontalStrut(6)); }
		}
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		// Same layout as the positive contour row, for the negative contour color.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Negative Cntrs");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset+defaultPad));
		negColorDefault.setMinimumSize(checkboxSize);
		negColorDefault.setMaximumSize(checkboxSize);
		negColorDefault.setPreferredSize(checkboxSize);
		aBox.add(negColorDefault);
    	aBox.add(Box.createHorizontalStrut(6+defaultPad));
		for (int axis = 0; axis < 3; axis++ ) {
			negContourColor[axis].setMinimumSize(colorSize);
			negContourColor[axis].setMaximumSize(colorSize);
			negContourColor[axis].setPreferredSize(colorSize);
			aBox.add(negContourColor[axis]);
			if (axis + 1 < 3) { aBox.add(Box.createHorizontalStrut(6)); }
		}
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		// Same layout again for the scale color. The grid, annotation and background rows below
		// repeat it.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Scale");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset+defaultPad));
		scaleColorDefault.setMinimumSize(checkboxSize);
		scaleColorDefault.setMaximumSize(checkboxSize);
		scaleColorDefault.setPreferredSize(checkboxSize);
		aBox.add(scaleColorDefault);
    	aBox.add(Box.createHorizontalStrut(6+defaultPad));
		for (int axis = 0; axis < 3; axis++ ) {
			scaleColor[axis].setMinimumSize(colorSize);
			scaleColor[axis].setMaximumSize(colorSize);
			scaleColor[axis].setPreferredSize(colorSize);
			aBox.add(scaleColor[axis]);
			if (axis + 1 < 3) { aBox.add(Box.createHorizontalStrut(6)); }
		}
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Grid");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset+defaultPad));
		gridColorDefault.setMinimumSize(checkboxSize);
		gridColorDefault.setMaximumSize(checkboxSize);
		gridColorDefault.setPreferredSize(checkboxSize);
		aBox.add(gridColorDefault);
    	aBox.add(Box.createHorizontalStrut(6+defaultPad));
		for (int axis = 0; axis < 3; axis++ ) {
			gridColor[axis].setMinimumSize(colorSize);
			gridColor[axis].setMaximumSize(colorSize);
			gridColor[axis].setPreferredSize(colorSize);
			aBox.add(gridColor[axis]);
			if (axis + 1 < 3) { aBox.add(Box.createHorizontalStrut(6)); }
		}
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Annotation");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset+defaultPad));
		annotationColorDefault.setMinimumSize(checkboxSize);
		annotationColorDefault.setMaximumSize(checkboxSize);
		annotationColorDefault.setPreferredSize(checkboxSize);
		aBox.add(annotationColorDefault);
    	aBox.add(Box.createHorizontalStrut(6+defaultPad));
		for (int axis = 0; axis < 3; axis++ ) {
			annotationColor[axis].setMinimumSize(colorSize);
			annotationColor[axis].setMaximumSize(colorSize);
			annotationColor[axis].setPreferredSize(colorSize);
			aBox.add(annotationColor[axis]);
			if (axis + 1 < 3) { aBox.add(Box.createHorizontalStrut(6)); }
		}
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Background");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(aLabel);
    	aBox.add(Box.createHorizontalStrut(horizontalOffset+defaultPad));
		backgroundColorDefault.setMinimumSize(checkboxSize);
		backgroundColorDefault.setMaximumSize(checkboxSize);
		backgroundColorDefault.setPreferredSize(checkboxSize);
		aBox.add(backgroundColorDefault);
    	aBox.add(Box.createHorizontalStrut(6+defaultPad));
    	for (int axis = 0; axis < 3; axis++ ) {
			backgroundColor[axis].setMinimumSize(colorSize);
			backgroundColor[axis].setMaximumSize(colorSize);
			backgroundColor[axis].setPreferredSize(colorSize);
			aBox.add(backgroundColor[axis]);
			if (axis + 1 < 3) { aBox.add(Box.createHorizontalStrut(6)); }
		}
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
	}
	
	/**
	 * Loading goes through the same setters a user edit would. The listener is muted for the
	 * duration, and the modified flag is cleared afterwards so a fresh load does not count as an
	 * edit.
	 */
	public void updateContainer() {
		listenerMuted = true;
		readProperties();
		setModified(false);
		listenerMuted = false;
	}

	/**
	 * With a null propertyNode this always returns false, which is the case for the constructors
	 * without a node. Reading, saving, committing and layout then do nothing. The other checks
	 * cover components created in initFormattedTextFields and initButtons.
	 */
	public boolean componentsExists() {
		// Checks one field from each init step. posContourColor is set last in initButtons, so a
		// true result means both init methods have finished.
		if ((null == propertyNode) 
				|| (null == projectNameLabel) 
				|| (null == axisNameLabel) 
				|| (null == lastSliceChooser) 
				|| (null == minRangePPMField)
				|| (null == maxRangePPMField )
				|| (null == topMarginFTF )
				|| (null == contourThickFTF )
				|| (null == useDefaults )
				|| (null == tpcXYFTF )
				|| (null == gridLabel )
				|| (null == unitsXYChooser )
				|| (null == posContourColor)
				) {
			return false;
		}
		return true;
	}
	
	/**
	 * Every field is tried in this order. A field whose text does not parse keeps its last
	 * committed value; the exception is printed and swallowed, so saveProperties carries on with
	 * that older value.
	 */
	public void commitEdits() {
		if (!componentsExists()) { return; }
		
		// Eleven fields: thickness, the four margins, then min, max and ticks per cm for X,
		// followed by the same three for Y.
		JFormattedTextField[] fields = { contourThickFTF, topMarginFTF, leftMarginFTF, bottomMarginFTF,
			rightMarginFTF, minRangePPMField[0], maxRangePPMField[0], tpcXYFTF[0], minRangePPMField[1],
			maxRangePPMField[1], tpcXYFTF[1] };
		for (JFormattedTextField field : fields) {
			try {
				field.commitEdit();
			} catch (ParseException throwAway) {
				System.out.println("PSContour2DPanel.commitEdits:  Ignoring ParseException");
				System.out.println("   " + throwAway);
			}
		}
	}
	
	public void saveProperties() {
		
		if (!componentsExists()) { return; }
		// Text typed into a formatted field is not its value until it is committed. Without this
		// step, getValue would return the previous value and the save would miss the edit.
		commitEdits();
		
    	// The project name round-trips from the label, which readProperties filled in.
    	propertyNode.setProperty(masterModel, "projectName", getProjectNameText() );
    	propertyNode.setProperty(masterModel, "showProcessPanel", Boolean.valueOf( isShowProcessPanel()) );
    	// Both file names are saved exactly as typed, with no check of their form.
    	propertyNode.setProperty(masterModel, "scriptFileName", getScriptFileName());
    	propertyNode.setProperty(masterModel, "psFileName", getPSFileName());
    	// These flags are stored as Integer 1 or 0. showProcessPanel, showPeaks and the Default
    	// flags are stored as Boolean. readProperties tests for exactly these types, so a flag
    	// stored as the other type is ignored on reading and its default applies.
    	if ( isAppendFile() ) {
    		propertyNode.setProperty(masterModel, "appendFile", Integer.valueOf(1));
    	} else {
    		propertyNode.setProperty(masterModel, "appendFile", Integer.valueOf(0));
    	}
    	if ( isShowPage() ) {
    		propertyNode.setProperty(masterModel, "showPage", Integer.valueOf(1));
    	} else {
    		propertyNode.setProperty(masterModel, "showPage", Integer.valueOf(0));
    	}
    	if ( isViewInPortrait() ) {
    		propertyNode.setProperty(masterModel, "viewInPortrait", Integer.valueOf(1));
    	} else {
    		propertyNode.setProperty(masterModel, "viewInPortrait", Integer.valueOf(0));
    	}
    	if ( isSwitchXYAxis() ) {
    		propertyNode.setProperty(masterModel, "switchXYAxis", Integer.valueOf(1));
    	} else {
    		propertyNode.setProperty(masterModel, "switchXYAxis", Integer.valueOf(0));
    	}
    	
    	// signFilter holds the selected action command. positiveOnly and negativeOnly are derived
    	// from it. All sets both to 1, Positive sets 1 and 0, Negative sets 0 and 1.
    	propertyNode.setProperty(masterModel, "signFilter", getSignFilter());
    	if ( allPeaksButton.isSelected() || positiveButton.isSelected() ) {
    		propertyNode.setProperty(masterModel, "positiveOnly", Integer.valueOf(1));
    	} else {
    		propertyNode.setProperty(masterModel, "positiveOnly", Integer.valueOf(0));
    	}
    	if ( allPeaksButton.isSelected() || negativeButton.isSelected() ) {
    		propertyNode.setProperty(masterModel, "negativeOnly", Integer.valueOf(1));
    	} else {
    		propertyNode.setProperty(masterModel, "negativeOnly", Integer.valueOf(0));
    	}
    	
    	propertyNode.setProperty(masterModel, "sliceFilter", getSliceFilter());
    	// With All selected, the range is 1 to the last spinner's current maximum. For example,
    	// maxSlices 64 stores firstSlice 1 and lastSlice 64. With Slice selected, lastSlice equals
    	// firstSlice whatever the last spinner shows.
    	if ( allSlicesButton.isSelected() ) {
    		// The cast holds because the initial maximum is an Integer, and any maxSlices value
    		// set by readProperties is also an Integer.
    		SpinnerNumberModel numberModel = (SpinnerNumberModel) lastSliceChooser.getModel();
    		Integer intObj = (Integer) numberModel.getMaximum();
    		propertyNode.setProperty(masterModel, "firstSlice", Integer.valueOf(1));
    		propertyNode.setProperty(masterModel, "lastSlice", Integer.valueOf(intObj.intValue()));
    	} else {
    		propertyNode.setProperty(masterModel, "firstSlice", Integer.valueOf(getFirstSlice()));
    		if (  singleSliceButton.isSelected() ) {
    			propertyNode.setProperty(masterModel, "lastSlice", Integer.valueOf(getFirstSlice()));
    		} else {
    			propertyNode.setProperty(masterModel, "lastSlice", Integer.valueOf(getLastSlice()));
    		}
    	}
    	
    	propertyNode.setProperty(masterModel, "fontStyle", getFontStyle());
    	// Font size is stored as a Double. readProperties accepts any Number for it.
    	propertyNode.setProperty(masterModel, "fontSize", Double.valueOf(getFontSize()));
    	// Thickness comes from the committed field value, or 0.5 if the field holds no Number.
    	propertyNode.setProperty(masterModel, "contourThick", Double.valueOf(getContourThick()));
    	propertyNode.setProperty(masterModel, "gridPattern", getGridPattern());
    	propertyNode.setProperty(masterModel, "negContourPattern", getNegContourPattern());
    	
    	propertyNode.setProperty(masterModel, "showPeaks", Boolean.valueOf(showPeaks.isSelected()));
    	propertyNode.setProperty(masterModel, "labelStyle", Integer.valueOf(labelStyle.getSelectedIndex()));
    	if ( offsetLabel.isSelected() ) {
    		propertyNode.setProperty(masterModel, "offsetLabel", Integer.valueOf(1));
    	} else {
    		propertyNode.setProperty(masterModel, "offsetLabel", Integer.valueOf(0));
    	}
    	// Array-valued properties pass their element class. The axis names saved here are the
    	// current texts of the two header labels.
    	propertyNode.setProperty(masterModel, "axisName", getAxisNameText(), String.class);
    	// Stored as Integer 1 or 0 per axis. readProperties compares each entry with 1.
    	Integer[] intArr = new Integer[2];
    	for (int i = 0; i < 2; i++ ) {
    		if ( scaleXYChooser[i].isSelected() ) {
    			intArr[i] = Integer.valueOf(1);
    		} else {
    			intArr[i] = Integer.valueOf(0);
    		}
    	}
    	propertyNode.setProperty(masterModel, "scaleXY", intArr, Integer.class);
    	propertyNode.setProperty(masterModel, "scaleDefault", Boolean.valueOf(scaleDefault.isSelected()));
    	propertyNode.setProperty(masterModel, "tpcXY", getTPCXY(), Double.class);
    	propertyNode.setProperty(masterModel, "tpcDefault", Boolean.valueOf(tpcDefault.isSelected()));
    	// intArr is refilled in place with the grid flags for the gridXY key.
    	for (int i = 0; i < 2; i++ ) {
    		if ( gridXYChooser[i].isSelected() ) {
    			intArr[i] = Integer.valueOf(1);
    		} else {
    			intArr[i] = Integer.valueOf(0);
    		}
    	}
    	propertyNode.setProperty(masterModel, "gridXY", intArr, Integer.class);
    	propertyNode.setProperty(masterModel, "gridDefault", Boolean.valueOf(gridDefault.isSelected()));
    	propertyNode.setProperty(masterModel, "scaleFormatXY", getScaleFormatXY(), String.class);
    	propertyNode.setProperty(masterModel, "scaleFormatDefault", Boolean.valueOf(scaleFormatDefault.isSelected()));
    	propertyNode.setProperty(masterModel, "unitsXY", getUnitsXY(), String.class);
    	propertyNode.setProperty(masterModel, "unitsDefault", Boolean.valueOf(unitsDefault.isSelected()));
    	// For example, X min 5.00 with an empty Y min gives an empty array, so no min limit is
    	// stored for either axis.
    	propertyNode.setProperty(masterModel, "minRangePPM", getMinRangePPM(), Double.class);
    	propertyNode.setProperty(masterModel, "maxRangePPM", getMaxRangePPM(), Double.class);

    	propertyNode.setProperty(masterModel, "marginsDefault", Boolean.valueOf(marginsDefault.isSelected()));
    	propertyNode.setProperty(masterModel, "topMargin", Double.valueOf(getTopMargin()));
    	propertyNode.setProperty(masterModel, "leftMargin", Double.valueOf(getLeftMargin()));
    	propertyNode.setProperty(masterModel, "bottomMargin", Double.valueOf(getBottomMargin()));
    	propertyNode.setProperty(masterModel, "rightMargin", Double.valueOf(getRightMargin()));
    	
    	// This is overwritten on every save, so it holds the time of the latest save as text in
    	// Date.toString form.
    	Date dateCreated = new Date();
		propertyNode.setProperty(masterModel, "dateCreated", dateCreated.toString());

    	// Each color is passed to setRGBColorProperty as a three-element red, green, blue array,
    	// and each is followed by its Boolean Default flag.
    	propertyNode.setRGBColorProperty(masterModel, "posContourColor", getPosContourColor());
    	propertyNode.setProperty(masterModel, "posColorDefault", Boolean.valueOf(posColorDefault.isSelected()));
    	propertyNode.setRGBColorProperty(masterModel, "negContourColor", getNegContourColor());
    	propertyNode.setProperty(masterModel, "negColorDefault", Boolean.valueOf(negColorDefault.isSelected()));
    	propertyNode.setRGBColorProperty(masterModel, "scaleColor", getScaleColor());
    	propertyNode.setProperty(masterModel, "scaleColorDefault", Boolean.valueOf(scaleColorDefault.isSelected()));
    	propertyNode.setRGBColorProperty(masterModel, "gridColor", getGridColor());
    	propertyNode.setProperty(masterModel, "gridColorDefault", Boolean.valueOf(gridColorDefault.isSelected()));
    	propertyNode.setRGBColorProperty(masterModel, "annotationColor", getAnnotationColor());
    	propertyNode.setProperty(masterModel, "annotationColorDefault", Boolean.valueOf(annotationColorDefault.isSelected()));
    	propertyNode.setRGBColorProperty(masterModel, "backgroundColor", getBackgroundColor());
    	propertyNode.setProperty(masterModel, "backgroundColorDefault", Boolean.valueOf(backgroundColorDefault.isSelected()));
    	// The base class's save step runs only after every key of this panel has been written.
    	super.saveProperties();
	}
	
	public void setProjectNameText(String value) {
		// A null name is ignored, so the label keeps its current text.
		if ((null == value) || (null == projectNameLabel)) { return; }
		projectNameLabel.setText(value);
	}
	
	public String getProjectNameText() {
		if (null == projectNameLabel) {
			return null;
		} else {
			return projectNameLabel.getText();
		}
	}
	
	public void setShowProcessPanel(boolean value) {
		if (null == showProcessPanel) { return; }
		showProcessPanel.setSelected(value);
	}
	
	/**
	 * Reports true when the box is absent, the same as the load fallback for showProcessPanel.
	 */
	public boolean isShowProcessPanel() {
		if (null == showProcessPanel) {
			return true;
		} else {
			return showProcessPanel.isSelected();
		}
	}
	
	public void setScriptFileName(String value) {
		if ((null == value) || (null == scriptFileName)) { return; }
		scriptFileName.setText(value);
	}
	
	public String getScriptFileName() {
		if (null == scriptFileName) {
			return null;
		} else {
			return scriptFileName.getText();
		}
	}
	
	public void setPSFileName(String value) {
		if ((null == value) || (null == psFileName)) { return; }
		psFileName.setText(value);
	}
	
	public String getPSFileName() {
		if (null == psFileName) {
			return null;
		} else {
			return psFileName.getText();
		}
	}
	
	public void setAppendFile(boolean value) {
		if (null == appendFile) { return; }
		appendFile.setSelected(value);
	}
	
	/**
	 * An absent box reads as unchecked. The getters for showPage, viewInPortrait and switchXYAxis
	 * do the same.
	 */
	public boolean isAppendFile() {
		if (null == appendFile) {
			return false;
		} else {
			return appendFile.isSelected();
		}
	}
	
	public void setShowPage(boolean value) {
		if (null == showPage) { return; }
		showPage.setSelected(value);
	}
	
	public boolean isShowPage() {
		if (null == showPage) {
			return false;
		} else {
			return showPage.isSelected();
		}
	}
	
	public void setViewInPortrait(boolean value) {
		if (null == viewInPortrait) { return; }
		viewInPortrait.setSelected(value);
	}
	
	public boolean isViewInPortrait() {
		if (null == viewInPortrait) {
			return false;
		} else {
			return viewInPortrait.isSelected();
		}
	}
	
	public void setSwitchXYAxis(boolean value) {
		if (null == switchXYAxis) { return; }
		switchXYAxis.setSelected(value);
	}
	
	public boolean isSwitchXYAxis() {
		if (null == switchXYAxis) {
			return false;
		} else {
			return switchXYAxis.isSelected();
		}
	}
	
	/**
	 * Matches "positive" and "negative" ignoring case. null or any other string, including
	 * "allPeaks", selects All. It does nothing if any of the three buttons is missing.
	 */
	public void setSignFilter(String value) {
		if ((null == positiveButton) || (null == negativeButton) || (null == allPeaksButton)) { return; }
		if (null != value) {
			if ( value.equalsIgnoreCase("positive")) {
				positiveButton.setSelected(true);
				return;
			}
			if ( value.equalsIgnoreCase("negative")) {
				negativeButton.setSelected(true);
				return;
			}
		}
		allPeaksButton.setSelected(true);
	}
	
	/**
	 * Returns the selected button's action command, "allPeaks", "positive" or "negative". It
	 * returns "all" when no button is selected or there is no group.
	 */
	public String getSignFilter() {
		// The fallback "all" is not one of the action commands, but setSignFilter treats any
		// unknown string as All, so it still loads back as All.
		ButtonModel selectedModel = null;
		if (null != peakButtonGroup) {
			selectedModel = peakButtonGroup.getSelection();
		}
		if (null == selectedModel) {
			return "all";
		} else {
			return selectedModel.getActionCommand();
		}
	}
	
	/**
	 * Matches "singleSlice" and "rangeSlices" ignoring case. null or any other string selects All.
	 * It does nothing if any button or spinner is missing.
	 */
	public void setSliceFilter(String value) {
		if ((null == allSlicesButton) || (null == singleSliceButton) || (null == rangeSliceButton) || (null == firstSliceChooser) || (null == lastSliceChooser)) { return; }
		if (null != value) {
			if ( value.equalsIgnoreCase("singleSlice")) {
				singleSliceButton.setSelected(true);
				return;
			}
			if ( value.equalsIgnoreCase("rangeSlices")) {
				rangeSliceButton.setSelected(true);
				return;
			}
		}
		allSlicesButton.setSelected(true);
	}
	
	/**
	 * Returns the selected slice button's action command, one of those set in initButtons.
	 */
	public String getSliceFilter() {
		ButtonModel selectedModel = null;
		if (null != sliceButtonGroup) {
			selectedModel = sliceButtonGroup.getSelection();
		}
		if (null == selectedModel) {
			// The no-selection fallback "singleSlice" loads back through setSliceFilter as Slice.
			return "singleSlice";
		} else {
			return selectedModel.getActionCommand();
		}
	}
	
	public void setFirstSlice(int value) {
		if (null == firstSliceChooser) { return; }
		// SpinnerNumberModel does no bounds checking on setValue, so a value outside 1 to the
		// current maximum is held as given.
		firstSliceChooser.setValue(Integer.valueOf(value));
	}
	
	/**
	 * Falls back to 1 when there is no spinner or it holds no Number.
	 */
	public int getFirstSlice() {
		if (null == firstSliceChooser) {
			return 1;
		} else {
			Object obj = firstSliceChooser.getValue();
			if (obj instanceof Number) {
				return ((Number) obj).intValue();
			} else {
				return 1;
			}
		}
	}
	
	public void setLastSlice(int value) {
		if (null == lastSliceChooser) { return; }
		lastSliceChooser.setValue(Integer.valueOf(value));
	}
	
	/**
	 * Falls back to 512 when there is no spinner or it holds no Number.
	 */
	public int getLastSlice() {
		if (null == lastSliceChooser) {
			return 512;
		} else {
			Object obj = lastSliceChooser.getValue();
			if (obj instanceof Number) {
				return ((Number) obj).intValue();
			} else {
				return 512;
			}
		}
	}
	
	public void setFontStyle(String value) {
		if ((null == fontStyleTextField) || (null == value))  { return; }
		fontStyleTextField.setText(value);
	}
	
	public String getFontStyle() {
		if (null == fontStyleTextField) {
			return "Times-Roman";
		} else {
			return fontStyleTextField.getText();
		}
	}
	
	public void setFontSize(double value) {
		if (null == fontSizeChooser) { return; }
		// The spinner model holds Integers, so the value is rounded first: 10.5 becomes 11 and
		// 10.4 becomes 10. As with the slice spinners, the value is not clamped to 3 to 36.
		fontSizeChooser.setValue(Integer.valueOf((int) Math.round(value)));
	}
	
	public double getFontSize() {
		if (null == fontSizeChooser) {
			return 12d;
		} else {
			Object obj = fontSizeChooser.getValue();
			if ((null != obj) && (obj instanceof Number )) {
				return ((Number) obj).doubleValue();
			} else {
				return 12d;
			}
		}
	}
	
	public void setContourThick(double value) {
		if (null == contourThickFTF) { return; }
		contourThickFTF.setValue(Double.valueOf(value));
	}
	
	public double getContourThick() {
		if (null == contourThickFTF) {
			return 0.5d;
		} else {
			// getValue returns the last committed value. Text still being typed is not seen here
			// until commitEdits runs.
			Object obj = contourThickFTF.getValue();
			if ((null != obj) && (obj instanceof Number )) {
				return ((Number) obj).doubleValue();
			} else {
				return 0.5d;
			}
		}
	}
	
	public void setGridPattern(String value) {
		if (null == gridPattern) { return; }
		gridPattern.setText(value);
	}
	
	public String getGridPattern() {
		if (null == gridPattern) {
			return "1 3";
		} else {
			return gridPattern.getText();
		}
	}
	
	public void setNegContourPattern(String value) {
		if (null == negContourPattern) { return; }
		negContourPattern.setText(value);
	}
	
	public String getNegContourPattern() {
		if (null == negContourPattern) {
			return "1.5 0.75";
		} else {
			return negContourPattern.getText();
		}
	}
	
	/**
	 * value needs at least two entries. Entries beyond the second are ignored.
	 */
	public void setAxisNameText(String[] value) {
		if ((null == value) || (null == axisNameLabel)) { return; }
		for (int axis = 0; axis < 2; axis++ ) {
			axisNameLabel[axis].setText(value[axis]);
		}
	}
	
	/**
	 * Returns an empty array when there are no labels, otherwise exactly two names.
	 */
	public String[] getAxisNameText() {
		if (null == axisNameLabel) {
			return new String[0];
		} else {
			String[] values = new String[2];
			for (int axis = 0; axis < 2; axis++ ) {
				values[axis] = axisNameLabel[axis].getText();
			}
			return values;
		}
	}
	
	/**
	 * An array that is not exactly two long is ignored. Each entry is unboxed.
	 */
	public void setScaleXY(Boolean[] value) {
		if ( (null == scaleXYChooser) || (null == value) || (value.length != 2) ) { return; }
		for (int i = 0; i < 2; i++ ) {
			scaleXYChooser[i].setSelected(value[i]);
		}
	}
	
	public Boolean[] getScaleXY() {
		if ( (null == scaleXYChooser) || (scaleXYChooser.length != 2) ) {
			return new Boolean[] {Boolean.TRUE, Boolean.TRUE};
		} else {
			// A new array is built on each call, holding Boolean snapshots of the two checkboxes.
			return new Boolean[] { Boolean.valueOf(scaleXYChooser[0].isSelected()), Boolean.valueOf(scaleXYChooser[1].isSelected()) };
		}
	}
	
	/**
	 * Unlike setScaleXY this has no length check, so value must hold at least two entries.
	 */
	public void setTPCXY(Double[] value) {
		if (null == value) { return; }
		if (null == tpcXYFTF) { return; }
		for (int axis = 0; axis < 2; axis++ ) {
			// Each entry becomes the field value directly, and a null entry empties that axis
			// field.
			tpcXYFTF[axis].setValue(value[axis]);
		}
	}
	
	/**
	 * Each field must hold a Number value before this is called.
	 */
	public Double[] getTPCXY() {
		if (null == tpcXYFTF) {
			return new Double[] {Double.valueOf(2.0), Double.valueOf(2.0) };
		} else {
			Double[] values = new Double[2];
			for (int axis = 0; axis < 2; axis++ ) {
				Number num = (Number) tpcXYFTF[axis].getValue();
				// The Number is converted to double and boxed again, so the array holds Doubles
				// whatever numeric type the field held.
				values[axis] = num.doubleValue();
			}
			return values;
		}
	}
	
	public void setGridXY(Boolean[] value) {
		if ( (null == gridXYChooser) || (null == value) || (value.length != 2) ) { return; }
		for (int i = 0; i < 2; i++ ) {
			gridXYChooser[i].setSelected(value[i]);
		}
	}
	
	public Boolean[] getGridXY() {
		if ( (null == gridXYChooser) || (gridXYChooser.length != 2) ) {
			return new Boolean[] {Boolean.TRUE, Boolean.TRUE};
		} else {
			return new Boolean[] { Boolean.valueOf(gridXYChooser[0].isSelected()), Boolean.valueOf(gridXYChooser[1].isSelected()) };
		}
	}
	
	public void setScaleFormatXY(String[] value) {
		if ( (null == scaleFormatXYField) || (null == value) || (value.length != 2) ) { return; }
		for (int i = 0; i < 2; i++ ) {
			scaleFormatXYField[i].setText(value[i]);
		}
	}
	
	public String[] getScaleFormatXY() {
		if ( (null == scaleFormatXYField) || (scaleFormatXYField.length != 2) ) {
			return new String[] { "%1.1f", "%1.1f" };
		} else {
			// Returns the texts as typed, with no trimming.
			return new String[] { scaleFormatXYField[0].getText(), scaleFormatXYField[1].getText() };
		}
	}
	
	public void setUnitsXY(String[] value) {
		if ( (null == unitsXYChooser) || (null == value) || (value.length != 2) ) { return; }
		for (int i = 0; i < 2; i++ ) {
			unitsXYChooser[i].setSelectedItem(value[i]);
		}
	}
	
	public String[] getUnitsXY() {
		if ( (null == unitsXYChooser) || (unitsXYChooser.length != 2) ) {
			return new String[] { "PPM", "PPM" };
		} else {
			// The casts hold because both combos contain only the strings PPM, Hz and Pts.
			return new String[] { (String) unitsXYChooser[0].getSelectedItem(), (String) unitsXYChooser[1].getSelectedItem() };
		}
	}
	
	public void setMinRangePPM(Double[] value) {
		if ((null == value) || (null == minRangePPMField)) { return; }
		for (int axis = 0; axis < 2; axis++ ) {
			// value must hold two entries, X then Y. A null entry empties that axis field.
			minRangePPMField[axis].setValue(value[axis]);
		}
	}
	
	/**
	 * Returns an empty array when the field array is missing or a field holds no value.
	 */
	public Double[] getMinRangePPM() {
		if (null == minRangePPMField) {
			return new Double[0];
		} else {
			Double[] values = new Double[2];
			for (int axis = 0; axis < 2; axis++ ) {
				Number num = (Number) minRangePPMField[axis].getValue();
				// One empty axis discards both, so min limits are stored for both axes or for
				// neither. getMaxRangePPM below works the same way.
				if (null == num) { return new Double[0]; }
				values[axis] = num.doubleValue();
			}
			return values;
		}
	}
	
	public void setMaxRangePPM(Double[] value) {
		if ((null == maxRangePPMField) || (null == value)) { return; }
		// Same rule as setMinRangePPM: X then Y, and a null entry empties that field.
		for (int axis = 0; axis < 2; axis++ ) {
			maxRangePPMField[axis].setValue(value[axis]);
		}
	}
	
	public Double[] getMaxRangePPM() {
		if (null == maxRangePPMField) {
			return new Double[0];
		} else {
			Double[] values = new Double[2];
			for (int axis = 0; axis < 2; axis++ ) {
				Number num = (Number) maxRangePPMField[axis].getValue();
				if (null == num) { return new Double[0]; }
				values[axis] = num.doubleValue();
			}
			return values;
		}
	}
	
	public void setTopMargin(double value) {
		if (null == topMarginFTF) { return; }
		topMarginFTF.setValue(Double.valueOf(value));
	}
	
	public double getTopMargin() {
		if (null == topMarginFTF) {
			return 1.5d;
		} else {
			// Falls back to 1.5, this field's starting value, when no Number is held. Each margin
			// getter falls back to its own starting value.
			Object obj = topMarginFTF.getValue();
			if ((null != obj) && (obj instanceof Number )) {
				return ((Number) obj).doubleValue();
			} else {
				return 1.5d;
			}
		}
	}
	
	public void setLeftMargin(double value) {
		if (null == leftMarginFTF) { return; }
		leftMarginFTF.setValue(Double.valueOf(value));
	}
	
	public double getLeftMargin() {
		if (null == leftMarginFTF) {
			return 1.0d;
		} else {
			Object obj = leftMarginFTF.getValue();
			if ((null != obj) && (obj instanceof Number )) {
				return ((Number) obj).doubleValue();
			} else {
				return 1.0d;
			}
		}
	}
	
	public void setBottomMargin(double value) {
		if (null == bottomMarginFTF) { return; }
		bottomMarginFTF.setValue(Double.valueOf(value));
	}
	
	public double getBottomMargin() {
		if (null == bottomMarginFTF) {
			return 1.5d;
		} else {
			Object obj = bottomMarginFTF.getValue();
			if ((null != obj) && (obj instanceof Number )) {
				return ((Number) obj).doubleValue();
			} else {
				return 1.5d;
			}
		}
	}
	
	public void setRightMargin(double value) {
		if (null == rightMarginFTF) { return; }
		rightMarginFTF.setValue(Double.valueOf(value));
	}
	
	public double getRightMargin() {
		if (null == rightMarginFTF) {
			return 2.0d;
		} else {
			Object obj = rightMarginFTF.getValue();
			if ((null != obj) && (obj instanceof Number )) {
				return ((Number) obj).doubleValue();
			} else {
				return 2.0d;
			}
		}
	}
	
	/**
	 * value needs three entries in red, green, blue order. The same applies to the other color
	 * setters.
	 */
	public void setPosContourColor(double[] value) {
		if ((null == value) || (null == posContourColor)) { return; }
		for (int axis = 0; axis < 3; axis++ ) {
			// Each channel is set as a Double to match the spinner's Double model. No clamping to
			// 0 to 1 happens on this path.
			posContourColor[axis].setValue(Double.valueOf(value[axis]));
		}
	}
	
	/**
	 * A channel whose spinner holds no Number is reported as 0.0. The other color getters behave
	 * the same way.
	 */
	public double[] getPosContourColor() {
		if (null == posContourColor) {
			return new double[] {0.0d, 0.0d, 0.0d};
		} else {
			// A new double array starts at 0.0 in every slot, which is why a channel without a
			// Number reads as 0.0.
			double[] values = new double[3];
			for (int axis = 0; axis < 3; axis++ ) {
				Object obj = posContourColor[axis].getValue();
				if ((null != obj) && (obj instanceof Number )) {
					values[axis] = ((Number) obj).doubleValue();
				}
			}
			return values;
		}
	}
	
	public void setNegContourColor(double[] value) {
		if ((null == value) || (null == negContourColor)) { return; }
		for (int axis = 0; axis < 3; axis++ ) {
			negContourColor[axis].setValue(Double.valueOf(value[axis]));
		}
	}
	
	public double[] getNegContourColor() {
		if (null == negContourColor) {
			return new double[] {0.0d, 0.0d, 0.0d};
		} else {
			double[] values = new double[3];
			for (int axis = 0; axis < 3; axis++ ) {
				Object obj = negContourColor[axis].getValue();
				if ((null != obj) && (obj instanceof Number )) {
					values[axis] = ((Number) obj).doubleValue();
				}
			}
			return values;
		}
	}
	
	public void setScaleColor(double[] value) {
		if ((null == value) || (null == scaleColor)) { return; }
		for (int axis = 0; axis < 3; axis++ ) {
			scaleColor[axis].setValue(Double.valueOf(value[axis]));
		}
	}
	
	public double[] getScaleColor() {
		if (null == scaleColor) {
			return new double[] {0.0d, 0.0d, 0.0d};
		} else {
			double[] values = new double[3];
			for (int axis = 0; axis < 3; axis++ ) {
				Object obj = scaleColor[axis].getValue();
				if ((null != obj) && (obj instanceof Number )) {
					values[axis] = ((Number) obj).doubleValue();
				}
			}
			return values;
		}
	}
	
	public void setGridColor(double[] value) {
		if ((null == value) || (null == gridColor)) { return; }
		for (int axis = 0; axis < 3; axis++ ) {
			gridColor[axis].setValue(Double.valueOf(value[axis]));
		}
	}
	
	public double[] getGridColor() {
		if (null == gridColor) {
			return new double[] {0.0d, 0.0d, 0.0d};
		} else {
			double[] values = new double[3];
			for (int axis = 0; axis < 3; axis++ ) {
				Object obj = gridColor[axis].getValue();
				if ((null != obj) && (obj instanceof Number )) {
					values[axis] = ((Number) obj).doubleValue();
				}
			}
			return values;
		}
	}
	
	public void setAnnotationColor(double[] value) {
		if ((null == value) || (null == annotationColor)) { return; }
		for (int axis = 0; axis < 3; axis++ ) {
			annotationColor[axis].setValue(Double.valueOf(value[axis]));
		}
	}
	
	public double[] getAnnotationColor() {
		if (null == annotationColor) {
			return new double[] {0.0d, 0.0d, 0.0d};
		} else {
			double[] values = new double[3];
			for (int axis = 0; axis < 3; axis++ ) {
				Object obj = annotationColor[axis].getValue();
				if ((null != obj) && (obj instanceof Number )) {
					values[axis] = ((Number) obj).doubleValue();
				}
			}
			return values;
		}
	}
	
	public void setBackgroundColor(double[] value) {
		if ((null == value) || (null == backgroundColor)) { return; }
		for (int axis = 0; axis < 3; axis++ ) {
			backgroundColor[axis].setValue(Double.valueOf(value[axis]));
		}
	}
	
	public double[] getBackgroundColor() {
		if (null == backgroundColor) {
			return new double[] {0.0d, 0.0d, 0.0d};
		} else {
			double[] values = new double[3];
			for (int axis = 0; axis < 3; axis++ ) {
				Object obj = backgroundColor[axis].getValue();
				if ((null != obj) && (obj instanceof Number )) {
					values[axis] = ((Number) obj).doubleValue();
				}
			}
			return values;
		}
	}
	
	/**
	 * The base class sees every event, even while listenerMuted is set. Events raised while
	 * updateContainer is loading properties stop here, so loading does not change which slice
	 * spinners are enabled. The enable state comes from which button fired, not from whether it
	 * became selected or deselected. ButtonGroup deselects the old button before it selects the
	 * new one, so the new button's event comes last and decides. For example, going from All to
	 * Range, All's event disables both spinners and Range's event then enables both.
	 */
	public void itemStateChanged(ItemEvent itemEvent) {
		super.itemStateChanged(itemEvent);
		if (listenerMuted) { return; }
		if ((null == itemEvent) || (null == firstSliceChooser) || (null == lastSliceChooser)) { return; }
		Object sourceObj = itemEvent.getSource();
		// Events from any other source are left to the base handler only.
		if ((sourceObj == allSlicesButton) || (sourceObj == singleSliceButton) || (sourceObj == rangeSliceButton)) {
			boolean singleSelected = (sourceObj == singleSliceButton);
			boolean rangeSelected = (sourceObj == rangeSliceButton);
			firstSliceChooser.setEnabled(singleSelected || rangeSelected);
			lastSliceChooser.setEnabled(rangeSelected);
		}
		
	}
	
	/**
	 * Each key falls back to the same default the widgets start with when it is absent or of an
	 * unexpected type. The types tested here must match those written by saveProperties.
	 */
	public void readProperties() {
		if (!componentsExists()) { return; }
		
		// Keys are applied in a fixed order: the slice filter before dimCount, and the slice
		// values before maxSlices.
		Object obj = propertyNode.getProperty("projectName");
		if ((null != obj) && (obj instanceof String )) {
			setProjectNameText((String) obj);
		} else {
			setProjectNameText("Unknown");
		}
	
		obj = propertyNode.getProperty("showProcessPanel");
		if ((null != obj) && (obj instanceof Boolean )) {
			setShowProcessPanel(((Boolean) obj).booleanValue());
		} else {
			// A missing or non-Boolean value checks the box, matching isShowProcessPanel.
			setShowProcessPanel(true);
		}
	
		
		obj = propertyNode.getProperty("scriptFileName");
		if ((null != obj) && (obj instanceof String )) {
			setScriptFileName((String) obj);
		} else {
			// This fallback replaces the initial "psc.com" text.
			setScriptFileName("unknownExp_Capp.com");
		}
		
		obj = propertyNode.getProperty("psFileName");
		String psFile = getPSFileName();
		// Traced cases: a stored "a.ps" is applied. With nothing stored and "old.ps" in the field,
		// setPSFileName receives null and returns, so "old.ps" stays. With nothing stored and an
		// empty field, the text becomes "POSTSCRIPT".
		if (((null != obj) && (obj instanceof String )) || ((null != psFile) && (psFile.length() != 0))) {
			setPSFileName((String) obj);
		} else {
			setPSFileName("POSTSCRIPT");
		}
		
		obj = propertyNode.getProperty("appendFile");
		if ((null != obj) && (obj instanceof Integer )) {
			// Only exactly 1 checks the box, so a stored 2 or 0 loads unchecked. The same test
			// applies to showPage, viewInPortrait, switchXYAxis and offsetLabel.
			setAppendFile(obj.equals(Integer.valueOf(1)));
		} else {
			setAppendFile(false);
		}
		
		obj = propertyNode.getProperty("showPage");
		if ((null != obj) && (obj instanceof Integer )) {
			setShowPage(obj.equals(Integer.valueOf(1)));
		} else {
			setShowPage(true);
		}
		
		obj = propertyNode.getProperty("viewInPortrait");
		if ((null != obj) && (obj instanceof Integer )) {
			setViewInPortrait(obj.equals(Integer.valueOf(1)));
		} else {
			// Portrait view loads checked when the key is missing or not an Integer.
			setViewInPortrait(true);
		}
		
		obj = propertyNode.getProperty("switchXYAxis");
		if ((null != obj) && (obj instanceof Integer )) {
			setSwitchXYAxis(obj.equals(Integer.valueOf(1)));
		} else {
			setSwitchXYAxis(false);
		}
		
		obj = propertyNode.getProperty("signFilter");
		if ((null != obj) && (obj instanceof String )) {
			// Any string other than positive or negative, ignoring case, selects All.
			setSignFilter((String) obj);
		} else {
			setSignFilter("allPeaks");
		}
		
		obj = propertyNode.getProperty("sliceFilter");
		if ((null != obj) && (obj instanceof String )) {
			// Any string other than singleSlice or rangeSlices, ignoring case, selects All.
			setSliceFilter((String) obj);
		} else {
			setSliceFilter("allSlices");
		}
		
		// With a dimCount of 2, Slice, Range and both spinners are disabled, leaving All as the
		// only usable choice.
		obj = propertyNode.getProperty("dimCount");
		if ((null != obj) && (obj instanceof Integer )) {
			int dimCount = ((Integer) obj).intValue();
			// Any other dimCount leaves the enabled state of the slice controls unchanged.
			if ( 2 == dimCount ) {
				singleSliceButton.setEnabled(false);
				rangeSliceButton.setEnabled(false);
				firstSliceChooser.setEnabled(false);
				lastSliceChooser.setEnabled(false);
			}
		}
		
		obj = propertyNode.getProperty("firstSlice");
		if ((null != obj) && (obj instanceof Integer )) {
			// This runs before maxSlices is applied. A stored 300 stays in the spinner even if
			// maxSlices is 64, since changing the maximum does not move the value.
			setFirstSlice(((Integer) obj).intValue());
		} else {
			setFirstSlice(1);
		}
		
		obj = propertyNode.getProperty("lastSlice");
		if ((null != obj) && (obj instanceof Integer )) {
			setLastSlice(((Integer) obj).intValue());
		} else {
			// 512 matches the spinner's initial value and the getLastSlice fallback.
			setLastSlice(512);
		}
		
		// maxSlices replaces the upper bound of both slice spinners. The lower bound stays 1.
		obj = propertyNode.getProperty("maxSlices");
		if ((null != obj) && (obj instanceof Integer )) {
			// The same maxSlices value becomes the upper bound of both spinners. saveProperties
			// later stores it as lastSlice when All is selected.
			SpinnerNumberModel numberModel = (SpinnerNumberModel) firstSliceChooser.getModel();
			numberModel.setMaximum((Integer) obj);
			numberModel = (SpinnerNumberModel) lastSliceChooser.getModel();
			numberModel.setMaximum((Integer) obj);
		}
		
		obj = propertyNode.getProperty("fontStyle");
		if ((null != obj) && (obj instanceof String )) {
			setFontStyle((String) obj);
		} else {
			// "Times-Roman" is also what getFontStyle returns when the text field is absent.
			setFontStyle("Times-Roman");
		}
		
		obj = propertyNode.getProperty("fontSize");
		if ((null != obj) && (obj instanceof Number )) {
			// Any Number is accepted and then rounded by setFontSize, so a stored 10.6 shows as
			// 11.
			setFontSize(((Number) obj).doubleValue());
		} else {
			setFontSize(12d);
		}
		
		obj = propertyNode.getProperty("contourThick");
		if ((null != obj) && (obj instanceof Number )) {
			// Any Number type is accepted for the thickness, unlike the margins below, which must
			// be Double.
			setContourThick(((Number) obj).doubleValue());
		} else {
			setContourThick(0.5d);
		}
		
		obj = propertyNode.getProperty("gridPattern");
		if ((null != obj) && (obj instanceof String )) {
			setGridPattern((String) obj);
		} else {
			// The same "1 3" that the field starts with.
			setGridPattern("1 3");
		}
		
		obj = propertyNode.getProperty("negContourPattern");
		if ((null != obj) && (obj instanceof String )) {
			setNegContourPattern((String) obj);
		} else {
			setNegContourPattern("1.5 0.75");
		}
		
		boolean isSelected = propertyNode.getBooleanProperty("showPeaks", true);
		// showPeaks starts unchecked, so loading true changes its state, and the listener then
		// enables the label controls.
		showPeaks.setSelected(isSelected);
		
		obj = propertyNode.getProperty("labelStyle");
		if ((null != obj) && (obj instanceof Integer )) {
			// JComboBox rejects an index outside -1 to 4 with an IllegalArgumentException, so a
			// stored labelStyle must stay within the five entries.
			labelStyle.setSelectedIndex(((Integer) obj).intValue());
		} else {
			labelStyle.setSelectedIndex(2);
		}
		
		obj = propertyNode.getProperty("offsetLabel");
		if ((null != obj) && (obj instanceof Integer )) {
			offsetLabel.setSelected(obj.equals(Integer.valueOf(1)));
		} else {
			offsetLabel.setSelected(false);
		}
		
		// There is no fallback. Without a stored String[] the labels keep their current text,
		// "X-Axis" and "Y-Axis" at first.
		Object[] objArr = propertyNode.getProperties("axisName");
		// The test is on the array's runtime type, so an Object[] holding strings does not pass
		// and the labels keep their text.
		if ((null != objArr) && (objArr instanceof String[])) {
			setAxisNameText((String[]) objArr);
		}

		isSelected = propertyNode.getBooleanProperty("scaleDefault", true);
		// A Default flag that already matches the loaded state fires no event, so its controls
		// keep the enabled state that initButtons set.
		scaleDefault.setSelected(isSelected);

		// The stored Integer[] needs at least two entries, 1 meaning checked.
		objArr = propertyNode.getProperties("scaleXY");
		if ((null != objArr) && (objArr instanceof Integer[])) {
			for ( int i = 0; i < 2; i++ ) {
				// For example, a stored {1, 0} checks X and unchecks Y.
				scaleXYChooser[i].setSelected(objArr[i].equals(Integer.valueOf(1)));
			}
		} else {
			// The fallback checks both axes, the same as the initial state of the checkboxes.
			setScaleXY(new Boolean[] {Boolean.TRUE, Boolean.TRUE});
		}

		isSelected = propertyNode.getBooleanProperty("tpcDefault", true);
		tpcDefault.setSelected(isSelected);

		objArr = propertyNode.getProperties("tpcXY");
		// Only a Double[] is accepted, and any other array type resets both axes to 2.0.
		if ((null != objArr) && (objArr instanceof Double[])) {
			setTPCXY((Double[]) objArr);
		} else {
			// The fallback 2.0 matches the starting value in initFormattedTextFields.
			setTPCXY(new Double[] {Double.valueOf(2.0), Double.valueOf(2.0)});
		}

		isSelected = propertyNode.getBooleanProperty("gridDefault", true);
		gridDefault.setSelected(isSelected);

		objArr = propertyNode.getProperties("gridXY");
		if ((null != objArr) && (objArr instanceof Integer[])) {
			for ( int i = 0; i < 2; i++ ) {
				gridXYChooser[i].setSelected(objArr[i].equals(Integer.valueOf(1)));
			}
		} else {
			// As for the scale flags, both grid axes fall back to checked.
			setGridXY(new Boolean[] {Boolean.TRUE, Boolean.TRUE});
		}

		isSelected = propertyNode.getBooleanProperty("scaleFormatDefault", true);
		scaleFormatDefault.setSelected(isSelected);

		objArr = propertyNode.getProperties("scaleFormatXY");
		if ((null != objArr) && (objArr instanceof String[])) {
			setScaleFormatXY((String[]) objArr);
		} else {
			// Both axes fall back to "%1.1f", the text the fields start with.
			setScaleFormatXY(new String[] {"%1.1f", "%1.1f"});
		}

		isSelected = propertyNode.getBooleanProperty("unitsDefault", true);
		unitsDefault.setSelected(isSelected);

		objArr = propertyNode.getProperties("unitsXY");
		if ((null != objArr) && (objArr instanceof String[])) {
			setUnitsXY((String[]) objArr);
		} else {
			// PPM on each axis is the fallback, and it is also the first item of each combo.
			setUnitsXY(new String[] {"PPM", "PPM"});
		}

		// These are applied only when present and not empty. The array must hold Double values.
		// When absent, the fields keep whatever they held.
		objArr = propertyNode.getProperties("minRangePPM");
		// A present but empty array is skipped too, so an empty range saved earlier leaves the
		// fields untouched.
		if ((null != objArr) && (objArr.length > 0)) {
			setMinRangePPM((Double[]) objArr);
		}

		objArr = propertyNode.getProperties("maxRangePPM");
		if ((null != objArr) && (objArr.length > 0)) {
			setMaxRangePPM((Double[]) objArr);
		}
		
		isSelected = propertyNode.getBooleanProperty("marginsDefault", true);
		marginsDefault.setSelected(isSelected);

		// Margins are accepted only as Double, which is the type saveProperties writes.
		obj = propertyNode.getProperty("topMargin");
		// For example, a stored Integer 2 fails the Double test, and the top margin loads as 1.5.
		if ((null != obj) && (obj instanceof Double )) {
			setTopMargin(((Double) obj).doubleValue());
		} else {
			setTopMargin(Double.valueOf(1.5d));
		}
		
		obj = propertyNode.getProperty("leftMargin");
		if ((null != obj) && (obj instanceof Double )) {
			setLeftMargin(((Double) obj).doubleValue());
		} else {
			setLeftMargin(Double.valueOf(1.0d));
		}
		
		obj = propertyNode.getProperty("bottomMargin");
		if ((null != obj) && (obj instanceof Double )) {
			setBottomMargin(((Double) obj).doubleValue());
		} else {
			setBottomMargin(Double.valueOf(1.5d));
		}
		
		obj = propertyNode.getProperty("rightMargin");
		if ((null != obj) && (obj instanceof Double )) {
			setRightMargin(((Double) obj).doubleValue());
		} else {
			setRightMargin(Double.valueOf(2.0d));
		}
		

		// Each color's Default flag is loaded before its spinners are set. The spinners take the
		// stored values whether they are enabled or not.
		isSelected = propertyNode.getBooleanProperty("posColorDefault", true);
		posColorDefault.setSelected(isSelected);
    	// A missing color loads as black.
    	double[] rgbColor = propertyNode.getRGBColorProperty("posContourColor");
    	if (null != rgbColor) {
    		setPosContourColor(rgbColor);
    	} else {
    		// Black is also the initial color set in initButtons.
    		setPosContourColor(new double[] {0d, 0d, 0d});
    	}
		
		isSelected = propertyNode.getBooleanProperty("negColorDefault", true);
		negColorDefault.setSelected(isSelected);
    	rgbColor = propertyNode.getRGBColorProperty("negContourColor");
    	if (null != rgbColor) {
    		setNegContourColor(rgbColor);
    	} else {
    		setNegContourColor(new double[] {0d, 0d, 0d});
    	}
		
		isSelected = propertyNode.getBooleanProperty("scaleColorDefault", true);
		scaleColorDefault.setSelected(isSelected);
    	rgbColor = propertyNode.getRGBColorProperty("scaleColor");
    	if (null != rgbColor) {
    		setScaleColor(rgbColor);
    	} else {
    		setScaleColor(new double[] {0d, 0d, 0d});
    	}
		
		isSelected = propertyNode.getBooleanProperty("gridColorDefault", true);
		gridColorDefault.setSelected(isSelected);
    	rgbColor = propertyNode.getRGBColorProperty("gridColor");
    	if (null != rgbColor) {
    		setGridColor(rgbColor);
    	} else {
    		setGridColor(new double[] {0d, 0d, 0d});
    	}
		
		isSelected = propertyNode.getBooleanProperty("annotationColorDefault", true);
		annotationColorDefault.setSelected(isSelected);
    	rgbColor = propertyNode.getRGBColorProperty("annotationColor");
    	if (null != rgbColor) {
    		setAnnotationColor(rgbColor);
    	} else {
    		setAnnotationColor(new double[] {0d, 0d, 0d});
    	}
		
		isSelected = propertyNode.getBooleanProperty("backgroundColorDefault", true);
		backgroundColorDefault.setSelected(isSelected);
    	rgbColor = propertyNode.getRGBColorProperty("backgroundColor");
    	if (null != rgbColor) {
    		setBackgroundColor(rgbColor);
    	} else {
    		setBackgroundColor(new double[] {0d, 0d, 0d});
    	}
	}

	/**
	 * Listener for the Default checkboxes and for showPeaks. A checked Default box disables its
	 * controls and an unchecked one enables them. showPeaks works the other way round: checked
	 * enables the label style, its label and offsetLabel. This listener ignores listenerMuted, so
	 * readProperties updates enablement when it loads a Default flag. That happens only when the
	 * flag actually changes, because setSelected with the current state fires no event.
	 */
	protected class UseDefaultListener implements ItemListener {
		public UseDefaultListener() {
		}
		
		public void itemStateChanged(ItemEvent itemEvent) {
			 if ((null == itemEvent) || (null == scaleDefault) || (null == tpcDefault) || (null == scaleXYChooser)) { return; }
			Object sourceObj = itemEvent.getSource();
			// Every source registered with this listener is a JCheckBox, so the cast holds.
			// "enabled" means enabled for the per-axis or per-channel controls.
			boolean enabled = !((AbstractButton) sourceObj).isSelected();
			if ( sourceObj == showPeaks) {
				// For showPeaks the sense flips, so checked means the label controls are enabled.
				labelStyle.setEnabled(!enabled);
				labelStyleLabel.setEnabled(!enabled);
				offsetLabel.setEnabled(!enabled);
			} else if ( sourceObj == scaleDefault) {
				for (int c = 0; c < 2; c++) {
					scaleXYChooser[c].setEnabled(enabled);
				}
			} else if ( sourceObj == tpcDefault) {
				for (int c = 0; c < 2; c++) {
					tpcXYFTF[c].setEnabled(enabled);
				}
			} else if ( sourceObj == gridDefault) {
				for (int c = 0; c < 2; c++) {
					gridXYChooser[c].setEnabled(enabled);
				}
			} else if ( sourceObj == scaleFormatDefault) {
				for (int c = 0; c < 2; c++) {
					scaleFormatXYField[c].setEnabled(enabled);
				}
			} else if ( sourceObj == unitsDefault) {
				for (int c = 0; c < 2; c++) {
					unitsXYChooser[c].setEnabled(enabled);
				}
			} else if ( sourceObj == marginsDefault) {
		    	// The margin fields are separate fields rather than an array, so each one is set
		    	// by name.
		    	topMarginFTF.setEnabled(enabled);
		    	leftMarginFTF.setEnabled(enabled);
		    	bottomMarginFTF.setEnabled(enabled);
		    	rightMarginFTF.setEnabled(enabled);
			} else if ( sourceObj == posColorDefault) {
				// Color groups have three spinners and per-axis groups have two, hence the
				// different loop bounds.
				for (int c = 0; c < 3; c++) {
					posContourColor[c].setEnabled(enabled);
				}
			} else if ( sourceObj == negColorDefault) {
				for (int c = 0; c < 3; c++) {
					negContourColor[c].setEnabled(enabled);
				}
			} else if ( sourceObj == scaleColorDefault) {
				for (int c = 0; c < 3; c++) {
					scaleColor[c].setEnabled(enabled);
				}
			} else if ( sourceObj == gridColorDefault) {
				for (int c = 0; c < 3; c++) {
					gridColor[c].setEnabled(enabled);
				}
			} else if ( sourceObj == annotationColorDefault) {
				for (int c = 0; c < 3; c++) {
					annotationColor[c].setEnabled(enabled);
				}
			} else if ( sourceObj == backgroundColorDefault) {
				for (int c = 0; c < 3; c++) {
					backgroundColor[c].setEnabled(enabled);
				}
			}

		}
	}

}
