/*
 * Edits the NMR data file setting of a project node: a path, a file name and a numeric error
 * estimate, plus a button that shows the file's reference parameters. updateContainer loads the
 * fields from the node's "path", "fileName" and "errorEstimate" properties. saveProperties writes
 * the estimate back and then lets the superclass save the rest. Every edit to the path or name
 * field marks the panel modified and passes the new value to the reference action. It also rereads
 * the reference parameters from the file, firing a "refParams" property change only when they
 * differ from the last ones read.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ConfigShowHeader;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;

import java.awt.Dimension;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;

public class DataFilePanel extends FileByTextQueryPanel {

	/**
	 * Parses with the default-locale NumberFormat, so its value is a Number whose concrete type
	 * depends on what was typed; getErrorEstimateFieldValue converts it to a Double.
	 */
	protected JFormattedTextField errorEstimateField = new JFormattedTextField(NumberFormat.getInstance());
	protected JButton dispRefButton = new JButton("Reference Parameters");
	protected Action dispRefAction = new ConfigShowHeader("Reference Parameters");
	/**
	 * Holds the parameters last read from the data file; it is null when the file is missing,
	 * unreadable or fails to parse.
	 */
	protected RefParams refParams = null;

	public DataFilePanel() {
		this((String)null, (String)null);
	}
	
	public DataFilePanel(String fileName) {
		this((String)null, fileName);
	}
	
	public DataFilePanel(String pathName, String fileName) {
		super(pathName, fileName);
		dispRefButton.setAction(dispRefAction);
		// Builds only for an exact DataFilePanel. A subclass's field initializers have not run yet
		// while this constructor executes, so building is left to the subclass.
		if (getClass() == DataFilePanel.class)
			buildPanel();
	}

	protected void addPropertyComponents() {
		Dimension textSize = new Dimension(800, labelSize.height);
		
		// The stand-alone layout puts a centered title, the project name and the reference button
		// at the top, followed by a 32-pixel gap. The embedded layout instead places the button
		// below the error estimate row.
		if (standAlone) {
			// add heading
			JLabel title = new JLabel("Set NMR Data File for Project");
			title.setHorizontalAlignment(SwingConstants.LEFT);
			Box aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalGlue());
			aBox.add(title);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));

			// show project name
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalGlue());
			aBox.add(projectValue);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));
			
			// add display reference button
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalGlue());
			aBox.add(dispRefButton);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(32));
		}
		
		// path name
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		JLabel aLabel = new JLabel("Path");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		pathTextField.setMinimumSize(textSize);
		pathTextField.setMaximumSize(textSize);
		pathTextField.setPreferredSize(textSize);
		aBox.add(pathTextField);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		// file name
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("File Name");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		nameTextField.setMinimumSize(textSize);
		nameTextField.setMaximumSize(textSize);
		nameTextField.setPreferredSize(textSize);
		aBox.add(nameTextField);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		// error estimate
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Error Estimate");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		Dimension errorSize = new Dimension(100, labelSize.height);
		errorEstimateField.setMinimumSize(errorSize);
		errorEstimateField.setMaximumSize(errorSize);
		errorEstimateField.setPreferredSize(errorSize);
		aBox.add(errorEstimateField);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		if (!standAlone) {
			// add display reference button
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(dispRefButton);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));
		}
	}

	public void updateContainer() {
		// dispRefButton is a field of this class, so it is still null while the superclass
		// constructor runs. This guard turns any call made then, or before a node is set, into a
		// no-op.
		if (null == propertyNode || null == projectValue || null == dispRefButton)
			return;
		setFileName((String)propertyNode.getProperty("fileName"));
		setPathName((String)propertyNode.getProperty("path"));
		String projectName = getProjectName();
		if (null != projectName)
			projectValue.setText(projectName);
		else
			projectValue.setText("<Undefined Project Name>");
		// A null estimate clears the field. The cast fails if the node stores a value that is not
		// a Double.
		setErrorEstimateFieldValue((Double)propertyNode.getProperty("errorEstimate"));
		if (null != dispRefAction && dispRefAction instanceof ConfigShowHeader)
			((ConfigShowHeader)dispRefAction).setProjectName(projectName);
		// The flag is reset last, after the text setters, so loading values is not left recorded
		// as a user edit.
		setModified(false);
	}
	
	/**
	 * The estimate is written before super.saveProperties saves path and name. An empty field is
	 * saved as 0.0 rather than null, so a node loaded with no estimate gets one once saved.
	 */
	public void saveProperties() {
		// save error estimate field
		if (null != propertyNode)
			propertyNode.setProperty(masterModel, "errorEstimate", getErrorEstimateFieldValue());
		// save all other fields
		super.saveProperties();
	}
	
	public Double getErrorEstimateFieldValue() {
		if (null == errorEstimateField)
			return null;
		// The formatter yields a Long for whole input and a Double otherwise, so the Number cast
		// covers both; for example, typed 3 gives Long 3, returned as 3.0.
		Number value = (Number)errorEstimateField.getValue();
		if (null == value)
			return 0.0;
		return value.doubleValue();
	}

	public void setErrorEstimateFieldValue(Double value) {
		if (null == errorEstimateField)
			return;
		errorEstimateField.setValue(value);
	}
	
    protected void updateRefParams() {
	    FDRealFile pipeFile = null;
    	try {
			// ensure the path/file exists and is not a directory, which is an exception state of no reference parameters.
			String path = getPathName();
			// The name may be a format pattern, and every specifier is filled with 1 to pick one
			// concrete file; for example, a %03d in the name becomes 001. A name with no
			// specifiers is unchanged. A null name or a bad pattern throws, and the catch below
			// turns that into null parameters.
			String fileName = String.format(getFileName(), 1, 1, 1, 1, 1);
			File aFile = new File(path, fileName);
			// A missing, directory or unreadable target clears the parameters without reporting
			// any error.
			if (null == aFile || !aFile.exists() || aFile.isDirectory() || !aFile.canRead()) {
				setRefParams(null);
				return;
			}
		    // use the path/file to read reference parameters
	   		pipeFile = new FDRealFile(getPathName(), getFileName());
    	} catch (Exception e) {
    		// file read/parse error results in no reference parameters and no error case.
    		setRefParams(null);
    		return;
    	}
    	// no exception
		if (null != pipeFile)
		    setRefParams((RefParams)pipeFile.getDataParams());
		else
		    setRefParams(null);
    }
    
    protected void setRefParams(RefParams value) {
    	RefParams old = refParams;
    	refParams = value;
	    // Fires only on a real change. Null to null and equal values stay silent, while null to a
	    // value, a value to null, or two unequal values fire with the old and new values.
	    if (null == refParams && null == old)  // no change
	    	return;
	    if (null != refParams && refParams.equals(old))  // no change
	    	return;
    	// change so fire property change
	    firePropertyChange("refParams", old, refParams);
    }

    public RefParams getRefParams() {
    	return refParams;
    }

	protected void updatePathOrFile(DocumentEvent docEvent) {
		// Only a ConfigShowHeader action gets these updates; with any other action the reference
		// parameters are not reread either.
		if (null != dispRefAction && dispRefAction instanceof ConfigShowHeader) {
			Document document = docEvent.getDocument();
			// The event's document tells which field changed, so only that value is pushed to the
			// action. The parameters are reread in both cases, once per edit.
			if (document == pathTextField.getDocument())
				((ConfigShowHeader)dispRefAction).setPath(getPathName());
			else if (document == nameTextField.getDocument())
				((ConfigShowHeader)dispRefAction).setFileName(getFileName());
			updateRefParams();
		}
	}

	/**
	 * All three DocumentListener callbacks behave alike: they mark the panel modified, then sync
	 * the action and the reference parameters.
	 */
	public void insertUpdate(DocumentEvent docEvent) {
		setModified(true);
		updatePathOrFile(docEvent);
	}
	
	public void removeUpdate(DocumentEvent docEvent) {
		setModified(true);
		updatePathOrFile(docEvent);
	}
	
	public void changedUpdate(DocumentEvent docEvent) {
		setModified(true);
		updatePathOrFile(docEvent);
	}
}
