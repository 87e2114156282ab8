/*
 * Builds study templates and reads them back through several entry points that share two pieces of
 * state. Each test either builds its own MasterModel through newModel, whose initDefaults call
 * must come before any Defaults lookup, or swaps the static Main.masterModel and puts the saved
 * one back afterwards. Study tests create nodes with EntityViaPy, write them into the per-test
 * temporary folder as .xipp or .py files, then read them back and compare descendant counts and
 * chosen properties. Tests that open windows are skipped without a display and dispose the window
 * they check.
 */
package gov.nih.dgarrett.jecand.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel_V1;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.script.InterpreterFactory;
import gov.nih.dgarrett.jecand.script.PyAssignProps;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTree;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * The Defaults tree and study templates of the Python package nmr, through the program's own
 * joins: Main's help, MasterModel.initDefaults, EntityViaPy (new study, .xipp and .py files) and
 * the config window.
 */
public class StudyTemplatesTest {

	/**
	 * Each test gets a fresh folder; every .xipp and .py file below is written into its root and
	 * removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call gives an independent model, so edits one test makes to its nodes never reach
	 * another; initDefaults fills the Defaults tree that the lookups below read.
	 */
	static MasterModel newModel() {
		MasterModel model = new MasterModel_V1(new ParentNode_V1());
		model.initDefaults();
		return model;
	}

