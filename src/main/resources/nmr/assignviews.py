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
                      its assigned atom (AssignmentDeviation in the peak's assignment table).
                      With an assigner's distance filter: the distance in the models of the
                      assigned atoms (PeakPickDistance) and of each candidate in the detail
                      dialog (AssignMinDistanceFound)
  BackboneAssignTable the backbone assign map of a table: one row per residue with the moiety
                      mapped to it (BackboneAssignTableModel, MoietyButtonInBAM, ShiftPPMInBAM);
                      the buttons' menus assign, unassign and undo, its Backbone menu
                      opens the map's status window (ShowAssignBBPanel)

Every table's popup menu copies the table as text to the clipboard (CopyJTableList).

The peak tables (AssignPeakTable here, SimplePeakTable of nmr.views) also get, where their
experiments call for them: a symmetry table per peak (addSymmetryColumns), a small contour
plot per peak whose levels refine the peak (addContourColumn) and a sequential strip table
per peak (addSeqStripColumns).
"""

from __future__ import absolute_import

import jarray
from java.awt import BorderLayout, Dimension
from java.lang import String as JString
from java.util import ArrayList
from javax.swing import JButton, JPanel, JScrollPane, JLabel, JMenuItem, JMenu

from gov.nih.dgarrett.jecand.graphics.table import ComponentTable, FoldedColumnModel
from gov.nih.dgarrett.jecand.graphics.table import MoietyIDColumn, ResidueNameColumn
from gov.nih.dgarrett.jecand.graphics.table import MoietyButtonPopup
from gov.nih.dgarrett.nmr.graphics.table import ShiftAtomIDButtonPopup
from gov.nih.dgarrett.nmr.graphics.actions import AssignTableSelectAtom, AssignTableSelectMoiety
from gov.nih.dgarrett.jecand.utility import CStyleFormat
from gov.nih.dgarrett.nmr.graphics.table import ShiftTableModel, AssignedAtomColumn
from gov.nih.dgarrett.nmr.graphics.table import ShiftAtomNameColumn, ShiftPPMColumn
from gov.nih.dgarrett.nmr.graphics.table import ShiftCountColumn, ShiftRMSColumn
from gov.nih.dgarrett.nmr.graphics.table import PeakPickTableModel, PeakPickID, PeakPickPosition
from gov.nih.dgarrett.nmr.graphics.table import PeakPickIntensity, PeakPickLabel
from gov.nih.dgarrett.nmr.graphics.table import PeakPickSiadAssign, PeakPickAssignment
from gov.nih.dgarrett.nmr.graphics.table import AssignmentToSiad, AssignmentDeviation
from gov.nih.dgarrett.nmr.graphics.table import PeakPickDistance, AssignMinDistanceFound
from gov.nih.dgarrett.nmr.graphics.dialog import NewAssignResultsPanel
from gov.nih.dgarrett.nmr.graphics.table import BackboneAssignTableModel, MoietyButtonInBAM
from gov.nih.dgarrett.nmr.graphics.table import ShiftPPMInBAM
from gov.nih.dgarrett.nmr.graphics.event import UpdateBackboneAssignMenu
from gov.nih.dgarrett.nmr.assignment.actions import UnassignBackboneResidue
from gov.nih.dgarrett.nmr.graphics.actions import ManualAssignResidue, ManualAssignMoiety
from gov.nih.dgarrett.nmr.graphics.actions import ShowAssignBBPanel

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
    import nmr.data as data
    return data.withoutSliceCmpr(projects)


def linkedTableName(context, userData):
    """The assign table of the experiments of the view's linked group (a view type chosen for a
    linked group names no table)."""
    for project in projectsOfLinkedNames(context, userData.get("linkedName")):
        tableName = (getattr(project, "assigner", None) or {}).get("tableName")
        if tableName:
            return tableName
    return None


# ----------------------------------------------------------------------
#  shift tables
# ----------------------------------------------------------------------

class PeakAveragedShifts:
    """The shifts of an assign table, one row per moiety (see module doc)."""

    def __init__(self, userData):
        self.context = userData.get("__study")
        self.name = userData.get("name")
        self.tableName = userData.get("tableName") or linkedTableName(self.context, userData)
        table = molecule.findAssignTable(self.context, self.tableName)
        if table is None:
            raise NameError("nmr.assignviews.PeakAveragedShifts: no assign table %s" % self.tableName)
        self.table = table
        self.shiftTable = table.shiftTable
        study = table.molecule.study
        self.model = ShiftTableModel()
        self.model.setStudy(study)
        self.model.setData(ArrayList())
        segment = table.molecule.segment
        residueName = ResidueNameColumn()
        residueName.setStudy(study)
        residueName.setNameFormat(table.molecule.nameFormat)
        residueName.setWidth(60)
        # the moiety button: its menu moves the moiety's shifts to another moiety
        moietyButton = MoietyButtonPopup()
        moietyButton.setName("Residue")
        moietyButton.setStudy(study)
        moietyButton.setManagedColumn(residueName)
        selectMoiety = AssignTableSelectMoiety("Move Shifts to Moiety ...")
        selectMoiety.setShiftTable(self.shiftTable)
        selectMoiety.setStudy(study)
        selectMoiety.setSegment(segment)
        moietyButton.setMenuItems("all", [JMenuItem(selectMoiety)])
        moietyButton.setWidth(70)
        self.model.addColumnValues(moietyButton)
        moietyID = MoietyIDColumn()
        moietyID.setWidth(60)
        self.model.addColumnValues(moietyID)
        self.atoms = AssignedAtomColumn()
        self.atoms.setShiftTable(self.shiftTable)
        atomName = ShiftAtomNameColumn()
        atomName.setStudy(study)
        atomName.setWidth(70)
        # the atom button: its menu re-assigns the shift to another atom
        atomButton = ShiftAtomIDButtonPopup()
        atomButton.setStudy(study)
        atomButton.setShiftTable(self.shiftTable)
        atomButton.setManagedColumn(atomName)
        selectAtom = AssignTableSelectAtom("Re-assign Shift to Atom ...")
        selectAtom.setShiftTable(self.shiftTable)
        selectAtom.setStudy(study)
        selectAtom.setSegment(segment)
        atomButton.setMenuItems("all", [JMenuItem(selectAtom)])
        atomButton.setWidth(80)
        self.atomButton = atomButton
        self.moietyButton = moietyButton
        ppm = ShiftPPMColumn()
        ppm.setFormatString("%8.3f")
        ppm.setWidth(70)
        count = ShiftCountColumn()
        count.setWidth(40)
        rms = ShiftRMSColumn()
        rms.setFormatString("%6.3f")
        rms.setWidth(60)
        # the atom's name beside its ID button (the button's managed column)
        inner = [atomName, atomButton, ppm, count, rms]
        self.atoms.setColumnValues("all", inner)
        innerModel = FoldedColumnModel()
        innerModel.setColumnsOnLine([len(inner)])
        self.atoms.setColumnModel(innerModel)
        self.atoms.setPreferredViewWidth(340)
        self.atoms.setMaxViewHeight(120)
        self.atoms.setWidth(350)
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
        peakID = PeakPickID()
        peakID.setWidth(50)
        self.model.addColumnValues(peakID)
        positions = userData.get("peakPosition")
        if not positions and self.projects:
            positions = [{"setProperty.name": name, "axisNameList": [name],
                          "setProperty.formatString": "%7.3f", "setProperty.units": "PPM"}
                         for name in self.projects[0].axisName]
        self.positions = []
        for position in positions or []:
            column = PeakPickPosition()
            column.setWidth(70)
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
        self.newAssignResults = NewAssignResultsPanel()
        self.newAssignResults.setPreferredViewWidth(450)
        self.assignColumn.setNewAssignResults(self.newAssignResults)
        self.assignColumn.setWidth(110)
        self.assignmentColumn = None
        self.registerAssigners()
        self.model.addColumnValues(self.assignColumn)
        if [made for made in map(assigner.assignerOf, self.projects)
                if made is not None and made.distanceFilter is not None]:
            # the average distance in the models of the assigned atoms (the assigner's filter)
            distance = PeakPickDistance()
            distance.setName("Distance")
            distance.setWidth(60)
            self.model.addColumnValues(distance)
        deviation = (userData.get("assignTable") or {}).get("deviation")
        if deviation:
            self.addAssignmentTable(deviation)
        intensity = PeakPickIntensity()
        intensity.setFormatter(CStyleFormat("%10.3e"))
        intensity.setWidth(80)
        self.model.addColumnValues(intensity)
        label = PeakPickLabel()
        label.setWidth(100)
        self.model.addColumnValues(label)
        self.symmetryColumn = addSymmetryColumns(self.model, self.projects, self.context)
        self.contourColumn = addContourColumn(self.model, self.projects, self.context)
        self.stripColumn = addSeqStripColumns(self.model, self.projects, self.context)
        self.jtable = _newTable(self.model)
        if self.stripColumn is not None:
            self.stripColumn.setRootTable(self.jtable)
        if self.contourColumn is not None:
            self.contourColumn.setTable(self.jtable)
        if self.assignmentColumn is not None:
            self.assignmentColumn.setRootTable(self.jtable)
        if self.symmetryColumn is not None:
            self.symmetryColumn.setRootTable(self.jtable)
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
            self.assignColumn.setPeakServer(name, project.peakServer)
            # the candidates of the assignment detail dialog: one column per axis
            siad = AssignmentToSiad()
            siad.setNameFormat(made.nameFormat)
            columns = [siad]
            if made.distanceFilter is not None:
                columns.append(minDistanceColumn(made))
            self.newAssignResults.setColumnValues(name, columns)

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
        column.setWidth(200)
        column.setPreferredViewWidth(190)
        column.setMaxViewHeight(80)
        self.model.addColumnValues(column)
        self.assignmentColumn = column

    def peakRows(self):
        return self.model.getRowCount()

    def menus(self):
        return []


def minDistanceColumn(made):
    """The candidates' distance column of an assigner with a distance filter: the
    shortest distance in the structure's models between the atoms of its distance axes."""
    column = AssignMinDistanceFound()
    column.setName("Distance")
    column.setWidth(60)
    column.setAtomFromName(made.distanceAxes[0])
    column.setAtomToName(made.distanceAxes[1])
    for model in made.structure.models:
        column.addStructures(model)
    return column


