/*
 * A Swing panel that asks for a name and for one type chosen from a column of radio buttons, and
 * reports the chosen type as a NamedNode. Button labels arrive through setTypeButtons and nodes
 * through setTypeNodes; updateButtons pairs them by index, storing each node in its button's
 * model. getSelectedNode then reads the node back from the group's selected model. Optional
 * description labels sit beside each button, and clear drops every list and button.
 */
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
import javax.swing.SwingConstants;

public class NewPropertyPanel extends PropertyPanel {
	/*
	 * Widgets
	 */
	protected JLabel nameLabel = new JLabel("Name");
	protected JTextField nameField = new JTextField(16);
	
	protected JLabel typeLabel = new JLabel("Type");
	/**
	 * Parallel to typeButtons by index; updateButtons throws if the two lengths differ.
	 */
	protected NamedNode[] typeNodes = null;
	protected JRadioButton[] typeButtons = null;
	/**
	 * Read only when no descriptions are set, as the fixed width of each bare button.
	 */
	protected int typeButtonWidth = 256;
	
	protected JLabel[] typeDescription = null;
	protected int typeDescWidth = 300;
	
	/**
	 * Created lazily by updateButtons and set back to null by clear, during which getSelectedNode
	 * returns null.
	 */
	protected ButtonGroup buttonGroup = null;
	
	protected Box scrollView = Box.createVerticalBox();
	protected JScrollPane scrollPane = new JScrollPane(scrollView);
	
	/*
	 * Persistent State
	 */
	protected boolean getDialogFromParent = true;
	
	public NewPropertyPanel() {
		super();
		// Set before buildPanel so every row built afterwards is 300 by 24.
		boxSize = new Dimension(300, 24);
		buildPanel(); 
	}
	
	@Override
	protected void addPropertyComponents() {
		Box aBox = null;
		
		// Add name label and text field
		aBox = Box.createHorizontalBox();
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

		// Add Label
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(typeLabel);
		aBox.add(Box.createHorizontalStrut(6));
		warningLabel.setHorizontalAlignment(SwingConstants.LEFT);
		warningLabel.setForeground(Color.red);
		aBox.add(warningLabel);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(3));
		
		// Add button box
		int minRows = 12;
		// The list height is clamped to 12..14 rows: 5 buttons give 12 × 24 = 288 pixels, and 20
		// buttons give 14 × 24 = 336 with scrolling for the rest.
		if(null != typeButtons && typeButtons.length > minRows) {
			minRows = typeButtons.length;
		}
		if(minRows > 14) {
			minRows = 14;
		}
		Dimension minScrollSize = new Dimension(boxSize.width, minRows * boxSize.height);
		
		// With no horizontal bar, rows wider than the 300 pixel pane are clipped.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setMinimumSize(minScrollSize);
		scrollPane.setMaximumSize(minScrollSize);
		scrollPane.setPreferredSize(minScrollSize);
		
