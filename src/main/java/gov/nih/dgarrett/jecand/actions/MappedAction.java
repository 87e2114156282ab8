/*
 * Action that holds named actions and forwards each event to the one chosen by the current key.
 * When exactly one action is held, it is used whatever the key is. Otherwise the key selects the
 * action, and an unset or unknown key makes the event a no-op.
 */
package gov.nih.dgarrett.jecand.actions;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class MappedAction extends AbstractAction implements Action, Cloneable, WithDebugLevel {

  protected String key = null;

  /**
   * Maps keys to the actions run on an event; put replaces any action already stored under the
   * same key.
   */
  protected HashMap<String, Action> actions = new HashMap<String, Action>();

  protected int debugLevel = 0;

  public MappedAction(){
    super();
  }

  public MappedAction(String name){
    super(name);
  }

  public Object clone() {
    try {
      MappedAction ditto = (MappedAction)super.clone();
      // HashMap.clone copies only the map, so later puts on the clone leave the original alone,
      // but both share the same action objects.
      if ( null != actions ) ditto.actions = (HashMap<String, Action>)actions.clone();
      return ditto;
    } catch ( CloneNotSupportedException e ) {
      throw new InternalError();
    }
  }

  public void setKey( String value  ){
    if ( debugLevel >= 30 ) {
      System.out.println("MappedAction.setKey:" );
      System.out.println("   oldKey is " + key );
      System.out.println("   newKey is " + value );
      System.out.println("   containsKey: " + actions.containsKey(value) );
      if ( actions.containsKey(value) ) System.out.println("   actions is: " + actions.get(value) );
    }
    // The key is not checked against the map; an absent key just makes get() return null.
    key = value;
  }

  public String getKey(  ){
    return key;
  }

  public int size(){
    return actions.size();
  }

  public Set<String> keySet() {
    return actions.keySet();
  }

  public Action get( ){
    if ( debugLevel >= 30 ) {
      System.out.println("MappedAction.get:   actions.size() " + actions.size() );
      System.out.println("   key is " + key );
      Iterator iter = actions.keySet().iterator();
      System.out.println("   keys in actions");
      while ( iter.hasNext() ){
        System.out.println("      " + (String)iter.next());
      }
    }
    Action value = null;
    // With two or more actions and key "b" mapped, get() returns that action; with a null key it
    // returns null.
    if ( actions.size() == 1 ) {
      // --- a single mapped action is used whatever the key is
      Collection collection = actions.values();
      value = (Action)(collection.toArray())[0];
    } else if ( null != key ) {
      value = actions.get(key);
    }
    return value;
  }

  public Action get( String key ){
    if ( debugLevel >= 30 ) {
      System.out.println("MappedAction.get:   key " + key );
      System.out.println("   actions.size() " + actions.size() );
    }
    // Returns null both for an absent key and for a key mapped to null.
    if ( actions.containsKey(key) ){
      return actions.get(key);
    } else {
      return null;
    }
  }

  public void put( String aKey, Action value  ){
    actions.put(aKey, value);
    if ( debugLevel >= 30 ) {
      System.out.println("MappedAction.put:  aKey  " + aKey );
      System.out.println("   value:  " + value );
    }
  }

  public void actionPerformed( ActionEvent actionEvent ) {
    if ( debugLevel >= 30 ) System.out.println("MappedAction.actionPerformed:   At Top" );
    Action doAction = get();
    // With no action selected, the event is dropped silently.
    if ( null != doAction ) {
      if ( debugLevel >= 30 ) System.out.println("MappedAction.actionPerformed: Forwarding to " + doAction );
      doAction.actionPerformed( actionEvent );
    }
  }

  public int getDebugLevel(){
      return debugLevel;
    }

  public void setDebugLevel(int value){
      debugLevel = value;
    }

}
