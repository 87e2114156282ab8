/*
 * Checks that a ContourStaticList returns every contour added to it, including a negative contour
 * whose level lies below the plane selector's minimum positive level.
 */
package gov.nih.dgarrett.jecand.contour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.primitive.FloatPoint1D;

import org.junit.Test;

/** A contour list hands out every contour it stores (the contours drawn for a plane). */
public class ContourStaticListTest {

	/**
	 * Builds a Contour1D over a two-by-two FloatPoint1D: index 0 of the second dimension holds 1.0
	 * and index 1 holds 2.0. The last constructor argument is false for every contour made here.
	 */
	private static Contour1D contour(int level, boolean isPositive) {
		FloatPoint1D data = new FloatPoint1D(2, 2);
		data.setDataValue(1.0f, 0, 0);
		data.setDataValue(1.0f, 0, 1);
		data.setDataValue(2.0f, 1, 0);
		data.setDataValue(2.0f, 1, 1);
		return new Contour1D(data, level, isPositive, false);
	}

	@Test
	public void negativeContoursBelowTheMinimumPositiveLevelAreIterated() {
		ContourPlaneSelect select = new ContourPlaneSelect(new ElementRange(new int[] {0, 1}, new int[] {64, 64}));
		// Level 3 lies between the two contours added below: the positive one at 4 is above it and
		// the negative one at 1 is below it.
		select.setMinPositiveLevel(3);
		ContourStaticList list = new ContourStaticList(select, new int[] {0, 0, 0, 0, 1}, new int[] {0, 1});
		list.add(contour(4, true));
		list.add(contour(1, false));

		Object[] contours = list.toArray();
		// Two elements means the negative contour below the minimum was not dropped.
		assertEquals(2, contours.length);
		assertNotNull(contours[0]);
		assertNotNull(contours[1]);
	}
}
