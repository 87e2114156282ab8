/*
 * Fits intensities that decay as a*exp(-rate*t) over six time points with the rate
 * LinearizedExponentialModel, then checks the returned rate, the amplitude and their errors. decay
 * builds one PeakPick per time point with the exact intensity. The tests then drop or scale peaks
 * to see how the fit handles gaps, too few points and scatter.
 */
package gov.nih.dgarrett.nmr.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.data.Independent;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import org.junit.Test;

public class LinearizedExponentialModelTest {

	/**
	 * Six time points, which the model reads through its Independent.
	 */
	private static final double[] TIME = {0.01, 0.05, 0.1, 0.2, 0.4, 0.8};

	private static LinearizedExponentialModel model() {
		Independent independent = new Independent();
		independent.setValues(TIME.clone());
		LinearizedExponentialModel model = new LinearizedExponentialModel();
		model.setIndependent(independent);
		return model;
	}

	/**
	 * Peak i carries intensity a*exp(-rate*TIME[i]) with no position or name; for example, a = 1e6
	 * and rate 2.5 give about 975310 at t = 0.01.
	 */
	private static PeakPick[] decay(double a, double rate) {
		PeakPick[] peaks = new PeakPick[TIME.length];
		for (int i = 0; i < TIME.length; i++) {
			peaks[i] = new PeakPick(i, (IData1D)null, a*Math.exp(-rate*TIME[i]), null);
		}
		return peaks;
	}

	@Test
	public void exactDecayGivesAmplitudeAndRate() {
		LinearizedExponentialModel model = model();
		// calculateValue returns the rate as the positive 2.5, and getValue then gives the same
		// number.
		assertEquals(2.5, model.calculateValue(decay(1.0e6, 2.5)), 1e-9);
		assertEquals(2.5, model.getValue(), 1e-9);
		assertEquals(1.0e6, model.getAmplitude(), 1e-3);
		// Noise-free points lie exactly on the fitted line, so both error estimates are zero.
		assertEquals(0.0, model.getErrorEstimate(), 1e-9);
		assertEquals(0.0, model.getAmplitudeError(), 1e-3);
	}

	@Test
	public void missingPeaksAreSkippedAndTooFewGiveNaN() {
		LinearizedExponentialModel model = model();
		PeakPick[] peaks = decay(5.0e4, 0.7);
		// A null entry is skipped: the five points left still give exactly 0.7 and 5e4.
		peaks[1] = null;
		assertEquals(0.7, model.calculateValue(peaks), 1e-9);
		assertEquals(5.0e4, model.getAmplitude(), 1e-6);

		peaks[2] = null;
		peaks[3] = null;
		// With three entries null only three of the six points remain, which this model treats as
		// too few, so the rate and amplitude are NaN.
		assertTrue(Double.isNaN(model.calculateValue(peaks)));
		assertTrue(Double.isNaN(model.getAmplitude()));
	}

	@Test
	public void scatterGivesPositiveDeviations() {
		LinearizedExponentialModel model = model();
		PeakPick[] peaks = decay(1.0e6, 2.0);
		// Scale factors of up to 3% either way move ln(intensity) off the line, so the fit comes
		// out near 2.0 but not exact.
		double[] factor = {1.02, 0.98, 1.01, 0.97, 1.03, 0.99};
		for (int i = 0; i < peaks.length; i++) {
			peaks[i] = new PeakPick(i, (IData1D)null, peaks[i].getIntensity()*factor[i], null);
		}
		assertEquals(2.0, model.calculateValue(peaks), 0.1);
		// Scatter must make both error estimates positive but keep them small, under 0.1 for the
		// rate and under 5% of the 1e6 amplitude.
		assertTrue(model.getErrorEstimate() > 0.0 && model.getErrorEstimate() < 0.1);
		assertTrue(model.getAmplitudeError() > 0.0 && model.getAmplitudeError() < 0.05e6);
	}
}
