/*
 * Unchecked exception with an optional message, so it needs no throws clause.
 */
package gov.nih.dgarrett.jecand.utility;

public class ShowWarningPanelException extends RuntimeException
{
  public ShowWarningPanelException( )
  {
    super();
  }

  public ShowWarningPanelException( String s )
  {
    super( s );
  }

}
