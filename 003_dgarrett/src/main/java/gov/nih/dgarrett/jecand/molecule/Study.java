/*
 * Keeps one DataServer per kind of molecular record (atom, moiety, residue, compound, segment,
 * sample, monomer, polymer) and answers lookups and naming queries across them. Each put hands the
 * object to its server's putData, and each id lookup reads it back through the server's first get
 * tap, cast to a DataTapMap; a missing tap yields null. The exists checks compare an object with
 * whatever the study holds under its id, and the lookups that take an object each start with one,
 * so they return null for objects the study doesn't hold. Relations are walked by id fields: atom
 * to moiety, residue or compound, residue to segment and monomer, and monomer or segment to
 * polymer.
 */
package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.DataTapMap;

import java.util.ArrayList;

public class Study {

	/**
	 * Only checked for null: getSpecificAtom returns null while it is unset.
	 */
	protected String name = null;
	/**
	 * Each server field stays null until its setter runs; a put or get on an unset server throws
	 * NullPointerException.
	 */
	protected DataServer atoms = null;
	protected DataServer moietys = null;
	protected DataServer residues = null;
	protected DataServer compounds = null;
	protected DataServer segments = null;
	protected DataServer samples = null;
	protected DataServer monomers = null;
	protected DataServer polymers = null;


	/**
	 * True only when the object stored under atom's id equals atom; a null argument or an empty id
	 * slot gives false, because equals is called on the non-null argument.
	 */
	public boolean exists( Atom atom ) {
		if ( null == atom ) {
			return false;
		}
		Atom atomFromStudy = getAtom( atom.getId() );
		return atom.equals( atomFromStudy );
	}

	public boolean exists( Moiety moiety ) {
		if ( null == moiety ) {
			return false;
		}
		Moiety moietyFromStudy = getMoiety( moiety.getId() );
		return moiety.equals( moietyFromStudy );
	}

	public boolean exists( Residue residue ) {
		if ( null == residue ) {
			return false;
		}
		Residue residueFromStudy = getResidue( residue.getId() );
		return residue.equals( residueFromStudy );
	}

	public boolean exists( Segment segment ) {
		if ( null == segment ) {
			return false;
		}
		Segment segmentFromStudy = getSegment( segment.getId() );
		return segment.equals( segmentFromStudy );
	}

	public boolean exists( Compound compound ) {
		if ( null == compound ) {
			return false;
		}
		Compound compoundFromStudy = getCompound( compound.getId() );
		return compound.equals( compoundFromStudy );
	}

	public boolean exists( Sample sample ) {
		if ( null == sample ) {
			return false;
		}
		Sample sampleFromStudy = getSample( sample.getId() );
		return sample.equals( sampleFromStudy );
	}

	public boolean exists( Monomer monomer ) {
		if ( null == monomer ) {
			return false;
		}
		Monomer monomerFromStudy = getMonomer( monomer.getId() );
		return monomer.equals( monomerFromStudy );
	}

	public boolean exists( Polymer polymer ) {
		if ( null == polymer ) {
			return false;
		}
		Polymer polymerFromStudy = getPolymer( polymer.getId() );
		return polymer.equals( polymerFromStudy );
	}


	// *** Atax *** aka ATom AXess
	public void setAtoms( DataServer value ) {
		this.atoms = value;
	}

	public DataServer getAtoms() {
		return atoms;
	}

	/**
	 * getAtom sees the atom only if the server exposes it through get tap 0.
	 */
	public void putAtom( Atom value ) {
		this.atoms.putData( value );
	}

	public Atom getAtom( long key ) {
		// The first get tap must be a DataTapMap or the cast throws ClassCastException; a null tap
		// means nothing can be read, so the result is null.
		DataTapMap dataTap = (DataTapMap) atoms.getTapsForGet( 0 );
		if ( null == dataTap ) {
			return null;
		}
		return (Atom) dataTap.get( key );
	}

