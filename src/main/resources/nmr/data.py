"""Data objects of a shown study: experiments, peak files, contour parameters and linked regions.

The study script (nmr.study) holds the sections "experimentalData" and "linked"; each entry names
its class here.  Each class is an old-style class built as X(userData) that sets self.javaObject.
The study context (nmr.study.StudyContext) comes in as userData["__study"].

  experimentalData  FromV4File      one NMRPipe experiment: FDRealFile -> MatrixServer/Data2DServer,
                                    CalcExpContourMap -> ContourServer + ContourPlaneSelect, the peak
                                    file -> ExtremaServer (auto-saved by an AutoFixedSaver to the
                                    peak file, or to the peakAutoSaver's outFiles); the extrema of
                                    extrema{} (read from their file, else calculated by
                                    CalculateFloatExtrema and written to it) -> ExtremaServer; all
                                    of them go into ObjectCache under the project name
                                    (ContourSelect, MatrixServer, ContourParams, RefParams,
                                    ContourServer, PeakServer, ExtremaServer)
                    AliasExisting   another name for an experiment already built; a symmetry
                                    or sequential-strip alias (Sym-/Seq-) is a SliceCmprProject,
                                    the experiment on a contour plane of its own
  objects           NMRPipeFile (FDRealFile), PippASGPeakFile, PippPCKPeakFile, SparkyPeakListFile,
                    ContourParams
  linked            Fully           projects shown together, with their RegionsDisplayed
                    Partially       fully linked groups whose views follow each other on the
                                    axes they share (LinkedRegionsDisplayed)
  regions           RegionsDisplayed, Display2DRegion, DisplayStripRegion
"""

from __future__ import absolute_import

import os

import jarray
from java.lang import String, Double, Float

from gov.nih.dgarrett.jecand.utility import ObjectCache
from gov.nih.dgarrett.jecand.data import MemoryTap, AutoFixedSaver
from gov.nih.dgarrett.jecand.matrix import MatrixServer, Data2DServer, ElementRange, ExtremaServer
from gov.nih.dgarrett.jecand.matrix import Data1DServer
from gov.nih.dgarrett.jecand.matrix import ExtremaMemoryTap, CalculateFloatExtrema
from gov.nih.dgarrett.jecand.io import FileInputStreamSource, FileOutputStreamSource
from gov.nih.dgarrett.jecand.contour import ContourServer, ContourPlaneSelect, CalcExpContourMap
from gov.nih.dgarrett.jecand.contour import ContourParams as JavaContourParams
from gov.nih.dgarrett.jecand.graphics import RegionsDisplayed as JavaRegionsDisplayed
from gov.nih.dgarrett.jecand.graphics import Display2DRegion as JavaDisplay2DRegion
from gov.nih.dgarrett.jecand.graphics import DisplayStripRegion as JavaDisplayStripRegion
from gov.nih.dgarrett.jecand.graphics.event import LinkedRegionsDisplayed
from gov.nih.dgarrett.nmr.nmrpipe import FDRealFile
from gov.nih.dgarrett.nmr.peak import PeakPickSelect, ExtremaV4InputStream, ExtremaV4OutputStream
from gov.nih.dgarrett.nmr.peak import PippASGPeakFile as JavaPippASGPeakFile
from gov.nih.dgarrett.nmr.peak import PippPCKPeakFile as JavaPippPCKPeakFile
from gov.nih.dgarrett.nmr.peak import SparkyPeakListFile as JavaSparkyPeakListFile

import nmr.object as pyobject

# ObjectCache names of the per-project objects; each is keyed by the name and the project name.
CACHE_NAMES = ("ContourSelect", "MatrixServer", "ContourParams", "RefParams", "ContourServer",
               "PeakServer", "ExtremaServer")

DEFAULT_SAVE_FREQUENCY = 180 * 1000


def registerObjectKeys():
    """Registers the key lists of the per-project ObjectCache objects (once is enough)."""
    for name in CACHE_NAMES:
        if not ObjectCache.containsObjectKey(name):
            ObjectCache.putObjectKey(name, jarray.array([name, "useVariable.Property.projectName"], String))


def cachePut(projectName, name, value):
    """Stores value in ObjectCache for projectName under name (see CACHE_NAMES)."""
    if value is None:
        return
    registerObjectKeys()
    ObjectCache.setGlobalVariable("Property", "projectName", projectName)
    ObjectCache.put(name, value, None)


