package gov.nih.dgarrett.nmr.relax;

import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.nmr.peak.PeakPick;

import org.junit.Test;

public class AbstractModelTest {

	/** A model whose data size is not set yet prints its fields as undefined. */
	@Test
	public void printsNewModelAsUndefined() {
		AbstractModel model = new AbstractModel() {
			public double calculateValue(PeakPick[] peaks) {
				return Double.NaN;
			}
		};
		String text = model.toString();
		assertTrue(text, text.contains("time(S): Undefined"));
		assertTrue(text, text.contains("Projects: Undefined"));
	}
}
