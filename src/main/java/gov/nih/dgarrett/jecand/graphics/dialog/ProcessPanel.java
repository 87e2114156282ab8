/*
 * Shows a process held by a tree node: its name, state, comment, start date and elapsed time come
 * from the node's properties, alongside a terminate button and a text area that receives the
 * process output. Setting a node redirects that node's Execute job into the text area's document,
 * after clearing the document and inserting the job's buffered text. A daemon timer ticks every
 * 100 ms. Each tick advances a progress bar, and once the spinner's number of seconds has passed,
 * elapsed time and state are refreshed on the Swing thread. Any state other than "Running"
 * disables the controls and cancels the ticking, and nothing is read, saved or laid out while no
 * node is set.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ConfirmTerminateProcess;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.io.DocumentOutputStream;
import gov.nih.dgarrett.jecand.utility.Execute;
import gov.nih.dgarrett.jecand.utility.FifoStringList;

import java.awt.Dimension;
import java.awt.event.ItemListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ProcessPanel extends PropertyPanel
				implements 	ItemListener,ChangeListener
{
/**
 * Daemon timer, so it never keeps the JVM alive by itself; one timer is reused, and
 * updateRefreshTimer cancels the current task before scheduling the next.
 */
protected Timer timer = new Timer(true);
/**
 * The task currently scheduled, or null; setStateText clears it once the state leaves "Running".
 */
protected TimerTask refreshTask = null;
/**
 * True until addPropertyComponents has laid out the rows; readProperties and stateChanged call
 * buildPanel only while it is still true.
 */
protected boolean rebuildPanel = true;

/*widgets*/
	protected JLabel nameLabel = new JLabel("1");
	protected JLabel stateLabel = new JLabel("Undefined");
	protected JLabel commentLabel = new JLabel();
	protected long startTime = 0;
	protected JLabel startedDateLabel = new JLabel();
	protected JLabel elapsedLabel = new JLabel();
	/**
	 * Refresh period in seconds: starts at 10 and steps by 5 between 5 and 60.
	 */
	protected JSpinner refreshTimer =new JSpinner(new SpinnerNumberModel(Integer.valueOf(10),Integer.valueOf(5),Integer.valueOf(60),Integer.valueOf(5)));
	/**
	 * Fills from 0 to 100 as the time to the next refresh runs out.
	 */
	protected JProgressBar refreshProgressBar = new JProgressBar(0,100);

	protected Action terminateAction = new ConfirmTerminateProcess("Terminate");
	protected JButton terminateButton = new JButton("Terminate");
	/**
	 * Carries the current node's job output into the text area; initProcessOutput replaces it
	 * whenever the node changes.
	 */
	protected DocumentOutputStream documentStream = null;
	protected JTextArea processOutput = new JTextArea(30,60);
	protected JScrollPane scrollPane = new JScrollPane(processOutput);
	
public ProcessPanel()
{
	this(BoxLayout.Y_AXIS,null);
}
public ProcessPanel(int axis)
{
	this(axis,null);
}
public ProcessPanel(NamedNode propertyNode)
{
	this(BoxLayout.Y_AXIS,propertyNode);
}
public ProcessPanel(int axis,NamedNode propertyNode)
{
	super(axis,propertyNode);

	// Geometry used by addPropertyComponents: labels are 130x16 and every row is 800x16.
	labelSize = new Dimension(130,16);
	boxSize = new Dimension(800,16);

	initButtons();

	// Reading the node's properties here may already build the panel, since rebuildPanel starts
	// true.
	updateContainer();

	// Only an instance of exactly this class is built here; a subclass is not built by this
	// constructor.
	if (ProcessPanel.class == this.getClass())
		buildPanel();
}

