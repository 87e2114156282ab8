"""nmr.gui: createFromPyMap, the view-type registry and the configuration window.

  createFromPyMap(userData)   builds the class named userData["className"] as X(userData) and
                              returns the instance (its .javaObject is the Java object built).
                              The name is looked up in nmr.gui.classByName, then
                              nmr.configTree.classByName, then nmr.study.classByName.
  pyClassByName               {viewType: old-style class} of the view types (nmr.views), read by
                              NewViewPanel
  updateConfigActions(frame)  wires a config frame's menu actions to its tree

Config window classes: ConfigMenuBar, ConfigFrameContent, RunScriptPanel, NewWindowChild (New
Child on Graphics/Windows) and the dialog panels that the config nodes name by dialogName
(ExperimentGroupPanel, ExperimentPanel, NodePanel).  The dialog of the selected node is rebuilt
after every change of the tree at, above or below it (_SelectionRefresher), so a panel shows what
its dialogs stored.
"""

import sys
import traceback

import java
from java.awt import BorderLayout, GridBagLayout, GridBagConstraints, Insets, Font, Dimension
from java.awt.event import WindowAdapter
from javax.swing import (JMenuBar, JMenu, JMenuItem, JPanel, JScrollPane, JSplitPane, JTree,
                         JToolBar, JToggleButton, JButton, JLabel, JTextArea, JFileChooser, Box,
                         BoxLayout, BorderFactory, SwingUtilities, JOptionPane, JTabbedPane,
                         WindowConstants, AbstractAction)
from javax.swing.event import TreeModelListener

from gov.nih.dgarrett.jecand.graphics.tree import WithNamedNode
from gov.nih.dgarrett.jecand.graphics.actions import ShowPanel

from gov.nih.dgarrett.jecand.utility import Main


def _viewTypes():
    """pyClassByName of nmr.views; an empty dict (and a printed trace) when it cannot be imported."""
    try:
        import nmr.views
        return nmr.views.pyClassByName
    except Exception:
        print >> sys.stderr, "nmr.gui: unable to import nmr.views for the view types"
        traceback.print_exc()
        return {}


def _findClass(className):
    if className in classByName:
        return classByName[className]
    import nmr.configTree
    if className in nmr.configTree.classByName:
        return nmr.configTree.classByName[className]
    try:
        import nmr.study
        studyClasses = nmr.study.classByName
    except ImportError:
        studyClasses = {}
    if className in studyClasses:
        return studyClasses[className]
    return None


def createFromPyMap(userData):
    """Builds the object that userData["className"] names and returns it."""
    if userData is None or "className" not in userData:
        raise ValueError("nmr.gui.createFromPyMap: userData without 'className': %r" % (userData,))
    className = userData["className"]
    pyClass = _findClass(className)
    if pyClass is None:
        raise NameError("nmr.gui.createFromPyMap: unknown className '%s'" % className)
    return pyClass(userData)


# ----------------------------------------------------------------------
#  configuration window
# ----------------------------------------------------------------------

def _masterModel(userData=None):
    model = Main.getMasterModel()
    if model is None and userData is not None:
        model = userData.get("__treeModel")
    return model


def updateConfigActions(framePyObj):
    """Calls updateConfigActions(framePyObj) of the menu-bar and content objects of a frame."""
    parts = []
    for value in vars(framePyObj).values():
        if value is framePyObj or isinstance(value, java.lang.Object):
            continue
        if hasattr(value, "updateConfigActions") and value not in parts:
            parts.append(value)
    # the content first: the menu actions need its tree
    parts.sort(lambda a, b: cmp(not _isConfigContent(a), not _isConfigContent(b)))
    for part in parts:
        part.updateConfigActions(framePyObj)


def _isConfigContent(value):
    """Whether value is a ConfigFrameContent.  Tested by its members: the menu bar may come from
    another copy of this module (creating the "ConfigSetup" interpreter makes it the current one
    of the thread, so a later import of nmr.gui loads a second copy there)."""
    return hasattr(value, "jtree") and hasattr(value, "dialogListener")


