"""nmr.configTree: the Defaults tree, the study templates and the config node classes.

Every class here is an old-style class built by gui.createFromPyMap as X(userData); its javaObject
is a plain Java node tree (ParentNode_V1, property and value nodes holding String, Integer,
Double, Boolean, String[]/Integer[]/Double[] and java.util.HashMap) that XStream saves in .xipp
files. "setProperty.name" renames the node; "metaData", "childTypes" and "nodes" are applied after
the class built its tree (nmr.object.applyNodeKeys).

  DefaultsMasterModelNode   Defaults/{version, paths, xipp/<EntityType>/<subType>}
  ConfigDefaultNodes        file node: Studies/<study>/{Experiments, Properties}
  <subType>ExpNodes         experiment templates (expNodePyClass of a Studies subtype)
  <subType>PropertiesNode   Properties templates (propNodePyClass)
  StudyExpNameNode          one experiment
  PyTreeNode                a node of the .py study format (PythonTreeNodeWriter)
  PSC2DNode, MarsNode, CappAutoNode, SingleExponentialRateNode, the entity classes of the
  Molecules, Assign Tables, Structures and results-table subtypes, ExpGroupNode (the group
  that "New Linked Group" adds under Experiments), LinkedGroupNode (a linked group of
  Graphics/Linked) and WindowNode (a window of Graphics/Windows).
  Graphics/Colors holds the colour model the linked groups name (LinkedPanel's Color button).
"""

import os

import java
from java.lang import System

from gov.nih.dgarrett.jecand.graphics.tree import (ParentNode_V1, SinglePropertyNode_V1,
                                                   ListPropertyNode_V1, MapPropertyNode_V1,
                                                   ValueNode_V1)

import nmr.object as nmrObject

DIALOG = "gov.nih.dgarrett.jecand.graphics.dialog."
PEAK_FORMAT = "gov.nih.dgarrett.nmr.peak.PippASGPeakFile"

# dialog panels of nmr.gui shown for the config nodes (DialogTreeListener)
NODE_PANEL = "NodePanel"
EXPERIMENT_PANEL = "ExperimentPanel"
GROUP_PANEL = "ExperimentGroupPanel"
EXPERIMENTS_PANEL = "ExperimentsPanel"
WINDOWS_PANEL = "WindowsPanel"


# ----------------------------------------------------------------------
#  node helpers
# ----------------------------------------------------------------------

def node(name, props=None, meta=None, childTypes=None, dialogName=None, children=()):
    """A ParentNode_V1 with the given properties, metadata, child types and children."""
    aNode = ParentNode_V1()
    aNode.setName(name)
    if dialogName is not None:
        aNode.setDialogName(dialogName)
    props = props or {}
    for key in sorted(props.keys()):
        nmrObject.setNodeProperty(aNode, key, props[key])
    meta = meta or {}
    for key in sorted(meta.keys()):
        aNode.putMetaData(key, nmrObject.toJava(meta[key]))
    childTypes = childTypes or {}
    for key in sorted(childTypes.keys()):
        aNode.putChildType(key, childTypes[key])
    for child in children:
        aNode.insert(child, aNode.getChildCount())
    return aNode


class NodeClass:
    """Base of the node classes: self.javaObject = self.build(name), then the userData keys."""
    defaultName = None

    def __init__(self, userData):
        name = userData.get("setProperty.name")
        if name is None:
            name = self.defaultName
        self.javaObject = self.build(name)
        nmrObject.applyNodeKeys(self.javaObject, userData)

    def build(self, name):
        return node(name)


# ----------------------------------------------------------------------
#  experiments
# ----------------------------------------------------------------------

def experimentNode(name, linkedName="Default", assignType=None):
    """An experiment: data file, peak file, contours, extrema, assigner, links."""
    assignerMeta = {"residueAtomFilterEnabled": False, "residueRangeEnabled": False}
    assignerProps = {"useAssignments": False}
    if assignType is not None:
        assignerMeta["type"] = assignType
    else:
        # No Exp. Type yet: the axes the writers read, X and Y as EntityViaPy gives a spectrum
        # file's experiment (createSingleExpFileNode)
        assignerProps.update({"axisOrder": ["X", "Y"], "axisOnPlane": ["X", "Y"],
                              "axisOnTable": ["X", "Y"], "errorRange": {"X": 0.3, "Y": 0.3},
                              "axisFormatString": {"X": "%7.4f", "Y": "%7.4f"}})
    return node(name,
                props={"fractionOffset": 0.0},
                meta={"displayEnabled": True, "inProjectName": True, "isLeafProjectName": True},
                dialogName=EXPERIMENT_PANEL,
                children=[
                    node("NMR Data File", props={"path": "."}),
                    node("Peak-Pick", props={"path": ".", "fileFormat": PEAK_FORMAT,
                                             "showLabel": True, "readOnly": False},
                         children=[node("autoSaver", props={"saveFrequency": 5})]),
                    node("Contours", props={"threshold": 800000.0, "multiplier": 1.3,
                                            "signFilter": "all"}),
                    node("Extrema", props={"enabled": False, "threshold": 800000.0, "path": "."}),
                    node("Assigner", props=assignerProps, meta=assignerMeta),
                    node("Linked", props={"name": linkedName}),
                    node("Molecule"),
                    node("Assign Table"),
                    node("Structure"),
                ])