# ----------------------------------------------------------------------
#  symmetry peaks
# ----------------------------------------------------------------------

def symmetryPairs(project):
    """{observed axis name: axis name of the symmetry peak} of an experiment: its type's
    symmetryAxis, else the first two axes of the same nucleus (each the other's)."""
    import nmr.assign
    expType = nmr.assign.pyClassByName.get((getattr(project, "assigner", None) or {}).get("className"))
    pairs = dict(getattr(expType, "symmetryAxis", None) or {})
    pairs = dict([(a, b) for a, b in pairs.items()
                  if project.refParams.getAxis(a) >= 0 and project.refParams.getAxis(b) >= 0])
    if len(pairs) >= 2:
        return pairs
    atomType = getattr(expType, "atomType", None) or {}
    names = list(project.axisName)
    for first in range(len(names)):
        for second in range(first + 1, len(names)):
            nucleus = atomType.get(names[first])
            if nucleus is not None and nucleus == atomType.get(names[second]):
                return {names[first]: names[second], names[second]: names[first]}
    if len(names) >= 2:
        return {names[0]: names[1], names[1]: names[0]}
    return {}


def newSymmetryList(project, context):
    """The default SymmetryList of an experiment (SymmetryColumnValue.putSymmetryListMap): its
    locators, one per assigner rule (AssignPeakPick chain), find in the experiment's extrema the
    candidates of a peak's symmetry peak, within the axes' error ranges (maxDeviation, in points)
    of the peak's position with the symmetryPairs axes exchanged:
      0 AssignedSymmetryLocator       (a peak assigned by "Known Shifts"; the assign table)
      1 ExpectedRangeSymmetryLocator  (a peak assigned by "New Atoms"; the expected ranges)
    An unassigned peak, or the list's useAllSymmetry, uses all symmetry of the first one."""
    from gov.nih.dgarrett.jecand.matrix import SymmetryLocator
    from gov.nih.dgarrett.nmr.assignment import AssignedSymmetryLocator, ExpectedRangeSymmetryLocator
    from gov.nih.dgarrett.nmr.assignment import SymmetryList
    made = assigner.assignerOf(project)
    locators = [newSymmetryLocator(cls, project, made)
                for cls in (AssignedSymmetryLocator, ExpectedRangeSymmetryLocator)]
    symmetryList = SymmetryList()
    symmetryList.setSymmetryLocator(jarray.array(locators, SymmetryLocator))
    return symmetryList