def _fileNodeOf(node, model):
    """The file node holding node (a child of Files, or a root with Studies), else None."""
    while node is not None:
        if model is not None and model.isFileNode(node):
            return node
        node = node.getParent()
    return None


class _SelectionRefresher(TreeModelListener):
    """Rebuilds the dialog of the selected node once the tree changes at, above or below it.

    A property is stored in steps (its node is inserted, then its value node, then the value is
    set), so the panel is rebuilt after the event that announced the change has been handled:
    then it shows the new values (and the selection's panel again, where DialogTreeListener
    switched to the changed node)."""

    def __init__(self, jtree, dialogListener):
        self.jtree = jtree
        self.dialogListener = dialogListener
        self.pending = False

    def _changed(self, event):
        selection = self.jtree.getSelectionPath()
        path = event.getTreePath()
        if self.pending or selection is None or path is None:
            return
        if not (selection.isDescendant(path) or path.isDescendant(selection)):
            return
        self.pending = True
        SwingUtilities.invokeLater(self._refresh)

    def _refresh(self):
        self.pending = False
        selection = self.jtree.getSelectionPath()
        if selection is not None:
            self.dialogListener.setTreePath(selection)

    def treeNodesChanged(self, event):
        self._changed(event)

    def treeNodesInserted(self, event):
        self._changed(event)

    def treeNodesRemoved(self, event):
        self._changed(event)

    def treeStructureChanged(self, event):
        self._changed(event)


