/*
 * Shows the process nodes stored under a "byID" child of the property node as a table, one row per
 * child: a status button, name, start time, elapsed time, and a Terminate or Remove button.
 * importProcessNodes reads the children by index into parallel widget arrays, fills in their text,
 * and calls buildPanel only when an array had to be resized. A daemon java.util.Timer runs a task
 * every 100 ms that fills a progress bar and, once the spinner's interval has passed, queues
 * importProcessNodes on the Swing event thread. The task is restarted by setRefreshTimer,
 * addNotify and spinner changes, and cancelled in removeNotify. The purge and terminate actions
 * ask for confirmation, change the nodes, then re-import.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.ConfirmTerminateProcess;
import gov.nih.dgarrett.jecand.graphics.actions.ShowProcessPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Execute;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Panel listing the process nodes stored under the "byID" child of the property node,
 *  refreshed periodically by a timer */
public class ProcessListPanel extends PropertyPanel implements ChangeListener {
	/**
	 * Set whenever a row array is reallocated and cleared at the end of addPropertyComponents;
	 * importProcessNodes and stateChanged rebuild the layout only while it is true.
	 */
	protected boolean rebuildPanel = true;
	
	/**
	 * Parent whose children are the table rows; looked up by name, or created, in the constructor
	 * and in setPropertyNode.
	 */
	protected NamedNode byIDNode = null;
	
	/**
	 * Daemon timer, so it does not keep the JVM alive; it is reused for every refresh task, and
	 * only the tasks are cancelled.
	 */
	protected Timer timer = new Timer(true);
	/**
	 * The one task currently driving refresh and progress; updateRefreshTimer cancels it before
	 * scheduling a replacement.
	 */
	protected TimerTask refreshTask = null;
	
	/**
	 * One shared instance installed on every row's action button; the row it acts on comes from
	 * the clicked button's action command, not from the action.
	 */
	protected RemoveTerminateAction removeTerminate = new RemoveTerminateAction();
	
	/**
	 * Refresh interval in seconds: starts at 10 and steps by 5 between 5 and 60;
	 * updateRefreshTimer multiplies it by 1000 to get milliseconds.
	 */
	protected JSpinner refreshTimer = new JSpinner(new SpinnerNumberModel(10,5,60,5));
	/**
	 * Shows, from 0 to 100, how much of the current refresh interval has elapsed.
	 */
	protected JProgressBar refreshProgressBar = new JProgressBar(0,100);
	protected JButton purgeAllCompleted = new JButton("Purge All Completed");
	protected JButton purgeAllTerminated = new JButton("Purge All Terminated");
	protected JButton terminateAllRunning = new JButton("Terminate All Running");
	
	protected JLabel nameLabel = new JLabel("Name");
	protected JLabel statusLabel = new JLabel("Status");
	protected JLabel startedLabel = new JLabel("Started");
	protected JLabel elapsedLabel = new JLabel("Elapsed");
	protected JLabel actionLabel = new JLabel("Action");
	
	/**
	 * Parallel row arrays: index i in each refers to the same child of byIDNode, and
	 * componentsExists requires matching lengths.
	 */
	protected JLabel[] nameList = null;
	protected NamedNode[] processNodes = null;
	protected JButton[] statusButtons = null;
	protected JLabel[] startedList = null;
	protected JLabel[] elapsedList = null;
	protected JButton[] actionButtons = null;
	