def newSymmetryLocator(cls, project, made):
    """A symmetry locator of class cls for the experiment (see newSymmetryList); made is its
    nmr.assigner.Assigner (None when it has none)."""
    from gov.nih.dgarrett.nmr.assignment import ExpectedRangeSymmetryLocator
    import nmr.data as data
    refParams = project.refParams
    locator = cls()
    locator.setExtremaRefParams(refParams)
    locator.setObservedRefParams(refParams)
    locator.setExtremaMap(project.extremaMap)
    for axis in range(project.dimCount):
        data2User = refParams.getData2User(axis)
        ppmPerPoint = abs(data2User.convertValue(1.0) - data2User.convertValue(0.0))
        error = data.axisErrorRange(project, project.axisName[axis])
        locator.setMaxDeviation(axis, error / ppmPerPoint if ppmPerPoint > 0 else 1.0)
    pairs = symmetryPairs(project)
    for observed in pairs.keys():
        locator.addAxisInSymmetry(observed, pairs[observed])
    if made is not None:
        locator.setShiftTable(made.shiftTable)
        if cls is ExpectedRangeSymmetryLocator:
            locator.setExpectedRangeTable(made.molecule.expectedRanges)
    return locator


def newSymmetryTableColumn():
    """SymmetryColumnValue whose peak tables each get a popup menu item that picks a peak at the
    selected symmetry (PeakPickSymmetry, listening to the table's selection).  The tables of the
    experiments named in canvasProjects (no symmetry canvas: their symmetry lies on their own
    plane) keep the selected symmetry in a SymmetryCanvasSelection instead of moving a symmetry
    canvas (SymmetrySliceSelection)."""
    from javax.swing import JTable, JPopupMenu
    from gov.nih.dgarrett.nmr.graphics.table import SymmetryColumnValue, SymmetryCanvasSelection
    from gov.nih.dgarrett.nmr.graphics.actions import PeakPickSymmetry

    class SymmetryTableColumn(SymmetryColumnValue):
        canvasProjects = []

        def updateSelectionModel(self, component, source):
            self.super__updateSelectionModel(component, source)
            if not isinstance(component, JTable) or source is None:
                return
            if source.getProjectName() in self.canvasProjects:
                if not isinstance(component.getSelectionModel(), SymmetryCanvasSelection):
                    component.setSelectionModel(SymmetryCanvasSelection())
                component.getSelectionModel().setTableModel(component.getModel())
                component.getSelectionModel().setPeakPick(source)
            for listener in component.getSelectionModel().getListSelectionListeners():
                if isinstance(listener, PeakPickSymmetry):
                    listener.setPeakPick(source)
                    return
            action = PeakPickSymmetry("Pick Peak at Selected Symmetry")
            action.setSymColumn(self)
            action.setPeakPick(source)
            component.getSelectionModel().addListSelectionListener(action)
            popup = JPopupMenu()
            popup.add(JMenuItem(action))
            component.setComponentPopupMenu(popup)

    return SymmetryTableColumn()


