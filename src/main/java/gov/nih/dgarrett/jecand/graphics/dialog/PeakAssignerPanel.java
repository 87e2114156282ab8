/*
 * Edits the peak-assignment settings kept on a tree NamedNode: experiment type, a residue/atom
 * filter switch, maximum distance, base peak sign, linked project, axis order and a per-axis error
 * range. updateContainer loads the node into the widgets with listeners muted, and saveProperties
 * writes the widgets back through a MasterModel. A PyAssignProps object holds the chosen
 * experiment type and what follows from it (axis names, default error ranges, which optional rows
 * apply), so choosing a type rebuilds the axis choosers and error fields and then calls
 * buildPanel. identifyBadSettings checks either the node or the fields, paints faulty items red
 * and returns an HTML fragment describing them.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.GuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.ConfigShowHeader;
import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.event.MutuallyExclusiveComboListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.reference.WithRefParams;
import gov.nih.dgarrett.jecand.script.PyAssignProps;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.text.Document;
import javax.swing.tree.DefaultTreeModel;

/**
 * Reference parameters are not held here: getRefParams and setRefParams hand them to
 * pyAssignProps.
 */
public class PeakAssignerPanel extends TypedPropertyPanel 
		implements ConfirmSettings, WithRefParams {
	
	protected JButton linkedProjectButton = new JButton("Click To Set");
	protected Action linkedProjectAction = null;
	/**
	 * Filled when the panel is built; setPropertyNode asks again while it is still null, and the
	 * linked-project action does nothing while it is null.
	 */
	protected String[] allProjectsInStudy = getAllProjectsInStudy();
	
	
	protected JButton typeButton = new JButton("Click to Set");
	protected Action typeAction = null;
	
	/**
	 * Replaceable through setPyAssignProps, which is why most methods check it for null before
	 * asking which optional rows the experiment type uses.
	 */
	protected PyAssignProps pyAssignProps = new PyAssignProps();

	protected JLabel residueAtomFilterLabel = new JLabel("Residue/Atom Filters");
	protected JCheckBox residueAtomFilterCheckbox = new JCheckBox("Active");
	protected JButton residueAtomFilterButton = new JButton("Properties");
	
	protected JLabel maxDistanceLabel = new JLabel("Max Distance");
	/**
	 * Starts as a Double of 6, the same default updateContainer uses when the node has no
	 * "maxDistance".
	 */
	protected JFormattedTextField maxDistanceFTF = new JFormattedTextField(6d);
	
	protected JLabel baseSignLabel = new JLabel("Base Peak Sign");
	/**
	 * The index is the sign plus one: Negative is -1 at index 0, Unknown is 0 at index 1, Positive
	 * is 1 at index 2. updateContainer, updateBaseSignChooser and saveProperties all depend on
	 * this item order.
	 */
	protected FixedWidthComboBox baseSignChooser = 
		new FixedWidthComboBox(10,new String[]{"Negative","Unknown","Positive"});
	
	protected JButton dispRefButton = new JButton("Reference Parameters");
	/**
	 * updateContainer gives this action the project name and the path and file name of the sibling
	 * "NMR Data File" node.
	 */
	protected Action dispRefAction = new ConfigShowHeader("Reference Parameters");
	
	protected JLabel axisOrderLabel = new JLabel("Axis Order");
	/**
	 * One chooser per axis, or null until an experiment type or an axis order has been applied;
	 * the layout and validation code treat null as "no axes yet".
	 */
	protected JComboBox[] axisOrderChooser = null;
	/**
	 * An outside listener that is attached to every chooser and moved onto the new choosers each
	 * time they are rebuilt.
	 */
	protected ItemListener axisOrderListener = null;
	
	protected JLabel errorRangeLabel = new JLabel("Error Range");
	/**
	 * Keyed by axis name, like errorRangeMap. Both maps are cleared and refilled together, and the
	 * layout skips an axis that has no label here.
	 */
	protected HashMap<String,JLabel> errorAxisLabelMap = 
		new HashMap<String,JLabel>(4);
	/**
	 * Every value placed here is a JFormattedTextField, which commitEdits depends on when it
	 * casts.
	 */
	protected HashMap<String,JTextField> errorRangeMap =
		new HashMap<String,JTextField>(4);
	
	
	/** Creates a new instance of PeakAssignerPanel */
	public PeakAssignerPanel() {
		// Defaults to a vertical layout with no node; one can be supplied later through
		// setPropertyNode.
		this(SwingConstants.VERTICAL, (NamedNode) null);
	}
	
	public PeakAssignerPanel(int axis) {
		this(axis, (NamedNode) null);
	}
	
	public PeakAssignerPanel(NamedNode propertyNode) {
		this(SwingConstants.VERTICAL, propertyNode);
	}
	
	public PeakAssignerPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		// The superclass constructor set the node before pyAssignProps was made, so the type chosen
		// here would not reach the node without handing it over now.
		pyAssignProps.setPropertyNode(propertyNode);
		
		// Each action's name replaces the button's label, so both buttons show the action name
		// until updateContainer sets their text.
		setTypeAction(new DefaultSetExpType("Click To Set"));
		
		setLinkedProjectAction(new DefaultSetLinkedProject("Click To Set"));
		
		residueAtomFilterCheckbox.addItemListener(this);
		// Does nothing while propertyNode is null; setPropertyNode and setMasterModel call it
		// again later.
		updateResidueAtomFilterButton();
		
		
		// Every row box is fixed to this size, and the trailing spacer in addPropertyComponents
		// uses its height.
		boxSize = new Dimension(600, 16);
		setTypeLabelText("Exp. Type");
		setNameLabelText("Project Name");
		
		
		
		
		// Index 2 is Positive, the default sign when neither the node nor the type gives one.
		baseSignChooser.setSelectedIndex(2);
		
		// Set the Action for the Reference Parameters Button
		dispRefButton.setAction(dispRefAction);
		
		// Do the necessary updates for the panel
		updateContainer();
		// updateContainer sets the checkbox with listeners muted, and itemStateChanged then
		// returns before it syncs the button, so the button's enabled state is set here instead.
		updateResidueAtomFilterEnabled();
	}
	
	
	
	/** Adds the component for the Experiment Property Panels */
	protected void addPropertyComponents() {

	
		JLabel aLabel = null;
		Box aBox = null;

		// Make sure all of the labels, fields, etc exist
		if (	(null == nameLabel) || (null == labelSize)
			||  (null == typeLabel) || (null == typeButton)
			||  (null == dispRefButton) ) {
				// This class's field initializers run only after the superclass constructor
				// returns, so a call made before then finds these widgets null and adds nothing.
				return;
		}
		
		
		/*** Experiment Name **/
		if (standAlone) {
			// The name row, with the project name and the Reference Parameters button, appears
			// only when the panel stands alone.
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			
			
			nameLabel.setMinimumSize(labelSize);
			nameLabel.setMaximumSize(labelSize);
			nameLabel.setPreferredSize(labelSize);
			
			aBox.add(nameLabel);
			aBox.add( Box.createHorizontalStrut(horizontalOffset) );
			
			// Project names get a 300-pixel-wide field at label height.
			Dimension projectSize = new Dimension(300, labelSize.height);
			
			nameValue.setMinimumSize(projectSize);
			nameValue.setMaximumSize(projectSize);
			nameValue.setPreferredSize(projectSize);
			
			aBox.add(nameValue);
			aBox.add( Box.createHorizontalStrut(4*horizontalOffset) );
			
			
			// Add the Reference Parameters Button
			aBox.add(dispRefButton);
			
			aBox.add( Box.createHorizontalGlue() );
			
			this.add(aBox);
			this.add( Box.createVerticalStrut(6) );
		}
		/**
		 * ^^^^^^^^^^^^^^^^^^ Experiment Name ^^^^^^^^^^^^^^^^^^^ **/
		
		
		
		/*** Experiment Type ***/
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		
		// The Experiment Type Text
		typeLabel.setMinimumSize(labelSize);
		typeLabel.setMaximumSize(labelSize);
		typeLabel.setPreferredSize(labelSize);
		typeLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(typeLabel);
		aBox.add( Box.createHorizontalStrut(horizontalOffset) );
		
		// Going to have the button prompt to change the Experiment Type
		typeButton.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add( typeButton );
		
		add(aBox);
		add( Box.createVerticalStrut(6) );
		
		/**
		 * ^^^^^^^^^^^^^^^^^^ Experiment Type ^^^^^^^^^^^^^^^^^^^^^ **/
		
		
		/*** Residue & Atom filters ***/
		// Label
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		aBox.add(residueAtomFilterLabel);
		aBox.add( Box.createHorizontalGlue() );
		add(aBox);
		add( Box.createVerticalStrut(2) );


		// Checkbox and Button
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		aBox.add( Box.createHorizontalStrut(this.indent) );
		residueAtomFilterCheckbox.setMinimumSize(labelSize);
		residueAtomFilterCheckbox.setMaximumSize(labelSize);
		residueAtomFilterCheckbox.setPreferredSize(labelSize);
		aBox.add(residueAtomFilterCheckbox);
		aBox.add( Box.createHorizontalStrut(horizontalOffset) );
		aBox.add(residueAtomFilterButton);
		aBox.add( Box.createHorizontalGlue() );
		
		add(aBox);
		add( Box.createVerticalStrut(6) );
		
		
		
		/**
		 * ^^^^^^^^^^^^^^^^^^^  Residue & Atom filters ^^^^^^^^^^^^^^^^^^^ **/
		
		
		/*** Max Distance ***/
		
		if ((null != pyAssignProps) && pyAssignProps.isUsingDistanceFilter()) {
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);

			maxDistanceLabel.setMinimumSize(labelSize);
			maxDistanceLabel.setMaximumSize(labelSize);
			maxDistanceLabel.setPreferredSize(labelSize);
			aBox.add(maxDistanceLabel);
			aBox.add( Box.createHorizontalStrut(horizontalOffset) );

			maxDistanceFTF.setMinimumSize(labelSize);
			maxDistanceFTF.setMaximumSize(labelSize);
			maxDistanceFTF.setPreferredSize(labelSize);
			aBox.add(maxDistanceFTF);
			aBox.add( Box.createHorizontalGlue() );

			this.add(aBox);
			this.add( Box.createVerticalStrut(6) );
		}
		/**
		 * ^^^^^^^^^^^^^^^^^^^^^ Max Distance ^^^^^^^^^^^^^^^^^^^^^^^^ **/
		
		
		/*** Base Peak Sign ***/
		
		if ((null != pyAssignProps) && pyAssignProps.isUsingBaseSign()) {
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			
			aLabel = baseSignLabel;
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add( Box.createHorizontalStrut(horizontalOffset) );
			
			aBox.add(baseSignChooser);
			
			add(aBox);
			add( Box.createVerticalStrut(6) );
		}
		
		/**
		 * ^^^^^^^^^^^^^^^^^^^^^ Base Peak Sign ^^^^^^^^^^^^^^^^^^^^^ **/
		
		
		
		/*** Linked Project ***/
		
		if ((null != pyAssignProps) && pyAssignProps.isUsingLinkedProject()) {
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			
			aLabel = new JLabel("Linked Project");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add( Box.createHorizontalStrut(horizontalOffset) );
			
			aBox.add(linkedProjectButton);
			
			add(aBox);
			add( Box.createVerticalStrut(6) );
		}
		
		/**
		 * ^^^^^^^^^^^^^^^^^^^^^^^^^ Linked Project ^^^^^^^^^^^^^^^^^^ **/
		
		
		/**
		 *  Axis Order Chooser 
		 */
		if ((null == axisOrderChooser) || (0 == axisOrderChooser.length)) {
			// No choosers, just reserve the space
			add( Box.createVerticalStrut(6 + 7*labelSize.height) );
		} else {
			// Make a Box for "Axis Order" label
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			axisOrderLabel.setMinimumSize(labelSize);
			axisOrderLabel.setMaximumSize(labelSize);
			axisOrderLabel.setPreferredSize(labelSize);
			aBox.add(axisOrderLabel);
			aBox.add( Box.createHorizontalStrut(horizontalOffset) );
			
			// Add the Axis Order Chooser item to the Box
			// with symmetrical horizontal struts for spacing
			for (int i=0; i < axisOrderChooser.length; i++) {
				aBox.add(axisOrderChooser[i]);
				
				// A gap goes only between choosers, so three choosers get two gaps of four offsets
				// each.
				if ((i+1) < axisOrderChooser.length)
					aBox.add( Box.createHorizontalStrut(4*horizontalOffset) );
			}
			aBox.add( Box.createHorizontalGlue() );
			
			// Add the Axis Order Chooser Box
			this.add(aBox);
			this.add( Box.createVerticalStrut(6) );
			
			//Here's the section for defining the error range

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			
			errorRangeLabel.setMinimumSize(labelSize);
			errorRangeLabel.setMaximumSize(labelSize);
			errorRangeLabel.setPreferredSize(labelSize);
			
			aBox.add(errorRangeLabel);
			aBox.add( Box.createHorizontalGlue() );
			this.add(aBox);
			this.add( Box.createVerticalStrut(2) );
			
			String axisName = null;
			
			// Rows come in HashMap key order, which may not match the order of the axis choosers.
			java.util.Iterator<String> iter = errorRangeMap.keySet().iterator();
			
			while (iter.hasNext()) {
				axisName = iter.next();
				
				// An axis is dropped from the layout when it has a field but no label in
				// errorAxisLabelMap.
				if ((!errorRangeMap.containsKey(axisName)) ||
				   (!errorAxisLabelMap.containsKey(axisName))) {
				   	continue;  //skip this if one is not defined already
				}
				
				// Setup the error range box and then the axis label
				aBox = Box.createHorizontalBox();
				aBox.setMinimumSize(boxSize);
				aBox.setMaximumSize(boxSize);
				aBox.setPreferredSize(boxSize);
				
				if (indent > 0) { 
					aBox.add(Box.createHorizontalStrut(indent));
				}
				
				aLabel = errorAxisLabelMap.get(axisName);
				aLabel.setMinimumSize(labelSize);
				aLabel.setMaximumSize(labelSize);
				aLabel.setPreferredSize(labelSize);
				aBox.add(aLabel);
				aBox.add( Box.createHorizontalStrut(horizontalOffset) );
				
				//add the error range text field beside the axis label
				JTextField textField = errorRangeMap.get(axisName);
				textField.setMinimumSize(labelSize);
				textField.setMaximumSize(labelSize);
				textField.setPreferredSize(labelSize);
				aBox.add(textField);
				
				aBox.add( Box.createHorizontalGlue() );
				this.add(aBox);
			}
		}
		
		// Without a base-sign row, a spacer one box tall is added in its place.
		if ((null == pyAssignProps) || !pyAssignProps.isUsingBaseSign())
			add( Box.createVerticalStrut(boxSize.height) );
		
		add( Box.createVerticalStrut(2) );
	}
	
	public void updateContainer() {
		// Mute the listeners while updating
		listenerMuted = true;
		
		// Something to hold the Project Name
		String projectName = null;
		
		// Set the Experiment Name Value
		if (null != propertyNode) {
			// Get the Project Name
			projectName = getProjectName();
			
			// A node without a project name shows a placeholder text, and the Reference Parameters
			// action below is then disabled.
			if (null != nameValue) {
				if (null != projectName)
					nameValue.setText( projectName );
				else
					nameValue.setText( "<Undefined Project Name>" );
			}
			
			// Only enable the Reference Parameters Button if a Project is present
			if (null != dispRefButton) {
				Action displayAction = dispRefButton.getAction();
				if (null != displayAction)
					displayAction.setEnabled( null != projectName );
			}
			
			
			
			// Set the Experiment Type Value
			String expTypeName = (String) propertyNode.getMetaData("type");
			// The type is applied first because setExperimentTypeName rebuilds the choosers and
			// error fields with the type's defaults. The node's saved axis order and error range,
			// loaded further down, then replace those defaults. A type of "<Undefined>" counts as
			// unset.
			if ((null != expTypeName) && (!expTypeName.equals("<Undefined>")))
				setExperimentTypeName(expTypeName);
			else if (null != typeButton)
				typeButton.setText("Click to Set");
			
			// Set the Max Distance value
			if ((null != pyAssignProps) && 
					(null != maxDistanceFTF) && pyAssignProps.isUsingDistanceFilter()) {
				
				// A missing value shows 6. The cast requires the node to store this value as a
				// Double.
				Double maxDistance = (Double) propertyNode.getProperty("maxDistance");
				if (null == maxDistance) {
					maxDistance = 6d;
				}
				maxDistanceFTF.setValue(maxDistance);
			}
			
			// Set the baseSign value
			if ((null != pyAssignProps) && 
					(null != baseSignChooser) && pyAssignProps.isUsingBaseSign()) {
				
				// Defaults to Positive. A stored -1 selects index 0 (Negative). A stored value
				// outside -1..1 is passed on unchanged, and JComboBox rejects indexes below -1 or
				// beyond its last item with IllegalArgumentException.
				int baseSign = 1;
				
				Integer baseSignObj = (Integer) propertyNode.getProperty("baseSign");
				
				if (null != baseSignObj) {
					baseSign = baseSignObj.intValue();
				}
				baseSignChooser.setSelectedIndex( baseSign + 1);
			}
			
			if (null != residueAtomFilterCheckbox) {
				// Kept as metadata, not as a property, and read as false when absent.
				residueAtomFilterCheckbox.setSelected(
						propertyNode.getBooleanMetaData("residueAtomFilterEnabled", false));
			}
			
			// Set the "Linked Project"
			String linkedProject = (String) propertyNode.getProperty("linkedProject");
			// An empty or missing link shows "Click to Set", the text saveProperties treats as no
			// link.
			if ((null != linkedProject) && (linkedProject.length() > 0))
				setLinkedProjectButtonText(linkedProject);
			else
				setLinkedProjectButtonText("Click to Set");
			
			
			
			// let's see if the axis order is here in ExpProps
			String[] axisOrder = (String[]) propertyNode.getProperties("axisOrder");
			// A node without "axisOrder" makes setAxisOrder return at once, so the choosers built
			// for the type stay in place.
			setAxisOrder(axisOrder);
			
			HashMap<String, Object> errorRange = propertyNode.getPropertyMap("errorRange");
			
			// A missing or empty map is ignored by setErrorRange, which leaves the type's default
			// fields in place.
			setErrorRange(errorRange);
			
			
			// Set the parentNode reference if needed
			if (null == parentNode)
				setParentNode( (NamedNode) propertyNode.getParent() );
		}
		
		// Update the Reference Parameters Action if needed
		if ((null != parentNode) &&
			(null != dispRefAction)  && (dispRefAction instanceof ConfigShowHeader)) {
			String path = null;
			String fileName = null;
			
			NamedNode dataFileNode = parentNode.getChildWithName("NMR Data File");
			if (null != dataFileNode) {
				path = (String) dataFileNode.getProperty("path");
				fileName = (String) dataFileNode.getProperty("fileName");
			}
			
			ConfigShowHeader showAction = (ConfigShowHeader) dispRefAction;
			showAction.setProjectName(projectName);
			showAction.setPath(path);
			showAction.setFileName(fileName);
		}
		
		// Mark any bad settings
		identifyBadSettings(false);
		
		
		
		// Mark the Accessory as unmodified
		setModified(false);
		
		//unmute (if needed)
		listenerMuted = false;
	}
	
	/**
	 * Every field in errorRangeMap is created as a JFormattedTextField, so the cast holds. A field
	 * that fails to parse keeps its uncommitted text and the exception is only printed; the fields
	 * after it are still committed.
	 */
	public void commitEdits() {
		// Go through the error range list and commit the edited
		// values of the text fields
		
		java.util.Iterator<String> iter = errorRangeMap.keySet().iterator();
		
		while (iter.hasNext()) {
			
			String axisName = iter.next();
			
			JFormattedTextField textField = (JFormattedTextField) errorRangeMap.get(axisName);

			try {
				// Parses the field's text with its DecimalFormat and makes the result the field's
				// value.
				textField.commitEdit();
			}
			catch (ParseException e) {
				System.out.println("PeakAssignerPanel.commitEdits:  Ignoring ParseException");
				System.out.println("   " + e);
			}
		}
		
	}
	
	public void saveProperties() {
		// Writes to this panel's own node using its own model.
		saveProperties(masterModel, this.propertyNode);
	}
	
	public void saveProperties(MasterModel aModel, NamedNode aNode) {
		if (null == aNode) return;
		
		// Save the Max Distance value to the node
		if ((null != pyAssignProps) 
				&& (null != maxDistanceFTF) && pyAssignProps.isUsingDistanceFilter()) {
			// getValue returns the last committed value, so text not yet committed is not saved
			// here. Call commitEdits first to include it.
			Number maxDistance = (Number) maxDistanceFTF.getValue();
			
			
			aNode.setProperty(aModel, "maxDistance", Double.valueOf(maxDistance.doubleValue()));
			
		}
		
		if ((null != pyAssignProps) && pyAssignProps.isUsingBaseSign()) {
			// The inverse of the load mapping: index 0 saves -1, index 1 saves 0, index 2 saves 1.
			int baseSign = baseSignChooser.getSelectedIndex() - 1;
			aNode.setProperty(aModel, "baseSign", Integer.valueOf(baseSign));
		}
		
		// Stored as metadata without the model, matching how updateContainer reads it back.
		aNode.putMetaData("residueAtomFilterEnabled", residueAtomFilterCheckbox.isSelected());
		
		String linkedProject = getLinkedProjectButtonText();
		// The placeholder text means no project is linked, and the property is then set to null.
		if ((null != linkedProject) && (!linkedProject.equals("Click to Set"))) {
			aNode.setProperty(aModel, "linkedProject", linkedProject);
		} else {
			aNode.setProperty(aModel, "linkedProject", (String) null);
		}
		
		// Save the "Axis Order" from the choosers
		String[] axisOrder = getAxisOrder();
		// getAxisOrder returns null when no choosers exist, and that null is passed to the node as
		// it is.
		aNode.setProperty(aModel, "axisOrder", (Object[]) axisOrder, String.class);
		
		// Taken from the fields' current text, so an empty field is saved as NaN.
		aNode.setProperty(aModel, "errorRange", getErrorRange());
		
		// Save the axis information from the PyAssignProps
		if (null != pyAssignProps) {
			// Each piece of axis data from the type is written only when pyAssignProps has it, so
			// a missing piece leaves the node's earlier value in place.
			Map<String, String> observedAxis = pyAssignProps.getObservedAxis();
			if (null != observedAxis)
				aNode.setProperty(aModel, "observedAxis", (Map) observedAxis);
		
			String[] axisOnPlane = pyAssignProps.getAxisOnPlane();
			if (null != axisOnPlane)
				aNode.setProperty(aModel, "axisOnPlane", axisOnPlane);
			
			String[] axisOnTable = pyAssignProps.getAxisOnTable();
			if (null != axisOnTable)
				aNode.setProperty(aModel, "axisOnTable", axisOnTable);

			// Empty while no Exp. Type is set; the node then keeps the formats it has (the
			// experiment template's), which the writers read.
			Map<String, String> axisFormatString = pyAssignProps.getAxisFormatString();
			if (!axisFormatString.isEmpty())
				aNode.setProperty((DefaultTreeModel) aModel, "axisFormatString", (Object) axisFormatString);
		
			Map<String, String> atomType = pyAssignProps.getAtomType();
			if (null != atomType)
				aNode.setProperty((DefaultTreeModel) aModel, "atomType", (Object) atomType);
		}
	
		// The superclass saves its own fields last, after this panel's values are on the node.
		super.saveProperties();
	}
	
	protected void updateResidueAtomFilterButton() {
		if ((null == propertyNode) || (null == residueAtomFilterButton))
			return;
		
		// The cast assumes the button's action is either unset or a ShowPanel set by this method.
		ShowPanel showPanel = (ShowPanel) residueAtomFilterButton.getAction();
		if (null == showPanel) {
			showPanel = new ShowPanel();
			// The filter panel is named by a class-name string, so renaming that class requires
			// changing this string as well.
			showPanel.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.ResidueAtomFilterPanel");
			showPanel.setTitle("Residue/Atom Filters");
			
			residueAtomFilterButton.setAction(showPanel);
			residueAtomFilterButton.setText("Properties");
			
			
		}
		
		// Runs on every call, not only when the action is created, so the action always follows
		// the current node and model.
		showPanel.setTreeNode(propertyNode);
		showPanel.setMasterModel(masterModel);
	}
	
	protected void updateBaseSignChooser() {
		if (null == pyAssignProps)
			return;
		
		if (pyAssignProps.isUsingBaseSign()) {
			// The type's sign plus one gives the index, as in updateContainer; a type without a
			// base sign falls back to Positive.
			baseSignChooser.setSelectedIndex(pyAssignProps.getBaseSign() + 1);
		} else {
			baseSignChooser.setSelectedIndex(2);
		}
	}
	
	protected void updateAxisOrderChooser() {
		if ((null == axisOrderChooser) || (null == pyAssignProps) ||
				(0 == axisOrderChooser.length))
			return;
		
		boolean allDefined = true;
		int size = axisOrderChooser.length;
		// Has the same length as axisOrderChooser, because getAxisOrder builds it from those
		// choosers.
		String[] axisOrder = getAxisOrder();
		
		for (int i=0; i < size; i++) {
			if ((null == axisOrder[i]) || "Undefined".equals(axisOrder[i])) {
				allDefined = false;
				break;
			}
		}
		
		// Choosers that are already fully set are left alone, so values loaded from the node are
		// never overwritten.
		if (allDefined)
			return;

		String[] axisOnTable = null;
		if (null != pyAssignProps) {
			axisOnTable = pyAssignProps.getAxisOnTable();
		}
		
		
		String typeName = (String) propertyNode.getMetaData("type");
		// Types whose name starts with "Generic" take the whole table axis order when its length
		// matches the number of choosers, replacing even the choosers that are already set.
		if ((null != typeName) && typeName.startsWith("Generic") &&
				(null != axisOnTable) && (axisOnTable.length == size)) {
			for (int i=0; i < size; i++) {
				axisOrderChooser[i].setSelectedItem( axisOnTable[i] );
			}
		
			return;
		}
		
		String[] pyAxisOrder = pyAssignProps.getAxisOrder();
		
		if (null != pyAxisOrder) {
			// Otherwise only choosers still at "Undefined" are filled. For example, [H, Undefined,
			// Undefined] with a type order of [H, N, C] becomes [H, N, C].
			for (int axis=0; axis < size; axis++) {
				if ((axis < pyAxisOrder.length) && (null != pyAxisOrder[axis]) &&
					(pyAxisOrder[axis].length() > 0) && ("Undefined".equals(axisOrder[axis]))) {
					axisOrderChooser[axis].setSelectedItem(pyAxisOrder[axis]);
				}
			}
		}
	}

	protected void initAxisOrderChooser() {
		// Listeners are removed from the old choosers before they are dropped.
		if ((null != axisOrderChooser) && (null != axisOrderListener)) {
			for (JComboBox comboBox: axisOrderChooser) {
				comboBox.removeItemListener(axisOrderListener);
				comboBox.removeItemListener(this);
			}
		}
		
		
		axisOrderChooser = null;
		
		if (null == pyAssignProps) {
			return;
		}
		
		String[] axisNames = pyAssignProps.getAxisNames();
		
		if (null == axisNames)
			return;
		
		int sz = axisNames.length;
		
		String undefined = "Undefined";
		// Each axis name may be chosen in only one chooser, while "Undefined" may be chosen in any
		// number of them.
		MutuallyExclusiveComboListener listener = new MutuallyExclusiveComboListener();
		listener.setExclusiveValues( axisNames );
		listener.setCommonValues( new String[] {undefined} );
		
		axisOrderChooser = new JComboBox[sz];
		
		// For each Box Chooser to be created, put in axis names in order
		for (int c = 0; c < sz; c++) {
			axisOrderChooser[c] = new JComboBox();
			// Every chooser lists "Undefined" and then all axis names, so axis names [H, N] give
			// two choosers, each with Undefined, H and N.
			axisOrderChooser[c].addItem(undefined);
		
			// Parse through the Axis Names
			for (int i=0; i < sz; i++)
				// Add the axisOrderChooser item an Item from the Axis Names list
				axisOrderChooser[c].addItem(axisNames[i]);
		
			// By default, set the value as Undefined
			axisOrderChooser[c].setSelectedItem(undefined);
			
			// Listeners are added only after the default selection, so setting the default fires
			// neither of them.
			axisOrderChooser[c].addItemListener(listener);
			axisOrderChooser[c].addItemListener(this);
		}
		
		// Handed over only after the array is complete, so the listener sees every chooser.
		listener.setComboBoxes(axisOrderChooser);
		
		// Add User Definable Axis Order Listener if needed
		if (null != axisOrderListener) {
			// Carries the outside listener over to the new choosers.
			for (JComboBox comboBox: axisOrderChooser) {
				comboBox.addItemListener(axisOrderListener);
			}
		}
		
		// Fills any unset choosers from the type's axis order.
		updateAxisOrderChooser();
	}
	
	protected void updateErrorRangeMap() {
		if ((null == pyAssignProps) || (null == errorRangeMap))
			return;
		
		Double value = new Double(.03);
		String[] axisNames = pyAssignProps.getAxisNames();
		
		Map<String, Double> errorRange = pyAssignProps.getErrorRange();
		
		// With no axis names or no error ranges from the type, the existing fields are kept
		// untouched.
		if ((null == axisNames) || (null == errorRange) || (0 == axisNames.length) ||
				(0 == errorRange.size()))
			return;
		
		errorAxisLabelMap.clear();
		errorRangeMap.clear();
		
		for (String axisName: axisNames) {
			if (null == axisName)
				continue;
			
			// The type's value is used when present; otherwise an axis whose name starts with "H"
			// gets 0.03 and any other axis gets 0.3.
			if (errorRange.containsKey(axisName))
				value = errorRange.get(axisName);
			else if (axisName.startsWith("H")) 
				value = new Double(.03);
			else
				value = new Double(.3);
				
			// Shows at least one integer digit and two to three decimals, so 0.3 appears as 0.30
			// and 2 as 2.00.
			DecimalFormat numbFormat = new DecimalFormat();
			numbFormat.setMinimumIntegerDigits(1);
			numbFormat.setMinimumFractionDigits(2);
			numbFormat.setMaximumFractionDigits(3);
			
			// Text field with a fixed precision format
			JFormattedTextField textField = new JFormattedTextField(numbFormat);
			
			textField.setValue(value);
			errorRangeMap.put(axisName, textField);
			
			// After the clear above, a label already exists here only when the same name came up
			// earlier in this loop.
			JLabel aLabel = errorAxisLabelMap.get(axisName);
			if (null == aLabel) {
				aLabel = new JLabel(axisName);
				errorAxisLabelMap.put(axisName, aLabel);
			}
			aLabel.setText(axisName);			
		}
		
		Map<String, String> unobservedAxis = pyAssignProps.getUnobservedAxis(); 
		
		if (null != unobservedAxis) {
			// Unobserved axes get a field and label too, using the same defaults as observed axes.
			Iterator<String> iter = unobservedAxis.keySet().iterator();
			while (iter.hasNext()) {
				String axisName = iter.next();

				if (errorRange.containsKey(axisName))
					value = errorRange.get(axisName);
				else if (axisName.startsWith("H")) 
					value = new Double(.03);
				else
					value = new Double(.3);

				DecimalFormat numbFormat = new DecimalFormat();
				numbFormat.setMinimumIntegerDigits(1);
				numbFormat.setMinimumFractionDigits(2);
				numbFormat.setMaximumFractionDigits(3);

				JFormattedTextField textField = new JFormattedTextField(numbFormat);

				textField.setValue(value);
				errorRangeMap.put(axisName, textField);

				JLabel aLabel = errorAxisLabelMap.get(axisName);
				if (null == aLabel) {
					aLabel = new JLabel(axisName);
					errorAxisLabelMap.put(axisName, aLabel);
				}
				aLabel.setText(axisName);
			}
		}
	}
	
	protected void updatePairedJump() {
		// Only passes the call to pyAssignProps.
		if (null != pyAssignProps)
			pyAssignProps.updatePairedJump();
	}
	
	public void setExperimentTypeName(String value) {
		if (null == pyAssignProps)
			return;
		
		// The previous name is kept for the property-change event fired at the end.
		String old = pyAssignProps.getExperimentTypeName();

		
		// Set value in pyAssignProps
		pyAssignProps.setExperimentTypeName(value);
		
		// A null name only updates pyAssignProps and fires the event. A real name rebuilds the
		// sign, the choosers and the error fields, then lays out the panel so the rows for the new
		// type appear.
		if (null != value) {
			updateBaseSignChooser();
			initAxisOrderChooser();
			updateErrorRangeMap();
		
			if (null != typeButton)
				typeButton.setText(value);
		
			buildPanel();
		}
		
		firePropertyChange("experimentTypeName", old, value);
	}
	
	public void setPropertyNode(NamedNode value) {
		// The node also goes to pyAssignProps, which bases its type-dependent data on it.
		super.setPropertyNode(value);
		
		if (null != pyAssignProps)
			pyAssignProps.setPropertyNode(value);	
		
		if (null == allProjectsInStudy)
			allProjectsInStudy = getAllProjectsInStudy();
		
		// Enables the experiment-type button now that a node is present.
		if ((null != typeAction) && (typeAction instanceof DefaultSetExpType)) {
			((DefaultSetExpType) typeAction).updateEnabled();
		}
		
		updateResidueAtomFilterButton();
		// Applies the node's filter setting to the Properties button as well.
		updateResidueAtomFilterEnabled();
	}
	
	public void setMasterModel(MasterModel value) {
		super.setMasterModel(value);
		
		if ((null != typeAction) && (typeAction instanceof DefaultSetExpType)) {
			((DefaultSetExpType) typeAction).updateEnabled();
		}
		
		// Gives the filter action the new model.
		updateResidueAtomFilterButton();
	}

	public String getTypeValueText() {
		return typeButton.getText();
	}
	
	public void setTypeValueText(String value) {
		typeButton.setText(value);
	}
	
	public void setTypeAction(Action value) {
		typeAction = value;
		// A null action leaves the button's current action in place.
		if (null != typeAction) {
			typeButton.setAction(typeAction);
		}
	}
	
	public Action getTypeAction() {
		return this.typeAction;
	}
	

	public String getLinkedProjectButtonText() {
		return linkedProjectButton.getText();
	}
	
	public void setLinkedProjectButtonText(String value) {
		if (null != linkedProjectButton) {
			// A null project shows "None".
			if (null == value)
				linkedProjectButton.setText("None");
			else
				linkedProjectButton.setText(value);
		}
	}
	
	public void setLinkedProjectAction(Action value) {
		linkedProjectAction = value;
		if (null != linkedProjectAction) {
			linkedProjectButton.setAction(linkedProjectAction);
		}
	}
	
	public Action getLinkedProjectAction() {
		return linkedProjectAction;
	}
	
	public String[] getAxisNames() {
		if (null == pyAssignProps) return null;
		return pyAssignProps.getAxisNames();
	}
	
	/** Sets the Axis Order choosers to the given values, one value per axis.
	 * The choosers are rebuilt if the number of axes changed */
	public void setAxisOrder(String[] value) {
		// A null order leaves the choosers as they are.
		if (null == value)
			return;
		
		boolean rebuild = false;
		
		// Set the axisOrderChooser to null if the value is null
		if ((null == value) && (null != axisOrderChooser)) {
			axisOrderChooser = null;
			rebuild = true;
		}
		// Rebuild the choosers if the number of axes changed
		else if ((null == axisOrderChooser) ||
				(axisOrderChooser.length != value.length))
		{
			// Create a listener that keeps each axis chosen only once
			String undefined = "Undefined";
			MutuallyExclusiveComboListener listener = null;
			
			listener = new MutuallyExclusiveComboListener();
			listener.setExclusiveValues( value );
			listener.setCommonValues( new String[] {undefined} );
		
			axisOrderChooser = new JComboBox[value.length];
			
			for (int c=0; c < axisOrderChooser.length; c++) {
				axisOrderChooser[c] = new JComboBox();
				axisOrderChooser[c].addItemListener(this);
			
				for (int i=0; i < value.length; i++) {
					axisOrderChooser[c].addItem(value[i]);
				}
				// By default, set the value as Undefined
				axisOrderChooser[c].setSelectedItem(undefined);
				axisOrderChooser[c].addItemListener(listener);
				if (null != axisOrderListener)
					axisOrderChooser[c].addItemListener(axisOrderListener);
			}
			listener.setComboBoxes(axisOrderChooser);
			rebuild = true;
		}
		
		if (null != axisOrderChooser) {
			// The exclusive choosers offer a name only while no other chooser holds it, so all are
			// set to "Undefined" first; each then offers every name.
			for (JComboBox comboBox: axisOrderChooser)
				comboBox.setSelectedItem("Undefined");
			// The lengths match here, since the choosers either already had value.length entries
			// or were just rebuilt with that many.
			for (int i=0; i < axisOrderChooser.length; i++)
				// Set the axisOrderChooser index value to the specified value
				axisOrderChooser[i].setSelectedItem(value[i]);
		}
		
		// The layout is rebuilt only when the choosers were replaced.
		if (rebuild)
			buildPanel();
	}
	
	public void removeAxisOrderListener(ItemListener value) {
		if ((null != axisOrderChooser) && (null != value)) {
			for (JComboBox comboBox: axisOrderChooser)
				comboBox.removeItemListener(value);
		}
		// The stored listener is forgotten only if it is the one being removed.
		if (value == axisOrderListener)
			axisOrderListener = null;
	}
	
	public void setAxisOrderListener(ItemListener value) {
		// The previous listener is removed from every chooser before the new one is attached, so
		// no chooser keeps both.
		if ((null != axisOrderChooser) && (null != axisOrderListener)) {
			for (JComboBox comboBox: axisOrderChooser)
				comboBox.removeItemListener(axisOrderListener);
		}
			
		axisOrderListener = value;
		if ((null != axisOrderListener) && (null != axisOrderChooser)) {
			for (JComboBox comboBox: axisOrderChooser)
				comboBox.addItemListener(axisOrderListener);
		}
	}
	
	public ItemListener getAxisOrderListener() {
		return axisOrderListener;
	}
	
	/** Retrieves the String array of values in axisOrderChooser */
	public String[] getAxisOrder() {
		if (null == axisOrderChooser)
			return null;
		
		int i;
		
		String[] axisOrder = new String[axisOrderChooser.length];
		
		for (i=0; i < axisOrderChooser.length; i++) {
			if (null != axisOrderChooser[i])
				axisOrder[i] = (String) axisOrderChooser[i].getSelectedItem();
			else
				axisOrder[i] = null;
		}
		
		return axisOrder;
	}

	
	public void setErrorRange(HashMap<String,Object> value) {
		if ((null == errorRangeMap) || (null == errorAxisLabelMap) ||
				(null == value) || (value.size() == 0)) {
			return;
		}
			
		// The map replaces all existing fields and labels, one per key, so axes missing from the
		// map get no row.
		errorRangeMap.clear();
		errorAxisLabelMap.clear();
		
		Double errorValue = null;
		
		java.util.Iterator<String> iter = value.keySet().iterator();
		
		while (iter.hasNext()) {
			String axisName = iter.next();
			
			Object temp = value.get(axisName);
			
			// Each value is read through its text, so a Number or a numeric String both work. Text
			// that is not a number makes Double.valueOf throw NumberFormatException.
			errorValue = Double.valueOf(temp.toString());
			
			DecimalFormat numbFormat = new DecimalFormat();
			numbFormat.setMinimumIntegerDigits(1);
			numbFormat.setMinimumFractionDigits(2);
			numbFormat.setMaximumFractionDigits(3);
			
			// Text field with a fixed precision format
			JFormattedTextField textField = new JFormattedTextField(numbFormat);
			
			textField.setValue(errorValue);
			errorRangeMap.put(axisName, textField);
			errorAxisLabelMap.put(axisName, new JLabel(axisName));
			
			Document document = textField.getDocument();
			
			// This panel is registered as listener on each new field's document.
			document.addDocumentListener(this);
		}
		
		// Lays out the new fields.
		buildPanel();
	}
	

	/**
	 * Reads the field text rather than the committed values, so uncommitted edits count. Empty
	 * text becomes NaN; any other text is read as the fields' DecimalFormat shows it.
	 */
	public HashMap getErrorRange() {
		HashMap<String,Double> errorRangeValue = new HashMap<String,Double>();
		
		String value = null;
		
		java.util.Iterator<String> iter = errorRangeMap.keySet().iterator();
		
		while (iter.hasNext()) {
			value = null;
			String axisName = iter.next();
			JTextField textField = errorRangeMap.get(axisName);
			if (null != textField) {
				value = textField.getText();
			}

			if ((null != value) && (value.length() > 0)) {
				ParsePosition pos = new ParsePosition(0);
				// The default DecimalFormat must consume the whole text; otherwise Double.valueOf
				// reads it. "0.05" parses to 0.05, while "0.05x" stops early and then makes
				// Double.valueOf throw NumberFormatException.
				Number parsed = new DecimalFormat().parse(value, pos);
				errorRangeValue.put(axisName, (null != parsed && pos.getIndex() == value.length()) ? Double.valueOf(parsed.doubleValue()) : Double.valueOf(value));
			}
			else
				errorRangeValue.put(axisName, Double.NaN);
		
		}
		
		return errorRangeValue;
	}

	public void setPyAssignProps(PyAssignProps value) {
		PyAssignProps old = this.pyAssignProps;
		
		// Reference parameters, the node and the type name are carried over from the old object
		// whenever the new one lacks them.
		if (null != old) {
			if ((null == value.getRefParams()) && (null != old.getRefParams()))
				value.setRefParams( old.getRefParams() );
			
			if ((null == value.getPropertyNode()) && (null != propertyNode))
				value.setPropertyNode( propertyNode );
			
			if ((null == value.getExperimentTypeName()) && (null != old.getExperimentTypeName()))
				value.setExperimentTypeName( old.getExperimentTypeName() );
		}
		
		this.pyAssignProps = value;

		// Only fills unset choosers; the choosers themselves are not rebuilt for the new object.
		updateAxisOrderChooser();
		
		firePropertyChange("pyAssignProps", old, value);
	}
	
	public PyAssignProps getPyAssignProps() {
		return this.pyAssignProps;
	}
	
	public void setRefParams(RefParams value) {
		if (null != pyAssignProps)
			pyAssignProps.setRefParams(value);
		
		// New reference parameters may change the type's axis order, so unset choosers are filled
		// again.
		updateAxisOrderChooser();
	}
	
	public RefParams getRefParams() {
		if (null == pyAssignProps)
			return null;
		return pyAssignProps.getRefParams();
	}
	
	public class DefaultSetExpType extends AbstractAction implements Action {

		public DefaultSetExpType() {
			super();
		}

		public DefaultSetExpType(String name) {
			super(name);
		}
		
		/**
		 * Enabled exactly when there is a node to write the type to.
		 */
		protected void updateEnabled() {
			if (null == propertyNode) {
				setEnabled(false);
				return;
			}
			
			setEnabled(true);
		}

		public void actionPerformed(ActionEvent actionEvent) {
			ExperimentTypePanel queryPanel = new ExperimentTypePanel(propertyNode);
			ExperimentTypeFilter filterPanel = new ExperimentTypeFilter(queryPanel);
			
			
			// The filter panel sits at the top of the type list.
			queryPanel.setTopComponent(filterPanel);
			
			JRootPane rootPane = null;
			
			Object source = actionEvent.getSource();
			if ((null != source) && (source instanceof JComponent)) {
				// Uses the root pane of the clicked component as the dialog's parent when the
				// source is a component.
				rootPane = ((JComponent) source).getRootPane();
			}
			
			int option = JOptionPane.showConfirmDialog(rootPane, queryPanel, "Select Experiment Type", 
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			
			// Anything other than OK leaves the panel unchanged.
			if ((JOptionPane.CANCEL_OPTION == option) || (JOptionPane.NO_OPTION == option) || 
					(JOptionPane.CLOSED_OPTION == option)) {
				return;
			}
			
			String expTypeName = queryPanel.getExperimentTypeName();
			
			setExperimentTypeName(expTypeName);
			// The node's error range and axis order name the old type's axes; the new type's fields
			// and choosers take their place, so the reload keeps them (a 3D type keeps 3 axes).
			propertyNode.setProperty(masterModel, "errorRange", getErrorRange());
			propertyNode.setProperty(masterModel, "axisOrder", (Object[]) getAxisOrder(), String.class);
			
			// Reloads the panel from the node, which now holds the new type's error range and axis
			// order, then lays it out again.
			updateContainer();
			buildPanel();
		}

	}
	
	public class DefaultSetLinkedProject extends AbstractAction implements Action {

		public DefaultSetLinkedProject() {
			super();
		}

		public DefaultSetLinkedProject(String name) {
			super(name);
		}
		
		public void actionPerformed(ActionEvent actionEvent) {
			// Offers the study's projects as a single selection, preselecting the node's
			// "linkedProject". No selection resets the text to "Click to Set", which saveProperties
			// stores as null.
			if (null == allProjectsInStudy)
				return;
			
			SelectListPanel queryPanel = new SelectListPanel(propertyNode);
			queryPanel.setFullList(allProjectsInStudy);
			String linkedProject = (String) propertyNode.getProperty("linkedProject");
			queryPanel.setSelectedValues((null == linkedProject) ? null : new String[] {linkedProject});
			queryPanel.setListSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			JRootPane rootPane = null;
			
			Object source = actionEvent.getSource();
			if ((null != source) && (source instanceof JComponent)) {
				rootPane = ((JComponent) source).getRootPane();
			}
			
			int option = JOptionPane.showConfirmDialog(rootPane, queryPanel, "Select Linked Project Name", 
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			
			if ((JOptionPane.CANCEL_OPTION == option) || (JOptionPane.NO_OPTION == option) || 
					(JOptionPane.CLOSED_OPTION == option)) {
				return;
			}
			
			String selectedValue = queryPanel.getSelectedValue();
			
			// Closing with OK but no selection clears the link.
			if (null == selectedValue)
				setLinkedProjectButtonText("Click to Set");
			else
				setLinkedProjectButtonText(selectedValue);
		}

	}
	
	/** Enables the Residue/Atom Filters button only when the checkbox is selected */
	protected void updateResidueAtomFilterEnabled() {
		if ((null == residueAtomFilterCheckbox) || (null == residueAtomFilterButton))
			return;
		
		boolean enabled = residueAtomFilterCheckbox.isSelected();
		residueAtomFilterButton.setEnabled(enabled);
		
		
	}
	
	/** Listen for Item state changes for the Residue/Atom Filters checkbox
	 * This listener calls its parent, and then does its own work
	 */
	public void itemStateChanged(ItemEvent itemEvent) {
		
		
		// Call parent method to check for changed settings
		super.itemStateChanged(itemEvent);
		
		// The settings are checked again on every item change, muted or not, before the mute test
		// below.
		identifyBadSettings(false);
		
		if ((listenerMuted) || (null == itemEvent) ||
				(null == residueAtomFilterCheckbox))
			return;
		
		Object source = itemEvent.getSource();
		
		// Only the filter checkbox changes the Properties button; any other item change, such as
		// an axis chooser, just marks the panel modified.
		if (source == residueAtomFilterCheckbox) {
			updateResidueAtomFilterEnabled();
		}
		
		setModified(true);
	}
	
	/*** Methods for implementing the ConfirmSettings interface ***/
	
	public void clearSettingsMarkups() {
		// Nothing is reset until axis choosers exist.
		if ((null == typeButton) || (null == errorRangeLabel) || (null == errorAxisLabelMap) ||
				(null == axisOrderLabel) || (null == axisOrderChooser))
			return;
		
		typeButton.setForeground(Color.black);
		axisOrderLabel.setForeground(Color.black);
		for (JComboBox button: axisOrderChooser) {
			if (null != button)
				button.setForeground(Color.black);
		}
		errorRangeLabel.setForeground(Color.black);
		for (JLabel label: errorAxisLabelMap.values()) {
			label.setForeground(Color.black);
		}
		if (null != maxDistanceLabel)
			maxDistanceLabel.setForeground(Color.black);
	}
	
	/** Identifies bad or missing settings for use when a task is ready to be
	 * launched.  Marks the bad settings elements using a red font. Returns
	 *  a String with descriptions of each bad setting or null if all is OK
	 *  or if this can not whine because it can't check (because something
	 *  it needs does not exist.
	 * @return	Returns null if all settings are OK, or a String that describes
	 * every bad setting that is found */
	public String identifyBadSettings() {
		return identifyBadSettings(true);
	}
	
	/**
	 * @param usePropertyNode:  If TRUE, will use the NamedNode for the 
	 * properties to check before launch.  When FALSE, will use the panel's fields
	 * to check before launch. 
	 */
	public String identifyBadSettings(boolean usePropertyNode) {
		
		// Earlier red markings are cleared first, so only the problems found now stay marked.
		clearSettingsMarkups();
		
		// Without choosers or a node there is nothing to check, so no problems are reported.
		if ((null == typeButton) || (null == axisOrderChooser) ||
				(null == errorAxisLabelMap) || (null == propertyNode))
			return null;
		
		boolean badSettings = false;
		
		StringBuilder details = new StringBuilder();
		details.append("&nbsp;&nbsp;&nbsp;Assigner Properties<br>");
	
		// Check the experiment type
		String expTypeName = (String) propertyNode.getMetaData("type");
		// A missing type is reported and checking continues. The type "None" turns off every other
		// check.
		if ((null == expTypeName) || (0 == expTypeName.length())) {
			badSettings = true;
			typeButton.setForeground(Color.red);
			details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Exp. Type' is Missing<br>");
		} else if (expTypeName.equals("None"))
			return null;
		
		// Determine if we have a data file selected first
		boolean dataFileSelected = false;
		
		// Distance, axis order and error range are checked only when an enclosing
		// NMRExperimentPanel reports a selected data file; under any other parent only the type is
		// checked.
		GuiBox parentPanel = AGuiBox.parentGuiBox( getParent() );
		
		if ((null != parentPanel) && (parentPanel instanceof NMRExperimentPanel)) {
			dataFileSelected = ((NMRExperimentPanel) parentPanel).isDataFileSetected();
		}
		
		// Check the max distance, if needed
		if (dataFileSelected && (null != maxDistanceLabel) && (null != pyAssignProps) && pyAssignProps.isUsingDistanceFilter()) {
			double maxDistance = Double.NaN;
			
			// A node without "maxDistance" gets two messages, because the value then stays NaN and
			// the "not Set" check below also fires.
			if (usePropertyNode) {
				Double dbl = (Double) propertyNode.getProperty("maxDistance");
				if (null == dbl) {
					badSettings = true;
					maxDistanceLabel.setForeground(Color.red);
					details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Max Distance' is Missing<br>");
				} else {
					maxDistance = dbl;
				}
			} else {
				Number nmbr = (Number) maxDistanceFTF.getValue();
				maxDistance = nmbr.doubleValue();
			}
			
			if (Double.isNaN(maxDistance)) {
				badSettings = true;
				maxDistanceLabel.setForeground(Color.red);
				details.append("&nbsp;&nbsp;&nbsp;'Max Distance' is not Set<br>");
			} else if (maxDistance <= 0d) {
				badSettings = true;
				maxDistanceLabel.setForeground(Color.red);
				details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Max Distance' must be > 0.0<br>");
			}
		}
		
		// Check the Axis Order
		if (dataFileSelected) {
			String[] axisOrder = null;
			
			if (usePropertyNode) {
				axisOrder = (String[]) propertyNode.getProperties("axisOrder");
			} else {
				axisOrder = getAxisOrder();
			}
			
			if (null == axisOrder) {
				badSettings = true;
				axisOrderLabel.setForeground(Color.red);
				details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Axis Order' is Missing<br>");
			} else {
				for (int i=0; i < axisOrder.length; i++) {
					// Empty, "Undefined" and "Click to Set" all count as unset. For [H,
					// Undefined], only element 1 is reported and painted red.
					if ((null != axisOrderChooser[i]) && ((null == axisOrder[i]) || (0 == axisOrder[i].length()) ||
							(axisOrder[i].equals("Undefined")) || (axisOrder[i].equals("Click to Set")))) {
						badSettings = true;
						axisOrderLabel.setForeground(Color.red);
						axisOrderChooser[i].setForeground(Color.red);
						details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Axis Order' element " + i + " is Undefined<br>");
					}
				}
			}
		}
		
		// Check the Error Range
		if (dataFileSelected) {
			HashMap<String,Object> errorRange = null;
			
			if (usePropertyNode) {
				errorRange = propertyNode.getPropertyMap("errorRange");
			} else {
				errorRange = getErrorRange();
			}
			
			if ((null == errorRange) ||
					(0 == errorRange.size())) {
				badSettings = true;
				errorRangeLabel.setForeground(Color.red);
				details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Error Range' is Missing<br>");
			} else {
				// Each bad axis paints its own label red; an axis without a label on this panel
				// gets an extra message instead.
				for (String axisName: errorRange.keySet()) {
					Object obj = errorRange.get(axisName);
					JLabel errorLabel = errorAxisLabelMap.get(axisName);
					
					if (null == obj) {
						badSettings = true;
						errorRangeLabel.setForeground(Color.red);
						details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Error Range' Missing "+axisName+" in Properties<br>");
						
						if (null == errorLabel)
							details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Missing "+axisName+" in PeakAssignerPanel<br>");
						else
							errorLabel.setForeground(Color.red);
					} else if (!(obj instanceof Number)) {
						badSettings = true;
						errorRangeLabel.setForeground(Color.red);
						details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Error Range' for "+axisName+" is Not a Number<br>");
					
						if (null == errorLabel)
							details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Missing "+axisName+" in PeakAssignerPanel<br>");
						else
							errorLabel.setForeground(Color.red);
					} else if (((Number) obj).doubleValue() <= 0d) {
						badSettings = true;
						errorRangeLabel.setForeground(Color.red);
						details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Error Range' for "+axisName+" Must be > 0.0<br>");
					
						if (null == errorLabel)
							details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Missing "+axisName+" in PeakAssignerPanel<br>");
						else
							errorLabel.setForeground(Color.red);
					}
				}
			}
		}
		
		// The fragment starts with a header line and ends with a blank line, each line closed by
		// <br>.
		if (badSettings) {
			details.append("<br>");
			return details.toString();
		}
		
		return null;
	}
	
	public boolean checkSettingsOK() {
			// It's OK if the Assigner is missing settings
			return true;
	}

}