protected void initButtons()
{
	// With no action, the early return also skips making the output read-only and registering the
	// spinner listener.
	if (null == terminateAction)
		return;

	if (terminateAction instanceof WithMasterModel && null != masterModel)
		((WithMasterModel)terminateAction).setMasterModel(masterModel);

	if (terminateAction instanceof WithNamedNode && null != propertyNode)
		((WithNamedNode)terminateAction).setTreeNode(propertyNode);

	processOutput.setEditable(false);
	// setAction replaces the button text with the action's name, so the button's own text is saved
	// and put back.
	String text = terminateButton.getText();
	terminateButton.setAction(terminateAction);
	terminateButton.setText(text);
	// Spinner edits reach stateChanged, which reschedules the refresh task.
	refreshTimer.addChangeListener(this);
}

protected void initProcessOutput()
{
	if (null == propertyNode || null == processOutput)
		return;

	Document document = processOutput.getDocument();
	// The node's "execute" property is cast to Execute; without one the output area is left as it
	// is.
	Execute executable = (Execute)propertyNode.getProperty("execute");
	if (null == document || null == executable)
		return;

	// The previous node's stream is closed, so a process still running there writes no more here.
	if (null != documentStream)
		documentStream.close();
	try 
	{
		// Clears text left over from a previous node before the new job's output arrives.
		if (document.getLength() > 0)
			document.remove(0, document.getLength());
	}
	catch (BadLocationException e) 
	{
		System.out.println("ProcessPanel.initProcessOutput BadLocationException");
		System.out.println(e);
	}
	FifoStringList fifoBuffer = executable.getFifoBuffer(); 
	documentStream = new DocumentOutputStream(document);
	// From here the job writes into this document; its buffer, read just above, is inserted next.
	executable.setJobRedirected(documentStream);
	// Offset 0 places the buffered text ahead of anything already in the document.
	try {document.insertString(0, fifoBuffer.toString(), null);}
	catch (BadLocationException e)
	{
		System.out.println("ProcessPanel.initProcessOutput BadLocationException");
		System.out.println(e);
	}
}