class ConfigFrameContent:
    """Tree of the master model (left) and the dialog of the selected node (right).

    Java reads .contentPyObj.configTreePanelPyObj.jtree and .treeModel (a MasterModel).
    """

    def __init__(self, userData):
        from gov.nih.dgarrett.jecand.graphics.event import DialogTreeListener
        from gov.nih.dgarrett.jecand.graphics.actions import (ActionTreeSelectionListener,
                                                              ConfigNewChild, NewLinkedExpChildNode)
        self.treeModel = _masterModel(userData)
        if self.treeModel is None:
            raise ValueError("ConfigFrameContent: no MasterModel (Main.getMasterModel() is null)")
        self.jtree = JTree(self.treeModel)
        self.jtree.setRootVisible(False)
        self.jtree.setShowsRootHandles(True)
        self.configTreePanelPyObj = self
        self.contentPyObj = self

        # the dialog scripts of DialogTreeListener (interpreter "ConfigSetup") read "tree"
        from gov.nih.dgarrett.jecand.script import InterpreterFactory
        InterpreterFactory.getPython("ConfigSetup").set("tree", self.jtree)

        self.dialogPanel = JPanel(BorderLayout())
        self.dialogListener = DialogTreeListener()
        self.dialogListener.setDialogPanel(self.dialogPanel)
        self.jtree.addTreeSelectionListener(self.dialogListener)
        self.treeModel.addTreeModelListener(self.dialogListener)
        self.treeModel.addTreeModelListener(_SelectionRefresher(self.jtree, self.dialogListener))

        # "New" acts on the selected node: a linked group of experiments under Experiments,
        # otherwise a child of one of the node's childTypes
        self.newChildAction = ActionTreeSelectionListener("New Child")
        self.newChildAction.setPreToolTipText("New child")
        self.newChildAction.setDefaultAction(ConfigNewChild("New Child"))
        self.newLinkedAction = NewLinkedExpChildNode("New Linked Group")
        self.newChildAction.putNodeActions("ExperimentsPanel", self.newLinkedAction)
        self.newChildAction.putNodeActions("WindowsPanel", NewWindowChild("New Window", self.treeModel))
        self.jtree.addTreeSelectionListener(self.newChildAction)
        self.viewScript = JToggleButton("View Script")
        self.dialogListener.setViewScript(self.viewScript)

        toolBar = JToolBar()
        toolBar.setFloatable(False)
        toolBar.add(JButton(self.newChildAction))
        toolBar.add(JButton("Show Study", actionPerformed=self.showStudy))
        toolBar.add(JButton("Save Study", actionPerformed=self.saveStudy))
        toolBar.add(self.viewScript)

        split = JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(self.jtree),
                           JScrollPane(self.dialogPanel))
        split.setDividerLocation(280)
        split.setPreferredSize(Dimension(900, 600))
        panel = JPanel(BorderLayout())
        panel.add(toolBar, BorderLayout.NORTH)
        panel.add(split, BorderLayout.CENTER)
        self.splitPane = split
        self.javaObject = panel

    def selectedNode(self):
        path = self.jtree.getSelectionPath()
        if path is None:
            return None
        return path.getLastPathComponent()

    def selectedFileNode(self):
        return _fileNodeOf(self.selectedNode(), self.treeModel)

    def showStudy(self, event=None):
        from gov.nih.dgarrett.jecand.script import EntityViaPy
        fileNode = self.selectedFileNode()
        if fileNode is not None:
            EntityViaPy.showStudy(fileNode, self.treeModel)

    def saveStudy(self, event=None):
        from gov.nih.dgarrett.jecand.script import EntityViaPy
        fileNode = self.selectedFileNode()
        if fileNode is not None:
            EntityViaPy.writeStudiesByFile(fileNode)

    def saveStudyAs(self, event=None):
        """Saves the selected study as the .xipp file chosen in a ConfigFileChooserPanel, which
        renames the file node after the file (the suffix is dropped: the node name is the file
        name Java writes with ".xipp" appended)."""
        from java.io import File
        from gov.nih.dgarrett.jecand.graphics.dialog import ConfigFileChooserPanel
        from gov.nih.dgarrett.jecand.io import SuffixFileFilter
        from gov.nih.dgarrett.jecand.script import EntityViaPy
        fileNode = self.selectedFileNode()
        if fileNode is None:
            return
        path = fileNode.getMetaData("path") or java.lang.System.getProperty("user.dir")
        base = fileNode.getName()
        if base.endswith(".py"):
            base = base[:-len(".py")]
        panel = ConfigFileChooserPanel(path, base + ".xipp")
        panel.setTitleText("Save Study " + fileNode.getName() + " As")
        panel.setFileFilter(SuffixFileFilter([".xipp"], "Study Files (*.xipp)"))
        panel.setSelectedFile(File(path, base + ".xipp"))
        panel.setMasterModel(self.treeModel)
        panel.setPropertyNode(fileNode)
        option = JOptionPane.showConfirmDialog(_dialogParent(event, self.javaObject), panel,
                                               "Save Study As ...",
                                               JOptionPane.OK_CANCEL_OPTION,
                                               JOptionPane.PLAIN_MESSAGE)
        if JOptionPane.OK_OPTION != option or panel.getSelectedFile() is None:
            return
        chosen = panel.getSelectedFile()
        panel.saveProperties()
        name = fileNode.getName()
        if name.endswith(".xipp"):
            fileNode.setName(name[:-len(".xipp")])
            self.treeModel.nodeChanged(fileNode)
        if chosen.getParent() is not None:
            fileNode.putMetaData("path", chosen.getParent())
        EntityViaPy.writeStudiesByFile(fileNode)

    def updateConfigActions(self, framePyObj=None):
        self.newLinkedAction.setTree(self.jtree)
        self.newLinkedAction.setMasterModel(self.treeModel)


class NewWindowChild(AbstractAction, WithNamedNode):
    """"New Child" on a Graphics/Windows node: asks a name and adds a window node
    (nmr.configTree.WindowNode) that the views of the linked groups can then name.  (Its
    attributes start with "_": a plain name like treeNode would call the bean setter.)"""

    def __init__(self, name, model):
        AbstractAction.__init__(self, name)
        self._model = model
        self._node = None

    def setTreeNode(self, node):
        self._node = node
        self.setEnabled(node is not None)

    def getTreeNode(self):
        return self._node

    def actionPerformed(self, event):
        import nmr.configTree
        windowsNode = self._node
        if windowsNode is None:
            return
        message = "Name of the new window"
        while True:
            name = JOptionPane.showInputDialog(_dialogParent(event, None), message,
                                               "New Window . . .", JOptionPane.PLAIN_MESSAGE)
            if name is None:
                return
            name = name.strip()
            if name and windowsNode.getChildWithName(name) is None:
                break
            message = "Name of the new window (must be new and not empty)"
        window = nmr.configTree.WindowNode({"setProperty.name": name}).javaObject
        self._model.insertNodeInto(window, windowsNode, windowsNode.getChildCount())


