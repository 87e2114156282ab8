package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * The ViewPanelLinkedGroup class is used to display the properties of a linked group and the panels of its window views.
 */
public class ViewPanelLinkedGroup extends PropertyPanel {
	/** LinkedGroup Label */
	protected JLabel linkedGroupLabel = new JLabel("Linked Group");
	/** Name Label */
	protected JLabel linkedGroupName = new JLabel();

	/** Color Model Label */
	protected JLabel colorLabel = new JLabel("Color Model");
	/** Color Model Button */
	protected JButton colorButton = new JButton();
	
	/** New Button */
	protected JButton newButton = new JButton("New");
	/** An action to support creation */
	protected Action newAction = null;

	/** Copy Button */
	protected JButton copyButton = new JButton("Copy");
	/** An action to support copying */
	protected Action copyAction = null;

	/** Delete Button */
	protected JButton deleteButton = new JButton("Delete");
	/** An action to support removal */
	protected Action deleteAction = null;

	/** Panels of the window views in the group */
	protected ArrayList<PropertyPanel> viewPanels = new ArrayList<PropertyPanel>();

	
	
	
	
	

	//------------------------------ ViewPanelLinkedGroup ------------------------------//	
	/**
	 * Creates a new ViewPanelLinkedGroup object with vertical orientation.
	 */
	public ViewPanelLinkedGroup() {
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	} //end ViewPanelLinkedGroup()
	




	
	
	//------------------------------ ViewPanelLinkedGroup ------------------------------//	
	/**
	 * Creates a new ViewPanelLinkedGroup object.
	 * @param boxAxis This argument allows the specification of BoxLayout.X_AXIS or BoxLayout.Y_AXIS to orient the 
	 * property panel horizontally or vertically.
	 */
	public ViewPanelLinkedGroup(int boxAxis) {
		this(boxAxis, (NamedNode)null);
	} //end ViewPanelLinkedGroup()
	
	
		
	

	
	
	//------------------------------ ViewPanelLinkedGroup ------------------------------//	
	/**
	 * Creates a new ViewPanelLinkedGroup with the given property node, which defaults to Y_AXIS.
	 * @param propertyNode This argument specifies the property node with the properties to be associated with the property 
	 * panel container.
	 */
	public ViewPanelLinkedGroup(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	} //end ViewPanelLinkedGroup()
	


	


	
	
	//------------------------------ ViewPanelLinkedGroup ------------------------------//	
	/**
	 * Creates a new ViewPanelLinkedGroup with the given axis property node.
	 * @param boxAxis This argument allows the specification of BoxLayout.X_AXIS or BoxLayout.Y_AXIS to orient the 
	 * property panel horizontally or vertically.
	 * @param propertyNode This argument specifies the property node with the properties to be associated with the property 
	 * panel container.
	 */
	public ViewPanelLinkedGroup(int boxAxis, NamedNode propertyNode) {
		// At this point boxSize is widened to 650, the buttons are disabled, the existing panels
		// are resized and the node is loaded. Imported panels take the new boxSize.
		super(boxAxis, propertyNode);
		boxSize = new Dimension(650, 16);
		initButtons();
		updateDimensions();
		updateContainer();
		
		// The panel is built only for this exact class, so subclasses can build after their own
		// setup.
		if(ViewPanelLinkedGroup.class == getClass())
			buildPanel();
	} //end ViewPanelLinkedGroup()
	








	//------------------------------ initButtons ------------------------------//
	/**
	 * This method initializes the New, Copy and Delete buttons.
	 */
	protected void initButtons() {
		// All three buttons start disabled; the Action fields are not attached to them here.
		newButton.setEnabled(false);
		copyButton.setEnabled(false);
		deleteButton.setEnabled(false);
	} //end initButtons()
	
	

	
	





