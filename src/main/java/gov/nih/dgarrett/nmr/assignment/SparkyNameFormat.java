package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.table.ObjectRow;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sparky-style names with one "-"-separated field per axisNames entry, and "?" for no atom.
 */
public class SparkyNameFormat extends PolymerNameFormat {
	protected String[] axisNames = null;

	/**
	 * Pattern compiled once for performance reasons.
	 */
	protected Pattern residPattern = Pattern.compile("[a-zA-Z]?([0-9]+)");
	/**
	 * Character strings which represent no assignment.
	 */
	public static String[] NO_ASSIGN = new String[]{"?",
	    "?",
	    "?-?",
	    "?-?-?",
	    "?-?-?-?",
	    "?-?-?-?-?",
	    "?-?-?-?-?-?"};


	/**
	 * When true, an atom from the residue just before the residue
         * of the previous axis is written (and read) with its second
         * character in lower case.
	 */
	protected boolean useLowerCaseOffset = false;


	/**
	 * @param atom
	 * @return the formatted residue followed by the atom name,
	 * or "?" for a null, unassigned or ambiguous atom
	 * or an atom without a residue.
	 */
	@Override
	public String format(Atom atom){
		if(
			(null == atom) || (atom instanceof UnassignedAtom)
			|| (atom instanceof AmbiguousAtom)
                  ){
			return "?";
		}
		Residue residue = study.getResidue(atom);
		if(null == residue)
			return "?";
		return(format(residue)+ atom.getName());
	}

	/**
	 * This is designed to be a Sparky-name
	 * sort of like: "?-?-?-?-LLQ4N-?"
	 */
	public String format(PeakPick peakPick){
		if(null == peakPick){
			if(null == this.axisNames)
				return NO_ASSIGN[0];
			else
				return(NO_ASSIGN[this.axisNames.length]);
		}
		IData1D position = peakPick.getPosition();
		// Rejects a position with more dimensions than there are axis names.
		if(this.axisNames.length < position.getDataSize())
			throw new IllegalStateException("axisNames.length: "
				+ this.axisNames.length + " < position.getDataSize: "
				+ position.getDataSize());
		return format(peakPick.getAssignment());
	}


	/**
	 * This returns an assign Row from this Table.
	 * One of the goals of this method is to consolidate multiple
	 * Atoms per column into a single column that
	 * may have multiple atoms in that cell.
	 */
	protected Row makeSingleAssign(
				Table assign){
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
							// The atoms of an AmbiguousAtom taken from a row are copied into a
							// new one rather than changed.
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
		row = new ObjectRow();

		Set entrySet = columnMap.entrySet();


		for (Iterator iter = entrySet.iterator();iter.hasNext();){

			entry = (Map.Entry) iter.next();
			row.put((String) entry.getKey(), entry.getValue());

		}
		return row;
	}

	public String format(Table assign) {
		if(null == assign || null == this.study){
			if(null == this.axisNames)
				return NO_ASSIGN[3];
			return NO_ASSIGN[this.axisNames.length];
		}
		int dimCount = this.axisNames.length;
		Row singleAssign = makeSingleAssign(assign);
		Atom atom = null;
		Residue residue = null;
		int resID = Integer.MIN_VALUE,
		        prevResID = Integer.MIN_VALUE;
		StringBuilder sBuff = new StringBuilder(32);
		for(int axis = 0; axis < dimCount; axis++){
			atom = (Atom) singleAssign.get(this.axisNames[axis]);
			residue = this.study.getResidue(atom);
			if((null == atom) || (null == residue) ||
					(atom instanceof AmbiguousAtom) ||
					(atom instanceof UnassignedAtom)){
				// A "?" axis does not update prevResID, so the next axis is compared with the last
				// named one.
				sBuff.append("?");
			}
			else{
				resID = residue.getResID();
                          // The full name is written when there is no earlier residue, or when
                          // this residue is neither the same as nor one before the previous one.
                          // The same residue writes only the atom name. For residues 12, 12, 11
                          // with useLowerCaseOffset, the third axis's HA is written "Ha".
                          if( (Integer.MIN_VALUE == prevResID) ||
                                (Integer.MIN_VALUE == resID) ||
                                    (((resID - prevResID) != -1) &&
					((resID - prevResID) != 0))){
                                    // formatting should be full
					sBuff.append(format(atom));
				}
				else if((resID - prevResID) == 0){
                                    sBuff.append(atom.getName());
				}
				else if(useLowerCaseOffset){
					String name = atom.getName();
					sBuff.append(name.substring(0,1));
					if(name.length() > 1){
						sBuff.append(name.substring(1,2).toLowerCase());
					}
					if(name.length() > 2){
						sBuff.append(name.substring(2));
					}
				}
				else{
					sBuff.append(format(atom));
				}
				if(resID != Integer.MIN_VALUE) {
					prevResID = resID;
				}
			}
			if((axis + 1) < dimCount){
				sBuff.append("-");
			}
		}
		return sBuff.toString();


	}

