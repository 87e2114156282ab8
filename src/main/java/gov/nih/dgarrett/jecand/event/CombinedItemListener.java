/*
 * Item listener that also exposes a combined key string built with a settable separator.
 */
package gov.nih.dgarrett.jecand.event;

import java.awt.event.ItemListener;

public interface CombinedItemListener extends ItemListener
{
  public String getKey();
  public void setSeperator( String value );
  public String getSeperator();
}
