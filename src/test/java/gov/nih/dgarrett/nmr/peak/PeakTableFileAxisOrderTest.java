package gov.nih.dgarrett.nmr.peak;

import static org.junit.Assert.assertEquals;

import gov.nih.dgarrett.jecand.reference.RefParams;

import org.junit.Test;

/**
 * A peak file's axis order given for fewer axes than the data has (a saved 2D order on 3D data).
 */
public class PeakTableFileAxisOrderTest {

	@Test
	public void shortAxisOrderIsAccepted() {
		SparkyPeakListFile sparky = new SparkyPeakListFile();
		sparky.setRefParams(new RefParams(3));
		sparky.setAxisOrderInFile(new String[] {"Y", "X"});
		assertEquals(2, sparky.getAxisOrderInFile().length);
	}
}
