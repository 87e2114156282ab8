"""Windows and views of a shown study, built from the "windows" section of the study script.

Every class is an old-style class built as X(userData) that sets self.javaObject (its Swing
component).  The study context (nmr.study.StudyContext) comes in as userData["__study"], the
object a child belongs to as "__view" / "__canvas".

  FrameWithMenu       JFrame (.frame) with a menu bar and a content pane; also the config window
                      (menuBar ConfigMenuBar / contentPane ConfigFrameContent of nmr.gui)
  StackedPane         jecand.graphics.StackedPane of the views of a window (tabs when several)
  SplitPane           JSplitPane (topComponent / bottomComponent)
  ToolBarFull2DView   a canvas with its tool bar; with the symmetry or strip compare canvases
                      (SliceCmprView) of the Sym-/Seq- aliases of its experiments beside it
  Full2DSplitCanvas   two ToolBarFull2DViews (of two linked groups) in a SplitPane
  SliceCmprView       a canvas of a Sym-/Seq- alias on a plane of its own (symmetry box or strip
                      cursors), moved by the peak tables' symmetry/strip selections
  ToolBarStripsSequenceView, StripsView
                      strips of a residue and its neighbours from the assign table's shifts
  ToolBarPairedJump2DView, PairedJumpCanvas
                      the planes of an experiment's paired-jump aliases at a residue's shifts
  Full2DCanvas        ImageLayeredPane with one ImageView per project
  Full2DView          Contour2DComponent per project, Scale2DComponent, peak labels, zoom box,
                      trace marks, ppm cursors and ppm labels, in the linked group's colours
  Full2DEvents        InputMode with the event maps of the modes Default, Zoom, Trace and Pick
  Full2DActions       the actions the event maps, tool bars and menus name (zoom, regions,
                      traces, cursors, layers, contour levels, peak picking: PeakPickActions)
  SingleExpToolBar, Full3DToolBar
                      region, contour and layer buttons; a residue spinner for the ppm labels
                      and the residue's shift cursors (zoomed to with Gui.resJumpAutoZoom);
                      a FrequencySliceSpinner with previous/next per plane axis of 3D/4D data
  SimplePeakTable     ComponentTable of a PeakPickTableModel (ID, positions, intensity, label;
                      symmetry, contour and strip columns of nmr.assignviews where they apply)
  ContourAverageInterpolater
                      ContourAveragedPosition with its ContourLevelSelector, whose settings are
                      dynamic properties (DynamicPropertyCache) keyed by name + project name

pyClassByName holds the view types the View-Type chooser lists (nmr.gui re-exports it).
"""

from __future__ import absolute_import

import jarray

from java.awt import BorderLayout, Color, Dimension
from java.awt import LayoutManager
from java.awt.event import ActionEvent, KeyEvent, MouseEvent, InputEvent
from java.beans import PropertyChangeListener
from javax.swing import AbstractAction, Action, JFrame, JMenuBar, JMenu, JMenuItem, JPanel
from javax.swing import JScrollPane, JSplitPane, JTabbedPane, JToolBar, JButton, JLabel
from javax.swing import JFormattedTextField, KeyStroke, SpinnerNumberModel, JCheckBoxMenuItem
from java.lang import Double, Integer, RuntimeException
from java.util import ArrayList

from gov.nih.dgarrett.jecand.utility import Main
from gov.nih.dgarrett.jecand.actions import MappedAction
from gov.nih.dgarrett.jecand.graphics import ImageLayeredPane, ImageView, ImagePane
from gov.nih.dgarrett.jecand.graphics import MappedRegionsDisplayed, ZoomBoxComponent
from gov.nih.dgarrett.jecand.graphics import RegionsDisplayed, Display2DRegion
from gov.nih.dgarrett.jecand.graphics import Label2DComponent
from gov.nih.dgarrett.jecand.graphics import StackedPane as JavaStackedPane
from gov.nih.dgarrett.jecand.graphics.event import InputMode, EventMap, MouseStroke
from gov.nih.dgarrett.jecand.graphics.event import FocusMouseListener
from gov.nih.dgarrett.jecand.graphics.actions import LinkedActionChain, SetDisplayRegionLink
from gov.nih.dgarrett.jecand.graphics.actions import RefreshImageLink, ZoomInit, ZoomEnd, Escape
from gov.nih.dgarrett.jecand.graphics.actions import ZoomSizeBigger, ZoomSizeSmaller
from gov.nih.dgarrett.jecand.graphics.actions import ZoomCenterMoved, ZoomToggleFull
from gov.nih.dgarrett.jecand.graphics.actions import ZoomSetDisplayAxis, FullXY
from gov.nih.dgarrett.jecand.graphics.actions import UpRegionDisplayed, DownRegionDisplayed
from gov.nih.dgarrett.jecand.graphics.actions import UpdateContourLevel, SetCanvasSlice
from gov.nih.dgarrett.jecand.graphics.actions import SetSliceLink, SpinnerDoNext, SpinnerDoPrevious
from gov.nih.dgarrett.jecand.graphics.actions import Exit, ExitAll, CloseFrame, ConfigShowHeader
from gov.nih.dgarrett.jecand.graphics.actions import ShowPanel
from gov.nih.dgarrett.jecand.graphics.actions import SetDisplayedProject, ToggleImagePaneOverlay
from gov.nih.dgarrett.jecand.graphics.actions import ToggleOverlayLink, ToggleDrawComponent
from gov.nih.dgarrett.jecand.graphics.table import ComponentTable, FoldedColumnModel
from gov.nih.dgarrett.jecand.utility import CStyleFormat
from gov.nih.dgarrett.nmr.reference import ScreenReference
from gov.nih.dgarrett.nmr.graphics import Contour2DComponent, Scale2DComponent, MarkComponent
from gov.nih.dgarrett.nmr.graphics import PpmCursor2DComponent, PeakIDLabel2D
from gov.nih.dgarrett.nmr.graphics import PpmLabel2DComponent, UpdatePpmLabel2DComponent
from gov.nih.dgarrett.nmr.graphics import Label2DSelectorFactory, FrequencySliceSpinner
from gov.nih.dgarrett.nmr.graphics import FrequencySliceEditor, FrequencySliceFormatter
from gov.nih.dgarrett.nmr.graphics.actions import MousePos2MarkData, MarkInitLink, MarkData
from gov.nih.dgarrett.nmr.graphics.actions import ClearPpmCursors
from gov.nih.dgarrett.nmr.graphics.table import PeakPickTableModel, PeakPickID, PeakPickPosition
from gov.nih.dgarrett.nmr.graphics.table import PeakPickIntensity, PeakPickLabel
from gov.nih.dgarrett.nmr.graphics import MovePeakBuffer
from gov.nih.dgarrett.nmr.peak.actions import PeakPickActionChain, AddPeakLink, DeletePeakLink
from gov.nih.dgarrett.nmr.peak.actions import SetPeakACLinkEnabled
from gov.nih.dgarrett.jecand.graphics.actions import VectorOnDisplayTrigger
from gov.nih.dgarrett.jecand.matrix import SurroundingElements, WrappableCenterRange
from gov.nih.dgarrett.jecand.matrix import LocateInterpolate, GradientOptimizedFloat
from gov.nih.dgarrett.jecand.matrix import ParabolaFittedFloat
from gov.nih.dgarrett.jecand.property import DynamicDoubleProperty, DynamicFloatProperty
from gov.nih.dgarrett.jecand.property import DynamicIntArray, DynamicPropertyCache
from gov.nih.dgarrett.jecand.utility import ObjectFactory

import nmr.object as pyobject
import nmr.data as data

CANVAS_SIZE = Dimension(640, 520)
TABLE_SIZE = Dimension(560, 360)

# Colours of the contours of further projects of a canvas whose linked group names no colour model
# (linkedColors; the first project keeps the component's own).
OVERLAY_COLORS = ((Color(0x66, 0xcc, 0xff), Color(0x33, 0x66, 0xff)),
                  (Color(0x99, 0xff, 0x66), Color(0x33, 0x99, 0x33)),
                  (Color(0xff, 0x99, 0x33), Color(0xcc, 0x33, 0x00)))


# ----------------------------------------------------------------------
#  helpers
# ----------------------------------------------------------------------

def createObject(userData, defaultClass=None, **context):
    """Builds userData with the class of this module its className names (defaultClass when it
    names none); any other className goes to nmr.gui.createFromPyMap.  Keyword arguments are
    handed on as userData["__<key>"]."""
    userData = dict(userData)
    for key in context.keys():
        userData["__" + key] = context[key]
    className = userData.get("className", defaultClass)
    cls = viewClassByName.get(className)
    if cls is None:
        import nmr.gui
        if "className" not in userData:
            userData["className"] = className
        return nmr.gui.createFromPyMap(userData)
    return cls(userData)


def _javaOf(obj):
    if obj is None:
        return None
    return getattr(obj, "javaObject", obj)


class PyAction(AbstractAction):
    """A Swing action that calls a Python function with the ActionEvent."""

    def __init__(self, name, function):
        AbstractAction.__init__(self, name)
        self.function = function

    def actionPerformed(self, event):
        self.function(event)


class FillLayout(LayoutManager):
    """Gives every child the whole container (the layers of an ImageLayeredPane, the tabs of a
    StackedPane)."""

    def __init__(self, size):
        self.size = size

    def addLayoutComponent(self, name, comp):
        pass

    def removeLayoutComponent(self, comp):
        pass

    def preferredLayoutSize(self, parent):
        return self.size

    def minimumLayoutSize(self, parent):
        return Dimension(50, 50)

    def layoutContainer(self, parent):
        insets = parent.getInsets()
        width = parent.getWidth() - insets.left - insets.right
        height = parent.getHeight() - insets.top - insets.bottom
        for comp in parent.getComponents():
            comp.setBounds(insets.left, insets.top, width, height)


def _menuItem(action, name=None):
    item = JMenuItem(action)
    if name is not None:
        item.setText(name)
    return item


# ----------------------------------------------------------------------
#  frames and containers
# ----------------------------------------------------------------------

class FrameWithMenu:
    """A JFrame: name, studyName, setProperty.location, enabled, menuBar{}, contentPane{}.

    In a study window the menu bar is built here (File: header view, data file, Close, Exit,
    Exit All; and the menus the views offer); the config window gets its menuBar and
    contentPane dicts built by nmr.gui.createFromPyMap."""

    def __init__(self, userData):
        self.study = userData.get("__study")
        self.name = userData.get("name") or "Window"
        self.studyName = userData.get("studyName")
        self.enabled = bool(userData.get("enabled", 1))
        title = self.name
        if self.studyName and self.study is not None:
            title = "%s: %s" % (self.name, self.studyName)
        self.frame = JFrame(title)
        self.javaObject = self.frame
        self.menuBarPyObj = None
        self.contentPanePyObj = None
        self.varNames = {}

        if userData.get("contentPane") is not None:
            self.contentPanePyObj = createObject(userData["contentPane"], study=self.study, frame=self)
            self.frame.getContentPane().add(_javaOf(self.contentPanePyObj), BorderLayout.CENTER)
        if userData.get("menuBar") is not None:
            self.menuBarPyObj = createObject(userData["menuBar"], frame=self)
            varName = userData["menuBar"].get("parentVarName")
            if varName:
                self.varNames[varName] = self.menuBarPyObj
            self.frame.setJMenuBar(_javaOf(self.menuBarPyObj))
        elif self.study is not None:
            self.frame.setJMenuBar(self.studyMenuBar())

        location = pyobject.resolveValue(userData.get("setProperty.location"))
        if location is not None:
            self.frame.setLocation(location)
        pyobject.setJavaProperties(self.frame, userData, self.varNames, skip=("location",))
        self.frame.pack()
        if self.study is None:
            # Java shows no window built outside a study (the config window); it shows itself.
            self.show()

    def show(self):
        if self.enabled:
            self.frame.setVisible(True)

    def views(self):
        content = self.contentPanePyObj
        if content is None:
            return []
        return getattr(content, "views", [content])

    def studyMenuBar(self):
        menuBar = JMenuBar()
        fileMenu = JMenu("File")
        projects = []
        for view in self.views():
            for project in getattr(view, "projects", []):
                if project not in projects:
                    projects.append(project)
        for project in projects:
            header = ConfigShowHeader("Show Header: " + project.projectName)
            header.setPath(project.dataPath)
            header.setFileName(project.dataFileName())
            header.setProjectName(project.projectName)
            fileMenu.add(_menuItem(header))
        for project in projects:
            expNode = self.study.expNode(project.projectName)
            if expNode is None or expNode.getChildWithName("NMR Data File") is None:
                continue
            chooser = ShowPanel("Data File: " + project.projectName)
            chooser.setPanelClassName("gov.nih.dgarrett.nmr.nmrpipe.DataFileChooser")
            chooser.setTitle("NMR Data File: " + project.projectName)
            chooser.setTreeNode(expNode.getChildWithName("NMR Data File"))
            chooser.setMasterModel(Main.getMasterModel())
            chooser.setProjectName(project.projectName)
            fileMenu.add(_menuItem(chooser))
        if projects:
            fileMenu.addSeparator()
        closeFrame = CloseFrame("Close Window")
        closeFrame.setFrame(self.frame)
        fileMenu.add(_menuItem(closeFrame))
        exitAction = Exit("Exit")
        exitAction.setFrame(self.frame)
        fileMenu.add(_menuItem(exitAction))
        fileMenu.add(_menuItem(ExitAll("Exit All")))
        menuBar.add(fileMenu)
        for view in self.views():
            for menu in view.menus() if hasattr(view, "menus") else []:
                menuBar.add(menu)
        menuBar.add(toolsMenu(self))
        return menuBar

    def updateConfigActions(self):
        import nmr.gui
        update = getattr(nmr.gui, "updateConfigActions", None)
        if update is not None:
            update(self)
            return
        for pyObj in (self.menuBarPyObj, self.contentPanePyObj):
            if pyObj is not None and hasattr(pyObj, "updateConfigActions"):
                pyObj.updateConfigActions()


