"""Showing a study: ExecScriptWriter writes the study script with the Java writers of
gov.nih.dgarrett.jecand.script, runs it and builds the data and windows it describes.

Java (InterpreterFactory.createStudyObjects) runs, in the interpreter "Main":

    userData = {"className": "ExecScriptWriter", "__tree": tree,
                "__studyFilePath": studyFilePath, "__studyFileName": studyFileName,
                "__studyFullName": studyFullName}
    childNodePyObj = gui.createFromPyMap(userData)

and then reads the ObjectCache globals FramesPy and RootStudyName under studyFullName, the name
the study is shown by (InterpreterFactory.getStudyFullName).

The script is one dict literal, study = { "experimentalData": [...], "linked": [...],
"windows": [...], ... }; SCRIPT_HEAD makes its unquoted literals (Boolean(1), Point(x,y),
jarray.array, os.path.normpath, JSplitPane, em.get2DExpData) resolvable.  StudyContext.build then
builds, in order, experimentalData (nmr.data), linked (nmr.data) and windows (nmr.views).
"""

from __future__ import absolute_import

import traceback

from java.io import StringWriter
from java.lang import Throwable
from java.util import HashMap
from javax.swing import WindowConstants

from gov.nih.dgarrett.jecand.utility import Main, ObjectCache, ProjectName
from gov.nih.dgarrett.jecand.graphics import AGuiBox
from gov.nih.dgarrett.jecand.graphics.dialog import PropertyPanel
from gov.nih.dgarrett.jecand.graphics.event import WindowClosingListener
from gov.nih.dgarrett.jecand.actions import PersistDataServers
from gov.nih.dgarrett.jecand.script import PythonRunWriter, PythonDataWriter, PythonGraphicsWriter
from gov.nih.dgarrett.jecand.script import PythonExperimentalDataWriter, PythonAssignerWriter
from gov.nih.dgarrett.jecand.script import PythonExtremaFile, PythonPeakAutoSaver, PythonNMRDataFile
from gov.nih.dgarrett.jecand.script import PythonPeakPickFile, PythonContourLevel
from gov.nih.dgarrett.jecand.script import PythonLinkedGroupWriter, PythonWindowsWriter

import nmr.object as pyobject
import nmr.data as data
import nmr.views as views
import nmr.series as series
import nmr.seriesviews as seriesviews
views.viewClassByName.update(seriesviews.viewClassByName)
import nmr.molecule as molecule
import nmr.assignviews as assignviews
views.viewClassByName.update(assignviews.viewClassByName)

SCRIPT_HEAD = """# Study script written by nmr.study.ExecScriptWriter
import os, jarray, java
from java.lang import Boolean
from java.awt import Point
from javax.swing import JSplitPane
import nmr.study
em = nmr.study.ExpDataMethods()

study = {
"""

SCRIPT_TAIL = """}
"""

# Children of an experiment node, with their writers, in the order the experiment writer needs:
# the ones that write dict entries (Assigner, Extrema, PeakAutoSaver) before "NMR Data File".
EXPERIMENT_WRITERS = (
    ("Assigner", PythonAssignerWriter),
    ("Extrema", PythonExtremaFile),
    ("PeakAutoSaver", PythonPeakAutoSaver),
    ("NMR Data File", PythonNMRDataFile),
    ("Peak-Pick", PythonPeakPickFile),
    ("Contours", PythonContourLevel),
)

# Property types of the study, with the Java writer of each, written before the experiments.
PROPERTY_WRITERS = (
    ("Molecules", "PythonMoleculeWriter"),
    ("Assign Tables", "PythonAssignTableWriter"),
    ("Structures", "PythonStructureWriter"),
    ("Gamma2 Tables", "PythonGamma2TableWriter"),
    ("Rate Tables", "PythonRateTableWriter"),
    ("Coupling Tables", "PythonCouplingTableWriter"),
    ("Exp Series Tables", "PythonProfileTableWriter"),
    ("DeltaRate Tables", "PythonProfileTableWriter"),
)

