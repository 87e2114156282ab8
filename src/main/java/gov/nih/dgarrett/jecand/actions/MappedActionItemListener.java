/*
 * MappedAction whose key follows a selection component: each selected item event sets the key to
 * the chosen entry, so the next actionPerformed forwards to the matching action. The first put
 * also makes its key current when no key is set.
 */
package gov.nih.dgarrett.jecand.actions;

import gov.nih.dgarrett.jecand.event.CombinedItemListener;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.JComboBox;

public class MappedActionItemListener extends MappedAction implements Action, Cloneable, ItemListener{

  public MappedActionItemListener(){
    super();
  }

  public MappedActionItemListener(String name){
    super(name);
  }

  public void put( String aKey, Action value  ){
    super.put( aKey,  value);
    if ( (null == key) && (null != aKey) ) setKey(aKey); 
  }

  public void itemStateChanged(ItemEvent itemEvent) {
    // JComboBox reports a DESELECTED event for the old item before SELECTED for the new one, so
    // only selections change the key.
    if ( (null == itemEvent) || (ItemEvent.DESELECTED == itemEvent.getStateChange() ) ) return;
    if ( debugLevel >= 30 ){
      System.out.println("MappedActionItemListener.itemStateChanged: ");
      System.out.println("   itemEvent " + itemEvent );
      System.out.println("   source is a " + ObjectFactory.className( itemEvent.getSource() ) );
    }
    Object source = itemEvent.getSource();
    if ( null == source ) return;
    String newKey = null;
    if ( source instanceof CombinedItemListener ){
      newKey = ((CombinedItemListener)source).getKey();
    } else if ( source instanceof JComboBox ){
      Object obj = ((JComboBox)source).getSelectedItem();
      // The item's toString becomes the key, so combo items must print as the map's keys.
      if ( null != obj ) newKey = obj.toString();
    }
    if ( debugLevel >= 30 ) {
      System.out.println("   key is:    " + key );
      System.out.println("   newKey is: " + newKey );
    }
    // Sources of other types, or an empty selection, leave the current key as it is.
    if ( null == newKey ) return;
    setKey( newKey );
  }

}
