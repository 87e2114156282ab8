package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Color;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentListener;

/**
 * The TypedPropertyPanel class extends the PropertyPanel to provide additional support for properties with an associated
 * type. Typed properties have an additional ToolBar which can be added to the top or bottom of the panel.
 */
public class TypedPropertyPanel extends PropertyPanel implements ItemListener, DocumentListener {
	/** Name Label */
	protected JLabel nameLabel = new JLabel("Name");
	/** Name Value */
	protected JLabel nameValue = new JLabel("");
	
	/** Type Label */
	protected JLabel typeLabel = new JLabel("Type");
	/** Type Value */
	protected JLabel typeValue = new JLabel("");
	
	/** ToolBar Component */
	protected JComponent topComponent = null;
	/** ToolBar Component */
	protected JComponent bottomComponent = null;
	
	/** Parent Node */
	protected NamedNode parentNode = null;

	
	
	
	//------------------------------ TypedPropertyPanel ------------------------------//	
	/**
	 * Creates a new TypedPropertyPanel object with vertical orientation.
	 */
	public TypedPropertyPanel() {
		// The cast picks the NamedNode constructor; the default orientation is Y_AXIS and there is
		// no node.
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	} //end TypedPropertyPanel()
	




	
	
	//------------------------------ TypedPropertyPanel ------------------------------//	
	/**
	 * Creates a new TypedPropertyPanel object.
	 * @param boxAxis This argument allows the specification of BoxLayout.X_AXIS or BoxLayout.Y_AXIS to orient the 
	 * property panel horizontally or vertically.
	 */
	public TypedPropertyPanel(int boxAxis) {
		this(boxAxis, (NamedNode)null);
	} //end TypedPropertyPanel()
	
	
		
	

	
	