def _canvasesOf(view):
    """The Full2DCanvas objects of a view (a tool-bar view, a split pane, a canvas), with the
    tool bar of each (None when it has none)."""
    if isinstance(view, ToolBarFull2DView):
        return [(view.canvas, view.toolBar)]
    if isinstance(view, Full2DCanvas):
        return [(view, None)]
    found = []
    for child in getattr(view, "views", None) or []:
        found.extend(_canvasesOf(child))
    return found


def _planeAxisNames(canvas):
    """Names of the axes of the first project of a canvas that are not on the display, in the
    order ToolBarBase made their FrequencySliceSpinners."""
    if not canvas.projects or not canvas.imageViews:
        return []
    project = canvas.projects[0]
    imageView = canvas.imageViews[0]
    return [project.axisName[axis] for axis in range(project.dimCount) if not imageView.isOnDisplay(axis)]


def _residueSpinner(mol, shiftTable, linkedName):
    """A ResidueJumpSpinner of the residues of mol's segment (ResID or SSID, the moiety type
    chooser) on the linked group linkedName, with its ResidueJumpEditor (the shift table
    shiftTable, an atom chooser): (spinner, editor, moietyType, atomChooser)."""
    from javax.swing import JComboBox
    from gov.nih.dgarrett.jecand.graphics import FixedWidthComboBox, NameValueLabel
    from gov.nih.dgarrett.jecand.molecule import AtomSelector
    from gov.nih.dgarrett.nmr.graphics import ResidueJumpSpinner, ResidueJumpEditor
    from gov.nih.dgarrett.nmr.graphics import ResidueJumpFormatter
    model = SpinnerNumberModel()
    model.setStepSize(1)
    model.setValue(1)
    spinner = ResidueJumpSpinner(model)
    spinner.setDisplayGroup(linkedName)
    moietyType = JComboBox()
    moietyType.addItem("ResID")
    moietyType.addItem("SSID")
    atomChooser = FixedWidthComboBox(6, NameValueLabel.EmptyList)
    formatter = ResidueJumpFormatter()
    formatter.setStudy(mol.study)
    formatter.setMoietyTypeChooser(moietyType)
    formatter.setSegment(mol.segment)
    field = JFormattedTextField(formatter)
    field.setColumns(6)
    editor = ResidueJumpEditor(spinner, field)
    editor.setStudy(mol.study)
    editor.setSegment(mol.segment)
    selector = AtomSelector()
    selector.setStudy(mol.study)
    editor.setAtomSelector(selector)
    editor.setAtomChooser(atomChooser)
    editor.putShiftTables(mol.segment.getName(), shiftTable)
    editor.setMoietyTypeChooser(moietyType)
    spinner.setEditor(editor)
    spinner.setMaximumSize(Dimension(100, 30))
    moietyType.setMaximumSize(Dimension(80, 30))
    return spinner, editor, moietyType, atomChooser


def toolsMenu(frameWithMenu):
    """The Tools menu of a study window: per project of its canvases a PostScript contour plot
    (ShowPSContour2DPanel) and a CAPP peak pick (ShowCappPanel, projects with a peak file); per
    assign table of the study a Mars backbone assignment (ShowMarsPanel); the activity monitor
    and the process list (the external runs of those tools show there)."""
    from gov.nih.dgarrett.jecand.graphics.actions import (ShowPSContour2DPanel, ShowCappPanel,
                                                          ShowMarsPanel, ShowActivityMonitor,
                                                          ShowProcessListPanel)
    tools = JMenu("Tools")
    done = []
    for view in frameWithMenu.views():
        for canvas, toolBar in _canvasesOf(view):
            spinners = getattr(toolBar, "spinners", None) or []
            planeAxes = _planeAxisNames(canvas)
            for project in canvas.projects:
                if project in done or getattr(project, "refParams", None) is None:
                    continue
                done.append(project)
                plot = ShowPSContour2DPanel("PostScript Plot: " + project.projectName)
                plot.setProjectName(project.projectName)
                plot.setRefParams(project.refParams)
                plot.setContourParams(project.contourParams)
                plot.setImagePane(canvas.pane)
                plot.setPeakServer(project.peakServer)
                if project is canvas.projects[0]:
                    for axisName, spinner in zip(planeAxes, spinners):
                        plot.putFrequencySpinner(axisName, spinner)
                tools.add(_menuItem(plot))
                if project.peakServer is None:
                    continue
                capp = ShowCappPanel("CAPP Peak Pick: " + project.projectName)
                capp.setProjectName(project.projectName)
                capp.setRefParams(project.refParams)
                capp.setContourParams(project.contourParams)
                capp.setImagePane(canvas.pane)
                capp.setPeakServer(project.peakServer)
                assigner = getattr(project, "assignerPy", None)
                if assigner is not None:
                    capp.setAssignFormat(assigner.nameFormat)
                    capp.setAssignPeakPick(assigner.javaObject)
                    capp.setShiftTable(assigner.shiftTable)
                tools.add(_menuItem(capp))
    study = frameWithMenu.study
    tables = getattr(study, "assignTables", None) or {}
    if tables and tools.getItemCount() > 0:
        tools.addSeparator()
    for tableName in sorted(tables.keys()):
        table = tables[tableName]
        mars = ShowMarsPanel("Mars Backbone Assign: " + tableName)
        mars.setMoleculeName(table.moleculeName)
        mars.setShiftTableName(tableName)
        mars.setShiftTable(table.shiftTable)
        mars.setStudy(table.molecule.study)
        mars.setSegment(table.molecule.segment)
        tools.add(_menuItem(mars))
    if tools.getItemCount() > 0:
        tools.addSeparator()
    tools.add(_menuItem(ShowActivityMonitor("Activity Monitor ...")))
    tools.add(_menuItem(ShowProcessListPanel("Process List ...")))
    return tools


class StackedPane:
    """The views of a window (objects), as cards; with more than one view, as tabs."""

    def __init__(self, userData):
        self.study = userData.get("__study")
        self.javaObject = JavaStackedPane()
        self.views = []
        self.varNames = {}
        for objData in userData.get("objects") or []:
            try:
                view = createObject(objData, study=self.study, parent=self)
            except NameError, error:
                # A view type this package does not build is left out of the window.
                print "nmr.views.StackedPane: %s" % error
                continue
            self.views.append(view)
            if objData.get("parentVarName"):
                self.varNames[objData["parentVarName"]] = view
        if len(self.views) > 1 or userData.get("objectName") == "TabbedPane":
            self.javaObject.setShowTabs(True)
            if userData.get("objectName") == "TabbedPane":
                # The results of Name-PeakPick: the tabs fill the part of the split they are given.
                self.javaObject.setLayout(FillLayout(TABLE_SIZE))
        for index in range(len(self.views)):
            view = self.views[index]
            name = getattr(view, "name", None) or "view%d" % index
            self.javaObject.add(name, _javaOf(view))
        if self.views:
            self.javaObject.setSelectedIndex(0)

    def menus(self):
        menus = []
        for view in self.views:
            if hasattr(view, "menus"):
                menus.extend(view.menus())
        return menus


class SplitPane:
    """JSplitPane: setProperty.orientation/oneTouchExpandable/dividerLocation, objects and
    topComponent/bottomComponent ("useVarName.<v>" of the objects)."""

    def __init__(self, userData):
        self.study = userData.get("__study")
        self.name = userData.get("name")
        self.javaObject = JSplitPane()
        self.varNames = {}
        self.views = []
        for objData in userData.get("objects") or []:
            obj = createObject(objData, study=self.study, parent=self,
                               view=userData.get("__view"))
            self.views.append(obj)
            if objData.get("parentVarName"):
                self.varNames[objData["parentVarName"]] = obj
        for key, setter in (("topComponent", self.javaObject.setTopComponent),
                            ("bottomComponent", self.javaObject.setBottomComponent)):
            if userData.get(key) is not None:
                setter(_javaOf(pyobject.resolveValue(userData[key], self.varNames)))
        props = pyobject.keysWithPrefix(userData, "setProperty")
        for name in ("orientation", "oneTouchExpandable", "dividerLocation"):
            if name in props:
                value = pyobject.resolveValue(props[name], self.varNames)
                if isinstance(value, basestring):
                    continue
                getattr(self.javaObject, "set" + name[0].upper() + name[1:])(value)

    def menus(self):
        """The menus of its views (as StackedPane)."""
        return StackedPane.menus.im_func(self)


# ----------------------------------------------------------------------
#  the 2D view: canvas, components, events, actions, tool bars
# ----------------------------------------------------------------------

class ToolBarFull2DView:
    """A canvas with its tool bar: name, linkedName, viewName, setVariable.*, projectNames and
    objects [Full2DCanvas, SingleExpToolBar | Full3DToolBar] (made when not given)."""

    def __init__(self, userData):
        self.study = userData.get("__study")
        self.name = userData.get("name")
        self.linkedName = userData.get("linkedName")
        self.viewName = userData.get("viewName") or self.name
        self.projectNames = userData.get("projectNames")
        self.local = pyobject.setScopedVariables(userData)
        self.projects = self.study.projectsOfLinked(self.linkedName, self.projectNames)
        # The Sym-/Seq- aliases (named among projectNames, or made for an experiment shown here)
        # are shown on compare canvases of their own, not on the view's canvas.
        self.cmprProjects = [project for project in self.projects
                             if getattr(project, "cmprType", None) in data.SLICE_CMPR_TYPES]
        self.projects = [project for project in self.projects if project not in self.cmprProjects]
        for project in self.projects:
            aliases = data.sliceCmprProjects(self.study, project.projectName)
            for cmprType in data.SLICE_CMPR_TYPES:
                alias = aliases.get(cmprType)
                if alias is not None and alias not in self.cmprProjects:
                    self.cmprProjects.append(alias)
        self.cmprProjects = [project for project in self.cmprProjects if project.dimCount > 2]
        self.compares = []
        self.canvas = None
        self.toolBar = None
        self.varNames = {}
        objects = userData.get("objects")
        if not objects:
            toolBarClass = "SingleExpToolBar"
            if len(self.projects) > 1:
                toolBarClass = "Full3DToolBar"
            objects = [{"className": "Full2DCanvas", "parentVarName": "canvas"},
                       {"className": toolBarClass, "parentVarName": "toolBar"}]
        children = []
        for objData in objects:
            child = createObject(objData, study=self.study, view=self)
            children.append(child)
            if objData.get("parentVarName"):
                self.varNames[objData["parentVarName"]] = child
            if isinstance(child, Full2DCanvas) and self.canvas is None:
                self.canvas = child
            if isinstance(child, ToolBarBase):
                self.toolBar = child
        if self.canvas is None:
            self.canvas = Full2DCanvas({"__study": self.study, "__view": self})
            children.insert(0, self.canvas)
        self.panel = JPanel(BorderLayout())
        for child in children:
            if child is self.toolBar:
                child.attach(self.canvas)
                self.panel.add(_javaOf(child), BorderLayout.NORTH)
            elif child is not self.canvas and isinstance(child, ToolBarBase):
                child.attach(self.canvas)
        center = _javaOf(self.canvas)
        for project in self.cmprProjects:
            compare = SliceCmprView({"__study": self.study, "__view": self, "__project": project})
            self.compares.append(compare)
            split = JSplitPane(JSplitPane.HORIZONTAL_SPLIT, center, compare.javaObject)
            split.setResizeWeight(0.5)
            split.setOneTouchExpandable(True)
            center = split
        self.panel.add(center, BorderLayout.CENTER)
        self.javaObject = self.panel

    def menus(self):
        return self.canvas.menus()


