package gov.nih.dgarrett.jecand.molecule;

/**
 * Contains some general-purpose molecule constants.
 */
public class MolConstants {

	/** 
	 * The default segment id used to group molecules when no other
	 * segment has been defined.
	 */
	public static final int DEFAULT_SEGMENT_ID = 0;

	/**
	 * The default sample id used to group molecules when no other
	 * sample has been defined.
	 */
	public static final int DEFAULT_SAMPLE_ID = 0;

}  // end of MolConstants class
