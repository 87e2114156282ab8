package gov.nih.dgarrett.nmr.peak.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import gov.nih.dgarrett.jecand.graphics.PointOnDisplay;
import gov.nih.dgarrett.jecand.graphics.VectorOnDisplay;
import gov.nih.dgarrett.nmr.peak.event.PeakPickEvent;
import gov.nih.dgarrett.nmr.peak.event.PeakPickListener;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import org.junit.Test;

/**
 * Picking along a vector drawn the wrong way round, and links cloned for new strips.
 */
public class PeakPickVectorTest {

	/** A link whose intensity at a position is its x value times the given factor. */
	private static PeakLink link(final double factor) {
		return new PeakLink() {
			@Override
			public void updatePosition(double[] userPosition, String[] axisName) {
				intensity = factor*userPosition[0];
			}
		};
	}

	@Test
	public void swappedVectorGivesItsNewEnd() {
		PeakPickActionChain chain = new PeakPickActionChain();
		chain.add(link(1.0));
		chain.add(link(0.0));
		VectorOnDisplay vector = new VectorOnDisplay();
		vector.getOrigin().setUserPosition(new double[] {1.0, 5.0});
		vector.getEnd().setUserPosition(new double[] {10.0, 5.0});

		// The stronger signal lies at the drawn end, so the vector is swapped.
		PointOnDisplay point = chain.checkVectorOnDisplay(new ActionEvent(vector, ActionEvent.ACTION_PERFORMED, "pick"));
		assertSame(vector.getEnd(), point);
		assertEquals(1.0, point.getUserPosition()[0], 0.0);
	}

	@Test
	public void clonedLinkKeepsItsOwnListeners() {
		PeakLink original = new PeakLink();
		final ArrayList<PeakPickEvent> heard = new ArrayList<PeakPickEvent>();
		((PeakLink) original.clone()).addPeakPickListener(new PeakPickListener() {
			public void reportPeak(PeakPickEvent e) {
				heard.add(e);
			}
		});
		original.fireReportPeak(null);
		assertEquals(0, heard.size());
	}
}