class SliceCmprView:
    """A slice compare canvas of a view: the Sym-/Seq- alias (nmr.data.SliceCmprProject, __project)
    of an experiment of the view (__view) on a plane of its own, in the view's linked regions.

    It registers with the study's UpdateSliceCmprPosition of its compare type
    (nmr.data.sliceCmprUpdater) under the alias name, for the experiment's name, with its
    Contour2DComponent, its compare component, the experiment's RefParams and its plane axis:
      symmetryProject   a SymmetryBoxComponent (the box from a peak to its mirror point, and the
                        error range around the mirror point); UpdateSymmetryPosition moves it to a
                        peak and this canvas to the plane of the symmetry chosen in a peak table
      seqStripProject   a PpmCursor2DComponent (cursors at the peak and at the strip's position
                        on axisAt, the other axis of the plane); UpdateSeqStripPosition
    Its tool bar's "Jump ..." (ShowSliceCmprJumpPanel, jumpPanel) opens the window that moves it
    to a plane or to a residue's shift; a symmetry canvas's "Symmetry Filter" check box switches
    the symmetry filter of the experiment's assigner.  After construction: project, cmprType,
    update, canvas (Full2DCanvas), contour, component, zAxis (the matrix axis of the plane
    shown)."""

    def __init__(self, userData):
        from gov.nih.dgarrett.nmr.graphics import SymmetryBoxComponent
        self.study = userData.get("__study")
        self.view = userData.get("__view")
        self.project = userData.get("__project")
        self.cmprType = self.project.cmprType
        self.update = data.sliceCmprUpdater(self.study, self.cmprType)
        self.name = "%s.%s" % (self.view.name, self.project.projectName.split("/")[-1])
        self.canvas = Full2DCanvas({"__study": self.study, "__view": self.view,
                                    "__projects": [self.project], "name": self.name})
        imageView = self.canvas.imageViews[0]
        self.contour = self.canvas.components.contours[self.project.projectName]
        refParams = self.project.refParams
        planeAxes = [axis for axis in range(self.project.dimCount) if not imageView.isOnDisplay(axis)]
        self.zAxis = planeAxes[0]
        onPlane = list(imageView.getAxisOnPlane())
        if self.cmprType == "symmetryProject":
            self.component = SymmetryBoxComponent()
        else:
            self.component = PpmCursor2DComponent()
        # the error box drawn around the symmetry point or each cursor: the axis's error range
        for axisName in onPlane:
            self.component.putError(axisName, data.axisErrorRange(self.project, axisName))
        self.canvas.pane.addComponent(self.component, imageView, ImagePane.OVERLAY_LAYER)
        if self.cmprType == "symmetryProject":
            self.update.putMapValues(self.project.projectName, self.project.existingProjectName,
                                     self.contour, self.component, refParams, Integer(self.zAxis))
        else:
            self.update.putMapValues(self.project.projectName, self.project.existingProjectName,
                                     self.contour, self.component, refParams, Integer(self.zAxis),
                                     data.seqStripSettings(self.project)[0])
        title = {"symmetryProject": "Symmetry", "seqStripProject": "Sequential Strip"}[self.cmprType]
        self.toolBar = JToolBar()
        self.toolBar.setFloatable(False)
        self.jumpPanel = self.newJumpAction()
        button = JButton(self.jumpPanel)
        button.setFocusable(False)
        self.toolBar.add(button)
        made = getattr(self.project, "assignerPy", None)
        if self.cmprType == "symmetryProject" and getattr(made, "symmetryToggle", None) is not None:
            # the symmetry filter of the experiment's assigner (ToggleActiveSymmetry), on or off
            from javax.swing import JCheckBox
            check = JCheckBox(made.symmetryToggle)
            check.setSelected(made.symmetryToggle.isActive())
            check.setFocusable(False)
            self.toolBar.add(check)
        self.toolBar.add(JLabel(" %s: %s " % (title, self.project.projectName)))
        self.panel = JPanel(BorderLayout())
        self.panel.add(self.toolBar, BorderLayout.NORTH)
        self.panel.add(self.canvas.javaObject, BorderLayout.CENTER)
        self.javaObject = self.panel

    def newJumpAction(self):
        """ShowSliceCmprJumpPanel: the window that moves this canvas to a plane (ppm spinner, through
        the updater's SetSlice of the alias) or to a residue's shift on the plane axis (residue
        spinner and atom chooser, with the assign table of the experiment's assigner)."""
        from gov.nih.dgarrett.nmr.graphics.actions import ShowSliceCmprJumpPanel
        from gov.nih.dgarrett.jecand.molecule import AtomSelector
        action = ShowSliceCmprJumpPanel("Jump ...")
        action.setUpdateSliceCmprPos(self.update)
        action.setProjectName(self.project.projectName)
        action.setRefParams(self.project.refParams)
        action.setAxisName(self.project.axisName[self.zAxis])
        action.setDisplayGroup(self.view.linkedName)
        self.project.assignerFor(self.study)
        made = getattr(self.project, "assignerPy", None)
        if made is not None:
            action.setStudy(made.study)
            action.setSegment(made.molecule.segment)
            # the residue editor finds the table under its segment's name
            action.putShiftTables(made.molecule.segment.getName(), made.shiftTable)
            selector = AtomSelector()
            selector.setStudy(made.study)
            selector.setNameInclude(made.atomNames.get(self.project.axisName[self.zAxis],
                                                       self.project.axisName[self.zAxis]))
            action.setAtomSelector(selector)
        return action


class ToolBarStripsSequenceView:
    """Strips of a residue and of the residues around it: name, linkedName, viewName,
    projectNames (as ToolBarFull2DView; objects are not used), on the linked group's region
    (DisplayStripRegion: nameAt, the axis a strip is centred on, and nameAlong, the axis a strip
    runs along).  The strips come from the shift table of the experiments' assign table: per
    experiment a SequentialStrips (the strip of each shift row of a residue's atoms on the other
    axes, for the residue chosen and its neighbours) drawn by a ContourStripComponent with its peaks
    in a LabelStripComponent (StripsView).  The tool bar's residue spinner (ResidueJumpSpinner)
    tells a ResidueStripListener, which rebuilds all strips and the ContourStripToolBar (a button
    per experiment and per strip, whose menu shows or hides it).  After construction: projects,
    table (nmr.molecule assign table), canvas (Full2DCanvas), residueListener, resSpinner,
    stripToolBar."""

    def __init__(self, userData):
        from gov.nih.dgarrett.jecand.strips import ResidueStripListener
        from gov.nih.dgarrett.nmr.graphics import ContourStripToolBar
        import nmr.molecule as molecule
        import nmr.assignviews as assignviews
        self.study = userData.get("__study")
        self.name = userData.get("name")
        self.linkedName = userData.get("linkedName")
        self.viewName = userData.get("viewName") or self.name
        self.local = pyobject.setScopedVariables(userData)
        self.projects = [project for project in
                         self.study.projectsOfLinked(self.linkedName, userData.get("projectNames"))
                         if getattr(project, "cmprType", None) not in data.SLICE_CMPR_TYPES]
        self.cmprProjects = []
        self.compares = []
        tableName = assignviews.linkedTableName(self.study, userData)
        self.table = molecule.findAssignTable(self.study, tableName) if tableName else None
        if self.table is None:
            raise NameError("nmr.views.ToolBarStripsSequenceView %s: no assign table" % self.name)
        for project in self.projects:
            project.assignerFor(self.study)
        region = None
        regions = self.study.regionsDisplayed(self.linkedName, self.viewName)
        if regions is not None:
            region = regions.currentRegion()
        names = list(region.getAxisName()) if region is not None else list(self.projects[0].axisName[:2])
        self.nameAt = getattr(region, "nameAt", None) or names[0]
        self.nameAlong = getattr(region, "nameAlong", None) or names[1]
        self.canvas = Full2DCanvas({"__study": self.study, "__view": self, "objects": [
            {"className": "StripsView", "parentVarName": "canvas"},
            {"className": "Full2DEvents", "parentVarName": "events"},
            {"className": "Full2DActions", "parentVarName": "actions"}]})
        self.toolBar = None
        self.residueListener = ResidueStripListener()
        self.residueListener.setStudy(self.table.molecule.study)
        self.residueListener.setSegment(self.table.molecule.segment)
        for strips in self.canvas.components.strips.values():
            self.residueListener.add(strips)
        self.stripToolBar = ContourStripToolBar()
        self.stripToolBar.setFloatable(False)
        self.stripToolBar.setImagePane(self.canvas.pane)
        self.residueListener.addPropertyChangeListener(self.stripToolBar)
        self.residueBar = JToolBar()
        self.residueBar.setFloatable(False)
        self.residueBar.add(JLabel(" Residue "))
        self.resSpinner = self.newResidueSpinner()
        # the backbone table's strip jumps set this spinner
        assignviews.residueSpinnerJump(self.study).setSpinner(self.resSpinner)
        self.residueBar.add(self.resSpinner)
        for name, title in ((FULL_XY, "Full"), (UP_REGION, "Previous"), (DOWN_REGION, "Next")):
            button = JButton(self.canvas.actions.paneActions[name])
            button.setText(title)
            button.setFocusable(False)
            self.residueBar.add(button)
        north = JPanel(BorderLayout())
        north.add(self.residueBar, BorderLayout.NORTH)
        north.add(self.stripToolBar, BorderLayout.SOUTH)
        self.panel = JPanel(BorderLayout())
        self.panel.add(north, BorderLayout.NORTH)
        self.panel.add(self.canvas.javaObject, BorderLayout.CENTER)
        self.javaObject = self.panel

    def newResidueSpinner(self):
        """ResidueJumpSpinner whose editor (ResidueJumpEditor) reports the residue chosen to the
        ResidueStripListener."""
        spinner, editor, moietyType, atomChooser = _residueSpinner(self.table.molecule, self.table.shiftTable,
                                                                   self.linkedName)
        editor.addPropertyChangeListener(self.residueListener)
        atomChooser.addActionListener(self.canvas.components.shiftCursors)
        atomChooser.setMaximumSize(Dimension(80, 30))
        self.residueBar.add(moietyType)
        self.residueBar.add(atomChooser)
        return spinner

    def menus(self):
        return self.canvas.menus()


class StripsView:
    """The components of a strips canvas (ToolBarStripsSequenceView): per project a
    SequentialStrips (strips), a ContourStripComponent and a LabelStripComponent that follow it;
    a Scale2DComponent, the ZoomBoxComponent, a MarkComponent (the traces of the data of the first
    project, its Data1DServer), a PpmCursor2DComponent and the ShiftCursorComponent (shiftCursors)
    of the residue shown."""

    PREVIOUS_COUNT = 2
    NEXT_COUNT = 2

    def __init__(self, userData):
        from gov.nih.dgarrett.jecand.strips import SequentialStrips
        from gov.nih.dgarrett.jecand.graphics import LabelStripComponent
        from gov.nih.dgarrett.jecand.molecule import AtomSelector
        from gov.nih.dgarrett.nmr.graphics import ContourStripComponent, ShiftCursorComponent
        self.canvas = userData.get("__canvas")
        view = self.canvas.view
        table = view.table
        pane = self.canvas.pane
        self.contours = {}
        self.labels = {}
        self.strips = {}
        for project, imageView in zip(self.canvas.projects, self.canvas.imageViews):
            made = getattr(project, "assignerPy", None)
            strips = SequentialStrips()
            strips.setProjectName(project.projectName)
            strips.setRefParams(project.refParams)
            strips.setShiftTable(table.shiftTable)
            strips.setStudy(table.molecule.study)
            strips.setSegment(table.molecule.segment)
            strips.setAxisNameAt(view.nameAt)
            strips.setAxisNameAlong(view.nameAlong)
            strips.setPreviousCount(self.PREVIOUS_COUNT)
            strips.setNextCount(self.NEXT_COUNT)
            others = [name for name in project.axisName if name != view.nameAlong]
            for axisName in others:
                selector = AtomSelector()
                selector.setStudy(table.molecule.study)
                atomName = made.atomNames.get(axisName, axisName) if made is not None else axisName
                selector.setNameInclude(atomName)
                strips.putAtomSelectors(axisName, selector)
            for axisName in others:
                if axisName != view.nameAt and made is not None and \
                        made.bondedNames(made.atomNames.get(view.nameAt, view.nameAt),
                                         made.atomNames.get(axisName, axisName)):
                    strips.putBonded(view.nameAt, axisName)
            contour = ContourStripComponent(project.contourServer)
            contour.setShowStripName(True)
            strips.addPropertyChangeListener(contour)
            pane.addComponent(contour, imageView, ImagePane.CONTOUR2D_LAYER)
            self.strips[project.projectName] = strips
            if project.peaks is not None:
                label = LabelStripComponent()
                label.setDataElements(project.peaks)
                label.setMutator(PeakIDLabel2D())
                strips.addPropertyChangeListener(label)
                pane.addComponent(label, imageView, ImagePane.LABEL_LAYER)
                self.labels[project.projectName] = label
                project.peakServer.addPropertyChangeListener(PeaksRedraw(pane))
        defaultView = pane.getDefaultImageView()
        self.scale = Scale2DComponent()
        pane.addComponent(self.scale, defaultView, ImagePane.BASE_LAYER)
        self.zoomBox = ZoomBoxComponent()
        pane.addComponent(self.zoomBox, defaultView, ImagePane.ZOOM_BOX_LAYER)
        first = self.canvas.projects[0] if self.canvas.projects else None
        self.marks = MarkComponent(first.data1DServer if first is not None else None)
        pane.addComponent(self.marks, defaultView, ImagePane.TRACE_LAYER)
        self.ppmCursors = PpmCursor2DComponent()
        pane.addComponent(self.ppmCursors, defaultView, ImagePane.OVERLAY_LAYER)
        # cursors at the shifts of the residue shown, on the axis along the strips: moved by the
        # strips ("updateStrips") and by the atom chooser of the residue spinner
        self.shiftCursors = ShiftCursorComponent()
        self.shiftCursors.setStudy(table.molecule.study)
        self.shiftCursors.setShiftTable(table.shiftTable)
        along = AtomSelector()
        along.setStudy(table.molecule.study)
        made = getattr(self.canvas.projects[0], "assignerPy", None) if self.canvas.projects else None
        along.setNameInclude(made.atomNames.get(view.nameAlong, view.nameAlong) if made is not None else view.nameAlong)
        onPlane = list(defaultView.getAxisOnPlane())
        self.shiftCursors.setAtomSelector(onPlane.index(view.nameAlong) if view.nameAlong in onPlane else 1, along)
        pane.addComponent(self.shiftCursors, defaultView, ImagePane.OVERLAY_LAYER)
        for strips in self.strips.values():
            strips.addPropertyChangeListener(self.shiftCursors)
        self.javaObject = pane


