package gov.nih.dgarrett.jecand.graphics.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.derived.DerivedTableEvent;
import gov.nih.dgarrett.jecand.derived.DerivedTableListener;
import gov.nih.dgarrett.jecand.graphics.DisplayPlotXYRegion;
import gov.nih.dgarrett.jecand.graphics.ImageLayeredPane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.StackedPane;
import gov.nih.dgarrett.jecand.graphics.actions.EditEntityAction;
import gov.nih.dgarrett.jecand.graphics.actions.NonModalWindowMaker;
import gov.nih.dgarrett.jecand.graphics.actions.WindowMaker;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlotComponent;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlotResIDMap;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableByResIDModel;
import gov.nih.dgarrett.jecand.graphics.table.ComponentTable;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.graphics.tree.WithDialogName;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.nmr.expSeries.ProfileTable;
import gov.nih.dgarrett.nmr.graphics.Contour2DComponent;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.python.core.PyObject;
import org.python.core.PyProxy;

/**
 * Series, relaxation, delta-rate, PRE and ARTSY studies shown through the program's own joins
 * (the study editor panels or the nodes they make, EntityViaPy.showStudy, the Python package
 * nmr): the derived tables hold the fitted values, the .tbl files are written, and the result
 * views show them (needs a display, e.g. Xvfb).
 */
