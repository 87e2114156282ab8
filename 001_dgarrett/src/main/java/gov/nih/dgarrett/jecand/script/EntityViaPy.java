/*
 * Builds, loads and saves study node trees for the NMR tools. It fills node templates from Python
 * classes through InterpreterFactory and reads or writes whole trees as XML with one shared
 * XStream instance. createStudiesByFile builds a configured study from the "Studies" defaults, and
 * createSingleExpFileNode uses it to make a one-experiment study for an NMRPipe file or for a copy
 * of an existing experiment. readStudiesByFile and writeStudiesByFile round-trip a study through
 * createFromXML and persistToXML, with the file name and directory kept in the file node's meta
 * data. Failures are reported through AGuiBox panels and a null return.
 */
package gov.nih.dgarrett.jecand.script;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import gov.nih.dgarrett.jecand.actions.JarBackup;
import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.ListPropertyNode_V1;
import gov.nih.dgarrett.jecand.graphics.tree.MapPropertyNode_V1;
import gov.nih.dgarrett.jecand.graphics.tree.MapSKeyConverter;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.graphics.tree.SinglePropertyNode_V1;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.python.core.PyObject;

public class EntityViaPy {


	/*============================================================================
	 * Variables																	
	 *============================================================================
	 */	

	protected static XStream xstream = initXStream();
	public static MapSKeyConverter mapSKeyConverter = new MapSKeyConverter();



	/*============================================================================
	 * Methods																	
	 *============================================================================
	 */	
	protected static XStream initXStream() {
		// Builds the shared XStream used by createFromXML and persistToXML.
		XStream xstream = new XStream(new DomDriver());
		// setupDefaultSecurity denies all types by default, so the wildcard on the next line is
		// what lets fromXML build the project's classes; "**" also covers subpackages of
		// gov.nih.dgarrett.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] {"gov.nih.dgarrett.**"});
		// Each alias and converter pair fixes the element name and layout of a node class in both
		// directions, so study files already on disk depend on these names staying the same.
		xstream.alias("ParentNode_V1", ParentNode_V1.class);
		xstream.registerConverter(new ParentNode_V1.XMLConverter());
		xstream.alias("SinglePropertyNode_V1", SinglePropertyNode_V1.class);
		xstream.registerConverter(new SinglePropertyNode_V1.XMLConverter());
		xstream.alias("ListPropertyNode_V1", ListPropertyNode_V1.class);
		xstream.registerConverter(new ListPropertyNode_V1.XMLConverter());
		xstream.alias("MapPropertyNode_V1", MapPropertyNode_V1.class);
		xstream.registerConverter(new MapPropertyNode_V1.XMLConverter());
		xstream.alias("BackboneAssignMap", BackboneAssignMap.class);
		xstream.registerConverter(new BackboneAssignMap.XMLConverter());
		return xstream;
	}	
	
	/**
	 * Keeps each key and asks InterpreterFactory for the "frame" value of the matching Python
	 * object, then converts that value to a java.awt.Window.
	 */
	public static HashMap<String, Window> getWindowsMap(final HashMap<String, PyObject> framesPy) {
		HashMap<String, Window> windows =  new HashMap<String, Window>();
		for (String frameName : framesPy.keySet()) {
			PyObject framePyObj = framesPy.get(frameName);
			PyObject pyObj = InterpreterFactory.get("frame", framePyObj);
			Window aWindow  = (Window) InterpreterFactory.toJava(java.awt.Window.class, pyObj);
			windows.put(frameName, aWindow);
		}
		return windows;
	}
	
	public static HashMap<String, PyObject> getFramesPyMap(final NamedNode activeStudyNode) {
		// A null study gives an empty map, so callers can iterate without a null check.
		if (null == activeStudyNode)  return new HashMap<String, PyObject>(0);
		return activeStudyNode.getPropertyMap("framesPyMap");
	}
	
	public static HashMap<String, Window> getWindowsMap(final NamedNode activeStudyNode) {
		if (null == activeStudyNode)  return new HashMap<String, Window>(0);
		HashMap<String, PyObject> framesPy = getFramesPyMap(activeStudyNode);
		return getWindowsMap(framesPy);
	}
	
