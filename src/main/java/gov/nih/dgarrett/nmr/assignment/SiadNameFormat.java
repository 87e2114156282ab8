package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.table.ObjectRow;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Formats and parses siad assignment strings for a fixed list of atomNames. Entries also in
 * showIDForAtoms are written with their moiety; the others are written as bare atom names, with a
 * residue offset from the latest such entry.
 */
public class SiadNameFormat extends PolymerNameFormat {
	protected String[] atomNames = null;
	protected String[] showIDForAtoms = null;

	/**
	 * This is designed so that, most of the time, it will return one of
	 * the names in showIDForAtoms.
	 * The exception will be if the axis does not intersect with any
	 * assigned atom.
	 *
	 * @return the base atom name of the requested axis or 
     *	null if there is no axis for the requested matrix.
	 */
	protected String axis2BaseAtomName(int matrixAxis, RefParams refParams){
		// With a single showIDForAtoms entry, every axis maps to it, even when refParams is null
		// or matrixAxis is negative.
		if(1 == this.showIDForAtoms.length){
			return this.showIDForAtoms[0];
		}
		if(matrixAxis < 0 || null == refParams){
			return null;
		}
		// We need to organize this so the base Atom Name
		// is still the last found for this axis.
		int idIndx = 0;
		String atomName = null;
		String baseAtomName = null;
		for(int atomID = 0; atomID < this.atomNames.length;
				atomID++){
			if(atomID < this.atomNames.length)
				atomName = this.atomNames[atomID];
			else
				atomName = null;
			// showIDForAtoms is matched in order while walking atomNames, so its entries must
			// appear in the same order as in atomNames. An entry that is out of order stops every
			// later entry from matching.
			if((idIndx < this.showIDForAtoms.length) &&
						(null != atomName) &&
						(atomName.equals(
						this.showIDForAtoms[idIndx]))){
				baseAtomName = atomName;
				idIndx++;
			}
			if(null != atomName){
				// Returns the last showIDForAtoms entry at or before the first atom on this axis.
				// For example, with atomNames {H,N,HA,CA} and showIDForAtoms {H,CA}, the axis of
				// HA gives "H" and the axis of CA gives "CA". The result is null if that atom
				// comes before every such entry.
				if(refParams.getAxis(atomName) == matrixAxis)
					return baseAtomName;
			}
		}
		return null;
	}

	/**
	 * This returns an assign Row from this Table.
	 * One of the goals of this method is to consolidate multiple
	 * Atoms per column into a single column that
	 * may have multiple atoms in that cell.
	 */
	protected Row makeSingleAssign(
				Table assign){
		// A single-row table is returned as it is, not copied into a new row.
		if(1 == assign.size()){
			return(assign.getFirstRow());
		}
		// else
		Atom atom = null;
		Atom fromMap = null;
		String column = null;
		AmbiguousAtom ambig = null;
		int columnCount = assign.width();
		HashMap<String, Object> columnMap = new HashMap<>(columnCount);
		HashMap<String, AmbiguousAtom> madeMap = new HashMap<>(columnCount);
		String[] columnNames = assign.columnNames().toArray(new String[columnCount]);
		int rowID = -1;
		Row row = null;
		for (Iterator iter = assign.iterator();iter.hasNext();){
			row = (Row) iter.next();
			rowID++;
			for(int i = 0; i < columnCount; i++){
				column = columnNames[i];
				// Differing atoms in one column are merged into an AmbiguousAtom, and equal atoms
				// are kept once. Values that are not Atoms are ignored.
				if((row.get(column) instanceof Atom) &&
								(columnMap.get(column) instanceof Atom) &&
								(columnMap.containsKey(column)) ){
					atom = (Atom) row.get(column);
					fromMap = (Atom) columnMap.get(column);
					if( !atom.equals(fromMap)){
						// now we have to make or add to an atom.
						if( (fromMap instanceof AmbiguousAtom) && (fromMap == madeMap.get(column)) )
							ambig = (AmbiguousAtom) fromMap;
						else{
							// The first differing atom replaces the stored atom with a new
							// AmbiguousAtom holding both. The atoms of an AmbiguousAtom taken from
							// a row are copied into a new one rather than changed.
							ambig = new AmbiguousAtom();
							if( fromMap instanceof AmbiguousAtom )
								ambig.setAtoms(((AmbiguousAtom) fromMap).getAtoms());
							else
								ambig.addAtom(fromMap);
							columnMap.put(column, ambig);
							madeMap.put(column, ambig);
						}
						ambig.addAtom(atom);
					}
					// else: do nothing,
					// the previous atom is the same as this one.
				}
				else if(row.get(column) instanceof Atom){
					atom = (Atom) row.get(column);
					columnMap.put(column, atom);
				}
			} // end loop over columns
		} // end loop over rows in Table
		Map.Entry entry = null;
		// Columns with no Atom in any row are absent from the returned row.
		row = new ObjectRow();

		Set entrySet = columnMap.entrySet();


		for (Iterator iter = entrySet.iterator();iter.hasNext();){

			entry = (Map.Entry) iter.next();
			row.put((String) entry.getKey(), entry.getValue());

		}
		return row;
	}

