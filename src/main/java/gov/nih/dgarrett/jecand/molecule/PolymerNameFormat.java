/*
 * Converts atoms, residues and moieties into short text names and parses such names back into
 * objects, looking them up through the study and segment fields. Formatting dispatches on the
 * atom's runtime type. Plain atoms become "<residue>.<name>", ambiguous atoms become a
 * shared-residue form or a "|"-joined list, and unassigned atoms become "<moiety>.<name>" with
 * optional offsets. Parsing splits a name at its first period and resolves the left side either as
 * "#id" through the study or as letter-plus-number through the segment. Most calls need the study
 * set first, or they throw StudyNotSetException.
 */
package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.WithUniqueID;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Iterator;

public class PolymerNameFormat extends NameFormat{

	/**
	 * Builds the name of a plain Atom as <residue>.<atomName>.
	 */
	protected String getSpecificAtomName(Atom atom) {

		if(null == atom)
			return "<null>";

		// An exact class test, so any Atom subclass reaching here is tagged with its id instead of
		// being looked up by residue.
		if(atom.getClass() != Atom.class){
			StringBuffer sBuff = new StringBuffer( 16 );
			sBuff.append( "BadClass(" );
			sBuff.append( atom.getId() );
			sBuff.append( ")." );
			sBuff.append( atom.getName() );
			return sBuff.toString();
		}

		// The study is checked only after the null and wrong-class cases, so those cases format
		// without one.
		if(null == study)
			throw new StudyNotSetException();

		Residue residue = study.getResidue( atom );
		// For example, a residue formatted as "A12" and an atom named "CA" give "A12.CA".
		return format( residue ) + "." + atom.getName();
	}

	/**
	 * Builds the name of an AmbiguousAtom.  If all its atoms share one residue
	 * close to the ambiguous atom's own residue, the short form with an optional
	 * ":offset" is used; otherwise the specific atom names are joined by "|".
	 */
	protected String getAtomName(AmbiguousAtom ambigAtom) {
		if(null == ambigAtom)
			return "<null>";

		if(0 == ambigAtom.size())
			return "<null>";

		if(null == study)
			throw new StudyNotSetException();

		Residue residue = null;

		boolean haveCommonResID = false;
		int commonResID = Integer.MIN_VALUE;

		// The first member's residue sets the reference resID; if it has no residue, the flag
		// stays false and the result is "<AmbigResidue>".
		Atom[] atoms = ambigAtom.getAtoms();
		if(null != atoms && atoms.length > 0){
			residue = study.getResidue( atoms[0] );
			if(null != residue){
				haveCommonResID = true;
				commonResID = residue.getResID();
			}
		}

		// Members with no residue are skipped, and any member whose resID differs clears the flag.
		for( int i = 1; i < atoms.length; ++i ){
			residue = study.getResidue( atoms[i] );
			if(null != residue){
				if(residue.getResID() != commonResID){
					haveCommonResID = false;
				}
			}
		}

		if(!haveCommonResID)
			return "<AmbigResidue>";

		// The ambiguous atom's own residue is the base for the offset, falling back to the first
		// member's residue when it has none.
		Residue ambigResidue = study.getResidue( ambigAtom );
		if(null == ambigResidue)
			ambigResidue = study.getResidue( atoms[0] );

		int ambigResID = ambigResidue.getResID();
		// For example, an ambiguous atom in residue 10 whose members all sit in residue 12 gets
		// offset 2, giving "<residue 10>.<name>:2".
		int offset = commonResID - ambigResID;

		// Offsets beyond three residues either way fall through to the explicit member list.
		if(haveCommonResID && Math.abs( offset ) <= 3){
			StringBuffer sBuff = new StringBuffer( 16 );
			sBuff.append( format( ambigResidue ) + "." );
			sBuff.append( ambigAtom.getName() );

			if(ambigResID != commonResID){
				sBuff.append( ":" + offset );
			}

			return sBuff.toString();
		} else{
			// Each member is named in full and separated by "|", e.g. "A12.HB2|A12.HB3".
			StringBuffer sBuff = new StringBuffer( 16 );

			Atom atom = null;
			Iterator iter = ambigAtom.iterator();
			while( iter.hasNext() ){
				atom = (Atom)iter.next();

				if(sBuff.length() > 0)
					sBuff.append( "|" );

				sBuff.append( getSpecificAtomName( atom ) );
			}

			return sBuff.toString();
		}
	}

