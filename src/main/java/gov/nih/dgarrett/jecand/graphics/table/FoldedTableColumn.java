/*
 * A TableColumn that also records which folded line it belongs to, plus a position and a debug
 * level. The constructors without a width use a width of 75, and the no-argument constructor uses
 * model index 0.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class FoldedTableColumn
	extends TableColumn
	{
	protected int position= 0;
	/**
	 * FoldedColumnModel sets this value and reads it back to group columns into lines and to find
	 * where each line ends.
	 */
	protected int line= 0;
	protected int debugLevel= 0;
	public FoldedTableColumn()
		{
		super(0, 75, null, null);
		}
	public FoldedTableColumn(int modelIndex)
		{
		super(modelIndex, 75, null, null);
		}
	public FoldedTableColumn(int modelIndex, int width)
		{
		super(modelIndex, width, null, null);
		}
	public FoldedTableColumn(int modelIndex, int width, TableCellRenderer cellRenderer, TableCellEditor cellEditor)
		{
		super(modelIndex, width, cellRenderer, cellEditor);
		}
	public int getPosition()
		{
		return position;
		}
	public void setPosition(int value)
		{
		position= value;
		}
	public int getLine()
		{
		return line;
		}
	public void setLine(int value)
		{
		line= value;
		}
	public int getDebugLevel()
		{
		return debugLevel;
		}
	public void setDebugLevel(int value)
		{
		debugLevel= value;
		}
	}
