/*
 * Checks that FrequencySliceFormatter turns a ppm value into padded text and parses that text back
 * to the same value.
 */
package gov.nih.dgarrett.nmr.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import gov.nih.dgarrett.jecand.reference.DimRefParams;
import gov.nih.dgarrett.jecand.reference.Linear1To1;
import gov.nih.dgarrett.jecand.reference.RefParams;

import org.junit.Test;

public class FrequencySliceFormatterTest {

	@Test
	public void shownPaddedPpmTextParsesBack() throws Exception {
		// 100 points from 10 ppm down to 9.01 ppm
		RefParams refParams = new RefParams(1);
		refParams.setDimRefParams(new DimRefParams(100), 0);
		// ppm = -0.01*pts + 10 here and pts = -100*ppm + 1000 below, so the two maps invert each
		// other; 9.5 ppm maps to point 50.
		refParams.setData2User(new Linear1To1("Pts", "PPM", -0.01, 10.0), 0);
		refParams.setUser2Data(new Linear1To1("PPM", "Pts", -100.0, 1000.0), 0);
		FrequencySliceFormatter formatter = new FrequencySliceFormatter();
		formatter.setRefParams(refParams);
		formatter.setAxisID(0);

		String shown = formatter.valueToString(Double.valueOf(9.5));
		assertEquals("  9.50(51)", shown);
		// The parse has to get past the leading spaces and the "(51)" part to return 9.5.
		Object value = formatter.stringToValue(shown);
		assertNotNull(value);
		assertEquals(9.5, ((Double)value).doubleValue(), 1e-9);
	}
}
