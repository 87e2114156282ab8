/*
 * Shows and edits a two-part study name, "parent/first child", taken from the experiments node
 * that the model reaches from the current property node's file node. updateStudyNameValue reads
 * the tree into the label and into the ShowStudyNamePanel action on the study button. setStudyName
 * goes the other way, pushing a typed name to the label, the action and the tree nodes.
 * setPropertyNode runs the superclass first, then refreshes the name and rebinds the action to the
 * new node.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ShowStudyNamePanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public abstract class StudyConfigurationPanel extends PropertyPanel
{
	protected JButton configFileButton = new JButton("Startup File");
	protected JTextField configFileField = new JTextField();

	protected JButton studyChooser = new JButton("Study");
	protected JLabel studyValue = new JLabel("Undefined");

	public StudyConfigurationPanel()
	{
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	}
	
	public StudyConfigurationPanel(int majorAxis)
	{
		this(majorAxis, (NamedNode)null);
	}
	
	public StudyConfigurationPanel(NamedNode propNode)
	{
		this(BoxLayout.Y_AXIS, propNode);
	}
	
	/**
	 * Binds a new ShowStudyNamePanel action to the node; the text is set again afterwards because
	 * Swing takes the button text from the action when setAction installs it.
	 */
	public StudyConfigurationPanel(int majorAxis, NamedNode propNode)
	{
		super(majorAxis, propNode);

		ShowStudyNamePanel action = new ShowStudyNamePanel();
		action.setTreeNode(propNode);
		studyChooser.setAction(action);
		studyChooser.setText("Study");
	}

	/**
	 * Joins the name of the experiments node's parent and of its first child, adding a "/" only if
	 * something was already appended. A parent "ProjA" and first child "Exp1" give "ProjA/Exp1".
	 * With no property node or no experiments node, the label and action keep their old text.
	 */
	protected void updateStudyNameValue()
	{
		if(null == propertyNode || null == studyValue)
			return;
		
		NamedNode filesNode;
		
		// A file node is used as is; any other node is mapped to its file node by the model.
		if(masterModel.isFileNode(propertyNode))
			filesNode = propertyNode;
		else
			filesNode = masterModel.getFileNode(propertyNode);
		
		NamedNode expsNode = masterModel.fileNodeToExperimentsNode(filesNode);

		if(null == expsNode)
			return;
		
		StringBuilder sBuff = new StringBuilder();
			NamedNode aNode = (NamedNode)expsNode.getParent();
		
		if(null != aNode)
			sBuff.append(aNode.getName());
		
		aNode = (NamedNode)expsNode.getChildAt(0);
		if(null != aNode)
		{
			if(sBuff.length() > 0)
				sBuff.append("/");
			
			sBuff.append(aNode.getName());
		}
		
		studyValue.setText(sBuff.toString());
		
		// Tell the study name panel if the Action is not null
		Action action = studyChooser.getAction();
		
		if(null != action && action instanceof ShowStudyNamePanel)
			((ShowStudyNamePanel)action).setStudyName(sBuff.toString());
	}
	
	/**
	 * Reverse of updateStudyNameValue: the first "/" part renames the experiments node's parent,
	 * the second renames its first child, and later parts are ignored. propertyNode is resolved to
	 * its file node first, as in updateStudyNameValue.
	 */
	protected void updateStudyNameNodes(String value)
	{
		if(null == value)
			return;
		
		NamedNode filesNode = propertyNode;
		if(null != propertyNode && !masterModel.isFileNode(propertyNode))
			filesNode = masterModel.getFileNode(propertyNode);
		
		NamedNode expsNode = masterModel.fileNodeToExperimentsNode(filesNode);

		if(null == expsNode)
			return;
		
		// "ProjA/Exp1" splits into two parts and renames both nodes, while "ProjA" alone renames
		// only the parent.
		String[] studyNames = value.split("/");
		
		if(null == studyNames || studyNames.length == 0 || null == studyNames[0])
			return;
		
		NamedNode aNode = (NamedNode)expsNode.getParent();
		
		if(null != aNode)
			aNode.setName(studyNames[0]);
		
		aNode = (NamedNode)expsNode.getChildAt(0);
		if(studyNames.length > 1 && null != studyNames[1] && null != aNode)
			aNode.setName(studyNames[1]);
	}
	
	/**
	 * The display and action change before the tree; if no experiments node is found, they still
	 * change but the tree does not.
	 */
	public void setStudyName(String value)
	{
		studyValue.setText(value);
		
		Action action = studyChooser.getAction();
		
		if(null != action && action instanceof ShowStudyNamePanel)
			((ShowStudyNamePanel)action).setStudyName(value);
		
		updateStudyNameNodes(value);
	}
	
	public String getStudyName()
	{
		// Returns an empty string rather than null when the label is absent.
		if(null == studyValue)
			return new String();
		
		return studyValue.getText();
	}
	
	public void setPropertyNode(NamedNode value)
	{
		super.setPropertyNode(value);
		
		// If this is called while the PropertyPanel constructor runs, this class's field
		// initializers have not run yet and studyChooser is still null, so the guard makes that
		// call a no-op.
		if(null == studyChooser)
			return;

		// Runs after super.setPropertyNode so that it reads the new propertyNode.
		updateStudyNameValue();
		
		Action action = studyChooser.getAction();
		
		if(null != action && action instanceof ShowStudyNamePanel)
			((ShowStudyNamePanel)action).setTreeNode(value);
		else
		{
			ShowStudyNamePanel showStudyAction = new ShowStudyNamePanel();
			showStudyAction.setTreeNode(propertyNode);
			studyChooser.setAction(showStudyAction);
			studyChooser.setText("Study");
		}
	}

}
