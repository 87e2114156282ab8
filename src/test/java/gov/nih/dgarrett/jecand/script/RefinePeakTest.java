/*
 * Writes a 2D spectrum with one point changed, shows it as a study whose peak views average two
 * contour levels, and then drives the contour menu of the peak table. The class setup writes the
 * file, starts or reuses the program, sets the interpolation on every linked view before showing
 * the study, and stores the study key that framePy, canvasPy and peaks read. The test picks one
 * peak through simulated mouse events and builds that peak's contour cell on the event thread. It
 * then toggles the menu item of the peak's last selected level, checking after each click that
 * exactly one peak remains and how many levels it keeps.
 */
package gov.nih.dgarrett.jecand.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.contour.Contour1D;
import gov.nih.dgarrett.jecand.graphics.ImageLayeredIcon;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.nmr.graphics.choices.ContourLevelMenu;
import gov.nih.dgarrett.nmr.graphics.table.PeakContourButtonPopup;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import gov.nih.dgarrett.jecand.graphics.ImageLayeredPane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.matrix.ExtremaServer;
import gov.nih.dgarrett.jecand.utility.ObjectCache;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.python.core.PyObject;

/**
 * Refining a peak's position from the peak table: the HSQC spectrum of ShowStudyTest picked
 * with contour averaging; the peak's cell in the table shows its contours, and choosing fewer
 * contour levels in its menu refines the peak from those levels. Needs a display (e.g. Xvfb).
 */