class StudyExpNameNode(NodeClass):
    """One experiment; Java names it (LinkedExpListPanel, ExpSeriesStudyPanel, New Linked Group)."""
    defaultName = "Exp"

    def build(self, name):
        return experimentNode(name)


def groupNode(name, subType, expNames=(), linkedName="Default", assignType=None):
    """A group of experiments under Experiments; metadata type is the study subtype."""
    return node(name, meta={"type": subType, "inProjectName": True}, dialogName=GROUP_PANEL,
                children=[experimentNode(expName, linkedName, assignType) for expName in expNames])


class ExpGroupNode(NodeClass):
    """The group that "New Linked Group" adds under Experiments (its experiments come in "nodes")."""
    defaultName = "Group"

    def build(self, name):
        return node(name, meta={"inProjectName": True}, dialogName=GROUP_PANEL)


def experimentsNode(groups):
    return node("Experiments", meta={"inProjectName": True}, dialogName=EXPERIMENTS_PANEL,
                childTypes={"Linked Group": "ExpGroupNode"}, children=groups)


# ----------------------------------------------------------------------
#  Properties: entities, graphics
# ----------------------------------------------------------------------

def viewNodes(viewName):
    """The canvas and peak-table views of a linked group (windowViews children)."""
    canvas = node(viewName + "@Canvas",
                  props={"type": "ToolBarFull2DView", "viewName": viewName, "windowName": "Canvas",
                         "allProjects": True},
                  meta={"type": "ToolBarFull2DView", "enabled": True, "autoZoomEnabled": True,
                        "useBaseRegion": True, "stripView": False},
                  children=[node("baseRegion", meta={"manual": False, "calcUnion": True,
                                                     "calcOverlap": False})])
    table = node(viewName + "@Table",
                 props={"type": "SimplePeakTable", "viewName": viewName, "windowName": "Table",
                        "allProjects": True},
                 meta={"type": "SimplePeakTable", "enabled": True, "useBaseRegion": False})
    return [canvas, table]


def linkedNode(name, views=True, props=None, meta=None, emptyViews=False):
    """A linked group of Graphics/Linked; with windowViews it is fully linked.  Its colour model
    ("color", a child of Graphics/Colors) is the one LinkedPanel's Color button edits."""
    children = []
    if views:
        children.append(node("windowViews", children=viewNodes("ViewPeaks")))
    elif emptyViews:
        children.append(node("windowViews"))
    allProps = {"color": DEFAULT_COLORS}
    allProps.update(props or {})
    return node(name, props=allProps, meta=meta, dialogName=NODE_PANEL, children=children)


class LinkedGroupNode(NodeClass):
    """The linked group that New under Graphics/Linked adds (as the templates make "Default")."""
    defaultName = "Linked"

    def build(self, name):
        return linkedNode(name)


# The colour model of the linked groups (Graphics/Colors/<name>, LinkedColorPanel): foreground
# and background, the contour colours of the experiments in turn and the peak label colours.
DEFAULT_COLORS = "TwoColor6Exps"
CONTOUR_COLORS = [((245, 222, 179), (255, 0, 255)), ((102, 204, 255), (51, 102, 255)),
                  ((153, 255, 102), (51, 153, 51)), ((255, 153, 51), (204, 51, 0)),
                  ((255, 255, 0), (204, 153, 0)), ((255, 102, 204), (153, 51, 153))]
LABEL_COLORS = ((255, 255, 255), (255, 128, 128), (128, 128, 128))


def rgbNode(name, rgb):
    return node(name, props={"red": rgb[0], "green": rgb[1], "blue": rgb[2]})


def colorsNode():
    """Graphics/Colors with the default colour model."""
    contours = [node(str(index + 1), children=[rgbNode("posColor", pos), rgbNode("negColor", neg)])
                for index, (pos, neg) in enumerate(CONTOUR_COLORS)]
    labels = [node("1", children=[rgbNode(colorName, rgb) for colorName, rgb in
                                  zip(("onSlicePosColor", "onSliceNegColor", "offSliceColor"),
                                      LABEL_COLORS)])]
    model = node(DEFAULT_COLORS, meta={"type": "ColorModel"}, dialogName=NODE_PANEL, children=[
        rgbNode("foreground", (245, 222, 179)), rgbNode("background", (0, 0, 0)),
        node("contours", children=contours), node("peakLabels", children=labels)])
    return node("Colors", dialogName=NODE_PANEL, children=[model])


