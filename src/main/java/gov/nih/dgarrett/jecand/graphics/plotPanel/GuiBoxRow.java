package gov.nih.dgarrett.jecand.graphics.plotPanel;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.GuiBox;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Supply GuiBoxRow a TreeSet representing the column numbers and the components for those
 * locations and it will create a label followed by the components, separated by struts, placed
 * at the locations representing their columns.
 */
public class GuiBoxRow<T extends JComponent> extends AGuiBox implements GuiBox {

	/**
	 * Gaps before the first component are measured from this column.
	 */
	protected int columnOrigin = 1; // Leftmost column position (if any JComponent starts after this, fill in with space).
	protected ColumnList<T,ColumnRange> columns = null;
	protected int columnWidth = 16;
	protected int columnSeparator = 2;
	protected JLabel label = null;

	// ***** Constructors, Builders *****

	public GuiBoxRow() { this(BoxLayout.Y_AXIS, (NamedNode)null); }
	public GuiBoxRow(int axis) { this(axis, (NamedNode)null); }
	public GuiBoxRow(NamedNode propertyNode) { this(BoxLayout.Y_AXIS, propertyNode); }
	public GuiBoxRow(int axis, NamedNode propertyNode) {
		super(axis);
		boxAxis = axis;
		if (null != propertyNode) setPropertyNode(propertyNode);
	}

	/**
	 * Rebuilds the row from scratch. Every setter below calls it, so each setter redoes the whole
	 * layout.
	 */
	public void buildPanel() {
		this.removeAll();
		addPropertyComponents();
	}

	protected void addPropertyComponents() {

		// Create and add label
		if (null != label) {
			// The label takes labelSize's width and the row's height.
			Dimension rowLabelSize = new Dimension(labelSize.width, boxSize.height);
			label.setMinimumSize(rowLabelSize);
			label.setMaximumSize(rowLabelSize);
			label.setPreferredSize(rowLabelSize);
			add(label);
		}

		if (null==columns || 0==columns.size()) {
			// Blank Line
			if (null==label) add(Box.createRigidArea(boxSize));
			add(Box.createHorizontalGlue());
		} else {

			// ***** For Each Column *****

			Dimension columnSize = new Dimension(columnWidth, boxSize.height);
			JComponent value;
			int start, end;
			int prevStart = Integer.MIN_VALUE;
			// Starting one before the origin means a first column at the origin gets no gap.
			// Example: origin 1 and first start 4 leave a 3-column gap.
			int prevEnd = columnOrigin-1; // Make sure previous starts at end.
			int spacer;
			int numColumns;
			// A separator strut goes between components, never before the first.
			for (ColumnModel<T,ColumnRange> column : columns) {

				// ***** Add/Configure Space Glue *****

				if (prevStart != Integer.MIN_VALUE) add(Box.createHorizontalStrut(columnSeparator));

				value = column.getValue();
				start = column.getStart();
				end = column.getEnd();

				// ***** Add Gap *****

				// Special number of columns gap
				if (start>(prevEnd+1)) {
					// Example: prevEnd 2, start 6, width 16, separator 2 give 3 empty columns, 3 *
					// 18 = 54 pixels.
					numColumns = start-prevEnd-1;
					spacer = numColumns*(columnWidth+columnSeparator);
					add(Box.createHorizontalStrut(spacer));
				}

				// ***** Add JComponent *****

				numColumns = end-start+1;
				Dimension valueSize;
				if (1==numColumns) valueSize = columnSize;
				else {
					// n columns contain n-1 inner separators. Example: 3 columns, width 16,
					// separator 2 give 48 + 4 = 52.
					int valueWidth = (numColumns*columnWidth) + ((numColumns-1)*columnSeparator);
					valueSize = new Dimension(valueWidth, boxSize.height);
				}
				// These override any sizes the caller set on the component.
				value.setMinimumSize(valueSize);
				value.setMaximumSize(valueSize);
				value.setPreferredSize(valueSize);
				add(value);
				prevEnd = end;
				prevStart = start;
			}

			// ***** Add Right Glue *****

			add(Box.createHorizontalGlue());
		}
	}

	public void updateContainer() {}

	/**
	 * Set the columns for this line.
	 * @param value Columns holding the components to display and their positions.
	 */
	public void setColumns(ColumnList<T,ColumnRange> value) { 
		columns = value;
		buildPanel();
	}
	public ColumnList<T,ColumnRange> getColumns() { return columns; }

	public void setColumnOrigin(int value) {
		columnOrigin = value;
		buildPanel();
	}
	public int getColumnOrigin() { return columnOrigin; }

	public void setColumnWidth(int value) {
		columnWidth = value;
		buildPanel();
	}
	public int getColumnWidth() { return columnWidth; }

	public void setColumnSeparator(int value) {
		columnSeparator = value;
		buildPanel();
	}
	public int getColumnSeparator() { return columnSeparator; }

	public void setLabel(JLabel value) {
		label = value;
		buildPanel();
	}
	public JLabel getLabel() { return label; } 

}
