package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.DataTapMap;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.reference.WrapConvert;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds and manages a collection of Shift objects and shift related properties:
 *   - WrappedSelectors for sub tables (WrappedShifts)
 *   - Reference parameters and name formats per project.
 *   - Provides methods to query the table for lists of Shifts, the closest shift, etc.
 *   - Shifts can be added, removed and moved to other atoms.
 */
public class ShiftTable {

	/**
	 * Table of shifts, keyed by atom ID.
	 */
	protected DataServer shifts = null;

	/**
	 * HashMap of Ref Paramaters by project name.
	 */
	protected HashMap<String, RefParams> refParamsMap = new HashMap<String, RefParams>(6);
	/**
	 * ID of segment this table is associated with.
	 */
	protected long segmentID = Integer.MIN_VALUE;

	/**
	 * WrappedShifts for this ShiftTable.
	 */
	protected HashMap<WrappedSelector, WrappedShifts> wrappedShiftsMap = new HashMap<WrappedSelector, WrappedShifts>(16);

	/**
	 * Name of shiftTable
	 */
	protected String name = null;

	/**
	 * Description of the shiftTable.
	 */
	protected String comment = null;
	/**
	 * Study that this table is related to.
	 */
	protected Study study = null;

	/**
	 * Name formats, keyed by project name, used to rebuild peak labels and find base atom columns.
	 */
	protected HashMap<String, SiadNameFormat> nameFormat = new HashMap<String, SiadNameFormat>(6);

	protected ShiftPeakListener peakListener = null;

	/**
	 * Peak servers of the experiments, keyed by project name: the peaks that a moved plain shift
	 * (a table without a peak listener) relabels.
	 */
	protected HashMap<String, DataServer> peakServerMap = new HashMap<String, DataServer>(6);

	/**
	 * Maps residues to moieties and back, for display in the print methods.
	 */
	protected BackboneAssignMap backboneAssignMap = null;


	/**
	 * An optional parent table; wrapped shift handling is delegated to it.
	 */
	protected ShiftTable parentTable = null;

	/**
	 * Empty Constructor
	 */
	public ShiftTable() {
	}


	/**
	 * Returns if there are assigned amide shifts for this moiety.
	 */
	public boolean amideIsAssigned( Moiety moiety ) {
		if ( null == moiety ) {
			return false;
		}
		Shift shift1 = null;
		Shift shift2 = null;

		Atom atom1 = moiety.getSpecificAtom( "N", null );
		Atom atom2 = moiety.getSpecificAtom( "HN", null );
		boolean out = false;

		if ( null != atom1 ) {
			shift1 = getShift( atom1.getId() );
		}
		if ( null != atom2 ) {
			shift2 = getShift( atom2.getId() );
		}
		// True if either N or HN has a shift; both are not required.
		out = ( null != shift1 || null != shift2 );

		return out;
	}


