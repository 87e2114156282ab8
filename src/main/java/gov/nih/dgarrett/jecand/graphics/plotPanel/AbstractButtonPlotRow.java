package gov.nih.dgarrett.jecand.graphics.plotPanel;

import gov.nih.dgarrett.jecand.graphics.GuiBox;
import gov.nih.dgarrett.jecand.graphics.ItemButtonModel;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;

public abstract class AbstractButtonPlotRow extends AbstractTablePlotRow implements TablePlotRow {

	protected int alignment = AbstractButton.CENTER;
	protected ButtonGroup buttonGroup = null;

	public AbstractButtonPlotRow() {
		this((TablePlotPanel)null);
	}

	public AbstractButtonPlotRow(TablePlotPanel myParent) {
		super();
		setParent(myParent);
	}

	public void importProperties() {
	}

	public void exportProperties() {
	}

	protected abstract AbstractButton newButton();
	protected abstract ItemButtonModel<ColumnRange<AbstractButton, ColumnRange>> newButtonModel();

	/**
	 * Returns null until a model, a range and a parent are all set. Otherwise it builds one button
	 * per model entry that overlaps columnRange.
	 */
	protected GuiBox createGuiBox(ColumnRange columnRange) {
		// Check arguments
		if (null == model || null == columnRange || null == parent) return null;

		// ****** Build Data Columns ******

		int buttonHeight = height;
		int columnWidth = parent.getColumnWidth();
		int columnSep = parent.getColumnSeparator();
		// A row height of zero or less falls back to the parent's default row height.
		if (buttonHeight<=0) buttonHeight = parent.getDefRowHeight();

		// Get ButtonList from models (if any) within the range for this line.
		ColumnList<AbstractButton, ColumnRange> columns = new ColumnList<AbstractButton, ColumnRange>();
		Iterator<ColumnRange<String,ColumnRange>> iter = model.iterator(columnRange);
		while (iter.hasNext()) {
			ColumnRange<String,ColumnRange> dataColumn = iter.next();
	
			// Depending on the original ColumnRange, build a new one.
			ColumnRange<AbstractButton, ColumnRange> column;
			// A truncated entry keeps its full start and end. updateTruncatedComponents uses the
			// full end to find the other pieces of a button split across lines.
			if (dataColumn instanceof TruncatedColumnRange) {
				TruncatedColumnRange<String, ColumnRange> dataTruncated = (TruncatedColumnRange<String, ColumnRange>) dataColumn;
				TruncatedColumnRange<AbstractButton, ColumnRange> truncated = new TruncatedColumnRange<AbstractButton, ColumnRange>();
				truncated.setFullStart(dataTruncated.getFullStart());
				truncated.setFullEnd(dataTruncated.getFullEnd());
				column = truncated;
			} else {
				column = new ColumnRange<AbstractButton, ColumnRange>();
			}
	
			// Create new button
			AbstractButton aButton = newButton();
	
			// Set appearance
			int buttonColumns = dataColumn.getEnd()-dataColumn.getStart()+1;
			// Example: 3 columns, width 16, separator 2 gives 3 * 18 = 54. GuiBoxRow later resets
			// the three sizes to its own width formula when the row is built.
			int buttonWidth = buttonColumns * (columnWidth+columnSep);
			Dimension buttonSize = new Dimension(buttonWidth, buttonHeight);
			aButton.setMinimumSize(buttonSize);
			aButton.setMaximumSize(buttonSize);
			aButton.setPreferredSize(buttonSize);
			aButton.setText(dataColumn.getValue());
			aButton.setHorizontalAlignment(alignment);
	
			// Add to button group
			if (null != buttonGroup) buttonGroup.add(aButton);
	
			// Set ButtonModel
			ItemButtonModel<ColumnRange<AbstractButton, ColumnRange>> buttonModel = newButtonModel();
			aButton.setModel(buttonModel);
			buttonModel.setItem(column);
	
			// Set column data
			column.setValue(aButton);
			// Start and end come from the entry as clipped to this line's range, not from its full
			// extent.
			column.setStart(dataColumn.getStart());
			column.setEnd(dataColumn.getEnd());
	
			// Added button to box
			columns.add(column);
		}


		// ****** Build GuiBox ******

		// Create new box
		GuiBoxRow<AbstractButton> guiBox = new GuiBoxRow<AbstractButton>(BoxLayout.X_AXIS);

		// The origin is the range start, so gaps are measured from the first column of this line.
		guiBox.setColumnOrigin(columnRange.getStart());
		guiBox.setColumnWidth(parent.getColumnWidth());
		guiBox.setColumnSeparator(parent.getColumnSeparator());
		if (null != label) guiBox.setLabel(new JLabel(label));
		if (null != font) guiBox.setFont(font);
		else guiBox.setFont(parent.getFont());

		// Set appearance
		Dimension parentBoxSize = parent.getBoxSize();
		Dimension rowBoxSize;
		// Same fallback as the button height: zero or less uses the parent's default row height.
		if (height<=0) {
			rowBoxSize = new Dimension(parentBoxSize.width, parent.getDefRowHeight());
		} else {
			rowBoxSize = new Dimension(parentBoxSize.width, height);
		}
		guiBox.setBoxSize(rowBoxSize);



		// setColumns rebuilds the panel. It comes last so the build uses the origin, width,
		// separator and label set above.
		guiBox.setColumns(columns);

		// Return box
		return guiBox;
	}

