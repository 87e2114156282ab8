"""Molecules, assign tables and structures of a shown study: the script sections "molecules",
"assignTables" and "structures" (built in that order, before the experiments).

  molecules     Protein, DNA, RNA, DNA_Protein, RNA_Protein {name, sequence}
                a jecand.molecule.Study holding one Segment of Residues numbered from 1 in
                sequence order, their Monomers (one Polymer per kind of monomer) and Atoms with
                their bonds, from the residue topology of nmr.topology.  The sequence is one-letter
                codes; in DNA_Protein / RNA_Protein lower-case letters are nucleotides and upper
                case ones amino acids.  Also an ExpectedRangeTable of the molecule's atoms.
  assignTables  {tableName "<table>@<molecule>", moleculeName, ...}
                FromV4File          pathName, fileName: the PIPP SIAD V4 shift table (TableV4File)
                                    read into a ShiftTable
                AverageAssignedPeak projectNames: a ShiftTable of the average shifts of the assigned
                                    peaks of those experiments (ShiftPeakListener)
                HybridAssignTable   tableNames: a HybridShiftTable over those tables (the writer
                                    wraps every file or average table in one, named as the table)
                any of them:        outFile {AssignmentV4File} the table is saved to (auto-saved and
                                    on closing); backboneAssignMap {BackboneAssignMap, pathName,
                                    fileName} its .bam file
  structures    {structureName "<structure>@<molecule>", className (PDBFiles), moleculeName,
                pathName, fileName (a %d pattern numbers the models), start, size}
                one PDBAtomReader (a CoordinatesMap) per model file

Each section keeps what it built on the study context (nmr.study.StudyContext): molecules(context),
assignTables(context) and structures(context) are {name: object}; after the experiments are built
connect(context) hands the average tables the peaks of their experiments (their .bam is made
then, checked against those peaks' shifts).
"""

from __future__ import absolute_import

import os

from java.beans import PropertyChangeListener
from java.io import File
from java.util import HashMap

from gov.nih.dgarrett.jecand.data import DataServer, DataTapTreeMap, AutoFixedSaver
from gov.nih.dgarrett.jecand.molecule import Study, Polymer, Segment, Residue, Monomer, Atom
from gov.nih.dgarrett.jecand.molecule import HalfBond, PseudoAtom, PolymerNameFormat
from gov.nih.dgarrett.jecand.molecule import Moiety, MolChangeListener
from gov.nih.dgarrett.jecand.io import FileReaderSource
from gov.nih.dgarrett.jecand.structure import PDBAtomReader
from gov.nih.dgarrett.jecand.utility import Main
from gov.nih.dgarrett.nmr.assignment import ShiftTable, HybridShiftTable, TableV4File
from gov.nih.dgarrett.nmr.assignment import ShiftPeakListener, ExpectedRangeTable, ShiftRange
from gov.nih.dgarrett.nmr.assignment import BackboneAssignMap

import nmr.topology as topology

SECTIONS = ("molecules", "assignTables", "structures")

KIND_OF_CLASS = {"Protein": ("protein",), "DNA": ("dna",), "RNA": ("rna",),
                 "DNA_Protein": ("dna", "protein"), "RNA_Protein": ("rna", "protein")}

SAVE_FREQUENCY = 180 * 1000


def _registry(context, name):
    value = getattr(context, name, None)
    if value is None:
        value = {}
        setattr(context, name, value)
    return value


def molecules(context):
    return _registry(context, "molecules")


def assignTables(context):
    return _registry(context, "assignTables")


def structures(context):
    return _registry(context, "structures")


def newServer(name=None):
    """A DataServer whose get and put tap is one DataTapTreeMap (what Study and ShiftTable read)."""
    server = DataServer()
    if name is not None:
        server.setName(name)
    tap = DataTapTreeMap()
    server.addTapsForGet(tap)
    server.addTapsForPut(tap)
    return server


def _path(value):
    if value is None:
        return None
    return os.path.normpath(value)


def _studyNode(context):
    """The study node of the shown study (ShiftTable.getAssignTableNode looks its tables up there)."""
    if context is None:
        return None
    masterModel = Main.getMasterModel()
    for exp in getattr(context, "expNodes", {}).values():
        node = masterModel.getRootStudyNode(exp)
        if node is not None:
            return node
    return None


# ----------------------------------------------------------------------
#  molecules
# ----------------------------------------------------------------------