# Sections of the script this package builds; any other section is reported and left out.
BUILT_SECTIONS = ("experimentalData", "linked", "windows") + series.SECTIONS + molecule.SECTIONS


def _experimentChildren(expNodes):
    """Names of EXPERIMENT_WRITERS that every experiment holds (PeakAutoSaver may be missing)."""
    names = []
    for name, writerClass in EXPERIMENT_WRITERS:
        if name == "PeakAutoSaver":
            names.append(name)
            continue
        if all([exp.getChildWithName(name) is not None for exp in expNodes]):
            names.append(name)
    return names


def newRunWriter(expNodes, studyName=None):
    """The PythonRunWriter for expNodes: data (property types, experiments) then graphics."""
    masterModel = Main.getMasterModel()
    runWriter = PythonRunWriter()
    runWriter.setHead(SCRIPT_HEAD)
    runWriter.setTail(SCRIPT_TAIL)

    dataWriter = PythonDataWriter()
    import gov.nih.dgarrett.jecand.script as scriptPackage
    tableWriters = series.prepareWriters(expNodes)
    assignviews.completeNamePeakPick(expNodes)
    for typeName, className in PROPERTY_WRITERS:
        used = [exp for exp in expNodes if masterModel.expNodeToPropertyNode(exp, typeName) is not None]
        if used:
            dataWriter.putProperty(typeName, tableWriters.get(typeName) or getattr(scriptPackage, className)())
    expWriter = PythonExperimentalDataWriter()
    for name in _experimentChildren(expNodes):
        expWriter.putProperty(name, dict(EXPERIMENT_WRITERS)[name]())
    dataWriter.putProperty("Experiments", expWriter)
    runWriter.putProperty("data", dataWriter)

    graphicsWriter = PythonGraphicsWriter()
    graphicsWriter.putProperty("linked", PythonLinkedGroupWriter())
    windowsWriter = PythonWindowsWriter()
    if studyName is not None:
        windowsWriter.setStudyName(studyName)
    graphicsWriter.putProperty("windows", windowsWriter)
    runWriter.putProperty("graphics", graphicsWriter)
    return runWriter


def writeStudyScript(expNodes, studyName=None):
    """The study script text for expNodes (a ShowWarningPanelException tells of missing files)."""
    runWriter = newRunWriter(expNodes, studyName)
    text = StringWriter()
    runWriter.setWriter(text)
    runWriter.writeScript(expNodes)
    return text.toString()


def runStudyScript(text):
    """Executes the script text and returns its dict "study"."""
    namespace = {"__name__": "nmr_study_script"}
    exec text in namespace
    return namespace["study"]


def shownExperiments(studyNode):
    """Experiment nodes of the study that are not switched off (metadata displayEnabled False)."""
    masterModel = Main.getMasterModel()
    nodes = []
    for exp in masterModel.getProjectsInStudy(studyNode):
        enabled = exp.getMetaData("displayEnabled")
        if enabled is not None and not enabled:
            continue
        nodes.append(exp)
    return nodes


class ExpDataMethods:
    """The object "em" of the script: the call form the experiment writer uses from 50
    experiments on; each call returns the dict the map form would hold."""

    def get2DExpData(self, expName, tableName, expPath, expFile, threshold, multiplier,
                     pkPath, pkFile, fractionOffset=0.0, className="15N-HSQC-NoNew",
                     name0="HN", name1="N", error0=0.03, error1=0.3):
        return {
            "name": expName,
            "className": "FromV4File",
            "fractionOffset": fractionOffset,
            "assigner": {"className": className, "tableName": tableName,
                         "axisName": [name0, name1], "errorRange": {name0: error0, name1: error1}},
            "objects": [
                {"objectName": "NMRPipeFile", "pathName": expPath, "fileName": expFile},
                {"objectName": "PippASGPeakFile", "pathName": pkPath, "fileName": pkFile,
                 "varName": "peakInputFile"},
                {"objectName": "ContourParams", "sourceArgs": [threshold, multiplier]},
            ],
        }

    def getAliasData(self, aliasName, existingProjectName, cmprType=None):
        entry = {"name": aliasName, "className": "AliasExisting",
                 "existingProjectName": existingProjectName}
        if cmprType is not None:
            entry[cmprType] = existingProjectName
        return entry


