package gov.nih.dgarrett.jecand.graphics.plotPanel;

import static org.junit.Assert.assertEquals;

import java.awt.Font;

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
}