class ConfigMenuBar:
    """Menu bar of the config window: read a .py study, save/show the study, header, activity
    monitor, Xipp panel, close and exit."""

    def __init__(self, userData):
        from gov.nih.dgarrett.jecand.graphics.actions import (ReadConfigFile, ShowXippPanel, Exit,
                                                              ExitAll, ConfigShowHeader,
                                                              ShowActivityMonitor)
        self.readAction = ReadConfigFile("Read Python Study ...")
        self.headerAction = ConfigShowHeader("NMRPipe Header ...")
        self.headerAction.setEnabled(False)
        self.closeAction = Exit("Close")
        self.content = None

        menuBar = JMenuBar()
        fileMenu = JMenu("File")
        fileMenu.add(JMenuItem(self.readAction))
        fileMenu.add(JMenuItem("Save Study", actionPerformed=self.saveStudy))
        fileMenu.add(JMenuItem("Save Study As ...", actionPerformed=self.saveStudyAs))
        fileMenu.add(JMenuItem("Show Study", actionPerformed=self.showStudy))
        fileMenu.addSeparator()
        fileMenu.add(JMenuItem(ShowXippPanel("Show Xipp Panel")))
        fileMenu.addSeparator()
        fileMenu.add(JMenuItem(self.closeAction))
        fileMenu.add(JMenuItem(ExitAll("Exit All")))
        menuBar.add(fileMenu)
        toolsMenu = JMenu("Tools")
        toolsMenu.add(JMenuItem(self.headerAction))
        toolsMenu.add(JMenuItem(ShowActivityMonitor("Activity Monitor ...")))
        menuBar.add(toolsMenu)
        self.javaObject = menuBar

    def saveStudy(self, event=None):
        if self.content is not None:
            self.content.saveStudy()

    def saveStudyAs(self, event=None):
        if self.content is not None:
            self.content.saveStudyAs(event)

    def showStudy(self, event=None):
        if self.content is not None:
            self.content.showStudy()

    def updateHeader(self, event=None):
        """Points the header action at the data file of the selected experiment."""
        node = None
        if self.content is not None:
            node = self.content.selectedNode()
        dataNode = None
        while node is not None and dataNode is None:
            dataNode = node.getChildWithName("NMR Data File")
            if dataNode is None:
                node = node.getParent()
        if dataNode is None or dataNode.getProperty("fileName") is None:
            self.headerAction.setEnabled(False)
            return
        self.headerAction.setPath(dataNode.getProperty("path"))
        self.headerAction.setFileName(dataNode.getProperty("fileName"))
        self.headerAction.setProjectName(node.getName())
        self.headerAction.setEnabled(True)

    def updateConfigActions(self, framePyObj=None):
        if framePyObj is None:
            return
        for value in vars(framePyObj).values():
            if _isConfigContent(value):
                self.content = value
        frame = getattr(framePyObj, "frame", None)
        if isinstance(frame, java.awt.Frame) and hasattr(frame, "getDefaultCloseOperation"):
            # Closed (close box or File/Close) the window goes; the program ends with it when
            # no study, editor or Xipp panel is open any more.
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE)
            frame.addWindowListener(_ConfigClosing())
            self.closeAction.setFrame(frame)
        if self.content is not None:
            self.readAction.setJTree(self.content.jtree)
            self.content.jtree.addTreeSelectionListener(self.updateHeader)


class _ConfigClosing(WindowAdapter):
    """Closing the config window ends the program when no other entity is active
    (WindowClosingListener.exitIfNoWindows, which also flushes the data of closed studies)."""

    def windowClosing(self, event):
        from gov.nih.dgarrett.jecand.graphics.event import WindowClosingListener
        listener = Main.getClosingListener()
        if listener is None:
            listener = WindowClosingListener()
            Main.setClosingListener(listener)
        event.getWindow().dispose()
        listener.exitIfNoWindows()