def cacheGet(projectName, name):
    registerObjectKeys()
    ObjectCache.setGlobalVariable("Property", "projectName", projectName)
    return ObjectCache.get(name, None)


def _study(userData):
    return userData.get("__study")


def _path(value):
    if value is None:
        return None
    return os.path.normpath(value)


# ----------------------------------------------------------------------
#  objects of an experiment ("objectName")
# ----------------------------------------------------------------------

class NMRPipeFile:
    """objectName NMRPipeFile: the spectrum, read by nmr.nmrpipe.FDRealFile (pathName, fileName)."""

    def __init__(self, userData):
        self.pathName = _path(userData.get("pathName"))
        self.fileName = userData.get("fileName")
        self.javaObject = FDRealFile(self.pathName, self.fileName)
        pyobject.setJavaProperties(self.javaObject, userData)


class PeakFile:
    """objectName PippASGPeakFile / PippPCKPeakFile / SparkyPeakListFile (nmr.peak, same names)."""

    javaClass = JavaPippASGPeakFile

    def __init__(self, userData):
        self.pathName = _path(userData.get("pathName"))
        self.fileName = userData.get("fileName")
        self.varName = userData.get("varName")
        self.javaObject = self.javaClass(self.pathName, self.fileName)
        pyobject.setJavaProperties(self.javaObject, userData)


class PippASGPeakFile(PeakFile):
    javaClass = JavaPippASGPeakFile


class PippPCKPeakFile(PeakFile):
    javaClass = JavaPippPCKPeakFile


class SparkyPeakListFile(PeakFile):
    javaClass = JavaSparkyPeakListFile


class ContourParams:
    """objectName ContourParams: sourceArgs [threshold, multiplier], setProperty.max*Level."""

    def __init__(self, userData):
        args = list(userData.get("sourceArgs") or [])
        if len(args) >= 2 and args[0] is not None and args[1] is not None:
            self.javaObject = JavaContourParams(float(args[0]), float(args[1]))
        else:
            self.javaObject = JavaContourParams()
        props = pyobject.keysWithPrefix(userData, "setProperty")
        for name in props.keys():
            value = props[name]
            if name in ("maxNegativeLevel", "maxPositiveLevel"):
                value = int(value)
            getattr(self.javaObject, "set" + name[0].upper() + name[1:])(value)


objectClassByName = {
    "NMRPipeFile": NMRPipeFile,
    "PippASGPeakFile": PippASGPeakFile,
    "PippPCKPeakFile": PippPCKPeakFile,
    "SparkyPeakListFile": SparkyPeakListFile,
    "ContourParams": ContourParams,
}


def createDataObject(userData):
    name = userData.get("objectName")
    cls = objectClassByName.get(name)
    if cls is None:
        raise KeyError("nmr.data: unknown objectName '%s'" % name)
    return cls(userData)


# ----------------------------------------------------------------------
#  experimentalData
# ----------------------------------------------------------------------

