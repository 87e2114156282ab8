"""The peak assigner of an experiment: createAssigner(project, study) builds, from the experiment's
assigner{} entry of the study script and its experiment type (nmr.assign), the AssignPeakPick that
AddPeakLink runs on every new peak (nmr.data.FromV4File.assignerFor calls it once per project).

assigner{} (PythonAssignerWriter): className (the experiment type), tableName ("<table>@<molecule>"),
structureName, axisName [...] (the matrix axes' names), errorRange {axis: ppm}, useAssignments,
baseSign, linkedProjectName, distanceFilter {properties [maxDistance, minDistance,
minCountAccept]}, resStart / resEnd {axis: residue number}.

Each axis of the type observes one atom: the atom named by the type's observedAxis when the
molecule's residues hold such an atom, else the atom named as the axis (the backbone amide axis HN
observes atom HN); a name no residue holds (the NOESY proton H) stands for every atom whose name
starts with it.  The first axis is the base of the peak's label (SiadNameFormat "M1HN-N").

The AssignPeakPick holds one or two SimpleActionChains (the rules, "AssignRuleName"), run in order
until one gives candidates:

  "Known Shifts"   AtomsFromShift on the first axis (atoms of the assign table whose shift is within
                   errorRange of the peak), then for every other axis AtomsInMoiety from the
                   previous axis's atom (the atoms of its moiety with the axis's atom name; in a
                   spin system of unassigned atoms the one whose shift is closest to the peak's)
                   when the residue topology bonds the two atom names, else AtomsFromShift; with a
                   structure and a distance filter an AtomsFromCoordinateDistance (the second
                   axis's atoms near the first's in the models) and a PeakPickAssignLink of the
                   CoordinateDistanceFilter (each row keeps its DistanceStats as "distance");
                   then per axis a ShiftFilter (shift within errorRange); with symmetry (a Sym-
                   alias) a SymmetryFilterLink; with resStart/resEnd a ResidueRangeFilter per axis;
                   RemoveDuplicateAssign on the observed axes (the closer of duplicate rows);
                   AcceptSingleAssign (a single candidate row becomes the peak's assignment)
  "New Atoms"      (types with newAtoms) NewAtomMoiety for the first axis and NewAtomInMoiety for
                   each further axis: a new spin system for a peak no known shift explains;
                   AcceptSingleAssign
After every filter a CloneAutoAssignResults keeps the candidates at that step (AssignerFilterPanel
shows them in the assignment detail dialog).

Peaks read from the peak file keep their assignment in their label; a peak whose label parses
(SiadNameFormat) gets that assignment back when the assigner is made, with the DistanceStats of
the distance filter in its rows.

With useAssignments 0 (or no assign table, or a Generic_* type) no assigner is made (None).
"""

from __future__ import absolute_import

import jarray
from java.lang import String as JString
from java.awt.event import ActionEvent

from gov.nih.dgarrett.jecand.actions import SimpleActionChain
from gov.nih.dgarrett.jecand.molecule import AtomSelector
from gov.nih.dgarrett.jecand.reference import IdentityWrapConvert
from gov.nih.dgarrett.jecand.table import Table
from gov.nih.dgarrett.jecand.structure import CoordinateDistanceFilter
from gov.nih.dgarrett.nmr.assignment import WrappedSelector, SiadNameFormat
from gov.nih.dgarrett.nmr.assignment.actions import AssignPeakPick, AtomsFromShift, AtomsInMoiety
from gov.nih.dgarrett.nmr.assignment.actions import ShiftFilter, ResidueRangeFilter
from gov.nih.dgarrett.nmr.assignment.actions import RemoveDuplicateAssign, AcceptSingleAssign
from gov.nih.dgarrett.nmr.assignment.actions import CloneAutoAssignResults, NewAtomMoiety
from gov.nih.dgarrett.nmr.assignment.actions import NewAtomInMoiety, AtomsFromCoordinateDistance
from gov.nih.dgarrett.nmr.assignment.actions import PeakPickAssignLink

import nmr.assign
import nmr.molecule as molecule
import nmr.topology as topology

DEFAULT_ERROR = {"H": 0.03, "C": 0.3, "N": 0.3}


