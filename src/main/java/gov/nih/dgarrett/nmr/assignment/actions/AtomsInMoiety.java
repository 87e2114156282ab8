/*
 * Extends a peak's automatic assignment by one atom column. Each row holding a source atom under
 * atomFromName is joined with atoms that pass an AtomSelector. Those atoms are found in the source
 * atom's moiety, or in residues offset from it within the same segment. linkActionPerformed drives
 * this by calling addAtoms, which calls getMoieties, once per residue offset and once at offset
 * zero; the joined rows then replace the old table. addAtoms rewrites the filters of the selector
 * it receives, so working copies are cloned first. When allowNewAtom is set, a row with no partner
 * gets a newly created unassigned atom instead.
 */
package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.StudyNotSetException;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectRow;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

public class AtomsInMoiety extends NewAtomInMoiety implements ChainableAction {
	protected AtomSelector atomSelector = null;
	protected boolean allowNewAtom = false;

	public AtomsInMoiety() {
		super();
	}//it

	public AtomsInMoiety(final ActionChain value) {
		super( value);
	}//it

	public AtomsInMoiety(final String name) {
		super( name);
	}//it

	public AtomsInMoiety(final String name, final ActionChain value) {
		super( name, value);
	}//it

	public String toString() {
		return String.format( toStringFormat, "AtomsInMoiety", atomFromName + " -> " + atomToName);
	}//it

	/**
	 * The event source is passed on unchanged; linkActionPerformed acts on it only when it is a
	 * PeakPick.
	 */
	public Object extractStateData( final ActionEvent ae) { return ae.getSource();}//extractStateData( ActionEvent ae)

	/**
	 * Gathers the distinct moieties of each alternative in an ambiguous atom, each shifted by
	 * residueOffset within its segment. An alternative is skipped if it has no moiety, or, when
	 * shifting, if its moiety is not a residue, the residue is unnumbered, it has no segment or no
	 * target residue exists. Returns null rather than an empty array.
	 */
	protected Moiety[] getMoieties( final AmbiguousAtom atomFrom, final int residueOffset) {
		if( null == atomFrom) {
			return null;
		}//if
		Moiety moiety = null;
		final ArrayList moieties = new ArrayList( 5);
		Atom atom;
		Segment segment;
		int resID;
		for( Iterator iter = atomFrom.iterator(); iter.hasNext(); ) {
			atom = (Atom)iter.next();
			moiety = study.getMoiety( atom);
			if( null == moiety) {
				continue;
			}//if
			if( 0 != residueOffset) {
				if( ! (moiety instanceof Residue)) {
					continue;
				}//if
				resID = ((Residue)moiety).getResID();
				segment = study.getSegment( atom);
				if( (null == segment) || (Integer.MIN_VALUE == resID)) {
					continue;
				}//if
				// Example: offset -1 from residue 10 asks the segment for residue 9; a null result
				// is dropped by the check below.
				moiety = segment.get( resID + residueOffset);
			}//if
			if( (null != moiety) && ! moieties.contains( moiety)) {
				moieties.add( moiety);
			}//if
		}//for
		if( 0 == moieties.size()) {
			return null;
		}//if
		return (Moiety[])moieties.toArray( new Moiety[ moieties.size() ] );
	}//it

	protected Moiety[] getMoieties( final Atom atomFrom, final int residueOffset) {
		if( null == atomFrom) {
			return null;
		}//if
		// Exact class comparison, so only AmbiguousAtom itself is expanded into its alternatives;
		// any subclass is handled as a single atom.
		if( atomFrom.getClass() == AmbiguousAtom.class) {
			return getMoieties( (AmbiguousAtom)atomFrom, residueOffset);
		}//if
		Moiety moiety = study.getMoiety( atomFrom.getMoietyID());
		if( null == moiety) {
			return null;
		}//if
		if( (atomFrom instanceof UnassignedAtom) && ( ! (moiety instanceof Residue)) ) {
			return null;	// can't handle Unassigned Non-Amino Acid
		}//if
		if( 0 != residueOffset) {
			if( ! (moiety instanceof Residue)) {
				return null;
			}//if
			final int resID = ((Residue)moiety).getResID();
			final Segment segment = study.getSegment( atomFrom);
			if( (null == segment) || (Integer.MIN_VALUE == resID)) {
				return null;
			}//if
			moiety = segment.get( resID + residueOffset);
		}//if
		if( null == moiety) {
			return null;
		}//if
		return new Moiety[] { moiety};
	}//it

