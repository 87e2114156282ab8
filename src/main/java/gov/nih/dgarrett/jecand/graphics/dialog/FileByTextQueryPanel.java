/*
 * Lets the user type a file path and a file name into two text fields, and stores them as the
 * "path" and "fileName" properties of a tree node. The panel registers itself as a document
 * listener on both fields, so edits reach the inherited change handling. updateContainer copies
 * the node's values into the fields and shows the project name. saveProperties writes the field
 * text back before calling the inherited save. In stand-alone mode, a title row and the project
 * name appear above the fields.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.Document;

public class FileByTextQueryPanel extends PropertyPanel {

	protected JTextField pathTextField = new JTextField(32);
	protected JTextField nameTextField = new JTextField(32);
	protected JLabel projectValue = new JLabel();
	
	public FileByTextQueryPanel(){
		this(null, null);
	}
	
	public FileByTextQueryPanel(String fileName){
		this(null, fileName);
	}
	
	public FileByTextQueryPanel(String pathName, String fileName){
		// Initial text is set before the listeners are attached, so these calls send no document
		// events to this panel.
		if(null != fileName) setFileName(fileName);
		if(null != pathName) setPathName(pathName);
		
		Document document;
		document = pathTextField.getDocument();
		document.addDocumentListener(this);
		document = nameTextField.getDocument();
		document.addDocumentListener(this);
		
		// Fixed size for every row Box built below, replacing whatever the parent constructor set.
		boxSize = new Dimension(500, 16);
		
		if(getClass() == FileByTextQueryPanel.class) buildPanel();
	}
	
	@Override
	protected void addPropertyComponents() {
		Box aBox;
		// The text fields are 800 wide but take the label's height, so labelSize must be set
		// before the panel is built.
		Dimension textSize = new Dimension(800,labelSize.height);
		JLabel aLabel;
		if(standAlone){
			JLabel title = new JLabel("Set File Path for Project");
			title.setHorizontalAlignment(SwingConstants.LEFT);
			
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalGlue()); aBox.add(title); aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));

			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalGlue()); aBox.add(projectValue); aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));
			
			add(Box.createVerticalStrut(32));
		}
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		
		aLabel = new JLabel("Path");
		aLabel.setMinimumSize(labelSize); aLabel.setMaximumSize(labelSize); aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		pathTextField.setMinimumSize(textSize); pathTextField.setMaximumSize(textSize); pathTextField.setPreferredSize(textSize); 
		aBox.add(pathTextField);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		
		add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("File Name");
		aLabel.setMinimumSize(labelSize); aLabel.setMaximumSize(labelSize); aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		nameTextField.setMinimumSize(textSize); nameTextField.setMaximumSize(textSize); nameTextField.setPreferredSize(textSize); 
		aBox.add(nameTextField);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
	}
	
	@Override
	public void updateContainer() {
		// Values are cast straight to String, so a non-String "fileName" or "path" property throws
		// ClassCastException, while a missing one clears the field.
		if(null == propertyNode) return;
		setFileName((String)propertyNode.getProperty("fileName"));
		setPathName((String)propertyNode.getProperty("path"));
		String projectName = getProjectName();
		if(null != projectName) projectValue.setText(projectName);
		else projectValue.setText("<Undefined Project Name>");
		setModified(false);
	}

	@Override
	public void saveProperties() {
		if(null != propertyNode){
			// Empty fields are saved as empty strings rather than null, because getText returns
			// the field's text.
			propertyNode.setProperty(masterModel, "fileName", getFileName());
			propertyNode.setProperty(masterModel, "path", getPathName());
		}
		super.saveProperties();
	}
	
	public void setFileName(String value){
		nameTextField.setText(value);
	}
	
	public String getFileName(){
		return nameTextField.getText();
	}
	
	public void setPathName(String value){
		pathTextField.setText(value);
	}
	
	public String getPathName(){
		return pathTextField.getText();
	}
	
	public String getProjectValueText(){
		return projectValue.getText();
	}
	
	public void setProjectValueText(String value){
		projectValue.setText(value);
	}
}