def windowNode(name, x, y):
    return node(name, props={"location": [x, y], "enabled": 1},
                meta={"type": "FrameWithMenu"}, dialogName=NODE_PANEL)


class WindowNode(NodeClass):
    """A window of Graphics/Windows that "New Window" of the config window adds (the views of the
    linked groups name it in LinkedPanel / NewViewPanel); it opens below the default windows."""
    defaultName = "Window"

    def build(self, name):
        return windowNode(name, 0, 560)


# the subtypes of the entity types (Defaults/xipp/<type>/<subType>); for each:
#   (subType, description, panel class, entity class name, property "type")
MOLECULE_TYPES = [
    ("Protein", "Protein (amino acid sequence)"),
    ("DNA", "DNA (nucleotide sequence)"),
    ("RNA", "RNA (nucleotide sequence)"),
    ("DNA_Protein", "DNA and Protein complex"),
    ("RNA_Protein", "RNA and Protein complex"),
]
ASSIGN_TABLE_TYPES = [
    ("FromV4File", "Assign table read from a shift table file"),
    ("AverageAssignedPeak", "Assign table averaged from the assigned peaks of the experiments"),
    ("HybridAssignTable", "Assign table combined from other assign tables"),
]
STRUCTURE_TYPES = [
    ("PDBFiles", "PDB coordinate file(s), one structure per file"),
]
RESULTS_TABLE_TYPES = [
    # (entity type, subType, description, panel, entity class)
    ("Rate Tables", "AssignedRateTable", "Relaxation rates of the assigned peaks",
     "RelaxModelPanel", "SingleExponentialRateNode"),
    ("Gamma2 Tables", "TwoTimePointAssignedPeaks", "PRE Gamma2 rates from two time points",
     "TwoPointPreModelPanel", "TwoTimePointGamma2Node"),
    ("Coupling Tables", "ArtsyAssignedPeaks", "ARTSY coupling constants of the assigned peaks",
     "ArtsyModelPanel", "ArtsyCouplingNode"),
]


def _entityClassName(entityType, subType):
    return {"Molecules": "Molecule_", "Assign Tables": "AssignTable_",
            "Structures": "Structure_"}[entityType] + subType


def entityTypeNode(entityType, types):
    """A container of Properties (Molecules, ...) whose New Child offers the subtypes."""
    childTypes = dict([(subType, _entityClassName(entityType, subType)) for subType, text in types])
    return node(entityType, childTypes=childTypes, dialogName=NODE_PANEL)


def tableTypeNode(entityType):
    """A results-table container of Properties (Rate Tables, ...)."""
    childTypes = dict([(subType, pyClass) for tableType, subType, text, panel, pyClass
                       in RESULTS_TABLE_TYPES if tableType == entityType])
    return node(entityType, childTypes=childTypes, dialogName=NODE_PANEL)


def propertiesNode(linkedNodes, meta=None, tables=(), tableNodes=None):
    """Properties: entity containers, results tables, Graphics/{Windows, Linked}.

    tableNodes: {container: [table node, ...]} put in the results-table containers.
    """
    allMeta = {"useProperties": False}
    allMeta.update(meta or {})
    tableNodes = tableNodes or {}
    containers = []
    for table in tables:
        container = tableTypeNode(table)
        for tableNode in tableNodes.get(table, []):
            container.insert(tableNode, container.getChildCount())
        containers.append(container)
    return node("Properties", meta=allMeta, dialogName=NODE_PANEL, children=[
        entityTypeNode("Molecules", MOLECULE_TYPES),
        entityTypeNode("Assign Tables", ASSIGN_TABLE_TYPES),
        entityTypeNode("Structures", STRUCTURE_TYPES)] + containers + [
        node("Graphics", dialogName=NODE_PANEL, children=[
            node("Windows", dialogName=WINDOWS_PANEL,
                 children=[windowNode("Canvas", 0, 0), windowNode("Table", 620, 0)]),
            node("Linked", dialogName=NODE_PANEL, childTypes={"Linked Group": "LinkedGroupNode"},
                 children=linkedNodes),
            colorsNode(),
        ]),
    ])


# ----------------------------------------------------------------------
#  Studies subtypes: templates
# ----------------------------------------------------------------------

