package gov.nih.dgarrett.jecand.graphics.plotXY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class SymbolTableByExpValueModelTest {

	private static SymbolPlot plot(Object key, String groupName) {
		SymbolPlot plot = new SymbolPlotResIDMap<Double>();
		plot.setKey(key);
		plot.setGroupName(groupName);
		return plot;
	}

	/** A group registered after a key already has a plot can still add its own plot for that key. */
	@Test
	public void laterGroupAddsAPlotForAKeyThatAlreadyHasOne() {
		SymbolTableByExpValueModel model = new SymbolTableByExpValueModel();
		model.setData(new ArrayList<Object>());
		model.putGroupID("A", 0);
		SymbolPlot a = plot(Integer.valueOf(7), "A");
		model.putData(a);
		model.putGroupID("B", 1);
		SymbolPlot b = plot(Integer.valueOf(7), "B");

		assertTrue(model.putData(b));

		assertSame(a, model.getSymbolPlot(Integer.valueOf(7), "A"));
		assertSame(b, model.getSymbolPlot(Integer.valueOf(7), "B"));
	}

	/** Deleting one group's plot keeps the key's row while another group still holds a plot for it. */
	@Test
	public void deletingOneGroupsPlotKeepsTheRowOfTheOthers() {
		SymbolTableByExpValueModel model = new SymbolTableByExpValueModel();
		model.setData(new ArrayList<Object>());
		model.putGroupID("A", 0);
		model.putGroupID("B", 1);
		SymbolPlot a = plot(Integer.valueOf(7), "A");
		SymbolPlot b = plot(Integer.valueOf(7), "B");
		model.putData(a);
		model.putData(b);

		model.deleteData(a);

		assertEquals(1, model.getRowCount());
		assertNull(model.getSymbolPlot(Integer.valueOf(7), "A"));
		assertSame(b, model.getSymbolPlot(Integer.valueOf(7), "B"));
		model.deleteData(b);
		assertEquals(0, model.getRowCount());
	}
}
