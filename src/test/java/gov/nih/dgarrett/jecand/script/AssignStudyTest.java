package gov.nih.dgarrett.jecand.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.graphics.ImageLayeredPane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.dialog.AssignTablePanel;
import gov.nih.dgarrett.jecand.graphics.dialog.ChangeAtomPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PeakAssignerPanel;
import gov.nih.dgarrett.jecand.graphics.table.ComponentTable;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.matrix.ExtremaServer;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.graphics.dialog.AssignTableV4Chooser;
import gov.nih.dgarrett.nmr.graphics.dialog.BAMFileChooser;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.TableV4File;
import gov.nih.dgarrett.nmr.graphics.PpmLabel2D;
import gov.nih.dgarrett.nmr.graphics.PpmLabel2DComponent;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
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

/**
 * Assignment in a shown study: an HSQC spectrum (the one of
 * ShowStudyTest: peaks at points (40,19) and (80,40)) shown with the protein "ubq" and the shift
 * table "cs" (a PIPP SIAD V4 file holding Q2 at the first peak and F4 at the second); a peak picked
 * by hand is assigned by the study's assigner. Needs a display (e.g. Xvfb).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AssignStudyTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static File folder;
	static String key;
	static MasterModel masterModel;
	static double[][] peakPpm = new double[2][2];
	/** The study of h_backboneAssignMap. */
	static String bamKey;
	/** The study of h2_fileTableBackboneAssign. */
	static String v4Key;
	/** The study of m_noesyDistances, shown again by m_noesyRestoredDistance. */
	static String noeKey;

	@BeforeClass
	public static void showStudy() throws Exception {
		Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
		folder = tmp.getRoot();
		ShowStudyTest.writeSpectrum(new File(folder, "hsqc.ft2"), 2, 0);
		System.setProperty("user.dir", folder.getPath());
		if (null == Main.getMasterModel()) {
			Main.main(new String[] { "--path", folder.getPath() });
		}
		masterModel = Main.getMasterModel();
		RefParams ref = (RefParams) new FDRealFile(folder.getPath(), "hsqc.ft2").getDataParams();
		double[][] points = { { 40, 19 }, { 80, 40 } };
		for (int p = 0; p < 2; p++) {
			for (int axis = 0; axis < 2; axis++) {
				peakPpm[p][axis] = ref.getData2User(axis).convertValue(points[p][axis]);
			}
		}
		writeShifts(new File(folder, "ubq.shifts"));
		writeModel(new File(folder, "model1.pdb"), 0.0);
		writeModel(new File(folder, "model2.pdb"), 0.2);
		show("assign", "hsqc.ft2", "cs", "FromV4File");
	}

	/** Q2 at the first peak, F4 at the second, I3 with the HN of the first peak but another N. */
	static void writeShifts(File file) throws IOException {
		Writer w = new FileWriter(file);
		w.write("SHIFT_FL_FRMT\t\tRES_SIAD\nFIRST_RES_IN_SEQ\t1\n\n");
		w.write(String.format("RES_ID\t\t2\nRES_TYPE\tGLN\nSPIN_SYSTEM_ID\t2\n  HN %8.4f\n  N %9.4f\n  CA  55.1000\nEND_RES_DEF\n\n",
				peakPpm[0][0], peakPpm[0][1]));
		w.write(String.format("RES_ID\t\t3\nRES_TYPE\tILE\nSPIN_SYSTEM_ID\t3\n  HN %8.4f\n  N %9.4f\nEND_RES_DEF\n\n",
				peakPpm[0][0] + 0.01, peakPpm[0][1] + 4.0));
		w.write(String.format("RES_ID\t\t4\nRES_TYPE\tPHE\nSPIN_SYSTEM_ID\t4\n  HN %8.4f\n  N %9.4f\n  HB2|HB3  3.0100\nEND_RES_DEF\n",
				peakPpm[1][0], peakPpm[1][1]));
		w.close();
	}

	/** A model of residues 1-2 and 7 (Ala, its methyl protons around CB); shift moves it along x. */
	static void writeModel(File file, double shift) throws IOException {
		Object[][] atoms = { { "N", "MET", 1, 0.0, 0.0, 0.0 }, { "C", "MET", 1, 1.5, 0.0, 0.0 },
				{ "N", "GLN", 2, 2.5, 0.0, 0.0 }, { "HN", "GLN", 2, 2.5, 1.0, 0.0 }, { "CA", "GLN", 2, 3.5, -0.5, 0.0 },
				{ "HA", "GLN", 2, 3.5, -1.5, 0.0 }, { "HB3", "GLN", 2, 2.5, 1.0, 3.0 },
				{ "CB", "ALA", 7, 10.0, 0.0, 0.0 }, { "HB1", "ALA", 7, 11.0, 0.0, 0.0 },
				{ "HB2", "ALA", 7, 10.0, 1.0, 0.0 }, { "HB3", "ALA", 7, 10.0, 0.0, 1.0 } };
		Writer w = new FileWriter(file);
		int serial = 1;
		for (Object[] a : atoms) {
			w.write(String.format("ATOM  %5d %-4s %3s A%4d    %8.3f%8.3f%8.3f  1.00  0.00%n", serial++, a[0], a[1],
					a[2], ((Double) a[3]) + shift, a[4], a[5]));
		}
		w.close();
	}

	static NamedNode child(NamedNode parent, String name) {
		NamedNode node = parent.getChildWithName(name);
		if (null == node) {
			node = parent.createNamedNode(masterModel, name, ParentNode_V1.class);
		}
		return node;
	}

	/** Shows hsqc.ft2 as study <name>.xipp with the molecule ubq and the assign table <table>; a
	 *  plane set (noe%03d.ft3) is a 15N-NOESY-HSQC with the structure, its table read from noe.shifts. */
	static void show(String name, String dataFile, String table, String tableType) throws IOException {
		boolean noe = dataFile.contains("%");
		NamedNode fileNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), dataFile, masterModel);
		fileNode.setName(name);
		fileNode.putMetaData("path", folder.getPath());
		fileNode.putMetaData("fileName", name + ".xipp");
		NamedNode study = (NamedNode) fileNode.getChildWithName("Studies").getChildAt(0);
		NamedNode exp = (NamedNode) study.getChildWithName("Experiments").getChildAt(0).getChildAt(0);
		NamedNode props = study.getChildWithName("Properties");
		// "Use Properties" of the study panel: the experiments use the molecule and assign table.
		props.putMetaData("useProperties", Boolean.TRUE);

		NamedNode mol = child(child(props, "Molecules"), "ubq");
		mol.setProperty(masterModel, "type", "Protein");
		mol.setProperty(masterModel, "sequence", new String[] { "MQIFVKAP" }, String.class);
		child(exp, "Molecule").setProperty(masterModel, "name", "ubq");
		if ("assign".equals(name) || noe) {
			// the structure: numbered PDB files model1.pdb, model2.pdb (Structures dialog)
			NamedNode pdb = child(child(props, "Structures"), "pdb");
			pdb.setProperty(masterModel, "type", "PDBFiles");
			pdb.putMetaData("type", "PDBFiles");
			pdb.setProperty(masterModel, "path", folder.getPath());
			pdb.setProperty(masterModel, "fileName", "model%d.pdb");
			pdb.setProperty(masterModel, "start", Integer.valueOf(1));
			pdb.setProperty(masterModel, "size", Integer.valueOf(2));
			child(exp, "Structure").setProperty(masterModel, "name", "pdb");
		}
		child(exp, "Assign Table").setProperty(masterModel, "name", table);
		NamedNode tableNode = child(child(props, "Assign Tables"), table);
		tableNode.setProperty(masterModel, "type", tableType);
		tableNode.putMetaData("type", tableType);
		child(tableNode, "backboneAssignMap").setProperty(masterModel, "useTable", Boolean.FALSE);
		if ("FromV4File".equals(tableType)) {
			tableNode.setProperty(masterModel, "path", folder.getPath());
			tableNode.setProperty(masterModel, "fileName", "cs".equals(table) ? "ubq.shifts" : table + ".shifts");
			if (table.endsWith("bam")) {
				child(tableNode, "backboneAssignMap").setProperty(masterModel, "useTable", Boolean.TRUE);
			}
		} else {
			// the Assign Table dialog: the experiments averaged, written to <table>.shifts
			AssignTablePanel tablePanel = new AssignTablePanel();
			tablePanel.setMasterModel(masterModel);
			tablePanel.setPropertyNode(tableNode);
			for (javax.swing.JCheckBox box : find(tablePanel, javax.swing.JCheckBox.class)) {
				if (box.getText().startsWith("Write Assign Table")
						|| (table.endsWith("bam") && box.getText().startsWith("Use Backbone Assign Map"))) {
					box.doClick();
				}
			}
			tablePanel.saveProperties();
			// its "Assign Table File" chooser (AssignTableV4Chooser) on the table's outFile
			AssignTableV4Chooser chooser = new AssignTableV4Chooser();
			chooser.setMasterModel(masterModel);
			chooser.setPropertyNode(tableNode.getChildWithName("outFile"));
			chooser.setSelectedFile(new File(folder, table + ".shifts"));
			chooser.saveProperties();
		}
		if (table.endsWith("bam")) {
			// its Backbone Assign Map file chooser
			BAMFileChooser bamChooser = new BAMFileChooser();
			bamChooser.setMasterModel(masterModel);
			bamChooser.setPropertyNode(tableNode.getChildWithName("backboneAssignMap"));
			bamChooser.setSelectedFile(new File(folder, table + ".bam"));
			bamChooser.saveProperties();
		}
		// The Peak Assigner dialog of the experiment: the type 15N-HSQC with its axes and error ranges.
		PeakAssignerPanel panel = new PeakAssignerPanel(child(exp, "Assigner"));
		panel.setMasterModel(masterModel);
		// the experiment dialog hands it the spectrum's reference (NMRExperimentPanel)
		panel.setRefParams((RefParams) new FDRealFile(folder.getPath(), dataFile).getDataParams());
		panel.setExperimentTypeName(noe ? "15N-NOESY-HSQC" : "15N-HSQC");
		if (noe) {
			panel.setAxisOrder(new String[] { "HN", "H", "N" });
		}
		panel.saveProperties();
		EntityViaPy.showStudy(fileNode, masterModel);
		key = folder.getPath() + File.separator + name + ".xipp";
	}

	@SuppressWarnings("unchecked")
	static PyObject framePy(String name) {
		HashMap<String, PyObject> framesPy = (HashMap<String, PyObject>) ObjectCache.getGlobalVariable("FramesPy", key);
		assertNotNull("FramesPy of " + key, framesPy);
		return framesPy.get(name);
	}

	static PyObject context() {
		return framePy("Canvas").__getattr__("study");
	}

	static PyObject canvasPy() {
		return framePy("Canvas").__getattr__("contentPanePyObj").__getattr__("views").__getitem__(0).__getattr__("canvas");
	}

	static PyObject project() {
		return canvasPy().__getattr__("projects").__getitem__(0);
	}

	static <T> T java(PyObject obj, String attr, Class<T> cls) {
		return cls.cast(obj.__getattr__(attr).__tojava__(cls));
	}

	static PyObject molecule() {
		return context().__getattr__("molecules").__getitem__(new PyString("ubq"));
	}

	static Study study() {
		return java(molecule(), "study", Study.class);
	}

	static Atom atom(int resID, String name) {
		return (Atom) molecule().invoke("atom", new PyObject[] { org.python.core.Py.newInteger(resID), new PyString(name) })
				.__tojava__(Atom.class);
	}

	static ShiftTable shiftTable(String tableName) {
		return java(context().__getattr__("assignTables").__getitem__(new PyString(tableName)), "shiftTable", ShiftTable.class);
	}

	static List<PeakPick> peaks() {
		List<PeakPick> peaks = new ArrayList<PeakPick>();
		Iterator<?> iter = java(project(), "peakServer", ExtremaServer.class).iterator();
		while (iter.hasNext()) {
			peaks.add((PeakPick) iter.next());
		}
		return peaks;
	}

	/** Presses and releases the left button over data point (x, y) in Pick mode. */
	static void pick(double x, double y) throws Exception {
		final ImageLayeredPane pane = java(canvasPy(), "pane", ImageLayeredPane.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				pane.getActionMap().get("PickMode").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "PickMode"));
			}
		});
		ImageView view = pane.getDefaultImageView();
		final int px = (int) Math.round(view.valueData2Pixel(x, 0));
		final int py = (int) Math.round(view.valueData2Pixel(y, 1));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				long when = System.currentTimeMillis();
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, px, py, 1, false, MouseEvent.BUTTON1));
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, when, 0, px, py, 1, false, MouseEvent.BUTTON1));
				pane.getActionMap().get("Escape").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Escape"));
			}
		});
	}

	static PeakPick peakAt(double x) {
		for (PeakPick peak : peaks()) {
			if (Math.abs(peak.getPosition().doubleValue(0) - x) < 1.0) {
				return peak;
			}
		}
		return null;
	}

	static <T extends Component> List<T> find(Container parent, Class<T> cls) {
		return ShowStudyTest.find(parent, cls);
	}

	/** The molecule's residues, atoms and bonds come from the residue topology. */
	@Test
	public void a_moleculeTopology() {
		Study study = study();
		Residue q2 = study.getResidue(atom(2, "CA"));
		assertEquals(2, q2.getResID());
		assertEquals("Q2", study.residueName(q2));
		assertTrue(study.areBonded(atom(2, "HN"), atom(2, "N")));
		assertTrue(study.areBonded(atom(1, "C"), atom(2, "N")));
		assertFalse(study.areBonded(atom(2, "HN"), atom(1, "C")));
		assertNull("no amide proton in proline", atom(8, "HN"));
		assertTrue(study.areBonded(atom(7, "CB"), atom(7, "HB#")));
		assertEquals(11, study.getResidue(atom(7, "CA")).size());
	}

	/** The assigner dialog lists the experiment types of nmr.assign and saved the chosen one. */
	@Test
	public void b_assignerTypes() {
		assertTrue(PyAssignProps.getExpTypeKeys().contains("15N-HSQC"));
		assertTrue(PyAssignProps.getExpTypeKeys().contains("Generic_2D"));
		assertEquals(2, PyAssignProps.getDimCount(PyAssignProps.getExpTypeMap("15N-HSQC")));
		assertNotNull(java(project(), "assignerAction", Object.class));
	}

	/** The SIAD V4 file is read into the assign table, and written back it reads the same. */
	@Test
	public void c_shiftTableReadAndWritten() throws IOException {
		ShiftTable table = shiftTable("_cs@ubq");
		Study study = study();
		assertEquals(8, table.getShifts().size());
		Shift hn = table.getShift(atom(2, "HN").getId());
		assertEquals(peakPpm[0][0], hn.getPpm(), 1.0e-4);
		assertNotNull("ambiguous HB2|HB3 of F4", study.getResidue(atom(4, "CA")).getAmbiguousAtom("HB2|HB3"));

		TableV4File out = (TableV4File) context().__getattr__("assignTables").__getitem__(new PyString("_cs@ubq"))
				.__getattr__("tableFile").__tojava__(TableV4File.class);
		TableV4File copy = new TableV4File(folder.getPath(), "copy.shifts");
		copy.setStudy(study);
		copy.setSegmentID(out.getSegmentID());
		copy.setNameFormat(out.getNameFormat());
		assertTrue(copy.putData((DataTapTreeMap) table.getShifts().getTapsForGet(0)));
		TableV4File back = new TableV4File(folder.getPath(), "copy.shifts");
		back.setStudy(study);
		back.setSegmentID(out.getSegmentID());
		back.setNameFormat(out.getNameFormat());
		DataTapTreeMap read = (DataTapTreeMap) back.getData();
		assertEquals(8, read.size());
		assertEquals(peakPpm[1][1], ((Shift) read.get(Long.valueOf(atom(4, "N").getId()))).getPpm(), 1.0e-4);
	}

	/** A peak picked on Q2's shifts is assigned to Q2 HN/N (the HN of I3 is close too, its N
	 *  is not); its label names the assignment. */
	@Test
	public void d_pickedPeakAssigned() throws Exception {
		pick(40.0, 19.0);
		PeakPick peak = peakAt(40.0);
		assertNotNull(peak);
		Table assignment = peak.getAssignment();
		assertNotNull("assigned", assignment);
		assertEquals(1, assignment.size());
		Row row = assignment.getFirstRow();
		assertEquals(atom(2, "HN"), row.get("HN"));
		assertEquals(atom(2, "N"), row.get("N"));
	}

	/** The peak file keeps the assignment in the peak's label; the study shown again
	 *  reads the peak back assigned to the same atoms. */
	@Test
	public void d_reopenedPeakKeepsAssignment() throws Exception {
		String label = peakAt(40.0).getLabel();
		assertEquals("Q2.HN,N", label);
		Main.getClosingListener().getPersistData(key).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "persist"));
		String firstKey = key;
		show("again", "hsqc.ft2", "cs", "FromV4File");
		try {
			PeakPick peak = peakAt(40.0);
			assertNotNull(peak);
			assertNotNull("assignment read back", peak.getAssignment());
			assertEquals(atom(2, "N"), peak.getAssignment().getFirstRow().get("N"));
		} finally {
			key = firstKey;
		}
	}

	/** A peak at a spin system of the file table (not in a residue, its atoms without
	 *  bonds) is assigned to that spin system, not to a new one. */
	@Test
	public void d_spinSystemOfFileTable() throws Exception {
		String firstKey = key;
		Writer w = new FileWriter(new File(folder, "ss.shifts"));
		w.write(String.format("SHIFT_FL_FRMT\t\tRES_SIAD\nFIRST_RES_IN_SEQ\t1\n\nRES_ID\t\t*\nRES_TYPE\tUNK\n"
				+ "SPIN_SYSTEM_ID\t503\n  HN %8.4f\n  N %9.4f\nEND_RES_DEF\n", peakPpm[1][0] - 0.009, peakPpm[1][1] - 0.02));
		w.close();
		ShowStudyTest.writeSpectrum(new File(folder, "ss.ft2"), 2, 0);
		show("ss", "ss.ft2", "ss", "FromV4File");
		try {
			pick(80.0, 40.0);
			Row row = peakAt(80.0).getAssignment().getFirstRow();
			assertEquals(503, ((Atom) row.get("HN")).getMoietyID());
			assertEquals(503, ((Atom) row.get("N")).getMoietyID());
		} finally {
			key = firstKey;
		}
	}

	/** The Table window shows the shift table (a row per residue) above the peaks with their
	 *  assignment button, named after the assignment. */
	@Test
	public void e_shiftAndPeakTables() throws Exception {
		PyObject namePeakPick = null;
		PyObject views = framePy("Table").__getattr__("contentPanePyObj").__getattr__("views");
		for (int i = 0; i < views.__len__(); i++) {
			if ("Name-PeakPick".equals(String.valueOf(views.__getitem__(i).__findattr__("name")))) {
				namePeakPick = views.__getitem__(i);
			}
		}
		assertNotNull("Name-PeakPick view", namePeakPick);
		PyObject varNames = namePeakPick.__getattr__("varNames");
		PyObject shifts = varNames.__getitem__(new PyString("userTables")).__getattr__("views").__getitem__(0);
		assertEquals(3, shifts.invoke("rowCount").asInt());
		PyObject peaks = varNames.__getitem__(new PyString("assignPeakTable"));
		assertEquals(peaks().size(), peaks.invoke("peakRows").asInt());
	}

	/** A table averaging the assigned peaks of the study (Assign Table dialog) starts
	 *  empty; a peak no known shift explains gets a new spin system (HN and N), whose shifts the
	 *  table then holds; closing the study writes the table to its file. */
	@Test
	public void f_averagedAssignTable() throws Exception {
		String firstKey = key;
		ShowStudyTest.writeSpectrum(new File(folder, "avg.ft2"), 2, 0);
		show("avg", "avg.ft2", "avg", "AverageAssignedPeak");
		ShiftTable table = shiftTable("_avg@ubq");
		assertEquals(0, table.getShifts().size());
		pick(80.0, 40.0);
		PeakPick peak = peakAt(80.0);
		Row row = peak.getAssignment().getFirstRow();
		Atom hn = (Atom) row.get("HN");
		assertNull("a new spin system", study().getResidue(hn));
		assertEquals(hn.getMoietyID(), ((Atom) row.get("N")).getMoietyID());
		assertEquals(2, table.getShifts().size());
		assertEquals(peakPpm[1][0], table.getShift(hn.getId()).getPpm(), 0.02);
		assertEquals(2, shiftTable("avg@ubq").getShifts().size());

		Main.getClosingListener().getPersistData(key).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "persist"));
		String text = new String(java.nio.file.Files.readAllBytes(new File(folder, "avg.shifts").toPath()), "UTF-8");
		assertTrue(text, text.contains("RES_ID\t\t*"));
		assertTrue(text, text.contains("HN"));
		key = firstKey;
	}

	/** The numbered PDB files are the models of the structure (pseudo-atom HB# at the
	 *  average of its protons); a distance filter on them keeps the close atom pairs. */
	@Test
	public void g_structureDistances() {
		PyObject structure = context().__getattr__("structures").__getitem__(new PyString("pdb@ubq"));
		PyObject models = structure.__getattr__("models");
		assertEquals(2, models.__len__());
		gov.nih.dgarrett.jecand.structure.CoordinatesMap first = (gov.nih.dgarrett.jecand.structure.CoordinatesMap)
				models.__getitem__(0).__tojava__(gov.nih.dgarrett.jecand.structure.CoordinatesMap.class);
		assertEquals(2.5, first.get(atom(2, "N").getId()).getX(), 1.0e-6);
		gov.nih.dgarrett.jecand.structure.Coordinates methyl = first.get(atom(7, "HB#").getId());
		assertEquals(31.0 / 3.0, methyl.getX(), 1.0e-6);

		PyObject maxDistance = new org.python.core.PyDictionary();
		maxDistance.__setitem__(new PyString("name"), new PyString("maxDistance"));
		maxDistance.__setitem__(new PyString("value"), new org.python.core.PyFloat(2.0));
		PyObject assigner = org.python.core.imp.importName("nmr.assigner", true).__getattr__("assigner");
		gov.nih.dgarrett.jecand.structure.CoordinateDistanceFilter filter = (gov.nih.dgarrett.jecand.structure.CoordinateDistanceFilter)
				assigner.__getattr__("newDistanceFilter").__call__(structure, new org.python.core.PyList(new PyObject[] { maxDistance }))
				.__tojava__(gov.nih.dgarrett.jecand.structure.CoordinateDistanceFilter.class);
		assertTrue(filter.passesFilter(atom(2, "HN"), atom(2, "N")));
		assertTrue(filter.passesFilter(atom(1, "C"), atom(2, "N")));
		assertFalse(filter.passesFilter(atom(2, "HN"), atom(7, "CB")));
	}

	/** Answers the question titled title with OK, as a user does: waits (on another thread, at
	 *  most 30 s) until that dialog shows, then presses its OK; the future tells whether it did. */
	static Future<Boolean> answerOK(final String title) {
		return answerOK(title, null);
	}

	/** As answerOK(title), running before (if any) on the event thread before OK is pressed. */
	static Future<Boolean> answerOK(final String title, final Runnable before) {
		FutureTask<Boolean> answer = new FutureTask<Boolean>(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (int wait = 0; wait < 300; wait++) {
					for (java.awt.Window window : java.awt.Window.getWindows()) {
						if (window instanceof javax.swing.JDialog && window.isShowing()
								&& title.equals(((javax.swing.JDialog) window).getTitle())) {
							for (final javax.swing.JButton button : find((Container) window, javax.swing.JButton.class)) {
								if ("OK".equals(button.getText())) {
									// JOptionPane resets its value when the dialog's shown event
									// comes, so an OK pressed before it is lost
									Thread.sleep(300);
									if (null != before) {
										SwingUtilities.invokeAndWait(before);
									}
									SwingUtilities.invokeAndWait(new Runnable() { public void run() { button.doClick(); } });
									return true;
								}
							}
						}
					}
					Thread.sleep(100);
				}
				return false;
			}
		});
		Thread thread = new Thread(answer);
		thread.setDaemon(true);
		thread.start();
		return answer;
	}

	/** A new backbone assign map (.bam) of the averaged table; mapping the spin system of
	 *  a picked peak to residue 5 rewrites the .bam file and relabels the peak, and the backbone
	 *  table shows the residue. */
	@Test
	public void h_backboneAssignMap() throws Exception {
		String firstKey = key;
		ShowStudyTest.writeSpectrum(new File(folder, "bam.ft2"), 2, 0);
		Future<Boolean> answer = answerOK("File not Found for Backbone Assign Map");
		show("bam", "bam.ft2", "bam", "AverageAssignedPeak");
		assertTrue("the new-map question answered", answer.get(30, TimeUnit.SECONDS));
		File bamFile = new File(folder, "bam.bam");
		assertTrue(bamFile.isFile());
		BackboneAssignMap bam = java(context().__getattr__("assignTables").__getitem__(new PyString("_bam@ubq")),
				"backboneAssignMap", BackboneAssignMap.class);
		pick(40.0, 19.0);
		Atom hn = (Atom) peakAt(40.0).getAssignment().getFirstRow().get("HN");
		long written = bamFile.lastModified();
		Thread.sleep(1100);
		SwingUtilities.invokeAndWait(() -> bam.assignResID(5, hn.getMoietyID()));
		assertTrue(bam.isResIDAssigned(5));
		// the peak file keeps the residue (read back at the next start, the .bam check finds it)
		assertEquals("V5.HN,N", peakAt(40.0).getLabel());
		assertTrue(bamFile.lastModified() > written);
		String text = new String(java.nio.file.Files.readAllBytes(bamFile.toPath()), "UTF-8");
		assertTrue(text, text.contains(Long.toString(hn.getMoietyID())));

		PyObject views = framePy("Table").__getattr__("contentPanePyObj").__getattr__("views");
		PyObject userTables = null;
		for (int i = 0; i < views.__len__(); i++) {
			if ("Name-PeakPick".equals(String.valueOf(views.__getitem__(i).__findattr__("name")))) {
				userTables = views.__getitem__(i).__getattr__("varNames").__getitem__(new PyString("userTables"));
			}
		}
		PyObject bamTable = userTables.__getattr__("views").__getitem__(1);
		assertTrue(bamTable.invoke("rowCount").asInt() > 0);
		bamKey = key;
		key = firstKey;
	}

	/** The free spin system #501 of a V4 file table with a .bam, assigned to residue 5,
	 *  keeps its N shift in the table and in the file written back; its peak read from the peak
	 *  file follows it to V5. */
	@Test
	public void h2_fileTableBackboneAssign() throws Exception {
		String firstKey = key;
		ShowStudyTest.writeSpectrum(new File(folder, "v4bam.ft2"), 2, 0);
		Writer w = new FileWriter(new File(folder, "v4bam.shifts"));
		w.write("SHIFT_FL_FRMT\t\tRES_SIAD\nFIRST_RES_IN_SEQ\t1\n\n");
		w.write("RES_ID\t\t*\nRES_TYPE\tUNK\nSPIN_SYSTEM_ID\t501\n  HN   8.3000\n  N  124.6000\nEND_RES_DEF\n");
		w.close();
		RefParams ref = (RefParams) new FDRealFile(folder.getPath(), "v4bam.ft2").getDataParams();
		java.nio.file.Files.write(new File(folder, "v4bam.ASG").toPath(), (ref.headerString("     DATA  ") + String.format(java.util.Locale.US,
				"      ( %11.6f, %11.6f; #  101; <#501.HN,N> ^ 2.0000e+07; )%n", peakPpm[0][0], peakPpm[0][1])).getBytes("UTF-8"));
		Future<Boolean> answer = answerOK("File not Found for Backbone Assign Map");
		show("v4bam", "v4bam.ft2", "v4bam", "FromV4File");
		try {
			assertTrue("the new-map question answered", answer.get(30, TimeUnit.SECONDS));
			final BackboneAssignMap bam = java(context().__getattr__("assignTables").__getitem__(new PyString("_v4bam@ubq")),
					"backboneAssignMap", BackboneAssignMap.class);
			SwingUtilities.invokeAndWait(() -> bam.assignResID(5, 501));
			assertEquals(124.6, shiftTable("_v4bam@ubq").getShift(atom(5, "N").getId()).getPpm(), 1.0e-4);
			assertEquals("V5.HN,N", peakAt(40.0).getLabel());
			Main.getClosingListener().getPersistData(key).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "persist"));
			String text = new String(java.nio.file.Files.readAllBytes(new File(folder, "v4bam.shifts").toPath()), "UTF-8");
			assertTrue(text, text.matches("(?s).*RES_ID\\s+5\\s.*\\sN\\s+124\\.6.*"));
			text = new String(java.nio.file.Files.readAllBytes(new File(folder, "v4bam.ASG").toPath()), "UTF-8");
			assertTrue(text, text.contains("<V5.HN,N>"));
			v4Key = key;
		} finally {
			key = firstKey;
		}
	}

	/** The HN of #501 joins its N on residue 5 (h2's study), so the check the .bam gets
	 *  at the next start finds V5 assigned in the table. */
	@Test
	public void h3_fileTableBackboneAssignChecked() {
		String firstKey = key;
		key = v4Key;
		try {
			assertEquals(8.3, shiftTable("_v4bam@ubq").getShift(atom(5, "HN").getId()).getPpm(), 1.0e-4);
			BackboneAssignMap bam = shiftTable("_v4bam@ubq").getBackboneAssignMap();
			StringBuilder details = new StringBuilder();
			assertEquals(details.toString(), BackboneAssignMap.BAM_OK, bam.checkConsistency(details));
		} finally {
			key = firstKey;
		}
	}

	/** The assignment button of the peak h's backbone assign relabelled (V5) shows the new
	 *  assignment at once, as the peak's Label cell does. */
	@Test
	public void h_backboneAssignShownInAssignCell() {
		String firstKey = key;
		key = bamKey;
		try {
			ComponentTable table = java(peakTable(), "jtable", ComponentTable.class);
			int column = java(peakTable(), "assignColumn", gov.nih.dgarrett.nmr.graphics.table.PeakPickSiadAssign.class)
					.getColumnIndex();
			Component cell = table.getComponentAt(table.getDataModel().getRowAt(peakAt(40.0)), column);
			assertEquals("V5.HN,N", ((javax.swing.JButton) cell).getText());
		} finally {
			key = firstKey;
		}
	}

	/** The assignment button of the peak table opens the peak's assignment detail dialog,
	 *  listing the filters of the assigner with the candidates after each; OK keeps the assignment. */
	@Test
	public void i_assignmentDetail() throws Exception {
		PyObject views = framePy("Table").__getattr__("contentPanePyObj").__getattr__("views");
		PyObject peakTable = null;
		for (int i = 0; i < views.__len__(); i++) {
			if ("Name-PeakPick".equals(String.valueOf(views.__getitem__(i).__findattr__("name")))) {
				peakTable = views.__getitem__(i).__getattr__("varNames").__getitem__(new PyString("assignPeakTable"));
			}
		}
		PeakPick peak = peakAt(40.0);
		gov.nih.dgarrett.nmr.graphics.table.PeakPickSiadAssign column = java(peakTable, "assignColumn",
				gov.nih.dgarrett.nmr.graphics.table.PeakPickSiadAssign.class);
		final javax.swing.JButton button = (javax.swing.JButton) column.newComponent(peak);
		assertEquals("Q2.HN,N", button.getText());
		final gov.nih.dgarrett.nmr.graphics.actions.ShowAssignmentDetailPanel show =
				(gov.nih.dgarrett.nmr.graphics.actions.ShowAssignmentDetailPanel) button.getAction();
		Future<Boolean> answer = answerOK("Assignment Detail Dialog. . .");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				show.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "show"));
			}
		});
		assertTrue("the detail dialog answered", answer.get(30, TimeUnit.SECONDS));
		gov.nih.dgarrett.nmr.graphics.dialog.AssignerFilterPanel filters = show.getDialogPanel().getFilterPanel();
		assertTrue(filters.getFilterSize() >= 4);
		Table last = filters.getResults(filters.getFilterSize() - 1);
		assertEquals(1, last.size());
		assertEquals(atom(2, "N"), peak.getAssignment().getFirstRow().get("N"));
	}

	/** The shift table view of the Table window's Name-PeakPick tab. */
	static PyObject shiftsView() {
		PyObject views = framePy("Table").__getattr__("contentPanePyObj").__getattr__("views");
		PyObject shifts = null;
		for (int i = 0; i < views.__len__(); i++) {
			if ("Name-PeakPick".equals(String.valueOf(views.__getitem__(i).__findattr__("name")))) {
				shifts = views.__getitem__(i).__getattr__("varNames").__getitem__(new PyString("userTables"))
						.__getattr__("views").__getitem__(0);
			}
		}
		return shifts;
	}

	/** The atom button of a shift in the shift table offers to re-assign the shift (the atom
	 *  dialog) and, for the ambiguous HB2|HB3 of F4, the quick choice of one of them. */
	@Test
	public void j_reassignShiftByHand() throws Exception {
		PyObject shifts = shiftsView();
		gov.nih.dgarrett.nmr.graphics.table.ShiftAtomIDButtonPopup column = java(shifts, "atomButton",
				gov.nih.dgarrett.nmr.graphics.table.ShiftAtomIDButtonPopup.class);
		ShiftTable table = shiftTable("cs@ubq");
		Atom ambiguous = study().getResidue(atom(4, "CA")).getAmbiguousAtom("HB2|HB3");
		final Shift shift = table.getShift(ambiguous.getId());
		final gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup button =
				(gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup) column.newComponent(shift);
		javax.swing.JMenuItem reassign = null;
		javax.swing.JMenuItem hb2 = null;
		for (Component item : button.getPopupMenu().getComponents()) {
			if (item instanceof javax.swing.JMenuItem) {
				String text = ((javax.swing.JMenuItem) item).getText().trim();
				if (text.startsWith("Re-assign")) reassign = (javax.swing.JMenuItem) item;
				if ("HB2".equals(text)) hb2 = (javax.swing.JMenuItem) item;
			}
		}
		assertNotNull(reassign);
		assertEquals(ambiguous, ((gov.nih.dgarrett.jecand.graphics.actions.SelectAtomAction) reassign.getAction()).getOrigin());
		assertNotNull("quick choice HB2", hb2);
		hb2.doClick();
		Shift moved = table.getShift(atom(4, "HB2").getId());
		assertNotNull("the shift is HB2's now", moved);
		assertEquals(3.01, moved.getPpm(), 1.0e-4);
	}

	/** The atom cells of the shift table are the atom's name and its ID button, whose popup
	 *  re-assigns the shift. */
	@Test
	public void j2_atomButtonShownInShiftTable() throws Exception {
		PyObject shifts = shiftsView();
		ComponentTable table = java(shifts, "jtable", ComponentTable.class);
		int row = java(shifts, "model", gov.nih.dgarrett.nmr.graphics.table.ShiftTableModel.class)
				.getRowAt(study().getMoiety(atom(2, "N")));
		gov.nih.dgarrett.jecand.graphics.table.MinimizableScrollPane cell = (gov.nih.dgarrett.jecand.graphics.table.MinimizableScrollPane)
				table.getComponentAt(row, java(shifts, "atoms", gov.nih.dgarrett.nmr.graphics.table.AssignedAtomColumn.class).getColumnIndex());
		Component atomCell = ((ComponentTable) cell.getComponent()).getComponentAt(0, 1);
		assertTrue(String.valueOf(atomCell), atomCell instanceof gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup);
		javax.swing.JMenuItem reassign = (javax.swing.JMenuItem)
				((gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup) atomCell).getPopupMenu().getComponent(0);
		assertEquals("Re-assign Shift to Atom ...", reassign.getText().trim());
		Atom origin = ((gov.nih.dgarrett.jecand.graphics.actions.SelectAtomAction) reassign.getAction()).getOrigin();
		assertEquals(2, study().getResidue(origin).getResID());
		Component nameCell = ((ComponentTable) cell.getComponent()).getComponentAt(0, 0);
		assertEquals(origin.getName(), ((javax.swing.JLabel) nameCell).getText());
	}

	/** Re-assigning a shift to an atom the study already has leaves that atom in its own
	 *  residue, also when the action's run before chose a moiety for a new atom. */
	@Test
	public void j3_reassignToExistingAtomKeepsItsMoiety() throws Exception {
		final Study ubq = study();
		final Atom earlier = atom(4, "CA");
		final Atom existing = atom(2, "N");
		Moiety residue = ubq.getMoiety(existing);
		new gov.nih.dgarrett.jecand.graphics.actions.SelectAtomAction() {{
			setStudy(ubq);
			dialogPanel = chosenAtom(earlier, true, ubq.getMoiety(earlier));
			updateSelected();
			dialogPanel = chosenAtom(existing, false, null);
			updateSelected();
			addNewStudyObjects();
		}};
		assertEquals(residue, ubq.getMoiety(existing));
	}

	/** An atom dialog whose choice is atom (new to the study when isNew, in moiety). */
	static ChangeAtomPanel chosenAtom(final Atom atom, final boolean isNew, final Moiety moiety) {
		return new ChangeAtomPanel() {
			public Atom getSelected() { return atom; }
			public boolean isSelectedIsNew() { return isNew; }
			public Moiety getMoietyForNewAtom() { return moiety; }
			public boolean isMoietyForNewAtomNew() { return false; }
		};
	}

	/** The residue chosen in the residue spinner of the canvas tool bar shows its shifts
	 *  (Q2: HN and N) as a ppm label on the canvas. */
	@Test
	public void k_residuePpmLabel() throws Exception {
		PyObject toolBar = framePy("Canvas").__getattr__("contentPanePyObj").__getattr__("views").__getitem__(0)
				.__getattr__("toolBar");
		final javax.swing.JSpinner spinner = java(toolBar, "resSpinner", javax.swing.JSpinner.class);
		SwingUtilities.invokeAndWait(() -> spinner.setValue(2));
		ImageLayeredPane pane = java(canvasPy(), "pane", ImageLayeredPane.class);
		PpmLabel2DComponent labels = (PpmLabel2DComponent) pane.getComponentsWithClass(PpmLabel2DComponent.class)[0];
		PpmLabel2D label = labels.getPpmLabel(study().residueName(study().getResidue(atom(2, "HN"))));
		assertEquals(peakPpm[0][0], label.getPpmOrigin("HN"), 1.0e-4);
		assertEquals(peakPpm[0][1], label.getPpmOrigin("N"), 1.0e-4);
		int[] center = label.getDisplayPosition(pane.getDefaultImageView());
		assertEquals(Math.round(pane.getDefaultImageView().valueUser2Pixel(peakPpm[0][0], 0)), center[0]);
	}

	/** The shifts read from the file name their atoms; the re-assign above is written
	 *  to the table's file when the study closes, and read back from it. */
	@Test
	public void k_reassignKeptInTableFile() throws Exception {
		ShiftTable table = shiftTable("_cs@ubq");
		String shown = table.getShift(atom(2, "N").getId()).toString();
		assertTrue(shown, shown.startsWith("Q2.N"));
		Main.getClosingListener().getPersistData(key).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "persist"));
		TableV4File file = (TableV4File) context().__getattr__("assignTables").__getitem__(new PyString("_cs@ubq"))
				.__getattr__("tableFile").__tojava__(TableV4File.class);
		TableV4File back = new TableV4File(folder.getPath(), "ubq.shifts");
		back.setStudy(study());
		back.setSegmentID(file.getSegmentID());
		back.setNameFormat(file.getNameFormat());
		Shift hb2 = (Shift) ((DataTapTreeMap) back.getData()).get(Long.valueOf(atom(4, "HB2").getId()));
		assertNotNull("HB2 in the file", hb2);
		assertEquals(3.01, hb2.getPpm(), 1.0e-4);
	}

	/** The moiety button of the backbone table (h's study) unassigns the residue (the .bam
	 *  is rewritten) and offers its manual assign dialog; the window's Backbone menu opens the
	 *  map's status window. */
	@Test
	public void l_backboneTableMenus() throws Exception {
		String firstKey = key;
		key = bamKey;
		try {
			PyObject bamTable = null;
			PyObject views = framePy("Table").__getattr__("contentPanePyObj").__getattr__("views");
			for (int i = 0; i < views.__len__(); i++) {
				if ("Name-PeakPick".equals(String.valueOf(views.__getitem__(i).__findattr__("name")))) {
					bamTable = views.__getitem__(i).__getattr__("varNames").__getitem__(new PyString("userTables"))
							.__getattr__("views").__getitem__(1);
				}
			}
			BackboneAssignMap bam = java(bamTable, "backboneAssignMap", BackboneAssignMap.class);
			long moietyID = bam.getMoietyID(5);
			gov.nih.dgarrett.nmr.graphics.table.MoietyButtonInBAM column =
					(gov.nih.dgarrett.nmr.graphics.table.MoietyButtonInBAM) java(bamTable, "model",
					gov.nih.dgarrett.jecand.graphics.table.ColumnValueTableModel.class).getColumnValues(1);
			gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup button = (gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup)
					column.newComponent(study().getMoiety(moietyID));
			HashMap<String, javax.swing.JMenuItem> items = new HashMap<String, javax.swing.JMenuItem>();
			for (Component item : button.getPopupMenu().getComponents()) {
				if (item instanceof javax.swing.JMenuItem) {
					items.put(((javax.swing.JMenuItem) item).getText(), (javax.swing.JMenuItem) item);
				}
			}
			assertEquals(String.valueOf(moietyID), items.get("Assign to Residue ...").getActionCommand());
			assertTrue(items.get("Assign to Residue ...").getAction() instanceof gov.nih.dgarrett.nmr.graphics.actions.ManualAssignMoiety);
			File bamFile = new File(folder, "bam.bam");
			long written = bamFile.lastModified();
			Thread.sleep(1100);
			items.get("Unassign").doClick();
			assertFalse(bam.isResIDAssigned(5));
			assertTrue(bamFile.lastModified() > written);

			javax.swing.JMenuBar bar = ShowStudyTest.frame(key, "Table").getJMenuBar();
			javax.swing.JMenuItem status = null;
			for (int m = 0; m < bar.getMenuCount(); m++) {
				if ("Backbone".equals(bar.getMenu(m).getText())) {
					status = bar.getMenu(m).getItem(0);
				}
			}
			status.doClick();
			gov.nih.dgarrett.nmr.graphics.actions.ShowAssignBBPanel show =
					(gov.nih.dgarrett.nmr.graphics.actions.ShowAssignBBPanel) status.getAction();
			assertTrue(show.getFrame().isVisible());
			assertNotNull(show.getDialogPanel());
			show.getFrame().dispose();
		} finally {
			key = firstKey;
		}
	}

	/** A 15N-NOESY-HSQC (its dialog shows Max Distance) with the structure: of the two
	 *  protons at the peak's H shift, Q2 HA and A7 HB#, the assigner keeps the one near Q2 HN in the
	 *  models, and the peak table shows the distance. */
	@Test
	public void m_noesyDistances() throws Exception {
		String firstKey = key;
		for (int z = 0; z < SymmetryStudyTest.NZ; z++) {
			SymmetryStudyTest.writePlane(new File(folder, String.format("noe%03d.ft3", z + 1)), z);
		}
		RefParams ref = (RefParams) new FDRealFile(folder.getPath(), "noe%03d.ft3").getDataParams();
		double hn = ref.getData2User(0).convertValue(20), h = ref.getData2User(1).convertValue(40);
		double n = ref.getData2User(2).convertValue(1);
		Writer w = new FileWriter(new File(folder, "noe.shifts"));
		w.write("SHIFT_FL_FRMT\t\tRES_SIAD\nFIRST_RES_IN_SEQ\t1\n\n");
		w.write(String.format("RES_ID\t\t2\nRES_TYPE\tGLN\nSPIN_SYSTEM_ID\t2\n  HN %8.4f\n  N %9.4f\n  HA %8.4f\nEND_RES_DEF\n\n", hn, n, h));
		w.write(String.format("RES_ID\t\t7\nRES_TYPE\tALA\nSPIN_SYSTEM_ID\t7\n  HB# %8.4f\nEND_RES_DEF\n", h));
		w.close();
		show("noe", "noe%03d.ft3", "noe", "FromV4File");
		try {
			assertNotNull("the dialog's Max Distance", project().__getattr__("assigner").__finditem__("distanceFilter"));
			PlaneSetStudySupport.pick(key, 20, 40, 1);
			PeakPick peak = PlaneSetStudySupport.peaks(key).get(0);
			Row row = peak.getAssignment().getFirstRow();
			assertEquals(atom(2, "HA"), row.get("H"));
			assertTrue(row.get("distance") instanceof gov.nih.dgarrett.jecand.structure.DistanceStats);

			assertEquals("2.69", distanceShown());
			noeKey = key;
		} finally {
			key = firstKey;
		}
	}

	/** The peak table (assignPeakTable) of the Table window of the study key. */
	static PyObject peakTable() {
		PyObject views = framePy("Table").__getattr__("contentPanePyObj").__getattr__("views");
		for (int i = 0; i < views.__len__(); i++) {
			if ("Name-PeakPick".equals(String.valueOf(views.__getitem__(i).__findattr__("name")))) {
				return views.__getitem__(i).__getattr__("varNames").__getitem__(new PyString("assignPeakTable"));
			}
		}
		return null;
	}

	/** The Distance cell of the first row of the peak table. */
	static Object distanceShown() {
		gov.nih.dgarrett.jecand.graphics.table.ColumnValueTableModel model = java(peakTable(), "model",
				gov.nih.dgarrett.jecand.graphics.table.ColumnValueTableModel.class);
		return model.getValueAt(0, model.findColumn("Distance"));
	}

	/** The atom chosen with the H atom button of the NOESY peak's detail dialog (Q2 HB3,
	 *  3.00 from Q2 HN in the models, for Q2 HA) reaches, on OK, the peak's label, its one row of
	 *  the peak table with its own distance, and its peak file. */
	@Test
	public void m_noesySelectedAtomKept() throws Exception {
		String firstKey = key;
		key = noeKey;
		try {
			PeakPick peak = PlaneSetStudySupport.peaks(key).get(0);
			final javax.swing.JButton button = (javax.swing.JButton) java(peakTable(), "assignColumn",
					gov.nih.dgarrett.nmr.graphics.table.PeakPickSiadAssign.class).newComponent(peak);
			final gov.nih.dgarrett.nmr.graphics.actions.ShowAssignmentDetailPanel show =
					(gov.nih.dgarrett.nmr.graphics.actions.ShowAssignmentDetailPanel) button.getAction();
			final javax.swing.JButton[] atomButton = new javax.swing.JButton[1];
			Future<Boolean> atomAnswer = answerOK("Select Atom Dialog. . .", () -> ((gov.nih.dgarrett.nmr.graphics.actions.PeakPickSelectAtom)
					atomButton[0].getAction()).getDialogPanel().setSelected(atom(2, "HB3")));
			Future<Boolean> answer = answerOK("Assignment Detail Dialog. . .", () -> {
				for (javax.swing.JButton b : find(show.getDialogPanel().getSelectedPanel(), javax.swing.JButton.class)) {
					if (b.getAction() instanceof gov.nih.dgarrett.nmr.graphics.actions.PeakPickSelectAtom
							&& "H".equals(((gov.nih.dgarrett.nmr.graphics.actions.PeakPickSelectAtom) b.getAction()).getAxisName())) {
						atomButton[0] = b;
					}
				}
				atomButton[0].doClick();
			});
			SwingUtilities.invokeAndWait(() -> show.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "show")));
			assertTrue("the atom dialog answered", atomAnswer.get(30, TimeUnit.SECONDS));
			assertTrue("the detail dialog answered", answer.get(30, TimeUnit.SECONDS));
			assertEquals("Q2.HN,HB3,N", peak.getLabel());
			assertEquals("3.00", distanceShown());
			assertEquals("one row of the peak", 1, peakTable().invoke("peakRows").asInt());
			Main.getClosingListener().getPersistData(key).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "persist"));
			String text = new String(java.nio.file.Files.readAllBytes(new File(folder, "noe.ASG").toPath()), "UTF-8");
			assertTrue(text, text.contains("Q2.HN,HB3,N"));
		} finally {
			key = firstKey;
		}
	}

	/** The NOESY study shown again after its peak file is written reads the peak back
	 *  with the distance of its atoms in the models. */
	@Test
	public void m_noesyRestoredDistance() throws Exception {
		String firstKey = key;
		key = noeKey;
		try {
			Main.getClosingListener().getPersistData(key).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "persist"));
			show("noe2", "noe%03d.ft3", "noe", "FromV4File");
			noeKey = key;
			assertEquals("2.69", distanceShown());
		} finally {
			key = firstKey;
		}
	}
}