class StudyTemplate:
    """A Studies subtype: its Defaults properties and its experiment / Properties templates.

    group         name of the experiment group (and of the study's own linked group)
    expNames      experiments of the template group
    assignType    Assigner type of those experiments
    linkedViews   whether the study's linked group gets the ViewPeaks canvas and table views
    linkedProps   properties of the study's linked group (e.g. tableType)
    sosTableType  tableType of the series-of-series node (Linked/mySeries) when not None
    tables        results-table containers of Properties (Rate Tables, ...)
    defaultLinked whether Linked also holds "Default" (the views of experiments linked to no
                  other group); list panels show every linked group as a row of experiments
    groupTable    (container, table type): the study's results table, named as the group, that
                  the panel edits as the first table of the container
    ownLinked     whether the group has a linked group of its own name (else "Default")
    sosIsGroup    whether the series node (seriesListName) is the group's own linked group, with
                  its views: the two-point panels name it after the group and edit the baseRegion
                  of its ViewPeaks@Canvas
    resultsView   whether the Table window has the global view Name-PeakPick, under which
                  PythonWindowsWriter writes the study's results tables and plots
    tableModel    (properties, metadata) of the "seriesModel" child of the groupTable, the node
                  its panel reads and writes the model settings in
    tableView     whether the group's linked group (without linkedViews) has the ViewPeaks@Table
                  view, so the Table window shows beside the canvas view its panel adds
    seriesList    seriesList of the series-of-series node: the series whose buttons the panel
                  gives actions to (MultiPointDerivedStudy needs it stored)
    """

    def __init__(self, subType, description, templateName, panel, group, expNames=(),
                 assignType=None, linkedViews=True, linkedProps=None, sosTableType=None,
                 tables=(), defaultLinked=True, groupTable=None, ownLinked=True,
                 sosIsGroup=False, resultsView=False, tableModel=None, tableView=False,
                 seriesList=None):
        self.subType = subType
        self.description = description
        self.templateName = templateName
        self.panel = panel
        self.group = group
        self.expNames = expNames
        self.assignType = assignType
        self.linkedViews = linkedViews
        self.linkedProps = linkedProps
        self.sosTableType = sosTableType
        self.tables = tables
        self.defaultLinked = defaultLinked
        self.groupTable = groupTable
        self.ownLinked = ownLinked
        self.sosIsGroup = sosIsGroup
        self.resultsView = resultsView
        self.tableModel = tableModel
        self.tableView = tableView
        self.seriesList = seriesList
        self.expNodePyClass = subType + "ExpNodes"
        self.propNodePyClass = subType + "PropertiesNode"

    def experiments(self):
        return groupNode(self.group, self.subType, self.expNames, self.linkedName(), self.assignType)

    def linkedName(self):
        if self.sosIsGroup:
            return self.group
        if not self.ownLinked or self.sosTableType is not None:
            return "Default"
        return self.group

    def properties(self):
        linked = []
        meta = {}
        if self.sosIsGroup:
            meta["seriesListName"] = self.group
            linked.append(linkedNode(self.group, props={"tableType": self.sosTableType}))
        elif self.sosTableType is not None:
            meta["seriesListName"] = "mySeries"
            sosProps = {"tableType": self.sosTableType}
            if self.seriesList is not None:
                sosProps["seriesList"] = self.seriesList
            linked.append(linkedNode("mySeries", views=False, emptyViews=True, props=sosProps))
        elif self.linkedName() != "Default":
            linked.append(linkedNode(self.linkedName(), views=self.linkedViews,
                                     props=self.linkedProps))
            if self.tableView and not self.linkedViews:
                linked[-1].insert(node("windowViews", children=viewNodes("ViewPeaks")[1:]), 0)
        if self.defaultLinked or not linked:
            linked.append(linkedNode("Default"))
        tables = list(self.tables)
        if self.sosTableType is not None and self.sosTableType not in tables:
            tables.append(self.sosTableType)
        tableNodes = {}
        if self.groupTable is not None:
            container, tableType = self.groupTable
            if container not in tables:
                tables.append(container)
            tableNodes[container] = [_tableBuilder(tableType)(self.group)]
            if self.tableModel is not None:
                props, modelMeta = self.tableModel
                tableNodes[container][0].insert(node("seriesModel", props=props, meta=modelMeta), 0)
        aNode = propertiesNode(linked, meta, tables, tableNodes)
        if self.resultsView:
            windows = aNode.getChildWithName("Graphics").getChildWithName("Windows")
            table = windows.getChildWithName("Table")
            table.insert(resultsViewNode(), table.getChildCount())
        return aNode

    def defaultsNode(self):
        return node(self.subType, props={
            "description": self.description,
            "templateName": self.templateName,
            "panelClassName": DIALOG + self.panel,
            "expNodePyClass": self.expNodePyClass,
            "propNodePyClass": self.propNodePyClass})