class ToolBarPairedJump2DView:
    """Paired jump (metadata usesPairedJump): name, linkedName, viewName and projectNames (the
    paired-jump aliases, else those among the linked group's projects).  Each alias (a name of its
    experiment type's pairedJumpAliasNames: an atom name with its residue offset, "CA:-1") is the
    experiment on a plane of its own (nmr.data.SliceCmprProject) across the axis of that atom, shown
    in a canvas with its tool bar: a toggle button (the alias name) and the plane spinner, paired in
    an UpdatePairedComponent (pairedSpinners), and a PpmLabel2DComponent that an
    UpdatePpmLabel2DComponent labels at the residue's HN / N.  The residue spinner
    (ResidueJumpSpinner) tells a SetPairedPPMResJump (pairedJump), which sets each plane to the shift
    of its alias atom in the assign table; the backbone table's strip jumps set them to the moiety's
    unassigned shifts (nmr.assignviews.pairedMoietyJump).  After construction: projects, table,
    canvases, toolBars, ppmLabels, pairedSpinners, pairedJump, resSpinner."""

    def __init__(self, userData):
        from java.awt import GridLayout
        from javax.swing import JToggleButton
        from gov.nih.dgarrett.jecand.actions import UpdatePairedComponent
        from gov.nih.dgarrett.nmr.graphics.event import SetPairedPPMResJump
        import nmr.assign
        import nmr.molecule as molecule
        import nmr.assignviews as assignviews
        self.study = userData.get("__study")
        self.name = userData.get("name")
        self.linkedName = userData.get("linkedName")
        self.viewName = userData.get("viewName") or self.name
        self.local = pyobject.setScopedVariables(userData)
        names = userData.get("projectNames")
        if names is None:
            fully = self.study.linked.get(self.linkedName)
            names = fully.visibleProjects() if fully is not None else []
        self.projects = []
        for name in names:
            existing = self.study.getProject(name)
            fullName = self.study.fullProjectName(name)
            if existing is None or fullName == existing.projectName or \
                    getattr(existing, "cmprType", None) in data.SLICE_CMPR_TYPES:
                continue
            expType = nmr.assign.pyClassByName.get((getattr(existing, "assigner", None) or {}).get("className"))
            if fullName.split("/")[-1] in (getattr(expType, "pairedJumpAliasNames", None) or []):
                self.projects.append(data.SliceCmprProject(fullName, existing, "pairedJumpProject"))
        tableName = assignviews.linkedTableName(self.study, userData)
        self.table = molecule.findAssignTable(self.study, tableName) if tableName else None
        if not self.projects or self.table is None:
            raise NameError("nmr.views.ToolBarPairedJump2DView %s: no paired-jump aliases or assign table" % self.name)
        mol = self.table.molecule
        self.pairedSpinners = UpdatePairedComponent("Paired Jump")
        self.pairedJump = SetPairedPPMResJump()
        self.pairedJump.setStudy(mol.study)
        self.pairedJump.setShiftTable(self.table.shiftTable)
        moietyJump = assignviews.pairedMoietyJump(self.study)
        moietyJump.setStudy(mol.study)
        moietyJump.setUpdateSpinners(self.pairedSpinners)
        # made before the canvases' tool bars, which then add no residue spinner of their own
        self.resSpinner, editor, moietyType, atomChooser = _residueSpinner(mol, self.table.shiftTable,
                                                                           self.linkedName)
        self.canvases = []
        self.toolBars = []
        self.ppmLabels = []
        atomNames = []
        offsets = []
        grid = JPanel(GridLayout(1, len(self.projects)))
        for project in self.projects:
            alias = project.projectName.split("/")[-1]
            atomName, offset = (alias.split(":") + ["0"])[:2]
            project.existing.assignerFor(self.study)
            made = getattr(project, "assignerPy", None)
            axisByAtom = dict([(atom, axis) for axis, atom in made.atomNames.items()]) if made is not None else {}
            project.jumpAxis = axisByAtom.get(atomName, atomName)
            canvas = PairedJumpCanvas({"__study": self.study, "__view": self, "__projects": [project],
                                       "name": "%s.%s" % (self.name, alias)})
            toolBar = SingleExpToolBar({"__view": self})
            toolBar.attach(canvas)
            # the toggle's command is the alias name: its key (relativeName) pairs it with the spinner
            toggle = JToggleButton(alias, True)
            toggle.setActionCommand(project.projectName)
            toggle.setFocusable(False)
            toolBar.toolBar.add(toggle, 0)
            self.pairedSpinners.addComponents(alias, toggle, toolBar.spinners[0])
            labels = PpmLabel2DComponent()
            # a label is drawn the size of the error range of each axis of the plane
            for axisName in canvas.imageViews[0].getAxisOnPlane():
                labels.putPpmWidth(axisName, data.axisErrorRange(project, axisName))
            canvas.pane.addComponent(labels, canvas.imageViews[0], ImagePane.OVERLAY_LAYER)
            self.ppmLabels.append(labels)
            update = UpdatePpmLabel2DComponent()
            update.setPpmLabelComp(labels)
            update.setShiftTable(self.table.shiftTable)
            update.setStudy(mol.study)
            self.pairedJump.putUpdatePpmLabelMap(project.projectName, update)
            moietyJump.putUpdatePpmLabelMap(project.projectName, update)
            if atomName not in atomNames:
                atomNames.append(atomName)
            if int(offset) not in offsets:
                offsets.append(int(offset))
            panel = JPanel(BorderLayout())
            panel.add(toolBar.javaObject, BorderLayout.NORTH)
            panel.add(canvas.javaObject, BorderLayout.CENTER)
            grid.add(panel)
            self.canvases.append(canvas)
            self.toolBars.append(toolBar)
        self.pairedSpinners.setPairedResJump(self.pairedJump)
        self.pairedJump.setUpdateSpinners(self.pairedSpinners)
        moietyJump.setAtomNames(atomNames)
        moietyJump.setResOffset(offsets)
        self.canvas = self.canvases[0]
        self.resSpinner.addChangeListener(self.pairedJump)
        self.residueBar = JToolBar()
        self.residueBar.setFloatable(False)
        self.residueBar.add(JLabel(" Residue "))
        self.residueBar.add(moietyType)
        self.residueBar.add(self.resSpinner)
        self.panel = JPanel(BorderLayout())
        self.panel.add(self.residueBar, BorderLayout.NORTH)
        self.panel.add(grid, BorderLayout.CENTER)
        self.javaObject = self.panel

    def menus(self):
        return self.canvas.menus()


class Full2DSplitCanvas:
    """The views of two linked groups in one window (Canvas3DSplitWith2D / Canvas2DSplitWith3D):
    a SplitPane of a ToolBarFull2DView of setVariable.top.linkedName / projectNames (top or left)
    and one of setVariable.bottom.* (bottom or right), with setVariable.orientation and
    dividerLocation; linkedName, viewName.  The objects written with the peak refine settings
    (a SplitPane of the Full2DCanvas topCanvas and bottomCanvas, and a Full3DToolBar) give each
    view its canvas with that tool bar."""

    def __init__(self, userData):
        self.study = userData.get("__study")
        self.linkedName = userData.get("linkedName")
        self.viewName = userData.get("viewName")
        self.name = "%s.%s" % (self.linkedName, self.viewName)
        local = pyobject.setScopedVariables(userData)
        canvases = {}
        for objData in userData.get("objects") or []:
            for child in objData.get("objects") or []:
                canvases[child.get("parentVarName")] = child
        views = []
        for half in ("top", "bottom"):
            linkedName = local.get(half + ".linkedName")
            views.append({"className": "ToolBarFull2DView", "parentVarName": half,
                          "name": "%s.%s" % (linkedName, self.viewName), "linkedName": linkedName,
                          "viewName": self.viewName, "projectNames": local.get(half + ".projectNames")})
            if half + "Canvas" in canvases:
                views[-1]["objects"] = [canvases[half + "Canvas"],
                                        {"className": "Full3DToolBar", "parentVarName": "toolBar"}]
        splitData = {"className": "SplitPane", "objects": views, "topComponent": "useVarName.top",
                     "bottomComponent": "useVarName.bottom", "setProperty.oneTouchExpandable": True}
        for name in ("orientation", "dividerLocation"):
            if name in local:
                splitData["setProperty." + name] = local[name]
        self.split = createObject(splitData, study=self.study)
        self.views = self.split.views
        self.projects = []
        for view in self.views:
            self.projects.extend([project for project in view.projects if project not in self.projects])
        self.javaObject = self.split.javaObject

    def menus(self):
        return self.split.menus()


class Full2DCanvas:
    """ImageLayeredPane of a view: one ImageView per project on the axes of the view's region.

    linkedName (may be "useVariable.top.linkedName") and objects [Full2DView, Full2DEvents,
    Full2DActions] (made when not given).  After construction: pane, projects, imageViews,
    regionsDisplayed, components (Full2DView), inputMode (Full2DEvents), actions
    (Full2DActions, name -> Action)."""

    def __init__(self, userData):
        self.study = userData.get("__study")
        self.view = userData.get("__view")
        linkedName = pyobject.resolveValue(userData.get("linkedName"))
        if linkedName is None or (isinstance(linkedName, basestring) and linkedName.startswith("useVariable.")):
            linkedName = self.view.linkedName
        self.linkedName = linkedName
        self.name = self.view.name
        if linkedName != self.view.linkedName:
            self.name = "%s.%s" % (linkedName, self.view.viewName)
        self.projects = self.view.projects
        if linkedName != self.view.linkedName:
            self.projects = self.study.projectsOfLinked(linkedName)
        if userData.get("__projects") is not None:
            # a slice compare canvas: its own projects and name
            self.projects = list(userData["__projects"])
            self.name = userData.get("name") or self.name
        self.regionsDisplayed = self.study.regionsDisplayed(linkedName, self.view.viewName)
        region = None
        if self.regionsDisplayed is not None:
            region = self.regionsDisplayed.currentRegion()
        self.axisNames = None
        if region is not None:
            self.axisNames = list(region.getAxisName())

        self.pane = ImageLayeredPane()
        self.pane.setName(self.name)
        self.pane.setLayout(FillLayout(CANVAS_SIZE))
        self.pane.setUseSharedImage(True)
        self.pane.setFocusable(True)
        self.pane.setOpaque(True)
        self.pane.setBackground(Color.black)
        self.imageViews = []
        for project in self.projects:
            imageView = self.newImageView(project)
            self.imageViews.append(imageView)
            self.pane.putImageView(project.projectName, imageView)
        if self.imageViews:
            self.pane.setDefaultImageView(self.imageViews[0])
        if self.regionsDisplayed is not None:
            self.regionsDisplayed.add(self.pane)

        self.components = None
        self.events = None
        self.actions = None
        self.inputMode = None
        objects = userData.get("objects") or [{"className": "Full2DView", "parentVarName": "canvas"},
                                              {"className": "Full2DEvents", "parentVarName": "events"},
                                              {"className": "Full2DActions", "parentVarName": "actions"}]
        for objData in objects:
            if objData.get("className") == "Full2DActions":
                self.ensureComponentsAndEvents()
            child = createObject(objData, study=self.study, view=self.view, canvas=self)
            if isinstance(child, (Full2DView, StripsView)):
                self.components = child
            elif isinstance(child, Full2DEvents):
                self.events = child
            elif isinstance(child, Full2DActions):
                self.actions = child
        self.ensureComponentsAndEvents()
        if self.actions is None:
            self.actions = Full2DActions({"__study": self.study, "__canvas": self})
        self.events.start()
        if region is not None:
            self.showRegion(region)
        self.javaObject = self.pane

    def ensureComponentsAndEvents(self):
        if self.components is None:
            self.components = Full2DView({"__study": self.study, "__canvas": self})
        if self.events is None:
            self.events = Full2DEvents({"__study": self.study, "__canvas": self})

    def newImageView(self, project):
        refParams = project.refParams
        names = self.axisNames
        axes = None
        if names is not None:
            axes = [refParams.getAxis(name) for name in names]
        if axes is None or -99 in axes or axes[0] == axes[1]:
            axes = [0, 1]
            names = project.axisName[0:2]
        project.setContourAxes(axes)
        imageView = ImageView()
        imageView.setProjectName(project.projectName)
        imageView.setRefParams(refParams)
        imageView.setAxisName(project.axisName)
        imageView.setAxisOnPlane(names[0], 0)
        imageView.setAxisOnPlane(names[1], 1)
        imageView.setDisplayReference([ScreenReference(refParams.getDimRefParams(axes[0])),
                                       ScreenReference(refParams.getDimRefParams(axes[1]))])
        if axes[0] > axes[1]:
            imageView.swapMapAxis()
        imageView.setDataBounds([0.0, 0.0], [refParams.getSize(axes[0]) - 1.0,
                                             refParams.getSize(axes[1]) - 1.0])
        return imageView

    def showRegion(self, region):
        """Sets every ImageView to the region (user units); a region the views can not map, or
        one left undefined by the writer, is ignored."""
        for value in list(region.getUserOrigin()) + list(region.getUserEnd()):
            if value == Double.MAX_VALUE or value == -Double.MAX_VALUE or value == Double.MIN_VALUE:
                return
        for imageView in self.imageViews:
            try:
                mapping = region.mapAxis(imageView.getAxisOnPlane())
            except (Exception, RuntimeException):
                continue
            imageView.setDataBounds(region.getDataOrigin(imageView, mapping),
                                    region.getDataEnd(imageView, mapping))
        self.pane.invalidateBuffer()
        self.pane.repaint()

    def contourServers(self):
        return [project.contourServer for project in self.projects]

    def menus(self):
        if self.actions is None:
            return []
        return self.actions.menus()