def _extremaListColumns(project, name, planeAxes):
    """The columns of a peak's symmetry or strip list: the position on each axis of the project,
    the plane on the first of planeAxes (none without), and the intensity."""
    from gov.nih.dgarrett.jecand.graphics.table import ExtremaPosition, ExtremaSlice, ExtremaIntensity
    columns = []
    for axisName in project.axisName:
        position = ExtremaPosition()
        position.setAxisName(axisName)
        position.putRefParams(name, project.refParams)
        position.setFormatString("%8.3f")
        position.setWidth(70)
        columns.append(position)
    if planeAxes:
        plane = ExtremaSlice()
        plane.setAxisName(planeAxes[0])
        plane.setRefParams(project.refParams)
        # a plain number: SymmetrySliceSelection / SeqStripSelection read the plane back from this text
        plane.setFormatString("%d")
        plane.setWidth(50)
        columns.append(plane)
    intensity = ExtremaIntensity()
    intensity.setFormatter(CStyleFormat("%10.3e"))
    intensity.setWidth(80)
    columns.append(intensity)
    return columns


def _listToggleMenu(button, name, default, propertyName, label, copyLabel):
    """The popup menu of a per-peak list column of project name: Table +/-, a check item that
    sets the boolean propertyName of the default list (redirected to each peak's list by a
    StableUpdateRule), and a copy of the list's table."""
    from gov.nih.dgarrett.jecand.graphics.actions import CopyJTableList
    from gov.nih.dgarrett.jecand.graphics.choices import CheckBoxDynamicMenuElement
    from gov.nih.dgarrett.jecand.property import DynamicBooleanProperty, DynamicPropertyCache
    from gov.nih.dgarrett.jecand.rule import StableUpdateRule
    from javax.swing import JCheckBoxMenuItem
    toggle = DynamicBooleanProperty()
    toggle.setName(propertyName)
    toggle.setPropertyName(propertyName)
    toggle.setTarget(default)
    cache = DynamicPropertyCache()
    cache.put(toggle)
    rule = StableUpdateRule(label)
    rule.setPropertyCache(cache)
    button.setRule(name, rule)
    item = CheckBoxDynamicMenuElement(label)
    item.setActionCommand(propertyName)
    button.setMenuItems(name, [JCheckBoxMenuItem("Table +/-"), item,
                               JMenuItem(CopyJTableList(copyLabel))])