class MoietyWatcher(PropertyChangeListener):
    """Keeps a Study whole: every moiety put in it (residues, spin systems read from shift tables,
    moieties made by the assigners) gets the study's MolChangeListener, so atoms added to it later
    (ambiguous atoms, new atoms) are put in the study too; its atoms so far are put now."""

    def __init__(self, study):
        self.study = study
        self.listener = MolChangeListener()
        self.listener.setStudy(study)
        self.watched = set()
        study.getMoietys().addPropertyChangeListener(self)

    def propertyChange(self, event):
        value = event.getNewValue()
        if event.getPropertyName() == "putData" and isinstance(value, Moiety):
            self.watch(value)

    def watch(self, moiety):
        if moiety.getId() in self.watched:
            return
        self.watched.add(moiety.getId())
        moiety.addPropertyChangeListener(self.listener)
        for atom in list(moiety.iterator()):
            if self.study.getAtom(atom.getId()) is None:
                self.study.putAtom(atom)


class Molecule:
    """A molecule of the "molecules" section (see module doc).  After construction: name,
    className, sequence, study (javaObject), segment, residues [Residue], polymers {kind:
    Polymer}, monomers {shortName: Monomer}, expectedRanges (ExpectedRangeTable),
    nameFormat (PolymerNameFormat)."""

    def __init__(self, userData):
        context = userData.get("__study")
        self.name = userData.get("name")
        self.className = userData.get("className")
        self.sequence = "".join((userData.get("sequence") or "").split())
        kinds = KIND_OF_CLASS.get(self.className)
        if kinds is None:
            raise ValueError("nmr.molecule: unknown molecule type '%s' of %s" % (self.className, self.name))
        self.study = Study()
        self.study.setName(self.name)
        for setter in (self.study.setAtoms, self.study.setMoietys, self.study.setResidues,
                       self.study.setCompounds, self.study.setSegments, self.study.setSamples,
                       self.study.setMonomers, self.study.setPolymers):
            setter(newServer())
        self.watcher = MoietyWatcher(self.study)
        self.polymers = {}
        self.monomers = {}
        self.residues = []
        self.segment = Segment()
        self.segment.setId(self.segment.getUniqueID())
        self.segment.setName(self.name)
        previous = None
        for index in range(len(self.sequence)):
            code = self.sequence[index]
            residue = self.addResidue(index + 1, self.topologyOf(code, kinds))
            if residue is None:
                previous = None
                continue
            if previous is not None:
                self.link(previous, residue)
            previous = residue
        first = self.polymers.get(kinds[-1]) or (self.polymers.values() or [None])[0]
        if first is not None:
            self.segment.setPolymerID(first.getId())
        self.study.putSegment(self.segment)
        self.expectedRanges = self.newExpectedRanges()
        self.nameFormat = PolymerNameFormat()
        self.nameFormat.setStudy(self.study)
        self.nameFormat.setSegment(self.segment)
        self.javaObject = self.study
        if context is not None:
            self.study.setNode(_studyNode(context))
            # the shown study's file (the backbone assign maps are checked against it)
            from gov.nih.dgarrett.jecand.utility import ObjectCache
            filePath = ObjectCache.getGlobalVariable("Property", "studyFilePath")
            if filePath is not None:
                self.study.setFilePath(filePath)
            self.study.setFileName(ObjectCache.getGlobalVariable("Property", "studyFileName"))
            self.study.initStudyCache(context.studyFullName)
            molecules(context)[self.name] = self

    def topologyOf(self, code, kinds):
        """The Topology of a one-letter code (None, with a warning, for an unknown one)."""
        for kind in kinds:
            letter = code
            if len(kinds) > 1:
                # mixed molecules: lower case nucleotides, upper case amino acids
                if (kind == "protein") != code.isupper():
                    continue
                letter = code.upper()
            shortName = topology.BY_CODE[kind].get(letter.upper())
            if shortName is not None:
                return topology.MONOMERS[shortName]
        print "nmr.molecule %s: no monomer for '%s'" % (self.name, code)
        return None

    def monomer(self, top):
        monomer = self.monomers.get(top.shortName)
        if monomer is not None:
            return monomer
        polymer = self.polymers.get(top.kind)
        if polymer is None:
            polymer = Polymer()
            polymer.setId(polymer.getUniqueID())
            polymer.setName("%s %s" % (self.name, top.kind))
            link = topology.LINKS[top.kind]
            bond = HalfBond(link[1], "single")
            bond.setSequenceOffset(1)
            polymer.addBondsBetweenMonomers(link[0], bond)
            self.polymers[top.kind] = polymer
            self.study.putPolymer(polymer)
        monomer = Monomer()
        monomer.setId(monomer.getUniqueID())
        monomer.setFullName(top.fullName)
        monomer.setShortName(top.shortName)
        monomer.setCharCode(top.charCode)
        monomer.setCreateAtoms(top.atoms)
        for a, b in top.bonds:
            monomer.putAtomsBonded(a, HalfBond(b, "single"))
            monomer.putAtomsBonded(b, HalfBond(a, "single"))
        for pseudoName in top.pseudo.keys():
            for member in top.pseudo[pseudoName]:
                monomer.putPseudoAtom(member, PseudoAtom(pseudoName))
        polymer.add(monomer)
        self.study.putMonomer(monomer)
        self.monomers[top.shortName] = monomer
        return monomer

    def addResidue(self, resID, top):
        if top is None:
            return None
        monomer = self.monomer(top)
        residue = Residue()
        residue.setId(residue.getUniqueID())
        residue.setResID(resID)
        residue.setMonomerID(monomer.getId())
        atoms = {}
        for name in top.atoms:
            atom = Atom(residue.getId(), name)
            residue.add(atom)
            atoms[name] = atom
        for a, b in top.bonds:
            atoms[a].addBond(atoms[b])
            atoms[b].addBond(atoms[a])
        self.segment.add(residue)
        self.study.putResidue(residue)
        for atom in atoms.values():
            self.study.putAtom(atom)
        self.residues.append(residue)
        return residue

    def link(self, previous, residue):
        """The bond from previous to residue (peptide C-N, phosphodiester O3'-P) when both are
        monomers of the same kind."""
        topA = self.topOf(previous)
        topB = self.topOf(residue)
        if topA.kind != topB.kind:
            return
        fromName, toName = topology.LINKS[topA.kind]
        atomA = previous.getSpecificAtom(fromName)
        atomB = residue.getSpecificAtom(toName)
        if atomA is not None and atomB is not None:
            atomA.addBond(atomB)
            atomB.addBond(atomA)

    def topOf(self, residue):
        return topology.MONOMERS[self.study.getMonomer(residue.getMonomerID()).getShortName()]

    def newExpectedRanges(self):
        table = ExpectedRangeTable()
        table.setStudy(self.study)
        table.setPolymerName(self.name)
        names = []
        for shortName in self.monomers.keys():
            top = topology.MONOMERS[shortName]
            for atomName in top.atoms:
                low, high = topology.expectedRange(atomName)
                shiftRange = ShiftRange((low + high) / 2.0, (high - low) / 2.0, atomName)
                table.putShiftRange(ExpectedRangeTable.getKey(top.fullName, atomName), shiftRange)
                if atomName not in names:
                    names.append(atomName)
                    table.putShiftRange(atomName, shiftRange)
        return table

    def residue(self, resID):
        return self.segment.get(resID)

    def atom(self, resID, atomName):
        residue = self.segment.get(resID)
        if residue is None:
            return None
        return residue.getSpecificAtom(atomName)


