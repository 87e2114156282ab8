/*
 * Scores how well a residue's assigned spin system links to its sequence neighbours, as a
 * probability from 0 to 1. probability(Residue) reads the current, previous and next moieties from
 * the BackboneAssignMap and compares shifts from the map's unassigned shift table. On the previous
 * side it compares atoms the current moiety holds for the previous residue with the previous
 * moiety's atoms. On the next side it compares the current moiety's own atoms with the next
 * moiety's copies of them. The score is the fraction of compared atoms that agree within the map's
 * per-atom error, lowered one level when the overall deviation is large; setStudy must be called
 * along with setBackboneAssignMap, because the study resolves each neighbour's monomer.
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

import java.util.List;

public class SequentalBackboneAssignCPS<E extends Residue> extends SimpleCPS<E> implements ProbabilityScale<E> {
	protected BackboneAssignMap backboneAssignMap = null;
	protected Study             study            = null;
	
	public SequentalBackboneAssignCPS() {
		super();
	}
	
	@Override
	public double probability(Residue curResidue) {
		if (null==curResidue) {return 0;}
		if (null==backboneAssignMap) {return 0;}
		if ( ! backboneAssignMap.isResIDAssigned(curResidue.getResID())) {
			return 0;
		}
		
		int    curID        = curResidue.getResID();
		Segment segment     = backboneAssignMap.getSegment();
		
		Residue prevResidue     = backboneAssignMap.getResidue(curID-1);
		Monomer prevMonomer     = study.getMonomer(prevResidue);
		Moiety  prevMoiety      = backboneAssignMap.getMoiety(curID-1);
		
		study.getMonomer(curResidue);
		Moiety  curMoiety       = backboneAssignMap.getMoiety(curID);
		
		Residue nextResidue     = backboneAssignMap.getResidue(curID+1);
		Monomer nextMonomer     = study.getMonomer(nextResidue);
		Moiety nextMoiety       = backboneAssignMap.getMoiety(curID+1);
		
		ShiftTable unassignedTable = backboneAssignMap.getUnassignedTable();
		
		if (null==curMoiety || null==unassignedTable) {
			return 0;
		}
		if (null==prevMoiety && null==nextMoiety) {
			return 0;
		}
		
		int sumCount             = 0;
		int maxSumCount          = 0;
		int matchesFound         = 0;
		int maxPossibleMatches   = 0;
		double distSq            = 0;
		double maxDistSq         = 0;
		// The single-element offset {-1} is passed to getSpecificAtom when asking a moiety for the
		// atom it holds for the residue before it: the current moiety on the previous side, and
		// the next moiety on the next side.
		int[] resOffset          = {-1};
		
		
		List<String> curAtomsForPrev = backboneAssignMap.getCurAtomsForPrev();
		// The previous neighbour is compared only when curID-1 is not before the segment's first
		// residue and its monomer's char code is not "P".
		if (null!=curAtomsForPrev && curAtomsForPrev.size() >0 && (null==segment || curID-1 >= segment.getFirstResID()) && null!=prevMonomer && ! "P".equals(prevMonomer.getCharCode()) ) {
			String prevName;
			for (String curName : curAtomsForPrev) {
				prevName = backboneAssignMap.nameInPrevMoiety(curName);
				// For a glycine neighbour, only names starting with CA or HA, or exactly C, are
				// compared; skipped names add nothing to maxPossibleMatches.
				if (null!=prevMonomer && "G".equals(prevMonomer.getCharCode()) && ! ( curName.startsWith("CA") || curName.startsWith("HA") || curName.equals("C") ) ) {
					continue;  // skip Gly side chains
				}
				
				// Counted even when a shift is missing on either side, so such an atom lowers the
				// score just like a mismatch.
				maxPossibleMatches++;
		
				Atom curAtom   = curMoiety.getSpecificAtom(prevName,resOffset);
				Shift curShift = null;
				if (null!=curAtom) {
					curShift = unassignedTable.getShift(curAtom.getId());
				}
				
				Atom prevAtom   = null;
				if (null!=prevMoiety) {
					prevAtom   = prevMoiety.getSpecificAtom(prevName,null);
				}
				Shift prevShift = null;
				if (null!=prevAtom) {
					prevShift = unassignedTable.getShift(prevAtom.getId());
				}
				
				double maxError = backboneAssignMap.getMaxError(curName);
				maxDistSq += maxError*maxError;
				maxSumCount++;
				
				if (null!=curShift && null!=prevShift) {
					
					double deltaPPM = Math.abs(curShift.getPpm() - prevShift.getPpm());
					distSq += deltaPPM*deltaPPM;
					sumCount++;
					
					if (deltaPPM < maxError) {
						matchesFound++;
					}
				}
			}
		}
		
		String nextName = null;
		List<String> curAtomsForNext = backboneAssignMap.getCurAtomsForNext();
		// The test is curID < last, so the segment's last residue never compares forward.
		if (null!=curAtomsForNext && curAtomsForNext.size() >0 && (null==segment || curID < segment.getLastResID()) && null!=nextMonomer && ! "P".equals(nextMonomer.getCharCode()) ) {
			for (String curName : curAtomsForNext) {
				nextName = backboneAssignMap.nameInNextMoiety(curName);
				if (null!=nextMonomer && "G".equals(nextMonomer.getCharCode()) && ! ( curName.startsWith("CA") || curName.startsWith("HA") || curName.equals("C") ) ) {
					continue;  // skip Gly side chains
				}
				maxPossibleMatches++;
			
				Atom curAtom   = curMoiety.getSpecificAtom(curName,null);
				Shift curShift = null;
				if (null!=curAtom) {
					curShift = unassignedTable.getShift(curAtom.getId());
				}
				
				Atom nextAtom   = null;
				if (null!=nextMoiety) {
					nextAtom   = nextMoiety.getSpecificAtom(curName,resOffset);
				}
				Shift nextShift = null;
				if (null!=nextAtom) {
					nextShift = unassignedTable.getShift(nextAtom.getId());
				}
				
				// On this side the tolerance is looked up by the next-moiety name, while the
				// previous side looks it up by the current name.
				double maxError = backboneAssignMap.getMaxError(nextName);
				maxDistSq += maxError*maxError;
				maxSumCount++;
				
				if (null!=curShift && null!=nextShift) {
					
					double deltaPPM = Math.abs(curShift.getPpm() - nextShift.getPpm());
					distSq += deltaPPM*deltaPPM;
					sumCount++;
					
					if (deltaPPM < maxError) {
						matchesFound++;
					}
				}
			}
		}
		// sumCount is at least matchesFound, so past this check the rms division never divides by
		// zero; maxSumCount always equals maxPossibleMatches.
		if (0==matchesFound || 0==maxPossibleMatches) {
			return 0;
		}
		// this returns a value from 0 to 1;
		double prob = ((double)matchesFound) / maxPossibleMatches;
		
		// lower the probability by one level when the deviations are large
		double rms = Math.sqrt(distSq/sumCount);
		// Example: four compared atoms each with maxError 0.9 give maxRMS 0.9, so the penalty
		// applies at rms 0.675 or more. With 3 matches the score 0.75 then drops by 1/numbLevels,
		// for example to 0.5 when numbLevels is 4.
		double maxRMS = Math.sqrt(maxDistSq/maxSumCount);
		if (rms >= 0.75*maxRMS) {
			prob -= 1.0/numbLevels;
		}
		
		// One match out of many with a large deviation can fall below 0 after the penalty, so it
		// is clamped.
		if (prob < 0) {prob = 0;}
		return prob;
	}
	
	
	
	
	public void setBackboneAssignMap(BackboneAssignMap value) {
		this.backboneAssignMap = value;
	}
	public BackboneAssignMap getBackboneAssignMap() {
		return this.backboneAssignMap;
	}
	
	public void setStudy(Study value) {
		this.study = value;
	}
	public Study getStudy() {
		return this.study;
	}
}
