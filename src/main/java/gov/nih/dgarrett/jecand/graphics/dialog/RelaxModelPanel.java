/*
 * Edits the settings of a relaxation-rate fitting step stored under a NamedNode, using two child
 * nodes: "rateModel" (experiment type, model name, functional form) and "outFile" (result table
 * path, file name, number formats, intensity column switch). Loading runs updateContainer, then
 * importRateModel and importOutFile, then setters that put each value into a Swing widget,
 * creating missing child nodes and filling defaults on the way. Saving runs saveProperties, then
 * exportRateModel and exportOutFile, which read the widgets back into the node before the
 * superclass save runs. Between those two steps the widgets are the only place the edited values
 * live. The static exportInitialize path writes the same defaults straight into a node tree with
 * no panel at all.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.actions.FileChooserAction;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class RelaxModelPanel extends PropertyPanel implements ItemListener
	{
	/**
	 * Choices offered for the experiment type; importRateModel selects one from the node's
	 * "expType" value, using "T1" when the property is missing.
	 */
	protected FixedWidthComboBox expTypeChooser = new FixedWidthComboBox(8, new String[] {"T1", "T2", "PRE"});
	/**
	 * Shows, rather than edits, the fitting model name; its initial text is the type given to a
	 * new "rateModel" node in importRateModel.
	 */
	protected JLabel fittingModelLabel = new JLabel("LinearizedExponentialModel");
	/**
	 * Read-only display of the model equation; its text is stored back as the "functionalForm"
	 * property on save.
	 */
	protected JLabel functionalFormLabel = new JLabel("ln(y) = ln(a) + b*x");
	
	protected JLabel rateLabel = new JLabel("Rate Format");
	protected JTextField rateFormatField = new JTextField();
	
	protected JTextField rateErrorFormatField = new JTextField();
	
	protected JLabel amplitudeLabel = new JLabel("Amplitude Format");
	protected JTextField amplitudeFormatField = new JTextField();
	
	protected JTextField amplitudeErrorFormatField = new JTextField();

	protected JCheckBox showIntensity = new JCheckBox("Intensity Columns");
	protected JTextField intensityFormatField = new JTextField();
	
	/**
	 * Opens a chooser through the action bound in setDefaultActions; the picked file lands in
	 * outFileField as a full path that exportOutFile later splits.
	 */
	protected JButton outFileButton = new JButton("Output File");
	protected JTextField outFileField = new JTextField();
	
	/**
	 * Vertical layout with no node; updateContainer then returns at once, so the widgets keep
	 * their initial values.
	 */
	public RelaxModelPanel()
		{
		this(BoxLayout.Y_AXIS, (NamedNode)null);
		}
	
	public RelaxModelPanel(int axis)
		{
		this(axis, (NamedNode)null);
		}
	
	public RelaxModelPanel(NamedNode propertyNode)
		{
		this(BoxLayout.Y_AXIS, propertyNode);
		}
	
	/**
	 * labelSize keeps the height inherited from the superclass and only changes width to 150,
	 * while boxSize of 600 by 16 fixes the size of every row built in addPropertyComponents;
	 * values are loaded from the node only after the sizes are set.
	 */
	public RelaxModelPanel(int axis, NamedNode propertyNode)
		{
		super(axis, propertyNode);
		
		setDefaultActions();
		
		boxSize = new Dimension(600, 16);
		labelSize = new Dimension(150, labelSize.height);
		
		updateContainer();
		}
	
	/**
	 * Binds the output file button to a shared study chooser titled "Results File" that writes the
	 * chosen file into outFileField.
	 */
	protected void setDefaultActions()
		{
		FileChooserAction chooserAction = StudyConfigurationPanel.studyFileChooser("Results File",
			outFileField);
		outFileButton.setAction(chooserAction);
		}
	
	/**
	 * Java runs this class's field initializers only after the superclass constructor returns, so
	 * if this method is reached during that constructor the widgets are still null and the checks
	 * make it add nothing. Otherwise it stacks fixed-size rows separated by vertical struts: model
	 * rows first, then the output file and format rows, ending with a separator.
	 */
	protected void addPropertyComponents()
		{
		if(	null != propertyNode
			&& null != rateLabel
			&& null != rateFormatField
			&& null != amplitudeLabel
			&& null != amplitudeFormatField
			&& null != showIntensity
			&& null != intensityFormatField
			&& null != outFileField
		)
			{
			Box aBox;
			JLabel aLabel;
			
			// The linked-name row appears only when the node has a name; the rows after it are
			// added either way.
			String linkedName = propertyNode.getName();
			if(null != linkedName)
				{
				aBox = Box.createHorizontalBox();
				aBox.setMinimumSize(boxSize);
				aBox.setMaximumSize(boxSize);
				aBox.setPreferredSize(boxSize);
				
				aLabel = new JLabel("Linked Name");
				aBox.add(aLabel);
				
				aBox.add(Box.createHorizontalStrut(6));

				aLabel = new JLabel(linkedName);
				aBox.add(aLabel);

				add(aBox);
				aBox.add(Box.createHorizontalGlue());
				
				add(Box.createVerticalStrut(6));
				}
			
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
		
			aLabel = new JLabel("Exp. Type");
			aBox.add(aLabel);
			
			aBox.add(Box.createHorizontalStrut(6));
			
			aBox.add(expTypeChooser);
			
			add(aBox);
			aBox.add(Box.createHorizontalGlue());
			
			add(Box.createVerticalStrut(6));
			
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
	
			aLabel = new JLabel("Model ");
			aBox.add(aLabel);
			
			aBox.add(Box.createHorizontalStrut(6));
			
			aBox.add(fittingModelLabel);
			
			aBox.add(Box.createHorizontalStrut(6));

			aLabel = new JLabel(" with Form: ");
			aBox.add(aLabel);
			
			aBox.add(Box.createHorizontalStrut(6));
			
			aBox.add(functionalFormLabel);
			
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			
			add(Box.createVerticalStrut(6));
			
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			
			// Indenting by the inherited indent sets the output and format rows apart from the
			// model rows above.
			aBox.add(Box.createHorizontalStrut(indent));
	
			outFileButton.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(outFileButton);
			
			aBox.add(Box.createHorizontalStrut(6));
			
			aBox.add(outFileField);
			
			add(aBox);
			add(Box.createVerticalStrut(6));
			
			// Format fields are 70 pixels wide and as tall as labels, so each one takes a fixed
			// slot whatever its text.
			Dimension textSize = new Dimension(70, labelSize.height);
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			
			aBox.add(Box.createHorizontalStrut(indent));
	
			rateLabel.setMinimumSize(labelSize);
			rateLabel.setMaximumSize(labelSize);
			rateLabel.setPreferredSize(labelSize);
			aBox.add(rateLabel);
			
			aBox.add(Box.createHorizontalStrut(6));
			
			rateFormatField.setMinimumSize(textSize);
			rateFormatField.setMaximumSize(textSize);
			rateFormatField.setPreferredSize(textSize);
			aBox.add(rateFormatField);

			aBox.add(Box.createHorizontalStrut(12));
			
			aLabel = new JLabel("Error Format");
			aBox.add(aLabel);
			
			aBox.add(Box.createHorizontalStrut(6));
			
			rateErrorFormatField.setMinimumSize(textSize);
			rateErrorFormatField.setMaximumSize(textSize);
			rateErrorFormatField.setPreferredSize(textSize);
			aBox.add(rateErrorFormatField);

			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			
			aBox.add(Box.createHorizontalStrut(indent));
	
			amplitudeLabel.setMinimumSize(labelSize);
			amplitudeLabel.setMaximumSize(labelSize);
			amplitudeLabel.setPreferredSize(labelSize);
			aBox.add(amplitudeLabel);
			
			aBox.add(Box.createHorizontalStrut(6));
			
			amplitudeFormatField.setMinimumSize(textSize);
			amplitudeFormatField.setMaximumSize(textSize);
			amplitudeFormatField.setPreferredSize(textSize);
			aBox.add(amplitudeFormatField);

			aBox.add(Box.createHorizontalStrut(12));
			
			aLabel = new JLabel("Error Format");
			aBox.add(aLabel);
			
			aBox.add(Box.createHorizontalStrut(6));
			
			amplitudeErrorFormatField.setMinimumSize(textSize);
			amplitudeErrorFormatField.setMaximumSize(textSize);
			amplitudeErrorFormatField.setPreferredSize(textSize);
			aBox.add(amplitudeErrorFormatField);

			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			
			aBox.add(Box.createHorizontalStrut(indent));
	
			showIntensity.setMinimumSize(labelSize);
			showIntensity.setMaximumSize(labelSize);
			showIntensity.setPreferredSize(labelSize);
			aBox.add(showIntensity);
			
			aBox.add(Box.createHorizontalStrut(12));
			
			aLabel = new JLabel("Using Format");
			aBox.add(aLabel);
			
			aBox.add(Box.createHorizontalStrut(6));
			
			intensityFormatField.setMinimumSize(textSize);
			intensityFormatField.setMaximumSize(textSize);
			intensityFormatField.setPreferredSize(textSize);
			aBox.add(intensityFormatField);

			aBox.add(Box.createHorizontalGlue());

			add(aBox);
			add(Box.createVerticalStrut(4));

			add(new JSeparator(JSeparator.HORIZONTAL));
			add(Box.createVerticalStrut(6));
			}
		}
	
	/**
	 * Reads both child nodes into the widgets, then clears the modified flag so that filling the
	 * fields from stored values does not itself count as an edit.
	 */
	public void updateContainer()
		{
		if(null == propertyNode) return;
		
		importRateModel();
		importOutFile();

		setModified(false);
		}
	
	/**
	 * Copies widget values into the child nodes first, so the superclass save that follows sees
	 * the updated properties.
	 */
	public void saveProperties()
		{
		if(null == propertyNode) return;

		exportRateModel();
		exportOutFile();

		super.saveProperties();
		}
	
	/**
	 * Missing values fall back to defaults: path to the working directory, "%10.4f" for rate and
	 * amplitude, "%8.4f" for their errors, "%10.4g" for intensity, and the intensity column
	 * switched on. Apart from creating the child node, these defaults reach only the widgets; the
	 * node properties are written by exportOutFile.
	 */
	protected void importOutFile()
		{
		if(null == propertyNode) return;

		NamedNode outFileNode = propertyNode.getChildWithName("outFile");
		if(null == outFileNode)
			{
			outFileNode = propertyNode.createNamedNode(masterModel, "outFile", propertyNode.getParentNodeClass(), false);
			outFileNode.putMetaData("type", "WriteRateTable");
			}

		String path = (String)outFileNode.getProperty("path");
		String fileName = (String)outFileNode.getProperty("fileName");
		
		if(null == path || 0 == path.length())
			{
			path = System.getProperty("user.dir");
			}

		// With no stored file name the path is built from the node name, so working directory
		// "/work" and node "peaks" give "/work/peaksResults.tbl", and an unnamed node gives
		// "/work/rateResults.tbl". A stored name is instead joined to the path, so the field shows
		// a full path either way.
		if(null == fileName || 0 == fileName.length())
			{
			String tableName = propertyNode.getName();
			if(null == tableName) tableName = "rate";
			
			fileName = path+File.separator+tableName+"Results.tbl";
			}
		else
			{
			if(null != path && path.length() > 0)
				{				
				fileName = path+File.separator+fileName;
				}
			}
		
		setOutFileValue(fileName);
		
		
		String format = (String)outFileNode.getProperty("rateFormat");
		if(null == format) format = "%10.4f";
		setRateFormatValue(format);

		
		format = (String)outFileNode.getProperty("rateErrorFormat");
		if(null == format) format = "%8.4f";
		setRateErrorFormatValue(format);

		
		format = (String)outFileNode.getProperty("amplitudeFormat");
		if(null == format) format = "%10.4f";
		setAmplitudeFormatValue(format);

		
		format = (String)outFileNode.getProperty("amplitudeErrorFormat");
		if(null == format) format = "%8.4f";
		setAmplitudeErrorFormatValue(format);

		
		Boolean showColumn = (Boolean)outFileNode.getProperty("showIntensity");
		if(null == showColumn) showColumn = Boolean.TRUE;
		showIntensity.setSelected(showColumn.booleanValue());

		
		format = (String)outFileNode.getProperty("intensityFormat");
		if(null == format) format = "%10.4g";
		setIntensityFormatValue(format);
		}

	/**
	 * The field's full path is split with File, so "/work/peaksResults.tbl" stores path "/work"
	 * and fileName "peaksResults.tbl". A bare name with no separator has no parent, so path is
	 * stored as null and the next import falls back to the working directory.
	 */
	protected void exportOutFile()
		{
		if(null == propertyNode) return;
		
		NamedNode outFileNode = propertyNode.getChildWithName("outFile");
		if(null == outFileNode)
			{
			outFileNode = propertyNode.createNamedNode(masterModel, "outFile", propertyNode.getParentNodeClass(), false);
			}
		
		// The type metadata is filled only when absent, so a type already stored on the node is
		// kept.
		String type = (String)outFileNode.getMetaData("type");
		if(null == type || 0 == type.length())
			{
			outFileNode.putMetaData("type", "WriteRateTable");
			}
		
		String fileName = getOutFileValue();
		// Returning here skips every property below, the formats and intensity switch included.
		if(null == fileName) return;
		File outFile = new File(fileName);
		outFileNode.setProperty(masterModel, "path", outFile.getParent());
		outFileNode.setProperty(masterModel, "fileName", outFile.getName());
		outFileNode.setProperty(masterModel, "rateFormat", getRateFormatValue());
		outFileNode.setProperty(masterModel, "rateErrorFormat", getRateErrorFormatValue());
		outFileNode.setProperty(masterModel, "amplitudeFormat", getAmplitudeFormatValue());
		outFileNode.setProperty(masterModel, "amplitudeErrorFormat", getAmplitudeErrorFormatValue());
		outFileNode.setProperty(masterModel, "showIntensity", Boolean.valueOf(showIntensity.isSelected()));
		outFileNode.setProperty(masterModel, "intensityFormat", getIntensityFormatValue());
		}

	/**
	 * A new "rateModel" node takes its type from the label's current text; the label changes only
	 * for a non-empty stored type, so an empty one leaves the shown model as it was.
	 */
	protected void importRateModel()
		{
		if(null == propertyNode) return;
		
		NamedNode rateModelNode = propertyNode.getChildWithName("rateModel");
		if(null == rateModelNode)
			{
			rateModelNode = propertyNode.createNamedNode(masterModel, "rateModel", propertyNode.getParentNodeClass(), false);
			rateModelNode.putMetaData("type", getFittingModelValue());
			}
		String modelType = (String)rateModelNode.getMetaData("type");
		if(null != modelType && 0 != modelType.length()) setFittingModelValue(modelType);

		// Only a null property triggers the default, so an empty stored string is passed on to the
		// widget as it is.
		String buff = (String)rateModelNode.getProperty("expType");
		if(null == buff) buff = "T1";
		setExpTypeValue(buff);
		
		buff = (String)rateModelNode.getProperty("functionalForm");
		if(null == buff) buff = "ln(y) = ln(a) + b*x";
		setFunctionalFormValue(buff);
		}
	
	/**
	 * An empty model label is saved as "LinearizedExponentialModel" so the node gets a non-empty
	 * type; unlike the output node's type, this one is rewritten on every save.
	 */
	protected void exportRateModel()
		{
		if(null == propertyNode) return;
		
		NamedNode rateModelNode = propertyNode.getChildWithName("rateModel");
		if(null == rateModelNode)
			{
			rateModelNode = propertyNode.createNamedNode(masterModel, "rateModel", propertyNode.getParentNodeClass(), false);
			}
		
		String type = getFittingModelValue();
		if(null == type || 0 == type.length())
			{
			type = "LinearizedExponentialModel";
			}
		rateModelNode.putMetaData("type", type);
		rateModelNode.setProperty(masterModel, "expType", getExpTypeValue());
		rateModelNode.setProperty(masterModel, "functionalForm", getFunctionalFormValue());
		}
	
	/**
	 * Seeds an output node without a panel: only missing properties are set and existing ones are
	 * left alone. Unlike importOutFile it writes its defaults, the working-directory path
	 * included, into the node itself.
	 */
	protected static void exportInitOutFile(MasterModel initModel, NamedNode initNode)
		{
		if(null == initNode) return;
		
		NamedNode outFileNode = initNode.getChildWithName("outFile");
		if(null == outFileNode)
			{
			outFileNode = initNode.createNamedNode(initModel, "outFile", initNode.getParentNodeClass(), false);
			}
		
		String type = (String)outFileNode.getMetaData("type");
		if(null == type || 0 == type.length())
			{
			outFileNode.putMetaData("type", "WriteRateTable");
			}
		
		String path = (String)outFileNode.getProperty("path");
		String fileName = (String)outFileNode.getProperty("fileName");
		if(null == path || 0 == path.length())
			{
			path = System.getProperty("user.dir");
			outFileNode.setProperty(initModel, "path", path);
			}
		// The default file name here is the node name as it is, without the "Results.tbl" suffix
		// the panel adds; only an unnamed node gets "rateResults.tbl".
		if(null == fileName || 0 == fileName.length())
			{
			fileName = initNode.getName();
			if(null == fileName) fileName = "rateResults.tbl";
			outFileNode.setProperty(initModel, "fileName", fileName);
			}
		
		String format = (String)outFileNode.getProperty("rateFormat");
		if(null == format) outFileNode.setProperty(initModel, "rateFormat", "%10.4f");
		
		format = (String)outFileNode.getProperty("rateErrorFormat");
		if(null == format) outFileNode.setProperty(initModel, "rateErrorFormat", "%8.4f");

		format = (String)outFileNode.getProperty("amplitudeFormat");
		if(null == format) outFileNode.setProperty(initModel, "amplitudeFormat", "%10.4f");
		
		format = (String)outFileNode.getProperty("amplitudeErrorFormat");
		if(null == format) outFileNode.setProperty(initModel, "amplitudeErrorFormat", "%8.4f");

		Boolean showColumn = (Boolean)outFileNode.getProperty("showIntensity");
		if(null == showColumn) outFileNode.setProperty(initModel, "showIntensity", Boolean.TRUE);
		
		format = (String)outFileNode.getProperty("intensityFormat");
		if(null == format) outFileNode.setProperty(initModel, "intensityFormat", "%10.4g");
		}
	
	/**
	 * The model type is set only when the child node is created here; an existing "rateModel" node
	 * without type metadata is left without one.
	 */
	protected static void exportInitRateModel(MasterModel initModel, NamedNode initNode)
		{
		if(null == initNode) return;
		
		NamedNode rateModelNode = initNode.getChildWithName("rateModel");
		if(null == rateModelNode)
			{
			rateModelNode = initNode.createNamedNode(initModel, "rateModel", initNode.getParentNodeClass(), false);
			rateModelNode.putMetaData("type", "LinearizedExponentialModel");
			}
		
		String buff = (String)rateModelNode.getProperty("expType");
		if(null == buff) rateModelNode.setProperty(initModel, "expType", "T1");
		
		buff = (String)rateModelNode.getProperty("functionalForm");
		if(null == buff) rateModelNode.setProperty(initModel, "functionalForm", "ln(y) = ln(a) + b*x");
		}
	
	/**
	 * Prepares a node tree before any panel exists; a null node is ignored, and the output node is
	 * seeded before the rate model node.
	 */
	public static void exportInitialize(MasterModel initModel, NamedNode initNode)
		{
		if(null == initNode) return;

		exportInitOutFile(initModel, initNode);
		exportInitRateModel(initModel, initNode);
		}
	
	public void setExpTypeValue(String value)
		{ expTypeChooser.setSelectedItem(value);}
	/**
	 * Falls back to "T1" when the chooser has no items, matching the import default.
	 */
	public String getExpTypeValue()
		{ if(0 != expTypeChooser.getItemCount())
			return (String)expTypeChooser.getSelectedItem();
		else return "T1"; }
	
	/**
	 * The model and form values live only as label text, so these accessors are their store
	 * between import and export.
	 */
	public void setFittingModelValue(String value)
		{ fittingModelLabel.setText(value);}
	public String getFittingModelValue()
		{ return fittingModelLabel.getText();}
	
	public void setFunctionalFormValue(String value)
		{ functionalFormLabel.setText(value);}
	public String getFunctionalFormValue()
		{ return functionalFormLabel.getText();}
	
	/**
	 * Format getters return the field text unchecked, so whatever the user typed is saved as the
	 * format string.
	 */
	public void setRateFormatValue(String value)
		{ rateFormatField.setText(value);}
	public String getRateFormatValue()
		{ return rateFormatField.getText();}
	
	public void setRateErrorFormatValue(String value)
		{ rateErrorFormatField.setText(value);}
	public String getRateErrorFormatValue()
		{ return rateErrorFormatField.getText();}

	public void setAmplitudeFormatValue(String value)
		{ amplitudeFormatField.setText(value);}
	public String getAmplitudeFormatValue()
		{ return amplitudeFormatField.getText();}
	
	public void setAmplitudeErrorFormatValue(String value)
		{ amplitudeErrorFormatField.setText(value);}
	public String getAmplitudeErrorFormatValue()
		{ return amplitudeErrorFormatField.getText();}

	public void setIntensityFormatValue(String value)
		{ intensityFormatField.setText(value);}
	public String getIntensityFormatValue()
		{ return intensityFormatField.getText();}

	/**
	 * Holds the full output path; exportOutFile splits it into the node's path and fileName
	 * properties.
	 */
	public void setOutFileValue(String value)
		{ outFileField.setText(value);}
	public String getOutFileValue()
		{ return outFileField.getText();}
	}
