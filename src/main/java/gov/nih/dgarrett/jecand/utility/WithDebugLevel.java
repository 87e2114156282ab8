/*
 * Exposes an integer debug level that implementers read to gate tracing.
 */
package gov.nih.dgarrett.jecand.utility;

public interface WithDebugLevel
{
  public int getDebugLevel( );
  public void setDebugLevel(int value);

}