moleculeClassByName = dict([(name, Molecule) for name in KIND_OF_CLASS.keys()])


# ----------------------------------------------------------------------
#  assign tables
# ----------------------------------------------------------------------

def newTableFile(molecule, pathName, fileName):
    """A TableV4File (PIPP SIAD V4) of the molecule's segment."""
    tableFile = TableV4File(_path(pathName), fileName)
    tableFile.setStudy(molecule.study)
    tableFile.setSegmentID(molecule.segment.getId())
    nameFormat = PolymerNameFormat()
    nameFormat.setStudy(molecule.study)
    nameFormat.setSegment(molecule.segment)
    tableFile.setNameFormat(nameFormat)
    return tableFile


class AssignTable:
    """Base of the assign tables: tableName, moleculeName, outFile{}, backboneAssignMap{}.
    After construction: name (the table, without @molecule), tableName, molecule, shiftTable
    (javaObject), outFile (TableV4File or None), backboneAssignMap (or None)."""

    def __init__(self, userData):
        self.context = userData.get("__study")
        self.tableName = userData.get("tableName")
        self.name = self.tableName.split("@")[0]
        self.moleculeName = userData.get("moleculeName")
        if self.moleculeName is None and "@" in self.tableName:
            self.moleculeName = self.tableName.split("@", 1)[1]
        self.molecule = molecules(self.context).get(self.moleculeName)
        if self.molecule is None:
            raise KeyError("nmr.molecule: assign table %s: no molecule %s" % (self.tableName, self.moleculeName))
        self.outFile = None
        self.backboneAssignMap = None
        self.shiftTable = self.newShiftTable(userData)
        self.shiftTable.setName(self.tableName)
        self.javaObject = self.shiftTable
        self.initOutFile(userData.get("outFile"))
        self.initBackboneAssignMap(userData.get("backboneAssignMap"))
        assignTables(self.context)[self.tableName] = self

    def newShiftTable(self, userData):
        shiftTable = ShiftTable()
        shiftTable.setStudy(self.molecule.study)
        shiftTable.setSegmentID(self.molecule.segment.getId())
        shiftTable.setShifts(newServer(self.tableName))
        return shiftTable

    def initOutFile(self, outData):
        """outFile{fileName, pathName}: the table is written there by an auto-saver and when the
        study closes (PersistDataServers)."""
        if not outData or not outData.get("fileName"):
            return
        self.outFile = newTableFile(self.molecule, outData.get("pathName"), outData.get("fileName"))
        shifts = self.shiftTable.getShifts()
        saver = AutoFixedSaver(self.outFile, shifts.getTapsForGet(0))
        saver.setSaveFrequency(SAVE_FREQUENCY)
        shifts.setAutoSaver(saver)
        if self.context is not None:
            self.context.persist.add(shifts)

    def initBackboneAssignMap(self, bamData):
        """backboneAssignMap{pathName, fileName}: the .bam file (BackboneAssignMap), checked
        against the study; it is rewritten on every assign and unassign."""
        if not bamData or not bamData.get("fileName"):
            return
        bam = BackboneAssignMap.createBackboneAssignMap(_path(bamData.get("pathName")),
                                                        bamData.get("fileName"), self.shiftTable)
        if bam is None:
            return
        bam.setStudy(self.molecule.study)
        self.shiftTable.setBackboneAssignMap(bam)
        self.backboneAssignMap = bam

    def connect(self, context):
        pass


