package gov.nih.dgarrett.jecand.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.ImageLayeredPane;
import gov.nih.dgarrett.jecand.graphics.LabelStripComponent;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.matrix.ExtremaServer;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.jecand.strips.AbstractStrips;
import gov.nih.dgarrett.jecand.strips.StripElement;
import gov.nih.dgarrett.jecand.graphics.event.MouseActionEvent;
import gov.nih.dgarrett.nmr.graphics.ContourStripToolBar;
import gov.nih.dgarrett.nmr.graphics.PpmLabel2DComponent;
import gov.nih.dgarrett.nmr.graphics.MarkComponent;
import gov.nih.dgarrett.nmr.graphics.ShiftCursor;
import gov.nih.dgarrett.nmr.graphics.ShiftCursorComponent;
import gov.nih.dgarrett.nmr.graphics.Trace;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpSpinner;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.python.core.Py;
import org.python.core.PyObject;

/**
 * Strip views: the HNCA plane set of SeqStripStudyTest (the strips of Q2 at HN point 20,
 * plane 2, and of I3 at HN point 40, plane 5) shown in a strips view of the protein "ubq" with the
 * shift table "cs" holding their HN, N and CA. Needs a display (e.g. Xvfb).
 */
public class StripsStudyTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static File folder;
	static String key;

	@BeforeClass
	public static void showStudy() throws Exception {
		Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
		folder = tmp.getRoot();
		for (int z = 0; z < SeqStripStudyTest.NZ; z++) {
			SeqStripStudyTest.writePlane(new File(folder, String.format("strip%03d.ft3", z + 1)), z);
		}
		writeShifts(new File(folder, "ubq.shifts"), (RefParams) new FDRealFile(folder.getPath(), "strip%03d.ft3").getDataParams());
		// the Canvas view of the linked group shows strips; a second view the paired jump
		key = show("strips", views -> {
			views.getChildWithName("ViewPeaks@Canvas").setProperty(Main.getMasterModel(), "type", "ToolBarStripsSequenceView");
			addView(views, "Paired", "ToolBarPairedJump2DView");
		});
	}

	/** Shows the plane set as study name.xipp (its key returned) with extrema, the molecule ubq and
	 *  the shift table cs, the views of its linked groups (windowViews) set by setViews. */
	static String show(String name, Consumer<NamedNode> setViews) throws Exception {
		NamedNode fileNode = PlaneSetStudySupport.planeSetStudy(folder, "strip%03d.ft3", name);
		MasterModel masterModel = Main.getMasterModel();
		NamedNode study = (NamedNode) fileNode.getChildWithName("Studies").getChildAt(0);
		NamedNode exp = PlaneSetStudySupport.firstExperiment(fileNode);
		PlaneSetStudySupport.useExtrema(exp, folder, name + ".pnts");
		NamedNode props = study.getChildWithName("Properties");
		props.putMetaData("useProperties", Boolean.TRUE);
		NamedNode mol = AssignStudyTest.child(AssignStudyTest.child(props, "Molecules"), "ubq");
		mol.setProperty(masterModel, "type", "Protein");
		mol.setProperty(masterModel, "sequence", new String[] { "MQIFVKAP" }, String.class);
		AssignStudyTest.child(exp, "Molecule").setProperty(masterModel, "name", "ubq");
		AssignStudyTest.child(exp, "Assign Table").setProperty(masterModel, "name", "cs");
		NamedNode tableNode = AssignStudyTest.child(AssignStudyTest.child(props, "Assign Tables"), "cs");
		tableNode.setProperty(masterModel, "type", "FromV4File");
		tableNode.putMetaData("type", "FromV4File");
		AssignStudyTest.child(tableNode, "backboneAssignMap").setProperty(masterModel, "useTable", Boolean.FALSE);
		tableNode.setProperty(masterModel, "path", folder.getPath());
		tableNode.setProperty(masterModel, "fileName", "ubq.shifts");
		NamedNode linked = props.getChildWithName("Graphics").getChildWithName("Linked");
		for (int i = 0; i < linked.getChildCount(); i++) {
			setViews.accept(((NamedNode) linked.getChildAt(i)).getChildWithName("windowViews"));
		}
		// The experiment dialog: its Peak Assigner type HNCA names the axes HN, N and CA and the
		// paired-jump aliases CA and CA:-1.
		PlaneSetStudySupport.setExperimentType(exp, "HNCA");
		EntityViaPy.showStudy(fileNode, masterModel);
		return folder.getPath() + File.separator + name + ".xipp";
	}

	/** A view viewName of type on the Canvas window, as the config window's New View makes it. */
	static NamedNode addView(NamedNode views, String viewName, String type) {
		NamedNode view = views.createNamedNode(Main.getMasterModel(), viewName + "@Canvas", ParentNode_V1.class);
		view.setProperty(Main.getMasterModel(), "type", type);
		view.putMetaData("type", type);
		view.setProperty(Main.getMasterModel(), "viewName", viewName);
		view.setProperty(Main.getMasterModel(), "windowName", "Canvas");
		view.setProperty(Main.getMasterModel(), "allProjects", Boolean.TRUE);
		return view;
	}

	/** Q2 and I3 at the two strips (HN, N, CA), F4 with an HN only. */
	static void writeShifts(File file, RefParams ref) throws IOException {
		double[][] points = { { 20, 1, 30 }, { 40, 4, 12 } };
		java.io.Writer w = new java.io.FileWriter(file);
		w.write("SHIFT_FL_FRMT\t\tRES_SIAD\nFIRST_RES_IN_SEQ\t1\n\n");
		String[] types = { "GLN", "ILE" };
		for (int r = 0; r < 2; r++) {
			w.write(String.format("RES_ID\t\t%d\nRES_TYPE\t%s\nSPIN_SYSTEM_ID\t%d\n  HN %8.4f\n  N %9.4f\n  CA %9.4f\nEND_RES_DEF\n\n",
					r + 2, types[r], r + 2, ref.getData2User(0).convertValue(points[r][0]),
					ref.getData2User(2).convertValue(points[r][1]), ref.getData2User(1).convertValue(points[r][2])));
		}
		w.write("RES_ID\t\t4\nRES_TYPE\tPHE\nSPIN_SYSTEM_ID\t4\n  HN   7.0000\nEND_RES_DEF\n");
		w.close();
	}

	static PyObject framePy(String name) {
		return PlaneSetStudySupport.framePy(key, name);
	}

	/** Choosing residue I3 in the strips view shows the strips of Q2 to P5 (two before, two
	 *  after), each at its residue's HN and N plane, with a button per strip. */
	@Test
	public void residueStripsShown() throws Exception {
		PyObject view = framePy("Canvas").__getattr__("contentPanePyObj").__getattr__("views").__getitem__(0);
		final ResidueJumpSpinner spinner = (ResidueJumpSpinner) view.__getattr__("resSpinner").__tojava__(ResidueJumpSpinner.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				spinner.setValue(Integer.valueOf(3));
			}
		});
		PyObject stripsMap = view.__getattr__("canvas").__getattr__("components").__getattr__("strips");
		AbstractStrips strips = (AbstractStrips) stripsMap.invoke("values").__getitem__(0).__tojava__(AbstractStrips.class);
		List<String> names = new ArrayList<String>();
		for (Iterator<?> iter = strips.namesIterator(); iter.hasNext();) {
			names.add((String) iter.next());
		}
		assertEquals(names.toString(), 5, names.size());
		String q2 = null;
		String i3 = null;
		for (String name : names) {
			if (name.contains("Q2")) q2 = name;
			if (name.contains("I3")) i3 = name;
		}
		assertNotNull(names.toString(), q2);
		StripElement q2Strip = strips.getStripElement(q2);
		assertEquals(20, q2Strip.getCenter());
		assertEquals(1, q2Strip.getStart(2));
		assertEquals(4, strips.getStripElement(i3).getStart(2));
		ContourStripToolBar bar = (ContourStripToolBar) view.__getattr__("stripToolBar").__tojava__(ContourStripToolBar.class);
		assertTrue(bar.getComponentCount() >= names.size());
		// a cursor at I3's CA along the strips (ShiftCursorComponent)
		ShiftCursorComponent cursors = (ShiftCursorComponent) view.__getattr__("canvas").__getattr__("components")
				.__getattr__("shiftCursors").__tojava__(ShiftCursorComponent.class);
		assertEquals(1, cursors.getCount());
		RefParams ref = (RefParams) new FDRealFile(folder.getPath(), "strip%03d.ft3").getDataParams();
		assertEquals(ref.getData2User(1).convertValue(12), ((ShiftCursor) cursors.getFirstMark()).getShift().getPpm(), 0.001);
	}

	/** Paired jump: residue I3 in the paired-jump view (the view made in the config window, the
	 *  aliases from the experiment dialog) puts the plane of the alias CA at I3's CA (point 12) and
	 *  that of CA:-1 at Q2's CA (point 30), labelled at I3's HN / N; the aliases' tool bars add no
	 *  residue spinner of their own. */
	@Test
	public void pairedJumpPlanesAtResidueShifts() throws Exception {
		PyObject view = framePy("Canvas").__getattr__("contentPanePyObj").__getattr__("views").__getitem__(1);
		final ResidueJumpSpinner spinner = (ResidueJumpSpinner) view.__getattr__("resSpinner").__tojava__(ResidueJumpSpinner.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				spinner.setValue(Integer.valueOf(3));
			}
		});
		HashMap<String, Integer> planes = new HashMap<String, Integer>();
		for (PyObject project : view.__getattr__("projects").asIterable()) {
			ContourPlaneSelect select = (ContourPlaneSelect) project.__getattr__("contourSelect").__tojava__(ContourPlaneSelect.class);
			planes.put(project.__getattr__("projectName").toString().replaceAll(".*/", ""), select.getStart(1));
		}
		assertEquals(Integer.valueOf(12), planes.get("CA"));
		assertEquals(Integer.valueOf(30), planes.get("CA:-1"));
		PpmLabel2DComponent labels = (PpmLabel2DComponent) view.__getattr__("ppmLabels").__getitem__(0).__tojava__(PpmLabel2DComponent.class);
		assertNotNull(labels.getPpmLabel("I3"));
		assertEquals(Py.None, view.__getattr__("toolBars").__getitem__(0).__getattr__("resSpinner"));
	}

	/** Traces in the strips view: a horizontal trace in trace mode through HN point 20, CA point 30
	 *  draws the data of that row (the first experiment's Data1DServer). */
	@Test
	public void traceInStripsView() {
		PyObject canvas = framePy("Canvas").__getattr__("contentPanePyObj").__getattr__("views").__getitem__(0).__getattr__("canvas");
		ImageLayeredPane pane = (ImageLayeredPane) canvas.__getattr__("pane").__tojava__(ImageLayeredPane.class);
		int z = ((ContourPlaneSelect) canvas.__getattr__("projects").__getitem__(0).__getattr__("contourSelect")
				.__tojava__(ContourPlaneSelect.class)).getStart(2);
		ImageView view = pane.getDefaultImageView();
		MouseEvent left = new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, (int) Math.round(view.valueData2Pixel(20, 0)),
				(int) Math.round(view.valueData2Pixel(30, 1)), 1, false, MouseEvent.BUTTON1);
		pane.getActionMap().get("TraceMode").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "TraceMode"));
		pane.getActionMap().get("HorizontalTrace").actionPerformed(new MouseActionEvent(left, "mouseClicked"));
		Trace trace = (Trace) ((MarkComponent) pane.getComponentsWithClass(MarkComponent.class)[0]).getFirstMark();
		assertEquals(2.0e7*Math.exp(-2.0*(z - 1)*(z - 1)), trace.getData1DServer().getData(trace.getElementRange()).floatValue(20), 1.0e4);
		pane.getActionMap().get("Escape").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Escape"));
	}

	/** Sequential strips for an assigned peak: a peak picked at Q2's HN, N and CA is assigned to Q2; its strip
	 *  table lists I3's strip, which holds Q2's CA. */
	@Test
	public void assignedPeakFindsSequentialStrip() throws Exception {
		PlaneSetStudySupport.pick(key, 20, 30, 1);
		PeakPick peak = PlaneSetStudySupport.peaks(key).get(0);
		assertTrue(peak.getLabel(), peak.getLabel().startsWith("Q2."));
		ListTableModel<?> model = (ListTableModel<?>) SeqStripStudyTest.stripTable(key, peak).getModel();
		boolean i3 = false;
		for (int row = 0; row < model.getRowCount(); row++) {
			i3 |= Math.abs(((ExtremaPoint) model.getValueAtRow(row)).getPosition().doubleValue(0) - 40.0) < 0.5;
		}
		assertTrue("I3's strip", i3);
	}

	/** Strips whose plane holds the third matrix axis (HN x N): the residue spinner moved
	 *  through Q2, I3 and F4 (each window with blank strips, of residues without shifts) gives every
	 *  strip its labels and fills the strip tool bar. */
	@Test
	public void blankStripsInWindow() throws Exception {
		PyObject view = PlaneSetStudySupport.view(show("stripsN", views -> {
			NamedNode strips = views.getChildWithName("ViewPeaks@Canvas");
			strips.setProperty(Main.getMasterModel(), "type", "ToolBarStripsSequenceView");
			NamedNode region = AssignStudyTest.child(strips, "baseRegion");
			region.setProperty(Main.getMasterModel(), "axisName", new String[] { "HN", "N" }, String.class);
			region.setProperty(Main.getMasterModel(), "nameAt", "HN");
			region.setProperty(Main.getMasterModel(), "nameAlong", "N");
		}));
		final ResidueJumpSpinner spinner = PlaneSetStudySupport.java(view, "resSpinner", ResidueJumpSpinner.class);
		for (final int resID : new int[] { 2, 3, 4 }) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					spinner.setValue(Integer.valueOf(resID));
				}
			});
		}
		PyObject components = view.__getattr__("canvas").__getattr__("components");
		AbstractStrips strips = (AbstractStrips) components.__getattr__("strips").invoke("values").__getitem__(0).__tojava__(AbstractStrips.class);
		LabelStripComponent labels = (LabelStripComponent) components.__getattr__("labels").invoke("values").__getitem__(0)
				.__tojava__(LabelStripComponent.class);
		int count = 0;
		for (Iterator<?> iter = strips.namesIterator(); iter.hasNext(); count++) {
			String name = (String) iter.next();
			assertNotNull(name, labels.get(name));
		}
		assertTrue(PlaneSetStudySupport.java(view, "stripToolBar", ContourStripToolBar.class).getComponentCount() >= count);
	}

	/** "Enable Residue Jump AutoZoom": residue I3 chosen in the residue spinner of a canvas whose view
	 *  has the box unticked leaves the region; with it ticked the canvas moves to I3's HN / CA. */
	@Test
	public void residueJumpAutoZoom() throws Exception {
		String zoomKey = show("zoom", views -> addView(views, "Fixed", "ToolBarFull2DView").putMetaData("autoZoomEnabled", Boolean.FALSE));
		PyObject views = PlaneSetStudySupport.framePy(zoomKey, "Canvas").__getattr__("contentPanePyObj").__getattr__("views");
		double[] region = center(views.__getitem__(1));
		assertArrayEquals(region, residueJump(views.__getitem__(1), 3), 1.0e-6);
		RefParams ref = (RefParams) new FDRealFile(folder.getPath(), "strip%03d.ft3").getDataParams();
		assertArrayEquals(new double[] { ref.getData2User(0).convertValue(40), ref.getData2User(1).convertValue(12) },
				residueJump(views.__getitem__(0), 3), 0.01);
	}

	/** A zoom box in the canvas of a linked group that has a paired-jump view (its alias planes on
	 *  HN x N, its region on HN x CA): the canvas zooms and a second view on HN x CA follows. */
	@Test
	public void zoomBesidePairedJumpView() throws Exception {
		String zoomKey = show("zoomPaired", views -> {
			addView(views, "Paired", "ToolBarPairedJump2DView");
			addView(views, "Other", "ToolBarFull2DView");
		});
		PyObject views = PlaneSetStudySupport.framePy(zoomKey, "Canvas").__getattr__("contentPanePyObj").__getattr__("views");
		double[] full = center(views.__getitem__(0));
		final ImageLayeredPane pane = PlaneSetStudySupport.java(views.__getitem__(0).__getattr__("canvas"), "pane", ImageLayeredPane.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int button : new int[] { MouseEvent.BUTTON1, MouseEvent.BUTTON2 }) {
					pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, 100, 100, 1, false, button));
				}
			}
		});
		assertTrue(Math.abs(full[0] - center(views.__getitem__(0))[0]) > 0.1);
		assertArrayEquals(center(views.__getitem__(0)), center(views.__getitem__(2)), 1.0e-6);
	}

	/** Full on each canvas of the paired-jump view (its planes HN x N, the view's region HN x CA)
	 *  after a zoom box there shows its whole HN x N plane again. */
	@Test
	public void fullOnPairedJumpCanvases() throws Exception {
		for (PyObject canvas : framePy("Canvas").__getattr__("contentPanePyObj").__getattr__("views").__getitem__(1).__getattr__("canvases").asIterable()) {
			final ImageLayeredPane pane = PlaneSetStudySupport.java(canvas, "pane", ImageLayeredPane.class);
			final ImageView image = pane.getDefaultImageView();
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (int button : new int[] { MouseEvent.BUTTON1, MouseEvent.BUTTON2 }) {
						pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, 100, 100, 1, false, button));
					}
					assertTrue(image.getDataEnd(0) - image.getDataOrigin(0) < SeqStripStudyTest.N - 2);
					pane.getActionMap().get("FullXY").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "FullXY"));
				}
			});
			assertArrayEquals(new double[] { 0, 0, SeqStripStudyTest.N - 1, SeqStripStudyTest.NZ - 1 }, new double[] {
					image.getDataOrigin(0), image.getDataOrigin(1), image.getDataEnd(0), image.getDataEnd(1) }, 1.0e-6);
		}
	}

	/** The centre (ppm) of the canvas of view after residue resID is chosen in its residue spinner. */
	static double[] residueJump(PyObject view, final int resID) throws Exception {
		final ResidueJumpSpinner spinner = PlaneSetStudySupport.java(view.__getattr__("toolBar"), "resSpinner", ResidueJumpSpinner.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				spinner.setValue(Integer.valueOf(resID));
			}
		});
		return center(view);
	}

	/** The centre (ppm) of the canvas of view. */
	static double[] center(PyObject view) {
		ImageView image = PlaneSetStudySupport.java(view.__getattr__("canvas"), "pane", ImageLayeredPane.class).getDefaultImageView();
		return new double[] { image.valueData2User((image.getDataOrigin(0) + image.getDataEnd(0))/2, 0),
				image.valueData2User((image.getDataOrigin(1) + image.getDataEnd(1))/2, 1) };
	}
}
