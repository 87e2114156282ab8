package gov.nih.dgarrett.jecand.graphics.plotPanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TablePlotPanelTest {

	@Test
	public void aNarrowPanelStillWrapsItsColumns() {
		ColumnList<String,ColumnRange> model = new ColumnList<String,ColumnRange>();
		for (int i = 1; i <= 100; i++) {
			model.add(new ColumnRange<String,ColumnRange>(i, "R" + i));
		}
		LabelPlotHeader header = new LabelPlotHeader();
		header.setModel(model);
		TablePlotPanel panel = new TablePlotPanel();
		panel.setFont(new Font("Dialog", Font.PLAIN, 12));
		panel.setHeader(header);

		// 240 pixels less the 100 for the row label hold fewer than 10 columns of 16 + 2.
		panel.setSize(250, 400);
		panel.componentResized(null);

		assertEquals(10, panel.rangeForLine.length);
		assertEquals(1, panel.rangeForLine[0].getStart());
		assertEquals(10, panel.rangeForLine[0].getEnd());
	}

	@Test
	public void aCheckBoxSplitAcrossTwoLinesIsSelectedOnBoth() throws Exception {
		// On the event thread, so the resize event that setSize posts can't lay the row out again
		// between the lines below.
		SwingUtilities.invokeAndWait(() -> checkBoxSplitAcrossTwoLinesIsSelectedOnBoth());
	}

	private void checkBoxSplitAcrossTwoLinesIsSelectedOnBoth() {
		ColumnList<String,ColumnRange> headerModel = new ColumnList<String,ColumnRange>();
		for (int i = 1; i <= 100; i++) {
			headerModel.add(new ColumnRange<String,ColumnRange>(i, "R" + i));
		}
		LabelPlotHeader header = new LabelPlotHeader();
		header.setModel(headerModel);
		ColumnList<String,ColumnRange> rowModel = new ColumnList<String,ColumnRange>();
		rowModel.add(new ColumnRange<String,ColumnRange>(5, 15, "Split"));
		TablePlotPanel panel = new TablePlotPanel();
		CheckBoxRow row = new CheckBoxRow(panel);
		row.setModel(rowModel);
		panel.setFont(new Font("Dialog", Font.PLAIN, 12));
		panel.setHeader(header);
		panel.addRows(row);

		// Ten columns a line, as above: columns 5 to 15 lie on lines 0 and 1.
		panel.setSize(250, 400);
		panel.componentResized(null);

		AbstractButton first = ((GuiBoxRow<AbstractButton>) row.boxesForLine.get(0)).getColumns().last().getValue();
		AbstractButton second = ((GuiBoxRow<AbstractButton>) row.boxesForLine.get(1)).getColumns().first().getValue();
		first.setSelected(true);
		assertTrue(second.isSelected());
	}
}
