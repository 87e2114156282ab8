/*
 * Shows the children of the master model's Active/Processes/byID node as a table with one row per
 * process: a status button, the name, the start time, the elapsed time and a Remove or Terminate
 * button. The constructor finds or creates that node and registers a path listener on it.
 * updateContainer then calls importProcessNodes, which sizes the parallel component arrays to the
 * child count, copies each node's properties into them, and lays the panel out again through
 * buildPanel when any array was reallocated. Row i of every array describes child i of byIDNode.
 * The three top buttons and each row's button ask the user to confirm, then remove nodes or stop
 * their Execute objects, and then import again.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.ConfirmTerminateProcess;
import gov.nih.dgarrett.jecand.graphics.actions.ShowProcessPanel;
import gov.nih.dgarrett.jecand.graphics.event.PropertyPanelPathListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Execute;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

/** Create a Visual Execute Environment to manage a list of running Processes. 
 *  This Property Panel will visual the contents of $Active/Processes/byID.
 */
public class ActiveProcesses extends PropertyPanel {
	/**
	 * Set whenever a component array is reallocated, so importProcessNodes calls buildPanel;
	 * addPropertyComponents clears it once the rows are laid out.
	 */
	protected boolean rebuildPanel = true;
	
	/**
	 * Parent whose children are the process nodes; it stays null while masterModel is null, and
	 * the import and every action then return early.
	 */
	protected NamedNode byIDNode = null;
	/**
	 * One action instance is shared by every row's action button; the clicked row is found from
	 * the button's text and action command, not from the action.
	 */
	protected RemoveTerminateAction removeTerminate = new RemoveTerminateAction();
	
	protected JButton purgeAllCompleted = new JButton("Purge All Completed");
	protected JButton purgeAllTerminated = new JButton("Purge All Terminated");
	protected JButton terminateAllRunning = new JButton("Terminate All Running");
	
    protected JLabel nameLabel = new JLabel("Name");
	protected JLabel statusLabel = new JLabel("Status");
	protected JLabel startedLabel = new JLabel("Started");
	protected JLabel elapsedLabel = new JLabel("Elapsed");
	protected JLabel actionLabel = new JLabel("Action");
	
	/**
	 * Parallel per-row arrays, each sized by checkCreateComponents or importProcessNodes to
	 * byIDNode's child count; index i in every array refers to the same process.
	 */
	protected JLabel[] nameList = null;
	protected NamedNode[] processNodes = null;
	protected JButton[] statusButtons = null;
	protected JLabel[] startedList = null;
	protected JLabel[] elapsedList = null;
	protected JButton[] actionButtons = null;
	