def resultsViewNode():
    """globalViews/Name-PeakPick of the Table window: PythonWindowsWriter writes there the results
    tables and plots of the experiments (above their AssignPeakTable, whose peak columns are
    maxDimCount/2/id/<axis>: the HN and N axes of the 15N-HSQC assigners of the templates)."""
    columns = [node(str(axis), props={"axisNames": [name], "positionFormat": fmt,
                                      "positionUnits": "PPM", "deviationFormat": "%6.3f",
                                      "deviationUnits": "PPM"})
               for axis, (name, fmt) in enumerate((("HN", "%7.3f"), ("N", "%7.2f")))]
    return node("globalViews", children=[node("Name-PeakPick", children=[
        node("maxDimCount", children=[node("2", children=[node("id", children=columns)])])])])


STUDY_TEMPLATES = [
    StudyTemplate("1", "Single NMR experiment", "Single Experiment",
                  "SingleExperimentPanel", "Single", ["Exp"], ownLinked=False),
    StudyTemplate("expSeries", "Series of NMR experiments (relaxation, titration, ...)",
                  "Experiment Series", "ExpSeriesStudyPanel", "series",
                  assignType="15N-HSQC-NoNew", linkedViews=False,
                  linkedProps={"tableType": "Exp Series Tables"}, tableView=True,
                  resultsView=True),
    StudyTemplate("seriesOfSeries", "Series of experiment series", "Series of Series",
                  "SeriesOfSeriesPanel", "series", sosTableType="Exp Series Tables",
                  resultsView=True),
    StudyTemplate("multiPoint", "Rates derived from multi-point experiment series",
                  "Multi-Point Derived Study", "MultiPointDerivedStudy", "series",
                  sosTableType="DeltaRate Tables", seriesList=["Dia", "Para"], resultsView=True),
    StudyTemplate("twoPointRate", "Relaxation rates from two time points", "Two-Point Rate Study",
                  "TwoPointRateStudy", "twoPoint", ["t1", "t2"], "15N-HSQC-NoNew",
                  sosTableType="Rate Tables", sosIsGroup=True, resultsView=True),
    StudyTemplate("twoPointDeltaRate", "Delta R2 from two-point reference and test series",
                  "Two-Point Delta Rate Study", "TwoPointDeltaRateStudy", "twoPoint",
                  ["ref_t1", "ref_t2", "test_t1", "test_t2"], "15N-HSQC-NoNew",
                  sosTableType="DeltaRate Tables", sosIsGroup=True, resultsView=True),
    StudyTemplate("twoPointArtsy", "ARTSY couplings from two-point series",
                  "Two-Point ARTSY Study", "TwoPointArtsyStudy", "twoPoint", ["ref", "attenuated"],
                  "15N-HSQC-NoNew", sosTableType="Coupling Tables", sosIsGroup=True,
                  resultsView=True),
    StudyTemplate("pre", "PRE Gamma2 from dia- and paramagnetic two time points",
                  "PRE Two-Time-Point Study", "PreTwoTimePointPanel", "pre",
                  ["dia_t1", "dia_t2", "para_t1", "para_t2"], "15N-HSQC-NoNew",
                  groupTable=("Gamma2 Tables", "TwoTimePointAssignedPeaks"), resultsView=True,
                  tableModel=({"diaDeltaTime": 0.025, "paraDeltaTime": 0.025},
                              {"sameDeltaTime": True, "unitSelector": "mS"})),
    StudyTemplate("artsy", "ARTSY coupling constants (reference and attenuated)",
                  "ARTSY Coupling Study", "ArtsyCouplingPanel", "artsy", ["ref", "attenuated"],
                  "15N-HSQC", groupTable=("Coupling Tables", "ArtsyAssignedPeaks"),
                  resultsView=True),
    StudyTemplate("fastExchange", "Fast exchange titration", "Fast Exchange Titration",
                  "FastExchangeTitrationPanel", "titration", ["titration1", "titration2"],
                  "15N-HSQC"),
    StudyTemplate("linkedGroups", "Linked groups of NMR experiments", "Linked Groups",
                  "LinkedGroupListPanel", "group1", ["Exp"], defaultLinked=False),
    StudyTemplate("relaxation", "Relaxation study of linked experiment groups",
                  "Relaxation Study", "RelaxationStudyPanel", "relax", ["t1", "t2", "t3", "t4"],
                  "15N-HSQC", tables=["Rate Tables"], defaultLinked=False),
]


def _templateClasses(template):
    """The old-style expNodePyClass and propNodePyClass of a StudyTemplate."""
    class ExpNodes(NodeClass):
        """Experiments/<group>/<experiments>: replaces the Experiments of ConfigDefaultNodes."""
        def build(self, name):
            return experimentsNode([template.experiments()])

    class Props(NodeClass):
        defaultName = "Properties"

        def build(self, name):
            aNode = template.properties()
            aNode.setName(name)
            return aNode

    ExpNodes.__name__ = template.expNodePyClass
    Props.__name__ = template.propNodePyClass
    return ExpNodes, Props


# ----------------------------------------------------------------------
#  file node, Defaults
# ----------------------------------------------------------------------

