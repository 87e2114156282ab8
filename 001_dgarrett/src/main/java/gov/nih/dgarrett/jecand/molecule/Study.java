/*
 * Holds one molecular study. Each kind of object (atoms, moieties, residues, compounds, segments,
 * samples, monomers and polymers) has its own DataServer store, and a shared id registry,
 * uniqueIDMap, sits beside them. Every put method registers the object in uniqueIDMap before
 * handing it to its store. Lookups by id read the first get tap of a store as a DataTapMap. The
 * relation getters walk stored ids from atom to moiety, residue, segment, monomer and polymer, and
 * the ones that take an object first use exists to confirm it is the stored instance. New ids come
 * from a synchronized counter that also supplies replacement ids for moiety ids already held by
 * other objects. The naming methods render atoms, including unassigned and ambiguous ones, as text
 * with residue offsets. The matching DataServer setter must be called before any put or get on
 * that kind, and initStudyCache registers the study in SharedCache.
 */
package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.DataTapMap;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.UniqueIDObj;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.SharedCache;
import gov.nih.dgarrett.jecand.utility.StudyCache;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;

public class Study {

    //////////////////////////////////////////////////////////////////////////
    //  Global variables
    //////////////////////////////////////////////////////////////////////////

    protected String name = null;
    /**
     * Holds the canonical path, or the absolute path when canonicalization fails, as set by
     * setFilePath; null is stored unchanged.
     */
    protected String filePath = null;
    protected String fileName = null;
    protected StudyCache studyCache = null;
    protected NamedNode node = null;
    /**
     * Counter behind nextMaxUniqueID; with this start value the first id handed out is 10001.
     */
    protected long maxUniqueID = 10000;
    /**
     * Registry of every object stored through the put methods, keyed by its id, across all object
     * kinds; isUniqueID and isMoietyIDOK consult it to detect id collisions.
     */
    protected java.util.HashMap<Long,UniqueIDObj> uniqueIDMap
      = new java.util.HashMap<Long,UniqueIDObj>(1024);
    /**
     * Maps a rejected moiety id (key) to the replacement id issued for it, so the same rejected id
     * always gets the same replacement.
     */
    protected java.util.HashMap<Long,Long> goodMoietyMap
      = new java.util.HashMap<Long,Long>(64);
    /**
     * One store per object kind; each must be assigned through its setter before the matching put
     * or get method is used, since those call it without a null check.
     */
    protected DataServer atoms = null;
    protected DataServer moietys = null;
    protected DataServer residues = null;
    protected DataServer compounds = null;
    protected DataServer segments = null;
    protected DataServer samples = null;
    protected DataServer monomers = null;
    protected DataServer polymers = null;

    //////////////////////////////////////////////////////////////////////////
    //  Initialization
    //////////////////////////////////////////////////////////////////////////

    public void initStudyCache(String studyFullName)
    {
        // A second call reuses the existing cache, clearing it and renaming it rather than
        // creating a new one.
        if ( null == studyCache ) {
            studyCache = new StudyCache(studyFullName);
        } else {
            studyCache.clear();
            studyCache.setFullName(studyFullName);
        }
        studyCache.setStudy(this);
        // Copies the current name, so setName should come first if the cache is to carry the study
        // name.
        studyCache.setGlobalVariable("Property", "studyName", name);
        // Makes this study's cache the shared one and registers the study under its full name, so
        // later lookups through SharedCache find this instance.
        SharedCache.setStudyCache(studyCache);
        SharedCache.putStudy(studyFullName, this);
    }

    public StudyCache getStudyCache()
    {
        return studyCache;
    }

    //////////////////////////////////////////////////////////////////////////
    //  Global variables methods
    //////////////////////////////////////////////////////////////////////////

