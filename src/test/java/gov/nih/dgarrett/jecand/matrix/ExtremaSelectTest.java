package gov.nih.dgarrett.jecand.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.primitive.DoubleData1D;

import org.junit.Test;

public class ExtremaSelectTest {

	@Test
	public void reversedBoundsOnOneAxisLeaveTheOtherAxis() {
		DoubleData1D min = new DoubleData1D(2);
		DoubleData1D max = new DoubleData1D(2);
		// Axis 0 is given high to low, as on a PPM axis; axis 1 low to high
		min.setDataValue(50.0, 0);
		max.setDataValue(20.0, 0);
		min.setDataValue(10.0, 1);
		max.setDataValue(30.0, 1);
		ExtremaSelect select = new ExtremaSelect();
		select.setFullSize(new int[] {100, 100});
		select.setPositionFilter(min, max);
		assertEquals(20.0, select.getDoublePositionMin(0), 0.0);
		assertEquals(50.0, select.getDoublePositionMax(0), 0.0);
		assertEquals(10.0, select.getDoublePositionMin(1), 0.0);
		assertEquals(30.0, select.getDoublePositionMax(1), 0.0);
	}

	private static DoubleData1D xy(double x, double y) {
		DoubleData1D position = new DoubleData1D(2);
		position.setDataValue(x, 0);
		position.setDataValue(y, 1);
		return position;
	}

	@Test
	public void wrapOnOneAxisOutlastsBoundsSetLater() {
		ExtremaSelect select = new ExtremaSelect();
		select.setFullSize(new int[] {100, 100});
		// Axis 0 runs from 80 past the end to 110, so it wraps round to 10
		select.setPositionFilter(xy(80.0, 10.0), xy(110.0, 30.0));
		ExtremaPoint wrappedPoint = new ExtremaPoint(1, xy(5.0, 20.0), 1.0);
		assertTrue(select.checkData(wrappedPoint));
		// A bound on the other axis, and the bounds given back as they are read
		select.setPositionMax(40.0, 1);
		assertTrue(select.checkData(wrappedPoint));
		select.setPositionFilter(select.getPositionMin(), select.getPositionMax());
		assertTrue(select.checkData(wrappedPoint));
		// A new lower bound on the wrapped axis ends the wrap
		select.setPositionMin(60.0, 0);
		assertFalse(select.checkData(wrappedPoint));
	}
}