def linkedColors(study, linkedName):
    """The colour model a linked group names (its property "color": Graphics/Colors/<color>, as
    LinkedColorPanel saves it): (foreground, background, [(posColor, negColor) of the experiments
    in turn]), a colour None when the model has none; None when the group or its colour model is
    not in the study."""
    from gov.nih.dgarrett.jecand.graphics.dialog import ColorListProperty
    masterModel = Main.getMasterModel()
    expNodes = [node for node in study.expNodes.values() if node is not None] if study is not None else []
    if not expNodes:
        return None
    linked = masterModel.getLinkedNode(linkedName, masterModel.getRootStudyNode(expNodes[0]))
    colorName = linked.getProperty("color") if linked is not None else None
    graphics = linked.getParent().getParent() if linked is not None else None
    colors = graphics.getChildWithName("Colors") if graphics is not None else None
    model = colors.getChildWithName(colorName) if colors is not None and colorName else None
    if model is None:
        return None
    foreground, background = [ColorListProperty.node2Color(model.getChildWithName(name))
                              if model.getChildWithName(name) is not None else None
                              for name in ("foreground", "background")]
    contours = [(colorMap.get("posColor"), colorMap.get("negColor")) for colorMap in
                ColorListProperty.nodes2ColorMaps(model.getPropertiesAsNodes("contours"))]
    return foreground, background, contours


class PairedJumpCanvas(Full2DCanvas):
    """A canvas of a paired-jump alias (ToolBarPairedJump2DView): the plane across the axis of the
    alias atom (the project's jumpAxis), whichever plane the view's region names; a region on other
    axes is not shown.  On another plane than the view's region, the canvas has the regions of its
    own plane (regionsDisplayed, based on the whole plane: Full, Previous and Next)."""

    def newImageView(self, project):
        if self.axisNames is None or project.jumpAxis in self.axisNames:
            self.axisNames = [name for name in project.axisName if name != project.jumpAxis][:2]
            imageView = Full2DCanvas.newImageView(self, project)
            origin, end = [[imageView.valueData2User(bound(axis), axis) for axis in (0, 1)]
                           for bound in (imageView.getDataOrigin, imageView.getDataEnd)]
            self.regionsDisplayed = RegionsDisplayed(Display2DRegion(self.axisNames, origin, end))
            return imageView
        return Full2DCanvas.newImageView(self, project)

    def showRegion(self, region):
        if sorted(region.getAxisName()) == sorted(self.axisNames):
            Full2DCanvas.showRegion(self, region)


class Full2DView:
    """The components of a canvas: per project a Contour2DComponent (in the colours of the linked
    group's colour model, linkedColors) and the peak labels (redrawn at each change of the
    project's peaks, PeaksRedraw); a Scale2DComponent (in the model's
    foreground on its background), the ZoomBoxComponent, a MarkComponent (the traces of the data
    of the first project, its Data1DServer) and a PpmCursor2DComponent (with the error range of
    each display axis of the first project, the box drawn around the crossing of the cursors);
    per project with an assign table a PpmLabel2DComponent, filled by its
    UpdatePpmLabel2DComponent (ppmLabelUpdaters: (assigner, updater)) with the shifts of the
    residue chosen in the tool bar's residue spinner, boxed by the assigner's error range."""

    def __init__(self, userData):
        self.canvas = userData.get("__canvas")
        pane = self.canvas.pane
        self.contours = {}
        self.labels = {}
        defaultView = pane.getDefaultImageView()
        colorModel = linkedColors(self.canvas.study, self.canvas.linkedName)
        index = 0
        for project, imageView in zip(self.canvas.projects, self.canvas.imageViews):
            contour = Contour2DComponent(project.contourServer, project.contourSelect)
            if colorModel is not None and colorModel[2]:
                colors = colorModel[2][index % len(colorModel[2])]
                contour.setPosColor(colors[0])
                contour.setNegColor(colors[1])
            elif index > 0:
                colors = OVERLAY_COLORS[(index - 1) % len(OVERLAY_COLORS)]
                contour.setPosColor(colors[0])
                contour.setNegColor(colors[1])
            pane.addComponent(contour, imageView, ImagePane.CONTOUR2D_LAYER)
            self.contours[project.projectName] = contour
            if project.peaks is not None:
                label = Label2DComponent(project.peaks)
                label.setMutator(PeakIDLabel2D())
                pane.addComponent(label, imageView, ImagePane.LABEL_LAYER)
                # The slice selectors of the labels follow the plane shown.
                label.setChangeNotifier(project.contourSelect)
                Label2DSelectorFactory(label).addAllNewSelectors()
                self.labels[project.projectName] = label
                project.peakServer.addPropertyChangeListener(PeaksRedraw(pane))
            index += 1
        self.scale = Scale2DComponent()
        if colorModel is not None and colorModel[0] is not None:
            self.scale.setForeground(colorModel[0])
        if colorModel is not None and colorModel[1] is not None:
            self.scale.setBackground(colorModel[1])
            pane.setBackground(colorModel[1])
        pane.addComponent(self.scale, defaultView, ImagePane.BASE_LAYER)
        self.zoomBox = ZoomBoxComponent()
        pane.addComponent(self.zoomBox, defaultView, ImagePane.ZOOM_BOX_LAYER)
        first = self.canvas.projects[0] if self.canvas.projects else None
        self.marks = MarkComponent(first.data1DServer if first is not None else None)
        pane.addComponent(self.marks, defaultView, ImagePane.TRACE_LAYER)
        self.ppmCursors = PpmCursor2DComponent()
        for axisName in (list(defaultView.getAxisOnPlane()) if first is not None else []):
            self.ppmCursors.putError(axisName, data.axisErrorRange(first, axisName))
        pane.addComponent(self.ppmCursors, defaultView, ImagePane.OVERLAY_LAYER)
        self.ppmLabelUpdaters = []
        for project, imageView in zip(self.canvas.projects, self.canvas.imageViews):
            project.assignerFor(self.canvas.study)
            made = getattr(project, "assignerPy", None)
            if made is None:
                continue
            ppmLabels = PpmLabel2DComponent()
            update = UpdatePpmLabel2DComponent()
            update.clear()
            for axisName in imageView.getAxisOnPlane():
                if axisName in made.atomNames:
                    ppmLabels.putPpmWidth(axisName, made.errorRange[axisName])
                    update.putAtom2AxisNames(made.atomNames[axisName], axisName)
            update.setPpmLabelComp(ppmLabels)
            update.setShiftTable(made.shiftTable)
            update.setStudy(made.study)
            pane.addComponent(ppmLabels, imageView, ImagePane.OVERLAY_LAYER)
            self.ppmLabelUpdaters.append((made, update))
        self.javaObject = pane

    def contourSelect(self, project):
        return self.contours[project.projectName].getContourSelect()

    def refreshContourSelect(self, project):
        """Hands the project's current ContourPlaneSelect to its component."""
        self.contours[project.projectName].setContourSelect(project.contourSelect)


# Action names of the event maps and action map of a canvas.
ZOOM_INIT = "ZoomInit"
ZOOM_END = "ZoomEnd"
ESCAPE = "Escape"
ZOOM_BIGGER = "ZoomSizeBigger"
ZOOM_SMALLER = "ZoomSizeSmaller"
ZOOM_CENTER = "ZoomCenterMoved"
ZOOM_FULL_X = "ZoomToggleFullX"
ZOOM_FULL_Y = "ZoomToggleFullY"
ZOOM_AXIS_X = "ZoomSetDisplayAxisX"
ZOOM_AXIS_Y = "ZoomSetDisplayAxisY"
ZOOM_AXIS_BOTH = "ZoomSetDisplayAxisBoth"
FULL_XY = "FullXY"
UP_REGION = "UpRegionDisplayed"
DOWN_REGION = "DownRegionDisplayed"
TRACE_MODE = "TraceMode"
H_TRACE = "HorizontalTrace"
V_TRACE = "VerticalTrace"
CLEAR_TRACES = "ClearTraces"
PPM_CURSOR = "PpmCursor"
CLEAR_CURSORS = "ClearPpmCursors"
TOGGLE_OVERLAY = "ToggleOverlay"
TOGGLE_LABELS = "ToggleLabels"
NEXT_PLANE = "NextPlane"
PREVIOUS_PLANE = "PreviousPlane"
PICK_MODE = "PickMode"
ADD_PEAK = "AddPeak"
ADD_PEAK_AT = "AddPeakNoOptimize"
MOVE_PEAK = "MovePeak"
MOVE_PEAK_AT = "MovePeakNoOptimize"
DELETE_PEAK = "DeletePeak"
DELETE_PEAK_AT = "DeletePeakNoOptimize"

MODE_DEFAULT = "Default"
MODE_ZOOM = "Zoom"
MODE_TRACE = "Trace"
MODE_PICK = "Pick"


def _click(button, modifiers=0):
    return MouseStroke.getMouseStroke(MouseEvent.MOUSE_CLICKED, True, button, modifiers)


def _key(code, modifiers=0):
    return KeyStroke.getKeyStroke(code, modifiers)


# AWT on X11 reports the middle button's events with ALT_DOWN_MASK set (BUTTON2_MASK is
# ALT_MASK), which MouseStroke keeps (it clears only the button and meta masks); so the middle
# button is also mapped with it.
MIDDLE_ALT = InputEvent.ALT_DOWN_MASK


def _release(button, modifiers=0):
    """A released button: VectorOnDisplayTrigger takes the press position it recorded and the
    release position, a point when they are close, else a vector."""
    return MouseStroke.getMouseStroke(MouseEvent.MOUSE_RELEASED, True, button, modifiers)


