/*
 * Joins the selected items of several combo boxes into one key and relays their item events to its
 * own listeners. Each added combo box gets this object as an item listener. itemStateChanged
 * rebuilds the key on every event that is not a deselection, then forwards a copy of the event,
 * with this object as its source, to each registered ItemListener in the order they were added.
 */
package gov.nih.dgarrett.jecand.event;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;

public class MultipleComboListener implements CombinedItemListener, ItemSelectable, WithDebugLevel
{
  protected String key = null;
  protected String seperator = ".";
  /**
   * The order in which combo boxes are added sets the order of the parts in the key.
   */
  protected ArrayList<JComboBox> comboBox = new ArrayList<JComboBox>(4);
  protected ArrayList<ItemListener> itemListener = new ArrayList<ItemListener>(6);
  
  protected int debugLevel = 0;

  public void itemStateChanged(ItemEvent itemEvent)
  {
    //the key is only updated for non-null events that are not deselections
    if ( null != itemEvent && ItemEvent.DESELECTED != itemEvent.getStateChange() )
    {
      updateKey();
    }
    
    if ( debugLevel >= 30 ) System.out.println("MultipleComboListener.itemStateChanged: ");

    // Deselection events are still forwarded; the key just keeps its previous value.
    fireItemStateChanged(itemEvent);
  }
  
  /**
   * Example: boxes showing N, CA and H with separator . give N.CA.H. A null selection appends the
   * text null. The stored key stays unchanged only when the joined text is empty, as happens when
   * there are no boxes.
   */
  protected void updateKey()
  {
    StringBuffer sBuff = new StringBuffer(60);
    
    Iterator iter = this.comboBox.iterator();
    while( iter.hasNext() )
    {
      String comboValue = (String) ((JComboBox)iter.next()).getSelectedItem();
      
      sBuff.append(comboValue);
      
      if ( iter.hasNext() )
      {
        sBuff.append(seperator);
      }
    }
    
    String newKey = sBuff.toString();
    
    if ( null == newKey || 0 == newKey.length())
    {
      return;
    }
    
    if ( debugLevel >= 30 ) System.out.println("   newKey:   " + newKey);
    this.key = newKey;
  }
  
  /**
   * Builds the key on first request. It stays null while no boxes exist or while the joined text
   * is empty.
   */
  public String getKey()
  {
    if ( null == this.key )
    {
      this.updateKey();
    }
    return this.key;
  }
  
  /**
   * A null separator is ignored; a new separator rebuilds the key immediately.
   */
  public void setSeperator( String value )
  {
    if ( null == value )
    {
      return;
    }
    
    this.seperator = value;
    this.updateKey();
  }
  
  public String getSeperator()
  {
    return this.seperator;
  }
  
  public boolean containsComboBox( JComboBox value )
  {
    return ( null != value && this.comboBox.contains(value) );
  }
  
  /**
   * Null and duplicate boxes are skipped, so no box is joined twice or registers this listener
   * twice.
   */
  public void addComboBox( JComboBox value )
  {
    if ( null == value || this.containsComboBox(value) )
    {
      return;
    }
    
    this.comboBox.add(value);
    value.addItemListener(this);
  }
  
  public JComboBox getComboBox( int i )
  {
    return this.comboBox.get(i);
  }
  
  public boolean removeComboBox( JComboBox value )
  {
    if ( !this.containsComboBox(value)  )
    {
      return false;
    }

    value.removeItemListener(this);
    return this.comboBox.remove(value);
  }
  
  /**
   * An out-of-range index throws IndexOutOfBoundsException from the list rather than returning
   * false.
   */
  public boolean removeComboBox( int i )
  {
    JComboBox value = this.comboBox.remove(i);
    
    if ( null != value )
    {
      value.removeItemListener(this);
    }
    
    return ( null != value );
  }
  
  public int sizeComboBox()
  {
    return this.comboBox.size();
  }
  
  /**
   * Returns early when there are no listeners. Otherwise the event is rewrapped so that listeners
   * see this object as the source, with the original item and state change.
   */
  protected void fireItemStateChanged(ItemEvent itemEvent)
  {
    if ( null == this.itemListener || 0 == this.itemListener.size() )
    {
      return;
    }
    
    ItemEvent newEvent = new ItemEvent( this, ItemEvent.ITEM_STATE_CHANGED, 
                                        itemEvent.getItem(), itemEvent.getStateChange() );
    
    Iterator<ItemListener> iter = this.itemListener.iterator();
    while( iter.hasNext() )
    {
      iter.next().itemStateChanged(newEvent);
    }
  }

  /**
   * Holds one entry per combo box in key order; an entry is null when its box has no selection.
   */
  public Object[] getSelectedObjects()
  {
    int i = 0;
    Object[] results = new Object[ this.comboBox.size() ];
    
    Iterator<JComboBox> iter = this.comboBox.iterator();
    while( iter.hasNext() )
    {
      results[i++] = iter.next().getSelectedItem();
    }
    
    return results;
  }

  public void addItemListener(ItemListener value)
  {
    this.itemListener.add(value);
  }

  public void removeItemListener(ItemListener value)
  {
    this.itemListener.remove(value);
  }

  /**
   * Returns the list itself, so changes made by a caller affect which listeners get notified.
   */
  public ArrayList<ItemListener> getItemListener()
  {
    return this.itemListener;
  }

  public int getDebugLevel()
  {
    return this.debugLevel;
  }

  public void setDebugLevel( int value )
  {
    this.debugLevel = value;
  }
}