	/**
	 * Builds the name of an UnassignedAtom as <moiety>.<atomName>, followed by
	 * ":" and the "|"-separated residue offsets if any offset is non-zero.
	 */
	protected String getAtomName(UnassignedAtom atom) {
		if(null == atom)
			return "<null>";

		long moietyID = atom.getMoietyID();

		StringBuffer sBuff = new StringBuffer( 16 );
		Moiety moiety = study.getMoiety( moietyID );
		// An id with no moiety in the study is printed as "#id"; an UNASSIGNED id reaches
		// format(Moiety) with null and prints "<null>".
		if(null == moiety &&
		   WithUniqueID.UNASSIGNED != moietyID){
			sBuff.append( "#" + moietyID );
		} else if(moiety instanceof Residue){
			sBuff.append( format( (Residue)moiety ) );
		} else{
			sBuff.append( format( moiety ) );
		}

		sBuff.append( "." + atom.getName() );

		// Offsets are appended only if at least one is non-zero: {0,1} gives ":0|1" and {0,0}
		// gives nothing.
		int[] resOffset = atom.getResOffset();
		boolean doResOffset = false;
		if(null != resOffset && resOffset.length > 0){
			for( int i = 0; i < resOffset.length && !doResOffset; ++i ){
				doResOffset = (0 != resOffset[i]);
			}
		}

		if(doResOffset){
			sBuff.append( ":" );
			for( int j = 0; j < resOffset.length; ++j ){
				sBuff.append( resOffset[j] );
				if((j + 1) < resOffset.length)
					sBuff.append( "|" );
			}
		}

		return sBuff.toString();
	}

	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.jecand.molecule.NameFormat#format(gov.nih.dgarrett.jecand.molecule.Atom)
	 */
	public String format(Atom atom) {

		if(null == atom)
			return "<null>";

		// The subclass tests must precede the exact-class test below, which would otherwise reject
		// these atoms.
		if(atom instanceof UnassignedAtom)
			return getAtomName( (UnassignedAtom)atom );
		if(atom instanceof AmbiguousAtom)
			return getAtomName( (AmbiguousAtom)atom );

		if(atom.getClass() == Atom.class)
			return getSpecificAtomName( atom );

		StringBuffer sBuff = new StringBuffer( 16 );
		sBuff.append( "UnknownAtomType(" );
		sBuff.append( atom.getId() );
		sBuff.append( ")." + atom.getName() );
		return sBuff.toString();
	}

	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.jecand.molecule.NameFormat#format(gov.nih.dgarrett.jecand.molecule.Residue)
	 */
	public String format(Residue residue) {
		if(null == residue)
			return "<null>";

		StringBuffer sBuff = new StringBuffer( 12 );

		// The monomer's character code plus the resID forms the name, e.g. "A" and 12 give "A12";
		// with no monomer the result is "<Unk>".
		Monomer monomer = study.getMonomer( residue );
		if(null != residue && null != monomer){
			sBuff.append( monomer.getCharCode() );
			sBuff.append( residue.getResID() );
		} else{
			sBuff.append( "<Unk>" );
		}

		return sBuff.toString();
	}

	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.jecand.molecule.NameFormat#format(gov.nih.dgarrett.jecand.molecule.Moiety)
	 */
	public String format(Moiety moiety) {
		if(null == moiety)
			return "<null>";

		// Non-residue moieties become "#id", the form parseMoiety reads back.
		if(moiety instanceof Residue)
			return format( (Residue)moiety );

		StringBuffer sBuff = new StringBuffer( 16 );
		sBuff.append( "#" + moiety.getId() );

		return sBuff.toString();
	}

	/**
	 * Extracts the atom name from a formatted atom string.
	 */
	public String parseAtomName(String source) {
		if(null == source)
			return null;

		String atomName = null;

		//Assumes <moietyString>.<atomName>[:offsets] or <moietyString>.<atomName>(iN)

		int periodIndx = source.indexOf( "." );
		int colonIndx = source.indexOf( ":" );
		int parenthesisIndx = source.indexOf( "(i" );

		if(-1 == colonIndx && -1 == parenthesisIndx){
			atomName = source.substring( periodIndx + 1 );
		} else if(-1 != colonIndx){
			atomName = source.substring( periodIndx + 1, colonIndx );
		} else if(-1 != parenthesisIndx){
			atomName = source.substring( periodIndx + 1, parenthesisIndx );
		}

		return atomName;
	}

	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.jecand.molecule.NameFormat#parseOffset(java.lang.String)
	 */
	public int[] parseOffset(String source) {
		int[] offsets = null;

		int colonIndx = source.indexOf( ":" );
		int parenthesisIndx = source.indexOf( "(i" );

		// Colon form: "|"-separated integers; an all-zero list becomes null, matching the
		// formatter's omission of zero offsets.
		if(-1 != colonIndx){
			String[] strArray = source.substring( colonIndx + 1 ).split( "\\|" );
			offsets = new int[strArray.length];

			boolean noOffset = true;
			for( int i = 0; i < strArray.length; ++i ){
				offsets[i] = Integer.parseInt( strArray[i] );
				if(0 != offsets[i])
					noOffset = false;
			}

			if(noOffset)
				offsets = null;
		} else if(-1 != parenthesisIndx){
			// "(iN)" form: the text between "(i" and the final character, e.g. "(i-1)" gives -1.
			String buff = source.substring( parenthesisIndx + 2, source.length() - 1 );
			if(null != buff){
				offsets = new int[1];
				offsets[0] = Integer.parseInt( buff );
			}
		}
		return offsets;
	}

	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.jecand.molecule.NameFormat#parseMoiety(java.lang.String)
	 */
	public Moiety parseMoiety(String source) {
		if(null == source)
			return null;

		if(null == study)
			throw new StudyNotSetException();

		// Only "#id" strings are handled; the id lies between "#" and the first period, or runs to
		// the end.
		if(!source.startsWith( "#" ))
			return null;

		int indx = source.indexOf( "." );
		long id = WithUniqueID.UNASSIGNED;
		if(indx > 0){
			id = Long.parseLong( source.substring( 1, indx ) );
		} else{
			id = Long.parseLong( source.substring( 1 ) );
		}

		return study.getMoiety( id );
	}

	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.jecand.molecule.NameFormat#parseResidue(java.lang.String)
	 */
	public Residue parseResidue(String source) {
		if(null == source || null == segment)
			return null;

		// The residue form starts with a letter, and everything from the second character to the
		// period is the resID, so "A12.CA" looks up 12 in the segment.
		if(!source.substring( 0, 1 ).matches( "[a-zA-Z]" ))
			return null;

		int indx = source.indexOf( "." );
		int resID = Integer.MIN_VALUE;
		if(indx > 0){
			resID = Integer.parseInt( source.substring( 1, indx ) );
		} else{
			resID = Integer.parseInt( source.substring( 1 ) );
		}

		return segment.get( resID );
	}