@Override
protected void addPropertyComponents()
{
	// With no node nothing is laid out and rebuildPanel stays true, so a later readProperties
	// tries again.
	if (!componentsExists())
		return;

	// All sizes derive from the label height of 16: spinner 50x16, value columns 200x16, output
	// area 600x320 (20 rows of 16), comment 300x16.
	Dimension refreshSize = new Dimension(50,labelSize.height);
	Dimension columnSize = new Dimension(200,labelSize.height);
	Dimension outputSize = new Dimension(600,20*labelSize.height);
	Dimension commentSize = new Dimension(300,labelSize.height);
	
	
	// First row shows name and state side by side; each row is pinned to boxSize.
	Box aBox = Box.createHorizontalBox();
	aBox.setMinimumSize(boxSize);
	aBox.setMaximumSize(boxSize);
	aBox.setPreferredSize(boxSize);
	
	JLabel aLabel = new JLabel("Name");
	aLabel.setMinimumSize(labelSize);
	aLabel.setMaximumSize(labelSize);
	aLabel.setPreferredSize(labelSize);
	aBox.add(aLabel);
	aBox.add(Box.createHorizontalStrut(horizontalOffset));

	nameLabel.setMinimumSize(columnSize);
	nameLabel.setMaximumSize(columnSize);
	nameLabel.setPreferredSize(columnSize);
	aBox.add(nameLabel);
	aBox.add(Box.createHorizontalStrut(horizontalOffset));

	aLabel = new JLabel("State");
	aLabel.setMinimumSize(labelSize);
	aLabel.setMaximumSize(labelSize);
	aLabel.setPreferredSize(labelSize);
	aBox.add(aLabel);
	aBox.add(Box.createHorizontalStrut(horizontalOffset));

	stateLabel.setMinimumSize(columnSize);
	stateLabel.setMaximumSize(columnSize);
	stateLabel.setPreferredSize(columnSize);
	aBox.add(stateLabel);
	aBox.add(Box.createHorizontalGlue());
	add(aBox);
	add(Box.createVerticalStrut(6));
	
	aBox = Box.createHorizontalBox();
	aBox.setMinimumSize(boxSize);
	aBox.setMaximumSize(boxSize);
	aBox.setPreferredSize(boxSize);
	
	aLabel = new JLabel("Started");
	aLabel.setMinimumSize(labelSize);
	aLabel.setMaximumSize(labelSize);
	aLabel.setPreferredSize(labelSize);
	aBox.add(aLabel);
	aBox.add(Box.createHorizontalStrut(horizontalOffset));

	startedDateLabel.setMinimumSize(columnSize);
	startedDateLabel.setMaximumSize(columnSize);
	startedDateLabel.setPreferredSize(columnSize);
	aBox.add(startedDateLabel);
	aBox.add(Box.createHorizontalStrut(horizontalOffset));

	aLabel = new JLabel("Elapsed (hh:mm:ss)");
	aLabel.setMinimumSize(labelSize);
	aLabel.setMaximumSize(labelSize);
	aLabel.setPreferredSize(labelSize);
	aBox.add(aLabel);
	aBox.add(Box.createHorizontalStrut(horizontalOffset));

	elapsedLabel.setMinimumSize(columnSize);
	elapsedLabel.setMaximumSize(columnSize);
	elapsedLabel.setPreferredSize(columnSize);
	aBox.add(elapsedLabel);
	aBox.add(Box.createHorizontalGlue());
	add(aBox);
	add(Box.createVerticalStrut(6));

	aBox = Box.createHorizontalBox();
	aBox.setMinimumSize(boxSize);
	aBox.setMaximumSize(boxSize);
	aBox.setPreferredSize(boxSize);

	aLabel = new JLabel("Comment");
	aLabel.setMinimumSize(labelSize);
	aLabel.setMaximumSize(labelSize);
	aLabel.setPreferredSize(labelSize);
	aBox.add(aLabel);
	aBox.add(Box.createHorizontalStrut(horizontalOffset));
	
	commentLabel.setMinimumSize(commentSize);
	commentLabel.setMaximumSize(commentSize);
	commentLabel.setPreferredSize(commentSize);
	aBox.add(commentLabel);
	aBox.add(Box.createHorizontalGlue());
	add(aBox);
	add(Box.createVerticalStrut(6));

	aBox = Box.createHorizontalBox();
	aBox.setMinimumSize(boxSize);
	aBox.setMaximumSize(boxSize);
	aBox.setPreferredSize(boxSize);

	aLabel = new JLabel("Refresh Timer");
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
	aBox.add(refreshProgressBar);
	aBox.add(Box.createHorizontalGlue());
	add(aBox);
	add(Box.createVerticalStrut(6));

	aBox = Box.createHorizontalBox();
	aBox.setMinimumSize(boxSize);
	aBox.setMaximumSize(boxSize);
	aBox.setPreferredSize(boxSize);
	// Glue on both sides centres the button in its row.
	aBox.add(Box.createHorizontalGlue());
	aBox.add(terminateButton);
	aBox.add(Box.createHorizontalGlue());
	add(aBox);
	add(Box.createVerticalStrut(8));
	
	aBox = Box.createHorizontalBox();
	aBox.setMinimumSize(boxSize);
	aBox.setMaximumSize(boxSize);
	aBox.setPreferredSize(boxSize);
	aLabel = new JLabel("Process Output");
	aBox.add(aLabel);
	aBox.add(Box.createHorizontalGlue());
	add(aBox);
	add(Box.createVerticalStrut(6));
	
	aBox = Box.createHorizontalBox();
	aBox.setMinimumSize(outputSize);
	aBox.setMaximumSize(outputSize);
	aBox.setPreferredSize(outputSize);
	aBox.add(Box.createHorizontalStrut(indent));
	aBox.add(scrollPane);
	aBox.add(Box.createHorizontalGlue());
	add(aBox);
	add(Box.createVerticalStrut(6));
	
	// Marks layout as done, so later property reads and spinner changes stop rebuilding it.
	rebuildPanel = false;
}

@Override
public void updateContainer()
{
	readProperties();
	// Once freshly loaded values are shown, the panel matches the node and counts as unmodified.
	setModified(false);
}

