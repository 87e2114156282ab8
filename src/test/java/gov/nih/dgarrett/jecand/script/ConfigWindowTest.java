package gov.nih.dgarrett.jecand.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.graphics.ImageLayeredPane;
import gov.nih.dgarrett.jecand.graphics.dialog.Canvas2DSplitWith3D;
import gov.nih.dgarrett.jecand.graphics.dialog.Canvas3DSplitWith2D;
import gov.nih.dgarrett.jecand.graphics.dialog.CanvasViewPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.ContourLevelQueryPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.LinkedPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.LinkedViewPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.NameQueryPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.NewViewPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.ExperimentTypePanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PeakAssignerPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.SingleExperimentPanel;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The configuration window: opened on a study file of the folder, its
 * property rows, the script view, saving as .py / .xipp, reading a .py study, and a second window
 * added to the layout. Dialogs are answered from another thread, as a user would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigWindowTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static File folder;
	static MasterModel model;
	static NamedNode fileNode;
	static JFrame frame;
	static JTree tree;

	@BeforeClass
	public static void openConfigWindow() throws Exception {
		Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
		folder = tmp.getRoot();
		ShowStudyTest.writeSpectrum(new File(folder, "config.ft2"), 2, 0);
		System.setProperty("user.dir", folder.getPath());
		if (null == Main.getMasterModel()) {
			Main.main(new String[] { "--path", folder.getPath() });
		}
		model = Main.getMasterModel();
		fileNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), "config.ft2", model);
		fileNode.setName("cfg");
		fileNode.putMetaData("path", folder.getPath());
		// a study read from the folder is a child of Files already (processXMLFiles finds it there)
		model.addStudy(fileNode);
		int files = model.getFilesNode().getChildCount();
		Main.openConfigWindow(null, new NamedNode[] { fileNode });
		assertEquals(files, model.getFilesNode().getChildCount());
		for (Window window : Window.getWindows()) {
			if (window.isVisible() && window instanceof JFrame && "xippConfig".equals(((JFrame) window).getTitle())) {
				frame = (JFrame) window;
			}
		}
		assertNotNull(frame);
		tree = ShowStudyTest.find(frame.getContentPane(), JTree.class).get(0);
	}

	@AfterClass
	public static void closeConfigWindow() {
		if (null != frame) {
			frame.dispose();
		}
	}

	static NamedNode expNode() {
		return model.getFirstExpNode(fileNode);
	}

	static void onEDT(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
		// the panel of the selection is rebuilt after the change events
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	static void select(final NamedNode node) throws Exception {
		onEDT(new Runnable() {
			public void run() {
				tree.setSelectionPath(AbstractNode.getTreePath(node));
			}
		});
	}

	static List<String> buttonTexts() {
		List<String> texts = new ArrayList<String>();
		for (AbstractButton button : ShowStudyTest.find(frame.getContentPane(), AbstractButton.class)) {
			texts.add(String.valueOf(button.getText()));
		}
		return texts;
	}

	static boolean anyContains(List<String> texts, String part) {
		for (String text : texts) {
			if (text.contains(part)) {
				return true;
			}
		}
		return false;
	}

	static <T extends Component> T named(Container parent, Class<T> cls, String text) {
		for (T comp : ShowStudyTest.find(parent, cls)) {
			if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())) {
				return comp;
			}
		}
		return null;
	}

	static JMenuItem menuItem(String text) {
		for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
			JMenu menu = frame.getJMenuBar().getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) {
				if (null != menu.getItem(i) && text.equals(menu.getItem(i).getText())) {
					return menu.getItem(i);
				}
			}
		}
		return null;
	}

	/** What the user does in the next dialog that opens, before pressing its OK/Open button. */
	interface Answer {
		void fill(JDialog dialog) throws Exception;
	}

	/** Clicks the button on the event thread, waits until the dialog it opens was answered. */
	static void clickAnswering(final AbstractButton button, final Answer answer) throws Exception {
		final Throwable[] failure = new Throwable[1];
		// dialogs left open by other windows are not the one the click opens
		final List<Window> before = new ArrayList<Window>();
		for (Window window : Window.getWindows()) {
			if (window.isVisible()) {
				before.add(window);
			}
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					for (int wait = 0; wait < 100; wait++) {
						for (Window window : Window.getWindows()) {
							if (window instanceof JDialog && window.isVisible() && !before.contains(window)) {
								final JDialog dialog = (JDialog) window;
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										try {
											answer.fill(dialog);
										} catch (Exception e) {
											failure[0] = e;
										}
										// an option pane is closed by its own OK (not one of a file chooser in it);
										// a file chooser dialog by approving the file
										List<JOptionPane> panes = ShowStudyTest.find(dialog.getContentPane(), JOptionPane.class);
										if (dialog.getContentPane() instanceof JOptionPane) {
											panes.add(0, (JOptionPane) dialog.getContentPane());
										}
										if (panes.isEmpty()) {
											ShowStudyTest.find(dialog.getContentPane(), JFileChooser.class).get(0).approveSelection();
											return;
										}
										for (JButton button : ShowStudyTest.find(panes.get(0), JButton.class)) {
											if ("OK".equals(button.getText())
													&& null == SwingUtilities.getAncestorOfClass(JFileChooser.class, button)) {
												button.doClick();
												return;
											}
										}
									}
								});
								return;
							}
						}
						Thread.sleep(200);
					}
					failure[0] = new AssertionError("no dialog opened");
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		// a button of a dialog being answered is clicked on the event thread already
		if (SwingUtilities.isEventDispatchThread()) {
			button.doClick();
		} else {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					button.doClick();
				}
			});
		}
		thread.join(30000);
		if (null != failure[0]) {
			throw new AssertionError(failure[0]);
		}
	}

	/** Types a file name into the file chooser of a dialog (the chooser shows no approve button). */
	static Answer typeFileName(final String name) {
		return new Answer() {
			public void fill(JDialog dialog) {
				JFileChooser chooser = ShowStudyTest.find(dialog.getContentPane(), JFileChooser.class).get(0);
				((BasicFileChooserUI) chooser.getUI()).setFileName(name);
			}
		};
	}

	/** The button of the experiment panel whose text contains part. */
	static JButton rowButton(String part) {
		for (JButton button : ShowStudyTest.find(frame.getContentPane(), JButton.class)) {
			if (String.valueOf(button.getText()).contains(part)) {
				return button;
			}
		}
		return null;
	}

	/** The property rows (PropertyButtonAction): OK of the row's dialog stores into the
	 *  node, and the panel shows it; the Name row renames the experiment. */
	@Test
	public void a_propertyRowsStoreIntoTheNode() throws Exception {
		select(expNode());
		assertNotNull(rowButton("config.ft2"));
		clickAnswering(rowButton("8.0e+05"), new Answer() {
			public void fill(JDialog dialog) {
				ShowStudyTest.find(dialog.getContentPane(), ContourLevelQueryPanel.class).get(0).setThreshold(2.0e6);
			}
		});
		assertEquals(2.0e6, (Double) expNode().getChildWithName("Contours").getProperty("threshold"), 1.0);
		assertTrue(anyContains(buttonTexts(), "2.0e+06"));

		clickAnswering(rowButton("Exp"), new Answer() {
			public void fill(JDialog dialog) {
				ShowStudyTest.find(dialog.getContentPane(), NameQueryPanel.class).get(0).setName("hsqc");
			}
		});
		assertEquals("hsqc", expNode().getName());
		onEDT(new Runnable() {
			public void run() {
			}
		});
		assertTrue(buttonTexts().toString(), buttonTexts().contains("hsqc"));
	}

	/** "View Script" shows the run script of the study and its .py study script. */
	@Test
	public void b_scriptView() throws Exception {
		select(expNode());
		final JToggleButton view = named(frame.getContentPane(), JToggleButton.class, "View Script");
		onEDT(new Runnable() {
			public void run() {
				view.doClick();
			}
		});
		JTabbedPane tabs = ShowStudyTest.find(frame.getContentPane(), JTabbedPane.class).get(0);
		assertEquals("Run Script", tabs.getTitleAt(0));
		String run = ShowStudyTest.find((Container) tabs.getComponentAt(0), JTextArea.class).get(0).getText();
		assertTrue(run, run.contains("\"experimentalData\""));
		assertTrue(run, run.contains("config.ft2"));
		String py = ShowStudyTest.find((Container) tabs.getComponentAt(1), JTextArea.class).get(0).getText();
		assertTrue(py.contains("rootNode = gui.createFromPyMap"));
		assertTrue(py.contains("\"hsqc\""));
	}

	/** The study script saved as a .py file (SaveFilePanel: the node is named after
	 *  the file) and read back through File/Read as another study. */
	@Test
	public void c_saveScriptAndReadItBack() throws Exception {
		JTabbedPane tabs = ShowStudyTest.find(frame.getContentPane(), JTabbedPane.class).get(0);
		JButton saveAs = named((Container) tabs.getComponentAt(1), JButton.class, "Save As ...");
		clickAnswering(saveAs, typeFileName("study2.py"));
		File script = new File(folder, "study2.py");
		assertTrue(script.isFile());
		assertEquals("study2.py", fileNode.getName());

		final File copy = new File(folder, "study3.py");
		Files.copy(script.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		JMenuItem read = menuItem("Read Python Study ...");
		clickAnswering(read, new Answer() {
			public void fill(JDialog dialog) {
				ShowStudyTest.find(dialog.getContentPane(), JFileChooser.class).get(0).setSelectedFile(copy);
			}
		});
		NamedNode readNode = model.getFilesNode().getChildWithName("study3.py");
		assertNotNull(readNode);
		assertEquals("hsqc", model.getFirstExpNode(readNode).getName());
		assertEquals(2.0e6, (Double) model.getFirstExpNode(readNode).getChildWithName("Contours").getProperty("threshold"), 1.0);
		final JToggleButton view = named(frame.getContentPane(), JToggleButton.class, "View Script");
		onEDT(new Runnable() {
			public void run() {
				view.doClick();
			}
		});
	}

	/** New Child on Windows adds a window; a view of the linked group in it (saved by
	 *  LinkedViewPanel without a region) is shown in that window. */
	@Test
	public void d_secondWindowIsShown() throws Exception {
		NamedNode study = model.fileNodeToStudyNode(fileNode);
		NamedNode graphics = study.getChildWithName("Properties").getChildWithName("Graphics");
		NamedNode windows = graphics.getChildWithName("Windows");
		select(windows);
		JButton newChild = named(frame.getContentPane(), JButton.class, "New Child");
		assertTrue(newChild.isEnabled());
		clickAnswering(newChild, new Answer() {
			public void fill(JDialog dialog) {
				ShowStudyTest.find(dialog.getContentPane(), JTextField.class).get(0).setText("Second");
			}
		});
		assertNotNull(windows.getChildWithName("Second"));

		// the view as NewViewPanel makes it, then saved by its LinkedViewPanel
		NamedNode views = graphics.getChildWithName("Linked").getChildWithName("Default").getChildWithName("windowViews");
		NamedNode view = views.createNamedNode(model, "View2@Second", ParentNode_V1.class);
		view.setProperty(model, "type", "ToolBarFull2DView");
		view.setProperty(model, "viewName", "View2");
		view.setProperty(model, "windowName", "Second");
		view.putMetaData("type", "ToolBarFull2DView");
		view.putMetaData("useBaseRegion", Boolean.TRUE);
		view.setProperty(model, "allProjects", Boolean.TRUE);
		view.setProperty(model, "projects", new String[0], String.class);
		LinkedViewPanel panel = new LinkedViewPanel();
		panel.setMasterModel(model);
		panel.setPropertyNode(view);
		panel.saveProperties();

		EntityViaPy.showStudy(fileNode, model);
		// without "fileName" metadata the study is known by its node name
		String key = folder.getPath() + File.separator + fileNode.getName();
		JFrame second = ShowStudyTest.frame(key, "Second");
		assertTrue(second.isVisible());
		assertEquals(1, ShowStudyTest.find(second.getContentPane(), ImageLayeredPane.class).size());
		assertTrue(ShowStudyTest.frame(key, "Canvas").isVisible());
	}

	/** Save Study As (ConfigFileChooserPanel) names the study after the chosen file. */
	@Test
	public void e_saveStudyAs() throws Exception {
		select(expNode());
		clickAnswering(menuItem("Save Study As ..."), typeFileName("saved.xipp"));
		assertTrue(new File(folder, "saved.xipp").isFile());
		assertEquals("saved", fileNode.getName());
		assertSame(fileNode, model.getFilesNode().getChildWithName("saved"));
		NamedNode read = EntityViaPy.readStudiesByFile(new File(folder, "saved.xipp"), model);
		assertEquals("Second", ((NamedNode) model.fileNodeToStudyNode(read).getChildWithName("Properties")
				.getChildWithName("Graphics").getChildWithName("Windows").getChildAt(2)).getName());
		assertTrue(PropertyPanel.isDefinedExperiment(model.getFirstExpNode(read)));
	}

	/** The single-experiment study editor: the data file chooser, the experiment type and
	 *  its axes; OK stores them, and the .xipp written shows them again in a new editor. */
	@Test
	public void f_singleExperimentEditor() throws Exception {
		ShowStudyTest.writeSpectrum(new File(folder, "single.ft2"), 2, 0);
		NamedNode single = EntityViaPy.createStudiesByFile(null, "1", model);
		single.setName("single");
		single.putMetaData("path", folder.getPath());
		// a new study of the folder (New on the Xipp panel) is in the model while it is edited
		model.addStudy(single);
		// as the editor window makes it: the panel first, then its model and node
		final SingleExperimentPanel panel = new SingleExperimentPanel();
		panel.setMasterModel(model);
		panel.setPropertyNode(single);
		JButton dataFile = null;
		JButton expType = null;
		for (JButton button : ShowStudyTest.find(panel, JButton.class)) {
			if ("Click to Select".equals(button.getText()) && null == dataFile) {
				dataFile = button;
			} else if ("Click to Set".equals(button.getText()) && null == expType) {
				expType = button;
			}
		}
		clickAnswering(dataFile, new Answer() {
			public void fill(JDialog dialog) {
				ShowStudyTest.find(dialog.getContentPane(), JFileChooser.class).get(0)
						.setSelectedFile(new File(folder, "single.ft2"));
			}
		});
		assertEquals("single.ft2", dataFile.getText());
		clickAnswering(expType, new Answer() {
			public void fill(JDialog dialog) {
				ShowStudyTest.find(dialog.getContentPane(), ExperimentTypePanel.class).get(0)
						.setExperimentTypeName("Generic_2D");
			}
		});
		onEDT(new Runnable() {
			public void run() {
				PeakAssignerPanel assigner = ShowStudyTest.find(panel, PeakAssignerPanel.class).get(0);
				List<JComboBox> axes = ShowStudyTest.find(assigner, JComboBox.class);
				axes.get(0).setSelectedItem("X");
				axes.get(1).setSelectedItem("Y");
				panel.saveProperties();
			}
		});
		assertNotNull(EntityViaPy.writeStudiesByFile(single));

		model.removeNodeFromParent(single);
		NamedNode read = EntityViaPy.readStudiesByFile(new File(folder, "single.xipp"), model);
		model.addStudy(read);
		NamedNode exp = model.getFirstExpNode(read);
		assertEquals("single.ft2", exp.getChildWithName("NMR Data File").getProperty("fileName"));
		assertEquals("Generic_2D", exp.getChildWithName("Assigner").getMetaData("type"));
		assertTrue(PropertyPanel.isDefinedExperiment(exp));
		SingleExperimentPanel again = new SingleExperimentPanel();
		again.setMasterModel(model);
		again.setPropertyNode(read);
		List<String> texts = new ArrayList<String>();
		for (JButton button : ShowStudyTest.find(again, JButton.class)) {
			texts.add(button.getText());
		}
		assertTrue(texts.toString(), texts.contains("single.ft2"));
		assertTrue(texts.toString(), texts.contains("Generic_2D"));
	}

	/** The Linked row of an experiment opens its linked group's panel, whose Edit
	 *  Selection offers the experiments of the study. */
	@Test
	public void g_linkedGroupOffersTheExperiments() throws Exception {
		select(expNode());
		final String[][] offered = new String[1][];
		clickAnswering(rowButton("Default"), new Answer() {
			public void fill(JDialog dialog) {
				offered[0] = ShowStudyTest.find(dialog.getContentPane(), LinkedPanel.class).get(0).getAllProjectsInStudy();
			}
		});
		assertTrue(Arrays.asList(offered[0]).contains(model.getProjectName(expNode())));
	}

	/** A canvas view made with the panels its view type defines (NewViewPanel, "In
	 *  Panel" of LinkedViewPanel) is edited in that panel from its linked group's Edit View; split
	 *  there with the 2D view of another group (its axes left "Undefined"), OK writes that view,
	 *  and the study's Canvas window shows the canvases of both groups in a split pane. */
	@Test
	public void h_viewPanelOfTheLinkedGroup() throws Exception {
		NamedNode graphics = model.fileNodeToStudyNode(fileNode).getChildWithName("Properties").getChildWithName("Graphics");
		NamedNode linked = graphics.getChildWithName("Linked").getChildWithName("Default");
		NamedNode other = graphics.getChildWithName("Linked").createNamedNode(model, "Other", ParentNode_V1.class);
		other.createNamedNode(model, "windowViews", ParentNode_V1.class);
		// a second experiment of the study, in the Other group
		NamedNode exp2 = EntityViaPy.createEntityNode("exp2", "StudyExpNameNode");
		((NamedNode) expNode().getParent()).appendNode(model, exp2);
		EntityViaPy.createDefaultExpProperties(exp2, folder.getPath(), "config.ft2", model);
		exp2.getChildWithName("Linked").setProperty(model, "name", "Other");
		other.setProperty(model, "projects", new String[] { model.getProjectName(exp2) }, String.class);
		linked.setProperty(model, "projects", new String[] { model.getProjectName(expNode()) }, String.class);
		// the view as LinkedPanel's New makes it from the chosen type, then saved by its LinkedViewPanel
		NewViewPanel newView = new NewViewPanel(graphics, "Canvas", "Default");
		NamedNode view = linked.getChildWithName("windowViews").createNamedNode(model, "Panel@Canvas", ParentNode_V1.class);
		view.setProperty(model, "type", "ToolBarFull2DView");
		view.setProperty(model, "viewName", "Panel");
		view.setProperty(model, "windowName", "Canvas");
		view.setProperty(model, "allProjects", Boolean.TRUE);
		view.putMetaData("useBaseRegion", Boolean.TRUE);
		view.putMetaData("definedPanels", newView.getDefinedPanels("ToolBarFull2DView"));
		LinkedViewPanel panel = new LinkedViewPanel(view);
		panel.setMasterModel(model);
		panel.setPanelChooserValue("Canvas3DSplitWith2D");
		panel.saveProperties();
		// its axis choices are those of the group's experiments, still "Undefined"
		assertEquals("Undefined", view.getChildWithName("baseRegion").getProperties("axisName")[0]);

		select(linked);
		final int[] canvasPanels = new int[1];
		clickAnswering(named(frame.getContentPane(), JButton.class, "Edit View"), new Answer() {
			public void fill(JDialog dialog) {
				canvasPanels[0] = ShowStudyTest.find(dialog.getContentPane(), CanvasViewPanel.class).size();
				Canvas3DSplitWith2D split = ShowStudyTest.find(dialog.getContentPane(), Canvas3DSplitWith2D.class).get(0);
				split.setPanelCountText("Split Panel");
				split.setLinked2DText("Other");
			}
		});
		assertEquals(1, canvasPanels[0]);
		assertEquals(Canvas2DSplitWith3D.class.getName(),
				other.getChildWithName("windowViews").getChildWithName("Panel@Canvas").getProperty("dialogPanelClass"));

		EntityViaPy.showStudy(fileNode, model);
		JFrame canvas = ShowStudyTest.frame(folder.getPath() + File.separator + fileNode.getName(), "Canvas");
		JSplitPane split = ShowStudyTest.find(canvas.getContentPane(), JSplitPane.class).get(0);
		assertEquals(2, ShowStudyTest.find(split, ImageLayeredPane.class).size());
		assertEquals("Other.Panel", ShowStudyTest.find((Container) split.getBottomComponent(), ImageLayeredPane.class).get(0).getName());
	}

	/** New under Linked Name in the Linked row of an experiment makes a linked group
	 *  (with the views of the templates' groups); it is listed and OK chooses it for the
	 *  experiment. */
	@Test
	public void i_newLinkedGroupForTheExperiment() throws Exception {
		select(expNode());
		clickAnswering(rowButton("Default"), new Answer() {
			public void fill(JDialog dialog) throws Exception {
				clickAnswering(named(dialog.getContentPane(), JButton.class, "New"), new Answer() {
					public void fill(JDialog newChild) {
						ShowStudyTest.find(newChild.getContentPane(), JTextField.class).get(0).setText("Mine");
					}
				});
			}
		});
		NamedNode linked = model.getLinkedNode("Mine", model.fileNodeToStudyNode(fileNode));
		assertNotNull(linked.getChildWithName("windowViews").getChildWithName("ViewPeaks@Canvas"));
		assertEquals("Mine", expNode().getChildWithName("Linked").getProperty("name"));
	}

	/** The Study button of a study editor (ShowStudyNamePanel) renames a study named
	 *  with parentheses; the projects its linked group lists take the new name too. */
	@Test
	public void j_studyButtonRenamesItsProjects() throws Exception {
		NamedNode renamed = EntityViaPy.createStudiesByFile(null, "1", model);
		model.fileNodeToStudyNode(renamed).setName("T1(600)");
		NamedNode exp = model.getFirstExpNode(renamed);
		// the group lists its experiment, as LinkedPanel saves it
		NamedNode linked = model.getLinkedNode(model.fileNodeToStudyNode(renamed)).getChildWithName("Default");
		linked.setProperty(model, "projects", new String[] { model.getProjectName(exp) }, String.class);
		SingleExperimentPanel panel = new SingleExperimentPanel();
		panel.setMasterModel(model);
		panel.setPropertyNode(renamed);
		assertEquals("T1(600)/Single", panel.getStudyName());
		clickAnswering(named(panel, JButton.class, "Study"), new Answer() {
			public void fill(JDialog dialog) {
				ShowStudyTest.find(dialog.getContentPane(), JTextField.class).get(0).setText("T1");
			}
		});
		assertEquals("T1/Single/Exp", model.getProjectName(exp));
		assertEquals(Arrays.asList("T1/Single/Exp"), Arrays.asList(linked.getProperties("projects")));
	}
}