public class RefinePeakTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void showStudy() throws Exception {
		// Every later step opens windows, so without a display the whole class is skipped rather
		// than failed.
		Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
		File folder = tmp.getRoot();
		ShowStudyTest.writeSpectrum(new File(folder, "refine.ft2"), 2, 0);
		// a shoulder beside the peak, so that its contour levels average to different positions
		try (RandomAccessFile file = new RandomAccessFile(new File(folder, "refine.ft2"), "rw")) {
			// A header of 512 floats is followed by rows of NX floats: 4*(512 + 19*128 + 42) =
			// 11944 bytes, the point at column 42 of row 19, two columns right of the peak centred
			// at (40, 19).
			file.seek(4*(512 + 19*ShowStudyTest.NX + 42));
			// The spectrum is written little-endian, so the replacement float must use that byte
			// order too.
			file.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(1.6e7f).array());
		}
		System.setProperty("user.dir", folder.getPath());
		// Main starts only when no master model exists, so a program already started by another
		// test class in the same JVM is reused.
		if (null == Main.getMasterModel()) {
			Main.main(new String[] { "--path", folder.getPath() });
		}
		MasterModel masterModel = Main.getMasterModel();
		NamedNode fileNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), "refine.ft2", masterModel);
		fileNode.setName("refine");
		fileNode.putMetaData("path", folder.getPath());
		fileNode.putMetaData("fileName", "refine.xipp");
		NamedNode study = (NamedNode) fileNode.getChildWithName("Studies").getChildAt(0);
		// the Peak Interpolate dialog: peaks are placed at the average of their contours
		NamedNode linked = study.getChildWithName("Properties").getChildWithName("Graphics").getChildWithName("Linked");
		// These are set before showStudy so that the windows are built with Contour Average over
		// two levels; the test then expects exactly two averaged levels.
		for (int i = 0; i < linked.getChildCount(); i++) {
			NamedNode view = ((NamedNode) linked.getChildAt(i)).getChildWithName("windowViews").getChildWithName("ViewPeaks@Canvas");
			view.setProperty(masterModel, "peakInterpolater", "Contour Average");
			view.setProperty(masterModel, "interpolatedNumberSelected", Integer.valueOf(2));
		}
		EntityViaPy.showStudy(fileNode, masterModel);
		// framePy, canvasPy and peaks all build their lookups from this key, so none of them can
		// be used before this setup ends.
		key = folder.getPath() + File.separator + "refine.xipp";
	}

	static String key;

	@SuppressWarnings("unchecked")
	static PyObject framePy(String name) {
		// FramesPy holds, per study key, the Python frame objects by window name, such as "Canvas"
		// or "Table".
		HashMap<String, PyObject> framesPy = (HashMap<String, PyObject>) ObjectCache.getGlobalVariable("FramesPy", key);
		assertNotNull("FramesPy of " + key, framesPy);
		return framesPy.get(name);
	}

	static PyObject canvasPy() {
		// Only the first view of the Canvas window is used; its canvas holds both the pane and the
		// projects.
		return framePy("Canvas").__getattr__("contentPanePyObj").__getattr__("views").__getitem__(0).__getattr__("canvas");
	}

	static List<PeakPick> peaks() {
		List<PeakPick> peaks = new ArrayList<PeakPick>();
		PyObject project = canvasPy().__getattr__("projects").__getitem__(0);
		// Each item the peak server yields is cast to PeakPick, so any other kind would end the
		// test with a ClassCastException.
		Iterator<?> iter = ((ExtremaServer) project.__getattr__("peakServer").__tojava__(ExtremaServer.class)).iterator();
		while (iter.hasNext()) {
			peaks.add((PeakPick) iter.next());
		}
		return peaks;
	}

	static int[] levels(PeakPick peak) {
		List<Integer> levels = new ArrayList<Integer>();
		// Levels come out in the iteration order of the selected contours; the test takes the last
		// one as the level to drop.
		for (Iterator<?> iter = peak.getSelectedContours().iterator(); iter.hasNext();) {
			levels.add(((Contour1D) iter.next()).getLevel());
		}
		int[] out = new int[levels.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = levels.get(i);
		}
		return out;
	}

	/** The peak's contour cell lists its contour levels; dropping its highest level refines
	 *  the peak from the lower one alone, and taking it back in the same menu keeps one peak. */
	@Test
	public void contourLevelsRefinePeak() throws Exception {
		pickAt(40.0, 19.0);
		assertEquals(1, peaks().size());
		// peaks() reads the server anew on each call, so the peak is kept in a final local for the
		// event-thread closure.
		final PeakPick peak = peaks().get(0);
		assertEquals("two contours averaged", 2, levels(peak).length);
		final PeakContourButtonPopup column = (PeakContourButtonPopup) framePy("Table").__getattr__("contentPanePyObj")
				.__getattr__("views").__getitem__(0).__getattr__("contourColumn").__tojava__(PeakContourButtonPopup.class);
		final ButtonPopup[] button = new ButtonPopup[1];
		// The cell component is Swing UI, so it is built on the event thread and handed out
		// through a one-element array.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button[0] = (ButtonPopup) column.newComponent(peak);
			}
		});
		assertTrue(button[0].getIcon() instanceof ImageLayeredIcon);
		ContourLevelMenu menu = null;
		for (Component comp : button[0].getPopupMenu().getComponents()) {
			if (comp instanceof ContourLevelMenu) {
				menu = (ContourLevelMenu) comp;
			}
		}
		assertNotNull(menu);
		// There is one menu item per level up to the peak's maximum, indexed by level, so
		// getItem(level) finds that level's check box.
		assertEquals(peak.getMaxContourLevel(), menu.getItemCount());
		int[] before = levels(peak);
		final JCheckBoxMenuItem highest = (JCheckBoxMenuItem) menu.getItem(before[before.length - 1]);
		assertTrue(highest.isSelected());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Clicking the selected item clears it; afterwards the one peak must list only the
				// first level.
				highest.doClick();
			}
		});
		assertEquals(1, peaks().size());
		PeakPick refined = peaks().get(0);
		assertEquals(1, levels(refined).length);
		assertEquals(before[0], levels(refined)[0]);
		// further changes in the same open menu move that one peak: back to both levels, then one
		for (int click = 0; click < 2; click++) {
			// Two more clicks in the same open menu select the level again and then clear it;
			// neither may add a second peak.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					highest.doClick();
				}
			});
		}
		assertEquals(1, peaks().size());
		assertEquals(1, levels(peaks().get(0)).length);
		// The table model must agree with the peak server: one row after the three clicks.
		assertEquals("one row in the peak table", 1, ((TableModel) framePy("Table").__getattr__("contentPanePyObj")
				.__getattr__("views").__getitem__(0).__getattr__("model").__tojava__(TableModel.class)).getRowCount());
	}

	/** Presses and releases the left button over data point (x, y) in Pick mode. */
	static void pickAt(double x, double y) throws Exception {
		// x is converted through view axis 0 and y through axis 1, and each pixel is rounded to
		// the nearest integer.
		final ImageLayeredPane pane = (ImageLayeredPane) canvasPy().__getattr__("pane").__tojava__(ImageLayeredPane.class);
		ImageView view = pane.getDefaultImageView();
		final int px = (int) Math.round(view.valueData2Pixel(x, 0));
		final int py = (int) Math.round(view.valueData2Pixel(y, 1));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				pane.getActionMap().get("PickMode").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "PickMode"));
				long when = System.currentTimeMillis();
				// The press carries BUTTON1_DOWN_MASK and the release carries no modifiers, both
				// at the same time and pixel, as a single click produces.
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, px, py, 1, false, MouseEvent.BUTTON1));
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, when, 0, px, py, 1, false, MouseEvent.BUTTON1));
				pane.getActionMap().get("Escape").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Escape"));
			}
		});
	}
}
