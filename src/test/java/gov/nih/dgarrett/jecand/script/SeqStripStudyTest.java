package gov.nih.dgarrett.jecand.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static gov.nih.dgarrett.jecand.script.PlaneSetStudySupport.java;
import static gov.nih.dgarrett.jecand.script.PlaneSetStudySupport.putText;

import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.ImageLayeredPane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.matrix.ExtremaServer;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.nmr.graphics.PpmCursor2DComponent;
import gov.nih.dgarrett.nmr.graphics.table.SeqStripColumnValue;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
import org.python.core.PyObject;

/**
 * Sequential strips: a 3D HNCA plane set (HN x CA planes along N) with the strip of one
 * amide (HN point 20, plane 2: CA points 30 and 45) and of the next (HN point 40, plane 5: CA points
 * 12 and 30); the experiment uses sequential strips, so the Canvas window shows a strip canvas next
 * to the spectrum and the peak table a strip table per peak. Needs a display (e.g. Xvfb).
 */
public class SeqStripStudyTest {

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
			writePlane(new File(folder, String.format("hnca%03d.ft3", z + 1)), z);
		}
		NamedNode fileNode = PlaneSetStudySupport.planeSetStudy(folder, "hnca%03d.ft3", "hnca");
		MasterModel masterModel = Main.getMasterModel();
		NamedNode exp = PlaneSetStudySupport.firstExperiment(fileNode);
		PlaneSetStudySupport.useExtrema(exp, folder, "hnca.pnts");
		// The experiment dialog: its Peak Assigner type HNCA names the axes HN, N and CA and the
		// strip axis, so the experiment uses sequential strips.
		PlaneSetStudySupport.setExperimentType(exp, "HNCA");
		EntityViaPy.showStudy(fileNode, masterModel);
		key = folder.getPath() + File.separator + "hnca.xipp";
	}

	/** One plane z of N x N points: X = 1H "HN" (8 ppm wide at 7 ppm), Y = 13C "CA" (20 ppm at 55 ppm), Z = 15N. */
	static void writePlane(File file, int z) throws IOException {
		float[] hdr = new float[512];
		hdr[1] = 4008636160.0f;
		hdr[2] = 2.345f;
		hdr[9] = 3;
		hdr[24] = 2; hdr[25] = 1; hdr[26] = 3; hdr[27] = 4;
		hdr[99] = N; hdr[219] = N;
		hdr[106] = 1; hdr[56] = 1; hdr[55] = 1; hdr[51] = 1;
		hdr[100] = 4800.0f; hdr[119] = 600.133f; hdr[220] = 1;
		hdr[101] = (float) (7.0*600.133 + 2400.0 - 4800.0*(N - 1)/N);
		hdr[229] = 3000.0f; hdr[218] = 150.902f; hdr[222] = 1;
		hdr[249] = (float) (55.0*150.902 + 1500.0 - 3000.0*(N - 1)/N);
		hdr[15] = NZ; hdr[442] = NZ; hdr[11] = 1200.0f; hdr[10] = 60.818f; hdr[13] = 1;
		hdr[12] = (float) (118.0*60.818 + 600.0 - 1200.0*(NZ - 1)/NZ);
		ByteBuffer buf = ByteBuffer.allocate(4*(512 + N*N)).order(ByteOrder.LITTLE_ENDIAN);
		for (float word : hdr) {
			buf.putFloat(word);
		}
		putText(buf, 16, "HN");
		putText(buf, 18, "CA");
		putText(buf, 20, "N");
		buf.position(2048);
		double[][] peaks = { { 20, 30, 1, 2.0e7 }, { 20, 45, 1, 1.0e7 }, { 40, 12, 4, 2.0e7 }, { 40, 30, 4, 1.0e7 } };
		for (int y = 0; y < N; y++) {
			for (int x = 0; x < N; x++) {
				double value = 0;
				for (double[] p : peaks) {
					value += p[3]*Math.exp(-((x - p[0])*(x - p[0]) + (y - p[1])*(y - p[1]))/4.0 - (z - p[2])*(z - p[2])*2.0);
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

	/** The strip table of peak in the peak table of the Table window of the study key. */
	static JTable stripTable(String key, final PeakPick peak) throws Exception {
		final SeqStripColumnValue column = java(PlaneSetStudySupport.framePy(key, "Table").__getattr__("contentPanePyObj")
				.__getattr__("views").__getitem__(0), "stripColumn", SeqStripColumnValue.class);
		final JTable[] table = new JTable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				column.newComponent(peak);
				table[0] = column.getJTable(peak);
			}
		});
		assertNotNull("strip table", table[0]);
		return table[0];
	}

	/** The strip table of a peak at a CA lists the strips with a CA there, each once (the
	 *  unassigned peak runs both searches of the DoubleOffsetStripList); selecting the next amide's
	 *  strip moves the strip canvas to its plane with its cursor at that CA. */
	@Test
	public void adjacentStripFoundAndShown() throws Exception {
		PyObject compare = view().__getattr__("compares").__getitem__(0);
		ContourPlaneSelect seqSelect = java(compare.__getattr__("project"), "contourSelect", ContourPlaneSelect.class);
		pick(20, 30, 1);
		assertEquals(1, peaks().size());
		final JTable[] table = { stripTable(key, peaks().get(0)) };
		int next = -1;
		ListTableModel<?> model = (ListTableModel<?>) table[0].getModel();
		assertEquals("the peak's own strip and the next amide's", 2, model.getRowCount());
		for (int row = 0; row < model.getRowCount(); row++) {
			ExtremaPoint strip = (ExtremaPoint) model.getValueAtRow(row);
			assertEquals(30.0, strip.getPosition().doubleValue(1), 0.5);
			if (Math.abs(strip.getPosition().doubleValue(0) - 40.0) < 0.5) {
				next = row;
			}
		}
		assertTrue("the next amide's strip", next >= 0);
		final int row = next;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table[0].setRowSelectionInterval(row, row);
			}
		});
		assertEquals("strip canvas on the strip's plane", 4, seqSelect.getStart(2));
		PpmCursor2DComponent cursors = java(compare, "component", PpmCursor2DComponent.class);
		RefParams ref = java(compare.__getattr__("project"), "refParams", RefParams.class);
		assertEquals(ref.getData2User(1).convertValue(30.0), cursors.getPpmCursor("CA").getPpm(), 0.05);
	}
}