	/**
	 * Created on the first addPropertyComponents call and holding the bulk buttons, header and
	 * scroll pane; it is added to the panel only then, so later rebuilds only refill scrollView.
	 */
	protected Box propComponents = null;
	/**
	 * Emptied and refilled with one row box per process on each rebuild.
	 */
	protected Box scrollView = Box.createVerticalBox();
    protected JScrollPane scrollPane = new JScrollPane(scrollView);
	
public ActiveProcesses() {
	this(BoxLayout.Y_AXIS, null);
}
public ActiveProcesses(int axis) {
	this(axis, null);
}
public ActiveProcesses(NamedNode propertyNode) {
	this(BoxLayout.Y_AXIS, propertyNode);
}
/**
 * byIDNode must exist before updateContainer imports its children, and initComponents must attach
 * the actions before the buttons are laid out.
 */
public ActiveProcesses(int axis, NamedNode propertyNode) {
	super(axis, propertyNode);

	initByIDNode();

	// Every row and the header get this fixed 750 by 16 size; its height also sets the scroll pane
	// height in addPropertyComponents.
	boxSize = new Dimension(750, 16);
	initComponents();
	
	// Ensures the first import lays out the panel.
	rebuildPanel = true;
	updateContainer();
} /** If both byIDNode and nodeList arrays are defined and contain the may nodes, return true. 
   *  if either are null or don't have matching node counts, false will be return.
   */

public boolean componentsExists() {
	// Retries the lookup, so a panel created without a master model can still report ready once
	// one is set.
	if(null == byIDNode) initByIDNode();
	
	// An empty process list still passes, because zero-length arrays match, so the header and an
	// empty scroll area are still built.
	if(
		   (null != byIDNode) &&
		   (null != processNodes) && (null != nameList) &&
		   (null != startedList) && (null != elapsedList) &&
		   (null != actionButtons) &&
		   (processNodes.length == nameList.length) &&
		   (processNodes.length == startedList.length) &&
		   (processNodes.length == elapsedList.length) &&
		   (processNodes.length == actionButtons.length) 
	)
		return true;

	return false;
} /** Init the ByID node for Master Model tracking where processing information
   *  is to be collected.
   */

protected void initByIDNode() {
	// With no master model nothing can be found, and byIDNode stays null.
	if(null == masterModel) return;
	
	NamedNode activeNode = masterModel.getActiveNode();
	// Creates Processes and then byID under the Active node when they are missing, so there is
	// always a node to watch once a model is present.
	NamedNode procNode = activeNode.getChildWithName("Processes");
	if(null == procNode) 
		procNode = activeNode.createNamedNode(masterModel, "Processes", activeNode.getParentNodeClass());
	
	byIDNode = procNode.getChildWithName("byID");
	if(null == byIDNode)
		byIDNode = procNode.createNamedNode(masterModel, "byID", activeNode.getParentNodeClass());
	
	// The listener follows byIDNode's path; setMasterModel removes it from the old model before
	// this adds it to the new one.
	setTreeModelListener(new PropertyPanelPathListener());
	treeModelListener.setTreePath(byIDNode.getTreePath());
	masterModel.addTreeModelListener(treeModelListener);
} /** initialize the User Components used.
   */

protected void initComponents() {
	// setAction replaces the button text with the action name, here the state key, so each label
	// is set again right after.
	purgeAllCompleted.setAction(new PurgeAllAction("Completed"));
	purgeAllCompleted.setText("Purge All Completed");
	
	purgeAllTerminated.setAction(new PurgeAllAction("Terminated"));
	purgeAllTerminated.setText("Purge All Terminated");
	
	terminateAllRunning.setAction(new TerminateAllRunning());
	terminateAllRunning.setText("Terminate All Running");
} /** Add the Property List Table headings for the columns.
   */

protected void addHeaderComponents(
	final JComponent container,
	final Dimension nameSize, final Dimension statusSize, 
	final Dimension startedSize, final Dimension elapsedSize, 
	final Dimension actionSize
) {
	// The header is skipped until the byID node and the arrays exist.
	if(!componentsExists()) return;
	
	Box aBox = Box.createHorizontalBox();
	aBox.setMinimumSize(boxSize);
	aBox.setMaximumSize(boxSize);
	aBox.setPreferredSize(boxSize);

    // Status comes before name here, matching the order in which addTableComponents places each
    // row's cells.
    statusLabel.setMinimumSize(statusSize);
    statusLabel.setMaximumSize(statusSize);
    statusLabel.setPreferredSize(statusSize);
    statusLabel.setHorizontalAlignment(JLabel.CENTER);
    aBox.add(statusLabel);
	aBox.add(Box.createHorizontalStrut(horizontalOffset));
            
    nameLabel.setMinimumSize(nameSize);
    nameLabel.setMaximumSize(nameSize);
    nameLabel.setPreferredSize(nameSize);
    nameLabel.setHorizontalAlignment(JLabel.CENTER);
    aBox.add(nameLabel);
	aBox.add(Box.createHorizontalStrut(horizontalOffset));
            
    startedLabel.setMinimumSize(startedSize);
    startedLabel.setMaximumSize(startedSize);
    startedLabel.setPreferredSize(startedSize);
    startedLabel.setHorizontalAlignment(JLabel.CENTER);
    aBox.add(startedLabel);
	aBox.add(Box.createHorizontalStrut(horizontalOffset));
            
    elapsedLabel.setMinimumSize(elapsedSize);
    elapsedLabel.setMaximumSize(elapsedSize);
    elapsedLabel.setPreferredSize(elapsedSize);
    elapsedLabel.setHorizontalAlignment(JLabel.CENTER);
    aBox.add(elapsedLabel);
	aBox.add(Box.createHorizontalStrut(horizontalOffset));

    actionLabel.setMinimumSize(actionSize);
    actionLabel.setMaximumSize(actionSize);
    actionLabel.setPreferredSize(actionSize);
    actionLabel.setHorizontalAlignment(JLabel.CENTER);
    aBox.add(actionLabel);
	aBox.add(Box.createHorizontalStrut(horizontalOffset));

    container.add(aBox);
    container.add(Box.createVerticalStrut(6));
}
	/** rowID == index into the the arrays to extract the components to add to the row.
	 */

protected void addTableComponents(
	final JComponent container,
	final Box rowBox,
	final int rowID,
	final Dimension nameSize, final Dimension statusSize, 
	final Dimension startedSize, final Dimension elapsedSize, 
	final Dimension actionSize
) { 
	// rowID must be valid for every array. Each cell gets equal minimum, maximum and preferred
	// sizes so BoxLayout keeps the columns under the header widths.
	statusButtons[rowID].setMinimumSize(statusSize);
	statusButtons[rowID].setMaximumSize(statusSize);
	statusButtons[rowID].setPreferredSize(statusSize);
	rowBox.add(statusButtons[rowID]);
	rowBox.add(Box.createHorizontalStrut(horizontalOffset));
	            
	nameList[rowID].setMinimumSize(nameSize);
	nameList[rowID].setMaximumSize(nameSize);
	nameList[rowID].setPreferredSize(nameSize);
	rowBox.add(nameList[rowID]);
	rowBox.add(Box.createHorizontalStrut(horizontalOffset));
             
	startedList[rowID].setMinimumSize(startedSize);
	startedList[rowID].setMaximumSize(startedSize);
	startedList[rowID].setPreferredSize(startedSize);
	rowBox.add(startedList[rowID]);
	rowBox.add(Box.createHorizontalStrut(horizontalOffset));
             
	elapsedList[rowID].setMinimumSize(elapsedSize);
	elapsedList[rowID].setMaximumSize(elapsedSize);
	elapsedList[rowID].setPreferredSize(elapsedSize);
	// Only the elapsed cell is centered; the name and started cells keep their default alignment.
	elapsedList[rowID].setHorizontalAlignment(JLabel.CENTER);
	rowBox.add(elapsedList[rowID]);
	rowBox.add(Box.createHorizontalStrut(horizontalOffset));
             
     actionButtons[rowID].setMinimumSize(actionSize);
     actionButtons[rowID].setMaximumSize(actionSize);
     actionButtons[rowID].setPreferredSize(actionSize);
     rowBox.add(actionButtons[rowID]);
     rowBox.add(Box.createHorizontalStrut(horizontalOffset));
     container.add(rowBox);
     container.add(Box.createVerticalStrut(4));
 } /** Add the Components to the the PropertyPanel to display properties for the current node.
   */

@Override
protected void addPropertyComponents() {
	if(!componentsExists()) return;
	
	final int prefVgap = 8;

	// Column widths add up to 630 pixels plus the strut gaps, and every height follows the label
	// height from the superclass.
	Dimension nameSize = new Dimension(150, labelSize.height);
	Dimension statusSize = new Dimension(120, labelSize.height);
	Dimension startedSize = new Dimension(180, labelSize.height);
	Dimension elapsedSize = new Dimension(80, labelSize.height);
	Dimension actionSize = new Dimension(100, labelSize.height);
	
    // Runs only once; later rebuilds keep the same top section and header.
    if(null == propComponents) {
		propComponents = Box.createVerticalBox();
		initPropertyComponents(nameSize, statusSize, startedSize, elapsedSize, actionSize);
    }
     
	// Sizes the scroll pane for five rows: with a row height of 16 and a gap of 8 this is
	// 5*(8+16)=120 pixels. Minimum and maximum are equal, so the pane scrolls instead of growing.
	int numRowDisp = 5;
	Dimension minScrollSize =
		new Dimension(boxSize.width, numRowDisp*(prefVgap + boxSize.height));
	Dimension maxScrollSize =
		new Dimension(boxSize.width, numRowDisp*(prefVgap + boxSize.height));
	
	// Old row boxes are removed before the current components are added again in child order.
	scrollView.removeAll();
	for(int i = 0; i < nameList.length; i++) {
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
	
		addTableComponents(
			scrollView,
			aBox,
			i, nameSize, statusSize, startedSize, elapsedSize, actionSize
		);
	}
	
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setMinimumSize( minScrollSize);
    scrollPane.setMaximumSize( minScrollSize);
    scrollPane.setPreferredSize( maxScrollSize);
    
	rebuildPanel = false;
} /** initialize the property panel to display most values. This is used to position
   *  all of the components used in the Property Panel and for the creation of the
   *  initial elements required for the property panel.
   */

