package gov.nih.dgarrett.nmr.relax;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import org.junit.Test;

/** A relaxation rate shows no fitted amplitude or amplitude error once its fit no longer holds. */
public class RelaxRateRefitTest {

	static final double[] TIME = {0.01, 0.05, 0.1, 0.2};
	static final double[] NOISE = {1.01, 0.99, 1.02, 0.98};

	static PeakPick peak(String project, double intensity) {
		PeakPick peak = new PeakPick(1, (IData1D) null, intensity, "G8");
		peak.setProjectName(project);
		return peak;
	}

	static PeakPick[] fittedPeaks;

	/** A rate fitted on four noisy points of 4e6 exp(-7.5 t). */
	static Rate fittedRate() {
		LinearizedExponentialModel model = new LinearizedExponentialModel();
		model.setTime(TIME);
		model.setDataSize(TIME.length);
		Rate rate = new Rate();
		for (int i = 0; i < TIME.length; i++) {
			model.putProjectMap("exp" + i, i);
		}
		rate.setDataModel(model);
		fittedPeaks = new PeakPick[TIME.length];
		for (int i = 0; i < TIME.length; i++) {
			fittedPeaks[i] = peak("exp" + i, 4.0e6*Math.exp(-7.5*TIME[i])*NOISE[i]);
			rate.addPeak(fittedPeaks[i]);
		}
		assertFalse(Double.isNaN(rate.getAmplitude()));
		assertFalse(Double.isNaN(rate.getAmplitudeError()));
		return rate;
	}

	/** Below the model's three points no fit is made, and no amplitude error is kept. */
	@Test
	public void tooFewPeaksLeaveNoAmplitudeError() {
		Rate rate = fittedRate();
		rate.removePeak(fittedPeaks[3]);
		rate.removePeak(fittedPeaks[2]);
		assertTrue(Double.isNaN(rate.getValue()));
		assertTrue(Double.isNaN(rate.getAmplitudeError()));
	}

	/** With every peak cleared, the amplitude and its error are gone too. */
	@Test
	public void clearedPeaksLeaveNoAmplitude() {
		Rate rate = fittedRate();
		rate.clearPeaks();
		assertTrue(Double.isNaN(rate.getAmplitude()));
		assertTrue(Double.isNaN(rate.getAmplitudeError()));
	}
}
