package gov.nih.dgarrett.nmr.graphics.dialog;

import static org.junit.Assert.assertSame;

import gov.nih.dgarrett.nmr.peak.PeakPick;

import org.junit.Test;

/** The selected-assignment part of the assignment detail dialog. */
public class SelectedAssignmentPanelTest {

	/** A peak may be shown before the name format is given. */
	@Test
	public void peakBeforeNameFormat() {
		SelectedAssignmentPanel panel = new SelectedAssignmentPanel();
		PeakPick peak = new PeakPick();
		panel.setClonePeak(peak);
		assertSame(peak, panel.getClonePeak());
	}
}
