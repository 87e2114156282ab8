"""Derived tables of series studies, built from the sections profileTables, rateTables,
gamma2Tables and couplingTables of a study script (nmr.study builds them after the experiments,
whose peak servers they listen to, and before the windows, whose views show them).

Each entry names its class (className); every class is an old-style class built as X(userData)
with the study context (nmr.study.StudyContext) as userData["__study"].  Each builds a Java
derived table (jecand.derived.DerivedTable) kept in a DataServer over a DataTapTreeMap, a listener
that files the experiments' peaks (or the values of other tables) into it, and, when the entry
has an outFile, the Write*Table file tap that an AutoFixedSaver writes (and PersistDataServers on
closing); the .tbl file is written once the table is filled.

  profileTables   AssignedProfileTable   nmr.expSeries ProfileTable, ProfileListener;
                                         GenericSeriesModel / DisperseModel; WriteProfileTable
                  AssignedRateTable      nmr.rate RateTable, RateListener; LinearizedExponential-
                                         Model / TwoPointRateModel; WriteMultiPointRateTable /
                                         WriteTwoPointRateTable
                  AssignedDeltaRateTable nmr.deltaRate DeltaRateTable, DeltaRateListener over the
                                         reference and test rate tables; SimpleDeltaRateModel;
                                         WriteDeltaRateTable
                  AssignedGamma2Table    nmr.pre GammaTable, GammaListener over the diamagnetic and
                                         paramagnetic rate tables; WriteGamma2Table
                  AssignedCouplingConstantTable
                                         nmr.coupling CouplingConstantTable, CouplingConstant-
                                         Listener; ArtsyCouplingModel; WriteCouplingConstantTable
  rateTables      SingleExponentialAssignedPeaks
                                         nmr.relax RateTable, RateListener; rateModel
                                         SingleExponentialModel = relax LinearizedExponentialModel
                                         (ln(y) = ln(a) + b*x); WriteRateTable
  gamma2Tables    TwoTimePointAssignedPeaks
                                         projects dia t1, dia t2, para t1, para t2; preModel
                                         TwoTimePointModel (delta times, error estimates; read
                                         from the table node's "seriesModel" when the panel kept
                                         them there): two two-point rate tables and their
                                         GammaTable (para - dia)
  couplingTables  ArtsyAssignedPeaks     as AssignedCouplingConstantTable

The tables are kept in context.seriesTables {tableName: table object}; each object has
tableName, table (the Java DerivedTable), seriesModel, models {key: model} (seriesModel and,
when written, seriesModelByResID), dataServer, outFile (the Write*Table or None), kind
("profile", "rate", "deltaRate", "coupling") and childTables (names of the tables it is
derived from).

prepareWriters(expNodes) is called by nmr.study before the script is written: it gives the
Python*TableWriter of each table type of Properties the study uses; it gives the view nodes the
series study panels made without a type (named "<viewName>@<windowName>") the view name and the
default type of their window, as PythonWindowsWriter does for linked groups without views; and it
points the experiments a table lists (its "projects") at that table where the panel did not
(completeTableLinks), which the writers need to find the table.

Tables of assigned peaks are keyed by residue number when the experiments' molecule was built
(nmr.molecule), else by the residue number in the peak labels, else by peak ID ("@<id>").
"""

from __future__ import absolute_import

import os

import jarray
from java.lang import Boolean, Double, Integer, String