class RunScriptPanel:
    """The scripts of the study holding the selected node (the "View Script" view).

    "Run Script": the script Show runs for the study (nmr.study.writeStudyScript), or why it
    cannot be written yet.  "Study Script": the .py text of the study's node tree
    (PythonTreeNodeWriter); saved as a .py file ("Save As ...", a SaveFilePanel) it is a study
    script that "xipp file.py" and File/Read run again.
    """

    HEAD = ("import os, jarray, java\n"
            "from java.lang import Boolean\n"
            "import nmr.gui as gui\n"
            "\n"
            "rootNode = gui.createFromPyMap( {\n")
    TAIL = "   } )\n"

    def __init__(self, userData):
        node = userData.get("__treeNode")
        self.treeNode = node
        self.model = _masterModel(userData)
        fileNode = _fileNodeOf(node, self.model)
        if fileNode is not None:
            node = fileNode
        self.fileNode = node
        self.text = scriptOfNode(node)
        tabs = JTabbedPane()
        tabs.addTab("Run Script", _textView(self.runScript(fileNode)))
        panel = JPanel(BorderLayout())
        toolBar = JToolBar()
        toolBar.setFloatable(False)
        toolBar.add(JButton("Save As ...", actionPerformed=self.saveAs))
        panel.add(toolBar, BorderLayout.NORTH)
        panel.add(_textView(self.text), BorderLayout.CENTER)
        tabs.addTab("Study Script (.py)", panel)
        self.javaObject = tabs

    def runScript(self, fileNode):
        """The run script of the file node's study, or a note why there is none."""
        from gov.nih.dgarrett.jecand.utility import ShowWarningPanelException
        if fileNode is None or self.model is None:
            return "# Select a node of a study to see its run script."
        studyNode = self.model.fileNodeToStudyNode(fileNode)
        if studyNode is None:
            return "# %s holds no study." % fileNode.getName()
        import nmr.study
        expNodes = nmr.study.shownExperiments(studyNode)
        if not expNodes:
            return "# The study %s shows no experiment." % studyNode.getName()
        # Writing completes the view and table settings of the study; the dialog is not rebuilt
        # for those changes while it is being built.
        quiet = _quietDialogListeners(self.model)
        try:
            try:
                return nmr.study.writeStudyScript(expNodes, studyNode.getName())
            except ShowWarningPanelException, exception:
                return "# The study cannot be shown yet:\n# " + \
                    _htmlToText(exception.getMessage()).replace("\n", "\n# ")
            except (Exception, java.lang.Exception), exception:
                # e.g. an experiment whose assigner (Exp. Type) names no axes yet
                return "# The run script cannot be written:\n# " + \
                    unicode(exception).replace("\n", "\n# ")
        finally:
            for listener in quiet:
                self.model.addTreeModelListener(listener)

    def saveAs(self, event=None):
        """Writes the study script to the .py file chosen in a SaveFilePanel (its Save button or
        OK); the panel renames the file node after the file, as File/Read names a node read."""
        from java.io import File
        from java.awt.event import ActionEvent
        from gov.nih.dgarrett.jecand.graphics.dialog import SaveFilePanel
        from gov.nih.dgarrett.jecand.io import SuffixFileFilter
        if self.fileNode is None:
            return
        path = self.fileNode.getMetaData("path") or java.lang.System.getProperty("user.dir")
        name = self.fileNode.getName()
        if not name.endswith(".py"):
            name = name + ".py"
        panel = SaveFilePanel(path, name)
        panel.setTitleText("Save Study Script of " + self.fileNode.getName())
        panel.setFileFilter(SuffixFileFilter([".py"], "Python Files (*.py)"))
        panel.setSelectedFile(File(path, name))
        panel.setScriptWriter(newStudyScriptWriter())
        panel.setMasterModel(self.model)
        panel.setPropertyNode(self.fileNode)
        option = JOptionPane.showConfirmDialog(_dialogParent(event, self.javaObject), panel,
                                               "Save Study Script As ...",
                                               JOptionPane.OK_CANCEL_OPTION,
                                               JOptionPane.PLAIN_MESSAGE)
        if JOptionPane.OK_OPTION == option:
            panel.getSaveAction().actionPerformed(ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "Save"))