def addSymmetryColumns(model, projects, context):
    """For the experiments of a peak table that have a symmetry alias (metadata usesSymmetry, with
    extrema): the peak's symmetry table (SymmetryColumnValue: the candidates with their position,
    plane and intensity; selecting one moves the experiment's symmetry canvas to that plane through
    the study's UpdateSymmetryPosition, and its popup menu picks a peak there through an
    AddPeakLink of the experiment) and the button that shows or hides it (SymmetryButtonPopup:
    "Table +/-", "Use All Symmetry", "Copy Symmetry Table").  Returns the column (None when no
    experiment has symmetry)."""
    from gov.nih.dgarrett.nmr.graphics.table import SymmetryButtonPopup
    from gov.nih.dgarrett.nmr.peak.actions import AddPeakLink
    import nmr.data as data
    symProjects = [project for project in projects
                   if data.sliceCmprProjects(context, project.projectName).get("symmetryProject") is not None
                   and project.extremaMap is not None and project.peakServer is not None]
    if not symProjects:
        return None
    column = newSymmetryTableColumn()
    column.setUpdateSymPos(data.sliceCmprUpdater(context, "symmetryProject"))
    column.canvasProjects = [project.projectName for project in symProjects if project.dimCount < 3]
    column.setMinimized(True)
    column.setPreferredViewWidth(360)
    column.setMaxViewHeight(120)
    column.setWidth(370)
    button = SymmetryButtonPopup()
    button.setName("Sym")
    button.setWidth(40)
    button.setManagedColumn(column)
    for project in symProjects:
        name = project.projectName
        default = newSymmetryList(project, context)
        column.putSymmetryListMap(name, default)
        planeAxes = [axisName for axisName in project.axisName
                     if axisName not in symmetryPairs(project).keys()]
        column.setColumnValues(name, _extremaListColumns(project, name, planeAxes))
        link = AddPeakLink("AddSymmetryPeak")
        link.setProjectName(name)
        link.setPeakServer(project.peakServer)
        link.setFractionOffset(float(project.fractionOffset or 0.0))
        peakAssigner = project.assignerFor(context)
        if peakAssigner is not None:
            link.setAssigner(peakAssigner)
        column.putAddPeakLink(name, link)
        # the "Use All Symmetry" choice: the list's useAllSymmetry, redirected to each peak's list
        _listToggleMenu(button, name, default, "useAllSymmetry", "Use All Symmetry",
                        "Copy Symmetry Table")
    model.addColumnValues(column)
    model.addColumnValues(button)
    return column


# ----------------------------------------------------------------------
#  sequential strips
# ----------------------------------------------------------------------

def _planeAxisName(project, candidates):
    """The first of the axis names candidates that is not on the contour plane of the experiment
    (its type's axisOnPlane), the axis along which its planes are stepped."""
    import nmr.assign
    expType = nmr.assign.pyClassByName.get((getattr(project, "assigner", None) or {}).get("className"))
    onPlane = list(getattr(expType, "axisOnPlane", None) or project.axisName[:2])
    for name in candidates:
        if name not in onPlane:
            return name
    return project.axisName[-1]


def newSeqStripList(project, context):
    """The default strip list of an experiment (SeqStripColumnValue.putStripListMap): the strips
    (extrema of the experiment) with an extremum at the peak's position on the observed axis
    (nmr.data.seqStripSettings), within its error range.  SingleOffsetStripList: confirmed by a
    second extremum of the strip matching another extremum of the peak's own strip;
    DoubleOffsetStripList (a type with both offsets in the one experiment): unconfirmed, as the
    peak's own strip holds the other offset."""
    from gov.nih.dgarrett.jecand.matrix import ExtremaLocator
    from gov.nih.dgarrett.nmr.peak import SingleOffsetStripList, DoubleOffsetStripList
    import nmr.data as data
    observed, strip, doubleOffset = data.seqStripSettings(project)

    def locator():
        found = ExtremaLocator()
        found.setRefParams(project.refParams)
        found.setExtremaMap(project.extremaMap)
        return found
    if doubleOffset:
        stripList = DoubleOffsetStripList()
        # the peak's own strip holds the other offset, which no other strip matches
        stripList.setUseConfirmation(False)
        # intra-residue candidates (a peak assigned within its strip's residue)
        stripList.setSingleOffsetLocator(locator())
    else:
        stripList = SingleOffsetStripList()
        stripList.setSeqStripLocator(locator())
    stripList.setObservedLocator(locator())
    stripList.setObservedAxisName(observed)
    stripList.setStripAxisName(jarray.array(strip, JString))
    for axisName in project.axisName:
        stripList.putPpmErrorMap(axisName, data.axisErrorRange(project, axisName))
    return stripList


def addSeqStripColumns(model, projects, context):
    """For the experiments of a peak table that have a sequential-strip alias (metadata
    usesSeqStrip, with extrema): the peak's strip table (SeqStripColumnValue: the extrema of the
    candidate strips, with their position, plane and intensity; selecting one moves the
    experiment's strip canvas to that strip's plane with its cursor at the strip's position,
    through the study's UpdateSeqStripPosition) and the button that shows or hides it
    (StripButtonPopup: "Table +/-", "Confirm Strips" (the list's useConfirmation), "Copy Strip
    Table").  Returns the column (None when no experiment has strips)."""
    from gov.nih.dgarrett.nmr.graphics.table import SeqStripColumnValue, StripButtonPopup
    from gov.nih.dgarrett.nmr.peak.actions import UpdateAdjacentStrips
    import nmr.data as data
    seqProjects = [project for project in projects
                   if data.sliceCmprProjects(context, project.projectName).get("seqStripProject") is not None
                   and project.extremaMap is not None]
    if not seqProjects:
        return None
    column = SeqStripColumnValue()
    column.setUpdateSeqPos(data.sliceCmprUpdater(context, "seqStripProject"))
    column.setMinimized(True)
    column.setPreferredViewWidth(360)
    column.setMaxViewHeight(120)
    column.setWidth(370)
    button = StripButtonPopup()
    button.setName("Strips")
    button.setWidth(50)
    button.setManagedColumn(column)
    for project in seqProjects:
        name = project.projectName
        default = newSeqStripList(project, context)
        column.putStripListMap(name, default)
        observed, strip, doubleOffset = data.seqStripSettings(project)
        column.setColumnValues(name, _extremaListColumns(project, name, [_planeAxisName(project, strip)]))
        _listToggleMenu(button, name, default, "useConfirmation", "Confirm Strips",
                        "Copy Strip Table")
        # after "Confirm Strips", the peak's strips are searched again (UpdateAdjacentStrips, which
        # the StripButtonPopup points at the list of the table shown)
        update = UpdateAdjacentStrips("Update Strips")
        update.setStripList(default)
        button.getRule(name).setTargetAction(update)
    model.addColumnValues(column)
    model.addColumnValues(button)
    return column


