package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.script.PyAssignProps;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.python.core.PyClass;

public class ExperimentTypePanel extends TypedPropertyPanel {
	protected JList expTypeChooser = new JList();
	
	protected int expTypeLines = 8;
	/**
	 * The defaults follow the no-filter rule, boxLines = 2 * expTypeLines.
	 */
	protected int boxLines = 16;

	/**
	 * Default constructor.
	 */
	public ExperimentTypePanel() {
		
		this(BoxLayout.Y_AXIS, (NamedNode) null);
	}
	
	/**
	 * Constructor with axis.
	 * 
	 * @param axis
	 */
	public ExperimentTypePanel(int axis) {
		
		this(axis, (NamedNode) null);
	}
	
	/**
	 * Constructor with property tree node.
	 * 
	 * @param propertyNode
	 */
	public ExperimentTypePanel(NamedNode propertyNode) {
		
		this(BoxLayout.Y_AXIS, propertyNode);
	}
	
	/**
	 * Constructor with axis and property tree node.
	 * 
	 * @param axis
	 * @param propertyNode
	 */
	public ExperimentTypePanel(int axis, NamedNode propertyNode) {
		
		super(axis, propertyNode);
		
		// Set the box size
		boxSize = new Dimension(500, 16);

		// Set up the renderer for the experiment type list
		expTypeChooser.setCellRenderer(new ExpTypeRenderer());
		// With single selection, getSelectedValue reflects the one chosen type.
		expTypeChooser.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Font currentFont = expTypeChooser.getFont();
		// A monospaced font keeps the padded columns aligned from row to row. The point size of
		// the list's current font is kept.
		expTypeChooser.setFont(new Font("Monospaced", Font.BOLD, currentFont.getSize()));
		
		// Fill in the contents of exp Type list
		updateContainer();
		
		// Build the panel now that we're ready
		buildPanel();
		
		return;
	}

	protected class ExpTypeRenderer extends DefaultListCellRenderer {
		protected int nameWidth = 24;
		protected int dimCountWidth = 3;
		protected int descriptionWidth = 50;
		
		public ExpTypeRenderer() {}
		
	    public Component getListCellRendererComponent(
	            JList list,
	            Object value,// value to display
	            int index,   // cell index
	            boolean isSelected,  // is the cell selected
	            boolean cellHasFocus) // does the cell have focus
	    {
	        // One renderer instance draws every cell, so each call resets orientation, colours,
	        // icon, font and border.
	        setComponentOrientation(list.getComponentOrientation());

	    	if (isSelected) {
	    		setBackground(list.getSelectionBackground());
	    		setForeground(list.getSelectionForeground());
	    	} else {
	    		setBackground(list.getBackground());
	    		setForeground(list.getForeground());
	    	}

	    	setIcon(null);

	    	// Non-class values are shown through toString. The null 'None' entry is shown as "
	    	// None".
	    	if ((null != value) && value instanceof PyClass) {
	    		// With the default widths this is " %-24s %-50s": a leading space, then name and
	    		// description left-justified and padded to 24 and 50 characters.
	    		String frmt = new String(" %-" + nameWidth + "s %-" + descriptionWidth + "s");
	    		PyClass expType = (PyClass) value;
	    		String name = PyAssignProps.getName(expType);
	    		String description = PyAssignProps.getDescription(expType);
	    		PyAssignProps.getDimCount(expType);
	    		setText(String.format(frmt, name, description));
	    	} else {
	    		setText((value == null) ? " None" : value.toString());
	    	}

	    	setEnabled(list.isEnabled());
	    	setFont(list.getFont());

	    	Border border = null;
	    	if (cellHasFocus) {
	    		if (isSelected) {
	    			// The selected-focus border is preferred. If the look and feel defines none,
	    			// the plain focus border is used.
	    			border = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
	    		}
	    		if (border == null) {
	    			border = UIManager.getBorder("List.focusCellHighlightBorder");
	    		}
	    	} else {
	    		// A one-pixel empty border keeps unfocused cells inset the same amount each time.
	    		border = new EmptyBorder(1, 1, 1, 1);
	    	}
	    	setBorder(border);

	    	return this;
	    }
	}
	
	/**
	 * Add the experiment type chooser.
	 */
	protected void addPropertyComponents() {
		
		// If there's no chooser, there's nothing to do.
		if (null == expTypeChooser) {
			return;
		}
		
		add(Box.createVerticalStrut(2));
		
		// Instruction Row
		Box aBox = Box.createHorizontalBox();
		// Equal minimum, maximum and preferred sizes stop BoxLayout from stretching the label row.
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		JLabel aLabel = new JLabel("Experiment Type List");
		aLabel.setMinimumSize(boxSize);
		aLabel.setMaximumSize(boxSize);
		aLabel.setPreferredSize(boxSize);
		aLabel.setHorizontalAlignment(JLabel.CENTER);
		aBox.add(aLabel);
		
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		
		// Stretch
		add(Box.createVerticalStrut(2));

		// Experiment type chooser
		JScrollPane scrollPane = new JScrollPane(expTypeChooser);
		add(scrollPane);
		add(Box.createVerticalStrut(2));
	}
	