	/**
	 * Prepares a study file node for display. It runs a JarBackup with command "S" on the node,
	 * builds a JTree over it, selects the experiments node and caches the tree and start node in
	 * ObjectCache. Only then does it hand everything to InterpreterFactory.createStudyObjects.
	 */
	public static void showStudy(final NamedNode fileNode, final MasterModel masterModel)
	{
		if (null == fileNode || null == masterModel) return;
		JarBackup jarBackup = new JarBackup();
		jarBackup.setFileNode(fileNode);
			// Relative paths and a common base are turned on before the action runs, so the backup
			// sees these settings.
			jarBackup.setUseRelative(true);
			jarBackup.setUseCommonBase(true);
		ActionEvent actionEvent = new ActionEvent( fileNode, ActionEvent.ACTION_PERFORMED, "S" );
		jarBackup.actionPerformed(actionEvent);
		JTree jTree = new JTree(fileNode);
		NamedNode startNode = masterModel.fileNodeToExperimentsNode(fileNode);
		NamedNode experimentsNode = null;
		if (null != fileNode) {
			experimentsNode = masterModel.fileNodeToExperimentsNode(fileNode);
			if (null != experimentsNode) {
				startNode = experimentsNode;
			}
		}
		// A study without an experiments node stops here: nothing is cached and no study objects
		// are created.
		if (null == startNode) return;
		TreePath treePath = AbstractNode.getTreePath(startNode);
		jTree.setSelectionPath(treePath);
		// The tree and start node go into ObjectCache before createStudyObjects runs.
		ObjectCache.setPropertyTree(jTree);
		ObjectCache.setStartNode(startNode);
		int closeOperation = 2;
		String studyFilePath = null;
		String studyFileName = fileNode.getName();
		// A study that was never saved has no "path" meta data, so createStudyObjects gets a null
		// path.
		if (fileNode.hasMetaData("path")) {studyFilePath = (String) fileNode.getMetaData("path");}
		InterpreterFactory.createStudyObjects(jTree, fileNode, closeOperation, studyFilePath, studyFileName, "Main");
	}

	/**
	 * Makes a new one-experiment study that copies expNode. The other overload builds a fresh
	 * study from the file named by expNode's "NMR Data File" child. That study's template
	 * experiment is swapped for a clone of expNode, and each property or linked node the clone
	 * refers to is copied into the new study.
	 */
	public static NamedNode createSingleExpFileNode(final NamedNode expNode, final MasterModel masterModel) 
	throws  FileNotFoundException
	{
		if (null == expNode) return null;
		final NamedNode nmrDataNode = expNode.getChildWithName("NMR Data File");
		final String path = (String) nmrDataNode.getProperty("path");
		final String fileName= (String) nmrDataNode.getProperty("fileName");
		final NamedNode fileNode = createSingleExpFileNode (path, fileName, masterModel);
		//Replace the template experiment with a clone of expNode
		NamedNode aNode = masterModel.getFirstExpNode(fileNode);
		final NamedNode parent = (NamedNode)aNode.getParent();
		// Removing the template first and appending the clone under the same parent leaves the new
		// study with expNode's settings in place of the template defaults.
		aNode.removeFromParent(null);
		final NamedNode expClone = (NamedNode) expNode.clone();
		parent.appendNode(null, expClone);

		//Get copy of property nodes used.
		final NamedNode studyNode = masterModel.getRootStudyNode(expNode);
		final NamedNode studyClone = masterModel.getRootStudyNode(expClone);
		final Enumeration enu = expClone.children();
		while(enu.hasMoreElements()) {
			final Object obj = enu.nextElement();
			if (null == obj) continue;
			if (!(obj instanceof NamedNode)) continue;
			aNode = (NamedNode) obj;
			final String expTypeName = aNode.getName();
			final String propTypeName = masterModel.expTypeNameToPropertyTypeName(expTypeName);
			final String propName = (String) aNode.getProperty("name");
			// Children whose name has no property type, or that carry no "name" property, are not
			// copied.
			if (null == propTypeName || null == propName) continue;
			// A "Linked" child is copied through the linked-node calls; any other child is copied
			// through the property calls for its mapped type.
			if ("Linked".equals(expTypeName)) {
				NamedNode propNode = masterModel.getLinkedNode(propName, studyNode);
				if (null == propNode) continue;
				final NamedNode propClone = (NamedNode) propNode.clone();
				masterModel.addLinked(propName, propClone, studyClone);
			} else {
				NamedNode propNode = masterModel.getPropertyNode(propName, propTypeName, studyNode);
				if (null == propNode) continue;
				final NamedNode propClone = (NamedNode) propNode.clone();
				masterModel.addProperty(propName, propClone, propTypeName, studyClone);
			}
		}

		return fileNode;
	}