	//------------------------------ TypedPropertyPanel ------------------------------//	
	/**
	 * Creates a new TypedPropertyPanel with the given property node.
	 * @param propertyNode This argument specifies the property node with the properties to be associated with the property 
	 * panel container.
	 */
	public TypedPropertyPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	} //end TypedPropertyPanel()
	

	
	

	
	
	//------------------------------ TypedPropertyPanel ------------------------------//	
	/**
	 * Creates a new TypedPropertyPanel with the given property node.
	 * @param boxAxis This argument allows the specification of BoxLayout.X_AXIS or BoxLayout.Y_AXIS to orient the 
	 * property panel horizontally or vertically.
	 * @param propertyNode This argument specifies the property node with the properties to be associated with the property 
	 * panel container.
	 */
	public TypedPropertyPanel(int boxAxis, NamedNode propertyNode) {
		// The field initializers of this class run only after super(...) returns. Any overridden
		// method the superclass constructor calls would see nameLabel, typeValue and the other
		// fields as null, which is why those methods check for null.
		super(boxAxis, propertyNode);
		if(null != propertyNode)
			setPropertyNode(propertyNode);
		
		// With a null node this returns at once; otherwise it loads the name, type and parent from
		// the node.
		updateContainer();
	} //end TypedPropertyPanel()
	


	
	
	//------------------------------ buildPanel ------------------------------//	
	/**
	 * This method is invoked to build the property panel.
	 */
	public void buildPanel() {		
		// The panel is cleared first so that repeated calls never add the same children twice. The
		// order is fixed: top, then properties, then bottom.
		removeAll();
		addTopComponent();
		addPropertyComponents();
		addBottomComponent();
	} //end buildPanel()








	//------------------------------ addTopComponent ------------------------------//
	/**
	 * This method adds the top component (usually a ToolBar) to the dialog. 
	 */
	protected void addTopComponent() {	
		if(null == topComponent)
			return;
		
		// A TypedPropertyToolBar is not added as one child; its buildPanel adds its components
		// into its own propertyPanel.
		if(topComponent instanceof TypedPropertyToolBar)
			((TypedPropertyToolBar)topComponent).buildPanel();		
		else
			add(topComponent);
	} //end addTopComponent()







	//------------------------------ addBottomComponent ------------------------------//
	/**
	 * This method adds the bottom component (usually a ToolBar) to the dialog. 
	 */
	protected void addBottomComponent() {	
		if(null == bottomComponent)
			return;
		
		if(bottomComponent instanceof TypedPropertyToolBar)
			((TypedPropertyToolBar)bottomComponent).buildPanel();		
		else
			add(bottomComponent);
	} //end addBottomComponent()







	//------------------------------ addPropertyComponents ------------------------------//
	/**
	 * This method adds the property panel components to the dialog. 
	 */
	protected void addPropertyComponents() {		
		// This guard covers calls made before the field initializers have run.
		if(null == nameLabel ||	null == nameValue || null == typeLabel ||	null == typeValue)
			return;
		
		// The warning row appears only when the inherited warningLabel has non-empty text, and its
		// color is always forced to red.
		String warningText = warningLabel.getText();		
		if(null != warningText && warningText.length() > 0){			
			add(Box.createVerticalStrut(2));
			Box aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);		
			warningLabel.setForeground(Color.red);
			aBox.add(Box.createHorizontalGlue());
			aBox.add(warningLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);		
			add(Box.createVerticalStrut(4));
		} //end if()
		
	
		Box aBox = Box.createHorizontalBox();
	  // Indent struts are added on both sides of the row, and only when indent is positive.
	  if(indent > 0)
	  	aBox.add(Box.createHorizontalStrut(indent));
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);		
		nameLabel.setMinimumSize(labelSize);
		nameLabel.setMaximumSize(labelSize);
		nameLabel.setPreferredSize(labelSize);
		nameLabel.setHorizontalAlignment(JLabel.LEFT);
		aBox.add(nameLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));		
		nameValue.setHorizontalAlignment(JLabel.LEFT);
		aBox.add(nameValue);		
	  if(indent > 0)
	  	aBox.add(Box.createHorizontalStrut(indent));
		add(aBox);

		add(Box.createVerticalStrut(2));
		aBox = Box.createHorizontalBox();
	  if(indent > 0)
	  	aBox.add(Box.createHorizontalStrut(indent));
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);		
		typeLabel.setMinimumSize(labelSize);
		typeLabel.setMaximumSize(labelSize);
		typeLabel.setPreferredSize(labelSize);
		typeLabel.setHorizontalAlignment(JLabel.LEFT);
		aBox.add(typeLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));		
		typeValue.setHorizontalAlignment(JLabel.LEFT);
		aBox.add(typeValue);		
	  if(indent > 0)
	  	aBox.add(Box.createHorizontalStrut(indent));
		add(aBox);		
		add(Box.createVerticalStrut(2));
	} //end addPropertyComponents()

	
	





	//------------------------------ updateContainer ------------------------------//
	/**
	 * This method updates the container to reflect the properties in the property tree.
	 */
	public void updateContainer() {		
		if(null == propertyNode || 	null == typeValue)
			return;
		
		// The parent is taken from the tree only once. setParentNode calls updateContainer again;
		// that nested call sees parentNode set and skips this step, so the recursion is one level
		// deep. A node without a parent leaves parentNode null, and setParentNode(null) returns
		// early.
		if(null == parentNode)
			setParentNode((NamedNode)propertyNode.getParent());
		
		// The "type" metadata must be a String or null; any other type throws ClassCastException.
		setTypeValueText((String)propertyNode.getMetaData("type"));
		
		setNameValueText(propertyNode.getName());
		// The flag is cleared last, so reloading from the node leaves the panel unmodified.
		setModified(false);
	} //end updateContainer()	








	//------------------------------ setTopComponent ------------------------------//
	/**
	 * This method sets the top component for the property panel.
	 * @param value This value provides the JComponent to be placed on top.
	 */
	public void setTopComponent(JComponent value) {
		// Setting the top component rebuilds the whole panel at once, so the change is visible
		// immediately.
		topComponent = value;
		buildPanel();
	} //end setTopComponent()






	
	//------------------------------ getTopComponent ------------------------------//
	/**
	 * This method retrieves the top component of the property panel.
	 * @return Returns the top component, the JComponent placed on top.
	 */
	public JComponent getTopComponent() {
		return topComponent;
	} //end getTopComponent()
	








	//------------------------------ setBottomComponent ------------------------------//
	/**
	 * This method sets the bottom component for the property panel.
	 * @param value This value provides the JComponent to be placed at the bottom.
	 */
	public void setBottomComponent(JComponent value) {
		bottomComponent = value;
		buildPanel();
	} //end setBottomComponent()




	
	
	//------------------------------ getBottomComponent ------------------------------//
	/**
	 * This method retrieves the bottom component of the property panel.
	 * @return Returns the bottom component, the JComponent placed at the bottom.
	 */
	public JComponent getBottomComponent() {
		return bottomComponent;
	} //end getBottomComponent()

	
	
	


	//------------------------------ setNameLabelText ------------------------------//
	/**
	 * This method sets the label portion of the name field, which is usually 'Name'.
	 * @param value The text to be displayed as the name label.
	 */
	public void setNameLabelText(String value) {
		// Changing a label's text rebuilds the panel, while the value setters only change text.
		nameLabel.setText(value);
		buildPanel();
	} //end setNameLabelText()









	//------------------------------ getNameLabelText ------------------------------//
	/**
	 * This method gets the label portion of the name field, which is usually 'Name'.
	 * @return returns the text of the name label, usually 'Name'.
	 */
	public String getNameLabelText() {
		return nameLabel.getText();
	} //end getNameLabelText()







	//------------------------------ setTypeLabelText ------------------------------//
	/**
	 * This method sets the label portion of the type field, which is usually 'Type'.
	 * @param value The text to be displayed as the type label.
	 */
	public void setTypeLabelText(String value) {
		typeLabel.setText(value);
		buildPanel();
	} //end setTypeLabelText()









	//------------------------------ getTypeLabelText ------------------------------//
	/**
	 * This method gets the label portion of the type field, which is usually 'Type'.
	 * @return returns the text of the type label, usually 'Type'.
	 */
	public String getTypeLabelText() {
		return typeLabel.getText();
	} //end getTypeLabelText()
	


















	
	//------------------------------ setNameValueText ------------------------------//
	/**
	 * This method sets the name value of the name field.
	 * @param value The text to use as the current name value.
	 */
	public void setNameValueText(String value) {
		nameValue.setText(value);
	} //end setNameValueText()












	
	//------------------------------ getNameValueText ------------------------------//
	/**
	 * This method gets the text value of the name field.
	 * @return returns the text describing the name of this property panel.
	 */
	public String getNameValueText() {
		return nameValue.getText();
	} //end getNameValueText()
	











	
	//------------------------------ setParentNode ------------------------------//
	/**
	 * This method sets the parent node associated with the properties for the panel.
	 * @param value This argument provides the parent node of the current property node.
	 */
	public void setParentNode(NamedNode value) {
		// Nothing happens when the parent is unchanged, either both null or equal by equals(), so
		// no event is fired.
		if(value == null && parentNode == null || value != null && value.equals(parentNode))
			return;
		
		// The field is assigned before updateContainer so the refresh sees the new parent, and
		// listeners are told only after that refresh.
		NamedNode old = parentNode;
		parentNode = value;
		
		updateContainer();
		firePropertyChange("parentNode", old, parentNode);		
	} //end setParentNode()




	
	//------------------------------ getParentNode ------------------------------//
	/**
	 * This method gets the parent node associated with the properties for the panel.
	 * @return Returns the parent node of the current property node 
	 */
	public NamedNode getParentNode() {
		return parentNode;
	} //end getParentNode()

	
	




	//------------------------------ getTypeValueText ------------------------------//
	/**
	 * This method gets the text value of the type field.
	 * @return returns the text describing the type of this property panel.
	 */
	public String getTypeValueText() {
		// This returns null when called before the field initializers have run.
		if(null == typeValue)
			return null;
		
		return typeValue.getText();
	} //end getTypeValueText()
	



	
	
	
	//------------------------------ setTypeValueText ------------------------------//
	/**
	 * This method sets the type value of the type field.
	 * @param value The text to use as the current type value.
	 */
	public void setTypeValueText(String value) {		
		typeValue.setText(value);
	} //end setTypeValueText()

	
	
	
	
		
	
} //end TypedPropertyPanel class
