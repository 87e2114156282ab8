/*
 * Starts the program from the command line: it parses the arguments into static flags and file
 * lists, builds the shared master and index models, and then decides what to show. main and
 * showSelected both run checkArgs first, build the models if there are none yet, run any Python
 * files and look up any .xipp/.xml files. They then either open a study editor for --new or
 * --edit, or build a study from an NMRPipe spectrum file and open the config window or auto-start
 * a study. All state sits in static fields shared across calls, so the templateNode and fileNodes
 * written by the earlier steps are read by later steps, including the editor's OK action.
 */
package gov.nih.dgarrett.jecand.utility;

import com.install4j.api.launcher.StartupNotification;

import gov.nih.dgarrett.jecand.event.MacStartupListener;
import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.EditEntityAction;
import gov.nih.dgarrett.jecand.graphics.actions.NonModalWindowMaker;
import gov.nih.dgarrett.jecand.graphics.actions.WindowMaker;
import gov.nih.dgarrett.jecand.graphics.dialog.EntityPanelRenderer;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.WithOkClicked;
import gov.nih.dgarrett.jecand.graphics.dialog.XippPanel;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.event.WindowClosingListener;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.IndexModel;
import gov.nih.dgarrett.jecand.graphics.tree.IndexModel_V1;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel_V1;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.script.InterpreterFactory;
import gov.nih.dgarrett.nmr.nmrpipe.FDHeader;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.python.core.PyObject;

public class Main {
	/**
	 * Built once by initMasterModel (or by writeHelp when help is asked for first) and reused by
	 * every later step and call.
	 */
	protected static MasterModel masterModel = null;
	protected static IndexModel indexModel = null;
	/**
	 * Set true at the end of each path through main, including the early returns.
	 */
	protected static boolean initOK = false;
	/**
	 * The single browser panel; showXippPanel reuses its window while it has one, and
	 * removeXippPanel clears it so the next call builds a new frame.
	 */
	protected static XippPanel xippPanel = null;
	protected static WindowClosingListener closingListener = null;

	/**
	 * Folder the study files are read from: set by --path or by the folder part of a single
	 * .xipp/.xml argument, otherwise filled by the fallback chain in initMasterModel.
	 */
	protected static File xippPath = null;
	protected static boolean openConfig = false;
	protected static boolean autoStart = false;

	/**
	 * Study type named after --new; a non-null value sends main to the new-study editor.
	 */
	protected static String shortTemplateName = null;
	protected static String templateName = null;
	/**
	 * Study being edited: the first node read for --edit, or the node created for --new.
	 */
	protected static NamedNode templateNode = null;

	protected static boolean editTemplate = false;