	/**
	 * @param value starts with an optional letter and the residue number,
	 * such as "K235".
	 */
	@Override
	public Residue parseResidue(String value){
		// Values shorter than two characters, such as "N", give null, so parseAtom falls back to
		// the previous residue.
		if( (null == this.segment) || (null == value) ||
					(value.length() < 2) ){
			return(null);
		}
		else{
			Matcher matcher = this.residPattern.matcher(value);
			// lookingAt anchors the match at the start, so "K235N" reads residue 235 and leaves
			// "N".
			if(matcher.lookingAt() && (matcher.groupCount() >= 1)){
				int resID = Integer.valueOf(matcher.group(1));
				return this.segment.get(resID);
			}
			else
				return null;
		}

	}
	/**
	 * Parses one axis of a Sparky assignment: an optional residue
	 * followed by an optional '.' and the atom name.
	 * Without a residue the previous residue is used.
	 * With useLowerCaseOffset, a lower case second character
	 * selects the residue before.
	 * @return an Atom which may have no identifiable residue
	 * or even no Atom.
     *
	 * @throws NullPointerException if value is a malformed value string.
	 *
	 */
	@Override
	public Atom parseAtom(String value,
				Residue prevResidue){
		if( (null == this.study) || (null == value) ||
					(value.length() == 0) || value.equals("?")){
			return(null);
		}
		// we don't have to worry about length because
		// we may not have to look at it if the residue is given
		// explicitly.
		Residue residue = parseResidue(value);

		if( (null == residue) && (null == prevResidue)) {
			return null;
		}
		if(null == residue){
			// With no residue in the value, the atom is looked up in the residue of the previous
			// axis.
			residue = prevResidue;
		}
		else{
			prevResidue = residue;
		}

		Matcher matcher = this.residPattern.matcher(value);
		int atomStart = 0;
		boolean found = matcher.lookingAt();
		if(found)
			atomStart = matcher.end();
		// now we have location of the '.'
		// but wait, there might not be a '.' at all,
		// so, check if the '.' exists.
		if(atomStart < value.length() && ".".equals(value.substring(atomStart, atomStart + 1))) {
			atomStart++;
		}
		String atomName = value.substring(atomStart);
		String secondChar = null;
		// the atom's name on some weird Sparky files is
		// postfixed with lower case characters.
          if(useLowerCaseOffset && (atomName.length() >= 2)){
              secondChar = atomName.substring(1,2);
          }
		// A lower-case second character moves to residue resID - 1.
		if( (null != secondChar) && !secondChar.toUpperCase().equals(secondChar)){
			int resID = residue.getResID() - 1;
			residue = this.segment.get(resID);
		}
		// Names are upper-cased before lookup, so "Ha" finds HA.
		atomName = atomName.toUpperCase();
		return residue.getSpecificAtom(atomName);

	}


	/**
	 * Returns a Row rather than a Table because that's what
	 * our {@link PeakPick} assignments work best with.
	 * @param source is a String representation of a Sparky assignment.
	 * @return a Table BUT it is guaranteed to have a single row,
	 * with each "-" separated part translated into an atom
	 * for the corresponding axis name.
	 * If this String is a no-assignment string then
	 * the returned Table will have no rows.
	 */
	public Table parseSparky(String source){
		if((null == source) || (null == this.study) ||
					(null == this.axisNames))
			return(new ObjectRow());
		// else
		final int dimCount = this.axisNames.length;
		String[] sourceAxis = source.split("-");
		// A no-assignment string gives an empty row.
		if(source.equals(NO_ASSIGN[dimCount]) ||
					source.equals(NO_ASSIGN[sourceAxis.length]))
			return(new ObjectRow());
		// else!!!!
		ObjectRow row = new ObjectRow();
		Residue prevResidue = null;
		Atom atom = null;
		// sourceAxis is indexed by axis, so fewer fields than axes raises
		// ArrayIndexOutOfBoundsException. A null atom leaves prevResidue unchanged for the next
		// field.
		for(int axis = 0; (axis < dimCount); axis++){
			atom = parseAtom(sourceAxis[axis], prevResidue);
			if(null != atom){
				prevResidue = this.study.getResidue(atom);
			}
			// Every axis is put, even with a null atom.
			row.put(this.axisNames[axis],
			    atom);
		}
		return row;
	}

	/**
	 * @param source is a String representation of a Sparky assignment.
	 * @return a Table BUT it is guaranteed to have a single row,
	 * with the String translated into atoms per axis name.
	 * If this String is a no-assignment string then
	 * the returned Table will have no rows.
	 */
	@Override
	public Object parseObject(String source){
		if(null == source){
			return new ObjectRow();
		}
		//else
		return parseSparky(source);
	}

	public void setAxisNames(String[] value){
		this.axisNames = value;
	}
	public String[] getAxisNames(){
		return(this.axisNames);
	}
	public void setResidPattern(String value){
		// A null or empty value keeps the current pattern. An invalid regex throws
		// PatternSyntaxException.
		if((null == value) || (0 == value.length())){
			return;
		}
		// else
		this.residPattern = Pattern.compile(value);
	}
	public String getResidPattern(){
		return(this.residPattern.pattern());
	}
}
