/*
 * Table column that shows, for a moiety row, the chemical shift stored for one of that moiety's
 * atoms in a backbone assignment map's unassigned table, formatted by the inherited formatter.
 * setName parses the column name into a template UnassignedAtom. getValue finds the moiety's
 * equivalent of that atom, then its shift by atom id. Both the name and the backbone map must be
 * set before a value appears; until then every cell reads noValue.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;

public class ShiftPPMInBAM extends ShiftPPMColumn implements ColumnValue
{
	/**
	 * Template atom built from the column name; null until setName gets a non-null name.
	 */
	protected Atom			testAtom			= null;
	protected BackboneAssignMap	backboneAssignMap	= null;
	protected Study			study				= null;
/**
 * ShiftPPMInBAM constructor.
**/
public ShiftPPMInBAM()
{
	super();
	
	setValueClass(String.class);
}
public Object getValue(Moiety testMoiety)
{
	if (
		   null == testAtom 
		|| null == testMoiety 
		|| null == name 
		|| null == backboneAssignMap
	)
		return noValue;
	
	// Residue rows always read noValue; only other kinds of moiety are looked up.
	if (testMoiety instanceof Residue)
		return noValue;
	
	Atom testAtom2	= testMoiety.findEquivalent( testAtom );
	if (null == testAtom2)
		return noValue;
	
	/*
	 * if we don't have an unassigned map, return
	 */
	ShiftTable usTbl = backboneAssignMap.getUnassignedTable();
	if (null == usTbl)
		return noValue;

	/*
	 * if we don't have a corresponding value, return
	 */
	Shift shift = usTbl.getShift( testAtom2.getId() );
	// The lookup is keyed by the equivalent atom's id, not the template's, so each row finds its
	// own shift; a missing entry reads noValue.
	if (null == shift)
		return noValue;
	return formatter.format( shift.getPpm() );
}
public Object getValue(Object source)
{
	if (!(source instanceof Moiety))
		return noValue;
	return getValue( (Moiety) source );
}
/**
 * Set the value of name
 *
 * @param inValue new value
**/
public void setName(String inValue)
{
	name = inValue;
	
	if (null == name)
	{
		testAtom = null;
		return;
	}
	
	// A name such as "HA:-1|0" gives atom name "HA" and offsets {-1, 0}. A name with no colon sets
	// no offsets, and a name with two or more colons keeps only the part before the first colon.
	String [] colSplit	= name.split(":");
	
	testAtom			= new UnassignedAtom();
	testAtom.setName( colSplit[0] );
	
	/*
	 * if we define residue offsets
	 */
	if (colSplit.length == 2)
	{
		String [] pipeSplit = colSplit[1].split("\\|");

		int[] resOffset = new int[ pipeSplit.length ];
		for(int i=0; i<pipeSplit.length; i++)
		{
			// A non-numeric piece throws NumberFormatException, after testAtom has already been
			// replaced.
			resOffset[i] = Integer.parseInt( pipeSplit[i] );
		}
	
		((UnassignedAtom) testAtom).setResOffset( resOffset );
	}
	
	return;
}
/**
 * @return gov.nih.dgarrett.jecand.molecule.Atom
 */
public Atom getTestAtom()
{
	return testAtom;
}
/**
 * Set the value of study.
 * @param newValue new value
 */
public void setStudy( Study newValue )
{       
   study = newValue;
}

/**
 * Get the value of study
 * @return study
 */
public Study getStudy( )
{       
   return study;
}
public void setBackboneAssignMap( BackboneAssignMap newValue )
{
	backboneAssignMap = newValue;
}
public BackboneAssignMap getBackboneAssignMap()
{
	return backboneAssignMap;
}
}
