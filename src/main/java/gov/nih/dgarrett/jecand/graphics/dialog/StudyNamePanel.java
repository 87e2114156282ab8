package gov.nih.dgarrett.jecand.graphics.dialog;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * The Study Name Panel class is used to create an interface for naming an EEG study.
 */
public class StudyNamePanel extends PropertyPanel implements DocumentListener {
	/** Row Label */
	protected JLabel studyLabel = new JLabel("Study");
	/** Value Name */
	protected JLabel studyValue = new JLabel("Undefined");

	/** Selector Rows Label */
	protected JLabel[] studyDepth = {
		new JLabel("1"),
		new JLabel("2")
	};
	/** Array of Selector Values */
	protected JTextField[] studySelectors = new JTextField[2];
	
	
	
	
	//------------------------------ StudyNamePanel ------------------------------//	
	/**
	 * Creates a new StudyNamePanel object.
	 */
	public StudyNamePanel() {
		// The cast picks the String constructor; a null name leaves the selectors and the study
		// value at their defaults.
		this((String)null);
	} //end StudyNamePanel()



	
	
	//------------------------------ StudyNamePanel ------------------------------//	
	/**
	 * Creates a new StudyNamePanel with the given study name.
	 * @param name This argument specifies the default study name for the panel.
	 */
	public StudyNamePanel(String name) {
		// The selectors get their starting text before the listener is attached, so this text
		// fires no document events and does not mark the panel modified.
		for(int i = 0; i < studySelectors.length; i++)
			studySelectors[i] = new JTextField("Undefined");

		// From here on, every text change in a selector rebuilds studyValue and calls
		// setModified(true), including changes made by code.
		for(int i = 0; i < studySelectors.length; i++) {
			Document document = studySelectors[i].getDocument();			
			document.addDocumentListener(this);			
		} //end for()
		
		// The name is split into the selectors, and their events then rebuild studyValue from
		// them. For example, "a/b/c" fills the two selectors with "a" and "b", and the value shown
		// becomes "a/b".
		if(null != name)
			setStudyValueText(name);
		
		// The sizes must be set before buildPanel, because addPropertyComponents reads labelSize
		// and boxSize.
		labelSize = new Dimension(50, 16); //override defaults
		boxSize = new Dimension(300, 16);
		// The panel is built only for this exact class, so a subclass can finish setting up its
		// own fields before it builds.
		if(getClass() == StudyNamePanel.class)
			buildPanel();
	} //end StudyNamePanel()



	
	

	//------------------------------ addPropertyComponents ------------------------------//
	/**
	 * This method adds the study name panel components to the dialog. 
	 */
	protected void addPropertyComponents() {
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);		
		studyLabel.setMinimumSize(labelSize);
		studyLabel.setMaximumSize(labelSize);
		studyLabel.setPreferredSize(labelSize);		
		aBox.add(studyLabel);		
		aBox.add(Box.createHorizontalStrut(indent));		
		aBox.add(studyValue);
		add(aBox);

