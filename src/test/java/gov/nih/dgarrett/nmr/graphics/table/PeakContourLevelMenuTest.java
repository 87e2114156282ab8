/*
 * Tests that the peak table's contour popup keeps a ContourLevelMenu's check boxes matched to the
 * levels a PeakPick selects. Helpers build small contour lists for chosen levels. The test sets a
 * selection and syncs the menu, then narrows the selection and syncs again, so any check left over
 * from the first sync would show.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.contour.Contour1D;
import gov.nih.dgarrett.jecand.contour.ContourDynamicList;
import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.primitive.FloatPoint1D;
import gov.nih.dgarrett.nmr.graphics.choices.ContourLevelMenu;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import javax.swing.JCheckBoxMenuItem;

import org.junit.Test;

/** The contour-level menu of a peak's contour cell in the peak table. */
public class PeakContourLevelMenuTest {

	/**
	 * Builds one Contour1D at the given level over a 2 x 2 grid whose values rise from 1 on the
	 * first index to 2 on the second.
	 */
	private static Contour1D contour(int level) {
		FloatPoint1D data = new FloatPoint1D(2, 2);
		data.setDataValue(1.0f, 0, 0);
		data.setDataValue(1.0f, 0, 1);
		data.setDataValue(2.0f, 1, 0);
		data.setDataValue(2.0f, 1, 1);
		return new Contour1D(data, level, true, false);
	}

	/**
	 * Collects one contour for each level, in the order given, under a plane selection over a 64 x
	 * 64 range on axes 0 and 1.
	 */
	private static ContourDynamicList contours(int... levels) {
		ContourDynamicList list = new ContourDynamicList(
				new ContourPlaneSelect(new ElementRange(new int[] {0, 1}, new int[] {64, 64})));
		for (int level : levels) {
			list.add(contour(level));
		}
		return list;
	}

	/** A level the peak no longer selects is unchecked when the selection changes. */
	@Test
	public void removedLevelIsUnchecked() {
		PeakContourButtonPopup column = new PeakContourButtonPopup();
		ContourLevelMenu menu = new ContourLevelMenu("Levels");
		menu.initLevels(5);
		PeakPick peak = new PeakPick();
		peak.setMaxContourLevel(5);
		peak.setSelectedContours(contours(1, 3));
		// Menu item index matches contour level here, so after syncing levels {1, 3} item 3 must
		// be checked.
		column.updateSelectedContours(menu, peak);
		assertTrue(((JCheckBoxMenuItem) menu.getItem(3)).isSelected());

		// Dropping level 3 from the selection must clear item 3 on the next sync while item 1
		// stays checked.
		peak.setSelectedContours(contours(1));
		column.updateSelectedContours(menu, peak);
		assertTrue(((JCheckBoxMenuItem) menu.getItem(1)).isSelected());
		assertFalse(((JCheckBoxMenuItem) menu.getItem(3)).isSelected());
	}
}
