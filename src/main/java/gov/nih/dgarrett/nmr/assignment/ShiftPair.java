/*
 * Holds two shifts as a public from/to pair with no behaviour of its own; either field may be
 * null, and the no-argument constructor leaves both unset.
 */
package gov.nih.dgarrett.nmr.assignment;

/**
 * Pair of Shift objects.
 *
 */
public class ShiftPair 
{


//	************************************************************************
//	***                      Variable Declarations                       ***
//	************************************************************************

	public    Shift    from      =  null;
	public    Shift    to        =  null;



//	************************************************************************
//	***                       Constructor Methods                        ***
//	************************************************************************

	public ShiftPair() {
		this(null, null);
	}
	public ShiftPair(Shift valueFrom, Shift valueTo) {
		from = valueFrom;
		to   = valueTo;
	}
}
