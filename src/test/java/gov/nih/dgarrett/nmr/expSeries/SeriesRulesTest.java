package gov.nih.dgarrett.nmr.expSeries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.data.Independent;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.nmr.coupling.ArtsyCouplingModel;
import gov.nih.dgarrett.nmr.deltaRate.SimpleDeltaRateModel;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.rate.Rate;
import gov.nih.dgarrett.nmr.rate.TwoPointRateModel;

import org.junit.Test;

/**
 * Rules of the series models: peak keys, two-point rates, delta rates (and PRE Gamma2), ARTSY
 * couplings and the fit of a relaxation study's rates.
 */
public class SeriesRulesTest {

	static PeakPick peak(String project, double intensity, String label) {
		PeakPick peak = new PeakPick(1, (IData1D) null, intensity, label);
		peak.setProjectName(project);
		return peak;
	}

	/** A residue number in a peak's label keys it like an assignment (a Long); else its ID. */
	@Test
	public void labelGivesResidueKey() {
		assertEquals(Long.valueOf(45), ProfilePeaks.getKey(peak("p", 1.0, "A45N"), null));
		assertEquals("@1", ProfilePeaks.getKey(peak("p", 1.0, "AB12"), null));
	}

	/** R = -ln(I(t2)/I(t1))/dt, its error from the noise of both peaks. */
	@Test
	public void twoPointRate() {
		TwoPointRateModel model = new TwoPointRateModel();
		model.setDeltaTime(0.04);
		model.setErrorInPeaks(new double[] {1.0e4, 1.0e4});
		PeakPick[] peaks = {peak("t1", 1.0e6, "A1"), peak("t2", 1.0e6*Math.exp(-5.0*0.04), "A1")};
		assertEquals(5.0, model.calculateValue(peaks), 1e-9);
		double expected = Math.sqrt(Math.pow(1.0e4/1.0e6, 2) + Math.pow(1.0e4/peaks[1].getIntensity(), 2))/0.04;
		assertEquals(expected, model.getErrorEstimate(), 1e-9);
		peaks[1] = null;
		assertTrue(Double.isNaN(model.calculateValue(peaks)));
	}

	static Rate rate(String group, double t2Intensity) {
		TwoPointRateModel model = new TwoPointRateModel();
		model.setDeltaTime(0.1);
		model.putProjectMap(group + "1", 0);
		model.putProjectMap(group + "2", 1);
		Rate rate = new Rate();
		rate.setDataModel(model);
		rate.addPeak(peak(group + "1", 100.0, "A3"));
		rate.addPeak(peak(group + "2", t2Intensity, "A3"));
		return rate;
	}

	/** Delta rate: reference - test, or test - reference (the PRE Gamma2: para - dia). */
	@Test
	public void deltaRateSign() {
		Rate ref = rate("ref", 100.0*Math.exp(-0.3));
		Rate test = rate("test", 100.0*Math.exp(-0.5));
		assertEquals(3.0, ref.getValue(), 1e-9);
		SimpleDeltaRateModel model = new SimpleDeltaRateModel();
		assertEquals(-2.0, model.calculateValue(ref, test), 1e-9);
		model.setCalcRefMinusTest(false);
		assertEquals(2.0, model.calculateValue(ref, test), 1e-9);
	}

	/** ARTSY: J = -2/(pi T) acos(I(att)/(2 I(ref))). */
	@Test
	public void artsyCoupling() {
		ArtsyCouplingModel model = new ArtsyCouplingModel();
		double time = 0.01075;
		model.setTime(time);
		model.setNoise(1.0e4);
		double ratio = 2*Math.cos(Math.PI*92.0*time/2);
		PeakPick[] peaks = {peak("ref", 1.0e6, "A5"), peak("att", 1.0e6*ratio, "A5")};
		assertEquals(-92.0, model.calculateValue(peaks), 1e-9);
		assertTrue(model.getErrorEstimate() > 0.0);
	}

	/** A relaxation study's rate refits as its peaks come in. */
	@Test
	public void relaxationRateFits() {
		gov.nih.dgarrett.nmr.relax.LinearizedExponentialModel model = new gov.nih.dgarrett.nmr.relax.LinearizedExponentialModel();
		double[] time = {0.01, 0.05, 0.1, 0.2};
		model.setTime(time);
		model.setDataSize(time.length);
		Independent independent = new Independent();
		independent.setValues(time);
		model.setIndependent(independent);
		gov.nih.dgarrett.nmr.relax.Rate rate = new gov.nih.dgarrett.nmr.relax.Rate();
		for (int i = 0; i < time.length; i++) {
			model.putProjectMap("exp" + i, i);
		}
		rate.setDataModel(model);
		for (int i = 0; i < time.length; i++) {
			rate.addPeak(peak("exp" + i, 4.0e6*Math.exp(-7.5*time[i]), "G8"));
		}
		assertEquals(7.5, rate.getValue(), 1e-9);
		assertEquals(4.0e6, rate.getAmplitude(), 1e-3);
	}
}
