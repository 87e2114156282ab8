package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.ItemButtonModel;
import gov.nih.dgarrett.jecand.graphics.ToggleItemButtonModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * A container class to display properties of an item added to
 * a tree object, such as an edge or node. Custom display panels
 * may be created by implementing methods defined in the panel.
 */
public class NewPropertyPanel extends PropertyPanel {

	/**
	 * Label to display next to the name text field (see {@link #nameField}).
	 */
	protected JLabel nameLabel = new JLabel("Name");
	
	/**
	 * Text field to display name for this property.
	 */
	protected JTextField nameField = new JTextField(16);
	
	/**
	 * Label to display above the property type section of the dialog.
	 */
	protected JLabel typeLabel = new JLabel("Type");
	
	/**
	 * Nodes that correspond, by index, to the type radio buttons of this
	 * {@code NewPropertyPanel}. Each button's model holds its node as item.
	 */
	protected NamedNode[] typeNodes = null;
	
	/**
	 * Radio buttons used to display property types of the property being displayed
	 * by this {@code NewPropertyPanel} instance.
	 */
	protected JRadioButton[] typeButtons = null;
	
	/**
	 * Height of the type radio buttons. 
	 * Default is 16.
	 */
	protected int typeButtonWidth = 16; 
	
	/**
	 * (Optional) Array of description labels for the type buttons. The
	 * array size must match the size of {@code typeButtons}.
	 */
	protected JLabel[] typeDescription = null;
	
	/**
	 * Height of the type button description fields. Default is 32.
	 */
	protected int typeDescWidth = 32;
	
	/**
	 * Group that manages selection on the type radio buttons.
	 */
	protected ButtonGroup buttonGroup = null;
	
	/**
	 * The main box for 'scrolling' content. This is the box used to hold
	 * the type section of the dialog panel of this {@code NewPropertyPanel} instance.
	 * It is itself placed in a JScrollPane.
	 */
	protected Box scrollView = Box.createVerticalBox();
	
	/**
	 * Scroll pane component in which {@link #scrollView} is placed. This is
	 * what actually gets added to the panel.
	 */
	protected JScrollPane scrollPane = new JScrollPane(scrollView);

    /**
     * Whether the property dialog is obtained from the parent class.
     */
    protected boolean getDialogFromParent = true;

	/**
	 * Constructs a {@code NewPropertyPanel} instance, initializing all of the
	 * superclass components.
	 */
	public NewPropertyPanel() {
		super();
		// Field initialisers have run by this point, so nameField, scrollView and scrollPane are
		// non-null while the panel is built.
		buildPanel();
	}
	
	/**
	 * Adds content to contentPanel. This class's components are {@link #nameLabel} and {@link #nameField}
	 * for the name of the property, {@link #typeLabel} and {@code scrollPane} with {@link #scrollView}
	 * to display property types available via {@code typeButtons}. 
	 */
	@Override
	protected void addPropertyComponents() {
		
		//// Create name field
		Box aBox = Box.createHorizontalBox();
		// Equal minimum, maximum and preferred sizes keep the row at exactly boxSize in the box
		// layout.
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(nameLabel);
		aBox.add(Box.createHorizontalStrut(6));
		aBox.add(nameField);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		
		add(Box.createVerticalStrut(6));
		
		//// Create type panels
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		aBox.add(typeLabel);
		aBox.add(Box.createHorizontalStrut(6));
		// The warning text shares the type header row and is drawn in red.
		warningLabel.setHorizontalAlignment(SwingConstants.LEFT);
		warningLabel.setForeground(Color.red);
		aBox.add(warningLabel);
		aBox.add(Box.createHorizontalGlue());
		
		add(aBox);
		add(Box.createVerticalStrut(3));
		
		// The height scales with the row height; a boxSize height of 20 gives 12 * (8 + 20) = 336.
		Dimension minScrollSize = new Dimension(boxSize.width, 12*(8 + boxSize.height));
		
		// The width is pinned to boxSize.width, so rows are never scrolled sideways.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		scrollPane.setMinimumSize(minScrollSize);
		scrollPane.setMaximumSize(minScrollSize);
		scrollPane.setPreferredSize(minScrollSize);
		
		add(scrollPane);
		
		add(Box.createVerticalStrut(6));
		
	}
	