 protected void initPropertyComponents(
 	final Dimension nameSize, final Dimension statusSize, 
 	final Dimension startedSize, final Dimension elapsedSize, 
 	final Dimension actionSize
 ) {
	// The top row spreads the three bulk buttons with glue between and around them.
	Box aBox = Box.createHorizontalBox();
	aBox.setMinimumSize(boxSize);
	aBox.setMaximumSize(boxSize);
	aBox.setPreferredSize(boxSize);

    aBox.add(Box.createHorizontalGlue());
    aBox.add(purgeAllCompleted);
    aBox.add(Box.createHorizontalGlue());
    aBox.add(purgeAllTerminated);
	aBox.add(Box.createHorizontalGlue());
    aBox.add(terminateAllRunning);
    aBox.add(Box.createHorizontalGlue());
    
    propComponents.add(aBox);
    propComponents.add(Box.createVerticalStrut(6));

    propComponents.add(Box.createVerticalStrut(4));
    propComponents.add(new JSeparator(JSeparator.HORIZONTAL));
    propComponents.add(Box.createVerticalStrut(6));
    
    addHeaderComponents(
    	propComponents, 
    	nameSize, statusSize, startedSize, elapsedSize, actionSize
    );
    // The scroll pane wraps scrollView, whose rows addPropertyComponents fills after this returns.
    propComponents.add(scrollPane);

    propComponents.add(Box.createVerticalStrut(6));

    // Added to the panel only once, because this runs only when propComponents was null.
    add(propComponents);
}
@Override
public void buildPanel() {
    addPropertyComponents();
}
@Override
public void updateContainer() {
	// Imports first so the layout is current before revalidate and repaint; the modified flag is
	// cleared afterwards.
	importProcessNodes();
	revalidate();
	repaint();
	
	setModified(false);
}
/**
 * Each array is replaced separately, with new empty components, when its length differs from
 * procCount. Old components and their actions are dropped, and importProcessNodes attaches new
 * ones. For example, going from 3 to 4 processes replaces all five arrays and marks a rebuild.
 */
protected void checkCreateComponents(final int procCount) {
	if((null == nameList) || (nameList.length != procCount)) {
    	nameList = new JLabel[procCount];
		for(int i = 0; i < procCount; i++)
			nameList[i] = new JLabel();
		rebuildPanel = true;
	}
	
	if((null == statusButtons) || (statusButtons.length != procCount)) {
	   	statusButtons = new JButton[procCount];
		for(int i = 0; i < procCount; i++) 
			statusButtons[i] = new JButton();
		rebuildPanel = true;
	}
	
	if((null == startedList) || (startedList.length != procCount)) {
		startedList = new JLabel[procCount];
		for(int i = 0; i < procCount; i++)
			startedList[i] = new JLabel();
		rebuildPanel = true;
	}
	
	if((null == elapsedList) || (elapsedList.length != procCount)) {
		elapsedList = new JLabel[procCount];
		for(int i = 0; i < procCount; i++)
			elapsedList[i] = new JLabel();
		rebuildPanel = true;
	}
	
	if((null == actionButtons) || (actionButtons.length != procCount)) {
		actionButtons = new JButton[procCount];
		for(int i = 0; i < procCount; i++)
			actionButtons[i] = new JButton();
		rebuildPanel = true;
	}
} /** Read all of the properties for a process that are to be displayed.
   *  The values will be copied to this panel's variables
   *  and bound to the display interface.
   */

protected synchronized void importProcessNodes() {         
	if(null == byIDNode) return;
	
	// Zero children gives zero-length arrays and an empty table.
	int procCount = byIDNode.getChildCount();
	
	checkCreateComponents(procCount);
	
	if((null == processNodes) || (procCount != processNodes.length)) {
		processNodes = new NamedNode[procCount];
		rebuildPanel = true;
	}

	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
	for(int i = 0; i < procCount; i++) {
		// Row i is the i-th child in the tree's current order, so removing a node shifts later
		// rows up.
		processNodes[i] = (NamedNode)byIDNode.getChildAt(i);
		
		nameList[i].setText((String)processNodes[i].getProperty("name"));
		
		long startTime;
		// A missing or non-numeric startTime falls back to the current time, so the started cell
		// shows now and the elapsed cell either keeps its old text or reads zero.
		Object obj = processNodes[i].getProperty("startTime");
		if((null == obj) || !(obj instanceof Number)) 
			startTime = System.currentTimeMillis();
		else startTime = ((Number)obj).longValue();
		startedList[i].setText(dateFormat.format(startTime));
		
		updateElapsedText(i, startTime);
		
		String state = (String)processNodes[i].getProperty("state");
		// A node without a state is treated as not started, which offers Terminate.
		if(null == state) state = "Not Started";
		
		Action action = statusButtons[i].getAction();
		// Reuses an existing ShowProcessPanel action and binds it to the current node each time,
		// because row positions can shift between imports.
		if((null == action) || !(action instanceof ShowProcessPanel)) {
			action = new ShowProcessPanel();
			statusButtons[i].setAction(action);
		}
		((ShowProcessPanel)action).setTreeNode(processNodes[i]);
		((ShowProcessPanel)action).setMasterModel(masterModel);
		// The text is set after setAction, which would otherwise replace it with the action name.
		statusButtons[i].setText(state);
		
		action = actionButtons[i].getAction();
		if((null == action) || !(action instanceof RemoveTerminateAction)) {
			actionButtons[i].setAction(removeTerminate);
		}
		
		// The node name becomes the action command; RemoveTerminateAction uses it to look the node
		// up under byIDNode.
		actionButtons[i].getModel().setActionCommand(processNodes[i].getName());
		actionButtons[i].setActionCommand(processNodes[i].getName());
		
		// Running or not-started rows offer Terminate and any other state offers Remove. The
		// action handler branches on this exact text.
		if(state.equals("Running") || state.equals("Not Started"))
			actionButtons[i].setText("Terminate");
		else {
			actionButtons[i].setText("Remove");
		}
	}

	if(rebuildPanel) buildPanel();
} /**
 * Show the elapsed time of row i as hours:minutes:seconds.
 */
public void updateElapsedText(int i, long startTime) {
	// Works in milliseconds. For example, 3,725,000 ms gives 3725 s, that is 1 hour, 2 minutes and
	// 5 seconds, shown as " 1: 2: 5" because %2d pads with spaces, not zeros.
	final long elapsed = getElapsedTime(i, startTime);
	// A zero or negative elapsed time leaves the previous text in the cell.
	if(elapsed <= 0) return;
		
	long totalSeconds = elapsed / 1000;
	long hours = totalSeconds / 3600;
	long minutes = (totalSeconds - 3600*hours)/60;
	long seconds = totalSeconds - 3600*hours - 60*minutes;
	
	elapsedList[i].setText(
		String.format("%2d:%2d:%2d", hours, minutes, seconds));
}
/** return the Elapsed time in milliseconds.
  */

public long getElapsedTime(int i, final long startTime) {
	// A start time of zero or less is treated as unknown.
	if(startTime <= 0) return 0;
	
	long endTime;
	Object obj = null;
	// Uses the node's endTime when present, so a finished process shows a fixed duration;
	// otherwise it measures to now. i must be in range whenever processNodes is set.
	if(null != processNodes) obj = processNodes[i].getProperty("endTime");
	if((null == obj) || !(obj instanceof Number)) 
		endTime = System.currentTimeMillis();
	else endTime = ((Number)obj).longValue();
	
	return (endTime - startTime);
}
public void setNameLabelText(String value) {
	nameLabel.setText(value);
}
public String getNameLabelText() {
	return nameLabel.getText();
}
public void setStartedLabelText(String value) {
	startedLabel.setText(value);
}
public String getStartedLabelText() {
	return startedLabel.getText();
}
public void setStatusLabelText(String value) {
	statusLabel.setText(value);
}
public String getStatusLabelText() {
	return statusLabel.getText();
}
public void setActionLabelText(String value) {
	actionLabel.setText(value);
}
public String getActionLabelText() {
	return actionLabel.getText();
}

/** Remove the Process Node at the specified position. For now
  *  the status of the node is not checked before removal. The full
  *  population of the nodes will be rebuild to update the panel
  *  and update the model.
  */

public void removeProcessNode(int pos) {
	// Positions outside the array, or empty slots, are ignored.
	if((null == processNodes) ||
	   (pos < 0) || pos >= processNodes.length) return;
	
	if(null == processNodes[pos]) return;
	
	// Removal goes through the master model; importProcessNodes then resizes the arrays and marks
	// a rebuild.
	processNodes[pos].removeFromParent(masterModel);
	importProcessNodes();
	// The import already builds when the flag is set, so this only builds again if the flag is
	// still set afterwards, as when addPropertyComponents returned early.
	if(rebuildPanel) buildPanel();
}
/** Get the Process Node at the indx location.
  */

public NamedNode getProcessNode(int indx) {
	if((null == processNodes) ||
	   (indx < 0) || indx >= processNodes.length) return null;

	return processNodes[indx];
}
/** Get the size of the Process Node array
  */

public int getProcessSize() {
	if(null == processNodes) return 0;
	
	return processNodes.length;
}
@Override
public void setMasterModel(MasterModel value) {
	// Detaches the listener from the old model before switching, then finds byID in the new model
	// and reloads the rows.
	if((null != masterModel) && (null != treeModelListener))
		masterModel.removeTreeModelListener(treeModelListener);
	super.setMasterModel(value);

	byIDNode = null;
	initByIDNode();
	importProcessNodes();
}

/** Update all of the state buttons and elapsed times without rebuilding the full display.
  */

protected void updateStateButtons() {
	// Refreshes only texts and leaves the layout alone; it relies on processNodes and the button
	// arrays keeping the lengths set by the last import.
	if((null==processNodes) || (null== statusButtons) || (null == actionButtons)) return;
	
	for(int i = 0; i < processNodes.length; i++) {
		String state = (String)processNodes[i].getProperty("state");
		if(null == state) state = "Not Started";
		statusButtons[i].setText(state);
				
		if(state.equals("Running") || state.equals("Not Started"))
			actionButtons[i].setText("Terminate");
		else {
			actionButtons[i].setText("Remove");
		}
		
		long startTime;
		Object obj = processNodes[i].getProperty("startTime");
		if((null == obj) || !(obj instanceof Number)) 
			startTime = System.currentTimeMillis();
		else startTime = ((Number)obj).longValue();
		updateElapsedText(i, startTime);
	}
}
/**
 * Serves every row's action button; the clicked button's text picks terminate or remove, and its
 * action command names the process node.
 */
protected class RemoveTerminateAction extends AbstractAction {
public RemoveTerminateAction() {
	super("Rem/Term");
}
public RemoveTerminateAction(String name) {
	super(name);
}
@Override
public void actionPerformed(
	ActionEvent actionEvent
) {
	if(
		   (null == actionEvent) ||
		   (null == byIDNode)
	) return;
	
	int i;
			
	Object source = actionEvent.getSource();
	if((null == source) || !(source instanceof AbstractButton)) return;
	
	// The branch depends on the button's current text, so importProcessNodes must have set both
	// the text and the action command.
	String actionText = ((AbstractButton)source).getText();
	if(null == actionText) return;
	boolean terminateProcess = actionText.equals("Terminate");
	boolean removeProcess = actionText.equals("Remove");
	if(!terminateProcess && !removeProcess) return;
	
	String procID = ((AbstractButton)source).getActionCommand();
	// Looks the node up by name, not by row index, so a stale row still finds its node; a node
	// that is already gone makes the click do nothing.
	NamedNode procNode = byIDNode.getChildWithName(procID);
	if(null == procNode) return;

	if(terminateProcess) {
		// Termination is handed to ConfirmTerminateProcess, bound to this node; the row stays in
		// the list.
		ConfirmTerminateProcess terminateAction = 
			new ConfirmTerminateProcess("Terminate");
			
		terminateAction.setTreeNode(procNode);
		terminateAction.setMasterModel(masterModel);
		terminateAction.actionPerformed(actionEvent);
	}
	   	
	if(removeProcess) {
		// Removal is offered only for nodes holding an Execute under "execute"; without one the
		// click does nothing.
		Execute executable = (Execute)procNode.getProperty("execute");
		if(null == executable) return;
		
		String question = "Remove Process " + executable.getName() + " From List?";
		String frameTitle = "Remove Process From List";
		if(AGuiBox.questionReturnsOK(question, frameTitle, source)) {
			// Linear search for the row holding procNode; if it is not found, i equals the length
			// and removeProcessNode ignores it.
			for(i = 0; 
				(i < processNodes.length) && 
				(procNode != processNodes[i]); 
				i++
			) ;
			removeProcessNode(i);
		}
	}
	
	return;
}
}
protected class PurgeAllAction extends AbstractAction {
	/**
	 * Compared exactly with each node's state, so "Completed" removes only nodes whose state is
	 * that string.
	 */
	public String purgeKey = "Completed";
	
