/*
 * Scores how well an assigned residue's backbone chemical shifts agree with those of its assigned
 * neighbours, as a probability from 0 to 1. The probability method reads the segment, residues,
 * moieties, error limits and unassigned shift table from the backbone assignment map, and reads
 * monomers from the study, so both must be set before scoring. For each neighbour side it walks an
 * atom-name map, mapToPrev or mapToNext, pairing a name in the current moiety with one in the
 * neighbour. It counts the pairs whose shift difference is below the allowed error. The resulting
 * match fraction drops by one level when the overall RMS difference is large.
 */
package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.probability.ProbabilityScale;
import gov.nih.dgarrett.jecand.probability.SimpleCPS;

import java.util.HashMap;

public class SequentalBackboneAssignCPS<E extends Residue> 
extends SimpleCPS<E>
implements ProbabilityScale<E> {


//	************************************************************************
//	***                      Variable Declarations                       ***
//	************************************************************************

// Map of ResID to Segment To study Segment Assignment in
protected    BackboneAssignMap    backboneAssignMap    = null;

// Map of Atoms to check and compare to previous
protected    HashMap<String,String>   mapToPrev        = new HashMap<String,String>();

// Map of Atoms to check and compare to next
protected    HashMap<String,String>   mapToNext        = new HashMap<String,String>();

/**
 * Gives the monomers of neighbouring residues; probability uses it without a null check once the
 * residue is assigned.
 */
protected    Study                    study            = null;


//	************************************************************************
//	***                       Constructor Methods                        ***
//	************************************************************************

	public SequentalBackboneAssignCPS() {
		super();
		this.initObject();
	}


	/**
	 * The default pairs compare CA and CB across the residue boundary. Keys of mapToPrev carry the
	 * ':-1' suffix and its values are bare names, and mapToNext holds the reverse, so each map
	 * starts with two pairs.
	 */
	protected void initObject() {
		mapToPrev.put("CA:-1","CA");
		mapToPrev.put("CB:-1","CB");
	
		mapToNext.put("CA","CA:-1");
		mapToNext.put("CB","CB:-1");
	}


//	************************************************************************
//	***                       Public Access Methods                      ***
//	************************************************************************

	/**
	 * Calculates the probability of a residue&apos;s correctness.
	 *
	 * @param    residue to assess for probability.
	 *
	 * @return   Probability [0.0 - 1.0]
	 *
	 * @see      Atom
	 * @see      ProbabilityScale
	 */
	public double probability(Residue residue) {
		// Missing or unassigned input scores zero before any lookup, so the study and the map are
		// only touched for an assigned residue.
		if (null == residue || null == backboneAssignMap || !backboneAssignMap.isResIDAssigned(residue.getResID())) {
			return 0.0;
		}
		
		int resID = residue.getResID();
		
		Segment segment = backboneAssignMap.getSegment();
		
		Residue   prevResidue = backboneAssignMap.getResidue(resID-1);
		Monomer    prevMonomer = study.getMonomer(prevResidue);
		Moiety     prevMoiety  = backboneAssignMap.getMoiety(resID-1);

		study.getMonomer(residue);
		Moiety      myMoiety   = backboneAssignMap.getMoiety(resID);
		
		Residue   nextResidue = backboneAssignMap.getResidue(resID+1);
		Monomer    nextMonomer = study.getMonomer(nextResidue);
		Moiety     nextMoiety  = backboneAssignMap.getMoiety(resID+1);
		
		ShiftTable  unassignedTable = backboneAssignMap.getUnassignedTable();

		// At least one neighbour moiety is needed; with both missing there is nothing to compare.
		if (null == myMoiety || null == unassignedTable || (null == prevMoiety && null == nextMoiety)) {
			return 0.0;
		}
		
		int     sumCount    = 0;
		int     sumCountMax = 0;
		int     matchesFound = 0;
		double  sumSquare      = 0;
		double  sumSquareMax = 0;
		// This one-element array is passed to getSpecificAtom as an offset of -1, while the other
		// moiety in each pair is looked up with null.
		int[]   resOffset_A = new int[1];
		
		int checkSum = 0;
		
		resOffset_A[0]=-1;

		// The previous side is skipped when resID-1 is before the segment's first residue, or
		// when the previous monomer is "P".
		if ((null == segment || (resID-1) >= segment.getFirstResID()) &&
			null != prevMonomer &&
			!"P".equals(prevMonomer.getCharCode()) ) {
				
			String atomNameA = null;
			String atomNameB = null;
			Atom   atom      = null;
			Shift  aShift    = null;
			Shift  bShift    = null;
			
			
			for(String atomType : mapToPrev.keySet()) {
				atomNameA     = atomType;
				atomNameB     = mapToPrev.get(atomType);
				atom          = null;
				aShift        = null;
				bShift        = null;
				
				// For a "G" neighbour only names starting with CA or HA are compared; with the
				// default map this drops the CB:-1 pair.
				if ("G".equals(prevMonomer.getCharCode()) &&
					!atomNameA.startsWith("CA") &&
					!atomNameA.startsWith("HA")) {
					
					continue;
				}
				
				// checkSum counts every pair considered, even one with a shift missing on either
				// side, so a missing shift lowers the match fraction.
				checkSum++;

				// The current moiety's atom is found under the value name with the -1 offset, and
				// the previous moiety's under the same name with no offset.
				atom = myMoiety.getSpecificAtom(atomNameB,resOffset_A);
				if (null != atom) {
					aShift = unassignedTable.getShift(atom.getId());
				}

				atom = null;
				if (null != prevMoiety) {
					atom = prevMoiety.getSpecificAtom(atomNameB,null);
				}
				if (null != atom) {
					bShift = unassignedTable.getShift(atom.getId());
				}

				// The allowed error, keyed by the key name, feeds the RMS ceiling whether or not
				// both shifts were found.
				double maxError = backboneAssignMap.getMaxError(atomNameA);
				sumSquareMax += (maxError*maxError);
				sumCountMax++;
				
				// Only pairs with both shifts add to the measured RMS; a difference strictly below
				// maxError counts as a match.
				if (null != aShift && null != bShift) {
					double measError    = Math.abs(aShift.getPpm() - bShift.getPpm());
					sumSquare += (measError*measError);
					sumCount++;
					
					if (measError<maxError) {
						matchesFound++;
					}
				}
			}
		}
		// The next side needs resID below the segment's last residue and a non-null next monomer
		// that is not "P".
		if ((null == segment || resID < segment.getLastResID()) &&
			null != nextMonomer &&
			!"P".equals(nextMonomer.getCharCode()) ) {
				
			String atomNameA = null;
			String atomNameB = null;
			Atom   atom      = null;
			Shift  aShift    = null;
			Shift  bShift    = null;
			
			for(String atomType : mapToNext.keySet()) {
				atomNameA     = atomType;
				atomNameB     = mapToNext.get(atomType);
				atom          = null;
				aShift        = null;
				bShift        = null;
				
				if ("G".equals(nextMonomer.getCharCode()) &&
					!atomNameA.startsWith("CA") &&
					!atomNameA.startsWith("HA")) {
				
					continue;
				}

				checkSum++;

				// This mirrors the previous side: the current moiety uses the key name with no
				// offset, the next moiety uses the key name with the -1 offset, and maxError comes
				// from the value name.
				atom = myMoiety.getSpecificAtom(atomNameA,null);
				if (null != atom) {
					aShift = unassignedTable.getShift(atom.getId());
				}

				atom = null;
				if (null != nextMoiety) {
					atom = nextMoiety.getSpecificAtom(atomNameA,resOffset_A);
				}
				if (null != atom) {
					bShift = unassignedTable.getShift(atom.getId());
				}

				double maxError = backboneAssignMap.getMaxError(atomNameB);
				sumSquareMax += (maxError*maxError);
				sumCountMax++;
				
				if (null != aShift && null != bShift) {
					double measError    = Math.abs(aShift.getPpm() - bShift.getPpm());
					sumSquare += (measError*measError);
					sumCount++;
					
					if (measError<maxError) {
						matchesFound++;
					}
				}
				
			}
		}
		
		// Zero matches or zero pairs score zero; a match also implies sumCount and sumCountMax are
		// above zero for the divisions below.
		if (0 == matchesFound || 0 == checkSum) {
			return 0.0;
		}
		
		// Example: both sides checked with default maps and non-"G" neighbours give checkSum 4,
		// and three matches give 0.75. If rms is at least three quarters of rmsMax, 1/numbLevels
		// is taken off (0.65 for 10 levels), and the clamp keeps the result at zero or above.
		double prob = ((double)matchesFound)/checkSum;
		double rms = Math.sqrt(sumSquare/sumCount);
		double rmsMax = Math.sqrt(sumSquareMax/sumCountMax);
		
		if (rms>=rmsMax*0.75) {
			prob -= 1.0/numbLevels;
		}
		if (prob<0.0) {
			prob = 0.0;
		}
		
		return prob;
	}
	
	/**
	 * Until a map is set, probability returns 0 for every residue.
	 */
	public void setBackboneAssignMap(BackboneAssignMap value) {
		backboneAssignMap = value;
	}
	public BackboneAssignMap getBackboneAssignMap() {
		return backboneAssignMap;
	}

	public void clearMapToPrev() {
		mapToPrev.clear();
	}

	/**
	 * Returns the live map, so edits made through it change the pairs that probability compares.
	 */
	public HashMap<String,String> getMapToPrev() {
		return mapToPrev;
	}
	
	public String getMapToPrev(String key) {
		if (mapToPrev.containsKey(key)) {
			return mapToPrev.get(key);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Null keys or values are ignored, so the scoring loops never get a null atom name.
	 */
	public void putMapToPrev(String key, String value) {
		if (null == key || null == value) {
			return;
		}

		mapToPrev.put(key,value);
	}
	
	
	public void clearMapToNext() {
		mapToNext.clear();
	}

	public HashMap<String,String> getMapToNext() {
		return mapToNext;
	}
	
	public String getMapToNext(String key) {
		if (mapToNext.containsKey(key)) {
			return mapToNext.get(key);
		}
		else {
			return null;
		}
	}
	
	public void putMapToNext(String key, String value) {
		if (null == key || null == value) {
			return;
		}

		mapToNext.put(key,value);
	}

	

	public void setStudy(Study value) {
		study = value;
	}
	public Study getStudy() {
		return study;
	}


}