public boolean componentsExists()
{
	// Needs a node as well as every widget; with no node, reading, saving and layout all do
	// nothing.
	if (null != propertyNode && null != stateLabel && null != nameLabel && null != commentLabel && null != startedDateLabel && null != elapsedLabel && null != refreshTimer && null != refreshProgressBar)
		return true;
	return false;
}

@Override
public void saveProperties()
{
	if (!componentsExists())
		return;
	// Stores the spinner's seconds under "refreshTimer", the key readProperties reads back.
	propertyNode.setProperty(masterModel,"refreshTimer",Integer.valueOf(getRefreshTimer()));
	super.saveProperties();
}

@Override
public void setPropertyNode(NamedNode value)
{
	super.setPropertyNode(value);
	// The terminate action is pointed at the new node, and the output area is rewired to that
	// node's job.
	if (null != terminateAction && null != propertyNode && terminateAction instanceof WithNamedNode)
		((WithNamedNode)terminateAction).setTreeNode(propertyNode);
	initProcessOutput();
}

@Override
public void setMasterModel(MasterModel value)
{
	super.setMasterModel(value);
	if (null != terminateAction && null != masterModel && terminateAction instanceof WithMasterModel)
		((WithMasterModel)terminateAction).setMasterModel(masterModel);
}

public void setStateText(String value)
{
	if (null == value || null == stateLabel)
		return;
	stateLabel.setText(value);
	
	// Only the exact, case-sensitive text "Running" enables the controls; "running" or "Done"
	// disables them.
	boolean enabledState = value.equals("Running");
	refreshTimer.setEnabled(enabledState);
	terminateButton.setEnabled(enabledState);
	refreshProgressBar.setEnabled(enabledState);
	if (false == enabledState)
	{
		// Cancels the ticking task; the spinner keeps its value.
		setRefreshTimer(-1);
		refreshTask = null;
	}
}
public String getStateText()
{
	if (null == stateLabel)
		return null;
	return stateLabel.getText();
}
public void setCommentText(String value)
{
	if (null == value || null == commentLabel)
		return;
	commentLabel.setText(value);
}
public String getCommentText()
{
	if (null == commentLabel)
		return null;
	return commentLabel.getText();
}
public void setStartedDateText(String value)
{
	if (null == value || null == startedDateLabel)
		return;
	startedDateLabel.setText(value);
}
public String getStartedDateText()
{
	if (null == startedDateLabel)
		return null;
	return startedDateLabel.getText();
}

public void updateElapsedText()
{
	// A zero or negative elapsed time leaves the previous text shown.
	long elapsed = getElapsedTime();
	if (elapsed <= 0)
		return;
	// Worked example: 3723500 ms becomes 3723 s, giving 1 h, (3723−3600)/60 = 2 min and
	// 3723−3600−120 = 3 s, shown as " 1: 2: 3" because %2d pads with spaces, not zeros.
	elapsed/=1000;
	long elapsedHours = elapsed/(60*60);
	long elapsedMinutes = (elapsed-60*60*elapsedHours)/60;
	long elapsedSeconds = elapsed - 60*60*elapsedHours - 60*elapsedMinutes;
	elapsedLabel.setText(String.format("%2d:%2d:%2d",elapsedHours,elapsedMinutes,elapsedSeconds));
}

public String getElapsedText()
{
	if (null == elapsedLabel)
		return null;
	return elapsedLabel.getText();
}
public void setNameText(String value)
{
	if (null == value || null == nameLabel)
		return;
	nameLabel.setText(value);
}
public String getNameText()
{
	if (null == nameLabel)
		return null;
	return nameLabel.getText();
}
public void setStartTime(long value)
{
	startTime = value;
}
public long getStartTime()
{
	return startTime;
}
public long getElapsedTime()
{
	// No start time yet gives 0.
	if (startTime <= 0)
		return 0;
	long endTime;
	
	Object obj = null;
	if (null != propertyNode)
		obj = propertyNode.getProperty("endTime");
	
	// A numeric "endTime" on the node freezes the elapsed time at the process end; otherwise it
	// keeps growing with the clock.
	if (null != obj && obj instanceof Number)
		endTime = ((Number)obj).longValue();
	else
		endTime = System.currentTimeMillis();
	
	return endTime - startTime;
}

