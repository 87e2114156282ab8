/*
 * Supplies the shared base for panels that edit a tree node's properties: subclasses add their
 * widgets in addPropertyComponents, which buildPanel reruns from scratch, and the setters for
 * stand-alone mode, warning text and offset each trigger that rebuild. Validation goes through
 * errorInUserValues, which fills errorNotice and sets errorIgnorable; showErrorPanel then displays
 * the collected lines in a dialog. Static helpers walk a node's path to derive a project name,
 * test whether an experiment has a readable data file and a complete axis order, and expand
 * projects into alias names. Axis orders read from an experiment's Assigner child are cached per
 * project name in axisOrderMap.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.event.PropertyPanelPathListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreeNode;

// Base panel for editing the properties of a node, with helpers to look up
//   projects, experiments and axis orders in the study tree.
public abstract class PropertyPanel extends AGuiBox implements WithMasterModel, ItemListener, DocumentListener {
	protected boolean itemListenerMuted = false;

	protected PropertyPanelPathListener treeModelListener = null;
	protected boolean standAlone = true;

	protected JLabel warningLabel = new JLabel("");

	protected int horizontalOffset = 4;

	/**
	 * Both are set by errorInUserValues and read by showErrorPanel and the getters; this class
	 * never clears errorNotice, so lines pile up across calls unless a subclass clears it.
	 */
	protected boolean errorIgnorable = true;
	protected ArrayList<String> errorNotice = new ArrayList<>(12);

	/**
	 * Holds only complete axis orders, keyed by project name; getAxisOrder fills it and
	 * putAxisOrder can seed it.
	 */
	private HashMap<String, String[]> axisOrderMap = new HashMap<>();

	public PropertyPanel() {
		this(1, (NamedNode) null);
	}

	public PropertyPanel(int axis) {
		this(axis, (NamedNode) null);
	}

	public PropertyPanel(NamedNode propertyNode) {
		this(1, propertyNode);
	}

	/**
	 * setPropertyNode runs only for a non-null node, so a panel built without one has no node
	 * until a later call; the other constructors default the box axis to 1.
	 */
	public PropertyPanel(int axis, NamedNode propertyNode) {
		super(axis);

		boxAxis = axis;

		if (null != propertyNode) {
			setPropertyNode(propertyNode);
		}
	}

	// Do not build panel until setPropertyNode has been set
	@Override
	public void buildPanel() {
		// Removing all children first keeps repeated rebuilds from the setters below from stacking
		// duplicate components.
		removeAll();

		addPropertyComponents();
	}

	// Subclasses will usually have to override if more error checking is required
	//  but should call super if only if errors in values
	// Value will be added to errorNotice if there is an error.
	// Be sure to set errorIgnorable properly
	// When the error message shows up
	// If no error, return false otherwise the error was not ignorable (return true)
	public boolean errorInUserValues() {
		// The base version always reports an ignorable error with a reminder text, so a subclass
		// that does not override it can never pass validation silently.
		errorIgnorable = true;
		errorNotice.add("Add method errorInUserValues to class");
		errorNotice.add("   " + getClass().getName());
		errorNotice.add("to explicitly check Values for Error");

		return true;
	}

	// Shows the collected error notices in an option dialog and returns the chosen option.
	public int showErrorPanel(Object source, String frameTitle, String[] options, Object defaultOption) {
		// A null title falls back to a default; the dialog is parented to the source's root pane
		// only when source is a JComponent, otherwise to null.
		if (null == frameTitle)
			frameTitle = "Error Panel";
		// Maybe needs to change this to text are for long responces
		Box errorBox = Box.createVerticalBox();
		// Each notice line gets its own row, with trailing glue so the labels sit at the left.
		for (String text : errorNotice) {
			Box aBox = Box.createHorizontalBox();
			aBox.add(new JLabel(text));
			aBox.add(Box.createHorizontalGlue());

			errorBox.add(aBox);
		}

		JRootPane rootPane = null;
		if (null != source && source instanceof JComponent) {
			rootPane = ((JComponent) source).getRootPane();
		}

		// Returns the index of the chosen entry in options, or JOptionPane.CLOSED_OPTION if the
		// dialog is closed without a choice.
		int option = JOptionPane.showOptionDialog(rootPane, errorBox, frameTitle,

		JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, (Icon) null, options, defaultOption);

		return option;
	}

	public boolean isErrorIgnorable() {
		return errorIgnorable;
	}

	public ArrayList<String> getErrorNotice() {
		return errorNotice;
	}

	public String[] getErrorNoticeArray() {
		return errorNotice.toArray(new String[errorNotice.size()]);
	}

	// Utilities
	// NOTE: the 'inProjectName' for the study node "Studies", this is not normally associated with a project.
	public static String getProjectName(NamedNode aNode) {
		if (null == aNode)
			return "<Undefined>";

		// Walks the path from the root. Once a Studies node has been passed, the name of each node
		// flagged inProjectName is joined with slashes, skipping any node named Experiments.
		// Example: Studies/ProtA/Sample1/Experiments with ProtA and Sample1 flagged gives
		// ProtA/Sample1. Flagged nodes after Experiments are still appended.
		TreeNode[] pathToNode = aNode.getPath();
		StringBuffer projectName = new StringBuffer();

		String nodeName;
		Object metaObj;
		boolean studiesFound = false, experimentsFound = false;

		for (int i = 0; i < pathToNode.length; i++) {
			if (null == pathToNode[i] || pathToNode[i] instanceof NamedNode == false)
				continue;

			nodeName = ((NamedNode) pathToNode[i]).getName();
			metaObj = ((NamedNode) pathToNode[i]).getMetaData("inProjectName");

			// Haven't got to experiments so this is study name
			if (studiesFound && null != metaObj && (Boolean) metaObj && !"Experiments".equals(nodeName)) {
				if (projectName.length() > 0)
					projectName.append("/");

				projectName.append(nodeName);
			}

			if ("Studies".equals(nodeName)) {
				studiesFound = true;
			}

			if ("Experiments".equals(nodeName)) {
				experimentsFound = true;
			}
		}

		// A name is returned only if an Experiments node was on the path and at least one name was
		// collected; otherwise the result is <Undefined>.
		if (experimentsFound && 0 != projectName.length())
			return projectName.toString();

		return "<Undefined>";
	}

	public static boolean isAxisOrderDefined(NamedNode expNode) {
		MasterModel masterModel = Main.getMasterModel();

		// Uses the application-wide model from Main because the method is static and has no panel
		// fields.
		if (false == masterModel.isExperimentNode(expNode))
			return false;

		NamedNode assignerNode = expNode.getChildWithName("Assigner");
		if (null == assignerNode)
			return false;

		String[] axisOrder = (String[]) assignerNode.getProperties("axisOrder");

		boolean isDefined = null != axisOrder && axisOrder.length > 0;

		// Stops at the first entry that is null, empty or "undefined" in any letter case; a
		// missing or empty array is also undefined.
		for (int i = 0; isDefined && i < axisOrder.length; i++) {
			isDefined = null != axisOrder[i] && axisOrder[i].length() > 0 && !axisOrder[i].equalsIgnoreCase("undefined");
		}

		return isDefined;
	}

	// An experiment node with a readable data file and a defined axis order
	public static boolean isDefinedExperiment(NamedNode expNode) {
		MasterModel masterModel = Main.getMasterModel();

		if (false == masterModel.isExperimentNode(expNode))
			return false;

		NamedNode dataFileNode = expNode.getChildWithName("NMR Data File");
		if (null == dataFileNode)
			return false;

		String path = (String) dataFileNode.getProperty("path");
		String fileName = (String) dataFileNode.getProperty("fileName");

		if (null == fileName || 0 == fileName.length())
			return false;

		File aFile = null;

		try {
			// fileName is used as a format pattern and filled with 1 for up to five placeholders,
			// e.g. test%03d.ft becomes test001.ft; a pattern that cannot take integers throws and
			// is treated as having no file.
			String testFile = String.format(fileName, 1, 1, 1, 1, 1);
			aFile = new File(path, testFile);
		} catch (RuntimeException ok) {
			aFile = null;
		}

		// Only that first file is checked for existence and readability.
		boolean isDefined = null != aFile && aFile.exists() && aFile.canRead();

		return isDefined && isAxisOrderDefined(expNode);
	}

	protected String[] findProjects(String linkedName, boolean requireDefinedExperiment) {
		if (null == linkedName || null == propertyNode)
			return new String[0];

		// Scans two levels under the file's Experiments node, groups then experiments, and
		// collects getProjectName of each experiment whose Linked child has a name property equal
		// to linkedName. Duplicates are kept. With requireDefinedExperiment, experiments without a
		// readable data file or a full axis order are skipped.
		NamedNode rootNode = masterModel.fileNodeToExperimentsNode(masterModel.getFileNode(propertyNode));
		if (null == rootNode || 0 == rootNode.getChildCount())
			return new String[0];

		ArrayList<String> list = new ArrayList<>(64);

		NamedNode groupNode, expNode, expLinked = null;
		String projectName, expLinkedName = null;

		int groupCount = rootNode.getChildCount();
		int expCount = 0;
		for (int g = 0; g < groupCount; g++) {
			groupNode = (NamedNode) rootNode.getChildAt(g);

			expCount = null == groupNode ? 0 : groupNode.getChildCount();

			for (int exp = 0; exp < expCount; exp++) {
				// Reset for each experiment so a Linked name from the previous one cannot carry
				// over.
				expLinked = null;
				expLinkedName = null;
				expNode = (NamedNode) groupNode.getChildAt(exp);
				if (null != expNode) {
					expLinked = expNode.getChildWithName("Linked");
				}

				if (null != expLinked)
					expLinkedName = (String) expLinked.getProperty("name");

				if ((!requireDefinedExperiment || isDefinedExperiment(expNode)) && linkedName.equals(expLinkedName)) {
					projectName = getProjectName(expNode);

					list.add(projectName);
				}
			}
		}

		return list.toArray(new String[list.size()]);
	}

	protected String[] findProjects(String linkedName) {
		if (null == linkedName || null == propertyNode)
			return new String[0];

		return findProjects(linkedName, false);
	}

	/**
	 * For each project, adds project/alias for each entry of the named Assigner property, e.g.
	 * project P with aliases {A, B} gives P/A and P/B. Projects without an experiment node, an
	 * Assigner or that property are skipped. Sorting happens only when a comparator is given;
	 * otherwise Assigner order is kept.
	 */
	public static String[] createAliasProjects(String[] projects, String propertyName, Comparator<String> aliasComparator, MasterModel masterModel,
			NamedNode aNode) {
		if (null == projects || null == propertyName || null == aNode)
			return new String[0];

		ArrayList<String> aliasProjects = new ArrayList<>(16);

		NamedNode expNode, assignerNode;
		String aliasProjectName;
		String[] aliasNames;

		for (String projectName : projects) {
			expNode = masterModel.getExpNode(projectName, aNode);

			if (null == expNode)
				continue;

			assignerNode = expNode.getChildWithName("Assigner");

			if (null == assignerNode)
				continue;

			aliasNames = (String[]) assignerNode.getProperties(propertyName);

			if (null == aliasNames)
				continue;

			for (String aliasName : aliasNames) {
				aliasProjectName = projectName + "/" + aliasName;

				aliasProjects.add(aliasProjectName);
			}
		}

		int sz = aliasProjects.size();

		if (0 < sz && null != aliasComparator)
			Collections.sort(aliasProjects, aliasComparator);

		return aliasProjects.toArray(new String[sz]);
	}

	/**
	 * Returns true at the first project whose experiment node has the boolean metadata set;
	 * projects whose node cannot be found count as false.
	 */
	public static boolean isMetaSetInProject(String[] projects, String propertyName, MasterModel masterModel, NamedNode aNode) {
		if (null == projects || null == propertyName || null == aNode)
			return false;

		NamedNode expNode;
		for (String projectName : projects) {
			expNode = masterModel.getExpNode(projectName, aNode);

			if (null == expNode)
				continue;

			if (expNode.getBooleanMetaData(propertyName, false))
				return true;
		}

		return false;
	}

	public static RefParams getRefParams(NamedNode projectNode) {
		if (null == projectNode)
			return null;

		NamedNode dataFileNode = projectNode.getChildWithName("NMR Data File");
		if (null == dataFileNode)
			return null;

		String path = (String) dataFileNode.getProperty("path");
		String fileName = (String) dataFileNode.getProperty("fileName");

		if (null == fileName || fileName.length() == 0)
			return null;

		FDRealFile pipeFile = new FDRealFile(path, fileName);
		if (null == pipeFile)
			return null;

		// The cast requires getDataParams to return a RefParams instance, or a ClassCastException
		// follows.
		return (RefParams) pipeFile.getDataParams();
	}

	public RefParams getRefParams(String projectName) {
		if (null == projectName)
			return null;

		// The project is resolved relative to this panel's node, so propertyNode should be set
		// first.
		return getRefParams(masterModel.getExpNode(projectName, propertyNode));
	}

	protected void putAxisOrder(String projectName, String[] value) {
		if (null == projectName || null == axisOrderMap)
			return;

		axisOrderMap.put(projectName, value);
	}

	protected String[] getAxisOrder(String projectName) {
		if (null == projectName || null == axisOrderMap)
			return null;

		String[] axisOrder = null;
		// A cached non-null entry wins; a cached null falls through and the Assigner node is read
		// again.
		if (axisOrderMap.containsKey(projectName)) {
			axisOrder = axisOrderMap.get(projectName);
			if (null != axisOrder)
				return axisOrder;
		}

		NamedNode dataNode = masterModel.getExpNode(projectName, propertyNode);

		if (null == dataNode)
			return null;

		NamedNode assignerNode = dataNode.getChildWithName("Assigner");
		if (null == assignerNode)
			return null;

		axisOrder = (String[]) assignerNode.getProperties("axisOrder");

		if (null == axisOrder)
			return null;

		boolean addAxisOrder = null != axisOrder && axisOrder.length > 0;
		for (int i = 0; addAxisOrder && i < axisOrder.length; i++) {
			// The comparison with Undefined here is case-sensitive.
			if (null == axisOrder[i] || 0 == axisOrder[i].length() || "Undefined".equals(axisOrder[i])) {
				addAxisOrder = false;
			}
		}

		// Only complete orders are cached; an incomplete one yields null and is read again on the
		// next call.
		if (addAxisOrder) {
			axisOrderMap.put(projectName, axisOrder);
		} else {
			axisOrder = null;
		}

		return axisOrder;
	}

	/**
	 * Returns the index of axisName in the project's axis order, e.g. order {H, N, C} and axis C
	 * give 2; -99 means no project name, no order or no such axis.
	 */
	protected int getMatrixAxis(String projectName, String axisName) {
		if (null == projectName || null == axisName || null == axisOrderMap)
			return -99;

		String[] axisOrder = getAxisOrder(projectName);

		if (null == axisOrder)
			return -99;

		for (int i = 0; i < axisOrder.length; i++) {
			if (axisName.equals(axisOrder[i]))
				return i;
		}

		return -99;
	}

	public String getProjectName() {
		// inProjectName meta for study, may be null for object
		if (null == propertyNode)
			return "<Undefined>";

		// Starts from the parent, so the edited node's own name never becomes part of the project
		// name.
		NamedNode parentNode = (NamedNode) propertyNode.getParent();
		if (null == parentNode)
			return "<Undefined>";

		return getProjectName(parentNode);
	}

	// Add None at front
	// This canbe SLOW, it cycles through all nodes in a study
	// Do not call frequently
	public String[] getAllProjectsInStudy(NamedNode rootStudy) {
		if (null == rootStudy)
			return null;

		ArrayList<String> allProjects = new ArrayList<>(30);

		// Visits the nodes under rootStudy that carry inProjectName=true; only those also marked
		// isLeafProjectName add an entry, so intermediate study levels are not listed.
		Enumeration<NamedNode> enumerator = rootStudy.metaEnumeration("inProjectName", Boolean.TRUE);

		NamedNode aNode;
		String projectName;
		Object metaValue;

		allProjects.add("None");

		while (enumerator.hasMoreElements()) {
			aNode = enumerator.nextElement();

			metaValue = aNode.getMetaData("isLeafProjectName");
			if (null != metaValue && (Boolean) metaValue) {
				projectName = getProjectName(aNode);

				allProjects.add(projectName);
			}
		}

		return allProjects.toArray(new String[allProjects.size()]);
	}

	// Add None at front
	// This canbe SLOW, it cycles through all nodes in a study
	// Do not call frequently
	public String[] getAllProjectsInStudy() {
		if (null == propertyNode)
			return null;

		TreeNode[] pathToNode = propertyNode.getPath();
		if (null == pathToNode)
			return null;

		NamedNode rootStudy = null;

		String pathName;
		for (int i = 0; i < pathToNode.length && null == rootStudy; i++) {
			pathName = null;

			if (null != pathToNode[i] && pathToNode[i] instanceof NamedNode) {
				pathName = ((NamedNode) pathToNode[i]).getName();
			}

			// Picks the node just below Studies on the path, i.e. the study holding propertyNode;
			// if there is none, rootStudy stays null and the result is null.
			if (null != pathName && "Studies".equals(pathName) && i + 1 < pathToNode.length && null != pathToNode[i + 1]
					&& pathToNode[i + 1] instanceof NamedNode) {
				rootStudy = (NamedNode) pathToNode[i + 1];
			}
		}

		return getAllProjectsInStudy(rootStudy);
	}

	// Add None at front
	// This canbe SLOW, it cycles through all nodes in a file
	// Do not call frequently
	public String[] getAllProjectsInFile() {
		if (null == propertyNode)
			return null;

		TreeNode[] pathToNode = propertyNode.getPath();
		if (null == pathToNode)
			return null;

		NamedNode studiesNode = null;
		NamedNode rootStudy = null;

		// The search stops at the Studies node itself, so projects from all studies under it are
		// listed.
		for (int i = 0; i < pathToNode.length && null == studiesNode; i++) {
			if (null != pathToNode[i] && pathToNode[i] instanceof NamedNode && ((NamedNode) pathToNode[i]).getName().equals("Studies")) {
				studiesNode = (NamedNode) pathToNode[i];
			}
		}

		return getAllProjectsInStudy(studiesNode);
	}

	public void setTreeModelListener(PropertyPanelPathListener value) {
		treeModelListener = value;

		// value must not be null, because the listener is told about this panel at once.
		treeModelListener.setPropertyPanel(this);
	}

	public PropertyPanelPathListener getTreeModelListener() {
		return treeModelListener;
	}

	public void setStandAlone(boolean value) {
		standAlone = value;

		buildPanel();
	}

	public boolean isStandAlone() {
		return standAlone;
	}

	public void setWarningLabelText(String value) {
		warningLabel.setText(value);

		buildPanel();
	}

	public String getWarningLabelText() {
		return warningLabel.getText();
	}

	public void setHorizontalOffset(int value) {
		horizontalOffset = value;

		buildPanel();
	}

	public int getHorizontalOffset() {
		return horizontalOffset;
	}

	@Override
	public void itemStateChanged(ItemEvent obj) {
		// Any item change on a widget this panel listens to marks the panel modified, without
		// looking at the new value; the three document callbacks below do the same for text edits.
		setModified(true);
	}

	@Override
	public void insertUpdate(DocumentEvent obj) {
		setModified(true);
	}

	@Override
	public void removeUpdate(DocumentEvent obj) {
		setModified(true);
	}

	@Override
	public void changedUpdate(DocumentEvent obj) {
		setModified(true);
	}

}