	/**
	 * Builds a study from the "1" Studies defaults and points it at one NMRPipe file. It sets the
	 * data file location, then reads the file through FDRealFile to name the peak-pick output and
	 * to set up the assigner axes for the file's dimension count.
	 */
	public static NamedNode createSingleExpFileNode(final String pipePath, final String pipeFileName, final MasterModel masterModel) 
	throws  FileNotFoundException
	{
		System.out.println("EntityViaPy.createSingleExpFileNode");
		System.out.println("   pipePath:      " + pipePath);
		System.out.println("   pipeFileName:  " + pipeFileName);
		if (null == pipeFileName) return null;
		// The null name lets createStudiesByFile name the node subType + "Config", which is
		// "1Config" here.
		final NamedNode pipeFileNode = EntityViaPy.createStudiesByFile((String) null, "1", masterModel);
		System.out.println("   pipeFileNode path:     " + AbstractNode.getTreePath(pipeFileNode));
		if (null == pipeFileNode) return null;
		final NamedNode dataNode = masterModel.getFirstExpNode(pipeFileNode);
		System.out.println("   dataNode path:         " + AbstractNode.getTreePath(dataNode));
		if (null == dataNode) return null;
		final NamedNode dataFileNode = dataNode.getChildWithName("NMR Data File");
		if (null != dataFileNode) {
			dataFileNode.setProperty(null, "fileName", pipeFileName);
			if (null != pipePath) {
				dataFileNode.setProperty(null, "path", pipePath);
			} else {
				// A null pipePath is stored as ".", the current directory.
				dataFileNode.setProperty(null, "path", ".");
			}
		}

		final FDRealFile fdFile = new FDRealFile(pipePath, pipeFileName);
		final NamedNode peakPickNode = dataNode.getChildWithName("Peak-Pick");
		if (null != fdFile && null != peakPickNode) {
			final String pathName = fdFile.getPath();
			final String fileName = fdFile.getName();
			final String prefixName = fdFile.getPrefixName();
			String asgFileName = null;
			// Picks the ASG file name. A prefix "/data/hsqc" keeps only its last part and gives
			// "hsqc.ASG". Without a prefix the FDRealFile name gets ".ASG" appended, and without
			// either the name is "peakPick.ASG".
			if (null != prefixName) {
				final File aFile = new File(prefixName);
				if (null != aFile) {
					asgFileName = aFile.getName() + ".ASG";
				} else {
					asgFileName = prefixName + ".ASG";
				}
			} else if (null != fileName) {
				asgFileName = fileName + ".ASG";
			} else {
				asgFileName = "peakPick.ASG";
			}
			peakPickNode.setProperty(null, "fileName", asgFileName);
			if (null != pathName) {
				peakPickNode.setProperty(null, "path", pathName);
			} else {
				peakPickNode.setProperty(null, "path", ".");
			}
			System.out.println("   fdFile pathName:   " + pathName);
			System.out.println("   fdFile fileName:   " + fileName);
			System.out.println("   fdFile prefixName: " + prefixName);
			System.out.println("   asgFileName:       " + asgFileName);
		}

		final NamedNode assignerNode = dataNode.getChildWithName("Assigner");
		if (null != fdFile && null != assignerNode) {
			// Starts the assigner in a generic mode that does not use existing assignments and has
			// no linked project.
			assignerNode.setProperty(null, "useAssignments", Boolean.FALSE);
			final int dimCount = fdFile.getDimCount();
			// "%1d" is only a minimum width, so 3 dimensions give "Generic_3D" and 12 give
			// "Generic_12D".
			final String assignType = String.format("Generic_%1dD", dimCount);
			assignerNode.putMetaData("type", assignType);
			final String[] axisOrder = new String[dimCount];
			final HashMap<String, Object> axisFormat 
			= new HashMap<String, Object>();
			final HashMap<String, Object> errorRange 
			= new HashMap<String, Object>();
			// dimCount must not exceed the length of AxisConstants.shortName. Every axis gets the
			// same "%7.4f" format and a 0.3 error range, keyed by its short name.
			for (int axis=0; axis < dimCount; axis++) {
				axisOrder[axis] = AxisConstants.shortName[axis];
				axisFormat.put(axisOrder[axis], "%7.4f");
				errorRange.put(axisOrder[axis], 0.3d);
			}
			assignerNode.setProperty(null, "linkedProject", (String)null);
			assignerNode.setProperty(null, "axisOrder", axisOrder);
			assignerNode.setProperty(null, "errorRange", errorRange);
			// One array serves as both the plane axes and the table axes.
			final String[] axisOnPlane = new String[]{"X", "Y"};
			assignerNode.setProperty(null, "axisOnPlane", axisOnPlane);
			assignerNode.setProperty(null, "axisOnTable", axisOnPlane);
			assignerNode.setProperty(null, "axisFormatString", axisFormat);
		}
		System.out.println("   BTM pipeFileNode path:  " + AbstractNode.getTreePath(pipeFileNode));
		return pipeFileNode;
	}
	