from gov.nih.dgarrett.jecand.utility import Main
from gov.nih.dgarrett.jecand.data import DataServer, DataTapTreeMap, AutoFixedSaver
from gov.nih.dgarrett.jecand.data import Independent, Dependent
from gov.nih.dgarrett.jecand.molecule import AssignComparator
from gov.nih.dgarrett.jecand.script import PythonProfileTableWriter, PythonRateTableWriter
from gov.nih.dgarrett.jecand.script import PythonGamma2TableWriter, PythonCouplingTableWriter
from gov.nih.dgarrett.nmr.expSeries import ProfileTable, ProfileListener
from gov.nih.dgarrett.nmr.expSeries import GenericSeriesModel, DisperseModel, WriteProfileTable
from gov.nih.dgarrett.nmr.rate import RateTable, RateListener, RateDependent
from gov.nih.dgarrett.nmr.rate import LinearizedExponentialModel, TwoPointRateModel
from gov.nih.dgarrett.nmr.rate import WriteMultiPointRateTable, WriteTwoPointRateTable
from gov.nih.dgarrett.nmr.deltaRate import DeltaRateTable, DeltaRateListener, DeltaRateDependent
from gov.nih.dgarrett.nmr.deltaRate import SimpleDeltaRateModel, WriteDeltaRateTable
from gov.nih.dgarrett.nmr.pre import GammaTable, GammaListener, TwoTimePointModel
from gov.nih.dgarrett.nmr.pre import WriteGamma2Table
from gov.nih.dgarrett.nmr.coupling import CouplingConstantTable, CouplingConstantListener
from gov.nih.dgarrett.nmr.coupling import CouplingDependent, ArtsyCouplingModel
from gov.nih.dgarrett.nmr.coupling import WriteCouplingConstantTable
from gov.nih.dgarrett.nmr.relax import RateTable as RelaxRateTable, RateListener as RelaxRateListener
from gov.nih.dgarrett.nmr.relax import RateDependent as RelaxRateDependent
from gov.nih.dgarrett.nmr.relax import LinearizedExponentialModel as RelaxLinearizedModel
from gov.nih.dgarrett.nmr.relax import WriteRateTable

import nmr.object as pyobject

SECTIONS = ("profileTables", "rateTables", "gamma2Tables", "couplingTables")

# Error estimate (noise) of a peak intensity when the experiment gives none (the writers' default).
DEFAULT_ERROR = 500000.0

# ----------------------------------------------------------------------
#  writers of the script (nmr.study)
# ----------------------------------------------------------------------

# Table types of Properties whose own writer reads one kind of table node (its "type"); the other
# kinds (Assigned*Table, made by the series study panels) go to the PythonProfileTableWriter.
OWN_WRITERS = {
    "Rate Tables": ("SingleExponentialAssignedPeaks", PythonRateTableWriter),
    "Gamma2 Tables": ("TwoTimePointAssignedPeaks", PythonGamma2TableWriter),
    "Coupling Tables": ("ArtsyAssignedPeaks", PythonCouplingTableWriter),
}
TABLE_TYPES = ("Rate Tables", "Gamma2 Tables", "Coupling Tables", "Exp Series Tables",
               "DeltaRate Tables")

# Default view type of a window (PythonWindowsWriter.writeDefaultContent).
WINDOW_VIEW_TYPES = (("Canvas", "ToolBarFull2DView"), ("Table", "SimplePeakTable"))


def prepareWriters(expNodes):
    """{table type: writer} for the table types of Properties that expNodes use; one
    PythonProfileTableWriter serves all types written as profileTables (it writes its list once).
    Also completes the untyped view nodes of the linked groups of expNodes (see module doc)."""
    masterModel = Main.getMasterModel()
    completeViewNodes(expNodes)
    completeTableLinks(expNodes)
    profileWriter = PythonProfileTableWriter()
    writers = {}
    for typeName in TABLE_TYPES:
        nodes = [masterModel.expNodeToPropertyNode(exp, typeName) for exp in expNodes]
        nodes = [node for node in nodes if node is not None]
        if not nodes:
            continue
        ownType, ownWriter = OWN_WRITERS.get(typeName, (None, None))
        if ownType is not None and ownType in [node.getProperty("type") for node in nodes]:
            writers[typeName] = ownWriter()
        else:
            writers[typeName] = profileWriter
    return writers


def completeViewNodes(expNodes):
    """Gives each view node "<viewName>@<window>" of the experiments' linked groups that has no
    type the view name and the default type of its window (left alone: any other node)."""
    masterModel = Main.getMasterModel()
    done = []
    for exp in expNodes:
        linkedName = masterModel.expNameToPropertyName(exp, "Graphics")
        studyNode = masterModel.getRootStudyNode(exp)
        linked = masterModel.getLinkedNode(linkedName, studyNode)
        if linked is None or linked in done:
            continue
        done.append(linked)
        windowViews = linked.getChildWithName("windowViews")
        if windowViews is None:
            continue
        for index in range(windowViews.getChildCount()):
            view = windowViews.getChildAt(index)
            name = view.getName()
            if view.getProperty("type") is not None or name is None or "@" not in name:
                continue
            viewName, windowName = name.split("@", 1)
            if view.getProperty("windowName") is not None:
                windowName = view.getProperty("windowName")
            viewType = None
            for prefix, defaultType in WINDOW_VIEW_TYPES:
                if windowName.startswith(prefix):
                    viewType = defaultType
            if viewType is None or not viewName:
                continue
            view.setProperty(masterModel, "type", viewType)
            view.putMetaData("type", viewType)
            if view.getProperty("viewName") is None:
                view.setProperty(masterModel, "viewName", viewName)
            if view.getProperty("windowName") is None:
                view.setProperty(masterModel, "windowName", windowName)