	/**
	 * Formats the assignment of the peak pick,
	 * "<null>" for no peak pick and "" for no assignment.
	 */
	public String format(PeakPick peakPick){
		if(null == peakPick )
			return "<null>";
		Table assign = peakPick.getAssignment();
		if(null == assign){
			return "";
		}
		else{
			return format(assign);
		}
	}

	public String format(Table assign){
		// Also "<null>" when atomNames or showIDForAtoms has not been set.
		if(null == assign || null == this.atomNames ||
					null == this.showIDForAtoms)
			return "<null>";
		Row singleAssign = this.makeSingleAssign(assign);
		int idIndx = 0;
		int offset = 0;
		Atom atom = null;
		Residue residue = null;
		int resID  = Integer.MIN_VALUE;
		int baseResID = Integer.MIN_VALUE;
		StringBuffer sBuff = new StringBuffer(32);
		for(int atomID = 0; atomID < this.atomNames.length;
					atomID++){
			atom = (Atom) singleAssign.get(this.atomNames[atomID]);
			residue = this.study.getResidue(atom);
			// When the atom has no residue, resID keeps the previous atom's value, so any offset
			// written below is relative to that value.
			if(null != residue)
				resID = residue.getResID();
			// showIDForAtoms entries are written in full and reset baseResID. They are separated
			// by "; ", and the other entries by ",".
			if( (idIndx < this.showIDForAtoms.length)
					&& (atomID < this.atomNames.length)
					&& this.atomNames[atomID].equals(
						this.showIDForAtoms[idIndx])){
				baseResID = resID;
				if(idIndx > 0)
					sBuff.append("; ");
				sBuff.append(format(atom));
				idIndx++;
			} // end if(this atomName is an important one).
			else{ // this is not an important atomName.
				if((atomID > 0) && (atomID < this.atomNames.length))
					sBuff.append(",");

				// "**" marks a column with no atom.
				if(null == atom)
					sBuff.append("**");
				else
					sBuff.append(atom.getName());

				if(atom instanceof UnassignedAtom){
					int[] resOffset = ((UnassignedAtom) atom).getResOffset();
					// A nonzero resOffset on an unassigned atom is written as given and joined by
					// '|'. For example, {-1,0} gives ":-1|0". Only the first two entries are
					// checked for zero.
					if( (null != resOffset) && (resOffset.length > 0) &&
					    ((resOffset[0] != 0) ||
					     ((resOffset.length > 1) && (resOffset[1] != 0)))){
					     // there is a ':' that needs to be stuck in,
					     // followed by the resOffset.
						sBuff.append(":");
						for(int i = 0; i < resOffset.length; i++){
							sBuff.append(resOffset[i]);
							if((i + 1) < resOffset.length)
								sBuff.append("|");
						}
					}
					else{
					     if(resID != baseResID){
							// The offset is the residue difference from the latest base entry. For
							// example, base residue 12 and this atom at residue 11 give ":-1".
							offset = resID - baseResID;
							sBuff.append(":" + offset);
					     }
					}
				} // end of handling offset and resOffset
				else if(resID != baseResID){
					offset = resID -	baseResID;
					sBuff.append(":" + offset);
				}
			} // end if(this is not a base atom).
		}
		return sBuff.toString();
	}