def residueSpinnerJump(context):
    """The study's SetResSpinnerFromMoiety (one per study, made on first use): the strips view
    (nmr.views.ToolBarStripsSequenceView) gives it its residue spinner and the backbone table its
    map; the backbone table's strip jumps set that spinner to the residue of a moiety through it."""
    from gov.nih.dgarrett.nmr.graphics.actions import SetResSpinnerFromMoiety
    jumps = context.__dict__.setdefault("residueSpinnerJump", [])
    if not jumps:
        jumps.append(SetResSpinnerFromMoiety("Residue Jump"))
    return jumps[0]


def pairedMoietyJump(context):
    """The study's ShowCanvasMoietyPairedJump (one per study, made on first use): the paired-jump
    view (nmr.views.ToolBarPairedJump2DView) gives it its paired spinners and ppm labels, the
    backbone table its map; the backbone table's strip jumps move the paired-jump planes to the
    unassigned shifts of the moiety jumped to through it."""
    from gov.nih.dgarrett.nmr.graphics.actions import ShowCanvasMoietyPairedJump
    jumps = context.__dict__.setdefault("pairedMoietyJump", [])
    if not jumps:
        jumps.append(ShowCanvasMoietyPairedJump("Show Paired Jump"))
    return jumps[0]


def addStripJumps(menu, column, context, table, bam):
    """The strip jumps of a backbone table's moiety menu: the submenus that UpdateBackboneAssignMenu
    fills with the moieties whose shifts match as the one before / after ("Find Prev SS-ID", "Find
    Next SS-ID"); choosing one (ShowAdjacentMoiety, command "from to") sets the strips view's
    residue spinner to the moiety's residue (residueSpinnerJump) and moves the sequential strip
    canvases to the matched peaks (ShowCanvasMoietyFull) and the paired-jump planes to the moiety's
    shifts (pairedMoietyJump)."""
    from gov.nih.dgarrett.nmr.graphics.actions import ShowAdjacentMoiety, ShowCanvasMoietyFull
    import nmr.data as data
    study = table.molecule.study
    jump = residueSpinnerJump(context)
    jump.setBackboneAssignMap(bam)
    paired = pairedMoietyJump(context)
    paired.setBackboneAssignMap(bam)
    paired.setStudy(study)
    canvasAction = ShowCanvasMoietyFull("Show Matched Strips")
    canvasAction.setShiftTable(table.shiftTable)
    canvasAction.setStudy(study)
    canvasAction.setUpdateSeqPos(data.sliceCmprUpdater(context, "seqStripProject"))
    shows = []
    for title in ("Previous Moiety", "Next Moiety"):
        show = ShowAdjacentMoiety(title)
        show.setStudy(study)
        show.setTableAction(jump)
        show.addCanvasActions(canvasAction)
        show.addCanvasActions(paired)
        shows.append(show)
    menu.setShowPrevMoiety(shows[0])
    menu.setShowNextMoiety(shows[1])
    items = list(column.getMenuItems("all") or [])
    column.setMenuItems("all", items + [JMenu("   Find Prev SS-ID"), JMenu("   Find Next SS-ID")])


# ----------------------------------------------------------------------
#  a peak's contours
# ----------------------------------------------------------------------

def _contourAverageNode(node):
    """Whether a canvas view node (or a peakRefine node under it) names the "Contour Average"
    peak interpolation (the Peak Interpolate dialog)."""
    if node is None:
        return False
    for key in ("peakInterpolater", "name"):
        value = node.getProperty(key)
        if isinstance(value, basestring) and value.lower() == "contour average":
            return True
    for index in range(node.getChildCount()):
        child = node.getChildAt(index)
        if child.getName() in ("peakRefine", "forAllProjects", "byProject", "interpolate",
                               "initialInterpolate", "ensuingInterpolate") or \
                node.getName() == "byProject":
            if _contourAverageNode(child):
                return True
    return False


