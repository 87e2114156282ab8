/*
 * Shows an index tree of entities in a scroll pane with six buttons (New, Delete, Edit, Copy,
 * Rename and Show) and keeps their actions enabled to match the current tree selection.
 * setIndexModel installs the model into the tree. Both it and setTargetStudyNode call
 * updateActions, which creates any missing action once, hands each the tree, and then recomputes
 * enablement. Each selection change in the tree reruns the enablement rules, except a selection of
 * the model's root. Layout happens once: addPropertyComponents creates the scroll pane and
 * initPropertyComponents lays the buttons out around it.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.CopyEntityAction;
import gov.nih.dgarrett.jecand.graphics.actions.DeleteEntityAction;
import gov.nih.dgarrett.jecand.graphics.actions.EditEntityAction;
import gov.nih.dgarrett.jecand.graphics.actions.NewEntityAction;
import gov.nih.dgarrett.jecand.graphics.actions.RenameEntityAction;
import gov.nih.dgarrett.jecand.graphics.actions.ShowEntityAction;
import gov.nih.dgarrett.jecand.graphics.tree.IndexModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.NamedTreeNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithIndexTree;
import gov.nih.dgarrett.jecand.graphics.tree.WithTargetStudyNode;

import java.awt.Dimension;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

public class EntityPanel extends PropertyPanel implements TreeSelectionListener, ItemListener, WithTargetStudyNode {

	/**
	 * Null until setIndexModel is called; while it is null every action is disabled.
	 */
	protected IndexModel indexModel = null;
	/**
	 * A non-null value also allows New on a type node that is neither studies nor experiments and
	 * has no children yet.
	 */
	protected NamedNode targetStudyNode = null;
	protected JButton newButton = new JButton("New");
	/**
	 * Each action is created lazily by updateActions and drives its button; updateEnabledActions
	 * assumes all six exist.
	 */
	protected Action newAction = null;
	protected JButton showButton = new JButton("Show");
	protected Action showAction = null;
	protected JButton editButton = new JButton("Edit");
	protected Action editAction = null;
	protected JButton copyButton = new JButton("Copy");
	protected Action copyAction = null;
	protected JButton renameButton = new JButton("Rename");
	protected Action renameAction = null;
	protected JButton deleteButton = new JButton("Delete");
	protected Action deleteAction = null;
	protected JTree indexTree = new JTree();
	protected JScrollPane scrollPane = null;
	protected Dimension maxScrollSize = null;
	
	public EntityPanel() {
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	}
	
	public EntityPanel(int axis) {
		this(axis, (NamedNode)null);
	}
	
	public EntityPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}
	
	public EntityPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		// Replaces the superclass box size. The button widths and scroll sizes below are all
		// derived from this 260-pixel width.
		boxSize = new Dimension(260, 16);
		TreeSelectionModel selectionModel = indexTree.getSelectionModel();
		// Only one node can be selected at a time, so the enablement rules look at a single node.
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		indexTree.setRootVisible(false);
		indexTree.setShowsRootHandles(true);
		// The panel is its own selection listener; valueChanged reruns the enablement rules.
		indexTree.addTreeSelectionListener(this);
		// Builds only for an exact EntityPanel, leaving subclasses to build after their own field
		// initializers have run.
		if (getClass() == EntityPanel.class)
			buildPanel();
	}

	protected void updateDimensions() {
		if (null == scrollPane)
			return;
		// The height is 50 box rows; with the 260x16 box this gives 260x800 preferred. The maximum
		// is 4 times as wide and 10 times as tall, 1040x8000.
		Dimension scrollSize = new Dimension(boxSize.width, boxSize.height * 50);
		maxScrollSize = new Dimension(scrollSize.width * 4, scrollSize.height * 10);
		scrollPane.setPreferredSize(scrollSize);
		scrollPane.setMinimumSize(scrollSize);
		scrollPane.setMaximumSize(maxScrollSize);
	}
	
	public void buildPanel() {
		addPropertyComponents();
	}

	protected void initPropertyComponents(Dimension[] buttonSize) {
		// Needs the scroll pane made by addPropertyComponents; without it nothing is laid out.
		if (null == scrollPane)
			return;
		updateDimensions();
		// add New, Delete and Edit buttons
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalGlue());
		// Buttons in the same position of both rows share a size, so New/Copy, Delete/Rename and
		// Edit/Show line up as columns.
		newButton.setMinimumSize(buttonSize[0]);
		newButton.setMaximumSize(buttonSize[0]);
		newButton.setPreferredSize(buttonSize[0]);
		aBox.add(newButton);
		aBox.add(Box.createHorizontalStrut(4));
		deleteButton.setMinimumSize(buttonSize[1]);
		deleteButton.setMaximumSize(buttonSize[1]);
		deleteButton.setPreferredSize(buttonSize[1]);
		aBox.add(deleteButton);
		aBox.add(Box.createHorizontalStrut(4));
		editButton.setMinimumSize(buttonSize[2]);
		editButton.setMaximumSize(buttonSize[2]);
		editButton.setPreferredSize(buttonSize[2]);
		aBox.add(editButton);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		aBox.add(Box.createHorizontalGlue());
		add(Box.createVerticalStrut(2));

		// add Copy, Rename and Show buttons
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalGlue());
		copyButton.setMinimumSize(buttonSize[0]);
		copyButton.setMaximumSize(buttonSize[0]);
		copyButton.setPreferredSize(buttonSize[0]);
		aBox.add(copyButton);
		aBox.add(Box.createHorizontalStrut(4));
		renameButton.setMinimumSize(buttonSize[1]);
		renameButton.setMaximumSize(buttonSize[1]);
		renameButton.setPreferredSize(buttonSize[1]);
		aBox.add(renameButton);
		aBox.add(Box.createHorizontalStrut(4));
		showButton.setMinimumSize(buttonSize[2]);
		showButton.setMaximumSize(buttonSize[2]);
		showButton.setPreferredSize(buttonSize[2]);
		aBox.add(showButton);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		aBox.add(Box.createHorizontalGlue());
		add(Box.createVerticalStrut(6));
		// add separator
		add(new JSeparator(SwingConstants.HORIZONTAL));
		add(Box.createVerticalStrut(6));
		// add scroll pane
		add(scrollPane);
	}

	protected void addPropertyComponents() {
		int outerColumn = 75;
		// use crude formula to divide space between two columns
		int midColumn = boxSize.width - 2 * outerColumn - 12;
		Dimension[] buttonSize = new Dimension[3];
		buttonSize[0] = new Dimension(outerColumn, labelSize.height);
		buttonSize[1] = new Dimension(midColumn, labelSize.height);
		buttonSize[2] = new Dimension(outerColumn, labelSize.height);
		// Laying out only when the scroll pane was missing keeps repeated calls from adding the
		// components twice.
		if (null == scrollPane) {
			scrollPane = new JScrollPane(indexTree);
			initPropertyComponents(buttonSize);
		}
	}

	public void updateContainer() {
		// There is nothing to load from the node, so only the modified flag is reset.
		setModified(false);
	}

	/** This method enables or disables actions based on which node in the index is selected. */
	protected void updateEnabledActions() {
		// Requires updateActions to have created all six actions first. Without an index model
		// every action is off.
		if (null == indexModel) {
			newAction.setEnabled(false);
			editAction.setEnabled(false);
			renameAction.setEnabled(false);
			deleteAction.setEnabled(false);
			copyAction.setEnabled(false);
			showAction.setEnabled(false);
			return;
		}
		NamedNode selectedNode = IndexModel.selectedNode(indexTree);
		// With nothing selected, only New can be on. It is enabled when a studies-by-file root
		// exists, or otherwise when the model has exactly one entity type whose root has a
		// non-null first child.
		if (null == selectedNode) {
			NamedNode aNode = indexModel.getRootEntityNode(MasterModel.STUDIESBYFILE);
			newAction.setEnabled(false);
			if (null != aNode)
				newAction.setEnabled(true);
			else { // check if only one entity type
				List<String> entityTypes = indexModel.getAllEntityTypes();
				if (1 == entityTypes.size()) {
					String entityTypeName = entityTypes.get(0);
					NamedNode entityTypeNode = indexModel.getRootEntityNode(entityTypeName);
					if (null != entityTypeNode && entityTypeNode.getChildCount() > 0)  // some child exist
						newAction.setEnabled(null != entityTypeNode.getChildAt(0));
				}
			}
			editAction.setEnabled(false);
			renameAction.setEnabled(false);
			deleteAction.setEnabled(false);
			copyAction.setEnabled(false);
			showAction.setEnabled(false);
			return;
		}
		// find entity type
		NamedNode entityTypeNode = indexModel.getEntityTypeNode(selectedNode);
		// find node type
		boolean isStudies = indexModel.isStudiesNode(entityTypeNode);
		boolean isExps = indexModel.isExperimentsNode(entityTypeNode);
		// Any entity type other than studies or experiments counts as a property type.
		boolean isProp = !isStudies && !isExps;
		// When a type node itself is selected, New is allowed for studies and never for
		// experiments. For other types it needs a target study or existing entries; for example,
		// an empty property type with no target study leaves New off.
		if (selectedNode == entityTypeNode) {
			newAction.setEnabled(isStudies || (!isExps && (null != targetStudyNode || entityTypeNode.getChildCount() > 0)) );
			editAction.setEnabled(false);
			renameAction.setEnabled(false);
			deleteAction.setEnabled(false);
			copyAction.setEnabled(false);
			showAction.setEnabled(false);
			return;
		}
		// if property node
		int countValueNodes = 0;
		// For a property, counts the value nodes that use it across the affected studies; a
		// property still in use cannot be deleted.
		if (isProp) {
			String propertyName = indexModel.getPropertyName(selectedNode);
			String propertyType = entityTypeNode.getName();
			List<NamedNode> studyNodes = indexModel.getStudyNodesAffected(selectedNode);
			List<NamedNode> valueNodes = masterModel.getValueNodesForProperty(propertyName, propertyType, studyNodes);
			countValueNodes = valueNodes.size();
		}
		// selectedNode always differs from entityTypeNode here, so deletion hinges on the type not
		// being experiments and on zero uses. For example, a property with 2 values keeps Delete
		// off.
		boolean deleteOK = !isExps && (selectedNode != entityTypeNode) && (0 == countValueNodes);
		NamedNode entityNode = indexModel.getEntityNode(selectedNode);
		NamedNode fileNode = masterModel.getFileNode(entityNode);
		// Rename is refused when the selected node, its entity node or that entity's file node is
		// a NamedTreeNode.
		boolean renameOK = !(fileNode instanceof NamedTreeNode) && !(selectedNode instanceof NamedTreeNode) && !(entityNode instanceof NamedTreeNode);
		// For a non-type node, Edit and Copy are always on, Show only for studies and experiments,
		// and New for everything except experiments.
		newAction.setEnabled(!isExps);
		showAction.setEnabled(isStudies || isExps);
		editAction.setEnabled(true);
		copyAction.setEnabled(true);
		renameAction.setEnabled(renameOK);
		deleteAction.setEnabled(deleteOK);
	}

	protected void updateActions() {
		if (null == newAction) {
			// setAction replaces the button text with the action's name, so the original label is
			// saved and restored.
			String text = newButton.getText();
			newAction = new NewEntityAction(text);
			newButton.setAction(newAction);
			newButton.setText(text);
		}
		// The tree and target study are pushed on every call, not only on creation, so a changed
		// tree or study reaches actions that already exist.
		if (newAction instanceof WithIndexTree)
			((WithIndexTree)newAction).setIndexTree(indexTree);
		if (newAction instanceof WithTargetStudyNode)
			((WithTargetStudyNode)newAction).setTargetStudyNode(targetStudyNode);
		if (null == showAction) {
			String text = showButton.getText();
			showAction = new ShowEntityAction(text);
			showButton.setAction(showAction);
			showButton.setText(text);
		}
		if (showAction instanceof WithIndexTree)
			((WithIndexTree)showAction).setIndexTree(indexTree);
		if (null == editAction) {
			String text = editButton.getText();
			editAction = new EditEntityAction(text);
			editButton.setAction(editAction);
			editButton.setText(text);
		}
		if (editAction instanceof WithIndexTree)
			((WithIndexTree)editAction).setIndexTree(indexTree);
		if (null == copyAction) {
			String text = copyButton.getText();
			copyAction = new CopyEntityAction(text);
			copyButton.setAction(copyAction);
			copyButton.setText(text);
		}
		if (copyAction instanceof WithIndexTree)
			((WithIndexTree)copyAction).setIndexTree(indexTree);
		if (null == renameAction) {
			String text = renameButton.getText();
			renameAction = new RenameEntityAction(text);
			renameButton.setAction(renameAction);
			renameButton.setText(text);
		}
		if (renameAction instanceof WithIndexTree)
			((WithIndexTree)renameAction).setIndexTree(indexTree);
		if (null == renameAction) {
			String text = renameButton.getText();
			renameAction = new RenameEntityAction(text);
			renameButton.setAction(renameAction);
			renameButton.setText(text);
		}
		if (renameAction instanceof WithIndexTree)
			((WithIndexTree)renameAction).setIndexTree(indexTree);
		if (null == deleteAction) {
			String text = deleteButton.getText();
			deleteAction = new DeleteEntityAction(text);
			deleteButton.setAction(deleteAction);
			deleteButton.setText(text);
		}
		if (deleteAction instanceof WithIndexTree)
			((WithIndexTree)deleteAction).setIndexTree(indexTree);
		// Enablement is recomputed last, once every action exists.
		updateEnabledActions();
	}
	
	public void setIndexModel(IndexModel value) {
		indexModel = value;
		// A null model leaves the tree's previous model in place, but updateActions then disables
		// every action.
		if (null != indexModel && null != indexTree) {
			indexTree.setModel(indexModel);
			indexModel.setIndexTree(indexTree);
		}
		updateActions();
	}
	
	public IndexModel getIndexModel() {
		return indexModel;
	}

	public void setTargetStudyNode(NamedNode value) {
		targetStudyNode = value;
		// Re-pushes the study to the New action and recomputes whether New is allowed.
		updateActions();
	}
	
	public NamedNode getTargetStudyNode() {
		return targetStudyNode;
	}
	
	public JTree getIndexTree() {
		return indexTree;
	}

	public void valueChanged(TreeSelectionEvent event) {
		if (null == event)
			return;
		// Events from any source other than the index tree are ignored.
		Object source = event.getSource();
		// intercept selections in the index tree
		if (null == source || source != indexTree)
			return;
		// ignore selections to root
		if (null != indexModel && null != indexTree && indexModel.getRoot() == IndexModel.selectedNode(indexTree)) {
			// A selection of the model's root returns here, so enablement stays as it was.
			return;
		}
		// update other elements based on selection
		updateEnabledActions();
	}
}
