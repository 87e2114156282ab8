/*
 * Narrows the candidate atom assignments on one axis of a peak to atoms whose expected chemical
 * shift range contains the peak's position. When a PeakPick arrives as chain data,
 * linkActionPerformed reads the peak's coordinate on that axis and converts it to ppm with
 * data2User. It then looks up each candidate row's range in expectedRangeTable and tests it with
 * passesFilter, rewriting ambiguous or mismatched axis atoms as it goes. Surviving rows form a new
 * table that replaces the axis table in the peak's composite auto-assignment. Without an expected
 * range table or data2User the peak is left untouched, and processing can add ambiguous atoms to,
 * or remove them from, the current moiety.
 */
package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.IdentityWrapConvert;
import gov.nih.dgarrett.jecand.reference.WrapConvert;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.assignment.ExpectedRangeTable;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftRange;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ExpectedRangeFilter extends AbstractAssignerLink implements ChainableAction, AxisConstants {

	/**
	 * Source of expected shift ranges; while null, passesFilter rejects everything and
	 * linkActionPerformed returns without changing the peak.
	 */
	protected ExpectedRangeTable expectedRangeTable = null;
	/**
	 * Serves both as the key of the axis sub-table inside the peak's CompositeTable and as the
	 * column name holding the candidate atom in each row.
	 */
	protected String axisName = null;
	/**
	 * Index of the coordinate read from the peak position and passed to PeakPick.setWrapConvert;
	 * stays -99 until setAxis is called.
	 */
	protected int axis = -99;
	/**
	 * Gives the distance between a position and a range centre; when null, passesFilter installs
	 * an IdentityWrapConvert the first time it reaches that step.
	 */
	protected WrapConvert wrapConvert = null;
	/**
	 * Converts the peak's raw coordinate on this axis to ppm; without it no filtering happens.
	 */
	protected AbstractConvert data2User = null;
	protected ShiftTable shiftTable = null;
	/**
	 * Tolerance handed to ShiftTable.closestShift when searching for an existing ambiguous atom;
	 * it is -10.0 until setErrorRange is called.
	 */
	protected double errorRange = -10.0;

	/**
	 * Methyl names, single or pipe-joined pairs in either order, mapped to the number of methyls
	 * the name covers, 1 or 2.
	 */
	protected static HashMap<String, Integer> nonStereoMethyls = new HashMap<String, Integer>(8);
	/**
	 * Pairs each proton methyl name with its carbon name and back, keeping member order, e.g.
	 * HG2#|HG1# maps to CG2|CG1.
	 */
	protected static HashMap<String, String> bondedAtoms = new HashMap<String, String>(8);
	
	/**
	 * Every constructor refills the shared static maps; the puts write the same keys and values
	 * each time, so repeated construction leaves the maps unchanged.
	 */
	public ExpectedRangeFilter() {
		super();
		initMaps();
	}

	public ExpectedRangeFilter(ActionChain value) {
		super(value);
		initMaps();
	}

	public ExpectedRangeFilter(String name) {
		super(name);
		initMaps();
	}

	public ExpectedRangeFilter(String name, ActionChain value) {
		super(name, value);
		initMaps();
	}

	/**
	 * Fills both static lookup tables for the G and D methyl name sets.
	 */
	protected static void initMaps() {
		nonStereoMethyls.put("HG1#", 1);
		nonStereoMethyls.put("HG2#", 1);
		nonStereoMethyls.put("HG1#|HG2#", 2);
		nonStereoMethyls.put("HG2#|HG1#", 2);
		nonStereoMethyls.put("CG1|CG2", 2);
		nonStereoMethyls.put("CG2|CG1", 2);
		nonStereoMethyls.put("CG1", 1);
		nonStereoMethyls.put("CG2", 1);
		bondedAtoms.put("HG1#|HG2#", "CG1|CG2");
		bondedAtoms.put("HG2#|HG1#", "CG2|CG1");
		bondedAtoms.put("CG1|CG2", "HG1#|HG2#");
		bondedAtoms.put("CG2|CG1", "HG2#|HG1#");
		
		nonStereoMethyls.put("HD1#", 1);
		nonStereoMethyls.put("HD2#", 1);
		nonStereoMethyls.put("HD1#|HD2#", 2);
		nonStereoMethyls.put("HD2#|HD1#", 2);
		nonStereoMethyls.put("CD1|CD2", 2);
		nonStereoMethyls.put("CD2|CD1", 2);
		nonStereoMethyls.put("CD1", 1);
		nonStereoMethyls.put("CD2", 1);
		bondedAtoms.put("HD1#|HD2#", "CD1|CD2");
		bondedAtoms.put("HD2#|HD1#", "CD2|CD1");
		bondedAtoms.put("CD1|CD2", "HD1#|HD2#");
		bondedAtoms.put("CD2|CD1", "HD2#|HD1#");
	}
	
	/**
	 * Uses toStringFormat from the superclass, filling in the class name and the axis name.
	 */
	public String toString( ) {
		return String.format(toStringFormat, "ExpectedRangeFilter", axisName);
	}
    /**
     * The event source becomes the chain data for linkActionPerformed, which acts only when it is
     * a PeakPick.
     */
    public Object extractStateData( ActionEvent ae ) { return ae.getSource(); }
	
	
	/**
	 * Returns true when the value wrapConvert.delta gives for the position and the range centre is
	 * no more than the range half-width; e.g. a delta of 1.5 against a half-width of 2.0 passes
	 * and 2.5 fails. A null range or a missing expected range table always fails, which is how
	 * rows without one usable range get dropped.
	 */
	public boolean passesFilter( ShiftRange shiftRange, double positionInPPM ) {
		if ( null == shiftRange || null == expectedRangeTable ) return false;
		if ( debugLevel >= 60 ) {
			System.out.println("ExpectedRangeFilter.passesFilter:");
			System.out.println("   shiftRange:       " + shiftRange);
			System.out.println("   wrapConvert is a  " + ObjectFactory.className( wrapConvert ) );
			System.out.println("   positionInPPM:  " + positionInPPM);
		}
		
		// Lazy default keeps delta usable when no converter was configured.
		if ( null == wrapConvert ) {
			wrapConvert = new IdentityWrapConvert();
			if ( debugLevel >= 40 ) System.out.println("   >>>>> Created wrapConvert <<<<< ");
		}
		
		double deltaPPM = wrapConvert.delta( positionInPPM, shiftRange.getCenter() );
		if ( debugLevel >= 60 ) {
			System.out.println("   centerofRange:  " + shiftRange.getCenter());
			System.out.println();
			System.out.println("   deltaPPM:       " + deltaPPM);
			System.out.println("   halfWidth:      " + shiftRange.getHalfWidth());
			}

		// A delta exactly equal to the half-width counts as inside the range.
		return deltaPPM <= shiftRange.getHalfWidth();
	}

	/**
	 * Decides whether two rows are the same assignment apart from the atom on this axis: in the
	 * axis column the atoms need only share a moiety ID, and in every other column they must be
	 * equal. The symmetry column, and any column where either value is not an Atom, is ignored, so
	 * it never blocks a match.
	 */
	protected boolean matchExceptAxisName( Row rowA, Row rowB ) {
		if ( debugLevel >= 60 ) System.out.println("ExpectedRangeFilter.matchExceptAxisName");
		
		// Returns true here only when both rows are null; a single null row or a width mismatch
		// gives false.
		if ( (null == rowA) || (null == rowB) || (rowA.width() != rowB.width()) ) return (rowA == rowB);
		// Column names come from rowA only; with equal widths rowB is read by the same names.
		Iterator iter = rowA.columnNames().iterator();
		while ( iter.hasNext() ) {
			String columnName = (String)iter.next();
			if ( columnName.equals("symmetry")) continue;
			Object objA = rowA.get( columnName );
			Object objB = rowB.get( columnName );
			if ( (objA instanceof Atom) && (objB instanceof Atom) ){
				if ( debugLevel >= 60 )	{
					System.out.println("      axisName:   " + axisName);
					System.out.println("      columnName: " + columnName);
					System.out.println("      atomA:    " + study.atomName( (Atom)objA, true, true) );
					System.out.println("      atomB:    " + study.atomName( (Atom)objB, true, true) );
				}
				if ( columnName.equals(axisName) ) {
					if ( ((Atom)objA).getMoietyID() != ((Atom)objB).getMoietyID() )
						return false;
				} else {
					if ( !objA.equals(objB) ) return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Rewrites the axis candidates of one peak: each row is dropped, merged into an earlier kept
	 * row as a duplicate, or kept after its axis atom is possibly replaced by an ambiguous atom.
	 * Kept rows collect in results, which replaces the old axis table at the end.
	 */
	public void linkActionPerformed( Object data ) {
		
		int i;
		Table oldValue;
		PeakPick peak;
		CompositeTable assignTable;
		ObjectTable results;
		double position;
		double positionInPPM;
		// Count of kept rows; row and shiftRange hold the kept rows at 0..indx-1, and the slot at
		// indx is reused by each dropped or duplicate row.
		int indx = 0;
		Atom atom = null;
		Residue testResidue = null;
		Atom test = null;
		Shift aShift = null;
		Moiety moiety = null;
		String ambigName = null;
		Atom[] testAtoms = null;
		AmbiguousAtom ambigAtom = null;
		String shiftRangeAtomName = null;
		Row[] row;
		ShiftRange[] shiftRange;
		Iterator rowIter;
		boolean isDuplicate;
		PolymerNameFormat toName = null;
		
		if ( debugLevel >= 20 ) {
			// Residue 3 is fetched only so debug output can print its atoms before and after each
			// change.
			if ( null != study ) testResidue = study.getResidue( 3 );
			System.out.println(" *** Top of ExpectedRangeFilter.linkActionPerformed **");
			System.out.println("   axisName=      "+ axisName );
			System.out.println("   data=          "+ data );
			System.out.println("   expectedRangeTable=    "+ expectedRangeTable );
			System.out.println("   wrapConvert=   "+ wrapConvert );
			System.out.println("   data2User=     "+ data2User );

			toName = new PolymerNameFormat();
			toName.setStudy( study );
			if ( null != testResidue ) testResidue.printAtoms( study );
		}

		// Each failed precondition returns before the peak's assignment table is touched.
		if ( null == data || !(data instanceof PeakPick) ) return;
		if ( null == expectedRangeTable  ) return;
		if ( null == data2User  ) return;
		peak = (PeakPick)data;
		// Gives the peak the filter's converter for this axis.
		peak.setWrapConvert( axis, wrapConvert );

		// assignerIndx, from the superclass, selects which automatic assignment of the peak is
		// rewritten.
		assignTable = (CompositeTable)peak.getAutoAssignment( assignerIndx );
		if ( null == assignTable ) return;
		
		oldValue = assignTable.get( axisName );
		results = new ObjectTable(  );
		// An absent or empty axis table leaves nothing to filter, and the peak stays unchanged.
		if ( null == oldValue || (0 == oldValue.size()) ) return;
		
		position = peak.getPosition().doubleValue( axis );
		// Every range test below compares against this ppm value.
		positionInPPM = data2User.convertValue( position );
		if ( debugLevel >= 20 ) System.out.println("   positionInPPM= " + positionInPPM );

		indx = 0;
		// Sized to the old axis table, which bounds how many rows can be kept.
		row = new Row[oldValue.size()];
		shiftRange = new ShiftRange[oldValue.size()];

		rowIter =  assignTable.iterator( axisName );
		while ( rowIter.hasNext() ) {
			ambigName = null;
			ambigAtom = null;
			testAtoms = null;
			shiftRangeAtomName = null;
			
			row[indx] = (Row)rowIter.next();
			atom = (Atom)row[indx].get(  axisName );
			// A null atom leaves aShift and moiety null for this row.
			if ( null != atom ){
				aShift = shiftTable.getShift( atom.getId() );
				moiety = study.getMoiety( atom.getMoietyID() );
			} else {
				aShift = null;
				moiety = null;
			}
			// A range is used directly only when exactly one applies; none or several leave the
			// slot null, and several can trigger the member pruning below.
			List<ShiftRange> rangeList = expectedRangeTable.getShiftRanges( atom );
			if ( null != rangeList && 0 != rangeList.size() && rangeList.size() <= 1 )
			     shiftRange[indx] = (ShiftRange)rangeList.get( 0 ); 
			else shiftRange[indx] = null; 
			
			if ( debugLevel >= 40 ) {
				System.out.printf( "   row[%1d]:     %s %n", indx, (row[indx] == null ? "Null" : row[indx].atomRowString( "%-14s" )) );
			    System.out.println("   aShift.getPpm:  "+ (null == aShift ? "Null" : aShift.getPpm()) );
			    System.out.println("   shiftRange["+indx+"]:  "+ shiftRange[indx] );
			    System.out.println("   atom is a   " + ObjectFactory.className( atom ) );
			    System.out.println("   atom:       " + study.atomName( atom, true, true ) );
			}

			// Only an atom flagged ambiguous with several candidate ranges gets its members tested
			// one by one.
			if ( (null == shiftRange[indx]) && (null != rangeList) && (rangeList.size() > 1) &&  (atom instanceof AmbiguousAtom) && ((AmbiguousAtom)atom).isAmbiguous() ) {
				// Consider and fix if necessary any ambiguous atoms: members which don't pass the filter
				//  are dropped and the atom in the row is replaced.
				// Note: we only need to be cautious with  an AmbiguousAtom:ambiguous_name,  or a UnassignedAtom:unassigned_name.
				if ( debugLevel >= 40 ) {
					System.out.println("   'null == shiftRange[indx]'");
					System.out.println("   atom instanceof AmbiguousAtom");
				}
				ShiftRange atomRange = null;

				// Exact class match, so an UnassignedAtom, which is also an AmbiguousAtom, is
				// handled in the next branch instead.
				if ( atom.getClass() == AmbiguousAtom.class ) {
					boolean listChanged = false;
					ArrayList<Atom> atomList = new ArrayList<Atom>( 12 );
					ambigAtom = ( AmbiguousAtom )atom;
					Atom[] ambigList = ambigAtom.getAtoms(  );
					if ( debugLevel >= 40 )	System.out.println("   ambigList.length:  " + ambigList.length );
					// Members whose own range fails are dropped; shiftRange[indx] ends as the
					// range of the last member that passed, or stays null if none did, which drops
					// the row.
					for ( i=0; i<ambigList.length; i++ ){
						atomRange = expectedRangeTable.getShiftRange( ambigList[i] );
						if ( passesFilter( atomRange, positionInPPM ) ) {
							shiftRange[indx] = atomRange;
							atomList.add( ambigList[i] );
						} else listChanged = true;
					}
					if ( debugLevel >= 40 ) System.out.println("   listChanged:    " + listChanged );
					// A new atom is needed only when the member set changed: an equivalent atom
					// already in the moiety is reused, otherwise the new one takes the old moiety
					// ID, joins the moiety and goes into the row.
					if ( listChanged ) {
						AmbiguousAtom testAtom = new AmbiguousAtom(  );
						testAtom.setStudy( study );
						testAtom.setAtoms( (Atom[])atomList.toArray( new Atom[atomList.size()] ) );
						Atom foundAtom = moiety.findEquivalent( testAtom );
						if ( null != foundAtom ) {
							row[indx].put( axisName, (Object)foundAtom );
							atom = foundAtom;
						} else {
							testAtom.setMoietyID( atom.getMoietyID() );
							if ( (null != moiety) && !moiety.contains( testAtom ) ) moiety.add( testAtom );
							row[indx].put( axisName, (Object)testAtom );
							atom = testAtom;
						}
					}
				} else if ( atom instanceof UnassignedAtom ) {
					UnassignedAtom unassigned = ( UnassignedAtom )atom;
					

					// Unassigned atoms hold bare names, so ranges are looked up by a key built
					// from the monomer's full name and each name; with no monomer the monomer part
					// of the key is null.
					String monomerName = null;
					Monomer monomer = study.getMonomer( atom );
					if ( null != monomer ) monomerName = monomer.getFullName(  );

					boolean namesChanged = false;
					String[] nameList = unassigned.getNameList(  );
					ArrayList<String> newAtoms = new ArrayList<String>( nameList.length );
					for ( i=0; i<nameList.length; i++ ) {
						String key = ExpectedRangeTable.getKey(  monomerName, nameList[i] );
						atomRange = expectedRangeTable.getShiftRange( key );
						if ( passesFilter( atomRange, positionInPPM ) ) {
							shiftRange[indx] = atomRange;
							newAtoms.add( nameList[i] );
						} else namesChanged = true;

					}
					// Same rebuild as above, keeping the residue offset of the original unassigned
					// atom.
					if ( namesChanged ) {
						UnassignedAtom testAtom = new UnassignedAtom(  );
						testAtom.setStudy( study );
						testAtom.setNameList( (String[])newAtoms.toArray( new String[newAtoms.size()] ) );
						testAtom.setResOffset( unassigned.getResOffset() );
						Atom foundAtom = moiety.findEquivalent( testAtom );
						if ( null != foundAtom ) {
							row[indx].put( axisName, (Object)foundAtom );
							atom = foundAtom;
						} else {
							testAtom.setMoietyID( atom.getMoietyID() );
							if ( (null != moiety) && !moiety.contains( testAtom ) ) moiety.add( testAtom );
							row[indx].put( axisName, (Object)testAtom );
							atom = testAtom;
						}
					}
				}
			}


			if ( debugLevel >= 40 ) {
			    System.out.println("   atom["+indx+"]=       " + study.atomName( atom, true, true ) );
			    
				if( null == shiftRange[indx] ) System.out.println("   shiftRange=     null" );
			    else System.out.println("   shiftRange:     " + shiftRange[indx] );
			}
			
			// Rows whose range is null or does not contain the peak position never reach results
			// and so are dropped.
			if ( passesFilter( shiftRange[indx], positionInPPM ) ) {
				
				// First look for duplicates - earlier rows which fall within the same shiftRange and otherwise
				//   match except for the axis atom.
				isDuplicate = false;
				// Scans kept rows newest first for one with an equal range and an otherwise
				// matching row. The decrement runs once more after a hit, so a match at i=2 leaves
				// i=1, which the i++ below restores.
				for ( i=indx-1; (i>=0) && !isDuplicate; i-- ) {
 					isDuplicate = ( shiftRange[indx].equals( shiftRange[i] ) && matchExceptAxisName( row[indx], row[i] ) );
				}
				
				if ( isDuplicate ) {
					// Check the existing test atom --
					i++;
					// test is the axis atom of the earlier kept row that this row duplicates.
					test = (Atom)row[i].get(  axisName );
					if ( debugLevel >= 30 ) {
						System.out.println("   B4 shiftTable.fixAtomNameOrder(ambigAtom");
						System.out.println("   test is a:   " + ObjectFactory.className( test ) );
						System.out.println("   test:        " + Atom.fullName( test ) );
						System.out.println("   atom:        " + Atom.fullName( atom ) );
						System.out.println("   ambigAtom:   " + Atom.fullName( ambigAtom ) );
					}

					// A plain Atom, exact class, that is not yet in the earlier row's ambiguous
					// atom is merged into it along with its bonds, so no new row is needed.
					if ( (null != test) && (atom.getId() != test.getId()) && (atom.getClass() == Atom.class) && (test instanceof AmbiguousAtom) && !((AmbiguousAtom)test).containsAtom( atom )  ) {
						((AmbiguousAtom)test).addAtom( atom );
						shiftTable.fixAtomNameOrder( (AmbiguousAtom)test );
						test.addBonds(atom.getBonds());
					}
					ambigName = null;
					if ( test instanceof AmbiguousAtom ) ambigName = ((AmbiguousAtom)test).getAmbiguousName();
					else ambigName = test.getName(); 

					// Looks up, in the current row's moiety, the atoms stored under the earlier
					// atom's ambiguous or plain name.
					testAtoms = moiety.get( ambigName, null );
					if ( debugLevel >= 40 ) {
						System.out.println("   testAtoms from ambigName: " + ambigName );
						System.out.println("      from test:             " + study.atomName( test, true, true ) );
						System.out.println("   testAtoms.length:    " + ((null == testAtoms) ? "Null" : testAtoms.length + "") );
						if ( null != testAtoms ) {
							int c = 0;
							for ( Atom atm : testAtoms ) System.out.println("      testAtoms["+ c++ +"]: " + study.atomName( atm, true, true) );
						}
					}

					// If duplicate, then test atom has probably had one atom removed for each duplicate.
					// For now we'll assume we can handle the case where originally there are two atoms in
					// the methyl group.
					List<Atom> unassignedAtoms = new ArrayList<Atom>(12);
					// Collects those atoms, other than test itself, that have no shift assigned in
					// the shift table.
					for ( Atom atm : testAtoms ) {
						if ( (atm.getId() != test.getId()) && !shiftTable.atomIsAssigned( atm ) ) unassignedAtoms.add( atm );
					}
					// With exactly one such atom, the earlier row is repointed to it; when results
					// already holds that row it is removed before the change and added back after.
					// test is then deleted from the moiety unless it has an assigned shift. Zero
					// or several candidates leave the earlier row as it is.
					if ( 1 == unassignedAtoms.size() ) {
						if ( debugLevel >= 40 ) {
							System.out.println("   test already exists and removed" );
							System.out.println("   And row[indx] set to: " + study.atomName( unassignedAtoms.get( 0 ), true, true ) );
							String frmt = "%-10s  ";
							Set<String> colNames = results.columnNames();
							System.out.println("  vvvv  results Table  vvvv" );
							System.out.println( results.atomTableString( colNames, frmt ) );
							System.out.println("  ^^^^  results Table  ^^^^" );
							System.out.println("  indx:   " + indx );
							System.out.println("  vvvv  row[indx]  vvvv" );
							System.out.println( row[indx].atomRowString( colNames, frmt ) );
							System.out.println("  ^^^^  row[indx]  ^^^^" );
							System.out.println("  inner:  " + i );
							System.out.println("  vvvv  row[inner]  vvvv" );
							System.out.println( row[i].atomRowString( colNames, frmt ) );
							System.out.println("  ^^^^  row[inner]  ^^^^" );
						}						
						if (results.contains( row[i] )) {
							if ( debugLevel >= 30 ) {
								System.out.println("   ZZZ B4 'results.remove( row[inner] )'");
								if ( null != testResidue ) testResidue.printAtoms( study );
							}
							results.remove( row[i] );
							if ( debugLevel >= 30 ) {
								System.out.println("   ZZZ After 'results.remove( row[inner] )'");
								if ( null != testResidue ) testResidue.printAtoms( study );
							}
							row[i].put( axisName, (Object)unassignedAtoms.get( 0 ) );
							results.add( row[i] );
						} else {
							row[i].put( axisName, (Object)unassignedAtoms.get( 0 ) );				
						}
						if ( (null != moiety) && (null != shiftTable) && !shiftTable.atomIsAssigned( test ) ) {
							// We delete the test atom.
							moiety.remove( test );
							test = (Atom)unassignedAtoms.get( 0 );
							if ( debugLevel >= 30 ) {
								System.out.println("   AAA After 'moiety.remove( test )'");
								if ( null != testResidue ) testResidue.printAtoms( study );
							}
						}
					}
					if ( debugLevel >= 40 ) {
						System.out.println("   isDuplicate:      " + isDuplicate );
						System.out.println("   test is a:        " + ObjectFactory.className( test ) );
						System.out.println("   000 test:          " + study.atomName( test, true, true ) );
					}
				} else {
					// An ambiguous atom, possibly the one rebuilt by the pruning above, is written
					// back into the row.
					if ( atom instanceof AmbiguousAtom ) {
						row[indx].put( axisName, (Object)atom );
					} else {
						// Now match only equivalent atom types.
						shiftRangeAtomName = shiftRange[indx].getAtomName();
						// When the range belongs to a different atom name, the row's atom is
						// replaced by an ambiguous atom kept under the range's atom name.
						if ( (null != shiftRangeAtomName) && !shiftRangeAtomName.equals( atom.getName() ) ) { 
							// we need to check in case there is an existing test atom
							test = null;
							ambigAtom = null;
							
							testAtoms = moiety.get( shiftRangeAtomName, null );
							if ( debugLevel >= 40 ) {
								System.out.println("   shiftTable is a:     " + ObjectFactory.className( shiftTable ) );
								System.out.println("   testAtoms.length:    " + ((null == testAtoms) ? "Null" : testAtoms.length + "") );
								if ( null != testAtoms ) {
									for ( Atom atm : testAtoms ) System.out.println("      testAtoms[i]: " + study.atomName( atm, true, true  ) );
								}
							}
							aShift = null;
							// Prefers the atom under the range's name whose shift is closest to
							// the peak within errorRange; only an ambiguous atom found this way or
							// through unassignedAtom is reused.
							if ( null != shiftTable ) aShift = shiftTable.closestShift( testAtoms, positionInPPM, errorRange );
							if ( debugLevel >= 40 )  System.out.println("   aShift from shiftTable.closestShift: " + ((null == aShift) ? "Null" : aShift.toString()) );

							if ( null != aShift )  test = study.getAtom( aShift.getId() );
							else test = null;

							// Falls back to an unassigned atom among the same candidates, accepted
							// only if it is ambiguous.
							if ( null != shiftTable && ((null == test) || !(test instanceof AmbiguousAtom) ) ) {
								test = shiftTable.unassignedAtom( testAtoms );
								if ( (null != test) && !(test instanceof AmbiguousAtom) ) test = null;
							}
							// A reused atom goes into the row as it is; the current atom is not
							// added to it.
							if ( (null != test) && (test instanceof AmbiguousAtom) ){
								ambigAtom = (AmbiguousAtom)test;
								if ( debugLevel >= 40 ) System.out.println("   Using existing test atom: " + Atom.fullName( test ) );
							} else {
								// Atoms inside a residue get a new AmbiguousAtom, others an
								// UnassignedAtom named for the range. In both cases the current
								// atom becomes its member, it joins the moiety if absent, its name
								// order is fixed and it takes the member's bonds.
								if ( study.isInResidue( atom ) ) { 
									ambigAtom = new AmbiguousAtom();
									ambigAtom.setStudy( study );
									if ( debugLevel >= 40 ) System.out.println("   Created new ambigAtom");
									ambigAtom.setMoietyID( atom.getMoietyID() );
								} else {
									ambigAtom = new UnassignedAtom( atom.getMoietyID(), shiftRangeAtomName );
									ambigAtom.setStudy( study );
								}
								ambigAtom.addAtom( atom );
								if ( (null != moiety) && !moiety.contains( ambigAtom ) ) moiety.add( ambigAtom );
								shiftTable.fixAtomNameOrder( ambigAtom );
								if ( debugLevel >= 40 ) {
									System.out.println("   B4 ambigAtom.addBonds(atom");
									System.out.println("   ambigAtom:   " + study.atomName( ambigAtom, true, true ) );
									System.out.println("   atom:        " + study.atomName( atom, true, true ) );
								}
								ambigAtom.addBonds(atom.getBonds());
							}
							if ( debugLevel >= 40 ) {
								System.out.println("   shiftRangeAtomName= " + shiftRangeAtomName );
								System.out.println("   ambigAtom=          " + Atom.fullName( ambigAtom ) );
							}
							row[indx].put( axisName, (Object)ambigAtom );		
						}
					}
					if ( debugLevel >= 40 )	System.out.println("   indx Added= " + indx );
					// Only this branch keeps a row and advances indx, so duplicate and failing
					// rows leave their slot to be overwritten by the next row.
					results.add( row[indx] );
					indx ++;
				}
				if ( debugLevel >= 40 ) {
					System.out.println("   in passesFilter indx:   " + indx );
					System.out.println("           results.size:   " + results.size() );
				}
			}
			if ( debugLevel >= 40 ) {
				System.out.println("   results.size=  " + results.size() );
				System.out.println();
			}
		}

		if ( debugLevel >= 30 ) {
			System.out.println("   BBB B4 'assignTable.remove(axisName)'");
			if ( null != testResidue ) testResidue.printAtoms( study );
		}

		// The old axis table is removed before results is added in its place, so the composite
		// ends up with only the kept and rewritten rows.
		assignTable.remove( axisName );
		if ( debugLevel >= 30 ) {
			System.out.println("   BBB After 'assignTable.remove(axisName)'");
			if ( null != testResidue ) testResidue.printAtoms( study );
		}

		assignTable.add( results );
		if ( debugLevel >= 30 ) {
			System.out.println("   CCC After 'assignTable.add(results)'");
			if ( null != testResidue ) testResidue.printAtoms( study );
		}
		

		if ( debugLevel >= 20 ) {
			System.out.println("  *** oldValue.size()= " + oldValue.size() ); 
			System.out.println("  *** results.size()=  " + results.size() ); 
			System.out.println("  *** assignTable.size " + assignTable.size() ); 
			Row firstRow = (Row)results.getFirstRow() ;
			Atom anAtom = (Atom)firstRow.get( "C{H}" );
			System.out.println("   anAtom is a:      " + ObjectFactory.className( anAtom ) );
			System.out.println("   anAtom:           " + study.atomName( anAtom, true, true ) );
		}
	}
	
	public void setExpectedRangeTable( ExpectedRangeTable value ) { expectedRangeTable = value; }
	public ExpectedRangeTable getExpectedRangeTable(  ) { return expectedRangeTable; }
	
	public void setAxisName( String value ) { axisName = value; }
	public String getAxisName(  ) { return axisName; }
	
	/**
	 * Selects which coordinate of the peak position is filtered.
	 */
	public void setAxis( int value ) { axis = value; }
	public int getAxis(  ) { return axis; }
	
	public void setWrapConvert( WrapConvert value ) { wrapConvert = value; }
	public WrapConvert getWrapConvert(  ) { return wrapConvert; }
	
	public void setData2User( AbstractConvert value ) { data2User = value; }
	public AbstractConvert getData2User(  ) { return data2User; }

	public void setShiftTable( ShiftTable value ) { shiftTable = value; }
	public ShiftTable getShiftTable(  ) { return shiftTable; }
	
	/**
	 * Sets the tolerance used when closestShift searches for an existing ambiguous atom near the
	 * peak.
	 */
	public void setErrorRange( double value ) { errorRange = value; }
	public double getErrorRange(  ) { return errorRange;}
}