public void setRefreshTimer(int value)
{
	if (null == refreshTimer)
		return;

	// Zero or negative stops the refresh task without touching the spinner; setStateText passes -1
	// for this.
	if (value <= 0)
	{
		if (null != refreshTask)
			refreshTask.cancel();
		return;
	}
	
	// Changing the spinner value can also fire stateChanged, which reschedules as well; each
	// reschedule cancels the previous task, so a single task stays active.
	refreshTimer.setValue(value);
	updateRefreshTimer();
}
public int getRefreshTimer()
{
	// Falls back to 10 seconds, matching the spinner's initial value.
	if (null == refreshTimer)
		return 10;
	
	Object obj = refreshTimer.getValue();
	if (null != obj && obj instanceof Number)
		return ((Number)obj).intValue();

	return 10;
}

public void readProperties()
{
	if (!componentsExists())
		return;
	
	Object obj = propertyNode.getProperty("refreshTimer");
	// The refresh task started here is cancelled again by setStateText below unless the state is
	// "Running".
	if (null != obj && obj instanceof Number)
		setRefreshTimer(((Number)obj).intValue());
	else
		setRefreshTimer(10);
		
	setNameText((String)propertyNode.getProperty("name"));
	setStateText((String)propertyNode.getProperty("state"));
	setCommentText((String)propertyNode.getProperty("comment"));
	setStartedDateText((String)propertyNode.getProperty("startDate"));
	// A missing start time is taken as now, so elapsed starts near 0 and updateElapsedText may
	// leave the label unchanged.
	obj = propertyNode.getProperty("startTime");
	if (null != obj && obj instanceof Number)
		setStartTime(((Number)obj).longValue());
	else
		setStartTime(System.currentTimeMillis());
	
	updateElapsedText();

	if (rebuildPanel)
		buildPanel();
}

protected TimerTask newRefreshTask(long delay,long incr)
{
	// Runs on the timer thread, not the Swing thread, so every widget update below is posted with
	// invokeLater.
	return new TimerTask()
	{
		protected long counter = incr;
		protected long maxCounter = delay;
		protected long increment = incr;

		@Override
		public void run()
		{
			// Worked example with delay 10000 and incr 100: the counter reaches 200, 300, … 10000,
			// then 10100 exceeds the limit, resets to 0 and posts a refresh, about once every 100
			// ticks or 10 s.
			counter+=increment;
			if (counter > maxCounter)
			{
				counter = 0;
				SwingUtilities.invokeLater
				(
					new Runnable()
					{
						@Override
						public void run()
						{
							updateElapsedText();
							// This state refresh can cancel this very task once the node's state
							// leaves "Running".
							setStateText((String)propertyNode.getProperty("state"));
						}
					}
				);
			}
			// Percentage of the period passed, e.g. 5000 of 10000 gives 50; right after a reset it
			// shows 0.
			final int progress = (int)(100*counter/maxCounter);
			SwingUtilities.invokeLater
			(
				new Runnable()
				{
					@Override
					public void run()
					{
						refreshProgressBar.setValue(progress);
					}
				}
			);
		}
	};
}

protected void updateRefreshTimer()
{
	if (null != refreshTask)
		refreshTask.cancel();

	int refreshRate = getRefreshTimer();
	// Seconds to milliseconds, e.g. 10 becomes 10000, the limit the task's counter is compared
	// against.
	long delay = 1000*refreshRate;
	refreshTask = newRefreshTask(delay,100);
	// First tick after 100 ms, then every 100 ms, matching the increment of 100 passed to the
	// task.
	timer.schedule(refreshTask,100,100);
}

@Override
public void stateChanged(ChangeEvent changeEvent)
{
	if (null == changeEvent)
		return;
	Object source = changeEvent.getSource();

	// Only the spinner is handled; events from other sources are ignored.
	if (source == refreshTimer)
	{
		updateRefreshTimer();
		if (rebuildPanel)
		{
			buildPanel();
		}
		return;
	}
}


}
