package gov.nih.dgarrett.jecand.utility;

import gov.nih.dgarrett.jecand.data.UniqueIDSupport;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Runs one external command through ProcessBuilder with stderr merged into stdout. Its state ("Not
 * Started", "Running", "Terminated", "Completed") is mirrored as properties of a node under
 * Processes/byID in the master model, when that model exists.
 */
public class Execute extends UniqueIDSupport {

	/** Name of this */
	protected String name = null;

	/** Some comment about this */
	protected String comment = null;

	/** Name of this operating system */
	protected String osName = null;

	/** Static overrride for linux shell */
	protected static String shell = null;

	/** Static override for windows interpreter */
	protected static String windowsInterpreter = null;

	/** ProcessBuilder for this */
	protected ProcessBuilder processBuilder = null;

	/** Process associated with this */
	protected Process process = null;

	/** JobStreamReader for this */
	protected JobStreamReader jobStreamReader = null;

	/** NamedNode representing this */
	protected NamedNode myNode = null;

	/** global master model */
	protected MasterModel masterModel = null;

	/** Common Linux shells */
	public static String[] SHELLS = { "/bin/csh", "/bin/tcsh", "/bin/sh", "/bin/bash" };

	/** single argument constructor */
	public Execute(List<String> value) {
		// The cast selects the (path, command) constructor. A null path keeps the JVM's current
		// working directory.
		this((String) null, value);
	}

	/** constructor */
	public Execute(String path, List<String> value) {
		processBuilder = new ProcessBuilder(value);
		// With stderr merged, the single JobStreamReader started in start() reads both outputs.
		processBuilder.redirectErrorStream(true);
		// Both null and "." leave the working directory unset, so the child inherits the JVM's.
		if (null != path && !path.equals(".")) {
			processBuilder.directory(new File(path));
		}
		// The id must be set before initMyNode, which skips nodes for a null key and names the
		// node after it.
		setId(getUniqueID());
		initMyNode();
	}

	/** single argument constructor */
	public Execute(String... value) {
		// The cast selects the (path, command) constructor rather than this one.
		this((String) null, value);
	}

	/** constructor */
	public Execute(String path, String... value) {
		processBuilder = new ProcessBuilder(value);
		processBuilder.redirectErrorStream(true);
		if (null != path && !path.equals(".")) {
			processBuilder.directory(new File(path));
		}
		setId(getUniqueID());
		initMyNode();

	}

	/** Build array that will run fileName */
	public static String[] buildWindowsCommand(String fileName, String osName) {
		if (null == fileName || null == osName) {
			return null;
		}
		// construct interpreter for this commandLine
		if (null != windowsInterpreter) {
			return new String[] { windowsInterpreter, "/C", fileName };
		}
		windowsInterpreter = null;
		// Only names starting with "Windows 95" get command.com; every other Windows name gets
		// cmd.exe.
		if (osName.startsWith("Windows 95")) {
			windowsInterpreter = "command.com";
		} else {
			windowsInterpreter = "cmd.exe";
		}

		return new String[] { windowsInterpreter, "/C", fileName };
	}

	/** Build array that will run fileName with first found shell */
	public static String[] buildLinuxCommand(String fileName) {
		if (null == fileName) {
			return null;
		}
		// construct shell for this commandLine
		File file = null;
		if (null != shell) {
			file = new File(shell);
			if (file.exists() && file.canRead()) {
				return buildLinuxCommand(fileName, shell);
			}
		}
		// Cleared first so a failed search leaves no stale shell behind.
		shell = null;
		for (int i = 0; i < SHELLS.length && null == shell; ++i) {
			file = new File(SHELLS[i]);
			if (file.exists() && file.canRead()) {
				shell = SHELLS[i];
			}
		}
		// return null if no shell found
		if (null == shell) {
			return null;
		}
		return buildLinuxCommand(fileName, shell);
	}

	/** Build array that will run fileName with supplied shell */
	public static String[] buildLinuxCommand(String fileName, String shell) {
		if (null == fileName || null == shell) {
			return null;
		}
		return new String[] { shell, fileName };

	}

	/** Create an Execute object for the file specified */
	public static Execute createForFile(String fileName) {
		return createForFile((String) null, fileName);
	}

	/** Create an Execute object for the file specified path */
	public static Execute createForFile(String path, String fileName) {
		if (null == fileName) {
			return null;
		}
		File file = new File(path, fileName);
		if (!file.exists() || !file.canRead()) {
			return null;
		}
		// just to make sure we don't somehow get an empty string in there
		String osName = System.getProperty("os.name");
		if (null == osName || osName.length() == 0) {
			return null;
		}
		String[] runCommand = null;
		// check for windows/linux
		if (osName.toLowerCase().startsWith("window")) {
			runCommand = buildWindowsCommand(fileName, osName);
		} else {
			runCommand = buildLinuxCommand(fileName);
		}
		if (null == runCommand) {
			return null;
		}

		Execute execute = new Execute(path, runCommand);
		execute.osName = osName;
		return execute;
	}

	/** Start the job - no redirection */
	public Process start() {
		return start((OutputStream) null, (FifoStringList) null);
	}

	/** Start the job - stdout/stderr output is redirected */
	public Process start(OutputStream redirected) {
		return start(redirected, (FifoStringList) null);
	}

	/** Start the job - stdout/stderr output is redirected */
	public Process start(FifoStringList buffer) {
		return start((OutputStream) null, buffer);
	}

	/** Start the job - stdout/stderr output is redirected */
	public Process start(OutputStream redirected, FifoStringList buffer) {
		try {
			process = processBuilder.start();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (null != myNode) {
			myNode.setProperty(masterModel, "state", "Running");
			myNode.setProperty(masterModel, "startTime", Long.valueOf(System.currentTimeMillis()));
			myNode.setProperty(masterModel, "startDate", new Date().toString());
		}
		//start output streamer
		InputStream jobStream = process.getInputStream();
		jobStreamReader = new JobStreamReader(jobStream, redirected, buffer);
		jobStreamReader.start();
		return process;
	}

	/** Stop the job */
	public void stop() {
		if (null != jobStreamReader) {
			jobStreamReader.stopThread();
		}
		if (null != process) {
			process.destroy();
			process = null;
		}
		if (null != myNode) {
			myNode.setProperty(masterModel, "state", "Terminated");
			myNode.setProperty(masterModel, "endTime", Long.valueOf(System.currentTimeMillis()));
		}
	}

	/** initiate a node for this */
	protected void initMyNode() {
		// don't do it more than once
		if (null != myNode || null == key) {
			return;
		}
		// get activeNode
		masterModel = Main.getMasterModel();
		if (null == masterModel) {
			return;
		}
		NamedNode activeNode = masterModel.getActiveNode();
		// levels of hierarchy: "Processes", then "byID"
		NamedNode processesNode = activeNode.getChildWithName("Processes");
		if (null == processesNode) {
			processesNode = activeNode.createNamedNode(masterModel, "Processes", activeNode.getParentNodeClass());
		}
		NamedNode parentNode = processesNode.getChildWithName("byID");
		if (null == parentNode) {
			parentNode = processesNode.createNamedNode(masterModel, "byID", activeNode.getParentNodeClass());
		}

		// finally leaf node is named id
		if (null == key) {
			setId(getUniqueID());
		}
		myNode = parentNode.createNamedNode(masterModel, key.toString(), activeNode.getParentNodeClass());
		// Lets the tree reach this Execute from its node.
		myNode.setProperty(masterModel, "execute", this);
		myNode.setProperty(masterModel, "state", "Not Started");
	}

	/** set name */
	public void setName(String value) {
		name = value;
		if (null != myNode) {
			myNode.setProperty(masterModel, "name", name);
			// With name "job", the title becomes "job Process Details".
			myNode.setProperty(masterModel, "title", name + " Process Details");
		}
	}

	/** return name */
	public String getName() {
		return name;
	}

	/** set comment */
	public void setComment(String value) {
		comment = value;
		if (null != myNode) {
			myNode.setProperty(masterModel, "comment", comment);
		}
	}

	/** return comment */
	public String getComment() {
		return comment;
	}

	/** return osName */
	public String getOsName() {
		return osName;
	}

	/** set Linux shell */
	public void setShell(String value) {
		shell = value;
	}

	/** return Linux shell */
	public String getShell() {
		return shell;
	}

	/** set Windows interpreter */
	public void setWindowsInterpreter(String value) {
		windowsInterpreter = value;
	}

	/** return Windows interpreter */
	public String getWindowsInterpreter() {
		return windowsInterpreter;
	}

	/** return processBuilder */
	public ProcessBuilder getProcessBuilder() {
		return processBuilder;
	}

	/** return process */
	public Process getProcess() {
		return process;
	}

	/** return myNode */
	public NamedNode getMyNode() {
		return myNode;
	}

	/** return masterModel */
	public MasterModel getMasterModel() {
		return masterModel;
	}

	/** return environment */
	public Map<String, String> getEnvironment() {
		return processBuilder.environment();
	}

	/** set jobRedirected OutputStream */
	public void setJobRedirected(OutputStream value) {
		if (null != jobStreamReader) {
			jobStreamReader.setJobRedirected(value);
		}
	}

	/** return jobRedirected OutputStream */
	public OutputStream getJobRedirected() {
		if (null == jobStreamReader) {
			return null;
		}
		return jobStreamReader.getJobRedirected();
	}

	/** set fifoBuffer */
	public void setFifoBuffer(FifoStringList value) {
		if (null != jobStreamReader) {
			jobStreamReader.setFifoBuffer(value);
		}
	}

	/** return fifoBuffer */
	public FifoStringList getFifoBuffer() {
		if (null == jobStreamReader) {
			return null;
		}
		return jobStreamReader.getFifoBuffer();
	}

	/** return stopped flag */
	public boolean isStopped() {
		if (null == jobStreamReader) {
			return true;
		}
		return jobStreamReader.isStopped();
	}

	/** thread to manage stdout/stderr */
	public class JobStreamReader extends Thread {

		/** InputStream from process, read it */
		protected InputStream jobOutput;

		/** write to this if not null */
		protected OutputStream jobRedirected = null;

		/** writer for jobRedirected */
		protected PrintWriter writer = null;

		/** If non-null, write to a ring buffer, implemented as FifoStringList */
		protected FifoStringList fifoBuffer = null;

		/** flag that controls if thread does housekeeping if terminated */
		protected volatile boolean stopped = false;

		/** single argument constructor */
		JobStreamReader(InputStream jobStream) {
			this(jobStream, (OutputStream) null, (FifoStringList) null);
		}

		/** constructor */
		public JobStreamReader(InputStream jobStream, OutputStream redirect) {
			this(jobStream, redirect, (FifoStringList) null);
		}

		/** constructor */
		public JobStreamReader(InputStream jobStream, FifoStringList buffer) {
			this(jobStream, (OutputStream) null, buffer);
		}

		/** constructor */
		public JobStreamReader(InputStream jobStream, OutputStream redirect, FifoStringList buffer) {
			setJobOutput(jobStream);
			setJobRedirected(redirect);
			setFifoBuffer(buffer);
		}

		/** run loop */
		@Override
		public void run() {
			// readLine strips line endings, and FifoStringList.toString joins entries without
			// separators, so the separator is added back per line.
			String lineSeparator = System.getProperty("line.separator");
			String line = null;
			try {
				// Holds only this run's output.
				if (null != fifoBuffer) {
					fifoBuffer.clear();
				}
				InputStreamReader isr = new InputStreamReader(jobOutput);
				BufferedReader reader = new BufferedReader(isr);
				while ((line = reader.readLine()) != null) {
					// Checked only after a line arrives. A blocked read is ended by stopThread
					// closing the stream.
					if (stopped) {
						return;
					}
					if (null != writer) {
						writer.println(line);
						writer.flush();
					}
					if (null != fifoBuffer) {
						fifoBuffer.add(line + lineSeparator);
					}
				}
				// close all this up for cleanliness
				if (null != writer) {
					writer.flush();
					writer.close();
				}
				if (null != reader) {
					reader.close();
				}
				if (null != isr) {
					isr.close();
				}
				if (null != jobOutput) {
					jobOutput.close();
				}
				if (null != jobRedirected) {
					jobRedirected.close();
				}
			} catch (IOException e) {
				// state is recorded in finally
			} finally {
				// Only a natural end or a read error marks the job Completed.
				if (!stopped) {
					if (null != myNode) {
						myNode.setProperty(masterModel, "state", "Completed");
						myNode.setProperty(masterModel, "endTime", Long.valueOf(System.currentTimeMillis()));
					}
				}
			}
		}

		/** set jobOutput */
		public void setJobOutput(InputStream value) {
			jobOutput = value;
		}

		/** return jobOutput */
		public InputStream getJobOutput() {
			return jobOutput;
		}

		/** set jobRedirected */
		public void setJobRedirected(OutputStream value) {
			// Each call wraps the stream in a new PrintWriter; null turns off copying.
			jobRedirected = value;
			if (null != jobRedirected) {
				writer = new PrintWriter(jobRedirected);
			} else {
				writer = null;
			}
		}

		/** return jobRedirected */
		public OutputStream getJobRedirected() {
			return jobRedirected;
		}

		/** set fifoBuffer */
		public void setFifoBuffer(FifoStringList value) {
			fifoBuffer = value;
		}

		/** return fifoBuffer */
		public FifoStringList getFifoBuffer() {
			return fifoBuffer;
		}

		/** stop thread */
		public void stopThread() {
			// Set before interrupting and closing so run() sees it. A blocked stream read is not
			// woken by interrupt; closing jobOutput ends it.
			stopped = true;
			interrupt();
			try {
				if (null != writer) {
					writer.flush();
					writer.close();
				}
				if (null != jobRedirected) {
					jobRedirected.close();
				}
				if (null != jobOutput) {
					jobOutput.close();
				}
			} catch (IOException e) {
			}
		}

		/** stopped flag */
		public boolean isStopped() {
			return stopped;
		}
	}
}