class ConfigDefaultNodes(NodeClass):
    """A file node: Studies/Study/{Experiments/<group>/<exp>, Properties}."""
    defaultName = "Config"

    def build(self, name):
        template = STUDY_TEMPLATES[0]
        study = node("Study", meta={"inProjectName": True}, dialogName=NODE_PANEL,
                     children=[experimentsNode([template.experiments()]), template.properties()])
        return node(name, dialogName=NODE_PANEL,
                    children=[node("Studies", dialogName=NODE_PANEL, children=[study])])


def _version():
    version = None
    try:
        from gov.nih.dgarrett.jecand.utility import Main
        package = Main.getPackage()
        if package is not None:
            version = package.getImplementationVersion()
    except java.lang.Exception:
        version = None
    return version or "1.0"


class DefaultsMasterModelNode(NodeClass):
    """Defaults/{version, paths, xipp/<EntityType>/<subType>}."""
    defaultName = "Defaults"

    def build(self, name):
        studies = [template.defaultsNode() for template in STUDY_TEMPLATES]
        experiments = [node("nmrExp", props={"description": "NMR experiment",
                                             "panelClassName": DIALOG + "NMRExperimentPanel"}),
                       node("expSeries", props={"description": "Series of NMR experiments",
                                                "panelClassName": DIALOG + "ExpListInSeries"})]
        entityTypes = [node("Studies", children=studies), node("Experiments", children=experiments)]
        for entityType, types, panel in (("Molecules", MOLECULE_TYPES, "MoleculePanel"),
                                         ("Assign Tables", ASSIGN_TABLE_TYPES, "AssignTablePanel"),
                                         ("Structures", STRUCTURE_TYPES, "StructuresFilePanel")):
            entityTypes.append(node(entityType, children=[
                node(subType, props={"description": text, "panelClassName": DIALOG + panel,
                                     "entityNodePyClass": _entityClassName(entityType, subType)})
                for subType, text in types]))
        for entityType, subType, text, panel, pyClass in RESULTS_TABLE_TYPES:
            entityTypes.append(node(entityType, children=[
                node(subType, props={"description": text, "panelClassName": DIALOG + panel,
                                     "entityNodePyClass": pyClass})]))
        logDir = os.path.join(System.getProperty("user.home"), "Xipp")
        return node(name, children=[
            node("version", props={"versionRelease": _version()}),
            node("paths", props={"xippLogDir": logDir}),
            node("xipp", children=entityTypes),
        ])


# ----------------------------------------------------------------------
#  entities (Properties/<type>/<name>), created with Java's metadata "type" = subType
# ----------------------------------------------------------------------

def _entityClass(className, defaultName, build):
    class Entity(NodeClass):
        pass
    Entity.defaultName = defaultName
    Entity.build = lambda self, name: build(name)
    Entity.__name__ = className
    return Entity


def _moleculeBuilder(subType):
    return lambda name: node(name, props={"type": subType, "sequence": [""]},
                             meta={"type": subType}, dialogName=NODE_PANEL)


def _assignTableBuilder(subType):
    def build(name):
        children = [node("backboneAssignMap", props={"useTable": False})]
        props = {"type": subType}
        if not subType.endswith("File"):
            children.append(node("outFile"))
            props["enableOutFile"] = False
        return node(name, props=props, meta={"type": subType}, dialogName=NODE_PANEL,
                    children=children)
    return build


def _structureBuilder(subType):
    return lambda name: node(name, props={"type": subType, "path": ".", "start": 1, "size": 10},
                             meta={"type": subType}, dialogName=NODE_PANEL)


def _tableBuilder(subType):
    """A results table; its model panel adds the seriesModel settings when they are saved."""
    return lambda name: node(name, props={"type": subType}, meta={"type": subType},
                             dialogName=NODE_PANEL, children=[node("outFile")])


# ----------------------------------------------------------------------
#  tool nodes: PostScript plot, MARS, CAPP
# ----------------------------------------------------------------------

def tokenMapNode(tokens):
    """tokenMap of a script template (Tokens.replaceVariablesInText): ${token} stands for the
    node's property of the same name; a token given as (token, propertyName, index) stands for
    item index of the array property propertyName."""
    children = []
    for token in tokens:
        if isinstance(token, tuple):
            name, propertyName, index = token
            arrayClass = java.lang.Class.forName("[Ljava.lang.String;")
            if propertyName.endswith("PPM") or propertyName.endswith("Hz"):
                arrayClass = java.lang.Class.forName("[Ljava.lang.Double;")
            tokenNode = node(name, props={"propertyName": propertyName, "arrayIndx": index})
            tokenNode.setProperty(None, "propertyClass", arrayClass)
            children.append(tokenNode)
        else:
            children.append(node(token, props={"propertyName": token}))
    return node("tokenMap", children=children)


