/*
 * Extends the model panel with an initial-value row: a label, a format text field and a chooser of
 * which file column to show. Layout stacks an optional red warning, the study row, the output-file
 * line, column headers, the init-value row and the first value row, and gives up if any required
 * inherited component is null. Import and export add the initValueFormat and showFileInitValue
 * properties to the parent's work, kept on an "outFile" child of the property node that is created
 * when absent. The constructor presets the labels and formats for intensity values.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

public abstract class SeriesModelPanel extends ModelPanel {

	protected JLabel initValueLabel = new JLabel("Init. Value");
	protected JTextField initValueFormat = new JTextField("%10.4e");
	/**
	 * Starts with only the Dependent.NOVALUE item until setInitValueFileChooser replaces the
	 * items.
	 */
	protected FixedWidthComboBox initValueFileChooser = new FixedWidthComboBox(14, new String[]{Dependent.NOVALUE});
	
	public SeriesModelPanel() {
		this(BoxLayout.Y_AXIS, null);
	}

	public SeriesModelPanel(int axis) {
		this(axis, null);
	}
	
	public SeriesModelPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}
	
	public SeriesModelPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		boxSize = new Dimension(600, 16);
		// Widens labels to 140 pixels but keeps the inherited label height.
		labelSize = new Dimension(140, labelSize.height);
		
		setValueLabel("Intensity");
		setValueFormat("%10.4e");
		setInitValueLabel("Init. Intens.");
		setInitValueFormat("%10.4e");
	}
	
	protected void addInitValueLine(Dimension textSize, int columnOffset, int showOffset, Dimension chooserSize) {
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);

		aBox.add(Box.createHorizontalStrut(indent));

		initValueLabel.setMinimumSize(labelSize);
		initValueLabel.setMaximumSize(labelSize);
		initValueLabel.setPreferredSize(labelSize);
		aBox.add(initValueLabel);

		aBox.add(Box.createHorizontalStrut(horizontalOffset));

		initValueFormat.setMinimumSize(textSize);
		initValueFormat.setMaximumSize(textSize);
		initValueFormat.setPreferredSize(textSize);
		aBox.add(initValueFormat);

		// The strut spans two column offsets, one text field, one chooser and showOffset: with the
		// sizes from addPropertyComponents that is 2*16 + 70 + 134 + 6 = 242 pixels before the
		// init-value chooser.
		int skip = 2*columnOffset + textSize.width + chooserSize.width + showOffset;
		aBox.add(Box.createHorizontalStrut(skip));

		initValueFileChooser.setMinimumSize(chooserSize);
		initValueFileChooser.setMaximumSize(chooserSize);
		initValueFileChooser.setPreferredSize(chooserSize);
		aBox.add(initValueFileChooser);

		aBox.add(Box.createHorizontalGlue());

		add(aBox);
		add(Box.createVerticalStrut(4));

	}

	@Override
	protected void addPropertyComponents() {
		if ( null  == studyLabel || null == studyValue
				|| null == modelLabel || null == modelValue
				|| null == valueLabel || null == valueFormat || null == errorFormat
				|| null == valueXippChooser || null == valueFileChooser
				|| null == sourceLabel
				|| null == sourceFormat 
				|| null == sourceXippChooser || null == sourceFileChooser ) return;

		int showOffset = 6;
		int columnOffset = 16;
		Dimension textSize = new Dimension(70, labelSize.height);
		// Chooser width is label width less showOffset: 140 - 6 = 134 with the constructor's label
		// size.
		Dimension chooserSize = new Dimension(labelSize.width-showOffset, labelSize.height);

		String warningText = warningLabel.getText();
		// The warning row appears only for non-empty text, centered between two glues.
		if ( null != warningText && warningText.length() > 0 ) {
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
		}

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

		// Each helper appends to this panel, so the order of these calls is the top-to-bottom
		// order of the rows.
		addOutFileLine();
		
		addColumnHeaders(textSize, columnOffset, showOffset, chooserSize);
		
		addInitValueLine(textSize, columnOffset, showOffset, chooserSize);
		
		addFirstValueLine(textSize, columnOffset, showOffset, chooserSize);

	}
	
	@Override
	protected void importModelFormat() {
		super.importModelFormat();
		
		if ( null == propertyNode ) return;

		// The child is created when missing so import and export always have a node to use.
		NamedNode outFileNode = propertyNode.getChildWithName("outFile");
		if ( null == outFileNode ) {
			outFileNode = propertyNode.createNamedNode(masterModel, "outFile", 
					propertyNode.getParentNodeClass(), false);
		}
		
		String format = (String) outFileNode.getProperty("initValueFormat");
		// A missing property keeps what the field already shows, the constructor default on first
		// load.
		if ( null == format ) format = getInitValueFormat();
		setInitValueFormat(format);
		
		String showColumn = (String) outFileNode.getProperty("showFileInitValue");
		if ( null == showColumn ) showColumn = getInitValueFileText();
		setInitValueFileText(showColumn);
	}
	
	@Override
	protected void exportModelFormat() {
		super.exportModelFormat();
		
		if ( null == propertyNode ) return;

		NamedNode outFileNode = propertyNode.getChildWithName("outFile");
		if ( null == outFileNode ) {
			outFileNode = propertyNode.createNamedNode(masterModel, "outFile", 
					propertyNode.getParentNodeClass(), false);
		}
		
		// Written after the parent export, into the same "outFile" child that import reads.
		outFileNode.setProperty(masterModel, "initValueFormat", getInitValueFormat());
		outFileNode.setProperty(masterModel, "showFileInitValue", getInitValueFileText());
	}
	
	public void setInitValueLabel(String value) {
		initValueLabel.setText(value);	
	}
	
	public String getInitValueLabel() {
		return initValueLabel.getText();
	}
	
	public void setInitValueFormat(String value) {
		initValueFormat.setText(value);
	}
	
	public String getInitValueFormat() {
		return initValueFormat.getText();
	}
	
	public void setInitValueFileText(String value) {
		initValueFileChooser.setSelectedItem(value);
	}
	
	public String getInitValueFileText() {
		return (String) initValueFileChooser.getSelectedItem();
	}

	public void clearInitValueFileChooser() {
		initValueFileChooser.removeAllItems();
	}
	
	public void addInitValueFileChooser(String value) {
		initValueFileChooser.addItem(value);
	}
	
	/**
	 * The chooser is emptied first, so a null array leaves it with no items.
	 */
	public void setInitValueFileChooser(String values[]) {
		clearInitValueFileChooser();
		if ( null == values ) return;
		
		for (String item: values) {
			addInitValueFileChooser(item);
		}
	}
}