class Assigner:
    """Everything made for one experiment: project, expType, table (nmr.molecule.AssignTable),
    molecule, axisNames, atomNames {axis: atom name}, nameFormat (SiadNameFormat), chains
    [SimpleActionChain], javaObject (the AssignPeakPick)."""

    def __init__(self, project, context, settings, expType, table):
        self.project = project
        self.context = context
        self.settings = settings
        self.expType = expType
        self.table = table
        self.molecule = table.molecule
        self.study = self.molecule.study
        self.shiftTable = table.shiftTable
        refParams = project.refParams
        self.axisNames = [name for name in list(settings.get("axisName") or project.axisName)
                          if refParams.getAxis(name) >= 0][:expType.dimCount]
        self.atomNames = dict([(axis, self.atomNameOf(axis)) for axis in self.axisNames])
        self.errorRange = {}
        errors = settings.get("errorRange") or {}
        for axis in self.axisNames:
            value = errors.get(axis)
            if value is None:
                value = (getattr(expType, "errorRange", None) or {}).get(axis)
            if value is None:
                value = DEFAULT_ERROR.get(self.atomNames[axis][:1], 0.3)
            self.errorRange[axis] = float(value)
        self.shiftTable.putRefParamsMap(project.projectName, refParams)
        self.nameFormat = SiadNameFormat()
        self.nameFormat.setStudy(self.study)
        self.nameFormat.setSegment(self.molecule.segment)
        self.nameFormat.setAtomNames(jarray.array(self.axisNames, JString))
        self.nameFormat.setShowIDForAtoms(jarray.array(self.axisNames[:1], JString))
        self.shiftTable.putNameFormat(project.projectName, self.nameFormat)
        self.shiftTable.putPeakServerMap(project.projectName, project.peakServer)
        # the tables a hybrid wraps relabel the peaks they move (a backbone assign of the map; a
        # plain table finds the peaks of its moved shifts among the experiment's)
        for component in getattr(table, "tables", []):
            component.shiftTable.putNameFormat(project.projectName, self.nameFormat)
            component.shiftTable.putRefParamsMap(project.projectName, refParams)
            component.shiftTable.putPeakServerMap(project.projectName, project.peakServer)
        self.javaObject = AssignPeakPick(project.projectName)
        self.chains = [self.knownShiftChain()]
        if getattr(expType, "newAtoms", False):
            self.chains.append(self.newAtomChain())
        for chain in self.chains:
            chain.putValue("AssignExpName", expType.name)
            self.javaObject.add(chain)
        for chain in self.chains:
            self.finishClones(chain)

    # --- atoms of the axes -------------------------------------------------

    def atomNameOf(self, axis):
        observed = (getattr(self.expType, "observedAxis", None) or {}).get(axis)
        for name in (observed, axis):
            if name is not None and self.moleculeHasAtom(name):
                return name
        return axis

    def moleculeHasAtom(self, name):
        for monomer in self.molecule.monomers.keys():
            if name in topology.MONOMERS[monomer].atoms:
                return True
        return False

    def bondedNames(self, nameA, nameB):
        for monomer in self.molecule.monomers.keys():
            top = topology.MONOMERS[monomer]
            if (nameA, nameB) in top.bonds or (nameB, nameA) in top.bonds:
                return True
        return False

    def selector(self, atomName):
        selector = AtomSelector()
        selector.setStudy(self.study)
        selector.setNameInclude(atomName if self.moleculeHasAtom(atomName) else atomName + ".*")
        return selector

    def wrappedSelector(self, axis):
        """WrappedSelector of an axis: its column name is the axis name."""
        wrapped = WrappedSelector(axis, self.selector(self.atomNames[axis]), IdentityWrapConvert())
        wrapped.setAtomServer(self.study.getAtoms())
        return wrapped

    # --- chains -------------------------------------------------------------

    def link(self, chain, link, clone=True):
        link.setStudy(self.study)
        chain.add(link)
        if clone:
            results = CloneAutoAssignResults("Clone")
            results.setStudy(self.study)
            chain.add(results)
        return link

    def finishClones(self, chain):
        """The CloneAutoAssignResults of a chain share one results array, one slot per filter."""
        clones = [link for link in chain.iterator() if isinstance(link, CloneAutoAssignResults)]
        results = jarray.zeros(len(clones), Table)
        for index in range(len(clones)):
            clones[index].setResults(results)
            clones[index].setResultsIndx(index)

    def knownShiftChain(self):
        refParams = self.project.refParams
        chain = SimpleActionChain("Known Shifts")
        chain.putValue("AssignRuleName", "Known Shifts")
        previous = None
        for axis in self.axisNames:
            index = refParams.getAxis(axis)
            if previous is not None and self.bondedNames(self.atomNames[previous], self.atomNames[axis]):
                # the atoms of the previous axis's moiety: a spin system read from a file has no
                # bonds, its atom is the one NewAtomInMoiety matches by the peak's shift
                link = AtomsInMoiety("Bonded " + axis)
                link.setAtomFromName(previous)
                link.setAtomToName(axis)
                link.setAtomSelector(self.selector(self.atomNames[axis]))
                link.setCreateNames(self.atomNames[axis])
                link.setShiftTable(self.shiftTable)
                link.setAllowNewAtom(True)
                link.putValue("Name", "AtomsInMoiety %s -> %s" % (previous, axis))
            else:
                link = AtomsFromShift("Shift " + axis)
                link.setShiftTable(self.shiftTable)
                link.setAxis(index)
                link.setWrappedSelector(self.wrappedSelector(axis))
                link.setData2User(refParams.getData2User(index))
                link.setErrorRange(self.errorRange[axis])
            self.link(chain, link)
            previous = axis
        self.addDistanceFilter(chain)
        for axis in self.axisNames:
            index = refParams.getAxis(axis)
            shiftFilter = ShiftFilter("ShiftFilter " + axis)
            shiftFilter.setShiftTable(self.shiftTable)
            shiftFilter.setAxisName(axis)
            shiftFilter.setAxis(index)
            shiftFilter.setWrapConvert(IdentityWrapConvert())
            shiftFilter.setData2User(refParams.getData2User(index))
            shiftFilter.setErrorRange(self.errorRange[axis])
            self.link(chain, shiftFilter)
        self.addSymmetryFilter(chain)
        resStart = self.settings.get("resStart") or {}
        resEnd = self.settings.get("resEnd") or {}
        for axis in self.axisNames:
            if axis in resStart or axis in resEnd:
                rangeFilter = ResidueRangeFilter("ResidueRange " + axis)
                rangeFilter.setAxisName(axis)
                rangeFilter.setResStart(int(resStart.get(axis, -2147483647)))
                rangeFilter.setResEnd(int(resEnd.get(axis, 2147483647)))
                self.link(chain, rangeFilter)
        duplicates = RemoveDuplicateAssign("RemoveDuplicates")
        duplicates.setObservedAxis(jarray.array(self.axisNames, JString))
        self.link(chain, duplicates)
        self.link(chain, AcceptSingleAssign("AcceptSingle"), clone=False)
        return chain

    def addSymmetryFilter(self, chain):
        """For an experiment with symmetry (its Sym- alias, with extrema): a SymmetryFilterLink keeps
        the rows whose symmetry peak (AssignedSymmetryLocator, at the shifts of the row's atoms)
        is among the extrema.  Its SymmetryFilter is switched on and off by symmetryToggle
        (ToggleActiveSymmetry, the "Symmetry Filter" of the experiment's symmetry canvas)."""
        from gov.nih.dgarrett.jecand.matrix import SymmetryFilter
        from gov.nih.dgarrett.jecand.matrix.actions import ToggleActiveSymmetry
        from gov.nih.dgarrett.nmr.assignment import AssignedSymmetryLocator
        from gov.nih.dgarrett.nmr.assignment.actions import SymmetryFilterLink
        import nmr.data as data
        import nmr.assignviews as assignviews
        self.symmetryToggle = None
        if data.sliceCmprProjects(self.context, self.project.projectName).get("symmetryProject") is None \
                or self.project.extremaMap is None:
            return
        symmetryFilter = SymmetryFilter()
        symmetryFilter.setSymmetryLocator(assignviews.newSymmetryLocator(AssignedSymmetryLocator,
                                                                         self.project, self))
        link = SymmetryFilterLink("SymmetryFilter")
        link.setSymmetryFilter(symmetryFilter)
        self.link(chain, link)
        self.symmetryToggle = ToggleActiveSymmetry("Symmetry Filter")
        self.symmetryToggle.add(symmetryFilter)

    def addDistanceFilter(self, chain):
        """With a structure and distanceFilter{properties}: AtomsFromCoordinateDistance gives the
        second axis the atoms within maxDistance of the first axis's atom in the models, and a
        PeakPickAssignLink of the filter puts their DistanceStats in each row ("distance", shown by
        PeakPickDistance).  Kept as distanceFilter, structure and distanceAxes (None without)."""
        self.distanceFilter = None
        self.structure = None
        self.distanceAxes = None
        settings = self.settings.get("distanceFilter")
        structureName = self.settings.get("structureName")
        if not settings or not structureName or len(self.axisNames) < 2:
            return
        structure = molecule.structures(self.context).get(structureName)
        if structure is None or not structure.models:
            print "nmr.assigner %s: no structure %s" % (self.project.projectName, structureName)
            return
        distanceFilter = newDistanceFilter(structure, settings.get("properties") or [])
        link = AtomsFromCoordinateDistance("Distance")
        link.setAtomNameFrom(self.axisNames[0])
        link.setAtomNameTo(self.axisNames[1])
        link.setTableFilter(distanceFilter)
        link.setAtomSelector(self.selector(self.atomNames[self.axisNames[1]]))
        self.link(chain, link)
        distanceFilter.setAddStats(True)
        stats = PeakPickAssignLink("DistanceStats")
        stats.setAtomNameFrom(self.axisNames[0])
        stats.setAtomNameTo(self.axisNames[1])
        stats.setTableFilter(distanceFilter)
        self.link(chain, stats)
        self.distanceFilter = distanceFilter
        self.structure = structure
        self.distanceAxes = (self.axisNames[0], self.axisNames[1])

    def newAtomChain(self):
        chain = SimpleActionChain("New Atoms")
        chain.putValue("AssignRuleName", "New Atoms")
        first = self.axisNames[0]
        newMoiety = NewAtomMoiety("NewMoiety " + first)
        newMoiety.setStudy(self.study)
        newMoiety.setAtomName(first)
        newMoiety.setAtomSelector(self.selector(self.atomNames[first]))
        self.link(chain, newMoiety)
        for axis in self.axisNames[1:]:
            newAtom = NewAtomInMoiety("NewAtom " + axis)
            newAtom.setAtomFromName(first)
            newAtom.setAtomToName(axis)
            newAtom.setCreateNames(self.atomNames[axis])
            newAtom.setBonded(self.bondedNames(self.atomNames[first], self.atomNames[axis]))
            newAtom.setShiftTable(self.shiftTable)
            self.link(chain, newAtom)
        self.link(chain, AcceptSingleAssign("AcceptSingle"), clone=False)
        return chain

    # --- peaks read back ----------------------------------------------------

    def restoreAssignments(self):
        """Peaks read from the peak file get back the assignment their label names."""
        if self.project.peakServer is None:
            return
        iterator = self.project.peakServer.iterator()
        peaks = []
        while iterator.hasNext():
            peaks.append(iterator.next())
        for peak in peaks:
            label = peak.getLabel()
            if peak.getAssignment() is not None or not label:
                continue
            try:
                assignment = self.nameFormat.parseSiad(label)
            except Exception:
                assignment = None
            if assignment is not None and assignment.size() > 0:
                self.addDistanceStats(assignment)
                peak.setAssignment(assignment)

    def addDistanceStats(self, assignment):
        """The rows of an assignment that pass the distance filter get its DistanceStats
        ("distance"), as the PeakPickAssignLink of the chain gives them to a new peak's rows."""
        if self.distanceFilter is None:
            return
        nameFrom, nameTo = self.distanceAxes
        self.distanceFilter.updateRows(assignment, nameFrom, nameTo)

    def assign(self, peak):
        """Runs the assigner on a peak (as AddPeakLink does on a new one)."""
        self.javaObject.actionPerformed(ActionEvent(peak, ActionEvent.ACTION_PERFORMED, "AssignPeak"))