class StudyContext:
    """Everything one shown study builds, handed to its objects as userData["__study"]."""

    def __init__(self, fullName, studyName, fileNode=None, expNodes=()):
        self.studyFullName = fullName
        self.studyName = studyName
        self.fileNode = fileNode
        self.projects = {}
        self.aliases = {}
        self.relToFull = {}
        self.expNodes = {}
        self.prefix = None
        for exp in expNodes:
            full = PropertyPanel.getProjectName(exp)
            rel = ProjectName.relativeName(2, full)
            self.relToFull[rel] = full
            self.expNodes[full] = exp
            if self.prefix is None and full != rel and full.endswith("/" + rel):
                self.prefix = full[:-len(rel) - 1]
        self.linked = {}
        self.partially = {}
        self.frames = []
        self.persist = PersistDataServers()
        self.closingListener = None

    # --- projects --------------------------------------------------------

    def fullProjectName(self, name):
        if name in self.projects or name in self.aliases:
            return name
        if name in self.relToFull:
            return self.relToFull[name]
        if self.prefix:
            return self.prefix + "/" + name
        return name

    def putProject(self, project):
        self.projects[project.projectName] = project

    def putAlias(self, projectName, project):
        self.aliases[projectName] = project

    def getProject(self, projectName):
        if projectName in self.projects:
            return self.projects[projectName]
        if projectName in self.aliases:
            return self.aliases[projectName]
        full = self.fullProjectName(projectName)
        return self.projects.get(full, self.aliases.get(full))

    def expNode(self, projectName):
        """The experiment node of a project of the study (None for an alias)."""
        return self.expNodes.get(projectName)

    def projectsOfLinked(self, linkedName, projectNames=None):
        """Projects shown for a linked group: projectNames when given, else its visible ones."""
        if projectNames is None:
            fully = self.linked.get(linkedName)
            if fully is not None:
                projectNames = fully.visibleProjects()
            else:
                projectNames = [name for name in self.projects.keys()]
        projects = []
        for name in projectNames:
            project = self.getProject(name)
            if project is not None and project not in projects:
                projects.append(project)
        return projects

    def regionsDisplayed(self, linkedName, viewName):
        fully = self.linked.get(linkedName)
        if fully is None:
            return None
        return fully.regionsDisplayed(viewName)

    # --- building --------------------------------------------------------

    def child(self, userData):
        userData = dict(userData)
        userData["__study"] = self
        return userData

    def build(self, study):
        for key in study.keys():
            if key not in BUILT_SECTIONS:
                print "nmr.study: section '%s' of study %s is not built" % (key, self.studyName)
        molecule.build(self, study)
        entries = study.get("experimentalData") or []
        for entry in [e for e in entries if e.get("className") == "FromV4File"] + \
                     [e for e in entries if e.get("className") != "FromV4File"]:
            cls = data.experimentClassByName.get(entry.get("className"))
            if cls is None:
                print "nmr.study: experimentalData class '%s' is unknown" % entry.get("className")
                continue
            project = cls(self.child(entry))
            if isinstance(project, data.FromV4File) and project.peakServer is not None:
                self.persist.add(project.peakServer)
        molecule.connect(self)
        series.build(self, study)
        entries = study.get("linked") or []
        for entry in [e for e in entries if e.get("className") == "Fully"] + \
                     [e for e in entries if e.get("className") != "Fully"]:
            cls = data.linkedClassByName.get(entry.get("className"))
            if cls is None:
                print "nmr.study: linked class '%s' is unknown" % entry.get("className")
                continue
            cls(self.child(entry))
        for entry in study.get("windows") or []:
            frame = views.createObject(self.child(entry), defaultClass="FrameWithMenu")
            self.frames.append(frame)
        self.attachClosing()
        for frame in self.frames:
            frame.show()

    def attachClosing(self):
        listener = Main.getClosingListener()
        if listener is None:
            listener = WindowClosingListener()
            Main.setClosingListener(listener)
        self.closingListener = listener
        listener.putPersistData(self.studyFullName, self.persist)
        closeOperation = pyobject.getGlobalVariable("Gui", "closeOperation")
        if closeOperation is None:
            closeOperation = WindowConstants.DISPOSE_ON_CLOSE
        for frame in self.frames:
            frame.frame.setDefaultCloseOperation(int(closeOperation))
            frame.frame.addWindowListener(listener)

    def framesMap(self):
        framesPy = HashMap()
        for frame in self.frames:
            framesPy.put(frame.name, frame)
        return framesPy


