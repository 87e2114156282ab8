package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.FileChooserAction;
import gov.nih.dgarrett.jecand.graphics.actions.ShowStudyNamePanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.io.File;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Panel that shows the study name and optional group name as "study/group" and keeps the Study
 * button's action in step with them.
 */
public abstract class StudyConfigurationPanel extends PropertyPanel {
	protected JButton configFileButton, studyChooser;
	protected JTextField configFileField;
	protected JLabel studyValue;
	protected NamedNode groupNode;

	public StudyConfigurationPanel() {
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	}

	public StudyConfigurationPanel(int axis) {
		this(axis, (NamedNode)null);
	}

	public StudyConfigurationPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}

	public StudyConfigurationPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		configFileButton = new JButton("Startup File");
		configFileField = new JTextField();
		studyChooser = new JButton("Study");
		studyValue = new JLabel("Undefined");
		groupNode = null;
		ShowStudyNamePanel action = new ShowStudyNamePanel();
		action.setTreeNode(propertyNode);
		studyChooser.setAction(action);
		// setAction replaces the button text with the action's name, so the label is set again
		// afterwards.
		studyChooser.setText("Study");
	}

	protected void updateStudyNameValue() {
		if (null == propertyNode) {
			return;
		}
		if (null == studyValue) {
			return;
		}
		NamedNode filesNode;
		if (masterModel.isFileNode(propertyNode)) {
			filesNode = propertyNode;
		}
		else {
			filesNode = masterModel.getFileNode(propertyNode);
		}
		NamedNode expsNode = masterModel.fileNodeToExperimentsNode(filesNode);
		if (null == expsNode) {
			return;
		}
		StringBuilder sBuff = new StringBuilder();
		NamedNode studyNode = masterModel.fileNodeToStudyNode(filesNode);
		if (null != studyNode && null != studyNode.getName() && studyNode.getName().length() > 0) {
			sBuff.append(studyNode.getName());
		}
		// With exactly one experiment group, adopt it unless the cached group already belongs to
		// this experiments node. With several groups, the value from setGroupNode is kept.
		if (1 == expsNode.getChildCount() && (null == groupNode || expsNode != groupNode.getParent())) {
			groupNode = (NamedNode)expsNode.getFirstChild();
		}
		if (null != groupNode && null != groupNode.getName() && groupNode.getName().length() > 0) {
			if (sBuff.length() > 0) {
				sBuff.append("/");
			}
			sBuff.append(groupNode.getName());
		}

		// Either part is left out when empty: study "S1" and group "G" give "S1/G", and a group
		// alone gives "G".
		studyValue.setText(sBuff.toString());
		Action action = studyChooser.getAction();
		if (null != action && action instanceof ShowStudyNamePanel) {
			((ShowStudyNamePanel)action).setStudyName(sBuff.toString());
		}
	}

	protected void updateStudyNameNodes(String value) {
		if (null == value || null == propertyNode) {
			return;
		}
		// The first segment renames the root study node and the second renames the current group
		// node. Extra segments are ignored.
		String[] studyNames = value.split("/");
		if (null == studyNames || studyNames.length == 0 || null == studyNames[0]) {
			return;
		}
		NamedNode studyNode = masterModel.getRootStudyNode(propertyNode);
		// An empty study name is left out of the shown value, so a single segment then names the
		// current group node.
		if (1 == studyNames.length && null != groupNode
				&& (null == studyNode || null == studyNode.getName() || studyNode.getName().length() == 0)) {
			if (!studyNames[0].equals(groupNode.getName())) {
				groupNode.setName(studyNames[0]);
			}
			return;
		}
		if (null != studyNode && !studyNames[0].equals(studyNode.getName())) {
			studyNode.setName(studyNames[0]);
		}
		if (studyNames.length > 1 && null != studyNames[1] && null != groupNode && !studyNames[1].equals(groupNode.getName())) {
			groupNode.setName(studyNames[1]);
		}
	}

	public void setStudyName(String value) {
		studyValue.setText(value);
		Action action = studyChooser.getAction();
		if (null != action && action instanceof ShowStudyNamePanel) {
			((ShowStudyNamePanel)action).setStudyName(value);
		}
		// The label and the action are updated before the tree nodes are renamed.
		updateStudyNameNodes(value);
	}

	public String getStudyName() {
		String out;
		if (null == studyValue) {
			// Returns an empty string before the label exists, never null.
			out = new String();
		}
		else {
			out = studyValue.getText();
		}

		return out;
	}

	/**
	 * @see gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel#setPropertyNode(gov.nih.dgarrett.jecand.graphics.tree.NamedNode)
	 */
	@Override
	public void setPropertyNode(NamedNode value) {
		super.setPropertyNode(value);
		// studyChooser is still null if this override runs from the superclass constructor, so the
		// update is skipped then.
		if (null == studyChooser) {
			return;
		}
		updateStudyNameValue();
		Action action = studyChooser.getAction();
		if (null != action && action instanceof ShowStudyNamePanel) {
			((ShowStudyNamePanel)action).setTreeNode(value);
		}
		else {
			// The Study action is rebuilt if it was replaced, and the button text is restored as
			// in the constructor.
			ShowStudyNamePanel showStudyAction = new ShowStudyNamePanel();
			showStudyAction.setTreeNode(propertyNode);
			studyChooser.setAction(showStudyAction);
			studyChooser.setText("Study");
		}
	}

	public void setGroupNode(NamedNode value) {
		groupNode = value;
	}

	/**
	 * @return the groupNode
	 */
	public NamedNode getGroupNode() {
		return groupNode;
	}

	/**
	 * Writes the project list to owner and to every child of its windowViews node, so all views
	 * of the study show the same projects. Nothing is written when owner is null.
	 */
	protected void setProjectsOnViews(NamedNode owner, String[] projects) {
		if (null == owner) {
			return;
		}
		owner.setProperty(masterModel, "projects", projects);
		NamedNode viewsParent = owner.getChildWithName("windowViews");
		if (null == viewsParent) {
			return;
		}
		Enumeration<?> enu = viewsParent.children();
		while (enu.hasMoreElements()) {
			((NamedNode) enu.nextElement()).setProperty(masterModel, "projects", projects);
		}
	}

	/**
	 * The chooser of the study's file (the Startup/Config File button) or of the results file it
	 * writes (Results File). The file need not exist yet (a new study), so the chooser stays
	 * enabled.
	 */
	static FileChooserAction studyFileChooser(String name, JTextField configFileField) {
		FileChooserAction chooserAction = new FileChooserAction(name);
		chooserAction.setTextField(configFileField);
		chooserAction.setEnabled(true);
		return chooserAction;
	}

	/**
	 * The study's file as the config file field shows it: its folder and the files node's name
	 * plus ".xipp". setStudyFile reads it back.
	 */
	static String studyFileText(NamedNode filesNode) {
		return new File((String) filesNode.getMetaData("path"), filesNode.getName() + ".xipp").getPath();
	}

	/** Names the files node and its file after the file in the config file field. */
	static void setStudyFile(NamedNode filesNode, String configFileText) {
		File configFile = new File(configFileText);
		filesNode.setName(configFile.getName().replace(".xipp", ""));
		if (null != configFile.getParent()) {
			filesNode.putMetaData("path", configFile.getParent());
		}
		filesNode.putMetaData("fileName", filesNode.getName() + ".xipp");
	}
}
