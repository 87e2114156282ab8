package gov.nih.dgarrett.jecand.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.graphics.ImageLayeredPane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.Label2DComponent;
import gov.nih.dgarrett.jecand.graphics.dialog.ExperimentTypePanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PeakAssignerPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.SingleExperimentPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.graphics.actions.ShowMarsPanel;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.HybridShiftTable;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.python.core.PyObject;

/**
 * The Tools menu of a shown study: the PostScript plot, CAPP and Mars
 * dialogs write their scripts and run them; the external programs are not installed, so each run
 * ends and the process list shows it. Dialogs are answered from another thread, as a user would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StudyToolsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static File folder;
	static String key;
	static MasterModel masterModel;
	static Thread answers;
	/** The tools write their scripts relative to the working folder of the process (not user.dir). */
	static File cwd = new File("x").getAbsoluteFile().getParentFile();
	static java.util.List<File> written = new java.util.ArrayList<File>();
	/** Text of a dialog whose OK button the answer thread presses; any other dialog gets Cancel. */
	static volatile String okFor = null;

	@BeforeClass
	public static void showStudy() throws Exception {
		Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
		folder = tmp.getRoot();
		ShowStudyTest.writeSpectrum(new File(folder, "tools.ft2"), 2, 0);
		System.setProperty("user.dir", folder.getPath());
		if (null == Main.getMasterModel()) {
			Main.main(new String[] { "--path", folder.getPath() });
		}
		masterModel = Main.getMasterModel();
		NamedNode fileNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), "tools.ft2", masterModel);
		fileNode.setName("tools");
		fileNode.putMetaData("path", folder.getPath());
		fileNode.putMetaData("fileName", "tools.xipp");
		addAssignTable(fileNode);
		EntityViaPy.showStudy(fileNode, masterModel);
		key = folder.getPath() + File.separator + "tools.xipp";
		answers = answerDialogs();
	}

	@AfterClass
	public static void stopAnswers() {
		if (null != answers) {
			answers.interrupt();
		}
		// the process panels and lists the tools opened
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isVisible()) {
				window.dispose();
			}
		}
		// the files the tools wrote in the working folder (the mars folder last)
		for (int i = written.size() - 1; i >= 0; i--) {
			written.get(i).delete();
		}
	}

	/** A file the tool writes in the working folder; it must be new there, and is removed after. */
	static File toolFile(String name) {
		File file = new File(cwd, name);
		Assume.assumeFalse(name + " exists in " + cwd, file.exists());
		if (name.contains(File.separator) && !written.contains(file.getParentFile())) {
			Assume.assumeFalse(file.getParentFile().exists());
			written.add(file.getParentFile());
		}
		written.add(file);
		return file;
	}

	static NamedNode child(NamedNode parent, String name) {
		NamedNode node = parent.getChildWithName(name);
		if (null == node) {
			node = parent.createNamedNode(Main.getMasterModel(), name, ParentNode_V1.class);
		}
		return node;
	}

	/** The molecule "ubq" and its shift table "cs" (read from ubq.shifts) in the study. */
	static void addAssignTable(NamedNode fileNode) throws IOException {
		try (FileWriter w = new FileWriter(new File(folder, "ubq.shifts"))) {
			w.write("SHIFT_FL_FRMT\t\tRES_SIAD\nFIRST_RES_IN_SEQ\t1\n\n");
			w.write("RES_ID\t\t2\nRES_TYPE\tGLN\nSPIN_SYSTEM_ID\t2\n  HN   8.5000\n  N  120.0000\n  CA  55.1000\nEND_RES_DEF\n");
			// a spin system no residue is assigned to (a Mars pseudo-residue)
			w.write("\nRES_ID\t\t*\nSPIN_SYSTEM_ID\t9\n  HN   8.1000\n  N  118.0000\nEND_RES_DEF\n");
		}
		useAssignTable(fileNode, folder);
	}

	/** The molecule "ubq" and its shift table "cs", read from ubq.shifts in dir, for the experiment
	 *  of the study of fileNode. */
	static void useAssignTable(NamedNode fileNode, File dir) {
		MasterModel masterModel = Main.getMasterModel();
		NamedNode study = (NamedNode) fileNode.getChildWithName("Studies").getChildAt(0);
		NamedNode exp = (NamedNode) study.getChildWithName("Experiments").getChildAt(0).getChildAt(0);
		NamedNode props = study.getChildWithName("Properties");
		props.putMetaData("useProperties", Boolean.TRUE);
		NamedNode mol = child(child(props, "Molecules"), "ubq");
		mol.setProperty(masterModel, "type", "Protein");
		mol.setProperty(masterModel, "sequence", new String[] { "MQIFVKAP" }, String.class);
		child(exp, "Molecule").setProperty(masterModel, "name", "ubq");
		child(exp, "Assign Table").setProperty(masterModel, "name", "cs");
		NamedNode table = child(child(props, "Assign Tables"), "cs");
		table.setProperty(masterModel, "type", "FromV4File");
		table.putMetaData("type", "FromV4File");
		child(table, "backboneAssignMap").setProperty(masterModel, "useTable", Boolean.FALSE);
		table.setProperty(masterModel, "path", dir.getPath());
		table.setProperty(masterModel, "fileName", "ubq.shifts");
	}

	/** Presses OK in a dialog showing okFor (then forgets it), Cancel in any other. */
	static Thread answerDialogs() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				while (!isInterrupted()) {
					for (Window window : Window.getWindows()) {
						if (!(window instanceof JDialog) || !window.isVisible()) {
							continue;
						}
						String wanted = okFor;
						boolean match = null != wanted && (((JDialog) window).getTitle().contains(wanted)
								|| text((Container) window).contains(wanted));
						for (final JButton button : ShowStudyTest.find((Container) window, JButton.class)) {
							if ((match && "OK".equals(button.getText())) || (!match && "Cancel".equals(button.getText()))) {
								if (match) {
									okFor = null;
								}
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										button.doClick();
									}
								});
								break;
							}
						}
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	static String text(Container parent) {
		StringBuilder buff = new StringBuilder();
		for (JLabel label : ShowStudyTest.find(parent, JLabel.class)) {
			buff.append(label.getText()).append('\n');
		}
		return buff.toString();
	}

	static Action tool(String prefix) {
		JFrame frame = ShowStudyTest.frame(key, "Canvas");
		JMenuBar bar = frame.getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			JMenu menu = bar.getMenu(m);
			if (!"Tools".equals(menu.getText())) {
				continue;
			}
			for (int i = 0; i < menu.getItemCount(); i++) {
				JMenuItem item = menu.getItem(i);
				if (null != item && item.getText().startsWith(prefix)) {
					return item.getAction();
				}
			}
		}
		return null;
	}

	/** Runs the action on the event thread as a menu item would (the answer thread closes its dialog). */
	static void run(final Action action, String dialogText) throws Exception {
		okFor = dialogText;
		final JFrame frame = ShowStudyTest.frame(key, "Canvas");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				action.actionPerformed(new ActionEvent(frame.getRootPane(), ActionEvent.ACTION_PERFORMED, "tool"));
			}
		});
	}

	/** The process node named name under Active/Processes/byID, once it is no longer running. */
	static NamedNode finishedProcess(String name) throws InterruptedException {
		NamedNode byID = masterModel.getActiveNode().getChildWithName("Processes").getChildWithName("byID");
		for (int wait = 0; wait < 100; wait++) {
			for (Enumeration<?> e = byID.children(); e.hasMoreElements();) {
				NamedNode process = (NamedNode) e.nextElement();
				if (name.equals(process.getProperty("name")) && !"Running".equals(process.getProperty("state"))
						&& !"Not Started".equals(process.getProperty("state"))) {
					return process;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Waits until the results question titled title has come (the answer thread cancels it:
	 *  the tools were not installed, there is nothing to read); false if it never came. */
	static boolean questionAnswered(String title) throws InterruptedException {
		boolean seen = false;
		for (int wait = 0; wait < 100; wait++) {
			boolean open = false;
			for (Window window : Window.getWindows()) {
				open |= window instanceof JDialog && window.isVisible() && title.equals(((JDialog) window).getTitle());
			}
			seen |= open;
			if (seen && !open) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** The PostScript plot writes <exp>_psc.com with the plot settings and runs it. */
	@Test
	public void a_postScriptPlot() throws Exception {
		Action plot = tool("PostScript Plot:");
		assertNotNull(plot);
		File script = toolFile("Exp_psc.com");
		run(plot, "PS Contour Files");
		assertTrue(script.isFile());
		String text = new String(Files.readAllBytes(script.toPath()));
		assertTrue(text, text.contains("-in " + folder.getPath() + File.separator + "tools.ft2"));
		assertTrue(text, text.contains("-out Exp_psc.ps -xAxis X -yAxis Y"));
		assertTrue(text, !text.contains("${"));
		NamedNode process = finishedProcess("PS_Contour Plot");
		assertNotNull(process);
		assertEquals("Completed", process.getProperty("state"));
	}

	/** CAPP writes <exp>_Capp.com for the peak file (with the dialog's ranges and radii)
	 *  and runs it; its results (here written as CAPP would, in the peak file) are read into the
	 *  peak table and the project's peaks that its canvases draw. */
	@Test
	public void b_cappPeakPick() throws Exception {
		Action capp = tool("CAPP Peak Pick:");
		assertNotNull(capp);
		File script = toolFile("Exp_Capp.com");
		run(capp, "CAPP Property File");
		assertTrue(script.isFile());
		String text = new String(Files.readAllBytes(script.toPath()));
		assertTrue(text, text.contains("capp -in " + folder.getPath() + File.separator + "tools.ft2"));
		assertTrue(text, text.contains(" -xRange ") && text.contains(" -yRadius ") && !text.contains("${"));
		try (FileWriter w = new FileWriter(new File(folder, "tools.ASG"))) {
			w.write("      ( 8.100, 118.000; # 7; ^ 1.0e+07; )\n      ( 7.900, 116.500; # 8; ^ 5.0e+06; )\n");
		}
		okFor = "Capp Auto Peak-Pick Completed";
		assertNotNull(finishedProcess("CAPP Auto PeakPick"));
		assertTrue(questionAnswered("Capp Auto Peak-Pick Completed"));
		javax.swing.table.TableModel table = PlaneSetStudySupport.java(PlaneSetStudySupport.framePy(key, "Table")
				.__getattr__("contentPanePyObj").__getattr__("views").__getitem__(0), "model", javax.swing.table.TableModel.class);
		for (int wait = 0; wait < 50 && 2 != table.getRowCount(); wait++) {
			Thread.sleep(100);
		}
		assertEquals(2, table.getRowCount());
		PyObject canvas = PlaneSetStudySupport.view(key).__getattr__("canvas");
		PyObject project = canvas.__getattr__("projects").__getitem__(0);
		Label2DComponent label = (Label2DComponent) canvas.__getattr__("components").__getattr__("labels")
				.__getitem__(project.__getattr__("projectName")).__tojava__(Label2DComponent.class);
		int drawn = 0;
		for (java.util.Iterator<?> iter = label.getDataElements().iterator(); iter.hasNext(); iter.next()) {
			drawn++;
		}
		assertEquals(2, drawn);
		// the project's peaks, which every view of it holds, are the results
		assertTrue(label.getDataElements() == project.__getattr__("peaks").__tojava__(Object.class));
	}

	/** Mars writes mars/<molecule>_mars.* for the shift table and runs its script. */
	@Test
	public void c_marsBackboneAssign() throws Exception {
		Action mars = tool("Mars Backbone Assign: cs");
		assertNotNull(mars);
		String[] names = { "ubq_mars.com", "ubq_mars.inp", "ubq_mars.fasta", "ubq_mars.psipred", "ubq_mars.shifts" };
		for (String name : names) {
			toolFile("mars" + File.separator + name);
		}
		run(mars, "Mars");
		File dir = new File(cwd, "mars");
		for (String name : names) {
			assertTrue(name, new File(dir, name).isFile());
		}
		String input = new String(Files.readAllBytes(new File(dir, "ubq_mars.inp").toPath()));
		assertTrue(input, input.contains("sequence:       ubq_mars.fasta"));
		assertTrue(new String(Files.readAllBytes(new File(dir, "ubq_mars.fasta").toPath())).contains("MQIFVKAP"));
		assertNotNull(finishedProcess("Mars Auto-Assign"));
		assertTrue(questionAnswered("MARS Auto Assign Completed"));
	}

	/** Mars results (residue and pseudo-residue per line, the format the results task reads)
	 *  applied from the table the menu offers (the hybrid table over the file's table): the spin
	 *  system is mapped to residue I3 in a new .bam and its shifts move to I3's atoms. */
	@Test
	public void c_marsResultsApplied() throws Exception {
		ShowMarsPanel mars = (ShowMarsPanel) tool("Mars Backbone Assign: cs");
		ShiftTable table = mars.getShiftTable();
		assertTrue(table instanceof HybridShiftTable);
		Study study = mars.getStudy();
		long moietyID = -1;
		for (java.util.Iterator<?> iter = table.getShifts().iterator(); iter.hasNext();) {
			Moiety moiety = study.getMoiety(study.getAtom(((Shift) iter.next()).getId()));
			if (!(moiety instanceof Residue)) {
				moietyID = moiety.getId();
			}
		}
		File results = new File(folder, "mars.out");
		try (FileWriter w = new FileWriter(results)) {
			w.write("ILE_3  " + moietyID + "\n");
		}
		ShowMarsPanel.ResultsTimerTask task = mars.new ResultsTimerTask(null, null, table, null);
		task.setResultsFileName(results.getPath());
		task.setBamPath(folder.getPath());
		task.setBamFileName("cs.bam");
		BackboneAssignMap bam = task.updateBackboneAssignMap(new HashMap<String, Boolean>(), new HashMap<String, Double>(),
				new HashMap<String, Boolean>(), new HashMap<String, Double>());
		assertEquals(moietyID, bam.getMoietyID(3));
		assertTrue(new File(folder, "cs.bam").isFile());
		Atom hn = mars.getSegment().get(3).getSpecificAtom("HN");
		assertEquals(8.1, table.getShift(hn.getId()).getPpm(), 1.0e-4);
	}

	/** A line of the Mars results whose first word is too short to hold a residue number
	 *  (a header "Res  PseudoRes") is skipped, and the results are still read. */
	@Test
	public void c_marsShortWordSkipped() throws Exception {
		ShowMarsPanel mars = (ShowMarsPanel) tool("Mars Backbone Assign: cs");
		File results = new File(folder, "mars.out");
		try (FileWriter w = new FileWriter(results)) {
			w.write("Res  PseudoRes\n");
		}
		ShowMarsPanel.ResultsTimerTask task = mars.new ResultsTimerTask(null, null, mars.getShiftTable(), null);
		task.setResultsFileName(results.getPath());
		task.setBamPath(folder.getPath());
		task.setBamFileName("cs.bam");
		assertNotNull(task.updateBackboneAssignMap(new HashMap<String, Boolean>(), new HashMap<String, Double>(),
				new HashMap<String, Boolean>(), new HashMap<String, Double>()));
	}

	/** The process list and the activity monitor of the Tools menu open. */
	@Test
	public void d_processListAndMonitor() throws Exception {
		okFor = null;
		tool("Process List").actionPerformed(new ActionEvent(ShowStudyTest.frame(key, "Canvas").getRootPane(),
				ActionEvent.ACTION_PERFORMED, "list"));
		tool("Activity Monitor").actionPerformed(new ActionEvent(ShowStudyTest.frame(key, "Canvas").getRootPane(),
				ActionEvent.ACTION_PERFORMED, "monitor"));
		boolean list = false;
		boolean monitor = false;
		for (Window window : Window.getWindows()) {
			if (window.isVisible() && window instanceof JDialog) {
				list |= "XIPP Process List".equals(((JDialog) window).getTitle());
			}
			if (window.isVisible() && window instanceof JFrame) {
				monitor |= "XIPP Activity Monitor".equals(((JFrame) window).getTitle());
			}
		}
		assertTrue(list);
		assertTrue(monitor);
	}

	/** The study editor of a new single-experiment study on tools.ft2, named name. */
	static SingleExperimentPanel studyEditor(NamedNode fileNode, String name) {
		fileNode.setName(name);
		fileNode.putMetaData("path", folder.getPath());
		fileNode.putMetaData("fileName", name + ".xipp");
		SingleExperimentPanel panel = new SingleExperimentPanel();
		panel.setMasterModel(masterModel);
		panel.setPropertyNode(fileNode);
		return panel;
	}

	/** Clicks the assigner's Exp. Type button (showing Generic_2D) and chooses typeName in its dialog. */
	static void changeExpType(PeakAssignerPanel assigner, final String typeName) throws Exception {
		JButton type = null;
		for (JButton button : ShowStudyTest.find(assigner, JButton.class)) {
			if ("Generic_2D".equals(button.getText())) {
				type = button;
			}
		}
		ConfigWindowTest.clickAnswering(type, new ConfigWindowTest.Answer() {
			public void fill(JDialog dialog) {
				ShowStudyTest.find(dialog.getContentPane(), ExperimentTypePanel.class).get(0).setExperimentTypeName(typeName);
			}
		});
	}

	/** The Error Range typed in the study editor after its Exp. Type was changed (Generic_2D,
	 *  axes X/Y, to 15N-HSQC) is saved under the type's axes HN/N and used by the shown study: a peak
	 *  0.04 / 0.4 ppm from Q2's shifts is assigned to Q2. */
	@Test
	public void e_errorRangeOfChangedExpType() throws Exception {
		// the dialogs are answered here
		answers.interrupt();
		answers.join();
		File dir = new File(folder, "range");
		dir.mkdir();
		RefParams ref = (RefParams) new FDRealFile(folder.getPath(), "tools.ft2").getDataParams();
		try (FileWriter w = new FileWriter(new File(dir, "ubq.shifts"))) {
			w.write(String.format("SHIFT_FL_FRMT\t\tRES_SIAD\nFIRST_RES_IN_SEQ\t1\n\nRES_ID\t\t2\nRES_TYPE\tGLN\n"
					+ "SPIN_SYSTEM_ID\t2\n  HN %8.4f\n  N %9.4f\nEND_RES_DEF\n", ref.getData2User(0).convertValue(40.0) - 0.04,
					ref.getData2User(1).convertValue(19.0) - 0.4));
		}
		NamedNode fileNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), "tools.ft2", masterModel);
		useAssignTable(fileNode, dir);
		final SingleExperimentPanel panel = studyEditor(fileNode, "range");
		final PeakAssignerPanel assigner = ShowStudyTest.find(panel, PeakAssignerPanel.class).get(0);
		changeExpType(assigner, "15N-HSQC");
		ConfigWindowTest.onEDT(new Runnable() {
			public void run() {
				for (JLabel label : ShowStudyTest.find(assigner, JLabel.class)) {
					if ("HN".equals(label.getText()) || "N".equals(label.getText())) {
						ShowStudyTest.find(label.getParent(), JTextField.class).get(0).setText("HN".equals(label.getText()) ? "0.05" : "0.5");
					}
				}
				panel.saveProperties();
			}
		});
		HashMap<String, Object> range = PlaneSetStudySupport.firstExperiment(fileNode).getChildWithName("Assigner").getPropertyMap("errorRange");
		assertEquals("{HN=0.05, N=0.5}", new java.util.TreeMap<String, Object>(range).toString());
		EntityViaPy.showStudy(fileNode, masterModel);
		String rangeKey = folder.getPath() + File.separator + "range.xipp";
		// a pick over the peak at point (40, 19) in Pick mode
		final ImageLayeredPane pane = PlaneSetStudySupport.java(PlaneSetStudySupport.view(rangeKey).__getattr__("canvas"), "pane",
				ImageLayeredPane.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				pane.getActionMap().get("PickMode").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "PickMode"));
				ImageView view = pane.getDefaultImageView();
				int px = (int) Math.round(view.valueData2Pixel(40, 0));
				int py = (int) Math.round(view.valueData2Pixel(19, 1));
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, px, py, 1, false, MouseEvent.BUTTON1));
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0, 0, px, py, 1, false, MouseEvent.BUTTON1));
			}
		});
		String label = null;
		for (PeakPick peak : PlaneSetStudySupport.peaks(rangeKey)) {
			if (Math.abs(peak.getPosition().doubleValue(0) - 40) < 1.0) {
				label = peak.getLabel();
			}
		}
		assertEquals("Q2.HN,N", label);
	}

	/** Changing the Exp. Type in the study editor from Generic_2D to Generic_3D gives the
	 *  Axis Order one chooser per axis of the new type, and the experiment node names 3 axes. */
	@Test
	public void e_typeChangeGivesItsAxes() throws Exception {
		// the dialogs are answered here
		answers.interrupt();
		answers.join();
		NamedNode fileNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), "tools.ft2", masterModel);
		final PeakAssignerPanel assigner = ShowStudyTest.find(studyEditor(fileNode, "axes"), PeakAssignerPanel.class).get(0);
		changeExpType(assigner, "Generic_3D");
		assertEquals("[X, Y, Z]", java.util.Arrays.toString(assigner.getAxisOrder()));
		assertEquals(3, PlaneSetStudySupport.firstExperiment(fileNode).getChildWithName("Assigner").getProperties("axisOrder").length);
	}

	/** The study editor of a 15N-HSQC study saved with the axes swapped by hand
	 *  ([N, HN]) shows that order, and OK writes it back unchanged. */
	@Test
	public void e_savedAxisOrderIsShown() throws Exception {
		NamedNode fileNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), "tools.ft2", masterModel);
		NamedNode exp = PlaneSetStudySupport.firstExperiment(fileNode);
		PlaneSetStudySupport.setExperimentType(exp, "15N-HSQC");
		exp.getChildWithName("Assigner").setProperty(masterModel, "axisOrder", new Object[] { "N", "HN" }, String.class);
		SingleExperimentPanel editor = studyEditor(fileNode, "swapped");
		PeakAssignerPanel assigner = ShowStudyTest.find(editor, PeakAssignerPanel.class).get(0);
		assertEquals("[N, HN]", java.util.Arrays.toString(assigner.getAxisOrder()));
		editor.saveProperties();
		assertEquals("[N, HN]", java.util.Arrays.toString(exp.getChildWithName("Assigner").getProperties("axisOrder")));
	}

	/** OK in the study editor of a single-experiment study keeps the paired-jump view
	 *  of its linked group on (usesPairedJump, as the experiment editor set it). */
	@Test
	public void f_studyEditorKeepsPairedJump() throws Exception {
		NamedNode fileNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), "tools.ft2", masterModel);
		NamedNode study = (NamedNode) fileNode.getChildWithName("Studies").getChildAt(0);
		NamedNode views = study.getChildWithName("Properties").getChildWithName("Graphics").getChildWithName("Linked")
				.getChildWithName("Default").getChildWithName("windowViews");
		NamedNode paired = views.createNamedNode(masterModel, "Paired@Canvas", ParentNode_V1.class);
		paired.setProperty(masterModel, "type", "ToolBarPairedJump2DView");
		paired.setProperty(masterModel, "windowName", "Canvas");
		NamedNode exp = PlaneSetStudySupport.firstExperiment(fileNode);
		PlaneSetStudySupport.setExperimentType(exp, "15N-HSQC");
		assertTrue(exp.getBooleanMetaData("usesPairedJump", false));
		studyEditor(fileNode, "paired").saveProperties();
		assertTrue(exp.getBooleanMetaData("usesPairedJump", false));
	}
}