def usesContourAverage(context, project):
    """Whether a canvas of the experiment's study picks with contour averaging (a canvas view of a
    linked group of the study names "Contour Average")."""
    from gov.nih.dgarrett.jecand.utility import Main
    expNode = context.expNode(project.projectName) if context is not None else None
    if expNode is None:
        return False
    studyNode = Main.getMasterModel().getRootStudyNode(expNode)
    node = studyNode
    for name in ("Properties", "Graphics", "Linked"):
        node = node.getChildWithName(name) if node is not None else None
    if node is None:
        return False
    for index in range(node.getChildCount()):
        views = node.getChildAt(index).getChildWithName("windowViews")
        for viewIndex in range(views.getChildCount() if views is not None else 0):
            view = views.getChildAt(viewIndex)
            if "@Canvas" in view.getName() and _contourAverageNode(view):
                return True
    return False


def addContourColumn(model, projects, context):
    """For the experiments of a peak table that a canvas picks with contour averaging
    (usesContourAverage): a small contour plot of each peak in its cell (PeakContourButtonPopup:
    the peak's plane around it, on the axes of the linked group's region, with the contours its
    position averages), whose "Contour Levels" menu (ContourLevelMenu) chooses the levels
    averaged: the choice goes, through a TransientUpdateRule, to the ContourLevelSelector of a
    ContourAveragedPosition of the experiment (selectPositiveLevels or selectNegativeLevels, by the
    peak's sign) while UpdateContourPeakPosition refines the peak from those levels (the data
    around the peak, 37 points on the contour plane and 6 across) and puts the moved peak in the
    peak server.  Returns the column (None when no experiment is picked with contour averaging)."""
    from gov.nih.dgarrett.nmr.graphics.table import PeakContourButtonPopup
    from gov.nih.dgarrett.nmr.graphics.choices import ContourLevelMenu
    from gov.nih.dgarrett.nmr.peak.actions import UpdateContourPeakPosition
    from gov.nih.dgarrett.jecand.property import DynamicIntArray, DynamicPropertyCache
    from gov.nih.dgarrett.jecand.rule import TransientUpdateRule
    from gov.nih.dgarrett.jecand.matrix import ContourAveragedPosition, SurroundingElements
    from gov.nih.dgarrett.jecand.matrix import WrappableCenterRange
    from gov.nih.dgarrett.jecand.contour import ContourLevelSelector
    refined = [project for project in projects
               if project.peakServer is not None and usesContourAverage(context, project)]
    if not refined:
        return None
    column = PeakContourButtonPopup()
    column.setName("Contours")
    column.setWidth(120)
    for project in refined:
        name = project.projectName
        column.setRefParams(name, project.refParams)
        column.setContourServer(name, project.contourServer)
        for fully in context.linked.values():
            if name in fully.projects and fully.regions:
                column.setRegionsDisplayed(name, fully.regions.values()[0])
                break
        selector = ContourLevelSelector(project.contourSelect.getElementRange())
        selector.setContourParams(project.contourParams)
        refine = ContourAveragedPosition()
        refine.setContourSelector(selector)
        refine.setContourServer(project.contourServer)
        surrounding = SurroundingElements()
        surrounding.setRefParams(project.refParams)
        surrounding.setDataServer(project.matrixServer)
        surrounding.setDataSelector(WrappableCenterRange(project.refParams, 37, 6))
        update = UpdateContourPeakPosition("Refine Peak from Contour Levels")
        update.setRefine(refine)
        update.setSurroundingElements(surrounding)
        update.setPeakServer(project.peakServer)
        update.setUseExistingLevels(True)
        peakAssigner = project.assignerFor(context)
        if peakAssigner is not None:
            update.setAssigner(peakAssigner)
        cache = DynamicPropertyCache()
        for levels in ("selectPositiveLevels", "selectNegativeLevels"):
            prop = DynamicIntArray()
            prop.setName(levels)
            prop.setPropertyName(levels)
            prop.setTarget(selector)
            cache.put(prop)
        rule = TransientUpdateRule("Contour Levels")
        rule.setPropertyCache(cache)
        rule.setTargetAction(update)
        column.setLevelRule(name, rule)
        column.setMenuItems(name, [ContourLevelMenu("Contour Levels")])
    model.addColumnValues(column)
    return column


# ----------------------------------------------------------------------
#  backbone assign map
# ----------------------------------------------------------------------

# Atoms whose shifts the backbone assign table shows when the map names none (BackboneAssignMap's
# own defaults for a new map).
BAM_ATOMS = ("C:-1", "CA:-1", "CB:-1", "N:+1")


