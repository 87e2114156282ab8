/*
 * Lays out a read-only view of one assign table. The first row always shows its name and type. The
 * type then chooses what follows: either the file's path and name, or a selection list with its
 * edit button followed by the same file rows. A separator closes the layout. The file's directory
 * and name are copied into two text fields whenever the file is set. Setting a property node whose
 * list holds three or more items makes the list taller and rebuilds the panel.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

public class AssignTableDisplayPanel extends AssignTablePanel {

	/**
	 * Height of the selection list's scroll pane, counted in rows of boxSize height. It starts at
	 * 3, and setPropertyNode raises it to the item count plus one.
	 */
	protected int listLines = 3;

	/**
	 * Directory and name of the assign table file, shown in the file rows.
	 */
	protected JTextField pathTextField = new JTextField(32);
	protected JTextField nameTextField = new JTextField(32);
	
	// Constructors
	public AssignTableDisplayPanel() { this(BoxLayout.Y_AXIS,(NamedNode)null); }

	public AssignTableDisplayPanel(int axis) { this(axis,(NamedNode)null); }

	public AssignTableDisplayPanel(NamedNode propertyNode) { 
		this(BoxLayout.Y_AXIS,propertyNode); 
	}

	public AssignTableDisplayPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		// The edit action and the 535-by-16 row size are set before updateContainer runs.
		setEditListAction(new DefaultEditListAction("Edit Selection"));
		boxSize = new Dimension(535,16);
		
		updateContainer();
	}
		
	@Override
	protected void addPropertyComponents() {
		
		// Adds nothing while any of the three inherited components is still null.
		if( null == fileLabel || null == jList || null == editListButton ) return;
		
		// Both text fields get this fixed 600-pixel width and the label height.
		Dimension textSize = new Dimension(600, labelSize.height);
		
		String type = getTypeValueText();
		
		System.out.println("AssignTableDisplayPanel.addPropertyComponents");
		System.out.println("   type:     " + type);
		System.out.println("   labelSize: " + labelSize);
		System.out.println("   titleSize: " + titleSize);
		
		Box aBox;
		JLabel aLabel;
		
		// Name and type of the tabled array. 
		// For example a selection of peaks may be named
		// "Selection" and may be a type of 
		// "AverageAssignedPeak"
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		aBox.add(nameValue);
		aBox.add(Box.createHorizontalStrut(6));
		
		aLabel = new JLabel("is a");
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(6));

		aBox.add(typeValue);

		add(aBox);
		add(Box.createVerticalStrut(2));

		// The test is case-insensitive, so any type containing "file" in any case gets only the
		// file rows. The peak branch needs an exact, case-sensitive "AverageAssignedPeak". Any
		// other type shows just the name row and the separator.
		if( type.toUpperCase().contains("FILE") ) {
				
			// path and name for the file
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);

			fileLabel.setMinimumSize(titleSize);
			fileLabel.setMaximumSize(titleSize);
			fileLabel.setPreferredSize(titleSize);
			if( indent > 0 ) aBox.add(Box.createHorizontalStrut(indent));
			aBox.add(fileLabel);
			
			add(aBox);
			add(Box.createVerticalStrut(4));
			
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			// The Path and File Name rows are indented twice as far as the file label above them.
			if( indent > 0 ) aBox.add(Box.createHorizontalStrut(2*indent));

			aLabel = new JLabel("Path");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(aLabel);
			
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			
			pathTextField.setMinimumSize(textSize);
			pathTextField.setMaximumSize(textSize);
			pathTextField.setPreferredSize(textSize);
			pathTextField.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(pathTextField);
			
			aBox.add(Box.createHorizontalGlue());
			
			add(aBox);			
			add(Box.createVerticalStrut(4));
			
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			if( indent > 0 ) aBox.add(Box.createHorizontalStrut(2*indent));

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
			nameTextField.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(nameTextField);

			aBox.add(Box.createHorizontalGlue());

			add(aBox);
		}
		else if( type.equals("AverageAssignedPeak") ) {

			// Peak selection 
			
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			listLabel.setMinimumSize(titleSize);
			listLabel.setMaximumSize(titleSize);
			listLabel.setPreferredSize(titleSize);
			if( indent > 0 ) aBox.add(Box.createHorizontalStrut(indent));
			aBox.add(listLabel);
			editListButton.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(Box.createHorizontalStrut(6));
			aBox.add(editListButton);

			add(aBox);
			add(Box.createVerticalStrut(4));
			
			// jList, shown in a scroll pane that is listLines rows high.
			aBox = Box.createHorizontalBox();
			if( indent > 0 ) aBox.add(Box.createHorizontalStrut(2*indent));
			
			// The scroll pane is as wide as a row and listLines rows tall; with the default 3 and
			// a row height of 16 it is 48 pixels.
			Dimension jListSize = new Dimension(boxSize.width, listLines*boxSize.height);
			aBox.setMinimumSize(jListSize);
			aBox.setMaximumSize(jListSize);
			aBox.setPreferredSize(jListSize);
			
			// A new scroll pane wraps jList each time the components are added.
			JScrollPane scrollPane = new JScrollPane(jList);
			aBox.add(scrollPane);
			
			add(aBox);
			add(Box.createVerticalStrut(6));
			
			// path and name for the file
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);

			fileLabel.setMinimumSize(titleSize);
			fileLabel.setMaximumSize(titleSize);
			fileLabel.setPreferredSize(titleSize);
			if( indent > 0 ) aBox.add(Box.createHorizontalStrut(indent));
			aBox.add(fileLabel);
			
			add(aBox);
			add(Box.createVerticalStrut(4));
			
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);

			aLabel = new JLabel("Path");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aLabel.setHorizontalAlignment(SwingConstants.LEFT);
			if( indent > 0 ) aBox.add(Box.createHorizontalStrut(2*indent));
			aBox.add(aLabel);
			
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			
			pathTextField.setMinimumSize(textSize);
			pathTextField.setMaximumSize(textSize);
			pathTextField.setPreferredSize(textSize);
			pathTextField.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(pathTextField);

			aBox.add(Box.createHorizontalGlue());

			add(aBox);
			add(Box.createVerticalStrut(6));
			
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);

			aLabel = new JLabel("File Name");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aLabel.setHorizontalAlignment(SwingConstants.LEFT);
			if( indent > 0 ) aBox.add(Box.createHorizontalStrut(2*indent));
			aBox.add(aLabel);
			
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			
			nameTextField.setMinimumSize(textSize);
			nameTextField.setMaximumSize(textSize);
			nameTextField.setPreferredSize(textSize);
			nameTextField.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(nameTextField);

			aBox.add(Box.createHorizontalGlue());

			add(aBox);
			add(Box.createVerticalStrut(6));
		}

		// A minimum and preferred width of 0 with a maximum of 32767 lets BoxLayout stretch the
		// separator across the panel at a fixed 6-pixel height.
		add(Box.createVerticalStrut(6));
		JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
		sep.setMinimumSize(new Dimension(0,6));
		sep.setPreferredSize(new Dimension(0,6));
		sep.setMaximumSize(new Dimension(32767,6));				
		add(sep);
		add(Box.createVerticalStrut(12));
	}

	/**
	 * Also shows the file's directory and name in the text fields. The parent constructor calls
	 * this before the fields exist; the constructor's own updateContainer fills them.
	 */
	@Override
	public void setAssignFile(File value) {
		super.setAssignFile(value);
		if( null == pathTextField || null == nameTextField ) return;
		// A null file clears both fields. For /data/tables/a.txt the path field shows /data/tables
		// and the name field shows a.txt.
		pathTextField.setText( null == value ? null : value.getParent() );
		nameTextField.setText( null == value ? null : value.getName() );
	}

	@Override
	public void setPropertyNode(NamedNode value){
		super.setPropertyNode(value);
		
		// With no list there is nothing to measure, so the height stays unchanged.
		if( null == jList ) return;
		ListModel aModel = jList.getModel();
		System.out.println("AssignTableDisplayPanel.setPropertyNode:");
		System.out.println("   aModel.getSize(): " + aModel.getSize());
		
		// Lists of fewer than three items keep the current listLines. From three items up the
		// height becomes the item count plus one, so 3 items give 4 lines and 4 items give 5 lines
		// (80 pixels at a row height of 16); buildPanel is then called.
		if( 3 <= aModel.getSize() ) {
			listLines = aModel.getSize() + 1;
			buildPanel();
		}			
	}

}
