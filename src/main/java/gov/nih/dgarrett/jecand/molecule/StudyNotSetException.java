package gov.nih.dgarrett.jecand.molecule;

/**
 * the Study has not been set
 * Unchecked, so callers need not declare it; the no-argument form supplies a fixed message.
 */
public class StudyNotSetException extends RuntimeException
{

	public StudyNotSetException() {
		super( new String("study can NOT be null") );
	}

	public StudyNotSetException( String s ) {
		super( s );
	}

}