	/**
	 * Creates entity based on the contents in file, provided by the first parameter. If the object is 
	 * NOT null, then the filename without ".py" is set as the name of the object.
	 * 
	 * @param pythonFileName
	 * @param pyObjectName Defaults to "entityNode" if null is passed.
	 * @return
	 */
	public static NamedNode createNodeFromPython(final String pythonFileName, String pyObjectName) 
	{
		if (null  == pythonFileName) return null;
		if (null == pyObjectName) pyObjectName = "entityNode";
		NamedNode aNode = (NamedNode) InterpreterFactory.createJavaFromPythonFile(pythonFileName, pyObjectName, NamedNode.class, "Main");
		if (null != aNode) {
			// String.replace removes every ".py" in the name, not just a trailing one, and keeps
			// any directory part: "scripts/peak.py" becomes "scripts/peak".
			final String javaObjectName = pythonFileName.replace(".py", "");
			aNode.setName(javaObjectName);
		}
		return aNode;
	}
	
	/**
	 * Creates entity from the Python class entityNodePyClass, using its "entityNode" object, 
	 * cast to NamedNode.
	 * 
	 * @param nodeName 
	 * @param entityNodePyClass
	 * @return
	 */
	public static NamedNode createEntityNode(final String nodeName, final String entityNodePyClass) 
	{
		return (NamedNode)InterpreterFactory.createJavaFromPython(entityNodePyClass, "entityNode", NamedNode.class, nodeName, "Main");
	}

	
	/**
	 * Builds a study from the Studies defaults for subType. It creates the node from the Python
	 * class "ConfigDefaultNodes", names it subType + "Config" and copies the template and panel
	 * names into meta data. It then installs fresh experiment and property templates from the
	 * Python classes named in those defaults. Returns null when the defaults or their
	 * "panelClassName" are missing.
	 */
	public static NamedNode createStudiesByFile(final String nodeName, final String subType, final MasterModel masterModel)
		{
		if (null == subType || null == masterModel) return null;
		NamedNode defaultNode = masterModel.getDefaultsSubType("Studies", subType);
		if (null == defaultNode) return null;
		final String templateName = (String) defaultNode.getProperty("templateName");
		final String queryPanelName = (String) defaultNode.getProperty("panelClassName");
		final String expNodeClass = (String) defaultNode.getProperty("expNodePyClass");
		final String propNodeClass = (String) defaultNode.getProperty("propNodePyClass");
		if (null == queryPanelName) return null;
		NamedNode entityNode = EntityViaPy.createEntityNode(nodeName, "ConfigDefaultNodes");
		System.getProperty("user.dir");
		// This name replaces whatever nodeName gave the node when it was created.
		entityNode.setName(subType + "Config");
		entityNode.putMetaData("templatePanelClassName", queryPanelName);
		entityNode.putMetaData("templateName", templateName);
		entityNode.putMetaData("shortTemplateName", subType);
		final NamedNode experimentsNode = masterModel.fileNodeToExperimentsNode(entityNode);
		final NamedNode expTemplateNode = EntityViaPy.createEntityNode(null, expNodeClass);
		if (null != experimentsNode) {
			// A template that is itself named "Experiments" replaces the study's Experiments
			// entry. Any other template is added as the last child of the existing Experiments
			// node.
			if ("Experiments".equals(expTemplateNode.getName())) {
				final NamedNode studyNode = (NamedNode) experimentsNode.getParent();
				studyNode.clearProperty(null, "Experiments");
				studyNode.appendNode(null, expTemplateNode);
			} else {
				experimentsNode.insert(expTemplateNode, experimentsNode.getChildCount());
			}
		}
		final NamedNode propTemplateNode = EntityViaPy.createEntityNode("Properties", propNodeClass);
		final NamedNode studyNode = masterModel.fileNodeToStudyNode(entityNode);
		if (null != studyNode) {
			NamedNode oldNode = studyNode.getChildWithName("Properties");
			// The old "Properties" child is detached and its name cleared before the new template
			// goes in. After that, getChildWithName("Properties") can only find the new node.
			if (null != oldNode) {
				oldNode.removeFromParent();
				oldNode.setName(null);
			}
			studyNode.insert(propTemplateNode, studyNode.getChildCount());
		}
		return entityNode;
	}

