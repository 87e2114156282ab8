package gov.nih.dgarrett.jecand.matrix;

import static org.junit.Assert.assertEquals;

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
}