	/**
	 * The three name arrays are rebuilt by checkArgs; fileNodes is filled by the Python, XML and
	 * spectrum steps in that order.
	 */
	protected static String[] pythonFiles = null;
	protected static String[] xmlFiles = null;
	protected static NamedNode[] fileNodes = null;
	protected static String[] pipeFiles = null;

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) throws FileNotFoundException {
		// Register the startup listener before the arguments are processed.
		MacStartupListener startupListener = new MacStartupListener();
		StartupNotification.registerStartupListener(startupListener);

		// checkArgs may end the JVM for --help, a bad --path, or a bad mix of --new, --edit and
		// file names.
		checkArgs(args);

		// A second call finds the models in place and keeps them, together with their files node.
		if (null == masterModel) {
			initMasterModel();
			initIndexModel();
		}

		// With no arguments at all, only the browser panel is shown.
		if (0 == args.length) {
			showXippPanel(masterModel);
			initOK = true;
			return;
		}

		// Flags without any usable file also just show the Xipp panel (--new and -c need no file).
		if ((null == pythonFiles || 0 == pythonFiles.length)
		        && (null == pipeFiles || 0 == pipeFiles.length)
		        && (null == xmlFiles || 0 == xmlFiles.length) && null == shortTemplateName && !openConfig) {
			showXippPanel(masterModel);
			initOK = true;
			return;
		}

		fileNodes = null;

		// Python runs before XML, and each step assigns fileNodes as a whole; for "a.py b.xipp",
		// fileNodes ends up holding only the .xipp node, unless that file is not found.
		executePythonFiles();

		processXMLFiles();

		// The editor path skips the spectrum file, the config window and auto start; for --edit,
		// auto start happens later from the editor's OK action.
		if (editTemplate || (null != shortTemplateName)) {
			openEditStudyWindow();
			initOK = true;
			return;
		}

		// A spectrum file's study is appended after any nodes from the Python and XML steps, and
		// it forces autoStart on.
		createSingleExpFileNode();

		if (openConfig) {
			openConfigWindow(templateNode, fileNodes);
		}

		// autoStart is on for a single .py or .xipp without -e or -c, or for a spectrum study.
		if (autoStart) {
			autoStartApplication(templateNode, fileNodes);
		}

		initOK = true;
		return;
	}

	/**
	 * Prints a banner only when the defaults carry a versionRelease property; otherwise nothing is
	 * written.
	 */
	protected static void writeVersion() {
		String versionRelease = null;

		NamedNode versionNode = masterModel.getDefaultsVersion();
		if (null != versionNode) {
			versionRelease = (String) versionNode.getProperty("versionRelease");
		}

		if (null != versionRelease) {
			System.out.println();
			System.out.println("**************************************");
			// %32s right-aligns the text in 32 columns so it sits inside the asterisk box; longer
			// text is not cut.
			String buff = String.format("%32s", "Starting Xipp Version " + versionRelease);
			System.out.println("** " + buff + " **");
			System.out.println("**************************************");
			System.out.println();
		}
	}

	/**
	 * Handles a later set of arguments in an already running program: unlike main, it shows no
	 * browser for empty input, opens no config window and does not open an editor.
	 */
	public static void showSelected(String[] args) throws FileNotFoundException {
		checkArgs(args);

		if (null == masterModel) {
			initMasterModel();
			initIndexModel();
		}

		if (0 == args.length) {
			return;
		}

		// Flags without any file name do nothing here, and neither does --new on its own.
		if ((null == pythonFiles || 0 == pythonFiles.length)
		        && (null == pipeFiles || 0 == pipeFiles.length)
		        && (null == xmlFiles || 0 == xmlFiles.length)) {
			return;
		}

		// A template left from an earlier --edit start is not shown in place of these files.
		fileNodes = null;
		templateNode = null;
		executePythonFiles();
		processXMLFiles();

		// For --new or --edit the nodes are read but no editor is opened.
		if (editTemplate || (null != shortTemplateName)) {
			return;
		}

		createSingleExpFileNode();

		if (autoStart) {
			autoStartApplication(templateNode, fileNodes);
		}

		return;
	}

	/**
	 * Dropping the reference makes the next showXippPanel build a fresh frame instead of raising
	 * the old window.
	 */
	public static void removeXippPanel() {
		xippPanel = null;
	}

	/**
	 * The parameter hides the field of the same name; the frame title and the null check both use
	 * the argument.
	 */
	public static void showXippPanel(MasterModel masterModel) {
		if (null == masterModel) {
			return;
		}

		// A panel that is still inside a window only has that window brought to the front.
		if (null != xippPanel) {
			Window xippWindow = SwingUtilities.getWindowAncestor(xippPanel);

			if (null != xippWindow) {
				AGuiBox.visibleOnTop(xippWindow);
				return;
			}
		}

		if (null == indexModel) {
			initIndexModel();
		}

		File path = masterModel.getPath();

		xippPanel = new XippPanel();
		xippPanel.setIndexModel(indexModel);

		String title = null;
		if (null != path) {
			title = "XippPanel: " + path.getPath();
		} else {
			title = "XippPanel: ";
		}

		JFrame xippFrame = new JFrame(title);
		xippFrame.setContentPane(xippPanel);

		// Closing the frame disposes it rather than calling exit directly.
		xippFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		xippFrame.pack();
		xippFrame.setVisible(true);

		Window xippWindow = SwingUtilities.getWindowAncestor(xippPanel);
		// setClosingListener finds the window through xippPanel, so the panel must be inside the
		// frame before this call.
		setClosingListener(new WindowClosingListener());

		// Move the frame near the top-left corner of the screen
		Point screenLoc = xippFrame.getLocationOnScreen();
		// Moved only when the platform placed it more than 150 px right or 100 px down; for
		// example (400, 300) becomes (50, 50), while (100, 80) stays put.
		if (screenLoc.x > 150 || screenLoc.y > 100) {
			screenLoc.x = 50;
			screenLoc.y = 50;

			xippWindow.setLocationByPlatform(false);
			xippFrame.setLocation(screenLoc);
			xippWindow.setLocation(screenLoc);
			xippFrame.setVisible(false);
			xippFrame.setVisible(true);
		}

	}

	/**
	 * Builds a bare master model when none exists, so that the study types can be listed; it sets
	 * no path and prints no version banner.
	 */
	protected static void writeHelp() {

		if (null == masterModel) {
			NamedNode root = new ParentNode_V1();
			masterModel = new MasterModel_V1(root);
			masterModel.initDefaults();
		}

		List<NamedNode> studies = masterModel.getDefaultsSubTypes("Studies");

		System.out.println("xipp arguments");
		System.out.println();
		System.out.println("  --help [-h]             Print this terse message.");
		System.out.println("  --path <XippPath>  [-p <XippPath>] ");
		System.out.println("                        Set XippPath for reading *.xipp files.");
		System.out.println();

		for (NamedNode node : studies) {
			String name = node.getName();
			// %1s only sets a minimum width of one, so the study name is printed in full.
			String buff = String.format("--new %1s [-n %1s]", name, name);
			// %-25s pads the flag text on the right to 25 columns, which lines up the
			// descriptions.
			String out = String.format("  %-25s Create study file for new %s", buff,
			        (String) node.getProperty("description"));
			System.out.println(out);
		}
		System.out.println("         Note: Only 1 --new [-n] can be specified.");
		System.out.println();
		System.out.println("  <pythonFile.py>       Python file to execute. ");
		System.out.println();
		System.out.println("  --edit <configFile.xipp> [-e <configFile.xipp>] ");
		System.out.println("                        Edit and Run existing configuration file.");
		System.out.println();
		System.out.println("  <configFile.xipp>      Run existing configuration file.");
		System.out.println();
		System.out.println("  <test.ft2>            2D NMRPipe file to view. ");
		System.out.println("  <test%03d.DAT>        3D NMRPipe file to view. ");

	}

	/**
	 * autoStart, openConfig, editTemplate and the template names are reset on every call.
	 * xippPath is not reset, so it carries over between calls.
	 */
	protected static void checkArgs(String[] args) {
		autoStart = false;
		openConfig = false;
		editTemplate = false;
		templateName = null;
		shortTemplateName = null;

		ArrayList<String> xmlList = new ArrayList<String>();
		ArrayList<String> pythonList = new ArrayList<String>();
		ArrayList<String> pipeList = new ArrayList<String>();

		for (int i = 0; i < args.length; i++) {
			// A null argument stops parsing early: the three file arrays are then not reassigned
			// and keep the values from the previous call, and the checks after the loop are
			// skipped.
			if (null == args[i]) {
				return;
			} else if (args[i].startsWith("-")) {
				// Each flag is tested by its own if, and a flag that matches none of them is
				// ignored.
				if (args[i].equals("--openConfig") || args[i].equals("-c")) {
					openConfig = true;
				}
				if (args[i].equals("--autoStart") || args[i].equals("-a")) {
					autoStart = true;
				}
				// --new only counts when a value follows it; a trailing "--new" is ignored.
				if (i + 1 < args.length && (args[i].equals("--new") || args[i].equals("-n"))) {
					if (null != shortTemplateName) {
						writeHelp();
						System.out.println("Can not use --new or -n more than once.");
						System.out.println();
						System.exit(0);
					}
					// The next argument is consumed as the study type, so it is not classified as
					// a file.
					i++;
					shortTemplateName = args[i];
				}
				// As with --new, a trailing --path without a value is ignored.
				if ((args[i].equals("--path") || args[i].equals("-p")) && (i + 1 < args.length)) {
					i++;
					xippPath = new File(args[i]);

					// Each of the three checks shows a warning and ends the program, tested in the
					// order: exists, then is a directory, then is readable.
					if (!xippPath.exists()) {
						String title = "Path does not exists.";
						String text = "Main:  --path " + args[i];
						AGuiBox.warningPanel(text, title, null);
						System.exit(0);
					}

					if (!xippPath.isDirectory()) {
						String title = "Path Must be a Directory.";
						String text = "Main:  --path " + args[i];
						AGuiBox.warningPanel(text, title, null);
						System.exit(0);
					}

					if (!xippPath.canRead()) {
						String title = "Path Must be Readable.";
						String text = "Main:  --path " + args[i];
						AGuiBox.warningPanel(text, title, null);
						System.exit(0);
					}
				}

				if (args[i].equals("--edit") || args[i].equals("-e")) {
					editTemplate = true;
				}

				if (args[i].equals("--help") || args[i].equals("-h")) {
					System.out.println("Showing terse Help:");
					writeHelp();
					System.exit(0);
				}
			} else if (args[i].endsWith(".py")) {
				pythonList.add(args[i]);
			} else if (args[i].endsWith(".xml") || args[i].endsWith(".xipp")) {
				xmlList.add(args[i]);
			} else {
				checkCandidatePipeFile(args[i], pipeList);
			}
		} // end for

		// Can only specify one type of template.
		if (editTemplate && null != shortTemplateName) {
			writeHelp();
			System.out.println();
			System.out.println("Can not use --new [-n] and --edit [-e]  together.");
			System.out.println();
			System.exit(0);
		}

		// Exactly one .py or .xipp/.xml argument in total turns on auto start; for example
		// "study.xipp" starts on its own, while "a.xipp b.xipp" does not. Spectrum files do not
		// count here.
		if (!editTemplate && !openConfig && ((1 == pythonList.size() + xmlList.size()))) {
			autoStart = true;
		}

		// --edit edits a single study, so it needs exactly one Python or XML file.
		if (editTemplate && (1 != (pythonList.size() + xmlList.size()))) {
			writeHelp();
			System.out.println();
			System.out.println("Error --edit [-e]  requires exactly 1 python or 1 xml file to edit.");
			System.out.println("Do not enter multiple *.py or *.xipp file names");
			System.out.println();
			System.exit(0);
		}
		
		pythonFiles = pythonList.toArray(new String[pythonList.size()]);
		pipeFiles = pipeList.toArray(new String[pipeList.size()]);
		xmlFiles = xmlList.toArray(new String[xmlList.size()]);

		// A single XML file with a directory part sets xippPath to that directory and keeps only
		// the file name. For example, "/data/run1/study.xipp" gives xippPath "/data/run1" and
		// xmlFiles[0] "study.xipp". This overrides --path. The name is cut also when the folder
		// is xippPath already, since processXMLFiles looks the file up by its name alone.
		if (1 == xmlFiles.length && null != xmlFiles[0] && xmlFiles[0].length() > 0) {
			File userXippFile = new File(xmlFiles[0]);
			File userPath = userXippFile.getParentFile();
			if (null != userPath) {
				xmlFiles[0] = userXippFile.getName();
			}
			if (null != userPath && !userPath.equals(xippPath)) {
				xippPath = userPath;
				// On the first call from main there is no model yet, and initMasterModel picks up
				// xippPath itself; later calls update the existing model.
				if (null != masterModel) {
					masterModel.setPath(xippPath);
				}
			} // end if
		} // end if

	} // end checkArgs

	/**
	 * Builds the master model from default settings, prints the version banner, and then chooses
	 * the study folder.
	 */
	protected static void initMasterModel() {
		NamedNode root = new ParentNode_V1();
		masterModel = new MasterModel_V1(root);
		masterModel.initDefaults();

		writeVersion();

		// Fallback order: the XIPP_PATH environment variable, then the XippPath system property,
		// then ExamplesHome, then the working directory. Each candidate is used only if it is a
		// readable directory.
		if ((null == xippPath) || (!xippPath.canRead()) || (!xippPath.isDirectory())) {

			String path = System.getenv("XIPP_PATH");
			xippPath = (null == path ? null : new File(path));

			if ((null == xippPath) || !xippPath.canRead() || !xippPath.isDirectory()) {
				path = System.getProperty("XippPath");
				xippPath = (null == path ? null : new File(path));
			}

			if ((null == xippPath) || !xippPath.canRead() || !xippPath.isDirectory()) {
				path = System.getProperty("ExamplesHome");
				xippPath = (null == path ? null : new File(path));
			}

			if ((null == xippPath) || !xippPath.canRead() || !xippPath.isDirectory()) {
				// The last candidate is kept even if it fails the check, since nothing follows it.
				path = System.getProperty("user.dir");
				xippPath = (null == path ? null : new File(path));
			}
		} // end if

		masterModel.setPath(xippPath);
	} // end initMasterModel

	/**
	 * Does nothing until a master model exists; the index gets its own root and is set up from the
	 * master model.
	 */
	protected static void initIndexModel() {

		if (null == masterModel) {
			return;
		}
		NamedNode newRoot = new ParentNode_V1();
		indexModel = new IndexModel_V1(newRoot);

		indexModel.setMasterModel(masterModel);
		// The model and renderer are set before initIndex, which builds the index from them.
		indexModel.setTreeCellRenderer(new EntityPanelRenderer());
		indexModel.initIndex();
	}

	/**
	 * A file is accepted as a spectrum unless its header test returns 2; a null name or list, or a
	 * missing header, leaves the list unchanged.
	 */
	public static void checkCandidatePipeFile(String fileName, ArrayList<String> pipeList) {
		if (null == fileName || null == pipeList) {
			return;
		}

		FDRealFile fdFile = new FDRealFile(fileName);
		if (null == fdFile) {
			return;
		}

		FDHeader header = fdFile.getHeader();
		if (null == header) {
			return;
		}

		if (2 != header.testHdr()) {
			pipeList.add(fileName);
		}

		return;
	}

	/**
	 * Only the first spectrum file is used, and later ones are ignored. The study built for it is
	 * added to fileNodes and written to its own .xipp file.
	 */
	protected static void createSingleExpFileNode() throws FileNotFoundException {
		if (null == pipeFiles || 0 == pipeFiles.length || null == pipeFiles[0]) {
			return;
		}

		NamedNode pipeFileNode = null;
		File file = new File(pipeFiles[0]);
		// An absolute name is split into folder and file name; a relative name is passed whole,
		// with "." as its folder.
		if (file.isAbsolute()) {
			String path = file.getParent();
			String name = file.getName();
			pipeFileNode = EntityViaPy.createSingleExpFileNode(path, name, masterModel);
		} else {
			pipeFileNode = EntityViaPy.createSingleExpFileNode(".", pipeFiles[0], masterModel);
		}

		if (null == pipeFileNode) {
			return;
		}

		if (null == fileNodes) {
			fileNodes = new NamedNode[1];
			fileNodes[0] = pipeFileNode;
		} else {
			NamedNode[] newFileNodes = new NamedNode[1 + fileNodes.length];
			System.arraycopy(fileNodes, 0, newFileNodes, 0, fileNodes.length);
			newFileNodes[fileNodes.length] = pipeFileNode;
			fileNodes = newFileNodes;
		}

		// autoStart is forced on so that main shows the new spectrum study.
		autoStart = true;
		// The node is the study file written here, so it carries its folder and file name like a
		// study read from a file; showing it then records it as a shown study.
		pipeFileNode.putMetaData("path", System.getProperty("user.dir"));
		pipeFileNode.putMetaData("fileName", pipeFileNode.getName() + ".xipp");
		EntityViaPy.writeStudiesByFile(pipeFileNode);
		return;
	}

	/**
	 * Reads each name as a path relative to the working directory, unlike processXMLFiles, which
	 * looks the study up by name; the template and fileNodes are chosen by the same rule.
	 */
	protected static void unmarshalXMLFiles() throws FileNotFoundException {
		if (null == xmlFiles || 0 == xmlFiles.length) {
			return;
		}

		ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>();

		for (int i = 0; i < xmlFiles.length; i++) {
			File studyFile = new File(xmlFiles[i]);
			NamedNode fileNode = EntityViaPy.readStudiesByFile(studyFile, masterModel);

			if (null != fileNode) {
				nodeList.add(fileNode);
			}
		}

		// In edit mode only the first node read becomes the template, and fileNodes is left as it
		// was.
		if (editTemplate && nodeList.size() > 0) {
			templateNode = nodeList.get(0);
		} else {
			fileNodes = nodeList.toArray(new NamedNode[nodeList.size()]);
		}
		return;
	}

	/**
	 * Finds each named study among the children of the master model's files node, which holds the
	 * studies read from xippPath; this is why checkArgs trims a single name to its last part.
	 */
	protected static void processXMLFiles() throws FileNotFoundException {
		NamedNode filesNode = masterModel.getFilesNode();

		if (null == xmlFiles || 0 == xmlFiles.length || null == filesNode) {
			return;
		}

		ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>();

		for (int i = 0; i < xmlFiles.length; i++) {
			String nodeName;
			// The last ".xipp" is cut first, then the last ".xml"; for example "study.xipp" gives
			// "study" and "a.xml.xipp" gives "a.xml".
			int indx = xmlFiles[i].lastIndexOf(".xipp");

			if (indx < 0) {
				indx = xmlFiles[i].lastIndexOf(".xml");
			}

			if (indx < 0) {
				nodeName = xmlFiles[i];
			} else {
				nodeName = xmlFiles[i].substring(0, indx);
			}

			NamedNode fileNode = filesNode.getChildWithName(nodeName);

			if (null != fileNode) {
				nodeList.add(fileNode);
			}
		}

		// When no study is found, a warning is shown and the browser is opened; templateNode and
		// fileNodes stay as they were.
		if (0 == nodeList.size()) {
			if (1 == xmlFiles.length) {
				AGuiBox.warningPanel("File " + xmlFiles[0] + " Not Found", "File Not Found", null);
			} else {
				AGuiBox.warningPanel("No *.xipp Files were Found", "File Not Found", null);
			}

			showXippPanel(masterModel);
			return;
		}

		// In edit mode only the first match becomes the template, and fileNodes is left as it was.
		if (editTemplate && nodeList.size() > 0) {
			templateNode = nodeList.get(0);
		} else {
			fileNodes = nodeList.toArray(new NamedNode[nodeList.size()]);
		}

	} // end processXMLFiles

	/**
	 * Writes each root study's file-node tree to "<name>.out" in the working directory by pointing
	 * System.out at it. System.out is restored after each file.
	 */
	protected static void outXippTree() {
		List<NamedNode> rootNodes = masterModel.getRootStudyNodes();

		System.out.println("Main.outXippTree");
		System.out.println("   rootNodes.size():   " + rootNodes.size());

		if (0 == rootNodes.size()) {
			return;
		}

		System.out.println("Main.outXippTree");
		PrintStream stdout = System.out;

		List<NamedNode> rootNodeChildren = new ArrayList<NamedNode>();

		for (NamedNode rootStudyNode : rootNodes) {
			// Each root study must have a file node here, because its name is used without a null
			// check.
			NamedNode fileNode = masterModel.getFileNode(rootStudyNode);

			// Two studies with the same file-node name write to the same .out file, and the later
			// one replaces the earlier.
			String outName = fileNode.getName() + ".out";
			File outFile = new File(outName);

			PrintStream outStream;
			try {
				outStream = new PrintStream(new FileOutputStream(outFile));
			} catch (FileNotFoundException e) {
				stdout.println("   FileNotFoundException for " + outName);
				// A file that cannot be opened is reported on the real console and skipped.
				continue;
			}

			stdout.println("   Writing file: " + outName);
			System.setOut(outStream);
			try {
				System.out.println("Main.outXippTree:  " + outName);
				System.out.println();
				fileNode.outNodeTree(0, -1);
				System.out.println();
				System.out.println("Main.outXippTree:  end");
			} finally {
				// The finally block restores the console even when the tree dump throws, so later
				// output does not go into the file.
				System.setOut(stdout);
				outStream.close();
			}
		} // end for
		System.out.println("Main.outXippTree: Done");
		return;
	}

	/**
	 * Runs each Python file and collects the node it yields under "rootNode"; files that yield
	 * null are skipped.
	 */
	protected static void executePythonFiles() {
		if (null == pythonFiles || 0 == pythonFiles.length) {
			return;
		}

		ArrayList<NamedNode> nodeList = new ArrayList<NamedNode>();

		// Bring in file; we get a rootNode.
		for (int i = 0; i < pythonFiles.length; i++) {
			NamedNode aNode = EntityViaPy.createNodeFromPython(pythonFiles[i],
			        "rootNode");

			if (null != aNode) {
				nodeList.add(aNode);
			}
		}

		// As with XML, edit mode keeps only the first node as the template and leaves fileNodes as
		// it was.
		if (editTemplate && nodeList.size() > 0) {
			templateNode = nodeList.get(0);
		} else {
			fileNodes = nodeList.toArray(new NamedNode[nodeList.size()]);
		}
		return;

	}

	/**
	 * Builds the config frame through Python and inserts the template and file studies into that
	 * frame's tree. The experiment nodes are expanded, and the first experiment is selected.
	 */
	public static void openConfigWindow(NamedNode templateNode, NamedNode[] fileNodes) {
		PyObject framePyObj = InterpreterFactory.createConfigFramePyObj("Main");
		JTree jTree = InterpreterFactory.getJTree(framePyObj, "Main");
		MasterModel frameTreeModel = InterpreterFactory.getTreeModel(framePyObj, "Main");

		// A frame without a tree model or root cannot take any nodes, so each case ends with a
		// NullPointerException carrying a message.
		if (null == frameTreeModel) {
			String msg = "Unable to get frameTreeModel for framePyObj ";
			throw new NullPointerException(msg);
		}

		Object rootNodeObj = frameTreeModel.getRoot();
		if (null == rootNodeObj) {
			String msg = "Unable to get rootNode from frameTreeModel for pyObj framePyObj\n"
			        + "Executed Python Script:\n";
			throw new NullPointerException(msg);
		}

		NamedNode filesNode = frameTreeModel.getFilesNode();


		// With neither a template nor files, one default config node is shown instead; a null
		// default ends with an exception.
		if (null == templateNode && (null == fileNodes || 0 == fileNodes.length)) {
			// Nothing given: fall back to the default config nodes.
			fileNodes = new NamedNode[1];
			fileNodes[0] = EntityViaPy.createEntityNode((String) null, "ConfigDefaultNodes");

			if (null == fileNodes[0]) {
				String msg = "fileNodes[0] is null for \n"
				        + "Executed Python Script:\n"
				        + "\n"
				        + "\n"
				        + "Check Python class ConfigDefaultNodes\n";
				throw new NullPointerException(msg);
			}
		} // end if

		// Insert templateNode into tree model
		if (null != templateNode) {
			// The node is appended after any nodes already under the files node; a node read from
			// the study folder is there already and stays where it is.
			if (templateNode.getParent() != filesNode) {
				frameTreeModel.insertNodeInto(templateNode, filesNode,
				        filesNode.getChildCount());
			}

			// The experiments node is looked up through the static master model, not through the
			// frame's model.
			NamedNode experimentsNode = masterModel.fileNodeToExperimentsNode(templateNode);
			TreePath treePath = AbstractNode.getTreePath(experimentsNode);
			if (null != treePath && null != jTree) {
				jTree.expandPath(treePath);
				if (null != experimentsNode && experimentsNode.getChildCount() > 0) {
					treePath = AbstractNode.getTreePath((NamedNode) experimentsNode.getChildAt(0));
					jTree.expandPath(treePath);
					jTree.setSelectionPath(treePath);
				}
			}
		} // end if

		// Insert fileNodes into tree model
		if (null != fileNodes && fileNodes.length > 0) {
			// Null entries are skipped. Each file node is added at the end of the files node
			// unless it is already its child.
			for (int i = 0; i < fileNodes.length; i++) {

				if (null == fileNodes[i]) {
					continue;
				}

				// A .xipp of the study folder is under the files node already (processXMLFiles
				// found it there): inserting it again would fail.
				if (fileNodes[i].getParent() != filesNode) {
					frameTreeModel.insertNodeInto(fileNodes[i], filesNode,
					        filesNode.getChildCount());
				}

				NamedNode experimentsNode = masterModel.fileNodeToExperimentsNode(fileNodes[i]);
				TreePath treePath = AbstractNode.getTreePath(experimentsNode);
				if (null != treePath && null != jTree) {
					jTree.expandPath(treePath);
					// The selection inside the loop only happens for the first file when a
					// template was also given. It then replaces the template's selection, so the
					// first file's first experiment ends up selected.
					if ((null != templateNode && 0 == i) && experimentsNode.getChildCount() > 0) {
						treePath = AbstractNode.getTreePath((NamedNode) experimentsNode.getChildAt(0));
						jTree.expandPath(treePath);
						jTree.setSelectionPath(treePath);
					}
				}
			} // end for
		} // end if

		return;
	}

	/**
	 * Modal editor: it blocks on an OK/Cancel dialog, saves the panel into the template and writes
	 * the study file; any answer other than OK ends the program.
	 */
	public static void Orig_openEditStudyWindow() throws FileNotFoundException {

		if (!editTemplate) {
			// For "--new Foo", a study node named "FooConfig" of type Foo is created.
			String nodeName = shortTemplateName + "Config";
			templateNode = EntityViaPy.createStudiesByFile(nodeName, shortTemplateName,
			        masterModel);
		}

		if (null == templateNode) {
			return;
		}

		String queryPanelName = (String) templateNode.getMetaData("templatePanelClassName");

		if (null == queryPanelName) {
			String msg = "Unable to get 'templatePanelClassName' for templateNode.\n"
			        + "Check File: " + templateNode.getName();

			throw new NullPointerException(msg);
		}

		// The panel class named in the template's metadata is created by name and must be a
		// PropertyPanel.
		PropertyPanel queryPanel = (PropertyPanel) ObjectFactory.newInstance(queryPanelName);

		queryPanel.setPropertyNode(templateNode);

		String frameTitle = null;
		// The title comes from the template's metadata unless templateName is set.
		if (null == templateName) {
			frameTitle = (String) templateNode.getMetaData("templateName") + " Startup Dialog";
		} else {
			frameTitle = templateName + " Setup Dialog";
		}

		// Wait for input
		JRootPane rootPane = null;
		int option = JOptionPane.showConfirmDialog(rootPane, queryPanel, frameTitle,
		        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

		// Exit unless OK was chosen
		if (JOptionPane.CANCEL_OPTION == option || JOptionPane.NO_OPTION == option
		        || JOptionPane.CLOSED_OPTION == option) {
			System.exit(0);
		}

		// Save dialog items into node
		queryPanel.saveProperties();

		// Write node to file
		EntityViaPy.writeStudiesByFile(templateNode);
	}

	/**
	 * Builds the OK and Cancel actions for the non-modal study editor and hands them to the window
	 * maker; it returns null when there is no maker or property panel.
	 */
	public static NonModalWindowListener createEditStudyWL(WindowMaker windowMaker, final MasterModel masterModel) {
		if (null == windowMaker) {
			return null;
		}
		final PropertyPanel propertyPanel = windowMaker.getPropertyPanel();

		if (null == propertyPanel) {
			return null;
		}

		// The study's file node is the one OK writes; without a master model it stays null.
		final NamedNode fileNode;
		if (null != masterModel) {
			NamedNode entityNode = windowMaker.getEntityNode();
			fileNode = masterModel.getFileNode(entityNode);
		} else {
			fileNode = null;
		}

		// Wait for button press
		Action okAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// As in the browser's editors: disposing the closed window fires the pane again,
				// and OK on a window that is not visible does nothing.
				if (!windowMaker.isWindowVisible()) {
					return;
				}
				// The panel finishes its OK step and is saved into the node, and then the file is
				// written, so auto start sees the saved values. The window is closed last: with
				// the study shown, closing the editor does not end the program.
				if (propertyPanel instanceof WithOkClicked) {
					((WithOkClicked) propertyPanel).okClicked();
				}
				propertyPanel.saveProperties();
				EntityViaPy.writeStudiesByFile(fileNode);
				// Auto start reads the static templateNode and fileNodes at the moment OK is
				// clicked, not when the listener was built.
				autoStartApplication(templateNode, fileNodes);
				windowMaker.closeWindow();
			}
		};

		Action cancelAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// Cancel ends the whole program, not just the editor.
				System.exit(0);
			}
		};

		// The cast requires the maker to return a NonModalWindowListener, as the
		// NonModalWindowMaker built in openEditStudyWindow is used for.
		NonModalWindowListener windowListener = (NonModalWindowListener) windowMaker.createWindowListener(okAction, cancelAction);

		return windowListener;
	}

	/**
	 * Non-modal editor for --new or --edit: it prepares the template, finds its study and study
	 * type, then raises an already open editor or builds and shows a new one.
	 */
	public static void openEditStudyWindow() throws FileNotFoundException {

		if (!editTemplate) {
			String nodeName = shortTemplateName + "Config";
			templateNode = EntityViaPy.createStudiesByFile(nodeName, shortTemplateName,
			        masterModel);
		}

		// Without a template or master model, no editor is shown.
		if (null == templateNode || null == masterModel) {
			return;
		}

		if (!editTemplate) {
			// Like the spectrum file's study, the new study carries the folder and name of the
			// file OK writes, so showing it records it as a shown study.
			templateNode.putMetaData("path", System.getProperty("user.dir"));
			templateNode.putMetaData("fileName", templateNode.getName() + ".xipp");
		}

		// The editor closes through the closing listener, as the browser's editors do, which
		// drops its Active/Editing entry.
		if (null == closingListener) {
			setClosingListener(new WindowClosingListener());
		}

		// The editor works on the study node under the template's file node; without one, nothing
		// is shown.
		NamedNode studyNode = masterModel.fileNodeToStudyNode(templateNode);

		if (null == studyNode) {
			return;
		}

		String studyType = (String) templateNode.getMetaData("shortTemplateName");
		// A study that does not name its template (a bare .py script) is of its first group's
		// type, as the browser's index reads it.
		if (null == studyType) {
			studyType = (String) masterModel.getFirstGroupNode(templateNode).getMetaData("type");
		}
		// The defaults subtype for this study type picks the panel that the editor shows.
		NamedNode defaultSubType = masterModel.getDefaultsSubType(MasterModel.STUDIESBYFILE, studyType);

		// Bring an already open window to the front
		WindowMaker windowMaker = EditEntityAction.getActiveWindowMaker(studyNode, defaultSubType);
		if (null != windowMaker) {
			Window aWindow = windowMaker.getWindow();
			if (null != aWindow) {
				AGuiBox.visibleOnTop(aWindow);
				return;
			}
		}

		// Each EditEntityAction step can return null, which the later null checks carry through to
		// the point where nothing is shown.
		windowMaker = new NonModalWindowMaker();
		windowMaker = EditEntityAction.initShowEntityTypePanel(windowMaker, studyNode, defaultSubType);

		if (null != windowMaker) {
			String frameTitle = EditEntityAction.createFrameTitle(true, false, MasterModel.STUDIESBYFILE, windowMaker.getEntityName());
			windowMaker.setTitle(frameTitle);
		}

		windowMaker = EditEntityAction.createEntityTypePanel(windowMaker, null);

		// The window is shown only once OK and Cancel are wired.
		NonModalWindowListener windowListener = createEditStudyWL(windowMaker, masterModel);

		if (null != windowListener && null != windowMaker) {
			windowMaker.showWindow();
		}
	}

	/**
	 * Shows one study: the template if it has an experiments node, otherwise the first file node
	 * that has one; if none qualifies, nothing is shown.
	 */
	public static void autoStartApplication(NamedNode templateNode, NamedNode[] fileNodes) {

		if (null == templateNode && null == fileNodes) {
			return;
		}

		JTree jTree = new JTree(fileNodes);
		NamedNode autoStartNode = null;
		NamedNode experimentsNode = null;

		if (null != templateNode && null != masterModel.fileNodeToExperimentsNode(templateNode)) {
			autoStartNode = templateNode;
		} else {
			// The loop stops at the first match, so later file nodes are never considered once one
			// qualifies.
			for (int i = 0; (null == autoStartNode && null != fileNodes && i < fileNodes.length); i++) {
				if (null != fileNodes[i] && null != masterModel.fileNodeToExperimentsNode(fileNodes[i])) {
					autoStartNode = fileNodes[i];
				}
			}
		}

		if (null == autoStartNode) {
			return;
		}

		EntityViaPy.showStudy(autoStartNode, masterModel);
	}

	public static MasterModel getMasterModel() {
		return masterModel;
	}

	public static XippPanel getXippPanel() {
		return xippPanel;
	}

	public static boolean isInitOK() {
		return initOK;
	}

	/**
	 * The listener is attached only when the browser panel already sits in a window; otherwise it
	 * is only stored.
	 */
	public static void setClosingListener(WindowClosingListener value) {
		closingListener = value;
		if (null != closingListener && null != xippPanel) {
			Window xippWindow = SwingUtilities.getWindowAncestor(xippPanel);
			if (null != xippWindow) {
				xippWindow.addWindowListener(closingListener);
			}
		}
	}

	public static WindowClosingListener getClosingListener() {
		return closingListener;
	}

	/**
	 * The panel's own index model is preferred; the static one is returned when there is no panel
	 * or the panel has no index model.
	 */
	public static IndexModel getIndexModel() {
		if (null != xippPanel && null != xippPanel.getIndexModel()) {
			return xippPanel.getIndexModel();
		}
		return indexModel;
	}

} // end class