	/**
	 * Finds the atom named atomName in moiety or, with a nonzero resOffset, in a neighboring
	 * residue; both moiety and the study name must be non-null.
	 */
	public Atom getSpecificAtom( Moiety moiety, String atomName, int resOffset ) {
		if ( ( null == moiety ) || ( null == this.name ) ) {
			return null;
		}

		Atom atom = null;
		// For a residue the offset is resolved here through its segment: resID 10 with resOffset
		// -1 asks the segment for position 9, then searches that residue with no offset; a missing
		// segment or position gives null.
		if ( ( 0 != resOffset ) && ( moiety instanceof Residue ) ) {
			Residue baseResidue = (Residue) moiety;
			Segment segment = this.getSegment( baseResidue.getSegmentID() );
			if ( null == segment ) {
				return null;
			}
			Moiety offsetMoiety = segment.get( baseResidue.getResID() + resOffset );
			if ( null != offsetMoiety ) {
				atom = offsetMoiety.getSpecificAtom( atomName, null );
			}
		} else {
			if ( 0 != resOffset ) {
				// A moiety that isn't a residue gets the offset as a one-element array and
				// resolves it itself.
				atom = moiety.getSpecificAtom( atomName, new int[] { resOffset } );
			} else {
				// Easy case Get Specific Atom based on given Moiety
				atom = moiety.getSpecificAtom( atomName, null );
			}
		}

		return atom;
	}

	/**
	 * Returns (perhaps multiple) Atoms with given SIAD code from given moiey
	 * 
	 * @param atomName
	 * @param moiety
	 * @return (possibly multiple) atom matches
	 */
	public Atom[] getAtomArray( String atomName, Moiety moiety ) {
		ArrayList<Atom> atomList = new ArrayList<Atom>( 12 );
		if ( ( null == moiety ) || ( null == atomName ) ) {
			return new Atom[0];
		}
		// The whole name is tried first, so a moiety that knows a combined name like "HB2|HB3"
		// answers directly; any non-null array, even an empty one, is returned as is.
		Atom atomArray[] = moiety.get( atomName, (int[]) null );
		if ( null != atomArray ) {
			// Easy case get Atoms contained in Array
			return atomArray;
		}

		// Otherwise each '|' part is looked up and the results are merged in order, skipping atoms
		// already added by equals, so an atom matched by two parts appears once; no match gives an
		// empty array.
		String[] atomNames = atomName.split( "\\|" );
		for ( int i = 0; i < atomNames.length; i++ ) {
			Atom atomArr[] = moiety.get( atomNames[i], (int[]) null );
			if ( null == atomArr ) {
				continue;
			}
			for ( int j = 0; j < atomArr.length; j++ ) {
				if ( !atomList.contains( atomArr[j] ) ) {
					atomList.add( atomArr[j] );
				}
			}

		}

		return atomList.toArray( new Atom[atomList.size()] );
	}

	/**
	 * True if either atom lists the other among its bonds, so a bond recorded on one side only
	 * still counts.
	 */
	public boolean areBonded( Atom atomA, Atom atomB ) {
		if ( ( null == atomA ) || ( null == atomB ) ) {
			return false;
		}
		return atomA.containsBond( atomB ) || atomB.containsBond( atomA );
	}


	// *** Reax *** aka moietY EXess
	public void setMoietys( DataServer value ) {
		this.moietys = value;
	}

	public DataServer getMoietys() {
		return moietys;
	}

	/**
	 * Also files residues and compounds in their own servers; putResidue and putCompound call back
	 * here when the moiety server lacks the value, so the exists checks end this mutual recursion,
	 * and they end it only once putData makes the value readable by id.
	 */
	public void putMoiety( Moiety value ) {
		moietys.putData( value );
		// Put into specific server
		if ( ( value instanceof Residue ) && ( !exists( (Residue) value ) ) ) {
			putResidue( (Residue) value );
		}
		if ( ( value instanceof Compound ) && ( !exists( (Compound) value ) ) ) {
			putCompound( (Compound) value );
		}
	}

	public Moiety getMoiety( long key ) {
		DataTapMap dataTap = (DataTapMap) moietys.getTapsForGet( 0 );
		if ( null == dataTap ) {
			return null;
		}
		return (Moiety) dataTap.get( key );
	}

	public Moiety getMoiety( Atom atom ) {
		if ( !exists( atom ) ) {
			return null;
		}
		return getMoiety( atom.getMoietyID() );
	}


	// *** Rax *** aka Residue AXess
	public void setResidues( DataServer value ) {
		this.residues = value;
	}

	public DataServer getResidues() {
		return residues;
	}

	public void putResidue( Residue value ) {
		residues.putData( value );
		// Put into general server
		if ( !exists( (Moiety) value ) ) {
			putMoiety( (Moiety) value );
		}
	}

	public Residue getResidue( long key ) {
		DataTapMap dataTap = (DataTapMap) residues.getTapsForGet( 0 );
		if ( null == dataTap ) {
			return null;
		}
		return (Residue) dataTap.get( key );
	}

