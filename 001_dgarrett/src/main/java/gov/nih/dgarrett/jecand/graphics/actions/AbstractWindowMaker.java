/*
 * Holds the state a window maker needs to show and close its dialog window for one entity and to
 * register itself in the master model's tree of active edits. createEditingNode builds an Editing,
 * type and study-path chain of nodes under the active node and stores this maker on the last node
 * under "windowMaker"; the static getActiveWindowMaker walks the same chain to find it again, so
 * both must use the same names. closeWindow hides the window and sends a closing event to its
 * listeners. Option actions are keyed by JOptionPane result codes written as strings, so one
 * action can answer several codes.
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

public abstract class AbstractWindowMaker implements WindowMaker
{
    /**
     * OK and YES both have the value 0, so these two keys name the same map entry "0".
     */
    public static String OK_OPTION_KEY = Integer.toString(JOptionPane.OK_OPTION);                // 0
    public static String YES_OPTION_KEY = Integer.toString(JOptionPane.YES_OPTION);              // 0
    public static String CLOSED_OPTION_KEY = Integer.toString(JOptionPane.CLOSED_OPTION);        // -1
    public static String CANCEL_OPTION_KEY = Integer.toString(JOptionPane.CANCEL_OPTION);        // 2
    public static String NO_OPTION_KEY = Integer.toString(JOptionPane.NO_OPTION);                // 1

    protected PropertyPanel propertyPanel = null;
    protected JOptionPane optionPane = null;
    protected Window window = null;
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
     * Read from Main when the instance is built; setMasterModel can replace it.
     */
    protected MasterModel masterModel = Main.getMasterModel();
    protected String entityName = null;
    protected String projectName = null;
    protected String errorTitle = "Error(s) from previous Panel";
    protected String[] options = null;

    /**
     * Records, per key, whether errors should be checked; a key that was never put reads as false.
     */
    protected HashMap<String, Boolean> checkForErrors = new HashMap<String, Boolean>();
    protected HashMap<String, Action> optionActions = new HashMap<String, Action>();

    public void showWindow()
    {
        if (null == window)
        {
            return;
        }

        window.setVisible(true);
        window.toFront();
    }

    public void closeWindow()
    {
        if (null == window)
        {
            return;
        }

        window.setVisible(false);

        // clear the references to this window maker
        NonModalWindowListener nonModalListener = null;
        WindowListener[] windowListeners = window.getWindowListeners();
        WindowEvent event = new WindowEvent(window, WindowEvent.WINDOW_CLOSING, (Window) null, 0, 0);

        // NonModalWindowListener instances are detached without being told; every other listener
        // gets the WINDOW_CLOSING event, so its closing handler runs even though the window was
        // only hidden.
        for (int i = 0; i < windowListeners.length; i++)
        {
            if (windowListeners[i] instanceof NonModalWindowListener)
            {
                window.removeWindowListener(windowListeners[i]);
            }
            else
            {
                windowListeners[i].windowClosing(event);
            }
        }
    }

    /**
     * Finds a maker registered by createEditingNode: active node, then child "Editing", then the
     * child named by the entity type, then the child named by the study's full path, returning
     * null as soon as one link is missing. The type name given here must match the one
     * createEditingNode used, which may carry a "-" and the entity name.
     */
    public static WindowMaker getActiveWindowMaker(String entityTypeName, String studyFullName)
    {
        MasterModel masterModel = Main.getMasterModel();
        NamedNode activeNode = masterModel.getActiveNode();
        NamedNode activeEditNode = activeNode.getChildWithName("Editing");

        if (null == activeEditNode)
        {
            return null;
        }

        NamedNode typeNode = activeEditNode.getChildWithName(entityTypeName);

        if (null == typeNode)
        {
            return null;
        }

        NamedNode editingNode = typeNode.getChildWithName(studyFullName);

        if (null == editingNode)
        {
            return null;
        }

        return (WindowMaker) editingNode.getProperty("windowMaker");
    }

    public void createEditingNode()
    {
        // A type name is needed, and either an entity node or a study path; otherwise no node is
        // made.
        if (null == typeName || (null == entityNode && null == studyFullFileName))
        {
            return;
        }

        String studyFullName = studyFullFileName;
        String studyFileName = null;

        // Without a study path, the path is rebuilt from the entity's file node, its "path"
        // metadata plus the separator plus its name; e.g. "/data" and "s1.xml" give "/data/s1.xml"
        // where the separator is '/'.
        if (null == studyFullFileName)
        {
            NamedNode fileNode = masterModel.getFileNode(entityNode);

            studyFileName = fileNode.getName();

            String studyFilePath = (String) fileNode.getMetaData("path");

            studyFullName = studyFilePath + File.separator + studyFileName;
        }
        else
        {
            studyFileName = (new File(studyFullName)).getName();
        }

        if (null == studyFileName || null == studyFullName)
        {
            return;
        }

        // The panel counts as an entity panel if the set panel is an EntityPanel or, when none is
        // set yet, the stored class name is EntityPanel's.
        boolean isEntityPanel =
                ((null != propertyPanel && propertyPanel instanceof EntityPanel)
                        || (null != panelClassName && panelClassName.equals(EntityPanel.class.getName())));
        String entityTypeName = typeName;

        // STUDIESBYFILE is folded into STUDIES, as setTypeName does, so both kinds share one type
        // node.
        if (MasterModel.STUDIESBYFILE.equals(entityTypeName))
        {
            entityTypeName = MasterModel.STUDIES;
        }

        // For an entity that is neither a study nor shown in an entity panel, the type node name
        // gets the entity's name, e.g. type "Samples" and entity "A1" give "Samples-A1", so each
        // such entity has its own type node.
        if (null != entityNode && (!entityAStudy) && (!isEntityPanel))
        {
            entityTypeName = typeName + "-" + entityNode.getName();
        }

        NamedNode activeNode = masterModel.getActiveNode();
        NamedNode activeEditNode = activeNode.getChildWithName("Editing");
        // Missing Editing and type nodes are created on demand, so later calls reuse them.
        if (null == activeEditNode)
        {
            activeEditNode = activeNode.createNamedNode(masterModel, "Editing", activeNode.getParentNodeClass());
        }

        NamedNode typeNode = activeEditNode.getChildWithName(entityTypeName);

        if (null == typeNode)
        {
            typeNode = activeEditNode.createNamedNode(masterModel, entityTypeName, activeNode.getParentNodeClass());
        }

        // createNamedNode is called without first looking for an existing child with this path
        // name.
        editingNode = typeNode.createNamedNode(masterModel, studyFullName, activeNode.getParentNodeClass());
        // getActiveWindowMaker reads this property back to return the maker.
        editingNode.setProperty(masterModel, "windowMaker", this);
        editingNode.setProperty(masterModel, "state", "Running");

        // the name property is the main identifier of the window maker and is shown in the Active trees
        editingNode.setProperty(masterModel, "name", studyFileName);
        editingNode.setProperty(masterModel, "entityTypeName", typeName);
        // Without an entity node, the study file name is used as the entity name.
        if (null != entityNode)
        {
            editingNode.setProperty(masterModel, "entityName", entityNode.getName());
        }
        else
        {
            editingNode.setProperty(masterModel, "entityName", studyFileName);
        }
        // startTime holds epoch milliseconds; startDate holds the Date's text form.
        editingNode.setProperty(masterModel, "startTime", System.currentTimeMillis());
        editingNode.setProperty(masterModel, "startDate", (new Date()).toString());
    }

    public void setPanelClassName(String value)
    {
        this.panelClassName = value;
    }

    public String getPanelClassName()
    {
        return this.panelClassName;
    }

    public void setPropertyPanel(PropertyPanel value)
    {
        this.propertyPanel = value;
    }

    public PropertyPanel getPropertyPanel()
    {
        return this.propertyPanel;
    }

    public void setOptionPane(JOptionPane value)
    {
        this.optionPane = value;
    }

    public JOptionPane getOptionPane()
    {
        return this.optionPane;
    }

    public void setWindow(Window value)
    {
        this.window = value;
    }

    public Window getWindow()
    {
        return this.window;
    }

    public void setTitle(String value)
    {
        this.title = value;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setTypeName(String value)
    {
        // STUDIESBYFILE is stored as STUDIES; null and other values are stored as given.
        if (null != value && value.equals(MasterModel.STUDIESBYFILE))
        {
            this.typeName = MasterModel.STUDIES;
        }
        else
        {
            this.typeName = value;
        }
    }

    public String getTypeName()
    {
        return this.typeName;
    }

    public void setEntityNode(NamedNode value)
    {
        this.entityNode = value;

        // The study node is filled from the entity's root study node only when none is set, so
        // calling setStudyNode first keeps the caller's value.
        if (null != entityNode && null == studyNode)
        {
            setStudyNode(masterModel.getRootStudyNode(entityNode));
        }
    }

    public NamedNode getEntityNode()
    {
        return this.entityNode;
    }

    public void setStudyNode(NamedNode value)
    {
        this.studyNode = value;
    }

    public NamedNode getStudyNode()
    {
        return this.studyNode;
    }

    public void setStudyFullFileName(String value)
    {
        this.studyFullFileName = value;
    }

    public String getStudyFullFileName()
    {
        return this.studyFullFileName;
    }

    public void setEntityReadOnly(boolean value)
    {
        this.entityReadOnly = value;
    }

    public boolean isEntityReadOnly()
    {
        return this.entityReadOnly;
    }

    public void setEntityAStudy(boolean value)
    {
        this.entityAStudy = value;
    }

    public boolean isEntityAStudy()
    {
        return this.entityAStudy;
    }

    public void setEntityAnExperiment(boolean value)
    {
        this.entityAnExperiment = value;
    }

    public boolean isEntityAnExperiment()
    {
        return this.entityAnExperiment;
    }

    public MasterModel getMasterModel()
    {
        return this.masterModel;
    }

    public void setMasterModel(MasterModel value)
    {
        this.masterModel = value;
    }

    public void setProjectName(String value)
    {
        this.projectName = value;
    }

    public String getProjectName()
    {
        return this.projectName;
    }

    /**
     * setPropertyName and setEntityName write the same field.
     */
    public void setPropertyName(String value)
    {
        this.entityName = value;
    }

    public String getPropertyName()
    {
        return this.entityName;
    }

    public void setEntityName(String value)
    {
        this.entityName = value;
    }

    public String getEntityName()
    {
        return this.entityName;
    }

    public void setErrorTitle(String value)
    {
        this.errorTitle = value;
    }

    public String getErrorTitle()
    {
        return this.errorTitle;
    }

    public void setOptions(String[] value)
    {
        this.options = value;
    }

    public String[] getOptions()
    {
        return this.options;
    }

    public void putCheckForErrors(String key, boolean value)
    {
        // Null keys are ignored.
        if (null == key)
        {
            return;
        }

        checkForErrors.put(key, value);
    }

    public boolean isCheckForErrors(String key)
    {
        Boolean value = checkForErrors.get(key);

        if (null == value)
        {
            return false;
        }

        return value;
    }

    public void putOptionActions(String key, Action value)
    {
        if (null == key)
        {
            return;
        }

        optionActions.put(key, value);
    }

    public Action getOptionActions(String key)
    {
        // Unknown keys give null.
        Action value = optionActions.get(key);

        if (null == value)
        {
            return null;
        }

        return value;
    }

    /**
     * Both keys are "0", so the second put writes the same entry again; getOkAction reads it.
     */
    public void setOkAction(Action value)
    {
        putOptionActions(OK_OPTION_KEY, value);
        putOptionActions(YES_OPTION_KEY, value);
    }

    public Action getOkAction()
    {
        return getOptionActions(OK_OPTION_KEY);
    }

    /**
     * The cancel action answers closing the dialog (-1), Cancel (2) and No (1); getCancelAction
     * reads only the Cancel key.
     */
    public void setCancelAction(Action value)
    {
        putOptionActions(CLOSED_OPTION_KEY, value);
        putOptionActions(CANCEL_OPTION_KEY, value);
        putOptionActions(NO_OPTION_KEY, value);
    }

    public Action getCancelAction()
    {
        return getOptionActions(CANCEL_OPTION_KEY);
    }


}
