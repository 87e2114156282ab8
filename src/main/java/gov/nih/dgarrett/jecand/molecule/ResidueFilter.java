package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.table.AbstractFilter;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.TableFilter;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

/**
 * Filter which passes atoms whose residue lies at one of the given residue
 * offsets from the residue of <code>atomFrom</code>.
 */
public class ResidueFilter
	extends AbstractFilter
	implements TableFilter, WithDebugLevel{

	protected Atom atomFrom = null;

	protected int[] resOffset = null;

	protected Study study = null;

	public ResidueFilter() {
		super();
	}

	/**
	 * For atoms in the same moiety, checks whether any difference between
	 * their residue offsets matches one of the filter offsets.
	 *
	 * @param atomTo Atom to be tested against <code>atomFrom</code>
	 * @return True if a matching offset is found
	 */
	protected boolean checkMoietyID(Atom atomTo) {
		// Only atoms in the same moiety can match here.
		long atomFromID = atomFrom.getMoietyID();
		long atomToID = atomTo.getMoietyID();

		if(atomToID != atomFromID)
			return false;

		int[] atomToResOffset = null;
		if(atomTo instanceof UnassignedAtom)
			atomToResOffset = ((UnassignedAtom)atomTo).getResOffset();

		// An atom without offsets counts as having offset 0.
		if(null == atomToResOffset)
			atomToResOffset = new int[] {
			0
		};

		int[] atomFromResOffset = null;
		if(atomFrom instanceof UnassignedAtom)
			atomFromResOffset = ((UnassignedAtom)atomFrom).getResOffset();

		if(null == atomFromResOffset)
			atomFromResOffset = new int[] {
			0
		};

		// Every to-minus-from difference is a candidate, e.g. from {0,1} and to {2} give {2,1}, so
		// a filter offset of 1 matches.
		int size = atomFromResOffset.length * atomToResOffset.length;
		int[] testResOffset = new int[size];

		size = 0;
		for( int i = 0; i < atomFromResOffset.length; ++i ){
			for( int j = 0; j < atomToResOffset.length; ++j ){
				testResOffset[size] = atomToResOffset[j] - atomFromResOffset[i];
				++size;
			}
		}

		// A null offset list is replaced by {0} and kept, so later calls see {0}.
		if(null == resOffset)
			resOffset = new int[] {
			0
		};

		for( int i = 0; i < resOffset.length; ++i ){
			for( int j = 0; j < testResOffset.length; ++j ){
				if(resOffset[i] == testResOffset[j]){
					if(debugLevel >= 40){
						System.out.println( "ResidueFilter.checkMoietyID:  Returning true" );
						System.out.println( "   resOffset[" + i + "]= " + resOffset[i] );
						System.out.println( "   testResOffset[" + j + "]= " + testResOffset[j] );
					}
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * @param atomTo Atom to be tested against <code>atomFrom</code>
	 * @return True if the atom passes the filter
	 */
	public boolean passesFilter(Atom atomTo) {
		if(null == atomTo)
			return false;

		if(null == resOffset)
			resOffset = new int[] {
			0
		};

		if(debugLevel >= 30){
			PolymerNameFormat frmt = new PolymerNameFormat();
			frmt.setStudy( study );

			System.out.print( "ResidueFilter.passesFilter: resOffset = " );
			for( int i = 0; i < resOffset.length; ++i ){
				System.out.print( " " + resOffset[i] );
			}
			System.out.println();
			System.out.println( "   atomFrom is " + frmt.format( atomFrom ) );
			System.out.println( "     atomTo is " + frmt.format( atomTo ) );
		}

		// The study must be set. The residue-number difference is tried first, e.g. residues 10
		// and 11 pass for offset 1; checkMoietyID is the fallback.
		Residue atomToResidue = study.getResidue( atomTo );
		Residue atomFromResidue = study.getResidue( atomFrom );

		if(null != atomToResidue &&
		   null != atomFromResidue){
			int atomResOffset = atomToResidue.getResID() - atomFromResidue.getResID();
			for( int i = 0; i < resOffset.length; ++i ){
				if(atomResOffset == resOffset[i])
					return true;
			}
		}

		return checkMoietyID( atomTo );
	}
	public boolean passesFilter(Atom atomFrom, Atom atomTo) {

		if(debugLevel >= 30)
			System.out.println( "ResidueFilter.passesFilter: At Top" );

		if(null == atomFrom || null == atomTo)
			return false;

		// Replaces the stored atomFrom as a side effect.
		setAtomFrom( atomFrom );
		return passesFilter( atomTo );
	}

	public void doFilter(CompositeTable table, String atomNameTo) {
		// Without a reference atom, super.doFilter is never called.
		if(null == atomFrom)
			return;
		super.doFilter( table, atomNameTo );
	}

	/**
	 * @param value Residue offsets to be stored, or null
	 */
	public void setResOffset(int[] value) {
		if(value == null){
			resOffset = null;
		} else{
			// Copied so later changes to the caller's array do not affect the filter.
			resOffset = value.clone();
		}

		if(debugLevel >= 30){
			System.out.print( "ResidueFilter.setResOffset: resOffset = " );
			if(null == resOffset){
				System.out.print( "<null>" );
			} else{
				for( int i = 0; i < resOffset.length; ++i ){
					System.out.print( " " + resOffset[i] );
				}
			}
			System.out.println();
		}
	}
	public void setResOffset(int axis, int value) {
		// resOffset must already hold more than axis entries, or this throws.
		resOffset[axis] = value;
	}

	/**
	 * @see #setResOffset(int[])
	 */
	public int[] getResOffset() {
		// When no offsets are set, AtomSelector.DEFAULT_RES_OFFSET itself is returned rather than
		// a copy.
		if(null == resOffset)
			return AtomSelector.DEFAULT_RES_OFFSET;
		return resOffset.clone();
	}
	/**
	 * @see #setResOffset(int[])
	 */
	public int getResOffset(int axis) {
		return resOffset[axis];
	}

	public void setStudy(Study value) {
		study = value;
	}
	public Study getStudy() {
		return study;
	}

	/**
	 * @param value Atom against which other atoms are filtered
	 */
	public void setAtomFrom(Atom value) {
		atomFrom = value;
	}
	public Atom getAtomFrom() {
		return atomFrom;
	}
}