	@Test
	public void helpListsEveryStudyType() {
		// Main.masterModel is nulled so writeHelp must supply a model of its own, which is read
		// after the call and only then replaced by the saved one; the help text is captured from
		// System.out, restored in the finally block even if writeHelp throws.
		MasterModel saved = Main.masterModel;
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			Main.masterModel = null;
			System.setOut(new PrintStream(buffer, true));
			Main.writeHelp();
		} finally {
			System.setOut(out);
		}
		String help = buffer.toString();
		List<NamedNode> studies = Main.masterModel.getDefaultsSubTypes("Studies");
		Main.masterModel = saved;
		assertTrue(studies.size() > 2);
		for (NamedNode type : studies) {
			// %1s has width 1, so a name is written as is; for the type expSeries the expected
			// line is --new expSeries [-n expSeries].
			String line = String.format("--new %1s [-n %1s]", type.getName(), type.getName());
			assertTrue(line, help.contains(line));
			assertTrue(help.contains("Create study file for new " + type.getProperty("description")));
		}
		// The single-experiment type is named 1, so its line must appear as well.
		assertTrue(help.contains("--new 1 [-n 1]"));
	}

	@Test
	public void defaultsTreeHoldsTheEntityTypes() throws ClassNotFoundException {
		MasterModel model = newModel();
		assertNotNull(model.getDefaultsVersion().getProperty("versionRelease"));
		assertNotNull(model.getDefaultsSubType("Studies", "expSeries"));
		for (NamedNode type : model.getDefaultsSubTypes("Studies")) {
			assertEquals("Studies", model.getEntityTypeName(type));
			// Each study type names its editor panel by class name; the class must load and extend
			// PropertyPanel, and a missing class fails the test through ClassNotFoundException.
			Class panel = Class.forName((String) type.getProperty("panelClassName"));
			assertTrue(panel.getName(), PropertyPanel.class.isAssignableFrom(panel));
			assertNotNull(type.getProperty("templateName"));
			assertNotNull(type.getProperty("expNodePyClass"));
		}
		for (String entityType : new String[] { "Molecules", "Assign Tables", "Structures" }) {
			List<NamedNode> types = model.getDefaultsSubTypes(entityType);
			assertTrue(entityType, types.size() > 0);
			// createEntity with a type's first sub-type must record that sub-type both as type
			// metadata and as the type property.
			NamedNode entity = model.createEntity("e1", entityType, types.get(0).getName());
			assertEquals("e1", entity.getName());
			assertEquals(types.get(0).getName(), entity.getMetaData("type"));
			assertEquals(types.get(0).getName(), entity.getProperty("type"));
		}
		assertNotNull(model.getDefaultsSubType("Molecules", "Protein"));
	}

	@Test
	public void everyNewStudyIsWrittenAndReadBack() throws IOException {
		MasterModel model = newModel();
		for (NamedNode type : model.getDefaultsSubTypes("Studies")) {
			String subType = type.getName();
			// With a null first argument the file node is named sub-type plus Config, e.g.
			// expSeries gives expSeriesConfig, the .xipp name read back below.
			NamedNode fileNode = EntityViaPy.createStudiesByFile(null, subType, model);
			assertEquals(subType + "Config", fileNode.getName());
			NamedNode studyNode = model.fileNodeToStudyNode(fileNode);
			assertTrue(subType, model.isStudyNode(studyNode));
			NamedNode groupNode = (NamedNode) model.fileNodeToExperimentsNode(fileNode).getChildAt(0);
			assertEquals(subType, groupNode.getMetaData("type"));
			NamedNode linked = studyNode.getChildWithName("Properties").getChildWithName("Graphics")
					.getChildWithName("Linked");
			assertTrue(subType, linked.getChildCount() > 0);

			// The path metadata is the folder writeStudiesByFile writes into, so the read below
			// finds the file in the temporary root.
			fileNode.putMetaData("path", tmp.getRoot().getPath());
			assertNotNull(EntityViaPy.writeStudiesByFile(fileNode));
			NamedNode read = EntityViaPy.readStudiesByFile(new File(tmp.getRoot(), subType + "Config.xipp"), model);
			assertEquals(fileNode.getDescendantCount(), read.getDescendantCount());
			assertEquals(subType, model.getFirstGroupNode(read).getMetaData("type"));
		}
		// a new start on the folder lists every study written (MasterModel.setPath); the
		// single-experiment study has no data file yet, so it is listed as not validated
		MasterModel saved = Main.masterModel;
		MasterModel started = newModel();
		try {
			Main.masterModel = started;
			// setPath runs while Main.masterModel is the new model, and the finally block restores
			// the saved model even if setPath throws.
			started.setPath(tmp.getRoot());
		} finally {
			Main.masterModel = saved;
		}
		assertEquals(model.getDefaultsSubTypes("Studies").size(), started.getFilesNode().getChildCount());
		assertNotNull(started.getFilesNode().getChildWithName("expSeriesConfig"));
		assertEquals(Boolean.FALSE, started.getFilesNode().getChildWithName("1Config").getMetaData("validatedStudy"));

		// Reading 1Config.xipp again checks template values kept through the file: a contour
		// multiplier of 1.3 and a Canvas window of type FrameWithMenu at location 0,0.
		NamedNode read = EntityViaPy.readStudiesByFile(new File(tmp.getRoot(), "1Config.xipp"), model);
		NamedNode expNode = model.getFirstExpNode(read);
		assertEquals(Double.valueOf(1.3), expNode.getChildWithName("Contours").getProperty("multiplier"));
		NamedNode canvas = model.fileNodeToStudyNode(read).getChildWithName("Properties")
				.getChildWithName("Graphics").getChildWithName("Windows").getChildWithName("Canvas");
		assertArrayEquals(new Integer[] { 0, 0 }, (Integer[]) canvas.getProperties("location"));
		assertEquals("FrameWithMenu", canvas.getMetaData("type"));
	}

	/**
	 * Walks Properties, Graphics, Linked, Default from the study node of a file node; used on both
	 * the original and the read-back tree.
	 */
	static NamedNode linkedDefault(MasterModel model, NamedNode fileNode) {
		return model.fileNodeToStudyNode(fileNode).getChildWithName("Properties").getChildWithName("Graphics")
				.getChildWithName("Linked").getChildWithName("Default");
	}

	@Test
	public void viewAxisLeftBlankIsWrittenAndReadBack() throws IOException {
		// a view region saved with Display-Y blank (ViewRegionPanel.saveProperties)
		MasterModel model = newModel();
		NamedNode fileNode = EntityViaPy.createStudiesByFile(null, "1", model);
		// A null second axis name stands for a blank Display-Y and must come back as null in the
		// same slot rather than being dropped.
		linkedDefault(model, fileNode).setProperty(model, "axisName", new String[] { "X", null });
		fileNode.putMetaData("path", tmp.getRoot().getPath());
		EntityViaPy.writeStudiesByFile(fileNode);
		NamedNode read = EntityViaPy.readStudiesByFile(new File(tmp.getRoot(), "1Config.xipp"), model);
		assertArrayEquals(new String[] { "X", null }, linkedDefault(model, read).getProperties("axisName"));
	}

	@Test
	public void pythonStudyScriptRebuildsTheStudy() throws IOException {
		MasterModel model = newModel();
		NamedNode fileNode = EntityViaPy.createStudiesByFile(null, "1", model);
		NamedNode assigner = model.getFirstExpNode(fileNode).getChildWithName("Assigner");
		// An axis order set before scripting; the rebuilt assigner must hold the same HN, N pair.
		assigner.setProperty(null, "axisOrder", new String[] { "HN", "N" }, String.class);

		PythonInterpreter interp = InterpreterFactory.getPython("Main");
		interp.set("fileNode", fileNode);
		// The Jython interpreter keyed Main turns the node into Python source with
		// nmr.gui.scriptOfNode and leaves it in the variable scriptText.
		interp.exec("import nmr.gui\nscriptText = nmr.gui.scriptOfNode(fileNode)\n");
		File script = new File(tmp.getRoot(), "study.py");
		try (FileWriter writer = new FileWriter(script)) {
			writer.write(interp.get("scriptText").toString());
		}
		// Running the script and taking its rootNode variable rebuilds the tree; the rebuilt root
		// is named study, like the script file, and must keep the same descendant count.
		NamedNode read = EntityViaPy.createNodeFromPython(script.getPath(), "rootNode");
		assertEquals("study", read.getName());
		assertEquals(fileNode.getDescendantCount(), read.getDescendantCount());
		NamedNode readAssigner = model.getFirstExpNode(read).getChildWithName("Assigner");
		assertArrayEquals(new String[] { "HN", "N" }, (String[]) readAssigner.getProperties("axisOrder"));
		assertEquals(Boolean.FALSE, readAssigner.getProperty("useAssignments"));
	}

	/** --edit on a .py study of the ConfigDefaultNodes template, which names no template,
	 *  opens the editor of its group's type (the single-experiment one). */
	@Test
	public void editOfPythonStudyOpensItsEditor() throws IOException {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		File script = new File(tmp.getRoot(), "bare.py");
		try (FileWriter writer = new FileWriter(script)) {
			writer.write("import nmr.gui as gui\nrootNode = gui.createFromPyMap({'className': 'ConfigDefaultNodes'})\n");
		}
		try {
			Main.main(new String[] { "--edit", script.getPath() });
		} finally {
			// not reset by the next start in this JVM
			Main.editTemplate = false;
			Main.templateNode = null;
		}
		JFrame editor = null;
		// Looks for a visible JFrame titled Edit Study: bare, bare being the script's base name;
		// the assertion fails if none is found, and the found one is disposed afterwards.
		for (Window window : Window.getWindows()) {
			if (window.isVisible() && window instanceof JFrame && "Edit Study: bare".equals(((JFrame) window).getTitle())) {
				editor = (JFrame) window;
			}
		}
		assertNotNull(editor);
		editor.dispose();
	}

	@Test
	public void assignerTypesOfThePanels() {
		// The panel type 15N-HSQC-NoNew has two dimensions, and each generic type matches its
		// name, e.g. Generic_3D gives a dimension count of 3.
		assertEquals(2, PyAssignProps.getDimCount(PyAssignProps.getExpTypeMap("15N-HSQC-NoNew")));
		assertNotNull(PyAssignProps.getExpTypeMap("15N-HSQC"));
		for (int dim = 1; dim <= 4; dim++) {
			assertEquals(dim, PyAssignProps.getDimCount(PyAssignProps.getExpTypeMap("Generic_" + dim + "D")));
		}
	}

	@Test
	public void configWindowShowsTheMasterModel() {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		MasterModel saved = Main.masterModel;
		try {
			Main.masterModel = newModel();
			// The config frame is built from the interpreter keyed Main; both its tree model
			// lookup and the JTree's model must be the very Main.masterModel object, checked with
			// assertSame.
			PyObject framePyObj = InterpreterFactory.createConfigFramePyObj("Main");
			JTree jTree = InterpreterFactory.getJTree(framePyObj, "Main");
			assertSame(Main.masterModel, InterpreterFactory.getTreeModel(framePyObj, "Main"));
			assertSame(Main.masterModel, jTree.getModel());
			((java.awt.Window) InterpreterFactory.get("frame", framePyObj).__tojava__(java.awt.Window.class)).dispose();
		} finally {
			Main.masterModel = saved;
		}
	}
}
