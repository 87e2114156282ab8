package gov.nih.dgarrett.jecand.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.ImageLayeredPane;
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
 * Strip views (job 29): the HNCA plane set of SeqStripStudyTest (the strips of Q2 at HN point 20,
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
		NamedNode fileNode = PlaneSetStudySupport.planeSetStudy(folder, "strip%03d.ft3", "strips");
		MasterModel masterModel = Main.getMasterModel();
		NamedNode study = (NamedNode) fileNode.getChildWithName("Studies").getChildAt(0);
		NamedNode exp = PlaneSetStudySupport.firstExperiment(fileNode);
		RefParams ref = (RefParams) new FDRealFile(folder.getPath(), "strip%03d.ft3").getDataParams();
		writeShifts(new File(folder, "ubq.shifts"), ref);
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
		// the Canvas view of the linked group shows strips; a second view (as the config window's
		// New View makes it) the paired jump
		NamedNode linked = props.getChildWithName("Graphics").getChildWithName("Linked");
		for (int i = 0; i < linked.getChildCount(); i++) {
			NamedNode views = ((NamedNode) linked.getChildAt(i)).getChildWithName("windowViews");
			views.getChildWithName("ViewPeaks@Canvas").setProperty(masterModel, "type", "ToolBarStripsSequenceView");
			NamedNode paired = views.createNamedNode(masterModel, "Paired@Canvas", ParentNode_V1.class);
			paired.setProperty(masterModel, "type", "ToolBarPairedJump2DView");
			paired.putMetaData("type", "ToolBarPairedJump2DView");
			paired.setProperty(masterModel, "viewName", "Paired");
			paired.setProperty(masterModel, "windowName", "Canvas");
			paired.setProperty(masterModel, "allProjects", Boolean.TRUE);
		}
		// The experiment dialog: its Peak Assigner type HNCA names the axes HN, N and CA and the
		// paired-jump aliases CA and CA:-1.
		PlaneSetStudySupport.setExperimentType(exp, "HNCA");
		EntityViaPy.showStudy(fileNode, masterModel);
		key = folder.getPath() + File.separator + "strips.xipp";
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

	/** Job 29: choosing residue I3 in the strips view shows the strips of Q2 to P5 (two before, two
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

	/** Job 28 in the strips view: a horizontal trace in trace mode through HN point 20, CA point 30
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
}