	public PurgeAllAction() {
		this("Completed");
	}
	public PurgeAllAction(String name) {
		super(name);
		purgeKey = name;
	}
	@Override
	public void actionPerformed(
		ActionEvent actionEvent
	) {
		if(
			   (null == actionEvent) ||
			   (null == byIDNode)
		) return;
		
		int i;
				
		String question = "Remove ALL " + purgeKey + " Process From List?";
		String frameTitle = "Remove Processes From List";
		if(AGuiBox.questionReturnsOK(question, frameTitle, actionEvent.getSource())) {
			// Nodes leave the model during the loop, but processNodes is refreshed only
			// afterwards, so the indexes stay stable while iterating.
			for(i = 0; i < processNodes.length; i++) {
				String state = (String)processNodes[i].getProperty("state");
				if((null != state) && state.equals(purgeKey))
					processNodes[i].removeFromParent(masterModel);
			}
			importProcessNodes();
		}
	}
}
protected class TerminateAllRunning extends AbstractAction {
	public TerminateAllRunning() {
		super("Terminate_All");
	}
	public TerminateAllRunning(String name) {
		super(name);
	}
	@Override
	public void actionPerformed(
		ActionEvent actionEvent
	) {
		if(
			   (null == actionEvent) ||
			   (null == byIDNode)
		) return;
	
		int i;
				
		String question = "Terminate ALL Running Process in List?";
		String frameTitle = "Terminate Processes From List";
		if(AGuiBox.questionReturnsOK(question, frameTitle, actionEvent.getSource())) {
			for(i = 0; i < processNodes.length; i++) {
				String state = (String)processNodes[i].getProperty("state");
				// Only Running nodes that hold an Execute are stopped. The button reads Terminated
				// at once, and the next import replaces that with the node's stored state.
				if((null != state) && state.equals("Running")) {
					Execute executable = (Execute)processNodes[i].getProperty("execute");
					if(null != executable) {
						executable.stop();
						statusButtons[i].setText("Terminated");
					}
				}
			}
		}
		// Imports again even when the user declined, which also refreshes the times.
		importProcessNodes();
		
		return;
	}
}
}
