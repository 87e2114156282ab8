/*
 * Fills a 5×5 float grid with the same value 7 and checks that optimizePosition returns the picked
 * position (2, 3) unchanged, with zero tolerance.
 */
package gov.nih.dgarrett.jecand.matrix;

import static org.junit.Assert.assertArrayEquals;

import gov.nih.dgarrett.jecand.primitive.FloatData1D;

import org.junit.Test;

public class ParabolaFittedFloatTest {

	@Test
	public void flatTopKeepsThePickedPoint() {
		int[] size = {5, 5};
		Data2D data = new Data2D(new FloatData1D(0), new ElementRange(new int[] {0, 1}, new int[] {0, 0}, size, size));
		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 5; y++) {
				data.setDataValue(7.0f, new int[] {x, y});
			}
		}
		float[] found = new ParabolaFittedFloat().optimizePosition(new float[] {2.0f, 3.0f}, data);
		assertArrayEquals(new float[] {2.0f, 3.0f}, found, 0.0f);
	}
}
