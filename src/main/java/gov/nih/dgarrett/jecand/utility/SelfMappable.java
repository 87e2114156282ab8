/*
 * Declares one method through which an object reports its own key.
 */
package gov.nih.dgarrett.jecand.utility;

public interface SelfMappable
{
  public Object getKey( );

}