	public AmbiguousAtom parseAmbiguousAtom(String source, Residue residue) {
		if(null == source || null == residue)
			return null;
		return residue.getAmbiguousAtom( source );
	}

	/**
	 * Looks up an atom name in the given residue; names containing "|" are
	 * treated as ambiguous atoms.
	 */
	public Atom parseAtom(String source, Residue residue) {
		if(null == source || null == residue)
			return null;

		String[] splitSrc = source.split( "\\|" );
		Atom atom = null;
		// A "|" after the first character marks an ambiguous atom, and the whole string is used as
		// its name.
		if(source.indexOf( "|" ) > 0){
			atom = parseAmbiguousAtom( source, residue );
		} else{
			atom = residue.getSpecificAtom( source );
		}
		return atom;
	}

	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.jecand.molecule.NameFormat#parseAtom(java.lang.String)
	 */
	public Atom parseAtom(String source) {
		if(null == source)
			return null;

		// A limit of 2 keeps any later periods inside the atom part; a string without a period is
		// not an atom.
		String[] periodSplit = source.split( "\\.", 2 );

		if(1 == periodSplit.length)
			return null;

		String moietyString;
		String atomString;
		int[] offset;

		moietyString = periodSplit[0];

		// Offsets are read from the whole string, so both ":" and "(i" forms are accepted.
		offset = parseOffset( source );

		String[] colonSplit = periodSplit[1].split( ":", 2 );
		atomString = colonSplit[0];

		Moiety moiety = parseMoiety( moietyString );
		if(null != moiety){
			// On the moiety path, only a single unique match of name and offset is returned.
			Atom[] atoms = moiety.get( atomString, offset );

			if(null != atoms && 1 == atoms.length){
				return atoms[0];
			} else{
				return null;
			}
		} else{
			if(null != segment){
				// The residue path supports at most one offset, which shifts the residue:
				// "A12.HB:-1" looks up residue 11, then atom "HB".
				if(null == offset || offset.length <= 1){
					Residue residue = parseResidue( moietyString );
					if(null != offset && null != residue &&
					   offset.length == 1){
						residue = segment.get( residue.getResID() +
										  offset[0] );
					}

					return parseAtom( atomString, residue );
				} else{
					return null;
				}
			} else{
				return null;
			}
		}
	}

	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.jecand.molecule.NameFormat#parseObject(java.lang.String)
	 */
	public Object parseObject(String source) {
		// Tried in order atom, residue, moiety; "A12" has no period, so parseAtom returns null and
		// parseResidue resolves it.
		Atom atom = parseAtom( source );
		if(null != atom)
			return atom;

		Residue residue = parseResidue( source );
		if(null != residue)
			return residue;

		Moiety moiety = parseMoiety( source );
		if(null != moiety)
			return moiety;

		return null;
	}

	/* (non-Javadoc)
	 * @see java.text.Format#format(java.lang.Object, java.lang.StringBuffer, java.text.FieldPosition)
	 */
	public StringBuffer format(Object obj, StringBuffer toAppendTo,
							   FieldPosition pos) {
		return null;
	}

	/* (non-Javadoc)
	 * @see java.text.Format#parseObject(java.lang.String, java.text.ParsePosition)
	 */
	public Object parseObject(String source, ParsePosition pos) {
		return null;
	}

}
