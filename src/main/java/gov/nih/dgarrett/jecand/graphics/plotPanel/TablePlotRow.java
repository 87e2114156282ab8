/*
 * A row of a TablePlotPanel: it loads and saves its properties, reports its used column span, and
 * supplies one GuiBox per display line for a given column range, caching them until purged.
 */
package gov.nih.dgarrett.jecand.graphics.plotPanel;

import gov.nih.dgarrett.jecand.graphics.GuiBox;

import java.awt.Font;

public interface TablePlotRow
	{
	void importProperties();
	void exportProperties();
	
	void purgeCache();
	void purgeCache(int lineNumb);
	
	public void updateTruncatedComponents();
	
	void setRow(int data);
	int getRow();
	
	void setHeight(int data);
	int getHeight();
	
	void setLabel(String data);
	String getLabel();
	
	void setFont(Font data);
	Font getFont();
	
	void setParent(TablePlotPanel newParent);
	TablePlotPanel getParent();
	
	int getFirstColumnUsed();
	int getLastColumnUsed();
	
	void setModel(TablePlotModel model);
	TablePlotModel getModel();
	
	GuiBox getGuiBoxForLine(int lineNumb, int firstColumn, int lastColumn);
	GuiBox getGuiBoxForLine(int lineNumb, ColumnRange thisRange);
	}