	/**
	 * Appends to results one row per matching atom in the target moieties: a copy of rowFrom plus
	 * an atomToName column. The returned count includes atoms whose row was already present, so a
	 * nonzero count does not prove rows were added. Null arguments or no moieties give zero.
	 */
	public int addAtoms( final ObjectTable results, final Atom atomFrom, final Row rowFrom, final AtomSelector selector, final int residueOffset) {
		if( (null == results) || (null == atomFrom) || (null == rowFrom) || (null == atomFrom.getName()) ) {
			return 0;
		}//if
		Row combined = null;
		Atom atomTo = null;
		Iterator iter = null;
		long atomID;

		final Moiety [] moieties = getMoieties( atomFrom, residueOffset);
		if( null == moieties) {
			return 0;
		}//if

		int count = 0;
		for( int i = 0; i < moieties.length; i++) {
			iter = moieties[i].iterator();
			// The selector is changed in place, restricted to the current moiety's residue number
			// or moiety ID, so callers must pass a copy they own.
			if( null != selector) {
				selector.clearResIDFilter();
				selector.clearMoietyIDFilter();
				if( moieties[ i] instanceof Residue) {
					selector.setResID( new int[] { ((Residue)moieties[ i]).getResID() });
				}//if
				else {
					selector.setMoietyID( new long[] { moieties[ i].getId() });
				}//else
			}//if
			while( iter.hasNext()) {
			atomTo = (Atom)iter.next();
				if( (null != selector) && ! selector.checkData( atomTo) ) {
					continue;
				}//if
				// resolve an unassigned atom to the atom it has been assigned to, if any
				if( atomTo instanceof UnassignedAtom) {
					atomID = ((UnassignedAtom)atomTo).getAssignedAtomID();
					// Integer.MIN_VALUE marks an atom with no assignment; an assigned ID that the
					// study cannot find drops the atom.
					if( Integer.MIN_VALUE != atomID) {
						atomTo = study.getAtom( atomID);
						if( null == atomTo) {
							continue;
						}//if
					}//if
				}//if
				// The contains check keeps overlapping moieties or offsets from storing the same
				// combined row twice.
				combined = new ObjectRow( rowFrom);
				combined.add( new ObjectRow( atomToName, atomTo));
				if( ! results.contains( combined)) {
					results.add( combined);
				}//if
				count++;
			}//while
		}//for
		return count;
	}//addAtoms

