package gov.nih.dgarrett.jecand.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static gov.nih.dgarrett.jecand.script.PlaneSetStudySupport.java;
import static gov.nih.dgarrett.jecand.script.PlaneSetStudySupport.putText;

import gov.nih.dgarrett.jecand.actions.SimpleActionChain;
import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.ImageLayeredPane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.dialog.NMRExperimentPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PeakAssignerPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.matrix.ExtremaServer;
import gov.nih.dgarrett.jecand.matrix.SymmetryFilter;
import gov.nih.dgarrett.jecand.matrix.actions.ToggleActiveSymmetry;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.nmr.assignment.actions.SymmetryFilterLink;
import gov.nih.dgarrett.nmr.graphics.SymmetryBoxComponent;
import gov.nih.dgarrett.nmr.graphics.table.SymmetryCanvasSelection;
import gov.nih.dgarrett.nmr.graphics.table.SymmetryColumnValue;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.python.core.PyObject;

/**
 * Symmetry peaks: a 3D 15N-NOESY-HSQC plane set (HN x H planes along N) with a peak at
 * points (HN 20, H 40) on plane 2 and its symmetry peak, HN and H exchanged, on plane 5; the
 * experiment editor marks the experiment as using symmetry (its type's symmetry axes), so the Canvas window shows a symmetry canvas next to the spectrum and
 * the peak table a symmetry table per peak. Needs a display (e.g. Xvfb).
 */
