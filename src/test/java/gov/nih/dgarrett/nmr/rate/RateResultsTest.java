/*
 * Builds a six-point LinearizedExponentialModel with one project name per time index. Checks that
 * both rate models list their project names when printed, and that a Rate loses its fitted
 * amplitude and amplitude error once its peaks are cleared.
 */
package gov.nih.dgarrett.nmr.rate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.data.Independent;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import org.junit.Test;

/**
 * A relaxation series of six time points: the model prints, and a cleared rate keeps no amplitude.
 */
public class RateResultsTest {

	private static final double[] TIME = {0.01, 0.05, 0.1, 0.2, 0.4, 0.8};

	private static LinearizedExponentialModel model() {
		LinearizedExponentialModel model = new LinearizedExponentialModel();
		Independent independent = new Independent();
		independent.setValues(TIME.clone());
		model.setIndependent(independent);
		model.setDataSize(TIME.length);
		for (int i = 0; i < TIME.length; i++) {
			// Maps projects exp0 to exp5 onto time indices 0 to 5; the peaks below are tagged with
			// the same names.
			model.putProjectMap("exp" + i, i);
		}
		return model;
	}

	@Test
	public void multiPointModelPrintsItsProjects() {
		assertTrue(model().toString().contains("exp0"));
	}

	@Test
	public void twoPointModelPrintsItsProjects() {
		TwoPointRateModel model = new TwoPointRateModel();
		model.setDeltaTime(0.1);
		model.putProjectMap("t1", 0);
		model.putProjectMap("t2", 1);
		assertTrue(model.toString().contains("t2"));
	}

	@Test
	public void clearedRateHasNoAmplitude() {
		Rate rate = new Rate();
		rate.setDataModel(model());
		for (int i = 0; i < TIME.length; i++) {
			// Six exact decay points 1e6*exp(-2.5 t), all for peak 1 and assignment A7, each
			// tagged with the project of its time index.
			PeakPick peak = new PeakPick(1, (IData1D) null, 1.0e6*Math.exp(-2.5*TIME[i]), "A7");
			peak.setProjectName("exp" + i);
			rate.addPeak(peak);
		}
		// With all six points added the amplitude is a number; clearPeaks must reset both it and
		// its error to NaN.
		assertFalse(Double.isNaN(rate.getAmplitude()));
		rate.clearPeaks();
		assertTrue(Double.isNaN(rate.getAmplitude()));
		assertTrue(Double.isNaN(rate.getAmplitudeError()));
	}
}