class ExecScriptWriter:
    """Writes, runs and builds the study script of the study shown in __tree (see module doc).

    After construction: scriptText, study (the dict), context (StudyContext) and javaObject,
    the java.util.HashMap frame name -> frame object also stored as ObjectCache FramesPy."""

    def __init__(self, userData):
        self.javaObject = None
        self.scriptText = None
        self.study = None
        self.context = None
        masterModel = Main.getMasterModel()
        tree = userData.get("__tree")
        studyFilePath = userData.get("__studyFilePath")
        studyFileName = userData.get("__studyFileName")
        self.studyFullName = userData.get("__studyFullName")

        experimentsNode = ObjectCache.getStartNode()
        if experimentsNode is None and tree is not None:
            experimentsNode = masterModel.fileNodeToExperimentsNode(tree.getModel().getRoot())
        if experimentsNode is None:
            return
        studyNode = experimentsNode.getParent()
        fileNode = masterModel.getFileNode(studyNode)
        expNodes = shownExperiments(studyNode)
        if not expNodes:
            AGuiBox.warningPanel("No experiment with an NMR Data File to show",
                                 "Unable to show " + studyNode.getName(), None)
            return
        rootStudy = masterModel.getRootStudyNode(expNodes[0])
        studyName = rootStudy.getName() if rootStudy is not None else studyNode.getName()

        from gov.nih.dgarrett.jecand.utility import ShowWarningPanelException
        try:
            self.scriptText = writeStudyScript(expNodes, studyName)
        except ShowWarningPanelException, exception:
            AGuiBox.warningPanel(exception.getMessage(), "Unable to show " + studyName, None)
            return
        self.study = runStudyScript(self.scriptText)

        if studyFilePath is not None:
            pyobject.setGlobalVariable("Property", "studyFilePath", studyFilePath)
        if studyFileName is not None:
            pyobject.setGlobalVariable("Property", "studyFileName", studyFileName)

        self.context = StudyContext(self.studyFullName, studyName, fileNode, expNodes)
        try:
            self.context.build(self.study)
        except (Exception, Throwable), exception:
            # No window of a study half built stays; the study is left unshown.
            for frame in self.context.frames:
                frame.frame.dispose()
            traceback.print_exc()
            AGuiBox.warningPanel(unicode(exception), "Unable to show " + studyName, None)
            return
        framesPy = self.context.framesMap()
        if framesPy.size() > 0:
            pyobject.setGlobalVariable("FramesPy", self.studyFullName, framesPy)
            pyobject.setGlobalVariable("RootStudyName", self.studyFullName, studyName)
        self.javaObject = framesPy


# Classes that Java asks for by name through gui.createFromPyMap.
classByName = {
    "ExecScriptWriter": ExecScriptWriter,
    "FrameWithMenu": views.FrameWithMenu,
}