class Full2DEvents:
    """The InputMode of a canvas with the EventMap of each mode.

    Default: left click starts the zoom box (ZoomInit, pushes Zoom), right click sets the ppm
             cursors, shift+right click clears them; keys Home full view, PageUp/PageDown
             previous/next region, T trace mode, N/P next/previous plane.
    Zoom:    moving the mouse moves the box, left/right click makes it bigger/smaller, middle
             click or Enter zooms to it (ZoomEnd pops the mode), X/Y/B size one or both axes,
             H/V toggle the full width/height, Escape leaves the mode.
    Trace:   left click draws the horizontal trace, right click the vertical one, C clears
             them, Escape leaves the mode.
    Pick:    (K in Default) releasing the left button adds a peak at the refined position (or
             updates the peak there), the middle button picks up the nearest peak and, at the
             next release of the middle or left button, puts it down there (overlaid projects
             without it get a copy), the right button deletes the nearest peak (with a peak
             picked up, it only lets go of it); with Shift the position is not refined;
             Home/PageUp/PageDown as in Default; Escape lets go of a peak picked up and leaves
             the mode."""

    def __init__(self, userData):
        self.canvas = userData.get("__canvas")
        pane = self.canvas.pane
        self.inputMode = InputMode(MODE_DEFAULT)
        self.focusListener = FocusMouseListener()
        self.inputMode.setFocusMouseListener(self.focusListener)
        pane.setFocusMouseListener(self.focusListener)
        self.inputMode.addImagePane(pane)

        default = EventMap(MODE_DEFAULT)
        default.put(_click(MouseEvent.BUTTON1), ZOOM_INIT)
        default.put(_click(MouseEvent.BUTTON3), PPM_CURSOR)
        default.put(_click(MouseEvent.BUTTON3, InputEvent.SHIFT_DOWN_MASK), CLEAR_CURSORS)
        default.put(_key(KeyEvent.VK_HOME), FULL_XY)
        default.put(_key(KeyEvent.VK_PAGE_UP), UP_REGION)
        default.put(_key(KeyEvent.VK_PAGE_DOWN), DOWN_REGION)
        default.put(_key(KeyEvent.VK_T), TRACE_MODE)
        default.put(_key(KeyEvent.VK_N), NEXT_PLANE)
        default.put(_key(KeyEvent.VK_P), PREVIOUS_PLANE)
        default.put(_key(KeyEvent.VK_ESCAPE), CLEAR_CURSORS)
        default.put(_key(KeyEvent.VK_K), PICK_MODE)

        zoom = EventMap(MODE_ZOOM)
        zoom.put(MouseStroke.getMouseStroke(MouseEvent.MOUSE_MOVED), ZOOM_CENTER)
        zoom.put(_click(MouseEvent.BUTTON1), ZOOM_BIGGER)
        zoom.put(_click(MouseEvent.BUTTON3), ZOOM_SMALLER)
        zoom.put(_click(MouseEvent.BUTTON2), ZOOM_END)
        zoom.put(_click(MouseEvent.BUTTON2, MIDDLE_ALT), ZOOM_END)
        zoom.put(_key(KeyEvent.VK_ENTER), ZOOM_END)
        zoom.put(_key(KeyEvent.VK_ESCAPE), ESCAPE)
        zoom.put(_key(KeyEvent.VK_X), ZOOM_AXIS_X)
        zoom.put(_key(KeyEvent.VK_Y), ZOOM_AXIS_Y)
        zoom.put(_key(KeyEvent.VK_B), ZOOM_AXIS_BOTH)
        zoom.put(_key(KeyEvent.VK_H), ZOOM_FULL_X)
        zoom.put(_key(KeyEvent.VK_V), ZOOM_FULL_Y)

        trace = EventMap(MODE_TRACE)
        trace.put(_click(MouseEvent.BUTTON1), H_TRACE)
        trace.put(_click(MouseEvent.BUTTON3), V_TRACE)
        trace.put(_key(KeyEvent.VK_C), CLEAR_TRACES)
        trace.put(_key(KeyEvent.VK_ESCAPE), ESCAPE)

        pick = EventMap(MODE_PICK)
        shift = InputEvent.SHIFT_DOWN_MASK
        for button, name, nameAt in ((MouseEvent.BUTTON1, ADD_PEAK, ADD_PEAK_AT),
                                     (MouseEvent.BUTTON2, MOVE_PEAK, MOVE_PEAK_AT),
                                     (MouseEvent.BUTTON3, DELETE_PEAK, DELETE_PEAK_AT)):
            pick.put(_release(button), name)
            pick.put(_release(button, shift), nameAt)
        pick.put(_release(MouseEvent.BUTTON2, MIDDLE_ALT), MOVE_PEAK)
        pick.put(_key(KeyEvent.VK_HOME), FULL_XY)
        pick.put(_key(KeyEvent.VK_PAGE_UP), UP_REGION)
        pick.put(_key(KeyEvent.VK_PAGE_DOWN), DOWN_REGION)
        pick.put(_key(KeyEvent.VK_ESCAPE), ESCAPE)

        self.eventMaps = {MODE_DEFAULT: default, MODE_ZOOM: zoom, MODE_TRACE: trace, MODE_PICK: pick}
        for name in self.eventMaps.keys():
            self.inputMode.putEventMap(name, self.eventMaps[name])
        self.inputMode.putPushKeys(ZOOM_INIT, MODE_ZOOM)
        self.inputMode.putPopKeys(ZOOM_INIT, False)
        self.inputMode.putPopKeys(ZOOM_END, True)
        self.inputMode.putPushKeys(TRACE_MODE, MODE_TRACE)
        self.inputMode.putPopKeys(TRACE_MODE, False)
        self.inputMode.putPushKeys(PICK_MODE, MODE_PICK)
        self.inputMode.putPopKeys(PICK_MODE, False)
        self.inputMode.putPopKeys(ESCAPE, True)
        self.canvas.inputMode = self.inputMode
        self.javaObject = self.inputMode

    def start(self):
        """Installs the event map of the base mode (once the actions are in the action map)."""
        self.inputMode.setBaseMode(MODE_DEFAULT)


class _ModeAction(AbstractAction):
    """Pushes a mode of the InputMode (the push key is the action's name)."""

    def __init__(self, name, inputMode):
        AbstractAction.__init__(self, name)
        self.inputMode = inputMode

    def actionPerformed(self, event):
        self.inputMode.pushIfEnabled(self.getValue(Action.NAME), False)


class Full2DActions:
    """The actions of a canvas, put in the pane's ActionMap under the names of Full2DEvents.

    The region, zoom, trace, cursor, layer and contour actions are built here; the peak picking
    ones by PeakPickActions (self.peakPicking, None when no project of the canvas has a peak file),
    from the settings useAveragePosition, sizePerp, sizeOnPlane, interpolateForAllProjects,
    interpolateByProject, refineByProject and propogateByProject.  useSubsetView and
    subsetViewExpID are kept in settings only.
    """

    def __init__(self, userData):
        self.canvas = userData.get("__canvas")
        self.study = userData.get("__study")
        canvas = self.canvas
        pane = canvas.pane
        inputMode = canvas.inputMode
        self.settings = dict([(key, userData[key]) for key in userData.keys()
                              if not key.startswith("__") and key not in ("className", "parentVarName")])

        # --- showing a region: SetDisplayRegionLink, then a refresh of the pane
        self.displayChain = LinkedActionChain("DisplayRegion")
        link = SetDisplayRegionLink("SetDisplayRegion")
        link.setImagePane(pane)
        self.displayChain.add(link)
        refresh = RefreshImageLink("RefreshImage")
        refresh.setImagePane(pane)
        self.displayChain.setRefreshImage(refresh)
        self.displayChain.setDoInvalidateBuffer(True)
        self.regionsMap = MappedRegionsDisplayed()
        self.displayMap = MappedAction("DisplayRegion")
        if canvas.regionsDisplayed is not None:
            self.regionsMap.put(pane.getName(), canvas.regionsDisplayed)
        self.displayMap.put(pane.getName(), self.displayChain)

        self.actions = {}
        for name, cls in ((ZOOM_END, ZoomEnd), (FULL_XY, FullXY), (UP_REGION, UpRegionDisplayed),
                          (DOWN_REGION, DownRegionDisplayed)):
            action = cls(name)
            action.setRegionsMap(self.regionsMap)
            action.setActionMap(self.displayMap)
            self.actions[name] = action
        # the tool bar's and the Display menu's Full, Previous and Next: fired with the pane as
        # source, as its keys fire them (from a button DisplayXYAction takes the window's active
        # pane, which may be another canvas)
        self.paneActions = dict([(name, PyAction(name, lambda event, name=name: self.actions[name].actionPerformed(
            ActionEvent(pane, event.getID(), name)))) for name in (FULL_XY, UP_REGION, DOWN_REGION)])
        zoomInit = ZoomInit(ZOOM_INIT)
        zoomInit.setInputMode(inputMode)
        self.actions[ZOOM_INIT] = zoomInit
        escape = Escape(ESCAPE)
        escape.setInputMode(inputMode)
        self.actions[ESCAPE] = escape
        self.actions[ZOOM_BIGGER] = ZoomSizeBigger(ZOOM_BIGGER)
        self.actions[ZOOM_SMALLER] = ZoomSizeSmaller(ZOOM_SMALLER)
        self.actions[ZOOM_CENTER] = ZoomCenterMoved(ZOOM_CENTER)
        for name, cls, axis in ((ZOOM_FULL_X, ZoomToggleFull, 0), (ZOOM_FULL_Y, ZoomToggleFull, 1),
                                (ZOOM_AXIS_X, ZoomSetDisplayAxis, 0),
                                (ZOOM_AXIS_Y, ZoomSetDisplayAxis, 1),
                                (ZOOM_AXIS_BOTH, ZoomSetDisplayAxis, -99)):
            action = cls(name)
            action.setDisplayAxis(axis)
            self.actions[name] = action

        # --- traces: mouse position -> MarkData -> MarkInitLink on the MarkComponent
        self.actions[TRACE_MODE] = _ModeAction(TRACE_MODE, inputMode)
        self.markChain = LinkedActionChain("Marks")
        markInit = MarkInitLink("MarkInit")
        markInit.setImagePane(pane)
        self.markChain.add(markInit)
        markRefresh = RefreshImageLink("RefreshMarks")
        markRefresh.setImagePane(pane)
        self.markChain.setRefreshImage(markRefresh)
        for name, code in ((H_TRACE, MarkData.H_TRACE), (V_TRACE, MarkData.V_TRACE)):
            trigger = MousePos2MarkData(name, self.markChain)
            trigger.setCommandCode(code)
            self.actions[name] = trigger
        self.actions[CLEAR_TRACES] = PyAction(CLEAR_TRACES, self.clearTraces)

        # --- peak picking (Pick mode); Escape also lets go of a peak picked up
        self.peakPicking = None
        if [project for project in canvas.projects if project.peakServer is not None]:
            self.peakPicking = PeakPickActions(self, escape)

        # --- ppm cursors
        clearCursors = ClearPpmCursors(CLEAR_CURSORS)
        clearCursors.setPpmCursors(canvas.components.ppmCursors)
        self.actions[CLEAR_CURSORS] = clearCursors
        self.actions[PPM_CURSOR] = PyAction(PPM_CURSOR, self.putPpmCursor)

        # --- layers: a project shown or hidden (Display menu, action command = project name), the
        # overlay (peak labels and traces: Display menu and tool bar) and the peak labels (tool bar)
        self.showProject = SetDisplayedProject()
        self.showProject.setImagePane(pane)
        self.showOverlay = ToggleImagePaneOverlay("Show Peak Labels and Traces")
        self.showOverlay.setImagePane(pane)
        toggleOverlay = ToggleOverlayLink(TOGGLE_OVERLAY)
        toggleOverlay.setImagePane(pane)
        self.actions[TOGGLE_OVERLAY] = toggleOverlay
        toggleLabels = LinkedActionChain(TOGGLE_LABELS)
        toggleDraw = ToggleDrawComponent(TOGGLE_LABELS)
        toggleDraw.setImagePane(pane)
        toggleDraw.setOnClass(Label2DComponent)
        toggleLabels.add(toggleDraw)
        refresh = RefreshImageLink("RefreshImage")
        refresh.setImagePane(pane)
        toggleLabels.setRefreshImage(refresh)
        toggleLabels.setDoInvalidateBuffer(True)
        self.actions[TOGGLE_LABELS] = toggleLabels

        # --- contour levels: one dialog per project
        self.contourActions = []
        for project in canvas.projects:
            update = UpdateContourLevel("Contour Levels: " + project.projectName)
            update.setImagePane(pane)
            update.setContourParams(project.contourParams)
            update.setContourCalc(project.contourCalc)
            update.setMemoryTap(project.contourMemoryTap)
            update.setMasterModel(Main.getMasterModel())
            self.contourActions.append(update)

        actionMap = pane.getActionMap()
        for name in self.actions.keys():
            actionMap.put(name, self.actions[name])
        canvas.actions = self
        self.javaObject = actionMap

    def clearTraces(self, event):
        marks = self.canvas.components.marks
        marks.clear()
        self.canvas.pane.repaint()

    def putPpmCursor(self, event):
        """Puts the ppm cursors of both display axes at the mouse position."""
        pane = self.canvas.pane
        imageView = pane.getDefaultImageView()
        position = None
        mouseEvent = getattr(event, "getMouseEvent", None)
        if mouseEvent is not None:
            mouse = mouseEvent()
            position = [mouse.getX(), mouse.getY()]
        else:
            position = pane.getMousePos()
        if imageView is None or position is None:
            return
        user = pane.getDisplayPositionInUserUnits(position)
        cursors = self.canvas.components.ppmCursors
        for axis in (0, 1):
            cursors.putPpm(imageView.getAxisOnPlane(axis), user[axis])
        cursors.repaint()

    def menus(self):
        display = JMenu("Display")
        for name, title in ((FULL_XY, "Full View"), (UP_REGION, "Previous Region"),
                            (DOWN_REGION, "Next Region"), (CLEAR_CURSORS, "Clear Cursors"),
                            (CLEAR_TRACES, "Clear Traces")):
            item = _menuItem(self.paneActions.get(name, self.actions[name]), title)
            display.add(item)
        display.addSeparator()
        for project in self.canvas.projects:
            item = JCheckBoxMenuItem(self.showProject)
            item.setText("Show " + project.projectName)
            item.setActionCommand(project.projectName)
            item.setSelected(True)
            display.add(item)
        item = JCheckBoxMenuItem(self.showOverlay)
        display.add(item)
        # the tool bar's Overlay button switches the overlay too
        display.menuSelected = lambda event, item=item, pane=self.canvas.pane: \
            item.setSelected(pane.isDrawOverlay())
        menus = [display]
        if self.peakPicking is not None:
            menus.append(self.peakPicking.menu())
        if self.contourActions:
            contours = JMenu("Contours")
            for action in self.contourActions:
                contours.add(_menuItem(action))
            menus.append(contours)
        return menus