# The model child each own writer reads, and the table type it defaults a table without one to.
OWN_MODEL_CHILDREN = {
    "Rate Tables": "rateModel",
    "Gamma2 Tables": "preModel",
    "Coupling Tables": "couplingModel",
}


def completeTableLinks(expNodes):
    """Points each experiment a results table lists (its "projects") at that table, as the
    experiment's "<Type> Table" child (name), where the panel that made the table did not; a table
    of Rate, Gamma2 or Coupling Tables without a type that has the model child of its own writer
    gets the type that writer takes for an untyped table (SingleExponentialAssignedPeaks, ...)."""
    masterModel = Main.getMasterModel()
    studies = []
    for exp in expNodes:
        studyNode = masterModel.getRootStudyNode(exp)
        if studyNode is not None and studyNode not in studies:
            studies.append(studyNode)
    for studyNode in studies:
        properties = studyNode.getChildWithName("Properties")
        if properties is None:
            continue
        for typeName in TABLE_TYPES:
            container = properties.getChildWithName(typeName)
            if container is None:
                continue
            expTypeName = masterModel.propertyTypeNameToExpTypeName(typeName)
            for index in range(container.getChildCount()):
                table = container.getChildAt(index)
                ownType = OWN_WRITERS.get(typeName, (None, None))[0]
                if table.getProperty("type") is None and ownType is not None and \
                        table.getChildWithName(OWN_MODEL_CHILDREN[typeName]) is not None:
                    table.setProperty(masterModel, "type", ownType)
                for projectName in table.getProperties("projects") or []:
                    exp = masterModel.getExpNode(projectName, table)
                    if exp is None:
                        continue
                    link = exp.getChildWithName(expTypeName)
                    if link is None:
                        link = exp.createNamedNode(masterModel, expTypeName, exp.getParentNodeClass(), False)
                    if link.getProperty("name") is None:
                        link.setProperty(masterModel, "name", table.getName())


# ----------------------------------------------------------------------
#  helpers
# ----------------------------------------------------------------------

def _setProperties(javaObj, userData, skip=()):
    """javaObj.setX(value) for each "setProperty.x" of userData whose value is not None."""
    props = pyobject.keysWithPrefix(userData, "setProperty")
    for name in props.keys():
        value = props[name]
        if value is None or name in skip:
            continue
        setter = getattr(javaObj, "set" + name[0].upper() + name[1:])
        if isinstance(value, (list, tuple)):
            if value and all([isinstance(item, int) for item in value]):
                value = jarray.array(value, "i")
            else:
                value = jarray.array([float(item) for item in value], "d")
        setter(value)


def _newDataServer(name):
    server = DataServer()
    server.setName(name)
    tap = DataTapTreeMap(AssignComparator())
    server.addTapsForGet(tap)
    server.addTapsForPut(tap)
    return server, tap


MODEL_CLASSES = {
    "GenericSeriesModel": GenericSeriesModel,
    "DisperseModel": DisperseModel,
    "LinearizedExponentialModel": LinearizedExponentialModel,
    "TwoPointRateModel": TwoPointRateModel,
    "SimpleDeltaRateModel": SimpleDeltaRateModel,
    "ArtsyCouplingModel": ArtsyCouplingModel,
}

PART_CLASSES = {
    "Independent": Independent,
    "Dependent": Dependent,
    "RateDependent": RateDependent,
    "DeltaRateDependent": DeltaRateDependent,
    "CouplingDependent": CouplingDependent,
}

