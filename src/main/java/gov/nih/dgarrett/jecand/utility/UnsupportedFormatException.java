/*
 * Unchecked exception with an optional message, so it needs no throws clause.
 */
package gov.nih.dgarrett.jecand.utility;

public class UnsupportedFormatException extends RuntimeException 
{
  public UnsupportedFormatException( )
  {
    super();
  }

  public UnsupportedFormatException( String s )
  {
    super( s );
  }
}
