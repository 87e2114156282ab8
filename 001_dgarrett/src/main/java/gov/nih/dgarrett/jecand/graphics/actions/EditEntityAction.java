/*
 * Opens editing windows for the node selected in an index tree. actionPerformed reads the
 * selection through the tree's IndexModel and gets the shared MasterModel from Main. A studies,
 * experiments or property type node goes to showEntityPanel. Any other node is resolved to its
 * entity and default subtype, and the steps must run in this order: getActiveWindowMaker looks for
 * an open window to raise; otherwise a new NonModalWindowMaker is filled by
 * initShowEntityTypePanel, titled by createFrameTitle, given a panel and window by
 * createEntityTypePanel, and given OK and cancel actions by createWindowListener before it is
 * shown. Open windows are found again by a key built from an entity type name and the full path of
 * the study file.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.dialog.EntityPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.IndexModel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.NamedTreeNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithIndexTree;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JTree;

/** Edits the node selected in the {@link #indexTree}, which
    must have an {@link IndexModel} as its model.
    <p>
    An entity type node opens an {@link EntityPanel}; any other
    node opens a property panel for its entity.
*/
public class EditEntityAction
    extends AbstractAction
    implements Action
    , WithIndexTree
{
    /**
     * Tree whose selection drives actionPerformed, which does nothing while this is null. Its
     * model is cast to IndexModel, so a tree with any other model type fails at that cast with a
     * ClassCastException.
     */
    protected JTree indexTree = null;



    public EditEntityAction ()
    {}


    public EditEntityAction (String actionName)
    {
        super(actionName);
    }


    /** Is there a {@link WindowMaker} open for this entity?
        Returns it, or <b>null</b>.
    */
    public static WindowMaker getActiveWindowMaker
        (NamedNode entityNode, NamedNode defaultSubType)
    {
        // The master model is fetched before the null checks, so a missing model gives null rather
        // than an exception.
        MasterModel masterModel = Main.getMasterModel();
        if (null == entityNode || null == defaultSubType || null == masterModel)
            return null;

        // The entity's own type name is tried first, then the default subtype's. If both are null
        // the method throws, and the message carries both tree paths so the offending nodes can be
        // found.
        String entityTypeName = masterModel.getEntityTypeName(entityNode);
        if (null==entityTypeName)
            entityTypeName = masterModel.getEntityTypeName(defaultSubType);
        if (null==entityTypeName)
            {
                String errStr = "entityTypeName is null;"
                + "\nentityNode Path: "
                + AbstractNode.getTreePath(entityNode)
                + "\n"
                + "defaultSubType Path: "
                + AbstractNode.getTreePath(defaultSubType);
                throw new NullPointerException(errStr);
            }
        // Studies listed by file use the same key as ordinary studies, so either kind of node
        // finds the same open window.
        if (MasterModel.STUDIESBYFILE.equals(entityTypeName))
            entityTypeName = MasterModel.STUDIES;
        // Non-study entities get their own name appended, so each entity of a type has a separate
        // window. For example, type name T and entity E1 give the key T-E1, while a study keeps
        // just the type name.
        if (!masterModel.isStudyNode(entityNode))
            entityTypeName += "-"+entityNode.getName();

        // Without a file node, or without that node's name and "path" metadata, there is no study
        // file to key on, so no window is reported.
        NamedNode fileNode = masterModel.getFileNode(entityNode);
        if (null==fileNode)
            return null;
        String studyFileName = fileNode.getName();
        String studyFilePath = (String ) fileNode.getMetaData("path");
        if (null==studyFileName || null==studyFilePath)
            return null;
        // Path and name are joined with the platform separator. For example, path /data and name
        // s.xml give /data/s.xml on Unix-like systems; the lookup uses this together with the type
        // key.
        String studyFullName = studyFilePath + File.separator + studyFileName;
        return
            AbstractWindowMaker.getActiveWindowMaker
                (entityTypeName, studyFullName);
    }


    /** If a window is already open for the selected entity,
        bring it to the top; otherwise create and show one.
    */
    public void actionPerformed (ActionEvent actionEvent)
    {
        // A missing tree, selection or master model ends the action silently.
        if (null==indexTree) return;

        IndexModel indexModel
            = (IndexModel ) indexTree.getModel();
        NamedNode selectedNode
            = IndexModel.selectedNode(indexTree);
        MasterModel masterModel
            = Main.getMasterModel();
        if (null == indexModel || null==selectedNode
            || null == masterModel) return;
        NamedNode entityTypeNode = indexModel.getEntityTypeNode(selectedNode);
        NamedNode entityNode = indexModel.getEntityNode(selectedNode);

        // The event source becomes the parent passed to whichever window gets created.
        Object actionSource = actionEvent.getSource();
        indexModel.getPropertyName(selectedNode);
        masterModel.getProjectName(entityNode);

        WindowMaker windowMaker = null;
        NonModalWindowListener windowListener = null;

        // This is an identity comparison. Only when the selection is itself its entity type node
        // is the EntityPanel used; any node beneath it is edited through its entity.
        if (entityTypeNode == selectedNode)
            windowMaker
                = showEntityPanel
                    (selectedNode, actionSource, indexModel, masterModel);
        else
        {   // one or more entities for one property
            NamedNode defaultSubType
                    = indexModel.getDefaultSubType(selectedNode);
            windowMaker
                = getActiveWindowMaker(entityNode, defaultSubType);
            // An already open window for this entity is raised instead of opening a second one.
            if (null!=windowMaker)
            {
                Window window = windowMaker.getWindow();
                if (null!=window)
                {
                    AGuiBox.visibleOnTop( window);
                    return;
                }
            }

            windowMaker = new NonModalWindowMaker();
            // initShowEntityTypePanel returns null when an argument or the master model is
            // missing. Each later step then also returns null, and nothing is shown.
            windowMaker = initShowEntityTypePanel(windowMaker, entityNode, defaultSubType);
            if (null!=windowMaker)
            {
                // The title uses the type node's name. For example, property type P and entity E1
                // give "Edit P: E1", while a study gives "Edit Study: " plus the file name.
                String propertyType = entityTypeNode.getName();
                String frameTitle = createFrameTitle
                    (windowMaker.isEntityAStudy()
                    , windowMaker.isEntityAnExperiment()
                    , propertyType
                    , windowMaker.getEntityName());
                windowMaker.setTitle(frameTitle);
            }
            windowMaker = createEntityTypePanel(windowMaker, actionSource);
            // The listener carries the OK and cancel actions. If it or the window maker is null,
            // showWindow is skipped.
            windowListener = createWindowListener(windowMaker, masterModel);
            if (null!=windowListener && null!=windowMaker)
                windowMaker.showWindow();
        }
    }



    /** Show an {@link EntityPanel} for a studies, experiments or
        property type node, or bring an already open one to the top.
        The panel is read-only if any of the nodes involved is a
        {@link NamedTreeNode}.
     */
    public static WindowMaker showEntityPanel
        (NamedNode entityTypeNode
        , Object actionSource
        , IndexModel indexModel
        , MasterModel masterModel)
    {
        // Any node that is not a studies, experiments or property type node returns null without
        // opening a window.
        if (null == entityTypeNode || null == indexModel
           || !(indexModel.isStudiesNode(entityTypeNode)
                || indexModel.isExperimentsNode(entityTypeNode)
                || indexModel.isPropertyTypeNode(entityTypeNode, null)))
        {
            return null;
        }

        String studyFileName = null;
        String studyFilePath = null;
        String studyFullName = null;

        // Here the key is the type node's own name plus the study full name. The full name stays
        // null when the file node, its name or its path metadata is missing.
        String propertyType = entityTypeNode.getName();
        NamedNode entityNode = indexModel.getEntityNode(entityTypeNode);
        NamedNode fileNode = masterModel.getFileNode(entityNode);
        if (null!=fileNode)
        {
            studyFileName = fileNode.getName();
            studyFilePath = (String ) fileNode.getMetaData("path");
        }
        if (null!=studyFileName && null != studyFilePath)
            studyFullName = studyFilePath + File.separator + studyFileName;

        WindowMaker windowMaker
            = AbstractWindowMaker.getActiveWindowMaker
                (propertyType, studyFullName);
        if (null!=windowMaker)
        {
            Window window = windowMaker.getWindow();
            if (null!=window)
            {
                AGuiBox.visibleOnTop( window);
                return windowMaker;
            }
        }


        // The chooser works on its own tree. A fresh instance of the node's parent class becomes
        // the root of a new index model, and a clone of the type node is appended under it.
        windowMaker = new NonModalWindowMaker();
        NamedNode sourceTree
            = (NamedNode )
                ObjectFactory.newInstance
                    (entityTypeNode.getParentNodeClass());
        NamedNode simulatedModel
            = (NamedNode ) entityTypeNode.clone();
        IndexModel copiedIndexModel
                    = indexModel.newIndexModel(sourceTree, masterModel);
        sourceTree.appendNode(copiedIndexModel, simulatedModel);
        windowMaker.setTypeName(propertyType);
        EntityPanel entityPanel = new EntityPanel();
        windowMaker.setPropertyPanel(entityPanel);
        entityPanel.setIndexModel(copiedIndexModel);
        entityPanel.getIndexTree();

        // A NamedTreeNode among the file, entity or type nodes makes the window read-only, and the
        // panel shows a warning with the file name.
        if (fileNode instanceof NamedTreeNode
            || entityNode instanceof NamedTreeNode
            || entityTypeNode instanceof NamedTreeNode)
        {
            windowMaker.setEntityReadOnly(true);
            entityPanel.setWarningLabelText
                ("Read-Only Properties from deprecated File"
                +" ("+fileNode.getName()+")");
        }

        // The option pane, title and window are made before the listener and showWindow, the same
        // order that the entity path follows.
        windowMaker.createOptionPane(null);
        windowMaker.setTitle(entityTypeNode.getName()+" EntityPanel Chooser");
        windowMaker.createWindow
            (actionSource, JFrame.class.getName());
        NonModalWindowListener windowListener
                = (NonModalWindowListener ) windowMaker.createWindowListener();

        windowMaker.showWindow();

        return windowMaker;
    }


    /** Just a version of {@link #createFrameTitle(boolean, boolean, String, String)}
        with no <code>entityName</code>
     */
    public static String createFrameTitle
        (boolean isStudyEntity, boolean isExperimentEntity, String propertyType)
    {
        return createFrameTitle(isStudyEntity, isExperimentEntity, propertyType, (String ) null);
    }


    /**
     * Study takes precedence over experiment, which takes precedence over a property type. For
     * example, (false, false, "Color", "E1") gives "Edit Color: E1", (true, true, null, null)
     * gives "Edit Study", and (false, false, null, null) gives "Edit Property".
     */
    public static String createFrameTitle
        (boolean isStudyEntity, boolean isExperimentEntity, String propertyType, String entityName)
    {
        String frameTitle = "Edit";
        if (isStudyEntity)
            frameTitle = "Edit Study";
        else if (isExperimentEntity )
            frameTitle = "Edit Experiment";
        else if (null==propertyType)
            frameTitle = "Edit Property";
        else
            frameTitle = "Edit "+propertyType;
        // A null entity name leaves off the colon suffix.
        if (null!=entityName)
            frameTitle += ": " +entityName ;
        return frameTitle;
    }

    /** Apply data from <code>entityNode</code> and
        <code>defaultSubType</code> into a {@link WindowMaker}, so
        that it can be displayed.
        <p>
        Returns <b>null</b> if an argument or the master model is
        <b>null</b>.
    */
    public static WindowMaker initShowEntityTypePanel
        (WindowMaker windowMaker, NamedNode entityNode, NamedNode defaultSubType)
    {
        MasterModel masterModel = Main.getMasterModel();
        if (null == windowMaker || null == entityNode
                || null == defaultSubType)
            { return null;}
        if (null == masterModel)
            return null;

        NamedNode fileNode =
            masterModel.getFileNode(entityNode);
        // A NamedTreeNode among the file, subtype or entity nodes marks the entity read-only.
        // createEntityTypePanel later reads this flag to add the warning.
        if (fileNode instanceof NamedTreeNode
            || defaultSubType instanceof NamedTreeNode
            || entityNode instanceof NamedTreeNode)
        {
            windowMaker.setEntityReadOnly(true);
        }
        windowMaker.setProjectName
            (masterModel.getProjectName(entityNode));
        windowMaker.setEntityName(entityNode.getName());

        // The type name is resolved as in getActiveWindowMaker, and it throws in the same case.
        String entityTypeName
            = masterModel.getEntityTypeName(entityNode);
        if (null==entityTypeName)
            entityTypeName = masterModel.getEntityTypeName(defaultSubType);
        if (null==entityTypeName)
            {
                String errStr = "entityTypeName is null;"
                + "\nentityNode Path: "
                + AbstractNode.getTreePath(entityNode)
                + "\n"
                + "defaultSubType Path: "
                + AbstractNode.getTreePath(defaultSubType);
                throw new NullPointerException(errStr);
            }
        // Both study type names count as a study.
        boolean isStudyEntity
                = MasterModel.STUDIESBYFILE.equals(entityTypeName)
                || MasterModel.STUDIES.equals(entityTypeName);
        windowMaker.setEntityAStudy(isStudyEntity);
        // An experiment also needs a project name; without one, the entity is treated as a plain
        // type.
        boolean isExperimentEntity
            = (null != windowMaker.getProjectName()
            && MasterModel.EXPERIMENTS.equals(entityTypeName));
       windowMaker.setEntityAnExperiment(isExperimentEntity);
        windowMaker.setTypeName(entityTypeName);

        if (isStudyEntity)
        {
            // a study is edited through its file node
            fileNode = masterModel.getFileNode(entityNode);
            windowMaker.setEntityNode(fileNode);
            // The window's entity name becomes the file name. With no file node, the entity node
            // set is null and the name stays the entity's own.
            if (null!=fileNode)
                windowMaker.setEntityName(fileNode.getName());
        }
        else
            windowMaker.setEntityNode(entityNode);

        // The panel class comes from the default subtype's panelClassName property. It is stored
        // here before createEntityTypePanel asks the window maker for a property panel.
        String className =
            (String ) defaultSubType.getProperty("panelClassName");
        windowMaker.setPanelClassName(className);
        return windowMaker;
    }



    /** Create the property panel, option pane and window of a
        {@link WindowMaker} prepared by
        {@link #initShowEntityTypePanel(WindowMaker, NamedNode, NamedNode)}.
        <p>
        Returns <b>null</b> if no window could be created.
    */
    public static WindowMaker createEntityTypePanel
        (WindowMaker windowMaker, Object actionSource)
    {
        if (null==windowMaker)
            return null;
        NamedNode entityNode = windowMaker.getEntityNode();
        String propertyName = windowMaker.getEntityName();
        String projectName = windowMaker.getProjectName();
        MasterModel masterModel = Main.getMasterModel();
        // Needs at least an entity name or a project name, both set by initShowEntityTypePanel. If
        // neither is set, nothing is built.
        if (null==propertyName && null==projectName)
            return null;

        windowMaker.isEntityAStudy();
        windowMaker.isEntityAnExperiment();
        windowMaker.getPanelClassName();

        // The property panel exists before the option pane and window, so the read-only warning is
        // placed on it before the window is created.
        PropertyPanel propertyPanel
            = windowMaker.createPropertyPanel(masterModel);
        windowMaker.createOptionPane(null);
        if (windowMaker.isEntityReadOnly())
        {
            NamedNode fileNode =
                masterModel.getFileNode(entityNode);
            propertyPanel.setWarningLabelText
                ("Read-Only Properties from deprecated File"
                +" ("+fileNode.getName()+")");
        }
        Window window = windowMaker.createWindow
            (actionSource, JFrame.class.getName());
        // A null window makes the whole method return null, which leads actionPerformed to skip
        // showing anything.
        if (null==window)
            return null;

        return windowMaker;
    }


    /** Create the window listener whose OK action saves the
        properties and writes the studies file, and whose cancel
        action closes the window.
    */
    public static NonModalWindowListener createWindowListener
        (final WindowMaker windowMaker, MasterModel masterModel)
    {
        if (null==windowMaker)
            return null;
        final PropertyPanel propertyPanel
            = windowMaker.getPropertyPanel();
        if (null==propertyPanel)
            return null;
        // The file node is looked up once here and captured by the OK action. It is null when
        // there is no master model.
        final NamedNode fileNode;
        if (null != masterModel)
        {
            NamedNode entityNode = windowMaker.getEntityNode();
            fileNode
                = masterModel.getFileNode(entityNode);
        }
        else
            fileNode = null;

        // OK saves the panel's properties, then writes the studies-by-file data for the captured
        // file node, then closes the window.
        Action okAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                propertyPanel.saveProperties();
                EntityViaPy.writeStudiesByFile
                    (fileNode);
                windowMaker.closeWindow();
        }};

        // Cancel only closes the window; nothing is saved or written.
        Action cancelAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                windowMaker.closeWindow();
        }};

        NonModalWindowListener windowListener
                = (NonModalWindowListener )
                windowMaker.createWindowListener(okAction, cancelAction);

        return windowListener;
    }


    /**
     * Replaces the tree read on the next actionPerformed. The action keeps no other state, so it
     * can be retargeted at any time.
     */
    public void setIndexTree
      (javax.swing.JTree object)
    {      this.indexTree = object;    }

    public javax.swing.JTree getIndexTree ()
    {
         return this.indexTree;
    }

}
