package gov.nih.dgarrett.jecand.graphics;

/**
 * Implemented by items, such as combo box choices, that can be shown as disabled.
 */
public interface WithEnabled
{
  public boolean isEnabled( );

}
