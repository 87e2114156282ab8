package gov.nih.dgarrett.jecand.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.contour.ContourParams;
import gov.nih.dgarrett.jecand.graphics.ImageLayeredPane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.ZoomBoxComponent;
import gov.nih.dgarrett.jecand.graphics.actions.CopyEntityAction;
import gov.nih.dgarrett.jecand.graphics.actions.DeleteEntityAction;
import gov.nih.dgarrett.jecand.graphics.actions.NewEntityAction;
import gov.nih.dgarrett.jecand.graphics.actions.RenameEntityAction;
import gov.nih.dgarrett.jecand.graphics.actions.UpdateContourLevel;
import gov.nih.dgarrett.jecand.graphics.dialog.ContourLevelPanel;
import gov.nih.dgarrett.jecand.graphics.event.MouseActionEvent;
import gov.nih.dgarrett.jecand.graphics.table.ComponentTable;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithIndexTree;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.nmr.graphics.Contour2DComponent;
import gov.nih.dgarrett.nmr.graphics.FrequencySliceSpinner;
import gov.nih.dgarrett.nmr.graphics.MarkComponent;
import gov.nih.dgarrett.nmr.graphics.PpmCursor2DComponent;
import gov.nih.dgarrett.nmr.graphics.Scale2DComponent;
import gov.nih.dgarrett.nmr.graphics.Trace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.python.core.PyObject;