def newDistanceFilter(structure, properties):
    distanceFilter = CoordinateDistanceFilter()
    for model in structure.models:
        distanceFilter.addStructures(model)
    for prop in properties:
        name = prop.get("name")
        value = prop.get("value")
        if value is None:
            continue
        if name == "maxDistance":
            distanceFilter.setMaxDistance(float(value))
        elif name == "minDistance":
            distanceFilter.setMinDistance(float(value))
        elif name == "minCountAccept":
            distanceFilter.setMinCountAccept(int(value))
    return distanceFilter


def assignerSettings(project):
    return project.assigner or {}


def createAssigner(project, study):
    """The AssignPeakPick of the experiment (see module doc), or None.  The Assigner object is kept
    as project.assignerPy."""
    settings = assignerSettings(project)
    className = settings.get("className")
    expType = nmr.assign.pyClassByName.get(className)
    if expType is None:
        print "nmr.assigner %s: unknown experiment type %s" % (project.projectName, className)
        return None
    if str(settings.get("useAssignments", 1)) in ("0", "False"):
        return None
    tableName = settings.get("tableName")
    if study is None or not tableName:
        return None
    table = molecule.findAssignTable(study, tableName)
    if table is None:
        print "nmr.assigner %s: no assign table %s" % (project.projectName, tableName)
        return None
    assigner = Assigner(project, study, settings, expType, table)
    project.assignerPy = assigner
    assigner.restoreAssignments()
    return assigner.javaObject


def assignerOf(project):
    """The Assigner made for a project (None when it has none)."""
    return getattr(project, "assignerPy", None)
