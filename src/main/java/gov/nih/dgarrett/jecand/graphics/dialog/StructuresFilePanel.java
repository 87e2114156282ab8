/*
 * Edits one structures-file entry of a property node: a path, a file name, and two integers
 * labelled File ID start and File ID size. updateContainer copies the node's "fileName", "path",
 * "start" and "size" properties into the text fields and spinners before TypedPropertyPanel
 * refreshes its own parts. saveProperties writes them back through the master model, also before
 * the superclass saves. When a ChooseTypedPropertyPanel is the top component, the typed name is
 * also written as "name" to a separate experiment node. addPropertyComponents adds the inherited
 * rows first and these file rows below them.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class StructuresFilePanel extends TypedPropertyPanel {
	protected JLabel projectLabel = new JLabel("Project Name");
	protected JLabel projectValue = new JLabel();
	/**
	 * Experiment-level node that receives the "name" property on save; while it is null, that
	 * write is skipped.
	 */
	protected NamedNode expPropertyNode = null;

	protected JLabel fileLabel = new JLabel("Structure(s) Read From File");
	protected JTextField pathTextField = new JTextField(32);
	protected JTextField nameTextField = new JTextField(32);
	
	protected JLabel startLabel = new JLabel("File ID Start");
	/**
	 * Starts at 1, allows any int and steps by 1.
	 */
	protected JSpinner startSpinner = new JSpinner(new SpinnerNumberModel(1, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));

	protected JLabel sizeLabel = new JLabel("File ID size");
	/**
	 * Starts at 10 and cannot go below 0 by stepping.
	 */
	protected JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(10, 0, Integer.MAX_VALUE, 1));
	
	public StructuresFilePanel()
	{
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	}
	
	public StructuresFilePanel(int majorAxis)
	{
		this(majorAxis, (NamedNode)null);
	}
	
	public StructuresFilePanel(NamedNode propNode)
	{
		this(BoxLayout.Y_AXIS, propNode);
	}
	
	public StructuresFilePanel(int majorAxis, NamedNode propNode)
	{
		super(majorAxis, propNode);
		
		boxSize = new Dimension(500, 16);
		
		// Build the panel components
		if(this.getClass() == StructuresFilePanel.class)
			buildPanel();
		
		updateContainer();
	}

	protected void addPropertyComponents()
	{
		// Called first so that the inherited rows appear above the file rows.
		super.addPropertyComponents();
		
		if(	    null == fileLabel
			 || null == pathTextField
			 || null == nameTextField || null == startSpinner || null == sizeSpinner)
			return;
		
		Dimension textSize = new Dimension(800, labelSize.height);
		
		getTypeValueText();
		
		add(Box.createVerticalStrut(4));

		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		fileLabel.setMinimumSize(titleSize);
		fileLabel.setMaximumSize(titleSize);
		fileLabel.setPreferredSize(titleSize);
		// The title is indented once and each field row below it twice; with no positive indent,
		// no strut is added.
		if(indent > 0)
			aBox.add(Box.createHorizontalStrut(indent));
		
		aBox.add(fileLabel);
		add(aBox);
		add(Box.createVerticalStrut(4));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		if(indent > 0)
			aBox.add(Box.createHorizontalStrut(2*indent));
		
		// Each row holds a fixed-size label, a horizontalOffset gap, the control, and glue that
		// takes the leftover width, all inside a Box fixed at boxSize.
		JLabel aLabel = new JLabel("Path");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(JTextField.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		pathTextField.setMinimumSize(textSize);
		pathTextField.setMaximumSize(textSize);
		pathTextField.setPreferredSize(textSize);
		pathTextField.setHorizontalAlignment(JTextField.LEFT);
		aBox.add(pathTextField);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(4));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		if(indent > 0)
			aBox.add(Box.createHorizontalStrut(2*indent));
		
		aLabel = new JLabel("File Name");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(JTextField.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		nameTextField.setMinimumSize(textSize);
		nameTextField.setMaximumSize(textSize);
		nameTextField.setPreferredSize(textSize);
		nameTextField.setHorizontalAlignment(JTextField.LEFT);
		aBox.add(nameTextField);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		if(indent > 0)
			aBox.add(Box.createHorizontalStrut(2*indent));
		
		startLabel.setMinimumSize(labelSize);
		startLabel.setMaximumSize(labelSize);
		startLabel.setPreferredSize(labelSize);
		startLabel.setHorizontalAlignment(JTextField.LEFT);
		aBox.add(startLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		aBox.add(startSpinner);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		if(indent > 0)
			aBox.add(Box.createHorizontalStrut(2*indent));
		
		sizeLabel.setMinimumSize(labelSize);
		sizeLabel.setMaximumSize(labelSize);
		sizeLabel.setPreferredSize(labelSize);
		sizeLabel.setHorizontalAlignment(JTextField.LEFT);
		aBox.add(sizeLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		aBox.add(sizeSpinner);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
	}
	
	public void updateContainer()
	{
		// Does nothing while there is no property node.
		if(	    null == propertyNode || null == fileLabel
			 || null == pathTextField
			 || null == nameTextField || null == startSpinner || null == sizeSpinner)
			return;
		
		// The casts assume "fileName" and "path" hold Strings and "start" and "size" hold
		// Integers; any other type throws ClassCastException. A missing start or size leaves the
		// spinner at its current value, such as the initial 1 or 10.
		setFileName((String)propertyNode.getProperty("fileName"));
		setPathName((String)propertyNode.getProperty("path"));
		setStartSpinnerValue((Integer)propertyNode.getProperty("start"));
		setSizeSpinnerValue((Integer)propertyNode.getProperty("size"));
		
		super.updateContainer();
	}
	
	/**
	 * Nothing is saved without a property node. The experiment name is written first, then the
	 * four file properties, then the superclass's own values.
	 */
	public void saveProperties()
	{
		if(null == propertyNode)
			return;
			
		String nameValue = getNameValueText();
		// The name goes to the experiment node only when the top component is a chooser, an
		// experiment node is set and the name text is not null.
		if(null != topComponent
			&& null != expPropertyNode
			&& null != nameValue
			&& topComponent instanceof ChooseTypedPropertyPanel)
			expPropertyNode.setProperty(masterModel, "name", nameValue);
		// The rest go to the propertyNode
		propertyNode.setProperty(masterModel, "fileName", getFileName());			
		propertyNode.setProperty(masterModel, "path", getPathName());			
		// Both spinner models were built from ints, so their values come back as Integers and the
		// casts in the getters hold.
		propertyNode.setProperty(masterModel, "start", getStartSpinnerValue());			
		propertyNode.setProperty(masterModel, "size", getSizeSpinnerValue());			
		
		super.saveProperties();
	}
	
	public void setExpPropertyNode(NamedNode value)
	{
		expPropertyNode = value;
	}
	
	public NamedNode getExpPropertyNode()
	{
		return expPropertyNode;
	}
	
	public void setFileName(String value)
	{
		nameTextField.setText(value);
	}
	
	public String getFileName()
	{
		return nameTextField.getText();
	}
	
	public void setPathName(String value)
	{
		pathTextField.setText(value);
	}
	
	public String getPathName()
	{
		return pathTextField.getText();
	}
	
	/**
	 * A null value is ignored and the spinner keeps its previous number rather than being cleared.
	 */
	public void setStartSpinnerValue(Integer value)
	{
		if(null != value)
			startSpinner.setValue(value);
	}
	
	public Integer getStartSpinnerValue()
	{
		return (Integer)startSpinner.getValue();
	}
	
	public void setSizeSpinnerValue(Integer value)
	{
		if(null != value)
			sizeSpinner.setValue(value);
	}
	
	public Integer getSizeSpinnerValue()
	{
		return (Integer)sizeSpinner.getValue();
	}
}