/**
 * Shows studies through the program's own path (Main with an NMRPipe file, EntityViaPy.showStudy)
 * and checks the windows that the Python package nmr builds for them (needs a display, e.g. Xvfb).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShowStudyTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final int NX = 128;
	static final int NY = 64;
	static final int NZ = 6;

	static File folder;
	static String pipeKey;

	@BeforeClass
	public static void showPipeFile() throws IOException {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		folder = tmp.getRoot();
		writeSpectrum(new File(folder, "hsqc.ft2"), 2, 0);
		for (int z = 0; z < NZ; z++) {
			writeSpectrum(new File(folder, String.format("cube%03d.ft3", z + 1)), 3, z);
		}
		// The program keeps its study files and backups in the working folder.
		System.setProperty("user.dir", folder.getPath());
		Main.main(new String[] { new File(folder, "hsqc.ft2").getPath() });
		pipeKey = folder.getPath() + File.separator + "1Config.xipp";
	}

	/** A spectrum of NX x NY points (3D: plane z of NZ) with two positive peaks and a negative one. */
	static void writeSpectrum(File file, int dimCount, int z) throws IOException {
		float[] hdr = new float[512];
		hdr[1] = 4008636160.0f;
		hdr[2] = 2.345f;
		hdr[9] = dimCount;
		hdr[24] = 2; hdr[25] = 1; hdr[26] = 3; hdr[27] = 4;
		hdr[99] = NX; hdr[219] = NY;
		hdr[106] = 1; hdr[56] = 1; hdr[55] = 1; hdr[51] = 1;
		hdr[100] = 3000.0f; hdr[119] = 600.133f; hdr[220] = 1;
		hdr[101] = (float) (8.0*600.133 + 1500.0 - 3000.0*(NX - 1)/NX);
		hdr[229] = 1824.0f; hdr[218] = 60.818f; hdr[222] = 1;
		hdr[249] = (float) (117.0*60.818 + 912.0 - 1824.0*(NY - 1)/NY);
		hdr[442] = 1;
		if (dimCount > 2) {
			hdr[15] = NZ; hdr[442] = NZ; hdr[11] = 1500.0f; hdr[10] = 150.902f; hdr[13] = 1;
			hdr[12] = (float) (55.0*150.902 + 750.0 - 1500.0*(NZ - 1)/NZ);
		}
		ByteBuffer buf = ByteBuffer.allocate(4*(512 + NX*NY)).order(ByteOrder.LITTLE_ENDIAN);
		for (float word : hdr) {
			buf.putFloat(word);
		}
		double[][] peaks = { { 40, 19, 2.0e7 }, { 80, 40, 8.0e6 }, { 100, 10, -6.0e6 } };
		for (int y = 0; y < NY; y++) {
			for (int x = 0; x < NX; x++) {
				double value = 0;
				for (double[] p : peaks) {
					value += p[2]*Math.exp(-((x - p[0])*(x - p[0])/8.0 + (y - p[1])*(y - p[1])/4.0
							+ (z - 2)*(z - 2)/2.0));
				}
				buf.putFloat((float) value);
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(buf.array());
		}
	}

	@SuppressWarnings("unchecked")
	static JFrame frame(String studyKey, String name) {
		HashMap<String, PyObject> framesPy = (HashMap<String, PyObject>) ObjectCache.getGlobalVariable("FramesPy", studyKey);
		assertNotNull("FramesPy of " + studyKey, framesPy);
		PyObject framePy = framesPy.get(name);
		assertNotNull("frame " + name, framePy);
		return (JFrame) framePy.__getattr__("frame").__tojava__(JFrame.class);
	}

	static <T extends Component> List<T> find(Container parent, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		for (Component comp : parent.getComponents()) {
			if (cls.isInstance(comp)) {
				found.add(cls.cast(comp));
			}
			if (comp instanceof Container) {
				found.addAll(find((Container) comp, cls));
			}
		}
		return found;
	}

	static ImageLayeredPane canvas(String studyKey) {
		List<ImageLayeredPane> panes = find(frame(studyKey, "Canvas").getContentPane(), ImageLayeredPane.class);
		assertEquals(1, panes.size());
		return panes.get(0);
	}

	static Action menuAction(JFrame frame, String text) {
		JMenuBar bar = frame.getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			JMenu menu = bar.getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) {
				JMenuItem item = menu.getItem(i);
				if (null != item && item.getText().startsWith(text)) {
					return item.getAction();
				}
			}
		}
		return null;
	}

	/** Read on the event thread, where painting also walks the contours. */
	static int contourCount(ImageLayeredPane pane) throws Exception {
		Contour2DComponent contour = (Contour2DComponent) pane.getComponentsWithClass(Contour2DComponent.class)[0];
		int[] count = new int[1];
		javax.swing.SwingUtilities.invokeAndWait(
				() -> count[0] = contour.getContourServer().getData(contour.getContourSelect()).size());
		return count[0];
	}

	static int visibleFrames() {
		int count = 0;
		for (Window window : Window.getWindows()) {
			if (window instanceof JFrame && window.isVisible()) {
				count++;
			}
		}
		return count;
	}

	/** The NMRPipe file gives 1Config.xipp, the contoured canvas and the peak table. */
	@Test
	public void a_pipeFileShowsCanvasAndPeakTable() throws Exception {
		assertTrue(new File(folder, "1Config.xipp").isFile());
		assertTrue(frame(pipeKey, "Canvas").isVisible());
		assertTrue(frame(pipeKey, "Table").isVisible());
		assertNotNull(InterpreterFactory.getShownStudyNode(folder.getPath(), "1Config.xipp"));

		ImageLayeredPane pane = canvas(pipeKey);
		assertNotNull(pane.getComponentsWithClass(Scale2DComponent.class));
		assertNotNull(pane.getComponentsWithClass(ZoomBoxComponent.class));
		assertTrue(contourCount(pane) > 0);
		assertEquals(1, find(frame(pipeKey, "Table").getContentPane(), ComponentTable.class).size());
	}

	/** A zoom box pushes a smaller region, full view goes back to the base region. */
	@Test
	public void b_zoomBoxChangesRegionDisplayed() {
		ImageLayeredPane pane = canvas(pipeKey);
		ImageView view = pane.getDefaultImageView();
		double fullWidth = Math.abs(view.getDataEnd(0) - view.getDataOrigin(0));
		MouseEvent click = new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, 200, 150, 1, false, MouseEvent.BUTTON1);
		pane.getActionMap().get("ZoomInit").actionPerformed(new MouseActionEvent(click, "mouseClicked"));
		assertEquals("Zoom", pane.getEventMap().getGroupName());
		pane.getActionMap().get("ZoomEnd").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "ZoomEnd"));
		assertEquals("Default", pane.getEventMap().getGroupName());
		assertTrue(Math.abs(view.getDataEnd(0) - view.getDataOrigin(0)) < fullWidth/2);

		menuAction(frame(pipeKey, "Canvas"), "Full View").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "FullXY"));
		assertEquals(fullWidth, Math.abs(view.getDataEnd(0) - view.getDataOrigin(0)), 1.0e-6);
	}

	/** A zoom box that reaches past the right and bottom edges of the drawn area ends at them. */
	@Test
	public void b_zoomBoxEndsAtDrawnArea() {
		ImageLayeredPane pane = canvas(pipeKey);
		ImageView view = pane.getDefaultImageView();
		ZoomBoxComponent zoomBox = (ZoomBoxComponent) pane.getComponentsWithClass(ZoomBoxComponent.class)[0];
		double rightEdge = view.valuePixel2Data(zoomBox.getWidth() - view.getMargin().right, 0);
		double bottomEdge = view.valuePixel2Data(zoomBox.getHeight() - view.getMargin().bottom, 1);
		MouseEvent click = new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, zoomBox.getWidth() - view.getMargin().right - 5, zoomBox.getHeight() - view.getMargin().bottom - 5, 1, false, MouseEvent.BUTTON1);
		pane.getActionMap().get("ZoomInit").actionPerformed(new MouseActionEvent(click, "mouseClicked"));
		pane.getActionMap().get("ZoomEnd").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "ZoomEnd"));
		assertEquals(rightEdge, view.getDataEnd(0), 1.0e-6);
		assertEquals(bottomEdge, view.getDataOrigin(1), 1.0e-6);
		menuAction(frame(pipeKey, "Canvas"), "Full View").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "FullXY"));
	}

	/** The contour level action of the window recomputes the contours. */
	@Test
	public void c_contourLevelsRedraw() throws Exception {
		ImageLayeredPane pane = canvas(pipeKey);
		int before = contourCount(pane);
		UpdateContourLevel update = (UpdateContourLevel) menuAction(frame(pipeKey, "Canvas"), "Contour Levels");
		ContourLevelPanel panel = new ContourLevelPanel();
		panel.setThreshold(4.0e6);
		panel.setMultiplier(1.5);
		panel.setSignFilter("positive");
		update.setDialogPanel(panel);
		update.setCreateDialogPanel(false);
		update.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Update"));
		ContourParams params = update.getContourParams();
		assertEquals(4.0e6, params.getMinThreshold(), 1.0);
		assertEquals(0, params.getMaxNegativeLevel());
		assertTrue(contourCount(pane) < before);
	}

	/** A horizontal trace in trace mode through the first peak (the data of its row), then
	 *  ppm cursors at the mouse, both lines drawn. */
	@Test
	public void d_traceAndPpmCursors() {
		ImageLayeredPane pane = canvas(pipeKey);
		ImageView view = pane.getDefaultImageView();
		int px = (int) Math.round(view.valueData2Pixel(40, 0));
		int py = (int) Math.round(view.valueData2Pixel(19, 1));
		pane.getActionMap().get("TraceMode").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "TraceMode"));
		MouseEvent left = new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, px, py, 1, false, MouseEvent.BUTTON1);
		pane.getActionMap().get("HorizontalTrace").actionPerformed(new MouseActionEvent(left, "mouseClicked"));
		MarkComponent marks = (MarkComponent) pane.getComponentsWithClass(MarkComponent.class)[0];
		assertEquals(1, marks.getCount());
		Trace trace = (Trace) marks.getFirstMark();
		assertEquals(0, trace.getMatrixAxisAlong());
		assertEquals(2.0e7*Math.exp(-2.0), trace.getData1DServer().getData(trace.getElementRange()).floatValue(40), 1.0e4);
		pane.getActionMap().get("Escape").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Escape"));

		MouseEvent right = new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, 200, 150, 1, false, MouseEvent.BUTTON3);
		pane.getActionMap().get("PpmCursor").actionPerformed(new MouseActionEvent(right, "mouseClicked"));
		PpmCursor2DComponent cursors = (PpmCursor2DComponent) pane.getComponentsWithClass(PpmCursor2DComponent.class)[0];
		double[] user = pane.getDisplayPositionInUserUnits(new int[] { 200, 150 });
		assertEquals(user[0], cursors.getPpm("X"), 1.0e-9);
		assertEquals(user[1], cursors.getPpm("Y"), 1.0e-9);
		BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
		cursors.paintMyComponent(image.getGraphics());
		int x = (int) Math.round(view.valueUser2Pixel(user[0], 0));
		int y = (int) Math.round(view.valueUser2Pixel(user[1], 1));
		assertEquals(Color.red.getRGB(), image.getRGB(x, y + 60));
		assertEquals(Color.red.getRGB(), image.getRGB(x + 60, y));
	}

	/** The header view of the File menu opens its dialog. */
	@Test
	public void e_headerView() {
		Action header = menuAction(frame(pipeKey, "Canvas"), "Show Header");
		assertTrue(header.isEnabled());
		header.actionPerformed(new ActionEvent(frame(pipeKey, "Canvas").getJMenuBar(), ActionEvent.ACTION_PERFORMED, "header"));
		boolean shown = false;
		for (Window window : Window.getWindows()) {
			shown |= window.isVisible() && window instanceof java.awt.Dialog
					&& ((java.awt.Dialog) window).getTitle().startsWith("RefParams");
		}
		assertTrue(shown);
	}

	/** A 3D plane set shown from its study file steps through the planes; Show again
	 *  only raises its windows. */
	@Test
	public void f_planeSetStepsAndShowAgain() {
		MasterModel masterModel = Main.getMasterModel();
		NamedNode fileNode;
		try {
			fileNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), "cube%03d.ft3", masterModel);
		} catch (java.io.FileNotFoundException e) {
			throw new AssertionError(e);
		}
		fileNode.setName("cube");
		fileNode.putMetaData("path", folder.getPath());
		fileNode.putMetaData("fileName", "cube.xipp");
		EntityViaPy.showStudy(fileNode, masterModel);
		String key = folder.getPath() + File.separator + "cube.xipp";
		int frames = visibleFrames();

		ImageLayeredPane pane = canvas(key);
		Contour2DComponent contour = (Contour2DComponent) pane.getComponentsWithClass(Contour2DComponent.class)[0];
		List<FrequencySliceSpinner> spinners = find(frame(key, "Canvas").getContentPane(), FrequencySliceSpinner.class);
		assertEquals(1, spinners.size());
		assertEquals(0, contour.getContourSelect().getStart(2));
		List<AbstractButton> buttons = find(frame(key, "Canvas").getContentPane(), AbstractButton.class);
		for (AbstractButton button : buttons) {
			if ("Next Plane".equals(button.getText())) {
				button.doClick();
			}
		}
		assertEquals(1, contour.getContourSelect().getStart(2));
		pane.getActionMap().get("PreviousPlane").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "P"));
		assertEquals(0, contour.getContourSelect().getStart(2));

		EntityViaPy.showStudy(fileNode, masterModel);
		assertEquals(frames, visibleFrames());
	}

	/** Closing a window closes its study: peaks saved, backup jar, shown node gone. */
	@Test
	public void g_closingSavesPeaksAndBacksUp() {
		File asg = new File(folder, "hsqc.ASG");
		assertTrue(asg.delete());
		closeTable(pipeKey);
		assertTrue(asg.isFile());
		assertNull(InterpreterFactory.getShownStudyNode(folder.getPath(), "1Config.xipp"));
		assertFalse(frame(pipeKey, "Canvas").isDisplayable());
		String[] jars = new File(folder, "backupJars").list();
		boolean endJar = false;
		for (String jar : jars) {
			endJar |= jar.startsWith("1Config_E_");
		}
		assertTrue(endJar);
	}

	/** A .py study of the ConfigDefaultNodes template with its data and peak files set
	 *  and no Exp. Type, run as from the command line, shows and is recorded as a shown study. */
	@Test
	public void h_pyStudyWithoutExpTypeShows() throws IOException {
		File py = new File(folder, "plain.py");
		try (FileWriter w = new FileWriter(py)) {
			w.write("import nmr.gui as gui\n"
					+ "rootNode = gui.createFromPyMap({'className': 'ConfigDefaultNodes'})\n"
					+ "exp = rootNode.javaObject.getChildWithName('Studies').getChildAt(0)"
					+ ".getChildWithName('Experiments').getChildAt(0).getChildAt(0)\n");
			for (String[] file : new String[][] { { "NMR Data File", "hsqc.ft2" }, { "Peak-Pick", "plain.ASG" } }) {
				w.write("exp.getChildWithName('" + file[0] + "').setProperty(None, 'fileName', '" + file[1] + "')\n");
				w.write("exp.getChildWithName('" + file[0] + "').setProperty(None, 'path', r'" + folder.getPath() + "')\n");
			}
		}
		Main.showSelected(new String[] { py.getPath() });
		assertTrue(frame(folder.getPath() + File.separator + "plain.py", "Canvas").isVisible());
		assertNotNull(InterpreterFactory.getShownStudyNode(folder.getPath(), "plain.py"));
	}

	/** Show on one experiment records its study as that experiment of the study it
	 *  comes from: closing one window closes the other and writes the "_E_" backup jar. */
	@Test
	public void i_oneExperimentStudyClosesTogether() throws IOException {
		MasterModel masterModel = Main.getMasterModel();
		NamedNode fromNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), "hsqc.ft2", masterModel);
		fromNode.setName("from");
		fromNode.putMetaData("path", folder.getPath());
		fromNode.putMetaData("fileName", "from.xipp");
		NamedNode fileNode = EntityViaPy.createSingleExpFileNode(masterModel.getFirstExpNode(fromNode), masterModel);
		EntityViaPy.showStudy(fileNode, masterModel);
		String key = folder.getPath() + File.separator + "from.xipp (Exp)";
		assertClosedTogether(key, "from_E_");
	}

	/** A study file named with its folder opens also when that folder is the study
	 *  folder already (--path on it, or the browser's folder when the launcher hands it over). */
	@Test
	public void j_fileOfTheStudyFolderOpens() throws IOException {
		MasterModel masterModel = Main.getMasterModel();
		File before = masterModel.getPath();
		writeStudyOfFolder("named");
		Main.showSelected(new String[] { "--path", folder.getPath(), new File(folder, "named.xipp").getPath() });
		masterModel.setPath(before);
		assertTrue(frame(folder.getPath() + File.separator + "named.xipp", "Canvas").isVisible());
	}

	/** The --new editor's Config. File button is enabled, and OK (here with Cancel on
	 *  the check of the settings still missing) takes the editor out of Active/Editing. */
	@Test
	public void k_newStudyEditorClosesOnOk() throws Exception {
		// as started with --new alone: no browser or study has set the closing listener yet
		Main.setClosingListener(null);
		Main.main(new String[] { "--new", "1" });
		JFrame editor = null;
		for (Window window : Window.getWindows()) {
			if (window instanceof JFrame && window.isVisible() && ((JFrame) window).getTitle().startsWith("Edit Study")) {
				editor = (JFrame) window;
			}
		}
		assertNotNull(editor);
		for (AbstractButton button : find(editor.getContentPane(), AbstractButton.class)) {
			if ("Config. File".equals(button.getText())) {
				assertTrue(button.isEnabled());
			}
		}
		MasterModel masterModel = Main.getMasterModel();
		int editing = masterModel.countEditingEntities();
		Thread answers = StudyToolsTest.answerDialogs();
		JOptionPane pane = (JOptionPane) editor.getContentPane();
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		answers.interrupt();
		assertTrue(new File(folder, "1Config.xipp").isFile());
		assertEquals(editing - 1, masterModel.countEditingEntities());
		assertFalse(editor.isDisplayable());
	}

	/** Copy on an Experiments entry of the browser's index, new name Exp2, makes an
	 *  experiment of the same study. */
	@Test
	public void l_copiedExperimentStaysInItsStudy() throws Exception {
		MasterModel masterModel = Main.getMasterModel();
		File before = masterModel.getPath();
		writeStudyOfFolder("copied");
		onIndexEntry(new CopyEntityAction("Copy"), "Experiments", "Exp (copied)", "Exp2", "OK");
		NamedNode studyNode = masterModel.fileNodeToStudyNode(masterModel.getFilesNode().getChildWithName("copied"));
		masterModel.setPath(before);
		assertTrue(masterModel.containsProject("Study/Single/Exp2", studyNode));
	}

	/** After Show on Exp2 of a study with Exp and Exp2, Show on Exp and on the study
	 *  open their own windows. */
	@Test
	public void m_experimentShownApartFromItsStudy() throws Exception {
		MasterModel masterModel = Main.getMasterModel();
		NamedNode fileNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), "hsqc.ft2", masterModel);
		fileNode.setName("two");
		fileNode.putMetaData("path", folder.getPath());
		fileNode.putMetaData("fileName", "two.xipp");
		NamedNode exp = masterModel.getFirstExpNode(fileNode);
		NamedNode exp2 = masterModel.copyProject(exp, "Exp2", masterModel.fileNodeToStudyNode(fileNode));
		EntityViaPy.showStudy(EntityViaPy.createSingleExpFileNode(exp2, masterModel), masterModel);
		int frames = visibleFrames();
		EntityViaPy.showStudy(EntityViaPy.createSingleExpFileNode(exp, masterModel), masterModel);
		assertTrue(visibleFrames() > frames);
		frames = visibleFrames();
		EntityViaPy.showStudy(fileNode, masterModel);
		assertTrue(visibleFrames() > frames);
	}

	/** With --new seriesOfSeries, Cancel in the editor of series A leaves the study
	 *  editor in Active/Editing, so the program goes on. */
	@Test
	public void n_seriesEditorLeavesTheNewStudyEditor() throws Exception {
		Main.main(new String[] { "--new", "seriesOfSeries" });
		JFrame editor = null;
		for (Window window : Window.getWindows()) {
			if (window instanceof JFrame && window.isVisible() && ((JFrame) window).getTitle().equals("Edit Study: seriesOfSeriesConfig")) {
				editor = (JFrame) window;
			}
		}
		for (AbstractButton button : find(editor.getContentPane(), AbstractButton.class)) {
			if ("A".equals(button.getText())) {
				SwingUtilities.invokeAndWait(button::doClick);
			}
		}
		for (Window window : Window.getWindows()) {
			if (window instanceof JFrame && window.isVisible() && ((JFrame) window).getTitle().startsWith("Edit Experiment Series")) {
				for (AbstractButton button : find(((JFrame) window).getContentPane(), AbstractButton.class)) {
					if ("Cancel".equals(button.getText())) {
						SwingUtilities.invokeAndWait(button::doClick);
					}
				}
			}
		}
		NamedNode entry = Main.getMasterModel().windowToActiveEdit(editor);
		assertNotNull(entry);
		Main.getClosingListener().closeActiveEdit(entry);
	}

	/** Delete in the browser on a study that is shown is refused: the warning, not the question
	 *  whether to delete its file. */
	@Test
	public void o_runningStudyNotDeleted() throws Exception {
		MasterModel masterModel = Main.getMasterModel();
		File before = masterModel.getPath();
		writeStudyOfFolder("running");
		EntityViaPy.showStudy(masterModel.getFilesNode().getChildWithName("running"), masterModel);
		List<String> titles = onIndexEntry(new DeleteEntityAction("Delete"), MasterModel.STUDIESBYFILE, "running (Study)", null, "Cancel", "Dismiss");
		masterModel.setPath(before);
		assertEquals(Arrays.asList("Unable to Delete Study running (Study)"), titles);
		assertTrue(new File(folder, "running.xipp").isFile());
	}

	/** A study made with New in the browser carries the browser's folder, so shown
	 *  it is recorded as shown: its windows close together and write its "_E_" backup jar. */
	@Test
	public void p_newStudyShownAndClosed() throws Exception {
		MasterModel masterModel = Main.getMasterModel();
		File before = masterModel.getPath();
		masterModel.setPath(folder);
		onIndexEntry(new NewEntityAction("New"), MasterModel.STUDIESBYFILE, null, "made", "OK");
		Window editor = Arrays.stream(Window.getWindows()).filter(w -> w.isVisible() && w instanceof JFrame
				&& ((JFrame) w).getTitle().startsWith("New Study")).findFirst().get();
		Thread answer = answer(new ArrayList<String>(), null, "Ignore", "Show");
		SwingUtilities.invokeAndWait(() -> ((JOptionPane) ((JFrame) editor).getContentPane()).setValue(JOptionPane.OK_OPTION));
		NamedNode fileNode = masterModel.getFilesNode().getChildWithName("made");
		for (String[] file : new String[][] { { "NMR Data File", "hsqc.ft2" }, { "Peak-Pick", "made.ASG" } }) {
			masterModel.getFirstExpNode(fileNode).getChildWithName(file[0]).setProperty(null, "fileName", file[1]);
			masterModel.getFirstExpNode(fileNode).getChildWithName(file[0]).setProperty(null, "path", folder.getPath());
		}
		EntityViaPy.showStudy(fileNode, masterModel);
		answer.interrupt();
		masterModel.setPath(before);
		String key = folder.getPath() + File.separator + "made.xipp";
		assertClosedTogether(key, "made_E_");
	}

	/** A study renamed in the browser carries its new name: its experiment is listed
	 *  with it, and shown it is recorded as its new file. */
	@Test
	public void q_renamedStudyCarriesItsName() throws Exception {
		MasterModel masterModel = Main.getMasterModel();
		File before = masterModel.getPath();
		writeStudyOfFolder("toRename");
		onIndexEntry(new RenameEntityAction("Rename"), MasterModel.STUDIESBYFILE, "toRename (Study)", "renamed", "OK");
		assertNotNull(Main.getIndexModel().getRootEntityNode("Experiments").getChildWithName("Exp (renamed)"));
		EntityViaPy.showStudy(masterModel.getFilesNode().getChildWithName("renamed"), masterModel);
		masterModel.setPath(before);
		assertTrue(frame(folder.getPath() + File.separator + "renamed.xipp", "Canvas").isVisible());
	}

	/** Delete on a study is refused also while one of its experiments is shown alone. */
	@Test
	public void r_studyOfShownExperimentNotDeleted() throws Exception {
		MasterModel masterModel = Main.getMasterModel();
		File before = masterModel.getPath();
		writeStudyOfFolder("partly");
		NamedNode exp = masterModel.getFirstExpNode(masterModel.getFilesNode().getChildWithName("partly"));
		EntityViaPy.showStudy(EntityViaPy.createSingleExpFileNode(exp, masterModel), masterModel);
		List<String> titles = onIndexEntry(new DeleteEntityAction("Delete"), MasterModel.STUDIESBYFILE, "partly (Study)", null, "Cancel", "Dismiss");
		masterModel.setPath(before);
		assertEquals(Arrays.asList("Unable to Delete Study partly (Study)"), titles);
	}

	/** A copy of a study shown while its editor is open is recorded as its own file. */
	@Test
	public void s_copiedStudyShownUnderItsName() throws Exception {
		MasterModel masterModel = Main.getMasterModel();
		File before = masterModel.getPath();
		writeStudyOfFolder("toCopy");
		onIndexEntry(new CopyEntityAction("Copy"), MasterModel.STUDIESBYFILE, "toCopy (Study)", "cpT", "OK");
		EntityViaPy.showStudy(masterModel.getFilesNode().getChildWithName("cpT"), masterModel);
		masterModel.setPath(before);
		assertTrue(frame(folder.getPath() + File.separator + "cpT.xipp", "Canvas").isVisible());
	}

	/** Runs action (New, Copy, Rename, Delete) in the browser on the entry of its index group (the
	 *  group when entry is null), answering its dialogs (see answer); returns their titles. */
	static List<String> onIndexEntry(Action action, String group, String entry, String name, String... buttons) throws Exception {
		NamedNode groupNode = Main.getIndexModel().getRootEntityNode(group);
		JTree indexTree = new JTree(Main.getIndexModel());
		indexTree.setSelectionPath(AbstractNode.getTreePath(null == entry ? groupNode : groupNode.getChildWithName(entry)));
		((WithIndexTree) action).setIndexTree(indexTree);
		List<String> titles = new ArrayList<String>();
		Thread answer = answer(titles, name, buttons);
		SwingUtilities.invokeAndWait(() -> action.actionPerformed(new ActionEvent(indexTree, ActionEvent.ACTION_PERFORMED, "")));
		answer.interrupt();
		return titles;
	}

	/** Until interrupted, answers each dialog shown: a name, if any, in its name field (New also
	 *  gets its first type), then the first of its buttons named in buttons. Keeps their titles. */
	static Thread answer(List<String> titles, String name, String... buttons) {
		Set<Window> seen = new HashSet<Window>();
		Thread thread = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isVisible() && seen.add(window)) {
						titles.add(((JDialog) window).getTitle());
						SwingUtilities.invokeLater(() -> {
							if (null != name) {
								((Component) find((Container) window, JOptionPane.class).get(0).getMessage()).setName(name);
								find((Container) window, JRadioButton.class).stream().findFirst().ifPresent(JRadioButton::doClick);
							}
							for (String text : buttons) {
								for (AbstractButton button : find((Container) window, AbstractButton.class)) {
									if (text.equals(button.getText())) {
										button.doClick();
										return;
									}
								}
							}
						});
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** Writes the study file name.xipp of hsqc.ft2 in the study folder and makes it the model's folder. */
	private void writeStudyOfFolder(String name) throws IOException {
		MasterModel masterModel = Main.getMasterModel();
		NamedNode fileNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), "hsqc.ft2", masterModel);
		fileNode.setName(name);
		fileNode.putMetaData("path", folder.getPath());
		EntityViaPy.writeStudiesByFile(fileNode);
		masterModel.setPath(folder);
		masterModel.rebuildFiles();
	}

	/** Closes the Table window of the study shown as key, as its menu's Close Window does. */
	private static void closeTable(String key) {
		menuAction(frame(key, "Table"), "Close Window").actionPerformed(
				new ActionEvent(frame(key, "Table"), ActionEvent.ACTION_PERFORMED, "close"));
	}

	/** Closing the Table window of the study shown as key closes its Canvas and writes its end jar. */
	private static void assertClosedTogether(String key, String jarPrefix) {
		closeTable(key);
		assertFalse(frame(key, "Canvas").isDisplayable());
		assertTrue(Arrays.stream(new File(folder, "backupJars").list()).anyMatch(jar -> jar.startsWith(jarPrefix)));
	}
}