	/**
	 * Created once, on the first layout, and holding the timer row, the bulk buttons and the
	 * header; later rebuilds only refill scrollView.
	 */
	protected Box propComponents = null;
	protected Box scrollView = Box.createVerticalBox();
	protected JScrollPane scrollPane = new JScrollPane(scrollView);
	
	
	public ProcessListPanel() {
		this(BoxLayout.Y_AXIS,(NamedNode)null);
	}
	public ProcessListPanel(int axis) {
		this(axis,(NamedNode)null);
	}
	public ProcessListPanel(NamedNode propertyNode)	{ this(BoxLayout.Y_AXIS,propertyNode);	}
	/**
	 * The property node must be set before initComponents and updateContainer run, because those
	 * read it and import its rows.
	 */
	public ProcessListPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		if(null!=propertyNode && null==byIDNode) {
			// find the existing byID node or create one
			byIDNode = propertyNode.getChildWithName("byID");
			if(null==byIDNode) {
				byIDNode = propertyNode.createNamedNode(masterModel, "byID", propertyNode.getParentNodeClass(), false);
			}
		}
		// Every row box is fixed at 750 by 16 pixels.
		boxSize = new Dimension(750,16);
		// Actions and the spinner listener are wired before updateContainer sets the spinner and
		// imports the rows, which builds the first layout.
		initComponents();
		rebuildPanel = true;
		updateContainer();
	}
	
	/**
	 * A table with zero rows passes, because every array has length 0; any null node or array, or
	 * unequal lengths, makes the layout methods skip their work.
	 */
	public boolean componentsExists() {
		if(null==propertyNode || null==byIDNode || null==processNodes 
			|| null==nameList || null==startedList || null==elapsedList || null==actionButtons ||
			processNodes.length!=nameList.length	|| processNodes.length!=startedList.length ||
			processNodes.length!=elapsedList.length || processNodes.length!=actionButtons.length) {
			return false;
		}
		return true;
	}

	
	protected void initComponents() {
		// setAction replaces the button text with the action's name, for example "Completed", so
		// setText afterwards puts back the full label.
		purgeAllCompleted.setAction(new PurgeAllAction("Completed"));
		purgeAllCompleted.setText("Purge All Completed");
		purgeAllTerminated.setAction(new PurgeAllAction("Terminated"));
		purgeAllTerminated.setText("Purge All Terminated");
		terminateAllRunning.setAction(new TerminateAllRunning());
		terminateAllRunning.setText("Terminate All Running");
		refreshTimer.addChangeListener(this);
	}
	
	protected void addHeaderComponents(JComponent container, 
			Dimension nameSize, Dimension statusSize, Dimension startedSize, Dimension elapsedSize, Dimension actionSize) {
		// Header columns are in the same order as addTableComponents (status, name, started,
		// elapsed, action), and min, max and preferred sizes are equal so BoxLayout keeps the
		// columns aligned with the rows.
		if(!componentsExists()) return;
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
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

	/**
	 * Lays out row rowID from the arrays at fixed column widths, separated by horizontalOffset
	 * struts, then adds a 4-pixel gap under it; rowID must be a valid index in every array.
	 */
	protected void addTableComponents(JComponent container,
			Box rowBox, int rowID, Dimension nameSize, Dimension statusSize, Dimension startedSize, Dimension elapsedSize, Dimension actionSize) {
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
		rowBox.add(elapsedList[rowID]);
		rowBox.add(Box.createHorizontalStrut(horizontalOffset));
		actionButtons[rowID].setMinimumSize(actionSize);
		actionButtons[rowID].setMaximumSize(actionSize);
		actionButtons[rowID].setPreferredSize(actionSize);
		rowBox.add(actionButtons[rowID]);
		rowBox.add(Box.createHorizontalStrut(horizontalOffset));
		container.add(rowBox);
		container.add(Box.createVerticalStrut(4));
	}
	
	@Override
	protected void addPropertyComponents() {
		if(!componentsExists()) return;
		Dimension refreshSize = new Dimension(50, labelSize.height);
		Dimension nameSize = new Dimension(150, labelSize.height);
		Dimension statusSize = new Dimension(120, labelSize.height);
		Dimension startedSize = new Dimension(180, labelSize.height);
		Dimension elapsedSize = new Dimension(80, labelSize.height);
		Dimension actionSize = new Dimension(100, labelSize.height);
		// The top section is built only on the first pass, so rebuilds do not add a second timer
		// row or header.
		if(null==propComponents) {
			propComponents = Box.createVerticalBox();			
			initPropertyComponents(nameSize,statusSize,startedSize,elapsedSize,actionSize, refreshSize);
			
		}
		// With the row height of 16 the scroll area is 5 × (8 + 16) = 120 pixels tall at minimum
		// and 30 × 24 = 720 pixels at most.
		Dimension minScrollSize = new Dimension(boxSize.width, 5*(8+boxSize.height));
		Dimension maxScrollSize = new Dimension(boxSize.width, 30*(8+boxSize.height));

		// Rows are cleared before being re-added, so a rebuild does not duplicate them.
		scrollView.removeAll();
		
		for(int i=0; i<nameList.length; i++) {
			Box aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			addTableComponents(scrollView, aBox, i, nameSize, statusSize, startedSize, elapsedSize, actionSize);
		}
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setMinimumSize(minScrollSize);
		scrollPane.setMaximumSize(maxScrollSize);
		scrollPane.setPreferredSize(maxScrollSize);
		rebuildPanel = false;
	}
	
	/**
	 * Builds the refresh row (label, spinner, progress bar), the three bulk buttons, a separator
	 * and the column header, then adds the section to this panel.
	 */
	protected void initPropertyComponents(Dimension nameSize, Dimension statusSize, Dimension startedSize, Dimension elapsedSize, Dimension actionSize, Dimension refreshSize) {
		// Timer
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		JLabel aLabel = new JLabel("Refresh Timer");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		refreshTimer.setMinimumSize(refreshSize);
		refreshTimer.setMaximumSize(refreshSize);
		refreshTimer.setPreferredSize(refreshSize);
		aBox.add(refreshTimer);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		// Timer progess
		aBox.add(refreshProgressBar);
		aBox.add(Box.createHorizontalGlue());
		propComponents.add(aBox);
		propComponents.add(Box.createVerticalStrut(6));
		// Purge / terminate buttons
		aBox = Box.createHorizontalBox();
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
		addHeaderComponents(propComponents,nameSize, statusSize, startedSize, elapsedSize, actionSize);
		propComponents.add(scrollPane);
		propComponents.add(Box.createVerticalStrut(6));

		this.add(propComponents);
		this.add(scrollPane);
	}
	
	@Override
	public void buildPanel() {
		
		addPropertyComponents();		
	}
	
	@Override
	public void updateContainer() {
		if(null==propertyNode) return;
		Object obj = propertyNode.getProperty("refreshTimer");
		if(null!=obj && obj instanceof Number) {
			setRefreshTimer(((Number)obj).intValue());
		} else {
			setRefreshTimer(10);
		}
		importProcessNodes();
		setModified(false);
	}
	
	@Override
	public void saveProperties() {
		if(null==propertyNode) return;
		propertyNode.setProperty(masterModel, "refreshTimer", getRefreshTimer());
		super.saveProperties();
	}
	
	/**
	 * Each array is reallocated on its own when it is null or the wrong length, and is filled with
	 * new widgets that have no action yet; importProcessNodes installs those. For example, going
	 * from 3 to 4 children recreates all five arrays with 4 widgets and sets rebuildPanel.
	 */
	protected void checkCreateComponents(int procCount) {
		if(null==nameList || nameList.length!=procCount) {
			nameList = new JLabel[procCount];
			for(int i=0; i<procCount; i++) {
				nameList[i] = new JLabel();	
			}
			rebuildPanel = true;
		}

		if(null==statusButtons || statusButtons.length!=procCount) {
			statusButtons = new JButton[procCount];
			for(int i=0; i<procCount; i++) {
				statusButtons[i] = new JButton();	
			}
			rebuildPanel = true;
		}
	
		if(null==startedList || startedList.length!=procCount) {
			startedList = new JLabel[procCount];
			for(int i=0; i<procCount; i++) {
				startedList[i] = new JLabel();	
			}
			rebuildPanel = true;
		}

		if(null==elapsedList || elapsedList.length!=procCount) {
			elapsedList = new JLabel[procCount];
			for(int i=0; i<procCount; i++) {
				elapsedList[i] = new JLabel();	
			}
			rebuildPanel = true;
		}
		if(null==actionButtons || actionButtons.length!=procCount) {
			actionButtons = new JButton[procCount];
			for(int i=0; i<procCount; i++) {
				actionButtons[i] = new JButton();	
			}
			rebuildPanel = true;
		}
	}
	
	/**
	 * Row i always mirrors child i of byIDNode. Text and actions are refreshed on every call, but
	 * the layout is rebuilt only when the child count changed.
	 */
	protected synchronized void importProcessNodes() {
		if(null==propertyNode || null==byIDNode) return;
		int procCount = byIDNode.getChildCount();
		checkCreateComponents(procCount);
		if(null==processNodes || procCount!=processNodes.length) {
			// add/delete components if needed
			processNodes = new NamedNode[procCount];
			rebuildPanel = true;
		}
		// Start times are shown as month/day/two-digit year with a 24-hour clock.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		for(int i=0; i<procCount; i++) {
			processNodes[i] = (NamedNode)byIDNode.getChildAt(i);
			nameList[i].setText((String)processNodes[i].getProperty("name"));
			Object obj = processNodes[i].getProperty("startTime");
			// A missing or non-numeric startTime is treated as now, which gives an elapsed time
			// near zero.
			long startTime = System.currentTimeMillis();
			if(null!=obj && obj instanceof Number) startTime=((Number)obj).longValue();
			startedList[i].setText(dateFormat.format(startTime));
			updateElapsedText(i,startTime);
			String state = (String)processNodes[i].getProperty("state");
			
			// A node with no state counts as "Not Started" and so gets a Terminate button.
			if(null==state) state = "Not Started";
			Action action = statusButtons[i].getAction();
			// An existing ShowProcessPanel on the button is kept and only pointed at the current
			// node and model.
			if(null==action || !(action instanceof ShowProcessPanel)) {
				action = new ShowProcessPanel();
				statusButtons[i].setAction(action);
			}
			((ShowProcessPanel)action).setTreeNode(processNodes[i]);
			((ShowProcessPanel)action).setMasterModel(masterModel);
			statusButtons[i].setText(state);
			action = actionButtons[i].getAction();
			if(null==action || !(action instanceof RemoveTerminateAction)) {
				actionButtons[i].setAction(removeTerminate);
			}
			// The action command carries the node's name, which RemoveTerminateAction uses to find
			// the node again under byIDNode.
			actionButtons[i].getModel().setActionCommand(processNodes[i].getName());
			actionButtons[i].setActionCommand(processNodes[i].getName());
			// "Running" and "Not Started" rows can be terminated; a row in any other state can
			// only be removed.
			if(state.equals("Running") || state.equals("Not Started")) {
				actionButtons[i].setText("Terminate");
			} else {
				actionButtons[i].setText("Remove");
			}
		}
		if(rebuildPanel) buildPanel();
	}
	
	/**
	 * Worked example: 3,725,000 ms gives 3725 s, so hours = 1, minutes = (3725 − 3600) / 60 = 2
	 * and seconds = 5, shown space-padded as " 1: 2: 5". When elapsed is zero or negative the
	 * previous text is left as it was.
	 */
	public void updateElapsedText(int i, long startTime) {
		long elapsed = getElapsedTime(i,startTime);
		if(elapsed<=0) return;
		long totalSeconds = elapsed/1000;
		long hours = totalSeconds/3600;
		long minutes = (totalSeconds-hours*3600)/60;
		long seconds = totalSeconds-hours*3600-60*minutes;
		elapsedList[i].setText(String.format("%2d:%2d:%2d",hours,minutes,seconds));
	}
	
	/**
	 * The endpoint is the node's numeric "endTime" if it has one, otherwise the current time; a
	 * start time of zero or less yields 0.
	 */
	public long getElapsedTime(int i, long startTime) {
		if(startTime<=0) return 0;
		Object obj = null;
		if(null!=propertyNode) {
			obj = processNodes[i].getProperty("endTime");
		}
		long endTime = System.currentTimeMillis();
		if(null!=obj && obj instanceof Number) endTime=((Number)obj).longValue();
		return endTime-startTime;
	}
	
	@Override
	public void setPropertyNode(NamedNode value) {
		super.setPropertyNode(value);
		if(null!=propertyNode) {
			// find the existing byID node or create one
			byIDNode = propertyNode.getChildWithName("byID");
			if(null==byIDNode) {
				byIDNode = propertyNode.createNamedNode(masterModel, "byID", propertyNode.getParentNodeClass(), false);
			}

		}
		importProcessNodes();
	}

	
	/**
	 * A value of zero or less only cancels the running task and leaves the spinner unchanged.
	 * Otherwise setValue notifies stateChanged when the value differs, and the explicit call
	 * restarts the task even when it does not.
	 */
	public void setRefreshTimer(int value) { 
		if(null==refreshTimer) return;
		if(value <=0) {
			if(null!=refreshTask) refreshTask.cancel();
			return;
		}
		refreshTimer.setValue(value);
		updateRefreshTimer();
	}
	
	/**
	 * Returns 10 when the spinner is missing or its value is not a Number.
	 */
	public int getRefreshTimer() {
		if(null==refreshTimer) return 10;
		Object obj = refreshTimer.getValue();
		if(null!=obj && obj instanceof Number) {
			return ((Number)obj).intValue();
		}
		return 10;
	}
	public void setNameLabelText(String value) { 
		nameLabel.setText(value); 
	}
	public String getNameLabelText() { return nameLabel.getText();	}
	
	public void setStartedLabelText(String value) { 
		startedLabel.setText(value); 
	}
	public String getStartedLabelText() { return startedLabel.getText();	}
	
	public void setStatusLabelText(String value) { 
		statusLabel.setText(value); 
	}
	public String getStatusLabelText() { return statusLabel.getText();	}
	
	public void setActionLabelText(String value) { 
		actionLabel.setText(value); 
	}
	public String getActionLabelText() { return actionLabel.getText();	}
	
	/**
	 * An out-of-range position or an empty slot is ignored. After the node is detached from the
	 * model, re-importing shrinks the arrays and rebuilds the table.
	 */
	public void removeProcessNode(int pos) {
		if(null==processNodes || pos<0 || pos>=processNodes.length || null==processNodes[pos]) return;
		processNodes[pos].removeFromParent(masterModel);
		importProcessNodes();
		if(rebuildPanel) buildPanel();
	}
	
	/**
	 * Returns null for any index outside the cached rows.
	 */
	public NamedNode getProcessNode(int indx) {
		if(null==processNodes || indx<0 || indx>=processNodes.length) return null;
		return processNodes[indx];
	}
	
	public int getProcessSize() {
		if(null==processNodes) return 0;
		return processNodes.length;
	}
	
	@Override
	public void setMasterModel(MasterModel value) {
		super.setMasterModel(value);
		importProcessNodes();
	}
	
	/**
	 * Refreshes state, button text and elapsed time for the existing rows without reallocating
	 * arrays or rebuilding the layout.
	 */
	protected void updateStateButtons() {
		if(null==processNodes || null==statusButtons || null==actionButtons) return;
		for(int i=0; i<processNodes.length; i++) {
			String state = (String)processNodes[i].getProperty("state");
			statusButtons[i].setText(state);
			if(state.equals("Running") || state.equals("Not Started")) {
				actionButtons[i].setText("Terminate");
			} else {
				actionButtons[i].setText("Remove");
			}
			Object obj = processNodes[i].getProperty("startTime");
			long startTime = System.currentTimeMillis();
			if(null!=obj && obj instanceof Number) startTime=((Number)obj).longValue();
			updateElapsedText(i,startTime);
		}
	}
	
	/**
	 * Each run adds incr to counter and, once counter is past delay, resets it to 0 and queues a
	 * re-import. With delay 10000 and incr 100, counter starts at 100, passes 10000 on the 100th
	 * run (10100), and so refreshes about every 10 s. Swing updates go through invokeLater because
	 * TimerTask runs on the timer thread.
	 */
	protected TimerTask newRefreshTask(long delay, long incr) {
		return new TimerTask() {
			protected long counter = incr;
			protected long maxCounter = delay;
			protected long increment = incr;
			@Override
			public void run() {
				counter += increment;
				if(counter>maxCounter) {
					counter=0;
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							ProcessListPanel.this.importProcessNodes();
						}
					});
					
				}
				// The progress is computed after any reset, so the bar drops to 0 on the same tick
				// as the refresh.
				final int progress = (int)(100*counter/maxCounter);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						ProcessListPanel.this.refreshProgressBar.setValue(progress);
					}
				});
			}
		};
	}
	
	/**
	 * The previous task is cancelled so only one task drives the bar. The 100 ms period must equal
	 * the incr passed in, for counter to track milliseconds.
	 */
	protected void updateRefreshTimer() {
		if(null!=refreshTask) refreshTask.cancel();
		int refreshRate = getRefreshTimer();
		long delay = 1000*refreshRate;
		refreshTask = newRefreshTask(delay,100);
		timer.schedule(refreshTask, 100, 100);
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		updateRefreshTimer();
	}
	
	@Override
	public void removeNotify() {
		if(null!=refreshTask) refreshTask.cancel();
		super.removeNotify();
	}
	
	////////////////////////////////////////////////////////////
	// handle refresh timer
	@Override
	public void stateChanged(ChangeEvent changeEvent) {
		if(null==changeEvent) return;
		Object source = changeEvent.getSource();
		if(source == refreshTimer) {
			updateRefreshTimer();
			if(rebuildPanel) buildPanel();
			return;
		}
	}

	
	/**
	 * Decides what to do from the clicked button's current text: only "Terminate" and "Remove" do
	 * anything.
	 */
	protected class RemoveTerminateAction extends AbstractAction {
		public RemoveTerminateAction() {super("Rem/Term"); }
		public RemoveTerminateAction(String name) {super(name); }
		
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			if(null==actionEvent || null==byIDNode) return;
			Object source = actionEvent.getSource();
			if(null==source || !(source instanceof AbstractButton)) return;
			String actionText=((AbstractButton)source).getText();
			if(null==actionText) return;
			boolean terminateProcess = actionText.equals("Terminate");
			boolean removeProcess = actionText.equals("Remove");
			if(!terminateProcess && !removeProcess) return;
			String procID = ((AbstractButton)source).getActionCommand();
			// Lookup is by name under byIDNode, so a row whose node was already removed does
			// nothing.
			NamedNode procNode = byIDNode.getChildWithName(procID);
			if(null==procNode) return;
			// found the Required process Node
			if(terminateProcess) {
				// Confirmation and termination are passed to ConfirmTerminateProcess, along with
				// the original event.
				ConfirmTerminateProcess terminateAction = new ConfirmTerminateProcess("Terminate");
				terminateAction.setTreeNode(procNode);
				terminateAction.setMasterModel(masterModel);
				terminateAction.actionPerformed(actionEvent);
			}
			if(removeProcess) {
				// Removing requires an "execute" property on the node, because its name is used in
				// the confirmation question.
				Execute executable = (Execute)procNode.getProperty("execute");
				if(null==executable) return;
				String question = "Remove Process "+executable.getName()+" From List?";
				String frameTitle = "Remove Process From List";
				if(AGuiBox.questionReturnsOK(question, frameTitle, source)) {
					// need to find our index
					int indx=0;
					for(; indx<processNodes.length; indx++) {
						if(procNode==processNodes[indx]) break;
					}
					removeProcessNode(indx);
				}
			}
		}
	}
	
	/**
	 * purgeKey is the action's name and is compared exactly with each node's state, so "Completed"
	 * removes only rows whose state is exactly "Completed".
	 */
	protected class PurgeAllAction extends AbstractAction {
		public String purgeKey = "Completed";
		public PurgeAllAction() {
			this("Completed");
		}
		public PurgeAllAction(String name) { super(name); purgeKey = name; }
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			if(null==actionEvent || null==byIDNode) return;
			String question = "Remove ALL "+purgeKey+" Process From List?";
			String frameTitle = "Remove Processes From List";
			if(AGuiBox.questionReturnsOK(question, frameTitle, actionEvent.getSource())) {
				// The loop walks the cached array, so detaching nodes from the tree does not shift
				// the indexes during the loop; the re-import afterwards resizes the table.
				for(int i=0; i<processNodes.length; i++) {
					String state = (String)processNodes[i].getProperty("state");
					if(null!=state && state.equals(purgeKey)) {
						processNodes[i].removeFromParent(masterModel);
					}
				}
				importProcessNodes();
			}			
		}
	}
	
	/**
	 * Stops the Execute of every node whose state is exactly "Running" and marks its status button
	 * "Terminated" right away.
	 */
	protected class TerminateAllRunning extends AbstractAction {
		public TerminateAllRunning() { super("Terminate_All"); }
		public TerminateAllRunning(String name) { super(name); }
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			if(null==actionEvent || null==byIDNode) return;
			String question = "Terminate ALL Running Process in List?";
			String frameTitle = "Terminate Processes From List";
			if(AGuiBox.questionReturnsOK(question, frameTitle, actionEvent.getSource())) {
				for(int i=0; i<processNodes.length; i++) {
					String state = (String)processNodes[i].getProperty("state");
					if(null!=state && state.equals("Running")) {
						Execute executable = (Execute)processNodes[i].getProperty("execute");
						if(null!=executable) {
							executable.stop();							
							statusButtons[i].setText("Terminated");
						}
					}
				}
			}
			// The rows are re-imported even when the dialog is declined, and the import resets the
			// status text from each node's stored state.
			importProcessNodes();
		}
	}

}