	/**
	 * Gets the moiety of the base atom assigned to a given peak.
	 * 
	 * @param peakPick      Peak to search for Atom in.
	 * @param matrixAxis Axis of matrix this peak was picked on.
	 * @param defaultBaseName   Default name of the base atom column.
	 * @return      Moiety of the base atom, or of the first Atom in the assignment, or null.
	 */
	public Moiety findBaseMoiety( PeakPick peakPick, int matrixAxis, String defaultBaseName ) {
		if ( null == peakPick || null == study ) {
			return null;
		}

		SiadNameFormat axisFormat = null;

		String baseAtomName = defaultBaseName;

		String projectName = peakPick.getProjectName();
		if ( null != projectName ) {
			//There is a projectName so try to find a SiadNameFormat.
			axisFormat = nameFormat.get( projectName );
		}

		//Try to find refParams.
		RefParams refParams = refParamsMap.get( projectName );

		// The project's name format overrides defaultBaseName only when reference parameters also
		// exist and the axis is not negative.
		if ( null != axisFormat && null != refParams && matrixAxis >= 0 ) {
			baseAtomName = axisFormat.axis2BaseAtomName( matrixAxis, refParams );
		}
		Table assign = peakPick.getAssignment();
		// Only a peak with exactly one assignment row is resolved. Zero or several rows give null.
		if ( null != assign && 1 == assign.size() ) {
			//Get base atom.
			Row row = assign.getFirstRow();
			if ( null != row && row.containsColumn( baseAtomName ) ) {
				Moiety moiety = null;
				Object obj = row.get( baseAtomName );
				// If the base column holds something other than an Atom, the first Atom in the
				// row's value order is used. A row without the base column gives null, with no
				// such fallback.
				if ( null != obj && obj instanceof Atom ) {
					moiety = study.getMoiety( (Atom)obj );
				} else {
					//Search for first Atom.
					Iterator iter = row.values().iterator();
					while ( null == moiety && iter.hasNext() ) {
						obj = iter.next();
						if ( null != obj && obj instanceof Atom ) {
							moiety = study.getMoiety( (Atom)obj );
						}
					}
				}
				return moiety;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Prints table to System.out.
	 */
	public void printTable() {
		System.out.println( "# Shift Table for : " + name );

		System.out.println( "# MoietyID(ResID)  AtomName(Id)    PPM         Sum      Count " );

		if ( null == shifts ) {
			return;
		}
		Iterator<Shift> iter = shifts.iterator();
		while ( iter.hasNext() ) {
			Shift shift = iter.next();
			// The study must be set, and every shift's atom must exist in it.
			Atom atom = study.getAtom( shift.getId() );
			Residue residue = study.getResidue( atom.getMoietyID() );

			if ( null != residue ) {
				System.out.printf( "  %5d(%3d) %8s(%5d) %11.6f", 
						atom.getMoietyID(), residue.getResID(), atom.getName(), shift.getId(), shift.getPpm() );
			} else {
				System.out.printf( "  %5d(%3s) %8s(%5d) %11.6f", 
						atom.getMoietyID(), "***", atom.getName(), shift.getId(), shift.getPpm() );
			}
			if ( shift instanceof AveragePeakShift ) {
				AveragePeakShift averagePeakShift = (AveragePeakShift)shift;

				double sum = averagePeakShift.getSum();
				System.out.printf( " %12.6f  %2d",
						sum, averagePeakShift.size() );
				System.out.println();
				//Print peak Ids.
				System.out.print( "   PkIds: " );
				Iterator<AxisPeakPick> pkIter = averagePeakShift.iterator();
				while ( pkIter.hasNext() ) {
					AxisPeakPick axisPeak = pkIter.next();
					System.out.print( axisPeak.peakPick.getID() );
					if ( pkIter.hasNext() ) {
						System.out.print( ", " );
					}
				}
				System.out.println();
			}
			System.out.println();
		}
		System.out.println();

		System.out.println( "# WrappedShift Table for : " + name );

		System.out.println( "#    Name  Count  |---- AtomName --|   Res   |--WrapConvert--|   " );
		System.out.println( "#                  Include   Exclude  Offset  Center   Width" );
		Iterator<WrappedSelector> selectIter = wrappedShiftsMap.keySet().iterator();
		while ( selectIter.hasNext() ) {
			WrappedSelector wrappedSelector = selectIter.next();
			WrappedShifts wrappedShifts = wrappedShiftsMap.get( wrappedSelector );
			AtomSelector atomSelector = wrappedSelector.getAtomSelector();
			String nameInclude = atomSelector.getNameInclude( 0 );
			if ( null == nameInclude ) {
				nameInclude = "null";
			}
			String nameExclude = atomSelector.getNameExclude( 0 );
			if ( null == nameExclude ) {
				nameExclude = "null";
			}
			int[] resOffset = atomSelector.getResOffset();
			WrapConvert wrapConvert = wrappedSelector.getWrapConvert();
			System.out.printf( "%8s  %3d  %8s %8s      %3d   %8.4f %8.4f %n",
					wrappedSelector.getName(),
					( null == wrappedShifts ) ? 0 : wrappedShifts.size(),
							nameInclude,
							nameExclude,
							( null == resOffset ) ? 0 : resOffset[0],
									( null == wrapConvert ) ? Double.NaN : wrapConvert.getCenter(),
											( null == wrapConvert ) ? Double.NaN : wrapConvert.getWidth() );
			if ( null != wrappedShifts ) {
				System.out.print( "     Shift(Ids): " );
				int counter = 0;
				Iterator<WrappedShift> shiftIter = wrappedShifts.valuesIterator();
				while ( shiftIter.hasNext() ) {
					WrappedShift wrappedShift = shiftIter.next();
					System.out.printf( "%6.2f(%5d)",
							wrappedShift.getPpm(), 
							wrappedShift.shift.getId() );

					if ( shiftIter.hasNext() ) {
						System.out.print( ", " );
					}
					counter++;
					// The shift IDs break onto a new, indented line after every fifth entry, but
					// not after the last one.
					if ( shiftIter.hasNext() && 0 == counter % 5 ) {
						System.out.print( "\n               " );
					}
				}
				System.out.println();
			}
		}
		System.out.println();
	}


	/**
	 * Prints the shifts of the residue with resID or the moiety with moietyID.
	 */
	public void printShifts( int resID, long moietyID ) {
		printShifts( (String) null, resID, moietyID );
	}

	public void printShifts( String tableName, int resID, long moietyID ) {
		if ( null == study || null == shifts) {
			return;
		}

		Segment segment = study.getSegment( segmentID );
		if ( null == segment ) {
			return;
		}

		Residue residue = segment.get( resID );
		System.out.printf( "# Shift Table for: %s (#%d) %n", study.residueName( residue ), moietyID );
		if ( null != tableName ) {
			System.out.println( "    Table   ResName  Moiety     AtomName(  Id )      PPM  " );
		} else {
			System.out.println( "    ResName  Moiety     AtomName(  Id )      PPM  " );
		}

		Iterator<Shift> iter = shifts.iterator();
		while ( iter.hasNext() ) {
			Shift shift = iter.next();
			Atom atom = study.getAtom( shift.getId() );
			String atomName = study.siadName( atom );
			residue = null;
			Moiety moiety = study.getMoiety( atom );
			// For a residue atom, the moiety is looked up through the backbone map by resID. For
			// any other moiety, the residue is looked up through the map by moiety ID.
			if ( moiety instanceof Residue ) {
				residue = (Residue)moiety;
				moiety = null;
				if ( null != backboneAssignMap ) {
					moiety = backboneAssignMap.getMoiety( residue.getResID() );
				}
			} else {
				if ( null != backboneAssignMap && null != moiety ) {
					//Try to get residue from the backbone assignment
					residue = backboneAssignMap.getResidue( moiety.getId() );
				}
			}

			String moietyName, residueName;
			if ( null != moiety ) {
				moietyName = "#" + moiety.getId();
			} else {
				moietyName = "Null";
			}
			if ( null != residue ) {
				residueName = study.residueName( residue );
			} else {
				residueName = "Null";
			}
			// A shift is printed when either its residue matches resID or its moiety matches
			// moietyID.
			if ( ( null != residue && residue.getResID() == resID ) ||
					( null != moiety && moiety.getId() == moietyID ) ) {

				if ( null != tableName ) {
					System.out.printf( "   %-7s  %5s    %-8s %10s(%5d)  %11.6f %n", 
							tableName, residueName, moietyName, atomName, shift.getId(), shift.getPpm() );
				} else {			
					System.out.printf( "   %5s    %-8s %10s(%5d)  %11.6f %n", 
							residueName, moietyName, atomName, shift.getId(), shift.getPpm() );
				}
				if ( shift instanceof AveragePeakShift ) {
					AveragePeakShift averagePeakShift = (AveragePeakShift)shift;
					//Print peak Ids.
					System.out.print( "      PkIds: " );
					Iterator<AxisPeakPick> pkIter = averagePeakShift.iterator();
					while ( pkIter.hasNext() ) {
						AxisPeakPick axisPeak = pkIter.next();
						System.out.print( axisPeak.peakPick.getID() );
						if ( pkIter.hasNext() ) {
							System.out.print( ", " );
						}
					}
					System.out.println();
				}
				System.out.println();
			}

		}
		System.out.println();
	}

	public void printWrappedShifts( String tableName, int resID, long moietyID ) {
		// Wrapped sets live in the root table, so printing is done there.
		if ( null != parentTable ) {
			parentTable.printWrappedShifts( tableName, resID, moietyID );
			return;
		}

		if ( null == study || null == shifts) {
			return;
		}

		Segment segment = study.getSegment( segmentID );
		if ( null == segment ) {
			return;
		}

		Residue residue = segment.get( resID );
		System.out.printf( "# WrappedShift Table for: %s (#%d) %n", study.residueName( residue ), moietyID );

		System.out.println( "#   this.name:   " + name );
		System.out.println( "#   this is a:   " + ObjectFactory.className( this ) );
		
		if ( null != backboneAssignMap ) {
			ShiftTable bamAssigned = backboneAssignMap.getAssignedTable();
			System.out.println( "#   backboneAssignMap assignedTable name: " + bamAssigned.getName() );
			System.out.println( "#   backboneAssignMap assignedTable is a: " + ObjectFactory.className( bamAssigned ) );
		}

		if ( null != tableName ) {
			System.out.println( "    Table   ResName  Moiety     AtomName(  Id )      PPM  " );
		} else {
			System.out.println( "    ResName  Moiety     AtomName(  Id )      PPM  " );
		}

		Iterator<WrappedShifts> wrapIter = wrappedShiftsMap.values().iterator();

		while ( wrapIter.hasNext() ) {
		WrappedShifts wrappedShifts = wrapIter.next();
		WrappedSelector wrappedSelector = wrappedShifts.getWrappedSelector();
		System.out.println( " WrappedSelector Name:   " + wrappedSelector.getName() );
		Iterator<WrappedShift> iter = wrappedShifts.valuesIterator();
		while ( iter.hasNext() ) {
			WrappedShift wrappedShift = iter.next();
			Shift shift = wrappedShift.getShift();
			Atom atom = study.getAtom( shift.getId() );
			String atomName = study.siadName( atom );
			residue = null;
			Moiety moiety = study.getMoiety( atom );
			if ( moiety instanceof Residue ) {
				residue = (Residue)moiety;
				moiety = null;
				if ( null != backboneAssignMap ) {
					moiety = backboneAssignMap.getMoiety( residue.getResID() );
				}
			} else {
				if ( null != backboneAssignMap && null != moiety ) {
					//Try to get residue from the backbone assignment
					residue = backboneAssignMap.getResidue( moiety.getId() );
				}
			}

			String moietyName, residueName;
			if ( null != moiety ) {
				moietyName = "#" + moiety.getId();
			} else {
				moietyName = "Null";
			}
			if ( null != residue ) {
				residueName = study.residueName( residue );
			} else {
				residueName = "Null";
			}
			if ( ( null != residue && residue.getResID() == resID ) ||
					( null != moiety && moiety.getId() == moietyID ) ) {
				if ( null != tableName ) {	
					System.out.printf( "   %-7s  %5s    %-8s %10s(%5d)  %11.6f %n", 
							tableName, residueName, moietyName, atomName, shift.getId(), shift.getPpm() );
				} else {			
					System.out.printf( "   %5s    %-8s %10s(%5d)  %11.6f %n", 
							residueName, moietyName, atomName, shift.getId(), shift.getPpm() );
				}
				if ( shift instanceof AveragePeakShift ) {
					AveragePeakShift averagePeakShift = (AveragePeakShift)shift;
					//Print peak Ids.
					System.out.print( "      PkIds: " );
					Iterator<AxisPeakPick> pkIter = averagePeakShift.iterator();
					while ( pkIter.hasNext() ) {
						AxisPeakPick axisPeak = pkIter.next();
						System.out.print( axisPeak.peakPick.getID() );
						if ( pkIter.hasNext() ) {
							System.out.print( ", " );
						}
					}
					System.out.println();
				}
				System.out.println();
			}

		}
		}
		System.out.println();
	}

	/**
	 * Adds the Shift to the table and to all WrappedShifts.
	 * 
	 * @param value
	 */
	protected void doAddShift( Shift value ) {
		if ( null == value ) {
			return;
		}
		// Only an exact ShiftTable claims the shift as its parent; subclasses add the shift
		// without changing its parent. The shifts server must already be set.
		if ( this.getClass() == ShiftTable.class ) {
			value.setParent( this );
		}
		// The shift goes into the main table before the wrapped sets, so both always hold the same
		// shifts.
		shifts.putData( value );
		addWrappedShifts( value );
	}
	public void addShift( Shift value ) {
		doAddShift( value );
	}

	/**
	 * Removes the Shift from the table and from all WrappedShifts.
	 * 
	 * @param value
	 */
	protected void doRemoveShift( Shift value ) {
		if ( null == value ) {
			return;
		}
		boolean deleteOK = shifts.deleteData( value );
		removeWrappedShifts( value );
		// The parent link is cleared only when the shift was really in this table and this is an
		// exact ShiftTable. It mirrors doAddShift, so a shift owned elsewhere keeps its parent.
		if ( deleteOK && this.getClass() == ShiftTable.class ) {
			value.setParent( null );
		}
	}
	public void removeShift( Shift value ) {
		doRemoveShift( value );
	}

	/**
	 * Returns Shift with atom ID.
	 * 
	 * @param key
	 * @return
	 */
	protected Shift doGetShift( long key ) {
		// Lookup by atom ID goes through tap 0 of the shifts server, which must be a DataTapMap.
		// With no such tap, every lookup returns null. The shifts server must be set.
		DataTapMap dataTap = (DataTapMap) shifts.getTapsForGet( 0 );
		if ( null == dataTap ) {
			return null;
		}
		Shift shift = (Shift)dataTap.get( key );
		return shift;
	}
	public Shift getShift( long key ) {
		return doGetShift( key );
	}

	/**
	 * Finds the first Atom without a shift in testAtoms set.
	 * 
	 * @param testAtoms			Array of Atoms to search over.
	 * 
	 * @return		The first Atom without a shift, or null.
	 */
	public Atom unassignedAtom( Atom[] testAtoms ) {
		if ( null == testAtoms ) {
			return null;
		}
		// Atoms are checked in array order, so the first atom without a shift is returned.
		for ( Atom atom: testAtoms ) {
			Shift shift = getShift( atom.getId() );
			if ( null == shift ) {
				return atom;
			}
		}
		return null;
	}

	/**
	 * Finds the atoms that are assigned in the shift table. 
	 * 
	 * @param testAtoms
	 * @return assigned atoms, or null if there are none.
	 */
	public Atom[] assignedAtoms( Atom[] testAtoms ) {
		if ( null == testAtoms ) {
			return null;
		}
		List<Atom> atomList = new ArrayList<Atom>( 4 );
		for ( Atom atom: testAtoms ) {
			Shift shift = getShift( atom.getId() );
			if ( null != shift ) {
				atomList.add( atom );
			}
		}
		// An empty result is returned as null, not as a zero-length array. Matches keep the order
		// of testAtoms.
		int sz = atomList.size();
		if ( 0 == sz ) {
			return null;
		}

		return atomList.toArray( new Atom[sz] );
	}


	public Atom[] assignedAtoms( Atom test, Moiety targetMoiety ) {
		if ( null == test || null == targetMoiety ) {
			return null;
		}

		int[] resOffset = null;
		if ( test instanceof UnassignedAtom ) {
			resOffset = ((UnassignedAtom)test).getResOffset();
		}

		Moiety moiety = null;
		Atom[] testAtoms = null;
		String testName = test.getName();
		List atomList = new ArrayList( 4 );
		// This uses the same neighbour-residue rule as closestShift(Atom, double, Moiety, double).
		// It falls back to the target moiety only if the neighbour has no assigned atoms.
		if ( targetMoiety instanceof Residue && 
				null != resOffset && 1 == resOffset.length && 0 != resOffset[0] ) {

			//Get atoms of the offset residue, not the target residue.
			Segment segment = study.getSegment( segmentID );
			moiety = segment.get( ((Residue)targetMoiety).getResID() + resOffset[0]  );
			testAtoms = ( null == moiety ) ? targetMoiety.get( testName, resOffset ) : moiety.get( testName, null  );
		} else {
			moiety = targetMoiety;
			testAtoms = moiety.get( testName, resOffset  );
		}

		if ( null == moiety ) {
			moiety = targetMoiety;
		}

		Atom[] out = assignedAtoms( testAtoms );
		if ( null == out && moiety != targetMoiety ) {
			//If didn't find atom on +-1 residue then go to self.
			testAtoms = targetMoiety.get( testName, resOffset  );
			out = assignedAtoms( testAtoms );
		}
		return out;
	}

	/**
	 * Finds the atoms with the name of test in its moiety that are assigned in the shift table. 
	 * 
	 * If test is UnassignedAtom then its resOffset[] is used.
	 * 
	 * @param test
	 * @return
	 */
	public Atom[] assignedAtoms( Atom test ) {
		if ( null == test ) {
			return null;
		}

		Moiety moiety = study.getMoiety( test.getMoietyID() );
		if ( null == moiety ) {
			return null;
		}

		int[] resOffset = null;
		if ( test instanceof UnassignedAtom ) {
			resOffset = ((UnassignedAtom)test).getResOffset();
		}

		Atom[] testAtoms = moiety.get( test.getName(), resOffset  );
		return assignedAtoms( testAtoms );
	}


	/**
	 * Find shift from set testAtoms which is closest to targetPpm.
	 * 
	 * Returns null if no Shift is within maxError.
	 * 
	 * @param testAtoms
	 * @param targetPpm
	 * @param maxError
	 * @return
	 */
	public Shift closestShift( Atom[] testAtoms, double targetPpm, double maxError ) {
		if ( null == testAtoms ) {
			return null;
		}

		Shift closestShift = null;
		// The search starts at maxError, so a shift exactly maxError away is accepted. Because the
		// test is <=, the later atom in testAtoms wins a tie. Example: target 8.0, shifts 8.3 then
		// 7.7 give the same deviation of 0.3, so 7.7 is returned.
		double dev, closestDev = maxError;
		for ( Atom atom: testAtoms ) {
			Shift shift = getShift( atom.getId() );
			if ( null != shift ) {
				dev = Math.abs( shift.getPpm() - targetPpm );
				if ( dev <= closestDev ) {
					closestDev = dev;
					closestShift = shift;
				}
			}
		}
		return closestShift;
	}

	public Shift closestShift( Atom test, double targetPpm, Moiety targetMoiety, double maxError ) {
		if ( null == test || null == targetMoiety ) {
			return null;
		}
		int[] resOffset = null;
		if ( test instanceof UnassignedAtom ) {
			resOffset = ((UnassignedAtom)test).getResOffset();
		}

		Moiety moiety = null;
		Atom[] testAtoms = null;
		String testName = test.getName();
		// A single non-zero offset on a residue means the atom belongs to a neighbour. For
		// example, resOffset {-1} with target resID 10 searches residue 9 by name with no offset.
		if ( targetMoiety instanceof Residue && 
				null != resOffset && 1 == resOffset.length && 0 != resOffset[0] ) {

			//Get atoms of the offset residue, not the target residue.
			Segment segment = study.getSegment( segmentID );
			moiety = segment.get( ((Residue)targetMoiety).getResID() + resOffset[0]  );
			testAtoms = ( null == moiety ) ? targetMoiety.get( testName, resOffset ) : moiety.get( testName, null  );
		} else {
			moiety = targetMoiety;
			testAtoms = moiety.get( testName, resOffset  );
		}

		if ( null == moiety ) {
			moiety = targetMoiety;
		}
		Shift out = closestShift( testAtoms, targetPpm, maxError );
		// The fallback to the target moiety runs only when a neighbour was searched and gave
		// nothing within maxError. The fallback search keeps the original resOffset.
		if ( null == out && moiety != targetMoiety ) {
			//If didn't find atom on +-1 residue then go to self.
			testAtoms = targetMoiety.get( testName, resOffset  );
			out = closestShift( testAtoms, targetPpm, maxError );
		}
		return out;
	}

	/**
	 * Finds the shift closest to targetPpm among the atoms with the name of test
	 * in the moiety of test.
	 * 
	 * If test is UnassignedAtom then its resOffset[] is used.
	 * If no such atoms exist, the shift of test itself is used.
	 * Returns null if no shift is within maxError.
	 * 
	 * @param test
	 * @param targetPpm
	 * @param maxError
	 * @return
	 */
	public Shift closestShift( Atom test, double targetPpm, double maxError ) {
		if ( null == test ) {
			return null;
		}

		Moiety moiety = study.getMoiety( test.getMoietyID() );
		if ( null == moiety ) {
			return null;
		}

		int[] resOffset = null;
		if ( test instanceof UnassignedAtom ) {
			resOffset = ((UnassignedAtom)test).getResOffset();
		}

		Atom[] testAtoms = moiety.get( test.getName(), resOffset  );
		Shift closestShift = closestShift( testAtoms, targetPpm, maxError );
		// The shift of test itself is used only when the name search found no atoms at all, not
		// when it found atoms but none was within maxError.
		if ( null == testAtoms && null == closestShift ) {
			//No atoms found by name, so fall back to the shift of test itself.
			closestShift = getShift( test.getId() );
			if ( null != closestShift ) {
				//The shift must be within maxError
				double dev = Math.abs( closestShift.getPpm() - targetPpm );
				if ( dev > maxError ) {
					closestShift = null;
				}
			}
		}

		return closestShift;
	}

	/**
	 * Returns the shifts in this table for the atoms of the given moiety
	 * in a list.
	 * 
	 * If there are no shifts, or null == moiety, a list of zero length is returned.
	 * 
	 * @param moiety
	 * 
	 * @return
	 */
	public List<Shift> getShifts( Moiety moiety ) {
		// This never returns null. The list follows the moiety's atom order.
		if ( null == moiety || 0 == moiety.size() ) {
			return new ArrayList<Shift>( 0 );
		}

		Iterator<Atom> iter = moiety.iterator();
		ArrayList<Shift> shiftList = new ArrayList<Shift>( 30 );
		while ( iter.hasNext() ) {
			Atom atom = iter.next();
			Shift shift = getShift( atom.getId() );
			if ( null != shift ) {
				shiftList.add( shift );
			}
		}
		return shiftList;
	}

	/**
	 * Find columns name for axis in table.
	 * 
	 * @param projectName
	 * @param assign
	 * @param axis
	 * @return
	 */
	protected String findColumnName( String projectName, Table assign, int axis ) {
		if ( null == assign || null == projectName ) {
			return null;
		}
		int size = assign.size();
		RefParams refParams = getRefParamsMap( projectName );

		if ( 0 == size || null == refParams ) {
			return null;
		}
		Set set = assign.columnNames();
		// The first column whose axis matches is returned. If several columns map to the same
		// axis, the order of the column-name set decides which one.
		Iterator<String> iter = set.iterator();
		while ( iter.hasNext() ) {
			String columnName = iter.next();
			int axisForColumn = refParams.getAxis( columnName );
			if ( axis == axisForColumn ) {
				//This is the column
				return columnName;
			}
		}
		return null;
	}

	/**
	 * Sets field in assignment of peaks referenced in AxisPeakPick objects.
	 * 
	 * @param shift
	 * @param atom  atom to set in the assignment column, or null to clear it.
	 */
	protected void setAssignedColumn( AveragePeakShift shift, Atom atom ) {
		if ( null == shift ) {
			return;
		}
		Iterator<AxisPeakPick> iter = shift.iterator();

		while ( iter.hasNext() ) {
			AxisPeakPick axisPeakPick = iter.next();
			int axis = axisPeakPick.getAxis();
			PeakPick peakPick = axisPeakPick.getPeakPick();
			// An axis of -99 marks a peak that has no matrix axis, so its assignment is left as it
			// is.
			if ( null == peakPick || -99 == axis ) {
				continue;
			}

			Table assign = peakPick.getAssignment();
			SiadNameFormat nameFormat = this.getNameFormat( peakPick.getProjectName() );
			String columnName = findColumnName( peakPick.getProjectName(), assign, axis );
			if ( null != assign && null != columnName ) {
				// Every row reached through the column iterator gets the same atom, or null when
				// the column is being cleared.
				Iterator<Row> rowIter = assign.iterator( columnName );
				while ( rowIter.hasNext() ) {
					Row row = rowIter.next();
					row.put( columnName, atom );
				}
				//Set new peak labels
				if ( null != nameFormat && null != assign ) {
					// The label is rebuilt from the updated assignment so that it shows the new
					// atom.
					peakPick.setLabel( nameFormat.format( assign ) );
				}
			}
		}
	}

	/**
	 * The peaks of peakServerMap assigned (one row, as a peak listener takes them) to the atom of a
	 * plain shift, gathered as an AveragePeakShift holds its peaks.
	 */
	protected AveragePeakShift assignedPeaks( Shift shift ) {
		AveragePeakShift peaks = new AveragePeakShift();
		for ( String projectName : peakServerMap.keySet() ) {
			RefParams refParams = getRefParamsMap( projectName );
			Iterator<?> iter = peakServerMap.get( projectName ).iterator();
			while ( null != refParams && iter.hasNext() ) {
				PeakPick peakPick = (PeakPick)iter.next();
				Table assign = peakPick.getAssignment();
				if ( null == assign || 1 != assign.size() ) {
					continue;
				}
				Row row = assign.getFirstRow();
				for ( String columnName : row.columnNames() ) {
					Object atom = row.get( columnName );
					if ( atom instanceof Atom && ( (Atom)atom ).getId() == shift.getId() ) {
						peaks.put( new AxisPeakPick( refParams.getAxis( columnName ), shift.getPpm(), peakPick ) );
					}
				}
			}
		}
		return peaks;
	}

	/**
	 * Copy AxisPeakPick objects whose keys are not already in toShift.
	 * 
	 * @param fromShift
	 * @param toShift
	 */
	protected void copyAxisPeakPick( AveragePeakShift fromShift, AveragePeakShift toShift ) {
		if ( null == toShift || null == fromShift ) {
			return;
		}
		Iterator<AxisPeakPick> iter = fromShift.iterator();
		while ( iter.hasNext() ) {
			AxisPeakPick axisPeakPick = iter.next();
			String key = axisPeakPick.getKey();
			// On a key collision the AxisPeakPick already in toShift is kept; peaks without a key
			// are skipped.
			if ( null != key && !( toShift.containsKey( key ) ) ) {
				toShift.put( axisPeakPick );
			}
		}
	}

	/**
	 * Moves shift to the selected atom.
	 * The origin shift is removed and a new shift for selectedAtom is created,
	 * or the existing shift of selectedAtom is replaced by a modified copy.
	 * 
	 * @param originShift
	 * @param selectedAtom
	 * @return new shift for selectedAtom. 
	 */
	protected Shift doMoveShift( Shift originShift, Atom selectedAtom, 
			boolean useSelectedShift, boolean useAverageShift, boolean useOriginShift ) {

		if ( null == originShift || null == selectedAtom ) {
			return null;
		}

		boolean setAssignedColumnCalled = false;
		// The origin is removed before the selected atom is looked up. If selectedAtom is the
		// origin's own atom, the lookup finds nothing and a fresh shift is built.
		removeShift( originShift );	

		//Create new shift.
		if ( originShift instanceof AveragePeakShift ) {
			// Peak assignments are rewritten before the selected shift is touched.
			// useSelectedShift blanks the origin peaks' column; otherwise those peaks are
			// relabelled to selectedAtom.
			if ( useSelectedShift ) {
				//Clear the assignment column of the peaks of the origin shift.
				setAssignedColumn( (AveragePeakShift)originShift, null );
				setAssignedColumnCalled = true;
			} else {
				//Assign the peaks of the origin shift to the selected atom.
				setAssignedColumn( (AveragePeakShift)originShift, selectedAtom );
				setAssignedColumnCalled = true;
			}
		} else {
			// A plain shift holds no peaks: those assigned to its atom follow it the same way.
			setAssignedColumn( assignedPeaks( originShift ), useSelectedShift ? null : selectedAtom );
		}
		Shift newShift = null;
		//Find selected atom in shift table.
		Shift selectedShift = getShift( selectedAtom.getId() );
		if ( null == selectedShift ) {
			if ( originShift instanceof AveragePeakShift ) {
				newShift = new AveragePeakShift();
			} else {
				newShift = new Shift();
			}
			//Set id of new shift object only when it is created
			newShift.setId( selectedAtom.getId() );
		} else {
			//clone works for Shift and AveragePeakShift
			if ( selectedShift instanceof AveragePeakShift ) {
				// The selected shift's peaks are blanked only if the origin's peaks were not
				// already rewritten above.
				if ( useOriginShift && !setAssignedColumnCalled ) {
					setAssignedColumn( (AveragePeakShift)selectedShift, null );
				}
				// The copy replaces the selected shift. Removing and re-adding it keeps the
				// wrapped sets in step.
				newShift = (AveragePeakShift)selectedShift.clone();
			} else {
				newShift = (Shift)selectedShift.clone();
			}
			removeShift( selectedShift );
		}
		// useAverageShift takes precedence over useOriginShift. With neither flag set, the new
		// shift keeps the selected shift's ppm, or whatever a fresh shift starts with.
		if ( useAverageShift ) {
			//average ppm between shift that collides when moving.
			if ( originShift instanceof AveragePeakShift && newShift instanceof AveragePeakShift ) {
				//Copy AxisPeakPick that is not already in newShift object.
				copyAxisPeakPick( (AveragePeakShift)originShift, (AveragePeakShift)newShift );
			} else if ( null == selectedShift ) {
				// No shift collides: the moved shift keeps its ppm.
				newShift.setPpm( originShift.getPpm() );
			} else {
				// For plain shifts the colliding ppm values are merged by calcAverage; for peak
				// shifts they are merged by pooling their peaks.
				double average = newShift.calcAverage( originShift );
				newShift.setPpm( average );
			}
		} else if ( useOriginShift ) {
			//Use ppm from shift that is being moved.
			if ( originShift instanceof AveragePeakShift && newShift instanceof AveragePeakShift ) {
				//Copy AxisPeakPick that is not already in newShift object.
				copyAxisPeakPick( (AveragePeakShift)originShift, (AveragePeakShift)newShift );
			} else {
				newShift.setPpm( originShift.getPpm() );
			}
		}

		// The new shift is re-added last, so the wrapped sets see the final ppm and peaks.
		addShift( newShift );
		return newShift;
	}
	public Shift moveShift( Shift originShift, Atom selectedAtom, 
			boolean useSelectedShift, boolean useAverageShift, boolean useOriginShift ) {
		return doMoveShift( originShift, selectedAtom, useSelectedShift, useAverageShift, useOriginShift );
	}

	/**
	 * Moves the AxisPeakPicks of fromShift whose base moiety is the residue with
	 * baseResID to toShift.
	 * 
	 * @param fromShift
	 * @param toShift
	 * @param baseResID
	 * @param defaultBaseName  default name of the base atom column.
	 */
	protected void moveAxisPeak( AveragePeakShift fromShift, AveragePeakShift toShift, 
			int baseResID, String defaultBaseName ) {
		if ( null == fromShift || null == toShift || null == defaultBaseName ) {
			return;
		}

		// Keys are collected and removed after the loop so that fromShift is not changed while it
		// is being iterated.
		ArrayList<String> toRemove = new ArrayList<String>( 16 );
		Iterator<AxisPeakPick> iter = fromShift.iterator();
		while ( iter.hasNext() ) {
			AxisPeakPick axisPeakPick = iter.next();
			int matrixAxis = axisPeakPick.getAxis();
			Moiety moiety = findBaseMoiety( axisPeakPick.getPeakPick(), matrixAxis, defaultBaseName );
			if ( null != moiety && moiety instanceof Residue && ((Residue)moiety).getResID() == baseResID ) {
				//Move to new AveragePeak.
				String key = axisPeakPick.getKey();
				// A peak whose key is already in toShift stays in fromShift and is not moved.
				if ( null != key && !( toShift.containsKey( key ) ) ) {
					toShift.put( axisPeakPick );
					toRemove.add( key );
				}
			}
		}
		//Remove axisPeakPick from fromShift
		for ( String remKey : toRemove ) {
			fromShift.remove( remKey );
		}

	}

	/**
	 * Move AxisPeaks from originShift to selectedAtom, create a new AveragePeakShift if none 
	 * exists.
	 * 
	 * @param shiftsMoved Map of new shifts by selected atom.
	 * @param originShift
	 * @param selectedAtom
	 * @param baseResID resID of base atom.
	 * @param baseAtomName
	 */
	protected void moveAxisPeaks( HashMap<Atom, AveragePeakShift> shiftsMoved, 
			AveragePeakShift originShift, Atom selectedAtom, int baseResID, String baseAtomName ) {
		if ( null == originShift || null == selectedAtom || null == baseAtomName ) {
			return;
		}

		//Create new AveragePeakShift
		AveragePeakShift newShift = null;
		// The origin leaves the table first. It is added back only if some of its peaks stay
		// behind after the move.
		removeShift( originShift );	
		//Find selected atom in shift table.
		AveragePeakShift selectedShift = null;
		Shift shift = getShift( selectedAtom.getId() );
		// An existing peak shift on selectedAtom is extended through a copy. A plain Shift there
		// is dropped, and a fresh AveragePeakShift takes its place.
		if ( null != shift && shift instanceof AveragePeakShift ) {
			newShift = (AveragePeakShift)shift.clone();
			selectedShift = (AveragePeakShift)shift;
			removeShift( shift );
		} else {
			newShift = new AveragePeakShift();
			//Set id of new shift object only when it is created
			newShift.setId( selectedAtom.getId() );
			if ( null != shift ) {
				removeShift( shift );
			}
		}	
		// shiftsMoved must not be null. It records the shift that now holds the moved peaks for
		// each selected atom.
		shiftsMoved.put( selectedAtom, newShift );

		moveAxisPeak( originShift, newShift, baseResID, baseAtomName  );

		addShift( newShift );
		// An origin emptied by the move is not re-added, so it is dropped from the table.
		if ( originShift.size() > 0 ) { //Peaks are left in the origin shift
			addShift( originShift );
		}

	}

	/**
	 * Add Shift to all WrappedShifts in wrappedShiftsMap HashMap.
	 * 
	 * @param shift
	 */
	protected void addWrappedShifts( Shift shift ) {
		// All wrapped sets live in the root table, so changes made through a child table reach the
		// root's sets.
		if ( null != parentTable ) {
			parentTable.addWrappedShifts( shift );
			return;
		}

		if ( null == shift || null == wrappedShiftsMap ) {
			return;
		}

		WrappedShifts wrappedShifts = null;
		WrappedSelector wrappedShiftKey = null;
		Iterator iter = wrappedShiftsMap.values().iterator();
		while ( iter.hasNext() ) {
			wrappedShifts = (WrappedShifts)iter.next();
			// A selector registered by initWrappedShifts has a null entry until it is first
			// fetched. Until then, it receives no adds or removes.
			if ( null != wrappedShifts ) {
				wrappedShifts.add( shift );
			}
		}
	}

	/**
	 * Remove Shift from all WrappedShifts in wrappedShiftsMap HashMap.
	 * 
	 * @param shift
	 */
	protected void removeWrappedShifts( Shift shift ) {
		if ( null != parentTable ) {
			parentTable.removeWrappedShifts( shift );
			return;
		}
		if ( null == shift || null == wrappedShiftsMap ) {
			return;
		}
		Atom atom = study.getAtom( shift.getId() );
		WrappedShifts wrappedShifts = null;
		WrappedSelector wrappedShiftKey = null;
		Iterator iter = wrappedShiftsMap.values().iterator();
		while ( iter.hasNext() ) {
			wrappedShifts = (WrappedShifts)iter.next();
			if ( null != wrappedShifts ) {
				wrappedShifts.remove( shift );
			}
		}
	}

	/**
	 * Clears wrappedShifts, then adds each shift in the table that
	 * passes the WrappedSelector of wrappedShifts.
	 * 
	 * @param wrappedShifts
	 */
	protected void initializeWrappededShifts( WrappedShifts wrappedShifts ) {
		wrappedShifts.clear();
		if ( null != parentTable ) {
			parentTable.initializeWrappededShifts( wrappedShifts );
			return;
		}
		// A root table fills the set from its own shifts. A child table gets the set cleared and
		// filled by its parent.
		if ( null == wrappedShifts || null == shifts || null == wrappedShifts.getWrappedSelector() ) {
			return;
		}
		// The study is set before any shift is added to the set.
		wrappedShifts.setStudy( study );
		WrappedSelector wrappedSelector = wrappedShifts.getWrappedSelector();
		if ( null == wrappedSelector ) {
			return;
		}

		Shift shift = null;
		WrappedShift wrappedShift = null;
		Iterator<Shift> iter = shifts.iterator();
		while ( iter.hasNext() ) {
			shift = iter.next();
			if ( wrappedSelector.checkData( shift ) ) {
				wrappedShifts.add( shift ); 
			}
		}
	}

	public void initWrappedShifts( WrappedSelector wrappedSelector ) {
		if ( null != parentTable ) {
			parentTable.initWrappedShifts( wrappedSelector );
			return;
		}
		if ( null == wrappedSelector ) {
			return;
		}
		// This only registers the selector. The set is built and filled the first time it is
		// fetched.
		wrappedShiftsMap.put( wrappedSelector, null );
	}

	/**
	 * Returns the WrappedShifts for wrappedSelector, creating and
	 * initializing it if it doesn't exist yet.
	 * 
	 * @return WrappedShifts object for this WrappedSelector or null.
	 */
	protected WrappedShifts doGetWrappedShifts(  WrappedSelector wrappedSelector ) {		
		if ( null != parentTable ) {
			return parentTable.doGetWrappedShifts( wrappedSelector );
		}
		if ( null == wrappedSelector ) {
			return null;
		}
		// The set is created once per selector and cached. Later calls return the same object,
		// which addShift and removeShift keep current.
		WrappedShifts wrappedShifts = wrappedShiftsMap.get( wrappedSelector );
		if ( null != wrappedShifts ) {
			return wrappedShifts;
		}
		wrappedShifts = new WrappedShifts( wrappedSelector );
		initializeWrappededShifts( wrappedShifts );

		wrappedShiftsMap.put( wrappedSelector, wrappedShifts );
		return wrappedShifts;
	}
	public WrappedShifts getWrappedShifts( WrappedSelector wrappedSelector ) {
		if ( null != parentTable ) {
			return parentTable.getWrappedShifts( wrappedSelector );
		}
		return doGetWrappedShifts( wrappedSelector );
	}


	/**
	 * Sets ID of the Segment this shift table is associated with
	 * from a java.math.BigInteger.
	 * 
	 * @param value  ID of Segment this ShiftTable is associated with.
	 */
	public void setSegmentID( BigInteger value ) {
		if ( null != value ) {
			// BigInteger.longValue keeps only the low 64 bits, so larger IDs wrap. For example,
			// 2^64 becomes 0.
			doSetSegmentID( value.longValue() );
		}
	}

	/**
	 * Sets ID of the Segment this shift table is associated with
	 * from a Long wrapper object.
	 * 
	 * @param value  ID of Segment this ShiftTable is associated with.
	 */
	public void setSegmentID( Long value ) {
		if ( null != value ) {
			doSetSegmentID( value.longValue() );
		}
	}
	protected void doSetSegmentID( long value ) {
		segmentID = value;
	}
	public void setSegmentID( long value ) {
		doSetSegmentID( value );
	}
	public long getSegmentID() {
		return segmentID;
	}


	protected void doSetName( String value ) {
		name = value;
	}
	/**
	 * Sets the name of this shiftTable.
	 * 
	 * @param value name
	 */
	public void setName( String value ) {
		doSetName( value );
	}
	/**
	 * Gets name of this ShiftTable.
	 * @return
	 */
	public String getName() {
		return name;
	}


	protected void doSetComment( String value ) {
		comment = value;
	}
	/**
	 * Sets the comment, a.k.a description, for this ShiftTable
	 * @param value comment
	 */
	public void setComment( String value ) {
		doSetComment( value );
	}
	/**
	 * Gets comment a.k.a description about this ShiftTable
	 * @return comment
	 */
	public String getComment() {
		return comment;
	}

	protected void doSetShifts(  DataServer value ) {
		shifts = value;
	}
	/**
	 * Sets the shifts of this table.
	 * @param value
	 */
	public void setShifts(  DataServer value ) {
		doSetShifts( value );
	}

	protected DataServer doGetShifts() {
		return shifts;
	}
	/**
	 * Returns the shifts of this table.
	 * @return
	 */
	public DataServer getShifts() {
		return doGetShifts();
	}

	public void setBulkEdit( boolean value ) {
		if ( null == shifts ) {
			return;
		}
		shifts.setBulkEdit( value );
	}

	public boolean isBulkEdit() {
		if ( null == shifts ) {
			return false;
		}
		return shifts.isBulkEdit();
	}

	protected void doSetStudy( Study value ) {
		study = value;
	}
	public void setStudy( Study value ) {
		doSetStudy( value );
	}

	protected Study doGetStudy() {
		return study;
	}
	public Study getStudy() {
		return doGetStudy();
	}

	protected void doPutNameFormat( String projectName, SiadNameFormat value ) {
		// Null project names are ignored; a null format is stored as given.
		if ( null != projectName ) {
			nameFormat.put( projectName, value );
		}
	}
	public void putNameFormat( String projectName, SiadNameFormat value ) {
		doPutNameFormat( projectName, value );
	}

	protected SiadNameFormat doGetNameFormat( String projectName ) {
		if ( null == projectName ) {
			return null;
		}
		return nameFormat.get( projectName );
	}
	public SiadNameFormat getNameFormat( String projectName ) {
		return doGetNameFormat( projectName );
	}

	protected void doClearRefParamsMap() {
		refParamsMap.clear();
	}
	public void clearRefParamsMap() {
		doClearRefParamsMap();
	}

	protected void doPutRefParamsMap( String key, RefParams value ) {
		// Null keys are never stored, so a lookup with a null project name always finds nothing.
		if ( null == key ) {
			return;
		}
		refParamsMap.put( key, value );
	}
	public void putRefParamsMap( String key, RefParams value ) {
		doPutRefParamsMap( key, value );
	}

	protected void doRemoveRefParamsMap( String key ) {
		if ( null == key ) {
			return;
		}
		refParamsMap.remove( key );
	}
	public void removeRefParamsMap( String key ) {
		doRemoveRefParamsMap( key );
	}

	protected RefParams doGetRefParamsMap( String key ) {
		// A null or unknown project gives null.
		if ( null != key && refParamsMap.containsKey( key ) ) {
			return refParamsMap.get( key );
		}
		return null;
	}
	public RefParams getRefParamsMap( String key ) {
		return doGetRefParamsMap( key );
	}

	/**
	 * Returns the properties node of this table under the assign tables of the study.
	 * 
	 * The name of the parent table is used if there is one; a leading "_" and
	 * a "@..." suffix are stripped from the name.
	 * 
	 * @return node from properties or null if masterModel, study or its node isn't there.
	 */
	public NamedNode getAssignTableNode() {
		// When a parent table is set, its name is used. A leading "_" and a single "@" suffix are
		// stripped. Example: "_tbl@2" becomes "tbl". "a@b@c" is kept whole, and "tbl@" stays as it
		// is because split drops the trailing empty part.
		String nameInProperties = name;
		MasterModel masterModel = Main.getMasterModel();
		if ( null != parentTable ) {
			nameInProperties = parentTable.getName();
		}
		if ( null != nameInProperties && nameInProperties.startsWith( "_" ) ) {
			nameInProperties = nameInProperties.substring(1);
		}

		String[] nameSplitted = null;
		if ( null != nameInProperties ) {
			nameSplitted = nameInProperties.split( "@" );
		}
		if ( null != nameSplitted && 2 == nameSplitted.length ) {
			nameInProperties = nameSplitted[0];
		}

		// This is checked after the name is derived, so a missing study or master model gives null
		// whatever the name is.
		if ( null == study || null == nameInProperties || null == masterModel ) {
			return null;
		}
		NamedNode studyNode = study.getNode();
		if (  null == studyNode ) {
			return null;
		}

		NamedNode tableNode = masterModel.getPropertyNode( nameInProperties, MasterModel.ASSIGNTABLES, studyNode );
		return tableNode;
	}

	public NamedNode getBackboneAssignMapNode() {
		NamedNode tableNode = getAssignTableNode();
		if (  null == tableNode ) {
			return null;
		}
		NamedNode bamNode = tableNode.getChildWithName( "backboneAssignMap" );
		return bamNode;
	}

	public void setBackboneAssignMap( BackboneAssignMap value ) {
		backboneAssignMap = value;
		if ( null != backboneAssignMap ) {
			// The map points back to this table. Passing null does not clear the old map's link.
			backboneAssignMap.setAssignedTable( this );
		}
	}
	public BackboneAssignMap getBackboneAssignMap() {
		return backboneAssignMap;
	}

	public void setParentTable( ShiftTable value ) {
		parentTable = value;
	}
	public ShiftTable getParentTable() {
		return parentTable;
	}

	public void setPeakListener( ShiftPeakListener value ) {
		peakListener = value;
	}
	public ShiftPeakListener getPeakListener() {
		return peakListener;
	}

	public void putPeakServerMap( String projectName, DataServer value ) {
		if ( null != projectName && null != value ) {
			peakServerMap.put( projectName, value );
		}
	}

}