	/**
	 * Updates the scroll view panel to reflect the current configuration of the panel.
	 */
	protected void updateScrollView() {
		
		// Nothing is laid out until buttons exist. Size setters may call this earlier without
		// effect.
		if (null == scrollView || null == typeButtons) return;
		
		scrollView.removeAll();
		
		// Buttons span the full box width, and typeButtonWidth sets their height.
		Dimension typeButtonSize = new Dimension(boxSize.width, typeButtonWidth);
		
		if (null ==typeDescription) {

			for (int i=0; i<typeButtons.length; i++) {
				
				typeButtons[i].setMinimumSize(typeButtonSize);
				typeButtons[i].setMaximumSize(typeButtonSize);
				typeButtons[i].setPreferredSize(typeButtonSize);
				scrollView.add(typeButtons[i]);
				scrollView.add(Box.createHorizontalGlue());
	
			}
			
		} else {
		
			// On a length mismatch the view has already been emptied and stays empty until the
			// counts match.
			if (typeDescription.length != typeButtons.length) return;
			
			Dimension typeDescSize = new Dimension(boxSize.width, typeDescWidth);
			
			for (int i=0; i<typeButtons.length; i++) {
				
				Box aBox = Box.createHorizontalBox();
				aBox.setMinimumSize(boxSize);
				aBox.setMaximumSize(boxSize);
				aBox.setPreferredSize(boxSize);
				
				typeButtons[i].setMinimumSize(typeButtonSize);
				typeButtons[i].setMaximumSize(typeButtonSize);
				typeButtons[i].setPreferredSize(typeButtonSize);
				aBox.add(typeButtons[i]);
				aBox.add(Box.createHorizontalStrut(horizontalOffset));
				
				typeDescription[i].setMinimumSize(typeDescSize);
				typeDescription[i].setMaximumSize(typeDescSize);
				typeDescription[i].setPreferredSize(typeDescSize);
				aBox.add(typeDescription[i]);
	
				aBox.add(Box.createHorizontalGlue());
				
				scrollView.add(aBox);
			
			}
			
		}
		
	}
	
	/**
	 * Clears all the fields, radio buttons, and type nodes that the NewPropertyPanel
	 * instance uses. After calling this method, the other setters and configuration
	 * operations will need to be performed again.
	 */
	public void clear() {
		
		// The old group is dropped rather than emptied. updateButtons creates a fresh one on the
		// next call.
		typeNodes = null;
		typeButtons = null;
		typeDescription = null;
		buttonGroup = null;
		scrollView.removeAll();
		
	}
	