	/**
	 * Update presentation of data in this container that might have changed since the last time it was updated.
	 */
	public void updateContainer() {
		
		// The contents of the widget are only updated if there is no top component
		if (null == topComponent && null != expTypeChooser) {
			DefaultListModel dataModel = null;
			ListModel aModel = expTypeChooser.getModel();
			// An existing DefaultListModel is reused. Otherwise it is replaced, because
			// setExperimentTypeName only searches a DefaultListModel.
			if (aModel instanceof DefaultListModel) {
				dataModel = (DefaultListModel) aModel;
			} else {
				dataModel = new DefaultListModel();
				expTypeChooser.setModel(dataModel);
			}
			// Add a 'None' option
			dataModel.clear();
			// The null entry is the 'None' row, always at index 0 after the clear. Clearing first
			// means repeated updates rebuild the list rather than appending duplicates.
			dataModel.addElement(null);
			// Add all the real exp types
			Set<String> expTypeNames = PyAssignProps.getExpTypeKeys();
			for (String expTypeName : expTypeNames) {
				PyClass expType = PyAssignProps.getExpTypeMap(expTypeName);
				// Keys whose class lookup yields null are left out of the list.
				if (null != expType) {
					dataModel.addElement(expType);
				}
			}
		}
	}
	
	/**
	 * Transfer all edits
	 */
	public void saveProperties() {
		// We'll use getters and setters to store experiment type names, not nodes
		
		return;
	}
	
	/**
	 * Return the value chosen.
	 * 
	 * @return
	 */
	public PyClass getExperimentTypeValue() {
		
		// Get the selection
		return (PyClass) expTypeChooser.getSelectedValue();
	}
	
	/**
	 * Set the value required by name.
	 * 
	 * @param value
	 */
	public void setExperimentTypeName(String value) {
		
		// No value required means None
		if (null == value || value.equals("None")) {
			// Null or "None" clears the current selection, so the getters return null.
			expTypeChooser.clearSelection();
			expTypeChooser.repaint();
			return;
		}
		
		// Search for the name and set it
		DefaultListModel dataModel = null;
		ListModel aModel = expTypeChooser.getModel();
		if (aModel instanceof DefaultListModel) {
			dataModel = (DefaultListModel) aModel;
		} else {
			// With any other model type, the selection is left unchanged.
			return;
		}
		int size = dataModel.getSize();
		for (int i = 0; i < size; ++i) {
			PyClass expType = (PyClass) dataModel.getElementAt(i);
			String name = PyAssignProps.getName(expType);
			// The first row whose name matches is selected.
			if (null != name && name.equals(value)) {
				// We found it so select it
				expTypeChooser.setSelectedIndex(i);
				// We need to see it, too
				expTypeChooser.ensureIndexIsVisible(i);
				// Now show it
				expTypeChooser.repaint();
				return;
			}
		}
		// If we got here, it was not found, so turn them all off
		expTypeChooser.setSelectedIndex(-1);
		expTypeChooser.repaint();
		
		return;
	}
	
	/**
	 * Returns the name of the selected experiment type or null for error or None selected
	 * 
	 * @return
	 */
	public String getExperimentTypeName() {
		
		PyClass expType = (PyClass) expTypeChooser.getSelectedValue();
		if (null != expType) {
			// There's an experiment type selected so return its name
			return PyAssignProps.getName(expType);
		} else {
			// There is no experiment type selected
			return null;
		}
	}

	/**
	 * Set the number of lines for the experiment type chooser.
	 * 
	 * @param value
	 */
	public void setExpTypeLines(int value) {
		
		// Values below 3 are ignored, but boxLines is still recomputed. For example, 8 gives
		// boxLines 16, or 8 when an ExperimentTypeFilter is on top.
		if (value >= 3) expTypeLines = value;

		// An experiment type filter on top changes the number of box lines
		if (null != topComponent && topComponent instanceof ExperimentTypeFilter) {
			boxLines = expTypeLines;
		} else {
			boxLines = (2 * expTypeLines);
		}

		return;
	}
	
	/**
	 * Return the number of lines shown in the exp type chooser.
	 * 
	 * @return
	 */
	public int getExpTypeLines() {
		
		return expTypeLines;
	}

	/**
	 * Set the top component
	 * 
	 * @param value
	 */
	public void setTopComponent(JComponent value) {
		
		// The superclass stores the new top component before boxLines is recomputed from it.
		super.setTopComponent(value);
		// An experiment type filter on top changes the number of box lines
		if (null != topComponent && topComponent instanceof ExperimentTypeFilter) {
			boxLines = expTypeLines;
		} else {
			boxLines = (2 * expTypeLines);
		}
	}
}