public class SeriesStudiesTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final int NX = 128;
	static final int NY = 64;
	/** Peaks (x, y points) labelled with residues 12, 15 and 20. */
	static final int[][] POS = { { 40, 20 }, { 80, 40 }, { 100, 12 } };
	static final String[] LABELS = { "A12", "G15", "K20" };
	static final double[] AMPS = { 2.0e7, 1.0e7, 8.0e6 };
	static final double[] RATES = { 2.0, 5.0, 10.0 };
	static final double[] TIMES = { 0.01, 0.05, 0.1, 0.2 };

	static File folder;
	static MasterModel masterModel;

	@BeforeClass
	public static void start() throws Exception {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		folder = tmp.getRoot();
		System.setProperty("user.dir", folder.getPath());
		for (int i = 0; i < TIMES.length; i++) {
			write(String.format("relax%03d", i + 1), RATES, TIMES[i], 1000.0*TIMES[i]);
		}
		if (null == Main.getMasterModel()) {
			Main.main(new String[] { "--path", folder.getPath() });
		}
		masterModel = Main.getMasterModel();
	}

	static double ppm(int point, int n, double sw, double obs, double centre) {
		return centre + (n/2 - point)*sw/n/obs;
	}

	/** Spectrum name.ft2 (header word 199 = value) and peak file name.ASG of peaks decaying at
	 *  the rates over time t. */
	static void write(String name, double[] rates, double t, double value) throws IOException {
		double[] intensity = new double[POS.length];
		for (int p = 0; p < POS.length; p++) {
			intensity[p] = AMPS[p]*Math.exp(-rates[p]*t);
		}
		write(name, intensity, value);
	}

	static void write(String name, double[] intensity, double value) throws IOException {
		float[] hdr = new float[512];
		hdr[1] = 4008636160.0f; hdr[2] = 2.345f; hdr[9] = 2;
		hdr[24] = 2; hdr[25] = 1; hdr[26] = 3; hdr[27] = 4;
		hdr[99] = NX; hdr[219] = NY; hdr[106] = 1; hdr[56] = 1; hdr[55] = 1; hdr[51] = 1;
		hdr[100] = 3000.0f; hdr[119] = 600.133f; hdr[220] = 1;
		hdr[101] = (float) (8.0*600.133 - 3000.0*(NX - 1)/NX + 1500.0);
		hdr[229] = 1824.0f; hdr[218] = 60.818f; hdr[222] = 1;
		hdr[249] = (float) (117.0*60.818 - 1824.0*(NY - 1)/NY + 912.0);
		hdr[442] = 1; hdr[199] = (float) value;
		ByteBuffer buf = ByteBuffer.allocate(4*(512 + NX*NY)).order(ByteOrder.LITTLE_ENDIAN);
		for (float word : hdr) {
			buf.putFloat(word);
		}
		byte[] label = "HN\0\0\0\0\0\0".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(label, 0, buf.array(), 64, 8);
		label = "15N\0\0\0\0\0".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(label, 0, buf.array(), 72, 8);
		for (int y = 0; y < NY; y++) {
			for (int x = 0; x < NX; x++) {
				double v = 0;
				for (int p = 0; p < POS.length; p++) {
					v += intensity[p]*Math.exp(-((x - POS[p][0])*(x - POS[p][0])/4.0 + (y - POS[p][1])*(y - POS[p][1])/2.0));
				}
				buf.putFloat((float) v);
			}
		}
		try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".ft2"))) {
			out.write(buf.array());
		}
		try (PrintWriter out = new PrintWriter(new File(folder, name + ".ASG"))) {
			out.println("#");
			for (int p = 0; p < POS.length; p++) {
				out.printf("      ( %8.4f, %9.4f; # %d; <%s> ^ %12.5e; @ 0; )%n",
						ppm(POS[p][0], NX, 3000.0, 600.133, 8.0), ppm(POS[p][1], NY, 1824.0, 60.818, 117.0),
						p + 1, LABELS[p], intensity[p]);
			}
		}
	}

	/** Values of the rows of a .tbl file (after its FORMAT line) by key. */
	static HashMap<String, double[]> readTable(File file) throws IOException {
		HashMap<String, double[]> rows = new HashMap<String, double[]>();
		boolean inRows = false;
		for (String line : Files.readAllLines(file.toPath())) {
			inRows |= line.startsWith("FORMAT");
			if (!inRows || line.startsWith("#") || line.startsWith("FORMAT") || line.trim().isEmpty()) {
				continue;
			}
			String[] words = line.trim().split("\\s+");
			double[] values = new double[words.length - 1];
			for (int i = 1; i < words.length; i++) {
				values[i - 1] = Double.parseDouble(words[i]);
			}
			rows.put(words[0], values);
		}
		return rows;
	}

	static NamedNode newStudy(String fileName, String type) throws IOException {
		NamedNode fileNode = EntityViaPy.createStudiesByFile(fileName, type, masterModel);
		// named after its file, as the study editor's Startup File names it
		fileNode.setName(fileName);
		fileNode.putMetaData("path", folder.getPath());
		fileNode.putMetaData("fileName", fileName + ".xipp");
		return fileNode;
	}

	static String key(NamedNode fileNode) {
		return folder.getPath() + File.separator + fileNode.getMetaData("fileName");
	}

	@SuppressWarnings("unchecked")
	static PyObject frame(NamedNode fileNode, String name) {
		HashMap<String, PyObject> framesPy = (HashMap<String, PyObject>) ObjectCache.getGlobalVariable("FramesPy", key(fileNode));
		assertNotNull("FramesPy of " + key(fileNode), framesPy);
		return framesPy.get(name);
	}

	static JFrame jframe(NamedNode fileNode, String name) {
		return (JFrame) frame(fileNode, name).__getattr__("frame").__tojava__(JFrame.class);
	}

	/** The derived table of the shown study, from the study context of its windows. */
	static Object table(NamedNode fileNode, String tableName) {
		PyObject tables = frame(fileNode, "Canvas").__getattr__("study").__getattr__("seriesTables");
		return tables.__getitem__(new org.python.core.PyString(tableName)).__getattr__("table").__tojava__(Object.class);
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

	/** Adds a view of the given type to the Table window of the study's first linked group (as
	 *  New View in the config window does). */
	static void addView(NamedNode fileNode, String type) {
		NamedNode linked = (NamedNode) masterModel.getLinkedNode(masterModel.fileNodeToStudyNode(fileNode)).getChildAt(0);
		NamedNode views = linked.getChildWithName("windowViews");
		if (null == views) {
			views = linked.createNamedNode(masterModel, "windowViews", ParentNode_V1.class);
		}
		NamedNode view = views.createNamedNode(masterModel, type + "@Table", ParentNode_V1.class);
		view.setProperty(masterModel, "type", type);
		view.setProperty(masterModel, "viewName", type);
		view.setProperty(masterModel, "windowName", "Table");
		view.setProperty(masterModel, "allProjects", Boolean.TRUE);
	}

	/** The study's first experiment group, holding new experiments (names[i] reading files[i].ft2
	 *  and .ASG) in place of the template's, each linked to linkedName. */
	static List<String> experiments(NamedNode fileNode, String linkedName, String[] names, String[] files) throws IOException {
		NamedNode group = (NamedNode) masterModel.fileNodeToExperimentsNode(fileNode).getChildAt(0);
		group.removeAllChildren();
		List<String> projects = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			NamedNode exp = EntityViaPy.createEntityNode(names[i], "StudyExpNameNode");
			group.appendNode(masterModel, exp);
			EntityViaPy.createDefaultExpProperties(exp, folder.getPath(), files[i] + ".ft2", masterModel);
			exp.getChildWithName("Peak-Pick").setProperty(masterModel, "fileName", files[i] + ".ASG");
			exp.getChildWithName("Peak-Pick").setProperty(masterModel, "path", folder.getPath());
			exp.getChildWithName("Linked").setProperty(masterModel, "name", linkedName);
			// The axes of the spectrum, as the experiment editor sets them when its data file is chosen
			// The assigner of the default experiment type, as the experiment editors set it up
			ExpSeriesStudyPanel editor = new ExpSeriesStudyPanel();
			editor.setMasterModel(masterModel);
			editor.updateAssignerNode(exp);
			projects.add(masterModel.getProjectName(exp));
		}
		return projects;
	}

	/** A results table node of Properties/tableType as the study panels make it. */
	static NamedNode tableNode(NamedNode fileNode, String tableType, String name, String type, List<String> projects,
			String outFile, String writer) {
		NamedNode properties = masterModel.fileNodeToStudyNode(fileNode).getChildWithName("Properties");
		NamedNode container = properties.getChildWithName(tableType);
		if (null == container) {
			container = properties.createNamedNode(masterModel, tableType, ParentNode_V1.class);
		}
		NamedNode table = container.getChildWithName(name);
		if (null == table) {
			table = container.createNamedNode(masterModel, name, ParentNode_V1.class);
		}
		if (null != type) {
			table.setProperty(masterModel, "type", type);
		}
		table.setProperty(masterModel, "projects", projects.toArray(new String[projects.size()]));
		NamedNode out = table.createNamedNode(masterModel, "outFile", ParentNode_V1.class);
		out.putMetaData("type", writer);
		out.setProperty(masterModel, "path", folder.getPath());
		out.setProperty(masterModel, "fileName", outFile);
		return table;
	}

	static NamedNode child(NamedNode node, String name) {
		NamedNode aNode = node.getChildWithName(name);
		if (null == aNode) {
			aNode = node.createNamedNode(masterModel, name, ParentNode_V1.class);
		}
		return aNode;
	}

	/** The editor of a new study of the given type, as --new opens it (EditEntityAction). */
	static PropertyPanel editor(NamedNode fileNode, String type) {
		WindowMaker maker = EditEntityAction.initShowEntityTypePanel(new NonModalWindowMaker(),
				masterModel.fileNodeToStudyNode(fileNode), masterModel.getDefaultsSubType(MasterModel.STUDIESBYFILE, type));
		return EditEntityAction.createEntityTypePanel(maker, null).getPropertyPanel();
	}

	/** The experiments of the study's first group read files[i] (.ft2, .ASG), as each one's
	 *  experiment editor (NMR Data File, Peak File, OK) sets them. */
	static void editExperiments(NamedNode fileNode, String... files) throws IOException {
		NamedNode group = (NamedNode) masterModel.fileNodeToExperimentsNode(fileNode).getChildAt(0);
		for (int i = 0; i < files.length; i++) {
			NamedNode exp = (NamedNode) group.getChildAt(i);
			EntityViaPy.createDefaultExpProperties(exp, folder.getPath(), files[i] + ".ft2", masterModel);
			exp.getChildWithName("Peak-Pick").setProperty(masterModel, "fileName", files[i] + ".ASG");
			exp.getChildWithName("Peak-Pick").setProperty(masterModel, "path", folder.getPath());
			NMRExperimentPanel expEditor = new NMRExperimentPanel();
			expEditor.setMasterModel(masterModel);
			expEditor.setPropertyNode(exp);
			expEditor.updateContainer();
			expEditor.saveProperties();
		}
	}

	/** The Initial View Region of a study editor: the union of the experiments on HN, N. */
	static void region(PropertyPanel regionPanel, String[] projects) {
		ViewRegionPanel panel = (ViewRegionPanel) regionPanel;
		panel.setProjects(projects);
		panel.setAxisNameChooserValue(new String[] { "HN", "N" });
	}

	/** OK of a study editor (as Main's OK action), then the study shown; the settings are checked
	 *  first, so showing it raises no warning. */
	static void ok(PropertyPanel panel, NamedNode fileNode) {
		if (panel instanceof WithOkClicked) {
			((WithOkClicked) panel).okClicked();
		}
		panel.saveProperties();
		assertTrue(masterModel.isValidStudyPanel(masterModel.fileNodeToStudyNode(fileNode)));
		EntityViaPy.writeStudiesByFile(fileNode);
		EntityViaPy.showStudy(fileNode, masterModel);
	}

	/** Whether the Table window of the shown study plots the values of table tableName against
	 *  the residue number (one symbol per peak). */
	static boolean plotted(NamedNode fileNode, String tableName) {
		boolean found = false;
		for (SymbolPlotComponent plot : find(jframe(fileNode, "Table").getContentPane(), SymbolPlotComponent.class)) {
			if (plot.getSymbolModel() instanceof SymbolTableByResIDModel) {
				SymbolPlot values = ((SymbolTableByResIDModel) plot.getSymbolModel()).getSymbolPlot(tableName);
				found |= values instanceof SymbolPlotResIDMap && LABELS.length == ((SymbolPlotResIDMap<?>) values).size();
			}
		}
		return found;
	}

	static void assertColumn(File file, int column, double[] expected, double tolerance) throws IOException {
		HashMap<String, double[]> rows = readTable(file);
		assertEquals(LABELS.length, rows.size());
		for (int p = 0; p < LABELS.length; p++) {
			assertEquals(LABELS[p], expected[p], rows.get(LABELS[p].substring(1))[column], tolerance);
		}
	}

	/** A generic series made in the series editor gives the intensity profiles of its
	 *  peaks (seriesResults.tbl) and plots them against the series number. */
	@Test
	public void genericSeriesProfiles() throws Exception {
		NamedNode fileNode = newStudy("generic", "expSeries");
		ExpSeriesStudyPanel panel = new ExpSeriesStudyPanel();
		panel.setMasterModel(masterModel);
		panel.setPropertyNode(fileNode);
		panel.setGroupNode((NamedNode) masterModel.fileNodeToExperimentsNode(fileNode).getChildAt(0));
		panel.setLinkedNode((NamedNode) masterModel.getLinkedNode(masterModel.fileNodeToStudyNode(fileNode)).getChildAt(0));
		panel.expPath = folder;
		panel.peakPath = folder;
		panel.seriesFileCount = TIMES.length;
		panel.seriesDataButton.setText("relax%03d.ft2");
		panel.peakNameFormatField.setText("relax%03d.ASG");
		panel.seriesEndChooser.setValue(TIMES.length);
		panel.createExpNodes();
		panel.okClicked();
		panel.saveProperties();
		// The template's Table window shows the results (Name-PeakPick) without an added view
		EntityViaPy.showStudy(fileNode, masterModel);

		double[] last = new double[LABELS.length];
		for (int p = 0; p < LABELS.length; p++) {
			last[p] = AMPS[p]*Math.exp(-RATES[p]*TIMES[3]);
		}
		assertColumn(new File(folder, "seriesResults.tbl"), 3, last, 1e-3*AMPS[0]);
		boolean plotted = false;
		for (SymbolPlotComponent plot : find(jframe(fileNode, "Table").getContentPane(), SymbolPlotComponent.class)) {
			plotted |= 3 == plot.getCount() && 3 == plot.getSymbolModel().size();
		}
		assertTrue(plotted);
	}

	/** A series whose first file is number 2 gets its experiments 2 to 4, the first of
	 *  them the initial one, and Update of all experiments sets their peak files by series number. */
	@Test
	public void seriesStartingAboveOne() throws Exception {
		NamedNode fileNode = newStudy("startTwo", "expSeries");
		ExpSeriesStudyPanel panel = new ExpSeriesStudyPanel();
		panel.setMasterModel(masterModel);
		panel.setPropertyNode(fileNode);
		panel.setGroupNode((NamedNode) masterModel.fileNodeToExperimentsNode(fileNode).getChildAt(0));
		panel.setLinkedNode((NamedNode) masterModel.getLinkedNode(masterModel.fileNodeToStudyNode(fileNode)).getChildAt(0));
		panel.expPath = folder;
		panel.peakPath = folder;
		panel.seriesFileCount = TIMES.length;
		panel.seriesDataButton.setText("relax%03d.ft2");
		panel.peakNameFormatField.setText("relax%03d.ASG");
		panel.seriesStartChooser.setValue(2);
		panel.seriesEndChooser.setValue(TIMES.length);
		panel.createExpNodes();
		assertEquals(3, panel.allExps.length);
		for (int i = 0; i < panel.allExps.length; i++) {
			assertEquals(Integer.toString(i + 2), panel.allExps[i].getName());
		}
		assertEquals("2", panel.initExp.getName());
		panel.updateSeriesExp();
		assertEquals(folder.getPath(), panel.allExps[2].getChildWithName("Peak-Pick").getProperty("path"));
		assertEquals("relax004.ASG", panel.allExps[2].getChildWithName("Peak-Pick").getProperty("fileName"));
	}

	/** Two experiments of one linked group are drawn in the colours set in the
	 *  group's colour panel, and one is hidden and shown again from the Display menu. */
	@Test
	public void linkedGroupColoursAndShownProjects() throws Exception {
		NamedNode fileNode = newStudy("overlay", "linkedGroups");
		List<String> projects = experiments(fileNode, "group1", new String[] { "a", "b" }, new String[] { "relax001", "relax002" });
		NamedNode linked = (NamedNode) masterModel.getLinkedNode(masterModel.fileNodeToStudyNode(fileNode)).getChildAt(0);
		NamedNode colorNode = ((NamedNode) linked.getParent().getParent()).getChildWithName("Colors").getChildWithName((String) linked.getProperty("color"));
		LinkedColorPanel colors = new LinkedColorPanel(colorNode);
		colors.setMasterModel(masterModel);
		colors.backgroundAction.setColor(new Color(0, 0, 64));
		HashMap<String, Color> second = new HashMap<String, Color>();
		second.put("posColor", Color.green);
		second.put("negColor", Color.orange);
		HashMap[] contours = colors.getContours().getJListValue();
		contours[1] = second;
		colors.getContours().setJListValue(contours);
		colors.saveProperties();
		EntityViaPy.showStudy(fileNode, masterModel);

		ImageLayeredPane pane = find(jframe(fileNode, "Canvas").getContentPane(), ImageLayeredPane.class).get(0);
		assertEquals(new Color(0, 0, 64), pane.getBackground());
		Contour2DComponent contour = null;
		for (Component comp : pane.getComponentsWithClass(Contour2DComponent.class)) {
			if (projects.get(1).equals(((Contour2DComponent) comp).getImageView().getProjectName())) {
				contour = (Contour2DComponent) comp;
			}
		}
		assertEquals(Color.green, contour.getPosColor());
		assertEquals(Color.orange, contour.getNegColor());
		JMenuItem show = null;
		for (JMenuItem item : find(jframe(fileNode, "Canvas").getJMenuBar().getMenu(1).getPopupMenu(), JMenuItem.class)) {
			show = ("Show " + projects.get(1)).equals(item.getText()) ? item : show;
		}
		show.doClick();
		assertFalse(contour.willDrawComponent());
		show.doClick();
		assertTrue(contour.willDrawComponent());
	}

	/** A relaxation study's rate table (times of the experiments, linearized fit). */
	@Test
	public void relaxationStudyRates() throws Exception {
		NamedNode fileNode = newStudy("relaxStudy", "relaxation");
		String[] files = new String[TIMES.length];
		for (int i = 0; i < files.length; i++) {
			files[i] = String.format("relax%03d", i + 1);
		}
		List<String> projects = experiments(fileNode, "relax", files, files);
		NamedNode table = tableNode(fileNode, "Rate Tables", "relaxRates", null, projects, "relaxRates.tbl", "WriteRateTable");
		RelaxModelPanel.exportInitialize(masterModel, table);
		Double[] time = { TIMES[0], TIMES[1], TIMES[2], TIMES[3] };
		table.getChildWithName("rateModel").setProperty(masterModel, "time", time, Double.class);
		EntityViaPy.showStudy(fileNode, masterModel);
		assertColumn(new File(folder, "relaxRates.tbl"), 0, RATES, 1e-3);
	}

	/** A relabelled peak leaves the row it was filed under (and the table says so), whether its label gave the
	 *  key (G15, S21HN-N) or its ID did (an empty label, "@2"), and joins the row of its new key. */
	@Test
	public void relabelledPeakChangesRow() throws Exception {
		NamedNode fileNode = newStudy("relabel", "relaxation");
		String[] files = { "relax001", "relax002", "relax003", "relax004" };
		List<String> projects = experiments(fileNode, "relax", new String[] { "r1", "r2", "r3", "r4" }, files);
		NamedNode table = tableNode(fileNode, "Rate Tables", "relabelRates", null, projects, "relabelRates.tbl", "WriteRateTable");
		RelaxModelPanel.exportInitialize(masterModel, table);
		Double[] time = { TIMES[0], TIMES[1], TIMES[2], TIMES[3] };
		table.getChildWithName("rateModel").setProperty(masterModel, "time", time, Double.class);
		EntityViaPy.showStudy(fileNode, masterModel);
		ProfileTable<?> rates = (ProfileTable<?>) table(fileNode, "relabelRates");
		PeakPick first = rates.getData(Long.valueOf(15)).getPeaks()[0];
		List<Object> leftRows = new ArrayList<Object>();
		rates.addDerivedTableListener(new DerivedTableListener() {
			public void addedValue(DerivedTableEvent event) {}
			public void removedValue(DerivedTableEvent event) {}
			public void addedElement(DerivedTableEvent event) {}
			public void removedElement(DerivedTableEvent event) {
				leftRows.add(event.getDerivedValue().getKey());
			}
		});
		for (String label : new String[] { "S21HN-N", "", "G15" }) {
			SwingUtilities.invokeAndWait(() -> first.setLabel(label));
		}
		// the views of the table hear which rows the peak left
		assertEquals(Arrays.asList(Long.valueOf(15), Long.valueOf(21), "@2"), leftRows);
		assertEquals(4, rates.getData(Long.valueOf(15)).getPeaksCount());
		assertNull(rates.getData(Long.valueOf(21)));
		assertNull(rates.getData("@2"));
	}

	/** A relaxation study through its editor (--new relaxation): the template's experiments read the series
	 *  and get their times in the experiment list; OK writes the fitted rates. */
	@Test
	public void relaxationEditor() throws Exception {
		NamedNode fileNode = newStudy("relaxEd", "relaxation");
		RelaxationStudyPanel panel = (RelaxationStudyPanel) editor(fileNode, "relaxation");
		editExperiments(fileNode, "relax001", "relax002", "relax003", "relax004");
		panel.updateContainer();
		RelaxExpListPanel list = (RelaxExpListPanel) panel.expListPanels[0];
		for (int i = 0; i < TIMES.length; i++) {
			list.timeFields[i].setValue(TIMES[i]);
		}
		ok(panel, fileNode);
		assertColumn(new File(folder, "relaxResults.tbl"), 0, RATES, 1e-3);
	}

	/** A two-point rate study through its editor (--new twoPointRate): t1/t2 data, delta T, initial region, OK;
	 *  two-point rates R = -ln(I2/I1)/dt are written (header Exp. Type T1) and plotted by default. */
	@Test
	public void twoPointRates() throws Exception {
		NamedNode fileNode = newStudy("twoPoint", "twoPointRate");
		TwoPointDerivedStudy panel = (TwoPointDerivedStudy) editor(fileNode, "twoPointRate");
		editExperiments(fileNode, "relax001", "relax002");
		panel.updateContainer();
		panel.refDeltaTimeField.setValue(1000.0*(TIMES[1] - TIMES[0]));
		region(panel.baseRegionPanel, panel.getProjectNames());
		ok(panel, fileNode);
		File out = new File(folder, "twoPointResults.tbl");
		assertColumn(out, 0, RATES, 1e-3);
		assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("Exp. Type:\tT1"));
		assertTrue(plotted(fileNode, "twoPoint"));
	}

	/** A delta rate study through its editor (--new twoPointDeltaRate): delta R2 = reference - test rate. */
	@Test
	public void deltaRates() throws Exception {
		double[] testRates = { 3.0, 6.0, 12.0 };
		write("test001", testRates, TIMES[0], 0.0);
		write("test002", testRates, TIMES[1], 0.0);
		NamedNode fileNode = newStudy("deltaR2", "twoPointDeltaRate");
		TwoPointDeltaRateStudy panel = (TwoPointDeltaRateStudy) editor(fileNode, "twoPointDeltaRate");
		editExperiments(fileNode, "relax001", "relax002", "test001", "test002");
		panel.updateContainer();
		panel.refDeltaTimeField.setValue(1000.0*(TIMES[1] - TIMES[0]));
		region(panel.baseRegionPanel, panel.getProjectNames());
		ok(panel, fileNode);
		double[] expected = { RATES[0] - testRates[0], RATES[1] - testRates[1], RATES[2] - testRates[2] };
		assertColumn(new File(folder, "twoPointResults.tbl"), 0, expected, 1e-3);
		assertTrue(plotted(fileNode, "twoPoint"));
	}

	/** PRE Gamma2 = paramagnetic - diamagnetic rate of two time points. */
	@Test
	public void preGamma2() throws Exception {
		double[] paraRates = { 4.0, 6.0, 20.0 };
		write("para001", paraRates, TIMES[0], 0.0);
		write("para002", paraRates, TIMES[1], 0.0);
		NamedNode fileNode = newStudy("pre", "pre");
		List<String> projects = experiments(fileNode, "pre", new String[] { "dia_t1", "dia_t2", "para_t1", "para_t2" },
				new String[] { "relax001", "relax002", "para001", "para002" });
		NamedNode table = tableNode(fileNode, "Gamma2 Tables", "pre", "TwoTimePointAssignedPeaks", projects, "gamma2.tbl", "WriteGamma2Table");
		// The PRE editor keeps the delta times in the table's "seriesModel"
		NamedNode model = child(table, "seriesModel");
		model.putMetaData("sameDeltaTime", Boolean.TRUE);
		model.setProperty(masterModel, "diaDeltaTime", Double.valueOf(TIMES[1] - TIMES[0]));
		model.setProperty(masterModel, "paraDeltaTime", Double.valueOf(TIMES[1] - TIMES[0]));
		EntityViaPy.showStudy(fileNode, masterModel);
		double[] expected = { paraRates[0] - RATES[0], paraRates[1] - RATES[1], paraRates[2] - RATES[2] };
		assertColumn(new File(folder, "gamma2.tbl"), 0, expected, 1e-3);
	}

	/** ARTSY couplings J = -2/(pi T) acos(I(att)/(2 I(ref))). */
	@Test
	public void artsyCouplings() throws Exception {
		double time = 0.01075;
		double[] couplings = { -90.0, -92.0, -94.0 };
		double[] attenuated = new double[AMPS.length];
		for (int p = 0; p < AMPS.length; p++) {
			attenuated[p] = AMPS[p]*2*Math.cos(Math.PI*couplings[p]*time/2);
		}
		write("ref", AMPS, 0.0);
		write("att", attenuated, 0.0);
		NamedNode fileNode = newStudy("artsy", "artsy");
		List<String> projects = experiments(fileNode, "artsy", new String[] { "ref", "attenuated" }, new String[] { "ref", "att" });
		NamedNode table = tableNode(fileNode, "Coupling Tables", "artsy", "ArtsyAssignedPeaks", projects, "couplings.tbl", "WriteCouplingTable");
		child(table, "couplingModel").setProperty(masterModel, "time", Double.valueOf(time));
		EntityViaPy.showStudy(fileNode, masterModel);
		assertColumn(new File(folder, "couplings.tbl"), 0, couplings, 1e-2);
	}

	/** A T1 series made in the series editor, shown: the rate table holds the
	 *  fitted rates, rateResults.tbl is written, the results views plot and copy them. */
	@Test
	public void multiPointRatesOfTimeSeries() throws Exception {
		NamedNode fileNode = newStudy("relaxT1", "expSeries");
		ExpSeriesStudyPanel panel = new ExpSeriesStudyPanel();
		panel.setMasterModel(masterModel);
		panel.setPropertyNode(fileNode);
		panel.setGroupNode((NamedNode) masterModel.fileNodeToExperimentsNode(fileNode).getChildAt(0));
		panel.setLinkedNode((NamedNode) masterModel.getLinkedNode(masterModel.fileNodeToStudyNode(fileNode)).getChildAt(0));
		// The file set chosen in the NMR Data Series chooser
		panel.expPath = folder;
		panel.peakPath = folder;
		panel.seriesFileCount = TIMES.length;
		panel.seriesDataButton.setText("relax%03d.ft2");
		panel.peakNameFormatField.setText("relax%03d.ASG");
		panel.seriesEndChooser.setValue(TIMES.length);
		panel.createExpNodes();
		// Series type Time, sub-type T1: the times come from the data headers (in mS)
		panel.seriesTypeChooser.setSelectedItem(ExpSeriesStudyPanel.TIME);
		panel.seriesSubTypeChooser.setSelectedItem(ExpSeriesStudyPanel.RATE_T1);
		// The results file shown is the one written
		assertTrue(panel.outFileLabel.getText(), panel.outFileLabel.getText().endsWith("/rateResults.tbl"));
		panel.okClicked();
		panel.saveProperties();
		addView(fileNode, "SeriesTablePlotSplit");
		EntityViaPy.showStudy(fileNode, masterModel);

		HashMap<String, double[]> rows = readTable(new File(folder, "rateResults.tbl"));
		assertEquals(3, rows.size());
		for (int p = 0; p < LABELS.length; p++) {
			double[] row = rows.get(LABELS[p].substring(1));
			assertEquals(RATES[p], row[0], 1e-3);
			assertEquals(AMPS[p], row[2], 1e-3*AMPS[p]);
		}
		gov.nih.dgarrett.nmr.rate.RateTable<?> rateTable = (gov.nih.dgarrett.nmr.rate.RateTable<?>) table(fileNode, "rate");
		assertEquals(5.0, ((gov.nih.dgarrett.nmr.rate.Rate) rateTable.getData(15L)).getValue(), 1e-3);

		// the rates plotted against the residue number
		JFrame tableFrame = jframe(fileNode, "Table");
		// The tabs of the results (rates over intensities) stay in the part of the Name-PeakPick
		// split above the peak table, and the window fits a 1280x1024 screen
		for (StackedPane pane : find(tableFrame.getContentPane(), StackedPane.class)) {
			for (Component tabs : pane.getComponents()) {
				assertTrue(tabs.getHeight() <= pane.getHeight());
			}
		}
		assertTrue(tableFrame.getHeight() < 1024);
		SymbolTableByResIDModel byResID = null;
		SymbolPlotComponent ratePlot = null;
		for (SymbolPlotComponent plot : find(tableFrame.getContentPane(), SymbolPlotComponent.class)) {
			if (plot.getSymbolModel() instanceof SymbolTableByResIDModel) {
				byResID = (SymbolTableByResIDModel) plot.getSymbolModel();
				ratePlot = plot;
			}
		}
		assertNotNull(byResID);
		SymbolPlotResIDMap rates = (SymbolPlotResIDMap) byResID.getSymbolPlot("rate");
		assertEquals(10.0, rates.get(20).doubleValue(), 1e-3);
		assertEquals(1, ratePlot.getCount());

		// a manual range of the residue axis
		PlotRangePanel range = new PlotRangePanel();
		range.setDisplayAxis(0);
		range.setSymbolModel(byResID);
		range.setSymbolPlotComp(ratePlot);
		range.setMasterModel(masterModel);
		range.setPropertyNode(masterModel.getLinkedNode("rate", masterModel.fileNodeToStudyNode(fileNode)));
		range.setRangeChooserValue(PlotRangePanel.RANGE_MANUAL);
		range.setMinUserValue(10.0);
		range.setMaxUserValue(30.0);
		range.saveProperties();
		DisplayPlotXYRegion region = ratePlot.getDisplayRegion();
		assertEquals(10.0, ratePlot.getImageView().getDataOrigin(0), 1e-9);
		assertEquals(30.0, region.getUserEnd(0), 1e-9);

		// Plot On/Off in the symbol menu of a row (rates by residue, intensities by time)
		// takes the row's plot off its plot and puts it back
		for (SymbolPlotComponent plot : find(tableFrame.getContentPane(), SymbolPlotComponent.class)) {
			for (ComponentTable symbols : find(tableFrame.getContentPane(), ComponentTable.class)) {
				if (symbols.getDataModel() == plot.getSymbolModel()) {
					int column = symbols.getColumnCount() - 1;
					SymbolPlot row = (SymbolPlot) symbols.getDataModel().getColumnValues(column).getValue(symbols.getDataModel().getValueAtRow(0));
					JMenuItem item = find(((ButtonPopup) symbols.getComponentAt(0, column)).getPopupMenu(), JMenuItem.class).get(0);
					boolean shown = plot.autoPlotContains(row) || plot.userPlotContains(row);
					for (boolean expected : new boolean[] { !shown, shown }) {
						SwingUtilities.invokeAndWait(() -> item.doClick());
						assertEquals(item.getText(), expected, plot.autoPlotContains(row) || plot.userPlotContains(row));
					}
				}
			}
		}

		// the results table copied to the clipboard
		ComponentTable results = null;
		for (ComponentTable candidate : find(tableFrame.getContentPane(), ComponentTable.class)) {
			if ("Rate".equals(candidate.getDataModel().getColumnName(1))) {
				results = candidate;
			}
		}
		assertNotNull(results);
		assertEquals(3, results.getDataModel().getRowCount());
		JPopupMenu popup = null;
		for (MouseListener listener : results.getMouseListeners()) {
			if (listener instanceof PyProxy) {
				popup = (JPopupMenu) ((PyProxy) listener)._getPyInstance().__getattr__("popup").__tojava__(JPopupMenu.class);
			}
		}
		assertNotNull(popup);
		JMenuItem copy = (JMenuItem) popup.getComponent(0);
		copy.getAction().actionPerformed(new ActionEvent(results, ActionEvent.ACTION_PERFORMED, "copy"));
		String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		Matcher matcher = Pattern.compile("(?m)^20\\t\\s*10\\.0000\\t").matcher(text);
		assertTrue(text, matcher.find());
	}

	/** A PRE study through its editor (--new pre): a results file typed as a bare name keeps naming
	 *  the Gamma2 table and the experiments' link to it when the study is edited again. */
	@Test
	public void preEditorResultsFileName() throws Exception {
		NamedNode fileNode = newStudy("preName", "pre");
		PreTwoTimePointPanel panel = (PreTwoTimePointPanel) editor(fileNode, "pre");
		panel.outFileField.setText("pre.tbl");
		panel.saveProperties();
		((PreTwoTimePointPanel) editor(fileNode, "pre")).saveProperties();
		NamedNode gamma = (NamedNode) masterModel.fileNodeToStudyNode(fileNode).getChildWithName("Properties")
				.getChildWithName("Gamma2 Tables").getChildAt(0);
		assertEquals("pre.tbl", gamma.getName());
		NamedNode exp = (NamedNode) ((NamedNode) masterModel.fileNodeToExperimentsNode(fileNode).getChildAt(0)).getChildAt(0);
		assertEquals("pre.tbl", exp.getChildWithName("Gamma2 Table").getProperty("name"));
	}

	/** A PRE study through its editor (--new pre): the dt the template gives the editor (25 mS) is
	 *  replaced, and Gamma2 = paramagnetic - diamagnetic rate is written. */
	@Test
	public void preEditor() throws Exception {
		double[] paraRates = { 4.0, 6.0, 20.0 };
		write("para001", paraRates, TIMES[0], 0.0);
		write("para002", paraRates, TIMES[1], 0.0);
		NamedNode fileNode = newStudy("preEd", "pre");
		PreTwoTimePointPanel panel = (PreTwoTimePointPanel) editor(fileNode, "pre");
		editExperiments(fileNode, "relax001", "relax002", "para001", "para002");
		panel.updateContainer();
		assertEquals(25.0, ((Number) panel.diaDeltaTimeField.getValue()).doubleValue(), 1e-9);
		panel.diaDeltaTimeField.setValue(1000.0*(TIMES[1] - TIMES[0]));
		region(panel.baseRegionPanel, panel.getProjectNames());
		ok(panel, fileNode);
		double[] expected = { paraRates[0] - RATES[0], paraRates[1] - RATES[1], paraRates[2] - RATES[2] };
		assertColumn(new File(folder, "preResults.tbl"), 0, expected, 1e-3);
		assertTrue(plotted(fileNode, "preResults.tbl"));
	}

	/** An ARTSY study through its editor (--new twoPointArtsy): J = -2/(pi T) acos(I(att)/(2 I(ref))). */
	@Test
	public void twoPointArtsyEditor() throws Exception {
		double time = 0.01075;
		double[] couplings = { -90.0, -92.0, -94.0 };
		double[] attenuated = new double[AMPS.length];
		for (int p = 0; p < AMPS.length; p++) {
			attenuated[p] = AMPS[p]*2*Math.cos(Math.PI*couplings[p]*time/2);
		}
		write("ref", AMPS, 0.0);
		write("att", attenuated, 0.0);
		NamedNode fileNode = newStudy("artsyEd", "twoPointArtsy");
		TwoPointDerivedStudy panel = (TwoPointDerivedStudy) editor(fileNode, "twoPointArtsy");
		editExperiments(fileNode, "ref", "att");
		panel.updateContainer();
		panel.refDeltaTimeField.setValue(1000.0*time);
		region(panel.baseRegionPanel, panel.getProjectNames());
		ok(panel, fileNode);
		assertColumn(new File(folder, "twoPointResults.tbl"), 0, couplings, 1e-2);
		assertTrue(plotted(fileNode, "twoPoint"));
	}

	/** A titration through its editor (--new fastExchange): three titration points at fractions 0, 0.5
	 *  and 1; a peak dragged in Pick mode from the first to the last point is picked in the middle
	 *  one at the interpolated (and refined) position. */
	@Test
	public void fastExchangeInterpolatedPeaks() throws Exception {
		int[][] shift = { { 8, 4 }, { -6, 6 }, { 10, -4 } };
		double[] fractions = { 0.0, 0.5, 1.0 };
		String[] files = { "titx001", "titx002", "titx003" };
		for (int i = 0; i < files.length; i++) {
			int[][] pos = new int[POS.length][];
			for (int p = 0; p < POS.length; p++) {
				pos[p] = new int[] { POS[p][0], POS[p][1] };
				POS[p][0] += (int) Math.round(fractions[i]*shift[p][0]);
				POS[p][1] += (int) Math.round(fractions[i]*shift[p][1]);
			}
			write(files[i], AMPS, fractions[i]);
			for (int p = 0; p < POS.length; p++) {
				POS[p][0] = pos[p][0];
				POS[p][1] = pos[p][1];
			}
			if (i > 0) {
				Files.write(new File(folder, files[i] + ".ASG").toPath(), "#\n".getBytes(StandardCharsets.US_ASCII));
			}
		}
		NamedNode fileNode = newStudy("titration", "fastExchange");
		FastExchangeTitrationPanel panel = (FastExchangeTitrationPanel) editor(fileNode, "fastExchange");
		panel.countSpinner.setValue(3);
		editExperiments(fileNode, files);
		panel.updateContainer();
		FastExchangeExpList list = (FastExchangeExpList) panel.expListPanel;
		for (int i = 0; i < fractions.length; i++) {
			list.fractionOffsetFields[i].setValue(fractions[i]);
		}
		region(panel.baseRegionPanel, panel.getProjectNames());
		ok(panel, fileNode);

		PyObject canvas = frame(fileNode, "Canvas").__getattr__("contentPanePyObj").__getattr__("views").__getitem__(0).__getattr__("canvas");
		final ImageLayeredPane pane = (ImageLayeredPane) canvas.__getattr__("pane").__tojava__(ImageLayeredPane.class);
		ImageView view = pane.getDefaultImageView();
		final int[] from = { (int) Math.round(view.valueData2Pixel(POS[0][0], 0)), (int) Math.round(view.valueData2Pixel(POS[0][1], 1)) };
		final int[] to = { (int) Math.round(view.valueData2Pixel(POS[0][0] + shift[0][0], 0)),
				(int) Math.round(view.valueData2Pixel(POS[0][1] + shift[0][1], 1)) };
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				pane.getActionMap().get("PickMode").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "PickMode"));
				long when = System.currentTimeMillis();
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, from[0], from[1], 1, false, MouseEvent.BUTTON1));
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, when, 0, to[0], to[1], 1, false, MouseEvent.BUTTON1));
			}
		});
		PyObject middle = null;
		for (PyObject project : canvas.__getattr__("projects").asIterable()) {
			if (project.__getattr__("projectName").toString().endsWith("/titration1.1")) {
				middle = project;
			}
		}
		assertEquals(0.5, middle.__getattr__("fractionOffset").asDouble(), 1e-9);
		Iterator<?> peaks = ((gov.nih.dgarrett.jecand.data.DataServer) middle.__getattr__("peakServer").__tojava__(gov.nih.dgarrett.jecand.data.DataServer.class)).iterator();
		assertTrue(peaks.hasNext());
		PeakPick peak = (PeakPick) peaks.next();
		assertEquals(POS[0][0] + shift[0][0]/2, peak.getPosition().doubleValue(0), 0.3);
		assertEquals(POS[0][1] + shift[0][1]/2, peak.getPosition().doubleValue(1), 0.3);
	}

	/** A series of series through its editors (--new seriesOfSeries): series A and B made with the series
	 *  buttons (each an Experiment Series editor: data file set, OK); both series tables are
	 *  written. */
	@Test
	public void seriesOfSeries() throws Exception {
		double[] ratesB = { 3.0, 6.0, 12.0 };
		for (int i = 0; i < TIMES.length; i++) {
			write(String.format("relb%03d", i + 1), ratesB, TIMES[i], 1000.0*TIMES[i]);
		}
		NamedNode fileNode = newStudy("sos", "seriesOfSeries");
		SeriesOfSeriesPanel panel = (SeriesOfSeriesPanel) editor(fileNode, "seriesOfSeries");
		String[] sets = { "relax%03d", "relb%03d" };
		for (int k = 0; k < sets.length; k++) {
			editSeries(panel.expSeriesListPanel.seriesButtons[k], sets[k]);
		}
		ok(panel, fileNode);
		double[] last = new double[LABELS.length];
		for (int p = 0; p < LABELS.length; p++) {
			last[p] = AMPS[p]*Math.exp(-ratesB[p]*TIMES[3]);
		}
		assertColumn(new File(folder, "BResults.tbl"), 3, last, 1e-3*AMPS[0]);
		assertEquals(LABELS.length, readTable(new File(folder, "AResults.tbl")).size());
		// The series buttons' linked groups have their page (Edit View) in the config window
		assertEquals("NodePanel", ((WithDialogName) masterModel.getLinkedNode("A", masterModel.fileNodeToStudyNode(fileNode))).getDialogName());
		// The subset views open the Table window, which shows the profiles of both series
		boolean shown = false;
		for (SymbolPlotComponent plot : find(jframe(fileNode, "Table").getContentPane(), SymbolPlotComponent.class)) {
			shown |= LABELS.length == plot.getSymbolModel().size();
		}
		assertTrue(shown);
	}

	/** The subset view's experiment ID is saved zero-based: a saved ID one past the last
	 *  experiment of the series is reported by the series-of-series check. */
	@Test
	public void seriesOfSeriesSavedSubsetIDPastLast() throws Exception {
		for (int i = 0; i < TIMES.length; i++) {
			write(String.format("relc%03d", i + 1), RATES, TIMES[i], 1000.0*TIMES[i]);
		}
		NamedNode fileNode = newStudy("sosSubset", "seriesOfSeries");
		SeriesOfSeriesPanel panel = (SeriesOfSeriesPanel) editor(fileNode, "seriesOfSeries");
		editSeries(panel.expSeriesListPanel.seriesButtons[0], "relax%03d");
		editSeries(panel.expSeriesListPanel.seriesButtons[1], "relc%03d");
		panel.sosNode.putMetaData("useSubsetView", Boolean.TRUE);
		panel.sosNode.setProperty(masterModel, "subsetViewName", "subset");
		panel.sosNode.setProperty(masterModel, "subsetViewExpID", Integer.valueOf(TIMES.length - 1));
		assertEquals(null, panel.identifyBadSettings(true));
		panel.sosNode.setProperty(masterModel, "subsetViewExpID", Integer.valueOf(TIMES.length));
		assertNotNull(panel.identifyBadSettings(true));
	}

	/** The Linked panel of an experiment of series A (its Linked row in the config window) lists
	 *  the canvas view that the series editor made by its name and type. */
	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void seriesViewListedInLinkedPanel() throws Exception {
		NamedNode fileNode = newStudy("sosViews", "seriesOfSeries");
		editSeries(((SeriesOfSeriesPanel) editor(fileNode, "seriesOfSeries")).expSeriesListPanel.seriesButtons[0], "relax%03d");
		NamedNode exp = (NamedNode) masterModel.fileNodeToExperimentsNode(fileNode).getChildWithName("A").getChildAt(0);
		LinkedPropertyRow row = new LinkedPropertyRow();
		row.setMasterModel(masterModel);
		JList views = ((LinkedPanel) row.createQueryMessage(exp.getChildWithName("Linked"))).viewsList;
		String text = ((JLabel) views.getCellRenderer().getListCellRendererComponent(views,
				views.getModel().getElementAt(0), 0, false, false)).getText();
		assertTrue(text, text.matches(" A +ToolBarFull2DView +Canvas .*"));
		// its Edit (LinkedPanel.DefaultViewsEditAction) opens the view's panel
		NamedNode view = (NamedNode) views.getModel().getElementAt(0);
		LinkedViewPanel viewPanel = new LinkedViewPanel(view);
		viewPanel.setMasterModel(masterModel);
		viewPanel.setParentNode((NamedNode) view.getParent());
	}

	/** A series of rate series (--new seriesOfSeries, A and B each Time/T2): the Table window
	 *  plots the rates of both series and shows their rate tables. */
	@Test
	public void seriesOfRateSeries() throws Exception {
		double[] ratesB = { 3.0, 6.0, 12.0 };
		for (int i = 0; i < TIMES.length; i++) {
			write(String.format("relb%03d", i + 1), ratesB, TIMES[i], 1000.0*TIMES[i]);
		}
		NamedNode fileNode = newStudy("sosRates", "seriesOfSeries");
		SeriesOfSeriesPanel panel = (SeriesOfSeriesPanel) editor(fileNode, "seriesOfSeries");
		editSeries(panel.expSeriesListPanel.seriesButtons[0], "relax%03d", ExpSeriesStudyPanel.RATE_T2);
		editSeries(panel.expSeriesListPanel.seriesButtons[1], "relb%03d", ExpSeriesStudyPanel.RATE_T2);
		ok(panel, fileNode);
		assertTrue(plotted(fileNode, "A"));
		assertTrue(plotted(fileNode, "B"));
		int rateTables = 0;
		for (ComponentTable results : find(jframe(fileNode, "Table").getContentPane(), ComponentTable.class)) {
			if ("Rate".equals(results.getDataModel().getColumnName(1)) && 3 == results.getDataModel().getRowCount()) {
				rateTables++;
			}
		}
		assertEquals(2, rateTables);
	}

	/** A PRE study through the multi-point editor (--new multiPoint, PRE): the Dia and Para series
	 *  made with its series buttons; Gamma2 = para - dia of their T2 rates is written. */
	@Test
	public void multiPointGamma2() throws Exception {
		double[] paraRates = { 3.0, 6.0, 12.0 };
		for (int i = 0; i < TIMES.length; i++) {
			write(String.format("relb%03d", i + 1), paraRates, TIMES[i], 1000.0*TIMES[i]);
		}
		NamedNode fileNode = newStudy("multiPoint", "multiPoint");
		MultiPointDerivedStudy panel = (MultiPointDerivedStudy) editor(fileNode, "multiPoint");
		editSeries(panel.dataButton[0], "relax%03d");
		editSeries(panel.dataButton[1], "relb%03d");
		ok(panel, fileNode);
		double[] expected = { paraRates[0] - RATES[0], paraRates[1] - RATES[1], paraRates[2] - RATES[2] };
		assertColumn(new File(folder, "mySeriesResults.tbl"), 0, expected, 1e-3);
		assertTrue(plotted(fileNode, "mySeries"));
		assertEquals("NodePanel", ((WithDialogName) masterModel.getLinkedNode("Dia", masterModel.fileNodeToStudyNode(fileNode))).getDialogName());
	}

	/** Picked peaks saved in a series made with --new expSeries: a peak picked in Pick mode in spectra with
	 *  empty peak files is saved, as its windows save it when they close, in every .ASG file. */
	@Test
	public void seriesPickedPeaksSaved() throws Exception {
		for (int i = 0; i < TIMES.length; i++) {
			write(String.format("pick%03d", i + 1), RATES, TIMES[i], 1000.0*TIMES[i]);
			Files.write(new File(folder, String.format("pick%03d.ASG", i + 1)).toPath(), "#\n".getBytes(StandardCharsets.US_ASCII));
		}
		final Set<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		Main.main(new String[] { "--new", "expSeries" });
		Window editor = null;
		for (Window aWindow : Window.getWindows()) {
			if (!before.contains(aWindow) && aWindow.isShowing()) {
				editor = aWindow;
			}
		}
		final ExpSeriesStudyPanel series = find(editor, ExpSeriesStudyPanel.class).get(0);
		final List<JButton> buttons = find(editor, JButton.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				series.expPath = folder;
				series.peakPath = folder;
				series.seriesFileCount = TIMES.length;
				series.seriesDataButton.setText("pick%03d.ft2");
				series.peakNameFormatField.setText("pick%03d.ASG");
				series.seriesEndChooser.setValue(TIMES.length);
				series.createExpNodes();
				for (JButton okButton : buttons) {
					if ("OK".equals(okButton.getText())) {
						okButton.doClick();
					}
				}
			}
		});
		@SuppressWarnings("unchecked")
		HashMap<String, PyObject> framesPy = (HashMap<String, PyObject>) ObjectCache.getGlobalVariable("FramesPy",
				folder.getPath() + File.separator + "expSeriesConfig.xipp");
		PyObject canvas = framesPy.get("Canvas").__getattr__("contentPanePyObj").__getattr__("views").__getitem__(0).__getattr__("canvas");
		final ImageLayeredPane pane = (ImageLayeredPane) canvas.__getattr__("pane").__tojava__(ImageLayeredPane.class);
		ImageView view = pane.getDefaultImageView();
		final int x = (int) Math.round(view.valueData2Pixel(POS[1][0], 0));
		final int y = (int) Math.round(view.valueData2Pixel(POS[1][1], 1));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				pane.getActionMap().get("PickMode").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "PickMode"));
				long when = System.currentTimeMillis();
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, when, 0, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
		// What closing its windows does: the shown study of the window saves its data
		Window canvasFrame = (Window) framesPy.get("Canvas").__getattr__("frame").__tojava__(Window.class);
		NamedNode shown = masterModel.windowToActiveStudy(canvasFrame);
		assertNotNull(shown);
		Main.getClosingListener().getPersistData(shown.getName()).actionPerformed(null);
		for (int i = 0; i < TIMES.length; i++) {
			String text = new String(Files.readAllBytes(new File(folder, String.format("pick%03d.ASG", i + 1)).toPath()), StandardCharsets.US_ASCII);
			assertTrue(text, text.contains("#    1;"));
		}
	}

	/** The Startup File button of a study editor (--new linkedGroups) is enabled, and the
	 *  file it chooses names the study and its file. */
	@Test
	public void startupFileNamesTheStudy() throws IOException {
		NamedNode fileNode = newStudy("startup", "linkedGroups");
		LinkedGroupListPanel panel = (LinkedGroupListPanel) editor(fileNode, "linkedGroups");
		assertTrue(panel.configFileButton.isEnabled());
		panel.configFileField.setText(new File(folder, "chosen.xipp").getPath());
		panel.saveProperties();
		assertEquals("chosen", fileNode.getName());
		assertEquals("chosen.xipp", fileNode.getMetaData("fileName"));
	}

	/** The Results File button of a new study's editor (--new pre) is enabled, though the
	 *  study writes its results file only when it runs. */
	@Test
	public void resultsFileButtonOfNewStudy() throws IOException {
		NamedNode fileNode = newStudy("results", "pre");
		assertTrue(((PreTwoTimePointPanel) editor(fileNode, "pre")).outFileButton.isEnabled());
	}

	/** Opens the Experiment Series editor of a series button, sets its data file set (name.ft2,
	 *  name.ASG, four files, as the NMR Data Series chooser gives it) and presses its OK. */
	static void editSeries(final JButton button, final String name) throws Exception {
		editSeries(button, name, null);
	}

	/** As editSeries(button, name), with the series type Time and the given rate sub-type. */
	static void editSeries(final JButton button, final String name, final String rateSubType) throws Exception {
		final Set<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		Window window = null;
		for (Window aWindow : Window.getWindows()) {
			if (!before.contains(aWindow) && aWindow.isShowing()) {
				window = aWindow;
			}
		}
		assertNotNull(window);
		final Window editorWindow = window;
		final ExpSeriesStudyPanel series = find(window, ExpSeriesStudyPanel.class).get(0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				series.expPath = folder;
				series.peakPath = folder;
				series.seriesFileCount = TIMES.length;
				series.seriesDataButton.setText(name + ".ft2");
				series.peakNameFormatField.setText(name + ".ASG");
				series.seriesEndChooser.setValue(TIMES.length);
				series.createExpNodes();
				if (null != rateSubType) {
					series.seriesTypeChooser.setSelectedItem(ExpSeriesStudyPanel.TIME);
					series.seriesSubTypeChooser.setSelectedItem(rateSubType);
				}
				series.exportSeriesName();
				assertEquals(null, series.identifyBadSettings(false));
				for (JButton okButton : find(editorWindow, JButton.class)) {
					if ("OK".equals(okButton.getText())) {
						okButton.doClick();
						break;
					}
				}
			}
		});
	}
}
