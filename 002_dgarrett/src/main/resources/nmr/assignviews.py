"""Views of assignments: the shift tables and the assigned peaks of a shown study.

PythonWindowsWriter writes them in a window's "Name-PeakPick" view (a SplitPane of the user tables
and the AssignPeakTable); the shift tables are also view types (pyClassByName).

  PeakAveragedShifts  a shift table (tableName "<table>@<molecule>"): one row per moiety (residue
                      or spin system) with its residue name, id and a table of its shifts (atom,
                      ppm, number of peaks averaged, rms); the rows follow the table's changes.
                      The atom ID buttons re-assign a shift (ShiftAtomIDButtonPopup) and the
                      moiety buttons open the moiety's menu (MoietyButtonPopup)
  AssignPeakTable     the peaks of the experiments of the linked groups linkedName: ID, position
                      per axis (peakPosition: one column per axis, named by axisNameList), the
                      assignment button (PeakPickSiadAssign: label of the assignment; a click opens
                      the AssignmentDetailPanel of the peak), intensity and label.  assignTable
                      {deviation [...]} adds, per axis, the deviation of the peak from the shift of
                      its assigned atom (AssignmentDeviation in the peak's assignment table)
  BackboneAssignTable the backbone assign map of a table: one row per residue with the moiety
                      mapped to it (BackboneAssignTableModel, MoietyButtonInBAM, ShiftPPMInBAM)

Every table's popup menu copies the table as text to the clipboard (CopyJTableList).
"""

from __future__ import absolute_import

import jarray
from java.awt import BorderLayout, Dimension
from java.lang import String as JString
from java.util import ArrayList
from javax.swing import JButton, JPanel, JScrollPane, JLabel

from gov.nih.dgarrett.jecand.graphics.table import ComponentTable, FoldedColumnModel
from gov.nih.dgarrett.jecand.graphics.table import MoietyIDColumn, ResidueNameColumn
from gov.nih.dgarrett.jecand.utility import CStyleFormat
from gov.nih.dgarrett.nmr.graphics.table import ShiftTableModel, AssignedAtomColumn
from gov.nih.dgarrett.nmr.graphics.table import ShiftAtomNameColumn, ShiftPPMColumn
from gov.nih.dgarrett.nmr.graphics.table import ShiftCountColumn, ShiftRMSColumn
from gov.nih.dgarrett.nmr.graphics.table import PeakPickTableModel, PeakPickID, PeakPickPosition
from gov.nih.dgarrett.nmr.graphics.table import PeakPickIntensity, PeakPickLabel
from gov.nih.dgarrett.nmr.graphics.table import PeakPickSiadAssign, PeakPickAssignment
from gov.nih.dgarrett.nmr.graphics.table import AssignmentToSiad, AssignmentDeviation
from gov.nih.dgarrett.nmr.graphics.dialog import NewAssignResultsPanel

import nmr.object as pyobject
import nmr.molecule as molecule
import nmr.assigner as assigner

TABLE_SIZE = Dimension(560, 360)


def _names(value):
    if value is None:
        return []
    if isinstance(value, basestring):
        return [value]
    return list(value)


def _scroll(table, size=TABLE_SIZE):
    scrollPane = JScrollPane(table)
    scrollPane.setColumnHeaderView(table.getHeader())
    scrollPane.setPreferredSize(size)
    return scrollPane


def _newTable(model):
    columnModel = FoldedColumnModel()
    columnModel.setColumnsOnLine([model.getColumnCount()])
    table = ComponentTable(model, columnModel)
    table.setShowGrid(True)
    return table


def projectsOfLinkedNames(context, linkedNames):
    """The projects of fully or partially linked group names (all projects when none given)."""
    names = []
    for linkedName in _names(linkedNames):
        partially = context.partially.get(linkedName)
        if partially is not None:
            names.extend(partially.linkedNames)
        else:
            names.append(linkedName)
    if not names:
        return context.projectsOfLinked(None)
    projects = []
    for name in names:
        for project in context.projectsOfLinked(name):
            if project not in projects:
                projects.append(project)
    return projects


# ----------------------------------------------------------------------
#  shift tables
# ----------------------------------------------------------------------

