"""nmr.gui: createFromPyMap, the view-type registry and the configuration window.

  createFromPyMap(userData)   builds the class named userData["className"] as X(userData) and
                              returns the instance (its .javaObject is the Java object built).
                              The name is looked up in nmr.gui.classByName, then
                              nmr.configTree.classByName, then nmr.study.classByName.
  pyClassByName               {viewType: old-style class} of the view types (nmr.views), read by
                              NewViewPanel
  updateConfigActions(frame)  wires a config frame's menu actions to its tree (python.md 5.3)

Config window classes: ConfigMenuBar, ConfigFrameContent, RunScriptPanel and the dialog panels
that the config nodes name by dialogName (ExperimentGroupPanel, ExperimentPanel, NodePanel).
"""

import sys
import traceback

import java
from java.awt import BorderLayout, GridBagLayout, GridBagConstraints, Insets, Font, Dimension
from javax.swing import (JMenuBar, JMenu, JMenuItem, JPanel, JScrollPane, JSplitPane, JTree,
                         JToolBar, JToggleButton, JButton, JLabel, JTextArea, JFileChooser, Box,
                         BoxLayout, BorderFactory, SwingUtilities)
from javax.swing.event import TreeModelListener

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
    """Builds the object that userData["className"] names (python.md 3) and returns it."""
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
    parts.sort(lambda a, b: cmp(not isinstance(a, ConfigFrameContent), not isinstance(b, ConfigFrameContent)))
    for part in parts:
        part.updateConfigActions(framePyObj)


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

    def updateConfigActions(self, framePyObj=None):
        self.newLinkedAction.setTree(self.jtree)
        self.newLinkedAction.setMasterModel(self.treeModel)


class ConfigMenuBar:
    """Menu bar of the config window: read a .py study, show/save, header, Xipp panel, exit."""

    def __init__(self, userData):
        from gov.nih.dgarrett.jecand.graphics.actions import (ReadConfigFile, ShowXippPanel, Exit,
                                                              ExitAll, ConfigShowHeader)
        self.readAction = ReadConfigFile("Read Python Study ...")
        self.headerAction = ConfigShowHeader("NMRPipe Header ...")
        self.headerAction.setEnabled(False)
        self.closeAction = Exit("Close")
        self.content = None

        menuBar = JMenuBar()
        fileMenu = JMenu("File")
        fileMenu.add(JMenuItem(self.readAction))
        fileMenu.add(JMenuItem("Save Study", actionPerformed=self.saveStudy))
        fileMenu.add(JMenuItem("Show Study", actionPerformed=self.showStudy))
        fileMenu.addSeparator()
        fileMenu.add(JMenuItem(ShowXippPanel("Show Xipp Panel")))
        fileMenu.addSeparator()
        fileMenu.add(JMenuItem(self.closeAction))
        fileMenu.add(JMenuItem(ExitAll("Exit All")))
        menuBar.add(fileMenu)
        toolsMenu = JMenu("Tools")
        toolsMenu.add(JMenuItem(self.headerAction))
        menuBar.add(toolsMenu)
        self.javaObject = menuBar

    def saveStudy(self, event=None):
        if self.content is not None:
            self.content.saveStudy()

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
            if isinstance(value, ConfigFrameContent):
                self.content = value
        frame = getattr(framePyObj, "frame", None)
        if isinstance(frame, java.awt.Frame) and hasattr(frame, "getDefaultCloseOperation"):
            self.closeAction.setFrame(frame)
        if self.content is not None:
            self.readAction.setJTree(self.content.jtree)
            self.content.jtree.addTreeSelectionListener(self.updateHeader)


class RunScriptPanel:
    """Python text (PythonTreeNodeWriter) of the study holding the selected node.

    Saved as a .py file it is a study script: "xipp file.py" or File/Read runs it again.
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
        model = _masterModel(userData)
        fileNode = _fileNodeOf(node, model)
        if fileNode is not None:
            node = fileNode
        self.text = scriptOfNode(node)
        textArea = JTextArea(self.text)
        textArea.setEditable(False)
        textArea.setFont(Font("Monospaced", Font.PLAIN, 12))
        panel = JPanel(BorderLayout())
        toolBar = JToolBar()
        toolBar.setFloatable(False)
        toolBar.add(JButton("Save As ...", actionPerformed=self.saveAs))
        panel.add(toolBar, BorderLayout.NORTH)
        panel.add(JScrollPane(textArea), BorderLayout.CENTER)
        self.javaObject = panel

    def saveAs(self, event=None):
        chooser = JFileChooser(java.lang.System.getProperty("user.dir"))
        if JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(self.javaObject):
            return
        out = open(chooser.getSelectedFile().getPath(), "w")
        try:
            out.write(self.text)
        finally:
            out.close()


def scriptOfNode(node):
    """The .py study text (RunScriptPanel.HEAD + PythonTreeNodeWriter + TAIL) of a node tree."""
    from java.io import StringWriter
    from gov.nih.dgarrett.jecand.script import PythonTreeNodeWriter
    if node is None:
        return ""
    writer = StringWriter()
    scriptWriter = PythonTreeNodeWriter()
    scriptWriter.setWriter(writer)
    scriptWriter.setHead(RunScriptPanel.HEAD)
    scriptWriter.setTail(RunScriptPanel.TAIL)
    scriptWriter.setIndent(6)
    scriptWriter.writeScript(node)
    return writer.toString()


# -------------------- dialog panels named by the config nodes --------------------

def _propertyRows(model):
    """The PropertyRows of an experiment (python.md 4.4), each with its child-node path."""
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
    """Dialog of any other config node: its name, type, child types, properties and children."""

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
}

pyClassByName = _viewTypes()