class FromV4File:
    """One experiment: spectrum, contours and peaks, under its full project name.

    name (relative, two levels), fractionOffset, assigner{}, extrema{}, peakAutoSaver{} and
    objects [NMRPipeFile, peak file, ContourParams].  After construction:
      projectName, refParams, dataFile (FDRealFile), matrixServer, data2DServer, data1DServer,
      contourParams (the one the contour calculation uses), contourCalc, contourMemoryTap,
      contourServer, contourSelect, peakFile, peaks (ExtremaMemoryTap), peakServer,
      extremaFile, extremaMap (ExtremaMemoryTap), extremaServer (None without extrema{}),
      axisName (names of the matrix axes), assigner (the dict of the script)
    javaObject is the ContourServer.
    """

    def __init__(self, userData):
        study = _study(userData)
        self.name = userData.get("name")
        self.projectName = self.name
        if study is not None:
            self.projectName = study.fullProjectName(self.name)
        self.fractionOffset = userData.get("fractionOffset", 0.0)
        self.assigner = userData.get("assigner") or {}
        self.extrema = userData.get("extrema")
        self.autoSaverData = userData.get("peakAutoSaver")
        self.dataFile = None
        self.dataPath = None
        self.dataName = None
        self.peakFile = None
        self.peakServer = None
        self.peaks = None
        self.extremaFile = None
        self.extremaMap = None
        self.extremaServer = None
        self.assignerAction = None
        self.assignerMade = False
        sourceParams = None
        for objData in userData.get("objects") or []:
            obj = createDataObject(objData)
            if isinstance(obj, NMRPipeFile):
                self.dataFile = obj.javaObject
                self.dataPath = obj.pathName
                self.dataName = obj.fileName
            elif isinstance(obj, PeakFile):
                self.peakFile = obj.javaObject
            elif isinstance(obj, ContourParams):
                sourceParams = obj.javaObject
        if self.dataFile is None:
            raise ValueError("nmr.data.FromV4File %s: no NMRPipeFile" % self.name)
        self.initMatrix()
        self.initContours(sourceParams)
        self.initPeaks()
        self.initExtrema()
        self.javaObject = self.contourServer
        for name, value in (("ContourSelect", self.contourSelect),
                            ("MatrixServer", self.matrixServer),
                            ("ContourParams", self.contourParams),
                            ("RefParams", self.refParams),
                            ("ContourServer", self.contourServer),
                            ("PeakServer", self.peakServer),
                            ("ExtremaServer", self.extremaServer)):
            cachePut(self.projectName, name, value)
        if study is not None:
            study.putProject(self)

    def initMatrix(self):
        self.refParams = self.dataFile.getDataParams()
        if self.refParams is None:
            raise ValueError("nmr.data.FromV4File %s: unable to read the NMRPipe header of %s"
                             % (self.name, self.dataFile.getFileName()))
        self.refParams.setProjectName(self.projectName)
        self.dimCount = self.refParams.getDimCount()
        names = self.assigner.get("axisName")
        if names is not None:
            for axis in range(min(len(names), self.dimCount)):
                if names[axis] is not None and self.refParams.getAxis(names[axis]) != axis:
                    self.refParams.putAxisName(names[axis], axis)
        self.axisName = []
        from gov.nih.dgarrett.jecand.matrix import Axis
        for axis in range(self.dimCount):
            if names is not None and axis < len(names) and names[axis] is not None:
                self.axisName.append(names[axis])
            else:
                self.axisName.append(Axis.shortName[axis])
        self.matrixServer = MatrixServer()
        self.matrixServer.setName(self.projectName)
        self.matrixServer.addTapsForGet(MemoryTap())
        self.matrixServer.addTapsForGet(self.dataFile)
        self.data2DServer = Data2DServer()
        self.data2DServer.setName(self.projectName)
        self.data2DServer.addTapsForGet(MemoryTap())
        self.data2DServer.addTapsForGet(self.dataFile)
        self.data1DServer = Data1DServer()
        self.data1DServer.setName(self.projectName)
        self.data1DServer.addTapsForGet(MemoryTap())
        self.data1DServer.addTapsForGet(self.dataFile)

    def initContours(self, sourceParams):
        if sourceParams is None:
            sourceParams = JavaContourParams()
        sourceParams.setProjectName(self.projectName)
        self.contourCalc = CalcExpContourMap(sourceParams, self.data2DServer)
        # The calculation keeps its own copy; that copy is the one every dialog must change.
        self.contourParams = self.contourCalc.getDataParams()
        self.contourMemoryTap = MemoryTap()
        self.contourServer = ContourServer()
        self.contourServer.setName(self.projectName)
        self.contourServer.addTapsForGet(self.contourMemoryTap)
        self.contourServer.addTapsForGet(self.contourCalc)
        self.contourSelect = self.newContourSelect([0, 1])

    def newContourSelect(self, contourAxes):
        fullSize = self.refParams.getSize()
        eRange = ElementRange(contourAxes, [0, 0], [fullSize[contourAxes[0]], fullSize[contourAxes[1]]],
                              fullSize)
        return ContourPlaneSelect(eRange)

    def setContourAxes(self, contourAxes):
        """Contours the plane of the two matrix axes given (kept planes of the other axes)."""
        current = [self.contourSelect.getContourAxis(0), self.contourSelect.getContourAxis(1)]
        if sorted(current) == sorted(contourAxes):
            return
        select = self.newContourSelect(sorted(contourAxes))
        for axis in range(self.dimCount):
            if axis not in contourAxes:
                select.setStart(self.contourSelect.getStart(axis), axis)
        self.contourSelect = select
        cachePut(self.projectName, "ContourSelect", select)

    def initPeaks(self):
        if self.peakFile is None:
            return
        self.peakFile.setRefParams(self.refParams)
        if hasattr(self.peakFile, "setProjectName"):
            self.peakFile.setProjectName(self.projectName)
        self.peaks = self.peakFile.getData(PeakPickSelect())
        self.peakServer = ExtremaServer()
        self.peakServer.setName(self.projectName)
        self.peakServer.addTapsForGet(self.peaks)
        self.peakServer.addTapsForPut(self.peaks)
        frequency = DEFAULT_SAVE_FREQUENCY
        outFiles = [self.peakFile]
        if self.autoSaverData:
            value = self.autoSaverData.get("setProperty.saveFrequency")
            if value:
                frequency = int(value)
            extra = self.autoSaverData.get("outFiles")
            if extra:
                outFiles = []
                for fileData in extra:
                    outFile = createDataObject(fileData).javaObject
                    outFile.setRefParams(self.refParams)
                    outFiles.append(outFile)
        saver = AutoFixedSaver(outFiles[0], self.peaks)
        for outFile in outFiles[1:]:
            saver.addTapForPut(outFile)
        saver.setSaveFrequency(frequency)
        self.peakServer.setAutoSaver(saver)

    def initExtrema(self):
        """extrema{threshold, pathName, fileName}: the local extrema of the spectrum (candidates
        for symmetry and strips), read from the extrema file when it was written at this
        threshold or a lower one, else calculated at the threshold and written to the file (when
        one is named)."""
        if not self.extrema:
            return
        threshold = float(self.extrema.get("threshold") or 0.0)
        fileName = self.extrema.get("fileName")
        reader = None
        if fileName:
            from java.io import File
            self.extremaFile = File(_path(self.extrema.get("pathName")) or ".", fileName)
            if self.extremaFile.isFile() and self.extremaFile.length() > 0:
                reader = ExtremaV4InputStream()
                reader.setStreamSource(FileInputStreamSource(self.extremaFile))
                reader.setDimCount(self.dimCount)
                reader.setProjectName(self.projectName)
                # The file keeps its threshold as a float.
                if reader.getThreshold() > Float(threshold).doubleValue():
                    reader = None
        self.extremaMap = ExtremaMemoryTap()
        if reader is not None:
            reader.readData(self.extremaMap, threshold)
        else:
            calculate = CalculateFloatExtrema()
            calculate.setMatrixServer(self.matrixServer)
            calculate.setThreshold(threshold)
            calculate.setProjectName(self.projectName)
            calculate.calculateData(self.extremaMap)
            if self.extremaFile is not None:
                writer = ExtremaV4OutputStream()
                writer.setStreamSource(FileOutputStreamSource(self.extremaFile))
                writer.setThreshold(threshold)
                writer.writeData(self.extremaMap)
        self.extremaMap.setModified(False)
        self.extremaServer = ExtremaServer()
        self.extremaServer.setName(self.projectName)
        self.extremaServer.addTapsForGet(self.extremaMap)
        self.extremaServer.addTapsForPut(self.extremaMap)

    def assignerFor(self, study=None):
        """The Java assigner action that AddPeakLink runs on new peaks: made once by
        nmr.assigner.createAssigner(self, study) when that module exists; None for Generic_*
        experiments and without the module."""
        if self.assignerMade:
            return self.assignerAction
        self.assignerMade = True
        className = self.assigner.get("className") or ""
        if not className or className.startswith("Generic_"):
            return None
        try:
            import nmr.assigner as assignerModule
        except ImportError, error:
            if "assigner" not in str(error):
                raise
            return None
        self.assignerAction = assignerModule.createAssigner(self, study)
        return self.assignerAction

    def dataFileName(self):
        """The file name (or %03d file-set name) of the spectrum, without its path."""
        return self.dataName