class PeakAveragedShifts:
    """The shifts of an assign table, one row per moiety (see module doc)."""

    def __init__(self, userData):
        self.context = userData.get("__study")
        self.name = userData.get("name")
        self.tableName = userData.get("tableName")
        table = molecule.findAssignTable(self.context, self.tableName)
        if table is None:
            raise NameError("nmr.assignviews.PeakAveragedShifts: no assign table %s" % self.tableName)
        self.table = table
        self.shiftTable = table.shiftTable
        study = table.molecule.study
        self.model = ShiftTableModel()
        self.model.setStudy(study)
        self.model.setData(ArrayList())
        residueName = ResidueNameColumn()
        residueName.setStudy(study)
        residueName.setNameFormat(table.molecule.nameFormat)
        self.model.addColumnValues(residueName)
        moietyID = MoietyIDColumn()
        self.model.addColumnValues(moietyID)
        self.atoms = AssignedAtomColumn()
        self.atoms.setShiftTable(self.shiftTable)
        atomName = ShiftAtomNameColumn()
        atomName.setStudy(study)
        ppm = ShiftPPMColumn()
        ppm.setFormatString("%8.3f")
        count = ShiftCountColumn()
        rms = ShiftRMSColumn()
        rms.setFormatString("%6.3f")
        inner = [atomName, ppm, count, rms]
        self.atoms.setColumnValues("all", inner)
        innerModel = FoldedColumnModel()
        innerModel.setColumnsOnLine([len(inner)])
        self.atoms.setColumnModel(innerModel)
        self.model.addColumnValues(self.atoms)
        self.jtable = _newTable(self.model)
        self.atoms.setRootTable(self.jtable)
        shifts = self.shiftTable.getShifts()
        self.model.initFromDataServer(shifts)
        shifts.addPropertyChangeListener(self.model)
        self.javaObject = _scroll(self.jtable)

    def rowCount(self):
        return self.model.getRowCount()

    def menus(self):
        return []


# ----------------------------------------------------------------------
#  peaks with their assignments
# ----------------------------------------------------------------------

class AssignPeakTable:
    """The assigned peaks of the linked groups linkedName (see module doc)."""

    def __init__(self, userData):
        self.context = userData.get("__study")
        self.name = userData.get("name")
        self.projects = [project for project in
                         projectsOfLinkedNames(self.context, userData.get("linkedName"))
                         if project.peakServer is not None]
        self.model = PeakPickTableModel()
        self.model.setData(ArrayList())
        self.model.addColumnValues(PeakPickID())
        positions = userData.get("peakPosition")
        if not positions and self.projects:
            positions = [{"setProperty.name": name, "axisNameList": [name],
                          "setProperty.formatString": "%7.3f", "setProperty.units": "PPM"}
                         for name in self.projects[0].axisName]
        self.positions = []
        for position in positions or []:
            column = PeakPickPosition()
            pyobject.setJavaProperties(column, position, skip=("width",))
            axisNames = list(position.get("axisNameList") or [position.get("setProperty.name")])
            for project in self.projects:
                column.setRefParams(project.projectName, project.refParams)
                for axisName in axisNames:
                    if project.refParams.getAxis(axisName) >= 0:
                        column.setAxisName(project.projectName, axisName)
                        break
            self.model.addColumnValues(column)
            self.positions.append(column)
        self.assignColumn = PeakPickSiadAssign()
        self.assignColumn.setValueClass(JButton)
        self.assignColumn.setNewAssignResults(NewAssignResultsPanel())
        self.assignmentColumn = None
        self.registerAssigners()
        self.model.addColumnValues(self.assignColumn)
        deviation = (userData.get("assignTable") or {}).get("deviation")
        if deviation:
            self.addAssignmentTable(deviation)
        intensity = PeakPickIntensity()
        intensity.setFormatter(CStyleFormat("%10.3e"))
        self.model.addColumnValues(intensity)
        self.model.addColumnValues(PeakPickLabel())
        self.jtable = _newTable(self.model)
        if self.assignmentColumn is not None:
            self.assignmentColumn.setRootTable(self.jtable)
        for project in self.projects:
            iterator = project.peakServer.iterator()
            while iterator.hasNext():
                self.model.putData(iterator.next())
            project.peakServer.addPropertyChangeListener(self.model)
        size = pyobject.resolveValue(userData.get("size"))
        self.javaObject = _scroll(self.jtable, size if isinstance(size, Dimension) else TABLE_SIZE)

    def registerAssigners(self):
        """Hands the assignment column each project's name format, assigners and tables."""
        for project in self.projects:
            made = assigner.assignerOf(project)
            if made is None:
                project.assignerFor(self.context)
                made = assigner.assignerOf(project)
            if made is None:
                continue
            name = project.projectName
            self.assignColumn.setNameFormat(name, made.nameFormat)
            self.assignColumn.setAssigners(name, made.chains)
            self.assignColumn.setRefParams(name, project.refParams)
            self.assignColumn.setShiftTable(name, made.shiftTable)
            self.assignColumn.setExpRangeTable(name, made.molecule.expectedRanges)
            self.assignColumn.setSegment(name, made.molecule.segment)

    def addAssignmentTable(self, deviation):
        """The peak's assignment as a table: its atoms (AssignmentToSiad) and, per axis of
        deviation [{axisNameList}], the deviation of the peak from the assigned shift."""
        column = PeakPickAssignment()
        for project in self.projects:
            made = assigner.assignerOf(project)
            if made is None:
                continue
            columns = []
            siad = AssignmentToSiad()
            siad.setNameFormat(made.nameFormat)
            columns.append(siad)
            for entry in deviation:
                axisNames = [name for name in list(entry.get("axisNameList") or [])
                             if project.refParams.getAxis(name) >= 0]
                if not axisNames:
                    continue
                dev = AssignmentDeviation()
                dev.setName("d" + axisNames[0])
                dev.setAxisName(axisNames[0])
                dev.setRefParams(project.refParams)
                dev.setShiftTable(made.shiftTable)
                dev.setStudy(made.study)
                columns.append(dev)
            column.setColumnValues(project.projectName, columns)
        innerModel = FoldedColumnModel()
        self.model.addColumnValues(column)
        self.assignmentColumn = column

    def peakRows(self):
        return self.model.getRowCount()

    def menus(self):
        return []


