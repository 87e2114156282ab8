package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Prints out the atoms in the moieties of a peak's assignments
 */
public class PrintAtomsInMoiety extends AbstractAssignerLink implements
		ChainableAction {

	/**
	 * Integer.MIN_VALUE means no residue is chosen. Any other value makes linkActionPerformed
	 * print only that residue's atoms and skip the assignments.
	 */
	protected int resID = Integer.MIN_VALUE;
	protected AtomSelector atomSelector = null;

	// Name of the assignment column whose atoms'
	// moieties are searched
	protected String atomFromName = null;
	
	/**
	 * When true, each atom goes on its own line followed by its bonded atoms, instead of the
	 * two-per-line layout.
	 */
	protected boolean showBonds = false;

	// Prefix printed before each output block
	String expName = null;

	//
	// Constructors
	//
	public PrintAtomsInMoiety() {
		super();
	}

	public PrintAtomsInMoiety(ActionChain value) {
		super(value);
	}

	public PrintAtomsInMoiety(String name) {
		super(name);
		expName = name;
	}

	public PrintAtomsInMoiety(String name, ActionChain value) {
		super(name, value);
		expName = name;
	}

	//
	// Implementation
	//

	public Object extractStateData(ActionEvent ae) {
		return ae.getSource();
	}

	/**
	 * Returns the distinct moieties of all alternatives in the ambiguous atom, shifted by
	 * residueOffset residues along each atom's segment, or null if none is found. With a nonzero
	 * offset, atoms not on a Residue, or without a segment or residue id, are skipped.
	 */
	protected Moiety[] getMoieties(AmbiguousAtom atomFrom, int residueOffset) {
		if (null == atomFrom)
			return null;
		Moiety moiety = null;
		Atom atom = null;
		Segment segment = null;
		ArrayList moieties = new ArrayList(5);
		// Collect the distinct moieties of all atoms in the AmbiguousAtom
		Iterator iter = atomFrom.iterator();
		while (iter.hasNext()) {
			atom = (Atom) iter.next();
			moiety = study.getMoiety(atom);
			if (null == moiety)
				continue;
			if (0 != residueOffset) {
				if (!(moiety instanceof Residue))
					continue;
				int resID = ((Residue) moiety).getResID();
				segment = study.getSegment(atom);
				if (null == segment
						|| Integer.MIN_VALUE == resID)
					continue;
				// For example, offset 2 on an atom in residue 10 takes segment.get(12).
				moiety = segment
						.get(resID
								+ residueOffset);
			}
			// A null moiety, such as a missing offset residue, is dropped. A moiety reached
			// through several atoms is kept once.
			if (null != moiety && ! moieties.contains( moiety) ) {
				moieties.add(moiety);
			}
		}
		if (0 == moieties.size())
			return null;
		return (Moiety[]) moieties.toArray( new Moiety[moieties.size()]);
	}


	protected Moiety[] getMoieties(Atom atomFrom, int residueOffset) {
		if (null == atomFrom)
			return null;
		if (debugLevel >= 30) {
			System.out.println("PrintAtomsInMoiety.getMoieties");
			System.out.println("   atomFrom:         " + study.atomName(atomFrom, true, true));
			System.out.println("   atomFrom is a "+ ObjectFactory.className(atomFrom));
			System.out.println("   residueOffset:    " + residueOffset);
		}

		// Is this actually an AmbiguousAtom
		// If so we have to check all the atom possibilities
		if (atomFrom.getClass() == AmbiguousAtom.class)
			return getMoieties((AmbiguousAtom) atomFrom, residueOffset);

		// If here just a regular atom
		Moiety moiety = study.getMoiety(atomFrom
				.getMoietyID());
		if (null == moiety) {
			if (debugLevel >= 30) {
				System.out.println("   return null 'null == moiety'" );
			}
			return null;
		}
		// Don't handle unassigned atoms
		// to non-Residue moieties
		if ( atomFrom instanceof UnassignedAtom && ! (moiety instanceof Residue)) {
			if (debugLevel >= 30) {
				System.out.println("   return null atomFrom is UnassignedAtom and moiety not Residue" );
			}
			return null;
		}
		if (debugLevel >= 30) {
			System.out.println("   moiety:         " + study.moietyName(moiety));
		}
		if (0 != residueOffset) {
			if (!(moiety instanceof Residue)) {
				if (debugLevel >= 30) {
					System.out.println("   return null  moiety is not a Residue" );
				}
				return null;
			}
			int resID = ((Residue) moiety).getResID();
			Segment segment = study.getSegment(atomFrom);
			if (null == segment || Integer.MIN_VALUE == resID) {
				if (debugLevel >= 30) {
					System.out.println("   return null  'segment null or wrong resID" );
				}
				return null;
			}
			// If the offset residue is absent, the array holds one null, which addAtoms treats as
			// nothing found because it checks moieties[0].
			moiety = segment.get(resID + residueOffset);
		}
		
		
		return new Moiety[]{moiety};
	}


	/**
	 * 
	 * @param results   Place to store results, keyed by moiety id
	 * @param moieties  Moieties whose atoms are searched
	 * @param selector  Filters applied to the atoms
	 */
	public int addAtoms(Map<Long,List<Atom>> results, Moiety[] moieties, AtomSelector selector) {
		// Returns 0 and adds nothing for a null map, null or empty array, or null first moiety.
		if (null== results || null==moieties || 0 == moieties.length || null == moieties[0]) return 0;
		if (debugLevel >= 30) {
			System.out.println("PrintAtomsInMoiety.addAtoms(results, moieties,selector)");
			System.out.println("   moieties.length: " + moieties.length);
		}
		
		// loop variables
		Atom atomTo = null;
		Iterator iter = null;
		List<Atom> atomList = null;
		int count = 0;
		Long moietyID = null;
		// For each residue in moieties
		for (int i = 0; i < moieties.length; i++) {
			if (debugLevel >= 80) {
				System.out.println("   Before processing i:  " + i);
				moieties[i].printAtoms(study);
				System.out.println("-------------------");
			}
			// Go through all of the atoms associated
			// with each of the moieties
			iter = moieties[i].iterator();
			if (null != selector) {
				// Clear all filters, as they are dependent on the atom
				selector.clearResIDFilter();
				selector.clearMoietyIDFilter();
				if ( moieties[i] instanceof Residue) {
					// Set selector to this residues id
					selector.setResID( new int[]{    ((Residue) moieties[i]).getResID()  }    );
				}
				else {
					selector.setMoietyID( new long[]{moieties[i].getId()});
				}
			}
			
			while (iter.hasNext()) {
				atomTo = (Atom) iter.next();
				if (null == atomTo)
					continue;
				
				// A list is created for every atom's moiety even when the selector rejects all of
				// its atoms, so a moiety can be printed with no atoms.
				moietyID = atomTo.getMoietyID();
				atomList = results.get( moietyID);
				if (null == atomList) {
					atomList = new ArrayList<Atom>(32);
					results.put(moietyID, atomList);
				}
				if (null == selector || selector.checkData(atomTo)) {
					// The same atom reached again, for example from several rows or offsets, is
					// stored only once per list.
					if ( ! atomList.contains(atomTo) ) {
						atomList.add(atomTo);
						if (debugLevel >= 40) {
							System.out.println("   Added Atom:  " + study.atomName(atomTo, true,true));
						}
					}
				}
			}
			if (debugLevel >= 80) {
				System.out.println("   After processing i:  " + i);
				moieties[i].printAtoms(study);
				System.out.println("+++++++++++++++++++");
			}
		}


		if (debugLevel >= 30) {
			System.out.println();
			System.out.println("  count:   " + count);
			System.out.println("   Just before return:  ");
			System.out.println("   results.size():   " + results.size());
			System.out.println();
		}
		return count;
	}
	
	/**
	 * 
	 * @param results   Place to store results
	 * @param atomFrom   Atom whose moiety will be searched
	 * @param selector   Filters applied to the atoms
	 * @param residueOffset  Will attempt to add atoms from the residue offset moiety
	 * from atomFrom that residue (if atomFrom happens to be on a Residue moiety)
	 */
	public int addAtoms(Map<Long,List<Atom>> results, Atom atomFrom, AtomSelector selector, int residueOffset) {
		// Atoms without a name are skipped.
		if (null==results||null==atomFrom || null==atomFrom.getName()) return 0;
		if (debugLevel >= 30) {
			System.out.println("PrintAtomsInMoiety.addAtoms(results, atomFrom, selector, residueOffset)");
			System.out.println("   atomFrom:        " + study.atomName(atomFrom, true, true));
			System.out.println("   residueOffset:   "+ residueOffset);
		}
		
		
		Moiety[] moieties = getMoieties( atomFrom,  residueOffset);
		return addAtoms (results, moieties, selector);
		
	}

	
	/**
	 * 
	 * @param results
	 * @param residue
	 * @param selector
	 */
	public int addAtoms(Map<Long,List<Atom>> results, Residue residue, AtomSelector selector) {
		if (null == results || null == residue) return 0;
		if (debugLevel >= 30) {
			System.out.println("PrintAtomsInMoiety.addAtoms(results, resID, selector)");
		}
		
		Moiety[] moieties = new Moiety[]{residue};
		return addAtoms (results, moieties, selector);
}

	/**
	 * 
	 * @param results
	 */
	protected void printAtomsFound(Map<Long,List<Atom>> results) {
		// When nothing was collected, nothing is printed, not even the header.
		if (null == results || 0 == results.size())
			return;

		Long moietyID = null;
		Moiety moiety = null;
		Residue residue = null;
		List<Atom> atomList = null;
		
		int count = 0;
		
		
		if (null != expName)
			System.out.println(expName + " ");
		System.out.println("Atoms Found ");
		Iterator<Long> moietyIter = results.keySet()
				.iterator();
		while (moietyIter.hasNext()) {
			moietyID = moietyIter.next();
        	// Keys whose moiety the study cannot find are skipped.
        	moiety = study.getMoiety(moietyID.longValue());
			if (null == moiety)
				continue;
			atomList = results.get(moietyID);
			if (null == atomList)
				continue;
			// prepare the data
			if (null != moiety  && moiety instanceof Residue) {
				residue = (Residue) moiety;
			} else {
				residue = null;
			}
			count = 0;
			
			
			
			// Display the Information
			System.out.println("Atoms in " + study.moietyName(moiety));

			// Bond mode finishes this moiety here and skips the two-column layout below.
			if (showBonds) {
				for (Atom atom : atomList) {
					System.out.println(String.format("   %s",  study.atomName(atom, true, true)));
					Atom[] bondedAtoms = atom.getBonds();
					if (null == bondedAtoms || 0 == bondedAtoms.length) {
						System.out.println("      No Bonded Atoms");
						continue;
					}
					System.out.print("      Bonds: ");
					for (Atom bndAtm : bondedAtoms) {
						System.out.print(study.atomName(bndAtm, true, true)+" ");
					}
					System.out.println();
				}
				System.out.println();
				continue;
			}
			
			
			System.out.print("     " );
			for (Atom atom : atomList) {
				System.out.print( String.format("%30s",  study.atomName(atom, true, true))  );
				
				count++;
				// Two names per line, each right-aligned in 30 characters. After an odd count, the
				// last line is closed below.
				if (0 == count%2) {
					System.out.println();
					System.out.print("     " );
				}
			}
			if (0 != count%2) {
				System.out.println();
			}
			System.out.println();
			
		}

	}

	
	/**
	 * 
	 * @param data
	 */
	public void linkActionPerformed(Object data) {
		// Check to see if data is usable
		if ((null == data) || (null == atomFromName) || !(data instanceof PeakPick)) {
			return;
		}
		
		// Cast the data
		PeakPick peak = (PeakPick) data;

		// Get the assignments
		Table assignment = peak.getAutoAssignment(assignerIndx);

		Residue residue = null;
		// A set resID replaces the assignment path entirely, so this runs even when the table is
		// missing.
		if (null != study && resID != Integer.MIN_VALUE) {
			residue = study.getResidue(resID);
		}

		// Number of atoms displayed
		int atomsAdded = 0;
		Map<Long,List<Atom>> results = new HashMap<Long,List<Atom>>(4);

		// If here then a valid resID has been supplied
		// Only deal with only the given residue
		if (null != residue) {
			atomsAdded += addAtoms(results, residue, atomSelector);
			printAtomsFound(results);
			return;
		}
		
		if (null == assignment || 0 == assignment.size()) {
			if (null != expName)	System.out.print(expName + " ");
			System.out.println("No Moieties for Peak ID: " + peak.getID());
			return;
		}
		
		
		// If above criteria not satisfied perform the filters
		// on the atoms of each residue. 

		
		// Split the atomSelector into 2 AtomSelectors:
		// a full copy used on the atom's own moiety
		// and one with the resOffset filter cleared,
		// used on each of the offset residues
		int[] resOffset = null;
		AtomSelector fullSelector = null;
		AtomSelector selectorNoResOffset = null;
		if (null != atomSelector) {
			// Because addAtoms resets residue and moiety filters on whatever selector it receives,
			// copies are passed on this path.
			fullSelector = (AtomSelector) atomSelector.clone();
			resOffset = atomSelector.getResOffset();
			// An offset list that is empty or holds only 0 means no neighbours, since the atom's
			// own moiety is always searched afterwards. For {-1, 1}, both adjacent residues are
			// searched before the own moiety.
			if ( null == resOffset || 0 == resOffset.length || (1 == resOffset.length && 0 == resOffset[0])  ) {
				resOffset = null;
			}
			else {
				selectorNoResOffset = (AtomSelector)atomSelector.clone();
				// The offset is already applied by picking the neighbouring residue, so this copy
				// carries no resOffset filter.
				selectorNoResOffset.clearResOffsetFilter();
			}
		}
		

		// List out all of the assignments
		// loop variables
		Row row = null;
		Atom atomFrom = null;
		// Current atoms added
		atomsAdded = 0;
		// Loop through all of the assignments
		Iterator rowIter = assignment.iterator(atomFromName);
		while (rowIter.hasNext()) {
			row = (Row) rowIter.next();
			atomFrom = (Atom) row.get(atomFromName);
			atomsAdded = 0;
			if ( null != resOffset) {
				for (int i = 0; i < resOffset.length; i++) {
					atomsAdded += addAtoms(results, atomFrom, selectorNoResOffset,resOffset[i]);
				}
			}
			// If atomSelector is null, both selectors stay null and every atom of the moiety is
			// taken.
			atomsAdded += addAtoms(results, atomFrom, fullSelector,0);
		}
		
		printAtomsFound(results);
	}

	

	public void setResID(int value) {
		resID = value;
	}

	public int getResID() {
		return resID;
	}

	public void setAtomFromName(String value) {
		atomFromName = value;
	}

	public String getAtomFromName() {
		return atomFromName;
	}

	public void setAtomSelector(AtomSelector value) {
		atomSelector = value;
		// The study is handed to the selector only if it is already set.
		if (null != study && null != atomSelector) atomSelector.setStudy(study);
	}

	public AtomSelector getAtomSelector() {
		return atomSelector;
	}

	public void setShowBonds(boolean value) {
		showBonds = value;
	}

	public boolean isShowBonds() {
		return showBonds;
	}

	public void setExpName(String value) {
		expName = value;
	}

	public String getExpName() {
		return expName;
	}
}