	/**
	 * Updates or initializes the buttons used in this {@code NewPropertyPanel} instance,
	 * displaying the options available in toggle menus. A previously selected button
	 * stays selected if a button with the same label exists afterwards.
	 * 
	 * @param labels the array of strings representing the current options available for this property. 
	 * If null, the button labels are left unchanged.
	 */
	protected void updateButtons(String[] labels) {
		
		// Remember the label of the selected button so the selection can be restored
		
		String selectedButton = null;
		
		if (null != typeButtons) {
			
			// The loop stops at the first selected button; the group allows at most one.
			for (int i=0; null == selectedButton && i<typeButtons.length; i++) {
				
				if (typeButtons[i].isSelected()) selectedButton = typeButtons[i].getText();
				
			}
			
		}

		// The group is created lazily, including after clear() has dropped it.
		if (null == buttonGroup) {
			
			buttonGroup = new ButtonGroup();
			
		}
		
		// Null labels keep the current buttons and only reattach nodes below, as setTypeNodes
		// does.
		if (null != labels) {
			
		// Buttons are rebuilt only when the count changes. With the same count they are relabelled
		// in place, so their models survive; a selection whose label is gone is cleared.
		if (null == typeButtons || labels.length != typeButtons.length) {
			
			if (null != typeButtons) {
				// Old buttons must leave the group before new ones replace them. Otherwise
				// getSelection could still return the model of a discarded button.
				for (JRadioButton button : typeButtons) buttonGroup.remove(button);
			}
		
			// Create buttons		
			typeButtons = new JRadioButton[labels.length];
			
			String[] items = labels;
			
			for (int i=0; i<items.length; i++) {
				
				typeButtons[i] = new JRadioButton(items[i]);
				// Each button gets an item-holding model. The casts in this loop and in
				// getSelectedNode depend on it.
				ItemButtonModel<NamedNode> buttonModel = new ToggleItemButtonModel<NamedNode>();
				typeButtons[i].setModel(buttonModel);
				buttonGroup.add(typeButtons[i]);
				
			}
			
		} else {
			
			if (null != selectedButton && !Arrays.asList(labels).contains(selectedButton)) buttonGroup.clearSelection();
			
			for (int i=0; i<labels.length; i++) {
				
				typeButtons[i].setText(labels[i]);
				
			}
			
		}
		
		}
			
		// Items are attached and the list is laid out only once both buttons and nodes exist.
		// Setting labels before nodes leaves the scroll view empty until setTypeNodes is called.
		if (null != typeButtons && null != typeNodes) {
			
			int sz = typeButtons.length;
			
			// A count mismatch is an error here, for example three labels against two nodes.
			if (typeButtons.length != typeNodes.length) throw new IllegalStateException("typeButtons.length(" + typeButtons.length + ") != typeNodes.length(" + typeNodes.length + ")");
			
			
			for (int i=0; i<sz; i++) {
				
				ItemButtonModel<NamedNode> buttonModel = (ItemButtonModel<NamedNode>)typeButtons[i].getModel();
				buttonModel.setItem(typeNodes[i]);
				// The selection follows the label, not the index. Selecting the matching button
				// makes the ButtonGroup clear any other selected button, even when relabelling in
				// place moved that label to another index.
				if (null != selectedButton && selectedButton.equals(typeButtons[i].getText())) typeButtons[i].setSelected(true);
				
			}
			
			updateScrollView();
			
		}
		
	}
	
	/**
	 * Marks this panel as not modified.
	 */
	@Override
	public void updateContainer() {
		
		// Only the modified flag is reset; the displayed fields are left unchanged.
		setModified(false);
		
	}
	
	/**
	 * Saves the properties using the superclass implementation.
	 */
	@Override
	public void saveProperties() {
		
		super.saveProperties();
		
	}

	
	/**
	 * Gets the currently selected node. Returns null if no node is selected, or
	 * if incomplete initialization occurs.
	 * 
	 * @return the currently selected node
	 */
	public NamedNode getSelectedNode() {
		
		// Without nodes no model holds an item, so this returns null even if a button is selected.
		if (null != typeNodes && null != buttonGroup) {
						
			ButtonModel mdl = buttonGroup.getSelection();
			if (null != mdl && mdl instanceof ItemButtonModel) {
				@SuppressWarnings("unchecked")
				ItemButtonModel<NamedNode> model = (ItemButtonModel<NamedNode>)mdl;
				return model.getItem();
			}
			return null;
		}
		
		return null;
	}
	
	/**
	 * Sets the label to display next to the name field of this {@code NewPropertyPanel} instance.
	 * 
	 * @param value the label text
	 */
	public void setNameLabel(String value) {
		
		nameLabel.setText(value);
		
	}
	
	/**
	 * Gets the label displayed next to the name field of this {@code NewPropertyPanel} instance.
	 * 
	 * @return the label text
	 */
	public String getNameLabel() {
		
		return nameLabel.getText();
	
	}
	
	/**
	 * Sets the property name to display in the name field.
	 */
	@Override
	public void setName(String value) {
		
		// This overrides Component.setName, so the component's name becomes the text field's
		// content.
		nameField.setText(value);
		
	}
	
	/**
	 * This overrides Component.getName and returns whatever is currently typed in the name field.
	 */
	@Override
	public String getName() {
		
		return nameField.getText();
		
	}
	
	/**
	 * Sets the label to appear above the property type section of the {@link #getPropertyDialog()}
	 * dialog.
	 * 
	 * @param value the label to display.
	 */
	public void setTypeLabel(String value) {
		
		typeLabel.setText(value);
		
	}
	