	/**
	 * Reads an object from an XML file via xstream. Shows a warning and returns null on failure.
	 * 
	 * @param objectName Label used in error messages
	 * @return
	 */
	public static Object createFromXML( final String path, final String fileName, final String objectName) {
		// The checks run in a fixed order: XStream, file name, directory, then the file itself.
		// The first one that fails shows a warning and returns null.
		String title = null, text = null;

		if (null == xstream) {
			title = "XippError [130706] Unable to read file: " 
				+ path + "/" +  fileName;
			text = "xstream is null";
			AGuiBox.warningPanel(text, title, null); 
			return null;
		}

		if (null == fileName) {
			title = "Unable to read " + objectName; 
			text = "Filename is null: ";
			AGuiBox.warningPanel(text, title, null); 
			return null;
		}
		
		File xmlFile = null;
		// With a null or empty path, the file name is opened on its own, which resolves against
		// the working directory.
		if (path != null && path.length()>0) {
			final File pathFile = new File(path);
			if (!pathFile.exists())  {
				title = "Directory Missing: Unable to read " + objectName; 
				text = "Missing Dir: " + path;
				AGuiBox.warningPanel(text, title, null); 
				return null;
			} else {
				xmlFile = new File(path, fileName);
			}
		} else {
			xmlFile = new File (fileName);
		}
		if (null == xmlFile || !xmlFile.exists() || !xmlFile.canRead() || xmlFile.isDirectory()) {
			title = "Unable to read " + objectName  + " file: " + path + "/" +  fileName;
			text = "Confirm file exists, is readable and not a directory";
			AGuiBox.warningPanel(text, title, null);
			return null;
		}

		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(xmlFile);
		} catch (FileNotFoundException e) {
			title = "Unable to read " + objectName  + " from file " + xmlFile.getName();
			text = "FileNotFoundException was thrown";
			AGuiBox.warningPanel(text, title, null);
			return null;
		}
		try {
			// Any exception from fromXML goes to the caller unhandled; the finally block still
			// closes the stream.
			return xstream.fromXML(inputStream);
		} finally {
			try { inputStream.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Reads a study from the given file and records its file name and path as meta data.
	 * 
	 * @param studyFile
	 * @param masterModel
	 * @return
	 * @throws FileNotFoundException
	 */
	public static NamedNode readStudiesByFile(final File studyFile, final MasterModel masterModel)
	throws  FileNotFoundException
	{
		// Loads a study and names it after its file. "Run1.XIPP" becomes "Run1", because the
		// ".xml" or ".xipp" ending is matched without regard to case. A file that does not hold a
		// NamedNode gives null.
		if (null == studyFile) {
			final String title = "Unable to read Study"; 
			final String text = "studyFile is null: ";
			AGuiBox.warningPanel(text, title, null); 
			return null;
		}

		NamedNode fileNode = null;
		final String fileName = studyFile.getName();
		String path = studyFile.getParent();
		// getParent is null for "study.xipp" and "." for "./study.xipp". Both are read with the
		// bare file name.
		if (null != path && (path.length()== 0 || (path.length() == 1 && path.equals(".")))) {
			path = null;
		}
		String fileNodeName = fileName;//default for new study
		final Object obj = createFromXML(path, fileName, "Study");
		if (null != obj && (obj instanceof NamedNode)) {
			fileNode = (NamedNode) obj;
			if (fileName.toLowerCase().endsWith(".xml")) {
				fileNodeName = fileName.substring(0, fileName.length() - 4);
			}
			if (fileName.toLowerCase().endsWith(".xipp")) {
				fileNodeName = fileName.substring(0, fileName.length() - 5);
			}
			fileNode.setName(fileNodeName);
			// The meta data gets the parent directory exactly as the File gives it, so "." is
			// stored even though the read above used null.
			path = studyFile.getParent();
			if (null != fileName && fileName.length()>0) {
				fileNode.putMetaData("fileName", fileName);
			}
			if (null != path && path.length()>0) {
				fileNode.putMetaData("path", path);
			}

		}
		return fileNode;
	}

	/**
	 * 
	 * Persists obj as XML to the given path and file name.
	 * 
	 * @param obj
	 * @return File to which the result was persisted. Non-null on success
	 */
	public static File persistToXML( final String path, final String fileName, final String objectName, final Object obj) {
		// Writes obj as XML and returns the File it wrote, or null. A missing directory is created
		// only if the user agrees. The result of mkdirs is not checked; only a SecurityException
		// marks the directory as unusable.
		File xmlFile = null;

		if (null != path && path.length()>0) {
			final File pathFile = new File(path);
			boolean pathOK = pathFile.exists();
			if (!pathOK) {
				final String title = "Create Missing Directory to persist " + objectName + "?"; 
				final String text = "Create Dir: " + path;
				if (AGuiBox.questionReturnsOK(text, title, null)) {
					try {
						pathFile.mkdirs();
						pathOK = true;
					} catch (SecurityException e) {
						pathOK = false;
					}
				}
			}
			if (!pathOK)  {
				final String title = "Directory Missing: Unable to write " + objectName; 
				final String text = "Missing Dir: " + path;
				AGuiBox.warningPanel(text, title, null); 
				return null;
			} else {
				xmlFile = new File(path, fileName);
			}
		} else {
			// With a null or empty path, the file is written relative to the working directory.
			xmlFile = new File (fileName);
		}

		FileOutputStream outputSteam = null;
		try {
			outputSteam 
			= new FileOutputStream(xmlFile);
		} catch (FileNotFoundException e) {
			final String title = "FileNotFoundException: Unable to write " + objectName; 
			final String text = "Filename: " + xmlFile.getPath();
			AGuiBox.warningPanel(text, title, null); 
			return null;
		} catch (SecurityException e) {
			final String title = "SecurityException: Unable to write " + objectName; 
			final String text = "Filename: " + xmlFile.getPath();
			AGuiBox.warningPanel(text, title, null); 
			return null;
		}
		try {
			// If xstream is null, nothing is serialized; the stream is still closed and null is
			// returned without a warning.
			if (null != xstream && null != xmlFile && !xmlFile.isDirectory()) {
				xstream.toXML(obj, outputSteam);
				return xmlFile;
			}
		} finally {
			try { outputSteam.close(); } catch (IOException e) { }
		}
		return null;
	}

	/**
	 * 
	 * Persists the study to "<name>.xipp" in the path stored in its meta data.
	 * 
	 * @param fileNode
	 * @return File to which the result was persisted. Non-null on success
	 */
	public static File writeStudiesByFile(final NamedNode fileNode  ) {
		// Writes to the study's name plus ".xipp" in its "path" meta data, so a study read from
		// "Run1.xipp" is saved back to that same file. A study with no path is written to the
		// working directory.
		if (null == fileNode) return null;
		File studyFile = null;
		final String fileName = fileNode.getName() + ".xipp";
		String path = (String) fileNode.getMetaData("path");
		return persistToXML(path, fileName, "Study", fileNode);
	}

}