	/**
	 * If the atom's own moiety isn't a residue, an unassigned atom is resolved through its
	 * assigned atom and the lookup repeats on that one; an id with no stored atom ends the chain
	 * with null, since exists(null) is false.
	 */
	public Residue getResidue( Atom atom ) {
		if ( !exists( atom ) ) {
			return null;
		}
		Moiety moiety = getMoiety( atom.getMoietyID() );
		if ( moiety instanceof Residue ) {
			return (Residue) moiety;
		}
		if ( atom instanceof UnassignedAtom ) {
			Atom assignedAtom = getAtom( ( (UnassignedAtom) atom ).getAssignedAtomID() );
			return getResidue( assignedAtom );
		}
		return null;
	}

	/**
	 * Monomer code followed by residue number, e.g. code A and resID 42 give "A42"; a residue the
	 * study doesn't hold, or one whose monomer is missing, gives "<Unk>".
	 */
	public String residueName( Residue residue ) {
		if ( null == residue ) {
			return "<null>";
		}
		StringBuffer sBuff = new StringBuffer( 12 );
		Monomer monomer = getMonomer( residue );

		if ( ( null == residue ) || ( null == monomer ) ) {
			sBuff.append( "<Unk>" );
		} else {
			sBuff.append( monomer.getCharCode() );
			sBuff.append( residue.getResID() );
		}
		return sBuff.toString();
	}

	public String moietyName( Moiety moiety ) {
		if ( null == moiety ) {
			return "<null>";
		}
		if ( moiety instanceof Residue ) {
			return residueName( (Residue) moiety );
		}
		// Moieties that aren't residues are named by id, e.g. "#17".
		return "#" + moiety.getId();
	}

	/**
	 * Atom name plus any residue offsets of an unassigned atom, e.g. HA with offsets {-1, 1} gives
	 * "HA:-1|1".
	 */
	public String siadName( Atom atom ) {
		if ( ( null == atom ) || ( null == atom.getName() ) ) {
			return "Null";
		}
		StringBuilder buff = new StringBuilder( atom.getName() );
		// Add Residue offset
		if ( atom instanceof UnassignedAtom ) {
			int[] resOffset = ( (UnassignedAtom) atom ).getResOffset();
			// Null, empty and the single offset {0} add no suffix; {0, 0} still prints ":0|0".
			if ( ( null != resOffset ) && ( 0 != resOffset.length ) && ( ( resOffset.length > 1 ) || ( 0 != resOffset[0] ) ) ) {
				buff.append( ":" );
				for ( int i = 0; i < resOffset.length; i++ ) {
					buff.append( resOffset[i] );
					if ( i + 1 < resOffset.length ) {
						buff.append( "|" );
					}
				}
			}
		}
		return buff.toString();
	}

	public String atomName( Atom atom ) {
		return atomName( atom, true );
	}

	/**
	 * Joins the residue name, or "#" and the moiety id, or UNK when neither resolves, then '.',
	 * the siadName text and optionally the atom id, e.g. "A42.HA (1234)".
	 */
	public String atomName( Atom atom, boolean showID ) {
		if ( null == atom ) {
			return "Null";
		}
		StringBuilder buff = new StringBuilder( 16 );
		// getResidue follows an unassigned atom to its assigned atom but getMoiety below does not,
		// so an unassigned atom whose own moiety is a compound is labeled by that compound's id.
		Residue residue = getResidue( atom );
		if ( null != residue ) {
			buff.append( residueName( residue ) );
		} else {
			Moiety moiety = getMoiety( atom );
			if ( null == moiety ) {
				buff.append( "UNK" );
			} else {
				buff.append( "#" + moiety.getId() );
			}
		}

		buff.append( "." + siadName( atom ) );
		if ( showID ) {
			buff.append( " (" + atom.getId() + ")" );
		}
		return buff.toString();

	}

	// *** Sax *** aka Segment AXess
	public void setSegments( DataServer value ) {
		this.segments = value;
	}

	public DataServer getSegments() {
		return segments;
	}

	public void putSegment( Segment value ) {
		segments.putData( value );
	}

	public Segment getSegment( long key ) {
		DataTapMap dataTap = (DataTapMap) segments.getTapsForGet( 0 );
		if ( null == dataTap ) {
			return null;
		}
		return (Segment) dataTap.get( key );
	}

	public Segment getSegment( Residue residue ) {
		if ( !exists( residue ) ) {
			return null;
		}

		return getSegment( residue.getSegmentID() );
	}

	/**
	 * Goes through the atom's residue, so an atom with no residue, directly or through an assigned
	 * atom, gives null.
	 */
	public Segment getSegment( Atom atom ) {
		if ( !exists( atom ) ) {
			return null;
		}
		Residue residue = getResidue( atom );
		if ( null == residue ) {
			return null;
		}
		return getSegment( residue.getSegmentID() );
	}


