package gov.nih.dgarrett.jecand.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.actions.PersistDataServers;
import gov.nih.dgarrett.jecand.contour.ContourLevelSelector;
import gov.nih.dgarrett.jecand.graphics.ImageLayeredPane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.dialog.PeakFileChooser;
import gov.nih.dgarrett.jecand.graphics.table.ComponentTable;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.matrix.ContourAveragedPosition;
import gov.nih.dgarrett.jecand.matrix.ExtremaMap;
import gov.nih.dgarrett.jecand.matrix.ExtremaServer;
import gov.nih.dgarrett.jecand.matrix.IExtremaPoint;
import gov.nih.dgarrett.jecand.matrix.LocateInterpolate;
import gov.nih.dgarrett.jecand.property.DynamicPropertyCache;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;
import gov.nih.dgarrett.nmr.graphics.MovePeakBuffer;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.PeakPickSelect;
import gov.nih.dgarrett.nmr.peak.PippASGPeakFile;
import gov.nih.dgarrett.nmr.peak.SparkyPeakListFile;
import gov.nih.dgarrett.nmr.peak.actions.AddPeakLink;
import gov.nih.dgarrett.nmr.peak.actions.PeakPickActionChain;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PyUnicode;

/**
 * Peak picking by hand in a shown study: the mouse goes through the canvas's
 * Pick mode event map to the PeakPickActionChains, the peaks reach the peak table and the peak
 * files. The spectrum is the one of ShowStudyTest (peaks at points (40,19), (80,40) and a negative
 * one at (100,10)); the study shows it with extrema, a contour average refiner and an auto-saver
 * writing PIPP ASG, PIPP PCK and Sparky files. Needs a display (e.g. Xvfb).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeakPickTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static File folder;
	static String key;
	static MasterModel masterModel;

	@BeforeClass
	public static void showStudy() throws Exception {
		Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
		folder = tmp.getRoot();
		ShowStudyTest.writeSpectrum(new File(folder, "pick.ft2"), 2, 0);
		System.setProperty("user.dir", folder.getPath());
		if (null == Main.getMasterModel()) {
			Main.main(new String[] { "--path", folder.getPath() });
		}
		masterModel = Main.getMasterModel();
		show("pick");
	}

	/** Shows pick.ft2 as study <name>.xipp with extrema, contour averaging and three saved files. */
	static void show(String name) throws IOException {
		NamedNode fileNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), "pick.ft2", masterModel);
		fileNode.setName(name);
		fileNode.putMetaData("path", folder.getPath());
		fileNode.putMetaData("fileName", name + ".xipp");
		NamedNode study = (NamedNode) fileNode.getChildWithName("Studies").getChildAt(0);
		NamedNode exp = (NamedNode) study.getChildWithName("Experiments").getChildAt(0).getChildAt(0);

		NamedNode extrema = exp.getChildWithName("Extrema");
		extrema.setProperty(masterModel, "enabled", Boolean.TRUE);
		extrema.setProperty(masterModel, "threshold", Double.valueOf(5.0e5));
		extrema.setProperty(masterModel, "path", folder.getPath());
		extrema.setProperty(masterModel, "fileName", "pick.pnts");

		String[][] outFiles = { { "pick.ASG", "Pipp ASG" }, { "pick.PCK", "Pipp PCK" }, { "pick.list", "Sparky Peaks" } };
		NamedNode[] outNodes = new NamedNode[outFiles.length];
		for (int i = 0; i < outFiles.length; i++) {
			outNodes[i] = new ParentNode_V1();
			outNodes[i].setProperty(masterModel, "path", folder.getPath());
			outNodes[i].setProperty(masterModel, "fileName", outFiles[i][0]);
			outNodes[i].setProperty(masterModel, "fileFormat", PeakFileChooser.getFormatClassName(outFiles[i][1]));
		}
		exp.getChildWithName("Peak-Pick").getChildWithName("autoSaver").setProperty(masterModel, "outFiles", outNodes);

		NamedNode linked = study.getChildWithName("Properties").getChildWithName("Graphics").getChildWithName("Linked");
		for (int i = 0; i < linked.getChildCount(); i++) {
			NamedNode view = ((NamedNode) linked.getChildAt(i)).getChildWithName("windowViews").getChildWithName("ViewPeaks@Canvas");
			view.setProperty(masterModel, "peakInterpolater", "Contour Average");
			view.setProperty(masterModel, "interpolatedNumberSelected", Integer.valueOf(2));
		}
		EntityViaPy.showStudy(fileNode, masterModel);
		key = folder.getPath() + File.separator + name + ".xipp";
	}

	@SuppressWarnings("unchecked")
	static PyObject framePy(String name) {
		HashMap<String, PyObject> framesPy = (HashMap<String, PyObject>) ObjectCache.getGlobalVariable("FramesPy", key);
		assertNotNull("FramesPy of " + key, framesPy);
		return framesPy.get(name);
	}

	static JFrame frame(String name) {
		return (JFrame) framePy(name).__getattr__("frame").__tojava__(JFrame.class);
	}

	/** The Python canvas object (nmr.views.Full2DCanvas) of the Canvas window. */
	static PyObject canvasPy() {
		PyObject views = framePy("Canvas").__getattr__("contentPanePyObj").__getattr__("views");
		return views.__getitem__(0).__getattr__("canvas");
	}

	static ImageLayeredPane pane() {
		return (ImageLayeredPane) canvasPy().__getattr__("pane").__tojava__(ImageLayeredPane.class);
	}

	static <T> T java(PyObject obj, String attr, Class<T> cls) {
		return cls.cast(obj.__getattr__(attr).__tojava__(cls));
	}

	static PyObject project() {
		return canvasPy().__getattr__("projects").__getitem__(0);
	}

	static ExtremaServer peakServer() {
		return java(project(), "peakServer", ExtremaServer.class);
	}

	static List<PeakPick> peaks() {
		List<PeakPick> peaks = new ArrayList<PeakPick>();
		Iterator<?> iter = peakServer().iterator();
		while (iter.hasNext()) {
			peaks.add((PeakPick) iter.next());
		}
		return peaks;
	}

	static MovePeakBuffer moveBuffer() {
		return java(canvasPy().__getattr__("actions").__getattr__("peakPicking"), "movePeakBuffer", MovePeakBuffer.class);
	}

	/** Presses and releases a mouse button over data point (x, y), as a user does on the canvas. */
	static void click(double x, double y, final int button, final int modifiers) throws Exception {
		final ImageLayeredPane pane = pane();
		ImageView view = pane.getDefaultImageView();
		final int px = (int) Math.round(view.valueData2Pixel(x, 0));
		final int py = (int) Math.round(view.valueData2Pixel(y, 1));
		final int down = (MouseEvent.BUTTON1 == button) ? InputEvent.BUTTON1_DOWN_MASK
				: (MouseEvent.BUTTON2 == button) ? InputEvent.BUTTON2_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				long when = System.currentTimeMillis();
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, when, modifiers | down, px, py, 1, false, button));
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, when, modifiers, px, py, 1, false, button));
			}
		});
	}

	static void action(final String name) throws Exception {
		final ImageLayeredPane pane = pane();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				pane.getActionMap().get(name).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, name));
			}
		});
	}

	static JMenu menu(JFrame frame, String text) {
		JMenuBar bar = frame.getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			if (text.equals(bar.getMenu(m).getText())) {
				return bar.getMenu(m);
			}
		}
		return null;
	}

	static int tableRows() {
		List<ComponentTable> tables = ShowStudyTest.find(frame("Table").getContentPane(), ComponentTable.class);
		return tables.get(0).getRowCount();
	}

	/** In Pick mode a left click on a peak adds it at the refined position; the table shows it
	 *  and closing the study writes it to the peak file; a click on empty data adds nothing. */
	@Test
	public void a_pickAddsPeakToTableAndPeakFile() throws Exception {
		action("PickMode");
		assertEquals("Pick", pane().getEventMap().getGroupName());
		click(41.0, 20.0, MouseEvent.BUTTON1, 0);
		click(10.0, 55.0, MouseEvent.BUTTON1, 0);
		List<PeakPick> peaks = peaks();
		assertEquals(1, peaks.size());
		assertEquals(40.0, peaks.get(0).getPosition().doubleValue(0), 0.05);
		assertEquals(19.0, peaks.get(0).getPosition().doubleValue(1), 0.05);
		assertNotNull(peaks.get(0).getSelectedContours());
		assertEquals(1, tableRows());

		// A second click on the same peak updates it instead of adding another.
		click(40.0, 19.0, MouseEvent.BUTTON1, 0);
		assertEquals(1, peaks().size());

		PersistDataServers persist = Main.getClosingListener().getPersistData(key);
		assertTrue(persist.contains(peakServer()));
		persist.actionPerformed(new ActionEvent(frame("Canvas"), ActionEvent.ACTION_PERFORMED, "persist"));
		PippASGPeakFile asg = new PippASGPeakFile(folder.getPath(), "pick.ASG");
		asg.setRefParams(java(project(), "refParams", RefParams.class));
		ExtremaMap saved = asg.getData(new PeakPickSelect());
		assertEquals(1, saved.size());
		IExtremaPoint peak = (IExtremaPoint) saved.values().iterator().next();
		assertEquals(40.0, peak.getPosition().doubleValue(0), 0.01);
	}

	/** Shift+left adds at the click; the middle button picks a peak up and the next release
	 *  puts it down elsewhere; Escape drops a peak picked up; the right button deletes. */
	@Test
	public void b_moveAndDeleteByHand() throws Exception {
		action("PickMode");
		click(79.0, 41.0, MouseEvent.BUTTON1, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(2, peaks().size());
		assertEquals(2, tableRows());

		click(79.0, 41.0, MouseEvent.BUTTON2, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(1, moveBuffer().size());
		click(70.0, 30.0, MouseEvent.BUTTON1, InputEvent.SHIFT_DOWN_MASK);
		assertTrue(moveBuffer().isEmpty());
		assertEquals(2, peaks().size());
		PeakPick moved = null;
		for (PeakPick peak : peaks()) {
			if (Math.abs(peak.getPosition().doubleValue(0) - 70.0) < 0.1) {
				moved = peak;
			}
		}
		assertNotNull("peak put down at (70,30)", moved);
		assertEquals(30.0, moved.getPosition().doubleValue(1), 0.1);

		click(40.0, 19.0, MouseEvent.BUTTON2, 0);
		assertEquals(1, moveBuffer().size());
		action("Escape");
		assertTrue(moveBuffer().isEmpty());
		assertEquals("Default", pane().getEventMap().getGroupName());

		action("PickMode");
		click(70.0, 30.0, MouseEvent.BUTTON3, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(1, peaks().size());
		assertEquals(1, tableRows());
		action("Escape");
	}

	/** The Peaks menu's check item for the project (SetPeakACLinkEnabled) switches its
	 *  links in all chains off and on again. */
	@Test
	public void c_projectLinksSwitchedOff() throws Exception {
		JMenu peaksMenu = menu(frame("Canvas"), "Peaks");
		assertNotNull(peaksMenu);
		JCheckBoxMenuItem item = null;
		for (int i = 0; i < peaksMenu.getItemCount(); i++) {
			if (peaksMenu.getItem(i) instanceof JCheckBoxMenuItem) {
				item = (JCheckBoxMenuItem) peaksMenu.getItem(i);
			}
		}
		assertNotNull(item);
		item.doClick();
		PeakPickActionChain add = (PeakPickActionChain) canvasPy().__getattr__("actions").__getattr__("peakPicking")
				.__getattr__("chains").__getitem__(new PyString("AddPeak")).__tojava__(PeakPickActionChain.class);
		assertFalse(((AddPeakLink) add.iterator().next()).isLinkEnabled());
		action("PickMode");
		click(80.0, 40.0, MouseEvent.BUTTON1, 0);
		assertEquals(1, peaks().size());
		item.doClick();
		click(80.0, 40.0, MouseEvent.BUTTON1, 0);
		assertEquals(2, peaks().size());
		action("Escape");
	}

	/** The contour average refiner of the view has the view's settings on its level selector,
	 *  set through dynamic properties keyed by the project name. */
	@Test
	public void d_contourAverageSettings() {
		PyObject picking = canvasPy().__getattr__("actions").__getattr__("peakPicking");
		String projectName = project().__getattr__("projectName").toString();
		LocateInterpolate refine = (LocateInterpolate) picking.__getattr__("refiners").__getitem__(
				new PyUnicode(projectName)).__tojava__(LocateInterpolate.class);
		ContourAveragedPosition average = (ContourAveragedPosition) refine.getInterpolate();
		ContourLevelSelector selector = average.getContourSelector();
		assertEquals(2, selector.getMaxWidthSelected());
		assertEquals(0.5, selector.getCenterOfSelection(), 1.0e-9);
		PyObject interpolater = picking.__getattr__("interpolaters").__getitem__(new PyUnicode(projectName));
		DynamicPropertyCache cache = java(interpolater, "propertyCache", DynamicPropertyCache.class);
		assertEquals("maxWidthSelected_" + projectName, cache.get("maxWidthSelected").getIdentKey());
		cache.get("maxWidthSelected").setValue(Integer.valueOf(4));
		cache.updateAllTargets();
		assertEquals(4, selector.getMaxWidthSelected());
	}

	/** The auto-saver's run writes the picked peaks to every out file (ASG, PCK, Sparky). */
	@Test
	public void e_autoSaverWritesOutFiles() throws Exception {
		new File(folder, "pick.PCK").delete();
		new File(folder, "pick.list").delete();
		int count = peaks().size();
		peakServer().putData(peaks().get(0));   // modified, as after a pick
		((Runnable) peakServer().getAutoSaver()).run();
		String pck = new String(Files.readAllBytes(new File(folder, "pick.PCK").toPath()), "UTF-8");
		assertTrue(pck.contains("VARS"));
		SparkyPeakListFile sparky = new SparkyPeakListFile(folder.getPath(), "pick.list");
		sparky.setRefParams(java(project(), "refParams", RefParams.class));
		assertEquals(count, sparky.getData(new PeakPickSelect()).size());
	}

	/** The extrema are calculated at the threshold and written to their file; a study
	 *  shown again reads them back from it, and its peaks from the peak file. */
	@Test
	public void f_extremaCalculatedThenRead() throws Exception {
		ExtremaServer extrema = java(project(), "extremaServer", ExtremaServer.class);
		assertEquals(3, ((ExtremaMap) extrema.getData()).size());
		File pnts = new File(folder, "pick.pnts");
		assertEquals(16 + 3*12, pnts.length());
		assertNotNull(ObjectCache.getGlobalVariable("FramesPy", key));

		long written = pnts.lastModified();
		int peakCount = peaks().size();
		String firstKey = key;
		show("again");
		assertEquals(3, ((ExtremaMap) java(project(), "extremaServer", ExtremaServer.class).getData()).size());
		assertEquals(peakCount, peaks().size());
		assertEquals(written, pnts.lastModified());
		key = firstKey;
	}

	/** Closing the windows saves the peaks through PersistDataServers. */
	@Test
	public void g_closeSavesPeaks() throws Exception {
		assertTrue(new File(folder, "pick.ASG").delete());
		final JFrame canvas = frame("Canvas");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				canvas.dispatchEvent(new java.awt.event.WindowEvent(canvas, java.awt.event.WindowEvent.WINDOW_CLOSING));
			}
		});
		assertTrue(new File(folder, "pick.ASG").isFile());
		assertNull(InterpreterFactory.getShownStudyNode(folder.getPath(), "pick.xipp"));
	}

	/** In a study with the protein and shift table of AssignStudyTest, a pick on a peak of
	 *  the peak file that has no assignment yet assigns it (AddPeakLink with the closest peak);
	 *  the ViewPeaks and Name-PeakPick tables keep one row of it. */
	@Test
	public void h_repickedPeakAssignedInOneRow() throws Exception {
		ShowStudyTest.writeSpectrum(new File(folder, "re.ft2"), 2, 0);
		RefParams ref = (RefParams) new FDRealFile(folder.getPath(), "re.ft2").getDataParams();
		double[][] points = { { 40, 19 }, { 80, 40 } };
		for (int p = 0; p < 2; p++) {
			for (int axis = 0; axis < 2; axis++) {
				AssignStudyTest.peakPpm[p][axis] = ref.getData2User(axis).convertValue(points[p][axis]);
			}
		}
		AssignStudyTest.folder = folder;
		AssignStudyTest.masterModel = masterModel;
		AssignStudyTest.writeShifts(new File(folder, "ubq.shifts"));
		Files.write(new File(folder, "re.ASG").toPath(), (ref.headerString("     DATA  ") + String.format(java.util.Locale.US,
				"      ( %11.6f, %11.6f; #    1; <> ^ 2.0000e+07; )%n", AssignStudyTest.peakPpm[0][0], AssignStudyTest.peakPpm[0][1])).getBytes("UTF-8"));
		AssignStudyTest.show("re", "re.ft2", "cs", "FromV4File");
		key = AssignStudyTest.key;
		assertNull(AssignStudyTest.peakAt(40.0).getAssignment());

		AssignStudyTest.pick(40.0, 19.0);
		assertEquals("Q2.HN,N", AssignStudyTest.peakAt(40.0).getLabel());
		assertEquals(1, tableRows());
		assertEquals(1, AssignStudyTest.peakTable().invoke("peakRows").asInt());
	}

	/** The Label cell of the ViewPeaks table shows the assignment of a peak picked anew,
	 *  which the Name-PeakPick table's assignment cell sets after the ViewPeaks row is made. */
	@Test
	public void i_pickedPeakLabelShown() throws Exception {
		AssignStudyTest.pick(80.0, 40.0);
		ComponentTable table = ShowStudyTest.find(frame("Table").getContentPane(), ComponentTable.class).get(0);
		int row = table.getDataModel().getRowAt(AssignStudyTest.peakAt(80.0));
		JTextField cell = (JTextField) table.getComponentAt(row, table.getDataModel().findColumn("Label"));
		assertEquals("F4.HN,N", cell.getText());
	}
}
