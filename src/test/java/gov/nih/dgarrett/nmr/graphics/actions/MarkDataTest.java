package gov.nih.dgarrett.nmr.graphics.actions;

import static org.junit.Assert.assertEquals;

import gov.nih.dgarrett.jecand.graphics.ImageView;

import org.junit.Test;

public class MarkDataTest {

	/** A numbered trace along the horizontal axis of a view is at the position on its vertical axis. */
	@Test
	public void numberedTraceIsAtTheOtherDisplayedAxis() {
		ImageView view = new ImageView() {
			public int getMatrixAxis(int displayAxis) { return displayAxis; }
			public boolean isOnDisplay(int matrixAxis) { return 0 == matrixAxis || 1 == matrixAxis; }
		};
		view.setAxisName(new String[] { "HN", "N", "CA" });
		MarkData markData = new MarkData();
		markData.commandCode = MarkData.X_TRACE;
		markData.matrixAxisAlong = 0;
		markData.axisName = view.getAxisName();

		markData.updateAxisNameAt(view);

		assertEquals("N", markData.axisNameAt);
	}
}
