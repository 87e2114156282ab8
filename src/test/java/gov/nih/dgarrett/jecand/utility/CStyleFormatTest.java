/*
 * Checks that CStyleFormat renders C printf patterns, fixing fraction digits from precision alone
 * and writing exponents unpadded, as in 1.0000e+3.
 */
package gov.nih.dgarrett.jecand.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CStyleFormatTest {

	@Test
	public void precisionWithoutWidthSetsFractionDigits() {
		assertEquals("3.14", new CStyleFormat("%.2f").format(3.14159));
	}

	@Test
	public void exponentOfPowerOfTenIsNormalized() {
		// The peak file intensity format.
		assertEquals("1.0000e+3", new CStyleFormat("%8.4e").format(1000.0));
	}
}
