"""nmr.configTree: the Defaults tree, the study templates and the config node classes (python.md 4).

Every class here is an old-style class built by gui.createFromPyMap as X(userData); its javaObject
is a plain Java node tree (ParentNode_V1, property and value nodes holding String, Integer,
Double, Boolean, String[]/Integer[]/Double[] and java.util.HashMap) that XStream saves in .xipp
files. "setProperty.name" renames the node; "metaData", "childTypes" and "nodes" are applied after
the class built its tree (nmr.object.applyNodeKeys).

  DefaultsMasterModelNode   Defaults/{version, paths, xipp/<EntityType>/<subType>}
  ConfigDefaultNodes        file node: Studies/<study>/{Experiments, Properties}
  <subType>ExpNodes         experiment templates (expNodePyClass of a Studies subtype)
  <subType>PropertiesNode   Properties templates (propNodePyClass)
  StudyExpNameNode          one experiment (python.md 4.4)
  PyTreeNode                a node of the .py study format (PythonTreeNodeWriter)
  PSC2DNode, MarsNode, CappAutoNode, SingleExponentialRateNode, the entity classes of the
  Molecules, Assign Tables, Structures and results-table subtypes, and ExpGroupNode (the group
  that "New Linked Group" adds under Experiments).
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
    """An experiment (python.md 4.4): data file, peak file, contours, extrema, assigner, links."""
    assignerMeta = {"residueAtomFilterEnabled": False, "residueRangeEnabled": False}
    if assignType is not None:
        assignerMeta["type"] = assignType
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
                    node("Assigner", props={"useAssignments": False}, meta=assignerMeta),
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
    return node("Experiments", dialogName=EXPERIMENTS_PANEL,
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
    """A linked group of Graphics/Linked; with windowViews it is fully linked."""
    children = []
    if views:
        children.append(node("windowViews", children=viewNodes("ViewPeaks")))
    elif emptyViews:
        children.append(node("windowViews"))
    return node(name, props=props, meta=meta, dialogName=NODE_PANEL, children=children)


def windowNode(name, x, y):
    return node(name, props={"location": [x, y], "enabled": 1},
                meta={"type": "FrameWithMenu"}, dialogName=NODE_PANEL)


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
    """Properties (python.md 4.3): entity containers, results tables, Graphics/{Windows, Linked}.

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
            node("Windows", dialogName=NODE_PANEL, children=[windowNode("Canvas", 0, 0),
                                                            windowNode("Table", 620, 0)]),
            node("Linked", dialogName=NODE_PANEL, children=linkedNodes),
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
    """

    def __init__(self, subType, description, templateName, panel, group, expNames=(),
                 assignType=None, linkedViews=True, linkedProps=None, sosTableType=None,
                 tables=(), defaultLinked=True, groupTable=None, ownLinked=True):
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
        self.expNodePyClass = subType + "ExpNodes"
        self.propNodePyClass = subType + "PropertiesNode"

    def experiments(self):
        return groupNode(self.group, self.subType, self.expNames, self.linkedName(), self.assignType)

    def linkedName(self):
        if not self.ownLinked or self.sosTableType is not None:
            return "Default"
        return self.group

    def properties(self):
        linked = []
        meta = {}
        if self.sosTableType is not None:
            meta["seriesListName"] = "mySeries"
            linked.append(linkedNode("mySeries", views=False, emptyViews=True,
                                     props={"tableType": self.sosTableType}))
        elif self.linkedName() != "Default":
            linked.append(linkedNode(self.linkedName(), views=self.linkedViews,
                                     props=self.linkedProps))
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
        return propertiesNode(linked, meta, tables, tableNodes)

    def defaultsNode(self):
        return node(self.subType, props={
            "description": self.description,
            "templateName": self.templateName,
            "panelClassName": DIALOG + self.panel,
            "expNodePyClass": self.expNodePyClass,
            "propNodePyClass": self.propNodePyClass})


STUDY_TEMPLATES = [
    StudyTemplate("1", "Single NMR experiment", "Single Experiment",
                  "SingleExperimentPanel", "Single", ["Exp"], ownLinked=False),
    StudyTemplate("expSeries", "Series of NMR experiments (relaxation, titration, ...)",
                  "Experiment Series", "ExpSeriesStudyPanel", "series",
                  assignType="15N-HSQC-NoNew", linkedViews=False,
                  linkedProps={"tableType": "Exp Series Tables"}),
    StudyTemplate("seriesOfSeries", "Series of experiment series", "Series of Series",
                  "SeriesOfSeriesPanel", "series", sosTableType="Exp Series Tables"),
    StudyTemplate("multiPoint", "Rates derived from multi-point experiment series",
                  "Multi-Point Derived Study", "MultiPointDerivedStudy", "series",
                  sosTableType="Rate Tables"),
    StudyTemplate("twoPointRate", "Relaxation rates from two time points", "Two-Point Rate Study",
                  "TwoPointRateStudy", "twoPoint", ["t1", "t2"], "15N-HSQC-NoNew",
                  sosTableType="Rate Tables"),
    StudyTemplate("twoPointDeltaRate", "Delta R2 from two-point reference and test series",
                  "Two-Point Delta Rate Study", "TwoPointDeltaRateStudy", "twoPoint",
                  ["ref_t1", "ref_t2", "test_t1", "test_t2"], "15N-HSQC-NoNew",
                  sosTableType="DeltaRate Tables"),
    StudyTemplate("twoPointArtsy", "ARTSY couplings from two-point series",
                  "Two-Point ARTSY Study", "TwoPointArtsyStudy", "twoPoint", ["ref", "attenuated"],
                  "15N-HSQC-NoNew", sosTableType="Coupling Tables"),
    StudyTemplate("pre", "PRE Gamma2 from dia- and paramagnetic two time points",
                  "PRE Two-Time-Point Study", "PreTwoTimePointPanel", "pre",
                  ["dia_t1", "dia_t2", "para_t1", "para_t2"], "15N-HSQC-NoNew",
                  groupTable=("Gamma2 Tables", "TwoTimePointAssignedPeaks")),
    StudyTemplate("artsy", "ARTSY coupling constants (reference and attenuated)",
                  "ARTSY Coupling Study", "ArtsyCouplingPanel", "artsy", ["ref", "attenuated"],
                  "15N-HSQC", groupTable=("Coupling Tables", "ArtsyAssignedPeaks")),
    StudyTemplate("fastExchange", "Fast exchange titration", "Fast Exchange Titration",
                  "FastExchangeTitrationPanel", "titration", ["titration1", "titration2"],
                  "15N-HSQC"),
    StudyTemplate("linkedGroups", "Linked groups of NMR experiments", "Linked Groups",
                  "LinkedGroupListPanel", "group1", ["Exp"], defaultLinked=False),
    StudyTemplate("relaxation", "Relaxation study of linked experiment groups",
                  "Relaxation Study", "RelaxationStudyPanel", "relax", ["Exp"], "15N-HSQC",
                  tables=["Rate Tables"], defaultLinked=False),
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
    """A file node (python.md 4.2): Studies/Study/{Experiments/<group>/<exp>, Properties}."""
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
    """Defaults/{version, paths, xipp/<EntityType>/<subType>} (python.md 4.1)."""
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
    """tokenMap of a script template: ${token} stands for the node's property of the same name
    (Tokens.replaceVariablesInText)."""
    return node("tokenMap", children=[node(token, props={"propertyName": token}) for token in tokens])


PSC2D_TEMPLATE = """#!/bin/csh -f
# PostScript contour plot of ${projectName} (${expFileName}) for ${userName}
# The plot program is named by the environment variable XIPP_PSCONTOUR.
if ( ! $?XIPP_PSCONTOUR ) then
   echo "Set XIPP_PSCONTOUR to the PostScript contour plot program"
   exit 1