WRITER_CLASSES = {
    "WriteProfileTable": WriteProfileTable,
    "WriteMultiPointRateTable": WriteMultiPointRateTable,
    "WriteTwoPointRateTable": WriteTwoPointRateTable,
    "WriteDeltaRateTable": WriteDeltaRateTable,
    "WriteGamma2Table": WriteGamma2Table,
    "WriteCouplingConstantTable": WriteCouplingConstantTable,
    # PythonCouplingTableWriter's default name for the same file
    "WriteCouplingTable": WriteCouplingConstantTable,
    "WriteRateTable": WriteRateTable,
}


def newSeriesModel(spec):
    """The Java series model of a "seriesModel" dict: objectName, setProperty.* and properties
    [independent {objectName Independent, ...}, dependent {objectName *Dependent, ...}]."""
    cls = MODEL_CLASSES.get(spec.get("objectName"))
    if cls is None:
        raise NameError("nmr.series: unknown series model '%s'" % spec.get("objectName"))
    model = cls()
    for part in spec.get("properties") or []:
        partClass = PART_CLASSES.get(part.get("objectName"))
        if partClass is None:
            raise NameError("nmr.series: unknown model part '%s'" % part.get("objectName"))
        obj = partClass()
        _setProperties(obj, part)
        if part.get("name") == "independent":
            model.setIndependent(obj)
        else:
            model.setDependent(obj)
    _setProperties(model, spec)
    return model


def putProjects(model, projectNames):
    """Maps each project to its position in the series (sizing models that keep their own size)."""
    if hasattr(model, "setDataSize") and model.getDataSize() < len(projectNames):
        model.setDataSize(len(projectNames))
    for index in range(len(projectNames)):
        if projectNames[index] is not None:
            model.putProjectMap(projectNames[index], index)


def newOutFile(spec, context):
    """The Write*Table file tap of an "outFile" dict (objectName, pathName, fileName)."""
    if not spec or not spec.get("fileName"):
        return None
    cls = WRITER_CLASSES.get(spec.get("objectName"))
    if cls is None:
        raise NameError("nmr.series: unknown table writer '%s'" % spec.get("objectName"))
    pathName = spec.get("pathName")
    fileName = spec.get("fileName")
    if pathName is None:
        pathName = os.path.dirname(fileName) or None
        fileName = os.path.basename(fileName)
    return cls(pathName, fileName)


def errorEstimates(context, projectNames):
    """The noise (errorEstimate of its NMR Data File) of each project's spectrum."""
    values = []
    for name in projectNames:
        value = None
        exp = context.expNode(context.fullProjectName(name)) if name is not None else None
        dataNode = exp.getChildWithName("NMR Data File") if exp is not None else None
        if dataNode is not None:
            value = dataNode.getProperty("errorEstimate")
        values.append(float(value) if value is not None else DEFAULT_ERROR)
    return values


def moleculeStudy(context, projectNames):
    """The jecand.molecule.Study of the projects' molecule, when the study built one (nmr.molecule;
    the residue numbers of assigned peaks then key their values); None otherwise (peaks are keyed
    by the residue number in their label, else by their peak ID)."""
    try:
        import nmr.molecule as molecule
    except ImportError:
        return None
    built = molecule.molecules(context)
    masterModel = Main.getMasterModel()
    for name in projectNames:
        exp = context.expNode(context.fullProjectName(name)) if name is not None else None
        moleculeName = masterModel.expNameToPropertyName(exp, "Molecules") if exp is not None else None
        if moleculeName in built and getattr(built[moleculeName], "study", None) is not None:
            return built[moleculeName].study
    return None


# ----------------------------------------------------------------------
#  tables
# ----------------------------------------------------------------------