	// *** Cax *** aka Compound aXess
	public void setCompounds( DataServer value ) {
		this.compounds = value;
	}

	public DataServer getCompounds() {
		return compounds;
	}

	public void putCompound( Compound value ) {
		compounds.putData( value );
		// Put into general server
		if ( !exists( (Moiety) value ) ) {
			putMoiety( (Moiety) value );
		}
	}

	public Compound getCompound( long key ) {
		DataTapMap dataTap = (DataTapMap) compounds.getTapsForGet( 0 );
		if ( null == dataTap ) {
			return null;
		}
		return (Compound) dataTap.get( key );
	}

	/**
	 * Mirrors getResidue(Atom), following assigned atoms until a compound or a missing atom is
	 * reached.
	 */
	public Compound getCompound( Atom atom ) {
		if ( !exists( atom ) ) {
			return null;
		}
		Moiety moiety = getMoiety( atom.getMoietyID() );
		if ( moiety instanceof Compound ) {
			return (Compound) moiety;
		}
		if ( atom instanceof UnassignedAtom ) {
			Atom assignedAtom = getAtom( ( (UnassignedAtom) atom ).getAssignedAtomID() );
			return getCompound( assignedAtom );
		}
		return null;
	}


	// *** Spax *** aka SamPle AXess
	public void setSamples( DataServer value ) {
		this.samples = value;
	}

	public DataServer getSamples() {
		return samples;
	}

	public void putSample( Sample value ) {
		samples.putData( value );
	}

	public Sample getSample( long key ) {
		DataTapMap dataTap = (DataTapMap) samples.getTapsForGet( 0 );
		if ( null == dataTap ) {
			return null;
		}
		return (Sample) dataTap.get( key );
	}


	// *** Max *** aka MOnomer aXess
	public void setMonomers( DataServer value ) {
		this.monomers = value;
	}

	public DataServer getMonomers() {
		return monomers;
	}

	public void putMonomer( Monomer value ) {
		monomers.putData( value );
	}

	public Monomer getMonomer( long key ) {
		DataTapMap dataTap = (DataTapMap) monomers.getTapsForGet( 0 );
		if ( null == dataTap ) {
			return null;
		}
		return (Monomer) dataTap.get( key );
	}

	/**
	 * Resolved as atom to residue to the residue's monomer id; the residue may come through an
	 * assigned atom.
	 */
	public Monomer getMonomer( Atom atom ) {
		if ( !exists( atom ) ) {
			return null;
		}
		Residue residue = getResidue( atom );
		if ( null == residue ) {
			return null;
		}
		return getMonomer( residue.getMonomerID() );
	}

	public Monomer getMonomer( Residue residue ) {
		if ( !exists( residue ) ) {
			return null;
		}
		return getMonomer( residue.getMonomerID() );
	}


	// *** Pax *** aka PolYmer aXess
	public void setPolymers( DataServer value ) {
		this.polymers = value;
	}

	public DataServer getPolymers() {
		return polymers;
	}

	public void putPolymer( Polymer value ) {
		polymers.putData( value );
	}

	public Polymer getPolymer( long key ) {
		DataTapMap dataTap = (DataTapMap) polymers.getTapsForGet( 0 );
		if ( null == dataTap ) {
			return null;
		}
		return (Polymer) dataTap.get( key );
	}

	public Polymer getPolymer( Atom atom ) {
		if ( !exists( atom ) ) {
			return null;
		}
		Residue residue = getResidue( atom );
		if ( null == residue ) {
			return null;
		}
		return getPolymer( residue );
	}

	/**
	 * Residue to monomer to the monomer's polymer id; a missing monomer gives null, whereas
	 * segments carry their own polymer id.
	 */
	public Polymer getPolymer( Residue residue ) {
		if ( !exists( residue ) ) {
			return null;
		}
		Monomer monomer = getMonomer( residue.getMonomerID() );
		if ( null == monomer ) {
			return null;
		}
		return getPolymer( monomer.getPolymerID() );
	}

	public Polymer getPolymer( Monomer monomer ) {
		if ( !exists( monomer ) ) {
			return null;
		}
		return getPolymer( monomer.getPolymerID() );
	}

	public Polymer getPolymer( Segment segment ) {
		if ( !exists( segment ) ) {
			return null;
		}
		return getPolymer( segment.getPolymerID() );
	}


	/**
	 * getSpecificAtom returns null while this is null.
	 */
	public void setName( String value ) {
		this.name = value;
	}

	public String getName() {
		return name;
	}

}