def _dialogParent(event, default):
    """The component a dialog opened by event belongs to (its source, else default)."""
    source = getattr(event, "source", None) if event is not None else None
    if isinstance(source, java.awt.Component) and source.isShowing():
        return source
    return default


def _textView(text):
    textArea = JTextArea(text)
    textArea.setEditable(False)
    textArea.setFont(Font("Monospaced", Font.PLAIN, 12))
    textArea.setCaretPosition(0)
    return JScrollPane(textArea)


def _htmlToText(html):
    import re
    text = re.sub(r"(?i)<br\s*/?>|</p>|</h\d>", "\n", unicode(html))
    return re.sub(r"<[^>]*>", "", text).replace("&nbsp;", " ").strip()


def _quietDialogListeners(model):
    """Removes the config dialog listeners (DialogTreeListener, _SelectionRefresher) from the
    model and returns them (the caller adds them back)."""
    from gov.nih.dgarrett.jecand.graphics.event import DialogTreeListener
    removed = []
    for listener in model.getTreeModelListeners():
        if isinstance(listener, DialogTreeListener) or \
                "_SelectionRefresher" in listener.getClass().getName():
            model.removeTreeModelListener(listener)
            removed.append(listener)
    return removed


def newStudyScriptWriter():
    """PythonTreeNodeWriter of the .py study format (RunScriptPanel.HEAD ... TAIL)."""
    from gov.nih.dgarrett.jecand.script import PythonTreeNodeWriter
    scriptWriter = PythonTreeNodeWriter()
    scriptWriter.setHead(RunScriptPanel.HEAD)
    scriptWriter.setTail(RunScriptPanel.TAIL)
    scriptWriter.setIndent(6)
    return scriptWriter


def scriptOfNode(node):
    """The .py study text (RunScriptPanel.HEAD + PythonTreeNodeWriter + TAIL) of a node tree."""
    from java.io import StringWriter
    if node is None:
        return ""
    writer = StringWriter()
    scriptWriter = newStudyScriptWriter()
    scriptWriter.setWriter(writer)
    scriptWriter.writeScript(node)
    return writer.toString()


# -------------------- dialog panels named by the config nodes --------------------

def _propertyRows(model):
    """The PropertyRows of an experiment, each with its child-node path."""
    from gov.nih.dgarrett.jecand.graphics import dialog
    rows = []
    for rowClass, name, child in (
            (dialog.NamePropertyRow, "Name", None),
            (dialog.DataFilePropertyRow, "NMR Data File", "NMR Data File"),
            (dialog.FilePathPropertyRow, "Peak-Pick", "Peak-Pick"),
            (dialog.ContourLevelPropertyRow, "Contours", "Contours"),
            (dialog.ExtremaPropertyRow, "Extrema", "Extrema"),
            (dialog.PeakAssignerPropertyRow, "Peak Assigner", "Assigner"),
            (dialog.MoleculeProperyRow, "Molecule", "Molecule"),
            (dialog.AssignTablePropertyRow, "Assign Table", "Assign Table"),
            (dialog.StructuresPropertyRow, "Structure", "Structure"),
            (dialog.LinkedPropertyRow, "Linked", "Linked")):
        row = rowClass()
        row.setName(name)
        row.setMasterModel(model)
        if child is not None:
            row.addNodeNames(child)
        rows.append(row)
    return rows


