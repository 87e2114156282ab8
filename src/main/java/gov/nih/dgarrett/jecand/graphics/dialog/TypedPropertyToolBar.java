package gov.nih.dgarrett.jecand.graphics.dialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * TypedPropertyToolBar objects provide toolbar like components that result in display changes in their associated property
 * panels. They are typically Box containers that set their axis to match their associated panels.
 */
public abstract class TypedPropertyToolBar extends Box implements PropertyChangeListener {
	/** The PropertyPanel associated with this ToolBar */
	protected TypedPropertyPanel propertyPanel = null;
	
	/** The separator to insert between the property panel and ToolBar */
	protected JComponent separator = null;
							
	/** Should the separator be added first? */
	protected boolean separatorFirst = true;
	
	/** Additional space for separator */
	protected int separatorSpace = 6;

	
	
	
	
	//------------------------------ TypedPropertyToolBar ------------------------------//	
	/**
	 * Creates a new empty TypedPropertyToolBar using BoxLayout.X_AXIS with a null PropertyPanel.
	 */
	public TypedPropertyToolBar() {
		// The default toolbar is horizontal and is not attached to a panel.
		this(BoxLayout.X_AXIS, (TypedPropertyPanel)null);
	} //end TypedPropertyToolBar()

	
	
	
	
	
	
	//------------------------------ TypedPropertyToolBar ------------------------------//	
	/**
	 * Creates a new empty TypedPropertyToolBar using the given axis with a null PropertyPanel.
	 * @param boxAxis This argument allows the specification of BoxLayout.X_AXIS or BoxLayout.Y_AXIS to use the same 
	 * axis as its TypedPropertyPanel in which it is contained.
	 */
	public TypedPropertyToolBar(int boxAxis) {
		this(boxAxis, (TypedPropertyPanel)null);
	} //end TypedPropertyToolBar()




	
	
	
	//------------------------------ TypedPropertyToolBar ------------------------------//	
	/**
	 * Creates a new TypedPropertyToolBar using BoxLayout.X_AXIS with the given PropertyPanel.
	 * @param propertyPanel The parent PropertyPanel containing this TypedPropertyToolBar.
	 */
	public TypedPropertyToolBar(TypedPropertyPanel propertyPanel) {
		this(BoxLayout.X_AXIS, propertyPanel);
	} //end TypedPropertyToolBar()
	



	
	
	
	
	//------------------------------ TypedPropertyToolBar ------------------------------//
	/**
	 * Creates a new TypedPropertyToolBar container to align components horizontally or vertically.
	 * @param boxAxis This argument specifies the axis along which the container's components should be laid out. Acceptable
	 * values are X_AXIS, Y_AXIS.
	 * @param propertyPanel The parent PropertyPanel containing this TypedPropertyToolBar.
	 */
	public TypedPropertyToolBar(int boxAxis, TypedPropertyPanel propertyPanel) {
		// BoxLayout accepts only valid axis constants, so the axis should match the axis of the
		// panel this toolbar fills.
		super(boxAxis);
		if(null != propertyPanel)
			setPropertyPanel(propertyPanel);		
	} //end TypedPropertyToolBar()
	






	
	//------------------------------ buildPanel ------------------------------//
	/**
	 * This method builds the tool bar components into the associated property panel.
	 */
	public abstract void buildPanel();

	
	