class DynamicIntProperty(DynamicDoubleProperty):
    """A dynamic property of an int bean property ("dynamicProperty.int"): held as a number,
    written to the target as an Integer."""

    def updateTarget(self):
        self.writeTarget(self.getValue())

    def resetTarget(self):
        self.writeTarget(self.getPreviousValue())

    def writeTarget(self, value):
        if self.getTarget() is not None and self.getPropertyName() is not None and value is not None:
            ObjectFactory.setProperty(self.getPropertyName(), self.getTarget(), Integer(int(value)))


DYNAMIC_PROPERTY_CLASSES = {
    "dynamicProperty.int": DynamicIntProperty,
    "dynamicProperty.double": DynamicDoubleProperty,
    "dynamicProperty.float": DynamicFloatProperty,
    "dynamicArray.int": DynamicIntArray,
}


class ContourAverageInterpolater:
    """objectName ContourAveragedPosition (the refiner that averages the selected contours
    around a peak) with the property contourSelector (objectName ContourLevelSelector, on the
    project's contour plane and ContourParams) whose properties maxWidthSelected,
    centerOfSelection, selectPositiveLevels and selectNegativeLevels each give a value and a
    dynamic property: "dynamicProperty.int|double" or "dynamicArray.int" : [prefix, project].
    Each becomes a DynamicProperty of the selector, named after the property, with identKey
    prefix + project name, held in propertyCache (DynamicPropertyCache); the values given are
    written to the selector through them (None leaves the selector's own value).

    __project: the experiment (nmr.data) whose contours are averaged."""

    def __init__(self, userData):
        from gov.nih.dgarrett.jecand.matrix import ContourAveragedPosition
        from gov.nih.dgarrett.jecand.contour import ContourLevelSelector
        project = userData.get("__project")
        self.javaObject = ContourAveragedPosition()
        self.selector = None
        self.propertyCache = DynamicPropertyCache()
        if project is None:
            return
        for prop in userData.get("properties") or []:
            if prop.get("objectName") != "ContourLevelSelector":
                continue
            selector = ContourLevelSelector(project.contourSelect.getElementRange())
            selector.setContourParams(project.contourParams)
            for setting in prop.get("properties") or []:
                name = setting.get("name")
                value = setting.get("value")
                dynamic = [key for key in setting.keys() if key in DYNAMIC_PROPERTY_CLASSES]
                if not dynamic:
                    if value is not None:
                        getattr(selector, "set" + name[0].upper() + name[1:])(value)
                    continue
                keys = setting[dynamic[0]]
                dynamicProperty = DYNAMIC_PROPERTY_CLASSES[dynamic[0]]()
                dynamicProperty.setName(name)
                dynamicProperty.setPropertyName(name)
                dynamicProperty.setTarget(selector)
                dynamicProperty.setIdentKey("".join([self.keyPart(key, project) for key in keys]))
                if value is not None:
                    if isinstance(dynamicProperty, DynamicIntArray):
                        value = jarray.array([int(item) for item in value], "i")
                    dynamicProperty.setValue(value)
                self.propertyCache.put(dynamicProperty)
            self.propertyCache.updateAllTargets()
            self.selector = selector
            self.javaObject.setContourSelector(selector)
        self.javaObject.setContourServer(project.contourServer)

    def keyPart(self, key, project):
        if key == "useVariable.Property.projectName":
            return project.projectName
        return unicode(pyobject.resolveValue(key))


class PeakPickActions:
    """Picking, moving, copying and deleting peaks by hand on a canvas (mode Pick).

    For each project of the canvas with a peak server, one link in each of six
    PeakPickActionChains: add (AddPeakLink: a new peak, or the peak already there updated),
    move (AddPeakLink in a chain with movePeaks: the first release loads the nearest peak into
    the MovePeakBuffer, the next moves it there, and gives a copy to the projects that had none)
    and delete (DeletePeakLink in a chain with deletePeaks; a non-empty buffer is only cleared);
    each refined and not ("...NoOptimize": refine None, the peak goes where the button was
    released).  A VectorOnDisplayTrigger per chain (action names ADD_PEAK ... DELETE_PEAK_AT)
    turns a release into a PointOnDisplay (a VectorOnDisplay after a drag, whose point at the
    project's fractionOffset is used).  All chains share one MovePeakBuffer, which Escape
    clears; SetPeakACLinkEnabled (menu check items, action command = project name) switches a
    project's links in all six chains.

    Each link reads the data through a SurroundingElements (a WrappableCenterRange of
    sizeOnPlane points on the displayed axes and sizePerp on the others, centred on the rounded
    position) of the project's MatrixServer, and refines with:
      refineByProject {project: None}      nothing (the position the previous project left)
      interpolateByProject {project: {}}   LocateInterpolate(GradientOptimizedFloat,
      interpolateForAllProjects {}           ContourAveragedPosition of a ContourAverageInterpolater)
      otherwise                            LocateInterpolate(GradientOptimizedFloat,
                                                             ParabolaFittedFloat)
    propogateByProject {project: True} moves the point to the refined position of that project
    before the next project's link sees it.  Refined links keep a peak only where the data
    reach the lowest contour.  AddPeakLinks get the experiment's assigner (nmr.data
    FromV4File.assignerFor).  useAveragePosition picks all projects at their average position.
    """

    SIZE_ON_PLANE = 37
    SIZE_PERP = 6

    def __init__(self, actions, escape):
        canvas = actions.canvas
        settings = actions.settings
        study = actions.study
        self.canvas = canvas
        self.pane = canvas.pane
        self.projects = [(project, imageView)
                         for project, imageView in zip(canvas.projects, canvas.imageViews)
                         if project.peakServer is not None]
        self.movePeakBuffer = MovePeakBuffer()
        self.movePeakBuffer.setImagePane(self.pane)
        escape.setMovePeakBuffer(self.movePeakBuffer)
        self.sizeOnPlane = int(settings.get("sizeOnPlane") or self.SIZE_ON_PLANE)
        self.sizePerp = int(settings.get("sizePerp") or self.SIZE_PERP)

        def fullNames(mapping):
            if not mapping:
                return {}
            return dict([(study.fullProjectName(name) if study is not None else name, mapping[name])
                         for name in mapping.keys()])
        forAll = settings.get("interpolateForAllProjects")
        byProject = fullNames(settings.get("interpolateByProject"))
        samePosition = fullNames(settings.get("refineByProject"))
        propagate = fullNames(settings.get("propogateByProject"))

        self.interpolaters = {}
        self.refiners = {}
        for project, imageView in self.projects:
            name = project.projectName
            if name in samePosition:
                self.refiners[name] = None
                continue
            refine = LocateInterpolate()
            refine.setLocate(GradientOptimizedFloat())
            spec = byProject.get(name) or forAll
            if spec:
                interpolater = ContourAverageInterpolater(dict(spec, __project=project))
                self.interpolaters[name] = interpolater
                refine.setInterpolate(interpolater.javaObject)
            else:
                refine.setInterpolate(ParabolaFittedFloat())
            self.refiners[name] = refine

        self.chains = {}
        self.triggers = {}
        defaultImageView = self.pane.getDefaultImageView()
        for chainName, kind, refined in ((ADD_PEAK, "add", True), (ADD_PEAK_AT, "add", False),
                                         (MOVE_PEAK, "move", True), (MOVE_PEAK_AT, "move", False),
                                         (DELETE_PEAK, "delete", True),
                                         (DELETE_PEAK_AT, "delete", False)):
            chain = PeakPickActionChain(chainName)
            chain.setMovePeakBuffer(self.movePeakBuffer)
            chain.setMovePeaks(kind == "move")
            chain.setDeletePeaks(kind == "delete")
            chain.setUseAveragePosition(bool(settings.get("useAveragePosition")))
            for project, imageView in self.projects:
                name = project.projectName
                if kind == "delete":
                    link = DeletePeakLink(chainName)
                else:
                    link = AddPeakLink(chainName)
                    assigner = project.assignerFor(study)
                    if assigner is not None:
                        link.setAssigner(assigner)
                # the peaks of a slice compare alias are the experiment's
                link.setProjectName(getattr(project, "existingProjectName", name))
                link.setSurroundingElements(self.surroundingElements(project))
                link.setPeakServer(project.peakServer)
                link.setContourSelector(project.contourSelect)
                link.setContourParams(project.contourParams)
                link.setImageView(imageView)
                link.setFractionOffset(float(project.fractionOffset or 0.0))
                if refined:
                    link.setRefine(self.refiners[name])
                    link.setPropogateOptimizedPosition(bool(propagate.get(name)))
                chain.add(link)
                chain.putDefaultLink(name, link)
            refresh = RefreshImageLink("RefreshImage")
            refresh.setImagePane(self.pane)
            chain.setRefreshImage(refresh)
            chain.setDoInvalidateBuffer(True)
            trigger = VectorOnDisplayTrigger(chainName, chain)
            trigger.setImageView(defaultImageView)
            self.chains[chainName] = chain
            self.triggers[chainName] = trigger
            actions.actions[chainName] = trigger

        self.linkEnabled = SetPeakACLinkEnabled()
        self.linkEnabled.setAddPeakOptimizeAC(self.chains[ADD_PEAK])
        self.linkEnabled.setAddPeakNoOptimizeAC(self.chains[ADD_PEAK_AT])
        self.linkEnabled.setMovePeakOptimizeAC(self.chains[MOVE_PEAK])
        self.linkEnabled.setMovePeakNoOptimizeAC(self.chains[MOVE_PEAK_AT])
        self.linkEnabled.setDelPeakOptimizeAC(self.chains[DELETE_PEAK])
        self.linkEnabled.setDelPeakNoOptimizeAC(self.chains[DELETE_PEAK_AT])
        self.pickMode = _ModeAction(PICK_MODE, canvas.inputMode)
        actions.actions[PICK_MODE] = self.pickMode
        self.clearBuffer = Escape("Let Go of Peak Picked Up")
        self.clearBuffer.setMovePeakBuffer(self.movePeakBuffer)

    def surroundingElements(self, project):
        surrounding = SurroundingElements()
        surrounding.setRefParams(project.refParams)
        surrounding.setDataServer(project.matrixServer)
        surrounding.setDataSelector(WrappableCenterRange(project.refParams, self.sizeOnPlane,
                                                         self.sizePerp))
        return surrounding

    def menu(self):
        """Peaks: the Pick mode, letting go of a peak picked up, and per project whether it is
        picked."""
        peaks = JMenu("Peaks")
        peaks.add(_menuItem(self.pickMode, "Pick Peaks (K)"))
        peaks.add(_menuItem(self.clearBuffer, "Let Go of Peak Picked Up (Escape)"))
        peaks.addSeparator()
        for project, imageView in self.projects:
            item = JCheckBoxMenuItem(self.linkEnabled)
            item.setText("Pick in " + project.projectName)
            item.setActionCommand(project.projectName)
            item.setSelected(True)
            peaks.add(item)
        return peaks


