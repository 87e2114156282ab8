/*
 * Checks that SingleOffsetStripList, given an ExtremaLocator over stored extrema but no observed
 * locator, returns strips at the observed peak's own H position. Three extrema are stored, and
 * only the two that share the peak's H point are expected back.
 */
package gov.nih.dgarrett.nmr.peak;

import static org.junit.Assert.assertEquals;

import gov.nih.dgarrett.jecand.matrix.ExtremaLocator;
import gov.nih.dgarrett.jecand.matrix.ExtremaMemoryTap;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.primitive.DoubleData1D;
import gov.nih.dgarrett.jecand.reference.Linear1To1;
import gov.nih.dgarrett.jecand.reference.RefParams;

import org.junit.Test;

public class SingleOffsetStripListTest {

	/**
	 * Packs an (H, C) position in data points into a two-element vector.
	 */
	private static DoubleData1D position(double h, double c) {
		DoubleData1D position = new DoubleData1D(2);
		position.setDataValue(h, 0);
		position.setDataValue(c, 1);
		return position;
	}

	/** Without an observed locator, a peak at H point 20 finds the two extrema at H point 20, not the one at 40. */
	@Test
	public void stripWithoutObservedLocatorIsCenteredOnThePeak() {
		// 64 x 64 points, 0.1 ppm per point on both axes.
		RefParams refParams = new RefParams(2);
		// On both axes, points map to ppm by a slope of 0.1 and ppm map back by 10. H point 20 is
		// therefore 2.0 ppm and point 40 is 4.0 ppm, much farther apart than the 0.05 ppm errors
		// set below.
		for (int axis = 0; axis < 2; axis++) {
			refParams.setSize(64, axis);
			refParams.setData2User(new Linear1To1(0.1, 0.0), axis);
			refParams.setUser2Data(new Linear1To1(10.0, 0.0), axis);
		}
		refParams.putAxisName("H", 0);
		refParams.putAxisName("C", 1);
		ExtremaMemoryTap extrema = new ExtremaMemoryTap();
		// Extrema 1 and 2 share H point 20 with different C points, while extrema 3 lies at H
		// point 40.
		extrema.add(new ExtremaPoint(1, position(20, 30), 1.0));
		extrema.add(new ExtremaPoint(2, position(20, 45), 1.0));
		extrema.add(new ExtremaPoint(3, position(40, 30), 1.0));
		ExtremaLocator locator = new ExtremaLocator();
		locator.setRefParams(refParams);
		locator.setExtremaMap(extrema);

		SingleOffsetStripList strips = new SingleOffsetStripList();
		strips.setSeqStripLocator(locator);
		strips.setObservedAxisName("H");
		strips.setStripAxisName(new String[] {"C"});
		strips.putPpmErrorMap("H", 0.05);
		strips.putPpmErrorMap("C", 0.05);
		strips.setObservedPeak(new PeakPick(0, position(20, 30)));

		// Only extrema 1 and 2 are expected, and each strip's H position must equal the peak's
		// point 20.
		assertEquals(2, strips.size());
		for (ExtremaPoint strip : strips) {
			assertEquals(20.0, strip.getPosition().doubleValue(0), 0.0);
		}
	}
}
