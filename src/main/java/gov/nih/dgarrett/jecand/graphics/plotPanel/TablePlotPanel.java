/*
 * Lays out a table of plot rows, a header plus TablePlotRow objects, inside a vertical scroll
 * pane, splitting the used column span into several lines when wrapRow is set. Every change (a
 * setter, a row edit, a resize or a property load) runs updateBoxesForLine. That method sizes the
 * lines through updateColumnLines, asks the header and each row for one GuiBox per line, stacks
 * them in a vertical Box per line, and sets rebuildPanel. addPropertyComponents later moves those
 * line boxes into the scroll view and clears the flag, and the setters call buildPanel only while
 * the flag is set.
 */
package gov.nih.dgarrett.jecand.graphics.plotPanel;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.GuiBox;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JScrollPane;

public class TablePlotPanel extends AGuiBox implements ComponentListener, WithMasterModel, WithDebugLevel
	{
	/**
	 * When columnMultiple is zero or less, a positive value here is kept and a value of zero or
	 * less is derived from the width; otherwise updateColumnLines recomputes it on every layout.
	 */
	protected int columnPerLine = 0;
	
	protected boolean wrapRow = true;
	
	protected int minPanelWidth = 200;
	/**
	 * Preferred scroll pane width, also used as the wrap width while the component itself is still
	 * narrower than 20 pixels.
	 */
	protected int panelWidth = 700;
	protected int maxPanelWidth = 1800;
	protected int minPanelHeight = 200;
	protected int panelHeight = 400;
	protected int maxPanelHeight = 1000;

	protected String name = null;
	protected int defRowHeight = 16;
	protected int rowSeparator = 4;
	protected int preferredColumnWidth = 16;
	/**
	 * When positive, columnPerLine is rounded down to a multiple of this, but never below one
	 * multiple.
	 */
	protected int columnMultiple = 10;
	protected int columnWidth = 16;
	protected int columnSeparator = 2;
	
	/**
	 * Parallel arrays with one entry per displayed line: the column range of the line and the
	 * vertical Box holding its header and row boxes.
	 */
	protected ColumnRange[] rangeForLine = null;
	protected Box[] boxesForLine = null;
	
	protected TablePlotHeader header = null;
	protected ArrayList<TablePlotRow> rows = new ArrayList<TablePlotRow>(4);
	
	protected Box scrollView = Box.createVerticalBox();
	protected JScrollPane scrollPane = new JScrollPane(scrollView);

	/**
	 * Set by each full relayout and cleared by addPropertyComponents, so it tells callers whether
	 * the scroll view still holds stale line boxes.
	 */
	protected boolean rebuildPanel = true;
	
	protected int debugLevel = 0;
	
	public TablePlotPanel()
		{
		super();
		
		add(scrollPane);
		addComponentListener(this);
		
		// Only an exact TablePlotPanel builds here; in a subclass this constructor runs before the
		// subclass's field initializers, so building would see them unset.
		if (this.getClass() == TablePlotPanel.class)
			{
			buildPanel();
			}
		}
	/**
	 * Gate for addPropertyComponents: a panel with no rows, no header or no computed lines is left
	 * unbuilt.
	 */
	public boolean componentsExists()
		{
		if (null == header) { return(false); }
		if (null == rows) { return(false); }
		if (0 == rows.size()) { return(false); }
		if (null == rangeForLine) { return(false); }
		if (null == boxesForLine) { return(false); }
		
		if (null == scrollView) { return(false); }
		if (null == scrollPane) { return(false); }
	
		if (rangeForLine.length != boxesForLine.length) { return(false); }
		return(true);
		}
	
	/**
	 * Pushes labelSize into every GuiBox of each line, then fixes each line Box at the width of
	 * its widest child and the summed height of its children, so BoxLayout neither stretches nor
	 * squeezes the lines.
	 */
	protected void updateDimensions()
		{
		if (null == boxesForLine) 
			{
			return;
			}
		
		// Determine maximum line width.
		int sumHeight = 0;
		int maxWidth = 0;
		for (Box aBox : boxesForLine)
			{
			maxWidth = 0;
			sumHeight = 0;
			Component[] components = aBox.getComponents();
			for (int i = 0; i < components.length; i++)
				{
				if (components[i] instanceof GuiBox)
					{
					GuiBox guiBox = (GuiBox) components[i];
					guiBox.setLabelSize(labelSize);
					Dimension guiBoxSize = guiBox.getBoxSize();
					sumHeight += guiBoxSize.height;
					if (guiBoxSize.width > maxWidth)
						{
						maxWidth = guiBoxSize.width;
						}
					}
				}
			Dimension guiBoxSize = new Dimension(maxWidth, sumHeight);
			aBox.setMinimumSize(guiBoxSize);
			aBox.setMaximumSize(guiBoxSize);
			aBox.setPreferredSize(guiBoxSize);
			}
		
		
		}
	/**
	 * Works out columnWidth, columnPerLine and the number of lines for the header's column span.
	 * It reallocates the two line arrays only when the line count changes, and does nothing on an
	 * empty span (last before first).
	 */
	protected void updateColumnLines()
		{
		if (null == header) { return; }
		if (panelWidth < 15) { return; }
		if (null == boxSize) { return; }
		if (header.getLastColumnUsed() < header.getFirstColumnUsed()) { return; }
		
		int numbLines = 1;
		int fullColumnWidth = 10;
		int numbColumns = 1 + header.getLastColumnUsed() - header.getFirstColumnUsed();
		if (wrapRow)
			{
			if (getWidth() < 20)
				{
				boxSize.width = panelWidth;
				}
			else
				{
				boxSize.width = getWidth() - 10;
				}

			// With wrapping, the space left of the label is shared among the columns, e.g. width
			// 710 gives boxSize.width 700, and a 100-pixel label leaves 600.
			fullColumnWidth = boxSize.width - labelSize.width;
				
			if (columnMultiple <= 0)
				{
				columnWidth = preferredColumnWidth;
				if (columnPerLine <= 0)
					{
					columnPerLine = Math.max(1, fullColumnWidth / (columnSeparator + preferredColumnWidth));
					}
				}
			else
				{
				// With 600 pixels, separator 2, preferred width 16 and multiple 10: 600/18 = 33
				// columns, rounded down to 30; each column then gets 600/30 - 2 = 18 pixels.
				int prefColumnPerLine = fullColumnWidth / (columnSeparator + preferredColumnWidth);
				columnPerLine = Math.max(columnMultiple, columnMultiple * (prefColumnPerLine / columnMultiple));
				columnWidth = (fullColumnWidth / columnPerLine ) - columnSeparator;
				}
			}
		else
			{
			columnWidth = preferredColumnWidth;
			// Without wrapping, every column gets its preferred width, so columnPerLine equals
			// numbColumns and everything fits on one line, scrolled horizontally.
			fullColumnWidth = numbColumns * (columnSeparator + columnWidth);
			boxSize.width = labelSize.width + 10 + fullColumnWidth;
			columnPerLine = fullColumnWidth / (columnWidth + columnSeparator);
			}
		// Ceiling division: 100 columns at 30 per line gives 3 full lines plus one line holding
		// the remaining 10.
		numbLines = numbColumns / columnPerLine;
		if (0 != numbColumns % columnPerLine) { numbLines++; }
		
		if (0 == numbLines)
			{
			rangeForLine = null;
			boxesForLine = null;
			}
		else
			{
			// New arrays are filled with null so that updateBoxesForLine creates fresh boxes; the
			// old boxes are emptied before being dropped.
			if ((null == rangeForLine) || (numbLines != rangeForLine.length))
				{
				rangeForLine = new ColumnRange[numbLines];
				for (int i=0; i<numbLines; i++) { rangeForLine[i] = null; }
				}
			if ((null == boxesForLine) || (numbLines != boxesForLine.length))
				{
				if (null != boxesForLine)
					{
					for (int i=0; i<boxesForLine.length; i++)
						{
						if (null != boxesForLine[i])
							{
							boxesForLine[i].removeAll();
							}
						}
					}
				boxesForLine = new Box[numbLines];
				for (int i=0; i<numbLines; i++) { boxesForLine[i] = null; }
				}
			}
		
		}
	/**
	 * Rebuilds the contents of every line box from the current header and rows. Each line covers
	 * columnPerLine consecutive columns, clipped at the last column; columns 0 to 99 at 30 per
	 * line give the ranges 0-29, 30-59, 60-89 and 90-99.
	 */
	protected void updateBoxesForLine()
		{
		if (null == header) { return; }
		if (null == rows) { return; }
		
		updateColumnLines();
		
		if (null == rangeForLine) { return; }
		
		int lastColumn = header.getLastColumnUsed();
		int colStart = header.getFirstColumnUsed();
		for (int i=0; i < rangeForLine.length; i++)
			{
			int colEnd = colStart + columnPerLine - 1;
			if (colEnd > lastColumn)
				{
				colEnd = lastColumn;
				}
			rangeForLine[i] = new ColumnRange<>(colStart, colEnd);
			if (null == boxesForLine[i])
				{
				boxesForLine[i] = Box.createVerticalBox();
				}
			else
				{
				boxesForLine[i].removeAll();
				}
				
			// The header goes above the rows when isAtTop, otherwise below them after the loop, so
			// each line shows it exactly once.
			if ((null != header) && header.isAtTop())
				{
				GuiBox guiBox = header.getGuiBoxForLine(i, rangeForLine[i]);
				if (guiBox instanceof Component)
					{
					boxesForLine[i].add((Component) guiBox);
					}
				}	
				
			for (TablePlotRow row : rows)
				{
				if (null == row) { continue; }
				GuiBox guiBox = row.getGuiBoxForLine(i, rangeForLine[i]);
				if (guiBox instanceof Component)
					{
					boxesForLine[i].add((Component) guiBox);
					}
				
				}
				
			if ((null != header) && ( ! header.isAtTop()))
				{
				GuiBox guiBox = header.getGuiBoxForLine(i, rangeForLine[i]);
				if (guiBox instanceof Component)
					{
					boxesForLine[i].add((Component) guiBox);
					}
				}
				
			colStart = colEnd + 1;
			}
		
		// Runs after every line is filled and before updateDimensions, so the measured sizes
		// reflect the rows' adjusted components.
		for (TablePlotRow row : rows)
			{
			row.updateTruncatedComponents();
			}
		
		updateDimensions();
		
		// Passes the current line count so the header and rows can discard what they hold for
		// lines that no longer exist.
		if (null != header ) { header.purgeCache(rangeForLine.length); }
		if (null != rows )
			{
			for (TablePlotRow row : rows)
				{
				if (null == row) { continue; }
				row.purgeCache(rangeForLine.length);
				}
			}
		rebuildPanel = true;	
		}
	protected void purgeCacheInRows()
		{
		if (null != header )
			{
			header.purgeCache();
			}
		
		for (TablePlotRow row : rows)
			{
			if (null == row) { continue; }
			row.purgeCache();
			}
		}
	/**
	 * Refills the scroll view with the line boxes and applies the min, preferred and max sizes to
	 * the scroll pane.
	 */
	@Override
	protected void addPropertyComponents()
		{
		
		if (! componentsExists())
			{
			return;
			}
			
		Dimension minScrollSize = new Dimension(minPanelWidth, minPanelHeight);
		Dimension prefScrollSize = new Dimension(panelWidth, panelHeight);
		Dimension maxScrollSize = new Dimension(maxPanelWidth, maxPanelHeight);
		
		scrollView.removeAll();
		
		
		for (int i = 0; i < boxesForLine.length; i++)
			{
			scrollView.add(boxesForLine[i]);
			// A strut of rowSeparator pixels goes only between lines, not after the last one.
			if (i+1 < boxesForLine.length)
				{
				scrollView.add(Box.createVerticalStrut(rowSeparator));
				}
			
			boxesForLine[i].getSize();
			}
		
		scrollPane.setMinimumSize(minScrollSize);
		scrollPane.setPreferredSize(prefScrollSize);
		scrollPane.setMaximumSize(maxScrollSize);
		// Wrapped lines are sized to the visible width, so only the unwrapped layout needs a
		// horizontal scroll bar.
		if (wrapRow)
			{
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			}
		else
			{
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			}
		
		rebuildPanel = false;
		}
	
	@Override
	public void updateContainer()
		{
		importProperties();
		if (null != header) { header.importProperties(); }
		if (null != rows)
			{
			Iterator<TablePlotRow> iter = rows.iterator();
			while (iter.hasNext())
				{
				iter.next().importProperties();
				}
			}
		updateBoxesForLine();
		setModified(false);
		}
	@Override
	public void saveProperties()
		{
		exportProperties();
		if (null != header) { header.exportProperties(); }
		if (null != rows)
			{
			Iterator<TablePlotRow> iter = rows.iterator();
			while (iter.hasNext())
				{
				iter.next().exportProperties();
				}
			}
		super.saveProperties();
		}
	/**
	 * Reads the layout settings from the property node, with defaults for missing keys. The width
	 * limits default to 700 and the height limits to 400, which differs from the field
	 * initializers, and panelWidth and panelHeight are not read. A stored value of another type
	 * fails the cast with ClassCastException.
	 */
	protected void importProperties()
		{
		if (null == propertyNode) { return; }
		
		Integer iValue = null;
		
		iValue = (Integer) propertyNode.getProperty("columnPerLine");
		columnPerLine = (null == iValue) ? 0 : iValue.intValue();
		wrapRow = propertyNode.getBooleanProperty("wrapRow", true);
		
		iValue = (Integer) propertyNode.getProperty("minPanelWidth");
		minPanelWidth = (null == iValue) ? 700 : iValue.intValue();
		iValue = (Integer) propertyNode.getProperty("maxPanelWidth");
		maxPanelWidth = (null == iValue) ? 700 : iValue.intValue();
		iValue = (Integer) propertyNode.getProperty("minPanelHeight");
		minPanelHeight = (null == iValue) ? 400 : iValue.intValue();
		iValue = (Integer) propertyNode.getProperty("maxPanelHeight");
		maxPanelHeight = (null == iValue) ? 400 : iValue.intValue();
		name = (String) propertyNode.getProperty("name");
		
		iValue = (Integer) propertyNode.getProperty("defRowHeight");
		defRowHeight = (null == iValue) ? 16 : iValue.intValue();
		iValue = (Integer) propertyNode.getProperty("rowSeparator");
		rowSeparator = (null == iValue) ? 4 : iValue.intValue();
		iValue = (Integer) propertyNode.getProperty("preferredColumnWidth");
		preferredColumnWidth = (null == iValue) ? 16 : iValue.intValue();
		iValue = (Integer) propertyNode.getProperty("columnMultiple");
		columnMultiple = (null == iValue) ? 10 : iValue.intValue();
		iValue = (Integer) propertyNode.getProperty("columnWidth");
		columnWidth = (null == iValue) ? 16 : iValue.intValue();
		iValue = (Integer) propertyNode.getProperty("columnSeparator");
		columnSeparator = (null == iValue) ? 2 : iValue.intValue();
		}
	protected void exportProperties()
		{
		// The column span is written only when a header exists, and panelWidth and panelHeight are
		// not stored.
		if (null == propertyNode) { return; }
		
		if (null != header)
			{
			propertyNode.setProperty(masterModel, "firstColumn", Integer.valueOf(header.getFirstColumnUsed()));
			propertyNode.setProperty(masterModel, "lastColumn", Integer.valueOf(header.getLastColumnUsed()));
			}
		
		propertyNode.setProperty(masterModel, "columnPerLine", Integer.valueOf(columnPerLine));
		propertyNode.setProperty(masterModel, "wrapRow", Boolean.valueOf(wrapRow));
		propertyNode.setProperty(masterModel, "minPanelWidth", Integer.valueOf(minPanelWidth));
		propertyNode.setProperty(masterModel, "maxPanelWidth", Integer.valueOf(maxPanelWidth));
		propertyNode.setProperty(masterModel, "minPanelHeight", Integer.valueOf(minPanelHeight));
		propertyNode.setProperty(masterModel, "maxPanelHeight", Integer.valueOf(maxPanelHeight));
		propertyNode.setProperty(masterModel, "name", name);
		propertyNode.setProperty(masterModel, "defRowHeight", Integer.valueOf(defRowHeight));
		propertyNode.setProperty(masterModel, "rowSeparator", Integer.valueOf(rowSeparator));
		propertyNode.setProperty(masterModel, "preferredColumnWidth", Integer.valueOf(preferredColumnWidth));
		propertyNode.setProperty(masterModel, "columnMultiple", Integer.valueOf(columnMultiple));
		propertyNode.setProperty(masterModel, "columnWidth", Integer.valueOf(columnWidth));
		propertyNode.setProperty(masterModel, "columnSeparator", Integer.valueOf(columnSeparator));
		}
	@Override
	public void setPropertyNode(NamedNode value)
		{
		super.setPropertyNode(value);
		
		updateContainer();
		if (rebuildPanel)
			{
			buildPanel();
			}
		}
	/**
	 * With no header the first and last columns are 0 and -1, an empty span that updateColumnLines
	 * refuses to lay out.
	 */
	public int getFirstColumn()
		{
		if (null != header)
			{
			return(header.getFirstColumnUsed());
			}
		else
			{
			return(0);
			}
		}
	public int getLastColumn()
		{
		if (null != header)
			{
			return(header.getLastColumnUsed());
			}
		else
			{
			return(-1);
			}
		
		}

	
	/**
	 * Switching wrapping changes how columns are split, so the lines are recomputed at once.
	 */
	public void setWrapRow(boolean value)
		{
		wrapRow = value;
		updateBoxesForLine();
		if (rebuildPanel)
			{
			buildPanel();
			}
		}
	public boolean isWrapRow()
		{
		return(wrapRow);
		}
	
	/**
	 * Returns the persisted name field rather than the name stored by Component.
	 */
	@Override
	public String getName()
		{
		return(name);
		}
	@Override
	public void setName(String value)
		{
		name = value;
		}
	public int getDefRowHeight()
		{
		return(defRowHeight);
		}
	/**
	 * Purges the header and row caches before the relayout, so that boxes built for the old row
	 * height are not reused.
	 */
	public void setDefRowHeight(int value)
		{
		defRowHeight = value;
		purgeCacheInRows();
		updateBoxesForLine();
		
		if (rebuildPanel)
			{
			buildPanel();
			}
		}
	public int getRowSeparator()
		{
		return(rowSeparator);
		}
	public void setRowSeparator(int value)
		{
		rowSeparator = value;
		updateBoxesForLine();
		
		if (rebuildPanel)
			{
			buildPanel();
			}
		}
	public int getMinPanelWidth()
		{
		return(minPanelWidth);
		}
	/**
	 * Like the other layout setters, this relays out and then rebuilds. buildPanel is skipped only
	 * when the relayout returns early (no header, no rows or no column span) and rebuildPanel was
	 * already cleared.
	 */
	public void setMinPanelWidth(int value)
		{
		minPanelWidth = value;
		updateBoxesForLine();
		
		if (rebuildPanel)
			{
			buildPanel();
			}
		}
	public int getMaxPanelWidth()
		{
		return(maxPanelWidth);
		}
	public void setMaxPanelWidth(int value)
		{
		maxPanelWidth = value;
		updateBoxesForLine();
		
		if (rebuildPanel)
			{
			buildPanel();
			}
		}
	public int getMinPanelHeight()
		{
		return(minPanelHeight);
		}
	public void setMinPanelHeight(int value)
		{
		minPanelHeight = value;
		updateBoxesForLine();
		
		if (rebuildPanel)
			{
			buildPanel();
			}
		}
	public int getMaxPanelHeight()
		{
		return(maxPanelHeight);
		}
	public void setMaxPanelHeight(int value)
		{
		maxPanelHeight = value;
		updateBoxesForLine();
		
		if (rebuildPanel)
			{
			buildPanel();
			}
		}
	public int getPreferredColumnWidth()
		{
		return(preferredColumnWidth);
		}
	public void setPreferredColumnWidth(int value)
		{
		preferredColumnWidth = value;
		updateBoxesForLine();
		if (rebuildPanel)
			{
			buildPanel();
			}
		}
	public int getColumnWidth()
		{
		return(columnWidth);
		}
	public int getColumnMultiple()
		{
		return(columnMultiple);
		}
	public void setColumnMultiple(int value)
		{
		columnMultiple = value;
		updateBoxesForLine();
		
		if (rebuildPanel)
			{
			buildPanel();
			}
		}
	public int getColumnSeparator()
		{
		return(columnSeparator);
		}
	public void setColumnSeparator(int value)
		{
		columnSeparator = value;
		updateBoxesForLine();
		
		if (rebuildPanel)
			{
			buildPanel();
			}
		}
	
	public TablePlotHeader getHeader()
		{
		return(header);
		}
	/**
	 * The header receives this panel as its parent before the relayout asks it for per-line boxes.
	 */
	public void setHeader(TablePlotHeader value)
		{
		header = value;
		if (null != header)
			{
			header.setParent(this);
			}
		updateBoxesForLine();
		if (rebuildPanel)
			{
			buildPanel();
			}
		}
	
	public boolean containsRows(TablePlotRow value)
		{
		return(rows.contains(value));
		}
	/**
	 * Null and duplicate rows are ignored; an accepted row receives this panel as its parent and
	 * the panel is always rebuilt.
	 */
	public void addRows(TablePlotRow value)
		{
		if ((null != value) && ( ! rows.contains(value)))
			{
			value.setParent(this);
			rows.add(value);
			updateBoxesForLine();
			
			buildPanel();
			}
		}
	/**
	 * Replaces the row at indx only when the index is in range and the new row is not already in
	 * the list.
	 */
	public void setRows(int indx, TablePlotRow value)
		{
		if ((null != value) && (indx >= 0) && (indx < rows.size()) &&  ( ! rows.contains(value)))
			{
			rows.set(indx, value);
			updateBoxesForLine();
			
			buildPanel();
			}
		}
	public void removeRows(int indx)
		{
		if ((indx >= 0) && (indx < rows.size()))
			{
			rows.remove(indx);
			
			updateBoxesForLine();
			
			buildPanel();
			}
		}
	public void removeRows(TablePlotRow value) 
		{
		if (rows.contains(value))
			{
			rows.remove(value);
			
			updateBoxesForLine();
			
			buildPanel();
			}
		}
	public void clearRows()
		{
		rows.clear();
		updateBoxesForLine();
		
		buildPanel();
		}
	/**
	 * Appends every element as given, without the duplicate check or the setParent call that
	 * addRows applies.
	 */
	public void addAllRows(Collection<TablePlotRow> value)
		{
		if (null == value) { return; }
		
		rows.addAll(value);
		updateBoxesForLine();
		buildPanel();
		}
	public void addAllRows(TablePlotRow[] value)
		{
		if (null == value) { return; }
		
		rows.addAll(Arrays.asList(value));
		updateBoxesForLine();
		buildPanel();
		}
	
	public Iterator<TablePlotRow> iterateRows()
		{
		return(rows.iterator());
		}
	@Override
	public int getDebugLevel()
		{
		return(this.debugLevel);
		}
	@Override
	public void setDebugLevel(int value)
		{
		this.debugLevel = value;
		}
	
	/**
	 * Only a wrapped layout depends on the width, so an unwrapped panel ignores resizes.
	 */
	@Override
	public void componentResized(ComponentEvent e)
		{
		if (wrapRow)
			{
			updateBoxesForLine();
			buildPanel();
			}
		
		}
	@Override
	public void componentMoved(ComponentEvent e)
		{	
		}
	@Override
	public void componentShown(ComponentEvent e)
		{
		
		}
	@Override
	public void componentHidden(ComponentEvent e)
		{
		
		}

	}
