package gov.nih.dgarrett.jecand.contour;

import static org.junit.Assert.assertNotNull;

import gov.nih.dgarrett.jecand.matrix.ElementRange;

import org.junit.Test;

/** The levels chosen around a point whose intensity is observed (positioning a peak by its contours). */
public class ContourLevelSelectorTest {

	@Test
	public void intensityFarBelowTheThresholdSelectsLevels() {
		ContourLevelSelector select = new ContourLevelSelector(new ElementRange(new int[] {0, 1}, new int[] {64, 64}));
		select.setContourParams(new ContourParams(100000.0, 1.3));
		select.setObservedIntensity(100.0);
		assertNotNull(select.getSelectPositiveLevels());
	}
}
