"""nmr.assign: the experiment types of the peak assigner.

Java (PyAssignProps, run in the "ConfigSetup" interpreter) turns pyClassByName.values() into a
PyClass[] and reads these CLASS attributes, so every type is an old-style class:

  name              the type name (the key of pyClassByName; stored as the Assigner node's
                    metadata "type" and written as the assigner "className" of a study script)
  description       the text of the type list (ExperimentTypePanel)
  dimCount          number of axes
  observedAxis      {axisName: observed atom name}; its keys are the axis names the panel offers
  atomType          {axisName: nucleus, one of H C N P F D O He}; orders the axes by the
                    gyromagnetic ratio of their nucleus
  useLinkedProject, useDistanceFilter   (bool) the panel shows those settings
  errorRange        {axisName: float} default match tolerance in ppm
  axisOnPlane, axisOnTable               axis names shown on the contour plane / in peak tables
  axisFormatString  {axisName: format} of the peak table columns
  baseSign          (int, optional) sign expected of the peaks

Extra attributes for the study side: newAtoms (bool), whether the assigner may add atoms that the
assign table does not hold yet; symmetryAxis {observed axis: axis of the symmetry peak}, the axes
exchanged between a peak and its symmetry peak (an experiment whose metadata usesSymmetry is set);
seqStripAxis, stripAxes, doubleOffset: the axis matched between sequential strips, the axes that
place a strip, and whether both residue offsets are in the one experiment (metadata
usesSeqStrip).  Types whose name starts with "Generic" never assign (PythonAssignerWriter); Java
names "15N-HSQC", "15N-HSQC-NoNew" and "Generic_<n>D" (the NMRPipe file job,
EntityViaPy.createSingleExpFileNode) itself.
"""


class ExpBase:
    """Base of the experiment types; the attributes Java requires are set by each type."""
    useLinkedProject = False
    useDistanceFilter = False
    newAtoms = False


class HSQC15N(ExpBase):
    name = "15N-HSQC"
    description = "15N-HSQC: amide HN / N correlation"
    dimCount = 2
    observedAxis = {"HN": "H", "N": "N"}
    atomType = {"HN": "H", "N": "N"}
    errorRange = {"HN": 0.03, "N": 0.3}
    axisOnPlane = ["HN", "N"]
    axisOnTable = ["HN", "N"]
    axisFormatString = {"HN": "%7.3f", "N": "%7.2f"}
    baseSign = 1
    newAtoms = True


class HSQC15NNoNew(HSQC15N):
    name = "15N-HSQC-NoNew"
    description = "15N-HSQC: amide HN / N correlation, assigns known shifts only"
    newAtoms = False


class NOESYHSQC15N(ExpBase):
    """3D 15N-edited NOESY: the amide HN / N of one residue and a proton H near that HN.  A peak
    whose H is itself an amide proton has a symmetry peak, with HN and H exchanged, on the plane
    of that proton's N (symmetryAxis: observed axis -> axis of the symmetry peak).  With a
    structure the assigner keeps the atoms close in its models (useDistanceFilter: the panel's Max
    Distance, nmr.assigner)."""
    name = "15N-NOESY-HSQC"
    description = "15N-NOESY-HSQC: amide HN / N with the protons near HN"
    dimCount = 3
    observedAxis = {"HN": "HN", "N": "N", "H": "H"}
    atomType = {"HN": "H", "N": "N", "H": "H"}
    errorRange = {"HN": 0.03, "N": 0.3, "H": 0.03}
    axisOnPlane = ["HN", "H"]
    axisOnTable = ["HN", "N", "H"]
    axisFormatString = {"HN": "%7.3f", "N": "%7.2f", "H": "%7.3f"}
    symmetryAxis = {"HN": "H", "H": "HN"}
    baseSign = 1
    useDistanceFilter = True


class HNCA(ExpBase):
    """3D HNCA: the amide HN / N of residue i with the CA of residues i and i-1, so each amide's
    strip (its HN / N) holds two CA peaks.  Sequential strips (metadata usesSeqStrip): the strips
    with a CA peak at the CA of a peak (seqStripAxis), found in the experiment's extrema along the
    strip axes (stripAxes); doubleOffset: both offsets are in this one experiment.  Paired jump
    (metadata usesPairedJump, a ToolBarPairedJump2DView): the aliases pairedJumpAliasNames, an atom
    name with its residue offset each, show the HN / N plane at the CA of residue i and of i-1."""
    name = "HNCA"
    description = "HNCA: amide HN / N with the CA of the residue and of the one before"
    dimCount = 3
    observedAxis = {"HN": "HN", "N": "N", "CA": "CA"}
    atomType = {"HN": "H", "N": "N", "CA": "C"}
    errorRange = {"HN": 0.03, "N": 0.3, "CA": 0.2}
    axisOnPlane = ["HN", "CA"]
    axisOnTable = ["HN", "N", "CA"]
    axisFormatString = {"HN": "%7.3f", "N": "%7.2f", "CA": "%7.2f"}
    seqStripAxis = "CA"
    stripAxes = ["HN", "N"]
    doubleOffset = True
    pairedJumpAliasNames = ["CA", "CA:-1"]


def _genericType(dimCount):
    """The old-style class Generic_<dimCount>D: axes X, Y, Z, A with no atom assignment."""
    axes = ["X", "Y", "Z", "A"][:dimCount]
    attributes = {
        "name": "Generic_%dD" % dimCount,
        "description": "Generic %dD experiment (no assignment)" % dimCount,
        "dimCount": dimCount,
        "observedAxis": dict([(axis, axis) for axis in axes]),
        "atomType": dict([(axis, "H") for axis in axes]),
        "errorRange": dict([(axis, 0.3) for axis in axes]),
        "axisOnPlane": axes[:2],
        "axisOnTable": list(axes),
        "axisFormatString": dict([(axis, "%7.4f") for axis in axes]),
    }
    # the class statement form keeps the type old-style (a PyClass, as Java requires)
    class Generic(ExpBase):
        pass
    for key in attributes.keys():
        setattr(Generic, key, attributes[key])
    Generic.__name__ = "Generic_%dD" % dimCount
    return Generic


Generic_1D = _genericType(1)
Generic_2D = _genericType(2)
Generic_3D = _genericType(3)
Generic_4D = _genericType(4)

pyClassByName = {}
for _cls in (HSQC15N, HSQC15NNoNew, NOESYHSQC15N, HNCA, Generic_1D, Generic_2D, Generic_3D, Generic_4D):
    pyClassByName[_cls.name] = _cls

# one entry per distinct experiment (variants such as "-NoNew" share their experiment)
uniqueExperimentsByName = {}
for _cls in pyClassByName.values():
    if not _cls.name.endswith("-NoNew"):
        uniqueExperimentsByName[_cls.name] = _cls
del _cls