public class SymmetryStudyTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final int N = 64;
	static final int NZ = 6;

	static File folder;
	static String key;

	@BeforeClass
	public static void showStudy() throws Exception {
		Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
		folder = tmp.getRoot();
		for (int z = 0; z < NZ; z++) {
			writePlane(new File(folder, String.format("noe%03d.ft3", z + 1)), z);
		}
		NamedNode fileNode = PlaneSetStudySupport.planeSetStudy(folder, "noe%03d.ft3", "noe");
		MasterModel masterModel = Main.getMasterModel();
		NamedNode exp = PlaneSetStudySupport.firstExperiment(fileNode);
		PlaneSetStudySupport.useExtrema(exp, folder, "noe.pnts");
		// The experiment editor: the type 15N-NOESY-HSQC names the axes HN, N and H, and its
		// symmetry peaks exchange HN and H, so the experiment uses symmetry.
		NMRExperimentPanel editor = new NMRExperimentPanel();
		editor.setMasterModel(masterModel);
		editor.setPropertyNode(exp);
		PeakAssignerPanel panel = (PeakAssignerPanel) editor.getExpTypePanel();
		panel.setExperimentTypeName("15N-NOESY-HSQC");
		// the two proton axes are told apart by hand
		panel.setAxisOrder(new String[] { "HN", "H", "N" });
		editor.saveProperties();
		assertTrue(exp.getBooleanMetaData("usesSymmetry", false));
		// an assign table, so that the experiment has an assigner (with its symmetry filter)
		try (FileWriter w = new FileWriter(new File(folder, "ubq.shifts"))) {
			w.write("SHIFT_FL_FRMT\t\tRES_SIAD\nFIRST_RES_IN_SEQ\t1\n\n");
			w.write("RES_ID\t\t2\nRES_TYPE\tGLN\nSPIN_SYSTEM_ID\t2\n  HN   8.5000\n  N  120.0000\nEND_RES_DEF\n");
		}
		StudyToolsTest.useAssignTable(fileNode, folder);
		EntityViaPy.showStudy(fileNode, masterModel);
		key = folder.getPath() + File.separator + "noe.xipp";
	}

	static void writePlane(File file, int z) throws IOException {
		writePlane(file, z, 3);
	}

	/** One plane z of N x N points: X = 1H "HN", Y = 1H "H" (both 8 ppm wide at 7 ppm), Z = 15N;
	 *  with dimCount 2 a 2D spectrum holding both peaks. */
	static void writePlane(File file, int z, int dimCount) throws IOException {
		float[] hdr = new float[512];
		hdr[1] = 4008636160.0f;
		hdr[2] = 2.345f;
		hdr[9] = dimCount;
		hdr[24] = 2; hdr[25] = 1; hdr[26] = 3; hdr[27] = 4;
		hdr[99] = N; hdr[219] = N;
		hdr[106] = 1; hdr[56] = 1; hdr[55] = 1; hdr[51] = 1;
		hdr[100] = 4800.0f; hdr[119] = 600.133f; hdr[220] = 1;
		hdr[101] = (float) (7.0*600.133 + 2400.0 - 4800.0*(N - 1)/N);
		hdr[229] = 4800.0f; hdr[218] = 600.133f; hdr[222] = 1;
		hdr[249] = hdr[101];
		hdr[442] = 1;
		if (dimCount > 2) {
			hdr[15] = NZ; hdr[442] = NZ; hdr[11] = 1200.0f; hdr[10] = 60.818f; hdr[13] = 1;
			hdr[12] = (float) (118.0*60.818 + 600.0 - 1200.0*(NZ - 1)/NZ);
		}
		ByteBuffer buf = ByteBuffer.allocate(4*(512 + N*N)).order(ByteOrder.LITTLE_ENDIAN);
		for (float word : hdr) {
			buf.putFloat(word);
		}
		putText(buf, 16, "HN");
		putText(buf, 18, "H");
		putText(buf, 20, "N");
		buf.position(2048);
		double[][] peaks = { { 20, 40, 1, 2.0e7 }, { 40, 20, 4, 1.0e7 } };
		for (int y = 0; y < N; y++) {
			for (int x = 0; x < N; x++) {
				double value = 0;
				for (double[] p : peaks) {
					value += p[3]*Math.exp(-((x - p[0])*(x - p[0]) + (y - p[1])*(y - p[1]))/4.0
							- (dimCount > 2 ? (z - p[2])*(z - p[2])*2.0 : 0.0));
				}
				buf.putFloat((float) value);
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(buf.array());
		}
	}

	static PyObject framePy(String name) {
		return PlaneSetStudySupport.framePy(key, name);
	}

	static PyObject view() {
		return PlaneSetStudySupport.view(key);
	}

	static List<PeakPick> peaks() {
		return PlaneSetStudySupport.peaks(key);
	}

	static void pick(int x, int y, int z) throws Exception {
		PlaneSetStudySupport.pick(key, x, y, z);
	}

	/** The symmetry table of a picked peak lists its symmetry peak; selecting it moves the
	 *  symmetry canvas to that plane with the box at the peak, and its menu item picks the peak,
	 *  whose label the symmetry canvas then draws. */
	@Test
	public void symmetryPeakFoundShownAndPicked() throws Exception {
		PyObject compare = view().__getattr__("compares").__getitem__(0);
		ContourPlaneSelect symSelect = java(compare.__getattr__("project"), "contourSelect", ContourPlaneSelect.class);
		pick(20, 40, 1);
		assertEquals(1, peaks().size());
		final PeakPick peak = peaks().get(0);
		assertEquals(1, (int) Math.round(peak.getPosition().doubleValue(2)));

		final SymmetryColumnValue column = java(framePy("Table").__getattr__("contentPanePyObj").__getattr__("views")
				.__getitem__(0), "symmetryColumn", SymmetryColumnValue.class);
		final JTable[] table = new JTable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				column.newComponent(peak);
				table[0] = column.getJTable(peak);
			}
		});
		assertNotNull("symmetry table", table[0]);
		assertEquals(1, table[0].getRowCount());
		ExtremaPoint symmetry = (ExtremaPoint) ((gov.nih.dgarrett.jecand.graphics.table.ListTableModel) table[0].getModel()).getValueAtRow(0);
		assertEquals(40.0, symmetry.getPosition().doubleValue(0), 0.5);
		assertEquals(20.0, symmetry.getPosition().doubleValue(1), 0.5);

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table[0].setRowSelectionInterval(0, 0);
			}
		});
		assertEquals("symmetry canvas on the symmetry peak's plane", 4, symSelect.getStart(2));
		SymmetryBoxComponent box = java(compare, "component", SymmetryBoxComponent.class);
		RefParams ref = java(compare.__getattr__("project"), "refParams", RefParams.class);
		assertEquals(ref.getData2User(0).convertValue(peak.getPosition().doubleValue(0)), box.getSymmetryOrigin("HN"), 1.0e-6);

		final JMenuItem item = (JMenuItem) table[0].getComponentPopupMenu().getComponent(0);
		// the symmetry canvas (ImageLayeredPane.repaint repaints its parent)
		final JComponent symPane = (JComponent) java(compare.__getattr__("canvas"), "pane", ImageLayeredPane.class).getParent();
		final boolean[] redrawn = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				RepaintManager.currentManager(symPane).markCompletelyClean(symPane);
				item.doClick();
				redrawn[0] = !RepaintManager.currentManager(symPane).getDirtyRegion(symPane).isEmpty();
			}
		});
		assertEquals(2, peaks().size());
		assertTrue("symmetry canvas redrawn with the new peak's label", redrawn[0]);
		boolean found = false;
		for (PeakPick p : peaks()) {
			found |= Math.round(p.getPosition().doubleValue(2)) == 4 && Math.abs(p.getPosition().doubleValue(0) - 40.0) < 0.5;
		}
		assertTrue("peak picked at the symmetry peak", found);
	}

	/** The experiment's assigner filters its candidates by their symmetry peaks
	 *  (SymmetryFilterLink), and the symmetry canvas's "Symmetry Filter" switches that filter. */
	@Test
	public void symmetryFilterSwitchedFromCanvas() throws Exception {
		PyObject compare = view().__getattr__("compares").__getitem__(0);
		PyObject made = compare.__getattr__("project").__getattr__("assignerPy");
		ToggleActiveSymmetry toggle = java(made, "symmetryToggle", ToggleActiveSymmetry.class);
		SymmetryFilter filter = (SymmetryFilter) toggle.iterator().next();
		boolean linked = false;
		SimpleActionChain chain = (SimpleActionChain) made.__getattr__("chains").__getitem__(0).__tojava__(SimpleActionChain.class);
		for (Iterator<?> iter = chain.iterator(); iter.hasNext();) {
			Object link = iter.next();
			linked |= link instanceof SymmetryFilterLink && filter == ((SymmetryFilterLink) link).getSymmetryFilter();
		}
		assertTrue("filter in the assigner's chain", linked);
		final JCheckBox check = ShowStudyTest.find(java(compare, "toolBar", javax.swing.JToolBar.class), JCheckBox.class).get(0);
		assertEquals("Symmetry Filter", check.getText());
		assertTrue(filter.isActive());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				check.doClick();
			}
		});
		assertTrue(!filter.isActive() && !check.isSelected());
	}

	/** Symmetry peaks on a 2D 1H-1H spectrum (its symmetry on its own plane, no symmetry canvas): selecting
	 *  the row of a peak's symmetry table selects that symmetry (SymmetryCanvasSelection). */
	@Test
	public void symmetrySelectedIn2D() throws Exception {
		MasterModel masterModel = Main.getMasterModel();
		writePlane(new File(folder, "noe2d.ft2"), 1, 2);
		RefParams ref = (RefParams) new FDRealFile(folder.getPath(), "noe2d.ft2").getDataParams();
		try (FileWriter w = new FileWriter(new File(folder, "noe2d.ASG"))) {
			w.write(String.format("      ( %.4f, %.4f; # 1; ^ 2.0e+07; )%n",
					ref.getData2User(0).convertValue(20.0), ref.getData2User(1).convertValue(40.0)));
		}
		NamedNode fileNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), "noe2d.ft2", masterModel);
		fileNode.setName("noe2d");
		fileNode.putMetaData("path", folder.getPath());
		fileNode.putMetaData("fileName", "noe2d.xipp");
		NamedNode study = (NamedNode) fileNode.getChildWithName("Studies").getChildAt(0);
		NamedNode exp = (NamedNode) study.getChildWithName("Experiments").getChildAt(0).getChildAt(0);
		// no 2D type names symmetry axes: the flag as the .xipp holds it
		exp.putMetaData("usesSymmetry", Boolean.TRUE);
		NamedNode extrema = exp.getChildWithName("Extrema");
		extrema.setProperty(masterModel, "enabled", Boolean.TRUE);
		extrema.setProperty(masterModel, "threshold", Double.valueOf(1.0e6));
		extrema.setProperty(masterModel, "path", folder.getPath());
		extrema.setProperty(masterModel, "fileName", "noe2d.pnts");
		EntityViaPy.showStudy(fileNode, masterModel);
		String key2d = folder.getPath() + File.separator + "noe2d.xipp";
		final PeakPick peak = PlaneSetStudySupport.peaks(key2d).get(0);
		final SymmetryColumnValue column = java(PlaneSetStudySupport.framePy(key2d, "Table").__getattr__("contentPanePyObj")
				.__getattr__("views").__getitem__(0), "symmetryColumn", SymmetryColumnValue.class);
		final JTable[] table = new JTable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				column.newComponent(peak);
				table[0] = column.getJTable(peak);
				table[0].setRowSelectionInterval(0, 0);
			}
		});
		SymmetryCanvasSelection selection = (SymmetryCanvasSelection) table[0].getSelectionModel();
		assertEquals(((gov.nih.dgarrett.jecand.graphics.table.ListTableModel) table[0].getModel()).getValueAtRow(0),
				selection.getSymmetry());
	}

	/** Zoom beside the symmetry canvas, the wider pane of the window: the spectrum canvas zoomed
	 *  comes back to its full region by its tool bar's Full and by Display > Full View. */
	@Test
	public void fullViewBesideSymmetryCanvas() throws Exception {
		final ImageLayeredPane pane = java(view().__getattr__("canvas"), "pane", ImageLayeredPane.class);
		final javax.swing.JFrame frame = java(framePy("Canvas"), "frame", javax.swing.JFrame.class);
		final ImageView image = pane.getDefaultImageView();
		final double end = image.getDataEnd(0);
		javax.swing.AbstractButton full = ShowStudyTest.find(java(view().__getattr__("toolBar"), "toolBar", javax.swing.JToolBar.class),
				javax.swing.JButton.class).get(0);
		for (final javax.swing.AbstractButton button : new javax.swing.AbstractButton[] { full, frame.getJMenuBar().getMenu(1).getItem(0) }) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					((javax.swing.JSplitPane) pane.getParent()).setDividerLocation(pane.getParent().getWidth()/4);
					for (int b : new int[] { MouseEvent.BUTTON1, MouseEvent.BUTTON2 }) {
						pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, 50, 50, 1, false, b));
					}
				}
			});
			assertTrue("zoomed", Math.abs(end - image.getDataEnd(0)) > 1.0);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					button.doClick();
				}
			});
			assertEquals(button.getText(), end, image.getDataEnd(0), 1.0e-6);
		}
	}

	/** The symmetry canvas's "Jump ..." window steps that canvas to the plane its spinner
	 *  names (1-based), without moving the spectrum canvas. */
	@Test
	public void jumpWindowMovesSymmetryCanvas() throws Exception {
		final PyObject compare = view().__getattr__("compares").__getitem__(0);
		ContourPlaneSelect symSelect = java(compare.__getattr__("project"), "contourSelect", ContourPlaneSelect.class);
		ContourPlaneSelect select = java(view().__getattr__("canvas").__getattr__("projects").__getitem__(0),
				"contourSelect", ContourPlaneSelect.class);
		int plane = select.getStart(2);
		final javax.swing.Action jump = java(compare, "jumpPanel", javax.swing.Action.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				jump.actionPerformed(new ActionEvent(compare, ActionEvent.ACTION_PERFORMED, "jump"));
			}
		});
		String alias = compare.__getattr__("project").__getattr__("projectName").toString();
		final gov.nih.dgarrett.nmr.graphics.dialog.SliceCmprJumpPanel panel = java(compare, "update",
				gov.nih.dgarrett.nmr.graphics.UpdateSliceCmprPosition.class).getJumpPanel(alias);
		assertNotNull("jump window", panel);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				panel.getPpmSpinner().setValue(Integer.valueOf(3));
			}
		});
		assertEquals(2, symSelect.getStart(2));
		assertEquals(plane, select.getStart(2));
	}
}
