/*
 * Holds the eight DataServer stores of one molecular study (atoms, moietys, residues, compounds,
 * segments, samples, monomers, polymers) and resolves links between them by ID. Every keyed lookup
 * reads the store's first get tap as a DataTapMap and returns null when that tap is absent. The
 * exists methods test whether an object is the one stored under its own ID, and derived lookups
 * chain them: atom to moiety, to residue, to monomer, to polymer. Each store starts null, so its
 * setter must run before any put or get on it.
 */
package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.DataTapMap;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.SharedCache;
import gov.nih.dgarrett.jecand.utility.StudyCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Study
{
    /**
     * Copied into the study cache by initStudyCache, so setName should be called before it.
     */
    protected String name=null;
    protected String filePath=null;
    protected String fileName=null;
    protected NamedNode node=null;
    protected StudyCache studyCache=null;

    /**
     * Put and get methods use these stores without a null check, so an unset store throws
     * NullPointerException.
     */
    protected DataServer atoms=null;
    protected DataServer moietys=null;
    protected DataServer residues=null;
    protected DataServer compounds=null;
    protected DataServer segments=null;
    protected DataServer samples=null;
    protected DataServer monomers=null;
    protected DataServer polymers=null;

    public Study()
    {

    }

    /**
     * An existing cache is cleared and renamed rather than replaced, so holders of the old
     * reference see the new study. It is then made current in SharedCache, and this study is
     * registered there under the full name.
     */
    public void initStudyCache(String studyFullName)
    {
        if (null==studyCache) studyCache=new StudyCache(studyFullName);
        else
        {
            studyCache.clear();
            studyCache.setFullName(studyFullName);
        }
        studyCache.setStudy(this);
        // Passes the name as it is now; call setName first or the cached value is null.
        studyCache.setGlobalVariable("Property", "studyName", name);
        SharedCache.setStudyCache(studyCache);
        SharedCache.putStudy(studyFullName, this);
    }
    public StudyCache getStudyCache()
    {
        return studyCache;
    }

// Special

    public void setFilePath(String value)
    {
        // Canonical form resolves "." and ".." segments; if that fails with IOException, the
        // absolute path, which is not normalized, is kept instead. A null value is stored as null.
        if (null != value)
        {
            File aFile=new File(value);
            try
            {
                this.filePath=aFile.getCanonicalPath();
            }
            catch (IOException e)
            {
                System.out.println("Study.setFilePath: IOException");
                System.out.println("   "+e);
                System.out.println();
                this.filePath=aFile.getAbsolutePath();
                System.out.println("Set filePath to:  "+filePath);
            }
        }
        else this.filePath=value;
    }
    public String getFilePath()
    {
        return filePath;
    }

    public void setFileName(String value)
    {
        this.fileName=value;
    }
    public String getFileName()
    {
        return fileName;
    }
    public void setNode(NamedNode value)
    {
        this.node=value;
    }
    public NamedNode getNode()
    {
        return node;
    }

    /**
     * True only when the store holds an object equal to the argument under the argument's ID. A
     * null argument, or no stored match, gives false.
     */
    public boolean exists(Atom atom)
    {
        if (null==atom) return false;
        Atom atomFromStudy=getAtom(atom.getId());
        return atom.equals(atomFromStudy);
    }
    public boolean exists(Moiety moiety)
    {
        if (null==moiety) return false;
        Moiety moietyFromStudy=getMoiety(moiety.getId());
        return moiety.equals(moietyFromStudy);
    }
    public boolean exists(Residue residue)
    {
        if (null==residue) return false;
        Residue residueFromStudy=getResidue(residue.getId());
        return residue.equals(residueFromStudy);
    }
    public boolean exists(Segment segment)
    {
        if (null==segment) return false;
        Segment segmentFromStudy=getSegment(segment.getId());
        return segment.equals(segmentFromStudy);
    }
    public boolean exists(Compound compound)
    {
        if (null==compound) return false;
        Compound compoundFromStudy=getCompound(compound.getId());
        return compound.equals(compoundFromStudy);
    }
    public boolean exists(Sample sample)
    {
        if (null==sample) return false;
        Sample sampleFromStudy=getSample(sample.getId());
        return sample.equals(sampleFromStudy);
    }
    public boolean exists(Monomer monomer)
    {
        if (null==monomer) return false;
        Monomer monomerFromStudy=getMonomer(monomer.getId());
        return monomer.equals(monomerFromStudy);
    }
    public boolean exists(Polymer polymer)
    {
        if (null==polymer) return false;
        Polymer polymerFromStudy=getPolymer(polymer.getId());
        return polymer.equals(polymerFromStudy);
    }

// Atoms

    public void setAtoms(DataServer value)
    {
       this.atoms=value;
    }
    public DataServer getAtoms()
    {
        return atoms;
    }
    public void putAtom(Atom value)
    {
        atoms.putData(value);
    }
    public Atom getAtom(long key)
    {
        // Only tap 0 is consulted for reads.
        DataTapMap dataTap=(DataTapMap)atoms.getTapsForGet(0);
        if (null==dataTap) return null;

        return (Atom)dataTap.get(key);
    }
    /**
     * For a Residue with a nonzero offset, the neighbour is found in the same segment by residue
     * number: resID 10 with offset -1 looks in residue 9. Other moieties receive the offset as a
     * one-element array. Returns null if the segment or the neighbour is missing.
     */
    public Atom getSpecificAtom(Moiety moiety, String atomName, int resOffset) // Moiety resOffset==0 for current Moiety
    {
        if ((null==moiety)||(null==atomName)) return null;

        Atom atom=null;
        if (0!=resOffset&&moiety instanceof Residue)
        {
            Residue baseResidue=(Residue)moiety;
            Segment segment=getSegment(baseResidue.getSegmentID());
            if (null==segment) return null;
            Moiety offsetMoiety=segment.get(baseResidue.getResID()+resOffset);
            if (null!=offsetMoiety) atom=offsetMoiety.getSpecificAtom(atomName,null);
        }
        else if (0!=resOffset)
        {
            atom=moiety.getSpecificAtom(atomName,new int[] {resOffset});
        }
        else
        {
            atom=moiety.getSpecificAtom(atomName,null);
        }

        return atom;
    }
    /**
     * The whole name is tried first. If the moiety returns null, the name is split on "|" and the
     * matches for each alternative are merged, with duplicates dropped in first-found order;
     * "HB2|HB3" gathers both sets. Gives an empty array when nothing matches.
     */
    public Atom[] getAtomArray(String atomName, Moiety moiety)
    {
        ArrayList<Atom> atomList=new ArrayList<Atom>(12);

        if ((null==moiety)||(null==atomName)) return new Atom[0];

        Atom[] atomArray=moiety.get(atomName,(int[])null);
        if (null!=atomArray) return atomArray;

        String[] atomNames=atomName.split("\\|");
        for (int i=0;i<atomNames.length;i++)
        {
            Atom[] atomArr=moiety.get(atomNames[i],(int[])null);
            if (null!=atomArr)
            {
                for (int j=0;j<atomArr.length;j++)
                {
                    if (!atomList.contains(atomArr[j])) atomList.add(atomArr[j]);
                }
            }
        }

        return atomList.toArray(new Atom[atomList.size()]);
    }
    public boolean areBonded(Atom atomA, Atom atomB)
    {
        if ((null==atomA)||(null==atomB)) return false;

        // Checked both ways, since either atom may be the one recording the bond.
        return atomA.containsBond(atomB)||atomB.containsBond(atomA);
    }

// Moietys

    public void setMoietys(DataServer value)
    {
       this.moietys=value;
    }
    public DataServer getMoietys()
    {
        return moietys;
    }
    /**
     * Also files residues and compounds in their own stores. Storing in moietys first lets
     * putResidue and putCompound find the moiety already present, so they do not call back here.
     */
    public void putMoiety(Moiety value)
    {
        moietys.putData(value);
        if (value instanceof Residue&&!exists((Residue)value)) putResidue((Residue)value);
        if (value instanceof Compound&&!exists((Compound)value)) putCompound((Compound)value);
    }
    public Moiety getMoiety(long key)
    {
        DataTapMap dataTap=(DataTapMap)moietys.getTapsForGet(0);
        if (null==dataTap) return null;

        return (Moiety)dataTap.get(key);
    }
    /**
     * The atom must be the stored one, or null is returned.
     */
    public Moiety getMoiety(Atom atom)
    {
        if (!exists(atom)) return null;

        return getMoiety(atom.getMoietyID());
    }

// Residues

    public void setResidues(DataServer value)
    {
       this.residues=value;
    }
    public DataServer getResidues()
    {
        return residues;
    }
    public void putResidue(Residue value)
    {
        residues.putData(value);
        // Casting to Moiety picks exists(Moiety), which checks the moiety store, not the residue
        // store.
        if (!exists((Moiety)value)) putMoiety((Moiety)value);
    }
    public Residue getResidue(long key)
    {
        DataTapMap dataTap=(DataTapMap)residues.getTapsForGet(0);
        if (null==dataTap) return null;

        return (Residue)dataTap.get(key);
    }
    /**
     * If the atom's moiety is not a Residue but the atom is an UnassignedAtom, the lookup is
     * retried with its assigned atom. This repeats through chains of unassigned atoms and ends
     * with null when an assigned atom is not stored.
     */
    public Residue getResidue(Atom atom)
    {
        if (!exists(atom)) return null;

        Moiety moiety=getMoiety(atom.getMoietyID());
        if (moiety instanceof Residue) return (Residue)moiety;
        else if (atom instanceof UnassignedAtom)
        {
            Atom assignedAtom=getAtom(((UnassignedAtom)atom).getAssignedAtomID());
            return getResidue(assignedAtom);
        }
        else return null;
    }
    /**
     * Builds the monomer char code followed by the residue number; code "A" with resID 42 gives
     * "A42". Gives "<Unk>" when the residue is not stored or has no monomer.
     */
    public String residueName(Residue residue)
    {
        if (null==residue) return "<null>";

        StringBuffer sBuff=new StringBuffer(12);
        Monomer monomer=getMonomer(residue);
        if ((null!=residue)&&(null!=monomer))
        {
            sBuff.append(monomer.getCharCode());
            sBuff.append(residue.getResID());
        }
        else
        {
            sBuff.append("<Unk>");
        }

        return sBuff.toString();
    }
    /**
     * Non-residue moieties are shown by ID, such as "#17".
     */
    public String moietyName(Moiety moiety)
    {
        if (null==moiety) return "<null>";
        else if (moiety instanceof Residue) return residueName((Residue)moiety);
        else return "#"+moiety.getId();
    }
    /**
     * Appends the residue offsets after a colon, joined by "|": {-1} gives "CA:-1" and {-1,1}
     * gives "CA:-1|1". A lone zero offset, or none at all, leaves just the name.
     */
    public String siadName(Atom atom)
    {
        if ((null==atom)||(null==atom.getName())) { return "Null"; }
        StringBuilder buff=new StringBuilder(atom.getName());
        if (atom instanceof UnassignedAtom)
        {
            int[] resOffset=((UnassignedAtom)atom).getResOffset();
            if ((null!=resOffset)&&(0!=resOffset.length)&&(resOffset.length>1||0!=resOffset[0]))
            {
                buff.append(":");
                for (int i=0;i<resOffset.length;i++)
                {
                    buff.append(resOffset[i]);
                    if (i+1<resOffset.length) buff.append("|");
                }
            }
        }
        return buff.toString();
    }
    public String atomName(Atom atom)
    {
        return atomName(atom,true);
    }
    /**
     * The prefix is the residue name, else "#" plus the moiety ID, else "UNK". With showID,
     * "A42.CA:-1 (1234)" is one result.
     */
    public String atomName(Atom atom, boolean showID)
    {
        if (null==atom) return "Null";

        StringBuilder buff=new StringBuilder(16);
        Residue residue=getResidue(atom);
        if (null!=residue) buff.append(residueName(residue));
        else
        {
            Moiety moiety=getMoiety(atom);
            if (null==moiety) buff.append("UNK");
            else buff.append("#"+moiety.getId());
        }
        buff.append("."+siadName(atom));
        if (showID) buff.append(" ("+atom.getId()+")");

        return buff.toString();
    }
    /**
     * Without the container only the name and any residue offsets are shown, e.g. "CA:-1 (1234)".
     */
    public String atomName(Atom atom, boolean showContainerID, boolean showAtomID)
    {
        if (showContainerID) return atomName(atom,showAtomID);
        if (null==atom) return "Null";
        return siadName(atom)+(showAtomID ? " ("+atom.getId()+")" : "");
    }

// Segments

    public void setSegments(DataServer value)
    {
       this.segments=value;
    }
    public DataServer getSegments()
    {
        return segments;
    }
    public void putSegment(Segment value)
    {
        segments.putData(value);
    }
    public Segment getSegment(long key)
    {
        DataTapMap dataTap=(DataTapMap)segments.getTapsForGet(0);
        if (null==dataTap) return null;

        return (Segment)dataTap.get(key);
    }
    /**
     * Returns null unless the residue is the stored one for its ID.
     */
    public Segment getSegment(Residue residue)
    {
        if (!exists(residue)) return null;

        return getSegment(residue.getSegmentID());
    }
    /**
     * Goes through the residue, so atoms in non-residue moieties give null.
     */
    public Segment getSegment(Atom atom)
    {
        if (!exists(atom)) return null;
        Residue residue=getResidue(atom);
        if (null==residue) return null;

        return getSegment(residue.getSegmentID());
    }

// Compounds

    public void setCompounds(DataServer value)
    {
       this.compounds=value;
    }
    public DataServer getCompounds()
    {
        return compounds;
    }
    public void putCompound(Compound value)
    {
        compounds.putData(value);
        // Same moiety-store check as putResidue, which keeps the two stores in step.
        if (!exists((Moiety)value)) putMoiety((Moiety)value);
    }
    public Compound getCompound(long key)
    {
        DataTapMap dataTap=(DataTapMap)compounds.getTapsForGet(0);
        if (null==dataTap) return null;

        return (Compound)dataTap.get(key);
    }
    /**
     * Mirrors getResidue(Atom): unassigned atoms are followed to their assigned atom until a
     * Compound is reached or the chain breaks.
     */
    public Compound getCompound(Atom atom)
    {
        if (!exists(atom)) return null;

        Moiety moiety=getMoiety(atom.getMoietyID());
        if (moiety instanceof Compound) return (Compound)moiety;
        else if (atom instanceof UnassignedAtom)
        {
            Atom assignedAtom=getAtom(((UnassignedAtom)atom).getAssignedAtomID());
            return getCompound(assignedAtom);
        }
        else return null;
    }

// Samples

    public void setSamples(DataServer value)
    {
       this.samples=value;
    }
    public DataServer getSamples()
    {
        return samples;
    }
    public void putSample(Sample value)
    {
        samples.putData(value);
    }
    public Sample getSample(long key)
    {
        DataTapMap dataTap=(DataTapMap)samples.getTapsForGet(0);
        if (null==dataTap) return null;

        return (Sample)dataTap.get(key);
    }

// Monomers

    public void setMonomers(DataServer value)
    {
       this.monomers=value;
    }
    public DataServer getMonomers()
    {
        return monomers;
    }
    public void putMonomer(Monomer value)
    {
        monomers.putData(value);
    }
    public Monomer getMonomer(long key)
    {
        DataTapMap dataTap=(DataTapMap)monomers.getTapsForGet(0);
        if (null==dataTap) return null;

        return (Monomer)dataTap.get(key);
    }
    /**
     * Found through the atom's residue and that residue's monomer ID, so the result is null when
     * either step fails.
     */
    public Monomer getMonomer(Atom atom)
    {
        if (!exists(atom)) return null;
        Residue residue=getResidue(atom);
        if (null==residue) return null;

        return getMonomer(residue.getMonomerID());
    }
    public Monomer getMonomer(Residue residue)
    {
        if (!exists(residue)) return null;

        return getMonomer(residue.getMonomerID());
    }

// Polymers

    public void setPolymers(DataServer value)
    {
       this.polymers=value;
    }
    public DataServer getPolymers()
    {
        return polymers;
    }
    public void putPolymer(Polymer value)
    {
        polymers.putData(value);
    }
    public Polymer getPolymer(long key)
    {
        DataTapMap dataTap=(DataTapMap)polymers.getTapsForGet(0);
        if (null==dataTap) return null;

        return (Polymer)dataTap.get(key);
    }
    /**
     * Chain: atom to residue, residue to monomer, monomer's polymer ID to polymer. Null at any
     * missing link.
     */
    public Polymer getPolymer(Atom atom)
    {
        if (!exists(atom)) return null;
        Residue residue=getResidue(atom);
        if (null==residue) return null;

        return getPolymer(residue);
    }
    public Polymer getPolymer(Residue residue)
    {
        if (!exists(residue)) return null;
        Monomer monomer=getMonomer(residue.getMonomerID());
        if (null==monomer) return null;

        return getPolymer(monomer.getPolymerID());
    }
    public Polymer getPolymer(Monomer monomer)
    {
        if (!exists(monomer)) return null;

        return getPolymer(monomer.getPolymerID());
    }
    /**
     * Uses the segment's own polymer ID rather than going through a monomer.
     */
    public Polymer getPolymer(Segment segment)
    {
        if (!exists(segment)) return null;

        return getPolymer(segment.getPolymerID());
    }

// Name

    public void setName(String value)
    {
        this.name=value;
    }
    public String getName()
    {
        return this.name;
    }
}