class SeriesTable:
    """Base of the derived tables: name, Java table, data server, file tap (see module doc)."""

    kind = "profile"
    tableClass = ProfileTable

    def __init__(self, userData):
        self.context = userData.get("__study")
        self.tableName = userData.get("tableName")
        self.className = userData.get("className")
        self.models = {}
        self.seriesModel = None
        self.childTables = []
        self.listener = None
        self.projectNames = [self.context.fullProjectName(name)
                             for name in userData.get("projectNames") or []]
        self.table = self.tableClass()
        self.table.setName(self.tableName)
        self.dataServer, self.tap = _newDataServer(self.tableName)
        self.table.setDataServer(self.dataServer)
        self.outFile = newOutFile(userData.get("outFile"), self.context)
        self.build(userData)
        if self.outFile is not None:
            saver = AutoFixedSaver(self.outFile, self.tap)
            self.dataServer.setAutoSaver(saver)
            self.context.persist.add(self.dataServer)
        self.javaObject = self.table

    def build(self, userData):
        raise NotImplementedError

    def setModel(self, model):
        self.seriesModel = model
        self.models["seriesModel"] = model
        self.table.setSeriesModel(model)

    def listenToPeaks(self, listener):
        """Files the peaks of every project of the series into the table, now and as they
        change."""
        self.listener = listener
        listener.setProfileTable(self.table)
        study = moleculeStudy(self.context, self.projectNames)
        if study is not None:
            listener.setStudy(study)
            self.table.setStudy(study)
        for name in self.projectNames:
            project = self.context.getProject(name)
            if project is None or getattr(project, "peakServer", None) is None:
                print "nmr.series: table %s: no peaks of project %s" % (self.tableName, name)
                continue
            listener.putDataServerMap(project.projectName, project.peakServer)

    def write(self):
        """Writes the table file (true when written)."""
        if self.outFile is None or self.dataServer.size() == 0:
            return False
        return self.dataServer.persistData()

    def values(self):
        """The derived values of the table, in key order."""
        values = []
        iterator = self.dataServer.iterator()
        while iterator.hasNext():
            values.append(iterator.next())
        return values


class AssignedProfileTable(SeriesTable):
    """Peak profiles of a series (intensities against the series values)."""

    kind = "profile"
    tableClass = ProfileTable
    listenerClass = ProfileListener

    def build(self, userData):
        model = newSeriesModel(userData.get("seriesModel") or {"objectName": "GenericSeriesModel"})
        putProjects(model, self.projectNames)
        self.setModel(model)
        for key in userData.keys():
            if key.startswith("seriesModel") and key != "seriesModel":
                other = newSeriesModel(userData[key])
                self.models[key] = other
        self.listenToPeaks(self.listenerClass())


class AssignedRateTable(AssignedProfileTable):
    """Rates fitted to the intensities of each key (multi-point or two-point rate models)."""

    kind = "rate"
    tableClass = RateTable
    listenerClass = RateListener


class AssignedCouplingConstantTable(AssignedProfileTable):
    """Coupling constants from reference and attenuated intensities (ARTSY)."""

    kind = "coupling"
    tableClass = CouplingConstantTable
    listenerClass = CouplingConstantListener


class AssignedDeltaRateTable(SeriesTable):
    """Differences of the rates of a reference and a test rate table (refTableName,
    testTableName)."""

    kind = "deltaRate"
    tableClass = DeltaRateTable
    listenerClass = DeltaRateListener
    childKeys = ("refTableName", "testTableName")

    def build(self, userData):
        model = newSeriesModel(userData.get("seriesModel") or {"objectName": "SimpleDeltaRateModel"})
        self.childTables = [userData.get(key) for key in self.childKeys]
        if None in self.childTables:
            raise ValueError("nmr.series: table %s needs %s" % (self.tableName, " and ".join(self.childKeys)))
        for index in range(len(self.childTables)):
            model.putProjectMap(self.childTables[index], index)
        self.seriesModel = model
        self.models["seriesModel"] = model
        self.table.setSeriesModel(model)
        self.listener = self.listenerClass()
        self.listener.setDeltaRateTable(self.table)
        self.connectRateTables()

    def connectRateTables(self):
        tables = getattr(self.context, "seriesTables", {})
        for name in self.childTables:
            child = tables.get(name)
            if child is None or not isinstance(child.table, RateTable):
                raise ValueError("nmr.series: table %s: no rate table %s" % (self.tableName, name))
            self.table.putRateTables(name, child.table)
            self.listener.putRateTables(name, child.table)


class AssignedGamma2Table(AssignedDeltaRateTable):
    """PRE Gamma2 = paramagnetic rate - diamagnetic rate (diaTableName, paraTableName)."""

    tableClass = GammaTable
    listenerClass = GammaListener
    childKeys = ("diaTableName", "paraTableName")