class BackboneAssignTable:
    """The backbone assign map of an assign table (see module doc): residue and moiety buttons
    (their menus assign and unassign residues, UpdateBackboneAssignMenu) and the shifts of the
    moiety's atoms the map compares."""

    def __init__(self, userData):
        self.context = userData.get("__study")
        self.name = userData.get("name")
        self.tableName = userData.get("tableName") or linkedTableName(self.context, userData)
        table = molecule.findAssignTable(self.context, self.tableName)
        bam = None
        if table is not None:
            bam = table.backboneAssignMap or table.shiftTable.getBackboneAssignMap()
        if bam is None:
            raise NameError("nmr.assignviews.BackboneAssignTable: no backbone assign map of %s" % self.tableName)
        self.table = table
        self.backboneAssignMap = bam
        study = table.molecule.study
        self.model = BackboneAssignTableModel()
        self.model.setData(ArrayList())
        self.model.setStudy(study)
        self.model.setBackboneAssignMap(bam)
        self.popupMenus = []
        for resIDColumn, title in ((True, "Residue"), (False, "Moiety")):
            menu = UpdateBackboneAssignMenu()
            menu.setBackboneAssignMap(bam)
            menu.setStudy(study)
            menu.setResIDButton(resIDColumn)
            column = MoietyButtonInBAM()
            column.setName(title)
            column.setStudy(study)
            column.setBackboneAssignMap(bam)
            column.setResIDColumn(resIDColumn)
            column.setPopupMenuListener(menu)
            column.setMenuItems("all", bamMenuItems(resIDColumn, bam, study))
            if not resIDColumn:
                addStripJumps(menu, column, self.context, table, bam)
            column.setWidth(80)
            self.model.addColumnValues(column)
            self.popupMenus.append(menu)
        atoms = list(bam.getAtomsOnBAMTable() or []) or list(BAM_ATOMS)
        for atomName in atoms:
            column = ShiftPPMInBAM()
            column.setStudy(study)
            column.setBackboneAssignMap(bam)
            column.setName(atomName)
            column.setFormatString("%8.3f")
            column.setWidth(70)
            self.model.addColumnValues(column)
        self.jtable = _newTable(self.model)
        bamShifts = None
        if bam.getUnassignedTable() is not None:
            bamShifts = bam.getUnassignedTable().getShifts()
        if bamShifts is not None:
            self.model.initFromDataServer(bamShifts)
            bamShifts.addPropertyChangeListener(self.model)
        bam.addBackboneAssignListener(self.model)
        self.javaObject = _scroll(self.jtable)
        # the status window of the map: the residues confirmed and proposed (BackboneAssignPanel)
        self.showStatus = ShowAssignBBPanel("Backbone Assign Status ...")
        self.showStatus.setMoleculeName(table.moleculeName)
        self.showStatus.setShiftTable(table.shiftTable)
        self.showStatus.setStudy(study)
        self.showStatus.setSegment(table.molecule.segment)

    def rowCount(self):
        return self.model.getRowCount()

    def menus(self):
        menu = JMenu("Backbone")
        menu.add(JMenuItem(self.showStatus))
        return [menu]


def bamMenuItems(resIDColumn, bam, study):
    """The popup items of a backbone table column, each row's copy given its command by
    MoietyButtonInBAM: Unassign (UnassignBackboneResidue), the manual assign dialog (MoietyChooser:
    ManualAssignResidue for a residue, ManualAssignMoiety for a moiety) and "Undo "; for a moiety
    also "Delete #" and its residue types, which UpdateBackboneAssignMenu sets when the menu opens
    (with the matched residues)."""
    unassign = UnassignBackboneResidue("Unassign")
    unassign.setStudy(study)
    unassign.setBackboneAssignMap(bam)
    if resIDColumn:
        manual = ManualAssignResidue("Assign Moiety ...")
    else:
        manual = ManualAssignMoiety("Assign to Residue ...")
    manual.setStudy(study)
    manual.setBackboneAssignMap(bam)
    items = [JMenuItem(unassign), JMenuItem(manual), JMenuItem("Undo ")]
    if not resIDColumn:
        items.extend([JMenuItem("Delete #"), JMenu("Cur ResTypes"), JMenu("Prev ResTypes")])
    return items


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
    "BackboneAssignTable": BackboneAssignTable,
}


class PeakAveragedShiftsType:
    """View type: the shifts of the linked group's assign table."""
    name = "PeakAveragedShifts"
    useBaseRegion = False


class AssignPeakTableType:
    """View type: the linked group's peaks with their assignments."""
    name = "AssignPeakTable"
    useBaseRegion = False


class BackboneAssignTableType:
    """View type: the backbone assign map of the linked group's assign table."""
    name = "BackboneAssignTable"
    useBaseRegion = False


pyClassByName = {
    "PeakAveragedShifts": PeakAveragedShiftsType,
    "AssignPeakTable": AssignPeakTableType,
    "BackboneAssignTable": BackboneAssignTableType,
}