	/**
	 * Gets the label to the property type section of the {@link #getPropertyDialog()}
	 * of this {@code NewPropertyPanel} instance.
	 * 
	 * @return the label for the property type section of the {@link #getPropertyDialog()}
	 * dialog.
	 */
	public String getTypeLabel() {
		
		return typeLabel.getText();
		
	}
	
	/**
	 * Sets the nodes corresponding to the type radio buttons and updates the buttons.
	 * The array must have the same length as the type buttons.
	 * 
	 * @param value the nodes for the type buttons. If null, nothing is changed.
	 */
	public void setTypeNodes(NamedNode[] value) {
		
		if (null == value) return;
		
		typeNodes = value;
		
		// Only the nodes change, and the existing labels are kept. If their count differs from the
		// button count, an IllegalStateException is thrown.
		updateButtons((String[])null);

	}
	
	/**
	 * Returns the nodes corresponding to the type radio buttons of this {@code NewPropertyPanel} instance.
	 * 
	 * @return the nodes for the type buttons
	 */
	public NamedNode[] getTypeNodes() {
		
		return typeNodes;
		
	}
	
	/**
	 * Sets the radio button labels used for the type section of the {@link #getPropertyDialog()}
	 * dialog panel.
	 * 
	 * @param value the labels to display for radio buttons.
	 */
	public void setTypeButtons(String[] value) {
		
		// A null value is ignored and the current buttons are left as they are.
		if (null == value) return;
		
		updateButtons(value);
		
	}
	
	/**
	 * Gets an array of labels from the radio buttons displayed in the type section 
	 * of the {@link #getPropertyDialog()} dialog panel. 
	 * 
	 * @return array of labels for the radio buttons used to display
	 * options in the type section.
	 */
	public String[] getTypeButtons() {
		
		// A new array is built on each call, so changing it does not relabel the buttons.
		if (null == typeButtons) return null;
		
		String[] text = new String[typeButtons.length];
		
		for (int i=0; i<typeButtons.length; i++) text[i] = typeButtons[i].getText();
		
		return text;
		
	}
	
	/**
	 * Sets the height of the type radio buttons and updates the scroll view.
	 * 
	 * @param value the height of the type radio buttons.
	 */
	public void setTypeButtonWidth(int value) {
		
		typeButtonWidth = value;
		updateScrollView();
		
	}
	
	/**
	 * Gets the height of the type radio buttons.
	 * 
	 * @return the height of the type radio buttons.
	 */
	public int getTypeButtonWidth() {
		
		return typeButtonWidth;
		
	}
	
	/**
	 * Sets the label fields to display next to type radio buttons in
	 * the type section of the property dialog of this {@code NewPropertyPanel} instance.
	 * This array must have exactly the same number of instances as the number of buttons
	 * in the {@link #typeButtons} field.
	 * 
	 * @param value the label descriptions for the type radio buttons
	 */
	public void setTypeDescription(String[] value) {
		
		// A null value drops the descriptions, and the layout falls back to bare buttons.
		if (null == value) {
			
			typeDescription = null;
			updateScrollView();
			return;
			
		}
		
		// Descriptions may be set before buttons. Their count is checked only when the view is
		// laid out.
		typeDescription = new JLabel[value.length];
		
		for (int i=0; i<value.length; i++) typeDescription[i] = new JLabel(value[i]);
		
		updateScrollView();
		
	}
	
	/**
	 * Gets the text content of the {@link #typeDescription} field.
	 * 
	 * @return the label descriptions for the type radio buttons
	 */
	public String[] getTypeDescription() {
		
		if (null == typeDescription) return null;
		
		String[] text = new String[typeDescription.length];
		
		for (int i=0; i<typeDescription.length; i++) text[i] = typeDescription[i].getText();
		
		return text;
		
	}
	
	/**
	 * Sets the height of the type radio button label descriptions. This is only
	 * relevant if label descriptions are set via the {@link #setTypeDescription(String[])} method.
	 * 
	 * @param value the height of the type button label descriptions.
	 */
	public void setTypeDescWidth(int value) {
		
		typeDescWidth = value;
		updateScrollView();
	
	}
	
	/**
	 * Gets the height of the label description for type radio buttons.
	 * 
	 * @return the height of the type button label descriptions.
	 */
	public int getTypeDescWidth() {
		
		return typeDescWidth;
		
	}
	
}