# Compare types of an alias (PythonExperimentalDataWriter): the key of the AliasExisting entry that
# names the experiment compared. Symmetry and sequential-strip aliases show the experiment on a plane
# of their own (a slice compare canvas); a paired-jump or subset alias is just another name.
SLICE_CMPR_TYPES = ("symmetryProject", "seqStripProject")
ALIAS_TYPES = SLICE_CMPR_TYPES + ("pairedJumpProject",)


class SliceCmprProject:
    """The Sym-/Seq- alias of an experiment: the experiment (existing) with a ContourPlaneSelect of
    its own, so that a canvas can show another plane of it.  Every other attribute is the
    experiment's; projectName is the alias name, existingProjectName the experiment's (the name
    its peaks and extrema carry), cmprType "symmetryProject" or "seqStripProject" (a paired-jump
    view, nmr.views.ToolBarPairedJump2DView, makes one per alias with "pairedJumpProject")."""

    def __init__(self, projectName, existing, cmprType):
        self.projectName = projectName
        self.existing = existing
        self.existingProjectName = existing.projectName
        self.cmprType = cmprType
        current = existing.contourSelect
        axes = [current.getContourAxis(0), current.getContourAxis(1)]
        self.contourSelect = existing.newContourSelect(sorted(axes))
        for axis in range(existing.dimCount):
            if axis not in axes:
                self.contourSelect.setStart(current.getStart(axis), axis)

    def __getattr__(self, name):
        if name.startswith("__"):
            raise AttributeError(name)
        return getattr(self.existing, name)

    def setContourAxes(self, contourAxes):
        FromV4File.__dict__["setContourAxes"](self, contourAxes)


