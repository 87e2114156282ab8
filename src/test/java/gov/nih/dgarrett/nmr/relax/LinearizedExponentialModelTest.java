/*
 * Tests the relax LinearizedExponentialModel, set up through setTime. It covers an exact fit over
 * five delays including zero, the smallest number of points the model still fits, and its printed
 * form both with and without projects.
 */
package gov.nih.dgarrett.nmr.relax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import org.junit.Test;

public class LinearizedExponentialModelTest {

	/**
	 * Five delays, the first of them zero, where the exact intensity equals the 3.0e5 amplitude.
	 */
	private static final double[] TIME = {0.0, 0.02, 0.06, 0.12, 0.24};

	@Test
	public void exactDecayGivesAmplitudeAndRate() {
		LinearizedExponentialModel model = new LinearizedExponentialModel();
		model.setTime(TIME);
		PeakPick[] peaks = new PeakPick[TIME.length];
		for (int i = 0; i < TIME.length; i++) {
			peaks[i] = new PeakPick(i, (IData1D)null, 3.0e5*Math.exp(-12.0*TIME[i]), null);
		}
		assertEquals(12.0, model.calculateValue(peaks), 1e-9);
		assertEquals(3.0e5, model.getAmplitude(), 1e-4);
		assertEquals(0.0, model.getErrorEstimate(), 1e-9);

		// setTime makes three points the minimum
		peaks[0] = null;
		// With two entries null three points remain, still enough to recover exactly 12.0.
		peaks[1] = null;
		assertEquals(12.0, model.calculateValue(peaks), 1e-9);
		peaks[2] = null;
		// A third null leaves two points, below the minimum, so the result is NaN.
		assertTrue(Double.isNaN(model.calculateValue(peaks)));
	}

	@Test
	public void printsModelWithMoreThanFourTimePoints() {
		LinearizedExponentialModel model = new LinearizedExponentialModel();
		model.setTime(TIME);
		model.setDataSize(TIME.length);
		for (int i = 0; i < TIME.length; i++) {
			model.putProjectMap("t" + i, i);
		}
		// A model with more than four time points must still print, with the T1 line listing t0.
		assertTrue(model.toString().contains("Diamagnetic(T1):  t0"));
	}

	/** A new model, before its data size is set, prints its projects as undefined. */
	@Test
	public void printsNewModelAsUndefined() {
		assertTrue(new LinearizedExponentialModel().toString().contains("Projects: Undefined"));
	}
}