class ToolBarBase:
    """The tool bar of a canvas: Full, Previous, Next, Zoom help, the contour level dialogs, the
    Overlay and Labels toggles, a residue spinner when the canvas has ppm labels (Full2DView
    ppmLabelUpdaters) and its view has none of its own (resSpinner) and, for each matrix axis not
    on the display, a FrequencySliceSpinner with previous/next."""

    multipleProjects = False

    def __init__(self, userData):
        self.view = userData.get("__view")
        self.toolBar = JToolBar()
        self.toolBar.setFloatable(False)
        self.spinners = []
        self.sliceActions = []
        self.nextActions = []
        self.previousActions = []
        self.javaObject = self.toolBar
        self.canvas = None
        self.resSpinner = None

    def attach(self, canvas):
        self.canvas = canvas
        actions = canvas.actions
        for name, title in ((FULL_XY, "Full"), (UP_REGION, "Previous"), (DOWN_REGION, "Next")):
            button = JButton(actions.paneActions[name])
            button.setText(title)
            button.setFocusable(False)
            self.toolBar.add(button)
        for project, action in zip(canvas.projects, actions.contourActions):
            button = JButton(action)
            button.setText("Contours")
            if len(actions.contourActions) > 1:
                button.setText("Contours " + project.projectName.split("/")[-1])
            button.setFocusable(False)
            self.toolBar.add(button)
            if not self.multipleProjects:
                break
        for name, title in ((TOGGLE_OVERLAY, "Overlay"), (TOGGLE_LABELS, "Labels")):
            button = JButton(actions.actions[name])
            button.setText(title)
            button.setFocusable(False)
            self.toolBar.add(button)
        if getattr(canvas.components, "ppmLabelUpdaters", None) and getattr(self.view, "resSpinner", None) is None:
            self.resSpinner = self.addResidueSpinner(canvas.components.ppmLabelUpdaters)
        if canvas.projects:
            project = canvas.projects[0]
            imageView = canvas.imageViews[0]
            for axis in range(project.dimCount):
                if imageView.isOnDisplay(axis):
                    continue
                self.addPlaneSpinner(project, axis)
        actionMap = canvas.pane.getActionMap()
        if self.spinners:
            actionMap.put(NEXT_PLANE, self.nextActions[0])
            actionMap.put(PREVIOUS_PLANE, self.previousActions[0])

    def addResidueSpinner(self, updaters):
        """A ResidueJumpSpinner (ResID or SSID) of the molecule of the first assigner of updaters,
        whose editor reports the residue chosen to a ResiduePpmLabels of the updaters and to the
        residueCursors (through its atom chooser)."""
        made = updaters[0][0]
        mol = made.molecule
        spinner, editor, moietyType, atomChooser = _residueSpinner(mol, made.shiftTable, self.canvas.linkedName)
        editor.addPropertyChangeListener(ResiduePpmLabels(mol, [pair[1] for pair in updaters],
                                                          self.canvas.pane))
        atomChooser.addActionListener(self.residueCursors(made))
        self.toolBar.addSeparator()
        self.toolBar.add(JLabel(" Residue "))
        self.toolBar.add(spinner)
        self.toolBar.add(moietyType)
        return spinner

    def residueCursors(self, made):
        """A ShiftCursorComponent on the canvas: cursors at the shifts of the residue chosen (the
        atoms of the assigner made on the display axes); with the view's Gui.resJumpAutoZoom (the
        study editors' "Enable Residue Jump AutoZoom") it also moves the canvas's region to them."""
        from gov.nih.dgarrett.jecand.molecule import AtomSelector
        from gov.nih.dgarrett.nmr.graphics import ShiftCursorComponent
        pane = self.canvas.pane
        defaultView = pane.getDefaultImageView()
        cursors = ShiftCursorComponent()
        cursors.setStudy(made.molecule.study)
        cursors.setShiftTable(made.shiftTable)
        for axis, axisName in enumerate(defaultView.getAxisOnPlane()):
            selector = AtomSelector()
            selector.setStudy(made.molecule.study)
            selector.setNameInclude(made.atomNames.get(axisName, axisName))
            cursors.setAtomSelector(axis, selector)
        cursors.setRegionsDisplayed(self.canvas.regionsDisplayed)
        cursors.setZoomAction(self.canvas.actions.displayChain)
        cursors.setAutoZoom(bool(pyobject.getGlobalVariable("Gui", "resJumpAutoZoom")))
        pane.addComponent(cursors, defaultView, ImagePane.OVERLAY_LAYER)
        return cursors

    def sliceAction(self, project, axis):
        """The action the spinner runs with the new plane (ppm, a Double) as source."""
        if not self.multipleProjects:
            action = SetCanvasSlice("SetSlice")
            action.setContourSelect(project.contourSelect)
            action.setRefParams(project.refParams)
            action.setAxisID(axis)
            action.setImagePane(self.canvas.pane)
            return action
        chain = LinkedActionChain("SetSlices")
        for other in self.canvas.projects:
            if other.dimCount <= axis:
                continue
            link = SetSliceLink("SetSlice")
            link.setContourSelect(other.contourSelect)
            link.setRefParams(other.refParams)
            link.setAxisID(axis)
            chain.add(link)
        refresh = RefreshImageLink("RefreshImage")
        refresh.setImagePane(self.canvas.pane)
        chain.setRefreshImage(refresh)
        chain.setDoInvalidateBuffer(True)
        return chain

    def addPlaneSpinner(self, project, axis):
        refParams = project.refParams
        data2User = refParams.getData2User(axis)
        size = refParams.getSize(axis)
        start = project.contourSelect.getStart(axis)
        first = data2User.convertValue(0.0)
        last = data2User.convertValue(size - 1.0)
        low, high = min(first, last), max(first, last)
        step = (high - low) / max(size - 1, 1)
        model = SpinnerNumberModel(Double(data2User.convertValue(float(start))), Double(low),
                                   Double(high), Double(step))
        spinner = FrequencySliceSpinner(model)
        spinner.setProjectName(project.projectName)
        formatter = FrequencySliceFormatter()
        formatter.setRefParams(refParams)
        formatter.setAxisID(axis)
        field = JFormattedTextField(formatter)
        field.setColumns(9)
        editor = FrequencySliceEditor(spinner, field)
        action = self.sliceAction(project, axis)
        editor.setStateChangedAction(action)
        spinner.setEditor(editor)
        spinner.setMaximumSize(Dimension(160, 30))
        # Planes run from high to low ppm, so the next plane is the spinner's previous value.
        # A step past the first or last plane is left out (the spinner refuses it).
        doPrevious = SpinnerDoPrevious("Next Plane")
        doPrevious.setSpinner(spinner)
        doNext = SpinnerDoNext("Previous Plane")
        doNext.setSpinner(spinner)
        following = PyAction("Next Plane", lambda event, action=doPrevious, spinner=spinner:
                             spinner.getPreviousValue() is not None and action.actionPerformed(event))
        previous = PyAction("Previous Plane", lambda event, action=doNext, spinner=spinner:
                            spinner.getNextValue() is not None and action.actionPerformed(event))
        self.toolBar.addSeparator()
        self.toolBar.add(JLabel(" %s " % project.axisName[axis]))
        for button in (JButton(previous), spinner, JButton(following)):
            button.setFocusable(button is spinner)
            self.toolBar.add(button)
        self.spinners.append(spinner)
        self.sliceActions.append(action)
        self.nextActions.append(following)
        self.previousActions.append(previous)


class ResiduePpmLabels(PropertyChangeListener):
    """Shows the shifts of the residue (ResidueChangeEvent) or moiety (MoietyChangeEvent) that a
    residue spinner's editor reports, through UpdatePpmLabel2DComponents, on an ImagePane."""

    def __init__(self, mol, updaters, pane):
        self.mol = mol
        self.updaters = updaters
        self.pane = pane

    def propertyChange(self, event):
        from gov.nih.dgarrett.jecand.molecule.event import ResidueChangeEvent, MoietyChangeEvent
        if isinstance(event, ResidueChangeEvent):
            moiety = self.mol.segment.get(int(event.getNewValue()))
        elif isinstance(event, MoietyChangeEvent):
            moiety = self.mol.study.getMoiety(long(event.getNewValue()))
        else:
            return
        for update in self.updaters:
            update.clearPpmLabel()
            update.addPpmLabelFor(moiety, False)
        self.pane.invalidateBuffer()
        self.pane.repaint()


class PeaksRedraw(PropertyChangeListener):
    """Redraws an ImagePane whose labels show the peaks of a peak server at each change of those
    peaks, wherever it was made (another canvas, a peak table's symmetry pick, the end of the bulk
    edit in which CAPP's results are read)."""

    def __init__(self, pane):
        self.pane = pane

    def propertyChange(self, event):
        self.pane.invalidateBuffer()
        self.pane.repaint()


class SingleExpToolBar(ToolBarBase):
    """Tool bar of a view of one experiment (the plane spinner sets its slice directly)."""

    multipleProjects = False


class Full3DToolBar(ToolBarBase):
    """Tool bar of a view of several experiments (the plane spinner moves all of them)."""

    multipleProjects = True


# ----------------------------------------------------------------------
#  tables
# ----------------------------------------------------------------------

class SimplePeakTable:
    """The peaks of a linked group: name, linkedName, viewName, showGrid and peakPosition
    [{setProperty.name, setProperty.formatString, setProperty.units}] (one column per axis)."""

    def __init__(self, userData):
        self.study = userData.get("__study")
        self.name = userData.get("name")
        self.linkedName = userData.get("linkedName")
        self.viewName = userData.get("viewName")
        pyobject.setScopedVariables(userData)
        self.projects = data.withoutSliceCmpr(
            self.study.projectsOfLinked(self.linkedName, userData.get("projectNames")))
        self.model = PeakPickTableModel()
        self.model.setData(ArrayList())
        self.model.addColumnValues(PeakPickID())
        positions = userData.get("peakPosition")
        if not positions and self.projects:
            positions = [{"setProperty.name": name, "setProperty.formatString": "%7.4f",
                          "setProperty.units": "PPM"} for name in self.projects[0].axisName]
        for position in positions or []:
            column = PeakPickPosition()
            pyobject.setJavaProperties(column, position)
            axisName = position.get("setProperty.name")
            for project in self.projects:
                column.setRefParams(project.projectName, project.refParams)
                column.setAxisName(project.projectName, axisName)
            self.model.addColumnValues(column)
        intensity = PeakPickIntensity()
        intensity.setFormatter(CStyleFormat("%10.3e"))
        self.model.addColumnValues(intensity)
        self.model.addColumnValues(PeakPickLabel())
        import nmr.assignviews
        self.symmetryColumn = nmr.assignviews.addSymmetryColumns(self.model, self.projects, self.study)
        self.contourColumn = nmr.assignviews.addContourColumn(self.model, self.projects, self.study)
        self.stripColumn = nmr.assignviews.addSeqStripColumns(self.model, self.projects, self.study)
        # The table lays its rows out once it is complete, so the peaks come after it.
        columnModel = FoldedColumnModel()
        columnModel.setColumnsOnLine([self.model.getColumnCount()])
        self.table = ComponentTable(self.model, columnModel)
        if self.symmetryColumn is not None:
            self.symmetryColumn.setRootTable(self.table)
        if self.contourColumn is not None:
            self.contourColumn.setTable(self.table)
        if self.stripColumn is not None:
            self.stripColumn.setRootTable(self.table)
        for project in self.projects:
            if project.peakServer is None:
                continue
            iterator = project.peakServer.iterator()
            while iterator.hasNext():
                self.model.putData(iterator.next())
            project.peakServer.addPropertyChangeListener(self.model)
        showGrid = userData.get("showGrid")
        if showGrid is not None:
            self.table.setShowGrid(bool(showGrid))
        self.scrollPane = JScrollPane(self.table)
        self.scrollPane.setColumnHeaderView(self.table.getHeader())
        self.scrollPane.setPreferredSize(TABLE_SIZE)
        self.javaObject = self.scrollPane


# ----------------------------------------------------------------------
#  registries
# ----------------------------------------------------------------------

viewClassByName = {
    "FrameWithMenu": FrameWithMenu,
    "StackedPane": StackedPane,
    "SplitPane": SplitPane,
    "ToolBarFull2DView": ToolBarFull2DView,
    "Full2DSplitCanvas": Full2DSplitCanvas,
    "Full2DCanvas": Full2DCanvas,
    "Full2DView": Full2DView,
    "Full2DEvents": Full2DEvents,
    "Full2DActions": Full2DActions,
    "SingleExpToolBar": SingleExpToolBar,
    "Full3DToolBar": Full3DToolBar,
    "SimplePeakTable": SimplePeakTable,
    "ContourAverageInterpolater": ContourAverageInterpolater,
    "ToolBarStripsSequenceView": ToolBarStripsSequenceView,
    "StripsView": StripsView,
    "ToolBarPairedJump2DView": ToolBarPairedJump2DView,
}


class ToolBarFull2DViewType:
    """View type: contours of 2D planes with a tool bar (Canvas windows).  definedPanels: the
    dialog panels ("In Panel" of LinkedViewPanel) that edit the view in its linked group's
    ViewPanelLinkedGroup."""
    name = "ToolBarFull2DView"
    useBaseRegion = True
    definedPanels = ["CanvasViewPanel", "Canvas3DSplitWith2D"]


class ToolBarStripsSequenceViewType:
    """View type: strips of a residue and its neighbours, from the assign table (Canvas windows)."""
    name = "ToolBarStripsSequenceView"
    useBaseRegion = True
    definedPanels = ["CanvasViewPanel"]


class ToolBarPairedJump2DViewType:
    """View type: the planes of an experiment's paired-jump aliases at a residue's shifts (Canvas
    windows)."""
    name = "ToolBarPairedJump2DView"
    useBaseRegion = True
    definedPanels = ["CanvasViewPanel"]


class SimplePeakTableType:
    """View type: table of the peak picks (Table windows)."""
    name = "SimplePeakTable"
    useBaseRegion = False


# View types of the View-Type chooser (NewViewPanel), {viewType: old-style class}.
pyClassByName = {
    "ToolBarFull2DView": ToolBarFull2DViewType,
    "SimplePeakTable": SimplePeakTableType,
    "ToolBarStripsSequenceView": ToolBarStripsSequenceViewType,
    "ToolBarPairedJump2DView": ToolBarPairedJump2DViewType,
}
import nmr.seriesviews
pyClassByName.update({"SeriesTablePlotSplit": nmr.seriesviews.SeriesTablePlotSplitType,
                      "RateTable": nmr.seriesviews.RateTableType})
import nmr.assignviews
pyClassByName.update(nmr.assignviews.pyClassByName)