		add(scrollPane);
		add(Box.createVerticalStrut(6));
	}
	
	public void updateScrollView() {
		
		// Nothing can be laid out until labels have produced buttons.
		if(null == scrollView || null == typeButtons) {
			return;
		}
		
		scrollView.removeAll();
		
		Dimension typeButtonSize = new Dimension(typeButtonWidth, boxSize.height);
		
		// Without descriptions each button is fixed to typeButtonWidth by the row height.
		if(null == typeDescription) {
			for(int i = 0; i < typeButtons.length; i++) {
				typeButtons[i].setMinimumSize(typeButtonSize);
				typeButtons[i].setMaximumSize(typeButtonSize);
				typeButtons[i].setPreferredSize(typeButtonSize);
				scrollView.add(typeButtons[i]);
				scrollView.add(Box.createHorizontalGlue());
			}
		} else if(typeDescription.length == typeButtons.length) {
			
			
			for(int i = 0; i < typeButtons.length; i++) {
				
				Box aBox = Box.createHorizontalBox();
				aBox.setMinimumSize(boxSize);
				aBox.setMaximumSize(boxSize);
				aBox.setPreferredSize(boxSize);
				aBox.add(typeButtons[i]);
				aBox.add(Box.createHorizontalStrut(horizontalOffset));
				aBox.add(typeDescription[i]);
				aBox.add(Box.createHorizontalGlue());
				scrollView.add(aBox);
			}
		}
	}
	
	public void clear() {
		typeNodes = null;
		typeButtons = null;
		typeDescription = null;
		buttonGroup = null;
		scrollView.removeAll();
	}
	
	protected void updateButtons(String[] labels) {
		boolean rebuildPanel = false;
		// The selected label text is kept so the selection can be restored by text after buttons
		// are relabelled or recreated.
		String selectedButton = null;
		
		// Get label for selected button
		if(null != typeButtons) {
			// The loop stops at the first selected button.
			for(int i = 0; null == selectedButton && i < typeButtons.length; i++) {
				if(typeButtons[i].isSelected()) {
					selectedButton = typeButtons[i].getText();
				}
			}
		}
		
		// Create new button group if none exists
		if(null == buttonGroup) {
			buttonGroup = new ButtonGroup();
		}
		
		// Update button list
		if(null != labels) {
			// When the count is unchanged, only the text changes. Existing buttons, their models
			// and their group membership are kept, and no rebuild happens. A selection whose label
			// is gone is cleared.
			if(null != typeButtons && labels.length == typeButtons.length) {
				if(null != selectedButton && !Arrays.asList(labels).contains(selectedButton)) {
					buttonGroup.clearSelection();
				}
				for(int i = 0; i < labels.length; i++) {
					typeButtons[i].setText(labels[i]);
				}
			} else {
				// Old buttons leave the group so the group holds only the new set.
				if(null != typeButtons) {
					for(JRadioButton button : typeButtons) {
						buttonGroup.remove(button);
					}
				}
				rebuildPanel = true;
				typeButtons = new JRadioButton[labels.length];
				for(int i = 0; i < labels.length; i++) {
					typeButtons[i] = new JRadioButton(labels[i]);
					// The toggle model carries the NamedNode that getSelectedNode later casts back
					// out.
					ItemButtonModel<NamedNode> buttonModel = new ToggleItemButtonModel<NamedNode>();
					typeButtons[i].setModel(buttonModel);
					buttonGroup.add(typeButtons[i]);
				}
			}
		}
		
		// Add item data to buttons
		if(null != typeButtons && null != typeNodes) {
			int sz = typeButtons.length;
			if(typeButtons.length != typeNodes.length) {
				// For example, 3 labels with 4 nodes fail here rather than leave a button without
				// a node.
				throw new IllegalStateException("typeButtons.length(" + typeButtons.length + ") != typeNodes.length(" + typeNodes.length + ")");
			}
			
			for(int i = 0; i < sz; i++) {
				ItemButtonModel<NamedNode> buttonModel = (ItemButtonModel<NamedNode>)typeButtons[i].getModel();
				buttonModel.setItem(typeNodes[i]);
				// Selection is restored by matching text; if labels repeat, each match is selected
				// in turn and the group keeps the last one.
				if(null != selectedButton && selectedButton.equals(typeButtons[i].getText())) {
					typeButtons[i].setSelected(true);
				}
			}
			
			// The panel is rebuilt only when buttons were recreated, so the scroll height follows
			// the new count.
			if(rebuildPanel) {
				buildPanel();
				rebuildPanel = false;
			}
			updateScrollView();
		}
	}
	
	@Override
	public void updateContainer() {
		// Has nothing to copy back and only clears the modified flag.
		setModified(false);
	}
	
	@Override
	public void saveProperties() {
		super.saveProperties();
	}
	
	public NamedNode getSelectedNode() {
		// Returns null when no nodes or group exist, when nothing is selected, or when the
		// selected model carries no item.
		if(null == typeNodes || null == buttonGroup) {
			return null;
		} else {
			ButtonModel mdl = buttonGroup.getSelection();
			if(null == mdl || !(mdl instanceof ItemButtonModel)) {
				return null;
			} else {
				@SuppressWarnings("unchecked") ItemButtonModel<NamedNode> model = (ItemButtonModel<NamedNode>)mdl;
				return model.getItem();
			}
		}
	}
	
	/*****************************************************************************
	 * 
	 * Get / set methods
	 * 
	 */
	
	/*
	 * Name Label
	 */
	public void setNameLabel(String aString) {
		nameLabel.setText(aString);
	}
	
	public String getNameLabel() {
		return nameLabel.getText();
	}
	
	/*
	 * Name Text
	 */
	@Override
	public void setName(String aString) {
		nameField.setText(aString);
	}
	
	@Override
	public String getName() {
		return nameField.getText();
	}
	
	/*
	 * Type Label
	 */
	public void setTypeLabel(String value) {
		typeLabel.setText(value);
	}
	
	public String getTypeLabel() {
		return typeLabel.getText();
	}
	
	/*
	 * Buttons
	 */
	public void setTypeNodes(NamedNode[] nodes) {
		// Null is ignored, so nodes cannot be removed here; clear does that.
		if(null == nodes) {
			return;
		}
		typeNodes = nodes;
		// A null label list keeps the current buttons and only re-attaches nodes to them.
		updateButtons((String[])null);
	}
	
	public NamedNode[] getTypeNodes() {
		return typeNodes;
	}
	
	public void setTypeButtons(String[] labels) {
		if(null == labels) {
			return;
		}
		updateButtons(labels);
	}
	
	public String[] getTypeButtons() {
		if(null == typeButtons) {
			return null;
		}
		
		// Returns a fresh array of the current texts, so changing it does not relabel buttons.
		String[] text = new String[typeButtons.length];
		for(int i = 0; i < typeButtons.length; i++) {
			text[i] = typeButtons[i].getText();
		}
		
		return text;
	}
	
	/*
	 * Button width
	 */
	public void setTypeButtonWidth(int value) {
		typeButtonWidth = value;
		updateScrollView();
	}
	
	public int getTypeButtonWidth() {
		return typeButtonWidth;
	}
	
	/*
	 * Description Labels
	 */
	public void setTypeDescription(String[] description) {
		if(null == description) {
			// Clearing descriptions switches the layout back to bare buttons.
			typeDescription = null;
			updateScrollView();
			return;
		}
		// New labels are built on each call, replacing any earlier ones.
		typeDescription = new JLabel[description.length];
		for(int i = 0; i < description.length; i++) {
			typeDescription[i] = new JLabel(description[i]);
		}
		updateScrollView();
	}
	
	public String[] getTypeDescription() {
		if(null == typeDescription) {
			return null;
		}
		String[] text = new String[typeDescription.length];
		for(int i = 0; i < typeDescription.length; i++) {
			text[i] = typeDescription[i].getText();
		}
		
		return text;
	}
	
	/*
	 * Description width
	 */
	public void setTypeDescWidth(int value) {
		typeDescWidth = value;
		updateScrollView();
	}
	
	public int getTypeDescWidth() {
		return typeDescWidth;
	}
}