	/**
	 * This expects the source to be split by "," and ";" into
	 * one name per entry of atomNames; the entries named in
	 * showIDForAtoms carry a moiety ("#id" or residue) before a '.'.
	 * @param source is a String representation of a siad assignment.
	 * @return a Table which has atomNames column names and a single row,
	 * with the String translated into atoms, or an empty row
	 * if the format is not understood.
	 */
	public Table parseSiad(String source){
		if((null == source) || (null == this.atomNames) ||
					(null == this.showIDForAtoms))
			return(new ObjectRow());
		// "; " is tried before ";" so that the space is consumed. sourceNames is indexed by
		// atomID, so a source with fewer pieces than atomNames gives an empty row.
		String[] sourceNames = source.split(",|; |;");
		if(sourceNames.length < this.atomNames.length)
			return(new ObjectRow());
		boolean formatOK = true;
		ObjectRow row = new ObjectRow();
		String moietyString;
		String atomString;
		String atomName;
		int offset = 0;
		// Starts at -1 and points at the last showIDForAtoms entry matched.
		int idIndx = -1;
		int[] offsets = null;
		Moiety moiety = null;
		Residue residue = null;
		Residue checkRes = null;
		int resID = Integer.MIN_VALUE;
		int baseResID = Integer.MIN_VALUE;
		Atom atom = null;
		Atom[] atoms = null;
		for(int atomID = 0; (formatOK) && (atomID < this.atomNames.length);
					atomID++){
			moietyString = null;
			if(((idIndx + 1) < this.showIDForAtoms.length) &&
						this.atomNames[atomID].equals(
								this.showIDForAtoms[idIndx +1])){
				idIndx++;
				// break the siad name into moiety and atom components
				int periodIndx = sourceNames[atomID].indexOf(".");
				// A base entry without '.' fails the whole parse.
				if(-1 == periodIndx){
					// format error!!! Not enough information.
					formatOK = false;
					break;
				}
				else{
					moietyString = sourceNames[atomID].substring(
								0, periodIndx);
					atomString = sourceNames[atomID].substring(
								periodIndx + 1);
				}
			}
			else{
				moietyString = null;
				atomString = sourceNames[atomID];
			}
			// Entries that are not base entries reuse the moiety of the last base entry. If the
			// first entry is not a base entry, moiety is still null and the parse fails.
			if((null != moietyString) && (moietyString.length() > 0)){
				moiety = null;
				residue = null;
				// A non-numeric id after '#' fails the parse. An
				// unknown id creates and registers a new Moiety in the study.
				if('#' == moietyString.charAt(0)){
					// Moieties should be registered in study.
					long moietyID;
					try{
						moietyID = Long.parseLong(
								moietyString.substring(1));
					}
					catch(NumberFormatException e){
						formatOK = false;
						break;
					}
					moiety = this.study.getMoiety(moietyID);
					if(null == moiety){
						moiety = new Moiety();
						moiety.setId(moietyID);
						this.study.putMoiety(moiety);
					}
				}
				else{
					if(null == this.segment)
						throw new NullPointerException("segment is null!!!");
					try{
						// The first character, such as a residue letter, is skipped. For example,
						// "K12" gives residue 12. A residue missing from segment leaves moiety
						// null, and the parse fails.
						resID = Integer.parseInt(moietyString.substring(1));
					}
					catch(NumberFormatException e){
						formatOK = false;
						break;
					}
					residue = this.segment.get(resID);
					moiety = residue;
				}
			}
			if((null == moiety) || (null == atomString)){
				// format error!!! Not enough information.		
				formatOK = false;
				break;
			}
			atomName = this.parseAtomName(atomString);
			offsets = this.parseOffset(atomString);
			atom = null;
			atoms = null;
			if( (null != residue) ){
				baseResID = residue.getResID();
				// Atoms are collected from each offset residue. For example, base 12 with offsets
				// {-1,1} looks in residues 11 and 13.
				if(null != offsets){
					ArrayList<Atom> atomList = new ArrayList<>(12);
					for(int indx = 0; indx < offsets.length; indx++){
						resID = baseResID + offsets[indx];
						checkRes = this.segment.get(resID);
						if(null != checkRes){
							atomList.addAll(Arrays.asList(this.study.getAtomArray(
								atomName, checkRes)));
						}
					} // end loop over offsets
					if(1 == atomList.size()){
						atoms = null;
						atom = atomList.get(0);
					}
					else if(atomList.size() > 1){
						atoms = (atomList.toArray(
								new Atom[atomList.size()]));
						// checkRes is the last residue looked up. Several matches under a single
						// offset attach the AmbiguousAtom to that residue; otherwise it goes to
						// the base residue.
						if((1 == offsets.length) && (null != checkRes)){
							atom = new AmbiguousAtom(
									checkRes.getId(), atoms);
							checkRes.add(atom);
						}
						else{
							atom = new AmbiguousAtom(
								residue.getId(), atoms);
							residue.add(atom);
						}
					}
					else if((atomList.size() != 1) && (null != atomName) &&
								(1 == offsets.length)){
						resID = baseResID + offsets[0];
						checkRes = this.segment.get(resID);
						if (null == checkRes) {
							formatOK = false;
							break;
						}
						atom = new UnassignedAtom(checkRes.getId(), atomName);
						checkRes.add(atom);
					}
					else{
						formatOK = false;
						break;
					}
				}
				else{
					atoms = this.study.getAtomArray(
						atomName, residue);
					if(1 == atoms.length){
						atom = atoms[0];
					}
					else if(0 == atoms.length){
						// moiety is the residue here, so new atoms are added to the residue
						// itself.
						atom = new UnassignedAtom(residue.getId(), atomName);
						moiety.add(atom);
					}
					else{ // this else handles (atoms.length > 1)
						atom = new AmbiguousAtom(residue.getId(), atoms);
						moiety.add(atom);
					}
				}
			} // end if this PAtom is in a Residue.
			else{ // this atom is not associated with a residue at all.
				// For a moiety that is not a residue, anything other than exactly one match gives
				// a new UnassignedAtom that carries the offsets.
				atoms = moiety.get(atomName, offsets);
				if((null == atoms) || (0 == atoms.length) ||
							(atoms.length > 1)){
					atom = new UnassignedAtom(
							moiety.getId(), atomName);
					if(null != offsets)
						((UnassignedAtom) atom).setResOffset(offsets);
					moiety.add(atom);
				}
				else{
					atom = atoms[0];
				}
			} // end if this atom is NOT associated with a residue.
			if(formatOK && (null != atom)){
				row.put(this.atomNames[atomID],
							atom);
			}
		}
		// On failure an empty row is returned, but moieties and atoms added before the failure
		// stay in the study and its residues.
		if(formatOK){
			return row;
		}
		else{
			return(new ObjectRow());
		}
	}

	/**
	 * @param source is a String representation of a siad assignment.
	 * @return a Table which has atomNames column names and a single row,
	 * with the String translated into atoms.
	 */
	@Override
	public Object parseObject(String source){
		if(null == source){
			return new ObjectRow();
		}
		//else
		return parseSiad(source);
	}
	public void setAtomNames(String[] value){
		this.atomNames = value;
	}
	public String[] getAtomNames(){
		return(this.atomNames);
	}
	public void setShowIDForAtoms(String[] value){
		this.showIDForAtoms = value;
	}
	public String[] getShowIDForAtoms(){
		return(this.showIDForAtoms);
	}
}