# The tool scripts run with the first shell Execute finds (csh, tcsh, sh, bash), so they are
# plain command lines valid in all of them.  The program each one runs is a property of its node
# (plotProgram, cappProgram, marsProgram); where it is not installed the run fails and its
# process panel shows why.

PSC2D_TEMPLATE = """# PostScript contour plot of ${projectName} for ${userName}, written ${dateCreated}
# data ${expFileName}, axes ${xAxisName} ${yAxisName}, planes ${firstSlice} to ${lastSlice}
${plotProgram} -in ${expFileName} -out ${psFileName} -xAxis ${xAxisName} -yAxis ${yAxisName} \\
   -xRange ${xMinPPM} ${xMaxPPM} -yRange ${yMinPPM} ${yMaxPPM} \\
   -level ${threshold} -mult ${multiplier} -pos ${positiveOnly} -neg ${negativeOnly} \\
   -first ${firstSlice} -last ${lastSlice} -swapXY ${switchXYAxis} \\
   -font ${fontStyle} ${fontSize} -thick ${contourThick} -grid ${gridPattern} \\
   -margins ${topMargin} ${leftMargin} ${bottomMargin} ${rightMargin} \\
   -portrait ${viewInPortrait} -append ${appendFile} -showPage ${showPage}
"""

PSC2D_TOKENS = ["projectName", "userName", "dateCreated", "expFileName", "psFileName",
                "plotProgram", "threshold", "multiplier", "positiveOnly", "negativeOnly",
                "firstSlice", "lastSlice", "switchXYAxis", "fontStyle", "fontSize",
                "contourThick", "gridPattern", "topMargin", "leftMargin", "bottomMargin",
                "rightMargin", "viewInPortrait", "appendFile", "showPage",
                ("xAxisName", "axisName", 0), ("yAxisName", "axisName", 1),
                ("xMinPPM", "minRangePPM", 0), ("xMaxPPM", "maxRangePPM", 0),
                ("yMinPPM", "minRangePPM", 1), ("yMaxPPM", "maxRangePPM", 1)]


class PSC2DNode(NodeClass):
    """A PostScript contour plot (ShowPSContour2DPanel): script template, its tokens and the
    settings the plot panel starts with (ShowPSContour2DPanel adds those of the spectrum)."""
    defaultName = "Full2D"

    def build(self, name):
        return node(name, props={"templateText": PSC2D_TEMPLATE, "plotProgram": "pscontour",
                                 "psFileName": "contour2D.ps", "scriptFileName": "psc.com",
                                 "fontStyle": "Helvetica", "fontSize": 10.0,
                                 "contourThick": 0.5, "gridPattern": "1 3",
                                 "topMargin": 1.0, "leftMargin": 1.0, "bottomMargin": 1.0,
                                 "rightMargin": 1.0, "viewInPortrait": 0, "appendFile": 0,
                                 "showPage": 1, "showProcessPanel": True,
                                 "dateCreated": "-"},
                    children=[tokenMapNode(PSC2D_TOKENS)])


MARS_INPUT_TEMPLATE = """# Mars input for ${moleculeName}, written ${dateCreated}
sequence:       ${sequenceFileName}
secondary:      ${psiPredFileName}
csTab:          ${csTabFileName}
deuterated:     ${deuterated}
rand_coil:      0
fragSize:       ${fragSize}
fixConn:        0
fixAss:         ${fixAssFileName}
pdb:            0
resolution:     0
"""

MARS_RUN_TEMPLATE = """# Mars backbone assignment of ${moleculeName} (${userName}, ${dateCreated})
${marsProgram} ${inputFileName}
"""


class MarsNode(NodeClass):
    """A Mars backbone assignment run (ShowMarsPanel): input and run templates and their tokens;
    ShowMarsPanel names the files after the molecule, in the folder mars."""
    defaultName = "mars.inp"

    def build(self, name):
        return node(name, props={"inputTemplate": MARS_INPUT_TEMPLATE,
                                 "runTemplate": MARS_RUN_TEMPLATE,
                                 "marsProgram": "runmars",
                                 "inputFileName": name,
                                 "deuterated": 0, "fragSize": 5,
                                 "fixAssFileName": "NO",
                                 "scriptFileName": "mars.com",
                                 "sequenceFileName": "sequence.fasta",
                                 "dateCreated": "-"},
                    children=[tokenMapNode(["sequenceFileName", "psiPredFileName", "csTabFileName",
                                            "deuterated", "fragSize", "fixAssFileName",
                                            "moleculeName", "inputFileName", "userName",
                                            "dateCreated", "marsProgram"])])