class SingleExponentialAssignedPeaks(SeriesTable):
    """Relaxation study rate table: relax.LinearizedExponentialModel over the times (rateModel:
    objectName SingleExponentialModel, setProperty.expType, setProperty.time); the outFile
    formats are those of the rates."""

    kind = "rate"
    tableClass = RelaxRateTable

    def build(self, userData):
        spec = userData.get("rateModel") or {}
        model = RelaxLinearizedModel()
        time = spec.get("setProperty.time")
        if time is not None:
            model.setTime(jarray.array([float(value) for value in time], "d"))
        if spec.get("setProperty.expType") is not None:
            model.setExpType(spec.get("setProperty.expType"))
        model.setDataSize(len(self.projectNames))
        independent = Independent()
        independent.setName("Time")
        independent.setUnits("S")
        independent.setFormat("%6.3f")
        if time is not None:
            independent.setValues(jarray.array([float(value) for value in time], "d"))
        model.setIndependent(independent)
        dependent = RelaxRateDependent()
        dependent.setPlotValueType(Dependent.INTENSITY)
        outFile = userData.get("outFile") or {}
        for key, setter in (("rateFormat", dependent.setFormat),
                            ("rateErrorFormat", dependent.setRateErrorFormat),
                            ("amplitudeFormat", dependent.setAmplitudeFormat),
                            ("amplitudeErrorFormat", dependent.setAmplitudeErrorFormat),
                            ("showIntensity", dependent.setShowIntensity)):
            if outFile.get("setProperty." + key) is not None:
                setter(outFile.get("setProperty." + key))
        model.setDependent(dependent)
        putProjects(model, self.projectNames)
        self.setModel(model)
        self.listenToPeaks(RelaxRateListener())


class TwoTimePointAssignedPeaks(SeriesTable):
    """PRE Gamma2 of two time points (projects dia t1, dia t2, para t1, para t2): the preModel
    (TwoTimePointModel) gives the delta times and error estimates of two TwoPointRateModel rate
    tables (<table>.dia, <table>.para) whose difference (para - dia) the GammaTable holds."""

    kind = "deltaRate"
    tableClass = GammaTable

    def build(self, userData):
        spec = userData.get("preModel") or preModelOfNode(self.context, self.tableName)
        preModel = TwoTimePointModel()
        _setProperties(preModel, spec)
        if len(self.projectNames) != preModel.getDataSize():
            raise ValueError("nmr.series: table %s needs %d projects (dia t1, dia t2, para t1, para t2)"
                             % (self.tableName, preModel.getDataSize()))
        putProjects(preModel, self.projectNames)
        self.preModel = preModel
        errors = spec.get("setProperty.errorEstimate") or errorEstimates(self.context, self.projectNames)
        paraDeltaTime = preModel.getParaDeltaTime()
        if preModel.isSameDeltaTime() or Double.isNaN(paraDeltaTime):
            paraDeltaTime = preModel.getDiaDeltaTime()
        self.childTables = [self.tableName + ".dia", self.tableName + ".para"]
        children = []
        for name, deltaTime, projects, error in (
                (self.childTables[0], preModel.getDiaDeltaTime(), self.projectNames[0:2], errors[0:2]),
                (self.childTables[1], paraDeltaTime, self.projectNames[2:4], errors[2:4])):
            rates = AssignedRateTable(self.context.child({
                "tableName": name, "className": "AssignedRateTable", "projectNames": projects,
                "seriesModel": {"objectName": "TwoPointRateModel",
                                "setProperty.deltaTime": deltaTime,
                                "setProperty.errorInPeaks": [float(value) for value in error],
                                "properties": [{"name": "dependent", "objectName": "RateDependent"}]}}))
            registerTable(self.context, rates)
            children.append(rates)
        model = SimpleDeltaRateModel()
        model.setCalcRefMinusTest(False)
        if spec.get("setProperty.comment") is not None:
            model.setComment(spec.get("setProperty.comment"))
        dependent = DeltaRateDependent()
        dependent.setShowDeltaRateOnTable(True)
        dependent.setShowDeltaRateOnPlot(True)
        outFile = userData.get("outFile") or {}
        for key, setter in (("gamma2Format", dependent.setFormat),
                            ("errorFormat", dependent.setErrorFormat),
                            ("showRate", dependent.setShowRateOnTable),
                            ("rateFormat", dependent.setRateFormat)):
            if outFile.get("setProperty." + key) is not None:
                setter(outFile.get("setProperty." + key))
        model.setDependent(dependent)
        for index in range(2):
            model.putProjectMap(self.childTables[index], index)
        self.seriesModel = model
        self.models["seriesModel"] = model
        self.table.setSeriesModel(model)
        self.listener = GammaListener()
        self.listener.setDeltaRateTable(self.table)
        for child in children:
            self.table.putRateTables(child.tableName, child.table)
            self.listener.putRateTables(child.tableName, child.table)


