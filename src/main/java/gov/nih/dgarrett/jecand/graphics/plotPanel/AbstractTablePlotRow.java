package gov.nih.dgarrett.jecand.graphics.plotPanel;

import gov.nih.dgarrett.jecand.graphics.GuiBox;

import java.awt.Font;
import java.util.ArrayList;

/**
 * Base row that caches one GuiBox per display line, together with the column range it was built
 * for.
 */
public abstract class AbstractTablePlotRow implements TablePlotRow {

	protected int row = -1;
	protected int height = -1;
	protected int lineSeparator = 2;
	protected String label = null;
	protected Font font = null;
	protected TablePlotModel model = null;

	protected ArrayList<ColumnRange> rangeForLine = new ArrayList<ColumnRange>(6); // In cell-column units
	// Range each cached box in boxesForLine was built for; a box is rebuilt when its range changes.

	protected ArrayList<GuiBox> boxesForLine = new ArrayList<GuiBox>(6);
	protected TablePlotPanel parent = null;

	public AbstractTablePlotRow() {
		this((TablePlotPanel)null);
	}

	public AbstractTablePlotRow(TablePlotPanel myParent) {
		super();
		setParent(myParent);
	}

	/**
	 * Get a GuiBox representing the collect range of cells (in units of ColumnWidth) ranging from
	 * start to end inclusive.
	 * @param line Row of the plot to use for data.
	 * @param start Beginning of the cell (in units of cells) range.
	 * @param end End of the cell (in units of cells) range.
	 * @return GuiBox representing the range.
	 */
	public GuiBox getGuiBoxForLine(int line, int start, int end) { return getGuiBoxForLine(line, new ColumnRange(start, end)); }


	/**
	 * Get a GuiBox representing the collect range of cells (in units of ColumnWidth) ranging from
	 * start to end inclusive.
	 * @param line Row of the plot to use for data.
	 * @param columnRange Range of the cell (in units of cells) of interest.
	 * @return GuiBox representing the range.
	 */
	public GuiBox getGuiBoxForLine(int line, ColumnRange columnRange) {
		// Check arguments
		if (line<0 || null==columnRange) return null;

		// Both lists are padded together, so they stay the same length and index line is valid in
		// each.
		while (boxesForLine.size()<=line) {
			boxesForLine.add((GuiBox)null);
			rangeForLine.add((ColumnRange)null);
		}

		// Check if box is cached for that range/line combination.
		GuiBox guiBox = boxesForLine.get(line);
		ColumnRange prevRange = rangeForLine.get(line);
		// A box is rebuilt when none is cached, no range is recorded, or the range differs by
		// equals. A null result from createGuiBox is cached and is rebuilt on the next call.
		if (null==guiBox || null==prevRange || !columnRange.equals(prevRange)) {
			if (null != guiBox) {
				// The old box is emptied before the new one replaces it in the cache.
				guiBox.removeAll();
				boxesForLine.set(line, (GuiBox)null);
				rangeForLine.set(line, (ColumnRange)null);
			}

			// Create the GuiBox for the line
			guiBox = createGuiBox(columnRange);

			// Cache component so that it only needs to be rebuilt when the range for the line changes
			boxesForLine.set(line, guiBox);
			rangeForLine.set(line, columnRange);
		}
		return guiBox;
	}

	public void updateTruncatedComponents() {}

	public void purgeCache() { purgeCache(0); }
	public void purgeCache(int maxSize) {
		GuiBox guiBox;
		// purgeCache(n) keeps lines below n and clears the rest. Both lists keep their length.
		for (int line=maxSize; line<boxesForLine.size(); line++) {
			guiBox = boxesForLine.get(line);
			if (null != guiBox) guiBox.removeAll();
			boxesForLine.set(line, (GuiBox)null);
			rangeForLine.set(line, (ColumnRange)null);
		}
	}

	protected abstract GuiBox createGuiBox(ColumnRange columnRange);

	public void setRow(int value) { row = value; }
	public int getRow() { return row; }

	public void setHeight(int value) { height = value;}
	public int getHeight() { return height; }

	public void setLineSeparator(int value) { lineSeparator = value; }
	public int getLineSeparator() { return lineSeparator; }

	public void setLabel(String value) { label = value; }
	public String getLabel() { return label;}

	public void setFont(Font value) { font = value; }
	public Font getFont() { return font; }

	public void setParent(TablePlotPanel value) { parent = value; }
	public TablePlotPanel getParent() { return parent; }

	/**
	 * Integer.MIN_VALUE means no model is set.
	 */
	public int getFirstColumnUsed() {
		if (null == model) { return Integer.MIN_VALUE; }
		else { return model.getFirstColumnUsed(); }
	}
	public int getLastColumnUsed() {
		if (null == model) { return Integer.MIN_VALUE; }
		else { return model.getLastColumnUsed(); }
	}

	public void setModel(TablePlotModel value) { model = value; }
	public TablePlotModel getModel() { return model; }

}
