package gov.nih.dgarrett.jecand.structure;

/**
 * A RuntimeException when x, y and/or z get is requested on an Coordinates
 * where these values have not been set.
 *
 */
public class CoordinatesNotSetException extends RuntimeException
{

	/**
	 * Unchecked, so getters can throw it without declaring it.
	 */
	public CoordinatesNotSetException()
	{}

	public CoordinatesNotSetException( String message )
	{ super( message );
	}

}