	//------------------------------ addSeparatorComponent ------------------------------//
	/**
	 * This method adds the separator component between the properties panel and tool bar elements.
	 * @param beforeComponents This argument indicates whether the separator should be added before or after the components.
	 */
	public void addSeparatorComponent(boolean beforeComponents) {
		// A separator line is drawn only when beforeComponents equals separatorFirst and both
		// separator and propertyPanel are set. The separator field acts only as a flag; a new
		// JSeparator is created each time. With separatorSpace 6 this gives 6 + line + 6; in every
		// other case a single 6 strut is added. Nothing is added without a panel.
		if(beforeComponents == separatorFirst && null != separator && null != propertyPanel) {
			// The line runs across the panel's axis: a vertical panel gets a horizontal line with
			// vertical struts, and any other axis gets a vertical line.
			if(BoxLayout.Y_AXIS == propertyPanel.getBoxAxis()) { //use horizontal
				propertyPanel.add(Box.createVerticalStrut(separatorSpace));				
				propertyPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
				propertyPanel.add(Box.createVerticalStrut(separatorSpace));				
			}	//end if()			
			else {
				propertyPanel.add(Box.createHorizontalStrut(separatorSpace));				
				propertyPanel.add(new JSeparator(SwingConstants.VERTICAL));
				propertyPanel.add(Box.createHorizontalStrut(separatorSpace));				
			} //end else
		} //end if()
		
		else if(null != propertyPanel) {
			if(BoxLayout.Y_AXIS == propertyPanel.getBoxAxis()) 
				propertyPanel.add(Box.createVerticalStrut(separatorSpace));				
			else				
				propertyPanel.add(Box.createHorizontalStrut(separatorSpace));				
		} //end else if()		
	} //end addSeparatorComponent()







	
	//------------------------------ setPropertyPanel ------------------------------//
	/**
	 * This method sets the parent PropertyPanel associated with this ToolBar.
	 * @param value This value updates the current PropertyPanel.
	 */
	public void setPropertyPanel(TypedPropertyPanel value) {
		// The toolbar unregisters from the old panel first so it stops getting that panel's
		// events. Passing the same panel removes and then re-adds the listener, keeping a single
		// registration; passing null detaches it.
		if(null != propertyPanel)
			propertyPanel.removePropertyChangeListener(this);
		
		propertyPanel = value;
			
		if(null != propertyPanel)
			propertyPanel.addPropertyChangeListener(this);			
	} //end setPropertyPanel()
	
	
	



	
	//------------------------------ getPropertyPanel ------------------------------//
	/**
	 * This method gets the parent PropertyPanel associated with this ToolBar.
	 * @return Returns the current PropertyPanel.
	 */
	public TypedPropertyPanel getPropertyPanel() {
		return propertyPanel;
	} //end getPropertyPanel()
	






	
	//------------------------------ setSeparator ------------------------------//
	/**
	 * This method sets the JComponent separator between the properties panel and tool bar elements.
	 * @param value This value provides the JComponent to be placed between the top or left side and the ToolBar.
	 */
	public void setSeparator(JComponent value) {
		// The separator setters do not rebuild anything; they take effect the next time the
		// panel's buildPanel runs.
		separator = value;
	} //end setSeparator()


	
	
	
	
	
	//------------------------------ getSeparator ------------------------------//
	/**
	 * This method gets the JComponent separator between the properties panel and tool bar elements.
	 * @return Returns the JComponent currently used as a separator between the top or left side and the ToolBar.
	 */
	public JComponent getSeparator() {
		return separator;
	} //end getSeparator()
	



	
	
	
	//------------------------------ setSeparatorFirst ------------------------------//
	/**
	 * This method forces the separator to be placed between the properties panel and the tool bar elements when the ToolBar
	 * component is added to the panel.
	 * @param value This value provides the separatorFirst flag indicating when the separator should be placed.
	 */
	public void setSeparatorFirst(boolean value) {
		separatorFirst = value;
	} //end setSeparatorFirst()


	
	
	
	
	
	
	//------------------------------ isSeparatorFirst ------------------------------//
	/**
	 * This method obtains the separator first flag indicating when the separator should be placed.
	 * @return Returns the separatorFirst flag controlling whether the separator is placed between the top or left side and 
	 * the ToolBar.
	 */
	public boolean isSeparatorFirst() {
		return separatorFirst;
	} //end isSeparatorFirst()
	





	
	
	
	//------------------------------ setSeparatorSpace ------------------------------//
	/**
	 * This method sets the additional space (beyond the separator) between the properties panel and tool bar elements.
	 * @param value This value provides space between the separator and the ToolBar.
	 */
	public void setSeparatorSpace(int value) {
		separatorSpace = value;
	} //end setSeparatorSpace()


	
	
	
	
	
	//------------------------------ getSeparatorSpace ------------------------------//
	/**
	 * This method gets the additional space (beyond the separator) between the properties panel and tool bar elements.
	 * @return Returns the space between the separator and the ToolBar.
	 */
	public int getSeparatorSpace() {
		return separatorSpace;
	} //end getSeparatorSpace()
	












	//------------------------------ propertyChange ------------------------------//
	/**
	 * This method handles property changes fired by the associated property panel.
	 * @param propChange Describes the property change event.
	 */
  public abstract void propertyChange(PropertyChangeEvent propChange);
	
	
} //end TypedPropertyToolBar class