def sliceCmprProjects(study, projectName=None):
    """The slice compare aliases of the study, {experiment project name: {cmprType:
    SliceCmprProject}}, or those of one experiment ({} when it has none)."""
    if study is None:
        return {}
    found = study.__dict__.setdefault("sliceCmprProjects", {})
    if projectName is None:
        return found
    return found.get(projectName, {})


def withoutSliceCmpr(projects):
    """The projects with each slice compare alias replaced by its experiment (once)."""
    found = []
    for project in projects:
        project = getattr(project, "existing", None) or project
        if project not in found:
            found.append(project)
    return found


def sliceCmprUpdater(study, cmprType):
    """The study's UpdateSliceCmprPosition of a compare type (one per study, made on first use):
    UpdateSymmetryPosition for symmetryProject, UpdateSeqStripPosition for seqStripProject.  The
    compare canvases register with it (putMapValues, keyed by the alias name) and the peak tables'
    symmetry and strip selections move those canvases through it."""
    from gov.nih.dgarrett.nmr.graphics import UpdateSymmetryPosition, UpdateSeqStripPosition
    updaters = {}
    if study is not None:
        updaters = study.__dict__.setdefault("sliceCmprUpdaters", {})
    if cmprType not in updaters:
        cls = {"symmetryProject": UpdateSymmetryPosition, "seqStripProject": UpdateSeqStripPosition}[cmprType]
        updaters[cmprType] = cls()
    return updaters[cmprType]


def seqStripSettings(project):
    """(observed axis, strip axes, doubleOffset) of the sequential strips of an experiment: its
    type's seqStripAxis, stripAxes and doubleOffset, else the last axis matched and the others
    placing the strip, single offset."""
    import nmr.assign
    settings = getattr(project, "assigner", None) or {}
    expType = nmr.assign.pyClassByName.get(settings.get("className"))
    names = list(project.axisName)
    observed = getattr(expType, "seqStripAxis", None)
    strip = list(getattr(expType, "stripAxes", None) or [])
    if observed not in names or not strip or [name for name in strip if name not in names]:
        observed = names[-1]
        strip = names[:-1]
    return observed, strip, bool(getattr(expType, "doubleOffset", False))


def axisErrorRange(project, axisName):
    """The match tolerance (ppm) of an axis of an experiment: its assigner's errorRange, else the
    experiment type's, else two points of the axis."""
    settings = getattr(project, "assigner", None) or {}
    value = (settings.get("errorRange") or {}).get(axisName)
    if value is None:
        import nmr.assign
        expType = nmr.assign.pyClassByName.get(settings.get("className"))
        value = (getattr(expType, "errorRange", None) or {}).get(axisName)
    if value is None:
        axis = project.refParams.getAxis(axisName)
        data2User = project.refParams.getData2User(axis)
        value = 2.0 * abs(data2User.convertValue(1.0) - data2User.convertValue(0.0))
    return float(value)


class AliasExisting:
    """Another name (symmetry/strip/paired-jump/subset alias) for an experiment already built.

    The key symmetryProject / seqStripProject / pairedJumpProject, when given, names the compare
    type (cmprType); a symmetry or strip alias is a SliceCmprProject (see sliceCmprProjects)."""

    def __init__(self, userData):
        study = _study(userData)
        self.name = userData.get("name")
        self.existingProjectName = userData.get("existingProjectName")
        self.projectName = self.name
        self.existing = None
        self.cmprType = None
        for key in ALIAS_TYPES:
            if userData.get(key) is not None:
                self.cmprType = key
        if study is not None:
            self.projectName = study.fullProjectName(self.name)
            self.existing = study.getProject(self.existingProjectName)
        if self.existing is None:
            raise KeyError("nmr.data.AliasExisting %s: no experiment %s" % (self.name, self.existingProjectName))
        self.javaObject = self.existing.javaObject
        project = self.existing
        if self.cmprType in SLICE_CMPR_TYPES:
            project = SliceCmprProject(self.projectName, self.existing, self.cmprType)
        self.project = project
        for name in CACHE_NAMES:
            cachePut(self.projectName, name, cacheGet(self.existing.projectName, name))
        if project is not self.existing:
            cachePut(self.projectName, "ContourSelect", project.contourSelect)
            sliceCmprProjects(study).setdefault(self.existing.projectName, {})[self.cmprType] = project
        if study is not None:
            study.putAlias(self.projectName, project)


