/*
 * Unchecked exception whose no-argument form carries a fixed message about multiple different
 * study objects.
 */
package gov.nih.dgarrett.jecand.molecule;

public class DifferentStudyException
extends RuntimeException
{

	public DifferentStudyException() {
		super( new String("Multiple Different study Objects found") );
	}

	public DifferentStudyException( String s ) {
		super( s );
	}

}
