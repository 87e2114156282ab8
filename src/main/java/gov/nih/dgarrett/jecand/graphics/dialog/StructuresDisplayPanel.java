/*
 * Lays out a structures-file panel as a summary row "name is a type", followed by the file title,
 * the Path and File Name text fields, the File ID start and size spinners, and a closing
 * separator. It inherits every field and the load and save logic from StructuresFilePanel and
 * replaces only the layout. Because it does not call the parent's addPropertyComponents, whatever
 * TypedPropertyPanel's version would add is left out here.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class StructuresDisplayPanel extends StructuresFilePanel
{
	
	public StructuresDisplayPanel()
	{
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	}
	
	public StructuresDisplayPanel(int majorAxis)
	{
		this(majorAxis, (NamedNode)null);
	}
	
	public StructuresDisplayPanel(NamedNode propNode)
	{
		this(BoxLayout.Y_AXIS, propNode);
	}
	
	/**
	 * Both this constructor and the parent's compare the exact runtime class, so buildPanel runs
	 * once, and only when this class itself is instantiated. The parent constructor's check is
	 * false for this class, so it builds nothing. updateContainer then fills the widgets from the
	 * property node and does nothing while that node is null.
	 */
	public StructuresDisplayPanel(int majorAxis, NamedNode propNode)
	{
		super(majorAxis, propNode);
		
		// Rows are fixed at 500 by 16 pixels, the same value the parent constructor sets.
		boxSize = new Dimension(500, 16);
		
		// Build the panel components
		if(this.getClass() == StructuresDisplayPanel.class)
			buildPanel();
		
		updateContainer();
	}

	/**
	 * Adds nothing if any of the checked widgets is missing. Each row is a horizontal Box whose
	 * minimum, maximum and preferred sizes all equal boxSize, so the vertical BoxLayout can
	 * neither stretch nor shrink it.
	 */
	protected void addPropertyComponents()
	{
		if(	    null == fileLabel
			 || null == pathTextField
			 || null == nameTextField || null == startSpinner || null == sizeSpinner)
			return;
		
		// All text fields share one size: 800 pixels wide and as tall as a label.
		Dimension textSize = new Dimension(800, labelSize.height);
		
		System.out.println("StructuresDisplayPanel.addPropertyComponents");
		System.out.println("   labelSize: " + labelSize);
		System.out.println("   titleSize: " + titleSize);
		
		// The first row reads as a sentence: the name value, "is a", then the type value, with
		// 6-pixel gaps between them.
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(nameValue);
		aBox.add(Box.createHorizontalStrut(6));
		JLabel aLabel = new JLabel("is a");
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(6));
		aBox.add(typeValue);
		add(aBox);
		add(Box.createVerticalStrut(2));


		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		fileLabel.setMinimumSize(titleSize);
		fileLabel.setMaximumSize(titleSize);
		fileLabel.setPreferredSize(titleSize);
		// The file title is indented by one indent and each field row below it by two, so the
		// fields nest under the title; with an indent of zero or less, no strut is added.
		if(indent > 0)
			aBox.add(Box.createHorizontalStrut(indent));
		
		aBox.add(fileLabel);
		add(aBox);
		add(Box.createVerticalStrut(4));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		if(indent > 0)
			aBox.add(Box.createHorizontalStrut(2*indent));
		
		// Each field row is a fixed-size label, a horizontalOffset gap, the control, and trailing
		// glue that takes up any leftover width.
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
		if(indent > 0)
			aBox.add(Box.createHorizontalStrut(2*indent));
		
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
		
		// No vertical strut is added between the File Name, start and size rows, so they sit
		// directly below one another.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		if(indent > 0)
			aBox.add(Box.createHorizontalStrut(2*indent));
		
		startLabel.setMinimumSize(labelSize);
		startLabel.setMaximumSize(labelSize);
		startLabel.setPreferredSize(labelSize);
		startLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(startLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		aBox.add(startSpinner);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		if(indent > 0)
			aBox.add(Box.createHorizontalStrut(2*indent));
		
		sizeLabel.setMinimumSize(labelSize);
		sizeLabel.setMaximumSize(labelSize);
		sizeLabel.setPreferredSize(labelSize);
		sizeLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(sizeLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		aBox.add(sizeSpinner);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		
		add(Box.createVerticalStrut(6));
		// The separator may stretch to Short.MAX_VALUE wide but stays 6 pixels tall, with 6 pixels
		// of space above it and 12 below.
		JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
		sep.setMinimumSize(new Dimension(0, 6));
		sep.setPreferredSize(new Dimension(0, 6));
		sep.setMaximumSize(new Dimension(Short.MAX_VALUE, 6));
		add(sep);
		add(Box.createVerticalStrut(12));

	}
}