	//------------------------------ addPropertyComponents ------------------------------//
	/**
	 * This method adds the linked group panel components to the dialog. 
	 */
	protected void addPropertyComponents() {
		if(null == linkedGroupLabel ||  null == linkedGroupName || null == colorLabel || null == colorButton ||
			null == viewPanels)
			return;
		

		
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);		
		linkedGroupLabel.setMinimumSize(labelSize);
		linkedGroupLabel.setMaximumSize(labelSize);
		linkedGroupLabel.setPreferredSize(labelSize);		
		aBox.add(linkedGroupLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));		
		linkedGroupName.setMinimumSize(titleSize);
		linkedGroupName.setMaximumSize(titleSize);
		linkedGroupName.setPreferredSize(titleSize);		
		aBox.add(linkedGroupName);
		add(aBox);		

		add(Box.createVerticalStrut(6));
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);		
		colorLabel.setMinimumSize(labelSize);
		colorLabel.setMaximumSize(labelSize);
		colorLabel.setPreferredSize(labelSize);		
		aBox.add(colorLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));		
		colorButton.setMinimumSize(titleSize);
		colorButton.setMaximumSize(titleSize);
		colorButton.setPreferredSize(titleSize);		
		aBox.add(colorButton);
		add(aBox);
		
		add(Box.createVerticalStrut(6));
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);				
		aBox.add(Box.createHorizontalStrut(indent));		
		aBox.add(newButton);
		aBox.add(Box.createHorizontalStrut(indent));		
		aBox.add(copyButton);
		aBox.add(Box.createHorizontalStrut(indent));		
		aBox.add(deleteButton);		
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		Box scrollView = Box.createVerticalBox();
		// The scroll height is measured in rows of boxSize.height + 8. With a height of 16, the
		// minimum is 10 * 24 = 240 and the maximum is 36 * 24 = 864.
		Dimension minScrollSize = new Dimension(boxSize.width, 10 * (8 + boxSize.height));
		Dimension maxScrollSize = new Dimension(boxSize.width, 36 * (8 + boxSize.height));
		Iterator<PropertyPanel> iter = viewPanels.iterator();
		// Separators go only between panels, never after the last one.
		while(iter.hasNext()) {
			scrollView.add(iter.next());
			if(iter.hasNext()) {
				scrollView.add(new JSeparator(SwingConstants.HORIZONTAL));
				scrollView.add(Box.createVerticalStrut(6));
			} //end if()
		} //end while()
		// There is no horizontal scrolling, so the view panels have to fit within the boxSize
		// width.
		JScrollPane scrollPane = new JScrollPane(scrollView);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setMinimumSize(minScrollSize);
		scrollPane.setMaximumSize(maxScrollSize);
		add(scrollPane);
		add(Box.createVerticalStrut(6));
		
	} //end addPropertyComponents()




	
	
	
	
	
	
	
	//------------------------------ updateDimensions ------------------------------//
	/**
	 * This method re-dimensions all the ViewPanels in the editor.
	 */
	protected void updateDimensions() {
		if(null == viewPanels)
			return;
		
		Iterator<PropertyPanel> iter = viewPanels.iterator();
		while(iter.hasNext()) {
			PropertyPanel aViewPanel = iter.next();			
			aViewPanel.setBoxSize(boxSize);
			aViewPanel.setLabelSize(labelSize);
		} //end while()		
	} //end updateDimensions()
	
	
	



	
	//------------------------------ updateContainer ------------------------------//
	/**
	 * This method updates the container to reflect the properties in the property tree.
	 */
	public void updateContainer() {
		if(null == propertyNode || null == linkedGroupName || null == colorButton || null == viewPanels)
			return;
		
		setLinkedGroupNameText(propertyNode.getName());
		
		// The "color" property must be a String or null, or the cast throws ClassCastException.
		setColorButtonText((String)propertyNode.getProperty("color"));
		// The window views are imported before the flag is cleared, so the reload leaves the panel
		// unmodified.
		importWindowViews();		
		setModified(false);		
	} //end updateContainer()








	//------------------------------ saveProperties ------------------------------//
	/**
	 * This method updates the property tree to reflect the container elements. 
	 */
	public void saveProperties() {
		if(null == propertyNode || null == viewPanels)
			return;

		
		Iterator<PropertyPanel> iter = viewPanels.iterator();
		while(iter.hasNext()) {
			// Each view panel saves its own node before the group saves through super.
			iter.next().saveProperties(); //propagates to views			
		} //end while()
		super.saveProperties();
	} //end saveProperties()	




	
	











	

	

	//------------------------------ importWindowViews ------------------------------//
	/**
	 * This method imports the window views from the properties to a collection. 
	 */
	protected void importWindowViews() {
		if(null == propertyNode || null == viewPanels)
			return;
		
		// The first pass counts only the children that name a dialogPanelClass, because no panel
		// can be made for the others.
		int viewPanelCount = 0;
		// The node is expected to have a "windowViews" child; getChildCount is called on the
		// result directly.
		NamedNode windowViews = propertyNode.getChildWithName("windowViews");
		
		int windowViewCount = windowViews.getChildCount();
		for(int i = 0; i < windowViewCount; i++) {
			NamedNode windowView = (NamedNode)windowViews.getChildAt(i);
			if(null == windowView)
				continue;
			
			String dialogPanelClass = (String)windowView.getProperty("dialogPanelClass");
			if(null == dialogPanelClass) //cannot generate panel
				continue;
			
			viewPanelCount++;
		} //end for()

		
		boolean stripView = false;
		// When the count matches the list size, the existing panels are kept and only refreshed.
		if(viewPanelCount != viewPanels.size()) { //panels are only created when the counts differ
			viewPanels.clear();
			for(int i = 0; i < windowViewCount; i++) {
				NamedNode windowView = (NamedNode)windowViews.getChildAt(i);
				if(null == windowView)
					continue;
				
				String dialogPanelClass = (String)windowView.getProperty("dialogPanelClass");
				if(null == dialogPanelClass) //cannot generate panel
					continue;

				// The panel class is created by name, and it must be a PropertyPanel or the cast
				// throws ClassCastException.
				PropertyPanel dialogPanel = (PropertyPanel)ObjectFactory.newInstance(dialogPanelClass);
				if(dialogPanel instanceof CanvasViewPanel) {
					// "stripView" defaults to false and is applied before the node is set. Each
					// panel then gets its node, the master model and the group's sizes, in that
					// order.
					stripView = windowView.getBooleanMetaData("stripView", false);
					((CanvasViewPanel)dialogPanel).setStripView(stripView);					
				} //end if()
				dialogPanel.setPropertyNode(windowView);
				dialogPanel.setMasterModel(masterModel);
				dialogPanel.setBoxSize(boxSize);
				dialogPanel.setLabelSize(labelSize);					
				viewPanels.add(dialogPanel);
			} //end for()			
		} //end if()
		
		// Every panel in the list is refreshed, whether it was just created or reused.
		Iterator<PropertyPanel> iter = viewPanels.iterator();
		while(iter.hasNext()) {
			iter.next().updateContainer();
		} //end while()
	} //end importWindowViews()









	

	//------------------------------ setBoxSize ------------------------------//	
	/**
	 * Resizes the ViewPanel (box) components.
	 * @param value This argument specifies the new size for the ViewPanel (box) components.
	 */
	public void setBoxSize(Dimension value) {
		// Resizing the group also resizes every view panel.
		super.setBoxSize(value);
		updateDimensions();
	} //end setBoxSize()

	



	
	
	//------------------------------ setLabelSize ------------------------------//	
	/**
	 * Resizes the ViewPanel label components.
	 * @param value This argument specifies the new size for the ViewPanel label components.
	 */
	public void setLabelSize(Dimension value) {
		super.setLabelSize(value);
		updateDimensions();
	} //end setLabelSize()


	
	
	
	
	
	
	
	
	
	//------------------------------ setLinkedGroupNameText ------------------------------//	
	/**
	 * Sets the value of the LinkedGroupName label.
	 * @param value This argument specifies the new value for the LinkedGroupName label.
	 */
	public void setLinkedGroupNameText(String value) {
		if(null == linkedGroupName)
			return;
		
		linkedGroupName.setText(value);
	} //end setLinkedGroupNameText()
	
	
	
	
	//------------------------------ getLinkedGroupNameText ------------------------------//	
	/**
	 * Gets the value of the LinkedGroupName label.
	 * @return Returns the value of the LinkedGroupName label.
	 */
	public String getLinkedGroupNameText() {
		if(null == linkedGroupName)
			return null;
		
		return linkedGroupName.getText();
	} //end getLinkedGroupNameText()
	

	
	
	
	
	



	
	

	//------------------------------ setColorButtonText ------------------------------//	
	/**
	 * Sets the value of the ColorButton model name.
	 * @param value This argument specifies the new value for the ColorButton model name.
	 */
	public void setColorButtonText(String value) {
		if(null == colorButton)
			return;
		
		colorButton.setText(value);
	} //end setColorButtonText()
	
	
	
	
	//------------------------------ getColorButtonText ------------------------------//	
	/**
	 * Gets the value of the ColorButton model name.
	 * @return Returns the value of the ColorButton model name.
	 */
	public String getColorButtonText() {
		if(null == colorButton)
			return null;
		
		return colorButton.getText();
	} //end getColorButtonText()
	

	
	
	
	



	

	//------------------------------ getViewPanels ------------------------------//	
	/**
	 * Gets all view panels of the group.
	 * @return Returns the view panels as an array.
	 */
	public PropertyPanel[] getViewPanels() {
		if(null == viewPanels)
			return null;
			
		// The result is a new array, so changing it does not change the group's list.
		return viewPanels.toArray(new PropertyPanel[viewPanels.size()]);		
	} //end getViewPanels()
	
	
	

	
	
	//------------------------------ getViewPanels ------------------------------//	
	/**
	 * Gets the view panel at the given index.
	 * @param i The index of the view panel.
	 * @return Returns the view panel, or null if the index is out of range.
	 */
	public PropertyPanel getViewPanels(int i) {
		if(null == viewPanels || i < 0 || i >= viewPanels.size())
			return null;
			
		return viewPanels.get(i);		
	} //end getViewPanels()
	
	
	

	

	
	//------------------------------ setViewPanels ------------------------------//	
	/**
	 * Appends the given view panels to the group.
	 * @param value The view panels to be added.
	 */
	public void setViewPanels(PropertyPanel[] value) {
		if(null == viewPanels || null == value)
			return;

		// This appends to the list and does not replace it; the panels are neither sized nor shown
		// until addPropertyComponents runs again.
		viewPanels.addAll(Arrays.asList(value));		
	} //end setViewPanels()

	
	
	


	
	
	//------------------------------ setViewPanels ------------------------------//	
	/**
	 * Replaces the view panel at the given index, clamped to the valid range.
	 * @param i The index of the view panel.
	 * @param value The new view panel.
	 */
	public void setViewPanels(int i, PropertyPanel value) {
		if(null == viewPanels || null == value)
			return;

		// The index is clamped: with 4 panels, -3 becomes 0 and 9 becomes 3. With an empty list
		// the index becomes -1, and set throws IndexOutOfBoundsException.
		if(i <= 0)
			i = 0;
		if(i >= viewPanels.size())
			i = viewPanels.size() - 1;
		
		viewPanels.set(i, value);		
	} //end setViewPanels()
	
	
	




	
	//------------------------------ addViewPanels ------------------------------//	
	/**
	 * Adds a view panel to the group.
	 * @param value The view panel to be added.
	 */
	public void addViewPanels(PropertyPanel value) {
		if(null == viewPanels || null == value)
			return;
		
		// The added panel is not resized here; the scroll view is filled only in
		// addPropertyComponents.
		viewPanels.add(value);
	} //end addViewPanels()
	
	
	

	
	
} //end ViewPanelLinkedGroup class