class ArtsyAssignedPeaks(AssignedCouplingConstantTable):
    """ARTSY coupling table of a coupling study: projects reference, attenuated; couplingModel
    (ArtsyCouplingModel: expType, time, noise); the outFile formats are the couplings'."""

    def build(self, userData):
        spec = dict(userData.get("couplingModel") or {"objectName": "ArtsyCouplingModel"})
        spec["properties"] = [{"name": "dependent", "objectName": "CouplingDependent"}]
        outFile = userData.get("outFile") or {}
        for key, name in (("couplingFormat", "format"), ("couplingErrorFormat", "errorFormat"),
                          ("showIntensity", "showIntensityOnTable"),
                          ("intensityFormat", "intensityFormat")):
            if outFile.get("setProperty." + key) is not None:
                spec["properties"][0]["setProperty." + name] = outFile.get("setProperty." + key)
        userData = dict(userData)
        userData["seriesModel"] = spec
        AssignedCouplingConstantTable.build(self, userData)


def preModelOfNode(context, tableName):
    """The preModel settings of a Gamma2 table whose panel keeps them in its "seriesModel" child
    (PreTwoTimePointPanel renames "preModel" so): diaDeltaTime, paraDeltaTime (seconds),
    sameDeltaTime and comment."""
    masterModel = Main.getMasterModel()
    studyNode = masterModel.fileNodeToStudyNode(context.fileNode) if context.fileNode is not None else None
    table = masterModel.getTableNode("Gamma2 Tables", tableName, studyNode) if studyNode is not None else None
    model = None
    if table is not None:
        model = table.getChildWithName("preModel") or table.getChildWithName("seriesModel")
    if model is None:
        return {}
    spec = {"setProperty.sameDeltaTime": model.getMetaData("sameDeltaTime"),
            "setProperty.comment": model.getMetaData("comment")}
    for name in ("diaDeltaTime", "paraDeltaTime"):
        try:
            spec["setProperty." + name] = float(model.getProperty(name))
        except (TypeError, ValueError):
            pass
    return spec


tableClassByName = {
    "AssignedProfileTable": AssignedProfileTable,
    "AssignedRateTable": AssignedRateTable,
    "AssignedDeltaRateTable": AssignedDeltaRateTable,
    "AssignedGamma2Table": AssignedGamma2Table,
    "AssignedCouplingConstantTable": AssignedCouplingConstantTable,
    "SingleExponentialAssignedPeaks": SingleExponentialAssignedPeaks,
    "TwoTimePointAssignedPeaks": TwoTimePointAssignedPeaks,
    "ArtsyAssignedPeaks": ArtsyAssignedPeaks,
}


def registerTable(context, table):
    if not hasattr(context, "seriesTables"):
        context.seriesTables = {}
    context.seriesTables[table.tableName] = table


def build(context, study):
    """Builds the tables of every section of SECTIONS (tables derived from other tables last) and
    writes their files."""
    if not hasattr(context, "seriesTables"):
        context.seriesTables = {}
    entries = []
    for section in SECTIONS:
        entries.extend(study.get(section) or [])
    derived = ("AssignedDeltaRateTable", "AssignedGamma2Table")
    ordered = [e for e in entries if e.get("className") not in derived] + \
              [e for e in entries if e.get("className") in derived]
    built = []
    for entry in ordered:
        cls = tableClassByName.get(entry.get("className"))
        if cls is None:
            print "nmr.series: table class '%s' is unknown" % entry.get("className")
            continue
        table = cls(context.child(entry))
        registerTable(context, table)
        built.append(table)
    for table in built:
        table.write()
    return built