    public void setFilePath(String value)
    {
        if ( null != value ) {
            File aFile = new File(value);
            try {
                // getCanonicalPath resolves relative parts and "." or ".." segments, so equal
                // files compare equal as strings.
                filePath = aFile.getCanonicalPath();
            } catch (java.io.IOException e) {
                System.out.println("Study.setFilePath: IOException");
                System.out.println("   "+e);
                System.out.println();
                // Fallback when canonicalization throws; the absolute path is still made
                // independent of the working directory at call time, but "." and ".." are not
                // removed.
                filePath = aFile.getAbsolutePath();
                System.out.println("Set filePath to:  "+filePath);
            }
        } else {
            filePath = value; // which is null
        }
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFileName(String value)
    {
        fileName = value;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setNode(NamedNode value)
    {
        node = value;
    }

    public NamedNode getNode()
    {
        return node;
    }

    /**
     * Increments before returning, so with the default start the first call returns 10001, then
     * 10002; synchronized so concurrent callers never receive the same id.
     */
    public synchronized long nextMaxUniqueID()
    {
        setMaxUniqueID(maxUniqueID + 1);
        return maxUniqueID;
    }

    public synchronized void setMaxUniqueID(long value)
    {
        maxUniqueID = value;
    }

    public void setMaxUniqueID(Long value)
    {
        if ( null != value ) {
            // A null wrapper leaves the counter unchanged instead of resetting it.
            setMaxUniqueID(value.longValue());
        }
    }

    public void setMaxUniqueID(BigInteger value)
    {
        if ( null != value ) {
            // BigInteger.longValue keeps only the low 64 bits, so values beyond the long range
            // wrap rather than fail.
            setMaxUniqueID(value.longValue());
        }
    }

    public long getMaxUniqueID()
    {
        return maxUniqueID;
    }

    public void updateMaxUniqueID()
    {
        // Autoboxing makes value non-null every time, so only the node check decides whether the
        // metadata is written.
        Long value = getMaxUniqueID();
        if ( null != value && null != node ) {
            node.putMetaData("maxUniqueID", value);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //  UniqueIDMap methods
    //////////////////////////////////////////////////////////////////////////

    public int sizeUniqueID()
    {
        return uniqueIDMap.size();
    }

    public boolean containsUniqueID(long id)
    {
        return uniqueIDMap.containsKey(id);
    }

    public boolean isUniqueID(long id)
    {
        // Integer.MIN_VALUE serves as the "no id" marker throughout this class, so it is never
        // reported as unique even when unmapped.
        return ( ( Integer.MIN_VALUE != id ) && ! containsUniqueID(id) );
    }

    public boolean isUniqueIDObj(UniqueIDObj value)
    {
        if ( null == value || ! value.idIsSet() ) {
            return false;
        }
        long id = value.getId();
        // A free id means the object would become the registered one, so it counts as unique.
        if ( isUniqueID(id) ) {
            // value not in uniqueIDMap yet, and thus is the unique object
            return true;
        }
        // Identity, not equals, is compared: a different but equal object under the same id yields
        // false.
        return ( value == getUniqueID(id) );  // only return true if both exist
                        // and value is the stored object
    }

    public UniqueIDObj getUniqueID(long id)
    {
        // Guarded so an unmapped id returns null without a map lookup.
        if ( ! containsUniqueID(id) ) {
            return null;
        }
        return uniqueIDMap.get(Long.valueOf(id));
    }

    public void putUniqueID(UniqueIDObj value)
    {
        if ( null == value ) {
            return;
        }
        if ( ! value.idIsSet() ) {
            // An object without an id gets one from its own getUniqueID and keeps it, so the map
            // key and the object's id match afterwards.
            long id = value.getUniqueID();
            value.setId(id);
        }
        long id = value.getId();
        // Replaces any earlier object under the same id without warning; putMoiety is the only
        // caller that reports such a clash.
        uniqueIDMap.put(id, value);
    }

    //////////////////////////////////////////////////////////////////////////
    //  GoodMoietyMap methods
    //////////////////////////////////////////////////////////////////////////

    public int sizeGoodMoietyMap()
    {
        return goodMoietyMap.size();
    }

    public boolean containsBadMoietyID(long id)
    {
        return goodMoietyMap.containsKey(id);
    }

    public boolean isMoietyIDOK(long testID)
    {
        // An id no object holds yet is free for a moiety to take.
        if ( ! containsUniqueID(testID) ) {
            return true;
        }
        // An id already rejected once stays rejected, so validateMoietyID returns its stored
        // replacement.
        if ( containsBadMoietyID(testID) ) {
            return false;
        }
        UniqueIDObj uniqueObj = getUniqueID(testID);
        // Only an object whose runtime class is exactly Moiety passes; subclasses fail this
        // exact-class test and their ids are treated as taken.
        if ( null != uniqueObj && Moiety.class == uniqueObj.getClass() ) {
            return true;
        }
        return false;
    }

    public long getGoodMoietyID(long testID)
    {
        if ( ! containsBadMoietyID(testID) ) {
            // Integer.MIN_VALUE signals that no replacement was ever issued for this id.
            return Integer.MIN_VALUE;
        }
        return goodMoietyMap.get(Long.valueOf(testID));
    }

    /**
     * Example: if moiety id 42 is held by an atom and the counter is 10000, the first call maps 42
     * to 10001 and returns it, and later calls with 42 return 10001 again without advancing the
     * counter.
     */
    public long validateMoietyID(long testID)
    {
        if ( isMoietyIDOK(testID) ) {
            return testID;
        } else if ( containsBadMoietyID(testID) ) {
            return getGoodMoietyID(testID);
        }
        long goodID = nextMaxUniqueID();
        goodMoietyMap.put(testID, goodID);
        return goodID;
    }

    //////////////////////////////////////////////////////////////////////////
    //  DataServer Methods - Layer 0
    //////////////////////////////////////////////////////////////////////////

    public boolean exists(Atom atom)
    {
        if ( null == atom ) {
            return false;
        }
        // The object counts as present only if the stored object under its id is equal to it, so
        // an object whose id was reused by something else returns false.
        Atom atomFromStudy = getAtom(atom.getId());
        return atom.equals(atomFromStudy);
    }

    public boolean exists(Moiety moiety)
    {
        if ( null == moiety ) {
            return false;
        }
        Moiety moietyFromStudy = getMoiety(moiety.getId());
        return moiety.equals(moietyFromStudy);
    }

    public boolean exists(Residue residue)
    {
        if ( null == residue ) {
            return false;
        }
        Residue residueFromStudy = getResidue(residue.getId());
        return residue.equals(residueFromStudy);
    }

    public boolean exists(Segment segment)
    {
        if ( null == segment ) {
            return false;
        }
        Segment segmentFromStudy = getSegment(segment.getId());
        return segment.equals(segmentFromStudy);
    }

    public boolean exists(Compound compound)
    {
        if ( null == compound ) {
            return false;
        }
        Compound compoundFromStudy = getCompound(compound.getId());
        return compound.equals(compoundFromStudy);
    }

    public boolean exists(Sample sample)
    {
        if ( null == sample ) {
            return false;
        }
        Sample sampleFromStudy = getSample(sample.getId());
        return sample.equals(sampleFromStudy);
    }

    public boolean exists(Monomer monomer)
    {
        if ( null == monomer ) {
            return false;
        }
        Monomer monomerFromStudy = getMonomer(monomer.getId());
        return monomer.equals(monomerFromStudy);
    }

    public boolean exists(Polymer polymer)
    {
        if ( null == polymer ) {
            return false;
        }
        Polymer polymerFromStudy = getPolymer(polymer.getId());
        return polymer.equals(polymerFromStudy);
    }

    //////////////////////////////////////////////////////////////////////////
    //  Atoms methods
    //////////////////////////////////////////////////////////////////////////

    public void setAtoms(DataServer value)
    {
        atoms = value;
    }

    public DataServer getAtoms()
    {
        return atoms;
    }

    public void putAtom(Atom value)
    {
        putUniqueID(value);
        atoms.putData(value);
    }

    public Atom getAtom(long key)
    {
        // Reads through the first get tap of the store; a store without such a tap yields null
        // rather than an error.
        DataTapMap dataTap = (DataTapMap)atoms.getTapsForGet(0);
        if ( null == dataTap ) {
            return null;
        }
        return (Atom)dataTap.get(key);
    }

    public Atom getSpecificAtom(Moiety moiety, String atomName, int resOffset)
    {
        if ( null == moiety || null == atomName ) {
            return null;
        }
        Atom atom = null;
        // For a residue, a nonzero offset selects a neighbouring residue in the same segment; e.g.
        // resID 10 with offset -1 looks up residue 9 and asks it for the atom with no offset.
        if ( 0 != resOffset && moiety instanceof Residue ) {
            Residue baseResidue = (Residue)moiety;
            Segment segment = getSegment(baseResidue.getSegmentID());
            if ( null == segment ) {
                return null;
            }
            Moiety offsetMoiety = segment.get(baseResidue.getResID()+resOffset);
            if ( null != offsetMoiety ) {
                atom = offsetMoiety.getSpecificAtom(atomName, null);
            }
        } else if ( 0 != resOffset  ){
            // A non-residue moiety resolves the offset itself, so the single offset is wrapped in
            // a one-element array.
            int[] resOffsetArray = new int[1];
            resOffsetArray[0] = resOffset;
            atom = moiety.getSpecificAtom(atomName, resOffsetArray);
        } else {
            // Zero offset means the atom is looked up in this moiety directly.
            atom = moiety.getSpecificAtom(atomName, null);
        }
        return atom;
    }

    public Atom[] getAtomArray(String atomName, Moiety moiety)
    {
        java.util.ArrayList<Atom> atomList
          = new java.util.ArrayList<Atom>(12);
        if ( null == moiety || null == atomName ) {
            return new Atom[0];
        }
        // The full name is tried first, so a moiety that understands the whole string wins over
        // splitting it.
        Atom[] atomArray = moiety.get(atomName, (int[])null);
        if ( null != atomArray ) {
            return atomArray;
        }
        // Otherwise the name is treated as alternatives separated by "|", e.g. "HB2|HB3", and the
        // matches are merged in order of first appearance.
        String[] atomNames = atomName.split("\\|");
        for ( int i=0; i < atomNames.length; i++ ) {
            Atom[] atomArr = moiety.get(atomNames[i], (int[])null);
            if ( null != atomArr ) {
                for ( int j=0; j < atomArr.length; j++ ) {
                    // Skips atoms already collected, so an atom matched by two alternatives
                    // appears once; no match at all gives an empty array.
                    if ( ! atomList.contains(atomArr[j]) ) {
                        atomList.add(atomArr[j]);
                    }
                }
            }
        }
        atomArray = atomList.toArray(new Atom[atomList.size()]);
        return atomArray;
    }

    public boolean areBonded(Atom atomA, Atom atomB)
    {
        if ( null == atomA || null == atomB ) {
            return false;
        }
        // Checks both directions, so a bond recorded on only one of the two atoms still counts.
        return ( atomA.containsBond(atomB) || atomB.containsBond(atomA) );
    }

    public boolean isInResidue(Atom atom)
    {
        if ( null == atom ) {
            return false;
        }
        Residue residue = getResidue(atom);
        if ( null == residue ) {
            return false;
        }
        return true;
    }
        
    //////////////////////////////////////////////////////////////////////////
    //  Moietys methods
    //////////////////////////////////////////////////////////////////////////

    public void setMoietys(DataServer value)
    {
        moietys = value;
    }

    public DataServer getMoietys()
    {
        return moietys;
    }

    public void putMoiety(Moiety value)
    {
        // isUniqueIDObj fails when the value has no id or its id belongs to a different object;
        // the diagnostics below then print the value and whatever already holds its id, but the
        // value is still stored afterwards.
        if ( ! isUniqueIDObj(value) ) {
            long id;
            if ( null == value ) {
                id = Integer.MIN_VALUE;
            } else {
                id = value.getId();
            }
            UniqueIDObj prevObj = getUniqueID(id);
            System.out.println("Study.putMoiety:  value already in uniqueIDMap");
            System.out.println("   isUniqueIDObj:     "+isUniqueIDObj(value));
            System.out.printf("   value (moietyID): %s (%d) %n",
                              moietyName(value), id);
            System.out.println("   (value == prevObj):  "
                                                       +(value == prevObj));
            System.out.println("   value.size():       "+value.size());
            if ( prevObj instanceof Moiety ) {
                Moiety prevMoiety = (Moiety)prevObj;
                long prevID = prevMoiety.getId();
                System.out.printf("   prevMoiety (moietyID): %s (%d) %n",
                              moietyName(prevMoiety), prevID);
                System.out.println("   prevMoiety.size(): "
                                              +prevMoiety.size());
                System.out.println("   value.equals(prevMoiety):  "
                                              +value.equals(prevMoiety));
            } else {
                System.out.println("   prevObj is a:   "
                                              +ObjectFactory.className(prevObj));
                if ( prevObj instanceof Atom ) {
                    System.out.println("   prevAtom:    "
                       +atomName((Atom)prevObj, true, true));
                } else {
                    System.out.println("   prevObj:     "
                       +((null == prevObj) ? "Null" : prevObj.toString()));
                }
            }
        }
        // Registration replaces any earlier holder of the id, so the moiety becomes the object
        // getUniqueID returns.
        putUniqueID(value);
        moietys.putData(value);
        // Residues and compounds are also stored in their own store; because putResidue and
        // putCompound store first and then check the moiety store, which already holds the value,
        // the mutual calls stop after one round.
        if ( ( value instanceof Residue )
                            && ! exists((Residue)value) ) {
            putResidue((Residue)value);
        }
        if ( ( value instanceof Compound )
                            && ! exists((Compound)value) ) {
            putCompound((Compound)value);
        }
    }

    public Moiety getMoiety(long key)
    {
        DataTapMap dataTap = (DataTapMap)moietys.getTapsForGet(0);
        if ( null == dataTap ) {
            return null;
        }
        return (Moiety)dataTap.get(key);
    }

    public Moiety getMoiety(Atom atom)
    {
        if ( ! exists(atom) ) {
            return null;
        }
        return getMoiety(atom.getMoietyID());
    }

    //////////////////////////////////////////////////////////////////////////
    //  Residues methods
    //////////////////////////////////////////////////////////////////////////

    public void setResidues(DataServer value)
    {
        residues = value;
    }

    public DataServer getResidues()
    {
        return residues;
    }

    public void putResidue(Residue value)
    {
        putUniqueID(value);
        residues.putData(value);
        // The cast selects exists(Moiety), so the residue is added to the moiety store only if
        // that store does not already hold it.
        if ( ! exists((Moiety)value) ) {
            putMoiety((Moiety)value);
        }
    }

    public Residue getResidue(long key)
    {
        DataTapMap dataTap = (DataTapMap)residues.getTapsForGet(0);
        if ( null == dataTap ) {
            return null;
        }
        return (Residue)dataTap.get(key);
    }

    public Residue getResidue(Atom atom)
    {
        if ( ! exists(atom) ) {
            return null;
        }
        Moiety moiety = getMoiety(atom.getMoietyID());
        // An assigned atom's moiety is used directly when it is a residue.
        if ( moiety instanceof Residue ) {
            return (Residue)moiety;
        } else if ( atom instanceof UnassignedAtom ) {
            Atom assignedAtom = getAtom(((UnassignedAtom)atom)
                                                    .getAssignedAtomID());
            return getResidue(assignedAtom);
        }
        return null;
    }

    public Residue getResidue(int resID)
    {
        return getResidue(resID, (Segment)null);
    }

    public Residue getResidue(int resID, Segment segment)
    {
        if ( Integer.MIN_VALUE == resID ) {
            return null;
        }
        // With no segment given, the first element of the segment store is used, so this only
        // works predictably in a study with a single segment.
        if ( null == segment ) {
            IDataElements dataElements = segments.getData();
            Object[] anArray = null;
            if ( null != dataElements ) {
                anArray = dataElements.toArray();
            }
            // The type check guards against a store holding other objects or being empty.
            if ( null != anArray && anArray.length >= 1
                        && anArray[0] instanceof Segment ) {
                segment = (Segment)anArray[0];
            }
        }
        if ( null == segment ) {
            return null;
        }
        return segment.get(resID);
    }

    public String residueName(Residue residue)
    {
        if ( null == residue ) {
            return "<null>";
        }
        StringBuffer sBuff = new StringBuffer(12);
        Monomer monomer = getMonomer(residue);
        // A residue without a stored monomer prints as "<Unk>"; otherwise the monomer's char code
        // is followed by the resID, e.g. char code C and resID 12 give "C12".
        if ( null == residue || null == monomer ) {
            sBuff.append("<Unk>");
        } else {
            sBuff.append(monomer.getCharCode());
            sBuff.append(residue.getResID());
        }
        return sBuff.toString();
    }

    public String moietyName(Moiety moiety)
    {
        if ( null == moiety ) {
            return "<null>";
        }
        if ( moiety instanceof Residue ) {
            return residueName((Residue)moiety);
        }
        // Non-residue moieties print as "#" plus id, e.g. "#10005".
        return "#"+moiety.getId();
    }

    public String siadName(Atom atom)
    {
        if ( null == atom || null == atom.getName() ) {
            return "Null";
        }
        StringBuilder buff = new StringBuilder(atom.getName());
        // Only unassigned atoms carry offsets; other atoms print as the bare name.
        if ( atom instanceof UnassignedAtom ) {
            int[] resOffset = ((UnassignedAtom)atom).getResOffset();
            // No offsets, or a single zero, add nothing; otherwise offsets follow a colon, e.g.
            // {-1, 1} gives "CA:-1|1".
            if ( null == resOffset || 0 == resOffset.length
                                    || ( 1 == resOffset.length
                                      && 0 == resOffset[0] ) ) {
                // no offset to show
            } else {
                buff.append(":");
                for ( int i=0; i < resOffset.length; i++ ) {
                    buff.append(resOffset[i]);
                    if ( (i+1) < resOffset.length ) {
                        buff.append("|");
                    }
                }
            }
        }
        return buff.toString();
    }

    protected String getSpecificAtomName(Atom atom, boolean showContainerID, int baseResID)
    {
        if ( null == atom ) {
            return "<null>";
        } else if ( atom.getClass() != Atom.class ) {
            StringBuffer sBuff = new StringBuffer(16);
            sBuff.append("BadClass(");
            sBuff.append(atom.getId());
            sBuff.append(").");
            sBuff.append(atom.getName());
            return sBuff.toString();
        }
        StringBuilder sBuff = new StringBuilder(16);
        // With the container shown, the result is the residue name, then a dot, then the atom
        // name, e.g. "C12.CA"; no offset is added.
        if ( showContainerID ) {
            Residue residue = getResidue(atom);
            sBuff.append(residueName(residue)+".");
            return ( residueName(residue)+"."+atom.getName() );
        }
        int resID = Integer.MIN_VALUE;
        sBuff.append(atom.getName());
        Residue res = getResidue(atom);
        // Without a container, an atom in another residue gets its offset from baseResID, e.g.
        // residue 12 against base 10 gives "CA:2"; no base or the same residue adds nothing.
        if ( ! showContainerID && null != res && baseResID != Integer.MIN_VALUE && baseResID != res.getResID() ) {
            int offset = res.getResID() - baseResID;
            sBuff.append(":"+Integer.toString(offset));
        }
        return sBuff.toString();
    }

    protected String getAtomName(AmbiguousAtom ambigAtom, boolean showContainerID, int baseResID)
    {
        if ( null == ambigAtom ) {
            return "<null>";
        } else if ( 0 == ambigAtom.size() ) {
            return "<null>";
        }
        	// Get baseMoiety if exist
        Moiety baseMoiety = null;
        // When the container is shown or no base is given, the ambiguous atom's own residue
        // supplies the base resID, so offsets are measured from it.
        if ( showContainerID || baseResID == Integer.MIN_VALUE ) {
            Residue ambigRes = getResidue(ambigAtom);
            if ( null != ambigRes ) {
                baseMoiety = ambigRes;
                baseResID = ambigRes.getResID();
            } else {
                baseMoiety = getMoiety(ambigAtom);
            }
        }

        	// collect atomNames and residue offsets
        Residue residue = null;
        Atom[] atoms = ambigAtom.getAtoms();
        boolean useOffsets = false;
        java.util.List<String> atomNames = new ArrayList<String>(4);
        java.util.List<Integer> offsets = new ArrayList<Integer>(4);
        if ( null != atoms ) {
            int maxAbsOffset = -1;
            String key;
            int curOffset;
            Integer offsetObj;
            String atomName;
            java.util.Map<String,Boolean> atomOffsetMap
              = new java.util.HashMap<String,Boolean>(8);
        	// Records each distinct name and offset, and marks each name:offset pair actually
        	// present, for the grid test below.
        	for ( Atom atom : atoms ) {
        		atomName = atom.getName();
            	if ( ! atomNames.contains(atomName) ) {
                	atomNames.add(atomName);
                }
        		residue = getResidue(atom);
        		if ( null != residue ) {
        			// Atoms outside any residue add a name but no offset, so they affect only the
        			// name list.
        			curOffset = residue.getResID() - baseResID;
        			offsetObj = Integer.valueOf(curOffset);
        			key = atomName+":"+offsetObj.toString();
        			atomOffsetMap.put(key, Boolean.TRUE);
            		if ( Math.abs(curOffset) > maxAbsOffset ) {
            			maxAbsOffset = Math.abs(curOffset);
            		}
                	if ( ! offsets.contains(offsetObj) ) {
                    	offsets.add(offsetObj);
                    }
            	}
        	}
		// The compact form is allowed only when all offsets lie within two residues of the base
		// and at least one name and offset were found.
		useOffsets = ( maxAbsOffset >= 0 && maxAbsOffset <= 2
				 	 && offsets.size() > 0 && atomNames.size() > 0 );
            StringBuilder atomBuff = new StringBuilder();
            StringBuilder offsetBuff = new StringBuilder();
            int atm, ofst;
            // Every name must occur at every offset: HB2 and HB3 both in residue 11 with base 10
            // pass, but HB2 at offset 1 with HB3 at offset 2 lacks HB2:2 and falls back to the
            // long form.
            for ( atm=0;  useOffsets && atm < atomNames.size(); atm++ ) {
                atomBuff.append(atomNames.get(atm));
                for ( ofst=0;  useOffsets && ofst < offsets.size(); ofst++ ) {
                	key = atomNames.get(atm)+":"+offsets.get(ofst).toString();
                	if ( ! atomOffsetMap.containsKey(key)
                	           || ! atomOffsetMap.get(key).booleanValue() ) {
                		useOffsets = false;
                	}
            	}
            }
        }
        if ( useOffsets ) {
        	StringBuilder atomBuff = new StringBuilder();
        	if ( showContainerID && null != baseMoiety ) {
        		atomBuff.append(moietyName(baseMoiety));
        		atomBuff.append(".");
        	}
            for ( int atm=0;  atm < atomNames.size(); atm++ ) {
        		if ( atm > 0 ) {
            		atomBuff.append("|");
        		}
                atomBuff.append(atomNames.get(atm));
            }
            // A single zero offset is left out, so both atoms in the base residue give "HB2|HB3",
            // while both at offset 1 give "HB2|HB3:1".
            boolean hasOffsets =  ( offsets.size() > 1
                  || ( offsets.size() == 1 && 0 != offsets.get(0).intValue() ) );
            StringBuilder offsetBuff = new StringBuilder();
            if ( hasOffsets ) {
	            for ( int ofst=0;  ofst < offsets.size(); ofst++ ) {
	        		if ( ofst > 0 ) {
	            		offsetBuff.append("|");
	        		}
	                offsetBuff.append(offsets.get(ofst));
	            }
            }
            if ( hasOffsets ) {
                atomBuff.append(":"+offsetBuff.toString());
            }
            return atomBuff.toString();
        }
		// Build atom name long form
        StringBuffer sBuff = new StringBuffer(16);
        Atom atom = null;
        // Long form joins each member's specific name with "|", e.g. "HB2:1|HB3:2"; members not of
        // class Atom appear in the BadClass form.
        for ( java.util.Iterator iter = ambigAtom.iterator(); iter.hasNext(); ) {
            atom = (Atom)iter.next();
            if ( sBuff.length() > 0 ) {
                sBuff.append("|");
            }
            sBuff.append(getSpecificAtomName(atom, showContainerID, baseResID));
        }
        return sBuff.toString();
    }

    protected String getAtomName(UnassignedAtom atom, boolean showContainerID)
    {
        if ( null == atom ) {
            return "<null>";
        }
        long moietyID = atom.getMoietyID();
        StringBuffer sBuff = new StringBuffer(16);
        if ( showContainerID ) {
            Moiety moiety = getMoiety(moietyID);
            // A moiety id with nothing stored under it is still shown as "#" plus id, while an
            // unset id falls through to moietyName and prints "<null>".
            if ( null == moiety && Integer.MIN_VALUE != moietyID ) {
                    sBuff.append("#"+moietyID);
            } else if ( moiety instanceof Residue ) {
                sBuff.append(residueName((Residue)moiety));
            } else {
                sBuff.append(moietyName(moiety));
            }
            sBuff.append("."+atom.getName());
        } else {
            sBuff.append(atom.getName());
        }
        int[] resOffset = atom.getResOffset();
        boolean doResOffset = false;
        // Offsets are appended only if at least one is nonzero, e.g. {0, 1} gives ":0|1" and {0}
        // adds nothing.
        if ( null != resOffset && resOffset.length > 0 ) {
            for ( int i=0; i < resOffset.length && ! doResOffset; i++ ) {
                doResOffset = (resOffset[i] != 0);
            }
        }
        if ( doResOffset ) {
            sBuff.append(":");
            for ( int j=0; j < resOffset.length; j++ ) {
                sBuff.append(resOffset[j]);
                if ( (j+1) < resOffset.length ) {
                    sBuff.append("|");
                }
            }
        }

        return sBuff.toString();
    }

    public String atomName(Atom atom)
    {
        return atomName(atom, false, Integer.MIN_VALUE, true);
    }

    public String atomName(Atom atom, boolean showAtomID)
    {
        return atomName(atom, false, Integer.MIN_VALUE, showAtomID);
    }
        
    public String atomName(Atom atom, boolean showContainerID, boolean showAtomID)
    {
        return atomName(atom, showContainerID, Integer.MIN_VALUE, showAtomID);
    }
        
    public String atomName(Atom atom, boolean showContainerID, int baseResID, boolean showAtomID)
    {
        if ( null == atom ) {
            return "Null";
        }
        StringBuilder buff = new StringBuilder(16);

        // UnassignedAtom is tested before AmbiguousAtom, so an object of both types is named as
        // unassigned.
        if ( atom instanceof UnassignedAtom ) {
            buff.append(getAtomName((UnassignedAtom)atom, showContainerID));
        } else if ( atom instanceof AmbiguousAtom ) {
            buff.append(getAtomName((AmbiguousAtom)atom, showContainerID, baseResID));
        } else if ( atom.getClass() == Atom.class ) {
            buff.append(getSpecificAtomName(atom, showContainerID, baseResID));
        }

        // An empty result means no branch applied, i.e. the atom is some other Atom subclass,
        // which gets the "UnknownAtomType(id).name" form without the id suffix.
        if ( 0 == buff.toString().length() ) {
            buff.append("UnknownAtomType(");
            buff.append(atom.getId());
            buff.append(").");
            buff.append(atom.getName());
            return buff.toString();
        }

        // Appends the id in parentheses, e.g. "CA (1234)".
        if ( showAtomID ) {
            buff.append(" ("+atom.getId()+")");
        }

        return buff.toString();
    }

    //////////////////////////////////////////////////////////////////////////
    //  Segments methods
    //////////////////////////////////////////////////////////////////////////

    public void setSegments(DataServer value)
    {
        segments = value;
    }

    public DataServer getSegments()
    {
        return segments;
    }

    public void putSegment(Segment value)
    {
        putUniqueID(value);
        segments.putData(value);
    }

    public Segment getSegment(long key)
    {
        DataTapMap dataTap = (DataTapMap)segments.getTapsForGet(0);
        if ( null == dataTap ) {
            return null;
        }
        return (Segment)dataTap.get(key);
    }

    public Segment getSegment(Moiety moiety)
    {
        if ( ! exists(moiety) ) {
            return null;
        }
        return getSegment(moiety.getSegmentID());
    }

    public Segment getSegment(Atom atom)
    {
        if ( ! exists(atom) ) {
            return null;
        }
        // Goes through the moiety rather than the atom so the segment id comes from the container.
        Moiety moiety = getMoiety(atom);
        if ( null == moiety ) {
            return null;
        }
        return getSegment(moiety.getSegmentID());
    }

    //////////////////////////////////////////////////////////////////////////
    //  Compounds methods
    //////////////////////////////////////////////////////////////////////////

    public void setCompounds(DataServer value)
    {
        compounds = value;
    }

    public DataServer getCompounds()
    {
        return compounds;
    }

    public void putCompound(Compound value)
    {
        putUniqueID(value);
        compounds.putData(value);
        if ( ! exists((Moiety)value) ) {
            putMoiety((Moiety)value);
        }
    }

    public Compound getCompound(long key)
    {
        DataTapMap dataTap = (DataTapMap)compounds.getTapsForGet(0);
        if ( null == dataTap ) {
            return null;
        }
        return (Compound)dataTap.get(key);
    }

    public Compound getCompound(Atom atom)
    {
        if ( ! exists(atom) ) {
            return null;
        }
        Moiety moiety = getMoiety(atom.getMoietyID());
        if ( moiety instanceof Compound ) {
            return (Compound)moiety;
        } else if ( atom instanceof UnassignedAtom ) {
            Atom assignedAtom = getAtom(((UnassignedAtom)atom)
                                                    .getAssignedAtomID());
            return getCompound(assignedAtom);
        }
        return null;
    }

    //////////////////////////////////////////////////////////////////////////
    //  Samples methods
    //////////////////////////////////////////////////////////////////////////

    public void setSamples(DataServer value)
    {
        samples = value;
    }

    public DataServer getSamples()
    {
        return samples;
    }

    public void putSample(Sample value)
    {
        putUniqueID(value);
        samples.putData(value);
    }

    public Sample getSample(long key)
    {
        DataTapMap dataTap = (DataTapMap)samples.getTapsForGet(0);
        if ( null == dataTap ) {
            return null;
        }
        return (Sample)dataTap.get(key);
    }

    //////////////////////////////////////////////////////////////////////////
    //  Monomers methods
    //////////////////////////////////////////////////////////////////////////

    public void setMonomers(DataServer value)
    {
        monomers = value;
    }

    public DataServer getMonomers()
    {
        return monomers;
    }

    public void putMonomer(Monomer value)
    {
        putUniqueID(value);
        monomers.putData(value);
    }

    public Monomer getMonomer(long key)
    {
        DataTapMap dataTap = (DataTapMap)monomers.getTapsForGet(0);
        if ( null == dataTap ) {
            return null;
        }
        return (Monomer)dataTap.get(key);
    }

    public Monomer getMonomer(Atom atom)
    {
        if ( ! exists(atom) ) {
            return null;
        }
        Residue residue = getResidue(atom);
        if ( null == residue ) {
            return null;
        }
        return getMonomer(residue.getMonomerID());
    }

    public Monomer getMonomer(Residue residue)
    {
        if ( ! exists(residue) ) {
            return null;
        }
        return getMonomer(residue.getMonomerID());
    }

    public Monomer getMonomer(Moiety moiety)
    {
        if ( ! exists(moiety) ) {
            return null;
        }
        // Residues carry their own monomer id, so they take the direct route.
        if ( moiety instanceof Residue ) {
            return getMonomer((Residue)moiety);
        }
        Segment segment = getSegment(moiety);
        if ( null == segment ) {
            return null;
        }
        Polymer polymer = getPolymer(segment);
        if ( null == polymer ) {
            return null;
        }
        // Other moieties get the monomer their polymer returns for the key "#", reached through
        // the moiety's segment and that segment's polymer.
        Monomer monomer = polymer.get("#");
        return monomer;
    }

    //////////////////////////////////////////////////////////////////////////
    //  Polymers methods
    //////////////////////////////////////////////////////////////////////////

    public void setPolymers(DataServer value)
    {
        polymers = value;
    }

    public DataServer getPolymers()
    {
        return polymers;
    }

    public void putPolymer(Polymer value)
    {
        putUniqueID(value);
        polymers.putData(value);
    }

    public Polymer getPolymer(long key)
    {
        DataTapMap dataTap = (DataTapMap)polymers.getTapsForGet(0);
        if ( null == dataTap ) {
            return null;
        }
        return (Polymer)dataTap.get(key);
    }

    public Polymer getPolymer(Atom atom)
    {
        if ( ! exists(atom) ) {
            return null;
        }
        Residue residue = getResidue(atom);
        if ( null == residue ) {
            return null;
        }
        return getPolymer(residue);
    }

    public Polymer getPolymer(Residue residue)
    {
        if ( ! exists(residue) ) {
            return null;
        }
        // The residue's monomer supplies the polymer id; a residue without a stored monomer has no
        // polymer.
        Monomer monomer = getMonomer(residue.getMonomerID());
        if ( null == monomer ) {
            return null;
        }
        return getPolymer(monomer.getPolymerID());
    }

    public Polymer getPolymer(Monomer monomer)
    {
        if ( ! exists(monomer) ) {
            return null;
        }
        return getPolymer(monomer.getPolymerID());
    }

    public Polymer getPolymer(Segment segment)
    {
        if ( ! exists(segment) ) {
            return null;
        }
        return getPolymer(segment.getPolymerID());
    }

    //////////////////////////////////////////////////////////////////////////
    //  Instance variable access methods
    //////////////////////////////////////////////////////////////////////////

    public void setName(String value)
    {
        name = value;
    }

    public String getName()
    {
        return name;
    }

}

// end Study.java
