"""Residue topology of the standard monomers: their atoms, the bonds between them and the
pseudo-atoms of their methyl (and NH3) groups; the data nmr.molecule builds every molecule from.

Atom names follow the IUPAC names of the PDB, with the backbone amide proton named HN (as the
PIPP shift tables and the program's assigners name it).  A methyl's three protons (HB1 HB2 HB3)
also stand as one pseudo-atom HB# (a real Atom of the residue, bonded to the methyl carbon), the
name shift tables use for them; PDB coordinates of the pseudo-atom are the average of its protons.

  MONOMERS        {shortName: Topology}   e.g. "Ala", "DA" (DNA), "A" (RNA)
  BY_CODE         {kind: {charCode: shortName}}  kind "protein", "dna" or "rna"
  LINKS           {kind: (fromAtom, toAtom)}  the bond from residue i to residue i+1
"""


class Topology:
    """One monomer: fullName (upper case, the key of expected shift ranges), shortName, charCode,
    kind, atoms (in order), bonds [(a, b)] within the residue and pseudo {pseudoName: [atoms]}."""

    def __init__(self, shortName, charCode, kind, bondText, pseudo=None):
        self.shortName = shortName
        self.fullName = shortName.upper()
        self.charCode = charCode
        self.kind = kind
        self.bonds = []
        self.atoms = []
        for pair in bondText.split():
            a, b = pair.split("-")
            self.bonds.append((a, b))
            for name in (a, b):
                if name not in self.atoms:
                    self.atoms.append(name)
        self.pseudo = {}
        for name, members in (pseudo or {}).items():
            self.pseudo[name] = members.split()
            # the pseudo-atom is bonded where its protons are
            heavy = [b for (a, b) in self.bonds if a == self.pseudo[name][0]] + \
                    [a for (a, b) in self.bonds if b == self.pseudo[name][0]]
            self.atoms.append(name)
            for atom in heavy:
                self.bonds.append((atom, name))


def _methyl(carbon, proton):
    """(pseudo name, protons, bond text) of a methyl group: e.g. ("HB#", "HB1 HB2 HB3", ...)."""
    protons = ["%s%d" % (proton, i) for i in (1, 2, 3)]
    return proton + "#", " ".join(protons), " ".join(["%s-%s" % (carbon, h) for h in protons])


BACKBONE = "N-HN N-CA CA-HA CA-C C-O"

_PROTEIN = [
    # shortName, charCode, side-chain bonds, methyls [(carbon, proton prefix)]
    ("Ala", "A", "CA-CB", [("CB", "HB")]),
    ("Arg", "R", "CA-CB CB-HB2 CB-HB3 CB-CG CG-HG2 CG-HG3 CG-CD CD-HD2 CD-HD3 CD-NE NE-HE "
                 "NE-CZ CZ-NH1 CZ-NH2 NH1-HH11 NH1-HH12 NH2-HH21 NH2-HH22", []),
    ("Asn", "N", "CA-CB CB-HB2 CB-HB3 CB-CG CG-OD1 CG-ND2 ND2-HD21 ND2-HD22", []),
    ("Asp", "D", "CA-CB CB-HB2 CB-HB3 CB-CG CG-OD1 CG-OD2", []),
    ("Cys", "C", "CA-CB CB-HB2 CB-HB3 CB-SG SG-HG", []),
    ("Gln", "Q", "CA-CB CB-HB2 CB-HB3 CB-CG CG-HG2 CG-HG3 CG-CD CD-OE1 CD-NE2 NE2-HE21 NE2-HE22", []),
    ("Glu", "E", "CA-CB CB-HB2 CB-HB3 CB-CG CG-HG2 CG-HG3 CG-CD CD-OE1 CD-OE2", []),
    ("Gly", "G", None, []),
    ("His", "H", "CA-CB CB-HB2 CB-HB3 CB-CG CG-ND1 ND1-HD1 ND1-CE1 CE1-HE1 CE1-NE2 NE2-HE2 "
                 "NE2-CD2 CD2-HD2 CD2-CG", []),
    ("Ile", "I", "CA-CB CB-HB CB-CG1 CG1-HG12 CG1-HG13 CG1-CD1 CB-CG2", [("CG2", "HG2"), ("CD1", "HD1")]),
    ("Leu", "L", "CA-CB CB-HB2 CB-HB3 CB-CG CG-HG CG-CD1 CG-CD2", [("CD1", "HD1"), ("CD2", "HD2")]),
    ("Lys", "K", "CA-CB CB-HB2 CB-HB3 CB-CG CG-HG2 CG-HG3 CG-CD CD-HD2 CD-HD3 CD-CE CE-HE2 CE-HE3 "
                 "CE-NZ", [("NZ", "HZ")]),
    ("Met", "M", "CA-CB CB-HB2 CB-HB3 CB-CG CG-HG2 CG-HG3 CG-SD SD-CE", [("CE", "HE")]),
    ("Phe", "F", "CA-CB CB-HB2 CB-HB3 CB-CG CG-CD1 CD1-HD1 CD1-CE1 CE1-HE1 CE1-CZ CZ-HZ CZ-CE2 "
                 "CE2-HE2 CE2-CD2 CD2-HD2 CD2-CG", []),
    ("Pro", "P", "CA-CB CB-HB2 CB-HB3 CB-CG CG-HG2 CG-HG3 CG-CD CD-HD2 CD-HD3 CD-N", []),
    ("Ser", "S", "CA-CB CB-HB2 CB-HB3 CB-OG OG-HG", []),
    ("Thr", "T", "CA-CB CB-HB CB-OG1 OG1-HG1 CB-CG2", [("CG2", "HG2")]),
    ("Trp", "W", "CA-CB CB-HB2 CB-HB3 CB-CG CG-CD1 CD1-HD1 CD1-NE1 NE1-HE1 NE1-CE2 CE2-CD2 CD2-CG "
                 "CE2-CZ2 CZ2-HZ2 CZ2-CH2 CH2-HH2 CH2-CZ3 CZ3-HZ3 CZ3-CE3 CE3-HE3 CE3-CD2", []),
    ("Tyr", "Y", "CA-CB CB-HB2 CB-HB3 CB-CG CG-CD1 CD1-HD1 CD1-CE1 CE1-HE1 CE1-CZ CZ-OH OH-HH "
                 "CZ-CE2 CE2-HE2 CE2-CD2 CD2-HD2 CD2-CG", []),
    ("Val", "V", "CA-CB CB-HB CB-CG1 CB-CG2", [("CG1", "HG1"), ("CG2", "HG2")]),
]