	public void linkActionPerformed( Object data) {
		if( debugLevel >= 20) {
			System.out.println( "AtomsInMoiety.linkActionPerformed: At Top");
			System.out.println( "   data=           " + data);
			System.out.println( "   atomFromName=   " + atomFromName);
			System.out.println( "   atomToName=     " + atomToName);
			System.out.println( "   atomSelector=   " + atomSelector);
		}//if
		if( null == study) {
			throw new StudyNotSetException();
		}//if
		// Data that is not a peak, or missing column names, leave the assignment untouched.
		if( (null == data) || ! (data instanceof PeakPick) || (null == atomFromName) || (null == atomToName) ) {
			return;
		}//if
		final PeakPick peak = (PeakPick)data;
		final CompositeTable assigns = (CompositeTable)peak.getAutoAssignment( assignerIndx);
		if( null == assigns) {
			return;
		}//if
		Table oldValue = assigns.get( atomFromName);
		if( (null == oldValue) || (0 == oldValue.size()) ) {
			return;
		}//if
		// With filtering off no atoms are searched; the column's table is replaced by the one
		// addNullColumn builds.
		if( ! filterOn) {
			final Table results = addNullColumn( oldValue, atomFromName, atomToName);
			assigns.remove( atomFromName);
			assigns.add( results);
		}//if
		else {
			long lapTime = System.currentTimeMillis();
			long elapsedTime = 0;
				// Cloning keeps the configured atomSelector unchanged, because addAtoms rewrites
				// the filters of whatever selector it gets.
				final AtomSelector fullSelector = (null == atomSelector) ? null : (AtomSelector)atomSelector.clone();
				AtomSelector selectorNoResOffset = null;
				int [] resOffset = null;
				if( null != atomSelector) {
					resOffset = atomSelector.getResOffset();
					// An offset list that is null, empty or just {0} counts as no offsets.
					// Otherwise the offset filter is cleared on a copy, since the offset is
					// applied by moving to the neighbouring residue. Example: {-1, 1} makes each
					// row search the residues before and after, then its own moiety with the full
					// selector.
					if( (null == resOffset) || (0 == resOffset.length) || ((1 == resOffset.length) && (0 == resOffset[ 0])) ) {
						resOffset = null;
					}//if
					else {
						selectorNoResOffset = (AtomSelector)atomSelector.clone();
						selectorNoResOffset.clearResOffsetFilter();
					}//else
				}//if
			Row row = null;
			int atomsAdded = 0;
			Row combined = null;
				Atom atomFrom = null;
				Moiety moiety = null;
			ObjectTable results = new ObjectTable( oldValue.columnNames());
			for( Iterator rowIter = assigns.iterator( atomFromName); rowIter.hasNext();) {
				row = (Row)rowIter.next();
				atomFrom = (Atom)row.get( atomFromName);

				atomsAdded = 0;
				if( null != resOffset) {
					for( int i = 0; i < resOffset.length; i++) {
						atomsAdded += addAtoms( results, atomFrom, row, selectorNoResOffset, resOffset[ i]);
					}//for
				}//if
				atomsAdded += addAtoms( results, atomFrom, row, fullSelector, 0);

				if( debugLevel >= 80) {
					elapsedTime = System.currentTimeMillis() - lapTime;
					System.out.println( "       *** mSec for addAtoms(" + atomFrom.getName() + "): " + elapsedTime);
					lapTime = System.currentTimeMillis();
				}//if

				// Only when no pass matched any atom, a new unassigned atom from findAtomTo
				// becomes the partner. Its row is added without the duplicate check.
				if( (allowNewAtom) && (0 == atomsAdded) ) {
					final UnassignedAtom newAtom = findAtomTo( atomFrom, peak);
					if( debugLevel >= 30) {
						System.out.println( "   {AIM}: Created New Atom: " + study.atomName( newAtom));
					}//if
					combined = new ObjectRow( row);
					combined.add( new ObjectRow( atomToName, newAtom));
					results.add( combined);
				}//if
			}//for
			if( debugLevel >= 30) {
				System.out.println( "   allowNewAtom:    " + allowNewAtom);
				System.out.println( "   results.size():  " + results.size());
				if( results.size() > 0) {
					System.out.println( "   results: " + results);
				}//if
			}//if

			// With allowNewAtom, this branch keeps only the source rows from a plain moiety or an
			// unnumbered residue. It runs the inherited action only if any remain; if none remain,
			// the column is dropped. Otherwise the column is replaced by results, even when that
			// is empty.
			if( (allowNewAtom) && (0 == results.size()) ) {
				// keep only rows whose source atom lies in a plain moiety or an unnumbered residue
				results = new ObjectTable( oldValue.columnNames());
				for( Iterator rowIter = assigns.iterator( atomFromName); rowIter.hasNext();) {
					row = (Row)rowIter.next();
					atomFrom = (Atom)row.get( atomFromName);
					moiety = study.getMoiety( atomFrom);
					if( (moiety.getClass() == Moiety.class) || ( (moiety instanceof Residue) && (((Residue)moiety).getResID() == Integer.MIN_VALUE) ) ) {
						results.add( row);
					}//if
				}//for
				assigns.remove( atomFromName);
				if( results.size() > 0) {
					assigns.add( results);
					super.linkActionPerformed( data);
				}//if
			}//if
			else {
				assigns.remove( atomFromName);
				assigns.add( results);
			}//else
			if( debugLevel >= 30) {
				System.out.println( "   printTable(assigns):");
				printTable( assigns);
			}//if
		}//else
	}//it

	/**
	 * After the inherited setup, copies createNames and atResOffset into the selector, if one is
	 * set, so the search uses the same names and offsets.
	 */
	public void setCreateSiad( final String value) {
		super.setCreateSiad( value);
		if( null == atomSelector) {
			return;
		}//if
		if( null != createNames) {
			atomSelector.setNameInclude( createNames);
		}//if
		if( null != atResOffset) {
			atomSelector.setResOffset( atResOffset);
		}//if
	}//it

	/**
	 * The selector receives the study only if one is already set at this point.
	 */
	public void setAtomSelector( final AtomSelector value) {
		atomSelector = value;
		if( (null != study) && (null != atomSelector)) {
			atomSelector.setStudy( study);
		}//if
	}//it

	public AtomSelector getAtomSelector() {return atomSelector;}//it

	public void setAllowNewAtom( final boolean value) {allowNewAtom = value;}//it

	public boolean isAllowNewAtom() {return allowNewAtom;}//it

	/**
	 * filterOn picks between the atom search and the null-column path in linkActionPerformed.
	 */
	public void setFilterOn( final boolean value) {filterOn = value;}//it

}//AtomsInMoiety
