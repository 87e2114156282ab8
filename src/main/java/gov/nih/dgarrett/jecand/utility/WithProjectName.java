/*
 * Exposes a readable and writable project name string on implementing objects.
 */
package gov.nih.dgarrett.jecand.utility;

public interface WithProjectName
{
  public void setProjectName( String value );
  public String getProjectName( );

}