endif
$XIPP_PSCONTOUR -in ${expFileName} -out ${psFileName} -sign ${signFilter} \\
   -slices ${firstSlice} ${lastSlice} -font ${fontStyle} ${fontSize}
"""


class PSC2DNode(NodeClass):
    """A PostScript contour plot (ShowPSContour2DPanel): script template, its tokens, file names."""
    defaultName = "Full2D"

    def build(self, name):
        return node(name, props={"templateText": PSC2D_TEMPLATE, "psFileName": "contour2D.ps"},
                    children=[tokenMapNode(["projectName", "expFileName", "userName", "psFileName",
                                            "signFilter", "firstSlice", "lastSlice", "fontStyle",
                                            "fontSize"])])


MARS_INPUT_TEMPLATE = """sequence:       ${sequenceFileName}
secondary:      ${psiPredFileName}
csTab:          ${csTabFileName}
deuterated:     ${deuterated}
fragSize:       ${fragSize}
fixAss:         ${fixAssFileName}
"""

MARS_RUN_TEMPLATE = """#!/bin/csh -f
# MARS backbone assignment of ${moleculeName}
runmars ${inputFileName}
"""


class MarsNode(NodeClass):
    """A MARS backbone assignment run (ShowMarsPanel): input and run templates and their tokens."""
    defaultName = "mars.inp"

    def build(self, name):
        return node(name, props={"inputTemplate": MARS_INPUT_TEMPLATE,
                                 "runTemplate": MARS_RUN_TEMPLATE,
                                 "scriptFileName": "mars.com",
                                 "sequenceFileName": "sequence.fasta"},
                    children=[tokenMapNode(["sequenceFileName", "psiPredFileName", "csTabFileName",
                                            "deuterated", "fragSize", "fixAssFileName",
                                            "moleculeName", "inputFileName"])])


CAPP_TEMPLATE = """#!/bin/csh -f
# CAPP automatic peak pick of ${projectName} (${expFileName}) for ${userName}
capp -in ${expFileName} -out ${path}/${fileName} -slices ${firstSlice} ${lastSlice}
"""


class CappAutoNode(NodeClass):
    """A CAPP automatic peak pick (ShowCappPanel): script template, its tokens, results file."""
    defaultName = "auto"

    def build(self, name):
        return node(name, props={"templateText": CAPP_TEMPLATE, "scriptFileName": "capp.com",
                                 "path": ".", "fileName": "capp.ASG"},
                    children=[tokenMapNode(["projectName", "expFileName", "userName", "path",
                                            "fileName", "firstSlice", "lastSlice"])])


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
