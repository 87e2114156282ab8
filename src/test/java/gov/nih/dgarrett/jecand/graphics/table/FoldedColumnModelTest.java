/*
 * Checks how FoldedColumnModel sizes row header columns and places them on lines when they are
 * stacked.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FoldedColumnModelTest {

	/**
	 * Builds a column whose value is the row object itself, with the given name and preferred
	 * width.
	 */
	private static ColumnValue column(String name, int width) {
		AbstractColumnValue value = new AbstractColumnValue() {
			public Object getValue(Object source) { return source; }
		};
		value.setName(name);
		value.setWidth(width);
		return value;
	}

	@Test
	public void stackedRowHeaderColumnsShareOneWidthOnTheirOwnLines() {
		ListTableModel<Object> dataModel = new ListTableModel<Object>();
		dataModel.addColumnValues(column("ID", 40));
		dataModel.addColumnValues(column("Name", 90));
		dataModel.addColumnValues(column("HN", 50));
		dataModel.addColumnValues(column("N", 60));
		FoldedColumnModel columnModel = new FoldedColumnModel();
		columnModel.setRowHeaderCount(2);
		columnModel.setStackRowHeader(true);

		columnModel.createTableColumns(dataModel);

		assertEquals(90, columnModel.getColumn(0).getPreferredWidth());
		assertEquals(90, columnModel.getColumn(1).getPreferredWidth());
		assertEquals(0, columnModel.getLine(0));
		assertEquals(1, columnModel.getLine(1));
		assertEquals(60, columnModel.getColumn(3).getPreferredWidth());
	}
}
