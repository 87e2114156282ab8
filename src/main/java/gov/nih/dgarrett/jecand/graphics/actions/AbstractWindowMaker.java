/*
 * Holds the shared state for a window that edits an entity or a study file: the window, its option
 * pane and panel, the entity and study it is for, and the actions to run for each JOptionPane
 * result. createEditingNode registers this maker in the master model's active node along the path
 * "Editing", then entity type, then study full file name, and the static getActiveWindowMaker
 * walks the same path to find it again, so both must build the names the same way. The type name
 * and either an entity node or a study full file name must be set before createEditingNode, or it
 * returns without making a node. showWindow and closeWindow do nothing until setWindow has been
 * called.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.EntityPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Date;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JOptionPane;

public abstract class AbstractWindowMaker implements WindowMaker {


	/**
	 * keys of the option actions, one per JOptionPane result value<br>
	 */
	public static String OK_OPTION_KEY = Integer.toString(JOptionPane.OK_OPTION);
	/**
	 * Swing gives OK_OPTION and YES_OPTION the same value, so these two keys are the same string
	 * and always share one action.
	 */
	public static String YES_OPTION_KEY = Integer.toString(JOptionPane.YES_OPTION);
	public static String CLOSED_OPTION_KEY = Integer.toString(JOptionPane.CLOSED_OPTION);
	public static String CANCEL_OPTION_KEY = Integer.toString(JOptionPane.CANCEL_OPTION);
	public static String NO_OPTION_KEY = Integer.toString(JOptionPane.NO_OPTION);



	protected PropertyPanel propertyPanel = null;

	protected JOptionPane optionPane = null;

	protected Window window = null;

	protected Object source = null;

	protected String panelClassName = null;

	protected String title = null;
	
	protected String typeName = null;
	protected NamedNode entityNode = null;

	protected NamedNode studyNode = null;
	protected String studyFullFileName = null;

	protected NamedNode editingNode = null;

	protected boolean entityReadOnly = false;
	protected boolean entityAStudy = false;
	protected boolean entityAnExperiment = false;

	/**
	 * Taken from Main when the object is built; setMasterModel can replace it, but
	 * getActiveWindowMaker always reads Main's model.
	 */
	protected MasterModel masterModel = Main.getMasterModel();

	protected String entityName = null;
	protected String projectName = null;
	protected String errorTitle = "Error(s) from previous Panel";

	protected String[] options = null;

	/**
	 * Keys with no entry read as false in isCheckForErrors.
	 */
	protected HashMap<String,Boolean> checkForErrors = new HashMap<String,Boolean>();

	/**
	 * Keyed by the *_OPTION_KEY strings, so a JOptionPane result turned into a string finds its
	 * action.
	 */
	protected HashMap<String,Action> optionActions = new HashMap<String,Action>();

	public AbstractWindowMaker() {
	}

	public void showWindow() {
		if (null == window) {
			return;
		}
		window.setVisible(true);
		window.toFront();

	}

	/**
	 * Hides the window, then sends a synthetic WINDOW_CLOSING event straight to each listener
	 * instead of disposing it; NonModalWindowListener instances are removed rather than notified.
	 */
	public void closeWindow() {
		if (null == window) {
			return;
		}
		window.setVisible(false);
		// getWindowListeners returns an array copy, so removing listeners inside the loop does not
		// disturb the iteration.
		WindowListener[] windowListeners = window.getWindowListeners();
		WindowEvent event = 
			new WindowEvent(window, WindowEvent.WINDOW_CLOSING, (Window)null, 0, 0);


		for (int i = 0; i < windowListeners.length; i++) {
			if (windowListeners[i] instanceof NonModalWindowListener) {
				window.removeWindowListener(windowListeners[i]);
			} else {
				windowListeners[i].windowClosing(event);
			}
		}
		
	}
	/**
	 * This method returns a Window maker associated with the unique set of
	 *  entityTypeName and study FileName.
	 * @param entityTypeName the type name of the property/entity being edited.
	 * @param studyFullName full name of the file containing the
	 * 	property/entity being edited.
	 * @return WindowMaker object that is associated with the unique set
	 *  of entityTypeName and study FileName. NULL returned if no such 
	 *  WindowMaker object.
	 */
	public static WindowMaker getActiveWindowMaker(String entityTypeName, 
			String studyFullName) {
		// Follows the node names createEditingNode creates and returns the "windowMaker" property
		// stored there; any missing level gives null.
		MasterModel masterModel = Main.getMasterModel();
		NamedNode activeNode = masterModel.getActiveNode();
		NamedNode activeEditNode = activeNode.getChildWithName("Editing");
		if (null == activeEditNode) {
			return null;
		}
		NamedNode typeNode = activeEditNode.getChildWithName(entityTypeName);
		if (null == typeNode) {
			return null;
		}
		NamedNode editingNode = typeNode.getChildWithName(studyFullName);
		if (null == editingNode) {
			return null;
		}
		return (WindowMaker)editingNode.getProperty("windowMaker");
	}

	/**
	 * Builds or reuses the "Editing" and type nodes under the active node, then adds a new editing
	 * node named by the study's full file name and records this maker and its details on it.
	 */
	public void createEditingNode() {
		if (null == typeName) {
			return;
		}

		if (null == entityNode && null == studyFullFileName) {
			return;
		}

		String studyFullName = studyFullFileName;
		String studyFileName = null;
		
		// With no full file name set, it is built from the file node holding entityNode: a path
		// metadata of "/data" and a file name "a.xml" give "/data/a.xml" on a system whose
		// separator is "/".
		if (null == studyFullFileName) {
			NamedNode fileNode = masterModel.getFileNode(entityNode);

			studyFileName = fileNode.getName();
			
			
			String studyFilePath = (String)fileNode.getMetaData("path");
			// We use the FullName of the file as the name for the Editing Node.
			studyFullName = studyFilePath + File.separator + studyFileName;
		} else {
			// Otherwise the short name is the last element of the given full name.
			studyFileName = (new File(studyFullName)).getName();
		}
		if (null == studyFileName) {
			return;
		}
		if (null == studyFullName) {
			return;
		}

		// Counts as an entity panel if the panel object is one, or if only its class name has been
		// set and it names EntityPanel.
		boolean isEntityPanel = (null != propertyPanel && 
				propertyPanel instanceof EntityPanel) ||
		     (null != panelClassName && panelClassName.equals(EntityPanel.class.getName()));


		String entityTypeName = typeName;
		// Folds STUDIESBYFILE into STUDIES so both share one type node, also covering a typeName
		// set without setTypeName.
		if (MasterModel.STUDIESBYFILE.equals(entityTypeName)) {
			entityTypeName = MasterModel.STUDIES;
		}
		
		// An entity that is neither a study nor edited in an entity panel gets its own type node:
		// typeName "T" and entity "e1" give "T-e1", and getActiveWindowMaker must be given that
		// qualified name.
		if (null != entityNode && !entityAStudy && !isEntityPanel) {
			entityTypeName = typeName + "-" + entityNode.getName();
		}


		// The "Editing" and type nodes are made only when missing and reused after that.
		NamedNode activeNode = masterModel.getActiveNode();
		NamedNode activeEditNode = activeNode.getChildWithName("Editing");
		if (null == activeEditNode) {
			activeEditNode = activeNode.createNamedNode(masterModel, "Editing", 
					activeNode.getParentNodeClass());
		}
		NamedNode typeNode = activeEditNode.getChildWithName(entityTypeName);
		if (null == typeNode) {
			typeNode = activeEditNode.createNamedNode(masterModel, entityTypeName, 
					activeNode.getParentNodeClass());
		}
		// Always creates a new child; unlike the levels above, it is not looked up first.
		editingNode = typeNode.createNamedNode(masterModel, 
				studyFullName, 
				activeNode.getParentNodeClass());
		// "windowMaker" is what getActiveWindowMaker reads back; "entityTypeName" stores the
		// unqualified typeName.
		editingNode.setProperty(masterModel, "windowMaker", this);
		editingNode.setProperty(masterModel, "state", "Running");
		editingNode.setProperty(masterModel, "name", studyFileName);
		editingNode.setProperty(masterModel, "entityTypeName", typeName);

		// Without an entity node the study's short file name serves as the entity name.
		if (null != entityNode) {
			editingNode.setProperty(masterModel, "entityName", entityNode.getName());
		} else {
			editingNode.setProperty(masterModel, "entityName", studyFileName);
		}
		// Start time is kept both as epoch milliseconds and as a readable date string.
		editingNode.setProperty(masterModel, "startTime", System.currentTimeMillis());
		editingNode.setProperty(masterModel, "startDate", (new Date()).toString());



	}
	public void setPanelClassName(String value) {
		panelClassName = value;
	}
	public String getPanelClassName() {
		return panelClassName;
	}
	public void setPropertyPanel(PropertyPanel value) {
		propertyPanel = value;
	}

	public PropertyPanel getPropertyPanel() {
		return propertyPanel;
	}

	public void setOptionPane(JOptionPane value) {
		optionPane = value;
	}

	public JOptionPane getOptionPane() {
		return optionPane;
	}

	public void setWindow(Window value) {
		window = value;
	}

	public Window getWindow() {
		return window;
	}

	public void setSource(Object value) {
		source = value;
	}

	public Object getSource() {
		return source;
	}

	/**
	 * False when no window is set, and also when it exists but is not shown on screen.
	 */
	public boolean isWindowVisible() {
		if (null == window) {
			return false;
		}
		return window.isShowing();
	}

	public void setTitle(String value) {
		title = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTypeName(String value) {
		// STUDIESBYFILE is stored as STUDIES, so getTypeName never returns it.
		if (null != value && value.equals(MasterModel.STUDIESBYFILE)) {
			typeName = MasterModel.STUDIES;
		} else {
			typeName = value;
		}

	}

	public String getTypeName() {
		return typeName;
	}

	public void setEntityNode(NamedNode value) {
		entityNode = value;
		// Fills in the study node only if none is set yet, so a study node set earlier is kept.
		if (null != entityNode && null == studyNode) {
			setStudyNode(masterModel.getRootStudyNode(entityNode));
		}
	}

	public NamedNode getEntityNode() {
		return entityNode;
	}

	public void setStudyNode(NamedNode value) {
		studyNode = value;

	}

	public NamedNode getStudyNode() {
		return studyNode;
	}

	public void setStudyFullFileName(String value) {
		studyFullFileName = value;
	}

	public String getStudyFullFileName() {
		return studyFullFileName;
	}

	public void setEntityReadOnly(boolean value) {
		entityReadOnly = value;
	}

	public boolean isEntityReadOnly() {
		return entityReadOnly;
	}

	public void setEntityAStudy(boolean value) {
		entityAStudy = value;
	}

	public boolean isEntityAStudy() {
		return entityAStudy;
	}
	public void setEntityAnExperiment(boolean value) {
		entityAnExperiment = value;
	}

	public boolean isEntityAnExperiment() {
		return entityAnExperiment;
	}
	public MasterModel getMasterModel() {
		return masterModel;
	}

	public void setMasterModel(MasterModel value) {
		masterModel = value;
	}
	public void setProjectName(String value) {
		projectName = value;
	}
	public String getProjectName() {
		return projectName;
	}
	/**
	 * Shares the entityName field with setEntityName; the two setters replace each other's value.
	 */
	public void setPropertyName(String value) {
		entityName = value;
	}
	public String getPropertyName() {
		return entityName;
	}
	public void setEntityName(String value) {
		entityName = value;
	}
	public String getEntityName() {
		return entityName;
	}
	public void setErrorTitle(String value) {
		errorTitle = value;
	}
	public String getErrorTitle() {
		return errorTitle;
	}
	public void setOptions(String[] value) {
		options = value;	
	}
	public String[] getOptions() {
		return options;
	}
	public void  putCheckForErrors(String key,  boolean value) {
		if (null == key) {
			return;
		}
		checkForErrors.put(key,  value);
	}

	public boolean isCheckForErrors(String key) {
		Boolean value = checkForErrors.get(key);
		if (null == value) {
			return false;
		}
		return value;
	}

	public void putOptionActions(String key, Action value) {
		if (null == key) {
			return;
		}
		optionActions.put(key,  value);
	}
	/**
	 * Returns null when no action is registered for the key.
	 */
	public Action getOptionActions(String key) {

		Action value = optionActions.get(key);
		if (null == value) {
			return null;
		}
		return value;
	}

	/**
	 * Registered under both keys so an OK or a YES result runs the same action.
	 */
	public void setOkAction(Action value) {
		putOptionActions(OK_OPTION_KEY,  value);
		putOptionActions(YES_OPTION_KEY,  value);
	}
	public Action getOkAction() {
		return getOptionActions(OK_OPTION_KEY);
	}
	/**
	 * Closing the dialog, Cancel and No all run this action; getCancelAction reads it back through
	 * the cancel key.
	 */
	public void setCancelAction(Action value) {
		putOptionActions(CLOSED_OPTION_KEY,  value);
		putOptionActions(CANCEL_OPTION_KEY,  value);
		putOptionActions(NO_OPTION_KEY,  value);
	}
	public Action getCancelAction() {
		return getOptionActions(CANCEL_OPTION_KEY);
	}
}