		add(Box.createVerticalStrut(6));
		add(new JSeparator(SwingConstants.HORIZONTAL));		
		add(Box.createVerticalStrut(6));
		
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);		
		JLabel aLabel = new JLabel("Depth");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);		
		aBox.add(aLabel);		
		aBox.add(Box.createHorizontalStrut(3 * indent));		
		
		aLabel = new JLabel("Value");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);		
		aBox.add(aLabel);
		add(aBox);

		add(Box.createVerticalStrut(6));

		// The selectors are a fixed 200 wide, and their height follows the label height.
		Dimension selectorSize = new Dimension(200, labelSize.height);		
		for(int i = 0; i < studySelectors.length; i++) {
			aBox = Box.createHorizontalBox();
			aBox.add(Box.createHorizontalStrut(indent));		
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			studyDepth[i].setMinimumSize(labelSize);
			studyDepth[i].setMaximumSize(labelSize);
			studyDepth[i].setPreferredSize(labelSize);
			aBox.add(studyDepth[i]);
			studySelectors[i].setMinimumSize(selectorSize);
			studySelectors[i].setMaximumSize(selectorSize);
			studySelectors[i].setPreferredSize(selectorSize);
			aBox.add(studySelectors[i]);
			add(aBox);			
			add(Box.createVerticalStrut(6));
		} //end for()		
	} //end addPropertyComponents()







	//------------------------------ updateContainer ------------------------------//
	/**
	 * This method updates the container to reflect the properties in the property tree.
	 */
	public void updateContainer() {
		// This only clears the modified flag; nothing is read from the property node.
		setModified(false);
	} //end updateContainer()








	//------------------------------ saveProperties ------------------------------//
	/**
	 * This method updates the property tree to reflect the container elements. 
	 */
	public void saveProperties() {
		super.saveProperties();
	} //end saveProperties()	
	
	


	
	
	
	//------------------------------ setStudyLabelText ------------------------------//	
	/**
	 * Sets the value of the Study Label.
	 * @param value This argument specifies the new value for the Study Label.
	 */
	public void setStudyLabelText(String value) {
		studyLabel.setText(value);
	} //end setStudyLabelText()
	
	
	
	
	//------------------------------ getStudyLabelText ------------------------------//	
	/**
	 * Gets the value of the Study Label.
	 * @return Returns the value of the Study Label.
	 */
	public String getStudyLabelText() {
		return studyLabel.getText();		
	} //end getStudyLabelText()
		
	

	
	
	
	//------------------------------ setStudyValueText ------------------------------//	
	/**
	 * Sets the value of the Study Name.
	 * @param value This argument specifies the new value for the Study Name.
	 */
	public void setStudyValueText(String value) {
		// A null value sets the label text but leaves the selectors untouched.
		studyValue.setText(value);
		if(null != value)
			setStudySelectorsText(value.split("/"));
	} //end setStudyValueText()
	
	
	
	
	//------------------------------ getStudyValueText ------------------------------//	
	/**
	 * Gets the value of the Study name.
	 * @return Returns the value of the Study name.
	 */
	public String getStudyValueText() {
		return studyValue.getText();		
	} //end getStudyValueText()
		
	

	


	

	//------------------------------ setStudySelectorsText ------------------------------//	
	/**
	 * Sets the value of the Study Selector.
	 * @param value This argument specifies the new value for the Study Selector.
	 */
	public void setStudySelectorsText(String[] value) {
		// If there are fewer parts than selectors, the remaining selectors keep their text. If
		// there are more, the extra parts are dropped.
		if(null == value || value.length == 0 || null == studySelectors)
			return;
		
		int count = value.length;
		if(count > studySelectors.length)
			count = studySelectors.length;
		
		for(int i = 0; i < count; i++)
			studySelectors[i].setText(value[i]);		
	} //end setStudySelectorsText()

	
	
	


	//------------------------------ setStudySelectorsText ------------------------------//	
	/**
	 * Sets the value of the Study Selector.
	 * @param i The index of the text to be set.
	 * @param value This argument specifies the new value for the Study Selector.
	 */
	public void setStudySelectorsText(int i, String value) {
		// A null value or an out-of-range index is ignored without any error.
		if(null == value || i < 0 || i >= studySelectors.length)
			return;
		
		studySelectors[i].setText(value);		
	} //end setStudySelectorsText()

	
	
	

	
	//------------------------------ getStudySelectorsText ------------------------------//	
	/**
	 * Gets the value of the Study Selector.
	 * @return Returns the value of the Study Selector.
	 */
	public String[] getStudySelectorsText() {
		String[] value = new String[studySelectors.length];
		for(int i = 0; i < studySelectors.length; i++)
			value[i] = studySelectors[i].getText();
		
		return value;
	} //end getStudySelectorsText()






	
	//------------------------------ getStudySelectorsText ------------------------------//	
	/**
	 * Gets the value of the Study Selector.
	 * @param i The index of the text to be get.
	 * @return Returns the value of the Study Selector.
	 */
	public String getStudySelectorsText(int i) {
		// The index is not checked, so an index outside 0..length-1 throws
		// ArrayIndexOutOfBoundsException.
		return studySelectors[i].getText();
	} //end getStudySelectorsText()






	
	// ------------------------------ updateStudyValueText ------------------------------ //
	/**
	 * This method is used to update the value of the study name / label.
	 * @param docEvent The event that caused the action to be performed.
	 */
	protected void updateStudyValueText(DocumentEvent docEvent) {
		if(null == studySelectors || null == studyValue)
			return;
		
		// The selectors are joined with "/" and no separator follows the last one; for example,
		// "A" and "B" give "A/B", and an empty second selector gives "A/". The event argument is
		// not used.
		StringBuilder sBuff = new StringBuilder(64);
		for(int i = 0; i < studySelectors.length; i++) {
			sBuff.append(getStudySelectorsText(i));
			if(i + 1 < studySelectors.length)
				sBuff.append("/");
		} //end for()		
		studyValue.setText(sBuff.toString());		
	} //end updateStudyValueText()
	
		
	

	
	// ------------------------------ insertUpdate ------------------------------ //
	/**
	 * This method is called when the selection value is changed.
	 * @param docEvent The event that caused the action to be performed.
	 */
	public void insertUpdate(DocumentEvent docEvent) {
		// All three document callbacks do the same work: mark the panel modified and rebuild the
		// joined value.
		setModified(true);
		updateStudyValueText(docEvent);
	} //end insertUpdate()	
	

	



	// ------------------------------ removeUpdate ------------------------------ //
	/**
	 * This method is called when the selection value is changed.
	 * @param docEvent The event that caused the action to be performed.
	 */
	public void removeUpdate(DocumentEvent docEvent) {
		setModified(true);
		updateStudyValueText(docEvent);
	} //end removeUpdate()	
		





	// ------------------------------ changedUpdate ------------------------------ //
	/**
	 * This method is called when the selection value is changed.
	 * @param docEvent The event that caused the action to be performed.
	 */
	public void changedUpdate(DocumentEvent docEvent) {
		setModified(true);
		updateStudyValueText(docEvent);
	} //end changedUpdate()	
	


	
} //end StudyNamePanel class