CAPP_TEMPLATE = """# CAPP automatic peak pick of ${projectName} for ${userName}
# data ${expFileName}, planes ${firstSlice} to ${lastSlice}, results ${path}/${fileName}
${cappProgram} -in ${expFileName} -out ${path}/${fileName} -level ${threshold} \\
   -minLevels ${minContourLevels} -maxRMS ${maxRMSFit} -radiusRatio ${minRadiusRatio} ${maxRadiusRatio} \\
   -xRange ${xMinPPM} ${xMaxPPM} -yRange ${yMinPPM} ${yMaxPPM} \\
   -xRadius ${xMinRadiusHz} ${xMaxRadiusHz} -yRadius ${yMinRadiusHz} ${yMaxRadiusHz} \\
   -maxCircumferenceDev ${maxCircumferenceDev} -first ${firstSlice} -last ${lastSlice}
"""


class CappAutoNode(NodeClass):
    """A CAPP automatic peak pick (ShowCappPanel): script template, its tokens, results file."""
    defaultName = "auto"

    def build(self, name):
        return node(name, props={"templateText": CAPP_TEMPLATE, "cappProgram": "capp",
                                 "scriptFileName": "capp.com", "path": ".", "fileName": "capp.ASG",
                                 "minContourLevels": 3, "maxRMSFit": 0.1, "minRadiusRatio": 0.5,
                                 "maxRadiusRatio": 2.0, "maxCircumferenceDev": 0.2,
                                 "showProcessPanel": True},
                    children=[tokenMapNode(["projectName", "expFileName", "userName", "path",
                                            "fileName", "firstSlice", "lastSlice", "threshold",
                                            "minContourLevels", "maxRMSFit", "minRadiusRatio",
                                            "maxRadiusRatio", "maxCircumferenceDev",
                                            "cappProgram",
                                            ("xMinPPM", "minRangePPM", 0),
                                            ("xMaxPPM", "maxRangePPM", 0),
                                            ("yMinPPM", "minRangePPM", 1),
                                            ("yMaxPPM", "maxRangePPM", 1),
                                            ("xMinRadiusHz", "minRadiusHz", 0),
                                            ("xMaxRadiusHz", "maxRadiusHz", 0),
                                            ("yMinRadiusHz", "minRadiusHz", 1),
                                            ("yMaxRadiusHz", "maxRadiusHz", 1)])])


# ----------------------------------------------------------------------
#  PyTreeNode: the .py study format
# ----------------------------------------------------------------------

def _isValueDict(nodeDict):
    return "setProperty.userObject" in nodeDict and not nodeDict.get("nodes")


def _nodeClassOf(userData):
    """The Java node class of a PythonTreeNodeWriter entry (the writer names no class)."""
    nodes = userData.get("nodes") or []
    if not nodes:
        if "setProperty.userObject" in userData:
            return ValueNode_V1
        return ParentNode_V1
    if not all([_isValueDict(child) for child in nodes]):
        return ParentNode_V1
    if "componentType" in (userData.get("metaData") or {}):
        return ListPropertyNode_V1
    if all(["setProperty.name" in child for child in nodes]):
        return MapPropertyNode_V1
    if 1 == len(nodes):
        return SinglePropertyNode_V1
    return ListPropertyNode_V1


class PyTreeNode:
    """A node of the .py format: setProperty.name/dialogName/userObject, childTypes, metaData, nodes."""

    def __init__(self, userData):
        self.javaObject = _nodeClassOf(userData)()
        nmrObject.applyNodeKeys(self.javaObject, userData)


classByName = {
    "DefaultsMasterModelNode": DefaultsMasterModelNode,
    "ConfigDefaultNodes": ConfigDefaultNodes,
    "StudyExpNameNode": StudyExpNameNode,
    "ExpGroupNode": ExpGroupNode,
    "LinkedGroupNode": LinkedGroupNode,
    "WindowNode": WindowNode,
    "PyTreeNode": PyTreeNode,
    "PSC2DNode": PSC2DNode,
    "MarsNode": MarsNode,
    "CappAutoNode": CappAutoNode,
}

for _template in STUDY_TEMPLATES:
    _exp, _props = _templateClasses(_template)
    classByName[_template.expNodePyClass] = _exp
    classByName[_template.propNodePyClass] = _props

for _entityType, _types, _builder, _default in (
        ("Molecules", MOLECULE_TYPES, _moleculeBuilder, "Molecule"),
        ("Assign Tables", ASSIGN_TABLE_TYPES, _assignTableBuilder, "AssignTable"),
        ("Structures", STRUCTURE_TYPES, _structureBuilder, "Structure")):
    for _subType, _text in _types:
        _name = _entityClassName(_entityType, _subType)
        classByName[_name] = _entityClass(_name, _default, _builder(_subType))

for _entityType, _subType, _text, _panel, _pyClass in RESULTS_TABLE_TYPES:
    classByName[_pyClass] = _entityClass(_pyClass, _subType, _tableBuilder(_subType))

del _template, _exp, _props, _entityType, _types, _builder, _default, _subType, _text, _name
del _panel, _pyClass