SUGAR_PHOSPHATE = ("P-OP1 P-OP2 P-O5' O5'-C5' C5'-H5' C5'-H5'' C5'-C4' C4'-H4' C4'-O4' C4'-C3' "
                   "C3'-H3' C3'-O3' C3'-C2' C2'-C1' C1'-H1' C1'-O4' C2'-H2'")
DEOXY = "C2'-H2''"
RIBOSE = "C2'-O2' O2'-HO2'"

BASES = {
    "A": "C1'-N9 N9-C8 C8-H8 C8-N7 N7-C5 C5-C6 C6-N6 N6-H61 N6-H62 C6-N1 N1-C2 C2-H2 C2-N3 N3-C4 "
         "C4-C5 C4-N9",
    "G": "C1'-N9 N9-C8 C8-H8 C8-N7 N7-C5 C5-C6 C6-O6 C6-N1 N1-H1 N1-C2 C2-N2 N2-H21 N2-H22 C2-N3 "
         "N3-C4 C4-C5 C4-N9",
    "C": "C1'-N1 N1-C2 C2-O2 C2-N3 N3-C4 C4-N4 N4-H41 N4-H42 C4-C5 C5-H5 C5-C6 C6-H6 C6-N1",
    "T": "C1'-N1 N1-C2 C2-O2 C2-N3 N3-H3 N3-C4 C4-O4 C4-C5 C5-C7 C5-C6 C6-H6 C6-N1",
    "U": "C1'-N1 N1-C2 C2-O2 C2-N3 N3-H3 N3-C4 C4-O4 C4-C5 C5-H5 C5-C6 C6-H6 C6-N1",
}

LINKS = {"protein": ("C", "N"), "dna": ("O3'", "P"), "rna": ("O3'", "P")}

MONOMERS = {}
BY_CODE = {"protein": {}, "dna": {}, "rna": {}}


def _add(topology):
    MONOMERS[topology.shortName] = topology
    BY_CODE[topology.kind][topology.charCode] = topology.shortName


for _short, _code, _side, _methyls in _PROTEIN:
    _text = BACKBONE
    if _short == "Gly":
        _text = "N-HN N-CA CA-HA2 CA-HA3 CA-C C-O"
    elif _short == "Pro":
        _text = "N-CA CA-HA CA-C C-O"
    if _side:
        _text += " " + _side
    _pseudo = {}
    for _carbon, _proton in _methyls:
        _name, _protons, _bonds = _methyl(_carbon, _proton)
        _text += " " + _bonds
        _pseudo[_name] = _protons
    _add(Topology(_short, _code, "protein", _text, _pseudo))

for _code in "ACGT":
    _pseudo = {}
    _text = SUGAR_PHOSPHATE + " " + DEOXY + " " + BASES[_code]
    if _code == "T":
        _name, _protons, _bonds = _methyl("C7", "H7")
        _text += " " + _bonds
        _pseudo[_name] = _protons
    _add(Topology("D" + _code, _code, "dna", _text, _pseudo))

for _code in "ACGU":
    _add(Topology(_code, _code, "rna", SUGAR_PHOSPHATE + " " + RIBOSE + " " + BASES[_code]))

del _short, _code, _side, _methyls, _text, _pseudo


# Expected shift ranges (ppm) by atom name: (low, high).  Atoms not listed get the range of
# their nucleus (first letter).  Used to unfold peaks (ShiftPeakListener) and by the
# ExpectedRangeFilter of the assigners.
EXPECTED_RANGES = {
    "HN": (5.5, 11.5), "N": (100.0, 140.0), "CA": (40.0, 70.0), "CB": (10.0, 75.0),
    "C": (165.0, 185.0), "HA": (3.0, 6.0), "HA2": (3.0, 5.0), "HA3": (3.0, 5.0),
    "H": (-1.0, 14.0), "C_": (0.0, 200.0), "N_": (30.0, 180.0), "O": (0.0, 400.0),
    "P": (-10.0, 10.0), "S": (0.0, 1000.0),
}


def expectedRange(atomName):
    """(low, high) of the atom name, else of its nucleus."""
    if atomName in EXPECTED_RANGES:
        return EXPECTED_RANGES[atomName]
    nucleus = atomName[:1]
    return EXPECTED_RANGES.get(nucleus + "_", EXPECTED_RANGES.get(nucleus))