def _experimentGrid(expNodes, model):
    """Grid of buttons: a header column of the rows, then one column per experiment node."""
    from gov.nih.dgarrett.jecand.graphics.dialog import PropertyRowHeaderColumn, PropertyColumnValue
    panel = JPanel(GridBagLayout())
    constraints = GridBagConstraints()
    constraints.fill = GridBagConstraints.BOTH
    constraints.insets = Insets(1, 1, 1, 1)
    rows = _propertyRows(model)
    for column in range(len(expNodes)):
        expNode = expNodes[column]
        header = PropertyRowHeaderColumn()
        header.setMasterModel(model)
        header.setTreeNode(expNode)
        value = PropertyColumnValue()
        value.setMasterModel(model)
        value.setTreeNode(expNode)
        for rowIndex in range(len(rows)):
            row = rows[rowIndex]
            if row.getChildNode(expNode) is None:
                continue
            constraints.gridy = rowIndex
            if 0 == column:
                constraints.gridx = 0
                button = header.newComponent(row)
                if button is not None:
                    panel.add(button, constraints)
            constraints.gridx = column + 1
            button = value.newComponent(row)
            if button is not None:
                panel.add(button, constraints)
    return panel


def _titled(component, title):
    panel = JPanel(BorderLayout())
    panel.setBorder(BorderFactory.createTitledBorder(title))
    panel.add(component, BorderLayout.CENTER)
    return panel


class ExperimentPanel:
    """Dialog of one experiment node: a button per property row (click to edit)."""

    def __init__(self, userData):
        node = userData.get("__treeNode")
        model = _masterModel(userData)
        self.javaObject = _titled(_experimentGrid([node], model), "Experiment " + str(node.getName()))


class ExperimentGroupPanel:
    """Dialog of a group of experiments (a linked group): one column per experiment."""

    def __init__(self, userData):
        node = userData.get("__treeNode")
        model = _masterModel(userData)
        expNodes = [node.getChildAt(i) for i in range(node.getChildCount())
                    if node.getChildAt(i).getChildWithName("NMR Data File") is not None]
        self.javaObject = _titled(_experimentGrid(expNodes, model), "Group " + str(node.getName()))


class NodePanel:
    """Dialog of any other config node: its name, type, child types, properties and children;
    for a linked group with views, Edit View (its views in their dialog panels)."""

    def __init__(self, userData):
        node = userData.get("__treeNode")
        panel = JPanel()
        panel.setLayout(BoxLayout(panel, BoxLayout.Y_AXIS))
        panel.add(JLabel("<html><h3>%s</h3></html>" % node.getName()))
        nodeType = node.getMetaData("type")
        if nodeType is not None:
            panel.add(JLabel("Type: %s" % nodeType))
        childTypes = node.getChildType() if hasattr(node, "getChildType") else None
        if childTypes is not None and childTypes.size() > 0:
            panel.add(JLabel("New children (New Child): " + ", ".join([str(key) for key in childTypes.keySet()])))
        props = []
        children = []
        for i in range(node.getChildCount()):
            child = node.getChildAt(i)
            if child.getChildCount() > 0 and child.getChildAt(0).getName() is None and child.getChildCount() == 1:
                props.append("%s = %s" % (child.getName(), child.getChildAt(0).getUserObject()))
            else:
                children.append(str(child.getName()))
        for text in props:
            panel.add(JLabel("   " + text))
        if children:
            panel.add(JLabel("Children: " + ", ".join(children)))
        parent = node.getParent()
        if parent is not None and parent.getName() == "Linked" and \
                node.getChildWithName("windowViews") is not None:
            # a linked group: its views in the dialog panels they name (ViewPanelLinkedGroup)
            editView = ShowPanel("Edit View")
            editView.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.ViewPanelLinkedGroup")
            editView.setTitle("View Properties for Linked Group " + node.getName())
            editView.setTreeNode(node)
            editView.setMasterModel(_masterModel(userData))
            panel.add(JButton(editView))
        panel.add(Box.createVerticalGlue())
        self.javaObject = panel


classByName = {
    "ConfigMenuBar": ConfigMenuBar,
    "ConfigFrameContent": ConfigFrameContent,
    "RunScriptPanel": RunScriptPanel,
    "ExperimentPanel": ExperimentPanel,
    "ExperimentGroupPanel": ExperimentGroupPanel,
    "NodePanel": NodePanel,
    "ExperimentsPanel": NodePanel,
    "WindowsPanel": NodePanel,
}

pyClassByName = _viewTypes()