class FromV4File(AssignTable):
    """The shifts of a PIPP SIAD V4 file (pathName, fileName); the table is written back to that
    file (auto-saved and on closing), so re-assigns are kept."""

    def newShiftTable(self, userData):
        self.tableFile = newTableFile(self.molecule, userData.get("pathName"), userData.get("fileName"))
        shifts = DataServer()
        shifts.setName(self.tableName)
        data = self.tableFile.getData()
        data.setModified(False)
        shifts.addTapsForGet(data)
        shifts.addTapsForPut(data)
        shiftTable = ShiftTable()
        shiftTable.setStudy(self.molecule.study)
        shiftTable.setSegmentID(self.molecule.segment.getId())
        shiftTable.setShifts(shifts)
        # the shifts read name their atoms through their table (Shift.toString)
        for shift in list(data.iterator()):
            shift.setParent(shiftTable)
        saver = AutoFixedSaver(self.tableFile, data)
        saver.setSaveFrequency(SAVE_FREQUENCY)
        shifts.setAutoSaver(saver)
        if self.context is not None:
            self.context.persist.add(shifts)
        return shiftTable


class AverageAssignedPeak(AssignTable):
    """The average shifts of the assigned peaks of the experiments projectNames."""

    def newShiftTable(self, userData):
        self.projectNames = list(userData.get("projectNames") or [])
        shiftTable = AssignTable.newShiftTable(self, userData)
        self.listener = ShiftPeakListener()
        self.listener.setShiftTable(shiftTable)
        self.listener.setExpectedRangeTable(self.molecule.expectedRanges)
        shiftTable.setPeakListener(self.listener)
        return shiftTable

    def initBackboneAssignMap(self, bamData):
        # the .bam is checked against the averaged shifts: made in connect, once the peaks are in
        self.bamData = bamData

    def connect(self, context):
        """Hands the listener the peaks of the experiments (already assigned ones are added: the
        peaks read from the peak file get their assignment back from their label first, when the
        experiment's assigner is made); then the .bam is checked against the averaged shifts."""
        for name in self.projectNames:
            project = context.getProject(name)
            if project is None or project.peakServer is None:
                print "nmr.molecule: assign table %s: no peaks of %s" % (self.tableName, name)
                continue
            project.assignerFor(context)
            self.listener.putRefParamsMap(project.projectName, project.refParams)
            self.shiftTable.putRefParamsMap(project.projectName, project.refParams)
            self.listener.putDataServerMap(project.projectName, project.peakServer)
        AssignTable.initBackboneAssignMap(self, self.bamData)


