/*
 * Abstract action that turns each incoming event into another event through triggeredActionEvent
 * and forwards the result to the wrapped action. A null wrapped action or a null result means
 * nothing is forwarded, so subclasses can filter events by returning null.
 */
package gov.nih.dgarrett.jecand.actions;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public abstract class ActionTrigger extends AbstractAction implements Action , WithDebugLevel {

  protected Action action = null;

  protected int debugLevel = 0;

  public ActionTrigger(){
    super();
  }

  public ActionTrigger(String value) {
    super(value);
  }

  public ActionTrigger(String name, Action value){
    super(name);
    action = value;
  }

  /**
   * Subclasses build the event to forward from the incoming one, or return null to drop it.
   */
  abstract public ActionEvent triggeredActionEvent( ActionEvent event );

  public Action getAction(  ){
    return action;
  }

  public void setAction( Action value  ){
    action = value;
  }

  public void actionPerformed( ActionEvent actionEvent ) {
    if ( debugLevel >= 10 ) System.out.println("ActionTrigger.actionPerformed:   At Top" );
    ActionEvent triggeredActionEvent = triggeredActionEvent(actionEvent);
    if ( debugLevel >= 20 ){
      System.out.println("   action is " + action );
      System.out.println("   triggeredActionEvent is " + triggeredActionEvent );
    }
    if ( null != action && null != triggeredActionEvent ) action.actionPerformed(triggeredActionEvent);
  }

  public int getDebugLevel(){
      return debugLevel;
    }

  public void setDebugLevel(int value){
      debugLevel = value;
    }

}