experimentClassByName = {
    "FromV4File": FromV4File,
    "AliasExisting": AliasExisting,
}


# ----------------------------------------------------------------------
#  linked
# ----------------------------------------------------------------------

class Display2DRegion:
    """A region on two named axes: setProperty.axisName, userOrigin, userEnd (ppm)."""

    javaClass = JavaDisplay2DRegion

    def __init__(self, userData):
        self.javaObject = self.javaClass()
        props = pyobject.keysWithPrefix(userData, "setProperty")
        for name in ("nameAt", "nameAlong", "axisName", "userOrigin", "userEnd"):
            if name in props and props[name] is not None:
                getattr(self.javaObject, "set" + name[0].upper() + name[1:])(props[name])


class DisplayStripRegion(Display2DRegion):
    javaClass = JavaDisplayStripRegion


regionClassByName = {
    "Display2DRegion": Display2DRegion,
    "DisplayStripRegion": DisplayStripRegion,
}


class RegionsDisplayed:
    """The region history of one view (viewName) of a linked group; properties set baseRegion."""

    def __init__(self, userData):
        self.viewName = userData.get("viewName")
        self.linkedName = userData.get("linkedName")
        self.javaObject = JavaRegionsDisplayed()
        self.javaObject.setViewName(self.viewName)
        self.javaObject.setLinkedName(self.linkedName)
        for prop in userData.get("properties") or []:
            cls = regionClassByName.get(prop.get("className"), Display2DRegion)
            value = cls(prop).javaObject
            name = prop.get("name")
            getattr(self.javaObject, "set" + name[0].upper() + name[1:])(value)


class Fully:
    """A fully linked group: projects [{projectName, visible}] and regionsDisplayed per view."""

    def __init__(self, userData):
        study = _study(userData)
        self.name = userData.get("name")
        self.projects = []
        self.visible = {}
        for project in userData.get("projects") or []:
            projectName = project.get("projectName")
            self.projects.append(projectName)
            self.visible[projectName] = bool(project.get("visible", 1))
        self.regions = {}
        for rdData in userData.get("regionsDisplayed") or []:
            rdData = dict(rdData)
            rdData["linkedName"] = self.name
            rd = RegionsDisplayed(rdData)
            self.regions[rd.viewName] = rd.javaObject
        self.javaObject = self.regions
        if study is not None:
            study.linked[self.name] = self

    def visibleProjects(self):
        return [name for name in self.projects if self.visible.get(name)]

    def regionsDisplayed(self, viewName):
        """The RegionsDisplayed of viewName (made from the first one when the view has none)."""
        rd = self.regions.get(viewName)
        if rd is None and self.regions:
            first = self.regions.values()[0]
            rd = JavaRegionsDisplayed(first.getBaseRegion())
            rd.setViewName(viewName)
            rd.setLinkedName(self.name)
            self.regions[viewName] = rd
        return rd


class Partially:
    """Fully linked groups (linkedNames) whose views follow each other on every shared axis."""

    def __init__(self, userData):
        study = _study(userData)
        self.name = userData.get("name")
        self.linkedNames = list(userData.get("linkedNames") or [])
        self.links = {}
        if study is not None:
            for linkedName in self.linkedNames:
                fully = study.linked.get(linkedName)
                if fully is None:
                    continue
                for rd in fully.regions.values():
                    self.addRegions(rd)
            study.partially[self.name] = self
        self.javaObject = self.links

    def addRegions(self, rd):
        region = rd.getBaseRegion()
        if region is None:
            return
        for axisName in region.getAxisName():
            link = self.links.get(axisName)
            if link is None:
                link = LinkedRegionsDisplayed()
                link.setAxisName(axisName)
                self.links[axisName] = link
            link.add(rd)


linkedClassByName = {
    "Fully": Fully,
    "Partially": Partially,
}