class HybridAssignTable(AssignTable):
    """The tables tableNames as one HybridShiftTable (the first holding a shift of an atom wins;
    new shifts go to the first table)."""

    def newShiftTable(self, userData):
        shiftTable = HybridShiftTable()
        shiftTable.setStudy(self.molecule.study)
        shiftTable.setSegmentID(self.molecule.segment.getId())
        self.tables = []
        for name in userData.get("tableNames") or []:
            table = assignTables(self.context).get(name)
            if table is None:
                raise KeyError("nmr.molecule: hybrid table %s: no table %s" % (userData.get("tableName"), name))
            self.tables.append(table)
            shiftTable.addTables(table.shiftTable)
        return shiftTable

    def connect(self, context):
        # A wrapped table (one component) shares its component's map (made when that connects).
        if self.backboneAssignMap is None and len(self.tables) == 1:
            self.backboneAssignMap = self.tables[0].backboneAssignMap

    def componentOf(self):
        return self.tables


assignTableClassByName = {
    "FromV4File": FromV4File,
    "AverageAssignedPeak": AverageAssignedPeak,
    "HybridAssignTable": HybridAssignTable,
}


def findAssignTable(context, tableName):
    """The assign table a script names ("<table>@<molecule>", or the bare table name)."""
    tables = assignTables(context)
    if tableName in tables:
        return tables[tableName]
    for table in tables.values():
        if table.name == tableName:
            return table
    return None


# ----------------------------------------------------------------------
#  structures
# ----------------------------------------------------------------------

class PDBFiles:
    """Models of a structure read from PDB files: pathName, fileName (with a %d-style pattern the
    files start .. start+size-1, else the one file), moleculeName.  After construction: name,
    molecule, models [PDBAtomReader] (javaObject), files [File]."""

    def __init__(self, userData):
        context = userData.get("__study")
        self.structureName = userData.get("structureName")
        self.name = self.structureName.split("@")[0]
        moleculeName = userData.get("moleculeName")
        if moleculeName is None and "@" in self.structureName:
            moleculeName = self.structureName.split("@", 1)[1]
        self.molecule = molecules(context).get(moleculeName)
        if self.molecule is None:
            raise KeyError("nmr.molecule: structure %s: no molecule %s" % (self.structureName, moleculeName))
        path = _path(userData.get("pathName")) or "."
        fileName = userData.get("fileName")
        self.files = []
        if "%" in fileName:
            start = int(userData.get("start") or 1)
            size = int(userData.get("size") or 1)
            for number in range(start, start + size):
                aFile = File(path, fileName % number)
                if aFile.isFile():
                    self.files.append(aFile)
        else:
            self.files.append(File(path, fileName))
        self.models = []
        for aFile in self.files:
            source = FileReaderSource()
            source.setFile(aFile)
            reader = PDBAtomReader()
            reader.setStudy(self.molecule.study)
            reader.setSegment(self.molecule.segment)
            reader.setReaderSource(source)
            self.models.append(reader)
        self.javaObject = self.models
        if context is not None:
            structures(context)[self.structureName] = self


structureClassByName = {"PDBFiles": PDBFiles}


# ----------------------------------------------------------------------
#  building
# ----------------------------------------------------------------------

def _entries(study, section, classes, nameKey):
    out = []
    for entry in study.get(section) or []:
        cls = classes.get(entry.get("className"))
        if cls is None:
            print "nmr.molecule: %s class '%s' of %s is unknown" % (section, entry.get("className"),
                                                                     entry.get(nameKey))
            continue
        out.append((cls, entry))
    return out


def build(context, study):
    """Builds the sections molecules, assignTables (components before the tables using them, as
    written) and structures of the script dict study."""
    for cls, entry in _entries(study, "molecules", moleculeClassByName, "name"):
        cls(context.child(entry))
    for cls, entry in _entries(study, "assignTables", assignTableClassByName, "tableName"):
        cls(context.child(entry))
    for cls, entry in _entries(study, "structures", structureClassByName, "structureName"):
        cls(context.child(entry))


def connect(context):
    """After the experiments: the average tables get the peaks of their experiments (and their
    .bam); then the hybrid tables, which share a component's map."""
    tables = assignTables(context).values()
    for table in [t for t in tables if not isinstance(t, HybridAssignTable)] + \
                 [t for t in tables if isinstance(t, HybridAssignTable)]:
        table.connect(context)