	/**
	 * Cross link the button models of buttons that were truncated at line borders, so that all parts
	 * of a button split across several lines react together.
	 */
	public void updateTruncatedComponents() {
		// Linear search through all rows. This could quite possibly use some optimization...
		int line = 0;
		boolean endSearch = false;
		AbstractButton button;
		int sz = boxesForLine.size();
		ArrayList<ButtonModel> models = new ArrayList<ButtonModel>(6);
		ArrayList<AbstractButton> buttons = new ArrayList<AbstractButton>(6);
		// The last line is never examined, since a piece ending there has no following line to
		// continue on.
		while (line<(sz-1)) {
			GuiBox lineBox = boxesForLine.get(line);
			if (!(lineBox instanceof GuiBoxRow)) {
				line++;
				continue;
			}
			ColumnList<AbstractButton, ColumnRange> columns = ((GuiBoxRow)lineBox).getColumns();

			if (!columns.isEmpty()) {
				ColumnModel<AbstractButton, ColumnRange> lastColumn = columns.last();
				if (lastColumn instanceof TruncatedColumnRange) {
					// Advance first, so the scan below starts on the line after the truncated
					// piece.
					line++;
					buttons.clear();
					models.clear();
					endSearch = false;

					// Get a list of all buttons that have to line up with lastColumn
					button = lastColumn.getValue();
					buttons.add(button);
					models.add(button.getModel());
					int fullEnd = ((TruncatedColumnRange<AbstractButton, ColumnRange>)lastColumn).getFullEnd();
					// A following line continues the button only while its range starts at or before
					// the button's full end.
					while (line<sz && !endSearch && rangeForLine.get(line).getStart()<=fullEnd) {
						columns = ((GuiBoxRow)boxesForLine.get(line)).getColumns();
						ColumnModel<AbstractButton, ColumnRange> firstColumn = columns.first();
						button = firstColumn.getValue();
						buttons.add(button);
						models.add(button.getModel());
						// A piece ending before the full end means the button continues onto yet
						// another line.
						if (firstColumn.getEnd()<fullEnd) line++;
						else endSearch = true;
					}


					// Cross link all buttonModel/button pairs
					for (int m=0; m<models.size(); m++) {
						// Each model gets every other piece's button as a listener, but never its
						// own, so a change on one piece reaches all the others. A button that is no
						// ItemListener (JButton, JCheckBox, JRadioButton) takes the selected state.
						ButtonModel model = models.get(m);
						for (int b=0; b<buttons.size(); b++) {
							if (b!=m) {
								button = buttons.get(b);
								final AbstractButton other = button;
								model.addItemListener((button instanceof ItemListener) ? (ItemListener)button
										: event -> other.setSelected(ItemEvent.SELECTED == event.getStateChange()));
							}
						}
					}				
				} else {
					line++;
				}
			} else {
				line++;
			}
		}
	}

	public int getAlignment() { return alignment; }
	public void setAlignment(int value) {
		// Only these five alignment constants are accepted. Any other value, or the current one,
		// is ignored.
		if (value!=alignment && (AbstractButton.LEADING==value || AbstractButton.TRAILING==value ||
		AbstractButton.CENTER==value || AbstractButton.LEFT==value || AbstractButton.RIGHT==value)) {
			alignment = value;

			// Update AbstractButtons
			GuiBox guiBox;
			ColumnList<AbstractButton, ColumnRange> columns;
			// Only GuiBoxRow entries are updated. Null cache slots fail the instanceof test and
			// are skipped.
			for (Iterator<GuiBox> iter=boxesForLine.iterator(); iter.hasNext();) {
				guiBox = iter.next();
				if (guiBox instanceof GuiBoxRow) {
					columns = ((GuiBoxRow)guiBox).getColumns();
					for (ColumnModel<AbstractButton, ColumnRange> column : columns) {
						AbstractButton aButton = column.getValue();
						if (null != aButton) aButton.setHorizontalAlignment(alignment);
					}
				}
			}
		}
	}

}