# ----------------------------------------------------------------------
#  the Name-PeakPick view of the Table window
# ----------------------------------------------------------------------

def _child(parent, name):
    node = parent.getChildWithName(name)
    if node is None:
        from gov.nih.dgarrett.jecand.graphics.tree import ParentNode_V1
        node = parent.createNamedNode(None, name, ParentNode_V1)
    return node


def completeNamePeakPick(expNodes):
    """Gives the Table window of a study whose experiments use an assign table the global view
    Name-PeakPick (PythonWindowsWriter: the shift tables above the AssignPeakTable), with, under
    maxDimCount/<n>/id/<axis>, the axis names of each peak table column (the axisOnTable of the
    experiments' assigners) and their formats.  Settings already there are kept."""
    from gov.nih.dgarrett.jecand.utility import Main
    masterModel = Main.getMasterModel()
    byStudy = {}
    for exp in expNodes:
        if masterModel.expNodeToPropertyNode(exp, "Assign Tables") is None:
            continue
        assignerNode = exp.getChildWithName("Assigner")
        if assignerNode is None or not assignerNode.getBooleanProperty("useAssignments", False):
            continue
        axisOnTable = assignerNode.getProperties("axisOnTable")
        if not axisOnTable:
            continue
        formats = assignerNode.getPropertyMap("axisFormatString") or {}
        studyNode = masterModel.getRootStudyNode(exp)
        if studyNode is None:
            continue
        byStudy.setdefault(studyNode, []).append((list(axisOnTable), formats))
    for studyNode in byStudy.keys():
        entries = byStudy[studyNode]
        props = studyNode.getChildWithName("Properties")
        graphics = props.getChildWithName("Graphics") if props is not None else None
        windows = graphics.getChildWithName("Windows") if graphics is not None else None
        table = windows.getChildWithName("Table") if windows is not None else None
        if table is None:
            continue
        count = max([len(axes) for axes, formats in entries])
        idNode = _child(_child(_child(_child(_child(table, "globalViews"), "Name-PeakPick"),
                                      "maxDimCount"), str(count)), "id")
        for axis in range(count):
            column = _child(idNode, str(axis))
            if column.getProperties("axisNames"):
                continue
            names = []
            fmt = None
            for axes, formats in entries:
                if axis < len(axes) and axes[axis] not in names:
                    names.append(axes[axis])
                    fmt = fmt or formats.get(axes[axis])
            pyobject.setNodeProperty(column, "axisNames", names)
            pyobject.setNodeProperty(column, "positionFormat", fmt or "%7.3f")
            pyobject.setNodeProperty(column, "positionUnits", "PPM")
            pyobject.setNodeProperty(column, "deviationFormat", "%6.3f")
            pyobject.setNodeProperty(column, "deviationUnits", "PPM")


# ----------------------------------------------------------------------
#  registries
# ----------------------------------------------------------------------

viewClassByName = {
    "PeakAveragedShifts": PeakAveragedShifts,
    "AssignPeakTable": AssignPeakTable,
}


class PeakAveragedShiftsType:
    """View type: the shifts of the linked group's assign table."""
    name = "PeakAveragedShifts"
    useBaseRegion = False


class AssignPeakTableType:
    """View type: the linked group's peaks with their assignments."""
    name = "AssignPeakTable"
    useBaseRegion = False


pyClassByName = {
    "PeakAveragedShifts": PeakAveragedShiftsType,
    "AssignPeakTable": AssignPeakTableType,
}
